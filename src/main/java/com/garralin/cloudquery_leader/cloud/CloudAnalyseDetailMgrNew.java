/*
 * Shows one cloud analysis request as a page: a horizontal strip of analysis items, where the
 * selected item either has its PDF report rendered page by page, shows a waiting tip, or offers a
 * re-request button, depending on its state. setData fills the page from a CloudServiceRoot and
 * builds the strip adapter, whose convert callback also drives the content area. The popup grid,
 * the re-request flow, the share popups and the accept/cancel buttons all change the isSelected
 * flags and states of that same service list, then redraw through the strip adapter or
 * refreshCloudServiceRoot. The PdfRenderer and its file descriptor are shared fields: openRender
 * opens them, and closeRenderer releases them before another file is opened or the page is
 * destroyed. showLayout rebuilds the view tree and clears the data, so setData must be called
 * after it.
 */
package com.garralin.cloudquery_leader.cloud;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.garralin.cloudquery_leader.LogHelper;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAnalyseTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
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

import io.reactivex.functions.Consumer;

import uk.co.senab.photoview.PhotoView;

import app.recycler.ItemViewHolder;

/**
 * A page in the MgrRegistry stack. Its whole view tree is thrown away and inflated again every
 * time showLayout runs, so the view fields are only valid between addLayout and destroyLayout.
 */
public class CloudAnalyseDetailMgrNew extends BaseLayout {

    /**
     * True while the full item grid popup is open. The popup's dismiss listener resets it, so
     * every way of closing the popup brings the strip back.
     */
    private boolean mIsOpen;// 展开与否

    private ViewGroup cloudAnalyseDetailLayout;

    private ViewGroup titleView;
    private RecyclerView hrv;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    private ImageView iv_edit;
    private RelativeLayout cloud_analyse_type_sec;
    private ImageView openView;
    private VerticalViewPager vpPdf;
    /**
     * Holds the report list adapter of whichever share handler last found more than one finished
     * report. Item clicks call notifyDataSetChanged through this field, so they reach the adapter
     * currently on screen.
     */
    private com.wenld.multitypeadapter.CommonAdapter adapter;
    /**
     * Adapter of the horizontal item strip. Every notifyDataSetChanged on it re-runs convert,
     * which for the selected item reloads data from the database and may reopen the PDF.
     */
    private com.wenld.multitypeadapter.CommonAdapter analyzeRecyclerAdapter;
    private View chooseView;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowChoose;
    private PopupWindow popupShareWindow;

    private RelativeLayout view_pdf;
    private LinearLayout tbsPdfView;

    /**
     * Read-only descriptor of the PDF currently shown. It is owned together with mRenderer: both
     * are set by openRender and both are cleared by closeRenderer or by the catch blocks around
     * it.
     */
    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;
    private boolean mIsShowPdf;// pdf文件显示与否
    /**
     * Measured size of view_pdf, taken when a file is opened. PdfPageAdapter scales every page to
     * fit inside it.
     */
    private int pdfWidth;
    private int pdfHeight;
    private TextView tv_wait_tips;// 等待提示
    private Button btn_request;// 请求按钮
    private View bottom_operate_panel;

    private CloudServiceRoot mCloudServiceRoot;

    private Button more_analyse;
    private Button trans_task;
    private WebView pdfWebview;

    private Button btn_accept;
    private Button btn_cancel;
    private String shareId;

    /**
     * Chat message id whose saved-share state is updated after an accept or cancel. It is read
     * when the accept or cancel button is clicked, not when it is bound.
     */
    String chatMsgId;	//用于更新消息状态

    /**
     * Error sink passed to the database and server calls on both the UI and the worker thread.
     * Toasts show its text, so a message can include text left over from an earlier call.
     */
    StringBuffer strErr = new StringBuffer();
    StringBuffer cloudErr = new StringBuffer();

    ProgressDialog mProgressDialog;

    // 上个页面传递过来的数据
    private String dataid_xc;
    /**
     * When both values are non-empty, the re-request keeps services that have no geometry and
     * sends them without wkt or shape. These values survive destroyLayout.
     */
    private String unique_xc;

    private NoAnalyseResultReceiver mNoAnalyseResultBroadcast;
    private NewAnalyseResultReceiver mNewAnalyseResultBroadcast;
    /**
     * Set when a broadcast names an id in the current list. The reload it triggers is held back
     * until the page is visible, and the flag is cleared only after a reload.
     */
    private boolean mIsStateChange;

    /**
     * Path taken from the selected finished item's pdfPath. It is cleared in destroyLayout.
     */
    private String filePath;// 当前显示的pdf文件路径
    /**
     * Position of the selected item. refreshCloudServiceRoot uses it to reselect the same position
     * after reloading from the database, and falls back to 0 when the list has shrunk below it.
     */
    private int selectedIndex;  // 当前选中的分析项下标

    /**
     * Share mode flags. When either is true, refreshTopAndBottomView hides the normal bottom panel
     * and the share icon and shows the accept or cancel button instead.
     */
    private boolean canCancel;
    private boolean canAccept;

    private View popView;
    private View backView;
    private View shareView;

    public CloudAnalyseDetailMgrNew(Context context, ViewGroup viewGroup, MgrRegistry uiManager) {
        super(context, viewGroup, uiManager);
    }

    /**
     * Stores the share mode flags and ids before delegating, because the private setData calls
     * refreshTopAndBottomView, which reads canAccept and canCancel straight away.
     */
    public void setData(CloudServiceRoot data, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {
        this.canCancel = canCancel;
        this.canAccept = canAccept;
        this.shareId = shareId;
        this.chatMsgId = chatMsgId;

        setData(data);
    }

    /**
     * Replaces the shown request. It updates the top and bottom bars, picks the default selection,
     * sets the title, and installs a new strip adapter bound to the root's service list, which it
     * holds directly rather than as a copy.
     */
    private void setData(CloudServiceRoot data) {
        mCloudServiceRoot = data;

        refreshTopAndBottomView();

        // 默认选中第一个已完成的分析项
        for (int i = 0; i < mCloudServiceRoot.getCloudServices().size(); i++) {
            CloudService cloudService = mCloudServiceRoot.getCloudServices().get(i);
            if (cloudService.state == 1) {
                cloudService.isSelected = true;
                selectedIndex = i;
                break;
            }
        }

        // 设置title类型
        if (TextUtils.isEmpty(mCloudServiceRoot.getName())) {
            // 云分析
            tv_cloud_num.setText("");
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("云分析");
        } else {
            // A numeric name smaller than the last stored number plus 2 is shown as a sequence
            // number with the type label. For example, with a last number of 41, the name "42"
            // shows as "NO.42", while "43" is shown plain with the label hidden.
            if (StringUtil.isNumeric(mCloudServiceRoot.getName())
                    && Integer.parseInt(mCloudServiceRoot.getName()) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2) {
                tv_cloud_num.setText("NO." + mCloudServiceRoot.getName());
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("云分析");
            } else {
                tv_cloud_num.setText(mCloudServiceRoot.getName());
                tv_cloud_type.setVisibility(View.GONE);
            }
        }

        // Each bind draws a chip's label and selected look. For the selected chip it also fills
        // the content area: state 1 shows the PDF, state 0 shows the waiting tip, and state 3
        // shows the request button.
        analyzeRecyclerAdapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloudservice_detail_analyse) {
            @Override
            protected void convert(ItemViewHolder holder, CloudService cloudService, final int index) {
                View layout = holder.getView(R.id.list_item_layout);
                TextView tvAnalyse = (TextView) holder.getView(R.id.item_cloudservice_detail_analyse_tv);
                tvAnalyse.setText(cloudService.tag + "");

                if (cloudService.isSelected) {
                    tvAnalyse.setSelected(true);

                    // Loads the full stored query data into the selected service. When this fails,
                    // convert returns before the chip's click listener is set on this bind.
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                        return;
                    }

                    if (cloudService.state == 1) {
                        // 如果选中的条目是完成状态
                        tbsPdfView.setVisibility(View.VISIBLE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);

                        // 查找该服务pdf的显示路径，然后显示出来
                        filePath = StringUtil.getString(cloudService.pdfPath, "null", "");
                        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath)) {
                            tbsPdfView.setVisibility(View.GONE);
                            vpPdf.setVisibility(View.VISIBLE);

                            // A renderer from the previously shown file is closed first. If
                            // closing throws, both fields are dropped anyway so that openRender
                            // starts from an empty pair.
                            try {
                                if (mRenderer != null) {
                                    try {
                                        closeRenderer();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        mRenderer = null;
                                        mDescriptor = null;
                                    }
                                }
                                // If opening throws, the pager stays visible with its previous
                                // adapter. Because mRenderer is null at that point, that adapter
                                // reports zero pages and the area is blank.
                                openRender(new File(filePath));
                                mIsShowPdf = true;
                            } catch (IOException e) {
                                mIsShowPdf = false;
                                e.printStackTrace();
                            }
                        } else {
                            // 报错或则后台取到的pdfPath为null文件不存在，则重新请求
                            tbsPdfView.setVisibility(View.GONE);
                            ToastUtil.showMsgInCenterLong(mContext, "pdf文件不存在，请重新请求");
                            // A finished item whose file is missing is moved to state 3 and saved,
                            // so that both this page and the service list page offer a re-request.
                            cloudService.state = 3;

                            // 更新状态为3，再将请求按钮显示出来
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService, strErr)) {
                                LogHelper.info("haha", "run: " + strErr);
                            }

                            tbsPdfView.setVisibility(View.GONE);
                            tv_wait_tips.setVisibility(View.GONE);
                            vpPdf.setVisibility(View.GONE);
                            btn_request.setVisibility(View.VISIBLE);

                            // The service list page is refreshed only while it is in the page
                            // stack, so that it shows the new state 3 when the user returns to it.
                            if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                                mUiMgr.getCloudServicesMgr().refreshData();
                            }
                        }
                    } else if (cloudService.state == 0) {
                        // 如果选中的条目是等待状态
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.VISIBLE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                    } else if (cloudService.state == 3) {
                        // 如果选中的条目是失败状态
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.VISIBLE);
                        vpPdf.setVisibility(View.GONE);
                    }
                } else {
                    tvAnalyse.setSelected(false);
                }

                // Tapping an unselected chip clears every flag in the list, marks this one, and
                // redraws the strip, so convert runs again for the new selection and swaps the
                // content area. Tapping the selected chip does nothing.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cloudService.isSelected) {
                            for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                                item.isSelected = false;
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

    private void initUI() {
        // Inflated without a parent. addLayout adds the view with full-size layout params.
        cloudAnalyseDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_analyse_detail_layout, null);
        titleView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_title);
        backView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        tv_cloud_num = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        tv_cloud_type.setText("云分析");
        iv_edit = cloudAnalyseDetailLayout.findViewById(R.id.iv_edit);
        shareView.setVisibility(View.VISIBLE);

        cloud_analyse_type_sec = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_sec);
        hrv = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_hrv);

        // The item strip scrolls horizontally. showPopupWindow scrolls it to a picked position.
        hrv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        openView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_open);
        chooseView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_analysetype_choose_tv);

        view_pdf = cloudAnalyseDetailLayout.findViewById(R.id.view_pdf);
        tbsPdfView = cloudAnalyseDetailLayout.findViewById(R.id.view_tbs_pdf);
        tv_wait_tips = cloudAnalyseDetailLayout.findViewById(R.id.tv_wait_tips);
        btn_request = cloudAnalyseDetailLayout.findViewById(R.id.btn_request);
        bottom_operate_panel = cloudAnalyseDetailLayout.findViewById(R.id.bottom_operate_panel);

        more_analyse = cloudAnalyseDetailLayout.findViewById(R.id.more_analyse);
        trans_task = cloudAnalyseDetailLayout.findViewById(R.id.trans_task);
        btn_accept = cloudAnalyseDetailLayout.findViewById(R.id.btn_accept);
        btn_cancel = cloudAnalyseDetailLayout.findViewById(R.id.btn_cancel);

        vpPdf = cloudAnalyseDetailLayout.findViewById(R.id.vp_pdf);
        // The listeners and broadcast receivers are set up only after every view lookup, because
        // they refer to these fields. The receivers are unregistered again in destroyLayout.
        initClick();
        initBroadcast();
    }

    /**
     * The null checks prevent registering twice. Both actions lead to refreshNewAnalyseResult with
     * the broadcast's "ids" list.
     */
    private void initBroadcast() {
        if (mNewAnalyseResultBroadcast == null) {
            mNewAnalyseResultBroadcast = new NewAnalyseResultReceiver();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mNewAnalyseResultBroadcast,
                    new IntentFilter("new.cloud.result"));
        }
        if (mNoAnalyseResultBroadcast == null) {
            mNoAnalyseResultBroadcast = new NoAnalyseResultReceiver();
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mNoAnalyseResultBroadcast,
                    new IntentFilter("cloud.result.none"));
        }
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        // Assumes the title view's parent is a RelativeLayout. The popup is shown only when the
        // grid is closed. The flag is then flipped, so the strip is hidden under the open grid and
        // comes back when the grid's dismiss listener resets the flag.
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsOpen) {
                    //弹出popupwindow
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }

                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });

        // 刷新按钮
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                    if (item.isSelected) {
                        if (item.state == 3) {
                            List<String> list = new ArrayList<>();
                            list.add(item.tag);
                            reQuery(mCloudServiceRoot, list);
                        }
                        break;
                    }
                }
            }
        });

        // 更多分析项
        more_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());

                // 去掉重复的tag
                List<CloudTag> tagList = new ArrayList<>();
                if (cloudTags != null && cloudTags.size() > 0) {
                    for (int i = 0; i < cloudTags.size(); i++) {
                        boolean hasAnalyse = false;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            CloudTag tag = cloudTags.get(i);
                            if (tag.getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                hasAnalyse = true;
                                break;
                            }
                        }
                        if (!hasAnalyse) {
                            tagList.add(cloudTags.get(i));
                        }
                    }
                }

                if (tagList.size() > 0) {
                    showAnalysePopupWindow(tagList, cloudAnalyseDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有更多的云分析项");
                }
            }
        });

        // Sharing opens only when at least one item has state 1 and a non-empty pdfPath. The popup
        // then decides which reports can be sent.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hasCompleteCloud = false;
                if (mCloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                            hasCompleteCloud = true;
                            break;
                        }
                    }
                }
                if (hasCompleteCloud) {
                    showSharePopupWindow(cloudAnalyseDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有完成的云分析报告可以分享");
                }
            }
        });

        // 转为任务
        trans_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean couldTrans = false;
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null
                        && mCloudServiceRoot.getCloudServices().size() > 0) {
                    // 取第一项的图形转为任务
                    CloudService cloudService = mCloudServiceRoot.getCloudServices().get(0);
                    // 需要取出shape数据
                    if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                        return;
                    }

                    if (cloudService.shape != null) {
                        cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                        couldTrans = true;
                    }

                    if (couldTrans) {
                        mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                    }
                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }
            }
        });

        // Both buttons pass the share id and message id as they stand at click time. After a
        // successful action, these handlers disable the button.
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptCloudAnalyse(shareId, chatMsgId);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareCloudAnalyse(shareId, chatMsgId);
            }
        });
    }

    /**
     * Builds a new full-screen share popup on every call. Each share row selects itself, checks
     * the network and online login, and gathers the finished reports. One report is shared at
     * once, several show a single-choice list with a confirm button, and none closes the popup
     * with a toast.
     */
    private void showSharePopupWindow(View v) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        View smsView = popView.findViewById(R.id.ly_share_archive);
        smsView.setVisibility(View.GONE);
        TextView smsText = popView.findViewById(R.id.tv_share_archive_name);
        smsText.setText("云分析报告");

        View weixinView = popView.findViewById(R.id.ly_share_weixin);
        View qqView = popView.findViewById(R.id.ly_share_qq);
        weixinView.setSelected(false);
        qqView.setSelected(false);

        // 手机相册
        View galleryView = popView.findViewById(R.id.ly_share_gallery);
        popView.findViewById(R.id.ly_refresh);
        View templateView = popView.findViewById(R.id.ly_template);

        TextView templateText = popView.findViewById(R.id.ty_template_title);
        templateText.setText("云分析");
        // The report picker stays hidden until a handler finds more than one finished report.
        templateView.setVisibility(View.GONE);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        smsView.setSelected(false);
        // This row is hidden above, but its handler remains. It shares through ShareFileDialog
        // instead of a direct intent, and it requires at least one of the listed packages to be
        // installed.
        smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinView.setSelected(false);
                qqView.setSelected(false);
                smsView.setSelected(true);

                // 打开客户端网络连接
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    smsView.setSelected(false);
                    return;
                }
                // 获取登陆状态
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    smsView.setSelected(false);
                    return;
                }
                // 需安装QQ或微信
                if (!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.mm")
                        && !ShareFileDialog.isAppInstalled(mContext, "com.tencent.minihd.qq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    smsView.setSelected(false);
                    return;
                }

                // 查找当前的云查询服务列表是否有完成的服务
                // 有多个可分享pdf文件，列出列表供用户选择
                final List<CloudService> mFinishServices = new ArrayList<>();
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                        mFinishServices.add(cloudService);
                    }
                }
                if (mFinishServices.size() > 1) {
                    templateView.setVisibility(View.VISIBLE);
                    // Checkboxes start from the existing isSelected flags, so the strip's current
                    // selection is pre-checked when it is one of the finished reports.
                    adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_archive_template_layout) {
                        @Override
                        protected void convert(ItemViewHolder holder, CloudService cloudService, int position) {
                            TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                            ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
                            tv_template_name.setText(cloudService.tag);
                            iv_template_select.setSelected(cloudService.isSelected);
                            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Single choice: tapping an unchecked report clears all the
                                    // others first, and tapping a checked one leaves it checked.
                                    if (!cloudService.isSelected) {
                                        // 取消当前其他
                                        for (CloudService item : mFinishServices) {
                                            item.isSelected = false;
                                        }
                                        cloudService.isSelected = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    };
                    adapter.setItems(mFinishServices);
                    recyclerView.setAdapter(adapter);
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only checked reports with a non-empty path are sent. When none is
                            // checked, the popup stays open with a toast.
                            List<String> links = new ArrayList<>();
                            for (CloudService item : mFinishServices) {
                                if (item.isSelected) {
                                    if (!TextUtils.isEmpty(item.pdfPath)) {
                                        links.add(item.pdfPath);
                                    }
                                }
                            }
                            if (links.size() > 0) {
                                popupShareWindow.dismiss();
                                Dialog shareFileDialog = new ShareFileDialog(mContext, links);
                                // The popup is already dismissed here. If the activity is
                                // finishing, the dialog is never shown.
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                shareFileDialog.show();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                            }
                        }
                    });
                } else if (mFinishServices.size() == 1) {
                    // With exactly one finished report, it goes straight to the dialog without
                    // showing the picker.
                    Dialog shareFileDialog = new ShareFileDialog(mContext, mFinishServices.get(0).pdfPath);
                    if (ActivityUtil.isActivityFinishing(mContext)) {
                        return;
                    }
                    shareFileDialog.show();
                    popupShareWindow.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                    popupShareWindow.dismiss();
                }
            }
        });

        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install check runs before the row selection changes, so a missing app leaves
                // the rows as they were. This handler calls sharePdf with type 2.
                if (!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装QQ，请先下载，再分享");
                    return;
                }
                weixinView.setSelected(false);
                qqView.setSelected(true);
                smsView.setSelected(false);

                // 打开客户端网络连接
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    qqView.setSelected(false);
                    return;
                }
                // 获取登陆状态
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    qqView.setSelected(false);
                    return;
                }

                // 查找当前的云查询服务列表是否有完成的服务
                // 有多个可分享pdf文件，列出列表供用户选择
                final List<CloudService> mFinishServices = new ArrayList<>();
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                        mFinishServices.add(cloudService);
                    }
                }
                if (mFinishServices.size() > 1) {
                    templateView.setVisibility(View.VISIBLE);
                    adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_archive_template_layout) {
                        @Override
                        protected void convert(ItemViewHolder holder, CloudService cloudService, int position) {
                            TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                            ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
                            tv_template_name.setText(cloudService.tag);
                            iv_template_select.setSelected(cloudService.isSelected);
                            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!cloudService.isSelected) {
                                        // 取消当前其他
                                        for (CloudService item : mFinishServices) {
                                            item.isSelected = false;
                                        }
                                        cloudService.isSelected = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    };
                    adapter.setItems(mFinishServices);
                    recyclerView.setAdapter(adapter);
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> links = new ArrayList<>();
                            for (CloudService item : mFinishServices) {
                                if (item.isSelected) {
                                    if (!TextUtils.isEmpty(item.pdfPath)) {
                                        links.add(item.pdfPath);
                                    }
                                }
                            }
                            if (links.size() > 0) {
                                popupShareWindow.dismiss();
                                sharePdf(links, 2);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                            }
                        }
                    });
                } else if (mFinishServices.size() == 1) {
                    popupShareWindow.dismiss();
                    sharePdf(mFinishServices.get(0).pdfPath, 2);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                    popupShareWindow.dismiss();
                }
            }
        });

        weixinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the handler above, but it checks a different package and calls
                // sharePdf with type 1.
                if (!ShareFileDialog.isAppInstalled(mContext, "com.tencent.mm")) {
                    ToastUtil.showMsgInCenterLong(mContext, "您暂未安装微信，请先下载，再分享");
                    return;
                }
                weixinView.setSelected(true);
                qqView.setSelected(false);
                smsView.setSelected(false);

                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    weixinView.setSelected(false);
                    return;
                }
                // 获取登陆状态
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    weixinView.setSelected(false);
                    return;
                }
                // 查找当前的云查询服务列表是否有完成的服务
                // 有多个可分享pdf文件，列出列表供用户选择
                final List<CloudService> mFinishServices = new ArrayList<>();
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                        mFinishServices.add(cloudService);
                    }
                }
                if (mFinishServices.size() > 1) {
                    templateView.setVisibility(View.VISIBLE);
                    adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_archive_template_layout) {
                        @Override
                        protected void convert(ItemViewHolder holder, CloudService cloudService, int position) {
                            TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                            ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
                            tv_template_name.setText(cloudService.tag);
                            iv_template_select.setSelected(cloudService.isSelected);
                            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!cloudService.isSelected) {
                                        // 取消当前其他
                                        for (CloudService item : mFinishServices) {
                                            item.isSelected = false;
                                        }
                                        cloudService.isSelected = true;
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    };
                    adapter.setItems(mFinishServices);
                    recyclerView.setAdapter(adapter);
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> links = new ArrayList<>();
                            for (CloudService item : mFinishServices) {
                                if (item.isSelected) {
                                    if (!TextUtils.isEmpty(item.pdfPath)) {
                                        links.add(item.pdfPath);
                                    }
                                }
                            }
                            if (links.size() > 0) {
                                popupShareWindow.dismiss();
                                sharePdf(links, 1);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                            }
                        }
                    });
                } else if (mFinishServices.size() == 1) {
                    popupShareWindow.dismiss();
                    sharePdf(mFinishServices.get(0).pdfPath, 1);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                    popupShareWindow.dismiss();
                }
            }
        });

        // Hands the request id, time and name to ShareActivity instead of sending a file.
        galleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 2, mCloudServiceRoot.getRequestId(),
                        1, mCloudServiceRoot.getTime(), mCloudServiceRoot.getName());
            }
        });

        // A tap on the popup's background closes it. Taps on the rows are taken by their own
        // listeners.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // A focusable full-screen window anchored at the top-left corner. Each call replaces the
        // field, so dismiss calls in the handlers act on the latest popup.
        popupShareWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 弹出全部分析项的选择窗口
     */
    private void showPopupWindow(View v) {
        // Builds a popup with a transparent top band, a three-column grid of all items, and a
        // dimmed area below. Picking an item moves the selection exactly as a strip chip tap would
        // and scrolls the strip to it.
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mCloudServiceRoot.getCloudServices().get(position).isSelected) {
                    for (CloudService item : mCloudServiceRoot.getCloudServices()) {
                        item.isSelected = false;
                    }
                    mCloudServiceRoot.getCloudServices().get(position).isSelected = true;
                    selectedIndex = position;

                    // A RecyclerView must not be notified while it is computing layout, so in that
                    // case the notification is posted to run afterwards.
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

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 顶部透明区域，高度与标题栏一致
        View topView = new View(mContext);
        // The band is as tall as the title plus the open arrow, measured at tap time, so the
        // header stays visible above the grid and tapping it closes the popup.
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        topView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(topView, topParams);
        linearLayout.addView(gridView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 底部半透明遮罩
        ViewGroup.LayoutParams bottomParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomView = new View(mContext);
        bottomView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(bottomView, bottomParams);

        popupWindow = new PopupWindow(linearLayout,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        // The grid adapter shares the root's list, so its items match the strip positions used by
        // the click listener.
        CloudAnalyseTypeOpenAdapter openAdapter = new CloudAnalyseTypeOpenAdapter(mCloudServiceRoot.getCloudServices());
        // Runs for every dismissal, whether from an item pick, the top band, the dimmed area or
        // another path. It resets the flag and restores the strip.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gridView.setAdapter(openAdapter);
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Recomputes the header and footer from the current list and the share flags. The open arrow
     * appears only for more than one item. The normal footer appears only when neither share flag
     * is set.
     */
    private void refreshTopAndBottomView() {
        // 判断展开按钮显示与否
        if (mCloudServiceRoot.getCloudServices().size() > 1) {
            openView.setVisibility(View.VISIBLE);
        } else {
            openView.setVisibility(View.GONE);
        }

        if (canAccept || canCancel) {
            bottom_operate_panel.setVisibility(View.INVISIBLE);
            shareView.setVisibility(View.INVISIBLE);

            // When both flags are true, the second block wins, so only the cancel button is shown.
            if (canAccept) {
                btn_accept.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.GONE);
            }
            if (canCancel) {
                btn_accept.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
            }
        } else {
            bottom_operate_panel.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            btn_accept.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);

            // 判断更多分析项显示与否
            List<CloudTag> cloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());

            // 去掉重复的tag
            List<CloudTag> tagList = new ArrayList<>();
            if (cloudTags != null && cloudTags.size() > 0) {
                for (int i = 0; i < cloudTags.size(); i++) {
                    boolean hasAnalyse = false;
                    for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                        CloudTag tag = cloudTags.get(i);
                        if (tag.getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                            hasAnalyse = true;
                            break;
                        }
                    }
                    if (!hasAnalyse) {
                        tagList.add(cloudTags.get(i));
                    }
                }
            }

            if (tagList.size() > 0) {
                more_analyse.setBackgroundResource(R.drawable.button_blue_gray_bg);
            } else {
                more_analyse.setBackgroundResource(R.drawable.button_gray2_bg);
            }
        }
    }

    /**
     * Cancels a share the user made. The server call runs inside an Observable. Success calls
     * afterCancelShare, and failure shows the error text taken from strErr.
     */
    private void cancelMyShareCloudAnalyse(final String myshare_id, final String chatMsgId) {
        // 判断服务id是否为空
        if (TextUtils.isEmpty(myshare_id)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }

        // One progress dialog is created lazily and reused by cancel, accept and re-request.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        // Nothing is sent when the activity is finishing.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean isSuccess = mApp.getSurveyLogic().cancelShareCloud(myshare_id, strErr);

                if (isSuccess) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        afterCancelShare(chatMsgId);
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
     * Accepts a share from someone else. It requires a non-empty id, an online login and a network
     * connection before showing progress and starting ShareAcceptRunnable on a background thread.
     */
    private void acceptCloudAnalyse(final String myshare_id, final String chatMsgId) {
        // 判断服务id是否为空
        if (TextUtils.isEmpty(myshare_id)) {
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
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        // 用于接收分享的云分析数据
        final List<CloudService> services = new ArrayList<>();

        ThreadUtil.runOnSubThreadC(new ShareAcceptRunnable(this, myshare_id, services, chatMsgId));
    }

    /**
     * 接受其他人分享的云分析后的回调处理
     *
     * @param newshareid share id
     * @param msgId      聊天消息的id
     */
    final void afterAcceptShare(String msgId, String newshareid) {
        canAccept = false;
        canCancel = false;

        // A second tap cannot start another accept while the button stays disabled.
        btn_accept.setEnabled(false);

        boolean falg = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                1, newshareid, msgId, strErr);

        if (falg) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", newshareid);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }

        // 重新显示页面数据
        refreshCloudServiceRoot();
    }

    /**
     * 处理云分析的分享的取消操作
     *
     * @param msgId 聊天消息的id
     */
    final void afterCancelShare(String msgId) {
        canAccept = false;
        canCancel = false;

        btn_cancel.setEnabled(false);

        boolean flag = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                2, null, msgId, strErr);
        if (flag) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }

        refreshTopAndBottomView();
    }

    /**
     * 显示更多分析项弹窗
     *
     * @param tagList 可选的分析项
     * @param v       弹窗依附的视图
     */
    private void showAnalysePopupWindow(List<CloudTag> tagList, View v) {
        List<CloudService> services = new ArrayList<>();
        for (CloudTag cloudTag : tagList) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
            if (cloudService != null) {
                services.add(cloudService);
            }
        }

        if (CollectionUtil.isEmpty(services)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
        } else if (services.size() == 1) {
            List<String> list = new ArrayList<>();
            list.add(services.get(0).tag);
            reQuery(mCloudServiceRoot, list);
        } else {
            View analyseTypeView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
            RecyclerView recycler_analyse_type = analyseTypeView.findViewById(R.id.recycler_analyse_type);
            recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            View dialogBack = analyseTypeView.findViewById(R.id.dialog_back);
            ImageView ivChooseAnalyseType = analyseTypeView.findViewById(R.id.iv_choose_analyse_type_all);
            TextView tv_analyse_type_send = analyseTypeView.findViewById(R.id.tv_analyse_type_send);

            com.wenld.multitypeadapter.CommonAdapter chooseAnalyseTypeAdapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
                @Override
                protected void convert(ItemViewHolder holder, CloudService cloudService, int position) {
                    View layout = holder.getView(R.id.list_item_layout);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                    iv_select.setImageResource(cloudService.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                    tv_name.setText(cloudService.tag + "");
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the tapped item, then sets the select-all icon to checked
                            // only if no item is left unchecked. For example, with three items and
                            // two checked, it shows unchecked.
                            cloudService.isSelected = !cloudService.isSelected;
                            notifyDataSetChanged();

                            ivChooseAnalyseType.setImageResource(R.drawable.icon_select_yes);
                            for (CloudService s : services) {
                                if (!s.isSelected) {
                                    ivChooseAnalyseType.setImageResource(R.drawable.icon_select_no);
                                }
                            }
                        }
                    });
                }
            };
            chooseAnalyseTypeAdapter.setItems(services);
            recycler_analyse_type.setAdapter(chooseAnalyseTypeAdapter);

            // Only ever checks everything. There is no matching uncheck-all action.
            ivChooseAnalyseType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CloudService cloudService : services) {
                        cloudService.isSelected = true;
                    }
                    ivChooseAnalyseType.setImageResource(R.drawable.icon_select_yes);
                    chooseAnalyseTypeAdapter.notifyDataSetChanged();
                }
            });

            // Sends the checked tags to reQuery and closes the popup. With nothing checked, the
            // popup stays open with a toast.
            tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取所选择项
                    List<CloudService> selectedServices = new ArrayList<>();
                    for (CloudService service : services) {
                        if (service.isSelected) {
                            selectedServices.add(service);
                        }
                    }
                    if (selectedServices.size() > 0) {
                        List<String> list = new ArrayList<>();
                        for (CloudService cs : selectedServices) {
                            list.add(cs.tag);
                        }
                        reQuery(mCloudServiceRoot, list);
                        popupWindowChoose.dismiss();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                    }
                }
            });

            dialogBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChoose.dismiss();
                }
            });

            //设置popupwindow里的布局界面，和对应的宽高
            popupWindowChoose = new PopupWindow(analyseTypeView,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // A full-screen focusable popup that can be closed by touching outside it. Its dismiss
            // listener does nothing.
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);

            popupWindowChoose.showAtLocation(v, Gravity.START | Gravity.TOP, 0, 0);
        }
    }

    /**
     * 重新从数据库请求该云查询
     *
     * @param cloudServiceRoot cloudServiceRoot s
     * @param serviceTags      tag集合
     */
    private void reQuery(final CloudServiceRoot cloudServiceRoot, List<String> serviceTags) {

        // 判断是否能够重新请求
        if (null == cloudServiceRoot || CollectionUtil.isEmpty(serviceTags) ||
                CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        List<CloudService> services = new ArrayList<>();
        for (String tag : serviceTags) {
            CloudService cloudService = null;
            // 先在当前分析项中查找
            for (CloudService item : cloudServiceRoot.getCloudServices()) {
                // Matching is by substring, so a requested tag matches the first item whose tag
                // contains it.
                if (item.tag.contains(tag)) {
                    cloudService = item;
                    break;
                }
            }

            if (cloudService == null) {
                // 新增，以第一项为模板复制查询参数
                CloudService templateService = new CloudService();
                templateService.id = cloudServiceRoot.getCloudServices().get(0).id;
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(templateService, strErr)) {
                    CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                    cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

                    if (cloudService == null) {
                        break;
                    }

                    // A temporary random id. The second reQuery deletes any stored row with this
                    // id and replaces it with the id the server returns.
                    cloudService.id = UUID.randomUUID().toString();
                    cloudService.requestId = templateService.requestId;    // copy
                    cloudService.bh = templateService.bh;// copy
                    // Pad devices get fixed picture sizes. Other devices keep whatever
                    // getCloudServiceFromTag set.
                    if (PhoneUtil.isPad(mContext)) {
                        cloudService.picWidth = 530;
                        cloudService.picHeight = 426;
                    }
                    cloudService.type = templateService.type; // copy
                    cloudService.isCoorTrans = templateService.isCoorTrans; // copy

                    cloudService.shape = templateService.shape; // copy
                    cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                    cloudService.mj = templateService.mj; // copy
                    cloudService.radius = templateService.radius; // copy
                    cloudService.centerLat = templateService.centerLat;// copy
                    cloudService.centerLon = templateService.centerLon; // copy
                    // This time is overwritten again when the service is saved after the server
                    // accepts it.
                    cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    cloudService.mod = templateService.mod; // copy
                    cloudService.fromId = templateService.fromId; // copy
                    cloudService.shareId = templateService.shareId; // copy
                    cloudService.isFavorite = templateService.isFavorite; // copy
                    cloudService.typeMark = templateService.typeMark; // copy
                } else {
                    break;
                }
            } else {
                // Reuses the existing item after reloading its stored data. The tag is reset to
                // the node's tag, and the exchange type is derived from it.
                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                    break;
                }
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                cloudService.tag = cloudTag.getTag();
                cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            }

            services.add(cloudService);
        }

        if (services.size() > 0) {
            reQuery(services);
        } else {
            ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
        }
    }

    /**
     * 重新请求服务
     *
     * @param cloudServices services
     */
    private void reQuery(final List<CloudService> cloudServices) {
        // Sends each service to the server, then saves the ones the server accepted as waiting
        // and reloads the page.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        // 校对wkt
        for (int i = 0; i < cloudServices.size(); i++) {
            if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServices.get(i), strErr)) {
                    cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
                }
                if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
                    if (TextUtils.isEmpty(dataid_xc) || TextUtils.isEmpty(unique_xc)) {
                        cloudServices.remove(i);
                        i--;
                    }
                }
            }
        }

        // 剩余0项
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
            return;
        }

        // 进度框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        // If the activity is finishing, the method returns after the geometry was already changed,
        // without sending anything.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // Out-parameters filled by addNewCloudQuery. They are created once for the whole
                // loop and reused for every service.
                StringBuffer regionCode = new StringBuffer();
                StringBuffer locationName = new StringBuffer();
                StringBuffer serviceIds = new StringBuffer();
                final List<CloudService> sentServices = new ArrayList<>();
                for (CloudService cloudService : cloudServices) {
                    // With both xc ids set, geometry is cleared on the service object itself
                    // before the parameters are built, so the in-memory item also loses it.
                    if (!(TextUtils.isEmpty(dataid_xc) || TextUtils.isEmpty(unique_xc))) {
                        cloudService.wkt = null;    // 不用传wkt
                        cloudService.shape = null;
                    }
                    String params = CloudUtil.changeNotArrayDateToJson(cloudService, dataid_xc, unique_xc);
                    if (!mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId, cloudService.requestId,
                            cloudService.tag, cloudService.typeMark, cloudService.bh, params,
                            cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            regionCode, locationName, serviceIds, strErr)) {
                        // 结束
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    } else {
                        // 成功

                        CloudService service = cloudService;
                        // 将行政区划名称存入（本地区划表中有数据时）
                        PubDef.CountyInfo county = new PubDef.CountyInfo();
                        // The region name is filled only when the local table has the returned
                        // code. The code and location name are always copied.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), county, strErr)) {
                            service.regionName = county.name;
                        }
                        service.regionCode = regionCode.toString();
                        service.locationName = locationName.toString();

                        // The row stored under the old id is deleted before the id is replaced
                        // with the server's id, so that saving afterwards does not leave both
                        // rows.
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                        }

                        service.id = serviceIds.toString();
                        sentServices.add(service);
                    }
                }

                // 结束
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();

                        // 保存重新请求后的服务
                        for (int i = 0; i < sentServices.size(); i++) {
                            CloudService service = sentServices.get(i);

                            // Every sent service is reset to waiting (0) with a new request time and
                            // cleared result time and chosen type before it is saved.
                            service.state = 0;
                            service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());   // 更改时间
                            service.resultTime = "";
                            service.analyzeType_choose = "";

                            CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        }

                        // 通知有新增的云分析
                        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(new Intent("basic.cloud.add"));

                        // Reloading applies the saved state 0, so the selected item shows the
                        // waiting tip.
                        refreshCloudServiceRoot();
                    }
                });
            }
        });
    }

    /**
     * Reloads the root in place by its request id and reselects the item at selectedIndex. For
     * example, if index 4 was selected and 3 items come back, item 0 is selected. With an empty
     * list, nothing is redrawn.
     */
    private void refreshCloudServiceRoot() {
        // 从数据库中查找数据，重新加载展示
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(mCloudServiceRoot, strErr);

        if (mCloudServiceRoot != null && !CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            // 检查当前上一次选择项是否超过范围，超过则默认选择第一个
            if (selectedIndex >= mCloudServiceRoot.getCloudServices().size()) {
                selectedIndex = 0;
            }
            // Only this flag is set. Any other flag that the reload leaves set is not cleared
            // here.
            mCloudServiceRoot.getCloudServices().get(selectedIndex).isSelected = true;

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
     * Swaps the strip for the "choose" label while the grid popup is open and changes the arrow
     * icon.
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
     * 刷新是否有新结果返回
     *
     * @param ids service ids
     */
    public void refreshNewAnalyseResult(ArrayList<String> ids) {
        if (mCloudServiceRoot != null && !CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : ids) {
                    if (cloudService.id != null && id != null
                            && cloudService.id.equals(id)) {
                        mIsStateChange = true;
                    }
                }
            }

            // 检查当前状态是否有改变
            if (isVisible() && mIsStateChange) {
                refreshCloudServiceRoot();
                mIsStateChange = false;
            }
        }
    }

    /**
     * Must be called before a re-request for the values to take effect. destroyLayout does not
     * clear them.
     */
    public void setXcUnique(String dataid_xc, String unique_xc) {
        this.dataid_xc = dataid_xc;
        this.unique_xc = unique_xc;
    }

    /**
     * 关闭renderer
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        mRenderer.close();
        mDescriptor.close();
        mRenderer = null;
        mDescriptor = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRender(File file) throws IOException {
        // 获取当前view
        pdfWidth = view_pdf.getMeasuredWidth();
        pdfHeight = view_pdf.getMeasuredHeight();

        // Throws for a missing or unreadable file, which the caller catches before any renderer or
        // adapter is set.
        mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // 生成pdf的render
        if (null != mDescriptor) {
            // If the renderer cannot be created, the descriptor is closed and cleared before
            // rethrowing, so no half-open pair is left behind.
            try {
                mRenderer = new PdfRenderer(mDescriptor);
            } catch (IOException e) {
                mDescriptor.close();
                mDescriptor = null;
                throw e;
            }
        }

        // 通过viewpager加载pdf
        PdfPageAdapter adapter = new PdfPageAdapter();
        vpPdf.setAdapter(adapter);

        // 延迟定位到第一页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vpPdf.setCurrentItem(0);
            }
        }, 200);
    }

    /**
     * 云查询装载pdf
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class PdfPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Reports zero pages when no renderer is open, which keeps the pager empty after a
            // failed open.
            return null == mRenderer ? 0 : mRenderer.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pdfView = mInflater.inflate(R.layout.item_pdf, null);
            PhotoView ivPdf = pdfView.findViewById(R.id.iv_pdf);
            // Positions past the page count get an empty view, and nothing is added to the
            // container for them.
            if (getCount() <= position) {
                return pdfView;
            }
            // PdfRenderer allows only one open page at a time, so the page is closed before
            // returning.
            PdfRenderer.Page page = mRenderer.openPage(position);

            // 创建空的带有pdf宽高的bitmap
            double ratioW = pdfWidth / (double) page.getWidth();
            double ratioH = pdfHeight / (double) page.getHeight();
            double ratio = ratioW < ratioH ? ratioW : ratioH;

            // intValue drops the fraction, so the bitmap can be up to one pixel smaller than the
            // exact scaled size.
            Bitmap bitmap = Bitmap.createBitmap(Double.valueOf(page.getWidth() * ratio).intValue(),
                    Double.valueOf(page.getHeight() * ratio).intValue(), Bitmap.Config.ARGB_8888);

            // render操作，目标在bitmap
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            //imageview放置bitmap显示
            ivPdf.setImageBitmap(bitmap);

            // 关闭释放避免create一次性page报错
            page.close();

            // 加入viewgroup
            container.addView(pdfView);

            return pdfView;
        }
    }

    /**
     * 分享单个pdf文件（1 微信，2 QQ）
     */
    private void sharePdf(String path, int type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (path != null) {
            Uri uri = Uri.fromFile(new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");
        if (type == 2) {//qq分享
            ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
        } else if (type == 1) {//微信分享
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
        }

        Intent realIntent = Intent.createChooser(intent, "分享");
        mContext.startActivity(realIntent);
    }

    /**
     * Sends one or more files. One path uses ACTION_SEND and several use ACTION_SEND_MULTIPLE with
     * a URI list. A null or empty list returns without starting anything.
     */
    private void sharePdf(List<String> links, int type) {
        if (CollectionUtil.isEmpty(links)) {
            return;
        }

        Intent intent = new Intent();
        if (links.size() == 1) {
            Uri uri = Uri.fromFile(new File(links.get(0)));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String str : links) {
                uris.add(Uri.fromFile(new File(str)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("*/*");

        if (type == 2) {//qq分享
            ComponentName componentName = new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(componentName);
        } else if (type == 1) {//微信分享
            ComponentName componentName = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(componentName);
        }

        Intent realIntent = Intent.createChooser(intent, "分享");
        mContext.startActivity(realIntent);
    }

    @Override
    protected boolean isVisible() {
        return cloudAnalyseDetailLayout != null
                && cloudAnalyseDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (cloudAnalyseDetailLayout != null) {
            cloudAnalyseDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayout() {
        List<BaseLayout> layouts = mUiMgr.getPages();
        if (layouts.size() > 0) {
            layouts.get(layouts.size() - 1).hiddenLayout();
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
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudAnalyseDetailLayout)) {
            if (cloudAnalyseDetailLayout == null) initUI();

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudAnalyseDetailLayout, layoutParams);
        } else {
            cloudAnalyseDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        mIsOpen = false;
        mIsShowPdf = false;
        filePath = null;
        mCloudServiceRoot = null;
        canCancel = false;
        canAccept = false;
        shareId = null;
        chatMsgId = null;

        unregisterBroadcast();

        if (cloudAnalyseDetailLayout != null) {
            mUiContainer.removeView(cloudAnalyseDetailLayout);
            cloudAnalyseDetailLayout = null;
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

    /**
     * Each receiver is unregistered only if it was registered and then cleared, so a second call
     * does nothing.
     */
    private void unregisterBroadcast() {
        // 注销广播
        if (mNewAnalyseResultBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mNewAnalyseResultBroadcast);
            mNewAnalyseResultBroadcast = null;
        }
        if (mNoAnalyseResultBroadcast != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mNoAnalyseResultBroadcast);
            mNoAnalyseResultBroadcast = null;
        }
    }

    /**
     * 云分析有新的返回结果更新广播
     */
    private class NewAnalyseResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }

    /**
     * 云分析无返回结果的广播
     */
    private class NoAnalyseResultReceiver extends BroadcastReceiver {

        /**
         * Receives "cloud.result.none". It handles the ids exactly as the receiver above does, so
         * either outcome reloads the page when it names a current item.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }
}
