/*
 * Formats a Date for display, picking a pattern by comparing its time with the start of today and
 * of yesterday in the default time zone. Times from local midnight on use format with '#' replaced
 * by the localized today word, times in the previous day use the yesterday word, and older times
 * use fullFormat unchanged. A new SimpleDateFormat is built per call.
 */
package com.fendavo.sharecom.util;

import android.content.Context;

import com.fendavo.sharecom.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 友好日期：今天、昨天的时间按 format 显示（"#" 换成今天 / 昨天），更早的按 fullFormat 显示
 */
public class PrettyDateFormat {
    private String format;
    private String fullFormat;
    private Context context;

    public PrettyDateFormat(String format, String fullFormat, Context context) {
        this.format = format;
        this.fullFormat = fullFormat;
        this.context = context;
    }

    public String format(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        // Stepping back one calendar day gives the previous midnight as the lower bound for
        // yesterday.
        today.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = today.getTimeInMillis();

        long time = date.getTime();
        String pattern = fullFormat;
        if (time >= dayStart) {
            // The word is wrapped in single quotes so SimpleDateFormat prints it literally; e.g.
            // format "# HH:mm" at 09:05 today prints the today word then " 09:05".
            pattern = format.replace("#", "'" + context.getString(R.string.today) + "'");
        } else if (time >= yesterdayStart) {
            pattern = format.replace("#", "'" + context.getString(R.string.yesterday) + "'");
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
