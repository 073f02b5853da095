/*
 * Handles a tap on the share control by running a chain of guard checks, each of which shows a
 * toast and returns on failure. When every check passes, it shows the progress view, hides the
 * content view and hands off to a background task that fetches archive templates. The listener
 * holds the views, the task project and the gallery, so each later stage reaches them through it.
 * The share view's selected state marks a share in progress, and every early exit after it is set
 * clears it again.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ShareFileDialog;
import com.garralin.cloudquery_leader.app.SurveyApp;
import android.app.Activity;

/**
 * 分享点击事件监听器
 */
class ShareClickListener implements View.OnClickListener {
    /**
     * Holds the state shared across the share flow: the context, the hasShape and hasCloud flags,
     * the template list, the error text, the list adapter and the share popup.
     */
    final DailyTaskTbListMgr manager;
    final View shareView;           // 分享按钮视图
    final View progressView;        // 进度条视图
    final View contentView;         // 内容视图
    final TaskPrj taskPrj;          // 任务项目
    final Gallery gallery;          // 图集对象
    final RecyclerView recyclerView; // 模板选择列表
    final Button confirmButton;     // 确认按钮

    ShareClickListener(DailyTaskTbListMgr manager,
                       View shareView,
                       View progressView,
                       View contentView,
                       TaskPrj taskPrj,
                       Gallery gallery,
                       RecyclerView recyclerView,
                       Button confirmButton) {
        this.manager = manager;
        this.shareView = shareView;
        this.progressView = progressView;
        this.contentView = contentView;
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.recyclerView = recyclerView;
        this.confirmButton = confirmButton;
    }

    @Override
    public void onClick(View v) {

        // Without a drawn shape the flow stops before anything else runs, so the share view is
        // never marked selected.
        if(!manager.hasShape){
            ToastUtil.showMsgInCenterLong(manager.mContext,"勾绘地块后后进行档案分享");
            return;
        }
        // A missing cloud query only produces a warning, and the flow continues.
        if(!manager.hasCloud){
            ToastUtil.showMsgInCenterLong(manager.mContext,"您还没有进行云查询");
        }

        // The view is marked selected before the remaining checks, which is why each of them
        // resets it when it fails.
        shareView.setSelected(true);

        // 检测网络连接
        if (!ConnectUtil.isNetworkConnected(manager.mContext)) {
            ToastUtil.showMsg(manager.mContext, "当前网络连接不可用，请打开网络后再重试！");
            shareView.setSelected(false);
            return;
        }

        // 检测登录状态
        if (!((SurveyApp) ((Activity) manager.mContext).getApplication()).isOnlineLogin()) {
            ToastUtil.showMsg(manager.mContext, "离线登录状态，不支持使用该功能!");
            shareView.setSelected(false);
            return;
        }

        // 检测分享应用是否安装
        if (!ShareFileDialog.isAppInstalled(manager.mContext, "com.tencent.mobileqq") &&
                !ShareFileDialog.isAppInstalled(manager.mContext, "com.tencent.mobileqq") &&
                !ShareFileDialog.isAppInstalled(manager.mContext, "com.tencent.mm") &&
                !ShareFileDialog.isAppInstalled(manager.mContext, "com.tencent.minihd.qq")) {
            // This is reached only when none of the listed package names is installed; one
            // installed app is enough to continue.
            ToastUtil.showMsgInCenterLong(manager.mContext, "未安装QQ或者微信，无法分享");
            shareView.setSelected(false);
            return;
        }

        // 显示进度条并开始获取模板
        progressView.setVisibility(View.VISIBLE);
        // The content stays hidden until the fetched template count decides whether a selection
        // list is needed.
        contentView.setVisibility(View.GONE);

        // 异步获取模板数据
        ThreadUtil.runOnSubThreadC(new TemplateFetchTask(this));
    }
}
