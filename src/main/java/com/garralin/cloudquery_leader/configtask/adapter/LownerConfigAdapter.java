/*
 * Binds each LownerConfigInfo into a task card row and reports taps to an optional listener.
 * bindData looks up the views of the item_task_biz_layout row and shows only the total and
 * submitted counter blocks, hiding the other four blocks and the "new" label. It then fills in the
 * title, the two counts and a fixed icon. The click handler captures the bound item and its
 * position, so a listener set through setOnItemClickListener receives exactly what that row last
 * displayed.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;

import app.recycler.RecyclerViewHolder;

public class LownerConfigAdapter extends CommomAdapter<LownerConfigInfo> {

    /**
     * Optional: while it is null, taps on rows are ignored.
     */
    private OnItemClickListener onItemClickListener;
    @Override
    public void bindData(final LownerConfigInfo data, RecyclerViewHolder holder, final int position) {

        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView type = (TextView) holder.getView(R.id.tv_type);
        ImageView icon = (ImageView) holder.getView(R.id.iv_icon);

        View allView = holder.getView(R.id.all_view);
        TextView alltask = (TextView) holder.getView(R.id.tv_num_all);
        TextView all_btn = (TextView) holder.getView(R.id.btn_all);

        View xfView = holder.getView(R.id.xf_view);
        TextView xftask = (TextView) holder.getView(R.id.tv_num_xf);
        TextView xf_btn = (TextView) holder.getView(R.id.btn_xf);

        View submitView = holder.getView(R.id.submit_view);
        TextView submittask = (TextView) holder.getView(R.id.tv_num_submit);
        TextView submit_btn = (TextView) holder.getView(R.id.btn_submit);

        View wttzView = holder.getView(R.id.wttz_view);
        TextView wttztask = (TextView) holder.getView(R.id.tv_num_wttz);
        TextView wttz_btn = (TextView) holder.getView(R.id.btn_wttz);

        View newView = holder.getView(R.id.new_view);
        TextView new_task = (TextView) holder.getView(R.id.tv_num_new);
        TextView new_btn = (TextView) holder.getView(R.id.btn_new);

        View mytaskView = holder.getView(R.id.mytask_view);
        TextView mytask = (TextView) holder.getView(R.id.tv_num_mytask);
        TextView mytask_btn = (TextView) holder.getView(R.id.btn_mytask);

        ImageView iv_new = (ImageView) holder.getView(R.id.iv_new);
        TextView tv_new = (TextView) holder.getView(R.id.tv_new);
        // All six counter blocks have their visibility set on every bind rather than once, so a
        // recycled holder cannot keep visibility left over from an earlier bind.
        allView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);
        xfView.setVisibility(View.GONE);
        wttzView.setVisibility(View.GONE);
        newView.setVisibility(View.GONE);
        mytaskView.setVisibility(View.GONE);

        title.setText(data.configTaskName);
        // Concatenating with "" turns the counts into strings; if a count is an int, passing it to
        // setText directly would be read as a string resource id.
        submittask.setText(data.updatedTuben+"");
        alltask.setText(data.totolTuben+"");
        tv_new.setVisibility(View.GONE);

        // The same drawable is loaded for every row; the error image is shown only if that
        // resource fails to load.
        Glide.with(holder.itemView).load(R.drawable.icon_ybrw)
                .apply(new RequestOptions().error(R.drawable.icon_biz_default))
                .into(icon);
        // A new listener replaces the holder's previous one on each bind, so the captured data and
        // position always match the current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data, position);
                }
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_task_biz_layout;
    }

    /**
     * Implemented by the screen hosting the list; it receives the tapped item and its adapter
     * position.
     */
    public interface OnItemClickListener {
        public void onItemClick(LownerConfigInfo data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
