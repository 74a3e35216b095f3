/*
 * Weather summary view filled from a current condition and forecast info. It shows an icon loaded
 * from a URL, the temperature with a degree sign, and the day, condition, wind, humidity and city.
 * Either input may be null, in which case the fields it feeds keep their previous content.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;

import java.net.MalformedURLException;

public class WeatherMainView extends WeatherDetailView {
	@SuppressWarnings("unused")
	private static final String TAG="WeatherMainView";
	
	private AssetHelper assetHelper;
	
	/**
	 * Unlike the attribute constructor, this one inflates no weather_main layout itself.
	 */
	public WeatherMainView(Context context){
		super(context);
        assetHelper=AssetHelper.getInstance(context);
	}
	public WeatherMainView(Context context, AttributeSet attrs){
		// The false flag goes to the parent constructor, and this constructor then inflates
		// weather_main into the view itself.
		super(context,attrs,false);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.weather_main, this, true);
        assetHelper=AssetHelper.getInstance(context);
	}
	
	public void setData(WeatherForecastInfo fetchedInfo,WeatherCurrentCondition fetchedData,boolean isCelsius) throws MalformedURLException{
		if(getContext()!=null && fetchedData!=null){
			// The icon is fetched on another thread and set on the ImageView later, so it can
			// appear after the text fields below.
			assetHelper.fetchBitmapOnThread(getContext(),fetchedData.iconURL,(ImageView)findViewById(R.id.icon),null);
		}
		
		if(fetchedData!=null){
			setTemp(fetchedData.temp,isCelsius);
			((TextView)findViewById(R.id.day)).setText(fetchedData.dayofWeek);
			
			((TextView)findViewById(R.id.condition)).setText(fetchedData.condition);
			((TextView)findViewById(R.id.wind)).setText(fetchedData.wind);
			((TextView)findViewById(R.id.humidity)).setText(fetchedData.humidity);
		}
		if(fetchedInfo!=null)
			((TextView)findViewById(R.id.city)).setText(fetchedInfo.city);
	}
	
	private void setTemp(int t,boolean isCelsius){
		// For example, a temperature of 21 is shown as 21° with no unit letter.
		String temp=t+"\u00B0";
		((TextView)findViewById(R.id.temp)).setText(temp);
	}
}
