/*
 * Plots each entry of a value list as a single square dot on a category axis, with a tooltip for
 * the dot that is touched. setData stores the list, builds the category labels with a blank entry
 * at each end, makes one single-point series per entry at x = 1 … n and then configures axes,
 * colours and click handling. The category axis runs from 0 to n + 1, so the dots line up with the
 * names between the blank ends. A finger lifted over the chart goes to handleChartClick, which
 * moves the dynamic line, adds the key and coordinates of the hit dot to the tooltip and redraws.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.ScatterChart;
import org.xclcharts.chart.ScatterData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

/**
 * 散点图
 */
public class ScatterChartView extends DemoView {
    private String tag = "ScatterChartView";

    /**
     * Replaced by setData, which expects its entries in the order they should appear along the
     * axis.
     */
    private List<ValueEntity> valueList = new ArrayList<>();//数据源
    private Context context;
    private ScatterChart scatterChart = new ScatterChart();
    /**
     * Axis labels: a blank, one name per entry, then a blank.
     */
    private LinkedList<String> categories = new LinkedList<String>();
    /**
     * One series per entry, so a click's data ID is also the index into valueList.
     */
    private List<ScatterData> scatterDataList = new LinkedList<>();
    private Paint tooltipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChartView(Context context) {
        super(context);
        this.context = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScatterChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    //制作展示的数据

    private void buildScatterData() {
        //根据valueList 做散点图数据
        for (int i = 0; i < valueList.size(); i++) {
            // Each series has exactly one point, at x = index + 1 and y = the entry's value.
            List<PointD> linePoint = new ArrayList<PointD>();
            linePoint.add(new PointD(i + 1,valueList.get(i).value));
            // The entry name becomes the series key shown in the tooltip, and colorResId is passed
            // as the dot colour.
            ScatterData lineA = new ScatterData(valueList.get(i).name,linePoint, valueList.get(i).colorResId, XEnum.DotStyle.RECT);
            //加入数据集
            scatterDataList.add(lineA);
        }
    }


    private void buildCategories() {
        //设置坐标轴类别，首尾各留一个空标签
        categories.add("");
        for (ValueEntity valueEntity : valueList) {
            categories.add(valueEntity.name);
        }
        categories.add("");
    }


    /**
     * Must run after both build steps, because it passes categories and scatterDataList to the
     * chart.
     */
    private void configureChart() {
        try {
            //(int left, int top, int right,int bottom) --- 绘图区域缩进
            scatterChart.setPadding(DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 15),
                    DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 40));
            //传入数据类别
            scatterChart.setCategories(categories);
            //数据源设置
            scatterChart.setDataSource(scatterDataList);

            //Y轴标签
            scatterChart.getDataAxis().setAxisMax(100);
            // With the maximum at 100 and a step of 10, the data axis is ticked 0, 10 … 100.
            scatterChart.getDataAxis().setAxisSteps(10);
            //设置类别轴的范围，比数据个数多一格
            scatterChart.setCategoryAxisMax(valueList.size() + 1);
            scatterChart.setCategoryAxisMin(0);

            scatterChart.getDataAxis().setHorizontalTickAlign(Paint.Align.CENTER);
            scatterChart.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.CENTER);

            //坐标轴与刻度颜色
            scatterChart.getDataAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getCategoryAxis().getAxisPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getDataAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
            scatterChart.getCategoryAxis().getTickMarksPaint().setColor(Color.rgb(127, 204, 204));
            // Called after the centre setting above, so left alignment is what the tick labels end
            // up with.
            scatterChart.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.LEFT);
            //设置标签的倾斜度
            scatterChart.getCategoryAxis().setTickLabelRotateAngle(45.0f);
            //顶点文本格式化
            scatterChart.setDotLabelFormatter(new IFormatterTextCallBack() {

                // Wraps the dot label text in parentheses, e.g. "45.0" becomes "(45.0)".
                @Override
                public String textFormatter(String value) {

                    String label = "(" + value + ")";
                    return (label);
                }
            });

            //激活点击监听
            scatterChart.ActiveListenItemClick();
            //扩大点击触发范围
            scatterChart.extPointClickRange(10);
            //顶点大小
            scatterChart.getPointPaint().setStrokeWidth(6);
            scatterChart.showDyLine();
            scatterChart.getDyLine().setDyLineStyle(XEnum.DyLineStyle.BackwardDiagonal);
            //图背景色
            scatterChart.getPlotArea().setBackgroundColor(true, Color.rgb(83, 182, 203));

            // Background fill is a horizontal gradient that starts from white and runs to the
            // plot-area colour set above.
            scatterChart.getPlotArea().setApplayGradient(true);
            //渐变方向
            scatterChart.getPlotArea().setGradientDirection(XEnum.Direction.HORIZONTAL);
            scatterChart.getPlotArea().setBeginColor(Color.WHITE);
            scatterChart.getPlotLegend().hide();

            scatterChart.disableScale();
            scatterChart.disableHighPrecision();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, e.toString());
        }
    }

    /**
     * Redraws only when a dot was hit, or when the dynamic line reports that it needs a redraw.
     */
    private void handleChartClick(float x, float y) {
        // The dynamic line follows every release point, whether or not a dot was hit.
        if (scatterChart.getDyLineVisible()) {
            scatterChart.getDyLine().setCurrentXY(x, y);
        }
        if (scatterChart.getListenItemClickStatus()) {
            //获取PositionRecord
            PositionRecord record = scatterChart.getPositionRecord(x, y);
            if (null == record) {
                return;
            }
            // The data ID picks the series and the child ID picks the point inside it; with one
            // point per series, a hit has child ID 0.
            ScatterData lData = scatterDataList.get(record.getDataID());
            List<PointD> linePoint = lData.getDataSet();
            int pos = record.getDataChildID();
            int j = 0;
            // Walks the points to the hit index and adds two tooltip lines for that point.
            for (PointD entry : linePoint) {
                if (pos == j) {

                    Double lineKey = entry.x;
                    Double lineValue = entry.y;
                    //设置tip
                    tooltipPaint.setColor(Color.RED);
                    scatterChart.getToolTip().setCurrentXY(x, y);
                    scatterChart.getToolTip().addToolTip(" Key:" + lData.getKey(), tooltipPaint);
                    // Example: a dot at x = 2 with value 45 shows " Current Value:2.0,45.0".
                    scatterChart.getToolTip().addToolTip(" Current Value:" + Double.toString(lineKey) + "," + Double.toString(lineValue) , tooltipPaint);
                    break;
                }
                j++;
            }
            //未命中数据点时不刷新
            if (pos >= linePoint.size()) {
                return;
            }
        } else {
            // With listening off, the view redraws only if the visible dynamic line asks for it.
            if (scatterChart.getDyLineVisible() && scatterChart.getDyLine().isInvalidate()) {
                //do nothing
            } else {
                return;
            }
        }
        // Runs on the UI thread from the touch event, so invalidate can be called directly.
        invalidate();

    }

    //散点图横坐标展示数据，先展示正常散点图。
    public void setData(List<ValueEntity> list) {
        // The steps must run in this order, because configureChart hands the categories and series
        // built here to the chart.
        valueList = list;
        //先构建横坐标的数据
        buildCategories();
        //制作散点数据
        buildScatterData();
        //配置横纵坐标
        configureChart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        scatterChart.setChartRange(w, h);
    }

    //图表触摸操作
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the gesture coming to this view, so the ACTION_UP that opens the
        // tooltip arrives.
        super.onTouchEvent(event);
        // 如果点击位置坐标在图表的数据点内，则进行点击操作
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleChartClick(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // Render errors are logged and not rethrown.
            scatterChart.render(canvas);
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        }
    }

}
