package com.velmedex.cyp.battery.utils

/**
 * Mode values run 5 to 8 and never overlap the charge states 1 to 4. MODE_INIT is what getMode
 * returns before any mode is saved.
 */
const val MODE_INTEL = 5 //智能省电模式
const val MODE_LONG = 6  //超长待机模式
const val MODE_SLEEP = 7 //休眠模式
const val MODE_INIT = 8 //默认


/**
 * Charge stages, kept apart from the mode values so the two sets cannot be confused.
 */
const val CHARGE_FAST = 1 //急速充电
const val CHARGE_LOOP = 2 //循环充电
const val CHARGE_KEEP = 3 //涓流充电
const val CHARGE_FINISH = 4 //充电完成
