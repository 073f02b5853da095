/*
 * Exercises FileUtil2's file helpers on a JUnit temporary folder. The tests make nested folders,
 * write and read text, copy, move and clear trees, rename files, choose the recording folder and
 * hash file content. The recording test changes a static current folder and sets it back to null
 * at the end, so later tests get the default folder again.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtil2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void foldersAreMadeCopiedMovedAndClearedWithTheirContent() throws Exception {
        String root = tmp.getRoot().getPath();
        assertTrue(FileUtil2.prepareDir(root + "/prj/a/b"));
        assertTrue(FileUtil2.writeString(new File(root + "/prj/a/b/x.txt"), "tuban"));
        assertTrue(FileUtil2.copyTree(root + "/prj", root + "/copy"));
        assertEquals("tuban", FileUtil2.readContent(new File(root + "/copy/a/b/x.txt")));
        // The copy holds one file with the five bytes of tuban, so its size is 5.
        assertEquals(5, FileUtil2.folderSize(root + "/copy"));

        assertTrue(FileUtil2.moveTree(root + "/copy", root + "/moved"));
        assertFalse(FileUtil2.pathExists(root + "/copy"));
        assertTrue(FileUtil2.checkFile(new File(root + "/moved/a/b/x.txt")));
        // checkFile is true for the moved file and false for a folder.
        assertFalse(FileUtil2.checkFile(new File(root + "/moved/a")));

        // Clearing removes the content but keeps the folder itself, as the next two assertions
        // check.
        assertTrue(FileUtil2.clearDir(root + "/prj"));
        assertTrue(new File(root + "/prj").isDirectory());
        assertEquals(0, new File(root + "/prj").list().length);
    }

    @Test
    public void renameRefusesATakenName() throws Exception {
        File a = tmp.newFile("a.jpg");
        tmp.newFile("b.jpg");
        // b.jpg already exists, so the rename fails and a.jpg stays in place.
        assertFalse(FileUtil2.rename(a.getPath(), "b.jpg"));
        assertTrue(FileUtil2.rename(a.getPath(), "c.jpg"));
        assertTrue(new File(tmp.getRoot(), "c.jpg").exists());
    }

    @Test
    public void recordingsGoToTheCurrentDirOnceSet() {
        // With no current folder set, the recording path ends in record.
        String own = FileUtil2.getRecordDirPath(RuntimeEnvironment.getApplication());
        assertTrue(own.endsWith("record"));
        FileUtil2.setCurrentDir(tmp.getRoot().getPath() + "/media/g1");
        // Once a current folder is set, recordings go to exactly that path, and the call creates
        // the folder.
        assertEquals(tmp.getRoot().getPath() + "/media/g1", FileUtil2.getRecordDirPath(RuntimeEnvironment.getApplication()));
        assertTrue(new File(tmp.getRoot(), "media/g1").isDirectory());
        FileUtil2.setCurrentDir(null);
    }

    @Test
    public void md5TagOfAFileAndOfAMissingOne() throws Exception {
        File f = tmp.newFile("f.txt");
        FileUtil2.writeString(f, "a");
        assertEquals("0cc175b9c0f1b6a831c399e269772661", FileUtil2.fileTag(f));
        // A missing file yields an empty string rather than an exception.
        assertEquals("", FileUtil2.getFileMd5(new File(tmp.getRoot(), "none")));
    }
}
