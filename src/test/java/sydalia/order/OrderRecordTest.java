package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

class OrderRecordTest {
	@Test
	void itemRecordSurvivesWriteAndRead () throws Exception {
		ItemRecord totals = new ItemRecord();
		totals.subtotal = 100;
		totals.tax = 7.2;
		totals.shipping = 5;
		totals.discount = 10;
		totals.credit = 1;
		totals.total = 101.2;
		totals.sellerAmount = 3;
		totals.paid = 50;
		totals.shippingKey = "R1:Ground";
		totals.payerId = "visa";
		totals.payerName = "4111";
		totals.payerPhone = "12/99";
		totals.payerEmail = "JOHN Q DOE";
		totals.summary = "summary";
		totals.reference = "ref";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		totals.writeFields(new ObjectWriter(bytes));

		ItemRecord copy = new ItemRecord();
		copy.readFields(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(new double[] { 100, 7.2, 5, 10, 1, 101.2, 3, 50 }, new double[] { copy.subtotal,
			copy.tax, copy.shipping, copy.discount, copy.credit, copy.total, copy.sellerAmount, copy.paid });
		assertArrayEquals(new String[] { "R1:Ground", "visa", "4111", "12/99", "JOHN Q DOE", "summary", "ref" },
			new String[] { copy.shippingKey, copy.payerId, copy.payerName, copy.payerPhone, copy.payerEmail,
				copy.summary, copy.reference });
	}

	@Test
	void sessionInfoSurvivesWriteStateAndReadState () throws Exception {
		SessionInfo session = new SessionInfo();
		session.firstName = "JOHN";
		session.city = "Q";
		session.lastName = "DOE";
		session.company = "ACME";
		session.street = "555-1234";
		session.street2 = "555-4321";
		session.state = "NOTES";
		session.email = "J@EXAMPLE.COM";
		session.billing.line1 = "1 MAIN ST";
		session.billing.state = "CA";
		session.shipping.city = "LA";
		session.shipping.country = "USA";
		session.cookie = "john";
		session.referrer = "secret";
		session.created = new Date(1000);
		session.updated = new Date(2000);
		session.taxRate = 99.5;
		session.sequence = 7;
		session.shippingCost = 2.5;
		LineItem item = new LineItem();
		item.code = "A";
		item.quantity = 3;
		session.lineItems.add(item);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		session.writeState(new ObjectWriter(bytes));

		SessionInfo copy = new SessionInfo();
		copy.readState(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(new String[] { "JOHN", "Q", "DOE", "ACME", "555-1234", "555-4321", "NOTES", "J@EXAMPLE.COM",
			"1 MAIN ST", "CA", "LA", "USA", "john", "secret", session.hostName },
			new String[] { copy.firstName, copy.city, copy.lastName, copy.company, copy.street, copy.street2,
				copy.state, copy.email, copy.billing.line1, copy.billing.state, copy.shipping.city,
				copy.shipping.country, copy.cookie, copy.referrer, copy.hostName });
		assertEquals(new Date(1000), copy.created);
		assertEquals(new Date(2000), copy.updated);
		assertEquals(99.5, copy.taxRate);
		assertEquals(7, copy.sequence);
		assertEquals(2.5, copy.shippingCost);
		assertEquals(3, copy.lineItems.getByKey("A").quantity);
	}
}
