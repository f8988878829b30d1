/*
 * Sets up a Dialog before it shows; requestWindowFeature must run before the dialog gets content,
 * or Android throws.
 */
package unnamed;

import android.app.Dialog;
import android.view.Window;

public final class DialogUtil {
  /** No title bar, and a touch outside the dialog doesn't cancel it. */
  public static void setUp(Dialog dialog) {
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
  }
}
