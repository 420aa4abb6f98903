package R;

import app.drawing.shapes.ShapeSpec;
import app.geometry.ImageObserver;

import java.io.StringWriter;

public abstract class ShapeSerializer {

	/**
	 * Does nothing by default; subclasses that write a shape type override it.
	 */
	public void SerializeShapeType(StringWriter writer) {
	}
	
	public abstract void Serialize(StringWriter writer, ShapeSpec field, SerializeContext context);

	/** The VML style of the direction of the shape's text: the text runs across by default. */
	protected String getDirectionStyle(ShapeSpec shape)
	{
		return "mso-direction-alt:auto";
	}
	
	/**
	 * Builds "col1, left, row1, top, col2, right, row2, bottom". The anchor must be a ClientAnchor
	 * and m_dg a DrawingGroup or the casts throw.
	 */
	/**
	 * Writes the cells of the shape's corners with the offsets into them in EMUs (xdr:from and
	 * xdr:to), the offsets scaled from the anchor's 1024ths and 256ths over the sizes of the cells.
	 */
	protected void writeAnchor(ShapeSpec field, StringWriter writer, SerializeContext context)
	{
		ClientAnchor a = field.getClientAnchorReadOnly();
		ImageObserver twips = new ImageObserver();
		( (DrawingGroup)field.m_dg ).getRCSize( a, twips );
		writeMarker(writer, "xdr:from", a.getCol1(), (long)a.m_nC1 * twips.left * 635 / 1024, a.getRow1(), (long)a.m_nR1 * twips.top * 635 / 256);
		writeMarker(writer, "xdr:to", a.getCol2(), (long)a.m_nC2 * twips.right * 635 / 1024, a.getRow2(), (long)a.m_nR2 * twips.bottom * 635 / 256);
	}

	private static void writeMarker(StringWriter writer, String tag, int col, long colOff, int row, long rowOff)
	{
		writer.write("<" + tag + "><xdr:col>" + col + "</xdr:col><xdr:colOff>" + colOff + "</xdr:colOff><xdr:row>" + row
			+ "</xdr:row><xdr:rowOff>" + rowOff + "</xdr:rowOff></" + tag + ">");
	}

	public static String GetAnchorValue(ShapeSpec field)
	{
	      ClientAnchor locAnchor = field.getClientAnchor();
	      int row1 = locAnchor.getRow1();
	      int row2 = locAnchor.getRow2();
	      int col1 = locAnchor.getCol1();
	      int col2 = locAnchor.getCol2();
	      ImageObserver lTwipRect = new ImageObserver();
	      ( (DrawingGroup)field.m_dg ).getRCSize( locAnchor, lTwipRect );
	      // twips converted to 96 dpi pixels, scaled by the anchor's fractional offsets
	      int locLeftMargin = (int) ( ( locAnchor.m_nC1 / (double) 1024 ) * (int)( ( lTwipRect.left / (double) 1440 ) * 96 ) );
	      // Twips become pixels at 1440 per inch and 96 dpi, truncated, then scaled by the column
	      // offset over 1024; e.g. right 2880 twips gives 192 px, and m_nC2 512 gives 96.
	      int locRightMargin = (int) ( ( locAnchor.m_nC2 / (double) 1024 ) * (int)( ( lTwipRect.right / (double) 1440 ) * 96 ) );
	      // Row offsets are scaled over 256, not 1024; e.g. top 720 twips gives 48 px, and m_nR1
	      // 128 gives 24.
	      int locTopMargin = (int) ( ( locAnchor.m_nR1 / (double) 256 ) * (int)( ( lTwipRect.top / (double) 1440 ) * 96 ) );
	      int locBottomMargin = (int) ( ( locAnchor.m_nR2 / (double) 256 ) * ( (int)( ( lTwipRect.bottom / (double) 1440 ) * 96 ) ) );
	      StringBuffer lAnchorValue = new StringBuffer();
	      lAnchorValue.append( col1 ).append( ", " ).append( locLeftMargin ).append( ", " ).append( row1 ).append( ", " ).append( locTopMargin ).append( ", " );
	      lAnchorValue.append( col2 ).append( ", " ).append( locRightMargin ).append( ", " ).append( row2 ).append( ", " ).append( locBottomMargin );
	      return lAnchorValue.toString();
	   }
}
