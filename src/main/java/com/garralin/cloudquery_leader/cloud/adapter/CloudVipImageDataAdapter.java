/*
 * Lists one card per image, each with a picture and a collapsible table of land-type areas for
 * that image's date, plus the table's total area. On bind, CloudDbManager fills a new list for the
 * row, which is sorted by area and handed to a CloudServiceDetailLandAnalyzeAdapter. The sort
 * direction lives in sortTypeMap, keyed by cloudId, and outlasts rebinds and scrolling. The
 * landTypeEntities field is shared scratch that sortTableData always sorts, so the click handler
 * must point it back at its own row's list before re-sorting. The header toggles the table's
 * visibility, and the area-column icon flips the direction and refreshes only that row's table.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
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
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudVipImageDataAdapter extends RecyclerView.Adapter<CloudVipImageDataAdapter.CloudVipImageDataViewHolder> {

    private List<ImageEntity> imageList = new ArrayList<>();
    //存放地类面积表格数据
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    //记录升序还是降序
    private Map<String, SortType> sortTypeMap = new HashMap<>();

    private Context mContext;

    public CloudVipImageDataAdapter(Context context, List<ImageEntity> imageList) {
        this.imageList = imageList;
        this.mContext = context;
        for (ImageEntity entity : imageList) {
            sortTypeMap.put(entity.cloudId, SortType.Desc);
        }
    }

    //对TableData进行排序
    private void sortTableData(ImageEntity entity) {
        // Sorts whatever list landTypeEntities points to at call time, not a list tied to the
        // entity; with areas 5, 2 and 8, Desc gives 8, 5, 2 and Asc gives 2, 5, 8.
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                //面积这一列降序
                if (sortTypeMap.get(entity.cloudId) == SortType.Desc) {
                    //比较面积
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    }
                    return 0;
                } else {
                    if (o1.mj < o2.mj) {
                        return -1;
                    } else if (o1.mj > o2.mj) {
                        return 1;
                    }
                    return 0;
                }
            }
        });
    }

    public void clearData() {
        // Empties the list given in the constructor or updateData, which the caller also holds.
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (imageList == null) {
            return 0;
        }
        return imageList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageDataViewHolder holder, int position) {
        final ImageEntity entity = imageList.get(position);
        StringBuffer stringBuffer = new StringBuffer();
        // Fills a fresh landTypeEntities list for this row. On a failed read
        // the list is cleared, so the row shows an empty table and a total of 0.
        landTypeEntities = new ArrayList<>();
        if (!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(entity.cloudId, entity.date, landTypeEntities, stringBuffer)) {
            //读取失败时清空表格数据
            landTypeEntities.clear();
        }
        //对TableData进行排序
        sortTableData(entity);
        // The table adapter wraps this row's list itself, so re-sorting it later changes what this
        // adapter shows.
        final List<LandTypeEntity> rowEntities = landTypeEntities;
        final CloudServiceDetailLandAnalyzeAdapter tableAdapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.tableContentLv.setAdapter(tableAdapter);
        // The icon is set from the stored direction on every bind, so a recycled holder does not
        // keep the previous row's arrow.
        holder.tableTopRightIv.setImageResource(sortTypeMap.get(entity.cloudId) == SortType.Desc ? R.mipmap.drop : R.mipmap.rise);
        // Takes the first four characters of the date as the year, so the date must have at least
        // four characters.
        String year = entity.date.substring(0, 4);
        holder.nameTv.setText(year + "年度土地利用现状");

        // Picks the picture source in the same order as the image-only adapter: layerPic, then
        // imgPath, else the no-preview view.
        if (entity.layerPic != null) {
            //显示图像请稍等
            holder.noneView.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.layerPic).apply(options).into(holder.imageIv);
        } else if (TextUtils.isEmpty(entity.imgPath)) {
            //显示图像暂无预览
            holder.imageIv.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
        } else {
            holder.noneView.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.imgPath).apply(options).into(holder.imageIv);
        }
        // Adds the areas after the sort, or 0 for an empty table; for example, 12.5 and 7.5 give
        // 20, which Constant.DF_CLOUD_RESULT_DISPLAY then formats.
        double areasSum = 0;
        for (LandTypeEntity landTypeEntity : landTypeEntities) {
            areasSum = areasSum + landTypeEntity.mj;
        }
        holder.tableAreasTv.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(areasSum)));


        //显示数据
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.tableLayout.getVisibility() == View.GONE) {
                    holder.tableLayout.setVisibility(View.VISIBLE);
                    holder.showDataIv.setImageResource(R.drawable.icon_down_expand);
                    holder.showDataTv.setText(mContext.getResources().getString(R.string.str_list_hide));
                } else {
                    holder.tableLayout.setVisibility(View.GONE);
                    holder.showDataIv.setImageResource(R.drawable.icon_up_collapse);
                    holder.showDataTv.setText(mContext.getResources().getString(R.string.str_list_show));
                }
            }
        });

        //面积点击图标升序降序
        holder.tableTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored direction and the icon together, so the next bind of this
                // cloudId shows the same order.
                if (sortTypeMap.get(entity.cloudId) == SortType.Desc) {
                    holder.tableTopRightIv.setImageResource(R.mipmap.rise);
                    sortTypeMap.put(entity.cloudId, SortType.Asc);
                } else {
                    holder.tableTopRightIv.setImageResource(R.mipmap.drop);
                    sortTypeMap.put(entity.cloudId, SortType.Desc);
                }
                // By click time the field may point to the list of the last row bound, so it is
                // set back to this row's list before sortTableData runs.
                landTypeEntities = rowEntities;
                sortTableData(entity);
                // Refreshes only this row's table; the outer RecyclerView and the total are left
                // as they are, since sorting does not change the sum.
                tableAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public CloudVipImageDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        return new CloudVipImageDataViewHolder(view);
    }

    class CloudVipImageDataViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        ImageView imageIv;
        LinearLayout showDataLayout;
        TextView showDataTv;
        ImageView showDataIv;
        View tableLayout;
        View tableTopRight;
        ImageView tableTopRightIv;
        ListView tableContentLv;
        TextView tableAreasTv;
        View noneView;

        public CloudVipImageDataViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = (LinearLayout) itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataTv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIv = itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageIv = itemView.findViewById(R.id.item_cloud_vip_images_iv);

            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopRight = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIv = itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            tableContentLv = itemView.findViewById(R.id.cloud_vip_table_content_lv);
            tableAreasTv = itemView.findViewById(R.id.cloud_vip_table_areas);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
        }
    }

    /**
     * Replaces the list reference and sets each new cloudId back to Desc; entries for ids no
     * longer shown stay in the map.
     */
    public void updateData(List<ImageEntity> imageList) {
        this.imageList = imageList;
        for (ImageEntity entity : imageList) {
            sortTypeMap.put(entity.cloudId, SortType.Desc);
        }
        notifyDataSetChanged();
    }
}
