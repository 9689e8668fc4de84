/*
 * Pairs power intents with PowerIntentinator entities found under the solver's parent. Solving
 * first creates and solves any beltway that a belt-line intent is missing. It then scores every
 * accepting intent-receptacle pair by the distance between their world-space base points and keeps
 * pairs greedily in collection order, using each intent and each receptacle at most once. Kept
 * pairs exchange attributes and are linked; leftover receptacles lose their intent and leftover
 * intents lose their real entity.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.WarningReason0172;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;

public class BasicReceptacleSolver extends TypeValidatorEntity
{
	public BasicReceptacleSolver(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	public EntityObject frameClone(EntityObject parentClone)
	{
		return buildFrameClone(new BasicReceptacleSolver(getId(), getCurrentType(), getCurrentOption()), parentClone);
	}

	public EntityObject buildFrameClone(BasicReceptacleSolver clone, EntityObject parentClone)
	{
		super.buildFrameClone(clone, parentClone);
		return clone;
	}

	public Object clone()
	{
		return buildClone(new BasicReceptacleSolver(getId(), currentType, currentOption));
	}
	
	public TypeableEntity buildClone(BasicReceptacleSolver clone)
	{
		super.buildClone(clone);
		return clone;
	}
	
	public void solve()
	{
		super.solve();
		determineSolveOrder();
	}

	protected void determineSolveOrder()
	{
		// Beltway creation and solving finish before receptacles are collected and matched in
		// solveReceptacles.
		validateBeltLinePowerIntents();
		solveReceptacles();
	}
	
	public void handleWarnings()
	{
		super.handleWarnings();
		// Every intent under the parent is handed on, matched or not; addRequiredWarning decides
		// what, if anything, to report.
		Iterator<BasicPowerIntent> iterator = getPowerIntents().iterator();
		while(iterator.hasNext()) {
			BasicPowerIntent currentPowerIntent = iterator.next();
			WarningReason0172.addRequiredWarning(currentPowerIntent);
		}
	}
	
	protected void solveReceptacles()
	{
		// Both getters build fresh Vectors, so removing matched items below leaves only the
		// unmatched ones for the cleanup loops and changes nothing else.
		Collection<BasicPowerIntent> allIntents = getPowerIntents();
		Collection<PowerIntentinator> allReceptacles = getPowerIntentinators();
		Collection<BasicPowerIntent> processedIntents = new Vector<BasicPowerIntent>();
		Collection<PowerIntentinator> processedReceptacles = new Vector<PowerIntentinator>();
		Iterator<ReceptacleMatch> iterator = collectReceptacleMatches().iterator();
		while(iterator.hasNext()) {
			ReceptacleMatch match = iterator.next();
			// Example with intents A and B and receptacles R1 and R2, visited as A-R1, B-R1, A-R2,
			// B-R2. A-R1 is kept, B-R1 is skipped because R1 is taken, A-R2 is skipped because A
			// is taken, and B-R2 is kept.
			if((!processedIntents.contains(match.powerIntent)) &&
				 (!processedReceptacles.contains(match.intentinator))) {
				processedIntents.add(match.powerIntent);
				processedReceptacles.add(match.intentinator);
				allReceptacles.remove(match.intentinator);
				allIntents.remove(match.powerIntent);
				// Attributes move before the link is set, and the intent records attributes from
				// its real entity only after the exchange.
				trasferAttributeFromIntentToReceptacle(match);
				match.intentinator.setPowerIntent(match.powerIntent);
				match.powerIntent.rememberAttributesFromRealEntity();
			}
		}
		Iterator<PowerIntentinator> receptacleIterator = allReceptacles.iterator();
		while(receptacleIterator.hasNext()) {
			PowerIntentinator unmappedReceptacle = receptacleIterator.next();
			// Receptacles that won no intent are cleared, so none keeps an intent set by an
			// earlier solve.
			unmappedReceptacle.setPowerIntent(null);
		}
		Iterator<BasicPowerIntent> intentIterator = allIntents.iterator();
		while(intentIterator.hasNext()) {
			BasicPowerIntent basicPowerIntent = intentIterator.next();
			basicPowerIntent.setRealEntity(null);
		}	
	}
	
	protected void trasferAttributeFromIntentToReceptacle(ReceptacleMatch match)
	{
		// The full exchange happens only when the intent's real entity wraps a real entity that is
		// not the receptacle itself.
		if(match.powerIntent.getRealEntity() != null) {
			TypeableEntity realPowerIntent = match.powerIntent.getRealEntity().getRealEntity();
			TypeableInterface receptacle = match.intentinator;
		
			if((realPowerIntent != null) && (receptacle != null) &&
				!realPowerIntent.equals(receptacle)) {
				// Swaps the contents of the two attribute maps in three passes through a temporary
				// copy: the intent side goes into swap, the receptacle goes into the intent side,
				// and swap goes into the receptacle.
				Map origIntent = realPowerIntent.getAttributeHashMap();
				Map origReceptacle = receptacle.getAttributeHashMap();
				HashMap swap = new HashMap();
				Iterator keys = origIntent.keySet().iterator();
				while(keys.hasNext()) {
					Object key = keys.next();
					Object value = origIntent.get(key);
					swap.put(key, value);
				}
				origIntent.clear();
				keys = origReceptacle.keySet().iterator();
				while(keys.hasNext()) {
					Object key = keys.next();
					Object value = origReceptacle.get(key);
					origIntent.put(key, value); 
				}
				origReceptacle.clear();
				keys = swap.keySet().iterator();
				while(keys.hasNext()) {
					Object key = keys.next();
					Object value = swap.get(key);
					origReceptacle.put(key, value);
				}
			}
		}
		TypeableEntity intent         = match.powerIntent;
		TypeableInterface receptacle  = match.intentinator;
		Map attributeHashMap = intent.getAttributeHashMap();
	
		// Afterwards the intent's own attribute values overwrite the receptacle's, but only for
		// names the receptacle already has; keys are cast to String, so a non-String key throws.
		Iterator attributeKeys = attributeHashMap.keySet().iterator();
		while(attributeKeys.hasNext()) {
			String attributeName = (String)attributeKeys.next();
			if(receptacle.getAttributeObject(attributeName) != null)
				receptacle.modifyAttributeValue(attributeName, intent.getAttributeValueAsString(attributeName));
		}
	}
	
	protected void validateBeltLinePowerIntents()
	{
		Iterator<Segment> allSegments = getAllSegments().iterator();
		while(allSegments.hasNext()) {
			Segment currentSegment = allSegments.next();
			Collection <Powerable> powerintents = currentSegment.getPowerIntents();
			if(powerintents != null) {
                Iterator <Powerable> iterator = powerintents.iterator();
                while(iterator.hasNext()) {
                	Powerable current = iterator.next();
                	int side = current.getSide();
                	// A belt-line intent whose side has no beltway asks the segment to create one.
                	// Only when creation reports success are the segment and then its beltway
                	// marked modified and solved at once.
                	if(current instanceof BasicPowerIntent && ((BasicPowerIntent)current).isOnBeltLine() &&
                	   !currentSegment.isBeltwayExist(side)) { 
                		if(currentSegment.createBeltway(side)){
                			currentSegment.setModified(true);
                			currentSegment.solve();
                			BeltwayInterface beltway = currentSegment.getBeltway();
                			if(beltway != null) {
	                			((EntityObject) beltway).setModified(true);
	                			((EntityObject) beltway).solve();
                			} 
                		}
                	}
                }
            }
		}
	}
	
	/**
	 * Plain pair of one intent and one candidate receptacle, stored as a value in the
	 * distance-keyed collection.
	 */
	protected class ReceptacleMatch 
	{
		public BasicPowerIntent powerIntent = null;
		public PowerIntentinator intentinator = null;
		public ReceptacleMatch(BasicPowerIntent powerIntent, PowerIntentinator receptacle)
		{
			this.powerIntent = powerIntent;
			this.intentinator = receptacle;
		}
	}

	protected SortedCollection<Float, ReceptacleMatch> collectReceptacleMatches()
	{
		SortedCollection<Float, ReceptacleMatch> returnValue = new SortedCollection<Float, ReceptacleMatch>();
		Iterator<BasicPowerIntent> allIntents = getPowerIntents().iterator();
		while(allIntents.hasNext()) {
			BasicPowerIntent currentPowerIntent = allIntents.next();
			Iterator<PowerIntentinator> allReceptacles = getPowerIntentinators().iterator();
			while(allReceptacles.hasNext()) {
				PowerIntentinator currentReceptacle = allReceptacles.next();
				Point3f intentPoint = currentPowerIntent.getBasePointWorldSpace();
				Point3f receptacle = currentReceptacle.getBasePointWorldSpace();
				// Pairs where either base point is missing, or where the receptacle rejects the
				// intent, are never scored, so they can never be matched.
				if(intentPoint != null && receptacle != null)
				{
					if(currentReceptacle.canAcceptPowerIntent(currentPowerIntent)) {
						// Euclidean distance: base points (0,0,0) and (3,4,0) give a key of 5.
						float value = intentPoint.distance(receptacle);
						returnValue.add(value, new ReceptacleMatch(currentPowerIntent, currentReceptacle));
					}
				}
			}
		}
		return returnValue;
	}
	
	@SuppressWarnings("unchecked")
	protected Collection <BasicPowerIntent> getPowerIntents()
	{
		Collection <BasicPowerIntent> allPowerIntents = new Vector <BasicPowerIntent>();
		EntityObject parent = getParentEntity();
		if(parent != null) {
			// Gathers every BasicPowerIntent that the parent's breadth-first enumeration yields.
			// With no parent the result is empty, and solveReceptacles then has nothing to do.
			Iterator<Object> iterator = new EnumerationIterator<Object>(parent.breadthFirstEnumeration());
			while(iterator.hasNext()) {
				Object current = iterator.next();
				if(current instanceof BasicPowerIntent)
					allPowerIntents.add((BasicPowerIntent)current);
			}
		}
		return allPowerIntents;
	}
	
	@SuppressWarnings("unchecked")
	public Collection  <PowerIntentinator> getPowerIntentinators()
	{
		Collection  <PowerIntentinator> allPowerReceptacles = new Vector   <PowerIntentinator>();
		EntityObject parent = getParentEntity();
		if(parent != null) {
			// Same breadth-first gathering as getPowerIntents, keeping PowerIntentinator
			// instances.
			Iterator<Object> iterator = new EnumerationIterator<Object>(parent.breadthFirstEnumeration());
			while(iterator.hasNext()) {
				Object current = iterator.next();
				if(current instanceof PowerIntentinator)
					allPowerReceptacles.add((PowerIntentinator)current);
			}
		}
		return allPowerReceptacles;
	}
	
	@SuppressWarnings("unchecked")
	public Collection  <Segment> getAllSegments()
	{
		Collection  <Segment> allSegments = new Vector   <Segment>();
		EntityObject parent = getParentEntity();
		if(parent != null) {
			// Same breadth-first gathering, keeping Segment instances for the beltway check.
			Iterator<Object> iterator = new EnumerationIterator<Object>(parent.breadthFirstEnumeration());
			while(iterator.hasNext()) {
				Object current = iterator.next();
				if(current instanceof Segment)
					allSegments.add((Segment)current);
			}
		}
		return allSegments;	
	}
}
