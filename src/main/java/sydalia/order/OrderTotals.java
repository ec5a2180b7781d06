package sydalia.order;

import java.awt.Color;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import sydalia.io.NetClient;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;
import sydalia.applet.ConfiguredApplet;
import sydalia.applet.StatusCodes;

/**The client version of the application's order object */
	public class	OrderTotals
	{
		static final char
				DEFAULT_DETAIL_LEVEL = 'c';
		
/** What the server wants to do with the order if it receives the order object */
		public static final int
				MODE_SUBMIT		= 0,
				MODE_SAVE		= 1,
				UNKNOWN_STATE	= 999,
				MODE_QUOTE		= 2;
		
		char
				detailLevel = DEFAULT_DETAIL_LEVEL;
/** Message text exchanged with the server */		
		public String
				message = "";
/** From the mode constants to select submit or save behavior */
		public int
				mode;
		public Date
				createdAt,
				updatedAt;
		public String			
				orderNotes;
		public SessionInfo
				session;
		
/** Subtotals, taxes, shipping, discounts */
		public ItemRecord
				totals;
				
/** The line items order list */
		public LineItemList
				items;
				
/** Currency to represent all values */		
		public String
				currency;
		public String
				shipMethod;
				
		public int
				shipZone;
				
		public String
				promoCode,
				notes;
		public LineItemList
				savedItems;
				
/** Status of the last operation */
		public int
				resultCode;
				
/** Set once the order state has been read back from the server */
		private boolean
				quoted = false;
				
		private Enumeration
				pendingItems;
				
/** Hostname string to use in communications, with a
port number and user credentials */			
		public String
				serverHost,
				userName,
				password;
		int		serverPort = -1;
		
		public String
				submitPayload;
				
		String	selectedCodes;
		TaxTable
				taxTable;
		public String
				taxLabel;
		ShippingRates
				shippingRates;
		DiscountTable
				discounts;
				
		public String
				extraLabel;
		int		colorToggle;
		
		
		public 
			OrderTotals()
				{
					this(null, -1, null, null, "usd",  
							new SessionInfo(), new LineItemList(), 
							new ItemRecord());
				}
		
/** @param h 	name of the host where the serverlet runs
		@param p	port number for requests
		@param u	user name to use for the upload
		@param pw	password string */
		public 
			OrderTotals(String h, int p, String u, String pw)
				{
					this(h, p, u, pw, "usd",  
							new SessionInfo(), 
							new LineItemList(), new ItemRecord());
				}
				
		public 
			OrderTotals(String h, int p, String u, String pw, String curr, 
					SessionInfo sess, LineItemList i, ItemRecord t)
				{
					createdAt = new Date();
					updatedAt = new Date();
					// Stays UNKNOWN_STATE until a submit or save succeeds or readState reads a
					// mode; exchange falls back to it when the server reports a failure.
					mode = UNKNOWN_STATE;
					session = sess;
					items = i;
					totals = t;
					setServer(h, p, u, pw);
					currency = curr;
				}
				
		public void 
			setServer(String h, int p, String u, String pw)
				{
					serverHost = h;
					serverPort = p;
					userName = u;
					password = pw;
				}
				
/** Asks the server for its message text */		
		public String 
			fetchMessage()
				{
					exchange(null, 10);
					return message;
				}
				
/** Reads the order back from the server unless that was already done */				
		public int 
			prepareQuote()
				{
					// Once the order has been read back, no request is made and 0 is returned.
					resultCode = 0;
					if	( !quoted )
						resultCode = exchange(null,
								2);
					return resultCode;
				}
				
		public int 
			submit(ConfiguredApplet sourceApplet)
				{
					resultCode = exchange(sourceApplet, 
							0);
					return resultCode;
				}
				
/** Save the order on the server */				
		public int 
			save()
				{
					resultCode = exchange(null, 
							1);
					return resultCode;
				}
				
		public int 
			delete()
				{
					resultCode = exchange(null, 
							3);
					return resultCode;
				}
				
		void 
			showStatus(ConfiguredApplet a, String s)
				{
					if	( a != null )	{
						// Alternates between the yellow/black and white/red pairs on every call,
						// starting with yellow/black, so two statuses in a row look different.
						if	( colorToggle == 0 )	{
							colorToggle = 1;
							a.renderPage(s, true, 
									Color.yellow, Color.black);
						}
						else	{
							colorToggle = 0;
							a.renderPage(s, 
									true, Color.white, Color.red);
						}
					}
				}
				
/** command: 0 submit, 1 save, 2 read the order back, 3 delete,
10 fetch the message; any read or write failure gives -51 */
		private int 
			exchange(ConfiguredApplet sourceApplet, int command)
				{
					// The steps below must match the server's order of reads and writes exactly;
					// one object too many or too few shifts every later read.
					showStatus(sourceApplet, "20");
					NetClient	nc = new NetClient(serverHost, serverPort, 
							userName, password);
					// A non-zero result from connect or sendCommand skips the whole exchange and
					// is returned as is.
					resultCode = nc.connect();
					if	( resultCode == 0 )
						resultCode = nc.sendCommand(command, "%PO%");
					if	( resultCode == 0 )
						try	{
							if ( command == 10 )
								message = (String) nc.reader.readObject();
							else	{
								// Every request except 10 starts by sending the current message
								// text.
								nc.writer.writeObject(message);
								nc.writer.flush();
								if ( command == 0 )	{
									nc.writer.writeObject(submitPayload);
									nc.writer.flush();
									// For a submit the server answers the payload with a status
									// before the order itself is sent.
									resultCode = ((Integer) nc.reader.readObject()).intValue();
								}
								if	( resultCode == 0 && 
										( command == 0 || 
										  command == 1 ) ) {
									showStatus(sourceApplet, "4");
									// The full order is sent only for submit and save, and only
									// when no error was reported so far.
									writeState(nc.writer);
									nc.writer.endRecord();
									nc.writer.flush();
								}
								if	( resultCode == 0 )
									resultCode = ((Integer) nc.reader.readObject()).intValue();
								if	( resultCode != 0 )	{
									// A failed save is followed by two strings for totals.
									if	( command == 1 ) {
										totals.summary = (String) nc.reader.readObject();
										totals.reference = (String) nc.reader.readObject();
									}
// Apparently the server had some trouble
									mode = UNKNOWN_STATE;
								}
								else
									if	( command == 0 )	{
										// A submit is confirmed in three more steps; each status
										// is read only if the previous one was 0, and the last one
										// read decides resultCode.
										showStatus(sourceApplet, "21");
										resultCode = ((Integer) nc.reader.readObject()).intValue();
										if	( resultCode == 0 )	{
											showStatus(sourceApplet, "22");
											resultCode = ((Integer) nc.reader.readObject()).intValue();
										}
										if	( resultCode == 0 )	{
											showStatus(sourceApplet, "23");
											resultCode = ((Integer) nc.reader.readObject()).intValue();
										}
										mode = ( resultCode == 0 ) ? MODE_SUBMIT : UNKNOWN_STATE;
									}
									else
										if	( command == 1 )	{
											mode = MODE_SAVE;
										}
										else
											if	( command == 2 )	{
												// The state comes before its status; quoted is set
												// even when that status is non-zero, so later
												// prepareQuote calls return 0 without asking again.
												readState(nc.reader);
												resultCode = ((Integer) nc.reader.readObject()).intValue();
												quoted = true;
											}
								// A submit always ends with the message and targetPage strings,
								// whatever its status; a save only on success.
								if	( ( command == 0 ) || 
										( ( resultCode == 0 ) && 
										( command == 1 ) ) )	{
									message = (String) nc.reader.readObject();
									totals.targetPage = (String) nc.reader.readObject();
								}
							}
						}
						catch (Exception e)	{
							// Any exception, including a failed cast of a server reply, becomes
							// -51; the connection is still closed below.
							resultCode = StatusCodes.ERROR_INVALID_DATA;
						}
					nc.disconnect();
					return resultCode;
				}
				
/** Read the order fields; the lower detail levels 'a' and 'b'
stop before the later fields. */
		public void 
			readState(ObjectReader in)
				throws IOException
				{
					// Fields must be read in exactly the order writeState writes them. Level 'a'
					// ends after the items, 'b' after currency, and any other level reads up to
					// notes.
					detailLevel = ((Character) in.readObject()).charValue();
					message = (String) in.readObject();
					mode = ((Integer) in.readObject()).intValue();
					createdAt = (Date) in.readObject();
					updatedAt = (Date) in.readObject();
					orderNotes = (String) in.readObject();
					session.readState(in);
					totals.readFields(in);
					items.readItems(in);
					if	( detailLevel == 'a' )
						return;
					currency = (String) in.readObject();
					if	( detailLevel == 'b' )
						return;
					shipMethod = (String) in.readObject();
					shipZone = ((Integer) in.readObject()).intValue();
					promoCode = (String) in.readObject();
					notes = (String) in.readObject();
					if	( detailLevel == 'c' )
						return;
				}
				
/** Write the order to the server at detail level 'c'. */				
		public void 
			writeState(ObjectWriter out)
				throws IOException
				{
					// Always written at level 'c', so readState on the other side reads every
					// field through notes.
					out.writeObject(new Character(DEFAULT_DETAIL_LEVEL));
					out.writeObject(message);
					out.writeObject(new Integer(mode));
					out.writeObject(createdAt);
					out.writeObject(updatedAt);
					out.writeObject(orderNotes);
					session.writeState(out);
					totals.writeFields(out);
					items.writeItems(out);
					out.writeObject(currency);
					out.writeObject(shipMethod);
					out.writeObject(new Integer(shipZone));
					out.writeObject(promoCode);
					out.writeObject(notes);
					out.flush();
				}
				
		public void 
			setRateSources(TaxTable t, ShippingRates r, 
					DiscountTable f)
				{
					taxTable = t;
					shippingRates = r;
					discounts = f;
					// For tables of kind "A" every rate code is joined with commas onto
					// selectedCodes, e.g. codes r1 and r2 give "r1,r2"; codes are appended to any
					// value it already holds.
					if	( ( taxTable != null ) && 
							( taxTable.tableKind.equals("A") ) )	
						{
							Vector	rates = taxTable.allRates();
							for	( int q = 0; q < rates.size(); q++ )	{
								if	( selectedCodes == null )
									selectedCodes = (String) rates.elementAt(q);
								else
									selectedCodes = selectedCodes + 
											"," + rates.elementAt(q);
							}
						}
				}
				
/** Recompute the order totals from the line items, the tax table,
the shipping rates and the discounts. */				
		public void 
			recalculate()
				{
					double
							itemPrice,
							taxRate = 0,
							discountSum = 0,
							freeSubtotal = 0;
					int		computableCount = 0,
							discountCount = 0;
					// All totals are rebuilt from zero so the method can be called again without
					// counting anything twice.
					totals.subtotal = 0;
					totals.tax = 0;
					totals.shipping = 0;
					totals.discount = 0;
					totals.credit = 0;
					totals.total = 0;
					totals.weight = 0;
					taxLabel = null;
					// A table-wide rate from selectedCodes; when positive it later replaces any
					// per-item tax.
					if	( ( taxTable != null ) && ( selectedCodes != null ) )	{
						taxRate = taxTable.rateFor(selectedCodes, 
								session.billing.state, 
								session.billing.country);
						if	( taxRate > 0 ) {
							taxLabel = taxTable.nameFor(selectedCodes, 
									session.billing.state, 
									session.billing.country) + " = " + 
									taxRate + " percent";
						}
					}
					for	( LineItem i = items.first(); i != null; i = items.next() )	{
						itemPrice = i.unitPrice * i.quantity;
						totals.subtotal += itemPrice;
						if	( ( ! i.available ) && 
								( i.variants != null ) && 
								( i.variants.size() > 0 ) )	{
							for	( int v = 0; v < i.variants.size(); v++ )	{
								// An unavailable item with variants adds the amount found in
								// attachments at each variant index, so attachments needs a Double
								// for every variant.
								totals.subtotal += ((Double) i.attachments.elementAt(v)).doubleValue();
							}
						}
						totals.discount += i.discount;
						// Items without a discount code feed the discount calculation: priced ones
						// count by quantity, and their value goes into freeSubtotal.
						if	( ( i.discountCode == null ) || ( i.discountCode.length() == 0 ) )	{
							if	( i.unitPrice > 0 )
								discountCount += i.quantity;
							freeSubtotal += i.quantity * i.unitPrice;
						}
// Tables of kind "P" tax each item by its own tax code
						if	( ( taxTable != null ) && ( i.taxCode != null ) && 
								( i.taxCode.length() > 0 ) && 
								( taxTable.tableKind.equals("P") ) )	{
							double	itemTaxRate = taxTable.rateFor(i.taxCode, 
									session.billing.state, 
									session.billing.country);
							if	( itemTaxRate > 0 )	{
								totals.tax += 
										itemPrice * itemTaxRate / 100;
								if	( taxLabel == null )
									taxLabel = taxTable.nameFor(i.taxCode, 
											session.billing.state, 
											session.billing.country) + " = " + 
											itemTaxRate + " percent";
							}
						}
						// shipping starts as the sum of the items' shipping charges, and the row's charge
						// is added below; weight is the total weight passed to shippingRates.
						totals.shipping += i.shippingCharge * i.quantity;
						totals.weight += i.weight * i.quantity;
						if	( i.unitPrice > 0 )
							computableCount += i.quantity;
					}
					if	( discounts != null )
						totals.discount += 
								discounts.getDiscount("1,2,3,4,5,6,7,8,9,10", 
										discountCount, freeSubtotal);
					// Overwrites the per-item tax. Example: subtotal 100, discounts 10, rate 8
					// give (100 - 10) * 8 / 100 = 7.2.
					if	( taxRate > 0 )
						totals.tax = 
								( totals.subtotal - totals.discount ) * 
								taxRate / 100;
					// A non-empty totals.shippingKey must contain ':'; the trimmed text before it is the
					// shipping row.
					if	( ( shippingRates != null ) && 
							( totals.shippingKey != null ) && 
							( totals.shippingKey.length() > 0 ) )	{
						String	zone = totals.shippingKey.substring(0, totals.shippingKey.indexOf(':')).trim();
						totals.shipping += shippingRates.shippingCharge(zone, 
								totals.weight, computableCount, totals.subtotal, 
								session.shipping.state, 
								session.shipping.city, 
								session.shipping.country);
						zone = shippingRates.taxTitle(zone);
						// Shipping is taxed at the rate named by the row's tax title; without a
						// taxTable it is not taxed.
						if	( ( taxTable != null ) && ( zone != null ) && ( zone.length() > 0 ) )
							totals.tax += totals.shipping * (taxTable.rateFor(zone, 
									session.billing.state, 
									session.billing.country) / 100);
					}
					// An empty label, not null, marks an order without tax.
					if	( totals.tax == 0 )
						taxLabel = "";
					// Example: 100 - 10 + 7.2 + 5 = 102.2, with a shipping charge of 5 in
					// shipping.
					totals.total = totals.subtotal - totals.discount + 
							totals.tax + totals.shipping;
				}
	} // sydalia.order.OrderTotals
