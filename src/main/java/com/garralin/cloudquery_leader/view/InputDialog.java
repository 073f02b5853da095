/*
 * Dialog that shows a message as a title above an editable text field, with confirm and cancel
 * buttons. The constructor fixes the message and an integer type that picks the title's styling.
 * The setters for the listener and button labels must be called before the dialog is created,
 * because onCreate reads those fields only once. setDialogSize scales the window against the
 * display size. onCreate styles the title, hides the title or the button divider when their texts
 * are null, and wires the buttons to the listener, with confirm passing the field's current text.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.List;

public class InputDialog extends Dialog {
    private Context context;
    private InputDialogListener listener;
    private String message;
    private EditText contentEdit;
    /**
     * These are the default button labels. Setting either one to null through setButtonTexts hides
     * that button.
     */
    private String confirmText = "确定";
    private String cancelText = "取消";
    private int messageType;
    /**
     * These are read only for message type 4, where the first occurrence of each word in the
     * message is colored red.
     */
    private List<String> highlightWords = null;
    /**
     * A value of -1 pins the title height to 49 dp with zero weight. The default 0 keeps the
     * layout's own sizing.
     */
    private float titleFixedHeight = 0;
    /**
     * The same rule applies to the button row: -1 fixes its height at 49 dp, and 0 keeps the
     * layout's sizing.
     */
    private float buttonFixedHeight = 0;
    /**
     * A value of -1 keeps the EditText's gravity from the layout. Any other value is applied as
     * the gravity in onCreate.
     */
    private int gravity = -1;

    public InputDialog(Context context, String message, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.message = message;
        this.messageType = type;
    }

    public interface InputDialogListener {
        void onConfirm(InputDialog dialog, String data);

        void onCancel(InputDialog dialog);
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    public void setDialogSize(Double w, Double h) {
        Window window = getWindow();
        // The context must be an Activity, or this cast throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Tablets get 60% of the requested size. For example, a display 2000 px high with h = 0.5
        // gives 600 px on a tablet and 1000 px on a phone.
        if (PhoneUtil.isPad(context)) {
            lp.height = (int) (d.getHeight() * h * 0.6);
            lp.width = (int) (d.getWidth() * w * 0.6);
        } else {
            lp.height = (int) (d.getHeight() * h);
            lp.width = (int) (d.getWidth() * w);
        }
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_share_and_message);
        View llOperate = findViewById(R.id.dlg_logoff_operate);
        TextView tvConfirm = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView tvCancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        View llOperateDivider = findViewById(R.id.dlg_logoff_operate_divider);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        View titleDivider = (View) findViewById(R.id.title_divider);
        contentEdit = (EditText) findViewById(R.id.et_content);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Type 4 colors the highlight words, type 3 keeps the layout's text color, and types 1, 6
        // and every other value each set a fixed title color.
        switch (messageType) {
            case 4:
                // With a null message, type 4 leaves the title untouched. The null check below
                // then hides it.
                if (message == null) {
                    break;
                }
                SpannableString ssMessage = new SpannableString(message);
                if (highlightWords != null) {
                    for (String highlightWord : highlightWords) {
                        // indexOf finds only the first match, so each word is colored once. For
                        // example, in the message "abcab" the word "ab" gets a span over 0 to 2
                        // only.
                        if (message.indexOf(highlightWord) != -1)
                            ssMessage.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                                    message.indexOf(highlightWord), message.indexOf(highlightWord) + highlightWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                tvTitle.setText(ssMessage);
                break;
            case 3:
                tvTitle.setText(message);
                break;
            case 1:
                tvTitle.setTextColor(Color.parseColor("#FF6A4D"));
                tvTitle.setText(message);
                break;
            case 6:
                tvTitle.setTextColor(Color.parseColor("#ff2f86fa"));
                tvTitle.setText(message);
                break;
            default:
                tvTitle.setTextColor(Color.parseColor("#ff222222"));
                tvTitle.setText(message);
        }
        // A null message hides the title and its divider, whatever the type.
        if (message == null) {
            tvTitle.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
            //固定title高度
            if (titleFixedHeight == -1) {
                LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
                paramsTitle.height = DensityUtil.dip2px(context, 49);
                paramsTitle.weight = 0;
                tvTitle.setLayoutParams(paramsTitle);
            }
        }
        //设置重心
        if (gravity != -1) {
            contentEdit.setGravity(gravity);
        }


        // When both texts are null, only the divider is hidden here. The buttons keep the
        // visibility set in the layout.
        if ((confirmText == null) && (cancelText == null)) {
            llOperateDivider.setVisibility(View.GONE);
        } else {
            llOperateDivider.setVisibility(View.VISIBLE);
            //固定button的高
            if (buttonFixedHeight == -1) {
                LinearLayout.LayoutParams paramsOperate = (LinearLayout.LayoutParams) llOperate.getLayoutParams();
                paramsOperate.height = DensityUtil.dip2px(context, 49);
                paramsOperate.weight = 0;
                llOperate.setLayoutParams(paramsOperate);
            }
            if (confirmText == null) {
                tvConfirm.setVisibility(View.GONE);
            } else {
                tvConfirm.setVisibility(View.VISIBLE);
                tvConfirm.setText(confirmText);
            }
            if (cancelText == null) {
                tvCancel.setVisibility(View.GONE);
            } else {
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText(cancelText);
            }
        }
        // With no listener, clicks on either button do nothing. Neither handler dismisses the
        // dialog, so that is left to the listener.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(InputDialog.this, contentEdit.getText().toString());
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(InputDialog.this);
                }
            }
        });
    }
}
