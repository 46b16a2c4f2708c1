/*
 * Small static string helpers for empty checks, digit extraction, width counting, emoji detection,
 * bracket cleanup and full-width to half-width conversion.
 */
package com.velnonor.group.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null或长度为0时返回true(不去空格)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、空串或文字"null"(JSON中的null)时返回true
	 */
	public static boolean isNull(String str) {
		return isEmpty(str) || "null".equals(str);
	}

	/**
	 * null转为空串，其他原样返回
	 */
	public static String checkNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 取出字符串中的数字，如"12个月"得到"12"；没有数字时返回空串
	 */
	public static String getNum(String str) {
		// Null input throws; all digits are joined, so a1b2 gives 12.
		return str.replaceAll("[^0-9]", "");
	}

	/**
	 * 字数：单字节字符算1，中文等双字节字符算2
	 */
	public static int getWordCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Chars up to 255 count 1, so ab plus one Chinese character counts 1+1+2 = 4.
			if (str.charAt(i) <= 255) {
				count++;
			} else {
				count += 2;
			}
		}
		return count;
	}

	/**
	 * 不含表情(四字节字符、杂项符号及印刷符号)时返回true
	 */
	public static boolean isNotEmoticons(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A surrogate char is half of a four-byte character, so it marks the string as holding
			// an emoticon.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 【】换成[]，去掉『』，使TextView排版整齐
	 */
	public static String stringFilter(String str) {
		str = str.replace("【", "[").replace("】", "]");
		// Trimmed last, so spaces left by removed brackets at either end go too.
		return str.replaceAll("[『』]", "").trim();
	}

	/**
	 * 全角转半角：全角空格转为空格，其他全角字符减去65248
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				// Example: full-width A is 65313, and 65313 minus 65248 gives 65, plain A.
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
