/*
 * Backs a list in which every analysis type shows a blue tick when its isSel flag is set and a
 * grey tick otherwise. It also collects the ticked entries on request. The held list must be
 * non-null, because getCount reads its size directly.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/*
* 云图实况站详情已选分析种类列表适配器
* */
public class CloudTypeSelAdapter extends BaseAdapter {


    private List<CloudAnalyseEntity> typeList = new ArrayList<>();
    /**
     * Reused buffer returned by getTypeList; it is cleared and refilled on every call.
     */
    private List<CloudAnalyseEntity> list = new ArrayList<>();

    public CloudTypeSelAdapter(List<CloudAnalyseEntity> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        return typeList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Walks typeList in order and copies the entries with isSel set, so the result keeps list
     * order. The same list instance is returned each time, so a caller's earlier result changes on
     * the next call.
     */
    public List<CloudAnalyseEntity> getTypeList() {
        list.clear();
        for(int i=0;i<typeList.size();i++){
            if(typeList.get(i).isSel){
                list.add(typeList.get(i));
            }
        }
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TypeSelViewHolder viewHolder = null;

        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_typesel,parent,false);
            viewHolder = new TypeSelViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TypeSelViewHolder) convertView.getTag();
        }

        // Both icons are set explicitly because a recycled row may show the other one.
        if(typeList.get(position).isSel){
            viewHolder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else {
            viewHolder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        viewHolder.nameText.setText(typeList.get(position).analyseName);

        return convertView;
    }

    class TypeSelViewHolder{

        ImageView checkIcon;
        TextView nameText;

        public TypeSelViewHolder(View itemView) {
            checkIcon = itemView.findViewById(R.id.item_cloud_typesel_check);
            nameText = itemView.findViewById(R.id.item_cloud_typesel_text);
        }
    }

}
