/*
 * Sends warnings and errors to Android's log under one tag; error logs "null" when the throwable
 * has no message.
 */
package unnamed;

public final class Log {
  private static final String TAG = "unnamed";

  public static void warn(String message) {
    android.util.Log.w(TAG, message);
  }

  public static void error(Throwable t) {
    android.util.Log.e(TAG, String.valueOf(t.getMessage()), t);
  }
}
