/*
 * Robolectric tests of two checks in the homestead survey form. The first calls ID-number
 * validation on a bare fragment. The other two drive a MeasurePopup through its own views: a typed
 * point count must be saved as named measures into a task field's JSON, and a tap on a scan
 * thumbnail must reach the popup's listener. Each test builds its own activity and popup, so the
 * tests share no state.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.MeasurePopup;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigZjdWy3FragmentTest {

    /** The homestead form keeps an ID number only in its 15-digit or 18-character forms. */
    @Test
    public void idNumberFormsTheFormAccepts() {
        ConfigZjdWy3Fragment form = new ConfigZjdWy3Fragment();
        // Accepted forms: 18 digits, 17 digits followed by an X in either case, and the 15-digit
        // form.
        assertTrue(form.personIdValidation("620102198001011234"));
        assertTrue(form.personIdValidation("62010219800101123X"));
        assertTrue(form.personIdValidation("62010219800101123x"));
        assertTrue(form.personIdValidation("620102800101123"));
        // Rejected: 16 digits fits neither length, an X anywhere but last fails, and so does the
        // empty string.
        assertFalse(form.personIdValidation("6201021980010112"));
        assertFalse(form.personIdValidation("6201021980010112X3"));
        assertFalse(form.personIdValidation(""));
    }

    /** A registered plot whose stored measures hold no points saves as many points as its count, in ring order. */
    @Test
    public void aRegisteredPlotCountSavesItsPointsInOrder() {
        // The popup is built against the activity's content view, so a set-up activity has to
        // exist first.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeasurePopup popup = new MeasurePopup(activity, (ViewGroup) activity.findViewById(android.R.id.content));
        List<TaskField> fields = new ArrayList<>();
        // f_id gives the plot its id, "p1". f_zdkzxx and f_fwkzxx each hold measure JSON with only
        // an mj entry and no point list, which is the case under test.
        for (String name : new String[]{"f_id", "f_zdkzxx", "f_fwkzxx"}) {
            TaskField field = new TaskField();
            field.f_fieldname = name;
            field.setValue(name.equals("f_id") ? "p1" : "{\"mj\":\"120\"}");
            fields.add(field);
        }
        ConfigTaskTuban task = new ConfigTaskTuban();
        task.setTaskFields(fields);
        // updateData is overridden to report success, so saving never reaches a real table. The
        // empty string and "zjd" are only passed on to the constructor.
        popup.setTask(task, true, true, new ConfigTaskDataManager(activity, "", "zjd") {
            @Override
            public synchronized boolean updateData(ConfigTaskTuban tbData, String where, String[] whereArgs) {
                return true;
            }
        });
        ((EditText) popup.getContentView().findViewById(R.id.gsEt)).setText("12");
        popup.getContentView().findViewById(R.id.title_right_tv).performClick();

        List<String> names = new ArrayList<>();
        // The saved JSON is read back from index 1 of the list, which is f_zdkzxx in the loop's
        // order, and the name of each point is collected.
        for (JZDMeasuerBean point : JSON.parseObject((String) fields.get(1).getValue(), KZInfoBean.class).getBeen()) {
            names.add(point.getName());
        }
        // Each name pairs a point with the next one, so T1T2 is followed by T2T3. The last entry,
        // index 11 of 12, closes the ring back to T1, which shows that 12 entries were written.
        assertEquals("T1T2(米)", names.get(0));
        assertEquals("T2T3(米)", names.get(1));
        assertEquals("T12T1(米)", names.get(11));
    }

    /** Tapping a plot's first local scan opens the viewer at that scan. */
    @Test
    public void aTappedLocalScanOpensTheViewerAtThatScan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MeasurePopup popup = new MeasurePopup(activity, (ViewGroup) activity.findViewById(android.R.id.content));
        ConfigTaskTuban task = new ConfigTaskTuban();
        task.setTaskFields(new ArrayList<TaskField>());
        // No data manager is given, because this test only taps a scan and never saves.
        popup.setTask(task, true, true, null);
        // Two local scans are set for type 0. Only the first one is tapped, so a recorded position
        // of 0 can only come from that tap.
        popup.setScanImages(0, new ArrayList<>(Arrays.asList(new Media(), new Media())));
        final List<Integer> shown = new ArrayList<>();
        popup.setListener(new MeasurePopup.MeasureListener() {
            @Override
            public void onSelectScan(int type) {
            }

            @Override
            public void onShowImgs(List<Media> datas, int position, int type, boolean isON) {
                shown.add(position);
            }

            @Override
            public void onSave() {
            }
        });
        RecyclerView scans = popup.getContentView().findViewById(R.id.scanRecycler);
        // A RecyclerView creates no child views until it is measured and laid out, so this is done
        // by hand before getChildAt(0) can be clicked.
        scans.measure(1080, 400);
        scans.layout(0, 0, 1080, 400);
        scans.getChildAt(0).performClick();
        // Exactly one callback was received, and it carried position 0.
        assertEquals("[0]", shown.toString());
    }
}
