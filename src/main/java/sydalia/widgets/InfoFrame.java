/*
 * Frame that holds a read-only text field with black text on yellow and relays window-closing and
 * action events to an optional listener component.
 */
package sydalia.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextField;

public class InfoFrame extends Frame{

  public TextField display;
  
  Component listener;
  
  public InfoFrame(String s){
    this(null, s);
  }
  
  public InfoFrame(Component listener, String s){
    super(s);
    this.display= new TextField("",20);
    this.listener = listener;
    display.setEditable(false);
    display.setBackground(Color.yellow);
    display.setForeground(Color.black);
  }
  
  public void setText(String text){
    this.display.setText(text);

  }

  public boolean handleEvent(Event event){
    // Closing tells the listener with a new WINDOW_DESTROY event from this frame, then hides and
    // disposes the frame. Action events are forwarded to the listener unchanged.
    if(event.id == Event.WINDOW_DESTROY){
      if(listener != null){
        listener.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
      }
      hide();
      dispose();
    }
    if (event.id == Event.ACTION_EVENT){
      if (listener != null){
        listener.postEvent(event);
      }
    }
    return super.handleEvent(event);
  }
}
