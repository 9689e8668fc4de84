/*
 * Edits an attribute whose value is a file path. A read-only text field holds the path, and a
 * small button opens a single-selection file chooser that writes the chosen path into the field.
 * getGUI lays out the field, button and inheritance checkbox and enables them by inheritance
 * status. validateValue and handleInheritanceCheckboxEvent check the field and switch it between
 * the own value and the parent value. saveForRetrieval copies the field text into valueAfter. The
 * field text is the shared state, compared against valueBefore, valueParent and originalValue;
 * only the constructors taking valueParent wire the button.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.CustomFileFilter;
import net.dalmedex.common.ui.IceFileChooser;

public class FileAttributeProxy extends AttributeProxy {

    /**
     * Delegates to the five-argument constructor so the chooser button is wired, then overrides
     * the image flag that constructor set to 1. Passing isImage false stores 0, so getGUI will not
     * place the button.
     */
    public FileAttributeProxy(String key, String prompt, int type, boolean editable, boolean isImage, Vector possibleValues, Vector possibleImages, String valueParent) {
        this(key, prompt, type, editable, valueParent);
        this.possibleImages = possibleImages;
        setFlag("is_image_option", isImage ? 1 : 0);
    }

    /**
     * The field starts showing the parent value. The flag set to 1 makes isImage true, so getGUI
     * shows the chooser button.
     */
    public FileAttributeProxy(String key, String prompt, int type, boolean editable, String valueParent) {
        super(key, prompt, type, editable);
        this.valueParent = valueParent;
        setFlag("is_image_option", 1);

        // Read-only, so the path changes only through the chooser, the setters or the inheritance
        // checkbox handler.
        valueField.setEditable(false);
        setDisplayValue(valueParent);

        // Opens the file chooser on each button press and copies the result into the field.
        ActionListener openListener =      new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component c = (Component) e.getSource();
                Point p = c.getLocationOnScreen();
                p = new Point(p.x + c.getWidth(), p.y);
                final int xLoc = p.x;
                final int yLoc = p.y;
                
                new CustomFileFilter();
                // Create a file chooser
                final IceFileChooser fc = new IceFileChooser();
                fc.setMultiSelectionEnabled(false);
          		
          		// mkdirs creates the fixed starting folder if it is missing, so the chooser opens
          		// there instead of falling back.
          		File workingDirectory = new File("C:\\ice files\\");
          		workingDirectory.mkdirs();
          		fc.setCurrentDirectory(workingDirectory);
          		
                // Show it
                int result = fc.showSaveDialog(parent);
             
                // Handle returned result
                if (result == IceFileChooser.APPROVE_OPTION) {
                    // Only an approved dialog reaches here; cancelling leaves the field text
                    // unchanged.
                    File file = fc.getSelectedFile();

                    // A name that does not exist on disk, such as a new name typed into the save
                    // dialog, clears the field instead of being stored.
                    if (file.exists()) {
                        file = fc.getSelectedFile();
                        setDisplayValue(file.getPath());
                    }else {
                        setDisplayValue("");
                    }
                }

            }
        };
        imgButton.addActionListener(openListener);
    }

    /**
     * Leaves valueParent null and the button without a listener, so getGUI adds no inheritance
     * checkbox and the button does nothing.
     */
    public FileAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }

    private AttributeProxy getMe() {
        return this;
    }

    /**
     * True only when the flag is exactly 1, as set by the five-argument constructor or by passing
     * isImage true.
     */
    public boolean isImage() {
        int flag = getFlag("is_image_option");
        return flag == 1;
    }

    public void enableInput() {
        imgButton.setEnabled(true);
    }

    public void disableInput() {
        // In INDICATOR mode the button stays enabled, matching getGUI, which calls enableInput for
        // that status.
        if (!(inheritanceStatus == CommonListItem.Inheritance.INDICATOR)) {
            imgButton.setEnabled(false);
        }
    }

    public void errorInput(String errMessage) {
        this.errMessage = errMessage;
    }

    public void saveForRetrieval() {
        // The empty-string prefix makes valueAfter a string even if the text were null; with
        // isCausesImmediatelyResolve set, listeners are told at once.
        this.valueAfter = "" + this.getSelectedItem();
        if (isCausesImmediatelyResolve()) {
            this.fireAttributeValueChanged();
        }
    }

    public boolean removePossibleValue(Object object) {
        return possibleValues.remove(object);
    }

    public String getValueAfter() {
        return valueAfter;
    }

    public String getValueBefore() {
        return valueBefore;
    }

    public void setValueBefore(String value) {
        this.valueBefore = value;
    }

    public void setValueAfter(String value) {
        // The display is set first so validateValue and saveForRetrieval read the new text;
        // saveForRetrieval then rewrites valueAfter from the field.
        setDisplayValue(value);
        this.valueAfter = value;
        setContentsValid(validateValue());
        saveForRetrieval();
    }

    public String getValueParent() {
        return valueParent;
    }

    public void setValueParent(String value) {
        this.valueParent = value;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    /**
     * Compares the field text with valueBefore as a string. If valueBefore is null it compares
     * against "null", so an empty field counts as modified.
     */
    public boolean isValueModified() {
        boolean modified = false;
        if (getSelectedItem() != null) {
            if (!getSelectedItem().equals("" + valueBefore)) {
                modified = true;
            }
        } else {
            modified = true;
        }
        return modified;
    }

    /**
     * A placeholder editor: a titled panel with one label naming the class and the given current
     * value.
     */
    public JComponent getPropertyEditorGUI(String currentValue, CommonListItem.Inheritance inheritance) {
        JPanel pTmp = new JPanel();
        pTmp.setBorder(new TitledBorder(getPrompt()));
        pTmp.add(new JLabel(getClass().getSimpleName() + " - CurrentValue: " + currentValue));
        return pTmp;
    }

    /**
     * Adds a new row to the panel from getPanel on each call. The row has the field in the centre
     * and, in a nested panel to the east, the button (if isImage) and the inheritance checkbox (if
     * valueParent is set).
     */
    public synchronized JPanel getGUI(String inheritedValue, CommonListItem.Inheritance inheritanceStatus) {
        addCommonGUIComponents();

        JPanel pTmp = new JPanel();
        pTmp.setLayout(new BorderLayout());

        JPanel pTmpNested = new JPanel();
        pTmpNested.setLayout(new BorderLayout());

        this.inheritanceStatus = inheritanceStatus;

        if (isImage()) {
            imgButton.setPreferredSize(new Dimension(20, 20));
            pTmpNested.add(imgButton, BorderLayout.WEST);
        }

        // check for inheritedValue
        if (inheritedValue != null) {
            // An inherited value only changes the display; valueBefore is reset only when no
            // inherited value is given. With originalValue null, valueBefore becomes the string
            // "null".
            setDisplayValue(inheritedValue);
        } else {
            setDisplayValue((String) originalValue);
            valueBefore = "" + originalValue;
        }

        pTmp.add(valueField, BorderLayout.CENTER);
        setLabelText();
        getLabel().setToolTipText("Key: " + key + ", Type: " + ", Inh: " + inheritanceStatus);

        // NOT_INHERITED enables the button, INHERITED and VARIES disable it, and INDICATOR enables
        // it but never adds the checkbox.
        if (inheritanceStatus == CommonListItem.Inheritance.NOT_INHERITED) {
            imgButton.setEnabled(true);
            getCbInh().setState(inheritanceStatus);
            if (valueParent != null) {
                pTmpNested.add(getCbInh(), BorderLayout.EAST);
            }
            isOriginallyInherited = inheritanceStatus;
        } else if (inheritanceStatus == CommonListItem.Inheritance.INHERITED) {
            imgButton.setEnabled(false);
            getCbInh().setState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if (valueParent != null) {
                pTmpNested.add(getCbInh(), BorderLayout.EAST);
            }
        } else if (inheritanceStatus == CommonListItem.Inheritance.VARIES) {
            imgButton.setEnabled(false);
            getCbInh().setState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if (valueParent != null) {
                pTmpNested.add(getCbInh(), BorderLayout.EAST);
            }
        } else if (inheritanceStatus == CommonListItem.Inheritance.INDICATOR) {
            enableInput();
            getCbInh().setState(inheritanceStatus);
            isOriginallyInherited = CommonListItem.Inheritance.INDICATOR;
        }

        pTmp.add(pTmpNested, BorderLayout.EAST);

        JPanel panel = getPanel();
        panel.add(pTmp);
        panel.revalidate();

        // A non-editable attribute disables every control, overriding the enabling done by the
        // branches above.
        if (!this.isEditable()) {
            getCbInh().setEnabled(false);
            valueField.setEnabled(false);
            imgButton.setEnabled(false);
            panel.setEnabled(false);
        }

        return panel;
    }

    /**
     * With no inherited value and INHERITED status, the field shows originalValue and the button
     * starts disabled.
     */
    public JPanel getGUI() {
        return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    /**
     * "n/a" in any case is valid only when the checkbox is INHERITED and the parent is also n/a.
     * An empty field is valid only when NOT_INHERITED and valueBefore is empty. Any other text is
     * valid. For example, "N/A" with the checkbox NOT_INHERITED fails with an error message.
     */
    public boolean validateValue() {

        int tmpIndex = 0;
        if (("" + getSelectedItem()).equalsIgnoreCase("n/a")) {
            if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a")) {
                setContentsValid(true);
                return true;
            }
            errorInput("contains N/A, which is invalid");
            setContentsValid(false);
            return false;
        }
        else if (("" + getSelectedItem()).equalsIgnoreCase("")) {
            if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED && valueBefore.equalsIgnoreCase("")) {
                setContentsValid(true);
                return true;
            }
            errorInput("does not contain a value");
            setContentsValid(false);
            return false;
        }
        setContentsValid(true);
        return true;
    }

    public String toString() {
        return super.toString();
    }

    public String getOriginalValueAsString() {
        return "" + originalValue;
    }

    /**
     * A null value is ignored. "n/a" clears originalValue and turns the field yellow; this method
     * does not reset the colour for later values.
     */
    public void setOriginalValueAsString(String value) {
        if (value != null) {
            if (!value.equalsIgnoreCase("n/a")) {
                this.originalValue = value;
            } else {
                this.originalValue = null;
                valueField.setBackground(Color.YELLOW);
            }
        }
    }

    /**
     * No-op; a path has no numeric range.
     */
    public void setMaxValue(String max) {
    }

    public void setMinValue(String min) {
    }

    /**
     * The default value is the empty string.
     */
    public String getADefaultValue() {
        return "";
    }

    /**
     * Holds the last message stored by errorInput, set when validateValue fails.
     */
    public String getErrorMsg() {
        return errMessage;
    }

    /**
     * Reports OptionAttribute as the attribute class.
     */
    public Class getAttributeClass() {
        return OptionAttribute.class;
    }

    /**
     * Returns an empty titled panel with a 3x2 grid and fixed insets; no constraint controls are
     * added.
     */
    public JComponent getDataEditorComponent() {
        JPanel p = new JPanel() {
            public Insets getInsets() {
                return new Insets(50, 100, 300, 300);
            }
        };
        p.setLayout(new GridLayout(3, 2));
        p.setBorder(BorderFactory.createTitledBorder("Constraints"));
        return p;
    }

    /**
     * Accepts any value and any options.
     */
    protected boolean validateValueFromEditor(String value, Collection<String> options) {
        return true;
    }

    /**
     * Reports false for every element.
     */
    public boolean containsValue(Object element) {
        return false;
    }

    /**
     * Switching to NOT_INHERITED enables input. If the field is empty and valueBefore is empty or
     * the parent is n/a, the field gets valueBefore; otherwise an empty field gets the parent
     * value, for example "model.ase". A field reading n/a is restored to valueBefore. Any other
     * state disables input and shows the parent value, with n/a written in lower case. Validation
     * and saving then run so valueAfter follows the new text.
     */
    public void handleInheritanceCheckboxEvent(MouseEvent e) {

        boolean modified = false;

        if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) {
            enableInput();
            if (getSelectedItem().toString().equalsIgnoreCase("")) {
                if (valueBefore.equalsIgnoreCase("")) {
                    setDisplayValue(valueBefore);
                } else if (valueParent.equalsIgnoreCase("n/a")) {
                    if (!valueBefore.equals("") || !valueBefore.equalsIgnoreCase("n/a")) {
                        modified = true;
                    }
                    setDisplayValue(valueBefore);
                } else {
                    setDisplayValue(valueParent);
                }
            } else if (getSelectedItem().toString().equalsIgnoreCase("n/a")) {
                if (!valueBefore.equals("") || !valueBefore.equalsIgnoreCase("n/a")) {
                    modified = true;
                }
                setDisplayValue(valueBefore);
            }
        } else {
            disableInput();
            if (valueParent.equalsIgnoreCase("n/a")) {
                setDisplayValue("n/a");
            } else {
                setDisplayValue(valueParent);
            }
        }
        validateValue();
        saveForRetrieval();
    }

    /**
     * Baseline for isValueModified, set from originalValue in getGUI or through setValueBefore.
     */
    private String valueBefore;
    private String valueAfter;
    /**
     * The parent's value, compared case-insensitively with "n/a" in validation and the checkbox
     * handler.
     */
    private String valueParent;
    private JButton imgButton = new JButton("\u0085");

    /**
     * The single source of the current value: getSelectedItem and getSelectedValue both read its
     * text.
     */
    private JTextField valueField = new JTextField();

    private Vector possibleValues = new Vector();
    private Vector possibleImages = new Vector();

    /**
     * Set by setOriginalValueAsString; null when that was given "n/a".
     */
    private Object originalValue;

    /**
     * Kept from the last getGUI call so disableInput knows whether INDICATOR mode applies.
     */
    private CommonListItem.Inheritance inheritanceStatus;

    private JButton cmdNewSetting;
    private JButton cmdSave;
    private JButton cmdDelete;
    private JLabel lblCurSetting;
    private JTextField txtCurSetting;
    private JList lstPosSettings;
    private JScrollPane scrPosSettings;
    private HashMap imageHashMap;

    /**
     * Changes only the text; it neither validates nor saves.
     */
    private void setDisplayValue(String value) {
        valueField.setText(value);
    }

    private String getSelectedValue() {
        return valueField.getText();
    }

    private String getSelectedItem() {
        return valueField.getText();
    }

}
