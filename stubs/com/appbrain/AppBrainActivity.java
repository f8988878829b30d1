/*
 * Stand-in for the offer-wall activity of the ad service that this library works with. The ad
 * service is not part of this project: this holds only what the library calls, so that its code
 * builds and runs. An app uses the ad service's own class instead.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AppBrainActivity extends Activity {
  public static void a(Context context, Bundle extras) {
    Intent intent = new Intent(context, AppBrainActivity.class);
    if (extras != null) {
      intent.putExtras(extras);
    }
    context.startActivity(intent);
  }
}
