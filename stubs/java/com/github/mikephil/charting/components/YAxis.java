/* Stand-in for MPAndroidChart (not served): the line chart's left and right y axes. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {}
