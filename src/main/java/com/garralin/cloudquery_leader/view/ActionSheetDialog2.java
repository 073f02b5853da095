/*
 * Adapts the parent action sheet so callers work with string values: each addItem registers the
 * text on the parent with a code of 0 and a wrapping listener that reports a SheetItem holding the
 * caller's text and value. The create and cancel setters delegate to the parent and return this
 * subtype, so calls can be chained.
 */
package com.garralin.cloudquery_leader.view;

import android.content.Context;

/**
 * The action sheet whose items carry a string value instead of an int code.
 */
public class ActionSheetDialog2 extends ActionSheetDialog {

    public interface ItemClickListener {
        void onItemClick(SheetItem item);
    }

    public static class SheetItem {
        public String text;
        public String value;

        public SheetItem(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    public ActionSheetDialog2(Context context) {
        super(context);
    }

    @Override
    public ActionSheetDialog2 create() {
        super.create();
        return this;
    }

    @Override
    public ActionSheetDialog2 setCancelable(boolean cancel) {
        super.setCancelable(cancel);
        return this;
    }

    @Override
    public ActionSheetDialog2 setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog2 addItem(String text, String value, SheetItemColor color, final ItemClickListener listener) {
        final SheetItem item = new SheetItem(text, value);
        // The parent's item always gets code 0, so the value exists only in the captured
        // SheetItem. With a null listener, a click reports nothing.
        super.addItem(text, 0, color, new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog.SheetItem sheetItem) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return this;
    }
}
