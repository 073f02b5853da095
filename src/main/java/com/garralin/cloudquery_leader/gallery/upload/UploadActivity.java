/*
 * Lists locally stored galleries in two tabs, pending and submitted, and lets the user filter,
 * sort, select and upload them. onCreate wires the views, loads both lists through TaskDao,
 * filters and sorts them in memory, and setData binds them: pending items appear as two expandable
 * groups and submitted items as a paged list. The upload buttons check the selection, ask for
 * confirmation and call upload, which checks login and network and hands the selection to
 * UptmpDbManager on a worker thread. uiHandler receives the outcome and progress on the UI thread,
 * updates local records and reloads. Scrolling to the end of the submitted list posts message 291,
 * which appends the next page.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.DataExportDialog;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.ImageLoseDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.db2.TaskDao;
import app.db2.UptmpDbManager;

/**
 * Most state lives in fields shared across click handlers, the worker threads and uiHandler.
 * currentType decides which tab's lists a refresh touches. isChoice on each Gallery is the
 * selection flag. Because the source lists, the filtered lists and groupList all hold the same
 * Gallery objects, a flag set through any one of them shows in the others.
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab and adapter type code. filterAndSortData and sortData test only for this value, so any
     * other value, including UPLOADED_TYPE, takes their submitted branch.
     */
    public static int UN_UPLOAD_TYPE = 1;// 未提交
    private static int UPLOADED_TYPE = 2;// 已提交

    /**
     * Passed to TaskDao and UptmpDbManager calls, including the one on the upload worker thread.
     * Its text is read back into toasts after a call reports failure.
     */
    private StringBuffer errorBuffer = new StringBuffer();
    private LinearLayout filterTitleLayout;

    /* 筛选 */
    private FilterBean filterBean = new FilterBean();
    private View filterView;
    private FrameLayout filterFrame;// 筛选背景
    private LinearLayout filterParentLayout;
    /**
     * The thirteen toggle TextViews, in the order initView adds them. Their trimmed text is saved
     * in filterBean when the user confirms, and filterData compares that text with
     * Gallery.getType.
     */
    private List<View> filterViews = new ArrayList<View>();
    private TextView ytjTv,
            wtjTv,
            sddyTv,
            jcjdTv,
            nfspTv,
            phjgTv,
            gdbhTv,
            zzxmgzTv,
            tdwfxcTv,
            kswfxcTv,
            dzzhyhxcTv,
            clbzxcTv,
            qtTv;// 附加条件
    private ImageView kplxArrowIv;
    private View filterKplxTopView;
    private LinearLayout kplxPanel;
    private TextView resetTv, okTv;// 重置，确定

    // 排序
    private View timeView;// 时间
    private ImageView sortTimeIv;
    private TextView  timeTv;

    /**
     * unuploadListView gets an adapter but refreshUploadTypeView hides it on both tabs. Pending
     * data is shown through expandListView instead.
     */
    private ListView unuploadListView,
            uploadedListView;
    private ExpandableListView expandListView;
    /**
     * One footer view shared by both lists. The scroll listener adds it while a page loads and
     * message 291 removes it.
     */
    private View              footerView;

    /**
     * The source lists hold everything loaded so far. The filtered lists are rebuilt from them by
     * filterAndSortData and are what the adapters and groupList show.
     */
    private List<Gallery> unuploadList         = new ArrayList<Gallery>(); // 未上传数据
    private List<Gallery> uploadedList         = new ArrayList<Gallery>(); // 已上传数据
    private List<Gallery> uploadedFilteredList = new ArrayList<Gallery>();
    private List<Gallery> unuploadFilteredList = new ArrayList<Gallery>();

    private GalleryUploadAdapter unuploadAdapter,
            uploadedAdapter;// 未上传已上传
    private GroupGalleryAdapter groupAdapter;
    /**
     * Rows requested per TaskDao.loadGalleries call.
     */
    private static int PAGE_SIZE        = 13; // 分页展示小页面
    /**
     * Allows only one page request at a time. It is off until onCreate finishes the first load,
     * turned off while a page loads, and turned back on only when that page returned rows.
     */
    private        boolean loadMoreEnabled = false;
    /**
     * Offset for the next submitted query. It counts every row the query returned, including rows
     * sorted into the pending list, so it follows the query's rows and not the size of
     * uploadedList.
     */
    private int uploadedRowCount = 0; // rows read so far by the uploaded query

    /**
     * Built in setData from the pending filtered list: index 0 holds gallery type 909 with no
     * fromId, index 1 the rest. getUploadGalleryList and refreshChooseNum read the selection from
     * here, not from the flat lists.
     */
    private List<GroupGallery> groupList = new ArrayList<GroupGallery>();

    private ImageView platformIv;
    private LinearLayout      emptyLayout;
    private TextView          emptyTv, unuploadTab, uploadedTab;
    private ImageView         selectAllBlueIv, selectAllGrayIv;
    private LinearLayout      selectAllLayout, uploadBtnLayout;
    private TextView          uploadTipTv;
    private TextView          tipTv;
    private TextView numTv;
    private TextView uploadTv;
    private View uploadMyView, uploadOrganView;
    private ImageLoseDialog loadingDialog;

    private SurveyApp app;
    /**
     * Set after a successful upload. backHandle then reports RESULT_OK instead of a plain back.
     */
    private boolean needRefresh = false; // 是否有提交过任务，需要刷新
    private boolean selectAll   = true;
    /**
     * From the starting intent's "request_code" extra, -1 if absent. Echoed in the result
     * broadcast sent by backHandle.
     */
    private int     requestCode;
    /**
     * True when the account has a non-empty institution. initView enables the organisation upload
     * view only in that case.
     */
    private boolean hasOrganization;
    private int currentType = UN_UPLOAD_TYPE;
    /**
     * Double-brace initialisation: an anonymous ArrayList subclass whose initialiser adds two
     * options, the first with ascending false and the second with true.
     */
    private List<SortOption> sortOptions = new ArrayList<SortOption>() {
        {
            add(new SortOption("时间从远到近", false));
            add(new SortOption("时间从近到远", true));
        }
    };

    /**
     * @param refresh 是否清空列表后重新加载
     */
    private void loadAllData(boolean refresh) {
        // 更新数据
        loadUploadedData(refresh);
        // Both loaders add rows to both source lists, so order matters. On refresh the submitted
        // loader runs first and the pending clear that follows drops the pending rows it added.
        // Submitted rows found by the pending query stay in uploadedList.
        loadUnuploadedData(refresh);
    }

    /**
     * Back first closes an open filter overlay. After an upload it reports success: on API 21 and
     * below by a broadcast with action com.leader.activity_for_result carrying result_code and
     * request_code, on newer versions through setResult, then it finishes. Without an upload it
     * falls back to the default back behaviour.
     */
    private void backHandle() {
        if (filterFrame.getVisibility() == View.VISIBLE) {
            filterFrame.setVisibility(View.GONE);
            return;
        }
        if (needRefresh) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                Intent intentForResult = new Intent();
                intentForResult.setAction("com.leader.activity_for_result");
                intentForResult.putExtra("result_code", RESULT_OK);// 设置返回码
                intentForResult.putExtra("request_code", requestCode);
                sendBroadcast(intentForResult);
            } else {
                setResult(RESULT_OK, new Intent());
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 加载未上传数据
     */
    private void loadUnuploadedData(boolean refresh) {
        // On refresh the offset passed below is unuploadList.size() after clearing, which is 0.
        // Without refresh the next page starts after the rows already held.
        if (refresh) {
            unuploadList.clear();
            unuploadFilteredList.clear();
        }
        List<Gallery> galleryList = new ArrayList<Gallery>();
        // The query passes an empty FilterBean, and its fifth argument is false. loadUploadedData
        // makes the same call with true and its own offset, which is how the two page streams
        // differ.
        if (!TaskDao.getInstance(this).loadGalleries(galleryList, new FilterBean(), false, errorBuffer, false,
                unuploadList.size(), PAGE_SIZE, refresh)) {
            // On failure the lists stay as they are (cleared when refresh is true) and nothing
            // below runs.
            ToastUtil.showMsg(this,
                    "数据获取失败！" + errorBuffer.toString());
            return;
        }

        // Classification: a gallery that is not applied goes to pending. An applied one has its
        // upload type list fetched and read: first entry 1 means pending, any other first entry
        // means submitted, and an empty list puts it in both lists. Example: types [2, 1] give
        // submitted, since only index 0 is read.
        for (int i = 0; i < galleryList.size(); i++) {
            if (galleryList.get(i).isApply()) {
                // 已上传才去获取图片上传记录
                TaskDao.getInstance(mContext).getGalleryUploadTypeList(galleryList.get(i).getId(),
                        galleryList.get(i).getUploadTypeList(), errorBuffer);

                if(CollectionUtil.isNotEmpty(galleryList.get(i).getUploadTypeList())) {
                    if (galleryList.get(i).getUploadTypeList().get(0) == 1) {
                        unuploadList.add(galleryList.get(i));
                    } else {
                        uploadedList.add(galleryList.get(i));
                    }
                }else{
                    uploadedList.add(galleryList.get(i));
                    unuploadList.add(galleryList.get(i));
                }
            } else {
                unuploadList.add(galleryList.get(i));
            }
        }
        // Iterator.remove is used so items can be dropped while the list is walked without a
        // ConcurrentModificationException. The pass covers every item held, earlier pages
        // included.
        Iterator<Gallery> it = unuploadList.iterator();
        while (it.hasNext()) {
            Gallery gallery = it.next();
            // Gallery type 908 stays pending only while its task state is 1.
            if (gallery.getGalleryType() == 908) {
                if (gallery.getTaskState() != 1) {
                    it.remove();
                    continue;
                }
            }
            // For role id 10007, galleries whose shape and shape1 are both null or empty
            // (TextUtils.isEmpty) are dropped from pending.
            if ("10007".equals(app.getRoleId()) && TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                it.remove();
            }
        }
    }

    /**
     * Loads the next page of the submitted stream at uploadedRowCount. On refresh it clears the
     * submitted lists and restarts the offset at 0. Called with false by message 291 for paging.
     */
    private void loadUploadedData(boolean isRefresh) {
        if (isRefresh) {
            uploadedList.clear();
            uploadedFilteredList.clear();
            uploadedRowCount = 0;
        }
        List<Gallery> galleryList = new ArrayList<Gallery>();
        if (!TaskDao.getInstance(this).loadGalleries(galleryList, new FilterBean(), false, errorBuffer, true,
                uploadedRowCount, PAGE_SIZE, isRefresh)) {
            ToastUtil.showMsg(this,
                    "数据获取失败！" + errorBuffer.toString());
            return;
        }
        // Example: a page of 13 rows, 4 of which go to pending, still moves the offset from 0 to
        // 13, so the next call reads rows 13 to 25.
        uploadedRowCount += galleryList.size();
        for (int i = 0; i < galleryList.size(); i++) {
            if (galleryList.get(i).isApply()) {
                // 已上传才去获取图片上传记录
                TaskDao.getInstance(mContext).getGalleryUploadTypeList(galleryList.get(i).getId(),
                        galleryList.get(i).getUploadTypeList(), errorBuffer);
                // Same classification as in loadUnuploadedData. A submitted page can therefore add
                // items to the pending list as well.
                if(CollectionUtil.isNotEmpty(galleryList.get(i).getUploadTypeList())) {
                    if (galleryList.get(i).getUploadTypeList().get(0) == 1) {
                        unuploadList.add(galleryList.get(i));
                    } else {
                        uploadedList.add(galleryList.get(i));
                    }
                }else{
                    uploadedList.add(galleryList.get(i));
                    unuploadList.add(galleryList.get(i));
                }
            } else {
                unuploadList.add(galleryList.get(i));
            }
        }
        // Unlike the pending loader, this pass applies only the gallery type 908 task-state rule,
        // not the role 10007 shape rule.
        Iterator<Gallery> it = unuploadList.iterator();
        while (it.hasNext()) {
            Gallery gallery = it.next();
            if (gallery.getGalleryType() == 908) {
                if (gallery.getTaskState() != 1) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Rebuilds the current tab's filtered list from its source list, sorts it, and sets selectAll
     * to whether every shown item is chosen. An empty list leaves selectAll true because no item
     * breaks the loop.
     */
    private void filterAndSortData(int type) {
        if (type == UN_UPLOAD_TYPE) {
            // The old list object is emptied before the field points at a new list. An adapter
            // that kept the old object sees an empty list until setData or updateData hands it the
            // new one.
            unuploadFilteredList.clear();
            unuploadFilteredList = filterData(unuploadList, filterBean);
            sortData(unuploadFilteredList, filterBean);
            selectAll = true;
            for (Gallery gallery : unuploadFilteredList) {
                if (!gallery.isChoice) {
                    selectAll = false;
                    break;
                }
            }
        } else {
            uploadedFilteredList.clear();
            uploadedFilteredList = filterData(uploadedList, filterBean);
            sortData(uploadedFilteredList, filterBean);
            selectAll = true;
            for (Gallery gallery : uploadedFilteredList) {
                if (!gallery.isChoice) {
                    selectAll = false;
                    break;
                }
            }
        }
        refreshSelAllView();
    }

    /**
     * 根据gallery类型筛选
     */
    private List<Gallery> filterData(List<Gallery> srcList, FilterBean filterBean) {
        List<Gallery> resultList = new ArrayList<Gallery>();
        if (CollectionUtil.isEmpty(filterBean.getFilters())) {
            resultList.addAll(srcList);
            return resultList;
        }

        for (Gallery gallery : srcList) {
            for (String filter : filterBean.getFilters()) {
                String type = gallery.getType();
                // Null filters are skipped. A gallery with a null type matches nothing, so it is
                // hidden whenever any filter is set.
                if (null == filter || null == type) {
                    continue;
                }
                // The label 其他 matches any type outside the ten listed here. Example: with filters
                // [实地调研, 其他], a gallery of type 实地调研 matches the first filter, and one of an
                // unlisted type matches the second.
                if (filter.equals("其他")) {
                    if (!type.equals("实地调研") &&
                            !type.equals("检查督导") &&
                            !type.equals("农房审批") &&
                            !type.equals("批后监管") &&
                            !type.equals("耕地保护") &&
                            !type.equals("整治项目跟踪") && !type.equals("土地违法巡查") && !type.equals("矿山违法巡查") && !type.equals("地质灾害隐患点巡查") && !type.equals("测量标志点巡查")) {
                        resultList.add(gallery);
                        break;
                    }
                } else {
                    if (type.equals(filter)) {
                        resultList.add(gallery);
                        break;
                    }
                }

            }
        }
        return resultList;
    }

    /**
     * Builds a new list of chosen galleries on every call. The upload paths call it several times
     * and once on a worker thread, and each call reflects the isChoice flags at that moment.
     */
    private List<Gallery> getUploadGalleryList() {
        List<Gallery> galleryList = new ArrayList<Gallery>();
        for (GroupGallery gallery : groupList) {
            List<Gallery> list = gallery.getGalleries();
            if (list != null) {
                for (Gallery gallery1 : list) {
                    if (gallery1.isChoice) {
                        galleryList.add(gallery1);
                    }
                }
            }
        }
        return galleryList;
    }

    /**
     * Needs initView to have run first, since every listener is attached to a field initView
     * fills. It also looks up the warning views that onCreate uses afterwards.
     */
    private void initClick() {
        platformIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PlatformActivity.class);
                startActivity(intent);
            }
        });

        // Flips selectAll and, on the pending tab, marks every filtered pending item to match.
        // Those are the same objects groupList holds, so the upload selection changes too.
        // refreshChooseNum is not called here.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll = !selectAll;
                refreshSelAllView();
                if (currentType == UN_UPLOAD_TYPE) {
                    for (int i = 0; i < unuploadFilteredList.size(); i++) {
                        unuploadFilteredList.get(i).isChoice = selectAll;
                    }
                    if (unuploadAdapter != null) {
                        unuploadAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // 未提交tab点击
        unuploadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentType is set before refreshUploadTypeView because that method reads it.
                // The filter is reset and the tab's source items are unchosen before the lists are
                // rebuilt.
                currentType = UN_UPLOAD_TYPE;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();

                for (Gallery gallery : unuploadList) {
                    gallery.isChoice = false;
                }
                filterAndSortData(currentType);
                setData(currentType);
            }
        });
        // 已提交tab
        uploadedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = UPLOADED_TYPE;
                refreshUploadTypeView();
                filterBean = new FilterBean();
                refreshSortTimeIv();

                for (Gallery gallery : uploadedList) {
                    gallery.isChoice = false;
                }
                filterAndSortData(currentType);
                setData(currentType);
            }
        });

        // 提交
        uploadMyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both views confirm first and then call upload with type 1 (uploadToMyWithoutSyn)
                // or 2 (uploadToOrganWithoutSyn), both with isInner false.
                uploadToMyWithoutSyn();
            }
        });
        uploadOrganView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadToOrganWithoutSyn();
            }
        });

        // filter点击
        timeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Consumes every touch on the filter panel so it is not handled further up. filterFrame's
        // own click closes the overlay.
        filterParentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Shows or hides the type panel and swaps the arrow image to match.
        filterKplxTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (kplxPanel.getVisibility() == View.VISIBLE) {
                    kplxPanel.setVisibility(View.GONE);
                    kplxArrowIv.setImageResource(R.drawable.arror_down);
                } else {
                    kplxPanel.setVisibility(View.VISIBLE);
                    kplxArrowIv.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // A toggle only flips its selected state. filterBean changes only when the ok view is
        // clicked.
        for (final View view : filterViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelected(!view.isSelected());
                }
            });
        }

        resetTv.setOnClickListener(this);
        okTv.setOnClickListener(this);
        // Routes by the first selected gallery's type in uploadToCould.
        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadToCould();
            }
        });
        warningLayout = (RelativeLayout) findViewById(R.id.upload_warring_rl);

        warningContentTv = (TextView) findViewById(R.id.upload_info_content);

        confirmTv = (TextView) findViewById(R.id.comform_tv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                warningLayout.setVisibility(View.GONE);
                // Saves false under file FRISTACTION, key fristUpload. onCreate reads it with
                // default true, so the warning shows until it is confirmed once.
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristUpload", false);
            }
        });
    }

    private RelativeLayout warningLayout;
    private TextView       confirmTv;
    private TextView warningContentTv;

    private void initView() {

        // Created once, with back and outside taps disabled so it cannot be dismissed by the user.
        if (loadingDialog == null) {
            loadingDialog = new ImageLoseDialog(m_Activity);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

        platformIv = (ImageView) findViewById(R.id.title_iv_platform);
        platformIv.setVisibility(View.GONE);

        unuploadTab = (TextView) findViewById(R.id.tv_wei_upload);
        uploadedTab = (TextView) findViewById(R.id.tv_yi_upload);
        emptyLayout = (LinearLayout) findViewById(R.id.activity_data_upload_none);
        emptyTv = (TextView) findViewById(R.id.tv_data_upload_name);

        final View groupLayout = findViewById(R.id.actiivty_upload_ybrw_group);
        final View groupDivider = findViewById(R.id.activity_upload_ybrw_divider);
        groupLayout.setVisibility(View.GONE);
        groupDivider.setVisibility(View.GONE);

        uploadedListView = (ListView) findViewById(R.id.data_yi_upload_lv);
        unuploadListView = (ListView) findViewById(R.id.data_wei_upload_lv);
        expandListView = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist);

        // 分页
        footerView = getLayoutInflater().inflate(R.layout.footer, null);
        uploadedListView.addFooterView(footerView);
        uploadedListView.setOnScrollListener(new LoadMoreScrollListener());
        uploadedListView.removeFooterView(footerView);

        uploadBtnLayout = (LinearLayout) findViewById(R.id.rl_upload_btn);
        uploadMyView = findViewById(R.id.activity_data_upload_my);
        uploadOrganView = findViewById(R.id.activity_data_upload_organ);

        uploadTipTv = (TextView) findViewById(R.id.activity_upload_tip);
        uploadTipTv.setText("声明：提交云调查成果保存至云盘，个人与单位管理员可以进行查看");

        tipTv = (TextView) findViewById(R.id.tv_upload_tip);
        tipTv.setVisibility(View.GONE);
        // Role id 10007 hides the upload statement. refreshUploadTypeView applies the same rule
        // again on each tab switch.
        if ("10007".equals(app.getRoleId())) {
            uploadTipTv.setVisibility(View.GONE);
        }
        // Relies on onCreate setting hasOrganization before initView runs.
        if (!hasOrganization) {
            uploadOrganView.setEnabled(false);
        } else {
            uploadOrganView.setEnabled(true);
        }
        selectAllLayout = (LinearLayout) findViewById(R.id.upload_select);
        selectAllGrayIv = (ImageView) findViewById(R.id.upload_gray_iv);
        selectAllBlueIv = (ImageView) findViewById(R.id.upload_blue_iv);

        // 时间
        filterTitleLayout = (LinearLayout) findViewById(R.id.filter_title_ll);
        timeView = findViewById(R.id.activity_upload_time);
        timeTv = (TextView) findViewById(R.id.time_tv);
        sortTimeIv = (ImageView) findViewById(R.id.sort_img_time);

        filterView = findViewById(R.id.activity_upload_filter);
        // Role id 10007 also hides the filter button, so that role can only sort.
        if ("10007".equals(app.getRoleId())) {
            filterView.setVisibility(View.GONE);
        } else {
            filterView.setVisibility(View.VISIBLE);
        }

        filterFrame = (FrameLayout) findViewById(R.id.filter_frame);
        filterParentLayout = (LinearLayout) findViewById(R.id.filter_parent_ll);
        filterKplxTopView = findViewById(R.id.activity_upload_filter_kplx_top);
        kplxArrowIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv);
        ytjTv = (TextView) findViewById(R.id.ytj_tv);
        this.filterViews.add(ytjTv);
        wtjTv = (TextView) findViewById(R.id.wtj_tv);
        this.filterViews.add(wtjTv);
        kplxPanel = (LinearLayout) findViewById(R.id.snap_kplx_p);
        sddyTv = (TextView) findViewById(R.id.sddy_tv);
        this.filterViews.add(sddyTv);
        jcjdTv = (TextView) findViewById(R.id.jcjd_tv);
        this.filterViews.add(jcjdTv);
        nfspTv = (TextView) findViewById(R.id.nfsp_tv);
        this.filterViews.add(nfspTv);
        phjgTv = (TextView) findViewById(R.id.phjg_tv);
        this.filterViews.add(phjgTv);
        gdbhTv = (TextView) findViewById(R.id.gdbh_tv);
        this.filterViews.add(gdbhTv);
        zzxmgzTv = (TextView) findViewById(R.id.zzxmgz_tv);
        this.filterViews.add(zzxmgzTv);
        tdwfxcTv = (TextView) findViewById(R.id.tdwfxc_tv);
        this.filterViews.add(tdwfxcTv);
        kswfxcTv = (TextView) findViewById(R.id.kswfxc_tv);
        this.filterViews.add(kswfxcTv);
        dzzhyhxcTv = (TextView) findViewById(R.id.dzzhyhxc_tv);
        this.filterViews.add(dzzhyhxcTv);
        clbzxcTv = (TextView) findViewById(R.id.clbzxc_tv);
        this.filterViews.add(clbzxcTv);
        qtTv = (TextView) findViewById(R.id.qt_tv);
        this.filterViews.add(qtTv);
        resetTv = (TextView) findViewById(R.id.reset);
        okTv = (TextView) findViewById(R.id.ok);

        numTv = (TextView) findViewById(R.id.upload_num_tv);
        uploadTv = (TextView) findViewById(R.id.upload_tv);
    }

    /**
     * Counts chosen galleries across both groups and shows the count. An empty or null-gallery
     * group contributes 0.
     */
    private void refreshChooseNum() {
        int num = 0;
        if (CollectionUtil.isNotEmpty(groupList)) {
            for (GroupGallery gallery : groupList) {
                List<Gallery> list = gallery.getGalleries();
                if (list != null) {
                    for (Gallery gallery1 : list) {
                        if (gallery1.isChoice) {
                            num++;
                        }
                    }
                }
            }
        }
        setUploadNum(num);
    }

    private void refreshSelAllView() {
        if (selectAll) {
            selectAllBlueIv.setVisibility(View.VISIBLE);
            selectAllGrayIv.setVisibility(View.GONE);
        } else {
            selectAllBlueIv.setVisibility(View.GONE);
            selectAllGrayIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the sort icon whenever a tab switch installs a fresh FilterBean.
     */
    private void refreshSortTimeIv() {
        sortTimeIv.setImageResource(R.mipmap.drop);
    }

    /**
     * The pending tab shows the group list and the upload buttons and hides the sort and filter
     * bar. The submitted tab does the opposite. Disabling the active tab keeps it from being
     * selected again.
     */
    private void refreshUploadTypeView() {
        if (currentType == UN_UPLOAD_TYPE) {
            uploadedTab.setTextColor(Color.parseColor("#2F86FA"));
            unuploadTab.setTextColor(Color.parseColor("#FFFFFF"));
            unuploadTab.setBackgroundResource(R.drawable.left_1);
            uploadedTab.setBackgroundResource(R.drawable.right_2);
            unuploadTab.setEnabled(false);
            uploadedTab.setEnabled(true);
            uploadBtnLayout.setVisibility(View.VISIBLE);
            uploadTipTv.setVisibility(View.VISIBLE);
            if ("10007".equals(app.getRoleId())) {
                uploadTipTv.setVisibility(View.GONE);
            }
            uploadedListView.setVisibility(View.GONE);
            unuploadListView.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.INVISIBLE);
            expandListView.setVisibility(View.VISIBLE);
            filterTitleLayout.setVisibility(View.GONE);
        } else {
            uploadedTab.setTextColor(Color.parseColor("#FFFFFF"));
            unuploadTab.setTextColor(Color.parseColor("#2F86FA"));
            unuploadTab.setBackgroundResource(R.drawable.left_2);
            uploadedTab.setBackgroundResource(R.drawable.right_1);
            unuploadTab.setEnabled(true);
            uploadedTab.setEnabled(false);

            uploadBtnLayout.setVisibility(View.GONE);
            uploadTipTv.setVisibility(View.GONE);
            uploadedListView.setVisibility(View.VISIBLE);
            unuploadListView.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.INVISIBLE);
            expandListView.setVisibility(View.GONE);
            filterTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重新设置适配器数据
     * @param type 数据类型
     *             已上传|未上传|
     */
    private void setData(int type) {
        // The empty view is hidden first and shown again only by the branch that finds no rows.
        emptyLayout.setVisibility(View.GONE);
        if (type == UN_UPLOAD_TYPE) {
            if (unuploadFilteredList.size() != 0) {
                uploadBtnLayout.setVisibility(View.VISIBLE);
                expandListView.setVisibility(View.VISIBLE);
                // The flat adapter is created once and then given each newly built filtered list
                // through updateData.
                if (unuploadAdapter == null) {
                    unuploadAdapter = new GalleryUploadAdapter(unuploadFilteredList, app.getRoleId(), UN_UPLOAD_TYPE);
                } else {
                    unuploadAdapter.updateData(unuploadFilteredList, UN_UPLOAD_TYPE);
                }

                // Both branches rebuild the same two groups. Gallery type 909 with a null or empty
                // fromId goes to group 0 (type 909). Type 909 with a fromId, or type 907, goes to
                // group 1 (type 907). Any other type, such as 908, lands in neither group and so
                // cannot be chosen here.
                if (groupAdapter == null) {
                    groupList.clear();
                    List<Gallery> organList = new ArrayList<Gallery>();
                    List<Gallery> myList = new ArrayList<Gallery>();
                    for (Gallery gallery : unuploadFilteredList) {
                        // Every rebuild clears the selection, so applying a filter, sorting or
                        // finishing an upload leaves nothing chosen.
                        gallery.isChoice = false;
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                organList.add(gallery);
                            } else {
                                myList.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            myList.add(gallery);
                        }
                    }

                    GroupGallery ga = new GroupGallery();
                    ga.setGalleries(organList);
                    ga.setGALLERY_TYPE(909);
                    ga.setGroupName("我的云调查");
                    if ("10007".equals(app.getRoleId())) {
                        ga.setGroupName("我的云调查");
                    }

                    GroupGallery gb = new GroupGallery();
                    gb.setGalleries(myList);
                    gb.setGALLERY_TYPE(907);
                    gb.setGroupName("分享的云调查");

                    // Order matters: onChildClick looks groups up by position, so index 0 must
                    // stay the 909 group and index 1 the 907 group.
                    groupList.add(ga);
                    groupList.add(gb);
                    groupAdapter = new GroupGalleryAdapter(this, app.getRoleId(), groupList);
                } else {
                    groupList.clear();
                    List<Gallery> organList = new ArrayList<Gallery>();
                    List<Gallery> myList = new ArrayList<Gallery>();
                    for (Gallery gallery : unuploadFilteredList) {
                        gallery.isChoice = false;
                        if (gallery.getGalleryType() == 909) {
                            if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                                organList.add(gallery);
                            } else {
                                myList.add(gallery);
                            }
                        } else if (gallery.getGalleryType() == 907) {
                            myList.add(gallery);
                        }
                    }

                    GroupGallery ga = new GroupGallery();
                    ga.setGalleries(organList);
                    ga.setGALLERY_TYPE(909);
                    ga.setGroupName("我的云调查");
                    if ("10007".equals(app.getRoleId())) {
                        ga.setGroupName("我的云调查");
                    }

                    GroupGallery gb = new GroupGallery();
                    gb.setGalleries(myList);
                    gb.setGALLERY_TYPE(907);
                    gb.setGroupName("分享的云调查");

                    groupList.add(ga);
                    groupList.add(gb);
                    groupAdapter.refreshData(groupList);
                }

                // The adapter is set again on every call and each group is then expanded, so both
                // groups always open fully.
                expandListView.setAdapter(groupAdapter);

                for (int i = 0; i < groupList.size(); i++) {
                    expandListView.expandGroup(i);
                }

                // Selection is limited to one group. Clicking a child unchooses every item in the
                // other groups and clears their select flags, then toggles the child. Its group's
                // select flag becomes true only when all its items are chosen; for example,
                // choosing the third of three items sets it true. Returning true marks the click
                // as handled.
                expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        GroupGallery group = groupList.get(groupPosition);
                        if (group != null) {
                            for (GroupGallery g : groupList) {
                                if (!g.equals(group)) {
                                    g.setSelect(false);
                                    List<Gallery> galleries = g.getGalleries();
                                    if (galleries != null) {
                                        for (Gallery gallery : galleries) {
                                            gallery.isChoice = false;
                                        }
                                    }
                                }
                            }

                            List<Gallery> galleries = group.getGalleries();
                            if (galleries != null) {
                                Gallery gallery = galleries.get(childPosition);
                                gallery.isChoice = !gallery.isChoice;
                            }

                            boolean choice = true;
                            for (Gallery g : galleries) {
                                if (!g.isChoice) {
                                    choice = false;
                                }
                            }
                            group.setSelect(choice);
                        }
                        refreshChooseNum();
                        groupAdapter.notifyDataSetChanged();

                        return true;
                    }
                });


                unuploadListView.setAdapter(unuploadAdapter);
                // Toggles one flat item, then recomputes selectAll: a single unchosen item makes
                // it false.
                unuploadAdapter.setItemClickListener(new GalleryUploadAdapter.OnUploadItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        unuploadFilteredList.get(position).isChoice = !unuploadFilteredList.get(position).isChoice;

                        unuploadAdapter.notifyDataSetChanged();

                        selectAll = true;
                        for (int i = 0; i < unuploadFilteredList.size(); i++) {
                            if (!unuploadFilteredList.get(i).isChoice) {
                                selectAll = false;
                                break;
                            }
                        }

                        refreshSelAllView();
                    }
                });
            } else {
                uploadBtnLayout.setVisibility(View.GONE);
                expandListView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyTv.setText("您暂时没有待提交数据");
            }
        } else if (type == UPLOADED_TYPE) {
            // The submitted tab has no upload buttons. Its adapter is built once and then updated
            // with each new filtered list.
            uploadBtnLayout.setVisibility(View.GONE);
            if (uploadedFilteredList.size() != 0) {
                uploadedListView.setVisibility(View.VISIBLE);

                if (uploadedAdapter == null) {
                    uploadedAdapter = new GalleryUploadAdapter(uploadedFilteredList, app.getRoleId(), UPLOADED_TYPE);
                } else {
                    uploadedAdapter.updateData(uploadedFilteredList, UPLOADED_TYPE);
                }

                uploadedListView.setAdapter(uploadedAdapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                uploadedListView.setVisibility(View.GONE);
                emptyTv.setText("您暂时没有已提交数据");
            }
        }
    }

    /**
     * Sorts the current tab's filtered list in place without filtering again, for the time button.
     */
    private void sortData(int type) {
        List<Gallery> dataList;
        if (type == UN_UPLOAD_TYPE) {
            dataList = unuploadFilteredList;
        } else {
            dataList = uploadedFilteredList;
        }
        sortData(dataList, filterBean);
    }

    /**
     * Only the last-modify-time field sorts anything; a null or name field leaves the order
     * unchanged. Times are normalised through StringUtil.getString and compared as text, so "9"
     * sorts after "10". Collections.sort is stable, so equal times keep their order.
     */
    private void sortData(List<Gallery> list, FilterBean filterBean) {
        if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
            if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                // 按照时间排序
                Collections.sort(list, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery topic, Gallery t1) {
                        String B1 = StringUtil.getString(topic.getLastModifyTime(), "null", "");
                        String B2 = StringUtil.getString(t1.getLastModifyTime(), "null", "");
                        return B1.compareTo(B2);
                    }
                });
            } else if (filterBean.getSort() == FilterBean.SortInfo.DESC) {
                Collections.sort(list, new Comparator<Gallery>() {
                    @Override
                    public int compare(Gallery topic, Gallery t1) {
                        String B1 = StringUtil.getString(topic.getLastModifyTime(), "null", "");
                        String B2 = StringUtil.getString(t1.getLastModifyTime(), "null", "");
                        return B2.compareTo(B1);// 时间倒序
                    }
                });
            }
        }
    }

    /**
     * Checks run in this order: online login, network, at least one selection, at most ten
     * selections, then whether any selected gallery is flagged by isUploadPending. Each failure
     * shows a toast and stops. Example: 11 chosen galleries stop at the limit check. If the
     * pending check is positive, uploadData runs only after the user confirms.
     */
    private void upload(final int uploadType, final boolean isInner) {
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(
                    mContext, "当前网络连接不可用，请打开网络后再重试！"
            );
            return;
        }

        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }

        // 判断任务未采集照片
        if (TaskDao.getInstance(mContext).isUploadPending(getUploadGalleryList())) {
            String tip = "";
            if ("10007".equals(app.getRoleId())) {
                tip = "有部分云调查未采集实地照片,\n是否提交？";
            } else {
                tip = "有部分云调查任务未采集实地照片,\n是否提交？";
            }
            final HighlightMessageDialog highlightDialog2 = new HighlightMessageDialog(mContext, null, tip, 2);
            highlightDialog2.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    highlightDialog2.dismiss();
                    uploadData(uploadType, isInner);
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                }
            });
            highlightDialog2.show();
            highlightDialog2.setSize(0.9, 0.23);
        } else {
            uploadData(uploadType, isInner);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then exports and uploads on a new thread.
     * Results come back through uiHandler, whose handleMessage treats 11 as success, 12 as failure
     * and 13 as progress.
     */
    private void uploadData(final int uploadType, final boolean isInner) {
        uploadProgressDialog = new DataExportDialog(mContext);
        String s = " <font color=\"#333333\">" + "打包上传至" +
                "</font>"
                + "<font color=\"#fa5148\">" + "云端" + "</font>";
        uploadProgressDialog.setTitle(Html.fromHtml(s));
        uploadProgressDialog.setShowTitleBar(true);
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.show();
        uploadProgressDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the export reports failure, message 12 is sent at once and startUpload is
                // never called. The message's obj holds the error text, but handleMessage reads
                // errorBuffer itself.
                if (!UptmpDbManager.getInstance(UploadActivity.this).exportGalleryToUptmpDb(errorBuffer, null,
                        getUploadGalleryList(), null)) {
                    Message message = new Message();
                    message.what = 12;
                    message.obj = errorBuffer.toString();
                    uiHandler.sendMessage(message);
                } else {
                    UptmpDbManager.getInstance(UploadActivity.this).startUpload(app, null, uploadType, isInner,
                            getUploadGalleryList(), null, uiHandler, errorBuffer);
                }
            }
        }).start();
    }

    /**
     * After the count checks, shows a full-width confirmation dialog. Confirming calls upload(1,
     * false).
     */
    private void uploadToMyWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }
        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }

        final TwoButtonDialog twoBtnDialog = new TwoButtonDialog(mContext, "工作组",
                "工作组可查看提交的任务！");
        twoBtnDialog.show();

        WindowManager wm = this.getWindowManager();
        WindowManager.LayoutParams lp = twoBtnDialog.getWindow().getAttributes();
        lp.width = wm.getDefaultDisplay().getWidth(); // 设置宽度
        twoBtnDialog.getWindow().setAttributes(lp);

        twoBtnDialog.setLeftButtonText("取消");
        twoBtnDialog.setRightButtonText("确定");
        twoBtnDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                twoBtnDialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                twoBtnDialog.dismiss();
                upload(1, false);
            }
        });
    }

    /**
     * Same count checks and full-width dialog as uploadToMyWithoutSyn, but with role-dependent
     * wording. Confirming calls upload(2, false).
     */
    private void uploadToOrganWithoutSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }
        String tip = "";
        if ("10007".equals(app.getRoleId())) {
            tip = "是否提交云调查？";
        } else {
            tip = "是否将云调查上传到云盘？";
        }
        tip = " <font color=\"#333333\">" + tip + "</font>";
        final TwoButtonDialog twoBtnDialog = new TwoButtonDialog(mContext, "",
                Html.fromHtml(tip));
        twoBtnDialog.show();
        WindowManager wm = this.getWindowManager();
        WindowManager.LayoutParams lp = twoBtnDialog.getWindow().getAttributes();
        lp.width = wm.getDefaultDisplay().getWidth(); // 设置宽度
        twoBtnDialog.getWindow().setAttributes(lp);

        twoBtnDialog.setLeftButtonText("取消");
        twoBtnDialog.setRightButtonText("确定");
        twoBtnDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                twoBtnDialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                twoBtnDialog.dismiss();
                upload(2, false);
            }
        });
    }

    /**
     * Routes by the type of the first chosen gallery only. Types 909 and 907 go to
     * uploadToOrganWithSyn (upload(2, true)) and 908 goes to uploadToWorkSpaceSyn (upload(2,
     * false)). Any other type does nothing.
     */
    private void uploadToCould() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }
        Gallery gallery = getUploadGalleryList().get(0);
        if (gallery.getGalleryType() == 909 || gallery.getGalleryType() == 907) {
            // 我的 分享的
            uploadToOrganWithSyn();
        } else if (gallery.getGalleryType() == 908) {
            uploadToWorkSpaceSyn();
        }
    }

    /**
     * Same dialog as uploadToOrganWithoutSyn, but confirming calls upload(2, true), so isInner is
     * true.
     */
    private void uploadToOrganWithSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }
        String tip = "";
        if ("10007".equals(app.getRoleId())) {
            tip = "是否提交云调查？";
        } else {
            tip = "是否将云调查上传到云盘？";
        }
        tip = " <font color=\"#333333\">" + tip + "</font>";
        final TwoButtonDialog twoBtnDialog = new TwoButtonDialog(mContext, "",
                Html.fromHtml(tip));
        twoBtnDialog.show();

        WindowManager wm = this.getWindowManager();
        WindowManager.LayoutParams lp = twoBtnDialog.getWindow().getAttributes();
        lp.width = wm.getDefaultDisplay().getWidth(); // 设置宽度
        twoBtnDialog.getWindow().setAttributes(lp);

        twoBtnDialog.setLeftButtonText("取消");
        twoBtnDialog.setRightButtonText("确定");
        twoBtnDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                twoBtnDialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                twoBtnDialog.dismiss();
                upload(2, true);
            }
        });
    }

    /**
     * Confirming calls upload(2, false), the same call as uploadToOrganWithoutSyn, under a
     * different title and text.
     */
    private void uploadToWorkSpaceSyn() {
        if (getUploadGalleryList().size() == 0) {
            ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
            return;
        }

        if (getUploadGalleryList().size() > 10) {
            ToastUtil.showMsg(mContext,
                    "一次性上传个数不能超过10个！");
            return;
        }

        final TwoButtonDialog twoBtnDialog = new TwoButtonDialog(mContext, "提交外业成果",
                "是否将任务上传到云端？");
        twoBtnDialog.show();

        WindowManager wm = this.getWindowManager();
        WindowManager.LayoutParams lp = twoBtnDialog.getWindow().getAttributes();
        lp.width = wm.getDefaultDisplay().getWidth(); // 设置宽度
        twoBtnDialog.getWindow().setAttributes(lp);

        twoBtnDialog.setLeftButtonText("取消");
        twoBtnDialog.setRightButtonText("确定");
        twoBtnDialog.setListener(new TwoButtonDialog.ButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                twoBtnDialog.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                twoBtnDialog.dismiss();
                upload(2, false);
            }
        });
    }

    private List<Gallery> cachedUnuploadedList = new ArrayList<Gallery>();
    private List<Gallery> cachedUploadedList   = new ArrayList<Gallery>();

    /**
     * Created without a Looper while the activity is being built, so it handles messages on the UI
     * thread. Worker threads send messages here to touch views and adapters.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            int msgWhat = m.what;
            if (msgWhat == 11) {
                // Reads the selection before anything is reloaded. Later, setData rebuilds
                // groupList and clears every isChoice, after which the selection would be empty.
                List<Gallery> list = getUploadGalleryList();
                // For each uploaded gallery: mark it applied, clear the draw-shape flag, set task
                // state 1 for type 908, and record a new state with the current time. A failure in
                // any of the first three closes the dialog and stops. A failure in the last shows
                // a toast but does not return, so the loop and the success steps below still run.
                for (int i = 0; i < list.size(); i++) {
                    if (!TaskDao.getInstance(UploadActivity.this).updateIsApplyById(list.get(i).getId(), true,
                            errorBuffer)) {
                        uploadProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TaskDao.getInstance(UploadActivity.this).updateIsDrawShape(list.get(i).getId(), false,
                            errorBuffer)) {
                        uploadProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (list.get(i).getGalleryType() == 908) {
                        if (!TaskDao.getInstance(UploadActivity.this).updateGalleryTaskState(list.get(i).getId(),
                                1, errorBuffer)) {
                            uploadProgressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (!TaskDao.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("",
                            list.get(i).getId(), 2, System.currentTimeMillis(),
                            errorBuffer)) {
                        uploadProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "上传失败" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                // obj must carry the upload type as an Integer; a null obj fails on unboxing. Type
                // 1 records every gallery under its own id. Gallery type 908 is recorded with type
                // 3 instead of the upload type, here and in the type 2 branch.
                int upload_Type = (int) m.obj;
                if (upload_Type == 1) {
                    for (Gallery gallery : list) {
                        UploadRecordBean uploadRecordBean = null;
                        if (gallery.getGalleryType() == 908) {
                            uploadRecordBean = new UploadRecordBean(gallery.getId(),
                                    3, String.valueOf(System.currentTimeMillis()), gallery.getId());
                        } else {
                            uploadRecordBean = new UploadRecordBean(gallery.getId(),
                                    upload_Type, String.valueOf(System.currentTimeMillis()), gallery.getId());
                        }
                        if (!TaskDao.getInstance(mContext).addUploadRecord(uploadRecordBean, errorBuffer)) {
                            Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (upload_Type == 2) {
                    // 上传外网，根据新返回的id重新添加本地记录
                    List<OrgNetBackEntity> entities = UptmpDbManager.getInstance(mContext).getOrgNetBackEntities();
                    if (entities != null && entities.size() != 0) {
                        for (Gallery gallery : list) {
                            for (OrgNetBackEntity entity : entities) {
                                if (entity.getOldId().equals(gallery.getId())) {
                                    UploadRecordBean uploadRecordBean = null;
                                    if (gallery.getGalleryType() == 908) {
                                        uploadRecordBean = new UploadRecordBean(gallery.getId(),
                                                3, String.valueOf(System.currentTimeMillis()), entity.getNewId());
                                    } else {
                                        uploadRecordBean = new UploadRecordBean(gallery.getId(),
                                                upload_Type, String.valueOf(System.currentTimeMillis()), entity.getNewId());
                                    }
                                    if (!TaskDao.getInstance(mContext).addUploadRecord(uploadRecordBean, errorBuffer)) {
                                        Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                // Records are written before this reload, because setData below rebuilds groupList
                // and clears the selection read above.
                loadAllData(true); // 更新数据
                filterAndSortData(currentType);
                setData(currentType);
                refreshChooseNum();
                uploadProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
                needRefresh = true;
            } else if (msgWhat == 12) {
                // The failure text comes from errorBuffer, not from the message's obj.
                uploadProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败：" + errorBuffer.toString(), Toast.LENGTH_SHORT).show();
            } else if (msgWhat == 13) {
                // Progress values come from arg1 and arg2 and are passed on to the dialog as they
                // are.
                uploadProgressDialog.updateProgress(m.arg1, m.arg2);
            } else if (msgWhat == 291) {
                // The next submitted page is appended here on the UI thread. The filtered lists are
                // rebuilt, the loading footer is removed from both lists, and the adapters are
                // refreshed. Paging goes on only while a page still brings rows.
                int loaded = uploadedRowCount;
                // Also adds to the pending list any rows of this page classified as pending, but
                // only the current tab's filtered list is rebuilt next.
                loadUploadedData(false);
                filterAndSortData(currentType);
                uploadedListView.removeFooterView(footerView);
                unuploadListView.removeFooterView(footerView);
                // Example: with 26 rows read, an empty page leaves the count at 26 and stops
                // paging; a page of 13 raises it to 39 and allows the next request.
                loadMoreEnabled = uploadedRowCount > loaded;
                if (unuploadAdapter != null) {
                    unuploadAdapter.notifyDataSetChanged();
                }
                if (uploadedAdapter != null) {
                    uploadedAdapter.updateData(uploadedFilteredList, UPLOADED_TYPE);
                    uploadedAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private DataExportDialog uploadProgressDialog;

    /**
     * Hardware back goes through the same path as the title bar's back button, so both close the
     * overlay and report results the same way.
     */
    @Override
    public void onBackPressed() {
        backHandle();
    }

    /**
     * Only the ok view leaves isFilter true, so only confirming a filter rebuilds the filtered
     * list. The time button sorts the list already shown, and the other views just change the
     * overlay.
     */
    @Override
    public void onClick(View v) {
        boolean isFilter = true;
        switch (v.getId()) {
            // Sort cycle: a null field or a name field switches to ascending, time ascending
            // switches to descending, and time descending switches back to ascending. For example,
            // taps go ascending, then descending, then ascending. The rise icon means ascending
            // and drop means descending.
            case R.id.activity_upload_time:// 时间
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {// 升序
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortTimeIv.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortTimeIv.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortTimeIv.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortTimeIv.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                isFilter = false;
                sortData(currentType);
                setData(currentType);

                break;
            case R.id.activity_upload_filter:// 筛选
                // On opening, the toggles are reset and reselected from filterBean's saved labels
                // by matching trimmed text. An overlay closed without ok therefore reopens showing
                // the last filter that was applied.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {
                        for (View view : filterViews) {// 初始化
                            view.setSelected(false);
                        }
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String filter : filters) {
                                for (View view : filterViews) {
                                    if (filter.equals(((TextView) view).getText().toString().trim())) {
                                        view.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    filterFrame.setVisibility(View.VISIBLE);
                }
                isFilter = false;
                break;
            case R.id.filter_frame:// 筛选空白
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                isFilter = false;
                break;
            // Only clears the toggles. filterBean, and so the list shown, keeps the old filter
            // until ok is clicked.
            case R.id.reset:// 重置筛选
                for (View view : filterViews) {// 初始化
                    view.setSelected(false);
                }
                isFilter = false;
                break;
            case R.id.ok:// 确定筛选
                // An empty selection saves an empty filter list, and filterData then shows every
                // item.
                ArrayList<String> selectedFilter = new ArrayList<String>();
                for (View view : filterViews) {
                    if (view.isSelected()) {
                        selectedFilter.add(((TextView) view).getText().toString().trim());
                    }
                }
                filterBean.setFilters(selectedFilter);

                filterFrame.setVisibility(View.GONE);
                break;
            default:
                isFilter = false;
                break;
        }
        if (isFilter) {
            filterAndSortData(currentType);
            setData(currentType);
        }

    }

    /**
     * The order matters: app must be set before anything reads the role id, hasOrganization before
     * initView, initView before initClick, and the first load before loadMoreEnabled is set so the
     * scroll listener cannot ask for a page before the first page exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload);

        this.setTitle("提交外业成果");
        this.app = (SurveyApp) this.getApplication();
        if ("10007".equals(app.getRoleId())) {
            this.setTitle("提交云调查");
        }
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandle();
            }
        });

        // hasOrganization is true only when the account, its institution and a non-empty
        // institution value are all present.
        if (null != app.getMyAccount() && null != app.getMyAccount().institution
                && !app.getMyAccount().institution.equals("")) {
            hasOrganization = true;
        } else {
            hasOrganization = false;
        }
        requestCode = getIntent().getIntExtra("request_code", -1);
        initView();
        initClick();

        loadAllData(true); // 更新数据

        filterAndSortData(currentType);
        loadMoreEnabled = true;
        setData(currentType);

        // Roles other than 10007 see the warning until it is confirmed; the saved flag defaults to
        // true when missing. The touch listener consumes touches on the warning layout so they are
        // not handled further up while it shows.
        if (!"10007".equals(app.getRoleId())) {
            boolean flag = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION",
                    "fristUpload", true);
            if (flag) {
                warningLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                warningLayout.setVisibility(View.VISIBLE);
                warningContentTv.setText(Html.fromHtml(warningHtml));
            }
        }
    }

    /**
     * HTML with font colour tags, turned into styled text by Html.fromHtml in onCreate. As a field
     * initialiser it is set before onCreate runs.
     */
    private String warningHtml = " <font color=\"#333333\">" + "【成果提交】默认提交到您的" + "</font>"
            + "<font color=\"#4287FF\">" + "单位云盘" + "</font>" +
            "<font color=\"#333333\">" + "，如果是通过工作组下发的任务则会提交到对应的" + "</font>" + "<font color=\"#4287FF\">" + "工作组云盘"
            + "</font>"
            + "<font color=\"#333333\">" + "，您可随时登录web端查看。" + "</font>";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A label and an ascending flag. The only instances are the two in sortOptions.
     */
    private static class SortOption {
        public SortOption(String label, boolean ascending) {
            this.label = label;
            this.ascending = ascending;
        }

        public String  label;
        public boolean ascending;
    }

    /**
     * Does nothing until initView has found numTv.
     */
    public void setUploadNum(int size) {
        if (numTv != null) {
            numTv.setText("选择：" + size);
        }
    }

    /**
     * Attached only to uploadedListView. It fires when the last visible row is the last item and
     * paging is allowed. Example: with 13 items, a last visible position of 12 gives 12 + 1 == 13,
     * so a load starts. The test reads uploadedListView directly rather than the view argument.
     */
    public final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断条目是否全都加载完毕
            if (uploadedListView.getLastVisiblePosition() + 1 == totalItemCount && loadMoreEnabled) {
                // The flag is cleared before the thread starts, so further onScroll calls during
                // the delay start no more loads. The footer goes on both lists because message 291
                // removes it from both.
                loadMoreEnabled = false;
                unuploadListView.addFooterView(footerView);
                uploadedListView.addFooterView(footerView);
                // After a one-second delay off the UI thread, message 291 loads and shows the next
                // page.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // If the sleep is interrupted, the trace is printed and message 291 is
                            // still sent.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = 291;
                        uiHandler.sendMessage(msg);
                    }
                }.start();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only logs the scroll state; paging is driven by onScroll alone.
            Log.i("加载状态", "---->" + scrollState);
        }
    }
}
