/*
 * Robolectric tests of two tab form fragments across a screen turn. Each test adds a fragment
 * tagged "tab", built from an empty TabTaskInfo, recreates the activity, and asserts the fragment
 * found again by that tag has a view. On recreation AndroidX restores the fragment as a new
 * instance through its no-argument constructor, so the arguments passed here do not reach it.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.FragmentActivity;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigTaskTab2FragmentTest {

    /** After the screen turns, the tab form the system re-creates opens again. */
    @Test
    public void aRecreatedTabFormOpens() {
        TabTaskInfo tab = new TabTaskInfo();
        // The fields and infos lists are empty but non-null, so the form has nothing to render.
        tab.fields = new ArrayList<>();
        tab.infos = new ArrayList<>();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The tag is the only handle on the restored fragment, because the instance created here
        // is discarded on recreate.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConfigTaskTab2Fragment(new ConfigTaskInfo(), tab, false), "tab").commitNow();

        // recreate destroys the activity and builds a new one. controller.get() then returns the
        // new activity.
        controller.recreate();

        // A non-null view means the restored fragment reached view creation in the new activity
        // without the constructor's data.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("tab").getView());
    }

    /** The older tab form, re-created by the system after the screen turns, opens again too. */
    @Test
    public void aRecreatedOlderTabFormOpens() {
        TabTaskInfo tab = new TabTaskInfo();
        tab.fields = new ArrayList<>();
        tab.infos = new ArrayList<>();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConfigTaskTabFragment(new ConfigTaskInfo(), tab, false), "tab").commitNow();

        controller.recreate();

        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("tab").getView());
    }
}
