/*
 * Propagates a modification from a camera child entity: it looks up the parent through the shared
 * context, flags the parent as modified, then flags each camera child found under that parent.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.engine3d.CameraChildEntity;
import com.dalmedex.icebox.icecore.aspects.AbstractLegacyModifyOthersModificationAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

public class CameraChildModificationAspect extends AbstractLegacyModifyOthersModificationAspect {
    /**
     * Supplies the parent, which is looked up again on each modification, so a later change of
     * parent is picked up.
     */
    CameraChildEntity.CameraChildEntityContext context;

    public CameraChildModificationAspect(CameraChildEntity.CameraChildEntityContext context) {
        super();
        this.context = context;
    }

    @Override
    protected void modifyOthers() {
        IceEntity parent = context.getParent();

        // An entity without a parent has nothing to propagate to, so nothing is flagged.
        if(parent == null) return;

        IceModificationProvisoryAspect parentModAspect = parent.findAspect(IceModificationProvisoryAspect.class);
        parentModAspect.setModified(true);

        // The cast relies on the filter yielding only camera child entities.
        for(Iterator iterator = NodeAspectUtilities.getFilteredChildren(parent, new CameraChildEntity.CameraChildEntityFilter()).iterator(); iterator.hasNext();) {
            CameraChildEntity child = (CameraChildEntity) iterator.next();
            IceModificationProvisoryAspect childModAspect = child.getAspect(IceModificationProvisoryAspect.class);
            childModAspect.setModified(true);
        }
    }
}
