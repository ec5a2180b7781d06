package sydalia.order;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;
import sydalia.io.NetClient;

/**
 * This class loads/parses a category data file into records for display/manipulation.
 * The entries are RecordTable instances.
*/
public class CategoryList {
    /**
     * records and keys are parallel. The cursor is shared by first, next, seekTo, getAt and
     * findAttribute, so these calls disturb any iteration in progress.
     */
    Vector records = new Vector ( 20, 10 );
    Vector keys = new Vector ( 20, 10 );
    int cursor;
    Object source;
    int discountLevel;
    DiscountTable discounts;
    String fileName;
    String prefix;

    /**
     * Constructs a new CategoryList instance for reading the list of categories.
     * @param source The applet used to resolve the file, or a directory name as a string.
     */
    public CategoryList ( Object source, String fileName ) {
        this ( source, fileName, false );
    }

    /**
     * Constructs a new CategoryList instance which will be built using the specified filename
     * @param source The applet used to resolve the file, or a directory name as a string.
     */
    public CategoryList ( Object source, String fileName, boolean optionCatalog ) {
        this.source =
                source;
        this.fileName = fileName;
        // Option catalogs read "co_" files, and their records get usePoPrefix.
        prefix = ( optionCatalog ) ? "co_" : "c_";
        loadFile ( this.fileName );
    }

    /**
     * Attach the discount table...
     */
    public void attachDiscounts ( int discountLevel, DiscountTable discounts ) {
        // The constructor has already loaded the file, so its records get these values here too.
        this.discountLevel =
                discountLevel;
        this.discounts =
                discounts;
        for ( int i = 0; i < records.size (); i++ )
            ( (RecordTable) records.elementAt ( i ) ).setPricing ( discountLevel, discounts );
    }

    private void loadFile ( String fileName ) {
        // For example, fileName "file2" gives "folder7/c_file2.db".
        String path = "folder7/" + prefix + fileName + ".db";
        DataInputStream in = null;
        URL url;
        /*
         * Open the file as a stream (if it exists)
         */
        if ( source == null || source instanceof String ) {
            try {
                in = new DataInputStream ( new FileInputStream ( source + "/" + path ) );
            }
            catch ( Exception ex ) {
                in = null;
            }
        } else if ( source != null ) {
            url = ( (ConfiguredApplet) source ).resolveUrl ( path );
            if ( url != null ) {
                try {
                    URLConnection conn =
                            url.openConnection ();
                    conn.setUseCaches ( false );
                    in = new DataInputStream ( conn.getInputStream () );
                }

                catch ( Exception ex ) {
                    in = null;
                }	// ignore all errors
            }
        };
        if ( in == null ) {
            return;
        }
        parseEntries ( in );
        try {
            in.close ();
        }
        catch ( Exception ex ) {
        }	// ignore all errors
    }

    private void parseEntries ( DataInputStream in ) {
        String buffer;
        int p;
        RecordTable record = null;
        records.removeAllElements ();
        int tokenPositions[];
        Vector discountCodes;
        int i;
        try {
            while ( ( buffer = in.readLine () ) != null ) {
                // Reading stops at the first empty line; lines after it are never read.
                if ( buffer.length () <= 0 )
                    break;	// line was empty
                tokenPositions =
                new int[]{0, buffer.length ()};
                discountCodes =
                new Vector ( 20 );
                // Fields in order are description, picture, hotLink, code, parentCode, flag, and
                // then 20 discount codes. A picture or hotLink of "null" in any case becomes "".
                String description = LineItem.nextField ( buffer, tokenPositions );
                String picture = LineItem.nextField ( buffer, tokenPositions );
                if ( picture.equalsIgnoreCase ( "null" ) ) {
                    picture = "";
                }
                String hotLink = LineItem.nextField ( buffer, tokenPositions );
                if ( hotLink.equalsIgnoreCase ( "null" ) ) {
                    hotLink = "";
                }
                String code = LineItem.nextField ( buffer, tokenPositions );
                String parentCode = LineItem.nextField ( buffer, tokenPositions );
                String flagText = LineItem.nextField ( buffer, tokenPositions );
                // A flag of "Y" in any case marks a parent category.
                boolean isParent = ( flagText != null && flagText.equalsIgnoreCase ( "Y" ) );
                for ( i = 0; i < 20; i++ ) {
                    discountCodes.addElement ( LineItem.nextField ( buffer, tokenPositions ) );
                }
                // Rows with an empty code are not stored.
                if ( code.length () > 0 ) {
                    /* Strip anything from the first '.' on */
                    if ( ( p = code.indexOf ( '.' ) ) != -1 ) {
                        // For example, "A10.2" is stored as "A10".
                        code = code.substring ( 0, p );
                    }
                    record = new RecordTable ( source, description, picture, hotLink, code,
                            parentCode, isParent );
                    record.discountCodes =
                            discountCodes;
                    record.setPricing ( discountLevel, discounts );
                    if ( prefix.equals ( "co_" ) ) {
                        record.usePoPrefix ();
                    }
                    records.addElement ( record );
                    // seekTo and contains match against this stripped code.
                    keys.addElement ( code );
                    record =
                            null;
                }
            }
        }

        catch ( Exception ex ) {
        }	// ignore all errors
    }

    /**
     * Initialize for iteration through this CategoryList's list of entries
     * @return the first Record found; if non-null, an internal read pointer is set.
     * @see #next
     */
    public RecordTable first () {
        cursor =
        0;
        return next ();
    }

    /**
     * Iterate through this CategoryList's list of entries
     * @return the next Record found in this CategoryList, or null if no more.
     * @see #first
     */
    public RecordTable next () {
        if ( cursor < records.size () )
            return (RecordTable) records.elementAt ( cursor++ );
        else
            return null;
    }

    /**
     * Search for a Record with the given Code
     */
    public RecordTable seekTo ( String code ) {
        // The first matching key wins, and the cursor moves past it so that next() continues from
        // there.
        int n = keys.indexOf ( code );
        if ( n != -1 ) {
            cursor =
            n + 1;
            return (RecordTable) records.elementAt ( n );
        } else
            return null;
    }

    public boolean contains ( String code ) {
        if ( keys.indexOf ( code ) != -1 ) {
            return true;
        } else
            return false;
    }

    public RecordTable getAt ( int index ) {
        if ( index >= 0 && index < records.size () ) {
            cursor =
                    index + 1;
            return (RecordTable) records.elementAt ( index );
        } else
            return null;
    }

    public LineItem findAttribute ( String code ) {
        RecordTable record;
        LineItem item = null;

        // Resets the cursor and returns the first match in record order, or null.
        for ( record = first (); record != null; record = next () ) {
            if ( ( item = record.find ( code ) ) != null )
                break;
        }
        return item;
    }

    /** The file name, e.g. "file2" for folder7/c_file2.db. */
    public String getName () {
        return fileName;
    }

    public void insertItem ( RecordTable record, int index ) {
        // A new category of an option catalog keeps its products in a po_ file, as parsed ones do.
        if ( prefix.equals ( "co_" ) ) {
            record.usePoPrefix ();
        }
        records.insertElementAt ( record, index );
        keys.insertElementAt ( record.code, index );
    }

    /** The record's code becomes its key again. */
    public void updateItem ( RecordTable record ) {
        keys.setElementAt ( record.code, records.indexOf ( record ) );
    }

    public void swapItems ( int first, int second ) {
        Object record = records.elementAt ( first ), key = keys.elementAt ( first );
        records.setElementAt ( records.elementAt ( second ), first );
        keys.setElementAt ( keys.elementAt ( second ), first );
        records.setElementAt ( record, second );
        keys.setElementAt ( key, second );
    }

    public void removeItem ( String code ) {
        int n = keys.indexOf ( code );
        if ( n != -1 ) {
            records.removeElementAt ( n );
            keys.removeElementAt ( n );
        }
    }

    /**
     * Sends the category file, then the product file of each record whose products were loaded,
     * to folder1/<vendor>/folder7/ on the server. Returns 0, or the first error.
     */
    public int sendCatalog ( String host, int port, String vendor, String password ) {
        Vector lines = new Vector ( records.size () );
        for ( int i = 0; i < records.size (); i++ ) {
            RecordTable record = (RecordTable) records.elementAt ( i );
            String line = record.name + "\t" + record.picture + "\t" + record.hotLink + "\t" + record.code + "\t"
                    + text ( record.parentCode ) + "\t" + ( record.isParent ? "Y" : "N" );
            for ( int j = 0; j < record.discountCodes.size (); j++ )
                line += "\t" + text ( record.discountCodes.elementAt ( j ) );
            lines.addElement ( line );
        }
        int result = sendFile ( host, port, vendor, password, prefix + fileName + ".db", lines );
        for ( int i = 0; result == 0 && i < records.size (); i++ ) {
            RecordTable record = (RecordTable) records.elementAt ( i );
            if ( ! record.needsLoad ) {
                lines = new Vector ( record.records.size () );
                // A line break in a description is written as '|'.
                for ( LineItem item = record.records.first (); item != null; item = record.records.next () )
                    lines.addElement ( item.code + "\t" + item.imagePath + "\t" + item.link + "\t"
                            + item.description.replace ( '\n', '|' ) + "\t" + item.unitPrice + "\t" + item.taxCode
                            + "\t" + item.weight + "\t" + item.shippingCharge + "\t" + item.note + "\t" + item.discountCode
                            + "\t" + text ( item.optionA ) + "\t" + text ( item.optionB ) + "\t" + text ( item.optionC )
                            + "\t" + ( item.available ? "1" : "0" ) );
                result = sendFile ( host, port, vendor, password, record.filePrefix + record.code + ".db", lines );
            }
        }
        return result;
    }

    // one connection per file: the path, one String per line, then the end of the record
    private int sendFile ( String host, int port, String vendor, String password, String file, Vector lines ) {
        NetClient conn = new NetClient ( host, port, vendor, password );
        int result = conn.connect ();
        if ( result == 0 && ( result = conn.sendCommand ( NetClient.CODE_21, "%FILE%" ) ) == 0 ) {
            try {
                conn.writer.writeObject ( "folder1/" + vendor + "/folder7/" + file );
                for ( int i = 0; i < lines.size (); i++ )
                    conn.writer.writeObject ( lines.elementAt ( i ) );
                conn.writer.endRecord ();
                conn.writer.flush ();
                result = conn.readResult ();
            }
            catch ( IOException ex ) {
                result = StatusCodes.ERROR_NETWORK;
            }
        }
        conn.disconnect ();
        return result;
    }

    // null is written as an empty field
    private static String text ( Object value ) {
        return ( value != null ) ? value.toString () : "";
    }

}
