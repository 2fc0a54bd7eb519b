/*
 * Takes link-click intents, relaunches the app's launch activity with the clicked URI as data plus
 * a boolean mark, and then finishes itself. extraClick reads and clears that mark for the plugin.
 */
package com.fenbemex.flutter_deeplink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class LinkClickActivity extends Activity {
  private static final String KEY_LINK_CLICKED = "link_clicked";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    handleIntent(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * onCreate and onNewIntent both come here, so each incoming intent causes one relaunch. setFlags
   * replaces any flags on the launch intent with NEW_TASK alone.
   */
  private void handleIntent(Intent intent) {
    final PackageManager pm = getPackageManager();
    final Intent restart = pm.getLaunchIntentForPackage(getPackageName());
    restart.putExtra(KEY_LINK_CLICKED, true);
    restart.setData(intent.getData());
    restart.setPackage(getPackageName());
    restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(restart);
    finish();
  }

  /**
   * Returns null unless the intent has extras and the mark is true. On a match it strips both the
   * data and the mark, so a second call on the same intent returns null.
   */
  public static Uri extraClick(Intent intent) {
    if (intent.getExtras() != null) {
      if (intent.getBooleanExtra(KEY_LINK_CLICKED, false)) {
        final Uri result = intent.getData();
        intent.setData(null);
        intent.removeExtra(KEY_LINK_CLICKED);
        return result;
      }
    }
    return null;
  }
}
