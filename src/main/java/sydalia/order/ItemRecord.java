package sydalia.order;

import java.io.IOException;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

/**
 * The totals and the payment details of an order. readFields reads in exactly the order
 * writeFields writes; weight and targetPage are not part of the record.
 */
public class ItemRecord {

    public double subtotal;
    public double tax;
    public double shipping;
    public double discount;
    public double credit;
    public double total;
    public double sellerAmount;
    public double paid;
    /** The total weight of the items, set by OrderTotals.recalculate */
    public double weight;
    /** The shipping row as "id:description" */
    public String shippingKey;
    public String payerId;
    public String payerName;
    public String payerPhone;
    public String payerEmail;
    public String summary;
    public String reference;
    /** The page the server names after a submit */
    public String targetPage;

    public void readFields(ObjectReader in) throws IOException {
        subtotal = ((Double) in.readObject()).doubleValue();
        tax = ((Double) in.readObject()).doubleValue();
        shipping = ((Double) in.readObject()).doubleValue();
        discount = ((Double) in.readObject()).doubleValue();
        credit = ((Double) in.readObject()).doubleValue();
        total = ((Double) in.readObject()).doubleValue();
        sellerAmount = ((Double) in.readObject()).doubleValue();
        paid = ((Double) in.readObject()).doubleValue();
        shippingKey = (String) in.readObject();
        payerId = (String) in.readObject();
        payerName = (String) in.readObject();
        payerPhone = (String) in.readObject();
        payerEmail = (String) in.readObject();
        summary = (String) in.readObject();
        reference = (String) in.readObject();
    }

    public void writeFields(ObjectWriter out) throws IOException {
        out.writeObject(new Double(subtotal));
        out.writeObject(new Double(tax));
        out.writeObject(new Double(shipping));
        out.writeObject(new Double(discount));
        out.writeObject(new Double(credit));
        out.writeObject(new Double(total));
        out.writeObject(new Double(sellerAmount));
        out.writeObject(new Double(paid));
        out.writeObject(shippingKey);
        out.writeObject(payerId);
        out.writeObject(payerName);
        out.writeObject(payerPhone);
        out.writeObject(payerEmail);
        out.writeObject(summary);
        out.writeObject(reference);
    }

}
