/*
 * Robolectric tests of the auto-built basic-info fragment. The first writes a two-row enumeration
 * table to a database file and registers that file with EnumDataManager. It then opens the page
 * for one list field, picks the second row from the popup, and checks that the stored value, the
 * shown text and checkChange all follow the pick. The second test checks that refreashTbmj leaves
 * the page's auto_ui container with one control for its one field. Both tests go through open,
 * which commits the fragment synchronously so its view exists before any assertion.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigTaskAutoJbxxFragmentTest {

    /** A land type picked from the basic-info page's list is an edit, so leaving the parcel saves it. */
    @Test
    public void aValuePickedFromTheListIsAnEditToSave() throws Exception {
        File enums = new File(RuntimeEnvironment.getApplication().getCacheDir(), "enums.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(enums, null);
        // Both inserted rows sit under dictionary 900 with f_level 1 and f_pid -1. Their codes are
        // '01' and '02', and the field's f_dicno "900" at 87 ties the field to them.
        db.execSQL("create table tbdm_enumeratordomain (f_id int, f_dicno int, f_corder int, f_remark text, f_level int,"
                + " f_code text, f_pid int, f_name text)");
        db.execSQL("insert into tbdm_enumeratordomain values (1, 900, 1, '', 1, '01', -1, '耕地'), (2, 900, 2, '', 1, '02', -1, '园地')");
        // The handle is closed before EnumDataManager.init, which receives only the file path.
        db.close();
        EnumDataManager.init(RuntimeEnvironment.getApplication(), enums.getPath());
        TaskField landType = new TaskField();
        landType.f_fieldname = "f_dllx";
        landType.f_alias = "地类";
        landType.f_isbase = 1;
        // With f_isbase 1 and SING_ONE_LEVEL, the field shows on this page as a control whose
        // click opens a popup list.
        landType.f_displaytype = AutoUICommom.SING_ONE_LEVEL;
        landType.f_dicno = "900";
        // The start value "01" is the first row's code, so the page shows that row's name, which
        // is the text clicked at 92.
        landType.setValue("01");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigTaskAutoJbxxFragment form = open(activity, landType);
        // Baseline check: before any click the page reports no edit.
        assertFalse(form.checkChange());
        AppHarness.click(activity, "耕地");
        // The popup opened by the click at 92 is the latest one Robolectric recorded for the
        // application.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // AppHarness.settle is given the check that the popup shows the second row's name before
        // that row is clicked.
        AppHarness.settle(() -> AppHarness.shows(list.getContentView(), "园地"));
        AppHarness.clickable(AppHarness.find(list.getContentView(), "园地")).performClick();

        // The pick stores the row's code "02" in the field, not its displayed name.
        assertEquals("02", landType.getValue());
        assertTrue(AppHarness.shows(activity, "园地"));
        assertTrue(form.checkChange());
    }

    /** A new area for the parcel (as after redrawing it) leaves one control per listed field on its basic-info page. */
    @Test
    public void aNewAreaKeepsOneControlPerField() {
        TaskField landType = new TaskField();
        landType.f_fieldname = "f_dllx";
        landType.f_isbase = 1;
        landType.f_displaytype = AutoUICommom.SING_ONE_LEVEL;
        ConfigTaskAutoJbxxFragment form = open(Robolectric.buildActivity(FragmentActivity.class).setup().get(), landType);
        // The area passed is 12.5. With one field listed, a rebuild that appended controls instead
        // of replacing them would leave two children under auto_ui.
        form.refreashTbmj(12.5);
        assertEquals(1, ((ViewGroup) form.getView().findViewById(R.id.auto_ui)).getChildCount());
    }

    private static ConfigTaskAutoJbxxFragment open(FragmentActivity activity, TaskField field) {
        ConfigTaskTuban parcel = new ConfigTaskTuban();
        // The ArrayList copy gives the parcel a modifiable list rather than the fixed-size
        // singletonList.
        parcel.setTaskFields(new ArrayList<>(Collections.singletonList(field)));
        // The first two constructor arguments are null; only the parcel is supplied.
        ConfigTaskAutoJbxxFragment form = new ConfigTaskAutoJbxxFragment(null, null, parcel);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        return form;
    }
}
