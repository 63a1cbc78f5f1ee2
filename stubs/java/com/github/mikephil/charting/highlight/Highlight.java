/* Stand-in for MPAndroidChart (not served): a selected value; the app only clears the selection with highlightValues(null). */
package com.github.mikephil.charting.highlight;

public class Highlight {}
