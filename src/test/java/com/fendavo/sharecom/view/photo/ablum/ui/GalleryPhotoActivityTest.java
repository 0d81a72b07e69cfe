/*
 * Robolectric tests of GalleryPhotoActivity, which shows one album from the static
 * SavePicture.galleryImageList, chosen by the gallerySubscript extra. The user taps photoImg in
 * grid cells to pick up to nine photos. Complete or cancel then writes the picks into
 * SavePicture's static lists and sets the result. setUp rebuilds those statics before each test
 * because they outlive any one activity.
 */
package com.fendavo.sharecom.view.photo.ablum.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.savedata.SavePicture;
import com.fendavo.sharecom.view.photo.ablum.adapter.ImageBucketAdapterTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoActivityTest {

    @Before
    public void setUp() {
        // Album 1, DCIM, has ten photos, one more than the pick limit. Nulling imgList and
        // picImgList keeps one test's picks out of the next.
        SavePicture.galleryImageList = Arrays.asList(ImageBucketAdapterTest.album("Camera", 2), ImageBucketAdapterTest.album("DCIM", 10));
        SavePicture.imgList = null;
        SavePicture.picImgList = null;
    }

    private Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoActivity.class)
                .putExtra("gallerySubscript", 1);
        return Robolectric.buildActivity(GalleryPhotoActivity.class, intent).setup().get();
    }

    private static void tick(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.photoGrid);
        // getChildAt counts only laid-out cells, so all ten cells must be on screen for
        // tick(activity, 9).
        grid.getChildAt(position).findViewById(R.id.photoImg).performClick();
    }

    @Test
    public void picksUpToNineThenCompleteFillsImgList() {
        Activity activity = open();
        for (int i = 0; i < 9; i++) {
            tick(activity, i);
        }
        Button complete = (Button) activity.findViewById(R.id.completeBtn);
        // The button shows the picks against the limit: nine of nine.
        assertEquals("完成（9/9）", complete.getText().toString());

        // The tenth tick is refused: after idling, the limit toast has shown and photo 9 stays
        // unselected in the shared album list.
        tick(activity, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(SavePicture.galleryImageList.get(1).getList().get(9).isSelected);

        complete.performClick();
        assertEquals(9, SavePicture.imgList.size());
        assertTrue(SavePicture.imgList.get(0).getImgURL().startsWith("file:///sdcard/DCIM/DCIM"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsPicksOnlyInPicImgList() {
        Activity activity = open();
        tick(activity, 0);
        tick(activity, 3);
        // The second tick on photo 3 unselects it, leaving photo 0 as the only pick.
        tick(activity, 3);
        ((TextView) activity.findViewById(R.id.titleLeftText)).performClick();
        // Cancel keeps the pick in picImgList but leaves imgList empty rather than null, and
        // finishes with RESULT_CANCELED.
        assertEquals(1, SavePicture.picImgList.size());
        assertEquals("file:///sdcard/DCIM/DCIM0.jpg", SavePicture.picImgList.get(0).getImgURL());
        assertEquals(0, SavePicture.imgList.size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPngComesBackWithItsBitmap() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Points the first DCIM photo at the 12 by 8 PNG. setUp rebuilds the album list, so this
        // change stays within this test.
        SavePicture.galleryImageList.get(1).getList().get(0).imagePath = png.getPath();
        Activity activity = open();
        tick(activity, 0);
        activity.findViewById(R.id.completeBtn).performClick();
        // The picked item carries the bitmap loaded from that file, which is 12 pixels wide.
        assertEquals(12, SavePicture.imgList.get(0).getBitmap().getWidth());
    }
}
