/*
 * Drives HomeActivity under Robolectric with StandInTestSupport started for each test and stopped
 * after it. The launcher loads Constant.HOME_URL and requests the permissions still missing. It
 * then compares the installed versionCode with the server's build and, when the server's is newer,
 * shows an update dialog whose positive button downloads the APK and starts an installer intent.
 * The update check answers from another thread, so the tests poll with waitFor or idle the main
 * looper repeatedly instead of asserting straight after setup.
 */
package com.fendavo.sharecom.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.configs.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, its update check and the download of the new build. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInTestSupport.start();
        // everything granted but the microphone: only the common group is asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    @Test
    public void loadsHomeAsksMissingPermissionsAndOffersNewerBuildWhoseDownloadStarts() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // setupActivity runs create, start and resume, so the web view has already been asked for
        // the home page by the time this runs.
        assertEquals(Constant.HOME_URL, shadowOf(home.webView).getLastLoadedUrl());
        // Only RECORD_AUDIO was left ungranted in setUp, so the request made with code 1 must
        // carry it.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // waitFor polls until the condition holds and returns whether it did; asserting the result
        // turns a timeout into a failure.
        assertTrue(StandInTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.update_info), shadowOf(dialog).getMessage().toString());

        // Drains every intent started so far, so the next one found after the click can only come
        // from the download.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission prompts
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download finishes asynchronously: peek waits without consuming the intent, and the
        // following get takes it.
        assertTrue(StandInTestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data path is the downloaded file, and its bytes must equal the
        // file the server stored as sharecom.apk, so a truncated or different download fails.
        File apk = new File(install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(StandInTestSupport.server.storedFile("sharecom.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theOtherPermissionsAreAskedOnceTheFirstPromptIsAnswered() {
        // Revoking READ_PHONE_STATE makes a first prompt appear; the second, requested with code
        // 2, must wait until that prompt's result comes back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent prompt = shadowOf(home).getNextStartedActivity();
        // Exactly one prompt is started before any answer: the other is held back.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).receiveResult(prompt, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(home).getNextStartedActivity());
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void noDialogWhenTheAppIsAsNewAsTheServersBuild() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A versionCode of 2 makes the app as new as the server's build, so no update dialog may
        // appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
        Robolectric.setupActivity(HomeActivity.class);
        // Nothing signals that the check decided against a dialog, so the test idles and sleeps 50
        // times, 50 × 20 ms ≈ 1 s, giving the background answer time to post a dialog before
        // asserting there is none.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
