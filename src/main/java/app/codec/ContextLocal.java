/*
 * Holds one lazily created value per LocaleContext. Each instance reserves its own slot when
 * built, and get fills that slot from initialValue the first time it reads null.
 */
package app.codec;

public abstract class ContextLocal {
   private int slot = LocaleContext.allocateSlot();

   protected abstract Object initialValue(LocaleContext context);

   protected ContextLocal() {
   }

   public final Object get(LocaleContext context) {
      Object value = context.getValue(this.slot);
      if(value == null) {
         value = context.setValue(this.slot, this.initialValue(context));
      }

      return value;
   }

   public static class WithSet {
      private final int slot = LocaleContext.allocateSlot();

      private class Handle {
         private Handle() {
         }
      }
   }
}
