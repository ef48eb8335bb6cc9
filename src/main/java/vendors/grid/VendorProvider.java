/*
 * Hands every caller the one SeleniumGridVendor, created when the class loads.
 */
package vendors.grid;

public class VendorProvider {

	private static final Vendor VENDOR = new SeleniumGridVendor();

	public static Vendor getVendor() {
		return VENDOR;
	}
}
