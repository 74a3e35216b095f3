/*
 * Drives a progress view from background work. The worker sets the step count from the parsed
 * download map, then adds one step per finished download and updates the step text as it goes, and
 * can finally reveal the skip button. The views are looked up once in the constructor, and every
 * change is posted through runOnUiThread. Posts from one thread run in order, so a max that is set
 * first is in place before the increments arrive.
 */
package com.fenlara.lib.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.R;
import com.fenlara.lib.personalization.FixedXMLProperties;

import java.util.Set;

/**
 * The first-run progress view (layout configuration_progress): step text, progress bar and skip
 * button. Every method may be called from a worker thread; the view changes on the UI thread.
 */
public class ConfigurationProgressUpdateDelegate {
    private final Activity activity;
    private final TextView progressText;
    private final ProgressBar progressBar;
    private final View skipButton;

    public ConfigurationProgressUpdateDelegate(Activity activity, View progressView) {
        this.activity = activity;
        progressText = progressView.findViewById(R.id.configuration_progress_text);
        progressBar = progressView.findViewById(R.id.configuration_progress_bar);
        skipButton = progressView.findViewById(R.id.configuration_skip_button);
    }

    /**
     * One step for each download: feeds, itineraries, audio tracks, icons and big images.
     */
    public void setMaxProgressFromFixedMap(M2aMultiMap<Integer, Object> parsedObjectMap) {
        int max = 0;
        // The map is keyed by type ordinal; a type with no entry adds nothing.
        for (FixedXMLProperties.ITEM_TYPE type : FixedXMLProperties.ITEM_TYPE.values()) {
            Set<Object> downloads = parsedObjectMap.get(type.ordinal());
            // TYPE_DB_OBJECT entries are skipped, so they add no steps; for example, 3 feeds, 10
            // icons and 5 DB objects give a max of 13.
            if (type != FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT && downloads != null) {
                max += downloads.size();
            }
        }
        // A final copy lets the anonymous Runnable capture the total.
        final int steps = max;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setMax(steps);
                // Resetting to 0 lets the bar start over when the max is set again.
                progressBar.setProgress(0);
            }
        });
    }

    public void incrementProgressFromThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One step per call; ProgressBar clamps progress at its max, so extra calls stop
                // at full.
                progressBar.incrementProgressBy(1);
            }
        });
    }

    public void setProgressTextViewFromThread(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(text);
            }
        });
    }

    public void enableSkipButtonFromThread(final View.OnClickListener onSkip) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is set before the button becomes visible, in the same UI-thread
                // run.
                skipButton.setOnClickListener(onSkip);
                skipButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
