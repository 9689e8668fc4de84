package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import com.dalmedex.icebox.icecore.aspects.IceChildValidationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDestroyProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Customizable;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.custom.CustomizableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;

/**
 * This class compares existing child entities to the required child entities list specified in the entity options. If a valid existing child
 * matches the requirements for a required child, that particular requirement is satisfied. Unmatched children are destroyed and
 * missing required children are created.
 *
 * This class relies on the lw type system. It's primary relationship is the RequiredChildTypeContainer.
 */
public class RequiredTypeChildValidator
{

   /**
    * This is the entity in which we determine what children are needed to satisfy the valid children based on the options on the
    * entity, IceTypedProvisoryAspect.
    */
   private IceEntity parent;

   /**
    * The Constructor for validator that holds the parent entity to work with. this sets the entity provided to the entity field.
    * @param entity the entity parent to be used to validate the children.
    */
   public RequiredTypeChildValidator(IceEntity entity)
   {
      this.parent = entity;
   }

   /**
    * This retuns the parent object that is the target of this validator.
    * @return this returns the parent object that we want required entities under.
    */
   public IceEntity getParent()
   {
		return parent;
	}

   /**
    * This method compares all of the required lw types/types to the actual lw types/types of the children of a parent entity. it
    * chooses the best child that matches the required lw types/types and fills the parent with the remaining children. It then
    * iterates through the remaining children and destroys them. it then creates the required children that are still missing.
    */
   public void validateChildren()
   {
      // 1 build the wrappers for the required types
      Collection<RequiredTypeWrapper> requiredTypeWrappers = buildWrappers();

      // 2 find all children of the parent
      Iterable<IceEntity> remainingChildren = NodeAspectUtilities.getCopiedIterableOfChildren(parent);

      // 3 Update type key and lw type key on the items that match in lwlevel
      for(RequiredTypeWrapper wrapper: requiredTypeWrappers)
      {
         // The strictest pass runs first, so children matching lw type, type and class claim
         // requirements before the looser pass can take them. Wrappers come in descending minimum
         // order, so larger minimums pick first.
         remainingChildren = wrapper.remove(remainingChildren, true, true, true);
      }
      // 4 Update type key on the items that match in type
      for(RequiredTypeWrapper wrapper: requiredTypeWrappers)
      {
         // A child matched here has its lw type updated through the validation aspect.
         remainingChildren = wrapper.remove(remainingChildren, false, true, true);
      }
      // 5 Update type on the items that match only in entity class
      for(RequiredTypeWrapper wrapper: requiredTypeWrappers)
      {
         remainingChildren = wrapper.specialRemove(remainingChildren) == null ? remainingChildren : remainingChildren;
      }
      // remaining children are destroyed, unless they are flagged as custom.
      IceChildValidationProvisoryAspect parentChildValidationAspect = parent.findAspect(IceChildValidationProvisoryAspect.class);
      // With no IceTypedProvisoryAspect there are no wrappers, so every child reaches this loop.
      for(IceEntity child: remainingChildren)
      {
         //Do not modify children that are NOT allowed to be destroyed
    	  if(parentChildValidationAspect == null || parentChildValidationAspect.allowDestructionOf(child))
    	  {
	         // A CustomizableEntity that is not Customizable is always kept, and a Customizable is
	         // kept while isCustom is true.
	         if(!((child instanceof CustomizableEntity) || (child instanceof Customizable)) || ((child instanceof Customizable) && ! ((Customizable)child).isCustom()) )
	         {
				//Destroy the entity and any link(s) with it
				IceDestroyProvisoryAspect destroyAspect = child.findAspect(IceDestroyProvisoryAspect.class);
				// A child without a destroy aspect stays under the parent.
				if(destroyAspect != null)
				{
					destroyAspect.destroy();
				}
			}
    	  }
      }

      // 7 create the required children that are still missing
      for(RequiredTypeWrapper wrapper: requiredTypeWrappers)
      {
         // Creation runs after destruction, so new children are never taken for leftovers.
         wrapper.createRemaining();
      }
   }

   private Collection<RequiredTypeWrapper> buildWrappers()
   {
      // List to make sure this set is ordered
      Collection<RequiredTypeWrapper> requiredTypeWrappers = new Vector<RequiredTypeWrapper>();
      IceTypedProvisoryAspect optionAspect = parent.findAspect(IceTypedProvisoryAspect.class);
      if(optionAspect != null)
      {
         // Copied into a new Vector so completeRequirements cannot change the option's own list.
         Vector<RequiredChildTypeContainer> typeKeyList = new Vector<RequiredChildTypeContainer>(optionAspect.getOption().getTypeKeyList());
         Collection<RequiredChildTypeContainer> requiredTypeContainers = parent.getAspect(IceChildValidationProvisoryAspect.class).completeRequirements(typeKeyList);
         SortedCollection<Integer, RequiredTypeWrapper> sortedWrappers = new SortedCollection<Integer, RequiredTypeWrapper>();
         for(RequiredChildTypeContainer requiredChildType: requiredTypeContainers)
         {
        	TypeObject type = requiredChildType.getType();
        	// Requirements with a null type or a null entity class are logged and skipped rather
        	// than failing the whole validation.
        	if(type == null)
     		{
        		System.err.println("Type is null for "+requiredChildType);
        		continue;
     		}
        	if(type.getEntityClass() == null)
        	{
        		System.err.println("Entity class is null for: "+type);
        		continue;
        	}
            // LightWeightSubComponent types get no wrapper, so none of them are created here.
            if(!LightWeightSubComponent.class.isAssignableFrom(type.getEntityClass()))
            {
            	buildWrapper(sortedWrappers, requiredChildType);
            }
         }
         Iterator<RequiredTypeWrapper> wrapperIter = sortedWrappers.iterator();
         while(wrapperIter.hasNext())
         {
             RequiredTypeWrapper wrapper = wrapperIter.next();
             requiredTypeWrappers.add(wrapper);
         }
      }
      return requiredTypeWrappers;
   }

   protected void buildWrapper(SortedCollection<Integer, RequiredTypeWrapper> sortedWrappers, RequiredChildTypeContainer requiredChildType)
   {
	   // Highest min required value should be placed higher up.
	   sortedWrappers.add(-requiredChildType.getMinRequired(), new RequiredTypeWrapper(requiredChildType));
	}

/**
    * This inner class wraps a required child type and counts the existing children that satisfy it.
    */
   protected class RequiredTypeWrapper
   {
		protected RequiredChildTypeContainer requiredType;
		protected int existingCount = 0; // number of children already satisfying this requirement

		public String toString()
		{
			return existingCount+" "+requiredType; 
		}
		
		protected RequiredTypeWrapper(RequiredChildTypeContainer requiredChildType)
		{
	      requiredType = requiredChildType;
	   }

     public Iterable<IceEntity> specialRemove(Iterable<IceEntity> children)
      {
         // hook for subclasses; by default no child is matched here
         return children;
       }

		/**
	    * Matches the given children against the required type and counts the matches.
	    * @param children the children that are not matched yet
	    * @param doLWTypeComparison whether the lw type must match
	    * @param doTypeComparison whether the type must match
	    * @param doEntityClassComparison whether the entity class must match
	    * @return the children that did not match
	    */
      Iterable<IceEntity> remove(
         Iterable<IceEntity> children,
         boolean doLWTypeComparison,
         boolean doTypeComparison,
         boolean doEntityClassComparison)
      {
			Collection<IceEntity> remainingChildren = new ArrayList<IceEntity>();
			for(IceEntity child: children)
			{
				// A maxRequired of -1 means no upper limit. Once the limit is reached, further
				// children pass through unmatched.
				if(requiredType.getMaxRequired() != -1 && existingCount>=requiredType.getMaxRequired())
				{
					remainingChildren.add(child);
					continue;
				}
				LightWeightTypeObject currentLwType = null;
				TypeObject currentType = null;
				Class currentEntityClass = child.getClass();
				
				if(child instanceof TypeableEntity)
				{
					currentLwType = ((TypeableEntity)child).getLwTypeCreatedFrom();
					currentType = ((TypeableEntity)child).getCurrentType();
				}
				// When the parent is not a TypeableEntity this stays true, so the entity class
				// must match exactly.
				boolean similarEntityClass = true;
				if(parent instanceof TypeableEntity)
				{
					similarEntityClass = ((TypeableEntity)parent).isInSimilarCatalog(requiredType, currentType);
				}
				// A non-typeable child has null lw type and type. With those comparisons on, it
				// matches only requirements whose own values are null.
				if(	(doLWTypeComparison && requiredType.getLwType() != currentLwType) ||
					(doTypeComparison && requiredType.getType() != currentType) ||
					// an entity class mismatch only counts when the child is in a similar catalog
					( doEntityClassComparison && requiredType.getEntityClass() != currentEntityClass && similarEntityClass))
				{
					remainingChildren.add(child);
				}
				else
				{
					existingCount++;
					if(child instanceof TypeableEntity)
					{
						IceChildValidationProvisoryAspect validationAspect = parent.getAspect(IceChildValidationProvisoryAspect.class);
						if(requiredType.getLwType() != currentLwType)
						{
							validationAspect.updateLwTypeOnRecycledChild(child, requiredType,currentLwType);
						}
						if(requiredType.getType() != currentType)
						{
							validationAspect.updateTypeOnRecycledChild(child, requiredType,currentType);
						}
					}
				}
			}
			return remainingChildren;
		}

      public void createRemaining()
      {
         IceChildValidationProvisoryAspect parentChildValidationAspect = parent.findAspect(IceChildValidationProvisoryAspect.class);
         if(parentChildValidationAspect == null)
         {
            // Checked before the loop, so this throws even when no child is missing.
            throw new IllegalStateException(this.getClass().getName()+" "+"cannot create remaining required types without child validation support.");
         }
			// The count rises even when type is null or createChild returns null, so the loop
			// always stops after minRequired minus existingCount rounds.
			while(existingCount < requiredType.getMinRequired())
			{
				boolean loopFound = parentChildValidationAspect.hasLoop(NodeAspectUtilities.getParent(parent));
				TypeObject type = null;
				if(requiredType!=null)
				{
					type = requiredType.getType();
				}
				IceEntity subChild = null;
				if(type != null)
				{
					subChild = parentChildValidationAspect.createChild(requiredType.getType(), requiredType,loopFound);
					if(subChild != null)
					{
						NodeAspectUtilities.addEntityToParent(subChild, parent);
					}
				}
				existingCount++;
			}
		}
	}
}
