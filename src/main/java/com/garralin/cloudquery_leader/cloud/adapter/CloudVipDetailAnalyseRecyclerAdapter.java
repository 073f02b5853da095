/*
 * RecyclerView form of the analysis-type labels: each entry's showAnalyseName is shown, with
 * 基本农田保护 displayed as 综合分析, and the label's selected state follows the entry's isSel flag. Clicks
 * are forwarded as positions to an optional OnItemClickListener. The owner can read back the list
 * through getData and act on it. The list is held by reference, so selection changes made on its
 * entries show once the adapter is notified.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 云图详情分析种类适配
 */
public class CloudVipDetailAnalyseRecyclerAdapter extends RecyclerView.Adapter<CloudVipDetailAnalyseRecyclerAdapter.AnalyseViewHolder> {

    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();
    private Context mContext;

    /**
     * Receives the adapter position of the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    private OnItemClickListener mOnItemClickListener;

    public CloudVipDetailAnalyseRecyclerAdapter(List<CloudAnalyseEntity> types, Context context){
        this.analyseTypes = types;
        this.mContext = context;
    }

    /**
     * The listener may be null or never set, in which case clicks are ignored.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    @Override
    public int getItemCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public AnalyseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloudservice_detail_analyse,parent,false);
        return new AnalyseViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(AnalyseViewHolder holder, final int position) {

        // A null name passes through unchanged and leaves the label empty.
        String analyseName = analyseTypes.get(position).showAnalyseName;
        if(analyseName != null && analyseName.equals("基本农田保护")){
            analyseName = "综合分析";
        }
        holder.nameText.setText(analyseName);

        // Set on every bind so a recycled label drops any earlier selected state.
        holder.nameText.setSelected(analyseTypes.get(position).isSel);

        // The listener reports the position this holder was bound with and is replaced on each
        // rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class AnalyseViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;

        public AnalyseViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_cloudservice_detail_analyse_tv);
        }
    }

    /**
     * Same density conversion as in CloudVipDetailAnalyseAdapter: sp × densityDpi / 160, with
     * mContext cast to Activity.
     */
    private int getPixelsFromSp(int spValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return spValue * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

}
