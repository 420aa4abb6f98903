package packaging;

/**
 * A relationship from a part of a package to another part: its target as the relationships part
 * gives it (relative to the source part's folder, or absolute).
 */
public class Relationship
{
	/**
	 * Kept exactly as the relationships part gives it; this class never resolves it against the
	 * source part's folder.
	 */
	private final String m_target;

	public Relationship(String target)
	{
		m_target = target;
	}

	public String getTarget()
	{
		return m_target;
	}
}
