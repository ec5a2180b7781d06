package sydalia.order;

import java.io.IOException;
import java.util.Vector;

import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;

/** Ordered list of line items, kept together with their codes. */
	public class	LineItemList
	{
		/**
		 * items and keys are parallel: index q holds an item and its code, so every change must
		 * update both.
		 */
		private Vector
				items = new Vector(30, 10);
		/**
		 * One cursor is shared by first, next, getAt and getByKey; calling any of them inside a
		 * first/next loop moves that loop.
		 */
		private int
				cursor;
		private Vector
				keys = new Vector(30, 10);

		public boolean
				mergeDuplicates = false;

/** Add an item to the list.  When mergeDuplicates is set, an item
without variants whose code is already listed only adds its
quantity to the listed item. */
		public synchronized void 
			add(LineItem i)
				{
					if	( i != null )	{
						LineItem	existing = null;
						// Merging keeps the listed item and drops the new one; with merging off,
						// codes may repeat and key lookups act on the first match.
						if	( mergeDuplicates && 
								( ( i.variants == null ) || 
								( i.variants.size() == 0 ) ) )	{
							int	q = keys.indexOf(i.code);
							if	( q != -1 )	{
								existing = (LineItem) items.elementAt(q);
								existing.quantity += i.quantity;
							}
						}
						if	( existing == null )	{
							items.addElement(i);
							keys.addElement(i.code);
						}
					}
				}

		public synchronized void 
			rekey(String oldKey, String newKey)
				{
					int		q = keys.indexOf(oldKey);
					if	( q != -1 )	{
						keys.setElementAt(newKey, q);
						LineItem	i = (LineItem) items.elementAt(q);
						if	( i != null )
							i.code = newKey;
					}
				}

		public synchronized void 
			swap(int first, int second)
				{
					int		size = keys.size();
					// -1 as returned by indexOf, equal positions or positions past the end leave
					// the list unchanged.
					if	( ( first == -1 ) || ( second == -1 ) ||
							( first == second ) ||
							( first >= size ) || ( second >= size ) )
						return;
					Object	temp = keys.elementAt(first),
							tempItem = items.elementAt(first);
					keys.setElementAt(keys.elementAt(second), first);
					items.setElementAt(items.elementAt(second), first);
					keys.setElementAt(temp, second);
					items.setElementAt(tempItem, second);
				}

/** Put the replacement item in the place of the item with the
old item's code */
		public void 
			replace(LineItem old, LineItem replacement)
				{
					if	( ( old == null ) || ( replacement == null ) )
						return;
					int		q = keys.indexOf(old.code);
					if	( q != -1 )	{
						// The replacement takes the old item's slot, and its own code becomes the
						// key.
						keys.setElementAt(replacement.code, q);
						items.setElementAt(replacement, q);
					}
				}

/** Point the object list position back at the given position, then
return the value at that position and increase
the internal counter */
		public LineItem 
			getAt(int index)
				{
					if	( index < keys.size() )	{
						cursor = index;
						return (LineItem) items.elementAt(cursor++);
					}
					return null;
				}

/** Point the object list position back at the given code; return
the value at that position and increase the internal
counter. */
		public LineItem 
			getByKey(String k)
				{
					int		q = keys.indexOf(k);
					if	( q != -1 )	{
						cursor = q;
						return (LineItem) items.elementAt(cursor++);
					}
					return null;
				}

		public boolean 
			containsKey(String k)
				{
					if	( keys.indexOf(k) != -1 )
						return true;
					return false;
				}

		public synchronized void 
			removeByKey(String k)
				{
					int		q = keys.indexOf(k);
					if	( q != -1 )	{
						items.removeElementAt(q);
						keys.removeElementAt(q);
					}
				}

		public synchronized void 
			clear()
				{
					items.removeAllElements();
					keys.removeAllElements();
				}

		public LineItem 
			first()
				{
					cursor = 0;
					return next();
				}

		public LineItem 
			next()
				{
					if	( cursor < keys.size() )
						return (LineItem) items.elementAt(cursor++);
					return null;
				}

		public int 
			size()
				{
					return items.size();
				}

/** Set each item's quantity to zero; the items stay in the list. */
		public void 
			zeroQuantities()
				{
					for	( LineItem i = first(); i != null; i = next() )
						i.quantity = 0;
				}

		public void 
			removeEmpty()
				{
					pruneEmpty(false);
				}

		public void 
			pruneEmpty(boolean removeGifts)
				{
					for	( LineItem i = first(); i != null; i = next() )
						if	( ( i.quantity == 0 ) || 
								( removeGifts && ( i.unitPrice == 0 ) ) )	{
							// the item at this position, not the first one with its code
							items.removeElementAt(cursor - 1);
							keys.removeElementAt(cursor - 1);
// Step back so the item that moved into this slot is not skipped
							cursor--;
						}
				}

		public void 
			readItems(ObjectReader inp)
				throws IOException
				{
					// Read items are appended to the current list through add, so with
					// mergeDuplicates set the list may grow by fewer than orderSize.
					int		orderSize = ((Integer) inp.readObject()).intValue();
					LineItem	orderItem;
					for	( int q = 0; q < orderSize; q++ )	{
						orderItem = new LineItem();
						orderItem.readFrom(inp);
						add(orderItem);
					}
				}

		public void 
			writeItems(ObjectWriter out)
				throws IOException
				{
					// The count comes first, as readItems expects; writing also resets the shared
					// cursor.
					out.writeObject(new Integer(size()));
					for	( LineItem i = first(); i != null; i = next() )
						i.writeTo(out);
				}
	} // sydalia.order.LineItemList
