/* Stand-in for MPAndroidChart (not served): where and how the chart's legend is laid out. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private float xEntrySpace = 6f, yEntrySpace;

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment v) { verticalAlignment = v; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment v) { horizontalAlignment = v; }
    public LegendOrientation getOrientation() { return orientation; }
    public void setOrientation(LegendOrientation v) { orientation = v; }
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float v) { xEntrySpace = v; }
    public float getYEntrySpace() { return yEntrySpace; }
    public void setYEntrySpace(float v) { yEntrySpace = v; }
    /**
     * Ignores its argument, while MPAndroidChart uses it to place the legend inside the chart, and
     * no legend is drawn here.
     */
    public void setDrawInside(boolean inside) {}
}
