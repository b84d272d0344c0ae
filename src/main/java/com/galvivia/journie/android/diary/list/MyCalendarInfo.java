/*
 * Holds one calendar cell's values: a card path or name, year, month, day number and how many
 * diaries that day has. The five-argument constructor fills all of these except dayOfWeek, which
 * is a public field with no accessor. toString leaves dayOfWeek out.
 */
package com.galvivia.journie.android.diary.list;

public class MyCalendarInfo {
	/**
	 * Public and set only by direct assignment, since no constructor or setter touches it.
	 */
	public int dayOfWeek;
	private int dayNum;
	private int diaryNum;
	private String heart;
	private int year;
	private int month;

	public MyCalendarInfo() {
		super();
	}

	public MyCalendarInfo(String heart, int year, int month, int dayNum,
			int diaryNum) {
		super();
		this.heart = heart;
		this.year = year;
		this.month = month;
		this.dayNum = dayNum;
		this.diaryNum = diaryNum;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}

	public int getDiaryNum() {
		return diaryNum;
	}

	public void setDiaryNum(int diaryNum) {
		this.diaryNum = diaryNum;
	}

	public String getHeart() {
		return heart;
	}

	public void setHeart(String heart) {
		this.heart = heart;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	@Override
	public String toString() {
		return "MyCalendarInfo [heart=" + heart + ", year=" + year + ", month="
				+ month + ", dayNum=" + dayNum + ", diaryNum=" + diaryNum
				+ "]";
	}
}
