package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private int exitOffset;

    private int maxOffset;

    private ScrollLayout scrollLayout;

    private AudioRecordButton audioRecordBt;

    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        //内容区高度变化
        if (scrollLayout != null){
            //重设偏移量
            scrollLayout.setMaxOffset(maxOffset);
            // Offsets are reapplied before the redraw so the layout and widget positions below use
            // them after the content height changes.
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            // Widget positions follow the same current status the layout was just redrawn with.
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel(){
        // Cancelling request 12 clears the record flag; the toast below shows even when it was
        // already false.
        if (audioRecordBt.hasRecordPermission()){
            //设置无权限
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied(){
    }
}
