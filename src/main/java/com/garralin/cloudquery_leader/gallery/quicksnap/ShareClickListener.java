/*
 * Handles a tap on the share button by running checks in order before fetching archive templates.
 * A drawn shape is required; a missing cloud query only shows a notice and the flow continues.
 * Network access, an online login and at least one installed messaging app are then required. Each
 * failing required check shows a message, clears the share view's selected state, and stops. When
 * all checks pass, the loading view is shown, the content view is hidden, and FetchTemplateTask
 * runs on a background thread. The views and gallery are held as fields so FetchTemplateTask and
 * TemplateResultTask can reach them later.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;

class ShareClickListener implements View.OnClickListener {
    final View shareView;
    final View loadingView;
    final View contentView;
    final Gallery gallery;
    final RecyclerView recyclerView;
    final Button confirmButton;
    final QuickSnapMgr mgr;

    ShareClickListener(QuickSnapMgr mgr, View shareView, View loadingView, View contentView, Gallery gallery, RecyclerView recyclerView, Button confirmButton) {
        this.mgr = mgr;
        this.shareView = shareView;
        this.loadingView = loadingView;
        this.contentView = contentView;
        this.gallery = gallery;
        this.recyclerView = recyclerView;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View view) {
        // This check returns before shareView is selected, so there is nothing to undo.
        if(!mgr.hasShape) {
            ToastUtil.showMsgInCenterLong(mgr.mContext, "勾绘地块后后进行档案分享");
            return;
        }else if(!mgr.hasCloud){
            ToastUtil.showMsgInCenterLong(mgr.mContext, "您还没有进行云查询");
        }
        // Selection is set before the remaining checks, which is why each later failure resets it.
        shareView.setSelected(true);
        if(!ConnectUtil.isNetworkConnected(mgr.mContext)){//判断是否有网络连接
            ToastUtil.showMsg(mgr.mContext, "当前网络连接不可用，请打开网络后再重试！");
            shareView.setSelected(false);
            return;
        }else if(!mgr.mApp.isOnlineLogin()){//离线不允许使用功能
            ToastUtil.showMsg(mgr.mContext, "离线登录状态，不支持使用该功能!");
            shareView.setSelected(false);
            return;
        }
        // The check passes when any one of the listed package names is installed.
        if(!(ShareFileDialog.isAppInstalled(mgr.mContext,"com.tencent.mobileqq") || ShareFileDialog.isAppInstalled(mgr.mContext,"com.tencent.mobileqq")
                || ShareFileDialog.isAppInstalled(mgr.mContext,"com.tencent.mm") || ShareFileDialog.isAppInstalled(mgr.mContext,"com.tencent.minihd.qq"))){
            ToastUtil.showMsgInCenterLong(mgr.mContext, "未安装QQ或者微信，无法分享");
            shareView.setSelected(false);
            return;
        }
        // The content stays hidden until TemplateResultTask decides whether a chooser is needed.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        ThreadUtil.runOnSubThreadC(new FetchTemplateTask(this));
    }
}
