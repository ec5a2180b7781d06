package sydalia.order;

/**
 * Read-write extension of {@link ShippingRates} for the shipping table.
 * Each record, identified by a key, has description, rate, method, tax title and
 * price file entries.
 */
public class ShippingStore extends ShippingRates {

    public void clearAll() {
        clearSection("D");
        clearSection("M");
        clearSection("R");
        clearSection("T");
        clearSection("PF");
    }

    public void clearForKey(String key) {
        removeEntry("D", key);
        removeEntry("R", key);
        removeEntry("T", key);
        removeEntry("M", key);
        clearPriceFile(key);
    }

    public void storeRecord(String key, String label, double rate, String taxTitle,
                            char method, String priceFile) {
        // Records with a null or empty key or label are skipped and nothing is written.
        if (key == null || key.length() <= 0) return;
        if (label == null || label.length() <= 0) return;
        putEntry("D", key, label);
        putEntry("R", key, new Double(rate));
        // The method character is stored as a one-character string.
        putEntry("M", key, String.valueOf(method));
        putEntry("T", key, taxTitle);
        putEntry("PF", key, priceFile);
    }

    /**
     * The entries are overwritten with null rather than removed.
     */
    public void clearPriceFile(String key) {
        putEntry("PF", key, null);
        putEntry("P", key, null);
    }

    public int saveTable(String host, int port, String vendor,
                            String password) {
        // For example, vendor "X" uploads the table to folder1/X/folder9/shipping.db.
        return super.saveToServer(host, port, vendor, password,
                       "folder1/" + vendor + "/" + "folder9/shipping.db");
    }
}
