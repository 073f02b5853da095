/*
 * Click handler for the share control that gates and starts the template fetch. It marks the share
 * view selected, then checks network, online login, and that at least one listed sharing app is
 * installed. Each failed check shows a toast and clears the selection. When all checks pass, it
 * shows the progress view, hides the content view and runs the fetch task on a sub-thread; the
 * result task later uses the views held here.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

class CloudVipDetailNewMgr$ShareClickListener implements View.OnClickListener {
    final CloudVipDetailNewMgr mgr;
    final Button confirmButton;
    final View contentView;
    final View progressView;
    final RecyclerView recyclerView;
    final View shareView;

    /**
     * The result task toggles progressView and contentView, fills recyclerView and wires
     * confirmButton.
     */
    CloudVipDetailNewMgr$ShareClickListener(CloudVipDetailNewMgr cloudVipDetailNewMgr, View view, View view2, View view3, RecyclerView recyclerView, Button button) {
        this.mgr = cloudVipDetailNewMgr;
        this.shareView = view;
        this.progressView = view2;
        this.contentView = view3;
        this.recyclerView = recyclerView;
        this.confirmButton = button;
    }

    @Override
    public void onClick(View v) {
        this.shareView.setSelected(true);
        String err;
        if (ConnectUtil.isNetworkConnected(this.mgr.mContext)) {
            if (this.mgr.mApp.isOnlineLogin()) {
                // Passes if any listed package name is installed; the share stops only when none
                // of them is found.
                if (!(ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mobileqq") ||
                        ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mobileqq"))) {
                    if (!(ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mm") ||
                            ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.minihd.qq"))) {
                        err = "未安装QQ或者微信，无法分享";
                        Context context = this.mgr.mContext;
                        ToastUtil.showMsgInCenterLong(context, err);
                        this.shareView.setSelected(false);
                        return;
                    }
                }
                this.progressView.setVisibility(View.VISIBLE);
                this.contentView.setVisibility(View.GONE);
                ThreadUtil.runOnSubThreadC(new CloudVipDetailNewMgr$ShareClickListener$TemplateFetchTask(this));
                return;
            }
            // Reached when the network is up but the login is offline.
            err = "离线登录状态，不支持使用该功能!";
            Context context = this.mgr.mContext;
            ToastUtil.showMsg(context, err);
            this.shareView.setSelected(false);
            return;
        }
        err = "当前网络连接不可用，请打开网络后再重试！";
        Context context = this.mgr.mContext;
        ToastUtil.showMsg(context, err);
        this.shareView.setSelected(false);
    }
}
