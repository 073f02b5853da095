/*
 * Finishes a rename on the UI thread. If the server rename succeeded, it also renames the local
 * database row. Only when both succeed does it update the in-memory bh and, in Normal mode,
 * broadcast "cloud.rename" with the id, the requestId and the new name.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 重命名云查询完成
 */
class RenameDoneRunnable implements Runnable{

    final RenameCloudRunnable owner;
    final boolean result;
    RenameDoneRunnable(RenameCloudRunnable renameCloudRunnable, boolean result) {
        this.owner = renameCloudRunnable;
        this.result = result;
    }

    @Override
    public void run() {
        // Because && short-circuits, the local rename is tried only after the server rename
        // succeeded, so a server failure leaves the database untouched.
        if (result && CloudDbManager.getInstance(owner.owner.mContext.getApplicationContext())
                .renameCloudServiceNameByRequestId(owner.owner.mBasicCloudService.requestId, owner.newName, owner.owner.mStrErr)){
            //更新标识
            owner.owner.mBasicCloudService.bh = owner.newName;
            //发送更名广播
            if (owner.owner.mCloudMod == CloudMod.Normal) {
                Intent intent = new Intent("cloud.rename");
                intent.putExtra("id", owner.owner.mBasicCloudService.id);
                intent.putExtra("requestId", owner.owner.mBasicCloudService.requestId);
                intent.putExtra("bh", owner.newName);
                LocalBroadcastManager.getInstance(owner.owner.mContext.getApplicationContext()).sendBroadcast(intent);
            }
            // Returning here skips the failure handling below.
            return;
        }

        //重命名失败
        owner.owner.refreshNameTv(owner.owner.mBasicCloudService.bh);
        ToastUtil.showMsgInCenterLong(owner.owner.mContext, owner.owner.mStrErr.toString());
    }
}
