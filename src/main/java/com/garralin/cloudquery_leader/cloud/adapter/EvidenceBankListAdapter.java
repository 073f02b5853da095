/*
 * Lists evidence attachment groups, each a list of EvidenceBankBean, as rows with alternating
 * colours. Each row shows a numbered title, the first bean's time and source, and the group size.
 * Item clicks are passed to an optional OnItemClickListener together with the row position.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class EvidenceBankListAdapter extends CommomAdapter<List<EvidenceBankBean>> {

    private Context mContext;
    private List<List<EvidenceBankBean>> mList;
    private OnItemClickListener mItemClickListener;

    public EvidenceBankListAdapter(Context context, List<List<EvidenceBankBean>> list ){
        mContext = context;
        this.mList = list;
    }

    @Override
    public int getLayout(int position) {
        return R.layout.item_evidence_bank;
    }

    @Override
    public void bindData(List<EvidenceBankBean> item, RecyclerViewHolder holder, int position) {
        TextView tv_title = holder.itemView.findViewById(R.id.tv_title);
        TextView tv_time = holder.itemView.findViewById(R.id.tv_time);
        TextView tv_source = holder.itemView.findViewById(R.id.tv_source);
        TextView tv_count = holder.itemView.findViewById(R.id.tv_count);
        LinearLayout ll_bg = holder.itemView.findViewById(R.id.ll_bg);


        // Titles count from 1, so position 0 is attachment point 1.
        tv_title.setText("附件点" + (position + 1));
        // Each group must hold at least one bean; its first bean alone supplies the time and
        // source.
        tv_time.setText(item.get(0).getPssj());
        // ly values 1 and 2 map to the two source names; any other value leaves tv_source
        // unchanged.
        if (item.get(0).getLy() == 1){
            tv_source.setText("举证业务库");
        }else if(item.get(0).getLy() == 2) {
            tv_source.setText("国土调查库");
        }
        tv_count.setText(""+item.size());
        // Odd positions get light blue and even positions white, giving the striped rows.
        ll_bg.setBackgroundColor(position%2 == 1 ? mContext.getResources().getColor(R.color.light_blue):mContext.getResources().getColor(com.garroto.vmssdk.R.color.white));

        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored. The position passed is the one
                // captured when this row was bound.
                if (null != mItemClickListener) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemClick(View view, int position);
    }

    /**
     * Replaces this adapter's stored list and redraws all rows.
     */
    public void updateData(List<List<EvidenceBankBean>> list){
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Sets the listener to be called when an item in this Adapter has been clicked.
     *
     * @param itemClickListener The listener to be called when an item has been clicked.
     */
    public void setOnItemClickListener(EvidenceBankListAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
