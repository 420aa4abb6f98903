/*
 * Array copy strategy for Copyable2 elements, published as the public s_arrayStrategy field that
 * ListBase's strategy lookup finds by reflection on the element type. deepNewInstance makes or
 * reuses a destination node for each slot, and deepCopy then fills each node from its source.
 */
package app.codec;

public interface Copyable2 extends DstCopyable, Copyable
{
    public static class ArrayStrategy extends DstCopyable.ArrayStrategy implements NestedArray.Strategy
    {
        public void deepNewInstance(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx)
        {
            Copyable2 src[] = (Copyable2[]) src_nodes;
            Copyable2 dest[] = (Copyable2[]) dest_nodes;
            // In an undo context every slot is rebuilt through CopyUtil.newInstance, with no null
            // check and no reuse.
            if (ctx != null && ctx.isUndo())
            {
                for (int i = 0; i < count; i++)
                {
                    dest_nodes[i] = CopyUtil.newInstance(src[i], ctx);
                }
            }
            else
            {
                for (int i = 0; i < count; i++)
                {
                    Copyable2 src_node = src[i];
                    if (src_node == null)
                    {
                        dest[i] = null;
                    }
                    else if (dest[i] != src_node.getDstCopy(ctx))
                    {
                        // A destination slot that already holds the source's dst copy for ctx is
                        // kept, and any other value is replaced by a new instance.
                        dest_nodes[i] = src_node.newInstance(ctx);
                    }
                }
            }
        }

        public void deepCopy(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx)
        {
            // This runs first so that each slot with a non-null source has a destination node
            // before copy fills it; null sources leave null slots, and the loop skips them.
            this.deepNewInstance(src_nodes, dest_nodes, count, owner, pre_reclaim_size, ctx);
            Copyable2 src[] = (Copyable2[]) src_nodes;
            Copyable2 dest[] = (Copyable2[]) dest_nodes;
            for (int i = 0; i < count; i++)
            {
                Copyable2 src_node = src[i];
                if (src_node != null)
                {
                    dest[i].copy(src_node, ctx);
                }
            }
        }
    }

    public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();

}
