/*
 * Robolectric tests of TaskDao against a copy of the app's bundled gallery.db. Most tests save
 * projects, houses, parcels or galleries, read them back through the DAO's load and query calls,
 * and check counts, sums and fields. Two tests instead call
 * Constant.checkTaskTbStateAfterInfoChange directly and check how it moves a record's task state.
 * Setup copies the database into the app's files and points SurveyApp's static paths at it before
 * fetching the DAO singleton. Teardown releases the DAO after each test.
 */
package com.garralin.cloudquery_leader.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.Constant;
import com.garralin.cloudquery_leader.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db2.TaskDao;

/** A project's houses saved through TaskDao into the shipped gallery database and read back; the state rule they pass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDaoRoundTripTest {
    /**
     * Fetched only after the static paths point at the copy, and released after every test.
     */
    private TaskDao dao;
    private final StringBuffer err = new StringBuffer();

    @Before
    public void openTheShippedDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "database");
        dir.mkdirs();
        File db = new File(dir, "gallery.db");
        // Files.copy without options throws if the target already exists. This setup works only
        // while each test starts with no gallery.db in its files directory.
        Files.copy(new File("src/main/assets/gallery.db").toPath(), db.toPath());
        // Both static paths are assigned before getInstance, the order this setup keeps so that
        // the DAO is fetched after they point at the copy.
        SurveyApp.GALLERY_DB_DIR_PATH = dir.getPath();
        SurveyApp.GALLERY_DB_PATH = db.getPath();
        dao = TaskDao.getInstance(app);
    }

    @After
    public void closeIt() {
        // Runs after every test, whether it passed or failed.
        dao.release2();
    }

    @Test
    public void aProjectsHousesComeBack() {
        TaskJflzPrj prj = new TaskJflzPrj();
        prj.setId("prj-1");
        prj.setBizId("7");
        prj.setTbbh("FW0001");
        assertTrue(err.toString(), dao.saveJflzPrj(prj, true, err));
        for (int i = 1; i <= 2; i++) {
            TaskJflzFw fw = new TaskJflzFw();
            fw.setId("fw-" + i);
            fw.setPrjid("prj-1");
            fw.setTbbh("FW000" + i);
            // The areas are 12.5 and 25.0, so the sum checked below is 37.5. Only fw-1 is marked
            // main.
            fw.setFwmj(12.5 * i);
            fw.setIsmain(i == 1);
            assertTrue(err.toString(), dao.saveLzgdTb(fw, true, err));
        }
        List<TaskJflzFw> back = new ArrayList<>();
        assertTrue(err.toString(), dao.loadJflzFwsByPrjId("prj-1", back, err));
        assertEquals(2, back.size());
        double area = 0;
        for (TaskJflzFw fw : back) {
            assertEquals("prj-1", fw.getPrjid());
            area += fw.getFwmj();
        }
        // A small tolerance allows for rounding in the double sum.
        assertEquals(37.5, area, 1e-9);
        TaskJflzFw main = new TaskJflzFw();
        assertTrue(err.toString(), dao.loadJflzFwMainByPrjId("prj-1", main, err));
        // The main-house lookup fills the passed object in place, and the id it finds is fw-1, the
        // one saved with ismain true.
        assertEquals("fw-1", main.getId());
    }

    @Test
    public void everyProjectOfTheUsersOwnParcelsGetsTheUsersLevel() {
        // The role ids are written to the "user" preferences before updateDczfLevel runs. The
        // assertions below expect that role to give the county level to each project with a parcel
        // marked as the user's own.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("roleids", "10019").commit();
        for (String id : new String[]{"prj-a", "prj-b"}) {
            TaskDczfPrj prj = new TaskDczfPrj();
            prj.setId(id);
            prj.setBizId("6");
            assertTrue(err.toString(), dao.saveDczfPrj(prj, true, err));
            TaskDczfTb tb = new TaskDczfTb();
            tb.setId("tb-" + id);
            tb.setPrjid(id);
            tb.setMyCreate(true);
            assertTrue(err.toString(), dao.insertDczfTb(tb, false, err));
        }
        assertTrue(err.toString(), dao.updateDczfLevel(err));
        for (String id : new String[]{"prj-a", "prj-b"}) {
            TaskDczfPrj back = new TaskDczfPrj();
            assertTrue(err.toString(), dao.loadPrjById(id, back, err));
            // The project id is the failure message, so a failure names which of the two projects
            // lost its level.
            assertEquals(id, DczfLevelDef.LEVEL_COUNTY, back.getLevel());
        }
    }

    @Test
    public void aCheckResultFilterWithAStateFilterLeavesOutProjectsWithNoResult() {
        for (String id : new String[]{"prj-a", "prj-b"}) {
            TaskDczfPrj prj = new TaskDczfPrj();
            prj.setId(id);
            prj.setBizId("6");
            assertTrue(err.toString(), dao.saveDczfPrj(prj, true, err));
            TaskDczfTb tb = new TaskDczfTb();
            tb.setId("tb-" + id);
            tb.setPrjid(id);
            // Both parcels are collected. Only prj-a's parcel carries a check-result code; prj-b's
            // result is empty.
            tb.setTaskState(Gallery.STATE_COLLECTED);
            tb.setResult(id.equals("prj-a") ? DczfHsjgDef.YWT_CODE : "");
            assertTrue(err.toString(), dao.insertDczfTb(tb, false, err));
        }
        FilterBean filter = new FilterBean();
        // The filter combines a check-result value with a state value. A returned count of 1 with
        // prj-a as the only entry shows that the empty result excludes prj-b, even though its
        // state matches.
        filter.setFilters(Arrays.asList(DczfHsjgDef.YWT_VALUE, Gallery.STATE_COLLECTED_VALUE));
        List<TaskDczfPrj> prjs = new ArrayList<>();
        assertEquals(err.toString(), 1, dao.getDczfPrjsFromDb(prjs, filter, null, null, 0, err));
        assertEquals("prj-a", prjs.get(0).getId());
    }

    @Test
    public void theCollectedGalleriesLoad() {
        List<Gallery> galleries = new ArrayList<>();
        // This only checks that loading with an empty filter succeeds. The list's contents are not
        // inspected.
        boolean loaded = dao.loadGalleries(galleries, new FilterBean(), true, err, false, 0, 20, true);
        assertTrue(err.toString(), loaded);
    }

    @Test
    public void aPageOfTheGalleryListHoldsThePageLength() {
        for (int i = 1; i <= 3; i++) {
            Gallery gallery = new Gallery();
            gallery.setId("g-" + i);
            // Three creation times, one millisecond apart, all inside the range passed to
            // loadGalleryList below.
            gallery.setCreatTime(String.valueOf(1546142400000L + i));
            assertTrue(err.toString(), dao.saveAndUpdateGallery(gallery, err));
        }
        List<Gallery> galleries = new ArrayList<>();
        // All three galleries lie inside the time range, yet exactly one comes back, matching the
        // page length of one that this test is named for.
        assertTrue(err.toString(), dao.loadGalleryList(galleries, 1546142400000L, 1546142500000L, new FilterBean(), false, err, false, 1, 1, true));
        assertEquals(1, galleries.size());
    }

    @Test
    public void aParcelsViolationNoteComesBack() {
        TaskLzgdTb tb = new TaskLzgdTb();
        tb.setId("zd-1");
        tb.setFwjtyt("住宅");
        tb.setWysm("未批先建");
        // Chinese text values check that string fields come back unchanged through insert and
        // fillLzgdTbById.
        assertTrue(err.toString(), dao.insertLzgdTb(tb, true, err));
        TaskLzgdTb back = new TaskLzgdTb();
        assertTrue(err.toString(), dao.fillLzgdTbById("zd-1", back, err));
        assertEquals("住宅", back.getFwjtyt());
        assertEquals("未批先建", back.getWysm());
    }

    @Test
    public void aParcelWithShapeAddressAndPhotosIsNormalAndAReturnedOneIsReopened() {
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setAddress("here");
        TaskDczfTb tb = new TaskDczfTb();
        tb.setBizid("6");
        // A closed ring that repeats its first point. Together with the project's address and a
        // photo count of 2, the check moves the state to 1.
        tb.setShape("POLYGON((1 1,2 1,2 2,1 1))");
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(tb, prj, 2));
        assertEquals(1, tb.getTaskState());
        // without photos or drone imagery it is paused again
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(tb, prj, 0));
        assertEquals(0, tb.getTaskState());
        // With tjState 2, the next check clears tjState to 0 and sets the state to 4 rather than
        // 1.
        tb.setTjState(2);
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(tb, prj, 2));
        assertEquals(0, tb.getTjState());
        assertEquals(4, tb.getTaskState());
    }

    @Test
    public void aHouseWhoseRecordIsIncompleteDropsFromStateFourAndIsReportedForSaving() {
        TaskJflzFw fw = new TaskJflzFw(); // no building type nor owner filled in
        fw.setBizid("7");
        fw.setTaskState(4);
        // One photo does not keep state 4 while the record is incomplete. The state drops to 0,
        // and the true return is what reports that saving is needed.
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(fw, new TaskJflzPrj(), 1));
        assertEquals(0, fw.getTaskState());
        fw.setTaskState(4); // the same when the photos are passed as a list
        // The overload that takes the photos as a list is checked here with an empty list.
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(fw, new TaskJflzPrj(), new ArrayList<>()));
        assertEquals(0, fw.getTaskState());
    }
}
