/*
 * Shows the results of an AMap POI, tip or district search as a draggable result panel over the
 * map, with title bars, paging controls and a pager of POI detail cards, and lets a card be saved
 * as an interest point. A search (searchKeyword, showTip or a city pick) shows a progress dialog
 * and calls GeoSearchHelper. Its callback converts every hit into a SearchTipInfo in poiList and
 * hands that list to the map manager. The same poiList instance backs the card pager, and the map
 * focus follows the selected card. addLayout builds the views lazily, destroyLayout tears them
 * down and cancels pending requests, and backBtnClick first closes an open card before leaving the
 * page.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.HorizontalListView;
import com.garralin.cloudquery_leader.widget.scroll.ContentRecyclerView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import app.geosearch.GeoSearchHelper;
import app.interest.InterestDb;
import app.search.SearchTipInfo;
import app.search.TipGroup;
import com.garralin.cloudquery_leader.util.TransformUtil;
import district.DistrictSearcher;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import poi.PoiCityAdapter;
import poi.PoiResultPagerAdapter;
import com.amap.api.services.poisearch.PoiResult;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责POI列表相关的
 */
public class GPoiResultListMgr extends BaseLayout {

    /**
     * Collapsed offset of the scroll layout in pixels (49dp), set in initViews and reapplied by
     * invalidateScrollLayout.
     */
    private int minOffset = 0;
    /**
     * Open offset of the scroll layout, 45% of the real screen height; a 1920 px screen gives
     * (int)(1920 * 0.45) = 864.
     */
    private int maxOffset = 0;
    /**
     * Exit offset of the scroll layout in pixels (51dp); in the EXIT state the list is pushed down
     * and only the footer text is shown.
     */
    private int exitOffset = 0;
    /**
     * Created lazily by whichever request runs first, then reused by every later request and
     * dismissed by its callback or by destroyLayout.
     */
    private ProgressDialog progressDialog;
    private View poiItemMoreView;
    /**
     * Results of the latest search, cleared and refilled in place by each callback; the card pager
     * adapter holds this same instance, so it sees new results without being rebuilt.
     */
    private List<SearchTipInfo> poiList = new ArrayList<>();
    /**
     * Zero-based page shown now; the search service is asked for pageIndex + 1. Being static, it
     * is shared by all instances of this class.
     */
    private static int pageIndex;
    /**
     * Page count reported by the last successful search, used as the upper bound for the next-page
     * button; also static.
     */
    private static int pageCount;
    /**
     * Set to 1 by next-page and -1 by previous-page before a search.
     */
    private static int pageDirection; // 移动的方向

    private ViewGroup rootView;
    private ScrollLayout scrollLayout;
    private RelativeLayout poiItemContainer;
    private ViewPager poiItemViewPager;
    private TextView footerText;
    private ContentRecyclerView resultRecyclerView;
    private PoiResultPagerAdapter poiItemPagerAdapter;
    private PoiResultAdapter poiResultAdapter;
    private PoiSearchCallback poiSearchCallback;

    private HorizontalListView cityListView;
    private PoiCityAdapter cityAdapter;
    /**
     * Holds the selectable city entries for the horizontal city list; destroyLayout replaces it
     * with an empty group.
     */
    private TipGroup cityList = new TipGroup();

    private LinearLayout titleBanLayout;
    private View titleView;
    private View backBanView;
    private TextView titleNameText;
    private ImageView clearBanView;
    private ImageView backMainBanView;

    private LinearLayout quanTitleLayout;
    private View backQuanView;
    private TextView quanNameText;
    private ImageView searchQuanView;

    private RelativeLayout pagerUpDownLayout;
    private TextView totalNumText;
    private TextView lastPageText;
    private TextView numPageText;
    private TextView nextPageText;
    private TextView totalPageText;

    private String keyword;

    /**
     * Holds pending interest-point requests so destroyLayout can cancel them; showLayout disposes
     * it and puts in a new one.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Page state restored by showLayoutFromStack: destroyLayout sets map, and showListLayout sets
     * list.
     */
    private enum LayoutStatus {
        map, list, camera;
    }

    /**
     * True when the page was opened from a tip (showTip) and false after searchKeyword; while
     * true, back presses and the more button do not close the POI card.
     */
    boolean fromTip = false;
    private LayoutStatus layoutStatus = LayoutStatus.map;

    public GPoiResultListMgr(Context context, ViewGroup uiContainer, MgrRegistry uiRegistry) {
        super(context, uiContainer, uiRegistry);
    }

    /**
     * Saves one POI as an interest point on the server, then stores the returned record in the
     * local default group and closes the drawing, result and POI panels. The request goes through
     * OkhttpUtils and is added to disposables, so destroyLayout cancels it if the page closes
     * first.
     */
    private void addInterestPoint(InterestBean.InterestPointBean interestpoint) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        // When the app works in GCJ-02, the bean's coordinates are converted to WGS-84 before
        // sending; the pair from gcj02ToGps84Array is read as index 0 into lon and index 1 into
        // lat.
        if (mApp.is_gcj02) {
            double[] source = GCJ02Util.gcj02ToGps84Array(interestpoint.getLon(), interestpoint.getLat());
            interestpoint.setLon(source[0]);
            interestpoint.setLat(source[1]);
        }
        // The name is URI-encoded, so spaces and non-ASCII characters survive the query string;
        // the point always goes to the "default" group.
        String url = "/interestPoint/createInterestPoint.action?name=" + Uri.encode(interestpoint.getName())
                + "&groupId=default"
                + "&lat=" + interestpoint.getLon()
                + "&lon=" + interestpoint.getLat()
                + "&drawIndex=" + interestpoint.getDrawbleIndex();
        // The response is delivered on the main thread through transformerToMain, so the dialogs
        // and toasts below run on the UI thread.
        Disposable disposable = OkhttpUtils.getInstance().requestString(
                mApp.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Both dialogs are closed before parsing, so they also close when the
                        // reply has no usable data.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // A reply that parses to null, or has no data block, ends here with
                        // nothing saved locally and no message.
                        AddNewInterestPointBean bean = JSON.parseObject(s, AddNewInterestPointBean.class);
                        if (bean != null) {
                            AddNewInterestPointBean.DataBean data = bean.getData();
                            if (data != null) {
                                interestpoint.setPointId(data.getId());
                                interestpoint.setCity(data.getCity());
                                interestpoint.setCityName(data.getCityName());
                                interestpoint.setGroupName(""); // 所有的兴趣点都在默认组下
                                // insertDefaultGroupPoint writes its failure text into the shared
                                // errorMessage buffer, which is then shown as a toast.
                                if (!InterestDb.getInstance(mContext).insertDefaultGroupPoint(interestpoint, errorMessage)) {
                                    Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                                    mUiMgr.getTaskDrawMgr().backBtnClick();
                                } else {
                                    Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                                    mUiMgr.getTaskDrawMgr().backBtnClick();
                                    backBtnClick();
                                    mUiMgr.getGaodePoiPanel().backBtnClick();
                                    mContext.sendBroadcast(new Intent("com.interest.data_change"));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A network or parse error closes both dialogs and shows the exception
                    // message; String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Output buffer passed to InterestDb; it is declared after addInterestPoint but still set up
     * at construction, as all instance field initializers are.
     */
    private StringBuffer errorMessage = new StringBuffer();

    /**
     * 初始化控件
     */
    private void initViews() {
        // Inflates the panel, gets every view used later, sets up the city strip and the scroll
        // layout, then builds the card views and the click handlers. addLayout calls it only while
        // rootView is null.
        rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.gpoisearch_result_layout, null);
        titleView = rootView.findViewById(com.garralin.mobile.R.id.title);
        titleBanLayout = titleView.findViewById(R.id.title_ban);
        backBanView = titleView.findViewById(R.id.back_ban);
        titleNameText = titleView.findViewById(R.id.name_ban);
        clearBanView = titleView.findViewById(R.id.clear_ban);
        // The clear icon is hidden and the back-to-main icon shown, because this page always
        // offers a way back to the default map layout.
        clearBanView.setVisibility(View.GONE);
        backMainBanView = titleView.findViewById(R.id.back_main_ban);
        backMainBanView.setVisibility(View.VISIBLE);

        quanTitleLayout = titleView.findViewById(R.id.title_quan);
        backQuanView = titleView.findViewById(R.id.back_quan);
        quanNameText = titleView.findViewById(R.id.name_quan);
        searchQuanView = titleView.findViewById(R.id.search_quan);

        pagerUpDownLayout = rootView.findViewById(R.id.pager_up_and_down);
        totalNumText = rootView.findViewById(R.id.total_num);
        lastPageText = rootView.findViewById(R.id.last_pager);
        numPageText = rootView.findViewById(R.id.num_pager);
        nextPageText = rootView.findViewById(R.id.next_pager);
        totalPageText = rootView.findViewById(R.id.total_pager_num);

        scrollLayout = rootView.findViewById(R.id.poiResultListScrollLayout);
        footerText = (TextView) rootView.findViewById(R.id.poiResultListFootTv);
        resultRecyclerView = (ContentRecyclerView) rootView.findViewById(R.id.poiResultListLv);
        footerText.setText("共找到0个相关结果");

        cityListView = rootView.findViewById(R.id.poi_city_hlv);
        cityAdapter = new PoiCityAdapter(cityList.getItems(), mContext);
        cityListView.setAdapter(cityAdapter);
        // Picking a city restarts the current keyword search from the first page; picking the city
        // that is already selected does nothing.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (cityList.getItems().get(position).isSelected()) {
                    return;
                }
                pageIndex = 0;
                // Exactly one item stays selected: the clicked one is set and every other one is
                // cleared before the adapter gets the list again.
                for (int i = 0; i < cityList.getItems().size(); i++) {
                    TipGroup.SelectableItem item = cityList.getItems().get(i);
                    if (i == position) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                cityAdapter.setCities(cityList.getItems());
                searchPoiPage(pageIndex);
            }

        });

        // Offsets are stored in fields so invalidateScrollLayout can reapply them whenever the
        // status changes or the content height changes.
        minOffset = DensityUtil.dip2px(mContext, 49);
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45);
        exitOffset = DensityUtil.dip2px(mContext, 51);
        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(scrollChangedListener);
        scrollLayout.setToOpen();
        // The panel background starts fully transparent; onScrollProgressChanged changes its alpha
        // as the user drags.
        scrollLayout.getBackground().setAlpha(0);

        // Card views must exist before bindClick, which sets a listener on poiItemMoreView.
        initPoiItemViews(rootView);
        bindClick();
    }

    private void initPoiItemViews(View view) {
        poiItemContainer = view.findViewById(R.id.poi_item_vp_p);
        poiItemMoreView = view.findViewById(R.id.poi_item_more);
        poiItemViewPager = view.findViewById(R.id.poi_item_vp);
    }

    /**
     * Asks for one page of keyword results around the map's current focus point. page is
     * zero-based and is sent as page + 1. Without a network it only shows a toast and does not
     * move the paging state.
     */
    private void searchPoiPage(final int page) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // The callback is built once and reused for every page. It labels results with the
        // pageIndex field, not the page argument, so callers set pageIndex before calling here.
        if (poiSearchCallback == null) {
            poiSearchCallback = new PoiSearchCallback() {
                @Override
                public void onPoiSearched(PoiResult poiSearchResult, int rCode) {
                    super.onPoiSearched(poiSearchResult, rCode);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // 1000 is the success code checked here; any other code only shows "no
                    // results", and the old list and page labels stay as they were.
                    if (rCode == 1000) {
                        ArrayList<PoiItem> pois = poiSearchResult.getPois();
                        if (pois != null) {
                            poiList.clear();
                            for (PoiItem poi : pois) {
                                SearchTipInfo info = new SearchTipInfo();
                                info.setText(poi.getTitle());
                                info.setKeyword(poi.getSnippet());
                                info.setCity(poi.getCityName());
                                LatLonPoint location = poi.getLatLonPoint();
                                LatLonPoint point = null;
                                // In GCJ-02 mode the AMap coordinates are kept as they are;
                                // otherwise they are converted to WGS-84. The same branch is used
                                // in searchDistrict and searchTipPoi.
                                if (mApp.is_gcj02){
                                    point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                                }else {
                                    double[] gps = TransformUtil.gcj02ToGps84(location.getLatitude(), location.getLongitude());
                                    point = new LatLonPoint(gps[0], gps[1]);
                                }

                                // GeoPoint stores microdegrees as ints, truncated toward zero:
                                // latitude 36.0611234 becomes 36061123.
                                GeoPoint location1 = new GeoPoint((int) (
                                        point.getLatitude() * 1E6),
                                        (int) (point.getLongitude() * 1E6));
                                info.setLocation(location1);
                                poiList.add(info);
                            }
                            // The count shown is the number of POIs on this page, not the total
                            // for the whole query.
                            footerText.setText("共找到" + pois.size() + "个相关结果");
                            if (poiList != null && poiList.size() != 0) {
                                ((MainActivity) mContext).getMapMgr().loadPoiResult(poiList);
                            }
                        }
                        poiSearchResult.getBound().getShape();
                        poiSearchResult.getPois();
                        // pageCount is taken even when getPois() was null, so the paging labels
                        // still update; with pageIndex 1 and 5 pages they read page 2 and 5 pages
                        // in total.
                        pageCount = poiSearchResult.getPageCount();
                        Log.i("poiResult", "getPageCount-->" + poiSearchResult.getPageCount() + "getPois-->" + poiSearchResult.getPois());
                        numPageText.setText("第" + (pageIndex + 1) + "页");
                        totalPageText.setText("共" + pageCount + "页");
                        // With zero pages both paging arrows are hidden and the panel drops to
                        // EXIT, leaving only the footer with its result count.
                        if (pageCount == 0) {
                            ToastUtil.showMsg(mContext, "没有查询到结果");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            lastPageText.setVisibility(View.INVISIBLE);
                            nextPageText.setVisibility(View.INVISIBLE);
                            invalidateScrollLayout(ScrollLayout.Status.EXIT);
                        } else {
                            lastPageText.setVisibility(View.VISIBLE);
                            nextPageText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "没有查询到结果");
                    }
                }
            };
        }
        // The result adapter may be replaced when bindClick runs again after the views are
        // rebuilt, so it is attached to the callback on every call, not only when the callback is
        // created.
        poiSearchCallback.setPoiAdapter(poiResultAdapter);

        // The search centre is the map focus position changed from the base projection to WGS-84;
        // LatLonPoint takes (lat, lon), so Y goes first and X second.
        MapView mapView = ((MainActivity) mContext).getMapView();
        MapPos mapFocusPos = mapView.getFocusPos();
        MapPos mapPos84 = PubDef.getPos84FromPosOnMap(mapView.getOptions().getBaseProjection(), mapFocusPos);

        LatLonPoint point = new LatLonPoint(mapPos84.getY(), mapPos84.getX());

        GeoSearchHelper.getInstance(mContext).searchPoiPageAtPoint(keyword, point, page + 1, poiSearchCallback);
    }

    /**
     * Looks up an administrative area by name and moves the map to its centre, hiding the result
     * list.
     */
    private void searchDistrict(String districtName) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        GeoSearchHelper.getInstance(mContext).searchDistrict(districtName, new DistrictSearcher.DistrictCallback() {
            @Override
            public void onDistrictResult(DistrictResult districtResult) {
                // Only error code 1000 is handled as success; the dialog is dismissed on both
                // paths.
                if (districtResult.getAMapException().getErrorCode() == 1000) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ArrayList<DistrictItem> districtItems =
                            districtResult.getDistrict();
                    if (districtItems != null) {
                        // Each returned district refocuses the map in turn, so when the lookup
                        // returns several items the last one ends up in view.
                        for (DistrictItem item : districtItems) {
                            LatLonPoint location = item.getCenter();
                            LatLonPoint point = null;
                            if (mApp.is_gcj02){
                                point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                            }else {
                                double[] gps = TransformUtil.gcj02ToGps84(location.getLatitude(), location.getLongitude());
                                point = new LatLonPoint(gps[0], gps[1]);
                            }
                            scrollLayout.setVisibility(View.GONE);
                            Log.i("district", "center-->" + location);

                            GeoPoint location1 = new GeoPoint((int) (
                                    point.getLatitude() * 1E6),
                                    (int) (point.getLongitude() * 1E6));
                            ((MainActivity) mContext).getMapMgr().focusArea(location1.getLongitudeE6(), location1.getLatitudeE6(), 0);
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "行政区获取失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the full detail of one tip by its POI id and shows it as a single card with the map
     * focused on it.
     */
    private void searchTipPoi(Tip tip) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();

        GeoSearchHelper.getInstance(mContext).searchInputTips(tip.getPoiID(), new PoiSearchCallback() {
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (rCode == 1000) {
                    // poiList is replaced by this single entry, so the shared card pager now holds
                    // exactly one page.
                    poiList.clear();
                    SearchTipInfo info = new SearchTipInfo();
                    info.setText(poiItem.getTitle());
                    info.setKeyword(poiItem.getSnippet());
                    info.setCity(poiItem.getCityName());
                    LatLonPoint location = poiItem.getLatLonPoint();
                    LatLonPoint point = null;
                    if (mApp.is_gcj02){
                        point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    }else {
                        double[] gps = TransformUtil.gcj02ToGps84(location.getLatitude(), location.getLongitude());
                        point = new LatLonPoint(gps[0], gps[1]);
                    }
                    GeoPoint mIntentPoint = new GeoPoint((int) (
                            point.getLatitude() * 1E6),
                            (int) (point.getLongitude() * 1E6));
                    info.setLocation(mIntentPoint);
                    poiList.add(info);
                    if (poiList != null && poiList.size() != 0) {
                        ((MainActivity) mContext).getMapMgr().loadPoiResult(poiList);
                    }
                    showPoiItem();
                    // Focus on entry 0; an error from the map manager is only printed, so the card
                    // still shows.
                    try {
                        ((MainActivity) mContext).getMapMgr()
                                .setPoiFocusPos(poiList.get(0), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "没有查询到结果", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 绑定事件
     */

    private void bindClick() {
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        poiResultAdapter = new PoiResultAdapter(mContext);
        resultRecyclerView.setAdapter(poiResultAdapter);
        // Tapping a result drops the panel to EXIT, opens the card container and focuses the map
        // on the POI at the same position; an index error is caught and printed.
        poiResultAdapter.setOnPoiResultItemClickListener(new PoiResultAdapter.OnPoiResultItemClickListener() {
            @Override
            public void onItemClick(PoiItem poiItem, int position) {
                resetScrollLayout();
                showPoiItem();
                try {
                    ((MainActivity) mContext).getMapMgr()
                            .setPoiFocusPos(poiList.get(position), position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToOpen();
            }
        });

        backBanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        backQuanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        clearBanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Leaves the page right away: closes a keyword-search card, tears the page down, removes
        // it from the page stack, then calls backBtnClick on the new top page so that page redraws
        // itself.
        backMainBanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPoiItemVisible() && !fromTip) {
                    poiItemContainer.setVisibility(View.GONE);
                    ((MainActivity) mContext).getMapMgr().removeSelectMarker();
                }
                destroyLayout();
                ((MainActivity) mContext).showDefaultLayout();
                List<BaseLayout> layoutBeans = mUiMgr.getPages();
                layoutBeans.remove(GPoiResultListMgr.this);
                // Only runs when another page is left on the stack; with an empty stack the
                // default layout alone stays visible.
                if (layoutBeans.size() > 0) {
                    layoutBeans.get(layoutBeans.size() - 1).backBtnClick();
                }
            }
        });
        searchQuanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // Consuming every touch on the title bar stops the touches from reaching the map or list
        // below it.
        titleBanLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nextPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment first, then undo if past the end: with pageCount 3 and pageIndex 2, it
                // becomes 3, which is >= 3, so it goes back to 2 and no request is sent.
                ++pageIndex;
                if (pageIndex >= pageCount) {
                    --pageIndex;
                    Toast.makeText(mContext, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                pageDirection = 1;
                searchPoiPage(pageIndex);
            }
        });

        lastPageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike next-page, the direction is recorded before the bounds check, so it is -1
                // even when page 0 blocks the move.
                --pageIndex;
                pageDirection = -1;
                if (pageIndex < 0) {
                    ++pageIndex;
                    Toast.makeText(mContext, "已经是首页了", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchPoiPage(pageIndex);
            }
        });

        // The more button returns from a single card to the full list, opened; it does nothing for
        // tip results, where the button is hidden anyway.
        poiItemMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPoiItemVisible() && !fromTip) {
                    poiItemContainer.setVisibility(View.GONE);
                    ((MainActivity) mContext).getMapMgr().removeSelectMarker();
                    invalidateScrollLayout(ScrollLayout.Status.OPENED);
                }
            }
        });
    }

    /**
     * Reapplies the stored offsets, then moves the panel to the given status. OPENED and EXIT show
     * the search title bar, CLOSED shows the compact one, and the footer is visible only in EXIT.
     * Other statuses only reapply the offsets.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        scrollLayout.setMinOffset(minOffset);
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        switch (status) {
            case OPENED:
                titleBanLayout.setVisibility(View.VISIBLE);
                quanTitleLayout.setVisibility(View.GONE);
                scrollLayout.setToOpen();
                footerText.setVisibility(View.GONE);
                break;
            case EXIT:
                titleBanLayout.setVisibility(View.VISIBLE);
                quanTitleLayout.setVisibility(View.GONE);
                scrollLayout.setToExit();
                footerText.setVisibility(View.VISIBLE);
                break;
            case CLOSED:
                titleBanLayout.setVisibility(View.GONE);
                quanTitleLayout.setVisibility(View.VISIBLE);
                scrollLayout.setToClosed();
                footerText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private PopupWindow popupWindow;

    /**
     * Keeps the panel background and the title and footer visibility in step with drag progress
     * and with the status where a drag ends.
     */
    private ScrollLayout.OnScrollChangedListener scrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float progress) {
            // Alpha is 255 minus the clamped progress times 255: a progress of 0.4 gives value 102
            // and alpha 153. A negative progress leaves the alpha unchanged.
            if (progress >= 0) {
                float value = 255 * progress;
                if (value > 255) {
                    value = 255;
                } else if (value < 0) {
                    value = 0;
                }
                scrollLayout.getBackground().setAlpha(255 - (int) value);
            }
            // The footer is hidden during any drag and shown again only if the drag ends in EXIT.
            if (footerText.getVisibility() == View.VISIBLE) {
                footerText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChildScroll(int top) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                footerText.setVisibility(View.VISIBLE);
            } else {
                footerText.setVisibility(View.GONE);
            }

            // Only the fully CLOSED state swaps in the compact title bar; every other final state
            // shows the search title bar.
            if (currentStatus.equals(ScrollLayout.Status.CLOSED)) {
                quanTitleLayout.setVisibility(View.VISIBLE);
                titleBanLayout.setVisibility(View.GONE);
            } else {
                titleBanLayout.setVisibility(View.VISIBLE);
                quanTitleLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Null-safe check: returns false before the views have been inflated.
     */
    public boolean isPoiItemShown() {
        if (poiItemContainer == null) {
            return false;
        }
        return poiItemContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Drops the panel to its exit position with no visible background. Setting a transparent
     * colour replaces the background drawable after its alpha has been zeroed, and the method does
     * nothing before the views exist.
     */
    public void resetScrollLayout() {
        if (scrollLayout != null) {
            scrollLayout.getBackground().setAlpha(0);
            scrollLayout.scrollToExit();
            scrollLayout.setBackgroundColor(Color.parseColor("#00000000"));
            scrollLayout.invalidate();
        }
    }

    /**
     * A panel that has not been built counts as exited.
     */
    public boolean isScrollExited() {
        if (scrollLayout == null) {
            return true;
        }
        return scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT;
    }

    /**
     * Unlike isPoiItemShown, this reads poiItemContainer directly and so expects initViews to have
     * run.
     */
    public boolean isPoiItemVisible() {
        return poiItemContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds the card pager to poiList and wires its callbacks: swiping to a card refocuses the
     * map, the add button saves the card as an interest point, and the arrow buttons step one card
     * within bounds. Each call adds one more page-change listener to the same pager.
     */
    public void initViewPager() {
        poiItemPagerAdapter = new PoiResultPagerAdapter(poiList);
        poiItemViewPager.setAdapter(poiItemPagerAdapter);
        poiItemViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                ((MainActivity) mContext).getMapMgr()
                        .setPoiFocusPos(poiList.get(pos), pos);
            }
        });
        poiItemPagerAdapter
                .setAddInterestListener(new PoiResultPagerAdapter.OnAddInterestListener() {
                    @Override
                    public void onAddInterest(View v, SearchTipInfo info) {
                        InterestBean.InterestPointBean bean = new InterestBean.InterestPointBean();
                        // The card's GeoPoint is turned into a map position; X is stored as lat
                        // and Y as lon, and addInterestPoint sends these fields under its own
                        // parameter names.
                        MapPos mapPos = garralin.tdtlibrary.util.PubDef.GeoPointToMapPos(info.getLocation());
                        bean.setLat(mapPos.getX());
                        bean.setLon(mapPos.getY());
                        // The saved name is the card's keyword, which the search callbacks fill
                        // from the POI snippet.
                        bean.setName(info.getKeyword());
                        bean.setDrawbleIndex(2001);
                        addInterestPoint(bean);
                    }
                });
        poiItemPagerAdapter.setPageButtonListener(new PoiResultPagerAdapter.OnPageButtonListener() {
            @Override
            public void onLeftClick(int position) {
                // Left moves back only from positions 1 through size - 1, so the first card and
                // any stale position are ignored.
                if (position > 0 && position < poiList.size()) {
                    poiItemViewPager.setCurrentItem(position - 1);
                }
            }

            @Override
            public void onRightClick(int position) {
                // Right moves on only while a later card exists: with 4 cards, positions 0 to 2
                // advance and position 3 does nothing.
                if (position < poiList.size() - 1 && position > -1) {
                    poiItemViewPager.setCurrentItem(position + 1);
                }
            }
        });
    }

    public void showPoiItem() {
        poiItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the page for a suggestion tip and picks a search by which fields the tip has. With no
     * POI id (null or empty) and no point, a typecode starting "19010" runs a district lookup and
     * anything else a keyword search. With both id and point it fetches that single POI. With a
     * non-empty id and no point it shows a toast that this kind of tip is not shown.
     */
    public void showTip(Tip tip) {
        fromTip = true;
        poiItemMoreView.setVisibility(View.GONE);
        keyword = tip.getName();
        titleNameText.setText(tip.getName());
        titleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        quanNameText.setText(tip.getName());
        // A tip whose id is null but has a point fits none of the branches, so only the titles are
        // updated.
        if ((tip.getPoiID() == null || tip.getPoiID().equals(""))
                && tip.getPoint() == null) { // 没有 poiId 和经纬度
            if (tip.getTypeCode() != null && tip.getTypeCode().startsWith("19010")) {
                resetScrollLayout();
                searchDistrict(tip.getName());
            } else {
                // searchKeyword sets fromTip back to false and shows the more button again, so
                // this fallback behaves like a plain keyword search.
                searchKeyword(tip.getName());
            }
        } else if (tip.getPoiID() != null && tip.getPoint() != null) {
            resetScrollLayout();
            scrollLayout.setVisibility(View.GONE);
            searchTipPoi(tip);
        } else if (tip.getPoiID() != null && !tip.getPoiID().equals("") && tip.getPoint() == null) {
            Toast.makeText(mContext, "公交路线不支持展示", Toast.LENGTH_SHORT)
                    .show();
        }

    }


    /**
     * Starts a new keyword search from the first page around the map focus and puts the keyword in
     * both title bars; tapping the title leaves the page through backBtnClick.
     */
    public void searchKeyword(String key) {
        fromTip = false;
        poiItemMoreView.setVisibility(View.VISIBLE);
        pageIndex = 0;
        keyword = key;
        searchPoiPage(pageIndex);
        titleNameText.setText(key);
        titleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        quanNameText.setText(key);
    }

    /**
     * Selects a card by index; expects initViewPager to have created the adapter, and the upper
     * bound check accepts index == getCount().
     */
    public void setCurrentPoi(int index) {
        if (index >= 0 && index <= poiItemPagerAdapter.getCount()) {
            poiItemViewPager.setCurrentItem(index);
        }
    }


    /**
     * Adds rootView to the container the first time, inflating it if destroyLayout cleared it; if
     * it is already attached, it only makes it visible again. Then it sets the main activity's
     * layout visibility flags for this page.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (null == rootView) {
                initViews();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).setLayoutVisibility(false, false, true, true, true, false, true, false, false, false);
    }

    /**
     * Back works in two steps for keyword results: the first press closes an open card and its map
     * marker, the next one tears the page down. For tip results, or with no card open, it tears
     * down on the first press.
     */
    @Override
    public void backBtnClick() {
        if (isPoiItemVisible() && !fromTip) {
            poiItemContainer.setVisibility(View.GONE);
            ((MainActivity) mContext).getMapMgr().removeSelectMarker();
        } else {
            destroyLayout();
            ((MainActivity) mContext).showDefaultLayout();
            super.backBtnClick();
        }
    }

    /**
     * Cancels pending interest-point requests, closes the dialog, restores the map's POI state and
     * detaches the views. Since rootView becomes null, the next addLayout inflates a new view tree
     * and builds new listeners.
     */
    @Override
    public void destroyLayout() {
        // clear() cancels the pending requests but keeps the container usable, unlike the
        // dispose() in showLayout.
        disposables.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        layoutStatus = LayoutStatus.map;
        ((MainActivity) mContext).getMapMgr().backPoi();
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
            resultRecyclerView = null;
        }
        if (cityAdapter != null) {
            cityAdapter = null;
        }
        // A fresh empty group makes the next initViews start the city strip with no entries.
        cityList = new TipGroup();
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * After a content height change, the stored offsets are reapplied and the panel is put back
     * into its current status.
     */
    @Override
    public void onContentLayoutHeightChange(int contentHeight) {
        invalidateScrollLayout(scrollLayout.getCurrentStatus());
    }

    /**
     * Entering the page fresh disposes the old container and replaces it, since a disposed
     * CompositeDisposable would cancel anything added later.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        disposables.dispose();
        disposables = new CompositeDisposable();
    }

    /**
     * Coming back from the page stack reattaches the views and restores the list view if that was
     * the recorded state.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();

        if (layoutStatus == LayoutStatus.list) {
            showListLayout();
        }
    }

    /**
     * Shows the result list over a solid system background and makes the root clickable so touches
     * do not reach the map; it records list as the state to restore.
     */
    private void showListLayout() {
        if (rootView != null) {
            if (resultRecyclerView != null) {
                resultRecyclerView.setVisibility(View.VISIBLE);
            }
            rootView.setBackgroundResource(R.color.system_bg);
            rootView.setClickable(true);
            layoutStatus = LayoutStatus.list;
        }
    }
}
