package com.garralin.cloudquery_leader.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {
    private ListView lv_table_detail;

    com.wenld.multitypeadapter.CommonAdapter adapter;

    private View table_top_right;
    private View tips_cloud_vip_image_none;
    private View tips_cloud_vip_image_long;

    private ScrollView imagesLayout;
    private RecyclerView recyclerView_images;

    private CloudService mBasicCloudService;
    private List<CloudAnalyseEntity> analyzeList;
    private int selAnalyzeTypeIndex = 0;


    private CloudVipMultiLandAdapter multiLandAdapter;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;

    private CloudVipImageAdapter imageAdapter;


    private List<MultiLandTypeDataEntity> multiLandTypeDataList;
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList;

    /**
     * Receives error text from the CloudDbManager calls, which is why it is logged or shown right
     * after a failed call.
     */
    StringBuffer mStrErr;

    /**
     * Sorts the land-grade rows by value in the direction of the selected analysis type, then
     * binds them to the detail list. Rows graded 非耕地 are placed after all others in both
     * directions. The top-right header is made clickable again before the rows are rebound.
     */
    private void refreshLandGradeTable(List<LandGradeEntity> mHLVData) {
        table_top_right.setClickable(true);

        Collections.sort(mHLVData, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity landGradeEntity, LandGradeEntity t1) {
                // The direction is read from analyzeList at selAnalyzeTypeIndex on every
                // comparison, so that index must point at a valid entry while the sort runs.
                if(analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    if (landGradeEntity.landGrade.equals("非耕地")) {
                        return 1;
                    } else if (t1.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (landGradeEntity.value > t1.value) {
                        return -1;
                    } else if (landGradeEntity.value < t1.value) {
                        return 1;
                    }
                    return 0;
                } else {
                    if (landGradeEntity.landGrade.equals("非耕地")) {
                        return 1;
                    } else if (t1.landGrade.equals("非耕地")) {
                        return -1;
                    }
                    if (landGradeEntity.value > t1.value) {
                        return 1;
                    } else if (landGradeEntity.value < t1.value) {
                        return -1;
                    }
                    return 0;
                }
            }
        });


        CloudServiceDetailLandGradeAnalyzeAdapter adapter1 = new CloudServiceDetailLandGradeAnalyzeAdapter(mHLVData);
        lv_table_detail.setAdapter(adapter1);
    }

    /**
     * Builds one card per analysis entity for the farm data (dataType 1). It keeps only cards with
     * an image, or all cards for a long polygon, and sorts them newest first. It then shows either
     * the list or one of the two empty-state tips. For null or empty input, imagesLayout is still
     * made visible, and the previous list and adapter are left as they were.
     */
    private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiPlanFarmDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();

            //解析日期
            String[] split = analyzeEntity.analyseName.split("_");
            String date = "";
            if(split!=null&&split.length>=2) {
                date = split[1];
            }

            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.dataType = 1;
            data.analyzeName = analyzeEntity.analyseName;
            data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

            // When the fetch fails, the entity's imageList is cleared so that partially filled
            // data is not taken as the card image.
            if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(analyzeEntity.cloudId, date, data.planFarmEntities, mStrErr)) {
                data.planFarmEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiPlanFarmDataList.add(data);
            }

            // The last non-empty showAnalyseName becomes the caption passed to the adapter.
            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }

        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity landGradeEntity, MultiPlanFarmDataEntity t1) {
                // Dates are compared as integers, with the larger first, so "20210101" is placed
                // before "20200101".
                if(Integer.parseInt(landGradeEntity.imageEntity.date) - Integer.parseInt(t1.imageEntity.date)>0){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // The trailing true is passed only on the farm path. The plan path uses the four-argument
        // constructor.
        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon, true);

        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        // With no cards, a long polygon shows the long-polygon tip and any other service shows the
        // no-image tip. The two tips are always set opposite each other.
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as the farm builder, with two differences. The date comes from the query item's
     * formatted time instead of analyseName. Each card also loads common values keyed by the query
     * item.
     */
    private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiLandTypeDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            CloudQueryItem cloudQueryItem = analyzeEntity.cloudQueryItem;
            String date = "";
            // A missing query item or formatted time leaves the date empty, and the placeholder
            // image then carries that empty date.
            if(cloudQueryItem != null && cloudQueryItem.getFormatedTime() != null) {
                date = cloudQueryItem.getFormatedTime();
            }
            MultiLandTypeDataEntity data = new MultiLandTypeDataEntity();
            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.analyzeName = analyzeEntity.analyseName;
            // With no query item, the card text is empty instead of taken from the analysis name.
            data.showtext = cloudQueryItem == null ? "" : StringUtil.getString(cloudQueryItem.getDisplaytext(), "");
            if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(), analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }

            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            data.cloudQueryItem = analyzeEntity.cloudQueryItem;

            //通用值数据
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyzeEntity.cloudId, data.commonValueList, analyzeEntity.cloudQueryItem, mStrErr)) {
                data.commonValueList.clear();
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(analyzeEntity.cloudId, date, data.landTypeEntities, mStrErr)) {
                data.landTypeEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiLandTypeDataList.add(data);
            }

            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }

        Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
            @Override
            public int compare(MultiLandTypeDataEntity landGradeEntity, MultiLandTypeDataEntity t1) {
                if(Integer.parseInt(landGradeEntity.imageEntity.date) - Integer.parseInt(t1.imageEntity.date)>0){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon);

        recyclerView_images.setAdapter(multiLandAdapter);
        if (multiLandTypeDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Plan variant of the farm builder, with dataType 0. It also loads common values from the
     * query item, and it builds the adapter without the trailing flag.
     */
    private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        multiPlanFarmDataList.clear();
        String displaytext = "";
        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();

            //解析日期
            String[] split = analyzeEntity.analyseName.split("_");
            String date = "";
            if(split!=null&&split.length>=2) {
                date = split[1];
            }

            data.mjSortType = SortType.Desc;
            data.isShowTable = false;
            data.dataType = 0;
            data.analyzeName = analyzeEntity.analyseName;
            data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

            if (!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(analyzeEntity.cloudId, false, data.analyzeName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            if (analyzeEntity.imageList.size() > 0) {
                //有影像数据，取第一个影像
                data.imageEntity = analyzeEntity.imageList.get(0);
            } else {
                //没有影像数据
                data.imageEntity = new ImageEntity();
                data.imageEntity.date = date;
            }

            data.cloudQueryItem = analyzeEntity.cloudQueryItem;

            //通用值数据
            if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyzeEntity.cloudId, data.commonValueList, analyzeEntity.cloudQueryItem, mStrErr)) {
                data.commonValueList.clear();
            }

            //表格数据
            if (!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(analyzeEntity.cloudId, date, data.planFarmEntities, mStrErr)) {
                data.planFarmEntities.clear();
            }

            //处理长多边形
            if (data.imageEntity.layerPic == null && TextUtils.isEmpty(data.imageEntity.imgPath) && !mBasicCloudService.isLongPolygon) {
            } else {
                multiPlanFarmDataList.add(data);
            }

            if(!TextUtils.isEmpty(analyzeEntity.showAnalyseName)) {
                displaytext = analyzeEntity.showAnalyseName;
            }
        }


        Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
            @Override
            public int compare(MultiPlanFarmDataEntity landGradeEntity, MultiPlanFarmDataEntity t1) {
                if(Integer.parseInt(landGradeEntity.imageEntity.date) - Integer.parseInt(t1.imageEntity.date)>0){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, displaytext, mBasicCloudService.isLongPolygon);

        recyclerView_images.setAdapter(multiPlanFarmAdapter);
        if (multiPlanFarmDataList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Merges the remote-sensing images of all entities into one list, drops images without usable
     * picture data, sorts them newest first, and shows them under the "最新影像" heading.
     */
    private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> analyseList) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyseList == null || analyseList.size() == 0) {
            return;
        }

        List<ImageEntity> newImageList = new ArrayList<>();
        String displaytext = "";

        for (CloudAnalyseEntity analyzeEntity : analyseList) {
            if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(analyzeEntity.cloudId, false, analyzeEntity.analyseName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                analyzeEntity.imageList.clear();
            }
            if (analyzeEntity.imageList.size() != 0) {
                //去除没有影像数据和layerPic过小的数据
                Iterator<ImageEntity> iterator = analyzeEntity.imageList.iterator();
                // An image is kept when its layerPic is at least 12 * 1024 = 12288 bytes, or when
                // layerPic is null and imgPath is set. A layerPic under 12288 bytes removes the
                // image even if imgPath is set, and an image with neither is always removed.
                // Removal goes through the iterator so the list can be filtered in place while it
                // is being walked.
                while(iterator.hasNext()){
                    ImageEntity next = iterator.next();
                    if(!(next.layerPic == null && TextUtils.isEmpty(next.imgPath))) {
                        if (next.layerPic != null && next.layerPic.length < 12 * 1024) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
            newImageList.addAll(analyzeEntity.imageList);
            // Unlike the other builders, every entity overwrites displaytext here, even with an
            // empty name, so the last entity's name is always used.
            displaytext = analyzeEntity.showAnalyseName;
        }

        Collections.sort(newImageList, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity landGradeEntity, ImageEntity t1) {
                if(Integer.parseInt(landGradeEntity.date) - Integer.parseInt(t1.date)>0){
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        // The shared imageAdapter is reused instead of being recreated. It is bound first and then
        // given the merged list.
        recyclerView_images.setAdapter(imageAdapter);
        imageAdapter.updateData("最新影像", newImageList, displaytext);
        if (newImageList.size() == 0) {
            recyclerView_images.setVisibility(View.GONE);
            if (mBasicCloudService.isLongPolygon) {
                tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
                tips_cloud_vip_image_none.setVisibility(View.GONE);
            } else {
                tips_cloud_vip_image_long.setVisibility(View.GONE);
                tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            recyclerView_images.setVisibility(View.VISIBLE);
            tips_cloud_vip_image_none.setVisibility(View.GONE);
            tips_cloud_vip_image_long.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when showAnalyseName is 多年影像 or 多年现状. For any other name, nothing changes beyond
     * making imagesLayout visible. showAnalyseName must be non-null because equals is called on
     * it.
     */
    private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity analyzeEntity) {
        imagesLayout.setVisibility(View.VISIBLE);
        if (analyzeEntity.showAnalyseName.equals("多年影像") || analyzeEntity.showAnalyseName.equals("多年现状")) {
            // When the fetch fails, a toast shows the error text, and both the entity's list and
            // the adapter are cleared before returning, so no stale images remain on screen.
            if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(analyzeEntity.cloudId, analyzeEntity.analyseName, analyzeEntity.imageList, mStrErr)) {
                Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
                ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
                analyzeEntity.imageList.clear();
                imageAdapter.clearData();
                return;
            }
            imageAdapter.updateData("最新影像", analyzeEntity.imageList, analyzeEntity.showAnalyseName);
        }
    }
}
