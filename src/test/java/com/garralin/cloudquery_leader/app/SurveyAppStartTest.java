package com.garralin.cloudquery_leader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.mitavan.zxjg.common.base.ActivityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: the manifest's SurveyApp runs its onCreate to the end. */
@RunWith(RobolectricTestRunner.class)
public class SurveyAppStartTest {
    @Test
    public void theApplicationStartsToTheEnd() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // the first step (the module manager's activity tracker) and the last ones (the server
        // client, the location service) are in place
        assertSame(app, ActivityTracker.appContext);
        assertNotNull(app.getSurveyLogic());
        assertNotNull(app.getLocationService());
    }

    @Test
    public void aCrashAfterASecondStartReachesThePlatformsHandlerOnce() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add(ex));
        // onCreate's init, run by each start of the app in the same process
        CrashHandler.getInstance().init(app, app.getSurveyLogic());
        CrashHandler.getInstance().init(app, app.getSurveyLogic());
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), seen);
    }
}
