import java.awt.Color;

import sydalia.f25.n;
import sydalia.f3.r;

public class OtC23 extends r
{
  static final double VERSION = 1.0;
  static n theOtConfigVendorFrame = null;
  static r applet = null;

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
        n.Ů == ' ')) {
      if (theOtConfigVendorFrame != null) {
        theOtConfigVendorFrame.hide();
        theOtConfigVendorFrame.dispose();
      }
      theOtConfigVendorFrame = new n(this, 1.0);
      theOtConfigVendorFrame.ò();
    }
    theOtConfigVendorFrame.show();

    if (applet == null) applet = this;
    else if (applet != this) super.destroy();        
  }


  public void destroy()
  {
    if (theOtConfigVendorFrame != null && n.Ŵ) {
      applet = null;
      theOtConfigVendorFrame.dispose();
      theOtConfigVendorFrame = null;
      super.destroy();
    }
  }

  public void ď(String key,
                boolean bDone,
                Color objColor,
                Color objForeColor)
  {
  }
    
}
