import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sydalia.io.ObjectWriter;
import sydalia.maintenance.CustomerDialog;
import sydalia.order.Globals;
import sydalia.order.OrderTotals;
import sydalia.order.SessionInfo;
import sydalia.stubs.SiteFixture;

/** OtC27 choice 5: the customer database, through the dialog, the replacement server and the shop's read path. */
public class CustomerDatabaseTest {

	@AfterEach
	void close() {
		SiteFixture.closeAll();
	}

	@Test
	void listsTheStoredCustomers() throws Exception {
		store("cdtlist1", "Ann", "1 LIST ST");
		CustomerDialog dialog = openDialog();
		assertTrue(items(dialog).contains("cdtlist1"));
	}

	@Test
	void selectingACustomerShowsItsRecordAndAddress() throws Exception {
		store("cdtshow1", "Ben", "2 SHOW RD");
		CustomerDialog dialog = openDialog();
		select(dialog, "cdtshow1");
		assertEquals("cdtshow1", text(dialog, "usernameField"));
		assertEquals("pw-cdtshow1", text(dialog, "passwordField"));
		assertEquals("4", text(dialog, "discountField"));
		assertEquals("BEN", text(SiteFixture.get(dialog, "customerPanel"), "firstNameField"));
		assertEquals("2 SHOW RD", text(SiteFixture.get(dialog, "customerPanel"), "streetField"));
		assertTrue(((TextArea) SiteFixture.get(dialog, "statusArea")).getText().contains("Quantity = 7"));
	}

	@Test
	void newChangedAndSavedCustomerIsReadBackByTheDialogAndTheShop() throws Exception {
		CustomerDialog dialog = openDialog();
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "New"), "New");
		fill(dialog, "cdtnew1", "secret");
		save(dialog);
		assertTrue(items(dialog).contains("cdtnew1"));
		select(dialog, "cdtnew1");
		assertEquals("CAROL", text(SiteFixture.get(dialog, "customerPanel"), "firstNameField"));
		((TextField) SiteFixture.get(dialog, "discountField")).setText("5");
		save(dialog);

		// the shop page with OtC16 naming the customer reads the record back (LoaderThread)
		File page = new File(SiteFixture.root, "pages/otc16_cdtnew1.html");
		Files.writeString(page.toPath(), Files.readString(new File(SiteFixture.root, "pages/otc16.html").toPath())
			.replace("value=\"sample1\"", "value=\"cdtnew1\""));
		try {
			SiteFixture.open("otc16_cdtnew1");
			for (int i = 0; i < 100 && ! "cdtnew1".equals(Globals.session.username); i++)
				Thread.sleep(100);
			assertEquals("cdtnew1", Globals.session.username);
			assertEquals("5", Globals.session.discountLevel);
			assertEquals("CAROL", Globals.session.firstName);
			assertEquals("3 NEW AVE", Globals.session.billing.line1);
		}
		finally {
			Globals.customerName = null;
			Globals.session = new SessionInfo();
		}
	}

	@Test
	void deletingASelectedCustomerRemovesItsRecord() throws Exception {
		File file = store("cdtdel1", "Dan", "4 DEL LN");
		CustomerDialog dialog = openDialog();
		select(dialog, "cdtdel1");
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "Delete"), "Delete");
		assertFalse(file.exists());
		assertFalse(items(dialog).contains("cdtdel1"));
	}

	@Test
	void aCustomerWithoutPasswordIsNotSaved() throws Exception {
		CustomerDialog dialog = openDialog();
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "New"), "New");
		fill(dialog, "cdtnopw1", "");
		save(dialog);
		assertEquals("Must enter username and password.", dialog.textField.getText());
		assertFalse(new File(SiteFixture.root, "folder2/sample/customers/cdtnopw1.db").exists());
	}

	/** Opens the OtC27 page, logs in as SUPER/CLERK and picks the customer choice (grid cell 4). */
	static CustomerDialog openDialog() throws Exception {
		return StoreSetupTest.choose(StoreSetupTest.loggedIn(), 4, CustomerDialog.class);
	}

	/** A customer record in the server's store, written as the dialog writes it. */
	static File store(String username, String firstName, String street) throws Exception {
		SiteFixture.start();
		OrderTotals record = new OrderTotals();
		record.session.username = username;
		record.session.password = "pw-" + username;
		record.session.discountLevel = "4";
		record.session.quantity = 7;
		record.session.firstName = firstName.toUpperCase();
		record.session.billing.line1 = street;
		record.session.shipping.line1 = street;
		File file = new File(SiteFixture.root, "folder2/sample/customers/" + username + ".db");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			record.writeState(new ObjectWriter(out));
		}
		return file;
	}

	/** Types a customer into the dialog: username, password and the fields the sample config requires. */
	static void fill(CustomerDialog dialog, String username, String password) throws Exception {
		((TextField) SiteFixture.get(dialog, "usernameField")).setText(username);
		((TextField) SiteFixture.get(dialog, "passwordField")).setText(password);
		Object panel = SiteFixture.get(dialog, "customerPanel");
		String[][] values = { { "firstNameField", "Carol" }, { "lastNameField", "White" }, { "phoneField", "555-0100" },
			{ "emailField", "carol@example.com" }, { "streetField", "3 New Ave" }, { "cityField", "Springfield" },
			{ "stateField", "IL" }, { "postalCodeField", "62701" } };
		for (String[] v : values)
			((TextField) SiteFixture.get(panel, v[0])).setText(v[1]);
	}

	/** Ok, then OK in the "To save the change?" confirmation. */
	static void save(CustomerDialog dialog) throws Exception {
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "Ok"), "Ok");
		Window confirm = SiteFixture.get(dialog, "confirmDialog");
		SiteFixture.press(SiteFixture.find(confirm, Button.class, "OK"), "OK");
	}

	static void select(CustomerDialog dialog, String username) throws Exception {
		int index = items(dialog).indexOf(username);
		assertTrue(index >= 0, username + " listed");
		SiteFixture.select(SiteFixture.get(dialog, "customerList"), index);
	}

	static java.util.List<String> items(CustomerDialog dialog) throws Exception {
		return java.util.Arrays.asList(((List) SiteFixture.get(dialog, "customerList")).getItems());
	}

	static String text(Object owner, String name) throws Exception {
		return ((TextField) SiteFixture.get(owner, name)).getText();
	}
}
