// Stand-in for MPAndroidChart (not served by any registry): one line of a line chart, with its style (setters under the shrunk names the caller uses), drawn by itself.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;
import java.util.Locale;

import x2.f_2;

public class LineDataSet implements f_2 {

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

    /** setLineWidth (dp). */
    public void C1(float width) {
        this.lineWidth = width;
    }

    /** setCircleRadius (dp). */
    public void O1(float radius) {
        this.circleRadius = radius;
    }

    /** setColor. */
    public void h1(int color) {
        this.color = color;
    }

    /** setCircleColor. */
    public void I1(int color) {
        this.circleColor = color;
    }

    /** setDrawFilled. */
    public void E0(boolean filled) {
        this.drawFilled = filled;
    }

    /** setFillColor. */
    public void A1(int color) {
        this.fillColor = color;
    }

    /** setFillAlpha (0-255). */
    public void z1(int alpha) {
        this.fillAlpha = alpha;
    }

    /** setValueTextSize (dp). */
    public void H(float size) {
        this.valueTextSize = size;
    }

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
