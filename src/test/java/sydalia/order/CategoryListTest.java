package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.io.MessageBundle;
import sydalia.io.ObjectWriter;
import sydalia.stubs.ObjectServer;

class CategoryListTest {
	@TempDir File dir;

	@Test
	void insertSwapAndRemoveKeepRecordsAndKeysInStep () throws Exception {
		new File(dir, "folder7").mkdir();
		Files.writeString(new File(dir, "folder7/c_shop.db").toPath(), "Shoes\t\t\tA.1\t\tN\nHats\t\t\tB\t\tN\n");
		CategoryList list = new CategoryList(dir.getPath(), "shop");
		assertEquals("shop", list.getName());

		list.insertItem(new RecordTable(dir.getPath(), "Bags", "", "", "shop-3", null, false), 1);
		list.swapItems(0, 2);
		assertEquals("B", list.getAt(0).code);
		assertEquals("shop-3", list.getAt(1).code);
		assertEquals("A", list.getAt(2).code);
		assertSame(list.getAt(0), list.seekTo("B"));
		assertSame(list.getAt(2), list.seekTo("A"));

		list.getAt(1).code = "C";
		list.updateItem(list.getAt(1));
		list.removeItem("B");
		assertFalse(list.contains("B"));
		assertSame(list.getAt(0), list.seekTo("C"));
		assertSame(list.getAt(1), list.seekTo("A"));
		assertNull(list.getAt(2));
	}

	@Test
	void sendCatalogWritesTheCategoryFileAndEachLoadedProductFile () throws Exception {
		String category = "Shoes\tpic.gif\t\tA\t\tY\tL1" + "\t".repeat(19);
		String product = "A-1\timg.gif\t\tTwo|lines\t12.5\tT1\t1.0\t0.0\tnote\tD1\tred\t\tCategory\t1";
		File vendor = new File(dir, "site/folder1/shop1");
		new File(vendor, "folder7").mkdirs();
		Files.writeString(new File(vendor, "folder7/c_shop.db").toPath(), category + "\nHats\t\t\tB\tA\tN\n");
		Files.writeString(new File(vendor, "folder7/p_A.db").toPath(), product + "\n");
		MessageBundle passwords = new MessageBundle();
		passwords.putEntry("PASSWORD", "shop1", "PW");
		ObjectWriter writer = new ObjectWriter(new FileOutputStream(new File(dir, "passwords.db")));
		passwords.write(writer);
		writer.close();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File out = new File(dir, "out");
		ObjectServer server = new ObjectServer("127.0.0.1", port, out, new File(dir, "passwords.db"), "", 1);
		server.start();
		try {
			CategoryList list = new CategoryList(vendor.getPath(), "shop");
			assertEquals("Two\nlines", list.getAt(0).last().description);
			assertEquals(0, list.sendCatalog("127.0.0.1", port, "shop1", "PW"));
		}
		finally {
			server.stop();
		}
		assertEquals(category + "\nHats\t\t\tB\tA\tN" + "\t".repeat(20) + "\n", Files.readString(new File(out, "folder1/shop1/folder7/c_shop.db").toPath()));
		assertEquals(product + "\n", Files.readString(new File(out, "folder1/shop1/folder7/p_A.db").toPath()));
		assertFalse(new File(out, "folder1/shop1/folder7/p_B.db").exists());
	}
}
