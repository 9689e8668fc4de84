/*
 * A variant of the translator dialog that adds two grouped radio buttons below the operation list.
 * They choose whether the edited tree or that tree's parents become the new option parents. It
 * reuses the superclass's add, update, OK and cancel handling by building the same inherited
 * buttons, fields and component pane in its own layout. The superclass constructor calls this
 * layout method, so the radio buttons exist once construction finishes. Callers read the choice
 * through useThisTreeAsParent after the dialog closes.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class DeepCloneTextTranslatorDialog extends TextTranslatorDialog
{
  /**
   * These fields are assigned inside createGUI, which runs during the superclass constructor,
   * before this class's field initializers. They must stay without initializers, or an "= null"
   * would wipe out the buttons created there.
   */
  protected JRadioButton parents;
  protected JRadioButton deepCloneParents;

  public DeepCloneTextTranslatorDialog()
  {
    this(null, "");
  }

  public DeepCloneTextTranslatorDialog(Frame owner, String title)
  {
    super(owner, title);
  }
  
  /**
   * Replaces the superclass layout with five rows: buttons and sample text, the scrolling
   * operation list, the two radio buttons, then OK and Cancel. It must still assign addButton,
   * updateButton, sampleTranslation, componentPane, okButton and cancelButton. The shared event
   * handler compares event sources against those fields, and layoutComponentPane uses
   * componentPane and okButton. eventHandler is already set here, because superclass field
   * initializers run before the superclass constructor body.
   */
  protected JPanel createGUI()
  {
    JPanel pane = new JPanel();

    GridBagConstraints c = new GridBagConstraints();

    GridBagLayout layout = new GridBagLayout();
    // Row 1 takes most of the extra height (0.88), so growing the dialog mainly enlarges the
    // operation list.
    double rowWeights[] = {0.01, 0.88, 0.05, 0.05, 0.01};
    layout.rowWeights = rowWeights;

    int rowHeights[] = {30, 200, 30, 30, 30};
    layout.rowHeights = rowHeights;

    double columnWeights[] = {0.25, 0.25, 0.25, 0.25};
    layout.columnWeights = columnWeights;

    int columnWidths[] = {100, 100, 100, 100};
    layout.columnWidths = columnWidths;

    pane.setLayout(layout);

    // Add button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    addButton = new JButton("Add");
    addButton.addActionListener(eventHandler);
    pane.add(addButton, c);

    // Update button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 1;
    c.gridy = 0;
    updateButton = new JButton("Update");
    updateButton.addActionListener(eventHandler);
    pane.add(updateButton, c);

    // Sample translation
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 2;
    c.gridy = 0;

    sampleTranslation = new JTextField();
    pane.add(sampleTranslation, c);

    // Component pane (needs scroll pane)
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 4;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 1;
    componentPane = new JPanel();
    JScrollPane scrollPane = new JScrollPane(componentPane);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    pane.add(scrollPane, c);
    
    // Parent Radio Buttons
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 4;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 2;
    parents = new JRadioButton("Use this tree as the new option parents");
    // Selected by default, so useThisTreeAsParent returns true unless the user picks the other
    // option.
    parents.setSelected(true);
    pane.add(parents, c);
    
    // Parent Radio Buttons
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 4;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 3;
    deepCloneParents = new JRadioButton("Use this tree's parents as the new option parents");
    pane.add(deepCloneParents, c);
    
    // Put parent buttons in group
    ButtonGroup group = new ButtonGroup();
    group.add(parents);
    group.add(deepCloneParents);
    
    // OK Button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 4;
    okButton = new JButton("OK");
    okButton.addActionListener(eventHandler);
    // OK starts disabled; layoutComponentPane enables it once at least one operation row exists.
    okButton.setEnabled(false);
    pane.add(okButton, c);

    // Cancel button
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.gridheight = 1;
    c.gridx = 2;
    c.gridy = 4;
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(eventHandler);
    pane.add(cancelButton, c);

    return pane;
  }
  
  /**
   * Because the two buttons share a group, false here means the "tree's parents" option is
   * selected.
   */
  public boolean useThisTreeAsParent()
  {
    return parents.isSelected();
  }
}
