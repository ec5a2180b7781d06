package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.io.MessageBundle;
import sydalia.io.ObjectWriter;

class OrderTotalsTest {
	@TempDir File dir;

	// Two items of 50 without a category (code 1 takes 10 % of them off), billed and shipped to
	// CA, US; tax T1 is 8 %; the weight row charges 5 to zone 1 (us, ca) and taxes it as T1.
	OrderTotals order (String kind) throws Exception {
		new File(dir, "folder9/shipping").mkdirs();
		MessageBundle tax = new MessageBundle();
		tax.putEntry("G", "1", kind);
		tax.putEntry("D", "T1", "State tax");
		tax.putEntry("R", "T1", new Double(8));
		tax.putEntry("S", "T1", "CA");
		tax.putEntry("C", "T1", "US");
		write(tax, "folder9/tax.db");
		MessageBundle shipping = new MessageBundle();
		shipping.putEntry("D", "R1", "Ground");
		shipping.putEntry("R", "R1", new Double(20));
		shipping.putEntry("M", "R1", "W");
		shipping.putEntry("T", "R1", "T1");
		shipping.putEntry("PF", "R1", "weight.db");
		write(shipping, "folder9/shipping.db");
		Files.writeString(new File(dir, "folder9/shipping/weight.db").toPath(), "10:1=5;2=9\n");
		Files.writeString(new File(dir, "folder9/shipping/zones.db").toPath(), "1:us,ca\n2:us\n");
		Files.writeString(new File(dir, "folder9/file9.db").toPath(), "1\t1\t>Q\t10%\tTen off\n");

		TaxTable taxes = new TaxTable();
		assertEquals(0, taxes.loadFromFolder(dir.getPath()));
		ShippingRates rates = new ShippingRates();
		assertEquals(0, rates.loadFromDirectory(dir.getPath()));
		LineItem item = new LineItem();
		item.code = "A";
		item.unitPrice = 50;
		item.quantity = 2;
		item.weight = 1.5;
		item.taxCode = "T1";
		OrderTotals order = new OrderTotals();
		order.items.add(item);
		order.session.billing.state = order.session.shipping.state = "CA";
		order.session.billing.country = order.session.shipping.country = "US";
		order.totals.shippingKey = "R1:Ground";
		order.setRateSources(taxes, rates, new DiscountTable(dir.getPath()));
		order.recalculate();
		assertEquals(100, order.totals.subtotal, 1e-9);
		assertEquals(10, order.totals.discount, 1e-9);
		assertEquals(5, order.totals.shipping, 1e-9);
		return order;
	}

	void write (MessageBundle bundle, String path) throws Exception {
		ObjectWriter out = new ObjectWriter(new FileOutputStream(new File(dir, path)));
		bundle.write(out);
		out.close();
	}

	@Test
	void kindATaxesTheDiscountedSubtotalAndTheShipping () throws Exception {
		OrderTotals order = order("A");
		assertEquals((100 - 10) * 0.08 + 5 * 0.08, order.totals.tax, 1e-9);
		assertEquals(100 - 10 + 7.6 + 5, order.totals.total, 1e-9);
	}

	@Test
	void kindPTaxesEachItemByItsCodeAndTheShipping () throws Exception {
		OrderTotals order = order("P");
		assertEquals(100 * 0.08 + 5 * 0.08, order.totals.tax, 1e-9);
		assertEquals(100 - 10 + 8.4 + 5, order.totals.total, 1e-9);
	}

	@Test
	void kindSTaxesOnlyTheShipping () throws Exception {
		OrderTotals order = order("S");
		assertEquals(5 * 0.08, order.totals.tax, 1e-9);
		assertEquals(100 - 10 + 0.4 + 5, order.totals.total, 1e-9);
	}

	@Test
	void withoutTaxTableTheTaxedShippingRowAddsNoTax () throws Exception {
		OrderTotals order = order("S");
		order.setRateSources(null, order.shippingRates, order.discounts);
		order.recalculate();
		assertEquals(0, order.totals.tax, 1e-9);
		assertEquals(100 - 10 + 5, order.totals.total, 1e-9);
	}
}
