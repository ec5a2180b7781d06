package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import sydalia.stubs.SiteFixture;

class ProductBagPanelTest {
	@Test
	void aBasketRowTakenToZeroLeavesTheBasketAndPlusActsOnTheNextRow () {
		Globals.config.clear();
		for (String code : new String[] { "A", "B" }) {
			LineItem item = new LineItem();
			item.code = code;
			item.quantity = code.equals("A") ? 1 : 2;
			Globals.config.add(item);
		}
		ProductBagPanel basket = new ProductBagPanel(SiteFixture.applet(null, null), null, ProductBagPanel.BAG_KIND);
		basket.loadItems(Globals.config);
		basket.decrementQuantity();
		assertFalse(Globals.config.containsKey("A"));
		assertTrue(Globals.config.containsKey("B"));
		assertEquals(1, Globals.config.size());
		basket.incrementQuantity();
		assertEquals(3, Globals.config.getByKey("B").quantity);
	}
}
