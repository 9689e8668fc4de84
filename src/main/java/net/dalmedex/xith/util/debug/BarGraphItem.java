/*
 * Draws one row of a Swing debug bar graph in one of three styles: a centered title banner, a
 * left-aligned info strip, or a load item that shows counts, a percentage and a proportional bar.
 * The constructor fixes the style and a preferred size, and it measures the title with the style's
 * font. For load items, setData stores the counts and recomputes both ratios before the next
 * paint. paintComponent then clears the panel to white and draws the style's background, bar and
 * text.
 */
package net.dalmedex.xith.util.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class BarGraphItem extends JPanel {
    /**
     * TITLE uses the bold font with centered text, INFO uses a plain single line, and PERCENT_ITEM
     * draws a bar under up to four text lines.
     */
    public static enum Type {
        TITLE, INFO, PERCENT_ITEM
    }

    private String title;
    /**
     * Measured once by setTitle with the type's font, so that TITLE text can be centered without
     * measuring again on every paint.
     */
    private int titleWidth;
    private int titleHeight;
    private long currentLoad;
    private long totalLoad;
    /**
     * percentLoad is current/total and is shown as text, while percentRect is
     * current/totalLoadRect and sets the bar width, so the bar can use a different scale from the
     * printed percentage.
     */
    private float percentLoad;
    private long totalLoadRect;
    private float percentRect;
    private String unit = "";
    private String sub = null;

    private Type type;

    // -------
    // STYLING
    // -------
    private static final Color titleBackground = new Color(25, 25, 175);
    private static final Color titleFontColor = Color.white;
    private static final Color infoBackground = new Color(175, 175, 255);
    private static final Color infoFontColor = Color.black;
    private static final Color itemBackground = new Color(200, 180, 160);
    private static final Color itemFontColor = Color.black;

    private static final Font titleFont = new Font("Arial", Font.BOLD, 16);
    private static final Font otherFont = new Font("Georgia", Font.PLAIN, 12);

    // ------------
    // CONSTRUCTORS
    // ------------

    public BarGraphItem(String title, Type type) {
        this(title, type, null);
    }

    public BarGraphItem(String title, Type type, String unit) {
        // type has to be assigned before setTitle, because setTitle measures with getFont(), and
        // getFont() picks its font by type.
        this.type = type;
        setTitle(title);
        if (unit != null) {
            this.unit = unit;
        }

        // Every style is 980 pixels wide, and the heights are 40, 30 and 85; 85 leaves room for
        // the four item text lines at y = 20, 38, 56 and 74.
        switch (type) {
            case TITLE:
                setPreferredSize(new Dimension(980, 40));
                break;
            case INFO:
                setPreferredSize(new Dimension(980, 30));
                break;
            case PERCENT_ITEM:
                setPreferredSize(new Dimension(980, 85));
                break;
        }
    }

    @Override
    public Font getFont() {
        // Handles calls made before the constructor has assigned type by falling back to the
        // inherited font.
        if (type == null) {
            return super.getFont();
        }

        switch (type) {
            case TITLE:
                return titleFont;
            default:
                return otherFont;
        }
    }

    private void setTitle(String title) {
        this.title = title;
        FontMetrics fontMetrics = this.getFontMetrics(getFont());
        titleWidth = fontMetrics.stringWidth(title);
        titleHeight = fontMetrics.getHeight();
    }

    public void setData(long currentLoad, long totalLoad, long totalLoadRect) {
        this.currentLoad = currentLoad;
        this.totalLoad = totalLoad;
        this.totalLoadRect = totalLoadRect;
        calcPercent();
    }

    public void setSubTitle(String sub) {
        this.sub = sub;
    }

    private void calcPercent() {
        // A total of zero or less gives a ratio of 0 rather than a division by zero. For example,
        // current 500 and total 1000 give 0.5, which paints as "50.00%".
        if (totalLoad > 0) {
            percentLoad = (float) currentLoad / (float) totalLoad;
        } else {
            percentLoad = 0;
        }
        if (totalLoadRect > 0) {
            percentRect = (float) currentLoad / (float) totalLoadRect;
        } else {
            percentRect = 0;
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        Dimension dim = this.getSize();

        g.setColor(Color.white);
        g.fillRect(0, 0, dim.width, dim.height);

        switch (type) {
            case TITLE:
                this.setFont(getFont());
                g.setColor(titleBackground);
                g.fillRect(0, 0, dim.width, dim.height);
                g.setColor(titleFontColor);
                // The baseline is centered vertically: with a height of 40 and a titleHeight of
                // 19, y = (40 - 19) / 2 + 19 = 29.
                g.drawString(title, (dim.width - titleWidth) / 2,
                        ((dim.height - titleHeight) / 2) + titleHeight);
                break;
            case INFO:
                this.setFont(getFont());
                g.setColor(infoBackground);
                g.fillRect(0, 0, dim.width, dim.height);
                g.setColor(infoFontColor);
                g.drawString(title, 20, dim.height / 2);
                break;
            case PERCENT_ITEM:
                this.setFont(getFont());
                g.setColor(itemBackground);
                // The bar sits inside a 4-pixel margin, and its width scales with percentRect. On
                // a 980-pixel panel with percentRect 0.25, the width is (int)(0.25 * 972) = 243.
                g.fillRect(4, 4, (int) (percentRect * (dim.width - 8)), dim.height - 8);
                g.setColor(itemFontColor);
                g.drawString(String.format("%,d / %,d %s", currentLoad, totalLoad, unit), 20, 20);
                g.drawString(String.format("%.02f%%", percentLoad * 100), 20, 38);
                g.drawString(title, 20, 56);
                if (sub != null) {
                    g.setColor(Color.darkGray);
                    g.drawString(sub, 20, 74);
                }
                break;
        }
    }

}
