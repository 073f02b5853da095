/*
 * Manages a statistics screen for one task group, shown inside a shared container through the
 * BaseLayout lifecycle. showLayout stores the TaskGroup, attaches the layout (inflating it on
 * first use) and starts initData. initData loads statistic types on a worker thread and fetches
 * per-item statistics for every type whose name matches the group. Those rows go into worklist,
 * which drives the summary totals, the list adapter, the bar chart (through the nonzero subset
 * workBarlist) and the instruction popup's item picker. destroyLayout nulls taskGroup, and the
 * background callbacks check for that so they can drop late results.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.entity.StatisticsTypeBean;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.adapter.LeaderStatisticsAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.LeaderStatisticsWorkAdapter;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsBean;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.dialog.StatisticsTypeDialog;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;



/**
 * 任务进度管理
 */
public class TaskProgressManagerMgr extends BaseLayout {

    /**
     * Null until initUI inflates it. destroyLayout sets it back to null, so the next addLayout
     * inflates a fresh copy, while addLayout, hiddenLayout and isVisible treat null as "not on
     * screen".
     */
    private ViewGroup mTaskProgressManagerLayout;

    private LinearLayout task_list_top_back;//返回
    private TextView title_tv;//标题
    private TextView title_right_tv;//指示
    private TextView tv_task_all_type;//任务类型
    private TextView tv_task_all_count;//任务数量
    private TextView tv_task_all_submit;//任务提交率
    private RecyclerView rv_work_data;//数据
    /**
     * This button's label holds the list/chart toggle state; the click handler compares the label
     * text to decide which way to switch.
     */
    private Button bt_change_tb;//切换图表列表
    private Button bt_to_list;//查看列表
    private BarChart bar_chart;//柱状图
    private LinearLayout ll_list_lay;//列表
    private LinearLayout ll_chart_lay;//图表

    private LeaderStatisticsAdapter leaderStatisticsAdapter;
    /**
     * Created once and bound to the worklist instance. The field is not reset by destroyLayout, so
     * it outlives re-inflated layouts.
     */
    private LeaderStatisticsWorkAdapter statisticsWorkAdapter;
    private TaskGroup taskGroup;
    private List<LeaderStatisticsBean> list = new ArrayList<>();
    private List<LeaderStatisticsBean> nowList = new ArrayList<>();
    private List<LeaderStatisticsBean> secondList = new ArrayList<>();
    private List<LeaderStatisticsBean> thirdList = new ArrayList<>();
    List<StatisticsTypeBean> typeBeans = new ArrayList<>();
    /**
     * Rows for the current group, replaced as a whole by each successful getRwStaticsData. The
     * list, the chart and the instruction picker all read this same instance.
     */
    private List<LeaderStatisticsWorkBean> worklist = new ArrayList<>();
    /**
     * Only the worklist rows whose getTjcount() is nonzero. Bar i+1 on the chart, and its axis
     * label, come from index i of this list.
     */
    private List<LeaderStatisticsWorkBean> workBarlist = new ArrayList<>();
    /**
     * Shared error buffer that the survey logic calls receive; its text is appended to the failure
     * toasts.
     */
    private StringBuffer strErr = new StringBuffer();
    private PopupWindow instructionsPopupWindow;

    /**
     * One dialog, created lazily and shared by getRwStaticsData and sendLeaderComments.
     */
    protected ProgressDialog progressDialog;

    public TaskProgressManagerMgr(Context context, ViewGroup uiContainer, MgrRegistry uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    /**
     * Expects taskGroup to be set already, because the title reads taskGroup.name; showLayout
     * assigns it before calling addLayout.
     */
    private void initUI() {
        mTaskProgressManagerLayout = (ViewGroup) mInflater.
                inflate(R.layout.task_progress_manager_layout, null);
        ll_list_lay = (LinearLayout) mTaskProgressManagerLayout.findViewById(R.id.ll_list_lay);
        ll_chart_lay = (LinearLayout) mTaskProgressManagerLayout.findViewById(R.id.ll_chart_lay);
        task_list_top_back = (LinearLayout) mTaskProgressManagerLayout.findViewById(R.id.task_list_top_back);
        title_tv = (TextView) mTaskProgressManagerLayout.findViewById(R.id.title_tv);
        title_right_tv = (TextView) mTaskProgressManagerLayout.findViewById(R.id.title_right_tv);
        tv_task_all_type = (TextView) mTaskProgressManagerLayout.findViewById(R.id.tv_task_all_type);
        tv_task_all_count = (TextView) mTaskProgressManagerLayout.findViewById(R.id.tv_task_all_count);
        tv_task_all_submit = (TextView) mTaskProgressManagerLayout.findViewById(R.id.tv_task_all_submit);
        rv_work_data = (RecyclerView) mTaskProgressManagerLayout.findViewById(R.id.rv_work_data);
        bt_change_tb = (Button) mTaskProgressManagerLayout.findViewById(R.id.bt_change_tb);
        bt_to_list = (Button) mTaskProgressManagerLayout.findViewById(R.id.bt_to_list);
        bar_chart = (BarChart) mTaskProgressManagerLayout.findViewById(R.id.bar_chart);

        rv_work_data.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // After destroyLayout the adapter still exists, so this branch is skipped and the new
        // RecyclerView gets no adapter until getRwStaticsData attaches it when data arrives.
        if (statisticsWorkAdapter == null) {
            statisticsWorkAdapter = new LeaderStatisticsWorkAdapter(mContext, worklist);
            statisticsWorkAdapter.setDatas(worklist);
            rv_work_data.setAdapter(statisticsWorkAdapter);
        }
        title_tv.setText(taskGroup.name + "任务统计");
        initClick();
    }

    private void initClick() {
        task_list_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstructionsPopWindow(title_right_tv, worklist);
            }
        });
        bt_change_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle relies on the exact label strings. Renaming either label without
                // changing these comparisons leaves the button doing nothing.
                if(bt_change_tb.getText().toString().equals("切换图表")){
                    ll_chart_lay.setVisibility(View.VISIBLE);
                    ll_list_lay.setVisibility(View.GONE);
                    bt_change_tb.setText("切换列表");
                    // The chart is rebuilt from the current worklist each time it is shown, so it
                    // reflects the latest fetched data.
                    showChartData();
                }else if(bt_change_tb.getText().toString().equals("切换列表")){
                    bt_change_tb.setText("切换图表");
                    ll_list_lay.setVisibility(View.VISIBLE);
                    ll_chart_lay.setVisibility(View.GONE);
                }
            }
        });
        bt_to_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides this screen and does not destroy it, so worklist and taskGroup
                // survive while the daily task list for the same group is open.
                // showLayoutFromStack can then bring the screen back as it was.
                hiddenLayout();
                mUiMgr.getDailyTaskListMgr().showLayout(taskGroup);
            }
        });

    }

    /**
     * 展示柱状图数据
     */
    private void showChartData() {
        // Rows with zero tjcount are left out of the chart. For example, rows A(3), B(0), C(5)
        // give workBarlist [A, C], drawn as bars at x=1 and x=2.
        workBarlist.clear();
        for (int i = 0; i < worklist.size(); i++) {
            // Must run before initBarChart, because the axis maximum and the label formatter read
            // workBarlist.
            if (worklist.get(i).getTjcount() != 0){
                workBarlist.add(worklist.get(i));
            }
        }
        //初始化图表
        initBarChart(bar_chart);
        // X values start at 1 so that they match the formatter's v - 1 lookup and the axis minimum
        // of 0.5. Each tjcount is turned into a float through its string form.
        List<BarEntry> yVals = new ArrayList<>();
        for (int i = 0; i < workBarlist.size(); i++) {
            // 将数据插入
            yVals.add(new BarEntry(
                    i + 1,
                    Float.parseFloat(workBarlist.get(i).getTjcount() + "")));
        }
        // The group name becomes the data set label shown in the legend.
        BarDataSet barChartDataSet = new BarDataSet(yVals, taskGroup.name);
        setBarChartDatas(barChartDataSet);
    }

    /**
     * 获取任务柱状图数据
     */
    private void getRwStaticsData(final String typeCode) {
        // The dialog is shared with sendLeaderComments, so whichever call runs first creates and
        // configures it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The result is gathered into its own list and copied into worklist on the UI
                // thread, because the adapter built in initUI holds that same instance.
                final List<LeaderStatisticsWorkBean> result = new ArrayList<>();
                // Fills result from the statistics belonging to nowList. On failure it returns
                // false and writes the reason into strErr.
                final boolean b = mApp.getSurveyLogic().getRwStatics("", typeCode, nowList, result, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the taskGroup check, so it closes even
                        // when the screen was destroyed while the request was running.
                        progressDialog.dismiss();
                        // destroyLayout nulls taskGroup, so results that arrive after leaving the
                        // screen are dropped instead of dereferencing taskGroup.name.
                        if (taskGroup == null) return;
                        if (b) {
                            worklist.clear();
                            worklist.addAll(result);
                            // When the list is empty, the summary fields keep their previous text
                            // and only the adapter is refreshed.
                            if (CollectionUtil.isNotEmpty(worklist)){
                                tv_task_all_type.setText(taskGroup.name);
                                int count = 0;
                                double tjcount = 0;
                                for (LeaderStatisticsWorkBean leaderStatisticsWorkBean : worklist) {
                                    count += leaderStatisticsWorkBean.getCount();
                                    tjcount += leaderStatisticsWorkBean.getTjcount();
                                }
                                tv_task_all_count.setText(String.valueOf(count));
                                // The rate is total tjcount over total count, computed in double.
                                // For example, counts 10+30=40 and tjcounts 4+6=10 give 10/40*100
                                // = 25, shown as "25.00%".
                                DecimalFormat df = new DecimalFormat("##0.00");
                                tv_task_all_submit.setText(df.format(tjcount / count * 100) + "%");
                            }
                            // Re-setting the adapter also attaches it to a RecyclerView
                            // re-inflated after destroyLayout, since initUI skips that step when
                            // the adapter already exists.
                            statisticsWorkAdapter.setDatas(worklist);
                            rv_work_data.setAdapter(statisticsWorkAdapter);
                        } else {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                        }
                    }
                });
            }
        });
    }

    private void initData() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Returns null on failure, with the reason in strErr. The null case goes to the
                // else branch below.
                final List<StatisticsTypeBean> items = mApp.getSurveyLogic().getRwItems(strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same guard as in getRwStaticsData: a screen destroyed mid-request
                        // ignores the result.
                        if (taskGroup == null) return;
                        if(items != null){
                            // typeBeans is only emptied by destroyLayout, so each load appends to
                            // whatever is already there.
                            typeBeans.addAll(items);
                            for (StatisticsTypeBean typeBean : typeBeans) {
                                // Every type whose name equals the group name starts its own
                                // fetch. Each fetch replaces worklist, so the last one to finish
                                // decides what is shown.
                                if (typeBean.getTypeName().equals(taskGroup.name)) {
                                    getRwStaticsData(typeBean.getCode() + "");
                                }
                            }
                        }else{
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化BarChart
     */
    private void initBarChart(BarChart barChart) {
        // Called on every switch to chart view, so all axis and legend settings are reapplied
        // against the current workBarlist size.
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setHighlightFullBarEnabled(false);
        barChart.setDrawBorders(false);
        barChart.animateY(1000, Easing.EasingOption.Linear);
        barChart.animateX(1000, Easing.EasingOption.Linear);

        XAxis xAxis = barChart.getXAxis();
        //X轴数据位置，顶部还是底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A minimum of 0.5 leaves half a unit of space before the first bar, which sits at x=1.
        xAxis.setAxisMinimum(0.5f);
        //设置最小的间隔
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(60f);
        xAxis.setXOffset(15);
        xAxis.setYOffset(15);
        xAxis.setLabelCount(8);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setCenterAxisLabels(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Axis values are truncated to int before the lookup, so with granularity 1 value
                // 3 maps to workBarlist index 2, the third bar's name.
                int v = (int) value;
                // 注意这里-1，和showChartData中的new BarEntry(i + 1, ...)相对应
                if (v >= 0 && v <= workBarlist.size()) {
                    // Labels longer than five characters are cut. For example, "ABCDEFG" becomes
                    // "ABCDE...".
                    if (workBarlist.get(v - 1).getName().length() > 5) {
                        return workBarlist.get(v - 1).getName().substring(0, 5) + "...";
                    }
                    return workBarlist.get(v - 1).getName();
                } else {
                    return "";
                }
            }
        });
        xAxis.setYOffset(1);
        // The maximum equals the bar count, so the last bar, at x=size, marks the right edge.
        xAxis.setAxisMaximum(workBarlist.size());

        barChart.setVisibleXRange(0, 6);

        YAxis axisLeft = barChart.getAxisLeft();
        // This reaches the field rather than the parameter. showChartData passes that same field,
        // so both refer to one chart.
        bar_chart.getAxisRight().setEnabled(false);
        axisLeft.setAxisMinimum(0f);
        axisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The value is appended in float form, so 12 shows as "12.0/个".
                return value + "" + "/个";
            }
        });

        Legend legend = barChart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

    }

    private void setBarChartDatas(BarDataSet set) {
        set.setColor(Color.BLUE);
        set.setFormLineWidth(1f);
        set.setFormSize(15f);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.RED);
        //设置X轴是否可以拖动
        bar_chart.setScaleXEnabled(true);
        //设置Y轴不可拖动
        bar_chart.setScaleYEnabled(false);

        BarData data = new BarData(set);
        bar_chart.setData(data);
    }

    private void showInstructionsPopWindow(View v, List<LeaderStatisticsWorkBean> workList) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.leader_instruction_layout, null);
        final TextView etPerson = (TextView) contentView.findViewById(R.id.et_person);
        final EditText etContent = (EditText) contentView.findViewById(R.id.et_content);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancle);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        TextView tvInstructionPerson = (TextView) contentView.findViewById(R.id.tv_instruction_person);
        TextView tvInstructionTime = (TextView) contentView.findViewById(R.id.tv_instruction_time);
        // The reporting user's name comes from the "user" preferences under "username", with an
        // empty string when it is absent.
        CharSequence userName = (CharSequence) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        tvInstructionPerson.setText(userName);
        String time = TimeUtil.stampToDate1(System.currentTimeMillis());
        tvInstructionTime.setText(time);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionsPopupWindow.dismiss();

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // etPerson is a TextView that only showTypeDialog fills, so this check means no
                // item has been picked from the list yet.
                if (TextUtils.isEmpty(etPerson.getText().toString())) {
                    ToastUtil.showMsg(mContext, "请选择批示任务!");
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtil.showMsg(mContext, "请填写批示内容!");
                    return;
                }
                // The popup closes right away; the outcome of the send is reported later by a
                // toast from sendLeaderComments.
                sendLeaderComments(etContent.getText().toString(), etPerson.getText().toString());
                instructionsPopupWindow.dismiss();

            }
        });
        etPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog(workList, etPerson);
            }
        });
        //创建PopupWindow
        instructionsPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The popup must be focusable so that the EditText can take input and the soft keyboard
        // can resize the window.
        instructionsPopupWindow.setFocusable(true);// 取得焦点
        // Dims the whole activity window while the popup is open. The dismiss listener restores it
        // to full opacity whether the popup was cancelled, confirmed or closed from outside.
        setBackAlpha(0.5f);
        instructionsPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        instructionsPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        instructionsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackAlpha(1.0f);
            }
        });

    }

    private void setBackAlpha(float alpha) {
        // Assumes mContext is an Activity, and the cast fails otherwise. It changes the alpha of
        // the entire window, not just this layout.
        WindowManager.LayoutParams layoutParams = ((Activity) mContext).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(layoutParams);
    }

    private void showTypeDialog(final List<LeaderStatisticsWorkBean> workList, final TextView etPerson) {
        StatisticsTypeDialog statisticsTypeDialog = new StatisticsTypeDialog(mContext, "请选择批示任务"
                , new StatisticsTypeDialog.OnStatisticsTypeClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list handed to the dialog, so the picked row's name
                // fills the field that is later sent as the instruction target.
                etPerson.setText(workList.get(position).getName());
            }
        }, workList);
        // Requires mContext to be a FragmentActivity, because the dialog is shown through its
        // support fragment manager.
        statisticsTypeDialog.showDialog(((FragmentActivity) mContext).getSupportFragmentManager());
    }

    private void sendLeaderComments(final String content, final String person) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Sends the instruction text together with the picked item's name; strErr receives
                // any failure reason.
                final boolean b = mApp.getSurveyLogic().sendLeaderComments(content, person, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check protects the dismiss, though this method always creates
                        // the dialog before starting the request.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (b) {
                            ToastUtil.showMsg(mContext, "批示成功!");
                        } else {
                            ToastUtil.showMsg(mContext, "批示失败!");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void addLayout() {
        // When ViewUtil.checkViewAdded returns false, the layout is inflated if needed and then
        // added; otherwise it is already in the container and only needs to be made visible again,
        // for example after hiddenLayout.
        if (!(ViewUtil.checkViewAdded(mUiContainer,
                mTaskProgressManagerLayout))) {
            // Inflates only when the layout is missing, which is on first show or after
            // destroyLayout. A hidden layout keeps its views and data.
            if (mTaskProgressManagerLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mTaskProgressManagerLayout, params);
        } else {
            // This is the path showLayoutFromStack takes after the screen was hidden to open the
            // daily task list.
            mTaskProgressManagerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears down this screen's views and data before the base class handles navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Nulling the reference makes the next addLayout inflate again through initUI.
        if (mTaskProgressManagerLayout != null) {
            mUiContainer.removeView(mTaskProgressManagerLayout);
            mTaskProgressManagerLayout = null;
        }
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Clearing taskGroup is the signal the pending background callbacks check, so late results
        // are ignored.
        taskGroup = null;
        if (typeBeans != null) typeBeans.clear();
        if (worklist != null) worklist.clear();
        if (workBarlist != null) workBarlist.clear();
    }

    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, this keeps the views and all data in place, so the screen can be
        // shown again unchanged.
        if (mTaskProgressManagerLayout != null) {
            mTaskProgressManagerLayout.setVisibility(View.GONE);
        }
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected boolean isVisible() {
        // A destroyed screen (null layout) and a hidden one (GONE) both count as not visible.
        return mTaskProgressManagerLayout != null &&
                mTaskProgressManagerLayout.getVisibility() == View.VISIBLE;
    }

    public void showLayout(TaskGroup tag) {
        super.showLayout();
        // Must be set before addLayout, because initUI reads taskGroup.name, and before initData,
        // because the callbacks check it.
        taskGroup = tag;
        addLayout();
        // Runs on every show, so each showLayout call fetches the types and statistics again.
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Does not reload data; it only re-attaches or re-shows the existing layout with its
        // current worklist.
        addLayout();
    }
}
