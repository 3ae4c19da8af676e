// Plain stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library:
// the real one is served only from JitPack, which this build cannot reach. Written from the
// app's calls only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A line chart over the whole view: x runs from the data's smallest to its largest x across the
 * width, each line on its own y scale. A tap selects the entry whose x is nearest the tap.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Zoom is not drawn by the stand-in; the setting is accepted and ignored. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                performClick();
                selectAt(event.getX());
            }
        }
        return true;
    }

    /** Maps the tap's x onto the data's x range and tells the listener the nearest entry. */
    private void selectAt(float tapX) {
        OnChartValueSelectedListener listener = getOnChartValueSelectedListener();
        LineData data = getData();
        if (listener == null) {
            return;
        }
        if (data == null || data.getEntryCount() == 0) {
            listener.onNothingSelected();
            return;
        }
        float xMin = data.getXMin();
        float fraction = getWidth() > 0 ? Math.max(0f, Math.min(1f, tapX / getWidth())) : 0f;
        float target = xMin + fraction * (data.getXMax() - xMin);
        Entry best = null;
        int bestSet = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                if (best == null || Math.abs(e.getX() - target) < Math.abs(best.getX() - target)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        listener.onValueSelected(best, new Highlight(best.getX(), best.getY(), bestSet));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = getData();
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float xMin = data.getXMin();
        float xSpan = Math.max(data.getXMax() - xMin, 1e-6f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        for (LineDataSet set : data.getDataSets()) {
            float yMin = Float.MAX_VALUE;
            float yMax = -Float.MAX_VALUE;
            for (Entry e : set.getValues()) {
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
            float ySpan = Math.max(yMax - yMin, 1e-6f);
            Path path = new Path();
            for (Entry e : set.getValues()) {
                float px = (e.getX() - xMin) / xSpan * getWidth();
                float py = getHeight() - (e.getY() - yMin) / ySpan * getHeight();
                if (path.isEmpty()) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(set.getColor());
            canvas.drawPath(path, linePaint);
        }
    }
}
