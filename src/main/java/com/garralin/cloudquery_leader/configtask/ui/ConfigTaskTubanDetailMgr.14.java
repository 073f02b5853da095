package com.garralin.cloudquery_leader.configtask.ui;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskDcwyFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdhcPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_leader.configtask.util.ChangeMediaTypetypeListener;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地块明细界面（图斑详情）类
 */
public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private boolean drawChange;
    private boolean plotAreaChange;
    private boolean isNeedSave;
    private boolean isNewAdd;
    private boolean mIsOnlinePreview;

    private String dbPath;
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    ConfigTaskTuban configTaskTuban;

    BaseJbxxFragment jbxxFragment;
    BaseWithAudioFragment situationFragment;
    BaseWithAudioFragment situation2Fragment;

    private BasePhotoFragment photoFragment;
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private List<Media> onlineMedias;
    private List<Media> medias = new ArrayList<Media>();
    StringBuffer error = new StringBuffer();
    Map<String, String > tuBanKeyValue = new HashMap<>();

    private LinearLayout changePhotoReal;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout bottomAction;// 底部按钮
    private LinearLayout task_2_task;// 切换任务
    private TextView photoTitle;
    private TextView wyTitle;
    private TextView tab2TitleTv;// 涉农地块-土壤信息
    private View tab2TitleView;
    private ImageView ivSync;
    private ScrollLayout scrollLayout;

    /**
     * Binds the reused detail layout to one tuban and rebuilds its tabs. taskInfo and tuban must
     * be non-null, because taskInfo.f_tablename and tuban.getTaskFields() are read before any null
     * check.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, String dbPath, boolean isNewAdd, boolean isOnlinePreview) {
        showLayout();
        this.taskInfo = taskInfo;
        configTaskTuban = tuban;
        this.dbPath = dbPath;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        // A data manager is made for this call's dbPath and table. The column checks below run on
        // every call and add any column that is missing. Each call gets a throwaway StringBuffer,
        // so a failed check or add is not reported and does not stop the screen.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, taskInfo.f_tablename, tuban.getTaskFields());
        //确保f_altitude字段一定存在
        if(!dataManager.isFieldExist("f_altitude", new StringBuffer())) {
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }

        //确保f_yuntai字段一定存在
        if(!dataManager.isFieldExist("f_yuntai", new StringBuffer())) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }

        //确保f_jym字段一定存在
        if(!dataManager.isFieldExist("f_jym", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }
        //确保f_sm3字段一定存在
        if(!dataManager.isFieldExist("f_sm3", new StringBuffer())) {
            dataManager.addFieldtoTable("f_sm3", "NVARCHAR2", new StringBuffer());
        }
        //确保f_roll字段一定存在
        if(!dataManager.isFieldExist("f_roll", new StringBuffer())) {
            dataManager.addFieldtoTable("f_roll", "NVARCHAR2", new StringBuffer());
        }

        //确保f_jdgd字段一定存在
        if(!dataManager.isFieldExist("f_jdgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_jdgd", "DOUBLE", new StringBuffer());
        }

        //确保f_35mmfocal字段一定存在
        if(!dataManager.isFieldExist("f_35mmfocal", new StringBuffer())) {
            dataManager.addFieldtoTable("f_35mmfocal", "DOUBLE", new StringBuffer());
        }

        //确保f_zsdm字段一定存在
        if(!dataManager.isFieldExist("f_zsdm", new StringBuffer())) {
            dataManager.addFieldtoTable("f_zsdm", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psfyj字段一定存在
        if(!dataManager.isFieldExist("f_psfyj", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psfyj", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psry字段一定存在
        if(!dataManager.isFieldExist("f_psry", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psry", "NVARCHAR2", new StringBuffer());
        }
        //确保f_psgd字段一定存在
        if(!dataManager.isFieldExist("f_psgd", new StringBuffer())) {
            dataManager.addFieldtoTable("f_psgd", "NVARCHAR2", new StringBuffer());
        }
        //确保f_dimwidth字段一定存在
        if(!dataManager.isFieldExist("f_dimwidth", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimwidth", "INTEGER", new StringBuffer());
        }
        //确保f_dimheight字段一定存在
        if(!dataManager.isFieldExist("f_dimheight", new StringBuffer())) {
            dataManager.addFieldtoTable("f_dimheight", "INTEGER", new StringBuffer());
        }

        List<TaskField> fields = tuban.getTaskFields();
        // Cleared so keys from the previously shown tuban cannot survive when this tuban lacks
        // that field. Only the names listed below are copied.
        tuBanKeyValue.clear();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_id")) {
                // The value of f_id, f_shape, f_shape1 and f_requestid is cast, not converted, so
                // a non-String value throws ClassCastException.
                tuBanKeyValue.put("f_id", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", field.getValue() != null ? (String) field.getValue() : null);
            }else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", field.getValue() != null ? (String) field.getValue() : null);
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_lon")) {
                // Unlike the other keys, f_lon and f_ismycreate have no null guard. A null value
                // is stored as the text "null" rather than as null.
                tuBanKeyValue.put("f_lon", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(field.getValue()));
            } else if (field.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            } else if (field.f_fieldname.equals("f_cjsj")) {
                tuBanKeyValue.put("f_cjsj", field.getValue() != null ? String.valueOf(field.getValue()) : null);
            }
        }

        // Cleared before refilling. Offline, the tuban's local photos are those whose f_galleryid
        // equals its f_id. Online, onlineMedias is used as is, and null or empty adds nothing.
        medias.clear();
        if(!mIsOnlinePreview) {
            //取图斑下的本地照片
            List<Media> media_temp = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            if (null != media_temp && media_temp.size() > 0) {
                medias.addAll(media_temp);
            }
        }
        else{
            //取网络上的照片
            if(CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }

        showLayout();
        // These titles and visibilities are reset on every call because the views are reused. The
        // gdzldj and gdhc branches then override them.
        photoTitle.setText("实地照片");
        tab2TitleView.setVisibility(View.GONE);
        // The zjd remark is tested before isGdzldj() and isGdhc() in all three chains, so a zjd
        // task always gets the zjd fragments.
        if("zjd".equals(this.taskInfo.f_remark)) {
            ConfigZjdJbxxFragment fragment = new ConfigZjdJbxxFragment(this.taskInfo, tuban);
            fragment.setChangeZsListener(new ConfigZjdJbxxFragment.changeZsListener() {
                @Override
                public void onChangeZs(boolean z) {
                    // situationFragment is assigned further down. The listener reads the field
                    // when it fires, so the type check sees the fragment actually in use.
                    if(situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment){
                        wySnapDetail.setVisibility(View.VISIBLE);
                        wyTitle.setText(z ? "登记资料":"勘丈信息");
                        ((ConfigZjdWy3Fragment) situationFragment).setZs(z);
                    }
                }

                @Override
                public void onChose() {
                    if(situationFragment != null && situationFragment instanceof ConfigZjdWy3Fragment){
                        wySnapDetail.setVisibility(View.GONE);
                    }
                }
            });
            jbxxFragment = fragment;
        }else if(this.taskInfo.isGdzldj()){
            ConfigGdzldjJbxxFragment fragment = new ConfigGdzldjJbxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    // Switches to the photo tab first. After 100 ms the photo fragment is moved to
                    // the matching sub-list. instanceof is false on null, so the runnable does
                    // nothing if photoFragment is unset or of another type.
                    photoSnapDetail.callOnClick();

                    // The Handler is bound to the calling thread's Looper, so the runnable runs on
                    // the same thread as this click.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToJbxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            jbxxFragment = fragment;
            photoTitle.setText("照片视频");
            tab2TitleView.setVisibility(View.VISIBLE);
            tab2TitleTv.setText("土壤信息");
            wyTitle.setText("生物多样性");
            bottomAction.setVisibility(View.GONE);
        }else if(this.taskInfo.isGdhc()){
            ConfigGdhcJbxxFragment fragment = new ConfigGdhcJbxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdhcTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                                ((ConfigTaskGdhcPhotoFragment) photoFragment).switchToJbxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            jbxxFragment = fragment;
            photoTitle.setText("照片视频");
            wyTitle.setText("分类信息");
            bottomAction.setVisibility(View.GONE);
        }
        else {
            jbxxFragment = new ConfigTaskAutoJbxxFragment(scrollLayout, this.taskInfo, tuban);
        }

        if("zjd".equals(this.taskInfo.f_remark)) {
            situationFragment = new ConfigZjdWy3Fragment(this.taskInfo, tuban, mIsOnlinePreview);
            wySnapDetail.setVisibility(View.GONE);
            ((ConfigZjdWy3Fragment)situationFragment).setChangeMediaTypetypeListener(new ChangeMediaTypetypeListener() {
                @Override
                public void onChange(int mediatype) {
                    // Only media types 204 and 205 make the zjd photo list reload. Other types
                    // leave it as is.
                    if(mediatype == 205 || mediatype == 204) {
                        if (photoFragment != null && photoFragment instanceof ConfigZjdPhotoFragment) {
                            ((ConfigZjdPhotoFragment)photoFragment).refreshDatas();
                        }
                    }
                }
            });
        }else if("dcwy".equals(this.taskInfo.f_remark)){
            situationFragment = new ConfigTaskDcwyFragment(this.taskInfo, tuban, mIsOnlinePreview);
        }else if(this.taskInfo.isGdzldj()){
            ConfigGdzldjSwdyxFragment fragment = new ConfigGdzldjSwdyxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToSwdyxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            situationFragment = fragment;
            ConfigGdzldjTrxxFragment situation2 = new ConfigGdzldjTrxxFragment(this.taskInfo, tuban);
            situation2.setOnTakeMediaClickListner(new ConfigGdzldjTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                                ((ConfigTaskGdzldjPhotoFragment) photoFragment).switchToTrxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            // Only this branch sets situation2Fragment. The null checks below decide whether a
            // fourth fragment gets a keyboard listener and is added.
            situation2Fragment = situation2;
        }else if(this.taskInfo.isGdhc()){
            ConfigGdhcTrxxFragment fragment = new ConfigGdhcTrxxFragment(this.taskInfo, tuban);
            fragment.setOnTakeMediaClickListner(new ConfigGdhcTrxxFragment.OnTakeMediaClickListner() {
                @Override
                public void toTakeMedia() {
                    photoSnapDetail.callOnClick();

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                                ((ConfigTaskGdhcPhotoFragment) photoFragment).switchToTrxxPhoto();
                            }
                        }
                    }, 100);
                }
            });
            situationFragment = fragment;
        }
        else {
            situationFragment = new ConfigTaskAutoWyxxFragment(scrollLayout, this.taskInfo, tuban, dbPath, mIsOnlinePreview);
        }

        if("zjd".equals(this.taskInfo.f_remark)) {
            photoFragment = new ConfigZjdPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdzldj()) {
            photoFragment = new ConfigTaskGdzldjPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else if (this.taskInfo.isGdhc()) {
            photoFragment = new ConfigTaskGdhcPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, mIsOnlinePreview, onlineMedias);
        } else {
            photoFragment = new ConfigTaskPhotoFragment(mApp, scrollLayout, this.taskInfo, tuban, dbPath, mIsOnlinePreview, onlineMedias);
        }
        // Keyboard listeners are set before the fragments are added to R.id.frame.
        situationFragment.setOnKeyBoardLister(this);
        if(situation2Fragment != null) {
            situation2Fragment.setOnKeyBoardLister(this);
        }
        jbxxFragment.setOnKeyBoardLister(this);
        // Both branches add the same fragments to R.id.frame in the same order. They differ only
        // in situation2Fragment.
        FragmentTransaction ft = null;
        if(situation2Fragment != null) {
            ft = supportFragmentManager
                    .m()
                    .b(R.id.frame, photoFragment)
                    .b(R.id.frame, situationFragment)
                    .b(R.id.frame, situation2Fragment)
                    .b(R.id.frame, jbxxFragment);
        }
        else {
            ft = supportFragmentManager
                    .m()
                    .b(R.id.frame, photoFragment)
                    .b(R.id.frame, situationFragment)
                    .b(R.id.frame, jbxxFragment);
        }
        ft.i();
        // An existing tuban of a plain task opens on the photo tab. New tubans and zjd, gdzldj and
        // gdhc tasks open on the basic-info tab.
        if (!isNewAdd && !"zjd".equals(this.taskInfo.f_remark) && !this.taskInfo.isGdzldj() && !this.taskInfo.isGdhc()) {
            showPhotoFG(true);
        } else {
            showWjbsJbxxFG(true);
        }

        // Change flags start clean for the newly shown tuban, so earlier edits do not count as
        // changes to it.
        isNeedSave = true;
        plotAreaChange = drawChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();
        // Locating is only the fallback, used when zooming to the gallery shape returns false.
        if (!focusAndZoomToGalleryShape()) {
            locate(false);
        }
        // The sync icon is hidden only when f_ismycreate is "1" and f_status is neither "4" nor
        // "5". For example, status "4" keeps it visible. A missing f_ismycreate field makes get()
        // return null and throws here. When f_ismycreate is "1", a missing or null f_status throws
        // the same way.
        if(tuBanKeyValue.get("f_ismycreate").equals("1") && !tuBanKeyValue.get("f_status").equals("4") && !tuBanKeyValue.get("f_status").equals("5")){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        if (this.taskInfo != null && this.taskInfo.isZjd()) {
            task_2_task.setVisibility(View.GONE);
            changePhotoReal.setVisibility(View.VISIBLE);
        }
        else{
            changePhotoReal.setVisibility(View.GONE);
        }
        // Must come after the f_ismycreate/f_status decision. For dcwy tasks the icon is always
        // hidden, whatever that check chose.
        if (this.taskInfo != null && "dcwy".equals(this.taskInfo.f_remark)) {
            ivSync.setVisibility(View.GONE);
        }
        if (this.taskInfo != null && taskInfo.configWorkArea()) {
            refreshAndChooseWorkArea();
        }
    }
}
