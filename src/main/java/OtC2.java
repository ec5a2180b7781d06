import sydalia.order.ShopWizard;

/**
 * Implements a shopping Web page with category, product, basket, address and payment panes.
 */
public class OtC2 extends ShopWizard {

  /**
   * Javasfunction called at the beginning of the applet's unit.
   */
  public void init() {
    // Pane indices 0 to 4 follow tab order, and both arrays hold five entries to match.
    categoryIndex = 0;
    productIndex = 1;
    basketIndex = 2;
    addressIndex = 3;
    paymentIndex = 4;
    panelAdded = new boolean[5];
    tabEnabled = new boolean[5];
    lastMessage = "6";
    super.initMode(MODE_CATALOG);
  }
}
