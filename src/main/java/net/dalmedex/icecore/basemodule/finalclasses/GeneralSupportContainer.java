/*
 * Keeps a typeable entity's children in step with the shared support container types named by the
 * ILines of its general snap set, and routes support creators, contributors and lookups to those
 * children. When solve runs on a modified container, validateSharedSupportContainers first gathers
 * the type objects named by getAllILines. It then destroys each child whose current type is not
 * among them, and each child that is not typeable. Next it creates a new child for each type left
 * over, and only then does the superclass solve run. addSupportCreator hands a creator to the one
 * child whose entity class matches the creator's named type, while contributors and trigger
 * clearing go to every child that implements SupportContainerInterface.
 */
package net.dalmedex.icecore.basemodule.finalclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.util.SupportCreator;

import org.apache.log4j.Logger;

public final class GeneralSupportContainer extends TypeableEntity
{
    /**
     * Every message sent here is guarded by IceApp.DEBUG_SUPPORTS, so with that flag off nothing
     * is logged.
     */
    private static Logger logger = Logger.getLogger(GeneralSupportContainer.class);

    //===========================================================================
	// Constructor
	//===========================================================================
	public GeneralSupportContainer(String id, TypeObject type, OptionObject current)
	{
	    super(id, type, current);
	}
	
    //===========================================================================
	// Duplication
	//===========================================================================
	public GeneralSupportContainer buildClone(GeneralSupportContainer clone)
	{
		// Only the superclass copy runs, since this class has no instance fields of its own to
		// copy.
		super.buildClone(clone);
		return clone;
	}
	
	public GeneralSupportContainer buildClone2(GeneralSupportContainer clone)
	{
		super.buildClone2(clone);
		return clone;
	}
	
	public Object clone()
	{
	    // The copy shares this container's id, current type and current option; buildClone then
	    // fills in the inherited state.
	    GeneralSupportContainer clone = new GeneralSupportContainer(this.getId(), this.currentType, this.currentOption);
		buildClone(clone);
		return clone;
	}
	
	public EntityObject buildFrameClone(GeneralSupportContainer clone, EntityObject parent)
	{
		super.buildFrameClone(clone, parent);
		return clone;
	}
	
    //===========================================================================
	// Solve
	//===========================================================================
	public void solve()
	{
	    // Reconciling only when modified keeps unchanged containers from rescanning their
	    // children, and doing it before super.solve means the superclass solve sees the reconciled
	    // child set.
	    if (this.isModified())
	    {
	        validateSharedSupportContainers();
	    }
	    
	    super.solve();
	}

	public void addSupportCreator(SupportCreator supportCreator)
	{
	    // If the name resolves to no type, entity stays null, the instanceof test fails and the
	    // creator is dropped, with an error logged only in debug mode.
	    TypeObject typeObject = Solution.typeObjectByName(supportCreator.getSharedSupportContainerTypeName());
	    
	    EntityObject entity = null;
	    if (typeObject != null)
        {
            // Only the child whose class matches the type's entity class receives the creator;
            // other support containers never see it.
            entity = this.getChildByClass(typeObject.getEntityClass());
        }
	    
	    if (entity instanceof SupportContainerInterface)
	    {
	        ((SupportContainerInterface)entity).addSupportCreator(supportCreator);
	    }
	    else
	    {
	        if (IceApp.DEBUG_SUPPORTS)
	        {
	            logger.error("Cannot find child support contanier cannot add support creator");
	        }
	    }
	}
	
	//===========================================================================
	// Is this right I wonder?
	//===========================================================================
	protected Collection<ILineInterface> getAllILines()
	{
	    GeneralSnapSet generalSnapSet = this.getGeneralSnapSet();
	    
	    // With no general snap set this returns null, and
	    // getUniqueSharedSupportContainerTypesFromILines then yields an empty list, so validation
	    // destroys every child.
	    if (generalSnapSet != null)
	    {
	        return generalSnapSet.getAllILines();	        
	    }
	    
	    return null;
	}
	
	public static Vector<TypeObject> getUniqueSharedSupportContainerTypesFromILines(Collection<ILineInterface> iLines)
	{
	    Vector<TypeObject> uniqueSupportContainerTypes = new NoDuplicateVector<TypeObject>();
	    
	    if (iLines != null)
	    {
	        for (ILineInterface iLine : iLines)
    	    {
	            if (Solution.typeObjectByName(iLine.getSharedSupportContainerTypeName()) == null && IceApp.DEBUG_SUPPORTS)
    	        {
    	            logger.debug("WARNING [GeneralSupportContainer:getUniqueSharedSupporContainerTypesFromILines] No type name in " + iLine.getOptionId());
    	        }
    	        
    	        // The lookup result is added even when it is null; createNewSharedSupportContainer
    	        // later skips a null type and logs an error in debug mode.
    	        uniqueSupportContainerTypes.add(Solution.typeObjectByName(iLine.getSharedSupportContainerTypeName()));
    	    }
	    }
	    
	    return uniqueSupportContainerTypes;
	}
	
	protected void validateSharedSupportContainers()
	{
	    Vector<TypeObject> sharedSupportTypes = GeneralSupportContainer.getUniqueSharedSupportContainerTypesFromILines(getAllILines());
	    
	    // Children to drop are gathered first and destroyed after the loop, so destroy never
	    // changes the child list while its iterator is still walking it.
	    Vector<EntityObject> remove = new Vector<EntityObject>();
	    
	    Iterator<?> children = this.getChildren();
	    while (children.hasNext())
	    {
	        Object entityCheck = children.next();
	        
	        if (entityCheck instanceof TypeableEntity)
	        {
	            TypeableEntity typeableEntityCheck = (TypeableEntity)entityCheck;
	            
	            TypeObject currentType = typeableEntityCheck.getCurrentType();
	            
	            if (currentType == null && IceApp.DEBUG_SUPPORTS)
	            {
	                logger.debug("!!!!! Entity with NULL type: " + entityCheck);
	            }
	            
	            VectorUtilities.printVector(sharedSupportTypes);
	            
	            // Each match takes its type out of the list, so a type keeps at most one child per
	            // list entry. For example, with types [A, B] and children typed A, A and C, the
	            // first A stays and removes A, the second A and C are destroyed, and a B child is
	            // created.
	            if (!sharedSupportTypes.contains(currentType))
	            {
	                remove.add((EntityObject)entityCheck);
	            }
	            else
	            {
	                //Child exists, no need to create it by removing it...
	                sharedSupportTypes.remove(currentType);
	            }
	        }
	        else
	        {
	            //Non Typed entities are assumed to be incorrect and are removed
	            remove.add((EntityObject)entityCheck);
	        }
	    }
	    
	    for (EntityObject entityToDelete : remove)
	    {
	        entityToDelete.destroy();
	    }
	    
	    // Whatever is left in the list is a type that no surviving child has, so one new child is
	    // created for each.
	    for (TypeObject typeToCreate : sharedSupportTypes)
	    {
	        createNewSharedSupportContainer(typeToCreate);
	    }
	}
	
	private SupportContainerInterface createNewSharedSupportContainer(TypeObject typeObject)
	{
	    if (typeObject != null)
	    {
	        // The new entity takes the type's id as its own id and the type's default option, then
	        // joins this container's tree.
	        EntityObject newSupportCon = EntityObject.createNewEntity(typeObject.getId(), typeObject, typeObject.getDefaultOption());
	        this.addToTree(newSupportCon);
	    
	        if (!(newSupportCon instanceof SupportContainerInterface) && IceApp.DEBUG_SUPPORTS)
	        {
	            logger.debug("Entity created is " + newSupportCon.getClass().getName() + "... from " + typeObject.getId());
	        }
	        
	        return (SupportContainerInterface)newSupportCon;
	    }
	    else
	    {
	        if (IceApp.DEBUG_SUPPORTS)
	        {
	            logger.error("Attempted to create a new support container but failed and we're gonna have problems...");
	        }
	        
	        return null;
	    }
	}
	
	//===========================================================================
	// End Solve
	//===========================================================================
	public void addSupportCreators(Collection<? extends SupportCreator> supportCreators)
	{
	    // Each creator goes through addSupportCreator in iteration order, so each lands only in
	    // the child matching its own type.
	    Iterator<? extends SupportCreator> it = supportCreators.iterator();
	    
	    while (it.hasNext())
	    {
	        addSupportCreator(it.next());
	    }
	}
	
	public void addSupportContributor(SupportContributor supportContributor)
	{
	    // Unlike a creator, a contributor is given to every support container child.
	    for (SupportContainerInterface supportContainer : this.getSupportContainers())
	    {
	        supportContainer.addSupportContributor(supportContributor);
	    }
	}
	
	public void addSupportContributors(Collection<? extends SupportContributor> supportContributors)
    {
        Iterator<? extends SupportContributor> it = supportContributors.iterator();
        
        while (it.hasNext())
        {
            addSupportContributor(it.next());
        }
    }

	public Collection<SupportContainerInterface> getSupportContainers()
	{
	    // A new Vector is built on each call, so changing the returned collection does not add or
	    // remove children.
	    Collection<SupportContainerInterface> supportContainers = new Vector<SupportContainerInterface>();
	    
	    Iterator<?> children = this.getChildren();
	    while (children.hasNext())
	    {
	        Object childObject = children.next();
	        
	        if (childObject instanceof SupportContainerInterface)
	        {
	            supportContainers.add((SupportContainerInterface)childObject);
	        }
	    }
	    
	    return supportContainers;
	}
	
	public void clearSupportTriggers()
	{
	    for (SupportContainerInterface supportContainer : this.getSupportContainers())
        {
	        supportContainer.clearSupportTriggers();
        }
	}
	
	public SupportInterface getSupportBySupportCreator(SupportCreator creatorObject)
	{
	    // Children are tried in iteration order and the first non-null support wins; later
	    // containers are not asked once one answers.
	    Iterator<?> children = this.getChildren();
	    
	    while (children.hasNext())
	    {
	        Object childObject = children.next();
	        
	        if (childObject instanceof SupportContainerInterface)
	        {
	            //If what we find isn't null, then we will return.
	            SupportInterface supportFound = ((SupportContainerInterface)childObject).getSupportBySupportCreator(creatorObject);
	            
	            if (supportFound != null)
	            {
	                return supportFound;
	            }
	        }
	    }
	    
	    //Support not found
	    return null;
	}
}
