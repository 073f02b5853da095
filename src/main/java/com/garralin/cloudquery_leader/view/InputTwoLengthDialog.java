/*
 * Asks for one or two side lengths in meters and returns them as floats through
 * LengthInputListener. onCreate looks up the views and shows the second row only in two-length
 * mode. The confirm button checks that each visible field is not blank and returns early with a
 * toast and focus on the empty field, so the dialog stays open. On success, and on cancel, the
 * dialog closes itself.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 输入两个长度的对话框
 */
public class InputTwoLengthDialog extends Dialog {

    private Context context;

    private TextView lengthLabel1;
    private GwEditText lengthInput1;

    private LinearLayout secondRow;
    private TextView lengthLabel2;
    private GwEditText lengthInput2;

    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * When true, only one field is shown and its value is reported as both lengths, so a square
     * side of 5 arrives as (5, 5).
     */
    private boolean singleLength;

    private LengthInputListener listener;

    public InputTwoLengthDialog(Context context) {
        this(context, false);
    }

    public InputTwoLengthDialog(Context context, boolean singleLength) {
        super(context);
        this.context = context;
        this.singleLength = singleLength;

    }

    public void setListener(LengthInputListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an Activity, since the screen width is read from its WindowManager. A
     * ratio of 0.9 on a 1080px screen gives 972px. The window is also pinned to the bottom of the
     * screen.
     */
    public void setWidthRatio(Double widthRatio) {
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (d.getWidth() * widthRatio); // 宽度按屏幕宽度的比例设置
        lp.gravity = Gravity.BOTTOM;

        dialogWindow.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.input_two_length_layout);

        //初始化
        lengthLabel1 = this.findViewById(R.id.tv_length1);
        lengthInput1 = this.findViewById(R.id.et_length1);

        secondRow = this.findViewById(R.id.ll_line2);
        lengthLabel2 = this.findViewById(R.id.tv_lenght2);
        lengthInput2 = this.findViewById(R.id.et_length2);
        cancelButton = this.findViewById(R.id.tv_cancel);
        confirmButton = this.findViewById(R.id.tv_confirm);


        if (singleLength) {
            secondRow.setVisibility(View.GONE);
            lengthLabel1.setText("边长（m）");
            lengthInput1.setHint("请输入边长");
        } else {
            secondRow.setVisibility(View.VISIBLE);
            lengthLabel1.setText("边长1（m）");
            lengthInput1.setHint("请输入边长1");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before onCancel runs, so the listener sees it already
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float length1;
                float length2;

                if (singleLength) {
                    // Blankness is judged after trim, so input of only spaces is rejected the same
                    // as empty input.
                    if (TextUtils.isEmpty(lengthInput1.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "边长不能为空！");
                        lengthInput1.requestFocus();
                        return;
                    } else {
                        // -1 is the fallback passed to StringUtil.getFloat, and the same number is
                        // used for both lengths.
                        float ll = StringUtil.getFloat(lengthInput1.getText().toString().trim(), -1);
                        length1 = ll;
                        length2 = ll;
                    }
                } else {

                    if (TextUtils.isEmpty(lengthInput1.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "边长1不能为空！");
                        lengthInput1.requestFocus();
                        return;
                    }


                    if (TextUtils.isEmpty(lengthInput2.getText().toString().trim())) {
                        ToastUtil.showMsg(context, "边长2不能为空！");
                        lengthInput2.requestFocus();
                        return;
                    }


                    // Both fields are checked for blankness before either is parsed, so a missing
                    // second length stops the dialog before anything is read.
                    length1 = StringUtil.getFloat(lengthInput1.getText().toString().trim(), -1);
                    length2 = StringUtil.getFloat(lengthInput2.getText().toString().trim(), -1);
                }

                // The listener runs before dismiss, unlike on cancel, so it can still use the
                // dialog while handling the lengths.
                if (listener != null) {
                    listener.onLengthsConfirmed(length1, length2);
                }
                dismiss();
            }
        });

    }

    public interface LengthInputListener {
        public void onLengthsConfirmed(float length1, float length2);

        public void onCancel();
    }


}
