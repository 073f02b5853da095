/*
 * Shows a full-width dialog with title, content, tip and two buttons, and forwards the taps to a
 * ConfirmListener through onOk and onNo. onCreate removes the title bar, sets the layout with a
 * transparent background and then looks up the views in initView. Neither button dismisses the
 * dialog, so closing is up to the listener.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garralin.mobile.R;

public class ImageLoseDialog extends Dialog{
    private TextView okView;
    private TextView noView;
    private ConfirmListener listener;
    private TextView titleView;
    private TextView contentView;
    private TextView tipView;

    public ImageLoseDialog(Context context) {
        super(context);
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(com.garroto.vmssdk.R.id.content);
        okView = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.ok);
        noView = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.no);
        tipView = (TextView) findViewById(com.garralin.cloudquery_gansu.R.id.tip);
        // The listener is read when the tap happens, so setListener may be called before or after
        // show.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onOk();
                }
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onNo();
                }
            }
        });
    }

    /**
     * contentView is looked up in onCreate, so this can only be called after the dialog has been
     * shown.
     */
    public void setContent(String content){
        contentView.setText(content);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener{
         void onNo();
         void onOk();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.garralin.cloudquery_gansu.R.layout.img_lose_dialog_layout);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows; the
        // width fills the window and the height follows the content.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }
}
