package com.fenlara.lib.weather;

/**
 * One forecast day, from a forecast_conditions element. low and high are in the unit system the
 * request asked for.
 */
public class WeatherForecastCondition {
    public String dayofWeek;
    public String condition;
    public int low;
    public int high;
    public String iconURL;
}
