package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener , BaseFragment.OnKeyBoardLister {

    ConfigTaskTuban configTaskTuban;
    StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    BaseJbxxFragment jbxxFragment;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    ConfigTaskInfo taskInfo;
    ConfigTaskDataManager dataManager;
    BaseWithAudioFragment situationFragment;
    private BasePhotoFragment photoFragment;
    private String mChatMsgId;
    private List<Media> onlineMedias;

    ProgressDialog mProgressDialog;

    private boolean isNewAdd;


    /**
     * Shows a progress dialog, checks permission and downloads media on a worker thread, then
     * saves on the UI thread. An empty id only shows a message.
     */
    private void saveShareTask(String tuBanId) {
        if (TextUtils.isEmpty(tuBanId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Runnable runnable;
                boolean isPermitted = true;
                // When the task restricts work areas, receiving is denied unless the tuban's
                // f_xzqdm value equals one of the task's region codes; otherwise it is always
                // permitted.
                if (taskInfo.configWorkArea()) {
                    isPermitted = false;

                    String regionCode = null;
                    boolean has = false;
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_xzqdm".equals(taskField.f_fieldname)) {
                            // String.valueOf turns a null value into the text "null", which passes
                            // the empty check below and is compared as a code.
                            regionCode = String.valueOf(taskField.getValue());
                            has = true;
                            break;
                        }
                    }
                    if (has && !TextUtils.isEmpty(regionCode)) {
                        // 判断该行政区域是在区域表的行政区代码还是下级行政区域表的行政区域代码
                        List<RegionEntity> saveRegion = new ArrayList<>();
                        if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, saveRegion, strErr) && CollectionUtil.isNotEmpty(saveRegion)) {
                            // The label lets a match among sub-regions leave both loops at once.
                            out:
                            for (RegionEntity regionEntity : saveRegion) {
                                // A region with no sub-regions is matched by its own code; a
                                // region with sub-regions is matched only through its children,
                                // never by its own code.
                                if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                                    if (regionCode.equals(regionEntity.getCode())) {
                                        isPermitted = true;
                                        break;
                                    }
                                    continue;
                                }
                                for (RegionEntity subRegionEntity : regionEntity.getRegionEntityList()) {
                                    if (regionCode.equals(subRegionEntity.getCode())) {
                                        isPermitted = true;
                                        break out;
                                    }
                                }
                            }
                        }
                    }
                }
                if (isPermitted) {
                    if (CollectionUtil.isEmpty(onlineMedias)) {
                        // 保存图斑
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        };

                    } else {
                        // 下载图片
                        for (Media media : onlineMedias) {
                            if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                                continue;
                            }

                            // The file name is the text after the last "/", e.g. ".../pic/a.jpg"
                            // gives "a.jpg"; with no "/", lastIndexOf is -1 and the whole URL is
                            // used.
                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/")+1);

                            // Downloaded files are grouped in a folder named after the tuban's
                            // f_id under the gallery directory.
                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + tuBanKeyValue.get("f_id");

                            // On a failed download the media keeps its old local path and is still
                            // inserted below.
                            if (mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, error)) {
                                //保存图片路径
                                media.setLocalPath(localPath + File.separator + fileName);
                            }
                        }
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                if (!dataManager.insertData(configTaskTuban, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                } else {
                                    boolean b = true;
                                    if (CollectionUtil.isNotEmpty(onlineMedias)) {
                                        for (Media media : onlineMedias) {
                                            // Every media is tried even after a failure, so one
                                            // bad item does not stop the rest.
                                            boolean retb = dataManager.insertMedia(media, error);
                                            if (!retb) {
                                                b = false;
                                            }
                                        }
                                    }
                                    ToastUtil.showMsg(mContext, b ? "保存成功" : "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, tuBanKeyValue.get("f_id"));
                                }
                            }
                        };
                    }
                } else {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
                        }
                    };
                }
                // Every branch above assigns a runnable, so the UI step always runs and dismisses
                // the dialog.
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * Saves the fragments and clears their original snapshots, so later change checks start from
     * the saved state.
     */
    private void saveTemp() {
        jbxxFragment.save(null);
        jbxxFragment.setOriginPrj(null);
        situationFragment.save(null);
        situationFragment.setOrginGallery(null);
        photoFragment.resetChange();
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext,strErr.toString());
            }
        } else {
            // 状态为4时改为5
            if (tuBanKeyValue.get("f_status").equals("4")) {
                tuBanKeyValue.put("f_status", "5");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(5);
                        // Only the first f_status field is changed.
                        break;
                    }
                }
            }
            // The existing row is located by its f_id.
            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});
            //返回列表界面刷新
            refreshListDatas();
        }

    }

}
