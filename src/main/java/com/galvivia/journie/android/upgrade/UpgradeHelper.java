/*
 * Converts diary data stored by older app versions into the newer form. A date string such as
 * "2012-8-13-Mon-17:33" becomes seconds since the epoch. HTML content is reduced to text by
 * removing every tag except <br> and <img>, decoding decimal "&#NNN;" references when any "&#"
 * appears, and turning each <img src="x"> into a [moments_heart_x_moments] marker.
 * getContentFromHtml runs filterHtml, which may call unicodeToGBK2, and then replaceStr, so
 * markers are made only after the other tags are gone. All methods are static and share no state.
 */
package com.galvivia.journie.android.upgrade;

import android.util.Log;

import com.galvivia.journie.android.util.StringUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UpgradeHelper.java
 * 
 * @Description getCreateDateByStrDate为了从DB中获取的日期需要转化为新的可比较的时间（long）
 */
public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";

    /**
     * Returns seconds, not milliseconds. The current time is the result whenever the string is
     * empty, has fewer than five '-'-separated fields, or a numeric field fails to parse.
     */
    public static long getCreateDateByStrDate(String date) {

        long currentDate = Calendar.getInstance().getTimeInMillis() / 1000;

        if (StringUtils.isEmpty(date)) {

            Log.e(TAG, "getCreateDateByStrDate:date empty.");

        } else {

            // Example: "2012-8-13-Mon-17:33" splits into five fields, and the weekday in field 3
            // is never read.
            String[] dateArr = date.split("-");

            // condition 1:_date:2012-8-13-Mon-17:33
            if (dateArr.length < 5) {
                Log.e(TAG, "getCreateDateByStrDate:dateArr's length pass 5.");
            } else {

                try {
                    int year = Integer.parseInt(dateArr[0]);
                    int month = Integer.parseInt(dateArr[1]);
                    int day = Integer.parseInt(dateArr[2]);
                    // "17:33" is a 24-hour time; "11:07 PM" a 12-hour one.
                    String[] hourMin = dateArr[4].split(" ");
                    String[] hourMinArr = hourMin[0].split(":");
                    int hour = Integer.parseInt(hourMinArr[0]);
                    if (hourMin.length > 1) {
                        // 12-hour times: "11:07 PM" gives 11 % 12 + 12 = 23 and "12:30 AM" gives
                        // 12 % 12 + 0 = 0. Any suffix other than PM counts as AM.
                        hour = hour % 12 + ("PM".equalsIgnoreCase(hourMin[1]) ? 12 : 0);
                    }
                    int min = Integer.parseInt(hourMinArr[1]);

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);

                    // Calendar months start at 0, so month 8 is stored as 7.
                    cal.set(Calendar.MONTH, month - 1);
                    cal.set(Calendar.DATE, day);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, min);
                    currentDate = cal.getTimeInMillis() / 1000;

                } catch (NumberFormatException ex) {
                    Log.e(TAG, "getCreateDateByStrDate:NumberFormatException", ex);
                }
            }

        }
        return currentDate;
    }

    /**
     * Only prints a sample date string in 12-hour form and calls nothing else here.
     */
    public static void main(String[] args) {

        System.out.println("2012-8-17-Fri-11:07 AM");
    }

    /**
     * Returns the input object itself when nothing matches. Otherwise it rebuilds the string from
     * the text between matches plus one marker per match: "a<img src="3">b" gives
     * "a[moments_heart_3_moments]b". Only an exact <img src="..."> tag with one whitespace
     * character and a word-character value is replaced.
     */
    public static String replaceStr(String text) {

        String rex = "<img\\ssrc=\"\\w+\">";
        Pattern pattern = Pattern.compile(rex);
        Matcher match = pattern.matcher(text);

        String temp = "";

        int start = 0;
        int end = 0;
        boolean flag = false;
        while (match.find()) {

            flag = true;
            end = match.end();
            // Copies the plain text between the previous match and this one, so no text is lost.
            if (start < match.start()) {
                temp += text.substring(start, match.start());
            }

            start = match.end();

            // <img src="x"> becomes [moments_heart_x_moments]
            temp += "[moments_heart_" + text.substring(match.start() + 10, match.end() - 2) + "_moments]";

        }

        // Appends whatever follows the last match; end holds that match's end offset.
        if (flag && end < text.length()) {
            temp += text.substring(end, text.length());
        }

        return flag ? temp : text;
    }

    /**
     * A null input gives "", so callers never receive null.
     */
    public static String getContentFromHtml(String html) {
        if (html == null) {
            return "";
        }

        boolean flag = false;

        if (html.contains("&#") == true) {
            flag = true;
        }

        String hhh = "";
        if (flag == false) {
            hhh = filterHtml(html, false);
        } else {
            hhh = filterHtml(html, true);
        }

        String temp = replaceStr(hhh);

        return temp;
    }

    /**
     * The negative lookahead removes tags such as "<p>" or "</div>" but keeps "<br>", "<br/>" and
     * "<img ...>" for replaceStr. Decoding happens only after stripping and trimming.
     */
    public static String filterHtml(String html, boolean isGBK2) {

        // strip all tags except <br> and <img>
        String str = html.replaceAll("<(?!br|img)[^>]+>", "");
        str = str.trim();
        if (isGBK2) {
            str = unicodeToGBK2(str);
        }

        return str;
    }

    /**
     * Decodes each "&#" followed only by decimal digits up to the next ';'; any other text is kept
     * as it is. For example, "&#20320;" gives the single char with code 20320.
     */
    public static String unicodeToGBK2(String strUnicode) {
        // The limit -1 keeps trailing empty parts, so an input ending in ";" keeps that ";" when
        // parts are rejoined.
        String[] parts = strUnicode.split(";", -1);

        String result = "";
        String newstr;

        for (int i = 0; i < parts.length; i++) {
            int strIndex = parts[i].indexOf("&#");

            newstr = parts[i];
            if (strIndex > -1) {
                // Text before the "&#" in the same part is copied unchanged.
                if (strIndex > 0) {
                    String kstr = newstr.substring(0, strIndex);
                    result += kstr;
                    newstr = newstr.substring(strIndex);
                }

                // decimal character reference &#NNNN
                try {
                    int code = Integer.parseInt(newstr.replace("&#", ""));
                    char c = (char) code;
                    result += c;
                } catch (NumberFormatException ex) {
                    // not a decimal reference, keep the text as it was
                    result += newstr + (i < parts.length - 1 ? ";" : "");
                }

            } else {
                // a ";" that ends no character reference is the diary's own
                result += parts[i] + (i < parts.length - 1 ? ";" : "");

            }
        }

        return result;
    }
}
