package net.lanmerex.icecad.cadtree;

/**
 * Holds the XData types of an ICad entity, for both the old and the new
 * ICEcad product lines.
 */

public class ICadEntityXData
{
	/** The IEBS application string. */
	public static final String XDATA_APP_NAME = "Ice_Application";
	
	/** The new specific IEBS application string for the new ICecad product line. */
	public static final String XDATA_APP_NAME_NEW_ICECAD = "IEBS_ICEcad";
		
	/** Prefix of the older XData types. */
	public static final String XDATA_PREFIX = "Ice";
	
	/** The nature of the entity. */
	private final String lanmerexType;
	
	/** Our new ICEcad namespace specific product string. */
	private final String newIceCadLanmerexType;

	/**
	 * Constructor
	 * @param lanmerexType The nature of the entity.
	 */
	public ICadEntityXData(String lanmerexType, String newIceCadLanmerexType)
	{
		// Either type may be null; the checks below then return false.
		this.lanmerexType = lanmerexType;
		this.newIceCadLanmerexType = newIceCadLanmerexType;		
	}

	/**
	 * @return The nature of the entity.
	 */
	public String getLanmerexType()
	{
		return lanmerexType;
	}
	
	/**
	 * @return what our new ICEcad namespace specific product string
	 */
	public String getNewIceCadLanmerexType()
	{
		return newIceCadLanmerexType;
	}
	
	/** 
	 * For xdata we want to have a general way of determing that it is an entity
	 * @return true if the lanmerex type starts with the Ice prefix, false otherwise.
	 */
	public boolean isIceEntity()
	{
		// A null-safe prefix test on "Ice". XDATA_APP_NAME also starts with this prefix.
		return lanmerexType != null && lanmerexType.startsWith(XDATA_PREFIX);
	}
	
	/** Is this a new ICEcad entity. */
	public boolean isNewIceCadEntity()
	{
		// A prefix test, so any type beginning with "IEBS_ICEcad" counts as new.
		return newIceCadLanmerexType != null && newIceCadLanmerexType.startsWith(XDATA_APP_NAME_NEW_ICECAD);
	}
	
	/** Is this either an old Ice entity, new ICEcad entity, or both. */
	public boolean isIceEntityOrNewIceCadEntity()
	{
		return isIceEntity() || isNewIceCadEntity();
	}
	
	public String toString()
	{
		return "ICadEntityXData: lanmerexType=" + lanmerexType + ", newIceCadLanmerexType=" + newIceCadLanmerexType;
	}
	
}
