package com.galvivia.journie.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers. Months are 1-based (1 = January); weeks are Calendar.DAY_OF_WEEK (1 = Sunday). */
public class CalendarUtil {
	private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
			"August", "September", "October", "November", "December" };
	private static final String[] WEEKS_EN = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
			"Saturday" };
	private static final String[] WEEKS_ZH = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getMonthByInt(int month) {
		return MONTHS[month - 1];
	}

	public static String getStrWeek(int week, boolean isEnglish) {
		return (isEnglish ? WEEKS_EN : WEEKS_ZH)[week - 1];
	}

	public static String getAMOrPM(int amPm, boolean isEnglish) {
		if (amPm == Calendar.AM)
			return isEnglish ? "AM" : "上午";
		return isEnglish ? "PM" : "下午";
	}

	/** 12-hour clock, to go with getAMOrPM: 0:05 gives "12:05", 15:05 gives "3:05". */
	public static String getHourAndMin(int hour, int min) {
		return String.format(Locale.US, "%d:%02d", hour % 12 == 0 ? 12 : hour % 12, min);
	}

	/** 24-hour clock: 9:05 gives "09:05". */
	public static String getHourMinForCal(int hour, int min) {
		return String.format(Locale.US, "%02d:%02d", hour, min);
	}

	public static String getCurrentHourAndMin(int hour, int min) {
		return getHourMinForCal(hour, min);
	}

	/** true when the system clock is set to 24 hours. */
	public static boolean GetCurrentHourStyleForSystem(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static String getHourMinStr(long millis, boolean is24Hour) {
		return format(is24Hour ? "HH:mm" : "h:mm a", millis);
	}

	public static String getYearMonthDayStr(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** The diary list's group key "yyyy-MM", e.g. "2014-03". */
	public static String getYearMonthForGroup(long millis) {
		return format("yyyy-MM", millis);
	}

	public static String getSynTime(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	public static String getBackupTime(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	public static String getSingleBackupTime(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	public static String getCurrentDate(boolean isEnglish) {
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;
		String week = getStrWeek(cal.get(Calendar.DAY_OF_WEEK), isEnglish);
		if (isEnglish)
			return week + ", " + getMonthByInt(month) + " " + cal.get(Calendar.DATE) + ", " + cal.get(Calendar.YEAR);
		return cal.get(Calendar.YEAR) + "年" + month + "月" + cal.get(Calendar.DATE) + "日  " + week;
	}

	/** Day-wheel label: "Wed Mar 5" in English, "星期三 3月5日" in Chinese (split on spaces). */
	public static String getStrCalendar(Calendar cal, boolean isEnglish) {
		String week = getStrWeek(cal.get(Calendar.DAY_OF_WEEK), isEnglish);
		int month = cal.get(Calendar.MONTH) + 1;
		if (isEnglish)
			return week.substring(0, 3) + " " + getMonthByInt(month).substring(0, 3) + " " + cal.get(Calendar.DATE);
		return week + " " + month + "月" + cal.get(Calendar.DATE) + "日";
	}

	public static boolean isCurrentDay(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month
				&& now.get(Calendar.DATE) == day;
	}

	/** Whether the moment lies in the given month. */
	public static boolean isToUpateCalendar(int year, int month, long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month;
	}

	/** year * 10000 + month * 100 + day, as DiaryReviewActivity unpacks it. */
	public static int getCompareDate(int year, int month, int day) {
		return year * 10000 + month * 100 + day;
	}

	public static int getDayByDate(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.DATE);
	}

	/** Weekday of the 1st as the number of cells before it in a week starting on Sunday. */
	public static int getFirstDayForMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static int getMonthLastDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getPrevYear(int year, int month) {
		return month == 1 ? year - 1 : year;
	}

	public static int getPrevMonth(int year, int month) {
		return month == 1 ? 12 : month - 1;
	}

	public static int getNextYear(int year, int month) {
		return month == 12 ? year + 1 : year;
	}

	public static int getNextMonth(int year, int month) {
		return month == 12 ? 1 : month + 1;
	}

	/** Calendar days between the two dates, whatever their times of day. */
	public static int getDaysForTwoCal(Calendar a, Calendar b) {
		return Math.abs(dayNumber(a) - dayNumber(b));
	}

	/** Days from today to the date of the given moment (negative once past). */
	public static int getDaysForVIPExpire(long millis) {
		Calendar expire = Calendar.getInstance();
		expire.setTimeInMillis(millis);
		return dayNumber(expire) - dayNumber(Calendar.getInstance());
	}

	/** Days left in the current month, today included. */
	public static int getDaysForCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DATE) + 1;
	}

	private static int dayNumber(Calendar cal) {
		long local = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return (int) Math.floor(local / 86400000d);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
