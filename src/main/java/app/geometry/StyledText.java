/*
 * Text buffer that can carry TextRuns; a copy passes the runs through CopyUtil.clone, and equality
 * and hashing treat null runs and runs with no fonts as the same plain text.
 */
package app.geometry;

import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;

public class StyledText extends TextBuffer {
   public TextRuns m_textRuns;

   public StyledText() {
   }

   protected StyledText(StyledText toCopy, CopyContext info) {
      super(toCopy, info);
   }

   public StyledText(int minCapacity) {
      super(minCapacity);
   }

   public StyledText(TextBuffer textBuffer, TextRuns textRuns) {
      super(textBuffer);
      m_textRuns = textRuns;
   }

   @Override
   public Copyable newInstance(CopyContext info) {
      return new StyledText(this, info);
   }

   @Override
   public void copy(CopySource source, CopyContext info) {
      StyledText styledText = (StyledText)source;
      m_textRuns = (TextRuns)CopyUtil.clone(styledText.m_textRuns, info);
      super.copy(source, info);
   }

   public boolean equals(TextBuffer textBuffer) {
      return super.equals(textBuffer);
   }

   @Override
   public boolean equals(Object o) {
      // Runs must be equal when the other side has them; when it has none, this side may only hold
      // runs with zero fonts. Any other object is compared as a plain TextBuffer, and only if this
      // side has no fonts.
      if (o instanceof StyledText) {
         StyledText styledText = (StyledText)o;
         TextRuns textRuns = styledText.getTextRuns();
         if (textRuns != null) {
            if (m_textRuns == null || !m_textRuns.equals(textRuns)) {
               return false;
            }
         } else if (m_textRuns != null && m_textRuns.getNumFonts() != 0) {
            return false;
         }
         return super.equals(styledText);
      } else {
         return (m_textRuns == null || m_textRuns.getNumFonts() == 0) && super.equals((TextBuffer)o);
      }
   }

   public boolean equals(String string) {
      return super.equals(string);
   }

   public TextRuns getTextRuns() {
      return m_textRuns;
   }

   public static TextRuns getTextRuns(TextBuffer textBuffer) {
      return textBuffer instanceof StyledText
         ? ((StyledText)textBuffer).getTextRuns()
         : null;
   }

   public int hashCode() {
      // Runs add only their font count in the top byte, e.g. 2 fonts XOR 0x02000000; null runs and
      // zero fonts hash alike, just as equals treats them alike.
      return super.hashCode() ^ (m_textRuns != null ? m_textRuns.getNumFonts() << 24 : 0);
   }

   public void setTextRuns(TextRuns textRuns) {
      m_textRuns = textRuns;
   }
}
