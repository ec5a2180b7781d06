/*
 * Keeps an ordered list of focusable components and moves keyboard focus through it from text
 * fields. Slots can be reserved with allocateFocus and filled by index in setupField, or appended
 * with addFocusable. handleEvent then steps forward or backward through the list and wraps at both
 * ends.
 */
package sydalia.widgets;

import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import sydalia.io.MessageBundle;

public class FocusPanel extends Panel {

  /**
   * Focus order. A component's index in this vector is the position handleEvent steps through.
   */
  protected Vector focusables;

  public FocusPanel() {
    super();
  }

  /**
   * Replaces any earlier list with count null slots, so setupField can set entries by index.
   */
  public void allocateFocus(int count) {
    focusables = new Vector(count);
    for (int i = 0; i < count; i++) {
      focusables.addElement(null);
    }
  }

  public void focusItem(int which) {
    if ((focusables != null) && (which < focusables.size())) {
      ((Component) focusables.elementAt(which)).requestFocus();
    }
  }

  public void addFocusable(Component focusComponent) {
    if (focusables == null) {
      focusables = new Vector(10);
    }
    focusables.addElement(focusComponent);
  }

  /**
   * An empty message hides the label and the component. With hasFlag, the first character is a
   * flag: 'Y' sets the highlight default, and the flag is cut from the label text. A focusIndex of
   * -1 registers nothing; any other index must already exist through allocateFocus.
   */
  public void setupField(MessageBundle messages, String section, String key, int focusIndex, boolean hasFlag, Label label, Component focusComponent, boolean[] defaultHighlight) {
    boolean highlight = false;
    // A missing key reads as empty text, which hides the field.
    String s = messages.getString(section, key, "");
    if (s.length() == 0) {
      if (label != null) {
        label.hide();
      }
      if (focusComponent != null) {
        focusComponent.hide();
      }
    }
    else {
      if (hasFlag) {
        highlight = s.charAt(0) == 'Y';
        s = s.substring(1);
      }
      if (label != null) {
        label.setText(s);
      }
    }
    // The component is registered even when it was hidden. It then gets a highlight of false,
    // because the message was empty.
    if (focusIndex != -1) {
      focusables.setElementAt(focusComponent, focusIndex);
      if (defaultHighlight != null) {
        defaultHighlight[focusIndex] = highlight;
      }
    }
  }

  public boolean handleEvent(Event event) {
    if (event.target instanceof TextField) {
      if ((event.id == Event.ACTION_EVENT) || (event.id == Event.KEY_PRESS)
          || (event.id == Event.KEY_ACTION)) {
        // If the target is not in the list, i ends at count, so moving back goes to the last entry
        // and moving forward wraps to the first. With three entries and focus at index 2, Tab
        // gives 3, which wraps to 0. Shift+Tab from index 0 gives -1, which wraps to 2.
        int count = 0;
        int i = 0;
        if (focusables != null) {
          count = focusables.size();
        }
        if (count > 0) {
          for (i = 0; i < count; i++) {
            if (event.target == focusables.elementAt(i)) {
              break;
            }
          }
          if (((event.key == '\t') && (event.modifiers == Event.SHIFT_MASK))
              || (event.key == Event.UP)) {
            i--;
            if (i < 0) {
              i = count - 1;
            }
            ((Component) focusables.elementAt(i)).requestFocus();
            return true;
          }
          else if ((event.id == Event.ACTION_EVENT) || (event.key == '\t')
              || (event.key == Event.DOWN) || (event.key == '\r')) {
            i++;

            if (i >= count) {
              i = 0;
            }
            ((Component) focusables.elementAt(i)).requestFocus();
            return true;
          }
        }
      }
    }
    // Any other key or event type, or a target that is not a TextField, goes to the normal Panel
    // handling.
    return super.handleEvent(event);
  }
}
