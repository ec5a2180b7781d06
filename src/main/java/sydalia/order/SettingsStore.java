package sydalia.order;

import java.io.IOException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;
import sydalia.io.NetClient;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

/**
 * The vendor's account record: settings under String keys ("1" vendor id, "2" Integer server
 * port, "3" shopper style, "12" currency, ...) and the password sent to the server.
 */
public class SettingsStore {

    static final char TAG = 'S';

    public String password;
    Hashtable settings = new Hashtable();

    /** Reads the record from folder9/vendor.db; the password of the login is kept. */
    public int loadVendorDb(ConfiguredApplet applet) {
        String loginPassword = password;
        int result;
        try {
            URLConnection conn = applet.resolveUrl("folder9/vendor.db").openConnection();
            conn.setUseCaches(false);
            ObjectReader in = new ObjectReader(conn.getInputStream());
            result = readRecord(in);
            in.close();
        }
        catch (Exception ex) {
            result = StatusCodes.ERROR_NO_DATABASE;
        }
        password = loginPassword;
        return result;
    }

    public Object getSetting(String key, Object dflt) {
        Object value = settings.get(key);
        return value != null ? value : dflt;
    }

    public void putSetting(String key, Object value) {
        settings.put(key, value);
    }

    /** True when every 'J' of code stands at the same place in the shopper style (key "3"). */
    public boolean hasShopperStyle(String code) {
        if (code == null)
            return false;
        String style = (String) getSetting("3", "");
        for (int i = 0; i < code.length(); i++)
            if (code.charAt(i) == 'J' && (i >= style.length() || style.charAt(i) != 'J'))
                return false;
        return true;
    }

    /** The server port (key "2"), or 0 when the record has none. */
    public int getPort() {
        Object port = getSetting("2", null);
        return port instanceof Integer ? ((Integer) port).intValue() : 0;
    }

    /** Checks the vendor id and password with the server: 0 ok, -1 wrong password, else an error. */
    public int checkLogin(String host) {
        NetClient conn = new NetClient(host, getPort(), (String) getSetting("1", ""), password);
        int result = conn.connect();
        if (result == 0)
            result = conn.sendCommand(NetClient.CODE_4, "%VENDOR%");
        conn.disconnect();
        return result;
    }

    /** Has the server replace the vendor's password; password follows on success. */
    public int changePassword(String host, String newPassword) {
        NetClient conn = new NetClient(host, getPort(), (String) getSetting("1", ""), password);
        int result = conn.connect();
        if (result == 0 && (result = conn.sendCommand(NetClient.CODE_6, "%VENDOR%")) == 0) {
            try {
                conn.writer.writeObject(newPassword);
                conn.writer.flush();
                result = conn.readResult();
            }
            catch (IOException ex) {
                result = StatusCodes.ERROR_NETWORK;
            }
        }
        conn.disconnect();
        if (result == 0)
            password = newPassword;
        return result;
    }

    /**
     * Reads exactly what writeRecord writes: a Character tag 'S', the password, an Integer count,
     * then count key and value pairs. Returns 0, or ERROR_BAD_DATABASE for anything else.
     */
    public int readRecord(ObjectReader in) {
        try {
            if (((Character) in.readObject()).charValue() != TAG)
                return StatusCodes.ERROR_BAD_DATABASE;
            String readPassword = (String) in.readObject();
            int n = ((Integer) in.readObject()).intValue();
            Hashtable read = new Hashtable();
            for (int i = 0; i < n; i++)
                read.put((String) in.readObject(), in.readObject());
            password = readPassword;
            settings = read;
            return StatusCodes.OK;
        }
        catch (Exception ex) {
            return StatusCodes.ERROR_BAD_DATABASE;
        }
    }

    public void writeRecord(ObjectWriter out) throws IOException {
        out.writeObject(new Character(TAG));
        out.writeObject(password);
        out.writeObject(new Integer(settings.size()));
        for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            out.writeObject(key);
            out.writeObject(settings.get(key));
        }
    }
}
