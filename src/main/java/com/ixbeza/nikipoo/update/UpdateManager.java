/*
 * Offers app updates, downloads them through the system DownloadManager and opens the installer.
 * check saves the update and shows a dialog only when its version code is higher than the build's.
 * Accepting, once storage permission is held, enqueues the download and stores its id in
 * SharedPref. When a download finishes, DownloadReceiver calls checkAndLaunchApk, which opens the
 * installer only for that stored id. A forced update closes the app's task on every dialog choice.
 */
package com.ixbeza.nikipoo.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.model.Update;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.utils.CPermission;

import java.io.File;

public class UpdateManager {

    /**
     * Request code given to CPermission when storage permission is asked for.
     */
    public static final int REQUEST_CODE = 120;

    /**
     * The update is saved before the comparison, so it is stored even when no dialog appears. With
     * a VERSION_CODE of 40, an update of 41 shows the dialog and 40 does not. Any exception is
     * printed and ignored.
     */
    public static void check(final AppCompatActivity activity, final Update update) {
        try {
            update.save(activity);
            if (update.getVersionCode() > BuildConfig.VERSION_CODE) {
                showUpdateDialog(activity, update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showUpdateDialog(final AppCompatActivity activity, final Update update) {
        String text = "آپدیت جدیدی وجود دارد.";
        if (update.isForce()) {
            text = "به روزرسانی جدیدی وجود دارد. برای استفاده از برنامه باید آن را به روزرسانی کنید.";
        }

        new CustomGeneralDialog(activity, new DialogActionListener2() {
            @Override
            public void onYes() {
                // The download starts only when this check returns true. Otherwise this press does
                // nothing more, not even the forced close.
                if (CPermission.checkAndAskReadWritePermission(activity, UpdateManager.REQUEST_CODE)) {
                    UpdateManager.downloadApkBySystem(activity, update);
                    // The download continues in the system service after finishAffinity closes
                    // this task's activities.
                    if (update.isForce()) {
                        try {
                            activity.finishAffinity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNo() {
                // Declining or dismissing a forced update closes the app as well, so it cannot be
                // used without updating.
                if (update.isForce()) {
                    try {
                        activity.finishAffinity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDismiss() {
                if (update.isForce()) {
                    try {
                        activity.finishAffinity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false)
                .setTitle("کاربر گرامی")
                .setMessage(text)
                .setOk("به روزرسانی کن")
                .setCancel("بعدا")
                .show();
    }

    /**
     * The notification stays visible during the download and after it completes. The file name is
     * guessed from the link, so a link whose path ends in app.apk saves app.apk in the public
     * Downloads folder.
     */
    public static void downloadApkBySystem(Context context, Update update) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(update.getDownloadLink()));
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription("در حال دانلود");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String fileName = URLUtil.guessFileName(update.getDownloadLink(), null, MimeTypeMap.getFileExtensionFromUrl(update.getDownloadLink()));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is kept so that checkAndLaunchApk can ignore other completed downloads.
            long id = mgr.enqueue(request);
            Toast.makeText(context, "در حال دانلود", Toast.LENGTH_SHORT).show();
            SharedPref.setUpdateId(context, id);
            update.save(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkAndLaunchApk(Context context, long id) {
        try {
            // The -1 that DownloadReceiver passes for a missing extra matches only if -1 was
            // stored.
            if (SharedPref.getUpdateId(context) == id) {
                // The system renames a download whose name is taken, so the file is asked of it.
                Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
                // The result of moveToFirst is not checked. If there is no row, reading the column
                // throws and the catch shows the install toast.
                cursor.moveToFirst();
                // COLUMN_LOCAL_URI holds a file URI, and getPath turns it into a filesystem path.
                File apkFile = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                cursor.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N, file URIs given to other apps throw, so a FileProvider
                    // content URI is used. Its authority must match the provider declared for this
                    // app, and the read grant lets the installer open it.
                    Uri contentUri = FileProvider.getUriForFile(context, "com.ixbeza.nikipoo.provider", apkFile);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.putExtra(Intent.EXTRA_STREAM, contentUri);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setData(contentUri);
                    // NEW_TASK is required because the context may be the receiver's rather than
                    // an activity's.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    Uri uri = Uri.fromFile(apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Before N, a plain file URI with the APK MIME type is passed to the
                    // installer.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // The application context is used for the toast because the one passed in may belong
            // to a receiver.
            Toast.makeText(context.getApplicationContext(), "لطفا بروزرسانی نیکی پو را نصب کنید", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
