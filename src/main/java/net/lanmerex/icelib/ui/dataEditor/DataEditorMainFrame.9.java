package net.lanmerex.icelib.ui.dataEditor;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.ui.dataEditor.databaseEditor.DatabaseEditor;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.optionview.TransformAdjustmentMode;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.UniqueAttributeIdFilter;
import net.dalmedex.common.config.windows.WindowConfigurable;

import org.apache.log4j.Logger;

public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener,WindowConfigurable
{
	private static Logger logger = Logger.getLogger(DataEditorMainFrame.class);

	private JPanel mainPanel;

	private JCheckBoxMenuItem shouldHideAttr;

	private Solution solution;

	protected TextTranslatorContainer sifImportTextTranslator;

	public TransformAdjustmentMode.TRANSFORM_TYPE CURRENT_TRANSFORM_TYPE = TransformAdjustmentMode.TRANSFORM_TYPE.SVG_PLAN_TRANSFORM;

	protected void removeRedundancies(TypeObject typeIn, Vector<String> Descriptor_UDF_Keys)
	{
		// First, find the options that have the exact same descriptor values.
		Vector<Vector<OptionObject>> setsOfSimularOptions = collectAndTrimSimularOptions(typeIn);
		// Convert the attributes named by Descriptor_UDF_Keys into lookup attributes.
		for (int i = 0; i < setsOfSimularOptions.size(); i++)
		{
			for (int k = 0; k < setsOfSimularOptions.elementAt(i).size(); k++)
			{
				OptionObject option = (OptionObject)setsOfSimularOptions.elementAt(i).elementAt(k);
				turnAttributesIntoLookupAttributes(option, Descriptor_UDF_Keys);
			}
		}
		// Now that everything is lookup attributes, make all candidate equivalent options copy each other's lookup attributes
		// until every set shares the same lookup attribute keys.
		boolean doneWithDataCopy = false;
		// Repeat copying until every set's members share the same lookup attribute keys. Each pass
		// re-collects the sets, because copying can change which options group together.
		while (!doneWithDataCopy)
		{
			for (int i = 0; i < setsOfSimularOptions.size(); i++)
			{
				for (int k = 0; k < setsOfSimularOptions.elementAt(i).size() - 1; k++)
				{
					OptionObject optionA = (OptionObject)setsOfSimularOptions.elementAt(i).elementAt(k);
					for (int j = k + 1; j < setsOfSimularOptions.elementAt(i).size(); j++)
					{
						OptionObject optionB = (OptionObject)setsOfSimularOptions.elementAt(i).elementAt(j);
						optionA.copyLookupAttributesFromEditor(optionB);
						optionB.copyLookupAttributesFromEditor(optionA);
					}
				}
			}
			// Re-collect, since the copies made above can change which options count as similar.
			setsOfSimularOptions = collectAndTrimSimularOptions(typeIn);
			boolean allTypesSpirituallyMatch = true;
			for (int z = 0; z < setsOfSimularOptions.size(); z++)
			{
				// Each member is compared with the first one, so every set is assumed to hold at
				// least one option.
				Set<AttributeKey> atKeysA = ((OptionObject)setsOfSimularOptions.elementAt(z).elementAt(0)).getLookupAttributeListKeys();
				for (int u = 1; u < setsOfSimularOptions.elementAt(z).size(); u++)
				{
					Set<AttributeKey> atKeysB = ((OptionObject)setsOfSimularOptions.elementAt(z).elementAt(u)).getLookupAttributeListKeys();
					for (AttributeKey atKey : atKeysB)
					{
						// The containment checks run in both directions, so this tests that the
						// key sets are equal. For example, {a,b} against {a} passes the first
						// check but fails the second.
						if (!atKeysA.contains(atKey))
						{
							allTypesSpirituallyMatch = false;
							break;
						}
					}
					if (!allTypesSpirituallyMatch) break;
					for (AttributeKey atKey : atKeysA)
					{
						if (!atKeysB.contains(atKey))
						{
							allTypesSpirituallyMatch = false;
							break;
						}
					}
					if (!allTypesSpirituallyMatch) break;
				}
				if (!allTypesSpirituallyMatch) break;
			}
			if (allTypesSpirituallyMatch)
			{
				doneWithDataCopy = true;
			}
		}
		// Replace every attribute-less duplicate option in the world types by the first option of its set.

		for (TypeObject type : Solution.getWorldTypes().values())
		{
			type.getPossibleOptionVector();
			for (OptionObject option : type.getPossibleOptionVector())
			{
				// Only options with no attributes of their own are swapped for their set's
				// representative.
				if (option.getAttributeListKeys().size() != 0) continue;
				for (int i = 0; i < setsOfSimularOptions.size(); i++)
				{
					// k starts at 1 because element 0 of each set is kept as the representative
					// that replaces the others.
					for (int k = 1; k < setsOfSimularOptions.elementAt(i).size(); k++)
					{
						if (option.getId().equals(setsOfSimularOptions.elementAt(i).elementAt(k).getId()))
						{
							type.deletePossibleOptionFromEditor(option);
							type.addPossibleOptionFromEditor(setsOfSimularOptions.elementAt(i).elementAt(0));
						}
					}
				}
			}
		}
	}

	protected void turnAttributesIntoLookupAttributes(OptionObject option, Vector<String> Descriptor_UDF_Keys)
	{
		OptionObject sifParent = null;
		// Replace the option's attributes for these keys with lookup attributes.
		for (String descriptorKey : Descriptor_UDF_Keys)
		{
			Attribute att = option.getAttributeObject(descriptorKey);
			if (att == null) continue;
			// The base sif option is looked up at most once per option, and only once some
			// descriptor key actually has an attribute.
			if (sifParent == null)
			{
				sifParent = findBaseSifOption(option);
				if (sifParent == null)
				{
					// This is reached before any attribute is converted, so an option without a
					// sif base is left entirely unchanged.
					return;
				}
			}
			option.changeAttributeIntoLookupFromEditor(att, sifParent.getId());
		}
	}

	/**
	 * Walks up the sif options that list this option as a possible child and returns the topmost
	 * such ancestor. Returns null when there is no sif worker, when the option is not a sif
	 * option, or when nothing references it.
	 */
	protected OptionObject findBaseSifOption(OptionObject option)
	{
		if (MainWindow.getInstance().getSifWorker() == null) return null;
		HashMap sifOptionKeySet = MainWindow.getInstance().getSifWorker().getOptions();
		if (!sifOptionKeySet.containsKey(option.getId()))
		{
			return null;
		}
		// Check whether any of the other options points to this option as a possible option.
		for (String optionID : (Set<String>) sifOptionKeySet.keySet())
		{
			OptionObject tryOption = (OptionObject)Solution.getWorldOptions().get(optionID);
			// Options present in the sif but missing from the world options are skipped.
			if (tryOption == null) continue;// in sif but not loaded; skip it
			for (Iterator iterator = tryOption.getTypeKeyList().iterator(); iterator.hasNext();)
			{
				RequiredChildTypeContainer requiredType = (RequiredChildTypeContainer)iterator.next();
				for (OptionObject possOption : requiredType.getLwType().getType().getPossibleOptionVector())
				{
					if (possOption.getId().equals(option.getId()))
					{
						// The option that directly references us is the parent we reference as well;
						// recurse to find its own base parent.
						OptionObject superParent = findBaseSifOption(tryOption);
						if (superParent != null) return superParent;
						return tryOption;
					}
				}
			}
		}
		return null;
	}

	protected Vector<String> runUniqueAttributeIdFilter(Vector<String> attributeIdFilter, DataEditorViewable objectToFilter)
	{
		UniqueAttributeIdFilter filter = null;
		// An explicit id list takes precedence over the object's type.
		if (attributeIdFilter != null)
		{
			filter = new UniqueAttributeIdFilter(attributeIdFilter);
		}
		else if (objectToFilter instanceof TypeObject)
		{
			filter = new UniqueAttributeIdFilter((TypeObject)objectToFilter);
		}
		else if (objectToFilter instanceof OptionObject)
		{
			filter = new UniqueAttributeIdFilter((OptionObject)objectToFilter);
		}
		else if (objectToFilter instanceof LightWeightTypeObject)
		{
			filter = new UniqueAttributeIdFilter((LightWeightTypeObject)objectToFilter);
		}
		else
		{
			// Objects of any other kind give an empty list rather than null.
			return new Vector<String>();
		}
		filter.startFilter();
		return filter.getAttributeIds();
	}

	public TransformAdjustmentMode.TRANSFORM_TYPE getCURRENT_TRANSFORM_TYPE()
	{
		return CURRENT_TRANSFORM_TYPE;
	}

	public void setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE cURRENT_TRANSFORM_TYPE)
	{
		CURRENT_TRANSFORM_TYPE = cURRENT_TRANSFORM_TYPE;
	}

	public boolean shouldHideAttr()
	{
		// This reports false until the menu item exists.
		if (shouldHideAttr != null) return shouldHideAttr.isSelected();
		return false;
	}

	private void findMissingAECategories()
	{
		Solution solution = this.solution;
		@SuppressWarnings("unchecked")
		HashMap<String, OptionObject> allOptions = Solution.getWorldOptions();

		// Log every option that has visible attributes but no property editor category.
		for (String optionKey : allOptions.keySet())
		{
			OptionObject option = allOptions.get(optionKey);
			if (option == null) continue;
			if (!hasVisibleAttributes(option)) continue;// doesn't have any visible attributes.
			if (hasAECategoryAttribute(option)) continue;// it has a property category
			// Trace output is pipe-delimited, with the description first and then the id.
			logger.trace("|" + option.getDescription() + "|" + option.getId() + "|");
		}
	}

	public boolean hasVisibleAttributes(OptionObject option)
	{
		if (option != null)
		{
			for (Iterator<Attribute> i = option.getAttributeList().values().iterator(); i.hasNext();)
			{
				Attribute a = i.next();
				if (a != null)
				{
					if (a.isVisible()) return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	public boolean hasAECategoryAttribute(OptionObject option)
	{
		if (option != null)
		{
			Attribute attr = option.getAttributeObject("Property_Editor_Category");
			// Only the presence of the category attribute is checked, not its value.
			return (attr != null);
		}
		return false;
	}

	public TextTranslatorContainer getSifImportTextTranslator()
	{
		return sifImportTextTranslator;
	}

	private void showDatabaseView()
	{
		// The panel is emptied so that the database editor is its only child.
		mainPanel.removeAll();
		mainPanel.add(DatabaseEditor.getDatabaseEditor());
		updateButtons();
		mainPanel.repaint();
		mainPanel.revalidate();
		if (!isVisible()) setVisible(true);
		// This is called even when the frame is already visible, so the view is raised above other
		// windows.
		toFront();
	}

	@Override
	public void applyCustomProperties(Properties prop)
	{


	}

	@Override
	public void applyDefaultProperties(Window window)
	{

	}

	@Override
	public String getConfigurableKey()
	{
		// Key under which this window's configuration is stored in the property file below.
		return "iceSculptor";
	}

	@Override
	public HashMap<String, String> getCustomProperties()
	{
		return null;
	}

	@Override
	public String getPropertyFileLocation()
	{
		return "Property_Files/WindowConfiguration.properties";
	}

	@Override
	public java.awt.Window getWindow()
	{
		return this;
	}
}
