/*
 * Shows a store setup window holding a grid of six image buttons that open the payment, tax,
 * shipping, catalog, customer and password editors, unlocked only by a vendor login. start loads
 * the config file, builds the frame and opens the login dialog. The dialog reports back through
 * handleEvent as an action event, and the first character of its string drives handleLoginState.
 * The static choicesFrame and applet fields are shared by every instance, and only the first
 * instance to start with its config loaded stays registered. The catalog wizard and product editor
 * frames are created on first use and pass control to each other through their own action events.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;
import sydalia.maintenance.CatalogWizardFrame;
import sydalia.maintenance.CustomerDialog;
import sydalia.maintenance.PasswordDialog;
import sydalia.maintenance.PaymentMethodDialog;
import sydalia.maintenance.ProductEditorFrame;
import sydalia.maintenance.ShippingDialog;
import sydalia.maintenance.TaxDialog;
import sydalia.order.RecordTable;
import sydalia.order.SettingsStore;
import sydalia.purchaseorder.LoginDialog;
import sydalia.widgets.ImageGrid;
import sydalia.widgets.InfoFrame;

/**
 * Implements a store setup Web page with one dialog at a time.
 */
public class OtC27 extends ConfiguredApplet {
  ProductEditorFrame productFrame;

  CatalogWizardFrame catalogFrame;

  SettingsStore vendor;

  static InfoFrame choicesFrame = null;

  /**
   * Shared by all instances; the first instance to start with its config loaded keeps this slot.
   */
  static OtC27 applet = null;

  Button loginButton;

  /**
   * Stays false until handleLoginState sees a '2'; while false, enableStoreSetupChoices disables
   * the grid.
   */
  boolean loginOK = false;

  ImageGrid choicesGrid;

  /**
   * Javas function called at the beginning of the applet unit.
   */
  public void init() {
    super.init();
  }

  /**
   * Javas function called when the Web document is displayed.
   */
  public void start() {
    int status = StatusCodes.OK;
    // Runs on the first start, or whenever a choices frame already exists; that frame is hidden
    // and disposed before the config is reloaded.
    if (applet == null || choicesFrame != null) {
      if (choicesFrame != null) {
        choicesFrame.hide();
        choicesFrame.dispose();
      }
      if ((status = loadConfig(6, 10, "folder9/config.db", true)) != StatusCodes.OK) {
        setLayout(new BorderLayout());
        Label error = new Label("ERROR: reading folder9/config.db");
        add("North", error);
        System.out.println("ERROR: reading folder9/config.db");
      }
      else {
        enableStoreSetupChoices();
        showLogin();
      }
    }
    // status is still OK when the reload block is skipped, so an already registered instance only
    // shows the frame again.
    if (status == StatusCodes.OK) {
      choicesFrame.show();
    }
    // An instance whose config failed to load stays unregistered, so the next start reloads.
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
  public void stop() {
    System.out.println("OtC27/stop()");
    System.out.flush();
  }

  /**
   * Present a dialog with vendor login fields.
   */
  void showLogin() {
    if (vendor == null)
      vendor = new SettingsStore();
    // The login dialog opens only after the vendor database loads; on failure the status bar says
    // so and nothing else changes.
    if (vendor.loadVendorDb(this) != StatusCodes.OK) {
      showStatus("Can't continue! Vendor file not opened");
      return;
    }
    else if (loginButton != null && loginButton.isEnabled())
      loginButton.disable();
    new LoginDialog(choicesFrame, this, vendor, "Vendor Wizard Login", null, "Submit", "Cancel", true, true);
  }

  /**
   * Replace the vendor choices with a login button.
   */
  void disableStoreSetupChoices() {
    // Replaces the grid with a single button that reopens the login dialog; display is added back
    // at the South edge because removeAll dropped it.
    choicesFrame.removeAll();
    loginButton = new Button("Click here to login");
    choicesFrame.add("Center", loginButton);
    choicesFrame.add("South", choicesFrame.display);
  }

  /**
   * Create the vendor process selection frame.
   */
  void createFrame() {
    // Built once and kept in the static field, so later instances reuse the same frame; addNotify
    // creates the applet's peer before the frame is made.
    if (choicesFrame == null) {
      addNotify();
      choicesFrame = new InfoFrame(this, "Store Setup Choices");
      choicesFrame.setLayout(new BorderLayout());
      choicesFrame.resize(334, 270);
    }
  }

  /**
   * Present the vendor choices, enabled only after login.
   */
  void enableStoreSetupChoices() {
    createFrame();
    choicesFrame.setCursor(Frame.WAIT_CURSOR);
    choicesFrame.removeAll();
    // Built once per instance, with images in the same order as the switch cases in handleEvent:
    // payment 0, tax 1, shipping 2, catalog 3, customer 4, and environment 5, which opens the
    // password dialog.
    if (choicesGrid == null) {
      String[] buttonGridImages = {
        "/sydalia/images/payment.gif", "/sydalia/images/tax.gif"
        , "/sydalia/images/shipping.gif"
        , "/sydalia/images/catalogWizard.gif", "/sydalia/images/customer.gif"
        , "/sydalia/images/environment.gif"
      };
      choicesGrid = new ImageGrid(this, loadImages(buttonGridImages), 2, 3, 100, 100, 1, 1);
    }
    choicesFrame.add("Center", choicesGrid);
    choicesFrame.add("South", choicesFrame.display);
    if (!loginOK)
      choicesGrid.disable();
    choicesFrame.show();
    choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
  }

  /**
   * Javas function called for each event in the applet unit.
   */
  public boolean handleEvent(Event event) {
    // Hides and destroys the applet, then falls through to the action checks and
    // super.handleEvent.
    if (event.id == Event.WINDOW_DESTROY) {
      hide();
      destroy();
    }
    if (event.id == Event.ACTION_EVENT) {
      if (event.target instanceof LoginDialog) {
        handleLoginState((String) event.arg);
        return true;
      }
      else if (event.target instanceof Button) {
        if (event.target == loginButton)
          showLogin();
        return true;
      }
      // Both editor frames are created on the first event that gets this far, so the branches
      // below can use them without null checks.
      if (productFrame == null)
        productFrame = new ProductEditorFrame(this);
      if (catalogFrame == null) {
        catalogFrame = new CatalogWizardFrame(this, vendor);
      }
      // A "Refresh" argument, in any letter case, disposes and clears both editor frames so the
      // next event recreates them, then brings the choices frame forward.
      if (event.arg != null
       && event.arg instanceof String
       && ((String) event.arg).equalsIgnoreCase("Refresh")) {
        catalogFrame.dispose();
        catalogFrame = null;
        productFrame.dispose();
        productFrame = null;
        choicesFrame.setCursor(Frame.WAIT_CURSOR);
        choicesFrame.show();
        choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
        return true;
      }
      else if (event.target instanceof CatalogWizardFrame) {
        // An event from any other CatalogWizardFrame is consumed without effect; the registered
        // one passes a RecordTable to the product editor.
        if (event.target == catalogFrame) {
          catalogFrame.hide();
          productFrame.setCursor(Frame.WAIT_CURSOR);
          productFrame.show();
          productFrame.setText("Loading product...");
          productFrame.showCategory((RecordTable) event.arg);
          productFrame.setText("done");
          productFrame.setCursor(Frame.DEFAULT_CURSOR);
        }
        return true;
      }
      else if (event.target instanceof ProductEditorFrame) {
        // The product editor returns to the catalog frame only when its argument is
        // "clickedButtonCategory".
        if (((String) event.arg).equals("clickedButtonCategory")) {
          productFrame.hide();
          catalogFrame.setCursor(Frame.WAIT_CURSOR);
          catalogFrame.show();
          catalogFrame.setCursor(Frame.DEFAULT_CURSOR);
        }
        return true;
      }
      else if (event.target instanceof ImageGrid) {
        // A null or non-Integer argument throws inside the try and leaves 0, so for example a
        // String argument opens the payment dialog.
        int imageSelected = 0;
        try {
          imageSelected = ((Integer) event.arg).intValue();
        }
        catch (Exception e) {
          ;
        }
        switch (imageSelected) {
          case 0:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            new PaymentMethodDialog(choicesFrame, this, vendor, "Modify payment method", null, "Ok", "Cancel", true);
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            break;
          case 1:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            new TaxDialog(choicesFrame, this, vendor, "Modify sales tax rate", null, "Ok", "Cancel", true);
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            break;
          case 2:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            new ShippingDialog(choicesFrame, this, vendor, "Modify shipping charge", null, "Ok", "Cancel", true);
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            break;
          // Unlike the dialog cases, this swaps to the catalog frame and disposes the choices
          // frame rather than leaving it open.
          case 3:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            catalogFrame.setCursor(Frame.WAIT_CURSOR);
            catalogFrame.show();
            catalogFrame.setCursor(Frame.DEFAULT_CURSOR);
            choicesFrame.hide();
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            choicesFrame.dispose();
            break;
          case 4:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            new CustomerDialog(choicesFrame, this, vendor, "Customer Database", null, "Ok", "Cancel", true);
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            break;
          case 5:
            choicesFrame.setCursor(Frame.WAIT_CURSOR);
            new PasswordDialog(choicesFrame, this, vendor, "Change logon password", null, "Ok", "Cancel", true, true);
            choicesFrame.setCursor(Frame.DEFAULT_CURSOR);
            break;
          default:
            break;
        }
      }
    }
    // Grid selections and window-destroy events end here instead of returning true.
    return super.handleEvent(event);
  }

  /**
   * Process events from the vendor login dialog.
   */
  void handleLoginState(String loginStatus) {
    // A null status counts as '1'. '0' and '1' replace the choices with the login button, and '2'
    // records the login and enables the grid. Any other first character changes nothing.
    switch (loginStatus != null ? loginStatus.charAt(0) : '1') {
      case '0':
      case '1':
        disableStoreSetupChoices();
        break;
      case '2':
        loginOK = true;
        enableStoreSetupChoices();
        choicesGrid.enable();
        break;
    }
  }

  public void renderPage(String code, boolean remember, Color bg, Color fg) {};
}
