package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordTableTest {
	@TempDir File dir;

	@Test
	void firstLoadsTheProductFile () throws Exception {
		new File(dir, "folder7").mkdir();
		Files.writeString(new File(dir, "folder7/p_A.db").toPath(),
			"A-1\timg.gif\t\tShoe\t12.5\tT1\t1.0\t0.0\tnote\tD1\t\t\t\t1\n");
		RecordTable table = new RecordTable(dir.getPath(), "Shoes", "", "", "A", null, false);
		LineItem item = table.first();
		assertEquals("A-1", item.code);
		assertEquals(12.5, item.unitPrice);
	}
}
