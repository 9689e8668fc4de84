package net.dalmedex.icecore.basemodule.util;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

/**
 * This class provides a set of utility methods intended to perform small one off changes
 * to support 'upgrade' type parts or types
 * 
 */
public class UpgradeUtility
{
	
	/** Internal mapping between Option ID's in an earlier version of the catalog and new Option ID's in a newer version */
	
	// **** These are populated from plugins that are implementing the IceCoreFeatureAdapter interface
	protected static HashMap<String,String> optionUpgradeMap = new HashMap<String, String>();

	static {
		// Filled once, when the class is first loaded. Only adapters known to PluginManager at
		// that moment contribute mappings.
		populateOptionUpgradeMapFromPlugin();
	}
	
	
	
	/**
	 * This method will attempt to perform an automatic upgrade of the following:
	 * Given a TypableEntity get the parent EntityObject if this is an instance of a TypableEntity then get the master option list
	 * then get the registered LW for this entity object and see if it exists in the list of available LW's at that level.
	 * If it does not attempt to find the with the same class and one with a named point that matches 
	 * @param entToUpgrade - TypableEntity object to attempt automatic upgrade on
	 * @param verbose - optional log to output details of change to stderr
	 */
	public static void upgradeToBestMatchedRequiredType(TypeableEntity entToUpgrade, boolean verbose) {
		// Any exception is printed and swallowed. A failure after setLwTypeCreatedFrom can leave
		// the entity partly upgraded.
		try
		{
			EntityObject parentObj = entToUpgrade.getParentEntity();
		
			// Not concerned with EO's with no parent
			if (parentObj instanceof TypeableEntity)
			{
				// Parent needs to about typable  
				TypeableEntity typableParent = (TypeableEntity)parentObj;
				Vector<LightWeightTypeObject> availLW = typableParent.getCurrentOption().getTypeList();
				LightWeightTypeObject regLW = entToUpgrade.getLwTypeCreatedFrom();
				if(regLW != null) {
					// Nothing changes while the parent's current option still offers the
					// registered light-weight type.
					if (!availLW.contains(regLW)){
						if(verbose) {
							System.err.println("Attempting upgrade for: " + entToUpgrade.getCurrentOption());
						}
						SortedCollection potentialMatches = new SortedCollection<>();
						for(LightWeightTypeObject availLWTO : availLW){
							// Only candidates whose entity class is exactly the entity's class are
							// considered; subclasses do not count.
							if (availLWTO.getType().getEntityClass().equals(entToUpgrade.getClass())) {
								int weight = regLW.compareToAnotherLWType(availLWTO);
								if (availLWTO.getNamedPoint() != null && availLWTO.getNamedPoint().equals(regLW.getNamedPoint())){
									// Subtracting 1000 ranks same-point candidates ahead of the
									// rest. For example, a weight of 20 becomes -980 and beats an
									// unmatched weight of 0, as long as weights differ by less
									// than 1000.
									weight = weight - 1000;// reset all of the types that are in the right location to be first in the list
								}
								potentialMatches.add(weight, availLWTO);
							}
						}
						// Get the first one from the sorted collection
						LightWeightTypeObject bestMatch = (LightWeightTypeObject) potentialMatches.getFirstValue();
						// Null when no candidate of the same class exists. In that case the entity
						// is left as it was.
						if(bestMatch != null) {
							if(verbose) {
								System.err.println("-- Old LWType: " + regLW);
							}
							if(verbose) {
								System.err.println("-- Old Type: " + entToUpgrade.getCurrentType());
							}
							
							// The light-weight type and the type are set together so they stay
							// consistent with each other.
							entToUpgrade.setLwTypeCreatedFrom(bestMatch);
							entToUpgrade.setCurrentTypeOnly(bestMatch.getType());
							
							// Check for option upgrade, with this we may end up with one that does not match
							// when an option has been upgraded
							String upgradeId = optionUpgradeMap.get(entToUpgrade.getCurrentOption().getId());
							if (upgradeId != null) {
								entToUpgrade.setCurrentOptionOnly(Solution.optionObjectByName(upgradeId));
							}
							
							if(verbose) {
								System.err.println("-- New LWType: " + bestMatch);
							}
							if(verbose) {
								System.err.println("-- New Type: " + bestMatch.getType());
							}
						}
				 					
					}
				}
			}
		}
		catch (Exception e)
		{
			// There was a problem doing this, just log it with a stack trace, and move on
			System.out.println("Automatically Generated Exception Log(UpgradeUtility.java,82)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Each adapter adds its own entries into the shared map. A later adapter can overwrite a key
	 * written by an earlier one.
	 */
	private static void populateOptionUpgradeMapFromPlugin() {
		for (IceCoreFeatureAdapter iceCoreFeatureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
			iceCoreFeatureAdapter.getOptionUpgradeMap(optionUpgradeMap);
		}
	}


	/**
	 * This will check to see if a given entity object has a parent of the given class,
	 * if that is the case it will re parent the EO entirely ending up one level up from the parent of the given class
	 * The name and attributes will be copied across to the new child
	 * @param obj - Base object to use for the 're-parent' operation
	 * @param byeByeParentClass - class to search for, if found do the re-parent and exit
	 * @param verbose - optional log to output details of change to stderr
	 */
	public static void reparentOneLevelIfParentClassExists(EntityObject obj, Class<? extends EntityObject> byeByeParentClass, boolean verbose)
	{
		EntityObject parentEntObj = obj.getParentEntity();
		
		// Not concerned with EO's with no parent
		if (parentEntObj != null && byeByeParentClass.equals(parentEntObj.getClass())){
			EntityObject toBeParentObj = parentEntObj.getParentEntity();
			
			// In a perfect world one should always have a parent at this level, but if not the move is aborted
			if (toBeParentObj != null){
				if(verbose){
					System.err.println("Reparenting: " + obj.getOptionId() + " from: " + parentEntObj.getOptionId() + " to: " + toBeParentObj.getOptionId());
				}


				toBeParentObj.addToTree(obj);

				// Every attribute of the old parent is applied to obj by name, as its string
				// value. Attributes with no object behind them are skipped.
				Set keySet = parentEntObj.getAttributeHashMap().keySet();
				Attribute attribObj = null;
				for(Object o : keySet){
					String attName = (String)o;
					attribObj = parentEntObj.getAttributeObject(attName);
					if (attribObj != null) {
						obj.applyChangesForAttribute(attName, attribObj.getValueAsString());
					}
				}
			}
		}

		
	}
	
	
}
