/*
 * Models an intersection-arm attribute in the data editor: it turns the editor's labelled value
 * text into an IntersectionArmAttribute and records matching SQL statements through QueryLogger.
 * createAttributeFromEditor reads the text by its labels, checks it with validateValuesFromEditor,
 * builds the attribute, and logs the statements that write the arm_rotations and arm_attributes
 * rows. createNewAttributeFromEditor logs a default row and opens the edit view, and
 * deleteAttributeFromEditor logs the row's delete. Every value that goes into SQL text as a quoted
 * string passes through sqlLiteral.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeView;
import net.lanmerex.icelib.ui.dataEditor.optionview.EditAttributeViewable;

/**
 * Many of the overrides return fixed null, false or true values and keep no state, so the editing
 * flow runs through the create, delete and cell methods.
 */
public class IntersectionArmAttributeProxy extends AttributeProxy {

    public IntersectionArmAttributeProxy(String attName, String prompt) {
        super(attName, prompt);
    }

    public IntersectionArmAttributeProxy(String value, String optionId, int databaseIndex, boolean loadedFromLibrary, float value1, float value2, String defaultValue) {
        super(value, optionId, databaseIndex, loadedFromLibrary);
    }

    public IntersectionArmAttributeProxy(String value, String value1, int value2, boolean optionId, String defaultValue) {
        super(value, value1, value2, optionId);
    }


    @Override
    public JPanel getGUI() {

        return null;
    }

    /**
     * Builds a read-only panel titled with the prompt. It shows the simple class name and the
     * current value as a label, with no input field, so nothing typed here comes back to the
     * attribute.
     */
    @Override
    public JComponent getPropertyEditorGUI(String currentValue, CommonListItem.Inheritance isInherited) {

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(getPrompt()));
        JLabel stuff = new JLabel(getClass().getSimpleName() + " - " + "CurrentValue: " + currentValue);
        panel.add(stuff);

        return panel;
    }

    @Override
    public JPanel getGUI(String currentValue, CommonListItem.Inheritance inheritanceStatus) {

        return null;
    }

    @Override
    public JComponent getDataEditorComponent() {
        return null;
    }

    @Override
    public void saveForRetrieval() {

    }

    @Override
    public void handleInheritanceCheckboxEvent(MouseEvent e) {

    }

    @Override
    public void setValueParent(String parent) {

    }

    @Override
    public String getValueParent() {
        return null;
    }

    @Override
    public void setValueBefore(String valueBefore) {

    }

    @Override
    public String getValueBefore() {
        return null;
    }

    @Override
    public void setValueAfter(String valueAfter) {

    }

    @Override
    public String getValueAfter() {
        return null;
    }

    @Override
    public boolean validateValue() {
        return true;
    }

    @Override
    public String getOriginalValueAsString() {
        return null;
    }

    @Override
    public boolean isValueModified() {
        return false;
    }

    @Override
    public void setOriginalValueAsString(String ovAsString) {

    }

    @Override
    public boolean isInheritanceModified() {
        return false;
    }

    @Override
    public Class getAttributeClass() {
        return IntersectionArmAttribute.class;
    }

    @Override
    public boolean containsValue(Object aValue) {
        return false;
    }

    @Override
    protected boolean validateValueFromEditor(String value, Collection<String> errorMessagesToAddTo) {
        return true;
    }

    /**
     * Returns false if segmentModification is anything other than true or false, in any letter
     * case. It also returns false if any of the three numeric fields fails Float.parseFloat. It
     * returns true for any allowable segments or arm rotation text.
     */
    protected boolean validateValuesFromEditor(String allowable_segments, String min_angle, String max_angle, String pull_back, String segmentModification, String armRotation)
    {
        boolean valid = true;

        //This next if/else checks against all the valid values for segment modification
        if (!segmentModification.equalsIgnoreCase("true") && !segmentModification.equalsIgnoreCase("false"))
        {
            valid = false;
        }
        else{
            // The numeric fields are only checked here, not kept; callers parse them again. Only a
            // valid segment modification reaches this check, so one failure is enough to return
            // false.
            try
            {
                Float.parseFloat(min_angle);
                Float.parseFloat(max_angle);
                Float.parseFloat(pull_back);

            }
            catch (NumberFormatException nfe)
            {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public String getADefaultValue() {
        return "";
    }

    /**
     * Splits the value text at the labels, in order, and each label must be present: if one is
     * missing, split yields one element and the [1] index throws ArrayIndexOutOfBoundsException.
     * Example: "allowable segments: S1 invalid ceiling conditions: null minAngle: 10 maxAngle: 80
     * pullBack: 2 segmentModification: true armRotaion: R1" gives segments "S1", conditions "",
     * angles 10 and 80, pull back 2, true and rotation "R1". It returns null when validation
     * fails.
     */
    @Override
    public Attribute createAttributeFromEditor(String key, String optionID, String deprecated2, String value, String component, boolean isLibraryOption) {

        IntersectionArmAttribute returnValue = null;

        // Each field is the text after its label and before the next label, trimmed. The next step
        // splits the remainder again, so a label text that appears inside an earlier field would
        // shift every later field.
        String[] tokens1 = value.split("allowable segments:");
        String allow_segs = tokens1[1].split("invalid ceiling conditions:")[0].trim();

        String[] tokens2 = tokens1[1].split("invalid ceiling conditions:");
        String invalid_ceiling_conditions = tokens2[1].split("minAngle:")[0].trim();
        // The editor writes an empty condition list as the word null, and this turns it back into
        // an empty string for the attribute and the SQL row.
        if(invalid_ceiling_conditions.equals("null")){
            invalid_ceiling_conditions = "";
        }

        String[] tokens3 = tokens2[1].split("minAngle:");
        String min_angle = tokens3[1].split("maxAngle:")[0].trim();

        String[] tokens4 = tokens3[1].split("maxAngle:");
        String max_angle = tokens4[1].split("pullBack:")[0].trim();

        String[] tokens5 = tokens4[1].split("pullBack:");
        String pull_back = tokens5[1].split("segmentModification:")[0].trim();

        String[] tokens6 = tokens5[1].split("segmentModification:");
        // The label must match "armRotaion:" exactly as spelled here. Everything after it,
        // trimmed, becomes the arm rotation id.
        String segmentModification = tokens6[1].split("armRotaion:")[0].trim();

        String[] tokens7 = tokens6[1].split("armRotaion:");
        String armRotation = tokens7[1].trim();

        if(invalid_ceiling_conditions != null && allow_segs != null && min_angle != null && max_angle != null && pull_back != null && segmentModification != null && armRotation != null) {

            // TODO: validateValuesFromEditor should handle null ranges before the part below
            if (validateValuesFromEditor(allow_segs, min_angle, max_angle, pull_back, segmentModification, armRotation) == true) {

                // Float.parseFloat cannot throw here because validation has already parsed the
                // same strings. Boolean.parseBoolean maps "TRUE" or "True" to true, just as the
                // case-insensitive check allowed.
                returnValue = new IntersectionArmAttribute(key, Float.parseFloat(min_angle), Float.parseFloat(max_angle), Float.parseFloat(pull_back), armRotation, allow_segs, invalid_ceiling_conditions, Boolean.parseBoolean(segmentModification));

                // Logs a rotation row with zero bounds first, so the two UPDATE statements that
                // follow have a row with this id to change.
                String insert1_sql = "INSERT INTO arm_rotations VALUES(" + sqlLiteral(armRotation) + "," + 0.0 + "," + 0.0 + ");";

                QueryLogger.getInstance(getDatabaseIndex()).log(insert1_sql);


                // The angles go in unquoted, as numbers, in the form the user typed. Validation
                // has only checked that Float.parseFloat accepts them.
                String update1_sql = "UPDATE arm_rotations SET minimum=" + min_angle + " WHERE id=" + sqlLiteral(armRotation) + ";" + " -- Sets value for all Arm_Attributes using the same Rotation";

                QueryLogger.getInstance(getDatabaseIndex()).log(update1_sql);

                String update2_sql = "UPDATE arm_rotations SET maximum=" + max_angle + " WHERE id=" + sqlLiteral(armRotation) + ";" + " -- Sets value for all Arm_Attributes using the same Rotation";

                QueryLogger.getInstance(getDatabaseIndex()).log(update2_sql);

                // arm_attributes stores segment modification as 0 or 1, not as a boolean literal.
                int segModBool = 0;

                if (Boolean.parseBoolean(segmentModification)) {
                    segModBool = 1;
                }

                // The column order is option id, attribute key, rotation id, allowable segments,
                // ceiling conditions, segment flag 0/1, pull back. The other two INSERT statements
                // in this class follow the same order.
                String insert2_sql = "INSERT INTO arm_attributes VALUES(" + sqlLiteral(optionID) + "," + sqlLiteral(key) + "," + sqlLiteral(armRotation) + "," + sqlLiteral(allow_segs) + "," + sqlLiteral(invalid_ceiling_conditions) + "," + segModBool + "," + pull_back + ");";

                QueryLogger.getInstance(getDatabaseIndex()).log(insert2_sql);
            }
        }

        return returnValue;
    }

    /**
     * Wraps a value in single quotes and doubles each quote inside it, so it's becomes 'it''s'.
     * String.valueOf turns a null into the text null, quoted as 'null'.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

        @Override
    public void deleteAttributeFromEditor(String attrAsString, OptionObject optionObject, String fileID) {

        // Lookup attributes are removed by file id and others directly. In both cases the delete
        // statement is logged only when the option object reports that a removal took place.
        if (isLookup()) {
            if (optionObject.removeLookUpAttribute(attrAsString, fileID)) {

                String sql = "delete from arm_attributes where attribute_id = " + sqlLiteral(attrAsString) + " and option_id = " + sqlLiteral(optionObject.getId()) + ";";
                QueryLogger.getInstance(getDatabaseIndex()).log(sql);
            }
        }
        else
        {
            if (optionObject.removeAttribute(attrAsString))
            {
                String sql = "delete from arm_attributes where attribute_id = " + sqlLiteral(attrAsString) + " and option_id = " + sqlLiteral(optionObject.getId()) + ";";
                QueryLogger.getInstance(getDatabaseIndex()).log(sql);
            }
        }
    }

    @Override
    public Attribute createNewAttributeFromEditor(String attrName, String elementID, String deprecated2, String deprecated3, boolean isLibraryOption) {

        String deprecated = "";
        // Starts from zero angles and pull back, empty rotation, segments and conditions, and
        // segment modification off. The logged row stores these defaults until the user edits them
        // in the view opened below.
        IntersectionArmAttribute at = new IntersectionArmAttribute(attrName, 0, 0, 0, "","", "", false);

        int segModBoolConversion = 0;

        // With the default false flag this leaves 0; the attribute's own flag is still read, so
        // the row matches the attribute.
        if (at.isSegmentModification())
        {
            segModBoolConversion = 1;
        }

        String sql = "INSERT INTO arm_attributes VALUES(" + sqlLiteral(elementID) + "," + sqlLiteral(attrName) + "," + sqlLiteral(at.getArmRotation()) + "," + sqlLiteral(at.getSegmentsString()) + "," + sqlLiteral(at.getInvalidCeilingConditionsString()) + "," + segModBoolConversion + "," + at.getPullBack() + ");";

        QueryLogger.getInstance(getDatabaseIndex()).log(sql);

        // The view opens only after the INSERT has been logged, so the row already exists for any
        // later edits to update.
        EditAttributeView.showView(at, elementID, "Edit Attribute", DataEditorMainFrame.getInstance());

        return at;
    }

    @Override
    public void setMaxValue(String maxValue) {

    }

    @Override
    public void setMinValue(String minValue) {

    }

    @Override
    public DataCell createEditableDataCell(GenericTableModel deprecated, OptionObject optionObject, String attributeKey, String dValue) {

        // Shows only the first two space-separated words of the display value as the link text. A
        // value with fewer than two words throws ArrayIndexOutOfBoundsException. The stored
        // attribute must implement EditAttributeViewable, or the cast fails.
        String[] val = dValue.split(" ");

        Attribute att = optionObject.getAttributeList().get(attributeKey);
        return new EditAttributeValueLinkCell(val[0] + " " + val[1], optionObject.getId(), (EditAttributeViewable) att);
    }
}
