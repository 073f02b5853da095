/*
 * Shows a title-less confirm dialog with a title, optional content and OK and cancel buttons, and
 * reports the taps to a LogoffListener. The constructor stores the texts and onCreate applies
 * them, so setContentGravity only takes effect when called before the first show. Neither button
 * dismisses the dialog; the listener decides. setDialogSize scales the window against the display
 * and needs an Activity context.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class LogoffDialog extends Dialog {

    private String title;
    private String content;
    /**
     * -1 keeps the layout's own gravity; any other value is passed to setGravity on the content
     * text.
     */
    private int gravity = -1;
    /**
     * 用户行为监听器，由外层实现
     */
    private LogoffListener listener;
    private Context context;

    /**
     * 构造方法
     *
     * @param content dialog内容
     * @param title   dialog标题
     */
    public LogoffDialog(Context context, String content, String title) {
        super(context);
        // Window features must be requested before setContentView, so this happens in the
        // constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        this.context = context;
        this.title = title;
        this.content = content;
    }

    public void setContentGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 自定义监听器，由外层实现
     *
     * @param listener
     */
    public void setListener(LogoffListener listener) {
        this.listener = listener;
    }

    /**
     * 设置dialog宽高
     *
     * @param w
     * @param h
     */

    public void setDialogSize(Double w, Double h) {
        Window window = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Both sides are fractions of the display, width first in the parameters; e.g. w 0.75 and
        // h 0.5 on a 1080 by 1920 display give 810 by 960.
        p.height = (int) (d.getHeight() * h);   // 高度按屏幕比例设置
        p.width = (int) (d.getWidth() * w);    // 宽度按屏幕比例设置
        window.setAttributes(p); //设置生效
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_logoff);
        TextView ok = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        TextView dialogTitle = (TextView) findViewById(R.id.tv_title);
        TextView dialogContent = (TextView) findViewById(R.id.tv_content);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_content);
        // The title is set even when null, which leaves the title view empty.
        dialogTitle.setText(title);
        // Only null hides the whole content block; an empty string keeps it visible with no text.
        if (this.content == null) {
            ll.setVisibility(View.GONE);
        } else {
            dialogContent.setText(this.content);
            if (gravity != -1) dialogContent.setGravity(gravity);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }


    public interface LogoffListener {
        void onCancel();

        void onConfirm();
    }

}
