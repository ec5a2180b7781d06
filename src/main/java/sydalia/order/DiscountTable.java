/*
 * Loads the discount rules file once, at construction, from a local directory or through the
 * applet, into row-aligned vectors. getDescription and getDiscount take a comma-separated list of
 * set codes, find each code's row by exact string match, and skip codes that are not in the table.
 * getDiscount sends each matching row through computeAmount, which combines the row's formula,
 * condition and threshold with the quantity and unit price.
 */
package sydalia.order;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;

/**
 * Holds the discount file as parallel vectors, where index i of codes, thresholds, conditions,
 * formulas and descriptions all describe row i. If the file cannot be opened, the vectors stay
 * null, getDescription returns "" and getDiscount returns 0.0.
 */
public class DiscountTable {
    Vector codes;
    Vector thresholds;
    Vector conditions;
    Vector formulas;
    Vector descriptions;
    Object source;

    /**
     * source is either a ConfiguredApplet, which resolves the file's URL, or a directory name
     * taken as a string.
     */
    public DiscountTable ( Object source ) {
        this.source = source;
        load ();
    }

    private void load () {
        String buffer;
        String setCode;
        String thresholdText;
        String condition;
        String formula;
        String description;
        StringTokenizer f;
        Double threshold;
        DataInputStream in = null;
        URL url;
        /*
         * Open the file as a stream (if it exists)
         */
        if ( source == null || source instanceof String ) {
            try {
                in = new DataInputStream ( new FileInputStream ( source + "/" + "folder9/file9.db" ) );
            }
            catch ( Exception ex ) {
                in = null;
            }
        } else if ( source != null ) {
            // A null URL leaves every vector null, so the table acts as empty.
            url = ( (ConfiguredApplet) source ).resolveUrl ( "folder9/file9.db" );
            if ( url != null ) {
                try {
                    URLConnection conn =
                            url.openConnection ();
                    // Turning off caching makes each load read the current file rather than a
                    // cached copy.
                    conn.setUseCaches ( false );
                    in = new DataInputStream
                            ( conn.getInputStream () );
                }
                catch ( Exception ex ) {
                    in = null;
                }	// ignore all errors
            }
        };
        if ( in == null ) {
            return;
        }
        try {
            /* Now we've got an open stream, let's read its records into the tables */
            codes = new Vector ( 10, 10 );
            thresholds = new Vector ( 10, 10 );
            conditions = new Vector ( 10, 10 );
            formulas = new Vector ( 10, 10 );
            descriptions = new Vector ( 10, 10 );
            // Each line is tab-separated as code, threshold, condition, formula and an optional
            // description.
            while ( ( buffer = in.readLine () ) != null ) {
                // With returnDelims false, adjacent tabs count as one separator, so an empty field
                // moves the later fields one place left.
                f = new StringTokenizer ( buffer, "\t\n", false );
                setCode = ( f.hasMoreTokens () ) ? f.nextToken ().trim () : null;
                thresholdText = ( f.hasMoreTokens () ) ? f.nextToken ().trim () : null;
                condition = ( f.hasMoreTokens () ) ? f.nextToken ().trim () : null;
                formula = ( f.hasMoreTokens () ) ? f.nextToken ().trim () : null;
                // A row with fewer than four fields is skipped before any vector is touched, so
                // the rows stay aligned.
                if ( setCode == null || thresholdText == null ||
                        condition == null || formula == null )
                    continue;
                codes.addElement ( setCode );
                try {
                    threshold = new Double ( thresholdText );
                }
                catch ( Exception ex ) {
                    // A threshold that does not parse becomes 0.0 rather than dropping the row,
                    // which would break the alignment with codes.
                    threshold = new Double ( 0.0 );
                }
                thresholds.addElement ( threshold );
                conditions.addElement ( condition );
                formulas.addElement ( formula );
                description = ( f.hasMoreTokens () ) ? f.nextToken ().trim () : "";
                descriptions.addElement ( description );
            }
            /*
             * Close the file stream when finished
             */
            in.close ();
        }
        catch ( Exception ex ) {
            /*
             * Close the file stream even if an error occured
             */
            if ( in != null ) {
                try {
                    in.close ();
                }
                catch ( Exception ex1 ) {
                }	// ignore all errors
            }
        }
    }

    /**
     * Get the combined description of the given discount codes
     */
    public String getDescription ( String set ) {
        if ( codes == null )
            return "";
        // An empty set stands for codes "1" through "10"; found descriptions are joined in set
        // order, so two found rows with descriptions A and B give "A - B".
        if ( set == null || set.length () == 0 )
            set = "1,2,3,4,5,6,7,8,9,10";
        int p;
        String descr = "";
        StringTokenizer f = new StringTokenizer ( set, ",", false );
        while ( f.hasMoreTokens () ) {
            if ( ( p = codes.indexOf ( f.nextToken () ) ) >= 0 ) {
                if ( descr.length () > 0 )
                    descr = descr + " - " + descriptions.elementAt ( p );
                else
                    descr = (String) descriptions.elementAt ( p );
            }
        }
        return descr;
    }

    /**
     * Get the applicable discount for a product
     */
    public double getDiscount ( String set, double quantity, double unitPrice ) {
        if ( set == null || set.length () == 0 || codes == null )
            return 0.0;
        int p;
        double result;
        double amount = 0.0;
        StringTokenizer f = new StringTokenizer ( set, ",", false );
        while ( f.hasMoreTokens () ) {
            if ( ( p = codes.indexOf ( f.nextToken () ) ) < 0 )
                continue;
            // A later code with a positive amount replaces an earlier one, so it is not the
            // largest that wins: amounts 3.0 then 1.5 for set "2,5" give 1.5.
            result = computeAmount ( p, quantity, unitPrice );
            if ( result > 0.0 )
                amount = result;
        }
        return amount;
    }

    private double computeAmount ( int row, double quantity, double unitPrice ) {
        double amount;
        double result = 0.0;
        int percent = ' ';
        int units = 't';
        String formula = (String) formulas.elementAt ( row );
        String setCode = (String) codes.elementAt ( row );
        int setNum;
        try {
            // A set code that is not an integer, or is negative, yields no discount.
            setNum = new Integer ( setCode ).intValue ();
        }
        catch ( Exception ex ) {
            setNum = -1;
        }
        if ( setNum < 0 )
            return result;			// unknown set code
        // Codes 1 to 10 measure against the unit price, any other against the line total: quantity
        // 4 at 2.5 gives w = 10.0.
        double w = ( setNum >= 1 && setNum <= 10 ) ? unitPrice : quantity * unitPrice;
        int p;
        // Requiring p > 0 means a formula that starts with '%' or '$' goes to the plain multiplier
        // branch.
        if ( ( p = formula.indexOf ( '%' ) ) > 0 ) {
            percent = '%';
            try {
                amount = ( new Double ( formula.substring ( 0, p ) ) ).doubleValue () / 100;
            }
            catch ( Exception ex ) {
                amount = 0.0;
            }
            // Without the "u" suffix the percentage is turned into money here: "10%" at w = 20.0
            // gives 2.0.
            if ( formula.substring ( p ).equalsIgnoreCase ( "%u" ) )
                units = 'u';
            else
                amount *= w;
        } else if ( ( p = formula.indexOf ( '$' ) ) > 0 ) {
            percent = '$';
            try {
                amount = ( new Double ( formula.substring ( 0, p ) ) ).doubleValue ();
            }
            catch ( Exception ex ) {
                amount = 0.0;
            }
            if ( formula.substring ( p ).equalsIgnoreCase ( "$u" ) )
                units = 'u';
        } else {
            try {
                // A formula with no usable '%' or '$' is a multiplier of the unit price: "0.1" at
                // 20.0 gives 2.0.
                amount = ( ( new Double ( formula ) ).doubleValue () ) * unitPrice;
            }
            catch ( Exception ex ) {
                amount = 0.0;
            }
        }
        // The second field of the row is the threshold for the condition.
        double threshold = ( (Double) thresholds.elementAt ( row ) ).doubleValue ();
        String cond = (String) conditions.elementAt ( row );
        // The condition's second character picks quantity ('Q') or w ('$') as the measure, and a
        // first character of '>' makes the threshold a minimum.
        if ( ( cond.charAt ( 1 ) == 'Q' && cond.charAt ( 0 ) == '>' && quantity >= threshold ) ||
                ( cond.charAt ( 1 ) == '$' && cond.charAt ( 0 ) == '>' && w >= threshold ) ) {
            // Per-unit formulas count the units from the threshold on: "10%u", threshold 5,
            // quantity 7, unit price 20.0 gives 0.1 * 20.0 * 3 = 6.0.
            if ( units == 'u' ) {
                if ( percent == '%' )
                    result = amount * unitPrice * (quantity - threshold + 1.0);
                else
                    result = amount * (quantity - threshold + 1.0);
            } else
                result = amount;
        } else {
            // In any other case n counts whole thresholds in the measure: "5$", threshold 3,
            // quantity 7 gives n = 2 and 10.0.
            int n;
            if ( cond.charAt ( 1 ) == 'Q' )
                n = (int) ( quantity / threshold );
            else
                n = (int) ( w / threshold );
            // For a percentage against quantity, the amount is spread over the units and n becomes
            // the number of units in whole thresholds.
            if ( percent == '%' && cond.charAt ( 1 ) == 'Q' ) {
                amount /= quantity;
                n = (int) ( n * threshold );
            }
            result = n * amount;
        }
        return result;
    }

}
