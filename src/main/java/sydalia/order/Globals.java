/*
 * Static state shared by the ordering classes: vendor id, server URL, customer name, session,
 * basket and order totals.
 */
package sydalia.order;

import java.net.URL;

public class Globals {
    public static String vendorId = null;
    public static URL serverUrl = null;
    public static String customerName = null;
    public static SessionInfo session = new SessionInfo ();
    public static ItemRecord totals = new ItemRecord ();
    public static LineItemList basket = new LineItemList ();
}
