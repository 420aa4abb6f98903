/*
 * Keeps an ordered, copyable array of PictureData images with helpers for reference-count
 * housekeeping. Callers reset the counts with clearRefCounts, let shapes count their uses, then
 * call compact, which trims dead entries from the end and empties the rest.
 */
package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopyableArray;

/**
 * Copyable list of PictureData entries.
 */
public class ImageList extends CopyableArray
{

	public ImageList()
	{
		super(PictureData.class);
	}

	protected Copyable createCopyInstance(CopyContext context)
	{
		return new ImageList();
	}

	public PictureData getImage(int index)
	{
		return (PictureData) getObject(index);
	}

	public boolean hasImages()
	{
		return getSize() > 0;
	}

	public String toString()
	{
		return super.toString();
	}

	public void clearRefCounts()
	{
		for (int index = 0; index < getSize(); index++)
			getImage(index).clearRefCount();

	}

	/**
	 * An image with a format error is reported as null in addition to whatever the base class
	 * already treats as null.
	 */
	protected boolean isNullElement(Copyable item)
	{
		return super.isNullElement(item) ||
				((PictureData)
				item).isFormatError();
	}

	/**
	 * Only the trailing run is deleted, so the indices of kept images never shift. For example,
	 * counts [2,0,1,0] delete index 3, stop at index 2, and then clear index 1 in place.
	 */
	void compact()
	{
		// drop unreferenced or broken images from the end
		for (int i = getSize(); i-- > 0;)
			if (getImage(i).refCount == 0 || getImage(i).isFormatError())
				delete(i, 1);
			else
				break;

		for (int count = 0; count < getSize(); count++)
		{
			PictureData image = getImage(count);
			if (image.refCount == 0)
				image.clear();
		}

	}
}
