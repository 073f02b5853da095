/*
 * Builds a labelled form row that shows one radio option per entry of the supplied map in a
 * single-row grid, marking the required flag when f_nullable is 0. The option whose map value
 * equals the field's current value starts checked. The adapter is created inside getView, so the
 * click listener can only be attached after getView.
 */
package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class GwRadioGroup {
    private Context mContext;
    private TaskField taskField;
    /**
     * The default Hashtable is replaced by the constructor argument; option order follows that
     * map's key iteration order.
     */
    private Map<String,String> keyValues = new Hashtable<>();
    private RadioAdapter adapter;

    public GwRadioGroup(Context mContext, TaskField taskField, Map<String,String> keyValues) {
        this.taskField = taskField;
        this.mContext = mContext;
        this.keyValues = keyValues;
    }
    private void initRadios(RecyclerView recycler){
        adapter = new RadioAdapter(taskField);
        recycler.setAdapter(adapter);
        List<RadioBean> radios = new ArrayList<>();
        for (String s:keyValues.keySet()) {
            String v = keyValues.get(s);
            // Each RadioBean takes the key and value, and is checked only when the value equals
            // the field's current value.
            radios.add(new RadioBean(s,v,v.equals(taskField.getValue())));
        }
        adapter.setDatas(radios);
    }
    public View getView() {
        if (mContext == null)
            return null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.gw_radiogroup, null);
        TextView name = view.findViewById(R.id.name);
        View needEdit = view.findViewById(R.id.need_edit);
        if (taskField != null){
            name.setText(taskField.f_alias);
            if (taskField.f_nullable == 0){
                needEdit.setVisibility(View.VISIBLE);
            }else {
                needEdit.setVisibility(View.GONE);
            }
        }
        RecyclerView s_radio_item = view.findViewById(R.id.radio_item);
        // Span count equals the number of options, so all radios share one row; the map must not
        // be empty, as GridLayoutManager rejects a span count of 0.
        s_radio_item.setLayoutManager(new GridLayoutManager(mContext,keyValues.size()));
        initRadios(s_radio_item);
        return view;
    }

    /**
     * Must be called after getView; before that adapter is null and the listener is dropped.
     */
    public void setOnRadioClickListener(RadioAdapter.OnRadioClickListener listener){
        if (adapter != null){
            adapter.setOnRadioClickListener(listener);
        }
    }


}
