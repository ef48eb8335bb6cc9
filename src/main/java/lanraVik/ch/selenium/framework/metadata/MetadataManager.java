/*
 * Keeps per-test key/value metadata, grouped by each TestInfo's meta key, in one map shared by all
 * threads.
 */
package lanraVik.ch.selenium.framework.metadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.testng.annotations.TestInfo;

public class MetadataManager {

	// HashMap, as a value may be null.
	private static final Map<Object, Map<String, Object>> METADATA = new ConcurrentHashMap<>();

	public static void setMetadata(TestInfo testInfo, String key, Object value) {
		// computeIfAbsent creates a test's inner map once even under concurrent first writes, and
		// the synchronized wrapper serializes puts into it.
		METADATA.computeIfAbsent(testInfo.getMetaKey(), k -> Collections.synchronizedMap(new HashMap<>())).put(key,
				value);
	}

	public static Object getMetadata(TestInfo testInfo, String key) {
		// An unknown meta key reads from an empty map, so it gives null just as an absent key
		// does.
		return METADATA.getOrDefault(testInfo.getMetaKey(), Map.of()).get(key);
	}
}
