/*
 * Timer callback that dismisses the given success dialog once the delay has passed; accept uses
 * neither the tick value nor the stored CloudSaveAction.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import app.dialog.SuccessDialog;

import io.reactivex.functions.Consumer;

class DismissDialogAction implements Consumer<Long> {
    final SuccessDialog dialog;
    final CloudSaveAction action;

    DismissDialogAction(CloudSaveAction action, SuccessDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void accept(Long aLong) throws Exception {
        dialog.dismiss();
    }
}
