package com.fenlara.lib.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

/**
 * Inline player of an item's audio track: a play/pause button, the track's caption and a status
 * line. load only takes the source; the MediaPlayer is made on the first tap on play and released
 * by stop, so a loaded but unplayed track holds no player.
 */
public class AudioPlayer extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = AudioPlayer.class.getName();

    private final Button playButton;
    private final TextView captionView;
    private final TextView statusView;

    private String source;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.audio_player, this, true);
        playButton = findViewById(R.id.audio_play);
        captionView = findViewById(R.id.audio_caption);
        statusView = findViewById(R.id.audio_status);
        playButton.setOnClickListener(this);
    }

    /**
     * Takes a local file path or a URL, replacing (and stopping) the track loaded before.
     */
    public void load(String pathOrUrl, String caption) {
        stop();
        source = pathOrUrl;
        captionView.setText(caption);
        playButton.setEnabled(true);
        setTextStatus(getContext().getString(R.string.audio_status_ready));
    }

    /**
     * Stops playback and releases the player; the next play starts the track from the beginning.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            setTextStatus(getContext().getString(R.string.audio_status_ready));
        }
        prepared = false;
        playButton.setText(R.string.audio_play);
    }

    public void setTextStatus(String status) {
        statusView.setText(status);
    }

    /**
     * Play/pause. The first tap prepares the track asynchronously and playback starts once it is
     * prepared; taps while it prepares are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            try {
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepareAsync();
                setTextStatus(getContext().getString(R.string.audio_status_loading));
            } catch (Exception e) {
                // IOException for an unreadable source, IllegalArgumentException for an unknown one
                M2ALog.e(TAG, Log.getStackTraceString(e));
                stop();
                setTextStatus(getContext().getString(R.string.audio_status_error));
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText(R.string.audio_play);
            setTextStatus(getContext().getString(R.string.audio_status_paused));
        } else if (prepared) {
            onPrepared(mediaPlayer);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        playButton.setText(R.string.audio_pause);
        setTextStatus(getContext().getString(R.string.audio_status_playing));
    }

    /**
     * At the end the player stays prepared, so play starts the track again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setText(R.string.audio_play);
        setTextStatus(getContext().getString(R.string.audio_status_ready));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        M2ALog.e(TAG, "MediaPlayer error " + what + "/" + extra + " on " + source);
        stop();
        setTextStatus(getContext().getString(R.string.audio_status_error));
        return true;
    }
}
