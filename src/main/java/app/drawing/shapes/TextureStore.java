package app.drawing.shapes;

import app.codec.ContextLocal;
import app.codec.Guid;
import app.codec.LocaleContext;

import java.util.HashMap;

/**
 * The textures (picture blocks for fills) of one locale group, shared by all the drawings in it
 * and found by their GUID. A texture whose kind is not 255 is also a stock texture, found by its
 * kind.
 */
public class TextureStore
{
    /** Kind of a texture that came with a document rather than with the program. */
    private static final int KIND_DOCUMENT = 255;

    /**
     * One store per locale group, made by initialValue the first time the group asks.
     */
    private static final ContextLocal s_stores = new ContextLocal()
    {
        protected Object initialValue( LocaleContext context )
        {
            return new TextureStore();
        }
    };

    /**
     * Plain HashMaps: every access to the two maps is in a synchronized method of the store.
     */
    private final HashMap m_textures = new HashMap();
    private final HashMap m_stock = new HashMap();

    private TextureStore()
    {
    }

    /** The store of the group, made on first use. */
    public static TextureStore forGroup( LocaleContext group )
    {
        return ( TextureStore ) s_stores.get( group );
    }

    /** The texture with that GUID, or null. */
    public synchronized BlobResource getTexture( Guid guid )
    {
        return ( BlobResource ) m_textures.get( guid );
    }

    /** The stock texture of that kind, or null. */
    public synchronized BlobResource getStockTexture( int kind )
    {
        return ( BlobResource ) m_stock.get( Integer.valueOf( kind ) );
    }

    /** Adds the texture, replacing one with the same GUID (and kind, for a stock texture). */
    public synchronized void addTexture( BlobResource texture )
    {
        // A texture with the same GUID is replaced here. The old one's entry in m_stock stays
        // unless the new texture has the same kind.
        m_textures.put( texture.guid, texture );
        // A texture of kind 255 is found only by its GUID.
        if( texture.kind != KIND_DOCUMENT )
            m_stock.put( Integer.valueOf( texture.kind ), texture );
    }
}
