package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import app.recycler.LoadMoreAdapter;

import app.db2.TaskDao;
import app.ui.picker.TaskLocAdapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * This is the snap-list screen. It holds four tabs (1009 all, 1008 mine, 1007 check projects, 1006
 * shared), per-tab filter selections, name/time sorting, a delete mode and new snap creation. All
 * clicks go through onClick.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener {

    private LinearLayout newUpLayout;
    private TextView titleTvBack;
    private TextView titleRightTv;
    private List<View> secondTitles = new ArrayList<>();
    private LoadMoreAdapter loadMoreAdapter;
    private TaskLocAdapter taskLocAdapter;
    private TextView reset, ok;
    private RelativeLayout taskRl;
    private RelativeLayout snapMyRl;
    private RelativeLayout snapTaskAllRl;
    private RelativeLayout snapTaskShareRl;
    private ImageView sortImgName;
    private ImageView sortImgTime;
    private LinearLayout delLayout;
    private LinearLayout snapFavorite; //收藏
    private ProgressDialog mProgress;
    private List<Gallery> galleries = new ArrayList<>();
    StringBuffer error = new StringBuffer();
    public Handler handler;
    private boolean showDel;
    private CompositeDisposable compositeDisposable;
    // 1009 全部快拍，1008 我的快拍，1007 快拍检查项目，1006 共享快拍
    private int CURRENT_TYPE = 1009;
    private FrameLayout filterFrame;
    private TextView tv_filter;
    private TextView tv_filter_num;

    private LinearLayout filterParentLl;  //我的快拍、全部快拍
    private LinearLayout filterTaskLl;
    private LinearLayout filterShareLl;
    private LinearLayout filterAllLl;

    private TextView ssp_my, ssp_share;
    private TextView gdbhTv, zzxmgzTv, kswfxcTv, tdwfxcTv, jcjdTv, nfspTv, sddyTv, phjgTv, dzzhyhxcTv, clbzxcTv, qtTv;
    private TextView wtjTv, ytjTv;
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private FilterBean filterBean = new FilterBean();

    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();

    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * This runnable hides the filter count hint. It is posted after 3000 ms on handler and
     * cancelled before each repost.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    private Boolean isCollect = false;
    private boolean organCollect = false;
    private String mSnapType; //快拍类型
    private int count;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.up_could_snap:           //上传云服务器
                Intent intent = new Intent(mContext, UploadActivity.class);
                // The same code 13 is passed as an extra and as the request code. The result comes
                // back to MainActivity, the activity that starts the upload screen.
                intent.putExtra("request_code", 13);
                ((MainActivity) mContext).startActivityForResult(intent, 13);
                break;
            case R.id.title_back:  //返回
                // Delete mode relabels the title buttons to 取消/管理, so the back label is restored
                // here before deciding what back means.
                if (titleTvBack.getText().equals("取消")) {
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }

                // While delete mode is on, back only leaves delete mode. Only outside delete mode
                // does it navigate away.
                if (showDel) { //取消删除
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }

                } else {
                    backBtnClick();
                }
                break;
            case R.id.title_right_tv:  //管理
                sync();
                break;
            case R.id.title_iv_platform:
                Intent intent2 = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent2);
                break;
            case R.id.new_add_snap:  //新增快拍
                GeoPoint currentGeoPoint = null;
                // Without a current fix from the location overlay no snap is created at all.
                if (mApp.getMyLocationOverlay() != null && mApp.getMyLocationOverlay().getMyLocation() != null) {
                    currentGeoPoint = mApp.getMyLocationOverlay().getMyLocation();
                }
                double lon;
                double lat;
                if (currentGeoPoint == null) {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // getLongitudeE6/getLatitudeE6 hold degrees times one million. Dividing by the
                    // double 1E6 keeps the fraction, so 116397128 becomes 116.397128. Integer
                    // division would drop everything after the decimal point.
                    lon = currentGeoPoint.getLongitudeE6() / 1E6;
                    lat = currentGeoPoint.getLatitudeE6() / 1E6;
                }
                final Gallery snap = new Gallery();
                snap.setId(UUID.randomUUID().toString());
                snap.setLon(lon);
                snap.setLat(lat);
                // The snap directory is keyed by the random UUID. It is created before the name is
                // known, so it exists even if the name lookup later fails.
                creatSnapDir(snap.getId());
                long current = System.currentTimeMillis();
                // Creation and last-modify time start out as the same epoch-millisecond value,
                // stored as a string.
                snap.setCreatTime(String.valueOf(current));
                snap.setLastModifyTime(String.valueOf(current));
                snap.setType(mSnapType);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                }
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("请稍后...");
                mProgress.show();
                // The progress dialog cannot be dismissed by the user. Both the success and the
                // error consumer dismiss it, so every path that ends the lookup must go through
                // one of them.
                Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        StringBuffer address = new StringBuffer();// 通过位置返回地址
                        String addressStr;

                        // The address lookup writes into address and error. If it fails while the
                        // device is online and logged in online, creation is aborted with an
                        // error. If it fails offline, an empty name is used so a snap can still be
                        // made without an address.
                        if (TaskDao.getInstance(mContext).getGalleryName(mApp, snap.getLon(), snap.getLat(), address, error)) {
                            addressStr = address.toString();
                        } else {
                            if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                                // RxJava 2 hands an onError on an already disposed emitter to the
                                // global error handler instead of dropping it. This check keeps a
                                // late failure, after the subscriber is gone, from reaching that
                                // handler.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                                }
                                return;
                            } else {
                                addressStr = "";
                            }
                        }
                        emitter.onNext(addressStr);
                        emitter.onComplete();
                    }
                }).compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                snap.setName(s);
                                int n = TaskDao.getInstance(mContext).getGallerySize(error);
                                if (n == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取云调查数目出错：" + error);
                                } else {
                                    String gName;
                                    // The new gallery number is the current count plus one, padded
                                    // to two digits below ten. With n = 0 it is "01号", with n = 8
                                    // "09号", with n = 9 "10号". When the count lookup returns -1
                                    // the name stays unset, but the detail layout is still opened.
                                    if (n < 9) {
                                        gName = "0" + (n + 1) + "号";
                                    } else {
                                        gName = (n + 1) + "号";
                                    }
                                    snap.setGalleryName(gName);
                                }
                                hiddenLayout();
                                mUiMgr.getSnapDetailMgr().showLayout(snap, false, true, false, false, null, null, null);

                                // For role "10007" the detail layout is opened and then hidden at
                                // once, and the new snap goes to the plot-area layout instead.
                                if ("10007".equals(mApp.getRoleId())) {
                                    mUiMgr.getSnapDetailMgr().hiddenLayout();
                                    mUiMgr.getPlotAreaMgr().showLayout();
                                    mUiMgr.getPlotAreaMgr().setData(snap);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                // Keeping the subscription in compositeDisposable lets it be disposed together
                // with the others held there.
                compositeDisposable.b(disposable);
                break;
            case R.id.del_layout: //点击删除快拍
                final List<Gallery> selectGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            selectGalleries.add(gallery);
                        }
                    }
                }

                // With nothing selected, no confirm dialog is shown and delete mode stays on.
                if (selectGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        if (galleries.size() != 0) {
                            // An explicit Iterator is needed to remove entries while walking the
                            // list; removing inside a for-each would throw
                            // ConcurrentModificationException. A selected entry leaves the list
                            // even when its database delete fails, and only a toast reports the
                            // failure.
                            Iterator<Gallery> iterator = galleries.iterator();
                            while (iterator.hasNext()) {
                                Gallery tempGallery = iterator.next();
                                if (tempGallery.isSelected()) {
                                    boolean delOk = TaskDao.getInstance(mContext).processInTransaction(tempGallery.getId(), error);
                                    if (!delOk) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        // After deletion the screen always returns from delete mode to the normal
                        // title and bottom bar, matching the 取消 branch of the back button.
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }
                });

                break;
            case R.id.snap_my_rl: //我的快拍
                // Only the tapped tab stays selected. Each tab keeps its own filter list, which
                // becomes filterBean's filters on switch, so selections persist per tab.
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.task_rl:  //快拍检查项目
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:  //全部快拍
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl: //共享快拍
                for (View view1 : secondTitles) {
                    view1.setSelected(view1.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            case R.id.snap_name: //名称
                // Tapping the active sort field flips between ASC and DESC. Switching from the
                // other field, or from no field, always starts at ASC. The other field's icon is
                // reset to the neutral sort image.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_time: //时间
                // Same toggle rule as the name sort, applied to last-modify time.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_favorite: //收藏
                // isCollect follows the button at once, but reopening the filter panel resets the
                // button to organCollect.
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            case R.id.snap_filter: //筛选按钮
                // Opening the panel first clears every tag, then reselects the tags whose trimmed
                // text equals a stored filter string. Strings that match no tag on the current
                // tab, such as mSnapType or a task name, select nothing.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View view2 : views) {
                            view2.setSelected(false);
                        }
                        for (View view2 : allFilterViews) {
                            view2.setSelected(false);
                        }
                        for (View view2 : taskFilterViews) {
                            view2.setSelected(false);
                        }
                        for (View view2 : shareFilterViews) {
                            view2.setSelected(false);
                        }
                        snapFavorite.setSelected(organCollect);
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            loop:
                            for (String filter : filters) {
                                switch (CURRENT_TYPE) {
                                    // 1008 and 1009 share the same views list, so both tabs show
                                    // the same tag set.
                                    case 1008:
                                        for (View view2 : views) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                // After the first matching tag, the labelled
                                                // continue moves on to the next filter string
                                                // instead of scanning the rest of the views.
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case 1009:
                                        for (View view2 : views) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case 1007:
                                        for (View view2 : taskFilterViews) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                    case 1006:
                                        for (View view2 : shareFilterViews) {
                                            String s = ((TextView) view2).getText().toString().trim();
                                            if (filter.equals(s)) {
                                                view2.setSelected(true);
                                                continue loop;
                                            }
                                        }
                                        break;
                                }

                            }
                        }


                    }
                    filterFrame.setVisibility(View.VISIBLE);


                    // Exactly one filter sub-panel is visible per tab: the shared one for
                    // 1008/1009, the task one for 1007, the share one for 1006.
                    if (CURRENT_TYPE == 1009 || CURRENT_TYPE == 1008) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1007) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);

                        List<TaskNameBean> allTaskNames = new ArrayList<>();
                        // Task names are read from the database each time the panel opens on the
                        // 1007 tab.
                        TaskDao.getInstance(mContext).getAllTaskNames(allTaskNames, error);
                        if (allTaskNames.size() > taskNames.size()) {
                            List<TaskNameBean> tempTaskNames = new ArrayList<>();
                            for (int i = 0; i < allTaskNames.size(); i++) {
                                TaskNameBean taskNameNewData = allTaskNames.get(i);
                                boolean exist = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (taskNameNewData.getTaskName().equals(taskNames.get(j))) {
                                        exist = true;
                                    }
                                }
                                if (!exist) {
                                    tempTaskNames.add(new TaskNameBean(false, taskNameNewData.getTaskName()));
                                }
                            }
                        }
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == 1006) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.reset: //重置
                // Reset only clears the on-screen selection. filterBean and the stored filter
                // lists change only when 确定 is pressed.
                if (CURRENT_TYPE == 1008 || CURRENT_TYPE == 1009) {
                    for (View view2 : views) {
                        view2.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1007) {
                    for (View view2 : taskFilterViews) {
                        view2.setSelected(false);
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        taskNameBean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == 1006) {
                    for (View view1 : shareFilterViews) {
                        view1.setSelected(false);
                    }
                }


                break;
            case R.id.ok: //确定
                // When mSnapType is set it is always the first filter entry for 1008/1009. The
                // selected tag texts follow it in view order.
                if (CURRENT_TYPE == 1008 || CURRENT_TYPE == 1009) {
                    myFilterStr.clear();
                    if (!TextUtils.isEmpty(mSnapType)) {
                        myFilterStr.add(mSnapType);
                        filterBean.setFilters(myFilterStr);
                    }
                    for (View view3 : views) {
                        if (view3.isSelected()) {
                            myFilterStr.add(((TextView) view3).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1007) {
                    taskFilterStr.clear();
                    for (View view4 : taskFilterViews) {
                        if (view4.isSelected()) {
                            taskFilterStr.add(((TextView) view4).getText().toString().trim());
                        }
                    }
                    // Selected task names are appended after the selected tag texts, in the same
                    // list.
                    for (TaskNameBean taskNameBean : taskNames) {
                        if (taskNameBean.isSelect()) {
                            taskFilterStr.add(taskNameBean.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {
                    shareFilterStr.clear();
                    for (View view3 : shareFilterViews) {
                        if (view3.isSelected()) {
                            shareFilterStr.add(((TextView) view3).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                // A filter list holding only mSnapType still counts as filtered here, because only
                // its size is checked.
                if (filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    // Removing the pending hide first restarts the 3000 ms timer on each confirm,
                    // so an earlier post cannot hide the new count early.
                    handler.removeCallbacks(hideNumView);
                    // count is read right after initDatas() returns.
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);
                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            // Tapping the backdrop closes the panel without applying anything. Selections left on
            // screen are rebuilt from filterBean the next time it opens.
            case R.id.filter_frame: //筛选界面
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;

            default:
                // Tag views that have no fixed id case are matched by identity in the three filter
                // lists and toggled there.
                for (View view1 : allFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : taskFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                for (View view1 : shareFilterViews) {
                    if (view1.equals(v)) {
                        view1.setSelected(!view1.isSelected());
                    }
                }
                break;
        }
    }


}
