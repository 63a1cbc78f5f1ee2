/* Stand-in for MPAndroidChart (not served): the pie data set type PieData takes. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;
import java.util.List;

public interface IPieDataSet {
    List<PieEntry> getEntries();
    List<Integer> getColors();
}
