package net.dalmedex.icecore.basemodule.finalclasses;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionFactory;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersectionCollection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;

/**	Aggrigation container for all IntersectionFactories, which themselves 
* 	have intersections.  
* */
public final class GeneralIntersectionContainer extends TypeableEntity
{
	/** Constructor. Contains general intersections. Basically shared between all parts. */
	public GeneralIntersectionContainer(String id, TypeObject currentType, OptionObject currentOption)
	{
		// Shares one GeneralIntersectionContainer among all parts. Only
		// IntersectionFactoryInterface children are read as factories, and other children are
		// skipped.
		super(id, currentType, currentOption);

	}

	/** Generates a clone based on the input GeneralIntersectionContainer; Returns the same one that was passed in. */
	public GeneralIntersectionContainer buildClone(GeneralIntersectionContainer object)
	{
		super.buildClone(object);

		return object;
	}

	/** Generates a clone based on the input GeneralIntersectionContainer; Returns the same one that was passed in. */
	public GeneralIntersectionContainer buildClone2(GeneralIntersectionContainer object)
	{
		super.buildClone2(object);
		return object;
	}

	/**
	 * Clone for DalmeDex objects. (Overrides for 'covariant return type'. Calls the
	 * buildClone(GeneralIntersectionContainer) method to complete the cloning.
	 * @return The clone
	 */
	public Object clone()
	{
		// The copy keeps the same id, type and option. buildClone then fills in the rest of the
		// state and returns this same instance.
		GeneralIntersectionContainer baseObject = new GeneralIntersectionContainer(getId(), currentType, currentOption);
		return buildClone(baseObject);
	}

	/** Generates a clone based on the input GeneralIntersectionContainer; Returns the same one that was passed in. */
	public EntityObject buildFrameClone(GeneralIntersectionContainer object, EntityObject oldSibling)
	{
		super.buildFrameClone(object, oldSibling);

		return object;
	}

	/** Returns the intersections of all child factories for the given ILine, sorted by distance from its start point. */
	public Vector<GeneralIntersectionInterface> getSortedIntersections(ILineInterface wall)
	{
		// Collect the intersections for this wall from all child factories.
		Vector<GeneralIntersectionInterface> interceptList  = new Vector<GeneralIntersectionInterface>();
		// Each factory gives its own intersections for the wall, and they are appended in child
		// order. The result may hold duplicates if two factories report the same intersection.
		Iterator iterator = this.getChildren();
		while (iterator.hasNext())
		{
			Object node = iterator.next();
			if (node instanceof IntersectionFactoryInterface)
			{
				Vector<GeneralIntersectionInterface> result= ((IntersectionFactoryInterface) node).getIntersectionsForWall(wall);
				interceptList.addAll(result);

			}
		}

		// Sort the results from above:
		Vector<GeneralIntersectionInterface> intersectionList = new Vector<GeneralIntersectionInterface>();
		// This is a selection sort by 2D distance from the wall start, so the z value is ignored.
		// For example, distances 4, 1, 3 come out as 1, 3, 4. The comparison is strict, so when
		// two distances tie, the one earlier in the list is taken first.
		float shortest = Float.MAX_VALUE;
		float distance = 0;
		int index = 0;
		Point3f initialPoint = wall.getStartPoint3f();
		// n is captured once, so there is exactly one pass per collected intersection, even though
		// each pass shrinks the list.
		for(int i = 0, n = interceptList.size(); i < n; i++)
		{
			for (int j = 0; j < interceptList.size(); j++)
			{
				distance = MathUtilities.calculate2DLength(initialPoint, interceptList.elementAt(j).getBasePoint3f());

				if (distance < shortest)
				{
					shortest = distance;
					index = j;
				}
			}
			// Reset for the next pass. Otherwise no later pass could pick a distance larger than
			// the one just taken.
			shortest = Float.MAX_VALUE;
			// If no distance falls below Float.MAX_VALUE, index keeps the previous pass's value.
			// This check stops elementAt from throwing in that case.
			if (index < interceptList.size())
			{
				intersectionList.add(interceptList.elementAt(index));
				interceptList.remove(index);
			}
		}
		return intersectionList;
	}

	/** Return all non-sorted intersections on a wall.  */
	public Vector<GeneralIntersectionInterface> getIntersections(ILineInterface wall)
	{
		Vector<GeneralIntersectionInterface> interceptList  = new Vector<GeneralIntersectionInterface>();

		Iterator iterator = this.getChildren();
		while (iterator.hasNext())
		{
			Object node = iterator.next();
			if (node instanceof IntersectionFactoryInterface)
			{
				interceptList.addAll(((IntersectionFactoryInterface) node).getIntersectionsForWall(wall));
			}
		}

		return interceptList;
	}

	/** Constructs all the possible intersections which define the snap.	It attempts to match
	 * existing intersections, if nothing matches, it creates a new intersection.  Afterwards the
	 * factories remove all intersections that were not found valid here.
	 */
	public void calculateIntersections( ILineIntersectionCollection lines)

	{
		Object lastFactory = null;
		Object lastIntersection = null;
		
		// Collects only the intersections that pass isValid(). The cleanup loop at the end uses
		// this list to decide which intersections the factories keep.
		Vector<GeneralIntersectionInterface> newIntersections = new Vector<GeneralIntersectionInterface>();
		
		Iterator<ILineIntersection> ili_it = lines.getILineIntersections().iterator();
		while(ili_it.hasNext())
		{
			ILineIntersection ili = ili_it.next();
			String 	factoryTypeName = ili.getIntersectionFactoryTypeName();
			Class 	factoryClassType = ili.getIntersectionFactoryClassName();
			
			// If configured, override the single-Type class-type with one by type-name:
			if(ili.isTypeCompareForIntersection())
				factoryClassType = ili.getIntersectionFactoyClassByTypeName(factoryTypeName);
			
			// This lookup can create the factory and add it to this container when none matches.
			IntersectionFactoryInterface factory = getIntersectionFactoryInterface(factoryClassType, factoryTypeName, ili.isTypeCompareForIntersection());
			
			if (factory != null)
			{
				// An intersection already at this point is reused, so repeated calls don't create
				// duplicates.
				GeneralIntersectionInterface intersection = factory.getIntersectionAt(ili.getIntersectionPoint());

				/*
				 * Either an existing intersection at this location was found, or a new one is created.
				 */
				if (intersection == null)
				{
					if(!ili.isFatIntersection())
					{	
						// This is a non-fat intersection, so, create it and send in thru:
						intersection = factory.createNewIntersection(ili);
						if (intersection != null)
						{
							intersection.createNewAttribute("Is_Fat_Intersection","No");
						}
					}
					else
					{
						// This is a fat intersection, so, create one:
						intersection = factory.createNewIntersection(ili);
						if (intersection != null)
						{
							intersection.createNewAttribute("Is_Fat_Intersection","Yes");
						}
					}
				}
				// The fat flag is written again here so that a reused intersection also reflects
				// the current ILine, not the value it was created with.
				if(intersection!=null)
				{
					if(ili.isFatIntersection())
					{
						intersection.createNewAttribute("Is_Fat_Intersection", "Yes");
					}
					else
					{
						intersection.createNewAttribute("Is_Fat_Intersection", "No");
					}
				}


				/*
				 * Collect valid intersections and validate their arms against the ILine intersection.
				 */
				if (intersection != null)
				{
					if(ili.isConnectedWithArchWall())
					{
						intersection.setConnectedWithArchWall(true);
					}
					
					// Arm validation below runs even when the intersection is invalid. Only the
					// add to newIntersections depends on isValid().
					if (intersection.isValid())
						newIntersections.add(intersection);

					intersection.validateILineArms(ili);
					intersection.validateIntersectionArms();					
				}			

			}
		}

		// This must run after every ILine has been processed. Run earlier, it would drop
		// intersections that a later ILine would have reused.
		Iterator childrenIter = this.getChildren();
		Object childIE = null;
		while(childrenIter.hasNext() )
		{
			childIE = childrenIter.next(); 
			if (childIE instanceof IntersectionFactoryInterface)
			{
				((IntersectionFactoryInterface) childIE).removeInvalidIntersections(newIntersections);	
			}			
		}


	}

	/** Get the intersection factory interface for the given factory class and type.  If the factory does not exist 
	* 	it will be created for the given type.  
	* */
	public IntersectionFactoryInterface getIntersectionFactoryInterface( Class factoryClassType, String factoryType)
	{
		return getIntersectionFactoryInterface( factoryClassType, factoryType, false);
	}
	
	/** Get the intersection factory interface for the given factory class and type.  If the factory does not exist 
	* 	it will be created for the given type.
	* 
	* 	The factory class must always match; the switch decides whether the typeName must match as well. 
	* */
	public IntersectionFactoryInterface getIntersectionFactoryInterface( Class factoryClassType, String factoryType, boolean compareUsingTypeOnly)
	{
		// Returns null when factoryClassType is null. No child's getClass() equals null, so
		// nothing is found or created.
		IntersectionFactoryInterface factory = null;
		EntityObject childT = null;
		
		for(Iterator<EntityObject> iter = getChildren(); iter.hasNext();)
		{
			childT = iter.next();

			// The class must match exactly. A subclass instance of factoryClassType does not
			// count.
			if(childT.getClass() != factoryClassType)
			{
				continue;
			}

			// Class Used to find the Factory:
			if((!compareUsingTypeOnly) || !(childT instanceof TypeableEntity))
			{
				factory = (IntersectionFactoryInterface)childT;
				break;
			}
			
			// Type Used to find the Factory:
			if(((TypeableEntity)childT).getCurrentType().getId().equals(factoryType))
			{
				factory = (IntersectionFactoryInterface)childT;
				break;
			}
		}
		// A new factory is made only when both the class and the type name are non-null. It is
		// inserted at index 0, ahead of existing children.
		if (factory == null)
		{
			if (factoryClassType != null)
			{
				if(factoryType != null)
				{
					factory = createNewIntersectionFactory( factoryClassType, factoryType);
					this.addToTree((EntityObject)factory, 0);
				}
			}
		}
		return factory;
	}

	/** Create a new intersection factory of the given class and type.
	* @param factoryClassType	Class of the factory to create.
	* @param factoryType		Name of the factory's type.
	* @return The new factory, or null if it could not be created.
	*/
	protected IntersectionFactoryInterface createNewIntersectionFactory( Class factoryClassType, String factoryType)
	{
		IntersectionFactoryInterface newFactory = null;
		
		// The factory class must have a public (String, TypeObject) constructor, because
		// getConstructor finds only public ones. The id passed is "".
		Class[] constructorArgsClassObjects = {String.class,TypeObject.class};
		Object[] constructorValues = {"", Solution.typeObjectByName(factoryType)};

		try
		{
			Constructor constructor = factoryClassType.getConstructor( constructorArgsClassObjects);
			newFactory = (IntersectionFactoryInterface)constructor.newInstance( constructorValues);
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(GeneralIntersectionContainer.java,270)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
		
		return newFactory;
	}

	/** Currently does nothing. */
	public void moveIntersection(Point3f p1, Point3fWithUndo p3f)
	{
	}

	/** Return the index number for the parent of this object. */
	public int getIndexForParent(EntityObject parentObject)
	{
		// Constant, and independent of parentObject.
		return 2;
	}

	/** Get the intersection at the given 3d point. */
	public GeneralIntersectionInterface getIntersectionAt(Point3f point3f)
	{
        // Factories are asked in child order, and the first non-null hit is returned.
        for (IntersectionFactoryInterface ifi : getChildFactories())
        {
            GeneralIntersectionInterface gii = ifi.getIntersectionAt(point3f);
            if (gii != null)
            {
                return gii;
            }
        }
        return null;
	}

    /** Get the factories hanging on this intersection container. */
    public Collection<IntersectionFactoryInterface> getChildFactories()
    {
        Collection<IntersectionFactoryInterface> rval = new Vector<IntersectionFactoryInterface>();
        for (Iterator<Object> it = getChildren(); it.hasNext();)
        {
            Object o = it.next();
            if (o instanceof IntersectionFactoryInterface)
            {
                rval.add((IntersectionFactoryInterface) o);
            }
        }
        return rval;
    }
    
    /** Get a collection of ALL the GeneralIntersectionInterface objects in this container.
     */
    public Collection<GeneralIntersectionInterface> getAllIntersections()
    {
        Collection<IntersectionFactoryInterface> factories = getChildFactories(); 
        Collection<GeneralIntersectionInterface> rval = new Vector<GeneralIntersectionInterface>();
        for (IntersectionFactoryInterface ifi : factories)
        {
            // Only direct children of each factory are collected, not deeper descendants.
            for (Iterator it = ifi.getChildren(); it.hasNext();)
            {
                EntityObject eo = (EntityObject) it.next();
                if (eo instanceof GeneralIntersectionInterface)
                {
                    rval.add((GeneralIntersectionInterface) eo);
                }
            }            
        }
        return rval;
    }

    /** Get a set of all the BasicElectricalIntersection objects under this container */
    public Collection<BasicElectricalIntersection> getElectricalIntersections()
    {
        Collection<BasicElectricalIntersection> rval = new Vector<BasicElectricalIntersection>();
        // Find all the GIIs in this container...
        Collection<GeneralIntersectionInterface> giis = getAllIntersections();
        for (GeneralIntersectionInterface gii : giis)
        {
            if (gii == null)
            {
                continue;
            }
            rval.addAll(gii.getElectricalIntersections());
        }
        return rval;
    }
    

    /**
     * Solve the electrical intersections...
     */
	public void solveElectricalInetersections()
	{
	    for (BasicElectricalIntersection bei : getElectricalIntersections())
	    {
	        bei.setModified(true);
	        bei.solve();
	    }	    
	}

	/**
	 * Only true triggers the auto-fix solve. Passing false does not clear a pending one.
	 */
	public void setModified(boolean status)
	{
		super.setModified(status);
		if (status)
			setNeedsAutoFixSolve();
	}
    /**
     * Create a new BasicIntersectionFactory
     * @return the BIF
     */
    protected BasicIntersectionFactory createNewIntersectionFactory()
    {
        BasicIntersectionFactory bif = 
            new BasicIntersectionFactory(
                    "Basic Intersection Factory", Solution.typeObjectByName("Base_IntersectionFactoryType"));
        return bif;
        
    }

	/** Get the collection of intersection factories for this part (this wall) */
	public Collection<IntersectionFactoryInterface> getIntersectionFactories()
	{
	    // This never returns an empty collection. With no factory present, a default
	    // BasicIntersectionFactory is created and added at index 0, which changes the tree.
	    Collection<IntersectionFactoryInterface> rval = new Vector<IntersectionFactoryInterface>();
        for (Iterator<EntityObject> it = getChildren(); it.hasNext();)
        {
            EntityObject eo = it.next();
            if (eo instanceof IntersectionFactoryInterface)
            {
                IntersectionFactoryInterface ifi = (IntersectionFactoryInterface) eo;
                rval.add(ifi);
            }
        }
        if (rval.isEmpty())
        {
            // Add the default factory...
            BasicIntersectionFactory bif = createNewIntersectionFactory();
            addToTree(bif, 0);
            rval.add(bif);
        }
        return rval;
	}
	
    /** Returns true if there's at least one intersection factory */
    public boolean hasIntersectionFactories()
    {
        for (Iterator it = getChildren(); it.hasNext();)
        {
            EntityObject o = (EntityObject) it.next();
            if (o instanceof IntersectionFactoryInterface)
            {
                return true;
            }
        }
        return false;
    }
    
    /** Looks at all GII's in the passed in container: an existing GII at the same location
     *   is compared by merge priority, and the passed in GII is moved under a matching factory.
     */
    public void merge(GeneralIntersectionContainer giContainer)
    {
        // Intersections are read from the other container and then moved into this one through
        // addToTree.
        for (EntityObject eo : (Collection<EntityObject>) (Collection) giContainer.getAllIntersections())
        {
            if (!(eo instanceof GeneralIntersectionInterface))
            {
                continue;
            }
            GeneralIntersectionInterface gIIntersection = (GeneralIntersectionInterface) eo;
            boolean handled = false;
            // The list is fetched again for each intersection, so a factory created at 525 is seen
            // by later intersections.
            Collection<IntersectionFactoryInterface> ifis = getIntersectionFactories();
            for (IntersectionFactoryInterface ifi : ifis)
            {
                GeneralIntersectionInterface rval = ifi.getIntersectionAt(eo.getBasePoint3f());
                if (rval != null)
                {
                    // These intersections should be "equal",  - since they are at the same location.
                    if (rval.compareMergePriority(eo) != 1)
                    {
                        // The passed in is not a lower rated match...
                        // throw the existing one away...
                        rval.destroy();
                    }
                    else
                    {
                        gIIntersection.destroy();
                        handled = true;
                    }
                    break;
                }
            }
            if (!handled)
            {
                // find the factory and create a matching one....
                IntersectionFactoryInterface ifi = gIIntersection.getFactory();
                boolean parentFound = false;
                if (ifi != null)
                {
                    // If it's a Basic (or a graphics), we want to try and put the thing
                    // in the proper factory under the part.  if there's none, 
                    // that's s ok. - we'll create one.
                    if ((ifi instanceof BasicIntersectionFactory))
                    {
                        // A matching local factory is one whose TypeObject is equal, not just one
                        // with the same class.
                        TypeObject factoryType = ((BasicIntersectionFactory)ifi).getCurrentType();
                        BasicIntersectionFactory replacementFactory = null;
                        if (factoryType != null)
                        {
                            // now find a factory on the parent part that has this same type:
                            for (IntersectionFactoryInterface localifi : ifis)
                            {
                                if (!(localifi instanceof BasicIntersectionFactory))
                                {
                                    continue;
                                }
                                TypeObject item2 = ((BasicIntersectionFactory)localifi).getCurrentType();
                                if ((item2 != null) && item2.equals(factoryType))
                                {
                                    replacementFactory = (BasicIntersectionFactory) localifi;
                                    break;
                                }
                            }
                            if (replacementFactory == null)
                            {
                                // create it.
                                BasicIntersectionFactory bif = (BasicIntersectionFactory) 
                                EntityObject.createNewEntity("intersectionfactory", factoryType, factoryType.getDefaultOption());
                                replacementFactory = bif;
                                addToTree(replacementFactory);
                            }
                        }
                        if (replacementFactory != null)
                        {
                            replacementFactory.addToTree(eo);
                            parentFound = true;
                        }
                    }
                }
                // getIntersectionFactories never returns an empty collection, so next() here has
                // an element.
                if (!parentFound)
                {
                    // No matching factory: put it under the first existing one.
                    IntersectionFactoryInterface existing = ifis.iterator().next();
                    ((EntityObject) existing).addToTree(eo);
                }
            }
        }
    }

	/** Prints the intersections of every child factory. */
	public void printIntersection(){
		Iterator iterator = this.getChildren();
		while (iterator.hasNext())	{
			Object node = iterator.next();
			if (node instanceof IntersectionFactoryInterface){
				((IntersectionFactoryInterface) node).printIntersections();

			}
		}

	}
    /** Return a collection of PowerIntents of all child factories.*/
	public Collection<Powerable> getPowerIntents() 
	{
		Collection<Powerable> rval = new Vector<Powerable>();
		Collection<IntersectionFactoryInterface> factories = getChildFactories();
		if (factories != null)	{
			for (IntersectionFactoryInterface intFactory : factories)	{
				if (intFactory != null)
					rval.addAll(intFactory.getPowerIntents());
			}
		}
		return rval;
	}

	public void mirror(Mirror mirror) 
    {
        // Iterating getIntersectionFactories may first create the default factory when there is
        // none.
        for (IntersectionFactoryInterface ifi : getIntersectionFactories())
        {
            ifi.mirror(mirror);
        }
	}
}
