/*
 * Chart print settings that add a print size to the shared print base. init defaults to landscape
 * with print size 3, and copy sets the size before copying the base fields.
 */
package chart;

import app.clipboard.model.PrintBase;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleFormat;

public class PrintSetup extends PrintBase {
   public short m_sPrintSize;

   public PrintSetup() {
   }

   protected PrintSetup(PrintSetup src, CopyContext ctx) {
      super(src, ctx);
   }

   public Copyable newInstance(CopyContext ctx) {
      return new PrintSetup(this, ctx);
   }

   public void copy(CopySource src, CopyContext ctx) {
      PrintSetup o = (PrintSetup)src;
      this.m_sPrintSize = o.m_sPrintSize;
      super.copy(src, ctx);
   }

   public void init(LocaleFormat localeFormat) {
      super.init(localeFormat);
      this.m_bLandscape = true;
      this.m_sPrintSize = 3;
   }

   /**
    * Empty, so a change here is not reported anywhere.
    */
   public void modified() {
   }
}
