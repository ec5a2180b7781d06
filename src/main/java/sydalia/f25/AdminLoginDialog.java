package sydalia.f25;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import sydalia.io.NetClient;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.InfoFrame;

/**
 * Administrator login dialog. It shows itself when built, lets the server check the login
 * (command 7 on %VENDOR%, the administrator's own), and posts the result to its parent as an
 * action event with a String argument: "2\tuser\tpassword\tserver\tport" when the server
 * accepted the login, "1" when it refused it or could not be reached, "0" when the dialog was
 * cancelled or closed. It then disposes of itself.
 */
public class AdminLoginDialog extends ButtonDialog {
	/** The administrator's login check, answered by the header's Integer: 0 ok, -1 wrong user or password. */
	static final int CMD_LOGIN = 7;

	Frame parent;
	Panel inputPanel;
	TextField userField;
	TextField passwordField;
	TextField serverField;
	TextField portField;
	/** "0" until the server accepted ("2") or refused ("1") the login. */
	String loginStatus = "0";
	boolean posted = false;

	/**
	 * @param parent		receives the status event
	 * @param title			window title
	 * @param text			message shown at first (null for the default prompt)
	 * @param ok			label of the submit button
	 * @param cancel		label of the cancel button
	 * @param modal			passed on to ButtonDialog
	 * @param includeCancel	whether the cancel button is shown
	 * @param user			prefilled user name
	 * @param server		prefilled server host
	 * @param port			prefilled server port
	 * @param serverEditable	whether the server and port fields can be edited
	 */
	public AdminLoginDialog(Frame parent, String title, String text, String ok, String cancel,
			boolean modal, boolean includeCancel, String user, String server, int port,
			boolean serverEditable) {
		super(parent, title, modal, null, ok, includeCancel ? cancel : null);
		this.parent = parent;

		setLayout(new BorderLayout());
		inputPanel = new Panel();
		inputPanel.setLayout(new GridLayout(4, 2, 5, 5));

		userField = new TextField(user != null ? user : "", 20);
		passwordField = new TextField(20);
		passwordField.setEchoCharacter('*');
		serverField = new TextField(server != null ? server : "", 20);
		serverField.setEditable(serverEditable);
		portField = new TextField(String.valueOf(port), 6);
		portField.setEditable(serverEditable);

		addRow("User:", userField);
		addRow("Password:", passwordField);
		addRow("Server:", serverField);
		addRow("Port:", portField);

		if (serverEditable) {
			focusOrder = new Component[] { userField, passwordField, serverField, portField };
		} else {
			focusOrder = new Component[] { userField, passwordField };
		}

		add("North", inputPanel);
		add("Center", buttonPanel);
		add("South", textField);
		setResizable(false);
		setMessage(text != null ? text : "Enter the password and click <" + ok + "> to login");
		pack();
		show();
	}

	void addRow(String name, TextField field) {
		Label label = new Label(name, Label.RIGHT);
		label.setFont(new Font("Dialog", Font.PLAIN, 10));
		inputPanel.add(label);
		inputPanel.add(field);
	}

	public synchronized void show() {
		move(75, 75);
		super.show();
		passwordField.requestFocus();
	}

	/**
	 * Enter in any field submits.
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target instanceof TextField) {
			onSecondAction();
			return true;
		}
		return super.action(evt, arg);
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY) {
			closeDialog();
			return true;
		}
		return super.handleEvent(evt);
	}

	/**
	 * Posts the status once, then hides and disposes of the dialog.
	 */
	public void closeDialog() {
		if (!posted) {
			posted = true;
			if (loginStatus.equals("0"))
				showStatus("Cancel");
			parent.postEvent(new Event(this, Event.ACTION_EVENT, new String(loginStatus)));
		}
		super.closeDialog();
	}

	/**
	 * Submit: a blank field keeps the dialog open; otherwise the server's answer closes it.
	 */
	public void onSecondAction() {
		String user = userField.getText().trim();
		String password = passwordField.getText();
		String server = serverField.getText().trim();
		int port;
		if (user.length() == 0 || password.length() == 0 || server.length() == 0) {
			setMessage("All fields must be filled");
			passwordField.requestFocus();
			return;
		}
		try {
			port = Integer.parseInt(portField.getText().trim());
		} catch (Exception e) {
			setMessage("Invalid port number");
			portField.requestFocus();
			return;
		}

		setMessage("Connecting to server...");
		int rc = checkLogin(user, password, server, port);
		if (rc == 0) {
			loginStatus = "2\t" + user + "\t" + password + "\t" + server + "\t" + port;
			setMessage("Login passed, Initializing...");
		} else {
			String failureText;
			if (rc == -1)
				failureText = "Login failed, double check your password.";
			else
				failureText = "Server is down, please try again later (" + rc + ")";
			setMessage(failureText);
			showStatus(failureText);
			loginStatus = "1";
		}
		closeDialog();
	}

	/**
	 * Asks the server to check the login.
	 *
	 * @return 0 accepted, -1 wrong user or password, else a connection or server error
	 */
	int checkLogin(String user, String password, String server, int port) {
		NetClient conn = new NetClient(server, port, user, password);
		int rc = conn.connect();
		if (rc == 0) {
			rc = conn.sendCommand(CMD_LOGIN, "%VENDOR%");
			conn.disconnect();
		}
		return rc;
	}

	void showStatus(String text) {
		if (parent instanceof InfoFrame)
			((InfoFrame) parent).setText(text);
	}
}
