import java.awt.Event;

import sydalia.order.Globals;
import sydalia.order.ShopWizard;

/**
 * Implements a shopping Web page with basket, address and payment panes.
 */
public class OtC3 extends ShopWizard {

  /**
   * Javasfunction called at the beginning of the applet's unit.
   */
  public void init() {
    // 999 marks the category and product panes as absent; the remaining panes take indices 0 to 2,
    // matching the three-entry arrays.
    productIndex = 999;
    categoryIndex = 999;
    basketIndex = 0;
    addressIndex = 1;
    paymentIndex = 2;
    panelAdded = new boolean[3];
    tabEnabled = new boolean[3];
    lastMessage = "9";
    super.initMode(MODE_BASKET);
  }

  /**
   * Called when the Web document is displayed.
   * This opens the basket pane when it is enabled.
   */
  public void start() {
    super.start();
    // Nothing is opened unless the basket tab is enabled.
    if (tabEnabled[basketIndex]) {
      showTab(basketIndex);
      tabBar.setSelected(currentIndex, false);
    }
  }

  public boolean action(Event event, Object arg) {
    // Opens the server URL recorded with the vendor id, and only once it has been set.
    if (event.target == helpButton && helpButton != null && Globals.serverUrl != null) {
      showDocument(Globals.serverUrl);
      return true;
    }
    return super.action(event, arg);
  }
}
