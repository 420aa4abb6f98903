/*
 * Tracks how each object is reached while a copy is made. One long holds a tag in its high bits
 * and an index in its low 32 bits, and an optional CopyableArray names the array that owns the
 * object. newInstance, copy and the copy constructor register the new object in one of two ways:
 * with the CopyContext, by storing a copy handle in state, or in the destination array at the same
 * copy index. getDstCopy later reads back whichever route was used. A null context or an undo
 * context skips all of this bookkeeping.
 */
package app.codec;

public class CopyIndexedObject extends IndexHolder
  implements DstCopyable
{
  // The high bits tag what the value holds (copy handle, copy index, application index, legacy index or a flag); the low 32 bits hold the index.
  private long state = -9223372015379939328L;
  /**
   * Owning array, set by prepareForCopy. Once this array has a destination copy, it decides where
   * this object's copy lives and the context is no longer asked.
   */
  private CopyableArray copyArray;

  public CopyIndexedObject()
  {
  }

  protected CopyIndexedObject(CopyIndexedObject paramSource, CopyContext paramCopyContext)
  {
    super(paramSource, paramCopyContext);
    // Null and undo contexts return before any registration, so such a clone leaves the tracking
    // of both source and copy untouched.
    if ((paramCopyContext == null) || (paramCopyContext.isUndo()))
      return;
    // An unmarked source records this object as its copy. A source holding a copy index instead
    // has this object placed into the destination array at that same index.
    if (paramSource.isUnmarked())
      paramSource.setDstCopy(this, paramCopyContext);
    else if (paramSource.isCopyIndex())
      ((CopyableArray)paramSource.copyArray.getDstCopy(paramCopyContext)).setObject(paramSource.getCopyIndex(), this);
  }

  private boolean isUnmarked()
  {
    // The top bit is clear for state 0, as set by newInstance. Every tag and flag written by this
    // class's setters has the top bit set, so none of them counts as unmarked.
    return (this.state & 0x8000000000000000L) == 0L;
  }

  public DstCopyable getDstCopy(CopyContext paramCopyContext)
  {
    if ((paramCopyContext == null) || (paramCopyContext.isUndo()))
      return this;
    // The array lookup is tried before the context. After the owning array has been copied, the
    // copy is fetched from the destination array and state is not consulted.
    if ((this.copyArray != null) && (this.copyArray.hasDstCopy(paramCopyContext)))
      return (DstCopyable)((CopyableArray)this.copyArray.getDstCopy(paramCopyContext)).getCopy(this.copyArray, this, paramCopyContext);
    // Unmarked state is looked up as a copy handle in the context. Any other state (a flag or an
    // index) means no copy is known, and the object maps to itself.
    if (isUnmarked())
      return paramCopyContext.getDstCopy(this.state, this);
    return this;
  }

  public void setDstCopy(DstCopyable paramDstCopyable, CopyContext paramCopyContext)
  {
    if ((paramCopyContext == null) || (paramCopyContext.isUndo()))
      return;
    // Skips mapping an object to itself and keeps an existing valid handle, so a second call for
    // the same context does not register again.
    if ((this != paramDstCopyable) && (!paramCopyContext.isValidCopyHandle(this.state)))
      this.state = paramCopyContext.addDstCopy(this, paramDstCopyable);
  }

  protected void onDstCopyChanged(DstCopyable paramDstCopyable, CopyContext paramCopyContext)
  {
  }

  public final Copyable newInstance(CopyContext paramCopyContext)
  {
    // i is true when the copy must be registered through the context: a context exists and no
    // owning array has been copied yet.
    boolean i = (paramCopyContext != null) && ((this.copyArray == null) || (!this.copyArray.hasDstCopy(paramCopyContext)));
    if ((i) && (!paramCopyContext.isUndo()))
      this.state = 0L;
    Copyable localCopyable = sharedNewInstance(paramCopyContext);
    if ((paramCopyContext != null) && (!paramCopyContext.isUndo()))
    {
      // When the array route applies instead, the new instance is placed into the destination
      // array at this object's copy index.
      if (i)
        setDstCopy((DstCopyable)localCopyable, paramCopyContext);
      else if (isCopyIndex())
        ((CopyableArray)this.copyArray.getDstCopy(paramCopyContext)).setObject(getCopyIndex(), localCopyable);
    }
    return localCopyable;
  }

  protected Copyable sharedNewInstance(CopyContext paramCopyContext)
  {
    return super.newInstance(paramCopyContext);
  }

  public final void copy(CopySource paramCopySource, CopyContext paramCopyContext)
  {
    CopyIndexedObject localSource = (CopyIndexedObject)paramCopySource;
    // Same rule as newInstance: the source is mapped to this object through the context only while
    // its owning array has no destination copy. sharedCopy then copies the fields.
    if ((paramCopyContext != null) && (!paramCopyContext.isUndo()) && ((localSource.copyArray == null) || (!localSource.copyArray.hasDstCopy(paramCopyContext))))
      localSource.setDstCopy(this, paramCopyContext);
    sharedCopy(paramCopySource, paramCopyContext);
  }

  protected void sharedCopy(CopySource paramCopySource, CopyContext paramCopyContext)
  {
    super.copy(paramCopySource, paramCopyContext);
  }

  public final void dispose()
  {
    // An element owned by an array is disposed only if the array reports it as disposable. An
    // object with no array is always disposed.
    if ((this.copyArray == null) || (this.copyArray.isDisposableElement(this)))
      disposeBase();
  }

  protected void disposeBase()
  {
    super.dispose();
  }

  public boolean hasDstCopy(CopyContext paramCopyContext)
  {
    // With a context and unmarked state, state is a handle and its validity decides the answer.
    // Otherwise only an owning array that has already been copied counts.
    if ((paramCopyContext != null) && (isUnmarked()))
      return paramCopyContext.isValidCopyHandle(this.state);
    return (this.copyArray != null) && (this.copyArray.hasDstCopy(paramCopyContext));
  }

  public int getAnyIndex()
  {
    // Returns the low 32 bits whatever the tag, so the value is an index only when one of the
    // is...Index checks holds.
    return (int)this.state;
  }

  public final boolean isUsedIndexFlag()
  {
    return this.state == -9223372019674906624L;
  }

  public void setUsedIndexFlag()
  {
    // Moves only from the unused flag to the used flag. Any other state, an index included, is
    // left as it is.
    if (this.state == -9223372023969873920L)
      this.state = -9223372019674906624L;
  }

  public final boolean isUnusedIndexFlag()
  {
    return this.state == -9223372023969873920L;
  }

  public void setUnusedIndexFlag()
  {
    this.state = -9223372023969873920L;
  }

  public final boolean isUninitializedIndexFlag()
  {
    return this.state == -9223372015379939328L;
  }

  public void setUninitializedIndexFlag()
  {
    this.state = -9223372015379939328L;
  }

  public boolean isCopyIndex()
  {
    return (this.state & ~0xFFFFFFFFL) == -2305843004918726656L;
  }

  public int getCopyIndex()
  {
    return (int)this.state;
  }

  public void setCopyIndex(int paramInt, CopyContext paramCopyContext)
  {
    // Masking with 0xFFFFFFFFL stops a negative index from sign-extending into the tag. The
    // resulting high half equals the constant isCopyIndex compares against; for example,
    // setCopyIndex(5) makes isCopyIndex true and getCopyIndex() return 5. The context is not used.
    this.state = (paramInt & 0xFFFFFFFFL | 0xE000000100000000L);
  }

  public void setCopyIndex(int paramInt, CopySource paramCopySource, CopyContext paramCopyContext)
  {
    setCopyIndex(paramInt, paramCopyContext);
    // Notifies subclasses after the index is stored; the base hook does nothing.
    onDstCopyChanged((DstCopyable)paramCopySource, paramCopyContext);
  }

  private void copy(CopyableArray paramCopyableArray, long paramLong, CopyContext paramCopyContext)
  {
    // Ignores the context and only sets state and the owning array.
    this.state = paramLong;
    this.copyArray = paramCopyableArray;
  }

  public final void prepareForCopy(CopyableArray paramCopyableArray, CopyContext paramCopyContext)
  {
    // Gives the object the unused flag and an owning array: the array owns it, but it has no copy
    // index yet.
    copy(paramCopyableArray, -9223372023969873920L, paramCopyContext);
  }

  public final void prepareForCopy(CopyableArray paramCopyableArray, int paramInt, CopyContext paramCopyContext)
  {
    // Uses the same tag as setCopyIndex, so isCopyIndex holds afterwards.
    copy(paramCopyableArray, paramInt & 0xFFFFFFFFL | 0xE000000100000000L, paramCopyContext);
  }

  public boolean isApplicationIndex()
  {
    return (this.state & ~0xFFFFFFFFL) == -4611685992657584128L;
  }

  public int getApplicationIndex()
  {
    return (int)this.state;
  }

  public void setApplicationIndex(int paramInt)
  {
    // The high half written here equals the constant isApplicationIndex tests. It differs from the
    // copy-index tag, so those two checks never both hold.
    this.state = (paramInt & 0xFFFFFFFFL | 0xC000000600000000L);
  }

  public boolean isLegacyNewIndexCompatible()
  {
    // The masked test needs the top bit and the third-highest bit set. Legacy indexes and copy
    // indexes pass it and application indexes do not. The three flags are accepted by exact match.
    return ((this.state & 0xA000000000000000L) == -6917529027641081856L) || (this.state == -9223372019674906624L) || (this.state == -9223372023969873920L) || (this.state == -9223372015379939328L);
  }

  public final boolean isLegacyNewIndexDefined()
  {
    // Checks only the top three bits, so a copy index, which has the same three bits, also counts
    // as defined.
    return (this.state & 0xE000000000000000L) == -2305843009213693952L;
  }

  public int getLegacyNewIndex()
  {
    // An unmarked state reports -3, the same value the uninitialized flag maps to.
    if (isUnmarked())
      return -3;
    // Example: after setLegacyNewIndex(7) this test passes and 7 is returned. After
    // setLegacyNewIndex(-1) the state is the unused flag, which fails this test and returns -1
    // below.
    if ((this.state & 0xA000000000000000L) == -6917529027641081856L)
      return (int)this.state;
    if (this.state == -9223372023969873920L)
      return -1;
    if (this.state == -9223372019674906624L)
      return -2;
    return -3;
  }

  public void setLegacyNewIndex(int paramInt)
  {
    // A non-negative index is stored under the legacy tag, with the index in the low 32 bits.
    if (paramInt >= 0)
    {
      this.state = (paramInt & 0xFFFFFFFFL | 0xE000000000000000L);
      return;
    }
    // -1, -2 and -3 map to the unused, used and uninitialized flags, the inverse of
    // getLegacyNewIndex. Any other negative value is stored like an index and reads back
    // unchanged; for example, -5 returns -5.
    switch (paramInt)
    {
    case -2:
      this.state = -9223372019674906624L;
      break;
    case -1:
      this.state = -9223372023969873920L;
      break;
    case -3:
      this.state = -9223372015379939328L;
      break;
    default:
      this.state = (paramInt & 0xFFFFFFFFL | 0xE000000000000000L);
    }
  }
}
