/*
 * Fetches weather data for options passed in a Bundle and hands the result to a WeatherPresenter.
 * On a background task, buildWeatherUrl turns the JSON options into a request URL and sets
 * useCelsius. getWeather then downloads the XML reply and parses it with GoogleWeatherHandler into
 * a WeatherSet. On the main thread, onPostExecute passes that set and useCelsius to the presenter.
 * Because useCelsius is shared between these steps, it reflects the most recent URL build.
 */
package com.fenlara.lib.business;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenlara.lib.presenters.WeatherPresenter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.UnitLocale;
import com.fenlara.lib.weather.GoogleWeatherHandler;
import com.fenlara.lib.weather.WeatherSet;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeatherBusiness
{
	private static final String TAG = WeatherBusiness.class.getName();

	private final WeatherPresenter weatherPresenter;
	/**
	 * Written by buildWeatherUrl on the worker thread and read in onPostExecute. It stays false
	 * when the bundle has no options.
	 */
	private boolean useCelsius;

	public WeatherBusiness(WeatherPresenter weatherPresenter)
	{
		this.weatherPresenter = weatherPresenter;
	}

	public void retrieveAndFillWeather(Bundle extra)
	{
		M2ALog.d(TAG, "retrieveAndFillWeather()");
		new WeatherLoader(weatherPresenter, extra)
			  .executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR);
	}

	/**
	 * Returns null on any failure. That includes an empty URL from buildWeatherUrl, because new
	 * URL("") throws a MalformedURLException, so the presenter can receive null.
	 */
	private WeatherSet getWeather(Bundle extras)
	{
		M2ALog.d(TAG, "getWeather()");
		WeatherSet weatherSet = null;
		String lang = Locale.getDefault().getLanguage();
		StringBuilder urlBuilder = buildWeatherUrl(lang, extras);
		try
		{
			URL url = new URL(urlBuilder.toString());
			M2ALog.d(TAG, "HTTP GET " + url.toString());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Turning off external entities stops the parser from resolving entity references to
			// outside resources. If the parser rejects these features, parsing continues with its
			// defaults.
			try
			{
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				// the parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			GoogleWeatherHandler gwh = new GoogleWeatherHandler();
			xr.setContentHandler(gwh);
			// The response is always decoded as UTF-8, whatever the server declares.
			xr.parse(new InputSource(new InputStreamReader(url.openStream(), "UTF-8")));
			weatherSet = gwh.getWeatherSet();
		}
		catch (Exception e)
		{
			M2ALog.e(TAG, String.format("WeatherQueryError: %s", Log.getStackTraceString(e)));
		}
		return weatherSet;
	}

	/**
	 * Builds either a params-based query or a where/system/lang query. The builder is returned
	 * empty when there are no options or the JSON is invalid.
	 */
	private StringBuilder buildWeatherUrl(@NonNull String lang, Bundle extras)
	{
		M2ALog.d(TAG, "buildWeatherUrl()");
		StringBuilder urlBuilder = new StringBuilder(64);
		if (extras != null && extras.containsKey("com.fenlara.extra.options"))
		{
			try
			{
				JSONObject json = new JSONObject(extras.getString("com.fenlara.extra.options"));
				M2ALog.d(TAG, "Got options: " + json.toString(2));
				String city = json.optString("city", "");
				String country = json.optString("country", "");

				/* example:
				 *
				 * CELSIUS
				 * ?where=Padova+Italy&system=metric&lang=it
				 *
				 * FAHRENHEIT
				 * ?where=Padova+Italy&system=imperial&lang=it
				 *
				 * new
				 *
				 * <params>
				 *      <where><text><![CDATA[san francisco]]></text></where>
				 *      <lang><text>it</text></lang>
				 *      <system><text>imperial</text></system>
				 * </params>
				 */
				urlBuilder.append(json.optString("basePath", "http://weather-proxy.example/weather"));
				urlBuilder.append("?");
				// The unit is taken from the locale first. The branch without params overrides it.
				useCelsius = UnitLocale.getCurrent() == UnitLocale.Metric;

				JSONObject params = json.optJSONObject("params");

				if(params != null)
				{
					JSONObject whereJsonObject = params.getJSONObject("where");
					// Replacing "+" with a space before encoding turns "san+francisco" into
					// "san+francisco" again instead of "san%2Bfrancisco". A missing "where",
					// "lang" or "system" object throws and empties the URL.
					whereJsonObject.put("@text", URLEncoder.encode(whereJsonObject.getString("@text").replace("+", " ")));

					JSONObject langJsonObject = params.getJSONObject("lang");
					JSONObject systemJsonObject = params.getJSONObject("system");
					// The system value always comes from the current unit locale, whatever the
					// options contained.
					systemJsonObject.put("@text", UnitLocale.getCurrent().toString());

					urlBuilder.append(createQueryParam(whereJsonObject));
					urlBuilder.append("&");
					urlBuilder.append(createQueryParam(systemJsonObject));
					urlBuilder.append("&");
					// When the lang object has no "@text", the device language is used.
					urlBuilder.append(createQueryParam(langJsonObject, lang));
				}
				else {
					// Without params, the unit comes from the useCelsius option instead of the
					// locale.
					useCelsius = "true".equalsIgnoreCase(json.optString("useCelsius", ""));
					// For example, city "San Jose", country "Costa Rica", useCelsius "true" and
					// lang "es" give where=San+Jose+Costa+Rica&system=metric&lang=es.
					urlBuilder.append("where=");
					urlBuilder.append(URLEncoder.encode(city));
					urlBuilder.append("+");
					urlBuilder.append(URLEncoder.encode(country));
					urlBuilder.append("&");
					if(useCelsius) {
						urlBuilder.append("system=metric");
					} else {
						urlBuilder.append("system=imperial");
					}
					urlBuilder.append("&");
					urlBuilder.append("lang=");
					urlBuilder.append(lang);
				}
			}
			catch (JSONException e)
			{
				M2ALog.e(TAG, "Error getting weather properties: " + e.getMessage());
				// No half-built URL is requested: as with no options, there is none.
				urlBuilder.setLength(0);
			}
		}
		M2ALog.d(TAG, String.format("buildWeatherUrl() returns url: %s", urlBuilder.toString()));
		return urlBuilder;
	}

	private String createQueryParam(JSONObject param) throws JSONException
	{
		return createQueryParam(param, "");
	}

	private String createQueryParam(JSONObject param, String defaultValue) throws JSONException
	{
		M2ALog.d(TAG, "createQueryParam()");
		return
			  param.getString("@name") + "=" +
			  param.optString("@text", defaultValue);
	}

	/**
	 * A non-static inner class, so it reads the outer useCelsius after getWeather has set it.
	 */
	private class WeatherLoader extends AsyncTask<Void, Void, WeatherSet>
	{
		private final String TAG = WeatherLoader.class.getName();
		private final WeatherPresenter weatherPresenter;
		private final Bundle extra;

		public WeatherLoader(WeatherPresenter weatherPresenter, Bundle extra)
		{
			this.extra = extra;
			this.weatherPresenter = weatherPresenter;
		}

		@Override
		protected WeatherSet doInBackground(Void... params)
		{
			M2ALog.d(TAG, "doInBackground()");
			Thread.currentThread().setName("Weather loader task");
			return getWeather(extra);
		}

		@Override
		protected void onPostExecute(WeatherSet ws)
		{
			M2ALog.d(TAG, "onPostExecute()");
			// ws is null whenever the fetch or the parse failed.
			weatherPresenter.fillGraphicStructures(ws, useCelsius);
		}
	}
}
