/* Stand-in for MPAndroidChart (not served): the settings shared by the x and y axes. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY, gridColor = Color.GRAY;
    private float axisLineWidth = 1f, gridLineWidth = 1f, granularity = 1f;
    private ValueFormatter valueFormatter;

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int v) { axisLineColor = v; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float v) { axisLineWidth = v; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int v) { gridColor = v; }
    public float getGridLineWidth() { return gridLineWidth; }
    public void setGridLineWidth(float v) { gridLineWidth = v; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float v) { granularity = v; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    /**
     * These ignore their arguments, while MPAndroidChart uses them for the label count and for
     * drawing the axis line and grid lines.
     */
    public void setLabelCount(int count, boolean force) {}
    public void setDrawAxisLine(boolean draw) {}
    public void setDrawGridLines(boolean draw) {}
}
