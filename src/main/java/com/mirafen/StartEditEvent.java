package com.mirafen;

import app.codec.TextBuffer;

/**
	Indicates that an action on a cell editor has occurred
*/

public class StartEditEvent extends java.util.EventObject {
	private TextBuffer editor;
	private boolean canceled = false;
	
	StartEditEvent(View source, TextBuffer est) {
		super(source);
		editor = est;
	}

	/**  
		Get the string that will be used to initialise the editor
		@see #setEditString
	*/
	public String getEditString() {
		// Reads the editor buffer itself, so it reflects any change made by setEditString.
		return editor.toString();
	}
	
	/**  
		Get the flag that indicates if editor should be started.
		@see #setCanceled
	*/
	public boolean isCanceled() {
		return canceled;
	}
	
	/**  
		Set the flag that indicates if editor should be started
		@see #isCanceled
	*/
	public void setCanceled(boolean b) {
		canceled = b;
	}

	/**  
		Set the edit string that will be used to initialise the current editor
		@see #getEditString
	*/
	public void setEditString (String value) {
		// Reinitializes the editor's buffer in place, so the new text is what the editor starts
		// with.
		editor.init(value);

	}
}
