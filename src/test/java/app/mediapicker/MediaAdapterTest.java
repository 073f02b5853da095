/*
 * Builds a MediaAdapter over a few Media items and binds its cells through bind. The test then
 * taps thumbnails to check the cell labels and the choice rules. The adapter's last two
 * constructor arguments act as the count limit and the size limit, shown by which taps these
 * checks refuse.
 */
package app.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.dmcbig.mediapicker.entity.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.mediapicker.ui.MediaAdapter;

/** The picker grid's choice rules: a tap toggles a medium, within the count and size limits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaAdapterTest {

    /**
     * Creates a holder under a new FrameLayout parent with view type 0, then binds it to the given
     * position.
     */
    private MediaAdapter.MediaViewHolder bind(MediaAdapter adapter, int position) {
        MediaAdapter.MediaViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void aVideoCellShowsItsFileSize() {
        Media video = new Media("/sdcard/v.mp4", "v.mp4", 1, 3, 512, 1, "DCIM");
        MediaAdapter adapter = new MediaAdapter(new ArrayList<>(Arrays.asList(video)),
                RuntimeEnvironment.getApplication(), null, 1, 1000);
        // A video cell shows the medium's size of 512 in bytes in its duration view.
        assertEquals("512B", bind(adapter, 0).durationView.getText().toString());
    }

    @Test
    public void aTapChoosesWithinTheLimitsAndATapAgainUnchooses() {
        Media small = new Media("/sdcard/a.jpg", "a.jpg", 1, 1, 50, 1, "DCIM");
        Media other = new Media("/sdcard/b.jpg", "b.jpg", 2, 1, 60, 2, "DCIM");
        Media big = new Media("/sdcard/c.mp4", "c.mp4", 3, 3, 500, 3, "DCIM");
        MediaAdapter adapter = new MediaAdapter(new ArrayList<>(Arrays.asList(small, other, big)),
                RuntimeEnvironment.getApplication(), null, 1, 100);
        final int[] calls = {0};
        adapter.setListener(new MediaAdapter.OnMediaSelectListener() {
            @Override
            public void onItemSelected(View v, Media media, ArrayList<Media> selectedMedia) {
                calls[0]++;
            }
        });

        MediaAdapter.MediaViewHolder first = bind(adapter, 0);
        first.thumbnail.performClick();
        // A first tap on the 50-byte image chooses it, and its mask is shown.
        assertEquals(Arrays.asList(small), adapter.getSelectedMedia());
        assertEquals(View.VISIBLE, first.maskView.getVisibility());

        bind(adapter, 1).thumbnail.performClick();
        // With one item already chosen, the second tap is refused and a toast explains why.
        assertEquals("the count limit refuses a second choice", 1, adapter.getSelectedMedia().size());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // Tapping the chosen item again unchooses it, which frees the count.
        first.thumbnail.performClick();
        assertTrue(adapter.getSelectedMedia().isEmpty());
        // The file is 500 bytes, over the 100 limit, so the tap is refused even though nothing is
        // chosen.
        bind(adapter, 2).thumbnail.performClick();
        assertTrue("a file over the size limit is refused", adapter.getSelectedMedia().isEmpty());
        // The listener heard only the choose and the unchoose. Neither refused tap called it.
        assertEquals(2, calls[0]);
    }
}
