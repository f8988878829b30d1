/*
 * Keeps string and long values for a named store in memory and persists them to a binary file
 * "ab/<name>.dat" under the app files directory. open() returns one shared instance per name,
 * filled from that file or, on first use, imported from the Android SharedPreferences XML of the
 * same name. Writes are debounced: scheduleSave posts a DelayedSave 100 ms later, and save()
 * writes a snapshot only when the version counter is ahead of the last saved version. Map reads
 * and snapshots lock the instance, while saves serialize on savedVersion so file I/O never blocks
 * readers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PersistentPrefsStore {
  /**
   * One store per instance name, guarded by synchronizing on this map inside open().
   */
  public static final HashMap<String, PersistentPrefsStore> instances = new HashMap<>();

  public final File file;
  public final Map<String, String> strings = new HashMap<>();
  public final Map<String, Long> longs = new HashMap<>();
  public final AtomicBoolean saveScheduled = new AtomicBoolean();
  public Runnable saveTask = new SaveRunnable(this);
  public final AtomicInteger version = new AtomicInteger(0);
  /**
   * Starting at -1 lets the first save run even when version is still 0, since 0 > -1.
   */
  public final AtomicInteger savedVersion = new AtomicInteger(-1);

  public static void scheduleSave(PersistentPrefsStore instance) {
    // Only the call that flips the flag from false to true posts a task, so several calls within
    // the delay post one DelayedSave.
    if (instance.saveScheduled.compareAndSet(false, true)) {
      DelayedSave saver = new DelayedSave(instance);
      AppUtil.handler.postDelayed(saver, 100);
    }
  }

  public PersistentPrefsStore(File file) {
    this.file = file;
  }

  public static PersistentPrefsStore open(String instanceName, Context context) {
    synchronized (instances) {
      PersistentPrefsStore store = instances.get(instanceName);
      if (store == null) {
        File dir = new File(context.getFilesDir(), "ab");
        dir.mkdirs();
        File file = new File(dir, instanceName + ".dat");
        store = new PersistentPrefsStore(file);
        if (file.exists()) {
          store.load();
        } else {
          // Not existing? Try to import from shared prefs.
          File fromPrefsFile = new File(new File(context.getFilesDir().getParent(), "shared_prefs"),
              instanceName + ".xml");
          if (fromPrefsFile.exists()) {
            store.importPreferences(
                context.getSharedPreferences(instanceName, Context.MODE_PRIVATE));
          }
        }
        // The store is cached even when neither file exists, yielding an empty store.
        instances.put(instanceName, store);
      }
      return store;
    }
  }

  public static File getFile(PersistentPrefsStore instance) {
    return instance.file;
  }

  public static AtomicBoolean getSaveScheduled(PersistentPrefsStore instance) {
    return instance.saveScheduled;
  }

  public static Runnable getSaveTask(PersistentPrefsStore instance) {
    return instance.saveTask;
  }

  public static Map<String, String> getStrings(PersistentPrefsStore instance) {
    return instance.strings;
  }

  public static Map<String, Long> getLongs(PersistentPrefsStore instance) {
    return instance.longs;
  }

  public static AtomicInteger getVersion(PersistentPrefsStore instance) {
    return instance.version;
  }

  public SharedPreferences.Editor edit() {
    return new PrefsEditor(this);
  }

  /**
   * Integers are widened to long and booleans become 1 or 0; any other type, such as a float or a
   * string set, is logged and dropped.
   */
  public synchronized void importPreferences(SharedPreferences pref) {
    for (Map.Entry<String, ?> entry : pref.getAll().entrySet()) {
      Object value = entry.getValue();
      if (value instanceof String) {
        strings.put(entry.getKey(), (String) value);
      } else if (value instanceof Integer) {
        longs.put(entry.getKey(), (long) (Integer) value);
      } else if (value instanceof Long) {
        longs.put(entry.getKey(), (Long) value);
      } else if (value instanceof Boolean) {
        longs.put(entry.getKey(), (Boolean) value ? 1L : 0L);
      } else {
        Log.warn("Unhandled value type: " + " "
            + entry.getKey() + " " + value + " " + value.getClass());
      }
    }
    new PrefsEditor(this).commit();
  }

  public static void save(PersistentPrefsStore instance, File theFile) throws IOException {
    // Locking savedVersion lets only one save run at a time; v is read once, so edits made during
    // the write raise version above v and are written by a later save.
    synchronized (instance.savedVersion) {
      final int v = instance.version.get();
      if (v > instance.savedVersion.get()) {
        // Only save, if the stored version is newer than a previously saved version
        // already.
        ByteArrayOutputStream os = new ByteArrayOutputStream(32 * 1024);
        StreamWriter s = StreamWriter.create(os, 128);
        Map<String, String> copyStrings;
        Map<String, Long> copyLongs;
        // The maps are copied under the instance lock so the slow encoding and file writes run
        // without holding it.
        synchronized (instance) {
          copyStrings = new HashMap<String, String>(instance.strings);
          copyLongs = new HashMap<String, Long>(instance.longs);
        }
        for (Map.Entry<String, String> e : copyStrings.entrySet()) {
          s.writeString(e.getKey());
          s.writeString(e.getValue());
        }
        // The layout is key/value string pairs, the marker, key/long pairs, then the marker again;
        // load() reads the same order.
        s.writeString("~~%%!!");
        for (Map.Entry<String, Long> e : copyLongs.entrySet()) {
          s.writeString(e.getKey());
          s.writeLong(e.getValue());
        }
        s.writeString("~~%%!!");
        s.finish();
        os.close();
        byte[] bytes = os.toByteArray();
        // Write to a temp file and rename it to avoid corrupting the real one.
        File tmpFile = new File(theFile.getPath() + ".tmp");
        writeBytes(tmpFile, bytes);
        makeWritable(theFile);
        // On a failed rename the target is deleted and the rename retried; if the temp file is
        // gone or the retry fails, the bytes are written straight to the target.
        if (!tmpFile.renameTo(theFile)) {
          Log.warn("rename " + tmpFile + " to " + theFile + " failed.");
          if (!theFile.delete()) {
            Log.warn("unable to delete file " + theFile);
          }
          boolean exists = true;
          if (!tmpFile.exists()) {
            Log.warn("temp file is gone after failed rename " + tmpFile);
            exists = false;
          }
          boolean renamed = false;
          if (exists) {
            if (tmpFile.renameTo(theFile)) {
              Log.warn("rename succeeded after deleting target file");
              renamed = true;
            }
          }
          if (!renamed) {
            Log.warn("writing file directly");
            writeBytes(theFile, bytes);
          }
        }
        // Set only after the file is written, so an IOException leaves savedVersion behind and a
        // later save tries again.
        instance.savedVersion.set(v);
      }
    }
  }

  public void load() {
    BufferedInputStream b = null;
    try {
      b = new BufferedInputStream(new FileInputStream(file), 32 * 1024);
      BinaryReader r = new BinaryReader(b);
      synchronized (this) {
        while (true) {
          String key = r.readString();
          if ("~~%%!!".equals(key)) {
            break;
          }
          String value = r.readString();
          strings.put(key, value);
        }
        while (true) {
          String key = r.readString();
          if ("~~%%!!".equals(key)) {
            break;
          }
          long value = r.readLong();
          longs.put(key, value);
        }
      }
    } catch (Exception e) {
      Log.error(new IllegalStateException("Error reading from " + file, e));
    } finally {
      IoUtil.closeQuietly(b);
    }
  }

  public static void writeBytes(File file, byte[] bytes) throws IOException {
    makeWritable(file);
    FileOutputStream f = null;
    try {
      f = new FileOutputStream(file);
      f.write(bytes);
    } finally {
      IoUtil.closeQuietly(f);
    }
  }

  public static void makeWritable(File file) {
    // Only an existing, read-only file is changed; the result of setWritable is not checked.
    if (file.exists() && !file.canWrite()) {
      Log.warn("making file " + file + " writable.");
      //noinspection ResultOfMethodCallIgnored
      file.setWritable(true);
    }
  }

  public synchronized String getString(String key, String defValue) {
    String val = strings.get(key);
    return val == null ? defValue : val;
  }

  public synchronized int getInt(String key, int defValue) {
    Long val = longs.get(key);
    if (val == null) {
      return defValue;
    }
    // intValue keeps the low 32 bits, so a stored 4294967297L is returned as 1.
    return val.intValue();
  }

  public synchronized long getLong(String key, long defValue) {
    Long val = longs.get(key);
    return val == null ? defValue : val;
  }

  public synchronized boolean contains(String key) {
    // A key counts as present if it appears in either map.
    return strings.containsKey(key) || longs.containsKey(key);
  }
}
