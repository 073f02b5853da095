/*
 * Collects a side length and an angle in a dialog anchored to the bottom, and hands both to a
 * LengthAngleListener as floats. setLengthAngle presets the fields and must come before the first
 * show, since onCreate reads the stored values once. Negative presets leave a field empty. On
 * confirm, both fields must be non-blank and the angle must lie within 0 to 360; only then is the
 * listener called and the dialog closed. setDialogWidth casts the constructor's context to
 * Activity.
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
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.DecimalFormat;

public class LengthAngleDialog extends Dialog {

    private GwEditText lengthInput;
    private GwEditText angleInput;
    private TextView cancelView;
    private TextView confirmView;
    private Context context;

    /**
     * Always two decimals with at least one integer digit; e.g. 3.14159 becomes "3.14" and 7
     * becomes "7.00".
     */
    private DecimalFormat formatter = new DecimalFormat("##0.00");

    /**
     * -1 marks no preset; any negative value has the same effect in onCreate.
     */
    private double length = -1;
    private double angle = -1;

    public LengthAngleDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 提交事件回调
     */
    public interface LengthAngleListener {
        void onConfirm(float length, float angle);
    }

    private LengthAngleDialog.LengthAngleListener listener;


    public void setListener(LengthAngleDialog.LengthAngleListener listener) {
        this.listener = listener;
    }

    public void setLengthAngle(double length, double angle) {
        this.length = length;
        this.angle = angle;
    }

    /**
     * 设置dialog的窗口属性
     *
     * @param percentWidth 百分比宽度
     */
    public void setDialogWidth(Double percentWidth) {
        Window window = this.getWindow();
        // The context passed to the constructor must be an Activity for this cast. Example: a
        // display 1080 pixels wide and 0.9 give a width of 972.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * percentWidth);    // 宽度按屏幕比例设置
        // Anchors the window to the bottom edge; the height is left as the window already had it.
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p); //设置生效
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.input_length_angle_layout);

        lengthInput = (GwEditText) findViewById(R.id.et_length);
        angleInput = (GwEditText) findViewById(R.id.et_angle);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView = (TextView) findViewById(R.id.tv_confirm);

        // 设置初始值
        String s = "";
        // A preset of exactly 0 passes this check and shows "0.00"; only negatives leave the field
        // empty.
        if (length >= 0)
            lengthInput.setText(s + formatter.format(length));
        else
            lengthInput.setText("");

        if (angle >= 0)
            angleInput.setText(s + formatter.format(angle));
        else
            angleInput.setText("");

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(lengthInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "边长不能为空！");
                    lengthInput.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(angleInput.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "角度不能为空！");
                    angleInput.requestFocus();
                    return;
                }

                // StringUtil.getFloat is given -1 as its fallback; only the angle is range-checked
                // below, and the length goes to the listener as parsed.
                float length = StringUtil.getFloat(lengthInput.getText().toString().trim(), -1);
                float angle = StringUtil.getFloat(angleInput.getText().toString().trim(), -1);

                // Both bounds are inclusive: 0 and 360 pass, while 360.5 or -1 shows the range
                // toast and moves focus back to the angle field.
                if (angle > 360 || angle < 0) {
                    ToastUtil.showMsg(context, "角度值范围为0°~360°");
                    angleInput.requestFocus();
                    return;
                }

                if (listener != null)
                    listener.onConfirm(length, angle);

                // Reached only after all checks pass and the listener has run; each failed check
                // returns early and keeps the dialog open.
                dismiss();
            }
        });

    }
}
