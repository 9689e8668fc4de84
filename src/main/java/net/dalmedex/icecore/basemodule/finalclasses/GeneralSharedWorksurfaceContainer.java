package net.dalmedex.icecore.basemodule.finalclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;

/**	This class is the container for all of the worksurface intersections for a
*	group.
*/
public final class GeneralSharedWorksurfaceContainer extends TypeableEntity
{

	/** Constructor. Contains general intersections. Basically shared between all parts. */
	public GeneralSharedWorksurfaceContainer(String id, TypeObject currentType, OptionObject currentOption)
	{
		// Holds at most one child per shared worksurface container type requested by the ILines,
		// after validation.
		super(id, currentType, currentOption);
	}

	/** Generates a clone based on the input GeneralSharedWorksurfaceContainer; Returns the same one that was passed in. */
	public GeneralSharedWorksurfaceContainer buildClone(GeneralSharedWorksurfaceContainer object)
	{
		super.buildClone(object);

		return object;
	}

	/** Generates a clone based on the input GeneralSharedWorksurfaceContainer; Returns the same one that was passed in. */
	public GeneralSharedWorksurfaceContainer buildClone2(GeneralSharedWorksurfaceContainer object)
	{
		super.buildClone2(object);
		return object;
	}

	/**
	 * Clone for DalmeDex objects. (Overrides for 'covariant return type'. Calls the
	 * buildClone(GeneralSharedWorksurfaceContainer) method to complete the cloning.
	 * @return The clone
	 */
	public Object clone()
	{
		GeneralSharedWorksurfaceContainer baseObject = new GeneralSharedWorksurfaceContainer(getId(), currentType, currentOption);
		return buildClone(baseObject);
	}

	/** Generates a clone based on the input GeneralSharedWorksurfaceContainer; Returns the same one that was passed in. */
	public EntityObject buildFrameClone(GeneralSharedWorksurfaceContainer object, EntityObject oldSibling)
	{
		super.buildFrameClone(object, oldSibling);

		return object;
	}

	/**
	 * Validation runs only when the container is modified, and before super.solve(), so the solve
	 * works on the corrected set of children.
	 */
	public void solve()
	{
		if(isModified())
			validateSharedWorksurfaceContainers();
		
		super.solve();
	}

	/** Removes any children whose type isn't requested by the ILines, creates the
	  * missing sharedWorksurfaceContainers and moves the orphaned grand children over.
	  */
	protected void validateSharedWorksurfaceContainers()
	{
		// First, sort out the children whose type isn't requested by any ILine.
		// Also:  remember a kept container for later if one is found.
		SharedWorksurfaceContainer targetContainer = null;
		// With no snap set this is null, and the type list comes back empty. Every child is then
		// destroyed.
		Collection<ILineInterface> iLines = getAllILines();
		Vector<TypeObject> typesFromILines = getUniqueSharedWorksurfaceContainerTypesFromILines( iLines);
		Vector<EntityObject> childrenToDestroy = new Vector<EntityObject>();
		Iterator<EntityObject> childIter = getChildren();
		while(childIter.hasNext())
		{
			EntityObject currentChild = childIter.next();
			// Children that are not TypeableEntity are always removed.
			if(! (currentChild instanceof TypeableEntity))
			{
				childrenToDestroy.add(currentChild);
				continue;
			}
			TypeableEntity currentTypableEntity = (TypeableEntity)currentChild;
			TypeObject currentType = currentTypableEntity.getCurrentType();
			
			if(!typesFromILines.contains(currentType))
			{
				childrenToDestroy.add(currentChild);
				continue;
			}
			// Removing the matched type has two effects. A second child of the same type fails
			// contains() and is destroyed, and the types left over are the ones with no container
			// yet.
			typesFromILines.remove(currentType);
			
			if(currentChild instanceof SharedWorksurfaceContainer)
			{
				targetContainer = (SharedWorksurfaceContainer)currentChild;
			}
		}
		
		// Merge the containers that should go away
		Vector<EntityObject> grandChildren = new Vector<EntityObject>();
		Iterator<EntityObject> destroyIter = childrenToDestroy.iterator();
		while(destroyIter.hasNext())
		{
			EntityObject currentContainer = destroyIter.next();
			// Grandchildren are copied out before the children are cut from the tree, so they can
			// be re-added to the target below.
			Vector<EntityObject> currentGrandChildren = currentContainer.getChildrenVector();
			if(currentGrandChildren != null)
				grandChildren.addAll(currentGrandChildren);
			currentContainer.cutChildrenFromTree();
			currentContainer.destroy();
		}
		
		// create any containers that are missing
		Iterator<TypeObject> typeIter2 = typesFromILines.iterator();
		while(typeIter2.hasNext())
		{
			TypeObject containerTypeObject = typeIter2.next();
			// targetContainer ends up as the last container created here. If none is created, it
			// is the last kept SharedWorksurfaceContainer.
			targetContainer = createNewSharedWorksurfaceContainer(containerTypeObject);
		}
		
		// Fall all of the orphaned grand children into the last created container
		if(targetContainer != null)
		{
			// When there is no target container at all, the collected grandchildren are not
			// re-added anywhere.
			Iterator<EntityObject> grandIter = grandChildren.iterator();
			while(grandIter.hasNext())
				targetContainer.addToTree(grandIter.next());
		}
	}

	/** Gets a unique set of all the TypeObject's from the passed in list. */
    public static Vector<TypeObject> getUniqueSharedWorksurfaceContainerTypesFromILines( Collection<ILineInterface> wallLines)
    {
        // NoDuplicateVector collapses ILines that name the same type into one entry. ILines with a
        // null type name add nothing.
        Vector<TypeObject> rval = new NoDuplicateVector<TypeObject>();
    	if(wallLines == null)
    		return rval;
        
        for (ILineInterface ili : wallLines)
        {
        	String containerTypeName = ili.getSharedWorksurfaceContainerTypeName();
        	if(containerTypeName != null)
        		rval.add(Solution.typeObjectByName(containerTypeName));
        }
        return rval;
    }

    /** Returns all ILines of the general snap set, or null if there is no snap set.
     */
    protected Collection<ILineInterface> getAllILines()
    {
        GeneralSnapSet gss = getGeneralSnapSet();
        if (gss != null)
        {
            return gss.getAllILines();
        }
        return null;
    }

    /** Returns the SharedWorksurfaceContainer specified by the given type.
     *  This will NOT create a container if one isn't found
     */
    public SharedWorksurfaceContainer getSharedWorksurfaceContainer( TypeObject specifiedType)
    {
    	// First, search for a container of this specified type:
    	EntityObject currentChild = null;
		for(Iterator<EntityObject> iter = getChildren(); iter.hasNext();)
		{
			currentChild = iter.next();
			// Returns the first child whose current type equals specifiedType.
			if(currentChild instanceof SharedWorksurfaceContainer &&
					((SharedWorksurfaceContainer)currentChild).getCurrentType().equals(specifiedType))
					{
						return (SharedWorksurfaceContainer)currentChild;
					}
		}
		
    	// Didn't find one...
    	return null;
    }
    
    public Vector<SharedWorksurfaceContainer> getSharedWorksurfaceContainer(){
    	
		Vector<SharedWorksurfaceContainer> tempVec = new Vector();
		Iterator<EntityObject> iter = getChildren();
		EntityObject currentEO = null;
		while(iter.hasNext())
		{
			currentEO = iter.next();
			if(currentEO instanceof SharedWorksurfaceContainer)
				tempVec.add((SharedWorksurfaceContainer)currentEO);
		}
    	return tempVec;
    }
    
    
    /** Returns a new SharedWorksurfaceContainer object that matches the specified type.  This should
     * NOT be called if a container already exists that matches the specifiedType
     */
    public SharedWorksurfaceContainer createNewSharedWorksurfaceContainer( TypeObject specifiedType)
    {
    	if(specifiedType != null)
    	{
	    	EntityObject newChild = EntityObject.createNewEntity( specifiedType.getId(), specifiedType, specifiedType.getDefaultOption());
	    	// The new entity is added to the tree before the type check. A wrong class is only
	    	// printed, and the cast below then throws ClassCastException.
	    	addToTree(newChild);
	    	if(!(newChild instanceof SharedWorksurfaceContainer))
	    	{
	    	 	System.out.println("Going to throw a CCE - newly created 'container' for type "+specifiedType+" is a "+newChild.getClass()+". Doesn't cast into SharedWorksurfaceContainer");
	    	}
	    	SharedWorksurfaceContainer container =(SharedWorksurfaceContainer)newChild;
	    	return container;
    	}
    	// A null type creates nothing.
    	return null;
    }
 
    /**	Returns an intersection for given type and location. */
    public WorksurfaceIntersection getWorksurfaceIntersection(TypeObject containerType, Point3f worldPosition, Rotation worldRotation)
    {
        SharedWorksurfaceContainer container = getSharedWorksurfaceContainer( containerType);
        if(container != null)
        {
            WorksurfaceIntersection rwi = container.getWorksurfaceIntersection( worldPosition, worldRotation);
            if (rwi != null)
            {
                return rwi;
            }
        }
        return null;
    }
    
    /** Return the worksurface intersections for an ILine from the container of the ILine's
     * shared worksurface container type.
     */
    public Collection<WorksurfaceIntersection> getWorksurfaceIntersectionsForILine(ILineInterface ili)
    {
        Vector<WorksurfaceIntersection> rval = new Vector<WorksurfaceIntersection>();
        // ili must be non-null. An ILine without a container type name gives an empty result.
        if (ili.getSharedWorksurfaceContainerTypeName() != null)
        {
            SharedWorksurfaceContainer container = getSharedWorksurfaceContainer(Solution.typeObjectByName(ili.getSharedWorksurfaceContainerTypeName()));
            if(container != null)
            {
            	// The container appends its intersections into rval.
            	container.getWorksurfaceIntersectionsForILine(ili , rval);
            }
        }
        return rval;
    }


	/** Return the index number for the parent of this object. */
	public int getIndexForParent(EntityObject parentObject)
	{
		// Constant, and independent of parentObject.
		return 3;
	}

	/**
	 * Only true requests an auto-fix solve.
	 */
	public void setModified(boolean status)
	{
		super.setModified(status);
		if (status)
			setNeedsAutoFixSolve();
	}
	
	public void destroy()
	{
		super.destroy();
	}

    /**
     * The other container's children are read as clones. Each SharedWorksurfaceContainer is merged
     * into the local one of the same type, which is created if missing.
     */
    public void merge(GeneralSharedWorksurfaceContainer wsurfaceContainer)
    {
        // look at all the (cloned) children of that container: each SharedWSC is merged into
        // the local one of the same type, which is created if missing.
        Iterator<Object> children = wsurfaceContainer.getClonedChildren();
        while (children.hasNext()) 
        {
            Object o = children.next();
            if (o instanceof SharedWorksurfaceContainer)
            {
                SharedWorksurfaceContainer item1 = (SharedWorksurfaceContainer) o;
                TypeObject currentType = ((TypeableEntity) item1).getCurrentType();
                // now find a container in this local parent with the same type:
                SharedWorksurfaceContainer item2 = getSharedWorksurfaceContainer(currentType);
                if (item2 == null)
                {
                    item2 = createNewSharedWorksurfaceContainer(currentType);
                }
                item2.merge(item1);
            }
        }
    }
}
