package com.fenlara.lib.weather;

import java.util.ArrayList;

/**
 * A whole weather report as GoogleWeatherHandler reads it: the place, today's weather and the
 * forecast days in document order. A section missing from the report stays null.
 */
public class WeatherSet {
    WeatherForecastInfo weatherForecastInfo;
    WeatherCurrentCondition weatherCurrentCondition;
    final ArrayList<WeatherForecastCondition> weatherForecastConditions = new ArrayList<>();

    public WeatherForecastInfo getWeatherForecastInfo() {
        return weatherForecastInfo;
    }

    public WeatherCurrentCondition getWeatherCurrentCondition() {
        return weatherCurrentCondition;
    }

    public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
        return weatherForecastConditions;
    }
}
