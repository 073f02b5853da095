/*
 * Runs a layout's back action and then, if no page is left in the page manager and exactly one
 * view group remains, makes the root view visible again and shows the default layout.
 */
package com.garralin.cloudquery_leader;

import android.view.View;

class BackBtnRunnable implements Runnable {
    final MessageProcessor processor;
    final BaseLayout layout;
    BackBtnRunnable(MessageProcessor messageProcessor, BaseLayout baseLayout) {
        processor = messageProcessor;
        layout = baseLayout;
    }

    @Override
    public void run() {
        layout.backBtnClick();
        // Checked after backBtnClick so the page and view group counts reflect what that click
        // changed.
        if(processor.activity.pageManager.getPages().size() == 0
                && processor.activity.viewGroups.size() == 1)
        {
            processor.activity.rootView.setVisibility(View.VISIBLE);
            processor.activity.showDefaultLayout();
        }
    }
}
