/*
 * Keeps items in a pooled R-tree: leaves hold items, inner nodes hold child nodes, and each node's
 * rectangle bounds what lies below it. Insertion descends to the leaf whose union with the item
 * grows least, splits any node that passes maxChildren by seeding two groups with the most
 * wasteful pair, and pushes splits upward until the root grows. Deletion removes the item,
 * dissolves underfull nodes and re-inserts their entries at the same level, then collapses a
 * one-child root. Released nodes, leaves and iterators go onto free lists reused by newNode,
 * newLeaf and getIterator, and iterators walk the tree lazily with one saved index per depth.
 */
package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.codec.ShortCode;
import app.codec.SpatialIndex;

import java.util.Arrays;

public class RTree extends ModelBase implements SpatialIndex {
   /**
    * Contract for anything stored in the tree; Node and Leaf implement it as well, so inner nodes
    * store their child nodes through the same methods.
    */
   public interface Item extends Copyable {
      public static class EType extends ShortCode {
         public EType() {
         }
      }

      /**
       * Called by Leaf when an item enters a leaf outside a split or condense, and on the clones
       * put into a copied leaf.
       */
      public void rtOnAdd(RTree rTree);

      /**
       * Called when an item leaves through Leaf.removeItem or is dropped by Leaf.clear(true).
       */
      public void rtOnRemove(RTree rTree);

      public Node rtGetNode();

      public EType rtGetType();

      public long rtGetUnionArea(Item item);

      public long rtGetIntersectionArea(Item item);

      public long rtGetArea();

      /**
       * Overwrites rect with the item's bounds; nodes use this when their own rectangle is still
       * undefined.
       */
      public void rtGetRect(LongRect rect);

      public long rtGetUnionArea(LongRect rect);

      /**
       * Grows rect so it also covers the item; the item itself is not changed.
       */
      public void rtUnion(LongRect rect);

      public boolean rtIntersects(LongRect rect);

      public boolean rtIsContainedBy(LongRect rect);

      public boolean rtContains(JdkAdapter point);
   }

   /**
    * Identity tokens: an iterator's type filter compares rtGetType() with ==, so only these exact
    * instances match.
    */
   static final Item.EType nodeType = new Item.EType();

   static final Item.EType leafType = new Item.EType();

   /**
    * Lower bound on entries per node, kept by distribute when splitting and by _condense when
    * deleting.
    */
   int minChildren;

   /**
    * Upper bound on entries; node arrays have one extra slot so a node can briefly hold
    * maxChildren + 1 entries before it is split.
    */
   int maxChildren;

   /**
    * Nesting counters; while either is non-zero, Leaf.makeChild skips rtOnAdd because items are
    * only being moved between leaves.
    */
   short splitDepth = 0;

   short condenseDepth = 0;

   Node root;

   /**
    * Number of levels, 1 when the root is a leaf; iterators size their position stack from it and
    * treat depth height - 1 as the leaf level.
    */
   int height;

   int itemCount;

   /**
    * Count of checked-out Iterators, changed under the tree's lock by addReader and removeReader.
    */
   int readers = 0;

   private boolean clear = false;

   private boolean clone = false;

   /**
    * Heads of singly linked free lists: iterators chain through nextFree, nodes and leaves through
    * their shared link field.
    */
   Iterator freeIterator;

   Node freeNode;

   Leaf freeLeaf;

   public class Node extends LongRect implements Item {
      /**
       * Serves as the parent pointer while the node is in the tree and as the next-free pointer
       * while it is pooled, so release overwrites the parent.
       */
      private Node link;

      Item[] items;

      int count;

      Node() {
      }

      /**
       * Pushes this node onto the node free list; it must already be detached, since its parent
       * link is reused for the chain.
       */
      void release() {
         this.setNextFree(freeNode);
         freeNode = this;
      }

      @Override
      public Copyable newInstance(CopyContext typeCopyContext) {
         throw new UnsupportedOperationException();
      }

      Node getParent() {
         return link;
      }

      void setParent(Node node) {
         link = node;
      }

      Node getNextFree() {
         return link;
      }

      void setNextFree(Node node) {
         link = node;
      }

      Leaf asLeaf() {
         return null;
      }

      @Override
      public void copy(CopySource typeCopySource, CopyContext typeCopyContext) {
         throw new UnsupportedOperationException();
      }

      /**
       * Rebuilds the subtree from a source node, creating fresh nodes of the same kind with this
       * node as parent; the leaves then decide how their items are copied.
       */
      void copyFrom(CopySource typeCopySource, CopyContext typeCopyContext) {
         Node typeNode = (Node)typeCopySource;
         super.copy(typeNode);
         count = typeNode.count;
         for (int i = 0; i < count; ++i) {
            Node node = typeNode.items[i].rtGetNode();
            Item item = node.asLeaf() != null
               ? newLeaf(this)
               : newNode(this);
            ((Node)item).copyFrom(node, typeCopyContext);
            items[i] = item;
         }
      }

      /**
       * Same structural copy as copyFrom, but the leaves end up sharing the source's item
       * references.
       */
      void directCopy(Node node, CopyContext context) {
         super.copy(node);
         count = node.count;
         for (int i = 0; i < count; ++i) {
            Node node2 = node.items[i].rtGetNode();
            Item item = node2.asLeaf() != null
               ? newLeaf(this)
               : newNode(this);
            ((Node)item).directCopy(node2, context);
            items[i] = item;
         }
      }

      /**
       * Depth-first: each child subtree is cleared and returned to its pool before this node
       * forgets its entries; itemsToo reaches the leaves, which decide whether to notify items.
       */
      public void clear(boolean itemsToo) {
         for (int i = 0; i < count; ++i) {
            Node node = items[i].rtGetNode();
            node.clear(itemsToo);
            node.release();
         }
         this.shallowClear();
      }

      /**
       * Empties the node without touching its children, which the caller must already have
       * released or moved.
       */
      public void shallowClear() {
         Arrays.fill(items, null);
         count = 0;
         setParent(null);
         this.setUndefinedRect();
      }

      /**
       * All four coordinates at Long.MIN_VALUE mark a node without bounds, so the first child's
       * rectangle is copied instead of unioned with that corner point.
       */
      public boolean isUndefinedRect() {
         return left == Long.MIN_VALUE && top == Long.MIN_VALUE && right == Long.MIN_VALUE && bottom == Long.MIN_VALUE;
      }

      public void setUndefinedRect() {
         this.set(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE);
      }

      void reinit(Node node, int maxChildren) {
         this.setParent(node);
         // The array is one slot longer than maxChildren so makeChild can add the overflowing
         // entry before split runs; an array that is already large enough is kept.
         if (items == null || items.length <= maxChildren) {
            items = new Item[maxChildren + 1];
         }
         count = 0;
         this.setUndefinedRect();
      }

      /**
       * Searches only children whose rectangle contains the item's rectangle, backtracking on a
       * miss; returns null when no leaf holds the same reference.
       */
      Leaf findLeaf(Item item) {
         for (int i = 0; i < count; ++i) {
            Node node = items[i].rtGetNode();
            if (item.rtIsContainedBy(node)) {
               Leaf leaf = node.findLeaf(item);
               if (leaf != null) {
                  return leaf;
               }
            }
         }
         return null;
      }

      /**
       * Descends depth levels, at each level taking the child whose union with the item has the
       * smallest area minus the item's own area. Leaf overrides this to stop, so Integer.MAX_VALUE
       * means go down to a leaf. Example: item (0,0,1,1) with children (0,0,2,2) and (5,5,6,6)
       * gives unions of 4 and 36, so the first child is taken.
       */
      Node chooseSubtree(Item item, int depth) {
         int newDepth = depth - 1;
         // Depth 0 stops at this node; re-insertion during condense relies on this to place
         // entries at a given level.
         if (depth == 0) {
            return this;
         }
         Node overlap = items[0].rtGetNode();
         long area = item.rtGetArea();
         long dArea1 = item.rtGetUnionArea((LongRect)overlap) - area;
         for (int i = 1; i < count; ++i) {
            Node calc = items[i].rtGetNode();
            long calcObjectArea = item.rtGetArea();
            long dArea2 = item.rtGetUnionArea((LongRect)calc) - calcObjectArea;
            if (dArea2 < dArea1 || dArea2 == dArea1 && calcObjectArea < area) {
               dArea1 = dArea2;
               area = calcObjectArea;
               overlap = calc;
            }
         }
         return overlap.chooseSubtree(item, newDepth);
      }

      Leaf chooseLeaf(Item item) {
         return this.chooseSubtree(item, Integer.MAX_VALUE).asLeaf();
      }

      /**
       * Appends the entry, grows the bounds to cover it and points the child node's parent here;
       * any overflow is left to the caller.
       */
      public void makeChild(Item item) {
         items[count++] = item;
         if (this.isUndefinedRect()) {
            item.rtGetRect(this);
         } else {
            item.rtUnion(this);
         }
         item.rtGetNode().setParent(this);
      }

      /**
       * Adds the item, splits on overflow, then climbs to the root widening each ancestor and
       * absorbing split siblings; a sibling that escapes the root becomes half of a new root.
       */
      void insertItem(Item item) {
         Node node = null;
         this.makeChild(item);
         if (count > maxChildren) {
            node = this.split();
         }
         // Runs even without a split so that every ancestor rectangle grows to cover the new item.
         node = _condense(node);
         if (node != null) {
            growRoot(node);
         }
      }

      /**
       * Moves every remaining non-null entry of a split's old array into this node.
       */
      void addItems(Item[] items) {
         for (int i = 0; i < items.length; ++i) {
            Item item = items[i];
            if (item != null) {
               this.makeChild(item);
            }
         }
      }

      /**
       * The new sibling starts under the same parent; _condense then adds it to that parent's
       * entries.
       */
      Node split() {
         Node node = newNode(this.getParent());
         return this.splitNode(node);
      }

      Node splitNode(Node node) {
         // The counter stays raised while entries are redistributed so leaves don't call rtOnAdd
         // for items they already held.
         ++splitDepth;
         node = this.distribute(node);
         --splitDepth;
         return node;
      }

      /**
       * Quadratic split: this node is emptied, two seeds start the two groups, and each step moves
       * the unassigned entry with the largest difference in enlargement between the groups into
       * the group it enlarges less.
       */
      Node distribute(Node node) {
         this.setUndefinedRect();
         Item[] items = this.items;
         // The old array is kept as the pool of unassigned entries; each assigned entry is set to
         // null in it.
         this.items = new Item[items.length];
         int remainder = count;
         count = 0;
         this.pickSeeds(items, node);
         for (remainder -= 2; remainder > 0; --remainder) {
            // If one group needs every remaining entry to reach minChildren, it takes them all.
            // Example with minChildren 4: this group holds 1 and 3 remain, so 1 + 3 = 4 and all
            // three go here.
            if (count + remainder == minChildren) {
               this.addItems(items);
               break;
            }
            if (node.count + remainder == minChildren) {
               node.addItems(items);
               break;
            }
            long area = this.getArea();
            long area2 = node.getArea();
            int indexMax = -1;
            Item itemMax = null;
            long dArea1Max = -1L;
            long dArea2Max = -1L;
            long largestDiff = -1L;
            for (int i = 0; i < items.length; ++i) {
               Item item = items[i];
               if (item != null) {

                  // Enlargement each group would need to take the item: area of the union minus
                  // the group's current area.
                  long dArea1Item = item.rtGetUnionArea((LongRect)this) - area;
                  long dArea2Item = item.rtGetUnionArea((LongRect)node) - area2;
                  long largestDiffItem = Math.abs(dArea2Item - dArea1Item);
                  if (largestDiffItem > largestDiff) {
                     indexMax = i;
                     itemMax = item;
                     dArea1Max = dArea1Item;
                     dArea2Max = dArea2Item;
                     largestDiff = largestDiffItem;
                  }
               }
            }

            // Example: enlargements 6 for this and 2 for node send the item to node; equal
            // enlargements fall back to the smaller current area, then to the smaller count, and a
            // full tie goes to node.
            boolean isInserted = dArea1Max != dArea2Max
               ? dArea1Max < dArea2Max
               : (area != area2 ? area < area2 : count < node.count);
            if (isInserted) {
               this.makeChild(itemMax);
            } else {
               node.makeChild(itemMax);
            }
            items[indexMax] = null;
         }

         return node;
      }

      /**
       * Picks as seeds the pair whose bounding box wastes most area: union minus both areas plus
       * their overlap. Example: (0,0,1,1) and (3,0,4,1) give 4 - 1 - 1 + 0 = 2. Both seeds are
       * then removed from the pool.
       */
      void pickSeeds(Item[] items, Node node) {
         int index1 = -1;
         int index2 = -1;
         Item item1 = null;
         Item item2 = null;
         long maxWaste = -1L;
         for (int i = 0; i < items.length; ++i) {
            Item item = items[i];
            if (item != null) {
               long m_area = item.rtGetArea();
               for (int j = i + 1; j < items.length; ++j) {
                  Item calc = items[j];
                  if (calc != null) {
                     long calcWaste = item.rtGetUnionArea(calc) - m_area - calc.rtGetArea() + item.rtGetIntersectionArea(calc);
                     if (calcWaste > maxWaste) {
                        index1 = i;
                        index2 = j;
                        item1 = item;
                        item2 = calc;
                        maxWaste = calcWaste;
                     }
                  }
               }
            }
         }
         this.makeChild(item1);
         node.makeChild(item2);
         items[index2] = null;
         items[index1] = null;
      }

      /**
       * Recursive climb after an insertion: widens the parent by this node's rectangle, adds a
       * split sibling to it and splits the parent in turn on overflow. Returns the sibling left
       * over at the root, or null.
       */
      Node _condense(Node node) {
         Node node2 = this.getParent();
         if (node2 == null) {
            return node;
         }
         // rtUnion grows its argument, so this widens the parent, not this node.
         this.rtUnion(node2);
         Node node3 = null;
         if (node != null) {
            node2.makeChild(node);
            if (node2.count > maxChildren) {
               node3 = node2.split();
            }
         }
         return node2._condense(node3);
      }

      /**
       * Removes by reference and shifts later entries left; an item that is absent leaves the node
       * unchanged.
       */
      void removeItem(Item item) {
         for (int i = 0; i < count; ++i) {
            if (items[i] == item) {
               System.arraycopy(items, i + 1, items, i, items.length - i - 1);
               --count;
               return;
            }
         }
      }

      /**
       * The counter keeps the re-insertions below from firing rtOnAdd on items that stay in the
       * tree.
       */
      public void condense() {
         ++condenseDepth;
         this._condense();
         --condenseDepth;
      }

      /**
       * Climbs toward the root after a deletion. An underfull node that has siblings is detached,
       * its ancestors are tightened first, and then each of its entries is re-inserted from the
       * root at the node's own level. Otherwise, including an underfull only child, its rectangle
       * is recomputed from the entries it keeps.
       */
      public void _condense() {
         Node parent = this.getParent();
         boolean needsReinsert = false;
         if (parent != null && count < minChildren && parent.count > 1) {
            needsReinsert = true;
            parent.removeItem(this);
         } else if (count > 0) {
            // Recalculate the dimensions of this Node to include all the Items it keeps.
            items[0].rtGetRect(this);
            for (int i = 1; i < count; ++i) {
               items[i].rtUnion(this);
            }
         } else {
            // An empty node returns to undefined bounds so the next makeChild copies rather than
            // unions.
            this.setUndefinedRect();
         }
         if (parent != null) {
            // Counts ancestors, which is this node's depth below the root; chooseSubtree with that
            // depth lands on a node at this level, where these entries belong. Example: a leaf
            // directly under the root gets 1, so its items go into some leaf one level down.
            int treeDepth = 0;
            for (Node node = parent; node != null; node = node.getParent()) {
               ++treeDepth;
            }
            // Ancestors are tightened first so the re-insertion below works on current rectangles.
            parent.condense();
            if (needsReinsert) {
               // Re-insert all remaining members
               for (int i = 0; i < count; ++i) {
                  Item item = items[i];
                  root.chooseSubtree(item, treeDepth).insertItem(item);
               }
               // The node is no longer in the tree, so it is emptied and pooled.
               this.shallowClear();
               this.release();
            }
         }
      }

      @Override
      public void rtOnAdd(RTree rTree) {
      }

      @Override
      public void rtOnRemove(RTree rTree) {
      }

      @Override
      public Node rtGetNode() {
         return this;
      }

      @Override
      public Item.EType rtGetType() {
         return RTree.nodeType;
      }

      @Override
      public long rtGetUnionArea(Item item) {
         return this.rtGetUnionArea((LongRect)item);
      }

      @Override
      public long rtGetIntersectionArea(Item item) {
         // Overlap width times overlap height, or 0 when the rectangles don't meet. Example:
         // (0,0,4,4) and (2,2,6,6) overlap in (4-2)*(4-2) = 4.
         LongRect rect = (LongRect)item;
         if (intersects(rect)) {
            return ((right >= rect.right ? rect.right : right) - (left <= rect.left ? rect.left : left))
               * ((bottom >= rect.bottom ? rect.bottom : bottom) - (top <= rect.top ? rect.top : top));
         } else {
            return 0;
         }
      }

      @Override
      public long rtGetArea() {
         return getArea();
      }

      @Override
      public void rtGetRect(LongRect rect) {
         rect.copy(Node.this);
      }

      @Override
      public long rtGetUnionArea(LongRect rect) {
         // Area of the bounding box of both rectangles, e.g. (0,0,1,1) with (3,0,4,1) gives 4 * 1
         // = 4.
         return ((right <= rect.right ? rect.right : right) - (left >= rect.left ? rect.left : left))
            * ((bottom <= rect.bottom ? rect.bottom : bottom) - (top >= rect.top ? rect.top : top));
      }

      @Override
      public void rtUnion(LongRect rect) {
         // Grows rect to include this node; this node's own bounds are unchanged.
         rect.union(this);
      }

      @Override
      public boolean rtIntersects(LongRect rect) {
         return intersects(rect);
      }

      @Override
      public boolean rtIsContainedBy(LongRect rect) {
         return rect.contains(Node.this);
      }

      @Override
      public boolean rtContains(JdkAdapter coord) {
         return contains(coord);
      }
   }

   /**
    * Bottom level of the tree; its entries are user items, so it overrides the methods that would
    * treat entries as nodes and adds add and remove notifications.
    */
   class Leaf extends Node {
      /**
       * Item references seen in the source at an undo save; an undo rollback copies state back
       * into these same objects.
       */
      Item[] originals;

      Leaf() {
      }

      @Override
      void release() {
         // Leaves use their own free list so newLeaf gets back a Leaf.
         this.setNextFree(freeLeaf);
         freeLeaf = this;
      }

      @Override
      public Copyable newInstance(CopyContext typeCopyContext) {
         throw new UnsupportedOperationException();
      }

      @Override
      Leaf asLeaf() {
         return this;
      }

      @Override
      public void copy(CopySource typeCopySource, CopyContext typeCopyContext) {
         throw new UnsupportedOperationException();
      }

      @Override
      void copyFrom(CopySource typeCopySource, CopyContext undoIndex) {
         // Copies in one of three modes chosen by the context: rollback restores the saved
         // originals by copying the source state into them, save stores clones and keeps the
         // source references as originals, and any other copy stores clones and announces each
         // with rtOnAdd.
         Leaf leaf = (Leaf)typeCopySource;
         super.copy(leaf);
         count = leaf.count;
         Item itemIndex = null;
         for (int i = 0; i < count; ++i) {
            Item item = leaf.items[i];
            if (undoIndex.isUndoRollback()) {
               itemIndex = leaf.originals[i];
               // When the source still holds the original object, nothing needs copying.
               if (itemIndex != item) {
                  itemIndex.copy(item, undoIndex);
               }
               items[i] = itemIndex;
            } else {
               if (undoIndex.isUndoSave()) {
                  items[i] = RTree.this.cloneItem(item, undoIndex);
               } else {
                  itemIndex = items[i] = RTree.this.cloneItem(item, undoIndex);
                  itemIndex.rtOnAdd(RTree.this);
               }
            }
         }
         if (undoIndex.isUndoSave()) {
            originals = new Item[items.length];
            System.arraycopy(leaf.items, 0, originals, 0, count);
         }
      }

      @Override
      public void directCopy(Node node, CopyContext undoIndex) {
         Leaf leaf = (Leaf)node;
         super.copy(leaf);
         count = leaf.count;
         // Shares the item references: no cloning and no rtOnAdd.
         System.arraycopy(leaf.items, 0, items, 0, count);
      }

      @Override
      public void clear(boolean itemsToo) {
         // Items are told they left the tree only when itemsToo is set.
         if (itemsToo) {
            for (int i = 0; i < count; ++i) {
               Item item = items[i];
               item.rtOnRemove(RTree.this);
            }
         }
         this.shallowClear();
      }

      @Override
      public void shallowClear() {
         super.shallowClear();
         originals = null;
      }

      @Override
      Leaf findLeaf(Item item) {
         // Matches by reference, not by equality.
         for (int i = 0; i < count; ++i) {
            if (items[i] == item) {
               return this;
            }
         }
         return null;
      }

      @Override
      Node chooseSubtree(Item item, int depth) {
         // A leaf is the lowest level, so descent stops here whatever depth remains.
         return this;
      }

      @Override
      public void makeChild(Item item) {
         items[count++] = item;
         // Items are not nodes, so no parent is set; rtOnAdd fires only for real additions, not
         // for moves during a split or condense.
         if ((splitDepth | condenseDepth) == 0) {
            item.rtOnAdd(RTree.this);
         }
         if (this.isUndefinedRect()) {
            item.rtGetRect(this);
         } else {
            item.rtUnion(this);
         }
      }

      @Override
      Node split() {
         Node node = newLeaf(this.getParent());
         return this.splitNode(node);
      }

      @Override
      void removeItem(Item item) {
         // The item is notified before its entry is removed.
         item.rtOnRemove(RTree.this);
         super.removeItem(item);
      }

      @Override
      public Item.EType rtGetType() {
         return RTree.leafType;
      }
   }

   /**
    * Resumable depth-first search over the tree returned by getRTree, filtering by item type and
    * by one or two query rectangles.
    */
   public static abstract class BaseIterator {
      Item.EType filterType;

      boolean filtered;

      protected abstract RTree getRTree();

      /**
       * 0 returns every item, 1 keeps items meeting the bottom rectangle, 2 keeps items meeting
       * either bottom or copy.
       */
      int searchMode;

      LongRect bottom = new LongRect();

      LongRect copy = new LongRect();

      LongRect fill = new LongRect();

      /**
       * One saved child index per depth, shared by all nodes at that depth; each subtree resets
       * its slots once exhausted, so the next sibling starts fresh.
       */
      int[] positions;

      Item current;

      public BaseIterator() {
      }

      void reset(
         Item.EType itemType,
         int mode,
         long left,
         long top,
         long right,
         long bottom,
         long p5,
         long p6,
         long p7,
         long p8
      ) {
         current = null;
         filterType = itemType;
         filtered = itemType != null;
         searchMode = mode;
         this.bottom.set(left, top, right, bottom);
         copy.set(p5, p6, p7, p8);
         // fill covers both query rectangles and first rules out entries that meet neither, before
         // the two exact tests.
         if (mode == 2) {
            fill.copy(copy);
            fill.union(this.bottom);
         }
         // Grows the stack in steps of 4 until it covers height; e.g. height 6 with no array gives
         // 8 slots.
         int length = positions != null ? positions.length : 0;
         if (length < getRTree().height) {
            do {
               length += 4;
            } while (length < getRTree().height);
            positions = new int[length];
         }
         Arrays.fill(positions, 0);
         // Leaf scans pre-increment their index, so -1 makes the first visit start at entry 0;
         // inner levels start at 0.
         positions[getRTree().height - 1] = -1;
      }

      public Item get() {
         return current;
      }

      /**
       * Each call resumes from the saved positions; after a call returns null all positions are
       * back at their reset values, so another call starts over.
       */
      public Item getNext() {
         current = this.search(getRTree().root, 0);
         return current;
      }

      public boolean next() {
         return this.getNext() != null;
      }

      public void rewind() {
         this.reset(
            filterType,
            searchMode,
            bottom.left,
            bottom.top,
            bottom.right,
            bottom.bottom,
            copy.left,
            copy.top,
            copy.right,
            copy.bottom
         );
      }
      /**
       * For inner nodes, tests entries from the saved index, recurses into those that pass and
       * keeps the index on a hit so the same child is resumed next time. The type filter applies
       * only to leaf entries.
       */
      Item search(Node node, int depth) {
         Item item = null;
         Object container = null;
         boolean filterPassed = false;
         // An empty tree yields null at once.
         if (getRTree().itemCount == 0) {
            return null;
         }
         int index = positions[depth];
         if (node.asLeaf() == null) {
            do {
               item = node.items[index];
               filterPassed = true;
               switch (searchMode) {
                  case 1:
                     filterPassed &= item.rtIntersects(bottom);
                     break;
                  case 2:
                     filterPassed &= item.rtIntersects(fill) && (item.rtIntersects(bottom) || item.rtIntersects(copy));
                     break;
               }
               if (filterPassed && (container = this.search(item.rtGetNode(), depth + 1)) != null) {
                  positions[depth] = index;
                  return (Item)container;
               }
            } while (++index < node.count);
            // Exhausted: reset so the next pass through this level starts at the first child.
            positions[depth] = 0;
            return null;
         }
         while (true) {
            ++index;
            if (index >= node.count) {
               // Exhausted leaf: back to -1 for the next leaf visited at this depth.
               positions[depth] = -1;
               return null;
            }
            item = node.items[index];
            filterPassed = !filtered || item.rtGetType() == filterType;
            if (filterPassed) {
               switch (searchMode) {
                  case 1:
                     filterPassed = item.rtIntersects(bottom);
                     break;
                  case 2:
                     filterPassed = item.rtIntersects(fill) && (item.rtIntersects(bottom) || item.rtIntersects(copy));
                     break;
                  default:
                     break;
               }
            }

            if (filterPassed) {
               positions[depth] = index;
               return item;
            }
         }
      }
   }

   /**
    * Pooled iterator bound to one tree; while checked out it counts as one reader.
    */
   public static final class Iterator extends BaseIterator {
      private final RTree getRTree;

      Iterator nextFree;

      /**
       * Makes sure addReader runs once per checkout even when rewind calls reset again.
       */
      boolean counted;

      /**
       * Returns this iterator to the tree's pool and drops its reader count; it must not be used
       * after this.
       */
      public void release() {
         current = null;
         nextFree = this.getRTree().freeIterator;
         this.getRTree().freeIterator = this;
         this.getRTree().removeReader();
         counted = false;
      }

      void reset(
         Item.EType itemType,
         int mode,
         long left,
         long top,
         long right,
         long bottom,
         long p5,
         long p6,
         long p7,
         long p8
      ) {
         super.reset(itemType, mode, left, top, right, bottom, p5, p6, p7, p8);
         if (!counted) {
            this.getRTree().addReader();
         }
         counted = true;
      }

      @Override
      protected RTree getRTree() {
         return getRTree;
      }

      Iterator(RTree rTree) {
         this.counted = false;
         this.getRTree = rTree;
      }
   }

   /**
    * Iterates over its own copy of the tree built by directCopy: the nodes are new and the items
    * shared, so later changes to the source tree's structure don't disturb the walk. It is not
    * pooled and not counted as a reader.
    */
   public static final class VolatileIterator extends BaseIterator {
      private RTree directCopy = new RTree();

      @Override
      protected RTree getRTree() {
         return this.directCopy;
      }

      VolatileIterator(RTree rTree) {
         directCopy.directCopy(rTree, CopyContext.getCopyInfo());
      }
   }

   public void clear() {
      this.clear(true);
   }

   public void deepClear() {
      throw new UnsupportedOperationException();
   }

   /**
    * Drops every node into the pools and starts over with one empty leaf; clearItems decides
    * whether the items get rtOnRemove.
    */
   public void clear(boolean clearItems) {
      root.clear(clearItems);
      root.release();
      root = this.newLeaf(null);
      height = 1;
      itemCount = 0;
   }

   public void preallocateForCopy(CopySource source, CopyContext context) {
      throw new UnsupportedOperationException();
   }

   public void copy(CopySource source, CopyContext context) {
      throw new UnsupportedOperationException();
   }

   /**
    * Rebuilds this tree as a copy of source with copied leaves; Leaf.copyFrom uses the context to
    * choose between clone, save and rollback.
    */
   public void shallowCopy(CopySource source, CopyContext context) {
      RTree tree = (RTree)source;
      clear = context != null && context.isUndoSave();
      clone = false;
      // Existing items are notified of removal only for a non-undo copy.
      this.clear(!context.isUndo());
      minChildren = tree.minChildren;
      maxChildren = tree.maxChildren;
      height = tree.height;
      itemCount = tree.itemCount;

      // clear left an empty leaf root; it is pooled and replaced by a root of the same kind as the
      // source root.
      root.release();
      root = tree.root.asLeaf() != null ? newLeaf(null) : newNode(null);
      root.copyFrom(tree.root, context);
   }

   /**
    * Like shallowCopy, but the new leaves share the source's item references and the current items
    * get no rtOnRemove.
    */
   public void directCopy(CopySource source, CopyContext context) {
      RTree tree = (RTree)source;
      clear = context != null && context.isUndoSave();
      clone = false;
      this.clear(false);
      minChildren = tree.minChildren;
      maxChildren = tree.maxChildren;
      height = tree.height;
      itemCount = tree.itemCount;

      root.release();
      root = tree.root.asLeaf() != null ? newLeaf(null) : newNode(null);
      root.directCopy(tree.root, context);
   }

   public int getItemCount() {
      return itemCount;
   }

   protected Item cloneItem(Item item, CopyContext ctx) {
      return (Item)item.clone(ctx);
   }

   /**
    * Default bounds: nodes split above 20 entries and are dissolved below 4.
    */
   public RTree() {
      this(4, 20);
   }

   public RTree(int minChildren, int maxChildren) {
      this.minChildren = minChildren;
      this.maxChildren = maxChildren;
      this.init();
   }

   protected RTree(RTree source, CopyContext info) {
      super(source, info);
      this.init();
      clone = true;
      clear = info != null && info.isUndoSave();
   }

   private void init() {
      root = newLeaf(null);
      height = 1;
      itemCount = 0;
   }

   @Override
   public Copyable newInstance(CopyContext info) {
      return new RTree(this, info);
   }

   public final Copyable deepNewInstance(CopyContext info) {
      RTree r = (RTree)this.newInstance(info);
      r.preallocateForCopy(this, info);
      return r;
   }

   @Override
   public CopySource shallowClone(CopyContext info) {
      RTree t = (RTree)this.newInstance(info);
      t.shallowCopy(this, info);
      return t;
   }

   @Override
   public CopySource directClone(CopyContext undoIndex) {
      RTree t = (RTree)this.newInstance(undoIndex);
      t.directCopy(this, undoIndex);
      return t;
   }

   void addReader() {
      synchronized (this) {
         ++readers;
      }
   }

   void removeReader() {
      synchronized (this) {
         --readers;
      }
   }

   /**
    * Returns the first item meeting the rectangle and type, or null, and gives the iterator back
    * to the pool.
    */
   public Item findItem(long minX, long minY, long maxX, long maxY, Item.EType filterType) {
      Iterator iter = this.getIterator(filterType, minX, minY, maxX, maxY);
      Item o = iter.getNext();
      iter.release();
      return o;
   }

   /**
    * insertItem handles splitting and root growth; itemCount changes only after that.
    */
   public void insert(Item item) {
      Leaf leaf = root.chooseLeaf(item);

      leaf.insertItem(item);
      ++itemCount;
   }

   /**
    * Called when a split reaches the root: the old root and its new sibling become the two
    * children of a fresh inner root.
    */
   void growRoot(Node node) {
      Node oldRoot = root;
      root = this.newNode(null);
      root.makeChild(oldRoot);
      root.makeChild(node);
      ++height;
   }

   /**
    * Deleting an item that is not in the tree does nothing; otherwise the leaf drops it and fires
    * rtOnRemove, underfull nodes are dissolved, and a one-child root is collapsed.
    */
   public void delete(Item item) {
      Leaf leaf = root.findLeaf(item);
      if (leaf != null) {
         leaf.removeItem(item);
         leaf.condense();
         this.shrink();
         --itemCount;
      }
   }

   /**
    * Removes at most one level per call: a non-leaf root with a single child hands the root role
    * to that child.
    */
   public void shrink() {
      if (root.count == 1 && root.asLeaf() == null) {
         Node oldRoot = root;
         root = root.items[0].rtGetNode();
         root.setParent(null);
         --height;
         oldRoot.shallowClear();
         oldRoot.release();
      }
   }

   public Iterator getIterator() {
      return this.getIterator(null);
   }

   public Iterator getIterator(Item.EType filterType) {
      Iterator iter;
      if (freeIterator == null) {
         iter = new Iterator(this);
      } else {
         iter = freeIterator;
         freeIterator = freeIterator.nextFree;
      }
      // Mode 0 ignores the rectangle arguments, so zeros are passed.
      iter.reset(filterType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      return iter;
   }

   public Iterator getIterator(Item.EType filterType, long minX, long minY, long maxX, long maxY) {
      Iterator iter;
      if (freeIterator == null) {
         iter = new Iterator(this);
      } else {
         iter = freeIterator;
         freeIterator = freeIterator.nextFree;
      }
      // Mode 1, with the same rectangle passed in both slots.
      iter.reset(filterType, 1, minX, minY, maxX, maxY, minX, minY, maxX, maxY);
      return iter;
   }

   public Iterator getIterator(Item.EType filterType, long boundsLeft, long boundsTop, long boundsRight, long boundsBottom, long copyLeft, long copyTop, long copyRight, long copyBottom) {
      Iterator iter;
      if (freeIterator == null) {
         iter = new Iterator(this);
      } else {
         iter = freeIterator;
         freeIterator = freeIterator.nextFree;
      }
      // Mode 2: items meeting either rectangle.
      iter.reset(filterType, 2, boundsLeft, boundsTop, boundsRight, boundsBottom, copyLeft, copyTop, copyRight, copyBottom);
      return iter;
   }

   public VolatileIterator getVolatileIterator(Item.EType filterType, long minX, long minY, long maxX, long maxY) {
      VolatileIterator iter = new VolatileIterator(this);
      iter.reset(filterType, 1, minX, minY, maxX, maxY, minX, minY, maxX, maxY);
      return iter;
   }

   Node newNode(Node parent) {
      Node node = null;
      if (freeNode == null) {
         node = new Node();
      } else {
         node = freeNode;
         freeNode = node.getNextFree();
         node.setNextFree(null);
      }
      // reinit sets the parent, empties the node, marks its bounds undefined and sizes its array
      // from maxChildren.
      node.reinit(parent, maxChildren);
      return node;
   }

   Leaf newLeaf(Node parent) {
      Leaf leaf = null;
      if (freeLeaf == null) {
         leaf = new Leaf();
      } else {
         leaf = freeLeaf;
         Node nextFree = leaf.getNextFree();
         // Only leaves are pushed onto this list, so asLeaf returns the next pooled leaf.
         freeLeaf = nextFree != null ? nextFree.asLeaf() : null;
         leaf.setNextFree(null);
      }
      leaf.reinit(parent, maxChildren);
      return leaf;
   }
}
