/*
 * Closes the activity's detail view; the null and isShowing checks make running it when nothing is
 * shown do nothing.
 */
package com.garralin.cloudquery_leader;

class DismissProgressRunnable implements Runnable {
    final MessageProcessor processor;
    DismissProgressRunnable(MessageProcessor messageProcessor) {
        processor = messageProcessor;
    }

    @Override
    public void run() {
        if(processor.activity.detailView!=null && processor.activity.detailView.isShowing()){
            processor.activity.detailView.dismiss();
        }
    }

}
