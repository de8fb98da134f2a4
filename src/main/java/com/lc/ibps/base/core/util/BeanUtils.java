/*
 * Reports whether a value is non-empty: null is empty; strings, collections, maps and arrays are
 * empty at size zero; any other object counts as non-empty.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <pre> 
 * 描述：对象相关工具类
 * </pre>
 */
public class BeanUtils {
	/**
	 * 判断对象是否非空：null、空字符串、空集合、空Map、长度为0的数组均为空
	 *
	 * @param o
	 * @return
	 */
	public static boolean isNotEmpty(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof String) {
			// A string of only spaces has length above zero, so it is non-empty here.
			return ((String) o).length() > 0;
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) > 0;
		}
		return true;
	}
}
