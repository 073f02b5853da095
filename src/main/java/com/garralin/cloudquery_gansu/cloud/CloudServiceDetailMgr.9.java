package com.garralin.cloudquery_gansu.cloud;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_gansu.BaseUiMgr;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.bean.CloudMod;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_gansu.cloud.bean.CloudTag;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.gallery.bean.Gallery;
import com.garralin.cloudquery_gansu.gallery.record.GalleryRecordHelper;
import com.garralin.cloudquery_gansu.util.BitmapUtils;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseUiMgr {

    private ImageView iv_base_query;
    private ImageView iv_cloud_analyse;
    private ImageView iv_high_query;
    private ImageView iv_temporal_query;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_base_query_btn;
    private View ll_base_querystate;
    private LinearLayout ll_special_query_btn;
    private View ll_special_querystate;
    private LinearLayout ll_temporal_query_btn;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_querystate;
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private CloudServiceRoot mCloudServiceRoot;
    private View photo_frame;
    private TextView tv_base_query_two;
    private TextView tv_high_query_two;
    private TextView tv_temporal_query_two;
    private boolean mCanAccept;
    private boolean mCanCancel;
    private int mPrePhotoFrameHeight;
    private StringBuffer strErr;


    private class NewVipCloudQueryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is always set. When the page is visible, the advanced query area is
            // refreshed at once and the flag is cleared. While the page is hidden, the flag stays
            // true.
            mHasNewVipQuery = true;
            if(CloudServiceDetailMgr.this.isVisible())
            {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    };




    /**
     * Every state panel and start button is hidden first, so each one shows only if a later step
     * turns it back on. If the cloud nodes yield no tags, all eight stay hidden, even for services
     * that already exist.
     */
    private void refreshSjBottomCloudBtn(){
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> listDistinctTag = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());
        if(!CollectionUtil.isEmpty(listDistinctTag))
        {
            for(CloudTag ct : listDistinctTag)
            {
                // The test is by substring. A node tag that contains this page's own tag is
                // skipped, so the page never offers a button for its own kind.
                if(ct.getTag().contains("省级基础")&&!ct.getTag().contains(mBasicCloudService.tag)){
                    ll_base_query_btn.setVisibility(View.VISIBLE);
                }
                else if(ct.getTag().contains("省级高级")&&!ct.getTag().contains(mBasicCloudService.tag) && !mBasicCloudService.tag.contains(ct.getTag())){
                    ll_adv_query_btn.setVisibility(View.VISIBLE);
                }
                else if(ct.getTag().contains("省级时序")&&!ct.getTag().contains(mBasicCloudService.tag)){
                    ll_temporal_query_btn.setVisibility(View.VISIBLE);
                }
            }

            // This loop runs after the node loop so that a stored service's state overrides the
            // plain button set above. If several services share a kind, the last one in the list
            // decides that kind's panel.
            for(CloudService cloudService:mCloudServiceRoot.getCloudServices()){
                if(cloudService.tag.contains("省级基础")){//基础查询
                    // This uses exact equality, unlike the substring tests in the node loop.
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        // State 0 shows the running panel and state 1 shows the result panel. Any
                        // other state hides the panel and shows the start button again.
                        switch (cloudService.state){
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
                                break;
                        }
                    }
                }
                else if(cloudService.tag.contains("省级高级")){//高级查询
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        switch (cloudService.state){
                            case 0:
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_high_query_two.setText("高级查询中");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:
                                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                                tv_high_query_two.setText("高级查询结果");
                                ll_vip_querystate.setVisibility(View.VISIBLE);
                                ll_adv_query_btn.setVisibility(View.GONE);
                                break;
                            default:
                                ll_vip_querystate.setVisibility(View.GONE);
                                ll_adv_query_btn.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                else if(cloudService.tag.contains("省级时序")){//时序查询
                    if(!cloudService.tag.equals(mBasicCloudService.tag)){
                        switch (cloudService.state){
                            case 0:
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                                iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                                tv_temporal_query_two.setText("时序查询中");
                                ll_temporal_querystate.setVisibility(View.VISIBLE);
                                ll_temporal_query_btn.setVisibility(View.GONE);
                                break;
                            case 1:
                                ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                                iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                                tv_temporal_query_two.setText("时序查询结果");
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

        }
    }






    /**
     * The name changes on screen before the server call. If either the server or the local
     * database rejects it, the label reverts to bh, and bh is updated only after both succeed.
     * When there is no network or the login is offline, the method only shows a toast and the
     * label is left as it was.
     */
    private void renameCloudService(final String newName){
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            refreshNameTv(newName);
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean isOK = mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, newName, strErr);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isOK)
                            {
                                // The local database is written only after the server accepted the
                                // name, so the stored name never gets ahead of the server.
                                boolean isOk = CloudDbManager.getInstance(mContext.getApplicationContext()).renameCloudServiceNameByRequestId(mBasicCloudService.requestId, newName, strErr);
                                if(isOk)
                                {
                                    mBasicCloudService.bh=newName;
                                    // Only in Normal mode are other screens told of the new name.
                                    // They can match it by id or requestId.
                                    if(mCloudMod == CloudMod.Normal) {
                                        Intent intent = new Intent("cloud.rename");
                                        intent.putExtra("id", mBasicCloudService.id);
                                        intent.putExtra("requestId", mBasicCloudService.requestId);
                                        intent.putExtra("bh", newName);
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                                else
                                {
                                    refreshNameTv(mBasicCloudService.bh);
                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                }
                            }
                            else//失败恢复
                            {
                                refreshNameTv(mBasicCloudService.bh);
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * If mCanCancel or mCanAccept is set, the plain icon is shown with no database read. Otherwise
     * the services are reloaded by requestId and the icon follows their states. For example,
     * states {0, 1} give the result icon, {3, 3} give the plain icon, and {3, 0} give the
     * in-progress icon.
     */
    private void resetCloudAnalyseIcon()
    {
        if(mCanCancel || mCanAccept)
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        else
        {
            CloudServiceRoot rootTemp = new CloudServiceRoot();
            rootTemp.setRequestId(mCloudServiceRoot.getRequestId());
            //从数据库再取一遍
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(rootTemp, strErr);

            // When no services are found for this requestId, the plain icon is shown.
            if(rootTemp.getCloudServices().size() == 0)
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
            else
            {
                List<String> listCompletedService = new ArrayList<>();
                List<String> listToOpenService = new ArrayList<>();

                for(CloudService sbli:rootTemp.getCloudServices())
                {
                    if(sbli.state==1)
                        listCompletedService.add(sbli.tag);
                    else if(sbli.state==3)
                        listToOpenService.add(sbli.tag);
                }

                // One completed service (state 1) is enough for the result icon. This check comes
                // before the all-state-3 check.
                if(listCompletedService.size()>0)
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
                else if(listToOpenService.size()==rootTemp.getCloudServices().size())
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);

                else
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
            }
        }
    }

    /**
     * Returns false without touching the disk when the bitmap is null or the path is empty. strErr
     * is cleared first, so afterwards it holds only this call's errors.
     */
    private boolean saveScreenBitmap(Bitmap bmp, String strScreenPath, StringBuffer strErr)
    {
        boolean bOK = false;
        if(strErr != null)
            strErr.setLength(0);

        if(bmp == null)
            return bOK;

        if(TextUtils.isEmpty(strScreenPath))
            return bOK;
        FileOutputStream fos = null;
        try
        {
            File file =new File(strScreenPath);
            // Any existing file at the path is removed before it is written again.
            if(file.exists())
                file.delete();

            fos = new FileOutputStream(file);
            if(null != fos)
            {
                // The image is written as JPEG at quality 70.
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                bOK = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();

            if(strErr != null)
                strErr.append(e.toString());
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.flush();
                    fos.close();
                    fos = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();

                if(strErr != null)
                    strErr.append(e.toString());
                // If flush or close fails, the result becomes false even though compress already
                // ran.
                bOK = false;
            }
        }
        return  bOK;
    }

    /**
     * The media folder is GALLERY_DIR_PATH/media/<gallery id>. It is created when missing, and the
     * record path is set before takeMedia is called.
     */
    private void seeQuickSnap(Gallery gallery) {
        File file = new File(SurveyApp.GALLERY_DIR_PATH);
        file = new File(file.getAbsolutePath() + File.separator + "media"
                + File.separator + gallery.getId());
        if (!file.exists()) {
            file.mkdirs();
        }
        GalleryRecordHelper.setRecordPath(file.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * Provincial query tags get no frame, and their background is cleared.
     */
    private void setPhotoFrame() {
        //省级查询类不画相册框
        if (Common.CLOUD_TAG.equals("省级基础")||Common.CLOUD_TAG.equals("省级高级")
                ||Common.CLOUD_TAG.equals("省级时序")) {
            photo_frame.setBackground(null);
        }else{
            final int width = DensityUtil.getScreenWidth(mContext);
            final int height = mPrePhotoFrameHeight;

            // The frame is drawn only when the screen width and mPrePhotoFrameHeight are both
            // positive. Otherwise the background is left as it was.
            if (width > 0 && height > 0) {
                Bitmap albumFrame = BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
                photo_frame.setBackground(new BitmapDrawable(albumFrame));
            }
        }
    }

    private void shareLink(String url) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 
        share_intent.setType("text/plain");    //设置分享内容的类型 
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");    //添加分享内容标题 
        share_intent.putExtra(Intent.EXTRA_TEXT, url);    //添加分享内容 
        //创建分享的Dialog 
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    /**
     * The path is sent as plain text, not as a file attachment.
     */
    private void shareWord(String wordPath) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 
        share_intent.setType("text/plain");    //设置分享内容的类型 
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");    //添加分享内容标题 
        share_intent.putExtra(Intent.EXTRA_TEXT, wordPath);    //添加分享内容 
        //创建分享的Dialog 
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    private void sharePdf(String filePath) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);    //设置分享行为 

        Uri uri = Uri.fromFile(new File(filePath));

        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //set type
        share_intent.setType("*/*");
        //set uri
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);
        //set component
        share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        share_intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));

        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "分享");
        mContext.startActivity(share_intent);
    }

    /**
     * This is assigned only when the multi-item popup is built. The send and back handlers dismiss
     * it through this field.
     */
    private PopupWindow popupWindowChoose = null; // 选择分析项
    /**
     * Tags that map to no service are dropped. With none left, a toast is shown. With exactly one,
     * it is submitted at once without a popup. With more, a full-screen checklist opens.
     */
    private void showAnalysePopupWindow(final CloudServiceRoot root,List<CloudTag> list,View parent){
        final List<CloudService> selectableServices = new ArrayList<>();
        for(CloudTag ct:list){
            CloudService cs = CloudUtil.getCloudServiceFromTag(ct);
            if(cs!=null)
                selectableServices.add(cs);
        }

        if(CollectionUtil.isEmpty(selectableServices)){
            ToastUtil.showMsg(mContext, "无云分析项");
        }else if(selectableServices.size() == 1){
            List<String> serviceTags = new ArrayList<>();
            serviceTags.add(selectableServices.get(0).tag);
            addCloudAnalyses(root, serviceTags);
        }else{
            View contentView = LayoutInflater.from(mContext).inflate(
                    R.layout.choose_analyse_type_dialog_layout, null);

            RecyclerView mRecyclerView= (RecyclerView)contentView.findViewById(R.id.recycler_analyse_type);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            View back = contentView.findViewById(R.id.dialog_back);
            final ImageView iv_check_all = (ImageView) contentView.findViewById(R.id.iv_choose_analyse_type_all);
            TextView tvSend = (TextView)contentView.findViewById(R.id.tv_analyse_type_send);

            final com.wenld.multitypeadapter.a_2<CloudService> adapter = new com.wenld.multitypeadapter.a_2<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
                @Override
                protected void a(com.wenld.multitypeadapter.a.e viewHolder1, final CloudService service, int position) {
                    View rl = viewHolder1.a(R.id.list_item_layout);
                    final ImageView iv_select = (ImageView) viewHolder1.a(R.id.iv_select);
                    TextView tv_name = (TextView) viewHolder1.a(R.id.tv_name);

                    if(service.isSelected){
                        iv_select.setImageResource(R.drawable.icon_select_yes);
                    }else{
                        iv_select.setImageResource(R.drawable.icon_select_no);
                    }

                    tv_name.setText("" + service.tag);

                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection is kept on the CloudService object itself, so it
                            // survives redraws of the list.
                            service.isSelected = !service.isSelected;

                            notifyDataSetChanged();
                            // The select-all icon starts as checked and turns unchecked if any
                            // item is unselected, so it shows checked only when every item is
                            // selected.
                            iv_check_all.setImageResource(R.drawable.icon_select_yes);
                            for(CloudService service:selectableServices){
                                if(!service.isSelected)
                                    iv_check_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    });
                }
            };

            adapter.a(selectableServices);
            mRecyclerView.setAdapter(adapter);

            // Select-all only ever selects. Tapping it again does not clear the items.
            iv_check_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for(CloudService service:selectableServices){
                        service.isSelected = true;
                    }
                    iv_check_all.setImageResource(R.drawable.icon_select_yes);
                    adapter.notifyDataSetChanged();
                }
            });

            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CloudService> selected = new ArrayList<>();
                    for(CloudService cs:selectableServices){
                        if(cs.isSelected){
                            selected.add(cs);
                        }
                    }

                    // Sending needs at least one item. With none selected, the popup stays open
                    // and a toast is shown.
                    if(selected.size() > 0){
                        List<String> serviceTags = new ArrayList<>();
                        for(CloudService service:selected){
                            serviceTags.add(service.tag);
                        }

                        addCloudAnalyses(root, serviceTags);

                        popupWindowChoose.dismiss();
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                    }
                }
            });

            back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    popupWindowChoose.dismiss();
                }
            });

            // 新建PopupWindow实例， 全屏显示
            popupWindowChoose = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);
            // The popup is anchored at the top-left of the parent's window and fills it.
            popupWindowChoose.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);

        }
    }
}
