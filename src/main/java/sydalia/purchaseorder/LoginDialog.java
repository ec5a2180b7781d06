package sydalia.purchaseorder;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import sydalia.applet.ConfiguredApplet;
import sydalia.order.SettingsStore;
import sydalia.util.FormatUtils;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.InfoFrame;

/****************
*	Popup dialog class that prompts for the supervisor and processor
*	passwords and validates them with the server.
*/
public class LoginDialog extends ButtonDialog
{
	TextField supervisorField, processorField;
	Panel inputPanel;
	/**
	 * "0" means no attempt or cancelled, "1" means the server refused or failed, "2" means passed,
	 * and "3" means a field was blank.
	 */
	String loginStatus = "0";
	InfoFrame parent;
	ConfiguredApplet applet;
	SettingsStore vendor;

/****************
*	Dialog constructor
*/
public LoginDialog(InfoFrame parent, ConfiguredApplet applet, SettingsStore vendor, String title, String btn1, String btn2, String btn3, boolean modal, boolean includeCancel)
{
	super(parent, title, modal, btn1, btn2, btn3);
	this.parent = parent;
	this.applet = applet;
	this.vendor = vendor;

	Label supervisorLabel, processorLabel;
	// The two rows are 24 pixels apart, starting at 49.
	int currentTop = 49;

	setLayout(new BorderLayout());
	resize(400, 200);
	inputPanel = new Panel();
	inputPanel.setLayout(null);
	inputPanel.reshape(5, 0, 300, 140);
	add(inputPanel);
	supervisorLabel = new Label("Enter supervisor Password: ", Label.LEFT);
	supervisorLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	supervisorLabel.reshape(10, currentTop, 180, 16);
	inputPanel.add(supervisorLabel);
	supervisorField = new TextField(15);
	supervisorField.reshape(200, currentTop, 80, 24);
	inputPanel.add(supervisorField);
	supervisorField.setEchoCharacter('*');

	currentTop += 24;
	processorLabel = new Label("Enter processor  Password: ", Label.LEFT);
	processorLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	processorLabel.reshape(10, currentTop, 180, 16);
	inputPanel.add(processorLabel);
	processorField = new TextField(15);
	processorField.reshape(200, currentTop, 80, 24);
	inputPanel.add(processorField);
	processorField.setEchoCharacter('*');

	add("North", inputPanel);
	add("Center", buttonPanel);
	add("South", textField);
	setResizable(false);
	setMessage("Enter passwords and click <SUBMIT> to login");
	pack();
	show();
}

/****************
*	Ensures that the dialog is in view and that the supervisorField has
*	the input focus.
*/
public synchronized void show()
{
	move(75,75);
	supervisorField.requestFocus();
	super.show();
}

/****************
*	Moves the focus to the processorField on TAB or DOWN and submits
*	the login on ENTER.
*/
public boolean keyDown(Event event,int key)
{
	switch(key) {
	case Event.TAB:
	case Event.DOWN:
		processorField.requestFocus();
		return true;
	case Event.ENTER:
		onSecondAction();
		return true;
	default:
		return false;
	}
}

/****************
*	Closes the dialog when its window is destroyed, posting the login
*	status back to the parent.
*/
public boolean handleEvent(Event event)
{
	if(event.id == Event.WINDOW_DESTROY) {
		closeDialog();
		return true;
	} else
		return super.handleEvent(event);
}

public void closeDialog() {
	if(loginStatus.equals("0"))
		parent.setText("Cancel");
	// As an ACTION_EVENT, the status reaches the parent through action() with a String argument.
	parent.postEvent(new Event(this, Event.ACTION_EVENT, new String(loginStatus)));
	super.closeDialog();
}

public void onSecondAction() {
	// Authenticate the values provided in the dialog
	if(authenticate())  {
		loginStatus = "2";
		closeDialog();
	} else {
		// A blank field ("3") keeps the dialog open for another try. A server refusal ("1") closes
		// it so the parent can re-enable its login button.
		if(!loginStatus.equals("3")) {
			closeDialog();
		}
	}
	supervisorField.requestFocus();
}

/****************
*	Checks that both passwords were entered and logs in to the server
*	with them.
*	
*	@return true if the login passed
*/
public boolean authenticate() {
	boolean passedTests = true;

	setMessage("Looking for server...");
	String host = applet.getHost();
	setMessage("Server found, validating password...");
	if(fieldsFilled()) {
		setMessage("Connecting to server...");
		// Both codes are trimmed and uppercased, so the password ignores case. For example, "ab
		// " and "cd" give "ABCD".
		vendor.password = supervisorField.getText().trim().toUpperCase() + processorField.getText().trim().toUpperCase();
		int loginResult = vendor.checkLogin(host);
		// 0 means success and -1 means a wrong password. Any other value is shown as a server
		// error code.
		if (loginResult != 0) {
			String failureText;
			if (loginResult == -1) {
				failureText = "Login failed, double check your password.";
			} else {
				failureText = "Server is down, please try again later (" + loginResult + ")";
			}
			parent.setText(failureText);
			setMessage(failureText);
			loginStatus = "1";
			return false;
		}
		setMessage("Login passed, Initializing...");
	} else {
		loginStatus = "3";
		parent.setText("Password validation failed!");
		return false;
	}

	return passedTests;
}

public boolean fieldsFilled() {
	String supervisorCode = supervisorField.getText().trim();
	String processorCode = processorField.getText().trim();
		
	// Both codes must be non-blank after trimming. Otherwise the status becomes "3" and no server
	// call is made.
	if(!FormatUtils.isBlank(supervisorCode) && !FormatUtils.isBlank(processorCode)) {
		return true;
	} else {
		setMessage("All fields must be filled");
		return false;
	}
}

public void closeDialog2() {
	hide();
	dispose();
}

}
