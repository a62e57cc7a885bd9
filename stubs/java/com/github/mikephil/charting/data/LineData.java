// Stand-in for MPAndroidChart (not served by any registry): the x labels and the data sets of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

import x2.f_2;

public class LineData {

    private final List<String> xVals;
    private final List<f_2> dataSets;

    public LineData(List<String> xVals, List<f_2> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<f_2> getDataSets() {
        return dataSets;
    }
}
