package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.FileUtil2;

import app.recycler.ItemViewHolder;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

import com.garralin.cloudquery_leader.util.ClickCallback;

import app.recycler.LoadMoreAdapter;

public class DailyTaskTbListMgr extends BaseLayout implements View.OnClickListener{
    private TaskBiz mTaskBiz;
    private SortType timeSortType = DEF_TIME_SORTTYPE; //时间排序方式
    private FilterBean mFilterBean;
    private ProgressDialog mProgress;//下载的进度条
    StringBuffer strErr = new StringBuffer();

    private boolean canShareDirect = true;  //是否可以直接分享（无需先上传附件）

    private List<Media> mediaList = new ArrayList<>();     //这个图斑包裹的附件信息，包括图片、音频、视频
    private Gallery archiveTb;   //分享档案要用的tb
    private TaskPrj archivePrj; //分享档案要用的prj
    private String archiveTemplateId;
    private File archiveFile;    //分享的档案Pdf存放位置
    private boolean isArchiveSharing = false;   //是否正在走图斑档案分享流程
    private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;

    private AddBroadcastReceiver mAddBroadcastReceiver;
    private UploadBroadcastReceiver mUploadBroadcastReceiver;

    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private LoadMoreAdapter loadMoreAdapter;
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;


    //=========批量筛选的内容=========================================================
    private List<BatchFilterBean> batchFilterList = new ArrayList<>();
    private List<BatchFilterBean> selectBatchFilterList = new ArrayList<>();
    private RecyclerView recycler_view_batch;
    private com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean> batchFilterAdapter;


    //上传完成后刷新列表
    class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            // The list reloads only for broadcasts about the business currently shown. A missing
            // bizid or business id is ignored.
            if(bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)){
                initDatas();
            }
        }
    }

    class AddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizId = intent.getStringExtra("bizid");
            if(bizId != null && mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizId)){
                initDatas();
            }
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mTaskBiz != null) {
                if("6".equals(mTaskBiz.getId())){
                }
            }
        }
    }

    //适配器实现
    private void adapterConvertJflz(final ItemViewHolder viewHolder, final TaskJflzBean myBean, final int pos){
        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) viewHolder.itemView;
        View  view = viewHolder.getView(R.id.list_item_layout);
        //任务信息
        view.findViewById(R.id.ly_prj_info);
        ImageView iv_task_prj = view.findViewById(R.id.item_task_prj_iv);
        TextView tv_task_prj = view.findViewById(R.id.item_task_prj_tv);
        tv_task_prj.setVisibility(View.GONE);
        iv_task_prj.setVisibility(View.GONE);

        //图斑序号
        ImageView iv_tb_pos = view.findViewById(R.id.item_task_num_iv);
        TextView tv_tb_item_num = view.findViewById(R.id.item_task_num_tv);
        //任务信息
        final com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj prj = myBean.getPrj();
        //图斑信息
        final TaskJflzFw tb = myBean.getTb();
        // The font shrinks as the row number gets longer: 1–3 digits use 22, 4 digits (e.g. row
        // 1000) use 16, and 5 digits use 13. Six or more digits fall back to 22.
        String strPos = String.valueOf(pos+1);
        float textSize = 22;
        if(strPos.length() == 4)
            textSize = 16;
        else if(strPos.length() == 5)
            textSize = 13;
        tv_tb_item_num.setTextSize(textSize);
        tv_tb_item_num.setText(String.valueOf(pos+1));
        //图斑名称
        TextView tv_prj_name = view.findViewById(R.id.item_task_prj_name_tv);
        //时间栏，显示房屋坐落
        TextView tv_prj_time = view.findViewById(R.id.item_task_prj_time_tv);
        //图斑面积
        TextView tv_prj_area = view.findViewById(R.id.item_task_prj_area_tv);
        //图斑审核状态
        TextView tv_prj_state = view.findViewById(R.id.item_task_prj_state_tv);
        //图斑调查状态
        TextView tv_prj_dcstate = view.findViewById(R.id.item_task_prj_dcstate_tv);
        //控件状态
        Button btnDelete = (Button) viewHolder.getView(R.id.btnDelete);
        View ly_share = viewHolder.getView(R.id.ly_share);
        ly_share.setVisibility(View.GONE);
        tv_prj_area.setVisibility(View.GONE);
        tv_prj_dcstate.setVisibility(View.VISIBLE);    //影响调查状态的显示
        //=====================================数据填充=========================================
        int tbstate;
        int tjState;
        int num_res = R.drawable.icon_blue_round;
        String prjName = StringUtil.getString(prj.getTbbh(),"");
        // Type 2 rows show the child record's number and states. All other rows show the project's
        // number and states.
        if(myBean.getType() == 2){
            //图斑序号
            String tbbh = StringUtil.getString(tb.getTbbh(),"");
            // For "FW" projects, a child with no number borrows the project number so the row is
            // not blank.
            if (TextUtils.isEmpty(tbbh) && "FW".equals(prj.getType())) {
                tbbh = StringUtil.getString(prj.getTbbh(), "");
            }
            tv_prj_name.setText(tbbh);

            tbstate = tb.getTaskState();
            tjState = tb.getTjState();
            // Child rows are blue when a recheck is needed and gray otherwise. Project rows always
            // stay blue.
            num_res = tb.isNeedhc() ? R.drawable.icon_blue_round : R.drawable.icon_gray_round;
        } else {
            tv_prj_name.setText(prjName);
            tbstate = prj.getState();
            tjState = prj.getTjState();
        }
        iv_tb_pos.setImageResource(num_res);
        //房屋坐落
        tv_prj_time.setText(StringUtil.getString(prj.getFwzl(),""));
        tv_prj_state.setText(Gallery.getStrTjState(tjState));
        tv_prj_dcstate.setText(Gallery.getStrDcState(tbstate));

        //==========================================颜色更换=========================================
        switch (tbstate){
            //已调
            case 1:{
                tv_prj_dcstate.setTextColor(0xFF2AA300);
                break;
            }
            //自图
            case 4:{
                tv_prj_dcstate.setTextColor(0xFF4287FF);
                break;
            }
            //未调
            default:{
                tv_prj_dcstate.setTextColor(0xFFFF5858);
                break;
            }
        }

        //上报状态字样颜色
        //待审核
        if(tjState == 0) {
            tv_prj_state.setTextColor(0xFFFF5858);
        }
        //已通过
        else if(tjState == 2){
            tv_prj_state.setTextColor(0xFF2AA300);
        }
        //审核中 #D7D7D7，RGB为（215,215,215）
        else if(tjState == 5){
            tv_prj_state.setTextColor(0xFFD7D7D7);
        }

        swipeLayout.setSwipeEnable(true);
        view.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v){
                // The project folder is created, or recreated if it was deleted, before the detail
                // page opens.
                File fwFile = new File(SurveyApp.GALLERY_DIR_PATH);
                File prjDir = new File(fwFile.getAbsolutePath() + File.separator + prj.getId());
                if(!prjDir.exists())
                    prjDir.mkdirs();
                FileUtil2.initDir(prjDir.getAbsolutePath());

                //隐藏下方操作按钮布局
                hiddenLayout();

                //获取jflz任务的主房
                TaskJflzFw mainTbBean = new TaskJflzFw();
                TaskJflzFw tbBean = new TaskJflzFw();

                // The main house is loaded for every row. A type-2 row also loads the clicked
                // record and passes it separately only when it is not itself the main one.
                TaskDao.getInstance(mContext.getApplicationContext()).loadJflzFwMainByPrjId(prj.getId(), mainTbBean, strErr);
                if(myBean.getType() == 2){
                    TaskDao.getInstance(mContext.getApplicationContext()).getJflzById(tb.getId(),tbBean, strErr);
                    if(!tbBean.ismain()){
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean,tbBean);
                    }else{
                        mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean);
                    }
                }else{
                    mUiMgr.getDailyTaskPrjTbDetail().showLayout(prj,mainTbBean);
                }

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //删除按钮
                swipeLayout.closeMenu();
                //弹框提示，确定和取消
                showConfirmDlg("确认删除", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        //删除数据库中的数据
                        boolean bRet = false;
                        if(myBean.getType() == 2){
                            // A type-2 row deletes just that record. Any other row deletes the
                            // project together with its records.
                            bRet =  TaskDao.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(),strErr);
                        }else {
                            bRet = TaskDao.getInstance(mContext).deletePrjAndTb(prj.getId(), prj.getBizId(),strErr);
                        }
                        //业务的删除项目数量----------------------
                        if(bRet){
                            // The row is dropped at its bound position, and both tallies are
                            // recounted from the database rather than adjusted locally.
                            taskJflzBeans.remove(pos);
                            //图斑数量
                            int jflzToData = TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,  "图斑",strErr);
                            tv_dczf_num_all.setText("图斑("+jflzToData+")");
                            int jflzFWData = TaskDao.getInstance(mContext.getApplicationContext()).countJflzTb(mTaskBiz,  "房屋",strErr);
                            tv_dczf_num_my.setText("房屋("+jflzFWData+")");
                        }

                        if(bRet){
                            loadMoreAdapter.notifyDataSetChanged();
                            // The parent task list is refreshed only while it is still on the
                            // layout stack.
                            if(mUiMgr.getDailyTaskListMgr().isLayoutInStack()){
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        }else
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                    }
                });
            }
        });

        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /*======================================通用方法=============================================
     *
     * */
    //更换时间排序状态
    private void changeTimeSortType(){
        // DESC is written first as the fallback. It stays in effect if timeSortType is neither
        // Desc nor Asc, in which case timeSortType itself is left unchanged.
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    //创建项目文件夹目录
    private void creatPrjDir(String prjname){
        //文件目录判空，以防被删除
        File fwFile = new File(SurveyApp.GALLERY_DIR_PATH);
        File prj = new File(fwFile.getAbsolutePath() + File.separator + prjname);
        if(!prj.exists())
            prj.mkdirs();
        FileUtil2.initDir(prj.getAbsolutePath());
    }


    /**
     * Generates the archive PDF for one record and starts the share flow. It shows a progress
     * dialog that cannot be cancelled, then loads the media and either downloads the PDF directly
     * or hands the media to the upload buffer. The result arrives through shareHandler.
     */
    final void downloadGalleryPdf(final TaskPrj taskPrj, final Gallery gallery, final ArchiveTemplateBean sharePdfTemplate){
        //图斑档案分享流程，下载pdf
        if(mProgress == null)
            mProgress = new ProgressDialog(mContext);
        //进度框加载
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();
        //档案存放目录
        String archiveFilePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" +File.separator +
                gallery.getId() + File.separator;
        File fwFile = new File(archiveFilePath);
        if(!fwFile.exists())
            fwFile.mkdirs();
        //先删除目录中现存的文件
        FileUtil.deleteAllFilesOfDir(fwFile, false);
        //再建一个以时间戳命名的文件夹
        long timestmap = new Date().getTime();
        archiveFilePath = archiveFilePath + String.valueOf(timestmap) + File.separator;
        fwFile = new File(archiveFilePath);
        if(!fwFile.exists())
            fwFile.mkdirs();

        //不同调查项目，文件名不一样
        String fileName = "未命名.pdf";
        // Only business "6" gets a project-based file name. Every other business keeps the
        // placeholder name, and no download is started for it either.
        if("6".equals(mTaskBiz.getId()))
            fileName = String.format(Locale.getDefault(), "%s问题核实方案.pdf",StringUtil.getString(taskPrj.getPrjName(),""));
        archiveFile = new File(archiveFilePath + fileName);

        if(archiveFile.exists())
            archiveFile.delete();
        //------------------------下载相应的档案pdf--------------------------------
        isArchiveSharing = true;    //表示现在分享流程是分的图斑档案包
        archiveTb = gallery;
        archivePrj = taskPrj;
        archiveTemplateId = sharePdfTemplate.getId();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                boolean bLoadRet = TaskDao.getInstance(mContext).loadMediaByGalleryId(gallery.getId(),mediaList,strErr);
                boolean downRet = false;
                if(bLoadRet){
                    //如果图斑没有媒体附件，就可以直接分享
                    if(CollectionUtil.isEmpty(mediaList)){
                        canShareDirect = true;
                        try {
                            if("6".equals(mTaskBiz.getId())){
                                JSONObject json = new JSONObject();
                                JSONObject jsonPrj = ((TaskDczfPrj)taskPrj).getShareJson();
                                JSONObject jsonTb = ((TaskDczfTb)gallery).getShareJson();
                                String userName = mApp.getUserName();

                                // This branch only runs when the record has no media, so the
                                // attachment list sent with the share request is always empty.
                                jsonTb.put("list", new JSONArray());

                                jsonPrj.put("tb", jsonTb);

                                json.put("username",StringUtil.getString(userName,""));
                                json.put("prj", jsonPrj);
                                downRet = mApp.getSurveyLogic().downloadTaskArchive(archiveFile,json.toString(), sharePdfTemplate.getId(), strErr);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                            strErr.append(ex.getMessage());
                        }
                    }else{ //有媒体附件，先上传附件再分享
                        //-----1.定义排序逻辑 ---------------
                        Collections.sort(mediaList, new Comparator<Media>() {

                            @Override
                            public int compare(Media obj1, Media obj2) {
                                if (obj1.isMark())
                                    return -1;
                                else if (obj2.isMark())
                                    return 1;
                                return 0;
                            }
                        });

                        //---------------------2.正常上传逻辑 -----------
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).bufferGalleryMedia(mApp,mediaList,gallery,shareHandler,strErr);
                    }
                }

                //不需要上传的情况
                if(canShareDirect){
                    if(downRet) {
                        Message msg = new Message();
                        msg.what = 1;
                        shareHandler.sendMessage(msg);
                    }else{
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /*===========================================网络相关 ===============================================*/



    //处理离线新增的数据，在线登录时补充城市编码
    private void handleOfflineData(){
        // Runs only when the network is up and the user logged in online, since region and village
        // lookups go to the server.
        if(ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            //1.查询出没有行政区代码，有坐标的图斑
            List<TaskJflzPrj> prjs = new ArrayList<>();
            boolean bOk = TaskDao.getInstance(mContext.getApplicationContext()).getEmptyXzqdmJflzPrjs(prjs, strErr);
            // The blocking dialog appears only when there are projects to fix. With none, this
            // method does nothing visible.
            if(bOk &&CollectionUtil.isNotEmpty(prjs)){
                if(mProgress == null)
                    mProgress = new ProgressDialog(mContext);
                //进度框加载
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
                mProgress.setMessage("正在处理离线新增数据");
                mProgress.show();

                //2.查询该项目的中心点位置
                ThreadUtil.runOnSubThreadS(new Runnable() {
                    @Override
                    public void run() {
                        for(TaskJflzPrj prj : prjs){
                            // Each project is resolved by the centre point of its shape, converted
                            // to longitude and latitude for the server calls.
                            PubDef.GwPoint gwCenterPoint = PubDef.GeoPointToGwPoint( MapUtil.getCenterPoint(prj.getShape()));
                            //3.合并到区域服务
                            RegionEntity region = mApp.getSurveyLogic().getRegionFromServer(gwCenterPoint.dLon,gwCenterPoint.dLat,strErr);
                            // A region is applied only when both its name and code are non-empty.
                            // Otherwise the project keeps its current values.
                            if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                                prj.setXzqdm(region.getCode());
                                prj.setXzqmc(region.getName());
                            }

                            //4.更新村庄以及地址名
                            StringBuffer stringBuffer = new StringBuffer();
                            StringBuffer sbDz = new StringBuffer();
                            boolean bOk = mApp.getSurveyLogic().getVillageInfo(stringBuffer, sbDz, gwCenterPoint.dLon, gwCenterPoint.dLat, strErr);
                            if (bOk) {
                                if (!TextUtils.isEmpty(stringBuffer.toString())) {
                                    prj.setXzqdmsys(stringBuffer.toString());
                                }
                                if (!TextUtils.isEmpty(sbDz.toString())) {
                                    prj.setFwzl(sbDz.toString());
                                }
                            }
                            //5.更新数据库中该项目的值
                            TaskDao.getInstance(mContext.getApplicationContext()).updateJflzXzqdmAndFwzl(prj.getId(),prj.getXzqdm(),prj.getXzqmc(),prj.getXzqdmsys(),prj.getFwzl(),strErr);
                        }

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is reloaded only if the dialog is still showing when
                                // the worker finishes.
                                if(mProgress != null && mProgress.isShowing()){
                                    mProgress.dismiss();
                                    initDatas();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /*================================ 批量筛选相关 ========================================*/
    private void initBatchData(){
        boolean bOk = false;
        // Each business id has its own batch source. Any other id, or no business, returns without
        // touching the list.
        if (mTaskBiz != null && "6".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).queryDczfBatches(batchFilterList,strErr);
        else if (mTaskBiz != null && "-7".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).getLzgdBatchList(batchFilterList,strErr);
        else if (mTaskBiz != null && "7".equals(mTaskBiz.getId()))
            bOk = TaskDao.getInstance(mContext.getApplicationContext()).loadBatchFilters(batchFilterList,strErr);
        else
            return;
        if(!bOk){
            ToastUtil.showMsg(mContext,strErr.toString());
        }
    }

    private void initBatchRecycler(){

       initBatchData();
       //根据筛选选择的有吗，设置选中状态
        for(BatchFilterBean bean : batchFilterList){
            bean.setSelect(false);
            for(BatchFilterBean bean1 : selectBatchFilterList){
                if(bean.getBatch().equals(bean1.getBatch())){
                    bean.setSelect(true);
                    break;
                }
            }
        }
        batchFilterAdapter = new com.wenld.multitypeadapter.CommonAdapter<BatchFilterBean>(mContext, BatchFilterBean.class, R.layout.item_batch_filter) {
            @Override
            protected void convert(ItemViewHolder holder, BatchFilterBean item, int position) {
                TextView tv_batch = (TextView)holder.getView(R.id.tv_batch);
                tv_batch.setText(item.getBatch());
                tv_batch.setSelected(item.isSelect());
                tv_batch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping only flips the bean's own flag. selectBatchFilterList is not
                        // changed here.
                        item.setSelect(!item.isSelect());
                        batchFilterAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        batchFilterAdapter.setItems(batchFilterList);
        recycler_view_batch.setAdapter(batchFilterAdapter);
    }

    /*============================================== 广播接收器 =================================================*/
    private void initBroadcast() {
        // Each receiver is created and registered once. The null checks keep repeated calls from
        // registering the same receiver again.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter itFilt = new IntentFilter(
                    "task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, itFilt);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new AddBroadcastReceiver();
            IntentFilter filter = new IntentFilter(
                    "task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, filter);
        }
        if (mDczfMsgBroadcastReceiver == null) {
            mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
            IntentFilter filter = new IntentFilter(
                    "new.msg.dczf");
            mContext.registerReceiver(mDczfMsgBroadcastReceiver, filter);
        }
    }


}
