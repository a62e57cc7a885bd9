// Stand-in for MPAndroidChart (not served by any registry): one line of a line chart, with its style, drawn by itself.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR, CUBIC_BEZIER
    }

    /** Values are drawn only while no more entries than this are in view, as in the library. */
    private static final int MAX_VISIBLE_VALUES = 100;

    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawFilled;
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private float valueTextSize = 9f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** The line's width (dp). */
    public void setLineWidth(float width) {
        // The width is kept as given in this stub, while the library clamps it to between 0.2 and
        // 10 dp.
        this.lineWidth = width;
    }

    /** The radius of the circle drawn at each value (dp). */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    /** The line's colour (also its legend box). */
    public void setColor(int color) {
        this.color = color;
    }

    /** The circles' colour. */
    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /** Whether the area below the line is filled. */
    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    /** The fill's colour. */
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    /** The fill's alpha (0-255). */
    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    /** The size of the value labels (dp). */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /**
     * The dependency is only stored, and every set is drawn against the one y range the chart
     * passes in, while the library scales each set to its own axis.
     */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas, RectF plot, float xMin, float xMax, float yMin, float yMax, float density) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float xSpan = xMax - xMin;
        float ySpan = yMax - yMin;
        float[] xs = new float[entries.size()];
        float[] ys = new float[entries.size()];
        Path line = new Path();
        int visible = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            xs[i] = plot.left + (e.getXIndex() - xMin) / xSpan * plot.width();
            ys[i] = plot.bottom - (e.getVal() - yMin) / ySpan * plot.height();
            if (e.getXIndex() >= xMin && e.getXIndex() <= xMax) {
                visible++;
            }
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else if (mode == Mode.CUBIC_BEZIER) {
                // Both control points sit halfway along x at the ends' heights, not where the
                // library's cubic intensity puts them, so curves differ from the library's.
                float dx = (xs[i] - xs[i - 1]) / 2f;
                line.cubicTo(xs[i - 1] + dx, ys[i - 1], xs[i] - dx, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(xs[xs.length - 1], plot.bottom);
            fill.lineTo(xs[0], plot.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(fillAlpha);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth * density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        // Circles are solid in this stub, without the hole the library cuts in them by default.
        for (int i = 0; i < xs.length; i++) {
            canvas.drawCircle(xs[i], ys[i], circleRadius * density, paint);
        }
        if (visible <= MAX_VISIBLE_VALUES) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(valueTextSize * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < xs.length; i++) {
                String text = String.format(Locale.US, "%.1f", entries.get(i).getVal());
                canvas.drawText(text, xs[i], ys[i] - circleRadius * density - 2 * density, paint);
            }
        }
    }
}
