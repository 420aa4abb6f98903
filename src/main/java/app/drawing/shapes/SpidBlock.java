/*
 * Hands out ProxyState entries from a fixed block of 1024 slots that belongs to a drawing group.
 * When the block is full, allocation moves to the next block supplied by that group. count marks
 * the highest slot in use plus one. Shared copying rebuilds the array in the copy constructor and
 * fills slots and count in copyShared.
 */
package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DocumentModel;
import app.codec.SharedCopyable;

class SpidBlock extends SharedCopyable {
	private final ShapeOwner drawingGroup;
	private final int index;
	private final ProxyState spids[];
	private int count;
	private final ShapeHandle shapeHandle;

	SpidBlock(ShapeOwner drawingGroup, int index,
			ShapeHandle shapeHandle) {
		spids = new ProxyState[1024];
		count = 0;
		this.drawingGroup = drawingGroup;
		this.index = index;
		this.shapeHandle = shapeHandle;
	}

	/**
	 * The copy starts empty. copyShared must run afterwards to copy the slots and the count from
	 * the source.
	 */
	protected SpidBlock(SpidBlock other, CopyContext context) {
		super(other, context);
		spids = new ProxyState[1024];
		count = 0;
		index = other.index;
		ColorUtil.preallocateForCopy(other.spids, spids, context);
		drawingGroup = (ShapeOwner) other.drawingGroup
				.getDstCopy(context);
		shapeHandle = (ShapeHandle) ColorUtil.getDstCopy(
				other.shapeHandle, context);
	}

	protected Copyable newSharedInstance(CopyContext copyContext) {
		return new SpidBlock(this, copyContext);
	}

	protected void copyShared(CopySource copySource, CopyContext copyContext) {
		SpidBlock block2 = (SpidBlock) copySource;
		ColorUtil.copy(block2.spids, spids, copyContext);
		count = block2.count;
		super.copyShared(copySource, copyContext);
	}

	/**
	 * count above 0x3ff means all 1024 slots are taken, and the request is forwarded to the block
	 * that nextSpidBlock returns. Otherwise the new entry takes slot number count.
	 */
	ProxyState allocate() {
		if (count > 0x3ff) {
			// this block is full
			SpidBlock nextBlock = drawingGroup.nextSpidBlock(this);
			return nextBlock.allocate();
		} else {
			ProxyState spid = spids[count] = new ProxyState(count,
					this);
			count++;
			return spid;
		}
	}

	/**
	 * i must lie in 0..1023, or the array access throws. Creating slot 10 when count is 3 raises
	 * count to 11 and leaves slots 3 to 9 as they were.
	 */
	ProxyState getOrCreateAt(int i, DocumentModel docModel) {
		ProxyState spid = spids[i];
		if (spid == null)
			spid = spids[i] = new ProxyState(i, this);
		if (i >= count)
			count = i + 1;
		return spid;
	}

	int getIndex() {
		return index;
	}

	ShapeHandle getSharedCopy() {
		return shapeHandle;
	}

	ShapeOwner getPreallocator() {
		return drawingGroup;
	}

	int getCount() {
		return count;
	}

	void setCount(int i, DocumentModel docModel) {
		count = i;
	}
}
