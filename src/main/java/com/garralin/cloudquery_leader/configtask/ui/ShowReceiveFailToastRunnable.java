/*
 * Reports a failed first receive attempt from ReceiveTubanRunnable. It closes the progress dialog
 * if it is showing, then shows a long centered toast: the failure prefix followed by the text the
 * logic call left in buffer.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowReceiveFailToastRunnable implements Runnable {
    final ReceiveTubanRunnable receiveRunnable;

    ShowReceiveFailToastRunnable(ReceiveTubanRunnable receiveRunnable) {
        this.receiveRunnable = receiveRunnable;
    }

    @Override
    public void run() {
        if (this.receiveRunnable.manager.mProgress != null && this.receiveRunnable.manager.mProgress.isShowing())
            this.receiveRunnable.manager.mProgress.dismiss();
        ToastUtil.showMsgInCenterLong(this.receiveRunnable.manager.mContext, "在线领取失败：" + this.receiveRunnable.buffer.toString());
    }
}
