/*
 * Small cache of CachedLocaleObject entries keyed by object type, format locale and UI locale,
 * searched linearly. Lookups scan from the newest entry backwards, so if the same key is added
 * twice the later entry wins; a miss returns null.
 */
package app.codec;

public class FormatList
{
    public FormatList(int initial)
    {
        super();
        this.entries = new CachedLocaleObject[initial];
        this.count = 0;
    }

    public CachedLocaleObject get(int format_type, int format_locale_id, int ui_locale_id)
    {
        for (int i = this.count; i-- > 0;)
        {
            CachedLocaleObject entry = this.entries[i];
            if (entry.m_nObjType == format_type && entry.m_lcidFormat == format_locale_id && entry.m_lcidUI == ui_locale_id)
            {
                return entry;
            }
        }
        return null;
    }

    /**
     * This overload matches on the two locales only and ignores the object type, so it returns the
     * newest entry for that locale pair whatever its type.
     */
    public CachedLocaleObject get(int format_locale_id, int ui_locale_id)
    {
        for (int i = this.count; i-- > 0;)
        {
            CachedLocaleObject entry = this.entries[i];
            if (entry.m_lcidFormat == format_locale_id && entry.m_lcidUI == ui_locale_id)
            {
                return entry;
            }
        }
        return null;
    }

    public void add(CachedLocaleObject entry)
    {
        if (this.count == this.entries.length)
        {
            // The array grows by a fixed 16 slots; an initial size of 0 works, because the first
            // add grows it to 16.
            CachedLocaleObject new_list[] = new CachedLocaleObject[this.count + 16];
            for (int i = this.count; i-- > 0;)
            {
                new_list[i] = this.entries[i];
            }
            this.entries = new_list;
        }
        this.entries[this.count++] = entry;
    }
    private int count;
    private CachedLocaleObject entries[];
}
