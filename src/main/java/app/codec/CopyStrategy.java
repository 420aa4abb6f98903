package app.codec;

/**
 * A strategy picks one CopyMethod per kind of member: peculiar, identity, full, borrowed and
 * borrowed final. The is* flags tell callers which strategy is active.
 */
public abstract class CopyStrategy {
  /**
   * The constructor is private, so the only strategies are the anonymous instances declared in
   * this class.
   */
  private CopyStrategy() {}
  
  public boolean isNewInstance() {
    return false;
  }
  
  public boolean isSetDstCopy() {
    return false;
  }
  
  public boolean isCopy() {
    return false;
  }
  
  public boolean isDispose() {
    return false;
  }
  
  public abstract CopyMethod peculiar();
  
  public abstract CopyMethod borrowedFinal();
  
  public abstract CopyMethod identity(ExecContext ctx);
  
  public abstract CopyMethod full();
  
  public abstract CopyMethod borrowed();
  
  public static abstract class CopyMethod {
    /**
     * The deep copy builds new instances for owned references and drawing clients, disposing the
     * old destination first. Plain values and arrays of values or references keep the destination
     * unchanged. Borrowed references cannot be deep-copied here and throw.
     */
    static final CopyMethod deepCopy = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          // The old destination is disposed before it is replaced, so the instance it held is
          // released rather than left behind.
          CopyUtil.dispose(second, ctx);
          return CopyUtil.newInstance(first, ctx);
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return (DrawingClient)CopyUtil.newInstance(first, ctx);
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        // There are three cases. With no destination, a fresh deep instance of the source is
        // built, or null is returned if the source is null too. With no source, the destination is
        // cleared but kept. With both present, the destination is reused and filled in place.
        // Callers must store the returned value, because it differs from the passed destination
        // only in the first case.
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (second == null) {
            second = (first != null) ? (CopyableObject)first.deepNewInstance(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.preallocateForCopy(first, ctx);
          } 
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          return (CopyableBase)clone((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        // The destination must not be null when the source is non-null, since it is dereferenced
        // without a check. If both are null, nothing happens.
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (first != null) {
            second.preallocateForCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          copy((CopyableObject)first, (CopyableObject)second, ctx);
        }
      };
    
    /**
     * This method leaves destinations in place and only links sources to them through setDstCopy.
     * That lets later borrowed-reference lookups via getDstCopy find the matching copy.
     */
    static final CopyMethod setDstCopy = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          CopyUtil.setDstCopy(first, second, ctx);
          return second;
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          // A null source records nothing, and the destination is returned unchanged.
          if (first != null)
            first.setDstCopy(second, ctx); 
          return second;
        }
        
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {}
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          if (first != null)
            first.setDstCopy(second, ctx); 
        }
      };
    
    /**
     * This is the copying method used by the copy strategy. Owned values are cloned with the old
     * destination disposed, and existing owned references copy their contents in place.
     */
    static final CopyMethod copyMethod = new CopyMethod(true) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return CopyUtil.clone(first, ctx);
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          // A null destination is not created here, so null stays null. Only an existing
          // destination takes the source's contents.
          if (second != null)
            second.copy(first, ctx); 
          return second;
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          return CopyUtil.makeCloneAndDispose(first, second, ctx);
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          return (ItemValue[])CopyUtil.cloneAndDispose(first, second, ctx);
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          return (CopyableRef[])(CopyableRef[])CopyUtil.cloneAndDispose(first, second, ctx);
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        // This follows the same three-way rule as the deep variant. The only difference is that a
        // missing destination comes from first.clone(ctx), and an existing one is filled through
        // copy().
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (second == null) {
            second = (first != null) ? (CopyableObject)first.clone(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.copy(first, ctx);
          } 
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          return (CopyableBase)clone((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        // The destination must be non-null whenever the source is non-null. A null source only
        // clears a destination that exists.
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          copy((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        // The inherited copy for CopyableRef does nothing, so this override adds the real content
        // copy. As with the other copy methods, a non-null source requires a non-null destination.
        public void copy(CopyableRef first, CopyableRef second, ExecContext ctx) {
          super.copy(first, second, ctx);
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          super.copy(first, second, ctx);
        }
        
        // The inherited call first records the destination as the source's copy. Only then are the
        // contents copied across or the destination cleared.
        public void copy(DrawingClient first, DrawingClient second, ExecContext ctx) {
          super.copy(first, second, ctx);
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
      };
    
    /**
     * The shallow copy is meant only for borrowed members. Borrowed references and drawing clients
     * resolve to the copy already registered for the source. Owned kinds and all assign overloads
     * throw, so those overloads are blocked for this method.
     */
    static final CopyMethod shallowCopy = new CopyMethod(false) {
        public Object assign(Object first, Object second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public boolean assign(boolean first, boolean second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public short assign(short first, short second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public int assign(int first, int second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public double assign(double first, double second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public int[] clone(int[] first, int[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          // This relies on a destination having already been registered for the source, for
          // example by the setDstCopy method in an earlier pass.
          return CopyUtil.getDstCopy(first, ctx);
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          return (DrawingClient)CopyUtil.getDstCopy(first, ctx);
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) throws CloneNotSupportedException {
          return CopyUtil.shallowClone(first, ctx);
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) throws CloneNotSupportedException {
          return (DrawingClient[])CopyUtil.shallowClone(first, ctx);
        }
        
        // This uses the same three-way rule with shallow operations. Callers must keep the return
        // value, because a missing destination is replaced by a new shallow clone.
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (second == null) {
            second = (first != null) ? (CopyableObject)first.shallowClone(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.shallowCopy(first, ctx);
          } 
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          return (CopyableBase)clone((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        // The destination must be non-null whenever the source is non-null. A null source clears
        // the destination if there is one.
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (first != null) {
            second.shallowCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          copy((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        public void copy(CopyableRef first, CopyableRef second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(DrawingClient first, DrawingClient second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
      };
    
    /**
     * The direct copy shares the source reference instead of copying it. The old destination is
     * disposed first, so the destination never keeps two owners for one slot.
     */
    static final CopyMethod directCopy = new CopyMethod(true) {
        public int[] clone(int[] first, int[] second, ExecContext ctx) {
          return first;
        }
        
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        // With no destination, the source object itself is returned and becomes shared rather than
        // copied. With both present, the destination takes the source's contents through
        // directCopy.
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (second == null) {
            second = first;
          } else if (first == null) {
            second.clear();
          } else {
            second.directCopy(first, ctx);
          } 
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          return (CopyableBase)clone((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        // The destination must be non-null whenever the source is non-null. A null source clears
        // the destination if there is one.
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          if (first != null) {
            second.directCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          copy((CopyableObject)first, (CopyableObject)second, ctx);
        }
        
        public void copy(CopyableRef pec1, CopyableRef pec2, ExecContext ctx) {}
        
        public void copy(BorrowedRef pec1, BorrowedRef pec2, ExecContext ctx) {}
        
        public void copy(DrawingClient pec1, DrawingClient pec2, ExecContext ctx) {}
      };
    
    /**
     * The setDstCopyOnly method changes no data. It only records mappings, and only for
     * CopyableBase values.
     */
    static final CopyMethod setDstCopyOnly = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          return second;
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          CopyUtil.setDstCopy(first, second, ctx);
          return second;
        }
        
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {}
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          CopyUtil.setDstCopy(first, second, ctx);
        }
        
        public void copy(CopyableRef pec1, CopyableRef pec2, ExecContext ctx) {}
        
        public void copy(BorrowedRef pec1, BorrowedRef pec2, ExecContext ctx) {}
        
        public void copy(DrawingClient pec1, DrawingClient pec2, ExecContext ctx) {}
      };
    
    /**
     * The no-op method keeps every destination exactly as it was, and every copy does nothing.
     */
    static final CopyMethod noOp = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          return second;
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          return second;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          return second;
        }
        
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          return second;
        }
        
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {}
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {}
        
        public void copy(CopyableRef pec1, CopyableRef pec2, ExecContext ctx) {}
        
        public void copy(BorrowedRef pec1, BorrowedRef pec2, ExecContext ctx) {}
        
        public void copy(DrawingClient pec1, DrawingClient pec2, ExecContext ctx) {}
      };
    
    /**
     * The unsupported method throws for every clone and for owned-object copies. Copies of
     * borrowed references only record a first mapping, and copies of owned references do nothing.
     */
    static final CopyMethod unsupported = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(CopyableRef second, CopyableRef to, ExecContext ctx) {}
        
        // A mapping is recorded only if the source has none yet. So the first destination
        // registered for a borrowed reference stays, and later calls cannot overwrite it.
        public void copy(BorrowedRef second, BorrowedRef to, ExecContext ctx) {
          if (second != null && 
            !second.hasDstCopy(ctx))
            second.setDstCopy(to, ctx); 
        }
        
        public void copy(DrawingClient second, DrawingClient to, ExecContext ctx) {
          // Drawing clients are handled as borrowed references here. They follow the same
          // first-mapping-wins rule.
          copy((BorrowedRef)second, (BorrowedRef)to, ctx);
        }
      };
    
    /**
     * The disposeOnly method releases destinations without copying anything. Borrowed references
     * are never disposed, since they are not owned by the destination.
     */
    static final CopyMethod disposeOnly = new CopyMethod(false) {
        public ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        // Borrowed references are skipped here because only owned values are released.
        public BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) {
          return second;
        }
        
        public DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public void copy(CopyableObject first, CopyableObject second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
        }
        
        public void copy(CopyableBase first, CopyableBase second, ExecContext ctx) {
          CopyUtil.dispose(second, ctx);
        }
        
        public void copy(CopyableRef second, CopyableRef to, ExecContext ctx) {
          CopyUtil.dispose(to, ctx);
        }
        
        public void copy(BorrowedRef second, BorrowedRef to, ExecContext ctx) {}
        
        public void copy(DrawingClient second, DrawingClient to, ExecContext ctx) {
          CopyUtil.dispose(to, ctx);
        }
      };
    
    /**
     * useFirst decides what the default assign and int[] clone return. When true, the source value
     * wins: directCopy and copyMethod hand over the source. When false, the destination is kept
     * unchanged. Example: with useFirst true, assign(3, 7, ctx) returns 3; with false it returns
     * 7.
     */
    private CopyMethod(boolean useFirst) {
      this.useFirst = useFirst;
    }
    
    private final boolean useFirst;
    
    public Object assign(Object first, Object second, ExecContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public boolean assign(boolean first, boolean second, ExecContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public short assign(short first, short second, ExecContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public int assign(int first, int second, ExecContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public double assign(double first, double second, ExecContext ctx) {
      return this.useFirst ? first : second;
    }
    
    /**
     * When useFirst is true, the destination gets its own copy made by CopyUtil.clone, not the
     * source array itself. directCopy overrides this to share the source array.
     */
    public int[] clone(int[] first, int[] second, ExecContext ctx) {
      return this.useFirst ? CopyUtil.clone(first) : second;
    }
    
    public abstract ItemValue clone(ItemValue first, ItemValue second, ExecContext ctx);
    
    public abstract CopyableRef clone(CopyableRef first, CopyableRef second, ExecContext ctx);
    
    public abstract BorrowedRef clone(BorrowedRef first, BorrowedRef second, ExecContext ctx);
    
    public abstract DrawingClient clone(DrawingClient first, DrawingClient second, ExecContext ctx);
    
    public abstract ItemValue[] clone(ItemValue[] first, ItemValue[] second, ExecContext ctx);
    
    public abstract CopyableRef[] clone(CopyableRef[] first, CopyableRef[] second, ExecContext ctx);
    
    public abstract BorrowedRef[] clone(BorrowedRef[] first, BorrowedRef[] second, ExecContext ctx) throws CloneNotSupportedException;
    
    public abstract DrawingClient[] clone(DrawingClient[] first, DrawingClient[] second, ExecContext ctx) throws CloneNotSupportedException;
    
    public abstract CopyableObject clone(CopyableObject first, CopyableObject second, ExecContext ctx);
    
    public abstract CopyableBase clone(CopyableBase first, CopyableBase second, ExecContext ctx);
    
    public abstract void copy(CopyableObject first, CopyableObject second, ExecContext ctx);
    
    public abstract void copy(CopyableBase first, CopyableBase second, ExecContext ctx);
    
    /**
     * By default, owned references need no separate copy step; their clone overloads do the work.
     */
    public void copy(CopyableRef pec1, CopyableRef pec2, ExecContext ctx) {}
    
    /**
     * By default, borrowed references are not copied. Only the source-to-destination mapping is
     * recorded, and nothing happens when the source is null.
     */
    public void copy(BorrowedRef ref1, BorrowedRef ref2, ExecContext ctx) {
      if (ref1 != null)
        ref1.setDstCopy(ref2, ctx); 
    }
    
    public void copy(DrawingClient ref1, DrawingClient ref2, ExecContext ctx) {
      if (ref1 != null)
        ref1.setDstCopy(ref2, ctx); 
    }
  }
  
  /**
   * The new-instance strategy deep-copies owned members and only records a destination mapping for
   * peculiar members. Borrowed members are left as they are, and borrowed final members are
   * rejected. The identity member is deep-copied only during undo; otherwise it is just mapped to
   * its destination.
   */
  private static CopyStrategy newInstanceStrategy = new CopyStrategy() {
      public boolean isNewInstance() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      // During undo, the identity member is restored by deep copy. Otherwise only its destination
      // mapping is recorded.
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        return ctx.isUndo() ? CopyStrategy.CopyMethod.deepCopy : CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.deepCopy;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.noOp;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.unsupported;
      }
    };
  
  /**
   * The pre-copy strategy returns the same methods as the new-instance strategy. Only its flags
   * differ: isNewInstance stays false.
   */
  private static CopyStrategy preCopyStrategy = new CopyStrategy() {
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        return ctx.isUndo() ? CopyStrategy.CopyMethod.deepCopy : CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.deepCopy;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.noOp;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.unsupported;
      }
    };
  
  /**
   * The setDstCopy strategy records mappings for every member kind and copies no data. It can run
   * as a first pass before borrowed references are resolved.
   */
  private static CopyStrategy setDstCopyStrategy = new CopyStrategy() {
      public boolean isSetDstCopy() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.setDstCopyOnly;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.unsupported;
      }
    };
  
  /**
   * The copy strategy copies owned members into existing destinations where possible. Borrowed
   * members resolve through shallowCopy to their registered destination copies.
   */
  private static CopyStrategy copyStrategy = new CopyStrategy() {
      public boolean isCopy() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        // During undo, the identity member is copied. Otherwise only its mapping is recorded.
        return ctx.isUndo() ? CopyStrategy.CopyMethod.copyMethod : CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.copyMethod;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.shallowCopy;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.unsupported;
      }
    };
  
  /**
   * The shared strategy hands over source references directly for every member kind. Borrowed
   * final members are kept unchanged.
   */
  private static CopyStrategy sharedStrategy = new CopyStrategy() {
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.directCopy;
      }
      
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        return CopyStrategy.CopyMethod.directCopy;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.directCopy;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.directCopy;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.noOp;
      }
    };
  
  /**
   * The dispose strategy releases owned members through disposeOnly and leaves peculiar and
   * borrowed members untouched.
   */
  private static CopyStrategy disposeStrategy = new CopyStrategy() {
      public boolean isDispose() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.noOp;
      }
      
      public CopyStrategy.CopyMethod identity(ExecContext ctx) {
        return CopyStrategy.CopyMethod.disposeOnly;
      }
      
      public CopyStrategy.CopyMethod full() {
        return CopyStrategy.CopyMethod.disposeOnly;
      }
      
      public CopyStrategy.CopyMethod borrowed() {
        return CopyStrategy.CopyMethod.noOp;
      }
      
      public CopyStrategy.CopyMethod borrowedFinal() {
        return CopyStrategy.CopyMethod.noOp;
      }
    };
  
  public static CopyStrategy getNewInstanceMethodStrategy() {
    return newInstanceStrategy;
  }
  
  public static CopyStrategy getPreCopyMethodStrategy() {
    return preCopyStrategy;
  }
  
  public static CopyStrategy getSetDstCopyMethodStrategy() {
    return setDstCopyStrategy;
  }
  
  public static CopyStrategy getCopyMethodStrategy() {
    return copyStrategy;
  }
  
  public static CopyStrategy getDisposeMethodStrategy() {
    return disposeStrategy;
  }
}
