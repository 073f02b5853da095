/*
 * Builds its layout in code: a centred vertical column holding the state text, a horizontal bar
 * and the tip text. show always starts in the recording state with the tip cleared. showCancel and
 * showShort swap the state text and hide the bar, and showHangUp brings the bar back. The
 * recording button drives these calls and writes the tip itself through getTextView.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The tip shown while AudioRecordButton records: a state line (recording, release to cancel, too
 * short), the volume as a bar of 7 levels, and a text line the button fills with the seconds left.
 */
public class RecordDialog extends Dialog {
    private final TextView stateText;
    private final ProgressBar volumeBar;
    private final TextView tipText;

    public RecordDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(40, 40, 40, 40);
        stateText = new TextView(context);
        volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 7 matches the level range setVolume takes, so level 7 fills the bar and
        // level 1 shows a seventh of it.
        volumeBar.setMax(7);
        tipText = new TextView(context);
        root.addView(stateText);
        root.addView(volumeBar, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(tipText);
        setContentView(root);
        // Touches outside the dialog don't close it while a recording is under way.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        showHangUp();
        tipText.setText("");
        super.show();
    }

    /** level runs from 1 to 7 (AudioRecorder.getVolume(7)). */
    public void setVolume(int level) {
        volumeBar.setProgress(level);
    }

    public void showHangUp() {
        stateText.setText("手指上滑，取消发送");
        volumeBar.setVisibility(TextView.VISIBLE);
    }

    public void showCancel() {
        stateText.setText("松开手指，取消发送");
        // INVISIBLE rather than GONE keeps the bar's space, so the dialog keeps its size when the
        // state changes.
        volumeBar.setVisibility(TextView.INVISIBLE);
    }

    public void showShort() {
        // May be called while the dialog is closed. It then opens it through super.show, which
        // skips this class's show, so the state is not reset to showHangUp and the tip text is
        // kept.
        if (!isShowing()) {
            super.show();
        }
        stateText.setText("录音时间过短");
        volumeBar.setVisibility(TextView.INVISIBLE);
    }

    public TextView getTextView() {
        return tipText;
    }
}
