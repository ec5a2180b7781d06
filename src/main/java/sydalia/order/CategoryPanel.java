package sydalia.order;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;

/**
 * Row i of list corresponds to itemKeys element i, which is a category code. The row prefix '+'
 * marks a collapsed parent, '-' an expanded one, and ' ' a leaf.
 */
public class CategoryPanel extends Panel implements Titled {
    Vector itemKeys = new Vector ();
    List list;
    CategoryList categories;
    ConfiguredApplet host;

    public CategoryPanel ( ConfiguredApplet host, CategoryList categories ) {
        this.host = host;
        this.categories = categories;
        setLayout ( new BorderLayout () );
        list = new List ();
        // CATEGORY option 2 is the font size; it falls back to 20 if it does not parse.
        String sizeText = host.config.getString ( "CATEGORY", "2", "20" );
        int fontSize;
        try {
            fontSize = new Integer ( sizeText ).intValue ();
        }
        catch ( Exception ex ) {
            fontSize = 20;
        }
        /*
         * Set the <list> field's item font
         */
        String fontName = host.config.getString ( "CATEGORY", "1", "Courier" );
        Font font = new Font ( fontName, Font.PLAIN, fontSize );
        list.setFont ( font );
        add ( "Center", list );
        RecordTable record;
        for ( record = categories.first (); record != null; record = categories.next () ) {
            // Only records with an empty parentCode are top level.
            if ( record.parentCode.length () != 0 )   // ignore middle level category nodes
                continue;
            if ( record.isParent )   // a parent category
                list.addItem ( '+' + record.name );
            else
                list.addItem ( ' ' + record.name );
            itemKeys.addElement ( record.code );
        }
        if ( list.countItems () > 0 )
            list.select ( 0 );
    }

    public void ensureSelectedVisible () {
        int index = list.getSelectedIndex ();
        if ( index >= 0 )
            list.makeVisible ( index );
    }

    public RecordTable getSelectedCategory () {
        int index = list.getSelectedIndex ();
        if ( categories == null || index == -1 )
            return null;
        return categories.seekTo ( (String) itemKeys.elementAt ( index ) );
    }

    /**
     * Expands the tree to show the child categories of a particular parent.
     */
    public void expandCategory ( RecordTable parent, int position ) {
        RecordTable record = parent;
        int level;
        int i;
        String indent;
        String shownName;
        Vector parentCodes = new Vector ( 4 );
        /*
         * Modify the list entry at <position> to indicate it's expanded...
         */
        list.replaceItem ( '-' + record.name, position );
        /*
         * Remove any existing child lines (on the last row there are none: the List peer would
         * take an empty range as that row)...
         */
        if ( position + 1 < list.countItems () )
            list.delItems ( position + 1, list.countItems () - 1 );
        /*
         * The categories file is already pre-ordered in the sequence of insertion/addition to the
         * tree-like list (displayed to the user).  Therefore, we need to simply append to
         * the list of existing items.
         */
        for ( record = categories.next (); record != null; record = categories.next () ) {
            if ( record.parentCode.length () == 0 )   // stop at the next top level category
                break;
            /*
             * See how 'deep' into the hierarchy it is...
             */
            level = 0;
            indent = "   ";
            // parentCodes holds parent codes by depth. A record whose parentCode is a known parent
            // goes one level deeper. An unknown parentCode clears the list and restarts at depth 0.
            if ( parentCodes.size () == 0 )
                level = -1;
            else {
                level = parentCodes.indexOf ( record.parentCode );
                if ( level == -1 ) {		// parent not among the known ones: start over
                    parentCodes.removeAllElements ();
                }
            }
            level++;
            /*
             * Remember it if it's yet another parent...
             */
            if ( record.isParent ) {
                // Stores this parent at its depth so that deeper records can find it by parentCode.
                if ( level > parentCodes.size () - 1 )
                    parentCodes.addElement ( record.code );
                else
                    parentCodes.setElementAt ( record.code, level );
            }
            /*
             * Determine the current indent level...
             */
            for ( i = 0; i < level; i++ ) {
                // Each level adds two spaces to the base three, so level 2 gets seven spaces.
                indent = "  " + indent;
            }
            if ( record.isParent )
                indent = indent + '-';
            // Names longer than 40 characters are cut to 40 and followed by "...".
            shownName = ( record.name.length () > 40 ) ? ( record.name.substring ( 0, 40 ) + "..." ) : record.name;
            list.addItem ( indent + shownName );
            itemKeys.addElement ( record.code );
        }
        /*
         * Now we continue this overall listing
         */
        for ( ; record != null; record = categories.next () ) {
            // Adds back the top-level rows after the children, since delItems removed them.
            if ( record.parentCode.length () != 0 ) continue;	// ignore middle level nodes
            if ( record.isParent )   // a parent category
                list.addItem ( '+' + record.name );
            else
                list.addItem ( ' ' + record.name );
            itemKeys.addElement ( record.code );
        }
        list.select ( position );
    }

    public boolean handleEvent ( Event evt ) {
        RecordTable record;
        int index;

        if ( evt.target == list && evt.id == Event.LIST_SELECT && host != null ) {
            index = list.getSelectedIndex ();
            // seekTo also moves the cursor past this record, which expandCategory depends on.
            record = categories.seekTo ( (String) itemKeys.elementAt ( index ) );
            if ( index != -1 ) {
                if ( record.isParent )   // a parent category
                {
                    // Only a row starting with '+' expands; '-' rows and indented parent rows do
                    // nothing.
                    if ( list.getSelectedItem ().charAt ( 0 ) == '+' ) {
                        // Trims itemKeys to the rows kept, so that the keys appended during
                        // expansion line up with the new rows.
                        itemKeys.setSize ( index + 1 );
                        expandCategory ( record, index );
                    }
                } else {
                    // A leaf is reported to the host as an ACTION_EVENT carrying its category
                    // code.
                    host.postEvent ( new Event ( this, Event.ACTION_EVENT, itemKeys.elementAt ( index ) ) );
                }
            }
            return true;
        } else
            return false;
    }

    public String checkForm () {
        return null;
    }

}
