/*
 * Turns a TextView into a hold-to-talk button that drives the shared AudioRecorder and a
 * RecordDialog. A long press starts the recorder, and its onRecordStart callback posts
 * MSG_AUDIO_PREPARED. Handling that message shows the dialog and starts a timer thread, which adds
 * 0.1 s every 100 ms and posts MSG_VOICE_CHANGED to refresh volume and countdown. Dragging out of
 * bounds switches to the cancel state; lifting the finger then reports the length and file through
 * OnRecordFinishListener, discards the file, or shows a too-short tip, and reset() clears
 * everything. The UI thread and the timer thread share isRecording, time and timerThread.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.DensityUtil;

import app.util.FileUtil2;

public class AudioRecordButton extends TextView implements AudioRecorder.RecordListener {

    private RecordDialog dialog;
    private AudioRecorder recorder;
    /**
     * Set when the prepared message is handled; on release the reported length is the wall-clock
     * milliseconds since then, divided by 1000.
     */
    private long startTime;//开始录音的时间

    /**
     * Message codes handled by handler; MSG_RESET_TIP, declared further down, belongs to the same
     * set.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_TIME_UP = 4;

    /**
     * Button states; setState ignores a request for the current state, so repeated move events do
     * not redo the text and dialog changes.
     */
    private static final int STATE_NORMAL = 1;
    /** 正在录音 */
    private static final int STATE_RECORDING = 2;
    /** 取消录音 */
    private static final int STATE_WANT_TO_CANCEL = 3;

    private int state = STATE_NORMAL;

    /** 开始录音 */
    private volatile boolean isRecording = false;

    /**已经录音时间*/
    private volatile float time = 0;

    /**
     * Identifies the one timer allowed to count: reset() nulls it, and a timer that no longer
     * matches stops at its next check.
     */
    private volatile Thread timerThread;

    /**时间是否用完*/
    private boolean timeUp = false;

    /** 录音的最大时间 */
    private int maxRecordTime = 60;

    Context appContext;

    private Vibrator vibrator;
    /**
     * Once fewer than this many whole seconds remain, updateCountdown shows the remaining time and
     * vibrates once.
     */
    private int warnSeconds = 10;
    /**
     * Limits the warning vibration to one per recording; reset() clears it.
     */
    boolean vibrated;

    /**
     * Defaults to true and changes only through setHasRecordPromission; when it is false, a long
     * press does nothing.
     */
    private boolean hasPermission = true;
    private Drawable drawableLeft;
    private int drawableWidth;
    private int drawableHeight;
    private int drawablePosition; //1表示左上右下4个位置的0,2表示1   3表示2  4表示3
    /**
     * Tells a release after a long press apart from a plain tap; it is set before the recorder
     * starts and cleared by reset().
     */
    private boolean longPressed;//长按标志

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        // Runs after appContext is assigned because initAttributes converts its default sizes
        // through it.
        initAttributes(context, attrs);

        dialog = new RecordDialog(getContext());

        String dir_path = FileUtil2.getRecordDirPath(appContext);
        // getInstance keeps the directory from its first call, so setDirPath applies this button's
        // path; setListener likewise replaces any earlier listener, making this button the one
        // that receives onRecordStart.
        recorder = AudioRecorder.getInstance(dir_path);
        recorder.setDirPath(dir_path);
        recorder.setListener(this);

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!hasRecordPermission()) {
                    return true;
                }
                else {
                    try {
                        // start() catches its own IllegalStateException and IOException and
                        // returns false, so the state still moves to recording; isRecording then
                        // stays false and the release takes the too-short branch.
                        longPressed = true;
                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }

                    // isRecording is only set when the posted prepared message is handled, so here
                    // showHangUp is normally skipped and the dialog is shown by the handler
                    // instead.
                    setState(STATE_RECORDING);
                    return false;
                }
            }
        });
    }

    public interface OnAudioTouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private OnAudioTouchListener touchListener;

    public void setOnAudioTouchListener(OnAudioTouchListener listener) {
        touchListener = listener;
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    // 计时器
    private Runnable readRecordTimeThread = new Runnable() {
        @Override
        public void run() {
            // The loop ends once isRecording is cleared or reset() has replaced timerThread.
            while (isRecording && Thread.currentThread() == timerThread) {
                try {
                    // With maxRecordTime 60 this fires after about 600 ticks of 100 ms;
                    // MSG_TIME_UP is posted once and the thread ends.
                    if (time > maxRecordTime) {
                        handler.sendEmptyMessage(MSG_TIME_UP);
                        return;
                    } else {
                        Thread.sleep(100);
                        // Checks again after sleeping, so a timer that was reset during its sleep
                        // adds nothing to the cleared time.
                        if (Thread.currentThread() != timerThread) {
                            return;
                        }
                        time += 0.1F;
                        handler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    }
                } catch (InterruptedException e) {
                    // An interrupt only skips one tick; the loop conditions are then checked
                    // again.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the thread that created the view; every dialog and recorder call the timer triggers
     * goes through here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    dialog.show();

                    // isRecording must be true before the thread starts, or its loop would end at
                    // once.
                    isRecording = true;
                    timerThread = new Thread(readRecordTimeThread);
                    timerThread.start();

                    startTime = System.currentTimeMillis();
                    break;
                // Posted 1200 ms after a too-short release so the tip stays visible before the
                // dialog closes.
                case MSG_RESET_TIP:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case MSG_VOICE_CHANGED:
                    updateCountdown();
                    // With 7 levels, getVolume maps an amplitude of 0 to 1 and 16384 to
                    // 7*16384/32768+1 = 4.
                    dialog.setVolume(recorder.getVolume(7));
                    break;
                case MSG_TIME_UP:
                    timeUp = true;
                    dialog.dismiss();
                    // Reports the timer's own counter rather than wall-clock time, and needs
                    // finishListener to have been set.
                    recorder.stop();
                    finishListener.onRecordFinish(time, recorder.getFilePath());
                    // reset() clears longPressed, so the finger's later release takes the
                    // plain-tap branch and reports nothing further.
                    reset();
                    break;
            }
        }
    };

    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            switch (state) {
                case STATE_NORMAL:
                    setText(appContext.getString(R.string.long_click_record));
                    break;
                case STATE_RECORDING:
                    setText(R.string.hang_up_finsh);
                    if (isRecording) {
                        dialog.showHangUp();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setText(R.string.release_cancel);
                    dialog.showCancel();
                    break;
            }
        }
    }

    private void vibrate2() {
        vibrator = (Vibrator) appContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 100 ms and vibrates 400 ms, twice; -1 means the pattern does not repeat.
        long[] patter = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(patter, -1);
    }


    private void reset() {
        isRecording = false;
        // Nulling timerThread makes any running timer exit at its next identity check.
        timerThread = null;
        setState(STATE_NORMAL);
        longPressed = false;
        time = 0;
        timeUp = false;
        vibrated = false;
    }

    private void updateCountdown() {
        // The cast truncates: with maxRecordTime 60 and time 50.3, 9.7 becomes 9, which is below
        // warnSeconds 10.
        int tempTime = (int) (maxRecordTime - time);
        if (tempTime < warnSeconds) {
            if (!vibrated) {
                vibrated = true;
                // 震动提示
                vibrate2();
            }
            dialog.getTextView().setText("还可以说" + tempTime + "秒  ");
        }
    }

    private boolean isOutside(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        // Since y < 0 already covers y < -30, any point above the top edge is outside, while up to
        // 30 px below the bottom still counts as inside; on a 100 px tall button y = 120 is inside
        // and y = 131 is outside.
        if (y < 0
                || y < -30
                || y > getHeight() + 30
                || x < 0
                || x > width
        ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRecordStart() {
        // Called from recorder.start() on the caller's thread; posting defers the dialog and timer
        // setup to the handler.
        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    private AudioRecordButton.OnRecordFinishListener finishListener;

    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
        invalidate();
    }

    /**
     * 供外部调用的接口
     * 录音结束时能够获取录音长度
     */
    public interface OnRecordFinishListener {
        public void onRecordFinish(float recordTime, String audioPath);
    }

    /**
     * 设置录音完毕的监听
     * @param finishListener
     */
    public void setAudioFinishRecorderListener(AudioRecordButton.OnRecordFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * 是否有录音权限
     * @return
     */
    public boolean hasRecordPermission() {
        return this.hasPermission;
    }

    /**
     * 设置是否有录音权限
     * @param hasRecordPromission
     */
    public void setHasRecordPromission(boolean hasRecordPromission) {
        this.hasPermission = hasRecordPromission;
    }

    private static final int MSG_RESET_TIP = 0x112;

    @Override
    public boolean onPreDraw() {
        return false;
    }

    /**
     * 初始化自定义的属性
     * @param context
     * @param attrs
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index within the styleable array: 0 drawable, 1 height, 2 width,
        // 3 position; sizes default to 20 dp and the position to 3.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, com.garralin.cloudquery_gansu.R.styleable.v);
        drawableLeft = typedArray.getDrawable(0);
        drawableWidth = typedArray.getDimensionPixelOffset(2, DensityUtil.dip2px(appContext, 20));
        drawableHeight = typedArray.getDimensionPixelOffset(1, DensityUtil.dip2px(appContext, 20));
        drawablePosition = typedArray.getInt(3, 3);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Positions 1 to 4 fill the left, top, right and bottom slots; the default 3 puts the
        // drawable on the right, and any other value sets none.
        switch (drawablePosition){
            case 1:
                setCompoundDrawables(drawableLeft, null, null, null);
                break;
            case 2:
                setCompoundDrawables(null, drawableLeft, null, null);
                break;
            case 3:
                setCompoundDrawables(null, null, drawableLeft, null);
                break;
            case 4:
                setCompoundDrawables(null, null, null, drawableLeft);
                break;
        }
    }

    /**制定录音按钮的大小*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds run horizontally from 16 dp to drawableWidth px; at density 2 with the 20 dp
        // defaults that is 32 to 40 px, and 0 to 40 px vertically.
        if (drawableLeft != null) {
            int width = drawableWidth;
            int height = drawableHeight;
            //此处单位换算为px
            drawableLeft.setBounds(DensityUtil.dip2px(appContext, 16), 0, width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchDown();
                }
                Log.i("录音", "record-->7" + "<---");
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until the prepared message has set isRecording.
                if (isRecording) {
                    if (!isOutside(x, y)) {
                        // After time is up, moving back inside the button does not restore the
                        // recording text.
                        if (!timeUp) {
                            setState(STATE_RECORDING);
                        }
                    } else {
                        setState(STATE_WANT_TO_CANCEL);
                    }
                }
                Log.i("录音", "record-->7" + "<---");
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchUp();
                }

                if (!longPressed) {
                    //只单击了一下停止录音
                    Log.i("录音", "record-->1" + "<---");
                    reset();
                } else {
                    // A recording that never prepared, or that has under 0.8 s of timer time,
                    // counts as too short: the file is deleted and the tip closes 1200 ms later.
                    if (!isRecording  || time < 0.8F) {
                        Log.i("录音", "record-->2" + "<---");
                        dialog.showShort();
                        recorder.cancel();
                        handler.sendEmptyMessageDelayed(MSG_RESET_TIP, 1200);
                    } else if (state == STATE_RECORDING) { // 正在录音的时候松手，表示完成录音
                        // The handler has already reported and reset a time-up, so this returns
                        // before a second report.
                        if (timeUp) {
                            return super.onTouchEvent(event);
                        }

                        dialog.dismiss();
                        recorder.stop();
                        Log.i("录音", "record-->3" + "<---");
                        if (finishListener != null) {
                            Log.i("录音", "record-->4" + "<---");

                            //获取录音秒数
                            long interval = System.currentTimeMillis();
                            // Float division keeps fractions, so 2750 ms is reported as 2.75.
                            float second = (interval - startTime) / 1000F;
                            finishListener.onRecordFinish(second, recorder.getFilePath());
                        }
                    } else if (state == STATE_WANT_TO_CANCEL) { // 想要取消
                        Log.i("录音", "record-->5" + "<---");
                        recorder.cancel();
                        dialog.dismiss();
                    }

                    // Every long-press branch ends here, except the time-up early return.
                    reset();
                    Log.i("录音", "record-->7" + "<---");
                }
                break;
            default:
                Log.i("录音", "record-->7" + "<---");
                break;
        }
        // Passing each event on to TextView lets it detect the long press that starts recording.
        return super.onTouchEvent(event);
    }
}
