/*
 * Hands out children of a parent entity, first reusing existing children and then creating new
 * ones of a chosen type once those run out. One constructor selects existing children by class and
 * asks the parent for the type to create. The other finds a type by id in the parent's current
 * option and collects children whose current type equals it. Callers loop with hasNext and next,
 * then call destroy to remove the existing children that were never handed out.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Iterator;
import java.util.LinkedList;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class ChildPool<C extends EntityObject>
{

    private TypeableEntity parent;
    private TypeObject typeToCreate;
    /**
     * This iterator holds the existing children still available for reuse; both next and destroy
     * consume it.
     */
    private Iterator<C> children;

    @SuppressWarnings("unchecked")
    public ChildPool(TypeableEntity parent, Class childClass)
    {
        this.parent = parent;
        children = parent.getChildrenByClass(childClass, false, true).iterator();
        typeToCreate = parent.getChildTypeFor(childClass);
    }

    @SuppressWarnings("unchecked")
    public ChildPool(TypeableEntity parent, String typeOID)
    {
        this.parent = parent;
        typeToCreate = null;
        // If no listed type has a matching id, typeToCreate stays null, no children are collected
        // and the pool is empty.
        Iterator<LightWeightTypeObject> typeIterator = parent.getCurrentOption().getTypeList().iterator();
        while (typeIterator.hasNext())
        {
            TypeObject ltwt = typeIterator.next().getType();
            if (typeOID.equals(ltwt.getId()))
            {
                typeToCreate = ltwt;
                break;
            }
        }
        LinkedList<C> pool = new LinkedList<C>();
        if (typeToCreate != null)
        {
            Object curChild;
            for (Iterator childIter = this.parent.getChildren(); childIter.hasNext();)
            {
                curChild = childIter.next();
                // Only TypeableEntity children whose current type equals the found type are
                // reused; all other children are skipped.
                if ((curChild instanceof TypeableEntity) && typeToCreate.equals(((TypeableEntity) curChild).getCurrentType()))
                {
                    pool.add((C) curChild);
                }
            }
        }
        children = pool.iterator();
    }

    public boolean hasNext()
    {
        // While a type to create is known, this returns true every time, so the caller must stop
        // after taking as many entities as it needs.
        return ((typeToCreate != null) || children.hasNext());
    }

    @SuppressWarnings("unchecked")
    public C next()
    {
        if (children.hasNext())
        {
            return children.next();
        }
        else if (typeToCreate != null)
        {
            // The new entity uses the type id and the type's default option, and it is added to
            // the parent's tree before being returned.
            C newEntity = (C) EntityObject.createNewEntity(typeToCreate.getId(), typeToCreate, typeToCreate.getDefaultOption());
            parent.addToTree(newEntity);
            return newEntity;
        }
        // This is reached only when no existing children remain and no type to create is known.
        return null;
    }

    public void destroy()
    {
        // Only children not yet returned by next are destroyed; entities already handed out or
        // newly created are kept.
        while (children.hasNext())
        {
            ((EntityObject) children.next()).destroy();
        }
    }
}
