package sydalia.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import sydalia.util.Blowfish;

/**
 * Writes objects as text lines, one object a line: a type letter then its value
 * (ObjectReader reads them back). A Vector is its count, then its elements.
 * After setCipher each object travels as one encrypted line "X<hex>".
 */
public class ObjectWriter {
	protected OutputStream stream;
	protected Blowfish cipher = null;

	public ObjectWriter (OutputStream stream) {
		this.stream = stream;
	}
	public void setCipher (Blowfish cipher) {
		this.cipher = cipher;
	}
	public void writeObject (Object obj) throws IOException {
		StringBuffer buf = new StringBuffer();
		format(obj, buf);
		send(buf);
	}
	/** Marks the end of a record: the reader's readObject returns null and atEnd() is true. */
	public void endRecord () throws IOException {
		send(new StringBuffer("E\n"));
	}
	/** Writes n objects for the peer's readHandshake. */
	public void writeHandshake (ObjectReader reader, int n) throws IOException {
		for (int i = 0; i < n; i++)
			writeObject(new Integer(i));
		flush();
	}
	public void flush () throws IOException {
		stream.flush();
	}
	public void close () throws IOException {
		stream.close();
	}

	void send (StringBuffer buf) throws IOException {
		byte data[] = buf.toString().getBytes("ISO-8859-1");
		if (cipher != null) {
			data = cipher.encrypt(data);
			StringBuffer hex = new StringBuffer("X");
			for (int i = 0; i < data.length; i++)
				hex.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
			data = hex.append('\n').toString().getBytes("ISO-8859-1");
		}
		stream.write(data);
	}
	static void format (Object obj, StringBuffer buf) throws IOException {
		if (obj == null)
			buf.append('N');
		else if (obj instanceof String)
			escape((String) obj, buf.append('S'));
		else if (obj instanceof Integer)
			buf.append('I').append(obj);
		else if (obj instanceof Long)
			buf.append('L').append(obj);
		else if (obj instanceof Double)
			buf.append('D').append(obj);
		else if (obj instanceof Character)
			escape(obj.toString(), buf.append('C'));
		else if (obj instanceof Boolean)
			buf.append('B').append(obj);
		else if (obj instanceof Date)
			buf.append('T').append(((Date) obj).getTime());
		else if (obj instanceof int[]) {
			int a[] = (int[]) obj;
			buf.append('A').append(a.length);
			for (int i = 0; i < a.length; i++)
				buf.append(',').append(a[i]);
		}
		else if (obj instanceof byte[]) {
			byte a[] = (byte[]) obj;
			buf.append('Y');
			for (int i = 0; i < a.length; i++)
				buf.append(Character.forDigit((a[i] >> 4) & 15, 16)).append(Character.forDigit(a[i] & 15, 16));
		}
		else if (obj instanceof Vector) {
			Vector v = (Vector) obj;
			buf.append('V').append(v.size()).append('\n');
			for (int i = 0; i < v.size(); i++)
				format(v.elementAt(i), buf);
			return;
		}
		else
			throw new IOException("cannot write " + obj.getClass().getName());
		buf.append('\n');
	}
	// one line, ASCII only: backslash, line breaks and other characters as escapes
	static void escape (String s, StringBuffer buf) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\')
				buf.append("\\\\");
			else if (c == '\n')
				buf.append("\\n");
			else if (c == '\r')
				buf.append("\\r");
			else if ((c < ' ' && c != '\t') || c > '~') {
				String hex = Integer.toHexString(c);
				buf.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
			else
				buf.append(c);
		}
	}
}
