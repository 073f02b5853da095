/* Stand-in for the XCL-Charts library (not served): the members the app calls, drawing plainly on a Canvas. */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

/** points over a category axis (x) and a data axis (y), with a tool tip and a cross line */
public class ScatterChart extends XChart {

    public static class Axis {
        private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        double max = 100;
        double steps = 10;
        float labelRotate;

        Axis() {
            axisPaint.setColor(Color.GRAY);
            tickMarksPaint.setColor(Color.GRAY);
            tickLabelPaint.setColor(Color.DKGRAY);
            tickLabelPaint.setTextSize(22);
        }

        public void setAxisMax(double max) {
            this.max = max;
        }

        public void setAxisSteps(double steps) {
            this.steps = steps;
        }

        /**
         * Ignored in this stub, so tick labels keep the paint's own alignment rather than the one
         * XCL-Charts would apply.
         */
        public void setHorizontalTickAlign(Paint.Align align) {
        }

        public void setTickLabelRotateAngle(float angle) {
            labelRotate = angle;
        }

        public Paint getAxisPaint() {
            return axisPaint;
        }

        public Paint getTickMarksPaint() {
            return tickMarksPaint;
        }

        public Paint getTickLabelPaint() {
            return tickLabelPaint;
        }
    }

    public static class DyLine {
        private float x = -1, y = -1;
        private XEnum.DyLineStyle style = XEnum.DyLineStyle.Cross;

        public void setDyLineStyle(XEnum.DyLineStyle style) {
            this.style = style;
        }

        public void setCurrentXY(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public boolean isInvalidate() {
            return x >= 0 && y >= 0;
        }
    }

    public static class PlotArea {
        private boolean background;
        private int backgroundColor = Color.WHITE;
        private boolean gradient;
        private int beginColor = Color.WHITE;
        private XEnum.Direction direction = XEnum.Direction.VERTICAL;

        public void setBackgroundColor(boolean visible, int color) {
            background = visible;
            backgroundColor = color;
        }

        public void setApplayGradient(boolean gradient) {
            this.gradient = gradient;
        }

        public void setGradientDirection(XEnum.Direction direction) {
            this.direction = direction;
        }

        public void setBeginColor(int color) {
            beginColor = color;
        }
    }

    public static class ToolTip {
        private final List<String> lines = new ArrayList<>();
        private final List<Paint> paints = new ArrayList<>();
        private float x, y;

        public void setCurrentXY(float x, float y) {
            this.x = x;
            this.y = y;
            lines.clear();
            paints.clear();
        }

        public void addToolTip(String text, Paint paint) {
            lines.add(text);
            paints.add(paint);
        }
    }

    private final Axis dataAxis = new Axis();
    private final Axis categoryAxis = new Axis();
    private final DyLine dyLine = new DyLine();
    private final PlotArea plotArea = new PlotArea();
    private final ToolTip toolTip = new ToolTip();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> categories = new ArrayList<>();
    private List<ScatterData> dataSource = new ArrayList<>();
    private double categoryMin = 0, categoryMax = 1;
    private IFormatterTextCallBack dotLabelFormatter;
    private int clickRange = 0;
    private boolean dyLineVisible;

    public Axis getDataAxis() {
        return dataAxis;
    }

    public Axis getCategoryAxis() {
        return categoryAxis;
    }

    public DyLine getDyLine() {
        return dyLine;
    }

    public PlotArea getPlotArea() {
        return plotArea;
    }

    public ToolTip getToolTip() {
        return toolTip;
    }

    public Paint getPointPaint() {
        return pointPaint;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setDataSource(List<ScatterData> dataSource) {
        this.dataSource = dataSource;
    }

    public void setCategoryAxisMax(double max) {
        categoryMax = max;
    }

    public void setCategoryAxisMin(double min) {
        categoryMin = min;
    }

    public void setDotLabelFormatter(IFormatterTextCallBack formatter) {
        dotLabelFormatter = formatter;
    }

    public void extPointClickRange(int range) {
        clickRange = range;
    }

    public void showDyLine() {
        dyLineVisible = true;
    }

    public boolean getDyLineVisible() {
        return dyLineVisible;
    }

    /**
     * Empty here, as this stub never scales the chart.
     */
    public void disableScale() {
    }

    /**
     * Empty here: this stub always computes in double, which is what XCL-Charts switches to after
     * this call.
     */
    public void disableHighPrecision() {
    }

    private float xOf(RectF plot, double x) {
        return (float) (plot.left + (x - categoryMin) / Math.max(1e-9, categoryMax - categoryMin) * plot.width());
    }

    private float yOf(RectF plot, double y) {
        return (float) (plot.bottom - y / Math.max(1e-9, dataAxis.max) * plot.height());
    }

    @Override
    protected void draw(Canvas canvas) {
        RectF plot = plotRect();
        if (plotArea.background) {
            Paint bg = new Paint();
            bg.setColor(plotArea.backgroundColor);
            if (plotArea.gradient) {
                bg.setShader(plotArea.direction == XEnum.Direction.HORIZONTAL
                        ? new LinearGradient(plot.left, 0, plot.right, 0, plotArea.beginColor, plotArea.backgroundColor, Shader.TileMode.CLAMP)
                        : new LinearGradient(0, plot.top, 0, plot.bottom, plotArea.beginColor, plotArea.backgroundColor, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(plot, bg);
        }
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, categoryAxis.axisPaint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, dataAxis.axisPaint);
        for (double v = 0; v <= dataAxis.max; v += Math.max(1, dataAxis.steps)) {
            float y = yOf(plot, v);
            canvas.drawLine(plot.left - 6, y, plot.left, y, dataAxis.tickMarksPaint);
            canvas.drawText(String.valueOf((int) v), plot.left - 40, y, dataAxis.tickLabelPaint);
        }
        for (int i = 0; i < categories.size(); i++) {
            float x = xOf(plot, i);
            canvas.save();
            canvas.rotate(categoryAxis.labelRotate, x, plot.bottom + 20);
            canvas.drawText(categories.get(i), x, plot.bottom + 20, categoryAxis.tickLabelPaint);
            canvas.restore();
        }
        float half = Math.max(6, pointPaint.getStrokeWidth()) + clickRange;
        for (int i = 0; i < dataSource.size(); i++) {
            ScatterData data = dataSource.get(i);
            Paint paint = new Paint(pointPaint);
            paint.setColor(data.getColor());
            for (int j = 0; j < data.getDataSet().size(); j++) {
                PointD p = data.getDataSet().get(j);
                float x = xOf(plot, p.x), y = yOf(plot, p.y);
                if (data.getDotStyle() == XEnum.DotStyle.RECT) {
                    canvas.drawRect(x - 6, y - 6, x + 6, y + 6, paint);
                } else if (data.getDotStyle() != XEnum.DotStyle.HIDE) {
                    canvas.drawCircle(x, y, 6, paint);
                }
                if (dotLabelFormatter != null) {
                    canvas.drawText(dotLabelFormatter.textFormatter(String.valueOf(p.y)), x + 8, y - 8, labelPaint);
                }
                records.add(new PositionRecord(i, j, new RectF(x - half, y - half, x + half, y + half)));
            }
        }
        if (dyLineVisible && dyLine.isInvalidate()) {
            Paint line = new Paint(dataAxis.axisPaint);
            if (dyLine.style != XEnum.DyLineStyle.Vertical) {
                canvas.drawLine(plot.left, dyLine.y, plot.right, dyLine.y, line);
            }
            if (dyLine.style != XEnum.DyLineStyle.Horizontal) {
                canvas.drawLine(dyLine.x, plot.top, dyLine.x, plot.bottom, line);
            }
        }
        float ty = toolTip.y;
        for (int i = 0; i < toolTip.lines.size(); i++) {
            ty += toolTip.paints.get(i).getTextSize() + 4;
            canvas.drawText(toolTip.lines.get(i), toolTip.x, ty, toolTip.paints.get(i));
        }
    }
}
