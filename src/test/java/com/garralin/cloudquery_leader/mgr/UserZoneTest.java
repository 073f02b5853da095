/*
 * Signs in and waits until the region database holds code 620102. Then it opens the map's region
 * popup, taps the first row and checks the grid manager line that the main screen shows for it.
 * The harness is started inside the test and stopped by the @After method.
 */
package com.garralin.cloudquery_leader.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.db2.RegionDb;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's region button: the regions come from the region database the main screen downloads. */
@RunWith(RobolectricTestRunner.class)
public class UserZoneTest {
    private AppHarness harness;

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void aRegionChosenFromTheListShowsItsGridManagers() throws Exception {
        harness = AppHarness.start();
        MainActivity main = harness.signIn();
        // Receives any error text from the lookup; it is not read here.
        StringBuffer err = new StringBuffer();
        assertTrue("the region database came", AppHarness.settle(
                () -> RegionDb.getInstance(harness.app).getRegionByCode("620102", err) != null));
        main.findViewById(R.id.map_iv_user_zone).performClick();
        PopupWindow popup = shadowOf(harness.app).getLatestPopupWindow();
        RecyclerView regions = popup.getContentView().findViewById(R.id.view_region);
        // A fixed width and a height capped at 1920 let the list measure its rows. Layout then
        // uses the measured height, so getChildAt(0) exists.
        regions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        regions.layout(0, 0, 1080, regions.getMeasuredHeight());
        View town = regions.getChildAt(0);
        assertEquals("张掖路街道", ((TextView) town.findViewById(R.id.tv_parent_name)).getText().toString());
        town.performClick();
        TextView managers = main.findViewById(R.id.map_grid_manager);
        AppHarness.settle(() -> managers.getVisibility() == View.VISIBLE);
        // The line joins the region name, two spaces, the manager's name and the phone number.
        assertEquals("张掖路街道  李四 13800000002", managers.getText().toString());
    }
}
