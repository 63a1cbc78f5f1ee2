/* Stand-in for MPAndroidChart (not served): the line chart's x axis. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private float labelRotationAngle;

    /**
     * Only stored, since no axis is drawn here, unlike in MPAndroidChart.
     */
    public XAxisPosition getPosition() { return position; }
    public void setPosition(XAxisPosition v) { position = v; }
    public float getLabelRotationAngle() { return labelRotationAngle; }
    public void setLabelRotationAngle(float v) { labelRotationAngle = v; }
}
