/*
 * Drives a progress-statistics screen that shows either a region table or a task-category table,
 * switched by tv_switch_type. Every load goes through getRwStatics, which shows the shared
 * progress dialog and runs RwStaticsTask off the UI thread. That task fills nowList and worklist
 * in this activity and posts RwStaticsResultTask, which copies nowList into list, secondList or
 * thirdList by level and rebinds the adapters. The field type tracks drill-down depth from 1 to 3
 * and is passed as that level, so the two must stay in step. Role ids read from preferences decide
 * how deep a region click may drill and whether the instruction button appears.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.entity.StatisticsTypeBean;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.adapter.LeaderStatisticsAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.LeaderStatisticsWorkAdapter;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsBean;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;

import java.util.ArrayList;
import java.util.List;

import app.dialog.StatisticsTypeDialog;

public class LeaderStatisticsActivity extends BaseActivity {
    TextView tv_first_title;
    TextView tv_first_content;
    TextView tv_second_title;
    RecyclerView rv_data;
    RecyclerView rv_work_data;
    LeaderStatisticsWorkAdapter statisticsWorkAdapter;
    LeaderStatisticsAdapter leaderStatisticsAdapter;
    /**
     * Level-1 region rows; filled from nowList by RwStaticsResultTask and indexed by the region
     * adapter's click positions while type is 1.
     */
    List<LeaderStatisticsBean> list = new ArrayList<>();
    /**
     * Scratch list the background query writes into; RwStaticsResultTask copies it into the list
     * matching the requested level, so it only holds current data right after a successful load.
     */
    List<LeaderStatisticsBean> nowList = new ArrayList<>();
    List<LeaderStatisticsBean> secondList = new ArrayList<>();
    List<LeaderStatisticsBean> thirdList = new ArrayList<>();
    /**
     * Task categories loaded once by initData; a click on work row p reads entry p + 1, guarded by
     * the size check in that listener.
     */
    List<StatisticsTypeBean> typeBeans = new ArrayList<>();
    /**
     * Task-category rows written in place by the background query and shown by
     * statisticsWorkAdapter; also the choice list for the instruction popup.
     */
    List<LeaderStatisticsWorkBean> worklist = new ArrayList<>();
    private String m_roles;

    private PopupWindow instructionsPopupWindow;

    /**
     * Current drill-down depth: 1 is the top region list, 2 and 3 are regions chosen from the
     * level above; passed as the level of each query.
     */
    private int type = 1;
    /**
     * Top-level region code; replaced in initView by the "provinces" preference, which defaults to
     * an empty string.
     */
    private String xzqdm = "620000";
    private String secondXzqdm = "";
    private String thirdXzqdm = "";
    /**
     * Category filter sent with region queries; never reassigned here, so region loads always send
     * an empty category.
     */
    private String rwlb = "";
    /**
     * Error text buffer handed to the survey logic calls and shown in failure toasts; every
     * request from this screen shares it.
     */
    StringBuffer strErr = new StringBuffer();
    private ImageView iv_list_back, iv_work_list_back;
    private TextView title_switch_tv, tv_switch_type, tv_list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_statistics);
        ActivityCollector.addActivity(this);
        setTitle("进度统计管理");
        setRightTvVisibility(View.INVISIBLE);
        setRightText("批示");
        // The instruction button starts invisible and is shown only after drilling into a task
        // category for certain roles; it offers the current worklist as choices.
        tv_right.setOnClickListener(view -> showInstructionsPopWindow(tv_right, worklist));
        // initView must run after setContentView because it looks up the views and then calls
        // initData, which starts the first load.
        initView();
    }

    private void getRwStatics(String area, String category, int level) {
        // The dialog is created lazily and reused by every request, including sendLeaderComments;
        // RwStaticsResultTask dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
        // level is carried through to RwStaticsResultTask, which uses it to pick the region list
        // that receives the result; an empty area routes the result to the task list instead.
        ThreadUtil.runOnSubThreadC(new RwStaticsTask(this, area, category, level));
    }

    private void initData() {
        // Role ids come as one preference string checked with contains, so several ids can be
        // present at once and the first matching branch in the click handlers wins.
        m_roles = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");
        if (leaderStatisticsAdapter == null) {
            leaderStatisticsAdapter = new LeaderStatisticsAdapter(mContext, list);
            leaderStatisticsAdapter.setDatas(list);
            rv_data.setAdapter(leaderStatisticsAdapter);
            leaderStatisticsAdapter.setOnItemClickListener(new LeaderStatisticsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Role 10003 can drill two levels: a top row stores its code in secondXzqdm
                    // and loads level 2, a level-2 row stores thirdXzqdm and loads level 3; clicks
                    // at level 3 do nothing.
                    if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10003")) {
                        iv_list_back.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            secondXzqdm = list.get(position).getF_xzqdm();
                            type = 2;
                            setSecondData();
                        } else if (type == 2) {
                            thirdXzqdm = secondList.get(position).getF_xzqdm();
                            type = 3;
                            setThirdData();
                        }
                    } else if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10018")) {
                        iv_list_back.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            secondXzqdm = list.get(position).getF_xzqdm();
                            type = 2;
                            setSecondData();
                        }
                    } else if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10019")) {
                        // this role has no drill-down
                    }
                }
            });
        }
        if (statisticsWorkAdapter == null) {
            statisticsWorkAdapter = new LeaderStatisticsWorkAdapter(mContext, worklist);
            statisticsWorkAdapter.setDatas(worklist);
            rv_work_data.setAdapter(statisticsWorkAdapter);
            statisticsWorkAdapter.setOnItemClickListener(new LeaderStatisticsWorkAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The back arrow's visibility doubles as the flag for being inside a category;
                    // while it is shown, row clicks are ignored.
                    if (iv_work_list_back.getVisibility() != View.VISIBLE) {
                        // Row p maps to typeBeans entry p + 1; with 3 categories, rows 0 and 1
                        // load entries 1 and 2, while row 2 returns here. Until the asynchronous
                        // load of typeBeans finishes, the list is empty and every click returns.
                        if (typeBeans.size() <= position + 1) {
                            return;
                        }
                        // Only roles 10020 or 10022 see the instruction button inside a category.
                        if (!TextUtils.isEmpty(m_roles) && (m_roles.contains("10020") || m_roles.contains("10022"))) {
                            setRightTvVisibility(View.VISIBLE);
                        } else {
                            setRightTvVisibility(View.INVISIBLE);
                        }
                        iv_work_list_back.setVisibility(View.VISIBLE);
                        // An empty area makes RwStaticsResultTask show the reply as task rows.
                        getRwStatics("", typeBeans.get(position + 1).getCode() + "", type);
                    }
                }
            });
        }
        // The first region load starts before the category request below; both run on background
        // threads independently.
        setFirstData();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<StatisticsTypeBean> items = app.getSurveyLogic().getRwItems(strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means failure; strErr then holds the reason and typeBeans
                        // stays as it was.
                        if (items != null) {
                            typeBeans.addAll(items);
                        } else
                            ToastUtil.showMsg(mContext, "获取数据失败：" + strErr);
                    }
                });
            }
        });
    }

    private void initView() {
        tv_first_title = findViewById(R.id.tv_first_title);
        tv_first_content = findViewById(R.id.tv_first_content);
        tv_second_title = findViewById(R.id.tv_second_title);
        iv_list_back = findViewById(R.id.iv_list_back);
        iv_work_list_back = findViewById(R.id.iv_work_list_back);
        title_switch_tv = findViewById(R.id.title_switch_tv);
        tv_switch_type = findViewById(R.id.tv_switch_type);
        tv_list_title = findViewById(R.id.tv_list_title);
        // Back on the region list walks up one level for the drill-down roles; going back to level
        // 2 reuses the stored secondXzqdm, and reaching level 1 hides the arrow again.
        iv_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10003")) {
                    if (type == 3) {
                        type = 2;
                        setSecondData();
                    } else if (type == 2) {
                        type = 1;
                        setFirstData();
                        iv_list_back.setVisibility(View.INVISIBLE);
                    }
                } else if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10018")) {
                    if (type == 2) {
                        type = 1;
                        setFirstData();
                        iv_list_back.setVisibility(View.INVISIBLE);
                    }
                } else if (!TextUtils.isEmpty(m_roles) && m_roles.contains("10019")) {
                    // this role has no drill-down
                }
            }
        });
        iv_work_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving a category hides the instruction button and reloads the category
                // overview with code "0".
                setRightTvVisibility(View.INVISIBLE);
                iv_work_list_back.setVisibility(View.INVISIBLE);
                getRwStatics("", "0", type);
            }
        });

        tv_switch_type.setOnClickListener(view -> {
            // The current mode is read from the title text itself, so the literal strings compared
            // and set here must stay identical.
            String str = title_switch_tv.getText().toString();
            boolean isArea = str.equals("行政区统计");
            setRightTvVisibility(View.INVISIBLE);
            if (isArea) {
                title_switch_tv.setText("任务统计");
                tv_list_title.setText("任务类别");
                rv_data.setVisibility(View.GONE);
                rv_work_data.setVisibility(View.VISIBLE);
                iv_work_list_back.setVisibility(View.INVISIBLE);
                // Switching to task mode keeps type, but the empty area makes the result handler
                // ignore it.
                getRwStatics("", "0", type);
            } else {
                title_switch_tv.setText("行政区统计");
                tv_list_title.setText("行政区名称");
                rv_data.setVisibility(View.VISIBLE);
                rv_work_data.setVisibility(View.GONE);
                // Returning to region mode always restarts at the top level, discarding any
                // drill-down.
                type = 1;
                iv_list_back.setVisibility(View.INVISIBLE);
                getRwStatics(xzqdm, "", type);
            }
        });

        // rv_data and rv_work_data must be found before initData sets their adapters; the click
        // listeners above only use them later.
        rv_data = findViewById(R.id.rv_data);
        rv_data.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_work_data = findViewById(R.id.rv_work_data);
        rv_work_data.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // This overwrites the initial code; if the preference is absent the area is empty and the
        // first load's result goes to the task-list branch of RwStaticsResultTask.
        xzqdm = (String) SharedPrefrencesUtil.getData(this, "user", "provinces", "");
        initData();
    }

    private void sendLeaderComments(String content, String taskName) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the outcome is reported only as a success or failure
                // toast, without the strErr text.
                boolean is_success = app.getSurveyLogic().sendLeaderComments(content, taskName, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsg(LeaderStatisticsActivity.this, is_success ? "批示成功!" : "批示失败!");
                    }
                });
            }
        });

    }

    /**
     * Dims the whole activity window behind the popup: 0.5 while it is open, restored to 1.0 by
     * its dismiss listener.
     */
    private void setBackAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    private void setFirstData() {
        // The list is cleared now and refilled from nowList only on success, so after a failed
        // load it stays empty.
        list.clear();
        getRwStatics(xzqdm, rwlb, type);
    }

    private void setSecondData() {
        secondList.clear();
        getRwStatics(secondXzqdm, rwlb, type);
    }

    private void setThirdData() {
        thirdList.clear();
        getRwStatics(thirdXzqdm, rwlb, type);
    }

    /**
     * The popup's task field is filled only through showTypeDialog; confirm requires both a chosen
     * task and non-empty content before sending the task name and text.
     */
    private void showInstructionsPopWindow(View parent, List<LeaderStatisticsWorkBean> list) {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.leader_instruction_layout, null);
        TextView et_person = popupView.findViewById(R.id.et_person);
        EditText et_content = popupView.findViewById(R.id.et_content);
        Button btn_cancle = popupView.findViewById(R.id.btn_cancle);
        Button btn_confirm = popupView.findViewById(R.id.btn_confirm);
        TextView tv_instruction_person = popupView.findViewById(R.id.tv_instruction_person);
        TextView tv_instruction_time = popupView.findViewById(R.id.tv_instruction_time);
        // The header shows the stored user name and the current time as formatted by TimeUtil.
        tv_instruction_person.setText((CharSequence) SharedPrefrencesUtil.getData(this, "user", "username", ""));
        tv_instruction_time.setText(TimeUtil.stampToDate1(System.currentTimeMillis()));
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionsPopupWindow.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_person.getText().toString())) {
                    ToastUtil.showMsg(LeaderStatisticsActivity.this, "请选择批示任务!");
                } else if (TextUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtil.showMsg(LeaderStatisticsActivity.this, "请填写批示内容!");
                } else {
                    sendLeaderComments(et_content.getText().toString(), et_person.getText().toString());
                    // The popup closes right after the send starts, without waiting for its
                    // result.
                    instructionsPopupWindow.dismiss();
                }
            }
        });

        et_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog(list, et_person);
            }
        });

        // The true argument makes the popup focusable so the EditText can take input;
        // ADJUST_RESIZE lets the layout resize for the soft keyboard.
        instructionsPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        instructionsPopupWindow.setFocusable(true);
        setBackAlpha(0.5f);
        instructionsPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        instructionsPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Restoring the alpha here covers both buttons and any other way the popup is dismissed.
        instructionsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackAlpha(1.0f);
            }
        });
    }

    /**
     * The dialog lists the same beans by position, so the chosen index maps straight back into
     * list to fetch the name.
     */
    private void showTypeDialog(List<LeaderStatisticsWorkBean> list, TextView tv_person) {
        StatisticsTypeDialog statisticsTypeDialog = new StatisticsTypeDialog(mContext, "请选择批示任务", new StatisticsTypeDialog.OnStatisticsTypeClickListener() {
            @Override
            public void onItemClick(int position) {
                tv_person.setText(list.get(position).getName());
            }
        }, list);
        statisticsTypeDialog.showDialog(getSupportFragmentManager());
    }
}
