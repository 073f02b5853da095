/*
 * Two-button message dialog built on the dlg_content_wrap_top layout, with a hidden title divider
 * and left-aligned content. The title and content given to the constructor are applied in
 * onCreate, and an empty value hides that section. setLeftText and setRightText change views
 * directly, so they work only after onCreate has found them, which means after show(). Taps go to
 * TwoButtonListener and do not close the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class TwoButtonDialog2 extends Dialog {

    private Context context;

    private String title;

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    private LinearLayout contentContainer;

    private View titleDivider;
    private View operateDivider;

    /**
     * Stored as a CharSequence, so styled text passed as the message keeps its spans when shown.
     */
    private CharSequence content;

    private TwoButtonListener listener;

    public TwoButtonDialog2(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = message;
    }

    /**
     * An empty text hides the left button and the divider. Otherwise the divider appears only if
     * the right button is visible too, so the line is drawn only between two buttons.
     */
    public void setLeftText(String leftText) {
        if (TextUtils.isEmpty(leftText)) {
            leftButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            operateDivider.setVisibility(rightButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            leftButton.setText(leftText);
        }
    }

    public void setListener(TwoButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setLeftText, with the divider depending on whether the left button is visible.
     */
    public void setRightText(String rightText) {
        if (TextUtils.isEmpty(rightText)) {
            rightButton.setVisibility(View.GONE);
            operateDivider.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            operateDivider.setVisibility(leftButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            rightButton.setText(rightText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_content_wrap_top);


        titleView = (TextView) this.findViewById(R.id.dlg_tv_title);
        titleDivider = (View) this.findViewById(R.id.dlg_title_divider);

        contentContainer = (LinearLayout) this.findViewById(R.id.dlg_ll_content);
        contentView = (TextView) this.findViewById(R.id.dlg_tv_content);

        leftButton = (TextView) this.findViewById(R.id.dlg_btn_left);
        rightButton = (TextView) this.findViewById(R.id.dlg_btn_right);
        operateDivider = (View) this.findViewById(R.id.dlg_operate_divider);


        // The title divider stays hidden even when a title is shown, and the content is always
        // left-aligned, whatever the XML sets.
        titleDivider.setVisibility(View.GONE);
        contentView.setGravity(Gravity.LEFT);

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        //content
        if (TextUtils.isEmpty(content)) {
            contentContainer.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }

        // Neither handler dismisses the dialog; the listener must call dismiss itself.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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



    public interface TwoButtonListener {
        public void onLeftButtonClick();
        public void onRightButtonClick();
    }


}
