/*
 * Extends Allure's TestNG listener so the web test hooks run around Allure's own handling. On
 * start they run after Allure, once its result exists. On success, failure and skip they run
 * first, so anything they add reaches the Allure result before Allure closes it.
 */
package lanraVik.ch.selenium.framework.listeners.testng;

import io.qameta.allure.model.Parameter;
import io.qameta.allure.testng.AllureTestNg;

import java.util.List;

import org.testng.ITestNGMethod;
import org.testng.ITestResult;

/** Allure's TestNG listener that calls the web test hooks of WebTestAnnotationListener. */
public class WebTestListener extends AllureTestNg {

	@Override
	public void onTestStart(ITestResult iTestResult) {
		super.onTestStart(iTestResult);
		WebTestAnnotationListener.onTestStart(iTestResult);
	}

	@Override
	public void onTestSuccess(ITestResult iTestResult) {
		WebTestAnnotationListener.onTestSuccess(iTestResult);
		super.onTestSuccess(iTestResult);
	}

	@Override
	public void onTestFailure(ITestResult iTestResult) {
		WebTestAnnotationListener.onTestFailure(iTestResult);
		super.onTestFailure(iTestResult);
	}

	@Override
	public void onTestSkipped(ITestResult iTestResult) {
		WebTestAnnotationListener.onTestSkipped(iTestResult);
		super.onTestSkipped(iTestResult);
	}

	@Override
	protected String getHistoryId(ITestNGMethod method, List<Parameter> parameters) {
		// The history id is built from the parameter list as returned by addParameterIfWebTest, so
		// parameters added for a web test count in the id.
		return super.getHistoryId(method, WebTestAnnotationListener.addParameterIfWebTest(parameters, method));
	}
}
