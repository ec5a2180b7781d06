import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.TextField;
import java.io.InputStream;
import java.net.URL;

import sydalia.applet.ConfiguredApplet;

/**
 * Presents a text field that asks for a confirmation number. The user
 * enters the confirmation number, and the applet presents the
 * corresponding Web document.
 */
public class OtC4 extends ConfiguredApplet {
  TextField textField;

  /**
   * Javas function called at the beginning of the applet unit.
   */
  public void init() {
    setLayout(new BorderLayout());
    textField = new TextField();
    add("Center", textField);
  }

  /**
   * Javas function called when the Web document is displayed.
   */
  public void start() {
    textField.requestFocus();
  }

  /**
   * Javas function called for each event in the applet unit.
   */
  public boolean action(Event event, Object arg) {
    if (event.target == textField) {
      // The typed text becomes the page name; for example "1234" gives "folder4/1234.html".
      URL url = resolveUrl("folder4/" + textField.getText() + ".html");
      if (url != null) {
        try {
          // The stream is opened and closed only to test that the page exists; any failure shows
          // the invalid-number message instead of navigating.
          InputStream confirmationPage = url.openStream();
          confirmationPage.close();
          showDocument(url);
        }
        catch (Exception e) {
          showStatus("Invalid confirmation number.");
          textField.setText("Invalid confirmation number = " + textField.getText());
        }
      }
      return true;
    }
    // Other events are not passed to the superclass.
    return false;
  }

  public void renderPage(String code, boolean remember, Color bg, Color fg) {};
}
