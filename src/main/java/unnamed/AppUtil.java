/*
 * Holds a main-looper Handler that the library shares for posting work to the UI thread, and a
 * connectivity check that treats a missing active network as offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class AppUtil {
  public static final Handler handler = new Handler(Looper.getMainLooper());

  /** True when the device has a connected network. Needs ACCESS_NETWORK_STATE. */
  public static boolean isAvailable(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = manager.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }
}
