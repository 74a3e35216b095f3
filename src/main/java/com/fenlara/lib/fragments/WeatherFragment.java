/*
 * Weather section screen. onCreateView builds a WeatherPresenter and returns its root view. Each
 * onStart then gives that presenter to a new WeatherBusiness, which loads the weather from the
 * fragment's arguments and fills it in.
 */
package com.fenlara.lib.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlara.lib.addons.trackers.M2ATrackersScreenBusiness;
import com.fenlara.lib.business.WeatherBusiness;
import com.fenlara.lib.presenters.WeatherPresenter;
import com.fenlara.m2acore.helpers.M2ALog;

public class WeatherFragment extends SectionFragment {

    private static final String TAG = WeatherFragment.class.getName();

    private WeatherPresenter weatherPresenter;

    public static WeatherFragment newInstance(Bundle bundle)
            throws IllegalAccessException, java.lang.InstantiationException {
        M2ALog.d(TAG, "newInstance()");
        WeatherFragment weatherFragment = new WeatherFragment();
        // The bundle is kept as the fragment's arguments and read again in onStart for the weather
        // request.
        weatherFragment.setArguments(bundle);

        return weatherFragment;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState){
        M2ALog.d(TAG, "onCreateView()");
        WeatherPresenter.Builder weBuilder = new WeatherPresenter.Builder();
        // The presenter must exist before onStart, which passes it to WeatherBusiness.
        weatherPresenter = weBuilder.build(getActivity(), container);

        return weatherPresenter.mainView;
    }

    @Override
    public void onStart() {
        M2ALog.d(TAG, "onStart()");
        super.onStart();

        // A fresh business object is built every time the fragment starts, so the weather is
        // fetched again on each return to the screen.
        WeatherBusiness weatherBusiness = new WeatherBusiness(weatherPresenter);
        weatherBusiness.retrieveAndFillWeather(getArguments());
    }

    @Override
    public void trackSection() {
        M2ALog.d(TAG, "trackSection()");
        new M2ATrackersScreenBusiness().trackWeather();
    }
}
