/*
 * Captures a drawn signature and publishes it as a Base64 string of a quality-100 JPEG. It sends
 * the string on the app's RxBus under the action "endSign" and does not return a result to a
 * caller. Unlike the size-limited signature screen, it applies no size limit. On any exception it
 * clears the pad and shows a failure toast.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignView;

import java.io.ByteArrayOutputStream;

public class SignActivity3 extends Activity
{
    private SignView signView;
    private TextView okButton, resetButton, titleText;
    private LinearLayout titleBackLayout;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        // The activity is registered with the collector on create and removed in onDestroy.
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
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A null image from the signature view makes the OK tap do nothing.
                Bitmap bit = signView.getImage();
                if (bit != null)
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // There is no shrinking step: the full-quality JPEG is encoded and sent
                    // however large it is.
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    try
                    {
                        if (!bit.isRecycled())
                        {
                            // The bitmap is recycled only after its bytes are copied out by
                            // toByteArray above.
                            bit.recycle();
                        }
                        // Listeners on the RxBus singleton for "endSign" receive the string;
                        // finish runs only if encoding and sending throw nothing.
                        RxBus.getInstance().sendDataActoin(Base64Codec.encode(bytes), "endSign");
                        finish();

                    } catch (Exception e)
                    {
                        // On failure, the reset listener clears the pad before the toast asks the
                        // user to try again.
                        resetButton.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity3.this, "签名失败，请稍后再试");
                    }

                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reset clears the drawing and hides the image view.
                signView.clear();
                imageView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        // These lifecycle methods only log under the tag "haha" besides calling super; onDestroy
        // also unregisters from the collector.
        Log.i("haha", "SignActivity onDestroy  " + this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.i("haha", "SignActivity onPause: " + this.toString());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("haha", "SignActivity onResume: " + this.toString());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i("haha", "SignActivity onStart: " + this.toString());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i("haha", "SignActivity onStop: " + this.toString());
    }
}
