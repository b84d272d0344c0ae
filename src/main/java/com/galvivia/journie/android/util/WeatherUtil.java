/*
 * Keeps one cached weather reading, with the time it was taken, in a private SharedPreferences
 * file and decides whether it is still fresh. It also translates between weather names, numeric
 * indexes 0 to 6, picker positions 0 to 6 and drawable resource IDs. saveWeatherInfo and
 * getWeatherInfo share the key names and the six-slot layout, and isPassTwoHours and
 * getWeatherForDate consume that array. The index-to-position and position-to-index switches are
 * inverses of each other, and the drawable lookup follows the same pairing.
 */
package com.galvivia.journie.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galvivia.journie.android.R;

import java.util.Calendar;

public class WeatherUtil {

    /**
     * Writes the reading and its time under fixed keys with a synchronous commit, and returns true
     * whatever commit reports. Callers store a 0-based month, since getWeatherForDate compares it
     * against month-1 and isPassTwoHours feeds it to Calendar.MONTH.
     */
    public static boolean saveWeatherInfo(Context context, int year,int month,int day,int hour,int min,int weatherIndex){
       boolean isSave = false;

        SharedPreferences sp = context.getSharedPreferences("weatherInfo", context.MODE_PRIVATE);
        SharedPreferences.Editor spf = sp.edit();
        spf.putInt("weatherYear", year);
        spf.putInt("weatherMonth", month);
        spf.putInt("weatherDay", day);
        spf.putInt("weatherHour", hour);
        spf.putInt("weatherMin", min);
        spf.putInt("weatherIndex", weatherIndex);
        spf.commit();

        isSave = !isSave;

        return isSave;
    }

    /**
     * Returns [year, month, day, hour, minute, index]. Absent time keys read as -1 and an absent
     * index as 0, so a store with nothing saved yet looks expired to isPassTwoHours.
     */
    public static int[] getWeatherInfo(Context context){
        int[] weather = new int[6];
        SharedPreferences sp = context.getSharedPreferences("weatherInfo", context.MODE_PRIVATE);
        int weatherYear=sp.getInt("weatherYear", -1);
        weather[0] = weatherYear;
        int weatherMonth=sp.getInt("weatherMonth", -1);
        weather[1] = weatherMonth;
        int weatherDay=sp.getInt("weatherDay", -1);
        weather[2] = weatherDay;
        int weatherHour=sp.getInt("weatherHour", -1);
        weather[3] = weatherHour;
        int weatherMin=sp.getInt("weatherMin", -1);
        weather[4] = weatherMin;
        int weatherIndex =sp.getInt("weatherIndex", 0);
        weather[5] = weatherIndex;
        return weather;
    }

    /**
     * Returns true (expired) when any slot is -1. Otherwise it rebuilds the saved moment on a
     * Calendar for now, so seconds and milliseconds come from the current time, and compares that
     * moment plus two hours with the present. A reading saved at 13:30 is fresh at 15:29 and
     * expired from 15:30; adding two hours to 23:00 rolls into the next day.
     */
    public static boolean isPassTwoHours(int[] weatherInfo){
        boolean res = true;
        for (int i = 0; i< weatherInfo.length; i++){
            if(weatherInfo[i] == -1){
                return res;
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, weatherInfo[0]);
        cal.set(Calendar.MONTH,weatherInfo[1]);
        cal.set(Calendar.DATE, weatherInfo[2]);
        cal.set(Calendar.HOUR_OF_DAY, weatherInfo[3]);
        cal.set(Calendar.MINUTE, weatherInfo[4]);

        cal.add(Calendar.HOUR_OF_DAY, 2);
        Calendar aCal = Calendar.getInstance();
        Log.d("weather_cal",cal.toString()+"----"+aCal.toString());
        res = isAfter(cal,aCal);

        return res;
    }

    public static boolean isAfter(Calendar cal, Calendar anoCal) {
        // True when anoCal is at or past cal.
        return !anoCal.before(cal);
    }

    /**
     * Maps the names Sunny, Rain, Cloudy and Snow to indexes 0, 1, 2 and 3 regardless of case;
     * null or any other name gives -1.
     */
    public static int getWeatherIndex(String weather){
        int index = -1;
        if(weather!=null && "Sunny".equalsIgnoreCase(weather)){
            index = 0;
        }else if(weather!=null && "Cloudy".equalsIgnoreCase(weather)){
            index = 2;
        }else if(weather!=null && "Rain".equalsIgnoreCase(weather)){
            index = 1;
        }else if(weather!=null && "Snow".equalsIgnoreCase(weather)) {
            index = 3;
        }
        return index;
    }

    /**
     * Reverses getWeatherIndex for indexes 0 to 3; other indexes give null.
     */
    public static String getWeatherIndexStr(int index){
        String weather = null;
        switch (index){
            case 0:
                weather = "Sunny";
                break;
            case 2:
                weather = "Cloudy";
                break;
            case 1:
                weather = "Rain";
                break;
            case 3:
                weather = "Snow";
                break;
        }
        return weather;
    }

    /**
     * Null, empty and unknown names fall back to the Sunny drawable, index 0.
     */
    public static int getWeatherResIDByName(String name){
        if(StringUtils.isEmpty(name)){
            return getWeatherDesByIndex(0);
        }else if(name.equalsIgnoreCase("Sunny")){
            return getWeatherDesByIndex(0);
        }else if(name.equalsIgnoreCase("Rain")){
            return getWeatherDesByIndex(1);
        }else if(name.equalsIgnoreCase("Cloudy")) {
            return getWeatherDesByIndex(2);
        }else if(name.equalsIgnoreCase("Snow")){
            return getWeatherDesByIndex(3);
        }else{
            return getWeatherDesByIndex(0);
        }
    }

    /**
     * Gives the same picker position getWeatherPosByIndex would give for the name's index. Null,
     * empty or unknown names give 1, Sunny's position.
     */
    public static int getWeatherResPositionByName(String name){
        if(StringUtils.isEmpty(name)){
            return 1;
        }else if(name.equalsIgnoreCase("Sunny")){
            return 1;
        }else if(name.equalsIgnoreCase("Rain")){
            return 4;
        }else if(name.equalsIgnoreCase("Cloudy")) {
            return 2;
        }else if(name.equalsIgnoreCase("Snow")){
            return 5;
        }
        return 1;
    }

    /**
     * For each index 0 to 6 this returns weatherIds[getWeatherPosByIndex(index)], so the drawables
     * are stored in position order. Any other index gets position 1.
     */
    public static int getWeatherDesByIndex(int index){
        int res = 0;
        int[] weatherIds = getWeatherIds();
        switch (index){
            case 0:
                res = weatherIds[1];
                break;
            case 2:
                res = weatherIds[2];
                break;
            case 1:
                res = weatherIds[4];
                break;
            case 3:
                res = weatherIds[5];
                break;
            case 4:
                res = weatherIds[0];
                break;
            case 5:
                res = weatherIds[3];
                break;
            case 6:
                res = weatherIds[6];
                break;
            default:
                res = weatherIds[1];
                break;
        }
        return  res;
    }

    /**
     * Inverse of getWeatherPosByIndex. Position 1 and unknown positions both fall to index 0
     * through the default.
     */
    public static int getWeatherIndexByPos(int pos){
        int index = 0;
        switch (pos){
            case 0:
                index = 4;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 5;
                break;
            case 4:
                index = 1;
                break;
            case 5:
                index = 3;
                break;
            case 6:
                index = 6;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Unknown indexes give position 0, the same position as index 4.
     */
    public static int getWeatherPosByIndex(int index){
        int pos = 0;
        switch (index){
            case 4:
                pos = 0;
                break;
            case 0:
                pos = 1;
                break;
            case 2:
                pos = 2;
                break;
            case 5:
                pos = 3;
                break;
            case 1:
                pos = 4;
                break;
            case 3:
                pos = 5;
                break;
            case 6:
                pos = 6;
                break;
            default:
                break;
        }
        return pos;
    }

    /**
     * Labels indexes 0 to 6 in English or Chinese, with a different wording set from
     * getWeatherIndexStr(int), e.g. Rainy rather than Rain. Other indexes give null.
     */
    public static String getWeatherIndexStr(int index, boolean isEnglish){
        String weather = null;
        switch (index){
            case 4:
                weather = isEnglish?"Night":"夜晚";
                break;
            case 0:
                weather = isEnglish?"Sunny":"晴";
                break;
            case 2:
                weather = isEnglish?"Cloudy":"多云";
                break;
            case 5:
                weather = isEnglish?"Overcast":"阴";
                break;
            case 1:
                weather = isEnglish?"Rainy":"雨";
                break;
            case 3:
                weather = isEnglish?"Snowy":"雪";
                break;
            case 6:
                weather = isEnglish?"Showers":"雷阵雨";
                break;
        }
        return weather;
    }


    public static int getWeatherForDate(Context context,int year,int month,int day){
        int res = -1;
        int[] weatherInfo = WeatherUtil.getWeatherInfo(context);

        // Returns the stored index only for the same year, month and day, and only while the
        // record has not expired; otherwise returns -1. month is 1-based; the stored one is 0-based.
        if(weatherInfo[0]==year && weatherInfo[1]==month-1 && weatherInfo[2]==day && !WeatherUtil.isPassTwoHours(weatherInfo)){
            return weatherInfo[5];
        }
        return res;
    }

    /**
     * Builds a new seven-entry array on each call, ordered by picker position.
     */
    public static int[] getWeatherIds(){
        int[] weatherIds = {
                R.drawable.weather_1,
                R.drawable.weather_2,
                R.drawable.weather_3,
                R.drawable.weather_4,
                R.drawable.weather_5,
                R.drawable.weather_6,
                R.drawable.weather_7};
        return weatherIds;
    }
}
