/*
 * Builds a fixed-position AWT payment form for an order: a payment method list, three text fields,
 * a shipping option list, a tax rate list, the order amounts and a pay button. The constructor
 * places every widget, then populateLists fills the labels and lists from the applet config, the
 * payment settings, the shipping rates and the tax table held by OrderTotals. handleEvent turns
 * the pay button into a confirm and cancel step, and confirming posts a "Submit" event to the
 * applet. List selections call refreshTotals, which writes the shipping key, recalculates and
 * redisplays the amounts. checkForm copies the field values into orderTotals.totals and validates
 * them, and resolveTarget submits the order and picks the next page.
 */
package sydalia.order;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.URL;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;
import sydalia.util.FormatUtils;
import sydalia.widgets.FocusPanel;

/**
 * In case that an order is placed with payment, all necessary 
 * fields to collect payment information are bundled in the payment panel.
 */
public class PaymentPanel extends FocusPanel implements Titled {
    /**
     * Collection of fields and totals of the order, including the
     * shipping rates and the tax table. OrderTotals does
     * update itself when invoking the method <code>recalculate()</code>.
     */
    OrderTotals orderTotals;
    /**
     * Source of the config strings, URL resolution, event posting and document display used
     * throughout the panel.
     */
    ConfiguredApplet applet;
    /**
     * Supported payment methods.
     */
    PaymentSettings paymentSettings;
    /**
     * Percentages of the entries shown in the tax rate list.
     */
    Vector percents;
    /**
     * List with options for shipping service. The list of ids are 
     * parallel to the <code>optionList</code> display.
     */
    Vector optionIds;
    /**
     * Currency label followed by a white space, put in front of
     * each amount.
     */
    String currencyPrefix;

    /**
     * Each of these three panels holds a label above a list (payment method, shipping option, tax
     * rate) in a BorderLayout.
     */
    Panel topPanel;
    Panel middlePanel;
    Panel bottomPanel;

    Label methodLabel;
    java.awt.List methodList;
    Label firstLabel;
    TextField firstField;
    Label secondLabel;
    TextField secondField;
    Label thirdLabel;
    TextField thirdField;
    Label optionLabel;
    java.awt.List optionList;
    Label taxRateLabel;
    Label subtotalLabel;
    Label subtotalValue;
    Label shippingLabel;
    Label shippingValue;
    Label taxLabel;
    Label taxValue;
    Label totalLabel;
    Label totalValue;
    Button payButton;
    java.awt.List taxRateList;
    Label discountLabel;
    Label discountValue;
    Label totalNote;
    Button confirmButton;
    Button cancelButton;
    Panel buttonPanel;

    /**
     * Passed to allocateFocus and matching the indexes 0 to 2 that populateLists gives setupField
     * for the three text fields; every other setupField call passes -1.
     */
    static final int FOCUS_COUNT = 3;

    /**
     * The panel has no layout manager, so each direct child keeps the pixel bounds given by
     * reshape inside the 603 by 276 area; populateLists runs last because it reads, fills and
     * hides the widgets created here.
     */
    public PaymentPanel(ConfiguredApplet applet, OrderTotals orderTotals) {
        this.orderTotals = orderTotals;
        this.applet = applet;

	// The currency label from config key "LABEL"/"41" plus one space; with an empty setting the
	// prefix is a single space.
	currencyPrefix = applet.config.getString("LABEL", 
					"41", "")
						+ " ";
        setLayout(null);
        resize(603, 276);
        topPanel = new Panel();
        topPanel.setLayout(new BorderLayout());
        add(topPanel);
        topPanel.reshape(0, 0, 297, 96);
        middlePanel = new Panel();
        middlePanel.setFont(new Font("Dialog", Font.PLAIN, 10));
        middlePanel.setLayout(new BorderLayout());
        // The "North" name has no effect on placement here, because this panel has no layout
        // manager; the reshape call below sets the position.
        add("North", middlePanel);
        middlePanel.reshape(0, 104, 297, 80);
        bottomPanel = new Panel();
        bottomPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
        bottomPanel.setLayout(new BorderLayout());
        add(bottomPanel);
        bottomPanel.reshape(0, 190, 297, 80);
        methodLabel = new Label("");
        methodLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        topPanel.add("North", methodLabel);
        // Inside topPanel the BorderLayout sizes the label and the list, so these bounds are
        // replaced once that panel is laid out.
        methodLabel.reshape(9, 18, 189, 16);
        methodList = new java.awt.List();
        methodList.setFont(new Font("Dialog", Font.PLAIN, 10));
        topPanel.add("Center", methodList);
        methodList.reshape(19, 75, 264, 10);
        firstLabel = new Label("", Label.RIGHT);
        firstLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(firstLabel);
        firstLabel.reshape(299, 18, 133, 16);
        firstField = new TextField(15);
        firstField.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(firstField);
        firstField.reshape(441, 18, 153, 24);
        secondLabel = new Label("", Label.RIGHT);
        secondLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(secondLabel);
        secondLabel.reshape(299, 44, 133, 16);
        secondField = new TextField(15);
        secondField.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(secondField);
        secondField.reshape(441, 44, 153, 24);
        thirdLabel = new Label("", Label.RIGHT);
        thirdLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(thirdLabel);
        thirdLabel.reshape(313, 72, 171, 16);
        thirdField = new TextField(9);
        thirdField.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(thirdField);
        thirdField.reshape(495, 72, 99, 24);
        optionLabel = new Label("");
        optionLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        middlePanel.add("North", optionLabel);
        optionLabel.reshape(9, 16, 270, 16);
        optionList = new java.awt.List();
        middlePanel.add("Center", optionList);
        optionList.reshape(19, 55, 255, 10);
        taxRateLabel = new Label("");
        bottomPanel.add("North", taxRateLabel);
        taxRateLabel.reshape(9, 16, 270, 16);
        subtotalLabel = new Label("", Label.RIGHT);
        subtotalLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(subtotalLabel);
        subtotalLabel.reshape(306, 103, 171, 16);
        subtotalValue = new Label("", Label.RIGHT);
        subtotalValue.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(subtotalValue);
        subtotalValue.reshape(495, 103, 90, 16);
        shippingLabel = new Label("", Label.RIGHT);
        shippingLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(shippingLabel);
        shippingLabel.reshape(306, 145, 171, 16);
        shippingValue = new Label("", Label.RIGHT);
        shippingValue.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(shippingValue);
        shippingValue.reshape(495, 145, 90, 16);
        taxLabel = new Label("", Label.RIGHT);
        taxLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(taxLabel);
        taxLabel.reshape(306, 166, 171, 16);
        taxValue = new Label("", Label.RIGHT);
        taxValue.setFont(new Font("Dialog", Font.PLAIN, 10));
        add(taxValue);
        taxValue.reshape(495, 166, 90, 16);
        totalLabel = new Label("", Label.RIGHT);
        totalLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        add(totalLabel);
        totalLabel.reshape(306, 187, 171, 16);
        totalValue = new Label("", Label.RIGHT);
        totalValue.setFont(new Font("Dialog", Font.BOLD, 10));
        add(totalValue);
        totalValue.reshape(495, 187, 90, 16);
        payButton = new Button("");
        add(payButton);
        payButton.reshape(306, 236, 288, 28);
        taxRateList = new java.awt.List();
        bottomPanel.add("Center", taxRateList);
        taxRateList.reshape(19, 57, 255, 12);
        discountLabel = new Label("", Label.RIGHT);
        add(discountLabel);
        discountLabel.reshape(306, 124, 171, 16);
        discountValue = new Label("", Label.RIGHT);
        add(discountValue);
        discountValue.reshape(495, 124, 90, 16);
        totalNote = new Label("", Label.CENTER);
        add(totalNote);
        totalNote.reshape(306, 211, 288, 16);
        confirmButton = new Button("");
	// The confirm and cancel buttons start hidden and share the pay button's area; handleEvent
	// swaps between them and the pay button.
	confirmButton.hide();
        add(confirmButton);
        confirmButton.reshape(306, 236, 117, 28);
        cancelButton = new Button("");
	cancelButton.hide();
        add(cancelButton);
        cancelButton.reshape(477, 236, 117, 28);

	populateLists();
    }

    /**
     * Places a Choice in the center of its own BorderLayout panel so that it stretches to the
     * panel's size.
     */
    private Panel wrapChoice(Choice choice) {
        Panel choicePanel = new Panel();
        choicePanel.setLayout(new BorderLayout());
        choicePanel.add("Center", choice);
        return choicePanel;
    }

    /**
     * Fills labels from config, then loads payment methods, shipping options and tax rates; each
     * list is filled only while it is visible and still empty, so a repeated call does not add
     * entries twice.
     */
    private void populateLists() {
        MessageBundle config = applet.config;
	// Focus slots are allocated before the setupField calls that refer to focus indexes 0 to 2.
	allocateFocus(FOCUS_COUNT);
        setupField(config, "PAYMENT LABEL", 
			"1", -1, false, methodLabel, methodList, null);
        setupField(config, "PAYMENT LABEL", 
			"5", 0, false, firstLabel, firstField, null);
        setupField(config, "PAYMENT LABEL", 
			"6", 1, false, secondLabel, secondField, null);
        setupField(config, "PAYMENT LABEL", 
			"7", 2, false, thirdLabel, thirdField, null);
        setupField(config, "PAYMENT LABEL", 
			"2", -1, false, optionLabel, optionList, null);
        setupField(config, "PAYMENT LABEL", 
			"4", -1, false, taxRateLabel, taxRateList, null);
        setupField(config, "PAYMENT LABEL", 
			"8", -1, false, subtotalLabel, null, null);
        setupField(config, "PAYMENT LABEL", 
			"9", -1, false, discountLabel, null, null);
        setupField(config, "PAYMENT LABEL", 
			"10",-1, false, shippingLabel, null, null);
        setupField(config, "PAYMENT LABEL", 
			"11", -1, false, taxLabel, null, null);
        setupField(config, "PAYMENT LABEL", 
			"12", -1, false, totalLabel, null, null);
        // The confirm and cancel buttons take their texts straight from config keys 20 and 21
        // rather than going through setupField.
        confirmButton.setLabel(applet.config.getString(
		"PAYMENT LABEL", "20", ""));
        cancelButton.setLabel(applet.config.getString(
		"PAYMENT LABEL", "21", ""));

        FormatUtils.parseColor(applet.config.getString(
                                "COLOR", "5", ""), Color.yellow);
        FormatUtils.parseColor(applet.config.getString(
                                "COLOR", "6", ""), Color.black);
        // The first field is prefilled and the pay button reset before the lists are loaded.
        prefillAddress();
        resetPayButton();

        // paymentSettings is created only in this branch, when the method list is visible and
        // still empty.
        if (methodList.isVisible() && methodList.countItems() <= 0) {
            // only when necessary
            paymentSettings = new PaymentSettings(applet.config);
            paymentSettings.loadPaymentRemote(applet);
            // Names are added in list order, so an index into methodList is also an index into
            // names.
            Vector names = paymentSettings.listLowerCase();
            // add payment method techniques to method list
            if (names != null && names.size() > 0) {
                for (int i = 0; i < names.size(); i++)
                    methodList.addItem(
                        (String)(names.elementAt(i)));
		// Preselect the method stored by checkForm, or the first entry when none is stored or it is
		// not in the list.
		int selectedIndex;
		// payerId is the item text that checkForm stored, so indexOf finds it again; with names
		// [visa, cash] and payerId "cash" the index is 1. The assignment inside the condition runs
		// only when payerId is not null.
		if (orderTotals.totals.payerId == null
			|| (selectedIndex = names.indexOf(
				orderTotals.totals.payerId)) == -1) {
		    selectedIndex = 0;
                }
                methodList.select(selectedIndex);
                // Field visibility is set here directly so that it follows the preselected method
                // at once.
                updateFieldVisibility(methodList.getSelectedItem());
		// The stored name and phone are put back only when the stored method was found past the
		// first entry; at index 0, including the fallback, the fields keep their current text.
		if (selectedIndex > 0) {
		    secondField.setText(orderTotals.totals.payerName);
		    thirdField.setText(orderTotals.totals.payerPhone);
                }
            } else {
                // With no payment methods the method widgets are hidden, and
                // updateFieldVisibility(null) hides all three text fields and their labels.
                methodLabel.hide();
                methodList.hide();
                updateFieldVisibility(null);
            }
        }

        // optionIds and optionList are filled in the same order, so list entry i belongs to id i;
        // refreshTotals and checkForm depend on that when they build shippingKey.
        if (optionList.isVisible() && optionList.countItems() <= 0
                && orderTotals.shippingRates != null) {
            ShippingRates shippingRates = orderTotals.shippingRates;
            optionIds = shippingRates.rateKeys(); // a list is returned
            if (optionIds != null && optionIds.size() > 0) {
                int i;
                // add shipping option methods to option list
                for (i = 0; i < optionIds.size(); i++ )
                    optionList.addItem(shippingRates.description(
                        (String)(optionIds.elementAt(i))));
                // After the loop i equals the number of options, which is above zero in this
                // branch, so the first shipping option starts selected.
                if (i > 0) optionList.select(0);
            } else {
                optionLabel.hide();
                optionList.hide();
                // A null optionIds means there are no shipping options, and refreshTotals and
                // checkForm then leave shippingKey alone.
                optionIds = null;
            }
        }

        // A table kind of "S" takes its label from key 4, any other kind from key 3; only the "S"
        // kind preselects the first rate, which refreshTotals then treats as the chosen
        // percentage.
        if (taxRateList.isVisible() && taxRateList.countItems() <= 0
                && orderTotals.taxTable != null) {
            TaxTable taxTable = orderTotals.taxTable;
            if (taxTable.tableKind.equals("S"))
                taxRateLabel.setText(applet.config.getString(
                        "PAYMENT LABEL", "4", ""));
            else
                taxRateLabel.setText(applet.config.getString(
                        "PAYMENT LABEL", "3", ""));

            Vector ids = taxTable.allRates();
            // fill up the list of tax percentages
            if (ids != null && ids.size() > 0) {
		// Fills taxRateList and builds percents in the same order, so a list index selects its
		// percentage.
		fillTaxRates(taxTable);
                if (taxTable.tableKind.equals("S"))
                    taxRateList.select(0);
            } else {
                taxRateLabel.hide();
                taxRateList.hide();
                // A null percents goes with a hidden tax rate list.
                percents = null;
            }
        }
    }

    /**
     * Restores the key 13 label and enables the button again, undoing the disabled "key 22" state
     * set when confirm is pressed.
     */
    public void resetPayButton() {
        payButton.setLabel(applet.config.getString("PAYMENT LABEL", "13", ""));
        payButton.enable();
    }

    /**
     * Pressing pay hides it and shows confirm and cancel with prompt text key 19 in the note.
     * Either of those two brings the pay button back and restores the note. Confirm also disables
     * pay, relabels it with key 22 and posts "Submit". Handled events return true; the rest go to
     * FocusPanel.
     */
    public boolean handleEvent(Event event) {
        if (event.id == Event.ACTION_EVENT) {
	    if (event.target == confirmButton || event.target == cancelButton) {
		confirmButton.hide();
		cancelButton.hide();
		payButton.show();
		showTotalNote();
		if (event.target == confirmButton) {
		    payButton.setLabel(applet.config.getString(
				"PAYMENT LABEL", "22", ""));
		    payButton.disable();
		    // The event carries this panel as its target and "Submit" as its argument, and is
		    // posted to the applet.
		    applet.postEvent(new Event(this, Event.ACTION_EVENT, 
			new String("Submit")));
		}
		return true;
	    } else if (event.target == payButton) {
		payButton.hide();
		confirmButton.show();
		cancelButton.show();
		totalNote.setText(applet.config.getString(
				"PAYMENT LABEL", "19", ""));
		return true;
	    }
	}

        // Both a list selection and an action event on a list (such as a double click) lead to the
        // same update.
        if (event.id == Event.LIST_SELECT || event.id == Event.ACTION_EVENT) {
            if (event.target == optionList) {
                refreshTotals();
                return true;
            } else if (event.target == methodList) {
                updateFieldVisibility(methodList.getSelectedItem());
                return true;
            } else if (event.target == taxRateList) {
                // Picking a tax rate changes the totals only for a single-choice "S" table; other
                // kinds just accept the selection.
                if (orderTotals.taxTable.tableKind.equals("S"))
                    refreshTotals();
                return true;
            }
        }
        return super.handleEvent(event);
    }

    /**
     * Gives the focus to the <code>secondField</code>.
     */
    public void focusSecondField() {
        secondField.requestFocus();
    }

    /**
     * The note stays empty unless sellerAmount is above zero.
     */
    void showTotalNote() {
        // With sellerAmount 12.5 the note reads the key 24 text, a space, formatAmount(12.5), a
        // space and the key 25 text.
        if (orderTotals.totals.sellerAmount > 0)
            totalNote.setText(applet.config.getString("PAYMENT LABEL", "24", "")
			+ " "
                        + FormatUtils.formatAmount(orderTotals.totals.sellerAmount)
                        + " "
                        + applet.config.getString("PAYMENT LABEL", "25", ""));
        else
            totalNote.setText("");
    }

    /**
     * A null method, or one whose card format is missing or empty, hides all three fields and
     * their labels; otherwise they are shown, the second field takes focus and the first is
     * prefilled. checkForm validates only visible fields, so this choice also decides which fields
     * are required. paymentSettings must already exist when this runs.
     */
    private void updateFieldVisibility(String method) {
        // retrieve the format string from the payment config
        String format = paymentSettings.getCardFormat(method);
        if (method == null ||
            format == null || format.length() == 0) {
            secondField.hide();
            thirdField.hide();
	    firstField.hide();
            secondLabel.hide();
            thirdLabel.hide();
	    firstLabel.hide();
        } else {
            secondField.show();
            thirdField.show();
	    firstField.show();
            secondLabel.show();
            thirdLabel.show();
	    firstLabel.show();
            // avoid focus on shipping method by giving it to second field
            secondField.requestFocus();
	    prefillAddress();
        }
    }

    /**
     * The list is cleared and rebuilt, and percents is replaced, so list entry i and percents
     * element i describe the same rate id. A rate named "VAT" at 8 shows as "VAT  =  " followed by
     * formatAmount(8) and " %".
     */
    private void fillTaxRates(TaxTable taxTable) {
        taxRateList.delItems(0, taxRateList.countItems() - 1);
        Vector ids = taxTable.allRates();
	percents = new Vector(ids.size());
	for (int i = 0; i < ids.size(); i++) {
                String id = (String)(ids.elementAt(i));
                percents.addElement(new Double(taxTable.rateOf(id)));
                taxRateList.addItem(taxTable.nameOf(id) + "  =  "
                        + FormatUtils.formatAmount(taxTable.rateOf(id)) + " %");
        }
    }

    /**
     * Only an empty first field is filled, so text the user typed is kept. Parts are joined with
     * spaces. First name "A", initial "B", last name "C" give "A B C"; no last name gives "A B ".
     */
    public void prefillAddress() {
	// prefill the first field with the buyer's name when it is empty
	String typedText = firstField.getText();
	// With no first name, initial "B" and last name "C" give "B C"; when all three are missing or
	// empty, addressText stays empty and the field is left unchanged.
	if (typedText == null || typedText.length() == 0) {
	    String addressText = "";
	    if (orderTotals.session.firstName != null
			&& orderTotals.session.firstName.length() > 0)
		addressText = orderTotals.session.firstName + " ";
	    if (orderTotals.session.initial != null
			&& orderTotals.session.initial.length() > 0)
		addressText += orderTotals.session.initial + " ";
	    if (orderTotals.session.lastName != null
			&& orderTotals.session.lastName.length() > 0)
		addressText += orderTotals.session.lastName;
	    if (addressText != null && addressText.length() > 0)
		firstField.setText(addressText);
	}
    }

    /**
     * Writes the shipping key, calls recalculate, then shows the note and all amounts; for an "S"
     * table with a selected rate it also sets the tax from the chosen percentage after
     * recalculate, and finally scrolls each list to its selection.
     */
    public void refreshTotals() {

	prefillAddress();
        resetPayButton();
        if (orderTotals != null) {

            if (optionIds != null) {
                // calculate shipment charge with specified shipment method
                int selectedIndex = optionList.getSelectedIndex();
                // The stored shippingKey has the form id ":" description. Id "std" with entry
                // "Standard" gives "std:Standard". With no selection it is empty.
                if (selectedIndex < 0 || selectedIndex >= optionIds.size())
                    orderTotals.totals.shippingKey = "";
                else
                    orderTotals.totals.shippingKey = optionIds.elementAt(selectedIndex)
                            + ":" + optionList.getSelectedItem();
            }
            // Runs after shippingKey is set above, so the newly selected shipping option takes
            // part in the calculation.
            orderTotals.recalculate();

            showTotalNote();
            subtotalValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.subtotal));
            // give out the discount as well
            discountValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.discount));
            // apply the selected percentage for a single-choice table
            if (orderTotals.taxTable != null && orderTotals.taxTable.tableKind.equals("S")) {
                // percents was built in the same order as taxRateList, so this index picks the
                // displayed rate.
                int selectedIndex = taxRateList.getSelectedIndex();
                if (selectedIndex >= 0 && selectedIndex < percents.size()) {
                    taxValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.tax));
                    // The tax is the chosen percentage of the subtotal, added to the total. A
                    // subtotal of 50 at 8 % gives 50 / 100 * 8 = 4, and the total grows by 4.
                    orderTotals.totals.tax = orderTotals.totals.subtotal / 100
                                            * ((Double)
                                                    percents.elementAt(
                                                            selectedIndex)
                                            ).doubleValue();
                    // Adding the tax after recalculate means the displayed total includes the
                    // recalculated amounts plus this tax.
                    orderTotals.totals.total += orderTotals.totals.tax;
                }
            } else if (orderTotals.totals.tax > 0) {
                // replace the list by the tax label
	        taxRateList.delItems(0, taxRateList.countItems() - 1);
	        // When taxLabel is null the list stays empty after being cleared.
	        if (orderTotals.taxLabel != null) {
		    taxRateList.addItem(orderTotals.taxLabel);
		    taxRateList.select(0);
	        }
	    } else if (orderTotals.taxTable != null) {
	        // With no tax and a table present, the rate list and percents are rebuilt from the
	        // table, which also restores the list after it was replaced by the tax label.
	        fillTaxRates(orderTotals.taxTable);
	    }

            // These amounts are shown after every change above, so the labels match the final
            // values in orderTotals.totals.
            shippingValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.shipping));
            taxValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.tax));
            totalValue.setText(currencyPrefix
                                    + FormatUtils.formatAmount(
                                            orderTotals.totals.total));
        }

	// scroll according to recently transferred data
	int selectedIndex;
	// getSelectedIndex gives -1 when nothing is selected, and such lists are not scrolled.
	if ((selectedIndex = optionList.getSelectedIndex()) >= 0)
	    optionList.makeVisible(selectedIndex);
	if ((selectedIndex = taxRateList.getSelectedIndex()) >= 0)
	    taxRateList.makeVisible(selectedIndex);
	if ((selectedIndex = methodList.getSelectedIndex()) >= 0)
	    methodList.makeVisible(selectedIndex);
    }

    /**
     * Submits through orderTotals.submit; status 0 leads to the thank-you page "folder6/" +
     * message + ".html", so message "done" gives "folder6/done.html". If that URL resolves, an
     * "EmptyBasket" event is posted, the page opens in the given target and null is returned;
     * otherwise "1006." is returned. A non-zero status returns targetPage when it is set, or
     * "1006" when it is not.
     */
    public String resolveTarget(String target) {
        // submit the order
        String pageId = null;
        int statusCode = orderTotals.submit(applet);
	// Re-enables the pay button that confirm disabled, whatever the submit result.
	resetPayButton();
        if (statusCode == 0) {
            // construct the url of the thank-you page
            String pagePath = "folder6/"
                                + orderTotals.message
                                + ".html";
            URL thankPageUrl = applet.resolveUrl(pagePath);
            if (thankPageUrl != null) {
                // clear up order before taking the user to a thank you page
                applet.postEvent(new Event(this, Event.ACTION_EVENT,
                                new String("EmptyBasket")));
                pageId = null;
                applet.showDocumentInTarget(thankPageUrl, target);
            } else {
                pageId = "1006.";
            }
        } else if (orderTotals.totals.targetPage != null
                   && orderTotals.totals.targetPage.length() != 0) {
            pageId = orderTotals.totals.targetPage;
        } else {
            pageId = "1006";
        }
        return pageId;
    }

    /**
     * Copies the method and the three field texts into orderTotals.totals, sets the shipping key,
     * then validates. It returns null when all checks pass, otherwise a code: "1007" for an empty
     * second field, "1008" for a format mismatch, "1009" for an empty first field and "1010" for
     * an empty third field. The second field is checked first.
     */
    public String checkForm() {
	// getting the parameters from the form
	orderTotals.totals.payerId = methodList.getSelectedItem();
	orderTotals.totals.payerName = secondField.getText();
	orderTotals.totals.payerPhone = thirdField.getText();
	orderTotals.totals.payerEmail = firstField.getText();

        // the details of shipping are taken from the shipment option box
        if (optionIds != null) {
            int selectedIndex = optionList.getSelectedIndex();
            if (selectedIndex < 0 || selectedIndex >= optionIds.size())
                orderTotals.totals.shippingKey = "";
            else
                orderTotals.totals.shippingKey = optionIds.elementAt(selectedIndex)
                            + ":" + optionList.getSelectedItem();
        }

	// add some testing of entered values
	// expecting to use card format
	if (secondField.isVisible()) {
	    if (orderTotals.totals.payerName == null
			|| orderTotals.totals.payerName.length() <= 0)
		return "1007";
	    // remove separator characters
	    char[] cardChars = new char[orderTotals.totals.payerName.length()];
	    int charCount = 0;
	    for (int i = 0; i < orderTotals.totals.payerName.length(); i++) {
		if (orderTotals.totals.payerName.charAt(i) != ' '
			&& orderTotals.totals.payerName.charAt(i) != '-'
			&& orderTotals.totals.payerName.charAt(i) != '_')
		    cardChars[charCount++] = orderTotals.totals.payerName.charAt(i);
            }
	    // Input made only of separators counts as empty.
	    if (charCount == 0)
		return "1007";
	    orderTotals.totals.payerName = new String(cardChars, 0, charCount);
            // compare structure
            String cardFormat = paymentSettings.getCardFormat(
				methodList.getSelectedItem());
	    // A format starting with '*' skips the structure check. Otherwise the lengths must match,
	    // '#' accepts any character and every other format character must match exactly: format
	    // "4###" accepts "4123" but rejects "5123" and "41234".
	    if (cardFormat != null
			&& cardFormat.charAt(0) != '*') {
		String cardNumber = orderTotals.totals.payerName;
		if (cardFormat.length() != cardNumber.length())
		    return "1008";
		for (int i = 0; i < cardFormat.length(); i++) {
		    if (cardFormat.charAt(i) != '#'
			&& cardFormat.charAt(i) != cardNumber.charAt(i))
		    return "1008";
		}
            }
        }
	// The first and third fields are required only while they are visible, which
	// updateFieldVisibility decides from the selected method.
	if (firstField.isVisible()) {
	    if (orderTotals.totals.payerEmail == null
			|| orderTotals.totals.payerEmail.length() <= 0)
		return "1009";
        }
	if (thirdField.isVisible()) {
	    if (orderTotals.totals.payerPhone == null
			|| orderTotals.totals.payerPhone.length() <= 0)
		return "1010";
        }
	return null;
    }

}
