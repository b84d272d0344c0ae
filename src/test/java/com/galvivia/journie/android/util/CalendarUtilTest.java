/*
 * Checks CalendarUtil's "yyyy-MM" month-group key, paging across year ends, month lengths, the
 * weekday of a month's first day, and whole-day differences, using local calendars built by at().
 */
package com.galvivia.journie.android.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {
	/**
	 * month is 1-based here and shifted to Calendar's 0-based value; clear() zeroes minutes,
	 * seconds and milliseconds.
	 */
	private static Calendar at(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, day, hour, 0);
		return cal;
	}

	@Test
	public void groupKeyIsYearDashTwoDigitMonth() {
		// DiaryListAdapter splits it on "-"; DiaryReviewActivity builds the same "yyyy-0M" key
		assertEquals("2014-03", CalendarUtil.getYearMonthForGroup(at(2014, 3, 31, 23).getTimeInMillis()));
		assertEquals("2013-12", CalendarUtil.getYearMonthForGroup(at(2013, 12, 1, 0).getTimeInMillis()));
		String[] parts = CalendarUtil.getYearMonthForGroup(at(2014, 3, 5, 12).getTimeInMillis()).split("-");
		assertEquals("March 2014", CalendarUtil.getMonthByInt(Integer.parseInt(parts[1])) + " " + parts[0]);
	}

	@Test
	public void monthPagingAndDayCountsCrossYearsAndIgnoreTimeOfDay() {
		// Going back from month 1 gives month 12 of the previous year; going forward from 12 gives
		// month 1 of the next year.
		assertEquals(2013, CalendarUtil.getPrevYear(2014, 1));
		assertEquals(12, CalendarUtil.getPrevMonth(2014, 1));
		assertEquals(2015, CalendarUtil.getNextYear(2014, 12));
		assertEquals(1, CalendarUtil.getNextMonth(2014, 12));
		// 2012 is a leap year, so February has 29 days.
		assertEquals(29, CalendarUtil.getMonthLastDay(2012, 2));
		assertEquals(6, CalendarUtil.getFirstDayForMonth(2014, 3)); // 1 March 2014 was a Saturday
		// the editor's day wheel: a late diary on day 3 is still 2 days after an origin on day 1
		assertEquals(2, CalendarUtil.getDaysForTwoCal(at(2014, 1, 3, 1), at(2014, 1, 1, 23)));
		// Swapping the arguments still gives 2, so the count does not depend on argument order.
		assertEquals(2, CalendarUtil.getDaysForTwoCal(at(2014, 1, 1, 23), at(2014, 1, 3, 1)));
	}
}
