/*
 * Builds Swing panels that show a JTable inside a scroll pane; the titled variant puts a bold
 * label above and nests the untitled variant's panel below it in one GridBag grid.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DataEditorUtilities{

    /**
     * 	Creates a titled panel containing a scrollable table.
     * @param title - title of table
     * @param theTable - the table
     * @return JPanel containing table panel
     */
    public static JPanel createTablePanel(String title, JTable theTable){
        JPanel tablePanel = new JPanel();
        GridBagLayout gridBagLayout14 = new GridBagLayout();
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        // Three columns: 10-pixel margins around a 330-pixel content column; only the middle
        // column has weight, so it alone takes extra width.
        int widths[] = {10, 330, 10, };
        // Five rows: margin, 20-pixel title row, 10-pixel gap, 200-pixel table row, margin;
        // rowWeights give all spare height to row 3, the table.
        int heights[] = {10, 20, 10, 200, 10, };
        double columnWeights[] = {0.0, 1.0, 0.0, };
        double rowWeights[] = {0.0, 0.0, 0.0, 1.0, 0.0, };
        gridBagLayout14.columnWeights = columnWeights;
        gridBagLayout14.rowWeights = rowWeights;
        gridBagLayout14.rowHeights = heights;
        gridBagLayout14.columnWidths = widths;
        tablePanel.setLayout(gridBagLayout14);

        gridBagConstraints23.gridheight = 1;
        gridBagConstraints23.gridwidth = 1;
        // With fill NONE the label keeps its preferred size, centred in cell (1,1), instead of
        // stretching across the 330-pixel column.
        gridBagConstraints23.fill = GridBagConstraints.NONE;
        gridBagConstraints23.anchor = GridBagConstraints.CENTER;
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 1;

        JLabel textField = new JLabel(title);
        textField.setFont(new Font("Times New Roman", Font.BOLD, 14));
        tablePanel.add(textField, gridBagConstraints23);

        // The same constraints object is reused, so anchor and spans carry over; only position and
        // fill change, letting the table panel fill cell (1,3) both ways.
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 3;
        gridBagConstraints23.fill = GridBagConstraints.BOTH;
        tablePanel.add(createTablePanel(theTable), gridBagConstraints23);
        
        return tablePanel;
    }
    
    /**
     * 	Creates a panel holding a scroll pane containing a table.
     * @param theTable - the table
     * @return JPanel containing table panel
     */
    public static JPanel createTablePanel(JTable theTable){
        JPanel tablePanel = new JPanel();
        GridBagLayout gridBagLayout14 = new GridBagLayout();
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        // One weighted cell with a 330 by 200 minimum, so the scroll pane starts at that size and
        // grows with the panel.
        int cwidths[] = {330, };
        int cheights[] = {200, };
        double columnWeights[] = {1.0, };
        double rowWeights[] = {1.0, };
        gridBagLayout14.columnWeights = columnWeights;
        gridBagLayout14.rowWeights = rowWeights;
        gridBagLayout14.rowHeights = cheights;
        gridBagLayout14.columnWidths = cwidths;
        tablePanel.setLayout(gridBagLayout14);

        // Scroll bars appear only when the table exceeds the visible area.
        JScrollPane scrollPane = new JScrollPane(theTable);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                              VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
                                                HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 0;
        gridBagConstraints23.gridheight = 1;
        gridBagConstraints23.gridwidth = 1;
        gridBagConstraints23.fill = GridBagConstraints.BOTH;
        gridBagConstraints23.anchor = GridBagConstraints.CENTER;
        tablePanel.add(scrollPane, gridBagConstraints23);
        
        return tablePanel;
    }
}
