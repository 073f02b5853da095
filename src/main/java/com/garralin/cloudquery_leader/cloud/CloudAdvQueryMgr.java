/*
 * Runs an advanced-query screen where the user picks analysis kinds for an existing cloud query
 * and submits them as a new child query. initUI inflates the layout and wraps each option row in a
 * CloudAdvFuncViewEntity kept in funcViewEntityList. The click handlers, setData and
 * refreshFuncView all read and write the selection and enabled flags on those entities. setData
 * needs the layout built first; it reads earlier child queries from the local database, disables
 * single-run options already requested and collects the dates that multiyear options have used.
 * The send button joins the selected options into one string per mode, builds the child
 * CloudService and submits it on a worker thread. Both the submit result and the date fetches come
 * back through mHandler, which stores the new query, broadcasts it and closes the screen.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.SummaryEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GifUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.dialog.SuccessDialog;
import app.dialog.TypeSelectDialog;

/**
 * Overrides the BaseLayout hooks to attach, hide, re-show and tear down one inflated layout inside
 * mUiContainer.
 */
public class CloudAdvQueryMgr extends BaseLayout {

    /**
     * Root of the inflated layout. It is null until initUI runs and null again after
     * destroyLayout, which is how addLayout knows whether to rebuild.
     */
    private ViewGroup cloudQueryAdvLayout;
    /**
     * Dimming overlay shown behind the caption popup. Tapping it hides it, and so does the popup's
     * dismiss listener.
     */
    private View bg_tran_black;
    private ViewGroup titleView;
    private View backView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    // 审批备案
    private View spbaView;
    // 自然保护区
    private View zrbhqView;
    // 遥感影像
    private View remoteView;
    // 年度监测成果
    private View yearView;
    // 举证成果分析
    private View proofView;
    // 多年遥感影像
    private View multiyearRemoteView;
    // 多年地类分析
    private View multiyearLandView;
    // 聚合分析
    private View aggregateView;
    // 聚合分析演示效果
    private View demoView;
    // 违法用地分析
    private View wfydfxQueryView;
    // 基本农田保护
    private View jbntbhQueryView;

    // 审批备案选中图标
    private ImageView iv_spba_check;
    // 自然保护区选中图标
    private ImageView iv_zrbhq_check;
    // 遥感影像选中图标
    private ImageView iv_remote_check;
    // 年度监测成果选中图标
    private ImageView iv_year_check;
    // 举证成果分析选中图标
    private ImageView iv_proof_check;
    // 多年遥感影像选中图标
    private ImageView iv_multiyear_remote_check;
    // 多年地类分析选中图标
    private ImageView iv_multiyear_land_check;
    /**
     * Check icons paired with wfydfxQueryView and jbntbhQueryView; refreshFuncView swaps their
     * image.
     */
    private ImageView iv_wfydfx_check;
    private ImageView iv_jbntbh_check;
    // 聚合分析选中图标
    private ImageView iv_aggregate_check;

    /**
     * Label views whose text initUI sets in code rather than taking it from the layout.
     */
    private TextView tv_spba;
    private TextView tv_zrbhq;
    private TextView tv_remote;
    private TextView tv_year;
    private TextView tv_proof;

    // 审批备案
    private CloudAdvFuncViewEntity spbaViewEntity;
    // 自然保护区
    private CloudAdvFuncViewEntity zrbhqViewEntity;
    // 遥感影像
    private CloudAdvFuncViewEntity remoteViewEntity;
    // 年度监测成果
    private CloudAdvFuncViewEntity yearViewEntity;
    // 举证成果分析
    private CloudAdvFuncViewEntity proofViewEntity;
    // 多年遥感影像
    private CloudAdvFuncViewEntity multiyearRemoteViewEntity;
    // 多年地类分析
    private CloudAdvFuncViewEntity multiyearLandViewEntity;
    // 违法用地分析
    private CloudAdvFuncViewEntity wfydfxViewEntity;
    // 基本农田保护
    private CloudAdvFuncViewEntity jbntbhViewEntity;

    /**
     * Holds every selectable option in the order initUI adds them. The send loop walks this order,
     * so it also fixes the order of names inside each joined string. destroyLayout clears it so
     * that a later initUI doesn't add duplicates.
     */
    private List<CloudAdvFuncViewEntity> funcViewEntityList = new ArrayList<>();


    private View btnSend;
    private View ivQueryExplain;

    /**
     * Created lazily by whichever of newAddCloudInfo or getAnalyzeTemporal runs first, then
     * reused; mHandler dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Result of the most recent background call. A worker thread writes it and mHandler reads it
     * after the message arrives. Submit and date fetch share it, just as they share mStrErr for
     * the error text.
     */
    private boolean m_bResult = false;
    private  StringBuffer mStrErr = new StringBuffer();

    /**
     * Base query that new requests hang under. setData sets it, so setData must run before send,
     * because newAddCloudInfo copies its id, shape, region and center.
     */
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;

    /**
     * Together these convert a temporal date from its stored form to its submitted form, e.g.
     * "2021-06-30" becomes "20210630".
     */
    private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");


    /**
     * Message code for a finished date fetch; the submit result uses the literal code 5.
     */
    private static final int SERVER_GET_TEMPORAL = 1;
    /**
     * Sum of per-analysis query times for the current submission. It is reset on each send press
     * and shown, plus 5, in the success dialog.
     */
    private int needQueryTime = 0;//需要消耗的时间

    public CloudAdvQueryMgr(Context cxt, ViewGroup ui, MgrRegistry reg) {
        super(cxt, ui, reg);
    }

    @Override
    protected void addLayout() {
        // On first display the layout is inflated via initUI. If it is already attached, it is
        // only made visible again and any leftover dim overlay is cleared.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudQueryAdvLayout)) {
            if (cloudQueryAdvLayout == null) {
                initUI();
            }
            //添加布局
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudQueryAdvLayout, params);
        } else {
            cloudQueryAdvLayout.setVisibility(View.VISIBLE);
            bg_tran_black.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // After the base handling, the layout is removed entirely so the next display starts
        // fresh.
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        // Guarded so a second call does nothing. Nulling the root and clearing the option list
        // makes addLayout run initUI again next time.
        if (cloudQueryAdvLayout != null) {
            mUiContainer.removeView(cloudQueryAdvLayout);
            cloudQueryAdvLayout = null;
            funcViewEntityList.clear();
        }
    }

    @Override
    public void hiddenLayout() {
        if (cloudQueryAdvLayout != null) {
            cloudQueryAdvLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLayoutInStack() {
        return super.isLayoutInStack();
    }

    @Override
    protected boolean isVisible() {
        if (cloudQueryAdvLayout != null && cloudQueryAdvLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    // 展示布局，需要把外部布局隐藏
    @Override
    public void showLayout() {
        super.showLayout();
        // addLayout builds or re-shows the screen. The cast that follows requires mContext to be a
        // MainActivity, whose bottom bar is hidden while this screen shows.
        addLayout();
        ((MainActivity) mContext).hideBottomBar();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, returning from the stack leaves the bottom bar as it is.
        addLayout();
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
    }

    @SuppressWarnings("deprecation")
    private void initClick() {
        // Tapping the dim overlay hides it; showPopCaption's dismiss listener hides it as well.
        bg_tran_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg_tran_black.setVisibility(View.GONE);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // The row and its check icon share one handler, so a tap on either toggles the same
        // entity.
        for (final CloudAdvFuncViewEntity entity : funcViewEntityList) {
            entity.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnclick(entity);
                }
            });
            entity.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnclick(entity);
                }
            });
        }

        // Plays the R.drawable.demo animation through GifUtil; this row is not part of any
        // submission.
        demoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifUtil.showGif(mContext, R.drawable.demo);
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs an online login and a live network. If either is missing, a
                // toast is shown and nothing is sent.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext,
                            "离线登录状态，不支持使用该功能!");
                    return;
                }

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext,
                            "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // type stays null and is passed as null to both CloudUtil calls below.
                String type = null;

                // Reset so that a repeat press doesn't add to the previous total.
                needQueryTime = 0;//需要消耗的时间

                // One string per analysis mode, each joined with "、": sb2 collects mode 2, sb3
                // mode 3 and sb4 mode 4.
                StringBuilder sb2 = new StringBuilder();
                StringBuilder sb3 = new StringBuilder();
                StringBuilder sb4 = new StringBuilder();
                for (CloudAdvFuncViewEntity entity : funcViewEntityList) {
                    // Only options that are online, enabled and selected take part, so a selected
                    // option that setData later disabled is skipped.
                    if(entity.isOnline && entity.isEnabled && entity.isSel){
                        // A dated option adds one name_date entry per chosen temporal, and its
                        // query time is counted once per date. For example, exchangeName 地类分析 with
                        // 2019-06-30 and 2020-06-30 picked gives "地类分析_20190630、地类分析_20200630、".
                        if (entity.needTemporal) {
                            StringBuilder sbTemporal = new StringBuilder();
                            for (AnalyzeTypeTemporal aTemporal : entity.selTemporals) {
                                String temp = "";
                                //这里转换成需要提交的格式
                                try {
                                    Date date = sourceSdf.parse(aTemporal.time);
                                    temp = destSdf.format(date);
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                    // A date that doesn't parse as yyyy-MM-dd is sent as stored.
                                    temp = aTemporal.time;
                                }
                                sbTemporal.append(entity.exchangeName + "_" + temp + "、");

                                //累加时间
                                needQueryTime += CloudUtil.getQueryTime(entity);
                            }

                            // The dated block is routed by analyzeMode. A mode other than 2, 3 or
                            // 4 adds nothing to any string, although its time was already counted.
                            if(entity.analyzeMode == 2){
                                sb2.append(sbTemporal.toString());
                            }else if(entity.analyzeMode == 3){
                                sb3.append(sbTemporal.toString());
                            }else if(entity.analyzeMode == 4){
                                sb4.append(sbTemporal.toString());
                            }
                        } else {
                            // An undated mode-2 option contributes just its name.
                            if(entity.analyzeMode == 2){
                                sb2.append(entity.exchangeName + "、");
                            }

                            // The two mode-4 rows are matched by view identity, not by mode. Each
                            // expands to a name plus two fixed sub-analyses separated by "|", e.g.
                            // "违法用地分析|审批备案分析|地类分析、".
                            if (entity.view == wfydfxQueryView) {
                                sb4.append(String.format(Locale.getDefault(), "%s|%s|%s",
                                        entity.exchangeName,
                                        "审批备案分析", "地类分析")
                                ).append("、");
                            } else if (entity.view == jbntbhQueryView) {
                                sb4.append(String.format(Locale.getDefault(), "%s|%s|%s",
                                        entity.exchangeName,
                                        "基本农田分析", "地类分析")
                                ).append("、");
                            }

                            //累加时间
                            needQueryTime += CloudUtil.getQueryTime(entity);
                        }
                    }
                }

                // Drop the trailing "、" left by the joins.
                if (sb2.length() > 0) {
                    sb2.deleteCharAt(sb2.length() - 1);
                }
                if (sb3.length() > 0) {
                    sb3.deleteCharAt(sb3.length() - 1);
                }
                if (sb4.length() > 0) {
                    sb4.deleteCharAt(sb4.length() - 1);
                }
                // All three strings empty means nothing was selected, or every selection used a
                // mode that none of the strings takes.
                if (sb2.length() == 0 && sb3.length() == 0 && sb4.length() == 0) {
                    ToastUtil.showMsg(mContext,
                            "请先选择查询类型");
                    return;
                }

                // Display form of the chosen analyses, stored on the child query as
                // analyzeType_choose.
                String displayTypes = CloudUtil.getDisplayAnalyzeTypeJson(mContext, type, sb2.toString(),
                        sb3.toString(), sb4.toString());

                StringBuilder nodeSb = new StringBuilder();
                // Exchange form sent as analyzeType_exchange. The call is also given nodeSb, which
                // is read back next as a count.
                String nodes = CloudUtil.getExchangeAnalyzeType(type, sb2.toString(), sb3.toString(),
                        sb4.toString(), nodeSb);

                // An empty or unparsable nodeSb counts as 0 and leaves the total unchanged. With a
                // count of 2, the total drops by twice the mode-3 query time.
                int count = StringUtil.getInt(nodeSb.toString(), 0);
                //多年地类按单年消耗一次
                needQueryTime = needQueryTime - count * CloudUtil.getQueryTime(3);
                newAddCloudInfo(displayTypes, nodes);
            }
        });
        ivQueryExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopCaption(v);
            }
        });
    }


    /**
     * Inflates the layout, looks up every view, labels the first five rows, wraps nine rows in
     * option entities and then wires the clicks. initClick must come last because it iterates
     * funcViewEntityList.
     */
    private void initUI() {
        cloudQueryAdvLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_query_adv, null);

        //初始化顶部
        titleView = (ViewGroup) cloudQueryAdvLayout.findViewById(R.id.cloud_detail_table_title);
        // The share button is hidden on this screen.
        cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_share).setVisibility(View.GONE);
        bg_tran_black = (View) cloudQueryAdvLayout.findViewById(R.id.bg_tran_black);
        bg_tran_black.setVisibility(View.GONE);

        backView = (View) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_back);
        tv_cloud_num = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) cloudQueryAdvLayout.findViewById(R.id.title_cloud_detail_pic_type);
        tv_cloud_type.setText("高级查询");

        //初始化视图索引
        spbaView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_approval);
        zrbhqView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_natural);
        remoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_remote);
        yearView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_year);
        proofView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_proof);
        multiyearRemoteView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_remote);
        multiyearLandView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiyear_land);
        aggregateView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple);
        demoView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_demo);
        wfydfxQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_tdzfjc);
        jbntbhQueryView = cloudQueryAdvLayout.findViewById(R.id.ll_query_adv_multiple_jbntbh);

        tv_spba = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_spba);
        tv_zrbhq = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_zrbhq);
        tv_remote = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_remote);
        tv_year = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_year);
        tv_proof = (TextView) cloudQueryAdvLayout.findViewById(R.id.tv_query_adv_proof);

        tv_spba.setText("审批备案");
        tv_zrbhq.setText("自然保护地");
        tv_remote.setText("最新影像");
        tv_year.setText("监测成果");
        tv_proof.setText("举证成果分析");

        //初始化选中图标
        iv_spba_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_spba_check_iv);
        iv_zrbhq_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_zrbhq_check_iv);
        iv_remote_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_remote_check_iv);
        iv_year_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_year_check_iv);

        iv_proof_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_proof_check_iv);

        iv_multiyear_remote_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_remote_check_iv);
        iv_multiyear_land_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_multiyear_land_check_iv);

        iv_wfydfx_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_tdzfjc_check_iv);
        iv_jbntbh_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_jbntbh_check_iv);
        iv_aggregate_check = (ImageView) cloudQueryAdvLayout.findViewById(R.id.query_adv_aggregate_check_iv);
        btnSend = (View) cloudQueryAdvLayout.findViewById(R.id.cloud_query_adv_send);
        ivQueryExplain = (View) cloudQueryAdvLayout.findViewById(R.id.query_adv_multiple_explain_iv);

        // The nine entities mirror the nine option rows. aggregateView and iv_aggregate_check get
        // no entity, so they never take part in selection or submission.
        spbaViewEntity = new CloudAdvFuncViewEntity(spbaView, iv_spba_check, 2, true, false, true, "审批备案分析");
        zrbhqViewEntity = new CloudAdvFuncViewEntity(zrbhqView, iv_zrbhq_check, 2, true, false, true, "自然保护区分析");
        remoteViewEntity = new CloudAdvFuncViewEntity(remoteView, iv_remote_check, 2, true, false, true, "遥感影像分析");
        yearViewEntity = new CloudAdvFuncViewEntity(yearView, iv_year_check, 2, false, false, true, "年度监测成果");
        proofViewEntity = new CloudAdvFuncViewEntity(proofView, iv_proof_check, 2, false, false, true, "举证成果分析");
        multiyearRemoteViewEntity = new CloudAdvFuncViewEntity(multiyearRemoteView, iv_multiyear_remote_check, 3, true, true, false, "遥感影像分析");
        multiyearLandViewEntity = new CloudAdvFuncViewEntity(multiyearLandView, iv_multiyear_land_check, 3, true, true, false, "地类分析");
        wfydfxViewEntity = new CloudAdvFuncViewEntity(wfydfxQueryView, iv_wfydfx_check, 4, true, false, false, "违法用地分析");
        jbntbhViewEntity = new CloudAdvFuncViewEntity(jbntbhQueryView, iv_jbntbh_check, 4, true, false, false, "基本农田保护");

        // These nine drive the click wiring, the send loop and the final refresh in setData.
        funcViewEntityList.add(spbaViewEntity);
        funcViewEntityList.add(zrbhqViewEntity);
        funcViewEntityList.add(remoteViewEntity);
        funcViewEntityList.add(yearViewEntity);
        funcViewEntityList.add(proofViewEntity);
        funcViewEntityList.add(multiyearRemoteViewEntity);
        funcViewEntityList.add(multiyearLandViewEntity);
        funcViewEntityList.add(wfydfxViewEntity);
        funcViewEntityList.add(jbntbhViewEntity);

        initClick();
    }

    /**
     * Toggles one option. An offline option only shows a toast, and a disabled option ignores the
     * tap. Deselecting also forgets any chosen dates.
     */
    private void itemOnclick(CloudAdvFuncViewEntity entity){
        if(!entity.isOnline){
            ToastUtil.showMsg(mContext, R.string.function_to_be_online);
            return;
        }

        if(!entity.isEnabled){
            return;
        }

        if(entity.isSel){
            entity.isSel = false;
            entity.selTemporals.clear();
        } else {
            // An undated option is selected at once. A dated option opens the date chooser,
            // fetching the date list first if none is cached. It returns early because the chooser
            // callbacks set isSel and redraw the row themselves.
            if(!entity.needTemporal){
                entity.isSel = true;
            } else {
                if(entity.temporalDatas != null && entity.temporalDatas.size() > 0){
                    chooseAnalyzeTemporal(entity);
                    return;
                } else {
                    getAnalyzeTemporal(entity);
                    return;
                }
            }
        }

        // Only the deselect path and the undated-select path reach this redraw.
        refreshFuncView(entity);
    }

    /**
     * Builds a child CloudService from the base query and the chosen analyses, then submits it on
     * a worker thread; message 5 in mHandler handles the outcome.
     */
    private void newAddCloudInfo(String type, final String nodes) {
        final CloudService cloudService = new CloudService();
        // Tablets request a fixed 530 by 426 picture size; other devices keep the CloudService
        // defaults.
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 1;// 设置为已进行坐标转换
        cloudService.parentId = mBasicCloudService.id;
        cloudService.type = mBasicCloudService.type;
        cloudService.mj = mBasicCloudService.mj;
        cloudService.radius = mBasicCloudService.radius;
        cloudService.shape = mBasicCloudService.shape;
        // The base shape is read as WKB and copied into wkt. On a parse error, wkt stays unset and
        // geom stays null.
        WKBReader wkbReader = new WKBReader();
        Geometry geom = null;
        try {
            geom = wkbReader.read(cloudService.shape);
            WKTWriter wktWriter = new WKTWriter();
            cloudService.wkt = wktWriter.write(geom);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
        }
        // A base center with a non-positive longitude or latitude is treated as missing and
        // replaced by the geometry centroid, so centerLon 0 falls back. If the shape also failed
        // to parse, the center keeps its default.
        if (mBasicCloudService.centerLon <= 0 || mBasicCloudService.centerLat <= 0) {
            if (geom != null) {
                Point ptCenter = geom.getCentroid();
                cloudService.centerLat = ptCenter.getY();
                cloudService.centerLon = ptCenter.getX();
            }
        } else {
            cloudService.centerLat = mBasicCloudService.centerLat;
            cloudService.centerLon = mBasicCloudService.centerLon;
        }
        // Each submission gets a fresh random id, which both the server call and the local
        // database row use.
        cloudService.id = UUID.randomUUID().toString();
        cloudService.analyzeType_choose = type;
        cloudService.analyzeType_exchange = nodes;
        cloudService.regionCode = mBasicCloudService.regionCode;
        cloudService.regionName = mBasicCloudService.regionName;
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        cloudService.mod = mCloudMod.getValue();

        // Serialized only after every request field is set. The later state change in mHandler
        // therefore affects only the local row, not this body.
        String json = CloudUtil.changeNotArrayDateToJson(cloudService);

        boolean isSearchAnalyze = true;
        TextUtils.isEmpty(mBasicCloudService.missionId);
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        // The progress dialog is shown only when this runs on the main thread; mHandler dismisses
        // it either way.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();
        }
        // Final copies so the anonymous Runnable can capture them.
        final CloudService finalCloudService = cloudService;
        final String finalJson = json;
        final boolean finalIsSearchAnalyze = isSearchAnalyze;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking server call on the worker thread. Its outcome goes into m_bResult and
                // its error text into mStrErr, for mHandler to read.
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(finalCloudService.id,
                        finalCloudService.bh, finalJson, finalCloudService.centerLon, finalCloudService.centerLat, finalCloudService.parentId,
                        mCloudMod, finalIsSearchAnalyze, new StringBuffer(), new StringBuffer(), mStrErr);

                // The message carries the submitted service so the handler can store that same
                // object locally.
                Message msg = new Message();
                msg.what = 5;
                msg.obj = finalCloudService;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs this object. Both worker paths report here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Code 5 means the submission finished.
            if (msg.what == 5) {
                mProgressDialog.dismiss();

                if (m_bResult) {
                    // The success dialog shows the estimated time plus 5 and can't be cancelled by
                    // the user. An RxJava timer observed on the main thread closes it after 2
                    // seconds.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(needQueryTime + 5));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(2000L, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    successDialog.dismiss();
                                }
                            });
                    // The submitted query is stored locally with state 0. If the write fails, a
                    // toast is shown and the flow still continues.
                    final CloudService c = (CloudService) msg.obj;
                    c.state = 0;
                    boolean b = CloudDbManager.getInstance(mContext).addNewCloudToDb(c, mStrErr);
                    if (!b) {
                        ToastUtil.showMsg(
                                mContext,
                                "将新增云查询写入数据库失败！---" + mStrErr);
                    }
                    // Sends the vip.cloud.add broadcast, then closes this screen.
                    mContext.sendBroadcast(new Intent(
                            "vip.cloud.add"));
                    backBtnClick();
                } else {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "发送请求失败：" + mStrErr, 4000);
                }
            } else if (msg.what == SERVER_GET_TEMPORAL) {
                mProgressDialog.dismiss();
                // Date fetch finished. On success the chooser opens over the dates that were just
                // written into the entity; on failure the toast names the option.
                final CloudAdvFuncViewEntity entity = (CloudAdvFuncViewEntity) msg.obj;

                if (m_bResult) {
                    chooseAnalyzeTemporal(entity);
                } else {
                    ToastUtil.showMsg(mContext, "获取" + entity.exchangeName + "时相失败：" + mStrErr);
                }
            }
        }
    };

    /**
     * Dims the screen and shows an explanatory image in a focusable 300 by 200 dp popup centered
     * in the window that holds anchor.
     */
    private void showPopCaption(View anchor) {
        bg_tran_black.setVisibility(View.VISIBLE);
        ImageView ivCaption = new ImageView(mContext);
        ivCaption.setImageResource(R.drawable.aggregate_note);

        PopupWindow layoutPopWindow = new PopupWindow(ivCaption,
                DensityUtil.dip2px(mContext, 300.0F),
                DensityUtil.dip2px(mContext, 200.0F), true);
        layoutPopWindow.setTouchable(true);
        // The background drawable lets outside touches dismiss the popup. The interceptor returns
        // false, so it never consumes a touch.
        layoutPopWindow.setBackgroundDrawable(new BitmapDrawable());
        layoutPopWindow.setOutsideTouchable(true);
        layoutPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        layoutPopWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Undoes the dimming however the popup closes.
                        bg_tran_black.setVisibility(View.GONE);
                    }
                });
        layoutPopWindow.setAnimationStyle(R.style.AnimationAlpha);

        layoutPopWindow.showAtLocation(
                anchor,
                Gravity.CENTER,
                DensityUtil.dip2px(mContext, 0.0F),
                DensityUtil.dip2px(mContext,
                        0.0F));
    }

    /**
     * Fetches the dates available for a dated option into its temporalDatas on a background
     * thread, then reports to mHandler with SERVER_GET_TEMPORAL. It applies the same online and
     * network checks as send.
     */
    private void getAnalyzeTemporal(final CloudAdvFuncViewEntity funcEntity) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(
                        funcEntity.exchangeName, funcEntity.temporalDatas, mStrErr);

                // The entity rides along in the message so the handler knows which option to open
                // the chooser for.
                Message msg = new Message();
                msg.what = SERVER_GET_TEMPORAL;
                msg.obj = funcEntity;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Binds the base query and recomputes which options stay available. It needs initUI to have
     * run, since it touches tv_cloud_num and the entities, and it needs a non-null
     * basicCloudService for the database reads. The multiyear used-date sets are cleared first so
     * repeated calls don't accumulate.
     */
    public void setData(CloudService basicCloudService,
                        CloudMod cloudMod,
                        List<AnalyzeTypeTemporal> multiyearRemoteDatas,
                        List<AnalyzeTypeTemporal> multiyearLandDatas) {
        this.mBasicCloudService = basicCloudService;
        this.mCloudMod = cloudMod;

        if (mBasicCloudService != null) {
            tv_cloud_num.setText(mBasicCloudService.bh);
        }

        multiyearRemoteViewEntity.successOrAnalyzingTemporals.clear();
        multiyearLandViewEntity.successOrAnalyzingTemporals.clear();

        // Loads the child queries stored under the base id into vipCloudServiceList; a failure is
        // only logged.
        boolean ret = CloudDbManager.getInstance(mContext)
                .getVipCloudQuerysFromDb(
                        mBasicCloudService.id,
                        mBasicCloudService.vipCloudServiceList, mStrErr);
        if (!ret) {
            Log.e("haha", "refreshHighQuery: " + mStrErr);
        }

        if (mBasicCloudService.vipCloudServiceList != null
                && mBasicCloudService.vipCloudServiceList.size() > 0) {
            for (BaseCloudService cloudService : mBasicCloudService.vipCloudServiceList) {
                // Loads each child's per-analysis state; which source is read next depends on that
                // child's state.
                boolean b = CloudDbManager.getInstance(mContext)
                        .getCloudAnalyzeStateFromDb(
                                cloudService.id,
                                cloudService.state,
                                cloudService.analyzeType_choose,
                                cloudService.analyseEntityList,
                                mApp.getCloudNodeList(), mStrErr);
                if (!b) {
                    Log.e("haha", "setData: " + mStrErr);
                }
                // A child in state 0 is read from analyseEntityList by display name; any other
                // child is read from its summary rows.
                if (cloudService.state == 0) {
                    for (CloudAnalyseEntity analyseEntity : cloudService.analyseEntityList) {
                        Log.i("haha",
                                "setData: " + analyseEntity.showAnalyseName);
                        // An already requested single-run option is disabled when its isSingle
                        // flag is set. The continue only skips options that are already disabled.
                        if (analyseEntity.showAnalyseName.equals("审批备案")) {
                            if (!spbaViewEntity.isEnabled) {
                                continue;
                            }

                            if(spbaViewEntity.isSingle){
                                spbaViewEntity.isEnabled = false;
                            }
                        } else if (analyseEntity.showAnalyseName.equals("自然保护地")) {
                            if (!zrbhqViewEntity.isEnabled) {
                                continue;
                            }

                            if(zrbhqViewEntity.isSingle){
                                zrbhqViewEntity.isEnabled = false;
                            }
                        } else if (analyseEntity.showAnalyseName.equals("最新影像")) {
                            if (!remoteViewEntity.isEnabled) {
                                continue;
                            }

                            if(remoteViewEntity.isSingle){
                                remoteViewEntity.isEnabled = false;
                            }
                        } else if(analyseEntity.showAnalyseName.equals("违法用地分析")){
                            if (!wfydfxViewEntity.isEnabled) {
                                continue;
                            }

                            if(wfydfxViewEntity.isSingle){
                                wfydfxViewEntity.isEnabled = false;
                            }
                        } else if (analyseEntity.showAnalyseName.equals("综合分析")) {
                            if (!jbntbhViewEntity.isEnabled) {
                                continue;
                            }

                            if(jbntbhViewEntity.isSingle){
                                jbntbhViewEntity.isEnabled = false;
                            }
                        } else if (analyseEntity.showAnalyseName.equals("多年影像")) {
                            // A multiyear entry records the date part of analyseName, e.g. a value
                            // ending in _20200630 adds "20200630". Names without exactly one
                            // underscore are skipped.
                            String[] strs = analyseEntity.analyseName.split("_");
                            if (strs == null || strs.length != 2) {
                                continue;
                            }
                            multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(strs[1]);
                        } else if (analyseEntity.showAnalyseName
                                .startsWith("多年现状")) {
                            String[] strs = analyseEntity.analyseName.split("_");
                            if (strs == null || strs.length != 2) {
                                continue;
                            }
                            multiyearLandViewEntity.successOrAnalyzingTemporals.add(strs[1]);
                        }
                    }
                } else {
                    // For a child not in state 0, the summary rows are fetched and only those with
                    // isSuccess 1 or 2 count as used.
                    List<SummaryEntity> list = new ArrayList<>();
                    b = CloudDbManager.getInstance(mContext)
                            .getCloudSummaryFromCloud(cloudService.id, list, mStrErr);
                    if (!b) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }
                    if (list.size() > 0) {
                        for (SummaryEntity entity : list) {
                            if (entity.isSuccess == 1
                                    || entity.isSuccess == 2) {
                                // The first two matches are by prefix and the next four are exact.
                                // A dated value such as 遥感影像分析_20200630 fails the exact 遥感影像分析
                                // check and falls through to the multiyear branch further down.
                                if (entity.analyzeType
                                        .startsWith("审批备案分析")) {
                                    if (!spbaViewEntity.isEnabled) {
                                        continue;
                                    }

                                    if(spbaViewEntity.isSingle){
                                        spbaViewEntity.isEnabled = false;
                                    }
                                } else if (entity.analyzeType
                                        .startsWith("自然保护区分析")) {
                                    if (!zrbhqViewEntity.isEnabled) {
                                        continue;
                                    }

                                    if(zrbhqViewEntity.isSingle){
                                        zrbhqViewEntity.isEnabled = false;
                                    }
                                } else if (entity.analyzeType
                                        .equals("遥感影像分析")) {
                                    if (!remoteViewEntity.isEnabled) {
                                        continue;
                                    }

                                    if(remoteViewEntity.isSingle){
                                        remoteViewEntity.isEnabled = false;
                                    }
                                } else if (entity.analyzeType
                                        .equals("地类分析")) {
                                    // 单年地类分析不影响任何选项
                                } else if (entity.analyzeType
                                        .equals("违法用地分析")) {
                                    if (!wfydfxViewEntity.isEnabled) {
                                        continue;
                                    }

                                    if(wfydfxViewEntity.isSingle){
                                        wfydfxViewEntity.isEnabled = false;
                                    }
                                } else if (entity.analyzeType
                                        .equals("基本农田保护")) {
                                    if (!jbntbhViewEntity.isEnabled) {
                                        continue;
                                    }

                                    if(jbntbhViewEntity.isSingle){
                                        jbntbhViewEntity.isEnabled = false;
                                    }
                                } else if (entity.analyzeType
                                        .startsWith("遥感影像分析") && entity.analyzeType
                                        .contains("_")) {//多年遥感影像分析
                                    // A dated remote entry counts against the single-run remote
                                    // option when the mode-2 form of the child's choice contains
                                    // it. It adds its date to the multiyear remote set when the
                                    // mode-3 form contains it.
                                    String builder = CloudUtil.getModeAnalyzeTypeFromDisplay
                                            (mContext, cloudService.analyzeType_choose,
                                                    2);
                                    if (builder.contains(entity.analyzeType)) {
                                        if (remoteViewEntity.isEnabled) {
                                            if (remoteViewEntity.isSingle) {
                                                remoteViewEntity.isEnabled = !remoteViewEntity.isSingle;
                                            }
                                        }
                                    }

                                    builder = CloudUtil.getModeAnalyzeTypeFromDisplay(mContext,
                                            cloudService.analyzeType_choose,
                                            3);
                                    if (builder.contains(entity.analyzeType)) {
                                        String[] strs = entity.analyzeType.split("_");
                                        if (strs == null || strs.length != 2) {
                                            continue;
                                        }
                                        multiyearRemoteViewEntity.successOrAnalyzingTemporals.add(strs[1]);
                                    }
                                }else if (entity.analyzeType
                                        .startsWith("地类分析") && entity.analyzeType
                                        .contains("_")) {//多年地类分析
                                    // A dated land entry only feeds the multiyear land date set,
                                    // and only when the mode-3 form of the child's choice contains
                                    // it.
                                    String builder = CloudUtil.getModeAnalyzeTypeFromDisplay(mContext, cloudService.analyzeType_choose, 3);
                                    if (builder.contains(entity.analyzeType)) {
                                        String[] strs = entity.analyzeType.split("_");
                                        if (strs == null || strs.length != 2) {
                                            continue;
                                        }
                                        multiyearLandViewEntity.successOrAnalyzingTemporals.add(strs[1]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The caller's date lists replace the cached ones, and each multiyear option stays enabled
        // only if at least one of its dates is still free.
        checkMultiTemporalEnable(multiyearRemoteViewEntity, multiyearRemoteDatas);
        checkMultiTemporalEnable(multiyearLandViewEntity, multiyearLandDatas);

        // Redraw every row so the recomputed enabled and selected states show.
        for (CloudAdvFuncViewEntity viewEntity : funcViewEntityList) {
            refreshFuncView(viewEntity);
        }
    }

    /**
     * The entity's temporal list is replaced by the contents of multiyearDatas, which must not be null.
     */
    private void checkMultiTemporalEnable(CloudAdvFuncViewEntity multiyearEntity, List<AnalyzeTypeTemporal> multiyearDatas){
        // Copying first keeps this correct when multiyearDatas is the entity's own temporalDatas,
        // which clear would otherwise empty. The copy is shallow, so the isEnabled flags set below
        // land on the caller's objects too.
        List<AnalyzeTypeTemporal> datas = new ArrayList<>(multiyearDatas);
        multiyearEntity.temporalDatas.clear();
        multiyearEntity.temporalDatas.addAll(datas);

        //如果有已申请的时间且可用时间被全部申请完了，那么不可进入
        if(multiyearEntity.temporalDatas != null && multiyearEntity.temporalDatas.size() > 0 && multiyearEntity.successOrAnalyzingTemporals != null && multiyearEntity.successOrAnalyzingTemporals.size() > 0){
            // Equal counts disable the option here, but the check after the loop sets isEnabled
            // again from the per-date flags.
            if(multiyearEntity.temporalDatas.size() == multiyearEntity.successOrAnalyzingTemporals.size()){
                multiyearEntity.isEnabled = false;
            }
            //分析过的设置为不可选状态
            for (int i = multiyearEntity.temporalDatas.size() - 1; i >= 0 ; i--){
                AnalyzeTypeTemporal aTemporal = multiyearEntity.temporalDatas.get(i);
                String temp = "";
                try {
                    Date date = sourceSdf.parse(aTemporal.time);
                    temp = destSdf.format(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    temp = aTemporal.time;
                } catch (Exception e){
                    e.printStackTrace();
                    temp = null;
                }

                if(temp != null && multiyearEntity.successOrAnalyzingTemporals.contains(temp)){
                    multiyearEntity.temporalDatas.get(i).isEnabled = false;
                } else {
                    multiyearEntity.temporalDatas.get(i).isEnabled = true;
                }
            }
        }

        // The option ends up enabled only if at least one date is enabled, so an empty date list
        // disables it. When no dates are used, the per-date flags are left as the caller provided
        // them.
        boolean isAtLeastOneEnabled = false;
        if(multiyearEntity.temporalDatas != null && multiyearEntity.temporalDatas.size() != 0){
            //任意一个可用，一开始就可以选中该项
            for (AnalyzeTypeTemporal temporal : multiyearEntity.temporalDatas){
                if(temporal.isEnabled){
                    isAtLeastOneEnabled = true;
                    break;
                }
            }
        }

        if(isAtLeastOneEnabled){
            multiyearEntity.isEnabled = true;
        } else {
            multiyearEntity.isEnabled = false;
        }
    }

    /**
     * Opens the date chooser over the entity's temporalDatas. Single mode reacts to onItemSelected
     * and multi mode to onItemsConfirmed, and each callback ignores the other mode. The active
     * callback replaces selTemporals, marks the option selected and redraws its row.
     */
    private void chooseAnalyzeTemporal(final CloudAdvFuncViewEntity funcEntity) {
        // 单选时为 -1，多选时为 1
        int mode = -1;
        if(!funcEntity.isTemporalSingle){
            mode = 1;
        }

        TypeSelectDialog dialog = new TypeSelectDialog(mContext, R.style.ActionSheetDialogStyle);
        dialog.setData(mode,
                new ArrayList<>(),
                funcEntity.temporalDatas,
                1);
        dialog.setListener(new TypeSelectDialog.OnTypeSelectListener() {
            @Override
            public void onItemsConfirmed(List<AnalyzeTypeTemporal> selTemporals) {
                if(!funcEntity.isTemporalSingle){
                    funcEntity.selTemporals.clear();
                    funcEntity.selTemporals.addAll(selTemporals);
                    funcEntity.isSel = true;
                    refreshFuncView(funcEntity);
                }
            }

            @Override
            public void onItemSelected(int position, AnalyzeTypeTemporal selTemporal) {
                if(funcEntity.isTemporalSingle){
                    funcEntity.selTemporals.clear();
                    funcEntity.selTemporals.add(selTemporal);
                    funcEntity.isSel = true;
                    refreshFuncView(funcEntity);
                }
            }
        });
        dialog.show();
        dialog.setSortVisible(false);
        dialog.setTitleText("请选择" + funcEntity.exchangeName + "拍摄时间");
    }

    /**
     * An enabled row shows a selected or empty check icon; a disabled row shows a gray circle
     * whatever isSel is. An entity with a missing view or icon is ignored.
     */
    private void refreshFuncView(CloudAdvFuncViewEntity entity){
        if(entity != null && entity.view != null && entity.iv_check != null){
            entity.view.setEnabled(entity.isEnabled);
            if (entity.view.isEnabled()) {
                entity.iv_check.setImageResource(entity.isSel ? R.drawable.icon_vip_check_selected
                        : R.drawable.icon_vip_check_empty);
            } else {
                entity.iv_check.setImageResource(R.drawable.circle_gray);
            }
        }
    }
}
