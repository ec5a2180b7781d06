/*
 * Shows one vendor account in an AccountPanel form and, after the user confirms, creates, updates
 * or deletes that account on the server through NetClient. The constructor switches on the
 * wizard's operation code: 'N' fills in starting values, while 'M' and 'D' first fetch the
 * selected vendor's settings and options. Each case then calls show(), which copies record and
 * options into the form. The second button opens a ChoiceDialog, whose answer reaches onConfirm;
 * onConfirm saves or deletes by the same code and closes the dialog only when the server returns
 * 0.
 */
package sydalia.f25;

import java.awt.BorderLayout;
import java.awt.Event;
import java.util.Date;

import sydalia.io.NetClient;
import sydalia.order.Address;
import sydalia.order.ProviderOptions;
import sydalia.order.SettingsStore;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;

public class VendorDialog extends ButtonDialog {
	SetupWizard wizard;
	ChoiceDialog confirmDialog;
	AccountPanel form;
	SettingsStore record = new SettingsStore();
	ProviderOptions options = new ProviderOptions();

	public VendorDialog(SetupWizard wizard, String title,
		String ok, String cancel, String btn1, boolean modal) {
		super(wizard, title, modal, btn1, ok, cancel);
		this.wizard = wizard;

		form = new AccountPanel();

		setLayout(null);
		addNotify();
		resize(insets().left + insets().right + 700,
				insets().top + insets().bottom + 450);
		setLayout(new BorderLayout());
		add("North", form);
		add("Center", buttonPanel);
		add("South", textField);
		setResizable(true);

		switch (wizard.operation) {
			case 'N':
				initNewRecord();
				show();
				setMessage("Fill in all fields then click <OK> to create new account");
				break;
			case 'M':
				if (loadRecord()) {
					show();
					setMessage("Make any changes then click <OK> to update this account");
				} else {
					show();
					setMessage("FAILED. check WebMall log file");
				}
				break;
			case 'D':
				if (loadRecord()) {
					form.setNotes(
						"This program only remove this account from system database\n" +
							"You must remove all files/folders for this account manually in\n" +
							"Public,Private and Accounting folders (folder1,folder2,folder3)");
					setMessage("Click <OK> to remove this account");
					show();
				} else {
					show();
					setMessage("FAILED. check WebMall log file");
				}
				break;
		}
	}

	/**
	 * Fills record and options with starting values before show() copies them into the form;
	 * setting "2" starts as the wizard's current port.
	 */
	void initNewRecord() {
		record.password = "";
		record.putSetting("1", "");
		record.putSetting("2", new Integer(wizard.port));
		record.putSetting("3", "");
		record.putSetting("5", new String("http://www."));
		record.putSetting("6", new String("http://www."));
		record.putSetting("7", new String(""));
		record.putSetting("8", new Character('T'));
		record.putSetting("9", new Date());
		record.putSetting("10", new Date());
		record.putSetting("11", new Integer(3));
		record.putSetting("12", "usd");
		options.putOption("1", "");
		options.putOption("2", "");
		options.putOption("3", "");
		options.setAddress(new Address());
	}

	// load currently selected record from database
	public boolean loadRecord() {
		boolean result;
		String vendor = wizard.selectedVendor;

		result = false;
		setMessage("Retrieving " + vendor + "...");

		NetClient conn = new NetClient(wizard.host.getHost(), wizard.port,
			wizard.userName, wizard.password);
		if (conn.connect() == 0) {
			// After command 2 the vendor name is written; the first reply object is read and
			// discarded, and the fetch counts as successful only if the settings and then the
			// options both read back with 0.
			if (conn.sendCommand(2, "%VENDOR%") == 0) {
				try {
					conn.writer.writeObject(vendor);
					conn.writer.flush();
					conn.reader.readObject();
					if (record.readRecord(conn.reader) == 0 &&
						options.readRecord(conn.reader) == 0) {
						result = true;
					}
				} catch (Exception e) {	}
			}
			conn.disconnect();
		}

		// The vendor name is put into setting "1" even when the fetch failed, so the form and a
		// later delete still carry the selected name.
		record.putSetting("1", vendor);
		return result;
	}

	// pre show() adjustments
	public synchronized void show() {
		getParent().bounds();
		bounds();

		move(50, 50);
		form.populate(record, options);
		super.show();
	}

	/**
	 * notify needs this dialog's monitor, which the synchronized modifier provides; it wakes one
	 * thread waiting on the dialog.
	 */
	public synchronized void wakeUp() {
		notify();
	}

	public void closeDialog() {
		// Closes the confirmation window as well, so it does not outlive the dialog it answers
		// for.
		if (confirmDialog != null)
			confirmDialog.close();
		super.closeDialog();
	}

	public void onSecondAction() {
		// The confirmation window is built once and shown again afterwards, so its answers always
		// come from the object that handleEvent compares against.
		if (confirmDialog == null)
			confirmDialog = new ChoiceDialog(wizard, "Confirm", false, "To update?", this);
		else
			confirmDialog.show(true);
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.ACTION_EVENT && evt.target == confirmDialog) {
			onConfirm(evt);
			return false;
		} else if (evt.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return super.handleEvent(evt);
	}

	public void onConfirm(Event event) {
		// Only answer 0 acts; any other answer leaves the dialog open and unchanged.
		switch (((Integer) event.arg).intValue()) {
			case 0:
				int rc = -1;

				switch (wizard.operation) {
					case 'D':
						if ((rc = deleteRecord()) == 0) {
							// The String "C" reaches the wizard's action() as a VendorDialog
							// result, which reloads the vendor list.
							wizard.postEvent(new Event(this, Event.ACTION_EVENT, "C"));
						}
						break;
					case 'M':
						if ((rc = saveRecord()) == 0) {
							wizard.host.showDocumentByPathInTarget(
								(String) record.getSetting("6", ""),
								"OtDisplayFrame");
						}
						break;
					case 'N':
						if ((rc = saveRecord()) == 0) {
							wizard.postEvent(new Event(this, Event.ACTION_EVENT, "C"));
							wizard.host.showDocumentByPathInTarget(
								(String) record.getSetting("6", ""),
								"OtDisplayFrame");
						}
						break;
				}
				// rc stays -1 when the operation fails or the code matches no case, so the dialog
				// stays open and the user can try again.
				if (rc == 0) {
					closeDialog();
				}
		}
	}

	// save currently selected record to database
	public int saveRecord() {
		int rc = -1;
		String msg;

		setMessage("Validating...");
		// collect returns null when the form validates; otherwise it returns an error text, which
		// is shown instead of saving.
		msg = form.collect(record, options);

		if (msg == null) {
			setMessage("Saving...");
			NetClient conn = new NetClient(wizard.host.getHost(), wizard.port,
				wizard.userName, wizard.password);
			if (conn.connect() == 0) {
				if (conn.sendCommand(0, "%VENDOR%") == 0) {
					try {
						// Write order is AccountPanel.lastPartition, AccountPanel.defaultName, record,
						// options. The server then replies with one Integer result code.
						conn.writer.writeObject(AccountPanel.lastPartition);
						conn.writer.writeObject(AccountPanel.defaultName);
						record.writeRecord(conn.writer);
						options.writeRecord(conn.writer);
						conn.writer.flush();
						// The server answers with one Integer; 0 means saved, and any other value
						// is shown as the error code and returned.
						if ((rc = ((Integer) conn.reader.readObject()).intValue()) == 0)
							msg = "Record saved";
						else
							msg = "Record not saved, error = " + rc + ", check Webmall log file";
					} catch (Exception e) {	msg = ("Connection dropped, check Webmall log file"); }
				} else
					msg = ("Command failed, check Webmall log file");
				conn.disconnect();
			} else
				msg = ("Connection failed");
		}
		setMessage(msg);
		wizard.setText(msg);
		return rc;
	}

	public int deleteRecord() {
		int rc = -1;
		String msg;

		setMessage("Deleting...");
		// The name sent is the one now in the form, not necessarily the one loaded; if that name
		// is empty nothing is sent, rc stays -1 and collect's message is shown.
		msg = form.collect(record, options);

		String vendor;

		vendor = (String) record.getSetting("1", ""); // might not agree with DB if changed by user

		if (vendor != null && vendor.length() > 0) {
			NetClient conn = new NetClient(wizard.host.getHost(), wizard.port,
				wizard.userName, wizard.password);
			if (conn.connect() == 0) {
				if (conn.sendCommand(3, "%VENDOR%") == 0) {
					try {
						conn.writer.writeObject(vendor);
						conn.writer.flush();
						// Only a reply of 0 counts as deleted; the result code is returned so
						// onConfirm can decide whether to close.
						if ((rc = ((Integer) conn.reader.readObject()).intValue()) == 0)
							msg = "Record deleted";
						else
							msg = "Failed, check Webmall log file";
					} catch (Exception e) {	msg = ("Connection dropped, check Webmall log file"); }
				} else
					msg = ("Command failed, check Webmall log file");
				conn.disconnect();
			} else
				msg = ("Connection failed");
		}
		setMessage(msg);
		wizard.setText(msg);
		return rc;
	}
}
