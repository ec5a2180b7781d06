/*
 * Applet that drives a SetupWizard login window, sharing one wizard and one owning applet through
 * static fields, so every instance in the class loader sees the same pair; destroy releases them
 * only after the wizard signals it is exiting.
 */
import java.awt.Color;

import sydalia.applet.ConfiguredApplet;
import sydalia.f25.SetupWizard;

public class OtC23 extends ConfiguredApplet
{
  static final double VERSION = 1.0;
  static SetupWizard setupFrame = null;
  static ConfiguredApplet applet = null;

  public void init()
  {
    setLayout(null);
    addNotify();
    resize(insets().left + insets().right + 474, insets().top +
           insets().bottom + 225);
    super.init();
  }

  public void start()
  {
    // A fresh wizard is built for the first applet, or when the shared login state is a blank, and
    // it replaces any old window.
    if (applet == null || (setupFrame != null && 
        SetupWizard.loginState == ' ')) {
      if (setupFrame != null) {
        setupFrame.hide();
        setupFrame.dispose();
      }
      setupFrame = new SetupWizard(this, 1.0);
      setupFrame.login();
    }
    setupFrame.show();

    // Later instances leave the first one in charge and destroy themselves.
    if (applet == null) applet = this;
    else if (applet != this) super.destroy();        
  }


  public void destroy()
  {
    if (setupFrame != null && SetupWizard.exiting) {
      applet = null;
      setupFrame.dispose();
      setupFrame = null;
      super.destroy();
    }
  }

  public void renderPage(String code,
                boolean remember,
                Color bg,
                Color fg)
  {
  }
    
}
