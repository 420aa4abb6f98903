/*
 * Extends the generic fill properties with what shapes and chart elements add: three property
 * keys, three fill types, extra patterns, gradient directions and kinds, and preset textures, plus
 * getters for the pattern, the two colours and the automatic flag. Each constant is a static final
 * built once when the interface is first initialised and shared by all code that names it.
 * Patterns come from FillFormat.patternOf, so they share the EPattern type of the cell fill's
 * patterns; every other code wraps a short in its own ShortCode subclass, so a gradient direction
 * cannot be passed where a texture is expected.
 */
package app.drawing.shapes;

import app.codec.ShortCode;
import app.geometry.FillProperties;

/**
 * The fill of a shape or chart element: the cell fill's solid and pattern fills with more
 * patterns, and gradients, textures and pictures, an opacity and automatic colours.
 */
public interface FillInfo extends FillProperties
{
	/**
	 * Property keys made with no argument, naming the visible, automatic and opacity settings of a
	 * fill.
	 */
	public static final FillProperties.EProperty eVisible = new FillProperties.EProperty();
	public static final FillProperties.EProperty eAuto = new FillProperties.EProperty();
	public static final FillProperties.EProperty eOpacity = new FillProperties.EProperty();

	/**
	 * Fill types 3 to 5; the same short in another class, such as 5 in eGradientFromCorner, is a
	 * different type, so the two never mix at compile time.
	 */
	public static final EFillType eFillTextured = new EFillType((short)3);
	public static final EFillType eFillPicture = new EFillType((short)4);
	public static final EFillType eFillGradient = new EFillType((short)5);

	/**
	 * The extra patterns run in one unbroken range of codes, 0x13 through 0x31, which makes 31
	 * constants in the order they are declared; any new one needs a code outside that range.
	 */
	public static final EPattern ePattern5Percent = app.geometry.FillFormat.patternOf(0x13);
	public static final EPattern ePattern40Percent = app.geometry.FillFormat.patternOf(0x14);
	public static final EPattern ePattern60Percent = app.geometry.FillFormat.patternOf(0x15);
	public static final EPattern ePattern75Percent = app.geometry.FillFormat.patternOf(0x16);
	public static final EPattern ePattern80Percent = app.geometry.FillFormat.patternOf(0x17);
	public static final EPattern ePattern90Percent = app.geometry.FillFormat.patternOf(0x18);
	public static final EPattern ePatternLargeCheckerBoard = app.geometry.FillFormat.patternOf(0x19);
	public static final EPattern ePatternLargeGrid = app.geometry.FillFormat.patternOf(0x1A);
	public static final EPattern ePatternDottedGrid = app.geometry.FillFormat.patternOf(0x1B);
	public static final EPattern ePatternHorizontalBrick = app.geometry.FillFormat.patternOf(0x1C);
	public static final EPattern ePatternDiagonalBrick = app.geometry.FillFormat.patternOf(0x1D);
	public static final EPattern ePatternNarrowVertical = app.geometry.FillFormat.patternOf(0x1E);
	public static final EPattern ePatternNarrowHorizontal = app.geometry.FillFormat.patternOf(0x1F);
	public static final EPattern ePatternDashedVertical = app.geometry.FillFormat.patternOf(0x20);
	public static final EPattern ePatternDashedHorizontal = app.geometry.FillFormat.patternOf(0x21);
	public static final EPattern ePatternWideDownwardDiagonal = app.geometry.FillFormat.patternOf(0x22);
	public static final EPattern ePatternWideUpwardDiagonal = app.geometry.FillFormat.patternOf(0x23);
	public static final EPattern ePatternDashedDownwardDiagonal = app.geometry.FillFormat.patternOf(0x24);
	public static final EPattern ePatternDashedUpwardDiagonal = app.geometry.FillFormat.patternOf(0x25);
	public static final EPattern ePatternSolidDiamond = app.geometry.FillFormat.patternOf(0x26);
	public static final EPattern ePatternOutlinedDiamond = app.geometry.FillFormat.patternOf(0x27);
	public static final EPattern ePatternDottedDiamond = app.geometry.FillFormat.patternOf(0x28);
	public static final EPattern ePatternLargeConfetti = app.geometry.FillFormat.patternOf(0x29);
	public static final EPattern ePatternSmallConfetti = app.geometry.FillFormat.patternOf(0x2A);
	public static final EPattern ePatternZigZag = app.geometry.FillFormat.patternOf(0x2B);
	public static final EPattern ePatternDivot = app.geometry.FillFormat.patternOf(0x2C);
	public static final EPattern ePatternWave = app.geometry.FillFormat.patternOf(0x2D);
	public static final EPattern ePatternShingle = app.geometry.FillFormat.patternOf(0x2E);
	public static final EPattern ePatternWeave = app.geometry.FillFormat.patternOf(0x2F);
	public static final EPattern ePatternPlaid = app.geometry.FillFormat.patternOf(0x30);
	/**
	 * The last pattern code, 0x31, is 0x13 + 30.
	 */
	public static final EPattern ePatternSphere = app.geometry.FillFormat.patternOf(0x31);

	/** The direction of a two-colour gradient. */
	public static final class EGradient extends ShortCode
	{
		/**
		 * Public, so code outside the interface can wrap a direction code that has no constant
		 * below.
		 */
		public EGradient(short code)
		{
			super(code);
		}
	}

	/**
	 * Directions take codes 1 to 6; no constant here has 0.
	 */
	public static final EGradient eGradientHorizontal = new EGradient((short)1);
	public static final EGradient eGradientVertical = new EGradient((short)2);
	public static final EGradient eGradientDiagonalUp = new EGradient((short)3);
	public static final EGradient eGradientDiagonalDown = new EGradient((short)4);
	public static final EGradient eGradientFromCorner = new EGradient((short)5);
	public static final EGradient eGradientFromCenter = new EGradient((short)6);

	/** One-colour, two-colour or preset gradient. */
	public static final class EGradientColor extends ShortCode
	{
		/**
		 * No constants of this kind are declared here; every value is whatever code its
		 * constructor is given.
		 */
		public EGradientColor(short code)
		{
			super(code);
		}
	}

	/** A preset texture, with its pattern code 0x41 to 0x58. */
	public static final class ETexture extends ShortCode
	{
		/**
		 * Public, like the other code classes, so a texture code can be wrapped without a
		 * constant.
		 */
		public ETexture(short code)
		{
			super(code);
		}
	}

	/**
	 * 24 textures with no gaps, from 0x41 (newsprint) to 0x58 (medium wood); for example 0x41 + 13
	 * = 0x4E is canvas, the fourteenth.
	 */
	public static final ETexture eTextureNewsprint = new ETexture((short)0x41);
	public static final ETexture eTextureRecycledPaper = new ETexture((short)0x42);
	public static final ETexture eTextureParchment = new ETexture((short)0x43);
	public static final ETexture eTextureStationery = new ETexture((short)0x44);
	public static final ETexture eTextureGreenMarble = new ETexture((short)0x45);
	public static final ETexture eTextureWhiteMarble = new ETexture((short)0x46);
	public static final ETexture eTextureBrownMarble = new ETexture((short)0x47);
	public static final ETexture eTextureGranite = new ETexture((short)0x48);
	public static final ETexture eTextureBlueTissuePaper = new ETexture((short)0x49);
	public static final ETexture eTexturePinkTissuePaper = new ETexture((short)0x4A);
	public static final ETexture eTexturePurpleMesh = new ETexture((short)0x4B);
	public static final ETexture eTextureBouquet = new ETexture((short)0x4C);
	public static final ETexture eTexturePapyrus = new ETexture((short)0x4D);
	public static final ETexture eTextureCanvas = new ETexture((short)0x4E);
	public static final ETexture eTextureDenim = new ETexture((short)0x4F);
	public static final ETexture eTextureWovenMat = new ETexture((short)0x50);
	public static final ETexture eTextureWaterDroplets = new ETexture((short)0x51);
	public static final ETexture eTexturePaperBag = new ETexture((short)0x52);
	public static final ETexture eTextureFishFossil = new ETexture((short)0x53);
	public static final ETexture eTextureSand = new ETexture((short)0x54);
	public static final ETexture eTextureCork = new ETexture((short)0x55);
	public static final ETexture eTextureWalnut = new ETexture((short)0x56);
	public static final ETexture eTextureOak = new ETexture((short)0x57);
	public static final ETexture eTextureMediumWood = new ETexture((short)0x58);

	/**
	 * Typed as FillProperties.EPattern, so the result may be one of the cell fill's patterns or
	 * one of the extra ones declared above.
	 */
	FillProperties.EPattern getPattern();

	int getForeColor();

	int getBackColor();

	/**
	 * True when the fill takes automatic colours rather than the ones that the two colour getters
	 * return.
	 */
	boolean isAuto();
}
