import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Label;

import sydalia.applet.ConfiguredApplet;
import sydalia.order.Globals;
import sydalia.order.LineItem;
import sydalia.order.LineItemList;
import sydalia.util.FormatUtils;

/**
 * Implements a Web button to add one product to the current shopping basket.
 * When the Web button is pressed, this applet adds information about one
 * product to the Globals.basket<b>LineItemList</b>.
 */
public class OtC1 extends ConfiguredApplet {
  Button buyMeButton;

  String buttonLabel;

  int quantity;

  String quantityLabel;

  /**
   * Static and shared with Globals.basket, so every button applet on the page adds to the same
   * basket.
   */
  static LineItemList basket = Globals.basket;

  /**
   * Javas function called at the beginning of the applet unit.
   */
  public void init() {
    super.init();
    String itemNumber = getParameter("ItemNumber");
    // Without an ItemNumber parameter no button is built and buyMeButton stays null; setQuantity
    // checks the same parameter first, so it never touches the missing button.
    if (itemNumber != null && itemNumber.length() > 0) {
      setLayout(new BorderLayout());
      String s;
      setBackground(FormatUtils.parseColor(getParameter("AppletBackgroundColor"), Color.white));
      s = getParameter("PriceLabel");
      if (s != null && s.length() > 0) {
        String priceLabel = s + " " + getParameter("UnitPrice");
        Label price = new Label(priceLabel);
        price.setAlignment(Label.CENTER);
        add("North", price);
      }
      buttonLabel = getParameter("ButtonLabel");
      if (buttonLabel == null || buttonLabel.length() == 0)
        buttonLabel = "Buy Me";
      buyMeButton = new Button(buttonLabel);
      add("Center", buyMeButton);
      quantityLabel = getParameter("QuantityLabel");
      if (quantityLabel == null || quantityLabel.length() == 0)
        quantityLabel = "Quantity = %Q";
    }
    // Runs even without an item number, so a button-less applet can still set the vendor.
    setVendorID();
  }

  /**
   * Add the applet properties to a LineItem and add the LineItem to Globals.basket,
   * or increase the quantity of the LineItem already there.
   */
  private void addProduct() {
    String itemNumber = getParameter("ItemNumber");
    // A repeat press only adds one to the quantity; the description, price and other fields from
    // the first press are kept.
    LineItem item = basket.getByKey(itemNumber);
    if (item != null) {
      item.quantity++;
      return;
    }
    item = new LineItem();
    item.quantity = 1;
    item.code = itemNumber;
    item.description = getParameter("Description");
    // A '|' in the Description parameter becomes a line break.
    if (item.description != null)
      item.description = item.description.replace('|', '\n');
    item.taxCode = getParameter("TaxCode");
    item.discountCode = getParameter("DiscountCode");
    item.unitPrice = doubleValue(getParameter("UnitPrice"));
    item.weight = doubleValue(getParameter("Weight"));
    item.shippingCharge = doubleValue(getParameter("ShippingCharge"));
    item.imagePath = getParameter("Image");
    item.link = getParameter("HotLink");
    item.note = getParameter("Comment");
    basket.add(item);
  }

  /**
   * Returns 0 for a null or non-numeric value, because every exception from the parse is caught.
   */
  double doubleValue(String value) {
    double x;
    try {
      x = new Double(value).doubleValue();
    }
    catch (Exception e) {
      x = 0;
    }
    return x;
  }

  /**
   * Javas function called when the Web document is displayed.
   */
  public void start() {
    setQuantity();
  }

  /**
   * Javas function called for each event in the applet unit.
   */
  public boolean action(Event event, Object arg) {
    if (event.target == buyMeButton) {
      addProduct();
      setQuantity();
      return true;
    }
    return super.action(event, arg);
  }

  private synchronized void setQuantity() {
    String itemNumber = getParameter("ItemNumber");
    if (itemNumber == null || itemNumber.length() <= 0)
      return;
    LineItem item = basket.getByKey(itemNumber);
    if (item != null) {
      quantity = item.quantity;
    }
    else {
      quantity = 0;
    }
    // With no item in the basket, the button goes back to its plain label.
    if (quantity <= 0) {
      buyMeButton.setLabel(buttonLabel);
      return;
    }
    String labelFormat = quantityLabel;
    String newLabel;
    // For example, "Quantity = %Q" with quantity 3 finds q = 11 and gives "Quantity = 3".
    int q = labelFormat.indexOf("%Q");
    if (q == 0) {
      newLabel = String.valueOf(quantity);
    }
    else if (q > 0) {
      newLabel = labelFormat.substring(0, q) + String.valueOf(quantity);
    }
    else {
      // without a %Q placeholder the item number is shown
      newLabel = itemNumber;
    }
    // Text after the first %Q is appended; any later %Q stays literal.
    if (q >= 0 && q + 2 < labelFormat.length())
      newLabel = newLabel + labelFormat.substring(q + 2);
    buyMeButton.setLabel(newLabel);
  }

  private synchronized void setVendorID() {
    String vendor = getParameter("VendorID");
    if (vendor == null || vendor.length() <= 0)
      return;
    // A different vendor id empties the shared basket before the new vendor is recorded.
    if (Globals.vendorId != null
     && !Globals.vendorId.equals(vendor))
      basket.clear();
    Globals.vendorId = vendor;
    Globals.serverUrl = getDocumentBase();
  }

  public void renderPage(String code, boolean remember, Color bg, Color fg) {};
}
