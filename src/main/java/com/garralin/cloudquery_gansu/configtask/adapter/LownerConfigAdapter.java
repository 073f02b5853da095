/*
 * Renders each LownerConfigInfo as one row of the task list. It fills the title and two counts,
 * hides the other count sections of the shared item layout, loads a fixed icon, and passes row
 * clicks to a listener set from outside. The base CommomAdapter calls getLayout and bindData. The
 * listener is read at click time, so it can be set before or after rows are bound.
 */
package com.garralin.cloudquery_gansu.configtask.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_gansu.regist.adapter.ItemViewHolder;

public class LownerConfigAdapter extends CommomAdapter<LownerConfigInfo> {

    public interface OnItemClickListener {
        void onItemClick(LownerConfigInfo entity, int position);
    }

    /**
     * Stays null until setOnItemClickListener is called, and clicks on rows are ignored while it
     * is null.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    public int getLayout(int type) {
        // The view type is ignored, so every row uses the same layout.
        return R.layout.item_task_biz_layout;
    }

    @Override
    public void bindData(final LownerConfigInfo lownerConfigInfo, ItemViewHolder holder, final int position) {
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_type = (TextView) holder.getView(R.id.tv_type);

        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);

        View all_view = (View) holder.getView(R.id.all_view);
        TextView tv_num_all = (TextView) holder.getView(R.id.tv_num_all);
        TextView btn_all = (TextView) holder.getView(R.id.btn_all);

        View xf_view = (View) holder.getView(R.id.xf_view);
        TextView tv_num_xf = (TextView) holder.getView(R.id.tv_num_xf);
        TextView btn_xf = (TextView) holder.getView(R.id.btn_xf);

        View submit_view = (View) holder.getView(R.id.submit_view);
        TextView tv_num_submit = (TextView) holder.getView(R.id.tv_num_submit);
        TextView btn_submit = (TextView) holder.getView(R.id.btn_submit);

        View wttz_view = (View) holder.getView(R.id.wttz_view);
        TextView tv_num_wttz = (TextView) holder.getView(R.id.tv_num_wttz);
        TextView btn_wttz = (TextView) holder.getView(R.id.btn_wttz);

        View new_view = (View) holder.getView(R.id.new_view);
        TextView tv_num_new = (TextView) holder.getView(R.id.tv_num_new);
        TextView btn_new = (TextView) holder.getView(R.id.btn_new);

        View mytask_view = (View) holder.getView(R.id.mytask_view);
        TextView tv_num_mytask = (TextView) holder.getView(R.id.tv_num_mytask);
        TextView btn_mytask = (TextView) holder.getView(R.id.btn_mytask);


        ImageView iv_new = (ImageView) holder.getView(R.id.iv_new);
        TextView tv_new = (TextView) holder.getView(R.id.tv_new);

        // Both the shown and the hidden sections are set on every bind, so a row never keeps
        // visibility left over from an earlier state of its views.
        all_view.setVisibility(View.VISIBLE);
        submit_view.setVisibility(View.VISIBLE);

        xf_view.setVisibility(View.GONE);
        wttz_view.setVisibility(View.GONE);
        new_view.setVisibility(View.GONE);
        mytask_view.setVisibility(View.GONE);

        tv_title.setText(lownerConfigInfo.configTaskName);
        // Concatenating with an empty string turns each count into a String before it reaches
        // setText.
        tv_num_submit.setText("" + lownerConfigInfo.updatedTuben);
        tv_num_all.setText("" + lownerConfigInfo.totolTuben);

        tv_new.setVisibility(View.GONE);

        //设置icon
        Glide.with(holder.itemView).load(R.drawable.icon_ybrw).apply(new RequestOptions().error(R.drawable.icon_biz_default)).into(iv_icon);

        // The entity and position are captured when the row is bound; the listener field is read
        // only when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(lownerConfigInfo, position);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops click delivery.
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }


}
