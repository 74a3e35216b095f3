/*
 * Inflates the weather layout and fills it from a WeatherSet. The nested Builder inflates the
 * layout unattached, creates a presenter that holds the activity only weakly, and binds the child
 * views, so fillGraphicStructures must only be called on a presenter returned by build. Binding
 * shows the progress bar and hides the error view. A fill then either shows the error view or
 * populates the main view and one detail row per forecast condition, and hides the progress bar in
 * both cases.
 */
package com.fenlara.lib.presenters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenlara.lib.R;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;
import com.fenlara.lib.weather.WeatherSet;
import com.fenlara.lib.widget.WeatherDetailView;
import com.fenlara.lib.widget.WeatherMainView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

public class WeatherPresenter {
    private static final String TAG = WeatherPresenter.class.getName();
    private static final int LAYOUT_RESOURCE = R.layout.fragment_weather;

    /**
     * Weak, so the presenter does not keep the activity alive; every use must check get() for
     * null.
     */
    private WeakReference<Activity> activityWeakReference;
    private ProgressBar progBar;
    private LinearLayout errorView;
    public View mainView;
    private WeatherMainView weatherMainView;
    private LinearLayout container;

    private WeatherPresenter(Activity activity){
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * The layout must contain every id looked up here, or the setVisibility calls below throw a
     * NullPointerException. Runs once, from Builder.build.
     */
    private void bindGraphicStructures(@NonNull View view){
        M2ALog.d(TAG, "bindGraphicStructures()");
        mainView = view;
        progBar = mainView.findViewById(R.id.weather_progress);
        weatherMainView = mainView.findViewById(R.id.weather_today);
        progBar.setVisibility(View.VISIBLE); //Show it only here at the beginning
        errorView = mainView.findViewById(R.id.weather_error);
        errorView.setVisibility(View.GONE);

        container = mainView.findViewById(R.id.container);
    }

    /**
     * A null set only reveals the error view and leaves the main view and the detail rows as an
     * earlier fill left them.
     */
    public void fillGraphicStructures(WeatherSet weatherSet, boolean isCelsius) {
        M2ALog.d(TAG, "fillGraphicStructures()");
        if (weatherSet == null) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            try {
                WeatherForecastInfo forecastInfo = weatherSet.getWeatherForecastInfo();
                WeatherCurrentCondition currentCondition = weatherSet.getWeatherCurrentCondition();

                // If this call or any row's setData throws MalformedURLException, the rest of the
                // try block is skipped, so rows may be partly added, and the error is only logged.
                weatherMainView.setData(forecastInfo, currentCondition, isCelsius);

                // The count is read once, but the list is fetched again for each row through
                // get(i).
                int count = weatherSet.getWeatherForecastConditions().size();
                // Replaces the rows of an earlier fill with one WeatherDetailView per forecast
                // condition, in list order. If the activity has been collected, the rows are
                // skipped without notice.
                container.removeAllViews();
                for (int i = 0; i < count; i ++) {

                    // Re-read on each pass, so rows stop being added as soon as the activity is
                    // collected.
                    Activity activity = activityWeakReference.get();

                    if (activity != null) {
                        WeatherDetailView weatherDetailView = new WeatherDetailView(activity);
                        weatherDetailView.setData(weatherSet.getWeatherForecastConditions().get(i), isCelsius);
                        container.addView(weatherDetailView);
                    }
                }
            } catch (MalformedURLException exception) {
                M2ALog.e(TAG, "Error updating the SingleWeatherInfoView: "  + exception.getMessage());
            }
        }

        // Runs after either branch, including after a caught exception, so the spinner shown at
        // bind time is hidden by the first fill.
        progBar.setVisibility(View.GONE);
    }

    public static class Builder {
        private static final String TAG = Builder.class.getName();

        public WeatherPresenter build(Activity activity, ViewGroup container) {
            M2ALog.d(TAG, "build()");

            // attachToRoot is false: the container only supplies layout parameters, and the view
            // stays unattached in mainView.
            View view = LayoutInflater.from(activity).inflate(LAYOUT_RESOURCE, container, false);

            // Binding must follow construction, because fillGraphicStructures relies on the fields
            // it sets.
            WeatherPresenter p = new WeatherPresenter(activity);
            p.bindGraphicStructures(view);
            return p;
        }
    }
}
