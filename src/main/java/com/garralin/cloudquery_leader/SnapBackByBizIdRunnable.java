/*
 * Snaps back from a tuban detail layout and, when the page then on top is a ConfigTaskListMgr or
 * ConfigTaskAutoListMgr for the same bizId, closes that list as well. Whenever no page is left and
 * one view group remains, the root view becomes visible and the default layout is shown. That
 * check follows the list close and is repeated once more at the end.
 */
package com.garralin.cloudquery_leader;

import android.view.View;

import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;

class SnapBackByBizIdRunnable implements Runnable {
    final BaseLayout layout;
    final String bizId;
    final MessageProcessor processor;
    SnapBackByBizIdRunnable(MessageProcessor messageProcessor, BaseLayout baseLayout, String bizId) {
        processor = messageProcessor;
        layout = baseLayout;
        this.bizId = bizId;
    }

    @Override
    public void run() {
        // A layout that is not a ConfigTaskTubanDetailMgr must be a ConfigTaskTubanNewDetailMgr,
        // or the cast throws ClassCastException.
        if(layout instanceof ConfigTaskTubanDetailMgr) {
            ((ConfigTaskTubanDetailMgr) layout).snapBackBtnClick();
        }
        else{
            ((ConfigTaskTubanNewDetailMgr) layout).snapBackBtnClick();
        }
        // Taken after snapBackBtnClick, so it is the page that the snap back left on top.
        BaseLayout checkLayout = processor.activity.pageManager.getTopPage();
        if(checkLayout instanceof ConfigTaskListMgr || checkLayout instanceof ConfigTaskAutoListMgr) {
            String id = "";
            if(checkLayout instanceof ConfigTaskListMgr) {
                id = ((ConfigTaskListMgr) checkLayout).getBizId();
            }
            else{
                id = ((ConfigTaskAutoListMgr) checkLayout).getBizId();
            }
            // Calling equals on bizId requires it to be non-null; a list for another bizId is left
            // open.
            if(bizId.equals(id)){
                checkLayout.backBtnClick();
                if(processor.activity.pageManager.getPages().size() == 0
                        && processor.activity.viewGroups.size() == 1)
                {
                    processor.activity.rootView.setVisibility(View.VISIBLE);
                    processor.activity.showDefaultLayout();
                }
            }
        }
        // Covers the case where the top page was not a matching list but the snap back alone
        // emptied the pages.
        if(processor.activity.pageManager.getPages().size() == 0
                && processor.activity.viewGroups.size() == 1)
        {
            processor.activity.rootView.setVisibility(View.VISIBLE);
            processor.activity.showDefaultLayout();
        }
    }

}
