import static org.junit.jupiter.api.Assertions.*;
import static sydalia.stubs.SiteFixture.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sydalia.applet.ConfiguredApplet;
import sydalia.f25.AccountPanel;
import sydalia.f25.AdminLoginDialog;
import sydalia.f25.SetupWizard;
import sydalia.f25.VendorDialog;
import sydalia.order.SettingsStore;
import sydalia.stubs.SiteFixture;
import sydalia.widgets.ChoiceDialog;

/** The account setup (OtC23) on its page, with the replacement server (licence total 3). */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AccountSetupTest {

	@AfterEach
	void close() {
		if (OtC23.setupFrame != null)
			OtC23.setupFrame.exit();
		closeAll();
		for (String vendor : new String[] { "acctnew", "acctmod", "acctdel" })
			new File(SiteFixture.root, "folder1/" + vendor + "/folder9/vendor.db").delete();
	}

	/** Opens the page: the wizard shows with the administrator login dialog over it. */
	static SetupWizard open() throws Exception {
		SiteFixture.open("otc23");
		return OtC23.setupFrame;
	}

	static SetupWizard loggedIn() throws Exception {
		SetupWizard wizard = open();
		login("ADMINISTRATOR", "ADMINPASS");
		return wizard;
	}

	/** Types the user and password into the login dialog and presses Enter. */
	static void login(String user, String password) throws Exception {
		AdminLoginDialog dialog = showing(AdminLoginDialog.class);
		((TextField) get(dialog, "userField")).setText(user);
		TextField field = get(dialog, "passwordField");
		field.setText(password);
		press(field, password);
	}

	static MenuItem item(SetupWizard wizard, String... path) {
		MenuItem item = null;
		for (int i = 0; i < wizard.getMenuBar().getMenuCount(); i++)
			if (wizard.getMenuBar().getMenu(i).getLabel().equals(path[0]))
				item = wizard.getMenuBar().getMenu(i);
		for (int p = 1; p < path.length; p++) {
			Menu menu = (Menu) item;
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i).getLabel().equals(path[p]))
					item = menu.getItem(i);
		}
		return item;
	}

	/** Chooses an enabled menu item: the frame gets an action event whose target is the item. */
	static void choose(SetupWizard wizard, String... path) {
		MenuItem item = item(wizard, path);
		assertTrue(item.isEnabled(), item.getLabel());
		wizard.postEvent(new Event(item, Event.ACTION_EVENT, item.getLabel()));
	}

	static java.util.List<String> accounts(SetupWizard wizard) {
		return Arrays.asList(find(wizard, List.class, null).getItems());
	}

	/** The text field that follows its label on the account form. */
	static TextField field(VendorDialog dialog, String label) {
		Component[] c = find(dialog, AccountPanel.class, null).getComponents();
		for (int i = 0; i + 1 < c.length; i++)
			if (c[i] instanceof Label && ((Label) c[i]).getText().equals(label))
				return (TextField) c[i + 1];
		return null;
	}

	static void fill(VendorDialog dialog, String... labelsAndTexts) {
		for (int i = 0; i < labelsAndTexts.length; i += 2)
			field(dialog, labelsAndTexts[i]).setText(labelsAndTexts[i + 1]);
	}

	/** Ok, then OK in the confirmation dialog. */
	static void confirm(VendorDialog dialog) {
		press(find(dialog, Button.class, "Ok"), "Ok");
		press(find(showing(ChoiceDialog.class), Button.class, "OK"), "OK");
	}

	/** Vendors > New, the form filled in with the Java Gold box on, then confirmed. */
	static VendorDialog create(SetupWizard wizard, String folder, String dataPath) {
		choose(wizard, "Configure", "Vendors", "New");
		VendorDialog dialog = showing(VendorDialog.class);
		fill(dialog, "Folder Name", folder, "Home Page", "http://www.example.com/", "Data Path", dataPath,
			"Company", "Acme Ltd", "Street:", "1 Main St", "City:", "Springfield", "State/Prov.", "IL",
			"Zip:", "62701", "Country:", "US", "Phone:", "555-1234", "Fax:", "555-1235");
		find(dialog, Checkbox.class, "Gold").setState(true);
		confirm(dialog);
		return dialog;
	}

	/** A shop's applet on a page whose DataPath is the vendor's folder. */
	static ConfiguredApplet shopOf(String vendor) throws Exception {
		return applet(new URL("http://" + HOST + "/pages/otc3.html"), "/folder1/" + vendor + "/");
	}

	static void select(SetupWizard wizard, String vendor) {
		SiteFixture.select(find(wizard, List.class, null), accounts(wizard).indexOf(vendor));
	}

	@Test
	void aVendorsLogonIsRefusedAndTheButtonInvitesANewLogin() throws Exception {
		SetupWizard wizard = open();
		login("sample", "SUPERCLERK");
		assertFalse(item(wizard, "Configure", "Vendors", "List").isEnabled());
		assertFalse(item(wizard, "Configure", "Vendors", "New").isEnabled());
		assertEquals("Login failed, double check your password.", wizard.display.getText());
		Button button = find(wizard, Button.class, null);
		assertEquals("Click here to Login", button.getLabel());

		press(button, button.getLabel());
		login("ADMINISTRATOR", "ADMINPASS");
		assertTrue(item(wizard, "Configure", "Vendors", "New").isEnabled());
		assertTrue(button.getLabel().startsWith("Total # licenses = 3"), button.getLabel());
	}

	@Test
	void listShowsTheAccountsAndTheLicenceLine() throws Exception {
		SetupWizard wizard = loggedIn();
		choose(wizard, "Configure", "Vendors", "List");
		int used = accounts(wizard).size();
		assertTrue(accounts(wizard).contains("sample"));
		Button line = find(wizard, Button.class, null);
		assertEquals("Total # licenses = 3  (used=" + used + ",  available=" + (3 - used) + ")", line.getLabel());
		// the line stands above the list, not under it
		assertFalse(line.getBounds().intersects(find(wizard, List.class, null).getBounds()));
	}

	@Test
	void aNewAccountIsSavedListedOpenedAndAcceptedByTheBasketShopOnly() throws Exception {
		SetupWizard wizard = loggedIn();
		String path = "http://" + HOST + "/folder1/acctnew";
		String shown = printed(() -> create(wizard, "AcctNew", path));
		assertTrue(accounts(wizard).contains("acctnew"));
		assertTrue(shown.contains("showDocument " + path + "/ OtDisplayFrame"), shown);

		SettingsStore vendor = new SettingsStore();
		assertEquals(0, vendor.loadVendorDb(shopOf("acctnew")));
		assertEquals("acctnew", vendor.getSetting("1", null));
		assertEquals(30006, vendor.getPort());
		assertTrue(vendor.hasShopperStyle("NJN"));
		assertFalse(vendor.hasShopperStyle("JNN"));
	}

	@Test
	void aNewAccountIsSavedUnderAGermanLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			SetupWizard wizard = loggedIn();
			VendorDialog dialog = create(wizard, "acctnew", "http://" + HOST + "/folder1/acctnew/");
			assertFalse(dialog.isShowing(), dialog.textField.getText());
			assertTrue(accounts(wizard).contains("acctnew"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void aFieldLeftEmptyKeepsTheFormOpenAndSavesNothing() throws Exception {
		SetupWizard wizard = loggedIn();
		choose(wizard, "Configure", "Vendors", "New");
		VendorDialog dialog = showing(VendorDialog.class);
		fill(dialog, "Folder Name", "acctnew", "Data Path", "http://" + HOST + "/folder1/acctnew/",
			"Company", "Acme Ltd", "City:", "Springfield", "State/Prov.", "IL", "Zip:", "62701",
			"Country:", "US", "Phone:", "555-1234", "Fax:", "555-1235");
		confirm(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("Must fill in Street name", dialog.textField.getText());
		assertFalse(new File(SiteFixture.root, "folder1/acctnew/folder9/vendor.db").exists());
	}

	@Test
	void modifyShowsTheStoredAccountAndSavesAChange() throws Exception {
		SetupWizard wizard = loggedIn();
		create(wizard, "acctmod", "http://" + HOST + "/folder1/acctmod/");
		select(wizard, "acctmod");
		List list = find(wizard, List.class, null);
		list.postEvent(new Event(list, Event.ACTION_EVENT, "acctmod"));
		VendorDialog dialog = showing(VendorDialog.class);
		assertEquals("acctmod", field(dialog, "Folder Name").getText());
		assertEquals("Acme Ltd", field(dialog, "Company").getText());
		assertEquals("1 Main St", field(dialog, "Street:").getText());
		assertTrue(find(dialog, Checkbox.class, "Gold").getState());
		fill(dialog, "Company", "Acme Corp", "Fax:", "555-9999");
		confirm(dialog);
		assertFalse(dialog.isShowing());

		choose(wizard, "Configure", "Vendors", "Modify");
		dialog = showing(VendorDialog.class);
		assertEquals("Acme Corp", field(dialog, "Company").getText());
		assertEquals("555-9999", field(dialog, "Fax:").getText());
	}

	@Test
	void deleteRemovesTheRecordAndKeepsTheFolders() throws Exception {
		SetupWizard wizard = loggedIn();
		create(wizard, "acctdel", "http://" + HOST + "/folder1/acctdel/");
		select(wizard, "acctdel");
		choose(wizard, "Configure", "Vendors", "Delete");
		confirm(showing(VendorDialog.class));
		assertFalse(accounts(wizard).contains("acctdel"));
		assertFalse(new File(SiteFixture.root, "folder1/acctdel/folder9/vendor.db").exists());
		assertTrue(new File(SiteFixture.root, "folder1/acctdel/folder9").isDirectory());
	}

	@Test
	void helpOpensTheAccountSetupPageAndExitCloses() throws Exception {
		SetupWizard wizard = loggedIn();
		String help = "http://" + HOST + "/pages/help/webmall/acc_setup_content.html";
		assertTrue(printed(() -> choose(wizard, "Help", "Contents")).contains("showDocument " + help + " OtDisplayFrame"));
		choose(wizard, "Configure", "Exit");
		assertFalse(wizard.isShowing());
		assertNull(OtC23.setupFrame);
	}
}
