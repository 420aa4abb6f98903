package app.geometry;

import app.clipboard.model.ViewAdapter;
import app.codec.LocaleContext;
import app.codec.SpaceChar;
import app.codec.SpacedText;
import app.codec.TextBuffer;
import app.math.MathUtil;

public abstract class DrawingContext {
   protected boolean offscreen;
   protected int flags = 0;
   protected ViewAdapter adapter;
   protected int substitutionSuppressed = 0;
   protected Brush brush;
   private FillStyle fillStyle;
   protected Pen pen;
   private LineStyle lineStyle;
   private LocaleContext group;
   private int scalePercent = 100;
   private int viewportOrgY;
   private int offsetX;
   private int offsetY;
   private int windowOrgX;
   private int viewportOrgX;
   private int windowOrgY;
   private double pixelResX = -1.0D;
   private double pixelResY = -1.0D;
   private double logicalResX = -1.0D;
   private double logicalResY = -1.0D;
   private FillStyle savedFillStyle = new FillStyle();
   private int spareCount = 0;
   private int[] spareXs = null;
   private int[] spareYs = null;
   private ImageObserver invertRect = new ImageObserver();
   private ImageObserver textRect = new ImageObserver();
   private DigitSubstitutor digitSubstitutor;
   private int fontScale = -1;
   private int fontRes = -1;
   private int fontDeviceScale = -1;
   private int penY;
   private int penX;
   private ImageMapElement imageMap = null;
   private boolean scaleBrushes = false;
   protected Font2 font;
   protected int textColor;
   public DrawingContext m_next;

   void suppressSubstitution() {
      ++this.substitutionSuppressed;
   }

   void resumeSubstitution() {
      --this.substitutionSuppressed;
   }

   // Packs a rotation angle, clamped to -90..90 (91 passes through), into bits 32 and up of a text option word.
   public static long getRotationValue(int angle) {
      if(angle != 91) {
         if(angle < -90) {
            angle = -90;
         } else if(angle > 90) {
            angle = 90;
         }
      }

      angle += 91;
      long value = (long)angle;
      return value << 32;
   }

   public static long getIndentValue(int indent) {
      long value = (long)indent;
      return value << 40;
   }

   public void init(Object source, Object target, ViewAdapter adapter, boolean offscreen, LocaleContext group) {
      this.offscreen = offscreen;
      this.adapter = adapter;
      this.flags = 0;
      this.brush = this.fillStyle = new FillStyle();
      this.pen = this.lineStyle = new LineStyle();
      this.font = new Font2(group);
      this.setScale(100);
      this.setPixelRes(-1.0D, -1.0D);
      this.penX = this.penY = this.viewportOrgX = this.viewportOrgY = this.windowOrgY = this.offsetX = this.windowOrgX = this.offsetY = 0;
      this.fontScale = this.fontRes = -1;
      this.imageMap = null;
      this.group = group;
      this.digitSubstitutor = null;
      if(this.group == null) {
         throw new AssertionError();
      } else {
         switch(group.getUILocale() & 2047) {
         case 50:
            if(group.getDigitSubstitution() != 0) {
               this.flags |= 4;
            }
            break;
         default:
         }
      }
   }

   public void setPrinting(boolean printing) {
      if(printing) {
         this.flags |= 1;
      } else {
         this.flags &= -2;
      }

   }

   public void setTextRotate(boolean rotate) {
      if(rotate) {
         this.flags |= 2;
      } else {
         this.flags &= -3;
      }

   }

   public boolean canRotateText() {
      return (this.flags & 2) != 0;
   }

   public void dispose() {
      this.brush = null;
      this.pen = null;
      this.lineStyle = null;
      this.font = null;
   }

   public void translate(int dx, int dy) {
      if(!this.isDefaultInfo()) {
         Transform transform = this.getTransform();
         if(transform == null) {
            throw new AssertionError();
         }

         transform.translate(dx, dy);
         this.setTransform(transform);
      }

   }

   public abstract void setXORMode();

   public abstract void setPaintMode();

   public abstract void fillRect(int x, int y, int width, int height);

   public abstract void fillRect(int x1, int y1, int x2, int y2, int param5, int param6);

   public abstract void frameRect(int x, int y, int width, int height);

   public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

   public abstract void frameArc(int x, int y, int width, int height, int startAngle, int arcAngle);

   public abstract void fillOval(int x, int y, int width, int height);

   public abstract void frameOval(int x, int y, int width, int height);

   public abstract void setClipRect(int x, int y, int width, int height);

   public abstract MutableBounds getClipBounds();

   public abstract void saveClipArea();

   public abstract void restoreClipArea();

   public final void fillPolygon(int[] xs, int[] ys, int count) {
      this.fillPolygon(xs, ys, 0, count);
   }

   public abstract void fillPolygon(int[] xs, int[] ys, int start, int count);

   public abstract void fillPolygon(Polygon polygon);

   public abstract void framePolygon(Polygon polygon);

   public abstract void line(int x1, int y1, int x2, int y2);

   public abstract void polyLine(int[] xs, int[] ys, int count);

   public abstract int getAverageCharWidth();

   public abstract int getTextWidth(String text);

   public abstract int getTextWidth(char[] chars, int start, int length);

   public abstract int getTextWidthWithRotation(char[] chars, int start, int length, int rotation);

   public abstract int getTextWidth(char ch);

   public abstract int getTextHeight();

   public abstract int getTextAscent();

   public abstract int getLeading();

   public abstract void drawText(char[] chars, int start, int length, int x, int y);

   public abstract void drawText(char[] chars, int start, int length, int x, int y, double angle);

   public abstract int getTextDescent();

   public abstract void copyArea(int x, int y, int width, int height, int dx, int dy);

   public abstract Object getGraphics();

   public abstract void setFnt(Font2 font, int scale, int res);

   public abstract DrawingContext createBufferedImageDC();

   public abstract Transform getTransform();

   public abstract Transform setTransform(Transform transform);

   public abstract float getOpacity();

   public abstract float setOpacity(float opacity);

   public abstract short getAntialiasing();

   public abstract short setAntialiasing(short antialiasing);

   public abstract void drawImage(Image2 image, ImageObserver rect);

   public abstract void drawIcon(Icon icon, int x, int y);

   public ViewAdapter getAdapter() {
      return this.adapter;
   }

   public void setScale(int scale) {
      this.scalePercent = scale;
      this.updateLogicalRes();
   }

   public int getScale() {
      return this.scalePercent;
   }

   public void setPixelRes(double resX, double resY) {
      this.pixelResX = resX;
      this.pixelResY = resY;
      this.updateLogicalRes();
   }

   private void updateLogicalRes() {
      this.logicalResX = scale(this.pixelResX, this.scalePercent);
      this.logicalResY = scale(this.pixelResY, this.scalePercent);
   }

   public int twips2DeviceX(int twips) {
      return round(this.twips2DeviceX((double)twips));
   }

   public int twips2DeviceY(int twips) {
      return round(this.twips2DeviceY((double)twips));
   }

   private static double scale(double value, int percent) {
      return percent != 100?value * ((double)percent / 100.0D):value;
   }

   private static int scaleRound(double value, int percent) {
      return round(scale(value, percent));
   }

   public static int twips2Device(int twips, int res, int percent) {
      return scaleRound(twipsToDevice((double)twips, (double)res), percent);
   }

   // 1440 twips per inch
   private static double twipsToDevice(double twips, double res) {
      return twips / 1440.0D * res;
   }

   public double twips2DeviceX(double twips) {
      return twipsToDevice(twips, this.logicalResX);
   }

   public double twips2DeviceY(double twips) {
      return twipsToDevice(twips, this.logicalResY);
   }

   public static int round(double value) {
      return MathUtil.roundInt(value);
   }

   public int device2TwipsX(int device) {
      return round(this.device2TwipsX((double)device));
   }

   public int device2TwipsY(int device) {
      return round(this.device2TwipsY((double)device));
   }

   private static double deviceToTwips(double device, double res) {
      return device / res * 1440.0D;
   }

   public double device2TwipsX(double device) {
      return deviceToTwips(device, this.logicalResX);
   }

   public double device2TwipsY(double device) {
      return deviceToTwips(device, this.logicalResY);
   }

   public int getActualPixelsX() {
      return round(this.pixelResX);
   }

   public int getLogPixelsX() {
      return round(this.logicalResX);
   }

   public double getLogicalResolutionX() {
      return this.logicalResX;
   }

   public int getActualPixelsY() {
      return round(this.pixelResY);
   }

   public int getLogPixelsY() {
      return round(this.logicalResY);
   }

   public double getLogicalResolutionY() {
      return this.logicalResY;
   }

   public Palette getPalette() {
      if(this.adapter != null && this.adapter.getView() != null && this.adapter.getView().getPalette() != null) {
         return this.adapter.getView().getPalette();
      } else {
         throw new AssertionError();
      }
   }

   public int getPixelsPerPointX() {
      return round(this.logicalResX / 72.0D);
   }

   public int getPixelsPerPointY() {
      return round(this.logicalResY / 72.0D);
   }

   public int getPixelsPerHalfPointX() {
      return round(this.logicalResX / 144.0D);
   }

   public int getPixelsPerHalfPointY() {
      return round(this.logicalResY / 144.0D);
   }

   public void setNullFill() {
      this.setFill(0, 0, 0);
   }

   public void setSolidFill() {
      this.setFill(1, this.fillStyle.getFillColor(), this.fillStyle.getPatternColor());
   }

   public void setFill(int color) {
      this.setFill('\u0001', color, 0);
   }

   public void setFill(FillStyle style) {
      this.fillStyle.copy(style);
      this.brush = this.fillStyle;
   }

   public void setFill(int pattern, int fillColor, int patternColor) {
      if(pattern == '\u0059') {
         throw new AssertionError();
      } else {
         this.fillStyle.set(pattern, fillColor, patternColor, false);
         this.brush = this.fillStyle;
      }
   }

   public void setFill(Brush brush) {
      this.setFill((FillStyle)brush);
   }

   public void setPen(Pen pen) {
      this.setPen((LineStyle)pen);
   }

   public void setPen(LineStyle style) {
      this.setPen(style.getStyle(), style.getWeight(), style.getColor());
   }

   public void setNullPen() {
      this.setPen(255, 0, 0);
   }

   public void setPen(int color) {
      this.setPen('\u0001', 0, color);
   }

   public void setPen(int weight, int color) {
      this.setPen('\u0001', weight, color);
   }

   public void setPen(int style, int weight, int color) {
      this.lineStyle.set(style, color, weight, false);
      this.pen = this.lineStyle;
   }

   public void paint3dRect(int x, int y, int width, int height, boolean raised) {
      this.setFill(raised?67:71);
      this.fillRect(x, y, width, 1);
      this.fillRect(x, y + 1, 1, height - 1);
      this.setFill(2);
      this.fillRect(x + 1, y + 1, width - 2, height - 2);
      this.setFill(raised?71:67);
      this.fillRect(x + 1, y + height - 1, width - 1, 1);
      this.fillRect(x + width - 1, y + 1, 1, height - 2);
   }

   public void paintChildButton(int x, int y, int width, int height, boolean pressed) {
      this.setFill(pressed?72:2);
      this.fillRect(x, y, width - 1, 1);
      this.fillRect(x, y + 1, 1, height - 2);
      this.setFill(pressed?2:67);
      this.fillRect(x + 1, y + 1, width - 3, 1);
      this.fillRect(x + 1, y + 2, 1, height - 4);
      this.setFill(2);
      this.fillRect(x + 2, y + 2, width - 4, height - 4);
      this.setFill(pressed?72:4);
      this.fillRect(x, y + height - 1, width, 1);
      this.fillRect(x + width - 1, y, 1, height);
      this.setFill(pressed?2:72);
      this.fillRect(x + 1, y + height - 2, width - 2, 1);
      this.fillRect(x + width - 2, y + 1, 1, height - 2);
   }

   public void paintThick3dRect(int x, int y, int width, int height, boolean raised, int faceColor) {
      this.setFill(raised?67:71);
      this.fillRect(x, y, width, 1);
      this.fillRect(x, y + 1, 1, height - 1);
      this.setFill(raised?73:72);
      this.fillRect(x + 1, y + 1, width - 2, 1);
      this.fillRect(x + 1, y + 2, 1, height - 3);
      this.setFill(faceColor);
      this.fillRect(x + 2, y + 2, width - 4, height - 4);
      this.setFill(raised?71:67);
      this.fillRect(x + 1, y + height - 1, width - 1, 1);
      this.fillRect(x + width - 1, y + 1, 1, height - 2);
      this.setFill(raised?72:73);
      this.fillRect(x + 2, y + height - 2, width - 3, 1);
      this.fillRect(x + width - 2, y + 2, 1, height - 4);
   }

   // Re-translates so the window origin maps to the viewport origin and shifts stored coordinates to match.
   protected void applyViewportOrg() {
      int dx = this.offsetX - this.windowOrgX + this.viewportOrgX;
      int dy = this.offsetY - this.windowOrgY + this.viewportOrgY;
      this.translate(dx, dy);
      this.offsetX -= dx;
      this.offsetY -= dy;
      this.penX -= dx;
      this.penY -= dy;
   }

   public void setViewportOrg(int x, int y) {
      this.viewportOrgX = x;
      this.viewportOrgY = y;
      this.applyViewportOrg();
   }

   public void arc(int x, int y, int width, int height, int startAngle, int arcAngle) {
      if(!this.brush.isHollow()) {
         this.fillArc(x, y, width, height, startAngle, arcAngle);
      }

      if(!this.pen.isNull()) {
         this.frameArc(x, y, width, height, startAngle, arcAngle);
      }

   }

   public void rectangle(MutableBounds bounds) {
      this.rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
   }

   public void rectangle(int x, int y, int width, int height) {
      if(!this.brush.isHollow()) {
         this.fillRect(x, y, width, height);
      }

      if(!this.pen.isNull()) {
         this.frameRect(x, y, width, height);
      }

   }

   public void rectangle(int x1, int y1, int x2, int y2, int param5, int param6) {
      if(!this.brush.isHollow()) {
         this.fillRect(x1, y1, x2, y2, param5, param6);
      }

      if(!this.pen.isNull()) {
         this.frameRect(MathUtil.min(x1, x2), MathUtil.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
      }

   }

   public void frameRect(MutableBounds bounds) {
      this.frameRect(bounds.x, bounds.y, bounds.width, bounds.height);
   }

   public void invert(int x, int y, int width, int height) {
      this.setXORMode();
      this.rectangle(x, y, width, height);
      this.setPaintMode();
   }

   public void invert(Polygon polygon) {
      this.setXORMode();
      this.polygon(polygon);
      this.setPaintMode();
   }

   public void oval(int x, int y, int width, int height) {
      if(!this.brush.isHollow()) {
         this.fillOval(x, y, width, height);
      }

      if(!this.pen.isNull()) {
         this.frameOval(x, y, width, height);
      }

   }

   public void patInvert(int x, int y, int width, int height) {
      this.setXORMode();
      this.fillRect(x, y, width, height);
      this.setPaintMode();
   }

   public void patCopy(int x, int y, int width, int height) {
      if(!this.brush.isHollow()) {
         this.fillRect(x, y, width, height);
      }

   }

   public void fillWithColor(int x, int y, int width, int height, int color) {
      this.savedFillStyle.copy(this.fillStyle);
      this.setFill(color);
      this.fillRect(x, y, width, height);
      this.setFill(this.savedFillStyle);
   }

   public void blackness(int x, int y, int width, int height) {
      this.fillWithColor(x, y, width, height, 4);
   }

   public void clip(int left, int top, int right, int bottom) {
      this.setClipRect(left, top, right - left, bottom - top);
   }

   public void clip(ImageObserver rect) {
      this.clip(rect.left, rect.top, rect.right, rect.bottom);
   }

   public void clip(MutableBounds bounds) {
      this.setClipRect(bounds.x, bounds.y, bounds.width, bounds.height);
   }

   public int clipEx(int left, int top, int right, int bottom) {
      this.setClipRect(left, top, right - left, bottom - top);
      MutableBounds clipBounds = this.getClipBounds();
      return clipBounds.width > 0 && clipBounds.height > 0?3:2;
   }

   public int clipEx(ImageObserver rect) {
      return this.clipEx(rect.left, rect.top, rect.right, rect.bottom);
   }

   public void saveClip() {
      this.saveClipArea();
   }

   public void saveClip(ImageObserver rect) {
      this.saveClip(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
   }

   public void saveClip(int x, int y, int width, int height) {
      this.saveClipArea();
      this.setClipRect(x, y, width, height);
   }

   public void restoreClip() {
      this.restoreClipArea();
   }

   public void polygon(int[] xs, int[] ys, int count) {
      if(!this.brush.isHollow()) {
         this.fillPolygon(xs, ys, count);
      }

      if(!this.pen.isNull()) {
         this.polyLine(xs, ys, count);
      }

   }

   public void polygon(Polygon polygon) {
      if(!this.brush.isHollow()) {
         this.fillPolygon(polygon);
      }

      if(!this.pen.isNull()) {
         this.framePolygon(polygon);
      }

   }

   public void moveTo(int x, int y) {
      this.penX = x;
      this.penY = y;
   }

   public void lineTo(int x, int y) {
      this.drawLine(this.penX, this.penY, x, y);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      if(!this.pen.isNull()) {
         this.line(x1, y1, x2, y2);
      }

      this.penX = x2;
      this.penY = y2;
   }

   public void drawSegment(Line segment) {
      this.drawLine(segment.x1, segment.y1, segment.x2, segment.y2);
   }

   public void invert(Region region) {
      this.invert(region, -100000, -100000, 200000, 200000);
   }

   public void invert(Region region, int x, int y, int width, int height) {
      int rectCount = region.getNrRects();
      if(rectCount != 0) {
         this.setXORMode();

         for(int index = 0; index < rectCount; ++index) {
            this.invertRect.set(x, y, x + width, y + height);
            if(this.invertRect.intersect(region.getRect(index))) {
               this.fillRect(this.invertRect.left, this.invertRect.top, this.invertRect.getWidth(), this.invertRect.getHeight());
            }
         }

         this.setPaintMode();
      }
   }

   public int getTextExtentX(String text) {
      return this.getTextWidth(text);
   }

   public int getTextExtentX(TextBuffer text) {
      return this.getTextWidth(text.m_chars, 0, text.m_nLength);
   }

   public int getTextExtentX(TextBuffer text, int start, int length) {
      return this.getTextWidth(text.m_chars, start, length);
   }

   public int getTextExtentX(char ch) {
      return this.getTextWidth(ch);
   }

   public boolean isAntialiasingOn() {
      return this.getAntialiasing() == 1;
   }

   public boolean isDefaultInfo() {
      return false;
   }

   public boolean isPrinting() {
      return (this.flags & 1) != 0;
   }

   public void setFont(Font2 font) {
      this.setFont(font, 100, this.getLogPixelsY());
   }

   public void setTextColor(int color) {
      this.textColor = color;
      this.font.color = new Fill(this.textColor);
   }

   public void getTextExtent(TextBuffer text, LegendItem size) {
      size.cx = this.getTextExtentX(text);
      size.cy = this.getTextHeight();
   }

   public void getTextExtent(TextBuffer text, int start, int length, LegendItem size) {
      size.cx = this.getTextExtentX(text, start, length);
      size.cy = this.getTextHeight();
   }

   // Saves the clip and clips to the given rectangle if the text would extend beyond it.
   private boolean saveClipIfNeeded(TextBuffer text, int start, int length, int x, int y, ImageObserver clipRect) {
      if(clipRect != null && !clipRect.contains(x, y, x + this.getTextExtentX(text, start, length), y + this.getTextHeight())) {
         this.saveClip(clipRect);
         return true;
      } else {
         return false;
      }
   }

   public void textOut(int x, int y, boolean clipped, ImageObserver clipRect, TextBuffer text, int start, int length, TextRuns runs, long options) {
      // only the digit substitution bits are allowed here
      if((options & ~0x30000000L) != 0L) {
         throw new AssertionError();
      } else {
         if(length > 0) {
            boolean clipSaved = clipped && this.saveClipIfNeeded(text, start, length, x, y, clipRect);
            if(runs == null && options == 0L) {
               this.drawChars(text, start, length, x, y + this.getTextAscent());
            } else {
               this.getDigitSubstitutor().textOut(this, x, y, text, start, length, runs, options);
            }

            if(clipSaved) {
               this.restoreClip();
            }
         }

      }
   }

   public final void textOut(int x, int y, boolean clipped, ImageObserver clipRect, TextBuffer text, int start, int length, TextRuns runs) {
      this.textOut(x, y, clipped, clipRect, text, start, length, runs, 0L);
   }

   public final void textOut(int x, int y, boolean clipped, ImageObserver clipRect, TextBuffer text, TextRuns runs) {
      this.textOut(x, y, clipped, clipRect, text, 0, text.m_nLength, runs);
   }

   public final void textOut(int x, int y, boolean clipped, ImageObserver clipRect, TextBuffer text) {
      this.textOut(x, y, clipped, clipRect, text, (TextRuns)null);
   }

   public final void textOut(TextBuffer text, ImageObserver bounds, ImageObserver clipRect, TextRuns runs) {
      this.textOut(bounds.left, bounds.top, true, clipRect, text, runs);
   }

   public void textOut(SpacedText text, ImageObserver bounds, ImageObserver clipRect) {
      boolean clipSaved = !clipRect.contains(bounds);
      if(clipSaved) {
         this.saveClip(clipRect);
      }

      int start = 0;
      int x = bounds.left;
      int y = bounds.top + this.getTextAscent();

      // draw the text piece by piece, advancing past each spacing character
      for(int index = 0; index < text.m_nSpaceChars; ++index) {
         SpaceChar spaceChar = text.m_spaceChars[index];
         int pos = spaceChar.m_nPos;
         this.drawChars(text, start, pos - start, x, y);
         start = pos + 1;
         x += spaceChar.m_nWidthOfStringBefore + spaceChar.m_nCharWidth;
      }

      this.drawChars(text, start, text.m_nLength - start, x, y);
      if(clipSaved) {
         this.restoreClip();
      }

   }

   public void drawText(TextBuffer text, MutableBounds bounds, long options) {
      this.textRect.set(bounds);
      this.drawText(text, this.textRect, options);
      bounds.width = this.textRect.getWidth();
      bounds.height = this.textRect.getHeight();
   }

   public void drawText(TextBuffer text, MutableBounds bounds, DataPoint point) {
      this.textRect.set(bounds);
      this.drawText(text, this.textRect, point);
      bounds.width = this.textRect.getWidth();
      bounds.height = this.textRect.getHeight();
   }

   public void drawText(TextBuffer text, MutableBounds bounds, DataPoint point, long options) {
      this.textRect.set(bounds);
      this.drawText(text, this.textRect, point, options);
      bounds.width = this.textRect.getWidth();
      bounds.height = this.textRect.getHeight();
   }

   protected DigitSubstitutor getDigitSubstitutor() {
      if(this.digitSubstitutor == null) {
         this.digitSubstitutor = new DigitSubstitutor(null, this.group);
      }

      return this.digitSubstitutor;
   }

   // Returns the digit substitution flag for the run if it contains an ASCII digit, else 0.
   protected final long getDigitFlags(char[] chars, int start, int length) {
      if((this.flags & 4) != 0 && this.substitutionSuppressed == 0) {
         long digitFlag = 268435456L;
         if(this.getDigitSubstitutor().getReadingOrderResolver().resolveContextReadingOrder(chars, start, length) == 2) {
            digitFlag = 536870912L;
         }

         for(int end = start + length; start < end; ++start) {
            char ch = chars[start];
            if(ch <= 57 && ch >= 48) {
               return digitFlag;
            }
         }

         return 0L;
      } else {
         throw new AssertionError("Shouldn\'t call this when there is no possibility of digit substitution");
      }
   }

   public void drawText(TextBuffer text, ImageObserver rect, DataPoint point) {
      this.getDigitSubstitutor().drawText(this, text, rect, point, 0L);
   }

   public void drawText(TextBuffer text, ImageObserver rect, DataPoint point, long options) {
      this.getDigitSubstitutor().drawText(this, text, rect, point, options);
   }

   public void drawText(TextBlock block, ImageObserver rect, long options) {
      this.getDigitSubstitutor().drawText(this, block, rect, options);
   }

   public void drawText(TextBuffer text, ImageObserver rect, long options) {
      this.drawText(text, rect, options, (TextRuns)null);
   }

   public void drawText(TextBuffer text, ImageObserver rect, long options, TextRuns runs) {
      this.getDigitSubstitutor().drawText(this, text, rect, options, runs);
   }

   public void drawChars(TextBuffer text, int start, int length, int x, int y) {
      if(length != 0) {
         this.drawText(text.m_chars, start, length, x, y);
         if(this.font.m_bStrikeout || this.font.m_bUnderline) {
            this.setPen(1, 1, this.textColor);
            int endX = x + this.getTextExtentX(text, start, length);
            if(this.font.m_bUnderline) {
               this.drawLine(x, y + this.getTextDescent() / 2, endX, y + this.getTextDescent() / 2);
            }

            if(this.font.m_bStrikeout) {
               this.drawLine(x, y - this.getTextAscent() / 3, endX, y - this.getTextAscent() / 3);
            }
         }
      }

   }

   public void drawChars(TextBuffer text, int start, int length, int x, int y, double angle) {
      if(angle != 0.0D && this.canRotateText()) {
         if(length != 0) {
            this.drawText(text.m_chars, start, length, x, y, angle);
            if(this.font.m_bStrikeout || this.font.m_bUnderline) {
               this.setPen(1, 20, this.textColor);
               double sin = Math.sin(angle);
               double cos = Math.cos(angle);
               int textWidth = this.getTextExtentX(text, start, length);
               if(this.font.m_bUnderline) {
                  this.drawLine(x, y, (int)((double)x + (double)textWidth * cos + 0.5D), (int)((double)y + (double)textWidth * sin + 0.5D));
               }

               if(this.font.m_bStrikeout) {
                  int strikeX = (int)((double)x - sin * (double)this.getTextDescent() + sin * (double)(this.getTextHeight() / 2) + 0.5D);
                  int strikeY = (int)((double)y + cos * (double)this.getTextDescent() - cos * (double)(this.getTextHeight() / 2) + 0.5D);
                  this.drawLine(strikeX, strikeY, (int)((double)strikeX + (double)textWidth * cos + 0.5D), (int)((double)strikeY + (double)textWidth * sin + 0.5D));
               }
            }
         }
      } else {
         this.drawChars(text, start, length, x, y);
      }

   }

   public Brush getCurrentBrush() {
      return this.brush;
   }

   public Font2 getCurrentFont() {
      return this.font;
   }

   // Copies the font into the current one and reports whether its metrics were unchanged.
   protected boolean isSameFont(Font2 other) {
      boolean same = this.font.color.getIndex() != -1 && this.font.m_nHeight == other.m_nHeight && this.font.m_bBold == other.m_bBold && this.font.m_bItalic == other.m_bItalic && (this.font.m_name == null || this.font.m_name.equals(other.m_name));
      this.font.copy(other);
      return same;
   }

   public void setFont(Font2 newFont, int newScale, int newRes) {
      if(newFont == null) {
         this.fontScale = this.fontRes = -1;
         this.fontDeviceScale = -1;
         this.font.color = new Fill(-1);
      } else {
         this.textColor = newFont.color.getIndex();
         if(!this.isSameFont(newFont) || newScale != this.fontScale || newRes != this.fontRes || this.getScale() != this.fontDeviceScale) {
            this.fontScale = newScale;
            this.fontRes = newRes;
            this.fontDeviceScale = this.getScale();
            this.setFnt(newFont, newScale, newRes);
         }
      }

   }

   public int getFontRes() {
      return this.fontRes != -1?this.fontRes:this.getLogPixelsY();
   }

   public int getFontScale() {
      return this.fontScale != -1?this.fontScale:100;
   }

   public void setImageMap(ImageMapElement imageMap) {
      this.imageMap = imageMap;
   }

   public ImageMapElement getImageMap() {
      return this.imageMap;
   }

   public boolean isGeneratingImageMap() {
      return this.imageMap != null;
   }

   public void collapseImageMap() {
      if(this.imageMap != null && this.imageMap.getParent() != null) {
         this.imageMap = this.imageMap.getParent();
      } else {
         throw new AssertionError();
      }
   }

   public boolean isScaleBrushes() {
      return this.scaleBrushes;
   }

   public void setScaleBrushes(boolean scaleBrushes) {
      this.scaleBrushes = scaleBrushes;
   }

   public void fillPieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
   }

   public void framePieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
   }

   public void pieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
      if(!this.brush.isHollow()) {
         this.fillPieSlice(x, y, width, height, startAngle, arcAngle);
      }

      if(!this.pen.isNull()) {
         this.framePieSlice(x, y, width, height, startAngle, arcAngle);
      }

   }

   public LocaleContext getGroup() {
      return this.group;
   }

   public int getLineOffsetX(LineStyle style) {
      int weight = this.twips2DeviceX(style.getWeight());
      return weight > 0 && weight % 2 == 0?0:1;
   }

   public int getLineOffsetY(LineStyle style) {
      int weight = this.twips2DeviceY(style.getWeight());
      return weight > 0 && weight % 2 == 0?0:1;
   }

   private static int percentOf(int value, int percent) {
      return (int)((long)value * (long)percent / 100L);
   }

   protected static int scale(int value, int percent, boolean rounded) {
      return percent == 100?value:(rounded?scaleRound(value, percent):percentOf(value, percent));
   }

   public int getPercentOfTextHeight(int percent, boolean rounded) {
      return scale(this.getTextHeight(), percent, rounded);
   }

   public int getPercentOfTextAscent(int percent, boolean rounded) {
      return scale(this.getTextAscent(), percent, rounded);
   }

   public int getCenterX(int x, int width, boolean rounded) {
      return x + (rounded?round((double)width / 2.0D):width / 2);
   }

   public int getCenterY(int y, int height, boolean rounded) {
      return y + (rounded?round((double)height / 2.0D):height / 2);
   }

   public int getLeftFromCenter(int centerX, int width, boolean rounded) {
      return centerX - (rounded?round((double)width / 2.0D):width / 2);
   }

   public int getTopFromCenter(int centerY, int height, boolean rounded) {
      return centerY - (rounded?round((double)height / 2.0D):height / 2);
   }

   public int twips2DrawX(int twips) {
      return this.twips2DeviceX(twips);
   }

   public int device2DrawX(int x) {
      return x;
   }

   public int draw2DeviceX(int x) {
      return x;
   }

   public int draw2DeviceY(int y) {
      return y;
   }

   protected int getScaledFontHeight(Font2 font, int percent, int res) {
      double height = (double)font.m_nHeight * (double)res;
      return percent != 100 && scaleRound((double)this.getLogPixelsY(), percent) != res?scaleRound(height / 1440.0D, percent):round(height / 1440.0D);
   }

   public abstract void clip(int[] xs, int[] ys, int count);
}
