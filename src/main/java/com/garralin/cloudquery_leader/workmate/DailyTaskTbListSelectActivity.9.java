package com.garralin.cloudquery_leader.workmate;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.db2.TaskDao;
import java.util.ArrayList;
import java.util.List;

/**
 * Two list shapes share this screen: a TaskBiz root shows commonAdapter's items, a
 * LownerConfigInfo root shows tuben through configTubanAdapter.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {

    private FilterBean mFilterBean;
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private BizRoot mBizRoot;
    private TextView tv_title, tv_filter_num;
    private GwEditText et_searchkey;
    private TextView tv_filter;
    private View view_dczf_all, view_dczf_xf, view_dczf_my, view_dczf_divider;
    private View view_sort_time;
    private ImageView iv_filter;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;

    private TaskState currentState;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private ConfigTuBanSelectAdapter configTubanAdapter;

    private List<TaskState> stateList = new ArrayList<>();
    private int count;
    private Handler handler = new Handler();
    private StringBuffer strErr = new StringBuffer();
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();
    private int shareNum;
    private int shareSuccessNum;

    /**
     * taskBiz must be non-null. taskPrj is read only when the biz type is not 0, and then it must
     * be non-null.
     */
    private void setData(TaskBiz taskBiz, TaskPrj taskPrj, FilterBean filter) {
        this.mTaskBiz = taskBiz;
        this.mTaskPrj = taskPrj;
        this.mFilterBean = filter;
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(taskBiz.getName(), ""));
        } else {
            tv_title.setText(StringUtil.getString(taskPrj.getPrjName(), ""));
        }
        if ("5".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }
        // Biz "6" swaps the time sort for the all, issued and mine tabs. With no filters it
        // defaults to the "内业web端下发" filter and selects the issued tab, writing that default into
        // mFilterBean.
        if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            if (mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                // The early returns leave the tab selection unchanged. Only "mine" or a missing
                // "issued" filter skips the reset below.
                if (mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                    return;
                } else if (!mFilterBean.getFilters().contains("内业web端下发")) {
                    // 既不是我的、也不是下发，不改变选中状态
                    return;
                }
            } else {
                // 默认下发
                if (mFilterBean == null)
                    mFilterBean = new FilterBean();
                if (mFilterBean.getFilters() == null) {
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    mFilterBean.setFilters(filters);
                }
                if (mFilterBean.getFilters().size() == 0) {
                    mFilterBean.getFilters().add("内业web端下发");
                }
            }
            view_dczf_all.setSelected(false);
            view_dczf_xf.setSelected(true);
            view_dczf_my.setSelected(false);
        } else {
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }
    }



    /**
     * Hides the filter count label. It is posted 3000 ms after the label is shown.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Set to 5 or 7 on each share, depending on which root type is shown. Stays 5 if neither
     * matches.
     */
    private int mShareType = 5;
    /**
     * Needs an online login and a live network. Stops silently if the adapter for the current root
     * has not been created.
     */
    private void shareTasks() {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<?> showList = null;
        if (mBizRoot instanceof TaskBiz) {
            if (commonAdapter == null)
                return;
            showList = commonAdapter.getItems();
            mShareType = 5;
        } else if (mBizRoot instanceof LownerConfigInfo) {
            if (configTubanAdapter == null)
                return;
            showList = tuben;
            mShareType = 7;
        }

        if (CollectionUtil.isEmpty(showList)) {
            Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reset on every call so items chosen in an earlier share are not sent again.
        shareConfigList.clear();
        shareDczfList.clear();
        if (CollectionUtil.isNotEmpty(showList)) {
            // The item type is decided from the first element alone, so the list must hold only
            // one type.
            if (showList.get(0) instanceof ConfigTaskTuban) {
                for (ConfigTaskTuban item : (List<ConfigTaskTuban>)showList
                ) {
                    if (item.isChose())
                        shareConfigList.add(item);
                }
                if (shareConfigList.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // shareSuccessNum starts at 0 and is used as the index of the next item to send.
                // For 3 chosen items, shareNum is 3 and item 0 is sent first.
                shareNum = shareConfigList.size();
                shareSuccessNum = 0;
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                // The first send runs off the main thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                    }
                });
            } else if (showList.get(0) instanceof TaskDczfPrj) {
                // Iterating as TaskPrj works because TaskDczfPrj is a TaskPrj subclass. Each
                // selected item is cast back.
                for (TaskPrj item : (List<TaskDczfPrj>)showList
                ) {
                    if (item.isSelect()) {
                        shareDczfList.add((TaskDczfPrj) item);
                    }
                }
                if (shareDczfList.size() == 0) {
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareNum = shareDczfList.size();
                shareSuccessNum = 0;
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                        TaskDczfTb param = new TaskDczfTb();
                        // Loads the project's tbs into param before sharing. The error text goes
                        // into strErr.
                        boolean suc = TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), param, strErr);
                        if (suc) {
                            sendSingleShare(prj, param);
                        } else {
                            // On a failed load, message 5 goes to the activity handler and nothing
                            // is sent.
                            DailyTaskTbListSelectActivity.this.handler.sendEmptyMessage(5);
                        }
                    }
                }).start();

            }
        }



    }

        private void showFilterPopWindow(View view) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
            RecyclerView recyclerView = contentView.findViewById(R.id.task_filter_state_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
            adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the already selected state does not reload. Otherwise exactly one
                    // state stays selected, and the data is reloaded with it as currentState.
                    if (!stateList.get(position).isSel()) {
                        for (TaskState item : stateList) {
                            item.setSel(false);
                        }
                        stateList.get(position).setSel(true);
                        adapter.notifyDataSetChanged();
                        currentState = stateList.get(position);
                        initDatas();
                    }
                    // The popup closes 50 ms after any item tap, whether or not the selection
                    // changed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    }, 50);

                }
            });
            recyclerView.setAdapter(adapter);
            // The content fills the screen, so a tap outside the list lands here and closes the
            // popup.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // A non-null background is needed for outside touches and the back key to dismiss a
            // PopupWindow on older platform versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            PopupWindowUtil.showAsDropDown(popupWindow, view);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_filter.setSelected(false);
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                    for (TaskState item : stateList
                    ) {
                        if (!item.isSel())
                            continue;

                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        // The pending hide is removed so a new dismiss restarts the full 3 s
                        // display of count.
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出"+ count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000);
                        break;
                    }
                }
            });
    }
}
