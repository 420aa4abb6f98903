package app.codec;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of objects that are their own keys: get finds the cached object equal to a key object
 * (which may be of another class that compares equal to it), add keeps an object. When it holds
 * more than its limit, the object used longest ago is dropped.
 */
public class ObjectCache
{
	/** The number of objects kept. */
	private static final int LIMIT = 256;

	/**
	 * Access order (true) moves an entry to the newest end on get, so the eldest entry is the one
	 * used longest ago.
	 */
	private final LinkedHashMap m_objects = new LinkedHashMap(16, 0.75f, true)
	{
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			// Checked after each put: adding a 257th object drops the least recently used one.
			return size() > LIMIT;
		}
	};

	/** A cache for objects used in the group; the owner keeps one per group it works in. */
	public ObjectCache(LocaleContext group)
	{
	}

	/** The cached object equal to key, or null. */
	public synchronized Object get(Object key)
	{
		return m_objects.get(key);
	}

	/** Keeps the object, replacing an equal one. */
	public synchronized void add(Object object)
	{
		// The object is both key and value, so get returns this stored object, not the key passed
		// in.
		m_objects.put(object, object);
	}

	/** Drops every object. */
	public synchronized void destroy()
	{
		m_objects.clear();
	}
}
