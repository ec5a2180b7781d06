/*
 * Edits the records of one RecordTable through an AWT form with absolute positions: a list shows
 * one row per record as its code, " - " and up to 40 characters of its description, and the fields
 * below show the record selected there. Selecting a row runs showSelectedProduct, which first
 * calls saveCurrentProduct to write the form back into the record at lastSelectedIndex, then loads
 * the new selection. lastSelectedIndex is the state the two share: -1 means the form holds no
 * record to save. addProduct, moveUp, moveDown and deleteProduct change the table and the list
 * together, because list row i is read back as category.get(i).
 */
package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import sydalia.applet.ConfiguredApplet;
import sydalia.order.LineItem;
import sydalia.order.RecordTable;
import sydalia.util.FormatUtils;
import sydalia.widgets.FocusPanel;
import sydalia.widgets.InfoFrame;

public class ProductEditPanel extends FocusPanel {
    ConfiguredApplet manager;
    /**
     * Frame hosting the panel; its title shows the category code, and its status text (setText,
     * read back through display) carries this panel's messages.
     */
    InfoFrame   owner;

    Panel listPanel;
    Panel typePanel;
    CheckboxGroup typeGroup;
    Label productIdLabel;
    TextField productIdField;
    Label descriptionLabel;
    TextArea descriptionArea;
    Label pictureLabel;
    TextField pictureField;
    Label hotLinkLabel;
    TextField hotLinkField;
    Label unitPriceLabel;
    TextField unitPriceField;
    Label weightLabel;
    TextField weightField;
    Label taxCodeLabel;
    TextField taxCodeField;
    Label handlingFeeLabel;
    TextField handlingFeeField;
    TextField commentField;
    Label commentLabel;
    Label discountCodeLabel;
    TextField discountCodeField;
    TextField optionsField;
    Label optionsLabel;
    Checkbox categoryCheckbox;
    Checkbox catalogCheckbox;
    List productList;
    Checkbox addPriceCheckbox;

    /**
     * Row whose record the form shows, and so the row saveCurrentProduct writes to. With -1
     * nothing is saved, and since getSelectedIndex also gives -1 when no row is selected,
     * showSelectedProduct then returns early.
     */
    int        lastSelectedIndex    = -1;
    /**
     * Table being edited; setCategory must set it before any list or record method runs.
     */
    RecordTable    category;
    FormatUtils   priceFormat = new FormatUtils();

    /**
     * The panel uses a null layout, so every component sits at fixed pixel bounds set by reshape
     * inside the 471 x 373 area. Moving one means adjusting its neighbours by hand.
     */
    public ProductEditPanel(ConfiguredApplet m, InfoFrame f) {
        manager  = m;
        owner    = f;
        this.setLayout(null);
        this.resize(471, 373);

        listPanel = new Panel();
        listPanel.setFont(new Font("Courier", Font.BOLD, 14));
        // With BorderLayout, productList fills listPanel's centre, and the layout replaces the
        // bounds its own reshape sets.
        listPanel.setLayout(new BorderLayout());
        this.add(listPanel);
        listPanel.reshape(5, 7, 457, 58);

        typePanel = new Panel();
        this.add(typePanel);
        typePanel.reshape(102, 229, 168, 23);

        // Makes Category and Catalog exclusive choices; whichever is on is stored as optionC.
        typeGroup = new CheckboxGroup();

        productIdLabel = new Label("Product ID:",Label.RIGHT);
        productIdLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        this.add(productIdLabel);
        productIdLabel.reshape(7, 78, 84, 13);

        productIdField = new TextField(20);
        productIdField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(productIdField);
        productIdField.reshape(102, 76, 171, 20);

        descriptionLabel = new Label("Description:",Label.RIGHT);
        descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(descriptionLabel);
        descriptionLabel.reshape(11, 119, 84, 13);

        descriptionArea = new TextArea(3,43);
        descriptionArea.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(descriptionArea);
        descriptionArea.reshape(102, 122, 360, 60);

        pictureLabel = new Label("Picture:",Label.RIGHT);
        pictureLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(pictureLabel);
        pictureLabel.reshape(11, 189, 84, 13);

        pictureField = new TextField(43);
        this.add(pictureField);
        pictureField.reshape(102, 187, 360, 19);

        hotLinkLabel = new Label("Hot Link:",Label.RIGHT);
        hotLinkLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(hotLinkLabel);
        hotLinkLabel.reshape(11, 208, 84, 13);

        hotLinkField = new TextField(43);
        hotLinkField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(hotLinkField);
        hotLinkField.reshape(102, 208, 360, 20);

        unitPriceLabel = new Label("Unit Price:",Label.RIGHT);
        this.add(unitPriceLabel);
        unitPriceLabel.reshape(287, 78, 91, 13);

        unitPriceField = new TextField(9);
        this.add(unitPriceField);
        unitPriceField.reshape(384, 78, 77, 20);

        weightLabel = new Label("Weight:",Label.CENTER);
        weightLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(weightLabel);
        weightLabel.reshape(118, 285, 111, 13);

        weightField = new TextField(13);
        weightField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(weightField);
        weightField.reshape(118, 303, 111, 18);

        taxCodeLabel = new Label("Tax Code:",Label.CENTER);
        taxCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(taxCodeLabel);
        taxCodeLabel.reshape(235, 285, 111, 13);

        taxCodeField = new TextField(13);
        taxCodeField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(taxCodeField);
        taxCodeField.reshape(235, 303, 111, 18);

        handlingFeeLabel = new Label("Handling Fee:",Label.CENTER);
        handlingFeeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(handlingFeeLabel);
        handlingFeeLabel.reshape(3, 287, 111, 13);

        handlingFeeField = new TextField(13);
        handlingFeeField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(handlingFeeField);
        handlingFeeField.reshape(3, 303, 111, 18);

        commentField = new TextField(43);
        this.add(commentField);
        commentField.reshape(102, 101, 360, 19);

        commentLabel = new Label("Comment:",Label.RIGHT);
        commentLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(commentLabel);
        commentLabel.reshape(25, 101, 70, 13);

        discountCodeLabel = new Label("Discount Code:",Label.CENTER);
        this.add(discountCodeLabel);
        discountCodeLabel.reshape(351, 285, 111, 13);

        discountCodeField = new TextField(13);
        discountCodeField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(discountCodeField);
        discountCodeField.reshape(351, 303, 111, 18);

        optionsField = new TextField(22);
        optionsField.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(optionsField);
        optionsField.reshape(277, 231, 185, 19);

        optionsLabel = new Label("Options:",Label.RIGHT);
        optionsLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(optionsLabel);
        optionsLabel.reshape(28, 232, 63, 13);

        // Both start unselected; showSelectedProduct turns one on for each loaded record.
        categoryCheckbox = new Checkbox("Category",typeGroup,false);
        categoryCheckbox.setFont(new Font("Dialog", Font.PLAIN, 10));
        typePanel.add(categoryCheckbox);
        categoryCheckbox.reshape(5, 8, 70, 13);

        catalogCheckbox = new Checkbox("Catalog",typeGroup,false);
        catalogCheckbox.setFont(new Font("Dialog", Font.PLAIN, 10));
        typePanel.add(catalogCheckbox);
        catalogCheckbox.reshape(94, 8, 70, 13);

        productList = new List();
        listPanel.add("Center",productList);
        productList.reshape(6, 15, 444, 37);

        addPriceCheckbox = new Checkbox("Add price of these options to the above unit price");
        addPriceCheckbox.setFont(new Font("Dialog", Font.PLAIN, 10));
        this.add(addPriceCheckbox);
        addPriceCheckbox.reshape(102, 258, 343, 17);

        // Registers the eleven editable fields with FocusPanel, with productIdField first.
        this.addFocusable(productIdField);
        this.addFocusable(unitPriceField);
        this.addFocusable(commentField);
        this.addFocusable(descriptionArea);
        this.addFocusable(pictureField);
        this.addFocusable(hotLinkField);
        this.addFocusable(optionsField);
        this.addFocusable(handlingFeeField);
        this.addFocusable(weightField);
        this.addFocusable(taxCodeField);
        this.addFocusable(discountCodeField);
    }

    /**
     * Handles only selections in productList; every other event goes to FocusPanel's handleEvent.
     */
    public boolean handleEvent (Event e) {
        if (e.id  == Event.LIST_SELECT &&
            e.target == productList) {

            // Shows a status message only while the selected product is loaded, then clears it;
            // a message the save of the shown product left stays.
            owner.setText("Retrieving data...");
            showSelectedProduct();
            if (owner.display.getText().equals("Retrieving data..."))
                owner.setText("");

            return true;
        }

        return super.handleEvent(e);
    }

    /**
     * Replaces the edited table without saving the form into the previous one, because
     * lastSelectedIndex is reset before showSelectedProduct runs for row 0.
     */
    public void setCategory (RecordTable category) {
        this.category = category;

        owner.setTitle(category.code);

        int       n = 0;
        LineItem  p = category.first();

        // Reset before clearing and loading, so showSelectedProduct below does not save the form
        // into a record of the new category.
        lastSelectedIndex = -1;
        productList.clear();
        clearFields();
        // Walks the table with first()/next() until null, so rows are added in table order and row
        // i matches category.get(i).
        while (p != null) {
            // For example, a 55-character description shows only its first 40 characters in the
            // list.
            String item =
                (p.description.length() > 40) ? p.description.substring(0,40)
                                              : p.description;
            // deleteProduct reads the code back from this label as the text before its first
            // space.
            productList.addItem(p.code + " - " + item);
            p = category.next();
            n++;
        }
        // An empty category leaves the form cleared and nothing selected.
        if (n > 0) {
            productList.select(0);
            showSelectedProduct();
        }
    }

    /**
     * Blanks only the text fields; the Category/Catalog choice and the add-price checkbox keep
     * their state.
     */
    void clearFields () {
        productIdField.setText("");
        descriptionArea.setText("");
        pictureField.setText("");
        hotLinkField.setText("");

        unitPriceField.setText("");
        weightField.setText("");
        taxCodeField.setText("");
        handlingFeeField.setText("");
        commentField.setText("");

        discountCodeField.setText("");
        optionsField.setText("");
    }

    /**
     * Returns at once when the selected row is the one already shown, so clicking it again neither
     * saves nor reloads it.
     */
    void showSelectedProduct () {
        if (productList.getSelectedIndex() == lastSelectedIndex)
            return;

        // If this save rejects a blank product id it reselects lastSelectedIndex, so index below
        // becomes that row again and the form is reloaded from its stored record.
        saveCurrentProduct();

        int index = productList.getSelectedIndex();
        LineItem data = category.get(productList.getSelectedIndex());

        productIdField.setText(data.code);

        // wrap long descriptions into lines of at most 65 characters
        String s;
        int len, idx, spaceIdx;
        s="";
        len = data.description.length();
        // Descriptions of 65 characters or fewer are shown unchanged. Longer ones are cut into
        // chunks of up to 65 characters, each ended with "\n", and the rest after the last full
        // chunk is appended with no line break.
        if (len > 65) {
            int i = 0, j = 0;
            while (j < len) {
                j +=65;
                if ( j < len ) {
                    String tmp = data.description.substring(i, j);
                    // A chunk breaks at its first newline if it has one. Otherwise it breaks at
                    // its last space, unless the chunk already ends in a space, in which case all
                    // 65 characters are kept. With neither a newline nor a space, it is cut hard
                    // at 65.
                    if ( (spaceIdx=tmp.indexOf('\n')) != -1 ||
                         ( tmp.charAt( tmp.length() - 1 ) != ' '
                           && (spaceIdx = tmp.lastIndexOf(' ') ) != -1) ) {
                        idx = spaceIdx;
                        // Moves j back to just past the break character, so the next chunk starts
                        // after it and the break character is dropped. For example, with i=0 and
                        // the last space at 59, j goes from 65 to 60 and the line keeps characters
                        // 0 to 58.
                        j -= (tmp.length()-idx-1);
                        tmp = tmp.substring(0,idx);
                    }
                    s += tmp + "\n";
                } else {
                    s += data.description.substring(i);
                }
                i = j;
            }
            descriptionArea.setText(s);
        } else {
            descriptionArea.setText(data.description);
        }

        pictureField.setText(data.imagePath);
        hotLinkField.setText(data.link);

        unitPriceField.setText(FormatUtils.formatPrice(data.unitPrice));
        weightField.setText(FormatUtils.formatPrice(data.weight));
        // The Tax Code field maps to taxCode, Handling Fee to shippingCharge, Discount Code to
        // discountCode, Options to optionA and the type radio to optionC. saveCurrentProduct must keep the same
        // mapping.
        taxCodeField.setText(data.taxCode);
        handlingFeeField.setText(FormatUtils.formatPrice(data.shippingCharge));
        commentField.setText(data.note);

        discountCodeField.setText(data.discountCode);
        optionsField.setText(data.optionA);
        // Any optionC other than exactly "Catalog" selects Category. Turning one grouped checkbox
        // on turns the other off.
        if ( data.optionC.equals("Catalog") )
            catalogCheckbox.setState(true);
        else
            categoryCheckbox.setState(true);

        if ( data.available )
            addPriceCheckbox.setState(true);
        else
            addPriceCheckbox.setState(false);

        this.focusItem(0);

        // Set last so that the save triggered by the next selection writes into this row.
        lastSelectedIndex = index;
    }

    /**
     * Writes the form into the record at lastSelectedIndex. A blank or whitespace-only product id
     * stops the save before anything is written and reselects that row, so the user stays on it.
     */
    void saveCurrentProduct () {
        if (lastSelectedIndex == -1)
            return;

        String productId = productIdField.getText();
        if (productId != null)
            productId = productId.trim();
        if (productId == null || productId.length() == 0) {
            owner.setText("Product field can't be blank...");
            productList.select(lastSelectedIndex);
            return;
        }
        LineItem data = category.get(lastSelectedIndex);
        // The numbers are assigned in order. If any parse throws, all three become 0.0, including
        // any that had already parsed, and the row is reselected, but the text fields below are
        // still saved. For example, price "12.50" with weight "abc" leaves price 0.0.
        try {
           data.unitPrice = FormatUtils.parseDouble(unitPriceField.getText());
           data.shippingCharge    = FormatUtils.parseDouble(handlingFeeField.getText());
           data.weight    = FormatUtils.parseDouble(weightField.getText());
        } catch (Exception e) {
           owner.setText( "Price, Handling Fee and Weight must be floating point number" );
           data.unitPrice = 0.0;
           data.shippingCharge = 0.0;
           data.weight = 0.0;
           productList.select(lastSelectedIndex);
        }
        // The record's current code and the typed id are handed to the table's rekey before the
        // other fields are copied.
        category.records.rekey(data.code, productIdField.getText());
        data.link        = hotLinkField.getText();
        data.imagePath   = pictureField.getText();
        data.description = descriptionArea.getText();
        data.taxCode   = taxCodeField.getText();
        data.note        = commentField.getText(); // comment
        data.discountCode    = discountCodeField.getText();
        data.optionA     = optionsField.getText();
        data.optionC     =
            (catalogCheckbox.getState()) ? "Catalog" : "Category";
        data.available   = addPriceCheckbox.getState();

        // refresh the list entry of the saved product
        if (productList.getItem(lastSelectedIndex) != data.code) {
            // The selected index is read before replaceItem and selected again after it, because
            // replacing a row can drop its selection.
            int idx = productList.getSelectedIndex();
            String item =
                (data.description.length() > 40) ? data.description.substring(0,40)
                                                  : data.description;
            productList.replaceItem(data.code + " - " + item, lastSelectedIndex);
            productList.select(idx);
        }
    }

    /**
     * Appends a record whose id is the category code, '-' and a number. The number starts one past
     * the row count and skips ids already present. For example, code "A" with 3 rows tries "A-4",
     * then "A-5", and so on.
     */
    public void addProduct() {
        LineItem data = new LineItem();
        int  offset = productList.countItems();
        String id;
        // find the first unused product id
        do {
           offset++;
           id = category.code+'-'+String.valueOf(offset);
        } while (category.containsKey(id));

        data.code = id;
        // The new record copies the form's text fields, but gets no price, weight or handling fee,
        // and its type is Category. Its list row shows only its id and " - ".
        data.link = hotLinkField.getText();
        data.imagePath = pictureField.getText();
        data.description = descriptionArea.getText();
        data.taxCode = taxCodeField.getText();
        data.note = commentField.getText();
        data.discountCode = discountCodeField.getText();
        data.optionA = optionsField.getText();
        data.optionC = "Category";

        category.addRecord(data);
        productList.addItem(id + " - ");
        // Selecting the new last row and calling showSelectedProduct saves the form into the
        // record shown before, then loads the new record.
        productList.select(productList.countItems()-1);
        showSelectedProduct();
    }

    /**
     * Swaps the selected record with the one above in both the table and the list, keeping the
     * selection on the moved record. Nothing happens on the first row or when nothing is selected
     * (idx -1).
     */
    public void moveUp () {
        int  idx = productList.getSelectedIndex();

        if ( idx > 0 ) {
            // The blank-id check is repeated here because saveCurrentProduct only returns on a
            // blank id; without it the swap would still go ahead.
            String productId = productIdField.getText();
            if (productId != null)
                productId = productId.trim();
            if (productId == null || productId.length() == 0) {
                owner.setText("Product field can't be blank");
                productList.select(idx);
                return ;
            }
            // Saves while lastSelectedIndex still names the record's old row, before the swap
            // moves it.
            saveCurrentProduct();
            category.swap(idx-1, idx);
            // tmp keeps the label of the row above; the selected label is copied up, and tmp moves
            // down into the old position.
            String tmp = productList.getItem(idx-1);
            productList.replaceItem(productList.getSelectedItem(), idx-1);
            productList.replaceItem(tmp, idx);
            // lastSelectedIndex follows the moved record, so the next save writes to its new
            // position.
            lastSelectedIndex = idx-1;
            // The moved row is relabeled from the form, saved into its record before the move.
            if(productList.getItem(lastSelectedIndex) != productIdField.getText()) {
               String item =
                   (descriptionArea.getText().length() > 40 ) ?
                      descriptionArea.getText().substring(0,40) :
                      descriptionArea.getText();
               productList.replaceItem(productIdField.getText()+" - "+item,
                                           lastSelectedIndex );
            }
            productList.select(idx-1);
           }
    }

    /**
     * Mirror of moveUp that moves the selected record one row down; the last row stays in place.
     */
    public void moveDown () {
        int  idx = productList.getSelectedIndex();

        if ( idx < productList.countItems() - 1 ) {
            String productId = productIdField.getText();
            if (productId != null)
                productId = productId.trim();
            if (productId == null || productId.length() == 0) {
                owner.setText("Product field can't be blank");
                productList.select(idx);
                return;
            }
            saveCurrentProduct();
            category.swap(idx+1, idx);
            String tmp = productList.getItem(idx+1);
            productList.replaceItem(productList.getSelectedItem(), idx+1);
            productList.replaceItem(tmp, idx);
            lastSelectedIndex = idx+1;
            // Same relabeling from the form as in moveUp, applied to the row the record moved
            // into.
            if(productList.getItem(lastSelectedIndex) != productIdField.getText()) {
               String item =
                   (descriptionArea.getText().length() > 40 ) ?
                      descriptionArea.getText().substring(0,40) :
                      descriptionArea.getText();
               productList.replaceItem(productIdField.getText()+" - "+item,
                                           lastSelectedIndex );
            }
            productList.select(idx+1);
        }
    }

    /**
     * Removes the selected record by the code taken from its list label, then shows the row above
     * it, or the new first row when row 0 was deleted.
     */
    public void deleteProduct () {
        int  idx = productList.getSelectedIndex();
        String tmp, id;
        // An empty list has nothing to delete.
        if( productList.countItems() == 0 ) return;

        tmp = productList.getSelectedItem();
        id  = tmp.substring(0, tmp.indexOf(' ') );
        owner.setText("Selected product is deleted.");
        category.removeByKey(id);

        productList.delItem(idx);
        // For example, deleting row 0 of 3 selects the new row 0, deleting row 2 selects row 1,
        // and deleting the only row clears the fields instead.
        if (idx == 0) {
           if ( productList.countItems() == 0) {
              clearFields();
              return ;
            }
            productList.select(0);
        } else  productList.select(idx-1);
        // Reset so that showSelectedProduct neither skips the reload when the new selection has
        // the old index, as in deleting row 0, nor saves the form into the deleted record's
        // position.
        lastSelectedIndex = -1;
        showSelectedProduct();
    }
}
