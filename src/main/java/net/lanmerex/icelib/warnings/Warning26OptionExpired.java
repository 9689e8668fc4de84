/*
 * Warning 26 checks whether the option behind an entity has expired and builds the notification
 * text. checkCriteria finds the option through the typed aspect, tests availability by
 * availability value or an End_Date_Lookup date, and registers UpdateToCurrentFix when the part
 * has a non-empty End_Date_Indicator. The static lookupEndDate is reset at the start of each check
 * and filled by isAvailable, so the descriptions built afterwards show the looked-up date for the
 * entity just checked.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.lanmerex.utilities.LookupAttributeUtility;

public class Warning26OptionExpired extends WarningDefinition {
	private static String lookupEndDate = null;
	
	
	@Override
	public WarningLevel getWarningLevel()
	{
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return 26;
	}
	
	@Override
	protected String getWarningName() 
	{
		return "Option_has_expired";
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity iceEntity)
	{
		WarningNotification warningNotification = null;
		// Cleared so a lookup date from an earlier entity is not reported for this one.
		lookupEndDate = null;
		
		OptionObject optionObject = getOption(iceEntity);
		if (optionObject != null) {
			if (!isAvailable(iceEntity, optionObject)) {
				// Only parts the option reports as unavailable and that carry an end-date
				// indicator get the update fix.
				if (hasEndDateIndicator(optionObject, iceEntity)) {
					addFix(new UpdateToCurrentFix(iceEntity));
				}
				// Both description calls read lookupEndDate, which isAvailable has just set.
				warningNotification = new WarningNotification(this, populateLongDescription(iceEntity), populateShortDescription(iceEntity));
			}
		}
		
		return warningNotification;
	}

	protected String populateShortDescription(IceEntity entity)
	{
		String ret = "";
		OptionObject optionObject = getOption(entity);
		
		if (optionObject != null) {
			ret = optionObject.getDescription() + " expired on " + getEndDate(optionObject);
			
			// The instructions are appended under the same condition that makes checkCriteria add
			// the fix.
			if (hasEndDateIndicator(optionObject, entity)) {
				ret += "\n\n\tClicking on this warning will select the part in question." + 
						"\n\tChanging the Expiry date property in the property editor to 'Current' will attempt to find an available equivalent part." + 
						"\n\tIt is possible to use 'Apply to All' in the property editor to update all discontinued parts on mass.";	
			}
		}
		
		return ret;
	}
	
	protected String populateLongDescription(IceEntity entity) {
		String suggestionString = null;
		IceAttributesProvisoryAspect attrProvAspect = entity.findAspect(IceAttributesProvisoryAspect.class);
		if (attrProvAspect != null) {
			Attribute suggestionAttr = attrProvAspect.getAttributeObject("DWL_ExpiredEntitySuggestion");
			if (suggestionAttr != null) {
				suggestionString = suggestionAttr.getValueAsString();
			}
		}

		// The long text is the short text plus the optional suggestion attribute on its own
		// indented line.
		String ret = populateShortDescription(entity);
		if (suggestionString != null) {
			ret += "\n\t" + suggestionString;
		}
		return ret;
	}

	private boolean isAvailable(IceEntity iceEntity, OptionObject optionObject)
	{
		boolean available = true;

		// With expiry warnings turned off, every option counts as available.
		if (IceBoxApp.SHOW_EXPIRY_WARNINGS)
		{
			// Availability value 3 marks an expired option
			if (!optionObject.isAvailable() && optionObject.getAvailabilityValue() == 3)
			{
				available = false;
			}
			else
			{
				// Check lookup attr
				Collection lookupAttrKeys = optionObject.getRefOptionIdForAttributeKey("End_Date_Lookup");
				// Reached when the availability value does not already mark the option expired.
				if (lookupAttrKeys.size() > 0)
				{
					lookupEndDate = LookupAttributeUtility.getLookupAttributeValue(optionObject, lookupAttrKeys, NodeAspectUtilities.getParent(iceEntity));
					// A null lookup result leaves the option available.
					if (lookupEndDate != null && !isLookupAvailable(optionObject, lookupEndDate))
					{
						available = false;
					}
				}
			}
		}

		return available;
	}

	private boolean isLookupAvailable(OptionObject optionObject, String lookupEndDate)
	{
		// Parses the lookup as year-month-day; a date strictly before the catalog version, or
		// before now when there is no catalog, means unavailable, while an equal date still counts
		// as available.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
		Date catalogDate = new Date(); // Default is system, but use catalog date if there is one
		Catalog catalog = optionObject.getCatalog();
		if (catalog != null)
		{
			catalogDate = catalog.getVersion();
		}

		// Any unparsable date or other exception treats the option as available.
		try
		{
			Date lookupDate = dateFormat.parse(lookupEndDate);
			if (lookupDate.before(catalogDate))
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return true;
		}

		return true;
	}

	private String getEndDate(OptionObject optionObject)
	{
		// Prefers the date found by the last lookup over the option's own end date.
		if (lookupEndDate != null)
		{
			return lookupEndDate;
		}

		return optionObject.getEndDate();
	}

	private OptionObject getOption(IceEntity iceEntity) {
		OptionObject ret = null;
		
		IceTypedProvisoryAspect typedProvisoryAspect = iceEntity.findAspect(IceTypedProvisoryAspect.class);
		if (typedProvisoryAspect != null) {
			ret = typedProvisoryAspect.getOption();
		}
		
		return ret;
	}
	
	private boolean hasEndDateIndicator(OptionObject optionObject, IceEntity iceEntity) {
		boolean ret = false;
		
		// A null attribute gives false, and so does an empty value string.
		if (!optionObject.isPartAvailable()) {
			IceAttributesProvisoryAspect attrProvAspect = iceEntity.findAspect(IceAttributesProvisoryAspect.class);
			if (attrProvAspect != null) {
				Attribute endDateIndicator = attrProvAspect.getAttributeObject("End_Date_Indicator");
				if (endDateIndicator != null) {
					ret = !endDateIndicator.getValueAsString().isEmpty();
				}
			}
		}
		
		return ret;
	}
}
