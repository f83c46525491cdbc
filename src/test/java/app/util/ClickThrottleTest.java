/*
 * The first isDoubleClick call only records a click time; a second call 600 ms later must not
 * count as a double click.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {
  @Test
  public void clicksMoreThanHalfASecondApartAreNotADoubleClick() throws Exception {
    ClickThrottleKt.isDoubleClick();
    Thread.sleep(600);
    assertFalse(ClickThrottleKt.isDoubleClick());
  }
}
