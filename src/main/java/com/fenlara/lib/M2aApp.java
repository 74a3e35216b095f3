package com.fenlara.lib;

import android.app.Application;

import com.fenlara.lib.util.LocaleHelper;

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
    }

    /**
     * The language the guide is read in: the device's, with the legacy ISO codes replaced.
     */
    public String getLanguage() {
        return LocaleHelper.fixUnsupportedLanguageCodes(Locale.getDefault().getLanguage());
    }
}
