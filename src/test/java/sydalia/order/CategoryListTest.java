package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CategoryListTest {
	@TempDir File dir;

	// Category S1 names discount code 1 (one off) at its last level, 20; its product A costs 5.
	@Test
	void productsTakeTheDiscountOfTheAttachedLevel () throws Exception {
		new File(dir, "folder7").mkdirs();
		new File(dir, "folder9").mkdirs();
		String fields[] = new String[26];
		Arrays.fill(fields, "");
		fields[3] = "S1";
		fields[5] = "N";
		fields[25] = "1";
		Files.writeString(new File(dir, "folder7/c_cat.db").toPath(), String.join("\t", fields) + "\n");
		Files.writeString(new File(dir, "folder7/p_S1.db").toPath(), "A\tnull\tnull\tShoe\t5\n");
		Files.writeString(new File(dir, "folder9/file9.db").toPath(), "1\t0\t>Q\t1$\tOne off\n");
		CategoryList catalog = new CategoryList(dir.getPath(), "cat");
		catalog.attachDiscounts(20, new DiscountTable(dir.getPath()));
		assertEquals(4, catalog.findAttribute("A").unitPrice, 1e-9);
	}
}
