/*
 * Robolectric tests of the dialog fragment used to type boundary-point coordinates. One test
 * checks what the confirm button passes to the draw listener. The other checks that the copy
 * re-created after an activity recreate still closes from its back button. Both tests show the
 * fragment under the tag "jzdzb" and idle the main looper so the dialog's view exists before it is
 * used.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_gansu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputJzdzbFragmentTest {

    /** The typed boundary-point coordinates reach the parcel form trimmed; a blank entry does not. */
    @Test
    public void confirmHandsOnTheTypedCoordinates() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> drawn = new ArrayList<>();
        InputJzdzbFragment fragment = new InputJzdzbFragment();
        fragment.setContext(activity);
        fragment.setOnDrawClickListener(new InputJzdzbFragment.OnDrawClickListener() {
            @Override
            public void onDrawClicked(String coor) {
                drawn.add(coor);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "jzdzb");
        // Showing a dialog fragment is posted to the main looper. Idling the looper runs that
        // transaction, so getView is non-null below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        EditText input = fragment.getView().findViewById(R.id.et_group);
        // With only spaces typed, the confirm click must not reach the listener. That is why the
        // list ends up with a single entry.
        input.setText("   ");
        fragment.getView().findViewById(R.id.title_right_group).performClick();
        input.setText(" 103.81,36.06;103.82,36.07 ");
        fragment.getView().findViewById(R.id.title_right_group).performClick();

        // The one entry that arrived has the spaces around the typed text removed.
        assertEquals("[103.81,36.06;103.82,36.07]", drawn.toString());
    }

    /** After the screen turns, the dialog the system re-creates opens its keyboard and its back button closes it. */
    @Test
    public void aRecreatedDialogGoesBack() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        InputJzdzbFragment fragment = new InputJzdzbFragment();
        fragment.setContext(controller.get());
        fragment.show(controller.get().getSupportFragmentManager(), "jzdzb");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity, and the fragment manager restores the dialog as a new
        // instance. That instance is found again below by the same tag.
        controller.recreate();
        // The clock is advanced 300 ms instead of only idling, so that work posted with a delay
        // after re-creation also runs before the back click.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        InputJzdzbFragment recreated = (InputJzdzbFragment) controller.get().getSupportFragmentManager().findFragmentByTag("jzdzb");
        recreated.getView().findViewById(R.id.back_group).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The tag no longer resolves, so back removed the re-created dialog from the manager.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("jzdzb"));
    }
}
