/*
 * Lays out a column-major grid of Swing components on a panel with GridBagLayout. Every cell gets
 * a fixed-size gap track before and after it. setupGridBagedPanel installs the layout, sizes the
 * tracks, optionally gives one column and one row all spare space, then adds the components.
 * putMapOnPanel feeds it a label/value grid built from a map.
 */
package net.lanmerex.utilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GenericGridBagLayout
{

    public static void setupGridBagedPanel(Component[][] row2Components, int gapInPxs,
        JPanel panelToReceiveComponents)
    {
        setupGridBagedPanel(row2Components, gapInPxs, panelToReceiveComponents, -1, -1);
    }

    /**
     * The outer array index is the column and the inner index is the row; -1 for either weight
     * index leaves that direction unweighted.
     */
    public static void setupGridBagedPanel(Component[][] components,
        int gapInPixels, JPanel panel, int columnIdToWeight, int rowIdToWeight )
    {
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        setupSizes(components, gapInPixels, layout);
        if ( columnIdToWeight != -1){
            double[] columnWeights = new double[layout.columnWidths.length];
            // Column c sits on track 2c+1, so only that track gets weight 1 and takes the extra
            // width; an index past the grid leaves all weights zero instead of failing.
            if ( (columnIdToWeight)*2+1 <  layout.columnWidths.length)
                columnWeights[(columnIdToWeight)*2+1] = 1;
            layout.columnWeights = columnWeights;
        }
        if ( rowIdToWeight != -1){
            double[] rowWeights = new double[layout.rowHeights.length];
            if ( (rowIdToWeight)*2+1 <  layout.rowHeights.length)
                rowWeights[(rowIdToWeight)*2+1] = 1;
            layout.rowWeights = rowWeights;
        }
        addComponentsToPanel(panel, components, layout);
    }

    private static void setupSizes(Component[][] rows, int gapInPixels,
        GridBagLayout layout)
    {
        // n columns need 2n+1 tracks, with a gap on each side of every column. Example: 2 columns
        // by 3 rows gives 5 column tracks and 7 row tracks, each at least gapInPixels. Row count
        // comes from the first column, so an empty outer array fails here.
        final int columns = rows.length*2+1;

        int[] columnWidths = new int[columns];
        for (int i = 0; i < columns; i++)
        {
            columnWidths[i] = gapInPixels;
        }
        
        final int rowsHeights = rows[0].length*2+1;
        int[] rowHeights = new int[rowsHeights];
        for (int i = 0; i < rowsHeights; i++)
        {
            rowHeights[i] = gapInPixels;
        }

        layout.columnWidths = columnWidths;
        layout.rowHeights = rowHeights;
    }

    private static void addComponentsToPanel(JPanel panel, Component[][] rows,
        GridBagLayout layout)
    {
        // One constraints object is reused because GridBagLayout copies the constraints on add;
        // BOTH stretches each component over its whole cell.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        for( int c =0; c<rows.length;++c)
        {
            for (int r=0; r<rows[c].length;  ++r)
            {
                Component component = rows[c][r];
                if (component != null)
                {
                    // Components go on odd tracks and null cells stay empty. Example:
                    // components[1][2] lands at gridx 3, gridy 5.
                    gbc.gridx = c * 2 + 1;
                    gbc.gridy = r * 2 + 1;
                    panel.add(component, gbc);
                }
            }
        }
    }

    public static Component[][] convertToComponentArray(Map mapToConvert)
    {
        // Key labels go in column 0 and read-only value fields in column 1, in key iteration
        // order, plus one trailing row of blank labels; a null key or value throws on toString.
        Component[][] components = new Component[2][mapToConvert.size() + 1];

        int i = 0;
        for (Iterator iter = mapToConvert.keySet().iterator(); iter.hasNext();)
        {
            Object key = iter.next();
            Object obj = mapToConvert.get(key);
            JLabel keyLabel = new JLabel(key.toString());
            JTextField valField = new JTextField(obj.toString());
            valField.setEditable(false);

            components[0][i] = keyLabel;
            components[1][i] = valField;

            i++;
        }
        components[0][i] = new JLabel();
        components[1][i] = new JLabel();

        return components;
    }

    public static void putMapOnPanel(Map mapToConvert, JPanel panelToOutputOn){
        // Weighting row index size, the blank filler row, makes it absorb spare height so the
        // entries stay packed at the top.
        setupGridBagedPanel(GenericGridBagLayout.convertToComponentArray(mapToConvert), 5,
            panelToOutputOn, -1, mapToConvert.size());
    
    }
}
