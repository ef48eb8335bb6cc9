/*
 * Keeps one remote WebDriver session per thread, opened on the grid at the gridUrl test datum. The
 * session's capabilities are taken from the test's metadata. createWebDriver must run on a thread
 * before the getters or quitWebDriver, since each reads only that thread's slot.
 */
package lanraVik.ch.selenium.framework.driver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;
import org.testng.annotations.TestInfo;

import lanraVik.ch.selenium.framework.dataLoader.TestDataProvider;
import lanraVik.ch.selenium.framework.metadata.MetadataManager;

public class WebDriverManager {

	private static final ThreadLocal<RemoteWebDriver> WEBDRIVER = new ThreadLocal<>();

	@SuppressWarnings("unchecked")
	public static void createWebDriver(TestInfo testInfo) {
		MutableCapabilities capabilities = new MutableCapabilities();
		capabilities.setCapability("browserName", (String) MetadataManager.getMetadata(testInfo, "browser_name"));
		String version = (String) MetadataManager.getMetadata(testInfo, "browser_version");
		// An empty browser_version leaves browserVersion unset; the metadata must hold a string
		// here, as null would throw.
		if (!version.isEmpty()) {
			capabilities.setCapability("browserVersion", version);
		}
		Map<String, String> config = (Map<String, String>) MetadataManager.getMetadata(testInfo, "capabilities");
		// Each entry of the capabilities map becomes one capability; a missing map adds none.
		if (config != null) {
			config.forEach(capabilities::setCapability);
		}
		try {
			WEBDRIVER.set(new RemoteWebDriver(new URL(TestDataProvider.getTestData("gridUrl")), capabilities));
		} catch (MalformedURLException e) {
			// A malformed gridUrl surfaces as IllegalArgumentException, with the cause kept.
			throw new IllegalArgumentException(e);
		}
	}

	public static RemoteWebDriver getWebdriver() {
		return WEBDRIVER.get();
	}

	public static SessionId getWebdriverSessionId() {
		return WEBDRIVER.get().getSessionId();
	}

	public static void quitWebDriver() {
		WEBDRIVER.get().quit();
		// Clearing the slot after quit keeps a later test on the same thread from getting the
		// closed driver.
		WEBDRIVER.remove();
	}
}
