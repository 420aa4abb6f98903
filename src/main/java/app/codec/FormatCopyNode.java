/*
 * Gives an indexed copy base the same lifecycle routing: the new-instance, destination-change,
 * copy and dispose steps each pass through applyStrategy with their own CopyStrategy. The default
 * applyStrategy sends each step back to the matching superclass method, so a subclass can
 * intercept all of them by overriding one method.
 */
package app.codec;

public class FormatCopyNode extends CopyIndexedObject {
   private static Class[] copyClasses;
   static Class copyStrategyClass;
   static Class copySourceClass;
   static Class copyContextClass;

   public FormatCopyNode() {
   }

   protected FormatCopyNode(FormatCopyNode source, CopyContext context) {
      super(source, context);
   }

   protected final Copyable sharedNewInstance(CopyContext context) {
      FormatCopyNode instance = (FormatCopyNode)this.newInstanceEx(context);
      instance.applyStrategy(this, context, CopyStrategy.getNewInstanceMethodStrategy());
      return instance;
   }

   protected Copyable newInstanceEx(CopyContext context) {
      return super.sharedNewInstance(context);
   }

   /**
    * A non-null destination is dispatched through its applyStrategy with this as source. The
    * default there calls back setDstCopyDirect, which reaches the superclass hook without looping
    * into this override. A null destination goes straight to the superclass.
    */
   protected final void onDstCopyChanged(DstCopyable dstCopy, CopyContext context) {
      if(dstCopy != null) {
         ((FormatCopyNode)dstCopy).applyStrategy(this, context, CopyStrategy.getSetDstCopyMethodStrategy());
      } else {
         super.onDstCopyChanged(dstCopy, context);
      }

   }

   /**
    * The flag is ignored, because the superclass hook takes no set argument.
    */
   private final void setDstCopyDirect(DstCopyable dstCopy, CopyContext context, boolean flag) {
      super.onDstCopyChanged(dstCopy, context);
   }

   protected final void sharedCopy(CopySource source, CopyContext context) {
      this.applyStrategy(source, context, CopyStrategy.getCopyMethodStrategy());
   }

   protected final void disposeBase() {
      // Borrows a context from CopyContext.getCopyInfo for the dispose step and releases it
      // afterwards.
      CopyContext context = CopyContext.getCopyInfo();
      this.applyStrategy(this, context, CopyStrategy.getDisposeMethodStrategy());
      context.release();
   }

   protected void applyStrategy(CopySource source, CopyContext context, CopyStrategy strategy) {
      FormatCopyNode node = (FormatCopyNode)source;
      if(strategy.isCopy()) {
         super.sharedCopy(source, context);
      } else if(strategy.isSetDstCopy()) {
         node.setDstCopyDirect(this, context, true);
      } else if(strategy.isDispose()) {
         super.disposeBase();
      }

   }

   static {
      // Fills copyClasses with applyStrategy's parameter types in order, caching each class in its
      // static field.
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
