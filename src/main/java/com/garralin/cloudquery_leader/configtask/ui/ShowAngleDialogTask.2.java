package com.garralin.cloudquery_leader.configtask.ui;

import android.view.Window;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.view.EditDialog;

import java.util.List;

/**
 * Opens the angle dialog for one vertex label. It keeps the point list, index and polygon ID for
 * AngleInputListener.
 */
class ShowAngleDialogTask implements Runnable {
    final int angleIndex;
    final String polygonId;
    final List posList;
    final String text;
    final TextClickListener listener;

    ShowAngleDialogTask(TextClickListener listener, List list, int i, String str, String str2) {
        this.listener = listener;
        this.posList = list;
        this.angleIndex = i;
        this.polygonId = str;
        this.text = str2;
    }

    @Override // java.lang.Runnable
    public void run() {
        EditDialog dialog = new EditDialog(this.listener.owner.mContext, "请输入角度（°）", 2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButtonTexts("取消", "确定");
        dialog.setListener(new AngleInputListener(this, dialog));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = 81;
        window.setAttributes(lp);
        dialog.setInputType(8194);
        dialog.show();
        // The last character of the label is dropped before editing, so "90°" becomes "90". The
        // label must not be empty.
        dialog.setText(this.text.substring(0, this.text.length() - 1));
        dialog.setSizeRatio(0.85d, 0.25d);
    }
}
