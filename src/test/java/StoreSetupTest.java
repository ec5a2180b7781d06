import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Event;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sydalia.maintenance.PasswordDialog;
import sydalia.maintenance.PaymentMethodDialog;
import sydalia.maintenance.ShippingDialog;
import sydalia.maintenance.TaxDialog;
import sydalia.order.LineItem;
import sydalia.order.OrderTotals;
import sydalia.order.PaymentSettings;
import sydalia.order.ShippingRates;
import sydalia.order.TaxTable;
import sydalia.purchaseorder.LoginDialog;
import sydalia.stubs.SiteFixture;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.ImageGrid;

/** OtC27's store setup driven from its page through the replacement server and the served site. */
class StoreSetupTest {
	static final String FAILED = "Login failed, double check your password.";

	@AfterEach
	void close () {
		SiteFixture.closeAll();
	}

	@Test
	void theRightPasswordUnlocksTheChoicesAndAWrongOneLeavesThemLocked () throws Exception {
		OtC27 applet = open();
		login("SUPER", "WRONG");
		assertFalse(applet.loginOK);
		assertFalse(applet.choicesGrid.isEnabled());
		assertNull(SiteFixture.find(OtC27.choicesFrame, ImageGrid.class, null));
		assertEquals(FAILED, OtC27.choicesFrame.display.getText());
		assertTrue(OtC27.choicesFrame.display.isShowing());

		Button again = SiteFixture.find(OtC27.choicesFrame, Button.class, "Click here to login");
		SiteFixture.press(again, again.getLabel());
		login("super ", "clerk");
		assertTrue(applet.loginOK);
		assertTrue(applet.choicesGrid.isEnabled());
		assertSame(applet.choicesGrid, SiteFixture.find(OtC27.choicesFrame, ImageGrid.class, null));
	}

	@Test
	void aStartAfterTheConfigFailedToLoadLoadsItAgain () throws Exception {
		byte[] kept = keep("config.db");
		OtC27 applet;
		try {
			file("config.db").delete();
			applet = open();
		}
		finally {
			restore("config.db", kept);
		}
		assertNull(OtC27.choicesFrame);
		applet.start();
		assertNotNull(SiteFixture.showing(LoginDialog.class));
		login("SUPER", "CLERK");
		assertTrue(applet.loginOK);
	}

	@Test
	void anAcceptedCardIsUploadedAndOfferedByTheShopAndAnUncheckedOneIsRemoved () throws Exception {
		byte[] kept = keep("payment.db");
		try {
			OtC27 applet = loggedIn();
			PaymentMethodDialog dialog = choose(applet, 0, PaymentMethodDialog.class);
			List cards = SiteFixture.get(dialog, "cardTypeList");
			Checkbox accept = SiteFixture.get(dialog, "acceptCardBox");
			SiteFixture.select(cards, 2);
			assertEquals("american express", cards.getSelectedItem());
			assertFalse(accept.getState());
			accept.setState(true);
			((Checkbox) SiteFixture.get(dialog, "secondOptionBox")).setState(true);
			((TextField) SiteFixture.get(dialog, "accountField")).setText("AMEX-9");
			((TextField) SiteFixture.get(dialog, "referenceField")).setText("Ref AX");
			((List) SiteFixture.get(dialog, "serverList")).select(1);
			SiteFixture.select(cards, 3);
			assertTrue(accept.getState());
			accept.setState(false);
			save(dialog);
			assertFalse(dialog.isShowing());

			PaymentSettings shop = new PaymentSettings(applet.config);
			assertEquals(0, shop.loadPaymentRemote(applet));
			assertEquals("[visa, american express]", shop.listLowerCase().toString());
			assertEquals("AMEX-9", shop.getAccount("american express"));
			assertEquals("Ref AX", shop.getReference("american express"));
			assertEquals("Test gateway", shop.getServer("american express"));
			assertEquals("2", shop.getRequiredFlag("american express"));
		}
		finally {
			restore("payment.db", kept);
		}
	}

	@Test
	void taxCodesChangedDeletedAndAddedAreUploadedAndTheShopTaxesByThem () throws Exception {
		byte[] kept = keep("tax.db");
		try {
			OtC27 applet = loggedIn();
			TaxDialog dialog = choose(applet, 1, TaxDialog.class);
			((TextField) SiteFixture.get(dialog, "rateField")).setText("8.5");
			SiteFixture.select(SiteFixture.get(dialog, "taxList"), 1);
			SiteFixture.press(SiteFixture.get(dialog, "deleteButton"), "Delete");
			SiteFixture.press(SiteFixture.get(dialog, "addButton"), "Add");
			((TextField) SiteFixture.get(dialog, "nameField")).setText("Oregon tax");
			((TextField) SiteFixture.get(dialog, "rateField")).setText("2");
			((TextField) SiteFixture.get(dialog, "regionField")).setText("or");
			((TextField) SiteFixture.get(dialog, "countryField")).setText("usa");
			((Checkbox) SiteFixture.get(dialog, "averageBox")).setState(true);
			save(dialog);
			assertFalse(dialog.isShowing());

			TaxTable taxes = new TaxTable();
			assertEquals(0, taxes.loadFromUrl(applet));
			assertEquals("A", taxes.tableKind);
			assertEquals("[1, 2]", taxes.allRates().toString());
			assertEquals(8.5, taxes.rateOf("1"));
			assertEquals("Oregon tax", taxes.nameOf("2"));
			assertEquals("OR", taxes.stateOf("2"));
			assertEquals("USA", taxes.countryOf("2"));

			LineItem item = new LineItem();
			item.unitPrice = 50;
			item.quantity = 2;
			OrderTotals order = new OrderTotals();
			order.items.add(item);
			order.session.billing.state = "OR";
			order.session.billing.country = "USA";
			order.setRateSources(taxes, null, null);
			order.recalculate();
			assertEquals(2.0, order.totals.tax, 1e-9);
		}
		finally {
			restore("tax.db", kept);
		}
	}

	@Test
	void aTaxRateThatIsNoNumberKeepsItsRowAndIsNotUploaded () throws Exception {
		byte[] kept = keep("tax.db");
		try {
			TaxDialog dialog = choose(loggedIn(), 1, TaxDialog.class);
			List codes = SiteFixture.get(dialog, "taxList");
			((TextField) SiteFixture.get(dialog, "rateField")).setText("7,5");
			SiteFixture.select(codes, 1);
			assertEquals(0, codes.getSelectedIndex());
			save(dialog);
			assertTrue(dialog.isShowing());
			assertArrayEquals(kept, keep("tax.db"));
		}
		finally {
			restore("tax.db", kept);
		}
	}

	@Test
	void shippingRowsChangedDeletedAndAddedAreUploadedAndOfferedByTheShop () throws Exception {
		byte[] kept = keep("shipping.db");
		try {
			OtC27 applet = loggedIn();
			ShippingDialog dialog = choose(applet, 2, ShippingDialog.class);
			((TextField) SiteFixture.get(dialog, "amountField")).setText("6.5");
			SiteFixture.select(SiteFixture.get(dialog, "categoryList"), 1);
			SiteFixture.press(SiteFixture.get(dialog, "deleteButton"), "Delete");
			SiteFixture.press(SiteFixture.get(dialog, "addButton"), "Add");
			((TextField) SiteFixture.get(dialog, "nameField")).setText("Bulk");
			((TextField) SiteFixture.get(dialog, "amountField")).setText("3");
			Checkbox byQuantity = SiteFixture.get(dialog, "quantityBox");
			byQuantity.setState(true);
			SiteFixture.press(byQuantity, Boolean.TRUE);
			((TextField) SiteFixture.get(dialog, "extraField")).setText("weight.txt");
			save(dialog);
			assertFalse(dialog.isShowing());

			ShippingRates shop = new ShippingRates();
			assertEquals(0, shop.loadFromSite(applet));
			Vector rows = shop.rateKeys();
			assertEquals(2, rows.size());
			assertEquals("Standard, flat charge", shop.description("1"));
			assertEquals(6.5, shop.shippingCharge("1", 0, 1, 10, "ca", "", "usa"));
			String bulk = (String) rows.elementAt(1);
			assertEquals("Bulk", shop.description(bulk));
			assertEquals('Q', shop.methodCode(bulk));
			// 5 items to zone 1 (usa, ca): the second line of weight.txt, 1=10
			assertEquals(10.0, shop.shippingCharge(bulk, 0, 5, 10, "ca", "", "usa"));
		}
		finally {
			restore("shipping.db", kept);
		}
	}

	@Test
	void aPasswordUnder8CharactersIsRefusedAndAfterAChangeOnlyTheNewOneLogsIn () throws Exception {
		OtC27 applet = loggedIn();
		try {
			PasswordDialog dialog = choose(applet, 5, PasswordDialog.class);
			type(dialog, "short", "short", "clerk2", "clerk2");
			SiteFixture.press(dialog.secondButton, "Ok");
			assertEquals("Passwords must be at least 8 characters", dialog.textField.getText());
			assertNull(SiteFixture.showing(ChoiceDialog.class));

			type(dialog, "newsuper1", "newsuper1", "newclerk1", "newclerk1");
			save(dialog);
			assertEquals("NEWSUPER1NEWCLERK1", applet.vendor.password);

			OtC27 next = open();
			login("SUPER", "CLERK");
			assertFalse(next.loginOK);
			assertEquals(FAILED, OtC27.choicesFrame.display.getText());
			SiteFixture.press(SiteFixture.find(OtC27.choicesFrame, Button.class, "Click here to login"), "");
			login("newsuper1", "newclerk1");
			assertTrue(next.loginOK);
		}
		finally {
			assertEquals(0, applet.vendor.changePassword(applet.getHost(), "SUPERCLERK"));
		}
	}

	/** Opens the page afresh: OtC27's statics would hand its choices frame to an earlier applet. */
	static OtC27 open () throws Exception {
		OtC27.applet = null;
		OtC27.choicesFrame = null;
		return (OtC27) SiteFixture.open("otc27")[0];
	}

	static void login (String supervisor, String processor) throws Exception {
		LoginDialog dialog = SiteFixture.showing(LoginDialog.class);
		((TextField) SiteFixture.get(dialog, "supervisorField")).setText(supervisor);
		((TextField) SiteFixture.get(dialog, "processorField")).setText(processor);
		SiteFixture.press(dialog.secondButton, "Submit");
	}

	static OtC27 loggedIn () throws Exception {
		OtC27 applet = open();
		login("SUPER", "CLERK");
		assertTrue(applet.loginOK);
		return applet;
	}

	/** A choice as a click on the image grid delivers it, and the dialog it opens. */
	static <T extends Window> T choose (OtC27 applet, int cell, Class<T> type) {
		applet.postEvent(new Event(applet.choicesGrid, Event.ACTION_EVENT, Integer.valueOf(cell)));
		return SiteFixture.showing(type);
	}

	/** Ok, then OK in the confirmation. */
	static void save (ButtonDialog dialog) {
		SiteFixture.press(dialog.secondButton, "Ok");
		ChoiceDialog confirm = SiteFixture.showing(ChoiceDialog.class);
		SiteFixture.press(SiteFixture.find(confirm, Button.class, "OK"), "OK");
	}

	static void type (PasswordDialog dialog, String... texts) throws Exception {
		String[] names = { "supervisorField", "supervisorConfirmField", "processorField", "processorConfirmField" };
		for (int i = 0; i < names.length; i++)
			((TextField) SiteFixture.get(dialog, names[i])).setText(texts[i]);
	}

	static File file (String name) throws Exception {
		return new File(SiteFixture.start(), "folder1/sample/folder9/" + name);
	}

	static byte[] keep (String name) throws Exception {
		return Files.readAllBytes(file(name).toPath());
	}

	static void restore (String name, byte[] bytes) throws Exception {
		Files.write(file(name).toPath(), bytes);
	}
}
