package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.videocache.VideoDb;

/**
 * Detail screen for one ConfigTaskTuban of a ConfigTaskInfo. It keeps the map markers of the
 * tuban's media in step with the selection, switches the bottom controls as the keyboard opens and
 * closes, and opens the sketch preview and redraw flow.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    private LinearLayout delPhotoReal, savePhotoReal;
    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;

    private GpsUtils mGpsUtils;

    private CloudResultReceiver cloudResultReciver;
    private GalleryDeleteReceiver mGalleryDelReceiver;

    private Media drawMedia;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    private boolean drawChange;
    private View view_draw, dikuaiImg;
    private PopupWindow popupWindow;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;

    private List<Media> medias = new ArrayList<>();

    LocalVectorDataSource m_vdsPolygon = null;
    private Marker playingVideoMaker;
    private Polygon playingPolygon;
    /**
     * Keyed by media id. setArrowMSEL looks each key up in medias by that id, so a key with no
     * matching media only has its visibility changed.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private boolean isShowJbxxFG;

    private boolean isShowSituat2FG = false;
    private boolean isShowSituatFG;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private LinearLayout bottomActionLayout;
    private boolean showBottomAction = false;
    private LinearLayout bottomAction;

    private Projection m_proj;


    /**
     * Requires taskInfo to be set. The icon and label show whether VideoDb already holds a video
     * for this task's f_bizid and this tuban's f_id.
     */
    public void resetVideoIcon() {
        boolean isExist = VideoDb.getInstance(ConfigTaskTubanDetailMgr.super.mContext).existsVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"));

        if (isExist) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);

            task_detail_video_iv.setImageDrawable(
                    ConfigTaskTubanDetailMgr.super.mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");

        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);

            task_detail_video_iv.setImageDrawable(
                    ConfigTaskTubanDetailMgr.super.mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }

    }

    /**
     * selectedId must not be null; pass an empty string to show every marker in its normal style.
     * The previous highlight marker and photo range polygon are removed first, so at most one of
     * each is on the map.
     */
    public void setArrowMSEL(String selectedId) {
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if(playingPolygon!=null){
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon=null;
        }

        // Each marker takes one of three states. The selected id is restyled, shown and centred
        // on. An empty selection restores the normal style on every marker. Any other marker is
        // hidden.
        for(String markerId:arrowMarkers.keySet()){
            if(markerId.equals(selectedId)){
                for(Media media:medias){
                    if(media.getId().equals(markerId)){
                        MapPos position =null;
                        if (media.getType() == 1) {
                            arrowMarkers.get(markerId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            // A zero longitude or latitude counts as no position, so the map does
                            // not move for such a media.
                            if ((media.getLon() != 0) && (media.getLat() != 0)) {
                                position = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            arrowMarkers.get(markerId).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            // Video media use the first point of their recorded track as the
                            // position to centre on.
                            if ((media.getVideoLocation() != null) &&
                                    (media.getVideoLocation().itemsList != null) &&
                                    (media.getVideoLocation().itemsList.size() > 0)) {
                                position = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);

                            }
                        } else if (media.getType() == 5) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getLon() != 0) && (media.getLat() != 0)) {
                                position = new MapPos(media.getLon(), media.getLat());
                            }

                            double yundao= Double.valueOf(media.getAzimuth());
                            double azimuth = Double.valueOf(media.getAzimuth());
                            // Negative azimuths are shifted into 0..360 before the range is drawn,
                            // so -30 becomes 330.
                            if (yundao < 0)
                                azimuth = azimuth + 360;

                            new MapPosVectorVector();

                            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                            polygonStyleBuilder.setColor(new Color(0x33ff0000));

                            LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(0xff0000ff));
                            lineStyleBuilder.setWidth(2.0f);

                            polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
                            // The range polygon can be null. It is only added when present, and it
                            // stays in playingPolygon so the next call can remove it.
                            playingPolygon=PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, media.getAltitude(),azimuth, media.getYuntai(),77, media.getLon(), media.getLat(),  polygonStyleBuilder.buildStyle());
                            if(playingPolygon!=null){
                                m_vdsPolygon.add(playingPolygon);
                            }
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(markerId).setVisible(true);

                            if ((media.getVideoLocation() != null) &&
                                    (media.getVideoLocation().itemsList != null) &&
                                    (media.getVideoLocation().itemsList.size() > 0)) {
                                position = new MapPos(media.getVideoLocation().itemsList.get(0).x,
                                        media.getVideoLocation().itemsList.get(0).y);

                            }
                        }

                        // The position is stored as WGS84 lon/lat and converted before centring.
                        if(position!=null){
                            moveToCenter(PubDef.MapPos84ToGeoPoint(position));
                        }

                        // Only the first media whose id matches the marker is used.
                        break;
                    }
                }

            }else if(selectedId.equals("")){
                for(Media media:medias){
                    if(media.getId().equals(markerId)){
                        if (media.getType() == 5) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        } else if (media.getType() == 7) {
                            arrowMarkers.get(markerId).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());

                        } else {
                            arrowMarkers.get(markerId).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                // Reached for every marker when the selection is empty, even one with no matching
                // media.
                arrowMarkers.get(markerId).setVisible(true);
            }else{
                arrowMarkers.get(markerId).setVisible(false);
            }
        }
    }

    /**
     * The null checks let this run before those views exist.
     */
    public void setBottomActionVisiable(boolean skLayout, boolean zpLayout) {
        if(delPhotoReal!=null)
            delPhotoReal.setVisibility(skLayout? View.VISIBLE: View.GONE);
        if(savePhotoReal!=null)
            savePhotoReal.setVisibility(zpLayout? View.VISIBLE: View.GONE);
    }
    ConfigTaskInfo taskInfo;

    ConfigTaskTuban configTaskTuban;

    BaseJbxxFragment jbxxFragment;

    BaseWithAudioFragment situationFragment;
    BaseWithAudioFragment situation2Fragment;

    public void setDrawChange(boolean change){
        drawChange=change;
    }
    /**
     * Only a ConfigZjdWy3Fragment takes scan media. For any other situation fragment, or none, the
     * call does nothing.
     */
    public void setScanMedias(List<Media> medias){
        if(situationFragment!=null&&situationFragment instanceof ConfigZjdWy3Fragment){
            ((ConfigZjdWy3Fragment) situationFragment).setScanMedias(medias);
        }
    }

    /**
     * The bottom action bar is shown again only when the layout is neither cancelable nor an
     * online preview.
     */
    public void setSnapSaveBtVisiable(boolean show) {
        showBottomAction=!show;

        if(show){
            bottomActionLayout.setVisibility(View.GONE);
        }else{
            if(!mCanCancel){
                if(!mIsOnlinePreview)
                    bottomActionLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * flag is true when the keyboard opens. Nothing happens unless the scroll layout is visible.
     */
    @Override
    public void showBaord(boolean flag) {
        if (scrollLayout == null||scrollLayout.getVisibility()!=View.VISIBLE)
            return;

        // While the keyboard is up, the panel is closed and locked so it cannot be dragged, and
        // the bottom controls of the current mode are hidden.
        if(flag){
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);

            if(!mIsOnlinePreview&&bottomAction.getVisibility()==View.VISIBLE)
                bottomAction.setVisibility(View.GONE);
            if(!mIsOnlinePreview&&dikuaiImg.getVisibility()==View.VISIBLE)
                dikuaiImg.setVisibility(View.GONE);
            if(!mIsOnlinePreview&&view_draw.getVisibility()==View.VISIBLE)
                view_draw.setVisibility(View.GONE);

            if(mIsOnlinePreview&&bottomSaveShareBtn.getVisibility()==View.VISIBLE)
                bottomSaveShareBtn.setVisibility(View.GONE);

            if(mCanCancel&&bottomCancelShareBtn.getVisibility()==View.VISIBLE)
                bottomCancelShareBtn.setVisibility(View.GONE);



        }else{
            scrollLayout.setEnable(true);
            // A panel that has been exited keeps its controls hidden after the keyboard closes.
            if(scrollLayout.getCurrentStatus()==ScrollLayout.Status.EXIT)
                return;

            // Controls are restored for the first fragment that is showing, checked in this order:
            // situation, situation2, jbxx. Online preview shows only the save-share button. A
            // cancelable layout shows only the cancel-share button.
            if ((situationFragment != null) && isShowSituatFG) {

                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        // For "zjd" tasks the situation pages show the dikuai and draw views
                        // instead of the bottom action bar. isGdzldj and isGdhc tasks show
                        // neither.
                        if(taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);

                        }else{
                            if(taskInfo!=null&&(taskInfo.isGdzldj()||taskInfo.isGdhc()))
                                bottomAction.setVisibility(View.GONE);
                            else
                                bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }

                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else if((situation2Fragment) != null && isShowSituat2FG) {

                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{

                        if(taskInfo!=null&&"zjd".equals(taskInfo.f_remark)){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.VISIBLE);

                        }else{

                            if(taskInfo!=null&&(taskInfo.isGdzldj()||taskInfo.isGdhc()))
                                bottomAction.setVisibility(View.GONE);
                            else
                                bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else if ((jbxxFragment != null) && isShowJbxxFG) {
                if(!mIsOnlinePreview){
                    if(mCanCancel){
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    }else{
                        bottomAction.setVisibility(View.GONE);
                        // On the jbxx page the "zjd" rule is reversed: "zjd" hides the dikuai
                        // view, and every other task shows it.
                        if(taskInfo!=null&& "zjd".equals(taskInfo.f_remark)){
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }else{
                            dikuaiImg.setVisibility(View.VISIBLE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }else{
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else{
                return;
            }
        }

    }

    /**
     * Needs drawMedia with a non-empty local path, otherwise only a toast is shown. mContext must
     * be an Activity because the keyboard is hidden through its window token before the
     * full-screen popup opens.
     */
    public void showDrawPopupView() {

        if (drawMedia == null || TextUtils.isEmpty(drawMedia.getLocalPath())) {

            ToastUtil.showMsgInCenterLong(mContext, "调查草图路径为空");
            return;

        }


        ((InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        LayoutInflater layoutInflater;
        View contentView;
        layoutInflater = LayoutInflater.from(mContext);
        contentView = layoutInflater.inflate(R.layout.layout_show_draw, null);

        View titleBack = contentView.findViewById(R.id.title_back);
        View redrawView = contentView.findViewById(R.id.view_task_detail_redraw);
        TextView title_tv = contentView.findViewById(R.id.title_tv);

        ImageView iv_show_draw = contentView.findViewById(R.id.iv_show_draw);
        title_tv.setText("查看调查草图");

        Glide.with(mContext).load(drawMedia.getLocalPath()).into(iv_show_draw);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {


            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        redrawView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Missing longitude or latitude fall back to 0. Because of that, the check below
                // requires both to be positive or a non-empty f_shape.
                double f_lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
                double f_lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
                String f_shape=tuBanKeyValue.get("f_shape");

                // Redrawing needs the task, a non-empty f_id and a location. Without them the user
                // sees a toast and the popup stays open.
                if(taskInfo!=null&&tuBanKeyValue!=null&&tuBanKeyValue.get("f_id")!=null&&!TextUtils.isEmpty(tuBanKeyValue.get("f_id"))&&((f_lon>0&&f_lat>0)||!TextUtils.isEmpty(f_shape))){
                    String f_drawer=(String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");

                    String f_is_appeal="";
                    // When jbxxFragment is a ConfigZjdJbxxFragment, the values typed there take
                    // priority. The stored task fields fill f_sfydjzl and f_tbbh only where those
                    // values are empty.
                    if(jbxxFragment!=null&&jbxxFragment instanceof ConfigZjdJbxxFragment){
                        f_is_appeal=((ConfigZjdJbxxFragment) jbxxFragment).getSfydjzl();
                    }

                    String f_tbbh="";
                    if(jbxxFragment!=null&&jbxxFragment instanceof ConfigZjdJbxxFragment){
                        f_tbbh=((ConfigZjdJbxxFragment) jbxxFragment).getValue("f_tbbh");
                    }


                    String f_zdkzxx="";
                    String f_zdwz="";
                    int fieldConut=4;
                    int fCount=0;
                    // The scan stops once four matches have been counted. A repeated field name
                    // also counts toward the four, and a later duplicate overwrites f_zdkzxx or
                    // f_zdwz.
                    for(TaskField taskField:configTaskTuban.getTaskFields()){
                        if(taskField.f_fieldname.equals("f_zdkzxx")){
                            f_zdkzxx=String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_tbbh")){
                            if(TextUtils.isEmpty(f_tbbh))
                                f_tbbh= String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_sfydjzl")){

                            if(TextUtils.isEmpty(f_is_appeal))
                                f_is_appeal=String.valueOf(taskField.getValue());

                            fCount=fCount+1;
                        }else if(taskField.f_fieldname.equals("f_zdwz")){
                            f_zdwz=String.valueOf(taskField.getValue());
                            fCount=fCount+1;
                        }

                        if(fCount==fieldConut)
                            break;
                    }


                    // Only the exact string "1" marks an appeal. Empty or any other value means no
                    // appeal.
                    boolean isAppeal="1".equals(f_is_appeal);

                    // The popup and this layout are closed before the sketch editor opens, so the
                    // editor is not drawn beneath them.
                    popupWindow.dismiss();
                    hiddenLayout();
                    mUiMgr.getSketchDrawMgr().showLayout(taskInfo,tuBanKeyValue.get("f_id"),f_shape,f_lon,f_lat,isAppeal,
                            f_zdwz,f_tbbh,f_drawer,f_zdkzxx);

                }else{
                    ToastUtil.showMsgInCenterLong(mContext, "未勾绘宗地范围");

                }

            }
        });


        popupWindow.setFocusable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup fills the window from the top-left corner and resizes for the keyboard, which
        // keeps its fields visible while typing.
        popupWindow.showAtLocation(snapDetailLayout, Gravity.TOP | Gravity.START, 0, 0);
    }

    private boolean mCanCancel;
    private boolean mIsOnlinePreview;
    @Override
    public void showLayout() {
        super.showLayout();

        // Each receiver is created and registered only while its field is null, so calling
        // showLayout repeatedly does not register a receiver twice.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }

        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDeleteReceiver();
            mContext.registerReceiver(mGalleryDelReceiver,
                    new IntentFilter("task.change"));
        }

        if(mGpsUtils!=null){
            mGpsUtils.addSatelliteListener();
        }

        // The scale bar sits 10dp from the left edge and half the real screen height plus 120dp
        // from the top. For example, on a 2000px screen at density 3 that is about 1000 + 360 =
        // 1360px.
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext, 120)));

    }


    class GalleryDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdd defaults to true, so a broadcast without that extra is ignored.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

}
