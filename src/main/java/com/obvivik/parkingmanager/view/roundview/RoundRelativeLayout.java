package com.obvivik.parkingmanager.view.roundview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a rounded rectangle with a 1dp border once a colour is set in code.
 * Until then the background from the layout stays; its colour, when it is a plain colour, is the
 * fill the rounded background starts from.
 */
public class RoundRelativeLayout extends RelativeLayout {
    private static final float CORNER_RADIUS_DP = 4f;
    private static final float STROKE_WIDTH_DP = 1f;

    private int rvBackgroundColor = Color.TRANSPARENT;
    private int rvStrokeColor = Color.TRANSPARENT;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            rvBackgroundColor = ((ColorDrawable) background).getColor();
        }
    }

    public void setRvBackgroundColor(int color) {
        rvBackgroundColor = color;
        applyBackground();
    }

    public void setRvStrokeColor(int color) {
        rvStrokeColor = color;
        applyBackground();
    }

    private void applyBackground() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(CORNER_RADIUS_DP * density);
        drawable.setColor(rvBackgroundColor);
        drawable.setStroke(Math.max(1, Math.round(STROKE_WIDTH_DP * density)), rvStrokeColor);
        setBackground(drawable);
    }
}
