/*
 * Collects text helpers for emptiness tests, splitting dash-separated dates, zero-padded number
 * ranges, switching an EditText between read-only and editable, and building a header line from a
 * Diary's creation time and weather. lock and unlock each replace the field's whole filter array
 * and movement method, so unlock undoes what lock set. The header line takes its month, weekday,
 * time and weather wording from CalendarUtil and WeatherUtil.
 */
package com.galvivia.journie.android.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;

import com.galvivia.journie.android.diary.Diary;

import java.util.Calendar;

public class StringUtils {

    /**
     * Only null or the empty string count as empty. A string of spaces is not empty here;
     * isEmptyForSummary handles that case.
     */
    public static boolean isEmpty(String str){

        return str == null || "".equalsIgnoreCase(str);
    }

    public static void deleteText(EditText etContent){
        // Acts like backspace: removes the one character just before the cursor. It does nothing
        // when the text is empty or the cursor is at 0 or has no position (-1).
        if(!isEmpty(etContent.getText().toString()) && getEditTextCursorIndex(etContent) > 0){
            etContent.getText().delete(getEditTextCursorIndex(etContent)-1,getEditTextCursorIndex(etContent));
        }
    }

    private static int getEditTextCursorIndex(EditText mEditText) {
        return mEditText.getSelectionStart();
    }

    /**
     * Expects year-month-day text. A string with fewer dash parts makes the later getters throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getYear(String date){
        return date.split("-")[0];
    }

    public static String getMonth(String date){
        return date.split("-")[1];
    }

    public static String getDay(String date){
        return date.split("-")[2];
    }

    public static void lock(EditText etContent){
        if(etContent!=null){
            etContent.setCursorVisible(false);
            // An empty source means a deletion, and returning the replaced range puts the deleted
            // text back. Typed or pasted text is likewise swapped for the range it would replace.
            // Together these make the field read-only.
            etContent.setFilters(new InputFilter[]{new InputFilter() {
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    if (source.length() < 1)
                        return dest.subSequence(dstart, dend);
                    return dest.subSequence(dstart, dend);
                }
            }
            });
            // LinkMovementMethod keeps links in the locked text clickable while the cursor is
            // hidden.
            etContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void unlock(EditText etContent){
        if(etContent!=null){
            etContent.setCursorVisible(true);
            etContent.setFilters(new InputFilter[]{new InputFilter() {
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    // Returning null accepts the edit as typed, which lifts the read-only filter
                    // set by lock.
                    return null;
                }
            }
            });
            etContent.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            int length = etContent.getText().length();
            if(length >= 0) {
                etContent.setSelection(length);
            }else{
                etContent.setSelection(0);
            }
        }
    }

    /**
     * Returns null when the value passes TextInputCheckUtil.isEmail, otherwise the same string
     * unchanged.
     */
    public static String encryPass(String pass){
        if(TextInputCheckUtil.isEmail(pass)){
            pass = null;
        }
        return pass;
    }
    
    /**
     * Builds the inclusive range as strings, padding values below 10 with a leading zero; begin 8
     * and end 11 give "08", "09", "10", "11".
     */
    public static String[] getStrArr(int begin,int end){
        String[] strArr = new String[end - begin + 1];
        for(int i = begin;i < end + 1;i++){
            if(i < 10){
                strArr[i - begin] = new StringBuilder(String.valueOf("0")).append(i).toString();
            }else{
                strArr[i - begin] = new StringBuilder(String.valueOf("")).append(i).toString();
            }            
        }        
        return strArr;
    }
    
    public static boolean isEmptyForSummary(String summary){
    	boolean res =  false;
    	if(isEmpty(summary)){
    		res = true;
    	}else{
            String str = new String(summary);
            // Only plain spaces are removed, so a summary of tabs or newlines still counts as
            // non-empty.
            res = isEmpty(str.replace(" ", ""));
        }
    	return res;
    }
    
    public static String  getPDFDateTitle(Diary note){
    	long cTime = note.getCreateDate();
        Calendar cal = Calendar.getInstance();
        // getCreateDate is read as seconds, hence the scaling to milliseconds. Calendar months are
        // 0-based, hence the +1 below.
        cal.setTimeInMillis(cTime*1000);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int week = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int weatherIndex = note.getWeather();
        int apm = cal.get(Calendar.AM_PM);
        boolean isEnglish = LanguageUtil.isEnglish();
        StringBuffer buff = new StringBuffer();
        // The English form puts the month name first and the AM/PM marker after the time. The
        // other form uses year, month and day with Chinese unit characters and puts AM/PM before
        // the time. Both end with a newline.
        if(isEnglish){
        	 buff.append(CalendarUtil.getMonthByInt(month)).append(" ").append(day).append(",").append(year).append("  ").append(CalendarUtil.getStrWeek(week, isEnglish)).append("  ").append(CalendarUtil.getHourAndMin(hour, min)).append(CalendarUtil.getAMOrPM(apm, isEnglish)).append("  ").append(WeatherUtil.getWeatherIndexStr(weatherIndex, isEnglish)).append("\n");
        }else{
        	buff.append(year).append("年").append(month).append("月").append(day).append("日").append("  ").append(CalendarUtil.getStrWeek(week, isEnglish)).append("  ").append(CalendarUtil.getAMOrPM(apm, isEnglish)).append(CalendarUtil.getHourAndMin(hour, min)).append("  ").append(WeatherUtil.getWeatherIndexStr(weatherIndex, isEnglish)).append("\n");
        }
        return buff.toString();
    }
}
