/*
 * Binds ValueEntity rows to the shared three-column table row layout for an AdapterView. Row views
 * are inflated once and then reused through the PlanFarmAnalyzeViewHolder kept in each view's tag.
 * Each row puts the entity's name, plus codeName in parentheses when it is non-empty, in the left
 * column and its formatted value in the middle column. The right column and second divider are
 * hidden, so the row shows two columns, split differently from the PlanFarmEntity table.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务结果详情-地类分析表
 */
public class CloudServiceDetailPlanFarmAnalyzeAdapter extends BaseAdapter {

    /**
     * The caller's list reference replaces this initial list; if the caller passes null, getCount
     * returns 0.
     */
    private List<ValueEntity> valueEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAnalyzeAdapter(List<ValueEntity> valueEntities) {
        this.valueEntities = valueEntities;
    }

    @Override
    public int getCount() {
        return valueEntities == null ? 0 : valueEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return valueEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so the ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlanFarmAnalyzeViewHolder viewHolder;
        // Only a null convertView causes inflation; any reused view is expected to carry a
        // PlanFarmAnalyzeViewHolder tag from an earlier call.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new PlanFarmAnalyzeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PlanFarmAnalyzeViewHolder) view.getTag();
        }

        // Example: name "N" with codeName "c" shows "N(c)", and an empty codeName shows just "N".
        if (TextUtils.isEmpty(valueEntities.get(i).codeName)) {
            viewHolder.leftText.setText(valueEntities.get(i).name);
        } else {
            viewHolder.leftText.setText(valueEntities.get(i).name + "(" + valueEntities.get(i).codeName + ")");
        }
        viewHolder.midText.setText( "" + Constant.DF_CLOUD_RESULT_DISPLAY.format(valueEntities.get(i).value));

        // These two views are hidden on every bind, so reused rows keep the same two-column shape.
        viewHolder.rightText.setVisibility(View.GONE);
        viewHolder.dividerSecond.setVisibility(View.GONE);

        return view;
    }

    class PlanFarmAnalyzeViewHolder{

        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public PlanFarmAnalyzeViewHolder(View view) {
            leftText = view.findViewById(R.id.item_cloud_detail_table_left);
            midText = view.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = view.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = view.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
