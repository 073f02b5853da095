package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();

    ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    private String dbPath;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, View> nameTabView = new HashMap<>();
    private String showAudioTabName = "";
    private String showWktTabName = "";
    private LinearLayout tabChid;
    private LinearLayout tabScreenshot;

    private boolean mCanCancel ;
    private boolean drawChange;
    private boolean plotAreaChange;
    private ScrollLayout scrollLayout;
    //切片快照
    private LinearLayout photoSnapDetail;
    //外业快照
    private LinearLayout wySnapDetail;
    private LinearLayout tab2;
    //拖动图斑
    private View dikuaiImg;
    private LinearLayout bottomAction;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private View view_draw;
    private View view_bg;
    private View view_task_base;
    private View divider_base;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_task_out;
    private ImageView iv_syn_media;
    private TextView tv_syn_confirm;//确定同步
    private TextView tv_syn_cancel;//取消同步
    private DataExportDialog uploadDialog;
    private BasePhotoFragment photoFragment;
    private boolean isNeedSave;
    private boolean mIsOnlinePreview;

    private StringBuffer strErr = new StringBuffer();

    /**
     * 同步任务&附件弹窗
     */
    private void showSyncTip(View swipRefresh) {
        // Checks run in this order: online login, network, preview mode. The first failure shows
        // its message and nothing else happens.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }

        // The popup is built once and reused. The three toggles keep their selected state between
        // openings.
        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);

            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });

            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });

            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });

            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        //明细界面处于可编辑状态，并有数据发生了改变，先保存
                        if (isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange)) {
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }
                    // Media sync does not depend on the two data options. If all three are
                    // selected, both the data sync and the media sync run.
                    if (iv_syn_media.isSelected()) {//直接调用 媒体同步功能
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                            ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                            photoFragment1.zoomCloudMedia(true);
                        }
                    }
                }
            });

            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });
            // The popup is full screen and focusable. A tap on the dimmed background dismisses it
            // the same way cancel does.
            synPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        synPopupWindow.showAtLocation(swipRefresh, Gravity.TOP | Gravity.START, 0, 0);
    }

    private void showTabFragment(String tabTitle) {
        FragmentTransaction supportFragmentTransaction = supportFragmentManager.m();
        // Every fragment in the manager is hidden first. Then only the tab whose title matches is
        // shown. An unknown title leaves all of them hidden.
        for (Fragment fragment : supportFragmentManager.t0()) {
            supportFragmentTransaction.o(fragment);
        }
        for (String name : tabFragments.keySet()) {
            if (name.equals(tabTitle)) {
                Fragment fragment = tabFragments.get(name);
                supportFragmentTransaction.u(fragment);
                break;
            }
        }
        supportFragmentTransaction.j();
        if (nameTabView.size() != 0) {
            for (String name : nameTabView.keySet()) {
                if (name.equals(tabTitle)) {
                    nameTabView.get(name).setSelected(true);
                } else {
                    nameTabView.get(name).setSelected(false);
                }
            }
        }

        // These fixed tabs are not in nameTabView, so they are deselected here whenever a named
        // tab is shown.
        photoSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);

        // Bottom buttons change only while the scroll panel is not in EXIT state. Otherwise their
        // visibility is left as it was.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    // Cancel mode returns early and leaves the cancel button visible. The line
                    // that hides it is never reached.
                    return;
                }
                // A tab can be both the wkt tab and the audio tab. In that case both the drag
                // button and the recording bar show.
                if (tabTitle.equals(showWktTabName)) {//显示图块管理
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                //如果是录音tab 则显示录音按钮
                if (tabTitle.equals(showAudioTabName)) {
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 分割图斑
     */
    private boolean splitTuban(List<String> wkts, StringBuffer errMsg, List<ConfigTaskTuban> addDataList) {
        // A null errMsg returns false before any check runs. Otherwise errMsg is cleared, so it
        // holds only this call's message.
        if (errMsg == null) {
            return false;
        }
        errMsg.setLength(0);
        if (null == taskInfo) {
            errMsg.append("任务为空");
            return false;
        }

        if (CollectionUtil.isEmpty(wkts)) {
            errMsg.append("分割的数据为空");
            return false;
        }
        // The first geometry rewrites the current record in place, so it keeps its f_id. Every
        // later geometry becomes a new record. The index passed along counts 0, 1, 2… For three
        // wkts, the current record is updated and two records are inserted.
        int i = 0;
        for (String wkt : wkts) {
            //准备要新增的图斑
            if (i == 0) {
                //自己更新一下自己
                ConfigTaskTuban tuban = copyTaskFiled(wkts.get(0), true, i++);
                dataManager.updateData(tuban, "f_id=?", new String[]{getTubanId()});
            } else {
                addDataList.add(copyTaskFiled(wkt, false, i++));
            }
        }

        // The return value reflects only the insert. With a single wkt, the current record is
        // still updated, but nothing is added, so the method returns false with an error message.
        if (!CollectionUtil.isEmpty(addDataList)) {
            return dataManager.insertDatas(addDataList, errMsg);
        } else {
            errMsg.append("得到的分割图斑为空");
            return false;
        }
    }

    private PopupWindow synPopupWindow;
    private View popView;


    //是否开始了定位
    private boolean isStartLocation = false;

    /**
     * Requires the context to be a MainActivity. Any other host fails with a cast error when the
     * object is created.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private void startTrackService() {
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        // The tuban id and business id are stored under the "user" preferences before the service
        // is started.
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationId", tuBanKeyValue.get("f_id"));
        SharedPrefrencesUtil.saveData(mContext, "user", "saveLocationBizId", taskInfo.f_bizid);
        // From Android 8.0 on, a service started from the background must be started as a
        // foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }
        isStartLocation = true;

        ToastUtil.showMsgInCenterLong(mContext, "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束按钮】可结束本次巡查轨迹记录!");
    }


    /**
     * 处理果心栅栏值变化
     */
    private void switchGzlqZs(String value) {
        // The value is stored even when the photo fragment is not the group type. Only "1" and "2"
        // count as applicable.
        tuBanKeyValue.put("f_sfydjzl", value);
        if ("1".equals(value) || "2".equals(value)) {
            tab2.setVisibility(View.GONE);
            wySnapDetail.setVisibility(View.VISIBLE);
        } else {
            tab2.setVisibility(View.VISIBLE);
            wySnapDetail.setVisibility(View.GONE);
        }
        if (null != photoFragment && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            if ("1".equals(value) || "2".equals(value)) {
                ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                photoFragment1.setHasZs(true);
            } else {
                //如果不适用了 需要删除之前上传的果心栅栏
                dataManager.deleteMedia("f_typetype = ? and f_galleryid = ?", new String[]{"2", tuBanKeyValue.get("f_id")});
                refreshLayerDatas(true);
                refreshNavIcon();
                ConfigTaskAutoUiGroupPhotoFragment photoFragment1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                photoFragment1.setHasZs(false);
            }
        }
    }

    /**
     * 打包上传当前图斑至云端
     */
    private void uploadData(final int uploadDbOrMedia, boolean uploadTypeZipEncod) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new DataExportDialog(mContext);
        StringBuilder uploadText = new StringBuilder();
        uploadText.append(" <font color=\"#333333\">打包上传至</font>");
        uploadText.append("<font color=\"#fa5148\">云端</font>");
        uploadDialog.setTitle(Html.fromHtml(uploadText.toString()));
        uploadDialog.setShowTitleBar(true);
        // The dialog can't be dismissed by the user. It stays up until a handler message closes
        // it.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        // Runs off the UI thread. Results go back only through mHandler: 220 for a failed
        // pre-check and 112 for a failed packing step, each carrying the strErr text, and 221 when
        // the current tuban was rejected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only tasks with f_isapprove equal to 1 go through the pre-upload check first.
                // The one business id listed here skips it and goes straight to packing.
                if (taskInfo.f_isapprove == 1 && !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)) {
                    List<String> notUplaodTubanIds = new ArrayList<String>();
                    if (!mApp.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), notUplaodTubanIds, strErr)) {
                        Message msg = new Message();
                        msg.what = 220;
                        msg.obj = strErr.toString();
                        mHandler.sendMessage(msg);
                        return;
                    }
                    // Every tuban id the check rejects gets its status updated. If the current
                    // tuban is among them, the upload stops with message 221 and nothing is
                    // packed.
                    if (notUplaodTubanIds.size() > 0) {
                        for (String f_id : notUplaodTubanIds) {
                            //先修改一下未通过的状态
                            dataManager.updateYtbStatus(f_id, taskInfo.f_tablename);
                            if (f_id.equals(tuBanKeyValue.get("f_id"))) {
                                Message msg = new Message();
                                msg.what = 221;
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                }

                List<ConfigTaskTuban> datas = new ArrayList<>();
                datas.add(configTaskTuban);
                if (!ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                if (!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(datas, strErr)) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                ConfigTaskUploadManager configTaskUploadManager = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext());
                configTaskUploadManager.uploadGallery(mApp, taskInfo.f_bizid, uploadDbOrMedia, uploadTypeZipEncod,datas, mHandler, strErr);
            }
        }).start();
    }


    /**
     * 返回
     */
    private void viewBack() {
        // The layout is torn down before the main activity switches back to its default layout.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).hideBottomBar();
        super.backBtnClick();
        if (tabFragments.size() != 0) {
            ConfigTaskTab3Fragment fragment;
            for (String name : tabFragments.keySet()) {
                fragment = tabFragments.get(name);
            }
        }
    }

    private Projection m_proj;

    private void zoomToBound(ArrayList<GeoPoint> polygon) {
        ArrayList<GeoPoint> tempBound = new ArrayList<GeoPoint>();
        for (GeoPoint p : polygon) {
            // Points are stored as WGS-84. They are shifted to GCJ-02 only when the map is in that
            // system, so the bounds match the tiles.
            if (mApp.is_gcj02) {
                p = GCJ02Util.gps84ToGcj02Geo(p);
            }
            tempBound.add(p);
        }
        MapBounds tbBounds = MapUtil.getMapBounds(m_proj, tempBound);
        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area runs from below the status bar down to above the scroll panel and a 90 dp
        // margin. For example, with a 2000 px screen, maxOffset 800 and 90 dp = 270 px, the bottom
        // edge is at y = 930.
        ScreenPos rightTop = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        ((MainActivity) mContext).getMapView().moveToFitBounds(tbBounds, screenBounds, false, 0.5f);
    }

}
