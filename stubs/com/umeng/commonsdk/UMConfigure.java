/*
 * Stand-in for the Umeng analytics SDK's UMConfigure, which no registry here serves. It only keeps
 * what init was given and sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** The application context that init was given; null until init runs. */
    public static Context context;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        UMConfigure.context = context.getApplicationContext();
    }
}
