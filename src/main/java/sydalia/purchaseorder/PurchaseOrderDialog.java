/*
 * Shows one purchase order's money figures on a fixed-position form and lets them be corrected,
 * processed or deleted. populate fills the labels from the message bundle, loads shipping rates
 * and tax rates into two lists, and hands both tables to the order. recalculate reads the four
 * editable amounts back into order.totals and rederives net, tax and total; list picks, Enter in a
 * field, Tab or the down arrow all lead back to it. The second button processes at once, and the
 * first opens a ChoiceDialog whose answer returns through handleEvent to onConfirm, where the mode
 * field picks delete or process. The VendorWizard owner is told the outcome: a successful process
 * posts an action event to it, and a delete reloads its list.
 */
package sydalia.purchaseorder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Vector;

import sydalia.io.MessageBundle;
import sydalia.order.AddressPanel;
import sydalia.order.OrderTotals;
import sydalia.order.ShippingRates;
import sydalia.order.TaxTable;
import sydalia.util.FormatUtils;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;

/**
 * Edits one purchase order's totals (discount, credit, shipping, amount paid, shipping rate, tax
 * rate), then processes or deletes it. With action "view" the whole form is read-only and the
 * recalculate button is hidden.
 */
public class PurchaseOrderDialog extends sydalia.widgets.ButtonDialog {

    /*
     *** Modes
     */
    static final char MODE_DELETE = 'D';
    static final char MODE_PROCESS = 'P';
    static final char MODE_NONE = ' ';
    /**
     * Records the pending action, because onConfirm gets only the choice index from the
     * ChoiceDialog and must know whether to process or delete. closeDialog resets it to MODE_NONE.
     */
    char mode = MODE_NONE;

    String action;

    VendorWizard owner;
    ButtonDialog parent;
    ChoiceDialog confirmDialog;
    OrderTotals order;
    AddressPanel header;

    /**
     * Holds each taxList entry's rate as a Double in the same order, so a list index maps straight
     * to a percentage. It stays null if the tax table returns no codes, and selectTax then does
     * nothing.
     */
    Vector taxRates;
    /**
     * Holds the shipping keys in the order their descriptions were added to shippingList, so list
     * index i corresponds to element i.
     */
    Vector shippingIds;

    /**
     * A negative value means no tax row has been chosen yet, and recalculate then keeps the tax
     * already in order.totals instead of deriving one. selectTax sets it to 0 when the selection
     * is out of range.
     */
    double taxPercent = -1.0;

    /*
     *** Panels and controls
     */
    Panel mainPanel, leftPanel, rightPanel;

    TextField subtotalField, discountField, creditField, netField,
            taxField, totalField, shippingField;
    List shippingList, taxList;

    Label orderNumberLabel, subtotalLabel, shippingLabel, creditLabel, netLabel, discountLabel,
            taxLabel, payerIdLabel, payerNameLabel, payerPhoneLabel, payerEmailLabel;
    TextField payerIdField, payerNameField, payerPhoneField, payerEmailField;
    TextArea notesArea;
    Button shippingButton, taxButton, recalculateButton;
    Label totalLabel, paidLabel;
    TextField paidField;
    Label sellerLabel;
    TextField sellerField;
    TextArea summaryArea;
    Label referenceLabel;
    TextField referenceField;


    /**
     * Builds every control at absolute pixel positions, then fills them and shows the dialog. With
     * action "view" the form is disabled; any other action leaves it editable.
     */
    public PurchaseOrderDialog (VendorWizard owner, String title, String okLabel,
            String saveLabel, String cancelLabel, boolean isModal,
            boolean displayBackground, OrderTotals order, ButtonDialog parent, String action) {

        super(owner, title, isModal, okLabel, saveLabel, cancelLabel);
        this.owner = owner;
        this.parent = parent;
        this.order = order;
        this.action = action;

        // Create the panels

        setLayout(new BorderLayout());
        resize(606, 506);
        mainPanel = new Panel();
        mainPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
        // With a null layout, each child's size and place come only from its own reshape call.
        mainPanel.setLayout(null);
        add(mainPanel);
        mainPanel.reshape(-1,0,601,392);

        leftPanel = new Panel();
        leftPanel.setLayout(new BorderLayout());
        mainPanel.add(leftPanel);
        leftPanel.reshape(261,114,164,96);

        rightPanel = new Panel();
        rightPanel.setLayout(new BorderLayout());
        mainPanel.add(rightPanel);
        rightPanel.reshape(429,114,166,96);

        // Create the fields

        subtotalField = new TextField(10);
        subtotalField.setFont(new Font("Dialog", Font.PLAIN, 10));
        subtotalField.disable();
        // The "Center" name has no effect under mainPanel's null layout; the reshape call below
        // places the field.
        mainPanel.add("Center", subtotalField);
        subtotalField.reshape(141,18,110,24);

        // This is one of the four fields recalculate parses; text that is not a number stops
        // recalculate with an error message.
        discountField = new TextField(10);
        discountField.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (discountField);
        discountField.reshape(141,44,110,24);

        creditField = new TextField(10);
        creditField.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add("Center", creditField);
        creditField.reshape(141,70,110,24);

        netField = new TextField(10);
        netField.setFont(new Font("Dialog", Font.BOLD, 10));
        netField.disable();
        mainPanel.add(netField);
        netField.reshape(141,96,110,24);

        // Editable and parsed by recalculate, but selectShipping also overwrites it with the
        // shipping amount the order computes.
        shippingField = new TextField(10);
        shippingField.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(shippingField);
        shippingField.reshape(141,148,110,24);

        taxField = new TextField(10);
        taxField.setFont(new Font("Dialog", Font.PLAIN, 10));
        taxField.disable();
        mainPanel.add (taxField);
        taxField.reshape(141,174,110,24);

        // Left enabled, but recalculate overwrites it and never reads it, so typed values do not
        // survive.
        totalField = new TextField(10);
        totalField.setFont(new Font("Dialog", Font.BOLD, 10));
        mainPanel.add(totalField);
        totalField.reshape(141,200,110,24);

        // Shows order.orderNotes; edits reach the order only through saveNotes during
        // processOrder.
        notesArea  = new TextArea(3, 33);
        mainPanel.add (notesArea);
        notesArea.reshape(261,38,334,76);

        // Create the labels

        subtotalLabel = new Label("", Label.RIGHT);
        subtotalLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (subtotalLabel);
        subtotalLabel.reshape(9,18,126,16);

        shippingLabel = new Label("", Label.RIGHT);
        shippingLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (shippingLabel);
        shippingLabel.reshape(9,148,126,16);

        taxLabel = new Label("", Label.RIGHT);
        taxLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(taxLabel);
        taxLabel.reshape(9,174,126,16);

        creditLabel = new Label("", Label.RIGHT);
        creditLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (creditLabel);
        creditLabel.reshape(9,70,126,16);

        // The list sits in the center of leftPanel's BorderLayout, so the layout, not this
        // reshape, decides its final bounds.
        shippingList = new List();
        shippingList.setFont(new Font("Dialog", Font.PLAIN, 10));
        leftPanel.add ("Center", shippingList);
        shippingList.reshape(7,45,148,46);

        orderNumberLabel = new Label("");
        orderNumberLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (orderNumberLabel);
        orderNumberLabel.reshape(261,18,194,16);

        taxList = new List();
        taxList.setFont(new Font("Dialog", Font.PLAIN, 10));
        rightPanel.add ("Center", taxList);
        taxList.reshape(9,45,148,46);

        discountLabel = new Label("", Label.RIGHT);
        discountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (discountLabel);
        discountLabel.reshape(9,44,126,16);

        netLabel = new Label("", Label.RIGHT);
        netLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        mainPanel.add (netLabel);
        netLabel.reshape(9,96,126,16);

        payerIdField = new TextField(10);
        payerIdField.disable();
        mainPanel.add (payerIdField);
        payerIdField.reshape(141,252,110,24);

        payerNameField = new TextField(24);
        payerNameField.disable();
        mainPanel.add (payerNameField);
        payerNameField.reshape(141,304,244,24);

        payerPhoneField = new TextField(10);
        payerPhoneField.disable();
        mainPanel.add (payerPhoneField);
        payerPhoneField.reshape(141,278,110,24);

        payerEmailField = new TextField(24);
        payerEmailField.disable();
        mainPanel.add (payerEmailField);
        payerEmailField.reshape(141,330,244,24);

        payerIdLabel = new Label("", Label.RIGHT);
        mainPanel.add (payerIdLabel);
        payerIdLabel.reshape(9,252,126,16);

        payerNameLabel = new Label("", Label.RIGHT);
        payerNameLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (payerNameLabel);
        payerNameLabel.reshape(9,304,126,16);

        payerPhoneLabel = new Label("", Label.RIGHT);
        payerPhoneLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (payerPhoneLabel);
        payerPhoneLabel.reshape(9,278,126,16);

        payerEmailLabel = new Label("", Label.RIGHT);
        payerEmailLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (payerEmailLabel);
        payerEmailLabel.reshape(9,330,126,16);

        shippingButton = new Button("");
        leftPanel.add ("North", shippingButton);
        shippingButton.reshape(4,14,156,28);

        taxButton = new Button("");
        rightPanel.add ("North", taxButton);
        taxButton.reshape(6,12,156,28);

        recalculateButton = new Button("");
        mainPanel.add(recalculateButton);
        recalculateButton.reshape(393, 320, 200, 40);

        // Install other labels

        totalLabel = new Label("", Label.RIGHT);
        totalLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        mainPanel.add(totalLabel);
        totalLabel.reshape (9,200,126,16);

        paidLabel = new Label("", Label.RIGHT);
        paidLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        mainPanel.add(paidLabel);
        paidLabel.reshape(9,226,126,16);

        // Parsed into totals.paid by recalculate, but the paid amount never enters the total.
        paidField = new TextField(10);
        mainPanel.add(paidField);
        paidField.reshape(141,226,110,24);

        // Create payee info

        sellerLabel = new Label("", Label.RIGHT);
        sellerLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add (sellerLabel);
        sellerLabel.reshape(9,122,126,16);

        sellerField = new TextField (10);
        sellerField.setFont(new Font("Dialog", Font.PLAIN, 10));
        sellerField.disable();
        mainPanel.add(sellerField);
        sellerField.reshape(141,122,110,24);

        summaryArea = new TextArea(4, 33);
        mainPanel.add (summaryArea);
        summaryArea.reshape(259,214,334,82);

        referenceLabel = new Label("", Label.RIGHT);
        mainPanel.add(referenceLabel);
        referenceLabel.reshape(9,356,126,16);

        referenceField = new TextField(24);
        referenceField.disable();
        mainPanel.add(referenceField);
        referenceField.reshape(141,356,244,24);

        // Disable on action=view

        if (action.equals("view")) {
            mainPanel.disable();
            recalculateButton.hide();
        }

        // Install the dialog panels

        Container messagePanel = new Panel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add("North", buttonPanel);
        messagePanel.add("South", textField);
        add("Center", mainPanel);
        add("South", messagePanel);
        setBackground(owner.backgroundColor);
        // The fields are filled before show, so the dialog never shows empty values. This needs a
        // non-null order and owner.applet.
        populate();
        show();
    }

    /**
     * Every show, including show(true) from PurchaseOrderProcessDialog, moves the dialog back to
     * (50,50) first.
     */
    public synchronized void show () {

        move (50,50);
        super.show();
    }

    /**
     * Wakes one thread waiting on this dialog's monitor; the method is synchronized because notify
     * needs that monitor.
     */
    public synchronized void release () {

        notify();
    }

    /*
     *** Populate possible values, labels and the order
     */
    public void populate () {

        // For convenience
        MessageBundle msg = owner.applet.config;

        // Each label is looked up by section and key with an empty default, so a missing entry
        // leaves the label blank rather than failing.
        subtotalLabel.setText(msg.getString("PAYMENT LABEL", "8", ""));
        shippingLabel.setText(msg.getString("PAYMENT LABEL", "10", ""));
        taxLabel.setText(msg.getString("PAYMENT LABEL", "11", ""));
        creditLabel.setText(msg.getString("PAYMENT LABEL", "15", ""));
        orderNumberLabel.setText(msg.getString("LABEL", "21", ""));
        discountLabel.setText(msg.getString("PAYMENT LABEL", "9", ""));
        netLabel.setText(msg.getString("PAYMENT LABEL", "23", ""));
        payerIdLabel.setText(msg.getString("PAYMENT LABEL", "14", ""));
        payerNameLabel.setText(msg.getString("PAYMENT LABEL", "6", ""));
        payerPhoneLabel.setText(msg.getString("PAYMENT LABEL", "7", ""));
        payerEmailLabel.setText(msg.getString("PAYMENT LABEL", "5", ""));
        shippingButton.setLabel(msg.getString("PAYMENT LABEL", "10", ""));
        taxButton.setLabel(msg.getString("PAYMENT LABEL", "11", ""));
        recalculateButton.setLabel(msg.getString("V_LABEL", "1", ""));
        totalLabel.setText(msg.getString("PAYMENT LABEL", "12", ""));
        paidLabel.setText(msg.getString("PAYMENT LABEL", "17", ""));
        sellerLabel.setText(msg.getString("PAYMENT LABEL", "24", ""));
        referenceLabel.setText(msg.getString("PAYMENT LABEL", "16", ""));

        // Shipping

        shippingList.delItems(0, shippingList.countItems()-1);

        // Rates are reloaded on each populate call. The list was emptied just above, so a repeated
        // call does not duplicate its entries.
        ShippingRates shipping = new ShippingRates();
        shipping.loadFromSite(owner.applet);
        shippingIds = shipping.rateKeys();
        // A stored key has the form id:description, as written by selectShipping, and only the
        // part before the first colon is matched. For example, "S1:Standard" becomes "S1". A null
        // order or key gives an empty string, which selects no row.
        String key = order != null && order.totals.shippingKey != null ?
                order.totals.shippingKey : "";
        int i = key.indexOf(":");
        if (i > 0)
            key = key.substring(0, i);

        if (shippingIds != null && shippingIds.size() > 0) {

            for (i = 0; i < shippingIds.size(); i++) {

                shippingList.addItem(shipping.description ((String) shippingIds.elementAt(i)));
                if (key.equalsIgnoreCase((String) shippingIds.elementAt(i)))
                    shippingList.select(i);
            }
        }

        // Tax rates
        taxList.delItems(0, taxList.countItems()-1);

        TaxTable taxes = new TaxTable();
        taxes.loadFromUrl(owner.applet);
        Vector codes = taxes.allRates();
        if (codes != null && codes.size() > 0) {

            // Rebuilt only when the table returns codes; otherwise the earlier vector, or null, is
            // kept.
            taxRates = new Vector(codes.size());
            for (i = 0; i < codes.size(); i++) {

                String code = (String) codes.elementAt(i);
                // Each row shows a name, the formatted rate and a percent sign. The matching
                // Double is added next, at the same index.
                taxList.addItem (taxes.nameOf(code) + " = " + FormatUtils.formatAmount(taxes.rateOf(code)) + " %");
                taxRates.addElement(new Double(taxes.rateOf(code)));
            }
        }

        // Gives the order the freshly loaded tables, so that order.recalculate in selectShipping
        // can price shipping from them.
        order.setRateSources (taxes, shipping, null);

        // Default notes are filled in only when the form is editable and the order has none; a '|'
        // in the bundle text becomes a line break.
        if (!action.equals("view") && (order.orderNotes == null || order.orderNotes.length() == 0))
            order.orderNotes = msg.getString("GENERAL", "5", "").replace('|', '\n');

        updateFields();
    }

    /*
     *** Deploy the current values into the text fields
     */
    void updateFields () {

        // Copies every order value into its control. Net is derived as subtotal minus discount
        // minus credit, the same formula recalculate uses; for example 100 - 10 - 5 gives 85. This
        // runs after populate and again after a failed save.
        this.subtotalField.setText(FormatUtils.formatAmount(order.totals.subtotal));
        this.discountField.setText(FormatUtils.formatAmount(order.totals.discount));
        this.creditField.setText(FormatUtils.formatAmount(order.totals.credit));
        this.netField.setText(FormatUtils.formatAmount(order.totals.subtotal-order.totals.discount-order.totals.credit));
        this.shippingField.setText(FormatUtils.formatAmount(order.totals.shipping));
        this.taxField.setText(FormatUtils.formatAmount(order.totals.tax));
        this.totalField.setText(FormatUtils.formatAmount(order.totals.total));
        this.payerIdField.setText(order.totals.payerId);
        this.payerNameField.setText(order.totals.payerName);
        this.payerPhoneField.setText(order.totals.payerPhone);
        this.payerEmailField.setText(order.totals.payerEmail);
        this.sellerField.setText(FormatUtils.formatAmount (order.totals.sellerAmount));
        this.summaryArea.setText(order.totals.summary);
        this.referenceField.setText(order.totals.reference);
        this.paidField.setText(FormatUtils.formatAmount(order.totals.paid));
        this.notesArea.setText(order.orderNotes);
    }

    /**
     * Any key clears the message line. Tab or the down arrow recalculates and is reported as
     * handled.
     */
    public boolean keyDown (Event event, int key) {

        this.setMessage("");

        if (key == Event.TAB || key == Event.DOWN) {

            recalculate();
            return true;
        }

        return false;
    }

    public boolean handleEvent (Event event) {

        // An ACTION_EVENT from a TextField comes from pressing Enter in it, and it triggers a
        // recalculation. The shipping and tax buttons are consumed without effect, because
        // choosing happens through the lists.
        if (event.id == Event.ACTION_EVENT) {

            if (event.target == shippingButton || event.target == taxButton)
                return true;
            else if (event.target == recalculateButton) {
                recalculate();
                return true;
            } else if (event.target == confirmDialog) {
                onConfirm(event);
                return true;
            } else if (event.target instanceof TextField) {
                recalculate();
                return true;
            }
        }
        else if (event.id == Event.LIST_SELECT) {

            if (event.target == shippingList) {
                selectShipping();
                return true;
            } else if (event.target == taxList) {
                selectTax();
                return true;
            }

        } else if (event.id == Event.WINDOW_DESTROY) {
            hide();
            return true;
        }

        return super.handleEvent(event);
    }

    public void closeDialog () {

        // Outside view mode the parent is told the order was not processed, and any open
        // confirmation is closed with the dialog.
        mode = MODE_NONE;

        if (!action.equals("view"))
            parent.setMessage("PO " + order.message + " not processed");

        if (confirmDialog != null)
            confirmDialog.close();

        super.closeDialog();
    }


    public void onSecondAction () {

        // Processing starts at once, with no confirmation step.
        mode = MODE_PROCESS;
        processOrder ();
    }

    public void onFirstAction () {

        mode = MODE_DELETE;
        // The ChoiceDialog is non-modal and reports back to this dialog; its answer reaches
        // onConfirm, where MODE_DELETE leads to deleteOrder.
        confirmDialog = new ChoiceDialog(owner, "Confirm", false, "To delete PO " + order.message + "?", this);
    }


    public void selectShipping () {

        if (shippingIds != null) {

            int index = shippingList.getSelectedIndex();
            // Stores the key as id:item text; for example, id "S1" with item "Standard" gives
            // "S1:Standard", which populate later splits at the colon to reselect the row. An
            // out-of-range index clears the key.
            if (index >= 0 && index < shippingIds.size())
                order.totals.shippingKey = shippingIds.elementAt(index) + ":"
                        + shippingList.getSelectedItem();
            else
                order.totals.shippingKey = "";

            // The order reprices shipping from the rate sources given in populate.
            order.recalculate();

            // The field must show the new amount before recalculate, which parses shippingField
            // back into totals.shipping and would otherwise restore the old figure.
            shippingField.setText(FormatUtils.formatAmount(order.totals.shipping));
            recalculate();
        }
    }

    public void selectTax () {

        if (taxRates != null) {

            int i = taxList.getSelectedIndex();

            // For example, picking an 8.25 rate with a net of 100 makes recalculate set the tax to
            // 8.25.
            if (i >= 0 && i < taxRates.size())
                taxPercent = ((Double) taxRates.elementAt(i)).doubleValue();
            else
                taxPercent = 0.0;

            recalculate();
        }
    }

    /*
     *** Confirm/cancel the order
     */
    public void onConfirm (Event event) {

        // The confirmation closes first, whatever the answer.
        confirmDialog.close();

        // Index 0 confirms the pending mode. Any other answer closes this whole dialog through
        // closeDialog, which reports the order as not processed.
        if (((Integer) event.arg).intValue() == 0) {
            if (mode == MODE_PROCESS)
                processOrder();
            else if (mode == MODE_DELETE)
                deleteOrder();
        } else {
            closeDialog();
        }
    }

    /*
     *** Validate and save the order
     */
    public void processOrder () {

        setMessage("Validating...");

        // On a parse error, recalculate has already set the message, and nothing is saved.
        if (!recalculate()) {
            return;
        }

        // Notes are copied before saving so that the saved order includes any edits made in the
        // area.
        saveNotes();
        setMessage("Saving...");

        // A zero result from save means success. The owner then gets an action event whose arg is
        // "P".
        if (order.save() == 0) {
            owner.setText("PO " + order.message + " processed. Confirmation number ready for customer");
            owner.postEvent(new Event(this, Event.ACTION_EVENT, MODE_PROCESS + ""));
            // super.closeDialog skips this class's closeDialog, so no "not processed" message
            // follows a success.
            super.closeDialog();
            return;

        } else {
            // On failure the dialog stays open and the fields are refreshed from whatever the
            // order now holds.
            updateFields();
            setMessage("ERROR PO# " + order.message + " NOT processed");
        }
    }

    public void deleteOrder () {

        setMessage("Deleting...");

        // A zero result means the order was deleted, and the owner's list is then reloaded.
        if (order.delete() == 0) {

            owner.setText("PO " + order.message + " deleted");
            owner.refreshList();
            // super.closeDialog again bypasses the "not processed" message.
            super.closeDialog();
            return;

        } else {
            setMessage("ERROR: PO# " + order.message + " NOT deleted");
        }

    }

    public void saveNotes () {

        if (notesArea.getText() != null)
            order.orderNotes = notesArea.getText();
    }

    /*
     *** Recalculate after discount/credit/shipping corrections
     */
    public boolean recalculate () {

        // Parses discount, credit, shipping and paid, in that order. The first failure sets a
        // message and returns false, but amounts parsed before it stay stored in totals; for
        // example, a valid discount of 5 followed by a credit of "x" leaves the discount at 5 and
        // the credit unchanged. Empty text also fails to parse.
        try {
            order.totals.discount = new Double(discountField.getText()).doubleValue();
        } catch (Exception ex) {
            setMessage("ERROR: Invalid discount");
            return false;
        }

        try {
            order.totals.credit = new Double(creditField.getText()).doubleValue();
        } catch (Exception ex) {
            setMessage("ERROR: Invalid credit");
            return false;
        }

        try {
            order.totals.shipping = new Double(shippingField.getText()).doubleValue();
        } catch (Exception ex) {
            setMessage("ERROR: Invalid shipping");
            return false;
        }

        try {
            order.totals.paid = new Double(paidField.getText()).doubleValue();
        } catch (Exception ex) {
            setMessage("ERROR: Invalid amount paid");
            return false;
        }

        // For example, a subtotal of 200 with a discount of 20, a credit of 0, taxPercent 10 and
        // shipping 12 gives net 180, tax 18 and total 210.
        double net = order.totals.subtotal - order.totals.discount - order.totals.credit;
        if (taxPercent >= 0.0)
            order.totals.tax = net*taxPercent/100.0;

        taxField.setText(FormatUtils.formatAmount(order.totals.tax));

        order.totals.total = net+order.totals.shipping+order.totals.tax;
        netField.setText(FormatUtils.formatAmount(net));
        totalField.setText(FormatUtils.formatAmount(order.totals.total));

        return true;
    }
}
