package com.garroto.vmssdk.tieta;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a single tap from a double tap on a view: a second tap within 300 ms is a double tap,
 * otherwise the tap is reported as single once that time has passed.
 */
public class MyClickListener implements View.OnTouchListener {

    private static final int TIMEOUT = 300;

    public interface MyClickCallBack {
        void oneClick();

        void doubleClick();
    }

    private final MyClickCallBack callBack;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int clickCount = 0;

    public MyClickListener(MyClickCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (clickCount == 1) {
                handler.postDelayed(() -> {
                    if (clickCount == 1) {
                        callBack.oneClick();
                    }
                    clickCount = 0;
                }, TIMEOUT);
            } else if (clickCount == 2) {
                handler.removeCallbacksAndMessages(null);
                clickCount = 0;
                callBack.doubleClick();
            }
        }
        return true;
    }
}
