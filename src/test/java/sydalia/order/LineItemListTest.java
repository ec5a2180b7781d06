package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LineItemListTest {
	@Test
	void removingEmptyItemsKeepsAnEarlierItemOfTheSameCode () {
		LineItemList list = new LineItemList();
		LineItem full = new LineItem(), empty = new LineItem();
		full.code = empty.code = "A";
		full.quantity = 2;
		empty.quantity = 0;
		list.add(full);
		list.add(empty);
		list.removeEmpty();
		assertEquals(1, list.size());
		assertSame(full, list.first());
	}
}
