package unnamed;

/**
 * Runs {@link Launcher#launch} with a fixed string.
 */
public final class StringTask implements Runnable {
  /**
   * Set once in the constructor; every run passes this same value.
   */
  public final String value;

  public StringTask(String value) {
    this.value = value;
  }

  @Override
  public void run() {
    Launcher.launch(value);
  }
}
