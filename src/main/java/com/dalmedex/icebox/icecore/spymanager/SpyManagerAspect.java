package com.dalmedex.icebox.icecore.spymanager;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief SpyManagerAspect is an aspect for ICE Entities. Any entity
 * can be spy-aware with this aspect, but it must be the Spy in its
 * own solve and implement Spyable to be Spy-able
 * 
 * 
 */
public class SpyManagerAspect<T extends IceEntity>  implements IceAspect, IceAspectInitialization{

	//the host entity that this aspect is attached to
	private T hostEntity;
	//boolean value describing if this aspect's host is solving currently
	private boolean solvingHost = false;
	
	//List of all the spy connections
	private List<SpyConnection> spyConnections = new ArrayList<SpyConnection>();
	
	@Override
	public void assignHost(IceEntity host){
		// The cast is unchecked because of erasure. A host that is not a T fails only where it is
		// later used as a T.
		hostEntity = (T) host;
	}
	
	protected T getHostEntity(){
		return hostEntity;
	}
	
	@Override
	public void initialize(){
	}


	/**
	 * When our host is no longer solving, we need to act on what is going on.
	 * Connections whose value did not change are dropped; the spies of the
	 * remaining connections are re-solved until no connections are left.
	 * 
	 * @param isSolving if true, the host is solving, if false
	 *        the host is NOT solving
	 */
	public synchronized void setSolvingHost(boolean isSolving){
		solvingHost = isSolving;
		List<SpyConnection> changedConnections = new ArrayList<SpyConnection>();
		//collect all the connections whose value has not changed
		if(!isSolving && spyConnections.size() > 0){
			for(SpyConnection con : spyConnections){
				checkSpyConnectionAndUpdatedStoredValue(changedConnections, con);
			}//end for-con
			
			clearResolvedConnections(changedConnections);
			List<SpyConnection> unsolvedConnections = getUnsolvedConnectionsClone();

			// Each pass re-solves every remaining spy, then drops the connections whose check
			// returns false. The loop ends only when spyConnections is empty. checkValue returns
			// false from its fourth call onward, which bounds the number of passes.
			while(unsolvedConnections.size() > 0){
				// Iterates over a copy so that removals from spyConnections cannot disturb this
				// loop.
				for(SpyConnection con : unsolvedConnections){
					//mark the spy as having changed parameters
					IceModificationProvisoryAspect spyModAspect = con.getSpy().getAspect(IceModificationProvisoryAspect.class);
					spyModAspect.setModified(true);
					IceSolveProvisoryAspect spySolveAspect = con.getSpy().getAspect(IceSolveProvisoryAspect.class);
					spySolveAspect.solve();
					// A spy's connection stays in the list only while its watched value keeps
					// changing after each solve.
					checkSpyConnectionAndUpdatedStoredValue(changedConnections, con);		
				}//end for-con2
				clearResolvedConnections(changedConnections);
				unsolvedConnections = getUnsolvedConnectionsClone();
			}
		}
	}
	
	/**
	 * @return Returns a clone list of all the unsolved spy connections
	 */
	private List<SpyConnection> getUnsolvedConnectionsClone(){
		// Shallow copy that holds the same connection objects.
		List<SpyConnection> unsolvedConnections = new ArrayList<SpyConnection>();
		for(SpyConnection unsolvedCon : spyConnections){
			unsolvedConnections.add(unsolvedCon);
		}//end for-unsolvedcon
		return unsolvedConnections;
	}
	
	/**
	 * @param changedConnections A list of connections that need to be removed
	 * from the master spyConnections list
	 */
	private void clearResolvedConnections(List<SpyConnection> changedConnections){
		//we need to take all the changed connections out of the equation
		for(SpyConnection changedCon : changedConnections){
			// remove() relies on equals(), and SpyConnection does not override it, so matching is
			// by identity.
			spyConnections.remove(changedCon);
		}//end for-changedcon
		changedConnections.clear();
	}
	
	/**
	 * This function checks the status of a spy connection and adds it to the
	 * given list if its value has not changed
	 * 
	 * @param changedConnections A list of connections to be removed
	 * @param con  The connection to check
	 */
	private void checkSpyConnectionAndUpdatedStoredValue(List<SpyConnection> changedConnections, SpyConnection con){
		// Despite its name, changedConnections collects the connections whose check returned
		// false, meaning the value was unchanged or the check limit was reached.
		if(con.checkValue()){
		}
		else{
			// The contains check keeps a connection from being listed twice.
			if(!changedConnections.contains(con)){
				changedConnections.add(con);
			}
		}
	}
	
	/**
	 * This function called each time someone request the value of a spyable
	 * 
	 * @param spyingEntity Object implementing the IceEntity interface and needing
	 * to spy on another IceEntity
	 * @param entityToSpyOn Object that implements the Spyable interface that we 
	 *  want to spy on
	 * @return An object aligned with the Spyable's getSpyableValue() return
	 */
	public Object spyValue(IceEntity spyingEntity, Spyable entityToSpyOn){
		// Returns a freshly read value, not the stored one. The first call for a pair registers a
		// connection whose stored value equals this reading.
		SpyConnection connection = getSpyConnection(spyingEntity, entityToSpyOn);
		return connection.getSpyable().getSpyableValue();
	}
	
	/**
	 * This function first tries to find the connection requested, if it doesn't find a match,
	 * then it creates a new Spy Connection object and adds it to the master list
	 */
	private SpyConnection getSpyConnection(IceEntity spyingEntity, Spyable entityToSpyOn){
		// Reads the spyable value even when a matching connection already exists; in that case the
		// probe is discarded.
		SpyConnection searchCon = new SpyConnection(spyingEntity, entityToSpyOn, entityToSpyOn.getSpyableValue());
		for(SpyConnection con : spyConnections){
			if(isConnectionTheSame(con, searchCon)){
				return con;
			}
		}
		spyConnections.add(searchCon);
		return searchCon;
	}
	
	private boolean isConnectionTheSame(SpyConnection conA, SpyConnection conB){
		// Connections match on the same spy instance and the same watched entity instance, and
		// only if the existing Spyable's class is assignable from the new one's. Two unrelated
		// Spyable types on one entity therefore get separate connections.
		if((conA.getSpy() == null) ? conB.getSpy() != null : conA.getSpy() != conB.getSpy()){
			return false;
		}
		if((conA.getSpyable().getEntityToSpyOn() == null) ? conB.getSpyable().getEntityToSpyOn() != null : conA.getSpyable().getEntityToSpyOn() != conB.getSpyable().getEntityToSpyOn()){
			return false;
		}
		if(!conA.getSpyable().getClass().isAssignableFrom(conB.getSpyable().getClass())){
			return false;
		}
		return true;
	}

}
