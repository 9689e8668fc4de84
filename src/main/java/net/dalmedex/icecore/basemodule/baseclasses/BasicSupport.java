/*
 * Keeps a map of support triggers keyed by trigger ID and uses it to validate, filter and describe
 * this support. On a modified solve, it drops every trigger if none is a SupportCreator, destroys
 * itself when the map is then empty, and otherwise re-chooses its option from the trigger-filtered
 * options before the normal solve runs. Containers call canAcceptTrigger before addSupportTrigger
 * to decide where each trigger goes. Dimensions are fixed at 30 in X and 27 in Z, with the
 * geometric center at the middle of both.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerAttributeUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportTrigger;
import net.dalmedex.icecore.basemodule.util.SupportCreator;

public class BasicSupport extends TransformableEntity implements SupportInterface {
	/**
	 * Keyed by trigger ID, so a second trigger with the same ID replaces the first rather than
	 * adding to it.
	 */
	private Map<String, SupportTrigger> supportTriggers = new HashMap<String, SupportTrigger>();

	public BasicSupport ( String interfaceThisImplements, TypeObject currentType, OptionObject currentOption){
		super ( interfaceThisImplements, currentType, currentOption );
	}

	public BasicSupport buildClone(BasicSupport clone){
		super.buildClone(clone);
		return clone;
	}

	public BasicSupport buildClone2(BasicSupport clone){
		super.buildClone2(clone);
		return clone;
	}

	@Override
	public Object clone() {
		BasicSupport clonedSupport = new BasicSupport(this.getId(), this.currentType, this.currentOption);
		return buildClone(clonedSupport);
	}

	public EntityObject buildFrameClone ( BasicSupport clone, EntityObject frame){
		super.buildFrameClone(clone, frame);
		return clone;
	}
	
	@Override
	public Vector<OptionObject> getPossibleOptions() {
		Vector<OptionObject> options = super.getPossibleOptions();
		// The options depend on the triggers held at call time, so triggers must be added before
		// the option is chosen.
		options = TriggerAttributeUtilities.filterPossibleOptions(supportTriggers, options);
		return options;
	}
	
	@Override
	public OptionObject changeOptionObject() {
		// Indicators pick from the already filtered options, with the type's priority list and
		// default option passed in.
		OptionObject optionObj = IndicatorUtilities.selectOptionUsingIndicators(this, getCurrentType().getPriorityList(), getPossibleOptions(), getCurrentType().getDefaultOption());
		return optionObj;
	}

	@Override
	public void addSupportTrigger(SupportTrigger supCreator) {
		supportTriggers.put(supCreator.getID(), supCreator);
	}

	@Override
	public void solve(){
		// An unmodified support skips validation entirely, so its triggers are only checked after
		// a change.
		if(isModified()){
			boolean isValid = validateTriggers();
			if(!isValid){
				// Returning here skips super.solve, so a destroyed support is never solved
				// further.
				destroy();
				return;
			}
			modifyCurrentOption();
		}
		super.solve();
	}
	
	/**
	 * Supports have a fixed X dimension of 30 and a Z dimension of 27.
	 */
	@Override
	protected void calculateDimensions() {
		super.calculateDimensions();
		setXDimension(30.0F);
		setZDimension(27.0F);
	}
	
	@Override
	protected void calculateGeometricCenter() {
		super.calculateGeometricCenter();
		// Y is pinned to 0; with the fixed sizes the center is (15, 0, 13.5).
		setGeometricCenterPointLocal( new Point3f(getXDimension() * .5f, 0, getZDimension() * .5f ));
	}
	
	private boolean validateTriggers(){
		removeInvalidTriggers();
		// Also false when the map was already empty, which makes solve destroy the support.
		return supportTriggers.size() != 0;
	}

	private void removeInvalidTriggers() {
		// Contributor-only trigger sets are discarded too, since only a SupportCreator keeps the
		// map alive.
		if(!containsATrigger()){
			supportTriggers.clear();
		}
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		Collection<SupportTrigger> triggers = supportTriggers.values();
		for (SupportTrigger trigger : triggers) {
			sb.append(trigger.getID());
			sb.append(" ");
		}
		return "Support: " + getCurrentOption().getId() + " #" + this.hashCode() + " Triggers [" +sb.toString() + "]";
	}
	
	/**
	 * Removes all the SupportTriggers associated with the support. Use carefully.
	 */
	@Override
	public void clearSupportTriggers(){
		supportTriggers.clear();
	}

	@Override
	public boolean canAcceptTrigger(SupportTrigger trigger) {
		// Contributors and shared supports leave the decision to the trigger itself, however many
		// creators are already held.
		if(trigger instanceof SupportContributor || isShared()){
			return trigger.belongsWithSupport(this);
		}
		else{
			// A non-shared support takes any trigger only until it holds a creator; after that it
			// refuses all but contributors.
			if(!containsATrigger()){
				return trigger.belongsWithSupport(this);
			}
			else{
				return false;
			}
		}
	}

	public boolean containsATrigger() {
		boolean hasCreator = false;
		Collection<SupportTrigger> triggers = supportTriggers.values();
		Iterator<SupportTrigger> triggerIter = triggers.iterator();
		while(triggerIter.hasNext()){
			SupportTrigger trigger = triggerIter.next();
			// Only SupportCreator instances count; contributors alone never make this true.
			if(trigger instanceof SupportCreator){
				hasCreator = true;
			}
		}
		return hasCreator;
	}

	/**
	 * @return true if there is an attribute "IsSharedSupport" and its value is "true".
	 */
	public boolean isShared() {
		boolean retVal = false;
		
		Attribute attr = getAttributeObject("IsSharedSupport");  //note: can be null
		if(attr != null) {			
			Object obj = attr.getValueAsString();
			// Boolean.parseBoolean ignores case, so "TRUE" counts, and any other text gives false.
			if(obj instanceof String) {
				String boolVal = (String)obj;
				retVal = Boolean.parseBoolean(boolVal);
			}
		}		
		return retVal;
	}	

	@Override
	public void printDebugInfo() {
		super.printDebugInfo();
		Collection<SupportTrigger> triggers = supportTriggers.values();
		for (SupportTrigger trigger : triggers) {
		}
		Iterator<OptionObject> possibleOptions = getPossibleOptions().iterator();
		while (possibleOptions.hasNext()) {
			OptionObject optionObject = possibleOptions.next();
		}
	}

	@Override
	public void destroy(){
		super.destroy();
	}

	@Override
	public boolean containsSupportTrigger(SupportCreator supCreator) {
		SupportTrigger trigger;
		boolean hasSupTrigger = false;
		Iterator<String> iterator = supportTriggers.keySet().iterator();
		while (iterator.hasNext()) {
			String triggerKey = iterator.next();
			trigger = supportTriggers.get(triggerKey);
			// Matches by equals on the stored triggers rather than by ID lookup, so a different
			// creator with the same ID is not found.
			if(trigger.equals(supCreator)) {
				hasSupTrigger = true;
				break;
			}
		}
		return hasSupTrigger;
	}

	/**
	 * Gets the offsetting width attribute of this Support.  If
	 * one can not be found, no offsetting;  returns 0.
	 * 
	 */
	@Override
	public float getOffsettingWidth() {
		Attribute attribute = getAttributeObject("Offsetting_Width");
		float returnValue = 0;
		if ( attribute != null ){
			// A value that is not a number, such as "abc", makes Float.parseFloat throw
			// NumberFormatException instead of returning 0.
			float offsettingWidthValue = Float.parseFloat ( attribute.getValueAsString());
			returnValue = offsettingWidthValue;
		}
		return returnValue;
	}
	
	@Override
	public boolean hasTriggerWithId(String triggerId){
		return supportTriggers.containsKey(triggerId);
	}
	@Override
	public boolean stripTheChildren(){
		return true;
	}
	
	@Override
	public boolean wantExcludedFromPlot() {
		// exclude when the parent worksurface is suppressed or invalid
		if (getParent(new BasicWorksurfaceFilter()) != null && getParent(new BasicWorksurfaceFilter()).isSuppressedOrInvalid()){
			return true;
		} else {
			return false;
		}
	}
}
