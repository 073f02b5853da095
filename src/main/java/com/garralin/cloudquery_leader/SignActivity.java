/*
 * Captures a signature and shrinks it under 30 KB in two stages: first by lowering the JPEG
 * quality, then, if it is still too big, by decoding at a smaller sample size and recompressing at
 * quality 50 until it fits. The result intent echoes the optional request code and field name from
 * the launching intent, carries the Base64 bytes and is broadcast. On success the bitmap is
 * recycled and the screen closes; an exception clears the pad and shows a failure toast instead.
 * The activity registers with ActivityCollector in onCreate and removes itself in onDestroy.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignView;
import app.base64.Base64Codec;

import java.io.ByteArrayOutputStream;

public class SignActivity extends Activity {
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
        // The action comes in the "sign" extra, the same key that later holds the Base64 result.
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

                    if (!TextUtils.isEmpty(signAction))
                        i.setAction(signAction);
                    else
                        i.setAction("com.leader.sign_result");
                    //这里对bitmap进行压缩
                    int quality = 90;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The first pass is at quality 100. The loop then tries 90 down to 10 in steps
                    // of 10, then 9 down to 1, and stops at the first output of at most 30720
                    // bytes.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    while (baos.toByteArray().length > 30 * 1024) { //循环判断如果压缩后图片是否大于30kb,大于继续压缩

                        baos.reset();//重置baos即让下一次的写入覆盖之前的内容

                        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);//如果不满足，则按照质量每次减少10

                        // The loop ends after the pass at quality 1 whatever the size, and the
                        // scaling stage below takes over.
                        if (quality == 1)
                            break;
                        if (quality > 10)
                            quality -= 10;
                        else {
                            quality--;// 质量降到10及以下后每次减1
                        }
                    }
                    // 按缩放比例对图片进行缩放
                    while (baos.toByteArray().length > 30 * 1024) {

                        // Reached only when even quality 1 left the JPEG above 30 KB.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Integer division happens before the square root. 102400 bytes / 30720 =
                        // 3, sqrt 1.73, ceil 2, so the sample size is 2; 307200 bytes gives 10,
                        // ceil(3.16) = 4. Values at or below 2 are raised to 2, so every pass at
                        // least halves width and height.
                        Double ss = Math.ceil(Math.sqrt(baos.toByteArray().length / (30 * 1024)));
                        options.inSampleSize = ss > 2 ? ss.intValue() : 2;
                        // Decodes the current JPEG bytes, not the original bitmap, so each pass
                        // shrinks the previous result further.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos
                                        .toByteArray().length,
                                options);
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                        // The temporary bitmap is freed on every pass; only the compressed bytes
                        // in baos are kept.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }

                    }
                    byte[] sign = baos.toByteArray();
                    if (sign.length > 30 * 1024) {
                        resetButton.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity.this, "签名失败，请稍后再试");
                        return;
                    }
                    // Any exception while encoding or sending clears the pad and shows the failure
                    // toast, leaving the screen open for another try.
                    try {
                        i.putExtra("sign", Base64Codec.encode(sign));
                        // A broadcast limited to this app's own package, unlike the local helper used in Sign2Activity.
                        i.setPackage(getPackageName());
                        sendBroadcast(i);
                        // The source bitmap is recycled only after the broadcast has been sent.
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                        finish();
                    } catch (Exception e) {
                        resetButton.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity.this, "签名失败，请稍后再试");
                    }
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
