package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a confirm button, and a cancel button when a callback is given. The int given
 * with the context is a dialog theme (style resource) or the title (string resource). The callback
 * hears true for confirm, false for cancel; either button closes the dialog. Type 3 shows the
 * message as a warning (red).
 */
public class ConfirmDialog extends Dialog {

    public interface Callback {
        void onResult(boolean confirm);
    }

    private final Callback callback;
    private final TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public ConfirmDialog(Context context, int styleOrTitleRes, String message) {
        this(context, styleOrTitleRes, message, null, false);
    }

    public ConfirmDialog(Context context, int styleOrTitleRes, String message, Callback callback) {
        this(context, styleOrTitleRes, message, callback, true);
    }

    /**
     * cancelable: the dialog also closes (as a cancel) on back and on a touch outside.
     */
    public ConfirmDialog(Context context, int styleOrTitleRes, String message, Callback callback, boolean cancelable) {
        super(context, isStyle(context, styleOrTitleRes) ? styleOrTitleRes : 0);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        if (styleOrTitleRes != 0 && !isStyle(context, styleOrTitleRes)) {
            TextView title = text(context.getString(styleOrTitleRes), 17, "#222222");
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        messageView = text(message, 15, "#333333");
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (callback != null) {
            TextView cancel = negativeButton = button("取消", "#666666", false);
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        }
        buttons.addView(positiveButton = button("确定", "#2F86FA", true), new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnCancelListener(dialog -> {
            if (ConfirmDialog.this.callback != null) {
                ConfirmDialog.this.callback.onResult(false);
            }
        });
    }

    /** a notice with a message and a confirm button */
    public ConfirmDialog(Context context, String message) {
        this(context, 0, message);
    }

    public ConfirmDialog setType(int type) {
        if (type == 3) {
            messageView.setTextColor(Color.parseColor("#FF4D4F"));
        }
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    /** The cancel button's label; it has one only when a callback was given. */
    public ConfirmDialog setNegativeText(String text) {
        if (negativeButton != null) {
            negativeButton.setText(text);
        }
        return this;
    }

    private static boolean isStyle(Context context, int resId) {
        try {
            return resId != 0 && "style".equals(context.getResources().getResourceTypeName(resId));
        } catch (Exception e) {
            return false;
        }
    }

    private TextView text(String text, int sp, String color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView button(String label, String color, final boolean confirm) {
        TextView view = text(label, 16, color);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onResult(confirm);
                }
            }
        });
        return view;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
