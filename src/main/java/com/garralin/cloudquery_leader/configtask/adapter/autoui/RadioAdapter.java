/*
 * Binds a TaskField's options as a single-choice list. Tapping an option's radio marks it, and
 * only it, as selected in the shared data, rebinds all rows, and reports the field, the option and
 * its position to one optional listener.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.mobile.R;

import app.recycler.RecyclerViewHolder;

public class RadioAdapter extends CommomAdapter<RadioBean> {
    private OnRadioClickListener onRadioClickListener;
    /**
     * The field the options belong to; it is only handed back through the listener.
     */
    private TaskField taskField;

    public RadioAdapter(TaskField taskField) {
        this.taskField = taskField;
    }

    @Override
    public int getLayout(int viewType) {
        return com.garralin.cloudquery_gansu.R.layout.item_gw_radiogroup;
    }

    @Override
    public void bindData(RadioBean record, RecyclerViewHolder holder, int position) {
        // The radio id comes from the com.garralin.mobile R class and the name id from the app's R
        // class. Both must exist in the merged resources.
        View radio = holder.getView(R.id.radio);
        TextView name = (TextView) holder.getView(com.garralin.cloudquery_gansu.R.id.name);
        radio.setSelected(record.isSelect);
        name.setText(record.name);
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is by identity, so exactly the tapped record ends up selected
                // even if two options have equal names.
                for (RadioBean bean : datas) {
                    v.setSelected(bean == record);
                    bean.isSelect = (bean == record);
                }
                // Rebinding all rows restores every radio's selected state from the beans.
                notifyDataSetChanged();
                if (onRadioClickListener != null) {
                    onRadioClickListener.onClick(taskField, record, position);
                }
            }
        });
    }

    public void setOnRadioClickListener(OnRadioClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    public interface OnRadioClickListener {

        void onClick(TaskField taskField, RadioBean record, int position);
    }
}
