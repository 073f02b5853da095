/*
 * Shows land statistics for one area as a table plus a pie or bar chart, and lets the user switch
 * among four statistics types, the year and which table row is charted. Startup reads the area and
 * the type from the launching intent. A worker thread then fetches the year lists for all four
 * types and posts back to the main-thread handler, which picks the type's first year and starts a
 * statistics load. Each load runs on its own thread and is stamped with a generation number so
 * stale results are dropped. On success it fills the table, builds chart values from one data row
 * and draws the bar chart with a matching detail list, while the year and row popups feed back
 * into the same load and chart paths.
 */
package com.garralin.cloudquery_leader.statistics;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.chart.BarChartView;
import com.garralin.cloudquery_leader.view.chart.PieChartView;

import app.widget.PopupAdapter;
import app.statistics.StatisticsAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 省级统计 统计界面
 */
public class ProvinceStatisticsActivity extends BaseActivity implements View.OnClickListener {

    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;
    private Context context;
    private String areaCode;
    private String areaName;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    //统计类型 1-土地现状 2-永久基本农田 3-建设用地管制区 4-三大类
    private int statisticsType=1;
    /**
     * Counter bumped by every loadStatistics call; workers echo it back in msg.arg2 so the handler
     * can tell whether a result belongs to the newest request.
     */
    private int loadGeneration=0;
    /**
     * Shared error buffer passed to both worker calls and appended to the failure toasts; it is
     * read on the main thread only after the worker has posted its message.
     */
    private StringBuffer errorMessage = new StringBuffer();

    private LinearLayout landStatusLayout,basicFarmlandLayout,constructionZoneLayout,threeCategoriesLayout;
    private TextView yearText;
    private ImageView yearArrow;
    private TextView titleText;

    /**
     * Year names for each of the four statistics types, filled on the worker thread by
     * getStatisticsYear and read on the main thread only after message 3 or 4 arrives.
     */
    private List<String> landStatusNames=new ArrayList<>();
    private List<String> basicFarmlandNames=new ArrayList<>();
    private List<String> constructionZoneNames=new ArrayList<>();
    private List<String> threeCategoryNames=new ArrayList<>();
    private PopupWindow yearPopup;
    private PopupAdapter yearPopupAdapter;
    /**
     * Years of the currently selected type; it backs the year popup, and its first entry becomes
     * the default year in setView.
     */
    List<String> yearNames=new ArrayList<>();

    private ListView statisticsListView;
    private StatisticsAdapter statisticsAdapter;
    private ImageView emptyView;
    private LinearLayout loadingLayout,dataLayout;

    private TextView chartTitle;
    private TextView pieTab,barTab,selectedChartTab;
    private LinearLayout chartSelLayout;
    private TextView chartSelText;
    private ImageView chartSelArrow;
    private ListView chartListView;
    private LinearLayout chartContainer;
    private PopupWindow chartSelPopup;
    private PopupAdapter chartSelPopupAdapter;
    /**
     * Area names of the table's data rows, starting at adapter item 1, so popup position p maps to
     * adapter item p + 1.
     */
    List<String> chartSelNames=new ArrayList<>();
    private CloudServiceChartDetailAdapter chartDetailAdapter;
    /**
     * Entries for the charted row; the same list instance is handed to the chart and to the detail
     * adapter, so isSel flags set through either one are seen by both.
     */
    private List<ValueEntity> chartValues = new ArrayList<>();
    /**
     * Per-type table rows; each holds the header row at index 0 followed by data rows, once a load
     * for that type has succeeded.
     */
    private List<AreaStatistics> landStatusItems=new ArrayList<>();
    private List<AreaStatistics> basicFarmlandItems=new ArrayList<>();
    private List<AreaStatistics> constructionZoneItems=new ArrayList<>();
    private List<AreaStatistics> threeCategoryItems=new ArrayList<>();
    /**
     * Adapter index of the row being charted; 1 means the first data row after the header.
     */
    private int selectedIndex=1;

    /**
     * The handler is created when the activity is constructed on the main thread, so every message
     * posted by the worker threads is handled on the UI thread, where touching views is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3://获取年份成功
                    // Appends the selected type's years, and setView then shows the first of them
                    // and starts loading statistics for it.
                    if (statisticsType==1){
                        yearNames.addAll(landStatusNames);
                        setView(landStatusLayout);
                    }else if (statisticsType==2){
                        yearNames.addAll(basicFarmlandNames);
                        setView(basicFarmlandLayout);
                    }else if (statisticsType==3){
                        yearNames.addAll(constructionZoneNames);
                        setView(constructionZoneLayout);
                    }else if (statisticsType==4){
                        yearNames.addAll(threeCategoryNames);
                        setView(threeCategoriesLayout);
                    }
                    updateTitles();
                    break;
                case 4://获取年份失败
                    // Even with no years the tab is highlighted; setView then leaves the year text
                    // empty, and loadStatistics stops with its own toast.
                    if (statisticsType==1){
                        setView(landStatusLayout);
                    }else if (statisticsType==2){
                        setView(basicFarmlandLayout);
                    }else if (statisticsType==3){
                        setView(constructionZoneLayout);
                    }else if (statisticsType==4){
                        setView(threeCategoriesLayout);
                    }
                    updateTitles();
                    ToastUtil.showMsg(context, "获取年份失败" + errorMessage.toString());
                    emptyView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 5://获取统计数据成功
                    // A result of an earlier load, overtaken by a later one, is dropped.
                    if (msg.arg2 != loadGeneration) {
                        break;
                    }
                    // msg.arg1 carries the type captured when the load began, and any value other
                    // than 1, 2 or 3 goes to the fourth list. Every change of statisticsType in
                    // this class runs through setView, which calls loadStatistics and bumps the
                    // generation, so a result that passes the generation check always has arg1
                    // equal to statisticsType.
                    List<AreaStatistics> target = msg.arg1 == 1 ? landStatusItems : msg.arg1 == 2 ? basicFarmlandItems
                            : msg.arg1 == 3 ? constructionZoneItems : threeCategoryItems;
                    target.clear();
                    target.addAll((List<AreaStatistics>) msg.obj);
                    emptyView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                    if (statisticsAdapter!=null){
                        if (statisticsType==1){
                            statisticsAdapter.setItems(landStatusItems,statisticsType);
                        }else if (statisticsType==2){
                            statisticsAdapter.setItems(basicFarmlandItems,statisticsType);
                        }else if (statisticsType==3){
                            statisticsAdapter.setItems(constructionZoneItems,statisticsType);
                        }else if (statisticsType==4){
                            statisticsAdapter.setItems(threeCategoryItems,statisticsType);
                        }
                        // Sums the measured height of every row and fixes the list to that height,
                        // so the list is tall enough to show all rows at once instead of scrolling
                        // inside its own bounds. A measure spec built from (0, 0) is size 0 in
                        // UNSPECIFIED mode, which lets each row report its natural height.
                        int totalHeight=0;
                        for (int i=0;i<statisticsAdapter.getCount();i++){
                            View view= statisticsAdapter.getView(i,null,statisticsListView);
                            view.measure(View.MeasureSpec.makeMeasureSpec(0,0),View.MeasureSpec.makeMeasureSpec(0,0));
                            totalHeight+=view.getMeasuredHeight();
                        }
                        ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalHeight);
                        statisticsListView.setLayoutParams(params);
                        // A fresh table always charts its first data row, and the bar chart is the
                        // default view after each load.
                        selectedIndex=1;
                        buildChartValues();
                        selectChartTab(barTab);
                    }
                    break;
                case 6://获取统计数据失败
                    // A failure from a superseded load is ignored just like a stale success, so it
                    // cannot hide data from a newer request.
                    if (msg.arg2 != loadGeneration) {
                        break;
                    }
                    ToastUtil.showMsg(context, "获取统计数据失败！" + errorMessage.toString());
                    emptyView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_statistics);
        ActivityCollector.addActivity(this);
        surveyApp = (SurveyApp) getApplication();
        context = this;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            Common.SetProgressDialog(progressDialog, 0);
        }
        Intent intent = getIntent();
        areaCode = intent.getStringExtra("AREA_CODE");
        areaName = intent.getStringExtra("AREA_NAME");
        // Defaults to type 1 when the launcher passed no type; launch always sets this extra.
        statisticsType=intent.getIntExtra("Statistics_Type",1);
        setTitle("查询统计");
        setWrappedRightText(areaName);
        // Views must exist before loadYears starts, because the handler messages it triggers write
        // straight into them.
        initViews();
        loadYears();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }


    private void initViews() {
        landStatusLayout= (LinearLayout) findViewById(R.id.ll_tdxz);
        basicFarmlandLayout= (LinearLayout) findViewById(R.id.ll_yjjbnt);
        constructionZoneLayout= (LinearLayout) findViewById(R.id.ll_jsydgzq);
        threeCategoriesLayout= (LinearLayout) findViewById(R.id.ll_sdl);
        landStatusLayout.setOnClickListener(this);
        basicFarmlandLayout.setOnClickListener(this);
        constructionZoneLayout.setOnClickListener(this);
        threeCategoriesLayout.setOnClickListener(this);
        LinearLayout yearLayout = (LinearLayout) findViewById(R.id.ll_year);
        yearText = (TextView) findViewById(R.id.tv_year_name);
        yearArrow = (ImageView) findViewById(R.id.iv_year_type);
        yearLayout.setOnClickListener(this);
        titleText= (TextView) findViewById(R.id.tv_type_name);

        statisticsListView= (ListView) findViewById(R.id.lv_statistics);
        statisticsAdapter=new StatisticsAdapter(context,areaCode);
        statisticsListView.setAdapter(statisticsAdapter);
        loadingLayout= (LinearLayout) findViewById(R.id.ll_statistics_pb);
        dataLayout= (LinearLayout) findViewById(R.id.ll_statistics_data);
        emptyView= (ImageView) findViewById(R.id.iv_none);
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);

        chartTitle= (TextView) findViewById(R.id.tv_type_chart_name);
        chartContainer= (LinearLayout) findViewById(R.id.ll_chart);
        pieTab= (TextView) findViewById(R.id.tv_statistics_pie);
        barTab= (TextView) findViewById(R.id.tv_statistics_bar);
        pieTab.setOnClickListener(this);
        barTab.setOnClickListener(this);
        chartSelLayout= (LinearLayout) findViewById(R.id.ll_chart_sel);
        chartSelText= (TextView) findViewById(R.id.tv_chart_sel);
        chartSelArrow= (ImageView) findViewById(R.id.iv_chart_sel);
        chartSelLayout.setOnClickListener(this);
        chartListView= (ListView) findViewById(R.id.lv_chart);
    }

    /*
        获取年份数据
     */
    private void loadYears() {
        // Runs the network or database query off the UI thread; the four name lists and
        // errorMessage are filled here and handed to the main thread only through message 3 or 4.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (surveyApp.getSurveyLogic().getStatisticsYear(landStatusNames, basicFarmlandNames, constructionZoneNames, threeCategoryNames, areaCode, errorMessage)) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * Names longer than seven characters are split into two lines at the middle, with the extra
     * character on the first line when the length is odd, and drawn at a slightly smaller size.
     * For a nine-character name, lineLength is 9 / 2 = 4, rounded up to 5, giving a five-character
     * line and a four-character line.
     */
    private void setWrappedRightText(String content) {
        setRightTextSize(15.0F);
        if (content.length() > 7) {
            int lineLength = content.length() / 2;
            if (content.length() % 2 != 0) {
                lineLength++;
            }

            content = content.substring(0, lineLength) + "\n" + content.substring(lineLength);
            setRightTextSize(14.0F);
        }
        setRightText(content);
    }

    /*
    刷新列表
     */
    private void refreshChartDetailList(){
        // Clears any earlier highlight so a newly drawn chart and its list start with nothing
        // selected.
        for(int i=0;i<chartValues.size();i++){
            chartValues.get(i).isSel=false;
        }

        if(chartDetailAdapter == null){
            chartDetailAdapter=new CloudServiceChartDetailAdapter(chartValues);
            chartListView.setAdapter(chartDetailAdapter);
        }
        else{
            chartDetailAdapter.updateData(chartValues);
        }
        // Tapping a list row marks only that entry selected and forwards the choice to the chart.
        // Child 0 of chartContainer is the chart drawChart just added, and its class matches
        // selectedChartTab because both were set in the same selectChartTab call.
        chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for(int i=0;i<chartValues.size();i++){
                    ValueEntity value=chartValues.get(i);
                    if(i == position){
                        value.isSel=true;
                    }else{
                        value.isSel=false;
                    }
                }
                chartDetailAdapter.notifyDataSetChanged();

                if (selectedChartTab == pieTab) {
                    ((PieChartView)chartContainer.getChildAt(0)).setItemClick(chartValues.get(position).name);
                } else if (selectedChartTab == barTab) {
                   ((BarChartView)chartContainer.getChildAt(0)).selectBar(chartValues.get(position).name,chartValues.get(position).value);
                }
            }
        });
        // Same full-height measuring as the statistics table, so every detail row is visible
        // without the list scrolling itself.
        int totalHeight=0;
        for (int i=0;i<chartDetailAdapter.getCount();i++){
            View view= chartDetailAdapter.getView(i,null,chartListView);
            view.measure(View.MeasureSpec.makeMeasureSpec(0,0),View.MeasureSpec.makeMeasureSpec(0,0));
            totalHeight+=view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,totalHeight);
        chartListView.setLayoutParams(params);
    }

    /**
     * 绘制条形图
     * @param entities
     */
    private BarChartView createBarChart(final List<ValueEntity> entities) {
        BarChartView mChartView = new BarChartView(context);
        mChartView.setData(entities);
        mChartView.setonBarClickCallBack(new BarChartView.BarClickListener() {
            @Override
            public void onBarClick(String name, double value) {
                int selectedIndex = 0;
                for (int i=0;i<entities.size();i++){
                    ValueEntity entity=entities.get(i);
                    name=name.replace("……","");
                    if(entity.name.startsWith(name) && entity.value == value){
                        entity.isSel=true;
                        selectedIndex = i;
                    }else{
                        entity.isSel=false;
                    }
                }
                chartDetailAdapter.notifyDataSetChanged();
                chartListView.setSelectionFromTop(selectedIndex,0);
            }
        });
        return mChartView;
    }

    /**
     * 绘制饼图
     * @param entities
     */
    private PieChartView createPieChart(final List<ValueEntity> entities) {
        PieChartView pieChartView = new PieChartView(this);
        pieChartView.setData(entities);
        pieChartView.setOnClikePieCallBack(new PieChartView.PieClickCallback() {
            @Override
            public void onItemClick(String id) {
                int selectedIndex = 0;
                // Matches by id for ZrbhqEntity entries and by exact name for all others, then
                // scrolls the detail list to the matched row, or to row 0 when nothing matches.
                for (int i=0;i<entities.size();i++){
                    ValueEntity entity=entities.get(i);
                	String tstr = entity.name;
                    if(entity instanceof ZrbhqEntity){
                        tstr = ((ZrbhqEntity)entity).id;
                    }
                    if(tstr.equals(id)){
                        entity.isSel=true;
                        selectedIndex = i;
                    }else{
                        entity.isSel=false;
                    }
                }
                chartDetailAdapter.notifyDataSetChanged();
                chartListView.setSelectionFromTop(selectedIndex,0);
            }
        });
        return pieChartView;
    }

    private void drawChart() {
        // Removes the previous chart first, so child 0 is always the chart currently shown, which
        // the detail list's click handler relies on.
        chartContainer.removeAllViews();
        // Colors are assigned by position, one per entry, before the chart is built, so the chart
        // and the detail list show the same color for each category.
        int[] colors = Common.getColors(context, chartValues.size());
        for (int i = 0; i < chartValues.size(); i++) {
            chartValues.get(i).colorResId = colors[i];
        }
        // If no tab has been selected yet, the container is left empty.
        if (selectedChartTab == pieTab) {
            chartContainer.addView(createPieChart(chartValues), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (selectedChartTab == barTab) {
            chartContainer.addView(createBarChart(chartValues), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    //根据列表信息构建图表信息
    private void buildChartValues(){
        chartSelNames.clear();
        chartValues.clear();
        // Starts at 1 to skip the header row that loadStatistics inserts at index 0.
        for (int i=1;i<statisticsAdapter.getItems().size();i++){
            AreaStatistics statistics=statisticsAdapter.getItems().get(i);
            chartSelNames.add(statistics.xzqmc);
        }
        // selectedIndex indexes the adapter's items, where index 0 is the header row of column
        // titles added in loadStatistics. It must stay at 1 or above, because the header's fields
        // hold labels that Double.parseDouble cannot parse. Without a data row after the header,
        // no chart values are built.
        if (selectedIndex>=statisticsAdapter.getItems().size()){
            chartSelText.setText("");
            return;
        }
        AreaStatistics statistics=statisticsAdapter.getItems().get(selectedIndex);
        chartSelText.setText(statistics.xzqmc);
        // Only non-empty fields become entries, in the fixed order below, and each field must hold
        // numeric text for Double.parseDouble. For type 1 only six fields are charted, even though
        // the table's header row names more columns.
        if (statisticsType==1){
            if (!TextUtils.isEmpty(statistics.gdmj)){
                ValueEntity value=new ValueEntity();
                value.name="耕地";
                value.value=Double.parseDouble(statistics.gdmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.ydmj)){
                ValueEntity value=new ValueEntity();
                value.name="种植园用地";
                value.value=Double.parseDouble(statistics.ydmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.ldmj)){
                ValueEntity value=new ValueEntity();
                value.name="林地";
                value.value=Double.parseDouble(statistics.ldmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.cdmj)){
                ValueEntity value=new ValueEntity();
                value.name="草地";
                value.value=Double.parseDouble(statistics.cdmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.sdmj)){
                ValueEntity value=new ValueEntity();
                value.name="湿地";
                value.value=Double.parseDouble(statistics.sdmj);
                chartValues.add(value);
            }
            if (!TextUtils.isEmpty(statistics.qtmj)){
                ValueEntity value=new ValueEntity();
                value.name="其他土地";
                value.value=Double.parseDouble(statistics.qtmj);
                chartValues.add(value);
            }
        }else if (statisticsType==2){
            if (!TextUtils.isEmpty(statistics.qtydmj)){
                ValueEntity value=new ValueEntity();
                value.name="其他园地";
                value.value=Double.parseDouble(statistics.qtydmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.hdmj)){
                ValueEntity value=new ValueEntity();
                value.name="旱地";
                value.value=Double.parseDouble(statistics.hdmj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.gymj)){
                ValueEntity value=new ValueEntity();
                value.name="果园";
                value.value=Double.parseDouble(statistics.gymj);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.sjdmj)){
                ValueEntity value=new ValueEntity();
                value.name="水浇地";
                value.value=Double.parseDouble(statistics.sjdmj);
                chartValues.add(value);
            }
            if (!TextUtils.isEmpty(statistics.stmj)){
                ValueEntity value=new ValueEntity();
                value.name="水田";
                value.value=Double.parseDouble(statistics.stmj);
                chartValues.add(value);
            }
        }else if (statisticsType==3){
            if (!TextUtils.isEmpty(statistics.yxjsqmj)){
                ValueEntity value=new ValueEntity();
                value.name="允许建设区";
                value.value=Double.parseDouble(statistics.yxjsqmj);
                chartValues.add(value);
            }
            if (!TextUtils.isEmpty(statistics.ytjjsqmj)){
                ValueEntity value=new ValueEntity();
                value.name="有条件建设区";
                value.value=Double.parseDouble(statistics.ytjjsqmj);
                chartValues.add(value);
            }
            if (!TextUtils.isEmpty(statistics.xzjsqmj)){
                ValueEntity value=new ValueEntity();
                value.name="限制建设区";
                value.value=Double.parseDouble(statistics.xzjsqmj);
                chartValues.add(value);
            }
            if (!TextUtils.isEmpty(statistics.jzjsqmj)){
                ValueEntity value=new ValueEntity();
                value.name="禁止建设区";
                value.value=Double.parseDouble(statistics.jzjsqmj);
                chartValues.add(value);
            }
        }else if (statisticsType==4){
            if (!TextUtils.isEmpty(statistics.nyd)){
                ValueEntity value=new ValueEntity();
                value.name="农用地";
                value.value=Double.parseDouble(statistics.nyd);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.jsyd)){
                ValueEntity value=new ValueEntity();
                value.name="建设用地";
                value.value=Double.parseDouble(statistics.jsyd);
                chartValues.add(value);
            }if (!TextUtils.isEmpty(statistics.wlyd)){
                ValueEntity value=new ValueEntity();
                value.name="未利用地";
                value.value=Double.parseDouble(statistics.wlyd);
                chartValues.add(value);
            }
        }
    }

    private void loadStatistics(){
        // The generation is bumped before the empty-year check, so even a load that stops early
        // invalidates any result still in flight.
        final int generation = ++loadGeneration;
        emptyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        // An empty year, for example when the type has no years, shows the empty view and a toast
        // instead of querying.
        if (TextUtils.isEmpty(yearText.getText().toString().trim())) {
            ToastUtil.showMsg(context, "年份为空！无法获取统计数据");
            emptyView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        // All four lists are emptied here, and the handler refills only the loaded type's list
        // with the worker's result. The type and year are read when this method is called.
        landStatusItems.clear();
        basicFarmlandItems.clear();
        constructionZoneItems.clear();
        threeCategoryItems.clear();
        // Type and year are copied into finals so the worker keeps the values of this request even
        // if the user changes them before it finishes.
        final int type = statisticsType;
        final String year = yearText.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AreaStatistics> areaStatisticsList = new ArrayList<AreaStatistics>();
                if (surveyApp.getSurveyLogic().getStatisticsList(areaStatisticsList, type, year, areaCode, errorMessage)) {
                    // On success a header row of column labels is inserted at index 0. The table
                    // shows it as titles, and chart code skips it because its fields are not
                    // numbers.
                    if (type==1){
                        AreaStatistics areaStatistics=new AreaStatistics();
                        areaStatistics.xzqmc="地区";
                        areaStatistics.gdmj="耕地";
                        areaStatistics.ldmj="林地";
                        areaStatistics.cdmj="草地";
                        areaStatistics.ydmj="种植园用地";
                        areaStatistics.sdmj="湿地";
                        areaStatistics.sfydmj="商服用地";
                        areaStatistics.gkydmj="工矿用地";
                        areaStatistics.zzydmj="住宅用地";
                        areaStatistics.gfydmj="公服用地";
                        areaStatistics.jtysydmj="交通运输用地";
                        areaStatistics.syjslssydmj="水域及水利设施用地";
                        areaStatistics.czcjgkydmj="城镇村及工矿用地";
                        areaStatistics.qtmj="其他土地";
                        areaStatisticsList.add(0, areaStatistics);
                    }else if (type==2){
                        AreaStatistics areaStatistics=new AreaStatistics();
                        areaStatistics.xzqmc="地区";
                        areaStatistics.qtydmj="其他园地";
                        areaStatistics.hdmj="旱地";
                        areaStatistics.gymj="果园";
                        areaStatistics.sjdmj="水浇地";
                        areaStatistics.stmj="水田";
                        areaStatisticsList.add(0, areaStatistics);
                    }else if (type==3){
                        AreaStatistics areaStatistics=new AreaStatistics();
                        areaStatistics.xzqmc="地区";
                        areaStatistics.yxjsqmj="允许建设区";
                        areaStatistics.ytjjsqmj="有条件建设区";
                        areaStatistics.xzjsqmj="限制建设区";
                        areaStatistics.jzjsqmj="禁止建设区";
                        areaStatisticsList.add(0, areaStatistics);
                    }else if (type==4){
                        AreaStatistics areaStatistics=new AreaStatistics();
                        areaStatistics.xzqmc="地区";
                        areaStatistics.nyd="农用地";
                        areaStatistics.jsyd="建设用地";
                        areaStatistics.wlyd="未利用地";
                        areaStatisticsList.add(0, areaStatistics);
                    }
                    // Sends the type in arg1 and this request's generation in arg2 for the
                    // handler's staleness check; failure in message 6 carries the same pair.
                    handler.obtainMessage(5, type, generation, areaStatisticsList).sendToTarget();
                } else {
                    handler.obtainMessage(6, type, generation).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Updates the tab selection state and then redraws. drawChart must run before
     * refreshChartDetailList, because the list's click handler casts the newly added chart view.
     */
    private void selectChartTab(TextView tab) {
        selectedChartTab = tab;
        pieTab.setSelected(false);
        barTab.setSelected(false);
        tab.setSelected(true);
        drawChart();
        refreshChartDetailList();
    }

    private void updateTitles(){
        String typeName="";
        if (statisticsType==1){
            typeName="土地现状";
        }else if (statisticsType==2){
            typeName="永久基本农田";
        }else if (statisticsType==3){
            typeName="建设用地管制区";
        }else if (statisticsType==4){
            typeName="三大类";
        }
        // The prefix depends on how a six-character areaCode ends. "620000" ends in "0000" and
        // gets the first prefix, "620100" ends in "00" and gets the second, and "620102" gets
        // none. Codes that are empty or of any other length also get no prefix.
        if (!TextUtils.isEmpty(areaCode)&&areaCode.length()==6){
            if ("0000".equals(areaCode.substring(2))){
                typeName="及各州市"+typeName;
            }else if("00".equals(areaCode.substring(4))){
                typeName="及各区县"+typeName;
            }else {
                typeName=""+typeName;
            }
        }
        titleText.setText(areaName+typeName+"统计表(单位:亩)");
        chartTitle.setText(areaName+typeName+"统计图(单位:亩)");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tdxz:
                statisticsType=1;
                // Replaces the year list with the new type's years; setView then selects its first
                // year and reloads.
                yearNames.clear();
                yearNames.addAll(landStatusNames);
                setView(v);
                updateTitles();
                break;
            case R.id.ll_yjjbnt:
                statisticsType=2;
                yearNames.clear();
                yearNames.addAll(basicFarmlandNames);
                setView(v);
                updateTitles();
                break;
            case R.id.ll_jsydgzq:
                statisticsType=3;
                yearNames.clear();
                yearNames.addAll(constructionZoneNames);
                setView(v);
                updateTitles();
                break;
            case R.id.ll_sdl:
                statisticsType=4;
                yearNames.clear();
                yearNames.addAll(threeCategoryNames);
                setView(v);
                updateTitles();
                break;
            case R.id.ll_year:
                yearText.setTextColor(getResources().getColor(R.color.blue2));
                yearArrow.setImageResource(R.drawable.v_arrow_up_blue);
                // The popup builds its adapter, so setItems can only be called after
                // showPopupWindow; the current year is passed so it is shown as selected.
                showPopupWindow(v);
                yearPopupAdapter.setItems(yearNames, yearText.getText().toString().trim());
                updateTitles();
                break;
            case R.id.tv_statistics_pie:
                selectChartTab(pieTab);
                updateTitles();
                break;
            case R.id.tv_statistics_bar:
                selectChartTab(barTab);
                updateTitles();
                break;
            case R.id.ll_chart_sel:
                chartSelText.setTextColor(getResources().getColor(R.color.blue2));
                chartSelArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showChartSelPopup(v);
                // As with the year popup, the adapter exists only after showChartSelPopup has run.
                chartSelPopupAdapter.setItems(chartSelNames, chartSelText.getText().toString().trim());
                updateTitles();
                break;
            default:
                updateTitles();
                break;
        }
    }

    private void setView(View view){
        // Resets all four tabs to the unselected background and text color before highlighting the
        // chosen one, so only one tab ever looks active. Each tab's first child is expected to be
        // a TextView.
        landStatusLayout.setBackgroundResource(R.drawable.statistics_bg);
        basicFarmlandLayout.setBackgroundResource(R.drawable.statistics_bg);
        constructionZoneLayout.setBackgroundResource(R.drawable.statistics_bg);
        threeCategoriesLayout.setBackgroundResource(R.drawable.statistics_bg);
        ((TextView)landStatusLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView)basicFarmlandLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView)constructionZoneLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        ((TextView)threeCategoriesLayout.getChildAt(0)).setTextColor(getResources().getColor(R.color.green));
        view.setBackgroundResource(R.drawable.statistics_bg_on);
        ((TextView)((LinearLayout)view).getChildAt(0)).setTextColor(Color.WHITE);

        // An empty year list leaves the year text empty, which makes the following loadStatistics
        // stop with a toast.
        yearText.setText(yearNames.size()>0?yearNames.get(0):"");
        loadStatistics();
    }

    private void showChartSelPopup(View view) {
        // A new list, popup and adapter are built on every open, so chartSelPopup and
        // chartSelPopupAdapter always refer to the popup most recently shown.
        ListView listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                chartSelPopupAdapter.setSelectedName(chartSelNames.get(position));
                // The 50 ms delay lets the row's selected state show before the popup closes.
                // Nothing is redrawn when the chosen area is already displayed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartSelPopup.dismiss();
                        if (!chartSelText.getText().toString().trim().equals(chartSelNames.get(position))) {
                            chartSelText.setText(chartSelNames.get(position));
                            // Popup position p is adapter item p + 1 because chartSelNames skips
                            // the header; picking position 0 charts item 1, the first data row.
                            selectedIndex=position+1;
                            buildChartValues();
                            selectChartTab(barTab);
                        }
                    }
                }, 50);
            }
        });

        // The sizes -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup spans the width and
        // fits its rows, and true makes it focusable.
        chartSelPopup = new PopupWindow(listView, -1, -2, true);
        chartSelPopup.setBackgroundDrawable(new BitmapDrawable());
        chartSelPopup.setFocusable(true);
        chartSelPopup.showAsDropDown(view, 0, 2);
        listView.setDividerHeight(0);
        chartSelPopupAdapter = new PopupAdapter();
        listView.setAdapter(chartSelPopupAdapter);
        // Restores the normal text color and the down arrow that onClick changed when the popup
        // opened.
        chartSelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chartSelText.setTextColor(Color.parseColor("#323232"));
                chartSelArrow.setImageResource(R.drawable.v_arrow_down);
            }
        });
    }


    /**
     * Builds the intent with the three extras onCreate reads back: area code, area name and
     * statistics type.
     */
    public static void launch(Context this_,String areaCode,String areaName,int statisticsType){
        Intent intent=new Intent(this_,ProvinceStatisticsActivity.class);
        intent.putExtra("AREA_CODE",areaCode);
        intent.putExtra("AREA_NAME",areaName);
        intent.putExtra("Statistics_Type",statisticsType);
        this_.startActivity(intent);
    }

    private void showPopupWindow(View view) {
        // Mirrors showChartSelPopup for the year list; a new popup and adapter are built each time
        // it opens.
        ListView listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                yearPopupAdapter.setSelectedName(yearNames.get(position));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearPopup.dismiss();
                        // Only a different year triggers a reload; the statistics type stays the
                        // same, and the new load gets a new generation number.
                        if (!yearText.getText().toString().trim().equals(yearNames.get(position))) {
                            yearText.setText(yearNames.get(position));
                            loadStatistics();
                        }
                    }
                }, 50);
            }
        });

        yearPopup = new PopupWindow(listView, -1, -2, true);
        yearPopup.setBackgroundDrawable(new BitmapDrawable());
        yearPopup.setFocusable(true);
        yearPopup.showAsDropDown(view, 0, 2);
        listView.setDividerHeight(0);
        yearPopupAdapter = new PopupAdapter();
        listView.setAdapter(yearPopupAdapter);
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the highlight color and up arrow set in onClick when the year popup was
                // opened.
                yearText.setTextColor(Color.parseColor("#323232"));
                yearArrow.setImageResource(R.drawable.v_arrow_down);
            }
        });
    }
}
