/*
 * Holds a fill colour as a packed RGB int, a palette index and a flag, and always builds the base
 * RgbaColor from the index. The one-argument constructor stores the index as the RGB value too and
 * sets the flag; the two-argument one clears it. copy, equals and Equal all use all three fields,
 * so fills that differ only in the flag are unequal.
 */
package app.geometry;

public class Fill extends RgbaColor {

  private final int rgb;
  private final int index;
  boolean indexOnly;
  
  public Fill(int index) {
    super(index);
    this.rgb= index;
    this.index = index;
    indexOnly = true;
  }
  public Fill(int rgb, int index) {
    super(index);
    this.rgb= rgb&0xFFFFFFFF;
    this.index = index;
    indexOnly = false;
   }

  public Fill(int rgb, int index, boolean indexOnly) {
      super(index);
      this.rgb= rgb&0xFFFFFFFF;
      this.index = index;
      this.indexOnly = indexOnly;
     }

public boolean isIndexOnly() {
  	return indexOnly;
}
public int getRGB() {return rgb&0xFFFFFFFF;}
/**
 * Narrows to the low byte, so index 300 (0x12C) comes back as 44.
 */
public byte getIndex() {return (byte)index;}
public boolean equals(Object obj) {
	// Any non-Fill argument, including null, returns false.
	if (!(obj instanceof Fill)) return false;
	Fill other = (Fill)obj;
	return rgb == other.rgb && index == other.index && indexOnly == other.indexOnly;
}
/**
 * Same test as equals, but a null argument throws NullPointerException instead of returning false.
 */
public boolean Equal(Fill other) {
	return rgb == other.rgb && index == other.index && indexOnly == other.indexOnly;
}
public Fill copy() {
	return new Fill(rgb, index, indexOnly);
}
public String toString() {
	return new StringBuffer()
		.append("RGBColor")
		.append("(m_rgb=").append("0x").append(HexUtil.toHexString8(rgb)).append(',')
		.append("index=").append(index).append(',')
		.append("indexOnly=").append(indexOnly).append(')')
		.toString();
}
}
