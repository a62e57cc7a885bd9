// Stand-in for MPAndroidChart (not served by any registry): the line data set interface.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    int getColor();

    /**
     * Draws the set into plot, where x runs from xMin to xMax and y from yMin to yMax; sizes are
     * in dp and scaled by density.
     */
    void draw(Canvas canvas, RectF plot, float xMin, float xMax, float yMin, float yMax, float density);
}
