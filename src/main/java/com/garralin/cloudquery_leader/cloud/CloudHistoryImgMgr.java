/*
 * Shows the detail screen for one cloud-query result. The screen combines a month-grouped photo
 * timeline with a list of evidence photos fetched around the query area, and mirrors the current
 * photo on the map with markers. setData fills the title and starts initHistoryImgData, which
 * shows a progress dialog and runs getPicsByDistance. That method queries on a worker thread, then
 * on the UI thread groups the results by "glid", adds one marker per group and fills the list.
 * Tapping a group swaps the list for a pager; paging and the arrow buttons keep showMedia, the
 * pager position and a rotated arrow marker in step. The timeline and the history pager share
 * selTimeIndex and selPhotoIndex, and each updates both when the user moves.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudHistoryPhotoAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidenceBankListAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.EvidencePhotoPagerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.HistoryTimeLineAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.bean.GroupHistoryImg;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class CloudHistoryImgMgr extends CloudBaseDetailMgr {

    private View backView;
    private View shareView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private ImageView ivToPreview;
    private ImageView ivToNext;
    private View noneView;

    private RecyclerView timeLineRecylerView;
    private HistoryTimeLineAdapter timeLineAdapter;
    private List<GroupHistoryImg> groupHistoryImgList;
    /**
     * Index in groupHistoryImgList of the month shown as selected, starting at -1. The timeline
     * click handler and the history pager listener both read the old value to unmark that month
     * before replacing it.
     */
    private int selTimeIndex = -1;
    /**
     * Index into photoAdapter's list of the photo shown; showSelTimeInfo sets it to -1 when the
     * adapter holds no photos.
     */
    private int selPhotoIndex = -1;

    /**
     * Raster layer that hiddenLayout and destroyLayout take off the map and showLayoutFromStack
     * puts back; destroyLayout also drops the reference.
     */
    private RasterTileLayer bitmapLayer;
    /**
     * Single sector marker for the current history photo. It is created on first use in
     * showHistoryImgLocOnMap and only moved and rotated after that.
     */
    private Marker photoMarker;

    private ViewPager viewPager;
    private CloudHistoryPhotoAdapter photoAdapter;

    // 证据库
    private LinearLayout ll_evidence_bank;
    private ImageView iv_edit;

    /**
     * Flat query result that getPicsByDistance fills on a worker thread; it is cleared before each
     * request and grouped afterwards on the UI thread.
     */
    private List<EvidenceBankBean> evidenceBankBeans = new ArrayList<>();
    private HorizontalScrollView ll_rv_list;
    private RelativeLayout ll_vp_points;
    private TextView tv_back;
    private RecyclerView rv_evidence_points;
    private EvidenceBankListAdapter evidenceBankListAdapter;
    /**
     * One inner list per "glid" group; list positions match the rows of evidenceBankListAdapter,
     * so a row click indexes straight into this list.
     */
    private List<List<EvidenceBankBean>> evidenceList = new ArrayList<>();
    /**
     * Arrow marker for the evidence photo on screen; chageArrowMarker removes the old one before
     * adding a new one, so this field tracks at most one marker.
     */
    private Marker marker = null;
    private ViewPager vp_evidence_points;

    /**
     * Evidence photo currently shown in vp_evidence_points; the left and right arrows find its
     * position in photoBeans with indexOf.
     */
    private EvidenceBankBean showMedia;
    private EvidencePhotoPagerAdapter photoPagerAdapter;
    private ImageView right_img1;
    private ImageView left_img1;
    private View tagLayout;
    private LinearLayout tagOperLayout;
    private ImageView img_tag_left;
    private ImageView img_tag_right;
    private ViewGroup titleView;

    public CloudHistoryImgMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrResgistry) {
        super(context, uiContainer, mgrResgistry);
    }

    /**
     * Puts one marker at the first photo of a group. Latitude and longitude are scaled by 1E6 and
     * truncated to int, so 36.0512345 becomes 36051234. The marker is not kept in a field; it
     * lives only in m_vdsPoint.
     */
    private void addMarker(List<EvidenceBankBean> pointList) {
        GeoPoint pos = new GeoPoint((int)(pointList.get(0).getLat() * 1E6), (int)(pointList.get(0).getLon()*1E6));
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my));
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(32);
        Marker marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,pos), styleBuilder.buildStyle());
        m_vdsPoint.add(marker);
    }

    /**
     * Replaces the arrow marker with one at the given photo's position, turned by its psjd value.
     * Both page changes and arrow taps call this, so the map follows the pager.
     */
    private void chageArrowMarker(EvidenceBankBean pointList) {
        if (marker != null) {
            m_vdsPoint.remove(marker);
        }
        GeoPoint pos = new GeoPoint((int)(pointList.getLat() * 1E6), (int)(pointList.getLon()*1E6));
        marker = new Marker(PubDef.getPosOnMapFromGeoPoint(mProj,pos), getSelMSB().buildStyle());
        // psjd is parsed as a float with 0 as the fallback. The marker rotation is 360 minus that
        // angle, reduced mod 360: psjd 90 gives 270, and psjd 0 gives 360 % 360 = 0.
        float rotation = 360.0f - StringUtil.getFloat(pointList.getPsjd()+"", 0f);
        rotation %= 360;
        marker.setRotation(rotation);
        m_vdsPoint.add(marker);
    }

    private List<EvidenceBankBean> photoBeans = new ArrayList<>();

    /**
     * Loads the evidence photos for a service in two phases. The request runs through
     * ThreadUtil.runOnSubThreadC off the UI thread. The result is then handed back with
     * runOnUiThread, because adapters, views and map markers are touched only there.
     */
    private void getPicsByDistance(final CloudService cloudService) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                evidenceBankBeans.clear();
                // The service shape is converted from WKB to WKT and passed with the centre
                // coordinates, region code and 300. The call fills evidenceBankBeans and writes
                // any error text into mStrErr.
                final boolean success = mApp.getSurveyLogic().getPicsByDistance(evidenceBankBeans, 300, GeometryUtil.getWktFromWkb(cloudService.shape), cloudService.centerLon,
                        cloudService.centerLat, cloudService.regionCode, "", "", mStrErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed whether or not the query succeeded, so a failed
                        // request leaves the screen usable but with an empty list.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            evidenceList.clear();
                            // Groups the flat result by the "glid" field; the order of
                            // evidenceList follows the iteration order of the returned map.
                            Map<String, List<EvidenceBankBean>> evi= CollectionUtil.groupByMode("glid", evidenceBankBeans);
                            for (Map.Entry entry : evi.entrySet()){
                                List<EvidenceBankBean> evidenceBankBeans = (List<EvidenceBankBean>) entry.getValue();
                                evidenceList.add(evidenceBankBeans);
                            }
                            for (int i=0;i< evidenceList.size();i++) {
                                addMarker(evidenceList.get(i));
                            }
                            // The click listener switches from the group list to the photo pager
                            // and copies the tapped group into photoBeans before initPhotoPager
                            // binds it.
                            evidenceBankListAdapter = new EvidenceBankListAdapter(mContext, evidenceList);
                            evidenceBankListAdapter.setDatas(evidenceList);
                            rv_evidence_points.setAdapter(evidenceBankListAdapter);
                            evidenceBankListAdapter.setOnItemClickListener(new EvidenceBankListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ll_vp_points.setVisibility(View.VISIBLE);
                                    ll_rv_list.setVisibility(View.GONE);
                                    tv_back.setVisibility(View.VISIBLE);
                                    List<EvidenceBankBean> evidenceBankBeans = evidenceList.get(position);
                                    photoBeans.clear();
                                    photoBeans.addAll(evidenceBankBeans);
                                    initPhotoPager();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the URL without its query string, for example "a.jpg?t=1" gives "a.jpg". A "?" at
     * index 0, or a null or empty input, comes back unchanged.
     */
    private String getPureUrl(String originUrl) {
        if (!TextUtils.isEmpty(originUrl)) {
            int index = originUrl.indexOf("?");
            if (index > 0) {
                originUrl = originUrl.substring(0, index);
            }
        }
        return originUrl;
    }

    /**
     * Builds a new style for the selected-photo arrow on every call; chageArrowMarker builds its
     * style from here each time it places a marker.
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
        styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        styleBuilder.setScaleWithDPI(true);
        styleBuilder.setSize(18);
        return styleBuilder;
    }

    /**
     * Reads a JSON array of [x, y] pairs and builds a rectangle from the first two usable pairs as
     * opposite corners. Inner arrays with fewer than two values are skipped. It returns null when
     * fewer than two points remain or parsing throws.
     */
    private String getWktFromXcImgLoc(String xcImgPos) {
        List<MapPos> poslist = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(xcImgPos);
            if (array.length() > 0) {
                JSONArray jArray = null;
                for (int i = 0; i < array.length(); i++) {
                    jArray = array.getJSONArray(i);
                    if (jArray.length() > 1) {
                        poslist.add(new MapPos(jArray.getDouble(0), jArray.getDouble(1)));
                    }
                }
                if (CollectionUtil.isNotEmpty(poslist)&&poslist.size()>=2) {
                    MapPos wlow = poslist.get(0);
                    MapPos whigh = poslist.get(1);
                    List<MapPos> bNewList = new ArrayList<MapPos>();
                    // Corner order is (low.x, high.y), high, (high.x, low.y), low. For example
                    // [[1,2],[3,4]] gives (1,4), (3,4), (3,2), (1,2).
                    bNewList.add(new MapPos(wlow.getX(), whigh.getY()));
                    bNewList.add(whigh);
                    bNewList.add(new MapPos(whigh.getX(), wlow.getY()));
                    bNewList.add(wlow);
                    String wktbnew = GeometryUtil.getWktFromMapPosList(bNewList);
                    return wktbnew;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 历史影像按照月份分组
     */
    private List<GroupHistoryImg> groupHistoryImgs(List<HistoryImageEntity> unGroupHistoryImgs) {
        // Null or empty input returns null, not an empty list.
        if (CollectionUtil.isEmpty(unGroupHistoryImgs)) {
            return null;
        }
        // Months are keyed as yyyyMM strings. Because the keys have a fixed width, comparing them
        // as strings orders them by date: "202305" sorts after "202212".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        Map<String, List<HistoryImageEntity>> group = new HashMap<>();
        for (HistoryImageEntity historyImageEntity : unGroupHistoryImgs) {
            String historyImgTime = TimeUtil.stampToDate(historyImageEntity.time, format);
            // Images whose timestamp does not format to a month are dropped from every group.
            if (TextUtils.isEmpty(historyImgTime)) {
                continue;
            }
            if (!group.containsKey(historyImgTime)) {
                List<HistoryImageEntity> partHistoryImgs = new ArrayList<>();
                partHistoryImgs.add(historyImageEntity);
                group.put(historyImgTime, partHistoryImgs);
            } else {
                List<HistoryImageEntity> partHistoryImgs = group.get(historyImgTime);
                partHistoryImgs.add(historyImageEntity);
            }
        }
        List<GroupHistoryImg> groupHistoryImgs = new ArrayList<>();
        Set<Map.Entry<String, List<HistoryImageEntity>>> entries = group.entrySet();
        for (Map.Entry<String, List<HistoryImageEntity>> entry : entries) {
            GroupHistoryImg groupHistoryImg = new GroupHistoryImg();
            groupHistoryImg.setDate(entry.getKey());
            groupHistoryImg.setImgs(entry.getValue());
            groupHistoryImgs.add(groupHistoryImg);
        }
        // Months are sorted newest first, and images inside each month are then sorted by
        // descending time. Collections.sort is stable, so equal times keep their input order.
        Collections.sort(groupHistoryImgs, new Comparator<GroupHistoryImg>() {
            @Override
            public int compare(GroupHistoryImg o1, GroupHistoryImg o2) {
                return o2.getDate().compareTo(o1.getDate());
            }
        });

        for (GroupHistoryImg groupHistoryImg : groupHistoryImgs) {
            List<HistoryImageEntity> historyImgs = groupHistoryImg.getImgs();
            Collections.sort(historyImgs, new Comparator<HistoryImageEntity>() {
                @Override
                public int compare(HistoryImageEntity o1, HistoryImageEntity o2) {
                    if (o1.time > o2.time) {
                        return -1;
                    } else if (o1.time < o2.time) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return groupHistoryImgs;
    }

    /**
     * Wires all click handlers. It relies on initUI having found every view first.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(rootLayout);
            }
        });

        ivToPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous and next only ask the pager for a neighbouring item. ViewPager clamps
                // out-of-range items, and selPhotoIndex is updated later in onPageSelected, not
                // here.
                viewPager.setCurrentItem(selPhotoIndex - 1);
            }
        });

        ivToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(selPhotoIndex + 1);
            }
        });

        // Leaves the evidence pager and shows the group list again; photoBeans keeps its content
        // until the next group is tapped.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_rv_list.setVisibility(View.VISIBLE);
                ll_vp_points.setVisibility(View.GONE);
                tv_back.setVisibility(View.GONE);
            }
        });

        left_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps showMedia one photo back, then moves the pager and the arrow marker to it.
                // It stops at the first photo.
                int position = photoBeans.indexOf(showMedia);
                if (position == 0) {
                    return;
                }else if(position >= photoBeans.size()){
                    return;
                }
                showMedia = photoBeans.get(position-1);
                int lastPostion = photoBeans.indexOf(showMedia);
                vp_evidence_points.setCurrentItem(lastPostion);
                chageArrowMarker(photoBeans.get(lastPostion));
            }
        });

        right_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward one photo. It does nothing at the last photo, or when showMedia is
                // not found in photoBeans (indexOf returns -1).
                int position = photoBeans.indexOf(showMedia);
                if (position == photoBeans.size()-1) {
                    return;
                }else if(position < 0){
                    return;
                }
                showMedia = photoBeans.get(position+1);
                int nextpostion = photoBeans.indexOf(showMedia);
                vp_evidence_points.setCurrentItem(nextpostion);
                chageArrowMarker(photoBeans.get(nextpostion));
            }
        });
    }

    /**
     * Creates the progress dialog once and reuses it on later calls. If the activity is finishing,
     * it returns before showing the dialog or starting the query.
     */
    private void initHistoryImgData() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();
        // The evidence panel is shown and the empty-state view hidden before the result arrives,
        // so the list fills in place.
        ll_evidence_bank.setVisibility(View.VISIBLE);
        noneView.setVisibility(View.GONE);
        getPicsByDistance(mBasicCloudService);
    }

    /**
     * The pager starts with an empty adapter; its listener keeps the timeline, the arrow buttons
     * and the map marker in step with the page.
     */
    private void initHistoryPhotoViewPager() {
        photoAdapter = new CloudHistoryPhotoAdapter(new ArrayList<HistoryImageEntity>());
        viewPager.setAdapter(photoAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("lszp", "onPageSelected: " + position + ", total: " + (photoAdapter == null ? 0 : photoAdapter.getCount()));
                selPhotoIndex = position;
                // Maps the new page to its month by formatting the image time as yyyyMM and
                // searching groupHistoryImgList for the same key.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
                String curImgTime = TimeUtil.stampToDate(photoAdapter.getDatas().get(selPhotoIndex).time, format);
                int timePos = -1;
                if (!TextUtils.isEmpty(curImgTime)) {
                    for (int i = 0; i < groupHistoryImgList.size(); i++) {
                        if (curImgTime.equals(groupHistoryImgList.get(i).getDate())) {
                            timePos = i;
                            break;
                        }
                    }
                }
                // The timeline selection moves only when a month was found and it differs from the
                // current one; both rows are redrawn so the old highlight clears.
                if (timePos >= 0 && selTimeIndex != timePos) {
                    //原先选中的月份->未选中
                    groupHistoryImgList.get(selTimeIndex).setSel(false);
                    //缩略图对应的月份->选中
                    groupHistoryImgList.get(timePos).setSel(true);
                    timeLineAdapter.notifyItemChanged(selTimeIndex);
                    timeLineAdapter.notifyItemChanged(timePos);
                    selTimeIndex = timePos;
                }
                // Both arrows are shown first, then the previous arrow is hidden on the first page
                // and the next arrow on the last. A single photo hides both, and the marker moves
                // without zooming.
                ivToPreview.setVisibility(View.VISIBLE);
                ivToNext.setVisibility(View.VISIBLE);
                if (photoAdapter != null && photoAdapter.getCount() > 0) {
                    if (selPhotoIndex == 0) {
                        ivToPreview.setVisibility(View.GONE);
                    }
                    if (selPhotoIndex == photoAdapter.getCount() - 1) {
                        ivToNext.setVisibility(View.GONE);
                    }
                    showHistoryImgLocOnMap(photoAdapter.getDatas().get(selPhotoIndex), false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Binds photoBeans to the evidence pager, starting at the first photo with the arrow marker
     * placed on it.
     */
    private void initPhotoPager() {
        if (photoBeans.size() != 0) {
            showMedia = photoBeans.get(0);
        }
        // One photo hides both arrows. With more photos the pager starts at the first one, so only
        // the right arrow shows.
        if (photoBeans.size() == 1) {
            left_img1.setVisibility(View.GONE);
            right_img1.setVisibility(View.GONE);
        } else if (photoBeans.size() > 1) {
            left_img1.setVisibility(View.GONE);
            right_img1.setVisibility(View.VISIBLE);
        }
        chageArrowMarker(photoBeans.get(0));
        photoPagerAdapter = new EvidencePhotoPagerAdapter(mContext, photoBeans);
        vp_evidence_points.setAdapter(photoPagerAdapter);
        // Old listeners are cleared before adding a new one; otherwise each group tap would stack
        // another listener, and each would move the marker again.
        vp_evidence_points.clearOnPageChangeListeners();
        vp_evidence_points.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping showMedia equal to the page lets the arrow buttons find the current
                // index. Position 0 is checked before the last position, and middle pages show
                // both arrows.
                showMedia = photoBeans.get(position);
                chageArrowMarker(photoBeans.get(position));
                if (position == 0) {
                    left_img1.setVisibility(View.GONE);
                    right_img1.setVisibility(View.VISIBLE);
                }else if (position == photoBeans.size()-1) {
                    right_img1.setVisibility(View.GONE);
                    left_img1.setVisibility(View.VISIBLE);
                } else {
                    left_img1.setVisibility(View.VISIBLE);
                    right_img1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets up the horizontal month timeline with a zero-width transparent item decoration.
     */
    private void initTimeLineRecylcer() {
        timeLineRecylerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        int width = 0;
        timeLineRecylerView.addItemDecoration(new ItemDecorationPowerful(width, mContext.getResources().getColor(R.color.transpant), 0));
        // The same list object is reused and cleared, so the adapter and the pager listener keep
        // pointing at the list that later fills.
        if (groupHistoryImgList == null) {
            groupHistoryImgList = new ArrayList<>();
        } else {
            groupHistoryImgList.clear();
        }
        timeLineAdapter = new HistoryTimeLineAdapter(groupHistoryImgList);
        timeLineAdapter.setOnItemClickListener(new HistoryTimeLineAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int index) {
                // A tap on the month already selected is ignored. Otherwise the old month is
                // unmarked, the new one is marked, both rows are redrawn and the pager jumps to
                // that month's first photo.
                if (selTimeIndex == index) {
                    return;
                }
                //原先选中的月份->未选中
                groupHistoryImgList.get(selTimeIndex).setSel(false);
                //点击的月份->选中
                groupHistoryImgList.get(index).setSel(true);
                timeLineAdapter.notifyItemChanged(selTimeIndex);
                timeLineAdapter.notifyItemChanged(index);
                selTimeIndex = index;
                showSelTimeInfo(groupHistoryImgList, selTimeIndex, false);
            }
        });
        timeLineRecylerView.setAdapter(timeLineAdapter);
    }

    /**
     * Inflates the screen, finds its views and then runs the init steps. The timeline step comes
     * before the pager step because the pager listener reads groupHistoryImgList. Click wiring
     * comes after all views are found.
     */
    private void initUI() {
        rootLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.cloud_service_history_img_layout, null);
        titleView = rootLayout.findViewById(R.id.cloud_history_img_title);
        backView = rootLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = rootLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = rootLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = rootLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = rootLayout.findViewById(R.id.iv_edit);
        iv_edit.setVisibility(View.GONE);
        shareView.setVisibility(View.VISIBLE);
        tagLayout = rootLayout.findViewById(R.id.cloud_history_img_tag_layout);
        tagOperLayout = rootLayout.findViewById(R.id.cloud_history_img_tag_oper_layout);
        img_tag_left = rootLayout.findViewById(R.id.imgleft_tag);
        img_tag_right = rootLayout.findViewById(R.id.imgright_tag);
        tagOperRecylcerView = (RecyclerView) rootLayout.findViewById(R.id.cloud_history_img_tag_oper_recyclerview);

        ivToPreview = rootLayout.findViewById(R.id.left_img);
        ivToNext = rootLayout.findViewById(R.id.right_img);
        noneView = rootLayout.findViewById(com.garralin.mobile.R.id.none);
        noneView.setVisibility(View.GONE);
        timeLineRecylerView = rootLayout.findViewById(R.id.cloud_history_img_timeline);
        viewPager = rootLayout.findViewById(R.id.cloud_history_img_viewpager);

        ll_evidence_bank = rootLayout.findViewById(R.id.ll_evidence_bank);
        ll_rv_list = rootLayout.findViewById(R.id.ll_rv_list);
        ll_vp_points = rootLayout.findViewById(R.id.ll_vp_points);
        vp_evidence_points = rootLayout.findViewById(R.id.vp_evidence_points);
        right_img1 = rootLayout.findViewById(R.id.right_img1);
        left_img1 = rootLayout.findViewById(R.id.left_img1);
        tv_back = rootLayout.findViewById(R.id.tv_back);
        rv_evidence_points = rootLayout.findViewById(R.id.rv_evidence_points);
        rv_evidence_points.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));



        initLayer();
        initTimeLineRecylcer();
        initHistoryPhotoViewPager();
        initClick();
        initTagOperRecycler();
    }

    /**
     * The tag operation list is hidden whenever the result can be accepted or cancelled. The
     * adapter is refreshed only when both the adapter and the root exist.
     */
    private void refreshBottomTagOperView() {
        tagOperRecylcerView.setVisibility(mCanCancel || mCanAccept ? View.GONE : View.VISIBLE);
        if (tagOperAdapter != null && mCloudServiceRoot != null) {
            tagOperAdapter.updateData(cloudTagList, mCloudServiceRoot.getCloudServices());
        }
    }

    /**
     * Keeps the first image for each URL, compared without its query string, and drops images
     * whose URL is empty. For example, "x.jpg?a=1" and "x.jpg?a=2" keep only the first. The lookup
     * is a list scan, so cost grows with the square of the input size.
     */
    private List<HistoryImageEntity> removeDuplicateUrlData(List<HistoryImageEntity> imgs) {
        List<HistoryImageEntity> result = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (HistoryImageEntity historyImageEntity : imgs) {
            String url = historyImageEntity.imgPath;
            String newUrl = getPureUrl(url);
            if (TextUtils.isEmpty(newUrl)) {
                continue;
            }
            if (!(urls.contains(newUrl))) {
                urls.add(newUrl);
                result.add(historyImageEntity);
            }
        }
        return result;
    }

    /**
     * Hides the marker instead of removing it, so showHistoryImgLocOnMap can show it again at a
     * new position.
     */
    private void removeHistoryImgLocOnMap() {
        if (photoMarker != null) {
            photoMarker.setVisible(false);
        }
    }

    /**
     * A null photo hides the marker. Otherwise the single photoMarker is created or moved to the
     * photo's position and rotated by the negative azimuth. The map zooms to level 16 around the
     * photo only when zoomToFirstResult is true.
     */
    private void showHistoryImgLocOnMap(HistoryImageEntity historyImageEntity, boolean zoomToFirstResult) {
        Log.d("lszp", "showHistoryImgLocOnMap: " + historyImageEntity);
        if (historyImageEntity == null) {
            if (photoMarker != null) {
                photoMarker.setVisible(false);
            }
            return;
        }
        GeoPoint pos = GeometryUtil.getGeoPoint(historyImageEntity.lat, historyImageEntity.lon);
        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, pos);
        if (photoMarker == null) {
            MarkerStyleBuilder styleBuilder = new MarkerStyleBuilder();
            // The anchor is set to (0, 0) so the sector icon is pinned at the photo position when
            // the marker turns.
            styleBuilder.setAnchorPoint(0.0f, 0.0f);
            styleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_sector_orange));
            styleBuilder.setSize(60);
            styleBuilder.setScaleWithDPI(true);
            photoMarker = new Marker(mapPos, styleBuilder.buildStyle());
            m_vdsPoint.add(photoMarker);
        } else {
            photoMarker.setPos(mapPos);
        }
        photoMarker.setRotation((float) (-historyImageEntity.azimuth));
        photoMarker.setVisible(true);
        if (zoomToFirstResult) {
            zoomToCenter(pos, 16, true);
        }
    }

    /**
     * The first photo of a month is found by adding up the image counts of all earlier months.
     * With month sizes 3, 2 and 4, month index 2 starts at photo 5. This is correct only if the
     * adapter list holds the months' images one after another in timeline order. Null or empty
     * months count as 0.
     */
    private void showSelTimeInfo(List<GroupHistoryImg> groupHistoryImgV2, int selTimeIndex, boolean canZoom) {
        if (CollectionUtil.isNotEmpty(photoAdapter.getDatas())) {
            selPhotoIndex = 0;
            for (int i = 0; i < selTimeIndex; i++) {
                GroupHistoryImg groupHistoryImg = groupHistoryImgV2.get(i);
                if (groupHistoryImg == null || !CollectionUtil.isNotEmpty(groupHistoryImg.getImgs())) {
                    continue;
                }
                selPhotoIndex += groupHistoryImg.getImgs().size();
            }
            // Changing the pager item also fires onPageSelected. The arrow and marker updates
            // below still run, so a jump to the page already shown is handled too.
            viewPager.setCurrentItem(selPhotoIndex);

            ivToPreview.setVisibility(View.VISIBLE);
            ivToNext.setVisibility(View.VISIBLE);
            if (photoAdapter != null && photoAdapter.getCount() > 0) {
                if (selPhotoIndex == 0) {
                    ivToPreview.setVisibility(View.GONE);
                }
                if (selPhotoIndex == photoAdapter.getCount() - 1) {
                    ivToNext.setVisibility(View.GONE);
                }
                showHistoryImgLocOnMap(photoAdapter.getDatas().get(selPhotoIndex), canZoom);
            }
        } else {
            // With no photos there is no valid index; the marker is hidden.
            selPhotoIndex = -1;
            removeHistoryImgLocOnMap();
        }
    }

    /**
     * The UI is built only on first use. When rootLayout is already in the container, it is simply
     * made visible again. The casts need mContext to be a MainActivity, which then gets false for
     * all ten layout flags.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            mUiContainer.addView(rootLayout, layoutParams);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).doNothing();
        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Public entry that performs the same teardown and base back action as backBtnClick.
     */
    public void closeHistoryDetailMgr() {
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        super.destroyLayout();
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (photoMarker != null) {
            photoMarker = null;
        }
    }

    public CloudService getCurrentService() {
        return mBasicCloudService;
    }

    @Override
    protected ScreenPos getMaxScreenPos_Bound() {
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - DensityUtil.getStatusBarHeight(mContext) - viewPager.getLayoutParams().height - timeLineRecylerView.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMaxScreenPos_Center() {
        return new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext)
                - DensityUtil.getStatusBarHeight(mContext) - viewPager.getLayoutParams().height - timeLineRecylerView.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMinScreenPos_Bound() {
        return new ScreenPos(0, titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    @Override
    protected ScreenPos getMinScreenPos_Center() {
        return new ScreenPos(0, titleView.getLayoutParams().height + tagLayout.getLayoutParams().height);
    }

    @Override
    protected String getSharePdfFileName(ArchiveTemplateBean templateBean) {
        boolean isAutoRecord;
        int bh = -1;
        if (StringUtil.isNumeric(mBasicCloudService.bh)) {
            bh = Integer.parseInt(mBasicCloudService.bh);
            isAutoRecord = bh < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2;
        } else {
            isAutoRecord = false;
        }
        return (((isAutoRecord ? "国土调查云云查询结果" : mBasicCloudService.bh))
                + ("_" + templateBean.getId() + ".pdf"));
    }

    @Override
    public void hiddenLayout() {
        super.hiddenLayout();
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        }
    }

    @Override
    protected boolean needDestroyToOthers() {
        return true;
    }

    @Override
    protected void refreshCloudServiceRoot() {
        if (mCloudServiceRoot != null) {
            CloudDbManager cloudDbMgr = CloudDbManager.getInstance(mContext);
            cloudDbMgr.getNationRootCloudQueryFromDbByRequestId(mCloudServiceRoot, mStrErr);
            refreshBottomTagOperView();
        }
    }

    @Override
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod cloudMod, String galleryName, boolean canAccept, boolean canCancel, String shareId, String msgId) {
        mBasicCloudService = cloudService;
        mCloudServiceRoot = cloudServiceRoot;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = msgId;
        if (cloudServiceRoot != null) {
            tagLayout.setVisibility(View.VISIBLE);
            initCloudTagData();
            refreshCloudServiceRoot();
        } else {
            tagLayout.setVisibility(View.GONE);
            shareView.setVisibility(View.INVISIBLE);
        }
        // In Normal mode the type shows the advanced-query label when the tag contains it, and the
        // raw tag otherwise. Auto-numbered records show "NO." plus the number. Other numbers
        // replace the type entirely.
        if (mCloudMod == CloudMod.Normal) {
            tv_cloud_type.setText(mBasicCloudService.tag != null && mBasicCloudService.tag.contains("高级查询") ? "高级查询" : StringUtil.getString(mBasicCloudService.tag, ""));
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText("");
            } else {
                boolean isAutoRecord;
                int bh = -1;
                // Uses the same auto-number rule as getSharePdfFileName: a numeric bh below the
                // last stored number plus 2.
                if (StringUtil.isNumeric(mBasicCloudService.bh)) {
                    bh = Integer.parseInt(mBasicCloudService.bh);
                    isAutoRecord = bh < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2;
                } else {
                    isAutoRecord = false;
                }
                if (isAutoRecord) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
        } else if (mCloudMod == CloudMod.Wy) {
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            tv_cloud_num.setText(TextUtils.isEmpty(mBasicCloudService.bh) ? StringUtil.getString(mGalleryName, "") : mBasicCloudService.bh);
        }

        // The overlay is drawn before the evidence query starts, so the service shape is on the
        // map while the dialog is up.
        showOverlay();

        initHistoryImgData();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }
}
