/* Stand-in for MPAndroidChart (not served): the points of one line and how it is drawn. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float circleRadius = 8f, lineWidth = 2.5f, cubicIntensity = 0.2f, highlightLineWidth = 0.5f;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float v) { circleRadius = v; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float v) { lineWidth = v; }
    public float getCubicIntensity() { return cubicIntensity; }
    public void setCubicIntensity(float v) { cubicIntensity = v; }
    public float getHighlightLineWidth() { return highlightLineWidth; }
    public void setHighlightLineWidth(float v) { highlightLineWidth = v; }
    public Mode getMode() { return mode; }
    public void setMode(Mode v) { mode = v; }
    /**
     * These ignore their arguments, and the mode, circle radius and cubic intensity are only
     * stored, while MPAndroidChart draws circles, fill and curves with them.
     */
    public void setDrawCircleHole(boolean draw) {}
    public void setCircleColors(int... colors) {}
    public void setDrawFilled(boolean filled) {}
    public void setHighLightColor(int color) {}
}
