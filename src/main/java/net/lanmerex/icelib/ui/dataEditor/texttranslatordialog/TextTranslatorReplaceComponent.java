/*
 * Builds the replace choice for the text translator dialog: two text fields side by side, one for
 * the text to find and one for its replacement. getTranslator turns their current contents into a
 * TextReplacer, and two setters let callers preset either field.
 */
package net.lanmerex.icelib.ui.dataEditor.texttranslatordialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.utility.TextReplacer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslator;

public class TextTranslatorReplaceComponent extends TextTranslatorComponent
{
    protected JPanel panel = new JPanel();
    protected JTextField oldText;
    protected JTextField newText;

    public TextTranslatorReplaceComponent()
    {
        super();

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout gridbag = new GridBagLayout();
        gridbag.rowWeights = new double[] {1};
        gridbag.rowHeights = new int[] {30};
        // Two columns of 75 with equal weight 1, so spare width is split evenly between the
        // old-text and new-text fields.
        gridbag.columnWeights = new double[] {1, 1};
        gridbag.columnWidths = new int[] {75, 75};

        panel.setLayout(gridbag);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        oldText = new JTextField();
        
        panel.add(oldText, c);

        // The same constraints object is reused and only gridx changes, which puts newText in
        // column 1 beside oldText.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 0;
        newText = new JTextField();
        
        panel.add(newText, c);
        
        // Runs after both fields are in the panel, so the panel returned by getComponentPanel is
        // complete.
        createGUIComponents();
    }

    @Override
    protected String getComponentText()
    {
        return "Replace:";
    }
    
    @Override
    protected JPanel getComponentPanel()
    {
        return panel;
    }
    
    protected void setOldTextText(String s)
    {
        oldText.setText(s);
    }

    protected void setNewTextText(String s)
    {
        newText.setText(s);
    }

    @Override
    protected TextTranslator getTranslator()
    {
        // The old text comes first and the new text second, both read at call time.
        return new TextReplacer(oldText.getText(), newText.getText());
    }
}
