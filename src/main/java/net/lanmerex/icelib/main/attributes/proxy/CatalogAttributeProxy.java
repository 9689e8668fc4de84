/*
 * Edits one attribute whose choices are the descriptions of the configured price catalogs, either
 * as a combo box row, a property-editor field or a grid of image buttons. The constructors load
 * possibleValues from IceBoxConfiguration; getGUI and getPropertyEditorGUI then sort them, push
 * them into both combo boxes through addItem and pick a starting selection. Selection listeners
 * validate and record valueAfter, while valueParent, valueBefore and the inheritance checkbox
 * decide what is enabled and what a reverted value becomes. possibleImages is paired with
 * possibleValues by index, so sorting, image layout and image lookup all depend on keeping the two
 * in the same order. Static helpers also match bracketed indicator values such as "[A,B]" or
 * "[10-20]" against plain values and ranges.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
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

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.PriceCatalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.DataEditor;
import net.lanmerex.icelib.ui.ImageSelector;
import net.lanmerex.icelib.ui.ImgContainer;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Acts as its own ActionListener only for the three data-editor buttons; actionPerformed needs
 * getDataEditorComponent to have built those buttons and the list first.
 */
public class CatalogAttributeProxy extends AttributeProxy implements ActionListener, AccessiblePossibleValues
{
    private static Logger logger = Logger.getLogger(OptionAttributeProxy.class);

    /**
     * Choices shown to the user. Refilled lazily from the catalogs when empty, and reordered by
     * sortPossibleValues before each GUI build.
     */
    protected Vector<OptionProxyValue> possibleValues = new Vector<OptionProxyValue>();

    /**
     * Entries may be String paths, ImageIcon objects or OptionProxyValue objects whose text is a
     * path; createImgContainers handles all three. Entry i belongs to possibleValues entry i.
     */
    private Vector possibleImages = new Vector<>();

    /**
     * Rebuilt on each createImgContainers call and placed into imagePanel by
     * layoutImageContainers.
     */
    private Vector<ImgContainer> imgContainers = new Vector<ImgContainer>();

    /**
     * Selected, and copied into valueBefore, whenever a GUI builder is called with no current
     * choice.
     */
    protected OptionProxyValue originalValue;

    /**
     * Value inherited from the parent level; may be null, or the VARIES or EMPTY sentinel, and
     * decides whether an inheritance checkbox is offered.
     */
    protected OptionProxyValue valueParent;

    /**
     * Value held before editing started; isValueModified compares the current selection against
     * it, and the checkbox handler restores it.
     */
    protected OptionProxyValue valueBefore;

    /**
     * Latest committed selection, written by saveForRetrieval and setValueAfter.
     */
    protected OptionProxyValue valueAfter;

    /**
     * Status passed to the last GUI build; disableInput leaves inputs enabled while it is
     * INDICATOR.
     */
    protected CommonListItem.Inheritance inheritanceStatus;

    /**
     * Combo box for the attribute-list row built by getGUI; getSelectedItem reads it first.
     */
    protected JComboBox valueField = new JComboBox();

    /**
     * Combo box for the property editor; addItem and setSelectedItem always change it together
     * with valueField.
     */
    protected JComboBox newValueField = new JComboBox();

    /**
     * Opens the ImageSelector beside itself; it is only added to the row for image options.
     */
    private JButton imgButton = new JButton("\u0085");

    /**
     * The data-editor widgets from here down stay null until getDataEditorComponent creates them.
     */
    private JButton cmdNewSetting;

    private JButton cmdSave;

    private JButton cmdDelete;

    private JLabel lblCurSetting;

    private JTextField txtCurSetting;

    private JList lstPosSettings;

    private JScrollPane scrPosSettings;

    /**
     * Replaced on each addImagePanel call; layoutImageContainers fills whichever instance is
     * current.
     */
    private JPanel imagePanel = new JPanel();

    /**
     * Replaced on each getPropertyEditorGUI call, so earlier panels keep their own components.
     */
    private JPanel propEditorPanel = new JPanel();

    /**
     * Holds the image containers so that selecting one deselects the others; recreated with the
     * containers.
     */
    private ButtonGroup buttonGroup = new ButtonGroup();

    /**
     * Maps each possible value to its image; stays null until initImageHashMap sees equal list
     * sizes.
     */
    private HashMap imageHashMap;

    /**
     * Handed to CommandModule before and after an image click is applied; its own action does
     * nothing and returns false.
     */
    protected Command imageSelectionCommand = new Command((Solution)null, true)
    {
        protected boolean doAction()
        {
            return false;
        }
    };

    /**
     * Listeners are wired first, then one possible value per price catalog is loaded.
     */
    public CatalogAttributeProxy(String itemName, String prompt)
    {
        super(itemName, prompt);
        initTriggers();
        initPossibleValues();
    }

    /**
     * Delegates so that the listeners and the catalog list exist, then records originalValue for
     * the GUI builders to select.
     */
    public CatalogAttributeProxy(String itemName, String prompt, int level, boolean isEditable, boolean addsContainersInEditor, Vector<OptionProxyValue> possibleValues, OptionProxyValue originalValue, OptionProxyValue value)
    {
        this(itemName, prompt, level, isEditable, addsContainersInEditor, possibleValues, value);
        this.originalValue = originalValue;
        initPossibleValues();
    }

    /**
     * The image map is built only when this image vector has as many entries as the loaded
     * possible values.
     */
    public CatalogAttributeProxy(String itemName, String prompt, int level, boolean isEditable, boolean addsContainersInEditor, Vector<OptionProxyValue> possibleValues, Vector possibleImages, OptionProxyValue value)
    {
        this(itemName, prompt, level, isEditable, addsContainersInEditor, possibleValues, value);
        this.possibleImages = possibleImages;
        initImageHashMap();
    }

    /**
     * The value argument becomes valueParent, and addsContainersInEditor sets the is_image_option
     * flag that isImage reads.
     */
    public CatalogAttributeProxy(String itemName, String prompt, int level, boolean isEditable, boolean addsContainersInEditor, Vector<OptionProxyValue> possibleValues, OptionProxyValue value)
    {
        super(itemName, prompt, level, isEditable);
        initPossibleValues();
        valueParent = value;
        setFlag("is_image_option", addsContainersInEditor ? 1 : 0);
        initTriggers();
    }

    /**
     * Indicator attributes get special matching when either side is bracketed: the bracketed side
     * is passed second as the pattern, and the result is 0 on a match or 1 otherwise, never
     * negative. For example, comparing "15" with "[10-20]" calls compareIndicatorAttributes("15",
     * "[10-20]") and returns 0. Non-indicator attributes, or two plain values, use the superclass
     * comparison.
     */
    public int compareValues(Attribute currentAttribute, Attribute otherAttribute)
    {
        if (!isIndicator())
        {
            return super.compareValues(currentAttribute, otherAttribute);
        }

        if (isSpecialAttributeValue(currentAttribute.getValueAsString()))
        {
            return compareIndicatorAttributes(otherAttribute, currentAttribute) ? 0 : 1;
        }

        if (isSpecialAttributeValue(otherAttribute.getValueAsString()))
        {
            return compareIndicatorAttributes(currentAttribute, otherAttribute) ? 0 : 1;
        }

        return super.compareValues(currentAttribute, otherAttribute);

    }

    /**
     * True when the text starts with '[' and its first ']' is the last character: "[2-5]" and "[]"
     * pass, "[a]b]" fails because its first ']' is at index 2, and null fails.
     */
    public static boolean isSpecialAttributeValue(String value)
    {
        if ((value != null) && (value.indexOf('[') == 0) && (value.indexOf(']') == (value.length() - 1)))
        {
            return true;
        }
        return false;
    }

    /**
     * A bracketed value with at least one comma, e.g. "[A,B]"; "[A]" is not multi-valued.
     */
    public static boolean isMultiValueAttribute(String value)
    {
        if (isSpecialAttributeValue(value) && (value.indexOf(',') > -1))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the first token, or null when the value is not multi-valued or has no tokens, as
     * with "[,]".
     */
    public static String getFirstValueFromMultiValueAttribute(String value)
    {
        for (Iterator iterator = getIndicatorValuesForMultiValueAttribute(value).iterator(); iterator.hasNext();)
        {
            return (String)iterator.next();
        }
        return null;
    }

    /**
     * Strips the brackets and splits on commas. StringTokenizer drops empty tokens and keeps
     * spaces, so "[A,,B]" gives A and B, while "[A, B]" gives "A" and " B".
     */
    public static Vector<String> getIndicatorValuesForMultiValueAttribute(String value)
    {
        Vector<String> v = new Vector<String>();
        if (isMultiValueAttribute(value))
        {
            StringTokenizer stringtokenizer = new StringTokenizer(value.substring(1, value.length() - 1), ",");
            while (stringtokenizer.hasMoreElements())
            {
                v.add((String)stringtokenizer.nextElement());
            }
        }
        return v;
    }

    /**
     * otherAttribute holds the bracketed pattern. A multi-value pattern needs an exact,
     * case-sensitive member equal to the current text. A plain current value is tested against a
     * single value or range, so "15" matches "[10-20]". Otherwise both are ranges and the current
     * range must lie inside the other one, so "[12-18]" matches "[10-20]". The current value must
     * not be empty, because isValueARange reads its first character.
     */
    public boolean compareIndicatorAttributes(Attribute currentAttribute, Attribute otherAttribute)
    {
        String currentAttributeValue = currentAttribute.getValueAsString();
        String otherAttributeValue = otherAttribute.getValueAsString();

        // look to see if the incoming attribute is an "Any Value"
        boolean flag = false;
        if (isMultiValueAttribute(otherAttributeValue))
        {
            Vector<String> v = getIndicatorValuesForMultiValueAttribute(otherAttributeValue);
            if (v.contains(currentAttributeValue))
            {
                flag = true;
            }
        }
        else if (!isValueARange(currentAttributeValue))
        {
            flag = compareToRange(otherAttributeValue, currentAttributeValue);
        }
        else
        {
            // Both strings lose their first and last characters here, so both are expected to be
            // bracketed.
            flag = compareRangeToRange(otherAttributeValue.substring(1, otherAttributeValue.length() - 1), currentAttributeValue.substring(1, currentAttributeValue.length() - 1));
        }

        return flag;
    }

    /**
     * Bracketed text with any '-' in it counts as a range, so "[-5]" qualifies too. An empty
     * string throws StringIndexOutOfBoundsException at charAt(0).
     */
    private boolean isValueARange(String value)
    {
        if ((value.charAt(0) =='[') && (value.charAt(value.length()-1) == ']') && (value.indexOf('-') > -1))
        {
            return true;
        }
        return false;
    }

    /**
     * Identical texts match at once. Otherwise each side is split on '-' and the possible range
     * must fit inside the original, ends included: "12-18" inside "10-20" gives true, "5-25" gives
     * false. A side with no '-' throws NoSuchElementException, which is not caught here. A bound
     * that fails to parse keeps its -1 default, and the check still runs with that value.
     */
    private boolean compareRangeToRange(String originalrange, String strPossibleRange)
    {
        boolean returnValue = false;
        int i = 0;
        float lowestValue = -1F;
        float highestValue = -1F;
        float newLowestValue = -1F;
        float newHighestValue = -1F;

        if (originalrange.equals(strPossibleRange))
        {
            returnValue =true;
        }
        else
        {
            try
            {
                StringTokenizer st = new StringTokenizer(originalrange, "-");

                lowestValue = Float.parseFloat((String) st.nextElement());
                highestValue = Float.parseFloat((String) st.nextElement());

                st = new StringTokenizer(strPossibleRange, "-");
                newLowestValue = Float.parseFloat((String) st.nextElement());
                newHighestValue = Float.parseFloat((String) st.nextElement());
            }
            catch (NumberFormatException nfe)
            {
                // XXX: notify someone that there is an error parsing this range.
                System.out.println("ERROR [OptionAttribute:compareRangeToRange] Error parsing the range or the value. Range: " + originalrange + ", SubRange: " + strPossibleRange);
            }

            // Containment test: the new low end must be at or above the old low end, and the new
            // high end at or below the old high end.
            if ( (newLowestValue >= lowestValue) &&
                 (newHighestValue <= highestValue) )
            {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * The range loses its brackets and is split on '-'. With exactly two tokens they are the low
     * and high ends; with any other count only the first token is used as both ends, so "[7]"
     * matches "7.0". "[10-20]" with "15" gives true. Brackets with nothing inside throw
     * NoSuchElementException. If parsing fails, the defaults stay: bounds -1 and value -2, so an
     * unparsed value never falls inside a range whose low end is -1 or more.
     */
    public static boolean compareToRange(String originalValue, String strPossibleRange)
    {
        // The original value is assumed to be bracketed; the first and last characters are dropped
        // without checking them.
        originalValue = originalValue.substring(1, originalValue.length() - 1);
        int i = 0;
        String element1 = null;
        String element2 = null;
        float lowestValue = -1;
        float highestValue = -1;
        float newValue = -2;
        try
        {
            StringTokenizer stringtokenizer = new StringTokenizer(originalValue, "-");
            int k = stringtokenizer.countTokens();
            element1 = (String)stringtokenizer.nextElement();
            if (k == 2)
            {
                lowestValue = Float.parseFloat(element1);
                element2 = (String)stringtokenizer.nextElement();
                highestValue = Float.parseFloat(element2);
            }
            else
            {
                lowestValue = Float.parseFloat(element1);
                highestValue = lowestValue;
            }
            newValue = Float.parseFloat(strPossibleRange);
        }
        catch (NumberFormatException nfe)
        {
            // XXX: notify someone that the range is invalid.
            System.out.println("ERROR [OptionAttribute:compareToRange] Error parsing the range or the value. Range: " + originalValue + ", value: " + strPossibleRange + " (Element1: " + element1 + ", Element2: " + element2 + ")");
        }
        if ((newValue >= lowestValue) && (newValue <= highestValue))
        {
            return true;
        }
        return false;
    }

    /**
     * Both item listeners act on DESELECTED. JComboBox sends that event after its model already
     * holds the new item, so getSelectedItem returns the new choice. The first selection made from
     * an empty selection sends no DESELECTED event, so it does not trigger validation. The null
     * check skips the events raised while the items are cleared.
     */
    protected void initTriggers()
    {
        ItemListener itemLis = new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                if (ie.getStateChange() == ItemEvent.DESELECTED && valueField.getSelectedItem() != null)
                {
                    setContentsValid(validateValue());
                    saveForRetrieval();
                    setValueConfirmed(true);
                }
            }
        };

        // Places the selector at the button's top-right corner on screen: a button at (100,200)
        // that is 20 pixels wide opens the 460 by 675 selector at (120,200). The value is marked
        // confirmed as soon as the selector is opened.
        ActionListener aLis = new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Component clickedObject = (Component)ae.getSource();
                Point p = clickedObject.getLocationOnScreen();
                Point q = new Point(clickedObject.getWidth() + p.x,p.y);

                int xPos = q.x;
                int yPos = q.y;

                // getMe supplies the outer proxy, because inside this anonymous class the keyword
                // this refers to the listener.
                new ImageSelector(AttributeExplorer.getInstance().getDialog(), getMe(), getPossibleValues(), getPossibleImages(), xPos, yPos, 460, 675);

                setValueConfirmed(true);
            }
        };

        imgButton.addActionListener(aLis);

        valueField.addItemListener(itemLis);

        // This will update the selected field of the same editable combobox.
        itemLis = new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                if (ie.getStateChange() == ItemEvent.DESELECTED && newValueField.getSelectedItem() != null)
                {
                    valueField.setSelectedItem(newValueField.getSelectedItem());
                    setContentsValid(validateValue());
                    saveForRetrieval();
                    setValueConfirmed(true);
                }
            }
        };

        newValueField.addItemListener(itemLis);
    }

    /**
     * Callers add sentinel values with addItem before selecting them, because a non-editable
     * JComboBox ignores a selection that is not in its list.
     */
    public void setSelectedItem(OptionProxyValue value)
    {
        valueField.setSelectedItem(value);
        newValueField.setSelectedItem(value);
    }

    /**
     * No duplicate check: each call adds one more entry to both lists.
     */
    protected void addItem(OptionProxyValue value)
    {
        valueField.addItem(value);
        newValueField.addItem(value);
    }

    /**
     * Throws NullPointerException when neither combo box has a selection.
     */
    public String getSelectedString()
    {
        return getSelectedItem().getValue();
    }

    /**
     * valueField wins; newValueField is read only when valueField has no selection.
     */
    public OptionProxyValue getSelectedItem()
    {
        OptionProxyValue value = (OptionProxyValue)valueField.getSelectedItem();
        if (value == null)
        {
            value = (OptionProxyValue)newValueField.getSelectedItem();
        }
        return value;
    }

    /**
     * Runs after the inheritance checkbox changes. Unchecked (NOT_INHERITED): input is enabled,
     * and an empty or "n/a" selection is replaced by valueBefore or valueParent, with the EMPTY
     * entry added first when it is needed. Checked: the parent value is selected (adding the
     * VARIES entry if that is the parent), validated, and input is disabled. The result is then
     * stored through saveForRetrieval. On an empty selection valueBefore must be non-null, and so
     * must valueParent unless valueBefore is EMPTY.
     */
    public void handleInheritanceCheckboxEvent(MouseEvent mevt)
    {
        // Change the property's editibility and revert value back to original.
        setCheckboxState(getCbInh().getState());
        if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)
        {
            enableInput();
            if (getSelectedString().equalsIgnoreCase(""))
            {
                // An empty previous value is put back as the explicit EMPTY entry, so the field
                // does not jump to the parent value.
                if (valueBefore.equals(OptionProxyValue.EMPTY_VALUE))
                {
                    addItem(OptionProxyValue.EMPTY_VALUE);
                    setSelectedItem(valueBefore);
                }
                else if (valueParent.equals(OptionProxyValue.VARIES_VALUE))
                {
                    if ( (valueBefore != null) && (valueBefore.equals(OptionProxyValue.EMPTY_VALUE)) )
                    {
                        addItem(OptionProxyValue.EMPTY_VALUE);
                    }

                    setSelectedItem(valueBefore);

                }
                else
                {
                    setSelectedItem(valueParent);
                }
            }
            else if (getSelectedString().equalsIgnoreCase("n/a"))
            {
                // A previous EMPTY or VARIES value gets the EMPTY entry added before reselecting,
                // so that a non-editable combo box accepts the selection.
                if ((valueBefore != null) && (valueBefore.equals(OptionProxyValue.EMPTY_VALUE) || valueBefore.equals(OptionProxyValue.VARIES_VALUE)))
                {
                    addItem(OptionProxyValue.EMPTY_VALUE);

                }
                setSelectedItem(valueBefore);
            }

        }
        else
        {
            if (valueParent != null)
            {
                if (valueParent.equals(OptionProxyValue.VARIES_VALUE))
                {
                    addItem(OptionProxyValue.VARIES_VALUE);
                    setSelectedItem(OptionProxyValue.VARIES_VALUE);
                }
                else
                {
                    setSelectedItem(valueParent);
                }
                validateValue();
            }

            // errorInput, called by validateValue above, fills getErrorMsg. The parent value is
            // then forced in, with sentinel entries added first because they may not be in the
            // list.
            if (getErrorMsg() != null)
            {
                System.out.println("Contents are not valid because " + getErrorMsg() + " (). Text: " + getTextValue() + ", Selected: " + getSelectedItem() + ", ValueBefore: " + valueBefore + ", valueParent: " + valueParent);
                if (valueParent != null)
                {
                    if (valueParent.equals(OptionProxyValue.VARIES_VALUE)|| valueParent.equals(OptionProxyValue.EMPTY_VALUE))
                    {
                        addItem(valueParent);
                    }
                    setSelectedItem(valueParent);
                }
            }

            disableInput();
        }
        saveForRetrieval();
    }

    /**
     * Returns the constant "-1"; within this class it appears only in the diagnostic print above.
     */
    public String getTextValue()
    {
        return "-1";
    }

    private AttributeProxy getMe()
    {
        return this;
    }

    /**
     * Reads the flag set from addsContainersInEditor in the constructor.
     */
    public boolean isImage()
    {
        return isFlagSet("is_image_option");
    }

    /**
     * Resetting the backgrounds also removes the error color left by errorInput. The image
     * containers are enabled only for image options.
     */
    public void enableInput()
    {
        imgButton.setEnabled(true);
        valueField.setEnabled(true);
        valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        newValueField.setEnabled(true);
        newValueField.setBackground(TEXTFIELD_ENABLED_COLOR);

        if (isImage())
        {
            setButtonsEnabled(true);
        }
    }

    /**
     * Nothing is disabled for INDICATOR status or for keys containing "DWL_FabricDirection"; those
     * inputs stay editable even when inherited.
     */
    public void disableInput()
    {
        if ( (inheritanceStatus != CommonListItem.Inheritance.INDICATOR) &&
             !(key.indexOf("DWL_FabricDirection") > -1) )
        {
            valueField.setEnabled(false);
            newValueField.setEnabled(false);
            imgButton.setEnabled(false);

            if (isImage())
            {
                setButtonsEnabled(false);
            }
        }
    }

    /**
     * The stored message is what handleInheritanceCheckboxEvent checks through getErrorMsg.
     */
    public void errorInput(String msg)
    {
        valueField.setBackground(TEXTFIELD_ERROR_COLOR);
        newValueField.setBackground(TEXTFIELD_ERROR_COLOR);

        setErrorMsg(msg);
    }

    /**
     * Commits the current selection as valueAfter. The change event fires only when the attribute
     * is set to resolve immediately; otherwise listeners read valueAfter later.
     */
    public void saveForRetrieval()
    {
        valueAfter = getSelectedItem();
        if (isCausesImmediatelyResolve())
        {
            fireAttributeValueChanged();
        }
    }

    public boolean addPossibleValue(String value)
    {
        return addPossibleValue(new OptionProxyValue(value, this));
    }

    /**
     * isPossibleValue returns the matching index or -1, so only a compareTo match at index 0 is
     * rejected by the first test. Any other result falls through to contains, which uses equals.
     * For a list [A,B], adding A returns false, and adding C appends it and returns true. The
     * result is true only when something was appended.
     */
    public boolean addPossibleValue(OptionProxyValue possibleValue)
    {
        boolean added = false;
        if (isPossibleValue(possibleValue) == 0)
        {
            added = false;
        }
        else if (!possibleValues.contains(possibleValue))
        {
            possibleValues.add(possibleValue);
            added = true;
        }

        return added;
    }

    /**
     * Appends at the end only when no equal entry exists, so the pairing with possibleValues by
     * index depends on the order of these calls.
     */
    public void addPossibleImage(Object image)
    {
        if (!possibleImages.contains(image))
        {
            possibleImages.add(image);
        }
    }

    /**
     * A String argument is matched case-insensitively, and the last match wins because the loop
     * does not stop at the first one. Returns the index the item had before removal, or -1 when
     * nothing matched.
     */
    public int removePossibleValue(Object item)
    {
        int index = -1;

        OptionProxyValue itemToRemove = null;
        // Find the item.
        if (item instanceof String)
        {
            for (OptionProxyValue value : possibleValues)
            {
                if (value.valueEqualsIgnoreCase((String)item))
                {
                    itemToRemove = value;
                }
            }
        }
        else if (item instanceof OptionProxyValue)
        {
            itemToRemove = (OptionProxyValue)item;
        }

        if (itemToRemove != null)
        {
            index = possibleValues.indexOf(itemToRemove);
            possibleValues.remove(itemToRemove);
        }
        else
        {
            logger.debug("OptionAttributeProxy.removePossibleValue(): Could not find Value: " + item);
        }

        return index;
    }

    /**
     * Linear search with compareTo; continue skips the index increment and the found flag ends the
     * loop. Returns the first matching index or -1. The argument must not be null.
     */
    public int isPossibleValue(OptionProxyValue possibleValue)
    {
        int index = 0;
        boolean found = false;
        int return_me = -1;
        while (index < possibleValues.size() && !found)
        {
            if (possibleValue.compareTo(possibleValues.elementAt(index)) == 0)
            {
                found = true;
                return_me = index;
                continue;
            }
            index++;
        }
        return return_me;
    }

    /**
     * An empty list is refilled from the catalogs, so removing the last setting makes the catalog
     * descriptions come back on the next call.
     */
    public Vector<OptionProxyValue> getPossibleValues()
    {
        if (possibleValues.size() == 0)
        {
           initPossibleValues();
        }

        return possibleValues;
    }

    /**
     * Adds one value per catalog, using the catalog's description as the value text. Nothing is
     * cleared first, so each call appends another full set.
     */
    private void initPossibleValues()
    {
        Iterator catalogIterator = IceBoxConfiguration.getPriceCatalogs().keySet().iterator();
        while (catalogIterator.hasNext())
        {
            String catalogName = (String)catalogIterator.next();
            possibleValues.addElement(new OptionProxyValue(IceBoxConfiguration.getPriceCatalogs().get(catalogName).getDescription(), this));
        }

    }

    /**
     * Falls back to the current selection and then to "", logging each fallback at debug level.
     */
    public String getValueAfter()
    {
        if (valueAfter != null)
        {
            return valueAfter.getValue();
        }
        else if (getSelectedItem() != null)
        {
            logger.debug("No ValueAfter set for '" + getPrompt() + "'");
            return getSelectedItem().getValue();
        }
        logger.debug("No ValueAfter OR selectedItem set for '" + getPrompt() + "'");
        return "";
    }

    public String getValueBefore()
    {
        if (valueBefore != null)
        {
            return valueBefore.getValue();
        }
        else
        {
            return "";
        }
    }

    /**
     * Sentinel texts map to the shared VARIES and EMPTY objects; any other text is looked up
     * case-insensitively, and an unknown text also becomes EMPTY.
     */
    public void setValueBefore(String value)
    {
        if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
        {
            valueBefore = OptionProxyValue.VARIES_VALUE;
            return;
        }
        else if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
        {
            valueBefore = OptionProxyValue.EMPTY_VALUE;
            return;
        }
        else
        {
            for (OptionProxyValue option : possibleValues)
            {
                if (option.valueEqualsIgnoreCase(value))
                {
                    valueBefore = option;
                    return;
                }
            }
        }
        valueBefore = OptionProxyValue.EMPTY_VALUE;
    }

    /**
     * Unlike setValueBefore, a match is also selected in both combo boxes, and an unknown text
     * leaves valueAfter unchanged and is only logged.
     */
    public void setValueAfter(String value)
    {
         if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
        {
            valueAfter = OptionProxyValue.VARIES_VALUE;
            return;
        }
        else if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
        {
            valueAfter = OptionProxyValue.EMPTY_VALUE;
            return;
        }
        else
        {
            for (OptionProxyValue option : possibleValues)
            {
                if (option.valueEqualsIgnoreCase(value))
                {
                    setSelectedItem(option);
                    valueAfter = option;
                    return;
                }
            }
        }
        logger.debug("OptionAttributeProxy.setValueAfter(): Could not find Value: " + value);
    }

    public String getValueParent()
    {
        if (valueParent != null)
        {
            return valueParent.getValue();
        }
        else
        {
            return "";
        }
    }

    /**
     * null clears the parent, which hides the inheritance checkbox unless the attribute is always
     * editable; unknown text becomes EMPTY.
     */
    public void setValueParent(String value)
    {
        if (value == null)
        {
            valueParent = null;
            return;
        }
        else if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
        {
            valueParent = OptionProxyValue.VARIES_VALUE;
            return;
        }
        else if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
        {
            valueParent = OptionProxyValue.EMPTY_VALUE;
            return;
        }
        else
        {
            for (OptionProxyValue option : possibleValues)
            {
                if (option.valueEqualsIgnoreCase(value))
                {
                    valueParent = option;
                    return;
                }
            }
        }
        valueParent = OptionProxyValue.EMPTY_VALUE;
    }

    public Object getOriginalValue()
    {
        return originalValue;
    }

    /**
     * Uses equals against valueBefore: with no selection the value counts as unmodified, and with
     * a selection but a null valueBefore it counts as modified.
     */
    public boolean isValueModified()
    {
        boolean returnValue = false;
        if (getSelectedItem() != null)
        {
            if (!getSelectedItem().equals(valueBefore))
            {
                returnValue = true;
            }
        }
        else
        {
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * The TreeMap orders the values by their natural ordering, and values that compare equal
     * collapse into one entry. For example, [C, A, B] becomes [A, B, C]. The old order is copied
     * first so that image entries can follow their values.
     */
    protected void sortPossibleValues()
    {
        // Save the old order of the possible values.
        Vector previousValues = new Vector(possibleValues);
        TreeMap collator = new TreeMap();
        for (int i = 0; i < possibleValues.size(); i++)
        {
            collator.put(possibleValues.elementAt(i), possibleValues.elementAt(i));
        }
        possibleValues.clear();
        // The loop has an empty body; its update clause appends each sorted value back into the
        // cleared vector.
        for (Iterator i = collator.values().iterator(); i.hasNext(); ((Vector)possibleValues).addElement(i.next()));

        // Match the images to the new arrangement of possible values.
        if (isImage())
        {
            sortPossibleImages(previousValues);
        }
    }

    /**
     * For each sorted value, the image is taken from the first old position whose value matches
     * case-insensitively. With old values [C,A,B] and images [c.jpg,a.jpg], the result for [A,B,C]
     * is a.jpg, the NoImage path (old index 2 is past the two images), then c.jpg. A value with no
     * match gets no entry, which shifts the pairing of the values after it.
     */
    private void sortPossibleImages(Vector<OptionProxyValue> previousValues)
    {
        if (possibleImages != null)
        {
            Vector previousImages = new Vector(possibleImages);
            possibleImages.clear();

            for (int i = 0; i < possibleValues.size(); i++)
            {
                OptionProxyValue currentValue = possibleValues.get(i);
                int index = 0;
                while (index < previousValues.size())
                {
                    if (currentValue.equalsIgnoreCase(previousValues.get(index)))
                    {
                        if (index >= previousImages.size())
                        {
                            //add the no image image
                            possibleImages.add("\\resources\\ProductParts\\NoImage.jpg");
                        }
                        else
                        {
                            possibleImages.add(previousImages.get(index));
                        }
                        break;
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Builds a fresh titled panel on each call. A non-null curChoice is added as a new entry and
     * selected; otherwise originalValue is selected and becomes valueBefore. The inheritance
     * status decides whether a checkbox is shown and whether the field starts editable. The panel
     * then gets an image grid or a combo box, and a resize listener that re-lays out the images.
     */
    public JComponent getPropertyEditorGUI(String curChoice, CommonListItem.Inheritance inheritanceStatus)
    {
        propEditorPanel = new JPanel();

        TitledBorder tempBorder = new TitledBorder(this.getPrompt());
        tempBorder.setTitleColor(Color.BLACK);
        Font tempFont = new Font("Verdana", Font.BOLD, 11);
        tempBorder.setTitleFont(tempFont);
        propEditorPanel.setBorder(tempBorder);

        sortPossibleValues();

        newValueField.removeAllItems();
        this.inheritanceStatus = inheritanceStatus;

        for (int i = 0; i < possibleValues.size(); i++)
        {
            addItem(possibleValues.elementAt(i));
        }

        if (curChoice != null)
        {
            OptionProxyValue valueItem = new OptionProxyValue(curChoice, this);
            addItem(valueItem);
            setSelectedItem(valueItem);
        }
        else
        {
            setSelectedItem(this.originalValue);
            valueBefore = this.originalValue;
        }

        setLabelText();

        boolean addCheckbox = false;
        boolean addField = true;

        if (inheritanceStatus == CommonListItem.Inheritance.NOT_INHERITED)
        {
            setCheckboxState(inheritanceStatus);
            // A checkbox is offered only when there is a parent value to revert to, or the
            // attribute is always editable, and the value is not auto-inherited.
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                addCheckbox = true;
            }
            isOriginallyInherited = inheritanceStatus;
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.INHERITED)
        {
            if (!alwaysEditable())
            {
                // An inherited value stays read-only unless the attribute is always editable; this
                // feeds the enable or disable choice below.
                addField = false;
            }
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                addCheckbox = true;
            }
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.VARIES)
        {
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                addCheckbox = true;
            }
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.INDICATOR)
        {
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = CommonListItem.Inheritance.INDICATOR;
        }

        // Attributes that do not allow inheritance never show the checkbox, whatever the status
        // branch decided.
        if (!isAllowsInheritance())
        {
            addCheckbox = false;
        }

        // Falls back to the combo box when there are no image entries; addImagePanel can fall back
        // too.
        if (isImage() && getPossibleImages().size() > 0)
        {
            addImagePanel(addCheckbox);
        }
        else
        {
            addComboBox(addCheckbox);
        }

        // Auto-inherited attributes are always editable here, even when the status branch turned
        // the field off.
        if (isAutoInherited() || addField == true)
        {
            enableInput();
        }
        else
        {
            disableInput();
        }

        // Only resizing matters: each resize re-runs layoutImageContainers so the number of
        // columns follows the editor width.
        ComponentListener resizeListener = new ComponentListener()
        {
            public void componentHidden(ComponentEvent arg0)
            {
            }

            public void componentMoved(ComponentEvent arg0)
            {
            }

            public void componentResized(ComponentEvent evt)
            {
                layoutImageContainers();
            }

            public void componentShown(ComponentEvent arg0)
            {
            }
        };

        propEditorPanel.addComponentListener(resizeListener);

        propEditorPanel.revalidate();
        return propEditorPanel;
    }

    /**
     * A fresh white panel is made on each call. createImgContainers returns false when no entry
     * produced an image, and the combo box is used instead. Otherwise the checkbox row sits at the
     * top and the image grid at the bottom.
     */
    private void addImagePanel(boolean addCheckbox)
    {
        imagePanel = new JPanel();
        imagePanel.setBackground(Color.WHITE);
        if (!createImgContainers())
        {
            // no usable images, fall back to the combo box
            addComboBox(addCheckbox);
        }
        else
        {
            propEditorPanel.setLayout(new BorderLayout());
            if (addCheckbox)
            {
                JPanel cbPanel = new JPanel();
                cbPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                cbPanel.setBackground(Color.WHITE);
                cbPanel.add(getNewCbInh());
                JLabel cbInhLabel = getNewCbInh().getLabel();
                cbPanel.add(cbInhLabel);
                cbInhLabel.setFont(new Font("Verdana", Font.PLAIN, 10));
                propEditorPanel.add(cbPanel, BorderLayout.NORTH);
            }
            propEditorPanel.add(imagePanel, BorderLayout.SOUTH);
        }
    }

    /**
     * A 2 by 3 grid: a 5-pixel column for the checkbox, a 200-pixel column for the field, and a
     * 30-pixel last column that takes all extra width. The second row takes all extra height,
     * which keeps the first row at the top.
     */
    private void addComboBox(boolean addCheckbox)
    {
        // All items should inherit the combo box.
        GridBagLayout gBagLayout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        int rows = 2;
        int cols = 3;

        int rowHeights[] = new int[rows];
        double rowWeights[] = new double[rows];
        int colWidths[] = new int[cols];
        double colWeights[] = new double[cols];

        rowHeights[0] = 0;
        rowHeights[1] = 0;

        rowWeights[0] = 0;
        rowWeights[1] = 1.0;

        colWidths[0] = 5;
        colWidths[1] = 200;
        colWidths[2] = 30;

        colWeights[0] = 0;
        colWeights[1] = 0;
        colWeights[2] = 1.0;

        gBagLayout.rowHeights = rowHeights;
        gBagLayout.rowWeights = rowWeights;
        gBagLayout.columnWidths = colWidths;
        gBagLayout.columnWeights = colWeights;

        propEditorPanel.setLayout(gBagLayout);

        // Add checkbox to the upper left hand corner.
        if (addCheckbox)
        {
            JPanel cbPanel = new JPanel();
            cbPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            cbPanel.setBackground(Color.WHITE);
            cbPanel.add(getNewCbInh());
            JLabel cbInhLabel = getNewCbInh().getLabel();
            cbInhLabel.setFont(new Font("Verdana", Font.PLAIN, 10));
            cbPanel.add(cbInhLabel);
            constraints.gridx = 0;
            constraints.gridy = 0;
            propEditorPanel.add(cbPanel, constraints);
        }

        // Add input text field.
        constraints.gridx = 1;
        constraints.gridy = 0;
        newValueField.setFont(new Font("Verdana", Font.PLAIN, 10));
        propEditorPanel.add(newValueField, constraints);
    }

    /**
     * Builds the row shown in the attribute list, using valueField. The list is sorted and
     * refilled, the current choice or originalValue is selected, and the inheritance status
     * decides what is enabled and whether the checkbox is added. The method is synchronized, so
     * two threads cannot refill the shared combo boxes at the same time.
     */
    public synchronized JPanel getGUI(String curChoice, CommonListItem.Inheritance inheritanceStatus)
    {
        sortPossibleValues();
        addCommonGUIComponents();

        JPanel valuePanel = new JPanel();
        valuePanel.setLayout(new BorderLayout());

        valueField.removeAllItems();
        this.inheritanceStatus = inheritanceStatus;

        Vector v = null;
        for (int i = 0; i < possibleValues.size(); i++)
        {
            OptionProxyValue opv = possibleValues.elementAt(i);
            String val = opv.getValue();
            AttributeProxy ap = opv.getAttributeProxy();
            String key = null;
            if (ap != null)
            {
                key = ap.getKey();
            }
            // For the IntersectionConnector key, values containing "Custom" or "custom" are held
            // back and added after the others in their sorted order: [Custom A, Std, custom B] is
            // shown as Std, Custom A, custom B.
            if ("IntersectionConnector".equals(key) && val != null && (val.contains("Custom") || val.contains("custom")))
            {
                if (v == null)
                {
                    v = new Vector<OptionProxyValue>(1, 1);
                }
                v.add(opv);
            }
            else
            {
                addItem(opv);
            }
        }

        if (v != null)
        {
            for (int i=0; i < v.size(); i++)
            {
                addItem((OptionProxyValue)v.elementAt(i));
            }
        }

        // East-side holder: the image button goes on its west edge and the inheritance checkbox on
        // its east edge.
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BorderLayout());

        if (isImage())
        {
            imgButton.setPreferredSize(new Dimension(20, 20));
            tempPanel.add(imgButton, BorderLayout.WEST);
        }

        // A current choice is added as a new entry so it can be selected even when it is not in
        // the list.
        if (curChoice != null)
        {
            OptionProxyValue valueItem = new OptionProxyValue(curChoice, this);
            addItem(valueItem);
            setSelectedItem(valueItem);
        }
        else
        {
            setSelectedItem(this.originalValue);
            valueBefore = this.originalValue;
        }

        valuePanel.add(valueField, BorderLayout.CENTER);

        setLabelText();

        if (inheritanceStatus == CommonListItem.Inheritance.NOT_INHERITED)
        {
            enableInput();
            setCheckboxState(inheritanceStatus);
            valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                tempPanel.add(getCbInh(), BorderLayout.EAST);
            }
            isOriginallyInherited = inheritanceStatus;
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.INHERITED)
        {
            if (alwaysEditable())
            {
                enableInput();
            }
            else
            {
                disableInput();
            }
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                tempPanel.add(getCbInh(), BorderLayout.EAST);
            }
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.VARIES)
        {
            // A VARIES value can be edited as text, but the image selector stays off unless the
            // attribute is always editable.
            if (alwaysEditable())
            {
                enableInput();
            }
            else
            {
                enableInput();
                imgButton.setEnabled(false);
            }
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = inheritanceStatus;
            if ((valueParent != null|| alwaysEditable()) && !isAutoInherited())
            {
                tempPanel.add(getCbInh(), BorderLayout.EAST);
            }
        }
        else if (inheritanceStatus == CommonListItem.Inheritance.INDICATOR)
        {
            enableInput();
            setCheckboxState(inheritanceStatus);
            isOriginallyInherited = CommonListItem.Inheritance.INDICATOR;
        }

        valuePanel.add(tempPanel, BorderLayout.EAST);

        JPanel returnPanel = getPanel();
        returnPanel.add(valuePanel);

        // A non-editable attribute only disables the outer panel; the combo box's own enabled
        // state is left as the branches set it.
        if (!isEditable())
        {
            returnPanel.setEnabled(false);
        }

        // Applied last so that auto-inherited values end up enabled whatever the status branch
        // did.
        if (isAutoInherited())
        {
            enableInput();
        }

        returnPanel.revalidate();
        return returnPanel;
    }

    /**
     * Prints a warning to stderr and builds an INHERITED row with no current choice.
     */
    public JPanel getGUI()
    {
        System.err.println("WARNING [OptionAttributeProxy:getGUI] DO NOT USE THIS METHOD!");
        return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    /**
     * Keys matching the four patterns below are always valid, even with nothing selected. A null
     * selection is invalid. VARIES is valid only while the checkbox says inherited and the parent
     * is also VARIES. EMPTY is valid only while it is not inherited and valueBefore was EMPTY as
     * well. Any other selection is valid, and the result is stored through setContentsValid.
     */
    public boolean validateValue()
    {
        int index = 0;
        boolean returnValue;

        OptionProxyValue value = getSelectedItem();

        if (getKey().startsWith("AST") && getKey().endsWith("Support_Type"))
        {
            returnValue = true;
        }
        else if (getKey().startsWith("KNL") && getKey().endsWith("Support_Type"))
        {
            returnValue = true;
        }
        else if (getKey().startsWith("WL_") && getKey().endsWith("SupportDescription"))
        {
            returnValue = true;
        }
        else if (getKey().endsWith("Worksurface_Shape"))
        {
            returnValue = true;
        }
        else if (value == null)
        {
            errorInput("nothing selected...");
            returnValue = false;
        }
        else if (value.equals(OptionProxyValue.VARIES_VALUE))
        {
            // The checkbox state is tested first, so valueParent is only read, and must be
            // non-null, when the state is INHERITED.
            if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED &&  valueParent.equals(OptionProxyValue.VARIES_VALUE))
            {
                returnValue = true;
            }
            else
            {
                errorInput("contains N/A, which is invalid");
                returnValue = false;
            }
        }
        else if (value.equals(OptionProxyValue.EMPTY_VALUE))
        {
            if ((valueBefore != null) && getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED && valueBefore.equals(OptionProxyValue.EMPTY_VALUE))
            {
                returnValue = true;
            }
            else
            {
                errorInput("does not contain a value");
                returnValue = false;
            }
        }
        else
        {
            returnValue = true;
        }

        setContentsValid(returnValue);

        return returnValue;
    }

    public String toString()
    {
        return super.toString();
    }

    public String getOriginalValueAsString()
    {
        if (originalValue != null)
        {
            return originalValue.getValue();
        }
        else
        {
            return "";
        }
    }

    /**
     * "n/a", in any case, clears originalValue and paints valueField yellow. A known text is
     * selected in both combo boxes and stored. An unknown text becomes EMPTY without changing the
     * selection. null changes nothing.
     */
    public void setOriginalValueAsString(String newValue)
    {
        // Look the value up by text among the possible values;
        // an unknown value becomes the empty value.
        if (newValue != null)
        {
            if (newValue.equalsIgnoreCase("n/a"))
            {
                originalValue = null;
                valueField.setBackground(Color.YELLOW);
            }
            else
            {
                OptionProxyValue curValue = null;
                for (OptionProxyValue value : possibleValues)
                {
                    if (value.valueEqualsIgnoreCase(newValue))
                    {
                        setSelectedItem(value);
                        curValue = value;
                        break;
                    }
                }

                if (curValue == null)
                {
                    originalValue = OptionProxyValue.EMPTY_VALUE;
                }
                else
                {
                    originalValue = curValue;
                }
            }
        }
    }

    public Class getAttributeClass()
    {
        return net.lanmerex.icelib.main.attributes.OptionAttribute.class;
    }

    //   *****   ACCESSIBLE_POSSIBLE_VALUES METHODS *****

    public JComponent getDataEditorComponent()
    {
        // The insets leave a wide right margin. GridLayout with a row count set works out its
        // columns from the component count: the 22 components added below over 7 rows give (22 +
        // 6) / 7 = 4 columns.
        JPanel dataEditor = new JPanel()
        {
            public Insets getInsets()
            {
                return new Insets(50, 50, 50, 200);
            }
        };

        dataEditor.setLayout(new GridLayout(7, 3));
        dataEditor.setBorder(BorderFactory.createTitledBorder("Possible Settings"));

        dataEditor.add(new JLabel("Is Image:"));
        Boolean TrueFalse[] = {
            new Boolean("true"), new Boolean("false")
        };

        JComboBox cboIsImage = new JComboBox(TrueFalse);
        cboIsImage.setSelectedItem("" + isImage());
        dataEditor.add(cboIsImage);
        dataEditor.add(new JLabel(""));

        // ********* EMPTY TABLE ***********
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));

        // ********* CURRENT SETTING ***********
        txtCurSetting = new JTextField();

        // ********* POSSIBLE SETTINGS ***********
        lstPosSettings = new JList(getPossibleValues());
        lstPosSettings.addListSelectionListener(new SettingListener());

        if (getPossibleValues().size() != 0)
        {
            lstPosSettings.setSelectedIndex(0);
            txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");
        }
        dataEditor.add(new JLabel("Possible Settings"));
        scrPosSettings = new JScrollPane(lstPosSettings);
        dataEditor.add(scrPosSettings);

        // ********* EMPTY TABLE ***********
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));

        // ********* CURRENT SETTING TABLE***********
        lblCurSetting = new JLabel("Current Setting");
        dataEditor.add(lblCurSetting);
        dataEditor.add(txtCurSetting);

        // ********* EMPTY TABLE ***********
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));
        dataEditor.add(new JLabel(""));

        // ********* COMMAND BUTTONS ROW 1 ***********

        cmdNewSetting = new JButton("New Setting");
        cmdNewSetting.addActionListener(this);
        dataEditor.add(cmdNewSetting);

        cmdSave = new JButton("Save Setting");
        cmdSave.addActionListener(this);
        dataEditor.add(cmdSave);

        cmdDelete = new JButton("Delete Setting");
        cmdDelete.addActionListener(this);
        dataEditor.add(cmdDelete);
        return dataEditor;
    }

    /**
     * Remembers the list selection as text, then handles the button. New clears the field and
     * relabels it. Save adds the typed text, shows an error dialog when it is rejected, reloads
     * the list and selects the first item. Delete removes the text case-insensitively and then
     * selects the first item or clears the field. Finally it tries to reselect the remembered
     * value and repaints the editor.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        String selectedValue = null;
        try
        {
            // With no selection this gives the text "null", because the null is concatenated with
            // "".
            selectedValue = lstPosSettings.getSelectedValue() + "";

        } catch (ArrayIndexOutOfBoundsException e)
        {
            logger.debug("ArrayIndexOutOfBoundsException: " + e.getMessage() + " occured while getting value from List in OptionAttributeProxy ");
        }

        if (actionevent.getSource() == cmdNewSetting)
        {
            lblCurSetting.setText("New Setting");
            txtCurSetting.setText("");
        }
        else if (actionevent.getSource() == cmdSave)
        {
            lstPosSettings.revalidate();
            // A rejected add means addPossibleValue found the value already present.
            if (!addPossibleValue(new OptionProxyValue(txtCurSetting.getText(), this)))
            {
                IceOptionPane.showMessageDialog(null, "This attribute has that setting already", "Input Error", JOptionPane.ERROR_MESSAGE, null);
            }
            lstPosSettings.setListData(getPossibleValues());
            if (getPossibleValues().size() != 0)
            {
                lstPosSettings.setSelectedIndex(0);
                txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");
            }
        }
        else if (actionevent.getSource() == cmdDelete)
        {
            // Removal goes by the text in the field, not by the list selection, so edited text
            // removes whatever it matches.
            removePossibleValue(txtCurSetting.getText());
            if (getPossibleValues().size() != 0)
            {
                lstPosSettings.setSelectedIndex(0);
                txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");
            }
            else
            {
                txtCurSetting.setText("");
            }
        }

        try
        {
            lstPosSettings.setSelectedValue(selectedValue, true);
        } catch (ArrayIndexOutOfBoundsException e)
        {
            logger.debug("ArrayIndexOutOfBoundsException: " + e.getMessage() + " occured while setting value to List in OptionAttributeProxy ");
        }
        DataEditor.repaintFrame();
    }

    // Accessible methods
    public boolean containsValue(Object value)
    {

        // Uses equals, not the compareTo matching used by isPossibleValue.
        if (possibleValues.contains(value))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Replaces the vector itself; the image map is not rebuilt here, only setPossibleImages
     * rebuilds it.
     */
    public void setPossibleValues(Vector<OptionProxyValue> possibleValues)
    {
        this.possibleValues = possibleValues;
    }

    public Vector getPossibleImages()
    {
        return possibleImages;
    }

    public void setPossibleImages(Vector possibleImages)
    {
        this.possibleImages = possibleImages;
        initImageHashMap();
    }

    /**
     * Pairs value i with image i, and only when both lists have the same size; otherwise the
     * previous map, or null, stays in place.
     */
    private void initImageHashMap()
    {
        if ((possibleImages != null) && (possibleValues != null) && (possibleImages.size() == possibleValues.size()) )
        {
            imageHashMap = new HashMap();

            for (int i = 0; i < possibleValues.size(); i++)
            {
                imageHashMap.put(possibleValues.get(i), possibleImages.get(i));
            }
        }
    }

    /**
     * Throws NullPointerException while the map has never been built, and ClassCastException when
     * the stored image is not a String.
     */
    public String getImageFileName(String attribValue)
    {
        return (String)imageHashMap.get(attribValue);
    }

    protected boolean validateValueFromEditor(String attribValue, Collection<String> attributeValueObjects)
    {
        return true;
    }

    /**
     * Scans the world options and returns the value of the first one that has an attribute with
     * this key, or "" when none has it.
     */
    public String getADefaultValue()
    {
        String result = "";

        for (OptionObject aOption : Solution.getWorldOptions().values())
        {
            Attribute aAtt = aOption.getAttributeObject(getKey());
            if (aAtt != null)
            {
                result = aAtt.getValueAsString();
                break;
            }
        }
        return result;
    }

    public String getIsImageOptionForEditor()
    {
        return isImage() + "";
    }

    public JButton getImgButton()
    {
        return imgButton;
    }

    public void setButtonsEnabled(boolean enabled)
    {
        Iterator i = imgContainers.iterator();
        while (i.hasNext())
        {
            ImgContainer cont = (ImgContainer)i.next();
            cont.setEnabled(enabled);
        }
    }

    /**
     * Builds one 75-pixel container per possible value, taking the image from the image entry at
     * the same index: an OptionProxyValue's text or a String is loaded as a path, and an ImageIcon
     * is used directly. A value with no usable entry still gets a container, with its caption and
     * no image. The container whose caption equals getValueAfter starts selected. Returns false,
     * without laying anything out, when no container got an image.
     */
    protected boolean createImgContainers()
    {
        imgContainers.clear();
        int noImages = 0;
        buttonGroup = new ButtonGroup();

        for (int i = 0, imageSize = 75; i < possibleValues.size(); i++)
        {
            ImageIcon img = null;

            if (i < possibleImages.size())
            {
                Object imageFileName = possibleImages.elementAt(i);

                if (imageFileName instanceof OptionProxyValue)
                {
                    OptionProxyValue tempImg = (OptionProxyValue)possibleImages.elementAt(i);
                    img = new ImageIcon(tempImg.getValue());
                }
                else if (imageFileName instanceof ImageIcon)
                {
                    img = (ImageIcon)imageFileName;
                }
                else if (imageFileName instanceof String)
                {
                    // For material attributes the small no-image file is skipped, so that
                    // container shows only its caption and does not count as an image.
                    if (!isMaterial() || !(imageFileName.equals(Path.PRODUCT_PARTS+"smallNoImage.jpg")))
                    {
                        img = new ImageIcon((String)(possibleImages.elementAt(i)));
                    }
                    else
                    {
                        img = null;
                    }
                }
            }

            ImgContainer container = null;
            // An ImageIcon built from a missing file is still non-null, so it is counted as an
            // image here.
            if (img != null)
            {
                container = new ImgContainer(imageSize, imageSize, img.getImage(), true, possibleValues.elementAt(i).getValue(),possibleValues.elementAt(i).toString(), null);
                noImages++;
            }
            else
            {
                container = new ImgContainer(imageSize, imageSize, null, true, possibleValues.elementAt(i).getValue(),possibleValues.elementAt(i).toString(), null);

            }
            container.addActionListener(buildImageActionListener(possibleValues.elementAt(i).getValue(), this));
            container.setSelectedColor(IceBoxConstants.ICE_BLUE);
            container.setMouseOverColor(Color.LIGHT_GRAY);
            imgContainers.add(container);
            buttonGroup.add(container);
            // Reapplying the caption through setValueAfter also selects the matching entry in both
            // combo boxes.
            if (getValueAfter().equals(container.getCaption()))
            {
                container.setSelected(true);
                setValueAfter(container.getCaption());
            }
            else
            {
                container.setSelected(false);
            }
        }

        if (noImages == 0)
        {
            //no icons were found return false
            return false;
        }

        layoutImageContainers();

        return true;
    }

    /**
     * Each click starts a new thread that brackets the change with state events 1 and 0 around
     * imageSelectionCommand, selects a new value object with the same text, and sets valueAfter by
     * text. The listener returns at once, without waiting for that work.
     */
    private ActionListener buildImageActionListener(final String value, final CatalogAttributeProxy proxy)
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                Runnable run = new Runnable()
                {
                    public void run()
                    {
                        CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);
                        OptionProxyValue opv = new OptionProxyValue(value, proxy);
                        proxy.setSelectedItem(opv);
                        proxy.setValueAfter(value);
                        CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
                    }
                };

                new Thread(run).start();
            }
        };

    }

    /**
     * Lays the image containers out in a grid of 75-pixel cells. Columns come from the editor's
     * widest proxy less 15; if the editor reports no width yet (0), 675 is used, giving 9 columns.
     * Rows are count / columns + 1, so 20 containers give 3 rows and 18 containers also give 3,
     * the last one empty. Otherwise the width must be at least 75, or columns is 0 and the
     * division throws.
     */
    public void layoutImageContainers()
    {
        int imageSize = 75;
        int width = PropertyEditor.getInstance().getMaxProxyWidth() - 15;

        //default to 675 when no value
        if (width <= 0)
        {
            width = 675;
        }

        GridBagConstraints gbc = new GridBagConstraints();
        GridBagLayout gbl = new GridBagLayout();
        imagePanel.setLayout(gbl);
        imagePanel.removeAll();

        // For a widest proxy of 400 pixels, width is 385 and 385 / 75 gives 5 columns.
        int columns =  width/imageSize;
        int rows = imgContainers.size() / columns + 1;

        // One extra column with weight 1 takes the spare width, which keeps the images packed to
        // the left.
        double[] colWeights = new double[columns + 1];
        int[] colWidths = new int[columns + 1];
        double[] rowWeights = new double[rows];
        int[] rowHeights = new int[rows];

        for (int i = 0; i < rows; i++)
        {
            rowWeights[i] = 0;
            rowHeights[i] = 0;
        }

        for (int i = 0; i < columns; i++)
        {
            colWeights[i] = 0;
            colWidths[i] = 0;
        }

        colWeights[columns] = 1;

        gbl.columnWeights = colWeights;
        gbl.columnWidths = colWidths;
        gbl.rowWeights = rowWeights;
        gbl.rowHeights = rowHeights;

        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;

        // Fills the grid row by row; cells after the last container stay empty.
        for (int r = 0, imgIndex = 0; r < rows; r++)
        {
            for (int c = 0; c < columns; c++)
            {
                if (imgIndex < imgContainers.size())
                {
                    ImgContainer container = imgContainers.get(imgIndex++);
                    gbc.gridx = c;
                    gbc.gridy = r;
                    imagePanel.add(container, gbc);
                }
            }
        }

        imagePanel.revalidate();
        imagePanel.repaint();
    }

    /**
     * Sorts first so that values and images line up in sorted order, then takes the first value
     * whose text equals the selection exactly and whose index has an image entry. Only String
     * entries give a File; other entry types let the search go on, and the result is null when
     * nothing fits.
     */
    public File getImage(String selection)
    {
        sortPossibleValues();
        File imageFile = null;
        int index = 0;
        for (OptionProxyValue value : possibleValues)
        {
            if (value.getValue() != null && value.getValue().equals(selection) && index < possibleImages.size())
            {
                Object imageFileName = possibleImages.get(index);

                if (imageFileName instanceof String)
                {
                    String imageName = (String)imageFileName;
                    if (imageName != null)
                    {
                        imageFile = new File(imageName);
                    }
                    break;
                }
            }
            index++;
        }
        return imageFile;
    }

    /**
     * Hidden only for the PricingCatalog key.
     */
    public boolean isVisible()
    {
        return !getKey().equals("PricingCatalog");
    }

    public void setMaxValue(String maxValue)
    {
    }

    public void setMinValue(String minValue)
    {
    }

    public int getPropertyBoxType()
    {
        return 1;
    }

    /**
     * Copies the selected list item's text into the setting field; a cleared selection shows
     * "null".
     */
    class SettingListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent listselectionevent)
        {
            txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");
        }

        SettingListener()
        {
        }
    }
}
