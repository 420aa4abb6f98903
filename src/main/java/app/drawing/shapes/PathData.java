package app.drawing.shapes;

import app.codec.ByteBuffer2;

import java.nio.ByteBuffer;
import java.util.TreeMap;

/**
 * The property table of a shape (the shape options of its drawing record): values by property id.
 * A simple value is a 32-bit number, and fractions such as opacities, angles and fill offsets are
 * 16.16 fixed point in it. A complex value is a block of bytes; text is stored in such a block as
 * UTF-16LE ending with a null char. A property that is not set reads as its default.
 */
public class PathData
{
    /** Flag of an entry whose value is a block of bytes. */
    private static final int COMPLEX = 1;
    /** Flag of a simple entry whose value is a 1-based index into the image table. */
    private static final int BLIP_ID = 2;

    /** The value 1.0 in 16.16 fixed point. */
    private static final int FIXED_ONE = 0x10000;

    /** Defaults of the properties that read as non-zero when not set, by property id. */
    private static final TreeMap s_defaults = new TreeMap();

    static
    {
        s_defaults.put(Short.valueOf((short) 385), Integer.valueOf(0xFFFFFF));    // fill colour: white
        s_defaults.put(Short.valueOf((short) 386), Integer.valueOf(FIXED_ONE));   // fill opacity: 1
        s_defaults.put(Short.valueOf((short) 387), Integer.valueOf(0xFFFFFF));    // fill back colour: white
        s_defaults.put(Short.valueOf((short) 388), Integer.valueOf(FIXED_ONE));   // fill back opacity: 1
        s_defaults.put(Short.valueOf((short) 443), Integer.valueOf(1));           // filled
        s_defaults.put(Short.valueOf((short) 449), Integer.valueOf(FIXED_ONE));   // line opacity: 1
        s_defaults.put(Short.valueOf((short) 508), Integer.valueOf(1));           // has a line
    }

    /** The entries that are set, by property id. */
    private final TreeMap m_entries = new TreeMap();

    public PathData()
    {
    }

    /** Sets a simple value; returns this table so that calls can be chained. */
    public PathData putInt(short id, int value)
    {
        m_entries.put(Short.valueOf(id), new Entry(value, null, 0));
        return this;
    }

    /** Sets a flag as the simple value 1 or 0; returns this table so that calls can be chained. */
    public PathData putBool(short id, boolean value)
    {
        return putInt(id, value ? 1 : 0);
    }

    /** Sets a 16.16 fixed point value, for example 0x8000 for 0.5. */
    public PathData putDouble(short id, double value)
    {
        // Math.round gives a long that is narrowed to int, so only values from -32768 up to just
        // under 32768 keep their value; 0.5 gives 32768 (0x8000).
        return putInt(id, (int) Math.round(value * FIXED_ONE));
    }

    /** Sets a 1-based index into the image table; 0 removes the property. */
    public PathData putBlipID(short id, int index)
    {
        // Index 0 means no image, so the property is removed and getInt reads its default again.
        if (index == 0)
            m_entries.remove(Short.valueOf(id));
        else
            m_entries.put(Short.valueOf(id), new Entry(index, null, BLIP_ID));
        return this;
    }

    /** Sets the text as a complex value of UTF-16 chars ending in a null char; null removes it. */
    public PathData putString(short id, String text)
    {
        if (text == null)
        {
            m_entries.remove(Short.valueOf(id));
            return this;
        }
        // Two bytes a char plus two for the null char: "ab" needs 6 bytes.
        ByteBuffer data = initByteBuffer(id, 2 * text.length() + 2);
        for (int i = 0; i < text.length(); i++)
            data.putShort((short) text.charAt(i));
        data.putShort((short) 0);
        // The position is now 2 * length + 2, so that many bytes become the value.
        return putByteBufferDirect(id, data);
    }

    /**
     * Sets a complex value to the buffer itself, not to a copy; its bytes are those from the start
     * of its array up to its position, or up to its limit when the position is 0. Returns this
     * table so that calls can be chained.
     */
    public PathData putByteBufferDirect(short id, ByteBuffer data)
    {
        // A buffer filled by relative puts is measured by its position; one filled by absolute
        // puts (position 0) is measured by its limit. An empty buffer gives length 0.
        int length = data.position() > 0 ? data.position() : data.limit();
        // The byte count is kept as the value, which is why getInt of a complex property returns
        // its length.
        m_entries.put(Short.valueOf(id), new Entry(length, data, COMPLEX));
        return this;
    }

    /**
     * A new little-endian buffer of size bytes for a complex value of the property; the caller
     * writes it and then sets it with putByteBufferDirect.
     */
    public ByteBuffer initByteBuffer(short id, int size)
    {
        return ByteBuffer2.allocate(size);
    }

    /**
     * The simple value of the property, or its default when it is not set. For a complex value it
     * is the number of bytes in the block.
     */
    public int getInt(short id)
    {
        Entry e = (Entry) m_entries.get(Short.valueOf(id));
        // A set entry wins even when it holds 0, so setting 0 overrides a non-zero default such as
        // the white fill colour.
        if (e != null)
            return e.value;
        Integer def = (Integer) s_defaults.get(Short.valueOf(id));
        // Ids with no default read as 0.
        return def != null ? def.intValue() : 0;
    }

    /** The value of a 16.16 fixed point property, for example 0.5 for 0x8000. */
    public double getDouble(short id)
    {
        return getInt(id) / (double) FIXED_ONE;
    }

    public boolean getBool(short id)
    {
        return getInt(id) != 0;
    }

    /** True when the property is set to a block of bytes. */
    public boolean isComplexValue(short id)
    {
        Entry e = (Entry) m_entries.get(Short.valueOf(id));
        return e != null && (e.flags & COMPLEX) != 0;
    }

    /** True when the property is set to an index into the image table. */
    public boolean isBlipIDValue(short id)
    {
        Entry e = (Entry) m_entries.get(Short.valueOf(id));
        return e != null && (e.flags & BLIP_ID) != 0;
    }

    /** The buffer of a complex value itself, not a copy; null when the property has none. */
    public ByteBuffer getByteBufferDirect(short id)
    {
        Entry e = (Entry) m_entries.get(Short.valueOf(id));
        return e != null ? e.data : null;
    }

    /** The text of a complex value, up to its first null char; null when the property has none. */
    public String getString(short id)
    {
        Entry e = (Entry) m_entries.get(Short.valueOf(id));
        if (e == null || e.data == null)
            return null;
        // Bytes are read from the start of the backing array, not from the buffer's position, so
        // this needs an array-backed buffer that array() can return.
        byte[] bytes = e.data.array();
        int offset = e.data.arrayOffset();
        StringBuffer text = new StringBuffer(e.value / 2);
        // An odd last byte is skipped: a length of 5 gives at most two chars.
        for (int i = 0; i + 1 < e.value; i += 2)
        {
            // Low byte first, as putString writes it.
            char ch = (char) ((bytes[offset + i] & 0xFF) | ((bytes[offset + i + 1] & 0xFF) << 8));
            if (ch == 0)
                break;
            text.append(ch);
        }
        return text.toString();
    }

    /**
     * Replaces the properties of one set (the 64 ids from first on, first a multiple of 64) with
     * those of the shape; returns this table.
     */
    public PathData copySet(ShapeSpec shape, short first)
    {
        Short from = Short.valueOf(first);
        Short to = Short.valueOf((short) (first + 64));
        // subMap excludes the upper bound, so exactly ids first to first + 63 are cleared,
        // including ids the shape does not set. For first 32704 or more the cast wraps to a
        // negative bound and subMap throws IllegalArgumentException.
        m_entries.subMap(from, to).clear();
        // Entries and their buffers are shared with the shape's table, not copied.
        m_entries.putAll(shape.properties.m_entries.subMap(from, to));
        return this;
    }

    /** Replaces all properties with those of the other table. */
    public void copy(PathData other)
    {
        m_entries.clear();
        // The other table's buffers are shared, so writing into one changes both.
        m_entries.putAll(other.m_entries);
    }

    /** The ids of the properties that are set, in ascending order. */
    public Short[] getPropertyIds()
    {
        // Ascending by signed short value, so negative ids come first.
        return (Short[]) m_entries.keySet().toArray(new Short[m_entries.size()]);
    }

    /** Removes every property, so that all read as their defaults. */
    public void clear()
    {
        m_entries.clear();
    }

    /** True for a table with the same properties set to the same values. */
    public boolean equals(Object o)
    {
        // Defaults are not taken into account: a property set to its default differs from one that
        // is not set.
        return o instanceof PathData && m_entries.equals(((PathData) o).m_entries);
    }

    public int hashCode()
    {
        // Consistent with equals, because Entry.hashCode uses only value and flags, which equal
        // entries share.
        return m_entries.hashCode();
    }

    /** One set property. */
    private static final class Entry
    {
        final int value;
        final ByteBuffer data;
        final int flags;

        Entry(int value, ByteBuffer data, int flags)
        {
            this.value = value;
            this.data = data;
            this.flags = flags;
        }

        /** Same value and flags, and for a complex value the same bytes. */
        public boolean equals(Object o)
        {
            if (!(o instanceof Entry))
                return false;
            Entry e = (Entry) o;
            if (value != e.value || flags != e.flags)
                return false;
            // Equal only when both are simple; a complex entry never equals a simple one.
            if (data == null || e.data == null)
                return data == e.data;
            // Value is the same on both sides here, so both blocks are compared over exactly that
            // many bytes from their array start.
            for (int i = 0; i < value; i++)
                if (data.array()[data.arrayOffset() + i] != e.data.array()[e.data.arrayOffset() + i])
                    return false;
            return true;
        }

        public int hashCode()
        {
            // The bytes are left out so that entries equal by content always hash alike.
            return value * 31 + flags;
        }
    }
}
