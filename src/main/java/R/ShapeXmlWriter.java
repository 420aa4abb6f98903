/*
 * Writes a shape as a DrawingML two-cell-anchor fragment into a StringWriter. Serialize first
 * takes the workbook from the shape's drawing client, because the colour helpers look up RGB
 * values in its palette and the text writer is given it. It then writes the anchor, the non-visual
 * properties, the shape properties (fixed transform, rect geometry, solid fill, outline), the text
 * body and empty client data, in the order the elements must appear. Fill, line and pattern
 * helpers turn palette indexes, pattern numbers and dash styles into srgbClr values and preset
 * names.
 */
package R;

import app.drawing.shapes.FillFormat;
import app.drawing.shapes.ShapeSpec;
import app.codec.TextBuffer;
import app.geometry.Brush;
import app.geometry.FillStyle;
import app.geometry.LineStyle;
import app.geometry.MFText;
import chart.Fill;

import java.io.StringWriter;

public class ShapeXmlWriter extends DrawingXmlWriter
{
	/**
	 * Set by Serialize; getRgbHex and writeTextBox read it, so helpers must not run before
	 * Serialize.
	 */
	DataPointInfo workbook;
	/**
	 * An automatic fill writes nothing. A brush that is neither solid, pattern nor hollow also
	 * writes nothing.
	 */
	private void writeFill(Fill fill, StringWriter sw)
	{
		if (!fill.isAuto())
		{			
			if (fill.getBrush().isSolid())
			{
				this.writeSolidFill(fill.getForeColor(),sw);
			}
			else if (fill.getBrush().isPattern())
			{
				writePatternFill(fill, sw);
			}
			else if (fill.getBrush().isHollow())
			{
				this.writeNoFill(sw);
			}
		}
	}
	private void writeLine(LineStyle line, StringWriter sw)
	{
		sw.write("<a:ln ");
		// The width attribute is written only for a non-zero weight.
		if (line.getWeight() != 0) 
		{
			sw.write("w=\"");
			sw.write(String.valueOf(line.getWidthEMUs()));
			sw.write("\"");
		}
		sw.write(">");
		if (line.isNull())
		{
			writeNoFill(sw);
		}
		else
		{
			writeSolidFill(line.getColor(), sw);
			short style = (short) line.getStyle();
			sw.write("<a:prstDash val=\"");
			sw.write(getDashName(style)+"\"></a:prstDash>");
		}
		sw.write("</a:ln>");
	}	
	
	private void writeNoFill(StringWriter sw)
	{
		sw.write("<a:noFill>");
		sw.write("</a:noFill>");
	}
	protected void writeSolidFill(int colorIndex, StringWriter sw)
	{
		sw.write("<a:solidFill>");
		sw.write("<a:srgbClr val=\"");
		sw.write(getRgbHex(colorIndex)+"\"></a:srgbClr>");
		sw.write("</a:solidFill>");
	}
	private void writeColorElement(String tag,int colorIndex, StringWriter sw)
	{
		sw.write("<"+tag+">");
		sw.write("<a:srgbClr val=\"");
		sw.write(getRgbHex(colorIndex)+"\"></a:srgbClr>");
		sw.write("</"+tag+">");
	}
	/**
	 * Looks up the palette index in the workbook's palette and formats the RGB value with
	 * appendHex at width 6, e.g. 0x008000 becomes 008000.
	 */
	private String getRgbHex(int colorIndex)
	{
		int col = workbook.getPalette().getRGB(colorIndex);
		TextBuffer hex = new TextBuffer();
		hex.appendHex(col, 6);
		return hex.toString();
	}
	private void writePatternFill(Fill fill, StringWriter sw)
	{
		sw.write("<a:pattFill prst=\"");
		sw.write(getPatternName(getPatternType(fill.getBrush()))+"\">");
		writeColorElement("a:fgClr", fill.getForeColor(),sw);
		writeColorElement("a:bgClr", fill.getBackColor(),sw);
		sw.write("</a:pattFill>");
	}
	/**
	 * -1 for any other brush, which getPatternName maps to null.
	 */
	private int getPatternType(Brush br)
	{
		if (br instanceof FillFormat)
		    	return ((FillFormat) br).msofillType();
		    else if (br instanceof FillStyle)
		    	return ((FillStyle) br).getPattern();
		    else
		    	return -1;
	}
	/**
	 * Maps pattern numbers 0 to 47 to DrawingML preset pattern names; other numbers give null.
	 */
	private String getPatternName(int index)
	{
		switch(index)
		{
		case 0:
			return "pct5";
		case 1:
			return "pct50";
		case 2:
			return "ltDnDiag";
		case 3:
			return "vert";
		case 4:
			return "dashDnDiag";
		case 5:
			return "zigZag";
		case 6:
			return "divot";
		case 7:
			return "smGrid";
		case 8:
			return "pct10";
		case 9:
			return "pct60";
		case 10:
			return "ltUpDiag";
		case 11:
			return "horz";
		case 12:
			return "dashUpDiag";
		case 13:
			return "wave";
		case 14:
			return "dotGrid";
		case 15:
			return "lgGrid";
		case 16:
			return "pct20";
		case 17:
			return "pct70";
		case 18:
			return "dkDnDiag";
		case 19:
			return "narVert";
		case 20:
			return "dashHorz";
		case 21:
			return "diagBrick";
		case 22:
			return "dotDmnd";
		case 23:
			return "smCheck";
		case 24:
			return "pct25";
		case 25:
			return "pct75";
		case 26:
			return "dkUpDiag";
		case 27:
			return "narHorz";
		case 28:
			return "dashVert";
		case 29:
			return "horzBrick";
		case 30:
			return "shingle";
		case 31:
			return "lgCheck";
		case 32:
			return "pct30";
		case 33:
			return "pct80";
		case 34:
			return "wdDnDiag";
		case 35:
			return "dkVert";
		case 36:
			return "smConfetti";
		case 37:
			return "weave";
		case 38:
			return "trellis";
		case 39:
			return "openDmnd";
		case 40:
			return "pct40";
		case 41:
			return "pct90";
		case 42:
			return "wdUpDiag";
		case 43:
			return "dkHorz";
		case 44:
			return "lgConfetti";
		case 45:
			return "plaid";
		case 46:
			return "sphere";
		case 47:
			return "solidDmnd";
		}
		return null;
	}
	/**
	 * Maps line styles 1 to 9 to DrawingML preset dash names; 0 and other values give null.
	 */
	private String getDashName(int index)
	{
		switch(index)
		{
		case 1:
			return "solid";
		case 2:
			return "dot";
		case 3:
			return "sysDash";
		case 4:
			return "dash";
		case 5:
			return "dashDot";
		case 6:
			return "lgDash";
		case 7:
			return "lgDashDot";
		case 8:
			return "lgDashDotDot";
		case 9:
			return "sysDashDotDot";
		default:
			return null;
		}
	}
	private void writeNonVisual(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		sw.write("<xdr:nvSpPr>");
		writeNvSpPr(sw, shp, context);
		// txBox="1" marks the shape as a text box.
		sw.write("<xdr:cNvSpPr txBox=\"1\" />");
		sw.write("</xdr:nvSpPr>");
	}
	private void writeTextBox(MFText oc, StringWriter sw)
	{		
		DrawingTextWriter vb = new DrawingTextWriter(this.workbook, this);
		vb.writeTextContainer(oc, sw);	
	}
	private void writeShapeProperties(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		sw.write("<xdr:spPr>");
		sw.write("<a:xfrm>");
		// Offset and extent are fixed values, the same for every shape; where the shape sits comes
		// from the anchor.
		sw.write("<a:off x=\"0\" y=\"1\" />");
		
		sw.write("<a:ext cx=\"2076450\" cy=\"1557338\" />");
		
		sw.write("</a:xfrm>");
		sw.write("<a:prstGeom prst=\"rect\">");
		sw.write("<a:avLst />");
		sw.write("</a:prstGeom>");
		
		// A new Fill is set solid from the shape's fill colour; writeFill emits it unless the Fill
		// reports itself automatic.
		Fill fill = new Fill();
		fill.setSolid(shp.getFillColor(), 0); 
		writeFill(fill,sw);

		LineStyle line = new LineStyle();		
		// The shape's line width is stored as EMUs unchanged, and writeLine writes it back out as
		// the w attribute.
		line.setWidthEMUs(shp.getLineWidth());
		line.setColor(shp.getLineColor());
		this.writeLine(line, sw);
		
		sw.write("</xdr:spPr>");
	}
	public void Serialize(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		// Must come first: every colour lookup below reads this workbook's palette.
		this.workbook = Sheet.fromDrawingClient(shp.m_dg.getClient()).getBook(); 
		
		// editAs="oneCell" sets how the anchored shape follows cell changes.
		sw.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
		
		writeAnchor(shp,sw, context);
		sw.write("<xdr:sp macro=\"\" textlink=\"\">");
		
		writeNonVisual(sw, shp,context);
		writeShapeProperties(sw,shp,context);
		
		// The text body is written by DrawingTextWriter from the shape's text.
		writeTextBox(shp.m_ct.getMFText(), sw);
		
		sw.write("</xdr:sp>");
		sw.write("<xdr:clientData />");
		sw.write("</xdr:twoCellAnchor>");
	}

}
