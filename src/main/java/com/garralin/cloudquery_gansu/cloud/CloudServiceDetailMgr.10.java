package com.garralin.cloudquery_gansu.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.BaseLayoutMgr;
import com.garralin.cloudquery_gansu.MainActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.Common;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.app.SurveyApp;
import com.garralin.cloudquery_gansu.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_gansu.cloud.adapter.ComonCloudDetailTableAdapter;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudService;
import com.garralin.cloudquery_gansu.cloud.bean.ImageEntity;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.ConnectUtil;
import com.garralin.cloudquery_gansu.util.DensityUtil;
import com.garralin.cloudquery_gansu.util.ImageUtil;
import com.garralin.cloudquery_gansu.util.PopupWindowUtil;
import com.garralin.cloudquery_gansu.util.ThreadUtil;
import com.garralin.cloudquery_gansu.util.ToastUtil;
import com.garralin.cloudquery_gansu.view.GuideDialog;
import com.garralin.cloudquery_gansu.view.HorizontalListView;
import com.garralin.cloudquery_gansu.view.SegmentControl;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudServiceDetailMgr extends BaseLayoutMgr {
    private CloudService mBasicCloudService;
    private ProgressDialog mProgressDialog;
    private PopupWindow popupWindow;
    private ImageView iv_cloud_type_open,btn_tochart,iv_cloud_analyse;
    private HorizontalListView hlv_analyze_type;
    Runnable timeout_Runnable;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private PopupWindow popupWindowRename;
    private View renameView;
    private TextView tv_cancel,tv_confirm;
    private EditText et_edit;
    private int selAnalyzeTypeIndex;
    private TextView tv_cloud_type_choose;
    // 0=基本截图，1=专题图，-2=高清展示
    private int selAnalyzeModelIndex;
    // 切换分析类型时使用的初始截图模式
    private int initAnalyzeModelIndex;
    private int preAnalyzeModelIndex;

    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer,photoview_image;
    private View bottom_oper_view;
    private View view_analyze_type;
    // 截图需要
    private ViewGroup titleView, tableView;
    private SegmentControl map_cloud_detail_segcontrol;
    private TextView cloud_detail_long_text,cloud_detail_empty_text;
    private ImageView cloud_detail_empty_iv;
    private LinearLayout view_empty,view_long;
    private List<CloudAnalyseEntity> analyzeTypeList;
    private ComonCloudDetailTableAdapter tableAdapter;
    private static final SortType DEFAULT_SORT_TYPE;

    private long startTime; // ms
    private StringBuffer strErr;

    private void showGuideDialog() {
        final GuideDialog guideDialog = new GuideDialog(mContext);
        guideDialog.setOnGuideSelectListener(new GuideDialog.OnGuideSelectListener() {
            @Override
            public void onGuideSelect(int index) {
                intoGuideMap(index);
            }
        });
        guideDialog.show();
        // The width is set after show(), once the dialog window exists: 85% of the display width,
        // for example 1080 × 0.85 = 918 px.
        WindowManager.LayoutParams p = guideDialog.getWindow().getAttributes();
        int width = (int) (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        p.width = width;
        guideDialog.getWindow().setAttributes(p);
    }

    private void showHDImage(){
        btn_tochart.setVisibility(View.VISIBLE);
         iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        // A null or zero-length HD byte array shows the empty view instead of decoding.
        if (mBasicCloudService.imageHDByte != null && mBasicCloudService.imageHDByte.length > 0) {
            Bitmap bmp = ImageUtil.decodeByteArray(mBasicCloudService.imageHDByte);
            photoview_image.setImageBitmap(bmp);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 生成链接
     */
    private void showLink() {
        // Both checks return before any state changes, so a refused request leaves the segment
        // control visible and shows no dialog.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 删除共享的图片
        String sharedFile = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        File file = new File(sharedFile);
        if (file.exists()) {
            file.delete();
        }

        map_cloud_detail_segcontrol.setVisibility(View.GONE);

        // Both are reset for each link attempt. The timestamp is taken before the timeout runnable
        // starts, and the error buffer is emptied so messages from an earlier attempt do not carry
        // over.
        startTime = System.currentTimeMillis();
        new Thread(timeout_Runnable).start();
        strErr.setLength(0);

        mProgressDialog.setTitle("链接生成中…");
        mProgressDialog.show();

        // Mode 2 is the only mode that captures the live map. Every other mode calls createLink
        // with no bitmap.
        if (selAnalyzeModelIndex == 2) {
            // 截取地图渲染结果中标题栏以下的地图区域
            ((MainActivity)mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    Log.i("haha", "onMapRendered: "+(Looper.getMainLooper() ==Looper.myLooper()));
                    super.onMapRendered(bitmap);
                    // The map strip is the screen minus the status bar and the fixed-height bars,
                    // for example 1920 - 60 - 400 - 120 - 140 = 1200 px. This reads layout-param
                    // heights, so those views must have fixed pixel heights, not MATCH_PARENT or
                    // WRAP_CONTENT.
                    int mapHeight = DensityUtil.getScreenHeight(mContext)
                            - DensityUtil.getStatusBarHeight(mContext)
                            - tableView.getLayoutParams().height
                            - view_analyze_type.getLayoutParams().height
                            - bottom_oper_view.getLayoutParams().height;

                    com.garralin.mobile.graphics.Bitmap bitmap1 = bitmap;

                    android.graphics.Bitmap _bmp = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap1);
                    int titleHeight = titleView.getLayoutParams().height;
                    // The crop skips the title rows and keeps the rest of the strip. With a 100 px
                    // title it takes rows 100 to 1199, 1100 px tall. createBitmap throws unless
                    // that region and the screen width fit inside the rendered bitmap.
                    final android.graphics.Bitmap screenBitmap = android.graphics.Bitmap.createBitmap(
                            _bmp, 0, titleHeight ,
                            DensityUtil.getScreenWidth(mContext),mapHeight - titleHeight);

                    if (screenBitmap != null) {
                        final android.graphics.Bitmap screenBitmap1 = screenBitmap;
                        // createLink receives the crop on the UI thread, because the capture
                        // callback is not assumed to run on the main looper (the log above records
                        // which thread it is on).
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createLink(screenBitmap1);
                            }
                        });
                    } else {
                        createLinkFailed("获取地图截屏失败！");
                    }
                }
            }, false);
        } else {
            createLink(null);
        }
    }

    private void showPic(int selAnalyzeModelIndex) {
        btn_tochart.setVisibility(View.VISIBLE);
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        // An empty type list or a stale index shows the empty placeholder instead of indexing out
        // of range.
        if(CollectionUtil.isEmpty(analyzeTypeList) || selAnalyzeTypeIndex >= analyzeTypeList.size()){
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            return;
        }
        String analyseName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
        ImageEntity imgEntity=null;
        // Modes other than 0 and 1 leave imgEntity null, so they always fall through to the
        // placeholder branch.
        if (selAnalyzeModelIndex == 0) {
            imgEntity= getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
        } else if (selAnalyzeModelIndex == 1) {
           imgEntity= getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
        }
        if (imgEntity!=null &&(!TextUtils.isEmpty(imgEntity.imgPath) ||   (imgEntity!=null && imgEntity.layerPic!=null &&imgEntity.layerPic.length!=0))) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
            view_long.setVisibility(View.INVISIBLE);
            // Inline layer bytes take precedence over imgPath. Glide loads the path only when
            // there are no bytes.
            if(imgEntity.layerPic!=null && imgEntity.layerPic.length>0){
                Bitmap bmp = ImageUtil.decodeByteArray(imgEntity.layerPic);
                photoview_layer.setImageBitmap(bmp);
            }else{
                Glide.with(mContext).asBitmap().load(imgEntity.imgPath).into(photoview_layer);
            }

        } else {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);

            // For long polygons, any mode other than 0 or 1 keeps whatever text was shown before.
            if (mBasicCloudService.isLongPolygon) {
                view_long.setVisibility(View.VISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                if (selAnalyzeModelIndex == 0) {
                    cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                }else if(selAnalyzeModelIndex == 1){
                    cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                }
            } else {
                view_long.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.VISIBLE);

                String emptyTxt =CloudUtil.getEmptyImgText(analyseName);

                cloud_detail_empty_text.setText(emptyTxt);
                // The three provincial tags use one placeholder icon and background. Every other
                // tag uses the alternate pair.
                if (Common.CLOUD_TAG.equals("省级基础") || Common.CLOUD_TAG.equals("省级高级") ||Common.CLOUD_TAG.equals("省级时序") ) {
                    cloud_detail_empty_iv.setImageResource(R.drawable.icon_query_image_none);
                    view_empty.setBackgroundResource(R.drawable.bg_usertype_w);
                } else {
                    cloud_detail_empty_iv.setImageResource(R.drawable.icon_query_image_none_gj);
                    view_empty.setBackgroundResource(R.drawable.bg_usertype);
                }
            }
        }
    }

    private void showPopupWindow(View anchor) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolling by one full width only brings the item into view if it lies within one
                // page of the visible range.
                if (position > hlv_analyze_type.getLastVisiblePosition()) {
                    hlv_analyze_type.scrollBy(hlv_analyze_type.getWidth());
                }
                if (position < hlv_analyze_type.getFirstVisiblePosition()) {
                    hlv_analyze_type.scrollBy(-hlv_analyze_type.getWidth());
                }

                // Tapping the current type only closes the popup. A new type clears the old isSel
                // flag, resets its area sort to the default, and restarts at the initial image
                // mode. preAnalyzeModelIndex is set to -1 so no previous mode is carried over.
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();

                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    // Segment index 0 or 1 shows the stored image and -2 shows the HD image. Any
                    // other initial index changes the selection without redrawing the picture
                    // area.
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }



                popupWindow.dismiss();
            }
        });

        // 创建窗口对象
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, tableView.getHeight(), true);

        // 设置弹窗窗口背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹窗窗口可获取焦点
        popupWindow.setFocusable(true);

        // 设置数据
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hlv_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);

        PopupWindowUtil.showAsDropDown(popupWindow, anchor);
    }

    /**
     * 弹出重命名名称界面
     */
    private void showRenameView(View anchor) {

        // The rename window and its listeners are built once and reused. Later calls only show it
        // again.
        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);

            tv_cancel = renameView.findViewById(R.id.tv_cancel);
            tv_confirm = renameView.findViewById(R.id.tv_confirm);
            et_edit = renameView.findViewById(R.id.et_edit);
            et_edit.setFocusable(true);
            et_edit.setFocusableInTouchMode(true);
            et_edit.requestFocus();

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowRename.dismiss();
                }
            });

            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null, blank, or unchanged name (equal to bh) is rejected and the window
                    // stays open.
                    if (et_edit.getText() == null || et_edit.getText().toString().trim().equals("") || et_edit.getText().toString().equals(mBasicCloudService.bh)) {
                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                    } else {
                        // The text is passed untrimmed; only the emptiness check trims.
                        renameCloudService(et_edit.getText().toString());
                        popupWindowRename.dismiss();
                    }
                }
            });

            // 创建窗口对象
            popupWindowRename = new PopupWindow(renameView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Closing by either button or an outside touch clears the text, so each
                    // opening starts empty.
                    et_edit.getText().clear();
                    ((InputMethodManager)mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);

                    /* 延迟后再次隐藏软键盘 */
                    Timer timer1=new Timer();
                    // The keyboard is hidden a second time after 333 ms to catch one that
                    // reappears while the window is closing. The timer task calls the input method
                    // manager off the UI thread.
                    timer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager)mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }

                    },333);
                }
            });

            // 设置弹窗窗口可获取焦点
            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 显示弹窗
            popupWindowRename.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindowRename.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);

        }


        // Asking for the keyboard 333 ms later gives the popup time to attach its window, so
        // et_edit can take focus first.
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) mContext.getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(et_edit, 0);
            }

        }, 333);

    }

}
