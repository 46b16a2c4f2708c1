/*
 * Encodes bytes as a standard Base64 string through java.util.Base64.
 */
package com.velnonor.group.utils;

/**
 * Base64编码（标准字母表，带"="补位，不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
