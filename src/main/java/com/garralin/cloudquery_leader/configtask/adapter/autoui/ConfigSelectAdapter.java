/*
 * Shows a flat list of selectable names. With type 0, a click selects the clicked item, clears
 * every other item in the list, then reports it to the listener. With any other type, a click only
 * flips that item's flag. Both paths redraw the whole list so each row's highlight follows its
 * bean's flag.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;

import app.recycler.RecyclerViewHolder;

public class ConfigSelectAdapter extends CommomAdapter<SelectBean> {
    /**
     * 0 means single selection; any other value toggles items independently.
     */
    private int type;

    public ConfigSelectAdapter(int type) {
        this.type = type;
    }

    @Override
    public void bindData(SelectBean selectBean, RecyclerViewHolder holder, int position) {
        LinearLayout select = ((LinearLayout) holder.getView(R.id.select));
        ImageView ivSelect = ((ImageView) holder.getView(R.id.iv_select));
        TextView tvName = ((TextView) holder.getView(R.id.tv_name));
        select.setSelected(selectBean.isSelect);
        tvName.setText(selectBean.name);

        //点击背景
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    for (SelectBean bean : datas) {
                        select.setSelected(bean == selectBean);
                        // Compares by reference, so two beans that look equal are still treated as
                        // different items.
                        bean.isSelect = (bean == selectBean);
                    }
                    notifyDataSetChanged();
                    if (selectListener != null) {
                        selectListener.onSelect(selectBean, position);
                    }
                } else {
                    // Toggles in multi-select mode are not reported to the listener; the result is
                    // held only in each bean's isSelect.
                    selectBean.isSelect = !selectBean.isSelect;
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_select_layout;
    }

    private OnSelectListener selectListener;

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int adapterPosition);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
