package sydalia.order;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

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

    /** Stores value under key; a null value removes the key. */
    public void putOption(String key, String value) {
        if (value == null)
            options.remove(key);
        else
            options.put(key, value);
    }

    public String getOption(String key, String dflt) {
        String value = (String) options.get(key);
        return value != null ? value : dflt;
    }

    /**
     * Stores the address under "4" line1, "5" line2, "6" city, "7" state, "8" postalCode and
     * "9" country (Address's field order). A null field leaves its key as it is.
     */
    public void setAddress(Address address) {
        String fields[] = { address.line1, address.line2, address.city, address.state, address.postalCode, address.country };
        for (int i = 0; i < fields.length; i++)
            if (fields[i] != null)
                putOption(String.valueOf(i + 4), fields[i]);
    }

    /**
     * Reads exactly what writeRecord writes: a Character tag 'P', an Integer count, then count
     * key and value Strings. Returns 0, or ERROR_BAD_DATABASE for anything else.
     */
    public int readRecord(ObjectReader in) {
        try {
            if (((Character) in.readObject()).charValue() != TAG)
                return StatusCodes.ERROR_BAD_DATABASE;
            int n = ((Integer) in.readObject()).intValue();
            Hashtable read = new Hashtable();
            for (int i = 0; i < n; i++)
                read.put((String) in.readObject(), (String) in.readObject());
            options = read;
            return StatusCodes.OK;
        }
        catch (Exception ex) {
            return StatusCodes.ERROR_BAD_DATABASE;
        }
    }

    public void writeRecord(ObjectWriter out) throws IOException {
        out.writeObject(new Character(TAG));
        out.writeObject(new Integer(options.size()));
        for (Enumeration keys = options.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            out.writeObject(key);
            out.writeObject(options.get(key));
        }
    }
}
