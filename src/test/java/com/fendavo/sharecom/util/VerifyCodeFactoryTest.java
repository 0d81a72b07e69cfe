/*
 * Checks that VerifyCodeFactory produces a four-character code of digits and capital letters,
 * together with a bitmap sized from the verify_code dimensions. Native graphics mode is needed so
 * that the drawn pixels can be read back and counted.
 */
package com.fendavo.sharecom.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.fendavo.sharecom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyCodeFactoryTest {

    @Test
    public void fourSymbolCodeDrawnOnItsBitmap() {
        VerifyCodeFactory.VerifyCodeItem item =
                VerifyCodeFactory.getInstance(RuntimeEnvironment.getApplication()).createVerifyCode();
        assertTrue(item.getCode(), item.getCode().matches("[0-9A-Z]{4}"));

        Bitmap bitmap = item.getBitmap();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals((int) res.getDimension(R.dimen.verify_code_width), bitmap.getWidth());
        assertEquals((int) res.getDimension(R.dimen.verify_code_height), bitmap.getHeight());
        // Pixels equal to the expected background constant count as background. Pixels whose blue
        // channel exceeds red by more than 60 count as ink from the glyphs and the noise.
        int background = 0, ink = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (p == 0xffcffdfe) background++;
                else if (Color.blue(p) > Color.red(p) + 60) ink++;
            }
        }
        assertTrue(background > ink);
        // glyphs, not only the 60 noise points (2x2 each)
        assertTrue("ink " + ink, ink > 240);
        // destroy is expected to release the bitmap, leaving getBitmap null.
        item.destroy();
        assertNull(item.getBitmap());
    }
}
