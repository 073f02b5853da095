/*
 * Lets the user tick several regions at the deepest level of a region tree, browsed one level at a
 * time, and returns them to the caller. loadRegions fetches the children of a parent id on a
 * worker thread, adding the optional bizId when it is set, and hands the list to the handler,
 * which loads it into the adapter on the main thread. Breadcrumbs record the path, with titleViews
 * keeping their order and viewRegionMap their regions. onCreate chooses the starting parent, and
 * when the trail is used up pressing back reloads from rootRegion. Confirm returns the ticked
 * items of the list currently shown.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RegionMultiSelectActivity extends Activity {

    private SurveyApp app;
    private View backView;
    private TextView titleView;
    private TextView rightTextView;
    private LinearLayout nameParentLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    /**
     * Regions at exactly this level get a checkbox, and regions below it can be opened; it
     * defaults to 5.
     */
    private int maxLevel;
    /**
     * The region browsing starts from: passed in by the caller, or built in onCreate with only an
     * id; back falls back to it once no breadcrumbs remain.
     */
    private RegionBean rootRegion;
    /**
     * When it is non-empty, every load uses the getRegionByPid overload that also takes this id.
     */
    private String bizId;
    /**
     * Maps each breadcrumb view to its region; it is kept in step with titleViews.
     */
    private Map<View, RegionBean> viewRegionMap = new Hashtable<>();
    /**
     * Breadcrumb views in display order; the last is the level being listed.
     */
    private List<View> titleViews = new ArrayList<>();

    /**
     * Given to getRegionByPid; its contents are shown when a load fails.
     */
    private StringBuffer message = new StringBuffer();
    /**
     * The list on screen; the ticked state lives on these objects, and each successful load
     * replaces the whole list.
     */
    private List<RegionBean> regions = new ArrayList<>();
    /**
     * Main-thread receiver for the load results: what 1 installs the list from "list", and what 2
     * shows message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    regions = (List<RegionBean>) bundle.getSerializable("list");
                    adapter.setDatas(regions);
                    break;
                case 2:
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, message.toString());
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Each call starts its own thread; when there is no network it sends nothing, so the screen
     * keeps its current rows.
     */
    private void loadRegions(final String pid, final String bizId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!ConnectUtil.isNetworkConnected(RegionMultiSelectActivity.this)) {
                    ToastUtil.showMsg(RegionMultiSelectActivity.this,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                ArrayList<RegionBean> regions = new ArrayList<>();
                // An empty or null bizId picks the three-argument call, and any other value picks
                // the overload that passes bizId.
                boolean success = TextUtils.isEmpty(bizId)
                        ? app.getSurveyLogic().getRegionByPid(pid, regions, message)
                        : app.getSurveyLogic().getRegionByPid(pid, bizId, regions, message);
                if (success) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", regions);
                    Message msg = new Message();
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initViews() {

        backView = findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setVisibility(View.GONE);
        rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText("确定");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only items in the list now shown are collected, so ticks made on a level the
                // user has since left are not returned.
                ArrayList<RegionBean> selectedRegions = new ArrayList<>();
                for (RegionBean region : regions) {
                    if (region.isSelected()) {
                        selectedRegions.add(region);
                    }
                }
                // With nothing ticked, the screen shows a prompt and stays open instead of
                // returning an empty list.
                if (selectedRegions.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(("regionList"), selectedRegions);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, "请选择完毕后确定");
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nameParentLayout = (LinearLayout) findViewById(R.id.organiza_name_parent);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_organiza);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<RegionBean>() {
            @Override
            public int getLayoutId() {
                return R.layout.item_organiza_select_layout;
            }

            @Override
            public void bindData(final RegionBean region, final RecyclerViewHolder holder, final int position) {
                final ImageView imageSelect = (ImageView) holder.getView(R.id.img_select);
                // A checkbox appears only at maxLevel; with maxLevel 5, rows at levels 1 to 4 show
                // none and can only be opened.
                if (region.getLevel() == maxLevel) {
                    imageSelect.setVisibility(View.VISIBLE);
                } else {
                    imageSelect.setVisibility(View.GONE);
                }
                TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
                nameTextView.setText(region.getName());
                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A name below maxLevel opens that level; a name at maxLevel toggles its
                        // own checkbox, just as tapping the box does.
                        if (region.getLevel() < maxLevel) {
                            regions.clear();
                            // Passing the emptied list to the adapter blanks the rows while the
                            // next level loads.
                            adapter.setDatas(regions);
                            addTitle(region);
                            loadRegions(region.getId(), bizId);
                        } else if (region.getLevel() == maxLevel) {
                            imageSelect.callOnClick();
                        }
                    }
                });
                if (region.isSelected()) {
                    imageSelect.setSelected(true);
                } else {
                    imageSelect.setSelected(false);
                }
                imageSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This guard also covers callOnClick, so rows that are not at maxLevel can
                        // never be ticked.
                        if (region.getLevel() != maxLevel) {
                            return;
                        }
                        // Several items can be ticked at once, because this toggles only the one
                        // region; the view is updated at once and the row is then rebound.
                        region.setSelected(!region.isSelected());
                        imageSelect.setSelected(region.isSelected());
                        notifyItemChanged(position);
                    }
                });
            }
        };
        adapter.setDatas(regions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adds a breadcrumb node for the region and registers it in both collections; clicking it cuts
     * the trail back to it and reloads its children.
     */
    public void addTitle(final RegionBean region) {
        if (nameParentLayout != null) {
            final View titleItem = LayoutInflater.from(this).inflate(R.layout.item_organiza_title_layout, null);
            titleItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 40.0f)));

            View topLine = titleItem.findViewById(R.id.top_line);
            ImageView circle = (ImageView) titleItem.findViewById(R.id.circle_center);
            View bottomLine = titleItem.findViewById(R.id.bottom_line);
            TextView tv = (TextView) titleItem.findViewById(R.id.name_organi_title);
            tv.setText(region.getName());

            // New nodes hide their bottom line, and only the very first hides its top line;
            // earlier nodes then show their bottom line, and all but the first show their top
            // line, which joins the nodes with lines.
            bottomLine.setVisibility(View.INVISIBLE);
            if (viewRegionMap.size() == 0) {
                topLine.setVisibility(View.INVISIBLE);
            }
            if (titleViews.size() != 0) {
                for (int i = 0; i < titleViews.size(); i++) {
                    titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    if (i != 0) {
                        titleViews.get(i).findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                    }
                }
            }
            nameParentLayout.addView(titleItem);
            viewRegionMap.put(titleItem, region);
            titleViews.add(titleItem);
            titleItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Views after the clicked node are removed from the layout and the map before
                    // the list is trimmed, since the loop still reads them from the list; the
                    // clicked node becomes the last one, with its bottom line hidden.
                    RegionBean regionBean = viewRegionMap.get(titleItem);
                    int index = titleViews.indexOf(titleItem);
                    for (int i = index + 1; i < titleViews.size(); i++) {
                        if (i < titleViews.size()) {
                            View temp = titleViews.get(i);
                            nameParentLayout.removeView(temp);
                            viewRegionMap.remove(titleViews.get(i));
                        }
                    }
                    // drop every title after the clicked one
                    int index1 = titleViews.indexOf(titleItem);
                    while (titleViews.size() > index1 + 1) {
                        titleViews.remove(titleViews.size() - 1);
                    }
                    titleItem.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                    if (regionBean != null) {
                        loadRegions(regionBean.getId(), bizId);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With no breadcrumbs, back closes the screen; otherwise it removes the last one.
        if (viewRegionMap.size() == 0 || titleViews.size() == 0) {
            super.onBackPressed();
        } else {
            String pid = "-1";
            View animal = titleViews.get(titleViews.size() - 1);
            nameParentLayout.removeView(animal);
            viewRegionMap.remove(animal);
            titleViews.remove(animal);

            // Picks the next parent to load: the new last breadcrumb if any remain, else
            // rootRegion. For example, with a passed root and trail [root, A], the first back
            // reloads root's children, the second removes root and reloads them from rootRegion,
            // and the third closes the screen.
            if (titleViews.size() > 0) {
                View viewParent = titleViews.get(titleViews.size() - 1);
                RegionBean regionBean = viewRegionMap.get(viewParent);
                viewParent.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                pid = regionBean.getId();
            } else if (rootRegion != null && !TextUtils.isEmpty(rootRegion.getId())) {
                pid = rootRegion.getId();
            } else {
                // Without a usable root id, the breadcrumb is still removed but nothing is
                // reloaded.
                return;
            }
            loadRegions(pid, bizId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);

        Intent intent = getIntent();
        maxLevel = intent.getIntExtra("maxLevel", 5);
        // May be null; loadRegions then uses the overload without bizId.
        bizId = intent.getStringExtra("bizId");
        rootRegion = (RegionBean) intent.getSerializableExtra("rootRegion");

        app = (SurveyApp) getApplication();

        initViews();
        String pid;
        // Three starting points: a passed root with an id becomes the first breadcrumb and its
        // children are listed; otherwise AREACODE "000001" starts from pid "-1"; any other
        // AREACODE starts from that code. The last two create a rootRegion holding only that id,
        // and that is what back reloads from.
        if (rootRegion != null && !TextUtils.isEmpty(rootRegion.getId())) {
            addTitle(rootRegion);
            pid = rootRegion.getId();
        } else if (Common.AREACODE.equals("000001")) {
            pid = "-1";
            rootRegion = new RegionBean();
            rootRegion.setId(pid);
        } else {
            pid = Common.AREACODE;
            rootRegion = new RegionBean();
            rootRegion.setId(pid);
        }
        // initViews has already created the adapter, which the handler needs when this load
        // finishes.
        loadRegions(pid, bizId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the breadcrumb map and the shown list as the screen goes away.
        viewRegionMap.clear();
        regions.clear();
        ActivityCollector.removeActivity(this);
    }
}
