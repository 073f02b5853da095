/*
 * Shows a full-screen place-search panel over the map; addLayout builds it lazily on first
 * display, calling initUI and then bindClick. Each non-blank edit of the search box asks for place
 * tips around the current map center, and PoiSearchCallback fills the result list with them.
 * Clearing the box switches back to the keyword history kept by PoiHistoryStore. Submitting a
 * keyword, picking a tip or picking a history entry hands over to the result-list manager from
 * mUiMgr and hides this panel. Back destroys the panel and returns to the default map view, and
 * destroyLayout nulls rootView so the next display rebuilds it.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SoftInputUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.KeyBoardUtil;

import app.geosearch.GeoSearchHelper;
import app.recycler.ItemClickListener;
import app.recycler.ItemViewHolder;
import app.search.SearchTipInfo;

public class PoiSearchLayout extends BaseLayout {

    /**
     * Null both before the first initUI and after destroyLayout. addLayout treats null as "must
     * rebuild", and the visibility checks treat null as hidden.
     */
    private ViewGroup rootView;// 根view
    private View backButton;// 返回首页
    private GwEditText searchEdit;// 搜索框
    private TextView confirmButton;// 确定 搜索


    private View historyView;// 搜索历史
    private RecyclerView historyRecycler;// 搜素历史的关键词列表
    private TextView clearHistoryButton;// 清除历史

    private RecyclerView resultRecycler;// 搜索结果列表
    private ImageView noDataView;

    private TipSearchAdapter tipAdapter;// 提示信息的适配器

    private com.wenld.multitypeadapter.CommonAdapter<SearchTipInfo> historyAdapter;
    /**
     * Obtained once and kept across destroy and rebuild, because initUI exports and opens the
     * database only while this field is null.
     */
    private PoiHistoryStore historyStore;// 搜索历史存储
    /**
     * Dismissed when a search finds no network, if it is non-null; this class does not create it.
     */
    private ProgressDialog progressDialog;// 等待框

    private MapView mapView;

    private Display display;

    /**
     * Created once and kept across rebuilds. initUI gives it each new tipAdapter so that
     * asynchronous tip results land in the current result list.
     */
    private PoiSearchCallback tipSearcher;// 搜索请求回调

    public PoiSearchLayout(Context context, ViewGroup parent, MgrRegistry mgrs) {
        super(context, parent, mgrs);
    }

    /**
     * Must run after initUI, because every listener here is attached to a view that initUI looks
     * up.
     */
    private void bindClick() {
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                backBtnClick();
            }
        });

        // 文本内容改变监听器
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change at offset 0 that replaced nothing, such as the first character typed
                // into an empty box, switches from the history to the results.
                if (s != null && start == 0 && before == 0) {
                    resultRecycler.setVisibility(View.VISIBLE);// 显示结果
                    historyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Deletion of the whole text with nothing inserted, such as clearing the box,
                // switches back to the history. Deleting only part of the text does not match.
                if (count != 0 && after == 0 && start == 0 && count == s.length()) {
                    resultRecycler.setVisibility(View.GONE);
                    historyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 检索POI，仅在编辑框的内容编缉后进行检索
                if (editable != null && !editable.equals("") && !editable.toString().trim().equals("")) {

                    // The map's focus position is converted by PubDef from the map's base
                    // projection. LatLonPoint takes latitude first, so Y is passed before X.
                    MapPos httMapCenter = mapView.getFocusPos();
                    MapPos gpsPos = PubDef.getPos84FromPosOnMap(mapView.getOptions().getBaseProjection(), httMapCenter);

                    LatLonPoint searchPoint = new LatLonPoint(gpsPos.getY(), gpsPos.getX());// 以当前视野中心进行POI检索
                    // The search result arrives later through tipSearcher, which updates
                    // tipAdapter; this call does not block on it.
                    GeoSearchHelper.getInstance(mContext).searchPoiAtPoint(editable.toString(), searchPoint, tipSearcher);
                }

            }

        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key is always consumed. Blank text does nothing; otherwise
                // the search runs and then the keyword is recorded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        KeyBoardUtil.hideSoftInptAlways((Activity) mContext);

                        doSearch(searchEdit.getText().toString());
                        // The keyword is recorded even when doSearch finds no network and only
                        // shows a message.
                        historyStore.addKeyword(searchEdit.getText().toString());
                    }
                    return true;
                }

                return false;
            }
        });
        // 确定搜索
        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Follows the same steps as the keyboard search key, but blank input shows a
                // prompt instead of being ignored.
                if (searchEdit.getText().toString().trim() != null && !searchEdit.getText().toString().trim().equals("")) {

                    KeyBoardUtil.hideSoftInptAlways((Activity) mContext);// 隐藏软键盘

                    doSearch(searchEdit.getText().toString());
                    historyStore.addKeyword(searchEdit.getText().toString());
                } else {
                    Toast.makeText(PoiSearchLayout.this.mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds the panel once per rootView: it prepares the history store on the first call,
     * inflates the layout, wires the history and tip lists, and caches the map view for the tip
     * search.
     */
    private void initUI() {

        display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();

        // The first build copies the bundled poi.db asset into SurveyApp.USER_PATH and then opens
        // SurveyApp.POI_DB_PATH. Later rebuilds reuse the store that is already open.
        if (historyStore == null) {
            historyStore = PoiHistoryStore.getInstance();

            // poi历史搜索数据库拷贝到程序的数据目录下
            PubDef.exportAssetFile(mContext, SurveyApp.USER_PATH, "poi.db");

            StringBuffer dbErrMsg = new StringBuffer();
            StringBuffer searchErrMsg = new StringBuffer();

            boolean bnoerr = historyStore.openDatabase(SurveyApp.POI_DB_PATH, dbErrMsg);
            if (bnoerr == false) {
                searchErrMsg.append("打开poi历史记录数据库异常：" + dbErrMsg + "\n");
            }
        }

        // Inflated without a parent; addLayout supplies match-parent layout params when it adds
        // the view to the container.
        rootView = (ViewGroup) mInflater.inflate(R.layout.poi_search_layout, null);
        backButton = rootView.findViewById(R.id.searchtitle_iv_back);// 返回首页按钮
        searchEdit = rootView.findViewById(R.id.searchtitle_et_search);// 搜索框
        confirmButton = rootView.findViewById(R.id.searchtitle_tv_confirm);// 确定按钮

        historyView = rootView.findViewById(R.id.poi_search_history);// 搜索历史
        historyRecycler = rootView.findViewById(R.id.recycler_searchHistory);// 搜索历史关键词列表

        clearHistoryButton = rootView.findViewById(R.id.btn_clearHistory);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 清空搜索历史
                historyStore.clearHistory();
                // Reloads from the store after clearing it, so the list shows whatever the store
                // now holds.
                historyAdapter.setItems(historyStore.getHistoryList());
                historyAdapter.notifyDataSetChanged();
            }
        });

        resultRecycler = rootView.findViewById(R.id.search_result);// 搜索结果列表
        noDataView = rootView.findViewById(R.id.poi_no_data);
        historyRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        historyAdapter = new com.wenld.multitypeadapter.CommonAdapter<SearchTipInfo>(mContext, SearchTipInfo.class, R.layout.history_item) {
            @Override
            protected void convert(ItemViewHolder helper, SearchTipInfo item, int position) {

                TextView itemTitle = (TextView) helper.getView(R.id.historyItemTitle);
                itemTitle.setText(item.getKeyword());

                View v2 = helper.getView(R.id.historyItemAddr);
                v2.setVisibility(View.GONE);
                View v1 = helper.getView(R.id.item_distance);
                v1.setVisibility(View.GONE);

                // Hides the divider only on the last row. With 5 entries, lastIndex is 4, so
                // position 4 has no divider.
                int trueItemCount = historyAdapter.getItemCount();
                int lastIndex = trueItemCount - 1;
                // 最后一项不显示分割线
                View lineView = helper.getView(R.id.historyItemDivider);
                if (position == lastIndex) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        };

        historyRecycler.setAdapter(historyAdapter);

        historyAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder vh, Object o, int position) {
                SearchTipInfo searchTipInfo = (SearchTipInfo) o;
                historyStore.addKeyword(searchTipInfo.getKeyword());//重新记录该项

                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);// 隐藏软键盘

                // An entry with rank 1 that carries a Tip opens that tip directly. A rank-1 entry
                // without a tip, and every other rank, falls back to a keyword search.
                if (searchTipInfo.getRank() == 1) {
                    Tip tip = searchTipInfo.getTip();
                    if (tip == null) {
                        doSearch(searchTipInfo.getKeyword());
                        return;
                    }

                    // With no network the panel stays open and only shows a message.
                    if (ConnectUtil.isNetworkConnected(mContext) == false) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    } else {
                        // 发送poi提示点改变消息
                        mUiMgr.getGPoiResultListMgr().showLayout();
                        mUiMgr.getGPoiResultListMgr().showTip(tip);
                        // Hides rather than destroys the panel, so it stays in the container and
                        // addLayout can later just make it visible again.
                        hiddenLayout();
                    }
                } else {
                    doSearch(searchTipInfo.getKeyword());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, Object o, int position) {
                return false;
            }
        });

        resultRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        tipAdapter = new TipSearchAdapter(mContext);
        // Selecting a live tip works like opening a history tip, but only an online selection also
        // stores the tip in the history.
        tipAdapter.setTipSelectListener(new TipSearchAdapter.TipSelectListener() {
            @Override
            public void onTipSelected(Tip tip) {
                KeyBoardUtil.hideSoftInptAlways((Activity) mContext);// 隐藏软键盘

                if (ConnectUtil.isNetworkConnected(mContext) == false) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    // 发送poi提示点改变消息
                    mUiMgr.getGPoiResultListMgr().showLayout();
                    mUiMgr.getGPoiResultListMgr().showTip(tip);
                    hiddenLayout();
                    PoiHistoryStore.getInstance().addTip(tip);
                }
            }
        });
        resultRecycler.setAdapter(tipAdapter);
        // Reused across rebuilds; setTipAdapter rebinds it to the adapter created in this build.
        if (tipSearcher == null) {
            tipSearcher = new PoiSearchCallback();
        }
        tipSearcher.setTipAdapter(tipAdapter);

        // Returns false, so touches are not consumed and scrolling and item clicks work as usual.
        resultRecycler.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Assumes mContext is MainActivity, as the other casts here do; the map view is read later
        // for the search center.
        mapView = ((MainActivity) mContext).getMapMgr().getMapView();

    }

    /**
     * Offline, it shows a message and keeps the panel. Online, it passes the keyword to the
     * result-list manager and hides this panel.
     */
    private void doSearch(String pointName) {

        if (ConnectUtil.isNetworkConnected(mContext) == false) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            // 发送poi提示点改变消息
            mUiMgr.getGPoiResultListMgr().showLayout();
            mUiMgr.getGPoiResultListMgr().searchKeyword(pointName);
            hiddenLayout();
        }
    }

    @Override
    protected void addLayout() {

        // When rootView is not yet in the container, it builds the panel if needed, adds it,
        // focuses the box and opens the keyboard. Otherwise it only makes the existing panel
        // visible again.
        if (ViewUtil.checkViewAdded(mUiContainer, rootView) == false) {

            if (rootView == null) {
                initUI();
                bindClick();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);

            searchEdit.requestFocus();
            SoftInputUtil.showSoftInput(mContext, searchEdit);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        // Reloads the history on every display, so keywords recorded by earlier searches appear.
        historyAdapter.setItems(historyStore.getHistoryList());
        historyAdapter.notifyDataSetChanged();

        ((MainActivity) mContext).hideBottomBar();
    }

    @Override
    public void backBtnClick() {
        // Tears down the panel before restoring the default layout and map state, and only then
        // runs the base-class back handling.
        this.destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Clearing the text runs the text watcher with an empty box, so no search starts.
        // Resetting the list visibility and nulling rootView make the next addLayout rebuild
        // through initUI and bindClick, while historyStore is kept.
        if (rootView != null) {
            KeyBoardUtil.hideSoftInptAlways((Activity) mContext);// 隐藏软键盘
            searchEdit.setText(null);

            resultRecycler.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            // Only hides the view; it stays attached so a later addLayout just makes it visible
            // again.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public boolean isLayoutShown() {
        // Gives the same answer as isVisible but is public.
        return (rootView != null && rootView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        // Runs the base-class handling first and then adds or reveals the panel.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Skips super.showLayout and only adds or reveals the panel.
        addLayout();
    }
}
