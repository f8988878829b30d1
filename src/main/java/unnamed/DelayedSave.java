/*
 * Resets the store's shared save-scheduled flag, then starts a new thread for the store's save
 * task, so each delayed save writes the file off the poster's thread.
 */
package unnamed;

/**
 * Posted by {@link PersistentPrefsStore#scheduleSave}: lets later edits schedule again, then runs
 * the store's save task off the main thread.
 */
public final class DelayedSave implements Runnable {
  private final PersistentPrefsStore store;

  public DelayedSave(PersistentPrefsStore store) {
    this.store = store;
  }

  @Override
  public void run() {
    PersistentPrefsStore.getSaveScheduled(store).set(false);
    new Thread(PersistentPrefsStore.getSaveTask(store)).start();
  }
}
