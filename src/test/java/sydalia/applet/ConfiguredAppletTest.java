package sydalia.applet;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.io.MessageBundle;
import sydalia.io.ObjectWriter;

class ConfiguredAppletTest {
	@TempDir File dir;

	static void save (File file, String section, String key, Object value) throws Exception {
		MessageBundle bundle = new MessageBundle();
		bundle.putEntry(section, key, value);
		file.getParentFile().mkdirs();
		ObjectWriter writer = new ObjectWriter(new FileOutputStream(file));
		bundle.write(writer);
		writer.close();
	}

	ConfiguredApplet applet (final String dataPath) {
		ConfiguredApplet applet = new ConfiguredApplet() {
			public void renderPage (String page_name, boolean not_found, Color page_bg, Color content_bg) {
			}
		};
		applet.setStub(new AppletStub() {
			public boolean isActive () { return true; }
			public URL getDocumentBase () { return null; }
			public URL getCodeBase () { return null; }
			public String getParameter (String name) { return name.equals("DataPath") ? dataPath : null; }
			public AppletContext getAppletContext () { return null; }
			public void appletResize (int width, int height) { }
		});
		return applet;
	}

	@Test
	void loadConfigReadsBothFilesFromTheDataPath () throws Exception {
		save(new File(dir, "folder9/config.db"), "GENERAL", "22", "1");
		save(new File(dir, "folder9/config_java.db"), "COLOR", "1", "#ffffff");
		ConfiguredApplet applet = applet(dir.toURI().toString());
		assertEquals(StatusCodes.OK, applet.loadConfig(6, 10, "folder9/config.db", false));
		assertEquals("1", applet.config.getString("GENERAL", "22", ""));
		assertEquals("#ffffff", applet.config.getString("COLOR", "1", ""));
	}

	@Test
	void loadConfigFailsWithoutTheJavaConfig () throws Exception {
		save(new File(dir, "folder9/config.db"), "GENERAL", "22", "1");
		assertEquals(StatusCodes.ERROR_NO_CONFIG, applet(dir.toURI().toString()).loadConfig(6, 10, "folder9/config.db", false));
	}
}
