/*
 * Static helpers for the diary screens. They turn Calendar fields and year, month and day values
 * into display text and timestamps, keep a selected date and time in the currentDate
 * SharedPreferences file, and map color_NN names to list positions. setCurrentDate,
 * getCurrentSaveDate and ClearCurrentSaveDateInfo share that file: what the first saves, the
 * second rebuilds, until the third clears it. Month ints passed in are 1-based and are reduced by
 * 1 before Calendar.MONTH is set.
 */
package com.galvivia.journie.android.diary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryHelper {

    /**
     * get date show string in detail interface
     * 
     * @param type
     *            (Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY)
     * @return the display string, or null for an unsupported type
     */
    public static String getDateForDetail(int type, Calendar cal, boolean isEnglish) {
        String date = null;
        switch (type) {
        case Calendar.YEAR:
            date = cal.get(type) + "";
            break;

        case Calendar.MONTH:
            date = cal.get(type) + 1 + ""; // month start from 0
            break;

        case Calendar.DAY_OF_MONTH:
            int day = cal.get(type);
            // Pads single digits, so day 7 gives 07. Year and month are not padded, so
            // Calendar.MONTH 2 gives 3.
            date = day < 10 ? "0" + day : "" + day;
            break;

        case Calendar.DAY_OF_WEEK:
            int week = cal.get(type);
            date = CalendarUtil.getStrWeek(week,isEnglish);
            break;

        case Calendar.HOUR_OF_DAY:
            int hour = cal.get(type);
            int min = cal.get(Calendar.MINUTE);
            date = CalendarUtil.getHourMinForCal(hour, min);
            break;
        }

        return date;
    }

    /**
     * Type 0 gives the current instant. Any other type keeps the current time of day and replaces
     * only the year, the month (1-based, so 3 sets Calendar.MONTH 2) and the day.
     */
    public static long getCreateDateForNewDiary(int serviceType, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        switch (serviceType) {
        case 0:
            return cal.getTimeInMillis();

        default:
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            return cal.getTimeInMillis();
        }
    }

    public static boolean isToday(int year, int month, int day) {
        return CalendarUtil.isCurrentDay(year, month, day);
    }
    
    /**
     * serviceType works as in getCreateDateForNewDiary: 0 uses today and any other value uses the
     * given date. Unlike getDateForDetail, the day is never zero-padded here.
     */
    public static String getTitle(int serviceType, int year,int month, int day, String weekStr,boolean isEnglish) {
    	Calendar cal = Calendar.getInstance();
        switch (serviceType) {
        case 0:
            break;
        default:
        	cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            break;
        }
        
        if(isEnglish){
        	// English layout: weekStr, a comma with no space, the text CalendarUtil.getMonthByInt
        	// gives for the 1-based month, a space, then the day.
        	return weekStr + "," + CalendarUtil.getMonthByInt(cal.get(Calendar.MONTH)+1) + " " + cal.get(Calendar.DAY_OF_MONTH);
        }else{
        	// Other layout: month, 月, day, 日, two spaces, then weekStr.
        	return  (cal.get(Calendar.MONTH)+1) + "月"+cal.get(Calendar.DAY_OF_MONTH) + "日  " + weekStr;
        }
       
    }

    /**
     * save current select date in calendar; a value of -1 is not saved.
     * 
     * @param context
     * @param year
     * @param month
     * @param day
     * @param week
     * @param hour
     * @param min
     * @param apm
     */
    public static void setCurrentDate(Context context, int year, int month, int day, int week, int hour, int min,
            int apm) {
        SharedPreferences sp = context.getSharedPreferences("currentDate", Context.MODE_PRIVATE);
        SharedPreferences.Editor spf = sp.edit();
        // Each argument of -1 is skipped, so the value saved by an earlier call stays in place. A
        // caller can therefore update only the hour and minute by passing -1 for the date parts.
        if (year != -1)
            spf.putInt("year", year);
        if (month != -1)
            spf.putInt("month", month);
        if (day != -1)
            spf.putInt("day", day);
        if (week != -1)
            spf.putInt("week", week);
        if (hour != -1)
            spf.putInt("hour", hour);
        if (min != -1)
            spf.putInt("min", min);
        if (apm != -1)
            spf.putInt("apm", apm);

        // commit writes synchronously, so a getCurrentSaveDate call made right after sees these
        // values.
        spf.commit();
    }

    /**
     * get current select date's millisecond.
     * 
     * @param context
     * @return
     */
    public static long getCurrentSaveDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("currentDate", Context.MODE_PRIVATE);

        // Starts from now, so any key never saved falls back to the current field, and seconds and
        // milliseconds always come from now. Only year, month, day, hour and minute are read; week
        // and apm do not change the result.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        year = sp.getInt("year", year);
        month = sp.getInt("month", month);
        day = sp.getInt("day", day);
        hour = sp.getInt("hour", hour);
        min = sp.getInt("min", min);
        cal.set(Calendar.YEAR, year);
        // The stored month is 1-based, matching the default built above from MONTH plus 1, so 1 is
        // subtracted.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);

        return cal.getTimeInMillis();
    }

    /**
     * clear the saved current date.
     * 
     */
    public static boolean ClearCurrentSaveDateInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("currentDate", Context.MODE_PRIVATE);
        // After this, getCurrentSaveDate returns the current time.
        return sp.edit().clear().commit();
    }
    
    
    /**
     * Builds a new 24-entry list, color_01 to color_24, on each call, so one caller's changes do
     * not reach another.
     */
    public static List<String> getSpanColorArray(){
    	List<String> colorList = new ArrayList<String>();
    	String[] colorArr = new String[]{"color_01","color_02","color_03","color_04","color_05","color_06","color_07","color_08",
    			"color_09","color_10","color_11","color_12","color_13","color_14","color_15","color_16","color_17","color_18","color_19",
    			"color_20","color_21","color_22","color_23","color_24"};
    	for(String color : colorArr){
    		colorList.add(color);
    	}
    	return colorList;
    }
    
    public static int getColorPosByName(String colorName){
    	// Takes the last two characters as the number, so color_07 gives 6 and color_24 gives 23.
    	// A null name, or one shorter than two characters, throws.
    	String color = colorName.substring(colorName.length()-2,colorName.length());
    	// A suffix that is not numeric leaves this at 0, the same position as color_01.
    	int colorPos = 0;
    	try{
    		colorPos = Integer.parseInt(color) - 1;
    	}catch(NumberFormatException e){
    		
    	}
    	return colorPos;
    }
    
    /**
     * Returns an empty string when StringUtils.isEmpty accepts the content or when
     * getContentNoSpan returns null, so the result is never null.
     */
    public static String getSummaryForDiary(Activity activity,String content){
    	if(!StringUtils.isEmpty(content)){
    		ClickableImageSpan clickSpan = new ClickableImageSpan(activity);
            String desStr = clickSpan.getContentNoSpan(content);
            if(desStr == null){//in case of no span content
            	desStr = "";
            }
    		return desStr;
    	}else{
    		return "";
    	}
    }
}
