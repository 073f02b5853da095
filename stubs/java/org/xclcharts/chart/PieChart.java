/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/** slices of a whole (percentages), swept up to the total angle; selected slices stand out */
public class PieChart extends XChart {

    public static class LabelBrokenLine {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float brokenLine = 10f;
        private float startPoint = 3f;

        /**
         * The style is ignored in this stub, so the broken line ends carry no point marks, unlike
         * XCL-Charts, which draws them as set.
         */
        public void setLinePointStyle(XEnum.LabelLinePoint style) {
        }

        public void setBrokenLine(float length) {
            brokenLine = length;
        }

        public void setBrokenStartPoint(float start) {
            startPoint = start;
        }

        public Paint getLabelLinePaint() {
            return linePaint;
        }
    }

    private List<PieData> dataSource = new ArrayList<>();
    private float totalAngle = 360f;
    private XEnum.SliceLabelStyle labelStyle = XEnum.SliceLabelStyle.INSIDE;
    private final LabelBrokenLine brokenLine = new LabelBrokenLine();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setDataSource(List<PieData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setTotalAngle(float totalAngle) {
        this.totalAngle = totalAngle;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        labelStyle = style;
    }

    public LabelBrokenLine getLabelBrokenLine() {
        return brokenLine;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public void hideGradient() {
    }

    @Override
    protected void draw(Canvas canvas) {
        RectF plot = plotRect();
        final float cx = plot.centerX();
        final float cy = plot.centerY();
        final float radius = Math.min(plot.width(), plot.height()) / 2f * 0.8f;
        float start = -90f;
        for (int i = 0; i < dataSource.size(); i++) {
            PieData data = dataSource.get(i);
            final float sweep = (float) (data.getPercentage() / 100.0 * totalAngle);
            float r = data.getSelected() ? radius * 1.08f : radius;
            // Slices are always filled in flat color here, even without hideGradient, whereas
            // XCL-Charts fills them with a gradient until that is called.
            slicePaint.setColor(data.getSliceColor());
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), start, sweep, true, slicePaint);
            // Every shown label style is drawn alike in this stub, as a line out from the slice
            // edge with the text at its end, while XCL-Charts puts INSIDE labels within the slice.
            if (labelStyle != XEnum.SliceLabelStyle.HIDE && data.getLabel() != null) {
                double mid = Math.toRadians(start + sweep / 2);
                float lx = (float) (cx + Math.cos(mid) * (r + brokenLine.startPoint + brokenLine.brokenLine));
                float ly = (float) (cy + Math.sin(mid) * (r + brokenLine.startPoint + brokenLine.brokenLine));
                canvas.drawLine((float) (cx + Math.cos(mid) * r), (float) (cy + Math.sin(mid) * r), lx, ly, brokenLine.linePaint);
                canvas.drawText(data.getLabel(), lx, ly, labelPaint);
            }
            final float from = start;
            records.add(new PositionRecord(i, 0, new RectF(cx - r, cy - r, cx + r, cy + r)) {
                @Override
                public boolean contains(float x, float y) {
                    double dx = x - cx, dy = y - cy;
                    if (Math.hypot(dx, dy) > radius * 1.08f) {
                        return false;
                    }
                    double angle = Math.toDegrees(Math.atan2(dy, dx));
                    double rel = ((angle - from) % 360 + 360) % 360;
                    return rel <= sweep;
                }
            });
            start += sweep;
        }
        if (dataSource.isEmpty()) {
            slicePaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, slicePaint);
        }
    }
}
