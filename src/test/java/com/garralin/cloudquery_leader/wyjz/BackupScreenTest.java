/*
 * Creates two folders under the backup path, one whose name ends in a 14-digit time and one
 * without, then builds BackupActivity and checks its fixed note and both rows.
 */
package com.garralin.cloudquery_leader.wyjz;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garralin.cloudquery_leader.AppHarness;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.wyjz.activity.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** 数据备份: the backup screen lists the backup folders, each with the time its name carries. */
@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {
    @Test
    public void theBackupsAreListedAlsoOneWhoseNameCarriesNoFullTime() throws Exception {
        AppHarness.start();
        // The first name ends in 20240102030405, which the screen is expected to show split as
        // date 20240102 and time 03:04:05. The second has no such suffix and is expected under its
        // own name.
        for (String name : new String[]{"user1_backup_20240102030405", "user1_old"}) {
            // mkdirs returns false when the folder already exists, so a folder left over from an
            // earlier run also fails here.
            assertTrue(new File(PubDef.BACKUP_PATH, name).mkdirs());
        }
        Activity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertTrue(AppHarness.shows(backup, "2、仅保留最近3次备份"));
        assertTrue(AppHarness.settle(() -> AppHarness.shows(backup, "20240102  03:04:05")
                && AppHarness.shows(backup, "user1_old")));
    }
}
