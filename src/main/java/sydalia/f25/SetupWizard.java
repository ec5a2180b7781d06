/*
 * Runs an administrator window that, once a login succeeds, lists the vendor accounts fetched from
 * the applet's host server and opens a VendorDialog to create, modify or delete one. The vendor
 * and password menu items start disabled. login() opens an AdminLoginDialog, and its String action
 * result reaches handleLoginState; on status '2' that method stores the user name, password,
 * server and port, then enables the vendor items and reloads the list. VendorDialog reads
 * operation, selectedVendor and the credentials from this window, and posts String action events
 * back here, which trigger a list refresh.
 */
package sydalia.f25;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.NetClient;
import sydalia.widgets.InfoFrame;

public class SetupWizard extends InfoFrame implements Codes {
	Color bgColor;
	Panel panel;
	char recordType = 'V';
	/**
	 * Holds 'N', 'M' or 'D' and is set just before each VendorDialog is built; that dialog's
	 * constructor and onConfirm switch on it.
	 */
	char operation;
	String[] vendorNames;
	/**
	 * Holds the first space-delimited token of the selected list row, or null when no row is
	 * selected; VendorDialog.loadRecord sends it to the server as the record key.
	 */
	String selectedVendor;
	double factor;
	VendorDialog dialog;
	/**
	 * Static, so it keeps its value across wizard instances: ' ' before any login attempt,
	 * otherwise the first character of the last login status ('2' means logged in, '0' and '1'
	 * disable the vendor items).
	 */
	public static char loginState = ' ';
	public String userName;
	public String password;
	public String server;
	/**
	 * Taken from the PortNumber parameter in login(), then possibly replaced by the port in a
	 * successful login status; every NetClient connection made here and in VendorDialog uses it.
	 */
	public int port;
	public ConfiguredApplet host;

	public static boolean exiting = false;

	Menu configureMenu;
	Menu vendorsMenu;
	MenuItem vendorListItem;
	MenuItem vendorNewItem;
	MenuItem vendorModifyItem;
	MenuItem vendorDeleteItem;
	MenuItem changePasswordItem;
	MenuItem exitItem;
	Menu helpMenu;
	MenuItem helpContentsItem;

	List vendorList;
	Button loginButton;

	public SetupWizard(ConfiguredApplet host, double factor) {
		super("ObjectNet - iShopping Account Setup Wizard");
		this.host = host;
		this.bgColor = Color.white;
		this.server = this.host.getHost();
		this.factor = factor;

		// No layout manager while the list and button are added, so they keep the places their
		// reshape calls give them; the BorderLayout set below places only the status line.
		setLayout(null);
		// addNotify creates the native peer first, so insets() returns the real border sizes used
		// by the sizing below.
		addNotify();
		resize(insets().left + insets().right + 594,
				insets().top + insets().bottom + 300);

		vendorList = new List();
		add(vendorList);
		vendorList.reshape(insets().left + 172, insets().top + 57,
				376, 170);

		loginButton = new Button("List of Current Accounts");

		add(loginButton);
		loginButton.reshape(insets().left + 171, insets().top + 16,
				378, 32);

		MenuBar bar = new MenuBar();
		configureMenu = new Menu("Configure");

		vendorsMenu = new Menu("Vendors");
		vendorsMenu.add(vendorListItem = new MenuItem("List"));
		vendorsMenu.addSeparator();
		vendorsMenu.add(vendorNewItem = new MenuItem("New"));
		vendorsMenu.add(vendorModifyItem = new MenuItem("Modify"));
		vendorsMenu.add(vendorDeleteItem = new MenuItem("Delete"));

		configureMenu.add(vendorsMenu);

		configureMenu.addSeparator();
		configureMenu.add(changePasswordItem = new MenuItem("Change Password"));

		configureMenu.addSeparator();
		configureMenu.add(exitItem = new MenuItem("Exit"));

		bar.add(configureMenu);
		helpMenu = new Menu("Help");
		helpMenu.add(helpContentsItem = new MenuItem("Contents"));
		bar.add(helpMenu);

		setMenuBar(bar);

		setLayout(new BorderLayout());
		add("South", display);
		display.setBackground(bgColor);
		vendorList.setBackground(bgColor);
		vendorList.setFont(new Font("Courier", Font.PLAIN, 14));
		setBackground(bgColor);

		disableVendorButtons(); // only activate after successful login
	}

	// pre show() adjustments
	public synchronized void show() {
		// The label changes only after a login attempt that did not succeed; a blank state (no
		// attempt yet) keeps the original label.
		if (SetupWizard.loginState != '2' && SetupWizard.loginState != ' ') {
			loginButton.setLabel("Click here to Login");
		}
		move(50, 50);
		super.show();
		requestFocus();
	}

	public void login() {
		try {
			// A missing or non-numeric PortNumber parameter makes the Integer constructor throw,
			// and the fixed default port is used instead.
			port = (new Integer(host.getParameter("PortNumber"))).intValue();
		} catch (Exception e) {
			port = 30006;
		}
		// The dialog reports its result back as an action event with a String argument, which goes
		// to handleLoginState.
		new AdminLoginDialog(this, "Administrator Login", null,
				"Submit", "Cancel",
				true, true, "ADMINISTRATOR", server, port, false);
	}

	void noChange() {
	}

	void disableChangePassword() {
		changePasswordItem.disable();
	}

	void enableVendorNew() {
		vendorListItem.enable();
		vendorNewItem.enable();
	}

	void disableVendorNew() {
		vendorListItem.disable();
		vendorNewItem.disable();
	}

	void enableVendorModify() {
		vendorModifyItem.enable();
		vendorDeleteItem.enable();
	}

	void disableVendorModify() {
		vendorModifyItem.disable();
		vendorDeleteItem.disable();
	}

	void enableVendorButtons() {
		noChange();
		enableVendorNew();
		enableVendorModify();
	}

	/**
	 * Also disables Change Password, and enableVendorButtons does not enable it again.
	 */
	void disableVendorButtons() {
		disableChangePassword();
		disableVendorNew();
		disableVendorModify();
	}

	// post login adjustments
	void showLoggedIn() {
		enableVendorButtons();
		refreshVendorList();
	}

	public boolean handleEvent(Event evt) {
		// A single click only records the selection; a double click arrives through action() as an
		// action event on the list and opens the modify dialog.
		if (evt.id == Event.LIST_SELECT && evt.target == vendorList) {
			updateSelectedVendor();
			return true;
		} else if (evt.id == Event.WINDOW_DESTROY) {
			exit();
			return true;
		}
		return super.handleEvent(evt);
	}

	public boolean action(Event evt, Object arg) {
		if (evt.target == vendorList) { // load selected
			onVendorSelected();
			return true;
		} else if (evt.target == loginButton) {
			// Once the state is '2' the button shows the licence summary set by loadVendors, and
			// clicking it does nothing.
			if (SetupWizard.loginState != '2') {
				login();
			}
			return true;
		} else if (evt.target instanceof MenuItem) {
			if (evt.target == helpContentsItem) {
				showHelp("acc_setup_content.html");
				return true;
			} else if (evt.target == changePasswordItem) {
				onChangePassword();
				return true;
			}
			if (evt.target == vendorListItem) {
				refreshVendorList();
				return true;
			} else if (evt.target == vendorNewItem) {
				newVendor();
				return true;
			} else if (evt.target == vendorModifyItem) {
				// Modify and Delete need a row already chosen through a list click; without one,
				// only a status message is shown.
				if (selectedVendor != null)
					modifyVendor();
				else
					showSelectRecordMessage();
				return true;
			} else if (evt.target == vendorDeleteItem) {
				if (selectedVendor != null)
					deleteVendor();
				else
					showSelectRecordMessage();
				return true;
			} else if (evt.target == exitItem) {
				exit();
				return true;
			}
		} else if (arg instanceof String) {
			if (evt.target instanceof VendorDialog) {
				refreshAfterDialog((String) arg);
				return true;
			} else if (evt.target instanceof AdminLoginDialog) {
				handleLoginState((String) arg);
				return true;
			}
		}
		return super.action(evt, arg);
	}

	void showSelectRecordMessage() {
		setText("Must select one record");
	}

	public void onChangePassword() {
	}

	public void refreshVendorList() {
		if (loadVendors()) {
			// Modify and Delete stay enabled only when the reloaded list has at least one row.
			if (vendorList.countItems() > 0) {
				enableVendorModify();
			} else
				disableVendorModify();
		} else { // failure
			setText("Error: couldn't retrieve list of vendors, server may be down");
			disableVendorModify();
		}
	}

	public void newVendor() {
		setText("Initialize...");
		recordType = 'V';
		operation = 'N';
		// VendorDialog's constructor reads operation and selectedVendor, so both must be set
		// before the dialog is built.
		dialog = new VendorDialog(this, "New vendor record",
			"Ok", "Cancel", null, true);
		setText("");
	}

	public void modifyVendor() {
		setText("Retrieving...");
		recordType = 'V';
		operation = 'M';
		dialog = new VendorDialog(this, "Modify vendor record",
			"Ok", "Cancel", null, true);
		setText("");
	}

	public void deleteVendor() {
		setText("Retrieving...");
		recordType = 'V';
		operation = 'D';
		dialog = new VendorDialog(this, "Delete vendor record",
			"Ok", "Cancel", null, true);
		setText("");
	}

	public void exit() {
		exiting = true;
		hide();
		host.destroy();
	}

	void refreshAfterDialog(String which) {
		refreshVendorList();
	}

	void handleLoginState(String status) {
		// The status is a tab-separated string whose first field starts with the state character;
		// for '2' the next fields are user name, password, server and port, so "2\tu\tp\th\t30010"
		// sets port to 30010.
		SetupWizard.loginState = status.charAt(0);
		switch (SetupWizard.loginState) {
			case '2': {
				StringTokenizer st = new StringTokenizer(status, "\t", false);
				if (st.hasMoreElements())
					st.nextToken();
				// Missing fields become empty strings rather than null.
				userName = st.hasMoreElements() ? st.nextToken() : "";
				password = st.hasMoreElements() ? st.nextToken() : "";
				server = st.hasMoreElements() ? st.nextToken() : "";
				try {
					// An empty or non-numeric port field throws, and the exception is swallowed,
					// so port keeps the value login() gave it.
					port = new Integer(st.hasMoreElements() ? st.nextToken() : "").intValue();
				} catch (Exception e) {
				}
				showLoggedIn();
			}
				break;
			// Any other state character changes nothing beyond loginState itself.
			case '0':
			case '1':
				disableVendorButtons();
				break;
		}
	}

	void onVendorSelected() {
		setText("Retrieving...");
		updateSelectedVendor();
		if (selectedVendor != null) {
			modifyVendor();
		} else {
			setText("");
		}
	}

	void updateSelectedVendor() {
		selectedVendor = vendorList.getSelectedItem();
		if (selectedVendor != null) {
			// Rows begin with the vendor name followed by other columns, so "acme 12 active"
			// yields "acme"; a row with no space, or one that starts with a space (pos 0), is kept
			// whole.
			int pos = selectedVendor.indexOf(' ');
			if (pos > 0)
				selectedVendor = selectedVendor.substring(0, pos);
		}
	}

	boolean loadVendors() {
		setText("Retrieving vendors...");
		// Every existing row is cleared first, so a failed fetch leaves the list empty.
		vendorList.delItems(0, vendorList.countItems() - 1);
		NetClient conn = new NetClient(host.getHost(), port,
			userName, password);
		// connect() and sendCommand() return 0 on success; any other value goes to the matching
		// failure message.
		if (conn.connect() == 0) {
			if (conn.sendCommand(5, "%VENDOR%") == 0) {
				try {
					// The reply is a Vector of row strings followed by an Integer licence total;
					// with 7 rows and a total of 10, the button reads used=7 and available=3.
					Vector v = (Vector) conn.reader.readObject();
					int max = (Integer) conn.reader.readObject();
					for (int i = 0; i < v.size(); i++) {
						vendorList.addItem((String) v.elementAt(i));
					}
					conn.disconnect();
					loginButton.setLabel("Total # licenses = " + max + "  (used=" +
						v.size() + ",  available=" + (max - v.size()) + ")");
					setText(""); // set back to normal
					return true;
				} catch (Exception e) {
					setText("Connection dropped");
				}
			} else {
				setText("Command failed");
			}
			// The success path already closed the connection before returning.
			conn.disconnect();
		} else
			setText("Connection failed");
		return false;
	}

	public void showHelp(String name) {
		// Help pages are resolved under help/webmall/ on the host, and a null URL means no page
		// could be built.
		URL url = host.buildUrl(false, false, "help/webmall/" + name);
		if (url != null)
			host.showDocumentInTarget(url, "OtDisplayFrame");
		else
			setText("No help found");
	}
}
