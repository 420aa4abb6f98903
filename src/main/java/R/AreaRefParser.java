/*
 * Parses cell references and areas from a scanner's weight array into two-slot row, column and
 * flag arrays, then stores the bounds through the inherited set. parseRef reads one end with
 * parseColumn and parseRow, cvtArea joins one or two ends around a separator and checks them, and
 * cvtRCNr accepts only a single full cell. Failures rewind the scanner, but the arrays may keep
 * values from the attempt.
 */
package R;

import app.codec.CollationBase;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.IntField;

public class AreaRefParser extends CellRange
{
    /**
     * On success also copies the parsed bounds into range.
     */
    public boolean cvtArea( IntField scanner, CellRange range, boolean normalize )
    {
        if ( cvtArea( scanner, normalize ) )
        {
            range.copy( this );
            return true;
        }
        return false;
    }
    
    /**
     * Accepts a lone full cell, or two ends of the same kind around a separator; normalize makes
     * the row and column bounds ascend.
     */
    public boolean cvtArea( IntField scanner, boolean normalize )
    {
        boolean colon = false;
        areaFound = false;
        int index = scanner.m_nNext;
        if ( parseRef( scanner, 0 ) )
        {
            // A lone cell rewinds here, giving back a separator that was already consumed.
            int pos = scanner.m_nNext;
            if ( !scanner.atEnd() )
            {
                short col = scanner.m_weights[ scanner.m_nNext ];
                if ( col == ':' || col == '.' )
                {
                    scanner.m_nNext++;
                    if ( !scanner.atEnd() )
                    {
                        // A doubled dot counts as one separator; a single dot sets colon, which
                        // later limits the area to full cells.
                        if ( col == '.' )
                        {
                            if ( scanner.m_weights[ scanner.m_nNext ] == '.' )
                                scanner.m_nNext++;
                            else
                                colon = true;
                        }
                        if ( parseRef( scanner, 1 ) )
                        {
                            if ( normalize )
                            {
                                // Rows 5 and 2 with flags 2 and 0 give swap = 2, so the rows
                                // become 2 and 5 and the flags 0 and 2: the absolute-row bit
                                // follows its row.
                                if ( rows[0] > rows[1] )
                                {
                                    int swap = rows[0];
                                    rows[0] = rows[1];
                                    rows[1] = swap;
                                    swap = ( flags[0] ^ flags[1] ) & 2;
                                    flags[0] ^= swap;
                                    flags[1] ^= swap;
                                }
                                if ( cols[0] > cols[1] )
                                {
                                    int swap = cols[0];
                                    cols[0] = cols[1];
                                    cols[1] = swap;
                                    swap = ( flags[0] ^ flags[1] ) & 1;
                                    flags[0] ^= swap;
                                    flags[1] ^= swap;
                                }
                            }
                            areaFound = true;
                        }
                    }
                }
            }
            // A lone reference must have both a row and a column (bits 2 and 3 clear).
            if ( !areaFound )
            {
                if ( ( flags[0] & 12 ) == 0 )
                {
                    flags[1] = flags[0];
                    rows[1] = rows[0];
                    cols[1] = cols[0];
                    scanner.m_nNext = pos;
                    set( rows[0], cols[0], rows[1], cols[1] );
                    return true;
                }
            }
            else if ( ( flags[0] & 12 ) == ( flags[1] & 12 ) )
            {
                // A single-dot separator also needs both ends to be full cells.
                if ( !colon || ( flags[0] & 12 ) == 0 )
                {
                    set( rows[0], cols[0], rows[1], cols[1] );
                    return true;
                }
            }
        }
        scanner.m_nNext = index;
        return false;
    }
    
    /**
     * Succeeds only for one full cell, writing its zero-based row and column into pos.
     */
    public boolean cvtRCNr( IntField scanner, CellPosition pos )
    {
        boolean isCellRef = cvtArea( scanner, false );
        if ( isArea() || ( flags[0] & 12 ) != 0 )
            isCellRef = false;
        if ( isCellRef )
        {
            pos.row = getRow1();
            pos.col = getCol1();
        }
        return isCellRef;
    }
    
    /**
     * Whole-row references get bit 0 set in parseRef, so their columns report as not relative.
     */
    public boolean isCol1Relative()
    {
        return ( flags[0] & 1 ) == 0;
    }
    
    public boolean isCol2Relative()
    {
        return ( flags[1] & 1 ) == 0;
    }
    
    public boolean isArea()
    {
        return areaFound;
    }
    
    public boolean isRow1Relative()
    {
        return ( flags[0] & 2 ) == 0;
    }
    
    public boolean isRow2Relative()
    {
        return ( flags[1] & 2 ) == 0;
    }
    
    public Copyable newInstance( CopyContext ctx )
    {
        throw new UnsupportedOperationException();
    }
    
    public void copy( CopySource src, CopyContext ctx )
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Reads one end into slot i; fails and rewinds when neither part is found or when the next
     * weight continues the token.
     */
    boolean parseRef( IntField scanner, int i )
    {
        CollationBase cb = scanner.m_wt;
        int oldPos = scanner.m_nNext;
        // A marker weight 36 before the column sets bit 0; the variable is then reused for a
        // marker before the row, and with no column the leading marker applies to the row.
        boolean isColRel = scanner.clipChar( (short)36 );
        byte b = 0;
        int col = parseColumn( scanner );
        if ( col >= 0 )
        {
            if ( isColRel )
                b |= 1;
            isColRel = scanner.clipChar( (short)36 );
        }
        else
            b |= 9;
        int row = parseRow( scanner );
        if ( row >= 0 )
        {
            if ( isColRel )
                b |= 2;
        }
        else
        {
            // A marker with no row after it sets col to -1, so the reference fails below.
            if ( isColRel )
                col = -1;
            b |= 6;
        }
        if ( row < 0 && col < 0 )
        {
            scanner.m_nNext = oldPos;
            return false;
        }
        // Letters, digits, combining characters and weights 95, 92, 63 and 33 would extend the
        // token.
        short weight = scanner.getNextWeightWithoutAdvance();
        if ( cb.isLetterOrDigit( weight ) || weight == 95 || weight == 92 || weight == 63 || weight == 33 || cb.isCombiningChar( weight ) )
        {
            scanner.m_nNext = oldPos;
            return false;
        }
        flags[ i ] = b;
        // Missing parts span the sheet: 0 for the first end, 1048575 or 16383 for the second.
        rows[ i ] = row < 0 ? ( i != 0 ? 1048575 : 0 ) : row;
        cols[ i ] = col < 0 ? ( i != 0 ? 16383 : 0 ) : col;
        return true;
    }
    
    /**
     * Reads weights 65 to 90 as base 26 without a zero digit; weights 65 then 66 give 1 * 26 + 2 =
     * 28, returned as 27. Values outside 1 to 16384 return -1 without advancing.
     */
    static int parseColumn( IntField scanner )
    {
        int idx = scanner.m_nNext;
        long col = 0L;
        while ( idx < scanner.m_nLength )
        {
            short weight = scanner.m_weights[ idx ];
            if ( weight > 90 || weight < 65 )
                break;
            col = col * 26L + weight - 65L + 1L;
            idx++;
        }
        if ( col > 0L && col <= 16384L )
        {
            scanner.m_nNext = idx;
        }
        else
            col = 0L;
        return (int)col - 1;
    }
    
    static int parseRow( IntField scanner )
    {
        if ( scanner.clipIntWithoutSign( 1, 1048576 ) )
        {
            return scanner.m_nInt - 1;
        }
        return -1;
    }
    
    /**
     * True only when the last cvtArea call parsed a second reference.
     */
    boolean areaFound;
    // per reference: bit 0 absolute column, bit 1 absolute row, bit 2 no row, bit 3 no column
    byte[] flags;
    int[] rows;
    int[] cols;
    
    public AreaRefParser()
    {
        flags = new byte[2];
        rows = new int[2];
        cols = new int[2];
    }
}
