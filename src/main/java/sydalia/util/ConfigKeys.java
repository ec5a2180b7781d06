/*
 * String and integer constants for reading the config database. NOT_FOUND and UNDEFINED share -1,
 * so a result cannot tell them apart. Group names carry a "V_" prefix, and some contain spaces
 * that must be matched exactly.
 */
package sydalia.util;

// Constants for config db values
//
public interface ConfigKeys
{
	//
	// Generic
	//

	// not found
	public static final int NOT_FOUND = -1;
	public static final int UNDEFINED = -1;

	// off/on selection values
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;

	//
	// Groups
	//

	public static final String GROUP_GENERAL = "V_GENERAL";
	public static final String GROUP_LABEL = "V_LABEL";
	public static final String GROUP_TAX = "V_TAX";
	public static final String GROUP_SHIPPING = "V_SHIPPING";
	public static final String GROUP_PAYMENT = "V_PAYMENT";
	public static final String GROUP_MESSAGE = "V_MESSAGE";
	public static final String GROUP_CARD_TYPE = "V_CARD TYPE";
	public static final String GROUP_PAYMENT_SERVER = "V_PAYMENT SERVER";
	public static final String GROUP_CATALOG_WIZARD = "V_CATALOG WIZARD";
}
