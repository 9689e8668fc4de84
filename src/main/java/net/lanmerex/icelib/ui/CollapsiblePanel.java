/*
 * Shows a top component next to a small square button; when expanded, it also shows a bottom
 * component below, spanning the full width. A flag decides which layout buildPanel builds.
 * buildPanel removes everything and re-adds the parts for the current state. The plus button sets
 * the flag to true and the minus button sets it to false, and both rebuild. Subclasses use the
 * protected constructor, assign top and bottom, then call buildPanel themselves.
 */
package net.lanmerex.icelib.ui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Creates a panel which allows for collapsing/expanding. Functionally the panel expects a top and
 * bottom. When expanded, the "bottom" is added below the top. When collapsed, only the top is
 * shown.
 * <P>
 * Does not expect or use a resize handlers to update the width of the panel.
 */
public class CollapsiblePanel extends JPanel
{
    /**
     * Panels start collapsed, so only the top and the plus button appear at first.
     */
    private boolean expanded = false;
    private CollapseButton collaseButton = new CollapseButton();
    private ExpandButton expandButton = new ExpandButton();
    private BasicStroke buttonStroke = new BasicStroke(2);
    private int buttonSize = 16;
    /**
     * 16 / 4 = 4, so in a 16-pixel button each drawn line runs from pixel 4 to pixel 12.
     */
    private int buttonLineIndent = buttonSize / 4;

    protected Component top;
    protected Component bottom;

    protected CollapsiblePanel()
    {
        super();
    }

    public CollapsiblePanel(Component top, Component bottom)
    {
        super();
        this.top = top;
        this.bottom = bottom;
        buildPanel();
    }

    protected void buildPanel()
    {
        // Clears the panel first, so switching state does not leave the other button or a stale
        // bottom component behind.
        removeAll();

        this.collaseButton.setBackground(this.getBackground());
        this.expandButton.setBackground(this.getBackground());

        if (this.expanded)
        {
            buildExpandedPanel();
        }
        else
        {
            buildCollaspedPanel();
        }

        this.revalidate();
        this.repaint();
    }

    private void buildExpandedPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Columns are the 16-pixel button, a 5-pixel gap, and the content, which is at least 330
        // wide and is the only column that takes extra width.
        int[] columnMap = { buttonSize, 5, 330 };
        int[] rowMap = { buttonSize, 0, 0 };
        double[] columnWeights = { 0, 0, 1.0 };
        // Only the bottom row has weight, so any extra height goes to the bottom component.
        double[] rowWeights = { 0, 0, 1.0 };

        gbl.columnWeights = columnWeights;
        gbl.rowWeights = rowWeights;
        gbl.rowHeights = rowMap;
        gbl.columnWidths = columnMap;
        this.setLayout(gbl);

        // Add the panel top//
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        // The top spans rows 0 and 1 of the content column and keeps its natural size.
        this.add(top, gbc);

        // Add the collapse button //
        gbc.gridx = 0;
        gbc.gridheight = 2;
        this.add(collaseButton, gbc);

        // Add the panel bottom //
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        // The bottom spans all three columns and fills its cell in both directions.
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(bottom, gbc);
    }

    private void buildCollaspedPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        int[] columnMap = { buttonSize, 5, 330 };
        int[] rowMap = { buttonSize, 0 };
        double[] columnWeights = { 0, 0, 1.0 };
        // No row has weight here, so the collapsed panel keeps its rows at their natural height.
        double[] rowWeights = { 0, 0 };

        gbl.columnWeights = columnWeights;
        gbl.rowWeights = rowWeights;
        gbl.rowHeights = rowMap;
        gbl.columnWidths = columnMap;
        this.setLayout(gbl);

        // Add the panel top//
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        this.add(top, gbc);

        // Add the expand button //
        gbc.gridx = 0;
        gbc.gridheight = 2;
        this.add(expandButton, gbc);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Rebuilds only on an actual change, so calling it with the current state costs nothing.
     */
    public void setExpanded(boolean expanded)
    {
        if (this.expanded != expanded)
        {
            this.expanded = expanded;
            this.buildPanel();
        }
    }

    private class CollapseButton extends JButton
    {
        private CollapseButton()
        {
            super();

            // The fixed size plus the getPreferredSize override keep the button 16 by 16 pixels
            // whatever the look and feel suggests.
            this.setMinimumSize(new Dimension(buttonSize, buttonSize));
            this.setMaximumSize(new Dimension(buttonSize, buttonSize));
            this.setPreferredSize(new Dimension(buttonSize, buttonSize));
            this.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Sets the field directly instead of calling setExpanded, so it always
                    // rebuilds.
                    expanded = false;
                    buildPanel();
                }
            });
        }

        public void paint(Graphics g)
        {
            // The normal button is painted first so the line is drawn on top of it.
            super.paint(g);

            ((Graphics2D) g).setStroke(buttonStroke);

            // Draw a horizontal line
            int verticalOffset = this.getHeight() / 2;
            // With a 16-pixel button this draws a minus from (4,8) to (12,8).
            g.drawLine(buttonLineIndent, verticalOffset, this.getWidth() - buttonLineIndent, verticalOffset);
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(buttonSize, buttonSize);
        }
    }

    private class ExpandButton extends JButton
    {
        private ExpandButton()
        {
            super();

            this.setMinimumSize(new Dimension(buttonSize, buttonSize));
            this.setMaximumSize(new Dimension(buttonSize, buttonSize));
            this.setPreferredSize(new Dimension(buttonSize, buttonSize));
            this.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Sets the flag to true and rebuilds, which adds the bottom and swaps this
                    // button for the collapse button.
                    expanded = true;
                    buildPanel();
                }
            });
        }

        public void paint(Graphics g)
        {
            super.paint(g);

            ((Graphics2D) g).setStroke(buttonStroke);

            // Draw a horizontal line
            int verticalOffset = this.getHeight() / 2;
            g.drawLine(buttonLineIndent, verticalOffset, this.getWidth() - buttonLineIndent, verticalOffset);

            // And a vertical
            int horizontalOffset = this.getWidth() / 2;
            // Crosses the horizontal line at the center to make a plus, from (8,4) to (8,12) in a
            // 16-pixel button.
            g.drawLine(horizontalOffset, buttonLineIndent, horizontalOffset, this.getHeight() - buttonLineIndent);
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(buttonSize, buttonSize);
        }
    }
}
