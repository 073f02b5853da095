/*
 * Forwards the group picker's result for one point to the activity. A picked group goes to
 * movePointToGroup, and the no-group entry goes to movePointToDefaultGroup. The popup is passed
 * along so the activity can close it after a successful move.
 */
package com.garralin.cloudquery_leader.interestpoint;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import app.interest2.GroupPickerPopup;

class MoveGroupListener  implements GroupPickerPopup.OnGroupSelectListener {

    final MoreActionListener moreActionListener;

    final GroupPickerPopup pop;

    MoveGroupListener(MoreActionListener moreActionListener, GroupPickerPopup pop) {
        this.moreActionListener=moreActionListener;
        this.pop=pop;
    }

    @Override
    public void onGroupClick(InterestBean g, int position) {
        //选择组之后
        moreActionListener.moreClickListener.adapter.activity.movePointToGroup(moreActionListener.moreClickListener.point, g, pop);
    }

    @Override
    public void onNoGroupClick() {
        moreActionListener.moreClickListener.adapter.activity.movePointToDefaultGroup(moreActionListener.moreClickListener.point, pop);
    }
}
