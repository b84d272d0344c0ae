/*
 * Formats a duration in seconds as zero-padded minutes and seconds, e.g. 125 gives "02:05".
 * Minutes are not capped, so 6000 gives "100:00".
 */
package com.galvivia.journie.android.util;

public class TimeUtil {
    public static String getRecordTime(int time){
        String min = "";
        if(time/60 > 9){
            min = String.valueOf(time/60);
        }else{
            min = "0" + time/60;
        }
        String second = "";
        if(time%60 > 9){
            second = String.valueOf(time%60);
        }else{
            second = "0" + time%60;
        }
        return String.valueOf(min) + ":" + String.valueOf(second);
    }
}
