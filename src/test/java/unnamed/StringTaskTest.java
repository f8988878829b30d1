/*
 * Runs two StringTasks after Launcher.init and checks that each starts a VIEW intent with its own
 * URI and the NEW_TASK flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringTaskTest {
  @Test
  public void eachTaskOpensItsOwnUri() {
    Application app = RuntimeEnvironment.getApplication();
    Launcher.init(app);

    for (String uri : new String[] {"https://example.org/a", "https://example.org/b"}) {
      new StringTask(uri).run();
      // Robolectric records the intent instead of starting an activity, and getNextStartedActivity
      // removes it, so each pass sees only its own intent.
      Intent intent = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(uri, intent.getDataString());
      assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
  }
}
