package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import sydalia.applet.StatusCodes;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

class TaxTableTest {
	@Test
	void editedRatesWrittenAndLoadedBackAreTheSame () throws Exception {
		TaxTable table = new TaxTable();
		table.setEntry("1", "State tax", 7.25, "CA", "US");
		table.setEntry("2", "Old tax", 3.0, "", "");
		table.setEntry("3", "Any", 0.5, "", "");
		table.setAllText("2");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		table.write(new ObjectWriter(bytes));

		TaxTable copy = new TaxTable();
		assertEquals(StatusCodes.OK, copy.load(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()))));
		assertEquals(table.allRates(), copy.allRates());
		assertEquals("1", copy.allRates().elementAt(0));
		assertEquals(7.25, copy.rateOf("1"));
		assertEquals(0.5, copy.rateOf("3"));
		assertEquals("", copy.nameOf("2"));
		assertEquals(7.25, copy.rateFor("2,1,3", "CA", "US"));
	}
}
