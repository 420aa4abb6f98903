package com.mirafen;

import app.drawing.shapes.ControlApi;
import app.drawing.shapes.DrawingContainer;
import app.drawing.shapes.FillFormat2;
import app.drawing.shapes.ShapeModel;
import app.drawing.shapes.ShapeSpec;
import app.geometry.LongRect;
import app.styles.CellStyle;

import R.ChartDrawing;

/**
 * A drawing object of a sheet as the API and the listeners see it: a shape, a picture or a form
 * control on the sheet's drawing layer.
 */
public class GRObject implements ControlApi
{
	private final ShapeSpec m_shape;
	/** What the shape is shown in: the palette of its format's colours. */
	private final DrawingContainer m_container;
	/**
	 * Null until getFormat first asks for it.
	 */
	private CellStyle m_format;

	public GRObject(ShapeSpec shape)
	{
		this(shape, null);
	}

	public GRObject(ShapeSpec shape, DrawingContainer container)
	{
		m_shape = shape;
		m_container = container;
	}

	/** The format of the object, read from the shape when first asked for; setFormat puts its changes on the shape. */
	public CellStyle getFormat()
	{
		if (m_format == null)
			m_format = new CellStyle(m_shape, new FillFormat2(m_container));
		return m_format;
	}

	/** Puts the changes of the format on the shape, which is then painted again. */
	public void setFormat()
	{
		getFormat().apply();
		// A shape with no drawing layer gets its format applied, but no shapeChanged notice is
		// sent.
		if (m_shape.m_dg != null)
			m_shape.m_dg.shapeChanged(m_shape);
	}

	/** The shape of the drawing layer that this object stands for. */
	public ShapeSpec getShapeImpl()
	{
		return m_shape;
	}

	/** The shape, whose anchor places the object on its sheet. */
	public ShapeSpec getShape()
	{
		return m_shape;
	}

	public String getName()
	{
		return m_shape.getName();
	}

	/** The object drawn after this one on the same sheet, or null for the last one. */
	public GRObject getNextObject()
	{
		ShapeSpec next = m_shape.m_dg != null ? m_shape.m_dg.getNextShape(m_shape) : null;
		// A new wrapper is made on each call, so two calls for the same shape give different
		// objects with separate formats.
		return next != null ? forShape(next, m_container) : null;
	}

	/** The drawing object of the shape: a GRChart for a chart. */
	static GRObject forShape(ShapeSpec shape, DrawingContainer container)
	{
		// Charts get GRChart so callers can reach the chart API; every other shape gets a plain
		// GRObject.
		if (shape instanceof ChartDrawing)
			return new GRChart((ChartDrawing)shape, container);
		return new GRObject(shape, container);
	}

	/**
	 * The rectangle of the object in pixels from the top left corner of its sheet, as the view
	 * showing the sheet lays out its rows and columns.
	 */
	public GRObjectPos getPos()
	{
		// The layout comes from the drawing layer's client when there is one; otherwise the
		// container is used when it is a ShapeModel.
		ShapeModel model = m_shape.m_dg != null ? m_shape.m_dg.getClient() : null;
		if (model == null && m_container instanceof ShapeModel)
			model = (ShapeModel)m_container;
		if (model == null)
			throw new IllegalStateException("the object's sheet is not shown");
		LongRect rect = new LongRect();
		// getRectPixels fills rect with the anchor's place as the sheet's rows and columns are
		// laid out.
		model.getRectPixels(m_shape.getClientAnchorReadOnly(), rect);
		return new GRObjectPos(rect.left, rect.top, rect.right, rect.bottom);
	}
}
