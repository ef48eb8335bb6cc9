/*
 * Expands each web test method into one copy per browser configuration, giving every copy its own
 * description and browser metadata, and passes other methods through with a class-and-method
 * description. The static callbacks run around each web test: at start they create a WebDriver and
 * notify the grid vendor; on success, failure or skip they notify the vendor and quit the driver.
 * Success and failure also request a video with the session id captured before quitting. Metadata
 * is keyed by the method description through TestInfo, so the description must be set before any
 * metadata is stored, and addParameterIfWebTest later reads that metadata back as Allure
 * parameters.
 */
package lanraVik.ch.selenium.framework.listeners.testng;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import io.qameta.allure.Attachment;
import io.qameta.allure.model.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.Augmentable;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.SessionId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.testng.IMethodInstance;
import org.testng.IMethodInterceptor;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.annotations.Test;
import org.testng.annotations.TestInfo;
import org.testng.annotations.TestUtil;
import org.testng.internal.MethodInstance;
import org.testng.util.Strings;

import lanraVik.ch.selenium.framework.dataLoader.TestDataProvider;
import lanraVik.ch.selenium.framework.driver.WebDriverManager;
import lanraVik.ch.selenium.framework.metadata.MetadataManager;

import vendors.grid.VendorProvider;

public class WebTestAnnotationListener implements IMethodInterceptor {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebTestAnnotationListener.class);
	private static String KEY_BROWSER = "browser";
	private static String KEY_VERSION = "version";

	@Override
	public List<IMethodInstance> intercept(List<IMethodInstance> methods, ITestContext iTestContext) {
		List<IMethodInstance> result = new ArrayList<>();

		for (IMethodInstance m : methods) {
			if (TestUtil.isWebTest(m)) {
				result.addAll(generateMultipleBrowserTests(m));
			} else {
				// Class.toString prefixes "class ", so a method m in a.b.C gets the description
				// "class a.b.C.m".
				String desc = m.getMethod().getRealClass().toString() + "." + m.getMethod().getMethodName();
				m.getMethod().setDescription(desc);
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Generates a test for every configured Browser
	 * and (if applicable) with every needed Browser version
	 *
	 * @param method to generate different Browser test from
	 * @return generated tests
	 */
	private List<IMethodInstance> generateMultipleBrowserTests(IMethodInstance method) {
		List<IMethodInstance> result = new ArrayList<>();
		Test test = TestUtil.getTestAnnotation(method);
		// Browsers named on the annotation win; test data is consulted only when the annotation
		// lists none.
		String[] browserList = test.browser();
		if (browserList.length == 0) {
			// Items are not trimmed, so in "x, y" the second item keeps its leading space.
			browserList = TestDataProvider.getTestData(KEY_BROWSER).split(",");
		}

		for (String browser : browserList) {
			// Each browser entry gets its own clone tied to the original's test class, so TestNG
			// schedules the method once per entry.
			ITestNGMethod copy = method.getMethod().clone();
			copy.setTestClass(method.getMethod().getTestClass());
			IMethodInstance methodInstance = new MethodInstance(copy);
			setMetadataOfTest(methodInstance, browser);
			result.add(methodInstance);
		}
		return result;
	}

	private void setMetadataOfTest(IMethodInstance methodInstance, String browser) {
		Test test = TestUtil.getTestAnnotation(methodInstance);
		// An entry such as "browser=a&version=b" becomes {browser=a, version=b}; Guava's map
		// splitter throws on an entry without "=" or with a repeated key.
		Map<String, String> browserConfig = ImmutableMap.copyOf(Splitter.on("&").withKeyValueSeparator("=").split
				(browser));
		String desc = methodInstance.getMethod().getRealClass().toString() + "." + methodInstance.getMethod()
				.getMethodName();
		// A missing browser key yields " B=null" in the description.
		desc = desc + " B=" + browserConfig.get(KEY_BROWSER);
		desc = desc + (browserConfig.get(KEY_VERSION) != null ? " V=" + browserConfig.get(KEY_VERSION) : "");

		// The description has to be set before the TestInfo is built, because TestInfo uses it as
		// the metadata key; setting it later would file the metadata under the unsuffixed
		// description shared by all copies.
		methodInstance.getMethod().setDescription(desc);
		TestInfo testInfo = new TestInfo(methodInstance.getMethod());
		MetadataManager.setMetadata(testInfo, "browser_name", browserConfig.get(KEY_BROWSER));
		if (browserConfig.get(KEY_VERSION) != null) {
			MetadataManager.setMetadata(testInfo, "browser_version", browserConfig.get(KEY_VERSION));
		} else {
			// An absent version is stored as "", which addParameterIfWebTest then skips.
			MetadataManager.setMetadata(testInfo, "browser_version", "");
		}
		setMetadataOfConfig(methodInstance, test.capibilities(), "capabilities");
		// This runs once per browser copy, so the same test config is passed as many times as
		// there are browsers.
		TestDataProvider.addInTestDefinedTestProperties(test.testConfig());
	}

	private void setMetadataOfConfig(IMethodInstance methodInstance, String[] config, String metadataKey) {
		if (config.length > 0) {
			// An entry without "=" maps to "". All after the first "=" is the value, so "a=b=c" gives
			// a→b=c. Duplicate keys make toMap throw.
			Map<String, String> configMap = Arrays.stream(config).collect(Collectors.toMap(c -> c.contains("=") ? c
							.split("=")[0] : c,
					c -> c.contains("=") ? c.split("=", 2)[1] : ""));
			MetadataManager.setMetadata(new TestInfo(methodInstance.getMethod()), metadataKey, configMap);

		}
	}

	public static void onTestStart(ITestResult iTestResult) {
		// A result that already carries a throwable gets no driver and no vendor start notice.
		if (TestUtil.isWebTest(iTestResult) && iTestResult.getThrowable() == null) {
			WebDriverManager.createWebDriver(new TestInfo(iTestResult.getMethod()));
			VendorProvider.getVendor().onTestStart(new TestInfo(iTestResult));
		}
	}

	public static void onTestSuccess(ITestResult iTestResult) {
		if (TestUtil.isWebTest(iTestResult) && WebDriverManager.getWebdriver() != null) {
			// The session id is read before quitWebDriver, because createVideo runs after the
			// driver is gone and needs it.
			SessionId id = WebDriverManager.getWebdriverSessionId();
			TestInfo testInfo = new TestInfo(iTestResult);
			VendorProvider.getVendor().onTestSuccess(testInfo);
			WebDriverManager.quitWebDriver();
			VendorProvider.getVendor().createVideo(testInfo, id);
		}
	}

	public static void onTestFailure(ITestResult iTestResult) {
		if (TestUtil.isWebTest(iTestResult) && WebDriverManager.getWebdriver() != null) {
			// The screenshot must be taken while the driver is still alive, before quitWebDriver; a dead
			// session gives none, and is still quit.
			try {
				takeScreenshot("Fail Screenshot");
			} catch (WebDriverException e) {
				LOGGER.warn("No screenshot taken", e);
			}
			SessionId id = WebDriverManager.getWebdriverSessionId();
			TestInfo testInfo = new TestInfo(iTestResult);
			VendorProvider.getVendor().onTestFailure(testInfo);
			WebDriverManager.quitWebDriver();
			VendorProvider.getVendor().createVideo(testInfo, id);
		}
	}

	public static void onTestSkipped(ITestResult iTestResult) {
		// Unlike success and failure, a skip requests no video.
		if (TestUtil.isWebTest(iTestResult) && WebDriverManager.getWebdriver() != null) {
			TestInfo testInfo = new TestInfo(iTestResult);
			VendorProvider.getVendor().onTestSkipped(testInfo);
			WebDriverManager.quitWebDriver();
		}
	}

	/**
	 * Allure attaches the returned bytes as a PNG named after the message argument.
	 */
	@Attachment(value = "{message}", type = "image/png")
	public static byte[] takeScreenshot(String message) {
		// Drivers whose class is annotated Augmentable are wrapped by the Augmenter before the
		// cast; any other driver is cast directly. This needs a live, non-null driver, which the
		// failure callback checks first.
		TakesScreenshot takesScreenshot = (TakesScreenshot) (WebDriverManager.getWebdriver()
				.getClass()
				.isAnnotationPresent(Augmentable.class) ? new Augmenter().augment(WebDriverManager.getWebdriver())
				: WebDriverManager.getWebdriver());
		return takesScreenshot.getScreenshotAs(OutputType.BYTES);
	}

	/**
	 * Appends to and returns the list it was given, adding Browser and Version only when the
	 * stored value is non-empty.
	 */
	public static List<Parameter> addParameterIfWebTest(List<Parameter> parameters, ITestNGMethod method) {
		if (TestUtil.isWebTest(method)) {
			TestInfo testInfo = new TestInfo(method);
			String browser = (String) MetadataManager.getMetadata(testInfo, "browser_name");
			if (Strings.isNotNullAndNotEmpty(browser)) {
				parameters.add(new Parameter().setName("Browser").setValue(browser));
			}
			String version = (String) MetadataManager.getMetadata(testInfo, "browser_version");
			if (Strings.isNotNullAndNotEmpty(version)) {
				parameters.add(new Parameter().setName("Version").setValue(version));
			}
		}
		return parameters;
	}
}
