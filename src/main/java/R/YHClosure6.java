/*
 * createObject builds a DrawingObject for the sheet's drawing client inside the book's drawing
 * group, marks it transient on chart sheets, and adds it to that group before returning it.
 * getClient reports the sheet's drawing client.
 */
package R;

import app.codec.DataObject;
import app.codec.DstCopyable;
import app.codec.Series;
import app.drawing.shapes.DrawingGroup;

class YHClosure6 extends Series {
    protected DataObject createObject() {
        DrawingGroup drawingGroup = sheet.m_book.getDrawingGroupImpl();
        DrawingObject drawing = new DrawingObject(sheet.getDrawingClient(), drawingGroup);
        if (sheet.isChartSheet())
            drawing.setTransient(true);
        // Adding the drawing before returning it means the book's drawing group already holds it
        // when the caller gets it.
        drawingGroup.addDrawing(drawing);
        return drawing;
    }
    protected DstCopyable getClient()
    {
        return sheet.getDrawingClient();
    }
    private final Sheet sheet;
    YHClosure6(Sheet sheet) {
        this.sheet = sheet;
    }
}
