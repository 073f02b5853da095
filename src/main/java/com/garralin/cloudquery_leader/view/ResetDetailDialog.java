/*
 * Dialog that shows the reject time, description and remark of one ResetDetail and closes when the
 * OK view is tapped. The texts are filled in onCreate from the object given to the constructor, so
 * later changes to that object do not reach a dialog that is already open.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;

public class ResetDetailDialog extends Dialog {

    private Context context;
    private ResetDetail detail;
    private TextView rejectTimeView,descriptionView,remarkView;
    private View okView;

    /**
     * The detail must not be null, because onCreate calls its getters without a check.
     */
    public ResetDetailDialog( Context context,ResetDetail detail) {
        super(context);
        this.context = context;
        this.detail = detail;
    }
    /**
     * Sets the window width to a fraction of the display width, e.g. 720 px times 0.9 gives 648
     * px; the context must be an Activity for the cast.
     */
    public void setWidthRatio(Double widthRatio) {
        Window window = this.getWindow();
        Display display = ((Activity)this.context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = (int)(display.getWidth() * widthRatio);
        window.setAttributes(wlp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_detail);
        rejectTimeView = findViewById(R.id.tv_rejectTime);
        descriptionView = findViewById(R.id.tv_description);
        remarkView = findViewById(R.id.tv_remark);
        okView = findViewById(R.id.view_ok);

        rejectTimeView.setText(detail.getRejectTime());
        descriptionView.setText(detail.getDescription());
        remarkView.setText(detail.getRemark());

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
