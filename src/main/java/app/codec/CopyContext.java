/*
 * Tracks state for one copy operation: a table mapping long handles to destination copies, a table
 * of source objects indexed by globally issued int handles, a hint number and an optional subset.
 * Contexts are pooled per thread; getCopyInfo pops one, and release resets it and pushes it back.
 * Handles carry an epoch, so reset, or endIteration for entries added after beginIteration, makes
 * earlier handles invalid without scanning them. A context built from a union shares its tables
 * and hint with that context.
 */
package app.codec;

import java.util.Arrays;

/**
 * Context information and state tracked during the course of a {@link Copyable} operation.
 * Instances are pooled per thread: obtain one with {@link #getCopyInfo()} and
 * hand it back with {@link #release()}.
 */
public class CopyContext {

    private CopyContext cachedNext;
  
    
    /**
     * Creates a new copy context.
     */
    public CopyContext() {
	this(null,(CopyContext)null);
    }
  
    public CopyContext(Object subset) {
	this(subset,(CopyContext)null);    
    }
    public CopyContext(CopyContext union) {
    	this(null,union);
    }
    
    /**
     * The union's table and hint objects are shared, not duplicated, so records made through
     * either context are seen by both; an explicit subset overrides the union's.
     */
    protected CopyContext(Object subset,CopyContext union) {
    	this(
		union!=null?union.dstCopies:new DstCopies(),
		union!=null?union.sourceObjects:new SourceObjects(),
		union!=null?union.hint:new Hint(),
		subset!=null?subset:(union!=null?union.subset:null)); 
    }
    
	private CopyContext(DstCopies list,SourceObjects objects,Hint hint,Object subset) {
	    this.dstCopies=list;
	    this.sourceObjects=objects;
	    this.hint=hint;
	    this.subset=subset;
	}    
    public int getHint() { return hint.getValue(); }
    public Object getSubset() { return subset; }
    
    public boolean isUndoSave() { return false; }
    public boolean isUndoRollback() { return false; }
    public final boolean isUndo() { return isUndoSave()||isUndoRollback(); }
    
 	/**
	 * Records dst as the copy of src and returns a handle to it.
	 */
	public long addDstCopy(DstCopyable src,DstCopyable dst) {
		return dstCopies.add(src,dst);
	}
	public void reset() {
		dstCopies.clear();
		sourceObjects.clear();
		hint.reset();
	}
	public static CopyContext getCopyInfo() {
		CopyContext rtn=((Cache)cache.get()).get();
		if(rtn==null) rtn=new CopyContext();
		return rtn;
	}
	/**
	 * Resetting first means the next getCopyInfo caller receives empty tables, a fresh hint and
	 * invalidated handles.
	 */
	public void release() {
		reset();
		// Only plain instances go back to the pool.
		if(getClass()==CopyContext.class) 
		    ((Cache)cache.get()).release(this);
	}
	public static synchronized int newSourceHandle() {
		return SourceObjects.nextHandle();
	}
	public void setSourceObject(int idx,DstCopyable object) {
		sourceObjects.setObject(idx,object);
	}
	/**
	 * Returns the copy recorded under the handle, or value if the handle is not valid.
	 */
	public DstCopyable getDstCopy(long idx,DstCopyable value) {
		return dstCopies.lookup(idx,value);
	}
	public boolean isValidCopyHandle(long idx) {
		return dstCopies.isValid(idx);
	}
	/**
	 * Pairs with endIteration: entries added in between get the new base epoch and are discarded
	 * together.
	 */
	public void beginIteration() {
		dstCopies.mark();
    }
    public void endIteration() {
    	dstCopies.rollback();
    }
	private final DstCopies dstCopies;
	private final SourceObjects sourceObjects;
	private final Hint hint;
	private final Object subset;

	private static final class Hint {
		private int value=nextHint();
 		int getValue() { return value; }
		void reset() { value=nextHint(); }
		private static int hintCounter=1;
		private synchronized static int nextHint() {
			return hintCounter++; 
		}		
	}
	private static final class DstCopies {
		private DstCopyable[] entries=new DstCopyable[32];
		private int count=0;
		/**
		 * Integer.MAX_VALUE means no iteration is open, so every index is checked against epoch.
		 */
		private int mark=Integer.MAX_VALUE;
		private long base=0;
		private long epoch;
		private long current;
		
		DstCopies() {
			current=epoch=nextEpoch();
		}
		void clear() {
			// An empty table keeps its epoch; otherwise the new epoch invalidates every handle
			// already returned.
			if(count>0) {
				Arrays.fill(entries,null);
				current=epoch=nextEpoch();
				mark=Integer.MAX_VALUE;
				count=0;
			}
		}
		// A handle holds the epoch in its high 32 bits and the entry index in its low 32 bits.
		long add(DstCopyable src,DstCopyable dst) {
			// Handle 0 has a zero epoch, so lookup returns the caller's default.
			if(src==dst) return 0;
			if(count==entries.length) {
				DstCopyable[] a=new DstCopyable[entries.length*2];
				System.arraycopy(entries,0,a,0,entries.length);
				entries=a;
			}
			entries[count]=dst;
			// With current 3<<32 and count 5 the handle is 0x0000000300000005, and count becomes
			// 6.
			return current|count++;
		}
		DstCopyable lookup(long idx,DstCopyable defval) {
			return isValid(idx)?entries[(int)idx]:defval;
		}
		boolean isValid(long idx) {
			// Indices below mark must carry the outer epoch, others the iteration's base; after
			// rollback mark is MAX_VALUE again, so a handle carrying base fails.
			return (idx&0xFFFFFFFF00000000l)==((int)idx<mark?epoch:base);
		}
		void mark() {
			mark=count;
			current=base=nextEpoch();
		}
		void rollback() {
			Arrays.fill(entries,mark,count,null);
			count=mark;
			mark=Integer.MAX_VALUE;
			current=epoch;
		}
		private static int epochCounter=1;
		private static synchronized long nextEpoch() {
			return (long)epochCounter++<<32;
		}
	}
	private static final class SourceObjects {		
		private DstCopyable[] objects=new DstCopyable[handleCount+8];
		void clear() {
			java.util.Arrays.fill(objects,null);
		}
		static synchronized int nextHandle() {
			return handleCount++;
		}
		void setObject(int handle,DstCopyable object) {
			// Handles come from a global counter, so the array grows on demand.
			if(handle>=objects.length) {
				DstCopyable[] a=new DstCopyable[handle+8];
				System.arraycopy(objects,0,a,0,objects.length);
				objects=a;
			}
			objects[handle]=object;
		}
		private static int handleCount=0;
	}
	/**
	 * Each thread gets its own Cache, so the pool needs no locking.
	 */
	private static ThreadLocal cache=new ThreadLocal() {
		protected Object initialValue() {
			return new Cache();
		}
	};
	protected static class Cache {
		public CopyContext get() {
			if(head==null) return null;
			CopyContext rtn=head;
			head=head.cachedNext;
			// Clearing the link keeps the popped context out of the stack.
			rtn.cachedNext=null;
			return rtn;
		}
		public void release(CopyContext x) {
			x.cachedNext=head;
			head=x;	
		}
		private CopyContext head;
	}
}
