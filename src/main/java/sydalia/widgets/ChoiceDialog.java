/*
 * Builds and immediately shows a dialog with a message above a centered row of text or image
 * buttons. Each constructor first builds its buttons, with createButtons or createImageButtons
 * filling the shared buttons vector. setup then adds the message and the button panel, sizes the
 * window and shows it. A click is matched by identity against the vector, its index is posted to
 * the listener as an ACTION_EVENT, and the dialog closes itself.
 */
package sydalia.widgets;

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

/**
 * This class implements a generic dialog with buttons.
 *
 */
public class ChoiceDialog extends Dialog {
    /**
     * Buttons in display order, so a click's position here is the number sent to the listener.
     * Stays null when the label or image array is empty.
     */
    private Vector buttons;

    private Component listener;

    private int result = -1;

    /**
     * Default labels for the five-argument constructor. The field initializer has run by the time
     * createButtons reads it, so index 0 is OK and 1 is Cancel.
     */
    private String[] labels = { "OK", "Cancel" };

    /**
     * Create a new text or message ChoiceDialog and display it
     *
     */
    public ChoiceDialog(Frame parent, String title, boolean modal,
            String message, Component listener) {
        super(parent, title, false);
        setup(parent, title, modal, message, listener, createButtons(labels));
    }

    public ChoiceDialog(Frame parent, String title, boolean modal,
            String message, Component listener, Image[] images) {
        super(parent, title, false);
        setup(parent, title, modal, message, listener,
                createImageButtons(images));
    }

    public ChoiceDialog(Frame parent, String title, boolean modal,
            String message, Component listener, String[] labels) {
        super(parent, title, false);
        setup(parent, title, modal, message, listener, createButtons(labels));
    }

    /**
     * Does nothing without a listener or buttons. Clicking Cancel in the default pair posts an
     * event whose argument is Integer 1, then closes the dialog. Events from any other component
     * return false.
     */
    public boolean action(Event e, Object o) {
        boolean handled = false;
        if ((listener == null) || (buttons == null)) {
            return handled;
        }
        for (int i = 0; i < buttons.size(); i++) {
            if (e.target == buttons.elementAt(i)) {
                handled = true;
                listener.postEvent(new Event(this, Event.ACTION_EVENT,
                        new Integer(i)));
                close();
            }
        }
        return handled;
    }

    public void close() {
        this.hide();
        this.dispose();
    }

    /**
     * Runs after the button panel exists. It adds the message on the north side and the buttons on
     * the south, with gaps of 10 by 30 pixels, and ends by showing the window at 50,200.
     */
    private void setup(Frame parent, String title, boolean modal,
            String message, Component listener, Panel buttonPanel) {
        this.listener = listener;
        setLayout(new BorderLayout(10, 30));
        int height = 100;

        Component messageComp = null;
        // A line break anywhere gives a read-only TextArea and a height of 350 (100+250);
        // otherwise a Label and a height of 130. The width is always 550.
        if (message.indexOf('\n') >= 0) {
            messageComp = new TextArea(message);
            ((TextArea) messageComp).setEditable(false);
            height += 250;
        }
        else {
            messageComp = new Label(message);
            add("North", messageComp);
            height += 30;
        }

        add("North", messageComp);
        add("South", buttonPanel);

        reshape(50, 200, 550, height);
        show();
    }

    /**
     * Returns null for an empty array and leaves buttons unset. Otherwise it makes one Button per
     * label, in array order, 30 pixels apart.
     */
    private Panel createButtons(String[] label) {
        if (label.length > 0) {
            Panel buttonPanel = new Panel();
            buttonPanel.setLayout(new FlowLayout( FlowLayout.CENTER, 30, 0));
            buttons = new Vector(label.length);
            for (int i = 0; i < label.length; i++) {
                Button b = new Button(label[i]);
                buttons.addElement(b);
                buttonPanel.add(b);
            }
            return buttonPanel;
        }
        return null;
    }

    /**
     * Same as createButtons, but it makes ImageButton components in a default FlowLayout.
     */
    private Panel createImageButtons(Image[] im) {
        if (im.length > 0) {
            Panel buttonPanel = new Panel();
            buttonPanel.setLayout(new FlowLayout());

            buttons = new Vector(im.length);
            for (int i = 0; i < im.length; i++) {
                ImageButton b = new ImageButton(im[i]);
                buttons.addElement(b);
                buttonPanel.add(b);
            }
            return buttonPanel;
        }
        return null;
    }
};
