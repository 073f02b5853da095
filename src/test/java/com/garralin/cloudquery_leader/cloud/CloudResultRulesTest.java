/*
 * Checks the static lookups that decide how a downloaded result is keyed and which analysis mode a
 * name belongs to, plus CloudMod's int round trip. A plain Application is configured, so none of
 * the app's start-up runs and only these lookups are exercised.
 */
package com.garralin.cloudquery_leader.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules a downloaded cloud result is keyed and grouped by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudResultRulesTest {

    /**
     * The Constant lookups below are handed items that carry nothing but a name.
     */
    private static CloudQueryItem item(String name) {
        CloudQueryItem item = new CloudQueryItem();
        item.setName(name);
        return item;
    }

    @Test
    public void theBaseAnalysesKeyTheirRowsByIdAndTheOthersByCloudId() {
        assertEquals("id", Constant.getLocalIdFieldName(item("地类分析")));
        assertEquals("id", Constant.getLocalIdFieldName(item("审批备案分析")));
        assertEquals("cloudId", Constant.getLocalIdFieldName(item("土地利用现状")));
        // An empty name has no key field, and the lookup returns null rather than a default.
        assertNull(Constant.getLocalIdFieldName(item("")));
    }

    @Test
    public void analysisNamesFallIntoTheirModes() {
        assertEquals(1, Constant.getCloudAnalyzeModeByName("权属分析"));
        assertEquals(2, Constant.getCloudAnalyzeModeByName("遥感影像分析"));
        assertEquals(3, Constant.getCloudAnalyzeModeByName("遥感影像分析2019"));
        assertEquals(4, Constant.getCloudAnalyzeModeByName("土地利用现状"));
        // An empty name matches no mode, and the lookup returns -1.
        assertEquals(-1, Constant.getCloudAnalyzeModeByName(""));
    }

    @Test
    public void aStoredModeReadsBackAndAnUnknownOneIsTheCloudList() {
        assertEquals(CloudMod.Wy, CloudMod.valueOf(CloudMod.Wy.getValue()));
        // valueOf(int) here is CloudMod's own lookup, not Enum.valueOf(String); the value 7 is
        // expected to fall back to Normal.
        assertEquals(CloudMod.Normal, CloudMod.valueOf(7));
    }
}
