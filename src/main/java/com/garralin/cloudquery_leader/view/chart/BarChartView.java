/*
 * Draws one bar per entry of values and records each drawn rectangle in bars, so a later tap can
 * be matched by index to the bar under it. setData, selectBar and a tap each change selected and
 * call refreshChart, and the redraw that follows runs render, which reads selected to dim every
 * bar but the chosen one. A tap also passes that bar's name and value to the listener.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar per value, scaled to the largest; a tapped bar is selected (drawn darker) and handed to
 * the listener with its name and value.
 */
public class BarChartView extends DemoView {

    public interface BarClickListener {
        void onBarClick(String name, double value);
    }

    private final List<ValueEntity> values = new ArrayList<>();
    private final List<RectF> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarClickListener listener;
    /**
     * -1 means no bar is chosen; render then draws every bar at full alpha.
     */
    private int selected = -1;

    public BarChartView(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<ValueEntity> data) {
        values.clear();
        if (data != null) {
            values.addAll(data);
        }
        // A new data set clears the choice, since an old index may name a different bar or none at
        // all.
        selected = -1;
        refreshChart();
    }

    public void setonBarClickCallBack(BarClickListener listener) {
        this.listener = listener;
    }

    /** selects the bar of this name (the value is shown by the caller) */
    public void selectBar(String name, double value) {
        selected = -1;
        // There is no break, so when several entries share the name the last one is selected; no
        // match leaves -1.
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).name.equals(name)) {
                selected = i;
            }
        }
        refreshChart();
    }

    public void setItemClick(String name, double value) {
        selectBar(name, value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // bars holds the rectangles of the last render in the order of values, so the first
            // rectangle holding the lift point gives the entry index.
            for (int i = 0; i < bars.size(); i++) {
                if (bars.get(i).contains(event.getX(), event.getY())) {
                    selected = i;
                    refreshChart();
                    if (listener != null) {
                        listener.onBarClick(values.get(i).name, values.get(i).value);
                    }
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        bars.clear();
        if (values.isEmpty() || getWidth() == 0) {
            return;
        }
        double max = 0;
        for (ValueEntity v : values) {
            max = Math.max(max, v.value);
        }
        float pad = 40f;
        // Example: width 440 and three values give slot (440 - 80) / 3 = 120; bar 0 then spans 64
        // to 136, since 20% of its slot is left free on each side.
        float slot = (getWidth() - 2 * pad) / values.size();
        float bottom = getHeight() - pad;
        for (int i = 0; i < values.size(); i++) {
            ValueEntity v = values.get(i);
            // Heights scale to the largest value over bottom - pad; when no value is above zero,
            // every bar gets height 0.
            float h = max <= 0 ? 0 : (float) (v.value / max * (bottom - pad));
            RectF bar = new RectF(pad + i * slot + slot * 0.2f, bottom - h, pad + (i + 1) * slot - slot * 0.2f, bottom);
            bars.add(bar);
            barPaint.setColor(v.colorResId != 0 ? v.colorResId : Color.parseColor("#2F86FA"));
            barPaint.setAlpha(i == selected || selected < 0 ? 255 : 140);
            canvas.drawRect(bar, barPaint);
            // Labels sit 28 px under the bars' base, inside the bottom padding.
            canvas.drawText(v.name, bar.centerX(), bottom + 28, textPaint);
        }
    }
}
