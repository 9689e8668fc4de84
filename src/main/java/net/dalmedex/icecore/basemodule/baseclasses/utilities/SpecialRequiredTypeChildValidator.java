/*
 * Counts a child toward a required type even when its TypeObject differs, as long as the child's
 * entity class and the required type's entity class are both assignable to one of the super
 * classes given here. It does this by building its own wrappers, whose specialRemove consumes
 * matching children up to the type's maximum.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.SortedCollection;

/*
 * Used so that entries which implement the same super class (but have different TypeObjects) can be matched up
 */
public class SpecialRequiredTypeChildValidator extends RequiredTypeChildValidator
{
   private Vector<Class<?>> childSuperClasses = new Vector<Class<?>>();

   public SpecialRequiredTypeChildValidator(IceEntity parent, Class<?>... childSuperClasses)
   {
      super(parent);

      for (int i = 0; i < childSuperClasses.length; i++)
         this.childSuperClasses.add(childSuperClasses[i]);
   }

   @Override
   protected void buildWrapper(SortedCollection<Integer, RequiredTypeWrapper> wrappers, RequiredChildTypeContainer container)
   {
      // The key is the negated minimum, so a larger minimum gives a smaller key: a minimum of 3
      // becomes -3 and a minimum of 1 becomes -1.
      wrappers.add(-container.getMinRequired(), new SpecialRequiredTypeWrapper(container));
   }

   class SpecialRequiredTypeWrapper extends RequiredTypeWrapper
   {
      SpecialRequiredTypeWrapper(RequiredChildTypeContainer container)
      {
         super(container);
      }

      private boolean doesHaveSimilarSuperClass(RequiredChildTypeContainer requiredType, TypeObject typeObject, Class<?> superClass)
      {
         // Both classes must be assignable to the same super class. A child type sharing only some
         // other ancestor with the required type does not match.
         return superClass.isAssignableFrom(requiredType.getType().getEntityClass())
               && superClass.isAssignableFrom(typeObject.getEntityClass());
      }

      @Override
      public Iterable<IceEntity> specialRemove(Iterable<IceEntity> in)
      {
         Collection<IceEntity> out = new ArrayList<IceEntity>();

         for (IceEntity iceEntity : in)
         {
            boolean removed = false;
            // Children are counted only while a maximum is set (not -1) and the count is still
            // below it; otherwise every child is returned. Example: with a maximum of 2, an
            // existing count of 0 and three matching children, the first two are counted and
            // removed and the third is returned.
            if (requiredType.getMaxRequired() != -1
                  && existingCount < requiredType.getMaxRequired())
            {
               {
                  IceTypedProvisoryAspect typedProv = null;
                  // Children without an IceTypedProvisoryAspect are never counted and always pass
                  // through to the output.
                  if ((typedProv = iceEntity.findAspect(IceTypedProvisoryAspect.class)) != null)
                  {
                     TypeObject typ = typedProv.getType();
                     for (Class<?> c : SpecialRequiredTypeChildValidator.this.childSuperClasses)
                     {
                        if (doesHaveSimilarSuperClass(requiredType, typ, c))
                        {
                           // existingCount belongs to the wrapper, so counts build up across
                           // calls.
                           ++existingCount;
                           removed = true;
                           break;
                        }
                     }
                  }
               }
            }

            if (!removed)
               out.add(iceEntity);
         }
         return out;
      }
   }
}
