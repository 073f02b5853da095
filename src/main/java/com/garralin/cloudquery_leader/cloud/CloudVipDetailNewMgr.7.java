package com.garralin.cloudquery_leader.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//查询详情界面（详细）
public class CloudVipDetailNewMgr extends BaseLayout {
    private TextView cloud_detail_empty_text;//查询结果为空时，提醒的文字
    private TextView tv_table_top_left, tv_table_top_mid, tv_table_top_right, tv_gddb_label_source;
    private View table_top_right, table_top_divider_first, table_top_divider_second;
    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer;
    private LinearLayout view_yellow_icon;
    StringBuffer mStrErr;

    private ImageView openView;//收缩按钮
    private View chooseView;//可选择项父布局
    private RecyclerView hrv, recyclerView_images;//展示分析模块Tab的布局，大框
    private ScrollView imagesLayout;//展示分析结果图片布局
    private boolean mIsOpen;//选项卡展开还是关闭

    private List<CloudAnalyseEntity> analyzeList;//分析项列表
    private int selAnalyzeTypeIndex;//当前选中的指标分析项
    private int selAnalyzeModelIndex;//当前选中的指标项
    private List<ImageEntity> imageList;

    private CloudService mBasicCloudService;//查询对象

    private List<SpbaEntity> spbaEntities;//审批备案列表
    private List<LandGradeEntity> landGrades;//耕地等别
    private TextView tv_table_mj_name, tv_table_mj;
    private ListView lv_table_detail,lv_gddb_label;
    private View view_table_total,line_table_total;
    private ImageView iv_table_top_right;
    private CloudVipImageAdapter imageAdapter;

    //根据选项卡展开状态刷新界面
    private void refreshOpenView(){
        // When open, the option panel replaces the tab strip and the arrow points up. When closed,
        // the reverse.
        if (mIsOpen){
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);

            openView.setImageResource(R.drawable.v_arrow_round_up);
        }else{
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);

            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }

    //展示远程栅格数据图像
    private void refreshRemoteWithoutHlv(final CloudAnalyseEntity b) {
        // Only the "最新影像" item is handled here. Any other name leaves the view unchanged.
        if (b.showAnalyseName.equals("最新影像")) {
            //展示图片布局
            imagesLayout.setVisibility(View.VISIBLE);

            //第一次默认去数据库取一次数据
            boolean gettable = CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(b.cloudId, false, b.analyseName, b.imageList, mStrErr);
            if (!gettable) {
                Log.e("haha","refreshRemoteWithoutHlv: " +mStrErr );
                ToastUtil.showMsg(mContext,"未获取到遥感影像数据："+mStrErr);
                // Clears both the entity's list and the adapter so images from an earlier
                // selection are not left on screen.
                b.imageList.clear();
                imageAdapter.clearData();
                return;
            } else {
                imageAdapter.updateData("最新影像", b.imageList,b.showAnalyseName);
                // The adapter is set again after every update, not only on first use.
                recyclerView_images.setAdapter(imageAdapter);
            }
        }
    }

    //刷新审批备案、自然保护地、耕地等别、保护区(国情) 类型展示界面
    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity b, int chooseImageId) {
        imagesLayout.setVisibility(View.GONE);
        view_table_total.setVisibility(View.VISIBLE);
        // The sort arrow reflects this entity's own mjSortType.
        iv_table_top_right.setImageResource((b.mjSortType== SortType.Desc)? R.mipmap.drop:R.mipmap.rise);
        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(b,chooseImageId);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
        // The left header column is reset to weight 1 on every refresh, before the branch sets its
        // text.
        layoutParams3.weight = 1;
        tv_table_top_left.setLayoutParams(layoutParams3);

        //展示数据来源
        String unit="";
        // The data source is read only when cloudQueryItem exists. An empty value hides the label.
        if(b.cloudQueryItem!=null)
            unit=b.cloudQueryItem.getDatasource();
        if(TextUtils.isEmpty(unit)){
            tv_gddb_label_source.setVisibility(View.GONE);
        }else{
            tv_gddb_label_source.setVisibility(View.VISIBLE);
            tv_gddb_label_source.setText("数据来源："+unit);
        }

        if (b.showAnalyseName.equals("审批备案")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            lv_gddb_label.setVisibility(View.GONE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            //设置标题信息
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams1.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams1);
            tv_table_top_left.setText("备案情况");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // On failure the list is cleared, so the table shows only the synthesized rows built
            // from the query area.
            boolean getSpba = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(b.cloudQueryItem, b.cloudId, spbaEntities, mStrErr);
            if (!getSpba) {
                ToastUtil.showMsg(mContext, "从数据库中获取审批备案分析结果失败！\n" + mStrErr);
                spbaEntities.clear();
            }
            refreshSpbaTable(spbaEntities);
        } else if (b.showAnalyseName.equals("自然保护地")) {
            refreshCommonTypeView(b);
        } else if (b.showAnalyseName.equals("耕地等别")) {
            view_table_total.setVisibility(View.VISIBLE);
            line_table_total.setVisibility(View.VISIBLE);
            iv_table_top_right.setVisibility(View.VISIBLE);
            //设置标题信息
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
            layoutParams1.weight = 1;
            tv_table_mj_name.setLayoutParams(layoutParams1);
            tv_table_top_left.setText("耕地等别");
            tv_table_top_right.setText("面积(亩)");
            tv_table_top_left.setVisibility(View.VISIBLE);
            tv_table_top_mid.setVisibility(View.GONE);
            table_top_right.setVisibility(View.VISIBLE);
            table_top_divider_first.setVisibility(View.GONE);
            table_top_divider_second.setVisibility(View.VISIBLE);

            // On failure the list is cleared, so only a "非耕地" row for the whole query area can
            // appear.
            boolean getLandGrade = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(b.cloudQueryItem, b.cloudId, landGrades, mStrErr);
            if (!getLandGrade) {
                ToastUtil.showMsg(mContext, "从数据库中获取耕地等别分析结果失败！\n" + mStrErr);
                landGrades.clear();
            }

            //求得相交的耕地面积
            double mjjd = 0f;
            for (LandGradeEntity g : landGrades) {
                mjjd += g.value;
            }

            //分析结果中不包含的面积
            if ((mBasicCloudService.mj - mjjd) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format((mBasicCloudService.mj - mjjd)).equals("0.0")) {
                LandGradeEntity jds = new LandGradeEntity();
                jds.landGrade = "非耕地";
                jds.value = (mBasicCloudService.mj - mjjd);
                landGrades.add(jds);
            }

            refreshLandGradeTable(landGrades);

            //刷新底部的图标
            refreshLandGradeLabel(landGrades);

        } else if(b.showAnalyseName.equals("保护区(国情)")){
            refreshCommonTypeView(b);
        }

        // The total row always shows the whole query area, whichever analysis branch ran.
        tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));

    }

    private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(final CloudAnalyseEntity b, final int imageType) {
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // Model index 2 hides the whole picture area and skips all image loading.
        if (selAnalyzeModelIndex == 2) {
            map_cloud_detail_pic_content.setVisibility(View.GONE);
            return;
        }
        // Images are fetched only while the entity's list is empty, so a filled list is reused on
        // later refreshes. A failed fetch leaves it empty, which falls through to the empty-state
        // message.
        if (b.imageList.size() == 0) {
            //图像表名称
            String imageTable = "";
            if (b.cloudQueryItem != null && b.cloudQueryItem.getTableContentApp() != null
                    && b.cloudQueryItem.getTableContentApp().getImageTable() != null
                    && b.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
                imageTable = b.cloudQueryItem.getTableContentApp().getImageTable().getName();
            }
            boolean getImg = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(b.cloudId, imageTable, b.imageList, mStrErr);
            if (!getImg) {
                ToastUtil.showMsg(mContext, "获取" + b.showAnalyseName + "结果截图失败：" + mStrErr);
            }
        }

        if(b.imageList == null || b.imageList.size() <= 0){
            photoview_layer.setVisibility(View.GONE);
            view_yellow_icon.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(b.showAnalyseName))
                cloud_detail_empty_text.setText("无");
            else if(b.showAnalyseName.equals("自然保护地"))
                cloud_detail_empty_text.setText("查询范围内不涉及" + b.showAnalyseName);
            else
                cloud_detail_empty_text.setText("查询范围内无" + b.showAnalyseName + "信息");
            return;
        }

        photoview_layer.setVisibility(View.VISIBLE);
        view_yellow_icon.setVisibility(View.GONE);

        // Only model indices 0 and 1 pick an image. The first entry whose imageType matches is
        // used.
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            ImageEntity temp = null;
            for (ImageEntity image : b.imageList) {
                if (image.imageType == imageType) {
                    temp = image;
                    break;
                }
            }

            if (null != temp) {
                // In-memory layer bytes take precedence over the image path. The path is loaded
                // through Glide only when there are no bytes.
                if (temp.layerPic!=null && temp.layerPic.length>0){
                    Bitmap layerBitmap = ImageUtil.decodeByteArray(temp.layerPic);
                    photoview_layer.setImageBitmap(layerBitmap);
                }else if (!TextUtils.isEmpty(temp.imgPath)){
                    Glide.with(mContext).asBitmap().load(temp.imgPath).into(photoview_layer);
                }
            } else {
                photoview_layer.setVisibility(View.GONE);
                view_yellow_icon.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(b.showAnalyseName))
                    cloud_detail_empty_text.setText("无");
                else if(b.showAnalyseName.equals("自然保护地"))
                    cloud_detail_empty_text.setText("查询范围内不涉及" + b.showAnalyseName);
                else
                    cloud_detail_empty_text.setText("查询范围内无" + b.showAnalyseName + "信息");
            }
        }

    }

    /**
     * Appends synthetic rows into the passed list itself, so the caller's list grows by up to two
     * entries on each call.
     */
    private void refreshSpbaTable(List<SpbaEntity> list) {
        table_top_right.setClickable(true);
        //分析结果中不包含的面积(计算实际分析到的覆盖面积)
        double mjjd = 0f;
        for (SpbaEntity g : list) {
            mjjd += g.approvalMj;
        }

        //分析结果面积为0时，额外展示已备案
        if (!(mjjd > 0)) {
            SpbaEntity ja = new SpbaEntity();
            ja.licenseNumber = "已备案";
            ja.approvalMj = 0f;
            list.add(ja);
        }

        //分析结果中不包含的面积
        if ((mBasicCloudService.mj - mjjd) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format((mBasicCloudService.mj - mjjd)).equals("0.0")) {
            SpbaEntity jds = new SpbaEntity();
            jds.licenseNumber = "无备案信息";
            jds.approvalMj = (mBasicCloudService.mj - mjjd);
            list.add(jds);
        }
        Collections.sort(list, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity left, SpbaEntity right) {
                // Sort direction comes from analyzeList at selAnalyzeTypeIndex, not from the
                // entity being shown, so that index must point at it. Equal areas compare as 0 and
                // keep their order, because Collections.sort is stable.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) { // 降序
                    return left.approvalMj > right.approvalMj ? -1 : (left.approvalMj < right.approvalMj ? 1 : 0);
                } else {
                    return left.approvalMj > right.approvalMj ? 1 : (left.approvalMj < right.approvalMj ? -1 : 0);
                }
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter spbaTjAdapter = new CloudServiceDetailSpbaAnalyzeAdapter(list);
        lv_table_detail.setAdapter(spbaTjAdapter);
    }

    private void refreshZrbhqTable(List<ZrbhqEntity> list) {
        table_top_right.setClickable(true);
        //排序
        Collections.sort(list, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity left, ZrbhqEntity right) {

                // Same ordering rule as the spba table: direction is taken from the selected
                // analysis item, and equal values keep their order.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) { // 降序
                    return left.value > right.value ? -1 : (left.value < right.value ? 1 : 0);
                } else {
                    return left.value > right.value ? 1 : (left.value < right.value ? -1 : 0);
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter spbaTjAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(list);
        lv_table_detail.setAdapter(spbaTjAdapter);
    }
}
