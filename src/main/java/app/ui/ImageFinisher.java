package app.ui;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Waits until an image made from data is fully loaded, so that it can be drawn at once.
 */
public class ImageFinisher {
  /**
   * The canvas is only the component the tracker needs; every image goes under id 0.
   */
  private final MediaTracker tracker = new MediaTracker(new Canvas());

  /** The image once it is loaded; null for a null image or one that failed to load. */
  public Image finishIt(Image image) {
    if (image == null) {
      return null;
    }
    tracker.addImage(image, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException e) {
      // Keeps the interrupt for the caller; the image may then be returned before it finished
      // loading.
      Thread.currentThread().interrupt();
    }
    boolean failed = tracker.isErrorID(0);
    // Removed so the tracker doesn't keep the image past this call.
    tracker.removeImage(image, 0);
    return failed ? null : image;
  }
}
