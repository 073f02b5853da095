/*
 * Shows per-item work statistics rows with a name, a count and a submission rate in percent. It
 * uses the same item_leader_statistics layout and zebra striping as the regional statistics list,
 * but takes its name from getName. Rows are filled in CommomAdapter's bindData hook. Taps go to an
 * optional OnItemClickListener with the bound position, and updateData stores a new list and
 * requests a full rebind.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class LeaderStatisticsWorkAdapter extends CommomAdapter<LeaderStatisticsWorkBean> {
    private Context mContext;
    private List<LeaderStatisticsWorkBean> mList;
    private OnItemClickListener mItemClickListener;

    public LeaderStatisticsWorkAdapter(Context context, List<LeaderStatisticsWorkBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_leader_statistics;
    }

    @Override
    public void bindData(LeaderStatisticsWorkBean data, final RecyclerViewHolder holder, final int position) {
        TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_name);
        TextView tvCount = (TextView) holder.itemView.findViewById(R.id.tv_count);
        TextView tvSubmissionRate = (TextView) holder.itemView.findViewById(R.id.tv_submission_rate);
        LinearLayout llBg = (LinearLayout) holder.itemView.findViewById(R.id.ll_bg);
        tvName.setText(data.getName());
        // The empty-string concatenation makes the count text. An int given straight to setText
        // would be treated as a resource id.
        tvCount.setText(data.getCount() + "");
        // The rate is multiplied by 100 first. For example, a tjl of 0.8 becomes 80, which is
        // formatted by Constant.DF_CLOUD_RESULT_DISPLAY and followed by %.
        tvSubmissionRate.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(data.getTjl()*100) + "%");
        // Rows alternate between light blue at odd positions and white at even positions. Setting
        // the color in both branches stops a recycled row from keeping the previous stripe.
        if(position%2 == 1){
            llBg.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        }else{
            llBg.setBackgroundColor(mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));
        }

        // The null check runs on each tap, so taps made before setOnItemClickListener are ignored.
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
     * Keeps the new list in mList and notifies RecyclerView so that every row is bound again.
     */
    public void updateData(List<LeaderStatisticsWorkBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


}
