/*
 * Integer status codes where zero means success and negatives mean errors, grouped by range: the
 * -20s for config, database, access and timeout, the -50s for lookup and data, and the -60s for
 * I/O, network, security and other failures.
 */
package sydalia.applet;

public interface StatusCodes
{
	// SUCCESS
	public static final int OK = 0;
	public static final int ERROR = -1;

	// ERROR
	public static final int ERROR_NO_CONFIG = -20;
	public static final int ERROR_NO_DATABASE = -21;
	public static final int ERROR_BAD_CONFIG = -22;
	public static final int ERROR_BAD_DATABASE = -23;
	public static final int ERROR_ACCESS = -24;
	public static final int ERROR_TIMEOUT = -25;

	public static final int ERROR_NOT_FOUND = -50;
	public static final int ERROR_INVALID_DATA = -51;

	public static final int ERROR_IO = -60;
	public static final int ERROR_NETWORK = -61;
	public static final int ERROR_SECURITY = -62;
	public static final int ERROR_UNSUPPORTED = -63;
	public static final int ERROR_OTHER_1 = -64;
	public static final int ERROR_OTHER_2 = -65;
}
