/*
 * Rescales the display density of the Application and of one Activity so that a design width, in
 * pixels, fills the real screen width. It also converts dip and sp values to pixels. The first
 * call to setCustomDensity stores the original density and scaled density in static fields. It
 * also registers a callback that refreshes the stored scaled density when the font scale changes,
 * so every call derives the new scaled density from the original ratio between the two.
 */
package com.velmedex.cyp.battery.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

/**
 * 屏幕适配
 */

public class DensityUtil {
    /**
     * Original density, taken from the application metrics on the first call; zero means it has
     * not been captured yet.
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    /**
     * 按设计图宽度修改Application和Activity的屏幕密度。
     */
    public static void setCustomDensity(@NonNull final Activity activity, @NonNull final Application application, @NonNull int designWidth) {
        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();

        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // The user's font size keeps feeding the ratio used on the next
                        // setCustomDensity call.
                        sNoncompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

        float screenWidth = appDisplayMetrics.widthPixels;
        //以设计图水平方向像素为设计标准
        float density =  screenWidth / designWidth;
        // Keeps the user's font scale. With an original density of 2.75 and scaled density of 3.3
        // (font scale 1.2), and a new density of 3.0, the result is 3.3 / 2.75 * 3.0 = 3.6, which
        // is still 1.2 times 3.0.
        float scaledDensity = sNoncompatScaledDensity / sNoncompatDensity * density;
        // DENSITY_DEFAULT is 160, so a density of 3.0 gives 480.
        int densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);

        //以水平方向为标准计算
        appDisplayMetrics.density = density;
        appDisplayMetrics.densityDpi = densityDpi;
        appDisplayMetrics.scaledDensity = scaledDensity;

        // The Activity has its own DisplayMetrics, so it must be changed as well as the
        // application's.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = density;
        activityDisplayMetrics.densityDpi = densityDpi;
        activityDisplayMetrics.scaledDensity = scaledDensity;
    }

    public static float dip2px(float dipValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // This reads the system resources, not the metrics that setCustomDensity changes. The 0.5
        // is added so that a caller casting the result to int rounds it rather than truncating.
        return dipValue * scale + 0.5f;
    }

    public static float sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return spValue * fontScale + 0.5f;
    }

    public static int screenWidth(Application application) {
        return application.getResources().getDisplayMetrics().widthPixels;
    }
}
