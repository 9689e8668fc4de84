/*
 * Builds the prefix choice for the text translator dialog: one text field inside its own panel.
 * getTranslator turns the field's current text into a TextPrefixer, and setTextFieldText lets
 * callers preset that text.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.utility.TextPrefixer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslator;

public class TextTranslatorPrefixComponent extends TextTranslatorComponent
{
    protected JPanel panel = new JPanel();
    protected JTextField textField;

    public TextTranslatorPrefixComponent()
    {
        super();

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gridbag = new GridBagLayout();
        // One row 30 high and one column 150 wide, each with weight 1, so the horizontally filled
        // field takes any spare width.
        gridbag.rowWeights = new double[] {1};
        gridbag.rowHeights = new int[] {30};
        gridbag.columnWeights = new double[] {1};
        gridbag.columnWidths = new int[] {150};

        panel.setLayout(gridbag);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        textField = new JTextField();
        
        panel.add(textField, c);
        
        // Runs last, after the field is in the panel, so the panel returned by getComponentPanel
        // is complete by then.
        createGUIComponents();
    }

    @Override
    protected String getComponentText()
    {
        return "Prefix:";
    }
    
    @Override
    protected JPanel getComponentPanel()
    {
        return panel;
    }
    
    protected void setTextFieldText(String s)
    {
        textField.setText(s);
    }

    @Override
    protected TextTranslator getTranslator()
    {
        // Reads the field at call time, so a new TextPrefixer reflecting the current text is built
        // on every call.
        return new TextPrefixer(textField.getText());
    }
}
