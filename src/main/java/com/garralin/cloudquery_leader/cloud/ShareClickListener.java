package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

/**
 * Click handler for the share button. It keeps the manager and the popup's views so the template
 * load can update them later.
 */
class ShareClickListener implements View.OnClickListener {
    final CloudServiceDetailMgr this$0;
    final View val$loadingView;
    final View val$contentView;
    final RecyclerView val$recyclerView;
    final Button val$confirmButton;
    final View val$shareButton;

    @Override
    public void onClick(View view) {
        // The button is marked selected up front and every early exit clears it again, so selected
        // means a share attempt is under way.
        val$shareButton.setSelected(true);
        if (!ConnectUtil.isNetworkConnected(this$0.mContext)) {
            ToastUtil.showMsg(this$0.mContext, "\u5F53\u524D\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u53EF\u7528\uFF0C\u8BF7\u6253\u5F00\u7F51\u7EDC\u540E\u518D\u91CD\u8BD5\uFF01");
            val$shareButton.setSelected(false);
            return;
        }
        if (!this$0.mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this$0.mContext, "\u79BB\u7EBF\u767B\u5F55\u72B6\u6001\uFF0C\u4E0D\u652F\u6301\u4F7F\u7528\u8BE5\u529F\u80FD!");
            val$shareButton.setSelected(false);
            return;
        }
        // Sharing needs QQ or WeChat to be installed
        if (!ShareFileDialog.isAppInstalled(this$0.mContext, "com.tencent.mobileqq") && !ShareFileDialog.isAppInstalled(this$0.mContext, "com.tencent.mobileqq") && !ShareFileDialog.isAppInstalled(this$0.mContext, "com.tencent.mm") && !ShareFileDialog.isAppInstalled(this$0.mContext, "com.tencent.minihd.qq")) {
            ToastUtil.showMsgInCenterLong(this$0.mContext, "\u672A\u5B89\u88C5QQ\u6216\u8005\u5FAE\u4FE1\uFF0C\u65E0\u6CD5\u5206\u4EAB");
            val$shareButton.setSelected(false);
            return;
        }
        // Show the loading view and hide the list until templates arrive. The load itself runs off
        // the UI thread.
        val$loadingView.setVisibility(View.VISIBLE);
        val$contentView.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new TemplateLoadTask(this));
    }

    /**
     * The argument order differs from the field order: the first view is the share button,
     * followed by the loading and content views.
     */
    ShareClickListener(CloudServiceDetailMgr cloudservicedetailmgr, View view, View view1, View view2, RecyclerView recyclerview,
                Button button) {
        this$0 = cloudservicedetailmgr;
        val$shareButton = view;
        val$loadingView = view1;
        val$contentView = view2;
        val$recyclerView = recyclerview;
        val$confirmButton = button;
    }
}
