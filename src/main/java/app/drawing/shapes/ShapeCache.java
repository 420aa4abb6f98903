package app.drawing.shapes;

import app.codec.Guid;
import app.codec.LocaleContext;
import app.geometry.FillFormatHolder;

/**
 * The pattern pictures of a drawing group, made from the pattern resources when first asked for.
 * A pattern fill keeps its picture in the group's image table; the picture is found again by its
 * slot here or by its GUID, which FillFormatHolder.s_guids keeps the same for every group.
 */
public class ShapeCache
{
	/** The number of patterns: codes 2 to 0x31. */
	private static final int PATTERN_COUNT = 0x30;

	private final LocaleContext m_group;
	private final BlobResource[] m_patterns = new BlobResource[PATTERN_COUNT];

	public ShapeCache(LocaleContext group)
	{
		m_group = group;
	}

	/** The picture and name of the pattern in the slot. */
	public BlobResource getPattern(int index)
	{
		// Made once per slot; the index must be 0 to 0x2F.
		if (m_patterns[index] == null)
			m_patterns[index] = new BlobResource(m_group, index, getGuid(index), 0);
		return m_patterns[index];
	}

	/** The picture of a texture or pattern fill by its GUID (as a chart's fill keeps it). */
	public BlobResource getTexture(Guid guid)
	{
		int index = getPatternIndex(guid);
		// A GUID that matches no pattern falls back to slot 0.
		return getPattern(index < 0 ? 0 : index);
	}

	/** The slot of the pattern picture with the GUID, or -1 when it is none of them. */
	public int getPatternIndex(Guid guid)
	{
		for (int i = 0; i < PATTERN_COUNT; i++)
		{
			if (getGuid(i).equals(guid))
				return i;
		}
		return -1;
	}

	/**
	 * Synchronized and static, so the GUID array is made only once and every group and cache gets
	 * the same GUID for a slot.
	 */
	private static synchronized Guid getGuid(int index)
	{
		if (FillFormatHolder.s_guids == null)
		{
			FillFormatHolder.s_guids = new Guid[PATTERN_COUNT];
			for (int i = 0; i < PATTERN_COUNT; i++)
				FillFormatHolder.s_guids[i] = Guid.createRandom();
		}
		return FillFormatHolder.s_guids[index];
	}
}
