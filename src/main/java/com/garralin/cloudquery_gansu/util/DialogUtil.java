/*
 * Builds ready-made dialogs with fixed Chinese titles and button labels on the support-library
 * AlertDialog. Most methods return a configured Builder that the caller must still show or create,
 * while show and showDialog display the dialog at once. Button listeners are passed through
 * unchanged, so a null listener leaves a button that only closes the dialog.
 */
package com.garralin.cloudquery_gansu.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class DialogUtil {
    /**
     * A confirmation dialog with fixed labels on both buttons; yesClick goes to the positive
     * button and noClick to the negative.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence resultMessage, DialogInterface.OnClickListener yesClick,
                                                        DialogInterface.OnClickListener noClick) {

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);

        builderDialog.setTitle("提示：");

        builderDialog.setMessage(resultMessage);

        builderDialog.setPositiveButton("确认修改", yesClick);
        builderDialog.setNegativeButton("永不修改", noClick);

        return builderDialog;

    }

    /**
     * The same dialog, with the caller choosing both button labels.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, CharSequence resultMessage,CharSequence titleYes,CharSequence titleNo, DialogInterface.OnClickListener yesClick,
                                                       DialogInterface.OnClickListener noClick) {

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);

        builderDialog.setTitle("提示：");

        builderDialog.setMessage(resultMessage);

        builderDialog.setPositiveButton(titleYes, yesClick);
        builderDialog.setNegativeButton(titleNo, noClick);

        return builderDialog;

    }

    public static AlertDialog.Builder getMessageDialog(Context context, String content, DialogInterface.OnClickListener click) {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
        builderDialog.setTitle("消息");
        builderDialog.setMessage(content);
        builderDialog.setPositiveButton("查看", click);
        // A null listener makes cancel just close the dialog.
        builderDialog.setNegativeButton("取消", null);
        return builderDialog;
    }

    public static AlertDialog.Builder getSingleChoiceDialog(Context context, String title,
                                                            String items[],
                                                            int selectedId,
                                                            DialogInterface.OnClickListener singleClick,
                                                            DialogInterface.OnClickListener ok) {

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
        // selectedId is the index of the pre-checked item, -1 for none; singleClick fires on each
        // item tap, and ok only on the confirm button.
        builderDialog.setSingleChoiceItems(items, selectedId, singleClick);
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title))
            builderDialog.setTitle(title);
        builderDialog.setPositiveButton("确定", ok);
        return builderDialog;
    }

    /**
     * 警告对话框
     *
     * @param context
     * @param content
     * @param ok
     * @return
     */
    public static AlertDialog.Builder getWarningDialog(Context context, String content, DialogInterface.OnClickListener ok) {
        // Only a positive button is added, so the dialog closes through it or by cancelling.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage(content);
        dialog.setPositiveButton("是", ok);
        return dialog;
    }

    /**
     * Shows the dialog immediately; callback.ok runs only on confirm, and cancel only dismisses.
     */
    public static void show(Context context, final OnOk callback){
        new AlertDialog.Builder(context)
                .setTitle("是否删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * setView with a layout id lets the dialog inflate the layout itself; the shown dialog is
     * returned so the caller can find its views and dismiss it.
     */
    public static AlertDialog showDialog(Context context, int layoutId){
        AlertDialog dialog=new AlertDialog.Builder(context)
                .setView(layoutId)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Callback for the confirm button of show.
     */
    public interface OnOk{
        void ok();
    }
}
