/*
 * Exposes to Vendor implementations a test's name and its getNlPurePath value.
 */
package vendors.grid;

public interface TestInfo {

	String getTestname();

	String getNlPurePath();
}
