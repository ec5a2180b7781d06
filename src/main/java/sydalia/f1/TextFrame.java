/*
 * Frame holding a read-only yellow text field whose text is set from outside, forwarding its
 * events to an optional parent component.
 */
package sydalia.f1;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextField;

public class TextFrame extends Frame
{
  public TextField textField = new TextField("", 20);
  Component parent;

  public TextFrame(String title) {
    this(null, title);
  }

  public TextFrame(Component parent, String title) {
    super(title);
    this.parent = parent;
    textField.setEditable(false);
    textField.setBackground(Color.yellow);
    textField.setForeground(Color.black);
  }

  public void setText(String text) { textField.setText(text); }

  public boolean handleEvent(Event evt) {
    // Closing the window tells the parent with a new WINDOW_DESTROY event sourced from this frame,
    // then disposes it; action events are forwarded unchanged.
    if (evt.id == Event.WINDOW_DESTROY) {
      if (parent != null)
        parent.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
      hide();
      dispose();
    }
    if (evt.id == Event.ACTION_EVENT && parent != null)
      parent.postEvent(evt);
    return super.handleEvent(evt);
  }
}
