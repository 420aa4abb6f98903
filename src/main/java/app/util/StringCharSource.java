/*
 * Feeds a string one char at a time, returning char 0 once it is exhausted; restart rewinds to the
 * start, and release only lowers the reference count.
 */
package app.util;

import java.io.IOException;

public class StringCharSource extends DataPointLabelInfo {
    private String text;
    private int position;
    private int length;
  
    public char getNextChar() {
        if(position >= length)
            return (char) 0;
        else
            return text.charAt(position++);
    }

    public void restart() { position = 0; }

    public StringCharSource(String text) {
        this.text = text;
        this.position = 0;
        this.length = text.length();
    }

    protected int refCount = 1;
    public int addRef() {
        return ++refCount;
    }
    public int release() throws IOException {
        return --refCount;
    }
    
}
