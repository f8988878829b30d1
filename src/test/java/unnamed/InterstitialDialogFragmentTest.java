/*
 * Drives InterstitialDialogFragment in a Robolectric activity. show() adds it with a "placement"
 * argument and idles the main looper so the dialog and web view exist. tap() fakes a link click
 * through the web view client, then idles again so the posted handler runs. The tests cover the
 * offer wall opening, staying open offline, closing, a blocked back press and state across
 * activity recreation.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;

import com.appbrain.AppBrainActivity;

import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialDialogFragmentTest {
  /**
   * setup() takes the activity through create, start and resume, so fragments can be shown right
   * away.
   */
  private final ActivityController<Activity> activityController =
      Robolectric.buildActivity(Activity.class).setup();
  private final Activity activity = activityController.get();

  private InterstitialDialogFragment show() {
    InterstitialDialogFragment fragment = new InterstitialDialogFragment();
    Bundle arguments = new Bundle();
    arguments.putString("placement", "menu");
    fragment.setArguments(arguments);
    fragment.show(activity.getFragmentManager(), "ad");
    // show commits its transaction asynchronously; idling runs it, so the dialog exists before the
    // test checks it.
    shadowOf(getMainLooper()).idle();
    return fragment;
  }

  /** Follows a link of the page, as a tap on it does. */
  private static void tap(WebView webView, String url) {
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    // The client only posts to AppUtil.handler, so nothing happens until the looper idles.
    shadowOf(getMainLooper()).idle();
  }

  /** The shown web view, checked to be inside the fragment's showing dialog. */
  private static WebView shownWebView(InterstitialDialogFragment fragment) {
    WebView webView = (WebView) fragment.controller.helper.getView();
    assertTrue(fragment.getDialog().isShowing());
    // A shared root with the dialog's decor view proves the web view is attached inside that
    // dialog's window, not merely created.
    assertSame(fragment.getDialog().getWindow().getDecorView(), webView.getRootView());
    return webView;
  }

  @Test
  public void moreAppsOpensTheOfferWallWithTheArgumentsAndCloses() {
    InterstitialDialogFragment fragment = show();
    assertTrue(fragment.getDialog() instanceof AdDialog);
    WebView webView = shownWebView(fragment);
    assertEquals("file:///android_asset/interstitial.html", shadowOf(webView).getLastLoadedUrl());
    // \\A matches only at the start of input, so next() returns the whole asset as one token.
    String page = new Scanner(getClass().getResourceAsStream("/assets/interstitial.html"), "UTF-8")
        .useDelimiter("\\A").next();
    assertTrue(page.contains("href=\"app:more\">More apps<"));
    assertTrue(page.contains("href=\"app:close\">Close<"));

    tap(webView, "app:more");

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(AppBrainActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("menu", started.getStringExtra("placement"));
    assertNull(activity.getFragmentManager().findFragmentByTag("ad"));
  }

  @Test
  public void offlineMoreAppsStaysOpenCloseRemovesAndClosedPageDoesNothing() {
    InterstitialDialogFragment fragment = show();
    WebView webView = shownWebView(fragment);
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    // With no active network, tryOpenOfferWall must report false, and the more link must leave the
    // fragment in place.
    shadowOf(connectivity).setActiveNetworkInfo(null);

    assertFalse(fragment.tryOpenOfferWall());
    tap(webView, "app:more");
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertSame(fragment, activity.getFragmentManager().findFragmentByTag("ad"));

    tap(webView, "app:close");
    assertNull(activity.getFragmentManager().findFragmentByTag("ad"));

    // With the network back, the closed page still does nothing, which shows that the isClosed
    // check, not connectivity, blocks the tap.
    shadowOf(connectivity).setActiveNetworkInfo(online);
    tap(webView, "app:more");
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void backPressLeavesTheDialogShowing() {
    InterstitialDialogFragment fragment = show();
    fragment.getDialog().onBackPressed();
    shadowOf(getMainLooper()).idle();
    shownWebView(fragment);
  }

  @Test
  public void recreatedActivityKeepsStartTimeAndShowsTheContentAgain() {
    // A marker value: after recreate it must come back through the saved bundle, not from the
    // clock.
    show().controller.startTime = 42;

    activityController.recreate();
    shadowOf(getMainLooper()).idle();

    InterstitialDialogFragment restored = (InterstitialDialogFragment)
        activityController.get().getFragmentManager().findFragmentByTag("ad");
    assertEquals(42, restored.controller.startTime);
    shownWebView(restored);
  }
}
