/*
 * Stores an application context in a static field and starts ACTION_VIEW intents with it, so init
 * must be called before launch.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URIs from outside any Activity, through the application context that the library's caller
 * hands in once with {@link #init}.
 */
public final class Launcher {
  private static Context context;

  public static void init(Context context) {
    Launcher.context = context.getApplicationContext();
  }

  public static void launch(String uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    // Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
