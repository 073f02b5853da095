/*
 * Click handler for the share button, which checks preconditions and then starts the template
 * fetch. The checks run in order: a drawn shape, cloud-query state, network, online login and an
 * installed messaging app. Each blocking failure shows a toast and, once the button has been
 * selected, deselects it again. On success the loading view replaces the template layout and
 * FetchTemplatesTask runs on a worker thread.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

class ShareClickListener implements View.OnClickListener {

    /**
     * These fields are read further along the chain by the fetch and update tasks, through
     * fetchTask.shareListener.
     */
    final PatrolQuickSnapMgr mgr;
    final View shareView;
    final View loadingView;
    final View templateLayout;
    final Gallery gallery;
    final RecyclerView templateList;
    final Button confirmButton;

    ShareClickListener(PatrolQuickSnapMgr mgr, View shareView, View loadingView, View templateView, Gallery gallery, RecyclerView templateList, Button confirmButton) {
        this.mgr = mgr;
        this.shareView = shareView;
        this.loadingView = loadingView;
        this.templateLayout = templateView;
        this.gallery = gallery;
        this.templateList = templateList;
        this.confirmButton = confirmButton;
    }


    @Override
    public void onClick(View v) {
        // Returns before the button is selected, so no deselect is needed here.
        if (!mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // Without a cloud query only a notice is shown, and the flow continues.
        if (!mgr.hasCloudService) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "您还没有进行云查询");
        }

        // Marks the button active while the flow runs. Each early exit below resets it, as does a
        // failed or empty fetch.
        shareView.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(mgr.mContext)) {
            ToastUtil.showMsg(mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            shareView.setSelected(false);
            return;
        }
        if (!mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mgr.mContext, "离线登录状态，不支持使用该功能!");
            shareView.setSelected(false);
            return;
        }
        // Sharing needs one of the listed messaging apps to be installed.
        if (
                ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mobileqq")
                        || ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mobileqq")
                        || ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mm")
                        || ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.minihd.qq")
        ) {
            // The loading view is shown and the template list hidden until TemplateListUpdateTask
            // decides what to display.
            loadingView.setVisibility(View.VISIBLE);
            templateLayout.setVisibility(View.GONE);

            ThreadUtil.runOnSubThreadC(new FetchTemplatesTask(this));
        } else {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "未安装QQ或者微信，无法分享");
            shareView.setSelected(false);
        }
    }
}
