/*
 * Lets the user draw a signature and returns it to the calling screen as a Base64 JPEG string, but
 * only if it can be made small enough. The OK tap takes the bitmap from the signature view and
 * encodes it at full quality. It then lowers JPEG quality step by step, and if that is not enough
 * it decodes the JPEG again at a smaller sampled size until the bytes fit under 30 KB. The result
 * goes back through setResult with the key "sign". If any limit is still missed, the pad is
 * cleared and a toast is shown.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignView;

import java.io.ByteArrayOutputStream;

public class SignActivity2 extends Activity {

    private SignView signView;
    private TextView okButton, resetButton, titleText;
    private LinearLayout titleBackLayout;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        // The activity is added to the collector here and removed in onDestroy, so the collector
        // holds it only while it exists.
        ActivityCollector.addActivity(this);

        signView = (SignView) findViewById(R.id.sign_view);
        okButton = (TextView) findViewById(R.id.ok);
        resetButton = (TextView) findViewById(R.id.reset);
        imageView = (ImageView) findViewById(R.id.img);
        titleBackLayout = (LinearLayout) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("签名");
        bindListeners();
    }

    private void bindListeners()
    {
        titleBackLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getImage returns null the tap does nothing: no result, no toast.
                Bitmap bit = signView.getImage();
                if (bit != null) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // This quality-100 pass sets the starting size; if it is already at most 30
                    // KB, neither loop below runs.
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    //压缩图片到合适尺寸
                    int compressImageSize = 30 * 1024;//30k
                    // Quality steps by 10 down to 10, then by 1: 90, 80, …, 20, 10, 9, …, 1, so at
                    // most 18 passes.
                    int compressNum = 90;
                    while (baos.toByteArray().length > compressImageSize) {
                        baos.reset();//重置baos
                        bit.compress(Bitmap.CompressFormat.JPEG, compressNum, baos);
                        // The check comes after compressing, so quality 1 is still tried once
                        // before the loop stops, and the stream keeps that quality-1 output.
                        if (compressNum == 1)//建议能在循环外检验一下
                        {
                            break;
                        }
                        //降到10%以下后每次减1
                        if (compressNum <= 10)
                            compressNum--;
                        else
                            compressNum -= 10;
                    }

                    // This loop is reached only when even quality 1 leaves more than 30 KB. Each
                    // pass decodes the current JPEG with subsampling and encodes it again at
                    // quality 50, shrinking pixels instead of quality.
                    while (baos.toByteArray().length > compressImageSize) {
                        //循环判断如果压缩后图片是否大于30k,大于继续压缩
                        //压缩尺寸
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The division is on ints before sqrt. For 100000 bytes: 100000 / 30720 =
                        // 3, sqrt 1.73, ceil 2. For 300000 bytes: 9, sqrt 3, ceil 3.
                        Double squareRoot = Math.sqrt(baos.toByteArray().length / compressImageSize);
                        Double ceil = Math.ceil(squareRoot);
                        // The sample size is never below 2, so every pass at least halves width
                        // and height and the loop keeps shrinking.
                        if (ceil > 2) {
                            options.inSampleSize = ceil.intValue();
                        } else {
                            options.inSampleSize = 2;
                        }
                        Bitmap compressBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length, options);
                        baos.reset();
                        compressBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        //回收bitmap  便于gc
                        if (!compressBitmap.isRecycled()) {
                            compressBitmap.recycle();
                        }
                    }
                    byte[] bytes = baos.toByteArray();
                    // Both limits must hold: the JPEG at most 30 KB and its Base64 text at most 40
                    // KB. If either fails, the else branch resets the pad and shows the failure
                    // toast.
                    if (bytes.length <= compressImageSize && Base64Codec.encode(bytes).getBytes().length <= (40 * 1024)) {
                        try {
                            if (!bit.isRecycled()) {
                                // The source bitmap is recycled only now, because every compress
                                // call above reads from it.
                                bit.recycle();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("sign", Base64Codec.encode(bytes));
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            // callOnClick runs the reset listener below, clearing the pad so the
                            // user can sign again.
                            resetButton.callOnClick();
                            ToastUtil.showMsgInCenterLong(SignActivity2.this, "签名失败，请稍后再试");
                        }
                    } else {
                        resetButton.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity2.this, "签名失败，请稍后再试");
                    }
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears the drawing and hides the image view; the failure paths above reuse
                // it.
                signView.clear();
                imageView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The lifecycle overrides below only call super and log under the tag "haha"; onDestroy
        // also takes the activity out of the collector.
        Log.i("haha", "SignActivity onDestroy  " + this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("haha", "SignActivity onPause: " + this.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("haha", "SignActivity onResume: " + this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("haha", "SignActivity onStart: " + this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("haha", "SignActivity onStop: " + this.toString());
    }
}
