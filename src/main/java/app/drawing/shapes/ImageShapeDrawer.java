/*
 * Draws a picture shape's image into the shape's rectangle, and crops it when the shape reports a
 * crop placement.
 */
package app.drawing.shapes;

import app.geometry.ImageObserver;

public class ImageShapeDrawer extends ShapePainter {
    ImageShapeDrawer(ShapeOwner sc) {
        super(sc);
    }

    void drawCroppedImage(ShapeGraphics wnd, ShapeView css) {
        PictureShape shape = (PictureShape) css.getShape();

        if (shape.hasImage()) {
            PictureData ipb = shape.getImageObj();

            if (ipb == null) {
                return;
            }

            ImageSource ip = ipb.getImageAdapter(css.getDrawingAdapter());
            ImageObserver dr = css.getRC();

            // When this fills cropRect and returns true, the image is drawn into cropRect while
            // the clip, set to the shape rectangle, bounds what appears. Saving and restoring the
            // clip leaves the caller's clip unchanged.
            if (shape.calculateNoCropRect(dr, cropRect)) {
                wnd.saveClip();
                wnd.clip(dr);
                wnd.drawImage(ip, cropRect);
                wnd.restoreClip();
            } else {
                wnd.drawImage(ip, dr);
            }
        }
    }

    /**
     * Reused on every call and overwritten by calculateNoCropRect.
     */
    private ImageObserver cropRect = new ImageObserver();
}
