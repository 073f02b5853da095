/*
 * Fills a grid of analysis types from a list of CloudAnalyseEntity, one text cell per entry,
 * showing each entry's showAnalyseName and marking entries whose isSel is true as selected and
 * red. getView reuses cells through a view holder stored in the view tag. Each holder keeps the
 * text colours the layout first gave it, so an unselected cell can return to them. The list passed
 * in is held by reference, so changes to its entries appear on the next redraw, and a null list
 * shows an empty grid. Two private lookups map a fixed set of analysis names to normal and
 * selected drawable ids.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

/*
* 云图实况站详情分析种类GridView适配器
* */
public class CloudTypeOpenAdapter extends BaseAdapter {



    /**
     * Replaced by the constructor's argument, which may be null; getCount treats null as zero
     * items.
     */
    private List<CloudAnalyseEntity> analyseTypes = new ArrayList<>();


    public CloudTypeOpenAdapter(List<CloudAnalyseEntity> types) {
        this.analyseTypes = types;
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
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

        TypeViewHolder viewHolder = null;
        // A new cell is inflated only when there is no recycled one; the holder travels with the
        // view through its tag, so findViewById runs once per cell.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_type_grid,parent,false);
            viewHolder = new TypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TypeViewHolder) convertView.getTag();
        }

        // showAnalyseName must be non-null here, since startsWith is called on it.
        String textName = analyseTypes.get(position).showAnalyseName;
        // Names with the three-character prefix 多年度 are split after it onto two lines, so 多年度现状
        // becomes 多年度 with 现状 on the next line; other names are shown as given.
        if(textName.startsWith("多年度")){
            viewHolder.nameText.setText("多年度\n" + textName.substring(3));
        } else {
            viewHolder.nameText.setText(textName);
        }

        // Both branches set selection and colour because a recycled cell may still carry the other
        // state.
        if(analyseTypes.get(position).isSel){
            viewHolder.nameText.setSelected(true);
            viewHolder.nameText.setTextColor(Color.parseColor("#FF0000"));
        } else {
            viewHolder.nameText.setSelected(false);
            viewHolder.nameText.setTextColor(viewHolder.normalColors);
        }
        return convertView;
    }

    class TypeViewHolder{

        TextView nameText;
        ColorStateList normalColors;

        public TypeViewHolder(View itemView) {
            nameText = itemView.findViewById(R.id.tv_cloud_type);
            // Read at holder creation, before any red is applied, so this is the layout's own
            // colour list and the unselected branch restores it exactly.
            normalColors = nameText.getTextColors();
        }
    }

    //根据分析种类名获取图片资源
    private int matchAnalysePic(String analyseName){
        // Returns 0 when the name matches none of the fifteen cases. Matching is exact on the
        // whole string, and analyseName must be non-null because switching on a null String throws
        // NullPointerException.
        int analysePic = 0;

        switch (analyseName){
            case "土地权属":
                analysePic = R.drawable.cloud_analysename_tudiquanshu;
                break;
            case "土地规划":
                analysePic = R.drawable.cloud_analysename_tudiguihua;
                break;
            case "土地分类":
                analysePic = R.drawable.cloud_analysename_xianzhuangfenxi;
                break;
            case "基本农田":
                analysePic = R.drawable.cloud_analysename_jibennongtian;
                break;
            case "审批备案":
                analysePic = R.drawable.cloud_analyzename_spba_normal;
                break;
            case "最新影像":
                analysePic = R.drawable.cloud_analyzename_remote_normal;
                break;
            case "多年影像":
                analysePic = R.drawable.cloud_analyzename_multiremote_normal;
                break;
            case "多年现状":
                analysePic = R.drawable.cloud_analyzename_multiland_normal;
                break;
            case "多年土地规划":
                analysePic = R.drawable.cloud_analyzename_plan;
                break;
            case "多年基本农田":
                analysePic = R.drawable.cloud_analyzename_farm;
                break;
            case "自然保护地":
                analysePic = R.drawable.cloud_analyzename_zrbhq_normal;
                break;
            case "保护区(国情)":
                analysePic = R.drawable.cloud_analyzename_gqzrbhq_normal;
                break;
            case "违法用地分析":
                analysePic = R.drawable.cloud_analyzename_wfyd_normal;
                break;
            case "耕地等别":
                analysePic = R.drawable.cloud_analyzename_jbntbh_normal;
                break;
            case "综合分析":
                analysePic = R.drawable.cloud_analyzename_zhfx_normal;
                break;
        }

        return analysePic;
    }

    //根据分析种类名获取选中态图片资源
    private int matchSelectPic(String analyseName){
        // Maps the same fifteen names as matchAnalysePic to the selected-state drawables; unknown
        // names give 0.
        int selectPic = 0;

        switch (analyseName){
            case "土地权属":
                selectPic = R.drawable.cloud_analysename_tudiquanshu_sel;
                break;
            case "土地规划":
                selectPic = R.drawable.cloud_analysename_tudiguihua_sel;
                break;
            case "土地分类":
                selectPic = R.drawable.cloud_analysename_xianzhuangfenxi_sel;
                break;
            case "基本农田":
                selectPic = R.drawable.cloud_analysename_jibennongtian_sel;
                break;
            case "审批备案":
                selectPic = R.drawable.cloud_analyzename_spba_sel;
                break;
            case "最新影像":
                selectPic = R.drawable.cloud_analyzename_remote_sel;
                break;
            case "多年影像":
                selectPic = R.drawable.cloud_analyzename_multiremote_sel;
                break;
            case "多年现状":
                selectPic = R.drawable.cloud_analyzename_multiland_sel;
                break;
            case "多年土地规划":
                selectPic = R.drawable.cloud_analyzename_plan_sel;
                break;
            case "多年基本农田":
                selectPic = R.drawable.cloud_analyzename_farm_sel;
                break;
            case "自然保护地":
                selectPic = R.drawable.cloud_analyzename_zrbhq_sel;
                break;
            case "保护区(国情)":
                selectPic = R.drawable.cloud_analyzename_gqzrbhq_sel;
                break;
            case "违法用地分析":
                selectPic = R.drawable.cloud_analyzename_wfyd_sel;
                break;
            case "耕地等别":
                selectPic = R.drawable.cloud_analyzename_jbntbh_sel;
                break;
            case "综合分析":
                selectPic = R.drawable.cloud_analyzename_zhfx_sel;
                break;
        }

        return selectPic;
    }

}
