/*
 * A shared, lazily created instance that maps trigger IDs to human-readable warning texts. The
 * constructor seeds it with a fixed set of entries, and put can add or overwrite entries at
 * runtime. getAll turns a collection of triggers into the texts for those IDs that have one.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.Collection;
import java.util.HashMap;

import net.lanmerex.utilities.NoDuplicateVector;

public class  TriggerWarningDescriptions
{
	private static TriggerWarningDescriptions instance = null;
	private HashMap<String,String> descriptions;

	/**
	 * The first call builds the instance with the seed entries. Later calls return that same
	 * object, so changes made through put are seen by every caller.
	 */
	public static TriggerWarningDescriptions getInstance()
	{
		if (instance == null)
		{
			instance = new TriggerWarningDescriptions( );
		}
		return instance;
	}

	private TriggerWarningDescriptions()
	{
		descriptions = new HashMap<String,String>();
		put("LMAC","Curvilinear Shape on Right Side");
		put("RMAC","Curvilinear Shape on Left Side");
		put("RMA7.5","7.5 degree Mitered on Left Side");
		put("RMA22.5","22.5 degree Mitered on Left Side");
		put("LMA7.5","7.5 degree Mitered on Right Side");
		put("LMA22.5","22.5 degree Mitered on Right Side");
		put("Left_Worksurface","Worksurface on Left Side");
		put("Right_Worksurface","Worksurface on Right Side");
		put("Provider","Need more support");
				
	}

	/**
	 * Because the map is a HashMap, putting an existing key replaces its text.
	 */
	public void put(String key, String value)
	{
		descriptions.put(key, value);
	}
	
	public String get(String key)
	{
		return descriptions.get(key);
	}

	/**
	 * Triggers whose ID has no entry are skipped, and an empty collection gives an empty result. A
	 * null collection is not allowed.
	 */
	public Collection<String>getAll(Collection<TriggerInterface> triggers)
	{
		Collection<String> retVal = new NoDuplicateVector<String>();
		for (TriggerInterface trigger : triggers)
		{
			String desc = get(trigger.getID());
			if (desc != null)
				retVal.add(desc);
		}
		return retVal;
	}

}
