package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;

import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;

class RenameResultTask implements Runnable {
    final RenameTask this$1;
    final boolean val$result;

    @Override
    public void run() {
        // The new name is kept in memory only when both the server call and the local database
        // update succeed.
        if (val$result && CloudDbManager.getInstance(this$1.this$0.mContext.getApplicationContext()).renameCloudServiceNameByRequestId(this$1.this$0.mBasicCloudService.requestId, this$1.val$newName, this$1.this$0.strErr) == true) {
            this$1.this$0.mBasicCloudService.bh = this$1.val$newName;
            // The rename broadcast is sent only in Normal mode and carries id, requestId and the
            // new bh.
            if (this$1.this$0.mCloudMod == CloudMod.Normal) {
                Intent intent1 = new Intent("cloud.rename");
                intent1.putExtra("id", this$1.this$0.mBasicCloudService.id);
                intent1.putExtra("requestId", this$1.this$0.mBasicCloudService.requestId);
                intent1.putExtra("bh", this$1.val$newName);
                this$1.this$0.mContext.sendBroadcast(intent1);
            }
        } else
        {
            // Restore the previous name on failure
            this$1.this$0.refreshNameTv(this$1.this$0.mBasicCloudService.bh);
            // strErr holds the message from whichever of the two steps failed.
            ToastUtil.showMsgInCenterLong(this$1.this$0.mContext, (new StringBuilder(String.valueOf(this$1.this$0.strErr.toString()))).toString());
        }
    }

    RenameResultTask(RenameTask renametask, boolean flag) {
        this$1 = renametask;
        val$result = flag;
    }
}
