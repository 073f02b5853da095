/*
 * Builds AlertDialog builders with fixed Chinese titles and button labels for confirmation,
 * message, single-choice and warning prompts, and leaves calling show() to the caller. Two more
 * helpers build and show a dialog at once. show() asks whether to delete and runs OnOk.ok() only
 * on the positive button. showDialog displays a layout resource and returns the dialog so the
 * caller can close it.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class DialogUtil {
    /**
     * Each button dismisses the dialog after its listener runs, and a null listener simply
     * dismisses it.
     */
    public static AlertDialog.Builder getMessageDialog(Context netParameterActivity, CharSequence msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(netParameterActivity);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton("确认修改", okListener);
        builder.setNegativeButton("永不修改", noListener);
        return builder;
    }

    /**
     * Same as the two-listener form, except that the caller chooses both button labels.
     */
    public static AlertDialog.Builder getMessageDialog(Context netParameterActivity, CharSequence msg, CharSequence okString, CharSequence noString, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(netParameterActivity);
        builder.setTitle("提示：");
        builder.setMessage(msg);
        builder.setPositiveButton(okString, okListener);
        builder.setNegativeButton(noString, noListener);
        return builder;
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    public static AlertDialog.Builder getMessageDialog(Context netParameterActivity, String msg, DialogInterface.OnClickListener dialogInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(netParameterActivity);
        builder.setTitle("消息");
        builder.setMessage(msg);
        builder.setPositiveButton("查看", dialogInterface);
        builder.setNegativeButton("取消", null);
        return builder;
    }

    /**
     * Item clicks go to dialogInterface and leave the dialog open; only the positive button closes
     * it, after calling okListener. checkedItem is the preselected index, or -1 for none, and a
     * null or empty msg leaves the dialog without a title.
     */
    public static AlertDialog.Builder getSingleChoiceDialog(Context netParameterActivity, String msg, String[] items, int checkedItem, DialogInterface.OnClickListener dialogInterface, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(netParameterActivity);
        builder.setSingleChoiceItems(items, checkedItem, dialogInterface);
        if (!TextUtils.isEmpty(msg)) {
            builder.setTitle(msg);
        }
        builder.setPositiveButton("确定", okListener);
        return builder;
    }

    /**
     * Offers only a positive button, so apart from cancelling, that button is the way out.
     */
    public static AlertDialog.Builder getWarningDialog(Context context, String info, DialogInterface.OnClickListener dialogInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(info);
        builder.setPositiveButton("是", dialogInterface);
        return builder;
    }

    /**
     * Builds and shows the dialog at once; onOk is called without a check, so it must be non-null
     * by the time the positive button is pressed.
     */
    public static void show(Context context, final OnOk onOk) {
        new AlertDialog.Builder(context)
                .setTitle("是否删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onOk.ok();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    /**
     * Callback that show() runs when the user confirms.
     */
    public interface OnOk {
        void ok();
    }

    /**
     * contentView is a layout resource id that the dialog inflates. The dialog is already showing
     * when it is returned, and the caller is responsible for dismissing it.
     */
    public static AlertDialog showDialog(Context context, int contentView) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(contentView)
                .create();
        dialog.show();
        return dialog;
    }
}
