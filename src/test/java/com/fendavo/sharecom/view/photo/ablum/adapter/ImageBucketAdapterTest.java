/*
 * Tests that ImageBucketAdapter puts each AlbumInfo's bucketName into galleryName and its photo
 * count, in full-width brackets, into galleryCount. It checks this both for a freshly inflated row
 * and for a row passed back in as convertView. The static album helper is also used by
 * GalleryPhotoActivityTest.
 */
package com.fendavo.sharecom.view.photo.ablum.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fendavo.sharecom.R;
import com.fendavo.sharecom.view.photo.ablum.model.AlbumInfo;
import com.fendavo.sharecom.view.photo.ablum.model.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageBucketAdapterTest {

    /**
     * Builds an album with ids "1" up to photos and paths made of /sdcard/DCIM/, the name, the
     * index and .jpg. For example, album("DCIM", 10) gives DCIM0.jpg through DCIM9.jpg.
     */
    public static AlbumInfo album(String name, int photos) {
        AlbumInfo album = new AlbumInfo();
        album.bucketName = name;
        album.imageList = new ArrayList<PhotoInfo>();
        for (int i = 0; i < photos; i++) {
            PhotoInfo photo = new PhotoInfo();
            photo.imageId = String.valueOf(i + 1);
            photo.imagePath = "/sdcard/DCIM/" + name + i + ".jpg";
            album.imageList.add(photo);
        }
        return album;
    }

    @Test
    public void showsEachAlbumsNameAndCount() {
        ImageBucketAdapter adapter = new ImageBucketAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(album("Camera", 2), album("微信", 10)));
        GridView parent = new GridView(RuntimeEnvironment.getApplication());
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, parent);
        assertEquals("微信", ((TextView) row.findViewById(R.id.galleryName)).getText().toString());
        assertEquals("（10）", ((TextView) row.findViewById(R.id.galleryCount)).getText().toString());
        // Hands the row made for position 1 back as convertView, so the reused row must be
        // refilled with album 0's values and not keep album 1's.
        row = adapter.getView(0, row, parent);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.galleryName)).getText().toString());
        assertEquals("（2）", ((TextView) row.findViewById(R.id.galleryCount)).getText().toString());
    }
}
