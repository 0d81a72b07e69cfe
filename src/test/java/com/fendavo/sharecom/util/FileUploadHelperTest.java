/*
 * Covers FileUploadHelper's static helpers: parsing paths and names, detecting the type by
 * extension, formatting sizes for reading, and openFile. openFile starts a view intent typed by
 * the file's tail, or shows a dialog when no app can handle it.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.fendavo.sharecom.util.FileUploadHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUploadHelperTest {

    @Test
    public void namesTailsTypesAndSizes() {
        assertEquals("c.pdf", getFileNameByPath("x/y/c.pdf"));
        // The tail is the text after the last dot. It is the whole name when there is no dot and
        // null for an empty name.
        assertEquals("gz", getFileTailByName("a.tar.gz"));
        assertEquals("readme", getFileTailByName("readme"));
        assertNull(getFileTailByName(""));
        // Type matching ignores case, and an unlisted extension such as mp4 gives TYPE_UNKNOW.
        assertEquals(TYPE_PDF, getFileTypeByName("A.PDF"));
        assertEquals(TYPE_EXCEL, getFileTypeByName("b.xlsx"));
        assertEquals(TYPE_IMAGE, getFileTypeByName("c.Jpg"));
        assertEquals(TYPE_ZIP, getFileTypeByName("d.rar"));
        assertEquals(TYPE_UNKNOW, getFileTypeByName("e.mp4"));
        // Sizes below 1024 stay in bytes with no decimals. Larger sizes divide by 1024 per unit
        // and keep two decimals; for example, 1536 / 1024 = 1.50K.
        assertEquals("512B", getStringByFileSize(512));
        assertEquals("1.50K", getStringByFileSize(1536));
        assertEquals("1.00M", getStringByFileSize(1024 * 1024));
        assertEquals("2.00G", getStringByFileSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void openFileStartsViewIntentOfItsType() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        openFile("/sdcard/Hhxh/files/a.DOCX", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The DOCX tail maps to the msword type despite its upper case, and audio tails get a
        // wildcard type.
        assertEquals("application/msword", intent.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/Hhxh/files/a.DOCX")), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        openFile("/sdcard/Hhxh/files/song.mp3", activity);
        assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());
        // An empty path starts no activity at all.
        openFile("", activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAppToOpenShowsADialogNamingTheTail() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // checkActivities makes startActivity fail when no activity resolves the intent, which
        // sends openFile to its dialog. The expected message names the tail pdf.
        shadowOf(activity.getApplication()).checkActivities(true);
        openFile("/sdcard/Hhxh/files/a.pdf", activity);
        TextView msg = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("手机上没有可以打开pdf文件的程序，请先下载安装", msg.getText().toString());
    }
}
