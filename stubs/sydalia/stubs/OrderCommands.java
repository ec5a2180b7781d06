/*
 * Part of the stand-in for the shop's server (see ObjectServer): the %PO% and %CUSTOMER%
 * commands. Orders and customer records are OrderTotals states (the project's own
 * writeState/readState) kept in the vendor's private folder, folder2/<vendor>/ under the root:
 * po0/ unprocessed and po1/ processed purchase orders, customers/ one record per username.
 * Pages for the shopper (folder6/, folder4/) and the vendor (folder5/ottemp/) are written under
 * the vendor's public folder, folder1/<vendor>/.
 */
package sydalia.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import sydalia.io.FileUtil;
import sydalia.io.ObjectReader;
import sydalia.io.ObjectWriter;
import sydalia.order.LineItem;
import sydalia.order.OrderTotals;
import sydalia.util.FormatUtils;

public class OrderCommands {
	protected ObjectServer server;
	protected String vendor;
	protected File folder;		// the vendor's private folder

	public OrderCommands(ObjectServer server, String vendor) {
		this.server = server;
		this.vendor = vendor;
		folder = new File(server.root, "folder2/" + vendor);
	}

	/** A %PO% command after its header; password is the vendor's, a shopper's key or a username. */
	public void order(int cmd, String password, ObjectReader in, ObjectWriter out) throws IOException {
		if (! new File(server.root, "folder1/" + vendor).isDirectory()) {
			out.writeObject(Integer.valueOf(-50));
			return;
		}
		if (cmd == 0) {
			submit(in, out);
			return;
		}
		if (cmd == 2) {
			out.writeObject(Integer.valueOf(0));
			out.flush();
			String id = (String) in.readObject();
			// an empty id asks for the customer record that the key names; an order needs the vendor
			File file = id.length() == 0 ? customerFile(password.trim())
				: server.checkVendor(vendor, password) == 0 ? orderFile(id) : null;
			OrderTotals order = file != null && file.exists() ? read(file) : null;
			out.writeObject(Integer.valueOf(order != null ? 0 : -50));
			if (order != null) {
				order.writeState(out);
				out.writeObject(Integer.valueOf(0));
			}
			return;
		}
		int result = server.checkVendor(vendor, password);
		out.writeObject(Integer.valueOf(result));
		out.flush();
		if (result != 0)
			return;
		if (cmd == 5) {
			int which = ((Integer) in.readObject()).intValue();
			out.writeObject(Integer.valueOf(0));
			out.writeObject(FileUtil.listFiles(new File(folder, "po" + which).getPath(), false));
		}
		else if (cmd == 1) {
			String id = (String) in.readObject();
			OrderTotals order = new OrderTotals();
			order.readState(in);
			in.readObject();
			File file = orderFile(id);
			new File(folder, "po1").mkdirs();
			if (file == null || ! write(order, new File(folder, "po1/" + id + ".db"))) {
				out.writeObject(Integer.valueOf(-60));
				out.writeObject("");
				out.writeObject("");
				return;
			}
			if (! file.getParentFile().getName().equals("po1"))
				file.delete();
			out.writeObject(Integer.valueOf(0));
			out.writeObject(id);
			out.writeObject("");
		}
		else if (cmd == 3) {
			File file = orderFile((String) in.readObject());
			out.writeObject(Integer.valueOf(file != null && file.delete() ? 0 : -50));
		}
		else if (cmd == 9) {
			String id = (String) in.readObject();
			File file = orderFile(id);
			OrderTotals order = file != null ? read(file) : null;
			out.writeObject(Integer.valueOf(order != null && page(order, id, "folder5/ottemp/" + id + ".html") ? 0 : -50));
		}
		else if (cmd == 8) {
			File file = server.vendorFile(vendor, (String) in.readObject());
			boolean current = ((Boolean) in.readObject()).booleanValue();
			Vector ids = new Vector();
			for (int n = ((Integer) in.readObject()).intValue(); n > 0; n--)
				ids.addElement(in.readObject());
			if (! current)
				ids = FileUtil.listFilesFiltered(new File(folder, "po0").getPath(), false, false, true, false);
			out.writeObject(Integer.valueOf(file != null && export(ids, file) ? 0 : -60));
		}
		else
			out.writeObject(Integer.valueOf(-63));
	}

	/** Command 0: stores the order as an unprocessed purchase order under a new confirmation number. */
	void submit(ObjectReader in, ObjectWriter out) throws IOException {
		out.writeObject(Integer.valueOf(0));
		out.flush();
		in.readObject();
		in.readObject();
		out.writeObject(Integer.valueOf(0));
		out.flush();
		OrderTotals order = new OrderTotals();
		order.readState(in);
		in.readObject();
		String id;
		synchronized (OrderCommands.class) {
			do
				id = String.valueOf(100000 + (int) (Math.random() * 900000));
			while (orderFile(id) != null);
			order.message = id;
			new File(folder, "po0").mkdirs();
			if (! write(order, new File(folder, "po0/" + id + ".db"))) {
				out.writeObject(Integer.valueOf(-60));
				out.writeObject("");
				out.writeObject("");
				return;
			}
		}
		boolean pages = page(order, id, "folder6/" + id + ".html") && page(order, id, "folder4/" + id + ".html");
		out.writeObject(Integer.valueOf(0));
		out.writeObject(Integer.valueOf(0));
		out.writeObject(Integer.valueOf(0));
		out.writeObject(Integer.valueOf(pages ? 0 : -60));
		out.writeObject(id);
		out.writeObject("");
	}

	/** A %CUSTOMER% command after its header: list (5), delete (3), save (0). */
	public void customer(int cmd, String password, ObjectReader in, ObjectWriter out) throws IOException {
		File customers = new File(folder, "customers");
		if (cmd == 5) {
			out.writeObject(FileUtil.listFilesFiltered(customers.getPath(), false, false, true, false));
		}
		else if (cmd == 3) {
			File file = customerFile((String) in.readObject());
			out.writeObject(Integer.valueOf(file != null && file.delete() ? 0 : -50));
		}
		else if (cmd == 0) {
			OrderTotals record = new OrderTotals();
			record.readState(in);
			in.readObject();
			File file = customerFile(password);
			customers.mkdirs();
			out.writeObject(Integer.valueOf(file != null && write(record, file) ? 0 : -60));
		}
		else
			out.writeObject(Integer.valueOf(-63));
	}

	File customerFile(String name) {
		return name == null || name.length() == 0 || ! safe(name) ? null : new File(folder, "customers/" + name + ".db");
	}

	/** The stored order of that id, unprocessed or processed, or null. */
	File orderFile(String id) {
		if (id == null || ! safe(id))
			return null;
		for (int i = 0; i < 2; i++) {
			File file = new File(folder, "po" + i + "/" + id + ".db");
			if (file.exists())
				return file;
		}
		return null;
	}

	static boolean safe(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && ! name.startsWith(".");
	}

	static OrderTotals read(File file) {
		try (FileInputStream stream = new FileInputStream(file)) {
			OrderTotals order = new OrderTotals();
			order.readState(new ObjectReader(stream));
			return order;
		}
		catch (Exception ex) {
			return null;
		}
	}

	static boolean write(OrderTotals order, File file) {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			order.writeState(new ObjectWriter(stream));
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	/** Writes the order's page at path under the vendor's public folder. */
	boolean page(OrderTotals order, String id, String path) {
		try {
			File file = server.vendorFile(vendor, "folder1/" + vendor + "/" + path);
			try (PrintWriter html = new PrintWriter(file, "ISO-8859-1")) {
				html.println("<html><head><title>Order " + id + "</title></head><body>");
				html.println("<h1>Order " + id + "</h1>");
				html.println("<p>" + text(order.session.firstName) + " " + text(order.session.lastName) + "</p>");
				html.println("<table border=1><tr><th>Code</th><th>Description</th><th>Quantity</th><th>Price</th></tr>");
				for (int i = 0; i < order.items.size(); i++) {
					LineItem item = order.items.getAt(i);
					html.println("<tr><td>" + text(item.code) + "</td><td>" + text(item.description) + "</td><td>"
						+ item.quantity + "</td><td>" + FormatUtils.formatPrice(item.unitPrice) + "</td></tr>");
				}
				html.println("</table>");
				html.println("<p>Total: " + FormatUtils.formatPrice(order.totals.total) + " " + text(order.currency) + "</p>");
				html.println("</body></html>");
			}
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	/** One line per order: its id, the customer, the totals and its items, tab-separated. */
	boolean export(Vector ids, File file) {
		try (PrintWriter text = new PrintWriter(file, "ISO-8859-1")) {
			for (int i = 0; i < ids.size(); i++) {
				String id = (String) ids.elementAt(i);
				File stored = orderFile(id);
				OrderTotals order = stored != null ? read(stored) : null;
				if (order == null)
					continue;
				StringBuffer line = new StringBuffer(id);
				line.append('\t').append(text(order.session.firstName)).append('\t').append(text(order.session.lastName))
					.append('\t').append(text(order.session.email)).append('\t').append(order.totals.subtotal)
					.append('\t').append(order.totals.tax).append('\t').append(order.totals.shipping)
					.append('\t').append(order.totals.total);
				for (int j = 0; j < order.items.size(); j++) {
					LineItem item = order.items.getAt(j);
					line.append('\t').append(text(item.code)).append('\t').append(item.quantity);
				}
				text.print(line + "\r\n");
			}
			return true;
		}
		catch (IOException ex) {
			return false;
		}
	}

	static String text(Object value) {
		return value == null ? "" : value.toString().replace('\t', ' ').replace('\n', ' ');
	}
}
