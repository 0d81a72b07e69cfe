/*
 * Checks FileUploadHelper.downloadFile, which reports progress as byte counts and then one boolean
 * result through MyDownloadIfc. The first two tests start from different folder states, one with
 * the parent missing and one with it present, and they wait for the result because the transfer
 * runs asynchronously. The last test expects three early rejections to answer false at once, with
 * no progress reported. External storage is marked mounted before each test because a removed
 * state is itself a rejection.
 */
package com.fendavo.sharecom.util;

import android.os.Environment;

import com.fendavo.sharecom.StandInTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUploadHelperDownloadTest {
    private StandInServer server;
    private final List<Integer> progress = new ArrayList<Integer>();
    private final List<Boolean> results = new ArrayList<Boolean>();
    /**
     * Shared by all tests: progress keeps every reported size and results keeps every final
     * answer, both in arrival order.
     */
    private final FileUploadHelper.MyDownloadIfc callback = new FileUploadHelper.MyDownloadIfc() {
        public void onProgress(int currentSize) { progress.add(currentSize); }
        public void onResult(boolean result) { results.add(result); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInTestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    @Test
    public void firstDownloadMakesItsFoldersAndReportsProgress() throws Exception {
        // Proves the test starts without the parent of FILE_DIR, so the download has to create
        // both folder levels.
        assertFalse(new File(FileUploadHelper.FILE_DIR).getParentFile().exists());
        new FileUploadHelper().downloadFile(server.baseUrl() + "/files/doc.pdf", "f1_", "doc.pdf", callback);
        assertTrue(StandInTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !results.isEmpty(); }
        }));
        assertEquals(true, results.get(0));
        byte[] expected = Files.readAllBytes(server.storedFile("doc.pdf").toPath());
        // getFilePath builds the stored path from the prefix and the name, and checkFileIsExist
        // must agree with it.
        assertArrayEquals(expected, Files.readAllBytes(new File(FileUploadHelper.getFilePath("f1_", "doc.pdf")).toPath()));
        assertTrue(FileUploadHelper.checkFileIsExist("f1_", "doc.pdf"));
        // The last progress value is the full byte count, not a percentage.
        assertEquals(expected.length, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void downloadsWhenItHadToMakeFileDirItself() throws Exception {
        // Here the parent already exists, so the download creates only FILE_DIR itself.
        new File(FileUploadHelper.FILE_DIR).getParentFile().mkdirs();
        new FileUploadHelper().downloadFile(server.baseUrl() + "/files/doc.pdf", "f1_", "doc.pdf", callback);
        assertTrue(StandInTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !results.isEmpty(); }
        }));
        assertEquals(true, results.get(0));
        File got = new File(FileUploadHelper.getFilePath("f1_", "doc.pdf"));
        // Deletes the file, FILE_DIR and its parent in that order. Each delete fails on a
        // non-empty folder, so true means nothing else was written there.
        assertTrue(got.delete() && got.getParentFile().delete() && got.getParentFile().getParentFile().delete());
    }

    @Test
    public void earlyRejectionsAnswerFalse() {
        FileUploadHelper helper = new FileUploadHelper();
        // These are rejected in turn: a non-http scheme, a null prefix and removed storage.
        // results must hold three false entries right after the calls, without any waiting.
        helper.downloadFile("ftp://127.0.0.1/doc.pdf", "f1_", "doc.pdf", callback);
        helper.downloadFile(server.baseUrl() + "/files/doc.pdf", null, "doc.pdf", callback);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        helper.downloadFile(server.baseUrl() + "/files/doc.pdf", "f1_", "doc.pdf", callback);
        assertEquals(3, results.size());
        assertTrue(!results.contains(true) && progress.isEmpty());
    }
}
