/*
 * Lets an operator list, view, create, delete and save customer records held on a remote server,
 * inside a ButtonDialog. The constructor lays out a fixed-position form above an AddressPanel,
 * then initialize sets the labels from the message bundle and loadCustomers fills the list.
 * Picking a list entry replaces the shared customer record, which showRecord copies into the
 * fields; saveRecord copies the fields back and sends them. Server calls go through runQuery, and
 * each caller disconnects the client it returns. onSecondAction opens a confirmation ChoiceDialog
 * whose answer comes back through handleEvent to handleConfirm, which either closes or saves.
 */
package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Vector;

import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InfoFrame;
import sydalia.io.MessageBundle;
import sydalia.io.NetClient;
import sydalia.order.ShippingStore;
import sydalia.order.AddressPanel;
import sydalia.order.SettingsStore;
import sydalia.order.OrderTotals;
import sydalia.applet.ConfiguredApplet;
import sydalia.util.FormatUtils;

public class CustomerDialog extends ButtonDialog {

	InfoFrame owner;
	ConfiguredApplet applet;
	SettingsStore vendor;
	/**
	 * Record currently on screen; retrieveSelected and newRecord replace it, showRecord reads it
	 * and saveRecord writes the fields into it. customerPanel is built with the first instance's
	 * session, and later records reach it through showOrder.
	 */
	OrderTotals customer;
	AddressPanel customerPanel;
	MessageBundle messages;
	ShippingStore shipping;
	/**
	 * Null until onSecondAction creates it; handleConfirm closes it and resets it to null, so each
	 * answered confirmation leads to a fresh dialog.
	 */
	ChoiceDialog confirmDialog;

	Panel topPanel;
	Panel listPanel;
	List customerList;
	TextArea statusArea;
	Button deleteButton;
	Button newButton;
	Label usernameLabel;
	TextField usernameField;
	Label passwordLabel;
	TextField passwordField;
	Label homePageLabel;
	TextField homePageField;
	Label discountLabel;
	TextField discountField;

	public CustomerDialog
		(InfoFrame owner, 
		 ConfiguredApplet applet, SettingsStore vendor, String title,
		 String btn1, String btn2, String btn3, boolean modal) {

		super(owner, title, modal, btn1, btn2, btn3);

		this.customer = new OrderTotals();
		this.applet = applet;
		this.vendor = vendor;
		this.owner = owner;
		shipping = new ShippingStore();
		shipping.loadFromSite(applet);
		messages = applet.config;

		setLayout(new BorderLayout(0, 0));
		resize(604,538);
		topPanel = new Panel();
		// With no layout manager, every child is placed by the absolute reshape coordinates below,
		// inside a 598 by 160 area.
		topPanel.setLayout(null);
		add(topPanel);
		topPanel.reshape(2,0,598,160);
		listPanel = new Panel();
		listPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.setLayout(new BorderLayout(0,0));
		topPanel.add(listPanel);
		listPanel.reshape(8,18,270,70);
		customerList = new List();
		customerList.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.add("Center", customerList);
		customerList.reshape(13,13,246,52);
		statusArea = new TextArea(3,20);
		statusArea.setFont(new Font("Dialog", Font.PLAIN, 10));
		topPanel.add("Center", statusArea);
		statusArea.reshape(374,16,208,72);
		deleteButton = new Button("");
		topPanel.add(deleteButton);
		deleteButton.reshape(286,16,80,32);
		newButton = new Button("");
		topPanel.add(newButton);
		newButton.reshape(286,56,80,32);
		usernameLabel = new Label("username", Label.CENTER);
		usernameLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		topPanel.add(usernameLabel);
		usernameLabel.reshape(6,104,144,16);
		usernameField = new TextField(14);
		usernameField.setFont(new Font("Dialog", Font.PLAIN, 10));
		topPanel.add(usernameField);
		usernameField.reshape(6,128,144,24);
		passwordLabel = new Label("Password", Label.CENTER);
		topPanel.add(passwordLabel);
		passwordLabel.reshape(152,104,144,16);
		passwordField = new TextField(14);
		passwordField.setFont(new Font("Dialog", Font.PLAIN, 10));
		topPanel.add(passwordField);
		passwordField.reshape(152,128,144,24);
		homePageLabel = new Label("Home Page", Label.CENTER);
		topPanel.add(homePageLabel);
		homePageLabel.reshape(298,104,144,16);
		homePageField = new TextField(14);
		homePageField.setFont(new Font("Dialog", Font.PLAIN, 10));
		topPanel.add(homePageField);
		homePageField.reshape(298,128,144,24);
		discountLabel = new Label("Discount Level", Label.CENTER);
		topPanel.add("North", discountLabel);
		discountLabel.reshape(444,104,144,16);
		discountField = new TextField(14);
		discountField.setFont(new Font("Dialog", Font.PLAIN, 10));
		topPanel.add(discountField);
		discountField.reshape(444,128,144,24);

		// Stacks the fixed-layout top area above the address panel, so the address panel takes the
		// remaining centre space.
		Panel tmpPanel = new Panel();
		tmpPanel.setLayout(new BorderLayout(0, 0));
		tmpPanel.add("North", topPanel);
		customerPanel = new AddressPanel(
			true, customer.session, applet);
		tmpPanel.add("Center", customerPanel);
		add("Center", tmpPanel);

		Panel southPanel = new Panel();
		southPanel.setLayout(new BorderLayout(0, 0));
		// buttonPanel and textField are inherited from ButtonDialog and are moved under the form
		// here.
		southPanel.add("North", buttonPanel);
		southPanel.add("South", textField);
		add("South", southPanel);

		// initialize sets labels on the components built above and fills the list, so it must
		// follow their creation and precede show.
		initialize();
		show();
	}

	public synchronized void show() {
		move(75, 75);
		super.show();
	}

	public synchronized void wakeUp() {
		// notify needs this object's monitor, which the synchronized modifier provides; it wakes
		// one thread waiting on this dialog.
		notify();
	}

	void initialize() {

		// The four editable text fields, in the order kept in the inherited focusOrder array.
		focusOrder = new Component[4];
		focusOrder[0] = usernameField;
		focusOrder[1] = passwordField;
		focusOrder[2] = homePageField;
		focusOrder[3] = discountField;

		usernameLabel.setText(messages.getString("ADDRESS LABEL", "18", ""));
		passwordLabel.setText(messages.getString("ADDRESS LABEL", "19", ""));
		homePageLabel.setText(messages.getString("ADDRESS LABEL", "26", ""));
		discountLabel.setText(messages.getString("ADDRESS LABEL", "27", ""));

		newButton.setLabel(messages.getString("LABEL", "30", ""));
		deleteButton.setLabel(messages.getString("LABEL", "31", ""));

		loadCustomers();
		// The status area only displays the report built by showRecord.
		statusArea.setEditable(false);
	}

	public void setMessage(String message) {
		// The message doubles as lookup key and default, so a message with no bundle entry is
		// shown unchanged.
		String msg = messages.getString("SYS MESSAGE", message, message);
		super.setMessage(msg);
	}

	public boolean handleEvent(Event event) {
		if ((event.target == customerList)
		&&  (event.id == Event.LIST_SELECT)) {
			retrieveSelected(); 
			return true;
		}
		else if (event.id == Event.ACTION_EVENT) {
			if (event.target == confirmDialog) {
				handleConfirm(event);
				return true;
			}
			else if (event.target == deleteButton) {
				deleteSelected();
				return true;
			}
			else if (event.target == newButton) {
				newRecord();
				return true;
			}
			// else super.handleEvent(event) below
		}
		else if (event.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return super.handleEvent(event);
	}

	// Connects and sends the command; returns null if either step fails.
	NetClient runQuery(int command, String nameSpace, String password) {
		NetClient socket;
		String vendorId;

		vendorId = (String) vendor.getSetting("1", "");
		socket = new NetClient(applet.getHost(), vendor.getPort(), vendorId, password);
		// Both calls return 0 on success; the short-circuit sends no command after a failed
		// connect, and either failure disconnects and yields null.
		if ((socket.connect() == 0) 
		&&  (socket.sendCommand(command, nameSpace) == 0)) {
			return socket;
		}
		socket.disconnect();
		return null;
	}

	void loadCustomers() {
		Vector lines;
		String nameSpace = "%CUSTOMER%";
		String message = "";
		setMessage("Retrieving...");
		lines = null;
		NetClient socket = runQuery(
			5, nameSpace, vendor.password);
		if (socket != null) {
			try {
				// The reply is a Vector of lines whose text before the first tab is the username,
				// so "user1\tmore" lists "user1" and a line without a tab is listed whole.
				lines = (Vector) socket.reader.readObject();
				if (lines != null) {
					// The list is cleared only once a non-null reply has arrived, so a failed call
					// leaves the earlier entries in place.
					customerList.clear();
					String username;
					for (int ii = 0; ii < lines.size(); ii++) {
						int offset = ((String) lines.elementAt(ii)).indexOf('\t');
						if (offset != -1) {
							username = ((String) lines.elementAt(ii)).substring(0, offset);
						}
						else {
							username = (String) lines.elementAt(ii);
						}
						customerList.addItem(username);
					}
				}
			}
			catch (Exception ex) {
				lines = null;
				message = "Error";
			}
			socket.disconnect();
		}
		// On success this clears the "Retrieving..." text; after an exception it shows "Error".
		setMessage(message);
	}

	void showRecord() {
		usernameField.setText(customer.session.username);
		passwordField.setText(customer.session.password);
		homePageField.setText(customer.session.homePage);
		discountField.setText(customer.session.discountLevel);
		customerPanel.showOrder(customer.session);
		String report =
			"Started  = " + customer.session.started + "\n" +
			"Reseted  = " + customer.session.reset + "\n" +
			"Total    = " + FormatUtils.formatPrice(customer.session.total) + "\n" +
			"Quantity = " + String.valueOf(customer.session.quantity) + "\n" +
			"Discount = " + FormatUtils.formatPrice(customer.session.discount) + "\n" +
			"Credit   = " + FormatUtils.formatPrice(customer.session.credit);
		statusArea.setText(report);
	}

	void retrieveSelected() {
		String username = customerList.getSelectedItem();
		if ((username == null) || (username.length() == 0)) return;
		setMessage("Retrieving...");
		// The lookup key is the username followed by a tab, the same layout as the lines
		// loadCustomers splits.
		customer = new OrderTotals(
			applet.getHost(),
			vendor.getPort(),
			(String) vendor.getSetting("1", ""),
			username + '\t');
		// prepareQuote returns 0 on success; showRecord runs either way, so a failed fetch still
		// refreshes the fields.
		int status = customer.prepareQuote();
		if (status != 0) {
			setMessage("Error");
		}
		else {
			setMessage("Record retrieved");
		}
		showRecord();
	}

	void deleteSelected() {
		String username = customerList.getSelectedItem();
		if ((username == null) || (username.length() == 0)) return;
		setMessage("Deleting...");
		// Starts as -1 so that a failed connection also ends in the "Error" message.
		int error = -1;
		NetClient socket = runQuery(
			3,
			"%CUSTOMER%",
			vendor.password);
		if (socket != null) {
			try {
				socket.writer.writeObject(username);
				socket.writer.flush();
				// The server answers with an Integer status; only 0 removes the entry from the
				// list.
				error = ((Integer) socket.reader.readObject()).intValue();
				if (error == 0) {
					setMessage("Record deleted.");
					int thisIndex = customerList.getSelectedIndex();
					customerList.delItem(thisIndex);
				}
			}
			catch (Exception ex) {
				error = -1;
			}
			socket.disconnect();
		}
		if (error != 0) {
			setMessage("Error");
		}
	}

	void newRecord() {
		setMessage("Initializing...");
		// Clears the list selection so it no longer points at the record being replaced by a blank
		// one built with a null key.
		int thisIndex = customerList.getSelectedIndex();
		if (thisIndex != -1) {
			customerList.deselect(thisIndex);
		}
		customer = new OrderTotals(
			applet.getHost(),
			vendor.getPort(),
			(String) vendor.getSetting("1", ""),
			null);
		showRecord();
		setMessage("");
	}

	void saveRecord() {
		// Saving requires this setting to equal "1"; when the setting is absent the default "1"
		// allows it.
		String permission = messages.getString("GENERAL", "22", "1");
		if (!permission.equals("1")) {
			setMessage("Sorry, you don't have permission to save.");
			return;
		}
		setMessage("Saving...");
		// A non-empty result from checkForm is a validation message, and saving stops before any
		// field is copied.
		String message = customerPanel.checkForm();
		if ((message != null) && (message.length() > 0)) {
			setMessage(message);
			return;
		}
		// Username and password are trimmed; home page and discount level are stored as typed.
		customer.session.username = usernameField.getText().trim();
		customer.session.password = passwordField.getText().trim();
		customer.session.homePage = homePageField.getText();
		customer.session.discountLevel = discountField.getText();
		customerPanel.commitForm();
		if ((customer.session.username == null) || (customer.session.username.length() == 0)
		||  (customer.session.password == null) || (customer.session.password.length() == 0)) {
			setMessage("Must enter username and password.");
			return;
		}
		int error = -1;
		// Here the third argument to runQuery is the customer's username, whereas loadCustomers
		// and deleteSelected pass vendor.password.
		NetClient socket = runQuery(
			0,
			"%CUSTOMER%",
			customer.session.username);
		if (socket != null) {
			try {
				// The record ends with endRecord and is flushed so the server has all of it before
				// the blocking read of its status.
				customer.writeState(socket.writer);
				socket.writer.endRecord();
				socket.writer.flush();
				error = ((Integer) socket.reader.readObject()).intValue();
				if (error == 0) {
					setMessage("Record saved.");
				}
			}
			catch (Exception ex) {
				error = -1;
			}
			socket.disconnect();
		}
		if (error == 0) {
			// Reloading shows a newly added username; loadCustomers then replaces "Record saved."
			// with its own final message.
			loadCustomers();
		}
		else {
			setMessage("Error");
		}
	}

	public void onSecondAction() {
		if (confirmDialog == null) {
			confirmDialog = new ChoiceDialog
				(owner, "Confirm", false, "To save the change?", this);
		}
		else {
			// Reached only while a previous confirmation is still open and unanswered, since
			// handleConfirm nulls the field.
			confirmDialog.show(true);
		}
	}

	void handleConfirm(Event event) {
		if (confirmDialog != null) {
			confirmDialog.close();
			confirmDialog = null;
		}
		// Answer 1 closes this dialog without saving, 0 saves and keeps it open; any other value
		// only dismisses the confirmation.
		if(((Integer)event.arg).intValue() == 1) {
			super.closeDialog();
		}
		else if(((Integer)event.arg).intValue() == 0) {
			saveRecord();
		}
	}
}
