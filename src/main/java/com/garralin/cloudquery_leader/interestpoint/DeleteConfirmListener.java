/*
 * Handles the delete confirmation for a single point. Cancel only closes the dialog. Confirm
 * closes it, then asks the activity to delete the point, reaching it through the more-action and
 * more-click listener chain.
 */
package com.garralin.cloudquery_leader.interestpoint;

import com.garralin.cloudquery_leader.view.HighlightMessageDialog;

class DeleteConfirmListener implements HighlightMessageDialog.HighlightDialogListener {

    final MoreActionListener moreActionListener;

    DeleteConfirmListener(MoreActionListener moreActionListener) {
        this.moreActionListener=moreActionListener;
    }

    @Override
    public void onNegativeClick(HighlightMessageDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPositiveClick(HighlightMessageDialog dialog) {
        dialog.dismiss();
        //删除
        moreActionListener.moreClickListener.adapter.activity.deletePoint(moreActionListener.moreClickListener.point);
    }
}
