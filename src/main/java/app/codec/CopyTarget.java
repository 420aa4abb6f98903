/*
 * Routes a shared copyable's lifecycle steps (new instance, linking a destination copy, copy and
 * dispose) through one overridable applyStrategy call, each step with its own CopyStrategy. The
 * default applyStrategy hands each step back to the superclass: copy goes to copyShared,
 * set-destination to the source's setDstCopyDirect, and dispose to disposeShared. A subclass can
 * override applyStrategy to intercept every step in one place.
 */
package app.codec;

public class CopyTarget extends SharedCopyable {
   private static Class[] copyClasses;
   static Class copyStrategyClass;
   static Class copySourceClass;
   static Class copyContextClass;

   public CopyTarget() {
   }

   protected CopyTarget(CopyTarget source, CopyContext context) {
      super(source, context);
   }

   protected final Copyable newSharedInstance(CopyContext context) {
      CopyTarget instance = (CopyTarget)this.newInstanceEx(context);
      instance.applyStrategy(this, context, CopyStrategy.getNewInstanceMethodStrategy());
      return instance;
   }

   protected Copyable newInstanceEx(CopyContext context) {
      return super.newSharedInstance(context);
   }

   /**
    * Only a set with a non-null destination is dispatched, through the destination's applyStrategy
    * with this as source. The default there calls back setDstCopyDirect, which reaches the
    * superclass hook without re-entering this override. A clear or a null destination goes
    * straight to the superclass.
    */
   protected final void onSetDstCopy2(DstCopyable dstCopy, CopyContext context, boolean set) {
      if(set && dstCopy != null) {
         ((CopyTarget)dstCopy).applyStrategy(this, context, CopyStrategy.getSetDstCopyMethodStrategy());
      } else {
         super.onSetDstCopy2(dstCopy, context, set);
      }

   }

   private final void setDstCopyDirect(DstCopyable dstCopy, CopyContext context, boolean set) {
      super.onSetDstCopy2(dstCopy, context, set);
   }

   protected final void precopyFrom(CopySource source, CopyContext context) {
      this.applyStrategy(source, context, CopyStrategy.getPreCopyMethodStrategy());
   }

   protected final void copyShared(CopySource source, CopyContext context) {
      this.applyStrategy(source, context, CopyStrategy.getCopyMethodStrategy());
   }

   protected final void disposeShared() {
      // The context is borrowed from CopyContext.getCopyInfo and released once the dispose
      // strategy has run.
      CopyContext context = CopyContext.getCopyInfo();
      this.applyStrategy(this, context, CopyStrategy.getDisposeMethodStrategy());
      context.release();
   }

   protected void applyStrategy(CopySource source, CopyContext context, CopyStrategy strategy) {
      CopyTarget target = (CopyTarget)source;
      if(strategy.isCopy()) {
         super.copyShared(source, context);
      } else if(strategy.isSetDstCopy()) {
         target.setDstCopyDirect(this, context, true);
      } else if(strategy.isDispose()) {
         super.disposeShared();
      }

   }

   /**
    * Prints the stack trace and returns null when no class has that name.
    */
   public static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         e.printStackTrace();
         return null;
      }
   }

   static {
      // Stores the classes of CopySource, CopyContext and CopyStrategy, in the order of
      // applyStrategy's parameters, caching each in its static field on first use.
      Class[] classes = new Class[3];
      Class type = copySourceClass;
      if(type == null) {
         type = copySourceClass = (new CopySource[0]).getClass().getComponentType();
      }

      classes[0] = type;
      type = copyContextClass;
      if(type == null) {
         type = copyContextClass = (new CopyContext[0]).getClass().getComponentType();
      }

      classes[1] = type;
      type = copyStrategyClass;
      if(type == null) {
         type = copyStrategyClass = (new CopyStrategy[0]).getClass().getComponentType();
      }

      classes[2] = type;
      copyClasses = classes;
   }
}
