/*
 * Shows an order's address header and item list, and opens a modal, read-only PurchaseOrderDialog
 * when the second button is pressed. That dialog gets action "view", null OK and save labels, and
 * this dialog as its parent. In view mode its form is disabled, the recalculate button is hidden,
 * no default notes are filled in, and closing it sends the parent no "not processed" message.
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
import sydalia.widgets.ChoiceDialog;

public class PurchaseOrderViewDialog extends ButtonDialog {

    /**
     * "view" is the action that makes PurchaseOrderDialog disable its form.
     */
    String action = "view";

    VendorWizard owner;
    ChoiceDialog unusedDialog;
    OrderTotals order;
    ProductBagPanel itemsPanel;
    AddressPanel header;
    PurchaseOrderDialog viewDialog;

    public PurchaseOrderViewDialog (VendorWizard owner, String title, String okLabel,
            String saveLabel, String cancelLabel, boolean isModal,
            boolean displayBackground, OrderTotals order) {

        super(owner, title, isModal, okLabel, saveLabel, cancelLabel);
        this.owner = owner;
        this.order = order;

        // Create the panels

        setLayout(new BorderLayout(1,4));
        resize(600,200);

        Container mainPanel = new Panel();
        mainPanel.setLayout(new BorderLayout(1,4));

        itemsPanel = new ProductBagPanel(owner.applet, null, ProductBagPanel.LIST_KIND);
        // This size is given before pack, which then sizes the whole dialog from its layout.
        itemsPanel.resize(590,75);
        itemsPanel.loadItems(order.items);

        header = new AddressPanel(false, order.session, owner.applet);
        header.loadOrder();

        mainPanel.add ("North", header);
        mainPanel.add ("Center", itemsPanel);

        // Install the buttons

        Container messagePanel = new Panel();
        messagePanel.setLayout(new BorderLayout(1,4));
        messagePanel.add("North", buttonPanel);
        messagePanel.add("South", textField);

        add("Center", mainPanel);
        add("South", messagePanel);

        setBackground(owner.backgroundColor);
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

        // Closing the window only hides this dialog.
        if (event.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        } else
            return super.handleEvent(event);
    }

    public void onSecondAction () {

        // A new modal dialog is built on each press; its constructor shows it, and the field keeps
        // only the latest one.
        viewDialog = new PurchaseOrderDialog(owner, "View purchase order " + order.message, null, null, "Cancel", true /* modal */, true, order, this, action);
    }
}
