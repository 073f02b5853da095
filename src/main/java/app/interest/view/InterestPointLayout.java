/*
 * Shows a panel that lists interest-point groups in an expandable list, with a default group built
 * from queryDefaultGroupPoints placed first. showLayout registers a receiver for the data-change
 * broadcast, attaches the view through addLayout, then loads data and click handlers in initData.
 * Later broadcasts call refreshDatas, which reloads into the existing adapter. The groups list is
 * shared by the adapter and the child-click handler, so it is cleared and refilled in place rather
 * than replaced. destroyLayout detaches the view and unregisters the receiver, so the next
 * showLayout inflates and registers again.
 */
package app.interest.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.interestpoint.InterestMainActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.ViewUtil;

import app.interest.InterestDb;
import app.interestpoint.AddInterestView;

import java.util.ArrayList;
import java.util.List;

public class InterestPointLayout extends BaseLayout {

    private LinearLayout detailLayout;
    private ViewGroup rootView;
    private ExpandableListView expandList;
    private RecyclerView noGroupRecycler;
    private LinearLayout addPointLayout;
    private LinearLayout addGroupLayout;

    /**
     * Passed to each InterestDb query; its text is shown in a toast when that query returns null.
     */
    private StringBuffer messageBuffer = new StringBuffer();
    /**
     * Backing list for the adapter and the child-click lookup; index 0 holds the default group
     * whenever its points query succeeded.
     */
    private List<InterestBean> groups = new ArrayList<>();
    private InterestListAdapter adapter;
    /**
     * Non-null only between showLayout and destroyLayout; the null check in showLayout keeps it
     * registered once.
     */
    private RefreshReceiver receiver;

    public InterestPointLayout(Context context, ViewGroup container, MgrRegistry mgrRegistry) {
        super(context, container, mgrRegistry);
    }

    @Override
    protected void addLayout() {
        // If the root view is not in the container (first show, or after destroyLayout nulled it),
        // inflate when needed and add it full size; otherwise just unhide it after hiddenLayout
        // set it GONE.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initViews();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.map_interset_point_layout, null);
        }

        detailLayout = (LinearLayout) rootView.findViewById(R.id.main_detail);
        expandList = (ExpandableListView) rootView.findViewById(R.id.expand_list);
        noGroupRecycler = (RecyclerView) rootView.findViewById(R.id.interest_point_no_group_recycler);
        addPointLayout = (LinearLayout) rootView.findViewById(R.id.add_new_interest_point);
        addGroupLayout = (LinearLayout) rootView.findViewById(R.id.add_new_interest_point_group);

        // Tapping the panel background acts as back and tears the panel down.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * Runs on every showLayout, so it rebuilds the adapter and rebinds every listener each time;
     * it needs the child views found by initViews.
     */
    private void initData() {
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, InterestMainActivity.class);
                mContext.startActivity(intent);
            }
        });
        groups.clear();
        List<InterestBean> groupBeans = InterestDb.getInstance(mContext).queryGroups(messageBuffer);
        if (groupBeans == null) {
            Toast.makeText(mContext, messageBuffer.toString(), Toast.LENGTH_SHORT).show();
        }
        List<InterestBean.InterestPointBean> points = InterestDb.getInstance(mContext).queryDefaultGroupPoints(messageBuffer);
        if (points == null) {
            Toast.makeText(mContext, messageBuffer.toString(), Toast.LENGTH_SHORT).show();
        } else {
            // If queryGroups fails but the default query returns 3 points, groups holds only the
            // default group of 3; if both fail, groups stays empty and two toasts show.
            if (groupBeans == null) {
                groupBeans = new ArrayList<>();
            }
            InterestBean groupBean = new InterestBean();
            groupBean.setGroupName("默认组");
            groupBean.setIntPoints(points);
            groupBeans.add(0, groupBean);
        }
        if (groupBeans != null) {
            groups.addAll(groupBeans);
        }

        adapter = new InterestListAdapter(mContext, groups);
        expandList.setAdapter(adapter);
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions map straight onto groups because the adapter was given this same list.
                InterestBean.InterestPointBean point = groups.get(groupPosition).getIntPoints().get(childPosition);
                mUiMgr.getInterestPointDetailPage().showPoint(point);
                // Hiding rather than destroying keeps the view and receiver, so
                // showLayoutFromStack can unhide it later.
                hiddenLayout();
                return false;
            }
        });

        addPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();

                // The context must be a MainActivity, or this cast throws.
                MainActivity activity = (MainActivity) mContext;
                activity.pageManager.getTaskDrawMgr().showLayout();
            }
        });
        addGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) mContext;
                activity.pageManager.getTaskPanel().showForMode(AddInterestView.MODE_CREATE_GROUP, null);
            }
        });

    }

    @Override
    public void backBtnClick() {
        // Teardown runs before the base back handling.
        destroyLayout();
        super.backBtnClick();
    }

    /**
     * Nulling rootView makes the next addLayout inflate a new view, and nulling receiver lets
     * showLayout register again; the null check avoids unregistering twice, which would throw.
     */
    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Same assembly as initData but keeps the adapter; if initData has not run yet, adapter is
     * null and only groups is rebuilt.
     */
    public void refreshDatas() {
        groups.clear();
        List<InterestBean> groupBeans = InterestDb.getInstance(mContext).queryGroups(messageBuffer);
        if (groupBeans == null) {
            Toast.makeText(mContext, messageBuffer.toString(), Toast.LENGTH_SHORT).show();
        }
        List<InterestBean.InterestPointBean> points = InterestDb.getInstance(mContext).queryDefaultGroupPoints(messageBuffer);
        if (points == null) {
            Toast.makeText(mContext, messageBuffer.toString(), Toast.LENGTH_SHORT).show();
        } else {
            if (groupBeans == null) {
                groupBeans = new ArrayList<>();
            }
            InterestBean groupBean = new InterestBean();
            groupBean.setGroupName("默认组");
            groupBean.setIntPoints(points);
            groupBeans.add(0, groupBean);
        }
        if (groupBeans != null) {
            groups.addAll(groupBeans);
        }

        if (adapter != null) {
            adapter.setGroups(groups);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        if (receiver == null) {
            receiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter("com.interest.data_change");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
            ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        addLayout();
        initData();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the back stack only reattaches or unhides the view; data is not reloaded
        // here.
        addLayout();
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDatas();
        }
    }
}
