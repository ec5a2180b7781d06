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
	CategoryList	catalog;
	int	selectedRow = -1;

	public CategoryEditor(ConfiguredApplet session, InfoFrame frame)
	{	this.session = session;
		this.frame = frame;

		// Components are placed with absolute coordinates. Each reshape sets position and size in
		// pixels.
		setLayout(null);
		listPanel = new Panel(); listPanel.setFont(new Font("Courier", 1, 14));
		listPanel.setLayout(new BorderLayout());
		add(listPanel); listPanel.reshape(9, 31, 504, 114);
		categoryLabel = new Label("Category:", 2);
		categoryLabel.setFont(new Font("Dialog", 1, 10));
		add(categoryLabel); categoryLabel.reshape(9, 156, 92, 16);
		categoryField = new TextField(45);
		categoryField.setFont(new Font("Dialog", 1, 10));
		add(categoryField); categoryField.reshape(110, 152, 459, 24);
		descriptionLabel = new Label("Description:", 2);
		descriptionLabel.setFont(new Font("Dialog", 0, 10));
		add(descriptionLabel); descriptionLabel.reshape(9, 178, 92, 16);
		descriptionField = new TextField(45);
		descriptionField.setFont(new Font("Dialog", 0, 10));
		add(descriptionField); descriptionField.reshape(110, 180, 459, 24);
		pictureLabel = new Label("Picture:", 2);
		pictureLabel.setFont(new Font("Dialog", 0, 10));
		add(pictureLabel); pictureLabel.reshape(9, 208, 92, 16);
		pictureField = new TextField(45);
		pictureField.setFont(new Font("Dialog", 0, 10));
		add(pictureField); pictureField.reshape(110, 208, 459, 24);
		hotLinkLabel = new Label("Hot Link:", 2);
		hotLinkLabel.setFont(new Font("Dialog", 0, 10));
		add(hotLinkLabel); hotLinkLabel.reshape(9, 240, 92, 16);
		hotLinkField = new TextField(45);
		hotLinkField.setFont(new Font("Dialog", 0, 10));
		add(hotLinkField); hotLinkField.reshape(110, 236, 459, 24);
		listLabel = new Label("List of Categories and SubCategories in this Catalog:");
		add(listLabel); listLabel.reshape(9, 1, 405, 24);
		categoryList = new List();
		listPanel.add("Center", categoryList);
		categoryList.reshape(19, 37, 457, 56);
		discountLabel = new Label("Discount Level  (  Level = DiscountCode ):");
		discountLabel.setFont(new Font("Dialog", 0, 10));
		add(discountLabel); discountLabel.reshape(20, 265, 459, 20);
		discountArea = new TextArea(3, 45);
		discountArea.setFont(new Font("Dialog", 0, 10));
		add(discountArea);
		discountArea.reshape(110, 287, 459, 66);

		// order of components in panel (for focusTraversal)
		addFocusable(categoryField);
		addFocusable(descriptionField);
		addFocusable(pictureField);
		addFocusable(hotLinkField);

		this.frame.setText2("Loading catelog file");
		loadCatalog("file2", false);
		categoryList.makeVisible(0);
		this.frame.setText2("");
	}

	public boolean handleEvent(Event evt)
	{	if (evt.id==Event.LIST_SELECT && evt.target==categoryList)
		{
			frame.setText2("Retrieving data..");
			onCategorySelected();
			if (frame.display.getText().equals("Retrieving data.."))	// a message of saveEdits stays
				frame.setText2("");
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
	void showDiscountLevels(RecordTable record)
	{	String text = "";
		// Levels are numbered from 1. A null level shows as "n = " with nothing after it.
		for (int i=1; i<=record.lines.size(); i++)
		{	if (record.lines.elementAt(i-1)!=null)
				text += i+" = "+record.lines.elementAt(i-1)+'\n';
			else
				text += i+" = "+'\n';
		}
		discountArea.setText(text);
		discountArea.select(0, 1);
	}
	void onCategorySelected()
	{	this.focusItem(0);
		int selectedIndex = categoryList.getSelectedIndex();
		// Reselecting the current row does nothing; otherwise saveEdits would write the same
		// fields back again.
		if (selectedIndex == selectedRow)	return;
		if (catalog != null && selectedIndex != -1)
		{
			this.saveEdits();
			selectedIndex = categoryList.getSelectedIndex();
 			// saveEdits may reselect the previous row when the category field is empty, so the
 			// selected index is read again.
 			RecordTable record = catalog.getAt(selectedIndex);
			categoryField.setText(record.code);
			descriptionField.setText(record.name);
			pictureField.setText(record.host);
			hotLinkField.setText(record.path);
			showDiscountLevels(record);
			// An item has subcategories when the next list entry is indented deeper. Indent depth
			// is lastIndexOf(' ') in the text before " - ". For example, "    B-3 - Shoes" gives 3
			// and "B-3 - Shoes" gives -1.
			if (selectedIndex < categoryList.countItems()-1)
			{	int _cntLvl = -1, cntLvl2 = -1;
				String _category = categoryList.getItem(selectedIndex);
				String _category2 = categoryList.getItem(selectedIndex+1);

				int offset  = _category.indexOf(" - "),	offset2 = _category2.indexOf(" - ");
				String _code = _category.substring(0,offset), _code2 = _category2.substring(0,offset2);

				_cntLvl = _code.lastIndexOf(' ');
				cntLvl2 = _code2.lastIndexOf(' ');
				if (_cntLvl < cntLvl2)
				  frame.postEvent( new Event(this, 1001,"Disable Product Button"));
				else
				   frame.postEvent( new Event(this, 1001,"Enable Product Button"));
			}
			// The last entry can have no children, so the product button is always enabled for it.
			if (selectedIndex == categoryList.countItems()-1)
				frame.postEvent( new Event(this, 1001,"Enable Product Button"));
		}
		selectedRow = selectedIndex;
	}
	void saveEdits()
	{	if (selectedRow == -1)	return;		// Nothing to save

		int counter = 0;
		String text = categoryField.getText();
		if (text!=null) text = text.trim();
		if (text==null || text.length()==0)
		{	frame.setText2("Category field can't be empty...");
			categoryList.select(selectedRow);	// maintain previous selection (if any)
			return;
		}

		RecordTable record = catalog.getAt(selectedRow);
		record.code = text;
		record.path = hotLinkField.getText();
		record.host = pictureField.getText();
		record.name = descriptionField.getText();
		String text1 = discountArea.getText();
		String val = "";

		// Parses the discount text in the "n = value\n" form written by showDiscountLevels, one
		// line per existing level. A missing line break ends the text's last line, and a level past
		// the text's lines is empty; a line without '=' is read whole.
		for (int i = 0; i < record.lines.size(); i++)
		{
			if (text1.indexOf('\n') == -1)
				text1 += '\n';
			int totalOffset = text1.indexOf('=');
			int lineEnd = text1.indexOf('\n');
			if (totalOffset > lineEnd)
				totalOffset = -1;
			val = text1.substring(totalOffset + 1, lineEnd);
			text1 = text1.substring(lineEnd + 1);
			val = val.trim();
			if (val == null)
				record.lines.setElementAt("", i);
			else
				record.lines.setElementAt(val, i);
		}

		// The indent is taken from the list entry rather than the record, so the rebuilt entry
		// stays at the same depth.
		String _category = categoryList.getItem(selectedRow);
		int offset = _category.indexOf(" - ");
		String _code = _category.substring(0, offset);
		int cntLvl = _code.lastIndexOf(' ');
		cntLvl++;

		if (_code.trim() != record.code)
		{	catalog.updateItem(record);
			String val1 = "";
			if (descriptionField.getText().length() > 40)
				val1 = descriptionField.getText().substring(0,40);
			else
				val1 = descriptionField.getText();
			int ind = categoryList.getSelectedIndex();
			// The description shown in the list is cut to 40 characters, as in loadCatalog.
			categoryList.replaceItem( _code.substring(0, cntLvl ) + record.code + " - " + (val1),selectedRow );
			categoryList.select(ind);
		}
	}
	public void addCategory()
	{	if (catalog == null)	return;			// Nothing to add
		String dc = "";
		int level = -1;
		if (categoryList.countItems() != 0)
		{	dc = categoryList.getSelectedItem();
			int offset = dc.indexOf(" - ");
			dc = dc.substring(0, offset);
			level = dc.lastIndexOf(' ');
		}
		level++;			// Calculate necessary indenting amount
		int insertAt = categoryList.getSelectedIndex() + 1;

		int counter = categoryList.countItems();
		String code;
		do
		{
			counter++;
			// Candidate codes start at item count + 1 and go up until the catalog has no such
			// code. For example, with 5 items and catalog name X it tries X-6, then X-7.
			code = catalog.getName() + "-" + String.valueOf(counter);
		} while (catalog.contains(code));

		RecordTable record = new RecordTable(session, descriptionField.getText(), pictureField.getText(), hotLinkField.getText(), code, null, false);
		catalog.insertItem(record, insertAt);
		// The new entry gets the selected item's indent (level characters) and is placed directly
		// after it. With an empty list, level is 0 and it goes to the top level.
		categoryList.addItem(dc.substring(0, level) + code + " - ", insertAt);

		categoryList.select(insertAt);
		onCategorySelected();
		categoryField.setText(code);
	}

	public void loadCatalog(String url, boolean secure)
	{	catalog = new CategoryList(session, url, secure);
		RecordTable record = catalog.first();
		categoryList.clear();
		selectedRow = -1;
		int counter = 0;
		String val;
		// placeHolder.get(d) holds the code of the open parent at depth d. A record whose label
		// matches no entry restarts the hierarchy at top level.
		Vector<String> placeHolder = new Vector(4);
		int depth = -1;

		while (record != null)
		{	String dc = "";
			depth = -1;
			if (placeHolder.size() != 0)
			{	depth = placeHolder.indexOf(record.label);
				if (depth == -1)
					placeHolder.removeAllElements();
			}

			depth++;
			// Only flagged records (those with children) become parents for the records that
			// follow.
			if (record.flag)
			{
				if (depth > placeHolder.size() - 1)
					placeHolder.addElement(record.code);
				else
					placeHolder.setElementAt(record.code, depth);
			}
			for (int i = 0; i < depth; i++)
				dc = "  " + dc;

			if (record.name.length() > 40)
				val = record.name.substring(0, 40);
			else
				val = record.name;
			categoryList.addItem(dc + record.code + " - " + val);
			record = catalog.next();
			counter++;
		}
		if (counter > 0)
		{	categoryList.select(0);
			onCategorySelected();
		}
	}
	public RecordTable getSelectedCategory()
	{	if (categoryList.getSelectedIndex() != -1)
		{	RecordTable record = catalog.getAt(categoryList.getSelectedIndex());
			record.strict = false;
			return record;
		}
		return null;
	}
	/**
	 * Saves the edits and loads the selected category's products: the table loads lazily, and
	 * last() loads it.
	 */
	public void prepareProductView()
	{	saveEdits();
		catalog.getAt(categoryList.getSelectedIndex()).last();
	}
	/**
	 * Rebuilds each record's label (parent code) and flag (has children) from the list
	 * indentation, after saving pending edits. Parents are stored by newDepth/2. For example, an
	 * entry with 4 spaces of indent (newDepth 4) takes its parent from table slot 1.
	 */
	void updateHierarchy()
	{	saveEdits();
		Vector table = new Vector(4);
		int depth = -1;
		int i = 0, newDepth = 0;
		for (i = 0; i < categoryList.countItems(); i++)
		{	RecordTable cat = catalog.getAt(i);
			String itemString = categoryList.getItem(i);
			String nextString;
			if (i < categoryList.countItems() - 1)
				nextString = categoryList.getItem(i + 1);
			else
				nextString = categoryList.getItem(i);

			int rtn = itemString.indexOf(" - ");
			int rtn2 = nextString.indexOf(" - ");
			String itemCode = itemString.substring(0, rtn);
			String nextCode = nextString.substring(0, rtn2);

			int prevLvl = itemCode.lastIndexOf(' ');
			int nextLvl = nextCode.lastIndexOf(' ');

			// The flag is cleared when the next entry is not deeper. The last entry compares with
			// itself, so its flag is always cleared.
			if (prevLvl >= nextLvl)
				cat.flag = false;

			newDepth = prevLvl +1;

			if (newDepth == 0)
			{
				table.removeAllElements();
				cat.label = "";
			}
			else
			{
				RecordTable cat2;
				// If the indent skips a level beyond the known parents, the deepest known parent
				// is used.
				if ((newDepth-2) / 2 >= table.size())
				{
					cat.label = (String)table.elementAt(table.size() - 1);
					cat2 = catalog.seekTo(cat.label);
				}
				else
				{
					cat.label = (String) table.elementAt((newDepth-2) / 2);
					cat2 = catalog.seekTo(cat.label);
				}
				// Any record that receives a child is marked as having children.
				if (cat2.flag == false)
					cat2.flag = true;
			}

			if (newDepth/2 >= table.size())
				table.addElement(itemCode.trim());
			else
				table.setElementAt(itemCode.trim(), newDepth/2);
		}
	}
	public void loadFromRequest(SettingsStore str)
	{	if(catalog != null)
		{	updateHierarchy();
			str.loadVendorDb(session);
			catalog.sendCatalog(session.getHost(), str.getMinCode(), (String) str.getSetting("1",""), str.storeName);
		}
	}
	public void renameCategory()
	{	String code = categoryField.getText();
		if (code!=null) code = code.trim();
		if (code ==null || code.length()==0)
		{	frame.setText2("Category field can't be empty...");
			return;
		}
		saveEdits();

		String dc = categoryList.getSelectedItem();
		int rtn = dc.indexOf(" - ");
		dc = dc.substring(0, rtn);
		int cntLvl = dc.lastIndexOf(' ');
		cntLvl++;			// Calculate necessary indenting amount

		if (cntLvl > 0)
		{	int itemIndex = categoryList.getSelectedIndex();
			String val = "";
			if (descriptionField.getText().length() > 40)
				val = descriptionField.getText().substring(0, 40);
			else
				val = descriptionField.getText();
			// Dropping the first two characters of the indent moves the entry up one level.
			// Top-level entries (no indent) are not changed.
			categoryList.replaceItem(dc.substring(2, cntLvl) + code + " - " + val, itemIndex);
			categoryList.select(itemIndex);
		}
	}
	public void addSubCategory()
	{	String code = categoryField.getText();
		if (code!=null) code = code.trim();
		if (code==null || code.length()==0)
		{	frame.setText2("Category field can't be empty...");
			return;
		}
		saveEdits();

		String dc = categoryList.getSelectedItem();
		int rtn = dc.indexOf(" - ");
		dc = dc.substring(0, rtn);
		int cntLvl = dc.lastIndexOf(' ');
		cntLvl++;			// Calculate necessary indenting amount
		int itemIndex = categoryList.getSelectedIndex();
		String val = "";
		if (descriptionField.getText().length() > 40)
			val = descriptionField.getText().substring(0, 40);
		else
			val = descriptionField.getText();
		// Two extra leading spaces move the entry one level deeper.
		categoryList.replaceItem("  " + dc.substring(0, cntLvl) + code + " - " + (val), itemIndex);
		categoryList.select(itemIndex);
	}
	public void moveCategoryUp()
	{	int itemIndex = categoryList.getSelectedIndex();
		if (itemIndex > 0)
		{	String code = categoryField.getText();
			if (code!=null) code = code.trim();
			if (code==null || code.length()==0)
			{	frame.setText2("Category field can't be empty...");
				categoryList.select(itemIndex);
				return;
			}
			saveEdits();
			// The catalog and list are swapped together so catalog index i keeps matching list row
			// i.
			catalog.swapItems(itemIndex - 1, itemIndex);
			String temp = categoryList.getItem(itemIndex - 1);
			categoryList.replaceItem(categoryList.getSelectedItem(), itemIndex - 1);
			categoryList.replaceItem(temp, itemIndex);
			// selectedRow follows the moved record so the next saveEdits writes to it, not to the
			// record swapped into its old row.
			selectedRow = itemIndex - 1 ;

			String dc2 = categoryList.getItem(selectedRow);
			int rtn2 = dc2.indexOf(" - ");
			dc2 = dc2.substring(0, rtn2);
			int cntLvl2 = dc2.lastIndexOf(' ');
			cntLvl2++;			// Calculate necessary indenting amount

			if (dc2.trim() != categoryField.getText().trim())
			{	String val = "";
				if (descriptionField.getText().length() > 40)
					val = descriptionField.getText().substring(0, 40);
				else
					val = descriptionField.getText();
				// The moved entry is rebuilt from the edit fields, keeping its own indent.
				categoryList.replaceItem(dc2.substring(0, cntLvl2) + categoryField.getText().trim() + " - " + (val), selectedRow);
			}
			categoryList.select(itemIndex -1);
		}
	}
	public void moveCategoryDown()
	{	int itemIndex = categoryList.getSelectedIndex();
		if (itemIndex < categoryList.countItems() - 1)
		{	String code = categoryField.getText();
			if (code!=null) code = code.trim();
			if (code==null || code.length()==0)
			{	frame.setText2("Category field can't be empty...");
				categoryList.select(itemIndex);
				return;
			}
			saveEdits();
			catalog.swapItems(itemIndex + 1, itemIndex);
			String temp = categoryList.getItem(itemIndex + 1);
			categoryList.replaceItem(categoryList.getSelectedItem(), itemIndex + 1);
			categoryList.replaceItem(temp, itemIndex);
			selectedRow = itemIndex + 1 ;

			String dc2 = categoryList.getItem(selectedRow);
			int rtn2 = dc2.indexOf(" - ");
			dc2 = dc2.substring(0, rtn2);
			int cntLvl2 = dc2.lastIndexOf(' ');
			cntLvl2++;			// Calculate necessary indenting amount

			if (dc2.trim() != categoryField.getText().trim())
			{	String val = "";
				if (descriptionField.getText().length() > 40)
					val = descriptionField.getText().substring(0, 40);
				else
					val = descriptionField.getText();
				categoryList.replaceItem(dc2.substring(0, cntLvl2) + categoryField.getText().trim() + " - " + (val), selectedRow);
			}
			categoryList.select(itemIndex + 1);
		}
	}
	public void deleteCategory()
	{	RecordTable record = new RecordTable();

		if(categoryList.countItems() == 0)	return;

		int selIndex = categoryList.getSelectedIndex();
		// A category whose next entry is indented deeper has subcategories and is not deleted.
		if (selIndex < categoryList.countItems() - 1)
		{	int _cntLvl = -1, cntLvl2 = -1;
			String _category = categoryList.getItem(selIndex);
			String _category2 = categoryList.getItem(selIndex+1);

			int offset  = _category.indexOf(" - "),	offset2 = _category2.indexOf(" - ");
			String _code = _category.substring(0,offset), _code2 = _category2.substring(0,offset2);

			_cntLvl = _code.lastIndexOf(' ');
			cntLvl2 = _code2.lastIndexOf(' ');
			if (_cntLvl < cntLvl2)
			{
				frame.setText2("Can't delete the Category containing SubCategory!");
				return;
			}
		}
		String dc2 = categoryList.getSelectedItem();
		int rtn2 = dc2.indexOf(" - ");
		dc2 = dc2.substring(0, rtn2);
		dc2 = dc2.trim();
		// The record is removed by its code, taken from the list text without indent.
		catalog.removeItem(dc2);
		frame.setText2("Category is deleted");
		categoryList.delItem(selIndex);

      if(selIndex == 0)
      {
        // When the list becomes empty, the fields and discount area are cleared and nothing is
        // selected.
        if(categoryList.countItems() == 0)
        {
          categoryField.setText("");
          descriptionField.setText("");
          pictureField.setText("");
          hotLinkField.setText("");
          String discount = "";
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
		// Resetting selectedRow makes onCategorySelected reload the fields. It also stops
		// saveEdits from writing into the row index of the deleted record.
		selectedRow = -1;
		onCategorySelected();
	}
}
