/*
 * A Robolectric test that hosts the parcel basic-info fragment in a bare FragmentActivity and asks
 * checkChange whether anything was edited. It is asked right after the view is built, with only
 * one of three fields holding a value.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertFalse;

import androidx.fragment.app.FragmentActivity;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigGdhcJbxxFragmentTest {

    /** A parcel's basic-info page opened and left untouched has no edits to save, though some of its texts are empty. */
    @Test
    public void anUntouchedPageWithEmptyTextsHasNoEdits() {
        // Three fields are named f_ydbh, f_zlwz and f_dcdw. Only the first gets a value at 31, so
        // the other two never have setValue called and their texts stay empty.
        List<TaskField> fields = new ArrayList<>();
        for (String name : new String[]{"f_ydbh", "f_zlwz", "f_dcdw"}) {
            TaskField field = new TaskField();
            field.f_fieldname = name;
            fields.add(field);
        }
        fields.get(0).setValue("620102001");
        ConfigTaskTuban parcel = new ConfigTaskTuban();
        parcel.setTaskFields(fields);
        // setup() takes the activity to resumed, so commitNow at 36 creates the fragment's view
        // synchronously before checkChange reads it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigGdhcJbxxFragment form = new ConfigGdhcJbxxFragment(new ConfigTaskInfo(), parcel);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        // No input happens between opening and this call. A true here could only come from the
        // page treating the never-set fields as differing from what it shows.
        assertFalse(form.checkChange());
    }
}
