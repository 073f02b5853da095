package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.NavGuideDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;
import app.util.FileUtil2;

/**
 * Layout that shows mBasicCloudService next to the other services of mCloudServiceRoot. It offers
 * rename, share, cloud analysis and navigation actions.
 */
public class CloudServiceDetailMgr extends BaseLayout{
    StringBuffer strErr;
    CloudService mBasicCloudService;

    private boolean mCanCancel;
    private boolean mCanAccept;

    private int mPrePhotoFrameHeight;


    private CloudServiceRoot mCloudServiceRoot;

    private LinearLayout ll_base_query_btn, ll_special_query_btn, ll_adv_query_btn, ll_temporal_query_btn, ll_vip_querystate;
    private View ll_base_querystate, ll_special_querystate, ll_temporal_querystate;

    //上下四个按钮的icon图标
    private ImageView iv_base_query, iv_high_query, iv_temporal_query, iv_cloud_analyse;
    //按钮的名称
    private TextView tv_base_query_two, tv_high_query_two, tv_temporal_query_two;

    /**
     * Hides all three rows first. Then it shows a start button for each provincial basic, advanced
     * or temporal tag the nodes offer, except the category of mBasicCloudService itself. State 0
     * shows the in-progress panel, 1 the result panel and anything else the start button.
     */
    private void refreshSjBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> mTags = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        // With no tags every row stays hidden, including the state rows of services already in
        // mCloudServiceRoot.
        if (CollectionUtil.isEmpty(mTags)) return;
        for (CloudTag tag : mTags) {
            if (tag.getTag().contains("省级基础") && !tag.getTag().contains(mBasicCloudService.tag)) {
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级高级") && !tag.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(tag.getTag())) {
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级时序") && !tag.getTag().contains(mBasicCloudService.tag)) {
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }

        }

        // This runs after the tag loop, so a service's state overrides the start-button visibility
        // set there. If several services fall in one category, the last one in the list decides
        // that row.
        for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
            if (cloudService.tag.contains("省级基础")) {
                // The service this screen already shows gets no button of its own.
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (cloudService.tag.contains("省级高级")) {
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (cloudService.tag.contains("省级时序")) {
                if (cloudService.tag.equals(mBasicCloudService.tag)) continue;
                switch (cloudService.state) {
                    case 0:
                        //查询中
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1:
                        //查询完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default:
                        //开始按钮
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }

        }


    }

    private void renameCloudService(String new_name){
        // Renaming needs both a network connection and an online login; if either is missing, only
        // a toast is shown.
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // The label shows the new name as soon as the checks pass, before RenameTask is handed to
        // the thread utility.
        refreshNameTv(new_name);

        ThreadUtil.runOnSubThreadC(new RenameTask(this, new_name));
    }

    // 重置云分析按钮图标
    private void resetCloudAnalyseIcon(){
        // Without a pending cancel or accept, the icon reflects the analyses stored for this
        // request id. Any success (state 1) shows the result icon, all failed (state 3) shows the
        // plain icon, and anything else shows in progress. For example, three analyses with states
        // 3, 3 and 0 give the in-progress icon.
        if (mCanCancel || mCanAccept) {
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            CloudServiceRoot localServices = new CloudServiceRoot();
            localServices.setRequestId(mCloudServiceRoot.getRequestId());
            // Fills localServices in place; when nothing is found the plain icon is shown.
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(localServices, strErr);
            if (localServices.getCloudServices().size() == 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                return;
            }

            List<String> succeedAnalyses = new ArrayList<>();
            List<String> failedAnalyses = new ArrayList<>();
            for (CloudService cloudService : localServices.getCloudServices()) {
                if (cloudService.state == 1) {
                    succeedAnalyses.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    failedAnalyses.add(cloudService.tag);
                }
            }
            if (succeedAnalyses.size() > 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
            } else if (failedAnalyses.size() == localServices.getCloudServices().size()) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            } else {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
            }
        }
    }

    // 保存截屏
    private boolean saveScreenBitmap(Bitmap bmp, String strPic, StringBuffer strErr) {
        // Clears strErr first so it holds only this call's errors. Returns false for a null bitmap
        // or an empty path. Any existing file at the path is deleted and rewritten as JPEG at
        // quality 70.
        if (strErr != null)
            strErr.setLength(0);
        if (bmp == null || TextUtils.isEmpty(strPic))
            return false;
        FileOutputStream fos = null;
        try {
            File file = new File(strPic);
            if (file.exists())
                file.delete();
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (strErr != null)
                strErr.append(e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (strErr != null)
                        strErr.append(e1.toString());
                    // A return in finally replaces the try block's return true, so a failed flush
                    // or close reports false even after compress has run.
                    return false;
                }
            }
        }
    }

    // 查看速拍
    private void seeQuickSnap(Gallery gallery){
        // 检查相册文件夹是否存在
        File temp = new File(SurveyApp.GALLERY_DIR_PATH);
        // Media for a gallery goes in GALLERY_DIR_PATH/media/<gallery id>. The folder is created
        // if absent and cleared before takeMedia runs.
        File tempMedia = new File(temp.getAbsolutePath() + File.separator
                + "media" + File.separator + gallery.getId());
        if(!tempMedia.exists()){
            tempMedia.mkdirs();
        }

        FileUtil2.clearDirectory(tempMedia.getAbsolutePath());
        takeMedia(gallery);
    }


    private void setPhotoFrame(){
        int width = DensityUtil.getScreenWidth(mContext);
        int height = mPrePhotoFrameHeight;

        // Skipped while mPrePhotoFrameHeight or the screen width is not positive, so no frame is
        // drawn at a zero size.
        if (width > 0 && height > 0) {
            BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left); // 对左上角边框绘图
        }
    }

    /**
     * 分享文字
     * @param text
     */
    private void shareWord(String text){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 添加分享内容标题
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the receiving app; the subject and text travel as
        // standard extras.
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    /**
     * 分享pdf
     * @param pdfPath
     */
    private void sharePdf(String pdfPath){
        Intent shareIntent = new Intent();
        // 分享发送的数据类型
        shareIntent.setAction(Intent.ACTION_SEND);

        // The file is passed as a file Uri with a wildcard MIME type.
        Uri contentUri = Uri.fromFile(new File(pdfPath));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("*/*");
        // 分享的内容
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // 分享到微信好友
        shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        // 分享到QQ好友
        shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    /**
     * 分享链接
     * @param link
     */
    private void shareLink(String link){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // 添加分享内容标题
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "f分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        Intent shareIntentChooser = Intent.createChooser(shareIntent, "分享");
        mContext.startActivity(shareIntentChooser);
    }

    private PopupWindow popupWindowChoose;

    // 弹出要进行的云分析类型选择窗口
    private void showAnalysePopupWindow(CloudServiceRoot cloudServiceRoot, List<CloudTag> analyseItems, View popupParent){
        // Tags that map to no service are dropped. With none left a tip is shown. With exactly
        // one, it is sent straight away without the popup. Otherwise the user picks from a list.
        final List<CloudService> selected = new ArrayList<>();
        for (CloudTag analyseItem : analyseItems) {
            CloudService service = CloudUtil.getCloudServiceFromTag(analyseItem);
            if (service != null) {
                selected.add(service);
            }
        }

        if(CollectionUtil.isEmpty(selected)){
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }

        if (selected.size() == 1) {
            List<String> requestServices = new ArrayList<>();
            requestServices.add(selected.get(0).tag);
            addCloudAnalyses(cloudServiceRoot, requestServices);
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_analyse_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View backView = view.findViewById(R.id.dialog_back);
        ImageView allIcon = view.findViewById(R.id.iv_choose_analyse_type_all);
        TextView sendView = view.findViewById(R.id.tv_analyse_type_send);
        com.wenld.multitypeadapter.CommonAdapter<CloudService> adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {

            @Override
            protected void convert(ItemViewHolder holder, final CloudService service, int position) {
                View item_layout = holder.getView(R.id.list_item_layout);
                ImageView icon = (ImageView) holder.getView(R.id.iv_select);
                TextView txt = (TextView) holder.getView(R.id.tv_name);

                icon.setImageResource(service.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                txt.setText(service.tag + "");
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is kept on the CloudService objects themselves, and the
                        // send button reads it from there.
                        service.isSelected = !service.isSelected;
                        notifyDataSetChanged();

                        // The "all" icon is ticked only while every item is selected.
                        allIcon.setImageResource(R.drawable.icon_select_yes);
                        for(CloudService service : selected){
                            if(!service.isSelected){
                                allIcon.setImageResource(R.drawable.icon_select_no);
                                break;
                            }
                        }
                    }
                });
            }
        };
        // The adapter, the "all" button and the send button all work on the same selected list, so
        // they see the same isSelected flags.
        adapter.setItems(selected);
        recyclerView.setAdapter(adapter);
        allIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only selects; tapping it again does not clear the selection.
                for(CloudService service : selected){
                    service.isSelected = true;
                }
                allIcon.setImageResource(R.drawable.icon_select_yes);
                adapter.notifyDataSetChanged();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> select = new ArrayList<>();
                for (CloudService service : selected) {
                    if (service.isSelected) {
                        select.add(service);
                    }
                }

                // Names are sent in list order. With nothing ticked, the popup stays open after
                // the tip.
                if (select.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (CloudService service : select) {
                        names.add(service.tag);
                    }
                    addCloudAnalyses(cloudServiceRoot, names);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindowChoose.dismiss();
            }
        });

        // Full-screen and focusable, shown from the top-left of popupParent's window. The field
        // holds it so the send and back listeners can dismiss it.
        popupWindowChoose = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(popupParent, Gravity.START|Gravity.TOP, 0, 0);
    }


    // 显示“导航”
    private void showGuideDialog(){
        NavGuideDialog navGuideDialog = new NavGuideDialog (mContext);
        navGuideDialog.setListener(new NavGuideDialog.NavGuideListener() {
            @Override
            public void onGuideSelected(int guideIndex) {
                intoGuideMap (guideIndex);
            }
        });
        navGuideDialog.show ();

        // The width is applied after show(), on the window the dialog already has.
        WindowManager.LayoutParams dialogParams = navGuideDialog.getWindow ().getAttributes ();
        // mContext must be an Activity here. The dialog takes 85% of the display width, e.g. 918
        // px on a 1080 px display.
        dialogParams.width = (int) (((Activity) mContext).getWindowManager ().getDefaultDisplay ().getWidth () * 0.85);
        navGuideDialog.getWindow ().setAttributes (dialogParams);
    }




}
