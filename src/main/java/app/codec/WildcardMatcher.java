package app.codec;

import java.util.Vector;

/**
 * <p>
 * WildcardMatcher is a class that can compare a pattern with wildcards to a string.
 * The * (asterisk) wildcard matches any sequence of characters. The ? (question mark)
 * only matches a single character.
 * </p>
 *
 * This class used a pattern, and can then be used to determine if a string matches
 * the pattern. The pattern matching algorithm takes into consideration that a segment
 * of the search pattern may be repeated (pathological case).
 */
public class WildcardMatcher
{

   /**
    * The whole pattern passed in, kept here so we can mod it and examine it.
    */
   private String pattern;

   /**
    * The original length of the pattern.
    */
   private int patternLength;

   /**
    * Whether the pattern should be matched literally
    */
   private boolean exact = false;

   /**
    * A flag telling whether the pattern starts with an asterisk (*)
    */
   private boolean startsWithStar;

   /**
    * A flag telling whether the pattern ends with an asterisk (*)
    */
   private boolean endsWithStar;

   /**
    * An array of all segments of the search pattern.  Example: a pattern of
    * "a*bc?*z" contains 3 segments: "a", "bc?" and "z", where the ? is
    * stored as a NUL character.
    */
   private String segments[];

   /**
    * An integer that tells us how many non-wildcard characters are in the
    * pattern.
    */
   private int literalLength;


   /**
    * Checks to see if a String matches a given pattern.
    *
    * @param text the text we need to compare
    * @param pattern the possibly wildcarded pattern
    * @return true if the pattern matches, or false if the pattern doesn't match
    */
   public boolean isStringMatching (String text, final String pattern)
   {

      this.pattern = pattern;
      this.patternLength = pattern.length();

      this.parsePattern();

      return matchRange(text, 0, text.length());
   }


   /**
    * Parses the passed in string into clear text segments separated by asteriks.
    */
   private void parsePattern ()
   {

      // clear any state left over from a previous pattern
      this.startsWithStar = false;
      this.endsWithStar = false;
      this.literalLength = 0;

      if (this.pattern.startsWith("*"))
         this.startsWithStar = true;

      if (this.pattern.endsWith("*") && this.patternLength > 1)
         this.endsWithStar = true;

      // build the segment:
      Vector patternSegs = new Vector();


      int ich = 0;
      StringBuffer buf = new StringBuffer();

      while (ich < this.patternLength)
      {
         char ch = this.pattern.charAt(ich++);

         // check if the current character is a wildcard
         switch (ch)
         {
            // as soon as we find a wildcard card, everything upto now
            // becomes a pattern:
            case '*':
               if (buf.length() > 0)
               {
                  patternSegs.addElement(buf.toString());
                  this.literalLength += buf.length();
                  buf.setLength(0);
               }
               break;

            // the single char wildcard is kept as a NUL placeholder
            case '?':
               buf.append('\u0000');
               break;

            default:
               buf.append(ch);
         }
      }

      // lastly, append any remaining text we might have.
      if (buf.length() > 0)
      {
         patternSegs.addElement(buf.toString());
         this.literalLength += buf.length();
      }

      // save the segments
      this.segments = new String[patternSegs.size()];
      patternSegs.copyInto(this.segments);
   }


   /**
    * Matches a pattern, in segments, to a text string.
    *
    * @param text the text string that we are checking
    * @param start the index of the start of the untested text
    * @param end the index of the end of the untested text
    * @return true if we have a positive match, otherwise false if we don't match
    */
   private final boolean matchRange (String text, int start, int end)
   {
      boolean match = false;
      int textEnd = text.length();

      // if the start is greater than end
      // then it cannnot be a match
      if (start > end)
      {
         return false;
      }

      // if the search has to be a literal
      if (this.exact)
      {
        return ((end - start) == patternLength) &&
              this.pattern.regionMatches(false, 0, text, start, patternLength);
      }

      int numSegments = this.segments.length;

      // if pattern contains 0 segments and is either an asterisks or is littered
      // with asteriks and so will just always match
      if (numSegments == 0 && (this.startsWithStar || this.endsWithStar))
      {
         return true;
      }

      // shortcut conditions
      if (start == end)
      {
         return this.patternLength == 0;
      }

      if (this.patternLength == 0)
      {
         return start == end;
      }

      if (start < 0)
      {
         start = 0;
      }

      if (end > textEnd)
      {
         end = textEnd;
      }

      // looks like we're going to have to search.
      int segIndex = 0;
      String segment;
      int currlen;
      int offset = start;

      int segmentIndex;

      // the text cannot be shorter than the literal characters of the pattern
      if ( (end - this.literalLength) < 0)
      {
         return false;
      }

      // if the pattern does not start with the wildcard, then attempt to
      // match the leading segment, and count those characters as done.

      // pre-load the first segment, since we know there's at least one

      segIndex = 0;
      segment = this.segments[segIndex];
      currlen = segment.length();

      if (!this.startsWithStar)
      {

         match = this.segmentMatches(text, start, segment, 0, currlen);

         if (!match)
         {
            return false;
         }

         // recalc where we are
         ++segIndex;
         offset += currlen;
      }

      // shortcut out
      if (this.segments.length == 1 && (!this.startsWithStar && !endsWithStar))
      {
         return (offset == end);
      }

      // for each of the remaining segments of the pattern.
      for (; segIndex < numSegments; ++segIndex)
      {
         // pre-marshall the vars
         segment = this.segments[segIndex];
         currlen = segment.length();

         segmentIndex = segment.indexOf('\u0000');

         // look for the point in the text where the pattern
         // either occurs, or the wildcard occurs.
         int matchLen = this.indexOfSegment(text, offset, end, segment);
         if (matchLen < 0)
         {
            return false;
         }

         offset = matchLen + segment.length();

      }

      // if pattern is left justified
      if (!this.endsWithStar && offset != end)
      {

         // check to make sure the final segment matches.
         segment = this.segments[this.segments.length - 1];
         currlen = segment.length();

         match = this.segmentMatches(text, end - currlen, segment, 0, currlen);
         if (!match)
         {
            return false;
         }
      }

      // return true iff we iterated to the last segnment and we haven't returned
      return (segIndex == numSegments);
   }


   /**
    * Finds the first occurence of a segment within a region of a string.
    *
    * @param text the text to search
    * @param ix0 the index to start searching from
    * @param ix1 the index the segment must end at or before
    * @param segment the segment to look for
    * @return the index of the segment, or -1 if it is not found in the region
    */
   private final int indexOfSegment (String text, int ix0,
         int ix1, String segment)
   {
      int ix = ix1 - segment.length();

      // '?' is held as NUL in the segment, so it is matched place by place, not with indexOf
      for (int segix = ix0; segix <= ix; segix++)
      {
         if (this.segmentMatches(text, segix, segment, 0, segment.length()))
         {
            return segix;
         }
      }
      return -1;
   }


   /**
    * Compares, using any wildcards, for the segments of the string and
    * pattern.
    *
    * @param text The text that we are matching
    * @param textidx the offset of the location of the text to start matching
    * @param pattern the segment that we are matching
    * @param patidx the offset within that segment
    * @param count the length of the region that we are doing to attempt to match
    */
   private boolean segmentMatches (String text, int textidx,
         String pattern, int patidx, int count)
   {

      while (count-- > 0)
      {
         char testChar = text.charAt(textidx++);
         char patternChar = pattern.charAt(patidx++);

         // a single char wildcard matches any character
         if (!this.exact && patternChar == '\u0000')
         {
            continue;
         }

         if (patternChar == testChar)
         {
            continue;
         }

         if (testChar == patternChar )
         {
            continue;
         }

        return false;
      }

      return true;
   }
}
