/*
 * Carries diary text in Android marker form with its font family, size and color.
 */
package com.galvivia.journie.android.parser;

/**
 * Android日记用于和iOS日记进行内容转换 
 * 
 */
public class AndroidDiary {
	public float fontSize = 15;
	public String fontColor = null;//format like "#464646"
	public String fontType = "Helvetica";
	public String androidDiary;
	
}
