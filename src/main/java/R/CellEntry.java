/*
 * Holds one cell's contents: a value, optional text runs, an optional formula, a format index kept
 * in a one-element array, and two flags. clear resets them all, and copy rebuilds them from
 * another entry.
 */
package R;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.geometry.TextRuns;

public class CellEntry extends ModelBase
{
    
    /**
     * Starts with a fresh value and format index -1; other is passed only to the base constructor.
     */
    protected CellEntry( CellEntry other, CopyContext context )
    {
        super( other, context );
        m_valueFormatIndex = new short[] { -1 };
        m_value = new CellValue();
    }
    
    public CellEntry()
    {
        m_valueFormatIndex = new short[] { -1 };
        m_value = new CellValue();
        clear();
    }
    
    /**
     * Empties the existing value object rather than replacing it, so a reference obtained from
     * getValue sees the reset.
     */
    public void clear()
    {
        if ( m_value == null )
            m_value = new CellValue();
        m_value.clear();
        m_runs = null;
        m_formula = null;
        m_valueFormatIndex[ 0 ] = -1;
        m_bWordWrap = false;
        m_b123Prefix = false;
    }
    
    public Copyable newInstance( CopyContext context )
    {
        return new CellEntry();
    }
    
    public void copy( CopySource src, CopyContext context )
    {
        // Runs and formula are cloned rather than shared, and the formula only when the source has
        // one.
        CellEntry entry = (CellEntry)src;
        CloneContext infoClone = CloneContext.getCopyInfo( context, null );
        m_value.copy( entry.m_value, infoClone );
        m_runs = (TextRuns)CellRefs.clone( entry.m_runs, context );
        m_formula = entry.isFormula() ? entry.m_formula.clone( infoClone ) : null;
        m_b123Prefix = entry.m_b123Prefix;
        m_bWordWrap = entry.m_bWordWrap;
        m_valueFormatIndex[ 0 ] = entry.m_valueFormatIndex[ 0 ];
    }
    
    /**
     * Passes this entry to the cell first, then clears only the value; formula, runs and flags
     * stay.
     */
    public void moveValue( Cell cell )
    {
        cell.setEntry( this );
        m_value.clear();
    }
    
    public CellValue getValue()
    {
        return m_value;
    }
    
    public short getValueFormatIndex()
    {
        return m_valueFormatIndex[ 0 ];
    }
    
    public CellFormula2 getFormula()
    {
        return m_formula;
    }
    
    public void setFormula( CellFormula2 formula )
    {
        // A different formula first clears the entry, resetting the value, runs, format index and
        // flags; passing the current formula changes nothing.
        if ( formula != m_formula )
        {
            clear();
            m_formula = formula;
        }
    }
    
    public boolean isFormula()
    {
        return m_formula != null;
    }
    
    public boolean is123Prefix()
    {
        return m_b123Prefix;
    }
    
    public boolean isWordWrap()
    {
        return m_bWordWrap;
    }
    
    public CellValue m_value;
    public TextRuns m_runs;
    public CellFormula2 m_formula;
    public short m_valueFormatIndex[];
    public boolean m_b123Prefix;
    public boolean m_bWordWrap;
}
