package com.fenlara.lib.util;

import java.util.Locale;

/**
 * The unit system of the device's country: imperial in the United States, Liberia and Myanmar,
 * metric elsewhere. toString() gives the name the weather server takes.
 */
public enum UnitLocale {
    Imperial("imperial"),
    Metric("metric");

    private final String system;

    UnitLocale(String system) {
        this.system = system;
    }

    public static UnitLocale getCurrent() {
        String countryCode = Locale.getDefault().getCountry();
        if ("US".equals(countryCode) || "LR".equals(countryCode) || "MM".equals(countryCode)) {
            return Imperial;
        }
        return Metric;
    }

    @Override
    public String toString() {
        return system;
    }
}
