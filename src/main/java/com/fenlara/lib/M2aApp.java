package com.fenlara.lib;

import android.app.Application;

import com.fenlara.lib.addons.trackers.M2ATrackersEventBusiness;
import com.fenlara.lib.util.GraphicUtils;
import com.fenlara.lib.util.LocaleHelper;
import com.fenlara.lib.util.trackers.AdjustTracker;
import com.fenlara.m2acore.addons.M2AddonsFactory;

import java.util.Locale;

/**
 * The application: a process-wide Context for the code that has none at hand.
 */
public class M2aApp extends Application {
    private static M2aApp instance;

    public static M2aApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The addon settings come first: the trackers are built from them.
        M2AddonsFactory.loadSettings(this);
        GraphicUtils.initImageLoader(this);
        AdjustTracker.initializeAdjust();
        new M2ATrackersEventBusiness().trackAppVersion();
    }

    /**
     * The language the guide is read in: the device's, with the legacy ISO codes replaced.
     */
    public String getLanguage() {
        return LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
    }
}
