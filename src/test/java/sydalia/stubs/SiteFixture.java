package sydalia.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import sydalia.applet.ConfiguredApplet;

/** The site copied to a temporary folder, served on HOST:80 with the replacement server on HOST:30006. */
public class SiteFixture {
	public static final String HOST = System.getProperty("site.host", "127.0.0.1");
	public static File root;
	public static ObjectServer server;
	static Process web;

	public static synchronized File start() throws Exception {
		if (root != null)
			return root;
		File dir = Files.createTempDirectory("site").toFile();
		copy(new File("site").toPath(), dir.toPath());
		File passwords = new File(dir.getParentFile(), dir.getName() + ".passwords.db");
		Files.copy(new File("stubs/passwords.db").toPath(), passwords.toPath(), StandardCopyOption.REPLACE_EXISTING);
		server = new ObjectServer(HOST, 30006, dir, passwords, "ADMINPASS", 3);
		server.start();
		web = new ProcessBuilder("python3", "-m", "http.server", "80", "--bind", HOST, "--directory", dir.getPath())
			.redirectErrorStream(true).redirectOutput(new File(dir.getParentFile(), dir.getName() + ".web.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> web.destroy()));
		for (int i = 0; i < 100 && ! listening(80); i++)
			Thread.sleep(100);
		root = dir;
		return root;
	}

	static boolean listening(int port) {
		try (Socket s = new Socket(HOST, port)) {
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Opens a page of site/pages in the browser stand-in. */
	public static Applet[] open(String page) throws Exception {
		start();
		return AppletHost.open("http://" + HOST + "/pages/" + page + ".html");
	}

	/** The first component of the type (and label or text, when given) in the container or its windows. */
	public static <T extends Component> T find(Container in, Class<T> type, String label) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && (label == null || label.equals(labelOf(c))))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The first component of the type and label in any showing window. */
	public static <T extends Component> T findShowing(Class<T> type, String label) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T found = find(w, type, label);
				if (found != null)
					return found;
			}
		return null;
	}

	static String labelOf(Component c) {
		if (c instanceof java.awt.Button)
			return ((java.awt.Button) c).getLabel();
		if (c instanceof java.awt.Label)
			return ((java.awt.Label) c).getText();
		if (c instanceof java.awt.Checkbox)
			return ((java.awt.Checkbox) c).getLabel();
		if (c instanceof java.awt.TextComponent)
			return ((java.awt.TextComponent) c).getText();
		return null;
	}

	/** Delivers an action event as the 1.0 event model does: to the target, then up its parents. */
	public static void press(Component target, Object arg) {
		target.postEvent(new Event(target, Event.ACTION_EVENT, arg));
	}

	/** Selects a row the way a click does: the list reports LIST_SELECT up to its parents. */
	public static void select(List list, int row) {
		list.select(row);
		list.postEvent(new Event(list, Event.LIST_SELECT, Integer.valueOf(row)));
	}

	/** The last showing window of the type, or null. */
	public static <T extends Window> T showing(Class<T> type) {
		T found = null;
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				found = type.cast(w);
		return found;
	}

	/** A field of the object, declared in its class or a superclass, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object of, String name) throws Exception {
		for (Class<?> c = of.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(of);
			}
			catch (NoSuchFieldException ex) {
			}
		throw new NoSuchFieldException(name);
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** What the browser stand-in printed (status, documents shown) while the action ran. */
	public static String printed(ThrowingRunnable action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		}
		finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** A shop's applet outside any page: its document base and its DataPath parameter alone. */
	public static ConfiguredApplet applet(URL base, String dataPath) {
		ConfiguredApplet applet = new ConfiguredApplet() {
			public void renderPage(String code, boolean remember, Color bg, Color fg) {
			}
		};
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return name.equals("DataPath") ? dataPath : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		return applet;
	}

	/** What every test ends with: the windows it opened are closed. */
	public static void closeAll() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
