/*
 * Checks the two-decimal amount helpers in BigDecimalUtil and the TextViewUtil length checks,
 * which cut a long amount to its whole part plus ".00" and cap the view with a LengthFilter.
 * Unfocused views are built without an activity. The focused case needs a real activity so that
 * requestFocus can succeed, and there the text only loses its zero cents and no filter is set.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AmountRulesTest {

    @Test
    public void amountsKeepTwoDecimals() {
        // 2.345 is expected to round half up to 2.35. A blank string gives 0.00, exponent notation
        // 1E3 expands to 1000.00, and a lone dot counts as zero.
        assertEquals(new BigDecimal("2.35"), BigDecimalUtil.format2BigDecimal("2.345"));
        assertEquals("0.00", BigDecimalUtil.format2String(" "));
        assertEquals("1000.00", BigDecimalUtil.doubleFormat("1E3"));
        assertEquals("0.00", BigDecimalUtil.doubleFormat("."));
        // Non-numeric text must throw rather than fall back to 0.00, so reaching the next line
        // fails the test.
        try {
            BigDecimalUtil.format2String("abc");
            throw new AssertionError("no NumberFormatException");
        } catch (NumberFormatException expected) {
        }
    }

    private TextView text(String s) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(s);
        return view;
    }

    private void assertText(String text, int maxLength, TextView view) {
        assertEquals(text, view.getText().toString());
        // Only the first filter is read, so the checked view must carry its LengthFilter at index
        // 0.
        assertEquals(maxLength, ((InputFilter.LengthFilter) view.getFilters()[0]).getMax());
    }

    @Test
    public void withoutFocusLongAmountsAreCutFormattedAndLimited() {
        // The three checkers differ only in their cap of 11, 10 and 12 characters. Each expected
        // text keeps the integer digits and replaces the fraction with .00; for example,
        // 123456.789 becomes 123456.00 with a cap of 10.
        TextView eleven = text("12345678.90");
        TextViewUtil.checkTextViewLength(eleven);
        assertText("12345678.00", 11, eleven);
        TextView ten = text("123456.789");
        TextViewUtil.checkTextViewMaxLength(ten);
        assertText("123456.00", 10, ten);
        TextView twelve = text("123456789.12");
        TextViewUtil.checkTextViewNineLength(twelve);
        assertText("123456789.00", 12, twelve);
        // A four-character amount is below every cap and stays unchanged.
        TextView shortOne = text("12.5");
        TextViewUtil.checkTextViewLength(shortOne);
        assertEquals("12.5", shortOne.getText().toString());
    }

    @Test
    public void whileFocusedZeroCentsAreDroppedUnformatted() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // Focus is asserted first because the dropped-cents path is taken only for a focused view.
        assertTrue(edit.requestFocus());
        edit.setText("123456.00");
        TextViewUtil.checkTextViewLength(edit);
        assertEquals("123456", edit.getText().toString());
        assertEquals(0, edit.getFilters().length);
    }
}
