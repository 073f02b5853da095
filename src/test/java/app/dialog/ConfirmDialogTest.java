/*
 * Shows a ConfirmDialog twice with one callback: the first time it is closed with the 确定 button,
 * the second time it is cancelled. The test then checks that the callback heard true and then
 * false, in that order.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmDialogTest {

    @Test
    public void callbackHearsConfirmAndCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> results = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity, 0, "需要打开系统定位开关", new ConfirmDialog.Callback() {
            @Override
            public void onResult(boolean confirm) {
                results.add(confirm);
            }
        });
        dialog.show();
        // Pressing 确定 must report true.
        click(dialog.getWindow().getDecorView(), "确定");
        dialog.show();
        // Cancelling the dialog must report false rather than staying silent.
        dialog.cancel();
        // Android delivers a dialog's cancel through a message on the main looper, so the looper
        // is drained before the results are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The order is checked too: the confirm answer first, the cancel answer second.
        assertEquals("[true, false]", results.toString());
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text matches exactly,
     * returning performClick's result. It returns false if no view matches. The test ignores that
     * result, so a missing button shows up only as a missing true in the results.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
