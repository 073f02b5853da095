/*
 * Shows a full-screen list of grid inspection records for the signed-in account's region code
 * inside the main activity's container. showLayout adds or re-shows the view, hides the bottom
 * bar, builds a fresh adapter bound to the shared list, and starts a background fetch whose result
 * is copied into that list on the UI thread. showLayoutFromStack only re-adds the view and does
 * not reload. Back removes the view, drops the adapter and clears the list, then restores the
 * default layout and puts the map back into its map state.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.entity.GridInspectionBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 网格员监督记录
 */
public class GridInspectionListMgr extends BaseLayout{
    private ViewGroup view;
    private View title_back;
    /**
     * Passed to the background query, which writes any error text into it; it is read on the UI
     * thread once the query returns.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * One list instance for the object's lifetime; the adapter holds it, so all updates are made
     * in place.
     */
    private List<GridInspectionBean> mGridInspectionBeanList = new ArrayList<>();
    private com.wenld.multitypeadapter.CommonAdapter<GridInspectionBean> commonAdapter;
    private RecyclerView recycler;

    @Override
    protected boolean isVisible() {
        // False both before the view is inflated and after hiddenLayout sets it to GONE.
        return view!=null&&view.getVisibility()==View.VISIBLE;
    }
    
    private void getData(){
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a null result means the query failed.
                final List<GridInspectionBean> beans = mApp.getSurveyLogic().findGridInspectionByCode(mApp.getMyAccount().regionCode, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result with no error text shows no message at all.
                        if (beans == null) {
                            if (strErr.length() > 0){
                                ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                            }
                        } else {
                            // Clearing and refilling, rather than replacing the list, keeps the
                            // adapter's reference to it valid.
                            mGridInspectionBeanList.clear();
                            mGridInspectionBeanList.addAll(beans);
                            // The adapter is null if destroyLayout ran before the query finished;
                            // the list is still filled, but nothing is redrawn.
                            if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private  void initRecycler(){
        commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<GridInspectionBean>(mContext, GridInspectionBean.class,R.layout.item_grid_inspection_layout) {

            @Override
            protected void convert(ItemViewHolder holder, GridInspectionBean gridInspectionBean, int position) {
                TextView tv_rname= (TextView) holder.getView(R.id.tv_rname);
                TextView tv_time= (TextView) holder.getView(R.id.tv_time);
                TextView tv_role= (TextView) holder.getView(R.id.tv_role);
                TextView tv_zone= (TextView) holder.getView(R.id.tv_zone);
                tv_rname.setText(gridInspectionBean.getRname());
                // createtime is a timestamp that TimeUtil turns into display text.
                tv_time.setText(TimeUtil.stampToDate(gridInspectionBean.getCreatetime()));
                tv_role.setText(gridInspectionBean.getRolename());
                tv_zone.setText(gridInspectionBean.getRegionName());
            }
        };
        // The adapter is bound to the field list itself, which getData later refills.
        commonAdapter.setItems(mGridInspectionBeanList);
        recycler.setAdapter(commonAdapter);
    }

    private void initUI() {
        // Inflated with no parent; addLayout supplies match-parent layout params when it adds the
        // view.
        view = (ViewGroup) mInflater.inflate(R.layout.layout_grid_inspection_list, null);
        title_back = view.findViewById(R.id.title_back);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }
    public GridInspectionListMgr(Context context, ViewGroup uiContainer, MgrRegistry registry) {
        super(context, uiContainer, registry);
    }

    @Override
    protected void addLayout() {
        // When the view is not in the container (the first show, or after destroyLayout), it is
        // inflated if needed and added full size; otherwise it was only hidden and is made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, view)) {
            if (view == null) initUI();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(this.view,param);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The view is removed before the default layout is shown, and the base class's back
        // handling runs last.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (view != null){
            mUiContainer.removeView(view);
            view = null;
        }
        // Dropping the adapter and clearing the list makes the next showLayout start from an empty
        // list.
        commonAdapter = null;
        mGridInspectionBeanList.clear();
    }

    @Override
    public void hiddenLayout() {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideBottomBar();
        // Must follow addLayout, because recycler exists only after initUI; each show builds a new
        // adapter and fetches again.
        initRecycler();
        getData();
    }

    @Override
    public void showLayoutFromStack() {
        // Only restores the view; the list keeps whatever data it already holds.
        addLayout();
    }
}
