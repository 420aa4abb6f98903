/*
 * Base for cached objects identified by an object type plus a format and a UI locale ID. equals
 * compares those three ints and hashCode XORs them, so equal objects hash alike. allocateId hands
 * out increasing ints from one shared counter under the class lock.
 */
package app.codec;

public abstract class CachedLocaleObject {
   private static int nextId = 1;
   public int m_nObjType;
   public int m_lcidFormat;
   public int m_lcidUI;

   protected CachedLocaleObject(int objType, int lcidFormat, int lcidUI) {
      this.m_nObjType = objType;
      this.m_lcidFormat = lcidFormat;
      this.m_lcidUI = lcidUI;
   }

   protected static synchronized int allocateId() {
      return nextId++;
   }

   public int hashCode() {
      return this.m_lcidFormat ^ this.m_lcidUI ^ this.m_nObjType;
   }

   public boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof CachedLocaleObject)) {
         return false;
      } else {
         CachedLocaleObject object = (CachedLocaleObject)other;
         return this.m_lcidFormat == object.m_lcidFormat && this.m_lcidUI == object.m_lcidUI && this.m_nObjType == object.m_nObjType;
      }
   }
}
