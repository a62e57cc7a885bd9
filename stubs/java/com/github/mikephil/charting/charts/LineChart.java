// Stand-in for MPAndroidChart (not served by any registry): a small line chart View that draws its data sets, axes, legend and description, with drag and pinch zoom along x.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private boolean drawBorders = false;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;

    /** Zoom along x (1 = all points in view) and the first x index in view. */
    private float zoom = 1f;
    private float xOffset = 0f;
    private final RectF plot = new RectF();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                float factor = pinchZoom || detector.getPreviousSpanX() <= 0
                        ? detector.getScaleFactor()
                        : detector.getCurrentSpanX() / detector.getPreviousSpanX();
                float maxZoom = Math.max(1f, (xCount() - 1) / 2f);
                zoom = Math.max(1f, Math.min(zoom * factor, maxZoom));
                clampOffset();
                invalidate();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragEnabled || zoom <= 1f || plot.width() <= 0) {
                    return false;
                }
                xOffset += distanceX / plot.width() * visibleSpan();
                clampOffset();
                invalidate();
                return true;
            }
        });
    }

    public void setDrawGridBackground(boolean draw) {
        this.drawGridBackground = draw;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public void setDrawBorders(boolean draw) {
        this.drawBorders = draw;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Drops the data and the zoom. */
    public void clear() {
        data = null;
        zoom = 1f;
        xOffset = 0f;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        zoom = 1f;
        xOffset = 0f;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private int xCount() {
        int count = data == null || data.getXVals() == null ? 0 : data.getXVals().size();
        if (data != null && data.getDataSets() != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    count = Math.max(count, e.getXIndex() + 1);
                }
            }
        }
        return count;
    }

    private float visibleSpan() {
        return Math.max(1, xCount() - 1) / zoom;
    }

    private void clampOffset() {
        float max = Math.max(0, xCount() - 1) - visibleSpan();
        xOffset = Math.max(0f, Math.min(xOffset, Math.max(0f, max)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        // Touches only drag and zoom in this stub, while the library also highlights a tapped
        // value by default.
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(11 * density);
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getDataSets() == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<ILineDataSet> sets = data.getDataSets();
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        if (yMin > yMax) {
            yMin = 0f;
            yMax = 1f;
        }
        float pad = yMax > yMin ? (yMax - yMin) * 0.1f : 1f;
        yMin -= pad;
        yMax += pad;
        float xMin = xOffset;
        float xMax = xOffset + visibleSpan();
        if (xCount() <= 1) {
            xMin = -0.5f;
            xMax = 0.5f;
        }

        float gap = 8 * density;
        float textHeight = paint.getTextSize() + gap;
        float left = gap + (axisLeft.isDrawLabels() ? paint.measureText(label(yMax)) + gap : 0);
        float right = getWidth() - gap - (axisRight.isDrawLabels() ? paint.measureText(label(yMax)) + gap : 0);
        float bottom = getHeight() - gap - (legend.isDrawInside() ? 0 : textHeight) - (xAxis.isDrawLabels() ? textHeight : 0);
        plot.set(left, gap + textHeight, right, bottom);

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(plot, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // No grid lines are drawn in this stub, while the library draws them by default.
        if (axisLeft.isDrawAxisLine()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        }
        if (axisRight.isDrawAxisLine()) {
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        }
        if (xAxis.isDrawAxisLine()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        // Only the bottom and top of the y range get a label in this stub, while the library
        // spaces several labels along each y axis.
        if (axisLeft.isDrawLabels()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(yMax), plot.left - gap / 2, plot.top + paint.getTextSize(), paint);
            canvas.drawText(label(yMin), plot.left - gap / 2, plot.bottom, paint);
        }
        if (axisRight.isDrawLabels()) {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label(yMax), plot.right + gap / 2, plot.top + paint.getTextSize(), paint);
            canvas.drawText(label(yMin), plot.right + gap / 2, plot.bottom, paint);
        }
        List<String> xVals = data.getXVals();
        // Only the first and last x label in view are drawn here, while the library places labels
        // along the whole axis.
        if (xAxis.isDrawLabels() && xVals != null && !xVals.isEmpty()) {
            int first = Math.max(0, Math.min(Math.round(xMin), xVals.size() - 1));
            int last = Math.max(0, Math.min(Math.round(xMax), xVals.size() - 1));
            float y = plot.bottom + textHeight;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(xVals.get(first), plot.left, y, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(xVals.get(last), plot.right, y, paint);
        }

        canvas.save();
        canvas.clipRect(plot.left - gap, 0, plot.right + gap, plot.bottom);
        for (ILineDataSet set : sets) {
            set.draw(canvas, plot, xMin, xMax, yMin, yMax, density);
        }
        canvas.restore();

        // Legend: one row at the bottom right; the description at the bottom left.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(11 * density);
        // Only isDrawInside is read, so the alignment and orientation set on the legend have no
        // effect here, unlike the library, which places the legend by them.
        float baseline = legend.isDrawInside() ? plot.bottom - gap : getHeight() - gap;
        float x = getWidth() - gap;
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = sets.size() - 1; i >= 0; i--) {
            ILineDataSet set = sets.get(i);
            String text = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(Color.DKGRAY);
            canvas.drawText(text, x, baseline, paint);
            x -= paint.measureText(text) + gap / 2;
            float box = paint.getTextSize() * 0.8f;
            paint.setColor(set.getColor());
            canvas.drawRect(x - box, baseline - box, x, baseline, paint);
            x -= box + gap * 2;
        }
        // The description goes at the bottom left in this stub, while the library draws it at the
        // bottom right by default.
        if (!description.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(description, gap, getHeight() - gap, paint);
        }
    }

    private static String label(float value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
