/*
 * Gathers the text margins and the auto-margin flag of shapes that have a client textbox into one
 * format object, with a defined flag for each property. put loads the values from a shape and
 * marks them all defined. add clears the flag of any value on which a further shape differs. get
 * writes only the still-defined values back to a shape. Margins are stored as doubles, converted
 * from and to integer shape options by a factor of 12700.
 */
package app.drawing.shapes;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;

public class TextMargins extends FormatBase implements ShapeOptionsHolder
{
	public TextMargins(DrawingContainer drawingContainer)
	{
		super(drawingContainer);
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		throw new UnsupportedOperationException();
	}

	public void copy(CopySource copySource, CopyContext copyContext)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Only this class's own EProperty instances are accepted. Any other property type throws a
	 * CellStringException.
	 */
	public void validateProperty(PropertyOwner.EProperty eProperty)
			throws CellStringException
	{
		if (!(eProperty instanceof EProperty))
			throw new CellStringException();
		else
			return;
	}

	/**
	 * Undefined properties are left unchanged on the target shape. A shape without a client
	 * textbox is left untouched.
	 */
	public void get(ShapeSpec shape)
	{
		if (shape.hasClientTextbox())
		{
			if (isDefineProp(eAutoMargins))
				shape.putBool((short) 188, autoMargins);
			if (isDefineProp(eMarginBottom))
				shape.putInt((short) 132, toEmu(marginBottom));
			if (isDefineProp(eMarginLeft))
				shape.putInt((short) 129, toEmu(marginLeft));
			if (isDefineProp(eMarginRight))
				shape.putInt((short) 131, toEmu(marginRight));
			if (isDefineProp(eMarginTop))
				shape.putInt((short) 130, toEmu(marginTop));
		}
	}

	public void put(ShapeSpec shape)
	{
		if (shape.hasClientTextbox())
		{
			setDefineProp(eAutoMargins, true);
			setDefineProp(eMarginBottom, true);
			setDefineProp(eMarginLeft, true);
			setDefineProp(eMarginRight, true);
			setDefineProp(eMarginTop, true);
			autoMargins = shape.getBool((short) 188);
			marginBottom = readMargin(shape, (short) 132);
			marginLeft = readMargin(shape, (short) 129);
			marginRight = readMargin(shape, (short) 131);
			marginTop = readMargin(shape, (short) 130);
		}
	}

	/**
	 * A flag that has already been cleared is never set again, because each check runs only while
	 * the property is still defined. So after several shapes, a property stays defined only if all
	 * of them match.
	 */
	public void add(ShapeSpec shape)
	{
		if (shape.hasClientTextbox())
		{
			if (isDefineProp(eAutoMargins))
				setDefineProp(eAutoMargins,
						autoMargins == shape.getBool((short) 188));
			if (isDefineProp(eMarginBottom))
				setDefineProp(eMarginBottom,
						marginBottom == readMargin(shape, (short) 132));
			if (isDefineProp(eMarginLeft))
				setDefineProp(eMarginLeft,
						marginLeft == readMargin(shape, (short) 129));
			if (isDefineProp(eMarginRight))
				setDefineProp(eMarginRight,
						marginRight == readMargin(shape, (short) 131));
			if (isDefineProp(eMarginTop))
				setDefineProp(eMarginTop,
						marginTop == readMargin(shape, (short) 130));
		}
	}

	/**
	 * For example, an option value of 19050 gives 1.5.
	 */
	private double readMargin(ShapeSpec shape, short opid)
	{
		return (double) shape.getInt(opid) / 12700D;
	}

	/**
	 * Adds 0.5 before the int cast, which rounds half up for non-negative values. For example, 1.5
	 * becomes 19050.
	 */
	private int toEmu(double points)
	{
		return (int) (points * 12700D + .5D);
	}

	public static final EProperty eAutoMargins = new EProperty();

	public static final EProperty eMarginBottom = new EProperty();

	public static final EProperty eMarginLeft = new EProperty();

	public static final EProperty eMarginRight = new EProperty();

	public static final EProperty eMarginTop = new EProperty();

	private double marginTop;

	private double marginRight;

	private double marginLeft;

	private double marginBottom;

	private boolean autoMargins;
	/**
	 * The counter is static, so positions are numbered in one sequence shared by every EProperty.
	 */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		public int getNextPosition()
		{
			return positionCounter++;
		}

		private static int positionCounter = 0;
	}
}
