/*
 * Base for one row of the translator dialog. createGUIComponents lays out, from left to right, a
 * delete button, the label from getComponentText, the subclass's input panel, a "Translation:"
 * label and a sample-result label. Subclasses build their input panel first, then call
 * createGUIComponents. The dialog wires the delete button, fills the sample label and gets the
 * operation from getTranslator.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslator;

public abstract class TextTranslatorComponent extends JPanel
{
  /**
   * Stays null until createGUIComponents runs, so the dialog may only call getDeleteButton after a
   * subclass constructor has finished.
   */
  protected JButton deleteButton;
  protected JLabel sampleTranslation;

  protected abstract String getComponentText();

  protected abstract JPanel getComponentPanel();
  
  protected abstract TextTranslator getTranslator();
  
  public JButton getDeleteButton()
  {
    return deleteButton;
  }
  
  public JLabel getSampleTranslation()
  {
    return sampleTranslation;
  }

  /**
   * Lays out the row on a one-row grid of five columns. The input panel (column 2) and the sample
   * label (column 4) get weight 0.40 each, so they take most of the extra width.
   */
  protected void createGUIComponents()
  {
    GridBagConstraints c = new GridBagConstraints();

    GridBagLayout layout = new GridBagLayout();
    double rowWeights[] = {1.0};
    layout.rowWeights = rowWeights;

    int rowHeights[] = {30};
    layout.rowHeights = rowHeights;

    double columnWeights[] = {0.01, 0.10, 0.40, 0.10, 0.40};
    layout.columnWeights = columnWeights;

    int columnWidths[] = {25, 50, 150, 75, 100};
    layout.columnWidths = columnWidths;

    this.setLayout(layout);

    // Delete button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    deleteButton = new JButton("X");
    this.add(deleteButton, c);
    
    // Label
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 1;
    c.gridy = 0;
    // This calls the abstract methods, so each subclass must set up the state they return before
    // calling this method.
    this.add(new JLabel(getComponentText()), c);
    
    // Component panel
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 2;
    c.gridy = 0;
    this.add(getComponentPanel(), c);

    // Label: translation
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 3;
    c.gridy = 0;
    this.add(new JLabel("Translation:"), c);

    // Sample translation
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 4;
    c.gridy = 0;

    // Empty until the dialog's updateTranslation writes this row's result into it.
    sampleTranslation = new JLabel("");
    this.add(sampleTranslation, c);
  }
}
