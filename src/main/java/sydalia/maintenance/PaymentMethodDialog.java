package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Checkbox;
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
import sydalia.order.PaymentStore;
import sydalia.order.SettingsStore;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InfoFrame;

/**
 * Edits the payment settings of each card type. The card types come from the "V_CARD TYPE"
 * settings list, and records in paymentStore are keyed by card name. Edits are written to the
 * store when the user switches card, and sent to the host only on a confirmed save.
 */
public class PaymentMethodDialog extends ButtonDialog {
	InfoFrame owner;
	
	SettingsStore vendor;
	
	ConfiguredApplet context;
  

	ChoiceDialog confirmDialog;
	
	PaymentStore paymentStore;

	String selectedName = "";

    Panel mainPanel;
    Panel cardTypePanel;
    Panel serverPanel;
    List cardTypeList;
    Label accountLabel;
    Checkbox acceptCardBox;
    TextField accountField;
    Label referenceLabel;
    TextField referenceField;
    List serverList;
    Label serverLabel;
    Checkbox firstOptionBox;
    Checkbox secondOptionBox;

	public PaymentMethodDialog(
		InfoFrame parent,
		ConfiguredApplet applet,
		SettingsStore store,
		String title,
		String btn1,
		String btn2,
		String btn3,
				boolean modal) {
		super(parent, title, modal, btn1, btn2, btn3);

		owner = parent;
		vendor = store;
		context = applet;

		// The store must be loaded before populateFields, which reads its stored names and deletes
		// those not in the settings.
		paymentStore = new PaymentStore(context.config);
		paymentStore.loadPaymentRemote(context);
		
		setLayout(new BorderLayout());
		
        resize(432, 500);
        mainPanel = new Panel();
        mainPanel.setLayout(null);
        add(mainPanel);
        mainPanel.reshape(7,2,416,374);
        cardTypePanel = new Panel();
        cardTypePanel.setFont(new Font("Dialog", Font.PLAIN, 10));
        cardTypePanel.setLayout(new BorderLayout());
        mainPanel.add(cardTypePanel);
        cardTypePanel.reshape(9,12,389,96);
        serverPanel = new Panel();
        serverPanel.setLayout(new BorderLayout());
        mainPanel.add(serverPanel);
        serverPanel.reshape(9,274,389,92);
        cardTypeList = new List();
        cardTypeList.setFont(new Font("Dialog", Font.PLAIN, 10));
        cardTypePanel.add("Center", cardTypeList);
        cardTypeList.reshape(11,40,369,48);
        accountLabel = new Label("", Label.RIGHT);
        accountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add("North", accountLabel);
        accountLabel.reshape(11,216,160,16);
        acceptCardBox = new Checkbox("");
        acceptCardBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(acceptCardBox);
        acceptCardBox.reshape(11,114,216,24);
        accountField = new TextField(21);
        accountField.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(accountField);
        accountField.reshape(184,216,214,24);
        referenceLabel = new Label("", Label.RIGHT);
        mainPanel.add(referenceLabel);
        referenceLabel.reshape(11,242,160,16);
        referenceField = new TextField(21);
        mainPanel.add(referenceField);
        referenceField.reshape(184,242,214,24);
        serverList = new List();
        serverPanel.add("Center", serverList);
        serverList.reshape(11,52,369,28);
        serverLabel = new Label("");
        serverPanel.add("North", serverLabel);
        serverLabel.reshape(4,18,378,16);
        firstOptionBox = new Checkbox("");
        firstOptionBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(firstOptionBox);
        firstOptionBox.reshape(11,146,216,24);
        secondOptionBox = new Checkbox("");
        secondOptionBox.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(secondOptionBox);
        secondOptionBox.reshape(11,176,216,24);

    Container bottomPanel = new Panel();
	bottomPanel.setLayout(new BorderLayout());
	
	bottomPanel.add("North", buttonPanel);
	bottomPanel.add("South", textField);
	
	add("South", bottomPanel);
	// Re-adding moves mainPanel into the Center region. AWT takes a component out of its current
	// parent first, so it is not added twice.
	add("Center", mainPanel);
	
	// Runs after every widget exists, because it sets their labels and loads the first card into
	// them.
	populateFields(context.config);
	
	show();
}

public synchronized void show() {
    this.move(75, 75);
    super.show();
}

public synchronized void wakeUp() {
	notify();
}

void populateFields(MessageBundle settings) {

	// label texts from settings

    focusOrder = new Component[2];
	
	focusOrder[0] = accountField;
	focusOrder[1] = referenceField;
	
	acceptCardBox.setLabel(settings.getString("V_PAYMENT", "1", ""));
	accountLabel.setText(settings.getString("V_PAYMENT", "2", ""));
	referenceLabel.setText(settings.getString("V_PAYMENT", "3", ""));
	firstOptionBox.setLabel(settings.getString("V_PAYMENT", "4", ""));
	secondOptionBox.setLabel(settings.getString("V_PAYMENT", "5", ""));
	serverLabel.setText(settings.getString("V_PAYMENT", "6", ""));
	
	// put the cardTypeList items from settings

	Vector cardTypes = settings.keys("V_CARD TYPE");

	for (int i = 0; i < cardTypes.size(); i++)
		cardTypeList.addItem((String)cardTypes.elementAt(i));
		
	// put the serverList items from settings

	Vector servers = settings.keys("V_PAYMENT SERVER");

	if (servers != null) {
		for (int i = 0; i < servers.size(); i++) {
			serverList.addItem((String)servers.elementAt(i));			
		}
	}
	
	// A programmatic select() posts no LIST_SELECT event, so loadSelected is called directly. With
	// an empty card list, no card is loaded and selectedName stays "".
	if (cardTypeList.countItems() > 0) {
		cardTypeList.select(0);
		cardTypeList.makeVisible(0);
		loadSelected();
	}
		
	// delete payment data for any card type not one from settings

	Vector stored = paymentStore.listLowerCase();
	
	if (stored != null) {
		// Walk a copy, so deleteKey can't shift the elements being walked if the returned list is
		// shared with the store.
		Vector cloneStore = (Vector)stored.clone();
        String s = "";

		for (int i = 0; i < cloneStore.size(); i++) {
            // A stored key is kept only if its lowercase form appears exactly in the settings
            // list. A null settings list deletes every stored key.
            if (cardTypes == null || (s = (String)cloneStore.elementAt(i)) == null || 
					cardTypes.indexOf(s.toLowerCase()) == -1) {
                paymentStore.deleteKey(s);
			}
		}
	}		
}


public boolean handleEvent(Event e) {

	// loadSelected first saves the card that was on screen, then shows the newly selected one.
	if (e.target == cardTypeList && e.id == Event.LIST_SELECT) {
		loadSelected();
		return true;
	}
	else if (e.id == Event.ACTION_EVENT && e.target == confirmDialog) {
		onConfirmResult(e);
		return true;
	}
	else if (e.id == Event.WINDOW_DESTROY) {
		hide();
		return true;
	}

	return super.handleEvent(e);
}

public void onConfirmResult(Event e) {
	if (confirmDialog != null) {
		confirmDialog.close();
		confirmDialog = null;
	}

	// Answer 0 means save. Any other answer just drops the confirm dialog, and the edits stay in
	// the store unsent.
	if (((Integer)e.arg).intValue() == 0) {
		if (saveRecord())
			closeDialog();
	}
}

public void onSecondAction() {
	// Verify that saving is wanted

	if (confirmDialog == null) {
		// onConfirmResult sets confirmDialog to null, so a new one is normally built on each
		// request.
		confirmDialog = new ChoiceDialog(owner, "Confirm", false, "To save the change?", this);
	}
	else
		confirmDialog.show(true);
}

public boolean saveRecord() {
	setMessage("Saving...");
 
	// Write the card on screen into the store first; otherwise its latest edits would not reach
	// saveTable.
	saveSelected();  // keep the edits of the current card
	
	boolean status = false;

    // The GENERAL "22" setting defaults to "1". Any other value skips the host call, so status
    // stays false and the error message is shown.
    if (context.config.getString("GENERAL", "22", "1").equals("1")) {
        // saveTable returns 0 on success.
        status = (paymentStore.saveTable(context.getHost(), vendor.getPort(), (String)vendor.getSetting("1", ""), vendor.password) == 0);
    }

	if (status) {
		setMessage("Records saved");  
	}
	else {
		setMessage("ERROR: couldn't save");
	}
	
	return status;
}

/**
 * A checked box stores the card; an unchecked box removes its record. An empty selectedName means
 * no card has been loaded yet, so nothing is written.
 */
public void saveSelected() {
	if (selectedName != null && selectedName.length() > 0) {
	
 		// save entry if checked or delete if unchecked

			if (acceptCardBox.getState()) {
			boolean option1 = firstOptionBox.getState();
			boolean option2 = secondOptionBox.getState();
			String requiredFlag = "";
			
			// Flag encoding: "1" first option, "2" second, "3" both, "" neither. loadSelected
			// decodes the same values.
			if (option1 && option2)
				requiredFlag = "3";
			else if (option1)
				requiredFlag = "1";
			else if (option2)
				requiredFlag = "2";
			
			// Null when no server row is selected.
			String server = serverList.getSelectedItem();

			paymentStore.saveLines(selectedName, accountField.getText(), referenceField.getText(), server, requiredFlag);
		}
		else
			paymentStore.deleteKey(selectedName);
	}
}

void loadSelected() {
	if (selectedName != null && selectedName.length() > 0) {
		// Save the previous card before switching to another one

		String newName = cardTypeList.getSelectedItem();

	 	// Re-selecting the same card returns early, so the form isn't reset and the edits on
	 	// screen are kept.
	 	if (selectedName.equals(newName))
	 		return;
	 	else
	 		saveSelected();
	}
	
	// Clear the form first, so values of the previous card don't carry over to a card with no
	// record.
	int index = serverList.getSelectedIndex();
	
	if (index != -1)
		serverList.deselect(index);
		
 	acceptCardBox.setState(false);
 	firstOptionBox.setState(false);
 	secondOptionBox.setState(false);
 	accountField.setText("");
 	referenceField.setText("");
 	
 	// load into options as selected

	selectedName = cardTypeList.getSelectedItem();
	
	Vector cards = paymentStore.listLowerCase();
	
	// Compared exactly against the lowercased stored names.
	if (cards != null && cards.indexOf(selectedName) != -1) {
		acceptCardBox.setState(true);
	}
	
	// hide options if no option needed
	
	String opt = paymentStore.getCardFormat(selectedName);
	
	// An empty card format hides all detail widgets and leaves only the accept box. The early
	// return skips loading stored details.
	if (opt != null && opt.length() > 0) {
		firstOptionBox.show();
		secondOptionBox.show();
		accountField.show();
		referenceField.show();
		accountLabel.show();
		referenceLabel.show();
		serverPanel.show();
	}
	else {
		firstOptionBox.hide();
		secondOptionBox.hide();
		accountField.hide();
		referenceField.hide();
		accountLabel.hide();
		referenceLabel.hide();
		serverPanel.hide();
		
		return;
	}
	
	if (cards != null && cards.indexOf(selectedName) != -1) {
		// Decodes the flag written by saveSelected; "3" checks both boxes.
		String requiredFlag = paymentStore.getRequiredFlag(selectedName);
		
		if (requiredFlag.equals("1") || requiredFlag.equals("3"))
			firstOptionBox.setState(true);
		if (requiredFlag.equals("2") || requiredFlag.equals("3"))
			secondOptionBox.setState(true);
	
		accountField.setText(paymentStore.getAccount(selectedName));	
		referenceField.setText(paymentStore.getReference(selectedName));	
		
		String paymentServer = paymentStore.getServer(selectedName);
		
		// The server must equal a list item exactly. With no match, no server is selected.
		if (paymentServer != null && paymentServer.length() > 0) {
			for (int i = 0; i < serverList.countItems(); i++) {
				if (paymentServer.equals(serverList.getItem(i))) {
					serverList.select(i);
					serverList.makeVisible(i);
					break;
				}
			}
		}
	}

}
}
