/*
 * Provides a closed set of copy strategies. Each strategy maps five member categories (peculiar,
 * borrowed-final, identity, full and borrowed) to one of a fixed set of CopyMethod singletons, and
 * the singleton decides how a source value is carried onto a destination value. A caller gets a
 * strategy from a static getter and asks it for the CopyMethod that fits a member's category. It
 * then calls an assign, clone or copy overload on that method, passing the source as first, the
 * destination's current value as second, and a CopyContext. The clone overloads return the value
 * the caller should keep for the destination. The copy overloads return nothing: they fill the
 * destination in place, record a mapping through setDstCopy, or dispose. Both class constructors
 * are private, so only anonymous subclasses written inside this class can exist.
 */
package app.codec;

public abstract class CopyStrategy {
  /**
   * Being private, this constructor can be called only by the anonymous strategy subclasses
   * declared in this class, so the set of strategies is fixed here.
   */
  private CopyStrategy() {}
  
  /**
   * The four is* flags let a caller test which strategy it holds. Each returns false here, and
   * each strategy overrides at most one of them to return true. That leaves preCopyStrategy
   * answering false to all four, which is the only way to tell it from newInstanceStrategy.
   */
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
  
  /**
   * Each of the five category getters returns one of the shared static CopyMethod instances and
   * creates nothing, so repeated calls hand back the same object.
   */
  public abstract CopyMethod peculiar();
  
  public abstract CopyMethod borrowedFinal();
  
  /**
   * Only this getter takes the context, because several strategies choose a different method here
   * depending on ctx.isUndo().
   */
  public abstract CopyMethod identity(CopyContext ctx);
  
  public abstract CopyMethod full();
  
  public abstract CopyMethod borrowed();
  
  /**
   * The overloads are chosen by the static type of the arguments. The explicit casts in the
   * subclasses therefore decide which overload runs, and removing one would change behaviour or
   * recurse. The base class supplies assign, clone(int[]) and the three reference copy overloads,
   * all steered by useFirst or by setDstCopy. Everything else must be written by each singleton.
   */
  public static abstract class CopyMethod {
    /**
     * Built with useFirst false, so assign and clone(int[]) keep the destination. Copyable and
     * Copyable2 values are rebuilt from the source after the old destination is disposed.
     * Collections are either newly created or preallocated. CopySource values and the CopySource
     * and Copyable arrays come back unchanged as second.
     */
    static final CopyMethod deepCopy = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          return second;
        }
        
        // The old destination is disposed before the replacement is made from first, so the caller
        // must store the returned object. The disposed second must not be used afterwards.
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return CopyUtil.newInstance(first, ctx);
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return (Copyable2)CopyUtil.newInstance(first, ctx);
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        // There are three cases. With no destination, a new collection comes from
        // first.deepNewInstance, or null if first is null as well. With a null source, the
        // existing destination is cleared but still returned, so the caller keeps the same object.
        // With both present, second is filled in place by preallocateForCopy and returned
        // unchanged as a reference.
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (second == null) {
            second = (first != null) ? (ObjectCollection)first.deepNewInstance(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.preallocateForCopy(first, ctx);
          } 
          return second;
        }
        
        // The upcast to ObjectCollection selects the collection overload above. Without it, this
        // call would resolve back to this same overload and recurse without end.
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          return (CopyableArray)clone((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        // With a non-null first, second must not be null because preallocateForCopy is called on
        // it directly. When both are null nothing happens.
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (first != null) {
            second.preallocateForCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          copy((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
      };
    
    /**
     * Built with useFirst false, so primitive and Object assign keep the destination. This method
     * copies no data. It records a source-to-destination link only for Copyable2 values and
     * CopyableArray collections, and through the inherited copy overloads for DstCopyable and
     * Copyable2. Every other clone returns second untouched.
     */
    static final CopyMethod setDstCopy = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          return second;
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          // The destination keeps its identity. Only a link from first to second is registered in
          // the context, and second is returned as is.
          CopyUtil.setDstCopy(first, second, ctx);
          return second;
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          // A null source skips the link entirely, and second is still returned.
          if (first != null)
            first.setDstCopy(second, ctx); 
          return second;
        }
        
        // Plain collections get no link and no data, unlike CopyableArray in the next overload.
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {}
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          if (first != null)
            first.setDstCopy(second, ctx); 
        }
      };
    
    /**
     * The only copying method besides directCopy built with useFirst true. So assign takes the
     * source value and clone(int[]) returns CopyUtil.clone(first). Reference values are either
     * cloned into a new object or copied into the existing destination, depending on the type.
     */
    static final CopyMethod copyMethod = new CopyMethod(true) {
        // Unlike the Copyable overload below, this one replaces the destination: it disposes
        // second and returns a clone of first.
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return CopyUtil.clone(first, ctx);
        }
        
        // This copies into the existing destination rather than replacing it. A null destination
        // stays null, so nothing is created for a member that had no value.
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          if (second != null)
            second.copy(first, ctx); 
          return second;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          return CopyUtil.makeCloneAndDispose(first, second, ctx);
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          return CopyUtil.cloneAndDispose(first, second, ctx);
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          return (Copyable[])CopyUtil.cloneAndDispose(first, second, ctx);
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          throw new UnsupportedOperationException("Need to implement this.");
        }
        
        // This is the same three-way choice as deepCopy's collection overload, but it uses clone
        // and copy on the collection. For example, a null second with a non-null first yields
        // first.clone(ctx). A non-null second with a null first is cleared and returned. Both
        // non-null means second.copy(first) fills the existing collection.
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (second == null) {
            second = (first != null) ? (ObjectCollection)first.clone(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.copy(first, ctx);
          } 
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          return (CopyableArray)clone((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        // A non-null first requires a non-null second, because copy is called on it directly.
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          copy((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        // The inherited copy for Copyable does nothing, so this override adds the real content
        // copy. As with the other copy methods, a non-null source requires a non-null destination.
        public void copy(Copyable first, Copyable second, CopyContext ctx) {
          super.copy(first, second, ctx);
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        // DstCopyable gets only the inherited mapping step, with no content copy.
        public void copy(DstCopyable first, DstCopyable second, CopyContext ctx) {
          super.copy(first, second, ctx);
        }
        
        // The order is fixed. The inherited call links first to second before the content is
        // copied into second. When first is null the inherited call does nothing, and the
        // destination, if present, is cleared.
        public void copy(Copyable2 first, Copyable2 second, CopyContext ctx) {
          super.copy(first, second, ctx);
          if (first != null) {
            second.copy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
      };
    
    /**
     * Built with useFirst false, but every assign overload and clone(int[]) throw here. The clone
     * overloads for CopySource and Copyable and for their arrays throw too, as do the copy
     * overloads for the three single-reference types. Values are produced only for DstCopyable and
     * Copyable2, for their arrays and for the collections.
     */
    static final CopyMethod shallowCopy = new CopyMethod(false) {
        public Object assign(Object first, Object second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public boolean assign(boolean first, boolean second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public short assign(short first, short second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public int assign(int first, int second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public double assign(double first, double second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public int[] clone(int[] first, int[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        // The destination's current value is ignored. The result comes only from
        // CopyUtil.getDstCopy for the source and context.
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          return CopyUtil.getDstCopy(first, ctx);
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          return (Copyable2)CopyUtil.getDstCopy(first, ctx);
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        // Only these two overrides declare CloneNotSupportedException. Since the abstract
        // signatures also declare it, any caller invoking these array overloads through CopyMethod
        // must handle or propagate it.
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) throws CloneNotSupportedException {
          return CopyUtil.shallowClone(first, ctx);
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) throws CloneNotSupportedException {
          return (Copyable2[])CopyUtil.shallowClone(first, ctx);
        }
        
        // For example, a null second with a non-null first yields first.shallowClone(ctx). A null
        // first clears an existing second. Both present means second.shallowCopy(first) runs in
        // place.
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (second == null) {
            second = (first != null) ? (ObjectCollection)first.shallowClone(ctx) : null;
          } else if (first == null) {
            second.clear();
          } else {
            second.shallowCopy(first, ctx);
          } 
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          return (CopyableArray)clone((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        // A non-null first requires a non-null second, as shallowCopy is called on it directly.
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (first != null) {
            second.shallowCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          copy((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        public void copy(Copyable first, Copyable second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(DstCopyable first, DstCopyable second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(Copyable2 first, Copyable2 second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
      };
    
    /**
     * Shares the source instead of copying it. With useFirst true, assign returns first. Every
     * reference clone disposes the old destination and returns first itself, so source and
     * destination then hold the same object. The reference copy overloads are emptied, so no
     * mapping is recorded either.
     */
    static final CopyMethod directCopy = new CopyMethod(true) {
        // This overrides the base version, which with useFirst true would return
        // CopyUtil.clone(first). Here the very same array object is handed back.
        public int[] clone(int[] first, int[] second, CopyContext ctx) {
          return first;
        }
        
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return first;
        }
        
        // For example, a null second simply becomes first, so the two are shared. A null first
        // clears an existing second. Otherwise second.directCopy(first) fills the existing
        // collection.
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (second == null) {
            second = first;
          } else if (first == null) {
            second.clear();
          } else {
            second.directCopy(first, ctx);
          } 
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          return (CopyableArray)clone((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          if (first != null) {
            second.directCopy(first, ctx);
          } else if (second != null) {
            second.clear();
          } 
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          copy((ObjectCollection)first, (ObjectCollection)second, ctx);
        }
        
        // These empty overrides stop the base class from linking first to second for DstCopyable
        // and Copyable2.
        public void copy(Copyable pec1, Copyable pec2, CopyContext ctx) {}
        
        public void copy(DstCopyable pec1, DstCopyable pec2, CopyContext ctx) {}
        
        public void copy(Copyable2 pec1, Copyable2 pec2, CopyContext ctx) {}
      };
    
    /**
     * The setDstCopyOnly method changes no data. It only records mappings, and only for
     * CopyableArray values.
     */
    static final CopyMethod setDstCopyOnly = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          return second;
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          return second;
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          return second;
        }
        
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          return second;
        }
        
        // Unlike the setDstCopy method's CopyableArray overload, which checks first for null and
        // calls first.setDstCopy, this passes both values straight to CopyUtil.setDstCopy.
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          CopyUtil.setDstCopy(first, second, ctx);
          return second;
        }
        
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {}
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          CopyUtil.setDstCopy(first, second, ctx);
        }
        
        public void copy(Copyable pec1, Copyable pec2, CopyContext ctx) {}
        
        public void copy(DstCopyable pec1, DstCopyable pec2, CopyContext ctx) {}
        
        public void copy(Copyable2 pec1, Copyable2 pec2, CopyContext ctx) {}
      };
    
    /**
     * Leaves every destination as it is. Each clone returns second, each copy does nothing, and
     * the inherited assign and clone(int[]) also return second because useFirst is false. The
     * three reference copy overloads are overridden so that even the base mapping step is skipped.
     */
    static final CopyMethod noOp = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          return second;
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          return second;
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          return second;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          return second;
        }
        
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          return second;
        }
        
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {}
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {}
        
        public void copy(Copyable pec1, Copyable pec2, CopyContext ctx) {}
        
        public void copy(DstCopyable pec1, DstCopyable pec2, CopyContext ctx) {}
        
        public void copy(Copyable2 pec1, Copyable2 pec2, CopyContext ctx) {}
      };
    
    /**
     * Every clone and both collection copy overloads throw UnsupportedOperationException. The
     * inherited assign and clone(int[]) do not throw; they return second because useFirst is
     * false. The reference copy overloads stay usable: Copyable does nothing, while DstCopyable
     * and Copyable2 record a mapping.
     */
    static final CopyMethod unsupported = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          throw new UnsupportedOperationException();
        }
        
        public void copy(Copyable second, Copyable to, CopyContext ctx) {}
        
        // A mapping is set only when the source exists and does not already report one in this
        // context. So when the same source is passed again with a different target, the earlier
        // mapping stays and the new target is not recorded.
        public void copy(DstCopyable second, DstCopyable to, CopyContext ctx) {
          if (second != null && 
            !second.hasDstCopy(ctx))
            second.setDstCopy(to, ctx); 
        }
        
        public void copy(Copyable2 second, Copyable2 to, CopyContext ctx) {
          // The casts send this call to the DstCopyable overload, so both types follow the same
          // keep-the-existing-mapping rule. Without them the call would resolve back to this
          // overload and recurse.
          copy((DstCopyable)second, (DstCopyable)to, ctx);
        }
      };
    
    /**
     * Disposes the destination's current value and returns that same reference, without copying
     * anything from first. DstCopyable values and DstCopyable arrays are exempt: their clone
     * overloads return second without disposing, and copy(DstCopyable) does nothing. Copyable2
     * values and arrays are disposed.
     */
    static final CopyMethod disposeOnly = new CopyMethod(false) {
        public CopySource clone(CopySource first, CopySource second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public Copyable clone(Copyable first, Copyable second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) {
          return second;
        }
        
        public Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
          return second;
        }
        
        public void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
        }
        
        public void copy(CopyableArray first, CopyableArray second, CopyContext ctx) {
          CopyUtil.dispose(second, ctx);
        }
        
        // Here the second parameter is the source and the destination is named to, so it is to
        // that gets disposed.
        public void copy(Copyable second, Copyable to, CopyContext ctx) {
          CopyUtil.dispose(to, ctx);
        }
        
        public void copy(DstCopyable second, DstCopyable to, CopyContext ctx) {}
        
        public void copy(Copyable2 second, Copyable2 to, CopyContext ctx) {
          CopyUtil.dispose(to, ctx);
        }
      };
    
    /**
     * Only copyMethod and directCopy pass true. All other singletons pass false, so their
     * inherited assign and clone(int[]) keep the destination value.
     */
    private CopyMethod(boolean useFirst) {
      this.useFirst = useFirst;
    }
    
    private final boolean useFirst;
    
    /**
     * Every assign overload picks one of its two arguments with useFirst. For example,
     * copyMethod.assign(3, 7, ctx) returns 3, while deepCopy.assign(3, 7, ctx) and noOp.assign(3,
     * 7, ctx) return 7. shallowCopy overrides all of them to throw.
     */
    public Object assign(Object first, Object second, CopyContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public boolean assign(boolean first, boolean second, CopyContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public short assign(short first, short second, CopyContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public int assign(int first, int second, CopyContext ctx) {
      return this.useFirst ? first : second;
    }
    
    public double assign(double first, double second, CopyContext ctx) {
      return this.useFirst ? first : second;
    }
    
    /**
     * With useFirst true the source goes through CopyUtil.clone, so the array is not shared.
     * directCopy overrides this to return first itself.
     */
    public int[] clone(int[] first, int[] second, CopyContext ctx) {
      return this.useFirst ? CopyUtil.clone(first) : second;
    }
    
    public abstract CopySource clone(CopySource first, CopySource second, CopyContext ctx);
    
    public abstract Copyable clone(Copyable first, Copyable second, CopyContext ctx);
    
    public abstract DstCopyable clone(DstCopyable first, DstCopyable second, CopyContext ctx);
    
    public abstract Copyable2 clone(Copyable2 first, Copyable2 second, CopyContext ctx);
    
    public abstract CopySource[] clone(CopySource[] first, CopySource[] second, CopyContext ctx);
    
    public abstract Copyable[] clone(Copyable[] first, Copyable[] second, CopyContext ctx);
    
    public abstract DstCopyable[] clone(DstCopyable[] first, DstCopyable[] second, CopyContext ctx) throws CloneNotSupportedException;
    
    public abstract Copyable2[] clone(Copyable2[] first, Copyable2[] second, CopyContext ctx) throws CloneNotSupportedException;
    
    public abstract ObjectCollection clone(ObjectCollection first, ObjectCollection second, CopyContext ctx);
    
    public abstract CopyableArray clone(CopyableArray first, CopyableArray second, CopyContext ctx);
    
    public abstract void copy(ObjectCollection first, ObjectCollection second, CopyContext ctx);
    
    public abstract void copy(CopyableArray first, CopyableArray second, CopyContext ctx);
    
    /**
     * Defaults for single references: Copyable does nothing. DstCopyable and Copyable2 link a
     * non-null source to the destination through setDstCopy, and a null source is skipped.
     * directCopy, setDstCopyOnly, noOp, unsupported and disposeOnly override these to avoid the
     * link, and copyMethod calls them before its content copy.
     */
    public void copy(Copyable pec1, Copyable pec2, CopyContext ctx) {}
    
    public void copy(DstCopyable ref1, DstCopyable ref2, CopyContext ctx) {
      if (ref1 != null)
        ref1.setDstCopy(ref2, ctx); 
    }
    
    public void copy(Copyable2 ref1, Copyable2 ref2, CopyContext ctx) {
      if (ref1 != null)
        ref1.setDstCopy(ref2, ctx); 
    }
  }
  
  /**
   * Maps the full category to deepCopy and the peculiar category to link-only setDstCopy. Borrowed
   * members are left as they are, and borrowed-final members are routed to unsupported, whose
   * clone calls throw. The identity category depends on the context: deepCopy while ctx.isUndo()
   * is true, otherwise setDstCopy, which only records links.
   */
  private static CopyStrategy newInstanceStrategy = new CopyStrategy() {
      public boolean isNewInstance() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
   * It returns the same CopyMethod for every category as newInstanceStrategy. The only difference
   * is that isNewInstance stays false.
   */
  private static CopyStrategy preCopyStrategy = new CopyStrategy() {
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
   * Every category except the two borrowed ones maps to setDstCopy, so this strategy records
   * source-to-destination links without moving data. Borrowed members use setDstCopyOnly, which
   * links only CopyableArray values, and borrowed-final goes to unsupported.
   */
  private static CopyStrategy setDstCopyStrategy = new CopyStrategy() {
      public boolean isSetDstCopy() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
   * Full members go through copyMethod, which copies into existing destinations where it can.
   * Identity members do so only during undo and otherwise just get linked. Borrowed members use
   * shallowCopy, which resolves DstCopyable and Copyable2 values through CopyUtil.getDstCopy
   * instead of copying them.
   */
  private static CopyStrategy copyStrategy = new CopyStrategy() {
      public boolean isCopy() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.setDstCopy;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
  
  private static CopyStrategy sharedStrategy = new CopyStrategy() {
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.directCopy;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
   * Identity and full members have their current destination disposed through disposeOnly.
   * Peculiar, borrowed and borrowed-final members map to noOp, so they are neither disposed nor
   * changed.
   */
  private static CopyStrategy disposeStrategy = new CopyStrategy() {
      public boolean isDispose() {
        return true;
      }
      
      public CopyStrategy.CopyMethod peculiar() {
        return CopyStrategy.CopyMethod.noOp;
      }
      
      public CopyStrategy.CopyMethod identity(CopyContext ctx) {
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
  
  /**
   * Each getter returns the same shared instance on every call, so callers may compare strategies
   * by reference as well as by the is* flags.
   */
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
