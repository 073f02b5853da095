/*
 * Lists layers the user can apply for, fetched from the server one page at a time and filtered by
 * a region code and a search keyword, and submits applications for one or several of them. getData
 * fetches page 1 on a background thread and replaces the shared layers list, while loadMoreData
 * works out the next page from the list's current size and appends to it. Both hand their results
 * back to the UI thread before touching layers, dataVersion or the adapters. A manage mode,
 * entered through the manage icon and left through back, shows the right-side apply button, which
 * joins the ids of every open layer. The region starts from the account's region and can later be
 * changed through a region picker.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionAcrossSelectActivity;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.LoadMoreAdapter;
import app.db2.RegionDb;

import java.util.ArrayList;
import java.util.List;

public class ApplyLayerActivity extends BaseActivity {

    private View applyRefreshLayout;
    private View searchView;
    private GwEditText searchKeyEdit;
    private TextView searchButton;
    private TextView cancelSearchButton;
    private View areaView;
    private View chosenAreaView;
    private TextView chosenAreaText;
    private ImageView chosenAreaIcon;
    private View startSearchView;
    private View manageIcon;
    private View manageTipsView;
    private TextView selectedCountText;
    private RecyclerView layerRecycler;

    /**
     * Null means an empty region code is sent. Otherwise getData and loadMoreData derive the code
     * from its id and level.
     */
    private RegionBean selectedRegion;
    private LayerAdapter layerAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Passed to layerAdapter in initData. Refresh and load-more clear and refill this same
     * instance rather than reassigning it, so the reference handed to setDatas keeps pointing at
     * the current rows.
     */
    private List<ConfigLayer> layers = new ArrayList<>();
    /**
     * Used both as the request size and as the end-of-data test, and to compute the next page
     * number: with 40 rows loaded, loadMoreData asks for page 40 / 20 + 1 = 3.
     */
    private int pageSize = 20;
    /**
     * One buffer is passed into every server call and the region lookup. The callee fills it on
     * failure, and the text is then shown in toasts.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * Bumped each time a refresh replaces the list, so a load-more started before it is dropped.
     */
    private int dataVersion = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_layer);
        setTitle("专题图申请");
        tv_right.setText("申请");
        // The views must be bound before initClick and initData use them. initData also sets
        // selectedRegion before getData reads it for the first request.
        initView();
        initClick();
        initData();
        getData();
    }

    /**
     * Each failed precondition only shows a toast and returns, so the refresh indicator is never
     * shown for a request that is not sent.
     */
    private void getData(){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            return;
        }
        // Shown here and hidden in the UI callback on both success and failure.
        applyRefreshLayout.setVisibility(View.VISIBLE);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // a refresh replaces the list, so it always starts at the first page
                int page = 1;
                List<ConfigLayer> newLayers = new ArrayList<>();
                // Worked example: a level-1 region with id 620000 sends "62", a level-2 id 620100
                // sends "6201", and level 3 or any other level sends the full id. An id no longer
                // than the prefix is sent unchanged.
                String regionCode = "";
                if(selectedRegion != null) {
                    // province and city levels query by the code prefix
                    regionCode = selectedRegion.getId();
                    if (selectedRegion.getLevel() == 1 && selectedRegion.getId() != null
                            && selectedRegion.getId().length() > 2) {
                        regionCode = selectedRegion.getId().substring(0,2);
                    } else if(selectedRegion.getLevel() == 2 && selectedRegion.getId() != null
                            && selectedRegion.getId().length() > 4){
                        regionCode = selectedRegion.getId().substring(0,4);
                    }
                }
                // Runs on the worker thread and reads the keyword text there. It fills newLayers
                // and reports success. Nothing in layers changes until the UI callback runs.
                boolean success = app.getSurveyLogic().getApplyMapServer(newLayers,regionCode,searchKeyEdit.getText()!=null?searchKeyEdit.getText().toString():"",page,pageSize,errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyRefreshLayout.setVisibility(View.GONE);
                        if(success){
                            layers.clear();
                            // The bump comes before the new rows are added. Any load-more callback
                            // that arrives after this compares its captured version and discards
                            // its page.
                            dataVersion++;
                            layers.addAll(newLayers);
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.loadingComplete();
                                // Only a full page turns load-more on: 20 rows returned keeps
                                // paging, while 13 rows means the last page was reached.
                                loadMoreAdapter.setLoadMore(newLayers.size() == pageSize);
                                // Notifying an adapter while RecyclerView is computing a layout
                                // throws IllegalStateException, so the notify is posted to run
                                // after the current pass.
                                if (layerRecycler.isComputingLayout())
                                    layerRecycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                else
                                    loadMoreAdapter.notifyDataSetChanged();
                            }
                            // Set straight to 0 rather than recounted from isOpen as the other
                            // paths do.
                            selectedCountText.setText("0");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "获取数据失败："+errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    private void initClick(){
        m_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // Enters manage mode: hides the area bar, shows the tips and the apply button, and redraws
        // every row in the manage style.
        manageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaView.setVisibility(View.GONE);
                manageTipsView.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                layerAdapter.updateView(true);
                loadMoreAdapter.notifyDataSetChanged();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: open layers with ids 5 and 9 build "5,9,", and the trailing comma is
                // removed before submitApply.
                StringBuilder selectedIds = new StringBuilder();
                for (ConfigLayer configLayer:layers){
                    if(configLayer.isOpen()){
                        selectedIds.append(configLayer.getId());
                        selectedIds.append(",");
                    }
                }
                // With nothing selected, no request is sent.
                if(selectedIds.length() > 0) {
                    selectedIds.deleteCharAt(selectedIds.length()-1);
                    submitApply(selectedIds.toString());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext,
                            "请选择要申请的专题图");
                }
            }
        });
        chosenAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_Activity,
                        RegionAcrossSelectActivity.class);
                // Limits the picker to levels 1–3, the same levels the prefix logic and initData
                // handle. Request code 11 is matched in onActivityResult.
                intent.putExtra("maxLevel", 3);
                startActivityForResult(intent, 11);
            }
        });
        startSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setVisibility(View.VISIBLE);
                rl_title.setVisibility(View.GONE);
            }
        });
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setVisibility(View.GONE);
                rl_title.setVisibility(View.VISIBLE);
            }
        });
        // A search is a full refresh from page 1 with the current keyword and region.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Clearing the keyword reloads at once, so the list does not stay filtered by text that is
        // no longer shown.
        searchKeyEdit.setOnClearListener(new GwEditText.OnClearListener() {

            @Override
            public void OnClear() {
                getData();
            }
        });
    }

    private void initData(){
        layerRecycler.setLayoutManager(new LinearLayoutManager(ApplyLayerActivity.this, RecyclerView.VERTICAL, false));
        layerAdapter = new LayerAdapter();
        layerAdapter.setOnLayerActionListener(new LayerAdapter.OnLayerActionListener() {
            @Override
            public void onLayerChanged(ConfigLayer layer, int position) {
                // Redraws only the toggled row, then recounts open layers across the whole loaded
                // list, including rows loaded by later pages.
                loadMoreAdapter.notifyItemChanged(position);
                int selectedCount = 0;
                for(ConfigLayer layer1:layers){
                    if(layer1.isOpen()){
                        selectedCount++;
                    }
                }
                selectedCountText.setText(String.valueOf(selectedCount));
            }

            @Override
            public void onLayerApply(ConfigLayer layer, int position) {
                // The single-item apply sends the one id directly, without the comma join used by
                // the header button.
                submitApply(layer.getId());
            }
        });
        layerAdapter.setDatas(layers);
        // Every notify in this class goes through the wrapper rather than layerAdapter.
        loadMoreAdapter = new LoadMoreAdapter(layerAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        layerRecycler.setAdapter(loadMoreAdapter);
        // Paging stays off until the first successful fetch decides, from its page size, whether
        // more rows exist.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
        // The account's region is preselected only if the local region table has it at level 3 or
        // above, with a name and a code. Otherwise selectedRegion stays null and the label keeps
        // its layout text.
        if(!TextUtils.isEmpty(app.getMyAccount().regionCode)) {
            RegionEntity regionEntity = RegionDb.getInstance(mContext.getApplicationContext()).getRegionByCode(app.getMyAccount().regionCode, errorMessage);
            if(regionEntity != null && regionEntity.getLevel() <= 3 && !TextUtils.isEmpty(regionEntity.getName()) && !TextUtils.isEmpty(regionEntity.getCode())) {
                selectedRegion = new RegionBean();
                selectedRegion.setLevel(regionEntity.getLevel());
                selectedRegion.setName(regionEntity.getName());
                selectedRegion.setId(regionEntity.getCode());
                chosenAreaText.setText(regionEntity.getName());
            }
        }
    }

    private void initView() {
        applyRefreshLayout = findViewById(R.id.ly_refresh_apply);
        searchView = findViewById(R.id.view_search);
        searchKeyEdit = findViewById(R.id.et_apply_layer_key);
        searchButton = findViewById(R.id.tv_apply_layer_search);
        cancelSearchButton = findViewById(R.id.tv_cancel_search);
        areaView = findViewById(R.id.view_area);
        chosenAreaView = findViewById(R.id.view_chosen_area);
        chosenAreaText = findViewById(R.id.tv_chosen_area);
        chosenAreaIcon = findViewById(R.id.iv_chosen_area);
        startSearchView = findViewById(R.id.view_start_search);
        manageIcon = findViewById(R.id.iv_manage);
        manageTipsView = findViewById(R.id.view_mangage_tips);
        selectedCountText = findViewById(R.id.tv_sel_num);
        layerRecycler = findViewById(R.id.layer_recycler);
    }

    /**
     * Runs when the wrapper asks for more rows. Every exit, including the two guards, calls
     * loadingComplete except when a stale result is dropped.
     */
    private void loadMoreData() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            loadMoreAdapter.loadingComplete();
            return;
        }
        if(!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            loadMoreAdapter.loadingComplete();
            return;
        }
        // Both values are captured on the UI thread before the background work starts. The page
        // number is then fixed even if a refresh changes layers meanwhile.
        final int loadedCount = layers.size();
        final int version = dataVersion;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                int page = loadedCount / pageSize + 1;
                List<ConfigLayer> newLayers = new ArrayList<>();
                String regionCode = "";
                if(selectedRegion != null) {
                    // province and city levels query by the code prefix
                    regionCode = selectedRegion.getId();
                    if (selectedRegion.getLevel() == 1 && selectedRegion.getId() != null
                            && selectedRegion.getId().length() > 2) {
                        regionCode = selectedRegion.getId().substring(0,2);
                    } else if(selectedRegion.getLevel() == 2 && selectedRegion.getId() != null
                            && selectedRegion.getId().length() > 4){
                        regionCode = selectedRegion.getId().substring(0,4);
                    }
                }
                boolean success = app.getSurveyLogic().getApplyMapServer(newLayers,regionCode,searchKeyEdit.getText()!=null?searchKeyEdit.getText().toString():"",page,pageSize,errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh finished after this request began, so these rows belong to the
                        // old query and are discarded.
                        if (version != dataVersion) {
                            return;
                        }
                        if(success){
                            // Appends only; rows already shown keep their open state.
                            layers.addAll(newLayers);
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.loadingComplete();
                                loadMoreAdapter.setLoadMore(newLayers.size() == pageSize);
                                if (layerRecycler.isComputingLayout())
                                    layerRecycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                    });
                                else
                                    loadMoreAdapter.notifyDataSetChanged();
                            }
                            // Recounts over all rows, since appending can change the total shown
                            // in the header.
                            int selectedCount = 0;
                            for(ConfigLayer layer1:layers){
                                if(layer1.isOpen()){
                                    selectedCount++;
                                }
                            }
                            selectedCountText.setText(String.valueOf(selectedCount));
                        } else {
                            loadMoreAdapter.loadingComplete();
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "获取数据失败："+errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Used both for the batch apply, with comma-separated ids, and for the single-row apply, with
     * one id.
     */
    private void submitApply(String layerIds){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if(!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            return;
        }
        // The dialog is created once and reused for later submissions.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean success = app.getSurveyLogic().applyMapServer(layerIds,errorMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed only if still showing, because the activity may have closed it
                        // in the meantime.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if(success){
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "申请提交成功！");
                        } else {
                            // On failure, the server's error text from errorMessage is shown as it
                            // is, with no prefix.
                            ToastUtil.showMsgInCenterLong(mContext,
                                    errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Back is two-step: in manage mode it only leaves that mode and restores the area bar and the
     * hidden apply button; otherwise it hides the keyboard and closes the screen.
     */
    private void handleBack() {
        if(layerAdapter.isManager()) {
            layerAdapter.updateView(false);
            loadMoreAdapter.notifyDataSetChanged();
            areaView.setVisibility(View.VISIBLE);
            manageTipsView.setVisibility(View.GONE);
            tv_right.setVisibility(View.GONE);
        } else {
            InputMethodManager inm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
            finish();
        }
    }

    /**
     * A region returned by the picker replaces the current one, updates the label and reloads from
     * page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK && data != null) {
            RegionBean rb = (RegionBean) data.getExtras().getSerializable(
                    "region");
            selectedRegion = rb;
            if (rb != null) {
                chosenAreaText.setText(rb.getName());
                getData();
            }
        }
    }

    /**
     * The hardware back key goes through the same two-step handling as the title-bar back button
     * and is consumed; other keys fall through to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
