package sydalia.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.io.MessageBundle;
import sydalia.io.ObjectWriter;
import sydalia.stubs.SiteFixture;

class ConfiguredAppletTest {
	@TempDir File dir;

	@Test
	void loadConfigFailsWithoutTheJavaConfig () throws Exception {
		MessageBundle bundle = new MessageBundle();
		bundle.putEntry("GENERAL", "22", "1");
		File file = new File(dir, "folder9/config.db");
		file.getParentFile().mkdirs();
		ObjectWriter writer = new ObjectWriter(new FileOutputStream(file));
		bundle.write(writer);
		writer.close();
		assertEquals(StatusCodes.ERROR_NO_CONFIG, SiteFixture.applet(null, dir.toURI().toString()).loadConfig(6, 10, "folder9/config.db", false));
	}
}
