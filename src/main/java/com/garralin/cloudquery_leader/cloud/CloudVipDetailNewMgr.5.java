package com.garralin.cloudquery_leader.cloud;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {

    private View map_cloud_detail_pic_content;
    private TextView tv_gddb_label_source;
    private ListView lv_gddb_label;
    private View line_table_total;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private LinearLayout view_yellow_icon;
    private PhotoView photoview_layer;
    private ScrollView imagesLayout;
    private TextView tv_table_top_left;
    private TextView tv_table_top_mid;
    private TextView tv_table_top_right;
    private TextView tv_table_mj_name;
    private TextView tv_table_mj;
    private ListView lv_table_detail;
    private View view_table_total;
    private View table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private ImageView iv_table_top_right;

    private List<ImageEntity> imageList;
    private List<CloudAnalyseEntity> analyzeList;
    //多年影像分析
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;

    private CloudService mBasicCloudService;
    private int initAnalyzeModelIndex = 0;//默认位置
    private int selAnalyzeModelIndex = 0;
    private int initAggrAnalyzeModelIndex = 0;//默认位置
    private int selAggrAnalyzeModelIndex = 0;
    private int selAnalyzeTypeIndex;
    StringBuffer mStrErr;

    /**
     * Shows the result screenshot for an aggregate analysis according to selAggrAnalyzeModelIndex.
     * It fetches screenshots first when the entity has none.
     */
    private void refreshAggregateImage( CloudAnalyseEntity entity,int nModelIndex) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // Mode 2 hides the whole picture area before any fetch, so no request is made in that
        // mode.
        if (selAggrAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }

        //没有截图时从云端获取
        if (entity.imageList.size() == 0) {
            // Only the text before the first "|" is sent as the query name, e.g. "A|B" gives "A".
            // split returns an empty array only when the name is made up solely of "|" characters,
            // and only then is showAnalyseName used.
            String[] aStrings = entity.analyseName.split("\\|");
            String queryName = null;
            if (aStrings != null && aStrings.length > 0) {
                queryName = aStrings[0];
            } else {
                queryName = entity.showAnalyseName;
            }
            // The fetch fills entity.imageList in place, so later calls for the same entity skip
            // the request. A failure only shows a toast and then falls through to the placeholder
            // check below.
            if (!CloudDbManager.getInstance(mContext).getCloudAggregateImageFromCloud(entity.cloudId,
                    queryName, entity.imageList,
                    mStrErr)) {
                ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        if (entity.imageList != null && entity.imageList.size() > 0) {
            photoview_layer.setVisibility(View.VISIBLE);
            view_yellow_icon.setVisibility(View.GONE);

            // Mode 0 shows the first image whose imageType equals nModelIndex. If none matches,
            // the placeholder icon is shown instead.
            if (selAggrAnalyzeModelIndex == 0) {
                ImageEntity image = null;

                for (ImageEntity imageEntity : entity.imageList) {
                    if (imageEntity.imageType == nModelIndex) {
                        image = imageEntity;
                        break;
                    }
                }

                if (image != null) {
                    // Embedded layer bytes take precedence over imgPath. Glide then loads the path
                    // asynchronously into the same view.
                    if (image.layerPic != null && image.layerPic.length > 0) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(image.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else {
                        if (!TextUtils.isEmpty(image.imgPath)) {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().load(image.imgPath);
                            requestBuilder.into(photoview_layer);
                        }
                    }
                    return;
                }
            } else if (selAggrAnalyzeModelIndex == 1) {
                // Mode 1 always uses the second image and needs at least two. With fewer, the
                // placeholder is shown.
                if (entity.imageList.size() >= 2) {
                    map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
                    ImageEntity imageEntity = entity.imageList.get(1);

                    if (imageEntity.layerPic != null) {
                        Bitmap bitmap = ImageUtil.decodeByteArray(imageEntity.layerPic);
                        photoview_layer.setImageBitmap(bitmap);
                    } else {
                        if (!TextUtils.isEmpty(imageEntity.imgPath)) {
                            RequestBuilder<Bitmap> requestBuilder = Glide.with(mContext).asBitmap().load(imageEntity.imgPath);
                            requestBuilder.into(photoview_layer);
                        }
                    }
                    return;
                }
            } else {
                // Mode values other than 0 and 1 leave the photo view visible and the icon hidden
                // without setting an image.
                return;
            }
        }
        // 没有可显示的截图
        photoview_layer.setVisibility(View.GONE);
        view_yellow_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out the two-column type/area table for an aggregate analysis and fills it from the
     * cloud. The label list and image strip are hidden.
     */
    private void refreshAggregateWithoutHlv(CloudAnalyseEntity entity, int nModelIndex) {
        imagesLayout.setVisibility(View.GONE);
        iv_table_top_right.setVisibility(View.GONE);
        view_table_total.setVisibility(View.GONE);
        lv_gddb_label.setVisibility(View.GONE);
        tv_gddb_label_source.setVisibility(View.GONE);
        table_top_right.setClickable(false);

        // The modes must be reset before refreshAggregateImage, because that method reads
        // selAggrAnalyzeModelIndex to pick the image.
        selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
        selAnalyzeModelIndex = initAnalyzeModelIndex;
        refreshAggregateImage(entity,nModelIndex);

        tv_table_top_left.setText("类型");
        tv_table_top_right.setText("面积(亩)");
        tv_table_top_left.setVisibility(View.VISIBLE);
        tv_table_top_mid.setVisibility(View.GONE);
        table_top_right.setVisibility(View.VISIBLE);
        table_top_divider_first.setVisibility(View.GONE);
        table_top_divider_second.setVisibility(View.VISIBLE);

        // The left column and the total-name cell get weight 2 so their widths line up in the
        // two-column layout.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        params1.weight = 2;
        tv_table_top_left.setLayoutParams(params1);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
        params2.weight = 2;
        tv_table_mj_name.setLayoutParams(params2);

        AggregateEntity aggregate = new AggregateEntity();
        String[] aStrings = entity.analyseName.split("\\|");
        String queryName = null;
        if (aStrings != null && aStrings.length > 0) {
            queryName = aStrings[0];
        } else {
            queryName = entity.showAnalyseName;
        }
        // Rows are requested in descending order. On failure the adapter is still built from
        // whatever the empty AggregateEntity holds.
        if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(entity.cloudId, queryName,
                aggregate, SortType.Desc, mStrErr)) {
            ToastUtil.showMsg(mContext, "获取" + entity.showAnalyseName + "结果失败：" + mStrErr);

        }
        CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(aggregate.contentDetails);
        lv_table_detail.setAdapter(adapter);

        // The total row shows the area of the base service, not a sum of the listed rows.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Builds the table from the query item's vector table. It returns with no change when the item
     * has no table content.
     */
    private void refreshCommonTypeView(CloudAnalyseEntity entity) {
        CloudQueryItem.TableContentBean tableContentApp = entity.cloudQueryItem.getTableContentApp();
        if (tableContentApp == null) return;
        if (tableContentApp.getVectorTable() == null) return;
        //tableContentApp中的字段数量可能是2个，或者3个
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
        // Only 2- or 3-field tables are laid out. With any other count the header keeps its
        // previous state, and the comparator returns 0 for every pair.
        int fieldCount = fields.size();
        if (fieldCount == 2) {
            tv_table_top_left.setVisibility(View.GONE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            tv_table_top_mid.setText(fields.get(0).getDisplay());
            tv_table_top_right.setText(fields.get(1).getDisplay());

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 1;
            tv_table_mj_name.setLayoutParams(params2);

        } else if (fieldCount == 3) {
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.VISIBLE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.VISIBLE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            tv_table_top_left.setText(fields.get(0).getDisplay());
            tv_table_top_mid.setText(fields.get(1).getDisplay());
            tv_table_top_right.setText(fields.get(2).getDisplay());

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            params2.weight = 2;
            tv_table_mj_name.setLayoutParams(params2);
        }

        lv_gddb_label.setVisibility(View.GONE);
        List<CommonValue> list = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // The return value is ignored. On failure the list may be empty, which gives an empty
        // table and a total of 0.
        CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(entity.cloudId, list, entity.cloudQueryItem, sb);
        // Rows are ordered by the last field, the area. Values are compared as doubles and as
        // plain strings when either fails to parse. mjSortType Asc gives ascending order, anything
        // else descending.
        Collections.sort(list, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                if (fieldCount == 2) {
                    if (entity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();

                        try {
                            return Double.parseDouble(value1) - Double.parseDouble(value2) > 0 ? 1 : -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue2().getValue().compareTo(o2.getFieldValue2().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue2().getValue();
                        String value2 = o2.getFieldValue2().getValue();

                        try {
                            return Double.parseDouble(value1) - Double.parseDouble(value2) > 0 ? -1 : 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue2().getValue().compareTo(o1.getFieldValue2().getValue());
                        }
                    }
                } else if (fieldCount == 3) {
                    if (entity.mjSortType == SortType.Asc) {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            return Double.parseDouble(value1) - Double.parseDouble(value2) > 0 ? 1 : -1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o1.getFieldValue3().getValue().compareTo(o2.getFieldValue3().getValue());
                        }
                    } else {
                        String value1 = o1.getFieldValue3().getValue();
                        String value2 = o2.getFieldValue3().getValue();

                        try {
                            return Double.parseDouble(value1) - Double.parseDouble(value2) > 0 ? -1 : 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return o2.getFieldValue3().getValue().compareTo(o1.getFieldValue3().getValue());
                        }
                    }
                }

                return 0;
            }
        });

        boolean hasTotal;
        // The total row appears only when the table is marked as summarised. The sum itself is
        // written only for an "int" last field.
        if (tableContentApp.getVectorTable().isSummery()) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            int index = 0;

            // This loop only checks the last field. hasTotal is true exactly when
            // fields[fieldCount - 1] has type "int", e.g. the third field of a 3-field table.
            while (true) {
                if (index < fields.size()) {
                    if (index == fieldCount - 1) {
                        String type = fields.get(index).getType();
                        if (type.equals("int")) {
                            hasTotal = true;
                            break;
                        }
                    }
                    index++;
                } else {
                    hasTotal = false;
                    break;
                }
            }

            if (hasTotal) {
                // Row values are parsed as int but summed into a long, so a large total of many
                // rows does not wrap.
                long mjTotal = 0;
                for (CommonValue commonValue : list) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldValue = null;

                    if (fieldCount == 2) {
                        fieldValue = commonValue.getFieldValue2();

                        String value = fieldValue.getValue();
                        mjTotal += Integer.parseInt(value);
                    } else if (fieldCount == 3) {
                        fieldValue = commonValue.getFieldValue3();

                        String value = fieldValue.getValue();
                        mjTotal += Integer.parseInt(value);
                    }
                }

                tv_table_mj.setText("" + mjTotal);

            }
        } else {
            view_table_total.setVisibility(View.GONE);
            line_table_total.setVisibility(View.GONE);
        }

        BaseAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(list);
        lv_table_detail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Shows the land grade labels, excluding "非耕地", ordered by grade number.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeEntities) {
        List<LandGradeEntity> newLandGradeEntities = new ArrayList<>();
        for (LandGradeEntity landGradeEntity : landGradeEntities) {
            // "非耕地" entries are never shown as labels. If nothing else remains, the label list is
            // hidden.
            if (landGradeEntity.landGrade.equals("非耕地")) {
                continue;
            }
            newLandGradeEntities.add(landGradeEntity);
        }
        if (CollectionUtil.isEmpty(newLandGradeEntities)) {
            lv_gddb_label.setVisibility(View.GONE);
            return;
        }

        lv_gddb_label.setVisibility(View.VISIBLE);
        Collections.sort(newLandGradeEntities, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                // Grades are ranked by the number before "等", e.g. "2等" sorts before "10等". Names
                // without "等", or with a non-numeric prefix, rank as 0 and come first.
                String landGrade = StringUtil.getString(o1.landGrade, "");
                int index = 0;
                if (!TextUtils.isEmpty(landGrade)) {
                    int pos = landGrade.indexOf("等");
                    if (pos >= 0) {
                        index = StringUtil.getInt(landGrade.substring(0, pos), 0);
                    }
                }

                int index1 = 0;
                landGrade = StringUtil.getString(o2.landGrade, "");
                if (!TextUtils.isEmpty(landGrade)) {
                    int pos1 = landGrade.indexOf("等");
                    if (pos1 >= 0) {
                        index1 = StringUtil.getInt(landGrade.substring(0, pos1), 0);
                    }
                }
                return index - index1;
            }
        });

        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(newLandGradeEntities);
        lv_gddb_label.setAdapter(adapter);
    }

    /**
     * The analysis is chosen by its display name. The multi-year entries are drawn from their own
     * lists rather than from analyzeList.get(index).
     */
    private void refreshDetail(int index) {
        String analyseName = analyzeList.get(index).showAnalyseName;
        if (analyseName.equals("审批备案") || analyseName.equals("自然保护地") || analyseName.equals("耕地等别") || analyseName.equals("保护区(国情)")) {
            // The segment control is reset to the default mode before the refresh. Only modes 0
            // and 1 trigger a refresh.
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == 0) refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 0);
            else if (selAnalyzeModelIndex == 1)
                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 1);
        } else if (analyseName.equals("最新影像")) {
            refreshRemoteWithoutHlv(analyzeList.get(index));
        } else if (analyseName.equals("多年影像")) {
            refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
        } else if (analyseName.equals("多年现状")) {
            refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
        } else if (analyseName.equals("多年土地规划")) {
            refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
        } else if (analyseName.equals("多年基本农田")) {
            refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
        } else {
            // Any name not matched above is treated as an aggregate analysis.
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
            if (selAnalyzeModelIndex == 0) refreshAggregateWithoutHlv(analyzeList.get(index), 0);
            else if (selAnalyzeModelIndex == 1)
                refreshAggregateWithoutHlv(analyzeList.get(index), 1);
        }
    }

    private void refreshGqzrbhqTable(List<GqzrbhqEntity> entities) {
        // The right header cell becomes clickable only for this table. refreshAggregateWithoutHlv
        // turns it off again.
        table_top_right.setClickable(true);

        // The entities are sorted in place by mj. The direction comes from the analysis at
        // selAnalyzeTypeIndex, and Desc puts the largest area first. Equal areas compare as 0.
        Collections.sort(entities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc)
                    return o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0;
                else
                    return o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });

        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(entities);
        lv_table_detail.setAdapter(adapter);
    }
}
