package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;
import sydalia.order.SettingsStore;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.ImageGrid;
import sydalia.widgets.InfoFrame;
import sydalia.widgets.InputDialog;

/***************************************************
 * This class displays main frame of catalog wizard
 ***************************************************/

public class CatalogWizardFrame extends InfoFrame {

	ConfiguredApplet session;
	CategoryEditor catalogPanel;
	ImageGrid fileToolbar;
	ImageGrid editToolbar;
	ImageGrid productToolbar;
	ChoiceDialog deleteConfirm;
	ChoiceDialog exitConfirm;
	InputDialog catalogNameDialog;
	SettingsStore vendor;
	boolean needsSave = true;
	String catalogName;
	MessageBundle settings;

	// Menus
	Menu fileMenu;
	MenuItem newCatalogItem;
	MenuItem openCatalogItem;
	MenuItem importCatalogItem;
	MenuItem deleteCatalogItem;
	MenuItem saveCatalogItem;
	MenuItem exitItem;
	Menu editMenu;

	Menu categoryMenu;
	MenuItem newCategoryItem;
	MenuItem deleteCategoryItem;
	MenuItem moveUpItem;
	MenuItem moveDownItem;
	MenuItem makeSubCategoryItem;
	MenuItem makeParentCategoryItem;
	MenuItem defineProductsItem;

	Menu helpMenu;
	MenuItem contentItem;
	MenuItem categoryPanelItem;
	MenuItem productPanelItem;

	public CatalogWizardFrame(ConfiguredApplet callSession, SettingsStore settingsData) {

		super("OtEditCategoryFrame window");

		session = callSession;
		settings = session.config;
		vendor = settingsData;

		setLayout(new BorderLayout());
		// The peer must exist before insets() gives real values. The frame is sized to a 580x440
		// area inside the borders.
		addNotify();
		resize(insets().left + insets().right + 580, insets().top + insets().bottom + 440);
		buildLayout();
	} // end constructor

	void buildLayout() {

		// Load images for toolbars...
		String[] fileImages = {
				"/sydalia/images/open.gif",
				"/sydalia/images/save.gif"
		};

		String[] editImages = {
				"/sydalia/images/new.gif",
				"/sydalia/images/delete.gif",
				"/sydalia/images/up.gif",
				"/sydalia/images/down.gif",
				"/sydalia/images/left.gif",
				"/sydalia/images/right.gif"
		};

		String[] productImages = {
				"/sydalia/images/fore.gif"
		};

		// Add toolbars to layout...
		Container toolbars = new Panel();
		toolbars.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		// The tooltip arrays below must list one entry per icon, in the same order as the icon
		// paths.
		fileToolbar = new ImageGrid(this, session.loadImages(fileImages), 1, fileImages.length, 15, 15, 1, 1);
		toolbars.add(fileToolbar);

		String[] fileTips = {
				settings.getString("V_CATALOG WIZARD", "1", ""),
				settings.getString("V_CATALOG WIZARD", "2", "")
		};

		fileToolbar.setTooltips(display, fileTips);

		editToolbar = new ImageGrid(this, session.loadImages(editImages), 1, editImages.length, 15, 15, 1, 1);
		toolbars.add(editToolbar);

		String[] editTips = {
				settings.getString("V_CATALOG WIZARD", "10", ""),
				settings.getString("V_CATALOG WIZARD", "11", ""),
				settings.getString("V_CATALOG WIZARD", "12", ""),
				settings.getString("V_CATALOG WIZARD", "13", ""),
				settings.getString("V_CATALOG WIZARD", "14", ""),
				settings.getString("V_CATALOG WIZARD", "15", ""),
		};

		editToolbar.setTooltips(display, editTips);

		productToolbar = new ImageGrid(this, session.loadImages(productImages), 1, productImages.length, 15, 15, 1, 1);
		toolbars.add(productToolbar);

		String[] productTips = {
				settings.getString("V_CATALOG WIZARD", "20", "")
		};

		productToolbar.setTooltips(display, productTips);

		// Create menus
		MenuBar menubar = new MenuBar();

		fileMenu = new Menu("File");
		fileMenu.add(newCatalogItem = new MenuItem("New Catalog..."));
		fileMenu.add(openCatalogItem = new MenuItem("Open Catalog..."));
		fileMenu.add(importCatalogItem = new MenuItem("Import Catalog..."));
		importCatalogItem.disable();
		fileMenu.add(deleteCatalogItem = new MenuItem("Delete Catalog..."));
		deleteCatalogItem.disable();
		fileMenu.addSeparator();
		fileMenu.add(saveCatalogItem = new MenuItem("Save Catalog"));
		fileMenu.addSeparator();
		fileMenu.add(exitItem = new MenuItem("Exit"));
		menubar.add(fileMenu);
		editMenu = new Menu("Edit");
		menubar.add(editMenu);

		categoryMenu = new Menu("Category");
		categoryMenu.add(newCategoryItem = new MenuItem("New Category"));
		categoryMenu.add(deleteCategoryItem = new MenuItem("Delete Category..."));
		categoryMenu.addSeparator();
		categoryMenu.add(moveUpItem = new MenuItem("Move Up"));
		categoryMenu.add(moveDownItem = new MenuItem("Move Down"));
		categoryMenu.add(makeSubCategoryItem = new MenuItem("Make Sub-Category"));
		categoryMenu.add(makeParentCategoryItem = new MenuItem("Make Parent-Category"));
		categoryMenu.addSeparator();
		categoryMenu.add(defineProductsItem = new MenuItem("Define Products"));
		menubar.add(categoryMenu);

		helpMenu = new Menu("Help");
		helpMenu.add(contentItem = new MenuItem("Content"));
		helpMenu.add(categoryPanelItem = new MenuItem("Category Panel"));
		helpMenu.add(productPanelItem = new MenuItem("Product Panel"));
		menubar.add(helpMenu);
		setMenuBar(menubar);

		// Add components to layout
		if (catalogPanel == null)
			catalogPanel = new CategoryEditor(session, this);

		Container northPanel = new Panel();
		northPanel.setLayout(new BorderLayout(0, 5));
		northPanel.add("North", toolbars);
		northPanel.add("South", display);
		add("North", northPanel);
		add("Center", catalogPanel);
	} // end buildlayout

	public synchronized void show() {

		move(50, 50);
		super.show();
	} // end show

	void confirmSaveBeforeExit() {
		// confirm before exit save dialog

		String[] options = { "   Yes   ", "   No   ", "Cancel" };
		exitConfirm = new ChoiceDialog(this, "Save and Exit", true, "Do you want to save before exit Catalog Wizard?", this, options);
	} // end confirmSaveBeforeExit

	void confirmDelete() {
		// confirm delete dialog

		String[] options = { "   Yes   ", "   No   " };
		deleteConfirm = new ChoiceDialog(this, "Delete Check", true, "Are you sure you want to delete the selected item?", this, options);
	} // end confirmDelete

	public boolean handleEvent(Event evt) {

		// Window close event
		if (evt.id == Event.WINDOW_DESTROY) {
			// needsSave starts true, so closing normally asks first. Otherwise the frame hides and
			// tells the session to refresh with an Event.ACTION_EVENT.
			if (needsSave) {
				confirmSaveBeforeExit();
			} // end if
			else {
				hide();
				catalogPanel.clearFields();
				session.postEvent(new Event(this, Event.ACTION_EVENT, "Refresh"));
			} // end else
			return true;
		} // end if

		if (evt.id == Event.ACTION_EVENT) {
			// picked event
			if (evt.target instanceof CategoryEditor) {

				if (((String) evt.arg).equalsIgnoreCase("Disable Product Button")) {
					productToolbar.disable(0);
					defineProductsItem.disable();
					return true;
				} // end if
				else if (((String) evt.arg).equalsIgnoreCase("Enable Product Button")) {
					productToolbar.enable(0);
					defineProductsItem.enable();
					return true;
				} // end else if
			} // end if

			// Confirm dialog event
			if (evt.target instanceof ChoiceDialog) {

				// An arg that is not an Integer is treated as button 0, the first option.
				int pickedIndex = 0;

				try {
					pickedIndex = ((Integer) evt.arg).intValue();
				}
				catch (Exception any) {
				} // end try

				if (evt.target == exitConfirm) {

					// 0 saves then closes, 1 closes without saving, 2 only dismisses the question.
					switch (pickedIndex) {

					case 0:
						saveCatalog();
						catalogPanel.clearFields();
						hide();
						session.postEvent(new Event(this, Event.ACTION_EVENT, "Refresh"));
						break;
					case 1:
						catalogPanel.clearFields();
						hide();
						session.postEvent(new Event(this, Event.ACTION_EVENT, "Refresh"));
						break;
					case 2:
						exitConfirm.close();
						break;
					} // end switch
					return true;
				} // end if

				if (evt.target == deleteConfirm) {

					switch (pickedIndex) {

					case 0:
						catalogPanel.deleteCategory();
						deleteConfirm.close();
						break;
					case 1:
						deleteConfirm.close();
						break;
					} // end switch
					return true;
				} // end if
			} // end if

			// Input dialog event
			if (evt.target instanceof InputDialog) {
				// Key 0 marks the OK answer. The dialog answers in the form "name\ttrue", where
				// the part after the tab says whether the Option Catalog box is ticked.
				if (evt.key == 0) {
					catalogName = (String) evt.arg;
					// Only the name before the tab is trimmed; the flag after it stays.
					catalogName = catalogName.substring(0, catalogName.indexOf('\t')).trim() + catalogName.substring(catalogName.indexOf('\t'));

					// An empty name falls back to "file2" as a plain (not option) catalog.
					if (catalogName == null || catalogName.startsWith("\t"))
						catalogName = "file2" + '\t' + "false";

					// The catalog name in arg format "name\ttrue"
					int tab = catalogName.indexOf('\t');
					boolean optionCatalog = false;

					try {
						// Only "true", ignoring case, gives true. "shoes\ttrue" opens "shoes" as
						// an option catalog.
						optionCatalog = new Boolean(catalogName.substring(tab + 1)).booleanValue();
					}
					catch (Exception any) {
						optionCatalog = false;
					} // end catch

					catalogName = catalogName.substring(0, tab);
					setText("Catalog is openning...");
					catalogPanel.clearFields();
					catalogPanel.loadCatalog(catalogName, optionCatalog);
					setTitle(catalogName);
					setText("");
				} // end if
				return true;
			} // end if

			// Picked image grid
			if (evt.target instanceof ImageGrid) {

				int chosen = 0;

				try {
					chosen = ((Integer) evt.arg).intValue();
				}
				catch (Exception any) {
				} // end catch

				if (evt.target == fileToolbar) {

					switch (chosen) {

					case 0:
						catalogNameDialog = new InputDialog(this, "Open Catalog", "Enter Catalog Name: ", "Option Catalog", "file2", "OK", "Cancel");
						catalogNameDialog.show();
						break;
					case 1:
						saveCatalog();
					} // end switch
					return true;
				} // end if

				if (evt.target == editToolbar) {

					// Indexes follow the icon order: new, delete, up, down, left, right.
					switch (chosen) {

					case 0:
						needsSave = true;
						catalogPanel.addCategory();
						break;
					case 1:
						confirmDelete();
						break;
					case 2:
						catalogPanel.moveCategoryUp();
						break;
					case 3:
						catalogPanel.moveCategoryDown();
						break;
					case 4:
						catalogPanel.makeParentCategory();
						break;
					case 5:
						catalogPanel.makeSubCategory();
					} // end switch
					return true;
				} // end if

				if (evt.target == productToolbar) {

					// The product view opens only with a selected category, which is sent to the
					// session as the event argument.
					if (catalogPanel.getSelectedCategory() != null) {
						catalogPanel.prepareProductView();
						session.postEvent(new Event(this, Event.ACTION_EVENT, catalogPanel.getSelectedCategory()));
					} // end if
				} // end if
			} // end if

			// Picked menu
			if (evt.target instanceof MenuItem) {
				// Clear any old status text before acting on the menu choice.
				setText("");

				if (evt.target == newCatalogItem) {
					catalogNameDialog = new InputDialog(this, "New Catalog", "Enter Catalog Name: ", "Option Catalog", "", "OK", "Cancel");
					catalogNameDialog.show();
					return true;
				} // end if

				if (evt.target == openCatalogItem) {
					catalogNameDialog = new InputDialog(this, "Open Catalog", "Enter Catalog Name: ", "Option Catalog", "file2", "OK", "Cancel");
					catalogNameDialog.show();
					return true;
				} // end if

				// These items are disabled when the menu is built. The event is consumed here
				// without any action.
				if (evt.target == importCatalogItem) {
					return true;
				} // end if

				if (evt.target == deleteCatalogItem) {
					return true;
				} // end if

				if (evt.target == newCategoryItem) {
					needsSave = true;
					catalogPanel.addCategory();
					return true;
				} // end if

				if (evt.target == defineProductsItem) {

					if (catalogPanel.getSelectedCategory() != null) {
						catalogPanel.prepareProductView();
						session.postEvent(new Event(this, Event.ACTION_EVENT, catalogPanel.getSelectedCategory()));
					}
					return true;
				} // end if

				if (evt.target == deleteCategoryItem) {
					confirmDelete();
					return true;
				} // end if

				if (evt.target == saveCatalogItem) {
					saveCatalog();
					return true;
				} // end if

				if (evt.target == exitItem) {

					if (needsSave) {
						confirmSaveBeforeExit();
					} // end if
					else {
						catalogPanel.clearFields();
						hide();
						session.postEvent(new Event(this, Event.ACTION_EVENT, "Refresh"));
					} // end else
					return true;
				} // end if

				if (evt.target == moveUpItem) {
					catalogPanel.moveCategoryUp();
					return true;
				} // end if

				if (evt.target == moveDownItem) {
					catalogPanel.moveCategoryDown();
					return true;
				} // end if

				// These two items call the same methods as toolbar buttons 5 and 4.
				if (evt.target == makeSubCategoryItem) {
					catalogPanel.makeSubCategory();
					return true;
				} // end if

				if (evt.target == makeParentCategoryItem) {
					catalogPanel.makeParentCategory();
					return true;
				} // end if

				// All three help items open the same page in the "OtDisplayFrame" target.
				if (evt.target == contentItem) {
					session.showDocumentInTarget(session.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
					return true;
				} // end if

				if (evt.target == categoryPanelItem) {
					session.showDocumentInTarget(session.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
					return true;
				} // end if

				if (evt.target == productPanelItem) {
					session.showDocumentInTarget(session.buildUrl(false, false, "help/webmall/vendor_wizard.html"), "OtDisplayFrame");
					return true;
				} // end if
			} // end if
		} // end if

		return super.handleEvent(evt);
	} // end handleEvent

	void saveCatalog() {

		// GENERAL/22 defaults to "1" and controls whether saving is allowed. The wait cursor
		// covers the call into the editor.
		if (settings.getString("GENERAL", "22", "1").equals("1")) {
			setCursor(Frame.WAIT_CURSOR);
			setText("Saving...");
			catalogPanel.saveCatalog(vendor);
			setText("");
			setCursor(Frame.DEFAULT_CURSOR);
		} // end if
		else {
			setText("Sorry, you don't have permission to save");
		} // end else
	} // end saveCatalog
} // end class
