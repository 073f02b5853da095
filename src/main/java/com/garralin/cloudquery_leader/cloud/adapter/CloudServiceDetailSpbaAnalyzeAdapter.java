/*
 * Lists SpbaEntity rows in the shared three-column table row layout, reusing row views through a
 * SpbaAnalyzeViewHolder stored as each view's tag. For each row, approvalTime is cut at its first
 * space, and the remaining text goes in the left column. The formatted approvalMj value goes in
 * the right column. The middle column and the first divider are hidden on every bind, so the row
 * shows two columns.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云服务结果详情-农转用批地表
 */
public class CloudServiceDetailSpbaAnalyzeAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's argument; a null list makes getCount return 0.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();

    public CloudServiceDetailSpbaAnalyzeAdapter(List<SpbaEntity> spbaEntities) {
        this.spbaEntities = spbaEntities;
    }

    @Override
    public int getCount() {
        return spbaEntities == null ? 0 : spbaEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return spbaEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions and change meaning when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SpbaAnalyzeViewHolder viewHolder;
        // A recycled view's tag is cast to SpbaAnalyzeViewHolder, so it must have been inflated
        // here.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloud_detail_table, viewGroup, false);
            viewHolder = new SpbaAnalyzeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SpbaAnalyzeViewHolder) view.getTag();
        }
        // Keeps the text before the first space, so "abc def" becomes "abc". With no space (index
        // -1) or a leading space (index 0), the whole string is kept, so " abc" stays " abc".
        int index = spbaEntities.get(i).approvalTime.indexOf(" ");
        String str1 = "";
        if (index > 0) {
            str1 = spbaEntities.get(i).approvalTime.substring(0, index);
        } else {
            str1 = spbaEntities.get(i).approvalTime;
        }
        // The trimmed text passes through StringUtil.getString with "" as its second argument
        // before display.
        viewHolder.leftText.setText(StringUtil.getString(str1, ""));
        viewHolder.rightText.setText("" + Constant.DF_CLOUD_RESULT_DISPLAY.format(spbaEntities.get(i).approvalMj));

        // These stay hidden on every bind, so the left and right columns are the only ones shown.
        viewHolder.midText.setVisibility(View.GONE);
        viewHolder.dividerFirst.setVisibility(View.GONE);

        return view;
    }

    class SpbaAnalyzeViewHolder {

        private TextView leftText;
        private TextView midText;
        private TextView rightText;
        private View dividerFirst;
        private View dividerSecond;

        public SpbaAnalyzeViewHolder(View view) {
            leftText = (TextView) view.findViewById(R.id.item_cloud_detail_table_left);
            midText = (TextView) view.findViewById(R.id.item_cloud_detail_table_mid);
            rightText = (TextView) view.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = (View) view.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = (View) view.findViewById(R.id.item_cloud_detail_table_divider_second);
        }
    }

}
