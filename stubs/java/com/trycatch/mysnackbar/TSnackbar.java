// Stand-in for the TSnackbar library (com.trycatch.mysnackbar, not served by any registry): a
// short message dropped in from the top of a view. Here the message is shown as a toast on the
// view's context; kind, direction and height are kept but draw nothing.
package com.trycatch.mysnackbar;

import android.view.View;
import android.widget.Toast;

public class TSnackbar {
    private final View view;
    private final CharSequence text;
    private final int duration;
    private Prompt prompt;

    private TSnackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(view, text, duration);
    }

    public TSnackbar setMinHeight(int statusBarHeight, int actionBarHeight) {
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        this.prompt = prompt;
        return this;
    }

    public void show() {
        Toast.makeText(view.getContext(), text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
