package R;

import app.codec.CellStringException;

/**
* An anchor for shapes, with extra data about how the object behaves
* when columns and rows change.
*/
public class  ShapeAnchor extends AnchorBase implements Placeable
{
	/**
	* Don't move shape around if columns/rows change.
	*/
	public  boolean m_bDontMove;

	/**
	* Don't size shape if columns/rows change.
	*/
	public  boolean m_bDontSize;


	/**
	* Creates a default shape anchor.
	*/
	public ShapeAnchor()
	{
	}

	/**
	* Creates an anchor from a client anchor. The sheet is not used.
	*/
	public ShapeAnchor(ClientAnchor clientAnchor, Sheet sheet)
	{
		// The cell coordinates come from the client anchor first; only the two behaviour flags are
		// copied separately.
		super.copy(clientAnchor);

		m_bDontMove = clientAnchor.m_bDontMove;

		m_bDontSize = clientAnchor.m_bDontSize;
	}

	/**
	* Gets the left coordinate anchor.
	*/
	public double getLeft()
	{
		// Column offsets are in 1024ths of a column, e.g. column 3 with m_nC1 512 gives 3.5.
		return getCol1() +
				m_nC1/ 1024.0;
	}

	/**
	* Gets the position and sizing behaviour.
	* @see Placeable
	*/
	public Placeable.EPlacement getPlacementStyle()
	{
		// Without m_bDontSize the shape always moves and sizes, whatever m_bDontMove says.
		if (m_bDontSize)
		{
			if (m_bDontMove)
			{
				return Placeable.eFreeFloating;
			}

			return Placeable.eMove;
		}

		return Placeable.eMoveAndSize;
	}

	/**
	* Gets the right coordinate anchor.
	*/
	public double getRight()
	{
		return getCol2() +
				m_nC2/ 1024.0;
	}

	/**
	* Gets the top coordinate anchor.
	*/
	public double getTop()
	{
		// Row offsets are in 256ths of a row, e.g. row 10 with m_nR1 128 gives 10.5.
		return getRow1() +
				m_nR1/ 256.0;
	}

	/**
	* Gets the bottom coordinate anchor.
	*/
	public double getBottom()
	{
		return getRow2() +
				m_nR2/ 256.0;
	}

	/**
	* Sets the anchor placement behaviour.
	* @see Placeable
	*/
	public void setPlacementStyle(Placeable.EPlacement placement)
	{
		// Any other placement leaves both flags unchanged.
		if (placement == Placeable.eMoveAndSize)
		{
			m_bDontSize = false;
			m_bDontMove = false;
		}
		else if (placement == Placeable.eMove)
		{
			m_bDontSize = true;
			m_bDontMove = false;
		}
		else if (placement == Placeable.eFreeFloating)
		{
			m_bDontMove = true;
			m_bDontSize = true;
		}
	}

	/**
	* Sets the anchor position.
	* @throws CellStringException if the position is outside the sheet or inverted.
	*/
	public void setPosition(double left, double top, double right, double bottom) throws CellStringException
	{
	   // First range check this object.
       try
       {
          // Positions are truncated to whole rows and columns for the range check, and any failure
          // is reported as CellStringException.
          CellRefs.checkRowsAndCols((int)top,(int)left,(int)bottom,(int)right);
       }
       catch (Exception e)
       {
          // Rethrow the exception.
          throw new CellStringException();
       }

		if (left > right)
		{
			throw new CellStringException();
		}

		if (top > bottom)
		{
			throw new CellStringException();
		}

		setCol1((int) left);

		// Keeps the fraction, e.g. left 3.25 gives column 3 and m_nC1 256.
		m_nC1 = (short)((left - getCol1()) * 1024.0);

		setCol2((int) right);

		m_nC2 = (short)((right - getCol2()) * 1024.0);

		setRow1((int) top);

		// Here top 10.5 gives row 10 and m_nR1 128.
		m_nR1 = (short)((top - getRow1()) * 256.0);

		setRow2((int) bottom);

		m_nR2 = (short)((bottom - getRow2()) * 256.0);
	}

}
