/*
 * Hosts interstitial ad content in a platform DialogFragment whose view and lifecycle are driven
 * by a shared DialogState controller and its helper. The fragment builds an AdDialog, asks the
 * controller to create the content view and wraps it, then forwards pause, resume, stop, destroy
 * and state saving to the controller or helper. Through the DialogHost callbacks the controller
 * can close the fragment, read its activity as context, check whether it is still attached, and
 * try to open the offer wall.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainActivity;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class InterstitialDialogFragment extends DialogFragment
    implements AppBrainDialogHelper.DialogHost {

  public final AppBrainDialogHelper.DialogState controller =
      new AppBrainDialogHelper.DialogState();

  public static AppBrainDialogHelper.DialogState getController(
      InterstitialDialogFragment fragment) {
    return fragment.controller;
  }

  @Override
  public boolean isDismissable() {
    return false;
  }

  /**
   * Re-attaches the current content view after a configuration change.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Dialog dialog = getDialog();
    AppBrainDialogHelper helper = controller.helper;
    View contentView;
    // Content is re-attached only when both a helper and a live dialog exist; otherwise the new
    // configuration leaves the dialog as it is.
    if (helper == null) {
      contentView = null;
    } else {
      contentView = helper.getView();
    }
    if (dialog != null && contentView != null) {
      dialog.setContentView(AppBrainDialogHelper.wrapView(contentView));
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AdDialog dialog = new AdDialog(this, getActivity());
    DialogUtil.setUp(dialog);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = controller.createView(this, savedInstanceState);
    return AppBrainDialogHelper.wrapView(v);
  }

  @Override
  public void onDestroy() {
    controller.destroy();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    // The controller pauses before the fragment and resumes after it, so the controller is active
    // only while the fragment itself is resumed.
    controller.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    controller.resume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The start time is saved first under "StartTime", then the helper adds its own state, and
    // only then does the superclass finish the bundle.
    outState.putLong("StartTime", controller.startTime);
    AppBrainDialogHelper helper = controller.helper;
    if (helper != null) {
      helper.saveState(outState);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    AppBrainDialogHelper helper = controller.helper;
    if (helper != null) {
      AppBrainDialogHelper.stop(helper);
    }
    super.onStop();
  }

  @Override
  public boolean tryOpenOfferWall() {
    // Returns true only when the activity was handed the fragment arguments; false tells the
    // caller nothing was opened.
    if (AppUtil.isAvailable(getActivity())) {
      AppBrainActivity.a(getActivity(), getArguments());
      return true;
    }
    return false;
  }

  @Override
  public void close() {
    // Unlike dismiss(), this does not throw when called after the activity has saved its state.
    dismissAllowingStateLoss();
  }

  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public boolean isClosed() {
    // The host counts as closed as soon as the fragment is no longer added to an activity.
    return !isAdded();
  }
}
