/*
 * Binds ValueEntity items to item_cloudservice_detail rows. Each row shows a colour swatch, a
 * name, a value formatted by Constant.DF_CLOUD_RESULT_DISPLAY and a divider under every row but
 * the last. A ZrbhqEntity item also shows its gnfq text, and every other item hides that cell. The
 * isSel flag chooses between a fixed highlight colour and a selector background. Views are
 * recycled through the DetailViewHolder kept in each row's tag, and updateData swaps the list and
 * redraws.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailAdapter extends BaseAdapter {

    /**
     * Holds the caller's list directly; the constructor or updateData may replace it with null.
     */
    private List<ValueEntity> entities = new ArrayList<>();

    public CloudServiceDetailAdapter(List<ValueEntity> list) {
        entities = list;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DetailViewHolder holder;
        // Inflation and holder creation happen only for new rows; reused rows get their holder
        // back from the tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloudservice_detail, viewGroup, false);
            holder = new DetailViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (DetailViewHolder) view.getTag();
        }
        ValueEntity entity = entities.get(i);
        // A new ColorDrawable is built from colorResId on every bind to fill the icon.
        holder.icon.setImageDrawable(new ColorDrawable(entities.get(i).colorResId));
        holder.nameText.setText(entities.get(i).name);
        holder.valueText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(entities.get(i).value)));

        // Visibility is written in both branches because a recycled row may have shown gnfq for an
        // earlier ZrbhqEntity. A StringUtil.getString call with an empty second argument supplies
        // the text.
        if (entity instanceof ZrbhqEntity) {
            holder.gnfqText.setVisibility(View.VISIBLE);
            ZrbhqEntity zrbhqEntity = (ZrbhqEntity) entity;
            holder.gnfqText.setText(StringUtil.getString(zrbhqEntity.gnfq, ""));
        } else {
            holder.gnfqText.setVisibility(View.GONE);
        }
        // Both qsfx lines are hidden for every row of this list.
        holder.qsfxLine1.setVisibility(View.GONE);
        holder.qsfxLine2.setVisibility(View.GONE);

        // This is the last index. With 4 entities it is 3, so rows 0 to 2 get a divider and row 3
        // does not.
        int length = entities.size() - 1;
        if (i < length) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // Each branch sets the background, so a reused view never keeps a previous row's
        // highlight.
        if (entities.get(i).isSel) {
            view.setBackgroundColor(0xFFC6DAFF);
        } else {
            view.setBackgroundResource(R.drawable.bg_lightblue_trans_selector);
        }
        return view;
    }

    /**
     * Takes the caller's list as is and notifies observers so that visible rows rebind.
     */
    public void updateData(List<ValueEntity> list) {
        this.entities = list;
        notifyDataSetChanged();
    }

    /**
     * Holds the looked-up child views of one row so repeated binds skip findViewById.
     */
    class DetailViewHolder {
        ImageView icon;
        TextView nameText, gnfqText, valueText, qsfxFirstText, qsfxSecondText, qsfxThirdText, qsfxFourthText;
        View qsfxLine1, qsfxLine2, divider;

        public DetailViewHolder(View itemView) {
            icon = itemView.findViewById(R.id.item_cloudservice_detail_iv);
            nameText = itemView.findViewById(R.id.item_cloudservice_detail_name_tv);
            gnfqText = itemView.findViewById(R.id.item_cloudservice_detail_gnfq_tv);
            valueText = itemView.findViewById(R.id.item_cloudservice_detail_value_tv);
            qsfxLine1 = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_line1);
            qsfxLine2 = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_line2);
            qsfxFirstText = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_first_tv);
            qsfxSecondText = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_second_tv);
            qsfxThirdText = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_third_tv);
            qsfxFourthText = itemView.findViewById(R.id.item_cloudservice_detail_qsfx_fourth_tv);
            divider = itemView.findViewById(R.id.item_cloudservice_detail_divider);
        }
    }
}
