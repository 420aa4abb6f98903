/*
 * A copyable model object holding one string; a copy is made by creating an empty holder and then
 * taking the source's text.
 */
package R;

import app.codec.ModelBase;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;

class TextHolder
    extends ModelBase
{

    TextHolder()
    {
    }

    public Copyable newInstance(CopyContext copyinfo)
    {
        return new TextHolder();
    }

    public void copy(CopySource source, CopyContext copyinfo)
    {
        TextHolder th = (TextHolder)source;
        setText(th.text);
    }

    void setText(String s)
    {
        text = s;
    }

    String text;
}
