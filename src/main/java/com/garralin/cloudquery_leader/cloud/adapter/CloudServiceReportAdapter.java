/*
 * Feeds CloudServiceReportBean rows into a RecyclerView. onCreateViewHolder inflates each row with
 * the inflater built from the constructor's context, and onBindViewHolder fills the number, time
 * and state texts for a position. The request time is re-parsed on every bind from
 * Constant.SDF_REQUESTTIME_DB into Constant.SDF_REQUESTTIME_DISPLAY. The state code picks the
 * status label and its colour. updateData swaps in a new list and redraws every row.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 云服务报告列表
 */
public class CloudServiceReportAdapter extends RecyclerView.Adapter<CloudServiceReportAdapter.ReportViewHolder> {

    private List<CloudServiceReportBean> listCloudService = new ArrayList<>();
    /**
     * Kept for resource lookups in onBindViewHolder, where the blue2 colour is resolved.
     */
    private Context mContext;
    private LayoutInflater mInflater;

    public CloudServiceReportAdapter(Context context, List<CloudServiceReportBean> cloudServiceBeans) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listCloudService = cloudServiceBeans;
    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or updateData, is shown as zero rows.
        return listCloudService != null ? listCloudService.size() : 0;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // bh is appended after a "NO." prefix using plain string concatenation.
        holder.numText.setText("NO." + listCloudService.get(position).bh);
        String requestTimeTemp = null;
        // When requestTime is null, or parse fails or returns null, requestTimeTemp stays null
        // before it reaches StringUtil.getString with "" as its second argument.
        if (listCloudService.get(position).requestTime != null) {
            try {
                Date date = Constant.SDF_REQUESTTIME_DB.parse(listCloudService.get(position).requestTime);
                if (date != null) {
                    requestTimeTemp = Constant.SDF_REQUESTTIME_DISPLAY.format(date);
                }
            } catch (ParseException e) {
                // A parse failure is only printed, and the row is still bound with the fallback
                // time text.
                e.printStackTrace();
            }
        }
        holder.timeText.setText(StringUtil.getString(requestTimeTemp, ""));

        // State 1 shows "完成" and state 3 shows "未完成", both in colour 0xFFF23030. Any other value,
        // such as 0 or 2, falls through to "分析中" in blue2.
        if (listCloudService.get(position).state == 1) {
            holder.stateText.setText("完成");
            holder.stateText.setTextColor(0xFFF23030);
        } else if(listCloudService.get(position).state == 3){
            holder.stateText.setText("未完成");
            holder.stateText.setTextColor(0xFFF23030);
        }else {
            holder.stateText.setText("分析中");
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.blue2));
        }
        // The background is reset to transparent on every bind.
        holder.stateText.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_item_cloudservice_report, parent, false);
        ReportViewHolder holder = new ReportViewHolder(view);
        return holder;
    }

    /**
     * 更新数据
     * @param cloudServiceBeans 传入的数据
     */
    public void updateData(List<CloudServiceReportBean> cloudServiceBeans) {
        // The adapter keeps this new reference without copying it. notifyDataSetChanged then
        // rebinds all visible rows with no per-item change animations.
        this.listCloudService = cloudServiceBeans;
        notifyDataSetChanged();
    }

    class ReportViewHolder extends RecyclerView.ViewHolder{

        LinearLayout layout;
        TextView numText;
        TextView timeText;
        TextView stateText;

        public ReportViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_cloudservice_layout);
            numText = (TextView) itemView.findViewById(R.id.item_cloudservice_num);
            timeText = (TextView) itemView.findViewById(R.id.item_cloudservice_time);
            stateText = (TextView) itemView.findViewById(R.id.item_cloudservice_state);
        }
    }

}
