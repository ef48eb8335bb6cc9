package example;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.Test;

import lanraVik.ch.selenium.framework.dataLoader.TestDataProvider;
import lanraVik.ch.selenium.framework.driver.WebDriverManager;

public class Example {

	/**
	 * Two browser entries give two runs; each capability keeps the text after its first '=', so
	 * x:a is "b=c" and x:d is empty.
	 */
	@Test(webTest = true, testName = "Search", browser = {"browser=chrome&version=90", "browser=firefox"},
			capibilities = {"x:a=b=c", "x:d="}, testConfig = "searchTerm=selenium")
	public void search() {
		Assert.assertEquals(TestDataProvider.getTestData("searchTerm"), "selenium");
		Assert.assertNotNull(WebDriverManager.getWebdriverSessionId());
	}

	/**
	 * With no browser attribute, WebTestAnnotationListenerTest expects one run, on chrome.
	 */
	@Test(webTest = true)
	public void checkout() {
		Assert.fail("the browsers come from the browser test data; a failure attaches a screenshot");
	}

	@Test(webTest = true, browser = "browser=chrome")
	public void login() {
		throw new SkipException("not ready");
	}

	@Test
	public void plain() {
	}
}
