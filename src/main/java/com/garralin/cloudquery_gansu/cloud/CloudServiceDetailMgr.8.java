package com.garralin.cloudquery_gansu.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.CloudTag;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.GeometryUtil;
import com.garralin.cloudquery_gansu.util.ImageUtil;
import com.garralin.cloudquery_gansu.util.PhoneUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 云查询记录详情界面
 */
public class CloudServiceDetailMgr extends BaseLayoutMgr {

    private CloudServiceRoot mCloudServiceRoot;
    private CloudService mBasicCloudService;
    /**
     * Set by refreshPic: 0 for the layer picture, 1 for the image picture, -1 when neither is
     * shown.
     */
    private int selPicIndex;
    private String mGalleryName;
    private CloudMod mCloudMod;
    private boolean mIsShowSj;
    /**
     * Error buffer handed to the database calls. Its text is shown in the reQuery failure toast.
     */
    private StringBuffer strErr;

    private LinearLayout ll_vip_twobtn;
    private LinearLayout ll_vip_querystate;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private ImageView iv_high_query;
    private ImageView iv_base_query;
    private ImageView iv_special_query;
    private ImageView iv_temporal_query;
    private TextView tv_high_query_two;
    private TextView tv_base_query_two;
    private TextView tv_special_query_two;
    private TextView tv_temporal_query_two;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private ImageView iv_table_top_right;

    private boolean hasLayerPic;
    private boolean hasImagePic;
    private List<byte[]> picBytes;

    private List<CloudAnalyseEntity> analyzeTypeList;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    private View map_cloud_detail_pic_content;
    private int selAnalyzeTypeIndex;
    private TextView tv_source;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    /**
     * Re-issues a query for the tag named by tagName within this record. A service whose tag
     * contains tagName is reused. Otherwise a new service is built from the first service's stored
     * row. The root must hold at least one service, or the method only shows a toast.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String tagName) {
        if (cloudServiceRoot == null || TextUtils.isEmpty(tagName) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        CloudService cloudService = null;
        for (CloudService temp : cloudServiceRoot.getCloudServices()) {
            // Substring match, and the first hit wins, so a short tagName can match a longer tag.
            if (temp.tag.contains(tagName)) {
                cloudService = temp;
                break;
            }
        }
        if (cloudService == null) {
            CloudService rootCloudService = new CloudService();
            rootCloudService.id = cloudServiceRoot.getCloudServices().get(0).id;
            // Fills rootCloudService in place from the stored row. On failure the toast shows
            // whatever text strErr holds.
            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(rootCloudService, strErr)) {
                ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
                return;
            }
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tagName, mApp.getCloudNodeList());
            cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
            // A fresh id so the new query is stored as its own row. requestId and bh are copied,
            // so it still belongs to the same record.
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = rootCloudService.requestId;
            cloudService.bh = rootCloudService.bh;
            // Only pads override the picture size. Phones keep the size set from the tag.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = rootCloudService.type;
            cloudService.isCoorTrans = rootCloudService.isCoorTrans;
            cloudService.shape = rootCloudService.shape;
            // wkt is derived from the copied shape so the two geometry forms agree.
            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            cloudService.mj = rootCloudService.mj;
            cloudService.radius = rootCloudService.radius;
            cloudService.centerLat = rootCloudService.centerLat;
            cloudService.centerLon = rootCloudService.centerLon;
            // Request time is set to now, not copied, because this is a new request.
            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            cloudService.mod = rootCloudService.mod;
            cloudService.fromId = rootCloudService.fromId;
            cloudService.shareId = rootCloudService.shareId;
            cloudService.isFavorite = rootCloudService.isFavorite;
            // typeMark is reset to 0 for the new service instead of being copied.
            cloudService.typeMark = 0;
        } else {
            // The existing service keeps its id and state. Only its tag and analyse-type string
            // are refreshed from the current node list.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tagName, mApp.getCloudNodeList());
            cloudService.tag = cloudTag.getTag();
            cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
        }
        reQuery(cloudService);
    }

    private void refreshCloudServiceRoot() {
        // Reloads the root in place by requestId and ignores the result. The buttons are then
        // redrawn from whatever the root holds.
        CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
        refreshBottomCloudBtn();
        // 重新设置云查询统计图标
        resetCloudAnalyseIcon();
    }

    private void refreshBottomCloudBtn() {
        // mIsShowSj picks the Sj variant of the bottom buttons over the national one.
        if (mIsShowSj) {
            refreshSjBottomCloudBtn();
        } else {
            refreshNationBottomCloudBtn();
        }
    }

    /**
     * Hides every state panel and start button first, so kinds missing from the node list stay
     * hidden. The tag loop then shows start buttons, and the service loop runs last so a service's
     * state overrides them. If there are no cloud tags, everything stays hidden even when services
     * exist.
     */
    private void refreshNationBottomCloudBtn() {
        //刷新上一个操作按钮
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (!CollectionUtil.isEmpty(cloudTags)) {
            for (CloudTag cloudTag : cloudTags) {
                // The else-if order decides the kind when a tag holds several keywords: basic,
                // then topic, then advanced, then time-series. A tag containing the current
                // service's tag gets no button.
                if (cloudTag.getTag().contains("基础查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_base_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("专题")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_special_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("高级查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(cloudTag.getTag())) {
                    ll_adv_query_btn.setVisibility(View.VISIBLE);
                } else if (cloudTag.getTag().contains("时序查询")
                        && !cloudTag.getTag().contains(mBasicCloudService.tag)) {
                    ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }
            //更新当前位置的状态按钮
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                if (cloudService.tag.contains("基础查询")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_base_query_two.setText("基础查询中");
                                ll_base_querystate.setVisibility(View.VISIBLE);
                                ll_base_query_btn.setVisibility(View.GONE);
                            }
                            break;

                            case 1: {
                                //查询完成
                                ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                                iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                                tv_base_query_two.setText("基础查询结果");
                                ll_base_querystate.setVisibility(View.VISIBLE);
                                ll_base_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_base_querystate.setVisibility(View.GONE);
                                ll_base_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("专题")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_special_query_two.setText("专题查询中");
                                ll_special_querystate.setVisibility(View.VISIBLE);
                                ll_special_query_btn.setVisibility(View.GONE);
                            }
                            break;

                            case 1: {
                                //查询完成
                                ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                                iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                                tv_special_query_two.setText("专题查询结果");
                                ll_special_querystate.setVisibility(View.VISIBLE);
                                ll_special_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_special_querystate.setVisibility(View.GONE);
                                ll_special_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("高级查询")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                //高级查询背景切换为蓝色
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            case 1: {
                                //查询完成
                                //高级查询背景切换为橙色
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_vip_querystate.setVisibility(View.GONE);
                                ll_adv_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                } else if (cloudService.tag.contains("时序查询")) {
                    if (!cloudService.tag.equals(mBasicCloudService.tag)) {
                        //0:查询中，1:查询结果，其他值:查询
                        switch (cloudService.state) {
                            case 0: {
                                //查询中
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            case 1: {
                                //查询完成
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                            }
                            break;
                            default: {
                                ll_temporal_querystate.setVisibility(View.GONE);
                                ll_temporal_query_btn.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Normal mode shows the name as a serial number with a type suffix. Gallery mode shows the
     * name or, when empty, the gallery name. Any other mode leaves the views unchanged.
     */
    private void refreshNameTv(String name) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(name)) {
                    tv_cloud_num.setVisibility(View.GONE);
                } else {
                    // Only numeric names below the last stored bh plus 2 count as serial numbers.
                    // Example: last bh 41 means "42" shows as "NO.42" with a suffix, while "43"
                    // shows as plain text.
                    if (StringUtil.isNumeric(name) && (Integer.valueOf(name) < (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2))) {
                        tv_cloud_num.setText("NO." + name);
                        tv_cloud_type.setVisibility(View.VISIBLE);
                        // 根据查询类型显示尾缀
                        if (mBasicCloudService.tag.contains("省级基础")) {
                            tv_cloud_type.setText("省级基础");
                        } else if (mBasicCloudService.tag.contains("省级高级")) {
                            tv_cloud_type.setText("省级高级");
                        } else if (mBasicCloudService.tag.contains("高级查询")) {
                            tv_cloud_type.setText("高级查询");
                        } else if (mBasicCloudService.tag.contains("基础查询")) {
                            tv_cloud_type.setText("基础查询");
                        } else if (mBasicCloudService.tag.contains("专题")) {
                            tv_cloud_type.setText("专题查询");
                        } else {
                            tv_cloud_type.setText("");
                        }
                    } else {
                        tv_cloud_type.setVisibility(View.GONE);
                        tv_cloud_num.setText(name);
                    }
                }
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(name);
            }
        }
    }

    /**
     * The sort type must not be null, because a switch on a null enum throws NullPointerException.
     */
    private void refreshMjSortTypeView(SortType cloudSave_mj_sort_type) {
        switch (cloudSave_mj_sort_type) {
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);  // 降序
                break;
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);  // 升序
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);  // 无序
                break;
        }
    }

    /**
     * Same state codes as the bottom buttons. Here the two-button row is toggled instead of the
     * state panel's visibility.
     */
    private void refreshHighQueryView(int state) {
        //0:查询中，1:查询结果，其他值:点击查询
        switch (state) {
            case 0: {
                //查询中
                //高级查询背景切换为蓝色
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                //查询完成
                //高级查询背景切换为橙色
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                //恢复
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void refreshHighQuery() {
    }

    /**
     * A missing list or an index past its end leaves no item, so the source line is hidden. With
     * mIsShowSj the fixed label replaces the real source, but only when a source exists.
     */
    private void refreshCloudSource() {
        CloudQueryItem cloudQueryItem = null;
        if (!CollectionUtil.isEmpty(analyzeTypeList)) {
            if (selAnalyzeTypeIndex < analyzeTypeList.size()) {
                cloudQueryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
            }
        }
        String datasource = "";
        if (cloudQueryItem != null) {
            datasource = cloudQueryItem.getDatasource();
        }
        if (TextUtils.isEmpty(datasource)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            if (mIsShowSj) {
                tv_source.setText("数据来源：示例机构");
            } else {
                tv_source.setText("数据来源：" + datasource);
            }
        }
    }

    /**
     * Index 0 of picBytes is the layer picture, and index 1 is the image picture. The image
     * picture is used only when the list has exactly two entries. A null or empty list returns
     * before any view or selPicIndex changes.
     */
    private void refreshPic(int childIndex) {
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }
        // The picture container is made visible only by a layer picture. An image picture alone
        // does not show it.
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            // This method only ever sets the has-picture flags to true. A picture decoded in an
            // earlier call still counts here.
            hasLayerPic = true;
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }
        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }
        //显示对应数据
        if (childIndex == 0 && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (childIndex == -2 && hasImagePic) {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            selPicIndex = 1;
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = -1;
        }
    }
}
