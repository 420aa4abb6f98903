/*
 * A drawing context that keeps its own ShapePen and FillFormat. When given one of these types, it
 * loads the settings into the instance it holds and makes that the current pen or brush. Other pen
 * and brush types go to the base class.
 */
package app.drawing.shapes;

import app.geometry.Brush;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.Pen;

public abstract class ShapeGraphics extends DrawingContext {
    public abstract void drawImage(ImageSource imageAdapter, ImageObserver r);
    public abstract void drawShape(Shape3 shapei, ImageObserver worldBounds);
    public abstract void fillShape(Shape3 shapei, ImageObserver worldBounds);

    public void setPen(Pen pen) {
        // The cast selects the ShapePen overload at compile time; without it, this method would
        // call itself.
        if (pen instanceof ShapePen)
            setPen((ShapePen) pen);
        else
            super.setPen(pen);
    }
    public void setPen(ShapePen pen) {
        // Loads the caller's settings into the held pen2 and makes pen2 current, rather than
        // keeping the caller's object.
        pen2.copy(pen);
        this.pen = pen2;
    }

    public void setFill(Brush brush) {
        if (brush instanceof FillFormat)
            setFill((FillFormat) brush);
        else
            super.setFill(brush);
    }
    public void setFill(FillFormat ff) {
        fill2.copy(ff);
        brush = fill2;
    }

    private ShapePen pen2 = new ShapePen();
    private FillFormat fill2 = new FillFormat();
}
