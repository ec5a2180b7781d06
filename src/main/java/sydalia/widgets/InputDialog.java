package sydalia.widgets;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

public class InputDialog extends Dialog {

  Frame owner;

  Label messageLabel;

  TextField inputField;

  Button okButton, cancelButton;

  Checkbox checkbox;

  public InputDialog(Frame host, String title, String message,
      String checkboxLabel, String placeholder, String ok, String cancel) {

    super(host, title, true);

    owner = host;
    setLayout(null);
    // Creates the peer so insets() returns real border sizes before the absolute positions below
    // are worked out.
    addNotify();
    resize(insets().left + insets().right + 517, insets().top + insets().bottom + 208);

    messageLabel = new Label("Message");
    add(messageLabel);
    messageLabel.reshape(insets().left + 29, insets().top + 14, 459, 22);

    inputField = new TextField(45);
    add(inputField);
    inputField.reshape(insets().left + 29, insets().top + 52, 459, 26);

    okButton = new Button("OK");
    add(okButton);
    okButton.reshape(insets().left + 153, insets().top + 134, 90, 24);

    cancelButton = new Button("Cancel");
    add(cancelButton);
    cancelButton.reshape(insets().left + 288, insets().top + 134, 90, 24);

    checkbox = new Checkbox("");
    add(checkbox);
    checkbox.reshape(insets().left + 29, insets().top + 92, 459, 18);

    setResizable(false);
    messageLabel.setText(message);
    inputField.setText(placeholder);
    okButton.setLabel(ok);
    cancelButton.setLabel(cancel);
    checkbox.setLabel(checkboxLabel);

  }

  /**
   * Centres the dialog over its parent before showing it, then puts focus in the input field.
   */
  public synchronized void show() {
    Rectangle parentBounds = getParent().bounds();
    Rectangle dialogBounds = bounds();
    move(parentBounds.x + (parentBounds.width - dialogBounds.width) / 2, parentBounds.y
        + (parentBounds.height - dialogBounds.height) / 2);
    super.show();
    inputField.requestFocus();

  }

  /**
   * Wakes one thread waiting on this dialog's monitor.
   */
  public synchronized void release() {
    notify();
  }

  /**
   * Posts an ACTION_EVENT with key 0 for OK and 1 for Cancel. For example, typing abc with
   * the box ticked sends "abc\ttrue".
   */
  void finish(int choice) {
    // we pass a string that consists of 3 pieces: 1. the user input, 2. a tab
    // character 3. the flag telling if the box was checked
    String info = inputField.getText() + "\t";
    if (checkbox != null) {
      info += checkbox.getState();
    }
    else {
      info += false;
    }
    owner.postEvent(new Event(this, 0L, Event.ACTION_EVENT, 0, 0, choice, 0, info));
    hide();
    dispose();
  }

  public boolean handleEvent(Event event) {
    // Closing the window hides and disposes the dialog. Nothing is posted to the owner.
    if (event.id == Event.WINDOW_DESTROY) {
      hide();
      dispose();
      return true;
    }
    if (event.id == Event.ACTION_EVENT) {
      if (event.target == okButton) {
        finish(0);
        return true;
      }
      else if (event.target == cancelButton) {
        finish(1);
        return true;
      }
    }
    // The Enter key confirms as if OK were pressed.
    if (event.id == Event.KEY_PRESS && event.key == '\n') {
      finish(0);
      return true;
    }
    return super.handleEvent(event);
  }
}
