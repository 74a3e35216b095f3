package com.fenlara.lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.weather.WeatherForecastCondition;
import com.squareup.picasso.Picasso;

/**
 * One forecast-day row of the weather screen: icon, day, condition and the high and low
 * temperatures. WeatherMainView extends it and inflates a layout of its own.
 */
public class WeatherDetailView extends LinearLayout {

    public WeatherDetailView(Context context) {
        this(context, null, true);
    }

    /**
     * Inflates weather_detail into this view only when inflate is true.
     */
    public WeatherDetailView(Context context, AttributeSet attrs, boolean inflate) {
        super(context, attrs);
        if (inflate) {
            LayoutInflater.from(context).inflate(R.layout.weather_detail, this, true);
        }
    }

    /**
     * The temperatures are shown as they come, in the unit the request asked for, with a degree
     * sign. A missing icon leaves the icon view empty.
     */
    public void setData(WeatherForecastCondition forecast, boolean isCelsius) {
        if (!TextUtils.isEmpty(forecast.iconURL)) {
            Picasso.with(getContext()).load(forecast.iconURL).into((ImageView) findViewById(R.id.icon));
        }
        ((TextView) findViewById(R.id.day)).setText(forecast.dayofWeek);
        ((TextView) findViewById(R.id.condition)).setText(forecast.condition);
        ((TextView) findViewById(R.id.temp)).setText(
                getContext().getString(R.string.weather_high_low, forecast.high, forecast.low));
    }
}
