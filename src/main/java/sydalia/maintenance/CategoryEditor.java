/*
 * Edits a catalog of categories and subcategories held in a CategoryList, shown as an AWT List
 * whose rows read indent, code, " - " and description, with two spaces of indent per depth level.
 * Rows and catalog records share one order, so list row i is catalog.getAt(i), and selectedRow
 * ties the text fields to one row. Selecting a row runs onCategorySelected, which first writes the
 * fields back into the previous record through saveEdits and then shows the new one. Add, indent,
 * outdent, move and delete change list text and catalog order only. updateHierarchy rebuilds
 * parent links from the indentation before saveCatalog sends the catalog. Status text goes to the
 * frame, and product-button events are posted to it.
 */
package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;
import sydalia.order.CategoryList;
import sydalia.order.RecordTable;
import sydalia.order.SettingsStore;
import sydalia.widgets.FocusPanel;
import sydalia.widgets.InfoFrame;

public class CategoryEditor extends FocusPanel
{
	ConfiguredApplet	session;
	InfoFrame	frame;
	Panel	listPanel;
	Label	categoryLabel;
	TextField	categoryField;
	Label	descriptionLabel;
	TextField	descriptionField;
	Label	pictureLabel;
	TextField	pictureField;
	Label	hotLinkLabel;
	TextField	hotLinkField;
	Label	listLabel;
	List	categoryList;
	Label	discountLabel;
	TextArea	discountArea;
	/**
	 * Records in list-row order. Null after clearFields, which makes addCategory return at once.
	 */
	CategoryList	catalog;
	/**
	 * Row whose record the fields currently show, or -1 for none. saveEdits writes into this row,
	 * and onCategorySelected returns early when the list selection equals it.
	 */
	int	selectedRow = -1;

	public CategoryEditor(ConfiguredApplet session, InfoFrame frame)
	{	this.session = session;
		this.frame = frame;

		// With no layout manager, each component keeps the pixel bounds given by its reshape call.
		setLayout(null);
		listPanel = new Panel(); listPanel.setFont(new Font("Courier", Font.BOLD, 14));
		listPanel.setLayout(new BorderLayout());
		add(listPanel); listPanel.reshape(9, 31, 504, 114);
		categoryLabel = new Label("Category:", Label.RIGHT);
		categoryLabel.setFont(new Font("Dialog", Font.BOLD, 10));
		add(categoryLabel); categoryLabel.reshape(9, 156, 92, 16);
		categoryField = new TextField(45);
		categoryField.setFont(new Font("Dialog", Font.BOLD, 10));
		add(categoryField); categoryField.reshape(110, 152, 459, 24);
		descriptionLabel = new Label("Description:", Label.RIGHT);
		descriptionLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(descriptionLabel); descriptionLabel.reshape(9, 178, 92, 16);
		descriptionField = new TextField(45);
		descriptionField.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(descriptionField); descriptionField.reshape(110, 180, 459, 24);
		pictureLabel = new Label("Picture:", Label.RIGHT);
		pictureLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(pictureLabel); pictureLabel.reshape(9, 208, 92, 16);
		pictureField = new TextField(45);
		pictureField.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(pictureField); pictureField.reshape(110, 208, 459, 24);
		hotLinkLabel = new Label("Hot Link:", Label.RIGHT);
		hotLinkLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(hotLinkLabel); hotLinkLabel.reshape(9, 240, 92, 16);
		hotLinkField = new TextField(45);
		hotLinkField.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(hotLinkField); hotLinkField.reshape(110, 236, 459, 24);
		listLabel = new Label("List of Categories and SubCategories in this Catalog:");
		add(listLabel); listLabel.reshape(9, 1, 405, 24);
		categoryList = new List();
		// BorderLayout sizes the list to fill listPanel when the panel is laid out, which replaces
		// the bounds set on the next line.
		listPanel.add("Center", categoryList);
		categoryList.reshape(19, 37, 457, 56);
		discountLabel = new Label("Discount Level  (  Level = DiscountCode ):");
		discountLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(discountLabel); discountLabel.reshape(20, 265, 459, 20);
		discountArea = new TextArea(3, 45);
		discountArea.setFont(new Font("Dialog", Font.PLAIN, 10));
		add(discountArea);
		discountArea.reshape(110, 287, 459, 66);

		// order of components in panel (for focusTraversal)
		addFocusable(categoryField);
		addFocusable(descriptionField);
		addFocusable(pictureField);
		addFocusable(hotLinkField);

		this.frame.setText("Loading catelog file");
		// loadCatalog selects and shows row 0 when the catalog has records, so the fields are
		// filled before the status text is cleared.
		loadCatalog("file2", false);
		categoryList.makeVisible(0);
		this.frame.setText("");
	}

	/**
	 * Consumes only selection events from the category list. Every other event goes to FocusPanel.
	 */
	public boolean handleEvent(Event evt)
	{	if (evt.id==Event.LIST_SELECT && evt.target==categoryList)
		{
			frame.setText("Retrieving data..");
			onCategorySelected();
			if (frame.display.getText().equals("Retrieving data.."))	// a message of saveEdits stays
				frame.setText("");
			return true;
		}
		return super.handleEvent(evt);
	}
	void clearFields()
	{	catalog = null;
		categoryList.clear();
		categoryField.setText("");
		descriptionField.setText("");
		pictureField.setText("");
		hotLinkField.setText("");
		discountArea.setText("");
	}
	/**
	 * Writes one line per discount code, numbered from 1. For example, codes ["A", null] give "1 =
	 * A\n2 = \n". A null entry leaves its value blank.
	 */
	void showDiscountLevels(RecordTable record)
	{	String text = "";
		for (int i=1; i<=record.discountCodes.size(); i++)
		{	if (record.discountCodes.elementAt(i-1)!=null)
				text += i+" = "+record.discountCodes.elementAt(i-1)+'\n';
			else
				text += i+" = "+'\n';
		}
		discountArea.setText(text);
		discountArea.select(0, 1);
	}
	void onCategorySelected()
	{	this.focusItem(0);
		int selectedIndex = categoryList.getSelectedIndex();
		// Selecting the same row again neither saves nor reloads.
		if (selectedIndex == selectedRow)	return;
		if (catalog != null && selectedIndex != -1)
		{
			this.saveEdits();
			// saveEdits selects the previous row again when the category field is empty. The index
			// is read again, so that row is reloaded and stays current.
			selectedIndex = categoryList.getSelectedIndex();
 			RecordTable record = catalog.getAt(selectedIndex);
			categoryField.setText(record.code);
			descriptionField.setText(record.name);
			pictureField.setText(record.picture);
			hotLinkField.setText(record.hotLink);
			showDiscountLevels(record);
			// Depth is compared by the position of the last space in each row's code. "A - x"
			// gives -1 and "  B - y" gives 1, so A has a subcategory and the product button is
			// disabled.
			if (selectedIndex < categoryList.countItems()-1)
			{	int itemLevel = -1, nextLevel = -1;
				String itemString = categoryList.getItem(selectedIndex);
				String nextString = categoryList.getItem(selectedIndex+1);

				int offset  = itemString.indexOf(" - "),	offset2 = nextString.indexOf(" - ");
				String itemCode = itemString.substring(0,offset), nextCode = nextString.substring(0,offset2);

				itemLevel = itemCode.lastIndexOf(' ');
				nextLevel = nextCode.lastIndexOf(' ');
				if (itemLevel < nextLevel)
				  frame.postEvent( new Event(this, Event.ACTION_EVENT,"Disable Product Button"));
				else
				   frame.postEvent( new Event(this, Event.ACTION_EVENT,"Enable Product Button"));
			}
			// The last row has no row below it, so it can't have subcategories.
			if (selectedIndex == categoryList.countItems()-1)
				frame.postEvent( new Event(this, Event.ACTION_EVENT,"Enable Product Button"));
		}
		// Kept even when nothing is selected or there is no catalog, in which case it becomes -1.
		selectedRow = selectedIndex;
	}
	void saveEdits()
	{	if (selectedRow == -1)	return;		// Nothing to save

		String text = categoryField.getText();
		if (text!=null) text = text.trim();
		if (text==null || text.length()==0)
		{	frame.setText("Category field can't be empty...");
			categoryList.select(selectedRow);	// maintain previous selection (if any)
			return;
		}

		// The fields are written into the record of the row shown before, not into the row being
		// selected.
		RecordTable record = catalog.getAt(selectedRow);
		record.code = text;
		record.hotLink = hotLinkField.getText();
		record.picture = pictureField.getText();
		record.name = descriptionField.getText();
		String discountText = discountArea.getText();
		String val = "";

		// Parses the discount text in the "n = value\n" form written by showDiscountLevels, one
		// line per existing level. A missing line break ends the text's last line, and a level past
		// the text's lines is empty; a line without '=' is read whole.
		for (int i = 0; i < record.discountCodes.size(); i++)
		{
			if (discountText.indexOf('\n') == -1)
				discountText += '\n';
			// For "1 = A\n2 = \n", the first pass finds '=' at 2 and the line break at 5, so val
			// is " A", trimmed to "A". The remaining text "2 = \n" then gives "".
			int equalsOffset = discountText.indexOf('=');
			int lineEnd = discountText.indexOf('\n');
			// An '=' on a later line doesn't belong to this line, so the whole line is read.
			if (equalsOffset > lineEnd)
				equalsOffset = -1;
			val = discountText.substring(equalsOffset + 1, lineEnd);
			discountText = discountText.substring(lineEnd + 1);
			val = val.trim();
			if (val == null)
				record.discountCodes.setElementAt("", i);
			else
				record.discountCodes.setElementAt(val, i);
		}

		String itemString = categoryList.getItem(selectedRow);
		int offset = itemString.indexOf(" - ");
		String itemCode = itemString.substring(0, offset);
		// level is the index just past the indent. "    C - z" has code "    C", last space at 3,
		// level 4, so substring(0, level) keeps the four spaces.
		int level = itemCode.lastIndexOf(' ');
		level++;

		// Rebuilds the row with its old indent, the new code and a description cut to 40
		// characters. The current index is saved and selected again after replaceItem.
		if (itemCode.trim() != record.code)
		{	catalog.updateItem(record);
			String description = "";
			if (descriptionField.getText().length() > 40)
				description = descriptionField.getText().substring(0,40);
			else
				description = descriptionField.getText();
			int ind = categoryList.getSelectedIndex();
			categoryList.replaceItem( itemCode.substring(0, level ) + record.code + " - " + (description),selectedRow );
			categoryList.select(ind);
		}
	}
	/**
	 * Inserts a row just below the selected one, at the selected row's indent. In an empty list,
	 * level becomes 0 and the insert position is 0, since getSelectedIndex gives -1.
	 */
	public void addCategory()
	{	if (catalog == null)	return;			// Nothing to add
		String itemCode = "";
		int level = -1;
		if (categoryList.countItems() != 0)
		{	itemCode = categoryList.getSelectedItem();
			int offset = itemCode.indexOf(" - ");
			itemCode = itemCode.substring(0, offset);
			level = itemCode.lastIndexOf(' ');
		}
		level++;			// Calculate necessary indenting amount
		int insertAt = categoryList.getSelectedIndex() + 1;

		// Counting starts at the row count and goes up until the catalog doesn't contain the code.
		// With 3 rows the first try is the catalog name followed by "-4".
		int counter = categoryList.countItems();
		String code;
		do
		{
			counter++;
			code = catalog.getName() + "-" + String.valueOf(counter);
		} while (catalog.contains(code));

		// The new record takes description, picture and hot link from the fields, which still show
		// the previously selected record.
		RecordTable record = new RecordTable(session, descriptionField.getText(), pictureField.getText(), hotLinkField.getText(), code, null, false);
		catalog.insertItem(record, insertAt);
		categoryList.addItem(itemCode.substring(0, level) + code + " - ", insertAt);

		categoryList.select(insertAt);
		// selectedRow still points at the row above, which keeps its index because the insert is
		// below it. Its edits are saved before the new record is shown.
		onCategorySelected();
		categoryField.setText(code);
	}

	/**
	 * Replaces the catalog and rebuilds every row from the records in first/next order.
	 * selectedRow is reset, so nothing from the old catalog is saved into the new one.
	 */
	public void loadCatalog(String name, boolean optionCatalog)
	{	catalog = new CategoryList(session, name, optionCatalog);
		RecordTable record = catalog.first();
		categoryList.clear();
		selectedRow = -1;
		int counter = 0;
		String description;
		// parentCodes.get(d) holds the code of the open parent at depth d. A record whose parentCode
		// matches no entry restarts the hierarchy at top level.
		Vector<String> parentCodes = new Vector(4);
		int depth = -1;

		while (record != null)
		{	String indent = "";
			depth = -1;
			if (parentCodes.size() != 0)
			{	depth = parentCodes.indexOf(record.parentCode);
				if (depth == -1)
					parentCodes.removeAllElements();
			}

			depth++;
			if (record.isParent)
			{
				// A parent at depth d takes slot d, or is appended. Deeper slots are left in
				// place.
				if (depth > parentCodes.size() - 1)
					parentCodes.addElement(record.code);
				else
					parentCodes.setElementAt(record.code, depth);
			}
			for (int i = 0; i < depth; i++)
				indent = "  " + indent;

			// Row descriptions are capped at 40 characters, as in saveEdits and the move methods.
			if (record.name.length() > 40)
				description = record.name.substring(0, 40);
			else
				description = record.name;
			categoryList.addItem(indent + record.code + " - " + description);
			record = catalog.next();
			counter++;
		}
		if (counter > 0)
		{	categoryList.select(0);
			onCategorySelected();
		}
	}
	/**
	 * Returns the record of the selected row with multiline cleared, or null when no row is
	 * selected.
	 */
	public RecordTable getSelectedCategory()
	{	if (categoryList.getSelectedIndex() != -1)
		{	RecordTable record = catalog.getAt(categoryList.getSelectedIndex());
			record.multiline = false;
			return record;
		}
		return null;
	}
	/**
	 * Saves the edits and loads the selected category's products: the table loads lazily, and
	 * next() loads it.
	 */
	public void prepareProductView()
	{	saveEdits();
		catalog.getAt(categoryList.getSelectedIndex()).next();
	}
	/**
	 * Rebuilds each record's parentCode and isParent (has children) from the list
	 * indentation, after saving pending edits. Parents are stored by newDepth/2. For example, an
	 * entry with 4 spaces of indent (newDepth 4) takes its parent from parentCodes slot 1.
	 */
	void updateHierarchy()
	{	saveEdits();
		Vector parentCodes = new Vector(4);
		int i = 0, newDepth = 0;
		for (i = 0; i < categoryList.countItems(); i++)
		{	RecordTable record = catalog.getAt(i);
			String itemString = categoryList.getItem(i);
			String nextString;
			if (i < categoryList.countItems() - 1)
				nextString = categoryList.getItem(i + 1);
			else
				nextString = categoryList.getItem(i);

			int offset = itemString.indexOf(" - ");
			int offset2 = nextString.indexOf(" - ");
			String itemCode = itemString.substring(0, offset);
			String nextCode = nextString.substring(0, offset2);

			int itemLevel = itemCode.lastIndexOf(' ');
			int nextLevel = nextCode.lastIndexOf(' ');

			// isParent is cleared when the next entry is not deeper. The last entry compares with
			// itself, so its isParent is always cleared.
			if (itemLevel >= nextLevel)
				record.isParent = false;

			newDepth = itemLevel +1;

			// An unindented row closes all open parents and gets an empty parentCode.
			if (newDepth == 0)
			{
				parentCodes.removeAllElements();
				record.parentCode = "";
			}
			else
			{
				RecordTable parent;
				// A row indented deeper than the open parents allow takes the last open parent. At
				// newDepth 6 with only slot 0 open, (6-2)/2 = 2 is past the end, so slot 0 is
				// used.
				if ((newDepth-2) / 2 >= parentCodes.size())
				{
					record.parentCode = (String)parentCodes.elementAt(parentCodes.size() - 1);
					parent = catalog.seekTo(record.parentCode);
				}
				else
				{
					record.parentCode = (String) parentCodes.elementAt((newDepth-2) / 2);
					parent = catalog.seekTo(record.parentCode);
				}
				// isParent is set only here, when a row below names the record as its parent. It
				// is cleared only by the next-row check above.
				if (parent.isParent == false)
					parent.isParent = true;
			}

			// Every row becomes the open parent at slot newDepth/2. A row at newDepth 2 goes to
			// slot 1, where rows at newDepth 4 look for their parent.
			if (newDepth/2 >= parentCodes.size())
				parentCodes.addElement(itemCode.trim());
			else
				parentCodes.setElementAt(itemCode.trim(), newDepth/2);
		}
	}
	public void saveCatalog(SettingsStore vendor)
	{	if(catalog != null)
		{	updateHierarchy();
			vendor.loadVendorDb(session);
			// Sends the catalog to the session's host on the vendor's port, with vendor setting
			// "1" and the vendor password.
			catalog.sendCatalog(session.getHost(), vendor.getPort(), (String) vendor.getSetting("1",""), vendor.password);
		}
	}
	/**
	 * Outdents the selected row by two spaces, changing only its text. For "    C", level 4 and
	 * substring(2, 4) leave two spaces. An unindented row is left as it is.
	 */
	public void makeParentCategory()
	{	String code = categoryField.getText();
		if (code!=null) code = code.trim();
		if (code ==null || code.length()==0)
		{	frame.setText("Category field can't be empty...");
			return;
		}
		saveEdits();

		String itemCode = categoryList.getSelectedItem();
		int offset = itemCode.indexOf(" - ");
		itemCode = itemCode.substring(0, offset);
		int level = itemCode.lastIndexOf(' ');
		level++;			// Calculate necessary indenting amount

		if (level > 0)
		{	int itemIndex = categoryList.getSelectedIndex();
			String description = "";
			if (descriptionField.getText().length() > 40)
				description = descriptionField.getText().substring(0, 40);
			else
				description = descriptionField.getText();
			categoryList.replaceItem(itemCode.substring(2, level) + code + " - " + description, itemIndex);
			categoryList.select(itemIndex);
		}
	}
	/**
	 * Indents the selected row by two spaces, rebuilding its text from the field code and
	 * description. Parent links change only when updateHierarchy runs.
	 */
	public void makeSubCategory()
	{	String code = categoryField.getText();
		if (code!=null) code = code.trim();
		if (code==null || code.length()==0)
		{	frame.setText("Category field can't be empty...");
			return;
		}
		saveEdits();

		String itemCode = categoryList.getSelectedItem();
		int offset = itemCode.indexOf(" - ");
		itemCode = itemCode.substring(0, offset);
		int level = itemCode.lastIndexOf(' ');
		level++;			// Calculate necessary indenting amount
		int itemIndex = categoryList.getSelectedIndex();
		String description = "";
		if (descriptionField.getText().length() > 40)
			description = descriptionField.getText().substring(0, 40);
		else
			description = descriptionField.getText();
		categoryList.replaceItem("  " + itemCode.substring(0, level) + code + " - " + (description), itemIndex);
		categoryList.select(itemIndex);
	}
	/**
	 * Swaps the selected row with the one above it, in both the catalog and the list. The first
	 * row is ignored. The indent moves with the row, so its depth is kept.
	 */
	public void moveCategoryUp()
	{	int itemIndex = categoryList.getSelectedIndex();
		if (itemIndex > 0)
		{	String code = categoryField.getText();
			if (code!=null) code = code.trim();
			if (code==null || code.length()==0)
			{	frame.setText("Category field can't be empty...");
				categoryList.select(itemIndex);
				return;
			}
			saveEdits();
			catalog.swapItems(itemIndex - 1, itemIndex);
			String temp = categoryList.getItem(itemIndex - 1);
			categoryList.replaceItem(categoryList.getSelectedItem(), itemIndex - 1);
			categoryList.replaceItem(temp, itemIndex);
			// Points selectedRow at the moved row, so later saves go to the moved record.
			selectedRow = itemIndex - 1 ;

			String itemCode = categoryList.getItem(selectedRow);
			int offset = itemCode.indexOf(" - ");
			itemCode = itemCode.substring(0, offset);
			int level = itemCode.lastIndexOf(' ');
			level++;			// Calculate necessary indenting amount

			// Rewrites the moved row with the field's code and description at the row's own
			// indent.
			if (itemCode.trim() != categoryField.getText().trim())
			{	String description = "";
				if (descriptionField.getText().length() > 40)
					description = descriptionField.getText().substring(0, 40);
				else
					description = descriptionField.getText();
				categoryList.replaceItem(itemCode.substring(0, level) + categoryField.getText().trim() + " - " + (description), selectedRow);
			}
			categoryList.select(itemIndex -1);
		}
	}
	/**
	 * Mirrors moveCategoryUp one row down. The last row is ignored.
	 */
	public void moveCategoryDown()
	{	int itemIndex = categoryList.getSelectedIndex();
		if (itemIndex < categoryList.countItems() - 1)
		{	String code = categoryField.getText();
			if (code!=null) code = code.trim();
			if (code==null || code.length()==0)
			{	frame.setText("Category field can't be empty...");
				categoryList.select(itemIndex);
				return;
			}
			saveEdits();
			catalog.swapItems(itemIndex + 1, itemIndex);
			String temp = categoryList.getItem(itemIndex + 1);
			categoryList.replaceItem(categoryList.getSelectedItem(), itemIndex + 1);
			categoryList.replaceItem(temp, itemIndex);
			selectedRow = itemIndex + 1 ;

			String itemCode = categoryList.getItem(selectedRow);
			int offset = itemCode.indexOf(" - ");
			itemCode = itemCode.substring(0, offset);
			int level = itemCode.lastIndexOf(' ');
			level++;			// Calculate necessary indenting amount

			if (itemCode.trim() != categoryField.getText().trim())
			{	String description = "";
				if (descriptionField.getText().length() > 40)
					description = descriptionField.getText().substring(0, 40);
				else
					description = descriptionField.getText();
				categoryList.replaceItem(itemCode.substring(0, level) + categoryField.getText().trim() + " - " + (description), selectedRow);
			}
			categoryList.select(itemIndex + 1);
		}
	}
	public void deleteCategory()
	{	RecordTable record = new RecordTable();

		if(categoryList.countItems() == 0)	return;

		int selIndex = categoryList.getSelectedIndex();
		// A row followed by a deeper row has subcategories and is not deleted. The last row can't
		// have any.
		if (selIndex < categoryList.countItems() - 1)
		{	int itemLevel = -1, nextLevel = -1;
			String itemString = categoryList.getItem(selIndex);
			String nextString = categoryList.getItem(selIndex+1);

			int offset  = itemString.indexOf(" - "),	offset2 = nextString.indexOf(" - ");
			String itemCode = itemString.substring(0,offset), nextCode = nextString.substring(0,offset2);

			itemLevel = itemCode.lastIndexOf(' ');
			nextLevel = nextCode.lastIndexOf(' ');
			if (itemLevel < nextLevel)
			{
				frame.setText("Can't delete the Category containing SubCategory!");
				return;
			}
		}
		String itemCode = categoryList.getSelectedItem();
		int offset = itemCode.indexOf(" - ");
		itemCode = itemCode.substring(0, offset);
		itemCode = itemCode.trim();
		// The catalog record is removed by its trimmed code, and the list row by its index.
		catalog.removeItem(itemCode);
		frame.setText("Category is deleted");
		categoryList.delItem(selIndex);

      // Selects the row above the deleted one, or the new first row when row 0 was deleted.
      if(selIndex == 0)
      {
        if(categoryList.countItems() == 0)
        {
          categoryField.setText("");
          descriptionField.setText("");
          pictureField.setText("");
          hotLinkField.setText("");
          showDiscountLevels(record);
          selectedRow = -1;
			 return;
        }
        categoryList.select(0);
      }
      else
      {
        categoryList.select(selIndex - 1);
      }
		// The deleted row's fields must not be saved into the newly selected record, so
		// selectedRow is cleared before the reload.
		selectedRow = -1;
		onCategorySelected();
	}
}
