// Stand-in for MPAndroidChart (not served by any registry): what an axis shows.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    /** Whether the axis is drawn at all. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the axis line is drawn. */
    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    /** Whether the axis labels are drawn. */
    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawAxisLine() {
        return enabled && drawAxisLine;
    }

    public boolean isDrawLabels() {
        return enabled && drawLabels;
    }
}
