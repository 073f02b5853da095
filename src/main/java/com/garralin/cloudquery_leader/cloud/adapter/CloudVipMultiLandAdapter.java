/*
 * Shows one card per land-analysis result in a RecyclerView: a map image or a placeholder message,
 * a title, and a collapsible table of attribute rows with an area figure. Each row's expand state
 * and sort direction live on its MultiLandTypeDataEntity rather than in the holder, so they
 * survive view recycling and are reapplied on every bind. Clicking the header toggles the table,
 * and clicking the table's top-right control flips the sort. Each bind or click re-sorts the
 * entity's commonValueList in place and installs a fresh CloudServiceDetailCommonAnalyzeAdapter on
 * the row's ListView.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipMultiLandAdapter extends RecyclerView.Adapter<CloudVipMultiLandAdapter.CloudVipImageViewHolder> {
    /**
     * Kept as the same reference the caller passed, so clearData empties the caller's list too,
     * and table sorts reorder the lists inside the caller's entities.
     */
    private List<MultiLandTypeDataEntity> dataList;
    /**
     * Inserted into the empty-image message; a null or empty value falls back to the bare
     * placeholder text instead.
     */
    private String showAnalyseName;
    /**
     * Consulted only when an entity has neither a layerPic nor an imgPath, to choose the
     * elongated-shape message over the no-data message.
     */
    private boolean isLongPolygon;
    /**
     * Area value written into every row's area text on bind; a row whose table is summarised over
     * an "int" column overwrites it with that column's total.
     */
    private double mj;

    /**
     * Leaves isLongPolygon false, so rows without any image always get the no-data placeholder.
     */
    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> list, double mj, String showAnalyseName) {
        this.dataList = list;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
    }

    public CloudVipMultiLandAdapter(List<MultiLandTypeDataEntity> list, double mj, String showAnalyseName, boolean isLongPolygon) {
        this.dataList = list;
        this.mj = mj;
        this.showAnalyseName = showAnalyseName;
        this.isLongPolygon = isLongPolygon;
    }

    /**
     * Unlike getItemCount, this does not guard against a null list, so it requires one of the
     * constructors to have received a non-null list.
     */
    public void clearData() {
        this.dataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be attached before data is supplied.
        return this.dataList == null ? 0 : this.dataList.size();
    }


    @Override
    public CloudVipImageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is
        // passed only so the layout's root params are resolved. viewType is ignored because every
        // row uses this one layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_imagedata_layout, parent, false);
        return new CloudVipImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CloudVipImageViewHolder holder, int position) {
        final int screenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int imageHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams params = holder.imageFrame.getLayoutParams();
        float density = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // The first two factors are ints, so they divide before the float scale applies:
        // imageHeight 600 and screenWidth 720 give 600*720/1080 = 400, then density 2 gives
        // 400*1.5 = 600 px. Any remainder of the int division is dropped.
        params.height = (int) (imageHeight * screenWidth / 1080 * (3 / density));
        holder.imageFrame.setLayoutParams(params);
        BitmapUtils.combinateFrame(holder.itemView.getContext(), screenWidth, imageHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);

        // Per-row state (isShowTable, mjSortType) is read from this entity, so a recycled holder
        // shows this row's state rather than the previous row's.
        final MultiLandTypeDataEntity data = dataList.get(position);
        refreshTableShowView(data.isShowTable, holder);
        // Shows the area passed to the constructor, formatted for display. This is the same value
        // for every row, unless the sort refresh below computes the table's own total.
        holder.areasText.setText(String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(mj)));
        // Must run after the area text is set above, because a summarised integer column replaces
        // that text with the table's own total.
        refreshCommonMjSortView(holder, data.mjSortType, data.cloudQueryItem, data.commonValueList);
        holder.nameText.setText(StringUtil.getString(data.showtext, ""));

        ImageEntity imageEntity = data.imageEntity;
        // Three cases: a non-null layerPic is loaded first; otherwise an empty imgPath gives a
        // placeholder message; otherwise imgPath is loaded. Glide shows icon_loading until the
        // bitmap arrives.
        if (imageEntity.layerPic != null) {
            holder.noImageView.setVisibility(View.GONE);
            holder.longImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.itemView.getContext())
                    .asBitmap().load(data.imageEntity.layerPic);
            requestBuilder.apply(options).into(holder.imageView);
        } else {
            if (TextUtils.isEmpty(imageEntity.imgPath)) {
                // The elongated-shape message is only reached when there is no image at all, so
                // isLongPolygon never hides a real image.
                if (isLongPolygon) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.noImageView.setVisibility(View.GONE);
                    holder.longImageView.setVisibility(View.VISIBLE);
                    holder.longText.setText("狭长图形，暂不提供截图！");
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    holder.noImageView.setVisibility(View.VISIBLE);
                    // With showAnalyseName "X" the text reads "查询范围内无" + "X" + "信息"; a null or
                    // empty name gives just "无".
                    if (TextUtils.isEmpty(showAnalyseName)) {
                        holder.emptyText.setText("无");
                    } else {
                        holder.emptyText.setText("查询范围内无" + showAnalyseName + "信息");
                    }
                }
            } else {
                holder.noImageView.setVisibility(View.GONE);
                holder.longImageView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading);
                RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.itemView.getContext())
                        .asBitmap().load(data.imageEntity.imgPath);
                requestBuilder.apply(options).into(holder.imageView);
            }
        }
        // Listeners are replaced on every bind and close over this row's entity and holder, so a
        // click always toggles the entity currently shown in the holder.
        holder.showDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.isShowTable = !data.isShowTable;
                refreshTableShowView(data.isShowTable, holder);
            }
        });

        holder.tableTopRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Desc switches to Asc; Asc or any other value switches to Desc, so the first
                // click from an unsorted state sorts descending.
                if (data.mjSortType == SortType.Desc)
                    data.mjSortType = SortType.Asc;
                else
                    data.mjSortType = SortType.Desc;

                refreshCommonMjSortView(holder, data.mjSortType, data.cloudQueryItem, data.commonValueList);
            }
        });
    }

    /**
     * Sets visibility, icon and label together so the three always match the entity's isShowTable
     * flag.
     */
    private void refreshTableShowView(boolean isShowTable, final CloudVipImageViewHolder holder) {
        if (isShowTable) {
            holder.tableLayout.setVisibility(View.VISIBLE);
            holder.showDataIcon.setImageResource(R.drawable.icon_up_collapse);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_hide));
        } else {
            holder.tableLayout.setVisibility(View.GONE);
            holder.showDataIcon.setImageResource(R.drawable.icon_down_expand);
            holder.showDataText.setText(holder.itemView.getContext().getResources().getString(R.string.str_list_show));
        }
    }

    /**
     * Sorts LandTypeEntity rows by mj in place: Desc puts larger mj first, and any other sort
     * type, including the neutral one, sorts ascending. It then installs a
     * CloudServiceDetailLandAnalyzeAdapter over the sorted list.
     */
    private void refreshMjSortView(final CloudVipImageViewHolder holder, final SortType sortType, List<LandTypeEntity> data) {
        if (sortType == SortType.Desc)
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        else if (sortType == SortType.Asc)
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        else
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);

        Collections.sort(data, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                if (sortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        // A new adapter is built each time so the ListView redraws from the freshly ordered list.
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(data);
        holder.tableContentList.setAdapter(adapter);
    }

    /**
     * The sort key is the last column, either the second or the third field value. The icon is
     * updated before the null checks, so it reflects the sort type even when the table is absent.
     */
    private void refreshCommonMjSortView(final CloudVipImageViewHolder holder, final SortType sortType, final CloudQueryItem cloudQueryItem, List<CommonValue> data) {
        if (sortType == SortType.Desc)
            holder.tableTopRightIcon.setImageResource(R.mipmap.drop);
        else if (sortType == SortType.Asc)
            holder.tableTopRightIcon.setImageResource(R.mipmap.rise);
        else
            holder.tableTopRightIcon.setImageResource(R.mipmap.sort);

        // With no table content or vector table, the method returns before sorting, summing or
        // replacing the list adapter.
        CloudQueryItem.TableContentBean tableContentBean = cloudQueryItem.getTableContentApp();
        if (tableContentBean == null)
            return;

        if (tableContentBean.getVectorTable() == null)
            return;

        final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentBean.getVectorTable().getFields();
        // Only 2 or 3 fields select a sort column; with any other count the comparator returns 0
        // for all pairs, and since Collections.sort is stable the rows keep their existing order.
        final int fieldCount = fields.size();

        Collections.sort(data, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                // Asc compares o1 to o2; any other sort type swaps the operands, giving descending
                // order.
                if (fieldCount == 2) {
                    if (sortType == SortType.Asc) {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();
                        // Values are compared numerically when both parse, so "9" sorts before
                        // "10" ascending. If either fails to parse, the raw strings are compared
                        // in the same direction, so "9" sorts before "abc" because '9' precedes
                        // 'a'.
                        try {
                            double v1 = Double.parseDouble(value1);
                            double v2 = Double.parseDouble(value2);
                            return Double.compare(v1, v2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();
                        try {
                            double v1 = Double.parseDouble(value1);
                            double v2 = Double.parseDouble(value2);
                            return Double.compare(v2, v1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    }
                } else if (fieldCount == 3) {
                    if (sortType == SortType.Asc) {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();
                        try {
                            double v1 = Double.parseDouble(value1);
                            double v2 = Double.parseDouble(value2);
                            return Double.compare(v1, v2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();
                        try {
                            double v1 = Double.parseDouble(value1);
                            double v2 = Double.parseDouble(value2);
                            return Double.compare(v2, v1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }
                    }
                }
                // Reached only when fieldCount is neither 2 nor 3.
                return 0;
            }
        });

        //计算表格面积总量
        if (tableContentBean.getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
            // Only the last field's type is checked, since the condition can match only at i ==
            // fieldCount - 1. With no fields the loop does not run and no total is computed.
            boolean computeArea = false;
            for (int i = 0; i < fields.size(); i++) {
                if (i == fieldCount - 1 && fields.get(i).getType().equals("int")) {
                    computeArea = true;
                    break;
                }
            }

            if (computeArea) {
                // Values are summed as ints into a long, so "120" and "30" give 150. A value that
                // is not an integer makes Integer.parseInt throw NumberFormatException out of bind
                // or the sort click. A fieldCount other than 2 or 3 adds nothing and shows 0.
                long area = 0;
                for (CommonValue commonValue : data) {
                    if (fieldCount == 2) {
                        area += Integer.parseInt(commonValue.getFieldValue2().getValue());
                    } else if (fieldCount == 3) {
                        area += Integer.parseInt(commonValue.getFieldValue3().getValue());
                    }
                }
                // Replaces the constructor's mj shown in onBindViewHolder. When the last column is
                // not "int", the area text keeps showing mj.
                holder.areasText.setText("" + area);
            }
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }

        // Rebuilt after every sort so the list shows the new order.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(data);
        holder.tableContentList.setAdapter(adapter);
    }

    /**
     * Looks up every child view once, when the row is inflated, so binds and clicks reuse the
     * references instead of searching the layout again.
     */
    class CloudVipImageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private LinearLayout showDataLayout;
        private TextView showDataText;
        private ImageView showDataIcon;
        private ImageView imageView;
        private View tableLayout;
        private View tableTopRightLayout;
        private ImageView tableTopRightIcon;
        private ListView tableContentList;
        private TextView areasText;
        private View noImageView;
        private RelativeLayout imageFrame;
        private TextView emptyText;
        private View longImageView;
        private TextView longText;
        private View totalLayout;

        /**
         * The casts assume the layout's widget types match, for example a ListView for the table
         * content and a RelativeLayout for the image frame, or construction fails with a
         * ClassCastException.
         */
        public CloudVipImageViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_name_tv);
            showDataLayout = (LinearLayout) itemView.findViewById(R.id.item_cloud_vip_images_show_data_ll);
            showDataText = (TextView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_tv);
            showDataIcon = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_show_data_iv);
            imageView = (ImageView) itemView.findViewById(R.id.item_cloud_vip_images_iv);
            tableLayout = itemView.findViewById(R.id.cloud_vip_imagedata_table_layout);
            tableTopRightLayout = itemView.findViewById(R.id.cloud_vip_table_top_right);
            tableTopRightIcon = (ImageView) itemView.findViewById(R.id.cloud_vip_table_top_right_iv);
            tableContentList = (ListView) itemView.findViewById(R.id.cloud_vip_table_content_lv);
            areasText = (TextView) itemView.findViewById(R.id.cloud_vip_table_areas);
            noImageView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            imageFrame = (RelativeLayout) itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyText = (TextView) itemView.findViewById(R.id.cloud_vip_empty_text);
            longImageView = itemView.findViewById(R.id.item_cloud_vip_image_long);
            longText = (TextView) itemView.findViewById(R.id.cloud_vip_long_text);
            totalLayout = itemView.findViewById(R.id.ll_cloud_vip_table_total);
        }
    }
}
