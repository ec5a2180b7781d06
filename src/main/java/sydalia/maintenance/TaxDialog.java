/*
 * Edits a tax table loaded from the applet: a list of coded entries, a form for the selected entry
 * and three checkboxes choosing the table kind. The constructor builds the layout and calls
 * loadLabels, which sets labels, ticks the kind box, lists entries as code and name and shows the
 * first. Each selection goes through showSelected, which first writes the entry still in the form
 * back through storeFields; selectedCode and selectedIndex record which entry the form holds. New
 * entries get one more than the highest numeric code, and saving to the server happens only after
 * a confirmation answered with 0.
 */
package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InfoFrame;
import sydalia.io.MessageBundle;
import sydalia.order.TaxTable;
import sydalia.order.SettingsStore;
import sydalia.applet.ConfiguredApplet;
import sydalia.util.FormatUtils;

public class TaxDialog extends ButtonDialog {

	InfoFrame owner;
	/**
	 * Holds the applet passed to the constructor; its config and host are used for labels,
	 * permission and saving.
	 */
	ConfiguredApplet session;
	SettingsStore vendor;
	TaxTable taxTable;
	ChoiceDialog confirmDialog;
	/**
	 * Code and list row whose values are in the form; null or empty means the form holds no entry
	 * to write back.
	 */
	String selectedCode = "";
	int selectedIndex = -1;
	/**
	 * Highest code handed out so far; -1 means unknown, making nextCode rescan the list.
	 */
	int maxCode = -1;

	Panel mainPanel;
	Panel listPanel;
	Panel optionPanel;
	CheckboxGroup rateGroup;
	List taxList;
	Label codeLabel;
	TextField codeField;
	Label nameLabel;
	TextField nameField;
	Label rateLabel;
	TextField rateField;
	Label regionLabel;
	TextField regionField;
	Label countryLabel;
	TextField countryField;
	Button deleteButton;
	Button addButton;
	Checkbox standardBox;
	Checkbox averageBox;
	Checkbox percentBox;

	public TaxDialog
		(InfoFrame owner, 
		 ConfiguredApplet applet, SettingsStore vendor, String title,
		 String btn1, String btn2, String btn3, boolean modal) {

		super(owner, title, modal, btn1, btn2, btn3);

		this.owner = owner;
		this.session = applet;
		this.vendor = vendor;
		taxTable = new TaxTable();
		taxTable.loadFromUrl(this.session);

		setLayout(new BorderLayout(0, 0));
		resize(558,500);
		mainPanel = new Panel();
		mainPanel.setLayout(null);
		add(mainPanel);
		mainPanel.reshape(5,0,544,392);
		listPanel = new Panel();
		listPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.setLayout(new BorderLayout(0,0));
		mainPanel.add(listPanel);
		listPanel.reshape(13,14,378,110);
		optionPanel = new Panel();
		optionPanel.setLayout(null);
		mainPanel.add(optionPanel);
		optionPanel.reshape(11,276,524,100);
		rateGroup = new CheckboxGroup();
		taxList = new List();
		taxList.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.add("Center", taxList);
		taxList.reshape(28,47,331,46);
		codeLabel = new Label("",Label.RIGHT);
		codeLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		mainPanel.add(codeLabel);
		codeLabel.reshape(20,132,157,16);
		codeField = new TextField(11);
		codeField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(codeField);
		codeField.reshape(193,132,115,24);
		nameLabel = new Label("",Label.RIGHT);
		mainPanel.add(nameLabel);
		nameLabel.reshape(20,160,157,16);
		nameField = new TextField(33);
		nameField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(nameField);
		nameField.reshape(193,160,340,24);
		rateLabel = new Label("",Label.RIGHT);
		mainPanel.add(rateLabel);
		rateLabel.reshape(20,188,157,16);
		rateField = new TextField(10);
		rateField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(rateField);
		rateField.reshape(193,188,110,24);
		regionLabel = new Label("",Label.RIGHT);
		mainPanel.add(regionLabel);
		regionLabel.reshape(20,216,157,16);
		regionField = new TextField(11);
		regionField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(regionField);
		regionField.reshape(193,216,115,24);
		countryLabel = new Label("",Label.RIGHT);
		mainPanel.add(countryLabel);
		countryLabel.reshape(20,244,157,16);
		countryField = new TextField(11);
		countryField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(countryField);
		countryField.reshape(193,244,115,24);
		deleteButton = new Button("");
		deleteButton.setFont(new Font("Dialog", Font.BOLD, 10));
		mainPanel.add(deleteButton);
		deleteButton.reshape(400,14,133,32);
		addButton = new Button("");
		mainPanel.add(addButton);
		addButton.reshape(400,54,133,32);
		standardBox = new Checkbox("",rateGroup,false);
		standardBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionPanel.add(standardBox);
		standardBox.reshape(11,20,504,20);
		averageBox = new Checkbox("",rateGroup,false);
		averageBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionPanel.add(averageBox);
		averageBox.reshape(11,48,504,20);
		percentBox = new Checkbox("",rateGroup,false);
		percentBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionPanel.add(percentBox);
		percentBox.reshape(11,74,504,20);

		Panel bottomPanel = new Panel();
		bottomPanel.setLayout(new BorderLayout(0, 0));
		bottomPanel.add("North", buttonPanel);
		bottomPanel.add("South", textField);
		add("South", bottomPanel);

		add("Center", mainPanel);
		// loadLabels fills the list from taxTable, so the table must already be loaded.
		loadLabels(this.session.config);

		show();
	}

	public synchronized void show() {
		move(75, 75);
		super.show();
	}

	public synchronized void wakeUp() {
		notify();
	}

	void loadLabels(MessageBundle messages) {

		focusOrder = new Component[4];
		// Codes come only from the list or nextCode, so the code field is read-only and left out
		// of focusOrder, which showSelected casts to TextField.
		codeField.setEditable(false);
		focusOrder[0] = nameField;
		focusOrder[1] = rateField;
		focusOrder[2] = regionField;
		focusOrder[3] = countryField;

		codeLabel.setText(messages.getString("V_TAX", "1", ""));
		nameLabel.setText(messages.getString("V_TAX", "2", ""));
		rateLabel.setText(messages.getString("V_TAX", "3", ""));
		regionLabel.setText(messages.getString("V_TAX", "4", ""));
		countryLabel.setText(messages.getString("V_TAX", "5", ""));
		addButton.setLabel(messages.getString("V_TAX", "6", ""));
		deleteButton.setLabel(messages.getString("V_TAX", "7", ""));
		standardBox.setLabel(messages.getString("V_TAX", "8", ""));
		averageBox.setLabel(messages.getString("V_TAX", "9", ""));
		percentBox.setLabel(messages.getString("V_TAX", "10", ""));

		// "A" ticks the average box, "P" the percent box, and any other kind the standard box.
		String type = taxTable.tableKind;
		if(type.equals("A")) {
			averageBox.setState(true);
		}
		else if(type.equals("P")) {
			percentBox.setState(true);
		}
		else {
			standardBox.setState(true);
		}

		Vector keys = taxTable.allRates();

		for(int ii = 0; ii < keys.size(); ii++) {
			String code = (String) keys.elementAt(ii);
			// Two spaces separate code and name; firstToken recovers the code by cutting at the
			// first space, so "12  City" yields "12".
			taxList.addItem(code + "  " + taxTable.nameOf(code));
		}
		if(taxList.countItems() > 0) {
			// A programmatic select posts no LIST_SELECT event in AWT, so showSelected is called
			// directly.
			taxList.select(0);
			showSelected();
		}
	}

	public boolean handleEvent(Event event) {
		if(event.id == Event.ACTION_EVENT) {
			if((event.target == confirmDialog)) {
				handleConfirm(event);
				return true;
			}
			else if(event.target == deleteButton) {
				deleteSelected();
				return true;
			}
			else if(event.target == addButton) {
				addEntry();
				return true;
			}
		}
		else if((event.target == taxList)
		&&	(event.id == Event.LIST_SELECT)) {
			showSelected(); 
			return true;
		}
		else if(event.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return super.handleEvent(event);
	}

	public void onSecondAction() {
		if (confirmDialog == null) {
			confirmDialog = new ChoiceDialog
				(owner, "Confirm", false, "To save the change?", this);
		}
		else {
			confirmDialog.show(true);
		}
	}

	public void handleConfirm(Event event) {
		if (confirmDialog != null) {
			confirmDialog.close();
			confirmDialog = null;
		}
		// Answer 0 saves and closes only when the save succeeded; any other answer just dismisses
		// the confirmation.
		if(((Integer)event.arg).intValue() == 0) {
			if(saveTaxTable()) super.closeDialog();
		}
	}

	public boolean saveTaxTable() {
		setMessage("Saving...");
		// Writes the form and the kind choice into the table first; a non-numeric rate stops the
		// save here.
		if(!storeFields(true)) return false;
		int result = -1;
		// Without the permission value "1" no save is attempted and result stays -1, so "Error" is
		// shown.
		if(session.config.getString("GENERAL", "22", "1").equals("1")) {
			result = taxTable.saveTable(
				session.getHost(),
				vendor.getPort(),
				(String) vendor.getSetting("1", ""),
				vendor.password);
		}
		boolean saved = (result == 0);
		if(saved) {
			setMessage("Records saved");
		}
		else {
			setMessage("Error");
		}
		return saved;
	}

	// Returns the text before the first space, or "" if there is none.
	String firstToken(String ln) {
		if(ln != null) {
			int pos = ln.indexOf(' ');
			if(pos != -1) {
				return ln.substring(0, pos);
			}
		}
		return "";
	}

	int nextCode() {
		int number = 1;
		// Codes that do not parse count as 1; with an empty list maxCode stays 0, and items "3  A"
		// and "7  B" give 7, so 8 is returned.
		if(maxCode == -1) {
			maxCode = 0;
			for(int ii = 0; ii < taxList.countItems(); ii++) {
				String code = firstToken(taxList.getItem(ii));
				try {
					number = new Integer(code).intValue();
				}
				catch(Exception e) {
					number = 1;
				}
				if(number > maxCode) maxCode = number;
			}
		}
		return ++maxCode;
	}

	void deleteSelected() {
		String code = firstToken(taxList.getSelectedItem());
		// No selection or an item without a space yields an empty code and nothing is deleted.
		if((code == null) || (code.length() <= 0)) return;
		int index = taxList.getSelectedIndex();
		taxList.deselect(index);
		taxList.delItem(index);
		taxTable.removeCode(code);
		// Clearing the selected code stops showSelected from writing the deleted entry back into
		// the table.
		selectedCode = null;
		selectedIndex = -1;
		int itemCount = taxList.countItems();
		// Selects the row that moved into the deleted position, else the new last row; with an
		// empty list showSelected clears the form.
		if(index < itemCount) {
			taxList.select(index);
		}
		else if(itemCount > 0) {
			taxList.select(itemCount - 1);
		}
		showSelected();
		// Forces a rescan, so deleting the highest code lets the next added entry reuse it.
		maxCode = -1;
	}

	void addEntry() {
		maxCode = nextCode();
		// The placeholder row is not yet in taxTable; the entry is created only when storeFields
		// runs for it on the next selection or save.
		taxList.addItem(String.valueOf(maxCode) + "  ???");
		taxList.select(taxList.countItems() - 1);
		showSelected();
	}

	// Returns false, keeping the entry as it was, when the rate is neither empty (0) nor a number.
	public boolean storeFields(boolean doType) {
		if((selectedCode != null) && (selectedCode.length() > 0)) {
			double rate;
			try {
				// Empty or blank text fails to parse and becomes 0.0, while text like "abc" keeps
				// the entry unchanged and returns false.
				rate = (new Double(rateField.getText())).doubleValue();
			}
			catch(Exception e) {
				if(rateField.getText().trim().length() > 0) {
					setMessage("Tax rate must be a number");
					return false;
				}
				rate = 0.0;
			}
			String state = regionField.getText();
			// Region and country are stored in upper case whatever was typed.
			if(state != null) {
				state = state.toUpperCase();
			}
			String country = countryField.getText();
			if(country != null) {
				country = country.toUpperCase();
			}
			taxTable.setEntry(selectedCode, nameField.getText(), rate, state, country);
			if(selectedIndex != -1) {
				// Refreshes the list text so it shows the edited name next to the code.
				taxList.replaceItem(selectedCode + "  " + nameField.getText(), selectedIndex);
			}
		}
		// The kind is updated only when saving, not when switching between entries.
		if(doType) {
			if(averageBox.getState()) {
				taxTable.tableKind = "A";
			}
			else if(percentBox.getState()) {
				taxTable.tableKind = "P";
			}
			else {
				taxTable.tableKind = "S";
			}
		}
		return true;
	}

	void showSelected() {
		String code = firstToken(taxList.getSelectedItem());
		if((selectedCode != null) && (selectedCode.length() > 0)) {
			// Reselecting the entry already in the form keeps its unsaved edits.
			if(selectedCode.equals(code)) return;
			if(!storeFields(false)) {
				// On a bad rate the list is put back on the row whose values are still in the
				// form.
				taxList.select(selectedIndex);
				return;
			}
		}
		for(int ii = 0; ii < focusOrder.length; ii++) {
			((TextField) focusOrder[ii]).setText("");
		}
		selectedCode = code;
		selectedIndex = taxList.getSelectedIndex();
		codeField.setText(selectedCode);
		if((selectedCode != null) && (selectedCode.length() > 0)) {
			taxList.makeVisible(selectedIndex);
			Vector keys = taxTable.allRates();
			// Codes added by addEntry are not among the table's keys yet, so their fields stay
			// blank.
			if((keys != null) && (keys.indexOf(selectedCode) != -1)) {
				nameField.setText(taxTable.nameOf(selectedCode));
				rateField.setText(FormatUtils.formatPrice(taxTable.rateOf(selectedCode)));
				regionField.setText(taxTable.stateOf(selectedCode));
				countryField.setText(taxTable.countryOf(selectedCode));
			}
		}
		// Focus goes to the name field, the first in focusOrder.
		focusOrder[0].requestFocus();
	}
}
