/*
 * Reports a failed re-request on the UI thread: it closes the owning manager's progress dialog and
 * shows the collected error text in a toast.
 */
package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 重新请求云查询：失败
 */
class RequeryFailedRunnable implements Runnable{

    final RequeryCloudRunnable owner;
    RequeryFailedRunnable(RequeryCloudRunnable requeryCloudRunnable) {
        this.owner = requeryCloudRunnable;

    }

    @Override
    public void run() {
        owner.owner.mProgressDialog.dismiss();
        ToastUtil.showMsg(owner.owner.mContext, "重新请求失败：" + owner.owner.mStrErr, 4000);
    }
}
