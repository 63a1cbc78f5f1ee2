/* Stand-in for MPAndroidChart (not served): the slices of a pie and how their values are placed. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace, selectionShift = 18f;
    private float valueLinePart1OffsetPercentage = 75f, valueLinePart1Length = 0.3f, valueLinePart2Length = 0.4f;
    private int valueLineColor = Color.BLACK;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE, yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    /**
     * Slice space, selection shift and the value line settings are only stored, since the pie
     * drawn here has no slice gaps, no shift and no value lines, unlike in MPAndroidChart.
     */
    public float getSliceSpace() { return sliceSpace; }
    public void setSliceSpace(float v) { sliceSpace = v; }
    public float getSelectionShift() { return selectionShift; }
    public void setSelectionShift(float v) { selectionShift = v; }
    public float getValueLinePart1OffsetPercentage() { return valueLinePart1OffsetPercentage; }
    public void setValueLinePart1OffsetPercentage(float v) { valueLinePart1OffsetPercentage = v; }
    public float getValueLinePart1Length() { return valueLinePart1Length; }
    public void setValueLinePart1Length(float v) { valueLinePart1Length = v; }
    public float getValueLinePart2Length() { return valueLinePart2Length; }
    public void setValueLinePart2Length(float v) { valueLinePart2Length = v; }
    public int getValueLineColor() { return valueLineColor; }
    public void setValueLineColor(int v) { valueLineColor = v; }
    public ValuePosition getXValuePosition() { return xValuePosition; }
    public void setXValuePosition(ValuePosition v) { xValuePosition = v; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public void setYValuePosition(ValuePosition v) { yValuePosition = v; }
}
