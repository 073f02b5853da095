/*
 * Feeds PlanFarmEntity rows into an AdapterView such as a ListView, using the shared three-column
 * table row layout. getView inflates a row only when no recycled view is offered, and stores a
 * PlanFarmViewHolder as the view's tag so later binds skip the child lookups. It then writes the
 * entity's type (with codeName in parentheses when present) to the middle column and the formatted
 * mj value to the right column. The left column and first divider are hidden, so each row shows
 * two columns.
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
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务结果详情-地类
 */
public class CloudServiceDetailPlanFarmAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's reference without copying it; a
     * null argument makes getCount report 0 rows.
     */
    private List<PlanFarmEntity> planFarmEntities = new ArrayList<>();

    public CloudServiceDetailPlanFarmAdapter(List<PlanFarmEntity> planFarmEntities) {
        this.planFarmEntities = planFarmEntities;
    }

    @Override
    public int getCount() {
        return planFarmEntities == null ? 0 : planFarmEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return planFarmEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are only positions, so an id does not stay tied to one entity if the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlanFarmViewHolder viewHolder;
        // A recycled view must have been built by this method, because its tag is cast to
        // PlanFarmViewHolder below.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new PlanFarmViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PlanFarmViewHolder) view.getTag();
        }

        // Example: type "A" with codeName "b" shows "A(b)", while a null or empty codeName shows
        // "A" alone.
        if (TextUtils.isEmpty(planFarmEntities.get(i).codeName)) {
            viewHolder.midText.setText(planFarmEntities.get(i).type);
        } else {
            viewHolder.midText.setText(planFarmEntities.get(i).type + "(" + planFarmEntities.get(i).codeName + ")");
        }
        // The empty-string prefix turns the result of Constant.DF_CLOUD_RESULT_DISPLAY.format into
        // the text set on the view.
        viewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(planFarmEntities.get(i).mj));

        // Hiding runs on every bind, and recycled rows stay correct because this adapter never
        // makes these views visible again.
        viewHolder.leftText.setVisibility(View.GONE);
        viewHolder.dividerFirst.setVisibility(View.GONE);

        return view;
    }

    class PlanFarmViewHolder {

        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public PlanFarmViewHolder(View view) {
            leftText = (TextView) view.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) view.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) view.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = (View) view.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = (View) view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
