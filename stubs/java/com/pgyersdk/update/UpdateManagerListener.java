// Stand-in for the Pgyer update SDK's com.pgyersdk.update.UpdateManagerListener (not served by any
// registry): the answer of an update check, and the download of the new build, which is saved in
// the app's external cache and handed to the package installer.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        AppBean bean = new AppBean();
        try {
            bean.setDownloadURL(new JSONObject(result).getString("downloadURL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static void startDownloadTask(final Activity activity, final String downloadURL) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = new File(activity.getExternalCacheDir(), Uri.parse(downloadURL).getLastPathSegment());
                    FileOutputStream out = new FileOutputStream(apk);
                    out.write(PgyUpdateManager.read(downloadURL));
                    out.close();
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // A plain file URI is passed here and no FileProvider is used, unlike the
                    // Pgyer SDK, so the authority given to register plays no part.
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
