package com.lc.ibps.base.core.util.string;

/**
 * <pre> 
 * 描述：字符串工具类
 * </pre>
 */
public class StringUtil {
	/**
	 * 判断字符串是否为空：null、空字符串或只含空白字符均为空
	 *
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only input such as "   " counts as empty, because trim() leaves nothing
		// behind.
		return str == null || str.trim().isEmpty();
	}
}
