/*
 * Creates and owns the WebView shown in the interstitial and turns taps on the page's app: links
 * into calls on a DialogHost. DialogState carries the helper through the host's lifecycle:
 * createView builds it and records a start time, and pause, resume and destroy pass on to the web
 * view. Link taps are posted to the main-thread handler, and isClosed is checked first, so taps
 * that arrive after closing do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Builds the interstitial's content: a web view showing the page that ships as an asset. The
 * page's links reach the host: "More apps" opens the offer wall, "Close" closes the host.
 */
public final class AppBrainDialogHelper {
  static final String PAGE = "file:///android_asset/interstitial.html";
  static final String MORE_APPS = "app:more";
  static final String CLOSE = "app:close";

  public interface DialogHost {
    boolean isDismissable();

    boolean tryOpenOfferWall();

    void close();

    Context getContext();

    boolean isClosed();
  }

  public static final class DialogState {
    public AppBrainDialogHelper helper;
    public long startTime;

    public View createView(DialogHost host, Bundle savedInstanceState) {
      helper = new AppBrainDialogHelper(host, savedInstanceState);
      // On first creation the start time is the current clock; after recreation it is read from
      // the saved bundle's "StartTime" key, so a restart keeps it.
      startTime = savedInstanceState == null
          ? System.currentTimeMillis() : savedInstanceState.getLong("StartTime");
      return helper.getView();
    }

    public void pause() {
      if (helper != null) {
        helper.webView.onPause();
      }
    }

    public void resume() {
      if (helper != null) {
        helper.webView.onResume();
      }
    }

    public void destroy() {
      if (helper != null) {
        helper.webView.destroy();
        // Clearing the helper turns later pause, resume and destroy calls into no-ops instead of
        // touching a destroyed web view.
        helper = null;
      }
    }
  }

  private final WebView webView;

  AppBrainDialogHelper(final DialogHost host, Bundle savedInstanceState) {
    webView = new WebView(host.getContext());
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Posting runs the host calls on the main thread after this callback has returned.
        AppUtil.handler.post(new Runnable() {
          @Override
          public void run() {
            if (host.isClosed()) {
              return;
            }
            // MORE_APPS closes only when the offer wall actually opened, CLOSE always closes, and
            // any other URL does nothing.
            if (MORE_APPS.equals(url) ? host.tryOpenOfferWall() : CLOSE.equals(url)) {
              host.close();
            }
          }
        });
        // Returning true keeps the web view from loading any link itself, unknown ones included.
        return true;
      }
    });
    // The asset page is loaded when there is no saved state or when restoring it gives null.
    if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
      webView.loadUrl(PAGE);
    }
  }

  public View getView() {
    return webView;
  }

  public void saveState(Bundle outState) {
    webView.saveState(outState);
  }

  /** Takes the view out of any old parent and returns it in a new frame. */
  public static View wrapView(View view) {
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    FrameLayout frame = new FrameLayout(view.getContext());
    frame.addView(view);
    return frame;
  }

  public static void stop(AppBrainDialogHelper helper) {
    helper.webView.stopLoading();
  }
}
