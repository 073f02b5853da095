/*
 * Shows analysis types as a row of labels taken from each entry's showAnalyseName, with the entry
 * named 基本农田保护 shown as 综合分析. Selected entries show an underline whose width is derived from the
 * name's character count and the screen density. The adapter holds the caller's list and exposes
 * it through getData. Its Context must be an Activity, because the density is read from that
 * Activity's window manager.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/*
* 云图详情种类Toolbar适配器
* */
public class CloudVipDetailAnalyseAdapter extends BaseAdapter {

    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();
    private Context mContext;


    public CloudVipDetailAnalyseAdapter(List<CloudAnalyseEntity> types, Context context) {
        this.analyseTypes = types;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    public List<CloudAnalyseEntity> getData(){
        return analyseTypes;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VipDetailAnalyseViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_detail_analyse,parent,false);
            viewHolder = new VipDetailAnalyseViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (VipDetailAnalyseViewHolder) convertView.getTag();
        }

        // Only the displayed text is replaced; the entity keeps its original name.
        String analyseName = analyseTypes.get(position).showAnalyseName;
        if(analyseName != null && analyseName.equals("基本农田保护")){
            analyseName = "综合分析";
        }
        viewHolder.nameText.setText(analyseName);

        if(analyseTypes.get(position).isSel){
            // The width is 14 sp per character of the original showAnalyseName, which must be
            // non-null here. For 基本农田保护 that gives 6 × 14 = 84 sp, although the label shows only
            // four characters.
            int width = getPixelsFromSp(14 * analyseTypes.get(position).showAnalyseName.length());
            // The baseline's parent must be a RelativeLayout for this cast to hold.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.baseline.getLayoutParams();
            params.width = width;
            viewHolder.baseline.setLayoutParams(params);
            viewHolder.baseline.setVisibility(View.VISIBLE);
        } else {
            // Hidden with GONE so a recycled cell from a selected entry loses its underline.
            viewHolder.baseline.setVisibility(View.GONE);
        }

        return convertView;
    }

    class VipDetailAnalyseViewHolder{

        TextView nameText;
        View baseline;

        public VipDetailAnalyseViewHolder(View itemView) {
            nameText = itemView.findViewById(R.id.item_cloud_vip_detail_analyse);
            baseline = itemView.findViewById(R.id.item_cloud_vip_detail_analyse_baseline);
        }
    }

    /**
     * Converts by densityDpi / 160 (DENSITY_DEFAULT): for example, 56 at 480 dpi gives 56 × 480 /
     * 160 = 168 px. The user's font scale is not part of the result. Throws ClassCastException if
     * mContext is not an Activity.
     */
    private int getPixelsFromSp(int spValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return spValue * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

}
