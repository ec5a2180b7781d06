package sydalia.f25;

import java.awt.BorderLayout;
import java.awt.Event;
import java.util.Date;

import sydalia.f1.a;
import sydalia.f1.s;
import sydalia.f2.b;
import sydalia.f21.g;
import sydalia.f21.v;
import sydalia.f21.x;

/**
 * Edit dialog for one vendor record. The wizard's operation must be set to 'N', 'M' or 'D' before
 * construction. Any other value leaves the dialog unshown.
 */
public class VendorDialog extends a {
	SetupWizard wizard;
	s confirmDialog;
	k form;
	x record = new x();
	v options = new v();

	public VendorDialog(SetupWizard wizard, String title,
		String OKString, String CancelString, String statusMessage, boolean modal) {
		super(wizard, title, modal, (String) statusMessage, OKString, CancelString);
		this.wizard = wizard;

		form = new k();

		setLayout(null);
		addNotify();
		resize(insets().left + insets().right + 700,
				insets().top + insets().bottom + 450);
		setLayout(new BorderLayout());
		add("North", form);
		add("Center", D);
		add("South", J);
		setResizable(true);

		switch (wizard.operation) {
			case 'N':
				initNewRecord();
				show();
				A("Fill in all fields then click <OK> to create new account");
				break;
			case 'M':
				if (loadRecord()) {
					show();
					A("Make any changes then click <OK> to update this account");
				} else {
					// The dialog opens even when loading fails, so the failure text is visible.
					show();
					A("FAILED. check WebMall log file");
				}
				break;
			case 'D':
				if (loadRecord()) {
					form.u(
						"This program only remove this account from system database\n" +
							"You must remove all files/folders for this account manually in\n" +
							"Public,Private and Accounting folders (folder1,folder2,folder3)");
					A("Click <OK> to remove this account");
					show();
				} else {
					show();
					A("FAILED. check WebMall log file");
				}
				break;
		}
	}

	void initNewRecord() {
		record.Ǉ = "";
		record.ļ("1", "");
		record.ļ("2", new Integer(wizard.port));
		record.ļ("3", "");
		record.ļ("5", new String("http://www."));
		record.ļ("6", new String("http://www."));
		record.ļ("7", new String(""));
		record.ļ("8", new Character('T'));
		record.ļ("9", new Date());
		record.ļ("10", new Date());
		record.ļ("11", new Integer(3));
		record.ļ("12", "usd");
		options.ī("1", "");
		options.ī("2", "");
		options.ī("3", "");
		options.ĩ(new g());
	}

	// load currently selected record from database
	public boolean loadRecord() {
		boolean result;
		String vendor = wizard.selectedVendor;

		result = false;
		A("Retrieving " + vendor + "...");

		b conn = new b(wizard.host.đ(), wizard.port,
			wizard.userName, wizard.password);
		if (conn.J() == 0) {
			// Sends the vendor name, discards the first reply object, then reads the record and
			// the options. Both reads must return 0, and any exception yields false.
			if (conn.K(2, "%VENDOR%") == 0) {
				try {
					conn.f.ÿ(vendor);
					conn.f.flush();
					conn.e.Í();
					if (record.d(conn.e) == 0 &&
						options.d(conn.e) == 0) {
						result = true;
					}
				} catch (Exception e) {	}
			}
			conn.I();
		}

		// Key "1" holds the vendor name even after a failed load, so delete can still use it.
		record.ļ("1", vendor);
		return result;
	}

	// pre show() adjustments
	public synchronized void show() {
		getParent().bounds();
		bounds();

		move(50, 50);
		// The form is refilled from the record on every show.
		form.t(record, options);
		super.show();
	}

	public synchronized void wakeUp() {
		notify();
	}

	public void F() {
		if (confirmDialog != null)
			confirmDialog.ğ();
		super.F();
	}

	/**
	 * The confirmation dialog is created once and reused. Its answer arrives in handleEvent.
	 */
	public void C() {
		if (confirmDialog == null)
			confirmDialog = new s(wizard, "Confirm", false, "To update?", this);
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
		// Only an answer of 0 acts. Other answers leave the dialog as is.
		switch (((Integer) event.arg).intValue()) {
			case 0:
				int rc = -1;

				switch (wizard.operation) {
					case 'D':
						if ((rc = deleteRecord()) == 0) {
							// Posting "C" makes the wizard reload its vendor list.
							wizard.postEvent(new Event(this, Event.ACTION_EVENT, "C"));
						}
						break;
					case 'M':
						if ((rc = saveRecord()) == 0) {
							wizard.host.Ę(
								(String) record.ú("6", ""),
								"OtDisplayFrame");
						}
						break;
					case 'N':
						if ((rc = saveRecord()) == 0) {
							wizard.postEvent(new Event(this, Event.ACTION_EVENT, "C"));
							wizard.host.Ę(
								(String) record.ú("6", ""),
								"OtDisplayFrame");
						}
						break;
				}
				// The dialog closes only on success. On failure it stays open with the error
				// shown.
				if (rc == 0) {
					F();
				}
		}
	}

	// save currently selected record to database
	public int saveRecord() {
		int rc = -1;
		String msg;

		A("Validating...");
		// A null message means the form is valid. Otherwise nothing is sent and rc stays -1.
		msg = form.s(record, options);

		if (msg == null) {
			A("Saving...");
			b conn = new b(wizard.host.đ(), wizard.port,
				wizard.userName, wizard.password);
			if (conn.J() == 0) {
				if (conn.K(0, "%VENDOR%") == 0) {
					try {
						// Write order is k.ħ, k.Ĩ, record, options. The server then replies with
						// one Integer result code.
						conn.f.ÿ(k.ħ);
						conn.f.ÿ(k.Ĩ);
						record.W(conn.f);
						options.W(conn.f);
						conn.f.flush();
						if ((rc = ((Integer) conn.e.Í()).intValue()) == 0)
							msg = "Record saved";
						else
							msg = "Record not saved, error = " + rc + ", check Webmall log file";
					} catch (Exception e) {	msg = ("Connection dropped, check Webmall log file"); }
				} else
					msg = ("Command failed, check Webmall log file");
				conn.I();
			} else
				msg = ("Connection failed");
		}
		A(msg);
		wizard.j(msg);
		return rc;
	}

	public int deleteRecord() {
		int rc = -1;
		String msg;

		A("Deleting...");
		// This validation message is shown only when key "1" is empty. Otherwise the server
		// outcome replaces it.
		msg = form.s(record, options);

		String vendor;

		vendor = (String) record.ú("1", ""); // might not agree with DB if changed by user

		// Nothing is sent for an empty name, and rc stays -1.
		if (vendor != null && vendor.length() > 0) {
			b conn = new b(wizard.host.đ(), wizard.port,
				wizard.userName, wizard.password);
			if (conn.J() == 0) {
				if (conn.K(3, "%VENDOR%") == 0) {
					try {
						conn.f.ÿ(vendor);
						conn.f.flush();
						if ((rc = ((Integer) conn.e.Í()).intValue()) == 0)
							msg = "Record deleted";
						else
							msg = "Failed, check Webmall log file";
					} catch (Exception e) {	msg = ("Connection dropped, check Webmall log file"); }
				} else
					msg = ("Command failed, check Webmall log file");
				conn.I();
			} else
				msg = ("Connection failed");
		}
		A(msg);
		wizard.j(msg);
		return rc;
	}
}
