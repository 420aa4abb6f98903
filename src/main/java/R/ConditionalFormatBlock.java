/*
 * Ties a list of conditional formats to a set of cell areas on one sheet, where each area is an
 * Anchor also registered in the sheet's anchor tree. Adding a range gathers this block's anchors
 * that touch it, unregisters them, coalesces them with the new range and registers the result
 * again, and removing subtracts in the same way. AnchorIterator walks the sheet's
 * conditional-format anchors and keeps only this block's, and the nested Array merges equal blocks
 * by moving their areas into the first. Copy hooks on the block and its anchors choose the
 * destination sheet from the CloneContext.
 */
package R;

import app.codec.CellReferenceParser;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.codec.NestedArray;
import app.geometry.RTree;

public class ConditionalFormatBlock extends ModelBase
{
    private ConditionalFormatBlock(Sheet paramSheet)
    {
        sheet = paramSheet;
        areas = new AnchorRegion();
        formats = new ConditionalFormat.Array();
    }
    
    public static ConditionalFormatBlock create( Sheet s )
    {
        return new ConditionalFormatBlock( s );
    }
    
    /**
     * Undo and copies between sheets build the new block on the destination sheet; other copies
     * stay on this block's sheet.
     */
    public Copyable newInstance( CopyContext ctx )
    {
        CloneContext clone = (CloneContext)ctx;
        return create( clone.isUndo() || clone.isCopyBetweenSheets() ? clone.getDstSheet() : getSheet() );
    }
    
    public void copy( CopySource src, CopyContext ctx )
    {
        super.copy( src, ctx );
        ConditionalFormatBlock plotInfo = (ConditionalFormatBlock)src;
        CloneContext clone = (CloneContext)ctx;
        m_clone = plotInfo.m_clone;
        formats.copy( plotInfo.formats, clone );
        areas.copy( plotInfo.areas, ctx );
    }
    
    /**
     * Compares formats only, cloning the other block's list with the book's null copy info; areas
     * are ignored.
     */
    public boolean equals( CopySource other )
    {
        return equals( ( (ConditionalFormatBlock)other ).cloneFormats( sheet.m_book.getNullCopyInfo() ) );
    }
    
    /**
     * Checks the first three positions only; a slot missing on one side matches only a missing or
     * empty format on the other, so a one-format list equals a three-format list whose last two
     * are empty.
     */
    public boolean equals( ConditionalFormat[] f )
    {
        for ( int i = 0; i < 3; i++ )
        {
            ConditionalFormat f2 = ( i >= f.length ) ? null : f[i];
            ConditionalFormat f1 = i >= formats.getSize() ? null : formats.get( i );
            if ( f2 != null && f1 != null )
            {
                if ( !f2.equals( f1 ) )
                    return false;
            }
            else if ( ( f2 == null || f2.isEmpty() ) && ( f1 == null || f1.isEmpty() ) )
                ;
            else
                return false;
        }
        
        return true;
    }
    
    protected final void setClone( boolean flag )
    {
        m_clone = flag;
    }
    
    protected final boolean isClone()
    {
        return m_clone;
    }
    
    private Sheet getSheet()
    {
        return sheet;
    }
    
    public final int getAreaCount()
    {
        return areas.getAreaCount();
    }
    
    public final CellRange2 getAreaConst( int i )
    {
        return areas.getAreaConst( i );
    }
    
    protected final CellRange getArea( int i )
    {
        return areas.getArea( i );
    }
    
    protected final CellRange2 getBounds()
    {
        return areas.getBounds();
    }
    
    protected final boolean intersects( int i, int j, int k, int l )
    {
        return areas.intersects( i, j, k, l );
    }
    
    protected final boolean containsRange( CellRange2 topRight )
    {
        return areas.contains( topRight );
    }
    
    protected final boolean containsCell( int i, int j )
    {
        return areas.contains( i, j );
    }
    
    public String toString()
    {
        return super.toString();
    }
    
    protected void markFormulasUsed()
    {
        int i = formats.getSize();
        while ( i-- > 0 )
            formats.get( i ).setFormulasAsUsed();
    }
    
    public int getConditionalFormatCount()
    {
        return formats.getSize();
    }
    
    public ConditionalFormat getConditionalFormat( int i )
    {
        return formats.get( i );
    }
    
    /**
     * Stores a clone made for this block's sheet, not the element itself; a format of type 2 also
     * sets the clone flag.
     */
    public void add( ConditionalFormat element )
    {
        CloneContext context = new CloneContext( sheet, element.getSheet() );
        ConditionalFormat f = (ConditionalFormat)element.clone( context );
        formats.add( f );
        if ( element.getType() == 2 )
            m_clone = true;
    }
    
    protected CellRange setArea( int top, int left, int right, int bottom )
    {
        return areas.set( top, left, right, bottom );
    }
    
    private CellRange addArea( int top, int left, int right, int bottom )
    {
        return areas.add( top, left, right, bottom );
    }
    
    /**
     * Collects this block's anchors on the sheet that intersect the given bounds into a new
     * region, releasing the tree iterator afterwards.
     */
    private Region regionOver( int row1, int col1, int row2, int col2 )
    {
        AnchorRegion region = new AnchorRegion();
        AnchorIterator iter = new AnchorIterator();
        while ( iter.hasNext() )
        {
            Anchor anchor = iter.next();
            if ( anchor.intersects( row1, col1, row2, col2 ) )
                region.addDirect( anchor );
        }
        iter.release();
        return region;
    }
    
    /**
     * The grown bounds are clamped to rows 0 to 1048575 and columns 0 to 16383. With no neighbours
     * the range becomes a new anchor inserted on the sheet; otherwise they are unregistered,
     * coalesced with the range, and each resulting area is added back with isAdd false so no
     * further neighbour search runs.
     */
    private void mergeArea( int row1, int col1, int row2, int col2, boolean isAdd )
    {
        Region g = null;
        // collect existing anchors touching the range grown by one cell on each side
        if ( isAdd && areas.getAreaCount() > 0 )
            g = regionOver( row1 != 0 ? row1 - 1 : 0, col1 != 0 ? col1 - 1 : 0, row2 != 1048575 ? row2 + 1 : 1048575, col2 != 16383 ? col2 + 1 : 16383 );
        if ( g == null || g.getAreaCount() == 0 )
        {
            Anchor anchor = (Anchor)areas.add( row1, col1, row2, col2 );
            anchor.insertAnchor( sheet, true );
        }
        else
        {
            removeRegion( g );
            g.add( row1, col1, row2, col2, Region.Coalesce.YES );
            mergeRegion( g, false );
        }
    }
    
    protected void addRange( int top, int left, int right, int bottom )
    {
        mergeArea( top, left, right, bottom, true );
    }
    
    public void add( CellRange2 range )
    {
        addRange( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
    }
    
    public void remove( CellRange2 range )
    {
        removeRange( range, false );
    }
    
    /**
     * Adds each area through mergeArea; forceUpdate is passed on as isAdd, so true merges with
     * neighbours and false only registers.
     */
    private void mergeRegion( Region region, boolean forceUpdate )
    {
        for ( java.util.Iterator it = region.getAreas().iterator(); it.hasNext(); )
        {
            CellRange range1 = (CellRange)it.next();
            mergeArea( range1.getRow1(), range1.getCol1(), range1.getRow2(), range1.getCol2(), forceUpdate );
        }
        
    }
    
    protected void addRegion( Region g )
    {
        mergeRegion( g, true );
    }
    
    /**
     * An exact match is removed directly, deleted from the sheet first only when flag is set and
     * it is on the sheet. Otherwise the overlapping anchors are removed, the range is cut out of
     * them and the remaining pieces are added back without neighbour merging; a range touching
     * nothing leaves the block unchanged.
     */
    protected void removeRange( CellRange2 range, boolean flag )
    {
        Anchor anchor = findAnchor( range );
        if ( anchor != null )
        {
            if ( anchor.isOnSheet() && flag )
                anchor.deleteAnchor( getSheet(), flag );
            areas.removeArea( anchor );
        }
        else
        {
            Region g = regionOver( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
            removeRegion( g );
            g.subtract( range );
            mergeRegion( g, false );
        }
    }
    
    /**
     * Overwrites the scratch range, which the anchor offset-copy and coalesce hooks also use.
     */
    public void remove( int top, int left, int right, int bottom )
    {
        scratch.set( top, left, right, bottom );
        remove( scratch );
    }
    
    /**
     * Ranges taken from this block's own anchors match exactly, so removeRange takes its
     * exact-match branch and deletes each from the sheet.
     */
    private void removeRegion( Region g )
    {
        java.util.Iterator iter = g.getAreas().iterator();
        while ( iter.hasNext() )
        {
            CellRange2 range = (CellRange2)iter.next();
            removeRange( range, true );
        }
    }
    
    public boolean isEmpty()
    {
        return getAreaCount() == 0;
    }
    
    /**
     * Returns the first area whose range equals r, or null; findContainingAnchor instead accepts
     * any area covering r.
     */
    private Anchor findAnchor( CellRange2 r )
    {
        int count = getAreaCount();
        int i = 0;
        do
        {
            if ( i >= count )
                break;
            Anchor anchor = (Anchor)getArea( i );
            if ( anchor.getRangeDirect().equals( r ) )
                return anchor;
            i++;
        }
        while ( true );
        return null;
    }
    
    private Anchor findContainingAnchor( CellRange2 r )
    {
        int count = getAreaCount();
        for ( int i = 0; i < count; i++ )
        {
            Anchor anchor = (Anchor)getArea( i );
            if ( anchor.getRangeDirect().contains( r ) )
                return anchor;
        }
        
        return null;
    }
    
    /**
     * Returns a direct clone of the list, not the list itself.
     */
    public ConditionalFormat.Array getConditionalFormats()
    {
        return (ConditionalFormat.Array)formats.directClone( null );
    }
    
    public void setConditionalFormatsDirect( ConditionalFormat.Array formats )
    {
        this.formats.directCopy( formats, null );
    }
    
    protected ConditionalFormat[] cloneFormats( CloneContext context )
    {
        int n = formats.getSize();
        ConditionalFormat f[] = new ConditionalFormat[n];
        for ( int i = 0; i < n; i++ )
            f[i] = (ConditionalFormat)formats.get( i ).clone( context );
        
        return f;
    }
    
    private Anchor newAnchor( int row1, int col1, int row2, int col2 )
    {
        return new Anchor( getSheet(), row1, col1, row2, col2 );
    }
    
    private Anchor newEmptyAnchor()
    {
        return newAnchor( 0, 0, 0, 0 );
    }
    
    private final Sheet sheet;
    private final AnchorRegion areas;
    private final ConditionalFormat.Array formats;
    private boolean m_clone;
    private final transient CellRange scratch = new CellRange();
    /**
     * Class for the nested Array, resolved by name on first construction and cached.
     */
    static Class plotInfoClass;
    
    private class AnchorRegion extends Region
    {
        
        /**
         * New areas of this region are Anchors on the block's sheet, starting at 0, 0, 0, 0 until
         * set.
         */
        protected CellRange newArea()
        {
            return newEmptyAnchor();
        }
        
        /**
         * Removing an area also deletes its anchor from the sheet when it is still there.
         */
        protected void removeArea( CellRange range )
        {
            super.removeArea( range );
            Anchor anchor = (Anchor)range;
            if ( anchor.isOnSheet() )
                anchor.deleteAnchor( getSheet(), false );
        }
    }
    
    private class Anchor extends AnchorBase
    {
        
        private ConditionalFormatBlock getOwner()
        {
            return ConditionalFormatBlock.this;
        }
        
        /**
         * Returns null when the target sheet is not this block's sheet; otherwise copies the whole
         * block, registers the copy with the sheet, and returns its area set to this anchor's
         * range.
         */
        protected CopySource cloneForSheet( CopyContext ctx )
        {
            CloneContext context = (CloneContext)ctx;
            Sheet dstSheet = context.isUndo() || context.isCopyBetweenSheets() ? context.getDstSheet() : getOwner().getSheet();
            if ( dstSheet != getOwner().getSheet() )
                return null;
            ConditionalFormatBlock forDst = ConditionalFormatBlock.create( dstSheet );
            forDst.copy( getOwner(), ctx );
            dstSheet.addConditionalFormatInfo( forDst );
            return forDst.setArea( getRow1(), getCol1(), getRow2(), getCol2() );
        }
        
        /**
         * On the same sheet the base offset copy is used. For another sheet the range is shifted
         * by the offsets, the cloned formats are applied there, and the anchor on that sheet
         * containing the shifted range is found, deleted from it and returned.
         */
        public CopyResult cloneAtOffset( CopyContext ctx, int rowOffset, int colOffset )
        {
            CloneContext context = (CloneContext)ctx;
            Sheet dstSheet = context.isUndo() || context.isCopyBetweenSheets() ? context.getDstSheet() : getOwner().getSheet();
            if ( dstSheet == getOwner().getSheet() )
                return super.cloneAtOffset( ctx, rowOffset, colOffset );
            scratch.copy( getRangeDirect() );
            scratch.add( rowOffset, colOffset );
            CellRange2 rangeToAdd[] =
            { scratch
            };
            dstSheet.setConditionalFormats( cloneFormats( context ), rangeToAdd );
            Anchor anchor = dstSheet.getConditionalFormatInfo( scratch ).findContainingAnchor( scratch );
            anchor.deleteAnchor( dstSheet, true );
            return anchor;
        }
        
        /**
         * Looks up the anchor with the same range in the destination sheet's block for that range.
         */
        public CopyResult getClonedAnchor( CopyContext ctx )
        {
            CloneContext context = (CloneContext)ctx;
            CellRange range = getRangeDirect();
            return context.getDstSheet().getConditionalFormatInfo( range ).findAnchor( range );
        }
        
        /**
         * Requires bit value 4 of copyAttrs on top of the base rule; diesWithCells likewise
         * requires bit value 1.
         */
        public boolean copiesWithCells( short copyAttrs )
        {
            return super.copiesWithCells( copyAttrs ) && ( copyAttrs & 4 ) != 0;
        }
        
        public boolean diesWithCells( short copyAttrs )
        {
            return super.diesWithCells( copyAttrs ) && ( copyAttrs & 1 ) != 0;
        }
        
        protected void reset()
        {
        }
        
        /**
         * Once the last area is gone, the whole block is removed from the sheet.
         */
        protected void removeFromOwner()
        {
            if ( areas.hasArea( this ) )
                areas.removeArea( this );
            if ( getOwner().isEmpty() )
                getOwner().getSheet().removeConditionalFormat( getOwner() );
        }
        
        /**
         * Splits this anchor's range by the given bounds, drops the original range from the block,
         * and adds each piece back as a new area, returning the added areas.
         */
        protected CellRange.Array fragmentArea( int minRow, int minCol, int maxRow, int maxCol )
        {
            CellRange.Array a = getRangeDirect().fragment( minRow, minCol, maxRow, maxCol );
            areas.subtract( getRangeDirect() );
            ConditionalFormatBlock owner = getOwner();
            int n = a.getSize();
            CellRange.Array a2 = new CellRange.Array();
            for ( int i = 0; i < n; i++ )
            {
                CellRange range = a.get( i );
                a2.add( owner.addArea( range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() ) );
            }
            
            return a2;
        }
        
        /**
         * The range is saved before coalescing so that the anchor now covering it can be found
         * afterwards.
         */
        protected CopyResult coalesceArea()
        {
            scratch.copy( getRangeDirect() );
            areas.coalesce();
            CellRange2 test = scratch;
            return findContainingAnchor( test );
        }
        
        private Anchor( Sheet s, int r1, int c1, int r2, int c2 )
        {
            super( s, r1, c1, r2, c2, eConditionalFormat, 272 );
        }
    }
    
    private class AnchorIterator
    {
        
        /**
         * Skips anchors owned by other blocks; returns null once the tree iterator is exhausted.
         */
        private Anchor findNextAnchor()
        {
            do
            {
                if ( !iterator.next() )
                    break;
                Anchor anchor = (Anchor)iterator.get();
                if ( anchor.getOwner() == ConditionalFormatBlock.this )
                    return anchor;
            }
            while ( true );
            return null;
        }
        
        protected boolean hasNext()
        {
            return nextAnchor != null;
        }
        
        /**
         * Returns the prefetched anchor and fetches the following one, so hasNext is a plain null
         * check.
         */
        protected Anchor next()
        {
            Anchor next = nextAnchor;
            nextAnchor = findNextAnchor();
            return next;
        }
        
        protected void release()
        {
            iterator.release();
        }
        
        private final RTree.Iterator iterator;
        private Anchor nextAnchor;
        
        /**
         * Primes the first anchor; release must be called when done, as regionOver does.
         */
        AnchorIterator()
        {
            iterator = sheet.m_anchors.getIterator( Anchor.eConditionalFormat );
            nextAnchor = findNextAnchor();
        }
    }
    
    public static class Array extends NestedArray
    {
        
        public Copyable newInstance( CopyContext ctx )
        {
            return new Array();
        }
        
        /**
         * Keeps a typed view of the backing array each time it is replaced.
         */
        protected void setArray( Object items[] )
        {
            super.setArray( items );
            this.items = (ConditionalFormatBlock[])items;
        }
        
        protected ConditionalFormatBlock getItem( int i )
        {
            return items[i];
        }
        
        /**
         * Each block is compared with every later one. An equal block's areas are moved to the
         * earlier block with neighbour merging, the later block is deleted and j is stepped back
         * so the next item is not skipped, and the receiving block's areas are coalesced once at
         * the end.
         */
        protected void removeDuplicates()
        {
            for ( int i = 0; i < getSize(); i++ )
            {
                ConditionalFormatBlock item1 = getItem( i );
                boolean modified = false;
                for ( int j = i + 1; j < getSize(); j++ )
                {
                    ConditionalFormatBlock item2 = getItem( j );
                    if ( item1.equals( item2 ) )
                    {
                        // move the duplicate's areas over to the first equal entry
                        Region g = new Region( item2.areas );
                        item2.removeRegion( g );
                        delete( j, 1 );
                        j--;
                        item1.addRegion( g );
                        modified = true;
                    }
                }
                
                if ( modified )
                    item1.areas.coalesce();
            }
            
        }
        
        private ConditionalFormatBlock items[];
        
        public Array()
        {
            super( ConditionalFormatBlock.plotInfoClass == null ? ( ConditionalFormatBlock.plotInfoClass = CellReferenceParser.classForName( "R.ConditionalFormatBlock" ) ) : ConditionalFormatBlock.plotInfoClass );
        }
    }
    
}
