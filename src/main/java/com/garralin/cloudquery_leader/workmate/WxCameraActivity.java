/*
 * Asks the device's camera app for a photo as soon as it is created, and finishes with a result
 * once that app answers. onActivityResult takes the small bitmap the camera returns in the "data"
 * extra, writes it as a JPEG at quality 90 into the temporary folder and returns the file's path.
 * A missing picture, a failed capture or a failed write ends with RESULT_CANCELED.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture for a chat with the device's camera app and hands it back to the caller:
 * CODE_MODE 0 (a picture; 1 would be a video) and CODE_RESULT_PATH, the saved file. Without a
 * camera app, or when the shot is cancelled, it returns RESULT_CANCELED.
 */
public class WxCameraActivity extends Activity {
    private static final int CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showMsg(this, "没有可用的相机");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // After a recreation the pending capture still answers into onActivityResult, so the
        // capture is launched only on the first creation.
        if (savedInstanceState == null) {
            startActivityForResult(capture, CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is read before the checks, so a missing intent or missing extras just leave picture
        // null and take the cancel path.
        Bitmap picture = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (requestCode != CAPTURE || resultCode != RESULT_OK || picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FileUtil.mkDirs(SurveyApp.TEMP_PATH);
        // The current time in ms keeps the file names of successive shots apart.
        File file = new File(SurveyApp.TEMP_PATH, "wx_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ToastUtil.showMsg(this, "照片保存失败：" + e.getMessage());
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("CODE_MODE", 0);
        result.putExtra("CODE_RESULT_PATH", file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
