/*
 * Edits shipping rate records that are loaded from the site into a ShippingStore when the dialog
 * is built. The constructor lays out the widgets at fixed positions, and populate then fills the
 * labels from the "V_SHIPPING" messages and the list from the store's keys. Choosing a row calls
 * loadSelected, which first writes the fields of the previous record back into the store through
 * saveCurrent and then shows the new record. Edits stay in the store until saveRecords sends the
 * whole table to the host. onSecondAction asks for confirmation, and the answer comes back through
 * handleEvent to onConfirm. selectedCode, selectedIndex and nextNumber are the state these methods
 * share.
 */
package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;
import sydalia.order.SettingsStore;
import sydalia.order.ShippingStore;
import sydalia.util.FormatUtils;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InfoFrame;

/**************************************************************
 * Settings utility: shipping page.
**************************************************************/

public class ShippingDialog extends ButtonDialog {

	InfoFrame owner;
	ConfiguredApplet session;
	SettingsStore vendor;
	ShippingStore categories;
	ChoiceDialog confirmDialog;
	MessageBundle settings;
	/**
	 * Code of the record whose values the fields now hold. A null or empty value means there is no
	 * such record, and saveCurrent and loadSelected then skip the write-back.
	 */
	String selectedCode = "";
	/**
	 * List row of selectedCode, or -1 when there is none. saveCurrent uses it to rewrite that
	 * row's text after a save.
	 */
	int selectedIndex = -1;
	/**
	 * -1 tells nextCode to scan the list again. Any other value is the last number that nextCode
	 * handed out.
	 */
	int nextNumber = -1;
	Panel mainPanel, listPanel, optionsPanel;
	CheckboxGroup typeGroup;
	List categoryList;
	Label nameLabel, amountLabel, detailLabel;
	TextField nameField, amountField, detailField;
	Button deleteButton, addButton;
	Checkbox flatBox, weightBox, priceBox, quantityBox;
	Label noteLabel, promptLabel;
	TextField extraField;

	public ShippingDialog(InfoFrame parentframe,
			ConfiguredApplet callSession, SettingsStore settingsData,
			String title, String btn1, String btn2, String btn3,
			boolean modal) {

		super(parentframe, title, modal, btn1, btn2, btn3);
		owner = parentframe;
		session = callSession;
		vendor = settingsData;
		categories = new ShippingStore();
		// The store is filled here, before populate reads its keys.
		categories.loadFromSite(session);
		settings = session.config;
		this.setLayout(new BorderLayout());
		this.resize(560, 450);

		mainPanel = new Panel();
		// With no layout manager, every reshape call below places its component at fixed pixel
		// coordinates inside mainPanel.
		mainPanel.setLayout(null);
		this.add(mainPanel);
		mainPanel.reshape(2, 2, 556, 380);
		listPanel = new Panel();
		listPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.setLayout(new BorderLayout());
		mainPanel.add(listPanel);
		listPanel.reshape(7, 8, 369, 80);
		optionsPanel = new Panel();
		optionsPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionsPanel.setLayout(null);
		mainPanel.add(optionsPanel);
		optionsPanel.reshape(7, 166, 531, 86);
		typeGroup = new CheckboxGroup();
		categoryList = new List();
		categoryList.setFont(new Font("Dialog", Font.PLAIN, 10));
		listPanel.add("Center", categoryList);
		categoryList.reshape(10, 25, 347, 42);
		nameLabel = new Label("", Label.RIGHT);
		mainPanel.add(nameLabel);
		nameLabel.reshape(7, 94, 153, 16);
		nameField = new TextField(28);
		nameField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(nameField);
		nameField.reshape(178, 94, 288, 24);
		amountLabel = new Label("", Label.RIGHT);
		mainPanel.add(amountLabel);
		amountLabel.reshape(7, 120, 153, 16);
		amountField = new TextField(9);
		amountField.setFont(new Font("Dialog", Font.PLAIN, 10));
		mainPanel.add(amountField);
		amountField.reshape(178, 120, 99, 24);
		detailLabel = new Label("", Label.RIGHT);
		mainPanel.add(detailLabel);
		detailLabel.reshape(286, 120, 153, 16);
		detailField = new TextField(9);
		mainPanel.add(detailField);
		detailField.reshape(448, 120, 99, 24);
		deleteButton = new Button("");
		mainPanel.add(deleteButton);
		deleteButton.reshape(394, 8, 117, 32);
		addButton = new Button("");
		mainPanel.add(addButton);
		addButton.reshape(394, 46, 117, 32);
		flatBox = new Checkbox("", typeGroup, false);
		flatBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionsPanel.add(flatBox);
		flatBox.reshape(18, 16, 243, 24);
		weightBox = new Checkbox("", typeGroup, false);
		weightBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionsPanel.add(weightBox);
		weightBox.reshape(18, 48, 243, 24);
		priceBox = new Checkbox("", typeGroup, false);
		priceBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionsPanel.add(priceBox);
		priceBox.reshape(277, 48, 243, 24);
		quantityBox = new Checkbox("", typeGroup, false);
		quantityBox.setFont(new Font("Dialog", Font.PLAIN, 10));
		optionsPanel.add(quantityBox);
		quantityBox.reshape(277, 16, 243, 24);
		noteLabel = new Label("");
		mainPanel.add(noteLabel);
		noteLabel.reshape(7, 150, 531, 16);
		promptLabel = new Label("");
		promptLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		mainPanel.add(promptLabel);
		promptLabel.reshape(7, 262, 531, 16);
		extraField = new TextField(14);
		mainPanel.add(extraField);
		extraField.reshape(7, 286, 531, 24);

		Container bottomPanel = new Panel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add("North", this.buttonPanel);
		bottomPanel.add("South", this.textField);

		this.add("South", bottomPanel);
		// Adding mainPanel again with "Center" sets where the BorderLayout places it. AWT takes a
		// component out of its container before it adds it again.
		this.add("Center", mainPanel);
		// populate must run before loadSelected can be called, because it creates focusOrder,
		// which loadSelected reads.
		populate();
		show();
	} // end constructor

	public synchronized void show() {

		move(75, 75);
		super.show();
	} // end show

	public synchronized void wakeUp() {

		// Wakes one thread that waits on this dialog's monitor. The method is synchronized because
		// notify must be called while that monitor is held.
		notify();
	} // end wake up

	void populate() {
		// display names, fill the list and text boxes

		focusOrder = new Component[3];
		focusOrder[0] = nameField;
		focusOrder[1] = amountField;
		focusOrder[2] = detailField;
		nameLabel.setText(settings.getString("V_SHIPPING", "2", ""));
		amountLabel.setText(settings.getString("V_SHIPPING", "3", ""));
		detailLabel.setText(settings.getString("V_SHIPPING", "4", ""));
		addButton.setLabel(settings.getString("V_SHIPPING", "5", ""));
		deleteButton.setLabel(settings.getString("V_SHIPPING", "6", ""));
		flatBox.setLabel(settings.getString("V_SHIPPING", "7", ""));
		weightBox.setLabel(settings.getString("V_SHIPPING", "8", ""));
		priceBox.setLabel(settings.getString("V_SHIPPING", "9", ""));
		quantityBox.setLabel(settings.getString("V_SHIPPING", "10", ""));
		noteLabel.setText(settings.getString("V_SHIPPING", "12", ""));
		promptLabel.hide();
		extraField.hide();
		flatBox.setState(true);
		Vector keys = categories.rateKeys();

		// Traced for codes "2" and "3": nextNumber starts at 1, becomes 3 at code 2, and stays 3
		// at code 3. The next add then gets 4.
		if (keys.size() > 0) {
			nextNumber = 1;

			for (int count = 0; count < keys.size(); count++) {
				String code = (String) keys.elementAt(count);
				categoryList.addItem(code + "  " + categories.description(code));
				int number = 1;

				try {
					number = new Integer(code).intValue();
				}
				catch (Exception any) {
					number = 1;
				}

				if (number > nextNumber)
					nextNumber = number + 1;
			} // end for
		} // end if

		if (categoryList.countItems() > 0) {
			// Calling select from code does not raise a LIST_SELECT event, so the first record is
			// loaded directly.
			categoryList.select(0);
			loadSelected();
		} // end if
	} // end populate

	/**
	 * Selecting a list row saves the old record and loads the new one. Changing the method
	 * checkbox clears the stored price file.
	 */
	public boolean handleEvent(Event evt) {

		if (evt.target == categoryList && evt.id == Event.LIST_SELECT) {
			loadSelected();
			return true;
		} // end if

		if (evt.id == Event.ACTION_EVENT) {
			if (evt.target == confirmDialog) {
				onConfirm(evt);
				return true;
			} // end if

			if (evt.target == deleteButton) {
				deleteCategory();
				return true;
			} // end if

			if (evt.target == addButton) {
				addCategory();
				return true;
			} // end if

			if (evt.target instanceof Checkbox) {
				updateDetails(true);
				return true;
			} // end if
		} // end if

		if (evt.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		} // end if

		return super.handleEvent(evt);
	} // end handle event

	/**
	 * Returns the text before the first space, so "12  Ground" gives "12". A null line, or one
	 * with no space, gives "".
	 */
	String extractCode(String line) {

		if (line != null) {
			int spot = line.indexOf(' ');

			if(spot!=-1)
				return line.substring(0, spot);
		} // end if

		return "";
	} // end extractCode
	  // find the next autoincrement num

	int nextCode() {

		// After a delete this is -1, so the highest code is found again from the list rows. Rows
		// whose code is not a number count as 1. For rows 1 and 4 the result is 5, and for an
		// empty list it is 1.
		if (nextNumber == -1) {
			nextNumber = 0;

			for (int index = 0; index < categoryList.countItems(); index++) {
				String code = extractCode(categoryList.getItem(index));
				int number = 1;

				try {
					number = new Integer(code).intValue();
				}
				catch (Exception any) {
					number = 1;
				}

				if (number > nextNumber)
					nextNumber = number;
			} // end for
		} // end if

		nextNumber++;
		return nextNumber;
	} // end nextCode

	void deleteCategory() {

		// extractCode never returns null. An empty code means there is no selection, and in that
		// case nothing is deleted.
		String code = extractCode(categoryList.getSelectedItem());

		if(code!=null)
			if(code.length()>0) {
				int index = categoryList.getSelectedIndex();
				categoryList.deselect(index);
				categoryList.delItem(index);
				categories.clearForKey(code);
				// selectedCode is cleared first so that the loadSelected call below does not write
				// the deleted record back into the store.
				selectedCode = null;
				selectedIndex = -1;
				int total = categoryList.countItems();

				// The row that now sits at the deleted index is selected. If the last row was
				// deleted, the new last row is selected instead. When the list is empty, nothing
				// is selected.
				if(index<total)
					categoryList.select(index);
				else
					if(total>0)
						categoryList.select(total-1);

				loadSelected();
				// Makes the next add scan the remaining rows again for the highest code.
				nextNumber = -1;
			} // end if
	} // end deleteCategory

	void addCategory() {

		nextNumber = nextCode();
		// The new row carries a placeholder name until its fields are saved. saveCurrent then
		// rewrites the row as the code followed by the name.
		categoryList.addItem(nextNumber + "  ???");
		categoryList.select(categoryList.countItems() - 1);
		loadSelected();
	} // end addCategory

	public void saveCurrent(boolean finish) {
		// save the currently selected cat values

		if (selectedCode != null) {
			if (selectedCode.length() > 0) {

				double cost = 0;

				try {
					// Text that is not a number, such as "abc" or an empty field, is stored as a
					// rate of 0.
					cost = new Double(amountField.getText()).doubleValue();
				}
				catch (Exception any) {
					cost = 0;
				} // end try

				// F, W, P and Q stand for the flat, weight, price and quantity checkboxes, in that
				// order of precedence. When no box is checked, the method stays F.
				int method = 'F';

				if (weightBox.getState() == true)
					method = 'W';
				else
					if (priceBox.getState() == true)
						method = 'P';
					else
						if (quantityBox.getState() == true)
							method = 'Q';

				String info = null;

				// Only the non-flat methods keep the extra field. A blank entry is stored as null.
				if (method != 'F') {
					info = extraField.getText();

					if (info != null) {
						info = info.trim();

						if (info.length() == 0)
							info = null;
					} // end if
				} // end if

				String title = nameField.getText();
				categories.storeRecord(selectedCode, title, cost, detailField.getText(), (char) method, info);

				if (selectedIndex != -1)
					categoryList.replaceItem(selectedCode + "  " + title, selectedIndex);
			} // end if
		} // end if
	} // end saveCurrent

	/**
	 * With deleteOld true, the stored price file for the record is cleared and the field is
	 * left empty. With false, the stored value is shown again.
	 */
	void updateDetails(boolean deleteOld) {
		// current cat value changed, get its price file

		if (selectedCode == null || flatBox.getState() == true) {
			// A flat rate or no selected record has no price file, so its prompt and field are
			// hidden.
			promptLabel.hide();
			extraField.hide();
		} // end if
		else {
			String value = "";

			if (deleteOld == true)
				categories.clearPriceFile(selectedCode);
			else
				value = categories.priceFile(selectedCode);

			if (weightBox.getState() == true)
				promptLabel.setText(settings.getString("V_SHIPPING", "13", ""));
			else
				if (priceBox.getState() == true)
					promptLabel.setText(settings.getString("V_SHIPPING", "14", ""));
				else
					if (quantityBox.getState() == true)
						promptLabel.setText(settings.getString("V_SHIPPING", "15", ""));

			// When deleteOld is true, value is still "", so the field is emptied to match the
			// cleared price file.
			extraField.setText(value);
			promptLabel.show();
			extraField.show();
		} // end else
	} // end updateDetails

	void loadSelected() {

		String token = extractCode(categoryList.getSelectedItem());

		// When the same record is selected again, the method returns at once so that unsaved edits
		// in the fields are kept. Otherwise the old record is saved before its fields are cleared.
		if(selectedCode!=null) {
			if (selectedCode.length() > 0) {
				if(selectedCode.equals(token))
					return;
				else
					saveCurrent(false);
				} // end if
			} // end if

		// The cast depends on populate having put only text fields into focusOrder.
		for(int p=0;p<focusOrder.length;p++)
			((TextField)focusOrder[p]).setText("");

		// All boxes are cleared, so a code that is not in the store, such as a new "???" row,
		// shows no method checked.
		flatBox.setState(false);
		weightBox.setState(false);
		priceBox.setState(false);
		quantityBox.setState(false);
		selectedCode = token;
		selectedIndex = categoryList.getSelectedIndex();

		if (selectedCode != null) {
			if (selectedCode.length() > 0) {
				// Scrolls the list so that the selected row can be seen.
				categoryList.makeVisible(selectedIndex);
				Vector keys = categories.rateKeys();

				if (keys != null) {
					if (keys.indexOf(selectedCode) != -1) {
						nameField.setText(categories.description(selectedCode));
						amountField.setText(FormatUtils.formatPrice(categories.rate(selectedCode)));
						detailField.setText(categories.taxTitle(selectedCode));

						switch (categories.methodCode(selectedCode)) {

						case 'F':
							flatBox.setState(true);
							break;
						case 'W':
							weightBox.setState(true);
							break;
						case 'Q':
							quantityBox.setState(true);
							break;
						case 'P':
							priceBox.setState(true);

						} // end switch
					} // end if
				} // end if
			} // end if
		} // end if

		focusOrder[0].requestFocus();
		// Passing false keeps the stored price file rather than clearing it.
		updateDetails(false);
	} // end loadSelected

	public void onSecondAction() {

		// The first call creates the dialog. Later calls show the existing dialog again, until
		// onConfirm drops it.
		if (confirmDialog == null)
			confirmDialog = new ChoiceDialog(owner, "Confirm", false, "To save the change?", this);
		else
			confirmDialog.show(true);
	} // end onSecondAction

	public void onConfirm(Event evt) {
		// edit have been confirmed

		if(confirmDialog!=null) {
			confirmDialog.close();
			// Dropping the reference makes the next onSecondAction build a new dialog.
			confirmDialog=null;
		} // end if

		// Answer 0 is the first button. The dialog closes only after a successful save. On failure
		// it stays open and shows "Error".
		if(((Integer)evt.arg).intValue()==0) {
			if (saveRecords() == true)
				super.closeDialog();

		} // end if
	} // end onConfirm

	public boolean saveRecords() {
		// store new edited records on web

		setMessage("Saving...");
		// The record now in the fields is written to the store first, so that the uploaded table
		// includes it.
		saveCurrent(true);
		boolean ready = false;

		// Saving needs the "GENERAL" setting "22" to equal "1", which is also its default.
		// Otherwise nothing is sent and the message shows "Error". A result of 0 from saveTable
		// counts as success.
		if (session.config.getString("GENERAL", "22", "1").equals("1"))
			ready = categories.saveTable(session.getHost(), vendor.getPort(), (String) vendor.getSetting("1", ""),
					vendor.password) == 0;

		if (ready)
			setMessage("Records saved");
		else
			setMessage("Error");

		return ready;
	} // end saveRecords
} // end class
