/*
 * Adapts either a TestNG method or a test result to the grid vendor's TestInfo, reading the test
 * name and nlUserPath from the method's Test annotation. The method source is checked first. When
 * neither source is usable, every getter returns "".
 */
package org.testng.annotations;

import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.util.Strings;

public class TestInfo implements vendors.grid.TestInfo {

    /**
     * Each constructor sets only one of these fields; the other stays null.
     */
    private ITestResult iTestResult = null;
    private ITestNGMethod iTestNGMethod = null;

    public TestInfo(ITestResult iTestResult) {
        this.iTestResult = iTestResult;
    }

    public TestInfo(ITestNGMethod iTestNGMethod) {
        this.iTestNGMethod = iTestNGMethod;
    }

    @Override
    public String getTestname() {
        if(iTestNGMethod != null) {
            String name = TestUtil.getTestAnnotation(iTestNGMethod).testName();
            // An empty or null testName falls back to the Java method name.
            return Strings.isNotNullAndNotEmpty(name) ? name : iTestNGMethod.getMethodName();
        }
        if(iTestResult != null && iTestResult.getMethod() != null) {
            String name = TestUtil.getTestAnnotation(iTestResult.getMethod()).testName();
            return Strings.isNotNullAndNotEmpty(name) ? name : iTestResult.getMethod().getMethodName();
        }

        return "";
    }

    @Override
    public String getNlPurePath() {
        if (iTestNGMethod != null) {
            // Unlike the test name, an empty nlUserPath is returned as is, with no fallback.
            return TestUtil.getTestAnnotation(iTestNGMethod).nlUserPath();
        }
        if (iTestResult != null && iTestResult.getMethod() != null) {
            return TestUtil.getTestAnnotation(iTestResult.getMethod()).nlUserPath();
        }
        return "";
    }

    /**
     * The method's description, which TestNG's wrapper of a cloned method passes through, so a
     * method-built and a result-built TestInfo of one browser copy give the same key.
     */
    public Object getMetaKey() {
        if(iTestNGMethod != null) {
            return iTestNGMethod.getDescription();
        }
        if(iTestResult != null && iTestResult.getMethod() != null) {
            return iTestResult.getMethod().getDescription();
        }
        // With no method available, every such TestInfo shares the "" key.
        return "";
    }
}
