package com.garralin.cloudquery_leader.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

import org.junit.Test;

/** The rules the daily jobs rest on: the user's level from the roles, who may add parcels, state labels. */
public class DailyTaskRulesTest {

    @Test
    public void theHighestRoleGivesTheLevel() {
        // county + nation: the nation level wins, whatever the order
        assertEquals(DczfLevelDef.LEVEL_NATION, DczfLevelDef.getFromRoleIds("10019,10012"));
        assertEquals(DczfLevelDef.LEVEL_CITY, DczfLevelDef.getFromRoleIds("10019,10018"));
        assertEquals(LzgdLevelDef.LEVEL_PROVINCE, LzgdLevelDef.getFromRoleIds("10003,10019"));
        assertEquals(LzgdLevelDef.LEVEL_COUNTY, LzgdLevelDef.getFromRoleId("10019"));
        // no surveyor role, or none stored: no level
        assertEquals(0, DczfLevelDef.getFromRoleIds("10007"));
        assertEquals(0, LzgdLevelDef.getFromRoleIds(null));
    }

    @Test
    public void onlyProjectsOutsideTheGeneralBusinessTakeNewParcels() {
        TaskPrj prj = new TaskPrj();
        assertFalse(prj.canAddTb());
        prj.setBizId("1");
        assertFalse(prj.canAddTb());
        prj.setBizId("6");
        assertTrue(prj.canAddTb());
    }

    @Test
    public void stateLabels() {
        assertEquals(TaskPrj.STATE_IN_PROCESS_VALUE, TaskPrj.getStateStr(TaskPrj.STATE_IN_PROCESS));
        assertEquals("", TaskPrj.getStateStr(TaskPrj.STATE_ALL));
    }
}
