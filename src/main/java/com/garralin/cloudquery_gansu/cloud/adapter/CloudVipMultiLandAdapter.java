/*
 * Binds a list of multi-land query results into RecyclerView rows. Each row shows an image or a
 * placeholder, a name, and a collapsible table of field values with an area total.
 * onBindViewHolder sizes the image frame and picks the image source. It then hands table
 * visibility to refreshTableShowView and sorting plus totals to refreshCommonMjSortView. The
 * expand flag and sort direction are stored on each MultiLandTypeDataEntity, so click listeners
 * change the entity and the state survives when a row is rebound. Sorting reorders the entity's
 * commonValueList in place and gives it to a new inner list adapter.
 */
package com.garralin.cloudquery_gansu.cloud.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.cloud.bean.CommonValue;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_gansu.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_gansu.util.BitmapUtils;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiLandAdapter extends RecyclerView.Adapter<CloudVipMultiLandAdapter.ImageDataViewHolder> {
    /**
     * Held by reference rather than copied, so clearData also empties the list the caller passed
     * in.
     */
    private List<MultiLandTypeDataEntity> dataList;
    private String showAnalyseName;
    /**
     * Area shown by default in every row's total text, formatted with
     * Constant.DF_CLOUD_RESULT_DISPLAY.
     */
    private double mj;
    /**
     * Set only through the four-argument constructor and false otherwise; it decides which
     * placeholder a row without any image shows.
     */
    private boolean isLongPolygon;

    /**
     * Leaves isLongPolygon false, so rows without an image get the empty-result placeholder rather
     * than the long-shape message.
     */
    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> list, double pmj, String showAnalyseName) {
        this.dataList = list;
        this.mj = pmj;
        this.showAnalyseName = showAnalyseName;
    }

    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> list, double pmj, String showAnalyseName, boolean isLongPolygon) {
        this.dataList = list;
        this.mj = pmj;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Empties the shared list and redraws every row; dataList must be non-null here, while
     * getItemCount treats null as zero items.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(ImageDataViewHolder holder, final int position) {
        int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int pxH = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);

        ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
        // Scales the image-height dimension to the screen width against a 1080-pixel reference,
        // with truncating integer math: pxH 300 on a 720-wide screen gives 300 * 720 / 1080 = 200.
        int scale = pxH * screenWidth / 1080;
        // Multiplies by 3 / density, a float division because density is a float: at density 3 the
        // factor is 1 and height equals scale, while at density 2 a scale of 200 becomes 300.
        params.height = (int) (3 / holder.itemView.getContext().getResources().getDisplayMetrics().density * scale);
        holder.imageFrame.setLayoutParams(params);
        // The frame bitmap is built at full screen width and the unscaled pxH from two drawables,
        // and only the else branch below uses it.
        Bitmap frameBg = BitmapUtils.combinateFrame(holder.itemView.getContext(), screenWidth, pxH, R.drawable.bg_album_left_top, R.drawable.bg_album_left);

        // For three fixed CLOUD_TAG values the frame background is removed, and every other tag
        // gets the combined frame bitmap; both branches set the same empty icon.
        if (Common.CLOUD_TAG.equals("\u7701\u7ea7\u57fa\u7840") || Common.CLOUD_TAG.equals("\u7701\u7ea7\u9ad8\u7ea7") || Common.CLOUD_TAG.equals("\u7701\u7ea7\u65f6\u5e8f")) {
            holder.imageFrame.setBackground(null);
            holder.emptyImage.setImageResource(R.drawable.icon_query_image_none);
        } else {
            holder.imageFrame.setBackground(new BitmapDrawable(frameBg));
            holder.emptyImage.setImageResource(R.drawable.icon_query_image_none);
        }


        final MultiLandTypeDataEntity entity = dataList.get(position);

        // Applies the entity's stored expand state, because a reused holder may still show the
        // previous row's table state.
        refreshTableShowView(entity.isShowTable, holder);
        // Every row shows the same area passed to the constructor, unless the sort refresh below
        // computes the table's own total.
        holder.tableAreasText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));
        // Runs after the default area text is set, so a summed integer total, when one is
        // computed, replaces it.
        refreshCommonMjSortView(holder, entity.mjSortType, entity.cloudQueryItem, entity.commonValueList);
        holder.nameText.setText(StringUtil.getString(entity.showtext, ""));

        // Image source priority: an in-memory layerPic first, then a non-empty imgPath, else a
        // text placeholder.
        if (entity.imageEntity.layerPic != null) {
            holder.noImageLayout.setVisibility(View.GONE);
            holder.longImageLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            // Glide decodes the source to a bitmap and shows icon_loading until the load
            // completes.
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.imageEntity.layerPic).apply(options).into(holder.image);
        } else if (!TextUtils.isEmpty(entity.imageEntity.imgPath)) {
            holder.noImageLayout.setVisibility(View.GONE);
            holder.longImageLayout.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.imageEntity.imgPath).apply(options).into(holder.image);
        } else {
            // When there is no image at all, long polygons get a fixed no-screenshot message
            // instead of the empty-result text.
            if (isLongPolygon) {
                holder.image.setVisibility(View.GONE);
                holder.noImageLayout.setVisibility(View.GONE);
                holder.longImageLayout.setVisibility(View.VISIBLE);
                holder.longText.setText("狭长图形，暂不提供截图！");
            } else {
                holder.image.setVisibility(View.GONE);
                holder.noImageLayout.setVisibility(View.VISIBLE);
                // An empty or null analysis name gives a bare placeholder; otherwise the name is
                // placed inside the no-data sentence.
                if (TextUtils.isEmpty(showAnalyseName)) {
                    holder.emptyText.setText("无");
                } else {
                    holder.emptyText.setText("查询范围内无" + showAnalyseName + "信息");
                }
            }
        }
        // Toggles the flag on the entity, not the holder, so the choice is kept when the row is
        // bound again.
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entity.isShowTable = !entity.isShowTable;
                refreshTableShowView(entity.isShowTable, holder);
            }
        });

        holder.tableTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Desc switches to Asc, and any other type, including the initial neutral one,
                // switches to Desc, so clicks cycle Desc, Asc, Desc.
                if (entity.mjSortType == SortType.Desc) {
                    entity.mjSortType = SortType.Asc;
                } else {
                    entity.mjSortType = SortType.Desc;
                }
                refreshCommonMjSortView(holder, entity.mjSortType, entity.cloudQueryItem, entity.commonValueList);
            }
        });
    }

    /**
     * Sets the sort icon and sorts commonValueList in place by the table's last value column. It
     * can sum that column into the total text, then installs a new
     * CloudServiceDetailCommonAnalyzeAdapter. With no table content or no vector table, only the
     * icon changes.
     */
    private void refreshCommonMjSortView(final ImageDataViewHolder holder, final SortType sortType, CloudQueryItem cloudQueryItem, List<CommonValue> commonValueList) {
        // A sort type that is neither Desc nor Asc gets the neutral icon, yet the comparator below
        // orders it descending, since it checks only for Asc.
        if (sortType == SortType.Desc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        } else {
            if (sortType == SortType.Asc) {
                holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
            } else {
                holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
            }
        }

        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldsList = null;
        CloudQueryItem.TableContentBean tableContentBean = cloudQueryItem.getTableContent();
        if (tableContentBean != null && tableContentBean.getVectorTable() != null) {
            fieldsList = tableContentBean.getVectorTable().getFields();

            // The field count picks the column: 2 uses getFieldValue2 and 3 uses getFieldValue3.
            // Any other count makes every comparison 0, and because Collections.sort is stable the
            // order stays unchanged.
            final int fieldCount = fieldsList.size();
            Collections.sort(commonValueList, new Comparator<CommonValue>() {
                @Override
                public int compare(CommonValue lhs, CommonValue rhs) {
                    int a = 0;
                    if (fieldCount == 2) {
                        if (sortType == SortType.Asc) {//升序
                            String value1 = lhs.getFieldValue2().getValue();
                            String value2 = rhs.getFieldValue2().getValue();
                            // Values compare as numbers when both parse; if either fails it falls
                            // back to string order, where "10" sorts before "9".
                            try {
                                a = Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                a = lhs.getFieldValue2().getValue().compareTo(rhs.getFieldValue2().getValue());
                            }
                        } else {//降序(从大到小)
                            String value1 = lhs.getFieldValue2().getValue();
                            String value2 = rhs.getFieldValue2().getValue();
                            try {
                                // Descending swaps the operands instead of negating the result: 5
                                // and 12 compare as Double.compare(12, 5) = 1, so 12 comes first.
                                a = Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                a = rhs.getFieldValue2().getValue().compareTo(lhs.getFieldValue2().getValue());
                            }
                        }
                    } else if (fieldCount == 3) {
                        if (sortType == SortType.Asc) {//升序
                            String value1 = lhs.getFieldValue3().getValue();
                            String value2 = rhs.getFieldValue3().getValue();
                            try {
                                a = Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                a = lhs.getFieldValue3().getValue().compareTo(rhs.getFieldValue3().getValue());
                            }
                        } else {//降序(从大到小)
                            String value1 = lhs.getFieldValue3().getValue();
                            String value2 = rhs.getFieldValue3().getValue();
                            try {
                                a = Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                a = rhs.getFieldValue3().getValue().compareTo(lhs.getFieldValue3().getValue());
                            }
                        }
                    }
                    return a;
                }
            });

            // The total row appears whenever the table is marked as a summary. Its text is
            // overwritten only when the last field is typed int; otherwise it keeps the
            // constructor's area.
            if (tableContentBean.getVectorTable().isSummery()) {
                holder.tableTotalLayout.setVisibility(View.VISIBLE);
                boolean flag = false;
                // The loop acts only at index fieldCount - 1, so flag ends true exactly when the
                // last field's type equals "int"; an empty field list leaves it false.
                for (int i = 0; i < fieldsList.size(); i++) {
                    if (i == fieldCount - 1) {
                        if (fieldsList.get(i).getType().equals("int")) {
                            flag = true;
                            break;
                        } else {
                            break;
                        }
                    }
                }
                if (flag) {
                    // Each value is parsed with Integer.parseInt and added into a long. With a
                    // field count other than 2 or 3, nothing is added and the text shows 0.
                    long totalAreas = 0;
                    for (CommonValue value : commonValueList) {
                        if (fieldCount == 2) {
                            int val = Integer.parseInt(value.getFieldValue2().getValue());
                            totalAreas += val;
                        } else if (fieldCount == 3) {
                            int val = Integer.parseInt(value.getFieldValue3().getValue());
                            totalAreas += val;
                        }
                    }
                    holder.tableAreasText.setText(totalAreas + "");
                }
            } else {
                holder.tableTotalLayout.setVisibility(View.GONE);
            }

            // A new inner adapter on each refresh makes the ListView redraw in the new order.
            CloudServiceDetailCommonAnalyzeAdapter commonAnalyzeAdapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValueList);
            holder.tableContentList.setAdapter(commonAnalyzeAdapter);
        }
    }

    /**
     * Sorts LandTypeEntity rows by mj with an explicit three-way comparison, putting larger areas
     * first for Desc and sorting ascending for any other type. It then installs a
     * CloudServiceDetailLandAnalyzeAdapter on the same ListView.
     */
    private void refreshMjSortView(final ImageDataViewHolder holder, final SortType sortType, List<LandTypeEntity> landTypeEntityList) {
        if (sortType == SortType.Desc) {
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        } else {
            if (sortType == SortType.Asc) {
                holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
            } else {
                holder.tableTopRightIcon.setImageResource(R.mipmap.sort);
            }
        }
        Collections.sort(landTypeEntityList, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity lhs, LandTypeEntity rhs) {
                int a = 0;
                if (sortType == SortType.Desc) {//降序
                    a = lhs.mj > rhs.mj ? -1 : (lhs.mj < rhs.mj ? 1 : 0);
                } else {//升序
                    a = lhs.mj > rhs.mj ? 1 : (lhs.mj < rhs.mj ? -1 : 0);
                }
                return a;
            }
        });
        CloudServiceDetailLandAnalyzeAdapter landAnalyzeAdapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntityList);
        holder.tableContentList.setAdapter(landAnalyzeAdapter);
    }

    /**
     * Shows or hides the table and swaps the arrow icon and the show/hide label string to match.
     */
    private void refreshTableShowView(boolean isShow, ImageDataViewHolder holder) {
        if (isShow) {
            holder.tableLayout.setVisibility(View.VISIBLE);
            holder.showDataIcon.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            holder.tableLayout.setVisibility(View.GONE);
            holder.showDataIcon.setImageResource(R.drawable.icon_down_expand);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    @Override
    public ImageDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the view itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        ImageDataViewHolder holder = new ImageDataViewHolder(view);
        return holder;
    }

    /**
     * Looks up each child view once per inflated row, so binding reuses these references instead
     * of searching the view tree again.
     */
    class ImageDataViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView tableAreasText;
        LinearLayout showDataLayout;
        TextView showDataText;
        ImageView showDataIcon;
        View tableLayout;
        ImageView image;
        View tableTopRight;
        ImageView tableTopRightIcon;
        ListView tableContentList;
        View noImageLayout;
        RelativeLayout imageFrame;
        View longImageLayout;
        TextView longText;
        TextView emptyText;
        ImageView emptyImage;
        View tableTotalLayout;

        public ImageDataViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = (LinearLayout) itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIcon = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);

            image = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);

            tableTopRight = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIcon = (ImageView) itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            tableContentList = (ListView) itemView.findViewById(R.id.cloud_vip_table_content_lv);
            tableAreasText = (TextView) itemView.findViewById(R.id.cloud_vip_table_areas);

            noImageLayout = itemView.findViewById(R.id.item_cloud_vip_image_none);
            imageFrame = (RelativeLayout) itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyText = (TextView) itemView.findViewById(R.id.cloud_vip_empty_text);
            longImageLayout = itemView.findViewById(R.id.item_cloud_vip_image_long);
            longText = (TextView) itemView.findViewById(R.id.cloud_vip_long_text);
            emptyImage = (ImageView) itemView.findViewById(R.id.cloud_vip_empty_img);
            tableTotalLayout = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }
}
