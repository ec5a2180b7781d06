/*
 * Draws an image, scaled into a fixed-size canvas, as a clickable button inside a 4-pixel 3D
 * border, and posts an ACTION_EVENT to its parent when clicked. The press state swaps between a
 * normal image and an optional pressed image. In plain mode, mouseDown shows the pressed image and
 * mouseUp fires if the mouse is released inside the button. In toggle mode each press flips the
 * state and fires at once. Hover paints the border red straight onto the screen, and paint redraws
 * it dark gray.
 */
package sydalia.widgets;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Simple Button showing an Image, shows red Border on mouseOver.
 *
 */
public class ImageButton extends Canvas implements ImageObserver {

  static final int BORDER = 4;

  Image image, pressedImage, currentImage;

  boolean pressed = false, toggle = false, disabled = false, borderless = false;

  int width, height;

  String caption;

  /**
   * AWT reports -1 for sizes that are not yet loaded. A loaded 32x32 image gives a 40x40 button.
   */
  public ImageButton(Image image) {
    // An image that has not loaded yet gives 7 here, from -1 plus 8.
    this.width = image.getWidth(this) + 2 * BORDER;
    this.height = image.getHeight(this) + 2 * BORDER;
    setImage(image);
  }

  public ImageButton(Image image, int width, int height) {
    this.width = width;
    this.height = height;
    setImage(image);
  }

  public ImageButton(Image image, Image pressedImage) {
    this.width = image.getWidth(this) + 2 * BORDER;
    this.height = image.getHeight(this) + 2 * BORDER;
    setImages(image, pressedImage);
  }

  public ImageButton(Image image, Image pressedImage, int width,
      int height) {
    this.width = width;
    this.height = height;
    setImages(image, pressedImage);
  }

  public void setImage(Image image) {
    setImages(image, null);
  }

  /**
   * Starts loading both images at the button size and shows the normal image.
   */
  public void setImages(Image image, Image pressedImage) {
    this.image = image;
    this.pressedImage = pressedImage;
    this.currentImage = image;
    if (image != null) {
      prepareImage(image, width, height, this);
    }
    if (pressedImage != null) {
      prepareImage(pressedImage, width, height, this);
    }
    repaint();
  }

  public void setDisabled(boolean value) {
    disabled = value;
    repaint();
  }

  public void setBorderless(boolean value) {
    borderless = value;
    repaint();
  }

  /**
   * Does nothing when the button is disabled or has no parent. The event's argument is the button
   * itself.
   */
  public void fireAction() {
    if (getParent() != null && !disabled) {
      getParent().postEvent(new Event(this, Event.ACTION_EVENT, this));
    }
  }

  public boolean mouseDown(Event evt, int x, int y) {
    if (!toggle) {
      pressed = true;
      // A null pressed image makes paint fall back to the normal image.
      currentImage = pressedImage;
      repaint();
    }
    else {
      if (!disabled) {
        if (pressed) {
          pressed = false;
          currentImage = image;
        }
        else {
          pressed = true;
          currentImage = pressedImage;
        }
        repaint();
        fireAction();
      }
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    if (pressed && !toggle) {
      pressed = false;
      currentImage = image;
      repaint();
      // A release outside the button's area does not fire.
      if (x >= 0 && y >= 0 && x < width && y < height) {
        fireAction();
      }
    }
    return true;
  }

  public boolean mouseEnter(Event evt, int x, int y) {
    if (!disabled) {
      // Draws directly instead of through repaint, so the red edge lasts only until the next paint
      // or mouseExit.
      Graphics g = getGraphics();
      g.setColor(Color.red);
      g.draw3DRect(0, 0, width - 1, height - 1, true);
      g.dispose();
    }
    return true;
  }

  public boolean mouseExit(Event evt, int x, int y) {
    if (!disabled) {
      Graphics g = getGraphics();
      g.setColor(Color.darkGray);
      g.draw3DRect(0, 0, width - 1, height - 1, true);
      g.dispose();
    }
    return true;
  }

  /**
   * Calls paint directly, without the default clearing of the background.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {

    int offset_x = 0;
    int offset_y = 0;
    int n_width = width;
    int n_height = height;

    // The border takes 4 pixels per side. A 40x40 button draws its image at 4,4 in 32x32, and the
    // border is raised when enabled and sunken when disabled.
    if (!borderless) {
      g.setColor(Color.darkGray);
      g.draw3DRect(0, 0, width - 1, height - 1, !disabled);
      offset_x += BORDER;
      offset_y += BORDER;
      n_width -= 2 * BORDER;
      n_height -= 2 * BORDER;
    }

    if (currentImage == null && image != null) {
      currentImage = image;
    }

    if (currentImage != null) {
      // Until the image reports a size, a white box reading Loading is shown. Passing this as the
      // observer lets AWT call back as the image loads.
      if (currentImage.getHeight(this) > 0 && currentImage.getWidth(this) > 0) {
        g.drawImage(currentImage, offset_x, offset_y, n_width, n_height, this);
      }
      else {
        g.setColor(Color.white);
        g.clearRect(offset_x, offset_y, n_width, n_height);
        g.setColor(Color.black);
        g.drawString("Loading", offset_x, offset_y + n_height / 2);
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
