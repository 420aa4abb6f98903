package app.geometry;

/**
 * The borders of a cell style: for each side and for the diagonal a line style (0 none, 1 to 13
 * the BorderSet style codes) and a colour. The diagonal is drawn going up, going down or both.
 * Style 0 with colour index 0 is a side without a border.
 */
public class Border {

  public int m_nTopStyle;
  public int m_nLeftStyle;
  public int m_nBottomStyle;
  public int m_nRightStyle;
  public int m_nDiagStyle;
  /**
   * Every side starts as style 0 with colour index 0, a side without a border.
   */
  public Fill m_nTopColor = new Fill(0);
  public Fill m_nLeftColor = new Fill(0);
  public Fill m_nBottomColor = new Fill(0);
  public Fill m_nRightColor = new Fill(0);
  public Fill m_nDiagColor = new Fill(0);
  public boolean m_bDiagUp;
  public boolean m_bDiagDown;

  public Border() {
  }

  /**
   * The new border shares the other border's Fill objects.
   */
  public Border(Border other) {
    copy(other);
  }

  /**
   * Sets every side from style codes and palette indexes: left, top, right and bottom, then the
   * diagonal, which is drawn going up, going down or both.
   */
  public void set(int leftStyle, int topStyle, int rightStyle, int bottomStyle, int diagStyle,
      int leftColor, int topColor, int rightColor, int bottomColor, int diagColor,
      boolean diagUp, boolean diagDown) {
    m_nLeftStyle = leftStyle;
    m_nTopStyle = topStyle;
    m_nRightStyle = rightStyle;
    m_nBottomStyle = bottomStyle;
    m_nDiagStyle = diagStyle;
    // New Fill objects are made rather than changing the old ones in place, since copy shares them
    // between borders.
    m_nLeftColor = new Fill(leftColor);
    m_nTopColor = new Fill(topColor);
    m_nRightColor = new Fill(rightColor);
    m_nBottomColor = new Fill(bottomColor);
    m_nDiagColor = new Fill(diagColor);
    m_bDiagUp = diagUp;
    m_bDiagDown = diagDown;
  }

  /** Takes every side of other; the colours are shared, a Fill is never changed in place. */
  public void copy(Border other) {
    m_nTopStyle = other.m_nTopStyle;
    m_nLeftStyle = other.m_nLeftStyle;
    m_nBottomStyle = other.m_nBottomStyle;
    m_nRightStyle = other.m_nRightStyle;
    m_nDiagStyle = other.m_nDiagStyle;
    m_nTopColor = other.m_nTopColor;
    m_nLeftColor = other.m_nLeftColor;
    m_nBottomColor = other.m_nBottomColor;
    m_nRightColor = other.m_nRightColor;
    m_nDiagColor = other.m_nDiagColor;
    m_bDiagUp = other.m_bDiagUp;
    m_bDiagDown = other.m_bDiagDown;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Border))
      return false;
    Border o = (Border) obj;
    // Colours are compared with Fill.Equal, not by reference.
    return m_nTopStyle == o.m_nTopStyle && m_nLeftStyle == o.m_nLeftStyle
        && m_nBottomStyle == o.m_nBottomStyle && m_nRightStyle == o.m_nRightStyle
        && m_nDiagStyle == o.m_nDiagStyle && m_bDiagUp == o.m_bDiagUp && m_bDiagDown == o.m_bDiagDown
        && m_nTopColor.Equal(o.m_nTopColor) && m_nLeftColor.Equal(o.m_nLeftColor)
        && m_nBottomColor.Equal(o.m_nBottomColor) && m_nRightColor.Equal(o.m_nRightColor)
        && m_nDiagColor.Equal(o.m_nDiagColor);
  }

  public int hashCode() {
    // Only the styles and the top and bottom colours go into the hash. Borders that differ only in
    // the other colours or in the diagonal's direction share a hash, and equals tells them apart.
    return m_nTopStyle ^ (m_nLeftStyle << 4) ^ (m_nBottomStyle << 8) ^ (m_nRightStyle << 12)
        ^ (m_nDiagStyle << 16) ^ m_nTopColor.getRGB() ^ m_nBottomColor.getRGB();
  }
}
