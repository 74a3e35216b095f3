/*
 * Tests the weather section end to end, and separately the URL its business class builds. The
 * first test opens the section from the drawer and waits for forecast rows to appear in the
 * container. It checks today's panel and two forecast rows, then stops and restarts the activity
 * and waits until the last row is a different view, which shows the rows are rebuilt. The second
 * test calls the private URL builder by reflection, with option strings that either name each
 * query parameter or give city, country and a Celsius flag.
 */
package com.fenlara.lib.business;

import android.os.Bundle;
import androidx.test.platform.app.InstrumentationRegistry;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlara.lib.NavigationMainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.util.M2AConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import static com.fenlara.lib.GuideTestSupport.freshApp;
import static com.fenlara.lib.GuideTestSupport.idleUntil;
import static com.fenlara.lib.GuideTestSupport.launch;
import static com.fenlara.lib.GuideTestSupport.openFromDrawer;
import static com.fenlara.lib.GuideTestSupport.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherBusinessTest {

    /** The Weather entry shows today's weather and the forecast for the configured place. */
    @Test
    public void weatherSectionShowsTodayAndTheForecast() throws Exception {
        freshApp();
        NavigationMainActivity activity = launch();
        View weather = openFromDrawer(activity, "Weather").getView();
        LinearLayout rows = weather.findViewById(R.id.container);
        // Rows are added after the section opens, so the test waits until there is at least one
        // before reading them.
        idleUntil(() -> rows.getChildCount() > 0);

        assertEquals(Arrays.asList("Rome", "Monday", "21°", "Sunny", "Wind: NE at 8 km/h", "Humidity: 55%"),
                texts(weather.findViewById(R.id.weather_today)));
        assertEquals(Arrays.asList("Tue", "Partly cloudy", "23° / 12°"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Thu", "Sunny", "24° / 13°"), texts(rows.getChildAt(2)));
        // The progress view must be GONE once the data is shown.
        assertEquals(View.GONE, weather.findViewById(R.id.weather_progress).getVisibility());

        // back in the app, the section is filled again: its rows are replaced, not added to
        View lastRow = rows.getChildAt(2);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        // The wait is on the identity of the last row and not on the count, because the count is
        // already 3 before the refresh; the count still being 3 afterwards shows the old rows were
        // replaced.
        idleUntil(() -> rows.getChildAt(rows.getChildCount() - 1) != lastRow);
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void urlComesFromParamsOrFromCityCountryAndUnitSystem() throws Exception {
        // Across the cases below, explicit params are kept, except system, which follows the
        // locale (imperial here) unless useCelsius is true; in the first case system 'metric'
        // still gives imperial.
        freshApp();
        // the device is in the United States: imperial units
        assertEquals("http://localhost:8089/weather/forecast.xml?where=san+francisco&system=imperial&lang=it",
                url("{basePath: 'http://localhost:8089/weather/forecast.xml', params: {where: {'@name': 'where', '@text': 'san+francisco'},"
                        + " lang: {'@name': 'lang', '@text': 'it'}, system: {'@name': 'system', '@text': 'metric'}}}"));
        // With no basePath the default endpoint is used, a lang param without text takes the
        // language passed to the builder ("en"), a system param without text takes imperial, and
        // the space in the place becomes a plus.
        assertEquals("http://weather-proxy.example/weather?where=San+Francisco&system=imperial&lang=en",
                url("{params: {where: {'@name': 'where', '@text': 'San Francisco'}, lang: {'@name': 'lang'}, system: {'@name': 'system'}}}"));
        // City and country are joined by a space, encoded as "Rome+Italy", and useCelsius true
        // selects metric.
        assertEquals("http://weather-proxy.example/weather?where=Rome+Italy&system=metric&lang=en",
                url("{city: 'Rome', country: 'Italy', useCelsius: 'true'}"));
        // A basePath replaces the default endpoint; without useCelsius the locale's imperial
        // system is used.
        assertEquals("http://localhost:8089/w?where=Rome+Italy&system=imperial&lang=en",
                url("{basePath: 'http://localhost:8089/w', city: 'Rome', country: 'Italy'}"));
        // Every space in a multi-word city and country becomes a plus, and useCelsius true wins
        // over the United States locale.
        assertEquals("http://weather-proxy.example/weather?where=New+York+United+States&system=metric&lang=en",
                url("{city: 'New York', country: 'United States', useCelsius: 'true'}"));
    }

    /**
     * Puts the options string into a Bundle under the options key and invokes the private
     * buildWeatherUrl(String, Bundle) on a WeatherBusiness built with null, passing "en" as the
     * language; toString turns the result into the URL text.
     */
    private static String url(String options) throws Exception {
        Bundle extras = new Bundle();
        extras.putString(M2AConstants.EXTRA_OPTIONS_PARAM, options);
        Method build = WeatherBusiness.class.getDeclaredMethod("buildWeatherUrl", String.class, Bundle.class);
        build.setAccessible(true);
        return build.invoke(new WeatherBusiness(null), "en", extras).toString();
    }
}
