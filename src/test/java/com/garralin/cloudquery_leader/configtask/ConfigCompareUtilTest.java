/*
 * Checks ConfigCompareUtil.compare, which tests a form field's value against one linkage
 * condition. Each condition is parsed with fastjson from an f_connection-style JSON object holding
 * a condition and an effect. The checks cover case-insensitive text equality, the empty string
 * being treated as NULL, a null value failing both = and !=, and a ComboBoxField condition that
 * does not match an equal value.
 */
package com.garralin.cloudquery_leader.configtask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The field conditions of a form's linkage rules, read from a field group's f_connection text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigCompareUtilTest {

    private static TaskGroupConnection.ConditionBean condition(String type, String judge, String value) {
        String json = "{\"condition\":{\"type\":\"" + type + "\",\"judge\":\"" + judge + "\",\"value\":\"" + value
                + "\"},\"effects\":[{\"targetFiled\":\"f_bz\",\"required\":1}]}";
        // The effect only makes the JSON a complete connection entry; the tests use just the
        // parsed condition.
        return JSON.parseObject(json, TaskGroupConnection.class).getCondition();
    }

    @Test
    public void textConditionsIgnoreCaseAndTreatEmptyAsNull() {
        // The field's type is given in upper case, and "abc" equals "ABC" once case is ignored.
        assertTrue(ConfigCompareUtil.compare("abc", condition("TEXT", "=", "ABC")));
        assertFalse(ConfigCompareUtil.compare("abd", condition("varchar", "=", "ABC")));
        assertTrue(ConfigCompareUtil.compare("abd", condition("TEXT", "!=", "ABC")));
        // The empty string counts as NULL, so it meets NULL and fails NOTNULL.
        assertTrue(ConfigCompareUtil.compare("", condition("TEXT", "NULL", "")));
        assertFalse(ConfigCompareUtil.compare("", condition("TEXT", "NOTNULL", "")));
    }

    @Test
    public void missingValueMeetsNeitherEqualNorUnequal() {
        // Both = and != give false for a missing value, so neither kind of rule fires on an empty
        // field.
        assertFalse(ConfigCompareUtil.compare(null, condition("TEXT", "=", "1")));
        assertFalse(ConfigCompareUtil.compare(null, condition("TEXT", "!=", "1")));
        // Under the ComboBoxField type, "1" against "1" is expected to be false.
        assertFalse(ConfigCompareUtil.compare("1", condition("ComboBoxField", "=", "1")));
    }
}
