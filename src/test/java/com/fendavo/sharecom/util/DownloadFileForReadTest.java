/*
 * Drives DownloadFileForRead against the server started by StandInTestSupport. A download either
 * reports success through the AppUpgradesListener or reports fail, and outcome records which one
 * happened. Each test calls downFile and then polls outcome, because the transfer finishes off the
 * calling thread. Afterwards it inspects the progress dialog, the file written under Hhxh/files
 * and the intents the activity started. The share variant first shows an alert whose neutral
 * button shares the link while the file is not yet local, and shares the file itself once it is.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.impl.AppUpgradesListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileForReadTest {
    private StandInServer server;
    private Activity activity;
    private DownloadFileForRead download;
    /**
     * Collects the listener's callbacks. An empty builder means the download has not ended yet, so
     * await polls its length.
     */
    private final StringBuilder outcome = new StringBuilder();
    private File target;

    @Before
    public void setUp() throws Exception {
        server = StandInTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        download = new DownloadFileForRead(activity);
        download.setAppUpgradesListener(new AppUpgradesListener() {
            public void upgradeSuccess() { outcome.append("success"); }
            public void upgradeFail() { outcome.append("fail"); }
        });
        // The target lives under external storage so that the open and share intents point at the
        // downloaded file.
        target = new File(Environment.getExternalStorageDirectory(), "Hhxh/files/doc.pdf");
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    /**
     * Fails the test if no callback arrives within the limit of StandInTestSupport.waitFor.
     */
    private void await() throws Exception {
        assertTrue(StandInTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return outcome.length() > 0; }
        }));
    }

    @Test
    public void downloadsWithProgressThenOpensTheFile() throws Exception {
        download.downFile(server.baseUrl() + "/files/doc.pdf", target.getPath());
        await();
        assertEquals("success", outcome.toString());
        byte[] expected = Files.readAllBytes(server.storedFile("doc.pdf").toPath());
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));

        // The bar's final progress equals the byte count, so its scale is the file length. The
        // text shows the percentage 100, and the size line is a slash followed by getFileSize of
        // that length.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expected.length, ((ProgressBar) dialog.findViewById(R.id.downloadDialogProgress)).getProgress());
        assertEquals("100", ((TextView) dialog.findViewById(R.id.progressText)).getText().toString());
        assertEquals("/" + DownloadFileForRead.getFileSize(expected.length),
                ((TextView) dialog.findViewById(R.id.fileSizeText)).getText().toString());
        assertFalse(dialog.isShowing());

        // After success the file is opened with a view intent whose type follows from the pdf
        // extension.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(target), open.getData());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void missingFileReportsFail() throws Exception {
        download.downFile(server.baseUrl() + "/files/missing.pdf", target.getPath());
        await();
        assertEquals("fail", outcome.toString());
        // A failed download must not leave a partial file at the target path.
        assertFalse(target.exists());
    }

    @Test
    public void cancelStopsAndRemovesThePart() throws Exception {
        // The cancel button is private, so it is fetched by reflection. Clicking it before
        // downFile is expected to make the next download stop, end in fail and dismiss the dialog.
        Field cancel = DownloadFileForRead.class.getDeclaredField("progressDialogCancleButton");
        cancel.setAccessible(true);
        ((Button) cancel.get(download)).performClick();
        download.downFile(server.baseUrl() + "/files/doc.pdf", target.getPath());
        await();
        assertEquals("fail", outcome.toString());
        assertFalse(target.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareHandsTheLinkThenTheDownloadedFile() throws Exception {
        String url = server.baseUrl() + "/files/doc.pdf";
        download.downFile(url, target.getPath(), true);
        // The neutral button is pressed while the file does not exist yet, so the shared intent
        // carries the link as EXTRA_TEXT. Calling idle runs the posted main-looper work before the
        // started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        // The positive button downloads the file. The intent that opens it is consumed so that the
        // next getNextStartedActivity returns the share chooser.
        download.downFile(url, target.getPath(), true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await();
        shadowOf(activity).getNextStartedActivity();
        download.downFile(url, target.getPath(), true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the target exists, the same neutral button yields a chooser whose wrapped send
        // intent carries the file Uri as EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(target), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
