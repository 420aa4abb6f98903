package pivot;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyUtil;
import app.codec.Copyable;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;
import R.DataPointInfo;
import R.ReadRefresher;

import com.mirafen.CellException;

/**
 * Named item of a book with a label and a pivot cache context.
 */
public class ReferenceItem
extends SharedCopyable
implements ReadRefresher
{
	/**
	 * Reusable buffer.
	 */
	private final transient TextBuffer buffer = new TextBuffer();
	
	/**
	 * The book this reference is in.
	 */
	private final DataPointInfo book;
	
	/**
	 * Has been refreshed.
	 */
	private boolean refreshed;
	
	/**
	 * name of this item
	 */
	private transient String name;
	
	/**
	 * label of this item
	 */
	private transient String label;
	
	/**
	 * context for the item
	 */
	private PivotCache context;
	
	
	/**
	 * create and initialise a reference
	 *
	 * @param book
	 * @param context
	 * @param name
	 * @param label
	 * @return ReferenceItem 
	 */
	protected static ReferenceItem create(DataPointInfo book,PivotCache context, String name, String label)
	{
		return new ReferenceItem(book, context, name, label);
	}
	
	/**
	 * copy constructor
	 */
	protected ReferenceItem(ReferenceItem other, CopyContext copyContext)
	{
		super(other, copyContext);
		// Only the book is mapped here; the name, label and context come from copyShared.
		book = other.book != null ? other.book.getDstCopy(copyContext) : null;
	}	
	
	
	/**
	 * Create new reference
	 *
	 * @param book
	 * @param context
	 * @param name
	 * @param label
	 */
	private ReferenceItem(DataPointInfo book, PivotCache context, String name, String label)
	{
		this.book = book;
		this.context = context;
			
		this.name = name;
		this.label = label;
	}
	
	// reference without context, name or label
	ReferenceItem(DataPointInfo book)
	{
		this(book, null, null, null);
	}
	
	/** implementation of Copyable.newSharedInstance()
	 *
	 */	
	public Copyable newSharedInstance(CopyContext copyContext)
	{
		return new ReferenceItem(this, copyContext);
	}


	/** implementation of Copyable copyShared()
	 *
	 */	
	public void copyShared(CopySource source, CopyContext copyContext)
	{
		ReferenceItem other = (ReferenceItem)source;
		
		// Name and label are copied before the superclass copy; the context is mapped to its
		// destination copy afterwards.
		this.name  = other.name;
		this.label = other.label;
		
		super.copyShared(source, copyContext);
		
		// A reference that has no context is copied without a context.
		context = other.context != null ? (PivotCache)other.context.getDstCopy(copyContext) : null;
	}

	/** implementation of Copyable compare()
	 *
	 */	
	public int compare(CopySource source, CopyContext copyContext)
	{
		if (this == (ReferenceItem)source)
		{
			return 0;
		}

		return 0;
	}
	
	/**
	 * Set the context that this item relates to.
	 *
	 * @param context 
	 */
	protected void setContext(PivotCache context)
	{
		this.context = context;
	}

	
	public void refresh(PivotCache context)
	throws CellException
	{
		refreshed = true;
	}
	
	public void finishRead(){}

}
