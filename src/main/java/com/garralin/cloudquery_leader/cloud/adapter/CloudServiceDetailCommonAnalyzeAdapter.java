/*
 * Shows CommonValue rows in a table layout with up to four text cells. getFieldNums sets each
 * row's shape. Two values fill the mid and right cells. Three values also show the left cell and
 * first divider. Four values show the third cell and third divider as well. Each visible cell
 * shows getDisplayValue of its field value, and rows are reused through the
 * CommonAnalyzeViewHolder held in the tag.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;

import java.util.List;

public class CloudServiceDetailCommonAnalyzeAdapter extends BaseAdapter {

    private List<CommonValue> commonValues;

    public CloudServiceDetailCommonAnalyzeAdapter(List<CommonValue> list) {
        commonValues = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return commonValues == null ? 0 : commonValues.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's CommonValue; getItemId below returns the position itself.
        return commonValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommonAnalyzeViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comon_cloud_detail_table, viewGroup, false);
            holder = new CommonAnalyzeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommonAnalyzeViewHolder) view.getTag();
        }
        CommonValue commonValue = commonValues.get(i);
        // Each branch sets the visibility of every cell it toggles, because a reused row may come
        // from a row with a different field count. A count other than 2, 3 or 4 changes neither
        // text nor visibility, so that row keeps what it last showed.
        if (commonValue.getFieldNums() == 2) {
            // With two fields, values A and B show as mid=A and right=B, and the left and third
            // cells are hidden.
            holder.leftText.setVisibility(View.GONE);
            holder.dividerFirst.setVisibility(View.GONE);
            holder.thirdText.setVisibility(View.GONE);
            holder.dividerThird.setVisibility(View.GONE);
            holder.midText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue2().getDisplayValue());
        } else if (commonValue.getFieldNums() == 3) {
            // Three fields map values 1, 2 and 3 to left, mid and right; the third cell stays
            // hidden.
            holder.leftText.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);
            holder.thirdText.setVisibility(View.GONE);
            holder.dividerThird.setVisibility(View.GONE);
            holder.leftText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.midText.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue3().getDisplayValue());
        } else if (commonValue.getFieldNums() == 4) {
            // Four fields map values 1, 2, 3 and 4 to left, mid, third and right, so field 3 goes
            // to thirdText and field 4 to the right cell.
            holder.leftText.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);
            holder.thirdText.setVisibility(View.VISIBLE);
            holder.dividerThird.setVisibility(View.VISIBLE);
            holder.leftText.setText(commonValue.getFieldValue1().getDisplayValue());
            holder.midText.setText(commonValue.getFieldValue2().getDisplayValue());
            holder.thirdText.setText(commonValue.getFieldValue3().getDisplayValue());
            holder.rightText.setText(commonValue.getFieldValue4().getDisplayValue());
        }

        return view;
    }

    class CommonAnalyzeViewHolder {
        private TextView leftText;
        private TextView midText;
        private TextView thirdText;
        private TextView rightText;
        /**
         * getView never changes dividerSecond, so it keeps the visibility set in
         * item_comon_cloud_detail_table.
         */
        private View dividerFirst, dividerSecond, dividerThird;

        public CommonAnalyzeViewHolder(View itemView) {
            leftText = itemView.findViewById(R.id.item_cloud_detail_table_left);
            midText = itemView.findViewById(R.id.item_cloud_detail_table_mid);
            thirdText = itemView.findViewById(R.id.item_cloud_detail_table_third);
            rightText = itemView.findViewById(R.id.item_cloud_detail_table_right);
            dividerFirst = itemView.findViewById(R.id.item_cloud_detail_table_divider_first);
            dividerSecond = itemView.findViewById(R.id.item_cloud_detail_table_divider_second);
            dividerThird = itemView.findViewById(R.id.item_cloud_detail_table_divider_third);
        }
    }
}
