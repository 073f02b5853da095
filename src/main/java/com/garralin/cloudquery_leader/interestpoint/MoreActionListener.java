/*
 * Handles the option picked in a row's action sheet, matching on the option's text. The numeric
 * action is ignored, and any other text does nothing. Rename opens a point rename dialog stored on
 * the activity. Delete asks for confirmation through DeleteConfirmListener. Move opens a
 * GroupPickerPopup whose MoveGroupListener calls back into the activity.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.widget.Toast;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import app.interest.InterestDb;
import app.interest2.GroupPickerPopup;
import app.interest2.InterestActionDialog;
import app.interestpoint.InterestRenameDialog;

import java.util.List;

class MoreActionListener implements InterestActionDialog.OnActionSelectListener {

    final MoreClickListener moreClickListener;

    MoreActionListener(MoreClickListener moreClickListener) {
        this.moreClickListener=moreClickListener;
    }

    @Override
    public void onActionSelected(int action, String tag) {
        if (tag.equals("重命名")) {
            // Stored in editDialog so the activity's back handling can close it.
            moreClickListener.adapter.activity.editDialog = new InterestRenameDialog(moreClickListener.adapter.activity, moreClickListener.adapter.activity.uiMain);
            moreClickListener.adapter.activity.editDialog.open(InterestRenameDialog.MODE_POINT, null, moreClickListener.point);
        } else if (tag.equals("分享")) {
            Toast.makeText(moreClickListener.adapter.activity, "分享", Toast.LENGTH_SHORT).show();
        } else if (tag.equals("删除")) {
            moreClickListener.adapter.activity.showConfirmDialog("是否删除？", null, "取消", "确定", new DeleteConfirmListener(this));
        } else if (tag.equals("移动分组")) {  //分组选择popupWindow
            List<InterestBean> groups = InterestDb.getInstance(moreClickListener.adapter.activity.context).queryGroups(moreClickListener.adapter.activity.errorMsg);
            // A null list signals a failed query, and the shared errorMsg then holds the text
            // shown.
            if (groups==null) {
                Toast.makeText(moreClickListener.adapter.activity.context, moreClickListener.adapter.activity.errorMsg.toString(), Toast.LENGTH_SHORT).show();
                return;
            }


            // The point's current group is removed from the picker, but only the first group with
            // that name. A point with no group name sees every group.
            String groupName = moreClickListener.point.getGroupName();
            if (groupName!=null) {
                for (int i = 0; i < groups.size(); i++) {
                    InterestBean b = groups.get(i);
                    if (b.getGroupName().equals(groupName)) {
                        groups.remove(b);
                        break;
                    }
                }
            }
            GroupPickerPopup pop = new GroupPickerPopup(moreClickListener.adapter.activity, moreClickListener.adapter.activity.uiMain);
            pop.showGroups(groups, new MoveGroupListener(this, pop));
        }
    }
}
