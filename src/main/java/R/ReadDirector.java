/*
 * Base for readers of an OpenXML spreadsheet package. getReadDirector picks a DOM or StAX
 * subclass, which implements Construct, and the base keeps the source, the archive and a
 * SerializeContext bound to the reader. Alongside it sits shared conversion code: palette index
 * remapping, gradient and conditional-format name-to-code tables, and colour serialization into
 * XML attributes. It also applies a tint through an RGB-to-HLS round trip on a 0..255 scale and
 * resolves part paths against the package's part names and content types. FillPatternData and
 * BordersData compare style records by value, returning 0 for a match and 1 otherwise.
 */
package R;

import app.codec.ModelBase;
import app.codec.CopySource;

import app.geometry.Font2;
import app.geometry.HexUtil;
import app.geometry.Fill;
import app.util.SelectionDraggable;

import java.awt.Color;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

import org.w3c.dom.Element;

public abstract class ReadDirector {
	DataPointInfo source;
	
	SelectionDraggable archive;
	
	/**
	 * Created in the constructor with this reader, so it exists before any subclass runs
	 * Construct.
	 */
	SerializeContext helper;
	
	public abstract void Construct() throws IOException;
	
	/**
	 * Returns null in this class; a theme is only available where a subclass overrides this.
	 */
	public Theme getTheme() {
		return null;
	}
	
	public ReadDirector(DataPointInfo source, SelectionDraggable archive) {
		this.source = source;
		
		this.archive = archive;
		
		this.helper = new SerializeContext(this);
	}
	
	protected void readElement(Element element, Font2 fnt) {

	}
	
	String lookupName(String name) {
		return null;
	}
	
	/**
	 * Codec 0 gives DomReadDirector and codec 2 gives StaxReadDirector when StAX is present; any
	 * other codec, such as 1 with StAX present, returns null, so callers must handle null.
	 */
	public static ReadDirector getReadDirector(DataPointInfo source, SelectionDraggable archive, int codec) {
		ReadDirector director = null;
		
		boolean staxAvailable = isStaxAvailable();
		
		// falls back to the DOM reader for codec 0 or when StAX is missing
		if ((codec == 0) || (!staxAvailable)) {
			director = new DomReadDirector(source, archive);
		} else if (codec == 2) {
			director = new StaxReadDirector(source, archive);
		}
		
		return director;
	}
	
	/**
	 * Probes for the StAX factory class by name; any Exception from the lookup counts as StAX
	 * being absent.
	 */
	private static boolean isStaxAvailable() {
		try {
			Class.forName("javax.xml.stream.XMLInputFactory");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Both colours start as Fill(0), so compare can call Equal on them unless the three-argument
	 * constructor was given null.
	 */
	class FillPatternData extends ModelBase
	{
		int patternType;
		Fill foregroundColor = new Fill(0);
		Fill backgroundColor = new Fill(0);
	    public int GradientVariant;
	    public int GradientStyle;

		/**
		 * Two records with pattern type 0 match whatever their colours and gradient fields hold;
		 * otherwise all five fields must match. The argument must be a FillPatternData or the cast
		 * throws ClassCastException.
		 */
		public int compare(CopySource Ccs){
			FillPatternData fpd = (FillPatternData) Ccs;
			if(fpd.patternType == 0 && this.patternType == 0)
				return 0;
			if(this.patternType == fpd.patternType
					&& this.foregroundColor.Equal(fpd.foregroundColor)
					&& this.backgroundColor.Equal(fpd.backgroundColor)
					 && this.GradientVariant == fpd.GradientVariant
					 && this.GradientStyle == fpd.GradientStyle){
				return 0;
			} else 
				return 1;
		}
		
		FillPatternData() {super();}
		
		FillPatternData(int type, Fill fg, Fill bg) {
			super();
			this.patternType = type;
			this.foregroundColor = fg;
			this.backgroundColor = bg;
		}
	}
	
	/**
	 * Indexes up to 63, negatives included, pass through; 64 and 65 become 0 and 1; anything
	 * larger becomes autoIdx. Example: fixClr(65, 8) is 1, fixClr(70, 8) is 8.
	 */
	public static int fixClr(int idx, int autoIdx)
	{
		if (idx <= 63)
		{
			return idx;
		}
		else
			if (idx <= 65)
			{
				return idx - 64;
			}
			else
			{
				return autoIdx;
			}
	}
	
	/**
	 * Keys are case-sensitive and spelled exactly as below, mapping to codes 0..5. An unlisted
	 * name makes get return null, and Integer.parseInt(null) then throws NumberFormatException.
	 */
	public static int StringToExcelGradientStyle(String Gradstyle)
	{
		HashMap Enums=new HashMap();
		int gradStyle = 0;
		
		String GradPatt = "1";
		
		Enums.put( "Horizontal", "0");
		Enums.put( "Vertical", "1");
		Enums.put( "Diagonl_Up", "2");
		Enums.put( "Diagonl_Down", "3");
		Enums.put( "From_Corner", "4");
		Enums.put( "From_Center", "5");

		GradPatt = (String) Enums.get(Gradstyle);
		gradStyle = Integer.parseInt(GradPatt);
	
		return gradStyle;
	}

	/**
	 * Maps ShadingVariants_1 to ShadingVariants_4 onto 1..4; any other name reaches
	 * Integer.parseInt(null) and throws NumberFormatException.
	 */
	public static int StringToExcelGradientVariants(String GradVariant)
	{
		HashMap Enums=new HashMap();
		int gradVariant = 0;
		
		String GradVarie = "1";
		
		Enums.put( "ShadingVariants_1", "1");
		Enums.put( "ShadingVariants_2", "2");
		Enums.put( "ShadingVariants_3", "3");
		Enums.put( "ShadingVariants_4", "4");

		GradVarie = (String) Enums.get(GradVariant);
		gradVariant = Integer.parseInt(GradVarie);
	
		return gradVariant;
	}
	
	/**
	 * Only index 0 changes, becoming 64; every other index is returned as is, so 1 stays 1 rather
	 * than going back to 65.
	 */
	public static int unfixClr(int idx, int autoIdx)
	{
		if (idx==0) 
		{
			return 64;	// index 0 maps to 64
		}
		return idx;
	}
	
	class BordersData extends ModelBase
	{
	  public int[] BorderStyle = new int [5];

	  public Fill[] BorderColorIndex = new Fill [5];

		/**
		 * Returns 0 only when all five style codes and all five colours match; the constructor's
		 * Fill(0) defaults keep every Equal call on a non-null slot.
		 */
		public  int compare(CopySource Ccs){
			BordersData bd = (BordersData) Ccs;
			if(  this.BorderStyle[0] == bd.BorderStyle[0] 
			     && this.BorderColorIndex[0].Equal(bd.BorderColorIndex[0])
				 && this.BorderStyle[1] == bd.BorderStyle[1] 
			     && this.BorderColorIndex[1].Equal(bd.BorderColorIndex[1]) 
				 && this.BorderStyle[2] == bd.BorderStyle[2] 
			     && this.BorderColorIndex[2].Equal(bd.BorderColorIndex[2])
				 && this.BorderStyle[3] == bd.BorderStyle[3] 
			     && this.BorderColorIndex[3].Equal(bd.BorderColorIndex[3])
				 && this.BorderStyle[4] == bd.BorderStyle[4] 
			     && this.BorderColorIndex[4].Equal(bd.BorderColorIndex[4]) )
				 return 0;				
			else
				return 1;
		}
		
		BordersData() {
			this.BorderColorIndex[0] = new Fill(0);
			this.BorderColorIndex[1] = new Fill(0);
			this.BorderColorIndex[2] = new Fill(0);
			this.BorderColorIndex[3] = new Fill(0);
			this.BorderColorIndex[4] = new Fill(0);
		}
	}
	
	/**
	 * Writes one self-closing element named type, e.g. <fgColor indexed="64" />. An index-only
	 * colour is rebuilt through unfixClr first, so index 0 is written as 64.
	 */
	public static void SerializeColor( StringWriter _out, String type, Fill c )
	{
		if (c.isIndexOnly())
			c = new Fill(unfixClr(c.getIndex(),64));
		_out.write("<" + type + " ");
		if (c.isIndexOnly()) {
			int index = c.getIndex();
			_out.write("indexed=\""+index);
		} else {
			int rgb = c.getRGB();
			// A nonzero top byte selects the eight-digit form: 0xFFFF0000 gets eight hex digits,
			// 0x00FF0000 gets six.
			if ((rgb&0xFF000000)!=0)
				_out.write("rgb=\""+HexUtil.toHexString8(rgb));
			else
				_out.write("rgb=\""+HexUtil.toHexString6(rgb));
		}
		_out.write("\" />");
	}

	public static void SerializeRgbColor( StringWriter _out, String type, int rgb )
	{
			if ((rgb&0xFF000000)!=0)
				_out.write("<"+type+" rgb=\""+HexUtil.toHexString8(rgb)+"\" />");
			else
				_out.write("<"+type+" rgb=\""+HexUtil.toHexString6(rgb)+"\" />");
	}
	
	/**
	 * Only luminance moves; hue and saturation go back through ConvertHLSToRGB unchanged.
	 */
	public Color ConvertColorByTint(Color orig, double tint)
	{
		Color theme = orig;
		double luminance = 0.0;
		double hue = 0.0;
		double saturation = 0.0;

		HlsValues hlsmin = new HlsValues();
		ConvertRGBtoHLS(theme, hlsmin);
		
		hue = hlsmin.dHue;
		luminance = hlsmin.dLuminance;
		saturation = hlsmin.dSaturation;
		
		// Negative tint darkens toward 0: luminance 100 with tint -0.25 becomes 75. Positive tint
		// moves toward 255: luminance 100 with tint 0.5 becomes 50 + 127.5 = 177.5.
		if (tint < 0.0) { 
			luminance *= (1.0 + tint);
		}
		if (tint > 0.0 ) {
			luminance = luminance*(1.0 - tint) + (255.0 - 255.0*(1.0 - tint));
		}
		
		Color clr = ConvertHLSToRGB(hue, luminance, saturation); 
		

       return clr;		
	}
	
	/**
	 * All three values use a 0..255 scale on which hues 85 and 170 are one and two thirds of a
	 * turn. The holder is reset first, so earlier contents never reach the result.
	 */
	public static void ConvertRGBtoHLS(Color rne, HlsValues hlsmin)
	{
		  hlsmin.dHue = 0.0;
		  hlsmin.dLuminance = 0.0;
		  hlsmin.dSaturation = 0.0;

		  double c_r = 0.0;
		  double c_g = 0.0;
		  double c_b = 0.0;
		  double hr = 0.0;
		  double hg = 0.0;
		  double hb = 0.0;

		c_r = (double) rne.getRed();
		c_g = (double)rne.getGreen();
		c_b = (double)rne.getBlue();

		  double maxColor = 0;
		  double minColor = 0;
		  double delta = 0;

		  minColor = Math.min(c_r, Math.min(c_g, c_b));
		  maxColor = Math.max(c_r, Math.max(c_g, c_b));
		  delta = maxColor - minColor;

		  // Channel midpoint with half a step added for rounding: pure red (255,0,0) gives
		  // (255*255+255)/510 = 128.
		  hlsmin.dLuminance = ((maxColor + minColor) * 255.0 + 255.0) / 510.0;

		  // Gray gets saturation 0 and the fixed hue 170; ConvertHLSToRGB ignores hue whenever
		  // saturation is 0.
		  if (maxColor == minColor)
		  {
		    hlsmin.dSaturation = 0.0;
		    hlsmin.dHue = 170.0;
		  }
		  else
		  {					// chromatic case
		    // For pure red luminance is 128, so the second formula applies: (255*255+127.5)/255 =
		    // 255.5, clamped below to 255.
		    if (hlsmin.dLuminance <= 127.0)
		    {
		      hlsmin.dSaturation = (delta * 255.0 + (maxColor + minColor) / 2.0) / (maxColor + minColor);
		    }
		    else
		    {
		      hlsmin.dSaturation = (delta * 255.0 + (510.0 - maxColor - minColor) / 2.0) / (510.0 - maxColor - minColor);
		    }
		    // Distances from the maximum are scaled to a sixth of the circle (42); for pure red hr
		    // is 0.5 and hg and hb are both 42.5, so hb - hg gives hue 0.
		    hr = ((maxColor - c_r) * 42 + delta / 2.0) / delta;
		    hg = ((maxColor - c_g) * 42 + delta / 2.0) / delta;
		    hb = ((maxColor - c_b) * 42 + delta / 2.0) / delta;
		    if (c_r == maxColor)
		    {
		      hlsmin.dHue = hb - hg;
		    }
		    else
		    {
		      if (c_g == maxColor)
		      {
		        hlsmin.dHue = 85.0 + hr - hb;
		      }
		      else
		      {
				hlsmin.dHue = 170.0 + hg - hr;

		      }
		    }
		    
		    // A single wrap of 255 brings hue back into 0..255.
		    if (hlsmin.dHue < 0.0) {
		      hlsmin.dHue += 255.0;
		    }
		    if (hlsmin.dHue > 255.0) {
		      hlsmin.dHue -= 255.0;
		    }
		  }
		  if (hlsmin.dSaturation < 0.0) {
		    hlsmin.dSaturation = 0.0;
		  }
		  if (hlsmin.dSaturation > 255.0) {
		    hlsmin.dSaturation = 255.0;
		  }
		  if (hlsmin.dLuminance < 0.0) {
		    hlsmin.dLuminance = 0.0;
		  }
		  if (hlsmin.dLuminance > 255.0) {
		    hlsmin.dLuminance = 255.0;
		  }
	}
	
	/**
	 * Zero saturation gives gray, with every channel equal to the truncated luminance. Otherwise
	 * m1 and m2 bound the channel range, and each channel is read from HueToRGB at hue +85, 0 and
	 * -85.
	 */
	public static Color ConvertHLSToRGB( double hue, double luminance, double saturation)
	{
	  int r = 0;
	  int g = 0;
	  int b = 0;
	  double m1 = 0;
	  double m2 = 0;
	  int nSatFactor = 255;


	  if (saturation == 0.0)
	  {
	    b = (int) ((luminance * 255.0) / nSatFactor);
	    g = (int) ((luminance * 255.0) / nSatFactor);
	    r = (int) ((luminance * 255.0) / nSatFactor);
	  }
	  else
	  {
	    // Example: luminance 128 and saturation 255 take the second formula: m2 = 383 - 32767/255
	    // ≈ 254.5, so m1 = 256 - 254.5 ≈ 1.5.
	    if (luminance <= 127.0) {
	      m2 = (luminance * (255.0 + saturation) + 127.0 ) / nSatFactor;
	    }
	    else {
	      m2 = luminance + saturation - ((luminance * saturation + 127.0) / nSatFactor);
	    }
	    m1 = 2.0 * luminance - m2;
	    // Each result is rescaled with +127 for rounding and truncated to int; in the example red
	    // reads 254.5 and becomes 255.
	    r = (int) ((HueToRGB(m1, m2, hue + 85.0) * 255.0 + 127.0) / nSatFactor);
	    g = (int) ((HueToRGB(m1, m2, hue) * 255.0 + 127.0) / nSatFactor);
	    b = (int) ((HueToRGB(m1, m2, hue - 85.0) * 255.0 + 127.0) / nSatFactor);
	  }
	  // Negative results are raised to 0 because the Color constructor throws
	  // IllegalArgumentException for channels outside 0..255.
	  if (r < 0) {
	    r = 0;
	  }
	  if (g < 0) {
	    g = 0;
	  }
	  if (b < 0) {
	    b = 0;
	  }
	  if (g > 255) {
	    r = 255;
	  }
	  if (g > 255) {
	    g = 255;
	  }
	  if (b > 255) {
	    b = 255;
	  }

	 Color clr = new Color( r, g, b); 

	  return clr;
	}

	/**
	 * It rises from mminus2 toward mminus1 below hue 42, holds mminus1 below 127, falls back below
	 * 170 and is mminus2 from 170 on. The thresholds and the rounding term 21 come from int
	 * division of 255.
	 */
	public static double HueToRGB( double mminus2, double mminus1, double dhue )
	{
	  double dret = 0;
	  int HLSMax = 255;

	  // Only one wrap is applied, so only inputs within -255..510 land in 0..255; hue -85 becomes
	  // 170 and returns mminus2.
	  if (dhue < 0.0) {
		  dhue += (double) HLSMax;
	  }
	  if (dhue > (double) HLSMax) {
	    dhue -= HLSMax;
	  }
	  if (dhue < HLSMax / 6)
	  {
	    dret = mminus2 + ((mminus1 - mminus2) * dhue + HLSMax / 12) / (HLSMax / 6);
	  }
	  else
	  {
	    if (dhue < HLSMax / 2)
	    {
	      dret = mminus1;
	    }
	    else
	    {
	      if (dhue < HLSMax * 2 / 3)
	      {
	        dret = mminus2 + ((mminus1 - mminus2) * (HLSMax * 2 / 3 - dhue) + HLSMax / 12) / (HLSMax / 6);
	      }
	      else
	      {
	        dret = mminus2;
	      }
	    }
	  }
	  return dret;
	}
	
	/**
	 * basePath must be non-empty, since its last character is read. Each leading ../ drops one
	 * trailing segment until basePath has no slash left: base xl/worksheets/ with ../media/img.png
	 * gives xl/media/img.png.
	 */
	public static String CombinePath(String basePath,String path)
	{
		if (basePath.charAt(basePath.length() - 1) == '/')
		{
			basePath = basePath.substring(0, basePath.length() - 1);
		}
		while (path.startsWith("../"))
		{
			int k = basePath.lastIndexOf('/');
			if (k < 0)
				break;
			path = path.substring(3);
			basePath = basePath.substring(0, k);
		}
		// A leading slash discards basePath and is stripped, so /xl/styles.xml becomes
		// xl/styles.xml.
		if (!path.startsWith("/"))
			return basePath + '/' + path;
		else
		{
			path = path.substring(1, path.length());
			return path;
		}
	}

	/**
	 * xl/workbook.xml becomes xl/_rels/workbook.xml.rels; a name without a slash, like a.xml,
	 * becomes _rels/a.xml.rels.
	 */
	public static String GetCorrespondingRelations( String partName )
	{
		int k = partName.lastIndexOf('/');
		String folder, name;
		
		if (k >= 0)
		{
			folder = partName.substring(0, k + 1);
		}
		else
		{
			folder = "";
		}
		name = partName.substring(k + 1);
		return folder + "_rels" + '/' + name + ".rels";
	}
	
	class ZipArchiveItem
	  {
	    String fileName;

	    byte[] data;

	    ZipArchiveItem( String name, byte[] data )
	    {
	      this.fileName = name;
	      this.data = data;
	    }
	  }
	
	/**
	 * Content types are built by appending to openXmlPrefix. Part paths begin with a slash, which
	 * CombinePath treats as absolute and strips.
	 */
	static String openXmlPrefix = "application/vnd.openxmlformats-";
	static String contentTypesPartName = "/[Content_Types].xml";
	static String relationshipsContentType = openXmlPrefix + "package.relationships+xml";
	static String relationshipsNamespace = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	static String openXmlSchemasBase = "http://schemas.openxmlformats.org";
	static String sharedStringsPartPath = "/xl/sharedStrings.xml";
	static String worksheetRelationshipType = relationshipsNamespace + "/worksheet";
	static String sharedStringsContentType = openXmlPrefix + "officedocument.spreadsheetml.sharedStrings+xml";
	static String stylesContentType = openXmlPrefix + "officedocument.spreadsheetml.styles+xml";
	static String stylesPartPath = "/xl/styles.xml";
	static String workbookContentType = openXmlPrefix + "officedocument.spreadsheetml.sheet.main+xml";
	static String workbookPath = "/xl/workbook.xml";
	static String workbookRelationsPath = "/xl/_rels/workbook.xml.rels";
	static String worksheetContentType = openXmlPrefix + "officedocument.spreadsheetml.worksheet+xml";
	static String xmlContentType = "application/xml";
	static String contentTypesNamespace = "http://schemas.openxmlformats.org/package/2006/content-types";
	static String spreadsheetmlNamespace = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";


	/**
	 * Only the eight exact angles below set anything; any other angle, such as 30, leaves fpd
	 * unchanged. Opposite angles share a style and differ in variant: 90 gives style 0 with
	 * variant 1, 270 gives style 0 with variant 2.
	 */
	public void SetGradientStyleVariant(FillPatternData fpd, double angle) {
		if(angle == 90.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Horizontal");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_1");
		} else if(angle == 135.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Diagonl_Down");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_1");
		} else if(angle == 0.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Vertical");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_1");
		} else if(angle == 45.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Diagonl_Up");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_1");
		} else if(angle == 180.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Vertical");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_2");
		} else if(angle == 225.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Diagonl_Up");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_2");
		} else if(angle == 270.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Horizontal");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_2");
		} else if(angle == 315.0){
			fpd.GradientStyle = ReadDirector.StringToExcelGradientStyle("Diagonl_Down");
			fpd.GradientVariant = ReadDirector.StringToExcelGradientVariants("ShadingVariants_2");
		}
		
		
	}

	/**
	 * Matching ignores case and unknown names give 0; st must not be null. These codes are
	 * separate from getCFType's, so containsText is 10 here but 7 there.
	 */
	public short getCFOperator(String st) {
		if (st.equalsIgnoreCase( "between" )) {
			return (short) 1;
		} else if (st.equalsIgnoreCase( "equal" )) {
			return (short) 3;
		} else if (st.equalsIgnoreCase( "greaterThan" )) {
			return (short) 5;
		} else if (st.equalsIgnoreCase( "greaterThanOrEqual" )) {
			return (short) 7;
		} else if (st.equalsIgnoreCase( "lessThan" )) {
			return (short) 6;
		} else if (st.equalsIgnoreCase( "lessThanOrEqual" )) {
			return (short)8;
		} else if (st.equalsIgnoreCase( "notBetween" )) {
			return (short)2;
		} else if (st.equalsIgnoreCase( "notEqual" )) {
			return (short)4;
		} else if (st.equalsIgnoreCase( "notContains" )) {
			return (short)12;
		} else if (st.equalsIgnoreCase( "beginsWith" )) {
			return (short)9;
		} else if (st.equalsIgnoreCase( "containsText" )) {
			return (short)10;
		} else if (st.equalsIgnoreCase( "endsWith" )) {
			return (short)11;
		} 
		return 0;
	}
	
	/**
	 * Codes 1..17 follow the order of the checks, and unknown names give 0.
	 */
	public short getCFType(String st) {
		if (st.equalsIgnoreCase( "cellIs" )) {
			return (short) 1;
		}else if (st.equalsIgnoreCase( "expression" )) {
			return (short) 2;
		}else if (st.equalsIgnoreCase( "aboveAverage" )) {
			return (short) 3;
		}else if (st.equalsIgnoreCase( "colorScale" )) {
			return (short) 4;
		}else if (st.equalsIgnoreCase( "containsBlanks" )) {
			return (short) 5;
		}else if (st.equalsIgnoreCase( "containsErrors" )) {
			return (short) 6;
		}else if (st.equalsIgnoreCase( "containsText" )) {
			return (short) 7;
		}else if (st.equalsIgnoreCase( "dataBar" )) {
			return (short) 8;
		}else if (st.equalsIgnoreCase( "duplicateValues" )) {
			return (short) 9;
		}else if (st.equalsIgnoreCase( "endsWith" )) {
			return (short) 10;
		}else if (st.equalsIgnoreCase( "iconSet" )) {
			return (short) 11;
		}else if (st.equalsIgnoreCase( "notContainsBlanks" )) {
			return (short) 12;
		}else if (st.equalsIgnoreCase( "notContainsErrors" )) {
			return (short) 13;
		}else if (st.equalsIgnoreCase( "notContainsText" )) {
			return (short) 14;
		}else if (st.equalsIgnoreCase( "timePeriod" )) {
			return (short) 15;
		}else if (st.equalsIgnoreCase( "top10" )) {
			return (short) 16;
		}else if (st.equalsIgnoreCase( "uniqueValues" )) {
			return (short) 17;
		}else
			return 0;
	}

	
	class Control {
		int index;
		String formula;
		String range;
		CellFormat2 style;
	}
}
