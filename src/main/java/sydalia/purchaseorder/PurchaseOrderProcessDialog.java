/*
 * Shows an order's address header and item list for review, and passes the order to an editable
 * PurchaseOrderDialog when the second button is pressed. The edit dialog is created once, with
 * action "process" and this dialog as its parent, and is reshown on later presses. This review
 * dialog then closes without its "not processed" message. An action event whose target is the edit
 * dialog leads to onHide, which posts a process event to the owner.
 */
package sydalia.purchaseorder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.Panel;

import sydalia.order.AddressPanel;
import sydalia.order.OrderTotals;
import sydalia.order.ProductBagPanel;
import sydalia.widgets.ButtonDialog;

public class PurchaseOrderProcessDialog extends ButtonDialog {

    /*
     *** Modes
     */
    static final char MODE_DELETE = 'D';
    static final char MODE_PROCESS = 'P';
    static final char MODE_NONE = ' ';
    char mode = MODE_NONE;

    /**
     * Passed to PurchaseOrderDialog, so its form stays editable and shows default notes.
     */
    String action = "process";

    VendorWizard owner;
    /**
     * Created on the first press and reused afterwards.
     */
    PurchaseOrderDialog confirmDialog;
    OrderTotals order;
    ProductBagPanel itemsPanel;
    AddressPanel header;


    public PurchaseOrderProcessDialog (VendorWizard owner, String title, String okLabel,
            String saveLabel, String cancelLabel, boolean isModal,
            boolean displayBackground, OrderTotals order) {

        super(owner, title, isModal, okLabel, saveLabel, cancelLabel);
        this.owner = owner;
        this.order = order;

        // Create the panels

        setLayout(new BorderLayout(1,4));
        resize(600,350);

        Container mainPanel = new Panel();
        mainPanel.setLayout(new BorderLayout(1,4));

        itemsPanel = new ProductBagPanel(owner.applet, null, ProductBagPanel.LIST_KIND);
        itemsPanel.loadItems(order.items);

        header = new AddressPanel(false, order.session, owner.applet);
        header.loadOrder();

        mainPanel.add ("North", header);
        mainPanel.add ("Center", this.itemsPanel);

        // Install the buttons

        Container messagePanel = new Panel();
        messagePanel.setLayout(new BorderLayout(1,4));
        messagePanel.add("North", buttonPanel);
        messagePanel.add("South", textField);

        add("Center", mainPanel);
        add("South", messagePanel);

        setBackground(owner.backgroundColor);
        // pack replaces the size set by resize above with the layout's preferred size.
        pack();
        show();
    }

    public synchronized void show () {

        move (75,75);
        super.show();
    }

    public synchronized void release () {

        notify();
    }

    public boolean handleEvent (Event event) {

        // After onHide runs, the event is still reported as not handled.
        if (event.id == Event.ACTION_EVENT && event.target == confirmDialog)
            onHide();
        else if (event.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        } else
            return super.handleEvent(event);

        return false;
    }

    public void closeDialog () {

        owner.setText("Purchase order " + order.message + " not processed");
        super.closeDialog();
    }

    public void onSecondAction () {

        if (confirmDialog == null)
            confirmDialog = new PurchaseOrderDialog(owner, "Confirm purchase order " + order.message, "Delete this order", "Process this order", "Cancel", false /* not modal */, true, order, this, action);
        else
            confirmDialog.show(true);
        // The parent's closeDialog is used, so handing off to the edit dialog does not report "not
        // processed".
        super.closeDialog();
    }

    public void onHide () {

        // The owner receives an action event whose arg is "P".
        owner.postEvent(new Event(this, Event.ACTION_EVENT, MODE_PROCESS + ""));
        super.closeDialog();
    }
}
