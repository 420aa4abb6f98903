package chart;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * Line settings of a series format: automatic, none or custom, with the style, colour, weight and
 * shadow of a custom line. Each setter records the property as set, and getInto passes on only
 * those to an element's line.
 */
public class LineFormat extends FormatBase {

  public LineFormat(SeriesFormat format) {
    super(format);
  }
  public Copyable newInstance(CopyContext context) {
    throw new UnsupportedOperationException();
  }
  public void copy(CopySource source,CopyContext context) {
    throw new UnsupportedOperationException();
  }
  public void init() {
    super.init();
    // An automatic solid line of the automatic width, in palette colour 0, without shadow.
    this.type=LineFormat.eAuto;
    this.style=BorderStyle.STYLE_SOLID;
    this.colorIndex=0;
    this.weight=15;
    this.shadow=false;
  }
  /** The colour as ARGB (a palette index is resolved through the palette). */
  public int getColor() {
    return this.getRGB(this.colorIndex);
  }
  public int getColorIndex() {
    return this.colorIndex;
  }
  public short getStyle() {
    return this.style;
  }
  public int getWeight() {
    return this.weight;
  }
  public EType getType() {
    return this.type;
  }
  public boolean isAuto() {
    return this.type == LineFormat.eAuto;
  }
  public boolean isNone() {
    return this.type == LineFormat.eNone;
  }
  public boolean isShadow() {
    return this.shadow;
  }
  public void setAuto() {
    this.setType(LineFormat.eAuto);
  }
  public void setCustom() {
    this.setType(LineFormat.eCustom);
  }
  public void setNone() {
    this.setType(LineFormat.eNone);
  }
  public void setColor(int color) {
    // As in MarkerFormat, the alpha byte marks a direct ARGB colour apart from a palette index.
    this.colorIndex=color | 0xFF000000;
    // Setting a colour makes the line custom, so getInto does not replace the colour with an
    // automatic line.
    this.setCustom();
    this.setDefineProp(LineFormat.eColor, true);
  }
  public void setColorIndex(int index) {
    this.colorIndex=index;
    this.setCustom();
    this.setDefineProp(LineFormat.eColor, true);
  }
  /** A style of LineStyle (SeriesFormat checks it); STYLE_NONE hides the line. */
  public void setStyle(short style) {
    this.style=style;
    // STYLE_NONE gives type eNone instead of custom, so getInto calls line.setNone() and writes no
    // style, colour or weight.
    if (style == BorderStyle.STYLE_NONE) this.setNone();
    else this.setCustom();
    this.setDefineProp(LineFormat.eStyle, true);
  }
  public void setWeight(int weight) {
    this.weight=weight;
    this.setCustom();
    this.setDefineProp(LineFormat.eWeight, true);
  }
  public void setShadow(boolean shadow) {
    // The shadow leaves the type as it is, and getInto writes the shadow whatever the type.
    this.shadow=shadow;
    this.setDefineProp(LineFormat.eShadow, true);
  }
  public void setType(EType type) {
    this.type=type;
    // Every type change is marked as set, because getInto acts on the type only when eType is set.
    this.setDefineProp(LineFormat.eType, true);
  }
  public void validateProperty(PropertyOwner.EProperty property) throws CellStringException {
    // Only this class's properties are accepted, and any other kind throws.
    if (!(property instanceof LineFormat.EProperty)) throw new CellStringException();
  }
  /** Takes every setting of an element's line. */
  /** The colour of an automatic line (a line is drawn opaque: the transparency is not kept). */
  void setIndexes(int colorIndex, int transparency) {
    // Unlike the setters, this marks nothing as set and keeps the type, so getInto passes the
    // colour on only if eColor was already set.
    this.colorIndex = colorIndex;
  }

  void setFrom(BorderStyle line) {
    // None is checked before auto, so a line that reports both becomes eNone.
    this.type=line.isNone() ? LineFormat.eNone : line.isAuto() ? LineFormat.eAuto : LineFormat.eCustom;
    this.style=(short)line.getStyle();
    this.colorIndex=line.getColor();
    this.weight=line.getWeight();
    this.shadow=line.isShadow();
    // Every property is marked as set, so a later getInto writes all of them back.
    this.setAllDefined(true);
  }
  /** Puts the settings that were set into an element's line. */
  void getInto(BorderStyle line) {
    if (!this.isUsed()) return;
    // Auto and none replace the style, colour and weight, which are then not written; the shadow
    // below is written for every type.
    if (this.isDefineProp(LineFormat.eType) && this.isAuto()) line.setAuto();
    else if (this.isDefineProp(LineFormat.eType) && this.isNone()) line.setNone();
    else {
      // A custom type clears the line's automatic flag before its own settings go in.
      if (this.isDefineProp(LineFormat.eType)) line.setAuto(false);
      if (this.isDefineProp(LineFormat.eStyle)) line.setStyle(this.style);
      if (this.isDefineProp(LineFormat.eColor)) line.setColor(this.colorIndex);
      if (this.isDefineProp(LineFormat.eWeight)) line.setWeight(this.weight);
    }
    if (this.isDefineProp(LineFormat.eShadow)) line.setShadow(this.shadow);
  }

  public static final EProperty eStyle=new LineFormat.EProperty();
  public static final EProperty eColor=new LineFormat.EProperty();
  public static final EProperty eWeight=new LineFormat.EProperty();
  public static final EProperty eType=new LineFormat.EProperty();
  public static final EProperty eShadow=new LineFormat.EProperty();
  public static final EType eAuto=new LineFormat.EType();
  public static final EType eCustom=new LineFormat.EType();
  public static final EType eNone=new LineFormat.EType();
  private LineFormat.EType type;
  private short style;
  private int colorIndex;
  private int weight;
  private boolean shadow;
  public static final class EProperty extends PropertyOwner.EProperty {
    public int getNextPosition() {
      // One counter is shared by every EProperty, so positions never repeat across instances.
      return this.counter++;
    }
    private static int counter=0;
  }
  public static final class EType extends ShortCode {
  }
}
