package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

import rxcore.ObservableEmitter2;
import rxcore.ObservableOnSubscribe2;
import rxcore.RxObservable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.picker.TaskLocAdapter;
import app.db2.TaskDao;
import app.recycler.ItemViewHolder;
import app.recycler.LoadMoreAdapter;
import rxfunctions.Consumer2;

public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Shared by DAO and server calls on both the UI and background threads; StringBuffer's methods
     * are synchronized.
     */
    StringBuffer error = new StringBuffer();

    private View popView; // 分享弹出窗口视图
    private ProgressDialog mProgress;

    private LoadMoreAdapter loadMoreAdapter;

    private com.wenld.multitypeadapter.CommonAdapter snapAdapter, popAdapter;

    private GwEditText et_searchkey;  //根据名字搜索
    private CompositeDisposable compositeDisposable;

    private int CURRENT_TYPE = 1009;

    private TaskLocAdapter taskLocAdapter;

    private PopupWindow popupWindow;

    private List<TaskNameBean> taskNames = new ArrayList<>();

    PopupWindow popupShareWindow;

    private TextView snapTimeTv;
    private ImageView sortImgTime;
    private FilterBean filterBean = new FilterBean();

    private Boolean isCollect = false;
    private boolean organCollect = false;
    private List<SortBean> sortBeans = new ArrayList<>();

    boolean hasCloud, hasShape;

    private void loadMoreDatas() {
        // Page size is 20, so the next page index comes from how many rows are already loaded: 40
        // loaded gives page 2. A failed page is never appended, so the same page is requested
        // again next time.
        int currentPage = galleries.size() / 20;
        Disposable disposable = RxObservable.create(new ObservableOnSubscribe2<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter2<List<Gallery>> e) throws Exception {
                ArrayList<Gallery> gs = new ArrayList<>();
                int result = TaskDao.getInstance(mContext).queryGalleries(CURRENT_TYPE, gs, filterBean,
                        et_searchkey.getText().toString().trim(), isCollect, currentPage, error);
                // Records which collect filter the loaded rows were queried with. This runs on the
                // background thread.
                organCollect = isCollect;
                if (result != -1) {
                    e.onNext(gs);
                    e.onComplete();
                } else {
                    e.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer2<List<Gallery>>() {
                    @Override
                    public void accept(List<Gallery> galleryList) throws Exception {
                        // The check is on rows already shown, not on this page, so the page loaded
                        // while galleries is still empty skips the server lookups and goes to the
                        // else branch.
                        if (galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                            HashMap droneTimes = new HashMap<>();
                            HashMap snaps = new HashMap<>();
                            StringBuilder ids = new StringBuilder();
                            StringBuilder planIds = new StringBuilder();
                            for (Gallery g : galleryList) {
                                ids.append(g.getId()).append(",");
                                if (g.isApply()) {
                                    planIds.append(g.getId()).append(",");
                                }
                            }
                            // Drop the trailing comma: ids 3 and 5 give "3,5," and become "3,5".
                            if (ids.length() > 0)
                                ids.deleteCharAt(ids.length() - 1);
                            if (planIds.length() > 0)
                                planIds.deleteCharAt(planIds.length() - 1);
                            // One dialog is reused across pages. It is non-cancelable so the list
                            // can't be touched while the server lookups run.
                            if (mProgress == null)
                                mProgress = new ProgressDialog(mContext);
                            mProgress.setCancelable(false);
                            mProgress.setCanceledOnTouchOutside(false);
                            mProgress.setMessage("请稍后...");
                            mProgress.show();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean dOk = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimes, error);
                                    boolean sOk = true;
                                    // Step indexes are fetched only for role "10007" and only for
                                    // galleries flagged as applied.
                                    if ("10007".equals(mApp.getRoleId()) && planIds.length() > 0) {
                                        sOk = mApp.getSurveyLogic().getSnapStepsByIds(planIds.toString(), snaps, error);
                                    }
                                    // sOk is reassigned above, so it is not effectively final and
                                    // needs this copy before the inner Runnable can capture it.
                                    // dOk is copied the same way.
                                    boolean finalDOk = dOk;
                                    boolean finalSOk = sOk;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()) {
                                                mProgress.dismiss();
                                            }
                                            if (finalDOk && finalSOk) {
                                                for (Gallery g1 : galleryList) {
                                                    // String.valueOf turns an id the server did not
                                                    // return into "null", which goes through getLong
                                                    // with a 0L fallback. Only a server drone time newer
                                                    // than the local one marks the row as state 1,
                                                    // stores the time, clears the apply flag and bumps
                                                    // the last-modify time.
                                                    if (g1.getDroneTime() < StringUtil.getLong(String.valueOf(droneTimes.get(g1.getId())), 0L)) {
                                                        g1.setDroneState(1);
                                                        g1.setDroneTime(StringUtil.getLong(String.valueOf(droneTimes.get(g1.getId())), 0L));
                                                        TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, g1.getId(), g1.getDroneState(), g1.getDroneTime(), error);
                                                        // The in-memory apply flag is cleared only when the
                                                        // database update succeeds, so the list and the
                                                        // database stay in step.
                                                        if (TaskDao.getInstance(mContext).updateIsApplyById(g1.getId(), false, error)) {
                                                            g1.setApply(false);
                                                        }
                                                        if (!TaskDao.getInstance(mContext).updateLastModifyTimeById(g1.getBizid(), g1.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                            Log.e("haha", "backBtnClick: " + error);
                                                        }
                                                    }
                                                    if ("10007".equals(mApp.getRoleId()) && snaps.containsKey(g1.getId())) {
                                                        // The raw map's value is cast to Integer, so any
                                                        // other value type from getSnapStepsByIds throws
                                                        // here.
                                                        g1.setStepIndex((Integer) snaps.get(g1.getId()));
                                                        TaskDao.getInstance(mContext).updateStepIndex(g1.getId(), g1.getStepIndex(), error);
                                                    }
                                                }
                                                loadMoreAdapter.loadingComplete();
                                                // A full page of 20 may have more behind it. Fewer
                                                // stops bottom loading. A total that is an exact
                                                // multiple of 20 costs one extra, empty query.
                                                if (galleryList.size() == 20) {
                                                    loadMoreAdapter.setLoadMore(true);
                                                } else {
                                                    //没有超过20个不在触顶加载
                                                    loadMoreAdapter.setLoadMore(false);
                                                }
                                                // Rows are appended only after the server values are
                                                // merged, so the list never shows the stale state.
                                                // On failure (else branch) the page is dropped and
                                                // only the error is shown.
                                                galleries.addAll(galleryList);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            } else {
                                                loadMoreAdapter.loadingComplete();
                                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            loadMoreAdapter.loadingComplete();
                            if (galleryList.size() == 20) {
                                loadMoreAdapter.setLoadMore(true);
                            } else {
                                //没有超过20个不在触顶加载
                                loadMoreAdapter.setLoadMore(false);
                            }
                            galleries.addAll(galleryList);
                            snapAdapter.setItems(galleries);
                            loadMoreAdapter.notifyDataSetChanged();
                            // Offline or without network the page is still shown from the local
                            // database; the toast only tells why server data was not merged.
                            if (!mApp.isOnlineLogin()) {
                                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                            } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                            }
                        }
                    }
                }, new Consumer2<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Kept in the composite so the query and its callbacks can be disposed together with the
        // others.
        compositeDisposable.add(disposable);
    }

    /**
     * Syncs taskNames with the database by task name, keeping the existing order and appending new
     * names at the end. A name repeated in the database is added once. If the database read fails,
     * the list is left as is.
     */
    private void refreshTaskNames() {
        List<TaskNameBean> taskNamesDb = new ArrayList<>();
        boolean update = TaskDao.getInstance(mContext).getAllTaskNames(taskNamesDb, error);
        if (update) {
            boolean change = false;
            for (TaskNameBean t : taskNamesDb) {
                boolean isExist = false;
                for (TaskNameBean tn : taskNames) {
                    if (tn.getTaskName().equals(t.getTaskName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    taskNames.add(t);
                    change = true;
                }
            }
            // Iterate over a copy because entries are removed from taskNames inside the loop.
            for (TaskNameBean t : new ArrayList<>(taskNames)) {
                boolean isExist = false;
                for (TaskNameBean tn : taskNamesDb) {
                    if (t.getTaskName().equals(tn.getTaskName())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    taskNames.remove(t);
                    change = true;
                }
            }
            // The adapter is refreshed only when a name was added or removed.
            if (change) {
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    /**
     * The search key is read from et_searchkey on every query in loadMoreDatas, so a search is
     * just a reload.
     */
    private void searchByName() {
        initDatas();
    }

    private void sharePdf(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        File filePath = new File(path);
        Uri contentUri = Uri.fromFile(filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));//qq
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    private void showComfrimDlg(String msg, HighlightMessageDialog.HighlightDialogListener dialogListener) {
        final HighlightMessageDialog dialog = new HighlightMessageDialog(mContext, null,
                msg, 2);
        dialog.setListener(dialogListener);
        dialog.setButtonTexts("否", "是");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    private void showPopupWindow(final View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.pop_recycler);
        LinearLayout disPopLin = contentView.findViewById(R.id.ll_dis_pop);
        disPopLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new com.wenld.multitypeadapter.CommonAdapter<SortBean>(mContext, SortBean.class, R.layout.item_pop_layout) {
            @Override
            protected void convert(ItemViewHolder holder, SortBean sortBean, int pos) {
                View item = holder.getView(R.id.item_layout);
                TextView name = (TextView) holder.getView(R.id.name_tv);
                item.setSelected(sortBean.ascending);
                name.setText(sortBean.label);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (SortBean s : sortBeans) {
                            // ascending works as a selection flag: after a tap exactly one entry
                            // with the tapped label is set.
                            s.ascending = s.label.equals(sortBean.label);
                        }
                        popAdapter.notifyDataSetChanged();
                        // Dismissal waits 200 ms so the new selection highlight is visible before
                        // the popup closes.
                        RxObservable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer2<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        popupWindow.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        // 设置可以获得焦点
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow, view, 0, 2, 80);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including a tap on ll_dis_pop, so closing without a new
                // pick still reloads with the selected entry.
                if (sortBeans != null) {
                    for (SortBean sortBean : sortBeans) {
                        if (sortBean.ascending) {
                            snapTimeTv.setText(sortBean.label);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            // Only the label "时间从远到近" sorts ascending; any other label sorts
                            // descending. The arrow icon is the same for both.
                            filterBean.setSort(sortBean.label.equals("时间从远到近") ? FilterBean.SortInfo.ASC : FilterBean.SortInfo.DESC);
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    private void showSharePopupWindow(final View view, final Gallery gallery) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView archiveImg = popView.findViewById(R.id.iv_share_archive);  //图标
        final View archiveView = popView.findViewById(R.id.ly_share_archive);  //布局

        ImageView galleryImg = popView.findViewById(R.id.iv_share_gallery);    //图标
        final View galleryView = popView.findViewById(R.id.ly_share_gallery);  //布局

        final View refreshView = popView.findViewById(R.id.ly_refresh);       //布局
        final View templateView = popView.findViewById(R.id.ly_template);       //布局

        final RecyclerView shareRecyclerView = popView.findViewById(R.id.recycler_view_share);
        LinearLayoutManager llayoutmanager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        shareRecyclerView.setLayoutManager(llayoutmanager);
        final Button shareConfirmBtn = popView.findViewById(R.id.btn_confirm);
        // Reset on every call so flags from a previously shared gallery don't carry over.
        hasCloud = false;
        hasShape = false;
        // hasCloud can only be true when the gallery has a shape and a request id, its cloud root
        // loads from the database with at least one service, and one service has state 1.
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, error) && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cs : root.getCloudServices()) {
                        if (cs.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }
        archiveView.setSelected(false);
        archiveView.setOnClickListener(new ShareClickListener(QuickSnapMgr.this, archiveView, refreshView, templateView, gallery, shareRecyclerView, shareConfirmBtn));    //归档布局
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the popup before opening ShareActivity so it is not left over the list.
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });
        // Taps on the dimmed background close the popup. The child layouts with their own
        // listeners consume their taps first.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        // Full-screen popup pinned at the top-left. ADJUST_RESIZE lets its content resize when the
        // soft keyboard opens.
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * One entry of the sort popup: the label is shown and also decides the sort order, and
     * ascending marks the selected entry.
     */
    private static class SortBean {
        public SortBean(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }

        public String label;
        public boolean ascending;
    }

}
