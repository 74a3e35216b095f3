/*
 * Builds a WeatherSet from startElement events alone; end tags are never handled. A section
 * element creates its object and becomes the current section. Data elements that follow are routed
 * by setValue to that object until another section element starts.
 */
package com.fenlara.lib.weather;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the weather XML: a forecast_information, a current_conditions and any number of
 * forecast_conditions elements, whose children carry their values in a data attribute, e.g.
 * {@code <forecast_conditions><day_of_week data="Tue"/><low data="12"/>...</forecast_conditions>}.
 * Unknown elements are skipped; a temperature that is not a whole number fails the parse.
 */
public class GoogleWeatherHandler extends DefaultHandler {
    private static final String FORECAST_INFORMATION = "forecast_information";
    private static final String CURRENT_CONDITIONS = "current_conditions";
    private static final String FORECAST_CONDITIONS = "forecast_conditions";

    private final WeatherSet weatherSet = new WeatherSet();
    /** The section element the data elements being read belong to. */
    private String section;

    public WeatherSet getWeatherSet() {
        return weatherSet;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Read before the switch. It is null for section elements and for any element without a
        // data attribute.
        String data = attributes.getValue("data");
        // Matching on qName gives the tag as written, which a parser that is not namespace-aware
        // still fills.
        switch (qName) {
            case FORECAST_INFORMATION:
                weatherSet.weatherForecastInfo = new WeatherForecastInfo();
                break;
            case CURRENT_CONDITIONS:
                weatherSet.weatherCurrentCondition = new WeatherCurrentCondition();
                break;
            case FORECAST_CONDITIONS:
                // Appended, so the list keeps document order and later data elements fill the last
                // day added.
                weatherSet.weatherForecastConditions.add(new WeatherForecastCondition());
                break;
            default:
                // A data element before any section has started is dropped.
                if (data != null && section != null) {
                    setValue(qName, data);
                }
                // Returning here keeps a data element from replacing the current section.
                return;
        }
        // The section stays current after its end tag. A data element between a section's end and
        // the next section's start still goes to it.
        section = qName;
    }

    private void setValue(String name, String data) {
        if (FORECAST_INFORMATION.equals(section)) {
            if ("city".equals(name)) {
                weatherSet.weatherForecastInfo.city = data;
            }
        } else if (CURRENT_CONDITIONS.equals(section)) {
            WeatherCurrentCondition current = weatherSet.weatherCurrentCondition;
            switch (name) {
                case "day_of_week": current.dayofWeek = data; break;
                case "condition": current.condition = data; break;
                case "temp": current.temp = Integer.parseInt(data); break;
                case "humidity": current.humidity = data; break;
                case "wind_condition": current.wind = data; break;
                case "icon": current.iconURL = data; break;
                default: break;
            }
        } else {
            // Reached only when section is forecast_conditions, so the list is non-empty. For
            // example, <forecast_conditions><high data="20"/> sets high to 20 on that last day.
            WeatherForecastCondition forecast =
                    weatherSet.weatherForecastConditions.get(weatherSet.weatherForecastConditions.size() - 1);
            switch (name) {
                case "day_of_week": forecast.dayofWeek = data; break;
                case "condition": forecast.condition = data; break;
                case "low": forecast.low = Integer.parseInt(data); break;
                case "high": forecast.high = Integer.parseInt(data); break;
                case "icon": forecast.iconURL = data; break;
                default: break;
            }
        }
    }
}
