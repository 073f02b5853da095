package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 云端查询-服务详情
 */
public class CloudServiceDetailMgr extends BaseLayout {

    //当前云端查询服务
    CloudService mBasicCloudService;

    //服务列表基础
    private CloudServiceRoot mCloudServiceRoot;

    //服务详情工具类---start
    CloudMod mCloudMod;
    /**
     * This is the fallback title in Gallery mode when no name is passed.
     */
    private String mGalleryName;

    ProgressDialog mProgressDialog;
    /**
     * -1 means no picture shown, 0 the layer picture and 1 the image picture, as set by
     * refreshPic.
     */
    private int selPicIndex;

    private View ll_base_querystate;
    private LinearLayout ll_base_query_btn;
    private TextView tv_base_query_two;
    private ImageView iv_base_query;

    private View ll_special_querystate;
    private LinearLayout ll_special_query_btn;
    private TextView tv_special_query_two;
    private ImageView iv_special_query;

    private View ll_temporal_querystate;
    private LinearLayout ll_temporal_query_btn;
    private TextView tv_temporal_query_two;
    private ImageView iv_temporal_query;

    private LinearLayout ll_vip_twobtn;

    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_adv_query_btn;
    private TextView tv_high_query_two;
    private ImageView iv_high_query;
    private TextView tv_source;

    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer;
    private PhotoView photoview_image;
    /**
     * These become true once the matching picture has been decoded and set.
     */
    private boolean hasLayerPic, hasImagePic;
    private int selAnalyzeTypeIndex;
    private List<byte[]> picBytes;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private ImageView iv_table_top_right;
    //服务详情工具类---end

    StringBuffer strErr;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    /**
     * This flag selects which bottom-button refresh runs.
     */
    private boolean mIsShowSj;

    /**
     * 重新请求云端数据
     *
     * @param service
     */
    private void reQuery(CloudService service) {
        // A null service cannot be resent, so the user is told and nothing else happens.
        if (service == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // With no wkt, the stored row is loaded by id and its WKB shape is converted. If that
        // still yields nothing, the method returns before the progress dialog is shown.
        if (TextUtils.isEmpty(service.wkt)) {
            CloudDbManager manager = CloudDbManager.getInstance(mContext);
            if (manager.getCloudQuerysFromDbById(service, strErr)) {
                service.wkt = GeometryUtil.getWktFromWkb(service.shape);
            }
            if (TextUtils.isEmpty(service.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }

        // The dialog is created once and reused on later resends.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        // The resend runs off the main thread, and the progress dialog is left showing when this
        // method returns.
        ThreadUtil.runOnSubThreadS(new ResendTask(this, service));
    }

    /**
     * 重新请求云端数据+重新请求根数据+显示对应组合查询数据
     *
     * @param cloudServiceRoot
     * @param mergeTag         合并的服务tag
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String mergeTag) {
        // A missing root, empty merge tag or empty service list stops the resend before any
        // database access.
        if (cloudServiceRoot == null || TextUtils.isEmpty(mergeTag)
                || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        // 如果有同合并tag服务，则合并请求参数并重新请求服务详情数据
        CloudService sameTagService = null;
        for (CloudService service1 : cloudServiceRoot.getCloudServices()) {
            // The first service whose tag contains mergeTag wins. A match is re-sent under its own
            // id instead of creating a new service.
            if (service1.tag.contains(mergeTag)) {
                sameTagService = service1;
                break;
            }
        }
        if (sameTagService != null) {
            // The matched service's tag and analyze type are replaced with the values built from
            // the node tag for mergeTag, so the resend asks for the merged combination.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mergeTag, mApp.getCloudNodeList());
            sameTagService.tag = cloudTag.getTag();
            sameTagService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(sameTagService);
            return;
        }

        CloudService rootService = new CloudService();
        // Only the first service's id is used. The database lookup fills the remaining fields of
        // rootService, and the new request copies them.
        rootService.id = cloudServiceRoot.getCloudServices().get(0).id; // 只需id，以获取数据库中的服务
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        if (manager.getCloudQuerysFromDbById(rootService, strErr)) {
            CloudService service = CloudUtil.getCloudServiceFromTag(CloudUtil.getCloudTagFromNodes(mergeTag, mApp.getCloudNodeList()));

            // 重新请求时新生成id，其余参数沿用已有服务
            service.id = UUID.randomUUID().toString();
            service.requestId = rootService.requestId;
            service.bh = rootService.bh;
            // On tablets the picture size is fixed at 530 x 426. On phones the size set by
            // getCloudServiceFromTag is kept.
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            service.type = rootService.type;
            service.isCoorTrans = rootService.isCoorTrans;
            service.shape = rootService.shape;
            // Deriving wkt here lets reQuery(CloudService) skip its own database lookup for the
            // query range.
            service.wkt = GeometryUtil.getWktFromWkb(service.shape);
            service.mj = rootService.mj;
            service.radius = rootService.radius;
            service.centerLat = rootService.centerLat;
            service.centerLon = rootService.centerLon;
            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            service.mod = rootService.mod;
            service.fromId = rootService.fromId;
            service.shareId = rootService.shareId;
            service.isFavorite = rootService.isFavorite;
            // typeMark is reset to 0 on every resent service rather than copied from the root.
            service.typeMark = 0;
            reQuery(service);
        } else {
            // strErr holds the reason the database lookup failed.
            ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
        }
    }

    /**
     * 刷新底部云端查询按钮
     */
    private void refreshBottomCloudBtn() {
        if (mIsShowSj) {
            refreshSjBottomCloudBtn();
        } else {
            refreshNationBottomCloudBtn();
        }
    }

    /**
     * The root is reloaded from the database first, because the bottom buttons and analyse icon
     * read mCloudServiceRoot.
     */
    final void refreshCloudServiceRoot() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        manager.getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);

        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    private void refreshCloudSource() {
        String source = "";
        // An index past the end of the list, or an empty list, hides the data source line.
        if (!CollectionUtil.isEmpty(analyzeTypeList)
                && selAnalyzeTypeIndex < analyzeTypeList.size()) {
            CloudAnalyseEntity analyseEntity = analyzeTypeList.get(selAnalyzeTypeIndex);
            CloudQueryItem cloudQueryItem = analyseEntity.cloudQueryItem;
            if (cloudQueryItem != null) {
                source = cloudQueryItem.getDatasource();
            }
        }

        if (TextUtils.isEmpty(source)) {
            tv_source.setVisibility(View.GONE);
        } else {
            tv_source.setVisibility(View.VISIBLE);
            tv_source.setText("数据来源：" + source);
        }
    }

    private void refreshHighQuery() {

    }

    /**
     * tryCount 0 shows advanced query in progress, 1 shows finished, and any other value shows
     * only the request button.
     */
    private void refreshHighQueryView(int tryCount) {
        switch (tryCount) {
            case 0:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;

            default:
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sort types not listed leave the current icon unchanged.
     */
    private void refreshMjSortTypeView(SortType sortType) {
        switch (sortType) {
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
        }
    }

    final void refreshNameTv(String name) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(name)) {
                tv_cloud_num.setVisibility(View.GONE);
                return;
            } else {
                // A numeric name counts as a request number only when it is below the last stored
                // bh plus 2. For example, with a last bh of 10, the names "1" to "11" show as
                // "NO.x" with a type label, and "12" shows as plain text.
                if (StringUtil.isNumeric(name)
                        && Integer.valueOf(name) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                    tv_cloud_num.setText("NO." + name);
                    tv_cloud_type.setVisibility(View.VISIBLE);
                    // Checks run in this order and the first matching label is used. A tag
                    // matching none of them shows an empty label.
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
                    return;
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                }
            }
            // Non-numeric or out-of-range names are shown as given, without a type label.
            tv_cloud_num.setText(name);

        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            // In Gallery mode an empty name falls back to mGalleryName, or to "" when that is
            // unset.
            if (TextUtils.isEmpty(name)) {
                name = StringUtil.getString(mGalleryName, "");
            }
            tv_cloud_num.setText(name);
        }

    }

    /**
     * Every state view and button is hidden first. The configured tags then decide which buttons
     * may appear, and the existing services' states override that. Running the two loops in the
     * other order would lose the state display.
     */
    private void refreshNationBottomCloudBtn() {
        // 查询进度：隐藏
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> allTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(allTags)) {
            return;
        }

        for (CloudTag t : allTags) {
            // A node tag that contains the current service's tag is the current kind, so it gets
            // no button. The else-if chain tests each tag against the first keyword it contains
            // only.
            if (t.getTag().contains("基础查询")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("专题")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_special_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("高级查询")
                    && !t.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(t.getTag())) {// 若已含高级查询，不显示"高级查询"
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (t.getTag().contains("时序查询")
                    && !t.getTag().contains(mBasicCloudService.tag)) {
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        for (CloudService m : mCloudServiceRoot.getCloudServices()) {
            if (m.tag.contains("基础查询")) {
                // 基础查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                // State 0 means in progress and 1 means done. Any other value shows the request
                // button again. When several services share a kind, the last one in the list
                // decides.
                switch (m.state) {
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                }
            } else if (m.tag.contains("专题")) {
                // 专题服务
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_special_query_two.setText("专题查询中");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                        iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                        tv_special_query_two.setText("专题查询结果");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_special_querystate.setVisibility(View.GONE);
                        ll_special_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (m.tag.contains("高级查询")) {
                // vip服务----高级查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        // 查询进度：显示
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        // 查询进度：显示
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (m.tag.contains("时序查询")) {
                // vip服务----时序查询
                if (m.tag.equals(mBasicCloudService.tag)) {
                    continue;
                }
                switch (m.state) {
                    case 0:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        // 查询进度：显示
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        // 查询进度：显示
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /** 刷新图片 */
    private void refreshPic(int index) {
        // A null or empty list leaves the pictures and selPicIndex exactly as they were.
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }
        // Entry 0 is the layer picture. Entry 1 is the image picture and is read only when the
        // list has exactly two entries.
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            // These flags are only set to true here. A later call with an empty entry keeps the
            // earlier bitmap and flag.
            hasLayerPic = true;
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }
        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }
        // 0：显示图层图片；-2：显示影像图片；其余都不显示
        if (index == 0 && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (index == -2 && hasImagePic) {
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
