/*
 * Filters a vector of options down to those whose trigger attributes agree with a map of triggers
 * keyed by trigger ID. The public entry point runs a check on each option in turn. Each of the
 * option's trigger attributes is looked up in the map. A missing trigger rejects the option only
 * when that attribute is required, and a present trigger rejects it unless the attribute matches
 * the trigger's value for the attribute ID. The other routines either drop only options whose
 * required triggers are absent, or chain value filters built from distinct trigger, attribute and
 * value triples. No state is kept between calls.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.interfaces.Trigger;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;

public class TriggerAttributeUtilities {
	
	/**
	 * Returns a new vector holding the passing options in input order, so the caller's vector is
	 * left as it was.
	 */
	public static Vector<OptionObject> filterPossibleOptions(Map<String, ? extends Trigger> triggers, Vector<OptionObject> possibleOptions){
		return filterPossibleOptionsByTriggers(triggers, possibleOptions);
	}
	
	private static Vector<OptionObject> filterPossibleOptionsByTriggers(Map<String,? extends Trigger> triggers, Vector<OptionObject> possibleOptions){
		Vector result = new Vector();
		Iterator<OptionObject> i = possibleOptions.iterator();
		while(i.hasNext()){
			OptionObject option = i.next();
			// Duplicate entries in the input are kept, each judged on its own.
			if(passesTriggerFilter(option, triggers)){
				result.add(option);
			}
		}
		return result;
	}
	
	/**
	 * An option whose attribute collection is null passes. The loop stops at the first failing
	 * attribute. For example, a required attribute naming trigger "A" fails when the map has no
	 * "A", while a non-required one is skipped and the next attribute is checked.
	 */
	private static boolean passesTriggerFilter(OptionObject option, Map<String, ? extends Trigger> triggers){
		Collection<TriggerAttribute> triggerAtts = option.getTriggerAttributes();
		if(triggerAtts != null){
			Iterator<TriggerAttribute> i = triggerAtts.iterator();
			while(i.hasNext()) {
				TriggerAttribute triggerAtt = i.next();
				Trigger trigger = triggers.get(triggerAtt.getTriggerID());
				if(trigger == null){
					if(triggerAtt.isRequired()){
						return false;
					}
				}else{
					// The trigger may return null for an attribute it lacks, and doesMatch alone
					// decides whether null counts as a match.
					String value = trigger.getAttributeValue(triggerAtt.getAttID());
					if(!triggerAtt.doesMatch(value)){
						return false;
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Drops only options that have a required attribute whose trigger is missing and whose value
	 * is neither "both" nor "false", ignoring case. Options with null attributes are kept after a
	 * console message. Bad options are gathered first and removed in one removeAll at the end, so
	 * each input option is judged against the whole map before any removal.
	 */
	private static Vector<OptionObject> filterByRequiredTriggerAtts(Map<String, ? extends Trigger> triggers, Vector<OptionObject> possibleOptions){
		Vector result = new Vector();
		Vector badOptions = new Vector();
		Iterator<OptionObject> i = possibleOptions.iterator();
		while(i.hasNext()){
			OptionObject option = i.next();
			Collection<TriggerAttribute> triggerAtts = option.getTriggerAttributes();
			if(triggerAtts != null){
				Iterator<TriggerAttribute> j = triggerAtts.iterator();
				while(j.hasNext()){
					TriggerAttribute triggerAtt = j.next();
					Trigger trigger = (Trigger) triggers.get(triggerAtt.getTriggerID());
					if(trigger == null){
						//if required and broken don't add
						if(triggerAtt.isRequired() && !triggerAtt.getValue().equalsIgnoreCase("both") && !triggerAtt.getValue().equalsIgnoreCase("false")){
							badOptions.add(option);
						}
					}
				}
			}else{
				System.out.println("Trigger attributes are null for "+option.getId());
			}
			result.add(option);
		}
		result.removeAll(badOptions);
		return result;
	}
	
	/**
	 * Each filter narrows the output of the previous one. For example, filters (T1, width, "36")
	 * and (T1, depth, "24") leave only options whose T1 width and depth attributes both match.
	 */
	private static Vector<OptionObject> filterByTriggers(Map<String, ? extends Trigger> triggers, Vector<OptionObject> possibleOptions){
		Collection<TriggerFilter> triggerFilters = createTriggerFilters(triggers, possibleOptions);
		Iterator<TriggerFilter> i = triggerFilters.iterator();
		while(i.hasNext()){
			TriggerFilter filter = i.next();
			possibleOptions = filter.filterPossibleOptions(possibleOptions);
		}
		return possibleOptions;
	}
	
	private static Collection<TriggerFilter> createTriggerFilters(Map<String, ? extends Trigger> triggers, Vector<OptionObject> possibleOptions){
		// TriggerFilter.equals treats filters with the same trigger ID, attribute ID and value as
		// equal.
		Collection result = new NoDuplicateVector();
		Iterator<OptionObject> i = possibleOptions.iterator();
		while(i.hasNext()){
			OptionObject option = i.next();
			Collection<TriggerAttribute> triggerAtts = option.getTriggerAttributes();
			if(triggerAtts != null){
				Iterator<TriggerAttribute> j = triggerAtts.iterator();
				while(j.hasNext()){
					TriggerAttribute triggerAtt = j.next();
					Trigger trigger = triggers.get(triggerAtt.getTriggerID());
					if(trigger != null){
						String value = trigger.getAttributeValue(triggerAtt.getAttID());
						// Attributes whose trigger gives no value produce no filter.
						if(value != null){
							TriggerFilter filter = new TriggerFilter(triggerAtt.getTriggerID(), triggerAtt.getAttID(), trigger.getAttributeValue(triggerAtt.getAttID()));
							result.add(filter);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Holds one trigger ID, attribute ID and value triple taken from a live trigger.
	 */
	static class TriggerFilter{
		private String triggerID;
		private String attID;
		private String value;
		public TriggerFilter(String triggerID, String attID, String value){
			this.triggerID = triggerID;
			this.attID = attID;
			this.value = value;
		}
		/**
		 * Options lacking an attribute for this trigger and attribute ID are dropped, not passed
		 * through.
		 */
		public Vector<OptionObject> filterPossibleOptions(Vector<OptionObject> possibleOptions){
			Vector result = new Vector();
			Iterator<OptionObject> i = possibleOptions.iterator();
			while(i.hasNext()){
				OptionObject option = i.next();
				TriggerAttribute triggerAtt = option.getTriggerAttribute(triggerID, attID);
				if(triggerAtt != null){
					if(triggerAtt.doesMatch(value)){
						result.add(option);
					}
				}
			}
			return result;
		}
		public boolean equals(Object obj){
			if(obj instanceof TriggerFilter){
				TriggerFilter tf = (TriggerFilter)obj;
				// Each field compares null-safely, so two filters with null in the same field are
				// still equal.
				return ((triggerID == null && tf.triggerID == null) || (triggerID != null && triggerID.equals(tf.triggerID)))
						&& ((attID == null && tf.attID == null) || (attID != null && attID.equals(tf.attID)))
						&& ((value == null && tf.value == null) || (value != null && value.equals(tf.value)));
			}else{
				return false;
			}
		}
		public String toString(){
			return "TriggerID: "+triggerID+" AttID: "+attID+" value: "+value;
		}
	}
}
