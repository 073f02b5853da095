/*
 * Lets the user choose the time range for a data update of one business and returns it to the
 * caller. onCreate reads the biz id, and initView gathers the six time options into timeViewList.
 * initClick makes those options act as a single choice and wires the date pickers, the two delete
 * modes and the OK button. initData then sets the title, reads the last load record and preselects
 * a default. With no record it replaces every option's listener except "all" with a toast, so it
 * must run after initClick. On OK, checkInfo validates the choice, the selection becomes start/end
 * milliseconds, and these return with delDirect through setResult.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db2.TaskDao;

/**
 * Function: 任务  选择时间
 */
public class DailyTaskChooseTimeActivity extends BaseActivity {
    public static final String EXTRA_BIZID = "bizid";
    /**
     * Shared by the date pickers, checkInfo, the OK handler and initData, so the minute-precision
     * text written by the pickers parses back with the same pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private String mBizId;
    /**
     * Chosen delete mode, true for the direct-delete option; it is returned as the "delDirect"
     * extra and defaults to direct.
     */
    private boolean delDirect = true;//直接删除


    private TextView tv_lasttime;//上次更新日期
    private View view_toNow;//到现在
    private View view_all;//全部
    private View view_currentDay;//当天
    private View view_sevenDays;//7天内
    private View view_oneMonth;//1个月内
    private View view_custom;//自定义
    private List<View> timeViewList;//时间选项列表

    private View view_chooseTime;//选择时间区域
    private View view_chooseTime_start;
    private TextView tv_chooseTime_start;//起始时间
    private View view_chooseTime_end;
    private TextView tv_chooseTime_end;//截止时间

    private View view_delTip;//删除时的提示
    private View view_del_direct;//直接删除
    private View view_del_to_mycreate;//转到我创建的图斑

    private Button btn_ok;

    /**
     * Last load record for this business; it decides the default option, and its end time becomes
     * the start for the "to now" option.
     */
    private TaskLoadRecord bizLoadRecord;
    private StringBuffer strErr = new StringBuffer();

    public static void activityStartForResult(Activity activity, String bizId, int requestCode) {
        Intent intent = new Intent(activity, DailyTaskChooseTimeActivity.class);
        intent.putExtra(EXTRA_BIZID, bizId);
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean checkInfo() {
        // selResult means an option is selected and still valid; customResult means that option is
        // the custom range.
        boolean selResult = false;
        boolean customResult = false;
        StringBuilder sb = new StringBuilder();
        //check选择
        for (View v : timeViewList) {
            // The loop stops at the first selected view; the click handlers keep at most one
            // selected, so that view is the choice.
            if (v.isSelected()) {
                selResult = true;
                if (v.equals(view_custom)) {
                    customResult = true;
                }
                break;
            }
        }
        if (!selResult) {
            sb.append("请先选择时间");
        }
        //检查自定义时间
        if (customResult) {
            String start = tv_chooseTime_start.getText().toString().trim();
            String end = tv_chooseTime_end.getText().toString().trim();
            if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                selResult = false;
                sb.append("起始时间或截止时间不能为空");
            } else {
                try {
                    Date startDate = sdf.parse(start);
                    Date endDate = sdf.parse(end);
                    // Equal times pass, so a range with the same start and end minute is accepted.
                    if (startDate.getTime() <= endDate.getTime()) {

                    } else {
                        selResult = false;
                        sb.append("截止时间需大于起始时间");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Messages are appended without separators, and only a failure shows them as a toast.
        if (!selResult) {
            ToastUtil.showMsg(mContext, sb.toString());
            return false;
        }

        return true;
    }

    private void initClick() {
        if (timeViewList != null) {
            for (View v : timeViewList) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping toggles the option, so a second tap on the selected option
                        // leaves nothing selected, which checkInfo then rejects.
                        view.setSelected(!view.isSelected());
                        if (view.isSelected()) {
                            for (View v1 : timeViewList) {
                                // Compares against the captured loop view, which is the same view
                                // this listener was set on, so every other option is cleared.
                                if (!v.equals(v1)) {
                                    v1.setSelected(false);
                                }
                            }
                        }
                        //点击自定义时显示时间选择区域
                        if (view.equals(view_custom) && view.isSelected()) {
                            view_chooseTime.setVisibility(View.VISIBLE);
                        } else {
                            view_chooseTime.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        view_chooseTime_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialogUtil dateTimePick = new DatePickDialogUtil(m_Activity, "");
                // Both pickers cap at the current moment, so neither time can be in the future.
                dateTimePick.setMaxDate(System.currentTimeMillis());//最大时间
                dateTimePick.setShowTime(true);
                dateTimePick.setSimpleDateFormat(sdf);
                dateTimePick.dateTimePicKDialog(tv_chooseTime_start);
            }
        });
        view_chooseTime_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickDialogUtil dateTimePick = new DatePickDialogUtil(m_Activity, "");
                dateTimePick.setMaxDate(System.currentTimeMillis());//最大时间
                dateTimePick.setShowTime(true);
                dateTimePick.setSimpleDateFormat(sdf);
                dateTimePick.dateTimePicKDialog(tv_chooseTime_end);
            }
        });

        view_del_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delDirect = true;
                refreshDelView(delDirect);
            }
        });
        view_del_to_mycreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delDirect = false;
                refreshDelView(delDirect);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkInfo()) {
                    return;
                }
                // Each branch fills these values; a value no branch sets stays 0, as startTime
                // does for "all".
                long startTime = 0;
                long endTime = 0;
                if (view_custom.isSelected()) {//自定义
                    String start = tv_chooseTime_start.getText().toString().trim();
                    String end = tv_chooseTime_end.getText().toString().trim();
                    try {
                        startTime = sdf.parse(start).getTime();
                        endTime = sdf.parse(end).getTime();
                        // The text has minute precision, so the end is pushed to that minute's
                        // last millisecond: a pick of 10:30 covers up to 10:30:59.999.
                        endTime += 60 * 1000 - 1;//时间设置到分钟，代表分钟结束时
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else if (view_all.isSelected()) {//全部
                    endTime = System.currentTimeMillis();
                } else if (view_currentDay.isSelected()) {//当天
                    startTime = TimeUtil.getStartTimeOfDay(System.currentTimeMillis(), "");
                    endTime = System.currentTimeMillis();
                } else if (view_sevenDays.isSelected()) {//7天内
                    endTime = System.currentTimeMillis();
                    // The product is 604,800,000 ms, which still fits in an int; the month branch
                    // uses 30L because 30 days would exceed the int range.
                    startTime = endTime - 7 * 24 * 60 * 60 * 1000;//60是秒,1000是毫秒;
                } else if (view_oneMonth.isSelected()) {//1个月内
                    endTime = System.currentTimeMillis();
                    startTime = endTime - 30L * 24 * 60 * 60 * 1000;//60是秒,1000是毫秒;
                } else if (view_toNow.isSelected()) {//到现在  起始时间修改为上一次的结束时间
                    endTime = System.currentTimeMillis();
                    if (bizLoadRecord != null && bizLoadRecord.getEndTime() > 0) {
                        startTime = bizLoadRecord.getEndTime();
                    }
                }
                Log.i("haha", "choosetime onClick: " + startTime + ", " + endTime);
                // The launching intent is reused as the result, so the original "bizid" extra is
                // returned alongside the "bizId" extra set here.
                Intent data = getIntent();
                data.putExtra("bizId", mBizId);
                data.putExtra("startTime", startTime);
                data.putExtra("endTime", endTime);
                data.putExtra("delDirect", delDirect);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void initData() {

        TaskBiz taskBiz = TaskDao.getInstance(mContext).getTaskBiz(mBizId,strErr);
        if(taskBiz != null && taskBiz.getName() != null){
            setTitle(taskBiz.getName()+"数据更新");
        }else{
            setTitle("数据更新");
        }

        // The record counts only when its biz id is non-empty; otherwise the screen is treated as
        // a first update.
        bizLoadRecord = TaskDao.getInstance(mContext).getBizLastLoadRecord(mBizId,strErr);
        if (bizLoadRecord != null && !TextUtils.isEmpty(bizLoadRecord.getBizId())) {

            String startTime = "";
            // A time of 0 is shown as an empty string instead of being formatted.
            if (bizLoadRecord.getStartTime() != 0) {
                startTime = sdf.format(new Date(bizLoadRecord.getStartTime()));
            }
            String endTime = "";
            if (bizLoadRecord.getEndTime() != 0) {
                endTime = sdf.format(new Date(bizLoadRecord.getEndTime()));
            }
            tv_lasttime.setVisibility(View.VISIBLE);
            tv_lasttime.setText("上次更新时段为：" + startTime + "——" + endTime);
            view_toNow.setVisibility(View.VISIBLE);
            //默认勾选"到现在"
            for (View v : timeViewList) {
                // Restores the normal background and enabled state on every option before
                // preselecting "to now".
                v.setBackgroundResource(R.drawable.task_choose_time_selector);
                v.setEnabled(true);
                if (v.equals(view_toNow)) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        } else {

            tv_lasttime.setVisibility(View.GONE);
            view_toNow.setVisibility(View.GONE);
            //"到现在"不可用
            //默认勾选"全部"
            for (View v : timeViewList) {
                v.setEnabled(true);
                if (v.equals(view_all)) {
                    v.setSelected(true);
                    v.setBackgroundResource(R.drawable.task_choose_time_selector);
                } else {
                    v.setSelected(false);
                    v.setBackgroundResource(R.drawable.task_choose_time_unenable);
                    // This replaces the listener set in initClick, so these options can no longer
                    // be selected and "all" remains the only valid choice.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtil.showMsg(mContext, "首次更新请选择【全部】");
                        }
                    });
                }
            }

        }


    }

    private void initView() {
        tv_lasttime = (TextView) findViewById(R.id.activity_task_choosetime_lasttime_tv);
        view_toNow = (View) findViewById(R.id.activity_task_choosetime_tonow_tv);
        view_all = (View) findViewById(R.id.activity_task_choosetime_all_tv);
        view_currentDay = (View) findViewById(R.id.activity_task_choosetime_currentday_tv);
        view_sevenDays = (View) findViewById(R.id.activity_task_choosetime_sevendays_tv);
        view_oneMonth = (View) findViewById(R.id.activity_task_choosetime_onemonth_tv);
        view_custom = (View) findViewById(R.id.activity_task_choosetime_custom_tv);
        view_chooseTime = (View) findViewById(R.id.activity_task_choosetime_choose);
        view_chooseTime_start = (View) findViewById(R.id.activity_task_choosetime_start);
        tv_chooseTime_start = (TextView) findViewById(R.id.activity_task_choosetime_start_tv);
        view_chooseTime_end = (View) findViewById(R.id.activity_task_choosetime_end);
        tv_chooseTime_end = (TextView) findViewById(R.id.activity_task_choosetime_end_tv);
        // The custom range area starts hidden and appears only when the custom option is selected.
        view_chooseTime.setVisibility(View.GONE);
        //删除区域
        view_delTip = findViewById(R.id.activity_task_choosetime_deltip);
        view_del_direct = findViewById(R.id.activity_task_choosetime_del_direct);
        view_del_to_mycreate = findViewById(R.id.activity_task_choosetime_del_to_mycreate);
        // Shows the default delete mode before any click.
        refreshDelView(delDirect);

        btn_ok = (Button) findViewById(R.id.activity_task_choosetime_btn);

        // Order of this list is the order checkInfo scans; it must hold every time option so the
        // click handlers can clear the others.
        timeViewList = new ArrayList<>();
        timeViewList.add(view_toNow);
        timeViewList.add(view_all);
        timeViewList.add(view_currentDay);
        timeViewList.add(view_sevenDays);
        timeViewList.add(view_oneMonth);
        timeViewList.add(view_custom);
    }

    /**
     * Sets the two delete options to opposite selected states so exactly one of them shows as
     * chosen.
     */
    private void refreshDelView(boolean del_direct) {
        if (del_direct) {
            view_del_direct.setSelected(true);
            view_del_to_mycreate.setSelected(false);
        } else {
            view_del_direct.setSelected(false);
            view_del_to_mycreate.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_choose_time);

        mBizId = getIntent().getStringExtra(EXTRA_BIZID);

        initView();
        // initClick must run before initData, because initData overrides some listeners when no
        // earlier load record exists.
        initClick();

        initData();
    }
}
