/*
 * Stand-in for the web browser that hosts the applets: no applet host exists for Java 17 here.
 * It reads an HTML page over http, creates each <applet> on it with its <param>s in this JVM,
 * gives it an AppletStub and AppletContext, shows it in a Frame of the tag's size, and calls
 * init() then start(). What a browser would show (status line, new documents) is printed.
 */
package sydalia.stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost {
	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(?=</applet\\s*>|<applet\\b|\\z)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private static int openFrames;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: AppletHost <page url>");
			System.exit(2);
		}
		open(args[0]);
	}

	public static Applet[] open(String pageUrl) throws Exception {
		URL page = new URL(pageUrl);
		URL codeBase = new URL(page, ".");
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		Context context = new Context();
		List<Frame> frames = new ArrayList<>();
		Matcher m = APPLET.matcher(html);
		while (m.find()) {
			Map<String, String> attrs = attributes(m.group(1));
			Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			Matcher p = PARAM.matcher(m.group(2));
			while (p.find()) {
				Map<String, String> pa = attributes(p.group(1));
				if (pa.containsKey("name")) {
					params.put(pa.get("name"), pa.getOrDefault("value", ""));
				}
			}
			String code = attrs.getOrDefault("code", "");
			if (code.toLowerCase().endsWith(".class")) {
				code = code.substring(0, code.length() - 6);
			}
			code = code.replace('/', '.');
			int width = Integer.parseInt(attrs.getOrDefault("width", "100").trim());
			int height = Integer.parseInt(attrs.getOrDefault("height", "100").trim());
			Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
			Frame frame = new Frame(code);
			String name = attrs.containsKey("name") ? attrs.get("name") : params.get("name");
			context.applets.add(applet);
			context.names.add(name);
			applet.setStub(new Stub(applet, frame, page, codeBase, params, context));
			applet.setSize(width, height);
			frame.add(applet);
			frame.addNotify();
			size(frame, width, height);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.dispose();
					applet.stop();
					applet.destroy();
					synchronized (AppletHost.class) {
						if (--openFrames <= 0) {
							System.exit(0);
						}
					}
				}
			});
			frames.add(frame);
		}
		for (int i = 0; i < frames.size(); i++) {
			Applet applet = context.applets.get(i);
			applet.init();
			applet.start();
			synchronized (AppletHost.class) {
				openFrames++;
			}
			frames.get(i).setVisible(true);
			frames.get(i).validate();
		}
		return context.applets.toArray(new Applet[0]);
	}

	private static Map<String, String> attributes(String s) {
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Matcher a = ATTR.matcher(s);
		while (a.find()) {
			String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
			map.put(a.group(1), v);
		}
		return map;
	}

	private static void size(Frame frame, int width, int height) {
		Insets in = frame.getInsets();
		frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
	}

	private static class Stub implements AppletStub {
		private final Applet applet;
		private final Frame frame;
		private final URL page, codeBase;
		private final Map<String, String> params;
		private final AppletContext context;

		Stub(Applet applet, Frame frame, URL page, URL codeBase, Map<String, String> params, AppletContext context) {
			this.applet = applet;
			this.frame = frame;
			this.page = page;
			this.codeBase = codeBase;
			this.params = params;
			this.context = context;
		}

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return page; }
		public URL getCodeBase() { return codeBase; }
		public String getParameter(String name) { return params.get(name); }
		public AppletContext getAppletContext() { return context; }

		public void appletResize(int width, int height) {
			applet.setSize(width, height);
			size(frame, width, height);
			frame.validate();
		}
	}

	private static class Context implements AppletContext {
		final List<Applet> applets = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		private final Map<String, InputStream> streams = new HashMap<>();

		public AudioClip getAudioClip(URL url) {
			return new AudioClip() {
				public void play() {}
				public void loop() {}
				public void stop() {}
			};
		}

		public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }

		public Applet getApplet(String name) {
			for (int i = 0; i < applets.size(); i++) {
				if (name != null && name.equalsIgnoreCase(names.get(i))) {
					return applets.get(i);
				}
			}
			return null;
		}

		public Enumeration<Applet> getApplets() { return Collections.enumeration(new ArrayList<>(applets)); }
		public void showDocument(URL url) { showDocument(url, "_self"); }
		public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
		public void showStatus(String status) { System.out.println("status: " + status); }
		public void setStream(String key, InputStream stream) { streams.put(key, stream); }
		public InputStream getStream(String key) { return streams.get(key); }
		public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }
	}
}
