package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareFinishTask implements Runnable {
    final AcceptShareRunnable this$1;

    @Override
    public void run() {
        // The dialog may be absent or already closed, hence the checks. cloudErr is shown only
        // when it is non-empty.
        if (this$1.detailMgr.mProgressDialog != null && this$1.detailMgr.mProgressDialog.isShowing())
            this$1.detailMgr.mProgressDialog.dismiss();
        if (this$1.detailMgr.cloudErr.length() > 0)
            ToastUtil.showMsgInCenterLong(this$1.detailMgr.mContext, (new StringBuilder(String.valueOf(this$1.detailMgr.cloudErr.toString()))).toString());
    }

    ShareFinishTask(AcceptShareRunnable acceptsharerunnable) {
        this$1 = acceptsharerunnable;
    }
}
