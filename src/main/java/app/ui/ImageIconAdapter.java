package app.ui;

import app.geometry.Icon;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A Swing image icon as an icon the views draw; an icon whose image could not be loaded is
 * empty.
 */
public class ImageIconAdapter implements Icon {
  /**
   * May be null; then the icon is 0 x 0 and paints nothing.
   */
  private final ImageIcon icon;

  public ImageIconAdapter(ImageIcon icon) {
    this.icon = icon;
  }

  public int getIconWidth() {
    return icon != null ? icon.getIconWidth() : 0;
  }

  public int getIconHeight() {
    return icon != null ? icon.getIconHeight() : 0;
  }

  public void paintIcon(Graphics g, int x, int y) {
    if (icon != null) {
      // No component is passed; the icon draws its image without one.
      icon.paintIcon(null, g, x, y);
    }
  }
}
