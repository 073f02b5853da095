/*
 * Shows per-region statistics rows, each with a region name, a count and a submission rate in
 * percent, on alternating row backgrounds. It fills the row views in CommomAdapter's getLayout and
 * bindData hooks, using item_leader_statistics for every view type. Row taps go to an optional
 * OnItemClickListener along with the bound position. updateData stores a new list and asks for a
 * full rebind.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsBean;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class LeaderStatisticsAdapter extends CommomAdapter<LeaderStatisticsBean> {
    private Context mContext;
    private List<LeaderStatisticsBean> mList;
    private OnItemClickListener mItemClickListener;

    public LeaderStatisticsAdapter(Context context, List<LeaderStatisticsBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_leader_statistics;
    }

    @Override
    public void bindData(LeaderStatisticsBean data, final RecyclerViewHolder holder, final int position) {
        TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_name);
        TextView tvCount = (TextView) holder.itemView.findViewById(R.id.tv_count);
        TextView tvSubmissionRate = (TextView) holder.itemView.findViewById(R.id.tv_submission_rate);
        LinearLayout llBg = (LinearLayout) holder.itemView.findViewById(R.id.ll_bg);
        tvName.setText(data.getF_xzqmc());
        // Appending an empty string turns the number into text. Passing an int to TextView.setText
        // would be read as a string resource id.
        tvCount.setText(data.getCount() + "");
        // tjl is scaled to a percentage before formatting. For example, 0.25 becomes 25, which is
        // formatted by Constant.DF_CLOUD_RESULT_DISPLAY and followed by %.
        tvSubmissionRate.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(data.getTjl()*100) + "%");
        // Odd positions get light blue and even positions white. Both branches set a color, so a
        // recycled row does not keep the other stripe.
        if(position%2 == 1){
            llBg.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        }else{
            llBg.setBackgroundColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));
        }

        // The listener is read when the tap happens, so setting it after binding still works. The
        // position passed is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view,position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * Keeps the new list in mList and asks RecyclerView to rebind every row.
     */
    public void updateData(List<LeaderStatisticsBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
