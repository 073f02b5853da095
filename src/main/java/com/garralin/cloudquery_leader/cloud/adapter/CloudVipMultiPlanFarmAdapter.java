/*
 * Binds each MultiPlanFarmDataEntity to a RecyclerView card that shows a map screenshot or a
 * placeholder message, the query area, and a collapsible table of area rows. onBindViewHolder
 * sizes the image frame and picks one of two table builders using isFARM: plan-farm rows or
 * generic CommonValue rows. It also installs click handlers that flip the entity's isShowTable and
 * mjSortType and then rebuild the table. Both builders sort a list in place, set the sort icon and
 * give the list to a new inner ListView adapter. The expand and sort state therefore lives in the
 * data entities, not the recycled views. The single mj value is used for every card's area text
 * and for the complement row in plan-farm mode.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.PlanFarmEntity;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiPlanFarmAdapter extends RecyclerView.Adapter<CloudVipMultiPlanFarmAdapter.CloudVipMultiPlanFarmViewHolder> {
    private List<MultiPlanFarmDataEntity> dataList;
    /**
     * Total query area, shown formatted on every card and used as the whole from which the
     * plan-farm complement row is derived.
     */
    private double mj;
    private String showAnalyseName;
    /**
     * When set and a card has neither layerPic nor imgPath, the card shows the narrow-shape notice
     * instead of the empty message.
     */
    private boolean isLongPolygon;

    /**
     * Selects the plan-farm table path; only the five-argument constructor can set it, so the
     * other two constructors leave it false.
     */
    private boolean isFARM = false;

    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList,double mj,String showAnalyseName){
        this.dataList = dataList;
        this.mj=mj;
        this.showAnalyseName=showAnalyseName;
    }
    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList,double mj,String showAnalyseName,boolean isLongPolygon){
        this.dataList = dataList;
        this.mj=mj;
        this.showAnalyseName=showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    public CloudVipMultiPlanFarmAdapter(List<MultiPlanFarmDataEntity> dataList,double mj,String showAnalyseName,boolean isLongPolygon, boolean isFARM){
        this.isFARM = isFARM;
        this.dataList = dataList;
        this.mj=mj;
        this.showAnalyseName=showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Empties the caller's list in place, since the adapter keeps that same reference, then
     * redraws with zero items.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public CloudVipMultiPlanFarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout,parent,false);
        CloudVipMultiPlanFarmViewHolder viewHolder = new CloudVipMultiPlanFarmViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {return dataList==null?0:dataList.size();}

    @Override
    public void onBindViewHolder(CloudVipMultiPlanFarmViewHolder holder, int position) {
        //根据图片尺寸设置框的大小
        int width = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int height = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams layoutParams = holder.framesView.getLayoutParams();
        // Scales the dimension by screen width over a 1080-pixel baseline, then by 3 over the
        // display density; the first part is integer arithmetic, 3/density is floating. Example:
        // height 300, width 720, density 2.0 gives 300*720/1080 = 200, times 1.5 = 300 px.
        layoutParams.height = (int) ((height * width/1080) * (3/holder.itemView.getContext().getResources().getDisplayMetrics().density));
        holder.framesView.setLayoutParams(layoutParams);

        //合成四角图片
        BitmapUtils.combinateFrame(holder.itemView.getContext(), width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);

        // The entity carries per-card UI state (isShowTable, mjSortType) that the click handlers
        // below change, so a recycled view gets that state back when it is rebound.
        MultiPlanFarmDataEntity dataEntity = dataList.get(position);
        //表格显示状态
        refreshTableShowView(dataEntity.isShowTable,holder);

        // The table comes from planFarmEntities in plan-farm mode and from cloudQueryItem plus
        // commonValueList otherwise; the sort click below uses the same split.
        if(isFARM){
            refreshMjSortView(holder,dataEntity.mjSortType,dataEntity.planFarmEntities);
        }else{
            refreshCommonMjSortView(holder,dataEntity.mjSortType,dataEntity.cloudQueryItem,dataEntity.commonValueList);
        }

        //数据名称
        if(dataEntity.dataType == 0){
            holder.nameText.setText("土地规划("+dataEntity.imageEntity.date.substring(0,4)+")");
        }else {
            if(position == 0){
                holder.nameText.setText("永久基本农田");
            }else if(position == 1){
                holder.nameText.setText("基本农田");
            }else{
                holder.nameText.setText(dataEntity.imageEntity.date.substring(0,4)+"年末基本农田");
            }
        }
        holder.nameText.setText(StringUtil.getString(dataEntity.showtext,""));
        //截图
        ImageEntity imageEntity = dataEntity.imageEntity;
        // Image source order: layerPic first, then a non-empty imgPath, else a text placeholder.
        // Each branch sets the visibility of all three views because holders are reused across
        // positions.
        if(imageEntity.layerPic != null){
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(dataEntity.imageEntity.layerPic).apply(requestOptions).into(holder.imageView);
        }else if(!TextUtils.isEmpty(imageEntity.imgPath)){
            holder.noneView.setVisibility(View.GONE);
            holder.longView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(dataEntity.imageEntity.imgPath).apply(requestOptions).into(holder.imageView);
        } else {
            // With no image, narrow shapes get their own notice. Otherwise the empty view's
            // message depends on showAnalyseName and, for the multi-year basic farmland case, on
            // the card position: positions 0 and 1 get fixed texts.
            if(isLongPolygon){
                holder.imageView.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.GONE);
                holder.longView.setVisibility(View.VISIBLE);
                holder.longText.setText("狭长图形，暂不提供截图！");
            }else {
                holder.imageView.setVisibility(View.GONE);
                holder.noneView.setVisibility(View.VISIBLE);
                holder.longView.setVisibility(View.GONE);
                // Analysis names other than the two checked below leave emptyText as it was.
                if (TextUtils.isEmpty(showAnalyseName)) {
                    holder.emptyText.setText("无");
                }else {
                    if ("多年土地规划".equals(showAnalyseName)){
                        holder.emptyText.setText("查询范围内无" + showAnalyseName.replace("多年","当年") + "信息");
                    }else if("多年基本农田".equals(showAnalyseName)){
                        if (position == 0)
                            holder.emptyText.setText("查询范围内不涉及永久基本农田");
                        else if (position == 1)
                            holder.emptyText.setText("查询范围内不涉及基本农田");
                        else
                            holder.emptyText.setText("查询范围内不涉及" + showAnalyseName.replace("多年","当年") + "信息");
                    }
                }
            }
        }

        //地块面积
        holder.areasText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));

        //表格显示/隐藏
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is stored on the entity, not the holder, so it survives recycling.
                // Each bind replaces this listener, so it always acts on the entity currently
                // bound.
                dataEntity.isShowTable = !dataEntity.isShowTable;
                refreshTableShowView(dataEntity.isShowTable,holder);
            }
        });

        //面积排序
        holder.tableTopRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than Desc, including the initial one, goes to Desc, so repeated
                // clicks then alternate Desc and Asc.
                if(dataEntity.mjSortType == SortType.Desc){
                    dataEntity.mjSortType = SortType.Asc;
                }else{
                    dataEntity.mjSortType = SortType.Desc;
                }
                // Rebuilds the table, re-sorting the same list in place and attaching a new inner
                // adapter.
                if(isFARM)
                    refreshMjSortView(holder,dataEntity.mjSortType,dataEntity.planFarmEntities);
                else
                    refreshCommonMjSortView(holder,dataEntity.mjSortType,dataEntity.cloudQueryItem,dataEntity.commonValueList);
            }
        });
    }


    /**
     * Sets the sort icon, sorts commonValueList in place by its last column, may show an integer
     * total, and installs a new detail adapter. It returns early with only the icon changed when
     * the item has no table content or no vector table.
     */
    private void refreshCommonMjSortView(CloudVipMultiPlanFarmViewHolder holder, SortType sortType, CloudQueryItem cloudQueryItem, List<CommonValue> commonValueList){
        if(sortType == SortType.Desc){
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        }else if(sortType == SortType.Asc){
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        }else{
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
        }
        CloudQueryItem.TableContentBean table = cloudQueryItem.getTableContentApp();
        if(table == null)
            return;
        if(table.getVectorTable() == null)
            return;
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = table.getVectorTable().getFields();
        // The field count picks the column: with 2 fields getFieldValue2 is compared, with 3
        // getFieldValue3. Any other count makes every pair equal, and because Collections.sort is
        // stable the list keeps its current order.
        final int fieldCount = fields.size();
        //按最后一个字段的数值排序，无法解析为数值时按字符串比较
        Collections.sort(commonValueList, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue a, CommonValue b) {
                if (fieldCount == 2) {
                    if(sortType == SortType.Asc){
                        String a1 = a.getFieldValue2().getValue();
                        String b1 = b.getFieldValue2().getValue();
                        // Values are compared as numbers when both parse. If either fails
                        // (non-numeric or null), the exception is caught and the raw strings are
                        // compared instead. Example: "9" and "10" sort 9 before 10 as numbers, but
                        // "10" comes before "9" as text.
                        try {
                            double a12 = Double.parseDouble(a1);//解析字段值为double
                            double b12 = Double.parseDouble(b1);
                            return Double.compare(a12, b12);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return a.getFieldValue2().getValue().compareTo(b.getFieldValue2().getValue());
                    }else{
                        String a1 = a.getFieldValue2().getValue();
                        String b1 = b.getFieldValue2().getValue();
                        try {
                            double a12 = Double.parseDouble(a1);//解析字段值为double
                            double b12 = Double.parseDouble(b1);
                            return Double.compare(b12, a12);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return b.getFieldValue2().getValue().compareTo(a.getFieldValue2().getValue());
                    }
                } else if (fieldCount == 3) {
                    if(sortType == SortType.Asc){
                        String a1 = a.getFieldValue3().getValue();
                        String b1 = b.getFieldValue3().getValue();
                        try {
                            double a12 = Double.parseDouble(a1);//解析字段值为double
                            double b12 = Double.parseDouble(b1);
                            return Double.compare(a12, b12);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return a.getFieldValue3().getValue().compareTo(b.getFieldValue3().getValue());
                    }else{
                        String a1 = a.getFieldValue3().getValue();
                        String b1 = b.getFieldValue3().getValue();
                        try {
                            double a12 = Double.parseDouble(a1);//解析字段值为double
                            double b12 = Double.parseDouble(b1);
                            return Double.compare(b12, a12);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return b.getFieldValue3().getValue().compareTo(a.getFieldValue3().getValue());
                    }
                }
                return 0;
            }
        });

        // The total row shows only when the vector table is flagged for a summary; the integer
        // total is then computed only if the last field's type is "int".
        if(table.getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
            boolean isInt=false;
            // Only the last index can set isInt, so the loop checks just the final field's type.
            for(int i=0;i<fields.size();i++){
                //通过字段数量判断是哪一个字段
                if(i == fieldCount-1&&fields.get(i).getType().equals("int")){
                    isInt=true;
                    break;
                }
            }

            if(isInt){
                // Summed in a long; each value goes through Integer.parseInt, which throws on text
                // that is not an integer.
                long temp = 0;

                for(CommonValue commonValue : commonValueList) {
                    if(fieldCount==2){
                        temp += Integer.parseInt(commonValue.getFieldValue2().getValue());
                    }else if(fieldCount==3){
                        temp += Integer.parseInt(commonValue.getFieldValue3().getValue());
                    }
                }
                // Writes the integer total into the area text. In onBindViewHolder this call runs
                // before the mj area is written to the same view; when called from the sort click
                // it is the last write.
                holder.areasText.setText(""+temp);
            }
        }else {
            holder.totalLayout.setVisibility(View.GONE);
        }

        // A new inner adapter is built on each refresh so the ListView shows the list in its new
        // order.
        CloudServiceDetailCommonAnalyzeAdapter detailCommonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValueList);
        holder.tableContentList.setAdapter(detailCommonAnalyzeAdapter);
    }

    /**
     * The dataList parameter is the entity's planFarmEntities and shadows the adapter field.
     * this.dataList is read only for the first card's dataType, which decides for every card
     * whether a complement row is added.
     */
    private void refreshMjSortView(CloudVipMultiPlanFarmViewHolder holder, SortType sortType, List<PlanFarmEntity> dataList){
        if(this.dataList.get(0).dataType == 1){
            // partSum is a double, so fractional areas are kept. For example, mj 10.5 with one row
            // of 4.2 gives partSum 4.2 and a complement of 6.3.
            double partSum = 0;
            for(PlanFarmEntity planFarmEntity : dataList){
                partSum += planFarmEntity.mj;
            }
            // Adds the missing counterpart only when exactly one row exists and its type is one of
            // the two known values; the new row gets the rest of mj. The row is appended to the
            // entity's own list, which then has two rows, so later sort clicks do not add it
            // again.
            if(dataList.size() == 1){
                PlanFarmEntity planFarmEntity = null;
                switch (dataList.get(0).type){
                    case "基本农田":
                        planFarmEntity = new PlanFarmEntity();
                        planFarmEntity.type = "非基本农田";
                        break;
                    case "非基本农田":
                        planFarmEntity = new PlanFarmEntity();
                        planFarmEntity.type = "基本农田";
                        break;
                }
                if(planFarmEntity != null){
                    // Becomes negative if the existing rows sum to more than mj.
                    planFarmEntity.mj = this.mj-partSum;
                    planFarmEntity.percent = 0;
                    planFarmEntity.date = "";
                    dataList.add(planFarmEntity);
                }
            }
        }


        if(sortType == SortType.Desc){
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        }else if(sortType == SortType.Asc){
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        }else{
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
        }
        // Sorts by mj in place: Desc puts larger areas first, any other state sorts ascending, and
        // equal areas keep their relative order.
        Collections.sort(dataList, new Comparator<PlanFarmEntity>() {
            @Override
            public int compare(PlanFarmEntity entity1, PlanFarmEntity entity2) {
                if(sortType == SortType.Desc){
                    if(entity1.mj > entity2.mj)
                        return -1;
                    else if(entity1.mj < entity2.mj)
                        return 1;
                    return 0;
                }else{
                    if(entity1.mj > entity2.mj)
                        return 1;
                    else if(entity1.mj < entity2.mj)
                        return -1;
                    return 0;
                }
            }
        });
        CloudServiceDetailPlanFarmAdapter detailPlanFarmAdapter = new CloudServiceDetailPlanFarmAdapter(dataList);
        holder.tableContentList.setAdapter(detailPlanFarmAdapter);
    }

    /**
     * Shows or hides the table and switches the arrow icon and label between hide and show; called
     * on bind and on each expand click.
     */
    private void refreshTableShowView(boolean isTableShow, CloudVipMultiPlanFarmViewHolder holder){
        if(isTableShow){
            holder.tableLayout.setVisibility(View.VISIBLE);
            holder.showDataIcon.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        }else{
            holder.tableLayout.setVisibility(View.GONE);
            holder.showDataIcon.setImageResource(R.drawable.icon_down_expand);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    /**
     * Looks up all child views once per inflated card. The middle header text is fixed here
     * because it is the same for every row.
     */
    class CloudVipMultiPlanFarmViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout showDataLayout;
        TextView showDataText;
        ImageView showDataIcon;
        ImageView imageView;
        View tableLayout;
        TextView tableTopMidText;
        View tableTopRightLayout;
        ImageView tableTopRightIcon;
        ListView tableContentList;
        TextView areasText;
        View noneView;
        View framesView;
        TextView emptyText;

        View longView;
        TextView longText;

        View totalLayout;   //汇总面积

        public CloudVipMultiPlanFarmViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataText = itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIcon = itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageView = itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopMidText = itemView.findViewById(R.id.cloud_detail_table_top_mid);
            tableTopMidText.setText("类型");
            tableTopRightLayout = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIcon = itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            tableContentList = itemView.findViewById(R.id.cloud_vip_table_content_lv);
            areasText = itemView.findViewById(R.id.cloud_vip_table_areas);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            framesView = itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyText = itemView.findViewById(R.id.cloud_vip_empty_text);

            longView = itemView.findViewById(R.id.item_cloud_vip_image_long);
            longText = itemView.findViewById(R.id.cloud_vip_long_text);

            totalLayout = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }
}
