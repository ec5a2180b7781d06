/*
 * Loads shipping rate rows from a data file and works out a shipping charge for a row and a
 * destination. The rows sit in the inherited bundle, keyed by a section key and a row name.
 * loadFromDirectory or loadFromSite reads the main file and records its origin in the static
 * source, which all instances share. openEntry uses that source later to open a row's price file
 * and the zones file when they are first needed, so a load must succeed first. shippingCharge
 * picks a basis from the row's method code and maps the destination to a zone number with
 * zoneIndex. lookupRate then reads that zone's rate from the row's price table, and falls back to
 * the row's flat rate.
 */
package sydalia.order;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import sydalia.io.MessageBundle;
import sydalia.io.ObjectReader;
import sydalia.applet.ConfiguredApplet;

/** Shipping rate rows and zone tables, loaded from the shipping
data files of a folder or of the applet's site. */		
	public class	ShippingRates extends MessageBundle
	{
		public static final String
				KEY_DESCRIPTION = "D";
		public static final String
				KEY_TITLE = "T";
// Charging methods returned by methodCode()
		public static final char
				FLAT_CODE = 'F',
				WEIGHT_CODE = 'W',
				PRICE_CODE = 'P',
				QUANTITY_CODE = 'Q';
		public static final int
				ROW_FLAG_OFF = 0,
				ROW_FLAG_ON = 1;
		/**
		 * Section keys in the bundle: KEY_PRICE_CACHE holds each row's parsed price table, and
		 * KEY_ZONES holds three parallel vectors of zone ids, names and region lists under the
		 * three slot keys.
		 */
		public static final String
				KEY_RATE = "R",
				KEY_METHOD = "M",
				KEY_PRICE_FILE = "PF",
				KEY_PRICE_CACHE = "P",
				KEY_ZONES = "Z",
				ZONE_SLOT_IDS = "1",
				ZONE_SLOT_NAMES = "2",
				ZONE_SLOT_REGIONS = "3";
				
/** Folder path or applet the data was loaded from */
		static Object
				source = null;
				
		/**
		 * Returns the value of load, or -1 when the file can't be opened or reading throws; source
		 * is set only after load returns and the reader is closed.
		 */
		public int 
			loadFromDirectory(String folderPath)
				{
					int		result = -1;
					ObjectReader	reader = null;
					try {
						reader = new ObjectReader(
								new FileInputStream(folderPath + "/" + 
									"folder9/shipping.db"));
						result = load(reader);
						reader.close();
						source = folderPath;
					}
					catch	( Exception e )	{
						if	( reader != null )
							try { reader.close(); }
							catch	( Exception e2 )	{
							}
					}
					return result;
				}
				
		public int 
			loadFromSite(ConfiguredApplet app)
				{
					int		result = -1;
					ObjectReader	reader = null;
					try {
						URLConnection	c = app.resolveUrl("folder9/shipping.db").openConnection();
						// Turning off caches makes the connection fetch the file from the site,
						// not from a local cached copy.
						c.setUseCaches(false);
						reader = new ObjectReader(c.getInputStream());
						result = load(reader);
						reader.close();
						source = app;
					}
					catch	( Exception e )	{
						if	( reader != null )
							try { reader.close(); }
							catch	( Exception e2 )	{
							}
					}
					return result;
				}
				
		public Vector 
			rateKeys()
				{
					return keys(KEY_RATE);
				}
				
		public String 
			description(String row)
				{
					return getString(KEY_DESCRIPTION, row, "");
				}
				
		public double 
			rate(String row)
				{
					return ((Double) lookupObject(KEY_RATE, row, new Double(0))).doubleValue();
				}
				
		public String 
			taxTitle(String row)
				{
					return getString(KEY_TITLE, row, "");
				}
				
/** The charging method code of a shipping row */				
		public char 
			methodCode(String row)
				{
					// A row with no method entry gives a space, which shippingCharge treats like a
					// flat rate.
					return getString(KEY_METHOD, row, " ").charAt(0);
				}
				
		public String 
			priceFile(String row)
				{
					return getString(KEY_PRICE_FILE, row, "");
				}
				
		ObjectReader 
			openEntry(String path)
				throws IOException
				{
					// Paths are relative to the shipping subfolder; a String source is a folder on
					// disk, and any other source is cast to the applet that was loaded from, so
					// this needs a prior successful load.
					path = "folder9/shipping/" + 
							path;
					if	( source instanceof String )
						return new ObjectReader(
								new FileInputStream(source + "/" + path));
					else	{
						URLConnection	c = ((ConfiguredApplet) source).resolveUrl(path).openConnection();
						c.setUseCaches(false);
						return new ObjectReader(c.getInputStream());
					}
				}
				
		Vector 
			parseRates(ObjectReader reader)
				throws IOException
				{
					// Each usable line reads "amount: rate text", for example "10: 1-3=4.5;4=6". A
					// line is skipped if it has no colon after its first character, if its amount
					// does not parse, or if its rate text is empty. The result holds the amounts
					// and then the rate texts, in matching order, or null if no line was usable.
					Vector	rowInfo = new Vector(2),
							amounts = new Vector(10),
							rates = new Vector(10);
					rowInfo.addElement(amounts);
					rowInfo.addElement(rates);
					Double	amount;
					int		colon;
					String	line, rateText;
					while	( ( line = reader.readLine() ) != null )	{
						try	{
							if	( ( colon = line.indexOf(':') ) > 0 )	{
								amount = new Double(line.substring(0, colon));
								rateText = line.substring(colon + 1).trim();
								if	( rateText.length() > 0 )	{
									amounts.addElement(amount);
									rates.addElement(rateText);
								}
							}
						}
						catch	( Exception e )	{
						}
					}
					if	( amounts.size() > 0 )
						return rowInfo;
					else
						return null;
				}
				
		Vector 
			ratesFor(String row)
				{
					// Parses the row's price file only when no table for the row is in the cache,
					// and stores the result back under KEY_PRICE_CACHE.
					Vector	pt = (Vector) lookupObject(KEY_PRICE_CACHE, row, null);
					if	( pt == null )	{
						String	file = (String) lookupObject(KEY_PRICE_FILE, row, null);
						ObjectReader	reader = null;
						try	{
							reader = openEntry(file);
							pt = parseRates(reader);
							reader.close();
						}
						catch	( Exception e )	{
							if	( reader != null )
								try { reader.close(); }
								catch	( Exception e2 )	{
								}
						}
					}
					putEntry(KEY_PRICE_CACHE, row, pt);
					return pt;
				}
				
		Vector 
			parseZones(ObjectReader reader)
				throws IOException
				{
					// Each line reads "id: name, region, ...", for example "2: us, ny, nj", which
					// gives id 2, name "us" and regions ny and nj, all lower-cased. A zone with no
					// regions stores null, which zoneIndex reads as matching any state.
					Vector	ids = new Vector(10),
							names = new Vector(10),
							regions = new Vector(10);
					int		colon;
					String	line;
					Integer			zoneId;
					StringTokenizer	t;
					while	( ( line = reader.readLine() ) != null )	{
						try	{
							if	( ( colon = line.indexOf(':') ) > 0 )	{
								zoneId = new Integer(line.substring(0, colon));
// The first token names the zone, the others are its regions
								t = new StringTokenizer(line.substring(colon + 1), ",", false);
								Vector	regs = new Vector(10);
								String	zoneName = null;
								while	( t.hasMoreTokens() )	{
									String	token = t.nextToken().trim();
									if	( zoneName != null )
										regs.addElement(token.toLowerCase());
									else
										zoneName = token.toLowerCase();
								}
								ids.addElement(zoneId);
								names.addElement(zoneName);
								if	( regs.size() == 0 )
									regs = null;
								regions.addElement(regs);
							}
						}
						catch	( Exception e )	{
						}
					}
					if	( ids.size() > 0 )	{
						putEntry(KEY_ZONES, ZONE_SLOT_IDS, ids);
						putEntry(KEY_ZONES, ZONE_SLOT_NAMES, names);
						putEntry(KEY_ZONES, ZONE_SLOT_REGIONS, regions);
						return ids;
					}
					else
						return null;
				}
				
		Vector 
			zones()
				{
					// The zones file is read only while no id vector is stored in the bundle.
					Vector	z = (Vector) lookupObject(KEY_ZONES, ZONE_SLOT_IDS, null);
					if	( z == null )	{
						ObjectReader	reader = null;
						try	{
							reader = openEntry("zones.db");
							z = parseZones(reader);
							reader.close();
						}
						catch	( Exception e )	{
							if	( reader != null )
								try { reader.close(); }
								catch	( Exception e2 )	{
								}
						}
					}
					putEntry(KEY_ZONES, ZONE_SLOT_IDS, z);
					return z;
				}
				
		int 
			zoneIndex(String state, String city, String country)
				{
					// zones() comes first in this declaration, since parseZones is what stores the
					// names and regions vectors read next.
					Vector	zones = zones(), 
							names = (Vector) lookupObject(KEY_ZONES, ZONE_SLOT_NAMES, null), 
							regions = (Vector) lookupObject(KEY_ZONES, ZONE_SLOT_REGIONS, null);
					if	( zones != null )	{
						// Scans every zone named country in file order and returns the id of the first
						// that lists state or lists no regions; 0 when nothing matches.
						for	( int q = 0; ( q = names.indexOf(country, q) ) != -1; q++ )	{
							Vector	r = (Vector) regions.elementAt(q);
							if	( ( r == null ) || ( r.indexOf(state) != -1 ) )	{
								try	{
									return 
										((Integer) zones.elementAt(q)).intValue();
								}
								catch	( Exception e )	{
								}
							}
						}
					}
					return 0;
				}
				
		double 
			lookupRate(String row, double base, double value, int zoneNumber)
				{
// Picks the first threshold not below the value, then looks the zone up
// in that line's "zones=rate" entries
					Vector	parts = ratesFor(row);
					if	( ( parts == null ) || ( parts.size() <= 0 ) )
						return base;
					else	{
						Vector	amounts = (Vector) parts.elementAt(0);
						int		size = amounts.size(), 
								chosenRow = ( size > 0 ) ? 0 : -1;
						// The loop stops at the first amount that is not below the value. With
						// amounts 10 and 20, a value of 15 picks row 1 and a value of 10 picks row
						// 0, while a value of 25 reaches 2, which equals size, so the base rate is
						// returned.
						for	( int q = 0; ( q < size ) && 
								( value > ((Double) amounts.elementAt(q)).doubleValue() ); q++ )
							chosenRow = q + 1;
						if	( ( chosenRow < 0 ) || ( chosenRow >= size ) )
							return base;
						else	{
							parts = (Vector) parts.elementAt(1);
							String	line = (String) parts.elementAt(chosenRow);
							StringTokenizer	t, t2;
							String	tk2;
							int		colon, dash;
							t = new StringTokenizer(line, ";", false);
							while	( t.hasMoreTokens() )	{
// We don't use whitespace as a delimiter
								line = t.nextToken();
								// Each ';' entry reads "zones=rate". Its zone list holds
								// comma-separated numbers or inclusive ranges "a-b", and the first
								// match wins. With "1-3=4.5;4=6", zone 2 gives 4.5 and zone 5
								// gives the base rate. Tokens that don't parse are skipped.
								if	( ( colon = line.indexOf('=') ) != -1 )	{
									t2 = new StringTokenizer(line.substring(0, colon), 
											",", false);
									while	( t2.hasMoreTokens() )	{
// Although the line chooser is strict, the ranges are not
										try	{
											tk2 = t2.nextToken();
											if	( ( dash = tk2.indexOf('-') ) != -1 )	{
												value = Integer.valueOf(tk2.substring(0, 
														dash).trim()).intValue();
												if	( ( zoneNumber >= value ) && 
														( zoneNumber <= Integer.valueOf(
														tk2.substring(dash + 1).trim()).intValue() ) )	
													return Double.valueOf(line.substring(
															colon + 1).trim()).doubleValue();
											}
											else if	( zoneNumber == Integer.valueOf(tk2.trim()).intValue() )
												return Double.valueOf(line.substring(colon + 1).trim()).doubleValue();
										}
										catch	( Exception e )	{ }
									}
								}
							}
						}
						return base;
					}
				}
				
		public double 
			shippingCharge(String row, double weight, double pieces, 
					double total, String state, String city, String country)
				{
					// The result starts as the row's flat rate. The flat code and any unknown code
					// return it at once, and the other codes choose the order total, the piece
					// count or the weight as the value to match against the price table.
					double	basis, result = rate(row);
					switch	( methodCode(row) )	{
						case PRICE_CODE:
							basis = total;
							break;
						case QUANTITY_CODE:
							basis = pieces;
							break;
						case WEIGHT_CODE:
							basis = weight;
							break;
						default:
							return result;
					}
					// Without country the flat rate is returned. Text is lower-cased to match the
					// zone data; country selects zone names and state is matched against their
					// regions.
					if	( country != null )	{
						country = country.toLowerCase();
						if	( state == null )
							state = "";
						else
							state = state.toLowerCase();
						if	( city == null )
							city = "";
						else
							city = city.toLowerCase();
						// zoneIndex gives 0 when no zone matches, so only entries that list zone 0
						// can then apply, and otherwise the flat rate stays.
						result = lookupRate(row, result, basis, 
								zoneIndex(state, city, country));
					}
					return result;
				}
	} // sydalia.order.ShippingRates
