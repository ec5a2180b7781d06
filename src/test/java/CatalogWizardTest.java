import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import sydalia.maintenance.CatalogWizardFrame;
import sydalia.maintenance.CategoryEditor;
import sydalia.maintenance.ProductEditPanel;
import sydalia.maintenance.ProductEditorFrame;
import sydalia.order.CategoryList;
import sydalia.order.LineItem;
import sydalia.order.RecordTable;
import sydalia.stubs.SiteFixture;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InputDialog;

/** OtC27 choice 3, the catalog wizard, driven from its page through the served site and the replacement server. */
class CatalogWizardTest {
	@AfterEach
	void close () {
		SiteFixture.closeAll();
	}

	@Test
	void theDefaultCatalogOpensAndAnOptionCatalogOpensByName () throws Exception {
		CatalogWizardFrame wizard = wizard().catalogFrame;
		List rows = SiteFixture.find(wizard, List.class, null);
		assertArrayEquals(new String[] { "books - Books", "music - Music", "  jazz - Jazz records" }, rows.getItems());

		answer(wizard, "Open Catalog...", " options ", true);
		assertEquals("options", wizard.getTitle());
		assertArrayEquals(new String[] { "wrap - Gift wrap", "  ribbon - Ribbons" }, rows.getItems());
	}

	@Test
	void theCursorKeysMoveInTheCatalogNameWithoutConfirmingIt () throws Exception {
		CatalogWizardFrame wizard = wizard().catalogFrame;
		EventQueue.invokeLater(() -> menu(wizard, "New Catalog..."));
		InputDialog dialog = waitFor(InputDialog.class, null);
		TextField name = SiteFixture.find(dialog, TextField.class, null);
		name.setText("wizcat");
		name.postEvent(new Event(name, 0L, Event.KEY_ACTION, 0, 0, Event.LEFT, 0));
		assertTrue(dialog.isShowing());
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "OK"), "OK");
		EventQueue.invokeAndWait(() -> {});
		assertEquals("wizcat", wizard.getTitle());
	}

	@Test
	void categoriesAreAddedMovedNestedEditedAndDeleted () throws Exception {
		CatalogWizardFrame wizard = wizard().catalogFrame;
		answer(wizard, "New Catalog...", "wizcat", false);
		for (int i = 0; i < 3; i++)
			menu(wizard, "New Category");
		CategoryEditor editor = SiteFixture.find(wizard, CategoryEditor.class, null);
		List rows = SiteFixture.get(editor, "categoryList");
		String[] names = { "categoryField", "descriptionField", "pictureField", "hotLinkField" };
		String[] values = { "hats", "Hats", "hats.gif", "hats.html" };
		for (int i = 0; i < names.length; i++)
			((TextField) SiteFixture.get(editor, names[i])).setText(values[i]);
		TextArea levels = SiteFixture.get(editor, "discountArea");
		levels.setText(levels.getText().replaceFirst("1 = ", "1 = D5"));
		menu(wizard, "Move Up");
		menu(wizard, "Make Sub-Category");
		SiteFixture.select(rows, 0);
		assertArrayEquals(new String[] { "wizcat-1 - ", "  hats - Hats", "wizcat-2 - " }, rows.getItems());

		// a category that holds a sub-category stays
		menu(wizard, "Delete Category...");
		choose("Delete Check", "   Yes   ");
		assertEquals("Can't delete the Category containing SubCategory!", wizard.display.getText());
		assertEquals(3, rows.getItemCount());

		SiteFixture.select(rows, 2);
		menu(wizard, "Make Sub-Category");
		assertEquals("  wizcat-2 - ", rows.getItem(2));
		menu(wizard, "Make Parent-Category");
		assertEquals("wizcat-2 - ", rows.getItem(2));
		menu(wizard, "Delete Category...");
		choose("Delete Check", "   Yes   ");
		assertArrayEquals(new String[] { "wizcat-1 - ", "  hats - Hats" }, rows.getItems());

		// a new row moved before its code is saved is deleted with its record
		menu(wizard, "New Category");
		((TextField) SiteFixture.get(editor, "categoryField")).setText("tmpcat");
		menu(wizard, "Move Up");
		menu(wizard, "Delete Category...");
		choose("Delete Check", "   Yes   ");
		assertArrayEquals(new String[] { "wizcat-1 - ", "  hats - Hats" }, rows.getItems());

		menu(wizard, "Save Catalog");
		assertEquals(java.util.List.of("\t\t\twizcat-1\t\tY" + "\t".repeat(20), "Hats\thats.gif\thats.html\thats\twizcat-1\tN\tD5" + "\t".repeat(19)),
			saved("c_wizcat.db"));
	}

	@Test
	void discountLevelsWithALineOrTheLastLineBreakDeletedAreKept () throws Exception {
		CatalogWizardFrame wizard = wizard().catalogFrame;
		answer(wizard, "New Catalog...", "wizdisc", false);
		menu(wizard, "New Category");
		menu(wizard, "New Category");
		CategoryEditor editor = SiteFixture.find(wizard, CategoryEditor.class, null);
		List rows = SiteFixture.get(editor, "categoryList");
		TextArea levels = SiteFixture.get(editor, "discountArea");
		levels.setText(levels.getText().replaceFirst("1 = ", "1 = D5").replaceFirst("2 = \n", "").replaceFirst("20 = \n", "20 = D9"));
		SiteFixture.select(rows, 0);
		SiteFixture.select(rows, 1);
		assertTrue(levels.getText().startsWith("1 = D5\n2 = \n"), levels.getText());
		assertTrue(levels.getText().endsWith("\n19 = D9\n20 = \n"), levels.getText());
	}

	@Test
	void productsOfACategoryAreAddedEditedMovedAndDeleted () throws Exception {
		OtC27 setup = wizard();
		CatalogWizardFrame wizard = setup.catalogFrame;
		answer(wizard, "New Catalog...", "wizprod", true);
		menu(wizard, "New Category");
		menu(wizard, "Define Products");
		ProductEditorFrame products = setup.productFrame;
		assertTrue(products.isShowing());
		assertEquals("wizprod-1", products.getTitle());
		for (int i = 0; i < 3; i++)
			menu(products, "New Product");
		ProductEditPanel panel = SiteFixture.find(products, ProductEditPanel.class, null);
		List rows = SiteFixture.get(panel, "productList");
		String[] names = { "productIdField", "pictureField", "hotLinkField", "unitPriceField", "taxCodeField", "weightField", "handlingFeeField", "commentField", "discountCodeField", "optionsField" };
		String[] values = { "P3", "p3.gif", "p3.html", "12.50", "T1", "1.5", "2", "gift", "D1", "red" };
		for (int i = 0; i < names.length; i++)
			((TextField) SiteFixture.get(panel, names[i])).setText(values[i]);
		TextArea description = SiteFixture.get(panel, "descriptionArea");
		description.setText("Silk scarf in six colours, woven by hand in a small workshop by the sea");
		((Checkbox) SiteFixture.get(panel, "catalogCheckbox")).setState(true);
		((Checkbox) SiteFixture.get(panel, "addPriceCheckbox")).setState(false);
		SiteFixture.select(rows, 0);
		SiteFixture.select(rows, 2);
		assertEquals("Silk scarf in six colours, woven by hand in a small workshop by\nthe sea", description.getText());
		menu(products, "Move Product Up");

		// a product whose code was changed is deleted under its new code
		TextField code = SiteFixture.get(panel, "productIdField");
		SiteFixture.select(rows, 0);
		code.setText("GONE");
		SiteFixture.select(rows, 1);
		SiteFixture.select(rows, 0);
		menu(products, "Delete Product");
		choose("Delete Check", "   Yes   ");
		assertArrayEquals(new String[] { "P3 - Silk scarf in six colours, woven by hand", "wizprod-1-2 - " }, rows.getItems());
		assertEquals("P3", code.getText());

		// a new product moved before its code is saved is deleted with its record
		menu(products, "New Product");
		code.setText("S999");
		menu(products, "Move Product Up");
		menu(products, "Delete Product");
		choose("Delete Check", "   Yes   ");

		menu(products, "Return to Category ");
		assertTrue(wizard.isShowing());
		menu(wizard, "Save Catalog");
		assertEquals(java.util.List.of("P3\tp3.gif\tp3.html\tSilk scarf in six colours, woven by hand in a small workshop by|the sea\t12.5\tT1\t1.5\t2.0\tgift\tD1\tred\t\tCatalog\t0",
			"wizprod-1-2\t\t\t\t0.0\t\t0.0\t0.0\t\t\t\t\tCategory\t1"),
			saved("po_wizprod-1.db"));
	}

	@Test
	void aSavedCatalogIsReadBackByTheWizardAndTheShop () throws Exception {
		OtC27 setup = wizard();
		CatalogWizardFrame wizard = setup.catalogFrame;
		answer(wizard, "New Catalog...", "wizsave", false);
		menu(wizard, "New Category");
		((TextField) SiteFixture.get(SiteFixture.find(wizard, CategoryEditor.class, null), "descriptionField")).setText("Sale items");
		menu(wizard, "Define Products");
		menu(setup.productFrame, "New Product");
		ProductEditPanel panel = SiteFixture.find(setup.productFrame, ProductEditPanel.class, null);
		((TextField) SiteFixture.get(panel, "productIdField")).setText("S1");
		((TextField) SiteFixture.get(panel, "unitPriceField")).setText("5.00");
		((TextArea) SiteFixture.get(panel, "descriptionArea")).setText("Two\nlines");
		menu(setup.productFrame, "Return to Category ");
		menu(wizard, "Exit");
		choose("Save and Exit", "   Yes   ");
		assertFalse(wizard.isShowing());
		assertTrue(OtC27.choicesFrame.isShowing());

		SiteFixture.press(setup.choicesGrid, Integer.valueOf(3));
		wizard = setup.catalogFrame;
		answer(wizard, "Open Catalog...", "wizsave", false);
		assertArrayEquals(new String[] { "wizsave-1 - Sale items" }, SiteFixture.find(wizard, List.class, null).getItems());

		RecordTable category = new CategoryList(setup, "wizsave").first();
		assertEquals("Sale items", category.name);
		LineItem product = category.first();
		assertEquals("S1", product.code);
		assertEquals("Two\nlines", product.description);
		assertEquals(5.0, product.unitPrice);
	}

	@Test
	void helpOpensTheCatalogWizardPage () throws Exception {
		CatalogWizardFrame wizard = wizard().catalogFrame;
		String page = "http://" + SiteFixture.HOST + "/pages/help/webmall/vendor_wizard.html";
		String seen = SiteFixture.printed(() -> menu(wizard, "Content"));
		assertTrue(seen.contains("showDocument " + page + " OtDisplayFrame"), seen);
	}

	/** Logs in to the store setup page and picks choice 3. */
	static OtC27 wizard () throws Exception {
		OtC27 setup = StoreSetupTest.loggedIn();
		SiteFixture.press(setup.choicesGrid, Integer.valueOf(3));
		assertTrue(setup.catalogFrame.isShowing());
		return setup;
	}

	/** Picks a menu item of the frame as the 1.0 event model delivers it. */
	static void menu (Frame frame, String label) {
		MenuBar bar = frame.getMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++) {
			Menu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i).getLabel().equals(label)) {
					frame.postEvent(new Event(menu.getItem(i), Event.ACTION_EVENT, label));
					return;
				}
		}
		fail("no menu item " + label);
	}

	/** Answers the catalog name dialog the menu item opens; it is modal, so it is opened on the event thread as a click is. */
	static void answer (Frame frame, String item, String name, boolean optionCatalog) throws Exception {
		EventQueue.invokeLater(() -> menu(frame, item));
		InputDialog dialog = waitFor(InputDialog.class, null);
		SiteFixture.find(dialog, TextField.class, null).setText(name);
		SiteFixture.find(dialog, Checkbox.class, "Option Catalog").setState(optionCatalog);
		SiteFixture.press(SiteFixture.find(dialog, Button.class, "OK"), "OK");
		EventQueue.invokeAndWait(() -> {});
	}

	static void choose (String title, String button) throws Exception {
		SiteFixture.press(SiteFixture.find(waitFor(ChoiceDialog.class, title), Button.class, button), button);
	}

	/** The lines of a file of the vendor's folder7 on the server. */
	static java.util.List<String> saved (String name) throws Exception {
		return Files.readAllLines(new File(SiteFixture.root, "folder1/sample/folder7/" + name).toPath());
	}

	static <T extends Dialog> T waitFor (Class<T> type, String title) throws Exception {
		for (int i = 0; i < 50; i++) {
			T shown = SiteFixture.showing(type);
			if (shown != null && (title == null || title.equals(shown.getTitle())))
				return shown;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}
}
