package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;
import app.recycler.LoadMoreAdapter;

/**
 * 日常任务 - 图斑列表界面
 */
public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener {

    private ViewGroup mDailyTaskTbListLayout;
    private View popView;
    PopupWindow popupShareWindow;
    //默认时间排序类型：降序
    private static final SortType DEF_TIME_SORTTYPE = SortType.Desc;
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();

    private View view_new_msg;

    /**
     * 广播接收器：督察执法消息
     */
    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isDczfUpdateMsg = false;
            if (mTaskBiz != null) {
                isDczfUpdateMsg = "6".equals(mTaskBiz.getId());
            }
            if (!isDczfUpdateMsg) return;
        }
    }

    /**
     * 广播接收器：上传后业务匹配时刷新列表
     */
    class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Reload only when the broadcast's biz id equals the current biz. A missing extra or
            // an unset biz is ignored.
            if (bizId == null || mTaskBiz == null || mTaskBiz.getId() == null) return;
            boolean canUpdate = mTaskBiz.getId().equals(bizId);
            if (!canUpdate) return;
            initDatas();
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // Same guard as the upload receiver: only a matching, non-null biz id triggers a
            // reload.
            if (bizId == null || mTaskBiz == null || mTaskBiz.getId() == null) return;
            boolean canUpdate = mTaskBiz.getId().equals(bizId);
            if (!canUpdate) return;
            initDatas();
        }
    }

    private UploadBroadcastReceiver mUploadBroadcastReceiver;
    private AddBroadcastReceiver mAddBroadcastReceiver;
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;
    private FilterBean mFilterBean;
    private ImageView iv_filter,iv_sort_time;
    private TextView tv_filter,tv_filter_num;
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private LoadMoreAdapter loadMoreAdapter;
    private com.wenld.multitypeadapter.CommonAdapter commonAdapter;
    private CompositeDisposable compositeDisposable;
    private int count;
    private SortType timeSortType = DEF_TIME_SORTTYPE;//默认降序
    private List<TaskState> stateList=new ArrayList<>();
    private TaskState currentState;
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();

    /**
     * Desc shows the drop icon and Asc the rise icon. Any other sort type falls back to the
     * neutral sort icon.
     */
    private void refreshTimeSortView() {
        switch (timeSortType) {
            case Desc:
                iv_sort_time.setImageResource(R.mipmap.drop);
                break;
            case Asc:
                iv_sort_time.setImageResource(R.mipmap.rise);
                break;
            default:
                iv_sort_time.setImageResource(R.mipmap.sort);
                break;
        }
    }
    private Handler handler = new Handler();
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * 刷新筛选条件视图
     */
    private void refreshFilterView() {
        // A filter counts as applied unless the filters are empty or only a default entry ("我的",
        // "内业web端下发", or for biz "7" a single "图斑" or "房屋") and no batch filter is selected.
        List<BatchFilterBean> list = new ArrayList<>();
        for (BatchFilterBean bean : batchFilterList) {
            if (bean.isSelect())
                list.add(bean);
        }
        //初始化筛选标志
        if ((mFilterBean.getFilters()==null||mFilterBean.getFilters().size()<=0
                ||(mFilterBean.getFilters().size()==1&&(mFilterBean.getFilters().contains("我的")
                ||mFilterBean.getFilters().contains("内业web端下发")))||
                (mFilterBean.getFilters().size()==1&&"7".equals(mTaskBiz.getId())&&(mFilterBean.getFilters().contains("图斑")||mFilterBean.getFilters().contains("房屋"))))
                &&list.size()<=0) {
            tv_filter.setText("筛选");
            tv_filter.setTextColor(Color.parseColor("#333333"));
            tv_filter_num.setVisibility(View.GONE);
        } else {
            tv_filter.setText("有筛选");
            tv_filter.setTextColor(Color.parseColor("#DD590F"));
            // Cancel any pending hide before posting a new one, so each refresh shows the count
            // for a full 3 seconds instead of being cut short by an earlier post.
            handler.removeCallbacks(hideNumView);
            tv_filter_num.setText("共筛选出"+  count  +"条");
            tv_filter_num.setVisibility(View.VISIBLE);
            handler.postDelayed(hideNumView,3000);
        }
    }

    private void refreshNewMsgView() {
        // The new-message marker starts hidden on every refresh. Message data is loaded only when
        // the biz id is "6".
        view_new_msg.setVisibility(View.GONE);//默认隐藏
        if ("6".equals(mTaskBiz.getId())) {
            initDczfMsgData();
        }
    }

    private void searchByName() {
        initDatas();
    }

    StringBuffer strErr = new StringBuffer();
    boolean hasCloud = false;
    boolean hasShape = false;
    private void showSharePopupWindow(View view, TaskPrj taskPrj, Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);

        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button confirm = popView.findViewById(R.id.btn_confirm);
        // These flags are instance fields shared across popups, so they must be reset before each
        // evaluation or a previous record's result would carry over.
        hasCloud = false;
        hasShape = false;
        // A record has a shape if either shape or shape1 is a non-empty string. The cloud lookup
        // below runs only in that case.
        if ((gallery.getShape() != null && !gallery.getShape().equals("")) || (gallery.getShape1() != null && !gallery.getShape1().equals(""))) {
            //此图斑包含图形
            hasShape = true;

            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // hasCloud becomes true only if the stored query for this request id loads and
                // holds at least one service with state 1.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                    if (CollectionUtil.isNotEmpty(root.getCloudServices())) {
                        for (CloudService cloudService : root.getCloudServices()) {
                            if (cloudService.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new ShareClickListener(this,ly_share_archive,ly_refresh,ly_template,taskPrj,gallery, recyclerViewShare, confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Gallery sharing starts only for biz id "6", where the project and record are
                // cast to the Dczf types. For other ids the click just closes the popup.
                if ("6".equals(mTaskBiz.getId())) {
                    ShareActivity.start(mContext, 5, (TaskDczfPrj) taskPrj, (TaskDczfTb) gallery);
                }
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // Full-screen and focusable, so the popup takes touches and the back key. A tap on the
        // background view dismisses it.
        popupShareWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 显示筛选条件界面
     * @param view
     */
    private void showFilterPopWindow(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView rv_filter_state = contentView.findViewById(R.id.task_filter_state_recyclerview);
        rv_filter_state.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the already-selected state only closes the list without reloading.
                // Dismissal is posted 50 ms later rather than done inside the click callback.
                if (stateList.get(position).isSel()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    },50);
                } else {
                    // Single selection: clear every state, mark the tapped one, then reload with
                    // it as currentState.
                    for (TaskState state : stateList) {
                        state.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();
                    currentState=stateList.get(position);
                    initDatas();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    },50);
                }
            }
        });
        rv_filter_state.setAdapter(adapter);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A background drawable is set so outside touches and the back key can dismiss the popup
        // on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,view);
        // On dismiss the label is rebuilt from stateList alone. Unlike refreshFilterView,
        // mFilterBean and the batch filters are not consulted here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                boolean hasSelect = false;
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);

                for (TaskState state:stateList) {
                    if (state.isSel()) {
                        hasSelect=true;
                        break;
                    }
                }
                if (hasSelect) {
                    tv_filter.setText("有筛选");
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出"+  count  +"条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView,3000);
                }

            }
        });
    }

    private void showConfirmDlg(String msg, HighlightMessageDialog.HighlightDialogListener listener) {
        HighlightMessageDialog dlg = new HighlightMessageDialog(mContext, null, msg, 2);
        dlg.setListener(listener);
        dlg.setButtonTexts("否", "是");
        dlg.show();
        // The dialog size is set after show().
        dlg.setSize(0.85, 0.22);
    }

    @Override
    protected void addLayout() {
        // The layout is reused while attached. initUI runs only when the view was never built or
        // was cleared by destroyLayout.
        if (!ViewUtil.checkViewAdded(mUiContainer, mDailyTaskTbListLayout)) {
            if (null == mDailyTaskTbListLayout) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mDailyTaskTbListLayout, params);
        } else {
            mDailyTaskTbListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLayout() {
        // Assumes mContext is an Activity; the cast fails otherwise.
        InputMethodManager inputmanger = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputmanger.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (null != mDailyTaskTbListLayout) {
            mDailyTaskTbListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        InputMethodManager inputmanger = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        inputmanger.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (null != mDailyTaskTbListLayout) {
            // Nulling the layout forces addLayout to rebuild it through initUI on the next open.
            mUiContainer.removeView(mDailyTaskTbListLayout);
            mDailyTaskTbListLayout = null;
        }
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        // Receivers are unregistered before the biz is cleared, so a late broadcast cannot reload
        // into a torn-down view.
        unregistBroadcast();
        mTaskBiz = null;
        mTaskPrj = null;
        loadMoreAdapter = null;
        commonAdapter = null;
        // Restore defaults so the next open starts with descending time sort, no selected state
        // and a zero count.
        timeSortType = DEF_TIME_SORTTYPE;//默认降序
        currentState = null;
        stateList = null;
        mFilterBean = null;
        wjbsFilterViews.clear();
        rcxcFilterViews.clear();
        xmjgFilterViews.clear();
        xfjbFilterViews.clear();
        dczfFilterViews.clear();
        count = 0;
        batchFilterList.clear();
        selectBatchFilterList.clear();
    }

    @Override
    protected boolean isVisible() {
        return null != mDailyTaskTbListLayout && mDailyTaskTbListLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Each receiver is unregistered at most once and then nulled. Unregistering a receiver that is
     * not registered throws IllegalArgumentException, so repeated calls must stay harmless.
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (mDczfMsgBroadcastReceiver != null) {
            this.mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
            mDczfMsgBroadcastReceiver = null;
        }

    }


    @Override
    public void backBtnClick() {
        // Tear down this layout's state and receivers before the base class handles navigation
        // back.
        destroyLayout();
        super.backBtnClick();
    }
}
