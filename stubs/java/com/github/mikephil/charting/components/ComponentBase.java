/* Stand-in for MPAndroidChart (not served): the settings shared by legend, description and axes. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f, xOffset = 5f, yOffset = 5f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; }
    public float getTextSize() { return textSize; }
    /**
     * Keeps the size as given, while MPAndroidChart clamps it to 6–24 and converts it from dp to
     * pixels.
     */
    public void setTextSize(float v) { textSize = v; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int v) { textColor = v; }
    public float getXOffset() { return xOffset; }
    public void setXOffset(float v) { xOffset = v; }
    public float getYOffset() { return yOffset; }
    public void setYOffset(float v) { yOffset = v; }
}
