/*
 * Runs the screen that lists the records (tuban) of one configured task, with keyword search, time
 * sort, a status filter panel, and add, upload and delete actions. setData must run after the view
 * is built: it stores the task, creates a fresh FilterBean, wires the list adapters and creates
 * the ConfigTaskListPresenter. The presenter returns rows through setRecyclerDatas and
 * onLoadMoreResult into the shared tuben list. Every search, refresh, sort and filter action
 * queries the presenter again with the current key text and mFilterBean. Three broadcast
 * receivers, registered when the view is first built, call refreshData, and destroyLayout removes
 * the view, receivers, adapter and presenter, so the next setData creates new ones.
 */
package com.garralin.cloudquery_gansu.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.UiManager;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.configtask.adapter.ConfigTuBanListAdapter;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.configtask.db.bean.TaskField;
import com.garralin.cloudquery_gansu.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_gansu.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_gansu.gallery.bean.FilterBean;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.util.SobotUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.util.ViewUtil;
import com.garralin.cloudquery_gansu.view.ConfirmDialog2;
import com.garralin.cloudquery_gansu.view.GwEditText;

import io.reactivex.d.f;
import io.reactivex.i;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ConfigTaskListMgr extends BaseLayoutMgr {
    private LinearLayout titleBack;
    private TextView titleTv;
    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private LinearLayout configTaskSortTime;
    private ImageView configTaskSortTimeIv;
    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView tvFilter;
    private TextView tv_filter_num;
    private View config_new_msg_tv;
    private TextView configTaskSortTimeTv;


    /**
     * Task whose records are listed, set by setData. Its f_bizid names the per-task record folder
     * and is the key for the new-message lookup.
     */
    private ConfigTaskInfo taskInfo;
    private ViewGroup rootView;

    /**
     * The one list behind the adapter. setRecyclerDatas clears or appends to it, onLoadMoreResult
     * appends, and a confirmed delete removes a row by position, so adapter positions index
     * straight into it.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    /**
     * Wraps commomAdapter (it is passed to the constructor) and is the adapter set on the
     * RecyclerView, so change notifications go to this wrapper rather than to commomAdapter.
     */
    private com.wenld.multitypeadapter.c.a_2 loadMoreAdapter;
    private ConfigTuBanListAdapter commomAdapter;
    //时间排序
    private SortType timeSortType = SortType.Desc;

    /**
     * Created in setData only when null and set back to null by destroyLayout. Most click handlers
     * and the load-more handler use it without a null check, so they depend on setData having run.
     */
    private com.garralin.cloudquery_gansu.configtask.presenter.ConfigTaskListPresenter presenter;

    private FrameLayout filterFrame;
    private LinearLayout lyFilterDczf;

    private LinearLayout lyTitleDczfStatus;
    private ImageView ivDczfLevelStatus;
    private LinearLayout lyContentDczfStatus;
    private TextView tvDczfWdc;
    private TextView tvDczfYdc;
    private TextView tvDczfBcdc;
    private LinearLayout lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private TextView tvDczfWtj;
    private TextView tvDczfYtj;

    /**
     * The five status option TextViews. Their selected state holds the choice not yet applied, and
     * their trimmed text is the value stored in the filter.
     */
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Rebuilt from the selected options on each OK press, then handed to mFilterBean.
     */
    private List<String> dczfFilterStr = new ArrayList<>();
    private TextView reset;
    private TextView ok;

    /**
     * Filter and sort state passed to every presenter query. setData creates a new one, and
     * destroyLayout sets it to null, so the filter button does nothing until setData runs again.
     */
    private FilterBean mFilterBean;

    private TaskUploadReceiver mUploadBroadcastReceiver;
    private TaskAddReceiver mAddBroadcastReceiver;
    private NewMsgReceiver configTaskNewMsgReceiver;

    /**
     * Field definitions for the task. They are given to the presenter, to the task info screen,
     * and to the upload screen inside a blank record.
     */
    private List<TaskField> taskFields;

    /**
     * Returns null when no task has been set yet.
     */
    public String getBizId() {
        if (taskInfo == null) {
            return null;
        }
        return taskInfo.f_bizid;
    }

    private io.reactivex.b.a_2 compositeDisposable;

    private TextView tv_title_right;
    private View view_title_right;
    private ImageView iv_title_right;
    private ImageView iv_sobot;

    /**
     * Builds no views here. addLayout builds them the first time the layout is shown.
     */
    public ConfigTaskListMgr(Context mContext, ViewGroup mUiContainer, UiManager mUiMgr) {
        super(mContext, mUiContainer, mUiMgr);
    }

    @Override
    protected void addLayout() {
        // When the view is still attached, which is the case after hiddenLayout, it only needs to
        // be made visible again. When it is not attached, it is built, wired and given receivers
        // only if rootView is null, and then added at full size.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // Re-queries with the current key text and filter each time this screen comes back from
        // the stack. This needs presenter, so setData must have run before.
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Hides the soft keyboard before hiding the view. The view stays attached, so the typed
        // key, the list and the filter survive until the screen is shown again.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        // Detaches and drops the view so that the next addLayout builds it again. Receivers are
        // unregistered here to pair with initBroadcast, and presenter and commomAdapter are
        // cleared so that setData and initRecycler create them anew.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mFilterBean = null;
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        unregistBroadcast();
        presenter = null;
        commomAdapter = null;
    }

    @Override
    public void backBtnClick() {
        // Destroys this screen and goes back to the map. The cast means mContext must be a
        // MainActivity.
        super.backBtnClick();
        this.destroyLayout();
        ((MainActivity) mContext).showDefaultMap();
    }

    private void initUi() {
        if (rootView == null) {
            // Inflated without a parent. addLayout adds it to mUiContainer with explicit
            // MATCH_PARENT params.
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout, null);
        }
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);

        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = (TextView) rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = (ImageView) rootView.findViewById(R.id.title_iv_map_list);
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_sobot = (ImageView) rootView.findViewById(R.id.iv_sobot);
        iv_sobot.setVisibility(View.GONE);

        configTaskListEtKey = (GwEditText) rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = (TextView) rootView.findViewById(R.id.config_task_list_tv_search);
        configTaskSortTime = (LinearLayout) rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = (TextView) rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = (ImageView) rootView.findViewById(R.id.config_task_sort_time_iv);
        configTaskFilter = (LinearLayout) rootView.findViewById(R.id.config_task_filter);
        tvFilter = (TextView) rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = (ImageView) rootView.findViewById(R.id.config_task_filter_iv);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = (TextView) rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = (LinearLayout) rootView.findViewById(R.id.config_task_list_bottom_upload);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // 筛选
        tv_filter_num = (TextView) rootView.findViewById(R.id.tv_filter_num);
        // Clearing before adding again keeps exactly the five options in dczfFilterViews when the
        // view is rebuilt.
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = (FrameLayout) rootView.findViewById(R.id.filter_frame);

        lyFilterDczf = (LinearLayout) rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status);
        tvDczfWdc = (TextView) rootView.findViewById(R.id.tv_dczf_wdc);
        dczfFilterViews.add(tvDczfWdc);
        tvDczfYdc = (TextView) rootView.findViewById(R.id.tv_dczf_ydc);
        dczfFilterViews.add(tvDczfYdc);
        tvDczfBcdc = (TextView) rootView.findViewById(R.id.tv_dczf_bcdc);
        dczfFilterViews.add(tvDczfBcdc);
        lyTitleDczfStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = (ImageView) rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = (LinearLayout) rootView.findViewById(R.id.ly_content_dczf_status_tj);
        tvDczfWtj = (TextView) rootView.findViewById(R.id.tv_dczf_wtj);
        dczfFilterViews.add(tvDczfWtj);
        tvDczfYtj = (TextView) rootView.findViewById(R.id.tv_dczf_ytj);
        dczfFilterViews.add(tvDczfYtj);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
        reset = (TextView) rootView.findViewById(R.id.reset);
        ok = (TextView) rootView.findViewById(R.id.ok);

        // Each option only toggles its own selected state. Nothing is queried until OK is pressed.
        for (final View dczfFilterView : dczfFilterViews) {
            dczfFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dczfFilterView.setSelected(!dczfFilterView.isSelected());
                }
            });
        }
    }

    private LinearLayout bottomLayout;


    private void initRecycler() {
        // Runs once per adapter lifetime. commomAdapter is null only before the first setData and
        // after destroyLayout.
        if (commomAdapter == null) {
            commomAdapter = new ConfigTuBanListAdapter();
            loadMoreAdapter = new com.wenld.multitypeadapter.c.a_2(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(new ConfigTuBanListAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(final ConfigTaskTuban tuban, final int pos) {
                    // A record counts as the user's own unless an f_ismycreate field holds 0, so a
                    // record with no such field can be deleted. The cast expects the value to be
                    // an Integer.
                    boolean ismycreate = true;
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_ismycreate")) {
                            if ((int) taskField.getValue() == 0) {
                                ismycreate = false;
                            }
                        }
                    }
                    if (!ismycreate) {
                        ToastUtil.showMsg(mContext, "系统下发图斑不可自行删除!");
                        return;
                    }
                    // Deletion happens only when the user confirms. Cancel just closes the dialog.
                    showComfrimDlg("是否确定删除？", new ConfirmDialog2.ActionDialogListener() {
                        @Override
                        public void onConfirm(ConfirmDialog2 dialog) {
                            dialog.dismiss();
                            StringBuffer sb = new StringBuffer();
                            // The presenter writes the failure reason into sb. On success the row
                            // at pos is removed from tuben, which is correct only while pos still
                            // points at the same record, and then the wrapper is notified.
                            if (!presenter.deleteConfigTaskTuban(tuban, sb)) {
                                ToastUtil.showMsg(mContext, sb.toString());
                            } else {
                                tuben.remove(pos);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel(ConfirmDialog2 dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onItemClick(ConfigTaskTuban tuban, int pos) {
                    //显示详情界面，这里根据f_id去构建目录
                    String f_id = null;
                    // Uses the first field named f_id, and its value must be a String. Without
                    // one, a toast is shown and nothing opens.
                    List<TaskField> taskFields = tuban.getTaskFields();
                    for (TaskField taskField : taskFields) {
                        if (taskField.f_fieldname.equals("f_id")) {
                            f_id = (String) taskField.getValue();
                            break;
                        }
                    }
                    if (f_id == null) {
                        ToastUtil.showMsg(mContext, "图斑的ID为NULL!");
                        return;
                    }
                    // Builds CONFIG_TASK_PATH/<task f_bizid>/<record f_id>, for example
                    // …/bizA/rec1, creates it if missing and sets up the gallery record folder
                    // there before the detail screen opens. The third argument is false here,
                    // where the add button passes true.
                    File configTaskTubanDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    File f = new File(configTaskTubanDir.getAbsolutePath() + File.separator + ConfigTaskListMgr.this.taskInfo.f_bizid + File.separator + f_id);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    GalleryRecordHelper.initRecordDir(f.getAbsolutePath());
                    hiddenLayout();
                    mUiMgr.getConfigTaskTubanMgr().showLayout(taskInfo, tuban, false);
                }

                @Override
                public void onShareClick(ConfigTaskTuban tuban, int pos) {
                    ToastUtil.showMsg(mContext, "分享功能,还未上线!");
                }
            });
            // The handler registered here asks the presenter for more rows using the current key
            // text, the filter, and tuben itself. The rows come back through onLoadMoreResult.
            loadMoreAdapter.a(new com.wenld.multitypeadapter.c.a_2.a_3() {
                @Override
                public void a() {
                    presenter.loadMoreDatas(configTaskListEtKey.getText().toString(), tuben, mFilterBean);
                }
            });
            loadMoreAdapter.a(R.layout.item_loading);
            loadMoreAdapter.a(true);
            configTaskListRecycler.setAdapter(loadMoreAdapter);
        }
    }

    private void bindClick() {
        // Listeners are wired once per built view. Handlers read presenter, mFilterBean and
        // taskInfo when clicked, so they see whatever setData last stored.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigTaskListMgr.this.backBtnClick();
            }
        });
        view_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this screen, then shows the task info screen and gives it the same task
                // and field definitions.
                hiddenLayout();
                ConfigTaskListMgr.this.mUiMgr.getConfigTaskInfoMgr().showLayout();
                ConfigTaskListMgr.this.mUiMgr.getConfigTaskInfoMgr().setData(taskInfo, taskFields);
            }
        });
        // Pull-to-refresh runs a full reload. setRecyclerDatas turns the spinner off when the rows
        // arrive.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
            }
        });
        configTaskListBottomUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the task and a blank record that holds only taskFields as extras. The
                // putExtra overloads require both objects to be Serializable or Parcelable.
                Intent intent = new Intent(mContext, ConfigTaskUploadActivity.class);
                intent.putExtra("taskInfo", taskInfo);
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                tuban.setTaskFields(taskFields);
                intent.putExtra("taskTuban", tuban);
                mContext.startActivity(intent);
            }
        });
        configTaskListBottomAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigTaskTuban tuban = new ConfigTaskTuban();
                //这里需要根据taskInfo的fields规则先创建出图斑对象
                //根据字段规则获取空的图斑对象,主要获取字段
                String f_bizid = null;
                // The presenter gives a template of fields without values. If it is null or empty,
                // a toast is shown and no record is created.
                List<TaskField> noValueFields = presenter.getNoValueFields();
                if (noValueFields != null && noValueFields.size() != 0) {
                    for (TaskField taskField : noValueFields) {
                        // f_id gets a new UUID, which is also kept in the local f_bizid to name
                        // the record folder below. f_tbbh gets a separate UUID.
                        if (taskField.f_fieldname.equals("f_id")) {
                            f_bizid = UUID.randomUUID().toString();
                            taskField.setValue(f_bizid);
                        } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                            // f_ismycreate = 1 marks the record as the user's own, so the delete
                            // check above will allow removing it later.
                            taskField.setValue(1);
                        } else if (taskField.f_fieldname.equals("f_status")) {
                            taskField.setValue(2);
                        } else if (taskField.f_fieldname.equals("f_createtime")) {
                            // The creation time is stored as a string of epoch milliseconds.
                            taskField.setValue("" + System.currentTimeMillis());
                        } else if (taskField.f_fieldname.equals("f_tbbh")) {
                            taskField.setValue(UUID.randomUUID().toString());
                        } else if (taskField.f_fieldname.equals("f_tbmc")) {
                            // The display name is the current record count plus one. For example,
                            // getTubanSize() of 4 gives "5号".
                            taskField.setValue((presenter.getTubanSize() + 1) + "号");
                        } else {
                            //根据字段来的,是非空的都得有值
                            if (taskField.f_nullable == 0) {
                                // Only fields that are not nullable get a default: "" for varchar
                                // and text, and 0 for int4, double, decimal and int. Other types
                                // and nullable fields keep no value.
                                switch (taskField.f_fieldtype) {
                                    case "varchar":
                                    case "text"://针对字符串类型
                                        taskField.setValue("");
                                        break;
                                    case "int4":
                                    case "double":
                                    case "decimal":
                                    case "int":
                                        taskField.setValue(0);
                                        break;
                                }
                            }
                        }
                    }

                    tuban.setTaskFields(noValueFields);
                    File configTaskTubanDir = new File(SurveyApp.CONFIG_TASK_PATH);
                    // Same folder layout as opening an existing record, CONFIG_TASK_PATH/<task
                    // f_bizid>/<new f_id>, created before the detail screen opens in add mode
                    // (true).
                    File f = new File(configTaskTubanDir.getAbsolutePath() + File.separator + ConfigTaskListMgr.this.taskInfo.f_bizid + File.separator + f_bizid);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    GalleryRecordHelper.initRecordDir(f.getAbsolutePath());
                    hiddenLayout();
                    mUiMgr.getConfigTaskTubanMgr().showLayout(taskInfo, tuban, true);
                } else {
                    ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
                }
            }
        });
        configTaskListTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = configTaskListEtKey.getText().toString();
                // An empty key shows a toast and runs no query. Clearing the box is handled by the
                // listener below.
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.showMsg(mContext, "请输入搜索的内容");
                } else {
                    presenter.searchDatas(key, mFilterBean);
                }
            }
        });
        // Clearing the box reloads the list with a null key and the current filter.
        configTaskListEtKey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                //刷新一下数据
                presenter.initDatas(null, mFilterBean);
            }
        });
        configTaskSortTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });
        // Reset clears only the on-screen choices. mFilterBean stays as it was until OK is
        // pressed.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View dczfView : dczfFilterViews) {
                    dczfView.setSelected(false);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the trimmed text of each selected option, stores it as the filter,
                // closes the panel, reloads, and updates the filter label and count.
                dczfFilterStr.clear();
                for (View dczfView : dczfFilterViews) {
                    if (dczfView.isSelected()) {
                        dczfFilterStr.add(((TextView) dczfView).getText().toString().trim());
                    }
                }
                mFilterBean.setFilters(dczfFilterStr);
                filterFrame.setVisibility(View.GONE);
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
                refreshFilterView();
            }
        });
        // A tap on the frame outside its option views closes the panel without applying anything.
        filterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
            }
        });
        configTaskFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the panel only when it is closed and a filter exists. It first re-selects
                // exactly the applied filters. For example, if "A" is applied and the user had
                // also toggled "B" and closed without OK, reopening shows only "A" selected.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (mFilterBean == null) {
                        return;
                    }
                    for (View dczfView : dczfFilterViews) {
                        dczfView.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    if (filters != null && filters.size() > 0) {
                        for (String filter : filters) {
                            for (View dczfView : dczfFilterViews) {
                                if (filter.equals(((TextView) dczfView).getText().toString().trim())) {
                                    dczfView.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
            }
        });

        iv_sobot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //启动智齿客服
                SobotUtil.startSobot(mContext);
            }
        });
    }


    private void changeTimeSortType() {
        // Flips the direction on each tap. Starting from Desc, the first tap gives ASC. The
        // direction is copied into mFilterBean, the icon is updated and the list reloads.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);

        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
    }

    /**
     * 刷新筛选view
     */
    private void refreshFilterView() {
        // With at least one filter applied, the label turns orange and reads as filtered, and the
        // number of rows currently in tuben is shown for a short time. With no filters, the
        // default label and colour come back and the count is hidden.
        if ((mFilterBean.getFilters() != null && mFilterBean.getFilters().size() > 0)) {
            tvFilter.setText("有筛选");
            tvFilter.setTextColor(Color.parseColor("#DD590F"));
            tv_filter_num.setText("共筛选出" + tuben.size() + "条");
            tv_filter_num.setVisibility(View.VISIBLE);
            // 2秒后隐藏筛选结果数
            i.b(2, TimeUnit.SECONDS).a(io.reactivex.a.b.a_2.a()).b(new f() {
                @Override
                public void accept(Object value) {
                    // Runs on the callback registered above and only hides the count text.
                    tv_filter_num.setVisibility(View.GONE);
                }
            });
        } else {
            tvFilter.setText("筛选");
            tvFilter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        }
    }

    private void refreshTimeSortView() {
        // Asc shows the rise icon and Desc shows the drop icon. Any other value falls back to the
        // neutral sort icon.
        switch (timeSortType) {
            case Asc:
                configTaskSortTimeIv.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                configTaskSortTimeIv.setImageResource(R.mipmap.drop);
                break;
            default:
                configTaskSortTimeIv.setImageResource(R.mipmap.sort);
                break;
        }
    }

    private void showComfrimDlg(String content, ConfirmDialog2.ActionDialogListener listener) {
        // Two-button dialog whose buttons are labelled no and yes. Its size is set after show().
        ConfirmDialog2 dlg = new ConfirmDialog2(mContext, null, content, 2);
        dlg.setListener(listener);
        dlg.setButtons("否", "是");
        dlg.show();
        dlg.setSize(0.85, 0.22);
    }

    /**
     * Entry point for each task. It resets the filter and the sort direction on every call.
     * titleTv must already exist, so addLayout has to have built the view first.
     */
    public void setData(ConfigTaskInfo taskInfo, List<TaskField> taskFields) {
        this.taskInfo = taskInfo;
        this.taskFields = taskFields;
        mFilterBean = new FilterBean();
        timeSortType = SortType.Desc;
        this.titleTv.setText(taskInfo.f_bizname);
        initRecycler();
        if (presenter == null) {
            // Built only when null, so the database path CONFIG_TASK_PATH/<f_tablename>.db (for
            // example …/t1.db for table t1) comes from the first task set since the last
            // destroyLayout.
            presenter = new ConfigTaskListPresenter(this, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, taskFields);
        }
        presenter.initDatas(null, mFilterBean);

        //判断是否有新消息,有的话显示new标志
        LownerConfigInfo configTaskTime = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (configTaskTime != null) {
            if (configTaskTime.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }

        // The add button is shown only when the task has f_allownew equal to 1.
        if (taskInfo.f_allownew == 1) {
            configTaskListBottomAdd.setVisibility(View.VISIBLE);
        } else {
            configTaskListBottomAdd.setVisibility(View.GONE);
        }
    }

    /**
     * isNew true means a fresh query, so old rows are dropped first. false appends. Either way the
     * refresh spinner stops and the wrapper is notified of the whole list.
     */
    public void setRecyclerDatas(List<ConfigTaskTuban> tuban, boolean isNew) {
        if (isNew) {
            this.tuben.clear();
        }
        swipeRefreshLayout.setRefreshing(false);
        this.tuben.addAll(tuban);
        commomAdapter.setDatas(this.tuben);
        loadMoreAdapter.a(true);
        loadMoreAdapter.notifyDataSetChanged();
    }

    public void refreshData() {
        // Called by all three receivers. It uses the typed key when the view exists and a null key
        // otherwise, and skips the query when there is no presenter. It still needs taskInfo to be
        // set for the new-message lookup below.
        loadMoreAdapter.a(true);
        if (configTaskListEtKey == null) {
            if (presenter != null)
                presenter.initDatas(null, mFilterBean);
        } else {
            if (presenter != null)
                presenter.initDatas(configTaskListEtKey.getText().toString(), mFilterBean);
        }


        LownerConfigInfo configTaskTime = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
        if (configTaskTime != null) {
            if (configTaskTime.isNewMsg == 1) {
                config_new_msg_tv.setVisibility(View.VISIBLE);
            } else {
                config_new_msg_tv.setVisibility(View.GONE);
            }
        }
    }

    public void onLoadMoreResult(final boolean hasMore, final List<ConfigTaskTuban> result) {
        // Rows are appended at once, but the notification is posted for later if the RecyclerView
        // is in the middle of computing layout, because notifying an adapter during layout makes
        // RecyclerView throw IllegalStateException.
        tuben.addAll(result);
        if (configTaskListRecycler.isComputingLayout()) {
            configTaskListRecycler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                    loadMoreAdapter.a();
                    loadMoreAdapter.a(hasMore);
                }
            });
        } else {
            loadMoreAdapter.notifyDataSetChanged();
            loadMoreAdapter.a();
            loadMoreAdapter.a(hasMore);
        }
    }

    private void initBroadcast() {
        // 绑定广播
        mUploadBroadcastReceiver = new TaskUploadReceiver();
        IntentFilter intentFilter = new IntentFilter("task.uploaded");
        mContext.registerReceiver(mUploadBroadcastReceiver, intentFilter);
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddReceiver();
            IntentFilter intentFilter2 = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, intentFilter2);
        }
        if (configTaskNewMsgReceiver == null) {
            configTaskNewMsgReceiver = new NewMsgReceiver();
            IntentFilter intentFilter2 = new IntentFilter("new.msg.config");
            mContext.registerReceiver(configTaskNewMsgReceiver, intentFilter2);
        }
    }

    private void unregistBroadcast() {
        // Each receiver is set to null after it is unregistered, so a second call does nothing and
        // the null checks in initBroadcast register new ones the next time the view is built.
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }

    /**
     * Inner classes, so each receiver can call refreshData on the manager that registered it. The
     * action each one listens for is set in initBroadcast.
     */
    class TaskUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //上传成功以后,刷新任务的状态数据
            ConfigTaskListMgr.this.refreshData();
        }
    }

    class TaskAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //任务变化后,刷新任务的状态数据
            ConfigTaskListMgr.this.refreshData();
        }
    }

    class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到新消息后,刷新任务的状态数据
            ConfigTaskListMgr.this.refreshData();
        }
    }
}
