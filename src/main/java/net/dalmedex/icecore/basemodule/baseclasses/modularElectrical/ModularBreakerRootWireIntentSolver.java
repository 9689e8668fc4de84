/*
 * Keeps one wire intent from each zone box to its nearest breaker room and destroys the other
 * breaker-room wire intents. solveWireIntents gets zone boxes, breaker rooms and breaker-room wire
 * intents from the parent intent container. It finds each zone box's closest breaker room and
 * either keeps the existing direct wire or adds a new one. It then destroys what is left, except
 * user-created intents, and re-solves the wire intent factory.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;

public class ModularBreakerRootWireIntentSolver extends ModularIntentSolver
{
	public ModularBreakerRootWireIntentSolver(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);

	}  

	public EntityObject frameClone(EntityObject _pRoot)
	{
		return this.buildFrameClone(new ModularBreakerRootWireIntentSolver(getId(), getCurrentType(), getCurrentOption()), _pRoot);
	}

	public EntityObject buildFrameClone(ModularBreakerRootWireIntentSolver _pNode, EntityObject _pRoot)
	{
		super.buildFrameClone(_pNode, _pRoot);

		return _pNode;
	}

	public Object clone()
	{
		return this.buildClone(new ModularBreakerRootWireIntentSolver(getId(), currentType, currentOption));
	}

	public TypeableEntity buildClone(ModularBreakerRootWireIntentSolver _pNode )
	{
		super.buildClone(_pNode);

		return _pNode;
	}



	public void solveWireIntents()
	{
		// When the global auto-add toggle is off, nothing here runs and existing wire intents stay
		// as they are.
		if(IceApp.AUTO_ADD_COMPONENTS_TOGGLE)
		{
			// This collection is changed in place: entries removed below survive, and everything
			// still in it after both removals is destroyed.
			Collection eligibleWireIntents = getBreakerRoomWireIntents();

			Collection powerProviders = getZoneBoxes();
			Collection breakerRooms = getBreakerRooms();
			PowerProvider currentProvider,bestReceiver;
			Iterator providerIter = powerProviders.iterator();

			while(providerIter.hasNext())
			{
				currentProvider = (PowerProvider) providerIter.next();
				// Providers whose real entity is a BasicSplitter get no breaker-room wire from
				// this pass.
				if(currentProvider.getRealTypeableEntity() instanceof BasicSplitter)
					continue;
				bestReceiver = getClosestReceiver(currentProvider, breakerRooms);

				if(bestReceiver == null || currentProvider == null)
					continue;

				if(currentProvider.isDirectlyConnected(bestReceiver))
				{
					// An existing direct wire is taken out of the eligible set so the destroy loop
					// spares it; if there are several, getWireIntent picks a user-created one
					// first.
					eligibleWireIntents.remove(getWireIntent(currentProvider, bestReceiver));
				}
				else
				{
					currentProvider.addWireIntent(bestReceiver);
				}
			}      

			eligibleWireIntents.removeAll(getUserCreatedWireIntents());
			//now destroy all remaining breaker room intents that were not kept above
			BasicWireIntent bwi;
			providerIter = eligibleWireIntents.iterator();

			while(providerIter.hasNext())
			{
				bwi = (BasicWireIntent) providerIter.next();
				bwi.destroy();
			}

			BasicWireIntentFactory wif = getWireIntentFactory();

			// The factory is null when the solver has no intent container parent, and then no
			// re-solve happens.
			if(wif != null)
			{
				wif.setModified(true);
				wif.solve();
			}
		}
	}

	/**
	 * A value of -1 means no receiver has been seen yet, so the first one is always taken and only
	 * a strictly shorter distance replaces it. For example, distances 5, 3, 3 give 5, then 3, and
	 * the second 3 is ignored. An empty collection returns null.
	 */
	private PowerProvider getClosestReceiver(PowerProvider _pProvider, Collection _pReceivers)
	{
		float leastDistanceFound = -1;
		PowerProvider closestReceiver = null;

		float distance;
		Point3f providerPoint = _pProvider.getBasePointWorldSpace();
		Point3f receiverPoint;
		Iterator it = _pReceivers.iterator();
		PowerProvider currentProvider;

		while(it.hasNext())
		{
			currentProvider = (PowerProvider) it.next();
			receiverPoint = currentProvider.getBasePointWorldSpace();
			distance = MathUtilities.calculateLength(providerPoint,receiverPoint);

			if(leastDistanceFound > 0 && leastDistanceFound > distance)
			{
				leastDistanceFound = distance;
				closestReceiver = currentProvider;
			}
			else if (leastDistanceFound < 0)
			{
				leastDistanceFound = distance;
				closestReceiver = currentProvider;
			}      
		}

		return closestReceiver;
	}

}
