/*
 * Shows an animated image in a title-less dialog that closes itself after the movie length plus
 * 200, or when its text view is tapped. setGifType and setGifResId must be called before the first
 * show, because onCreate reads them once to pick the movie. On dismiss, types 1 and 2 record a
 * flag in the "gif" shared preferences, so callers can tell that animation was already shown.
 */
package com.garralin.cloudquery_leader.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;

public class GifDialog extends Dialog {
    /**
     * Any other value shows only gifResId, if set, and stores no flag on dismiss.
     */
    private int gifType = 0;// 1或2：显示默认动图，关闭时记录已显示
    private int gifResId = 0;
    private Context context;

    public GifDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题
        this.context = context;
    }

    public void setGifType(int gifType) {
        this.gifType = gifType;
    }

    public void setGifResId(int resId) {
        this.gifResId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alg_gif);

        MyGifView gif = (MyGifView) findViewById(R.id.gif);
        if (gifType == 1 || gifType == 2) {
            gif.setMovieResource(R.drawable.timg);
        }

        // Checked after the type branch, so a non-zero id replaces the default animation even for
        // types 1 and 2; type 1 with an id still records isHome.
        if (gifResId != 0) {
            gif.setMovieResource(gifResId);
        }
        TextView qd = (TextView) findViewById(R.id.gif_tv);
        qd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 定时器销毁
        Handler handler = new Handler();
        // The delay adds 200 to what getMovieTime reports; e.g. a movie time of 1500 gives 1700. A
        // tap that closes the dialog earlier leaves this callback pending, and it calls dismiss
        // again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, gif.getMovieTime() + 200);  //根据读取的Gif长度决定显示时长
        // dismiss事件监听
        setOnDismissListener(new OnDismissListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPreferences sp = context.getSharedPreferences("gif", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();// 获取编辑器
                if (gifType == 1) {
                    editor.putBoolean("isHome", true);
                } else if (gifType == 2) {
                    editor.putBoolean("isNewAdd", true);
                }
                // commit writes synchronously; for other types the editor is still committed, with
                // no changes.
                editor.commit();
            }
        });
    }
}
