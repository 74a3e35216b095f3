package com.fenlara.lib.util;

/**
 * Language codes as the guide data names them.
 */
public class LocaleHelper {

    /**
     * Locale.getLanguage() still gives the withdrawn ISO 639 codes for Hebrew, Indonesian and
     * Yiddish; the guide data uses the current ones.
     */
    public static String fixUnsupportedLanguageCodes(String lang) {
        if ("iw".equals(lang)) {
            return "he";
        }
        if ("in".equals(lang)) {
            return "id";
        }
        if ("ji".equals(lang)) {
            return "yi";
        }
        return lang;
    }
}
