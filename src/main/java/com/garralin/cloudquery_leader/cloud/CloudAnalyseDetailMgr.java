/*
 * Drives the detail page for one cloud analysis group: a CloudServiceRoot whose services each
 * carry an analysis tag and a state (0 waiting, 1 finished with a PDF, 3 failed, as this code
 * treats them). showLayout builds the views through addLayout and initUI, and setData must follow
 * because it fills those views and the horizontal tag strip. The strip adapter's convert shows the
 * selected item's PDF (SuperFileView when mApp.tbsEnable, else a PdfRenderer pager), a waiting
 * tip, or a re-request button. Buttons add or re-request tags through reQuery, share PDFs, convert
 * to a task, or accept or cancel a chat share. The accept path runs AcceptShareTask, which reads
 * the package-private fields here, and two receivers refresh the page when matching ids get
 * results.
 */
package com.garralin.cloudquery_leader.cloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAnalyseTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.repository.SuperFileView;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.VerticalViewPager;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

import app.recycler.ItemViewHolder;

import io.reactivex.functions.Consumer;

/**
 * Extends BaseLayout, which supplies mContext, mApp, mInflater, mUiMgr and mUiContainer used
 * throughout.
 */
public class CloudAnalyseDetailMgr extends BaseLayout {
    //title
    private ViewGroup titleView;
    private View backView;
    private View shareView;
    private ImageView iv_edit;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;

    //type_sec
    private RelativeLayout cloud_analyse_type_sec;
    private RecyclerView hrv;
    private ImageView openView;
    private View chooseView;

    //wait_tips_sec
    private RelativeLayout view_pdf;
    private LinearLayout tbsPdfView;
    private SuperFileView mSuperFileView;
    private TextView tv_wait_tips;
    private Button btn_request;
    private VerticalViewPager vpPdf;

    //bottom_operate_panel
    private View bottom_operate_panel;
    private Button more_analyse;
    private Button trans_task;

    private Button btn_accept;
    private Button btn_cancel;

    /**
     * True while the tag grid popup is expanded. The popup's dismiss listener resets it so the
     * arrow icon stays in step.
     */
    private boolean mIsOpen;
    /**
     * Set true after a PDF is displayed and false when opening the renderer fails. destroyLayout
     * resets it.
     */
    private boolean mIsShowPdf;
    /**
     * Path of the PDF being shown. The SuperFileView callback reads this field when it fires, so
     * it uses the latest selection.
     */
    private String filePath;
    /**
     * Opened together with mDescriptor in openRender and released together in closeRenderer.
     * PdfPagerAdapter reads it for every page.
     */
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;
    /**
     * Measured size of view_pdf at the moment a PDF is opened. It is the box each page bitmap is
     * scaled to fit.
     */
    private int pdfWidth;
    private int pdfHeight;
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * Created lazily by the first action that needs it and reused afterwards. AcceptShareTask's
     * runnables dismiss it from outside this class.
     */
    ProgressDialog mProgressDialog;

    /**
     * Set when a result broadcast names one of the shown services. It is cleared only after a
     * refresh while visible, so a match received while hidden makes the next broadcast refresh the
     * page.
     */
    private boolean mIsStateChange;

    private ViewGroup cloudAnalyseDetailLayout;

    /**
     * Error out-parameter handed to most database and network calls. It is also written on worker
     * threads by AcceptShareTask and reQuery, and its content after a call is read as that call's
     * error.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Per-service load errors collected by AcceptShareTask. Any text here after its loop means the
     * acceptance is treated as failed.
     */
    StringBuffer cloudErr = new StringBuffer();

    /**
     * Null means not registered. initBroadcast and unregisterBroadcast use that to avoid double
     * registration and double removal.
     */
    private NewResultReceiver mNewAnalyseResultBroadcast;
    private NoResultReceiver mNoAnalyseResultBroadcast;

    /**
     * Adapter of the horizontal tag strip, rebuilt in each setData. Its convert also drives the
     * PDF, tip and re-request area for the selected item.
     */
    private com.wenld.multitypeadapter.CommonAdapter analyzeRecyclerAdapter;
    /**
     * Single-choice list adapter used in the share popup when more than one PDF is ready.
     */
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    private PopupWindow popupWindow;
    private PopupWindow popupShareWindow;
    private PopupWindow popupWindowChoose;
    private View popView;
    /**
     * Index of the selected service. It is set by setData, strip clicks and grid clicks, and
     * pulled back to 0 in refreshCloudServiceRoot when the list shrinks.
     */
    private int selectedIndex;

    /**
     * Share flags from the public setData. While either is true, refreshTopAndBottomView replaces
     * the normal bottom panel and share icon with the accept or cancel button.
     */
    private boolean canCancel;
    private boolean canAccept;
    private String shareId;
    /**
     * Package-private because AcceptShareTask reads it for the chat type lookup.
     */
    String chatMsgId;


    /**
     * Builds nothing yet. Views are created only when addLayout first runs initUI.
     */
    public CloudAnalyseDetailMgr(Context context, ViewGroup uiContainer, MgrRegistry mgrRegistry) {
        super(context, uiContainer, mgrRegistry);
    }

    /**
     * Inflates the page, looks up every view, wires the click handlers and registers the
     * receivers. addLayout calls it only when no layout exists, so a rebuilt page re-registers
     * receivers that destroyLayout removed.
     */
    private void initUI() {
        // Inflated without a parent. addLayout supplies the MATCH_PARENT layout params when adding
        // it to the container.
        cloudAnalyseDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_analyse_detail_layout, null);
        //title
        titleView = (ViewGroup) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_title);
        backView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        // Default type label, which setData later overwrites or hides depending on role and name.
        tv_cloud_type.setText("云分析");
        iv_edit = (ImageView) cloudAnalyseDetailLayout.findViewById(R.id.iv_edit);
        shareView.setVisibility(View.VISIBLE);

        //type_sec
        cloud_analyse_type_sec = (RelativeLayout) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_sec);
        hrv = (RecyclerView) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_hrv);
        hrv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        openView = (ImageView) cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_open);
        chooseView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_analysetype_choose_tv);

        //wait_tips_sec
        view_pdf = (RelativeLayout) cloudAnalyseDetailLayout.findViewById(R.id.view_pdf);
        tbsPdfView = (LinearLayout) cloudAnalyseDetailLayout.findViewById(R.id.view_tbs_pdf);
        tv_wait_tips = (TextView) cloudAnalyseDetailLayout.findViewById(R.id.tv_wait_tips);
        btn_request = (Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_request);

        //bottom_operate_panel
        bottom_operate_panel = cloudAnalyseDetailLayout.findViewById(R.id.bottom_operate_panel);
        more_analyse = (Button) cloudAnalyseDetailLayout.findViewById(R.id.more_analyse);
        trans_task = (Button) cloudAnalyseDetailLayout.findViewById(R.id.trans_task);
        btn_accept = (Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_accept);
        btn_cancel = (Button) cloudAnalyseDetailLayout.findViewById(R.id.btn_cancel);
        vpPdf = (VerticalViewPager) cloudAnalyseDetailLayout.findViewById(R.id.vp_pdf);

        // Handlers and receivers are set up after all findViewById calls because the listeners and
        // refreshes touch those views.
        initClick();
        initBroadcast();
    }

    private void initClick() {
        //返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        //展开
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid popup is opened only on the closing-to-open transition. Closing goes
                // through the popup's dismiss listener, which resets mIsOpen.
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selected = new ArrayList<>();
                // Looks only at the first selected service and re-requests its tag only when it is
                // in failed state 3.
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.isSelected) {
                        if (cloudService.state == 3) {
                            selected.add(cloudService.tag);
                            reQuery(mCloudServiceRoot, selected);
                        }
                        break;
                    }
                }
            }
        });

        more_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Candidate tags are analysis-node tags with no exact match among the root's
                // service tags. Example: nodes A, B, C and services A, C leave only B.
                // refreshTopAndBottomView repeats this to grey the button.
                List<CloudTag> allCloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> canAddCloudTags = new ArrayList<>();
                if (allCloudTags != null && allCloudTags.size() > 0) {
                    for (int i = 0; i < allCloudTags.size(); i++) {
                        boolean isExist = false;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            if (allCloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            canAddCloudTags.add(allCloudTags.get(i));
                        }
                    }
                }
                if (canAddCloudTags.size() > 0) {
                    //显示
                    showAnalysePopupWindow(canAddCloudTags, cloudAnalyseDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有更多的云分析项");
                }
            }
        });

        //分享
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs at least one service in state 1 that has a non-empty pdfPath.
                boolean canShare = false;
                if (mCloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                            canShare = true;
                            break;
                        }
                    }
                }
                if (!canShare) {
                    ToastUtil.showMsgInCenterLong(mContext, "没有完成的云分析报告可以分享");
                } else {
                    showSharePopupWindow(cloudAnalyseDetailLayout);
                }
            }
        });

        //转为任务
        trans_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null
                        && mCloudServiceRoot.getCloudServices().size() > 0) {
                    // Reloads the first service's stored query fields so its WKB shape is present.
                    // The shape is converted to WKT before the whole root goes to the snap-to-task
                    // page.
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(mCloudServiceRoot.getCloudServices().get(0), strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                        return;
                    }
                    if (mCloudServiceRoot.getCloudServices().get(0).shape != null) {
                        mCloudServiceRoot.getCloudServices().get(0).wkt = GeometryUtil.getWktFromWkb(mCloudServiceRoot.getCloudServices().get(0).shape);
                        mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                    }
                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptCloudAnalyse(shareId, chatMsgId);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareCloudAnalyse(shareId, chatMsgId);
            }
        });

    }

    /**
     * Checks the share id, online login and network before showing the dialog. The dialog must
     * exist before the task starts because AcceptFailRunnable dismisses it without a null check.
     * The service list starts empty for the task to fill, and the outcome arrives on the UI thread
     * through AcceptShareTask's runnables.
     */
    private void acceptCloudAnalyse(String shareID, String msgId) {
        if (TextUtils.isEmpty(shareID)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        final List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new AcceptShareTask(this, shareID, cloudServices, msgId));

    }

    /**
     * Reached from AcceptSuccessRunnable. It clears both share flags so the normal panel returns,
     * marks the chat message saved with status 1 and the accepted requestId, and broadcasts
     * "share.oper" so other screens can update the message. Finally it reloads the root from the
     * database.
     */
    final void afterAcceptShare(String chatMsgId, String requestId) {
        canAccept = false;
        canCancel = false;

        btn_accept.setEnabled(false);
        //更新数据库已完成的接受状态
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, requestId, chatMsgId, strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", chatMsgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", requestId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        //刷新点击的item数据
        refreshCloudServiceRoot();
    }

    /**
     * Unlike acceptCloudAnalyse, it shows the dialog and calls the cancel service without checking
     * login or network first.
     */
    private void cancelMyShareCloudAnalyse(String shareID, String msgId) {
        if (TextUtils.isEmpty(shareID)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // The cancel call emits one success value or an error carrying strErr's text. Both
        // consumers dismiss the dialog; success then runs afterCancelShare, and failure only
        // toasts the message.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelShareCloud(shareID, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShare(msgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reached from a successful cancel and from AcceptFailRunnable when the error text shows the
     * share is gone. It saves status 2 with no requestId and broadcasts "share.oper" with
     * shareoper 2. Only the header and bottom bar are refreshed; the services are not reloaded.
     */
    final void afterCancelShare(String chatMsgId) {
        canAccept = false;
        canCancel = false;

        btn_cancel.setEnabled(false);
        //更新数据库已完成的取消状态
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, chatMsgId, strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", chatMsgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        //刷新点击的item数据
        refreshTopAndBottomView();
    }

    /**
     * Both receivers are registered as not exported, so only broadcasts from this app reach them.
     * Both feed refreshNewAnalyseResult.
     */
    private void initBroadcast() {
        if (mNewAnalyseResultBroadcast == null) {
            mNewAnalyseResultBroadcast = new NewResultReceiver();
            ContextCompat.registerReceiver(mContext, mNewAnalyseResultBroadcast,
                    new IntentFilter("new.cloud.result"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (mNoAnalyseResultBroadcast == null) {
            mNoAnalyseResultBroadcast = new NoResultReceiver();
            ContextCompat.registerReceiver(mContext, mNoAnalyseResultBroadcast,
                    new IntentFilter("cloud.result.none"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        mRenderer.close();
        mDescriptor.close();
        mRenderer = null;
        mDescriptor = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRender(File pdfFile) throws IOException {
        //设置pdf宽高
        pdfWidth = view_pdf.getMeasuredWidth();
        pdfHeight = view_pdf.getMeasuredHeight();

        mDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        if (mDescriptor != null) {
            // If PdfRenderer rejects the file, the descriptor is closed and cleared before
            // rethrowing, so no half-open pair is left for closeRenderer.
            try {
                mRenderer = new PdfRenderer(mDescriptor);
            } catch (IOException | RuntimeException e) {
                mDescriptor.close();
                mDescriptor = null;
                throw e;
            }
        }

        // A new adapter is installed for every opened file. Page 0 is selected again through a
        // Handler on the calling thread 200 ms later.
        PdfPagerAdapter adapter = new PdfPagerAdapter();
        vpPdf.setAdapter(adapter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vpPdf.setCurrentItem(0);

            }
        }, 200);
    }

    /**
     * Turns requested tags into services to send. Each tag matches the first existing service
     * whose tag contains it as a substring (a stored "AB" matches a requested "A"). That service
     * is reloaded from the database and its tag fields refreshed. With no match, a new service is
     * built from the node tag, copying query fields from the first service. Any database or tag
     * lookup failure stops the loop but keeps the services already collected.
     */
    private void reQuery(CloudServiceRoot root, List<String> selectCloudTags) {
        if (root == null || CollectionUtil.isEmpty(selectCloudTags) || CollectionUtil.isEmpty(root.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        List<CloudService> selectCloudServices = new ArrayList<>();

        for (String tag : selectCloudTags) {
            CloudService cloudService = null;
            for (CloudService temp : root.getCloudServices()) {
                if (temp.tag.contains(tag)) {
                    cloudService = temp;
                    break;
                }
            }
            if (cloudService == null) {
                //没有这个选项,添加
                CloudService tempCloudService = new CloudService();
                // Only the id is set so the database call fills this temporary object with the
                // first service's stored query, and its fields are copied below.
                tempCloudService.id = root.getCloudServices().get(0).id;
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(tempCloudService, strErr)) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
                if (cloudService == null) {
                    break;
                }
                //补充其它内容
                cloudService.id = UUID.randomUUID().toString();
                cloudService.requestId = tempCloudService.requestId;
                cloudService.bh = tempCloudService.bh;
                // Tablets get a fixed 530 x 426 picture size. Other devices keep what
                // getCloudServiceFromTag set.
                if (PhoneUtil.isPad(mContext)) {
                    cloudService.picWidth = 530;
                    cloudService.picHeight = 426;
                }
                cloudService.type = tempCloudService.type;
                cloudService.isCoorTrans = tempCloudService.isCoorTrans;
                cloudService.shape = tempCloudService.shape;
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                cloudService.mj = tempCloudService.mj;
                cloudService.radius = tempCloudService.radius;
                cloudService.centerLat = tempCloudService.centerLat;
                cloudService.centerLon = tempCloudService.centerLon;
                cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                cloudService.mod = tempCloudService.mod;
                cloudService.fromId = tempCloudService.fromId;
                cloudService.shareId = tempCloudService.shareId;
                cloudService.isFavorite = tempCloudService.isFavorite;
                cloudService.typeMark = tempCloudService.typeMark;
            } else {
                //有这个选项
                //重置该节点数据
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                cloudService.tag = cloudTag.getTag();
                // An existing service keeps its id and query but takes the node's tag text and
                // analysis type string.
                cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }
            selectCloudServices.add(cloudService);
        }
        if (selectCloudServices.size() > 0) {
            reQuery(selectCloudServices);
        } else {
            ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
        }
    }

    /**
     * Sends services as new cloud queries on a worker thread, then stores them as waiting on the
     * UI thread. First it removes entries from the caller's list that still lack WKT after trying
     * to rebuild it from the stored WKB shape.
     */
    private void reQuery(final List<CloudService> cloudServices) {
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        for (int i = 0; i < cloudServices.size(); i++) {
            if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    // Decrementing i after removal re-checks the element that shifted into slot i.
                    // Example: list [a, b] with a unrecoverable removes a, i becomes -1 then 0,
                    // and b is checked.
                    cloudServices.remove(i);
                    i--;
                }
            }
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer errBuffId = new StringBuffer();
                StringBuffer errBuffNodeId = new StringBuffer();
                StringBuffer errBuffRespondId = new StringBuffer();
                final List<CloudService> sentServices = new ArrayList<>();

                for (CloudService cloudService : cloudServices) {
                    String shapeJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    // Three out-buffers come back from the request. The first is used as the
                    // region code, the second as the location name, and the third as the service's
                    // new id.
                    if (!mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, shapeJson,
                            cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            errBuffId, errBuffNodeId, errBuffRespondId, strErr)) {
                        // The first failed send posts a dismiss and toast and stops. Services sent
                        // before it are still saved below.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + String.valueOf(strErr), 4000);
                            }
                        });
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(errBuffId.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = errBuffId.toString();
                    cloudService.locationName = errBuffNodeId.toString();

                    // 删除云
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = errBuffRespondId.toString();
                    sentServices.add(cloudService);
                }
                // The list is non-empty here, so no sent services means the first send failed, and
                // its runnable already dismissed the dialog.
                if (sentServices.isEmpty()) {
                    return;
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each sent service is reset to waiting state 0 with a fresh request time
                        // and blank result fields, then inserted. The "basic.cloud.add" broadcast
                        // lets other screens pick up the new rows before this page reloads.
                        mProgressDialog.dismiss();

                        for (CloudService cloudService : sentServices) {
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                        }
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        //刷新数据
                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    /**
     * Reloads the services into the same root object by its request id. If the list shrank, the
     * selection falls back to 0 (three services at index 2 reloaded as two gives 0). The selected
     * item is marked and the strip rebinds, which refreshes the content area.
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(mCloudServiceRoot, strErr);
        if (mCloudServiceRoot != null && !CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            if (selectedIndex >= mCloudServiceRoot.getCloudServices().size()) {
                selectedIndex = 0;
            }
            //显示数据
            mCloudServiceRoot.getCloudServices().get(selectedIndex).isSelected = true;
            // RecyclerView rejects data-change notifications during layout, so the notify is
            // posted to run after the current pass.
            if (hrv.isComputingLayout()) {
                hrv.post(new Runnable() {
                    @Override
                    public void run() {
                        analyzeRecyclerAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                analyzeRecyclerAdapter.notifyDataSetChanged();
            }
            refreshTopAndBottomView();
        }
    }

    /**
     * Open mode hides the tag strip behind the choose label and flips the arrow to point up.
     */
    private void refreshOpenView() {
        if (mIsOpen) {
            hrv.setVisibility(View.GONE);
            chooseView.setVisibility(View.VISIBLE);
            openView.setImageResource(R.drawable.v_arrow_round_up);
        } else {
            hrv.setVisibility(View.VISIBLE);
            chooseView.setVisibility(View.GONE);
            openView.setImageResource(R.drawable.v_arrow_round_more);
        }
    }

    /**
     * The tag strip is 40 dp tall with an expand arrow only when there is more than one service,
     * and collapses to 1 dp otherwise.
     */
    private void refreshTopAndBottomView() {
        if (mCloudServiceRoot.getCloudServices().size() > 1) {
            ViewGroup.LayoutParams params = cloud_analyse_type_sec.getLayoutParams();
            params.height = DensityUtil.dip2px(mContext, 40);
            cloud_analyse_type_sec.setLayoutParams(params);
            openView.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams params = cloud_analyse_type_sec.getLayoutParams();
            params.height = DensityUtil.dip2px(mContext, 1);
            cloud_analyse_type_sec.setLayoutParams(params);
            openView.setVisibility(View.GONE);
        }
        // Role id 10007 gets a read-only page: the share icon and all bottom controls are hidden.
        if ("10007".equals(mApp.getRoleId())) {
            shareView.setVisibility(View.INVISIBLE);
            bottom_operate_panel.setVisibility(View.GONE);
            btn_accept.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        } else {
            // With no pending share action, the normal panel shows. more_analyse stays clickable;
            // only its background changes to grey when no tags can be added.
            if (!canAccept && !canCancel) {
                bottom_operate_panel.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
                btn_accept.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                //获取当前云分析的可选选项
                List<CloudTag> allCloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> canAddCloudTags = new ArrayList<>();
                if (allCloudTags != null && allCloudTags.size() > 0) {
                    for (int i = 0; i < allCloudTags.size(); i++) {
                        boolean isExist = false;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            if (allCloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            canAddCloudTags.add(allCloudTags.get(i));
                        }
                    }
                }
                if (canAddCloudTags.size() > 0) {
                    more_analyse.setBackgroundResource(R.drawable.button_blue_gray_bg);
                } else {
                    more_analyse.setBackgroundResource(R.drawable.button_gray2_bg);
                }
            } else {
                // INVISIBLE keeps the panel's space while the accept or cancel button shows. If
                // both flags are true, the later check wins and only cancel is visible.
                bottom_operate_panel.setVisibility(View.INVISIBLE);
                shareView.setVisibility(View.INVISIBLE);
                if (canAccept) {
                    btn_accept.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.GONE);
                }
                if (canCancel) {
                    btn_accept.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Stores the root and preselects the first finished (state 1) service. If none is finished, no
     * item is selected and selectedIndex keeps its previous value, which destroyLayout does not
     * reset.
     */
    private void setData(CloudServiceRoot cloudServiceRoot) {
        mCloudServiceRoot = cloudServiceRoot;
        refreshTopAndBottomView();
        for (int i = 0; i < mCloudServiceRoot.getCloudServices().size(); i++) {
            if (mCloudServiceRoot.getCloudServices().get(i).state == 1) {
                mCloudServiceRoot.getCloudServices().get(i).isSelected = true;
                selectedIndex = i;
                break;
            }
        }
        if ("10007".equals(mApp.getRoleId())) {
            tv_cloud_num.setText("选址分析结果");
            tv_cloud_type.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mCloudServiceRoot.getName())) {
                tv_cloud_num.setText("");
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("云分析");
            } else {
                // Same "NO." rule as AcceptShareTask. Example: with last bh 40, name "41" shows as
                // "NO.41" with the type label. "45" or a non-numeric name shows as is without the
                // label.
                if (!StringUtil.isNumeric(mCloudServiceRoot.getName()) || Integer.valueOf(mCloudServiceRoot.getName()) >= (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2)) {
                    tv_cloud_num.setText(mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.GONE);
                } else {
                    tv_cloud_num.setText("NO." + mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.VISIBLE);
                    tv_cloud_type.setText("云分析");
                }
            }
        }

        // Binds one strip item per service. Only the selected item reloads its stored fields and
        // switches the content area by state. States other than 0, 1 and 3 leave the area as it
        // was.
        analyzeRecyclerAdapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloudservice_detail_analyse) {
            @Override
            protected void convert(ItemViewHolder holder, CloudService cloudService, int position) {
                View list_item_layout = holder.getView(R.id.list_item_layout);
                TextView textView = (TextView) holder.getView(R.id.item_cloudservice_detail_analyse_tv);
                textView.setText("" + cloudService.tag);
                if (cloudService.isSelected) {
                    textView.setSelected(true);
                    // A failed reload returns before the click listener below is attached for this
                    // binding.
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                        return;
                    }
                    if (cloudService.state == 1) {
                        tbsPdfView.setVisibility(View.VISIBLE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);

                        filePath = StringUtil.getString(cloudService.pdfPath, "null", "");
                        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath)) {
                            // Any previous SuperFileView is stopped and removed first, so only one
                            // viewer is attached. The new one displays filePath when it asks for
                            // the path.
                            if (mApp.tbsEnable) {
                                if (mSuperFileView != null) {
                                    tbsPdfView.removeAllViews();
                                    mSuperFileView.onStopDisplay();
                                    mSuperFileView = null;
                                }
                                mSuperFileView = new SuperFileView(mContext);
                                mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
                                    @Override
                                    public void onGetFilePath(SuperFileView mSuperFileView) {
                                        mSuperFileView.displayFile(filePath);
                                    }
                                });
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                mSuperFileView.setLayoutParams(layoutParams);
                                tbsPdfView.addView(mSuperFileView);
                                mSuperFileView.show();
                                mIsShowPdf = true;
                            } else {
                                tbsPdfView.setVisibility(View.GONE);
                                vpPdf.setVisibility(View.VISIBLE);
                                try {
                                    // An open renderer is closed first. If closing throws, the
                                    // references are dropped anyway so openRender starts from a
                                    // clean pair.
                                    if (mRenderer != null) {
                                        try {
                                            closeRenderer();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            mRenderer = null;
                                            mDescriptor = null;
                                        }
                                    }
                                    openRender(new File(filePath));
                                    mIsShowPdf = true;
                                } catch (IOException e) {
                                    mIsShowPdf = false;
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            tbsPdfView.setVisibility(View.GONE);
                            ToastUtil.showMsgInCenterLong(mContext, "pdf文件不存在，请重新请求");
                            // A finished service whose PDF is missing is downgraded to failed
                            // state 3 in the database, and the re-request button is shown.
                            cloudService.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                Log.e("haha", "run: " + String.valueOf(strErr));
                            }
                            tbsPdfView.setVisibility(View.GONE);
                            tv_wait_tips.setVisibility(View.GONE);
                            vpPdf.setVisibility(View.GONE);
                            btn_request.setVisibility(View.VISIBLE);
                            // The services list page is refreshed only when it is in the page
                            // stack, so it shows the changed state when the user returns.
                            if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                                mUiMgr.getCloudServicesMgr().refreshData();
                            }
                        }
                    } else if (cloudService.state == 0) { //未分析
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.VISIBLE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                    } else if (cloudService.state == 3) {
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.VISIBLE);
                        vpPdf.setVisibility(View.GONE);
                    }
                } else {
                    textView.setSelected(false);
                }
                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection across the strip: all services are cleared and this one
                        // is marked. The full rebind then redraws the content area for the new
                        // choice.
                        if (!cloudService.isSelected) {
                            for (CloudService temp : mCloudServiceRoot.getCloudServices()) {
                                temp.isSelected = false;
                            }
                            cloudService.isSelected = true;
                            selectedIndex = mCloudServiceRoot.getCloudServices().indexOf(cloudService);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        analyzeRecyclerAdapter.setItems(mCloudServiceRoot.getCloudServices());
        hrv.setAdapter(analyzeRecyclerAdapter);
    }

    /**
     * Turns candidate tags into new services, dropping tags that yield none. With exactly one
     * candidate it re-requests directly. With more, it opens a full-screen checklist with
     * select-all, send and back controls.
     */
    private void showAnalysePopupWindow(List<CloudTag> canAddCloudTags, View parentView) {
        final List<CloudService> canSelectCloudService = new ArrayList<>();
        for (CloudTag cloudTag : canAddCloudTags) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
            if (cloudService != null) {
                canSelectCloudService.add(cloudService);
            }
        }
        if (CollectionUtil.isEmpty(canSelectCloudService)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        if (canSelectCloudService.size() == 1) {
            List<String> selectCloudTags = new ArrayList<>();
            selectCloudTags.add(canSelectCloudService.get(0).tag);
            reQuery(mCloudServiceRoot, selectCloudTags);
            return;
        }
        //弹窗布局
        View chooseAnalyseView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        //控件事件
        RecyclerView recycler_analyse_type = (RecyclerView) chooseAnalyseView.findViewById(R.id.recycler_analyse_type);
        recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        View dialog_back = chooseAnalyseView.findViewById(R.id.dialog_back);
        ImageView iv_choose_analyse_type_all = (ImageView) chooseAnalyseView.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tv_analyse_type_send = (TextView) chooseAnalyseView.findViewById(R.id.tv_analyse_type_send);

        com.wenld.multitypeadapter.CommonAdapter<CloudService> adapterTemp = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(ItemViewHolder holder, CloudService cloudTag, int position) {

                View list_item_layout = holder.getView(R.id.list_item_layout);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                iv_select.setImageResource(cloudTag.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                tv_name.setText("" + cloudTag.tag);

                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the item, then recomputes the select-all icon: it shows selected
                        // only when every candidate is selected.
                        cloudTag.isSelected = !cloudTag.isSelected;
                        notifyDataSetChanged();
                        iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService cloudTag : canSelectCloudService) {
                            if (!cloudTag.isSelected) {
                                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        adapterTemp.setItems(canSelectCloudService);
        recycler_analyse_type.setAdapter(adapterTemp);

        // Select-all only selects; there is no bulk clear.
        iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cloudTag : canSelectCloudService) {
                    cloudTag.isSelected = true;
                }
                iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                adapterTemp.notifyDataSetChanged();
            }
        });

        tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends every checked tag through reQuery against the current root and closes the
                // popup. With none checked, the popup stays open.
                List<CloudService> choosedAnalyse = new ArrayList<>();
                for (CloudService cloudService : canSelectCloudService) {
                    if (cloudService.isSelected) {
                        choosedAnalyse.add(cloudService);
                    }
                }
                if (choosedAnalyse.size() > 0) {
                    List<String> selectCloudTags = new ArrayList<>();
                    for (CloudService cloudService : choosedAnalyse) {
                        selectCloudTags.add(cloudService.tag);
                    }
                    reQuery(mCloudServiceRoot, selectCloudTags);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });

        dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChoose.dismiss();
            }
        });

        popupWindowChoose = new PopupWindow(chooseAnalyseView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(parentView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Full-screen popup holding a transparent band over the header, a three-column grid of the
     * root's services, and a dimmed area below. Tapping the band or the dimmed area dismisses it.
     * Choosing a grid item selects it like a strip tap and scrolls the strip to it.
     */
    private void showPopupWindow(View parent) {
        GridView grid_view = new GridView(mContext);
        grid_view.setNumColumns(3);
        grid_view.setBackgroundColor(Color.parseColor("#ffffff"));
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!mCloudServiceRoot.getCloudServices().get(position).isSelected) {
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        cloudService.isSelected = false;
                    }
                    mCloudServiceRoot.getCloudServices().get(position).isSelected = true;
                    selectedIndex = position;
                    if (hrv.isComputingLayout()) {
                        hrv.post(new Runnable() {
                            @Override
                            public void run() {
                                analyzeRecyclerAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        analyzeRecyclerAdapter.notifyDataSetChanged();
                    }
                    hrv.scrollToPosition(position);
                }
                popupWindow.dismiss();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout popLayout = new LinearLayout(mContext);
        popLayout.setLayoutParams(layoutParams);
        popLayout.setOrientation(LinearLayout.VERTICAL);
        View viewT = new View(mContext);
        // The band's height is taken from the header and arrow views as they are laid out now, so
        // the header stays visible through it.
        ViewGroup.LayoutParams layoutParamsT = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        viewT.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        viewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popLayout.addView(viewT, layoutParamsT);
        popLayout.addView(grid_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //popWindow触发区
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View viewB = new View(mContext);
        // Black at alpha 0x88, about 53 percent opaque, dims the page below the grid.
        viewB.setBackgroundColor(Color.parseColor("#88000000"));
        viewB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        popLayout.addView(viewB, layoutParams1);
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        CloudAnalyseTypeOpenAdapter adapter = new CloudAnalyseTypeOpenAdapter(mCloudServiceRoot.getCloudServices());
        // Dismissing by any route clears mIsOpen and restores the strip and arrow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        grid_view.setAdapter(adapter);
        popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Two sharing routes. The archive route sends finished PDFs through ShareFileDialog and needs
     * network, online login and one of several messaging apps detected by package name. The
     * gallery route opens ShareActivity with the root's request id, time and name.
     */
    private void showSharePopupWindow(View parent) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        final View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        TextView tv_share_archive_name = (TextView) popView.findViewById(R.id.tv_share_archive_name);
        tv_share_archive_name.setText("云分析报告");
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        TextView ly_template_title = (TextView) popView.findViewById(R.id.ty_template_title);
        ly_template_title.setText("云分析");
        ly_template.setVisibility(View.GONE);
        final RecyclerView recycler_view_share = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        final Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);

        //控件事件
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is highlighted while the click is handled and unhighlighted at the end,
                // except on the path that returns after handling the PDFs.
                ly_share_archive.setSelected(true);
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else {
                    if (mApp.isOnlineLogin()) {
                        if (ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq") || ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq") || ShareFileDialog.isAppInstalled(mContext, "com.tencent.mm") || ShareFileDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                            final List<CloudService> cloudSharePdf = new ArrayList<>();
                            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                                if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                                    cloudSharePdf.add(cloudService);
                                }
                            }
                            //判断情况
                            if (cloudSharePdf.size() > 1) {
                                ly_template.setVisibility(View.VISIBLE);
                                adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_archive_template_layout) {
                                    @Override
                                    protected void convert(ItemViewHolder holder, CloudService item, int position) {
                                        TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                                        ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
                                        tv_template_name.setText(item.tag);
                                        iv_template_select.setSelected(item.isSelected);
                                        holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!item.isSelected) {
                                                    for (CloudService cloudService : cloudSharePdf) {
                                                        cloudService.isSelected = false;
                                                    }
                                                    item.isSelected = true;
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                    }
                                };
                                adapter.setItems(cloudSharePdf);
                                recycler_view_share.setAdapter(adapter);

                                btn_confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<String> pdfPaths = new ArrayList<>();
                                        for (CloudService cloudService : cloudSharePdf) {
                                            if (cloudService.isSelected && !TextUtils.isEmpty(cloudService.pdfPath)) {
                                                pdfPaths.add(cloudService.pdfPath);
                                            }
                                        }
                                        if (pdfPaths.size() > 0) {
                                            popupShareWindow.dismiss();
                                            ShareFileDialog pdfViewDialog = new ShareFileDialog(mContext, pdfPaths);
                                            pdfViewDialog.show();
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                                        }

                                    }
                                });
                            } else if (cloudSharePdf.size() == 1) {
                                ShareFileDialog pdfViewDialog = new ShareFileDialog(mContext, cloudSharePdf.get(0).pdfPath);
                                pdfViewDialog.show();
                                popupShareWindow.dismiss();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                                popupShareWindow.dismiss();
                            }
                            return;
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }
                }
                ly_share_archive.setSelected(false);
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2, mCloudServiceRoot.getRequestId(), 1, mCloudServiceRoot.getTime(), mCloudServiceRoot.getName());
            }
        });

        // Taps on the popup's root view close the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupShareWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);

    }

    /**
     * Clearing the fields after unregistering lets initBroadcast register again when the page is
     * rebuilt.
     */
    private void unregisterBroadcast() {
        if (mNewAnalyseResultBroadcast != null) {
            mContext.unregisterReceiver(mNewAnalyseResultBroadcast);
            mNewAnalyseResultBroadcast = null;
        }
        if (mNoAnalyseResultBroadcast != null) {
            mContext.unregisterReceiver(mNoAnalyseResultBroadcast);
            mNoAnalyseResultBroadcast = null;
        }
    }

    @Override
    protected boolean isVisible() {
        if (cloudAnalyseDetailLayout != null && cloudAnalyseDetailLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void showLayout() {
        List<BaseLayout> baseLayouts = mUiMgr.getPages();
        if (baseLayouts.size() > 0) {
            baseLayouts.get(baseLayouts.size() - 1).hiddenLayout();
        }
        super.showLayout();

        if (cloudAnalyseDetailLayout != null) {
            destroyLayout();
        }
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        if (cloudAnalyseDetailLayout != null) {
            cloudAnalyseDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        //恢复初始变量
        mIsOpen = false;
        mIsShowPdf = false;
        filePath = null;
        if (mCloudServiceRoot != null) {
            mCloudServiceRoot = null;
        }
        canCancel = false;
        canAccept = false;
        shareId = null;
        chatMsgId = null;

        unregisterBroadcast();

        if (cloudAnalyseDetailLayout != null) {
            mUiContainer.removeView(cloudAnalyseDetailLayout);
            cloudAnalyseDetailLayout = null;
            if (mSuperFileView != null) {
                mSuperFileView.onStopDisplay();
                mSuperFileView = null;
            }
        }
        if (mRenderer != null) {
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
                mRenderer = null;
                mDescriptor = null;
            }
        }
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudAnalyseDetailLayout)) {
            if (cloudAnalyseDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudAnalyseDetailLayout, params);
        } else {
            cloudAnalyseDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class PdfPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.item_pdf, null);
            PhotoView iv_pdf = (PhotoView) view.findViewById(R.id.iv_pdf);

            // A position beyond the page count gets an empty view that is never added to the
            // container.
            if (getCount() <= position) {
                return view;
            }
            PdfRenderer.Page page = mRenderer.openPage(position);

            // Fit-inside scale: the smaller of the width and height ratios. Example: a 1080 x 1600
            // box and a 612 x 792 page give 1.765 and 2.020, so 1.765 is used and the bitmap is
            // 1080 x 1397.
            double sourceScale = (double) pdfWidth / page.getWidth();
            double sourceScaleHeight = (double) pdfHeight / page.getHeight();
            if (sourceScale >= sourceScaleHeight) {
                sourceScale = sourceScaleHeight;
            }

            Bitmap bitmap = Bitmap.createBitmap(Double.valueOf(page.getWidth() * sourceScale).intValue(),
                    Double.valueOf(page.getHeight() * sourceScale).intValue(), Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            iv_pdf.setImageBitmap(bitmap);
            // The page is closed right after rendering because PdfRenderer allows only one open
            // page at a time.
            page.close();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Reads the "ids" string list from the broadcast and checks it against the shown services.
     */
    private class NewResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(cloudIds);
        }
    }

    /**
     * Handled exactly like a new result: a matching id triggers the same reload.
     */
    private class NoResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(cloudIds);
        }
    }

    /**
     * Raises mIsStateChange when any broadcast id equals any shown service id; null ids are
     * skipped. Example: services [a, b] and ids [b, c] raise it. The reload happens only while the
     * page is visible.
     */
    public void refreshNewAnalyseResult(ArrayList<String> cloudIds) {
        if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            return;
        }
        for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
            for (String tempCloudId : cloudIds) {
                if (cloudService.id != null && tempCloudId != null) {
                    if (cloudService.id.equals(tempCloudId)) {
                        mIsStateChange = true;
                    }
                }
            }
        }
        if (isVisible() && mIsStateChange) {
            refreshCloudServiceRoot();
            mIsStateChange = false;
        }
    }

    /**
     * The share flags and ids are stored before setData(root), because the refreshTopAndBottomView
     * call inside it reads canAccept and canCancel.
     */
    public void setData(CloudServiceRoot root, boolean canAccept, boolean canCancel, String shareId, String msgId) {
        this.canAccept = canAccept;
        this.canCancel = canCancel;
        this.shareId = shareId;
        chatMsgId = msgId;
        setData(root);

    }
}
