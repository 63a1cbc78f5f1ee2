package com.obvivik.parkingmanager.view.roundview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose background colour can be set in code as a rounded rectangle. Until
 * setRvBackgroundColor is called the background from the layout stays as it is. Java, so that
 * both rvBackgroundColor = x and setRvBackgroundColor(x) work from Kotlin.
 */
public class RoundTextView extends TextView {
    private static final float CORNER_RADIUS_DP = 4f;

    private int rvBackgroundColor = Color.TRANSPARENT;
    private boolean rvBackgroundColorSet = false;

    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The colour last set; before that, the colour of a plain colour background from the layout,
     * or transparent.
     */
    public int getRvBackgroundColor() {
        if (rvBackgroundColorSet) {
            return rvBackgroundColor;
        }
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return Color.TRANSPARENT;
    }

    public void setRvBackgroundColor(int color) {
        rvBackgroundColor = color;
        rvBackgroundColorSet = true;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(CORNER_RADIUS_DP * getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        setBackground(drawable);
    }
}
