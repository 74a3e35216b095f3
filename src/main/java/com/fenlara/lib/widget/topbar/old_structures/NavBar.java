/*
 * A custom bar that inflates the navbar layout into itself and configures it from attributes of
 * the topbar styleable. Those attributes set four optional icon buttons and a title, and the
 * layout also holds a progress indicator. A button without an icon attribute starts hidden. The
 * remaining methods address single buttons by id to set click listeners, selection, icons and
 * visibility, and showProgress toggles the indicator.
 */
package com.fenlara.lib.widget.topbar.old_structures;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

public class NavBar extends RelativeLayout {

    /**
     * Looked up once after inflation. Because it is public, callers can change it directly as well
     * as through showProgress.
     */
    public ProgressBar progress;


    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing true for attachToRoot adds the layout's views under this RelativeLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.navbar, this, true);

        // get references to attributes (drawables) in xml file
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.topbar, 0, 0);

        setupButton(ta, R.id.button_left, R.styleable.topbar_iconLeft);

        setupButton(ta, R.id.button_left_alt, R.styleable.topbar_iconLeftAlt);

        setupButton(ta, R.id.button_right, R.styleable.topbar_iconRight);

        setupButton(ta, R.id.button_right_alt, R.styleable.topbar_iconRightAlt);

        String title = ta.getString(R.styleable.topbar_topbarTitle);
        // A missing title attribute keeps whatever text the layout defines.
        if (title != null) {
            TextView tv = findViewById(R.id.title);
            tv.setText(title);
        }
        // Recycled after the last read. The TypedArray must not be used after this point.
        ta.recycle();

        progress = findViewById(R.id.progress);

    }


    /**
     * Must be called while ta is not yet recycled. A button with no drawable for its attribute is
     * set to GONE. Only the right, right alternate and left alternate buttons have show methods to
     * bring it back; the left button has none.
     */
    private void setupButton(TypedArray ta, int buttonId, int buttonDrawableId) {

        ImageButton btn = findViewById(buttonId);

        Drawable d = ta.getDrawable(buttonDrawableId);
        if (d != null) {
            btn.setImageDrawable(d);
        } else {
            btn.setVisibility(View.GONE);
        }

    }


    public void setTitle(String titleValue) {
        // Null leaves the current title unchanged, while an empty string clears it.
        if (titleValue != null) {
            TextView tv = findViewById(R.id.title);
            tv.setText(titleValue);
        }
    }


    /**
     * Uses GONE rather than INVISIBLE, so the hidden indicator takes no space.
     */
    public void showProgress(boolean val) {
        if (val) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }


    public void setLeftBtnAction(View.OnClickListener clickListener) {
        findViewById(R.id.button_left).setOnClickListener(clickListener);
    }


    public void setLeftAltBtnAction(OnClickListener clickListener) {
        findViewById(R.id.button_left_alt).setOnClickListener(clickListener);
    }


    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setLeftBtnSelected(Boolean selectedVal) {
        findViewById(R.id.button_left).setSelected(selectedVal);
    }


    public void setRightBtnAction(View.OnClickListener clickListener) {
        findViewById(R.id.button_right).setOnClickListener(clickListener);
    }


    public void setRightBtnSelected(Boolean selectedVal) {
        findViewById(R.id.button_right).setSelected(selectedVal);
    }


    /**
     * Changes the icon but not visibility. A button hidden for lacking an icon attribute stays
     * hidden until showRightBtn is called.
     */
    public void setRightDrawableResource(int drawable) {
        ((ImageButton) findViewById(R.id.button_right)).setImageResource(drawable);
    }


    public void hideRightBtn() {
        findViewById(R.id.button_right).setVisibility(View.GONE);
    }


    public void showRightBtn() {
        findViewById(R.id.button_right).setVisibility(View.VISIBLE);
    }



    public void setRightAltBtnAction(View.OnClickListener clickListener) {
        findViewById(R.id.button_right_alt).setOnClickListener(clickListener);
    }


    public void setRightAltBtnSelected(Boolean selectedVal) {
        findViewById(R.id.button_right_alt).setSelected(selectedVal);
    }


    /**
     * Like setRightDrawableResource, it leaves visibility alone, so a hidden button needs
     * showRightAltBtn to appear.
     */
    public void setRightAltDrawableResource(int drawable) {
        ((ImageButton) findViewById(R.id.button_right_alt)).setImageResource(drawable);
    }


    public void showRightAltBtn() {
        findViewById(R.id.button_right_alt).setVisibility(View.VISIBLE);
    }


    public void hideRightAltBtn() {
        findViewById(R.id.button_right_alt).setVisibility(View.GONE);
    }


    public void hideLeftAltBtn() {
        findViewById(R.id.button_left_alt).setVisibility(View.GONE);
    }


    public void showLeftAltBtn() {
        findViewById(R.id.button_left_alt).setVisibility(View.VISIBLE);
    }


}
