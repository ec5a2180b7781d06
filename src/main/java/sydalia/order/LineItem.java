/*
 * Holds one catalog or order line: codes, text, price, weight, shipping charge, quantity,
 * discount, three option strings, four Vectors and an availability flag. It is filled either from
 * a tab-separated text line, where parseLine pulls fields one at a time through nextField with a
 * shared cursor array, or from an ObjectReader stream through readFrom. writeTo always writes the
 * newest layout, led by the version letter. readFrom also accepts older letters whose streams stop
 * after fewer fields. clone gives a shallow copy, used when a catalog line is copied into an
 * order.
 */
package sydalia.order;

import java.awt.Image;
import java.io.IOException;
import java.util.Vector;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

public class LineItem implements Cloneable {

    /**
     * Version letter written first by writeTo; readFrom compares the stored letter against 'a',
     * 'b' and 'c' to know where older streams end.
     */
    static final char FORMAT_VERSION = 'd';
    /**
     * Set by readFrom to the letter found in the stream; writeTo ignores it and always writes
     * FORMAT_VERSION.
     */
    char formatVersion = FORMAT_VERSION;
    
    public String code = "";
    public String imagePath = "";
    public Image image;
    public String link = "";
    public String description = "";
    public String taxCode = "";
    public String note = "";
    public double unitPrice;
    public double weight;
    public double shippingCharge;
    public int quantity = 1;
    public double discount;
    public String discountCode = "";
    public String categoryCode;
    public String optionA;
    public String optionB;
    public String optionC;
    public Vector attachments;
    public Vector variants;
    public Vector modifiers;
    public Vector history;    
    public boolean available = true;

    public LineItem() {
    }
    
    /**
     * Object.clone makes a shallow copy, so the clone shares the original's Vector fields and
     * Image. Returns null if the copy fails, and callers must check for that.
     */
    public Object clone() {
        
        Object obj;
        try {
            obj = super.clone();
        }
        catch (Exception e) {
            obj = null;
        }
        return obj;
    }
    
    /**
     * Fields are tab-separated in the order read below. Returns false when code is empty, but
     * code, imagePath, link, description and unitPrice have already been overwritten by then. A
     * price, weight or shippingCharge that fails to parse keeps its previous value.
     */
    public boolean parseLine(String line, boolean multiline) {

        // extent[0] is the read cursor and extent[1] the end. Each nextField call consumes one
        // field, so the fields must be read in exactly this order. Example: "A1\t\t\tWidget\t9.5"
        // gives code A1, empty imagePath and link, description Widget and price 9.5, and every
        // later field reads as empty.
        int extent[] = {0, line.length()};
        code = LineItem.nextField(line, extent);
        imagePath = LineItem.nextField(line, extent);
        if (imagePath.equalsIgnoreCase("null")) imagePath = "";
        link = LineItem.nextField(line, extent);
        if (link.equalsIgnoreCase("null")) link = "";
        if (multiline) {
            // In multiline mode a '|' in the description stands for a line break.
            description = LineItem.nextField(line, extent).replace('|', '\n');
        }
        else {
            description = LineItem.nextField(line, extent);
        }
        try {
            unitPrice = (new Double(LineItem.nextField(line, extent)));
        }
        catch (Exception ne) {
        }
        if (code == null || code.length() == 0) return false;
        taxCode = LineItem.nextField(line, extent);
        try {
            weight = (new Double(LineItem.nextField(line, extent)));
        }
        catch (Exception ne) {
        }
        try {
            shippingCharge = (new Double(LineItem.nextField(line, extent)));
        }
        catch (Exception ne) {
        }
        note = LineItem.nextField(line, extent);
        discountCode = LineItem.nextField(line, extent);
        optionA = LineItem.nextField(line, extent);
        optionB = LineItem.nextField(line, extent);
        optionC = LineItem.nextField(line, extent);
        // Only an explicit "0" marks the item unavailable; an empty or missing field leaves it
        // available.
        available = !LineItem.nextField(line, extent).equals("0");
        return true;    
    }

    // returns the tab-separated field starting at ext[0] and moves ext[0] past it
    static String nextField(String line, int[] ext) {
        String field = "";
        int pos = 0;
        // A tab at the cursor means an empty field, so only that tab is consumed, and consecutive
        // tabs give consecutive empty fields. Once the cursor reaches the end, every call returns
        // an empty string.
        if (ext[0] < ext[1]) {
            if (line.charAt(ext[0]) == '\t') {
                ext[0]++;
            }
            else {
                pos = line.indexOf('\t', ext[0]);
                if (pos >= 0) {
                    field = line.substring(ext[0], pos).trim();
                    ext[0] = pos + 1;
                }
                else {
                    // The last field has no closing tab, so the rest of the line is taken and the
                    // cursor jumps to the end; this field is not trimmed.
                    field = line.substring(ext[0]);
                    ext[0] = ext[1];
                }
            }
        }
        else {
            ext[0] = ext[1];
        }
        if (field == null) {
            field = "";
        }
        return field;
    }
    
    public void readFrom(ObjectReader in)
            throws IOException {

        // Fields are read in the same order writeTo writes them. Streams with an older version
        // letter end early, and the fields they lack keep whatever values this object already
        // holds.
        formatVersion = ((Character) in.readObject()).charValue();
        code = (String) in.readObject();
        imagePath = (String) in.readObject();
        link = (String) in.readObject();
        description = (String) in.readObject();
        taxCode = (String) in.readObject();
        note = (String) in.readObject();
        unitPrice = ((Double) in.readObject());
        weight = ((Double) in.readObject());
        shippingCharge = ((Double) in.readObject());
        quantity = ((Integer) in.readObject());
        discount = ((Double) in.readObject());
        discountCode = (String) in.readObject();
        if (formatVersion == 'a') {
            return;
        }
        categoryCode = (String) in.readObject();
        optionA = (String) in.readObject();
        optionB = (String) in.readObject();
        if (formatVersion == 'b') {
            return;
        }        
        optionC = (String) in.readObject();
        attachments = (Vector) in.readObject();
        variants = (Vector) in.readObject();
        modifiers = (Vector) in.readObject();
        history = (Vector) in.readObject();
        if (formatVersion == 'c') {
            return;
        }        
        available = ((Boolean) in.readObject()).booleanValue();
    }

    public void  writeTo(ObjectWriter out)
            throws IOException {

        // Always writes the current version and every field, so a stream written here is read back
        // in full by readFrom.
        out.writeObject(new Character(FORMAT_VERSION));
        out.writeObject(code);
        out.writeObject(imagePath);
        out.writeObject(link);
        out.writeObject(description);
        out.writeObject(taxCode);
        out.writeObject(note);
        out.writeObject(new Double(unitPrice));
        out.writeObject(new Double(weight));
        out.writeObject(new Double(shippingCharge));
        out.writeObject(new Integer(quantity));
        out.writeObject(new Double(discount));
        out.writeObject(discountCode);
        out.writeObject(categoryCode);
        out.writeObject(optionA);
        out.writeObject(optionB);
        out.writeObject(optionC);
        out.writeObject(attachments);
        out.writeObject(variants);
        out.writeObject(modifiers);
        out.writeObject(history);
        out.writeObject(new Boolean(available));
    }
}
