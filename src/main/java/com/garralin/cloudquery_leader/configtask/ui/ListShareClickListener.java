/*
 * Handles the share button for one tuban in the task list backed by ConfigTaskListMgr. It checks
 * the preconditions, shows the loading view and starts ListTemplateFetchTask.
 * ListTemplateLoadCallback then either shares directly or lists the templates, and the item and
 * confirm listeners complete the choice. All steps reach their state through this listener's
 * fields and the shared mgr, whose beanList, strErr and adapter pass results along.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

class ListShareClickListener implements View.OnClickListener {
    final ConfigTaskListMgr mgr;
    final View anchorView;
    final Button confirmButton;
    final View contentView;
    final View loadingView;
    final RecyclerView recyclerView;
    final ConfigTaskTuban tuban;

    /**
     * Argument order differs from field order: the second view is the anchor, the third the
     * loading view and the fourth the content view.
     */
    ListShareClickListener(ConfigTaskListMgr configTaskListMgr, View view, View view2, View view3, ConfigTaskTuban configTaskTuban, RecyclerView recyclerView, Button button) {
        this.mgr = configTaskListMgr;
        this.anchorView = view;
        this.loadingView = view2;
        this.contentView = view3;
        this.tuban = configTaskTuban;
        this.recyclerView = recyclerView;
        this.confirmButton = button;
    }

    @Override
    public void onClick(View v) {
        // When mgr.hasShape is false the click only shows a toast, and the anchor is left
        // untouched.
        if (!this.mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }
        // The anchor is marked selected before the checks. Each failing branch clears it, and so
        // does the load callback on failure or an empty list.
        this.anchorView.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(this.mgr.mContext)) {
            ToastUtil.showMsg(this.mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            this.anchorView.setSelected(false);
        } else if (!this.mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mgr.mContext, "离线登录状态，不支持使用该功能!");
            this.anchorView.setSelected(false);
        } else if (ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mobileqq") || ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mobileqq") || ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.mm") || ShareFileDialog.isAppInstalled(this.mgr.mContext, "com.tencent.minihd.qq")) {
            // Loading stays visible and content hidden until ListTemplateLoadCallback swaps them.
            this.loadingView.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.GONE);
            ThreadUtil.runOnSubThreadC(new ListTemplateFetchTask(this));
        } else {
            ToastUtil.showMsgInCenterLong(this.mgr.mContext, "未安装QQ或者微信，无法分享");
            this.anchorView.setSelected(false);
        }
    }
}
