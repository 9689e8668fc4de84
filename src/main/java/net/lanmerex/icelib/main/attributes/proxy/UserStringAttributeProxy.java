/*
 * Turns a string attribute into a user-defined one that sits under the "User Attributes" heading
 * at index 999, is searchable, and is always edited as a non-inherited value. Both getGUI forms
 * rebuild the shared panel through addCommonGUIComponents, which keeps only the label with the key
 * as its tooltip, so no inheritance checkbox is added. The text field is filled from the given
 * value or, when none is given, from originalValue, which then also becomes valueBefore.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;

public class UserStringAttributeProxy extends StringAttributeProxy 
{
    /**
     * Plain white background for the label panel.
     */
    private Color UIColor = new Color(255,255,255);

    /**
     * Creates string attribute object with given min and max length
     * @param key
     * @param promptText
     * @param index
     * @param required
     * @param minLength
     * @param maxLength
     * @param valueParent
     * @param valueBefore
     */
    public UserStringAttributeProxy(String key, String promptText, int index, boolean required, int minLength, int maxLength, String valueParent, String valueBefore)
    {
        super(key, promptText, index, required, minLength, maxLength, valueParent, valueBefore);
        
        setHeadingCaption("User Attributes");
        setHeadingIndex(999f);
        setSearchable(true);
    }

    /**
     * default constructor
     */
    public UserStringAttributeProxy(String key, String promptText)
    {
        super(key, promptText);
        
        setHeadingCaption("User Attributes");
        setHeadingIndex(999f);
        setSearchable(true);
        // Only this constructor turns off auto inheritance; the others leave that setting as the
        // superclass set it.
        setAutoInherited(false);
    }

    /**
     * Creates string attribute object with given min and max length
     * @param key
     * @param promptText
     * @param index
     * @param required
     * @param minLength
     * @param maxLength
     * @param valueParent
     */
    public UserStringAttributeProxy(String key, String promptText, int index, boolean required, int minLength, int maxLength, String valueParent)
    {
         super(key, promptText, index, required, minLength, maxLength, valueParent);
         
         setHeadingCaption("User Attributes");
         setHeadingIndex(999f);
         setSearchable(true);
    }

    @Override
    public Class getAttributeClass() 
    {
        return UserStringAttribute.class;
    }
    
    @Override
    public JPanel getGUI() 
    {
        // Defaults to not inherited, matching the always-editable view built below.
        return getGUI( null, Inheritance.NOT_INHERITED );
    }
    
    @Override
    protected void addCommonGUIComponents()
    {
        JPanel labelPanel = getPanel();
        // Clears whatever an earlier render left, so repeated getGUI calls do not stack rows.
        labelPanel.removeAll();
        labelPanel.setLayout(new GridLayout(1,2,1,1));
        JLabel label = getLabel();
        label.setBorder(BorderFactory.createEtchedBorder());
        labelPanel.add(label);
        labelPanel.setBackground(UIColor);
        label.setToolTipText("Key: "+key);
    }
    
    
    @Override
    public JComponent getPropertyEditorGUI(String value, Inheritance inherited)
    {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(getPrompt()));
        panel.add(new JLabel(this.getClass().getSimpleName()+" - CurrentValue: " +value));
         
        return panel;
    }

    @Override
    public JPanel getGUI(String value, Inheritance status) 
    {
        // The status argument is ignored: the field is always made editable and the checkbox state
        // is set to NOT_INHERITED.
        addCommonGUIComponents();

        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new BorderLayout());
        if(value != null)
        {
            getValueField().setText(value);
        }
        else
        {
            getValueField().setText(originalValue);
            // Only the no-value path resets valueBefore; a passed value leaves it as the
            // constructor or setter set it.
            valueBefore = originalValue;
        }
        valuePanel.add(this.getValueField(), BorderLayout.CENTER);

        setLabelText();
        
        //Non-inheritable
        getValueField().setEditable(true);
        getCbInh().setState(Inheritance.NOT_INHERITED);
        getValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
        
        JPanel superPanel = getPanel();
        superPanel.add(valuePanel);
        superPanel.revalidate();
        return superPanel;
    }
}
