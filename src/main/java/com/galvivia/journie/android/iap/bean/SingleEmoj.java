/*
 * One emoticon in a picker: its name and whether it is selected; the no-argument constructor
 * starts unselected.
 */
package com.galvivia.journie.android.iap.bean;

public class SingleEmoj {

	private boolean select;
	private String name;

	public SingleEmoj() {
		super();
	}

	public SingleEmoj(boolean select, String name) {
		super();
		this.select = select;
		this.name = name;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
