/*
 * Starts every activity the manifest lists under MAIN and LAUNCHER while the StandInTestSupport
 * backend runs, and writes each first screen to a PNG named after the class. The backend is
 * stopped in finally, even when an activity fails to start.
 */
package com.fendavo.sharecom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as Android would, against the stand-in backend: starts each launcher
 * activity and saves its first screen (target/screenshot-home.png, target/screenshot-main.png).
 *   mvn -o -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInTestSupport.start();
        try {
            // each launcher activity of the manifest, started with its launch intent
            Context app = RuntimeEnvironment.getApplication();
            // setPackage limits the query to this app's own activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
                Intent launch = new Intent(main).setClassName(app.getPackageName(), info.activityInfo.name);
                // asSubclass fails at once if the manifest names a class that is not an Activity.
                Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                // setup() runs create, start, postCreate, resume and visible, so the decor view is
                // laid out before it is drawn.
                Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

                View screen = activity.getWindow().getDecorView();
                // The bitmap takes the decor size, which the class qualifiers fix at 360x640 dp,
                // or 720x1280 px at xhdpi.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                // HomeActivity becomes "home". Every "Activity" in the name is removed, not only a
                // trailing one.
                String name = launcher.getSimpleName().replace("Activity", "").toLowerCase();
                // The target directory must already exist, because FileOutputStream does not
                // create it.
                FileOutputStream out = new FileOutputStream("target/screenshot-" + name + ".png");
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } finally {
            StandInTestSupport.stop();
        }
    }
}
