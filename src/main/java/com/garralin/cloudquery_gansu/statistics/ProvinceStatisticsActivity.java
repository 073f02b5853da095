/*
 * Shows land statistics for one area as a table plus a pie or bar chart with a detail list, in one
 * of three categories picked by tabs. On start a worker thread fetches the available years for all
 * three categories. The handler then highlights the category's tab, which picks its first year and
 * starts a statistics load on another worker thread. Replies come back to the main-thread handler
 * as messages 3 to 6, and a generation counter drops replies from superseded loads. The table rows
 * feed updateChartData, which turns one region's row into chart values that selectTab draws; the
 * year popup triggers a reload, while the region popup only redraws from rows already loaded.
 */
package com.garralin.cloudquery_gansu.statistics;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.BaseActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.adapter.PopupListAdapter;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.bean.ValueEntity;
import com.garralin.cloudquery_gansu.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_gansu.statistics.adapter.StatisticsTableAdapter;
import com.garralin.cloudquery_gansu.statistics.bean.StatisticsItem;
import com.garralin.cloudquery_gansu.util.ActivityCollector;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.chart.BarChartView;
import com.garralin.cloudquery_gansu.view.chart.PieChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launched through start3 with the area code, area name and category. It is the click listener for
 * the three category tabs, the year and chart selectors and the pie and bar toggles that initViews
 * wires up.
 */
public class ProvinceStatisticsActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String areaCode;
    private String areaName;
    private SurveyApp surveyApp;
    private LinearLayout landUseTab, permanentFarmlandTab, constructionLandTab;
    private LinearLayout loadingLayout;
    private LinearLayout dataLayout;
    private ImageView emptyImage;
    /**
     * Category shown: 1 land use, 2 permanent farmland, 3 construction control zones. It picks the
     * header row, chart fields and title. Any other value gets no header row, an empty chart and
     * no category name in the title.
     */
    private int statisticsType = 1;
    /**
     * Bumped by each loadStatistics call and carried in arg2 of messages 5 and 6; the handler
     * drops any message whose number is no longer current. Example: if load 3 is still running
     * when load 4 starts, load 3's reply has arg2 3, not 4, and is ignored.
     */
    private int loadGeneration = 0;
    /**
     * Handed to both worker-thread logic calls, and its text is added to the failure toasts shown
     * by the handler on the main thread.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private ProgressDialog progressDialog;
    private ImageView yearArrow;
    private TextView yearText, chartTypeName;
    private PopupWindow yearPopup;
    private PopupListAdapter yearAdapter;
    //统计年份集合
    private List<String> landUseYears = new ArrayList<>();
    /**
     * These lists and landUseYears are passed to getStatisticsYear on a worker thread; the main
     * thread reads them only after message 3 or 4 arrives.
     */
    private List<String> permanentFarmlandYears = new ArrayList<>();
    private List<String> constructionYears = new ArrayList<>();
    /**
     * Years of the current category, backing the year popup. onClick replaces its contents on a
     * tab change, while message 3 appends to it, which relies on it still being empty when the
     * year reply arrives.
     */
    List<String> yearNames = new ArrayList<>();
    //土地现状统计数据集合
    private List<StatisticsItem> landUseStats = new ArrayList<>();
    //永久基本农田统计数据集合
    private List<StatisticsItem> permanentFarmlandStats = new ArrayList<>();
    //建设用地管制区统计数据集合
    private List<StatisticsItem> constructionStats = new ArrayList<>();
    //表格
    private TextView tableTitle;
    private ListView statisticsListView;
    private StatisticsTableAdapter tableAdapter;
    //饼图柱状图
    private TextView pieTab, barTab;
    private PopupWindow chartSelPopup;
    private PopupListAdapter chartSelAdapter;
    private LinearLayout chartSelLayout;
    private TextView chartSelText;
    private ImageView chartSelArrow;
    private LinearLayout chartContainer;
    private ListView chartListView;
    private CloudServiceChartDetailAdapter chartDetailAdapter;
    //下拉图表名称集合
    List<String> chartAreaNames = new ArrayList<>();
    /**
     * Values of the charted region, rebuilt by updateChartData and read by the chart views, the
     * detail adapter and the click callbacks, which all index it by position and toggle isSel.
     */
    private List<ValueEntity> chartValues = new ArrayList<>();
    /**
     * Index into the table adapter's rows of the charted region. Row 0 is the header, so 1 is the
     * first region; the region popup sets position + 1.
     */
    private int selectedChartIndex = 1;
    /**
     * Either pieTab or barTab once selectTab has run, null before. refreshChart and the
     * detail-list clicks compare against it to choose the chart type.
     */
    private TextView selectedTab;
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
        Intent intent = this.getIntent();
        // The keys match those written by start3; a missing category falls back to 1.
        areaCode = intent.getStringExtra("AREA_CODE");
        areaName = intent.getStringExtra("AREA_NAME");
        statisticsType = intent.getIntExtra("Statistics_Type", 1);
        setTitle("查询统计");
        // areaName must be non-null, because setRightTitle reads its length.
        setRightTitle(areaName);
        initViews();
        // Starts the chain that fills the screen: the year reply highlights a tab, and that starts
        // loading the first year's statistics.
        loadStatisticsYears();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ActivityCollector.removeActivity(this);
    }

    private void initViews() {
        landUseTab = (LinearLayout) findViewById(R.id.ll_tdxz);
        permanentFarmlandTab = (LinearLayout) findViewById(R.id.ll_yjjbnt);
        constructionLandTab = (LinearLayout) findViewById(R.id.ll_jsydgzq);
        landUseTab.setOnClickListener(this);
        permanentFarmlandTab.setOnClickListener(this);
        constructionLandTab.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_year)).setOnClickListener(this);
        yearText = (TextView) findViewById(R.id.tv_year_name);
        yearArrow = (ImageView) findViewById(R.id.iv_year_type);
        tableTitle = (TextView) findViewById(R.id.tv_type_name);
        statisticsListView = (ListView) findViewById(R.id.lv_statistics);
        // The adapter only gets the area code here; its rows arrive later through setData in the
        // handler.
        tableAdapter = new StatisticsTableAdapter(context, areaCode);
        statisticsListView.setAdapter(tableAdapter);
        //加载控件
        loadingLayout = (LinearLayout) findViewById(R.id.ll_statistics_pb);
        //主内容区控件
        dataLayout = (LinearLayout) findViewById(R.id.ll_statistics_data);
        emptyImage = (ImageView) findViewById(R.id.iv_none);
        // The screen stays in the loading state until the first statistics reply or failure.
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        /*饼图柱状图*/
        chartTypeName = (TextView) findViewById(R.id.tv_type_chart_name);
        chartContainer = (LinearLayout) findViewById(R.id.ll_chart);
        pieTab = (TextView) findViewById(R.id.tv_statistics_pie);
        barTab = (TextView) findViewById(R.id.tv_statistics_bar);
        pieTab.setOnClickListener(this);
        barTab.setOnClickListener(this);
        chartSelLayout = (LinearLayout) findViewById(R.id.ll_chart_sel);
        chartSelText = (TextView) findViewById(R.id.tv_chart_sel);
        chartSelArrow = (ImageView) findViewById(R.id.iv_chart_sel);
        chartSelLayout.setOnClickListener(this);
        chartListView = (ListView) findViewById(R.id.lv_chart);
    }

    /**
     * Writes the three extras under the keys onCreate reads; statisticsType chooses the tab that
     * is highlighted first.
     */
    public static void start3(Context context, String areaCode, String areaName, int statisticsType) {
        Intent intent = new Intent(context, ProvinceStatisticsActivity.class);
        intent.putExtra("AREA_CODE", areaCode);
        intent.putExtra("AREA_NAME", areaName);
        intent.putExtra("Statistics_Type", statisticsType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Each category case swaps yearNames to that category's years before highlightTab, because
        // highlightTab takes the first entry as the year and starts a load.
        switch (v.getId()) {
            case R.id.ll_tdxz: //土地现状
                statisticsType = 1;
                yearNames.clear();
                yearNames.addAll(landUseYears);
                highlightTab(v);
                break;
            case R.id.ll_yjjbnt: //永久基本农田
                statisticsType = 2;
                yearNames.clear();
                yearNames.addAll(permanentFarmlandYears);
                highlightTab(v);
                break;
            case R.id.ll_jsydgzq: //建设用地管制区
                statisticsType = 3;
                yearNames.clear();
                yearNames.addAll(constructionYears);
                highlightTab(v);
                break;
            // showYearPopup must run before setData, because it creates a fresh yearAdapter on
            // each opening; setData then fills it and marks the year currently shown.
            case R.id.ll_year://查询年份
                yearText.setTextColor(getResources().getColor(R.color.blue2));
                yearArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showYearPopup(v);
                yearAdapter.setData(yearNames,yearText.getText().toString().trim());
                break;
            // The choices are the region names from the table rows, built by updateChartData; the
            // same order rule applies as for the year popup.
            case R.id.ll_chart_sel:
                chartSelText.setTextColor(getResources().getColor(R.color.blue2));
                chartSelArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showChartSelPopup(v);
                chartSelAdapter.setData(chartAreaNames, chartSelText.getText().toString().trim());
                break;
            case R.id.tv_statistics_pie:
                selectTab(pieTab);
                break;
            case R.id.tv_statistics_bar:
                selectTab(barTab);
                break;
            default:
                break;
        }
        // Runs after every click, including year and chart picks that leave the category
        // unchanged, so both titles always follow statisticsType.
        updateTitle();
    }

    /**
     * 查询年份弹出框
     */
    private void showYearPopup(View v) {
        // A new list and popup are built on each opening; the callbacks below index yearNames by
        // the clicked position.
        ListView popLv = new ListView(this);//默认的ListView
        popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The pick is marked at once, while dismissal and any reload wait 50 ms on a
                // Handler of the main thread.
                yearAdapter.setSelectedItem(yearNames.get(position));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yearPopup.dismiss();
                        String yearName = yearText.getText().toString().trim();
                        // Picking the year already shown reloads nothing. A different year is
                        // written into yearText first, because loadStatistics reads the year from
                        // that view.
                        if(!yearName.equals(yearNames.get(position))){
                            yearText.setText(yearNames.get(position));
                            loadStatistics();
                        }
                    }
                }, 50);
            }
        });
        yearPopup = new PopupWindow(popLv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        yearPopup.setBackgroundDrawable(new BitmapDrawable());
        yearPopup.setFocusable(true);
        yearPopup.showAsDropDown(v, 0, 2);
        popLv.setDividerHeight(0);
        yearAdapter = new PopupListAdapter();
        popLv.setAdapter(yearAdapter);
        // Restores the grey text and down arrow however the popup closes, whether by a pick or by
        // focus loss.
        yearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearText.setTextColor(Color.parseColor("#323232"));
                yearArrow.setImageResource(R.drawable.v_arrow_down);
            }
        });
    }

    /**
     * 图表选择弹出框
     */
    private void showChartSelPopup(View v) {
        ListView popLv = new ListView(this);//默认的ListView
        popLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Same flow as the year popup, but a changed pick only redraws from rows already
                // loaded and makes no request.
                chartSelAdapter.setSelectedItem(chartAreaNames.get(position));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartSelPopup.dismiss();
                        String yearName = chartSelText.getText().toString().trim();
                        if(!yearName.equals(chartAreaNames.get(position))){
                            chartSelText.setText(chartAreaNames.get(position));
                            // chartAreaNames skips the header row of the table data, so position +
                            // 1 points at the same region there. Example: the first name, position
                            // 0, is table row 1.
                            selectedChartIndex = position + 1;
                            // updateChartData must run before selectTab, since selectTab draws
                            // from chartValues; every new region is shown as a bar chart.
                            updateChartData();
                            selectTab(barTab);
                        }
                    }
                }, 50);
            }
        });
        chartSelPopup = new PopupWindow(popLv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        chartSelPopup.setBackgroundDrawable(new BitmapDrawable());
        chartSelPopup.setFocusable(true);
        chartSelPopup.showAsDropDown(v, 0, 2);
        popLv.setDividerHeight(0);
        chartSelAdapter = new PopupListAdapter();
        popLv.setAdapter(chartSelAdapter);
        chartSelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chartSelText.setTextColor(Color.parseColor("#323232"));
                chartSelArrow.setImageResource(R.drawable.v_arrow_down);
            }
        });
    }
    /**
     * 加载查询年份
     */
    private void loadStatisticsYears() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getStatisticsYear gets the three year lists and areaCode and returns success.
                // The result posts message 3 or 4, and the handler highlights the tab for
                // statisticsType in both cases.
                boolean isSuccess = surveyApp.getSurveyLogic().getStatisticsYear(landUseYears, permanentFarmlandYears, constructionYears,areaCode,errorMessage);
                if (isSuccess) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }
    /**
     * 查询统计数据集合
     */
    private void loadStatistics() {
        // Incremented before the empty-year check, so even a call that sends no request makes
        // replies of older loads stale.
        final int generation = ++loadGeneration;
        emptyImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
        // With no year, for example after the year fetch failed or when a category has no years,
        // it shows a toast and the empty image and sends no request; dataLayout stays hidden.
        if(TextUtils.isEmpty(yearText.getText().toString().trim())){
            ToastUtil.showMsg(context, "年份为空！无法获取统计数据");
            emptyImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
        else{
            // The lists are cleared on the UI thread, and the handler refills them from the worker
            // thread's result. Each list then holds a header row at index 0 followed by the
            // returned rows.
            landUseStats.clear();
            permanentFarmlandStats.clear();
            constructionStats.clear();
            // Category and year are copied into finals, so the worker uses the values from the
            // moment of the request even if the user switches tab or year while it runs.
            final int type = statisticsType;
            // The year is read from yearText when this method is called, so it must be set before.
            final String year = yearText.getText().toString().trim();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh list per request travels whole to the handler in msg.obj, so the
                    // rows of two loads never mix.
                    List<StatisticsItem> items = new ArrayList<>();
                    boolean isSuccess = surveyApp.getSurveyLogic().getStatisticsList(items, type, year, areaCode, errorMessage);
                    if (isSuccess) {
                        // The header row holds column titles in the same fields the data rows use.
                        // Chart code skips index 0 for this reason; a type other than 1, 2 or 3
                        // gets no header, so its first data row would be skipped instead.
                        if(type == 1)
                        {
                            StatisticsItem item1 = new StatisticsItem();
                            item1.regionName = "地区";
                            item1.cultivatedLand = "耕地";
                            item1.forestLand = "林地";
                            item1.grassland = "草地";
                            item1.gardenLand = "园地";
                            item1.constructionLand = "建设用地";
                            item1.wetland = "湿地";
                            item1.otherLand = "其他";
                            items.add(0, item1);
                        }
                        else if(type == 2)
                        {
                            StatisticsItem item2 = new StatisticsItem();
                            item2.regionName = "地区";
                            item2.otherGarden = "其他园地";
                            item2.dryLand = "旱地";
                            item2.orchard = "果园";
                            item2.irrigatedLand = "水浇地";
                            item2.paddyField = "水田";
                            items.add(0, item2);
                        }
                        else if (type == 3)
                        {
                            StatisticsItem item3 = new StatisticsItem();
                            item3.regionName = "地区";
                            item3.allowedZone = "允许建设区";
                            item3.conditionalZone = "有条件建设区";
                            item3.restrictedZone = "限制建设区";
                            item3.prohibitedZone = "禁止建设区";
                            items.add(0, item3);
                        }
                        // Message 5 carries the type in arg1, the generation in arg2 and the rows
                        // in obj; message 6 carries type and generation only.
                        handler.obtainMessage(5, type, generation, items).sendToTarget();
                    } else {
                        handler.obtainMessage(6, type, generation).sendToTarget();
                    }
                }
            }).start();
        }
    }
    /**
     * 高亮按钮
     */
    private void highlightTab(View currentView) {
        // All three tabs are reset to the plain background and blue-grey text before the clicked
        // one gets the "on" background and white text. The casts need each tab's first child to be
        // a TextView and currentView to be a LinearLayout.
        landUseTab.setBackgroundResource(R.drawable.statistics_bg);
        permanentFarmlandTab.setBackgroundResource(R.drawable.statistics_bg);
        constructionLandTab.setBackgroundResource(R.drawable.statistics_bg);
        ((TextView) landUseTab.getChildAt(0)).setTextColor(Color.parseColor("#87A8F4"));
        ((TextView) permanentFarmlandTab.getChildAt(0)).setTextColor(Color.parseColor("#87A8F4"));
        ((TextView) constructionLandTab.getChildAt(0)).setTextColor(Color.parseColor("#87A8F4"));
        currentView.setBackgroundResource(R.drawable.statistics_bg_on);
        ((TextView) ((LinearLayout) currentView).getChildAt(0)).setTextColor(Color.WHITE);
        // The first year becomes the selection; an empty list gives "", which loadStatistics
        // treats as no year.
        if(yearNames.size() > 0){
            yearText.setText(yearNames.get(0));
        }
        else
        {
            yearText.setText("");
        }
        // Every highlight reloads, even a second click on the tab already active.
        loadStatistics();
    }
    /**
     * 更新图表数据
     */
    private void updateChartData(){
        // Names are rebuilt from row 1 onward, so chartAreaNames is the table's data rows shifted
        // down by one.
        chartAreaNames.clear();
        chartValues.clear();
        for(int i = 1; i < tableAdapter.getData().size(); i++){
            chartAreaNames.add(tableAdapter.getData().get(i).regionName);
        }
        // 只有表头时没有可显示的地区
        if (selectedChartIndex >= tableAdapter.getData().size()) {
            // Example: a header plus three regions gives size 4, so indexes 1 to 3 are valid. Any
            // index of 4 or more returns here with chartValues empty and chartSelText unchanged,
            // so the next redraw shows an empty chart.
            return;
        }
        StatisticsItem selItem = tableAdapter.getData().get(selectedChartIndex);
        // The selector label follows the row being charted, for example after a reload resets the
        // index to 1.
        chartSelText.setText(selItem.regionName);
        // The current statisticsType picks the fields. Each non-empty field becomes one
        // ValueEntity in a fixed order and empty ones are skipped, so a row with only two filled
        // fields gives two slices or bars. Non-empty fields must be numeric text, or
        // Double.parseDouble throws.
        if(this.statisticsType == 1){
            if(!TextUtils.isEmpty(selItem.cultivatedLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "耕地";
                item.value = Double.parseDouble(selItem.cultivatedLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.forestLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "林地";
                item.value = Double.parseDouble(selItem.forestLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.grassland))
            {
                ValueEntity item = new ValueEntity();
                item.name = "草地";
                item.value = Double.parseDouble(selItem.grassland);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.gardenLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "园地";
                item.value = Double.parseDouble(selItem.gardenLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.constructionLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "建设用地";
                item.value = Double.parseDouble(selItem.constructionLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.wetland))
            {
                ValueEntity item = new ValueEntity();
                item.name = "湿地";
                item.value = Double.parseDouble(selItem.wetland);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.otherLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "其他用地";
                item.value = Double.parseDouble(selItem.otherLand);
                chartValues.add(item);
            }
        }
        else if(this.statisticsType == 2){
            if(!TextUtils.isEmpty(selItem.otherGarden))
            {
                ValueEntity item = new ValueEntity();
                item.name = "其他园地";
                item.value = Double.parseDouble(selItem.otherGarden);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.dryLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "旱地";
                item.value = Double.parseDouble(selItem.dryLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.orchard))
            {
                ValueEntity item = new ValueEntity();
                item.name = "果园";
                item.value = Double.parseDouble(selItem.orchard);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.irrigatedLand))
            {
                ValueEntity item = new ValueEntity();
                item.name = "水浇地";
                item.value = Double.parseDouble(selItem.irrigatedLand);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.paddyField))
            {
                ValueEntity item = new ValueEntity();
                item.name = "水田";
                item.value = Double.parseDouble(selItem.paddyField);
                chartValues.add(item);
            }
        }
        else if(this.statisticsType == 3){
            if(!TextUtils.isEmpty(selItem.allowedZone))
            {
                ValueEntity item = new ValueEntity();
                item.name = "允许建设区";
                item.value = Double.parseDouble(selItem.allowedZone);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.conditionalZone))
            {
                ValueEntity item = new ValueEntity();
                item.name = "有条件建设区";
                item.value = Double.parseDouble(selItem.conditionalZone);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.restrictedZone))
            {
                ValueEntity item = new ValueEntity();
                item.name = "限制建设区";
                item.value = Double.parseDouble(selItem.restrictedZone);
                chartValues.add(item);
            }
            if(!TextUtils.isEmpty(selItem.prohibitedZone))
            {
                ValueEntity item = new ValueEntity();
                item.name = "禁止建设区";
                item.value = Double.parseDouble(selItem.prohibitedZone);
                chartValues.add(item);
            }
        }
    }
    /**
     * 更新数据标题
     */
    private void updateTitle(){
        // Stays empty for a category other than 1, 2 or 3.
        String tabName = "";
        if(statisticsType == 1){
            tabName = "土地现状";
        }
        else if(statisticsType == 2){
            tabName = "永久基本农田";
        }
        else if(statisticsType == 3){
            tabName = "建设用地管制区";
        }
        // Only a six-character code gets a level prefix; any other code keeps the plain category
        // name. The "0000" test comes first because such codes also end in "00". Example: "120000"
        // gives 及各州市, "123400" gives 及各区县, "123456" gives 及各乡级.
        if(TextUtils.isEmpty(areaCode) || areaCode.length() != 6){
        }
        else if("0000".equals(areaCode.substring(2))){
            tabName = "及各州市" + tabName;
        }
        else if("00".equals(areaCode.substring(4))){
            tabName = "及各区县" + tabName;
        }
        else{
            tabName = "及各乡级" + tabName;
        }
        // Table and chart titles share the same text and differ only in 统计表 versus 统计图.
        tableTitle.setText(areaName + tabName + "统计表(单位:亩)");
        chartTypeName.setText(areaName + tabName + "统计图(单位:亩)");
    }
    /**
     * 刷新图表
     */
    private void refreshChart(){
        // Removes the old chart, so the container holds at most one chart view, at child 0, which
        // the detail-list clicks read.
        chartContainer.removeAllViews();
        // One colour per value is stored in colorResId before the chart is built, so the chart
        // gets entries that already carry their colours.
        int[] colors = Common.getColors(context, chartValues.size());
        for (int i = 0; i < chartValues.size(); i++) {
            chartValues.get(i).colorResId = colors[i];
        }
        // With selectedTab still null, no chart is added.
        if(selectedTab == pieTab){
            PieChartView chartView = createPieChart(chartValues);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chartContainer.addView(chartView, layoutParams);
        }
        else if(selectedTab == barTab){
            BarChartView barChartView = createBarChart(chartValues);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            chartContainer.addView(barChartView, layoutParams);
        }
    }
    /**
     * 刷新图表明细列表
     */
    private void refreshChartList(){
        // Clears every selection mark, so a fresh chart and list start with nothing highlighted.
        for(int i = 0;i < chartValues.size();i++){
            chartValues.get(i).isSel = false;
        }
        // The adapter is made on the first refresh only; later refreshes hand it the list through
        // updateData.
        if (chartDetailAdapter == null) {
            chartDetailAdapter = new CloudServiceChartDetailAdapter(chartValues,Constant.DF_Province_RESULT_DISPLAY);
            chartListView.setAdapter(chartDetailAdapter);
        }
        else{
            chartDetailAdapter.updateData(chartValues);
        }
        // The listener is set again on each refresh. A tap marks only the tapped row and forwards
        // its name, plus its value for bars, to the chart at child 0, which refreshChart has
        // placed because selectTab calls it first.
        chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < chartValues.size(); i++) {
                    if (i == position) {
                        chartValues.get(i).isSel = true;
                    }
                    else {
                        chartValues.get(i).isSel = false;
                    }
                }
                chartDetailAdapter.notifyDataSetChanged();
                if (selectedTab == pieTab){
                    PieChartView chartView = (PieChartView) chartContainer.getChildAt(0);
                    chartView.setItemClick(chartValues.get(position).name);
                }else if (selectedTab == barTab) {
                    BarChartView barChartView = (BarChartView) chartContainer.getChildAt(0);
                    barChartView.selectBar(chartValues.get(position).name,chartValues.get(position).value);
                }
            }
        });
        // Adds up each row's height measured without constraints and fixes the list's height to
        // that sum, so all rows are laid out at once. Example: four rows of 40 px give a 160 px
        // list.
        int totalHeight = 0;
        for (int i = 0; i < chartDetailAdapter.getCount(); i++) {
            View listItem = chartDetailAdapter.getView(i, null, chartListView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        chartListView.setLayoutParams(params);
    }
    /**
     * 点击图表明细按钮回调事件
     */
    private void selectTab(TextView textView) {
        // refreshChart must run before refreshChartList, because the list's click listener reads
        // the chart at child 0; both draw from chartValues, so updateChartData must have run
        // already.
        selectedTab = textView;
        pieTab.setSelected(false);
        barTab.setSelected(false);
        textView.setSelected(true);
        refreshChart();
        refreshChartList();
    }
    /**
     * 创建饼图
     */
    private PieChartView createPieChart(final List<ValueEntity> entities) {
        final PieChartView pieChartView = new PieChartView(context, Constant.DF_Province_RESULT_DISPLAY);
        pieChartView.setData(entities);
        pieChartView.setOnClikePieCallBack(new PieChartView.OnPieClickListener() {
            @Override
            public void onPieClick(String name) {
                // pos stays 0 when nothing matches, so the list then scrolls to its first row.
                int pos = 0;
                for (int i = 0; i < entities.size(); i++) {
                    ValueEntity e = entities.get(i);
                    // ZrbhqEntity entries match the clicked name by id, the rest by name; every
                    // entry's isSel is rewritten, so only the matching entries remain marked.
                    if (e instanceof ZrbhqEntity){
                        ZrbhqEntity z = (ZrbhqEntity) e;
                        if (z.id.equals(name)){
                            pos = i;
                            e.isSel = true;
                        }else {
                            e.isSel = false;
                        }
                    }else {
                        if (e.name.equals(name)){
                            pos = i;
                            e.isSel = true;
                        }else {
                            e.isSel = false;
                        }
                    }
                }
                // Redraws the detail rows with the new marks and scrolls the matched row to the
                // top.
                chartDetailAdapter.notifyDataSetChanged();
                chartListView.setSelectionFromTop(pos, 0);
            }
        });
        return pieChartView;
    }
    /**
     * 创建柱状图
     */
    private BarChartView createBarChart(final List<ValueEntity> entities){
        BarChartView barChartView = new BarChartView(context, Constant.DF_Province_RESULT_DISPLAY);
        barChartView.setData(entities);
        barChartView.setonBarClickCallBack(new BarChartView.BarItemClickListener() {
            @Override
            public void onBarClick(String name, double value) {
                int pos = 0;
                for ( int i = 0; i < entities.size(); i++) {
                    ValueEntity entity = entities.get(i);
                    // A bar label may be cut short with "……". Stripping it, then prefix-matching
                    // the name and comparing the exact value, finds the entry. Example: "有条件……"
                    // with value 12.5 becomes "有条件" and matches "有条件建设区" if its value is 12.5.
                    // Entries that share that prefix and value are all marked, and pos is the last
                    // one.
                    name = name.replace("……","");
                    if (entity.name.startsWith(name) && entity.value == value) {
                        pos = i;
                        entity.isSel = true;
                    }
                    else {
                        entity.isSel = false;
                    }
                }
                chartDetailAdapter.notifyDataSetChanged();
                chartListView.setSelectionFromTop(pos, 0);
            }
        });
        return barChartView;
    }

    /**
     * Created as a field while the activity is built on the main thread, so every message runs
     * there; the worker threads only post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 3: the category's years are appended to the still-empty yearNames, and
            // highlightTab then selects the first year and loads it. updateTitle is called here
            // because no click took place.
            if (msg.what == 3) {
                if (statisticsType == 1){
                    yearNames.addAll(landUseYears);
                    highlightTab(landUseTab);
                }
                else if (statisticsType == 2){
                    yearNames.addAll(permanentFarmlandYears);
                    highlightTab(permanentFarmlandTab);
                }
                else if(statisticsType == 3){
                    yearNames.addAll(constructionYears);
                    highlightTab(constructionLandTab);
                }
                updateTitle();
            }
            else if (msg.what == 4) {
                if (statisticsType == 1){
                    highlightTab(landUseTab);
                }
                else if (statisticsType == 2){
                    highlightTab(permanentFarmlandTab);
                }
                else if(statisticsType == 3){
                    highlightTab(constructionLandTab);
                }
                updateTitle();
                ToastUtil.showMsg(context, "获取年份失败" + errorMessage.toString());
                emptyImage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
            else if(msg.what == 5) {
                // Replies of superseded loads are dropped so they can't overwrite newer rows.
                if (msg.arg2 != loadGeneration) {
                    return;
                }
                // arg1 picks the category list, and any value other than 1 or 2 selects
                // constructionStats. A matching generation means no later highlightTab ran, and
                // every change of statisticsType goes through highlightTab, so arg1 equals
                // statisticsType here.
                List<StatisticsItem> target = msg.arg1 == 1 ? landUseStats : msg.arg1 == 2 ? permanentFarmlandStats : constructionStats;
                target.clear();
                target.addAll((List<StatisticsItem>) msg.obj);
                emptyImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                if (tableAdapter != null) {
                    if (statisticsType == 1){
                        tableAdapter.setData(landUseStats, statisticsType);
                    }
                    else if (statisticsType == 2){
                        tableAdapter.setData(permanentFarmlandStats, statisticsType);
                    }
                    else if(statisticsType == 3){
                        tableAdapter.setData(constructionStats, statisticsType);
                    }
                    // Same height fix as the chart detail list, so the table lays out all its
                    // rows.
                    int totalHeight = 0;
                    for (int i = 0; i < tableAdapter.getCount(); i++) {
                        View listItem = tableAdapter.getView(i, null, statisticsListView);
                        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
                    statisticsListView.setLayoutParams(params);
                    // Every new data set charts the first region again, drawn as a bar chart.
                    selectedChartIndex = 1;
                    updateChartData();
                    selectTab(barTab);
                }
            }
            else if(msg.what == 6){
                // A stale failure is ignored so it can't hide a newer load's spinner.
                if (msg.arg2 != loadGeneration) {
                    return;
                }
                // dataLayout stays hidden, as loadStatistics left it.
                ToastUtil.showMsg(context, "获取统计数据失败！" + errorMessage.toString());
                emptyImage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };
    private void setRightTitle(String regionName) {
        setRightTextSize(15);
        // A name longer than 7 characters is split into two lines at the middle, with the extra
        // character going to the first line when the length is odd, and the text size drops to 14.
        // Example: 9 characters gives 9 / 2 = 4, plus 1 = 5, so 5 then 4; 8 characters gives 4 and
        // 4. Shorter names stay on one line at size 15.
        if (regionName.length() > 7) {
            int indexLeft = regionName.length() / 2;
            if (regionName.length() % 2 != 0)
                indexLeft += 1;
            String newRegionName = regionName.substring(0, indexLeft) + "\n" + regionName.substring(indexLeft, regionName.length());
            setRightTextSize(14);
            regionName = newRegionName;
        }
        setRightText(regionName);
    }
}
