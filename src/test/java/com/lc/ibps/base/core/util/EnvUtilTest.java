/*
 * Exercises the environment settings helper against a Spring environment whose first property
 * source is a map of test pairs. Cases cover single values with defaults, trimming and blank
 * handling, platform defaults, indexed lists that end at the first gap, and binding prefixed keys
 * onto objects in kebab or camel case.
 */
package com.lc.ibps.base.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.StandardEnvironment;

public class EnvUtilTest {

	public static class DataSource {
		private String url;
		private Integer maxSize;
	}

	private static StandardEnvironment env(String... keyValues) {
		Map<String, Object> map = new HashMap<>();
		// Arguments alternate key and value; an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		StandardEnvironment env = new StandardEnvironment();
		// addFirst gives the map priority over the system properties and environment variables the
		// environment already holds.
		env.getPropertySources().addFirst(new MapPropertySource("test", map));
		return env;
	}

	@Test
	public void oneSetting() {
		StandardEnvironment env = env("name", "ibps", "port", "8080", "blank", "   ", "padded", " x ");
		assertEquals("ibps", EnvUtil.getProperty(env, "name"));
		// A missing key with no default is expected to give an empty string, not null.
		assertEquals("", EnvUtil.getProperty(env, "missing"));
		assertEquals("d", EnvUtil.getProperty(env, "missing", "d"));
		assertEquals(8080, EnvUtil.getProperty(env, "port", Integer.class));
		assertEquals(7, EnvUtil.getProperty(env, "missing", Integer.class, 7));
		// The last flag decides whether a blank value is kept: padded values come back trimmed, a
		// blank value stays empty when true and falls back to the default when false, and a
		// missing key takes the default either way.
		assertEquals("x", EnvUtil.getProperty(env, "padded", "d", false));
		assertEquals("", EnvUtil.getProperty(env, "blank", "d", true));
		assertEquals("d", EnvUtil.getProperty(env, "blank", "d", false));
		assertEquals("d", EnvUtil.getProperty(env, "missing", "d", true));
	}

	@Test
	public void platformSettings() {
		// A blank baseUrl is expected to count as unset, so each getter returns its built-in
		// default.
		StandardEnvironment unset = env("baseUrl", "  ");
		assertFalse(EnvUtil.isTenant(unset));
		assertEquals("-999", EnvUtil.getSysTenantId(unset));
		assertEquals("lc", EnvUtil.getAppid(unset));
		assertEquals("ibps", EnvUtil.getAppkey(unset));
		assertEquals("", EnvUtil.getApplicationName(unset));
		assertEquals("http://localhost:8080/ibps", EnvUtil.getBaseUrl(unset));
		assertEquals("http://localhost:8080", EnvUtil.getOriginBaseUrl(unset));
		assertEquals("http://localhost:8100/ibps/api", EnvUtil.getAppGateWayUrl(unset));

		StandardEnvironment set = env("auth.tenant", "true", "auth.tenant.id", "t1", "appid", "demo",
				"spring.application.name", "app", "gatewayUrl", " http://gw ");
		assertTrue(EnvUtil.isTenant(set));
		assertEquals("t1", EnvUtil.getSysTenantId(set));
		assertEquals("demo", EnvUtil.getAppid(set));
		assertEquals("app", EnvUtil.getApplicationName(set));
		assertEquals("http://gw", EnvUtil.getAppGateWayUrl(set));
	}

	@Test
	public void indexedListStopsAtFirstMissing() {
		// hosts[2] is missing, so reading stops there and hosts[3] is never reached, giving [a,
		// b].
		StandardEnvironment env = env("hosts[0]", "a", "hosts[1]", "b", "hosts[3]", "d", "ports[0]", "80");
		assertEquals(Arrays.asList("a", "b"), EnvUtil.getProperties(env, "hosts", String.class));
		assertEquals(Arrays.asList(80), EnvUtil.getProperties(env, "ports", Integer.class));
	}

	@Test
	public void oneObject() {
		// Field names may be written max-size or maxSize, and the string values are converted to
		// the field types.
		DataSource kebab = EnvUtil.getObjectProperty(env("ds.url", "jdbc:x", "ds.max-size", "5"), "ds", DataSource.class);
		assertEquals("jdbc:x", kebab.url);
		assertEquals(5, kebab.maxSize);

		DataSource camel = EnvUtil.getObjectProperty(env("ds.maxSize", "6"), "ds", DataSource.class);
		assertNull(camel.url);
		assertEquals(6, camel.maxSize);

		// With no key under the prefix the result is null rather than an empty object.
		assertNull(EnvUtil.getObjectProperty(env("other.url", "x"), "ds", DataSource.class));
	}

	@Test
	public void listOfObjectsEndsAtFirstIndexWithNoField() {
		// Indexes 0 to 3 each have at least one field and index 4 has none, so the list stops at
		// four entries and ds[5] is dropped; fields absent at an index stay null.
		StandardEnvironment env = env("ds[0].url", "u0", "ds[0].max-size", "1", "ds[1].url", "u1", "ds[1].maxSize", "2",
				"ds[2].url", "u2", "ds[3].max-size", "3", "ds[5].url", "u5");
		List<DataSource> list = EnvUtil.getObjectProperties(env, "ds", DataSource.class);
		assertEquals(4, list.size());
		assertEquals("u1", list.get(1).url);
		assertEquals(2, list.get(1).maxSize);
		assertEquals("u2", list.get(2).url);
		assertNull(list.get(2).maxSize);
		assertNull(list.get(3).url);
		assertEquals(3, list.get(3).maxSize);
	}
}
