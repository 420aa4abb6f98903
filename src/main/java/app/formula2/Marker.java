package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * A sheet of a book the engine refers to ({@link ExternalBookRef}), kept by name so that a
 * reference survives while the book is closed; its legacy new index maps it to its place when the
 * book's sheets change.
 */
public class Marker extends ReferenceHolder
{
	FixupContext engine;
	String sheetName;

	public Marker(FixupContext engine, String sheetName)
	{
		this.engine = engine;
		// A null name becomes "", so getSheetName and compare never see null. setSheetName does
		// the same.
		this.sheetName = sheetName != null ? sheetName : "";
	}

	public Copyable newInstance(CopyContext context)
	{
		return new Marker(engine, sheetName);
	}

	public void copy(CopySource source, CopyContext context)
	{
		sheetName = ((Marker) source).sheetName;
	}

	/** Markers are equal for sheet names that differ at most in case. */
	public int compare(CopySource source)
	{
		// Only 0 or 1 is returned, so this tells equality, not order.
		return engine.m_group.equalsIgnoreCase(sheetName, ((Marker) source).sheetName) ? 0 : 1;
	}

	public String getSheetName()
	{
		return sheetName;
	}

	public void setSheetName(String name)
	{
		sheetName = name != null ? name : "";
	}
}
