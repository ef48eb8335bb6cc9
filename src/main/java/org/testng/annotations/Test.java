/*
 * Declares the test annotation with TestNG's attributes plus five more for web tests. It is kept
 * at run time on methods or classes so it can be read by reflection. TestUtil reads webTest from a
 * method's own annotation.
 */
package org.testng.annotations;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.testng.IRetryAnalyzer;
import org.testng.internal.annotations.DisabledRetryAnalyzer;

/** TestNG's @Test with the web test attributes; it takes the place of TestNG's own at run time. */
@Retention(RetentionPolicy.RUNTIME)
@Target({METHOD, TYPE})
public @interface Test {
	String[] groups() default {};
	boolean enabled() default true;
	String[] dependsOnGroups() default {};
	String[] dependsOnMethods() default {};
	long timeOut() default 0;
	long invocationTimeOut() default 0;
	int invocationCount() default 1;
	int threadPoolSize() default 0;
	int successPercentage() default 100;
	String dataProvider() default "";
	Class<?> dataProviderClass() default Object.class;
	String dataProviderDynamicClass() default "";
	boolean alwaysRun() default false;
	String description() default "";
	Class[] expectedExceptions() default {};
	String expectedExceptionsMessageRegExp() default ".*";
	String suiteName() default "";
	String testName() default "";
	boolean singleThreaded() default false;
	Class<? extends IRetryAnalyzer> retryAnalyzer() default DisabledRetryAnalyzer.class;
	boolean skipFailedInvocations() default false;
	boolean ignoreMissingDependencies() default false;
	int priority() default 0;
	CustomAttribute[] attributes() default {};
	// In Example each entry is a query-like string such as "browser=chrome&version=90", and
	// WebTestAnnotationListenerTest expects one run per entry.
	String[] browser() default {};
	// WebTestAnnotationListenerTest expects x:a=b=c and x:d= to reach the grid as capability x:a
	// with value "b=c" and x:d with "".
	String[] capibilities() default {};
	// Example's "searchTerm=selenium" is read back through TestDataProvider.getTestData.
	String[] testConfig() default {};
	String nlUserPath() default "";
	// TestUtil.isWebTest reads only this flag; with its false default a plain @Test stays an
	// ordinary test.
	boolean webTest() default false;
}
