/*
 * Builds the two panels of the trigger view, one for trigger spaces and one for trigger
 * indicators. Each is a colored GridBagLayout panel with labels stacked over a scrollable table.
 * Both panels use three columns: the 5-pixel outer columns act as margins, and the weighted middle
 * column takes all extra width. The last row has weight 1, which gives the table all extra height.
 * The indicators panel also hands its summary label to the table.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.typeview.TriggerIndicatorViewTable;

public class TriggerViewPanel2 extends ICETitledPanel
{
    /**
     * Rows are 0 margin, 1 optional red warning, 2 heading, 3 tip and 4 table. When
     * overlappingUers is empty, row 1 gets no component and keeps only its 5-pixel minimum height.
     * A null list would throw at size().
     */
    public static Component createTriggerSpacesPanel(GenericTable ttable, Vector<String> overlappingUers)
    {
        JPanel infoHolder = new JPanel();
        Color c = Color.decode("#C3D4E8");
        infoHolder.setBackground(c);
        GridBagLayout layout = new GridBagLayout();
        infoHolder.setLayout(layout);
        // GridBagLayout copies the constraints on each add. That is why one c1 is reused and
        // adjusted for every component.
        GridBagConstraints c1 = new GridBagConstraints();
        int[] colW = new int[] { 5, 100, 5 };
        int[] rowH = new int[] { 5, 5, 5, 50, 5 };
        double[] colWeight = new double[] { 0, 1, 0 };
        double[] rowWeight = new double[] { 0, 0, 0, 0, 1 };
        layout.columnWeights = colWeight;
        layout.rowWeights = rowWeight;
        layout.rowHeights = rowH;
        layout.columnWidths = colW;
        c1.gridheight = 1;
        c1.gridwidth = 1;


       
        if (overlappingUers.size() > 0)
        {
            c1.gridx = 1;
            c1.gridy = 1;        
            c1.fill = GridBagConstraints.BOTH;
            c1.anchor = GridBagConstraints.CENTER;
            // The list's toString gives the bracketed, comma-separated form, for example [a, b].
            JLabel notTriggerLabel = new JLabel("Not Trigger Users: " + overlappingUers.toString());
            notTriggerLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
            notTriggerLabel.setForeground(Color.RED);
            infoHolder.add(notTriggerLabel, c1);
        }
        c1.gridx = 1;
        c1.gridy = 2;        
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.CENTER;
        JLabel label = new JLabel("Trigger Spaces:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        infoHolder.add(label, c1);
        
        // Row 3 has a 50-pixel minimum height and weight 0. The tip keeps that height while row 4
        // grows.
        c1.gridy = 3;
        
        JLabel label1 = new JLabel("Tips:Trigger Space is an object defined in space the trigger indicators look for");
        label1.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        infoHolder.add(label1, c1);
        c1.gridy = 4;
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.CENTER;
        JScrollPane sp = new JScrollPane(ttable);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        infoHolder.add(sp, c1);

        return infoHolder;
    }

    /**
     * Same grid with one row fewer: 0 margin, 1 heading, 2 summary tip and 3 table. ttable must be
     * a TriggerIndicatorViewTable, or the casts throw ClassCastException.
     */
    public static Component createTriggerIndicatorsPanel(GenericTable ttable)
    {
        JPanel infoHolder = new JPanel();
        Color c = Color.decode("#C3D4E8");
        infoHolder.setBackground(c);
        GridBagLayout layout = new GridBagLayout();
        infoHolder.setLayout(layout);
        GridBagConstraints c1 = new GridBagConstraints();
        int[] colW = new int[] { 5, 100, 5 };
        int[] rowH = new int[] { 5, 5, 50, 5 };
        double[] colWeight = new double[] { 0, 1, 0 };
        double[] rowWeight = new double[] { 0, 0, 0, 1 };
        layout.columnWeights = colWeight;
        layout.rowWeights = rowWeight;
        layout.rowHeights = rowH;
        layout.columnWidths = colW;
        c1.gridheight = 1;
        c1.gridwidth = 1;

        c1.gridx = 1;
        c1.gridy = 1;

        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.CENTER;

        JLabel label = new JLabel("Trigger Indicators:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        infoHolder.add(label, c1);

        c1.gridy = 2;
        // The tip text comes from the table itself rather than being fixed as in the spaces panel.
        String tip=((TriggerIndicatorViewTable)ttable).getSummaryDescription();
        JLabel label1 = new JLabel(tip);
        label1.setFont(new Font("Times New Roman", Font.ITALIC, 12));
        infoHolder.add(label1, c1);
        ((TriggerIndicatorViewTable)ttable).setTipLabel(label1);
        // The summary label was just passed to the table through setTipLabel, so the table holds a
        // reference to the label it shows.
        c1.gridy = 3;
        c1.fill = GridBagConstraints.BOTH;
        c1.anchor = GridBagConstraints.CENTER;

        JScrollPane sp = new JScrollPane(ttable);
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        infoHolder.add(sp, c1);
        return infoHolder;
    }
}
