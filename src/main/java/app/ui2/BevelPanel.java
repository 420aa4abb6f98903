/*
 * Paints a one-pixel bevel around a panel with no layout manager, colored by a numeric style: 1
 * raised, 2 sunken, 0 in the background color, any other value black. In spacer mode it instead
 * draws a two-line vertical groove at the center, and turning spacer on forces style 2.
 */
package app.ui2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

public class BevelPanel extends JPanel
{
  private short borderStyle;
  private boolean sticky;
  private boolean spacer;
  
  public BevelPanel()
  {
    this.setLayout(null);
    this.borderStyle = 0;
  }
  
  public void paint(Graphics ga)
  {
    // The panel paints first so the bevel lines land on top of the background and any children.
    super.paint(ga);
    
    Dimension size = this.getSize();
    // The last visible pixel is at size minus one, so a 100x20 panel draws its right edge at x=99.
    int width = size.width - 1;
    int height = size.height - 1;
    
    Color topColor;
    Color bottomColor;

    if (borderStyle == 1) {
      topColor = SystemColor.controlLtHighlight;
      bottomColor = SystemColor.controlShadow;
    } else if (borderStyle == 2) {
      topColor = SystemColor.controlShadow;
      bottomColor = SystemColor.controlLtHighlight;
    } else if (borderStyle == 0) {
      topColor = bottomColor = this.getBackground();
    } else {
      topColor = bottomColor = Color.black;
    }
    
    if(!spacer)
    {
      ga.setColor(topColor);
      ga.drawLine(0, 0, width, 0);
      ga.drawLine(0, 0, 0, height);

      ga.setColor(bottomColor);
      ga.drawLine(0, height, width, height);
      ga.drawLine(width, 0, width, height);
    }
    else
    {
      ga.setColor(topColor);
      // For a width of 10, the top color goes at x=4 and the bottom color at x=5; with style 2
      // this gives shadow then highlight.
      ga.drawLine(size.width / 2 - 1, 0, size.width / 2 - 1, height);
      
      ga.setColor(bottomColor);
      ga.drawLine(size.width / 2, 0, size.width / 2, height);
    }
  }
  
  public void setBorder(short border)
  {
    // The panel is repainted only when the style actually changes.
    if (this.borderStyle != border) {
      this.borderStyle = border;
      this.repaint();
    }
  }
  
  public void setIsSpacer(boolean spacer)
  {
    this.spacer = spacer;
    
    // Turning spacer off leaves the style as it was, so a former spacer keeps style 2.
    if(spacer)
      this.setBorder((short)2);
  }
  
  public boolean isSticky()
  {
    return this.sticky;
  }
  
  public void setSticky(boolean sticky)
  {
    this.sticky = sticky;
  }
  
  public void requestFocus()
  {
    // focus requests are ignored
  }
}
