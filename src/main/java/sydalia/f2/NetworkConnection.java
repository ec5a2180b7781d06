/*
 * Opens a socket to a server, checks its greeting, optionally sets up a Blowfish cipher on both
 * object streams, then sends commands that each carry the stored user and key and reads back an
 * integer result. connect must succeed before sendRequest or readResult, since those use the
 * streams it creates. Failures return negative codes instead of throwing.
 */
package sydalia.f2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;
import sydalia.util.Blowfish;
import sydalia.util.Logger;

/**
 * A class to handle a client connection to an ObjectNet server.
 *
 */
public class NetworkConnection {
  public final static int CODE_0  = 0;
  public final static int CODE_1  = 1;
  public final static int CODE_2  = 2;
  public final static int CODE_3  = 3;
  public final static int CODE_4  = 4;
  public final static int CODE_5  = 5;
  public final static int CODE_6  = 6;
  public final static int CODE_7  = 7;
  public final static int CODE_8  = 8;
  public final static int CODE_9  = 9;
  public final static int CODE_10 = 10;
  public final static int CODE_20 = 20;
  public final static int CODE_21 = 21;
  public final static int CODE_30 = 30;
  public final static int CODE_31 = 31;

  private String host;
  private String user;
  private String key;
  private int port = -1;
  protected Socket socket;
  public ObjectReader in;
  public ObjectWriter out;
  
  public NetworkConnection(String host, int port) {
    this(host, port, null, null);
  }

  public NetworkConnection(String host, int port, String user, String key) {
    this.host = host;
    this.port = port;
    this.user = user;
    this.key = key;
  }
  
  public int connect() {
    return connect(true);
  }
  
  public int connect(boolean hasOtId) {
    // Invalid settings fail before any socket is opened: a null or empty host gives -63, and a
    // port of zero or less gives -64.
    if (host == null || host.length() <= 0) {
      return(-63);
    }
      
    if (port <= 0) {
      return(-64);
    }
    
    try {
      /* Open the connection to the server */
      socket = new Socket(host, port);
      in = new ObjectReader(new BufferedInputStream(socket.getInputStream()));
      out = new ObjectWriter(new BufferedOutputStream(socket.getOutputStream()));
      Object obj = in.readObject(); /* Proof */
      int tocId = 0;
      // A bare Integer as the first object skips the greeting exchange and is used directly as the
      // table id; otherwise the string must be exactly ObjectNet.
      if (obj instanceof Integer) {
        tocId = ((Integer) obj).intValue();
      }
      else {
        String proof = (String) obj;
        if (! proof.equals("ObjectNet")) {
          disconnect();
          return(-50);
        }
        tocId = ((Integer) in.readObject()).intValue(); /* Proof ID */
        if (tocId > 0) {
          in.readHandshake(out, tocId);
          out.writeHandshake(in, tocId);
        }
        ((Double) in.readObject()).doubleValue(); /* Server version, unused */
        tocId = ((Integer) in.readObject()).intValue(); /* OT */
        // With hasOtId false the client answers 0, so no cipher is installed.
        if (! hasOtId) {
          tocId = 0;
        }
        out.writeObject(new Integer(tocId));
        out.flush();
      }

      if (tocId > 0) {
        int types[] = (int[]) in.readObject(); /* Types for the table */
        byte cleanData[] = (byte[]) in.readObject(); /* Table data */
        out.writeObject(new Integer(0)); /* Acknowledge */
        out.flush();

        // Both streams share one cipher keyed from the server's int array and byte array, and it
        // is set only after the acknowledgement has been flushed.
        Blowfish toc = new Blowfish();
        toc.setKeyWords(types);
        toc.setKey(cleanData);
        in.setCipher(toc);
        out.setCipher(toc);
      }
      return(0);
    }
    catch (Exception e) {
      disconnect();
      return(-50);
    }
  }
  
  public void disconnect() {
    try {
      // Closing order is writer, reader, socket, with each field set to null so a second call
      // skips what is already closed.
      if (out != null) {
        out.flush();
        out.close();
        out = null;
      }
      if (in  != null) {
        in.close();
        in = null;
      }
      if (socket == null) return;
      socket.close();
      socket = null;
    }
    catch (Exception e) {
      Logger.log(0, "Close network connection exception "+e+
                                  out+", "+in+", "+socket);
      try {
        if (socket != null) socket.close();
      }
      catch (Exception e2) {
      }
    }
  }
  
  /**
   * Sends the command, id, user and key in that order; user and key go out as stored, which is
   * null after the two-argument constructor.
   */
  public int sendRequest(int cmd, String id) {
    try {
      out.writeObject(new Integer(cmd));
      out.writeObject(id);
      out.writeObject(user); /* Username */
      out.writeObject(key); /* Password */
      out.flush();
      return(readResult());
    }
    catch (Exception e) {
      disconnect();
      return(-51);
    }
  }

  public int readResult() {
    try {
      return(((Integer) in.readObject()).intValue());
    }
    catch (Exception e) {
      return(-51);
    }
  }
}
