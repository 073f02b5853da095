/*
 * Builds a numeric EditDialog anchored at the bottom centre and wires it to AngleInputListener. It
 * prefills the dialog with the label text minus its last character. Each constructor fills both
 * the index/angleIndex pair and the angleText/text pair with the same values, and sets the other
 * listener to null. AngleInputListener tells the two sources apart by which listener is null.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.view.EditDialog;

import java.util.List;

/**
 * Opens the angle dialog for one vertex label. AngleTextClickListener (ConfigGzlqPlotScreenShotMgr)
 * or TextClickListener (ConfigZjdCompPlotAreaMgr) posts it to the UI thread; the other is null.
 */
class ShowAngleDialogTask implements Runnable {
    final List posList;
    final int index;
    final String polygonId,angleText;
    final AngleTextClickListener clickListener;

    ShowAngleDialogTask(AngleTextClickListener listener,List list,int index,String id,
                        String content) {
        this.clickListener = listener;
        this.posList = list;
        this.index = index;
        this.polygonId = id;
        this.angleText = content;
        this.angleIndex = index;
        this.text = content;
        this.listener = null;
    }

    public void run() {
        // The context comes from the manager of whichever listener is non-null.
        final EditDialog editDialog = new EditDialog(clickListener != null ? clickListener.mgr.mContext : listener.owner.mContext, "请输入角度（°）", 2);
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setButtonTexts("取消", "确定");

        editDialog.setListener(new AngleInputListener(ShowAngleDialogTask.this,editDialog));
        Window window = editDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editDialog.show();
        // setText is called after show. It drops the label's last character, so a 4-character
        // label leaves 3. An empty label would make substring throw.
        editDialog.setText(angleText.substring(0,angleText.length()-1));
        editDialog.setSizeRatio(0.85, 0.25);
    }

    /**
     * These copies exist for the TextClickListener path, where AngleInputListener reads angleIndex
     * instead of index.
     */
    final int angleIndex;

    final String text;

    final TextClickListener listener;

    ShowAngleDialogTask(TextClickListener listener, List list, int index, String id, String content) {
        this.listener = listener;
        this.posList = list;
        this.angleIndex = index;
        this.polygonId = id;
        this.text = content;
        this.index = index;
        this.angleText = content;
        this.clickListener = null;
    }
}
