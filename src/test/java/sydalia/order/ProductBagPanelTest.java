package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.stubs.SiteFixture;

class ProductBagPanelTest {
	@Test
	void aBasketRowTakenToZeroLeavesTheBasketAndPlusActsOnTheNextRow () {
		Globals.basket.clear();
		for (String code : new String[] { "A", "B" }) {
			LineItem item = new LineItem();
			item.code = code;
			item.quantity = code.equals("A") ? 1 : 2;
			Globals.basket.add(item);
		}
		ProductBagPanel basket = new ProductBagPanel(SiteFixture.applet(null, null), null, ProductBagPanel.BAG_KIND);
		basket.loadItems(Globals.basket);
		basket.decrementQuantity();
		assertFalse(Globals.basket.containsKey("A"));
		assertTrue(Globals.basket.containsKey("B"));
		assertEquals(1, Globals.basket.size());
		basket.incrementQuantity();
		assertEquals(3, Globals.basket.getByKey("B").quantity);
	}

	@Test
	void anOrderedCodeAddedAgainShowsTheDiscountOfItsNewQuantity (@TempDir File dir) throws Exception {
		new File(dir, "folder9").mkdirs();
		Files.writeString(new File(dir, "folder9/file9.db").toPath(), "1\t2\t>Q\t1$\tOne off from two\n");
		Globals.basket.clear();
		Globals.basket.mergeDuplicates = true;
		LineItem item = new LineItem();
		item.code = "A";
		item.discountCode = "1";
		item.unitPrice = 5;
		Globals.basket.add(item);
		ProductBagPanel basket = new ProductBagPanel(SiteFixture.applet(null, null), new DiscountTable(dir.getPath()), ProductBagPanel.BAG_KIND);
		basket.loadItems(Globals.basket);
		basket.addToOrder(item);
		Globals.basket.mergeDuplicates = false;
		assertEquals(1.0, item.discount, 1e-9);
		assertEquals(basket.formatLine(item), basket.itemList.getItem(0));
	}
}
