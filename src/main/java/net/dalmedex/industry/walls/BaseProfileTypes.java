/*
 * Keeps a static registry of base profile types and uses it to resolve types by attribute or
 * indicator value, to sync a host's type with its DWL_BaseProfileType and DWL_HydroType
 * attributes, and to filter UI choices by availability. The list is filled lazily on the first
 * call that runs ensureInitialized: the box type, then types from each plugin adapter, then a door
 * type, and that order drives first-match lookups and the sorting in BaseProfileType.compareTo.
 */
package net.dalmedex.industry.walls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBaseProfileTypeAdapter;
import net.dalmedex.industry.walls.extrusions.GenericBottomExtrusionGroup;

public class BaseProfileTypes
{
	private static boolean initialized = false;
	private static List< GenericBaseProfileType > profileTypes = new ArrayList< GenericBaseProfileType >();
	private static final float MM_PER_INCH = 25.4f;
	private static GenericBaseProfileType boxProfileType = new DefaultBaseProfileType("Standard","Standard Wall", "", true, BaseProfileType.DEFAULT_GAP, 10.177165f);
	private static GenericBaseProfileType doorProfileType = new DoorProfileType();
	private static GenericBaseProfileType defaultProfileType = boxProfileType;
	
	private static void initializeProfileTypes()
	{
		profileTypes.add(boxProfileType);
		
		for (IceBaseProfileTypeAdapter adapter : PluginManager.getBaseProfileTypeCustomizer().getBaseProfileTypeAdapters()) {
			adapter.addBaseProfileTypesTo(profileTypes);
		}
		
		profileTypes.add(new DoorProfileType());
	}
	
	/**
	 * The flag is set before the list is filled, so if an adapter throws, the list stays partly
	 * filled and is never rebuilt.
	 */
	private synchronized static void ensureInitialized()
	{
		if (initialized == false)
		{
			initialized = true;
			initializeProfileTypes();
		}
	}

	public static GenericBaseProfileType getBoxProfileType()
	{
		return boxProfileType;
	}
	
	public static GenericBaseProfileType getDoorProfileType()
	{
		return doorProfileType;
	}
	
	public static GenericBaseProfileType getBaseProfileTypeByAttribute(String attributeValue)
	{
		return getBaseProfileTypeByAttribute(attributeValue, defaultProfileType);
	}
	
	public static GenericBaseProfileType getBaseProfileTypeByAttribute(String attributeValue, GenericBaseProfileType defaultBaseProfileType)
	{
		ensureInitialized();
		GenericBaseProfileType ret = defaultBaseProfileType;
		// The loop does not stop early, so when several types share an attribute value the last
		// one wins; no match returns the given default.
		for (GenericBaseProfileType type : profileTypes)
		{
			if (type.getAttributeValue().equals(attributeValue))
				ret = type;
		}
		
		return ret;
	}
	
	public static void handleUpgrade(GenericBottomExtrusionGroup beg)
	{
		ensureInitialized();
		String hydroType = beg.getAttributeValueAsString("DWL_HydroType");
		if (hydroType == null)
			return;
		
		if (!(beg instanceof EntityObject))
			return;
		
		EntityObject begEO = (EntityObject)beg;
		// A wall segment parent is tried first, then any frame structure host.
		FrameStructureHostInterface host = (FrameStructureHostInterface) begEO.getParent(new AbstractWallSegmentFilter());
		if (host == null)
			host = begEO.getParent(new FrameStructureHostInterfaceFilter());
		if (host == null)
			return;
		
		GenericBaseProfileType baseProfileType = host.getBaseProfileType();
		Attribute baseProfileTypeAttribute = host.getAttributeObject("DWL_BaseProfileType");
		if (baseProfileType == null || baseProfileTypeAttribute == null)
			return;
		
		// A host already on a type with this indicator is left alone, so a door host whose hydro
		// type is "Standard Wall" keeps its door type.
		if (baseProfileType.getIndicatorValue().equals(hydroType))
			return;
			
		// Otherwise the first type with that indicator wins: "Standard Wall" resolves to the box
		// type, listed ahead of the door type. The host field and its attribute are updated
		// together.
		for (GenericBaseProfileType type : profileTypes)
		{
			if (hydroType.equals(type.getIndicatorValue()))
			{
				host.setBaseProfileType(type);
				baseProfileTypeAttribute.setCurrentValueAsString(type.getAttributeValue());
				return;
			}
		}
	}

	public static int indexOfBaseProfileType(BaseProfileType findThis)
	{
		// This lookup skips ensureInitialized, so before the first initializing call it returns -1
		// for everything.
		return profileTypes.indexOf(findThis);
	}
	
	// for the ui
	public static boolean isPossibleValueAvailable(PossibleValue possibleValue, GenericBaseProfileType current)
	{
		ensureInitialized();
		
		boolean ret = true;
		for (GenericBaseProfileType type : profileTypes)
		{
			// Only the first type with this attribute value is checked; values matching no type
			// stay available.
			if (type.getAttributeValue().equals(possibleValue.getValue()))
			{
				if (!type.isAvailable())
				{
					// An unavailable type stays listed, marked expired, when it is the current one
					// or expired attributes are shown; otherwise it is hidden.
					if (type == current || IceBoxApp.SHOW_EXPIRED_ATTRIBUTES)
						possibleValue.setDescription(possibleValue.getDescription() + " <Expired>");
					else
						ret = false;
				}
					break;
			}
		}
		
		return ret;
	}

	// for the ui
	public static Collection< PossibleValue > pruneUnavailableValues(final Collection< PossibleValue > alleged, GenericBaseProfileType current)
	{
		ensureInitialized();
		
		// Results go into a new collection in the input's order; the input itself is not changed
		// apart from descriptions of expired entries.
		Collection<PossibleValue> ret = new Vector< PossibleValue >();
		for (PossibleValue possibleValue : alleged)
		{
			if (isPossibleValueAvailable(possibleValue, current))
				ret.add(possibleValue);
		}
		
		return ret;
	}
	
	public static void validateAttributesFromHost(TypeableEntity entity)
	{
		ensureInitialized();

		Attribute attribute = entity.getAttributeObject("DWL_HydroType");
		if (attribute == null)
			return;
		
		FrameStructureHostInterface host = (FrameStructureHostInterface) entity.getParent(new AbstractWallSegmentFilter());
		if (host == null)
			host = entity.getParent(new FrameStructureHostInterfaceFilter());
		if (host == null)
			return;
		
		GenericBaseProfileType baseProfileType = host.getBaseProfileType();
		if (baseProfileType == null)
			return;
		
		// Copies the host's indicator into DWL_HydroType, the reverse direction of handleUpgrade.
		attribute.setCurrentValueAsString(baseProfileType.getIndicatorValue());
	}
	
	public static void validateBaseProfileType(FrameStructureHostInterface frameStructureHost) {
		ensureInitialized();
		
		String baseProfileTypeValue = frameStructureHost.getAttributeValueAsString("DWL_BaseProfileType");
		if (baseProfileTypeValue == null)
			return;
		
		for (GenericBaseProfileType type : profileTypes)
		{
			// The first type with the stored attribute value is applied; an unknown value leaves
			// the host's current type unchanged.
			if (baseProfileTypeValue.equals(type.getAttributeValue()))
			{
				frameStructureHost.setBaseProfileType(type);
				return;
			}
		}
		
	}
}
