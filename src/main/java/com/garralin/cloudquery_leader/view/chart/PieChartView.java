/*
 * Shows a list of values as an animated pie chart with one slice per entry, each labelled with its
 * percentage of the total. setData sums the values, turns each into a percentage rounded to two
 * decimals and builds a new PieChart with one slice per entry. It then starts a background thread
 * that widens the drawn angle in 10° steps every 40 ms and switches on click listening after the
 * last frame. A finger lifted over a slice goes to handleChartClick, which marks that slice as the
 * only selected one and reports its key to the PieClickCallback. setItemClick selects a slice by
 * key without firing the callback. The chart object only exists once setData has run.
 */
package com.garralin.cloudquery_leader.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.PositionRecord;
import org.xclcharts.renderer.XEnum;

/**
 * 饼图
 */
public class PieChartView extends DemoView implements Runnable {
    private String tag="PieChartView";
    private PieChart pieChart = null; //饼图
    private Context context;//上下文
    private int[] sliceColors;//填充色数组
    /**
     * Sum of all entry values; reset and recomputed on each setData and used as the divisor for
     * every percentage.
     */
    private double totalValue =0;
    /**
     * Each entry's share of totalValue times 100, rounded to two decimals; used as the slice
     * value.
     */
    private double[] percentValues;//百分比值数组(分割)
    /**
     * Slice keys: a ZrbhqEntity's id, otherwise the entity's name; these are what the click
     * callback and setItemClick work with.
     */
    private String[] labelKeys; //需展示值的key
    private String[] percentTexts;//百分比(文本)数组
    private LinkedList<PieData> pieDataList;//存放饼图的数据
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays null until setOnClikePieCallBack is called; handleChartClick checks for null before
     * using it.
     */
    private PieClickCallback clickCallback;

    public PieChartView(Context context) {
        super(context);
        this.context=context;
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //动画
    private void startAnimation() {
        // Runs on the thread started by setData, so it sleeps between frames and uses
        // postInvalidate, which may be called off the UI thread.
        try {
            pieChart.setDataSource(pieDataList);
            // i runs from 1 to 35, so the angle grows 10, 20 … 350 over about 1.4 s (35 × 40 ms).
            for(int i=1;i<36;i++)
            {
                Thread.sleep(40);
                //通过 setTotalAngle 来方式来实现
                //整个饼图的动画展示
                pieChart.setTotalAngle(10*i);

                // The last step sets 350 and then immediately 360, so the full circle is drawn
                // before clicks are enabled.
                if(35 == i)
                {
                    pieChart.setTotalAngle(360.0f);
                    //在饼图动画完成后调用
                    //激活点击监听的接口
                    pieChart.ActiveListenItemClick();
                }
                //刷新视图
                postInvalidate();
            }

        } catch (Exception e) {
            // Any failure, including an interrupted sleep, ends the animation early and re-marks
            // the thread as interrupted.
            Thread.currentThread().interrupt();

        }
    }

    /**
     * The four arrays are parallel and are read up to label.length, so the other three must be at
     * least that long.
     */
    private void addPieData(String[] label, String[] percentTexts, double[] values,
                              int[] color)
    {
        //将数据放入List中
        for(int i=0; i< label.length; i++)
        {
            //依据构造函数
            PieData pData = new PieData(label[i],percentTexts[i], values[i], color[i]);

            pieDataList.add(pData);
        }
    }

    private void configureChart() {
        try {
            pieChart.setLabelStyle(XEnum.SliceLabelStyle.BROKENLINE);
            pieChart.getLabelBrokenLine().setLinePointStyle(XEnum.LabelLinePoint.NONE);
            //设置折线长
            pieChart.getLabelBrokenLine().setBrokenLine(10f);
            //设置折线起始点
            pieChart.getLabelBrokenLine().setBrokenStartPoint(3f);
            // Label text and connector lines are drawn with broken-line labels outside the slices,
            // so the padding set below leaves 40 dp above and below for them.
            pieChart.getLabelBrokenLine().getLabelLinePaint().setColor(getResources().getColor(R.color.color_black_ff666666));
            pieChart.getLabelPaint().setColor(getResources().getColor(R.color.normal_text_color));
            pieChart.getLabelPaint().setTextSize(25);
            pieChart.setPadding(DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 40),
                                DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 40));
            pieChart.hideGradient();
            pieChart.getPlotLegend().hide();
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        }
    }

    /**
     * Only acts once the animation has switched on click listening; before that, touches are
     * ignored.
     */
    private void handleChartClick(float x, float y) {
        // 判断是否允许监听，如果不允许直接跳出处理过程
        if (pieChart.getListenItemClickStatus()) {
            //从pieData中获取PositionRecord
            PositionRecord record = pieChart.getPositionRecord(x, y);
            // Null means the touch point hit no slice, so the selection and the callback stay
            // unchanged.
            if (record == null)
                return;
            //数据源
            PieData  pData  = pieDataList.get(record.getDataID());

            // Enforces a single selection: the hit slice becomes selected and every other slice is
            // cleared.
            for (int i = 0; i < pieDataList.size(); i++) {
                PieData pieData = pieDataList.get(i);
                if (i == record.getDataID()) {
                    // If the hit slice is already selected, the loop stops early, but the callback
                    // and the refresh below still run.
                    if (pieData.getSelected()) {
                        break;
                    }
                    pieData.setSelected(true); //设置绘图状态为 被选中
                } else {
                    pieData.setSelected(false); //设置绘图状态为 非选中
                }
            }
            //回调被点击的项
            if (null != clickCallback) {
                clickCallback.onItemClick(pData.getKey());
            }
            //刷新图表
            refreshChart();
        }
    }

    /**
     * 数据加载，按各项值占总值的百分比生成扇区
     */
    public void setData(List<ValueEntity> datas) {
        //计算总值
        totalValue = 0;
        // Example: values 1 and 3 give totalValue 4.
        for (int i =0;i<datas.size();i++){
            totalValue +=datas.get(i).value;
        }
        // Each call builds a fresh chart and slice list, replacing any earlier data rather than
        // adding to it.
        pieChart = new PieChart();
        //初始化list和数组
        pieDataList = new LinkedList<>();
        labelKeys = new String[datas.size()];
        percentValues = new double[datas.size()];
        percentTexts =  new String[datas.size()];
        sliceColors = new int[datas.size()];
        //初始化值
        for (int i=0;i<labelKeys.length;i++){
            ValueEntity valueEntity = datas.get(i);
            if (valueEntity instanceof ZrbhqEntity){
                ZrbhqEntity zrbhqEntity = (ZrbhqEntity) valueEntity;
                labelKeys[i] = zrbhqEntity.id;
            }else {
                labelKeys[i] = datas.get(i).name;
            }
            sliceColors[i] = datas.get(i).colorResId;
            // Locale.US fixes the decimal point to '.', so parseDouble can read the text back.
            // Example: 1/4 gives "25.00" and then 25.0, and 1/3 gives "33.33".
            percentValues[i] = Double.parseDouble(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)).format( (datas.get(i).value/totalValue)*100));
            // The text comes from the parsed double, so 25.00 appears as "25.0%".
            percentTexts[i] = percentValues[i]+"%";
        }

        //向饼图数据中添加值
        addPieData(labelKeys,percentTexts, percentValues, sliceColors);
        configureChart();
        // Runs startAnimation off the UI thread, which keeps the sleeps in it from blocking
        // drawing.
        new Thread(this).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //图所占范围大小
        pieChart.setChartRange(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view receiving the rest of the gesture, so the ACTION_UP that
        // triggers selection arrives here.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleChartClick(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void render(Canvas canvas) {
        try {
            // Render errors are logged, not rethrown, so a failed draw leaves the view blank.
            pieChart.render(canvas);
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        }
    }

    @Override
    public void run() {
        try {
            startAnimation();
        }catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 选中key对应的扇区
     * @param key key值
     */
    public void setItemClick(String key){
        //只有key相同的扇区设为选中
        for (PieData pieData : pieDataList) {
            // Exact string match; keys that match nothing leave every slice unselected, and no
            // callback is fired.
            pieData.setSelected(pieData.getKey().equals(key));
        }
        //重新刷新图表
        refreshChart();
    }

    /**
     * 设置饼图被点击回调
     */
    public void setOnClikePieCallBack(PieClickCallback clickCallback){
        this.clickCallback = clickCallback;
    }

    public interface PieClickCallback{
        //回调点击的是哪一项
        void onItemClick(String key);
    }
}
