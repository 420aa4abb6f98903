package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.DocumentModel;
import app.codec.DstCopyable;
import app.codec.LocaleContext;
import app.codec.ModelBase;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * The drawing group that shapes belong to: it keeps the table of their pictures and knows the
 * client it is shown in and its locale group. It numbers the shapes of its drawings: each drawing
 * (a client of a {@link ShapeHandle}) takes its shape ids from blocks of 1024 ({@link SpidBlock}),
 * block n holding the ids n * 1024 to n * 1024 + 1023, so that no two shapes of the group share an id.
 */
public class ShapeOwner extends ModelBase implements DstCopyable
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

    /** The clients (drawings) given a handle, in order: a handle's index is its place + 1. */
    private final ArrayList m_clients = new ArrayList();
    /** The blocks of shape ids by index (the place 0 stays empty: ids start at 1024). */
    private final ArrayList m_spidBlocks = new ArrayList();
    /** The shape ids given out. */
    private final BitSet m_spids = new BitSet();
    private long m_dstCopy;

    public LocaleContext getGroup()
    {
        return m_group;
    }

    /**
     * Makes the drawing one of the group's: it gets a handle that gives its shapes their ids, and
     * the first id of its first block for the drawing itself.
     */
    public void addDrawing(Drawing drawing)
    {
        drawing.m_dgg = this;
        drawing.m_handle = createClientProxy(drawing);
        // The handle takes its first block here, before any of the drawing's shapes ask for ids.
        drawing.m_handle.getSharedCopy();
    }

    /** A handle through which the client takes shape ids of this group. */
    ShapeHandle createClientProxy(ShapeHandle.Client client)
    {
        m_clients.add(client);
        // The index is the list size after the add, so the first handle gets 1.
        return new ShapeHandle(this, client, m_clients.size());
    }

    /** The first block of shape ids of the handle's client. */
    SpidBlock newProxyState(ShapeHandle handle)
    {
        // Math.max keeps place 0 unused: with an empty list the first block gets index 1 and ids
        // from 1024. Later blocks go after the highest index, past any gap a file's ids left.
        SpidBlock block = new SpidBlock(this, Math.max(1, m_spidBlocks.size()), handle);
        setBlock(block);
        return block;
    }

    /** The block that goes on from the full one, for the same client: made on first need. */
    SpidBlock nextSpidBlock(SpidBlock full)
    {
        // Only blocks after the full one are searched, so a client's blocks are taken in rising
        // order. A null place is a gap padded by setBlock.
        for (int i = full.getIndex() + 1; i < m_spidBlocks.size(); i++) {
            SpidBlock block = (SpidBlock)m_spidBlocks.get(i);
            if (block != null && block.getSharedCopy() == full.getSharedCopy())
                return block;
        }
        return newProxyState(full.getSharedCopy());
    }

    /**
     * The id spid, as a file gave it, for a shape of the handle's client: its slot in the block
     * spid / 1024, which the client gets when no other client has it. An id already given out, or
     * in another client's block, or below 1024, is replaced by the client's next free id.
     */
    ProxyState createProxyState(ShapeHandle handle, int spid, DocumentModel docModel)
    {
        // The block is spid >> 10 and the slot is the low 10 bits: 3075 lies in block 3 at slot
        // 3075 & 0x3ff = 3.
        int index = spid >> 10;
        SpidBlock block = index > 0 && index < m_spidBlocks.size() ? (SpidBlock)m_spidBlocks.get(index) : null;
        // Index 0 means an id below 1024. In that case, or for an id already given out or another
        // client's block, the client's own next free id replaces the file's.
        if (index <= 0 || m_spids.get(spid) || block != null && block.getSharedCopy() != handle)
            return handle.getSharedCopy();
        if (block == null) {
            block = new SpidBlock(this, index, handle);
            setBlock(block);
        }
        // A block made here for a file's id belongs to this client from now on, so later ids in it
        // are only this client's.
        return block.getOrCreateAt(spid & 0x3ff, docModel);
    }

    /** Notes the shape id as given out. */
    void register(int spid)
    {
        // Once set, createProxyState will not hand this id to a file's shape again.
        m_spids.set(spid);
    }

    private void setBlock(SpidBlock block)
    {
        // Pads with nulls so a block can sit past the end, since ids from a file may skip blocks.
        while (m_spidBlocks.size() <= block.getIndex())
            m_spidBlocks.add(null);
        m_spidBlocks.set(block.getIndex(), block);
    }

    public DstCopyable getDstCopy(CopyContext context)
    {
        return context.getDstCopy(m_dstCopy, this);
    }

    public void setDstCopy(DstCopyable dstCopy, CopyContext context)
    {
        m_dstCopy = context.addDstCopy(this, dstCopy);
    }

    public boolean hasDstCopy(CopyContext context)
    {
        return context.isValidCopyHandle(m_dstCopy);
    }
}
