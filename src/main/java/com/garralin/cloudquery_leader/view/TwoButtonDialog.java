package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

/**
 * 封装左右两个按钮的dialog
 */
public class TwoButtonDialog extends Dialog {

    /**
     * 用户自定义的默认一些属性值
     */
    private boolean buttonsVisible = true;
    /**
     * Stored here and applied in onCreate. Empty title or content hides the matching view.
     */
    private String title;
    private CharSequence content;
    /**
     * UI控件
     */
    private View operateDivider;//两个矩形button的分割线
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView contentView;
    private View operDivider;//上横线
    private View operLayout;//整个横向的两个矩形按钮层
    private View titleDivider;//titleview,contentview分割线
    private TextView leftButton;
    private TextView rightButton;
    /**
     * 用户行为监听器，由外层实现
     */
    private ButtonClickListener listener;

    /**
     * 构造方法
     *
     * @param context
     * @param title   dialog标题
     * @param content dialog内容
     */
    public TwoButtonDialog(Context context, String title, CharSequence content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        this.title = title;
        this.content = content;
    }

    /**
     * 设置左侧按钮文字，为空时隐藏按钮
     */
    public void setLeftButtonText(String text) {
        // leftButton and operateDivider are assigned in onCreate, so call this only after show().
        // Empty text hides the button and the divider between the buttons. Non-empty text does not
        // bring that divider back.
        if (TextUtils.isEmpty(text)) {
            leftButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(text);
        }
    }

    /**
     * 设置两个按钮是否可见，不设置默认可见
     */
    public void setButtonsVisible(boolean visible) {
        // Stored so that onCreate applies it. It is also applied at once when the views already
        // exist. This means it works both before and after show().
        this.buttonsVisible = visible;
        if (operLayout != null) {
            operDivider.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
            operLayout.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 自定义监听器，由外层实现
     *
     * @param listener
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置右侧按钮文字，为空时隐藏按钮
     */
    public void setRightButtonText(String text) {
        // Same rule as the left button: call after show(), and empty text also hides the shared
        // divider.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_content_wrap);
        // A transparent window background, so only the layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleView = (TextView) findViewById(R.id.dlg_tv_title);
        titleDivider = findViewById(R.id.dlg_title_divider);
        contentLayout = (LinearLayout) findViewById(R.id.dlg_ll_content);
        contentView = (TextView) findViewById(R.id.dlg_tv_content);
        operDivider = findViewById(R.id.dlg_oper_divider_horizontal);
        operLayout = findViewById(R.id.dlg_oper);
        leftButton = (TextView) findViewById(R.id.dlg_btn_left);
        rightButton = (TextView) findViewById(R.id.dlg_btn_right);
        operateDivider = findViewById(R.id.dlg_operate_divider);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        // The title/content divider shows only when both title and content are non-empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            titleDivider.setVisibility(View.GONE);
        } else {
            titleDivider.setVisibility(View.VISIBLE);
        }
        // Applies a setButtonsVisible call made before show().
        operDivider.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);
        operLayout.setVisibility(buttonsVisible ? View.VISIBLE : View.GONE);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks never dismiss the dialog. The listener must do that if needed.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });

    }

    public interface ButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
