/*
 * Robolectric tests of ImagePreviewActivity and ShowPictureActivity, which page through pictures
 * in a ViewPager titled n/total. ImagePreviewActivity takes its pictures from a SavePicture static
 * chosen by the operateTag extra: imgList when there is no tag, mImage for "single" and
 * screenBmpList for "screenShot". currentItem picks the first page. delete taps titleRightImg,
 * confirms the alert and idles the looper. A delete removes the picture from the shared static,
 * renumbers the title and finishes with RESULT_OK once nothing is left. setUp clears all four
 * statics so no test sees another's pictures.
 */
package com.fendavo.sharecom.view.photo.show;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.model.ImageItem;
import com.fendavo.sharecom.savedata.SavePicture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewersTest {
    /**
     * Three separate bitmaps, so that each ImageItem and each screenshot entry is distinct.
     */
    private final Bitmap a = bitmap(), b = bitmap(), c = bitmap();

    @Before
    public void setUp() {
        SavePicture.imgList = null;
        SavePicture.mImage = null;
        SavePicture.screenBmpList = null;
        SavePicture.mBitmap = null;
    }

    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    private static ImageItem image(Bitmap bitmap) {
        ImageItem item = new ImageItem();
        item.setBitmap(bitmap);
        return item;
    }

    private Activity preview(String operateTag, int currentItem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("isEdit", true).putExtra("operateTag", operateTag).putExtra("currentItem", currentItem);
        return Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    private static void delete(Activity activity) {
        activity.findViewById(R.id.titleRightImg).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewOfImgListSwipesAndDeletesFromBothLists() {
        ImageItem first = image(a), second = image(b), third = image(c);
        SavePicture.imgList = new ArrayList<ImageItem>(Arrays.asList(first, second, third));
        Activity activity = preview(null, 1);
        // currentItem 1 opens the second of three pictures, so the title reads 2/3.
        assertEquals("2/3", title(activity));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View titleLayout = activity.findViewById(R.id.titleLayout);
        assertEquals("3/3", title(activity));
        // After the page change the title bar is hidden, and the tap on the page below shows it
        // again.
        assertEquals(View.INVISIBLE, titleLayout.getVisibility());
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, titleLayout.getVisibility());

        delete(activity);
        // Deleting on page 3 removes the third item from imgList itself. The pager then sits on
        // the last remaining page, so the title becomes 2/2.
        assertEquals(Arrays.asList(first, second), SavePicture.imgList);
        assertEquals("2/2", title(activity));
        assertFalse(activity.isFinishing());

        // The last of these deletes empties the list, and only then does the activity finish with
        // RESULT_OK.
        delete(activity);
        delete(activity);
        assertEquals(0, SavePicture.imgList.size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheSingleImageClearsItAndFinishes() {
        SavePicture.mImage = image(a);
        Activity activity = preview("single", 0);
        assertEquals("1/1", title(activity));
        delete(activity);
        // In single mode, deleting sets mImage to null and finishes at once, since there is only
        // one picture.
        assertNull(SavePicture.mImage);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingAScreenShotRemovesItsBitmap() {
        SavePicture.screenBmpList = new ArrayList<Bitmap>(Arrays.asList(a, b));
        Activity activity = preview("screenShot", 0);
        assertEquals("1/2", title(activity));
        delete(activity);
        // Bitmap a leaves screenBmpList, b is shown as 1/1, and the activity stays open while a
        // picture remains.
        assertEquals(Arrays.asList(b), SavePicture.screenBmpList);
        assertEquals("1/1", title(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showPictureShowsTheBitmapAsOneOfOne() {
        SavePicture.mBitmap = a;
        // ShowPictureActivity needs no extras: it shows SavePicture.mBitmap as its only page.
        Activity activity = Robolectric.buildActivity(ShowPictureActivity.class).setup().get();
        assertEquals("1/1", title(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(a, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap());
    }
}
