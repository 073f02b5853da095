package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdhcPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail page for one tuban, with the map shapes, photos, audio and field values held in
 * tuBanKeyValue and configTaskTuban. Leaving the page through the back button saves changes and
 * derives f_status.
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    ConfigTaskTuban configTaskTuban;
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;

    private boolean isNewAdd;
    private ViewGroup snapDetailLayout;
    private ScrollLayout scrollLayout;
    BaseJbxxFragment jbxxFragment;
    /**
     * 网络转回调广播接受者对象
     */
    private CloudResultReceiver cloudResultReciver;
    /**
     * 图片删除广播接受者
     */
    private GalleryDeleteReceiver mGalleryDelReceiver;

    class GalleryDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra counts as an add, so taskIds is read only when the sender
            // sets it to false.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);

            if (!isAdd)
                intent.getStringArrayListExtra("taskIds");
        }
    }

    private boolean mCanCancel;
    private String mShareId;
    private String mUserTarget;
    private String mChatMsgId;
    private boolean mIsOnlinePreview;

    private BasePhotoFragment photoFragment;
    private Marker playingVideoMaker;
    BaseWithAudioFragment situationFragment, situation2Fragment;
    @Override
    public void backBtnClick() {
        //先隐藏键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any dialog is shown or the view is left, so it does not
        // stay on screen over them.
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);

        //判断是否是新增
        if(isNewAdd) {
            // Starts as true. Each branch below decides whether a newly added record lacks its
            // required location and may be discarded.
            boolean shapeIsNull = true;
            if("zjd".equals(taskInfo.f_remark)){
                boolean zljldw = !(jbxxFragment == null || !(jbxxFragment instanceof ConfigZjdJbxxFragment))
                        && !TextUtils.isEmpty(((ConfigZjdJbxxFragment) jbxxFragment).getZdlx());
                String zlJdwVal = "";
                for(TaskField f :configTaskTuban.getTaskFields()){
                    if(f.f_fieldname.equals("f_zdlx")){
                        // String.valueOf turns a null value into "null", which is not empty and so
                        // counts as set here.
                        zlJdwVal = String.valueOf(f.getValue());
                        break;
                    }
                }
                // f_zdlx counts as missing only when both the stored field and the fragment input
                // are empty.
                shapeIsNull = zlJdwVal.isEmpty() && !zljldw;

                boolean zljdxz = !(jbxxFragment == null || !(jbxxFragment instanceof ConfigZjdJbxxFragment))
                        && !TextUtils.isEmpty(((ConfigZjdJbxxFragment) jbxxFragment).getZdwz());
                String zlJdxzVal = "";
                for(TaskField f :configTaskTuban.getTaskFields()){
                    if(f.f_fieldname.equals("f_zdwz")){
                        zlJdxzVal = String.valueOf(f.getValue());
                        break;
                    }
                }
                //宗地类型或宗地位置任一未确定
                shapeIsNull = shapeIsNull || (zlJdxzVal.isEmpty() && !zljdxz);
            }
            else {
                // For other task types, only both f_shape and f_shape1 being empty counts as
                // having no shape.
                shapeIsNull = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
            }


            // Confirming deletes the row by f_id and leaves without saving. The return keeps the
            // save path below from running in either case.
            if(shapeIsNull){
                HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null, taskInfo.isZjd() ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?" :(taskInfo.isGdzldj()||taskInfo.isGdhc() )? "未确定【样点位置】，返回将删除此次新增的样点，是否继续?" : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?", 2);
                messageDialog.setButtonTexts("否","是");

                messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        messageDialog.dismiss();
                        dataManager.deleteData(" f_id  = ? ", new String[]{
                                tuBanKeyValue.get("f_id")});
                        viewBack();
                    }
                });
                messageDialog.show();
                // The dialog is sized as a fraction of the screen after show().
                messageDialog.setSize(0.95,0.28);
                return;


            }
        }

        if (isNeedSave) {
            // Evaluation short-circuits, so later fragments are not asked once one reports a
            // change. jbxxFragment, photoFragment and situationFragment must be non-null here;
            // situation2Fragment is optional.
            boolean scrollChange = jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange()
                    || (situation2Fragment != null && situation2Fragment.checkChange())
                    || plotAreaChange || drawChange;

            if (scrollChange) {
                jbxxFragment.save(null);
                jbxxFragment.setOriginPrj(null);
                // A failed situation save returns before leaving, so the user stays on the page.
                // The result of jbxxFragment.save is not checked.
                if (!situationFragment.save(null))
                    return;
                situationFragment.setOrginGallery(null);

                if (situation2Fragment != null) {
                    if (!situation2Fragment.save(null))
                        return;
                    situation2Fragment.setOrginGallery(null);
                }


                photoFragment.resetChange();
                // 更新状态

                boolean hasGallery = false;
                // For zjd, only media with f_typetype 201, 204 or 205 count toward hasGallery.
                String sql = "f_galleryid=?";
                String[] args = new String[]{tuBanKeyValue.get("f_id")};
                if("zjd".equals(taskInfo.f_remark)){
                    sql = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201),
                            String.valueOf(204),String.valueOf(205)};
                }

                List<Media> medias = dataManager.selectMedias(
                        sql, args, "order by f_time desc", null, error);
                if (CollectionUtil.isNotEmpty(medias)) {
                    hasGallery = true;
                }
                if( "zjd".equals(taskInfo.f_remark)){
                    // zjd also needs positive f_lon and f_lat. Other types need f_shape or
                    // f_shape1. Both requirements are ANDed with having media.
                    hasGallery &= StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0;

                }else {
                    hasGallery &= !TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));

                }

                if (hasGallery) {
                    // Status "4" becomes 5. Any status other than "5" or "3" becomes 3. Statuses 5
                    // and 3 are kept.
                    if ("4".equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(5);
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                    } else if (!"5".equals(tuBanKeyValue.get("f_status")) &&!"3".equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }

                    // Set to true when a checked, non-nullable field is empty. A true value forces
                    // f_status to 6 below.
                    boolean completed = false;
                    if( taskInfo.isGdzldj()||taskInfo.isGdhc() ){
                        for (TaskField f : configTaskTuban.getTaskFields()) {

                            // f_ismycreate must be present in tuBanKeyValue. When it is "1", base
                            // fields are checked as well as outwork fields; otherwise only outwork
                            // fields are checked.
                            boolean oldData = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                            //按是否可写和是否是基础字段判断
                            boolean need2Check = oldData ? (f.f_isoutwork == 1 || f.f_isbase == 1)
                                    : f.f_isoutwork == 1;

                            if(f.f_nullable==0 && need2Check) {
                                if(f.isTextInDb()){
                                    // A null value becomes the string "null" before the empty
                                    // check.
                                    String val = StringUtil.getString( String.valueOf(f.getValue()),"null","");
                                    if(TextUtils.isEmpty(val)){
                                        completed = true;
                                        break;
                                    }

                                }else if(f.isInt()){
                                    String val = f.getValue()==null?null:String.valueOf(f.getValue());
                                    // For int fields, 0 counts as empty.
                                    if(TextUtils.isEmpty(val)||"0".equals(val)){
                                        completed = true;
                                        break;
                                    }
                                }
                                else if(f.isDecimal()){
                                    String val = f.getValue()==null?null:String.valueOf(f.getValue());
                                    // For decimal fields, a value printing as "0.0" counts as
                                    // empty.
                                    if(TextUtils.isEmpty(val)||"0.0".equals(val)){
                                        completed = true;
                                        break;
                                    }
                                }
                            }else if(f.f_fieldname.equals("f_sfydjzl")){
                                String val = StringUtil.getString( String.valueOf(f.getValue()),"null","");
                                if(TextUtils.isEmpty(val)){
                                    completed = true;
                                    break;
                                }
                            }
                        }
                    }
                    else {

                        for (TaskField f : configTaskTuban.getTaskFields()) {

                            boolean oldData = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                            //按是否可写和是否是基础字段判断
                            boolean need2Check = true;


                            need2Check = oldData ? (f.f_isoutwork == 1 || f.f_isbase == 1) : f.f_isoutwork == 1;

                            if (f.f_nullable == 0 && need2Check) {
                                // In this branch only text and varchar fields are tested, so empty
                                // numeric fields never set completed.
                                switch (f.f_fieldtype) {
                                    case "text":
                                    case "varchar":
                                        String vvv = StringUtil
                                                .getString(String.valueOf(f.getValue()), "null", "");
                                        if (TextUtils.isEmpty(vvv)) {
                                            completed = true;
                                        }
                                        break;

                                }
                                if (completed) {
                                    break;
                                }
                            }
                            else if (f.f_fieldname.equals("f_sfydjzl")) {
                                String val = StringUtil
                                        .getString(String.valueOf(f.getValue()), "null", "");
                                if (TextUtils.isEmpty(val)) {
                                    completed = true;
                                    break;
                                }


                            }
                        }
                    }
                    if (completed) {
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_status")) {
                                f.setValue(6);
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }

                    // When the photo fragment's media condition fails, status becomes 6 unless it
                    // is "4" or "5".
                    if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                        if ( ((ConfigTaskGdzldjPhotoFragment) photoFragment).isMediaMeetLimitCondition()    ) {

                        }else if( !"4".equals(tuBanKeyValue.get("f_status")) &&!"5".equals(tuBanKeyValue.get("f_status"))){
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (f.f_fieldname.equals("f_status")) {
                                    f.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }
                            }
                        }

                    } else if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                        if (((ConfigTaskGdhcPhotoFragment) photoFragment).isMediaMeetLimitCondition()){

                        }
                        else if( !"4".equals(tuBanKeyValue.get("f_status")) &&!"5".equals(tuBanKeyValue.get("f_status"))) {
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (f.f_fieldname.equals("f_status")) {
                                    f.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }
                            }
                        }
                    }

                    // zjd records also need f_tbbh. A null value prints as "null", so only an
                    // empty string sets status 6.
                    if ("zjd".equals(taskInfo.f_remark)) {
                        String f_tbbh = null;
                        for (TaskField f : configTaskTuban.getTaskFields()) {
                            if (f.f_fieldname.equals("f_tbbh")) {
                                f_tbbh = String.valueOf(f.getValue());
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(f_tbbh)) {
                            for (TaskField f1 : configTaskTuban.getTaskFields()) {
                                if (f1.f_fieldname.equals("f_status")) {
                                    f1.setValue(6);
                                    tuBanKeyValue.put("f_status", String.valueOf(6));
                                    break;
                                }

                            }
                        }
                    }
                }

                // f_mode为2时，将f_ismy为0的字段改为1
                if (taskInfo.f_mode == 2) {
                    // The value of f_ismy is cast to int, so it must hold a non-null Integer.
                    for (TaskField f : configTaskTuban.getTaskFields()) {
                        if ("f_ismy".equals(f.f_fieldname)) {
                            int value = (int) f.getValue();
                            if (value == 0) {
                                f.setValue(1);
                            }
                        }
                    }
                }

                // A failed insert only shows strErr. The list is still refreshed and the flow
                // continues.
                if (isNewAdd) {
                    if (!dataManager.insertData(configTaskTuban, strErr)) {
                        ToastUtil.showMsg(mContext,strErr.toString());
                    }

                } else {
                    //目标表更新
                    dataManager.updateData(configTaskTuban, "f_id =? ",
                            new String[]{tuBanKeyValue.get("f_id")});
                }
               refreshListDatas();

                // A status of "5" or "3" offers an upload. The return skips the final viewBack;
                // only "稍后提交" leaves the page, while "马上提交" calls uploadData(2, false).
                if (("5".equals(tuBanKeyValue.get("f_status")) || "3".equals(tuBanKeyValue.get("f_status")))) {

                    HighlightMessageDialog messageDialog = new HighlightMessageDialog(mContext,null, "该图斑已调查完毕，是否马上提交？", 2);

                    messageDialog.setButtonTexts("稍后提交","马上提交");

                    messageDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            messageDialog.dismiss();

                            viewBack();

                        }

                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            messageDialog.dismiss();
                            uploadData(2, false);
                        }
                    });
                    messageDialog.show();
                    messageDialog.setSize(0.91,0.24);
                    return;
                }

            }
        }

        viewBack();
    }

    private boolean isNeedSave;
    @Override
    public void destroyLayout() {
        // Resets per-record state so the next record opened in this layout starts clean.
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null)
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();
        // Each receiver is nulled after unregistering. unregisterReceiver throws for a receiver
        // that is not registered, so this keeps a repeated call from failing here.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null)
            onlineMedias.clear();

        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;
        // scrollLayout must still be non-null at this point; it is cleared just after.
        scrollLayout.setOnScrollChangedListener(null);
        scrollLayout = null;
        jbxxFragment = null;

        situationFragment = null;
        situation2Fragment = null;
        photoFragment = null;

        // 停止正在播放的音频
        try {
            // Exceptions are swallowed so the rest of the teardown still runs.
            AudioPlayer.stop();
        } catch (Exception e) {
        }

        ((MainActivity) mContext).getMapView()
                .getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));

    }


    /**
     * Collects the record point, the shape vertices and the photo locations, then zooms the map to
     * fit them. Returns false when there is nothing to show.
     */
    public boolean focusAndZoomToGalleryShape(){
        ArrayList<GeoPoint> geoPointsList = new ArrayList<>();

        boolean flag = false;
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        // Coordinates are stored as integer degrees × 1e6, truncated; for example 116.3912345
        // becomes 116391234. Only positive lon and lat are used.
        GeoPoint geoPoint = lon>0&&lat>0? new GeoPoint((int)(lat * 1000000),(int)(lon * 1000000)):null;

        if(geoPoint!=null){
            geoPointsList.add(geoPoint);
        }
        // f_shape1 takes precedence; f_shape is used only when f_shape1 yields no points.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (null!=geoPoints&&geoPoints.size()>0){
            geoPointsList.addAll(geoPoints);
        }else {
            geoPoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (null!=geoPoints&&geoPoints.size()>0){
                geoPointsList.addAll(geoPoints);
            }
        }

        for (Media media : medias) {
            // Only type-1 media with nonzero lat and lon are added.
            if (media.getType() == 1) {
                if (media.getLat() != 0 && media.getLon() != 0) {
                    geoPoint = new GeoPoint((int)(media.getLat() * 1000000),(int)(media.getLon() * 1000000));
                    if (CollectionUtil.isNotEmpty(geoPointsList))
                        geoPointsList.add(geoPointsList.size()-1,geoPoint);
                    else
                        geoPointsList.add(geoPoint);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(geoPointsList)) {
            zoomToBound(geoPointsList);
            flag = true;
        }
        return flag;
    }
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    LocalVectorDataSource m_vdsPolygon = null;
    StringBuffer error = new StringBuffer();
    private boolean mIsDeleted = false;
    private boolean drawChange, plotAreaChange;


    private AudioRecordButton audioRecordBt;
    Map<String,String> tuBanKeyValue = new HashMap<>();
    private List<Media> medias = new ArrayList<>();
    private List<Media> onlineMedias;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;

    private StringBuffer strErr = new StringBuffer();

    /**
     * Marks the record button as permitted only if it is not already marked.
     */
    @Permission(requestCode = 12, value = {Manifest.permission.RECORD_AUDIO})
    public void checkAudioRecordPermission(){
        if (!audioRecordBt.hasRecordPermission())
            audioRecordBt.setHasRecordPromission(true);
    }

    private boolean showBottomAction = false;


}
