// Stand-in for the Pgyer update SDK's com.pgyersdk.update.PgyUpdateManager (not served by any
// registry): asks the stand-in backend's GET /app/update for the newest build and compares its
// versionCode with the app's. The backend is the system property sharecom.server (as for the
// okhttputils stand-in), else http://127.0.0.1:18080. The answer reaches the listener on the main
// thread; a failed check counts as no update.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PgyUpdateManager {

    /**
     * The fileProviderAuthority argument is never read in this stub, while the Pgyer SDK uses it
     * to hand the downloaded package to the installer through a FileProvider.
     */
    public static void register(final Activity activity, String fileProviderAuthority,
                                final UpdateManagerListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean newer = false;
                String result = null;
                try {
                    result = new String(read(System.getProperty("sharecom.server", "http://127.0.0.1:18080")
                            + "/app/update"), "UTF-8");
                    int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    newer = new JSONObject(result).getInt("versionCode") > current;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean available = newer;
                final String answer = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (available) {
                            listener.onUpdateAvailable(answer);
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    }
                });
            }
        }).start();
    }

    static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
