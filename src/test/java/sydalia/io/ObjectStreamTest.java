package sydalia.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sydalia.applet.StatusCodes;
import sydalia.util.Blowfish;

class ObjectStreamTest {
	@TempDir File dir;

	@Test
	void loadReportsAMissingFileAndABadStream () throws Exception {
		MessageBundle bundle = new MessageBundle();
		assertEquals(StatusCodes.ERROR_NO_CONFIG, bundle.load(new File(dir, "none.db").toURI().toURL()));
		assertEquals(StatusCodes.ERROR_BAD_CONFIG, bundle.load(reader("SCOLOR\nS1\nQbad\n")));
		// a triple cut short by the end of the file
		assertEquals(StatusCodes.ERROR_BAD_CONFIG, bundle.load(reader("SCOLOR\nS1\n")));
	}

	@Test
	void readerStopsAtTheEndOfARecordAndGoesOnAfterIt () throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectWriter writer = new ObjectWriter(bytes);
		Vector v = new Vector();
		v.addElement("a");
		v.addElement(new Vector());
		v.addElement(null);
		writer.writeObject(v);
		writer.writeObject(null);
		writer.endRecord();
		writer.writeObject(new Date(5));
		ObjectReader in = new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(v, in.readObject());
		assertNull(in.readObject());
		assertFalse(in.atEnd());
		assertNull(in.readObject());
		assertTrue(in.atEnd());
		assertEquals(new Date(5), in.readObject());
		assertFalse(in.atEnd());
		assertNull(in.readObject());
		assertTrue(in.atEnd());
		assertThrows(IOException.class, () -> reader("V3\nSa\n").readObject());
	}

	@Test
	void netClientTalksThroughBlowfishWithAnObjectNetPeer () throws Exception {
		ServerSocket server = new ServerSocket(0);
		final Object[] seen = new Object[4];
		Thread peer = new Thread(() -> {
			try (Socket s = server.accept()) {
				ObjectWriter out = new ObjectWriter(s.getOutputStream());
				ObjectReader in = new ObjectReader(s.getInputStream());
				out.writeObject("ObjectNet");
				out.writeObject(new Integer(2));
				out.writeHandshake(in, 2);
				in.readHandshake(out, 2);
				out.writeObject(new Double(1.0));
				out.writeObject(new Integer(1));
				out.flush();
				seen[0] = in.readObject();
				int words[] = { 11, 22, 33 };
				byte key[] = "sample key".getBytes();
				out.writeObject(words);
				out.writeObject(key);
				out.flush();
				seen[1] = in.readObject();
				Blowfish bf = new Blowfish();
				bf.setKeyWords(words);
				bf.setKey(key);
				in.setCipher(bf);
				out.setCipher(bf);
				seen[2] = in.readObject();
				in.readObject();
				in.readObject();
				seen[3] = in.readObject();
				out.writeObject(new Integer(-1));
				out.flush();
			}
			catch (IOException ex) {
			}
		});
		peer.start();
		NetClient conn = new NetClient("127.0.0.1", server.getLocalPort(), "vendor", "secret");
		assertEquals(0, conn.connect());
		assertEquals(-1, conn.sendCommand(4, "%VENDOR%"));
		conn.disconnect();
		peer.join(5000);
		server.close();
		assertEquals(new Integer(1), seen[0]);
		assertEquals(new Integer(0), seen[1]);
		assertEquals(new Integer(4), seen[2]);
		assertEquals("secret", seen[3]);
	}

	static ObjectReader reader (String text) {
		return new ObjectReader(new ByteArrayInputStream(text.getBytes()));
	}
}
