package com.mirafen;

import app.codec.TextBuffer;

/**
	Indicates that a cell failed its creation rule or validation.
*/
public class ValidationFailedEvent extends java.util.EventObject {
	TextBuffer entryText;
int sheet;
int row;
int col;
TextBuffer messageText;

	/** Indicates that validation has failed */
	public static final short eFail = 0;			
	
	/** Indicates that there was a validation rule and a message should be shown 
		before failing.
	*/
	public static final short eShowErrorAndFail = 1;
	
	/** Indicates that any validation rule should be ignored */
	public static final short eIgnoreValidationRule = 2;
	
	/** Indicates that the entry failed its validation rule, 
		but the entry cell should still not accept the entry (return false data).
	*/
	public static final short eRetry = 3;	
	/**
	 * Holds one of eFail, eShowErrorAndFail, eIgnoreValidationRule or eRetry; setAction keeps it
	 * within 0 to 3.
	 */
	short action;
	
	/**
	 * The text buffers are kept rather than copied, so setEntry and setMessage change the text
	 * that the control later uses.
	 */
	ValidationFailedEvent(View source, TextBuffer est, int sheet, int row, int col, TextBuffer mes, short action) {
		super(source);
		this.entryText = est;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		messageText = mes;
		this.action = action;
	}
	
	/**
		Get the action that will be taken if the creation rule or validation has failed
		@see #setAction
	*/
	public short getAction() {
		return action;
	}
	
	/**
		Get the column number of the failing cell
	*/
	public int getCol() {
		return col;
	}
	
	/**
		Get the failing cell entry string
	*/
	public String getEntry() {
		return entryText.toString();
	}
	
	/**
		Get the message that will be displayed if the creation rule or validation has failed
		@see #setMessage
	*/
	public String getMessage() {
		return messageText.toString();
	}
	
	/**
		Get the row number of the failing cell
	*/
	public int getRow() {
		return row;
	}
	
	/**
		Get the sheet of the failing cell
	*/
	public int getSheet() {
		return sheet;
	}
	
	/**
		Set the action that will be taken if validation has failed
		@see #getAction
	*/
	public void setAction(short action) throws CellException {
		// Accepts exactly the four action constants, 0 to 3. Any other value throws CellException
		// and leaves the action unchanged.
		if (action >= 0 && action <= 3)
			this.action = action;
		else
			throw new CellException((short)2);
	}
	
	/**
		Set the entry string that will be used by the control
	*/
	public void setEntry(String s) {
		entryText.init(s);
	}
	
	/**
		Set the message that will be displayed if the creation rule or validation has failed
		@see #getMessage
	*/
	public void setMessage(String s) {
		messageText.init(s);
	}
}
