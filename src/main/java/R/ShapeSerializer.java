package R;

import app.drawing.shapes.PageField;
import app.geometry.TwipRect;

import java.io.StringWriter;

public abstract class ShapeSerializer {

	/**
	 * Does nothing by default; subclasses that write a shape type override it.
	 */
	public void SerializeShapeType(StringWriter writer) {
	}
	
	public abstract void Serialize(StringWriter writer, PageField field, SerializeContext context);
	
	/**
	 * Builds "col1, left, row1, top, col2, right, row2, bottom". The anchor must be a ClientAnchor
	 * and m_dg a DrawingGroup or the casts throw.
	 */
	public static String GetAnchorValue(PageField field)
	{
	      ClientAnchor locAnchor = (ClientAnchor) field.getClientAnchor();
	      int row1 = locAnchor.getRow1();
	      int row2 = locAnchor.getRow2();
	      int col1 = locAnchor.getCol1();
	      int col2 = locAnchor.getCol2();
	      TwipRect lTwipRect = new TwipRect();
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
