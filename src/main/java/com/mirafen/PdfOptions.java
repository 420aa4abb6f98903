package com.mirafen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * Configuration of PDF output produced by {@link PdfPrinterJob}.
  */
public final class PdfOptions {

    /**
      * Return the default locations to search for fonts.
      *
      * @return
      *     A list of paths of directories on the host operating system.
      */
    public List getDefaultFontDirectories() {
        // PdfPrinterJob uses these only when getFontDirectories returns null.
        return ClipboardHelper.getFontDirectories();
    }

    /**
      * Return whether the fonts should be embedded in the output file.
      *
      * @return
      *     The value of the property.
      */
    public boolean getEmbedFonts() {
        return embedFonts;
    }

    /**
      * Return the locations to search for fonts.
      *
      * @return
      *     A list of paths of directories on the host operating system,
      *     or null if none have been set.
      */
    public List getFontDirectories() {
        // A copy is returned, so changes to the list do not alter these options. Null means the
        // default directories are used instead.
        return fontDirectories == null ? null : new ArrayList(fontDirectories);
    }

    /**
      * Return the encodings of the fonts to search for.
      *
      * @return
      *     A map of font name to font encoding.  The default encoding is used for
      *     any name not in the map.
      */
    public Map getFontEncodings() {
        // Returns a copy or null. With null, every mapped font gets the Identity-H encoding.
        return fontEncodings == null ? null : new HashMap(fontEncodings);
    }

    private int precision = 1;

    /**
      * Value returned by {@link #getEmbedFonts}.
      */
    private boolean embedFonts = true;

    /**
      * Value returned by {@link #getFontDirectories}.
      */
    private List fontDirectories = null;

    /**
      * Value returned by {@link #getFontEncodings}.
      */
    private Map fontEncodings = null;
}
