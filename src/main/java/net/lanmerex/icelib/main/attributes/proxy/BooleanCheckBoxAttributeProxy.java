/*
 * Adapts a boolean attribute to a three-state inheritance value shown by an IceCheckBox. The text
 * "true" or "false" (any case) maps to INHERITED or NOT_INHERITED, and any other text maps to
 * VARIES, for the original, before and parent values. A mouse click on the box copies its state
 * into valueAfter through saveForRetrieval and then marks the value confirmed. isValueModified
 * compares the live box state with valueBefore. getGUI resets the box to originalValue and fills
 * the panel with a label listing the key and values. validateValue, containsValue and
 * isContentsValid return true unconditionally.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.icecheckbox.IceCheckBox;

public class BooleanCheckBoxAttributeProxy extends AttributeProxy{

    //TODO THis is NOT implemented. Do this with an IceCheckbox
    private CommonListItem.Inheritance originalValue;
    private CommonListItem.Inheritance valueParent; //what value this option has for this item's parent
    private CommonListItem.Inheritance valueBefore; //what value this option has for this item
    private CommonListItem.Inheritance valueAfter; //what you are trying to change the attribute to
    /**
     * Read only by disableInput, where the value INDICATOR keeps the box enabled.
     */
    private CommonListItem.Inheritance inheritanceStatus;
    private String errMessage = null;

    /**
     * getCheckboxValue, saveForRetrieval and isValueModified all read this box; setValueField
     * swaps it, but the click listener stays on the box it was added to in the constructor.
     */
    private IceCheckBox valueField = new IceCheckBox();

    public BooleanCheckBoxAttributeProxy(String name,
                           String key, int type,
                           boolean forceok, boolean inherit, CommonListItem.Inheritance startstate){
        // Delegating first means the click listener and valueParent are in place before
        // originalValue is derived from inherit.
        this(name, key, type, forceok, startstate);
        if(inherit)
            originalValue = CommonListItem.Inheritance.INHERITED;
        else originalValue = CommonListItem.Inheritance.NOT_INHERITED;

        // The box starts at originalValue; for example, inherit=true shows INHERITED.
        valueField.setState(getOriginalValue());
    }

    public BooleanCheckBoxAttributeProxy(String name,
                           String key, int type,
                           boolean a , CommonListItem.Inheritance startstate){
        super(name, key, type, a);
        try{

            // The start state is stored as the parent's value, not the item's own value.
            valueParent = startstate;
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(BooleanCheckBoxAttributeProxy.java,67)["
                    + e.getClass() + "]: " + e.getMessage());
            System.out.println("WTF #44523656 in BooleanCHeckBoxAttributeProxy[BooleanCheckAttributeProxy]");
        }

        MouseAdapter oooglebooglejustmethingaq = new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {

                // valueAfter is captured, and listeners may be notified, before the value is
                // flagged as confirmed.
                saveForRetrieval();
                setValueConfirmed(true);
            }
        };

        valueField.addMouseListener(oooglebooglejustmethingaq);


    }

    /**
     * The String overload does nothing; valueAfter is set only through the Inheritance overload
     * below.
     */
    @Override
    public void setValueAfter(String s){}

    public String getValueAfter(){
        // Concatenation gives the enum constant's name, or "null" when unset, rather than "true"
        // or "false".
        return ""+valueAfter;
    }

    public void setValueAfter(CommonListItem.Inheritance ib){
        // The box and valueAfter are updated together so that the display matches the stored
        // value.
        valueField.setState(ib);
        valueAfter = ib;

    }

    public String getValueBefore(){
        return ""+valueBefore;
    }

    /**
     * Unlike setValueParent, a null s throws NullPointerException here.
     */
    public void setValueBefore(String s){
        if(s.equalsIgnoreCase("true")){
            valueBefore = CommonListItem.Inheritance.INHERITED;
        }else if(s.equalsIgnoreCase("false")){
            valueBefore = CommonListItem.Inheritance.NOT_INHERITED;
        }else{  //this would be a N/A
            valueBefore = CommonListItem.Inheritance.VARIES;
        }
    }


    public String getValueParent(){
        return ""+valueParent;
    }

    public void setValueParent(String s){
        // The null checks send a null s to VARIES instead of throwing.
        if(s != null && s.equalsIgnoreCase("true")){
            valueParent = CommonListItem.Inheritance.INHERITED;
        }else if(s != null && s.equalsIgnoreCase("false")){
            valueParent = CommonListItem.Inheritance.NOT_INHERITED;
        }else{  //this would be a N/A
            valueParent = CommonListItem.Inheritance.VARIES;
        }
    }

    public CommonListItem.Inheritance getOriginalValue(){
        return originalValue;
    }

    public JPanel getPropertyEditorGUI(String value, CommonListItem.Inheritance ib){
        // Same content as getGUI, with only the background recoloured blue.
        JPanel panel = getGUI(value, ib);
        panel.setBackground(Color.blue);
        return panel;
    }

    public JPanel getGUI(String value, CommonListItem.Inheritance ib){
        JPanel panel = this.getPanel();
        // Clearing first leaves the panel holding just the one new label each time it is built.
        panel.removeAll();

        // Any unsaved click state is discarded; ib is not read, and value appears only in the
        // label text.
        valueField.setState(originalValue);
        panel.add(new JLabel("Placeholder for "+getKey()+" v: "+value+" ov: "+originalValue+" vb: "+valueBefore));
        return panel;
    }

    public JPanel getGUI(){
        // The default call passes a null value, which the label renders as "null".
        return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    public boolean validateValue(){
        return true;
    }

    /**
     * Accepts any value.
     */
    public boolean containsValue(Object o){
        return true;
    }

    public String toString(){
        return super.toString();
    }


    public String getOriginalValueAsString(){
        return ""+originalValue;
    }

    public void setOriginalValueAsString(String s){
        if(s.equalsIgnoreCase("true")){
            originalValue = CommonListItem.Inheritance.INHERITED;
        }else if(s.equalsIgnoreCase("false")){
            originalValue = CommonListItem.Inheritance.NOT_INHERITED;
        }else{  //this would be a N/A
            originalValue = CommonListItem.Inheritance.VARIES;
        }
    }

    public boolean isContentsValid(){
        return true;
    }

    public boolean isValueModified(){
        boolean modified = false;
        // Enum identity comparison; for example, valueBefore VARIES with the box at INHERITED
        // counts as modified.
        if(valueField.getState() != valueBefore)
            modified = true;

        return modified;
    }

    public String getErrorMsg(){
        return errMessage;
    }

    public Class getAttributeClass(){
        return BooleanAttribute.class;
    }

    @Override
    public void handleInheritanceCheckboxEvent(MouseEvent evt) {

    }

    public JComponent getDataEditorComponent(){
        return new JPanel();
    }

    public void enableInput(){



        valueField.setEnabled(true);

        // The colour constants come from AttributeProxy.
        valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }

    private void removeExtrasFromCombo(JComboBox box)
    {
        for (int i = 0; i < box.getItemCount(); i++)
        {
            if ((box.getItemAt(i) + "").equalsIgnoreCase("n/a") || (box.getItemAt(i) + "").equalsIgnoreCase(""))
            {
                box.removeItemAt(i);
            }
        }
    }

    public void disableInput(){
        // An INDICATOR status leaves the box enabled and coloured as it was.
        if(inheritanceStatus != CommonListItem.Inheritance.INDICATOR){



            valueField.setEnabled(false);


            valueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        }

    }

    public void saveForRetrieval(){
        valueAfter = valueField.getState();
        // Listeners hear of the change only when immediate resolve is on; otherwise valueAfter
        // waits to be read later.
        if(isCausesImmediatelyResolve()) {
            fireAttributeValueChanged();
        }
    }

    public CommonListItem.Inheritance getCheckboxValue(){
        return valueField.getState();
    }

    public IceCheckBox getValueField(){
        return valueField;
    }

    public void setValueField(IceCheckBox b){
        valueField = b;
    }

    @Override
    protected boolean validateValueFromEditor(String newValue, Collection<String> errors) {
        boolean valid;
        try {
            // Boolean.parseBoolean yields false for any text other than "true" (in any case),
            // including null, instead of throwing.
            Boolean.parseBoolean(newValue);
            valid = true;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BooleanCheckBoxAttributeProxy.java,317)["
                    + e.getClass() + "]: " + e.getMessage());
            errors.add("Invalid Value! Value must be either 'true' or 'false'");
            valid = false;
        }

        return valid;
    }


    public String getADefaultValue() {

        // Under the setters above, "false" maps to NOT_INHERITED.
        return ("false");
    }


    @Override
    public void setMaxValue(String s)
    {
    }

    @Override
    public void setMinValue(String s)
    {
    }

    @Override
    public int getPropertyBoxType() {
        return 1;
    }


}
