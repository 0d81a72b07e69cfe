/*
 * Turns chat text into a SpannableString in which each bracketed face name found in the face map
 * is drawn as a square image sized to the text. The regex finds candidates, the map gives a
 * drawable resource, and the decoded bitmap is scaled and laid over the whole bracketed run, while
 * the characters stay in the text.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字转换：把文字中的 "[名称]" 显示为表情图片
 */
public class PhizHelper {
    /**
     * Matches '[' plus one or more non-bracket characters plus ']', so in "[[ok]" only "[ok]"
     * matches, and the map key includes the brackets.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableString convertNormalStringToSpannableString(Context context, String text, float textSize) {
        String str = text == null ? "" : text;
        SpannableString spannable = new SpannableString(str);
        // Images are 1.2 times the line height, e.g. a 20 px line gives 24 px squares.
        int size = (int) (SharedMothed.getFontHeightByTextSize(textSize) * 1.2f);
        Matcher matcher = FACE_PATTERN.matcher(str);
        while (matcher.find()) {
            Integer resId = FaceData.getMFaceData().getFaceMap().get(matcher.group());
            if (resId == null) {
                // Names not in the map stay as plain text.
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                spannable.setSpan(new ImageSpan(context, scaled), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
