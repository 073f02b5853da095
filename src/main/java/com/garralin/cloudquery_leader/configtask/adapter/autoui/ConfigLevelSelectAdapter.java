/*
 * Shows a tree of selectable items in which each open row holds a nested list, built by another
 * instance of this adapter with the same settings. A row can be clicked only while its check icon
 * is visible, which happens when selection is supported or when the row's level equals the
 * configured level. With type 0, a click makes the clicked row the only selected one in its own
 * list and reports it. Otherwise, a click toggles the row's flag without reporting. Selections
 * made in nested lists are passed upward through each parent's listener.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import app.recycler.RecyclerViewHolder;

public class ConfigLevelSelectAdapter extends CommomAdapter<SelectBean> {
    /**
     * 0 means single selection within a list; any other value means each item toggles
     * independently.
     */
    private int type;
    //选择可以选择的层级
    private int level;
    //是否支持选择
    private boolean isSupport;

    public ConfigLevelSelectAdapter(int type, int level, boolean isSupport) {
        this.type = type;
        this.level = level;
        this.isSupport = isSupport;
    }

    @Override
    public void bindData(SelectBean selectBean, RecyclerViewHolder holder, int position) {
        LinearLayout select = ((LinearLayout) holder.getView(R.id.select));
        ImageView ivSelect = ((ImageView) holder.getView(R.id.iv_select));
        TextView tvName = ((TextView) holder.getView(R.id.tv_name));
        select.setSelected(selectBean.isSelect);
        tvName.setText(selectBean.name);

        // Set before the level check below, which can still make the icon visible when support is
        // off.
        ivSelect.setVisibility(isSupport ? View.VISIBLE : View.GONE);

        //点击背景
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's visibility at click time acts as the enable flag for the row.
                if (ivSelect.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (type == 0) {
                    // Only the beans in this adapter's own list are cleared; beans in parent or
                    // child lists keep their flags.
                    for (SelectBean bean : datas) {
                        select.setSelected(bean == selectBean);
                        bean.isSelect = (bean == selectBean);
                    }
                    notifyDataSetChanged();
                    if (selectListener != null) {
                        selectListener.onSelect(selectBean, position);
                    }
                } else {
                    selectBean.isSelect = !selectBean.isSelect;
                    notifyDataSetChanged();
                }
            }
        });
        // A row at the configured level is always selectable. For example, with level 2 and
        // isSupport false, level-2 rows can still be clicked.
        if (level == selectBean.level) {
            ivSelect.setVisibility(View.VISIBLE);
        }

        RecyclerView sonRecycler = ((RecyclerView) holder.getView(R.id.sonRecyler));
        sonRecycler.setVisibility(selectBean.isOpen ? View.VISIBLE : View.GONE);
        if (selectBean.isOpen) {
            sonRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // The child adapter gets the same type, level and support settings, so the same rules
            // apply at every depth.
            ConfigLevelSelectAdapter adapter1 = new ConfigLevelSelectAdapter(type, level, isSupport);
            sonRecycler.setAdapter(adapter1);
            adapter1.setDatas(selectBean.sonSelectBeans);
            adapter1.setSelectListener(new OnSelectListener() {
                @Override
                public void onSelect(SelectBean selectBean, int position) {
                    if (selectListener != null) {
                        // The forwarded position is the child's index within sonSelectBeans, not
                        // this row's position.
                        selectListener.onSelect(selectBean, position);
                    }
                }
            });
        }

        TextView open = (TextView) holder.getView(R.id.open);
        // The toggle is hidden for rows with no children, so only rows that have children can be
        // opened.
        if (CollectionUtil.isEmpty(selectBean.sonSelectBeans)) {
            open.setVisibility(View.GONE);
        } else {
            open.setVisibility(View.VISIBLE);
        }
        //点击打开或者收起子item列表
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping isOpen and rebinding this row is what shows or hides the nested list
                // and rebuilds it.
                selectBean.isOpen = !selectBean.isOpen;
                open.setText(selectBean.isOpen ? "展开" : "收起");
                notifyItemChanged(position);
            }
        });

    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_level_select_layout;
    }

    /**
     * Optional; while it is null, single-selection clicks still change the flags but are not
     * reported.
     */
    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int adapterPosition);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
