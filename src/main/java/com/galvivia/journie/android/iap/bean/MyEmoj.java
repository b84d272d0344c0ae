/*
 * Pairs one DownloadIAP with the SingleEmoj items chosen from it and a selection state held as an
 * int.
 */
package com.galvivia.journie.android.iap.bean;

import java.util.List;

/**
 * 一种表情的IAP以及其中一些被选中的表情
 * */
public class MyEmoj {
	/**
	 * The three selection states are distinct ints compared by value. The no-argument constructor
	 * leaves isAllSelect at 0, which matches none of them until it is set.
	 */
	public static final int NO_ALL_SELECT = 345;// 没有全选
	public static final int ALL_SELECT = 234; // 全选
	public static final int PART_SELECT = 456;// 部分选中

	/**
	 * Meant to hold one of the three constants above.
	 */
	private int isAllSelect;// 是否选中（部分选中或者全选）
	private DownloadIAP iap;// 一种IAP
	private List<SingleEmoj> emojList;// 某种IAP的表情集合

	public MyEmoj() {
	}

	public MyEmoj(int isAllSelect, DownloadIAP iap, List<SingleEmoj> emojList) {
		super();
		this.isAllSelect = isAllSelect;
		this.iap = iap;
		this.emojList = emojList;
	}

	public int getIsAllSelect() {
		return isAllSelect;
	}

	public void setIsAllSelect(int isAllSelect) {
		this.isAllSelect = isAllSelect;
	}

	public DownloadIAP getIap() {
		return iap;
	}

	public void setIap(DownloadIAP iap) {
		this.iap = iap;
	}

	public List<SingleEmoj> getEmojList() {
		return emojList;
	}

	public void setEmojList(List<SingleEmoj> emojList) {
		this.emojList = emojList;
	}

	@Override
	public String toString() {
		return "MyEmoj [isAllSelect=" + isAllSelect + ", iap=" + iap
				+ ", emojList=" + emojList + "]";
	}

}
