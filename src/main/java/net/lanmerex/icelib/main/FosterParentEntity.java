/*
 * Holds child entities on behalf of another entity, the real parent, and hands them back to it
 * when solved. returnChildrenToRealParent moves the children only when the foster and the real
 * parent share the same Solution object. solve then clears the real-parent reference and destroys
 * this entity if no children remain. A clone keeps the same id, description and real-parent
 * reference.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

public class FosterParentEntity extends EntityObject  {

    private IceEntity realParentEntity = null;

    public FosterParentEntity()
    {
        this("FosterParentEntity");
    }

    public FosterParentEntity(String id)
    {
        this(id, "Fosted Parent Entity");
    }

    public FosterParentEntity(String id, String theDescription)
    {
        super(id, theDescription);
    }

    public FosterParentEntity buildClone(FosterParentEntity clone)
    {
        super.buildClone(clone);
        // The clone is given the same IceEntity reference, so both objects point at one real
        // parent.
        clone.setRealParentEntity(getRealParentEntity());
        return clone;
    }

    public Object clone()
    {
        FosterParentEntity clone = new FosterParentEntity(getId(), getDescription());
        return buildClone(clone);
    }

	public IceEntity getRealParentEntity() {
		return realParentEntity;
	}

	public void setRealParentEntity(IceEntity realParentEntity) {
		this.realParentEntity = realParentEntity;
	}

    @Override
    public String toString() {
        return getId() + " @ " + hashCode() + "; RealParent: " + realParentEntity;
    }



    public void returnChildrenToRealParent()
    {
    	Solution parent = NodeAspectUtilities.getSolution(realParentEntity);
        Solution foster = getSolution();
        // This compares references, so two separate Solution objects never match even when they
        // are equal; in that case the children stay here.
        if (foster == parent)
        {
        	for (Iterator<?> it = getClonedChildren(); it.hasNext(); ) {
        		IceEntity child = (IceEntity) it.next();
        		NodeAspectUtilities.addEntityToParent(child, realParentEntity);
        	}
        }
    }
    @Override
    public void solve()
    {
    	returnChildrenToRealParent();
        // This runs after the hand-back. A foster that still has children, for example because the
        // solutions differed, survives to the next solve.
        if(getChildCount() < 1) {
        	setRealParentEntity(null);
            destroy();
        }
    }
}
