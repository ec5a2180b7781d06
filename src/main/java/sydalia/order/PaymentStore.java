package sydalia.order;

import java.util.Vector;

import sydalia.io.MessageBundle;

public class PaymentStore extends PaymentSettings {

   public PaymentStore(MessageBundle config) {
        super(config);
    }

    // removes every entry, iterating over a copy of the key list
    public void clearAll() {
        Vector keyList = listLowerCase();
	if (keyList != null && keyList.size() > 0) {
            // Removal goes through the clone, so the vector being walked is not changed by
            // clearSection.
            Vector keysCopy = (Vector) keyList.clone();
	    for (int i = 0; i < keysCopy.size(); i++)
                clearSection((String) keysCopy.elementAt(i));
	}
    }

    public void deleteKey(String key) {
	    clearSection(key);
    }

    /**
	* Store four values under the given key; does nothing for an empty key
	*/
    public void saveLines(String key, String account, String reference, String server, String requiredFlag) {
        // The four values go under sub-keys "1" to "4" in argument order.
        if (key == null || key.length() <= 0)
            return;
	putEntry(key, "1", account);
	putEntry(key, "2", reference);
	putEntry(key, "3", server);
	putEntry(key, "4", requiredFlag);
    }

    public int saveTable(String host, int port, String user, String password) {
        // The path embeds user, e.g. "x" gives "folder1/x/folder9/payment.db".
        return super.saveToServer(host, port, user, password, "folder1/" + user + "/" + "folder9/payment.db");
    }

}
