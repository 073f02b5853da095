/*
 * Dialog with no title that shows a QR image and a close button. onCreate decodes the qrBytes
 * field when it is set, otherwise the app's stored QR code buffer, and leaves the image empty when
 * neither holds bytes.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;

public class QrCodeDialog extends Dialog {

    SurveyApp	app		=	null;
    PubDef.GwBytes qrBytes = null;
    public QrCodeDialog(Context context, Application application) {
        super(context);
        // Called in the constructor because a window feature must be requested before
        // setContentView runs in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (SurveyApp)application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_qr);
        Button btnClose = findViewById(R.id.dlg_qr_btn_close);
        ImageView iv = findViewById(R.id.dlg_qr_iv);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // qrBytes is checked first, so a value set on this field before the dialog is shown
        // replaces the app-level code.
        if(qrBytes!=null){
            iv.setImageBitmap(BitmapFactory.decodeByteArray(qrBytes.buf, 0, qrBytes.buf.length));
        }
        else {
            // Both the holder and its buffer are checked, because decodeByteArray reads
            // buf.length.
            if (app.getRQCode() != null && app.getRQCode().buf != null) {
                iv.setImageBitmap(BitmapFactory.decodeByteArray(app.getRQCode().buf, 0, app.getRQCode().buf.length));
            }
        }
    }
}
