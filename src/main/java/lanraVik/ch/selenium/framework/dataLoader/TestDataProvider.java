/*
 * Holds test data loaded once, when the class loads, from the classpath resource
 * testdata.properties. Tests may add key=value pairs at run time. A lookup gives any system
 * property of the same name first, then the stored value.
 */
package lanraVik.ch.selenium.framework.dataLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class TestDataProvider {

	private static final Properties TEST_DATA = new Properties();

	static {
		try (InputStream in = TestDataProvider.class.getResourceAsStream("/testdata.properties")) {
			TEST_DATA.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A system property of the same name wins over testdata.properties. */
	public static String getTestData(String key) {
		return System.getProperty(key, TEST_DATA.getProperty(key));
	}

	public static void addInTestDefinedTestProperties(String[] properties) {
		for (String property : properties) {
			// Only the first '=' splits, so later ones stay in the value: "a=b=c" sets a to "b=c".
			String[] keyValue = property.split("=", 2);
			TEST_DATA.setProperty(keyValue[0], keyValue[1]);
		}
	}
}
