/*
 * Lists ZSType entries, each with its name and a status line showing how far it has been filled
 * in. A tap on a row is forwarded, with the item and its position, to an optional
 * OnZSItemClickListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ZSType;

import app.recycler.RecyclerViewHolder;

public class ZSAdapter extends CommomAdapter<ZSType> {

    private OnZSItemClickListener onZSItemClickListener;

    public interface OnZSItemClickListener{
        void onClick(ZSType data,int position);
    }
    public void setOnZSItemClickListener(OnZSItemClickListener onZSItemClickListener) {
        this.onZSItemClickListener = onZSItemClickListener;
    }

    @Override
    public void bindData(final ZSType data, RecyclerViewHolder holder, final int position) {

        TextView title = (TextView)holder.getView(R.id.zsName);
        TextView state = (TextView)holder.getView(R.id.tipTv);
        title.setText(data.name);
        // writed sets the status text: 0 "fill in details", 1 "filled in", 2 "partly filled in";
        // any other value leaves the text as it was.
        if (data.writed==0){
            state.setText("填写详细信息");
        }else if (data.writed==1){
            state.setText("已填写");
        }else if (data.writed==2){
            state.setText("部分填写");
        }

        // The listener is replaced on each bind and captures the final data and position, so a tap
        // reports the item the row currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onZSItemClickListener != null) {
                    onZSItemClickListener.onClick(data,position);
                }
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_zs_layout;
    }

}
