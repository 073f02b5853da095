/*
 * Shows a two-button confirmation dialog without a title bar and forwards each button tap to an
 * OnButtonClickListener. Neither button dismisses the dialog, so the listener must close it.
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

public class UnfinishedDialog extends Dialog {
    public UnfinishedDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept for setSize, which casts it to Activity, so this dialog has to be created with an
        // Activity context when setSize is used.
        this.context = context;

    }

    private OnButtonClickListener listener;
    private Context context;

    public void setButtonListener(OnButtonClickListener listener) {
        this.listener = listener;
    }


    public interface OnButtonClickListener {

        void onConfirm();
        void onCancel();
    }


    /**
     * Both arguments are fractions of the default display size; for example, width 0.9 on a
     * 1080-pixel-wide display gives (int) 972.0 = 972 pixels, with fractions truncated.
     */
    public void setSize(Double width, Double height) {
        Window window = getWindow();
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();

        p.height = (int) (d.getHeight() * height);
        p.width = (int) (d.getWidth() * width);
        window.setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.un_finished_dialog);


        TextView ok = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);

        ok.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set; the same holds for the cancel button
                // below.
                if (listener != null) {
                    listener.onConfirm();
                }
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


}
