package sydalia.order;

import java.util.Date;
import java.util.Vector;

import sydalia.applet.StatusCodes;
import sydalia.io.NetClient;

/**
* Client for order records kept on the server
*/
public class RemoteDatabase {

	/**
	* Result code of the last operation
	*/
	public int resultCode;

	private String host;
	private int port = -1;
	private String vendor;
	private String password;
	/**
	 * One vector pair per folder, 0 and 1. names and dates are filled in step, so index i in one
	 * matches index i in the other.
	 */
	private Vector [] names;
	private Vector [] dates;

	public RemoteDatabase(String newHost, int newPort, String newVendor, String newPassword) {
        host = newHost;
	port = newPort;
	vendor = newVendor;
	password = newPassword;

	names = new Vector [2];
	dates = new Vector [2];
	for (int i = 0; i < 2; i++) {
	    names[i] = new Vector();
	    dates[i] = new Vector();
	}
    }


	/**
	Load the list of record names and dates for one of the two folders.
	Call loadNames() before using getName() and getDate()
	@return Number of records loaded, or -1 on error
	*/
	public int loadNames(int quoteFolder) {
        // resultCode is 5 for a folder outside 0 to 1 and -51 when the reply can't be read. A
        // non-zero server status or an empty list returns 0.
        int result = -1;
	resultCode = 0;
	if (quoteFolder < 0 || quoteFolder >= 2)
	    resultCode = 5;
	else {
            // Cleared before connecting, so after any failure the folder reads as empty.
            names[quoteFolder].removeAllElements();
	    dates[quoteFolder].removeAllElements();
	    NetClient client = new NetClient(host, port, vendor, password);
	    resultCode = client.connect();
	    if (resultCode == 0)
	        resultCode = client.sendCommand(5, "%PO%");
	    if (resultCode == 0) {
	        try {
		    // After command 5 the server expects the folder number, answers with an Integer
		    // status, and sends a Vector only when that status is 0.
		    client.writer.writeObject(new Integer(quoteFolder));
                    client.writer.flush();
		    int status = ((Integer) client.reader.readObject()).intValue();
                    Vector orderFiles = null;
	            if (status == 0) {
		        orderFiles = (Vector) client.reader.readObject();
			result = orderFiles.size();
		    }
	            client.disconnect();
		    if (result > 0) {
                        names[quoteFolder] = new Vector(result);
			dates[quoteFolder] = new Vector(result);
	                for (int i = 0; i < result; i++) {
			    // each entry is "name<TAB>milliseconds"
			    String entry = ((String) orderFiles.elementAt(i)).trim();
			    // An entry without a tab makes substring throw; the catch below then clears the
			    // folder and returns -1.
			    int pos = entry.indexOf('\t');
			    names[quoteFolder].addElement(entry.substring(0, pos));
		            Date d;
		            try {
		                d = new Date(new Long(entry.substring(pos + 1)).longValue());
		            } catch (Exception e) {
			        // An unparsable millisecond value is replaced by the current time.
			        d = new Date();
		            }
                            dates[quoteFolder].addElement(d);
		        }
		        return result;
	            }
                } catch (Exception e) {
	            client.disconnect();
		    names[quoteFolder].removeAllElements();
		    dates[quoteFolder].removeAllElements();
		    result = -1;
		    resultCode = StatusCodes.ERROR_INVALID_DATA;
	        }
	    }
	    else
	        client.disconnect();
	}
        return result;
    }

	/**
	Get one record name from the list loaded by loadNames()
	@return The name, or null if out of range
	*/
    public String getName(int quoteFolder, int index) {
	resultCode = 0;
	if (quoteFolder < 0 || quoteFolder >= 2 || index >= dates[quoteFolder].size())
	    return null;
	else
	    return (String) names[quoteFolder].elementAt(index);
    }

	/**
	Get the date of one record from the list loaded by loadNames()
	@return The date, or null if out of range
	*/
	public Date getDate(int quoteFolder, int index) {
	resultCode = 0;
	if (quoteFolder < 0 || quoteFolder >= 2 || index >= dates[quoteFolder].size())
	    return null;
	else
	    return (Date) dates[quoteFolder].elementAt(index);
  }

	/**
	Open an existing record via the server
	@return The opened record, or null if error
	*/
	public OrderTotals openRecord(String order) {
	resultCode = 0;
	OrderTotals ot = new OrderTotals(host, port, vendor, password);
	ot.message = order;
	resultCode = ot.prepareQuote();
	if (resultCode == 0)
	    return ot;
	// On failure, resultCode is taken from ot.resultCode rather than from prepareQuote's return
	// value.
	resultCode = ot.resultCode;
	return null;
  }


	/**
	Has the server write the page of an order, which the vendor wizard then opens
	*/
	public int writeOrderPage(String key) {
	resultCode = 0;
	NetClient client = new NetClient(host, port, vendor, password);
	resultCode = client.connect();
	if (resultCode == 0)
	    resultCode = client.sendCommand(9, "%PO%");
        if (resultCode == 0) {
	    try {
	        client.writer.writeObject(key);
                client.writer.flush();
	        resultCode = ((Integer) client.reader.readObject()).intValue();
            } catch (Exception e) {
	        resultCode = StatusCodes.ERROR_INVALID_DATA;
	    }
	}
	client.disconnect();
        return resultCode;
    }

	/**
	Send a single id; see exportOrders()
	*/
	public int exportOrder(String id, String fileName, boolean onlySelected) {
        String [] ids = new String[1];
	ids[0] = id;
        return exportOrders(ids, fileName, onlySelected);
    }

	/**
	Send the file name, the flag and all ids to the server
	@return The server's result code, or 0 if no ids were given
	*/
	public int exportOrders(String [] ids, String fileName, boolean onlySelected) {
        // An empty array returns 0 without connecting or touching resultCode.
        if (ids.length == 0)
	    return 0;
	resultCode = 0;
	NetClient client = new NetClient(host, port, vendor, password);
	resultCode = client.connect();
	if (resultCode == 0)
	    resultCode = client.sendCommand(8, "%PO%");
        if (resultCode == 0) {
	    try {
		// Wire order: file name, Boolean flag, Integer count, each id, then an Integer reply is read.
		client.writer.writeObject(fileName);
		client.writer.writeObject(new Boolean(onlySelected));
		client.writer.writeObject(new Integer(ids.length));
	        for (int i = 0; i < ids.length; i++)
	            client.writer.writeObject(ids[i]);
                client.writer.flush();
	        resultCode = ((Integer) client.reader.readObject()).intValue();
            } catch (Exception e) {
	        resultCode = StatusCodes.ERROR_INVALID_DATA;
	    }
	}
	client.disconnect();
	return resultCode;
    }
}
