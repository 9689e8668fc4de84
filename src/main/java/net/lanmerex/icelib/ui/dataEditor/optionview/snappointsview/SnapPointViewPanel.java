/*
 * Shows one option's snap points: the titled panel holds a single child centered in a 3x3 GridBag
 * grid with 10-pixel margins, and that child puts a GenericTable over a fresh SnapPointsTable
 * model for the option inside a scroll pane. The panel title is "Option View: " followed by the
 * option id.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.snappointsview;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class SnapPointViewPanel
  extends ICETitledPanel
{
  public OptionObject option;
  private GenericTable snapPointsTable;

  public SnapPointViewPanel(OptionObject option)
  {
    // option must not be null, because getId is called on it before the field is set.
    super("Option View: " + option.getId());
    this.option = option;
    initialize();
  }

  private void initialize() {
    GridBagLayout layout = new GridBagLayout();
    setLayout(layout);
    setBackground(Color.decode("#C3D4E8"));
    GridBagConstraints cons = new GridBagConstraints();


    int[] WIDTH = { 10, 100, 10 };
    int[] HEIGHT = { 10, 100, 10 };
    double[] colWeight = { 0.0D, 1.0D, 0.0D };
    // Only the middle row and column take weight, so the child fills the panel as it grows while
    // the 10-pixel margins stay fixed.
    double[] rowWeight = { 0.0D, 1.0D, 0.0D };
    layout.columnWeights = colWeight;
    layout.rowWeights = rowWeight;
    layout.rowHeights = HEIGHT;
    layout.columnWidths = WIDTH;


    cons.gridx = 1;
    cons.gridy = 1;
    cons.gridheight = 1;
    cons.gridwidth = 1;
    cons.fill = GridBagConstraints.BOTH;
    cons.anchor = GridBagConstraints.CENTER;

    // snapPointsTable has not been assigned at this point, and createSnapPointPanel builds its own
    // table from the option.
    add(createSnapPointPanel(this.snapPointsTable, this.option), cons);
  }


  public static Component createSnapPointPanel(GenericTable table, OptionObject obj)
  {
    JPanel panel2 = new JPanel();
    panel2.setBackground(Color.decode("#C3D4E8"));
    GridBagLayout layout = new GridBagLayout();
    panel2.setLayout(layout);
    GridBagConstraints cons = new GridBagConstraints();


    // The middle cell is at least 490 by 340 and the margins add 5 on each side, so the panel asks
    // for at least 500 by 350.
    int[] WIDTH = { 5, 490, 5 };
    int[] HEIGHT = { 5, 340, 5 };
    double[] colWeight = { 0.0D, 1.0D, 0.0D };
    double[] rowWeight = { 0.0D, 1.0D, 0.0D };

    layout.columnWeights = colWeight;
    layout.rowWeights = rowWeight;
    layout.rowHeights = HEIGHT;
    layout.columnWidths = WIDTH;


    cons.gridheight = 1;
    cons.gridwidth = 1;
    cons.gridx = 1;
    cons.gridy = 1;
    cons.fill = GridBagConstraints.BOTH;
    cons.anchor = GridBagConstraints.CENTER;

    // A new model and table are made on every call, so separate panels never share rows.
    GenericTable snappoints = new GenericTable(new SnapPointsTable(obj));
    JScrollPane scrollPaneAtt = new JScrollPane(snappoints);
    scrollPaneAtt.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPaneAtt.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    panel2.add(scrollPaneAtt, cons);

    return panel2;
  }
}
