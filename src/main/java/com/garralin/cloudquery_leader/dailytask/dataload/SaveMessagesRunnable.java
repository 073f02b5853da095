/*
 * Worker job that saves the fetched messages through UserDbManager and then sorts the shared
 * messageList in place with MessageTimeComparator. It reaches the activity through
 * parent.parent.owner.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import com.garralin.cloudquery_leader.app.UserDbManager;

import java.util.Collections;

class SaveMessagesRunnable implements Runnable {
    final MessageLoadResultRunnable parent;

    SaveMessagesRunnable(MessageLoadResultRunnable parent){
        this.parent = parent;
    }

    @Override
    public void run() {
        UserDbManager.getInstance(parent.parent.owner).saveTextMessage(parent.parent.owner.messageList, parent.parent.owner.strErr);
        // The comparator is an inner class of the activity, so it is created through the owner
        // instance.
        Collections.sort(parent.parent.owner.messageList, parent.parent.owner.new MessageTimeComparator());
    }
}
