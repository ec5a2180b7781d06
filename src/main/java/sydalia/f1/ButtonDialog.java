package sydalia.f1;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;

public class ButtonDialog extends Dialog
{
  /**
   * Button ID for first button
   */
  public static final int  BUTTON_FIRST  = 0;

  /**
   * Button ID for second button
   */
  public static final int  BUTTON_SECOND = 1;

  /**
   * Special button ID to close dialog
   */
  public static final int  BUTTON_CLOSE = -1;

  /**
   * Text field for display
   */
  public TextField textField = new TextField();

  /**
   * Panel for button
   */
  public Panel buttonPanel;

  /**
   * The first Button
   */
  public Button firstButton;

  /**
   * The second button
   */
  public Button secondButton;

  /**
   * The third button
   */
  public Button thirdButton;

  /**
   * The container frame
   */
  Frame owner;

  /**
   * The keyboard focusable components
   */
  protected Component[] focusables;

  /**
   * Constructor
   *
   * @param owner            Parent frame
   * @param title            Title of the frame
   * @param modal            Ignored; the dialog is always non-modal
   * @param firstLabel       Label for first button
   * @param secondLabel      Label for second button
   * @param thirdLabel       Label for third button
   */
  public ButtonDialog(Frame owner, String title, boolean modal, 
                      String firstLabel, String secondLabel, String thirdLabel)
  {
    super(owner, title, false);
    createButtons(firstLabel, secondLabel, thirdLabel);
    textField.setEditable(false);
    this.owner = owner;
  }

  /**
   * Create buttons
   *
   * @param label1       Label for button 1 (null means no such button)
   * @param label2       Label for button 2 (null means no such button)
   * @param label3       Label for button 3 (null means no such button)
   */
  public void createButtons(String label1, String label2, String label3)
  {
    buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
    if (label1 != null) buttonPanel.add(firstButton = new Button(label1));
    if (label2 != null) buttonPanel.add(secondButton = new Button(label2));
    if (label3 != null) buttonPanel.add(thirdButton = new Button(label3));
  }

  /**
   * Handle AWT events
   *
   * @param evt           Original event
   *
   * @return       True if the event handled
   */
  public boolean handleEvent(Event evt)
  {
    int nFocusables = (focusables != null) ? focusables.length : 0;
    if (nFocusables > 0 && (evt.id == Event.KEY_PRESS ||
                                  evt.id == Event.KEY_ACTION)) {
      int i=0;
      for ( ; i < nFocusables; i++)
        if (evt.target == focusables[i]) break;

      if ((evt.key == Event.TAB && evt.modifiers ==
           Event.SHIFT_MASK) || evt.key == Event.UP) {
        if (--i < 0) i = nFocusables - 1;
        focusables[i].requestFocus();
        return(true);
      }
      if (evt.id == Event.ACTION_EVENT || evt.key == Event.TAB ||
          evt.key == Event.DOWN || evt.key == 13) {
        if (++i >= nFocusables) i = 0;
        focusables[i].requestFocus();
        return(true);
      }
    }

    /* Check valid button action command */
    if (evt.id == Event.ACTION_EVENT &&
        evt.target instanceof Button) {
      // Handle all the command buttons
      if (evt.target == secondButton) handleButton(BUTTON_SECOND);
      else if (evt.target == firstButton) handleButton(BUTTON_FIRST);
      else handleButton(BUTTON_CLOSE);
      return(true);
    }

    // Let the super method handle event
    return(super.handleEvent(evt));
  }

  public void onShown() {}
  public void onHidden() {}

  /**
   * Set display text
   *
   * @param text            Display text
   */
  public void setText(String text)
  {
    textField.setText(text);
  }
  
  protected void onFirstButton() {}
  protected void onSecondButton() {}

  /**
   * Close the dialog
   */
  protected void close()
  {
    this.hide();
    this.dispose();
    if (owner != null) owner.show();
  }
  
  /**
   * Handle event for button press, subclass should override this method
   *
   * @param buttonId      Button ID
   */
  protected void handleButton(int buttonId)
  {
    switch (buttonId) {
    case BUTTON_FIRST:
      onFirstButton();
      break;
      
    case BUTTON_SECOND:
      onSecondButton();
      break;
      
    case BUTTON_CLOSE:
      close();
      break;
    }
  }
  
}
