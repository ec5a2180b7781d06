import java.applet.Applet;

import sydalia.order.Globals;

/**
 * Reads the name of a stored customer from the LocalHostIP parameter.
 */
public class OtC16 extends Applet {

  /**
   * Store the customer name for use by another applet.
   */
  public void init() {
    // Null when the page gives no LocalHostIP parameter.
    Globals.customerName = getParameter("LocalHostIP");
    System.out.println("OtCustomerGetApplet/init() " + Globals.customerName);
    System.out.flush();
  }

}
