/*
 * Presents a choice attribute as a combo box filled from a shared Vector of OptionProxyValue
 * settings, and supplies a data-editor panel for adding and deleting those settings. getGUI sorts
 * the settings, loads them into the combo and sets the enabled state from the inheritance status.
 * From then on, any selection change runs validateValue, copies the selection into valueAfter and
 * marks the value confirmed. handleInheritanceCheckboxEvent swaps the combo between the parent
 * value and the local value, stripping and re-adding the "n/a" and empty placeholders. Validation
 * and the checkbox handler call string methods on valueBefore and valueParent, so both must be set
 * before those run.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icelib.main.attributes.TypeAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.icelib.ui.DataEditor;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.IceOptionPane;

import org.apache.log4j.Logger;

public class TypeAttributeProxy extends AttributeProxy implements AccessiblePossibleValues 
{
    private static Logger logger = Logger.getLogger(TypeAttributeProxy.class);
    /**
     * Shown when getGUI gets no value; setOriginalValueAsString stores null for "n/a", and the
     * string form of this value becomes valueBefore.
     */
    private Object originalValue;
    /**
     * A single Vector that the combo, the editor JList, sorting and the add and remove methods all
     * work on; it stays null after the two-argument constructor until setPossibleValues is called.
     */
    private Vector<OptionProxyValue> possibleValues;
    /**
     * Parent's value, compared case-insensitively with "n/a" to decide validity and what the combo
     * shows after inheritance is switched.
     */
    private String valueParent;
    /**
     * Value at the start of editing; isValueModified, validation and the checkbox handler compare
     * against it.
     */
    private String valueBefore;
    /**
     * Text of the current selection, refreshed by saveForRetrieval.
     */
    private String valueAfter;
    /**
     * Status given to the last getGUI; while it is INDICATOR, disableInput leaves the controls
     * enabled.
     */
    private Inheritance inheritanceStatus;
    
    private JButton imgButton = new JButton( "..." );
    private JComboBox valueField = new JComboBox();
    /**
     * Data-editor controls, created anew on each getDataEditorComponent call and read by the two
     * listener classes.
     */
    private JButton cmdNewSetting, cmdSave, cmdDelete;
    private JLabel lblCurSetting;
    private JTextField txtCurSetting;
    private JList lstPosSettings;
    private JScrollPane scrPosSettings;
   
    /**
     * Delegates to the six-argument constructor, which installs the selection listener, then
     * stores the original value and tries to select it.
     */
    public TypeAttributeProxy(String key, String prompt, int attributeOrder, boolean required, Vector<OptionProxyValue> possibleValues, 
            Object originalValue, String valueParent)
    {
       this(key, prompt, attributeOrder, required, possibleValues, valueParent);
       this.originalValue = originalValue;
       valueField.setSelectedItem(this.getOriginalValue());
    }

    /**
     * Starts from the two-argument constructor, so no order, required flag or parent value is set
     * here before the settings vector is attached.
     */
    public TypeAttributeProxy(String key, String prompt, Vector<OptionProxyValue> possibleValues)
    {
         this(key, prompt);
         this.setPossibleValues(possibleValues);
         this.originalValue =originalValue;
         valueField.setSelectedItem(this.getOriginalValue());
    }

    public TypeAttributeProxy(String key, String prompt, int attributeOrder, boolean required, Vector<OptionProxyValue> possibleValues, String valueParent) 
    {
        super(key, prompt, attributeOrder, required);
        // Keeps the caller's Vector itself, so later adds, removes and sorting through this proxy
        // change the caller's list too.
        this.possibleValues = possibleValues;
        this.valueParent = valueParent;
        
        // Any selection change, whether made by the user or by code selecting an item, checks the
        // value, records it in valueAfter and marks it confirmed.
        valueField.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                validateValue();
                setContentsValid(validateValue());
                saveForRetrieval();
                setValueConfirmed(true);
            }
        } );
    }
    
    public TypeAttributeProxy(String key, String prompt) 
    {
        // Installs the same listener as the six-argument constructor, but possibleValues and
        // valueParent stay null here.
        super(key, prompt);
        
        valueField.addItemListener( new ItemListener()
        {
            @Override
            public void itemStateChanged( ItemEvent e )
            {
                validateValue();
                setContentsValid(validateValue());
                saveForRetrieval();
                setValueConfirmed(true);
            }
        } );
    }
    
    private AttributeProxy getMe()
    {
        return this;
    }
    
    /**
     * Matches on string forms, ignoring case, and stops at the first hit; for example, items [Red,
     * BLUE] and "blue" give 1, and a missing item gives -1.
     */
    private int isItemInComboBox(JComboBox comboBox, Object item)
    {
        boolean match = false;
        int foundAtIndex = -1;
        for(int n=0; !match && n<comboBox.getItemCount(); n++)
        {
            if((comboBox.getItemAt(n)+"").equalsIgnoreCase(item+""))
            {
                match = true;
                foundAtIndex= n;
            }
            
        }
        return foundAtIndex;
    }
    
    /**
     * Strips every "n/a" and empty entry, in any case, so the caller can add back exactly the one
     * placeholder it needs.
     */
    private void removeExtrasFromCombo(JComboBox comboBox)
    {
        for(int n=0; n<comboBox.getItemCount(); n++)
        {
            if(((comboBox.getItemAt(n)+"").equalsIgnoreCase("n/a") || (comboBox.getItemAt(n)+"").equalsIgnoreCase("")))
            {
                comboBox.removeItemAt(n);
                // the next item has moved into this index
                n--;
            }
            
        }
    }
    
    public void enableInput()
    {
        valueField.setEnabled(true);
        imgButton.setEnabled(true);
        valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }

    public void disableInput()
    {
        // An INDICATOR row stays editable even when the inheritance checkbox is set.
        if(this.inheritanceStatus != Inheritance.INDICATOR)
        {
            valueField.setEnabled(false);
            imgButton.setEnabled(false);
            valueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        }
    }

    /**
     * Paints the error colour and keeps the text that getErrorMsg returns later; the validity flag
     * is left to the caller.
     */
    public void errorInput(String errText)
    {
        this.valueField.setBackground(TEXTFIELD_ERROR_COLOR);
        this.errMessage = errText;
    }
    
    @Override
    public void saveForRetrieval()
    {
        // Stores the selection's string form, so having no selection is recorded as the text null.
        this.valueAfter = ""+this.valueField.getSelectedItem();
    }
    
    /**
     * Adds a possible value to this attribute
     * 
     * @param possibleValue 
     */
    @Override
    public boolean addPossibleValue(OptionProxyValue possibleValue)
    {
        // A Comparable value is rejected, returning false, when isPossibleValue already finds an
        // equal one; any other value is appended with no duplicate check.
        boolean result = true;
        if (possibleValue instanceof Comparable)
        {
            if (this.isPossibleValue(possibleValue) == -1) //Check for duplicates
                this.possibleValues.add(possibleValue);
            else
                result = false;
        }
        else //Must not be comparable
            this.possibleValues.add(possibleValue);
        return result;        
    }
    
    public boolean removePossibleValue(Object possibleValue)
    {
        // Vector.remove matches by equals, so a freshly built OptionProxyValue removes an entry
        // only if its equals treats the two as the same.
        return this.possibleValues.remove(possibleValue);
    }
    
    /**
     * Checks to see if a value is contained within this TypeAttribute
     * 
     * @param possibleValue
     * @return Returns -1 if not possible value, an index otherwise
     */
    public int isPossibleValue(Object possibleValue)
    {
        int result = -1;
        int i = 0;
        // Comparable values match when compareTo returns zero, others only by identity; the search
        // stops at the first match.
        if (possibleValue instanceof Comparable)
        {
            while ((i < this.possibleValues.size()) && (result == -1))
            {
                if (((Comparable)possibleValue).compareTo(this.possibleValues.elementAt(i)) == 0)
                {
                    result = i;
                }
                i++;
            }
        }
        else //Must not be comparable
        {
            while ((i < this.possibleValues.size()) && (result == -1))
            {
                if (possibleValue == this.possibleValues.elementAt(i))
                {
                    result = i;
                }
                i++;
            }
        }
        return result;
    }
    
    /**
     * Gets possible values
     */
    @Override
    public Vector<OptionProxyValue> getPossibleValues()
    {
        return this.possibleValues;
    }

    @Override
    public String getValueAfter()
    {
        return valueAfter;
    }
    
    @Override
    public void setValueAfter(String val)
    {
        // Also selects the value in the combo, unlike setLengthAfter, which only stores the text.
        valueField.setSelectedItem(val);
        valueAfter = val;
    }
    
    public void setLengthAfter(String val)
    {
        valueAfter = val;
    }

    @Override
    public String getValueBefore()
    {
        return valueBefore;
    }

    @Override
    public void setValueBefore(String val)
    {
        valueBefore = val;
    }
    
    @Override
    public String getValueParent()
    {
        return valueParent;
    }

    @Override
    public void setValueParent(String val)
    {
        valueParent = val;
    }

    public Object getOriginalValue()
    {
        return originalValue;
    }
    
    public boolean isInheritable() {
        return true;
    }

    @Override
    public boolean isValueModified()
    {
        boolean modified = false;
        // Compares the selected item, using its own equals, to the string form of valueBefore, so
        // a null valueBefore is compared as the text null.
        if(!valueField.getSelectedItem().equals(""+valueBefore))
        {
            modified = true;
        }
        return modified;
    }
    
    private void sortPossibleValues()
    {
        // Each setting is both key and value in a TreeMap, so the settings come back in natural
        // order and any that compare equal collapse into one; the shared Vector is then cleared
        // and refilled in place, so everything holding it sees the sorted list.
        TreeMap<OptionProxyValue, OptionProxyValue> oRM = new TreeMap<OptionProxyValue, OptionProxyValue>(); 
        for(int n=0; n<possibleValues.size(); n++)
        {
            oRM.put(possibleValues.elementAt(n), possibleValues.elementAt(n));
        }
        possibleValues.clear();
        Iterator<OptionProxyValue> itr = oRM.values().iterator();
        while(itr.hasNext())
        {
            possibleValues.addElement(itr.next());
        }
    }
    
    /*
     * Common method to get the property editor GUI
     */
    @Override
    public JComponent getPropertyEditorGUI(String values, Inheritance inhStatus)
    {
        // Read-only summary: a titled panel with the class name and the given value; inhStatus is
        // not used.
        JPanel panel = new JPanel();
        
        panel.setBorder(new TitledBorder(this.getPrompt()));
        panel.add(new JLabel(this.getClass().getSimpleName()+" - CurrentValue: " +values));
         
        return panel;
    }


    @Override
    public JPanel getGUI(String values, Inheritance inhStatus) 
    {
        this.sortPossibleValues();
        
        addCommonGUIComponents();
        
        JPanel valPanel = new JPanel();
        valPanel.setLayout(new BorderLayout());
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());

        // Clears entries left by an earlier call before reloading from the sorted settings.
        this.valueField.removeAllItems();
        this.inheritanceStatus = inhStatus;
        for (int i = 0; i < this.possibleValues.size(); i++)
        {
            this.valueField.addItem(this.possibleValues.elementAt(i));
        }
        // if we are passed a value, add and select it
        if (values != null)
        {
            // The passed value is appended even if an equal setting is already listed.
            this.valueField.addItem(values);
            this.valueField.setSelectedItem(values);
        }
        // otherwise fall back to the original value
        else
        {
            this.valueField.setSelectedItem(this.originalValue);
            // A null originalValue makes valueBefore the text null; a passed value leaves
            // valueBefore untouched, so setValueBefore must supply it in that case.
            this.valueBefore = ""+this.originalValue;
        }
        valPanel.add(this.valueField, BorderLayout.CENTER);

        
        setLabelText();

        // The field keeps the raw status, including INDICATOR, while the local variable may be
        // rewritten below.
        this.inheritanceStatus = inhStatus;
        if (inhStatus == Inheritance.INHERITED || inhStatus == Inheritance.VARIES)
        {
            this.valueField.setEnabled(false);
            imgButton.setEnabled(false);
            getCbInh().setState(inhStatus);
        }
        if (inhStatus == Inheritance.NOT_INHERITED)
        {
            this.valueField.setEnabled(true);
            imgButton.setEnabled(true);
            getCbInh().setState(Inheritance.NOT_INHERITED);
            this.valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        // INDICATOR rows get no checkbox and are forced editable; only the local status becomes
        // NOT_INHERITED, so isOriginallyInherited records NOT_INHERITED while inheritanceStatus
        // stays INDICATOR.
        if(inhStatus != Inheritance.INDICATOR)
        {
            rightPanel.add(getCbInh(), BorderLayout.EAST);
        }
        else
        {
            inhStatus = Inheritance.NOT_INHERITED;
            this.enableInput();
            getCbInh().setState(Inheritance.NOT_INHERITED);
            this.valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        
        isOriginallyInherited = inhStatus;

        valPanel.add(rightPanel, BorderLayout.EAST);
        JPanel superPanel= getPanel();
        superPanel.add(valPanel);
        superPanel.revalidate();
        
        return superPanel;
    }

    @Override
    public JPanel getGUI()
    {
        // Default view shows the original value, locked as inherited.
        return getGUI( null, Inheritance.INHERITED );
    }
    
    @Override
    public boolean validateValue()
    {
        // Example: N/A selected with the checkbox INHERITED and parent n/a is valid, but the same
        // selection with parent Red is flagged; an empty selection passes only when not inherited
        // and valueBefore was also empty; any other text, including the text null for no
        // selection, passes.
        boolean isValid = true;
        // typeAttributes cannot be N/A unless inherited from a parent that is N/A
        if(((""+this.valueField.getSelectedItem())).equalsIgnoreCase("n/a"))
        {
            if(getCbInh().getState() == Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a"))
                isValid = true;
            else
            {
                errorInput("contains N/A, which is invalid");
                isValid = false;
            }
        }
        // typeAttributes should not contain a value of "" unless not inherited and previously empty
        else if(((""+this.valueField.getSelectedItem())).equalsIgnoreCase(""))
        {
            if(getCbInh().getState() == Inheritance.NOT_INHERITED && valueBefore.equalsIgnoreCase(""))
                isValid = true;
            else
            {
                errorInput("does not contain a value");
                isValid = false;
            }
        }
        setContentsValid(isValid);
        return isValid;
    }    
    
    @Override
    public String toString()
    {
        return super.toString();
    }
    
    @Override
    public String getOriginalValueAsString()
    {
        // Gives the text null when no original value is set, as happens after "n/a" is loaded.
        return "" + this.originalValue;
    }
    
    @Override
    public void setOriginalValueAsString(String origVal)
    {
        // A null argument keeps the current value; "n/a" in any case clears the value to null and
        // paints the field yellow.
        if(origVal != null)
        {
            if(!origVal.equalsIgnoreCase("n/a"))
                this.originalValue = origVal;
            else
            {
                this.originalValue = null;
                this.valueField.setBackground(Color.YELLOW);
            }
        }
    }

    @Override
    public String getErrorMsg()
    {
        return this.errMessage;
    }
    
    @Override
    public Class getAttributeClass()
    {
        return TypeAttribute.class;
    }
    
    /*
     *  Builds the editor panel for the possible settings of this attribute.
     */
    @Override
    public JComponent getDataEditorComponent()
    {     
         
        JPanel dataEditorPanel = new JPanel() 
        {
            @Override
            public Insets getInsets() 
            {
                // Leaves 50 pixels at the top, left and bottom and 200 at the right, around the
                // grid.
                return new Insets(50,50,50,200);
            }
        };
        // Cells fill left to right in seven rows of three: Is Image, blank, settings list, blank,
        // current setting, blank, then the three buttons; empty labels pad each row so all 21
        // cells are used.
        dataEditorPanel.setLayout(new GridLayout(7,3));
        
        dataEditorPanel.setBorder(BorderFactory.createTitledBorder("Possible Settings"));
        
        dataEditorPanel.add(new JLabel("Is Image:"));
                Boolean[] trueFalse = {new Boolean("true"), new Boolean("false")};
        JComboBox isImageField = new JComboBox(trueFalse);
                dataEditorPanel.add(new JLabel(""));
        
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        
        txtCurSetting = new JTextField();
        // The list shows the same Vector as getPossibleValues; when settings exist, the first is
        // selected and copied into the text box.
        lstPosSettings = new JList(this.getPossibleValues());
        lstPosSettings.addListSelectionListener(new SettingListener());
        if(this.getPossibleValues().size()!=0)
        {
            lstPosSettings.setSelectedIndex(0);
            txtCurSetting.setText(lstPosSettings.getSelectedValue()+"");
        }
        dataEditorPanel.add(new JLabel("Possible Settings"));
        scrPosSettings = new JScrollPane(lstPosSettings);
        dataEditorPanel.add(scrPosSettings);
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        lblCurSetting = new JLabel("Current Setting");
        dataEditorPanel.add(lblCurSetting);
        dataEditorPanel.add(txtCurSetting);
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        dataEditorPanel.add(new JLabel(""));
        cmdNewSetting = new JButton("New Setting");
        cmdNewSetting.addActionListener(new ButtonListener());
        dataEditorPanel.add(cmdNewSetting);
        cmdSave = new JButton("Save Setting");
        cmdSave.addActionListener(new ButtonListener());
        dataEditorPanel.add(cmdSave);
        cmdDelete = new JButton("Delete Setting");
        cmdDelete.addActionListener(new ButtonListener());
        dataEditorPanel.add(cmdDelete);
        
        return dataEditorPanel;
    }
    
    /**
     * Copies each newly selected setting into the current-setting box, so Delete acts on the
     * chosen setting.
     */
    class SettingListener implements ListSelectionListener
    {
        // Event gets fired when user clicked on in the JList of coarse value settings
        // changes value in current setting text box
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            txtCurSetting.setText(lstPosSettings.getSelectedValue()+"");
        }
    }

    /**
     * One instance per button, each telling the buttons apart by event source; it remembers the
     * selected setting first, tries to reselect it at the end, then repaints the editor frame.
     */
    class ButtonListener implements ActionListener 
    {
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            String retainValue = null;
            try
            {
               // An index error from the list is only logged at debug level and leaves retainValue
               // null.
               retainValue = lstPosSettings.getSelectedValue()+"";
            } catch(ArrayIndexOutOfBoundsException ai)
            {
                logger.debug("ArrayIndexOutOfBoundsException: "+ai.getMessage()+ " occured while getting value from List inTypeAttributeProxy ");
            }
            if(e.getSource() == cmdNewSetting)
            {
                // New only clears and relabels the box; nothing is stored until Save is pressed.
                lblCurSetting.setText("New Setting");
                txtCurSetting.setText("");
            }
            else if(e.getSource() == cmdSave)
            {
                lstPosSettings.revalidate();
                // The text becomes an OptionProxyValue owned by this proxy; when addPossibleValue
                // rejects it as a duplicate, an error dialog is shown and the list stays as it
                // was.
                if(!addPossibleValue(txtCurSetting.getText()))
                    IceOptionPane.showMessageDialog(null,"This attribute has that setting already","Input Error",JOptionPane.ERROR_MESSAGE,null);
                // Reloading the list data makes the JList pick up the changed Vector, and the
                // first entry is then selected.
                lstPosSettings.setListData(TypeAttributeProxy.this.getPossibleValues());
                if(TypeAttributeProxy.this.getPossibleValues().size()!=0)
                {
                    lstPosSettings.setSelectedIndex(0);
                    txtCurSetting.setText(lstPosSettings.getSelectedValue()+"");
                }
            }
            else if(e.getSource() == cmdDelete)
            {
                // Builds a new OptionProxyValue from the box text, so deletion succeeds only if
                // that equals a stored setting; otherwise an error dialog is shown.
                if(!removePossibleValue(new OptionProxyValue(txtCurSetting.getText(), TypeAttributeProxy.this)))
                    IceOptionPane.showMessageDialog(null,"Attribute could not be found, Was not Removed.","Input Error",JOptionPane.ERROR_MESSAGE,null);
                
                if(TypeAttributeProxy.this.getPossibleValues().size()!=0)
                {
                    lstPosSettings.setSelectedIndex(0);
                    txtCurSetting.setText(lstPosSettings.getSelectedValue()+"");
                }
                else
                    txtCurSetting.setText("");
            }
            //try resetting to the selected value.
            try
            {
               // Tries to reselect the setting chosen before the click; when it matches, this
               // overrides the first-entry selection made above.
               lstPosSettings.setSelectedValue(retainValue,true);
            } catch(ArrayIndexOutOfBoundsException ai)
            {
                logger.debug("ArrayIndexOutOfBoundsException: "+ai.getMessage()+ " occured while setting text to List in TypeAttributeProxy ");
            }
            DataEditor.repaintFrame();
        }
    }
    
    public boolean addPossibleValue(String possSetting)
    {
        // Wraps the text in an OptionProxyValue owned by this proxy, then applies the same
        // duplicate rule.
        return addPossibleValue(new OptionProxyValue(possSetting, this));
    }
    
    /**
     * Used to check if an object is in the list of possible values.
     * 
     * @param obj
     */
    @Override
    public boolean containsValue(Object obj)
    {
        // Matches by equals, through Vector.contains.
        if(this.possibleValues.contains(obj))
            return true;
        else
            return false;
    }
    
    /**
     * @param possibleValues
     */
    public void setPossibleValues(Vector possibleValues)
    {
        // Replaces the shared Vector without sorting it or refreshing the combo; the next getGUI
        // picks it up.
        this.possibleValues = possibleValues;
    }

    
    @Override
    public void handleInheritanceCheckboxEvent(java.awt.event.MouseEvent evt)
    {
        // Switching to not inherited re-enables input and replaces an empty selection: if
        // valueBefore is empty, an empty entry is re-added and selected; otherwise, with parent
        // n/a, valueBefore is selected; in all other cases the parent value is selected.
        if(getCbInh().getState()== Inheritance.NOT_INHERITED)
        {
            this.enableInput();
            if(valueField.getSelectedItem().toString().equalsIgnoreCase(""))
            {
                //Reset the valueField
                removeExtrasFromCombo(valueField);
                if(valueBefore.equalsIgnoreCase(""))
                {
                    valueField.addItem("");
                    valueField.setSelectedItem(valueBefore);
                }
                else if(valueParent.equalsIgnoreCase("n/a"))
                {
                    if(valueBefore.equals(""))
                        valueField.addItem("");
                    valueField.setSelectedItem(valueBefore);
                    
                }
                else
                    valueField.setSelectedItem(valueParent);
            }
            else if(valueField.getSelectedItem().toString().equalsIgnoreCase("n/a"))
            {
                //Reset the valueField
                removeExtrasFromCombo(valueField);
                // An n/a selection is replaced by valueBefore, with an empty entry re-added when
                // valueBefore is empty or is itself n/a.
                if(valueBefore.equals("") || valueBefore.equalsIgnoreCase("n/a"))
                {
                    valueField.addItem("");
                }
                valueField.setSelectedItem(valueBefore);
            }
        }
        else
        {
            // Switching to inherited locks input and shows the parent value, re-adding an n/a
            // entry when the parent is n/a, because removeExtrasFromCombo has just stripped it.
            this.disableInput();
            removeExtrasFromCombo(valueField);
            if(valueParent.equalsIgnoreCase("n/a"))
            {
                valueField.addItem("n/a");
                valueField.setSelectedItem("n/a");
            }
            else
                valueField.setSelectedItem(valueParent);
        }
        // this is necessary because the person might have switched the value while it was uninherited then gone back to inherit
        // and we do not get the selected item changed to mark the phase
        validateValue();
        this.saveForRetrieval();
    }

    @Override
    protected boolean validateValueFromEditor( String value, Collection<String> errors )
    {
        // Accepts any editor value and records no errors.
        return true;
    }
    
    @Override
    public File getImage(String val)
    {
        // No image file is tied to these settings.
        return null;
    }


    @Override
    public String getADefaultValue()
    {
        // Empty text is the default value.
        return "";
    }

    @Override
    public void setMaxValue(String value)
    {
        // noop
    }

    @Override
    public void setMinValue(String value)
    {
        // noop
    }
}
