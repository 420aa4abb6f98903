/*
 * Holds a shape's line settings (visibility, colour, weight, dash style and the two arrowheads)
 * and moves them to and from a ShapeSpec's property data, keeping a per-property defined flag
 * through setDefineProp. Each setter stores a value and marks it defined, and the colour, dash and
 * weight setters also turn the line visible. get writes only defined values into the spec, put
 * reads every value of a part back and marks all of them defined, and add clears the flag of any
 * value that differs from the spec's. Running put on one spec and add on others therefore leaves
 * defined only what they share. The spec's usesLineFormat and usesArrowFormat decide which half
 * each of the three takes part in.
 */
package app.drawing.shapes;

import app.codec.CellStringException;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

public class LineFormat
  extends FormatBase
  implements ILineFormat, ShapeOptionsHolder
{
  private ILineFormat.EDashStyle dashStyle;
  private ILineFormat.EArrowheadLength beginArrowheadLength;
  private ILineFormat.EArrowheadStyle beginArrowheadStyle;
  private ILineFormat.EArrowheadWidth beginArrowheadWidth;
  private ILineFormat.EArrowheadLength endArrowheadLength;
  private ILineFormat.EArrowheadStyle endArrowheadStyle;
  private ILineFormat.EArrowheadWidth endArrowheadWidth;
  /**
   * Kept in the same integer form the shape data carries under id 448: putLineProperties reads it
   * unchanged and getLineProperties writes it unchanged, while the colour getters convert it
   * through ColorUtil with the palette.
   */
  private int foreColor;
  private boolean visible;
  /**
   * Line width in points, written out as an integer scaled by 12700, so any part below 1/12700 of
   * a point is lost to the int cast.
   */
  private double weight;
  private SheetSource palette;
  
  public LineFormat(SheetSource paramPalette)
  {
    super(paramPalette);
    palette = paramPalette;
  }
  
  public Copyable newInstance(CopyContext paramCopyContext)
  {
    throw new UnsupportedOperationException();
  }
  
  public void copy(CopySource paramCopySource, CopyContext paramCopyContext)
  {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Resets every value to its default: a solid, invisible line of colour 0 and weight 0.75 points,
   * with no arrowheads and medium arrowhead length and width.
   */
  public void init()
  {
    super.init();
    dashStyle = eSolid;
    beginArrowheadLength = eArrowheadLengthMedium;
    beginArrowheadStyle = eArrowheadNone;
    beginArrowheadWidth = eArrowheadWidthMedium;
    endArrowheadLength = eArrowheadLengthMedium;
    endArrowheadStyle = eArrowheadNone;
    endArrowheadWidth = eArrowheadWidthMedium;
    foreColor = 0;
    visible = false;
    weight = 0.75D;
  }
  
  public ILineFormat.EArrowheadLength getBeginArrowheadLength()
  {
    return beginArrowheadLength;
  }
  
  public ILineFormat.EArrowheadStyle getBeginArrowheadStyle()
  {
    return beginArrowheadStyle;
  }
  
  public ILineFormat.EArrowheadWidth getBeginArrowheadWidth()
  {
    return beginArrowheadWidth;
  }
  
  public ILineFormat.EArrowheadLength getEndArrowheadLength()
  {
    return endArrowheadLength;
  }
  
  public ILineFormat.EArrowheadStyle getEndArrowheadStyle()
  {
    return endArrowheadStyle;
  }
  
  public ILineFormat.EArrowheadWidth getEndArrowheadWidth()
  {
    return endArrowheadWidth;
  }
  
  /**
   * Converts the stored value to RGB with the format's palette; the third argument is 0 here and
   * in getForeColorIndex.
   */
  public int getForeColor()
  {
    return ColorUtil.getRGB(getPalette(), foreColor, 0);
  }
  
  public int getForeColorIndex()
  {
    return ColorUtil.getPaletteIndex(getPalette(), foreColor, 0);
  }
  
  public ILineFormat.EDashStyle getDashStyle()
  {
    return dashStyle;
  }
  
  public double getWeight()
  {
    return weight;
  }
  
  public boolean isForeColorIndex()
  {
    return ColorUtil.hasPaletteIndex(foreColor);
  }
  
  public boolean isVisible()
  {
    return visible;
  }
  
  /**
   * Unlike the colour, dash and weight setters, the arrowhead setters leave the visible flag
   * alone.
   */
  public void setBeginArrowheadLength(ILineFormat.EArrowheadLength paramEArrowheadLength)
  {
    beginArrowheadLength = paramEArrowheadLength;
    setDefineProp(eBeginArrowheadLength, true);
  }
  
  public void setBeginArrowheadStyle(ILineFormat.EArrowheadStyle paramEArrowheadStyle)
  {
    beginArrowheadStyle = paramEArrowheadStyle;
    setDefineProp(eBeginArrowheadStyle, true);
  }
  
  public void setBeginArrowheadWidth(ILineFormat.EArrowheadWidth paramEArrowheadWidth)
  {
    beginArrowheadWidth = paramEArrowheadWidth;
    setDefineProp(eBeginArrowheadWidth, true);
  }
  
  public void setEndArrowheadLength(ILineFormat.EArrowheadLength paramEArrowheadLength)
  {
    endArrowheadLength = paramEArrowheadLength;
    setDefineProp(eEndArrowheadLength, true);
  }
  
  public void setEndArrowheadStyle(ILineFormat.EArrowheadStyle paramEArrowheadStyle)
  {
    endArrowheadStyle = paramEArrowheadStyle;
    setDefineProp(eEndArrowheadStyle, true);
  }
  
  public void setEndArrowheadWidth(ILineFormat.EArrowheadWidth paramEArrowheadWidth)
  {
    endArrowheadWidth = paramEArrowheadWidth;
    setDefineProp(eEndArrowheadWidth, true);
  }
  
  /**
   * Marks the line visible first, then stores the colour in the form ColorUtil.flipRGB gives,
   * which is the form getForeColor hands to ColorUtil.getRGB.
   */
  public void setForeColor(int paramInt)
  {
    setVisible(true);
    foreColor = ColorUtil.flipRGB(paramInt);
    setDefineProp(eForeColor, true);
  }
  
  /**
   * Both colour setters share one field, so this replaces any RGB value set before with what
   * ColorUtil.getMsoColor builds from the palette and the index.
   */
  public void setForeColorIndex(int paramInt)
  {
    setVisible(true);
    foreColor = ColorUtil.getMsoColor(getPalette(), paramInt);
    setDefineProp(eForeColor, true);
  }
  
  public void setDashStyle(ILineFormat.EDashStyle paramEDashStyle)
  {
    setVisible(true);
    dashStyle = paramEDashStyle;
    setDefineProp(eDashStyle, true);
  }
  
  /**
   * The eVisible flag becomes defined for false as well as true, so an explicit hide is also
   * written out by getLineProperties.
   */
  public void setVisible(boolean paramBoolean)
  {
    visible = paramBoolean;
    setDefineProp(eVisible, true);
  }
  
  public void setWeight(double paramDouble)
  {
    setVisible(true);
    weight = paramDouble;
    setDefineProp(eWeight, true);
  }
  
  /**
   * Accepts only properties of ILineFormat.EProperty and throws CellStringException, with no
   * message, for any other kind.
   */
  public void validateProperty(PropertyOwner.EProperty paramEProperty)
    throws CellStringException
  {
    if (!(paramEProperty instanceof ILineFormat.EProperty)) {
      throw new CellStringException();
    }
  }
  
  /**
   * Writes this format into the spec's properties, the line part and the arrow part each only if
   * the spec uses it.
   */
  public void get(ShapeSpec paramPageField)
  {
    if (paramPageField.usesLineFormat()) {
      getLineProperties(paramPageField.getProperties());
    }
    if (paramPageField.usesArrowFormat()) {
      getArrowProperties(paramPageField.getProperties());
    }
  }
  
  /**
   * Loads this format from the spec's properties, each part only if the spec uses it; every value
   * in a loaded part becomes defined.
   */
  public void put(ShapeSpec paramPageField)
  {
    if (paramPageField.usesLineFormat()) {
      putLineProperties(paramPageField.getProperties());
    }
    if (paramPageField.usesArrowFormat()) {
      putArrowProperties(paramPageField.getProperties());
    }
  }
  
  /**
   * Merges another spec into this format: a defined value stays defined only if the spec holds the
   * same value.
   */
  public void add(ShapeSpec paramPageField)
  {
    if (paramPageField.usesLineFormat()) {
      addLineProperties(paramPageField.getProperties());
    }
    if (paramPageField.usesArrowFormat()) {
      addArrowProperties(paramPageField.getProperties());
    }
  }
  
  public void getLineProperties(PathData paramPathData)
  {
    if (isDefineProp(eVisible)) {
      paramPathData.putBool((short)508, visible);
    }
    if (isDefineProp(eForeColor)) {
      paramPathData.putInt((short)448, foreColor);
    }
    if (isDefineProp(eWeight)) {
      // Points are scaled to EMUs and truncated: the default 0.75 becomes 9525, and 1.0 becomes
      // 12700.
      paramPathData.putInt((short)459, (int)(weight * 12700.0D));
    }
    if (isDefineProp(eDashStyle))
    {
      // Id 471 gets 0 only for eRoundDot and 2 for every other style; dashStyleFromCode reads a
      // 462 code of 2 as eRoundDot only when 471 is 0, otherwise as eSquareDot.
      paramPathData.putInt((short)462, dashStyle.getValue());
      paramPathData.putInt((short)471, dashStyle != eRoundDot ? 2 : 0);
    }
    if (isDefined())
    {
      // Runs whenever isDefined() reports true, whatever the four flags above are, and writes both
      // ids as 0.
      paramPathData.putInt((short)461, 0);
      paramPathData.putInt((short)452, 0);
    }
  }
  
  public void getArrowProperties(PathData paramPathData)
  {
    if (isDefineProp(eBeginArrowheadLength)) {
      paramPathData.putInt((short)467, beginArrowheadLength.getValue());
    }
    if (isDefineProp(eBeginArrowheadStyle)) {
      paramPathData.putInt((short)464, beginArrowheadStyle.getValue());
    }
    if (isDefineProp(eBeginArrowheadWidth)) {
      paramPathData.putInt((short)466, beginArrowheadWidth.getValue());
    }
    if (isDefineProp(eEndArrowheadLength)) {
      paramPathData.putInt((short)469, endArrowheadLength.getValue());
    }
    if (isDefineProp(eEndArrowheadStyle)) {
      paramPathData.putInt((short)465, endArrowheadStyle.getValue());
    }
    if (isDefineProp(eEndArrowheadWidth)) {
      paramPathData.putInt((short)468, endArrowheadWidth.getValue());
    }
  }
  
  public void putLineProperties(PathData paramPathData)
  {
    // All four line flags become defined whatever this format held before, and all four values are
    // overwritten from the data.
    setDefineProp(eVisible, true);
    setDefineProp(eForeColor, true);
    setDefineProp(eWeight, true);
    setDefineProp(eDashStyle, true);
    visible = paramPathData.getBool((short)508);
    foreColor = paramPathData.getInt((short)448);
    weight = readWeight(paramPathData);
    dashStyle = readDashStyle(paramPathData);
  }
  
  public void putArrowProperties(PathData paramPathData)
  {
    // All six arrowhead flags become defined, and each code is mapped to its enum value, with
    // unknown codes falling back to the defaults below.
    setDefineProp(eBeginArrowheadLength, true);
    setDefineProp(eBeginArrowheadStyle, true);
    setDefineProp(eBeginArrowheadWidth, true);
    setDefineProp(eEndArrowheadLength, true);
    setDefineProp(eEndArrowheadStyle, true);
    setDefineProp(eEndArrowheadWidth, true);
    beginArrowheadLength = arrowLengthFromCode(paramPathData.getInt((short)467));
    beginArrowheadStyle = arrowStyleFromCode(paramPathData.getInt((short)464));
    beginArrowheadWidth = arrowWidthFromCode(paramPathData.getInt((short)466));
    endArrowheadLength = arrowLengthFromCode(paramPathData.getInt((short)469));
    endArrowheadStyle = arrowStyleFromCode(paramPathData.getInt((short)465));
    endArrowheadWidth = arrowWidthFromCode(paramPathData.getInt((short)468));
  }
  
  public void addLineProperties(PathData paramPathData)
  {
    // A cleared flag stays cleared, since each check runs only while the flag is defined, and the
    // stored values are never changed; for example a weight of 0.75 stays defined against a stored
    // 9525 but is cleared against 12700, which reads back as 1.0.
    if (isDefineProp(eVisible)) {
      setDefineProp(eVisible, visible == paramPathData.getBool((short)508));
    }
    if (isDefineProp(eForeColor)) {
      setDefineProp(eForeColor, foreColor == paramPathData.getInt((short)448));
    }
    if (isDefineProp(eWeight)) {
      setDefineProp(eWeight, weight == readWeight(paramPathData));
    }
    if (isDefineProp(eDashStyle)) {
      setDefineProp(eDashStyle, dashStyle == readDashStyle(paramPathData));
    }
  }
  
  public void addArrowProperties(PathData paramPathData)
  {
    // Codes go through the same mapping put uses, so two different unknown codes compare equal: a
    // begin length code of 7 maps to medium, just as code 1 does.
    if (isDefineProp(eBeginArrowheadLength)) {
      setDefineProp(eBeginArrowheadLength, beginArrowheadLength == arrowLengthFromCode(paramPathData.getInt((short)467)));
    }
    if (isDefineProp(eBeginArrowheadStyle)) {
      setDefineProp(eBeginArrowheadStyle, beginArrowheadStyle == arrowStyleFromCode(paramPathData.getInt((short)464)));
    }
    if (isDefineProp(eBeginArrowheadWidth)) {
      setDefineProp(eBeginArrowheadWidth, beginArrowheadWidth == arrowWidthFromCode(paramPathData.getInt((short)466)));
    }
    if (isDefineProp(eEndArrowheadLength)) {
      setDefineProp(eEndArrowheadLength, endArrowheadLength == arrowLengthFromCode(paramPathData.getInt((short)469)));
    }
    if (isDefineProp(eEndArrowheadStyle)) {
      setDefineProp(eEndArrowheadStyle, endArrowheadStyle == arrowStyleFromCode(paramPathData.getInt((short)465)));
    }
    if (isDefineProp(eEndArrowheadWidth)) {
      setDefineProp(eEndArrowheadWidth, endArrowheadWidth == arrowWidthFromCode(paramPathData.getInt((short)468)));
    }
  }
  
  // The stored weight is in EMUs (12700 per point).
  private static double readWeight(PathData paramPathData)
  {
    return paramPathData.getInt((short)459) / 12700.0D;
  }
  
  /**
   * Code 0 is short and 2 is long; 1 and any other code give medium.
   */
  private static ILineFormat.EArrowheadLength arrowLengthFromCode(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      return eArrowheadLengthShort;
    case 2: 
      return eArrowheadLengthLong;
    }
    return eArrowheadLengthMedium;
  }
  
  /**
   * Codes 1 to 5 each map to a style; 0, negative codes and codes above 5 give no arrowhead.
   */
  private static ILineFormat.EArrowheadStyle arrowStyleFromCode(int paramInt)
  {
    switch (paramInt)
    {
    case 1: 
      return eArrowheadSolid;
    case 2: 
      return eArrowheadStealth;
    case 3: 
      return eArrowheadDiamond;
    case 4: 
      return eArrowheadOval;
    case 5: 
      return eArrowheadOpen;
    }
    return eArrowheadNone;
  }
  
  /**
   * Code 0 is narrow and 2 is wide; any other code gives medium.
   */
  private static ILineFormat.EArrowheadWidth arrowWidthFromCode(int paramInt)
  {
    switch (paramInt)
    {
    case 0: 
      return eArrowheadWidthNarrow;
    case 2: 
      return eArrowheadWidthWide;
    }
    return eArrowheadWidthMedium;
  }
  
  private static ILineFormat.EDashStyle readDashStyle(PathData paramPathData)
  {
    return dashStyleFromCode(paramPathData.getInt((short)462), paramPathData.getInt((short)471));
  }
  
  /**
   * paramInt1 is the id 462 code and paramInt2 the id 471 value; (2, 2) gives eSquareDot, (2, 0)
   * gives eRoundDot, (7, anything) gives eLongDash, and unknown codes, 0 included, give eSolid.
   */
  private static ILineFormat.EDashStyle dashStyleFromCode(int paramInt1, int paramInt2)
  {
    switch (paramInt1)
    {
    case 2: 
      return paramInt2 != 0 ? eSquareDot : eRoundDot;
    case 6: 
      return eDash;
    case 7: 
      return eLongDash;
    case 8: 
      return eDashDot;
    case 9: 
      return eLongDashDot;
    case 10: 
      return eLongDashDotDot;
    }
    return eSolid;
  }
}
