/*
 * Adapts a PointFormat into a LegendItem so a legend key can show that format's line. Width,
 * palette index, line style, legend and text all come from the owner. Fill and marker are null,
 * marker and file index are -1, and the key is reported as a wide line without markers.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextResult;

public class LegendItemAdapter extends LegendItem
{

  private PointFormat owner;

  LegendItemAdapter(PointFormat pointformat)
  {
    owner = pointformat;
  }

  /**
   * The copy framework cannot duplicate this adapter: both copy methods throw
   * UnsupportedOperationException.
   */
  public Copyable newInstance(CopyContext copycontext)
  {
    throw new UnsupportedOperationException();
  }

  public void copy(CopySource copysource, CopyContext copycontext)
  {
    throw new UnsupportedOperationException();
  }

  public int getAutoLineWidth()
  {
    return owner.getAutoLineWidth();
  }

  public int getAutoMarkerIndex()
  {
    return -1;
  }

  public int getAutoPaletteIndex()
  {
    return owner.getAutoPaletteIndex();
  }

  public int getIndexForFile()
  {
    return -1;
  }

  public Fill getFill()
  {
    return null;
  }

  public Legend getLegend()
  {
    return owner.getLegend();
  }

  public Marker getMarker()
  {
    return null;
  }

  public BorderStyle getLineStyle()
  {
    return owner.m_line;
  }

  public short getType()
  {
    return 4;
  }

  public boolean isKeyLine()
  {
    return true;
  }

  public boolean isKeyWide()
  {
    return true;
  }

  public boolean usesMarkers()
  {
    return false;
  }

  /**
   * The legend text is whatever the owner's initText writes into the given buffer.
   */
  public TextResult valueToBuffer(TextResult buffer)
  {
    return owner.initText(buffer);
  }
}
