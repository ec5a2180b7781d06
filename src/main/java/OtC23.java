import java.awt.Color;

import sydalia.applet.ConfiguredApplet;
import sydalia.f25.SetupWizard;

public class OtC23 extends ConfiguredApplet
{
  static final double VERSION = 1.0;
  static SetupWizard theOtConfigVendorFrame = null;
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
    if (applet == null || (theOtConfigVendorFrame != null && 
        SetupWizard.state == ' ')) {
      if (theOtConfigVendorFrame != null) {
        theOtConfigVendorFrame.hide();
        theOtConfigVendorFrame.dispose();
      }
      theOtConfigVendorFrame = new SetupWizard(this, 1.0);
      theOtConfigVendorFrame.login();
    }
    theOtConfigVendorFrame.show();

    if (applet == null) applet = this;
    else if (applet != this) super.destroy();        
  }


  public void destroy()
  {
    if (theOtConfigVendorFrame != null && SetupWizard.exiting) {
      applet = null;
      theOtConfigVendorFrame.dispose();
      theOtConfigVendorFrame = null;
      super.destroy();
    }
  }

  public void renderPage(String pageName,
                boolean remember,
                Color background,
                Color foreground)
  {
  }
    
}
