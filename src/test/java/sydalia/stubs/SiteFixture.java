package sydalia.stubs;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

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

	public static void closeAll() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
