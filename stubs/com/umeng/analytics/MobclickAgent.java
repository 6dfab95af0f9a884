/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry here serves. It keeps the
 * screens that are between onResume and onPause and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MobclickAgent {
    /** Class names of the screens resumed and not yet paused. */
    public static final List<String> resumed = new ArrayList<>();

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumed.add(context.getClass().getName());
    }

    public static void onPause(Context context) {
        resumed.remove(context.getClass().getName());
    }
}
