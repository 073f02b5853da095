/*
 * Fills the layout with the user's name and id from app and draws the QR bitmap produced by
 * qrCode. qrCode is static and package-visible, so it can build a code without this screen.
 */
package com.garralin.cloudquery_leader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The signed-in user's QR card: name, id and a QR code of "user:" + id, the text a scanner hands
 * to searchWorkGroupInfoToServer to find this user.
 */
public class PersonQRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qr);
        setTitle("我的二维码名片");
        ((TextView) findViewById(R.id.activity_qr_username)).setText(app.getUserName());
        ((TextView) findViewById(R.id.activity_qr_userid)).setText(app.getUserID());
        // An encoding failure is only logged; the image view stays empty while the name and id are
        // still shown.
        try {
            ((ImageView) findViewById(R.id.activity_qr_iv)).setImageBitmap(qrCode("user:" + app.getUserID(), 480));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    static Bitmap qrCode(String text, int size) throws WriterException {
        // Requests a square matrix of size by size modules. The loops below read only coordinates
        // 0 to size-1.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // RGB_565 has no alpha and uses two bytes a pixel, which is enough for black and white. At
        // 480 that is 460,800 bytes.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
