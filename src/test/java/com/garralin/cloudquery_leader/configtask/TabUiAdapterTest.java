/*
 * Binds TabUiAdapter into a real RecyclerView under Robolectric and checks how empty fields take
 * their f_defaultvalue. That default is JSON: its "value" is either a literal or, when "fields"
 * lists other fields, an expression over those fields of the ConfigTaskTuban given to the adapter.
 * Measuring and laying out the list makes the adapter bind its rows, so every assertion comes
 * after those calls.
 */
package com.garralin.cloudquery_leader.configtask;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.TabUiAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** A form row of a configured task: an empty field gets its default, computed from other fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabUiAdapterTest {

    /**
     * The alias equals the name; a null defaultValue means the field has none.
     */
    private static TaskField field(String name, Object value, String defaultValue) {
        TaskField field = new TaskField();
        field.f_fieldname = name;
        field.f_alias = name;
        field.value = value;
        field.f_defaultvalue = defaultValue;
        return field;
    }

    /**
     * An editable row (EDITE_TYPE) in a visible group with f_code "1".
     */
    private static ControlTaskField row(TaskField field) {
        TaskGroupInfo group = new TaskGroupInfo();
        group.f_visible = 1;
        group.f_code = "1";
        return new ControlTaskField(field, AutoUICommom.EDITE_TYPE, group);
    }

    @Test
    public void emptyFieldsTakeTheirDefaultOrItsExpression() {
        // f_cd * f_kd over f_cd = 20 and f_kd = 3 gives 60, stored as the string "60", not "60.0".
        TaskField area = field("f_mj", null, "{\"value\":\"f_cd * f_kd\",\"fields\":\"f_cd,f_kd\"}");
        // An empty string is treated like null, so the literal default "集体" is taken.
        TaskField owner = field("f_qlr", "", "{\"value\":\"集体\"}");
        // A value already present is kept and its default "无" is ignored.
        TaskField kept = field("f_bz", "已核实", "{\"value\":\"无\"}");
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        // f_cd and f_kd get no rows; the expression reads them from this tuban's field list.
        tuban.setTaskFields(new ArrayList<>(Arrays.asList(field("f_cd", 20, null), field("f_kd", 3, null), area, owner, kept)));

        TabUiAdapter adapter = new TabUiAdapter(tuban);
        // Row order sets child order, so area is child 0 below.
        adapter.setDatas(new ArrayList<>(Arrays.asList(row(area), row(owner), row(kept))));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);

        assertEquals("60", area.value);
        assertEquals("集体", owner.value);
        assertEquals("已核实", kept.value);
        // The computed default reaches the row's EditText as well as the field's value.
        EditText areaBox = list.getChildAt(0).findViewById(R.id.et_task_fieldvalue);
        assertEquals("60", areaBox.getText().toString());
    }
}
