package sydalia.f1;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A canvas that implements a button with a normal image and an alternate (pressed) image.
 * The border is highlighted when the mouse enters and drawn differently if disabled.
 *
 */
public class ImageButton
  extends Canvas implements ImageObserver {
  final static int BORDER = 4;
  Image normalImage;  // Normal image
  Image alternateImage;  // Alternate image
  Image currentImage;
  boolean pressed  = false;
  boolean toggle   = false;
  boolean disabled = false;
  boolean borderless = false;
  int width;
  int height;
  String label;

  /**
   * Creates an <code>ImageButton</code> with the supplied image, sized to fit the supplied image.
   *
   * @param image The image.
   */
  public ImageButton(Image image) {
    width = image.getWidth(this) + 2*BORDER;
    height = image.getHeight(this) + 2*BORDER;
    setImage(image);
  }

  public ImageButton(Image image, int width, int height) {
    this.width = width;
    this.height = height;
    setImage(image);
  }
  public ImageButton(Image image, Image alternateImage) {
    width = image.getWidth(this) + 2*BORDER;
    height = image.getHeight(this) + 2*BORDER;
    setImages(image, alternateImage);
  }

  public ImageButton(Image image, Image alternateImage, int width, int height) {
    this.width = width;
    this.height = height;
    setImages(image, alternateImage);
  }

  /**
   * Sets the single image to use on this <code>ImageButton</code>.
   *
   * @param image The image
   */
  public void setImage(Image image) {
    setImages(image, null);
  }

  /**
   * Sets the image to use when the button is in the normal state (not pressed or
   * highlighted) and the image to use when the button is pressed.
   *
   * @param image The normal (plain) image
   * @param alternateImage The pressed (down) image
   */
  public void setImages(Image image, Image alternateImage) {
    this.normalImage = image;
    this.alternateImage = alternateImage;
    this.currentImage = image;
    if (image != null) {
      prepareImage(image, width, height, this);
    }
    if (alternateImage != null) {
      prepareImage(alternateImage, width, height, this);
    }

    repaint();
  }

  /**
   * Sets the state of the button to enabled or disabled.  A disabled button posts no action events.
   *
   * @param disabled
   */
  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
    repaint();
  }

  public void setBorderless(boolean borderless) {
    this.borderless = borderless;
    repaint();
  }


  public void fireAction() {
    if (getParent() != null) {
      if (!disabled) {
        getParent().postEvent(new Event(this, Event.ACTION_EVENT, this));
      }
    }
  }

  public boolean mouseDown(Event evt, int x, int y) {
    if (!toggle) {
      pressed = true;
      currentImage = alternateImage;
      repaint();
    }
    else if (!disabled) {
      if (pressed) {
        pressed = false;
        currentImage = normalImage;
      }
      else {
        pressed = true;
        currentImage = alternateImage;
      }
      repaint();
      fireAction();
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    if (pressed && !toggle) {
      pressed = false;
      currentImage = normalImage;
      repaint();
      if (x >= 0 && y >= 0 && x < width && y < height) {
        fireAction();
      }
    }
    return true;
  }

  public boolean mouseEnter(Event evt, int x, int y) {
    if (!disabled) {
      Graphics g = this.getGraphics();
      g.setColor(Color.red);
      g.draw3DRect(0, 0, width-1, height-1, true);
      g.dispose();
    }
    return true;
  }

  public boolean mouseExit(Event evt, int x, int y) {
    if (!disabled) {
      Graphics g = this.getGraphics();
      g.setColor(Color.darkGray);
      g.draw3DRect(0, 0, width-1, height-1, true);
      g.dispose();
    }
    return true;
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    int x = 0;
    int y = 0;
    int w = width;
    int h = height;
    
    if (! borderless) {
      g.setColor(Color.darkGray);
      g.draw3DRect(0, 0, width-1, height-1, !disabled);
      x += BORDER;
      y += BORDER;
      w -= 2*BORDER;
      h -= 2*BORDER;
    }

    /* If there is no alternate image, paint the regular image and don't change it */
    if (currentImage == null && normalImage != null) {
      currentImage = normalImage;
    }

    /* Display the image if there is one */
    if (currentImage != null) {
      if (currentImage.getHeight(this) <= 0 ||
                currentImage.getWidth(this) <= 0){

        g.setColor(Color.white);
        g.clearRect(x, y, w, h);  // Clear any previous contents
        g.setColor(Color.black);
        g.drawString("Loading", x, y+h/2);
      }
      else {
        g.drawImage(currentImage, x, y, w, h, this);
      }
    }
  }

  public Dimension preferredSize() {
    return new Dimension(width, height);
  }

  public Dimension minimumSize() {
    return new Dimension(width, height);
  }
}
