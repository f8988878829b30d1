/*
 * Checks PersistentPrefsStore end to end. Edits read back at once and reach ab/<name>.dat only
 * after the main looper passes the save delay and the background thread finishes. A first open
 * imports an existing SharedPreferences file, and a truncated file keeps the entries read before
 * the damage.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentPrefsStoreTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * 70000 chars is more than 65535, so a 16-bit length prefix such as writeUTF's would fail, while
   * the int prefix holds it.
   */
  private static final String BIG = new String(new char[70000]).replace('\0', 'x');

  private static void assertEdited(PersistentPrefsStore store) {
    assertEquals("Ann", store.getString("name", null));
    assertEquals(BIG, store.getString("big", null));
    assertEquals(3, store.getInt("count", 0));
    assertEquals(1, store.getInt("on", 0));
    assertEquals(1L << 40, store.getLong("when", 0));
    assertFalse(store.contains("gone"));
    // The editor drops floats, so "ratio" never appears.
    assertFalse(store.contains("ratio"));
  }

  @Test
  public void editedStoreReadsBackAndIsSavedAfterTheDelay() throws Exception {
    PersistentPrefsStore store = PersistentPrefsStore.open("job", app);
    store.edit().putString("name", "Ann").putString("big", BIG).putInt("count", 3)
        .putBoolean("on", true).putLong("when", 1L << 40).putString("gone", "x").commit();
    store.edit().remove("gone").putFloat("ratio", 0.5f).apply();
    assertEdited(store);

    File file = new File(app.getFilesDir(), "ab/job.dat");
    // Nothing is on disk yet, because the save waits on the paused main looper.
    assertFalse(file.exists());
    // Advancing past the save delay lets DelayedSave run and start the writer thread.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    // Polls up to 500 times 10 ms, about five seconds, for the background write.
    for (int i = 0; i < 500 && !file.exists(); i++) {
      Thread.sleep(10);
    }
    PersistentPrefsStore reread = new PersistentPrefsStore(file);
    reread.load();
    assertEdited(reread);
  }

  @Test
  public void firstOpenImportsSharedPreferencesAndDamagedFileKeepsWhatWasRead()
      throws Exception {
    app.getSharedPreferences("imported", 0).edit().putString("name", "Bo").putInt("count", 7)
        .putBoolean("on", false).putFloat("ratio", 0.5f).commit();
    PersistentPrefsStore imported = PersistentPrefsStore.open("imported", app);
    assertEquals("Bo", imported.getString("name", null));
    assertEquals(7, imported.getInt("count", 0));
    // The default of 1 proves that the imported false arrived as 0.
    assertEquals(0, imported.getInt("on", 1));
    assertFalse(imported.contains("ratio"));

    File file = new File(app.getFilesDir(), "damaged.dat");
    PersistentPrefsStore store = new PersistentPrefsStore(file);
    store.edit().putString("name", "Cy").putLong("when", 9).commit();
    PersistentPrefsStore.save(store, file);
    // Cuts the end marker and half of the long.
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      raf.setLength(raf.length() - 14);
    }
    PersistentPrefsStore damaged = new PersistentPrefsStore(file);
    damaged.load();
    assertEquals("Cy", damaged.getString("name", null));
    // The long cut in half is lost, while the string written before it survives.
    assertFalse(damaged.contains("when"));
  }
}
