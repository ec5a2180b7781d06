import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;

import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;
import sydalia.purchaseorder.VendorWizard;

/**
 * Implements a Web page that opens the vendor frame.
 */
public class OtC5 extends ConfiguredApplet {
  static VendorWizard vendorFrame = null;

  static OtC5 applet = null;

  /**
   * Javas function called at the beginning of the applet unit.
   */
  public void init() {
    setLayout(null);
    addNotify();
    // The applet size is 474 by 225 plus the insets on each side.
    resize(insets().left + insets().right + 474, insets().top + insets().bottom + 225);
    super.init();
  }

  /**
   * Javas function called when the Web document is displayed.
   */
  public void start() {
    int status = StatusCodes.OK;
    // Rebuilds on the first start, or when a frame exists and VendorWizard.loginState is ' '.
    if (applet == null
     || vendorFrame != null && VendorWizard.loginState == ' ') {
      if (vendorFrame != null) {
        vendorFrame.hide();
        vendorFrame.dispose();
      }
      if ((status = loadConfig(6, 10, "folder9/config.db", true)) != StatusCodes.OK) {
        setLayout(new BorderLayout());
        Label error = new Label("ERROR: reading folder9/config.db");
        add("North", error);
        System.out.println("ERROR: reading folder9/config.db");
      }
      else {
        vendorFrame = new VendorWizard(this);
        vendorFrame.openLogin();
      }
    }
    // Also true when nothing was rebuilt, so the existing frame is shown again and resized to 566
    // by 324 plus insets.
    if (status == StatusCodes.OK) {
      vendorFrame.show();
      vendorFrame.resize(insets().left + insets().right + 566, insets().top + insets().bottom + 324);
    }
    // An instance whose config failed to load stays unregistered, so the next start rebuilds.
    if (applet == null && status == StatusCodes.OK) {
      applet = this;
    }
    else if (applet != this) {
      // A later instance, or one whose config failed to load, destroys itself; the first loaded
      // one stays registered.
      super.destroy();
    }
  }

  /**
   * Java function called when the Web document is replaced.
   */
  public void destroy() {
    // Does nothing unless a frame exists and VendorWizard.exiting is set; clearing the
    // static fields makes the next start rebuild.
    if (vendorFrame != null && VendorWizard.exiting) {
      applet = null;
      vendorFrame.dispose();
      vendorFrame = null;
      super.destroy();
    }
  }

  public void renderPage(String code, boolean remember, Color bg, Color fg) {};
}
