/*
 * Lets the user pick one region from a tree that is browsed one level at a time, and returns that
 * region with the chain of parents above it. loadRegions fetches the children of a parent id on a
 * worker thread and passes them to the handler, which swaps them into the adapter on the main
 * thread. Tapping a name opens that region's level and adds a breadcrumb. The breadcrumb views
 * live in titleViews, in order, and viewRegionMap maps each one to its region; the two must stay
 * in step. Tapping a breadcrumb or pressing back cuts the trail and reloads that level, and
 * confirming returns the breadcrumb regions followed by the checked one.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import sort.RegionComparator;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RegionAcrossSelectActivity extends Activity {

    private SurveyApp app;
    private View backView;
    private TextView titleView;
    private TextView rightTextView;
    private LinearLayout nameParentLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    /**
     * The one checked region, set when its checkbox is ticked and cleared when that same box is
     * unticked; while it is null, confirming returns no result.
     */
    private RegionBean selectedRegion;
    /**
     * Only regions whose level is below this value can be opened; it comes from the "maxLevel"
     * extra.
     */
    private int maxLevel;
    /**
     * Maps each breadcrumb view to its region; a Hashtable gives its values in no set order, so
     * confirm sorts them.
     */
    private Map<View, RegionBean> viewRegionMap = new Hashtable<View, RegionBean>();
    /**
     * Breadcrumb views in display order, root first; the last one is the level whose children are
     * listed.
     */
    private List<View> titleViews = new ArrayList<>();

    /**
     * Passed to every getRegionByPid call; case 2 of the handler shows whatever text it holds.
     */
    private StringBuffer message = new StringBuffer();
    /**
     * The list the adapter shows; each successful load replaces this reference instead of filling
     * it.
     */
    private List<RegionBean> regions = new ArrayList<>();
    /**
     * Built only when confirm is tapped, then put into the result.
     */
    private List<RegionBean> selectedRegions = new ArrayList<>();
    /**
     * Runs on the main thread: what 1 carries a loaded list in the "list" extra, and what 2
     * reports a failed load.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    // Because the field itself is replaced, the name click's regions.clear() and
                    // the checkbox loop act on whichever list was delivered last.
                    regions = (List<RegionBean>) bundle.getSerializable("list");
                    adapter.setDatas(regions);
                    break;
                case 2:
                    ToastUtil.showMsgInCenterLong(RegionAcrossSelectActivity.this, message.toString());
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Starts a new thread for each call, so two quick taps can deliver two lists, and the one that
     * finishes last is the one shown; "-1" is the parent id used for the top level.
     */
    private void loadRegions(final String pid) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // When offline the thread ends and sends no message, so the list keeps whatever it
                // showed before.
                if (!ConnectUtil.isNetworkConnected(RegionAcrossSelectActivity.this)) {
                    ToastUtil.showMsg(RegionAcrossSelectActivity.this,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // This local list shadows the field; it travels in the Bundle, and the handler
                // adopts it as the new regions.
                ArrayList<RegionBean> regions = new ArrayList<>();
                boolean success = app.getSurveyLogic().getRegionByPid(pid, regions, message);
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
                // With a region checked, the result list is every breadcrumb region in
                // RegionComparator order with the checked region appended last; for example,
                // breadcrumbs for two parent levels plus a checked child give three entries, with
                // the child at the end.
                if (selectedRegion != null) {
                    for (RegionBean region : viewRegionMap.values()) {
                        selectedRegions.add(region);
                    }
                    if (selectedRegions.size() > 0) {
                        // Sorting is needed because viewRegionMap.values() comes in no defined
                        // order.
                        Collections.sort(selectedRegions, new RegionComparator());
                    }
                    selectedRegions.add(selectedRegion);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(("region"), selectedRegion);
                    bundle.putSerializable(("regionList"), (Serializable) selectedRegions);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                // The screen closes even with nothing checked; then no result was set, so the
                // caller gets RESULT_CANCELED and no data.
                finish();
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
                ImageView imageSelect = (ImageView) holder.getView(R.id.img_select);
                imageSelect.setVisibility(View.VISIBLE);
                TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
                nameTextView.setText(region.getName());
                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With maxLevel 3, names at level 1 or 2 open their children and a level 3
                        // name does nothing; the list is emptied first so the old level is not
                        // shown while the load runs.
                        if (region.getLevel() < maxLevel) {
                            regions.clear();
                            adapter.notifyDataSetChanged();
                            addTitle(region);
                            loadRegions(region.getId());
                        }
                    }
                });
                imageSelect.setSelected(region.isSelected());
                imageSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single choice: ticking this box unticks every other item in the current
                        // list (compared by id) and redraws all rows, while unticking clears
                        // selectedRegion only if it points to this same region.
                        region.setSelected(!region.isSelected());
                        if (region.isSelected()) {
                            selectedRegion = region;
                            for (int i = 0; i < regions.size(); i++) {
                                if (!regions.get(i).getId().equals(region.getId())) {
                                    regions.get(i).setSelected(false);
                                }
                            }
                            notifyDataSetChanged();
                        } else {
                            if (selectedRegion == region) {
                                selectedRegion = null;
                            }
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        };
        adapter.setDatas(regions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends a breadcrumb for the region, records it in both viewRegionMap and titleViews, and
     * makes it clickable to return to that level.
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

            // The new node hides its bottom line, and the first node ever added also hides its top
            // line; existing nodes then show their bottom line and, apart from the first, their
            // top line. For example, when a third node is added, the first shows only its bottom
            // line and the second shows both, so the lines join the nodes into a path.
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
                    // The later views are removed from the layout and the map before the list is
                    // trimmed, because the loop reads them from the list; the clicked node then
                    // ends the trail, so its bottom line is hidden and its children are reloaded.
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
                        loadRegions(regionBean.getId());
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // With no breadcrumbs, back leaves the screen as usual; otherwise it goes up one level and
        // stays on the screen.
        if (viewRegionMap.size() == 0 || titleViews.size() == 0) {
            super.onBackPressed();
        } else {
            String pid = "-1";
            View animal = titleViews.get(titleViews.size() - 1);
            nameParentLayout.removeView(animal);
            viewRegionMap.remove(animal);
            titleViews.remove(animal);

            // The new last breadcrumb gives the parent id; with none left, pid stays "-1" and the
            // top level is reloaded.
            if (titleViews.size() > 0) {
                View viewParent = titleViews.get(titleViews.size() - 1);
                RegionBean regionBean = viewRegionMap.get(viewParent);
                viewParent.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                pid = regionBean.getId();
            }
            loadRegions(pid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);

        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing, in which case a level 1 region cannot be
        // opened.
        maxLevel = intent.getIntExtra("maxLevel", 1);

        app = (SurveyApp) getApplication();
        app = (SurveyApp) getApplication();

        // initViews must run before the first load, because the handler writes to the adapter it
        // creates.
        initViews();
        loadRegions("-1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the breadcrumb map and the result list when the screen is destroyed.
        viewRegionMap.clear();
        selectedRegions.clear();
        ActivityCollector.removeActivity(this);
    }
}
