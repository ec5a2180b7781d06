/*
 * Shows line items as fixed-width text rows in an AWT panel of one of three kinds: a product
 * catalog, an order bag or a bare list. In the catalog kind the primary button copies the selected
 * item into the shared Globals.basket. In the bag kind the quantity field and +/- buttons change
 * the selected item's quantity, a quantity of zero or less removes it, and the primary button
 * empties the basket. loadItems or setCurrentOrder supply the items, formatLine renders each row,
 * and selection changes run showSelectedDetails, which prefers the basket's entry for a code over
 * the catalog's. Rows are matched back to items by the code that starts each row.
 */
package sydalia.order;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import sydalia.widgets.ImageButton;
import sydalia.io.MessageBundle;
import sydalia.applet.ConfiguredApplet;
import sydalia.util.FormatUtils;

public class ProductBagPanel extends Panel implements Titled {

    /**
     * Kind letters passed to the constructor; they choose the layout, the columns built in
     * initColumns and what the primary button does.
     */
    static public char PRODUCT_KIND = 'P';
    static public char BAG_KIND = 'B';
    static public char LIST_KIND = 'L';    
    
    ConfiguredApplet host;
    /**
     * May be null; then no discount is ever recomputed.
     */
    DiscountTable discounts;
    char kind;
    MessageBundle messages;
    /**
     * The list behind the rows. selectedItem looks keys up here, and showSelectedDetails falls
     * back to it when the basket lacks the code.
     */
    LineItemList items;
    /**
     * When true, loadItems recomputes each item's discount from discounts before drawing its row.
     */
    boolean autoPrice = true;
    String currencyPrefix;
    
    List headerList;
    List itemList;
    Button primaryButton;
    Button incButton;
    Button decButton;
    TextArea descriptionArea;
    ImageButton imagePanel;
    TextField detailField;
    Label quantityLabel;
    TextField quantityField;
    TextField totalField;    
    
    /**
     * Column widths passed to FormatUtils.padStringWithMetrics; the name column is padded to
     * nameWidth - 3 plus one space in both the header and every row.
     */
    int quantityWidth;
    int discountWidth;
    int priceWidth;
    int netWidth;
    int nameWidth;
    int noteWidth;
    /**
     * Maximum line length of the wrapped description when wrapText is on.
     */
    int wrapWidth;
    
    static final String PRODUCT_SECTION = "Product Panel";
    static final String BAG_SECTION = "Bag Panel";    
    String quantityTitle;
    boolean wrapText, showNote;
    /**
     * The last table given to setCurrentOrder, kept so the same table is not loaded twice.
     */
    RecordTable currentOrder;
    
    public ProductBagPanel(ConfiguredApplet host, DiscountTable discounts, char kind) {
        
        this.host = host;
        this.discounts = discounts;
        this.kind = kind;
        messages = host.config;
        // currencyPrefix, with its trailing space, goes in front of every amount shown in the rows.
        currencyPrefix = messages.getString("LABEL", "41", "") + " ";

        Font font = new Font("Courier", Font.PLAIN, 14);
        Panel p = null;

        // The list kind holds only the header and item lists, which fill the whole panel. The
        // other kinds place a control bar, the lists, a detail field, the description and an image
        // at fixed pixel positions.
        if (kind == LIST_KIND) {
            setLayout(new BorderLayout());
            p = this;
        }
        else {
            setLayout(null);
            resize(592, 300);
            Panel topPanel = new Panel();
            topPanel.setLayout(new FlowLayout());
            add(topPanel);
            topPanel.reshape(0, 0, 590, 30);
            if (kind == PRODUCT_KIND) {
                primaryButton = new Button(messages.getString("LABEL", "5", ""));
            }
            else {
                primaryButton = new Button(messages.getString("LABEL", "13", ""));
            }
            topPanel.add(primaryButton);
            quantityLabel = new Label(messages.getString("PRODUCT LABEL", "5", ""));
            topPanel.add(quantityLabel);
            quantityField = new TextField(5);
            topPanel.add(quantityField);
            // In the product kind the quantity is display only; the bag kind lets it be typed and
            // adds - and + buttons.
            if (kind == PRODUCT_KIND) {
                quantityField.setEditable(false);
            }
            else {
                decButton = new Button("-");
                topPanel.add(decButton);
                incButton = new Button("+");
                topPanel.add(incButton);
            }
            totalField = new TextField(30);
            totalField.setEditable(false);
            topPanel.add(totalField);
            p = new Panel();
            p.setLayout(new BorderLayout());
            add(p);
            p.reshape(0, 32, 592, 135);
            detailField = new TextField(16);
            add(detailField);
            detailField.reshape(0, 168, 592, 24);
            descriptionArea = new TextArea(5, 30);
            descriptionArea.setFont(font);
            add(descriptionArea);
            descriptionArea.reshape(0, 193, 510, 90);
            imagePanel = new ImageButton(null, 75, 75);
            add(imagePanel);
            imagePanel.reshape(514, 193, 77, 77);
        }
        // The header list holds the single column-title row built in initColumns. Both lists use a
        // fixed-width font so that padded columns line up.
        headerList = new List(2, false);
        headerList.setFont(font);
        p.add("North", headerList);
        itemList = new List();
        itemList.setFont(font);
        p.add("Center", itemList);
        initColumns();
    }
    
    public void setAutoPrice(boolean autoPrice) {
        this.autoPrice = autoPrice;
    }
    
    /**
     * defNumStr is passed to getString as the default, and any text that does not parse as an
     * integer gives 0.
     */
    int readIntOption(String section, String key, String defNumStr) {
        
        int num;
        try {
            num = (new Integer(messages.getString(section, key, defNumStr))).intValue();
        }
        catch (Exception e) {
            num = 0;
        }
        return num;
    }
    
    private void initColumns()  {
        
        wrapWidth = 60;
        if (kind == PRODUCT_KIND) {
            nameWidth = readIntOption(PRODUCT_SECTION, "3", "63");
            priceWidth = readIntOption(PRODUCT_SECTION, "4", "8");
            String descriptionTitle = messages.getString("PRODUCT LABEL", "2", "");
            // Without a description title in the config, the note column is dropped entirely.
            if (descriptionTitle == null || descriptionTitle.length() == 0) {
                noteWidth = 0;
            }
            else {
                noteWidth = readIntOption(PRODUCT_SECTION, "5", "10");
            }
            // The note column narrows the wrapped description; for example, the default note
            // width of 10 leaves lines of 50 characters.
            wrapWidth -= noteWidth;
        }
        else {
            nameWidth = readIntOption(BAG_SECTION, "3", "39");
            priceWidth = readIntOption(BAG_SECTION, "4", "8");
            quantityWidth = readIntOption(BAG_SECTION, "5", "8");
            discountWidth = readIntOption(BAG_SECTION, "6", "8");
            netWidth = readIntOption(BAG_SECTION, "7", "8");
        }
        // Each flag is on only when the config value is exactly "1", and "1" is the default for
        // both.
        String flag = messages.getString("GENERAL", "10", "1");
        wrapText = flag.equals("1");
        flag = messages.getString("GENERAL", "11", "1");
        showNote = flag.equals("1");
        
        quantityTitle = messages.getString("PRODUCT LABEL", "5", "");
        String title = messages.getString("PRODUCT LABEL", "1", "") + " - " + messages.getString("PRODUCT LABEL", "2", "");
        // Padded to nameWidth - 3 plus a space, the same as the name part of formatLine, so the
        // titles sit above their columns.
        title = FormatUtils.padStringWithMetrics(null, title, nameWidth - 3, ' ', FormatUtils.ALIGN_LEFT) + " ";

        String msg = null;
        if (kind == PRODUCT_KIND) {
            msg = title;
            msg += FormatUtils.padStringWithMetrics(null, messages.getString("PRODUCT LABEL", "3", ""), priceWidth, ' ', FormatUtils.ALIGN_RIGHT);
            if (noteWidth > 0) {
                msg += " " + messages.getString("PRODUCT LABEL", "4", "");
            }
        }
        else {
            msg = title;
            // Bag columns are quantity, unit price, discount and net, each right-aligned to its
            // width and separated by a space as in formatLine.
            msg += FormatUtils.padStringWithMetrics(null, quantityTitle, quantityWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            msg += FormatUtils.padStringWithMetrics(null, messages.getString("PRODUCT LABEL", "3", ""), priceWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            msg += FormatUtils.padStringWithMetrics(null, messages.getString("PRODUCT LABEL", "6", ""), discountWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            msg += FormatUtils.padStringWithMetrics(null, messages.getString("PRODUCT LABEL", "7", ""), netWidth, ' ', FormatUtils.ALIGN_RIGHT);
        }
        headerList.addItem(msg);
        // The list kind has no detail widgets to set up.
        if (kind != LIST_KIND) {
        
            descriptionArea.setEditable(false);
            detailField.setEditable(false);
            detailField.setBackground(FormatUtils.parseColor(messages.getString("COLOR", "5", ""), Color.yellow));
            detailField.setForeground(FormatUtils.parseColor(messages.getString("COLOR", "6", ""), Color.black));
        }
    }


    public boolean handleEvent(Event evt) {
        // A selection change refreshes the detail area, the quantity and the buttons.
        if (evt.target == itemList && evt.id == Event.LIST_SELECT) {
            showSelectedDetails();
            return true;
        }
        else if (evt.id == Event.ACTION_EVENT) {
            if (evt.target == primaryButton) {
                // In the product kind the button adds the selected catalog item to Globals.basket;
                // in the bag kind it empties the basket.
                if (kind == PRODUCT_KIND) {
                    addToOrder(null);
                }
                else {
                    clearCurrentOrder();
                }
            }
            // Clicking the image follows the selected item's link; showSelectedDetails enables the
            // image button only for items that have a link.
            if (evt.target == imagePanel) {
                LineItem currentItem = selectedItem();
                if (currentItem != null && currentItem.link != null && currentItem.link.length() > 0) {
                    String url = "";
                    if (currentItem.link.equalsIgnoreCase("Default")) {
                        String custId = (String)(((ShopWizard)host).vendor.getSetting("1", ""));
                        String path = messages.getString("GENERAL", "31", "");
                        if (path.length() > 0) {
                            if (path.charAt(0) == '/') {
                                url = "http://" + host.getHost();
                            }
                            url += path + "P+G+"+custId+"+null+"+currentItem.categoryCode+":1:5:J:" + currentItem.code;
                        }
                    }
                    else {
                        url = currentItem.link;
                    }
                    if (url != null && url.length() > 0) {
                        host.showDocumentByPath(url);
                    }
                }
            }
            // Enter in the quantity field applies the typed quantity; the buttons step it by one.
            if (evt.target == quantityField) {
                commitQuantity();
            }
            if (evt.target == incButton) {
                incrementQuantity();
            }
            if (evt.target == decButton) {
                decrementQuantity();
            }
            return true;
        }
        return super.handleEvent(evt);
    }

    int readQuantity() {
        
        // Blank or non-numeric text counts as 1, so + on a blank field gives 2 and - gives 0,
        // which removes the row.
        int qty = 1;
        try {
            qty = (new Integer(quantityField.getText())).intValue();
        }
        catch (Exception e) {
            // not a number: keep the default of 1
        }
        return qty;
    }

    /**
     * Quantities above zero update the selected item, recompute its discount and redraw its row.
     * Example: with 3 in the field, - applies 2; with 1 in the field, - applies 0 and deletes the
     * row.
     */
    void applyQuantity(int qty) {

        String msg = "";
        LineItem currentItem = selectedItem();
        if (currentItem != null) {
            int idx = itemList.getSelectedIndex();
            if (qty > 0) {
                currentItem.quantity = qty;

                if (discounts != null) {
                    currentItem.discount = discounts.getDiscount(currentItem.discountCode, qty, currentItem.unitPrice);
                }
                msg = formatLine(currentItem);
                itemList.replaceItem(msg, idx);
                // Reselects the replaced row so it stays the current one.
                itemList.select(idx);
                msg = String.valueOf(qty);
            }
            else {
                // The row and its item in Globals.basket are removed. When the last row goes,
                // Globals.basket is cleared and the view is rebuilt from it.
                itemList.delItem(idx);
                Globals.basket.removeByKey(currentItem.code);
                int count = itemList.countItems();
                if (count == 0) {
                    if (Globals.basket != null) {
                        Globals.basket.clear();
                        loadItems(Globals.basket);
                    }
                }
                else {
                    // Keeps the selection on the row that moved up, or on the new last row:
                    // removing the last of five rows (index 4) leaves count 4 and selects index 3.
                    if (idx >= count) {
                        idx = count - 1;
                    }
                    itemList.select(idx);
                    itemList.makeVisible(idx);
                    showSelectedDetails();
                    // Returns early so the quantity field keeps what showSelectedDetails put there
                    // instead of being blanked.
                    return;
                }
            }
        }
        // Shows the new quantity, or a blank when nothing is selected or the list was emptied.
        quantityField.setText(msg);
    }

    void commitQuantity() {

        applyQuantity(readQuantity());
    }

    void incrementQuantity() {

        applyQuantity(readQuantity() + 1);
    }

    void decrementQuantity() {

        applyQuantity(readQuantity() - 1);
        // A decrement can delete a row, so the shown row count is refreshed.
        if (totalField != null) {
            totalField.setText(itemList.countItems() + " " + messages.getString("SYS MESSAGE", "18", ""));
        }
    }

    String selectedItemKey() {

        String key = null;
        int count = itemList.countItems();
        if (count == 0) {
            return null;
        }
        // Rows begin with the item code and a space (see formatLine), so the text before the first
        // space is the key. A code that contains a space cannot be matched back to its item.
        key = itemList.getSelectedItem();
        if (key != null) {
            int pos = key.indexOf(' ');
            if (pos > 0) {
                key = key.substring(0, pos);
            }
        }
        return key;
    }

    LineItem selectedItem() {

        // The key is looked up in items, the list being shown, not in the basket.
        String key = selectedItemKey();
        if (key != null && items != null) {
            return items.getByKey(key);
        }
        return null;
    }

    void resetDetails() {

        if (kind == LIST_KIND) {
            return;
        }
        descriptionArea.setText("");
        detailField.setText("");
        // Disables the buttons and hides the image until a row with an item is selected.
        primaryButton.disable();
        if (imagePanel != null) {
            imagePanel.hide();
            imagePanel.setImage(null);
            imagePanel.setDisabled(true);
        }
        if (kind == BAG_KIND) {
            incButton.disable();
            decButton.disable();
        }
        totalField.setText("");
    }

    private void showSelectedDetails() {

        if (kind == LIST_KIND) {
            return;
        }
        Image image = null;
        LineItem currentItem = null;
        String key = selectedItemKey();
        // Cleared first, so it stays blank unless the basket holds the selected code.
        quantityField.setText("");
        if (key != null) {
            if (Globals.basket != null) {
                // The entry in Globals.basket wins over the one in items, so the field shows the
                // ordered quantity. When the code is not in the order, the catalog entry is used
                // and the quantity field stays blank.
                currentItem = Globals.basket.getByKey(key);
                if (currentItem != null) {
                    quantityField.setText(String.valueOf(currentItem.quantity));
                }
            }
            if (currentItem == null && items != null) {
                currentItem = items.getByKey(key);
            }
        }
        if (currentItem != null) {
            if (imagePanel != null) {
                if (currentItem.imagePath != null && currentItem.imagePath.length() > 0) {
                    image = host.loadImage(currentItem.imagePath);
                    imagePanel.setImage(image);
                    imagePanel.show();
                    if (currentItem.link == null || currentItem.link.length() == 0) {
                        // The image is shown either way, but image stays non-null only when there
                        // is a link, which later enables clicking it.
                        image = null;
                    }
                }
                else {
                    imagePanel.hide();
                    imagePanel.setImage(null);
                }
            }
            String txt = "";
            if (wrapText) {
                // break the description into lines of at most wrapWidth characters,
                // at a newline or else at the last space of the chunk
                int start = 0;
                int stop = 0;
                int totalLength = currentItem.description.length();
                while (stop < totalLength) {
                    stop += wrapWidth;
                    if (stop < totalLength) {
                        String msg = currentItem.description.substring(start, stop);
                        int pos;
                        if ((pos = msg.indexOf('\n')) != -1 ||
                                (msg.charAt(msg.length() - 1) != ' ' &&
                                (pos = msg.lastIndexOf(' ')) != -1)) {
                            // Moves stop back to just after the break, so the next chunk starts
                            // there and the newline or space is dropped. With wrapWidth 10, "aaaa
                            // bbbbbb cc" gives msg "aaaa bbbbb", pos 4 and stop 5, and the lines
                            // "aaaa" and "bbbbbb cc". A chunk that ends in a space is kept whole.
                            stop -= (msg.length() - pos - 1);
                            msg = msg.substring(0, pos);
                        }
                        txt += msg + "\n";
                    }
                    else {
                        txt += currentItem.description.substring(start);
                    }
                    start = stop;
                }
                descriptionArea.setText(txt);
            }
            else {
                descriptionArea.setText(currentItem.description);
            }
            String msg = null;
            String detailMsg = showNote ? currentItem.note : "";
            if (discounts != null) {
                msg = discounts.getDescription(currentItem.discountCode);
            }
            // The discount code's description is shown only after a non-empty note. With
            // showNote off, detailMsg is empty and the field is blanked.
            if (msg != null && msg.length() > 0 && detailMsg.length() > 0) {
                detailMsg += "," + msg;
            }
            detailField.setText(detailMsg);
            primaryButton.enable();
            if (kind == BAG_KIND) {
                incButton.enable();
                decButton.enable();
                // Focus moves to the quantity field so that a new number can be typed and
                // confirmed with Enter.
                quantityField.requestFocus();
            }
        }
        else {
            resetDetails();
        }
        // Clicking is enabled only when the image came from an item with a link.
        if (imagePanel != null) {
            if (image != null) {
                imagePanel.setDisabled(false);
            }
            else {
                imagePanel.setDisabled(true);
            }
        }
    }

    private void clearCurrentOrder() {

        // Empties the shared basket and redraws the panel from it, so the panel then shows the
        // empty order.
        if (Globals.basket != null) {
            Globals.basket.clear();
            loadItems(Globals.basket);
        }
    }

    /**
     * With null, adds the item of the selected row; otherwise adds the given item itself, without
     * copying, under its code. When the basket merges duplicates and already holds the code, that
     * entry's quantity goes up by one instead.
     */
    public void addToOrder(LineItem currentItem) {

        String key = null;
        if (currentItem == null) {
            if (Globals.basket == null || (key = selectedItemKey()) == null) {
                return;
            }
        }
        else {
            key = currentItem.code;
        }
        boolean add = false;
        LineItem basketItem;
        if (Globals.basket.mergeDuplicates && (basketItem = Globals.basket.getByKey(key)) != null) {
            basketItem.quantity++;
            currentItem = basketItem;
            if (kind != PRODUCT_KIND) {
                if (discounts != null) {
                    currentItem.discount = discounts.getDiscount(currentItem.discountCode, currentItem.quantity, currentItem.unitPrice);
                }
                // In the bag kind, the incremented entry's row is taken to be the selected one and
                // is redrawn there.
                int idx = itemList.getSelectedIndex();
                itemList.replaceItem(formatLine(currentItem), idx);
            }
        }
        else {
            LineItem clonedItem;
            // A catalog item is cloned and given quantity 1, so the basket entry can change
            // without touching the catalog. Because clone is shallow, its Vectors are still
            // shared.
            if (currentItem == null && items != null && (currentItem = items.getByKey(key)) != null) {
                if ((clonedItem = (LineItem)currentItem.clone()) != null) {
                    currentItem = clonedItem;
                    currentItem.quantity = 1;
                    if (kind != PRODUCT_KIND) {
                        add = true;
                    }
                }
            }
            if (currentItem != null) {
                Globals.basket.add(currentItem);
                if (kind != PRODUCT_KIND) {
                    add = true;
                }
            }
        }
        String qtyText = "";
        if (currentItem != null) {
            if (discounts != null) {
                currentItem.discount = discounts.getDiscount(currentItem.discountCode, currentItem.quantity, currentItem.unitPrice);
            }
            // Only the bag kind gains a new row, which is selected and shown; the product kind
            // just shows the new quantity.
            if (add) {
                itemList.addItem(formatLine(currentItem));
                int idx = itemList.countItems() - 1;
                if (idx >= 0) {
                    itemList.select(idx);
                    itemList.makeVisible(idx);
                    showSelectedDetails();
                }
            }
            qtyText = String.valueOf(currentItem.quantity);
        }
        quantityField.setText(qtyText);
    }

    String formatLine(LineItem currentItem) {

        String msg = null;
        // Only the first line of a multi-line description goes in the row; a description that
        // starts with a newline is used as it is.
        int newlineIndex = currentItem.description.indexOf('\n');
        if (newlineIndex > 0) {
            msg = currentItem.code + " " + currentItem.description.substring(0, newlineIndex);
        }
        else {
            msg = currentItem.code + " " + currentItem.description;
        }
        // Code and description share the name column, padded to nameWidth - 3.
        msg = FormatUtils.padStringWithMetrics(null, msg, nameWidth - 3, ' ', FormatUtils.ALIGN_LEFT);
        String line = msg + " ";
        if (kind == PRODUCT_KIND) {
            msg = currencyPrefix + FormatUtils.formatAmount(currentItem.unitPrice);
            line = line + FormatUtils.padStringWithMetrics(null, msg, priceWidth, ' ', FormatUtils.ALIGN_RIGHT);
            if (noteWidth > 0) {
                line += " " + currentItem.note;
            }
        }
        else {
            msg = String.valueOf(currentItem.quantity);
            line += FormatUtils.padStringWithMetrics(null, msg, quantityWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            msg = currencyPrefix + FormatUtils.formatAmount(currentItem.unitPrice);
            line += FormatUtils.padStringWithMetrics(null, msg, priceWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            msg = currencyPrefix + FormatUtils.formatAmount(currentItem.discount);
            line += FormatUtils.padStringWithMetrics(null, msg, discountWidth, ' ', FormatUtils.ALIGN_RIGHT) + " ";
            // Net is quantity times unit price minus discount: 3 items at 2.50 with a 0.75
            // discount give 6.75.
            msg = currencyPrefix + FormatUtils.formatAmount((currentItem.quantity * currentItem.unitPrice - currentItem.discount));
            line += FormatUtils.padStringWithMetrics(null, msg, netWidth, ' ', FormatUtils.ALIGN_RIGHT);
        }
        return line;
    }

    public void loadItems(LineItemList items) {

        // The given list becomes the source for selectedItem and for the rows; passing null shows
        // an empty panel.
        this.items = items;
        resetDetails();
        itemList.hide();
        // Removes every existing row before the new ones are added.
        itemList.delItems(0, itemList.countItems() - 1);
        itemList.show();
        if (items != null) {
            // Walks items with the list's own first/next cursor, so this moves that list's current
            // position. Discounts computed here are stored on the items themselves.
            LineItem currentItem = items.first();
            while (currentItem != null) {
                if (autoPrice && discounts != null) {
                    currentItem.discount = discounts.getDiscount(currentItem.discountCode, currentItem.quantity, currentItem.unitPrice);
                }
                itemList.addItem(formatLine(currentItem));
                currentItem = items.next();
            }
        }
        int count = itemList.countItems();
        // The first row is selected and the row count shown; with no rows, showSelectedDetails
        // resets the details.
        if (count > 0) {
            itemList.select(0);
            if (totalField != null) {
                totalField.setText(count + " " + messages.getString("SYS MESSAGE", "18", ""));
            }
        }
        showSelectedDetails();
    }
    
    public void setCurrentOrder(RecordTable currentOrder) {
        // A table is loaded only when it differs from the one already shown. The same table or
        // null just refreshes the details, which picks up quantity changes made in the basket.
        if (currentOrder != null && currentOrder != this.currentOrder) {
            currentOrder.first();
            loadItems(currentOrder.records);
            this.currentOrder = currentOrder;
        }
        else {
            showSelectedDetails();
        }
    }
    
    /**
     * Always returns null.
     */
    public String checkForm()  {
        return null;
    }
}
