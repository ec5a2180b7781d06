package sydalia.order;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import sydalia.applet.StatusCodes;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

/**
 * The provider (company) options of a vendor account: String values under String keys. "1"
 * company, "2" phone, "3" fax, "4".."9" the address (see setAddress).
 */
public class ProviderOptions {

    static final char TAG = 'P';

    Hashtable options = new Hashtable();
    /** The keys in the order they were first put, so writeRecord always writes the same order. */
    Vector keys = new Vector();

    /**
     * Stores value under key. A null value removes the key; a null key is ignored.
     */
    public void putOption(String key, String value) {
        if (key == null)
            return;
        if (value == null) {
            options.remove(key);
            keys.removeElement(key);
            return;
        }
        if (!options.containsKey(key))
            keys.addElement(key);
        options.put(key, value);
    }

    /**
     * The value under key, or dflt when there is none (or key is null).
     */
    public String getOption(String key, String dflt) {
        if (key == null)
            return dflt;
        String value = (String) options.get(key);
        return value != null ? value : dflt;
    }

    /**
     * Stores the address under "4" line1, "5" line2, "6" city, "7" state, "8" postalCode and
     * "9" country (Address's field order). A null field leaves its key as it is.
     */
    public void setAddress(Address address) {
        if (address == null)
            return;
        if (address.line1 != null) putOption("4", address.line1);
        if (address.line2 != null) putOption("5", address.line2);
        if (address.city != null) putOption("6", address.city);
        if (address.state != null) putOption("7", address.state);
        if (address.postalCode != null) putOption("8", address.postalCode);
        if (address.country != null) putOption("9", address.country);
    }

    /**
     * Reads exactly what writeRecord writes: a Character tag 'P', an Integer count, then count
     * key and value Strings. The options are replaced only when the whole record was read.
     *
     * @return 0 (StatusCodes.OK), or StatusCodes.ERROR_INVALID_DATA / ERROR_IO
     */
    public int readRecord(ObjectReader in) {
        if (in == null)
            return StatusCodes.ERROR_INVALID_DATA;
        try {
            Object tag = in.readObject();
            if (!(tag instanceof Character) || ((Character) tag).charValue() != TAG)
                return StatusCodes.ERROR_INVALID_DATA;
            Object count = in.readObject();
            if (!(count instanceof Integer))
                return StatusCodes.ERROR_INVALID_DATA;
            int n = ((Integer) count).intValue();
            if (n < 0)
                return StatusCodes.ERROR_INVALID_DATA;
            Hashtable readOptions = new Hashtable();
            Vector readKeys = new Vector();
            for (int i = 0; i < n; i++) {
                Object key = in.readObject();
                Object value = in.readObject();
                if (!(key instanceof String) || !(value instanceof String))
                    return StatusCodes.ERROR_INVALID_DATA;
                if (!readOptions.containsKey(key))
                    readKeys.addElement(key);
                readOptions.put(key, value);
            }
            options = readOptions;
            keys = readKeys;
            return StatusCodes.OK;
        }
        catch (IOException e) {
            return StatusCodes.ERROR_IO;
        }
    }

    public void writeRecord(ObjectWriter out) throws IOException {
        out.writeObject(new Character(TAG));
        out.writeObject(new Integer(keys.size()));
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            out.writeObject(key);
            out.writeObject((String) options.get(key));
        }
    }

}
