/*
 * Lets a caller start, check, move and end in-place editing of a text object's textbox through a
 * scrollable text area.
 */
package app.drawing.shapes;

import app.geometry.ImageObserver;
import R.TextObject;
import app.ui.ScrollableTextArea;
import app.ui.UiComponent;

public interface TextboxEditor
{
    void endEditTextbox( boolean flag );

    ScrollableTextArea getEditTextboxArea();

    boolean isEditTextbox( TextObject textObject );

    boolean isEditTextbox( UiComponent component );

    void setEditTextboxBounds( ImageObserver bounds );

    void startEditTextbox( TextObject textObject, ImageObserver bounds );
}
