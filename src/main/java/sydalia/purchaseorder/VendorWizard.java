/*
 * Main window of the vendor tool: once a login passes it lists unprocessed or processed purchase
 * orders from a RemoteDatabase and lets the user process, view, print and export them. The action
 * button calls openLogin, which loads the vendor settings and opens a modal LoginDialog. That
 * dialog posts an action event whose string argument is its login status; action passes it to
 * handleLoginState, and status '2' runs initialize, which builds remoteDb and fills the list.
 * listMode picks which list is shown and whether a double-click processes or views an order.
 * printMode decides whether a finished PurchaseOrderDialog also opens the order's HTML page.
 */
package sydalia.purchaseorder;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.net.URL;

import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;
import sydalia.order.CategoryList;
import sydalia.order.OrderTotals;
import sydalia.order.RemoteDatabase;
import sydalia.order.SettingsStore;
import sydalia.util.FormatUtils;
import sydalia.widgets.InfoFrame;

public class VendorWizard extends InfoFrame
{
	/**
	 * exportOrders builds its server path from this name, while downloadExportFile spells
	 * "download.txt" out, so the two must stay equal.
	 */
	static final String downloadFileName = "download.txt";
	ConfiguredApplet applet;
	SettingsStore vendor = new SettingsStore();

	// Fields
	int pendingCount;
	/**
	 * 0 shows unprocessed orders and 1 shows processed ones; the value is passed to loadNames,
	 * getName and getDate, and retrieve uses it to choose between processing and viewing.
	 */
	int listMode;
	/**
	 * 0 opens the order page automatically in removeSelectedItem; 1 leaves printing to the Print
	 * menu item.
	 */
	int printMode;
	public Color backgroundColor = Color.white;
	/**
	 * Static, so it stays set after the frame is hidden; it is set true just before applet.destroy
	 * and reset to false by each new frame.
	 */
	public static boolean exiting;


	// Member objects
	CategoryList categoryList;
	/**
	 * Stays null until initialize runs after a passed login; before then the list is empty and the
	 * order menus are disabled.
	 */
	RemoteDatabase remoteDb;
	OrderTotals selectedOrder;
	/**
	 * Holds ' ' before any login, otherwise the first character of the status from LoginDialog:
	 * '0' closed without login, '1' rejected or server error, '2' passed, '3' a password field was
	 * blank.
	 */
	public static char loginState = ' ';
	static LoginDialog loginDialog = null;

	Font romanFont = new Font("Roman", Font.PLAIN, 12);;
	Font courierBoldFont = new Font("Courier", Font.BOLD, 14);

	MenuBar menuBar;
	Menu fileMenu,
	listingModeMenu,
	autoPrintMenu,
	windowMenu,
	helpMenu;
	MenuItem processItem,
	viewItem,
	exportNewItem,
	exportCurrentItem,
	downloadItem,
	unprocessedItem,
	processedItem,
	printWhenProcessedItem,
	printManualItem,
	printItem,
	exitItem,
	refreshItem,
	contentsItem,
	aboutItem;

	List orderList;
	Button actionButton;
	Label listLabel, printLabel, statusCaption;
	Panel bottomPanel;

	public VendorWizard(ConfiguredApplet applet) {
		super("Vendor Wizard by Sample Software Co.");
		this.applet = applet;

		// No layout manager while the list, button and labels are added, so they keep the places
		// their reshape calls give them; the BorderLayout set below places only the status line.
		setLayout(null);

		// Creates the peer first, so insets() returns the frame's real border sizes for the resize
		// and reshape calls below.
		addNotify();
		resize(insets().left + insets().right + 565,insets().top +
			insets().bottom + 325);

		// order list and action button
		orderList = new List();
		add(orderList);
		orderList.reshape(insets().left+242,insets().top+56,303,136);

		actionButton = new Button("");
		add(actionButton);
		// The button sits just above the list, both 303 wide and starting at x 242.
		actionButton.reshape(insets().left+242,insets().top+32,303,22);

		menuBar = new MenuBar();
		fileMenu = new Menu("File");
		fileMenu.add(processItem = new MenuItem("Process Customer Order"));
		fileMenu.add(viewItem = new MenuItem("View"));
		fileMenu.addSeparator();
		fileMenu.add(exportNewItem = new MenuItem("Export New"));
		fileMenu.add(exportCurrentItem = new MenuItem("Export Current"));
		fileMenu.add(downloadItem = new MenuItem("Download Export File"));
		fileMenu.addSeparator();

		listingModeMenu = new Menu("Select Listing Mode");
		listingModeMenu.add(unprocessedItem = new MenuItem("Unprocessed customer order"));
		listingModeMenu.add(processedItem = new MenuItem("Processed customer order"));
		fileMenu.add(listingModeMenu);
		fileMenu.addSeparator();

		autoPrintMenu = new Menu("Auto Print Setting");
		autoPrintMenu.add(printWhenProcessedItem = new MenuItem("Print PO - when processed"));
		autoPrintMenu.add(printManualItem = new MenuItem("Print PO - manually"));
		fileMenu.add(autoPrintMenu);
		fileMenu.add(printItem = new MenuItem("Print"));
		fileMenu.addSeparator();
		fileMenu.add(exitItem = new MenuItem("Exit"));
		menuBar.add(fileMenu);

		windowMenu = new Menu("Window");
		windowMenu.add(refreshItem = new MenuItem("Refresh"));
		menuBar.add(windowMenu);

		helpMenu = new Menu("Help");
		helpMenu.add(contentsItem = new MenuItem("Contents"));
		helpMenu.addSeparator();
		helpMenu.add(aboutItem = new MenuItem("About Shopping Wizard"));
		menuBar.add(helpMenu);
		setMenuBar(menuBar);

		// status bar labels
		bottomPanel = new Panel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));
		bottomPanel.add(statusCaption = new Label("Status:",Label.LEFT));
		statusCaption.setBackground(backgroundColor);
		bottomPanel.add(listLabel = new Label("Unprocessed List,", Label.LEFT));
		listLabel.setFont(new Font("Courier", Font.PLAIN, 12));
		listLabel.setBackground(backgroundColor);
		bottomPanel.add(printLabel = new Label("Auto Print    ", Label.LEFT));
		printLabel.setFont(new Font("Courier", Font.PLAIN, 12));
		printLabel.setBackground(backgroundColor);
		add(bottomPanel);
		bottomPanel.reshape(insets().left,insets().bottom+225,550,20);
		bottomPanel.setBackground(backgroundColor);
		// Switched only after the fixed-position parts are placed; the inherited display line goes
		// to the South edge.
		setLayout(new BorderLayout());
		add("South",display);
		orderList.setBackground(backgroundColor);
		orderList.setFont(new Font("Courier", Font.PLAIN, 14));
		setBackground(backgroundColor);
		exiting = false;
		disableOrderMenus(); // only activate after successful login
	}
	public synchronized void show () {
		// The label is changed only after a login attempt that did not pass; before any attempt
		// (state ' ') the button keeps its empty label.
		if ((loginState != '2') && (loginState != ' ')) {
			actionButton.setLabel("Click here to Login");
		}
		move(50, 50);
		super.show();
		requestFocus();
	}
	public void openLogin()
	{
		// Vendor settings must be loaded before the dialog opens, because LoginDialog writes
		// vendor.password and calls vendor.checkLogin.
		if (vendor.loadVendorDb(applet) == StatusCodes.OK) {
			if ((actionButton != null) && (actionButton.isEnabled())) {
				// The button is disabled while the dialog is open; handleLoginState enables it
				// again for states '0', '1' and '2'.
				actionButton.disable();
			}
			// The dialog shows itself in its constructor, so nothing further is called on it here.
			loginDialog = new LoginDialog(this, applet, vendor, "Vendor Wizard Login", null, "Submit", "Cancel", true, true);
		}
		else
			setText("Can't continue! Vendor file not opened");
	}

	void initialize()
	{
		enableOrderMenus();
		setUnprocessedLabel();
		printLabel.setText("Auto Print");
		printMode = 0;
		setText("Initialize...");
		// Built only after a passed login, because LoginDialog sets vendor.password from the two
		// passwords.
		remoteDb = new RemoteDatabase(applet.getHost(), vendor.getPort(), (String)vendor.getSetting("1", ""), vendor.password);
		refreshList();
	}

	public boolean handleEvent(Event event)
	{
		if(event.id == Event.ACTION_EVENT) {
			// An AWT List posts an action event on a double-click, so double-clicking a row
			// processes or views that order.
			if(event.target == orderList) {
				retrieve();
				return true;
			}
		}
		if(event.id == Event.WINDOW_DESTROY) {
			exiting = true;
			hide();
			applet.destroy();
			return true;
		}
		return super.handleEvent(event);
	}

	void retrieve()
	{
		setText("Retrieving...");
		if(listMode == 0)
			processOrder();
		else
			viewOrder();
		setText("");
	}

	/**
	 * Each row starts with the order name padded with spaces, so the id is the text before the
	 * first space; "A17 ..." gives "A17". Returns "" when nothing is selected or the text has no
	 * space.
	 */
	String selectedId()
	{
		String selectedItem;
		int pos;
		selectedItem = orderList.getSelectedItem();
		if(selectedItem != null) {
			if((pos = selectedItem.indexOf(' ')) != -1)
				return(selectedItem.substring(0, pos));
		}
		return("");
	}

	public boolean action(Event event,Object argument)
	{
		if(event.target == actionButton) {
			if(loginState != '2')
				openLogin();
			return true;
		}
		if(event.target instanceof MenuItem) {
			setText("");
			if(event.target == processItem) {
				processOrder();
				return true;
			} else if(event.target == unprocessedItem) {
				setUnprocessedLabel();
				showUnprocessed();
				return true;
			} else if(event.target == processedItem) {
				setProcessedLabel();
				showProcessed();
				return true;
			} else if(event.target == printItem) {
				displayOrderHtml("");
				return true;
			} else if(event.target == printWhenProcessedItem) {
				printLabel.setText("Auto Print");
				printMode = 0;
				return true;
			} else if(event.target == printManualItem) {
				printLabel.setText("Manual Print");
				printMode = 1;
				return true;
			} else if(event.target == exitItem) {
				exitApp();
				return true;
			} else if(event.target == viewItem) {
				viewOrder();
				return true;
			} else if(event.target == refreshItem) {
				refreshList();
				return true;
			} else if(event.target == contentsItem) {
				showHelp();
				return true;
			} else if(event.target == aboutItem) {
				showAbout();
				return true;
			} else if(event.target == exportNewItem) {
				exportOrders(false);
				return true;
			} else if(event.target == exportCurrentItem) {
				exportOrders(true);
				return true;
			} else if(event.target == downloadItem) {
				downloadExportFile();
				return true;
			}
		}
		// Dialogs report back with a string argument; which dialog posted it decides the handling.
		if(argument instanceof String) {
			if(event.target instanceof PurchaseOrderDialog) {
				removeSelectedItem();
				return true;
			} else if(event.target instanceof LoginDialog) {
				handleLoginState((String)argument);
				return true;
			}
		}
		return super.action(event,argument);
	}

	void removeSelectedItem()
	{
		String id;
		int index;

		// The id is read before delItem, because the selection goes away once the row is removed.
		if((index = orderList.getSelectedIndex()) != -1) {
			id = selectedId();
			orderList.delItem(index);
			if(printMode == 0)
				displayOrderHtml(id);
		}
	}

	/****************
	//Takes action on the login state posted by the login dialog.
	@param	stateString	String whose first character is the login state
	****************/
	void handleLoginState(String stateString)
	{
		// Expects a non-empty string; LoginDialog posts one of "0" to "3". Any other state is
		// stored but changes nothing else here.
		loginState = stateString.charAt(0);
		switch(loginState) {
		case '0':
		case '1':
			disableOrderMenus();
			actionButton.enable();
			break;
		case '2':
			actionButton.enable();
			initialize();
			break;
		}
	}

	/****************
	//Enables the menu items used to work on orders.
	****************/
	void enableOrderMenus()
	{
		viewItem.enable();
		exportNewItem.enable();
		exportCurrentItem.enable();
		downloadItem.enable();
		listingModeMenu.enable();
		autoPrintMenu.enable();
		printItem.enable();
		windowMenu.enable();
		fileMenu.enable();
		exitItem.enable();
	}

	/****************
	//Disables the menu items used to work on orders, leaving the
	//File menu and Exit usable.
	****************/
	void disableOrderMenus()
	{
		// processItem is not re-enabled by enableOrderMenus. refreshList enables it again only in
		// unprocessed mode.
		processItem.disable();
		viewItem.disable();
		exportNewItem.disable();
		exportCurrentItem.disable();
		downloadItem.disable();
		listingModeMenu.disable();
		autoPrintMenu.disable();
		printItem.disable();
		windowMenu.disable();
		// File and Exit stay enabled so the window can always be closed.
		fileMenu.enable();
		exitItem.enable();
	}

	void setUnprocessedLabel()
	{
		listLabel.setText("Unprocessed List,");
	}

	void setProcessedLabel()
	{
		listLabel.setText("Processed List,");
		// Printing needs only the processed list, so it is enabled even outside the login path.
		printItem.enable();
	}

	void processOrder() {
		if(findSelectedOrder()) {
			setText("Formating...");
			// The dialog works on selectedOrder, which findSelectedOrder has just set.
			new PurchaseOrderProcessDialog(this, "Process purchase order " + selectedId(), null, "Process", "Cancel", true, true, selectedOrder);
		} else
			showNoRecordError();
	}

	void showUnprocessed()
	{
		// The list reloads only when the mode actually changes.
		if(listMode != 0) {
			listMode = 0;
			refreshList();
		}
	}

	void showProcessed()
	{
		if(listMode != 1) {
			listMode = 1;
			refreshList();
		}
	}

	void displayOrderHtml(String id)
	{
		setText("Wait...");
		// An empty id falls back to the selected row, as the Print menu item does.
		if((id == null) || (id.length() == 0))
			id = selectedId();
		int error;
		// The page is opened only when writeOrderPage returns 0. Any other result is reported as a
		// server problem.
		error = remoteDb.writeOrderPage(id);
		if(error == 0) {
			String accountId;
			URL url;
			// The URL path is built from two settings. If this config value is "a/" and the vendor
			// setting is "v", order 17 gives "a/v/folder5/ottemp/17.html". If the config value is
			// empty, the vendor part is dropped and the path is "folder5/ottemp/17.html".
			accountId = applet.config.getString("V_GENERAL", "1", "");
			if(accountId.length() > 0)
				accountId += vendor.getSetting("1", "") + "/";
			accountId += "folder5/ottemp/" + id + ".html";
			if((url = applet.resolveUrl(accountId)) != null)
				applet.showDocumentInTarget(url, "OtDisplayFrame");
			setText("");
		} else
			setText("Sorry, server may be down");
	}

	void exitApp()
	{
		exiting = true;
		// hide the frame and shut down the applet
		hide();
		applet.destroy();
	}

	void viewOrder() {
		if(findSelectedOrder()) {
			setText("Formating...");
			new PurchaseOrderViewDialog(this, "View purchase order " + selectedId(), null, "Sales amount", "Cancel", true, true, selectedOrder);
		} else
			showNoRecordError();
	}

	void refreshList()
	{
		setText("Retrieving orders...");
		if(loadOrderList() == false) {
			setText("Connection failed! Exit and restart Wizard");
			return;
		}
		// processItem is enabled only in unprocessed mode, because processed orders can only be
		// viewed.
		switch(listMode) {
		case 0:
			actionButton.setLabel("Unprocessed Purchase Order List");
			processItem.enable();
			break;
		case 1:
			actionButton.setLabel("Processed Purchase Order List");
			processItem.disable();
			break;
		}
		setText("");
	}

	void showHelp()
	{
		URL url;
		url = applet.buildUrl(false, false, "help_vendorwizard.html");
		if(url != null) {
			setText(url.toString());
			applet.showDocumentInTarget(url, "OtDisplayFrame");
		} else
			setText("No help found");
	}

	void showAbout()
	{
		URL url;
		url = applet.buildUrl(false, false, "about_shoppingwizard.html");
		if(url != null) {
			setText(url.toString());
			applet.showDocumentInTarget(url, "OtDisplayFrame");
		} else
			setText("No help found");
	}

	boolean loadOrderList()
	{
		String name, dateString;
		int i, orderCount;

		boolean loaded = true;
		// Clears the old rows before loading the chosen list.
		orderList.delItems(0, orderList.countItems() - 1);
		if(listMode == 0)
			orderCount = remoteDb.loadNames(0);
		else
			orderCount = remoteDb.loadNames(1);
		// Only -1 counts as a connection failure. A count of 0 or any other value below 1 leaves
		// an empty list but still reports success.
		switch(orderCount) {
		case -1:
			loaded = false;
			break;
		default:
			if(orderCount > 0) {
				for(i = 0; i < orderCount; i++) {
					name = remoteDb.getName(listMode, i);
					dateString = remoteDb.getDate(listMode, i).toLocaleString();
					// Each row is the name padded to 15 columns followed by the date, which is the
					// layout selectedId depends on.
					orderList.addItem(FormatUtils.padStringWithMetrics(null, name, 15, ' ', FormatUtils.ALIGN_LEFT) + dateString);
				}
			}
			break;
		}
		return(loaded);
	}

	void showNoRecordError() {
		setText("Can't open a record! You must select one record form PO List");
	}

	void showRecordNotSaved()
	{
		setText("Record not saved");
	}

	void showRecordSaved()
	{
		setText("Record saved");
	}

	boolean findSelectedOrder()
	{
		// A null record makes the callers show the no-record message instead of opening a dialog.
		selectedOrder = remoteDb.openRecord(selectedId());
		if(selectedOrder == null)
			return(false);
		return(true);
	}

	void exportOrders(boolean onlySelected)
	{
		String id;
		int result;
		id = selectedId();
		// A selected row is required even when onlySelected is false.
		if(id.length() > 0) {
			setText("Exporting...");
			// The server writes the file to "folder1/<vendor>/folder5/ottemp/download.txt";
			// downloadExportFile later opens it through the account URL.
			String fileName = "folder1/" + vendor.getSetting("1", "") + "/" + "folder5" + "/ottemp/" + downloadFileName;
			if((result = remoteDb.exportOrder(id, fileName, onlySelected)) != 0)
				setText("Failed to export, error # = " + result);
			else
				setText("Done.");
		} else
			showNoRecordError();
	}

	void downloadExportFile()
	{
		String path;
		URL url;
		String accountId;
		accountId = applet.config.getString("V_GENERAL", "1", "");
		if(accountId.length() > 0)
			accountId += vendor.getSetting("1", "") + "/";
		// Same account prefix rule as displayOrderHtml, ending in the file that exportOrders
		// writes.
		path = accountId + "folder5/ottemp/download.txt";
		if((url = applet.resolveUrl(path)) != null)
			applet.showDocumentInTarget(url, "OtDisplayFrame");
		setText("");
	}
}
