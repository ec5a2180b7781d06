import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;
import sydalia.order.LineItem;
import sydalia.order.OrderTotals;
import sydalia.order.RemoteDatabase;
import sydalia.purchaseorder.LoginDialog;
import sydalia.purchaseorder.PurchaseOrderDialog;
import sydalia.purchaseorder.PurchaseOrderProcessDialog;
import sydalia.purchaseorder.PurchaseOrderViewDialog;
import sydalia.purchaseorder.VendorWizard;
import sydalia.stubs.SiteFixture;
import sydalia.widgets.ChoiceDialog;

/** The vendor wizard (OtC5) on orders placed as the shop places them, through the stand-in and the replacement server. */
class VendorWizardTest {
	Applet applet;

	@AfterEach
	void exit () {
		if (OtC5.vendorFrame != null)
			menu("Exit");
		SiteFixture.closeAll();
	}

	/** An order as the shop submits it (OrderTotals.submit), under a new confirmation number. */
	String placeOrder (String code) throws Exception {
		SiteFixture.start();
		OrderTotals order = new OrderTotals(SiteFixture.HOST, 30006, "sample", "");
		LineItem item = new LineItem();
		item.code = code;
		item.description = "Test item";
		item.unitPrice = 12.5;
		item.quantity = 2;
		order.items.add(item);
		order.session.firstName = "Ann";
		order.session.lastName = "Buyer";
		order.totals.subtotal = 25;
		order.totals.shipping = 5;
		order.totals.total = 30;
		order.totals.shippingKey = "2:Express";
		order.submitPayload = "";
		assertEquals(0, order.submit(null));
		return order.message;
	}

	File stored (int folder, String id) {
		return new File(SiteFixture.root, "folder2/sample/po" + folder + "/" + id + ".db");
	}

	VendorWizard login (String supervisor, String processor) throws Exception {
		if (OtC5.vendorFrame == null)
			applet = SiteFixture.open("otc5")[0];
		LoginDialog dialog = SiteFixture.showing(LoginDialog.class);
		java.util.List<TextField> fields = all(dialog, TextField.class);
		fields.get(0).setText(supervisor);
		fields.get(1).setText(processor);
		SiteFixture.press(dialog.secondButton, "Submit");
		return OtC5.vendorFrame;
	}

	static <T extends Component> java.util.List<T> all (Container in, Class<T> type) {
		java.util.List<T> found = new ArrayList<>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static MenuItem item (Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (label.equals(item.getLabel()))
				return item;
			if (item instanceof Menu && item(((Menu) item), label) != null)
				return item((Menu) item, label);
		}
		return null;
	}

	static MenuItem item (String label) {
		MenuBar bar = OtC5.vendorFrame.getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (label.equals(bar.getMenu(i).getLabel()))
				return bar.getMenu(i);
			MenuItem found = item(bar.getMenu(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	static void menu (String label) {
		MenuItem item = item(label);
		OtC5.vendorFrame.postEvent(new Event(item, Event.ACTION_EVENT, label));
	}

	static List orderList (VendorWizard wizard) {
		return SiteFixture.find(wizard, List.class, null);
	}

	static int row (VendorWizard wizard, String id) {
		List list = orderList(wizard);
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i).startsWith(id + " "))
				return i;
		return -1;
	}

	static void select (VendorWizard wizard, String id) {
		int row = row(wizard, id);
		assertTrue(row >= 0, id + " listed");
		orderList(wizard).select(row);
	}

	/** Whether the browser stand-in printed that it opened the site's path in the display frame. */
	static boolean opened (String printed, String path) {
		return printed.contains("showDocument http://" + SiteFixture.HOST + path + " OtDisplayFrame");
	}

	@Test
	void aWrongPasswordIsRefusedAndKeepsTheOrderMenusOffUntilTheRightOne () throws Exception {
		applet = SiteFixture.open("otc5")[0];
		assertFalse(item("Process Customer Order").isEnabled());
		assertFalse(item("Export New").isEnabled());
		VendorWizard wizard = login("SUPER", "WRONG");
		assertEquals("Login failed, double check your password.", wizard.display.getText());
		for (String label : new String[] { "Process Customer Order", "View", "Export New", "Export Current",
				"Download Export File", "Print", "Window", "Select Listing Mode" })
			assertFalse(item(label).isEnabled(), label);
		assertTrue(item("Exit").isEnabled());
		Button action = SiteFixture.find(wizard, Button.class, "Click here to Login");
		assertNotNull(action);
		SiteFixture.press(action, "");
		login("super", "clerk");
		assertEquals("Unprocessed Purchase Order List", action.getLabel());
		assertTrue(item("Process Customer Order").isEnabled());
		assertTrue(item("Export New").isEnabled());
		assertTrue(item("Window").isEnabled());
	}

	@Test
	void aStartAfterTheConfigFailedToLoadBuildsTheFrame () throws Exception {
		byte[] kept = StoreSetupTest.keep("config.db");
		try {
			StoreSetupTest.file("config.db").delete();
			applet = SiteFixture.open("otc5")[0];
		}
		finally {
			StoreSetupTest.restore("config.db", kept);
		}
		assertNull(OtC5.vendorFrame);
		applet.start();
		assertNotNull(login("SUPER", "CLERK"));
		assertTrue(item("Process Customer Order").isEnabled());
	}

	@Test
	void theListsShowTheUnprocessedAndProcessedOrdersWithTheirDates () throws Exception {
		String first = placeOrder("L1");
		VendorWizard wizard = login("SUPER", "CLERK");
		List list = orderList(wizard);
		assertTrue(list.getItem(row(wizard, first)).endsWith(new Date(stored(0, first).lastModified()).toLocaleString()));
		String second = placeOrder("L2");
		assertEquals(-1, row(wizard, second));
		menu("Refresh");
		assertTrue(row(wizard, second) >= 0);
		menu("Processed customer order");
		assertNotNull(SiteFixture.find(wizard, Button.class, "Processed Purchase Order List"));
		assertEquals(-1, row(wizard, first));
		assertFalse(item("Process Customer Order").isEnabled());
		menu("Unprocessed customer order");
		assertTrue(row(wizard, first) >= 0);
	}

	@Test
	void processingSavesTheOrderIntoTheProcessedListAndPrintsItOnlyWhenItsFieldsRead () throws Exception {
		String id = placeOrder("P1");
		VendorWizard wizard = login("SUPER", "CLERK");
		menu("Print PO - when processed");
		select(wizard, id);
		SiteFixture.press(orderList(wizard), orderList(wizard).getSelectedItem());
		PurchaseOrderProcessDialog process = SiteFixture.showing(PurchaseOrderProcessDialog.class);
		SiteFixture.press(process.secondButton, "Process");
		PurchaseOrderDialog totals = SiteFixture.showing(PurchaseOrderDialog.class);
		String notes = ((sydalia.applet.ConfiguredApplet) applet).config.getString("GENERAL", "5", "").replace('|', '\n');
		assertFalse(notes.isEmpty());
		assertEquals(notes, all(totals, TextArea.class).get(0).getText());
		List shipping = all(totals, List.class).get(0);
		assertEquals(1, shipping.getSelectedIndex());
		shipping.select(0);
		shipping.postEvent(new Event(shipping, Event.LIST_SELECT, Integer.valueOf(0)));
		java.util.List<TextField> fields = all(totals, TextField.class);
		assertEquals("5.00", fields.get(4).getText());
		fields.get(1).setText("ten");
		SiteFixture.press(totals.secondButton, "Process this order");
		assertEquals("ERROR: Invalid discount", totals.textField.getText());
		assertTrue(stored(0, id).exists());
		fields.get(1).setText("2");
		String shown = SiteFixture.printed(() -> SiteFixture.press(totals.secondButton, "Process this order"));
		assertFalse(stored(0, id).exists());
		OrderTotals saved = new RemoteDatabase(SiteFixture.HOST, 30006, "sample", "SUPERCLERK").openRecord(id);
		assertEquals("1:Standard, flat charge", saved.totals.shippingKey);
		assertEquals(2.0, saved.totals.discount, 1e-9);
		assertEquals(notes, saved.orderNotes);
		assertEquals(-1, row(wizard, id));
		assertTrue(opened(shown, "/folder1/sample/folder5/ottemp/" + id + ".html"));
		menu("Processed customer order");
		assertTrue(row(wizard, id) >= 0);
	}

	@Test
	void deletingAnOrderRemovesItFromTheServerAndTheList () throws Exception {
		String id = placeOrder("D1");
		VendorWizard wizard = login("SUPER", "CLERK");
		select(wizard, id);
		menu("Process Customer Order");
		SiteFixture.press(SiteFixture.showing(PurchaseOrderProcessDialog.class).secondButton, "Process");
		SiteFixture.press(SiteFixture.showing(PurchaseOrderDialog.class).firstButton, "Delete this order");
		SiteFixture.press(SiteFixture.find(SiteFixture.showing(ChoiceDialog.class), Button.class, "OK"), "OK");
		assertFalse(stored(0, id).exists());
		assertEquals(-1, row(wizard, id));
	}

	@Test
	void viewingAProcessedOrderShowsItsSalesAmountReadOnly () throws Exception {
		String id = placeOrder("V1");
		OrderTotals order = new RemoteDatabase(SiteFixture.HOST, 30006, "sample", "SUPERCLERK").openRecord(id);
		order.totals.sellerAmount = 7.5;
		assertEquals(0, order.save());
		VendorWizard wizard = login("SUPER", "CLERK");
		menu("Processed customer order");
		select(wizard, id);
		menu("View");
		PurchaseOrderViewDialog view = SiteFixture.showing(PurchaseOrderViewDialog.class);
		assertEquals("Sales amount", view.secondButton.getLabel());
		SiteFixture.press(view.secondButton, "Sales amount");
		PurchaseOrderDialog totals = SiteFixture.showing(PurchaseOrderDialog.class);
		assertTrue(SiteFixture.find(totals, TextField.class, "7.50") != null);
		assertFalse(all(totals, TextField.class).get(1).getParent().isEnabled());
	}

	@Test
	void printWritesTheOrdersPageAndKeepsTheOrder () throws Exception {
		String id = placeOrder("R1");
		VendorWizard wizard = login("SUPER", "CLERK");
		select(wizard, id);
		assertTrue(opened(SiteFixture.printed(() -> menu("Print")), "/folder1/sample/folder5/ottemp/" + id + ".html"));
		assertTrue(stored(0, id).exists());
		assertTrue(row(wizard, id) >= 0);
	}

	@Test
	void exportCurrentAndNewWriteTheDownloadFile () throws Exception {
		String first = placeOrder("E1"), second = placeOrder("E2");
		VendorWizard wizard = login("SUPER", "CLERK");
		File download = new File(SiteFixture.root, "folder1/sample/folder5/ottemp/download.txt");
		select(wizard, first);
		menu("Export Current");
		assertEquals("Done.", wizard.display.getText());
		String current = Files.readString(download.toPath());
		assertTrue(current.contains(first) && ! current.contains(second), current);
		menu("Export New");
		String all = Files.readString(download.toPath());
		assertTrue(all.contains(first) && all.contains(second));
		assertTrue(opened(SiteFixture.printed(() -> menu("Download Export File")), "/folder1/sample/folder5/ottemp/download.txt"));
	}

	@Test
	void printAndExportReportAConnectionLostBeforeTheServersAnswer () throws Exception {
		try (ServerSocket lost = new ServerSocket(0, 5, InetAddress.getByName(SiteFixture.HOST))) {
			// a server that takes the header and closes the connection
			new Thread(() -> {
				for (int n = 0; n < 2; n++)
					try (Socket s = lost.accept()) {
						ObjectReader in = new ObjectReader(s.getInputStream());
						ObjectWriter out = new ObjectWriter(s.getOutputStream());
						out.writeObject(Integer.valueOf(0));
						out.flush();
						for (int i = 0; i < 4; i++)
							in.readObject();
						out.writeObject(Integer.valueOf(0));
						out.flush();
					}
					catch (IOException ex) {
					}
			}).start();
			RemoteDatabase db = new RemoteDatabase(SiteFixture.HOST, lost.getLocalPort(), "sample", "SUPERCLERK");
			assertNotEquals(0, db.writeOrderPage("1"));
			assertNotEquals(0, db.exportOrder("1", "folder1/sample/folder5/ottemp/download.txt", true));
		}
	}

	@Test
	void helpAndAboutOpenTheirPagesAndExitClosesTheFrame () throws Exception {
		VendorWizard wizard = login("SUPER", "CLERK");
		String shown = SiteFixture.printed(() -> {
			menu("Contents");
			menu("About Shopping Wizard");
		});
		assertTrue(opened(shown, "/pages/help_vendorwizard.html"));
		assertTrue(opened(shown, "/pages/about_shoppingwizard.html"));
		menu("Exit");
		assertFalse(wizard.isShowing());
		assertNull(OtC5.vendorFrame);
	}
}
