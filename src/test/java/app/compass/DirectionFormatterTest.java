/*
 * Checks how formatDirection names a compass bearing: thirty-degree sectors, each centred on a
 * direction, with a bearing on a sector edge going to the next direction clockwise.
 */
package app.compass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DirectionFormatterTest {
  @Test
  public void sectorsOfThirtyDegreesCentredOnEachDirection() {
    assertEquals("正北", DirectionFormatter.formatDirection(14.4));
    // North's sector runs from 345 up to but not including 15. A bearing of 14.4 stays north,
    // while 15 is already the next direction.
    assertEquals("北偏东", DirectionFormatter.formatDirection(15));
    assertEquals("正东", DirectionFormatter.formatDirection(90));
    // 344 lies just below 345, where north's sector begins once the bearing wraps past 360. 350
    // lies inside north's sector.
    assertEquals("北偏西", DirectionFormatter.formatDirection(344));
    assertEquals("正北", DirectionFormatter.formatDirection(350));
  }
}
