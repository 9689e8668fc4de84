/*
 * Builds panels that each put a heading label above a scrolling GenericTable on a fixed-colour
 * background, using a three-by-three GridBagLayout. The three static builders differ only in the
 * label text, so a layout change has to be made in all three. The table sits in the centre column,
 * and the last row takes all extra height.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class TriggerViewPanel extends ICETitledPanel
{
    public OptionObject option;

    protected GenericTable snapPointsTable;



    

    /**
     * method to create the trigger point panel content holder and layout
     * 
     * @return
     */
    public static Component createTriggerPointPanel(GenericTable table)
    {
        // Builds the panel with the "Trigger Points:" heading.
        JPanel contentLayoutPanel = new JPanel();

        //sets the background
        contentLayoutPanel.setBackground(Color.decode("#C3D4E8"));

        // Grid bag layout manager
        GridBagLayout gbl = new GridBagLayout();
        contentLayoutPanel.setLayout(gbl);
        GridBagConstraints gridC = new GridBagConstraints();

        // grid bagglayout for main panel
        int columnWidthLayout[] = { 5, 100, 5 };
        // Row 0 is a 5 px top margin and row 1 gives the label a 50 px minimum height. Columns 0
        // and 2 are 5 px side margins around the 100 px minimum content column.
        int rowHeightLayout[] = { 5, 50, 5 }; // make content visually apparent
        double columnWeightLayout[] = { 0, 1, 0 };
        // Only row 2 has weight, so any extra height goes to the table row while the label row
        // keeps its size. Only column 1 has weight, so the content column takes any extra width.
        double rowWeightLayout[] = { 0, 0, 1 };

        // apply the values
        gbl.columnWeights = columnWeightLayout;
        gbl.rowWeights = rowWeightLayout;
        gbl.rowHeights = rowHeightLayout;
        gbl.columnWidths = columnWidthLayout;

        gridC.gridheight = 1;
        gridC.gridwidth = 1;
        gridC.gridx = 1;
        gridC.gridy = 1;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        JLabel label = new JLabel("Trigger Points:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        contentLayoutPanel.add(label, gridC);

        // Reuses the same constraints object for the second component; GridBagLayout copies the
        // constraints when a component is added, so changing gridy here does not move the label.
        gridC.gridy = 2;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        // The scroll pane holds the table and shows scroll bars only when the table outgrows the
        // cell.
        JScrollPane snapPointsScrollPanel = new JScrollPane(table);
        snapPointsScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        snapPointsScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        contentLayoutPanel.add(snapPointsScrollPanel, gridC);

        return contentLayoutPanel;
    }
    
    
    /**
     * method to create the trigger line panel content holder and layout
     * 
     * @return
     */
    public static Component createTriggerLinePanel(GenericTable table)
    {
        // Builds the panel with the "Trigger Lines:" heading; layout values match
        // createTriggerPointPanel.
        JPanel contentLayoutPanel = new JPanel();

        //sets the background
        contentLayoutPanel.setBackground(Color.decode("#C3D4E8"));

        // Grid bag layout manager
        GridBagLayout gbl = new GridBagLayout();
        contentLayoutPanel.setLayout(gbl);
        GridBagConstraints gridC = new GridBagConstraints();

        // grid bagglayout for main panel
        int columnWidthLayout[] = { 5, 100, 5 };
        int rowHeightLayout[] = { 5, 50, 5 }; // make content visually apparent
        double columnWeightLayout[] = { 0, 1, 0 };
        double rowWeightLayout[] = { 0, 0, 1 };

        // apply the values
        gbl.columnWeights = columnWeightLayout;
        gbl.rowWeights = rowWeightLayout;
        gbl.rowHeights = rowHeightLayout;
        gbl.columnWidths = columnWidthLayout;

        gridC.gridheight = 1;
        gridC.gridwidth = 1;
        gridC.gridx = 1;
        gridC.gridy = 1;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        JLabel label = new JLabel("Trigger Lines:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        contentLayoutPanel.add(label, gridC);

        // The table goes in row 2, the only row with weight, below the label.
        gridC.gridy = 2;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        JScrollPane snapLinesScrolLPanel = new JScrollPane(table);
        snapLinesScrolLPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        snapLinesScrolLPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        contentLayoutPanel.add(snapLinesScrolLPanel, gridC);

        return contentLayoutPanel;
    }

    

    /**
     * method to create the trigger attribute lookup panel content holder and layout
     * 
     * @return
     */
    public static Component createTriggerAttributeLookupPanel(GenericTable table)
    {
        // Builds the panel with the "Trigger Attributes:" heading; layout values match the other
        // two builders.
        JPanel contentLayoutPanel = new JPanel();

        //sets the background
        contentLayoutPanel.setBackground(Color.decode("#C3D4E8"));

        // Grid bag layout manager
        GridBagLayout gbl = new GridBagLayout();
        contentLayoutPanel.setLayout(gbl);
        GridBagConstraints gridC = new GridBagConstraints();

        // grid bagglayout for main panel
        int columnWidthLayout[] = { 5, 100, 5 };
        int rowHeightLayout[] = { 5, 50, 5 }; // make content visually apparent
        double columnWeightLayout[] = { 0, 1, 0 };
        double rowWeightLayout[] = { 0, 0, 1 };

        // apply the values
        gbl.columnWeights = columnWeightLayout;
        gbl.rowWeights = rowWeightLayout;
        gbl.rowHeights = rowHeightLayout;
        gbl.columnWidths = columnWidthLayout;

        gridC.gridheight = 1;
        gridC.gridwidth = 1;
        gridC.gridx = 1;
        gridC.gridy = 1;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        JLabel label = new JLabel("Trigger Attributes:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        contentLayoutPanel.add(label, gridC);

        // The table goes in row 2, which takes all extra height.
        gridC.gridy = 2;

        gridC.fill = GridBagConstraints.BOTH;
        gridC.anchor = GridBagConstraints.CENTER;

        JScrollPane triggerAttributeLookupScrollPanel = new JScrollPane(table);
        triggerAttributeLookupScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        triggerAttributeLookupScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        contentLayoutPanel.add(triggerAttributeLookupScrollPanel, gridC);

        return contentLayoutPanel;
    }

}
