/*
 * Lists offline map layers and manages their downloads. On creation it either syncs the local
 * layer table with the server on a worker thread or reads the table directly, then builds two
 * lists: every layer, and those whose download state is above 0. Downloads run as DownloadTask
 * objects on worker threads. They and their DownloadListener change the layer's state, save it and
 * call showMessageOnUi to refresh both adapters. The state drives the UI: 0 not started, 1
 * running, 3 failed, cancelled or paused, 4 finished.
 */
package com.garralin.cloudquery_leader.offline;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import app.download.FileDownloader;
import app.offlinemap2.OfflineLayerBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class OfflineLayerActivity extends Activity {

    /**
     * Set to this activity in onCreate before initViews. DownloadTask and DownloadListener read it
     * to reach UserDbManager and ToastUtil.
     */
    Context context;
    private ImageView backIcon;
    private SegmentControl segmentControl;
    private View refreshLayout;
    private RecyclerView offlineRecycler;
    private RecyclerView manageRecycler;
    private OfflineLayerBinder offlineAdapter;
    private OfflineLayerBinder manageAdapter;
    private PopupWindow popupWindow;
    /**
     * Every layer read from the database. loadLayerLists rebuilds it, and it backs the first list.
     */
    private List<ConfigLayer> offlineLayers = new ArrayList<>();
    /**
     * The subset of offlineLayers with state above 0, holding the same objects, so a state change
     * made by a download shows in both lists.
     */
    private List<ConfigLayer> downloadedLayers = new ArrayList<>();
    private SurveyApp surveyApp;
    private final int maxConcurrent = 5;
    private List<ConfigLayer> pendingLayers = new ArrayList<>();
    private Queue<ConfigLayer> downloadQueue = new LinkedList<>();

    /**
     * Reached from the popup's download button. An empty URL only shows a toast and leaves the
     * state as it was. Otherwise a task is started, the layer is marked 1 and saved, and both
     * lists refresh. The layer is already in downloadedLayers because the popup opens from that
     * list, so that list is not rebuilt here.
     */
    private void startDownload(ConfigLayer layer) {
        if (TextUtils.isEmpty(layer.getDownloadUrl())) {
            ToastUtil.showMsgInCenterLong(context, "下载链接为空");
            return;
        } else {
            startDownloadTask(layer);
            layer.setDownloadState(1);
            UserDbManager.getInstance(context.getApplicationContext()).saveConfigLayer(layer, errorMsg);
            manageAdapter.notifyDataSetChanged();
            offlineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from worker threads by DownloadTask and DownloadListener. Adapter refreshes must run
     * on the UI thread, so the whole body is posted there. A null or empty message refreshes
     * without a toast.
     */
    final void showMessageOnUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offlineAdapter.notifyDataSetChanged();
                manageAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showMsgInCenterLong(context, message);
                }
            }
        });
    }

    /**
     * Cancels a transfer only when the layer is marked 1 and the downloader still reports its URL.
     * It then deletes the .mbtiles file at the path DownloadTask wrote, resets the state to 0 and
     * drops the layer from the download list. The layer stays in offlineLayers, where it can be
     * downloaded again.
     */
    private void deleteDownload(ConfigLayer layer) {
        if (layer.getDownloadState() == 1) {
            if (FileDownloader.isDownloading(layer.getDownloadUrl())) {
                FileDownloader.cancel(layer.getDownloadUrl());
            }
        }
        File file = new File(SurveyApp.OFFLINE_LAYER_PATH + File.separator + layer.getName() + ".mbtiles");
        if (file.exists()) {
            file.delete();
        }
        layer.setDownloadState(0);
        downloadedLayers.remove(layer);
        UserDbManager.getInstance(context.getApplicationContext()).saveConfigLayer(layer, errorMsg);
        manageAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();
    }

    /**
     * Each call starts a separate DownloadTask on a worker thread through ThreadUtil and returns
     * at once.
     */
    private void startDownloadTask(ConfigLayer layer) {
        ThreadUtil.runOnSubThreadC(new DownloadTask(this, layer));
    }

    /**
     * Passed to every UserDbManager call and to the server request, and the sync failure toast
     * shows its contents. Worker threads use it too, and StringBuffer's methods are synchronized.
     */
    StringBuffer errorMsg = new StringBuffer();

    /**
     * Without a network connection or an online login, the layer table is used as stored.
     * Otherwise the refresh indicator shows, and a worker thread reads the local table and the
     * server list and reconciles them by id. It then reloads the lists on the UI thread whether or
     * not the server call succeeded.
     */
    private void syncLayers() {
        if ((!ConnectUtil.isNetworkConnected(context)) || (!surveyApp.isOnlineLogin())) {
            loadLayerLists();
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    List<ConfigLayer> localLayerList = new ArrayList<>();
                    UserDbManager.getInstance(context.getApplicationContext()).getConfigLayerList(localLayerList, errorMsg);
                    List<ConfigLayer> serverLayerList = new ArrayList<>();
                    boolean success = surveyApp.getSurveyLogic().getMyMapServer(serverLayerList, errorMsg);
                    if (success) {
                        ConfigLayer configLayer = new ConfigLayer();
                        configLayer.setId("test_offline");
                        configLayer.setName("离线测试");
                        configLayer.setDownloadState(4);
                        configLayer.setLocalPath(PubDef.APP_PATH + File.separator + "38.mbtiles");
                        serverLayerList.add(configLayer);


                        // Example: local {A, B} and server {B, C} give deletedLayer = {A} and
                        // addLayer = {C}. B is matched, and its open flag is copied from the local
                        // record onto the server object. Matched layers are not saved, so their
                        // stored download state and other local fields stay as they were.
                        boolean isChange = false;
                        List<ConfigLayer> deletedLayer = new ArrayList<>();
                        for (ConfigLayer localLayer : localLayerList) {
                            boolean found = false;
                            for (ConfigLayer serverLayer : serverLayerList) {
                                if (serverLayer.getId().equals(localLayer.getId())) {
                                    found = true;
                                    //同步开关状态
                                    serverLayer.setOpen(localLayer.isOpen());
                                    break;
                                }
                            }
                            if (!found) {
                                deletedLayer.add(localLayer);
                                isChange = true;
                            }
                        }
                        List<ConfigLayer> addLayer = new ArrayList<>();
                        for (ConfigLayer serverLayer : serverLayerList) {
                            boolean found = false;
                            for (ConfigLayer localLayer : localLayerList) {
                                if (serverLayer.getId().equals(localLayer.getId())) {
                                    found = true;
                                    //同步开关状态
                                    serverLayer.setOpen(localLayer.isOpen());
                                    break;
                                }
                            }
                            if (!found) {
                                addLayer.add(serverLayer);
                                isChange = true;
                            }
                        }


                        // A removed layer loses both its database row and the .mbtiles file named
                        // after it, and new server layers are saved as returned. If nothing
                        // differs, the database is left untouched.
                        if (isChange) {//本地与服务器图层不一致，更新本地
                            for (ConfigLayer layer : deletedLayer) {
                                UserDbManager.getInstance(context.getApplicationContext()).deleteConfigLayer(layer.getId(), errorMsg);
                                File file = new File(SurveyApp.OFFLINE_LAYER_PATH + File.separator + layer.getName() + ".mbtiles");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            for (ConfigLayer label : addLayer) {
                                UserDbManager.getInstance(context.getApplicationContext()).saveConfigLayer(label, errorMsg);
                            }
                        }
                    }

                    // On failure the database was not changed, and the lists are still reloaded
                    // from it before the error toast.
                    final boolean finalSuccess = success;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadLayerLists();
                            refreshLayout.setVisibility(View.GONE);

                            if (!finalSuccess) {
                                ToastUtil.showMsgInCenterLong(context, "获取在线数据失败：" + errorMsg.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The back icon closes the activity. The segment control toggles visibility between the
     * all-layers list at index 0 and the download list at index 1.
     */
    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                switch (index) {
                    case 0:
                        offlineRecycler.setVisibility(View.VISIBLE);
                        manageRecycler.setVisibility(View.GONE);
                        break;
                    case 1:
                        offlineRecycler.setVisibility(View.GONE);
                        manageRecycler.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds both lists from the database and creates fresh adapters each time, so it can run
     * again after a sync. If the read fails, it returns before the adapters are replaced and
     * before the segment control is enabled. At the end, each layer stored with state 1 gets a new
     * DownloadTask, so downloads recorded as running start again when the screen loads.
     */
    private void loadLayerLists() {
        offlineLayers.clear();
        downloadedLayers.clear();
        boolean success = UserDbManager.getInstance(context.getApplicationContext()).getConfigLayerList(offlineLayers, errorMsg);
        if (!success) {
            ToastUtil.showMsgInCenterLong(context, "获取数据失败");
            return;
        }
        for (ConfigLayer layer : offlineLayers) {
            // Any nonzero state counts, so running, failed, paused and finished layers all appear
            // in the download list.
            if (layer.getDownloadState() > 0) {
                downloadedLayers.add(layer);
            }
        }
        offlineAdapter = new OfflineLayerBinder();
        offlineAdapter.setOnLayerActionListener(new OfflineLayerBinder.LayerActionListener() {
            @Override
            public void onStateClick(ConfigLayer layer, int position) {
                // Only a layer at state 0 reacts to a tap here; layers in other states are handled
                // from the download list's popup.
                if (layer.getDownloadState()==0){
                    if (TextUtils.isEmpty(layer.getDownloadUrl())) {
                        ToastUtil.showMsgInCenterLong(context, "下载链接为空");
                        return;
                    } else {
                        startDownloadTask(layer);
                        layer.setDownloadState(1);
                        UserDbManager.getInstance(context.getApplicationContext()).saveConfigLayer(layer, errorMsg);
                        offlineAdapter.notifyItemChanged(position);
                        // downloadedLayers is rebuilt rather than appended to, so the new layer
                        // takes its place in offlineLayers order.
                        downloadedLayers.clear();
                        for (ConfigLayer item : offlineLayers) {
                            if (item.getDownloadState() > 0) {
                                downloadedLayers.add(item);
                            }
                        }
                        // RecyclerView throws IllegalStateException if notifyDataSetChanged is
                        // called while it computes a layout, so the refresh is posted to run after
                        // the current pass.
                        if (manageRecycler.isComputingLayout()) {
                            // 如果RecyclerView正在计算布局，延迟更新
                            manageRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    manageAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // 否则立即更新
                            manageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onItemClick(ConfigLayer layer, int position) {

            }
        });
        offlineAdapter.setDatas(offlineLayers);
        offlineRecycler.setAdapter(offlineAdapter);
        manageAdapter = new OfflineLayerBinder();
        // In the download list, a tap on the state control and a tap on the row both open the
        // action popup.
        manageAdapter.setOnLayerActionListener(new OfflineLayerBinder.LayerActionListener() {
            @Override
            public void onStateClick(ConfigLayer layer, int position) {
                onItemClick(layer, position);
            }

            @Override
            public void onItemClick(ConfigLayer layer, int position) {
                showLayerPopup(layer);
            }
        });
        manageAdapter.setDatas(downloadedLayers);
        manageRecycler.setAdapter(manageAdapter);
        // Enabled only here, once both adapters exist. initViews disables it so the tabs can't
        // switch before the lists load.
        segmentControl.setClickable(true);
        for (ConfigLayer layer : downloadedLayers) {
            if (layer.getDownloadState() == 1) {
                startDownloadTask(layer);
            }
        }
    }

    private void initViews() {
        backIcon = findViewById(R.id.title_iv_back);
        segmentControl = findViewById(R.id.title_seg);
        segmentControl.setText("专题列表", "下载管理");
        segmentControl.setSelectedIndex(0);
        segmentControl.setClickable(false);
        refreshLayout = findViewById(R.id.ly_refresh_apply);
        offlineRecycler = findViewById(R.id.recycler_offline);
        manageRecycler = findViewById(R.id.recycler_manage);
        offlineRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        manageRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    /**
     * The popup offers pause only for state 1. The transfer is cancelled if the downloader still
     * reports it, and the layer is stored as 3 either way, the same state a failure leaves. To
     * continue, the user starts the download again from the popup.
     */
    private void pauseDownload(ConfigLayer layer) {
        if (layer.getDownloadState() == 1) {
            if (FileDownloader.isDownloading(layer.getDownloadUrl())) {
                FileDownloader.cancel(layer.getDownloadUrl());
            }
        }
        layer.setDownloadState(3);
        UserDbManager.getInstance(context.getApplicationContext()).saveConfigLayer(layer, errorMsg);
        manageAdapter.notifyDataSetChanged();
        offlineAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a full-screen popup for one layer with download, pause and delete actions, and the
     * layer's state decides which of these buttons show. Tapping the backdrop or the dismiss
     * button closes it, while the action buttons leave it open. Each call replaces the popupWindow
     * field, which onDestroy uses to close a popup still showing.
     */
    private void showLayerPopup(ConfigLayer layer) {
        final View contentView = LayoutInflater.from(this.context).inflate(R.layout.offline_layer_pop_layout, null);
        final View parentView = contentView.findViewById(R.id.parent_layout);
        View bottomView = contentView.findViewById(R.id.bottom_view);
        TextView tvName = contentView.findViewById(R.id.tv_name);
        Button btnDownload = contentView.findViewById(R.id.btn_download);
        Button btnPause = contentView.findViewById(R.id.btn_pause);
        Button btnDel = contentView.findViewById(R.id.btn_del);
        Button btnDismiss = contentView.findViewById(R.id.btn_dismiss);
        tvName.setText(layer.getName());
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload(layer);
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseDownload(layer);
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDownload(layer);
            }
        });
        // Example: a failed layer at state 3 shows download and delete, while a finished one at 4
        // shows only delete. Any other state leaves the buttons as the layout sets them.
        switch (layer.getDownloadState()) {
            case 0:
                btnDownload.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                btnDel.setVisibility(View.GONE);
                break;
            case 1:
                btnDownload.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.VISIBLE);
                break;
            case 3:
                btnDownload.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.GONE);
                btnDel.setVisibility(View.VISIBLE);
                break;
            case 4:
                btnDownload.setVisibility(View.GONE);
                btnPause.setVisibility(View.GONE);
                btnDel.setVisibility(View.VISIBLE);
                break;
        }
        // The last argument makes the popup focusable, so it takes touches and the back key. It is
        // shown from the root view at the top-left corner and covers the screen.
        popupWindow = new PopupWindow(
                contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(backIcon.getRootView(), Gravity.START | Gravity.TOP, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set before initViews and syncLayers, which use it for layout managers
        // and database access. setListeners runs before syncLayers so the controls are wired when
        // the lists load.
        super.onCreate(savedInstanceState);
        setContentView(com.garralin.cloudquery_gansu.R.layout.activity_offline_layer);
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplicationContext();
        initViews();
        setListeners();
        syncLayers();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity ends would leak its window, so it is dismissed
        // first.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
