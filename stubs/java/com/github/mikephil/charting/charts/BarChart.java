// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry): only the
// members the app calls. A bar chart view that keeps its data, axes and legend and draws the bars
// plainly (one column per entry, values and x labels as text); animations draw at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawGridBackground = true;
    private boolean drawBarShadow;
    private boolean highlightFullBar;
    private boolean drawBorders;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private float visibleXRangeMin;
    private float visibleXRangeMax = Float.MAX_VALUE;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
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

    public Legend getLegend() {
        return legend;
    }

    /**
     * This and the flag setters below only store their value, and onDraw reads none of them,
     * whereas MPAndroidChart uses them to draw the grid background, bar shadows and borders and to
     * allow scaling.
     */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /**
     * Only the maximum is used here, and only by onDraw to cap how many entries are drawn from the
     * first one on; MPAndroidChart instead limits the visible viewport.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMin = minXRange;
        visibleXRangeMax = maxXRange;
    }

    /**
     * Redraws at once and ignores the duration and easing, unlike MPAndroidChart, which animates
     * the bars over durationMillis.
     */
    public void animateX(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float top = axisLeft.hasCustomMaximum() ? axisLeft.getAxisMaximum() : data.getYMax();
        float bottom = axisLeft.hasCustomMinimum() ? axisLeft.getAxisMinimum() : 0f;
        float labelSpace = xAxis.isEnabled() ? xAxis.getTextSize() * 3 : 0f;
        float height = getHeight() - labelSpace;
        for (BarDataSet set : data.getDataSets()) {
            int count = (int) Math.min(set.getEntryCount(), Math.max(1f, visibleXRangeMax));
            float slot = getWidth() / (float) Math.max(1, count);
            for (int i = 0; i < count; i++) {
                BarEntry e = set.getValues().get(i);
                float fraction = top > bottom ? (e.getY() - bottom) / (top - bottom) : 0f;
                float left = i * slot + slot * 0.2f;
                paint.setColor(set.getColor());
                canvas.drawRect(left, height - fraction * height, left + slot * 0.6f, height, paint);
                paint.setTextSize(set.getValueTextSize());
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(String.valueOf(e.getY()), left, height - fraction * height - 2, paint);
                }
                if (xAxis.isEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(xAxis.getTextSize());
                    canvas.drawText(xAxis.getFormattedLabel(e.getX()), left, getHeight() - xAxis.getTextSize(), paint);
                }
            }
        }
    }
}
