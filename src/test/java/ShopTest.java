import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.TextField;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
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
		Globals.config.clear();
		Globals.session = new SessionInfo();
		Globals.promoCode = null;
	}

	@AfterEach
	void close () {
		Globals.promoCode = null;
		SiteFixture.closeAll();
	}

	@Test
	void catalogShopPlacesAnOrderThatTheServerKeeps () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc2")[0]);
		List categories = get(get(shop, "categoryPanel"), "list");
		choose(categories, 1);	// "+Music", the last row, opens its sub-category
		choose(categories, 2);	// "Jazz records"
		assertEquals(1, (int) get(shop, "currentIndex"));
		Component products = get(shop, "productPanel");
		SiteFixture.press(get(products, "primaryButton"), null);
		SiteFixture.press(get(products, "primaryButton"), null);
		tab(shop, 2);
		SiteFixture.press(get(get(shop, "basketPanel"), "incButton"), null);
		assertEquals(3, Globals.config.getByKey("J300").quantity);

		tab(shop, 3);
		Component address = get(shop, "addressPanel");
		String[][] typed = { { "line2Field", "John" }, { "line4Field", "Doe" }, { "phoneField", "555-1234" },
			{ "emailField", "john@example.com" }, { "line5Field", "1 Main St" }, { "line6Field", "Los Angeles" },
			{ "line7Field", "ca" } };
		for (String[] t : typed)
			((TextComponent) get(address, t[0])).setText(t[1]);
		tab(shop, 4);
		Component payment = get(shop, "paymentPanel");
		((TextField) get(payment, "secondField")).setText("4111 1111 1111 1111");
		((TextField) get(payment, "thirdField")).setText("12/29");
		File orders = new File(SiteFixture.start(), "folder2/sample/po0");
		Set<String> before = listed(orders);

		// the zip code is required and left empty: back to the address tab, nothing sent
		pay(payment);
		assertEquals(shop.config.getString("SYS MESSAGE", "1003", ""), ((TextField) get(shop, "statusField")).getText());
		assertEquals(3, (int) get(shop, "currentIndex"));
		assertEquals(before, listed(orders));

		((TextField) get(address, "line8Field")).setText("90001");
		tab(shop, 4);
		String shown = printed(() -> pay(payment));
		Set<String> added = listed(orders);
		added.removeAll(before);
		assertEquals(1, added.size());
		String id = added.iterator().next().replace(".db", "");
		assertTrue(shown.contains("/folder1/sample/folder6/" + id + ".html"), shown);
		assertTrue(new File(SiteFixture.root, "folder1/sample/folder6/" + id + ".html").exists());
		assertEquals(OrderTotals.MODE_SUBMIT, ((OrderTotals) get(shop, "order")).mode);
		assertEquals(0, Globals.config.size());

		OrderTotals stored = new OrderTotals();
		try (FileInputStream in = new FileInputStream(new File(orders, id + ".db"))) {
			stored.readState(new ObjectReader(in));
		}
		assertEquals(3, stored.items.getByKey("J300").quantity);
		assertEquals("4111111111111111", stored.totals.payerName);
		assertEquals("90001", stored.location.billing.postalCode);
		assertEquals("LOS ANGELES", stored.location.shipping.city);
		assertEquals(3 * 14.99 - 4.497 + 5 + 3 * 14.99 * 0.0725, stored.totals.total, 1e-9);
	}

	@Test
	void buyButtonsFillTheBasketOfTheBasketShop () throws Exception {
		Applet[] page = SiteFixture.open("otc3");
		ShopWizard shop = loaded(page[0]);
		Button mug = get(page[1], "buyMeButton"), shirt = get(page[3], "buyMeButton");
		SiteFixture.press(mug, null);
		SiteFixture.press(mug, null);
		SiteFixture.press(shirt, null);
		assertEquals(2, Globals.config.getByKey("G100").quantity);
		assertEquals(1, Globals.config.getByKey("G102").quantity);
		assertEquals("In basket: 2", mug.getLabel());
		assertEquals("Buy", ((Button) get(page[2], "buyMeButton")).getLabel());

		tab(shop, 0);
		assertEquals(2, ((List) get(get(shop, "basketPanel"), "itemList")).countItems());
		String shown = printed(() -> SiteFixture.press(get(shop, "helpButton"), null));
		assertTrue(shown.contains("showDocument http://" + SiteFixture.HOST + "/pages/otc3.html"), shown);
	}

	@Test
	void storedCustomerStartsTheShopWithItsBasketAndAddress () throws Exception {
		ShopWizard shop = loaded(SiteFixture.open("otc16")[1]);
		assertEquals("sample1", Globals.promoCode);
		assertEquals(1, Globals.config.getByKey("B101").quantity);
		assertEquals(2, Globals.config.getByKey("J300").quantity);
		tab(shop, 3);
		Component address = get(shop, "addressPanel");
		assertEquals("JANE", ((TextField) get(address, "line2Field")).getText());
		assertEquals("SACRAMENTO", ((TextField) get(address, "line6Field")).getText());
	}

	@Test
	void confirmationNumberOpensItsPageOrIsRefused () throws Exception {
		Applet lookup = SiteFixture.open("otc4")[0];
		TextField number = SiteFixture.find(lookup, TextField.class, null);
		number.setText("1001");
		String shown = printed(() -> SiteFixture.press(number, null));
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
		Globals.config.add(item);
		tab(shop, 4);
		PaymentPanel payment = get(shop, "paymentPanel");
		TextField card = get(payment, "secondField");
		((TextField) get(payment, "firstField")).setText("JOHN DOE");
		((TextField) get(payment, "thirdField")).setText("12/29");
		String[][] cases = { { "", "1007" }, { " - _", "1007" }, { "4111 1111 1111 111", "1008" },
			{ "4111-1111-1111-1111", null } };
		for (String[] c : cases) {
			card.setText(c[0]);
			assertEquals(c[1], payment.getTitle(), c[0]);
		}
		// "check" has no card format: its fields are hidden and not asked for
		List methods = get(payment, "methodList");
		choose(methods, 1);
		card.setText("");
		assertNull(payment.getTitle());
	}

	static ShopWizard loaded (Applet applet) throws Exception {
		for (int i = 0; i < 200 && ! (boolean) get(applet, "loaded"); i++)
			Thread.sleep(50);
		assertTrue((boolean) get(applet, "loaded"));
		return (ShopWizard) applet;
	}

	/** Selects a row the way a click does: the list reports LIST_SELECT up to its panel. */
	static void choose (List list, int row) {
		list.select(row);
		list.postEvent(new Event(list, Event.LIST_SELECT, Integer.valueOf(row)));
	}

	static void tab (ShopWizard shop, int index) {
		SiteFixture.press(SiteFixture.find(shop, TextGrid.class, null), Integer.valueOf(index));
	}

	static void pay (Component payment) throws Exception {
		SiteFixture.press(get(payment, "payButton"), null);
		SiteFixture.press(get(payment, "confirmButton"), null);
	}

	static Set<String> listed (File folder) {
		String[] names = folder.list();
		return new HashSet<>(names == null ? Arrays.asList() : Arrays.asList(names));
	}

	/** What the browser stand-in printed (status, documents opened) while the action ran. */
	static String printed (ThrowingRunnable action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		}
		finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	interface ThrowingRunnable {
		void run () throws Exception;
	}

	@SuppressWarnings("unchecked")
	static <T> T get (Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			}
			catch (NoSuchFieldException ex) {
			}
		throw new NoSuchFieldException(name);
	}
}
