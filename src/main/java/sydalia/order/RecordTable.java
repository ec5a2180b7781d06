package sydalia.order;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import sydalia.applet.ConfiguredApplet;

 /**
 * Table of line items loaded lazily from a folder7 data file, either by URL or from a local path
 */ 
public class RecordTable {

	/**
	 * Database code for this type of record, used in filenames
	 */
	public String code;

	public String name;

	public String picture;

	public String hotLink;

	public String parentCode;

	public boolean isParent;

	public boolean multiline = true;

	public Vector discountCodes;

	boolean needsLoad = true;

	/**
	 * Loaded records
	 */
	public LineItemList records;

	Object source;
	int discountLevel;
	DiscountTable discounts;

	String filePrefix = "p_";

	/**
	 * -1 for the row limits and null for keyFilter mean no limit.
	 */
	public int maxRows = -1;
	public int firstRow = -1;
	public String keyFilter;
	public long rowCount;

	public RecordTable() {
		discountCodes = new Vector(20);
		records = new LineItemList();
        // This table never loads from a file; records come only through addRecord.
        needsLoad = false;
		// setSize fills the vector with 20 nulls, so discountCodes.size() is 20 before anything
		// is set.
		discountCodes.setSize(20);
	}

	/**
	 * @param source an applet to resolve URLs with, or a local directory path
	 */
	public RecordTable(Object source, String name, String picture, String hotLink, String code,
			String parentCode, boolean isParent) {
		this.source = source;
		this.name = name;
		this.picture = picture;
		this.hotLink = hotLink;
		this.code = code;
		this.parentCode = parentCode;
		discountCodes = new Vector(20);
		records = new LineItemList();
		this.isParent = isParent;
        discountCodes.setSize(20);
	}

	/**
	 * Set a pricing table that adjusts the unit price of records as they are added
	 */
	public void setPricing(int level, DiscountTable discounts) {
		discountLevel = level;
		this.discounts = discounts;
	}

	/**
	 * Load from the po_ files instead of the p_ files
	 */
	public void usePoPrefix() {
        filePrefix = "po_";
    }

	/**
	 * Add a record, applying the pricing table discount if one is set
	 */
	public void addRecord(LineItem r) {
        // Only a positive level applies a discount (levels count from 1, discountCodes from 0), and the
        // discount is subtracted from unitPrice.
        // Adding any record marks the table loaded, so a later lazy load is skipped.
        if (discounts != null && discountLevel > 0 && discountLevel <= discountCodes.size())
			r.unitPrice -= discounts.getDiscount((String) discountCodes.elementAt(discountLevel - 1), 1.0, r.unitPrice);
		r.categoryCode = code;
		records.add(r);
		needsLoad = false;
    }


	public LineItem next() {
        loadRecords();
		return records.next();
    }

	/**
	 * next(), first() and find() trigger the lazy load; get() sees only what is already loaded.
	 */
	public LineItem first() {
        loadRecords();
		return records.first();
    }

	public LineItem get(int row) {
		return records.getAt(row);
	}

	public void removeByKey(String keyName) {
        records.removeByKey(keyName);
	}

	public boolean containsKey(String keyName) {
        return records.containsKey(keyName);
	}

	public void swap(int first, int last) {
        records.swap(first, last);
	}

	/**
	 * Find a record by key, loading the table first if needed
	 */
	public LineItem find(String keyName) {
        loadRecords();
		return records.getByKey(keyName);
    }

	/**
	 * Clear all records and mark the table for reloading
     */
	public void clear() {
        records.clear();
        needsLoad = true;
	}

	// lazy table load function used by other methods

	private void loadRecords() {
		if (needsLoad) {
            DataInputStream data = null;
			if (source == null || source instanceof String) {
				String target = source + "/folder7";
				// An empty code leaves the target as the folder7 directory itself. E.g. source
				// "/data", prefix "p_", code "ab" gives "/data/folder7/p_ab.db".
				if (code.length() > 0)
					target += "/" + filePrefix + code + ".db";
                try {
					data = new DataInputStream(new FileInputStream(target));
				} catch (Exception e) {
					data = null;
				}
			} else {
                URL url = null;
				if (source != null)
					url = ((ConfiguredApplet) source).resolveUrl("folder7/" + filePrefix + code + ".db");
				if (url != null) {
					try {
						URLConnection conn = url.openConnection();
						conn.setUseCaches(false);
						data = new DataInputStream(conn.getInputStream());
					} catch (Exception e) {
						data = null;
					}
				}
			}
			// needsLoad becomes false even when no stream opened, so nothing is retried until
			// clear().
			if (data != null) {
				LineItem r = null;
				int row = 0;
				rowCount = 0;
				try {
					// reading ends when readLine() returns null and trim() throws
					for (;;) {
					    String line = data.readLine().trim();
						if (line != null && line.length() <= 0)
							continue;
						if (maxRows != -1 && row >= maxRows) {
							// limit reached: only count the remaining rows
							rowCount++;
							if (row > maxRows)
								break;
						} else {
							if (r == null)
								r = new LineItem();
							if (r.parseLine(line, multiline)) {
								// A line is kept when no filter is set, once rowCount reaches
								// firstRow (the first firstRow parsed lines are skipped), or when its
								// code matches keyFilter ignoring case. A rejected line's LineItem
								// is reused for the next line, but it still counts in rowCount.
								if ((firstRow == -1 && keyFilter == null) ||
                                    (firstRow != -1 && rowCount >= firstRow) ||
                                    (keyFilter != null && keyFilter.equalsIgnoreCase(r.code))) {
								    addRecord(r);
									r = null;
									row++;
                                }
								rowCount++;
                            }
						}
					}
				}
				catch (Exception e) {
					// The stream is closed only here, since reading always ends through an
					// exception.
					try {
					    data.close();
					}
					catch(Exception ex) {}
				}
			}
			needsLoad = false;
		}
	}
}
