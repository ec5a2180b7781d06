import java.applet.Applet;

import sydalia.order.Globals;

/**
 * Reads the local host IP address from the applet parameters.
 */
public class OtC16 extends Applet {

  /**
   * Store the local host IP address for use by another applet.
   */
  public void init() {
    // Null when the page gives no LocalHostIP parameter.
    Globals.customerName = getParameter("LocalHostIP");
    System.out.println("OtCustomerGetApplet/init() " + Globals.customerName);
    System.out.flush();
  }

}
