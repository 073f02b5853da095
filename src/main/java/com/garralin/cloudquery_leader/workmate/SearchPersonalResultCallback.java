/*
 * Runs on the UI thread after a member lookup. It closes the progress dialog, then either opens
 * the member detail screen with the filled-in result or shows the search error from strErr.
 */
package com.garralin.cloudquery_leader.workmate;

import com.garralin.cloudquery_leader.util.ToastUtil;

class SearchPersonalResultCallback implements Runnable {
    final SearchPersonalTask task;
    final boolean success;

    SearchPersonalResultCallback(SearchPersonalTask task, boolean suc) {
        this.task = task;
        success = suc;
    }

    @Override
    public void run() {
        if (task.activity.progressDialog != null && task.activity.progressDialog.isShowing()) {
            task.activity.progressDialog.dismiss();
        }
        // On success the clicked entry's group role is copied onto the filled result before any
        // screen opens.
        if (success) {
            // 设置正确的角色
            task.result.setWorkGroupRole(task.personal.getWorkGroupRole());

            // 跳转到个人信息详情界面
            if (task.result.getId().equals(task.activity.app.getUserID())) {    //是我当前账号，就按照自己信息
                // The fourth argument is 2 for the logged-in user (this branch) or a friend (next
                // branch) and 1 for anyone else; the other arguments match in all three calls.
                WorkGroupPersonDetailActivity.startForResult(task.activity.mContext, task.activity.mWorlGroup.getWorkId(),
                        task.result, 2, task.activity.myRole, 1);
            } else if (task.result.isMyFriend()) {    //在我当前账号的好友里
                WorkGroupPersonDetailActivity.startForResult(task.activity.mContext, task.activity.mWorlGroup.getWorkId(),
                        task.result, 2, task.activity.myRole, 1);
            } else {
                WorkGroupPersonDetailActivity.startForResult(task.activity.mContext, task.activity.mWorlGroup.getWorkId(),
                        task.result, 1, task.activity.myRole, 1);
            }
        } else {
            ToastUtil.showMsg(task.activity.mContext, "用户搜索失败！" + task.activity.strErr.toString());
        }
    }
}
