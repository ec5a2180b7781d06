package sydalia.order;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

/**
 * readState and writeState must list the fields in the same order, since the stream carries no
 * field names.
 */
public class SessionInfo implements Cloneable {
    /**
     * Written records are always kind 'b'. readState also accepts 'a', which ends after the
     * shipping address.
     */
    static final char DEFAULT_KIND = 'b';
    char kind = DEFAULT_KIND;
    // AddressPanel keeps its initial field in city, phone in street, fax in street2 and notes in
    // state; CustomerDialog keeps a customer's username, password, home page, discount level,
    // start, reset, total, quantity, discount and credit in cookie .. shippingCost and updated.
    public String firstName;
    public String lastName;
    public String company;
    public String street;
    public String street2;
    public String city;
    public String state;
    public String hostName;
    public String email;
    public Address billing = new Address ();
    public Address shipping = new Address ();
    public String cookie;
    public String referrer;
    public String language;
    public String currency;
    public Date created = new Date ();
    public double taxRate;
    public long sequence;
    public double discountRate;
    public double shippingCost;
    public Date updated = new Date ();
    public LineItemList lineItems =
            new LineItemList ();

    public SessionInfo () {
        try {
            // readState overwrites this value with the stored one.
            hostName = InetAddress.getLocalHost ().getHostName ();
        }
        catch ( Exception ex ) {
            hostName = "unknown";
        }
    }

    /**
       Returns a shallow copy of this SessionInfo instance.
       @return	the cloned object
    */
    public Object clone () {
        Object obj;
        try {
            obj = super.clone ();
        }
        catch ( Exception ex ) {
            obj = null;
        }
        return obj;
    }

    public void readState ( ObjectReader objIn )
            throws IOException {
        kind = ( (Character) objIn.readObject () ).charValue ();
        firstName = (String) objIn.readObject ();
        lastName = (String) objIn.readObject ();
        company = (String) objIn.readObject ();
        street = (String) objIn.readObject ();
        street2 = (String) objIn.readObject ();
        city = (String) objIn.readObject ();
        state = (String) objIn.readObject ();
        hostName = (String) objIn.readObject ();
        email = (String) objIn.readObject ();
        billing.readFrom ( objIn );
        shipping.readFrom ( objIn );
        // either type A or B can be read
        if ( kind == 'a' ) {
            return;
        }
        cookie = (String) objIn.readObject ();
        referrer = (String) objIn.readObject ();
        language = (String) objIn.readObject ();
        currency = (String) objIn.readObject ();
        created = (Date) objIn.readObject ();
        // Numbers are stored as boxed Double and Long objects, matching writeState.
        taxRate = ( (Double) objIn.readObject () ).doubleValue ();
        sequence = ( (Long) objIn.readObject () ).longValue ();
        discountRate = ( (Double) objIn.readObject () ).doubleValue ();
        shippingCost = ( (Double) objIn.readObject () ).doubleValue ();
        updated = (Date) objIn.readObject ();
        lineItems.readItems ( objIn );
    }

    public void writeState ( ObjectWriter objOut )
            throws IOException {
        // always written as type B
        objOut.writeObject ( new Character ( DEFAULT_KIND ) );
        objOut.writeObject ( firstName );
        objOut.writeObject ( lastName );
        objOut.writeObject ( company );
        objOut.writeObject ( street );
        objOut.writeObject ( street2 );
        objOut.writeObject ( city );
        objOut.writeObject ( state );
        objOut.writeObject ( hostName );
        objOut.writeObject ( email );
        billing.writeTo ( objOut );
        shipping.writeTo ( objOut );
        objOut.writeObject ( cookie );
        objOut.writeObject ( referrer );
        objOut.writeObject ( language );
        objOut.writeObject ( currency );
        objOut.writeObject ( created );
        objOut.writeObject ( new Double ( taxRate ) );
        objOut.writeObject ( new Long ( sequence ) );
        objOut.writeObject ( new Double ( discountRate ) );
        objOut.writeObject ( new Double ( shippingCost ) );
        objOut.writeObject ( updated );
        lineItems.writeItems ( objOut );
    }

}
