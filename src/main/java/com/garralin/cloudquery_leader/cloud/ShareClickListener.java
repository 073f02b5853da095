/*
 * Handles a tap on the share button. It checks the network, online login and installed sharing
 * apps, then shows the loading view and starts TemplateLoadTask on a worker thread.
 * TemplateLoadResultTask later reads the views held here to show the template list or reset the
 * button. The button stays selected while a load runs.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

class ShareClickListener implements View.OnClickListener {
    final CloudServiceDetailMgr mgr;
    final View loadingView;
    final View contentView;
    final RecyclerView recyclerView;
    final Button confirmButton;
    final View shareButton;

    @Override
    public void onClick(View view) {
        // The button is selected first so it shows as active during the checks, and each failing
        // check deselects it again before returning.
        shareButton.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(mgr.mContext)) {
            ToastUtil.showMsg(mgr.mContext, "\u5F53\u524D\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u53EF\u7528\uFF0C\u8BF7\u6253\u5F00\u7F51\u7EDC\u540E\u518D\u91CD\u8BD5\uFF01");
            shareButton.setSelected(false);
            return;
        }
        if (!mgr.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mgr.mContext, "\u79BB\u7EBF\u767B\u5F55\u72B6\u6001\uFF0C\u4E0D\u652F\u6301\u4F7F\u7528\u8BE5\u529F\u80FD!");
            shareButton.setSelected(false);
            return;
        }
        // Sharing needs QQ or WeChat to be installed
        if (!ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mobileqq") && !ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mobileqq") && !ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.mm") && !ShareFileDialog.isAppInstalled(mgr.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "\u672A\u5B89\u88C5QQ\u6216\u8005\u5FAE\u4FE1\uFF0C\u65E0\u6CD5\u5206\u4EAB");
            shareButton.setSelected(false);
            return;
        }
        // Loading replaces the content view until TemplateLoadResultTask hides it and, when there
        // are several templates, shows the content again.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new TemplateLoadTask(this));
    }

    ShareClickListener(CloudServiceDetailMgr mgr, View shareButton, View loadingView, View contentView, RecyclerView recyclerView,
                Button confirmButton) {
        this.mgr = mgr;
        this.shareButton = shareButton;
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.recyclerView = recyclerView;
        this.confirmButton = confirmButton;
    }
}
