/*
 * Shows a non-blocking dialog with a message above a row of choices, either text buttons or
 * ImageButtons, and reports the choice to a target component. Each constructor builds the choice
 * panel first, which also fills options, then layoutDialog stores the target, places the message
 * and the panel, and shows the window. action later matches the clicked component against options
 * and posts its index.
 */
package sydalia.f1;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.util.Vector;

public class OptionDialog extends Dialog
{
  private int selected = -1;
  private Vector options;
  private Component target;

  public OptionDialog(Frame parent,
                      String title,
                      boolean modal,
                      String message,
                      Component target) {
    super(parent, title, false);
    Panel p = createButtonPanel(defaultLabels);
    layoutDialog(parent, title, modal, message, target, p);
  }

  public OptionDialog(Frame parent,
                      String title,
                      boolean modal,
                      String message,
                      Component target,
                      Image[] images) {
    super(parent, title, false);
    Panel p = createImagePanel(images);
    layoutDialog(parent, title, modal, message, target, p);
  }

  public OptionDialog(Frame parent,
                      String title,
                      boolean modal,
                      String message,
                      Component target,
                      String labels[]) {
    super(parent, title, false);
    Panel p = createButtonPanel(labels);
    layoutDialog(parent, title, modal, message, target, p);
  }

  /**
   * Matches by identity: clicking the second button posts an ACTION_EVENT from this dialog whose
   * argument is Integer 1, then closes the dialog. Nothing is posted when there is no target or no
   * choices.
   */
  public boolean action(Event event, Object arg) {
    boolean handled = false;
    if (target != null && options != null) {
      for (int i=0; i < options.size(); i++) {
        if (event.target == options.elementAt(i)) {
          handled = true;
          target.postEvent(new Event(this, Event.ACTION_EVENT,
                                     new Integer(i)));
          close();
        }
      }
    }
    return handled;
  }

  public void close() {
    hide();
    dispose();
  }

  private void layoutDialog(Frame parent,
                            String title,
                            boolean modal,
                            String message,
                            Component target,
                            Panel p) {
    int height = 100;

    /* Store off target for event posting */
    this.target = target;

    /* Set layout */
    this.setLayout(new BorderLayout(10, 30));
    Component c;
    // A newline in the message switches to a read-only TextArea and adds 250 pixels, giving a
    // height of 350; a single line uses a Label and gives a height of 130.
    int nlPosition = message.indexOf('\n');
    if (nlPosition >= 0) {
      c = new TextArea(message);
      ((TextArea) c).setEditable(false);
      height += 250;
    }
    else {
      c = new Label(message);
      this.add(BorderLayout.NORTH, c);
      height += 30;
    }
    this.add(BorderLayout.NORTH, c);
    this.add(BorderLayout.SOUTH, p);
    // Width is fixed at 550 and the window is placed at 50, 200.
    this.reshape(50, 200, 550, height);
    this.show();
  }

  private Panel createButtonPanel(String[] labels) {
    Panel p = null;
    // An empty array leaves both the panel and options null, so action finds nothing to report.
    if (labels.length > 0) {
      p = new Panel();
      p.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));

      /* Create buttons */
      options = new Vector(labels.length);
      for (int i=0; i < labels.length; i++) {
        Button b = new Button(labels[i]);
        options.addElement(b);
        p.add(b);
      }
    }
    return p;
  }

  private Panel createImagePanel(Image[] images) {
    Panel p = null;
    if (images.length > 0) {
      p = new Panel();
      p.setLayout(new FlowLayout());

      /* Create ImageButton */
      options = new Vector(images.length);
      for (int i=0; i < images.length; i++) {
        ImageButton b = new ImageButton(images[i]);
        options.addElement(b);
        p.add(b);
      }
    }
    return p;
  }

  /**
   * Field initializers run before the constructor bodies, so this array is ready when the first
   * constructor passes it to createButtonPanel.
   */
  private String[] defaultLabels = { "OK", "Cancel" };
}
