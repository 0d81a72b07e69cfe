/*
 * Adjusts TextView alignment to the view's width and trims numeric text to fixed lengths. resolve
 * reacts to every later edit, while fillResolve checks once. The three check methods share one
 * pattern and differ only in the lengths they act on. Each one, once the field has lost focus,
 * replaces the view's input filters with a single length cap.
 */
package com.fendavo.sharecom.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TextViewUtil {

    public static void resolve(final TextView view) {
        view.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int w_text = (int) view.getPaint().measureText(s.toString());
                int w_view = view.getWidth();
                if (w_text > w_view) {
                    view.setGravity(Gravity.LEFT);
                } else {
                    view.setGravity(Gravity.RIGHT);
                }
            }
        });
    }

    public static void fillResolve(final TextView view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs measure the view at its natural size, unconstrained by a parent, so
        // getMeasuredWidth is its desired width rather than its laid-out one; equal widths give
        // left.
        view.measure(w, h);
        int w_text = (int) view.getPaint().measureText(view.getText().toString());
        int w_view = view.getMeasuredWidth();
        if (w_text < w_view) {
            view.setGravity(Gravity.RIGHT);
        } else {
            view.setGravity(Gravity.LEFT);
        }
    }

    public static void setMaxLength(TextView textView, int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        // Replaces every existing filter, not just an earlier length filter.
        textView.setFilters(filters);
    }

    /**
     * 检测填入的文字长度并作操作（11位）
     */
    public static void checkTextViewLength(TextView textView) {
        String lengthString = textView.getText().toString().trim();
        // Only lengths 9 to 11 are touched. 10 or 11 characters are cut to the first 8:
        // "12345678.90" gives "12345678", and "1234567.89" gives "1234567." and then "1234567".
        if (lengthString.length() == 11 || lengthString.length() == 10 || lengthString.length() == 9) {
            if (lengthString.length() == 11 || lengthString.length() == 10) {
                lengthString = lengthString.substring(0, 8);
                if (lengthString.endsWith(".")) {
                    lengthString = lengthString.substring(0, 7);
                }
            } else {
                // A 9-character value is only cut when it ends in ".00": "123456.00" becomes
                // "123456." and then "123456".
                if (lengthString.endsWith(".00")) {
                    lengthString = lengthString.substring(0, 7);
                    if (lengthString.endsWith(".")) {
                        lengthString = lengthString.substring(0, 6);
                    }
                }
            }
            // Formatting and the cap of 11 apply only without focus, so the text is not
            // reformatted while the user is typing.
            if (!textView.hasFocus()) {
                lengthString = BigDecimalUtil.doubleFormat(lengthString);
                setMaxLength(textView, 11);
            }
            textView.setText(lengthString);
        }
    }

    /**
     * 检测填入的文字长度并作操作（10位）
     */
    public static void checkTextViewMaxLength(TextView textView) {
        String lengthString = textView.getText().toString().trim();
        // Same as checkTextViewLength, one character shorter: 9 or 10 characters keep the first 7,
        // and "12345.00" becomes "12345." and then "12345".
        if (lengthString.length() == 10 || lengthString.length() == 9 || lengthString.length() == 8) {
            if (lengthString.length() == 10 || lengthString.length() == 9) {
                lengthString = lengthString.substring(0, 7);
                if (lengthString.endsWith(".")) {
                    lengthString = lengthString.substring(0, 6);
                }
            } else {
                if (lengthString.endsWith(".00")) {
                    lengthString = lengthString.substring(0, 6);
                    if (lengthString.endsWith(".")) {
                        lengthString = lengthString.substring(0, 5);
                    }
                }
            }
            if (!textView.hasFocus()) {
                lengthString = BigDecimalUtil.doubleFormat(lengthString);
                setMaxLength(textView, 10);
            }
            textView.setText(lengthString);
        }
    }

    /**
     * 检测填入的文字长度并作操作（12位）
     */
    public static void checkTextViewNineLength(TextView textView) {
        String lengthString = textView.getText().toString().trim();
        // One character longer than checkTextViewLength: 11 or 12 characters keep the first 9, and
        // "1234567.00" becomes "1234567." and then "1234567".
        if (lengthString.length() == 12 || lengthString.length() == 11 || lengthString.length() == 10) {
            if (lengthString.length() == 12 || lengthString.length() == 11) {
                lengthString = lengthString.substring(0, 9);
                if (lengthString.endsWith(".")) {
                    lengthString = lengthString.substring(0, 8);
                }
            } else {
                if (lengthString.endsWith(".00")) {
                    lengthString = lengthString.substring(0, 8);
                    if (lengthString.endsWith(".")) {
                        lengthString = lengthString.substring(0, 7);
                    }
                }
            }
            if (!textView.hasFocus()) {
                lengthString = BigDecimalUtil.doubleFormat(lengthString);
                setMaxLength(textView, 12);
            }
            textView.setText(lengthString);
        }
    }
}
