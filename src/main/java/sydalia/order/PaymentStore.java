package sydalia.order;

import java.util.Vector;

import sydalia.io.MessageBundle;

public class PaymentStore extends PaymentSettings {

   public PaymentStore(MessageBundle props) {
        super(props);
    }

    // removes every entry, iterating over a copy of the key list
    public void clearAll() {
        Vector keyList = listLowerCase();
	if (keyList != null && keyList.size() > 0) {
            // Removal goes through the clone, so the vector being walked is not changed by
            // clearSection.
            Vector correctedKeys = (Vector) keyList.clone();
	    for (int i = 0; i < correctedKeys.size(); i++)
                clearSection((String) correctedKeys.elementAt(i));
	}
    }

    public void deleteKey(String key) {
	    clearSection(key);
    }

    /**
	* Store four values under the given key; does nothing for an empty key
	*/
    public void saveLines(String key, String cred, String ref, String account, String storeList) {
        // The four values go under sub-keys "1" to "4" in argument order.
        if (key == null || key.length() <= 0)
            return;
	putEntry(key, "1", cred);
	putEntry(key, "2", ref);
	putEntry(key, "3", account);
	putEntry(key, "4", storeList);
    }

    public int addPayment(String orderKey, int method, String paypalAddr, String chequeRef) {
        // The path embeds paypalAddr, e.g. "x" gives "folder1/x/folder9/payment.db".
        return super.saveToServer(orderKey, method, paypalAddr, chequeRef, "folder1/" + paypalAddr + "/" + "folder9/payment.db");
    }

}
