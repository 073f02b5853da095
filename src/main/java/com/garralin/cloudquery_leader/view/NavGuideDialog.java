/*
 * Lets the user pick one of two navigation options in a title-less dialog and passes the choice to
 * a NavGuideListener as 1 or 2. Each option tap closes the dialog first and then calls the
 * listener, while the close icon only dismisses. The option taps call the listener directly, so
 * setListener has to be called before the dialog is shown.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;

/**
 * 导航希望使用自带引导或第三方引导dialog
 */
public class NavGuideDialog extends Dialog {
    private Context context;
    /**
     * 导航监听器，由外部实现
     */
    private NavGuideListener listener;

    public NavGuideDialog(Context contex) {
        super(contex);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题
        this.context = contex;
    }

    public void setListener(NavGuideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_guide);
        ImageView baidu = (ImageView) findViewById(R.id.iv_baidu);
        ImageView gaode = (ImageView) findViewById(R.id.iv_gaode);
        ImageView close = (ImageView) findViewById(R.id.iv_close);
        baidu.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss comes first, so the dialog is already closing when the listener receives
                // 1.
                dismiss();
                listener.onNavigate(1);//百度
            }
        });
        gaode.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same order as the first option, with 2 as the value.
                listener.onNavigate(2);//高德
            }
        });
        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface NavGuideListener {
        /**
         * Receives only 1 or 2, one value for each option view in the layout.
         */
        void onNavigate(int type);//1百度//2高德
    }
}
