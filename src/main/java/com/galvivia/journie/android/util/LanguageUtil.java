package com.galvivia.journie.android.util;

import java.util.Locale;

public class LanguageUtil {
	/**
	 * Get the current language: zh is converted to zh-Hans, anything else to en.
	 */
	public static String getCurrentLanguage() {
		// Only the language code is compared, so every Chinese region maps to zh-Hans.
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equalsIgnoreCase(language)) {
				return MomentsConstant.LANGUAGE_ZH_HANS;
			}
		}
		return MomentsConstant.LANGUAGE_EN;
	}

	/**
	 * Determine whether the current language, in addition to Chinese are
	 * English
	 * 
	 * @return true is English;Chinese is false
	 */
	public static boolean isEnglish() {
		// Same rule as getCurrentLanguage: only Chinese counts as not English.
		String language = Locale.getDefault().getLanguage();
		if (language != null) {
			if ("zh".equalsIgnoreCase(language)) {
				return false;
			}
		}
		return true;
	}
}
