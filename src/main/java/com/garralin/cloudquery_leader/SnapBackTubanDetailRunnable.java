/*
 * Snaps back from the layout, which must be a ConfigTaskTubanDetailMgr or the cast throws. If that
 * leaves no pages and exactly one view group, it makes the root view visible and shows the default
 * layout.
 */
package com.garralin.cloudquery_leader;

import android.view.View;

import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;

class SnapBackTubanDetailRunnable implements Runnable {

    final MessageProcessor processor;
    final BaseLayout layout;
    SnapBackTubanDetailRunnable(MessageProcessor messageProcessor, BaseLayout baseLayout) {
        processor = messageProcessor;
        layout = baseLayout;
    }

    @Override
    public void run() {
        ((ConfigTaskTubanDetailMgr)layout).snapBackBtnClick();
        // Checked after the snap back so the counts include what it removed.
        if(processor.activity.pageManager.getPages().size() == 0
                && processor.activity.viewGroups.size() == 1)
        {
            processor.activity.rootView.setVisibility(View.VISIBLE);
            processor.activity.showDefaultLayout();
        }
    }

}
