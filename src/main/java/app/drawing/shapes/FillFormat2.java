package app.drawing.shapes;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.PropertyOwner;
import app.geometry.FillFormat;
import app.geometry.FillProperties;
import app.geometry.FillFormatHolder;

/**
 * Keeps gradient, texture, opacity and the two colors on top of BasicFillFormat. Each setter marks
 * what it changed with setDefineProp, so the property-table writers emit only those values.
 */
public class FillFormat2 extends FillFormat implements FillInfo, ShapeOptionsHolder
{

	protected boolean textureTypeUser;

	protected double gradientDegree;

	// used for gradients only
	protected FillInfo.EGradient gradientStyle;
	protected FillInfo.EGradientColor gradientColorType;

	protected FillInfo.ETexture presetTexture;
	protected short gradientVariant;
	protected String pictureName;
	protected String textureName;
	/**
	 * Stores the fore color in the form produced by flipRGB or getMsoColor, not as plain 24-bit
	 * RGB. getForeColor converts it back through the palette.
	 */
	protected int foreColor;
	/**
	 * Despite its name, this holds the back color, in the same encoded form as foreColor. All
	 * back-color getters and setters use it, and it is written to property 387.
	 */
	protected int foreColorIndex;

	protected double opacity;

	protected DrawingContainer drawingContainer;

	/**
	 * One-based position in the drawing group's image table. storePatternImage adds 1 and
	 * loadPatternImage subtracts 1.
	 */
	private int imageIndex;

	public FillFormat2(DrawingContainer container)
	{
		super(container);
		drawingContainer = container;
	}

	/**
	 * Returns the gradient color type
	 *
	 * @return the gradient color type
	 */
	public FillInfo.EGradientColor getGradientColorType()
	{
		return gradientColorType;
	}

	/**
	 * Returns the gradient degree
	 *
	 * @return gradient degree
	 */
	public double getGradientDegree()
	{
		return gradientDegree;
	}

	/**
	 * Returns the gradient style
	 *
	 * @return the gradient style
	 */
	public FillInfo.EGradient getGradientStyle()
	{
		return gradientStyle;
	}

	/**
	 * Returns the gradient variant
	 *
	 * @return the gradient variant
	 */
	public short getGradientVariant()
	{
		return gradientVariant;
	}

	public double getOpacity()
	{
		return opacity;
	}

	/**
	 * Returns the name of the current pattern and null if no pattern is
	 * applied
	 *
	 * @return the name of the current pattern
	 */
	public String getPatternName()
	{
		// Returns null when the fill is not patterned, or when fillPattern is not one of
		// m_patterns.
		if (fillType != eFillPatterned)
			return null;

		for (int i = 0; i < m_patterns.length; i++)
		{
			if (fillPattern == m_patterns[i])
				return getCache().getPattern(i).getName();
		}
		return null;
	}

	/**
	 * Returns the picture name
	 *
	 * @return the picture name
	 */
	public String getPictureName()
	{
		return pictureName;
	}

	/**
	 * Returns the preset texture
	 *
	 * @return the preset texture
	 */
	public FillInfo.ETexture getPresetTexture()
	{
		return presetTexture;
	}

	/**
	 * Returns the texture name
	 *
	 * @return the texture name
	 */
	public String getTextureName()
	{
		return textureName;
	}

	/**
	 * Returns true if the colors are automatic colors
	 *
	 * @return true if the colors are automatic colors
	 */
	public boolean isAuto()
	{
		// Automatic status depends on the fore color alone.
		return ColorUtil.isAutomaticColor(getPalette(), foreColor);
	}

	/**
	 * Returns true if the texture type is a user texture
	 *
	 * @return true if the texture type is a user texture
	 */
	public boolean isTextureTypeUser()
	{
		return textureTypeUser;
	}

	/**
	 * Sets the automatic color
	 *
	 * @param auto set true if automatic
	 */
	public void setAuto(boolean auto)
	{
		setVisible(true);
		// Turning auto on forces a solid fill with palette index 1 for both colors.
		if (auto)
		{
			setSolid();
			setForeColorIndex(1);
			setBackColorIndex(1);
		}
		else if (isAuto())
		{
			setForeColor(getPalette().getRGB(getForeColorIndex()));
			setBackColor(getPalette().getRGB(getBackColorIndex()));
		}
		setDefineProp(eAuto, true);
	}

	/**
	 * Sets the opacity.
	 *
	 * @param opacity the opacity
	 */
	public void setOpacity(double opacity)
	{
		this.opacity = opacity;
		setDefineProp(eOpacity, true);
	}

	/**
	 * Sets the pattern
	 *
	 * @param pattern the pattern code
	 */
	public void setPattern(FillProperties.EPattern pattern)
	{
		super.setPattern(pattern);
		// Registers a new image table entry on every call, so calling this repeatedly adds
		// entries.
		storePatternImage(pattern);
	}

	/**
	 * Sets the preset texture for the fill texture
	 *
	 * @param presetTexture the preset texture
	 */
	public void setPresetTexture(FillInfo.ETexture presetTexture)
	{
		setVisible(true);
		this.presetTexture = presetTexture;
		fillType = eFillTextured;
		textureTypeUser = false;
		setDefineProp(eFillType, true);
	}

	/**
	 * Sets color gradient for a fill effect
	 *
	 * @param gradientStyle The style of the gradient
	 * @param gradientVariant The variant of the gradient
	 */
	public void setTwoColorGradient(FillInfo.EGradient gradientStyle,
			short gradientVariant)
	{
		setVisible(true);
		this.gradientStyle = gradientStyle;
		this.gradientVariant = gradientVariant;
		fillType = eFillGradient;
		setDefineProp(eFillType, true);
	}

	/**
	 * Sets the user texture
	 *
	 * @param textureName Texture name
	 */
	public void setUserTexture(String textureName)
	{
		this.textureName = textureName;
		// A null name hides the fill and leaves fillType and textureTypeUser as they were.
		if (textureName == null)
		{
			setVisible(false);
		}
		else
		{
			textureTypeUser = true;
			fillType = eFillTextured;
			setDefineProp(eFillType, true);
			setVisible(true);
		}
	}

	/**
	 * Returns the background color in 24 bit color
	 *
	 * @return the background color
	 */
	public int getBackColor()
	{
		return ColorUtil.getRGB(getPalette(), foreColorIndex, 16777215);
	}

	/**
	 * Returns the current palette index for the background color
	 *
	 * @return the current palette index for the background color
	 */
	public int getBackColorIndex()
	{
		return ColorUtil.getPaletteIndex(getPalette(), foreColorIndex, 5);
	}

	/**
	 * Returns the fore color in 24 bit color
	 *
	 * @return the fore color in 24 bit color
	 */
	public int getForeColor()
	{
		return ColorUtil.getRGB(getPalette(), foreColor, 16777215);
	}

	/**
	 * Returns the current palette index for the foreground color
	 *
	 * @return the current palette index for the foreground color
	 */
	public int getForeColorIndex()
	{
		return ColorUtil.getPaletteIndex(getPalette(), foreColor, 5);
	}

	/**
	 * Returns true if a color palette index is currently applied to the back
	 * color
	 *
	 * @return true if a color palette index is currently applied to the back
	 * color
	 */
	public boolean isBackColorIndex()
	{
		return ColorUtil.hasPaletteIndex(foreColorIndex);
	}

	/**
	 * Returns true if a color palette index is currently applied to the fore
	 * color
	 *
	 * @return true if a color palette index is currently applied to the fore
	 * color
	 */
	public boolean isForeColorIndex()
	{
		return ColorUtil.hasPaletteIndex(foreColor);
	}

	/**
	 * Returns true since custom colors are always allowed
	 *
	 * @return true
	 */
	public boolean isCustomColorAllowed()
	{
		return true;
	}

	/**
	 * Changes the back color
	 *
	 * @param color the color to set as the background color
	 */
	public void setBackColor(int color)
	{
		// The public color setters always make the fill visible. Use the NoSetVisible variants to
		// change a color without that side effect.
		setVisible(true);
		setBackColorNoSetVisible(color);
	}

	/**
	 * Changes the back color to an index
	 *
	 * @param index the color index to set as the background color
	 */
	public void setBackColorIndex(int index)
	{
		setVisible(true);
		setBackColorIndexNoSetVisible(index);
	}

	/**
	 * Changes the fore color
	 *
	 * @param color the color to set as the fore color
	 */
	public void setForeColor(int color)
	{
		setVisible(true);
		setForeColorNoSetVisible(color);
	}

	/**
	 * Changes the fore color index
	 *
	 * @param index the color index to set as the foreground color
	 */
	public void setForeColorIndex(int index)
	{
		setVisible(true);
		setForeColorIndexNoSetVisible(index);
	}

	/**
	 * Changes the visibility of the fill
	 *
	 * @param visible set true to make the fill visible
	 */
	public void setVisible(boolean visible)
	{
		fillVisible = visible;
		setDefineProp(eVisible, true);
	}

	/**
	 * Make a copy of this fill format for copy and paste operations
	 *
	 * @return a copy of this fill format for copy and paste
	 */
	@Override
	public Copyable newInstance(CopyContext context)
	{
		return new FillFormat2(drawingContainer);
	}

	/**
	 * Copies the passed fill format into this fill format.
	 *
	 * @param from the source fill format to copy
	 */
	@Override
	public void copy(CopySource from, CopyContext context)
	{
		super.copy(from, context);
		// The source must be a FillFormat2, or the cast throws ClassCastException. Beyond what
		// super.copy handles, the fill fields declared in this class are copied here.
		FillFormat2 source = (FillFormat2) from;
		imageIndex = source.imageIndex;
		foreColor = source.foreColor;
		foreColorIndex = source.foreColorIndex;
		textureTypeUser = source.textureTypeUser;
		gradientDegree = source.gradientDegree;
		gradientStyle = source.gradientStyle;
		gradientColorType = source.gradientColorType;
		presetTexture = source.presetTexture;
		gradientVariant = source.gradientVariant;
		pictureName = source.pictureName;
		textureName = source.textureName;
		opacity = source.opacity;
	}

	/**
	 * Returns the internal drawing group.
	 *
	 * @return the internal drawing group
	 */
	public final ShapeOwner getDrawingGroup()
	{
		return drawingContainer.getDrawingGroup();
	}

	/**
	 * Uses the specified pattern to set the fill.
	 *
	 * @param pattern the new pattern to apply
	 *
	 * @param fore the new foreground color in palette color
	 *
	 * @param back the new background color in palette color
	 * @throws CellStringException if the pattern cannot be applied
	 */
	public void addPattern(short pattern, int fore, int back)
			throws CellStringException
	{
		// Codes are checked in order: preset texture, named texture, gradient, then the base
		// class. Fore and back indexes are ignored for named textures, because those only hide the
		// fill.
		if (FillFormatHolder.isStandardTexture(pattern))
		{
			setPresetTexture(presetTextureOf(pattern));
			setForeColorIndex(fore);
			setBackColorIndex(back);
		}
		else if (FillFormatHolder.isNamedTexture(pattern))
		{
			setUserTexture(null);
		}
		else if (FillFormatHolder.isGradient(pattern))
		{
			setTwoColorGradient(gradientStyleOf(pattern),
					gradientVariantOf(pattern));
			setForeColorIndex(fore);
			setBackColorIndex(back);
		}
		else
		{
			super.addPattern(pattern, fore, back);
		}
	}

	/**
	 * Inverse of gradientStyleOf and gradientVariantOf for codes 51–62. For example, horizontal
	 * with variant 3 gives 55, and with variant 1 gives 51. From corner with variant 4 gives 60.
	 * From center, or any unmatched style or variant, falls through to 63.
	 */
	public short getCompatGradient()
	{
		if (gradientStyle == eGradientHorizontal)
		{
			// Variants 3 and 4 share the higher code. Variant 4 therefore reads back as 3, not 4.
			return (gradientVariant >= 3) ? (short) 55 : 51;
		}
		else if (gradientStyle == eGradientVertical)
		{
			return (gradientVariant >= 3) ? (short) 56 : 52;
		}
		else if (gradientStyle == eGradientDiagonalUp)
		{
			return (gradientVariant >= 3) ? (short) 57 : 53;
		}
		else if (gradientStyle == eGradientDiagonalDown)
		{
			return (gradientVariant >= 3) ? (short) 58 : 54;
		}
		else if (gradientStyle == eGradientFromCorner)
		{
			if (gradientVariant == 1)
				return 59;
			if (gradientVariant == 2)
				return 61;
			if (gradientVariant == 3)
				return 62;
			if (gradientVariant == 4)
				return 60;
		}
		return 63;
	}

	/**
	 * Changes the back color for the opaque portion of the pattern or solid.
	 *
	 * @param color the color to set as the background color
	 */
	public void setBackColorNoSetVisible(int color)
	{
		foreColorIndex = ColorUtil.flipRGB(color);
		setDefineProp(eBackColor, true);
	}

	/**
	 * Changes the back color for the opaque portion of the pattern or solid to
	 * an index
	 *
	 * @param index the color index to set as the background color
	 */
	public void setBackColorIndexNoSetVisible(int index)
	{
		foreColorIndex = ColorUtil.getMsoColor(getPalette(), index);
		setDefineProp(eBackColor, true);
	}

	/**
	 * Changes the fore color for the transparent portion of the pattern or
	 * solid
	 *
	 * @param color the color to set as the fore color
	 */
	public void setForeColorNoSetVisible(int color)
	{
		foreColor = ColorUtil.flipRGB(color);
		setDefineProp(eForeColor, true);
	}

	/**
	 * Changes the fore color for the transparent portion of the pattern or
	 * solid to an index
	 *
	 * @param index the color index to set as the foreground color
	 */
	public void setForeColorIndexNoSetVisible(int index)
	{
		foreColor = ColorUtil.getMsoColor(getPalette(), index);
		setDefineProp(eForeColor, true);
	}

	/**
	 * Uses the specified pattern to set the fill.
	 *
	 * @param pattern the new solid, gradient or pattern to apply
	 */
	public void setPattern(short pattern) throws CellStringException
	{
		if (FillFormatHolder.isStandardTexture(pattern))
		{
			setPresetTexture(presetTextureOf(pattern));
		}
		else if (FillFormatHolder.isNamedTexture(pattern))
		{
			setUserTexture(null);
		}
		else if (FillFormatHolder.isGradient(pattern))
		{
			setTwoColorGradient(gradientStyleOf(pattern),
					gradientVariantOf(pattern));
		}
		else
		{
			super.setPattern(pattern);
		}
	}

	/**
	 * Uses the specified pattern to set the fill.
	 *
	 * @param pattern the new solid, gradient or pattern to apply
	 * @param fore the new foreground color
	 *
	 * @param back the new background color
	 * @throws CellStringException if the pattern cannot be applied
	 */
	public void setPattern(short pattern, int fore, int back) throws CellStringException
	{
		if (FillFormatHolder.isStandardTexture(pattern))
		{
			setPresetTexture(presetTextureOf(pattern));
			setForeColorIndex(fore);
			setBackColorIndex(back);
		}
		else if (FillFormatHolder.isNamedTexture(pattern))
		{
			setUserTexture(null);
		}
		else if (FillFormatHolder.isGradient(pattern))
		{
			setTwoColorGradient(gradientStyleOf(pattern),
					gradientVariantOf(pattern));
			setForeColorIndex(fore);
			setBackColorIndex(back);
		}
		else
		{
			super.setPattern(pattern, fore, back);
		}
	}

	/**
	 * Validate that we can use this property.
	 *
	 * @param property the property to validate
	 *
	 * @exception CellStringException if this property is invalid
	 */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		// Properties of type FillProperties.EProperty always pass, even when super rejects them.
		// Any other rejected property rethrows the original exception.
		try
		{
			super.validateProperty(property);
		}
		catch (CellStringException e)
		{
			if (property instanceof FillProperties.EProperty)
				;
			else
				throw e;
		}
	}

	protected void storePatternImage(FillProperties.EPattern pattern)
	{
		// image table indices are stored one-based
		imageIndex = 1 + getDrawingGroup().m_imageTable.makeNewIndex(new PictureData(getCache().getPattern(getPatternImageIndex(pattern))));
	}

	public static int getPatternImageIndex(FillProperties.EPattern pattern)
	{
		for (int i = 0; i < m_patterns.length; i++)
		{
			if (pattern == m_patterns[i])
				return i;
		}
		// Returns 0 for no match, which is the same result as a match on the first entry.
		return 0;
	}

	protected void loadPatternImage(PathData propTable)
	{
		// The stored index is one-based. A value of 0 would request image -1.
		imageIndex = propTable.getInt((short) 390);
		PictureData data = getDrawingGroup().m_imageTable.getImage(imageIndex
				- 1);
		// Maps the picture back to a pattern through its GUID. The GUID must be one the cache
		// knows, or the lookup into m_patterns goes out of range.
		fillPattern = m_patterns[getCache().getPatternIndex(data.getPrimaryGUID())];
	}

	protected void writePatternImage(PathData propTable)
	{
		propTable.putBlipID((short) 390, imageIndex);
	}

	protected FillInfo.EGradient gradientStyleOf(short pattern)
			throws CellStringException
	{
		// Codes 0x33–0x40 only. Anything else throws CellStringException.
		switch (pattern)
		{
			case 0x33:
			case 0x37:
				return eGradientHorizontal;
			case 0x34:
			case 0x38:
				return eGradientVertical;
			case 0x35:
			case 0x39:
				return eGradientDiagonalUp;
			case 0x36:
			case 0x3A:
				return eGradientDiagonalDown;
			case 0x3B:
			case 0x3C:
			case 0x3D:
			case 0x3E:
				return eGradientFromCorner;
			case 0x3F:
			case 0x40:
				return eGradientFromCenter;
			default:
				throw new CellStringException();
		}
	}

	protected short gradientVariantOf(short pattern)
			throws CellStringException
	{
		switch (pattern)
		{
			case 0x33:
			case 0x34:
			case 0x35:
			case 0x3B:
				return 1;
			case 0x36:
			case 0x3D:
			case 0x3F:
			case 0x40:
				return 2;
			case 0x37:
			case 0x3E:
				return 3;
			case 0x38:
			case 0x39:
			case 0x3A:
			case 0x3C:
				return 4;
		}
		// Reached for every code outside the gradient range.
		throw new CellStringException();
	}

	/**
	 * Returns the fill pattern for the specified pattern code.
	 *
	 * @param pattern the pattern code
	 */
	@Override
	public FillProperties.EPattern getEPattern(short pattern)
			throws CellStringException
	{
		// Codes 0x13–0x31 are resolved here. All others, including lower codes, go to the base
		// class.
		switch (pattern)
		{
			case 0x13:
				return ePattern5Percent;
			case 0x14:
				return ePattern40Percent;
			case 0x15:
				return ePattern60Percent;
			case 0x16:
				return ePattern75Percent;
			case 0x17:
				return ePattern80Percent;
			case 0x18:
				return ePattern90Percent;
			case 0x19:
				return ePatternLargeCheckerBoard;
			case 0x1A:
				return ePatternLargeGrid;
			case 0x1B:
				return ePatternDottedGrid;
			case 0x1C:
				return ePatternHorizontalBrick;
			case 0x1D:
				return ePatternDiagonalBrick;
			case 0x1E:
				return ePatternNarrowVertical;
			case 0x1F:
				return ePatternNarrowHorizontal;
			case 0x20:
				return ePatternDashedVertical;
			case 0x21:
				return ePatternDashedHorizontal;
			case 0x22:
				return ePatternWideDownwardDiagonal;
			case 0x23:
				return ePatternWideUpwardDiagonal;
			case 0x24:
				return ePatternDashedDownwardDiagonal;
			case 0x25:
				return ePatternDashedUpwardDiagonal;
			case 0x26:
				return ePatternSolidDiamond;
			case 0x27:
				return ePatternOutlinedDiamond;
			case 0x28:
				return ePatternDottedDiamond;
			case 0x29:
				return ePatternLargeConfetti;
			case 0x2A:
				return ePatternSmallConfetti;
			case 0x2B:
				return ePatternZigZag;
			case 0x2C:
				return ePatternDivot;
			case 0x2D:
				return ePatternWave;
			case 0x2E:
				return ePatternShingle;
			case 0x2F:
				return ePatternWeave;
			case 0x30:
				return ePatternPlaid;
			case 0x31:
				return ePatternSphere;
			default:
				return super.getEPattern(pattern);
		}
	}

	protected FillInfo.ETexture presetTextureOf(short pattern) throws CellStringException
	{
		// Codes 0x41–0x58 only. Anything else throws CellStringException.
		switch (pattern)
		{
			case 0x41:
				return eTextureNewsprint;
			case 0x42:
				return eTextureRecycledPaper;
			case 0x43:
				return eTextureParchment;
			case 0x44:
				return eTextureStationery;
			case 0x45:
				return eTextureGreenMarble;
			case 0x46:
				return eTextureWhiteMarble;
			case 0x47:
				return eTextureBrownMarble;
			case 0x48:
				return eTextureGranite;
			case 0x49:
				return eTextureBlueTissuePaper;
			case 0x4A:
				return eTexturePinkTissuePaper;
			case 0x4B:
				return eTexturePurpleMesh;
			case 0x4C:
				return eTextureBouquet;
			case 0x4D:
				return eTexturePapyrus;
			case 0x4E:
				return eTextureCanvas;
			case 0x4F:
				return eTextureDenim;
			case 0x50:
				return eTextureWovenMat;
			case 0x51:
				return eTextureWaterDroplets;
			case 0x52:
				return eTexturePaperBag;
			case 0x53:
				return eTextureFishFossil;
			case 0x54:
				return eTextureSand;
			case 0x55:
				return eTextureCork;
			case 0x56:
				return eTextureWalnut;
			case 0x57:
				return eTextureOak;
			case 0x58:
				return eTextureMediumWood;
			default:
				throw new CellStringException();
		}
	}

	/**
	 * Gets the fill property values.
	 *
	 * @param shapeSpec the shape specification containing the property table
	 */
	public void get(ShapeSpec shapeSpec)
	{
		if (shapeSpec.usesFillFormat())
			getProperties(shapeSpec.getProperties());
	}

	/**
	 * Changes the fill property values.
	 *
	 * @param shapeSpec the shape specification containing the property table
	 */
	public void put(ShapeSpec shapeSpec)
	{
		if (shapeSpec.usesFillFormat())
			putProperties(shapeSpec.getProperties());
	}

	/**
	 * Adds the fill properties if they are defined.
	 *
	 * @param shapeSpec the shape specification containing the property table
	 */
	public void add(ShapeSpec shapeSpec)
	{
		if (shapeSpec.usesFillFormat())
			addProperties(shapeSpec.getProperties());
	}

	/**
	 * Gets the shape properties for all.
	 *
	 * @param propTable the MSO shape property table
	 */
	public void getProperties(PathData propTable)
	{
		getProperties(propTable, false);
	}

	/**
	 * Gets the shape properties.
	 *
	 * @param propTable the MSO shape property table
	 * @param getAll true to write all properties
	 */
	public void getProperties(PathData propTable, boolean getAll)
	{
		// With getAll false, only properties flagged by setDefineProp are written.
		if (getAll || isDefineProp(eVisible))
			propTable.putBool((short) 443, fillVisible);

		if (getAll || isDefineProp(eFillType))
		{
			if (fillType == eFillSolid)
			{
				propTable.putInt((short) 384, 0);
			}
			else if (fillType == eFillPatterned)
			{
				// The pattern image id is written before the fill type and name, so it uses the
				// imageIndex set by storePatternImage or loadPatternImage.
				writePatternImage(propTable);
				propTable.putInt((short) 384, 1);
				propTable.putString((short) 391, getPatternName());
			}
			else if (fillType == eFillGradient)
			{
				propTable.putInt((short) 384, 4);
			}
			else if (fillType == eFillTextured)
			{
				propTable.putInt((short) 384, 2);
			}
			else if (fillType == eFillPicture)
			{
				propTable.putInt((short) 384, 3);
			}
			else
			{
				propTable.putInt((short) 384, 0);
			}
		}

		if (getAll || isDefineProp(eForeColor))
			propTable.putInt((short) 385, foreColor);

		if (getAll || isDefineProp(eBackColor))
			propTable.putInt((short) 387, foreColorIndex);

		if (getAll || isDefineProp(eOpacity))
		{
			// Opacity goes to both 386 and 388. putProperties and addProperties read back only
			// 386.
			propTable.putDouble((short) 386, opacity);
			propTable.putDouble((short) 388, opacity);
		}
	}

	/**
	 * Changes the fill property values.
	 *
	 * @param propTable the MSO shape property table
	 */
	public void putProperties(PathData propTable)
	{
		// Reading a full table marks every property as defined, whatever the table holds.
		setDefineProp(eVisible, true);
		setDefineProp(eFillType, true);
		setDefineProp(eAuto, true);
		setDefineProp(eBackColor, true);
		setDefineProp(eForeColor, true);
		setDefineProp(eOpacity, true);

		fillVisible = propTable.getBool((short) 443);

		foreColor = propTable.getInt((short) 385);
		foreColorIndex = propTable.getInt((short) 387);

		// Codes 4 and 7 both load as gradient. Unlisted codes leave fillType unchanged.
		switch (propTable.getInt((short) 384))
		{
			case 0:
				fillType = eFillSolid;
				break;
			case 1:
				// Loads the pattern image before fillType changes. This sets fillPattern and
				// imageIndex from the table's 390 entry.
				loadPatternImage(propTable);
				fillType = eFillPatterned;
				break;
			case 2:
				fillType = eFillTextured;
				break;
			case 3:
				fillType = eFillPicture;
				break;
			case 4:
			case 7:
				fillType = eFillGradient;
				break;
		}

		opacity = propTable.getDouble((short) 386);
	}

	/**
	 * Adds the fill properties if they are defined.
	 *
	 * @param propTable the MSO shape property table
	 */
	public void addProperties(PathData propTable)
	{
		// A defined flag stays set only while this format and the table agree. Repeated calls
		// therefore keep only the values shared by every table.
		if (isDefineProp(eVisible))
			setDefineProp(eVisible, fillVisible == propTable.getBool((short) 443));

		int tempColor = propTable.getInt((short) 385);
		int tempColorIndex = propTable.getInt((short) 387);
		if (isDefineProp(eAuto))
		{
			// The table counts as automatic if either of its colors is automatic.
			setDefineProp(eAuto, isAuto()
					== (ColorUtil.isAutomaticColor(getPalette(), tempColor) || ColorUtil.isAutomaticColor(getPalette(), tempColorIndex)));
		}
		if (isDefineProp(eForeColor))
			setDefineProp(eForeColor, foreColor == tempColor);

		if (isDefineProp(eBackColor))
			setDefineProp(eBackColor, foreColorIndex == tempColorIndex);

		// Only fill type 0 is compared. For any other code the eFillType flag stays as it was.
		switch (propTable.getInt((short) 384))
		{
			case 0:
				if (isDefineProp(eFillType))
					setDefineProp(eFillType, fillType == eFillSolid);
				break;

		}

		if (isDefineProp(eOpacity))
			setDefineProp(eOpacity, opacity == propTable.getDouble((short) 386));
	}

	/**
	 * Changes the color values from palette to MSO.
	 *
	 * @param propTable the MSO shape property table
	 */
	public void updateMSOColors(PathData propTable)
	{
		// An automatic fore color is replaced with 0 first. Through setForeColor, this also makes
		// the fill visible and marks eForeColor defined.
		if (isAuto())
			setForeColor(0);
		propTable.putInt((short) 385, ColorUtil.getMsoColor(getPalette(), getForeColor()));
		propTable.putInt((short) 387, ColorUtil.getMsoColor(getPalette(), getBackColor()));
	}

	protected ShapeCache getCache()
	{
		return getDrawingGroup().m_cache;
	}

}
