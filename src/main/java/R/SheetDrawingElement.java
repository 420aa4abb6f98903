/*
 * createObject builds a DrawingGroup for the sheet's drawing client inside the book's drawing
 * group, marks it transient on chart sheets, and adds it to that group before returning it.
 * getOwner reports the sheet's drawing client as the owner.
 */
package R;

import app.codec.DstCopyProvider;
import app.codec.DstCopyable;
import app.codec.LazyObjectElement;
import app.drawing.shapes.ShapeOwner;

class SheetDrawingElement extends LazyObjectElement {
    protected DstCopyProvider createObject() {
        ShapeOwner drawingGroup = sheet.m_book.getDrawingGroupImpl();
        DrawingGroup drawing = new DrawingGroup(sheet.getDrawingClient(), drawingGroup);
        if (sheet.isChartSheet())
            drawing.setTransient(true);
        // Adding the drawing before returning it means the book's drawing group already holds it
        // when the caller gets it.
        drawingGroup.addDrawing(drawing);
        return drawing;
    }
    protected DstCopyable getOwner()
    {
        return sheet.getDrawingClient();
    }
    private final Sheet sheet;
    SheetDrawingElement(Sheet sheet) {
        this.sheet = sheet;
    }
}
