package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShareErrorTask implements Runnable {
    final AcceptShareRunnable this$1;

    @Override
    public void run() {
        this$1.detailMgr.mProgressDialog.dismiss();
        ToastUtil.showMsg(this$1.detailMgr.mContext, (new StringBuilder("\u63A5\u6536\u5206\u4EAB\u5931\u8D25\uFF1A")).append(this$1.detailMgr.mStrErr.toString()).toString());
        // Only error text containing this marker counts as a cancelled share, and only that case
        // triggers afterCancelShare.
        if (this$1.detailMgr.mStrErr.toString().contains("\u5206\u4EAB\u5DF2\u88AB\u53D6\u6D88"))
            this$1.detailMgr.afterCancelShare(this$1.extra);
    }

    ShareErrorTask(AcceptShareRunnable acceptsharerunnable) {
        this$1 = acceptsharerunnable;
    }
}
