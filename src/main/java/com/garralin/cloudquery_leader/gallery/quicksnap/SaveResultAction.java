/*
 * Final step of the cloud save, run after the second timer. It dismisses the dialog, picks a layer
 * flag, and refreshes the detail screen matching mgr.isShape1 before closing the manager through
 * backBtnClick. When isShape1 is not true, the gallery is first saved or updated. If that save
 * fails, a toast is shown and the method returns early, so the manager stays open.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.text.TextUtils;
import android.widget.Toast;

import app.db2.TaskDao;
import app.dialog.SuccessDialog;

import io.reactivex.functions.Consumer;

class SaveResultAction implements Consumer<Long> {
    final SuccessDialog dialog;
    final CloudSaveAction action;

    SaveResultAction(CloudSaveAction action, SuccessDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        dialog.dismiss();

        //业务编号为空时取shape，否则取shape1
        String layerFlag;
        // TextUtils.isEmpty treats null like "", so a missing bizid also picks getShape.
        if(TextUtils.isEmpty(action.gallery.getBizid())){
            layerFlag = action.gallery.getShape();
        }else{
            layerFlag = action.gallery.getShape1();
        }
        // The isShape1 flag selects the screen: SnapDetailMgr gets only the layer flag, while
        // DailyTaskPrjTbDetail also gets getShapeG and isZd.
        if(action.mgr.isShape1!= true){
            boolean result = TaskDao.getInstance(action.mgr.mContext).saveOrUpdateGallery(action.gallery, true, action.mgr.strErr);
            if(!result){
                Toast.makeText(action.mgr.mContext, "地块范围保存失败"+ action.mgr.strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            //更改最后一次更新时间
            action.gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            // The timestamp is written only after a successful save, and the result of this update
            // is not checked.
            TaskDao.getInstance(action.mgr.mContext).updateLastModifyTimeById(action.gallery.getBizid(), action.gallery.getId(), action.gallery.getLastModifyTime(), action.mgr.strErr);
            action.mgr.mUiMgr.getSnapDetailMgr().refreshLayerDatas(layerFlag);
            action.mgr.mUiMgr.getSnapDetailMgr().refreshNavIcon();
            action.mgr.mUiMgr.getSnapDetailMgr().resetCloudIcon();
        }else{
            //更改最后一次更新时间
            action.gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            TaskDao.getInstance(action.mgr.mContext).updateLastModifyTimeById(action.gallery.getBizid(), action.gallery.getId(), action.gallery.getLastModifyTime(), action.mgr.strErr);
            action.mgr.mUiMgr.getDailyTaskPrjTbDetail().refreshLayerDatas(layerFlag, action.gallery.getShapeG(),action.mgr.isZd);
            action.mgr.mUiMgr.getDailyTaskPrjTbDetail().refreshNavIcon();
            action.mgr.mUiMgr.getDailyTaskPrjTbDetail().resetCloudIcon();

        }

        // Reached on both branches, but never after a failed save.
        action.mgr.backBtnClick();
    }
}
