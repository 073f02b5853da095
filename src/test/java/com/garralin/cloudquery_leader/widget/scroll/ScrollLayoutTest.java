/*
 * Checks a scrolling panel that rests at set offsets. While exit is unsupported, setToExit leaves
 * it OPENED; once exit is enabled it reaches EXIT and then CLOSED. The view is given fixed offsets
 * and a measured, laid-out 500 by 1000 frame so its scroll positions are predictable. The closing
 * animation is then pumped by hand until the listener reports the final status.
 */
package com.garralin.cloudquery_leader.widget.scroll;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScrollLayoutTest {

    @Test
    public void panelMovesBetweenStopsAndExitOnlyWhenSupported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollLayout layout = new ScrollLayout(activity);
        // Collects each status passed to onScrollFinished, so the end of the animation can be read
        // after the loop.
        final List<ScrollLayout.Status> finished = new ArrayList<>();
        layout.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScrollProgressChanged(float progress) {
            }

            @Override
            public void onScrollFinished(ScrollLayout.Status currentStatus) {
                finished.add(currentStatus);
            }

            @Override
            public void onChildScroll(int top) {
            }
        });
        layout.setMinOffset(50);
        layout.setMaxOffset(400);
        layout.setExitOffset(100);
        // Measuring and laying out before any move gives the panel its 1000-pixel height, which
        // the scroll positions asserted below depend on.
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 500, 1000);

        layout.setToExit();
        assertEquals(ScrollLayout.Status.OPENED, layout.getCurrentStatus());
        // The asserted -600 equals -(1000 - 400), the layout height less the max offset.
        assertEquals(-600, layout.getScrollY());

        layout.setIsSupportExit(true);
        layout.setToExit();
        assertEquals(ScrollLayout.Status.EXIT, layout.getCurrentStatus());
        layout.setToClosed();
        assertEquals(ScrollLayout.Status.CLOSED, layout.getCurrentStatus());
        // Runs the main looper's pending work for up to a second before the animation is stepped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The loop ends once the scroll reaches -50, the negated min offset, or once two finished
        // callbacks have arrived, whichever comes first.
        while (layout.getScrollY() != -50 && finished.size() < 2) {
            layout.computeScroll();
        }
        assertEquals(-50, layout.getScrollY());
        assertEquals(ScrollLayout.Status.CLOSED, finished.get(finished.size() - 1));
    }
}
