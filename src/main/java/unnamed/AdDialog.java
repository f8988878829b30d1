/*
 * Ties a Dialog to its InterstitialDialogFragment, so every back press asks the fragment again
 * whether it may be dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/** The interstitial fragment's dialog: a back press cancels it only when the fragment allows it. */
public final class AdDialog extends Dialog {
  private final InterstitialDialogFragment fragment;

  public AdDialog(InterstitialDialogFragment fragment, Context context) {
    super(context);
    this.fragment = fragment;
  }

  @Override
  public void onBackPressed() {
    // When this is false, super is never called, so the press neither cancels nor closes the
    // dialog.
    if (fragment.isDismissable()) {
      super.onBackPressed();
    }
  }
}
