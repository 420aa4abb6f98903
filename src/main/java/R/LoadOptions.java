package R;

import com.mirafen.CellException;

/**
 * The options a book's file is opened with: the password of an encrypted file, and the fault a
 * read of the file met before, whose cookie tells the read how to recover.
 */
public class LoadOptions
{
	private String m_password;
	private RecoverableFileException m_recoverable;

	/**
	 * A null password stands for none.
	 */
	public LoadOptions(String password)
	{
		m_password = password;
	}

	/** The password that opens an encrypted file; null for none. */
	public String getPassword()
	{
		return m_password;
	}

	/** The fault a read of the file met before; null when the file is read the first time. */
	public RecoverableFileException getRecoverableFileException()
	{
		return m_recoverable;
	}

	/**
	 * A fault in a file that a second read can get past: the cookie tells the parts read how.
	 */
	public static class RecoverableFileException extends CellException
	{
		/**
		 * The cookie is kept as given; only the reading parts give it a meaning.
		 */
		private final Object m_cookie;

		public RecoverableFileException(Object cookie)
		{
			m_cookie = cookie;
		}

		public Object getCookie()
		{
			return m_cookie;
		}
	}
}
