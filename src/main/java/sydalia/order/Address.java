/*
 * Holds one postal address as six public strings and moves it through ObjectReader and
 * ObjectWriter as a leading tag character followed by the six fields in a fixed order, which
 * readFrom and writeTo must keep in step.
 */
package sydalia.order;

import java.io.IOException;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

public class Address {

    static final char TAG = 'a';
    char type = TAG;

    public String line1;
    public String line2;
    public String city;
    public String state;
    public String postalCode;
    public String country;

    public void readFrom(ObjectReader in) throws IOException {
        type = ((Character) in.readObject()).charValue();
        line1 = (String) in.readObject();
        line2 = (String) in.readObject();
        city = (String) in.readObject();
        state = (String) in.readObject();
        postalCode = (String) in.readObject();
        country = (String) in.readObject();
    }

    public void writeTo(ObjectWriter out) throws IOException {
        // The constant TAG is written, not the type field, so a tag read into type is never
        // written back out.
        out.writeObject(new Character(TAG));
        out.writeObject(line1);
        out.writeObject(line2);
        out.writeObject(city);
        out.writeObject(state);
        out.writeObject(postalCode);
        out.writeObject(country);
    }

}
