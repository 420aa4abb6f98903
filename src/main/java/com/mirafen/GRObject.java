package com.mirafen;

import app.drawing.shapes.ShapeSpec;

/**
 * A drawing object of a sheet as the API and the listeners see it: a shape, a picture or a form
 * control on the sheet's drawing layer.
 */
public class GRObject
{
	private final ShapeSpec m_shape;

	public GRObject(ShapeSpec shape)
	{
		m_shape = shape;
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
		return next != null ? new GRObject(next) : null;
	}
}
