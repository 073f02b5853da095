package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.RendererCaptureListener;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseLayout {

    private int initAnalyzeModelIndex;
    private View map_cloud_detail_pic_content;
    private ViewGroup tableView;
    private ScrollView imagesLayout;
    private Projection mProj;
    private View popView;

    private Handler mHandler;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;

    private int selAnalyzeModelIndex;
    /**
     * 汇聚 当前选择的模型类型
     */
    private int selAggrAnalyzeModelIndex;
    private int selAnalyzeTypeIndex;

    private RecyclerView hrv;

    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private PopupWindow popupWindow;
    private boolean mIsOpen;

    private ViewGroup cloudVipDetailLayout;
    private ViewGroup titleView;
    private Button btn_query;
    private ImageView openView;
    private View secondAnalyzeView;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private List<CloudAnalyseEntity> analyzeList;
    private Bitmap resultBitmap;
    private int mPrePhotoFrameHeight;

    PopupWindow popupShareWindow;
    private CloudService mBasicCloudService;
    ProgressDialog mProgressDialog;

    /**
     * 长屏截图
     */
    private void screenShotLong() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("截图中...");
        mProgressDialog.show();
        File directory = new File(SurveyApp.SCREENSHOT_PATH);
        if (!directory.exists()) directory.mkdirs();// 创建文件夹
        // The name comes from the millisecond clock, so two shots in the same millisecond write to
        // the same file.
        final String fileName = System.currentTimeMillis() + ".png";
        final String fileName2 = SurveyApp.SCREENSHOT_PATH
                + File.separator + fileName;
        //顶部title截图
        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        //分析类型截图
        secondAnalyzeView.invalidate();
        Bitmap secondBitmap = ScreenShotUtil.getViewBitmap(secondAnalyzeView);
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, secondBitmap, true);

        Runnable saveRun;

        if (imagesLayout.getVisibility() == View.VISIBLE) {
            imagesLayout.invalidate();
            // The scroll capture is built on the UI thread with the header bitmap already inside
            // it. The worker only saves it.
            final Bitmap scrollBitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout, mContext.getResources().getColor(R.color.system_bg));
            saveRun = new Runnable() {
                @Override
                public void run() {

                    resultBitmap = scrollBitmap;
                    // This short-circuits: a null bitmap reports failure without saving. Success
                    // also requires the file to exist afterwards.
                    boolean bSaved = (resultBitmap != null
                            && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                    // Every branch sends what 3 with the isSuccess and path keys. The handler's
                    // reading of these keys must stay in step with all of these senders.
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle b = new Bundle();
                    b.putBoolean("isSuccess", bSaved);
                    b.putString("path", fileName2);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            };
        } else {
            // Visibility is checked with each index so that a leftover selection on the hidden
            // control does not trigger a map capture.
            if ((map_cloud_detail_aggr_segcontrol.getVisibility() == View.VISIBLE && selAggrAnalyzeModelIndex == 2)
                    || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == 2)) {
                //剖面分析 和汇聚分析要调用地图截图
                ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                    @Override
                    public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                        super.onMapRendered(bitmap);
                        // The capture result arrives outside the UI thread. Layout params and the
                        // table view capture are read on the UI thread, and the merging and saving
                        // are then moved to a worker thread.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int topViewHeight = titleView.getLayoutParams().height;
                                topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
                                int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
                                 mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;

                                int mapWidth = DensityUtil.getScreenWidth(mContext);

                                Bitmap mapBitmap = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                                // The crop starts below the title and analysis bars and stops at
                                // the top of the table and button. Example: screen 1920, status
                                // bar 60, table 400, button 120 gives mapHeight 1340; title 150
                                // plus analysis bar 100 gives a crop from y 250 with height 1090.
                                // The layout heights must be fixed pixel values, since
                                // WRAP_CONTENT or MATCH_PARENT are negative constants.
                                // createBitmap throws if the crop falls outside the rendered
                                // bitmap or its height is not positive.
                                final Bitmap cropMapBitmap = Bitmap.createBitmap(mapBitmap, 0, topViewHeight, mapWidth, mapHeight - topViewHeight);
                                tableView.invalidate();
                                final Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                                ThreadUtil.runOnSubThreadC(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, cropMapBitmap, true);
                                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                                        boolean bSaved = (resultBitmap != null
                                                && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                                        Message msg = new Message();
                                        msg.what = 3;
                                        Bundle b = new Bundle();
                                        b.putBoolean("isSuccess", bSaved);
                                        b.putString("path", fileName2);
                                        msg.setData(b);
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        });
                    }
                }, false);

                // This branch never assigns saveRun and saves from the capture callback instead,
                // so it must return before the shared runOnSubThreadC call below.
                return;
            } else {
                map_cloud_detail_pic_content.invalidate();
                final Bitmap scrollBitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, scrollBitmap, true);
                        boolean bSaved = (resultBitmap != null
                                && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", bSaved);
                        b.putString("path", fileName2);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                });


                tableView.invalidate();
                final Bitmap tableBitmap = ScreenShotUtil.getViewBitmap(tableView);
                saveRun = new Runnable() {
                    @Override
                    public void run() {
                        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap, tableBitmap, true);
                        boolean bSaved = (resultBitmap != null
                                && ScreenShotUtil.saveBitmap(resultBitmap, fileName2) && new File(fileName2).exists());
                        Message msg = new Message();
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putBoolean("isSuccess", bSaved);
                        b.putString("path", fileName2);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                };

            }

        }
        ThreadUtil.runOnSubThreadC(saveRun);
    }

    private void setPhotoFrame() {
        int width = DensityUtil.getScreenWidth(mContext);
        // The frame spans the full screen width and uses the last recorded frame height.
        int height = mPrePhotoFrameHeight;
        BitmapUtils.combinateFrame(mContext, width, height, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
    }

    private void showPopupWindow(View view) {
        GridView popupWindowGrid = new GridView(mContext);
        popupWindowGrid.setNumColumns(3);
        popupWindowGrid.setBackgroundColor(Color.parseColor("#ffffff"));
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Both indexes must be valid for analyzeList. The model selection goes back to its
                // initial value whenever the type changes.
                if (position != selAnalyzeTypeIndex) {//分析类型变了
                    //原选中项变成非选中
                    analyzeList.get(selAnalyzeTypeIndex).isSel = false;
                    //点中的变成选中
                    analyzeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    //模型设为默认选中的值
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    //刷新recycler的选中效果
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    //重新刷新详情
                    refreshDetail(selAnalyzeTypeIndex);
                }
                //recycler定位到选中项
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        };
        /*设置监听*/
        popupWindowGrid.setOnItemClickListener(listener);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(lp);
        linear.setOrientation(LinearLayout.VERTICAL);


        //上部遮罩层 点击隐藏
        View transparentView = new View(mContext);
        // This mask covers the title and the open button so they stay visible above the grid.
        // getHeight is 0 before layout, so this assumes both views are already laid out.
        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleView.getHeight() + openView.getHeight());
        transparentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linear.addView(transparentView, tlp);

        //主体部分
        ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear.addView(popupWindowGrid, wlp);

        //底部遮罩层，点击隐藏
        ViewGroup.LayoutParams dlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomTransparentView = new View(mContext);
        // This dims the area below the grid, while the top mask stays fully transparent.
        bottomTransparentView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomTransparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linear.addView(bottomTransparentView, dlp);


        int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
        //绑定菜单
        popupWindow = new PopupWindow(linear, MATCH_PARENT, MATCH_PARENT, true);
        //设置透明背景 否则会出现遮罩层的颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        //点击周围区域菜单消失 要使用以上语句，否则无效
        popupWindow.setFocusable(true);

        //设置Grid数据
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            /**
             * 当弹出框被关闭时，调用
             */
            @Override
            public void onDismiss() {
                // Every way of closing the popup, whether an item tap, either mask, or an outside
                // touch, passes through here, so the open indicator is always reset.
                mIsOpen = false;
                refreshOpenView();
            }
        });
        popupWindowGrid.setAdapter(cloudTypeOpenAdapter);
        // The popup fills the window from the top-left corner, so the masks line up with screen
        // positions and not with the anchor.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 分享到档案或图库
     */
    private void showSharePopupWindow(View anchor2) {
        //选择档案或图库
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        popView = layoutInflater.inflate(R.layout.pop_layout_share, null);

        final ImageView iv_share_archive = (ImageView)popView.findViewById(R.id.iv_share_archive);
        View ly_aggr_model = popView.findViewById(R.id.ly_share_archive);
        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);

        final View ly_refresh = popView.findViewById(R.id.ly_refresh);
        final View ly_template = popView.findViewById(R.id.ly_template);
        final RecyclerView recycler_view_share = (RecyclerView)popView.findViewById(R.id.recycler_view_share);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler_view_share.setLayoutManager(manager);
        final Button btn_confirm = (Button)popView.findViewById(R.id.btn_confirm);
        ly_aggr_model.setSelected(false);
        ly_aggr_model.setOnClickListener(new ShareClickListener(this,ly_aggr_model,ly_refresh,ly_template,recycler_view_share,
                btn_confirm));

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is closed before the share screen starts. mBasicCloudService must be
                // set by the time of this click.
                popupShareWindow.dismiss();

                //分享到图库 跳转到报告分享界面
                ShareActivity.start(mContext, 2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime,mBasicCloudService.bh);

            }
        });

        // A tap anywhere on the popup's root layout closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // A new window is created on every call, and the listeners above go through this field, so
        // they act on the latest window.
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //点击周围区域菜单消失 要使用以上语句，否则无效
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(anchor2, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 使地图上的图标在合适的位置上显示
     *
     * @param allp 需要显示的点
     */
    private void zoomToBound(ArrayList<GeoPoint> allp) {

        MapBounds entity = MapUtil.getMapBounds(mProj, allp);

        MapPos minP = entity.getMin();
        MapPos maxP = entity.getMax();
        // The padding is a tenth of the span on each side. Example: x 100..200 gives delta 10, so
        // the bounds become 90..210. If every point is the same, the span and padding are zero.
        double deltaLongitude = (maxP.getX() - minP.getX()) / 10.0;
        double deltaLatitude = (maxP.getY() - minP.getY()) / 10.0;
        //适当扩大缩放范围
        MapPos newMinP = new MapPos(minP.getX() - deltaLongitude, minP.getY() - deltaLatitude);
        MapPos newMaxP = new MapPos(maxP.getX() + deltaLongitude, maxP.getY() + deltaLatitude);
        MapBounds newEntity = new MapBounds(newMinP, newMaxP);

        // The map area on screen sits between the top bars and the table plus button. This matches
        // the crop computed for the map screenshot.
        int topViewHeight = titleView.getLayoutParams().height;
        topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
        //地图 左上角 屏幕坐标
        ScreenPos lefttopscr = new ScreenPos(0, topViewHeight);

        int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
        mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;

        int mapWidth = DensityUtil.getScreenWidth(mContext);
        //地图 右下角 屏幕坐标
        ScreenPos rightbottomscr = new ScreenPos(mapWidth, mapHeight);

        ScreenBounds mapBound = new ScreenBounds(lefttopscr, rightbottomscr);
        ((MainActivity) mContext).getMapView().moveToFitBounds(newEntity, mapBound, false, 0f);
    }

    /**
     * 使地图上的图标在合适的位置上显示
     *
     * @param dataPoint 中心点
     * @param zoom      缩放级别
     */
    private void zoomToCenter(GeoPoint dataPoint, float zoom) {

        ((MainActivity) mContext).getMapView().setZoom(zoom, 0f);

        int topViewHeight = titleView.getLayoutParams().height;
        topViewHeight = topViewHeight + secondAnalyzeView.getLayoutParams().height;
        //地图 左上角 屏幕坐标
        ScreenPos lefttopscr = new ScreenPos(0, topViewHeight);

        int mapHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext);
        mapHeight = mapHeight - tableView.getLayoutParams().height - btn_query.getLayoutParams().height;
        int mapWidth = DensityUtil.getScreenWidth(mContext);
        //地图 右下角 屏幕坐标
        ScreenPos rightbottomscr = new ScreenPos(mapWidth, mapHeight);

        //左上 地图坐标
        MapPos lefttomMap = ((MainActivity) mContext).getMapView().screenToMap(lefttopscr);
        MapPos rightbottomMap = ((MainActivity) mContext).getMapView().screenToMap(rightbottomscr);

        GeoPoint lefttomDP = PubDef.getGeoPointFromPosOnMap(mProj, lefttomMap);
        GeoPoint rightbottomDP = PubDef.getGeoPointFromPosOnMap(mProj, rightbottomMap);

        // These are half the visible height and width in E6 units, truncated by integer division.
        // Example: a 20000 latitude span gives 10000, so the box is the center ±0.01°.
        int difLat = Math.abs(rightbottomDP.getLatitudeE6() - lefttomDP.getLatitudeE6()) / 2;
        int difLon = Math.abs(rightbottomDP.getLongitudeE6() - lefttomDP.getLongitudeE6()) / 2;

        //计算左上和右下经纬度，限定缩放范围
        GeoPoint lefttom = new GeoPoint(dataPoint.getLatitudeE6() + difLat, dataPoint.getLongitudeE6() - difLon);
        GeoPoint rightbottom = new GeoPoint(dataPoint.getLatitudeE6() - difLat, dataPoint.getLongitudeE6() + difLon);

        ArrayList<GeoPoint> allp = new ArrayList<>();
        allp.add(lefttom);
        allp.add(rightbottom);
        // zoomToBound pads this box by another 10% on each side, so the final view is somewhat
        // wider than the requested zoom.
        zoomToBound(allp);
    }

    @Override
    protected void addLayout() {

        // initUI runs only the first time. Later calls re-attach the existing layout if it was
        // removed, or just show it again.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudVipDetailLayout, lp);
        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity)mContext).setMainViewsVisible(false,false,false,false,false,false,false,false,false,false);
    }
}
