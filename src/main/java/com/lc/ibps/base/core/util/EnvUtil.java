/*
 * Reads settings from a Spring Environment. It offers thin getProperty wrappers, a trimming getter
 * with a default, fixed keys with built-in defaults, and binding of indexed list entries. Objects
 * are bound through reflection. Each field is matched to a kebab-case key first and to the raw
 * field name second.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.env.Environment;

/**
 * <pre> 
 * 描述：环境相关工具类。支持springboot跟spring cloud 部分配置
 * </pre>
 */
public class EnvUtil {
    public static String getProperty(Environment env, String property, String defaultValue) {
		return env.getProperty(property, defaultValue);
	}

	public static <T> T getProperty(Environment env, String property, Class<T> targetType) {
		return env.getProperty(property, targetType);
	}

	public static <T> T getProperty(Environment env, String property, Class<T> targetType, T defaultValue) {
		return env.getProperty(property, targetType, defaultValue);
	}

	public static String getProperty(Environment env, String property, String defaultValue, boolean allowBlank) {
		// Read without a default so the code below can choose when the default applies.
		String v = env.getProperty(property);

		if(allowBlank) {
			// With allowBlank only a missing key falls back, so a value of "  " is returned as "".
			return v == null ? defaultValue : v.trim();
		} else {
			// Otherwise StringUtil.isEmpty decides when the default replaces the value; a value
			// that is kept is trimmed.
			return StringUtil.isEmpty(v) ? defaultValue : v.trim();
		}

	}

	public static boolean isTenant(Environment env) {
		// Boolean.valueOf yields true only for "true" in any case; any other text gives false.
		return Boolean.valueOf(getProperty(env, "auth.tenant", "false"));
	}

	public static String getSysTenantId(Environment env) {
		return getProperty(env, "auth.tenant.id", "-999", true);
	}

	public static String getAppid(Environment env) {
		return getProperty(env, "appid", "lc", true);
	}

	public static String getApplicationName(Environment env) {
		// A missing key yields "" through the two-argument overload, not null.
		return getProperty(env, "spring.application.name");
	}


	public static String getAppkey(Environment env) {
		return getProperty(env, "appkey", "ibps", true);
	}

	public static String getBaseUrl(Environment env) {
		return getProperty(env, "baseUrl", "http://localhost:8080/ibps", false);
	}

	public static String getOriginBaseUrl(Environment env) {
		return getProperty(env, "originBaseUrl", "http://localhost:8080", false);
	}

	public static String getAppGateWayUrl(Environment env) {
		return getProperty(env, "gatewayUrl", "http://localhost:8100/ibps/api", false);
	}

	public static String getProperty(Environment env, String property) {
		return getProperty(env, property, "");
	}

	public static <T> List<T> getProperties(Environment env, String property, Class<T> clazz) {
		List<T> properties = new ArrayList<>();
		// For "servers" the pattern becomes "servers[%s]", probing "servers[0]", "servers[1]" and
		// so on.
		property = property + "[%s]";

		int i = 0;
		T value = null;
		// The loop stops at the first index whose value BeanUtils.isNotEmpty rejects, so later
		// entries after a gap are never read.
		do {
			value = env.getProperty(String.format(property, i), clazz);
			if (BeanUtils.isNotEmpty(value)) {
				properties.add(value);
			}
			i++;
		} while (BeanUtils.isNotEmpty(value));

		properties.remove(null);

		return properties;
	}


	/**
	 * 获取对象的property
	 *
	 * @param env
	 * @param property
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> T getObjectProperty(Environment env, String property, Class<T> clazz) {
		Field[] fields = ReflectUtil.getFields(clazz);

		T value = ReflectUtil.newInstance(clazz);
		boolean isNull = true;
		for (Field field : fields) {
			// A field named "maxSize" becomes "max-size", so "prop.max-size" is tried before
			// "prop.maxSize".
			String attribute = StrUtil.toSymbolCase(field.getName(), '-');

			Object fielValue = env.getProperty(property + "." + attribute, field.getType());
			if (BeanUtils.isNotEmpty(fielValue)) {
				ReflectUtil.setFieldValue(value, field, fielValue);
				isNull = false;
			} else {
				// The raw field name is tried only when the kebab-case key gives nothing usable.
				fielValue = env.getProperty(property + "." + field.getName(), field.getType());

				if (BeanUtils.isNotEmpty(fielValue)) {
					ReflectUtil.setFieldValue(value, field, fielValue);
					isNull = false;
				}
			}

		}
		// Returns null rather than an empty instance when no field could be bound.
		return isNull ? null : value;
	}

	/**
	 * 获取对象的property
	 *
	 * @param env
	 * @param property
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> getObjectProperties(Environment env, String property, Class<T> clazz) {
		List<T> properties = new ArrayList<>();
		property = property + "[%s]";
		Field[] fields = ReflectUtil.getFields(clazz);

		int i = 0;
		T value = null;
		boolean isNull = false;
		do {
			// Reset for each index; a new instance is built so each list entry is a separate
			// object.
			isNull = true;
			value = ReflectUtil.newInstance(clazz);
			for (Field field : fields) {
				String attribute = StrUtil.toSymbolCase(field.getName(), '-');

				Object fielValue = env.getProperty(String.format(property, i) + "." + attribute, field.getType());
				if (BeanUtils.isNotEmpty(fielValue)) {
					ReflectUtil.setFieldValue(value, field, fielValue);
					isNull = false;
				} else {

					fielValue = env.getProperty(String.format(property, i) + "." + field.getName(), field.getType());

					if (BeanUtils.isNotEmpty(fielValue)) {
						ReflectUtil.setFieldValue(value, field, fielValue);
						isNull = false;
					}
				}
			}
			if (false == isNull) {
				properties.add(value);
			}
			i++;
		} while (false == isNull);

		properties.remove(null);

		return properties;
	}

}
