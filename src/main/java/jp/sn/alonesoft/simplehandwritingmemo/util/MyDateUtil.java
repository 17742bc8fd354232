/*
 * Formats note timestamps for display with the app's ymd_format string resource, from either a
 * millisecond value or text in the fixed yyyy-MM-dd HH:mm:ss form.
 */
package jp.sn.alonesoft.simplehandwritingmemo.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.sn.alonesoft.simplehandwritingmemo.R;

public class MyDateUtil {

    public static String getTodayStringNoteList(Context context, String timestamp) {
        String retStr = timestamp;
        Date date;
        try {
            date = toDate(timestamp);
        } catch(ParseException e) {
            // Text that doesn't parse is returned as given, so callers always get something to
            // display.
            return retStr;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.ymd_format));
        retStr = sdf.format(date);

        return retStr;
    }

    public static String longToDateString(Context context, long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.ymd_format), Locale.getDefault());
        return sdf.format(date);
    }

    private static Date toDate(String timestamp) throws ParseException {
        // The pattern is fixed, not read from resources, so stored strings must match it; parse
        // needs only a matching prefix and throws ParseException otherwise.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(timestamp);
    }
}
