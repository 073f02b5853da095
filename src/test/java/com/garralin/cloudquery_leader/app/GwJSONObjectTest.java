/*
 * Checks that GwJSONObject turns the text "null", JSON null and a missing key into the given
 * default, while real strings and ints come through unchanged.
 */
package com.garralin.cloudquery_leader.app;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server replies: a missing key, JSON null and the text "null" all read as the default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GwJSONObjectTest {
    @Test
    public void nullTextMissingKeyAndJsonNullGiveTheDefault() throws Exception {
        // "a" holds the four-letter text, "b" a JSON null, "c" an ordinary string and "n" a
        // number.
        GwJSONObject reply = new GwJSONObject(new JSONObject("{\"a\":\"null\",\"b\":null,\"c\":\"x\",\"n\":3}"));
        assertEquals("", reply.getString("a", "null", ""));
        assertEquals("", reply.getString("b", "null", ""));
        assertEquals("", reply.getString("missing", "null", ""));
        // A present, real value is returned as it is, so the default only replaces the absent
        // forms.
        assertEquals("x", reply.getString("c", "null", ""));
        assertEquals(3, reply.getInt("n"));
    }
}
