package com.dalmedex.icebox.PlotImage;

/**
 * A class containing utilities for converting PDF sized to points or mm
 * <p/>
 */
public class PDFSizeUtilities {

    public static final float INCH = 72;

    public PDFSizeUtilities() {

    }

    /**
     * Converts a float value in PDF points to a float value in MM
     *
     * @param points
     * @return
     */
    public static float pointsToMM(float points) {
        // Divides by about 2.835 points per mm, so 72 points is about 25.4 mm.
        return points / (0.03937008f * INCH);
    }

    /**
     * Converts a float value in MM to a float value in PDF points
     *
     * @param mm
     * @return
     */
    public static float mmToPoints(float mm) {
        // 10 mm gives about 28.35 points.
        return mm * (0.03937008f * INCH);
    }

}
