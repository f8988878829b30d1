/*
 * Lets cleanup code close a stream that may be null without needing its own try for the
 * IOException that close can throw.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtil {
  /** Closes the stream, if there is one, and ignores any error in closing. */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }
}
