/*
 * Shows and edits the contact details of a SessionInfo order, plus one of its two addresses,
 * billing or shipping, at a time. buildControls places each label and field at fixed pixel
 * positions and ends by loading the order. The radio checkboxes go through handleEvent to
 * selectAddress, which saves the shared street fields into the address being left, fills them from
 * the other one and reloads the country list from a server file. commitForm copies every field
 * back into the order, trimmed and upper-cased. checkForm then reports the first flagged field
 * that is empty, and highlightError focuses that field's index.
 */
package sydalia.order;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

import sydalia.io.MessageBundle;
import sydalia.applet.ConfiguredApplet;
import sydalia.util.FormatUtils;

/**
 * Edits the order's contact fields plus one of two addresses at a time. Billing and shipping share
 * streetField to postalCodeField and countryList, and the radio checkboxes switch between them.
 */
public class AddressPanel extends sydalia.widgets.FocusPanel implements sydalia.order.Titled {

    public SessionInfo order;
    ConfiguredApplet context;
    boolean editable = true;
    Panel countryPanel;
    TextField companyField;
    TextField firstNameField;
    TextField initialField;
    TextField lastNameField;
    TextField streetField;
    TextField cityField;
    TextField stateField;
    TextField postalCodeField;
    TextField phoneField;
    TextField faxField;
    TextField emailField;
    TextArea notesArea;
    Label firstNameLabel;
    Label lastNameLabel;
    Label streetLabel;
    Label cityLabel;
    Label stateLabel;
    Label postalCodeLabel;
    Label countryLabel;
    Label phoneLabel;
    Label faxLabel;
    Label emailLabel;
    Label companyLabel;
    Label initialLabel;
    Label notesLabel;
    CheckboxGroup checkboxGroup;
    Panel radioPanel;
    Checkbox billCheckbox;
    Checkbox shipCheckbox;
    List countryList;
    /**
     * Checkbox whose address the shared fields now show; selectAddress does nothing when asked for
     * this same one, and showOrder clears it to force a reload.
     */
    Checkbox lastChecked;
    static final int FIELD_COUNT = 12;
    /**
     * Starts all false and is changed only inside setupField, which layoutField hands it to; true
     * entries are coloured in buildControls and must be non-empty in checkForm.
     */
    boolean fieldEnabled[] = new boolean[FIELD_COUNT];
    /**
     * Focus index of the first empty flagged field found by checkForm; it stays 0 until then, so
     * the first highlightError focuses item 0.
     */
    int errorField;

    public AddressPanel(SessionInfo order, ConfiguredApplet context) {
        this(true, order, context);
    }

    public AddressPanel(boolean editable, SessionInfo order, ConfiguredApplet context) {
        this.order = order;
        this.context = context;
        this.editable = editable;

        // With no layout manager, every control keeps the bounds given to reshape in
        // buildControls.
        setLayout(null);
        resize(598, 286);
        buildControls();
    }

    @Override
    public boolean handleEvent(Event evt) {
        // Any action from either checkbox counts as a switch between billing and shipping, with
        // the fields saved first.
        if (evt.id == Event.ACTION_EVENT && evt.target instanceof Checkbox) {
            selectAddress(true, (Checkbox) evt.target);
            return true;
        } else {
            return super.handleEvent(evt); // treat as usual
        }
    }

    /**
     * Sets the font on the label and the component, adds and positions them, skipping whichever is
     * null, then passes the bundle entry, focus index and fieldEnabled to setupField.
     */
    void layoutField(MessageBundle bundle, String group, String item, int itemIndex, boolean hasFlag,
		     Label l, int x1, int y1, int w1, int h1,
        Component c, int x2, int y2, int w2, int h2) {
        if (l != null) {
            l.setFont(new Font("Dialog", Font.PLAIN, 10));
	    add(l);
	    l.reshape(x1, y1, w1, h1);
        }
        if (c != null) {
            c.setFont(new Font("Dialog", Font.PLAIN, 10));
	    add(c);
	    c.reshape(x2, y2, w2, h2);
        }
        setupField(bundle, group, item, itemIndex, hasFlag, l, c, fieldEnabled);
    }

    private void buildControls() {

        // Focus slots are allocated before any layoutField call passes its itemIndex.
        allocateFocus(FIELD_COUNT);
        errorField = 0;

        MessageBundle props = context.config;

        companyLabel = new Label("", Label.RIGHT);
        companyField = new TextField(49);
	layoutField(props, "ADDRESS LABEL", "1", 0, true,
	   companyLabel, 5, 4, 85, 16,
           companyField, 99, 4, 495, 24);

        firstNameLabel = new Label("", Label.RIGHT);
        firstNameField = new TextField(30);
	layoutField(props, "ADDRESS LABEL", "2", 1, true,
	   firstNameLabel, 5, 30, 63, 16,
           firstNameField, 74, 30, 169, 24);

        initialLabel = new Label("", Label.CENTER);
        initialField = new TextField(4);
	layoutField(props, "ADDRESS LABEL", "3", 2, true,
	   initialLabel, 259, 30, 27, 16,
           initialField, 290, 30, 45, 24);

        lastNameLabel = new Label("", Label.CENTER);
        lastNameField = new TextField(30);
	layoutField(props, "ADDRESS LABEL", "4", 3, true,
	   lastNameLabel, 342, 30, 54, 16,
           lastNameField, 414, 30, 180, 24);

        phoneLabel = new Label("Phone", Label.RIGHT);
        phoneField = new TextField(15);
	layoutField(props, "ADDRESS LABEL", "10", 4, true,
	   phoneLabel, 5, 57, 63, 16,
           phoneField, 74, 57, 133, 24);

        faxLabel = new Label("Fax", Label.CENTER);
        faxField = new TextField(15);
	layoutField(props, "ADDRESS LABEL", "11", 5, true,
	   faxLabel, 212, 57, 47, 16,
           faxField, 266, 57, 112, 24);

        emailLabel = new Label("Email", Label.CENTER);
        emailField = new TextField(50);
	layoutField(props, "ADDRESS LABEL", "12", 6, true,
	   emailLabel, 383, 57, 49, 16,
           emailField, 437, 57, 157, 24);

        checkboxGroup = new CheckboxGroup();
        radioPanel = new Panel();
	radioPanel.setLayout(new FlowLayout());
	add(radioPanel);
	radioPanel.reshape(0, 88, 590, 25);
        // Billing starts checked, so the first showOrder displays the billing address.
        billCheckbox = new Checkbox(context.config.getString("ADDRESS LABEL", "15", ""), checkboxGroup, true);
	radioPanel.add(billCheckbox);
	String shipLabel = context.config.getString("ADDRESS LABEL", "14", "");
        shipCheckbox = new Checkbox(context.config.getString("ADDRESS LABEL", "14", ""), checkboxGroup, false);
	// The ship checkbox always exists and belongs to the group, but it is shown only when its
	// label is non-empty; otherwise billing is the only choice.
	if (shipLabel != null && shipLabel.length() > 0)
	    radioPanel.add(shipCheckbox);

        streetLabel = new Label("", Label.RIGHT);
        streetField = new TextField(51);
	layoutField(props, "ADDRESS LABEL", "5", 7, true,
	   streetLabel, 5, 115, 63, 16,
           streetField, 74, 115, 520, 24);

        cityLabel = new Label("", Label.RIGHT);
        cityField = new TextField(30);
	layoutField(props, "ADDRESS LABEL", "6", 8, true,
	   cityLabel, 5, 141, 63, 16,
           cityField, 74, 141, 187, 24);

        stateLabel = new Label("", Label.CENTER);
        stateField = new TextField(15);
	layoutField(props, "ADDRESS LABEL", "7", 9, true,
	   stateLabel, 268, 141, 94, 16,
           stateField, 364, 141, 88, 24);

        postalCodeLabel = new Label("", Label.CENTER);
        postalCodeField = new TextField(15);
	layoutField(props, "ADDRESS LABEL", "8", 10, true,
	   postalCodeLabel, 459, 141, 54, 16,
           postalCodeField, 522, 141, 72, 24);

        countryPanel = new Panel();
        countryPanel.setFont(new Font("Dialog", Font.PLAIN, 10));
	countryPanel.setLayout(new BorderLayout());
	add(countryPanel);
	countryPanel.reshape(75, 168, 258, 104);
	countryLabel = new Label("", Label.CENTER);
	// Country passes focus index -1 and no component, so it falls outside the indices 0 to 11 that
	// buildControls and checkForm walk; its list lives in countryPanel instead.
	layoutField(props, "ADDRESS LABEL", "9", -1, true,
	   countryLabel, 5, 168, 63, 16,
           null, 0, 0, 0, 0);
        countryList = new List();
        countryPanel.add("Center", countryList);
        countryList.reshape(14, 16, 225, 76);

        notesLabel = new Label("", Label.LEFT);
        notesArea = new TextArea(4, 24);
	layoutField(props, "ADDRESS LABEL", "13", 11, true,
	   notesLabel, 387, 168, 198, 24,
           notesArea, 342, 191, 252, 84);

        Color background = FormatUtils.parseColor(context.config.getString("COLOR", "5", ""), Color.yellow);
        Color foreground = FormatUtils.parseColor(context.config.getString("COLOR", "6", ""), Color.black);

        // Only flagged fields take the configured colours, yellow background and black text by
        // default; in read-only mode every non-null focus entry is made non-editable.
        for (int i = 0; i < FIELD_COUNT; i++) {
            if (fieldEnabled[i]) {
                ((Component) focusables.elementAt(i)).setBackground(background);
                ((Component) focusables.elementAt(i)).setForeground(foreground);
	    }
            if (! editable && focusables.elementAt(i) != null)
                ((TextComponent) focusables.elementAt(i)).setEditable(false);
	}

        // Loading runs last because showOrder writes into all the controls built above.
        loadOrder();
	highlightError();
    }

    public void highlightError() {
        focusItem(errorField);
    }

    /**
     * A null argument means the address whose checkbox is currently checked.
     */
    void readAddress(Address a) {
        Address target = a;
	if (target == null)
            target = billCheckbox.getState() ? order.billing : order.shipping;
	target.line1 = textOf(streetField);
	target.city = textOf(cityField);
	target.state = textOf(stateField);
	target.postalCode = textOf(postalCodeField);
	target.country = countryList.getSelectedItem();

	// Each address fills in for the other when its street line is empty: if only billing was
	// typed, shipping becomes a copy of it, and the reverse; line2 is never touched.
	if (order.shipping.line1 == null || order.shipping.line1.length() == 0) {
	    order.shipping.line1 = order.billing.line1;
	    order.shipping.city = order.billing.city;
	    order.shipping.state = order.billing.state;
	    order.shipping.postalCode = order.billing.postalCode;
	    order.shipping.country = order.billing.country;
        }
	if (order.billing.line1 == null || order.billing.line1.length() == 0) {
	    order.billing.line1 = order.shipping.line1;
	    order.billing.city = order.shipping.city;
	    order.billing.state = order.shipping.state;
	    order.billing.postalCode = order.shipping.postalCode;
	    order.billing.country = order.shipping.country;
	}
    }

    void selectAddress(boolean change, Checkbox newAddress) {
        if (order == null || newAddress == lastChecked)
	    return;
        // When switching, the fields still show the other address: choosing billing means they
        // hold shipping, which is saved before being replaced.
        if (change)
	    readAddress(newAddress == billCheckbox ? order.shipping : order.billing);
	Address newData = newAddress == billCheckbox ? order.billing : order.shipping;
	streetField.setText(newData.line1);
	cityField.setText(newData.city);
	stateField.setText(newData.state);
	postalCodeField.setText(newData.postalCode);
	countryList.delItems(0, countryList.countItems() - 1);
	int selected = 0;
	if (editable) {
            // Editable mode lists every line of this address's country file under folder9, read
            // with caching off; read-only mode shows only the stored country.
            String fileName = newAddress == billCheckbox ? "/bill_countries.db" : "/ship_countries.db";
	    DataInputStream db = null;
            try {
	        URL source = context.resolveUrl("folder9" + fileName);
                URLConnection conn = source.openConnection();
                conn.setUseCaches(false);
                db = new DataInputStream(conn.getInputStream());
		String record;
		int count = 0;
		while ((record = db.readLine()) != null) {
                    countryList.addItem(record);
                    // Matching ignores case and the last matching line wins; with no match, index
                    // 0 stays selected, and on a read error the lines added so far remain.
                    if (record.equalsIgnoreCase(newData.country))
			selected = count;
		    count++;
                }
                db.close();
	    }
            catch (Exception e) {
	        try { db.close(); }
                catch(Exception ex) {}
	    }
	}
        else
	    countryList.addItem(newData.country);
	if (selected != -1) {
            countryList.select(selected);
	    // Scrolls so that up to two rows show above the selection: a match at index 7 makes index
	    // 5 visible, while index 1 clamps to 0.
	    selected -= 2;
	    if (selected < 0)
                selected = 0;
	    countryList.makeVisible(selected);
	}
        lastChecked = newAddress;
    }

    public void loadOrder() {
        showOrder(order);
    }

    public void showOrder(SessionInfo newOrder) {
        order = newOrder;
	companyField.setText(order.company);
	firstNameField.setText(order.firstName);
	lastNameField.setText(order.lastName);
	initialField.setText(order.initial);
	phoneField.setText(order.phone);
	faxField.setText(order.fax);
	emailField.setText(order.email);
	if (order.notes == null)
	    notesArea.setText("");
        else
	    notesArea.setText(order.notes);
	lastChecked = null;
	selectAddress(false, billCheckbox.getState() ? billCheckbox : shipCheckbox);
    }

    /**
     * A null component gives an empty string; otherwise the text is trimmed and upper-cased, so
     * every value stored back into the order is upper case.
     */
    String textOf(TextComponent c) {
        String t = "";
	if (c != null) {
            t = c.getText();
	    if (t != null)
                t = t.trim().toUpperCase();
	}
	return t;
    }

    /**
     * Does nothing without an order; readAddress then stores the shown address and fills in the
     * other one if its street line is empty.
     */
    public void commitForm() {
        if (order == null)
	    return;
	order.company = textOf(companyField);
	order.firstName = textOf(firstNameField);
	order.lastName = textOf(lastNameField);
	order.initial = textOf(initialField);
	order.phone = textOf(phoneField);
	order.fax = textOf(faxField);
	order.email = textOf(emailField);
	order.notes = textOf(notesArea);
        readAddress(null);
    }

    /**
     * Commits first, so the order holds the form's values even when a field is reported; returns
     * the message code for the first empty flagged field, or null when all are filled.
     */
    public String checkForm() {
        commitForm();
        for (int i = 0; i < FIELD_COUNT; i++) {
            if (fieldEnabled[i]) {
	        String field = textOf((TextComponent) focusables.elementAt(i));
		if (field == null || field.length() == 0) {
	            errorField = i;
		    return "1003"; // a flagged field is empty
		}
	    }
	}
        return null;
    }

}
