package com.dalmedex.icebox.PlotImage;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationTextMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

/**
 * Contains helper methods for Graphics2D images to PDFBox output compatibility.
 * <p/>
 */
public class PDFBoxUtilities {

    /**
     * Default font for the paragraph, wrapping, underline and arrow overloads.
     */
    public static final PDFont FONT = PDType1Font.HELVETICA;

    public static final float FONT_SIZE = 8;

    /**
     * PDF points per inch.
     */
    public static final float INCH = 72;

    public static final PDColor black = new PDColor(new float[]{0,0,0}, PDDeviceRGB.INSTANCE);

    public static Logger logger = Logger.getLogger(PDFBoxUtilities.class);

    /**
     * draw a line from the start to end position.
     *
     * @param contentStream
     * @param xStart
     * @param yStart
     * @param xEnd
     * @param yEnd
     * @throws IOException
     */
    public static void drawLine(PDPageContentStream contentStream, float xStart, float yStart, float xEnd, float yEnd) throws IOException {

        // Only builds a path segment; nothing shows until the caller strokes the path.
        contentStream.moveTo(xStart, yStart);
        contentStream.lineTo(xEnd, yEnd);
    }

    public static void drawLine(PDPageContentStream contentStream, Color color, float width, float xStart, float yStart, float xEnd, float yEnd) throws IOException {
        // Color and width stay set on the stream for later operations.
        contentStream.setStrokingColor(color);
        contentStream.setLineWidth(width);
        drawLine(contentStream, xStart, yStart, xEnd, yEnd);
    }

    /**
     * draw simple text to the output stream
     *
     * @param contentStream
     * @param text
     * @param fontType
     * @param fontSize
     * @param xStart
     * @param yStart
     * @throws IOException
     */
    public static void drawText(PDPageContentStream contentStream, String text, PDType1Font fontType, float fontSize, float xStart, float yStart) throws IOException {
        // Each call opens its own text object, so x and y are page coordinates under the current
        // transform, not offsets from earlier text.
        contentStream.beginText();
        contentStream.setFont(fontType, fontSize);
        contentStream.newLineAtOffset(xStart, yStart);
        contentStream.showText(text);
        contentStream.endText();
    }

    /**
     * takes a 2d array and writes a simple text based table to the output stream.
     *
     * @param contentStream the output stream
     * @param xTotal        the available width for the table
     * @param xStart        the start of the table, the left side
     * @param yStart        the y value of the table
     * @param cellWidth     the width of a single cell
     * @param cellHeight    the height of a single cell
     * @param fontType      font type
     * @param fontSize      font size
     * @param drawLinesX    draw lines around columns
     * @param drawLinesY    draw lines around rows
     * @param table         the 2dimensional table values as a String
     */
    public static void drawTable(PDPageContentStream contentStream, float xTotal, float xStart, float yStart, float cellWidth, float cellHeight, PDType1Font fontType,
                                 int fontSize, boolean drawLinesX, boolean drawLinesY, String[][] table) {

        // Needs at least one row, because table[0] fails on an empty array. The column count comes
        // from the first row only.
        final int rows = table.length;
        final int cols = table[0].length;
        final float tableHeight = cellHeight * (float) rows;

        try {

            //draw the rows
            if (drawLinesY) {
                float nextY = yStart;
                // Draws rows + 1 horizontal lines, going down from yStart one cell height apart.
                for (int i = 0; i <= rows; i++) {
                    contentStream.drawLine(xStart, nextY, xStart + xTotal, nextY);
                    nextY -= cellHeight;
                }
            }

            //draw the columns
            if (drawLinesX) {
                float nextX = xStart;
                // Draws cols + 1 vertical lines over the full table height, spaced by cellWidth
                // alone.
                for (int i = 0; i <= cols; i++) {
                    contentStream.drawLine(nextX, yStart, nextX, yStart - tableHeight);
                    nextX += cellWidth;
                }
            }

            //Fill text
            contentStream.setFont(fontType, fontSize);

            //add some padding
            float nextTextY = yStart - 15;
            // Text starts 15 points right of and below each cell's top-left corner.
            float nextTextX = xStart + 15;
            for (int i = 0; i < table.length; i++) {
                // Each row uses its own length here, unlike the grid lines.
                for (int j = 0; j < table[i].length; j++) {
                    String text = table[i][j];
                    contentStream.beginText();
                    //top left
                    contentStream.moveTextPositionByAmount(nextTextX, nextTextY);
                    contentStream.drawString(text);
                    contentStream.endText();
                    nextTextX += cellWidth;
                }
                nextTextY -= cellHeight;
                nextTextX = xStart + 15;
            }
        } catch (IOException e) {
            // Unlike the other helpers, I/O errors here are logged and not thrown.
            logger.error(e);
        }
    }

    public static void addParagraph(PDPageContentStream contentStream, float width, float startX, float startY,
                                    String text) throws IOException {
        // Wraps with the default font and size, without justification.
        addParagraph(contentStream, width, startX, startY, text, false, FONT, FONT_SIZE);
    }

    public static void addParagraph(PDPageContentStream contentStream, float width, float startX, float startY, String text, boolean justify, PDFont font, float fontSize) throws IOException {
        // Wraps the text to the width first, then draws the lines.
        List<String> lines = parseLines(text, width, font, fontSize);
        addParagraph(contentStream, width, startX, startY, lines, justify, font, fontSize);
    }

    public static void addParagraph(PDPageContentStream contentStream, float width, float startX, float startY,
                                    List<String> text) throws IOException {
        addParagraph(contentStream, width, startX, startY, text, false, FONT, FONT_SIZE);
    }

    /**
     * Draws lines downward from startY, each 1.5 x fontSize below the last; at size 8 that is 12
     * points. Keep this factor in step with getTextBoxHeight.
     */
    public static void addParagraph(PDPageContentStream contentStream, float width, float startX, float startY, List<String> text, boolean justify, PDFont font, float fontSize) throws IOException {
        contentStream.beginText();
        contentStream.setFont(font, fontSize);
        contentStream.newLineAtOffset(startX, startY);
        for (String line : text) {
            float charSpacing = 0;
            // Justification spreads leftover width over the gaps between characters. Width 200,
            // text 180 points and 11 characters give 20 / 10 = 2 points per gap.
            if (justify && line.length() > 1) {
                // Font widths are in thousandths of the font size: 5000 units at size 8 is 40
                // points.
                float size = (fontSize * font.getStringWidth(line) / 1000);
                float free = width - size;
                // The last line is left unjustified. It is recognised by equal text, not by
                // position.
                if (free > 0 && !text.get(text.size() - 1).equals(line)) {
                    charSpacing = free / (line.length() - 1);
                }
            }
            // Set on every line so one line's justification does not carry into the next.
            contentStream.setCharacterSpacing(charSpacing);


            contentStream.showText(line);

            float verticalOffset = -1.5f * fontSize;

            contentStream.newLineAtOffset(0, verticalOffset);
        }
        contentStream.endText();
    }

    public static List<String> parseLines(String text, float width) throws IOException {
        return parseLines(text, width, FONT, FONT_SIZE);
    }

    /**
     * Greedy word wrap at spaces. A single word wider than the width still gets a line of its own.
     * Empty text gives an empty list, and the rest after each break is trimmed.
     */
    public static List<String> parseLines(String text, float width, PDFont font, float fontSize) throws IOException {
        List<String> lines = new ArrayList<String>();
        int lastSpace = -1;
        while (text.length() > 0) {
            int spaceIndex = text.indexOf(' ', lastSpace + 1);
            if (spaceIndex < 0) {
                spaceIndex = text.length();
            }
            String subString = text.substring(0, spaceIndex);
            float size = (fontSize * font.getStringWidth(subString) / 1000);

            // Break at the last space that still fit.
            if (size > width) {
                // No earlier space fit, so the whole word is taken.
                if (lastSpace < 0) {
                    lastSpace = spaceIndex;
                }
                subString = text.substring(0, lastSpace);
                lines.add(subString);
                text = text.substring(lastSpace).trim();
                lastSpace = -1;
            } else {
                // The end is reached and it fits, so the rest is the final line.
                if (spaceIndex == text.length()) {
                    lines.add(text);
                    text = "";
                } else {
                    lastSpace = spaceIndex;
                }
            }
        }
        return lines;
    }

    public static float getTextBoxHeight(List<String> text, float width) throws IOException {
        return getTextBoxHeight(text, width, FONT, FONT_SIZE);
    }

    /**
     * Calculate the size of a some text
     *
     * @param text
     * @param width
     * @param font
     * @param fontSize
     * @return
     * @throws IOException
     */
    public static float getTextBoxHeight(List<String> text, float width, PDFont font, float fontSize) throws IOException {
        // Uses the same 1.5 x fontSize spacing as addParagraph; three lines at size 8 give 36
        // points. Width and font do not affect the result.
        return text.size() * (fontSize * 1.5f);
    }

    /**
     * Draw text that is underlined.
     *
     * @param contentStream
     * @param page
     * @param text
     * @param x
     * @param y
     */
    public static void drawUnderlinedText(PDPageContentStream contentStream, PDPage page, String text, float x, float y) throws IOException {
        drawUnderlinedText(contentStream, FONT, FONT_SIZE, page, text, x, y);
    }

    /**
     * Draw text that is underlined.
     *
     * @param contentStream
     * @param page
     * @param text
     * @param x
     * @param y
     */
    public static void drawUnderlinedText(PDPageContentStream contentStream, PDFont font, float fontSize, PDPage page,
                                          String text, float x, float y) throws IOException {

        contentStream.beginText();
        contentStream.setFont(font, fontSize);
        contentStream.newLineAtOffset(x, y);
        contentStream.showText(text);

        // The underline is a page annotation added to the page's list, not drawn into the content
        // stream.
        List<PDAnnotation> annotations = page.getAnnotations();

        PDBorderStyleDictionary borderULine = new PDBorderStyleDictionary();
        borderULine.setStyle(PDBorderStyleDictionary.STYLE_UNDERLINE);
        borderULine.setWidth(1);
        PDAnnotationTextMarkup txtMark = new PDAnnotationTextMarkup(PDAnnotationTextMarkup.SUB_TYPE_UNDERLINE);
        txtMark.setColor(black);

        //QuadPoints is array of x,y coordinates (8 numbers per word/words)
        //Each 8 numbers to highlight/underline/etc encompasses a rectangle area on page
        float width = ((font.getStringWidth(text) / 1000) * fontSize);
        PDRectangle position = new PDRectangle();
        position.setLowerLeftX(x);
        position.setLowerLeftY(y);
        position.setUpperRightX(x + width);
        // A rectangle from the baseline up one font size.
        position.setUpperRightY(y + fontSize);
        txtMark.setRectangle(position);

        // The quad is the rectangle shifted 2 points down, a band the width and height of the
        // text, in the order upper-left, upper-right, lower-left, lower-right.
        float[] quads = new float[8];
        quads[0] = position.getLowerLeftX(); //x1
        quads[1] = position.getUpperRightY() - 2;  //y1
        quads[2] = position.getUpperRightX(); //x2
        quads[3] = quads[1];  //y2
        quads[4] = quads[0]; //x3
        quads[5] = position.getLowerLeftY() - 2; //y3
        quads[6] = quads[2]; //x4
        quads[7] = quads[5]; //y4
        txtMark.setQuadPoints(quads);

        txtMark.setContents("Highlighted since it's important");
        annotations.add(txtMark);

        contentStream.endText();
    }

    /**
     * Draw text with a line arrow annotation
     *
     * @param contentStream
     * @param page
     * @param text
     * @param startX
     * @param startY
     * @param endX
     * @param endY
     * @param borderWidth
     */
    public static void drawArrowAnnotation(PDPageContentStream contentStream, PDPage page, String text, float startX, float startY, float endX, float endY, float borderWidth) throws IOException {
        // Dashed line style by default.
        drawArrowAnnotation(contentStream, FONT, FONT_SIZE, page, text, startX, startY, endX, endY, borderWidth, PDBorderStyleDictionary.STYLE_DASHED);
    }

    public static void drawArrowAnnotation(PDPageContentStream contentStream, PDFont font, float fontSize, PDPage page, String text, float startX, float startY, float endX, float endY, float borderWidth, String lineStyle) throws IOException {
        contentStream.beginText();
        contentStream.setFont(font, fontSize);
        // The text sits at the arrow's end point.
        contentStream.newLineAtOffset(endX, endY);
        contentStream.showText(text);

        List<PDAnnotation> annotations = page.getAnnotations();

        PDAnnotationLine ln = new PDAnnotationLine();
        // Open arrowhead at the end point; the start gets no ending style.
        ln.setEndPointEndingStyle(PDAnnotationLine.LE_OPEN_ARROW);

        // The rectangle runs from the start point to the end point as given.
        PDRectangle position = new PDRectangle();
        position.setLowerLeftX(startX);
        position.setLowerLeftY(startY);
        position.setUpperRightX(endX);
        position.setUpperRightY(endY);
        ln.setRectangle(position);

        //2 end points, (x1,y1) and (x2,y2)
        float[] linePts = new float[4];
        linePts[0] = startX;
        linePts[1] = startY;
        linePts[2] = endX;
        linePts[3] = endY;
        ln.setLine(linePts);

        PDBorderStyleDictionary dashedBorderLine = new PDBorderStyleDictionary();
        dashedBorderLine.setWidth(borderWidth);
        dashedBorderLine.setStyle(lineStyle);
        ln.setBorderStyle(dashedBorderLine);

        ln.setColor(black);

        annotations.add(ln);
        contentStream.endText();
    }
}
