package app.drawing.shapes;

import app.codec.LocaleContext;

/**
 * The drawing group that shapes belong to: it keeps the table of their pictures and knows the
 * client it is shown in and its locale group.
 */
public class ShapeOwner
{
    /** The pictures of the shapes; a picture property holds a 1-based index into it. */
    public final ImageList m_imageTable = new ImageList();

    /** What the drawings are shown in; it gives the palette for colour indexes. */
    public DrawingClient m_client;

    /** The pattern pictures that pattern fills put in the image table. */
    public final ShapeCache m_cache;

    private final LocaleContext m_group;

    public ShapeOwner( LocaleContext group, DrawingClient client )
    {
        m_group = group;
        m_client = client;
        m_cache = new ShapeCache( group );
    }

    public LocaleContext getGroup()
    {
        return m_group;
    }
}
