/*
 * Passes each broadcast it receives to UpdateManager.checkAndLaunchApk with the intent's download
 * id, or -1 when the extra is missing.
 */
package com.ixbeza.nikipoo.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager.checkAndLaunchApk(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
    }
}
