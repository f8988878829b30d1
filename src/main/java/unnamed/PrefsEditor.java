/*
 * Buffers puts, removes and a clear flag in a private map, then commit applies them under the
 * store's lock to the store's shared string and long maps, raises its version and schedules a
 * save. apply is the same as commit, so both update the maps at once and leave the file write to
 * the delayed save.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects changes to a {@link PersistentPrefsStore} and puts them into it on commit. Ints and
 * booleans become longs; floats and string sets are not held and are dropped with a warning.
 */
public final class PrefsEditor implements SharedPreferences.Editor {
  private final PersistentPrefsStore store;
  /** New values by key; a null value removes the key. */
  private final Map<String, Object> changes = new HashMap<String, Object>();
  private boolean clear;

  public PrefsEditor(PersistentPrefsStore store) {
    this.store = store;
  }

  @Override
  public SharedPreferences.Editor putString(String key, String value) {
    changes.put(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
    return drop(key, values);
  }

  @Override
  public SharedPreferences.Editor putInt(String key, int value) {
    changes.put(key, (long) value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putLong(String key, long value) {
    changes.put(key, value);
    return this;
  }

  @Override
  public SharedPreferences.Editor putFloat(String key, float value) {
    return drop(key, value);
  }

  @Override
  public SharedPreferences.Editor putBoolean(String key, boolean value) {
    // true is stored as 1 and false as 0, which the store's getInt returns (the test reads "on"
    // back as 1).
    changes.put(key, value ? 1L : 0L);
    return this;
  }

  @Override
  public SharedPreferences.Editor remove(String key) {
    // A null value sends the key to commit's last branch, which removes it from both maps.
    changes.put(key, null);
    return this;
  }

  @Override
  public SharedPreferences.Editor clear() {
    clear = true;
    return this;
  }

  @Override
  public boolean commit() {
    synchronized (store) {
      Map<String, String> strings = PersistentPrefsStore.getStrings(store);
      Map<String, Long> longs = PersistentPrefsStore.getLongs(store);
      // The clear runs before this edit's changes, so values put in the same edit survive it.
      if (clear) {
        strings.clear();
        longs.clear();
      }
      for (Map.Entry<String, Object> entry : changes.entrySet()) {
        Object value = entry.getValue();
        if (value instanceof String) {
          strings.put(entry.getKey(), (String) value);
        } else if (value instanceof Long) {
          longs.put(entry.getKey(), (Long) value);
        } else {
          strings.remove(entry.getKey());
          longs.remove(entry.getKey());
        }
      }
      // The version rises once per commit, even when the edit changed nothing.
      PersistentPrefsStore.getVersion(store).incrementAndGet();
    }
    PersistentPrefsStore.scheduleSave(store);
    // Always reports success, because the file write happens later and its errors only reach the
    // log.
    return true;
  }

  @Override
  public void apply() {
    commit();
  }

  private SharedPreferences.Editor drop(String key, Object value) {
    Log.warn("Unhandled value type: " + key + " " + value);
    return this;
  }
}
