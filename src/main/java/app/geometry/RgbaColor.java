package app.geometry;

public abstract class RgbaColor {
   protected final int rgba;

   protected RgbaColor(int rgba) {
      this.rgba = rgba;
   }

   /**
    * Throws ClassCastException for non-RgbaColor arguments.
    */
   public boolean equals(Object obj) {
      return rgba == ((RgbaColor)obj).rgba;
   }

   public int hashCode() {
      // Derived from the rgba value alone, so equal colors get equal hashes.
      return rgba;
   }

   public String toString() {
      return "DirectColor(m_rgba=0x" + HexUtil.toHexString8(rgba) + ") : ";
   }
}
