package com.fenlara.lib.weather;

/**
 * The place a weather report is for, from the forecast_information element.
 */
public class WeatherForecastInfo {
    public String city;
}
