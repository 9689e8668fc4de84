/*
 * One dialog row for a postfix operation: a single text field whose current text builds a
 * TextPostfixer. The field is built first, then the shared row layout is added, and the dialog
 * turns the row into a translator through getTranslator.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.utility.TextPostfixer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslator;

public class TextTranslatorPostfixComponent extends TextTranslatorComponent
{
  protected JPanel panel;
  protected JTextField textField;
  
  public TextTranslatorPostfixComponent()
  {
    super();
    panel = new JPanel();

    GridBagConstraints c = new GridBagConstraints();

    GridBagLayout layout = new GridBagLayout();
    double rowWeights[] = {1.0};
    layout.rowWeights = rowWeights;

    int rowHeights[] = {30};
    layout.rowHeights = rowHeights;

    double columnWeights[] = {1.0};
    layout.columnWeights = columnWeights;

    int columnWidths[] = {150};
    layout.columnWidths = columnWidths;

    panel.setLayout(layout);

    // Text field
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.gridx = 0;
    c.gridy = 0;
    textField = new JTextField();
    panel.add(textField, c);

    // Must come after panel is built, because createGUIComponents calls getComponentPanel and
    // places whatever it returns.
    createGUIComponents();
  }

  protected String getComponentText()
  {
    return "Postfix:";
  }

  protected JPanel getComponentPanel()
  {
    return panel;
  }
  
  /**
   * The dialog calls this to show the postfix of an existing TextPostfixer when it loads a
   * container.
   */
  protected void setTextFieldText(String text)
  {
    textField.setText(text);
  }

  /**
   * Builds a new TextPostfixer from the field's current text on each call, so any edit shows at
   * the next rebuild of the translator.
   */
  protected TextTranslator getTranslator()
  {
    return new TextPostfixer(textField.getText());
  }
}
