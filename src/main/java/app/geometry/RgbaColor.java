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
      // Mixes in the identity hash, so equal colors usually get different hashes.
      return super.hashCode() ^ rgba;
   }

   public String toString() {
      return "DirectColor(m_rgba=0x" + HexUtil.toHexString8(rgba) + ") : ";
   }
}
