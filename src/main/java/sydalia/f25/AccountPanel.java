/*
 * An AWT form panel for editing one account's settings and its provider's contact details, with
 * every component placed at fixed coordinates. populate copies values from a SettingsStore and a
 * ProviderOptions into the fields. collect checks the fields in a fixed order, normalizes some of
 * the text and writes it back into the given objects, returning the first error message or null.
 * handleEvent moves keyboard focus through the sixteen text fields listed in inputFields and wraps
 * at both ends. The static lastPartition carries the partition text from the last successful
 * collect into the partition field of every panel built afterwards.
 */
package sydalia.f25;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.util.Date;

import sydalia.order.Address;
import sydalia.order.ProviderOptions;
import sydalia.order.SettingsStore;
import sydalia.order.ShopperStyle;

public class AccountPanel extends Panel
{
	/**
	 * Shared by all AccountPanel instances: the constructor copies it into partitionField, and
	 * collect overwrites it only after every check has passed.
	 */
	public static String lastPartition = "Default";
	static public String defaultName = "Default";

	/**
	 * Groups flatFee and percentage so that at most one plan type can be selected; both start
	 * unselected.
	 */
	CheckboxGroup planGroup;

	Label folderLabel;
	TextField folderField;
	Label companyLabel;
	TextField companyField;
	Label homeLabel;
	TextField homeField;
	Label dataPathLabel;
	TextField dataPathField;
	Label portLabel;

	TextField portField;
	Label streetLabel;
	TextField streetField;
	Label cityLabel;
	TextField cityField;
	Label stateLabel;
	TextField stateField;
	Label zipLabel;
	TextField zipField;
	Label countryLabel;
	TextField countryField;
	Label phoneLabel;
	TextField phoneField;
	Label faxLabel;
	TextField faxField;
	Label emailLabel;
	TextField emailField;
	Checkbox javaPlatinum;
	Checkbox javaGold;
	Checkbox searchEngine;
	Label shopperStyleLabel;
	Checkbox cgiPlatinum;
	Checkbox cgiGold;
	Checkbox otherCheck;
	Label planTypeLabel;

	Checkbox flatFee;
	Checkbox percentage;
	Label serviceLengthLabel;
	TextField serviceLengthField;
	Label javaLabel;
	Label cgiLabel;
	Label startDateLabel;
	TextField startDateField;
	TextArea notesArea;
	Label currencyLabel;
	TextField currencyField;
	Label partitionLabel;
	TextField partitionField;

	/**
	 * Must equal the number of assignments in initInputFields. handleEvent uses it for wrapping,
	 * and adding a field without raising it overflows inputFields.
	 */
	static final int FIELD_COUNT = 16;
	/**
	 * Focus order used by handleEvent. partitionField and notesArea are not in it, so Tab and
	 * arrow navigation skip them.
	 */
	Component inputFields[] = new Component[FIELD_COUNT];

public AccountPanel()
{
	super();
	// With no layout manager, each component keeps the bounds set by its reshape call, so moving
	// or resizing one means editing its coordinates by hand within the 534 by 326 panel.
	setLayout(null);
	resize(534, 326);
	planGroup = new CheckboxGroup();

	folderLabel = new Label("Folder Name", Label.RIGHT);
	folderLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(folderLabel);
	folderLabel.reshape(5, 13, 77, 13);
	folderField = new TextField(23);
	folderField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(folderField);
	folderField.reshape(91, 13, 196, 20);

	companyLabel = new Label("Company", Label.RIGHT);
	companyLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(companyLabel);
	companyLabel.reshape(7, 55, 77, 13);
	companyField = new TextField(52);
	companyField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(companyField);
	companyField.reshape(91, 55, 436, 20);

	homeLabel = new Label("Home Page", Label.RIGHT);
	homeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(homeLabel);
	homeLabel.reshape(5, 34, 77, 13);
	homeField = new TextField(23);
	homeField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(homeField);
	homeField.reshape(91, 34, 196, 20);
	dataPathLabel = new Label("Data Path", Label.RIGHT);
	dataPathLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(dataPathLabel);
	dataPathLabel.reshape(296, 34, 63, 13);
	dataPathField = new TextField(19);
	dataPathField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(dataPathField);
	dataPathField.reshape(368, 34, 159, 20);
	portLabel = new Label("Port Number:", Label.RIGHT);
	portLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(portLabel);
	portLabel.reshape(329, 13, 91, 13);

	portField = new TextField(10);
	portField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(portField);
	portField.reshape(443, 13, 84, 20);
	streetLabel = new Label("Street:", Label.RIGHT);
	streetLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(streetLabel);
	streetLabel.reshape(5, 76, 77, 13);
	streetField = new TextField(52);
	streetField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(streetField);
	streetField.reshape(91, 76, 436, 20);
	cityLabel = new Label("City:", Label.RIGHT);
	cityLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(cityLabel);
	cityLabel.reshape(5, 98, 77, 13);
	cityField = new TextField(23);
	cityField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(cityField);
	cityField.reshape(91, 98, 196, 19);
	stateLabel = new Label("State/Prov.", Label.RIGHT);
	stateLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(stateLabel);
	stateLabel.reshape(5, 119, 77, 13);
	stateField = new TextField(23);
	stateField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(stateField);
	stateField.reshape(91, 119, 196, 19);
	zipLabel = new Label("Zip:", Label.RIGHT);
	zipLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(zipLabel);
	zipLabel.reshape(294, 117, 28, 13);
	zipField = new TextField(6);
	zipField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(zipField);
	zipField.reshape(329, 117, 56, 20);
	countryLabel = new Label("Country:", Label.RIGHT);
	countryLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(countryLabel);
	countryLabel.reshape(392, 117, 56, 13);
	countryField = new TextField(7);
	countryField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(countryField);
	countryField.reshape(464, 117, 63, 20);
	phoneLabel = new Label("Phone:", Label.RIGHT);
	phoneLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(phoneLabel);
	phoneLabel.reshape(5, 140, 77, 13);
	phoneField = new TextField(23);
	phoneField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(phoneField);
	phoneField.reshape(91, 140, 196, 19);
	faxLabel = new Label("Fax:", Label.RIGHT);
	faxLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(faxLabel);
	faxLabel.reshape(324, 140, 35, 13);
	faxField = new TextField(19);
	faxField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(faxField);
	faxField.reshape(368, 140, 159, 19);
	emailLabel = new Label("Email:", Label.RIGHT);
	emailLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(emailLabel);
	emailLabel.reshape(5, 161, 77, 13);
	emailField = new TextField(52);
	emailField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(emailField);
	emailField.reshape(91, 161, 436, 19);
	javaPlatinum = new Checkbox("Platium");
	javaPlatinum.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(javaPlatinum);
	javaPlatinum.reshape(203, 184, 56, 16);
	javaGold = new Checkbox("Gold");
	javaGold.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(javaGold);
	javaGold.reshape(147, 184, 49, 16);
	searchEngine = new Checkbox("Search Engine");
	searchEngine.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(searchEngine);
	searchEngine.reshape(5, 229, 161, 16);
	shopperStyleLabel = new Label("Shopper Style", Label.RIGHT);
	shopperStyleLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(shopperStyleLabel);
	shopperStyleLabel.reshape(5, 197, 77, 16);
	cgiPlatinum = new Checkbox("Platium");
	cgiPlatinum.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(cgiPlatinum);
	cgiPlatinum.reshape(203, 206, 56, 16);
	cgiGold = new Checkbox("Gold");
	cgiGold.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(cgiGold);
	cgiGold.reshape(147, 206, 49, 16);
	otherCheck = new Checkbox("Other");
	otherCheck.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(otherCheck);
	otherCheck.reshape(203, 229, 77, 16);
	planTypeLabel = new Label("Plan Type", Label.RIGHT);
	planTypeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(planTypeLabel);
	planTypeLabel.reshape(7, 249, 77, 13);

	flatFee = new Checkbox("Flat Fee", planGroup, false);
	flatFee.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(flatFee);
	flatFee.reshape(95, 249, 77, 13);
	percentage = new Checkbox("Percentage", planGroup, false);
	percentage.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(percentage);
	percentage.reshape(203, 249, 112, 13);
	serviceLengthLabel = new Label("Service Length (month)", Label.RIGHT);
	serviceLengthLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(serviceLengthLabel);
	serviceLengthLabel.reshape(294, 205, 152, 16);
	serviceLengthField = new TextField(7);
	serviceLengthField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(serviceLengthField);
	serviceLengthField.reshape(464, 205, 63, 19);
	javaLabel = new Label("Java-->");
	this.add(javaLabel);
	javaLabel.reshape(95, 184, 45, 13);
	cgiLabel = new Label("CGI-->");
	this.add(cgiLabel);
	cgiLabel.reshape(95, 206, 45, 13);
	startDateLabel = new Label("Start Date", Label.RIGHT);
	this.add(startDateLabel);
	startDateLabel.reshape(273, 184, 112, 16);
	startDateField = new TextField(15);
	this.add(startDateField);
	startDateField.reshape(399, 184, 128, 19);

	notesArea = new TextArea(2, 61);
	this.add(notesArea);
	notesArea.reshape(16, 278, 511, 44);

	currencyLabel = new Label("Currency", Label.RIGHT);
	currencyLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(currencyLabel);
	currencyLabel.reshape(327, 228, 119, 16);

	currencyField = new TextField(7);
	currencyField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(currencyField);
	currencyField.reshape(464, 226, 63, 19);

	partitionLabel = new Label("Public Partition", Label.RIGHT);
	partitionLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(partitionLabel);
	partitionLabel.reshape(324, 249, 98, 20);

	partitionField = new TextField(11);
	partitionField.setFont(new Font("Dialog", Font.PLAIN, 10));
	this.add(partitionField);
	partitionField.reshape(429, 247, 98, 20);
	// Seeds the field from the last successful collect, so a new panel repeats the previous
	// partition.
	partitionField.setText(lastPartition);
	//inner initialization
	initInputFields();
}

/**
 * Fills inputFields in focus order, then makes notesArea read-only and hides it until setNotes is
 * given text.
 */
private void initInputFields()
{
	int i = 0;
	inputFields[i++] = folderField;
	inputFields[i++] = portField;
	inputFields[i++] = homeField;
	inputFields[i++] = dataPathField;
	inputFields[i++] = companyField;
	inputFields[i++] = streetField;
	inputFields[i++] = cityField;
	inputFields[i++] = stateField;
	inputFields[i++] = zipField;
	inputFields[i++] = countryField;
	inputFields[i++] = phoneField;
	inputFields[i++] = faxField;
	inputFields[i++] = emailField;
	inputFields[i++] = startDateField;
	inputFields[i++] = serviceLengthField;
	inputFields[i++] = currencyField;
	notesArea.setEditable(false);
	notesArea.hide();
}

/**
 * A null argument hides the notes area but leaves its previous text in place. Any other string,
 * including an empty one, replaces the text and shows the area.
 */
public void setNotes(String text)
{
	if (text == null)
	{
		notesArea.hide();
	} else
	{
		notesArea.setText(text);
		notesArea.show();
	}
}

public boolean handleEvent(Event evt)
{
	// Key 13 is Enter. The single | evaluates every test, with the same result as ||.
	if ((evt.id == Event.ACTION_EVENT | evt.id == Event.KEY_ACTION | evt.id == Event.KEY_PRESS))
	{
		int i = 0;
		// Finds the index of the event's target in inputFields. When the target is not one of
		// them, i ends at FIELD_COUNT, which is 16.
		for (; i < FIELD_COUNT && evt.target != inputFields[i]; ++i)
		{
		}
		// Shift-Tab or Up moves focus backwards. From index 0 it wraps to 15 (currencyField). From
		// an unlisted target, i = 16 becomes 15, so focus also lands on currencyField.
		if ((evt.key == Event.TAB && evt.modifiers == Event.SHIFT_MASK) || (evt.key == Event.UP))
		{
			--i;
			if (i < 0) i = FIELD_COUNT - 1;
			inputFields[i].requestFocus();
			return true;
		} else
		{
			// Any ACTION_EVENT, Tab, Down or Enter moves focus forward. From 15 it wraps to 0, and
			// for an unlisted target i = 16 becomes 17 and is reset to 0, giving folderField
			// focus. Returning true consumes the event.
			if (evt.id == Event.ACTION_EVENT | (evt.key == Event.TAB)
				| (evt.key == Event.DOWN)
				| (evt.key == 13))
			{
				++i;
				if (i >= FIELD_COUNT) i = 0;
				inputFields[i].requestFocus();
				return true;
			}
		}
	}
	// Other keys and event types fall through to the default Panel handling.
	return super.handleEvent(evt);
}
// fill up the form with data given
// by parameters
public void populate(SettingsStore theAccount, ProviderOptions theProvider)
{
	// Each getSetting call passes a default of the type it casts to. A stored value of another
	// type under one of these keys throws ClassCastException and stops population partway. The
	// port is read through getPort, although collect writes it under key "2".
	folderField.setText((String) theAccount.getSetting("1", ""));
	portField.setText(String.valueOf(theAccount.getPort()));
	homeField.setText((String) theAccount.getSetting("5", ""));
	dataPathField.setText((String) theAccount.getSetting("6", ""));
	emailField.setText((String) theAccount.getSetting("7", ""));

	// The address parts are read here as separate provider options, while collect stores them
	// together as one Address through setAddress.
	companyField.setText(theProvider.getOption("1", ""));
	streetField.setText(theProvider.getOption("4", ""));
	cityField.setText(theProvider.getOption("6", ""));
	stateField.setText(theProvider.getOption("7", ""));
	zipField.setText(theProvider.getOption("8", ""));
	countryField.setText(theProvider.getOption("9", ""));
	phoneField.setText(theProvider.getOption("2", ""));
	faxField.setText(theProvider.getOption("3", ""));

	// setBoxes here and ShopperStyle.toCode in collect take the six checkboxes in the same order,
	// so a change to one call's order must be matched in the other.
	ShopperStyle.setBoxes((String) theAccount.getSetting("3", ""), javaGold, cgiGold, javaPlatinum, cgiPlatinum, searchEngine, otherCheck);
	// 'T' checks percentage and 'M' checks flatFee. Any other code, including the blank default,
	// leaves both plan boxes unchecked.
	char fee = ((Character) theAccount.getSetting("8", new Character(' '))).charValue();
	if (fee == 'T')
	{
		percentage.setState(true);
	} else
	{
		percentage.setState(false);
	}
	if (fee == 'M')
	{
		flatFee.setState(true);
	} else
	{
		flatFee.setState(false);
	}
	// Without a stored date, the field shows the current time in GMT form.
	Date theDate = (Date) theAccount.getSetting("9", new Date());
	startDateField.setText(theDate.toGMTString());

	Integer serviceLength = (Integer) theAccount.getSetting("11", new Integer(0));
	serviceLengthField.setText(serviceLength.toString());
	currencyField.setText((String) theAccount.getSetting("12", "usd"));
	// Focus starts on the first entry of the inputFields order.
	folderField.requestFocus();
}

// stores the form into the given objects; returns an error message,
// or null when every required field is filled in
public String collect(SettingsStore targetAccount, ProviderOptions targetProvider)
{
	// Checks run in a fixed order and stop at the first failure. Every setting or option put
	// before that point stays written in the targets, so a failed call can leave them partly
	// updated.
	String tmpS = folderField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Folder name";
	// Folder, home page and data path are lowercased and written back into their fields, so the
	// form shows exactly what was stored.
	tmpS = tmpS.toLowerCase();
	folderField.setText(tmpS);
	targetAccount.putSetting("1", tmpS);

	Integer tmpInt = null;
	try
	{
		// The port text is not trimmed, so " 80" or an empty field throws NumberFormatException
		// and returns the port message.
		tmpInt = new Integer(portField.getText());
	} catch (Exception e)
	{
		return "Must fill in port number";
	}
	targetAccount.putSetting("2", tmpInt);

	tmpS = homeField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Home Page URL";
	tmpS = tmpS.toLowerCase();
	homeField.setText(tmpS);
	targetAccount.putSetting("5", tmpS);

	tmpS = dataPathField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Data Path URL";
	tmpS = tmpS.toLowerCase();
	// The earlier empty check keeps charAt(length - 1) in range. A path not ending in a slash or
	// backslash gets "/" appended, so "Web/Data" is stored as "web/data/".
	if ((tmpS.charAt(tmpS.length() - 1) != '/') && (tmpS.charAt(tmpS.length() - 1) != '\\'))
	{
		tmpS = tmpS + "/";
	}
	dataPathField.setText(tmpS);
	targetAccount.putSetting("6", tmpS);

	tmpS = companyField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Company name";
	targetProvider.putOption("1", tmpS);

	// Street, city, state, zip and country are gathered into one Address, which reaches
	// targetProvider only after all five pass.
	Address address = new Address();
	tmpS = streetField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Street name";
	address.line1 = tmpS;

	tmpS = cityField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in City name";
	address.city = tmpS;

	tmpS = stateField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in State/Province";
	address.state = tmpS;

	tmpS = zipField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Zip code";
	address.postalCode = tmpS;

	tmpS = countryField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Country";
	address.country = tmpS;

	targetProvider.setAddress(address);

	tmpS = phoneField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Phone number";
	targetProvider.putOption("2", tmpS);

	tmpS = faxField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Fax number";
	targetProvider.putOption("3", tmpS);

	// Email has no required check: it is trimmed and stored even when empty.
	tmpS = emailField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	targetAccount.putSetting("7", tmpS);

	tmpS = ShopperStyle.toCode(javaGold, cgiGold, javaPlatinum, cgiPlatinum, searchEngine, otherCheck);
	targetAccount.putSetting("3", tmpS);

	// When neither plan box is selected, key "8" is not written and the target keeps whatever
	// value it already held. The group prevents both boxes from being selected.
	if (percentage.getState())
	{
		targetAccount.putSetting("8", new Character('T'));
	}
	if (flatFee.getState())
	{
		targetAccount.putSetting("8", new Character('M'));
	}
	tmpS = startDateField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Start date";

	Date theDate = null;
	try
	{
		// Date(String) throws IllegalArgumentException on text it cannot parse, and the catch
		// turns that into the error message.
		theDate = new Date(tmpS);
	} catch (Exception e)
	{
		return "Invalid Start date";
	}
	targetAccount.putSetting("9", theDate);
	targetAccount.putSetting("10", new Date(tmpS));

	tmpS = serviceLengthField.getText();
	int tmpI;
	// Non-numeric or empty text counts as 0 months, so only a parsed negative number is rejected:
	// "abc" stores 0, while "-3" returns the error.
	try
	{
		tmpI = new Integer(tmpS).intValue();
	} catch (Exception e)
	{
		tmpI = 0;
	}
	if (tmpI < 0)
		return "Invalid Service length";
	targetAccount.putSetting("11", new Integer(tmpI));

	tmpS = currencyField.getText();
	if (tmpS != null)
		tmpS = tmpS.trim();
	if (tmpS == null || tmpS.length() == 0)
		return "Must fill in Currency";
	targetAccount.putSetting("12", tmpS);

	// Reached only after every check passes. The partition text is kept untrimmed in the shared
	// static rather than in either target object.
	lastPartition = partitionField.getText();
	return null;
}
}
