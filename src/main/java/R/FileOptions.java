/*
 * Stores a book's file settings (code page, encryption, file type, flags) together with its
 * password state, and checks a candidate save password against a stored short hash. The copy
 * constructor always takes the file settings and either keeps or clears the password state.
 */
package R;

import app.codec.ChartPainter;
import app.codec.TextBuffer;
import app.codec.TextConverter;

/*
    File-related options of a book: code page, encryption, file type and passwords.
*/
public class FileOptions implements SheetMarker
{
	DataPointInfo book;
	int codePage;
	short encryption, fileType;
	boolean useDefaultPassword, readOnlyFlag;
	String openPassword, savePasswordUser, writePassword;
	short savePasswordHash;
    String passwordText;
	EncryptMode encryptPassword;

	FileOptions(FileOptions info, boolean resetPasswords)
	{
		book = info.book;
		codePage = info.codePage;
		encryption = info.encryption;
		fileType = info.fileType;
		useDefaultPassword = info.useDefaultPassword;

		// Clearing also drops the read-only flag and the hash and sets the encrypt mode back to
		// AUTO, the same values a new instance starts with.
		if (resetPasswords) {
			readOnlyFlag = false;
			openPassword = savePasswordUser = writePassword = passwordText = null;
			savePasswordHash = 0;
			encryptPassword = EncryptMode.AUTO;
		}
		else {
			openPassword = info.openPassword;
			readOnlyFlag = info.readOnlyFlag;
			savePasswordHash = info.savePasswordHash;
			savePasswordUser = info.savePasswordUser;
			passwordText = info.passwordText;
			writePassword = info.writePassword;
			encryptPassword = info.encryptPassword;
		}
	}

	FileOptions(DataPointInfo book)
	{
		this.book = book;
		codePage = 0;
		encryption = 0;
		fileType = 18;
		useDefaultPassword = false;
		readOnlyFlag = false;
		savePasswordHash = 0;
		savePasswordUser = null;
		encryptPassword = EncryptMode.AUTO;
	}

	public final int getCodePage()
	{
		return codePage;
	}

	public final short getEncryption()
	{
		return encryption;
	}

	public short getFileType()
	{
		return fileType;
	}

	public String getOpenPassword()
	{
		return openPassword;
	}

	public String getSavePasswordUser()
	{
		return savePasswordUser;
	}

	public boolean testSavePassword(String password)
	{
		boolean fSuccess;

		// A zero hash means no save password is set, so any input passes without being converted.
		if (savePasswordHash==0)
			fSuccess = true;
		else {
			TextConverter tc = ChartPainter.getTextConverter(book.getGroup());
			TextBuffer src = new TextBuffer(password);
			// Two bytes are reserved per character; fromUnicode fills the buffer using the
			// converter for the book's group, and the value it returns goes to encryptPassword
			// with that buffer.
			byte[] dest = new byte[password.length()*2];
			// Password bytes come from the locale's text converter
			fSuccess = BorrowedRef.encryptPassword(dest, tc.fromUnicode(dest, src, 0, src.m_nLength), true)==savePasswordHash;
		}
		return fSuccess;
	}
}
