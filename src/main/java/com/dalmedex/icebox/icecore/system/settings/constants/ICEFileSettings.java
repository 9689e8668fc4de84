/*
 * Builds the tree of settings categories, subcategories and editable properties that a settings
 * screen shows for one Solution, binding most properties to solution attributes. The constructor
 * fills the category list in a fixed order: billing, shipping, partner information,
 * currency/units/fonts, then elevations. getSettings returns that same list. Most properties come
 * from createAttributeIceProperty, which picks a property type from the attribute's proxy and
 * attaches a SolutionAttributePropertyChangeListener carrying the attribute ID.
 * lookupAttributeProperty later finds properties through that listener, so
 * handleMisfitSolutionAttributes can put visible attributes that have no property yet into an
 * "Other" category. handlePluginSettingDefintion appends categories described by a plugin
 * definition.
 */
package com.dalmedex.icebox.icecore.system.settings.constants;

import com.dalmedex.icebox.icecore.system.settings.events.SolutionAttributePropertyChangeListener;
import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsCategory;
import com.dalmedex.icebox.icecore.system.settings.objects.ICESettingsSubCategory;
import com.dalmedex.icebox.icecore.system.settings.plugin.IceAttributePropertyDefintion;
import com.dalmedex.icebox.icecore.system.settings.plugin.IceFileSettingsAdapter;
import com.dalmedex.icebox.icecore.system.settings.plugin.IceSettingsCategoryDefinition;
import com.dalmedex.icebox.icecore.system.settings.ui.IceSettingsCallback;
import com.dalmedex.icebox.icecore.system.settings.ui.IceShippingBillingBooleanCheckBoxProperty;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntegerAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.LinearUnitAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.NumericAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.YesNoAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.SetMeasurementUnitsCommand;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.userpreferences.IceBooleanProperty;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.IceIntegerProperty;
import net.lanmerex.icelib.ui.userpreferences.IceLinearUnitProperty;
import net.lanmerex.icelib.ui.userpreferences.IceOptionProperty;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;
import net.lanmerex.icelib.ui.userpreferences.IceStringProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.ImageUtilities;

/**
 * Instances are populated entirely in the constructor; the other public methods either build
 * single categories or add to a list the caller passes in.
 */
public class ICEFileSettings
{
	/**
	 * Labels for the two option properties built here directly rather than from solution
	 * attributes.
	 */
	private final static String	PRECISION_SETTING_LABEL						= "Precision Setting";
	private final static String	UNITS_PROPERTY_LABEL						= "Measurement Type";

	private final static String	PARTNER_INFORMATION_CATEGORY				= "Partner Information";
	private final static String	OTHER_CATEGORY								= "Other";
	/**
	 * Used as the name of the general subcategory inside several different categories, so it is
	 * not unique across the tree.
	 */
	private final static String	GENERAL_CATEGORY							= "General";
	private final static String	CURRENCY_UNITS_FONT_SIZES_CATEGORY			= "Currency, Units, Font Sizes";

	/**
	 * Public category and subcategory names, so other code can match categories by name.
	 */
	public final static String	ICE_BILLING_INFO_CATEGORY					= "Billing Information";
	public final static String	ICE_SHIPPING_INFO_CATEGORY					= "Shipping Information";
	public final static String	ELEVATION_CATEGORY							= "Elevations";
	public final static String	ELEVATION_MULTIPLE_SUBCATEGORY				= "Multiple Elevations (default insertion values)";

	/**
	 * Main list of settings
	 */
	private List<ICESettingsCategory>	categories	= new ArrayList<ICESettingsCategory>();

	/**
	 * Source of every attribute value and default, and the target that property change listeners
	 * write back to; it must be set before any property is built.
	 */
	private Solution					solution;

	/**
	 * The solution is assigned before buildProperties because every property builder reads it;
	 * uiCallback is only passed on, to the units property and the shipping checkbox, so they can
	 * ask the host to refresh.
	 */
	public ICEFileSettings(Solution solution, IceSettingsCallback uiCallback)
	{
		this.solution = solution;

		buildProperties(categories, uiCallback);
	}

	private void buildProperties(List<ICESettingsCategory> list, IceSettingsCallback uiCallback)
	{
		// Billing and shipping go first, so they are the first two entries in the list; the order
		// of list.add calls is the display order of categories.
		setupShippingBillingProperties(list, uiCallback);

		setupAllOtherSolutionProperties(list, uiCallback);
	}

	// these have to follow a specific order
	private void setupAllOtherSolutionProperties(List<ICESettingsCategory> list, IceSettingsCallback uiCallback)
	{
		// Partner information
		ICESettingsCategory partnerInfo = setupPartnerInfoProperties();
		// Both categories are built before either is added, and partner information is added
		// first.
		ICESettingsCategory currencyUnitsFontSize = setupCurrencyUnitFontProperties(uiCallback);

		list.add(partnerInfo);
		list.add(currencyUnitsFontSize);

		// Elevation settings
		ICESettingsCategory elevationCategory = new ICESettingsCategory(ELEVATION_CATEGORY);
		// Elevation properties are created with fireModelEvents and solveAttribute both false,
		// unlike the partner, billing and font properties, which pass true for both.
		ICESettingsSubCategory elevationGeneral = new ICESettingsSubCategory(GENERAL_CATEGORY);
		elevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Initial_Elevation_DimOffset_On_Creation"));
		elevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Initial_Elevation_FirstDimOffset_On_Creation"));

		// Second elevation subcategory, holding the default insertion values for multiple
		// elevations.
		ICESettingsSubCategory multipleElevationGeneral = new ICESettingsSubCategory(ELEVATION_MULTIPLE_SUBCATEGORY);
		multipleElevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Initial_Detail_DimOffset_On_Creation"));
		multipleElevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Initial_Detail_FirstDimOffset_On_Creation"));
		multipleElevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Extra_Spacing_Between_Elevations"));
		multipleElevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Spacing_Between_Elevations_And_Details"));
		multipleElevationGeneral.addProperty(createAttributeIceProperty(false, false, false, "Elevation_Row_Spacing"));

		elevationCategory.addSubCategory(elevationGeneral);
		elevationCategory.addSubCategory(multipleElevationGeneral);

		// Elevations are added last, after partner information and currency/units/fonts.
		list.add(elevationCategory);
	}

	/**
	 * Currency comes from UserConfigurationProperties and is added as is, with no solution
	 * listener attached here. Units and precision are option properties not bound to attributes;
	 * their changes reach the model through SetMeasurementUnitsCommand instead.
	 */
	public ICESettingsCategory setupCurrencyUnitFontProperties(IceSettingsCallback uiCallback)
	{
		ICESettingsCategory category = new ICESettingsCategory(CURRENCY_UNITS_FONT_SIZES_CATEGORY);

		ICESettingsSubCategory general = new ICESettingsSubCategory(GENERAL_CATEGORY);

		// currency
		IceProperty iceProperty = UserConfigurationProperties.getInstance().getIceProperty("Currency");
		// If the user configuration has no "Currency" property, the category simply has no
		// currency row.
		if (iceProperty != null)
		{
			general.addProperty(iceProperty);
		}

		// measurement Type
		// Precision Setting
		final IceOptionProperty precisionProperty = createPrecisionProperty();
		// Precision is created first because the units property's action listener needs it to
		// rebuild the precision options.
		final IceOptionProperty unitsProperty = createUnitsProperty(uiCallback, precisionProperty);
		// One listener is shared by both properties, so a change to either one sends both current
		// selections together.
		PropertyChangedListener changeListener = new PropertyChangedListener()
		{
			public void propertyChanged(PropertyChangedEvent propertyChangedEvent)
			{
				// Nothing is scheduled unless at least one of the two properties reports itself
				// modified.
				if (precisionProperty.isModified() || unitsProperty.isModified())
				{
					// The command is queued on ICEEventQueue and is not run inside the change
					// listener.
					ICEEventQueue.scheduleEvent(new IceQueueExecutable()
					{
						public void executeTask()
						{
							// The command targets IceBoxApp.getCurrentSolution() rather than this
							// object's solution field, and passes the selected index of the units
							// and precision combos.
							new SetMeasurementUnitsCommand(IceBoxApp.getCurrentSolution(), false, unitsProperty
									.getCurrentSelectedIndex(), precisionProperty.getCurrentSelectedIndex()).scheduleExecute(null);
						}
					});

				}
			}

			public void addPropertyChangedEventTypes()
			{

			}
		};
		precisionProperty.addPropertyChangedListener(changeListener);
		unitsProperty.addPropertyChangedListener(changeListener);

		if (unitsProperty != null)
		{
			general.addProperty(unitsProperty);
		}
		if (precisionProperty != null)
		{
			general.addProperty(precisionProperty);
		}

		// fonts
		IceProperty tagFontSize = createAttributeIceProperty(true, true, false, "TagFontSize");
		if (tagFontSize != null)
		{
			general.addProperty(tagFontSize);
		}
		IceProperty elevationFontSize = createAttributeIceProperty(true, true, false, "ElevationFontSize");
		if (elevationFontSize != null)
		{
			general.addProperty(elevationFontSize);
		}

		// fill the subcategories out
		category.addSubCategory(general);

		return category;
	}

	/**
	 * The initial selection is the unit name at the current unit index; for example, if
	 * getUnitIndex returns 1, measurementTypes[1] is selected. An index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private IceOptionProperty createUnitsProperty(final IceSettingsCallback uiCallback, final IceOptionProperty precisionProperty)
	{
		final String[] measurementTypes = MeasurementUtility.getMeasurementUnitNames();
		final int unitIndex = MeasurementUtility.getUnitIndex();

		final IceOptionProperty prop = new IceOptionProperty("unitProperty", UNITS_PROPERTY_LABEL, 0, true, false, false,
				measurementTypes[unitIndex], measurementTypes, null);
		prop.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// full refresh the settings
				// when the combo box for measurement type changes
				// since it rebuilds the corresponding precision combobox

				// update the corresponding options panel
				precisionProperty.setOptions(MeasurementUtility.getPrecisionDesc(prop.getCurrentSelectedIndex()), 2);

				// The host is asked to refresh because the precision combo's option list has
				// changed under it.
				uiCallback.refreshHost(this);
			}
		});

		return prop;
	}

	/**
	 * The selected entry is the precision description at the current precision setting index, so
	 * that index must lie within the description array.
	 */
	private IceOptionProperty createPrecisionProperty()
	{
		String[] precisionDescs = MeasurementUtility.getPrecisionDesc();
		int currentPrecisionSetting = MeasurementUtility.getCurrentPrecisionSetting();
		IceOptionProperty precisionProperty = new IceOptionProperty("precisionProperty", PRECISION_SETTING_LABEL, 0, true, false, false,
				precisionDescs[currentPrecisionSetting], precisionDescs, null);
		return precisionProperty;
	}

	/**
	 * Ten dealer attributes go into one General subcategory; any that cannot be created are
	 * skipped without an error.
	 */
	public ICESettingsCategory setupPartnerInfoProperties()
	{
		ICESettingsCategory partnerInfoCategory = new ICESettingsCategory(PARTNER_INFORMATION_CATEGORY);
		// group it all under one subcategory
		ICESettingsSubCategory partnerInfoSubCategory = new ICESettingsSubCategory(GENERAL_CATEGORY);

		// these must be created in order shown.
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerContact"), "DealerContact");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerName"), "DealerName");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerAddress"), "DealerAddress");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerCity"), "DealerCity");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerProvince"), "DealerProvince");

		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerCountry"), "DealerCountry");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerPostalCode"), "DealerPostalCode");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerPhone"), "DealerPhone");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerFax"), "DealerFax");
		addPropertyToCategory(partnerInfoSubCategory, createAttributeIceProperty(true, true, false, "DealerEmail"), "DealerEmail");
		partnerInfoCategory.addSubCategory(partnerInfoSubCategory);

		return partnerInfoCategory;
	}

	private void addPropertyToCategory(ICESettingsSubCategory partnerInfoSubCategory, IceProperty property, String minorKey)
	{
		// Null properties are dropped here, so a missing or hidden attribute leaves no gap and no
		// placeholder in the subcategory.
		if (property != null)
		{
			partnerInfoSubCategory.addProperty(property);
		}
	}

	public void setupShippingBillingProperties(List<ICESettingsCategory> list, IceSettingsCallback uiCallback)
	{
		ICESettingsCategory billingCategory = new ICESettingsCategory(ICE_BILLING_INFO_CATEGORY);
		ICESettingsCategory shippingCategory = new ICESettingsCategory(ICE_SHIPPING_INFO_CATEGORY);


		// Billing is built first because its map, keyed by attribute ID, is handed to the shipping
		// checkbox property.
		HashMap<String, IceProperty> billingProperties = createBillingProperties(billingCategory);

		createShippingProperties(uiCallback, shippingCategory, billingProperties);

		list.add(billingCategory);
		list.add(shippingCategory);
	}

	public void createShippingProperties(IceSettingsCallback uiCallback, ICESettingsCategory shippingCategory,
										 HashMap<String, IceProperty> billingProperties)
	{
		// the separate props that go in the subcategory
		HashMap<String, IceProperty> separateProps = new HashMap<>();
		IceProperty shippingCompanyName = createPropertyAndAddToMap("ShippingCompanyName", separateProps);
		IceProperty shippingAddress = createPropertyAndAddToMap("ShippingAddress", separateProps);
		IceProperty shippingCity = createPropertyAndAddToMap("ShippingCity", separateProps);
		IceProperty shippingProvince = createPropertyAndAddToMap("ShippingProvince", separateProps);
		IceProperty shippingPostal = createPropertyAndAddToMap("ShippingPostalCode", separateProps);
		IceProperty shippingCountry = createPropertyAndAddToMap("ShippingCountry", separateProps);
		IceProperty shippingPhone = createPropertyAndAddToMap("ShippingPhone", separateProps);
		IceProperty shippingFax = createPropertyAndAddToMap("ShippingFax", separateProps);
		IceProperty shippingEmail = createPropertyAndAddToMap("ShippingEmail", separateProps);

		// the main prop
		String attributeValue = getSolutionAttributeValue("UseShippingInfoAsBillingInfo");
		String currentValue = getDefaultSolutionAttributeValue("UseShippingInfoAsBillingInfo");
		// The checkbox is built directly rather than through createAttributeIceProperty, so it is
		// created whatever the attribute's visibility. It receives both the shipping and billing
		// property maps and the UI callback.
		IceShippingBillingBooleanCheckBoxProperty useShippingInfo = new IceShippingBillingBooleanCheckBoxProperty(
				ICE_SHIPPING_INFO_CATEGORY, ICE_SHIPPING_INFO_CATEGORY, uiCallback, separateProps, billingProperties, attributeValue,
				currentValue);
		// The listener is attached by hand so that edits reach the solution and
		// lookupAttributeProperty can find this property by its attribute ID.
		useShippingInfo.addPropertyChangedListener(new SolutionAttributePropertyChangeListener(useShippingInfo, solution,
				"UseShippingInfoAsBillingInfo"));

		// group it all under one subcategory
		ICESettingsSubCategory shippingInfoCategory = new ICESettingsSubCategory(ICE_SHIPPING_INFO_CATEGORY);
		// The subcategory is attached to its category before any property is added to it.
		shippingCategory.addSubCategory(shippingInfoCategory);

		// The checkbox is added first so it heads the shipping subcategory, above the fields it
		// relates to.
		addPropertyToCategory(shippingInfoCategory, useShippingInfo, "UseShippingInfoAsBillingInfo");
		addPropertyToCategory(shippingInfoCategory, shippingCompanyName, "ShippingCompanyName");
		addPropertyToCategory(shippingInfoCategory, shippingAddress, "ShippingAddress");
		addPropertyToCategory(shippingInfoCategory, shippingCity, "ShippingCity");
		addPropertyToCategory(shippingInfoCategory, shippingProvince, "ShippingProvince");
		addPropertyToCategory(shippingInfoCategory, shippingPostal, "ShippingPostalCode");
		addPropertyToCategory(shippingInfoCategory, shippingCountry, "ShippingCountry");
		addPropertyToCategory(shippingInfoCategory, shippingPhone, "ShippingPhone");
		addPropertyToCategory(shippingInfoCategory, shippingFax, "ShippingFax");
		addPropertyToCategory(shippingInfoCategory, shippingEmail, "ShippingFax");
	}

	/**
	 * Returns null when the property cannot be created, and in that case leaves the map unchanged.
	 */
	public IceProperty createPropertyAndAddToMap(String minorKey, HashMap<String, IceProperty> shippingInfoProperties)
	{
		IceProperty property = createAttributeIceProperty(true, true, false, minorKey);
		if (property != null)
		{
			shippingInfoProperties.put(minorKey, property);
		}
		return property;
	}

	/**
	 * Returns null when the attribute does not exist, its proxy is hidden, or its proxy type is
	 * unsupported; the last case also reports a recoverable exception. The three flags are passed
	 * unchanged to the property constructor, and the index is always 0.
	 */
	private IceProperty createAttributeIceProperty(boolean fireModelEvents, boolean solveAttribute, boolean setPropertyValue,
			String attributeID)
	{
		IceProperty iceProperty = null;

		// TODO validate that it's the correct attribute
		// will require adding billing info and shipping info attributes
		Attribute attributeObject = solution.getAttributeObject(attributeID);
		if (attributeObject != null)
		{
			AttributeProxy proxy = attributeObject.getAttributeProxy();
			// Hidden attributes produce no property.
			if (proxy.isVisible())
			{
				String prompt = proxy.getPrompt();
				int index = 0;
				// Boolean and yes/no proxies both become an IceBooleanProperty.
				if (proxy instanceof BooleanAttributeProxy || proxy instanceof YesNoAttributeProxy)
				{
					// bind the iceproperty to the attribute
					iceProperty = new IceBooleanProperty(attributeID, prompt, index, fireModelEvents, solveAttribute, setPropertyValue,
							getSolutionAttributeValue(attributeID), getDefaultSolutionAttributeValue(attributeID));
				}
				else
				{
					if (proxy instanceof OptionAttributeProxy)
					{
						// The image map is created only for image proxies; otherwise null is
						// passed to the option property.
						HashMap<String, ImageIcon> imageMap = null;
						if (proxy.isImage())
							imageMap = new HashMap<String, ImageIcon>();

						// The possible values are taken for the solution's current type, and the
						// array is sized to match the collection.
						Collection possibleValues = solution.getAttributePossibleValues(attributeID, true, solution.getCurrentType());
						String values[] = new String[possibleValues.size()];
						int i = 0;
						// i advances with the iterator, so values[i] holds the possible values in
						// iteration order.
						for (Iterator iterator = possibleValues.iterator(); iterator.hasNext(); i++)
						{
							PossibleValue possibleValue = (PossibleValue) iterator.next();
							values[i] = possibleValue.getValue();

							if (imageMap != null && possibleValue.hasImage())
							{
								Image image = null;
								ImageIcon tempImageIcon = possibleValue.getImageIcon();
								// A stored icon is used when present; otherwise the image is
								// loaded from the file's absolute path.
								if (tempImageIcon == null)
									image = new ImageIcon(possibleValue.getImage().getAbsolutePath()).getImage();
								else
									image = tempImageIcon.getImage();
								// Each option image is scaled to 50 by 50 pixels before being
								// wrapped in a new icon.
								image = ImageUtilities.getScaledImage(image, 50, 50);
								ImageIcon newIcon = new ImageIcon(image);
								// The map is keyed by the value string, so two possible values
								// with the same text keep only the later image.
								imageMap.put(values[i], newIcon);
							}
						}

						// bind the iceproperty to the attribute
						iceProperty = new IceOptionProperty(attributeID, prompt, index, fireModelEvents, solveAttribute, setPropertyValue,
								getSolutionAttributeValue(attributeID), values, getDefaultSolutionAttributeValue(attributeID), imageMap);
					}
					else
					{
						if (proxy instanceof StringAttributeProxy)
						{
							// bind the iceproperty to the attribute
							iceProperty = new IceStringProperty(attributeID, prompt, index, fireModelEvents, solveAttribute, setPropertyValue,
									getSolutionAttributeValue(attributeID), getDefaultSolutionAttributeValue(attributeID));
						}
						else
						{
							// Linear-unit proxies are tested before the numeric branch, so this
							// type wins even for a proxy that is also numeric.
							if (proxy instanceof LinearUnitAttributeProxy)
							{
								iceProperty = new IceLinearUnitProperty(attributeID, prompt, index, fireModelEvents, solveAttribute,
										setPropertyValue, getSolutionAttributeValue(attributeID), getDefaultSolutionAttributeValue(attributeID));
							}
							else
							{
								if (proxy instanceof NumericAttributeProxy)
								{
									// The integer check comes first so integer proxies get an
									// IceIntegerProperty; every other numeric proxy gets a float
									// property.
									if (proxy instanceof IntegerAttributeProxy)
									{
										// bind the iceproperty to the attribute
										IceIntegerProperty integerProperty = new IceIntegerProperty(attributeID, prompt, index, fireModelEvents,
												solveAttribute, setPropertyValue, getSolutionAttributeValue(attributeID),
												getDefaultSolutionAttributeValue(attributeID));
										// The bounds are truncated to int; for example, a maximum
										// of 99.9 becomes 99.
										integerProperty.setMin((int) ((NumericAttributeProxy) proxy).getMinValue());
										integerProperty.setMax((int) ((NumericAttributeProxy) proxy).getMaxValue());

										iceProperty = integerProperty;
									}
									else
									{
										// bind the iceproperty to the attribute
										IceFloatProperty floatProperty = new IceFloatProperty(attributeID, prompt, index, fireModelEvents,
												solveAttribute, setPropertyValue, getSolutionAttributeValue(attributeID),
												getDefaultSolutionAttributeValue(attributeID));
										floatProperty.setMin((int) ((NumericAttributeProxy) proxy).getMinValue());
										floatProperty.setMax((int) ((NumericAttributeProxy) proxy).getMaxValue());

										iceProperty = floatProperty;
									}
								}
								else
								{
									// For any other proxy type, a recoverable exception is
									// reported and iceProperty stays null, so the caller receives
									// null.
									IceExceptionHandler.handleRecoverableException(
											new StringBuilder().append("Solution setting attribute using proxy that is not supported")
													.toString(), new IllegalStateException());
								}
							}
						}
					}
				}

				if (iceProperty != null)
				{
					// This listener writes edits back to the solution, and its attribute ID is
					// what lookupAttributeProperty matches on.
					iceProperty.addPropertyChangedListener(new SolutionAttributePropertyChangeListener(iceProperty, solution, attributeID));
				}
			}
		}

		return iceProperty;
	}

	public HashMap<String, IceProperty> createBillingProperties(ICESettingsCategory billingCategory)
	{
		// Every created property enters this map, including ones that the display order below
		// places later in the subcategory.
		HashMap<String, IceProperty> billingInfoProperties = new HashMap<>();

		// customer info
		// these must be created in order shown.
		IceProperty clientContactName = createPropertyAndAddToMap("ClientContactName", billingInfoProperties);
		IceProperty clientName = createPropertyAndAddToMap("ClientName", billingInfoProperties);
		IceProperty clientAddress = createPropertyAndAddToMap("ClientAddress", billingInfoProperties);
		IceProperty clientCity = createPropertyAndAddToMap("ClientCity", billingInfoProperties);
		IceProperty clientProvince = createPropertyAndAddToMap("ClientProvince", billingInfoProperties);
		IceProperty clientPostalCode = createPropertyAndAddToMap("ClientPostalCode", billingInfoProperties);
		IceProperty clientCountry = createPropertyAndAddToMap("ClientCountry", billingInfoProperties);
		IceProperty clientPhone = createPropertyAndAddToMap("ClientPhone", billingInfoProperties);
		IceProperty clientFax = createPropertyAndAddToMap("ClientFax", billingInfoProperties);
		IceProperty billingPhone = createPropertyAndAddToMap("BillingPhone", billingInfoProperties);
		IceProperty billingFax = createPropertyAndAddToMap("BillingFax", billingInfoProperties);
		IceProperty clientEmail = createPropertyAndAddToMap("ClientEmail", billingInfoProperties);

		// group it all under one subcategory
		ICESettingsSubCategory clientInfoCategory = new ICESettingsSubCategory(ICE_BILLING_INFO_CATEGORY);
		// The subcategory is attached before it is filled, in the same way as for shipping.
		billingCategory.addSubCategory(clientInfoCategory);

		// The display order differs from the creation order above: contact name, client phone and
		// client fax come after email here, but contact name is created first.
		addPropertyToCategory(clientInfoCategory, clientName, "ClientName");
		addPropertyToCategory(clientInfoCategory, clientAddress, "ClientAddress");
		addPropertyToCategory(clientInfoCategory, clientCity, "ClientCity");
		addPropertyToCategory(clientInfoCategory, clientProvince, "ClientProvince");
		addPropertyToCategory(clientInfoCategory, clientPostalCode, "ClientPostalCode");
		addPropertyToCategory(clientInfoCategory, clientCountry, "ClientCountry");

		addPropertyToCategory(clientInfoCategory, billingPhone, "BillingPhone");
		addPropertyToCategory(clientInfoCategory, billingFax, "BillingFax");

		addPropertyToCategory(clientInfoCategory, clientEmail, "ClientEmail");
		addPropertyToCategory(clientInfoCategory, clientContactName, "ClientContactName");
		addPropertyToCategory(clientInfoCategory, clientPhone, "ClientPhone");
		addPropertyToCategory(clientInfoCategory, clientFax, "ClientFax");

		return billingInfoProperties;
	}


	/**
	 * Returns the live internal list rather than a copy, so changes made by callers affect this
	 * object.
	 */
	public List<ICESettingsCategory> getSettings()
	{
		return categories;
	}

	private String getSolutionAttributeValue(String key)
	{
		// The solution's current value for the attribute, as a string.
		return solution.getAttributeValueAsString(key);
	}

	private String getDefaultSolutionAttributeValue(String key)
	{
		// The value from the solution's current option, which the property builders use as the
		// default.
		return solution.getCurrentOption().getAttributeValueAsString(key);
	}

	/**
	 * A linear scan over every property of every subcategory. A property matches only if one of
	 * its listeners is a SolutionAttributePropertyChangeListener with the same attribute ID. The
	 * first match is returned, or null if nothing matches.
	 */
	public IceProperty lookupAttributeProperty(String attributeID, List<ICESettingsCategory> currentCategories)
	{
		// TODO do something besides looping through them all
		Iterator<ICESettingsCategory> it = currentCategories.iterator();
		while (it.hasNext())
		{
			ICESettingsCategory charCat = it.next();
			Iterator<ICESettingsSubCategory> subCatIt = charCat.getSubCategories().iterator();
			while (subCatIt.hasNext())
			{
				ICESettingsSubCategory subCategory = subCatIt.next();
				Iterator<IceProperty> propIt = subCategory.getProperties().iterator();
				while (propIt.hasNext())
				{
					IceProperty iceProperty = propIt.next();

					Iterator<PropertyChangedListener> listenerIt = iceProperty.getChangeListeners().iterator();
					while (listenerIt.hasNext())
					{
						PropertyChangedListener propChangeListener = listenerIt.next();
						// Any other kind of listener is skipped, so properties without the
						// solution listener can never be found here.
						if (propChangeListener instanceof SolutionAttributePropertyChangeListener)
						{
							SolutionAttributePropertyChangeListener adapter = (SolutionAttributePropertyChangeListener) propChangeListener;
							if (attributeID.equals(adapter.getAttributeID()))
							{
								return iceProperty;
							}
						}
					}
				}
			}

		}
		return null;
	}

	/**
	 * Hidden attributes are ignored; each visible attribute with no matching property in
	 * categories gets a new property in the left-over category. The left-over category is searched
	 * only if the caller's list includes it.
	 */
	public void handleMisfitSolutionAttributes(Collection<Attribute> allAttributes, ICESettingsCategory leftOverCharacteristics,
			List<ICESettingsCategory> categories)
	{
		// now handle the situation when an attribute arrives that is NOT in the list of populated attributes
		// visible attributes not found in the given categories are added to the left-over category

		Iterator<Attribute> it = allAttributes.iterator();
		while (it.hasNext())
		{
			Attribute attribute = it.next();
			if (attribute.getAttributeProxy().isVisible())
			{
				IceProperty existingProp = lookupAttributeProperty(attribute.getKey(), categories);
				if (existingProp == null) // not in the original properties configuration
				{
					addMisfitAttributeProperty(attribute, leftOverCharacteristics);
				}
			}
		}
	}

	/**
	 * Expects subcategory 0 to exist, as createLeftOverCategory provides. The subcategory is
	 * re-sorted after each addition, so it stays sorted as misfit attributes arrive.
	 */
	public void addMisfitAttributeProperty(Attribute attribute, ICESettingsCategory leftOverCharacteristics)
	{
		IceProperty iceProperty = createAttributeIceProperty(true, true, false, attribute.getKey());
		if (iceProperty != null)
		{
			// Misfit properties are built with fireModelEvents and solveAttribute true and
			// setPropertyValue false, the same flags used for the partner and shipping fields.
			leftOverCharacteristics.getSubCategory(0).addProperty(iceProperty);
			leftOverCharacteristics.getSubCategory(0).sortProperties();
		}
	}

	/**
	 * The single "Other" subcategory created here is the index 0 that addMisfitAttributeProperty
	 * writes to.
	 */
	public ICESettingsCategory createLeftOverCategory()
	{
		ICESettingsCategory leftOverCharacteristics = new ICESettingsCategory(OTHER_CATEGORY);
		leftOverCharacteristics.addSubCategory(new ICESettingsSubCategory(OTHER_CATEGORY));
		return leftOverCharacteristics;
	}

	/**
	 * Iterates LinkedHashMaps, so categories and subcategories appear in the definition's
	 * insertion order. The fire and solve flags come from each property definition, while
	 * setPropertyValue is always false.
	 */
	public void handlePluginSettingDefintion(IceSettingsCategoryDefinition definition, List<ICESettingsCategory> currentCategories,
			IceFileSettingsAdapter adapter)
	{
		LinkedHashMap<String, LinkedHashMap<String, List<IceAttributePropertyDefintion>>> categoryDefinitions = definition
				.getCategoryDefinitions();
		Set<String> categoryKeys = categoryDefinitions.keySet();
		for (String mainCategoryKey : categoryKeys)
		{
			LinkedHashMap<String, List<IceAttributePropertyDefintion>> subCategoryDefs = categoryDefinitions.get(mainCategoryKey);

			// A category is always created here but is kept only if at least one of its
			// subcategories survives.
			ICESettingsCategory charCategory = new ICESettingsCategory(mainCategoryKey);
			Set<String> subCategoryKeys = subCategoryDefs.keySet();
			for (String subCategoryKey : subCategoryKeys)
			{
				List<IceAttributePropertyDefintion> propertyDefs = subCategoryDefs.get(subCategoryKey);
				ICESettingsSubCategory subCategory = new ICESettingsSubCategory(subCategoryKey);

				// for each property def, we have to create an icesettings property
				for (IceAttributePropertyDefintion propDef : propertyDefs)
				{
					// Each created property is also registered with the plugin adapter, on top of
					// the solution listener that createAttributeIceProperty attaches.
					IceProperty iceProperty = createAttributeIceProperty(propDef.isFireModelEvents(), propDef.isRequiresSolve(), false,
							propDef.getAttributeID());
					if (iceProperty != null)
					{
						subCategory.addProperty(iceProperty);
						// set the plugin adapter as the property change listener for this property
						adapter.addPropertyChangeListener(iceProperty);
					}
				}
				// presuming it has elements, i.e. that all the props were successfully created
				// add it to the category
				if (subCategory.getProperties().size() > 0)
				{
					// Empty subcategories are dropped; for example, a subcategory whose two
					// attributes are both hidden yields no properties and is skipped.
					charCategory.addSubCategory(subCategory);
				}
			}
			// if it has elements, add it to the categories to be known
			if (charCategory.getSubCategories().size() > 0)
			{
				// A category whose subcategories all came out empty is not added to
				// currentCategories.
				currentCategories.add(charCategory);
			}

		}

	}

}
