// Stand-in for MPAndroidChart (not served by any registry): what an axis shows (setters under the shrunk names the caller uses).
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;

    /** setEnabled: whether the axis is drawn at all. */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }

    /** setDrawAxisLine. */
    public void N(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    /** setDrawLabels. */
    public void O(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawAxisLine() {
        return enabled && drawAxisLine;
    }

    public boolean isDrawLabels() {
        return enabled && drawLabels;
    }
}
