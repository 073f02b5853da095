/*
 * Binds up to four filter values of one group and shows each value's selection state. A click on
 * the entry carrying the fixed "more" label notifies the listener. A click on any other entry
 * toggles its selection, using a method chosen by the field's dictionary level, then rebinds that
 * row.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import app.recycler.RecyclerViewHolder;

public class ConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    /**
     * Level of the group's field; it is 0 when the outer adapter found no matching task field.
     */
    private int fieldDicLevel;

    public ConfigFilterValueAdapter(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    @Override
    public void bindData(SelectEnumDomain entity, RecyclerViewHolder holder, int position) {
        TextView tv_config_filter_value = (TextView) holder.getView(R.id.tv_config_filter_value);
        tv_config_filter_value.setText(entity.getEnumDomain().f_name);
        tv_config_filter_value.setSelected(entity.isSel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the displayed name with the literal, so an entry with that name is
                // never toggled and only raises the "more" callback.
                if (entity.getEnumDomain().f_name.equals("查看更多")) {
                    if (onItemClickListener != null){
                        onItemClickListener.onMoreClicked();
                    }
                } else {
                    // Only level 1 uses setSel; every other level, 0 included, goes through
                    // setTreeSel.
                    if(fieldDicLevel == 0 || fieldDicLevel != 1){
                        entity.setTreeSel(!entity.isSel());
                    }else{
                        entity.setSel(!entity.isSel());
                    }
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (datas == null){
            return 0;
        }
        // Caps the visible rows at four: 7 values show 4 and 3 values show 3. A "more" entry
        // placed after the fourth position is never displayed.
        return datas.size() > 4?4: datas.size();
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_value_layout;
    }

    private MoreClickListener onItemClickListener;

    public void setOnItemClickListener(MoreClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface MoreClickListener{
        void onMoreClicked();
    }
}
