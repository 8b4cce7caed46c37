/*
 * Keeps the running Application in a volatile static that onCreate sets, so static helpers can
 * reach resources and system services without a Context. Before onCreate, string lookups give null
 * and the platform falls back to MOBILE.
 */
package com.soldatec.android.streaming;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class MainApplication extends Application {
    private static volatile MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /** The app's string for the id, or null while there is no application. */
    public static String getFormatString(int resId) {
        MainApplication app = instance;
        return app == null ? null : app.getString(resId);
    }

    /**
     * Gives TV only when the UiModeManager reports television mode; a missing application or
     * service also gives MOBILE.
     */
    public static PlatformType getPlatformType() {
        MainApplication app = instance;
        if (app != null) {
            UiModeManager uiModeManager = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                return PlatformType.TV;
            }
        }
        return PlatformType.MOBILE;
    }
}
