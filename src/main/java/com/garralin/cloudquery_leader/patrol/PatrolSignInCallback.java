/*
 * Runs on the UI thread after a patrol sign-in request finishes, and applies the result to the
 * list manager. A positive sign count updates the stored row, marks the user signed in, saves that
 * flag under a per-user key and starts the track-recording service. A count of zero or below shows
 * the manager's shared error text instead.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Intent;
import android.os.Build;

import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

class PatrolSignInCallback implements Runnable {
    private final PatrolSignInTask task;
    private final int signNum;

    public PatrolSignInCallback(PatrolSignInTask task, int signNum) {
        this.task = task;
        this.signNum = signNum;
    }

    @Override
    public void run() {
        // Drops all work, including the toast, once the list layout is hidden or destroyed.
        if(!task.outer.isVisible()){
            return;
        }

        String text;
        if (signNum > 0) {
            // Guards against a refresh having cleared or shortened the list while the request ran.
            if(task.outer.taskList.size() > task.position){
                task.outer.taskList.get(task.position).setSignNum(signNum);
                task.outer.refreshItem(task.position);
            }

            task.outer.isSignedIn = true;
            SharedPrefrencesUtil.saveData(task.outer.mContext,"user",task.outer.mApp.getUserID() + "is_sign_in",task.outer.isSignedIn);
            Intent trackIntent = new Intent(task.outer.mContext, PatrolTrackService.class);
            // From Android 8.0 on, the service must be started with startForegroundService; older
            // versions use startService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                task.outer.mContext.startForegroundService(trackIntent);
            }else{
                task.outer.mContext.startService(trackIntent);
            }

            text = "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束巡田】可结束本次巡查轨迹记录!";
        } else {
            text = "签到失败：" + task.outer.errorMsg.toString();
        }
        ToastUtil.showMsgInCenterLong(task.outer.mContext, text);
    }

}
