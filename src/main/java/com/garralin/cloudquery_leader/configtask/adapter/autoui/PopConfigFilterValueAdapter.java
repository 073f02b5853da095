/*
 * Shows a tree of selectable enum domain entries in a popup list, nesting a new instance of the
 * same adapter inside each row that has children. fieldDicLevel shapes the tree. With 0, every
 * level is both selectable and expandable; otherwise only entries at exactly that level show a
 * selection icon, and only entries with a lower level number can open their children. When a
 * child's selection changes, the nested adapter's listener recomputes whether all siblings are
 * selected, updates the parent row to match, and passes the change up one more level while the
 * parent's level is above 1.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import app.recycler.RecyclerViewHolder;

public class PopConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    private OnSelectionChangedListener onItemClickListener;
    /**
     * 0 means no level restriction; see the checks in bindData.
     */
    private int fieldDicLevel;

    public PopConfigFilterValueAdapter(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty list instead of failing.
        if (datas == null) return 0;
        return datas.size();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_pop_config_filter_layout;
    }

    @Override
    public void bindData(SelectEnumDomain item, RecyclerViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        View selectView = holder.getView(R.id.select);
        ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvOpen = (TextView) holder.getView(R.id.open_close_tv);
        View chileLayout = holder.getView(R.id.item_pop_filter_child);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_pop_filter_rv);
        // A fresh layout manager and, below, a fresh child adapter are attached on every bind, so
        // the nested list always reflects the current child list.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        tvName.setText(item.getEnumDomain().f_name);
        // Example with fieldDicLevel 2: a level-1 entry hides the icon but can expand. A level-2
        // entry shows the icon and cannot expand. A level-3 entry hides the icon and cannot
        // expand, yet a row tap still toggles its selection.
        if (fieldDicLevel == 0 || fieldDicLevel == item.getEnumDomain().f_level) {
            iv_select.setVisibility(View.VISIBLE);
            iv_select.setSelected(item.isSel());
        } else {
            iv_select.setVisibility(View.GONE);
        }
        if (fieldDicLevel == 0 || item.getEnumDomain().f_level < fieldDicLevel) {
            if (item.getChildEnumDomains() != null && item.getChildEnumDomains().size() > 0) {
                tvOpen.setVisibility(View.VISIBLE);
                // The child adapter keeps the same level limit, so these rules apply at every
                // depth.
                PopConfigFilterValueAdapter adapter = new PopConfigFilterValueAdapter(fieldDicLevel);
                adapter.setOnItemClickListener(new OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(int childPosition) {
                        // parent is selected only when all children are selected
                        boolean isAllSelect = true;
                        for (SelectEnumDomain enumDomain : item.getChildEnumDomains()) {
                            if (!enumDomain.isSel()) {
                                isAllSelect = false;
                                break;
                            }
                        }
                        // The parent is rewritten only when its flag disagrees with its children,
                        // which avoids a redundant rebind and stops the upward chain once nothing
                        // changes.
                        if ((isAllSelect && !item.isSel()) || (!isAllSelect && item.isSel())) {
                            item.setSel(isAllSelect);
                            notifyItemChanged(position);
                            // Level-1 entries never report upward, so propagation ends at level 1.
                            if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                                onItemClickListener.onSelectionChanged(position);
                            }
                        }
                    }
                });
                adapter.setDatas(item.getChildEnumDomains());
                recyclerView.setAdapter(adapter);
                if (item.isExpand()) {
                    tvOpen.setText("收起");
                    chileLayout.setVisibility(View.VISIBLE);
                } else {
                    tvOpen.setText("展开");
                    chileLayout.setVisibility(View.GONE);
                }
                // For expandable rows the row tap only toggles expansion, and selection moves to
                // the icon.
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setExpand(!item.isExpand());
                        notifyItemChanged(position);
                    }
                });
                iv_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setTreeSel is used here rather than setSel, and the parent is told right
                        // after this row rebinds.
                        item.setTreeSel(!item.isSel());
                        notifyItemChanged(position);
                        if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                            onItemClickListener.onSelectionChanged(position);
                        }
                    }
                });
            } else {
                tvOpen.setVisibility(View.GONE);
                chileLayout.setVisibility(View.GONE);
                // For rows without children the icon is made non-clickable, so a tap on it falls
                // through to the row, which toggles selection.
                iv_select.setOnClickListener(null);
                iv_select.setClickable(false);
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setTreeSel(!item.isSel());
                        notifyItemChanged(position);
                        if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                            onItemClickListener.onSelectionChanged(position);
                        }
                    }
                });
            }
        } else {
            // Rows past the level limit are treated as leaves even if they have children: there is
            // no expansion, and the row tap toggles selection.
            tvOpen.setVisibility(View.GONE);
            chileLayout.setVisibility(View.GONE);
            iv_select.setOnClickListener(null);
            iv_select.setClickable(false);
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setTreeSel(!item.isSel());
                    notifyItemChanged(position);
                    if (item.getEnumDomain().f_level > 1 && onItemClickListener != null) {
                        onItemClickListener.onSelectionChanged(position);
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(OnSelectionChangedListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private; position is the index of the changed entry in the reporting adapter.
     */
    interface OnSelectionChangedListener {

        void onSelectionChanged(int position);

    }
}
