/*
 * Paints a group shape by walking its child views as a linked list from first to last and handing
 * each child to that child's own painter. A group adds no overlay or underlay of its own.
 */
package app.drawing.shapes;

public class ShapeGroupPainter extends ShapePainter
{
    ShapeGroupPainter( Shape shape )
    {
        super( shape );
    }

    @Override
    void paintContent( ShapeGraphics graphics, ShapeView view )
    {
        final GroupShapeView group = ( GroupShapeView ) view;
        ShapeView child = group.getFirstShapeView();
        while( child != null )
        {
            child.getShapePainter().paint( graphics, child );
            child = child.getNext();
        }
    }

    @Override
    void paintOverlay( ShapeGraphics graphics, ShapeView view )
    {
    }

    @Override
    void paintUnderlay( ShapeGraphics graphics, ShapeView view )
    {
    }
}
