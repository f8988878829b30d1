/*
 * Writes the store to its own file on the thread DelayedSave starts; an IOException is logged and
 * not retried.
 */
package unnamed;

import java.io.IOException;

public final class SaveRunnable implements Runnable {
  private final PersistentPrefsStore store;

  public SaveRunnable(PersistentPrefsStore store) {
    this.store = store;
  }

  @Override
  public void run() {
    try {
      PersistentPrefsStore.save(store, PersistentPrefsStore.getFile(store));
    } catch (IOException e) {
      Log.error(e);
    }
  }
}
