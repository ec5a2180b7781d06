import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sydalia.io.ObjectReader;
import sydalia.order.Globals;
import sydalia.order.LineItem;
import sydalia.order.OrderTotals;
import sydalia.order.PaymentPanel;
import sydalia.order.SessionInfo;
import sydalia.order.ShopWizard;
import sydalia.stubs.SiteFixture;
import sydalia.widgets.TextGrid;

/** The shop pages as a shopper uses them, through the browser stand-in and the replacement server. */
class ShopTest {
	@BeforeEach
	void freshShopper () {
		Globals.basket.clear();
		Globals.session = new SessionInfo();
		Globals.customerName = null;
	}

	@AfterEach
	void close () {
		Globals.customerName = null;
		SiteFixture.closeAll();
	}

	@Test
	void catalogShopPlacesAnOrderThatTheServerKeeps () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc2")[0]);
		List categories = SiteFixture.get(SiteFixture.get(shop, "categoryPanel"), "list");
		SiteFixture.select(categories, 1);	// "+Music", the last row, opens its sub-category
		SiteFixture.select(categories, 2);	// "Jazz records"
		assertEquals(1, (int) SiteFixture.get(shop, "currentIndex"));
		Component products = SiteFixture.get(shop, "productPanel");
		SiteFixture.press(SiteFixture.get(products, "primaryButton"), null);
		SiteFixture.press(SiteFixture.get(products, "primaryButton"), null);
		tab(shop, 2);
		SiteFixture.press(SiteFixture.get(SiteFixture.get(shop, "basketPanel"), "incButton"), null);
		assertEquals(3, Globals.basket.getByKey("J300").quantity);

		tab(shop, 3);
		Component address = SiteFixture.get(shop, "addressPanel");
		String[][] typed = { { "firstNameField", "John" }, { "lastNameField", "Doe" }, { "phoneField", "555-1234" },
			{ "emailField", "john@example.com" }, { "streetField", "1 Main St" }, { "cityField", "Los Angeles" },
			{ "stateField", "ca" } };
		for (String[] t : typed)
			((TextComponent) SiteFixture.get(address, t[0])).setText(t[1]);
		tab(shop, 4);
		Component payment = SiteFixture.get(shop, "paymentPanel");
		((TextField) SiteFixture.get(payment, "secondField")).setText("4111 1111 1111 1111");
		((TextField) SiteFixture.get(payment, "thirdField")).setText("12/29");
		File orders = new File(SiteFixture.start(), "folder2/sample/po0");
		Set<String> before = listed(orders);

		// the zip code is required and left empty: back to the address tab, nothing sent
		pay(payment);
		assertEquals(shop.config.getString("SYS MESSAGE", "1003", ""), ((TextField) SiteFixture.get(shop, "statusField")).getText());
		assertEquals(3, (int) SiteFixture.get(shop, "currentIndex"));
		assertEquals(before, listed(orders));

		((TextField) SiteFixture.get(address, "postalCodeField")).setText("90001");
		tab(shop, 4);
		String shown = SiteFixture.printed(() -> pay(payment));
		Set<String> added = listed(orders);
		added.removeAll(before);
		assertEquals(1, added.size());
		String id = added.iterator().next().replace(".db", "");
		assertTrue(shown.contains("/folder1/sample/folder6/" + id + ".html"), shown);
		assertEquals(OrderTotals.MODE_SUBMIT, ((OrderTotals) SiteFixture.get(shop, "order")).mode);
		assertEquals(0, Globals.basket.size());

		OrderTotals stored = new OrderTotals();
		try (FileInputStream in = new FileInputStream(new File(orders, id + ".db"))) {
			stored.readState(new ObjectReader(in));
		}
		assertEquals(3, stored.items.getByKey("J300").quantity);
		assertEquals("4111111111111111", stored.totals.payerName);
		assertEquals("90001", stored.session.billing.postalCode);
		assertEquals("LOS ANGELES", stored.session.shipping.city);
		assertEquals(3 * 14.99 - 4.497 + 5 + 3 * 14.99 * 0.0725, stored.totals.total, 1e-9);
	}

	@Test
	void aDisabledTabIsNotShownWhenSelected () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc2")[0]);
		TextGrid tabs = SiteFixture.find(shop, TextGrid.class, null);
		tabs.disable(4);	// as while the shop loads
		tabs.select(4);
		assertEquals(0, (int) SiteFixture.get(shop, "currentIndex"));
	}

	@Test
	void buyButtonsFillTheBasketOfTheBasketShop () throws Exception {
		Applet[] page = SiteFixture.open("otc3");
		ShopWizard shop = loaded(page[0]);
		Button mug = SiteFixture.get(page[1], "buyMeButton"), shirt = SiteFixture.get(page[3], "buyMeButton");
		SiteFixture.press(mug, null);
		SiteFixture.press(mug, null);
		SiteFixture.press(shirt, null);
		assertEquals(2, Globals.basket.getByKey("G100").quantity);
		assertEquals(1, Globals.basket.getByKey("G102").quantity);
		assertEquals("In basket: 2", mug.getLabel());
		assertEquals("Buy", ((Button) SiteFixture.get(page[2], "buyMeButton")).getLabel());

		tab(shop, 0);
		assertEquals(2, ((List) SiteFixture.get(SiteFixture.get(shop, "basketPanel"), "itemList")).countItems());
		String shown = SiteFixture.printed(() -> SiteFixture.press(SiteFixture.get(shop, "helpButton"), null));
		assertTrue(shown.contains("showDocument http://" + SiteFixture.HOST + "/pages/otc3.html"), shown);
	}

	@Test
	void storedCustomerStartsTheShopWithItsBasketAndAddress () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc16")[1]);
		assertEquals("sample1", Globals.customerName);
		assertEquals(1, Globals.basket.getByKey("B101").quantity);
		assertEquals(2, Globals.basket.getByKey("J300").quantity);
		tab(shop, 3);
		Component address = SiteFixture.get(shop, "addressPanel");
		assertEquals("JANE", ((TextField) SiteFixture.get(address, "firstNameField")).getText());
		assertEquals("SACRAMENTO", ((TextField) SiteFixture.get(address, "cityField")).getText());
	}

	@Test
	void confirmationNumberOpensItsPageOrIsRefused () throws Exception {
		Applet lookup = SiteFixture.open("otc4")[0];
		TextField number = SiteFixture.find(lookup, TextField.class, null);
		number.setText("1001");
		String shown = SiteFixture.printed(() -> SiteFixture.press(number, null));
		assertTrue(shown.contains("/folder1/sample/folder4/1001.html"), shown);
		number.setText("999999");
		SiteFixture.press(number, null);
		assertEquals("Invalid confirmation number = 999999", number.getText());
	}

	@Test
	void cardNumberMustMatchTheFormatOfTheChosenMethod () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc2")[0]);
		LineItem item = new LineItem();
		item.code = "B102";
		item.unitPrice = 9.99;
		Globals.basket.add(item);
		tab(shop, 4);
		PaymentPanel payment = SiteFixture.get(shop, "paymentPanel");
		TextField card = SiteFixture.get(payment, "secondField");
		((TextField) SiteFixture.get(payment, "firstField")).setText("JOHN DOE");
		((TextField) SiteFixture.get(payment, "thirdField")).setText("12/29");
		String[][] cases = { { "", "1007" }, { " - _", "1007" }, { "4111 1111 1111 111", "1008" },
			{ "4111-1111-1111-1111", null } };
		for (String[] c : cases) {
			card.setText(c[0]);
			assertEquals(c[1], payment.checkForm(), c[0]);
		}
		// "check" has no card format: its fields are hidden and not asked for
		List methods = SiteFixture.get(payment, "methodList");
		SiteFixture.select(methods, 1);
		card.setText("");
		assertNull(payment.checkForm());
	}

	@Test
	void shippingOptionUpdatesTheTotalsOfAnOrderWithoutTaxTable () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc2")[0]);
		LineItem item = new LineItem();
		item.code = "B102";
		item.unitPrice = 9.99;
		Globals.basket.add(item);
		OrderTotals order = SiteFixture.get(shop, "order");
		order.setRateSources(null, SiteFixture.get(order, "shippingRates"), SiteFixture.get(order, "discounts"));
		tab(shop, 4);
		PaymentPanel payment = SiteFixture.get(shop, "paymentPanel");
		SiteFixture.select(SiteFixture.get(payment, "optionList"), 0);
		assertEquals("$ 14.99", ((Label) SiteFixture.get(payment, "totalValue")).getText());	// 9.99 and 5 flat, no tax
	}

	@Test
	void hoveringATabShowsItsHintInTheStatusLine () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc3")[0]);
		TextGrid tabs = SiteFixture.find(shop, TextGrid.class, null);
		int margin = SiteFixture.get(tabs, "margin"), width = SiteFixture.get(tabs, "cellWidth");
		tabs.postEvent(new Event(tabs, 0, Event.MOUSE_MOVE, margin + width / 2, margin + 2, 0, 0));
		assertEquals(shop.config.getString("SYS MESSAGE", "27", ""), ((TextField) SiteFixture.get(shop, "statusField")).getText());
	}

	static ShopWizard loaded (Applet applet) throws Exception {
		for (int i = 0; i < 200 && ! (boolean) SiteFixture.get(applet, "loaded"); i++)
			Thread.sleep(50);
		assertTrue((boolean) SiteFixture.get(applet, "loaded"));
		return (ShopWizard) applet;
	}

	static void tab (ShopWizard shop, int index) {
		SiteFixture.press(SiteFixture.find(shop, TextGrid.class, null), Integer.valueOf(index));
	}

	static void pay (Component payment) throws Exception {
		SiteFixture.press(SiteFixture.get(payment, "payButton"), null);
		SiteFixture.press(SiteFixture.get(payment, "confirmButton"), null);
	}

	static Set<String> listed (File folder) {
		String[] names = folder.list();
		return new HashSet<>(names == null ? Arrays.asList() : Arrays.asList(names));
	}
}
