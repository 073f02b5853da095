/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.PositionRecord;

import java.util.ArrayList;
import java.util.List;

/** what the pie and scatter charts share: size, padding, click records, legend */
public abstract class XChart {

    /**
     * The flag is only stored: this stub draws no legend even while it is shown, unlike
     * XCL-Charts, which draws one.
     */
    public static class PlotLegend {
        private boolean visible = true;

        public void hide() {
            visible = false;
        }

        public boolean isShow() {
            return visible;
        }
    }

    protected float width, height;
    protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected boolean listenItemClick;
    protected final List<PositionRecord> records = new ArrayList<>();
    private final PlotLegend plotLegend = new PlotLegend();
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected XChart() {
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(24);
    }

    public void setChartRange(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public PlotLegend getPlotLegend() {
        return plotLegend;
    }

    public void ActiveListenItemClick() {
        listenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return listenItemClick;
    }

    /** the data point drawn under (x, y) at the last render, null when none */
    public PositionRecord getPositionRecord(float x, float y) {
        for (PositionRecord record : records) {
            if (record.contains(x, y)) {
                return record;
            }
        }
        return null;
    }

    protected RectF plotRect() {
        return new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
    }

    public boolean render(Canvas canvas) {
        records.clear();
        if (width <= 0 || height <= 0) {
            return false;
        }
        draw(canvas);
        return true;
    }

    protected abstract void draw(Canvas canvas);
}
