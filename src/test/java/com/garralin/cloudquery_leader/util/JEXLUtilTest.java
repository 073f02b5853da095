/*
 * Checks JEXLUtil's two entry points against a map of field values. parseResult gives a boolean
 * for a condition and false when the text cannot be evaluated, and calculateResult returns the
 * value as text, or null.
 */
package com.garralin.cloudquery_leader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The form linkage rules: a condition over the named fields' current values, and computed values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JEXLUtilTest {

    @Test
    public void conditionsReadTheFieldValues() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("qlrlx", "个人");
        // The area is stored as text, yet the condition mj > 100 holds for it.
        fields.put("mj", "120.5");
        assertTrue(JEXLUtil.parseResult("qlrlx == '个人' && mj > 100", fields));
        assertFalse(JEXLUtil.parseResult("qlrlx == '单位'", fields));
        // the sample rule "1" always holds; a field that is not in the map reads as null
        assertTrue(JEXLUtil.parseResult("1", fields));
        assertFalse(JEXLUtil.parseResult("ytbh == '1'", fields));
    }

    @Test
    public void anUnreadableOrEmptyConditionDoesNotHold() {
        // A condition that cannot be evaluated reads as false rather than throwing.
        assertFalse(JEXLUtil.parseResult("1&&1&&or(1,2)", new HashMap<String, Object>()));
        assertFalse(JEXLUtil.parseResult("", new HashMap<String, Object>()));
        // Null text with a null map is also false, not an exception.
        assertFalse(JEXLUtil.parseResult(null, null));
    }

    @Test
    public void computedValuesComeBackAsText() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("cs", 3);
        fields.put("dcmj", "40");
        // dcmj is the text "40" and cs the integer 3; their product comes back as "120", with no
        // decimal part.
        assertEquals("120", JEXLUtil.calculateResult("dcmj * cs", fields));
        // The parentheses add the numbers first (3 + 1 = 4), then + with text joins them, giving
        // "4层".
        assertEquals("4层", JEXLUtil.calculateResult("(cs + 1) + '层'", fields));
        // An incomplete expression gives null rather than an exception.
        assertNull(JEXLUtil.calculateResult("dcmj *", fields));
    }
}
