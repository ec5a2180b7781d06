package sydalia.maintenance;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;

import sydalia.applet.ConfiguredApplet;
import sydalia.order.SettingsStore;
import sydalia.util.FormatUtils;
import sydalia.widgets.ButtonDialog;
import sydalia.widgets.ChoiceDialog;
import sydalia.widgets.InfoFrame;

/**
 * The class is a button dialog window to change passwords
 * 
 */

public class PasswordDialog extends ButtonDialog {
  /**
   * Takes a supervisor and a processor password, each entered twice, validates them, asks for
   * confirmation and sends them to the host.
   */
  InfoFrame owner;
  ConfiguredApplet context;
  SettingsStore vendor;
  ChoiceDialog confirmDialog;

  Panel formPanel;
  TextField supervisorField, supervisorConfirmField;
  TextField processorField, processorConfirmField;
  Label supervisorLabel, processorLabel;
  Label supervisorConfirmLabel, processorConfirmLabel;
  Label firstHintLabel, secondHintLabel;

  public PasswordDialog(
      InfoFrame parent,
      ConfiguredApplet applet,
      SettingsStore store,
      String title,
      String btn1,
      String btn2,
      String btn3,
      boolean modal,
      boolean inputPanel) {

    super(parent, title, modal, btn1, btn2, btn3);

    owner = parent;
    context = applet;
    vendor = store;

    setLayout( new BorderLayout() );

    resize(376, 298);

    formPanel = new Panel();
    formPanel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.setLayout(null);
    add(formPanel);
    formPanel.reshape(-1, 0, 361, 276);
    supervisorField = new TextField(8);
    formPanel.add(supervisorField);
    supervisorField.reshape(247, 32, 90, 24);
    supervisorConfirmField = new TextField(8);
    formPanel.add(supervisorConfirmField);
    supervisorConfirmField.reshape(247, 66, 90, 24);
    processorField = new TextField(8);
    formPanel.add(processorField);
    processorField.reshape(247, 124, 90, 24);
    processorConfirmField = new TextField(8);
    formPanel.add(processorConfirmField);
    processorConfirmField.reshape(247, 160, 90, 24);
    supervisorLabel = new Label("Enter supervisor's new password:", Label.RIGHT);
    supervisorLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(supervisorLabel);
    supervisorLabel.reshape(17, 36, 226, 16);
    supervisorConfirmLabel = new Label("Confirm supervisor's new password:", Label.RIGHT);
    supervisorConfirmLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(supervisorConfirmLabel);
    supervisorConfirmLabel.reshape(8, 70, 235, 16);
    processorLabel = new Label("Enter processor's new password:", Label.RIGHT);
    processorLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(processorLabel);
    processorLabel.reshape(19, 130, 224, 16);
    processorConfirmLabel = new Label("Confirm processor's new password:", Label.RIGHT);
    processorConfirmLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(processorConfirmLabel);
    processorConfirmLabel.reshape(12, 166, 231, 16);
    firstHintLabel = new Label("*  Each field must be at least 8 characters");
    firstHintLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(firstHintLabel);
    firstHintLabel.reshape(23, 220, 294, 16);
    secondHintLabel = new Label("*  Each 'Confirm' must match its 'Enter' ");
    secondHintLabel.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
    formPanel.add(secondHintLabel);
    secondHintLabel.reshape(23, 242, 320, 16);

    supervisorField.setEchoCharacter('*');
    processorField.setEchoCharacter('*');
    supervisorConfirmField.setEchoCharacter('*');
    processorConfirmField.setEchoCharacter('*');

    // add components to the Dialog panel

    add("North", formPanel);
    // Re-adding formPanel at "North" moves it, so it is not added twice; the button panel and
    // message field go below it.
    add("Center", buttonPanel);
    add("South", textField);

    initialize();

    pack();
    show();

  }

  public synchronized void show() {

    // Centres the dialog over its parent. Example: parent at 100,100 of size 800x600 and dialog
    // 376x298 give x = 100 + (800-376)/2 = 312 and y = 100 + (600-298)/2 = 251.
    Rectangle parentBounds = getParent().bounds();
    Rectangle ownBounds = bounds();

    this.move(parentBounds.x + (parentBounds.width - ownBounds.width)/2, parentBounds.y + (parentBounds.height - ownBounds.height)/2);

    super.show();

  }

  public synchronized void wakeUp() {
    notify();
  }

  public void initialize() {
  }

  public boolean handleEvent(Event evt) {

    if (evt.id == Event.ACTION_EVENT && evt.target == confirmDialog) {
      onConfirmResult(evt);
      // Returns false after handling, so under the AWT event model the event still goes on to the
      // parent.
      return false;
    }
    else if (evt.id == Event.WINDOW_DESTROY) {
      hide();
      return true;
    }
    else {
      return super.handleEvent(evt);
    }

  }

/**
 * Also closes a pending confirm dialog, so it doesn't outlive this one.
 */
public void closeDialog() {
	if (confirmDialog != null) {
		confirmDialog.close();
	}
	super.closeDialog();
}

  public void onSecondAction() {

  	// Verify that saving is wanted

    if (validateInput()) {
    	// The confirm dialog is shown only after all four fields pass validation.
    	if (confirmDialog == null) {
			confirmDialog = new ChoiceDialog(owner, "Confirm", false, "To save the change?", this);
		}
	  	else
			confirmDialog.show(true);
      }
    }

  public void onConfirmResult(Event evt) {
    confirmDialog.close();

    // Answer 0 saves and closes whatever the result. A failure is reported on the owner frame,
    // since this dialog is gone.
    if (((Integer)evt.arg).intValue() == 0) {
      savePassword();

      // Calls the superclass directly because the confirm dialog was already closed above.
      super.closeDialog();
    }
    else
      closeDialog();
  }

  public boolean savePassword() {

    onShow();

    boolean status = true;

    // Both passwords are trimmed, upper-cased and joined into one string. Example: "abcdefgh" and
    // "ijklmnop" give "ABCDEFGHIJKLMNOP".
    String password = supervisorField.getText().trim().toUpperCase() + processorField.getText().trim().toUpperCase();

    int ret = -1;
    // ret stays -1 when GENERAL "22" isn't "1", which is reported as not saved.
    if (context.config.getString("GENERAL", "22", "1").equals("1")) {
      ret = vendor.changePassword(context.getHost(), password);
    }

    if (ret != 0) {
      owner.setText("Password not saved! status = " + String.valueOf(ret));

      status = false;
    }

    return status;

  }

  /**
   * Checks run in order and stop at the first failure, whose message is shown. Lengths and
   * comparisons use the trimmed text, case-sensitively.
   */
  public boolean validateInput() {
    String supervisor = supervisorField.getText().trim();
    String processor = processorField.getText().trim();
    String supervisorConfirm = supervisorConfirmField.getText().trim();
    String processorConfirm = processorConfirmField.getText().trim();

    if (FormatUtils.isBlank(supervisor) || FormatUtils.isBlank(supervisorConfirm) ||
        FormatUtils.isBlank(processor) || FormatUtils.isBlank(processorConfirm)
       ) {
      setMessage("All fields must be filled");
      return false;
    }
    else if (supervisor.length() < 8 || supervisorConfirm.length() < 8 ||
             processor.length() < 8 || processorConfirm.length() < 8 ) {
      setMessage("Passwords must be at least 8 characters");
      return false;
    }
    else if (!supervisor.equals(supervisorConfirm)) {
      setMessage("The first 'Confirm' does not match its 'Enter'");
      return false;
    }
    else if (!processor.equals(processorConfirm)) {
      setMessage("The second 'Confirm' does not match its 'Enter'");
        return false;
    }
    else if (supervisor.equals(processor)) {
      setMessage("Supervisor and processor passwords must differ");
      return false;
    }

    return true;

  }

}
