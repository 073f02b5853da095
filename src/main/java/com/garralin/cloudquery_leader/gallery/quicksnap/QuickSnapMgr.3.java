package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.db2.TaskDao;
import app.recycler.ItemViewHolder;
import app.recycler.LoadMoreAdapter;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.util.FileUtil2;

/**
 * Manages the quick snap list screen. It binds gallery rows, handles share, collect, select and
 * delete actions, and opens a gallery on tap.
 */
public class QuickSnapMgr extends BaseLayout implements View.OnClickListener{

    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private com.wenld.multitypeadapter.CommonAdapter snapAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView snapRecycler;
    private ProgressDialog mProgress;
    private List<Gallery> galleries = new ArrayList<>();

    StringBuffer error = new StringBuffer();
    private boolean showDel;

    private ViewGroup quickSnapLayout;

    /**
     * When true, the list holds only collected galleries, which changes what un-collecting does in
     * the row handler.
     */
    private Boolean isCollect = false;



    /**
     * 初始化支持多种数据类型的 adapter
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new com.wenld.multitypeadapter.CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(final ItemViewHolder holder, final Gallery gallery, int position) {
                final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
                View transferListLayout =  holder.getView(R.id.list_item_layout);
                ImageView typeIcon = (ImageView) holder.getView(R.id.type_iv);
                // The icon depends on gallery type. For 909, an empty or null fromId means the
                // user's own snap, otherwise a shared one. Other types set no icon here.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        typeIcon.setImageResource(R.drawable.my_snap_icon_s);
                    }else {
                        typeIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    typeIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    typeIcon.setImageResource(R.drawable.daily_task_icon_s);
                }
                ImageView ivPic = (ImageView) holder.getView(R.id.img);
                TextView galleryNameTv = (TextView) holder.getView(R.id.gallery_name);
                TextView nameKeyTv = (TextView) holder.getView(R.id.name_key_tv);
                TextView nameTv = (TextView) holder.getView(R.id.name);
                TextView timeTv = (TextView) holder.getView(com.garralin.mobile.R.id.time);
                TextView applyTv = (TextView) holder.getView(R.id.is_apply);
                View lyShare = (View) holder.getView(R.id.ly_share);
                ImageView ivShare = (ImageView) holder.getView(R.id.iv_share);
                TextView tvShare = (TextView) holder.getView(R.id.tv_share);
                ImageView collectIv = (ImageView) holder.getView(R.id.collect_iv);
                ImageView selectIv = (ImageView) holder.getView(R.id.select_iv);
                Button btnDelete = (Button) holder.getView(R.id.btnDelete);
                if(showDel){
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                }else{
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                // This hides the collect icon in both modes, so only the select icon's visibility
                // depends on showDel.
                collectIv.setVisibility(View.GONE);

                View layoutStep = holder.getView(R.id.ly_step);
                ImageView ivStepStatus = (ImageView) holder.getView(R.id.iv_step);
                TextView tvStep = (TextView) holder.getView(R.id.tv_step);
                // Role "10007" swaps the gallery name and share area for the step status row and
                // uses darker text.
                boolean isNxYb = "10007".equals(mApp.getRoleId());
                if(!isNxYb){
                    galleryNameTv.setVisibility(View.VISIBLE);
                    layoutStep.setVisibility(View.GONE);
                    lyShare.setVisibility(View.VISIBLE);

                    nameTv.setTextColor(Color.parseColor("#8A8A8A"));
                    timeTv.setTextColor(Color.parseColor("#8A8A8A"));
                    
                } else{
                    galleryNameTv.setVisibility(View.GONE);
                    layoutStep.setVisibility(View.VISIBLE);
                    lyShare.setVisibility(View.GONE);

                    nameTv.setTextColor(Color.parseColor("#222222"));
                    timeTv.setTextColor(Color.parseColor("#222222"));

                    if(gallery.isApply()){//已提交
                        if("10007".equals(mApp.getRoleId())){
                            // Step thresholds: a step index below -1 shows rejected, -1 through 1
                            // show in progress, and 2 or above shows finished. For example, -2 is
                            // rejected, 0 is in progress and 3 is finished.
                            if(gallery.getStepIndex()<-1){ //已驳回
                                tvStep.setText("已驳回");
                                ivStepStatus.setImageResource(R.mipmap.red_warning);
                            }else if(gallery.getStepIndex()<2){ //办理中
                                tvStep.setText("办理中");
                                ivStepStatus.setImageResource(R.mipmap.blue_loadinbg);
                            }else {//已办结
                                tvStep.setText("已办结");
                                ivStepStatus.setImageResource(R.mipmap.green_finish);
                            }
                        }
                    } else {//未提交
                        tvStep.setText("未提交");
                        ivStepStatus.setImageResource(R.mipmap.blue_waitting);
                    }
                }
                ivShare.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(R.drawable.share_snap_or_task_icon_green)
                        .into(ivShare);
                tvShare.setTextColor(Color.parseColor("#3DCD5B"));

                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    ivPic.setImageResource(R.drawable.default_pic);
                } else {
                    Glide.with(mContext)
                            .load(gallery.getLastPicPath())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.default_pic)
                                    .error(R.drawable.error_pic))
                            .into(ivPic);
                }



                galleryNameTv.setText(gallery.getGalleryName());
                nameTv.setText(gallery.getName());
                try {
                    // lastModifyTime is parsed as epoch milliseconds. A null or non-numeric value
                    // falls into the catch and leaves the time blank.
                    timeTv.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                }catch (Exception e) {
                    e.printStackTrace();
                    timeTv.setText("");
                }

                // This must run after the generic text setters above, because type 908 rows
                // overwrite the gallery name and name with the tbbh and task type. These rows also
                // get no swipe delete menu.
                if (gallery.getGalleryType() == 908) {
                    swipeMenuLayout.setSwipeEnable(false);
                    nameKeyTv.setText("任务名称：");
                    galleryNameTv.setText(gallery.getTbbh());
                    nameTv.setText(gallery.getTaskType());

                } else {
                    nameKeyTv.setText("地点：");
                    swipeMenuLayout.setSwipeEnable(true);
                    swipeMenuLayout.setMenuOpen(true);
                }

                boolean isApply = gallery.isApply();
                // The apply label is always hidden. Its text and color are still set below.
                applyTv.setVisibility(View.GONE);

                if (isApply == true) {
                    applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                    applyTv.setText("已提交");
                } else {
                    applyTv.setTextColor(Color.RED);
                    applyTv.setText("未提交");
                }


                boolean isCollect = gallery.isCollect();
                if (isCollect == true) {
                    collectIv.setSelected(true);
                } else {
                    collectIv.setSelected(false);
                }

                boolean isSelected = gallery.isSelected();
                if (isSelected == true) {
                    selectIv.setSelected(true);
                } else {
                    selectIv.setSelected(false);
                }


                lyShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });

                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view and the model are flipped before the database write, and
                        // neither is flipped back if the write fails.
                        collectIv.setSelected(! collectIv.isSelected());
                        gallery.setCollect(! gallery.isCollect());
                        if (! TaskDao.getInstance(mContext).updateIsCollectById(gallery.getId(), gallery.isCollect(), error)) {
                            Toast.makeText(mContext, "error:"+String.valueOf(error), Toast.LENGTH_SHORT).show();
                        } else {
                            // When this view lists only collected items, un-collecting removes the
                            // row. This happens only after the database update succeeded.
                            if (QuickSnapMgr.this.isCollect && ! gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(! selectIv.isSelected());
                        gallery.setSelected(! gallery.isSelected());
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((SwipeMenuLayout) holder.itemView).closeMenu();
                        showComfrimDlg("是否确定删除？", new HighlightMessageDialog.HighlightDialogListener() {
                            @Override
                            public void onNegativeClick(HighlightMessageDialog dlg){
                                dlg.dismiss();
                            }

                            @Override
                            public void onPositiveClick(HighlightMessageDialog dlg){
                                dlg.dismiss();
                                // When not logged in online or without a network connection, the
                                // gallery is deleted only locally and the deletion is written as
                                // an OperRecord. The OperRecord is written only if the local
                                // delete succeeded.
                                if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                                    if (! TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //删除记录
                                        OperRecord operRecord = new OperRecord();
                                        operRecord.setId(UUID.randomUUID().toString());
                                        operRecord.setObjType(1);
                                        operRecord.setObjId(gallery.getId());
                                        operRecord.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        Object operUserId = SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        operRecord.setOperUserid((String)operUserId);
                                        operRecord.setOperOri(1);
                                        operRecord.setOperType(3);
                                        TaskDao.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(operRecord, error);
                                    }
                                    // The return keeps the offline branch from also running the
                                    // server deletion below.
                                    return;
                                }
                                // One progress dialog is created lazily and reused for later
                                // deletions.
                                if (mProgress == null) {
                                    mProgress = new ProgressDialog(mContext);
                                }
                                Common.SetProgressDialog(mProgress, 0);
                                mProgress.show();
                                // Server calls run on a worker thread. Dialog and list changes are
                                // posted back to the UI thread.
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isDel = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                        // Fly results are deleted only when the server deletion
                                        // succeeded and local typed media exists. If deleting them
                                        // fails, the whole delete counts as failed and the local
                                        // record is kept.
                                        if (isDel) {
                                            //服务端删除成功后，按本地检查结果再删除飞行结果
                                            if (TaskDao.getInstance(mContext).hasTypedMedia(gallery.getId(), error)) {
                                                isDel = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                            }
                                        }
                                        final boolean finalIsDel = isDel;
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgress.dismiss();
                                                if (finalIsDel) {
                                                    // The local record and the list row are removed only
                                                    // after the server side succeeded, so a failed
                                                    // server call leaves the item in place.
                                                    if (! TaskDao.getInstance(mContext).processInTransaction(gallery.getId(), error)) {
                                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        galleries.remove(gallery);
                                                        if (loadMoreAdapter != null) {
                                                            loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                } else {
                                                    ToastUtil.showMsg(mContext, "删除失败：" + error.toString());

                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });


                    }
                });

                transferListLayout.setOnClickListener(new ClickCallback() {
                    @Override
                    public void onViewClick(View v) {
                            // Each gallery's media lives in GALLERY_DIR_PATH/media/<id>. The
                            // directory is created if missing and made current before the gallery
                            // layout opens.
                            String fileName = new File(SurveyApp.GALLERY_DIR_PATH).getAbsolutePath() + File.separator + "media"+ File.separator + gallery.getId();
                            File file = new File(fileName);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            FileUtil2.setCurrentDir(file.getAbsolutePath());

                            // This layout is hidden before the gallery layout is shown for the
                            // tapped item.
                            hiddenLayout();

                            mUiMgr.getGalleryLayout().showLayout(gallery);
                    }
                });



            }
        };

        // snapAdapter is wrapped by LoadMoreAdapter, and notifications go through the wrapper. The
        // list passed to setItems is the same one the click handlers remove rows from.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        // Load more starts disabled. The listener only fires once it is turned on.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }




}
