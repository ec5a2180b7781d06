package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import sydalia.applet.ConfiguredApplet;

class ProductBagPanelTest {
	@Test
	void aBasketRowTakenToZeroLeavesTheBasket () {
		Globals.config.clear();
		for (String code : new String[] { "A", "B" }) {
			LineItem item = new LineItem();
			item.code = code;
			Globals.config.add(item);
		}
		ProductBagPanel basket = new ProductBagPanel(new ConfiguredApplet() {
			public void renderPage (String s, boolean b, Color bg, Color fg) {}
		}, null, ProductBagPanel.BAG_KIND);
		basket.loadItems(Globals.config);
		basket.decrementQuantity();
		assertFalse(Globals.config.containsKey("A"));
		assertTrue(Globals.config.containsKey("B"));
		assertEquals(1, Globals.config.size());
	}
}
