/*
 * Stand-in for the shop's server, which the applets reach through sydalia.io.NetClient
 * (outside code that can't be had). It speaks the client's protocol: the "ObjectNet" greeting,
 * a Blowfish key, then one command per connection, and does the work on files under its root
 * folder, the folder the web server serves. Vendor passwords are kept in a bundle file outside
 * that root; the administrator's password and the licence total are settings.
 * Settings (system properties): server.host (127.0.0.1), server.port (30006), server.root (site), server.passwords
 * (stubs/passwords.db), server.admin (the administrator's password), server.licences (10).
 */
package sydalia.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Vector;

import sydalia.io.FileUtil;
import sydalia.io.MessageBundle;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;
import sydalia.order.ProviderOptions;
import sydalia.order.SettingsStore;
import sydalia.util.Blowfish;

public class ObjectServer {
	public static final String ADMIN = "ADMINISTRATOR";
	protected File root;
	protected File passwordFile;
	protected MessageBundle passwords = new MessageBundle();
	protected String adminPassword;
	protected int licences;
	protected ServerSocket socket;

	public ObjectServer(String host, int port, File root, File passwordFile, String adminPassword, int licences) throws IOException {
		this.root = root;
		this.passwordFile = passwordFile;
		this.adminPassword = adminPassword;
		this.licences = licences;
		if (passwordFile.exists())
			passwords.load(passwordFile.toURI().toURL());
		socket = new ServerSocket(port, 50, java.net.InetAddress.getByName(host));
	}

	public static void main(String[] args) throws IOException {
		ObjectServer server = new ObjectServer(System.getProperty("server.host", "127.0.0.1"), Integer.getInteger("server.port", 30006),
			new File(System.getProperty("server.root", "site")),
			new File(System.getProperty("server.passwords", "stubs/passwords.db")),
			System.getProperty("server.admin", ""), Integer.getInteger("server.licences", 10));
		System.out.println("server on port " + server.socket.getLocalPort() + ", root " + server.root);
		server.run();
	}

	/** Serves until the socket is closed, each connection in its own thread. */
	public void run() {
		while (! socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread(() -> serve(s)).start();
			}
			catch (IOException ex) {
			}
		}
	}

	public void start() {
		new Thread(this::run).start();
	}

	public void stop() throws IOException {
		socket.close();
	}

	void serve(Socket s) {
		try (Socket conn = s) {
			ObjectReader in = new ObjectReader(conn.getInputStream());
			ObjectWriter out = new ObjectWriter(new java.io.BufferedOutputStream(conn.getOutputStream()));
			out.writeObject("ObjectNet");
			out.writeObject(Integer.valueOf(0));
			out.writeObject(Double.valueOf(1.0));
			out.writeObject(Integer.valueOf(1));
			out.flush();
			Object echo = in.readObject();
			if (in.atEnd())
				return;		// a caller that only looked whether the port is open
			if (((Integer) echo).intValue() > 0) {
				SecureRandom random = new SecureRandom();
				int words[] = new int[18];
				for (int i = 0; i < words.length; i++)
					words[i] = random.nextInt();
				byte key[] = new byte[16];
				random.nextBytes(key);
				out.writeObject(words);
				out.writeObject(key);
				out.flush();
				in.readObject();
				Blowfish bf = new Blowfish();
				bf.setKeyWords(words);
				bf.setKey(key);
				in.setCipher(bf);
				out.setCipher(bf);
			}
			int cmd = ((Integer) in.readObject()).intValue();
			String ns = (String) in.readObject();
			String user = (String) in.readObject();
			String password = (String) in.readObject();
			command(cmd, ns, user, password, in, out);
			out.flush();
		}
		catch (Exception ex) {
			System.out.println("server: " + ex);
		}
	}

	/** Answers one command after its header: the header's Integer first. */
	protected void command(int cmd, String ns, String user, String password, ObjectReader in, ObjectWriter out) throws IOException {
		if (ns.equals("%VENDOR%") && (cmd == 4 || cmd == 7)) {
			out.writeObject(Integer.valueOf(cmd == 7 ? checkAdmin(user, password) : checkVendor(user, password)));
		}
		else if (ns.equals("%VENDOR%") && cmd == 6) {
			int result = checkVendor(user, password);
			out.writeObject(Integer.valueOf(result));
			out.flush();
			if (result == 0) {
				String newPassword = (String) in.readObject();
				passwords.putEntry("PASSWORD", user, newPassword);
				out.writeObject(Integer.valueOf(savePasswords()));
			}
		}
		else if (ns.equals("%FILE%") && (cmd == 20 || cmd == 21)) {
			int result = checkVendor(user, password);
			out.writeObject(Integer.valueOf(result));
			out.flush();
			if (result != 0)
				return;
			File file = vendorFile(user, (String) in.readObject());
			if (file == null)
				result = -24;
			else if (cmd == 20)
				result = FileUtil.copyToFile(in, file.getPath());
			else
				result = writeLines(in, file);
			out.writeObject(Integer.valueOf(result));
		}
		else if (ns.equals("%VENDOR%")) {
			int result = checkAdmin(user, password);
			out.writeObject(Integer.valueOf(result));
			out.flush();
			if (result == 0)
				account(cmd, in, out);
		}
		else if (ns.equals("%PO%"))
			new OrderCommands(this, user).order(cmd, password, in, out);
		else if (ns.equals("%CUSTOMER%")) {
			// a customer's own record is saved under the username it carries; the vendor sees the rest
			int result = cmd == 0 ? 0 : checkVendor(user, password);
			out.writeObject(Integer.valueOf(result));
			out.flush();
			if (result == 0)
				new OrderCommands(this, user).customer(cmd, password, in, out);
		}
		else
			out.writeObject(Integer.valueOf(-63));
	}

	/** The administrator's commands on the vendor accounts: list (5), read (2), save (0), delete (3). */
	protected void account(int cmd, ObjectReader in, ObjectWriter out) throws IOException {
		if (cmd == 5) {
			out.writeObject(vendors());
			out.writeObject(Integer.valueOf(licences));
		}
		else if (cmd == 2) {
			String vendor = (String) in.readObject();
			SettingsStore record = new SettingsStore();
			ProviderOptions options = new ProviderOptions();
			out.writeObject(vendor);
			try {
				readFile(record, options, vendor);
			}
			catch (IOException ex) {
				out.writeObject(Integer.valueOf(-50));	// in place of the record: the client's read fails
				return;
			}
			record.writeRecord(out);
			options.writeRecord(out);
		}
		else if (cmd == 0) {
			in.readObject();
			in.readObject();
			SettingsStore record = new SettingsStore();
			ProviderOptions options = new ProviderOptions();
			if (record.readRecord(in) != 0 || options.readRecord(in) != 0) {
				out.writeObject(Integer.valueOf(-51));
				return;
			}
			String vendor = (String) record.getSetting("1", "");
			synchronized (this) {
				File file = new File(root, "folder1/" + vendor + "/folder9/vendor.db");
				if (! OrderCommands.safe(vendor) || vendor.length() == 0)
					out.writeObject(Integer.valueOf(-51));
				else if (! file.exists() && vendors().size() >= licences)
					out.writeObject(Integer.valueOf(-24));
				else {
					String password = record.password;
					if (password != null && password.length() > 0) {
						passwords.putEntry("PASSWORD", vendor, password);
						savePasswords();
					}
					record.password = null;
					out.writeObject(Integer.valueOf(writeFile(record, file) && writeFile(options, new File(root, "folder2/" + vendor + "/provider.db")) ? 0 : -60));
				}
			}
		}
		else if (cmd == 3) {
			String vendor = (String) in.readObject();
			File file = new File(root, "folder1/" + vendor + "/folder9/vendor.db");
			out.writeObject(Integer.valueOf(OrderCommands.safe(vendor) && file.delete() ? 0 : -50));
		}
		else
			out.writeObject(Integer.valueOf(-63));
	}

	/** The accounts: the folders under folder1 that hold a vendor record. */
	protected Vector vendors() {
		Vector names = new Vector();
		String folders[] = new File(root, "folder1").list();
		for (int i = 0; folders != null && i < folders.length; i++)
			if (new File(root, "folder1/" + folders[i] + "/folder9/vendor.db").exists())
				names.addElement(folders[i]);
		return names;
	}

	protected void readFile(SettingsStore record, ProviderOptions options, String vendor) throws IOException {
		if (! OrderCommands.safe(vendor))
			throw new IOException("bad vendor name " + vendor);
		try (FileInputStream file = new FileInputStream(new File(root, "folder1/" + vendor + "/folder9/vendor.db"))) {
			record.readRecord(new ObjectReader(file));
		}
		try (FileInputStream file = new FileInputStream(new File(root, "folder2/" + vendor + "/provider.db"))) {
			options.readRecord(new ObjectReader(file));
		}
		catch (IOException ex) {
		}
	}

	protected boolean writeFile(Object record, File file) {
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			ObjectWriter writer = new ObjectWriter(stream);
			if (record instanceof SettingsStore)
				((SettingsStore) record).writeRecord(writer);
			else
				((ProviderOptions) record).writeRecord(writer);
			writer.flush();
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	protected int checkAdmin(String user, String password) {
		return ADMIN.equals(user) && adminPassword.length() > 0 && adminPassword.equals(password) ? 0 : -1;
	}

	protected synchronized int checkVendor(String vendor, String password) {
		String stored = passwords.getString("PASSWORD", vendor, null);
		return stored != null && stored.equals(password) ? 0 : -1;
	}

	protected synchronized int savePasswords() {
		try (FileOutputStream file = new FileOutputStream(passwordFile)) {
			ObjectWriter writer = new ObjectWriter(file);
			passwords.write(writer);
			writer.flush();
			return 0;
		}
		catch (IOException ex) {
			return -60;
		}
	}

	/** The file at path (relative to the root), or null unless it lies in the vendor's folder. */
	protected File vendorFile(String vendor, String path) throws IOException {
		File folder = new File(root, "folder1/" + vendor).getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		if (! file.getPath().startsWith(folder.getPath() + File.separator))
			return null;
		file.getParentFile().mkdirs();
		return file;
	}

	/** Writes the Strings up to the end of the record as the lines of a text file. */
	protected int writeLines(ObjectReader in, File file) throws IOException {
		try (PrintWriter text = new PrintWriter(file, "ISO-8859-1")) {
			for (Object line = in.readObject(); ! in.atEnd(); line = in.readObject())
				text.print(line + "\n");
		}
		return 0;
	}
}
