/*
 * Exterior element entity that mostly defers to TransformableEntity. It pushes selection changes
 * down to its typeable children and revalidates child types before solving when modified. Both
 * clone paths build a new ExteriorEntity with the same id, current type and option, then let the
 * superclass fill in the rest.
 */
package net.lanmerex.icelib.main;

import java.util.Iterator;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;

public class ExteriorEntity extends TransformableEntity {

    public ExteriorEntity(String elementName, TypeObject type) {
        super(elementName, type);
    }

    public ExteriorEntity(String elementName, TypeObject type, OptionObject option) {
        super(elementName, type, option);
    }

    public EntityObject frameClone(EntityObject f) {
        return buildFrameClone(new ExteriorEntity(getId(), currentType, currentOption), f);
    }

    public EntityObject buildFrameClone(ExteriorEntity exteriorEntityClone, EntityObject f) {
        super.buildFrameClone(exteriorEntityClone, f);
        return exteriorEntityClone;
    }

    public Iterator getSelectionChildren() {
        return createSelectionIterator();
    }

    public void setSelected(boolean flag, Solution sol) {
        super.setSelected(flag, sol);
        EntityObject entityObject;
        //update all the selection states of the children (how they look based on selection)
        for (Iterator iterator = getChildren(); iterator.hasNext(); ) {
            entityObject = (EntityObject) iterator.next();
            if (entityObject instanceof TypeableEntity) {
                ((TypeableEntity) entityObject).setSelected(flag, sol);
            }
        }
    }

    public void solve() {
        // Child types are revalidated only when the entity is modified, and before super.solve, so
        // solving works on validated children.
        if(isModified()){
            validateChildTypes();
        }
        super.solve();
    }

    public ExteriorEntity buildClone(ExteriorEntity exteriorEntityClone) {
        super.buildClone(exteriorEntityClone);
        return exteriorEntityClone;
    }

    public Object clone() {
        return buildClone(new ExteriorEntity(getId(), currentType, currentOption));
    }

    public IceMaterial getIceMaterial(String name){
        return super.getIceMaterial(name);
    }

}
