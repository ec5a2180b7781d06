package sydalia.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import sydalia.util.Blowfish;

/**
 * Reads the objects that ObjectWriter writes, one text line an object.
 * readObject returns null and atEnd() is true at an end-of-record marker or
 * at the end of the stream.
 */
public class ObjectReader {
	protected InputStream stream;
	protected Blowfish cipher = null;
	protected boolean ended = false;
	protected Vector pending = new Vector();	// lines of a decrypted frame not read yet

	public ObjectReader (InputStream stream) {
		this.stream = stream instanceof BufferedInputStream ? stream : new BufferedInputStream(stream);
	}
	public void setCipher (Blowfish cipher) {
		this.cipher = cipher;
	}
	public boolean atEnd () {
		return ended;
	}
	public Object readObject () throws IOException {
		ended = false;
		String line = nextLine();
		if (line == null || line.equals("E")) {
			ended = true;
			return null;
		}
		return parse(line);
	}
	/** Reads n objects written by the peer's writeHandshake. */
	public void readHandshake (ObjectWriter writer, int n) throws IOException {
		for (int i = 0; i < n; i++)
			if (readObject() == null && ended)
				throw new IOException("handshake ended");
	}
	/** Reads a plain text line, or null at the end of the stream. */
	public String readLine () throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c = stream.read();
		if (c < 0)
			return null;
		while (c >= 0 && c != '\n') {
			buf.write(c);
			c = stream.read();
		}
		String line = buf.toString("ISO-8859-1");
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}
	public void close () throws IOException {
		stream.close();
	}

	String nextLine () throws IOException {
		if (pending.size() > 0) {
			String line = (String) pending.elementAt(0);
			pending.removeElementAt(0);
			return line;
		}
		String line = readLine();
		if (cipher == null || line == null)
			return line;
		if (! line.startsWith("X") || line.length() % 2 == 0)
			throw new IOException("bad frame");
		byte data[] = new byte[line.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
		data = cipher.decrypt(data);
		if (data == null)
			throw new IOException("bad frame");
		String text = new String(data, "ISO-8859-1");
		int start = 0;
		for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start = end + 1))
			pending.addElement(text.substring(start, end));
		return nextLine();
	}
	Object parse (String line) throws IOException {
		try {
			String value = line.substring(1);
			switch (line.charAt(0)) {
				case 'N': return null;
				case 'S': return unescape(value);
				case 'I': return new Integer(value);
				case 'L': return new Long(value);
				case 'D': return new Double(value);
				case 'C': return new Character(unescape(value).charAt(0));
				case 'B': return Boolean.valueOf(value);
				case 'T': return new Date(Long.parseLong(value));
				case 'A': {
					String parts[] = value.split(",");
					int a[] = new int[Integer.parseInt(parts[0])];
					for (int i = 0; i < a.length; i++)
						a[i] = Integer.parseInt(parts[i + 1]);
					return a;
				}
				case 'Y': {
					byte a[] = new byte[value.length() / 2];
					for (int i = 0; i < a.length; i++)
						a[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
					return a;
				}
				case 'V': {
					int n = Integer.parseInt(value);
					Vector v = new Vector(n);
					for (int i = 0; i < n; i++) {
						String item = nextLine();
						if (item == null || item.equals("E"))
							throw new IOException("Vector cut short");
						v.addElement(parse(item));
					}
					return v;
				}
			}
		}
		catch (RuntimeException ex) {
			throw new IOException("bad object line: " + line);
		}
		throw new IOException("bad object line: " + line);
	}
	static String unescape (String s) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				if (c == 'n')
					c = '\n';
				else if (c == 'r')
					c = '\r';
				else if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
