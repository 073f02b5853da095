package com.garralin.cloudquery_leader.cloud;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ResendFailureTask implements Runnable {
    final ResendTask this$1;

    @Override
    public void run() {
        this$1.this$0.mProgressDialog.dismiss();
        // Shown for 4000 ms, with strErr appended to the fixed message.
        ToastUtil.showMsg(this$1.this$0.mContext, (new StringBuilder("\u91CD\u65B0\u8BF7\u6C42\u5931\u8D25\uFF1A")).append(((Object) (this$1.this$0.strErr))).toString(), 4000);
    }

    ResendFailureTask(ResendTask resendtask) {
        this$1 = resendtask;
    }
}
