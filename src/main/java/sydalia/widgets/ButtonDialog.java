/*
 * An AWT dialog with up to three optional buttons in a centered row and a read-only text field for
 * a message. The constructor creates buttonPanel and textField but does not add them to the
 * dialog, so placing them is left to subclasses. In handleEvent, key presses cycle focus through
 * focusOrder when it is set, and button clicks become action codes. dispatchAction sends those
 * codes to overridable hooks or to closeDialog.
 */
package sydalia.widgets;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;

public class ButtonDialog extends Dialog { 
    public static final int ACTION_FIRST = 0;
    public static final int ACTION_SECOND = 1;
    public static final int ACTION_CLOSE = -1;
    public Panel buttonPanel;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    Frame parentFrame;
	/**
	 * Components that the keyboard cycles through, in array order; when null or empty, handleEvent
	 * skips its focus handling.
	 */
	protected Component[] focusOrder;
	public TextField textField;
    
    public ButtonDialog(Frame parent, String title, boolean modal, String btn1, String btn2, String btn3) {
		super (parent, title, false);
		textField = new TextField();
		addButtons(btn1, btn2, btn3);
        textField.setEditable(false);
        parentFrame = parent;
    }

    public void addButtons(String btn1, String btn2, String btn3) {
		   // Each call builds a fresh panel, and a null label leaves that button out and its field
		   // unset.
		   buttonPanel = new Panel();
		   buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
           if (btn1 != null) {
               firstButton = new Button(btn1);
               buttonPanel.add(firstButton);
           }
           if (btn2 != null) {
               secondButton = new Button(btn2);
               buttonPanel.add(secondButton);
           }
           if (btn3 != null) {
               thirdButton = new Button(btn3);
               buttonPanel.add(thirdButton);
            }
    }
    public boolean handleEvent(Event ev) {
		// Move the focus with the tab and arrow keys
		int nCount = focusOrder != null ? focusOrder.length : 0;
		if (nCount > 0 && (ev.id == Event.KEY_PRESS || ev.id == Event.KEY_ACTION))
		{
			// If the target is not in focusOrder, i ends at nCount, so moving back focuses the
			// last entry and moving forward wraps to the first; with nCount 3, i is 3, Up gives 2
			// and Tab gives 4, which wraps to 0.
			int i = 0;
			for (; i < nCount; i++)
			{
				if (ev.target == focusOrder[i])
					break;
			}
			// Shift-Tab must have modifiers exactly equal to SHIFT_MASK; with other modifiers held
			// too, the event falls to the forward branch as a plain Tab.
			if ((ev.key == '\t' && ev.modifiers == Event.SHIFT_MASK) || ev.key == Event.UP)
			{
				i--;
				if (i < 0)
					i = nCount - 1;
				focusOrder[i].requestFocus();
				return true;
			}
			if (ev.id == Event.ACTION_EVENT || ev.key == '\t' || ev.key == Event.DOWN || ev.key == '\r')
			{
				if (++i >= nCount)
					i = 0;
				focusOrder[i].requestFocus();
				return true;
			}
		}
		// Any button other than the first or second, thirdButton included, closes the dialog.
		if (ev.id == Event.ACTION_EVENT && ev.target instanceof Button) {
			if (ev.target == secondButton)
				dispatchAction(ACTION_SECOND);
			else if (ev.target == firstButton)
				dispatchAction(ACTION_FIRST);
			else
				dispatchAction(ACTION_CLOSE);
			return true;
		}
        return super.handleEvent(ev);
    }
    public void onShow() {
    }
    public void onHide() {
    }
    public void setMessage(String s) {
        textField.setText(s);
    }
    protected void onFirstAction() {
	}
    protected void onSecondAction() {
	}
    protected void closeDialog() {
        hide();
        dispose();
        if (parentFrame != null)
            parentFrame.show();
    }
    /**
     * Codes other than the three constants match no case and do nothing.
     */
    protected void dispatchAction(int actionCode) {
		switch (actionCode) {
			case ACTION_FIRST:
				onFirstAction();
				break;
			case ACTION_SECOND:
				onSecondAction();
				break;
			case ACTION_CLOSE:
				closeDialog();
				break;
		}
    }
}
