package sydalia.order;

import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.io.MessageBundle;

/**
 * The payment methods the vendor accepts (folder9/payment.db): one section per card name, with
 * the sub-keys "1" to "4". The card formats are the "V_CARD TYPE" entries of the configuration.
 */
public class PaymentSettings extends MessageBundle {

    MessageBundle config;

    public PaymentSettings(MessageBundle config) {
        this.config = config;
    }

    public int loadPaymentRemote(ConfiguredApplet ctx) {
        return load(ctx.resolveUrl("folder9/payment.db"));
    }

    /** The card names, in lower case and file order. */
    public Vector listLowerCase() {
        Vector names = new Vector(sections.size());
        for (int i = 0; i < sections.size(); i++)
            names.addElement(((String) sections.elementAt(i)).toLowerCase());
        return names;
    }

    /** '#' stands for any character, a leading '*' skips the check, "" means no card fields. */
    public String getCardFormat(String name) {
        return config.getString("V_CARD TYPE", name, "");
    }

    public String getAccount(String name) {
        return getString(name, "1", "");
    }

    public String getReference(String name) {
        return getString(name, "2", "");
    }

    public String getServer(String name) {
        return getString(name, "3", "");
    }

    public String getRequiredFlag(String name) {
        return getString(name, "4", "");
    }
}
