/*
 * Holds defined names with a deep-copying array strategy, and copyNames aligns the list's
 * sheet-scoped names with those of a destination sheet's book.
 */
package R;

import app.codec.ArrayStore;
import app.codec.CopyContext;
import app.codec.CopyableArray;
import app.codec.Copyable;
import app.codec.ListBase;

class DefinedNameList extends CopyableArray
{
    public DefinedNameList( int n )
    {
        super( DefinedName.class, n, strategy );
    }
    
    public DefinedNameList()
    {
        super( DefinedName.class, strategy );
    }
    
    DefinedName getDefinedName( int i )
    {
        return (DefinedName)getObject( i );
    }
    
    protected Copyable createCopyInstance( CopyContext ctx )
    {
        return new DefinedNameList();
    }
    
    /**
     * A name scoped to srcSheet with no same-named counterpart scoped to dstSheet is marked,
     * deleted, and has its references fixed by the calc engine; otherwise it takes a clone of the
     * counterpart's formula, or null. The loop runs backwards so deletions do not shift entries
     * still to be visited, and clones of every name scoped to dstSheet are appended afterwards.
     */
    void copyNames( Sheet dstSheet, Sheet srcSheet, CloneContext infoCopy )
    {
        if ( infoCopy == null )
            infoCopy = new CloneContext( srcSheet, dstSheet );
        int i;
        for ( i = getSize(); i-- > 0; )
        {
            DefinedName e = getDefinedName( i );
            e.marked = false;
            if ( e.m_sheet == srcSheet )
            {
                DefinedName dup = dstSheet.m_book.findDefinedName( e.getName(), dstSheet );
                if ( dup == null )
                {
                    // no counterpart in the destination book: drop the name
                    e.marked = true;
                    delete( i, 1 );
                    srcSheet.m_book.getCalcEngine().fixupRefsTo( e );
                }
                else
                {
                    CellFormula2 f = dup.getFormula();
                    e.setFormula( f != null ? f.clone( infoCopy ) : null );
                }
            }
        }
        
        for ( i = dstSheet.m_book.m_definedNames.getSize(); i-- > 0; )
        {
            DefinedName e = dstSheet.m_book.m_definedNames.getDefinedName( i );
            if ( e.m_sheet == dstSheet )
                add( e.clone( infoCopy ) );
        }
        
    }
    
    /**
     * One strategy instance is shared by every list the constructors create.
     */
    private static CustomArrayStrategy strategy = new CustomArrayStrategy();

    public static class CustomArrayStrategy extends ArrayStore.ArrayStrategy implements CopyableArray.Strategy
    {

        public ListBase.Strategy getInstanceCopy()
        {
            return new CustomArrayStrategy();
        }
        
        protected boolean isShallowCopy()
        {
            return false;
        }
    }

}
