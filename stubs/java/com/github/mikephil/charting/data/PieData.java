/* Stand-in for MPAndroidChart (not served): a pie chart's one data set. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import java.util.Collections;

public class PieData extends ChartData<IPieDataSet> {
    public PieData(IPieDataSet dataSet) { super(Collections.singletonList(dataSet)); }

    public IPieDataSet getDataSet() { return getDataSets().get(0); }
}
