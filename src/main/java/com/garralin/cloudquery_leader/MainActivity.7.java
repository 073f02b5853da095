package com.garralin.cloudquery_leader;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SdImgServiceBean;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import app.db2.TaskDao;
import h8.m;
import h8.n_2;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import l8.g_2;
import l8.h_2;
import app.location2.LocationOverlay;
import maptype.MapTypeUtil;
import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.AuthorizationPopup;

/**
 * The main map screen. It receives map-manager callbacks and routes returned activity results to
 * the page managers in pageManager by request code.
 */
public class MainActivity extends AppCompatActivity implements MapMgr.OnMapMgrListener, ViewTreeObserver.OnGlobalLayoutListener {
    private ViewGroup contentView;
    private CapMapView mapView;
    private LocationOverlay helper;
    private FrameLayout frameLayout;
    private MapMgr mapMgr;
    private MainReceiver newMsgReceiver;
    private ProgressDialog progressDialog;
    Handler handler;
    private CompositeDisposable disposable;
    private SurveyApp surveyApp;
    private StringBuffer buffer = new StringBuffer();
    private ArrayList<String> missionIds = new ArrayList<>();
    private boolean loaded = false;
    StringBuffer errorLog = new StringBuffer();
    private List<SdImgServiceBean> sdImgServices;
    ViewGroup rootView;
    private TaskDczfPrj dczfPrj;
    private ConfigTaskInfo configTaskInfo;
    int count;
    int index;
    Context context;
    public MgrRegistry pageManager;
    long firstTime = 0L;
    List<ViewGroup> viewGroups = new ArrayList<>();
    private boolean handled = false;
    private long lastTime = 0L;
    int mode;
    private WorkGroup workGroup;
    private int type;

    @Permission(value = "android.permission.ACCESS_FINE_LOCATION", requestCode = 233)
    public void setupLocationOverlay() throws Exception {
        // The location service is set up before the overlay is added, and onCameraPermitted is
        // called last to continue the permission chain.
        surveyApp.initGaodeLocation();
        if (mapMgr != null) {
            // A map helper is created on demand so the overlay can be attached even before an
            // online map exists.
            if (mapMgr.getMapHelper() == null) {
                mapMgr.initOnlineMap();
            }
            helper = mapMgr.getMapHelper().addLocationOverlay(this);
        }

        // If mapMgr is null, helper keeps its previous value, which may be null, and that value is
        // still handed to surveyApp.
        surveyApp.setMyLocationOverlay(helper);
        onCameraPermitted();
    }

    @Permission(value = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"}, requestCode = 233)
    public void setupLocationOverlayWithBackground() throws Exception {
        surveyApp.initGaodeLocation();
        if (mapMgr != null) {
            if (mapMgr.getMapHelper() == null) {
                mapMgr.initOnlineMap();
            }
            helper = mapMgr.getMapHelper().addLocationOverlay(this);
        }

        surveyApp.setMyLocationOverlay(helper);
        onCameraPermitted();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Reset the configuration to its defaults on every access
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void hideMapShowBusiness() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getTaskGroupListMgr().showLayout(1);
        // This stores 7 under SP_LAST_MGR, the same value hideMapShowTask writes.
        SharedPrefrencesUtil.saveData(this.context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudServicesMgr().showLayout();
    }

    @Override
    public void hideMapShowInspection() {
        pageManager.getGridInspectionList().showLayout();
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getSnapGroupsListMgr().showLayout();
    }

    @Override
    public void hideMapShowPathPlan(String pathPlan) {
        pageManager.getTaskGroupDetail().showLayout();
        pageManager.getTaskGroupDetail().setPathPlan(pathPlan);
    }

    @Override
    public void hideMapShowPatrol() {
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        pageManager.getPatrolTaskListMgr().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    @Override
    public void hideMapShowTask(boolean isQuestion) {
        Integer tag = 7;
        setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
        if (isQuestion) {
            // The problem-handling page is opened with a fixed group whose id is "18" and whose
            // parent is "1". createDate is the current time in milliseconds, as text.
            TaskGroup problemHandlingGroup = new TaskGroup();
            problemHandlingGroup.id = "18";
            problemHandlingGroup.name = "问题处置";
            problemHandlingGroup.parentId = "1";
            problemHandlingGroup.createDate = String.valueOf(System.currentTimeMillis());
            pageManager.getDailyTaskListMgr().showLayout(problemHandlingGroup);
        } else {
            TaskGroup cloudGroup = new TaskGroup();
            cloudGroup.id = "11";
            cloudGroup.name = "云核查";
            cloudGroup.parentId = "1";
            cloudGroup.createDate = String.valueOf(System.currentTimeMillis());
            pageManager.getCloudTaskGroupListMgr().showLayout(1);
        }
        // Both branches record 7 as the last page shown.
        SharedPrefrencesUtil.saveData(this.context, "user", "SP_LAST_MGR", tag);
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }

    @Override
    public void hideMapShowWatch(boolean isReal, ImageView watch) {
        boolean isHide = true;
        if (pageManager.getCloudDrawPanel().isLayoutInStack()) {
            // isHide becomes true when the open panel's mode differs from the requested one. The
            // same mode twice toggles the watch off. Either way the old panel is destroyed and
            // removed first, so showWatch always starts from a fresh panel.
            isHide = pageManager.getCloudDrawPanel().isRealMode() ^ isReal;
            pageManager.getCloudDrawPanel().destroyLayout();
            pageManager.getCloudDrawPanel().removeLayout();
        }
        // Showing the watch closes the scroll layout. Hiding it reopens the layout.
        if (isHide) {
            watch.setVisibility(View.VISIBLE);
            pageManager.getCloudDrawPanel().showWatch(isReal);
            watch.setImageResource(com.garralin.cloudquery_gansu.R.mipmap.map_user_on);

            mapMgr.setScrollLayoutToClose();
        } else {
            watch.setVisibility(View.GONE);
            mapMgr.setScrollLayoutToOpen();
        }
    }

    public boolean isSelectedAreaValid() {
        return MapTypeUtil.isValid(getMapType());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // This runs before any resultCode check, so the map sensor is handed back to the location
        // service after every returned activity, including cancelled ones.
        this.surveyApp.getLocationService().setSensor(mapMgr.getSensor());

        // With RESULT_OK, request code 1 falls through every branch and only reaches the common
        // code below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                mapMgr.showMapUser();
            } else if (requestCode == 11) {
                int fromTag = data.getIntExtra("fromTag", 0);
                final PubDef.AreaEntity area = (PubDef.AreaEntity) data.getSerializableExtra("area");
                if (fromTag == SwitchAreaActivity.FROM_OTHER) {
                    // The area is reloaded only when the chosen county differs from the current
                    // one. Picking the same county does nothing.
                    if (!area.countyCode.equals(this.surveyApp.getCurAreaEntity().countyCode)) {
                        progressDialog.setTitle("正在进入" + area.countyName);
                        progressDialog.show();

                        // switchArea runs 100 ms after the dialog is shown, on the thread of
                        // handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The outcome of the switch is kept in loaded. Message 3 is sent
                                // once switchArea returns, whether it succeeded or not.
                                loaded = surveyApp.switchArea(area, errorLog);
                                handler.sendEmptyMessage(3);
                            }
                        }, 100);
                    }
                }
            } else if (requestCode == 12) {
                Task task = new Task();
                task.setCode(data.getStringExtra("taskcode"));
                task.setName(data.getStringExtra("taskname"));
                this.pageManager.getWyjzMgr().addTask(task);
            } else if (requestCode != 1) {
                // Request codes 21 to 25 are all forwarded to the mission detail page, which tells
                // them apart itself.
                if (requestCode == 21 || requestCode == 22 || requestCode == 23
                        || requestCode == 24 || requestCode == 25) {
                    this.pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
                } else if (requestCode == 71) {
                    if (data.getIntExtra("from_tag", 0) != 1) {
                        // Each of the three early returns in this branch also skips the
                        // changeMedia check and super.onActivityResult at the end of the method.
                        return;
                    }
                    boolean fromDetailMonitor = data.getBooleanExtra("isAdd", false);
                    if (!fromDetailMonitor) {
                        return;
                    }
                    boolean isShowGalleryDetail = data.getBooleanExtra("is_show_gallery_detail", false);
                    if (!isShowGalleryDetail) {
                        return;
                    }
                    String pId = data.getStringExtra("gallery_id");
                    // TextUtils.isEmpty already rejects both null and "".
                    if (!TextUtils.isEmpty(pId) && !pId.equals("")) {
                        Gallery gallery = new Gallery();
                        gallery.setId(pId);
                        // The stored gallery is reused only if the database lookup succeeds and
                        // the record has a shape. Otherwise a new gallery is built from the
                        // current location and a place-name lookup.
                        if (!TaskDao.getInstance(this.context).getGalleryByIdFromDb(gallery, errorLog) || TextUtils.isEmpty(gallery.getShape())) {
                            if (null == progressDialog) {
                                progressDialog = new ProgressDialog(this);
                            }
                            progressDialog.show();

                            final String galleryId = pId;
                            Disposable subscription = h8.l_2.e(new n_2<String>() {
                                @Override
                                public void a(m<String> emitter) throws Exception {
                                    StringBuffer strBuf = new StringBuffer();
                                    // Locations are held as integer millionths of a degree, so
                                    // dividing by 1e6 gives degrees. For example, 116397000
                                    // becomes 116.397.
                                    if (!TaskDao.getInstance(context).getPlaceName(surveyApp, helper.getMyLocation().getLongitudeE6() / 1e6, helper.getMyLocation().getLatitudeE6() / 1e6, strBuf, errorLog)) {
                                        emitter.onError(new Throwable(errorLog.toString()));
                                    } else {
                                        emitter.onNext(strBuf.toString());
                                        emitter.onComplete();
                                    }
                                }
                            }).b(RxJavaUtil.<String>transformerToMain())
                                    .D(new g_2<String>() {
                                        @Override
                                        public void accept(String name) throws Exception {
                                            Gallery gallery = new Gallery();
                                            gallery.setId(galleryId);
                                            gallery.setLon(helper.getMyLocation().getLongitudeE6() / 1e6);
                                            gallery.setLat(helper.getMyLocation().getLatitudeE6() / 1e6);
                                            gallery.setName(name);
                                            // The creation time is stored as milliseconds in
                                            // string form.
                                            gallery.setCreatTime(System.currentTimeMillis() + "");
                                            //获取影像的数目
                                            int cloudTotalNum = TaskDao.getInstance(context).getGallerySize(errorLog);
                                            if (cloudTotalNum == -1) {
                                                ToastUtil.showMsgInCenterLong(context, "getGallerySize获取云调查数目出错：" + String.valueOf(errorLog));
                                            } else {
                                                // The gallery count is zero-padded only below 9. A
                                                // count of 3 gives "03号", 9 gives "9号" and 12 gives
                                                // "12号". The place name was already passed to
                                                // setName, so reusing name here does not change it.
                                                name = (cloudTotalNum < 9 ? "0" : "") + cloudTotalNum + "号";
                                                gallery.setGalleryName(name);
                                            }
                                            // The dialog closes before the save. A failed save
                                            // only shows a toast, and the detail page still opens
                                            // with the unsaved gallery.
                                            if (null != progressDialog && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            if (!TaskDao.getInstance(context).saveOrUpdateGallery(gallery, true, errorLog)) {
                                                Toast.makeText(context, "strErr:" + String.valueOf(errorLog), Toast.LENGTH_SHORT).show();
                                            }

                                            if (!isShowGalleryDetail) {
                                                return;
                                            }
                                            setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                                            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, false, false, null, null, null);
                                        }
                                    }, new g_2<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            if (null != progressDialog && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            String err = throwable.getMessage();
                                            Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            // The subscription is kept in disposable so it is cleared along with
                            // the activity's other subscriptions.
                            this.disposable.add(subscription);
                        } else {
                            setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
                            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, false, false, null, null, null);
                        }
                    }
                } else if (requestCode == 13) {
                    // Each quick-snap page is refreshed only if it is currently in the stack, so
                    // closed pages are not touched.
                    if (this.pageManager.getQuickSnapMgr().isLayoutInStack()) {
                        this.pageManager.getQuickSnapMgr().refrashDatas();
                    }
                    if (this.pageManager.getPatrolQuickSnapMgr().isLayoutInStack()) {
                        this.pageManager.getPatrolQuickSnapMgr().refrashDatas();
                    }
                } else if (requestCode == 14) {
                    if (this.pageManager.getDailyTaskTbList().isLayoutInStack()) {
                        this.pageManager.getDailyTaskTbList().refreshDatas();
                    }
                } else if (requestCode == 6) {
                    // The refresh happens only when the extra is present and true. A null intent
                    // or a missing extra leaves the views as they are.
                    if (data != null && data.hasExtra("is_refresh")) {
                        boolean isRefresh = data.getBooleanExtra("is_refresh", false);
                        if (isRefresh) {
                            if (mapMgr != null) {
                                mapMgr.refreshMsgView();
                            }
                            if (this.pageManager.getDailyTaskListMgr().isLayoutInStack()) {
                                this.pageManager.getDailyTaskListMgr().refreshMsgView();
                            }
                        }
                    }
                } else if (requestCode == 15) {
                    if (null != data) {
                        final String qrContent = data.getStringExtra("codedContent");

                        // QR content is routed by prefix in this order: "login:", "workGroup:",
                        // "Tools:", then anything starting with "http" (https included).
                        // Everything else is treated as a user search key.
                        if (qrContent.startsWith("login:")) {
                            AlertDialog loginDialog = new AlertDialog.Builder(context, com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                    .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            disposable.add(h8.e_2.i(qrContent)
                                                    .f(new h_2<String, qa.b_2<Boolean>>() {
                                                        @Override
                                                        public qa.b_2<Boolean> apply(String s) throws Exception {
                                                            if (s.contains(":")) {
                                                                // The key is the text between the first and second
                                                                // colon. For example, "login:abc" gives "abc", and
                                                                // "login:a:b" gives "a".
                                                                String key = s.split(":")[1];
                                                                boolean result = surveyApp.getSurveyLogic()
                                                                        .loginQRCode(key, errorLog);
                                                                if (result) {
                                                                    return h8.e_2.i(result);
                                                                } else {
                                                                    return h8.e_2.d(new Throwable(errorLog.toString()));
                                                                }
                                                            } else {
                                                                return h8.e_2.i(false);
                                                            }
                                                        }
                                                    })
                                                    .b(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                    .l(new g_2<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean aBoolean) throws Exception {
                                                            ToastUtil.showMsg(context, aBoolean ? "登录成功!" : "返回的key错误!");
                                                            dialog.dismiss();
                                                        }
                                                    }, new g_2<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            ToastUtil.showMsg(context, throwable.toString());
                                                            dialog.dismiss();
                                                        }
                                                    }));
                                        }
                                    }).o("确认登录?").create();
                            loginDialog.show();
                        } else if (qrContent.startsWith("workGroup:")) {
                            // 加入工作组
                            AlertDialog groupDialog = new AlertDialog.Builder(context, com.garralin.mobile.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                                    .setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            disposable.add(h8.e_2.i(qrContent)
                                                    .f(new h_2<String, qa.b_2<Boolean>>() {
                                                        @Override
                                                        public qa.b_2<Boolean> apply(String qrcode) throws Exception {
                                                            // The full QR string, including the "workGroup:"
                                                            // prefix, is sent to the server.
                                                            boolean key = surveyApp.getSurveyLogic()
                                                                    .applyWorkGroupByQRCode(qrcode, errorLog);
                                                            if (key) {
                                                                return h8.e_2.i(key);
                                                            } else {
                                                                return h8.e_2.d(new Throwable(errorLog.toString()));
                                                            }
                                                        }
                                                    })
                                                    .b(RxJavaUtil.<Boolean>flowableTransformerToMain())
                                                    .l(new g_2<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean aBoolean) throws Exception {
                                                            dialog.dismiss();
                                                            ToastUtil.showMsgInCenterLong(context, aBoolean ? "加入成功!" : "加入失败!");

                                                        }
                                                    }, new g_2<Throwable>() {
                                                        @Override
                                                        public void accept(Throwable throwable) throws Exception {
                                                            dialog.dismiss();
                                                            ToastUtil.showMsgInCenterLong(context, "加入失败：" + throwable.getMessage());
                                                        }
                                                    }));
                                        }
                                    }).o("确认加入?").create();
                            groupDialog.show();
                        } else if (qrContent.startsWith("Tools:")) {
                            //授权信息二维码
                            String groupQrCode = qrContent.substring(6);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(groupQrCode);
                            } catch (JSONException e) {
                                ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
                                return;
                            }
                            AuthorizationPopup popup = new AuthorizationPopup(context, json);
                            popup.showAtLocation(rootView.getRootView(), Gravity.BOTTOM, 0, 0);

                        } else if (qrContent.startsWith("http")) {
                            // 跳到网页
                            Uri uri = Uri.parse(qrContent);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            //查找用户
                            progressDialog.setTitle("用户搜索中…");
                            progressDialog.show();
                            final Personal personal = new Personal();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {

                                    final boolean searchSuccess = surveyApp.getSurveyLogic()
                                            .searchWorkGroupInfoToServer(qrContent, personal, errorLog);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (searchSuccess) {
                                                progressDialog.dismiss();
                                                // The search fills personal. An empty id after a
                                                // successful search means no user matched.
                                                if (!TextUtils.isEmpty(personal.getId())) {
                                                    // The current user and existing friends open the
                                                    // detail page with 2 as the third argument. Anyone
                                                    // else gets 1.
                                                    if (personal.getId().equals(surveyApp.getUserID()) || personal.isMyFriend()) {
                                                        PersonalDetailActivity.start(context, personal, 2, 2);
                                                    } else {

                                                        PersonalDetailActivity.start(context, personal, 1, 2);
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(context, "用户不存在！" + errorLog.toString());
                                                }
                                            } else {
                                                progressDialog.dismiss();
                                                ToastUtil.showMsg(context, "用户搜索失败！" + errorLog.toString());
                                            }
                                        }
                                    });
                                }
                            });

                        }
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    if (requestCode == 223) {
                        // The region list arrives as a serialized extra. A null or empty list
                        // leaves both config lists untouched.
                        Bundle bundle = data.getExtras();
                        List<RegionBean> regionList = (List<RegionBean>) bundle.getSerializable("regionList");
                        if (regionList != null && regionList.size() > 0) {
                            // The ids are joined with commas, so ids 3 and 7 give "3,7". The size
                            // check above keeps the builder non-empty, so deleteCharAt always
                            // removes the trailing comma.
                            StringBuilder zyqStr = new StringBuilder();
                            for (RegionBean bean : regionList) {
                                zyqStr.append(bean.getId());
                                zyqStr.append(",");
                            }
                            zyqStr.deleteCharAt(zyqStr.length() - 1);

                            // Only one list receives the ids. The config task list is checked
                            // before the auto list.
                            if (pageManager.getConfigTaskListMgr().isLayoutInStack()) {
                                pageManager.getConfigTaskListMgr().registZyq(zyqStr.toString());
                            } else if (pageManager.getConfigTaskAutoListMgr().isLayoutInStack()) {
                                pageManager.getConfigTaskAutoListMgr().registZyq(zyqStr.toString());
                            }
                        }
                    } else if (requestCode == 10003) {
                        // A missing "isAdd" extra counts as an addition.
                        boolean isAdd = data.getBooleanExtra("isAdd", true);
                        if (isAdd) {
                            if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                                this.pageManager.getConfigZjdPlotAreaMgr().takeMediaFinish();
                            }
                        }
                    } else if (requestCode == 1112) {
                        ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                        if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                            this.pageManager.getConfigZjdPlotAreaMgr().pickPhoto(paths);
                        }
                    } else if (requestCode == 1113) {
                        Media delMedia = (Media) data.getSerializableExtra("deleteMedia");
                        if (this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
                            this.pageManager.getConfigZjdPlotAreaMgr().deleteMedia(delMedia);
                        }
                    } else if (requestCode == 10000) {
                        // The returned intent is passed on unchanged to start screen sharing.
                        this.surveyApp.startShareScreen(data);
                    } else if (requestCode == 2222 && this.pageManager.getTaskGroupListMgr().isLayoutInStack() && this.pageManager.getTaskGroupListMgr().isVisible()) {
                        this.pageManager.getTaskGroupListMgr().installApk();
                    }
                } else if (requestCode == 23 || requestCode == 24) {
                    this.pageManager.getMissionDetail().handleActivityResult(requestCode, resultCode, data);
                }
            }

        }

        // This check sits outside the RESULT_OK block because resultCode 2 is not RESULT_OK. A
        // media change reported with result 2 is still applied when the plot-area page is open.
        if (requestCode == 1113 && resultCode == 2 && this.pageManager.getConfigZjdPlotAreaMgr().isLayoutInStack()) {
            Media changeMedia = (Media) data.getSerializableExtra("changeMedia");
            this.pageManager.getConfigZjdPlotAreaMgr().changeMedia(changeMedia);
        }

        // super runs last, so the superclass receives every result except those where an earlier
        // branch returns.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
