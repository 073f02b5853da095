package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.patrol.PatrolTrackService;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one config-task record. On back it saves changes, derives f_status from the
 * media, location and required-field rules, and may offer upload.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskInfo taskInfo;

    ConfigTaskDataManager dataManager;
    private String dbPath;

    StringBuffer error = new StringBuffer();


    private boolean isChild;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private BasePhotoFragment photoFragment;


    ConfigTaskTuban configTaskTuban;

    private ViewGroup snapDetailLayout;

    private AudioRecordButton audioRecordBt;

    private boolean isNewAdd;
    private boolean isNeedSave;//是否需要保存
    private boolean plotAreaChange;//地块范围是否改变

    private boolean drawChange;//草图是否改变

    private int maxOffset;

    private StringBuffer strErr = new StringBuffer();

    Map<String, String> tuBanKeyValue = new HashMap<>();

    private Projection m_proj;

    /**
     * 缩放到某一个点的中心，并且根据手机屏幕全屏显示的零界问题，来适应是否可以看到该底图
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoomLevel) {
        ((MainActivity) mContext).getMapView().setZoom(zoomLevel, 0);

        // The top edge starts below the status bar.
        ScreenPos tl=new ScreenPos(0,DensityUtil.getStatusBarHeight(mContext));
        // The bottom edge is raised by maxOffset minus 44dp, so the area under the panel is not
        // counted. For example, with a 1920px screen, a maxOffset of 900 and 44dp equal to 132px,
        // the bottom is at 1152.
        ScreenPos rb=new ScreenPos(DensityUtil.getScreenWidth(mContext),DensityUtil.getScreenHeight(mContext)-(maxOffset-DensityUtil.dip2px(mContext,44)));

        MapPos mp1=((MainActivity)mContext).getMapView().screenToMap(tl);
        MapPos mp2=((MainActivity)mContext).getMapView().screenToMap(rb);

        GeoPoint geo1= PubDef.getGeoPointFromPosOnMap(m_proj,mp1);
        GeoPoint geo2= PubDef.getGeoPointFromPosOnMap(m_proj,mp2);

        // The box spans exactly the latitude and longitude range visible at zoomLevel and is
        // centred on geoPoint, in E6 units. For example, a visible span of 20000 E6 latitude
        // around a centre of 30000000 gives a top of 30010000 and a bottom of 29990000.
        GeoPoint tl_geo=new GeoPoint(geoPoint.getLatitudeE6()+Math.abs(geo2.getLatitudeE6()-geo1.getLatitudeE6())/2,geoPoint.getLongitudeE6()-Math.abs(geo2.getLongitudeE6()-geo1.getLongitudeE6())/2);
        GeoPoint rb_geo=new GeoPoint(geoPoint.getLatitudeE6()-Math.abs(geo2.getLatitudeE6()-geo1.getLatitudeE6())/2,geoPoint.getLongitudeE6()+Math.abs(geo2.getLongitudeE6()-geo1.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoPoints=new ArrayList<>();
        geoPoints.add(tl_geo);
        geoPoints.add(rb_geo);
        zoomToBound(geoPoints);
    }


    @Override
    protected void addLayout() {

        // The layout is built once and reused. If it is already attached, it is only made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).setLayoutVisibility(false, false, false, false, false, false, false, false, false, false);

    }


    @Override
    public void backBtnClick() {
        // The patrol track service is stopped on every back press, before any prompt or save.
        Intent intent = new Intent(mContext, PatrolTrackService.class);
        mContext.stopService(intent);
        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        // A new record with no location is offered for deletion instead of being saved. zjd and
        // gzlq need a positive f_lon and f_lat (0 is the fallback for missing values). Other tasks
        // need f_shape or f_shape1. This test must match the location check used when saving
        // below.
        if(
                isNewAdd &&
                !
                        (
                                (!"zjd".equals(taskInfo.f_remark) &&
                                        !"gzlq".equals(taskInfo.f_remark)) ?
                                        (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
                                                || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                                        ) :
                                        (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0)>0
                                                &&StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0)>0)
                        )
                ){
            //新增图斑，但是未写入任何地理信息，这条数据无效，需要删除，并提示
            String tipstr="未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?";
            //区分宗地、公共自然资源和其他类别图层
            if("zjd".equals(taskInfo.f_remark))
                tipstr="未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?";
            else if ("gzlq".equals(taskInfo.f_remark))
                tipstr="未确定【权利类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?";
            final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(mContext, tipstr,null, 2);
            twoButtonDialog.setButtonTexts("否", "是");
            twoButtonDialog.setListener(new TwoButtonDialog.TwoButtonDialogListener() {
                @Override
                public void onPositiveClick(TwoButtonDialog dialog) {
                    twoButtonDialog.dismiss();
                    // The row with this f_id is removed before leaving, so no record without a
                    // location remains.
                    dataManager.deleteData(" f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();
                }


                @Override
                public void onNegativeClick(TwoButtonDialog dialog) {
                    twoButtonDialog.dismiss();
                }
            });
            twoButtonDialog.show();
            twoButtonDialog.setWidthRatio(0.8);
            return;
        }

        // Saving and status calculation only happen when saving is enabled and the photos, plot
        // area, sketch, tab fragments or child fragment changed. Otherwise the screen simply
        // closes.
        if (isNeedSave && (photoFragment.checkChange() || plotAreaChange || drawChange || checkTabFrgsChange()||childTaskTubenFragment.checkChange())) {
            saveConfigTuBan();
            photoFragment.resetChange();
            boolean isMultimediacanSubmit = true;

            // By default, any media attached to this record's f_id counts.
            String[] selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
            String sqlSelection = "f_galleryid=?";

            //宗地类型 新增的 多媒体只需要宗地上 多媒体
            if ("zjd".equals(taskInfo.f_remark)) {
                //201,204,205
                selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)};
                // zjd records only count media of the three listed type codes.
                sqlSelection = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
            }
            //按多媒体配置检查总数及各类型数量是否满足
            if (taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin")) {
                GroupMediaConfig mediaConfig = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                if (mediaConfig.getTotalMin() > 0) {
                    selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
                    int mediaTotal=dataManager.getMediaNum(" f_galleryid=? ", selectionArgs,strErr);
                    if(mediaTotal>=mediaConfig.getTotalMin()){
                        isMultimediacanSubmit = true;
                    }else{
                        isMultimediacanSubmit = false;
                    }
                }
                if (isMultimediacanSubmit) {
                    if (mediaConfig.getTotalMin() > 0) {
                        for (AutoMediaConfig config : mediaConfig.getConfig()) {
                            // For gzlq, type 2 media are not required when f_sfydjzl is "0".
                            if ("gzlq".equals(taskInfo.f_remark) && config.getTypetype() == 2 && "0".equals(tuBanKeyValue.get("f_sfydjzl"))) {
                                //耕地流潜 如果没有签字 不用考虑
                                continue;
                            }
                            if (!TextUtils.isEmpty(config.getAmountOnce())) {
                                String[] values = config.getAmountOnce().split(",");
                                // amountOnce is read as "min,max". For example, "2,5" needs at
                                // least 2 media of this type. A single value or a minimum of 0
                                // adds no requirement.
                                if (values.length > 1) {
                                    int start = StringUtil.getInt(values[0], 0);
                                    if (start > 0) {
                                        selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(config.getTypetype())};
                                        int count=dataManager.getMediaNum("f_galleryid=? and f_typetype=?", selectionArgs,strErr);
                                        if(count<start){
                                            isMultimediacanSubmit=false;
                                            break;
                                        }
                                    }

                                }
                            }

                        }
                    }

                }
            } else if (!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg")) {
                //该任务不提交多媒体，所以始终为true
            } else {
                //判断是否有多媒体
                isMultimediacanSubmit = CollectionUtil.isNotEmpty(dataManager.selectMedias(sqlSelection, selectionArgs, "order by f_time desc", null, error));
            }


            //地块范围或者草图满足其一即可，宗地类任务判断经纬度
            boolean isMapCanSubmit = false;
            // Same location rule as the new-record check above: either shape is enough, and zjd
            // and gzlq use coordinates.
            if (
                    (!"zjd".equals(taskInfo.f_remark) && !"gzlq".equals(taskInfo.f_remark)) ?
                            (
                                    !TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
                                            || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                            ) :
                            (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0)>0
                                    && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0)>0)

            ) {
                isMapCanSubmit = true;
            }

            // True only when the media check, the location check and the required-field check all
            // pass. The zjgg_fkxzfgd check below can still turn it false.
            boolean isRequirEmpty = isMultimediacanSubmit && isMapCanSubmit && isAllNotNullableFieldHasValue();
            if(isRequirEmpty){
                //复核项目
                boolean bRestoreWorked=false;
                // For this task type, a record is only complete if every child-table record
                // sharing its fxmid has f_status 3. Any other status forces status 2.
                if("zjgg_fkxzfgd".equals(taskInfo.f_remark)){
                    //检测关联项目是否结束
                    String fxmid=null;
                    //找到项目id
                    List<TaskField> taskFields=configTaskTuban.getTaskFields();
                    for(TaskField field:taskFields){
                        if(BaseField.fxmid.equals(field.f_fieldname)) {
                            fxmid = String.valueOf(field.getValue());
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(fxmid)){
                        //这种情况下 查找所有符合条件的表
                        List<ConfigTaskInfo> childrenConfigs = new ArrayList<>();
                        Map<ConfigTaskInfo, List<TaskField>> childrenConfigFields = new HashMap<>();

                        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                            if (taskInfo.f_tableid.equals(configTaskInfo.f_parentobjid)) {
                                childrenConfigs.add(configTaskInfo);
                            }
                        }
                        if (CollectionUtil.isNotEmpty(childrenConfigs)) {
                            for (ConfigTaskInfo configTaskInfo : childrenConfigs) {
                                List<TaskField> list = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                                childrenConfigFields.put(configTaskInfo,list);
                            }
                        }
                        for(ConfigTaskInfo configTaskInfo:childrenConfigs){
                            ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, configTaskInfo.f_tablename, childrenConfigFields.get(configTaskInfo));
                            // fxmid is concatenated into the SQL, so it is escaped and quoted
                            // first.
                            List<ConfigTaskTuban> configTaskTubans = dataManager.selectDatas("select * from " + configTaskInfo.f_tablename +" where "+BaseField.fxmid+" = "+
                                    DatabaseUtils.sqlEscapeString(fxmid),strErr);
                            if(CollectionUtil.isNotEmpty(configTaskTubans)){
                                for(ConfigTaskTuban tuban:configTaskTubans){
                                    for(TaskField field:tuban.getTaskFields()){
                                        // The first child record whose status is not 3 ends both
                                        // loops.
                                        if(field.f_fieldname.equals("f_status")&&!String.valueOf(3).equals(String.valueOf(field.getValue()))){
                                            bRestoreWorked=true;
                                            break;
                                        }
                                    }
                                    if(bRestoreWorked){
                                        break;
                                    }
                                }
                            }
                            if(bRestoreWorked){
                                break;
                            }
                        }

                    }
                }
                isRequirEmpty=!bRestoreWorked;
            }
            if(isRequirEmpty){
                // Status moves from 4 to 5, and from any value other than 5 or 3 to 3. Statuses 5
                // and 3 are kept. The field and tuBanKeyValue are both set so the upload prompt
                // below sees the new value.
                recheck:{
                    if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                        for(TaskField field:configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals("f_status")){
                                field.setValue(5);
                                tuBanKeyValue.put("f_status",String.valueOf(5));
                                break recheck;
                            }
                        }
                    }
                    else if(!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))&&!String.valueOf(3).equals(tuBanKeyValue.get("f_status"))){
                        for(TaskField field:configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals("f_status")){
                                field.setValue(3);
                                tuBanKeyValue.put("f_status",String.valueOf(3));
                                break recheck;
                            }
                        }
                    }
                }

                boolean bMiss=false;
                List<TaskField> fields=configTaskTuban.getTaskFields();
                for(TaskField field:fields){

                    // A field is required when f_nullable is 0 and it is an outwork field. For
                    // records this user created, base fields are also required.
                    boolean isOwn = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                    // all : (f_isbase || f_isoutwork)
                    if(field.f_nullable==0 && (isOwn ? (field.f_isoutwork == 1 || field.f_isbase == 1): field.f_isoutwork == 1)){

                        // Only text and varchar fields are checked. An empty value or the string
                        // "null" counts as missing. Other types never set bMiss.
                        switch (field.f_fieldtype){
                            case "text":
                            case "varchar":{
                                if(TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()),"null",""))){
                                    bMiss=true;
                                    continue;
                                }
                                else{
                                    continue;
                                }
                            }
                            default:
                                continue;
                        }
                    }
                    else if(field.f_fieldname.equals("f_sfydjzl")){
                        String v= StringUtil.getString(String.valueOf(field.getValue()),"null","");
                        if(TextUtils.isEmpty(v)){
                            bMiss=true;
                            break;
                        }
                    }
                }

                // Status 6 overrides the 3 or 5 set above when a required value is missing.
                if(bMiss){
                    //必填字段缺失，设置状态为6
                    recheck:{
                        for(TaskField field:configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(6);
                                tuBanKeyValue.put("f_status",String.valueOf(6));
                                break recheck;
                            }
                        }
                    }
                }


            }
            else {//未满足提交条件，设置状态为2
                // Any unmet media, location or field requirement, or an unfinished linked child,
                // sets status 2.
                recheck:{
                    for(TaskField field:configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            tuBanKeyValue.put("f_status",String.valueOf(2));
                            break recheck;
                        }
                    }
                }
            }


            //任务模式为2时，将f_ismy为0的置为1
            if (taskInfo.f_mode == 2) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        int ismy = (Integer) field.getValue();
                        if(ismy==0) {
                            field.setValue(1);
                        }
                    }

                }
            }

            // New records are inserted and existing ones are updated by f_id. An insert failure
            // only shows a toast, and the flow continues.
            if(isNewAdd){
                //将新增图斑  插入到数据库
                boolean suc=dataManager.insertData(configTaskTuban,strErr);
                if(!suc){
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            }
            else{
                dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
            }
            refreshListDatas();

            // Child modules never offer upload and always close after saving.
            if (isChild) {
                //如果是子模块则不上传
                viewBack();
            } else {
                // Only completed records, with status 5 or 3, offer an immediate upload. Statuses
                // 2 and 6 just close.
                if ("5".equals(tuBanKeyValue.get("f_status"))||"3".equals(tuBanKeyValue.get("f_status"))) {
                    final HighlightMessageDialog isUploadDialog = new HighlightMessageDialog(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                    isUploadDialog.setButtonTexts("稍后提交", "马上提交");
                    isUploadDialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                        @Override
                        public void onPositiveClick(HighlightMessageDialog dialog) {
                            isUploadDialog.dismiss();
                            uploadData(2, false);
                        }

                        @Override
                        public void onNegativeClick(HighlightMessageDialog dialog) {
                            isUploadDialog.dismiss();
                            viewBack();
                        }
                    });
                    isUploadDialog.show();
                    isUploadDialog.setSize(0.91, 0.24);
                } else {
                    viewBack();
                }

            }
        } else {
            viewBack();
        }
    }

    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void checkAudioRecordPermission() {
        if (!audioRecordBt.hasRecordPermission()) {
            // Runs through the RECORD_AUDIO permission annotation with request code 12. It only
            // updates the button when the button does not already report the permission.
            audioRecordBt.setHasRecordPromission(true);
        }
    }


}
