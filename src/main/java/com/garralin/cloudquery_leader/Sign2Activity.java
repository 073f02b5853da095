/*
 * Reads an optional request code, field name and broadcast action from the launching intent,
 * registers with ActivityCollector and shows a SignView pad. The OK button turns the drawing into
 * a JPEG by stepping the quality down, puts it Base64-encoded into a result intent that echoes the
 * request code and field name, sends it, recycles the bitmap and closes the screen. The reset
 * button clears the pad, and the lifecycle callbacks only log.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.view.SignView;
import app.base64.Base64Codec;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;

/**
 * Signature capture that returns the drawing as a Base64 JPEG, aiming for 30 KB, inside a
 * broadcast. Unlike SignActivity it sends through LocalBroadcastManager and has no downscaling
 * pass.
 */
public class Sign2Activity extends Activity {
    /**
     * -1 marks that no request code was supplied; in that case nothing is echoed back.
     */
    private int requestCode = -1;
    private String fieldName = null;
    private String signAction;//广播名称
    private SignView signView;
    private TextView okButton;
    private TextView resetButton;
    private ImageView previewImage;
    private LinearLayout titleBack;
    private TextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        requestCode = getIntent().getIntExtra("REQUESTCODE", -1);
        fieldName = getIntent().getStringExtra("f_fieldName");//若要广播收到时区分图片字段
        // The action arrives in the "sign" extra, and the same key later carries the Base64
        // signature in the result intent.
        signAction = getIntent().getStringExtra("sign");
        ActivityCollector.addActivity(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        signView = (SignView) findViewById(R.id.sign_view);
        okButton = (TextView) findViewById(R.id.ok);
        resetButton = (TextView) findViewById(R.id.reset);
        previewImage = (ImageView) findViewById(R.id.img);
        titleBack = (LinearLayout) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("签名");
    }

    private void bindListeners() {
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Bitmap bm = signView.getImage();
                // A null image leaves the screen open and sends nothing.
                if (null != bm) {
                    Intent i = new Intent();
                    if (requestCode != -1) {
                        i.putExtra("REQUESTCODE", requestCode);
                    }
                    if (!TextUtils.isEmpty(fieldName)) {
                        i.putExtra("f_fieldName", fieldName);
                    }

                    // Without a supplied action the result goes out as "com.leader.sign_result".
                    if (!TextUtils.isEmpty(signAction))
                        i.setAction(signAction);
                    else
                        i.setAction("com.leader.sign_result");
                    //这里对bitmap进行压缩
                    int quality = 90;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The first pass always uses quality 100; the loop below runs only if that
                    // output is over 30 KB.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // Qualities tried are 90, 80, …, 10, then 9, 8, …, 1, so at most 18 more
                    // passes. For example, if quality 70 gives 28 KB, the loop stops and that
                    // output is kept.
                    while (baos.toByteArray().length > 30 * 1024) { //循环判断如果压缩后图片是否大于30kb,大于继续压缩

                        baos.reset();//重置baos即让下一次的写入覆盖之前的内容

                        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);//如果不满足，则按照质量每次减少10

                        // After the pass at quality 1 the loop ends whatever the size, and that
                        // output is sent even if it is still above 30 KB.
                        if (quality == 1)
                            break;
                        if (quality > 10)
                            quality -= 10;
                        else {
                            quality--;// 质量降到10及以下后每次减1
                        }
                    }
                    i.putExtra("sign", Base64Codec.encode(baos.toByteArray()));
                    // Only receivers registered with LocalBroadcastManager get this result.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                    // The bitmap is recycled only after its bytes are encoded and the broadcast is
                    // sent.
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }

                    finish();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                signView.clear();
                previewImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("haha", "SignActivity onResume: " + this.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("haha", "SignActivity onPause: " + this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("haha", "SignActivity onStop: " + this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("haha", "SignActivity onStart: " + this.toString());
    }

    @Override
    protected void onDestroy() {
        Log.i("haha", "SignActivity onDestroy  " + this.toString());
        super.onDestroy();
        // Pairs with addActivity in onCreate, so a later finishAll no longer sees this instance.
        ActivityCollector.removeActivity(this);
    }
}
