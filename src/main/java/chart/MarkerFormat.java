/*
 * Holds a series marker's settings and moves them to and from a Marker: a type (auto, custom or
 * none), a style, back and fore colours, and a size. Each public setter records its property as
 * defined, and every setter except setNone, setAuto and setType also switches the type to custom.
 * As a result, copyTo writes only what was defined. A style index and a pending style drive the
 * auto look, which applyAutoStyle applies when setAuto runs or when setStyleIndex finds the marker
 * auto or none. Colour fields hold either a palette index or an RGB value with the top byte set,
 * and -1 means no colour.
 */
package chart;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.PropertyOwner;
import app.codec.ShortCode;
import app.codec.FormatBase;

public class MarkerFormat extends FormatBase {

  public MarkerFormat(SeriesFormat format) {
    super(format);
  }
  public Copyable newInstance(CopyContext context) {
    throw new UnsupportedOperationException();
  }
  public void copy(CopySource source,CopyContext context) {
    throw new UnsupportedOperationException();
  }
  /**
   * Defaults to an auto square marker at the automatic size, with style index and back colour
   * index 1 and fore colour index 0.
   */
  public void init() {
    super.init();
    this.type=MarkerFormat.eAuto;
    this.markerStyle=this.pendingStyle=MarkerFormat.eSquare;
    this.markerSize=ChartLimits.getMarkerAutoSize();
    this.styleIndex=this.backColorIndex=1;
    this.foreColorIndex=0;
  }
  public int getBackColor() {
    return this.isBackColorNone() ? -1 : this.getRGB(this.backColorIndex);
  }
  public int getForeColor() {
    return this.isForeColorNone() ? -1 : this.getRGB(this.foreColorIndex);
  }
  public int getSizeTwips() {
    return this.markerSize;
  }
  public EType getType() {
    return this.type;
  }
  public boolean isAuto() {
    return this.type == MarkerFormat.eAuto;
  }
  public boolean isNone() {
    return this.type == MarkerFormat.eNone;
  }
  public boolean isBackColorNone() {
    return this.backColorIndex==-1;
  }
  public boolean isForeColorNone() {
    return this.foreColorIndex==-1;
  }
  /**
   * The type is set first; applyAutoStyle then overwrites any custom colours, size and style.
   */
  public void setAuto() {
    this.setType(MarkerFormat.eAuto);
    this.applyAutoStyle();
  }
  /**
   * ORing in 0xFF000000 stores the RGB value with its top byte set, in the same field that
   * setBackColorIndex fills with a palette index.
   */
  public void setBackColor(int color) {
    this.backColorIndex=color | 0xFF000000;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eBackColor, true);
  }
  public void setBackColorIndex(int index) {
    this.backColorIndex=index;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eBackColor, true);
  }
  public void setForeColor(int color) {
    this.foreColorIndex=color | 0xFF000000;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eForeColor, true);
  }
  public void setForeColorIndex(int index) {
    this.foreColorIndex=index;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eForeColor, true);
  }
  public void setNone() {
    this.setType(MarkerFormat.eNone);
  }
  /**
   * A size outside the range ChartLimits accepts throws before anything changes.
   */
  public void setSizeTwips(int size) throws CellStringException {
    if (!ChartLimits.checkMarkerSize(size)) throw new CellStringException();
    this.markerSize=size;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eSize, true);
  }
  public void setStyle(EStyle style) {
    this.markerStyle=style;
    this.setCustom();
    this.setDefineProp(MarkerFormat.eStyle, true);
  }
  public void setCustom() {
    this.setType(MarkerFormat.eCustom);
  }
  public void setType(EType type) {
    this.type=type;
    this.setDefineProp(MarkerFormat.eType, true);
  }
  public void validateProperty(PropertyOwner.EProperty property) throws CellStringException {
    if (!(property instanceof MarkerFormat.EProperty)) throw new CellStringException();
  }
  /**
   * Maps codes 1 to 11 onto the style constants of equal value. Code 0 and any other code throw,
   * so setStyleValueIndex handles 0 before calling this.
   */
  public EStyle getEStyle(short value) throws CellStringException {
    switch (value) {
    case 1:
      return MarkerFormat.eSquare;
    case 2:
      return MarkerFormat.eDiamond;
    case 3:
      return MarkerFormat.eTriangle;
    case 4:
      return MarkerFormat.eX;
    case 5:
      return MarkerFormat.eStar;
    case 6:
      return MarkerFormat.eDowJonesClose;
    case 9:
      return MarkerFormat.ePlus;
    case 7:
      return MarkerFormat.eStdDeviation;
    case 10:
      return MarkerFormat.eDownTriangle;
    case 8:
      return MarkerFormat.eCircle;
    case 11:
      return MarkerFormat.eDowJonesOpen;
    }
    throw new CellStringException();
  }
  /**
   * Custom markers only remember the new index and style and keep their own look, while auto and
   * none markers take it at once. For example, index 4 with code 2 gives a diamond with back and
   * fore colour index 4 at the auto size.
   */
  void setStyleIndex(int index,short style) throws CellStringException {
    this.styleIndex=index;
    this.pendingStyle=this.getEStyle(style);
    if (this.isAuto()|| this.isNone()) this.applyAutoStyle();
  }
  /**
   * X, star and plus styles get no background (-1); every other style uses the style index for
   * both colours.
   */
  void applyAutoStyle() {

    if (this.pendingStyle == MarkerFormat.eX || this.pendingStyle == MarkerFormat.eStar || this.pendingStyle == MarkerFormat.ePlus) this.backColorIndex=-1;
    else this.backColorIndex=this.styleIndex;
    this.foreColorIndex=this.styleIndex;
    this.markerSize=ChartLimits.getMarkerAutoSize();
    this.markerStyle=this.pendingStyle;
  }
  /**
   * Returns 0 for a none marker, the same code that setStyleValueIndex turns back into none.
   */
  short getStyleValue() {
    return this.isNone() ? 0 : this.markerStyle.getValue();
  }
  void setStyleValueIndex(short value) throws CellStringException {
    if (value == 0) this.setNone();
    else this.setStyle(this.getEStyle(value));
  }
  /**
   * Does nothing unless the format is used and its type is defined. An auto or none type is passed
   * on as such. A custom type clears the marker's auto flag and copies each defined property,
   * converting colour values to palette indexes and keeping -1 as no colour.
   */
  void copyTo(Marker marker) {
    if (this.isUsed()&& this.isDefineProp(MarkerFormat.eType)) if (this.isAuto()) marker.setAuto();
    else if (this.isNone()) marker.setNone();
    else {
      marker.m_bAuto=false;
      if (this.isDefineProp(MarkerFormat.eStyle)) marker.setStyle(this.markerStyle.getValue());
      if (this.isDefineProp(MarkerFormat.eBackColor)) marker.setBackground(this.isBackColorNone() ? -1 : this.getPalette().asPaletteIndex(this.backColorIndex,1));
      if (this.isDefineProp(MarkerFormat.eForeColor)) marker.setForeground(this.isForeColorNone() ? -1 : this.getPalette().asPaletteIndex(this.foreColorIndex,0));
      if (this.isDefineProp(MarkerFormat.eSize)) marker.setSize(this.markerSize);
    }
  }
  /**
   * Flags all five properties as defined first. Auto and none markers change only the type and
   * keep their style, colours and size. A custom marker's style code goes through getEStyle, which
   * throws for an unknown code.
   */
  void copyFrom(Marker marker) throws CellStringException {
    this.setDefineProp(MarkerFormat.eType, true);
    this.setDefineProp(MarkerFormat.eStyle, true);
    this.setDefineProp(MarkerFormat.eBackColor, true);
    this.setDefineProp(MarkerFormat.eForeColor, true);
    this.setDefineProp(MarkerFormat.eSize, true);
    if (marker.m_bAuto) this.type=MarkerFormat.eAuto;
    else if (marker.isNone()) this.type=MarkerFormat.eNone;
    else {
      this.type=MarkerFormat.eCustom;
      this.backColorIndex=marker.m_iBackground;
      this.foreColorIndex=marker.m_iForeground;
      this.markerSize=marker.m_iSize;
      this.markerStyle=this.getEStyle(marker.m_sStyle);
    }
  }

  public static final EProperty eStyle=new MarkerFormat.EProperty();
  public static final EProperty eForeColor=new MarkerFormat.EProperty();
  public static final EProperty eBackColor=new MarkerFormat.EProperty();
  public static final EProperty eSize=new MarkerFormat.EProperty();
  public static final EProperty eType=new MarkerFormat.EProperty();
  public static final EStyle eSquare=new MarkerFormat.EStyle( (short)1);
  public static final EStyle eDiamond=new MarkerFormat.EStyle( (short)2);
  public static final EStyle eTriangle=new MarkerFormat.EStyle( (short)3);
  public static final EStyle eX=new MarkerFormat.EStyle( (short)4);
  public static final EStyle eStar=new MarkerFormat.EStyle( (short)5);
  public static final EStyle eDowJonesClose=new MarkerFormat.EStyle( (short)6);
  public static final EStyle eStdDeviation=new MarkerFormat.EStyle( (short)7);
  public static final EStyle eCircle=new MarkerFormat.EStyle( (short)8);
  public static final EStyle ePlus=new MarkerFormat.EStyle( (short)9);
  public static final EStyle eDownTriangle=new MarkerFormat.EStyle( (short)10);
  public static final EStyle eDowJonesOpen=new MarkerFormat.EStyle( (short)11);
  public static final EType eAuto=new MarkerFormat.EType();
  public static final EType eCustom=new MarkerFormat.EType();
  public static final EType eNone=new MarkerFormat.EType();
  private MarkerFormat.EStyle markerStyle;
  private MarkerFormat.EType type;
  private int backColorIndex;
  private int foreColorIndex;
  private int markerSize;
  private int styleIndex;
  private MarkerFormat.EStyle pendingStyle;
  /**
   * Each call hands out the next number from one counter shared by all instances, in call order.
   */
  public static final class EProperty extends PropertyOwner.EProperty {
    public int getNextPosition() {
      return this.counter++;
    }
    private static int counter=0;
  }
  public static final class EStyle extends ShortCode {
    public EStyle(short value) {
      super(value);
    }
  }
  /**
   * Carries no value; the three type constants differ only by identity and are compared with ==.
   */
  public static final class EType extends ShortCode {
  }
}
