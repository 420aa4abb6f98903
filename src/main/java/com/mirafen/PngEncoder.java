package com.mirafen;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Encodes an AWT image as PNG bytes.
 */
public class PngEncoder {
    /**
     * Returns the PNG bytes of the image, or null when the image has no size yet or cannot be
     * encoded.
     */
    public byte[] encodePNG(Image image) {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // With a null observer, an image still loading reports -1, so it gives null rather
            // than an empty PNG.
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            if (w <= 0 || h <= 0) {
                return null;
            }
            // ARGB keeps the transparency of the source image.
            buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // write returns false when no installed writer can encode the image.
            if (!ImageIO.write(buffered, "png", out)) {
                return null;
            }
        } catch (IOException e) {
            // Encoding errors give null, the same as an image with no writer.
            return null;
        }
        return out.toByteArray();
    }
}
