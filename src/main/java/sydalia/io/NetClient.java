/*
 * Client side of an object-stream connection. connect opens a socket, wraps it in an ObjectReader
 * and ObjectWriter, and runs the server's opening exchange; when a cipher mode above zero is
 * agreed, it installs one Blowfish instance on both streams. After a successful connect,
 * sendCommand writes a command with the stored user and password, and readResult reads the
 * server's Integer reply. disconnect flushes and closes everything and clears the fields. A
 * failure in connect or sendCommand calls disconnect, so connect must run again before further
 * use.
 */
package sydalia.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

import sydalia.applet.StatusCodes;
import sydalia.util.Blowfish;
import sydalia.util.Logger;

public class NetClient {
	protected Socket socket;
	private String host;
	private String user;
	private String password;
	private int port = -1;
	public ObjectReader reader;		// the next command/handshake object to be read
	public ObjectWriter writer;		// response, or next command to be written

	public NetClient(String host, int port) {
		this(host, port, null, null);
	}
	public NetClient (String host, int port, String user, String password) {
        super();
        this.host = host;
        this.port = port;
		this.user = user;
		this.password = password;
	}			
	public int connect () {
		return connect (true);
	}
	/**
	 * Returns 0 on success, -63 for a missing host and -64 for a non-positive port. Returns -50
	 * for a wrong greeting or any exception, including a reply object of an unexpected type.
	 */
	public int connect (boolean encrypt) {
		if (this.host == null || this.host.length() <= 0)
            return -63;
		if (this.port <= 0)
            return -64;
        try {
            socket = new Socket(this.host, this.port);
			reader = new ObjectReader(new BufferedInputStream(socket.getInputStream()));
            writer = new ObjectWriter(new BufferedOutputStream(socket.getOutputStream())); 

			int nStatus;
			// The first object decides the flow. An Integer gives the cipher mode and needs no
			// reply. Otherwise the greeting must be the string "ObjectNet", followed by a
			// handshake length, a Double that is read and discarded, and the mode, which is echoed
			// back.
			Object obj = reader.readObject();
			if (obj instanceof Integer)
				// the server states the cipher mode directly
				nStatus = ((Integer) obj).intValue();
			else {
				String sync = (String) obj;
				if (!sync.equals("ObjectNet")) {
					disconnect();
					return -50;
				}
				// Handshake/synchronize with the server 
				int len = ((Integer) reader.readObject()).intValue();
				if (len > 0) {
					reader.readHandshake(writer, len);
					writer.writeHandshake(reader, len);
				}
				((Double) reader.readObject()).doubleValue();
				nStatus = ((Integer) reader.readObject()).intValue();
				// The encrypt flag takes effect only in this branch, where it makes the server
				// receive a zero mode.
				if (encrypt == false)
					nStatus = 0;
				writer.writeObject(new Integer(nStatus)); 
				writer.flush();
			}
			// The key words and key arrive, and the 0 acknowledgement is sent, before setCipher is
			// called; afterwards reader and writer share the same bf.
			if (nStatus > 0) {
				// the server sends the cipher key words and key
				int keyWords[] = (int[]) reader.readObject();
				byte key[] = (byte[]) reader.readObject();
				writer.writeObject(new Integer(0));
				writer.flush();
				Blowfish bf = new Blowfish(); 
				bf.setKeyWords(keyWords);
				bf.setKey(key);
				reader.setCipher(bf);
				writer.setCipher(bf);
			}
			return 0;
		}
		catch (Exception ex) {
			disconnect();
		}
		return -50;
	}
	/**
	 * Flushing before close sends any buffered output. The fields are set to null so that a
	 * repeated call after a clean close does nothing.
	 */
	public void disconnect () {
		try {
			if (writer != null) {
				writer.flush(); 
				writer.close();
				writer = null;
			}
			if (reader != null) {
				reader.close(); 
				reader = null;
			}
			if (socket == null)
				return;
			socket.close();
			socket = null;
		}
		catch (Exception ex) {
			Logger.log(0, "Close network connection exception " + ex + writer + ", " + reader + ", " + socket);
			try {
				if (socket != null)
					socket.close();
			}
			catch (Exception e) {
			}
		}
	}
	public static final int CODE_0 	= 0;
	public final static int CODE_1 	= 1;
	public final static int CODE_2 	= 2;
	public final static int CODE_3 	= 3;
	public final static int CODE_4 	= 4;
	public final static int CODE_5 	= 5;
	public final static int CODE_6 	= 6;
	public final static int CODE_7 	= 7;
	public final static int CODE_8 	= 8;
	public final static int CODE_9 	= 9;
	public final static int CODE_10 	= 10;
	public final static int CODE_20 	= 20;
	public final static int CODE_21 	= 21;
	public final static int CODE_30	= 30;
	public final static int CODE_31 = 31;
	
	/**
	 * Sends command, nameSpace, user and password as four objects, then blocks for the Integer
	 * reply. If a write fails, or writer is null because connect has not succeeded, the connection
	 * is dropped and ERROR_INVALID_DATA is returned.
	 */
	public int sendCommand(int command, String nameSpace) {
		try {
			writer.writeObject(new Integer (command));
            writer.writeObject(nameSpace); 
            writer.writeObject(user); 
            writer.writeObject(password); 

			writer.flush();
			return readResult ();
		}
		catch(Exception ex) {
			disconnect();
		}
		return StatusCodes.ERROR_INVALID_DATA;
	}
	/**
	 * Returns ERROR_INVALID_DATA without closing the connection if the next object is not an
	 * Integer or reading fails.
	 */
	public int readResult () {
		try {
            return ((Integer) reader.readObject()).intValue();
		}
		catch(Exception ex) {
		}
		return StatusCodes.ERROR_INVALID_DATA;
	}
}
