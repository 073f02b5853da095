// Stand-in for the maker's QR scanner library (com.garralin.zxing, not in the tree and not served).
// The scanner screen reads codes from the camera, a device that cannot be had here: it says so and
// returns at once without a result (RESULT_CANCELED, no "codedContent" extra).
package com.garralin.zxing.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "没有可用的摄像头，无法扫码", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
