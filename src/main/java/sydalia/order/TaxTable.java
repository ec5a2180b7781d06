/*
 * Loads a tax table from a local folder or through the applet's URL, edits entries by code across
 * the name, rate, state and country sections, saves it to a server, and resolves a comma-separated
 * code list to one tax code for a given state and country. After a successful load, both loaders
 * read group entry "1" into tableKind, and saveTable writes it back before uploading. Lookups by
 * code give "" for text or 0 for rate when the entry is absent.
 */
package sydalia.order;

import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;
import sydalia.io.ObjectReader;

/**
 * Reader of the tax table (folder9/tax.db): looks up tax names and rates
 * for a comma-separated list of codes, given a state and a country.
 */
public class TaxTable extends MessageBundle {

    // Section keys of the tax table.
    static final String GROUP_KEY   = "G";
    static final String NAME_KEY    = "D";
    static final String RATE_KEY    = "R";
    static final String STATE_KEY   = "S";
    static final String COUNTRY_KEY = "C";
    static final String DEFAULT_ID  = "1";

    public static final String ALL_KEY = "A";
    public static final String PERCENT_KEY = "P";
    public static final String SPECIAL_KEY = "S";

    /**
     * Keeps SPECIAL_KEY when a load fails or the table has no group entry.
     */
    public String tableKind = SPECIAL_KEY;

    public int loadFromFolder(String folderPath) {
        int result = -1;
        ObjectReader src = null;
        try {
            src = new ObjectReader(
                    new FileInputStream(folderPath + "/" + "folder9/tax.db"));
            result = load(src);
            src.close();
            tableKind = getString(GROUP_KEY, DEFAULT_ID, SPECIAL_KEY);
        }
        catch (Exception err) {
            if (src != null) {
                try {
                    src.close();
                }
                catch (Exception silenced) { }
            }
            return result;
        }
        return result;
    }

    public int loadFromUrl(ConfiguredApplet ctx) {
        int result = -1;
        ObjectReader src = null;
        try {
            URLConnection conn = ctx.resolveUrl("folder9/tax.db").openConnection();
            // Caching is turned off, so each call reads the table from the server rather than from
            // a cached copy.
            conn.setUseCaches(false);
            src = new ObjectReader(conn.getInputStream());
            result = load(src);
            src.close();
            tableKind = getString(GROUP_KEY, DEFAULT_ID, SPECIAL_KEY);
        }
        catch (Exception err) {
            if (src != null) {
                try {
                    src.close();
                }
                catch (Exception silenced) { }
            }
            return result;
        }
        return result;
    }

    /** Removes the code's name, rate, state and country. */
    public void removeCode(String code) {
        removeEntry(NAME_KEY, code);
        removeEntry(RATE_KEY, code);
        removeEntry(STATE_KEY, code);
        removeEntry(COUNTRY_KEY, code);
    }

    public void setEntry(String code, String name, double rate, String state, String country) {
        putEntry(NAME_KEY, code, name);
        putEntry(RATE_KEY, code, new Double(rate));
        putEntry(STATE_KEY, code, state);
        putEntry(COUNTRY_KEY, code, country);
    }

    /** Stores tableKind under group entry "1", then sends the table to the vendor's folder9/tax.db. */
    public int saveTable(String host, int port, String vendor, String password) {
        putEntry(GROUP_KEY, DEFAULT_ID, tableKind);
        return saveToServer(host, port, vendor, password, "folder1/" + vendor + "/" + "folder9/tax.db");
    }

    /** Returns the entries of the rate section. */
    public Vector allRates() {
        return keys(RATE_KEY);
    }

    public String nameOf(String code) {
        return getString(NAME_KEY, code, "");
    }

    public String stateOf(String code) {
        return getString(STATE_KEY, code, "");
    }

    public String countryOf(String code) {
        return getString(COUNTRY_KEY, code, "");
    }

    public double rateOf(String code) {
        // setEntry stores rates as Double objects; a code without a rate yields 0.0.
        return ((Double) lookupObject(RATE_KEY, code, new Double(0))).doubleValue();
    }

    public String nameFor(String codeList, String stateCode, String countryCode) {
        String code = findEntry(codeList, stateCode, countryCode);
        return (code != null) ? nameOf(code) : null;
    }

    public double rateFor(String codeList, String stateCode, String countryCode) {
        String code = findEntry(codeList, stateCode, countryCode);
        // With no matching code, rateFor gives 0 while nameFor gives null.
        return (code != null) ? rateOf(code) : 0;
    }

    /**
     * Scans the comma-token list, returning the first code whose set country
     * and/or state entries match the given ones, or else the last code that
     * has neither entry as a fallback "any" entry.
     */
    private String findEntry(String codeList, String stateCode, String countryCode) {
        // Example: for "A, B, C", where A has neither entry, B has country "US" and C has state
        // "CA", country "US" returns B, while country "FR" with state "NY" returns the fallback A.
        String catchAll = null;
        StringTokenizer tok = new StringTokenizer(codeList, ",", false);
        while (tok.hasMoreTokens()) {
            String code = tok.nextToken();
            if (code != null) code = code.trim();
            // Tokens are trimmed, and empty ones such as the middle of "A,,B" are skipped.
            if (code == null || code.length() <= 0) continue;

            String st = stateOf(code);
            if (st.length() == 0) st = null;
            String co = countryOf(code);
            if (co.length() == 0) co = null;

            if (co == null && st == null) {
                catchAll = code;
                continue;
            }
            // A code with both entries set needs both to match; with only one set, only that one
            // is compared, and the first such match wins over any fallback.
            if ((co != null && st == null && co.equals(countryCode)) ||
                (co == null && st != null && st.equals(stateCode)) ||
                (co != null && st != null && co.equals(countryCode) && st.equals(stateCode)))
                return code;
        }
        return catchAll;
    }
}
