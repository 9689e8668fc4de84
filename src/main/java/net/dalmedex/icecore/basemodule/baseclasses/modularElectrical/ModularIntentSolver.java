/*
 * Base solver entity for modular electrical intents, meant to sit directly under a
 * ModularIntentContainer. Each collection getter forwards to that parent container and falls back
 * to an empty Vector, and the factory getter falls back to null, when the parent is anything else.
 * solve runs the superclass solve first and then the solveWireIntents hook, which does nothing
 * here and is filled in by subclasses such as the breaker-root solver. Two helpers stand alone: a
 * static lookup of the wire intent between two powerables, and a check of a provider's whip count
 * against its maximum.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;

public class ModularIntentSolver extends TypeValidatorEntity
{
	//---------------------------------------------------------------------------------------------	
	public ModularIntentSolver(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	public EntityObject frameClone(EntityObject _pRoot)
	{
		return this.buildFrameClone(new ModularIntentSolver(getId(), getCurrentType(), getCurrentOption()), _pRoot);
	}

	public EntityObject buildFrameClone(ModularIntentSolver _pNode, EntityObject _pRoot)
	{
		super.buildFrameClone(_pNode, _pRoot);

		return _pNode;
	}

	public Object clone()
	{
		return this.buildClone(new ModularIntentSolver(getId(), currentType, currentOption));
	}

	public TypeableEntity buildClone(ModularIntentSolver _pNode ) {
		super.buildClone(_pNode);

		return _pNode;
	}

	// Prefers a user created wire intent between the two, otherwise returns the first one found
	public static BasicWireIntent getWireIntent(Powerable start, Powerable end) {
		// The wires are scanned twice: the first pass returns a user-created wire, and the second
		// returns the first non-null one. For [null, A, B(user)] the result is B, and for [null,
		// A] it is A. Null is returned when either end is null or no non-null wire exists.
		if(start != null && end != null) {
			Collection wires = start.getWireIntents(end);
			Iterator iWire = wires.iterator();
			BasicWireIntent currentWire;
			while(iWire.hasNext()) {
				currentWire = (BasicWireIntent)iWire.next();
				if (currentWire != null && currentWire.isUserCreated()) {
					return currentWire;
				}
			}

			iWire = wires.iterator();
			while(iWire.hasNext()) {
				currentWire = (BasicWireIntent)iWire.next();
				if (currentWire != null) {
						return currentWire;
				}
			}
		}
		return null;
	}

	public ModularIntentContainer getIntentContainer() {
		// Only the direct parent is checked, so a solver nested deeper or with no parent gets
		// null, and every getter below then uses its fallback.
		EntityObject contaier = getParentEntity();
		if (contaier instanceof ModularIntentContainer) {
			return (ModularIntentContainer) contaier;
		}
		return null;
	}

   public Collection<Powerable> getAllPowerables() {
      ModularIntentContainer intentCintainer = getIntentContainer();
      if(intentCintainer != null) {
         return intentCintainer.getAllPowerables();
      }

      // The fallback is a new empty Vector on each call, so callers can remove from it or iterate
      // it without a null check.
      return new Vector<Powerable>();
   }

	public Collection<PowerProvider> getZoneBoxes()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if(cntr != null) {
			return cntr.getZoneBoxes();
		}

		return new Vector<PowerProvider>();
	}

	public Collection<PowerProvider> getPowerProviders()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if(cntr != null) {
			return cntr.getPowerProviders();
		}
		return new Vector<PowerProvider>();
	}

	public Collection<PowerProvider> getSplitters()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if(cntr != null) {
			return cntr.getSplitters();
		}
		return new Vector<PowerProvider>();
	}

	//---------------------------------------------------------------------------------------------  
	public Collection<PowerReceiver> getPowerReceivers()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getPowerReceivers();
		}

		return new Vector<PowerReceiver>();
	}
	//---------------------------------------------------------------------------------------------  
	public Collection<BasicWireIntent> getPowerReceiversWireIntents()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getPowerReceiversWireIntents();
		}

		return new Vector<BasicWireIntent>();
	}
	//----------------------------------------------------------------------------------
	public Collection<BasicWireIntent> getPowerProvidersWireIntents()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getPowerProvidersWireIntents();
		}

		return new Vector<BasicWireIntent>();
	}

	//---------------------------------------------------------------------------------------------  
	public Collection<BasicWireIntent> getUserCreatedWireIntents()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getUserCreatedWireIntents();
		}

		return new Vector<BasicWireIntent>();
	}

	public BasicWireIntentFactory getWireIntentFactory()
	{
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getWireIntentFactory();
		}

		// Unlike the collection getters, this returns null without a container, so callers must
		// check it, as the breaker-root solver does.
		return null;
	}

	public Collection<BasicWireIntent> getBreakerRoomWireIntents() {
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getBreakerRoomWireIntents();
		}

		return new Vector<BasicWireIntent>();
	}

	public Collection<BasicWireIntent> getSplitterWireIntents() {
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getSplitterWireIntents();
		}

		return new Vector<BasicWireIntent>();
	}

	public Collection<PowerProvider> getBreakerRooms() {
		ModularIntentContainer cntr = getIntentContainer();
		if (cntr != null) {
			return cntr.getBreakerRooms();
		}

		return new Vector<PowerProvider>();
	}

	public void solve() {
		// The superclass solve runs before the wire intents are solved, so subclasses see whatever
		// state it sets up.
		super.solve();
		solveWireIntents();
	}

	//---------------------------------------------------------------------------------------------
	// 	solveWireIntents - overridden by subclasses, does nothing here
	//---------------------------------------------------------------------------------------------
	public void solveWireIntents()
	{
	}

	//--------------------------------------------------------------------------------------------
	//	notifyWireGroup - does nothing here
	//--------------------------------------------------------------------------------------------

	public void notifyWireGroup()
	{
	}


	//---------------------------------------------------------------------------------------------
	// 	connectionIsValid - checks the number of whips conected to the provider matches the
	//		powerable by making sure that if the whip is connected to the provider it belongs
	// 	to the given powerable which should be the end that triggered the event
	//---------------------------------------------------------------------------------------------
	public boolean connectionIsValid(Powerable _pPowerable, PowerProvider _pProvider)
	{
		// With no provider the connection is always invalid.
		if (_pProvider==null)
			return false;

		// Gathers the wire intents of every ModularPowerIntent child of the provider's real
		// entity. A Vector keeps duplicates, so a wire returned by two children is counted twice.
		Vector allWhips = new Vector();
		Collection whips = null;
		BasicWireIntent currentWhip;
		TypeableEntity parent = _pProvider.getRealTypeableEntity();

		// With no real entity, allWhips stays empty and counts as 0 whips.
		if(parent != null)
		{
			EntityObject child;
			Vector parentChildren = parent.getChildrenVector();
			int childVectorIndex=0;
			int childVectorSize = parentChildren.size();

			while(childVectorIndex<childVectorSize)
			{
				child = (EntityObject) parentChildren.get(childVectorIndex);
				childVectorIndex++;

				if(child instanceof ModularPowerIntent)
				{
					whips = ((ModularPowerIntent)child).getWireIntents();
					allWhips.addAll(whips);
				}
			}
		}

		// Below the limit any connection is valid. At or above it, the connection is valid only if
		// one of the gathered whips equals the powerable's first self-created wire intent. For
		// example, with a maximum of 4, 3 whips give true, and 4 whips give true only when that
		// wire is among them.
		if(allWhips.size()>=_pProvider.getMaxWhips())
		{
			BasicWireIntent firstWireICreated = _pPowerable.getFirstWireIntentICreated();
			Iterator it = allWhips.iterator();

			while(it.hasNext())
			{
				currentWhip = (BasicWireIntent)it.next();

				if(currentWhip.equals(firstWireICreated))
					return true;
			}

			return false;
		}
		return true;
	}
	//---------------------------------------------------------------------------------------------

	class PowerableMatch
	{
		/**
		 * Pairs one provider with one receiver. The fields are package-private and set only by the
		 * constructor, and as a non-static inner class each instance also holds a reference to its
		 * enclosing solver.
		 */
		PowerProvider	powerProvider;
		PowerReceiver	powerReceiver;

		//---------------------------------------------------------------------------------------------
		//                              	Constructor PowerableMatch
		//---------------------------------------------------------------------------------------------
		public PowerableMatch(PowerProvider _pPowerProvider, PowerReceiver _pPowerReceiver)
		{
			powerProvider			= _pPowerProvider;
			powerReceiver			= _pPowerReceiver;
		}
	}
}
