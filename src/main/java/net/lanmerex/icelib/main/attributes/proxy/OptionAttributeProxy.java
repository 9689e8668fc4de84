/*
 * Models an attribute whose value is chosen from a list of allowed values, each optionally paired
 * with an image, and builds the Swing controls used to pick it. The allowed values and their
 * images are held in two vectors that are matched by index. Both GUI builders fill the two combo
 * boxes in step through addItem and setSelectedItem. A selection change flows through
 * validateValue and saveForRetrieval into valueAfter, which is compared with valueBefore and
 * valueParent when inheritance is toggled or validated. Static helpers match bracketed criteria
 * strings, either comma lists or numeric ranges, and the data-editor methods edit the value list
 * and build a drop-down table cell.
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.icelib.ui.DataEditor;
import net.lanmerex.icelib.ui.ImageSelector;
import net.lanmerex.icelib.ui.ImgContainer;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDropDownDataCell;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class OptionAttributeProxy extends AttributeProxy implements ActionListener,AccessiblePossibleValues
{
	private static Logger logger = Logger.getLogger(OptionAttributeProxy.class);

	/**
	 * Kept parallel to possibleImages: the image for possibleValues[i] is possibleImages[i], so
	 * any reordering must move both, as sortPossibleValues does through sortPossibleImages.
	 */
	protected Vector<OptionProxyValue> possibleValues = new Vector<OptionProxyValue>();
	/**
	 * Entries may be String paths, OptionProxyValue objects holding a path, ImageIcons or Files;
	 * createImgContainers and getImage each handle a subset of these types and skip the rest.
	 */
	private Vector possibleImages = new Vector();

	/**
	 * Thumbnail buttons rebuilt by createImgContainers in possibleValues order;
	 * layoutImageContainers places them and setButtonsEnabled toggles them together.
	 */
	private Vector<ImgContainer> imgContainers = new Vector<ImgContainer>();
	/**
	 * originalValue is selected when a GUI is built with no value; valueParent is the inherited
	 * value; valueBefore is the selection that isValueModified compares against; valueAfter is the
	 * last committed selection that getValueAfter reports.
	 */
	protected OptionProxyValue originalValue;
	protected OptionProxyValue valueParent;
	protected OptionProxyValue valueBefore;
	protected OptionProxyValue valueAfter;
	/**
	 * Set by both GUI builders; disableInput leaves the controls enabled while it is INDICATOR.
	 */
	protected Inheritance inheritanceStatus;

	/**
	 * This field and newValueField are created only when a constructor sees one of the three
	 * feature switches on, so the combo-based methods depend on that having happened.
	 * getSelectedItem reads this one first.
	 */
	@Deprecated
	protected JComboBox valueField;
	@Deprecated
	protected JComboBox newValueField;
	/**
	 * Opens the ImageSelector through the listener added in initTriggers; getGUI places it only
	 * for image options.
	 */
	private JButton imgButton = new JButton("\u0085");

	
	private JButton cmdNewSetting;
	private JButton cmdSave;
	private JButton cmdDelete;
	private JLabel lblCurSetting;
	private JTextField txtCurSetting;
	private JList lstPosSettings;
	private JScrollPane scrPosSettings;
	
	/**
	 * Both panels are replaced on every getPropertyEditorGUI call, and the resize listener and
	 * layoutImageContainers work on the current instances.
	 */
	private JPanel imagePanel = new JPanel();
	private JPanel propEditorPanel = new JPanel();

	/**
	 * Recreated in createImgContainers so that only one thumbnail of the current set can be
	 * selected at a time.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	
	/**
	 * Created on the first storeValueImagePair call; paths may contain the ICE_ROOT or
	 * CATALOG_ROOT placeholders that getStoredImage substitutes.
	 */
	private HashMap<String, String> propertyEditorImages=null;

    /**
     * Maps each possible value to its image; it is built only when the two vectors have equal
     * length, and otherwise keeps whatever it held before, or null.
     */
    private HashMap imageHashMap;
    
	/**
	 * Runs the full constructor first, which may build the combo boxes, and then records the
	 * default value that the GUI builders select when given no value.
	 */
	public OptionAttributeProxy(String attributeKey, String prompt,
							   int type, boolean editable,
							   boolean isImageOption,
							   Vector<OptionProxyValue> possibleValue,
							   OptionProxyValue originalValue,
							   OptionProxyValue valueParent)
	{
		this(attributeKey, prompt, type, editable, isImageOption, possibleValue, valueParent);
		this.originalValue = originalValue;
	}

	/**
	 * The image map is built here, after both vectors are set, because initImageHashMap needs them
	 * to be the same length.
	 */
	public OptionAttributeProxy(String attributeKey, String prompt,
							   int type, boolean editable,
							   boolean isImageOption,
							   Vector<OptionProxyValue> possibleValues,
							   Vector possibleImages,
							   OptionProxyValue valueParent)
	{
		this(attributeKey, prompt, type, editable, isImageOption, possibleValues, valueParent);
		this.possibleImages = possibleImages;
        initImageHashMap();
	}

	/**
	 * Takes the short constructor's path, so the edit flags and the image-option flag keep the
	 * superclass defaults.
	 */
	public OptionAttributeProxy(String attributeKey, String prompt, Vector<OptionProxyValue> possibleValues, Vector possibleImages, OptionProxyValue valueParent)
	{
		this(attributeKey, prompt);
	    
		this.possibleValues = possibleValues;
		this.valueParent = valueParent;
		this.possibleImages = possibleImages;
        initImageHashMap();
	}
	   
	/**
	 * possibleImages is still the empty default here, so initImageHashMap builds a map only when
	 * possibleValues is empty too.
	 */
	public OptionAttributeProxy(String attributeKey, String prompt, Vector<OptionProxyValue> possibleValues, OptionProxyValue originalValue, OptionProxyValue valueParent)
	{
		this(attributeKey, prompt);
	    
		this.originalValue = originalValue;
		this.possibleValues=possibleValues;
	    initImageHashMap();		    
	}

	
	public OptionAttributeProxy(String attributeKey, String prompt)
	{
		super(attributeKey, prompt);
		// Combo boxes and their listeners exist only when the newer editor, the three-form view or
		// the combined mode is active; otherwise valueField and newValueField stay null.
		if (IceBoxApp.SHOW_V2_PROPERTY_EDITOR ||
				IceBoxApp.is3FormVisible()||IceApp.TURN_ON_ONE_ICE)
		{
			valueField = new JComboBox();
			newValueField = new JComboBox();
			initTriggers();
		}
	}

	public OptionAttributeProxy(String attributeKey, String prompt,
							   int type, boolean editable,
							   boolean isImageOption,
							   Vector<OptionProxyValue> possibleValues,
							   OptionProxyValue valueParent)
	{
		super(attributeKey, prompt, type, editable);
		this.possibleValues = possibleValues;
		this.valueParent = valueParent;
		// Stored as 1 or 0 in the flag that isImage reads back.
		setFlag("is_image_option", isImageOption?1:0);

		if (IceBoxApp.SHOW_V2_PROPERTY_EDITOR
				|| IceBoxApp.is3FormVisible()||
				  IceApp.TURN_ON_ONE_ICE)
		{
			valueField = new JComboBox();
			newValueField = new JComboBox();
			initTriggers();
		}
	}

	/**
	 * True when the text starts with '[' and its first ']' is the last character: "[a,b]" and "[]"
	 * qualify, while "a]", "[a]b]" and null do not.
	 */
	public static boolean isSpecialAttributeValue(String criteria)
	{
		if (criteria != null && criteria.indexOf('[') == 0 && criteria.indexOf(']') == criteria.length() - 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A bracketed value with at least one comma, e.g. "[red, blue]"; "[10-20]" is special but not
	 * multi-valued.
	 */
	public static boolean isMultiValueAttribute(String criteria)
	{
		if (isSpecialAttributeValue(criteria) && criteria.indexOf(',') > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String getFirstValueFromMultiValueAttribute(String criteria)
	{
		// Returns null for "[]", since that yields no tokens.
		Iterator iterator = getIndicatorValuesForMultiValueAttribute(criteria).iterator();
		if (iterator.hasNext())
		{
			return (String) iterator.next();
		}
		else
		{
			return null;
		}
	}

	public static String getFirstValueFromRangeValueAttribute(String criteria)
	{
		// Strips every bracket and keeps the text before the first '-': "[3-7]" gives "3", and "5"
		// gives "5".
		String firstValue = criteria.replace("[", "").replace("]", "").split("-")[0];
		return firstValue;
	}

	public static Vector<String> getIndicatorValuesForMultiValueAttribute(String criteria)
	{
		Vector vector = new Vector<String>();
		// Assumes at least two characters, with the outer brackets removed by position.
		// StringTokenizer skips empty pieces, so "[ a ,, b ]" yields "a" and "b".
		String estimatedValues = criteria.substring(1, criteria.length() - 1);
		StringTokenizer st = new StringTokenizer(estimatedValues, ",");

		while (st.hasMoreElements())
		{
			vector.add(((String)st.nextElement()).trim());
		}
		return vector;
	}

	public static boolean compareIndicatorAttributes(Attribute attribute, Attribute compAttr)
	{
		// attribute supplies the value under test and compAttr the criteria it is matched against.
		String possibleValue = attribute.getValueAsString();
		String criteria = compAttr.getValueAsString();
		boolean result = false;

		if (isMultiValueAttribute(criteria))
		{
			if(attribute.isCompareFloatWithTolerance())
			{
				// With tolerance on, every reference value is tried and a single close match is
				// enough.
				Vector<String> refValues = getIndicatorValuesForMultiValueAttribute(criteria);
				for(String refValue : refValues)
				{
					if(Attribute.doFloatToleranceCompare(refValue, possibleValue))
						result = true;
				}
			}
			else
			{
				// Without tolerance the trimmed items must equal the value exactly, e.g. "blue"
				// matches "[red, blue]" but "Blue" does not.
				if (getIndicatorValuesForMultiValueAttribute(criteria).contains(possibleValue))
				{
					result = true;
				}
			}
		}
		else
		{
			// A plain value is tested against a range or single number; a bracketed range value
			// must lie inside the criteria range.
			if (!isValueARange(possibleValue))
			{
				result = compareToRange(criteria, possibleValue);
			}
			else
			{
				result = compareRangeToRange(criteria.substring(1, criteria.length() - 1), possibleValue.substring(1, possibleValue.length() - 1));
			}
		}
		return result;
	}

	public static boolean isValueARange(String possibleValue)
	{
		// Needs the brackets and a '-' somewhere: "[2-4]" is a range, "[5]" is not, and an empty
		// string or null is rejected before charAt is reached.
		if (possibleValue != null && possibleValue.length() > 0 && possibleValue.charAt(0) == '[' && possibleValue.charAt(possibleValue.length() - 1) == ']' && possibleValue.indexOf('-') > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * value1 is the outer range and value2 the inner one, both without brackets. Identical text
	 * matches at once; otherwise "10-20" contains "12-18" because 12 >= 10 and 18 <= 20, while
	 * "12-25" is not contained.
	 */
	private static boolean compareRangeToRange(String value1, String value2)
	{
		StringTokenizer st;
		StringTokenizer st2;
		float rangeLow1 = -1;
		float rangeHigh1 = -1;
		float rangeLow2 = -1;
		float rangeHigh2 = -1;
		boolean result = false;

		if (value1.equals(value2))
		{
			result = true;
		}
		else
		{
			try
			{
				st = new StringTokenizer(value1, "-");
				rangeLow1 = Float.parseFloat((String)st.nextElement());
				rangeHigh1 = Float.parseFloat((String)st.nextElement());
				st2 = new StringTokenizer(value2, "-");
				rangeLow2 = Float.parseFloat((String)st2.nextElement());
				rangeHigh2 = Float.parseFloat((String)st2.nextElement());
			}
			catch (NumberFormatException nfe)
			{
				logger.error("ERROR [OptionAttribute:compareRangeToRange] Error parsing the range or the value. Range: " + value1 + ", SubRange: " + value2, (Throwable) nfe);
			}

			if (rangeLow2 >= rangeLow1 && rangeHigh2 <= rangeHigh1)
			{
				result = true;
			}
		}
		return result;
	}

	public static boolean compareToRange(String criteria, String possibleValue)
	{
		//strip the surrounding brackets
		String estimatedValues = criteria.substring(1, criteria.length() - 1);

		//determine if this is in the range
		float lowEnd = -1;
		// Sentinels: if parsing fails before any number is read, -2 is below -1, so the comparison
		// at the end yields false.
		float highEnd = -1;
		float compareVal = -2;
		String element1 = null;
		String element2 = null;
		StringTokenizer st;
		int countTokens;

		try
		{
			st = new StringTokenizer(estimatedValues, "-");
			// Splitting on '-' means "10-20" gives two tokens, a range, and "5" gives one, an
			// exact value with low and high both 5; other counts take the single-value branch,
			// using only the first token.
			countTokens = st.countTokens();

			element1 = (String)st.nextElement();

			if (countTokens == 2)
			{ //"ranged"
				lowEnd = Float.parseFloat(element1);
				element2 = (String)st.nextElement();
				highEnd = Float.parseFloat(element2);
			}
			else
			{ //"numeric"
				lowEnd = Float.parseFloat(element1);
				highEnd = lowEnd;
			}
			// For "[10-20]" and "15", 15 lies between 10 and 20 and the method returns true; for
			// "[5]" only 5 matches.
			compareVal = Float.parseFloat(possibleValue);
		}
		catch (NumberFormatException nfe)
		{
			logger.error("ERROR [OptionAttribute:compareToRange] Error parsing the range or the value. Range: " + estimatedValues + ", value: " + possibleValue + " (Element1: " + element1 + ", Element2: " + element2 + ")",(Throwable)nfe);
		}
		catch(NullPointerException npe)
		{
		    logger.error("ERROR [OptionAttribute:compareToRange] Error parsing the float value: (null)",(Throwable)npe);
		}

		return (compareVal >= lowEnd && compareVal <= highEnd);
	}

	/**
	 * Wires both combo boxes and the image button; the constructors call it only after both combo
	 * boxes have been created.
	 */
	protected void initTriggers()
	{
		ItemListener newItemListener = new ItemListener()
										{
											public void itemStateChanged(ItemEvent ie)
											{
												// Every change from one item to another fires a
												// DESELECTED and a SELECTED event; reacting to just
												// one of them validates and commits each change
												// once.
												if (ie.getStateChange() == ItemEvent.DESELECTED)
												{
													if (valueField.getSelectedItem() != null)
													{
														setContentsValid(validateValue());
														saveForRetrieval();
														setValueConfirmed(true);
													}
												}
											}
										};

		ActionListener newActionListener = new ActionListener()
										   {
											   public void actionPerformed(ActionEvent ae)
											   {
												   Component comp = (Component) ae.getSource();

												   // The selector opens at the button's right edge,
												   // level with its top, with the fixed size given
												   // below.
												   Point pt = comp.getLocationOnScreen();

												   Point pt2 = new Point(pt.x + comp.getWidth(), pt.y);

												   int x = pt2.x;
												   int y = pt2.y;

												   IceDialog parentDialog = null;
												   if(AttributeExplorer.getInstance() !=null)
												   {
													  parentDialog = AttributeExplorer.getInstance().getDialog();
												   }

												   // The explorer's dialog is used as the owner when an
												   // explorer instance exists, otherwise null is
												   // passed.
												   new ImageSelector(parentDialog, getMe(), getPossibleValues(), getPossibleImages(), x, y, 460,675);
												   setValueConfirmed(true);
											   }
										   };

		imgButton.addActionListener(newActionListener);

		valueField.addItemListener(newItemListener);

		newItemListener = new ItemListener()
						  {
							  public void itemStateChanged(ItemEvent ie)
							  {
								  if (ie.getStateChange() == ItemEvent.DESELECTED)
								  {
									  if (newValueField.getSelectedItem() != null)
									  {
										  // Copies the choice into valueField, so that
										  // getSelectedItem, which reads valueField first, and
										  // validation both see it.
										  valueField.setSelectedItem(newValueField.getSelectedItem());
										  setContentsValid(validateValue());
										  saveForRetrieval();
										  setValueConfirmed(true);
									  }
								  }
							  }
						  };

		newValueField.addItemListener(newItemListener);
	}

	public void setSelectedItem(OptionProxyValue item)
	{
		// Both combo boxes are kept on the same item so that either GUI shows the current choice.
		valueField.setSelectedItem(item);
		newValueField.setSelectedItem(item);
	}

	protected void addItem(OptionProxyValue ovpItem)
	{
		valueField.addItem(ovpItem);
		newValueField.addItem(ovpItem);
	}

	public String getSelectedString()
	{
	    // Depends on a selection existing, since getSelectedItem may return null.
	    return getSelectedItem().getValue();
	}

	public OptionProxyValue getSelectedItem()
	{
		// valueField is preferred; newValueField is the fallback when only the property-editor box
		// has a selection.
		OptionProxyValue value = (OptionProxyValue)valueField.getSelectedItem();
		if(value == null){
			value = (OptionProxyValue)newValueField.getSelectedItem();
		}
		return value;
	}

	public void handleInheritanceCheckboxEvent(MouseEvent me)
	{
		// Mirrors the checkbox state into this proxy before acting on it.
		setCheckboxState(getCbInh().getState());

		if (getCbInh().getState() == Inheritance.NOT_INHERITED)
		{
			enableInput();
			// An empty text selection is replaced: by EMPTY if that was the prior value, by
			// valueBefore if the parent varies, and otherwise by the parent's value.
			if (getSelectedString().equalsIgnoreCase(""))
			{
				if (valueBefore != null && valueBefore.equals(OptionProxyValue.EMPTY_VALUE))
				{
					addItem(OptionProxyValue.EMPTY_VALUE);
					// EMPTY is added as an item first because it may not be among the choices, and
					// the combo box can only select something it holds.
					setSelectedItem(valueBefore);
				}
				else if (valueParent.equals(OptionProxyValue.VARIES_VALUE))
				{
					if (valueBefore != null && valueBefore.equals(OptionProxyValue.EMPTY_VALUE))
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
				if (valueBefore != null && (valueBefore.equals(OptionProxyValue.EMPTY_VALUE) || valueBefore.equals(OptionProxyValue.VARIES_VALUE)))
				{
					addItem(OptionProxyValue.EMPTY_VALUE);
				}

				setSelectedItem(valueBefore);

			}
		}
		else
		{
			// Going back to inherited shows the parent's value; VARIES is added as an item first
			// so that it can be selected.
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

			// If validation failed, the parent's value is forced again, adding VARIES or EMPTY as
			// items first, before the input is locked.
			if (getErrorMsg() != null)
			{
				logger.trace("Contents are not valid because " + getErrorMsg() + " (). Text: " + getTextValue() + ", Selected: " + getSelectedItem() + ", ValueBefore: " + valueBefore + ", valueParent: " + valueParent);
				if (valueParent != null)
				{
					if (valueParent.equals(OptionProxyValue.VARIES_VALUE) || valueParent.equals(OptionProxyValue.EMPTY_VALUE))
					{
						addItem(valueParent);
					}
					setSelectedItem(valueParent);
				}
			}
			disableInput();
		}
		// Runs on every branch so that valueAfter always reflects what the combo shows after the
		// toggle.
		saveForRetrieval();
	}

	public String getTextValue()
	{
		return "-1";
	}

	/*
	* gives the inner listeners a reference to this proxy
	*/
	private AttributeProxy getMe()
	{
		return this;
	}

	public boolean isImage()
	{
		// Reads the flag the full constructor stores, 1 for image options.
		return getFlag("is_image_option").intValue() == 1;
	}

	public void enableInput()
	{
		imgButton.setEnabled(true);
		valueField.setEnabled(true);
		valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		newValueField.setEnabled(true);
		newValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		// Thumbnails exist only for image options, so only those are switched along with the combo
		// boxes.
		if (isImage())
			setButtonsEnabled(true);
	}

	public void disableInput()
	{
		// Indicator attributes and keys containing the listed substring are never locked.
		if (inheritanceStatus != Inheritance.INDICATOR && key.indexOf("DWL_FabricDirection") == -1)
		{
			valueField.setEnabled(false);
			newValueField.setEnabled(false);
			imgButton.setEnabled(false);
			if (isImage())
				setButtonsEnabled(false);
		}
	}

	public void errorInput(String s)
	{
		// Marks both boxes with the error colour and stores the message that
		// handleInheritanceCheckboxEvent later tests.
		valueField.setBackground(TEXTFIELD_ERROR_COLOR);
		newValueField.setBackground(TEXTFIELD_ERROR_COLOR);
		
		setErrorMsg(s);
	}

	public void saveForRetrieval()
	{
		// Commits the shown item as the edited value; listeners are told right away only when the
		// attribute resolves immediately.
		valueAfter = getSelectedItem();
		if (isCausesImmediatelyResolve()){
			fireAttributeValueChanged();
		}	
	}
	
	public boolean addPossibleValue(String value, String display)
	{
		// The display text is set before the duplicate check, so the check compares the same
		// object that would be stored.
		OptionProxyValue opv = new OptionProxyValue(value, this);
		opv.setDisplay(display);
		return addPossibleValue(opv);
	}
	
	public boolean addPossibleValue(String value)
	{
		return addPossibleValue(new OptionProxyValue(value, this));
	}
	
	public boolean addPossibleValue(OptionProxyValue value)
	{
		boolean added = false;

		// isPossibleValue gives the index of a compareTo match, so a match at index 0 is refused
		// here; in all other cases the value is added only if no equal entry is already in the
		// vector.
		if (isPossibleValue(value) == 0)
		{
			added = false;
		}
		else
		{
			if (!possibleValues.contains(value))
			{
				possibleValues.add(value);
				added = true;
			}
		}
		return added;
	}

	public void addPossibleImage(Object value)
	{
		// Images are deduplicated by equals without touching possibleValues, so this can shift the
		// index pairing between the two vectors.
		if (!possibleImages.contains(value))
		{
			possibleImages.add(value);
		}
	}

	public int removePossibleValue(Object value)
	{
		OptionProxyValue removeValue = null;
		// A String is matched case-insensitively and, because the scan does not stop, the last
		// matching entry is the one removed.
		if (value instanceof String)
		{
			Enumeration enumer = possibleValues.elements();
			while (enumer.hasMoreElements())
			{
				OptionProxyValue currentValue = (OptionProxyValue) enumer.nextElement();
				if (currentValue.valueEqualsIgnoreCase((String)value))
				{
					removeValue = currentValue;
				}
			}
		}
		else if (value instanceof OptionProxyValue)
		{
			removeValue = (OptionProxyValue) value;
		}

		if (removeValue != null)
		{
			// The index is taken before removal so that callers know where the value sat; -1 means
			// nothing was found.
			int originalPosition = possibleValues.indexOf(removeValue);
			possibleValues.remove(removeValue);
			return originalPosition;
		}
		else
		{
			logger.trace("OptionAttributeProxy.removePossibleValue(): Could not find Value: " + value);
			return -1;
		}
	}

	public int isPossibleValue(OptionProxyValue value)
	{
		int retPosition = -1;
		int i = 0;
		// Returns the first index whose entry compares equal, or -1; the loop stops as soon as
		// retPosition is set.
		while (i < possibleValues.size() && retPosition == -1)
		{
			OptionProxyValue currentValue = possibleValues.elementAt(i);
			if (value.compareTo(currentValue) == 0)
			{
				retPosition = i;
			}
			i++;
		}
		return retPosition;
	}

	public Vector<OptionProxyValue> getPossibleValues()
	{
		return possibleValues;
	}

	public String getValueAfter()
	{
		// Falls back to the live selection and then to "" so callers always get a non-null string.
		if (valueAfter != null)
		{
			return valueAfter.getValue();
		}
		if (getSelectedItem() != null)
		{
			logger.debug("No ValueAfter set for '"+getPrompt()+"'");
			return getSelectedItem().getValue();
		}
		logger.trace("No ValueAfter OR selectedItem set for '"+getPrompt()+"'");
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

	 public void setValueBefore(String value)
	 {
	 	// The shared VARIES and EMPTY markers are checked first, so those texts resolve to the
	 	// marker objects rather than to list entries.
	 	if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
		{
			valueBefore = OptionProxyValue.VARIES_VALUE;
			return;
		}
		if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
		{
			valueBefore = OptionProxyValue.EMPTY_VALUE;
			return;
		}

		Enumeration enumer = possibleValues.elements();
		while(enumer.hasMoreElements())
		{
			OptionProxyValue opv = (OptionProxyValue) enumer.nextElement();
			if (opv.valueEqualsIgnoreCase(value))
			{
				valueBefore = opv;
				return;
			}
		}
		// An unknown text becomes EMPTY instead of keeping the old value.
		valueBefore = OptionProxyValue.EMPTY_VALUE;
	}

	 public void setValueAfter(String value)
	 {
		 if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
		 {
			 valueAfter = OptionProxyValue.VARIES_VALUE;
			 return;
		 }
		 if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
		 {
			 valueAfter = OptionProxyValue.EMPTY_VALUE;
			 return;
		 }

		 Enumeration enumer = possibleValues.elements();
		 while(enumer.hasMoreElements())
		 {
			 OptionProxyValue opv = (OptionProxyValue) enumer.nextElement();
			 if (opv.valueEqualsIgnoreCase(value))
			 {
				 valueAfter = opv;
				 return;
			 }
		 }
		 // Unlike setValueBefore and setValueParent, an unknown text leaves valueAfter unchanged.
		 logger.trace("OptionAttributeProxy.setValueAfter(): Could not find Value: " + value);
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

	public void setValueParent(String value)
	{
		// null clears the parent, which makes the GUI builders hide the inheritance checkbox
		// unless the attribute is always editable.
		if (value == null)
		{
			valueParent = null;
			return;
		}

		if (OptionProxyValue.VARIES_VALUE.valueEqualsIgnoreCase(value))
		{
			valueParent = OptionProxyValue.VARIES_VALUE;
			return;
		}
		if (OptionProxyValue.EMPTY_VALUE.valueEqualsIgnoreCase(value))
		{
			valueParent = OptionProxyValue.EMPTY_VALUE;
			return;
		}

		Enumeration enumer = possibleValues.elements();
		while(enumer.hasMoreElements())
		{
			OptionProxyValue opv = (OptionProxyValue) enumer.nextElement();
			if (opv.valueEqualsIgnoreCase(value))
			{
				valueParent = opv;
				return;
			}
		}
		valueParent = OptionProxyValue.EMPTY_VALUE;
	}

	public Object getOriginalValue()
	{
		return originalValue;
	}

	public boolean isValueModified()
	{
		boolean modified = false;
		// With no selection the value counts as unchanged; otherwise any selection not equal to
		// valueBefore is a modification, including when valueBefore is null.
		if (getSelectedItem() != null)
		{
			if (!getSelectedItem().equals(valueBefore))
			{
				modified = true;
			}
		}
		else
		{
			modified = false;
		}
		return modified;
	}

	protected void sortPossibleValues()
	{
		// The old order is copied first because sortPossibleImages needs it to carry each image
		// along with its value.
		Vector oldValues = new Vector(possibleValues);
		TreeMap sorter = new TreeMap();
		int i = 0;
		while (i < possibleValues.size())
		{
			// Each value is its own TreeMap key, so the new order is OptionProxyValue's natural
			// order and entries that compare equal collapse into one.
			sorter.put(possibleValues.elementAt(i), possibleValues.elementAt(i));
			i++;
		}
		possibleValues.clear();
		Iterator values = sorter.values().iterator();
		while(values.hasNext())
		{
			possibleValues.addElement((OptionProxyValue)values.next());
		}
		if(isImage())
			sortPossibleImages(oldValues);
	}

	private void sortPossibleImages(Vector<OptionProxyValue> unsortedValues)
	{	
		// For each sorted value, the first old value matching it case-insensitively gives the
		// index of its image; old positions beyond the image list get a fixed fallback path.
		if(possibleImages!=null)
		{	
			Vector unsortedImages = new Vector(possibleImages);
			possibleImages.clear();
			for(int i = 0; i < possibleValues.size(); i++){
				OptionProxyValue ovalue = possibleValues.get(i);
				for (int j = 0; j < unsortedValues.size(); j++)
				{
					if (ovalue.equalsIgnoreCase(unsortedValues.get(j)))
					{
						if(j >= unsortedImages.size())
							possibleImages.add("\\resources\\ProductParts\\NoImage.jpg");
						else
							possibleImages.add(unsortedImages.get(j));
						break;
					}
				}
			}
		}
	}
	
 	public JComponent getPropertyEditorGUI(String value, Inheritance inheritance)
 	{ 		
 		// Builds a titled panel that shows either thumbnails or newValueField, with an optional
 		// inheritance-checkbox row above them.
 		propEditorPanel = new JPanel();
 		TitledBorder label = new TitledBorder(getPrompt());
 		label.setTitleColor(Color.BLACK);
 		label.setTitleFont(new Font("Verdana",Font.BOLD,11));
 		propEditorPanel.setBorder(label);
 		//whether the inheritance checkbox is shown
 		boolean enable = false;
 		boolean inputEnabled = true;
 		// The sort runs before the combo boxes are filled, so the choices appear in sorted order.
 		sortPossibleValues();
 		// Only newValueField is cleared here, but addItem appends each value to both combo boxes.
 		newValueField.removeAllItems();
 		inheritanceStatus = inheritance;
 		for (int i = 0; i < possibleValues.size(); i++)
        {
 			addItem(possibleValues.elementAt(i));
        }
       
        // A given value is wrapped in a new OptionProxyValue, appended and selected even if an
        // equal entry exists; valueBefore is set only on the null path, from originalValue.
        if (value != null)
 		{
 			OptionProxyValue opv = new OptionProxyValue(value, this);
 			addItem(opv);
 			setSelectedItem(opv);
 		}
 		else
 		{
 			setSelectedItem(originalValue);
 			valueBefore = originalValue;
 		}

 		setLabelText();
 		
 		// enable decides whether the checkbox row is added, which needs a parent value or an
 		// always-editable attribute and no auto-inheritance; inputEnabled turns false only for
 		// inherited, not-always-editable attributes.
 		if (inheritance == Inheritance.NOT_INHERITED)
 		{
 			setCheckboxState(inheritance);
 			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
 				enable = true;
 			isOriginallyInherited = inheritance;
 		}
 		else if (inheritance == Inheritance.INHERITED)
 		{
 			if (!alwaysEditable())
 				inputEnabled = false;
 			setCheckboxState(inheritance);
 			isOriginallyInherited = inheritance;
 			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
 				enable = true;
 		}
 		else if (inheritance == Inheritance.VARIES)
 		{ 			
 			setCheckboxState(inheritance);
 			isOriginallyInherited = inheritance;
 			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
 				enable = true;

 		}
 		else if (inheritance == Inheritance.INDICATOR)
 		{ 			
 			setCheckboxState(inheritance);
 			isOriginallyInherited = Inheritance.INDICATOR;

 		}

 		// Attributes that disallow inheritance never show the checkbox, whatever the branch above
 		// chose.
 		if (!isAllowsInheritance())
 			enable = false;

 		// Thumbnails are tried only for image options that have images; addImagePanel itself falls
 		// back to the combo box when no image loads.
 		if (isImage() && getPossibleImages().size() > 0){
 		 	addImagePanel(enable);
 		}else{
 			addComboBox(enable);
 		}

 		// Auto-inherited attributes stay editable even when inherited.
 		if (!isAutoInherited() && !inputEnabled)
 			disableInput();
 		else
 			enableInput();
 				
 		ComponentListener resizer = new ComponentListener()
 		{
 			public void componentHidden(ComponentEvent e)
 			{
 			}

 			public void componentMoved(ComponentEvent e)
 			{
 			}

 			// Re-places the thumbnails on every resize; the grid width is fixed, so this rebuilds
 			// the same layout.
 			public void componentResized(ComponentEvent e)
 			{
 				layoutImageContainers();
 			}

 			public void componentShown(ComponentEvent e)
 			{
 			}
 		};

 		propEditorPanel.addComponentListener(resizer);
 		propEditorPanel.revalidate();
 		return propEditorPanel;
 	}
 	
 	private void addImagePanel(boolean enable){
 		imagePanel = new JPanel();
 		imagePanel.setBackground(Color.WHITE);

 		// Thumbnails go to the south and the checkbox row, when enabled, to the north; when
 		// createImgContainers loads no image the combo box is used instead.
 		if(createImgContainers()){
 			propEditorPanel.setLayout(new BorderLayout());
 			if(enable){
 				JPanel p = new JPanel();
 				p.setLayout(new FlowLayout(FlowLayout.LEFT));
 				p.setBackground(Color.WHITE);
 				p.add(getNewCbInh());
 				JLabel l = getNewCbInh().getLabel();
 				p.add(l);
 				l.setFont(new Font("Verdana",Font.PLAIN,10));
 				propEditorPanel.add(p,BorderLayout.NORTH);
 			}
 			propEditorPanel.add(imagePanel,BorderLayout.SOUTH);
		}else{
			addComboBox(enable);
		}
 	}
 	 	
 	private void addComboBox(boolean enable){
 		GridBagLayout gridbag=new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
 		// Two rows, the second taking spare height; three columns of 5, 200 and 30 pixels, where
 		// only the last stretches. The checkbox row sits in column 0 and the combo box in column
 		// 1, both in row 0.
 		int pixels[]={0,0};
		double values[]={0.0,1.0};
		int widths[]={5,200,30};
		double valueRow[]={0.0,0.0,1.0};
		gridbag.rowHeights=pixels;
		gridbag.rowWeights=values;
		gridbag.columnWidths=widths;
		gridbag.columnWeights=valueRow;
		propEditorPanel.setLayout(gridbag);
		if (enable)
		{
			JPanel p = new JPanel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT));
			p.setBackground(Color.WHITE);
			p.add(getNewCbInh());
			JLabel l = getNewCbInh().getLabel();
			l.setFont(new Font("Verdana",Font.PLAIN,10));
			p.add(l);
			c.gridx = 0;
			c.gridy = 0;
			propEditorPanel.add(p,c);
		}
		c.gridx = 1;
		c.gridy = 0;
		newValueField.setFont(new Font("Verdana",Font.PLAIN,10));
		propEditorPanel.add(newValueField,c);
 	}

	/**
	 * Return a GUI that represents this attributeProxy as either a single data field or as well as a possible set of values
	 * that can be displayed to the user to manipulate the data a within the local frame.
	 * <br><br>Example: A component that can be added to a Dataframe that represents a Material attribute
	 * such as "Fabric Color".  A combo box could be added containing all the fabric colors.
	 *
	 * @param value       The value the user wants set,or that is retrieved from disk, and placed in the GUI control.
	 * @param inheritance What 'level' this attribute is set at.
	 * @return A JPanel that contains the necessary input or displays the necessary data for the user
	 */
	synchronized public JPanel getGUI(String value, Inheritance inheritance)
	{
		// sortPossibleValues runs before valueField is refilled, so the items appear in sorted
		// order apart from the custom connectors moved below.
		sortPossibleValues();
		addCommonGUIComponents();
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel secondPanel = new JPanel();
		secondPanel.setLayout(new BorderLayout());
		valueField.removeAllItems();
		inheritanceStatus = inheritance;
		
		//move over the intersections that are custom to the end of the combobox list
		Vector<OptionProxyValue> customs = null;
		// For the IntersectionConnector attribute, values containing "Custom" or "custom" go last,
		// keeping their relative order: [A, Custom1, B] is listed as A, B, Custom1.
		for (int i = 0; i < possibleValues.size(); i++)
		{
			OptionProxyValue anItem = possibleValues.elementAt(i);
			String anItemTxt = anItem.getValue();
			AttributeProxy attrProxy = anItem.getAttributeProxy();
			String attrProxyKey = null;
			if( attrProxy!=null ){
				attrProxyKey = attrProxy.getKey();
			}
			if( "IntersectionConnector".equals(attrProxyKey) && anItemTxt != null && (anItemTxt.contains("Custom") || anItemTxt.contains("custom")) ){
				if( customs == null ){
					customs = new Vector<OptionProxyValue>(1,1);
				}
				customs.add(anItem);
			}else{
				addItem(anItem);
			}									
		}			
		if( customs != null ){
			for (int i = 0; i < customs.size(); i++)
			{
				addItem(customs.elementAt(i));
			}	
		}

		if (isImage())
		{
			imgButton.setPreferredSize(new Dimension(20, 20));
			secondPanel.add(imgButton, BorderLayout.WEST);

		}

		// A given value is appended as a new item and selected; only the null path sets
		// valueBefore, from originalValue.
		if (value != null)
		{
			OptionProxyValue opv = new OptionProxyValue(value, this);
			addItem(opv);
			setSelectedItem(opv);
		}
		else
		{
			setSelectedItem(originalValue);
			valueBefore = originalValue;
		}

		panel.add(valueField, BorderLayout.CENTER);
		setLabelText();
		// Each inheritance state sets the editability and records isOriginallyInherited; the
		// checkbox is added only when there is a parent value or the attribute is always editable,
		// and it is not auto-inherited.
		if (inheritanceStatus == Inheritance.NOT_INHERITED)
		{

			enableInput();
			setCheckboxState(inheritance);
			valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
				secondPanel.add(getCbInh(), BorderLayout.EAST);
			isOriginallyInherited = inheritance;
		}
		else if (inheritanceStatus == Inheritance.INHERITED)
		{
			if (alwaysEditable())
			{
				enableInput();
			}
			else
			{
				disableInput();
			}
			setCheckboxState(inheritance);
			isOriginallyInherited = inheritance;

			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
				secondPanel.add(getCbInh(), BorderLayout.EAST);
		}
		else if (inheritanceStatus == Inheritance.VARIES)
		{
			if (alwaysEditable())
			{
				enableInput();
			}
			else
			{
				// A varying value stays selectable in the combo box, but the image picker is
				// turned off unless the attribute is always editable.
				enableInput();
				imgButton.setEnabled(false);
			}
			setCheckboxState(inheritance);
			isOriginallyInherited = inheritance;
			if ((valueParent != null || alwaysEditable()) && !isAutoInherited())
				secondPanel.add(getCbInh(), BorderLayout.EAST);

		}
        else if (inheritanceStatus == Inheritance.INDICATOR)
        {
                enableInput();
                setCheckboxState(inheritance); 
                isOriginallyInherited = Inheritance.INDICATOR;
        }
		panel.add(secondPanel, BorderLayout.EAST);

		JPanel frame = getPanel();
		frame.add(panel);

		// Non-editable attributes disable the outer frame; auto-inherited ones are re-enabled
		// afterwards whatever the state branch did.
		if (!isEditable())
			frame.setEnabled(false);
		if(isAutoInherited()){
			enableInput();
		}
		frame.revalidate();
		return frame;
	}

	public JPanel getGUI()
	{
		System.err.println("WARNING [OptionAttributeProxy:getGUI] DO NOT USE THIS METHOD!");
		// Treats the attribute as inherited with no explicit value, so originalValue is selected.
		return getGUI(null, Inheritance.INHERITED);
	}

	public boolean validateValue()
	{
		boolean contentsValid;
		OptionProxyValue value = getSelectedItem();

		// Keys matching these prefix and suffix pairs are always valid, whatever is selected.
		if (getKey().startsWith("AST") && getKey().endsWith("Support_Type"))
			contentsValid = true;
		else if (getKey().startsWith("KNL") && getKey().endsWith("Support_Type"))
			contentsValid = true;
		else if (getKey().startsWith("WL_") && getKey().endsWith("SupportDescription"))
			contentsValid = true;
		else if (getKey().endsWith("Worksurface_Shape"))
			contentsValid = true;
		else if (value == null)
		{
			errorInput("nothing selected...");
			contentsValid = false;
		}
		else if (value.equals(OptionProxyValue.VARIES_VALUE))
		{
			// VARIES is accepted only while inherited from a parent that also varies.
			if (getCbInh().getState() == Inheritance.INHERITED && valueParent.equals(OptionProxyValue.VARIES_VALUE))
			{
				contentsValid = true;
			}
			else
			{
				errorInput("contains N/A, which is invalid");
				contentsValid = false;
			}
		}
		else if (value.equals(OptionProxyValue.EMPTY_VALUE))
		{
			// EMPTY is accepted only when not inherited and the value was already EMPTY before
			// editing.
			if (valueBefore != null && getCbInh().getState() == Inheritance.NOT_INHERITED && valueBefore.equals(OptionProxyValue.EMPTY_VALUE))
			{
				contentsValid = true;
			}
			else
			{
				errorInput("does not contain a value");
				contentsValid = false;
			}
		}
		else
		{
			contentsValid = true;
		}

		// Every branch also records the result on the proxy, so callers may use either the return
		// value or the stored flag.
		setContentsValid(contentsValid);
		return contentsValid;
	}

	@Override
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
		return "";
	}

	public void setOriginalValueAsString(String defaultValue)
	{
		OptionProxyValue match = null;

		// A null default changes nothing; "n/a" clears originalValue and marks valueField yellow;
		// a known value is selected and stored; an unknown value becomes EMPTY.
		if (defaultValue != null)
		{
			if (!defaultValue.equalsIgnoreCase("n/a"))
			{

				Enumeration enumer = possibleValues.elements();
				while (enumer.hasMoreElements())
				{
					OptionProxyValue val = (OptionProxyValue) enumer.nextElement();
					if (val.valueEqualsIgnoreCase(defaultValue))
					{
						setSelectedItem(val);
						match = val;
						break;
					}
				}

				if (match == null)
				{
					originalValue = OptionProxyValue.EMPTY_VALUE;
				}
				else
				{
					originalValue = match;
				}
			}
			else
			{
				originalValue = null;
				valueField.setBackground(Color.YELLOW);
			}
		}
	}


	@Override
	public Class getAttributeClass()
	{
		return OptionAttribute.class;
	}

	/*Data Editor Panel Code*/

	public JComponent getDataEditorComponent()
	{
		JPanel panel = new JPanel()
					   {
						   public Insets getInsets()
						   {
							   // Wide fixed margins, with the largest on the right.
							   return new Insets(50, 50, 50, 200);
						   }
					   };
		// Components fill the 7x3 grid row by row: row 0 holds the image flag, row 2 the value
		// list, row 4 the current-setting field and row 6 the three buttons, while rows 1, 3 and 5
		// are blank spacers.
		panel.setLayout(new GridLayout(7, 3));
		TitledBorder title = BorderFactory.createTitledBorder("Possible Settings");
		panel.setBorder(title);
		panel.add(new JLabel("Is Image:"));
		Boolean[] values = {new Boolean("true"), new Boolean("false")};
		JComboBox comboBox = new JComboBox(values);
		comboBox.setSelectedItem(isImage() + "");
		panel.add(comboBox);

		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));

		txtCurSetting = new JTextField();
		// The list is built on the live possibleValues vector.
		lstPosSettings = new JList(getPossibleValues());

		lstPosSettings.addListSelectionListener(new SettingListener());

		// The first value is preselected so that the text field starts with it.
		if (getPossibleValues().size() != 0)
		{
			lstPosSettings.setSelectedIndex(0);
			txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");
		}

		panel.add(new JLabel("Possible Settings"));
		scrPosSettings = new JScrollPane(lstPosSettings);
		panel.add(scrPosSettings);

		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));

		lblCurSetting = new JLabel("Current Setting");
		panel.add(lblCurSetting);
		panel.add(txtCurSetting);

		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));

		cmdNewSetting = new JButton("New Setting");
		cmdNewSetting.addActionListener(this);
		panel.add(cmdNewSetting);

		cmdSave = new JButton("Save Setting");
		cmdSave.addActionListener(this);
		panel.add(cmdSave);

		cmdDelete = new JButton("Delete Setting");
		cmdDelete.addActionListener(this);
		panel.add(cmdDelete);

		return panel;
	}

	public void actionPerformed(ActionEvent ae)
	{

		String selectedSetting = null;

		try
		{
			// The list selection is captured first so that it can be restored after the button's
			// action; string concatenation turns an empty selection into "null".
			selectedSetting = lstPosSettings.getSelectedValue() + "";
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			logger.error("ArrayIndexOutOfBoundsException: " + e.getMessage() + " occured while getting value from List in OptionAttributeProxy ", e);
		}

		if (ae.getSource() == cmdNewSetting)
		{

			// Only prepares the form; nothing is added until Save is pressed.
			lblCurSetting.setText("New Setting");
			txtCurSetting.setText("");

		}
		else if (ae.getSource() == cmdSave)
		{

			lstPosSettings.revalidate();
			// The typed text is added as a new value; a rejected add shows an error, and either
			// way the list reloads and selects the first entry.
			if (!addPossibleValue(new OptionProxyValue(txtCurSetting.getText(), this)))
			{

				IceOptionPane.showMessageDialog(null, "This attribute has that setting already", "Input Error", IceOptionPane.ERROR_MESSAGE, null);

			}

			lstPosSettings.setListData(getPossibleValues());

			if (getPossibleValues().size() != 0)
			{

				lstPosSettings.setSelectedIndex(0);
				txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");

			}

		}
		else if (ae.getSource() == cmdDelete)
		{

			// Deletion matches the typed text case-insensitively through removePossibleValue.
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
			// Reselects the entry captured before the action, if it still exists.
			lstPosSettings.setSelectedValue(selectedSetting, true);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			logger.error("ArrayIndexOutOfBoundsException: " + e.getMessage() + " occured while setting value to List in OptionAttributeProxy ", e);
		}
		DataEditor.repaintFrame();

	}

	public boolean containsValue(Object curValue)
	{

		// Uses equals, not the case-insensitive matching of the setters.
		if (possibleValues.contains(curValue))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Copies each list selection into the current-setting field.
	 */
	class SettingListener implements ListSelectionListener
	{

		public void valueChanged(ListSelectionEvent event)
		{

			txtCurSetting.setText(lstPosSettings.getSelectedValue() + "");

		}
	}

	public void setPossibleValues(Vector<OptionProxyValue> vector)
	{
		// Replaces the vector without rebuilding imageHashMap, unlike setPossibleImages.
		possibleValues = vector;
	}

	public Vector getPossibleImages()
	{
		return possibleImages;
	}

	public void setPossibleImages(Vector value)
	{
		possibleImages = value;
		initImageHashMap();
	}

	private void initImageHashMap()
    {
        // Skipped when the two vectors differ in length, since the pairing by index would not
        // hold.
        if(possibleImages!=null && possibleValues!=null && possibleImages.size()==possibleValues.size())
        {
            imageHashMap = new HashMap();
            for(int i=0;i<possibleValues.size();i++)
            {
                Object value = possibleValues.get(i);
                Object image = possibleImages.get(i);
                imageHashMap.put(value, image);
            }
        }
    }
    
    public String getImageFileName(String value){
    	if (imageHashMap == null)
    		return null;
    	// Matches the plain text of each key; returns null when there is no map, no match or a
    	// null value.
    	for (Object key : imageHashMap.keySet())
    	{
    		if (key instanceof OptionProxyValue && value != null && value.equals(((OptionProxyValue)key).getValue()))
    			return (String)imageHashMap.get(key);
    	}
    	return null;
    }
    
    protected boolean validateValueFromEditor(String valueAfter, Collection<String> arrayList)
	{    	
		// Every value entered in the editor is accepted.
		return true;
	}
	
	public String getADefaultValue(){
		// Returns the value from the first world option, in iteration order, that has this
		// attribute, or "" when none does.
		Collection<OptionObject> opt = Solution.getWorldOptions().values();
		Iterator<OptionObject> iter = opt.iterator();
		while (iter.hasNext()) {
			Attribute attr = iter.next().getAttributeObject(getKey());
			if(attr != null){
				return attr.getValueAsString();
			}
		}
		return "";
	}

	public String getIsImageOptionForEditor(){
		return isImage()+"";
	}

	public JButton getImgButton()
	{
		return imgButton;
	}

	public void setButtonsEnabled(boolean enabled){
		for (int i = 0; i < imgContainers.size(); i++) {
			ImgContainer cont = imgContainers.get(i);
			cont.setEnabled(enabled);
		}
	}
	
	protected boolean createImgContainers()
    {
		// One container is built per possible value, even without an image; actuals counts those
		// with an image.
		imgContainers.clear();
		int actuals = 0;
		buttonGroup = new ButtonGroup();
		int thumbSize = 75;
		for (int i = 0, imagesToVisit=possibleValues.size(); i < imagesToVisit;i++)
        {
			ImageIcon image = null;
            AbstractAction imageObject = null;
		
            //stay within the bounds of possibleImages
			if(i < possibleImages.size() )
            {
                Object tmpImageObj = possibleImages.elementAt(i);
                if(tmpImageObj instanceof OptionProxyValue)
                    image = new ImageIcon(((OptionProxyValue)possibleImages.elementAt(i)).getValue());
                else if(tmpImageObj instanceof String)
                {
                	// For material attributes the small no-image placeholder is skipped, leaving
                	// an empty thumbnail that does not count toward actuals.
                	if(!isMaterial() || !tmpImageObj.equals(Path.PRODUCT_PARTS+"smallNoImage.jpg"))
                		image = new ImageIcon((String) possibleImages.elementAt(i));
                }
                else if(tmpImageObj instanceof ImageIcon)
                    image = (ImageIcon)tmpImageObj;
            }
            ImgContainer thImg = null;

			if(image!=null)
			{
				thImg = new ImgContainer(thumbSize, thumbSize, image.getImage(), true, possibleValues.elementAt(i).getValue(), possibleValues.elementAt(i).toString(), imageObject);
				actuals++;
			}
			else
			{
				thImg = new ImgContainer(thumbSize,thumbSize,null, true,possibleValues.elementAt(i).getValue(),possibleValues.elementAt(i).toString(),imageObject);
			}
            
            // Clicking a thumbnail selects its value through the deferred task built in
            // buildImageActionListener.
            thImg.addActionListener(buildImageActionListener(possibleValues.elementAt(i).getValue(),this));
            thImg.setSelectedColor(IceBoxConstants.ICE_BLUE);
            thImg.setMouseOverColor(Color.LIGHT_GRAY);
            imgContainers.add(thImg);

            buttonGroup.add(thImg);

            // The thumbnail matching the current edited value starts selected, and valueAfter is
            // reset to the matching list entry.
            if (getValueAfter().equals(thImg.getCaption())) {
                thImg.setSelected(true);
				setValueAfter(thImg.getCaption());

            } else {
                thImg.setSelected(false);
            }
        } // end for each possible image

		// Returning false makes addImagePanel fall back to the combo box.
		if(actuals == 0)
		{	//no images are available
			return false;
		}

		layoutImageContainers();
        
        return true;
    }

	public void layoutImageContainers (){
		int thumbSize = 75;
		// The grid uses a fixed width rather than the panel's size: 500 / 75 gives 6 columns.
		int w = 500;  //fixed width of the image panel
		if(w==0){
			w=675;
		}
		
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		imagePanel.setLayout(gridbag);
		imagePanel.removeAll();

		int width = (w / thumbSize);
		// 13 thumbnails give 13 / 6 + 1 = 3 rows, and 12 also give 3, with the last row left
		// empty.
		int height = (imgContainers.size() / width) + 1;

		double[] values = new double[width + 1];
		int[] pixels = new int[width + 1];
		double[] row = new double[height];
		int[] rowPixels = new int[height];
		for (int i = 0; i < height; i++)
		{
			row[i] = 0.0;
			rowPixels[i] = 0;
		}
		for (int i = 0; i < width; i++)
		{
			values[i] = 0.0;
			pixels[i] = 0;
		}
		// An extra trailing column takes all spare width, so the thumbnails stay packed to the
		// left.
		values[width] = 1.0;
		gridbag.columnWeights = values;
		gridbag.columnWidths = pixels;
		gridbag.rowWeights = row;
		gridbag.rowHeights = rowPixels;

		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		int position = 0;
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
                if (position < imgContainers.size())
                {
					ImgContainer container = imgContainers.get(position);
					position++;
					c.gridx = j;
					c.gridy = i;
					imagePanel.add(container,c);
				}
			}
		}
		imagePanel.revalidate();
		imagePanel.repaint();
	}
	
	public File getImage(String key)
	{
		File file = null;
		int curPos = 0;
		//find the correct image
		for(OptionProxyValue val:possibleValues)
		{
			// The image is found at the same index as the matching value; a String path has its
			// ICE_ROOT and CATALOG_ROOT placeholders replaced, and a File is returned as it is.
			if(val.getValue()!=null && val.getValue().equals(key) && curPos < possibleImages.size())
			{
				Object imageObj = possibleImages.get(curPos);
				if(imageObj instanceof String)
				{
					String imagePath = (String)imageObj;
					if(imagePath!=null)
					{
						//replace strings
						imagePath = imagePath.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
						imagePath = imagePath.replace("CATALOG_ROOT", IceBoxApp.CATALOG_ROOT);
						//create the file
						file = new File(imagePath);
					}
					// Returns at the first String match; other image types at that index let the
					// scan go on, and the result is null if nothing matches.
					return file;
				}
				else if(imageObj instanceof File)
				{
					return (File)imageObj;
				}
			}
			curPos++;
		}
		return file;
	}

	public void setMaxValue(String value)
	{
		//do nothing
	}

	public void setMinValue(String value)
	{
		//do nothing
	}

	/**
	 * This lets the propBox know what kind of widget to display when the user clicks on an attribute value to change it
	 *
	 * @return 1 = drop down
	 */
	public int getPropertyBoxType()
	{
		// 1 tells the property box to show a drop-down.
		return 1;
	}
	
	public void storeValueImagePair(String value, String imagePath)
	{
		if (propertyEditorImages == null)
		{
			propertyEditorImages = new HashMap<String, String>();
		}
		// A later pair for the same value replaces the earlier path.
		propertyEditorImages.put(value, imagePath);
	}
	
	public File getStoredImage(String key)
	{
		File file = null;
		if(propertyEditorImages==null)
			return file;
		
		String path = propertyEditorImages.get(key);
		if(path!=null)
		{
			// Only one placeholder is replaced, ICE_ROOT taking precedence; the file is dropped
			// when it cannot be read, so callers get null or a readable File.
			if(path!=null && path.indexOf("ICE_ROOT")!=-1)
				path = path.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
			else if(path!=null && path.indexOf("CATALOG_ROOT")!=-1)
				path = path.replace("CATALOG_ROOT", IceBoxApp.CATALOG_ROOT);
			//create the file
			file = new File(path);
			if(file!=null && !file.canRead())
				file=null;
		}
		return file;
	}
	
	private ActionListener buildImageActionListener(final String imgValue, final OptionAttributeProxy ap){
		
    	ActionListener newActionListener = new ActionListener(){
    		public void actionPerformed(ActionEvent listenerEvent) {
    			Runnable selectionTask =
        			new Runnable()
    				{
    				public void run()
    				{
    				//wrap the selection in begin/end command module events
    				CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);
    				// Builds a fresh value from the thumbnail's text; setValueAfter then resolves
    				// that text to the matching list entry.
    				OptionProxyValue opv = new OptionProxyValue(imgValue, ap);
    				setSelectedItem(opv);
    				setValueAfter(imgValue);
    				CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
    				}
    				};
              // The selection is queued on the event thread, so the click handler returns at once.
              SwingUtilities.invokeLater(selectionTask);

    		}//actionPerformed
    	};//ActionListener	
    	
    	return newActionListener;
	}		

    /**
     * Its action does nothing and returns false; it is only used to bracket the image selection
     * events.
     */
    protected Command imageSelectionCommand = new Command((Solution)null,true)
    {
        protected boolean doAction()
        {
        	boolean ret = false;	  
        	return ret;
        }
    };//Command	
    
	@Override
	public DataCell createEditableDataCell(final GenericTableModel tableModel, final OptionObject option, final String attID, final String attrValue) {
		DropDownDataCellProvider ddcItemProvider = new DropDownDataCellProvider() {

			public Collection<DropDownCellItem> getItems() {
				// A TreeSet gathers each distinct value once, sorted, from all world options.
				TreeSet<String> valList = new TreeSet<String>();
				Collection<OptionObject> opt = Solution.getWorldOptions().values();
				Iterator<OptionObject> iter = opt.iterator();
				while (iter.hasNext()) {
					OptionObject worldOption = iter.next();
					Attribute attr = worldOption.getAttributeObject(getKey());
					if(attr != null)
						valList.add(attr.getValueAsString());
					
					//the attribute may also be loaded as a lookup attribute of the option
					for (Attribute lookUpAttr : worldOption.getLookUpAttributeList().values())
					{
						// The cheap hash comparison runs before equals, and only the first
						// matching lookup attribute of each option is taken.
						if (lookUpAttr.getKey().hashCode() == getKey().hashCode() && lookUpAttr.getKey().equals(getKey()))
						{
							valList.add(lookUpAttr.getValueAsString());
							break;
						}
					}
				}
				
				Collection<DropDownCellItem> values = new Vector<DropDownCellItem>();
				Iterator<String> valIter = valList.iterator();
				while (valIter.hasNext()) {
					String string = valIter.next();
					
					DropDownCellItem ddcItem = new DropDownCellItem(string) {
						@Override
						public void picked() {
							// Choosing an item writes it to the edited option and reloads the
							// table so that the new value shows.
							option.setAttributeValueFromEditor(attID, "null_option",getText(),DataEditorMainFrame.getInstance());
							tableModel.getTable().reloadTable();

						}
					};
					values.add(ddcItem);
				}
				
				return values;
			}
		};
			
		return new EditableDropDownDataCell(attrValue, ddcItemProvider) {
		
			@Override
			public void dataChanged(String oldData, String newData) {
				// Typed text is stored the same way as a picked item and the table is reloaded.
				option.setAttributeValueFromEditor(attID, "null_option",newData,DataEditorMainFrame.getInstance());
				tableModel.getTable().reloadTable();
			}
		};
	}
}
