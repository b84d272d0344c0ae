package com.galvivia.journie.android.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts diary text to and from the escaped forms used in the iOS XML.
 */
public class UnicodeUtil {

	/**
	 * Non-ASCII characters (emoji as one code point) and the XML specials become decimal
	 * references, e.g. "a<😄" gives "a&#60;&#128516;".
	 */
	public static String string2ASCIIStr(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (cp < 128 && "&<>\"'".indexOf(cp) < 0) {
				sb.append((char) cp);
			} else {
				sb.append("&#").append(cp).append(';');
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** Turns each "\\uXXXX" escape into its character; a null node value gives "". */
	public static String decodeUnicode(String str) {
		if (str == null) {
			return "";
		}
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Builds the emoji from hex code points or UTF-16 units, e.g. "1F604", "0x1F604", "U+1F604"
	 * or "\\ud83d\\ude04".
	 */
	public static String stringToEmoj(String unicode) {
		StringBuilder sb = new StringBuilder();
		for (String hex : unicode.split("0[xX]|[^0-9a-fA-F]+")) {
			if (hex.length() > 0) {
				sb.appendCodePoint(Integer.parseInt(hex, 16));
			}
		}
		return sb.toString();
	}
}
