/*
 * Tests UploadVoiceAndPhotoHelper.uploadPhoto. It walks SavePicture.imgList, keeps http entries as
 * they are, uploads the local ones to the server, and then sends UPLOAD_IMG_SUCCESS or FAIL as
 * msg.what to the handler it was built with. The handler records each what in states, and await
 * polls that list because the upload runs off the main thread. setUp fills the static imgList with
 * one readable file, one missing file, one remote URL and one camera item that carries a bitmap.
 * Every test starts from that list unless it replaces it.
 */
package com.fendavo.sharecom.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendavo.sharecom.StandInTestSupport;
import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.savedata.SavePicture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadVoiceAndPhotoHelperTest {
    private StandInServer server;
    /**
     * Holds the message codes posted by the helper, in order; the tests read only the first one.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private UploadVoiceAndPhotoHelper helper;

    @Before
    public void setUp() throws Exception {
        server = StandInTestSupport.start();
        helper = new UploadVoiceAndPhotoHelper(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        });
        // Writes a real 8x8 JPEG into the cache directory so that the first item points at a
        // decodable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SavePicture.imgList = new ArrayList<ImageItem>();
        SavePicture.imgList.add(item("file://" + photo.getPath(), null));
        SavePicture.imgList.add(item("file:///gone/missing.jpg", null));
        SavePicture.imgList.add(item("http://img.example/old.jpg", null));
        // This item's file does not exist but it carries a bitmap, and it accounts for the second
        // of the two expected uploads.
        SavePicture.imgList.add(item("file:///camera/new.jpg", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @After
    public void tearDown() {
        StandInTestSupport.stop();
    }

    private static ImageItem item(String url, Bitmap bitmap) {
        ImageItem item = new ImageItem();
        item.setImgURL(url);
        item.setBitmap(bitmap);
        return item;
    }

    private void await() throws Exception {
        assertTrue(StandInTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !states.isEmpty(); }
        }));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsReadableImagesAfterTheHttpOnesSkippingAMissingOne() throws Exception {
        helper.uploadPhoto();
        await();
        // The final list puts the http entry first, followed by the uploaded images in list order.
        // Each uploaded image is rewritten to the server's /files/ URL for its stored name.
        assertEquals(UploadVoiceAndPhotoHelper.UPLOAD_IMG_SUCCESS, (int) states.get(0));
        List<ImageItem> all = helper.getUploadImgList();
        assertEquals(3, all.size());
        assertEquals("http://img.example/old.jpg", all.get(0).getImgURL());
        List<String> uploads = server.uploads();
        assertEquals(2, uploads.size());
        assertEquals(server.baseUrl() + "/files/" + uploads.get(0), all.get(1).getImgURL());
        assertEquals(server.baseUrl() + "/files/" + uploads.get(1), all.get(2).getImgURL());
        assertTrue(server.storedFile(uploads.get(0)).length() > 0);
    }

    @Test
    public void aSecondCallWithOnlyRemoteImagesListsThemOnce() {
        // With only a remote image and nothing to upload, two calls in a row must not add the same
        // entry twice to the upload list.
        SavePicture.imgList = new ArrayList<ImageItem>();
        SavePicture.imgList.add(item("http://img.example/old.jpg", null));
        helper.uploadPhoto();
        helper.uploadPhoto();
        assertEquals(1, helper.getUploadImgList().size());
    }

    @Test
    public void anAnswerWithoutSuccessPostsFail() throws Exception {
        // A separate server on a free port answers 200 with a body that lacks the success marker,
        // and the helper must treat that answer as failure.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", e -> {
            byte[] body = "{\"error\":\"busy\"}".getBytes();
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        http.start();
        // Points http.proxyPort at this server's port so that the upload request is answered here.
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        helper.uploadPhoto();
        await();
        http.stop(0);
        assertEquals(UploadVoiceAndPhotoHelper.FAIL, (int) states.get(0));
    }

    @Test
    public void unreachableServerPostsFail() throws Exception {
        // Stopping the server before the call makes the connection fail, which must also post
        // FAIL.
        StandInTestSupport.stop();
        helper.uploadPhoto();
        await();
        assertEquals(UploadVoiceAndPhotoHelper.FAIL, (int) states.get(0));
    }
}
