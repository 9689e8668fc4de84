/*
 * Keeps EntityProxyParents consistent with the entities they reference, and converts between
 * parents, their EntityProxy copies and ordinary entities. A parent's reference set, from
 * getReferences(), is edited in place by removing through its iterator, and each removed entity
 * has its proxy parent cleared. Exploding turns a proxy's referenced entities into a moved and
 * rotated copy inside the owner solution. Legacy proxies are matched to GeneralSnapSets by a stamp
 * string and placed under newly made parents. Converting goes the other way: each parent becomes
 * an EntityProxy linked to the parent with the same ID in the main solution, and the parent and
 * its references are then destroyed.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicFreestandingSupport;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParentFilter;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/* EntityProxyUtilities is a set of utility methods for EntityProxyParents */
public class EntityProxyUtilities
{   
	/* Merges the new GeneralSnapSet with the EntityProxyParent containing the old GeneralSnapSet */
	public static void mergeGeneralSnapSetForEntityProxyParents(GeneralSnapSet pNewGeneralSnapSet, GeneralSnapSet pOldGeneralSnapSet)
	{
		// The old snap set's solution decides everything: outside the main solution no references
		// are rewired.
		Solution lSolution = pOldGeneralSnapSet.getSolution();
		
		if (!lSolution.isMainSolution)
		{
			return;
		}
		
		List<EntityProxyParent> lEntityProxyParents = lSolution.getChildrenByClass(EntityProxyParent.class, false);
		EntityProxyParent lEntityProxyParent = null;
		
		// The labelled break leaves both loops at the first match, so only the first parent
		// holding the old set is changed. The old set is removed through the iterator because
		// removing through the set during iteration would break the loop.
		top:
		for (EntityProxyParent lCurrEPP : lEntityProxyParents)
		{
			Iterator lRefIter = lCurrEPP.getReferences().iterator();
			while (lRefIter.hasNext())
			{
				if (lRefIter.next() == pOldGeneralSnapSet)
				{
					lRefIter.remove();
					lEntityProxyParent = lCurrEPP;
					break top;
				}
			}
		}
		
		// If no parent referenced the old set, the new set is not attached anywhere.
		if (lEntityProxyParent != null)
		{
			lEntityProxyParent.addReferenceEntity(pNewGeneralSnapSet, false);
		}
	}
	
	/* Validates the GeneralSnapSets and SnappableILines of an EntityProxyParent */
	public static void validateGeneralSnapSets(EntityProxyParent pEntityProxyParent)
	{
		// A set is used because several lines can share one GeneralSnapSet, and each snap set must
		// be re-added only once.
		Set<GeneralSnapSet> lGoodGeneralSnapSets = new HashSet<GeneralSnapSet>();
		Set<EntityObject> lRefs = pEntityProxyParent.getReferences();
		
		// The first pass strips every GeneralSnapSet reference, so afterwards the snap sets come
		// only from the parent's current lines.
		Iterator lRefIter = lRefs.iterator();
		while (lRefIter.hasNext())
		{
			EntityObject lRefEntity = (EntityObject)lRefIter.next();
			if (lRefEntity instanceof GeneralSnapSet)
			{
				lRefEntity.setProxyParent(null);
				lRefIter.remove();
			}
		}
		
		for (SnappableILine lSnappableILine : pEntityProxyParent.getSnappableILines())
		{
			GeneralSnapSet lGeneralSnapSet = ((EntityObject)lSnappableILine).getGeneralSnapSet();
			// Snap sets that have no parent are left out and are not re-referenced.
			if (lGeneralSnapSet != null && lGeneralSnapSet.getParent() != null)
			{
				lGeneralSnapSet.setProxyParent(null);
				lGoodGeneralSnapSets.add(lGeneralSnapSet);
			}
		}
		// The line list is emptied once its snap sets are collected, before those sets are added
		// back as references.
		pEntityProxyParent.getSnappableILines().clear();
		
		for (GeneralSnapSet lCurrGSS : lGoodGeneralSnapSets)
		{
			pEntityProxyParent.addReferenceEntity(lCurrGSS, false);
		}
	}
	
	/* Removes all non-GeneralSnapSet entities from an EntityProxyParent that are not in the same solution or belong to a GeneralSnapSet */
	public static void validateNonGeneralSnapSetEntities(Solution pSolution, EntityProxyParent pEntityProxyParent)
	{
		Solution lReferenceSolution = pEntityProxyParent.getSolution();
		Set<EntityObject> lRefs = pEntityProxyParent.getReferences();
		
		Iterator lRefIter = lRefs.iterator();
		while (lRefIter.hasNext())
		{
			EntityObject lRefEntity = (EntityObject)lRefIter.next();
			if (lRefEntity instanceof GeneralSnapSet)
			{
				continue;
			}
			
			Solution lEntitySolution = lRefEntity.getSolution();
			// A non-snap-set reference is dropped when it has no solution, sits in a solution
			// other than the parent's, or already belongs to a GeneralSnapSet. For example, a
			// reference sitting in another solution loses its proxy parent and leaves the set.
			if (lEntitySolution == null || !lEntitySolution.equals(lReferenceSolution) || lRefEntity.getGeneralSnapSet() != null)
			{
				lRefEntity.setProxyParent(null);
				lRefIter.remove();
			}
		}
	}
	
	/* Take reference copy and convert it to a normal solution*/
	public static void explodeEntityProxy(Solution pOwner, EntityProxy pEntityProxy, boolean pDestroyProxy)
	{
		EntityProxyParent lProxyParent = pEntityProxy.getProxyParent();
		// A Vector copy of the references is handed to cut, so the cut works on a snapshot rather
		// than the live reference set.
		Vector<EntityObject> lProxyParentRefs = new Vector<EntityObject>(lProxyParent.getReferences());
		Solution lCopySolution = IEExpertUtilities.cut(pOwner, new Solution(), lProxyParentRefs, false, false);
		
		/* Detach every copied entity from its proxy parent */
		Enumeration lSolnEnum = lCopySolution.breadthFirstEnumeration();
		while (lSolnEnum.hasMoreElements())
		{
			Object lNode = lSolnEnum.nextElement();
			if (lNode instanceof EntityObject)
			{
				((EntityObject)lNode).setProxyParent(null);
			}
		}
		
		/* Move the copy to the proxy's basePoint3f */
		IEExpertUtilities.moveSolution(lCopySolution, pEntityProxy.getBasePoint3f());
		
		/* Rotate the copy around the proxy's geometric center */
		IEExpertUtilities.rotateSolution(lCopySolution, pEntityProxy.getGeometricCenterPointWorld(), pEntityProxy.getRotation());
		
		/* Add the copied entities to the owner solution */
		pOwner.addSolution(lCopySolution, new Point3f(0,0,0));

		// Without pDestroyProxy the proxy stays beside its exploded copy.
		if (pDestroyProxy)
		{
			pEntityProxy.destroy();
		}
	}
	
	/* Explodes all EntityProxies in the solution and destroys all EntityProxyParents with their children */
	public static void explodeReferenceCopyParentAndChildrenForCreatingTypical(Solution pSolution)
	{
		// Every proxy is exploded and destroyed before any parent is touched, so each proxy can
		// still reach its parent's references while it is exploded.
		List<EntityProxy> lReferenceCopyTypicals = pSolution.getChildrenByClass(EntityProxy.class, true);
		Iterator lReferenceCopyTypicalIter = lReferenceCopyTypicals.iterator();
		while (lReferenceCopyTypicalIter.hasNext())
		{
			EntityProxy lEntityProxy = (EntityProxy)lReferenceCopyTypicalIter.next();
			EntityProxyUtilities.explodeEntityProxy(pSolution, lEntityProxy, true);
		}

		// Parents are collected after the explosions, then destroyed together with their children.
		List<EntityProxyParent> lEntityProxyParents = pSolution.getChildrenByClass(EntityProxyParent.class, true);
		for (EntityProxyParent lEntityProxyParent : lEntityProxyParents)
		{
			lEntityProxyParent.destroyChildren();
			lEntityProxyParent.destroy();
		}
		
		// The solution is solved once, after all proxies and parents are gone.
		pSolution.solve();
	}
	
	/* Checks for any legacy EntityProxies and tries to create EntityProxyParents for them */
	public static boolean parentLegacyEntityProxies(Solution pSolution)
	{
		// Returns false when there are no proxies, or when no proxy matches a snap set. Returns
		// true once at least one group has been parented.
		List<EntityProxy> lEntityProxies = pSolution.getChildrenByClass(EntityProxy.class, false);
		if(lEntityProxies.isEmpty())
		{
			return false;
		}
		Map<EntityObject, List<EntityProxy>> lEntityProxyGroups = groupLegacyEntityProxies(pSolution, lEntityProxies);
		if(lEntityProxyGroups.isEmpty())
		{
			return false;
		}
		
		parentLegacyEntityProxies(pSolution, lEntityProxyGroups);
		return true;
	}
	
	/* Group all legacy EntityProxies by their associated GeneralSnapSet */
	private static Map<EntityObject, List<EntityProxy>> groupLegacyEntityProxies(Solution pSolution, 
																				 List<EntityProxy> pEntityProxies)
	{
		Map<EntityObject, List<EntityProxy>> lEntityProxyGroups = new HashMap<EntityObject, List<EntityProxy>>();
		for(EntityProxy lEntityProxy : pEntityProxies)
		{
			// Proxies with a null stamp are skipped. A proxy joins the group of every snap set
			// whose stamp equals its own, so a stamp shared by two snap sets places the proxy in
			// two groups.
			String lHashCodeAndTimeStamp = lEntityProxy.getHashCodeAndTimeStampOfEntity();
			if(lHashCodeAndTimeStamp != null)
			{
				// The snap set list is fetched again for each stamped proxy.
				List<GeneralSnapSet> lGeneralSnapSets = pSolution.getChildrenByClass(GeneralSnapSet.class, false);
				for(EntityObject lEntityObject : lGeneralSnapSets)
				{
					if(lHashCodeAndTimeStamp.equals(((GeneralSnapSet)lEntityObject).getHashCodeAndTimeStampForProxyEntities()))
					{
						List<EntityProxy> lGroup = lEntityProxyGroups.get(lEntityObject);
						if(lGroup == null)
						{
							lGroup = new ArrayList<EntityProxy>();
							lEntityProxyGroups.put(lEntityObject, lGroup);
						}
						lGroup.add(lEntityProxy);
					}
				}
			}
		}
		return lEntityProxyGroups;
	}
	
	/* Create an EntityProxyParent for each group of legacy EntityProxies and set the basePoint of the
	 * EntityProxies relative to the new EntityProxyParent */ 
	@SuppressWarnings("unchecked")
	private static void parentLegacyEntityProxies(Solution pSolution, Map<EntityObject, List<EntityProxy>> pEntityProxyGroups)
	{
		// One new EntityProxyParent is created for each snap set that has matching proxies.
		Iterator lGroupIter = pEntityProxyGroups.keySet().iterator();
		while(lGroupIter.hasNext())
		{
			EntityObject lEntityObject = (EntityObject)lGroupIter.next();
			TypeObject lType 
			= Solution.getWorldTypes().get("EntityProxyParentType");
			OptionObject lOption
			=  Solution.getWorldOptions().get("EntityProxyParent");
			EntityProxyParent lEntityProxyParent = new EntityProxyParent("", lType, lOption);
			// The parent references the snap set and each of its exclusive wire intents.
			lEntityProxyParent.addReferenceEntity(lEntityObject, false);
			if(lEntityObject instanceof GeneralSnapSet)
			{
				for(BasicWireIntent lWireIntent 
						: ((GeneralSnapSet)lEntityObject).getExclusiveWireIntents())
				{
					lEntityProxyParent.addReferenceEntity(lWireIntent, false);
				}
			}
			// The parent is added to the solution before any proxy is re-based against its world
			// base point.
			pSolution.addEntity(lEntityProxyParent);
			
			List<EntityProxy> lEntityProxies = pEntityProxyGroups.get(lEntityObject);
			for(EntityProxy lEntityProxy : lEntityProxies)
			{
				// The world base point is read before addToTree, so the proxy's placement from
				// before it was attached to the parent is what gets converted.
				Point3f lBasePoint = lEntityProxy.getBasePointWorldSpace();
				lEntityProxyParent.addToTree(lEntityProxy);
				lEntityProxy.calculate();
				float lHalfWidth = lEntityProxy.getXDimension() / 2;
				float lHalfHeight = lEntityProxy.getYDimension() / 2;
				// The old base point is treated as the proxy's centre, and the corner is the
				// centre minus half of each dimension. For example, base (10,20) with dimensions 4
				// by 2 gives corner (8,19).
				Point3f lDiscreteProxyCornerPoint = new Point3f(lBasePoint.x - lHalfWidth, lBasePoint.y - lHalfHeight, 0.0f);
				Vector3f lRotationVector = lEntityProxy.getRotationVector3f();
				Vector3f lRotationVectorZ = new Vector3f(0.0f, 0.0f, lRotationVector.z);
				// The corner is turned about the old base point using only the Z part of the
				// proxy's rotation.
				Point3f lRotatedDiscreteProxyCornerPoint 
					= MathUtilities.getPointAfterApplyingXYZrotations(new Vector3f(0.0f, 0.0f, 0.0f),
																	  lRotationVectorZ, 
																	  lBasePoint, 
																	  lDiscreteProxyCornerPoint);
				Point3f lParentBasePoint = lEntityProxyParent.getBasePointWorldSpace();
				// The new base point is the rotated corner relative to the parent. With zero
				// rotation and the parent's base at (5,5), corner (8,19) becomes base point
				// (3,14).
				float lOriginalXOffset = lRotatedDiscreteProxyCornerPoint.x - lParentBasePoint.x;
				float lOriginalYOffset = lRotatedDiscreteProxyCornerPoint.y - lParentBasePoint.y;
				lEntityProxy.setBasePoint(new Point3f(lOriginalXOffset, lOriginalYOffset, 0.0f));
				lEntityProxy.handleKeyAlike();
				lEntityProxy.setModified(true);
			}
			lEntityProxyParent.setModified(true);
		}
	}

	/**
	 * Returns only the selected entities that are EntityProxyParents, in selection order. The list
	 * is empty if none are selected.
	 */
	public static List<EntityProxyParent> getSelectedProxyParents(Solution pSolution)
    {
        List<EntityProxyParent> lProxyParentList = new LinkedList<EntityProxyParent>();
        List<Selectable> lAllSelectables = pSolution.getSelectedEntities();
    	
        for(Selectable lSelectable : lAllSelectables)
        {
        	if(lSelectable instanceof EntityProxyParent)
        	{
        		lProxyParentList.add((EntityProxyParent) lSelectable);
        	}
        }
        return lProxyParentList;
    }
	/**
	 * Collects the solution's children that pass EntityProxyParentFilter, in iteration order.
	 */
	public static List<EntityProxyParent> getAllProxyParents(Solution pSolution)
    {
        List<EntityProxyParent> lProxyParentList = new LinkedList<EntityProxyParent>();
     
        for(EntityProxyParent lParent : new TypeIterator<EntityProxyParent>(pSolution.children(), new EntityProxyParentFilter()))
        {
        	lProxyParentList.add(lParent);
        }
        return lProxyParentList;
    }
	
	/* Convert EntityProxyParent to EntityProxy */
	public static void ConvertEntityProxyParentToEntityProxyAfterFirstStamp(Solution 				 pMainSolution, 
																			Solution 				 pRegularSolution, 
																			List<EntityProxyParent>  pProxyParentList,
																			int 					 pDrawMode,
																			Ice2DRootNode 			 pCurrentICE2DRootNode)
    {
    	for (EntityProxyParent lProxyParent : pProxyParentList)
        {           
            // The new proxy takes the parent's base point and X and Y dimensions, and is
            // calculated after it is added to the regular solution.
            EntityProxy lEntityProxy = new EntityProxy(lProxyParent);
            lEntityProxy.setBasePoint(lProxyParent.getBasePoint3f());
            
            pRegularSolution.addEntity(lEntityProxy, false);
            lEntityProxy.setXDimension(lProxyParent.getXDimension());
            lEntityProxy.setYDimension(lProxyParent.getYDimension());
            lEntityProxy.calculate();
            
            // The master is the first main-solution parent with an equal proxy parent ID. It stays
            // null when none matches, and the null is still set as the original copy.
            EntityProxyParent lMasterProxyParent = null;
            List<EntityProxyParent> lProxyParentsInMain = pMainSolution.getChildrenByClass(EntityProxyParent.class, false);
            for(EntityProxyParent lProxyParentInMain : lProxyParentsInMain)
            {
            	if(lProxyParent.getProxyParentID().equals(lProxyParentInMain.getProxyParentID()))
            	{
            		lMasterProxyParent = lProxyParentInMain;
            		break;
            	}
            }
            lEntityProxy.setOriginalCopy(lMasterProxyParent);
            
            List<EntityProxy> lChildrenProxiesToBeRemoved = lProxyParent.getChildrenByClass(EntityProxy.class, false);
            for(EntityProxy lChildEntityProxyToBeRemoved : lChildrenProxiesToBeRemoved)
            {
            	lChildEntityProxyToBeRemoved.setOriginalCopy(lMasterProxyParent);
            	// Each child proxy's world base point is saved before cutFromTree and applied
            	// again afterwards, so the child keeps its world position when it moves into the
            	// regular solution.
            	Point3f lBasePoint = lChildEntityProxyToBeRemoved.getBasePointWorldSpace();
            	lChildEntityProxyToBeRemoved.cutFromTree();
            	lChildEntityProxyToBeRemoved.setBasePoint(lBasePoint);
            	pRegularSolution.addEntity(lChildEntityProxyToBeRemoved, false);
            }
            
            // Each reference is destroyed after the loop body. For a GeneralSnapSet, its chairs
            // and freestanding supports are selected first.
            Set<EntityObject> lProxyParentReferences = lProxyParent.getReferences();
            for (EntityObject lProxyParentReference : lProxyParentReferences)
            {
            	// select the chairs and freestanding supports of each referenced GeneralSnapSet
            	if (lProxyParentReference instanceof GeneralSnapSet)
                {
            		for ( EntityObject lEntityObject: 
            			((GeneralSnapSet) lProxyParentReference).getChildrenByClass(EntityObject.class, false, true) )
            		{
            			if ( lEntityObject instanceof BasicChair || lEntityObject instanceof BasicFreestandingSupport)
            			{
            				lEntityObject.setSelected(true);
            			}
            		}
                }
            	
            	lProxyParentReference.destroy();
            }
         
            // The parent is destroyed last, after its child proxies have been moved out and its
            // references destroyed.
            lProxyParent.destroy();
        }
    	// Solving and redrawing happen once, after every parent in the list has been converted.
    	pRegularSolution.solve();
    	
    	/* Redraw the regular solution */
    	pRegularSolution.draw2D(pDrawMode, pCurrentICE2DRootNode);
    }
}
