/*
 * Formats a float with a DecimalFormat pattern, using a two-decimal pattern when none is given and
 * returning "" when formatting fails.
 */
package com.galvivia.journie.android.util;

import java.text.DecimalFormat;

public class DecimalUtil {
	/**
	 * 小数转换，显示给前台
	 * 
	 * @param strPattern
	 *            格式
	 * @return 转换字符串
	 */
	public static String toShow(String strPattern, float fValue) {
		String sRet = "";
		DecimalFormat df = new DecimalFormat();

		try {
			if (strPattern == null || strPattern.equals("")) {
				// With this default, 3.14159f gives "3.14" and -2f gives "-2.00".
				strPattern = "###0.00;-###0.00";
			}
			df.applyPattern(strPattern);
			sRet = df.format(fValue);
		} catch (Exception ex) {
			// applyPattern throws on a malformed pattern, which ends up here as an empty string.
			sRet = "";
		}
		return sRet;
	}
}
