package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.fenlara.lib.business.WeatherBusiness;
import com.fenlara.lib.presenters.WeatherPresenter;

/**
 * Weather tab of the tab-bar app: the forecast of the tab's options (extra
 * com.fenlara.extra.options), fetched and shown as the drawer's weather section does.
 */
@Deprecated
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeatherPresenter weatherPresenter = new WeatherPresenter.Builder().build(this, null);
        setContentView(weatherPresenter.mainView);
        new WeatherBusiness(weatherPresenter).retrieveAndFillWeather(getIntent().getExtras());
    }
}
