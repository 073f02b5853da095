/*
 * Lets the user walk down a region hierarchy one level at a time and hand a chosen region back to
 * the calling screen. Each level loads on a worker thread through the app's survey logic, and a
 * Handler on the main thread swaps the result into the RecyclerView. Tapping a region below
 * maxLevel adds a breadcrumb row to the path layout and loads its children. Tapping a breadcrumb
 * or pressing back trims the path and reloads that level. At maxLevel a tap records the region,
 * and a hidden confirm action puts it in the result intent and finishes.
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
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import sort.RegionComparator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegionSelectActivity extends Activity {

    private SurveyApp app;

    private View backButton;
    private TextView titleText, rightText;

    private LinearLayout nameParentLayout;
    /**
     * Maps each breadcrumb row to its region. titleViews holds the same rows in path order, so
     * every add or remove must touch both collections. Hashtable iteration order is not path
     * order, which is why the values are sorted before they are returned.
     */
    private Map<View,RegionBean> viewRegionMap=new Hashtable<>();
    private List<View> titleViews=new ArrayList<>();
    /**
     * Handed to getRegionByPid on the worker thread and shown as the toast text when the handler
     * receives message 2.
     */
    private StringBuffer errorMessage=new StringBuffer();

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<RegionBean> adapter;
    private List<RegionBean> regionList=new ArrayList<>();
    /**
     * Filled on a name tap at maxLevel with the breadcrumb regions, sorted by RegionComparator,
     * followed by the chosen region. It is returned under the key "regionList".
     */
    private List<RegionBean> selectedRegions=new ArrayList<>();

    private RegionBean selectedRegion;

    /**
     * Deepest level that can be chosen. It defaults to 1 when the intent has no "maxLevel" extra.
     */
    private int maxLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);

        Intent intent=getIntent();
        maxLevel=intent.getIntExtra("maxLevel",1);

        app = (SurveyApp) getApplication();

        initViews();

        // With maxLevel above 1 the first list is the children of pid "620000"; otherwise it is
        // the children of "-1". onBackPressed reloads this same root when the path becomes empty.
        loadRegions(maxLevel>1?"620000":"-1");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewRegionMap.clear();
        selectedRegions.clear();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // With no breadcrumbs there is nothing to step back through, so the activity closes
        // normally.
        if (viewRegionMap.size()==0||titleViews.size()==0){
            super.onBackPressed();
        } else {
            View last =  titleViews.get(titleViews.size()-1);
            nameParentLayout.removeView(last);
            viewRegionMap.remove(last);
            titleViews.remove(last);
            // Popping the only row reloads the same root that onCreate loaded.
            String pid=maxLevel>1?"620000":"-1";
            if (titleViews.size()>0){
                View curr = titleViews.get(titleViews.size()-1);
                RegionBean regionBean = viewRegionMap.get(curr);
                // The new last row has nothing below it, so its connector line is hidden.
                View bottomLine = (View) curr.findViewById(R.id.bottom_line);
                bottomLine.setVisibility(View.INVISIBLE);
                pid = regionBean.getId();
            }
            loadRegions(pid);
        }
    }

    private void initViews(){
        backButton = findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setVisibility(View.GONE);

        rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setVisibility(View.GONE);

        // The button stays GONE, so this listener runs only through callOnClick from the selection
        // timers.
        rightText.setText("确定");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("region",selectedRegion);
                bundle.putSerializable("regionList",(Serializable)selectedRegions);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nameParentLayout=(LinearLayout) findViewById(R.id.organiza_name_parent);
        recyclerView=(RecyclerView) findViewById(R.id.recycler_organiza);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter=new BaseRecyclerAdapter<RegionBean>(){

            @Override
            public int getLayoutId() {
                return R.layout.item_organiza_select_layout;
            }

            @Override
            public void bindData(final RegionBean item, RecyclerViewHolder holder, int position) {
                final ImageView imageView = (ImageView) holder.getView(R.id.img_select);
                final TextView textView=(TextView) holder.getView(R.id.tv_name);
                textView.setText(item.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptying the list first makes the old level disappear while the next
                        // load runs in the background.
                        regionList.clear();
                        adapter.setDatas(regionList);
                        // For example, with maxLevel 3, a level-2 item adds a breadcrumb and loads
                        // its children, while a level-3 item becomes the selection.
                        if (item.getLevel()<maxLevel) {
                            addTitle(item);
                            loadRegions(item.getId()); // 加载下一级
                        } else if (item.getLevel()==maxLevel){
                            // 点击名称后同样进行选中
                            selectedRegion=item;
                            // Copies the current path regions. They are sorted because Hashtable
                            // values come back in no fixed order.
                            for (RegionBean temp : viewRegionMap.values()) {
                                selectedRegions.add(temp);
                            }
                            if (selectedRegions.size()>0) {
                                Collections.sort(selectedRegions, new RegionComparator());
                            }
                            selectedRegions.add(selectedRegion);
                            // Waits 200 microseconds, then switches to the main thread through
                            // transformerToMain and fires the hidden confirm action.
                            Observable.timer(200, TimeUnit.MICROSECONDS)
                                    .compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            rightText.callOnClick();
                                        }
                                    });
                        }
                    }
                });
                imageView.setSelected(item.isSelected());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only items at maxLevel can be toggled.
                        if (item.getLevel()!=maxLevel) { //只有在最大级别才能点击选中
                            return;
                        }
                        imageView.setSelected(!imageView.isSelected());
                        if (imageView.isSelected()){
                            selectedRegion=item;
                            // Keeps a single selection: every other item's flag is cleared before
                            // this one is set. notifyDataSetChanged then rebinds the rows so the
                            // icons match the flags.
                            for (int i = 0; i < regionList.size(); i++) {
                                if (regionList.get(i).isSelected()){
                                    regionList.get(i).setSelected(false);
                                }
                            }
                            item.setSelected(true);
                        }
                        notifyDataSetChanged();
                        // Only a toggle into the selected state confirms. Toggling off just
                        // redraws the list.
                        if (imageView.isSelected()) {
                            Observable.timer(200, TimeUnit.MICROSECONDS)
                                    .compose(RxJavaUtil.transformerToMain())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            rightText.callOnClick();
                                        }
                                    });
                        }
                    }
                });
            }
        };
        // Starts bound to an empty list; the handler swaps in each loaded level.
        adapter.setDatas(regionList);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread.
     * Message 1 carries a loaded list and message 2 reports a failure.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Bundle bundle=msg.getData();
                    List<RegionBean> regionDatas = (List<RegionBean>) bundle.getSerializable("list");
                    // Replaces the field itself, so the icon listeners' loop over regionList works
                    // on the level now shown.
                    regionList=regionDatas;
                    adapter.setDatas(regionList);
                    break;
                case 2:
                    ToastUtil.showMsgInCenterLong(RegionSelectActivity.this,errorMessage.toString());
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 根据父节点ID获取区域信息
     */
    private void loadRegions(String pid){
        // Copied into a final local so the anonymous Runnable can read it.
        final String tempPid=pid;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The connectivity check runs on the worker thread. If there is no network,
                // nothing is posted and the list stays empty.
                boolean isConnected = ConnectUtil.isNetworkConnected(RegionSelectActivity.this);
                if (!isConnected){
                    ToastUtil.showMsg(RegionSelectActivity.this,"当前网络连接不可用，请打开网络后再重试！");
                } else{
                    ArrayList<RegionBean> datas = new ArrayList<>();
                    // A true return means datas was filled. It is sent as message 1 under the
                    // "list" key that the handler reads.
                    if(app.getSurveyLogic().getRegionByPid(tempPid,datas,errorMessage)){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", datas);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what =1;
                        handler.sendMessage(message);
                    } else{
                        // A false return sends message 2, which shows errorMessage.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 点击区域名称后，添加到路径标题栏
     */
    public void addTitle(final RegionBean regionBean){
        if (nameParentLayout!=null){
            LayoutInflater inflater = LayoutInflater.from(RegionSelectActivity.this);
            final View title = inflater.inflate(R.layout.item_organiza_title_layout,null);
            // Row height is 40dp, converted to pixels for this screen.
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(RegionSelectActivity.this,40)));
            View topLine=title.findViewById(R.id.top_line);
            ImageView circleView=(ImageView) title.findViewById(R.id.circle_center);
            View bottomLine = title.findViewById(R.id.bottom_line);

            TextView textView=(TextView) title.findViewById(R.id.name_organi_title);
            textView.setText(regionBean.getName());
            bottomLine.setVisibility(View.INVISIBLE);

            // The first row has nothing above it, so its top connector is hidden.
            if (viewRegionMap.size()==0){
                topLine.setVisibility(View.INVISIBLE);
            }
            // Every existing row gets its bottom line, and all rows except the first get their top
            // line, so the path draws as one chain. The new row keeps its bottom line hidden
            // because it is last.
            if (titleViews.size()!=0){
                for (int i = 0; i < titleViews.size(); i++) {
                    titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    if (i!=0){
                        titleViews.get(i).findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                    }
                }
            }
            nameParentLayout.addView(title);
            viewRegionMap.put(title,regionBean);
            titleViews.add(title);

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trims the path after this row and reloads its children. For example, with
                    // path A,B,C, tapping A (index 0) removes the B and C rows from the layout and
                    // the map, shrinks titleViews to [A], hides A's bottom line and loads A's
                    // children.
                    RegionBean curr = viewRegionMap.get(title);
                    int index = titleViews.indexOf(title);
                    for (int i=index+1;i<titleViews.size();i++){
                        if (i<titleViews.size())
                            nameParentLayout.removeView(titleViews.get(i));
                        viewRegionMap.remove(titleViews.get(i));
                    }
                    // Removes from the end so the lower indices stay valid while the list shrinks.
                    for (int i=titleViews.size()-1;i>index;i--){
                        titleViews.remove(i);
                    }
                    title.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                    if (curr!=null){
                        loadRegions(curr.getId());
                    }
                }
            });
        }
    }
}
