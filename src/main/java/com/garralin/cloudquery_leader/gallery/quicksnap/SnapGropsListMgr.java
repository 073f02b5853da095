/*
 * Shows a two-column grid of snap categories and opens the quick-snap screen for the one tapped.
 * showLayout attaches the view, hides the main bottom bar, fills types from the stored role ids
 * and then builds the adapter. A tap hides this screen, passes the category name to the quick-snap
 * manager and shows that screen. Back destroys the view and the list, then returns the main
 * activity to its default layout with the map state.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.mgr.MapMgr;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 快拍界面
 */
public class SnapGropsListMgr extends BaseLayout {
    private ViewGroup view;
    private View title_back;
    private StringBuffer strErr = new StringBuffer();
    private RecyclerView recycler;
    private com.wenld.multitypeadapter.CommonAdapter<String> commonAdapter;
    /**
     * Category names in display order; getData appends to this list and destroyLayout clears it.
     */
    private List<  String> types = new ArrayList<>();
    private String m_roles;
    public SnapGropsListMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
        
    }
    /**
     * Chooses the category set by a substring test on the role string. If it contains either role
     * code, seven categories are added, otherwise eleven. A missing value defaults to empty, which
     * gives the eleven. Example: roleids "10032,7" contains "10032", so the seven are added.
     */
    private void getData() {
        m_roles = (String) SharedPrefrencesUtil.getData(mContext,"user","roleids","");
        if (!TextUtils.isEmpty(m_roles) && (m_roles.contains("10031") || m_roles.contains("10032"))) {
            types.add("绿色通道");
            types.add("其他耕地变化");
            types.add("果树、茶树及坑塘");
            types.add("挖湖造景");
            types.add("人工草皮");
            types.add("乡村道路及设施");
            types.add("绿化造林");
        }else {
            types.add("耕地保护");
            types.add("实地调研");
            types.add("地质灾害隐患点巡查");
            types.add("农房审批");
            types.add("检查督导");
            types.add("土地违法巡查");
            types.add("整治项目跟踪");
            types.add("批后监管");
            types.add("测量标志点巡查");
            types.add("矿山违法巡查");
            types.add("其他");
        }
    }

    private void initRecycler() {
        (commonAdapter = new com.wenld.multitypeadapter.CommonAdapter<String>(mContext, String.class, R.layout.item_snap_grou) {
            @Override
            protected void convert(ItemViewHolder viewHolder, String item, int position) {
                ImageView iv_bg = (ImageView) viewHolder.getView(R.id.iv_bg);
                TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
                TextView tv_explain = (TextView) viewHolder.getView(R.id.tv_explain);
                // && binds tighter than ||, so the explanation is GONE when the roles are empty or
                // contain neither code. This is the same test getData uses, so the text shows only
                // for the seven-category set.
                int i = (TextUtils.isEmpty(m_roles) || !(m_roles.contains("10031"))&& !(m_roles.contains("10032"))) ? View.GONE : View.VISIBLE;
                tv_explain.setVisibility(i);
                tv_name.setText(item);
                // The category must be set on the quick-snap manager before its showLayout, so
                // that screen opens with it.
                iv_bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SnapGropsListMgr.this.hiddenLayout();
                        mUiMgr.getQuickSnapMgr().setSnapType(item);
                        mUiMgr.getQuickSnapMgr().showLayout();
                    }
                });
                // Each branch pairs one category from each set that share an icon. The explanation
                // text describes the seven-set member, the only one whose explanation is visible.
                String ex = "";
                if (item.equals("实地调研")||item.equals("果树、茶树及坑塘")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_sddy);
                    ex = "在耕地上种植果树、茶树，兴建坑塘水面等情况";

                }else if (item.equals("农房审批")||item.equals("乡村道路及设施")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_nfsp);
                    ex = "在耕地上修建乡村道路，建设种植设施、畜禽养殖设施、水产养殖设施等情况";

                }else if (item.equals("批后监管")||item.equals("绿色通道")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_phjg);
                    ex = "在耕地上建设绿色通道情况；含铁路、公路、河渠两侧和水库周边等植树情况";

                }else if (item.equals("耕地保护")||item.equals("挖湖造景")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_gdbh);
                    ex = "在耕地上挖湖造景情况，会人工湖、湖库塘拓宽等情况";

                }else if (item.equals("整治项目跟踪")||item.equals("绿化造林")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_zzxmgz);
                    ex = "在耕地上绿化造林情况";

                }else if (item.equals("土地违法巡查")||item.equals("人工草皮")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_tdwfxc);
                    ex = "在耕地上种植人工草皮情况";

                }else if (item.equals("矿山违法巡查")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_kswfxc);
                    // This category and the next three exist only in the eleven-category set,
                    // where the explanation is hidden, so they return without setting its text.
                    return;

                }else if (item.equals("地质灾害隐患点巡查")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_dzzhxcd);
                    return;

                }else if (item.equals("测量标志点巡查")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_clbzdxc);
                    return;

                }else if (item.equals("检查督导")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_jcdd);
                    return;

                }else if (item.equals("其他")||item.equals("其他耕地变化")) {
                    iv_bg.setImageResource(R.drawable.icon_snap_qt);
                    ex = "国土变更调查工作中监测发现但未纳入土地卫片执法的其他耕地变化";
                }else {
                    return;
                }

                tv_explain.setText(ex);
            }
        }).setItems(types);
        recycler.setAdapter(commonAdapter);
    }

    private void initUI() {
        // Inflates only when no view is kept; destroyLayout nulls it, so the next show inflates
        // afresh and sets new recycler and back-button references.
        if (view == null) {
            view = (ViewGroup) mInflater.inflate(R.layout.layout_snap_grops,null);
        }
        title_back = view.findViewById(R.id.title_back);
        recycler = view.findViewById(R.id.recycler);
        TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
        title_tv.setText("云调查");
        recycler.setLayoutManager(new GridLayoutManager(mContext,2));
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }


    @Override
    protected void addLayout() {
        // If the view is not attached, it is inflated if needed and attached full-size. If it is
        // attached but hidden by hiddenLayout, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, view)) {//未添加
            if (view == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(view, layoutParams);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Destroying first removes this view before the main activity restores its default layout
        // and map state; super.backBtnClick runs last.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();

    }

    @Override
    public void destroyLayout() {
        if (view != null) {
            mUiContainer.removeView(view);
            view = null;
        }
        // Dropping the adapter and clearing types means the next showLayout rebuilds both from the
        // current role ids.
        commonAdapter = null;
        types.clear();
    }

    @Override
    public void hiddenLayout() {
        if(view!=null){
            // Hiding keeps the view attached, so a later addLayout only needs to make it visible.
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        if (view != null && view.getVisibility() == View.VISIBLE){
            return true;
        }
        return false;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // addLayout must run before initRecycler, because on the first show it inflates the layout
        // and sets the recycler field the adapter is attached to.
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
        getData();
        initRecycler();
    }

    @Override
    public void showLayoutFromStack() {
        // Only re-attaches or re-shows the view; unlike showLayout it neither hides the bottom bar
        // nor reloads the categories.
        addLayout();
    }
}
