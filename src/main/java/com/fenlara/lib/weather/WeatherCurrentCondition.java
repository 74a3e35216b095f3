package com.fenlara.lib.weather;

/**
 * Today's weather, from the current_conditions element. temp is in the unit system the request
 * asked for.
 */
public class WeatherCurrentCondition {
    public String dayofWeek;
    public String condition;
    public int temp;
    public String humidity;
    public String wind;
    public String iconURL;
}
