/*
 * Holds a shopper's contact details, billing and shipping addresses, account fields, running
 * totals and line items, and moves them through an ObjectReader or ObjectWriter as a flat sequence
 * of objects. writeState writes a kind marker, the contact strings, both addresses, the account,
 * date and number fields, and finally the line items. readState reads them back in that sequence
 * and casts each object. clone is shallow, so a copy shares its addresses, dates and line item
 * list with the original.
 */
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
    /**
     * Holds the layout that the last readState saw. A new instance starts as 'b'.
     */
    char kind = DEFAULT_KIND;
    public String firstName;
    public String lastName;
    public String company;
    public String phone;
    public String fax;
    public String initial;
    public String notes;
    public String hostName;
    public String email;
    public Address billing = new Address ();
    public Address shipping = new Address ();
    public String username;
    public String password;
    public String homePage;
    public String discountLevel;
    /**
     * started and reset hold the construction time until readState replaces them.
     */
    public Date started = new Date ();
    public double total;
    public long quantity;
    public double discount;
    public double credit;
    public Date reset = new Date ();
    public LineItemList lineItems =
            new LineItemList ();

    public SessionInfo () {
        // If the host name lookup throws, hostName becomes "unknown" instead.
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
            // The class implements Cloneable, so super.clone does not throw here, and null is only
            // a fallback.
            obj = super.clone ();
        }
        catch ( Exception ex ) {
            obj = null;
        }
        return obj;
    }

    public void readState ( ObjectReader objIn )
            throws IOException {
        // If the first object is not a Character, the cast throws before any field is changed.
        kind = ( (Character) objIn.readObject () ).charValue ();
        firstName = (String) objIn.readObject ();
        lastName = (String) objIn.readObject ();
        company = (String) objIn.readObject ();
        phone = (String) objIn.readObject ();
        fax = (String) objIn.readObject ();
        initial = (String) objIn.readObject ();
        notes = (String) objIn.readObject ();
        hostName = (String) objIn.readObject ();
        email = (String) objIn.readObject ();
        // Each Address fills its own fields in place from the stream. The Address objects
        // themselves are not replaced.
        billing.readFrom ( objIn );
        shipping.readFrom ( objIn );
        // either type A or B can be read
        if ( kind == 'a' ) {
            // For kind 'a', the fields from username through lineItems keep their previous values.
            return;
        }
        username = (String) objIn.readObject ();
        password = (String) objIn.readObject ();
        homePage = (String) objIn.readObject ();
        discountLevel = (String) objIn.readObject ();
        started = (Date) objIn.readObject ();
        // Numbers are stored as boxed Double and Long objects, matching writeState.
        total = ( (Double) objIn.readObject () ).doubleValue ();
        quantity = ( (Long) objIn.readObject () ).longValue ();
        discount = ( (Double) objIn.readObject () ).doubleValue ();
        credit = ( (Double) objIn.readObject () ).doubleValue ();
        reset = (Date) objIn.readObject ();
        // Line items come last in the stream, and LineItemList decides their layout.
        lineItems.readItems ( objIn );
    }

    public void writeState ( ObjectWriter objOut )
            throws IOException {
        // always written as type B
        objOut.writeObject ( new Character ( DEFAULT_KIND ) );
        objOut.writeObject ( firstName );
        objOut.writeObject ( lastName );
        objOut.writeObject ( company );
        objOut.writeObject ( phone );
        objOut.writeObject ( fax );
        objOut.writeObject ( initial );
        objOut.writeObject ( notes );
        objOut.writeObject ( hostName );
        objOut.writeObject ( email );
        // Address.writeTo must write exactly what Address.readFrom reads, or every later field
        // would be read out of place.
        billing.writeTo ( objOut );
        shipping.writeTo ( objOut );
        objOut.writeObject ( username );
        objOut.writeObject ( password );
        objOut.writeObject ( homePage );
        objOut.writeObject ( discountLevel );
        objOut.writeObject ( started );
        objOut.writeObject ( new Double ( total ) );
        objOut.writeObject ( new Long ( quantity ) );
        objOut.writeObject ( new Double ( discount ) );
        objOut.writeObject ( new Double ( credit ) );
        objOut.writeObject ( reset );
        lineItems.writeItems ( objOut );
    }

}
