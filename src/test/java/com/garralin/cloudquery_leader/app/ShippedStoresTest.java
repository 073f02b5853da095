/*
 * Checks the interest-point store for a signed-in user: the file is removed first, and the first
 * use of InterestDb must bring it back, then hold a group and a point joined by the group's name.
 * The InterestDb singleton is closed before the test and after it, so no open store is carried
 * between tests.
 */
package com.garralin.cloudquery_leader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.interest.InterestDb;

/** The signed-in user's first use of the interest points copies their store out of the assets, and it keeps them. */
@RunWith(RobolectricTestRunner.class)
public class ShippedStoresTest {
    /**
     * JUnit builds a new instance for each test, so this reads the Robolectric application of the
     * running test.
     */
    private final SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();

    @After
    public void closeTheStore() {
        // Closing the singleton lets the next test's getInstance open the store afresh.
        InterestDb.getInstance(app).close();
    }

    @Test
    public void theInterestStoreIsCopiedOnFirstUseAndKeepsAGroupWithItsPoint() {
        // The user id is set before the first getInstance in this test, since the store belongs to
        // the signed-in user.
        app.setUserID("first-user");
        // a store another test left open is closed, so this use finds no file yet
        InterestDb.getInstance(app).close();
        // delete's result is ignored: it is false when no file was there, which is fine.
        new File(SurveyApp.INTEREST_DB_PATH).delete();

        InterestDb db = InterestDb.getInstance(app);
        StringBuffer err = new StringBuffer();
        // err gathers the failure text and is used as the assertion message when the insert fails.
        boolean added = db.insertGroup(null, "工地", null, err);
        assertTrue(err.toString(), added);
        // The file exists right after the first insert, so the copy happened on first use.
        assertTrue(new File(SurveyApp.INTEREST_DB_PATH).exists());
        InterestBean.InterestPointBean point = new InterestBean.InterestPointBean();
        point.setName("东岗");
        point.setGroupName("工地");
        point.setLat(36.06);
        point.setLon(103.83);
        point.setCityName("兰州市");
        // The point is linked to its group only through setGroupName matching the name inserted
        // above.
        added = db.insertPoint(point, err);
        assertTrue(err.toString(), added);

        List<InterestBean> groups = db.queryGroups(err);
        // Exactly one group comes back, so the new store holds only the group added here.
        assertEquals(1, groups.size());
        assertEquals("东岗", groups.get(0).getIntPoints().get(0).getName());
        // A tolerance of 1e-9 checks that the longitude survives storage unchanged.
        assertEquals(103.83, groups.get(0).getIntPoints().get(0).getLon(), 1e-9);
    }
}
