/*
 * Wraps a multi-font text with a wrap flag: the constructor sets the default layout, the reading
 * order is mapped to and from a drawing attribute, and fonts are swapped through a DataPointInfo.
 */
package R;

import app.codec.Copyable2;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.SharedCopyable;
import app.drawing.shapes.PathData;
import app.geometry.Font2;
import app.geometry.MFText;
import app.geometry.TextRuns;

public class TextObject extends SharedCopyable implements Copyable2
{
    
    public TextObject()
    {
        wrapText = true;
        text.setText( "" );
        text.setWordWrap( true );
        text.setCharacterWrap( true );
        text.setTopLineAdjustment( true );
        text.getStyle().setInterLineSpacing( 20 );
    }
    
    protected TextObject( TextObject other, CopyContext ctx )
    {
        super( other, ctx );
    }
    
    protected SharedCopyable newSharedInstance( CopyContext ctx )
    {
        return new TextObject( this, ctx );
    }
    
    /**
     * Copies the wrap flag and the text before the base class copies its own shared state.
     */
    protected void copyShared( CopySource src, CopyContext ctx )
    {
        TextObject other = (TextObject)src;
        wrapText = other.wrapText;
        text.copy( other.text, ctx );
        super.copyShared( src, ctx );
    }
    
    public MFText getMFText()
    {
        return text;
    }
    
    public String getText()
    {
        return text.getText();
    }
    
    public void setText( String s )
    {
        text.setText( s );
    }
    
    /**
     * Maps the text's order to attribute 139: 1 becomes 0, 2 becomes 1 and anything else 2.
     */
    public void getReadingOrder( PathData attrs )
    {
        int order;
        switch ( text.getReadingOrder() )
        {
            case 1:
                order = 0;
                break;
            case 2:
                order = 1;
                break;
            default:
                order = 2;
                break;
        }
        attrs.putInt( (short)139, order );
    }
    
    /**
     * Inverse mapping: attribute 0 gives 1, 1 gives 2 and anything else 0, so a text order of 0
     * round-trips through attribute value 2.
     */
    public void setReadingOrder( PathData attrs )
    {
        int order;
        switch ( attrs.getInt( (short)139 ) )
        {
            case 0:
                order = 1;
                break;
            case 1:
                order = 2;
                break;
            default:
                order = 0;
                break;
        }
        text.setReadingOrder( order );
    }
    
    public void setFontsAsUsed()
    {
        TextRuns runs = text.getRuns();
        int nFonts = runs.getNumFonts();
        for ( int i = 0; i < nFonts; i++ )
            runs.getFont( i ).setUsed();
        
    }
    
    /**
     * Replaces each run font with the font that fonts.newFont returns for it.
     */
    void applyFonts( DataPointInfo fonts )
    {
        TextRuns runs = text.getRuns();
        for ( int i = 0; i < runs.getNumFonts(); i++ )
            runs.setFont( i, mapFont( fonts, runs.getFont( i ) ) );
        
    }
    
    /**
     * Sets the whole text to the mapped form of the default font.
     */
    void applyDefaultFont( DataPointInfo fonts )
    {
        text.setFont( mapFont( fonts, fonts.getDefaultFont() ) );
    }
    
    private Font2 mapFont( DataPointInfo fonts, Font2 font )
    {
        return fonts.newFont( font );
    }
    
    MFText text = new MFText();
    boolean wrapText;
    int itemCount;
}
