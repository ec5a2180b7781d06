package sydalia.io;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import sydalia.applet.StatusCodes;

/**
 * Sectioned key/value store. Its file is a sequence of (String section,
 * String key, Object value) triples, then the end marker or the end of the file.
 */
public class MessageBundle {
	protected Hashtable values = new Hashtable();	// section -> Hashtable of key -> value
	protected Hashtable order = new Hashtable();	// section -> Vector of its keys, in file order
	protected Vector sections = new Vector();

	public MessageBundle () {
	}
	public MessageBundle (int mode, int debug) {
	}

	public Object lookupObject (String section, String key, Object dflt) {
		Hashtable entries = (Hashtable) values.get(section);
		Object value = (entries == null || key == null) ? null : entries.get(key);
		return value != null ? value : dflt;
	}
	public String getString (String section, String key, String dflt) {
		Object value = lookupObject(section, key, null);
		return value != null ? value.toString() : dflt;
	}
	/** A null value removes the entry. */
	public void putEntry (String section, String key, Object value) {
		if (value == null) {
			removeEntry(section, key);
			return;
		}
		Hashtable entries = (Hashtable) values.get(section);
		if (entries == null) {
			values.put(section, entries = new Hashtable());
			order.put(section, new Vector());
			sections.addElement(section);
		}
		if (entries.put(key, value) == null)
			((Vector) order.get(section)).addElement(key);
	}
	public void removeEntry (String section, String key) {
		Hashtable entries = (Hashtable) values.get(section);
		if (entries != null && key != null && entries.remove(key) != null)
			((Vector) order.get(section)).removeElement(key);
	}
	public void clearSection (String section) {
		values.remove(section);
		order.remove(section);
		sections.removeElement(section);
	}
	/** The keys of a section in file order; an empty Vector for a missing section. */
	public Vector keys (String section) {
		Vector keyList = (Vector) order.get(section);
		return keyList != null ? (Vector) keyList.clone() : new Vector();
	}

	public int load (URL url) {
		return loadInContext(url, true);
	}
	/** Adds the entries of the file at url; with replace false, entries already here are kept. */
	public int loadInContext (URL url, boolean replace) {
		ObjectReader reader = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			reader = new ObjectReader(conn.getInputStream());
		}
		catch (Exception ex) {
			return StatusCodes.ERROR_NO_CONFIG;
		}
		int status = read(reader, replace);
		try {
			reader.close();
		}
		catch (IOException ex) {
		}
		return status;
	}
	public int load (ObjectReader reader) {
		return read(reader, true);
	}
	int read (ObjectReader reader, boolean replace) {
		try {
			Object section = reader.readObject();
			while (! reader.atEnd()) {
				Object key = reader.readObject();
				Object value = reader.readObject();
				if (reader.atEnd() || ! (section instanceof String) || ! (key instanceof String))
					return StatusCodes.ERROR_BAD_CONFIG;
				if (replace || lookupObject((String) section, (String) key, null) == null)
					putEntry((String) section, (String) key, value);
				section = reader.readObject();
			}
			return StatusCodes.OK;
		}
		catch (IOException ex) {
			return StatusCodes.ERROR_BAD_CONFIG;
		}
	}
	/** Writes every entry as a triple, sections and keys in their order. */
	public void write (ObjectWriter writer) throws IOException {
		for (int i = 0; i < sections.size(); i++) {
			String section = (String) sections.elementAt(i);
			Vector keyList = (Vector) order.get(section);
			for (int j = 0; j < keyList.size(); j++) {
				writer.writeObject(section);
				writer.writeObject(keyList.elementAt(j));
				writer.writeObject(lookupObject(section, (String) keyList.elementAt(j), null));
			}
		}
	}
	/** Sends the bundle to the server, which stores it at path (under the user's folder). */
	public int saveToServer (String host, int port, String user, String password, String path) {
		NetClient conn = new NetClient(host, port, user, password);
		int result = conn.connect();
		if (result == StatusCodes.OK && (result = conn.sendCommand(NetClient.CODE_20, "%FILE%")) == StatusCodes.OK) {
			try {
				conn.writer.writeObject(path);
				write(conn.writer);
				conn.writer.endRecord();
				conn.writer.flush();
				result = conn.readResult();
			}
			catch (IOException ex) {
				result = StatusCodes.ERROR_NETWORK;
			}
		}
		conn.disconnect();
		return result;
	}
}
