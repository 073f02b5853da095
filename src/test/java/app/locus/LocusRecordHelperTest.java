/*
 * Records positions for two batches through LocusRecordHelper, repeating one position, then
 * completes the first batch. The test checks that the repeat was skipped and that completing the
 * batch filled in the distance between points.
 */
package app.locus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitavan.onemap.db.locus.LocusBean;

import db.LocusDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocusRecordHelperTest {
  @Test
  public void aRepeatedPositionIsSkippedAndTheCompletedBatchHasDistances() {
    LocusDbManager db = LocusDbManager.getInstance();
    db.open(RuntimeEnvironment.getApplication(), "u1", "u1");
    LocusRecordHelper helper = LocusRecordHelper.getInstance();
    // The helper is a singleton, so it is reset before recording so that positions kept by an
    // earlier run cannot make a new one look repeated.
    helper.reset();
    helper.recordTrack("b1", 103.80, 36.05, 5);
    // This position matches the previous one in batch b1, so it is not stored.
    helper.recordTrack("b1", 103.80, 36.05, 5);
    helper.recordTrack("b1", 103.81, 36.05, 5);
    // This point goes to b2 and must not count towards b1's size.
    helper.recordTrack("b2", 103.90, 36.05, 5);

    List<LocusBean> batch = db.queryByBatch("b1");
    assertEquals(2, batch.size());
    db.completeBatch("b1");
    batch = db.queryByBatch("b1");
    assertEquals(0, batch.get(0).getDistance(), 0);
    // The second point lies 0.01° of longitude east at latitude 36.05. That is about 111320 m ×
    // 0.01 × cos 36.05° ≈ 1113 m × 0.809 ≈ 900 m, while the first point gets 0.
    assertTrue(Math.abs(batch.get(1).getDistance() - 900) < 20);
  }
}
