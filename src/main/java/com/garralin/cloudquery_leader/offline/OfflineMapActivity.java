/*
 * Hosts an offline map screen whose segment control switches between a city list fragment and a
 * local manage fragment, loading the online map list once and keeping it in static OfflineMapUtil
 * state. Download callbacks from the map manager update each matching city's check status, then
 * post what-codes 2 to 6 to both fragments' handlers. Downloads are serialized through the static
 * pendingDownloads queue: a start reporting code -27 enqueues the request, and a successful stop
 * or finish dequeues the oldest entry and starts it on a worker thread. onCreate must run
 * initViews before showInitialFragment and loadOfflineMaps, because the load callback touches both
 * segmentControl and listFragment.
 */
package com.garralin.cloudquery_leader.offline;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;

import com.garralin.cloudquery_leader.util.PinyinUtil;

import app.offlinemap.OfflineMapStatusUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import garralin.tdtlibrary.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// 离线地图管理Activity
public class OfflineMapActivity extends Activity {
    private ImageView backButton;   // 返回按钮
    private SegmentControl segmentControl;  // 顶部切换控件
    private FrameLayout fragmentContainer;  // Fragment容器
    private Fragment currentFragment;   // 当前显示的Fragment

    // 底部布局
    private RelativeLayout downloadLayout;  // 下载布局
    private RelativeLayout downloadDelLayout;   // 下载和删除布局
    private RelativeLayout delLayout;    // 删除布局

    // Fragment实例
    private OfflineCityListFragment listFragment;
    private OfflineMapManageFragment localFragment;
    /**
     * Set by loadOfflineMaps and again in onCreate; read by the download listener and
     * startDownload, so it must be non-null before any callback fires.
     */
    private OfflineMapUtil offlineMapUtil = null;
    /**
     * Kept so the segment listener can reach the input method service and cast back to this
     * Activity for its window token.
     */
    private Context context = null;

    // 等待下载的任务队列
    // key 0：离线地图名称 key 1：下载类型
    public static LinkedList<Map<Integer, Object>> pendingDownloads = new LinkedList<Map<Integer, Object>>();

    // 下载结果回调监听器
    private TOfflineMapManager.OnDownLoadResult downLoadResult = new TOfflineMapManager.OnDownLoadResult() {
        // Each notification below obtains two separate Message objects, because one Message can be
        // queued on only one handler at a time and both fragments need their own copy.
        @Override
        public void onDownLoadData(String mapName, int downloadType, int downloadCode) {
            Log.i("offlinemap--msg", mapName + "download data");
            // 通知两个Fragment刷新
            if (downloadCode == 0) {
                // Only a zero code triggers the refresh; other codes are logged and otherwise
                // ignored.
                Message message = Message.obtain();
                message.what = 6;
                Message message2 = Message.obtain();
                message2.what = 6;
                if (listFragment != null) {
                    listFragment.getHandler().sendMessage(message);
                }
                if (localFragment != null) {
                    localFragment.getHandler().sendMessage(message2);
                }
            }
        }

        @Override
        public void onDownLoadDelete(String mapName, int downloadType, int downloadCode) {
            Log.i("offlinemap--msg", mapName + "download delete");
            // 离线地图删除
            if (downloadCode == 0) {
                // Resets the deleted city to NOTCHECK in every admin set; the inner break stops at
                // the first name match within a set, but the outer loop still scans all sets.
                List<SelfMapAdminSet> mapAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
                for (int i = 0; i < mapAdminSets.size(); i++) {
                    List<SelfCity> cities = mapAdminSets.get(i).getSelfCities();
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j).getCity().getName().equals(mapName)) {
                            cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                            break;
                        }
                    }
                }
                // What-code 5 tells both fragments a deletion finished so they can redraw their
                // lists.
                Message message = Message.obtain();
                message.what = 5;
                Message message2 = Message.obtain();
                message2.what = 5;
                if (listFragment != null) {
                    listFragment.getHandler().sendMessage(message);
                }
                if (localFragment != null) {
                    localFragment.getHandler().sendMessage(message2);
                }
            }
        }

        @Override
        public void onDownLoadOver(String mapName, int downloadType, int downloadCode) {
            Log.i("offlinemap--msg", mapName + "download over");
            // 离线地图下载结束
            if (downloadCode == 0) {
                // Walks the cached admin sets the same way as the delete handler, but recomputes
                // status from the image and vector map info of the finished city.
                List<SelfMapAdminSet> mapAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
                for (int i = 0; i < mapAdminSets.size(); i++) {
                    List<SelfCity> cities = mapAdminSets.get(i).getSelfCities();
                    for (int j = 0; j < cities.size(); j++) {
                        if (cities.get(j).getCity().getName().equals(mapName)) {
                            TOfflineMapInfo tmpMapInfo = OfflineMapStatusUtil.getImageInfo(cities.get(j).getCity(),
                                    offlineMapUtil);
                            TOfflineMapInfo vecMapInfo = OfflineMapStatusUtil.getVectorInfo(cities.get(j).getCity(),
                                    offlineMapUtil);
                            // Example: if both image and vector report state 3, the city becomes
                            // NOTCHECKABLE and can no longer be ticked; if only one does, it goes
                            // back to NOTCHECK so the other type can still be selected.
                            if (tmpMapInfo.getState() == 3 && vecMapInfo.getState() == 3) {
                                cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
                            } else {
                                cities.get(j).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                            }
                            break;
                        }
                    }
                }

                // Finishing one download frees the slot, so the oldest queued request is started
                // before the fragments are told about the finish.
                if (pendingDownloads.size() > 0) {
                    Map<Integer, Object> downloadItem = pendingDownloads.removeFirst();
                    if (downloadItem != null) {
                        String cityName = (String) downloadItem.get(0);
                        // Key 1 holds an Integer put by onDownLoadStart, so the unboxing cast
                        // matches what was stored.
                        int mapType = (Integer) downloadItem.get(1);
                        startDownload(cityName, mapType);
                    }
                }

                Message message = Message.obtain();
                message.what = 4;
                Message message2 = Message.obtain();
                message2.what = 4;
                if (listFragment != null) {
                    listFragment.getHandler().sendMessage(message);
                }
                if (localFragment != null) {
                    localFragment.getHandler().sendMessage(message2);
                }

                // The action string is used as it stands; any receiver must register for exactly
                // this spelling.
                Intent broadCast = new Intent("offlienmap.change");
                sendBroadcast(broadCast);
            }
        }

        @Override
        public void onDownLoadStart(String mapName, int downloadType, int downloadCode) {
            Log.i("offlinemap--msg", mapName + "download start");
            // 离线地图下载开始
            Message message = Message.obtain();
            // Unlike the other callbacks this one notifies regardless of the code, passing it in
            // arg1 so the fragments can react to failures too.
            message.what = 3;
            message.arg1 = downloadCode;
            Message message2 = Message.obtain();
            message2.what = 3;
            message2.arg1 = downloadCode;
            if (listFragment != null) {
                listFragment.getHandler().sendMessage(message);
            }
            if (localFragment != null) {
                localFragment.getHandler().sendMessage(message2);
            }

            // A start reporting -27 is not dropped but remembered. HashMap equality makes
            // contains() reject duplicates: two -27 starts for the same name and type leave a
            // single entry.
            if (downloadCode == -27) {
                Map<Integer, Object> downloadItem = new HashMap<Integer, Object>();
                downloadItem.put(0, mapName);
                downloadItem.put(1, downloadType);
                if (!pendingDownloads.contains(downloadItem)) {
                    pendingDownloads.addLast(downloadItem);
                }
            }
        }

        @Override
        public void onDownLoadStop(String mapName, int downloadType, int downloadCode) {
            Log.i("offlinemap--msg", "download stop");
            // 离线地图暂停
            if (downloadCode == 0) {
                // 有下载任务被暂停时，判断是否有其他任务处于等待状态，如果有则开始该任务
                if (pendingDownloads.size() > 0) {
                    // Same dequeue step as onDownLoadOver, so a paused task hands its slot to the
                    // next waiting request.
                    Map<Integer, Object> downloadItem = pendingDownloads.removeFirst();
                    if (downloadItem != null) {
                        String cityName = (String) downloadItem.get(0);
                        int mapType = (Integer) downloadItem.get(1);
                        startDownload(cityName, mapType);
                    }
                }

                Message message = Message.obtain();
                message.what = 2;
                Message message2 = Message.obtain();
                message2.what = 2;
                if (listFragment != null) {
                    listFragment.getHandler().sendMessage(message);
                }
                if (localFragment != null) {
                    localFragment.getHandler().sendMessage(message2);
                }
            }
        }
    };

    // 切换Fragment
    private void switchFragment(Fragment targetFragment) {
        // Skipping the transaction when the target is already current avoids hiding and re-showing
        // the same fragment.
        if (!targetFragment.equals(currentFragment)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Fragments are added on first use only and afterwards toggled with hide/show, so
            // their state and handlers survive switching.
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.activity_offlinemap_fl, targetFragment);
            }
            // currentFragment must be non-null here; showInitialFragment guarantees that by
            // setting it during onCreate.
            transaction.hide(currentFragment).show(targetFragment).commit();
            currentFragment = targetFragment;
        }
    }

    // 加载离线地图数据
    private void loadOfflineMaps() {
        // The callback runs when the list request completes and writes the result into static
        // OfflineMapUtil state that later visits reuse.
        offlineMapUtil = OfflineMapUtil.getInstance(OfflineMapActivity.this, new TOfflineMapManager.OnGetMapsResult() {
            @Override
            public void onGetResult(ArrayList<TOfflineMapManager.MapAdminSet> mapAdminSets, int code) {
                // On a non-zero code nothing is stored and the segment control stays disabled.
                if (code == 0) {
                    // Area code 000001 keeps every admin set; any other code is filtered down to
                    // the set whose name matches the area name.
                    if (Common.AREACODE.equals("000001")) {
                        OfflineMapUtil.setOnLineMapAdminSets(mapAdminSets);
                    } else {
                        // 只显示与当前区域编码对应的地图，找不到时显示第一个
                        ArrayList<TOfflineMapManager.MapAdminSet> newMapAdminSets = new ArrayList<>();
                        String cityName = PinyinUtil.getAreaNameByCode(Common.AREACODE);
                        for (TOfflineMapManager.MapAdminSet mapAdminSet:mapAdminSets)
                        {
                            if (mapAdminSet.getName().equals(cityName))
                            {
                                newMapAdminSets.add(mapAdminSet);
                            }
                        }
                        // Example: with three sets and no name match, only the first set is kept;
                        // with an empty result, the list stays empty.
                        if (newMapAdminSets.size() == 0 && mapAdminSets.size() > 0)
                            newMapAdminSets.add(mapAdminSets.get(0));

                        OfflineMapUtil.setOnLineMapAdminSets(newMapAdminSets);
                    }
                    // listFragment already exists because onCreate calls showInitialFragment
                    // before this method.
                    listFragment.loadMapData();
                    segmentControl.setClickable(true);
                }
            }
        });
        // Triggers the request whose result arrives in the callback above.
        offlineMapUtil.getOfflineMapList();
    }

    // 显示初始Fragment
    private void showInitialFragment(List<SelfMapAdminSet> mapAdminSets) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // With no cached sets the list fragment is created empty and filled later through
        // loadMapData; otherwise it is built from the cache directly.
        if (CollectionUtil.isEmpty(mapAdminSets))
            listFragment = new OfflineCityListFragment();
        else
            listFragment = new OfflineCityListFragment(mapAdminSets);
        transaction.add(R.id.activity_offlinemap_fl, listFragment);
        transaction.show(listFragment).commit();

        // Recorded so switchFragment has a fragment to hide on the first switch.
        currentFragment = listFragment;
    }

    // 初始化视图
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.title_iv_back);
        segmentControl = (SegmentControl) findViewById(R.id.title_seg);
        fragmentContainer = (FrameLayout) findViewById(R.id.activity_offlinemap_fl);
        downloadLayout = (RelativeLayout) findViewById(R.id.offlinemap_download_layout);
        downloadDelLayout = (RelativeLayout) findViewById(R.id.offlinemap_download_del_layout);
        delLayout = (RelativeLayout) findViewById(R.id.offlinemap_del_layout);

        // 设置返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置分段控制器
        segmentControl.setSelectedIndex(0);
        // Disabled until the map list is available. When cached admin sets exist, onCreate turns it
        // back on.
        segmentControl.setClickable(false);
        // Index 0 returns to the city list; index 1 opens the manage fragment.
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int index) {
                switch (index) {
                    case 0:
                        switchFragment(listFragment);
                        break;
                    case 1:
                        // Hides the soft keyboard before leaving the list, since the manage page
                        // has no use for input left open there.
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
                        // The manage fragment is created lazily on its first selection, using the
                        // admin sets cached at that moment.
                        if (localFragment == null) {
                            localFragment = new OfflineMapManageFragment(OfflineMapUtil.getOnLineSelfMapAdminSets());
                        }
                        switchFragment(localFragment);
                        break;
                }
            }
        });
    }

    // 开始下载数据
    private void startDownload(final String mapName, final int mapType) {
        // The download start runs off the calling thread; it is invoked from the download
        // callbacks as well as from the queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                offlineMapUtil.startDownload(mapName, mapType);
            }
        }).start();
    }

    // getter方法
    public RelativeLayout getDownloadDelLayout() {
        return downloadDelLayout;
    }

    public RelativeLayout getDelLayout() {
        return delLayout;
    }

    public RelativeLayout getDownloadLayout() {
        return downloadLayout;
    }

    public OfflineMapUtil getOfflineMapUtil() {
        // Lazily obtains the instance with no list callback, so fragments calling this before
        // onCreate's assignment still receive a usable object.
        if (offlineMapUtil == null)
            offlineMapUtil = OfflineMapUtil.getInstance(this, null);
        return offlineMapUtil;
    }

    // 生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, keeping the collector's list in step with live
        // instances.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_offlinemap);
        context = this;

        // The library's shared context is set before initViews and the map manager are used.
        Constant.CONTEXT = getApplicationContext();

        initViews();
        // An empty cache means the list must be fetched; otherwise the cached sets are shown at
        // once and the segment control is enabled without waiting.
        if (CollectionUtil.isEmpty(OfflineMapUtil.getOnLineSelfMapAdminSets())) {
            showInitialFragment(null);
            loadOfflineMaps();
        } else {
            showInitialFragment(OfflineMapUtil.getOnLineSelfMapAdminSets());
            segmentControl.setClickable(true);
        }

        // 注册下载监听
        offlineMapUtil = OfflineMapUtil.getInstance(this, null);
        // The listener is attached to the manager held by the OfflineMapUtil instance, so download
        // events from any screen using that manager reach this Activity's fragments.
        offlineMapUtil.offlineMapMgr.setOnDownLoadListener(downLoadResult);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors addActivity in onCreate.
        ActivityCollector.removeActivity(this);
    }

    /**
     * Three states a city checkbox can take; the download callbacks above use the TOfflineMapInfo
     * variant of this enum.
     */
    public static enum CheckStatus {
        CHECKED, // 已勾选
        NOTCHECK, // 未勾选
        NOTCHECKABLE // 不可勾选
    }

    // 地图项点击监听器接口，用于处理地图项的各种点击事件
    public interface OnMapItemClickListener {
        /**
         * Fired for a whole admin set, while the two city callbacks carry the library's City
         * object rather than the SelfCity wrapper.
         */
        void onMapAdminSetClicked(SelfMapAdminSet mapAdminSet);

        void onCityClicked(TOfflineMapManager.City city);

        /**
         * Separate from onCityClicked so a long press can trigger a different action on the same
         * city.
         */
        void onCityLongClicked(TOfflineMapManager.City city);
    }

    // 地图选择监听器，用于处理地图项的选择事件
    public interface OnMapSelectListener {
        void onMapAdminSetSelected(SelfMapAdminSet adminSet);

        /**
         * Receives the SelfCity wrapper, which carries the check status, unlike onCityClicked,
         * which gets the bare City.
         */
        void onSelfCitySelected(SelfCity city);
    }
}
