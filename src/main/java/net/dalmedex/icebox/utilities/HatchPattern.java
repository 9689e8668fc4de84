package net.dalmedex.icebox.utilities;

import java.awt.image.BufferedImage;

/**
 * A pattern drawn over a filled colour image, such as hatching lines. Patterns that print the
 * same (toString) share a cached image.
 */
public interface HatchPattern {

    /**
     * Draws the pattern over the whole image.
     */
    public void drawPattern(BufferedImage image);
}
