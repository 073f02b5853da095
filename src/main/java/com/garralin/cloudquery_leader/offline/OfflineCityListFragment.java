/*
 * Shows the list of offline map regions, lets the user search it, and starts image or vector map
 * downloads for one city, one administrative set, or a group of multi-selected cities. Region data
 * reaches the screen through loadMapData, which reads the admin sets, extracts the hot cities and
 * builds the two adapters that later redraws use. Taps from the adapters arrive through
 * cityListener, which opens the shared download panel. Ticks arrive through checkListener, which
 * keeps the check status of cities, their parent sets and the checkedCities list in step. Each
 * startDownload call runs on a background thread, and the Handler from getHandler redraws the
 * lists when status messages arrive. initViews must run before loadMapData, because loadMapData
 * writes to views and to hotCities that onCreateView sets up first.
 */
package com.garralin.cloudquery_leader.offline;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.MyExpandableListView;
import com.garralin.cloudquery_leader.view.MyListView;

import com.garralin.cloudquery_leader.util.PinyinUtil;

import app.offlinemap.OfflineMapStatusUtil;
import app.offlinemap2.OfflineMapAdapter;
import app.offlinemap2.OfflineMapAdapter2;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import garralin.tdtlibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The annotation allows the list-taking constructor. When the platform recreates the fragment it
 * uses the no-argument one, so adminSets stays an empty list and onCreateView does not load data.
 */
@SuppressLint("ValidFragment")
public class OfflineCityListFragment extends Fragment {
    /**
     * Taken from the host activity, not from this fragment's layout. The single-city, admin-set
     * and multi-select panels all share it, and each one rebinds the two download buttons' click
     * listeners when it opens.
     */
    private RelativeLayout downloadPanel;
    private TextView downloadTitle;
    private Button topDownloadBtn;
    private Button cancelBtn;
    private Button bottomDownloadBtn;
    private TextView loadingText;
    private GwEditText searchEdit;
    private ScrollView defaultScroll;
    private MyListView hotCityList;
    private ScrollView searchScroll;                                    //搜索滚动
    private MyListView searchCityList;                                  //搜索列表-城市
    private MyExpandableListView searchProvList;                        //搜索列表-省级
    private TextView noResultText;                                      //搜索结果为空
    private MyExpandableListView allCityList;
    private LinearLayout multiDownloadLayout;                                // 多选下载布局
    private TextView cancelMultiText;                                    // 取消多选
    private TextView selectNumText;
    private Button commitBtn;
    private LinearLayout hotCityLayout;
    /**
     * Set to CHECKED once no admin set is left NOTCHECK, and back to NOTCHECK whenever a set or
     * city is unticked or the panels are reset.
     */
    private TOfflineMapInfo.CheckStatus checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;                     //checkbox状态
    private RelativeLayout bottomBar;                                //底部多选出现的条
    /**
     * Created in onCreateView and filled by loadMapData with the kept cities of the "直辖市" set.
     * These are the same SelfCity objects the full list shows, so a tick in one list appears in
     * the other after a redraw.
     */
    private List<SelfCity> hotCities;
    private OfflineMapAdapter hotAdapter;                                   //热门适配器
    private OfflineMapAdapter2 allAdapter;                                   //省级适配器
    private OfflineMapUtil offlineMapUtil;
    /**
     * Starts as an empty list so the emptiness checks in onCreateView and filterCities work
     * without a constructor argument. loadMapData replaces it with the fetched sets.
     */
    private List<SelfMapAdminSet> adminSets = new ArrayList<>();
    /**
     * Both search lists are cleared and refilled in place by filterCities, so the search adapters
     * can keep pointing at the same list objects.
     */
    private List<SelfCity> searchCities = new ArrayList<>();
    private List<SelfMapAdminSet> searchAdminSets = new ArrayList<>();
    private Context context = null;
    private OfflineMapAdapter searchCityAdapter;                            //搜索面板-城市适配器
    private OfflineMapAdapter2 searchProvAdapter;                           //搜索面板-省级适配器
    /**
     * Cities ticked in multi-select mode, which showCheckedDownload uses. The list is emptied when
     * multi-select opens. setAdminSetStatus only adds or removes a city whose status actually
     * changes, so ticking a parent set does not add a city a second time.
     */
    private List<SelfCity> checkedCities = new ArrayList<>();//多选城市
    /**
     * A tap on an admin set opens the set-wide download panel and a long press on a city opens the
     * single-city panel; a plain city tap does nothing here.
     */
    private OfflineMapActivity.OnMapItemClickListener cityListener = new OfflineMapActivity.OnMapItemClickListener() {
        @Override
        public void onCityClicked(TOfflineMapManager.City city) {
        }

        @Override
        public void onMapAdminSetClicked(SelfMapAdminSet selfMapAdminSet) {
            showAdminSetDownload(selfMapAdminSet);
        }

        @Override
        public void onCityLongClicked(TOfflineMapManager.City city) {
            showCityDownload(city);
        }
    };
    /**
     * Applies the tick toggles that both adapters send while multi-select mode is on.
     */
    private OfflineMapActivity.OnMapSelectListener checkListener = new OfflineMapActivity.OnMapSelectListener() {
        @Override
        public void onMapAdminSetSelected(SelfMapAdminSet set) {
            // Toggles between CHECKED and NOTCHECK; unticking any set also clears the all-checked
            // flag. A NOTCHECKABLE set is left as is and causes no redraw.
            if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.CHECKED) {
                set.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
            } else if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                set.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
            }
            if (set.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                // Pushes the new status down to every selectable city of the set, adding them to
                // or removing them from checkedCities.
                setAdminSetStatus(set.getCheckStatus(), set);
                allAdapter.notifyDataSetChanged();
                // Cities of a set whose name contains "直辖市" may also be rows of the hot list, so
                // that list is redrawn as well.
                if (set.getName().contains("直辖市")) {
                    hotAdapter.notifyDataSetChanged();
                }
                selectNumText.setText(checkedCities.size() + "");
                setCommitEnabled(checkedCities.size());

                // Only a set still NOTCHECK blocks this check; a NOTCHECKABLE one does not. For
                // example, with two CHECKED sets and one NOTCHECKABLE set, the flag becomes
                // CHECKED.
                boolean isAllChecked = true;
                for (int i = 0; i < adminSets.size(); i++) {
                    if (adminSets.get(i).getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                        isAllChecked = false;
                        break;
                    }
                }
                if (isAllChecked) {
                    checkStatus = TOfflineMapInfo.CheckStatus.CHECKED;
                }
            }
        }

        @Override
        public void onSelfCitySelected(SelfCity city) {
            Log.i("haha", "city click");
            // Unticking a city also unticks its parent set, because a set counts as checked only
            // while all of its cities are.
            if (city.getCheckStatus() == TOfflineMapInfo.CheckStatus.CHECKED) {
                city.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                if (city.getParent() != null) {
                    city.getParent().setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
                }
                checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
                checkedCities.remove(city);
            } else if (city.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                city.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
                SelfMapAdminSet parent = city.getParent();
                // On ticking, the parent becomes CHECKED only if none of its cities is still
                // NOTCHECK. For example, a set of three cities with two already ticked flips to
                // CHECKED on the third tick, and only then are all sets scanned for the global
                // flag.
                if (parent != null && parent.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                    boolean isAllChecked = true;
                    for (int i = 0, size = parent.getSelfCities().size(); i < size; i++) {
                        if (parent.getSelfCities().get(i).getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                            isAllChecked = false;
                            break;
                        }
                    }
                    if (isAllChecked) {
                        parent.setCheckStatus(TOfflineMapInfo.CheckStatus.CHECKED);
                        isAllChecked = true;
                        for (int i = 0; i < adminSets.size(); i++) {
                            if (adminSets.get(i).getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                                isAllChecked = false;
                                break;
                            }
                        }
                        if (isAllChecked) {
                            checkStatus = TOfflineMapInfo.CheckStatus.CHECKED;
                        }
                    }
                }
                // By this point the city is already CHECKED, so the sibling scan above counted it.
                checkedCities.add(city);
            }
            // Both lists are redrawn because a hot city is the same object as its row in the full
            // list.
            if (city.getCheckStatus() != TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                hotAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
                selectNumText.setText(checkedCities.size() + "");
                setCommitEnabled(checkedCities.size());
            }
        }
    };
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. That lets code on other threads post list updates through getHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing is drawn before loadMapData has built the adapters; a failed start is then
            // reported by the manage tab that started it.
            if (hotAdapter == null || allAdapter == null) {
                return;
            }
            // Any message other than what 3 only triggers a redraw; what 3 carries a start result
            // in arg1.
            if (msg.what != 3) {
                hotAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetChanged();
                if (null != searchCityAdapter) {
                    searchCityAdapter.notifyDataSetChanged();
                }
                if (null != searchProvAdapter) {
                    searchProvAdapter.notifyDataSetChanged();
                }
            } else {
                // An arg1 of 0 or -27 takes the redraw path. Any other value is shown to the user
                // as a toast using the text from PubDef.getBaseErrorStr.
                if (msg.arg1 == 0 || msg.arg1 == -27) {
                    hotAdapter.notifyDataSetChanged();
                    allAdapter.notifyDataSetChanged();
                    if (null != searchCityAdapter) {
                        searchCityAdapter.notifyDataSetChanged();
                    }
                    Log.i("haha", "启动下载中。。。");
                } else {
                    Toast.makeText(context,
                            "启动下载失败-" + PubDef.getBaseErrorStr(msg.arg1),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public OfflineCityListFragment() {
    }

    /**
     * In onCreateView this list only decides whether loadMapData is called, and loadMapData then
     * fetches its own sets and replaces it.
     */
    public OfflineCityListFragment(List<SelfMapAdminSet> list) {
        this.adminSets = list;
    }

    /**
     * Fills the shared panel for one city. Each button shows its map size in whole megabytes by
     * integer division, e.g. 5,767,168 / 1024 / 1024 = 5, giving "（5M）". A button is disabled when
     * its info is missing or its state is 3.
     */
    private void showCityDownload(final TOfflineMapManager.City city) {
        downloadPanel.setVisibility(View.VISIBLE);
        downloadTitle.setText(city.getName() + "地图");

        TOfflineMapInfo imageInfo = OfflineMapStatusUtil.getImageInfo(city, offlineMapUtil);
        TOfflineMapInfo vectorInfo = OfflineMapStatusUtil.getVectorInfo(city, offlineMapUtil);
        if (null != imageInfo) {
            topDownloadBtn.setText("下载影像地图" + "（" + (imageInfo.getSize() / 1024 / 1024) + "M" + "）");
            if (imageInfo.getState() != 3) {
                topDownloadBtn.setEnabled(true);
            } else {
                topDownloadBtn.setEnabled(false);
            }
        } else {
            topDownloadBtn.setText("无影像地图");
            topDownloadBtn.setEnabled(false);
        }

        if (null != vectorInfo) {
            bottomDownloadBtn.setText("下载矢量地图" + "（" + (vectorInfo.getSize() / 1024 / 1024) + "M" + "）");
            if (vectorInfo.getState() != 3) {
                bottomDownloadBtn.setEnabled(true);
            } else {
                bottomDownloadBtn.setEnabled(false);
            }
        } else {
            bottomDownloadBtn.setText("无矢量地图");
            bottomDownloadBtn.setEnabled(false);
        }

        // The top button downloads with type 2 and the bottom one with type 1, the same pairing
        // downloadCities uses for image and vector info.
        topDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("-city.getName()-PubDef.TMapType.MAP_TYPE_VEC->" + city.getName() + "2");
                downloadMap(city.getName(),
                        2);
                // The panel hides at once; the download itself runs on the thread that downloadMap
                // starts.
                downloadPanel.setVisibility(View.GONE);
            }
        });

        bottomDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadMap(city.getName(),
                        1);
                downloadPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the panel for the multi-selected cities. With more than five ticked it shows a toast
     * and leaves the panel hidden.
     */
    private void showCheckedDownload() {
        if (checkedCities.size() > 5) {
            Toast.makeText(getActivity(), "一次最多只能选择5个城市",
                    Toast.LENGTH_LONG).show();
            return;
        }
        downloadPanel.setVisibility(View.VISIBLE);
        downloadTitle.setText("地图下载");
        // vecSize collects the image sizes shown on the top button, and imgSize collects the
        // vector sizes shown on the bottom one.
        long vecSize = 0;
        long imgSize = 0;
        for (SelfCity v : checkedCities) {
            TOfflineMapManager.City city = v.getCity();
            TOfflineMapInfo imageInfo = OfflineMapStatusUtil
                    .getImageInfo(city, offlineMapUtil);
            TOfflineMapInfo vectorInfo = OfflineMapStatusUtil
                    .getVectorInfo(city, offlineMapUtil);
            // Only maps in state 0 are counted, and a button is enabled only when its sum is above
            // zero. For example, image maps of 10,485,760 bytes in state 0 and 20,971,520 bytes in
            // state 3 label the top button "（10M）".
            if (imageInfo != null && imageInfo.getState() == 0) {
                vecSize += imageInfo.getSize();
            }
            if (vectorInfo != null && vectorInfo.getState() == 0) {
                imgSize += vectorInfo.getSize();
            }
        }
        if (vecSize == 0) {
            topDownloadBtn.setText("下载影像地图");
            topDownloadBtn.setEnabled(false);
        } else {
            topDownloadBtn.setText("下载影像地图"
                    + "（" + vecSize / 1024 / 1024 + "M"
                    + "）");
            topDownloadBtn.setEnabled(true);
        }

        if (imgSize == 0) {
            bottomDownloadBtn.setText("下载矢量地图");
            bottomDownloadBtn.setEnabled(false);
        } else {
            bottomDownloadBtn.setText("下载矢量地图"
                    + "（" + imgSize / 1024 / 1024 + "M"
                    + "）");
            bottomDownloadBtn.setEnabled(true);
        }

        topDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image downloads go through downloadCities, which delays starts beyond the free
                // slots. The panel and multi-select mode are then closed.
                downloadCities(checkedCities, 2);
                resetPanels();
            }
        });

        bottomDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts one thread per city whose vector map is in state 0, all at once, without
                // the slot count that downloadCities applies.
                for (SelfCity v : checkedCities) {
                    final TOfflineMapManager.City city = v.getCity();
                    TOfflineMapInfo vectorInfo = OfflineMapStatusUtil
                            .getVectorInfo(city, offlineMapUtil);
                    if (vectorInfo != null && vectorInfo.getState() == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean ret = offlineMapUtil
                                        .startDownload(city.getName(),
                                                1);
                                Log.i("haha", "下载" + city.getName() + (ret ? "success" : "fail"));
                            }
                        }).start();
                    }
                }
                // Runs as soon as the threads are started, not after they finish.
                resetPanels();
            }
        });
    }

    /**
     * Refills both search lists by plain substring match with String.contains, which is
     * case-sensitive. A city can appear in the city list while its set also appears in the set
     * list. An empty or null query, or having no loaded sets, leaves both lists empty.
     */
    private void filterCities(String search) {
        searchCities.clear();
        searchAdminSets.clear();
        if (search == null || "".equals(search) || CollectionUtil.isEmpty(adminSets)) {
            return;
        }
        for (SelfMapAdminSet v : adminSets) {
            if (v.getName().contains(search)) {
                searchAdminSets.add(v);
            }
            ArrayList<SelfCity> cities = v.getSelfCities();
            if (CollectionUtil.isNotEmpty(cities)) {
                for (SelfCity city : cities) {
                    String cityName = city.getCity().getName();
                    if (cityName != null && cityName.contains(search)) {
                        searchCities.add(city);
                    }
                }
            }
        }
    }

    /**
     * Each of the three steps acts only on what is currently shown, so calling this when nothing
     * is open does nothing. Leaving multi-select clears the ticks through setAllCheckStatus, which
     * removes each city it unticks from checkedCities.
     */
    private void resetPanels() {
        if (downloadPanel.getVisibility() == View.VISIBLE) {
            downloadPanel.setVisibility(View.GONE);
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
            selectNumText.setText("0");
            commitBtn.setEnabled(false);
        }
        if (cancelMultiText.getVisibility() == View.VISIBLE) {
            cancelMultiText.setVisibility(View.GONE);
            multiDownloadLayout.setVisibility(View.VISIBLE);
            setAllCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
            if (null != hotAdapter) {
                hotAdapter.setCheckMode(false);
            }
            if (null != allAdapter) {
                allAdapter.setCheckMode(false);
            }
        }
    }

    /**
     * Switches between the default lists and the search panel. vr collects the views to hide at
     * the end. When the set list has results the method returns early, because each view that
     * should be hidden has already been set by then.
     */
    private void updateSearchResults(String text) {
        View[] vr = null;
        if (text == null || "".equals(text)) {
            defaultScroll.setVisibility(View.VISIBLE);
            // With an empty query only the search panel is hidden; its list contents stay as they
            // were until the next search.
            vr = new View[]{searchScroll};
        } else {
            defaultScroll.setVisibility(View.GONE);
            searchScroll.setVisibility(View.VISIBLE);
            filterCities(text);
            if (CollectionUtil.isEmpty(searchCities)
                    && CollectionUtil.isEmpty(searchAdminSets)) {
                noResultText.setVisibility(View.VISIBLE);
                vr = new View[]{searchProvList, searchCityList};
            } else {
                noResultText.setVisibility(View.GONE);
                if (CollectionUtil.isNotEmpty(searchCities)) {
                    searchCityList.setVisibility(View.VISIBLE);
                    vr = new View[]{searchProvList};
                    // The search adapters are created on the first result and afterwards are only
                    // given the refilled lists.
                    if (searchCityAdapter == null) {
                        searchCityAdapter = new OfflineMapAdapter(searchCities,
                                offlineMapUtil);
                        searchCityAdapter.setOnDownloadListener(cityListener);
                        searchCityList.setAdapter(searchCityAdapter);
                    } else {
                        searchCityAdapter.updateCities(searchCities);
                    }
                } else {
                    searchCityList.setVisibility(View.GONE);
                    vr = new View[]{searchProvList};
                }
                if (CollectionUtil.isNotEmpty(searchAdminSets)) {
                    searchProvList.setVisibility(View.VISIBLE);
                    if (searchProvAdapter == null) {
                        searchProvAdapter = new OfflineMapAdapter2(
                                searchAdminSets, offlineMapUtil);
                        searchProvAdapter.setActionListener(cityListener);
                        searchProvList.setAdapter(searchProvAdapter);
                    } else {
                        searchProvAdapter.setAdminSets(searchAdminSets);
                    }
                    return;
                }
            }
        }
        for (View v : vr) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a status to every selectable set and its cities. NOTCHECKABLE is refused because a
     * user cannot choose it.
     */
    private void setAllCheckStatus(TOfflineMapInfo.CheckStatus status) {
        if (status == TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
            return;
        }
        if (CollectionUtil.isNotEmpty(adminSets)) {
            for (SelfMapAdminSet set : adminSets) {
                if (set.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECKABLE) {
                    continue;
                }
                set.setCheckStatus(status);
                setAdminSetStatus(status, set);
            }
        }
    }

    /**
     * The city loop skips cities already at the target status. This keeps checkedCities free of
     * duplicates and avoids removing a city that was never added.
     */
    private void setAdminSetStatus(
            TOfflineMapInfo.CheckStatus status,
            SelfMapAdminSet set) {
        if (status == TOfflineMapInfo.CheckStatus.NOTCHECKABLE || set == null) {
            return;
        }
        set.setCheckStatus(status);
        ArrayList<SelfCity> cities = set.getSelfCities();
        if (CollectionUtil.isNotEmpty(cities)) {
            for (SelfCity city : cities) {
                if (city.getCheckStatus() == TOfflineMapInfo.CheckStatus.NOTCHECKABLE
                        || city.getCheckStatus() == status) {
                    continue;
                }
                city.setCheckStatus(status);
                if (status == TOfflineMapInfo.CheckStatus.CHECKED) {
                    checkedCities.add(city);
                } else if (status == TOfflineMapInfo.CheckStatus.NOTCHECK) {
                    checkedCities.remove(city);
                }
            }
        }
    }

    /**
     * Starts the download on a new thread so the caller returns before
     * offlineMapUtil.startDownload does.
     */
    private void downloadMap(final String cityname, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = offlineMapUtil.startDownload(cityname, type);
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", ret);
            }
        }).start();
    }

    /**
     * Starts each city whose map of the given type is in state 0. As many start at once as there
     * are free slots out of five, and the rest start three seconds later. immd is the free-slot
     * count: with 3 maps downloading and 4 cities chosen, 3 + 4 > 5 gives immd = 2, so cities at
     * index 0 and 1 start now and 2 and 3 after the delay. With five or more already downloading,
     * immd is zero or below and every start is delayed.
     */
    private void downloadCities(List<SelfCity> cities, final int mapType) {
        int immd = cities.size();
        if (offlineMapUtil
                .getDownloadingMaps().size()
                + cities.size() > 5) {
            immd = 5
                    - offlineMapUtil
                    .getDownloadingMaps().size();
        }
        for (int i = 0, size = cities.size(); i < size; i++) {
            final TOfflineMapManager.City city = cities.get(i)
                    .getCity();
            TOfflineMapInfo image = null;
            if (mapType == 2) {
                image = OfflineMapStatusUtil.getImageInfo(city,
                        offlineMapUtil);
            } else {
                image = OfflineMapStatusUtil
                        .getVectorInfo(city, offlineMapUtil);
            }

            if (image != null && image.getState() == 0) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean ret = offlineMapUtil.startDownload(
                                city.getName(), mapType);
                        Log.i("haha",
                                "下载" + city.getName() + (ret ? "success" : "fail"));
                    }
                });
                // The index counts every city in the list, including those skipped above, so
                // skipped cities still use up slots. Each delayed thread gets its own scheduler,
                // and shutdown still lets that scheduler run its one pending task before it ends.
                if (i >= immd) {
                    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(
                            cities.size() - immd);
                    scheduler.schedule(
                            new Runnable() {
                                @Override
                                public void run() {
                                    thread.start();
                                }
                            }, 3, TimeUnit.SECONDS);
                    scheduler.shutdown();
                } else {
                    thread.start();
                }
            }
        }
    }

    /**
     * The download button can be used only while at least one city is ticked.
     */
    private void setCommitEnabled(int size) {
        commitBtn.setEnabled(size != 0);
    }

    /**
     * Finds this fragment's views and wires their listeners. The download panel comes from the
     * host, which must be an OfflineMapActivity for the cast to succeed.
     */
    private void initViews(View view) {

        loadingText = view.findViewById(R.id.fragment_offlinemap_citylist_tv_loading);
        downloadPanel = ((OfflineMapActivity) getActivity())
                .getDownloadLayout();
        downloadTitle = downloadPanel
                .findViewById(R.id.offlinemap_download_tv_name);
        topDownloadBtn = downloadPanel
                .findViewById(R.id.offlinemap_download_btn_top);
        bottomDownloadBtn = downloadPanel
                .findViewById(R.id.offlinemap_download_btn_bottom);
        cancelBtn = (Button) downloadPanel
                .findViewById(R.id.offlinemap_download_btn_cancel);
        //搜索
        searchEdit = view.findViewById(R.id.fragment_offlinemap_citylist_et_search);
        searchScroll = view
                .findViewById(R.id.fragment_offlinemap_citylist_sv_search);
        noResultText = view
                .findViewById(R.id.fragment_offlinemap_citylist_search_tv_none);
        searchCityList = view
                .findViewById(R.id.fragment_offlinemap_citylist_search_lv_city);
        searchProvList = view
                .findViewById(R.id.fragment_offlinemap_citylist_search_lv_prov);
        defaultScroll = view
                .findViewById(R.id.fragment_offlinemap_citylist_sv_default);

        multiDownloadLayout = view
                .findViewById(R.id.fragment_offlinemap_citylist_multidownload);
        cancelMultiText = view.findViewById(R.id.fragment_offlinemap_citylist_tv_cancel);
        hotCityList = view.findViewById(R.id.fragment_offlinemap_citylist_lv_hotcity);
        allCityList = view
                .findViewById(R.id.fragment_offlinemap_citylist_lv_all);
        bottomBar = (RelativeLayout) view.findViewById(R.id.fragment_offlinemap_citylist_rl_bottom);
        hotCityLayout = (LinearLayout) view.findViewById(R.id.ll_hot_city);
        // The hot-city section is shown only for area code "000001", the same code loadMapData
        // checks when picking the four hot cities.
        if (!Common.AREACODE.equals("000001")) {
            hotCityLayout.setVisibility(View.GONE);
        }

        //bottom_select
        selectNumText = view.findViewById(R.id.bottom_select_tv_num);
        commitBtn = view.findViewById(R.id.bottom_select_btn_commit);

        commitBtn.setText("下载");

        selectNumText.setText("0");
        setCommitEnabled(0);

        // Only afterTextChanged acts, and each edit reruns the whole search on the full text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Log.i("haha", "afterTextChanged");
                updateSearchResults(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.i("haha", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.i("haha", "onTextChanged");
            }
        });

        // Entering multi-select starts from an empty selection and turns on check boxes in both
        // adapters. The cancel text and the panel's cancel button both undo this through
        // resetPanels.
        multiDownloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkedCities.clear();
                bottomBar.setVisibility(View.VISIBLE);
                multiDownloadLayout.setVisibility(View.GONE);
                cancelMultiText.setVisibility(View.VISIBLE);
                if (null != hotAdapter) {
                    hotAdapter.setCheckMode(true);
                }
                if (null != allAdapter) {
                    allAdapter.setCheckMode(true);
                }
            }
        });

        cancelMultiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPanels();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPanels();
            }
        });

        // Returning true consumes every touch on the panel, so touches do not reach the lists
        // underneath.
        downloadPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCheckedDownload();
            }
        });
    }

    /**
     * Fetches the sets with OfflineMapUtil.getOnLineSelfMapAdminSets. On an empty result the
     * loading text shows an error and no adapters are built, which is the case the handler and
     * onHiddenChanged check for.
     */
    public void loadMapData() {

        adminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
        if (CollectionUtil.isEmpty(adminSets)) {
            loadingText.setText("抱歉，暂未加载成功");
            return;
        }
        // This util instance from the activity is shared by both adapters and every download call.
        offlineMapUtil = ((OfflineMapActivity) getActivity())
                .getOfflineMapUtil();
        loadingText.setVisibility(View.GONE);
        defaultScroll.setVisibility(View.VISIBLE);

        //设置热门城市
        for (int i = adminSets.size() - 1; i >= 0; i--) {
            SelfMapAdminSet selfMapAdminSet = adminSets.get(i);
            if (StringUtil.isEqual(selfMapAdminSet.getName(), "直辖市")) {
                ArrayList<SelfCity> unVisibleChildes = selfMapAdminSet.getSelfCities();
                if (CollectionUtil.isNotEmpty(unVisibleChildes)) {
                    for (int j = unVisibleChildes.size() - 1; j >= 0; j--) {
                        String cityName = unVisibleChildes.get(j).getCity().getName();
                        // For area "000001" the four named cities are kept and collected as hot
                        // cities. For any other area only the city named by
                        // PinyinUtil.getNameByCode is kept. Every other city of the "直辖市" set is
                        // removed from that set's own list.
                        if (Common.AREACODE.equals("000001")) {
                            if (cityName.contains("北京")
                                    || cityName.contains("上海")
                                    || cityName.contains("天津")
                                    || cityName.contains("重庆")) {
                                hotCities.add(unVisibleChildes.get(j));
                                continue;
                            }
                        } else {
                            if (cityName.equals(PinyinUtil.getNameByCode(Common.AREACODE))) {
                                continue;
                            }
                        }
                        unVisibleChildes.remove(j);
                    }
                }
            }
        }

        // Cities were collected last to first, so reversing restores their order in the set.
        Collections.reverse(hotCities);
        allAdapter = new OfflineMapAdapter2(adminSets, offlineMapUtil);
        allAdapter.setActionListener(cityListener);
        allAdapter.setCheckListener(checkListener);
        allCityList.setAdapter(allAdapter);
        // With a single set there is nothing to choose between, so its group is opened.
        if (adminSets.size() == 1) {
            allCityList.expandGroup(0);
        }
        hotAdapter = new OfflineMapAdapter(hotCities, offlineMapUtil);
        hotAdapter.setOnDownloadListener(cityListener);
        hotAdapter.setOnCheckListener(checkListener);
        hotCityList.setAdapter(hotAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflates against the parent's context without attaching, as onCreateView requires.
        // hotCities is created before initViews and loadMapData, because loadMapData adds to it.
        LayoutInflater inflaters = LayoutInflater.from(parent.getContext());
        View view = inflaters.inflate(R.layout.fragment_offlinemap_citylist,
                parent, false);
        this.context = getActivity();
        hotCities = new ArrayList<SelfCity>();
        initViews(view);
        if (CollectionUtil.isNotEmpty(adminSets)) {
            loadMapData();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Ticks are stored on the set and city objects rather than in this fragment, so they are
        // cleared if the fragment is destroyed while multi-select is on.
        if (cancelMultiText.getVisibility() == View.VISIBLE) {
            setAllCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECK);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The adapters exist only once loadMapData has built them. Redrawing on show picks up
        // status changes made while the fragment was hidden.
        if (!hidden && hotAdapter != null && allAdapter != null) {
            hotAdapter.notifyDataSetInvalidated();
            allAdapter.notifyDataSetInvalidated();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Lets download code on other threads post messages that redraw these lists on the handler's
     * thread.
     */
    public Handler getHandler() {
        return handler;
    }


    /**
     * Fills the panel for a whole set by summing every city's map sizes. A button is enabled if
     * any city has that map in a state other than 3. The labels are rewritten on each pass, so
     * after the last city they show the set totals; for example, image maps of 3,145,728 and
     * 4,194,304 bytes read "（7M）".
     */
    protected void showAdminSetDownload(final SelfMapAdminSet adminSet) {
        downloadPanel.setVisibility(View.VISIBLE);
        downloadTitle.setText(adminSet.getName() + "地图");
        long vecSize = 0;
        long imgSize = 0;
        boolean vecEnable = false;
        boolean imgENable = false;
        for (SelfCity city : adminSet.getSelfCities()) {
            TOfflineMapInfo imageInfo = OfflineMapStatusUtil
                    .getImageInfo(city.getCity(), offlineMapUtil);
            TOfflineMapInfo vectorInfo = OfflineMapStatusUtil
                    .getVectorInfo(city.getCity(), offlineMapUtil);
            if (imageInfo != null) {
                vecSize += imageInfo.getSize();
                if (imageInfo.getState() != 3) {
                    vecEnable = true;
                }
            }
            if (vectorInfo != null) {
                imgSize += vectorInfo.getSize();
                if (vectorInfo.getState() != 3) {
                    imgENable = true;
                }
            }

            if (vecSize > 0) {
                topDownloadBtn.setText("下载影像地图"
                        + "（" + vecSize / 1024 / 1024 + "M" + "）");
            } else {
                topDownloadBtn.setText("无影像地图");
            }

            if (vecEnable) {
                topDownloadBtn.setEnabled(true);
            } else {
                topDownloadBtn.setEnabled(false);
            }

            if (imgSize > 0) {
                bottomDownloadBtn.setText("下载矢量地图"
                        + "（" + imgSize / 1024 / 1024 + "M" + "）");
            } else {
                bottomDownloadBtn.setText("无矢量地图");
            }

            if (imgENable) {
                bottomDownloadBtn.setEnabled(true);
            } else {
                bottomDownloadBtn.setEnabled(false);
            }
        }

        topDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only cities whose image map is in state 0 are started, each on its own thread
                // through downloadMap, with no limit on how many start at once.
                for (SelfCity city : adminSet.getSelfCities()) {
                    TOfflineMapInfo imageInfo = OfflineMapStatusUtil
                            .getImageInfo(city.getCity(),
                                    offlineMapUtil);
                    if (imageInfo != null
                            && imageInfo.getState() == 0) {
                        downloadMap(city.getCity().getName(),
                                2);
                    }
                }
                downloadPanel.setVisibility(View.GONE);
            }
        });

        bottomDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the top button, but with vector info and type 1.
                for (SelfCity city : adminSet.getSelfCities()) {
                    TOfflineMapInfo vectorInfo = OfflineMapStatusUtil
                            .getVectorInfo(city.getCity(),
                                    offlineMapUtil);
                    if (vectorInfo != null
                            && vectorInfo.getState() == 0) {
                        downloadMap(city.getCity().getName(),
                                1);
                    }
                }
                downloadPanel.setVisibility(View.GONE);
            }
        });
    }
}
