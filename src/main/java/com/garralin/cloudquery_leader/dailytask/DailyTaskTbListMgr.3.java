package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db2.TaskDao;
import app.util.FileUtil2;
import com.garralin.cloudquery_leader.util.ClickCallback;
import app.recycler.LoadMoreAdapter;
import app.recycler.ItemViewHolder;

public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener{
    private ViewGroup mDailyTaskTbListLayout;

    private ProgressDialog mProgress;
    private TaskBiz mTaskBiz;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * One backing list per business id: 2 Wjbs, 3 Xc, 4 Jg, 5 Xfjb, 6 Dczf, -7 Lzgd, 7 Jflz.
     * Deletion removes from the list whose id matches the project.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();

    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();

    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();

    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();
    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();

    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Shared error buffer that every TaskDao and logic call in this class writes into; its text is
     * what the failure toasts display.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Binds one project row. Labels, time source, area units and swipe rules depend on mTaskBiz's
     * id, while detail and delete dispatch on the project's biz id. position is both the displayed
     * number minus one and the list index used on delete.
     */
    private void adapterConvert(ItemViewHolder holder, final TaskPrj prj, final int position) {
        final SwipeMenuLayout swipeMenu = (SwipeMenuLayout) holder.itemView;
        final View layout_itemPrj = holder.getView(R.id.list_item_layout);
        final View ly_prj_info = layout_itemPrj.findViewById(R.id.ly_prj_info);
        final ImageView prj_imageView = (ImageView) layout_itemPrj.findViewById(R.id.item_task_prj_iv);
        final TextView prj_imageTv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_tv);

        prj_imageView.setVisibility(View.GONE);
        prj_imageTv.setVisibility(View.GONE);

        final ImageView prj_numImg = (ImageView) layout_itemPrj.findViewById(R.id.item_task_num_iv);
        final TextView prj_numTv = (TextView) layout_itemPrj.findViewById(R.id.item_task_num_tv);
        String num = String.valueOf(position + 1);
        float size = 22;
        // Font size shrinks with the digit count of the 1-based row number. Position 999 gives
        // "1000", four digits, size 16. Position 9999 gives "10000", size 13. Anything shorter
        // stays at 22, and six digits also fall back to 22.
        if (num.length() == 4) {
            size = 16;
        }else if (num.length() == 5) {
            size = 13;
        }
        prj_numTv.setTextSize(size);
        prj_numTv.setText(num);

        final TextView name_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_name_tv);
        final TextView time_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_time_tv);
        final TextView area_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_area_tv);
        final TextView state_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_state_tv);
        final TextView dcstate_tv = (TextView) layout_itemPrj.findViewById(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = (Button) holder.getView(R.id.btnDelete);
        View ly_share = holder.getView(R.id.ly_share);
        state_tv.setText(Gallery.getStrState(prj.getState()));
        // Default colouring by getState: 1 blue, 2 green, anything else red. Some businesses
        // override this below.
        switch (prj.getState()){
            case 1:
                state_tv.setTextColor(0xFF4287FF);
                break;
            case 2:
                state_tv.setTextColor(0xFF2AA300);
                break;
            default:
                state_tv.setTextColor(0xFFFF5858);
                break;
        }

        if ("5".equals(mTaskBiz.getId())) {
            // Business "5" assumes every project is a TaskXfjbPrj, since the cast is not guarded.
            // A missing code shows a placeholder saying the number is generated on submit.
            String code = StringUtil.getString(((TaskXfjbPrj)prj).getCode(), "编号（提交后生成）");
            name_tv.setText(code);
        } else if("6".equals(mTaskBiz.getId())){
            String address = "";
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                address = prj.getPrjName();
            } else {
                // The address is read only when the project name is empty, and the cast assumes a
                // TaskDczfPrj for business "6".
                address = StringUtil.getString(((TaskDczfPrj)prj).getAddress(), "");
            }
            name_tv.setText(address);
        }
        else if("-7".equals(mTaskBiz.getId())){
            if(prj instanceof TaskLzgdPrj) {
                String address = ((TaskLzgdPrj) prj).getTbbh();
                address = StringUtil.getString(address, "");
                name_tv.setText(address);
            }
        }
        else if("7".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskJflzPrj) {
                String tbbh = ((TaskJflzPrj) prj).getTbbh();
                tbbh = StringUtil.getString(tbbh, "");
                name_tv.setText(tbbh);
            }
        }
        else {
            String name = prj.getPrjName();
            name = StringUtil.getString(name, "");
            name_tv.setText(name);
        }
        // A missing or unparsable create time becomes 0, and 0 is treated below as "no time"
        // rather than the epoch.
        long nTime = StringUtil.getLong(prj.getCreateTime(), 0);
        if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            String time = "";
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj taskDczfPrj = (TaskDczfPrj) prj;
                long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                // Source type 1 shows only the create time. Other sources prefer the assign time
                // and fall back to the create time. If neither is positive, the text is left
                // empty.
                if (1 == taskDczfPrj.getSourceType()) {
                    if (0 != nTime) {
                        time = sdf.format(new Date(nTime));
                    }
                } else {
                    if (0 < assignTime) {
                        time = sdf.format(new Date(assignTime));
                    } else if (0 < nTime) {
                        time = sdf.format(new Date(nTime));
                    }
                }
                time_tv.setText(time);
            }
            else if(prj instanceof TaskLzgdPrj){
                // For "-7" the time field is reused to show getFwzl, not a time.
                TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj)prj;
                time = StringUtil.getString(taskLzgdPrj.getFwzl(),"");
                time_tv.setText(time);
            }
            dcstate_tv.setVisibility(View.VISIBLE);
            // In this branch state_tv is rewritten with the submit state and recoloured from
            // tjState (0 red, anything else green), replacing the text and colour set from
            // getState above. dcstate_tv carries getState instead.
            state_tv.setText(Gallery.getStrTjState(prj.getTjState()));
            dcstate_tv.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()){
                case 1:
                    dcstate_tv.setTextColor(0xFF2AA300);
                    break;
                case 4:
                    dcstate_tv.setTextColor(0xFF4287FF);
                    break;
                default:
                    dcstate_tv.setTextColor(0xFFFF5858);
                    break;
            }
            if (prj.getTjState() == 0) {
                state_tv.setTextColor(0xFFFF5858);
            } else {
                state_tv.setTextColor(0xFF2AA300);
            }
            // Within this branch the share entry is shown only for "6"; "-7" and "7" hide it.
            ly_share.setVisibility("6".equals(mTaskBiz.getId()) ? View.VISIBLE : View.GONE);
        } else {
            String time = "";
            if(0 != nTime){
                time = sdf.format(new Date(nTime));
            }
            time_tv.setText(time);
            dcstate_tv.setVisibility(View.GONE);
            ly_share.setVisibility(View.GONE);
        }
        Gallery gallery = new Gallery();
        // The last picture is looked up in the database on every bind, into a throwaway Gallery.
        // An empty path shows the default drawable instead of going through Glide.
        TaskDao.getInstance(mContext.getApplicationContext()).loadTaskLastPic(prj.getId(), prj.getBizId(), gallery, strErr);
        if (TextUtils.isEmpty(gallery.getLastPicPath())) {
            prj_imageView.setImageResource(R.drawable.default_pic);
        } else {
            //显示图片
            Glide.with(mContext).load(gallery.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(prj_imageView);
        }
        // An empty area is shown as not yet drawn, in red. Otherwise the value gets 亩, or 平方米 for
        // "-7" and "7", though the field is hidden for those two below.
        if (TextUtils.isEmpty(prj.getArea())) {
            area_tv.setTextColor(0xFFFF5858);
            area_tv.setText("未勾绘");
        } else {
            area_tv.setTextColor(0xFF999999);
            String strArea = "亩";
            if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                strArea = "平方米";
            area_tv.setText(StringUtil.getString(prj.getArea(), "0") + strArea);
        }
        if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
            area_tv.setVisibility(View.GONE);
        }
        // Other businesses allow swiping only for projects that report canDelete.
        swipeMenu.setSwipeEnable(prj.canDelete() ? true : false);
        // Swipe is forced on for "-7" and "7" whatever canDelete returns. For "7" the delete
        // button still checks canDelete below.
        if("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())){
            swipeMenu.setSwipeEnable(true);
        }
        layout_itemPrj.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // The project's gallery folder is created if absent and then emptied, so the
                // detail view always starts from an empty directory for this id.
                File file = new File(SurveyApp.GALLERY_DIR_PATH);
                File _file = new File(file.getAbsolutePath() + File.separator + prj.getId());
                if (!_file.exists())
                    _file.mkdirs();
                FileUtil2.cleanDirectory(_file.getAbsolutePath());
                // This layout is hidden before the detail layout is shown.
                hiddenLayout();
                Gallery gallery = null;
                // The detail type and loader are chosen from the project's own biz id, not
                // mTaskBiz. Each branch fills a fresh Tb or Fw object before showing it.
                if("2".equals(prj.getBizId())){
                    TaskWjbsTb tb = new TaskWjbsTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).getWjbsTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("3".equals(prj.getBizId())){
                    TaskXcJgTb tb = new TaskXcJgTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).queryRcxcTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("4".equals(prj.getBizId())){
                    TaskXcJgTb tb = new TaskXcJgTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadXmjgTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("5".equals(prj.getBizId())){
                    TaskXfjbTb tb = new TaskXfjbTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadXfjbTbByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("6".equals(prj.getBizId())){
                    TaskDczfTb tb = new TaskDczfTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("-7".equals(prj.getBizId())) {
                    TaskLzgdTb tb = new TaskLzgdTb();
                    gallery = tb;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadLzgdTbMain(prj.getId(), tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                } else if("7".equals(prj.getBizId())){
                    TaskJflzFw fw = new TaskJflzFw();
                    gallery = fw;
                    TaskDao.getInstance(mContext.getApplicationContext()).loadJflzFwMainByPrjId(prj.getId(), fw, strErr);
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj, gallery);
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeMenu.closeMenu();
                // Deletion goes ahead for any project that canDelete, and for business "-7"
                // regardless of that flag.
                if(prj.canDelete() || "-7".equals(mTaskBiz.getId())){
                    //删除单个的任务数据
                    showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();

                            // One progress dialog is created lazily and reused for every later
                            // delete in this layout.
                            if (mProgress == null)
                                mProgress = new ProgressDialog(mContext);
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            // The media check and server deletes run off the UI thread. The dialog
                            // dismissal, list changes and counters are posted back to the UI
                            // thread.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isOkRuning = true;
                                    // Flight results are deleted only when the gallery has typed
                                    // media. If that delete fails, isOkRuning stays false, the
                                    // server share delete is skipped and nothing is removed
                                    // locally.
                                    if(TaskDao.getInstance(mContext).hasTypedMedia(prj.getGalleryId(), strErr))
                                        isOkRuning = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    boolean isok = false;
                                    if (isOkRuning)
                                        isok = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    final boolean finalIsok = isok;
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            // Local records are deleted only after the server side
                                            // has succeeded, so a failed server call leaves the
                                            // row and its data in place.
                                            if (finalIsok) {
                                                //删除本地数据
                                                boolean flag= false;
                                                if("2".equals(prj.getBizId())){
                                                    // position is the index captured when this row was
                                                    // bound, and the matching per-business list is
                                                    // trimmed by it only after the database delete
                                                    // succeeds. The list must still hold the same order
                                                    // the adapter showed, or a different project would
                                                    // be dropped.
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskWjbsPrjs.remove(position);
                                                } else if("3".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskXcPrjs.remove(position);
                                                } else if("4".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskJgPrjs.remove(position);
                                                } else if("5".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag)
                                                        taskXfjbPrjs.remove(position);
                                                } else if("6".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskDczfPrjs.remove(position);
                                                        // After a "6" delete the three tab counters are
                                                        // re-read from the database rather than decremented,
                                                        // so they match what is stored.
                                                        tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize2(strErr)+")");
                                                        tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr)+")");
                                                        tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyDczfPrj(strErr)+")");
                                                    }
                                                } else if("-7".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskLzgdPrjs.remove(position);
                                                        tv_dczf_num_all.setText("全部(" + TaskDao.getInstance(mContext.getApplicationContext()).countLzgdPrjs(strErr)+")");
                                                        tv_dczf_num_xf.setText("核实任务(" + TaskDao.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr)+")");
                                                        tv_dczf_num_my.setText("我的(" + TaskDao.getInstance(mContext.getApplicationContext()).countMyLzgdPrj(strErr)+")");
                                                    }
                                                }else if("7".equals(prj.getBizId())){
                                                    flag = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(), strErr);
                                                    if(flag){
                                                        taskJflzPrjs.remove(position);
                                                        // For "7" the same two labels are reused as 图斑 and
                                                        // 房屋 counts. The 核实任务 counter is left untouched.
                                                        tv_dczf_num_all.setText("图斑(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,"图斑",strErr)+")");
                                                        tv_dczf_num_my.setText("房屋(" + TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,"房屋",strErr)+")");
                                                    }
                                                }
                                                // The adapter is refreshed only after a successful
                                                // removal. The parent task list is reloaded only
                                                // while it is still in the layout stack.
                                                if(flag){
                                                    // 刷新Adapter
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                    if( mUiMgr.getDailyTaskListMgr().isLayoutInStack())
                                                        mUiMgr.getDailyTaskListMgr().refreshData();
                                                }else{
                                                    // On a local delete failure the accumulated error
                                                    // text is shown. A server failure is reported with a
                                                    // 删除失败 prefix instead.
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing exists only for business "6", matching the visibility set when the row
                // was bound. The share popup opens only if the Tb loads from the database.
                if("6".equals(mTaskBiz.getId())){
                    TaskDczfTb tb = new TaskDczfTb();
                    boolean flag = TaskDao.getInstance(mContext.getApplicationContext()).loadDczfTbsByPrjId(prj.getId(), tb, strErr);
                    if(flag)
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, tb);
                    else
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }
            }
        });
    }
}
