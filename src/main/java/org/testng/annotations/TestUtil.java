/*
 * Finds this package's @Test on the Java method behind a TestNG method and tells whether it marks
 * a web test. The IMethodInstance and ITestResult overloads only unwrap to the ITestNGMethod.
 */
package org.testng.annotations;

import org.testng.IMethodInstance;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;

public class TestUtil {

	public static Test getTestAnnotation(IMethodInstance method) {
		return getTestAnnotation(method.getMethod());
	}

	public static Test getTestAnnotation(ITestNGMethod method) {
		// Only the method's own annotation is read; one on the class is not consulted.
		return method.getConstructorOrMethod().getMethod().getAnnotation(Test.class);
	}

	public static boolean isWebTest(IMethodInstance method) {
		return isWebTest(method.getMethod());
	}

	public static boolean isWebTest(ITestResult result) {
		return isWebTest(result.getMethod());
	}

	public static boolean isWebTest(ITestNGMethod method) {
		Test test = getTestAnnotation(method);
		// A method without this @Test counts as not a web test rather than throwing.
		return test != null && test.webTest();
	}
}
