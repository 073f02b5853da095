/*
 * Runs after a filter option is picked. It closes the popup, writes the choice into the header
 * label of the current record segment, then refilters that segment's list. Picking 所有 (index 0)
 * puts back the placeholder label, which the filter methods read as no filter. The position
 * indexes the option array chosen by segment and anchor, the same way PopupItemClickListener does.
 */
package com.garralin.cloudquery_leader.help;

/**
 * 关闭筛选弹窗，更新筛选条件并重新筛选列表
 */
class DelayedFilterUpdater implements Runnable {
	
	final PopupItemClickListener through;
	
	final int position;

    DelayedFilterUpdater(PopupItemClickListener through, int position) {
        this.through = through;
        this.position = position;
    }

    @Override
    public void run() {
        // Dismissing also fires the popup's dismiss listener, which restores the label's grey
        // colour and down arrow.
        through.activity.popupWindow.dismiss();

        if (through.activity.segmentIndex == 1) {
            if (through.anchor == through.activity.solveLayout) {
                // The placeholder must match the exact text filterProblems compares against, so
                // the list is shown unfiltered on that field.
                if ("所有".equals(through.activity.solveOptions[position])) {
                    through.activity.solveText.setText("解决情况");
                } else {
                    through.activity.solveText.setText(through.activity.solveOptions[position]);
                }
            } else {
                if ("所有".equals(through.activity.degreeOptions[position])) {
                    through.activity.degreeText.setText("严重程度");
                } else {
                    through.activity.degreeText.setText(through.activity.degreeOptions[position]);
                }
            }
            through.activity.filterProblems();
        } else if (through.activity.segmentIndex == 2) {
            if (through.anchor == through.activity.cloudSolveLayout) {
                if ("所有".equals(through.activity.solveOptions[position])) {
                    through.activity.cloudSolveText.setText("解决情况");
                } else {
                    through.activity.cloudSolveText.setText(through.activity.solveOptions[position]);
                }
            } else {
                if ("所有".equals(through.activity.errorTypeOptions[position])) {
                    through.activity.cloudErrorTypeText.setText("错误类型");
                } else {
                    through.activity.cloudErrorTypeText.setText(through.activity.errorTypeOptions[position]);
                }
            }
            through.activity.filterCloudErrors();
        }
    }
}
