package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;

import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Switch;

/**
 * Holds at most one branch group for the scene graph; each draw3D removes the previous one before
 * building the next.
 */
public abstract class AbstractPainter3D
{

    private IceBranchGroup iceBranchGroup;
    protected Switch previewSwitch3D;
    protected IceBranchGroup previewBranchGroup;

    public IceBranchGroup getIceBranchGroup()
    {
        return iceBranchGroup;
    }

    /**
     * Creates a 3d scene from the supplied node and adds it to the parent group.
     * @param parenttvObject the group to use as the parent of this 3d object in the xith3d SceneGraph
     * @param paintable the Paintable associated with this 3d object
     * @param defaultNode the node to show
     */
    protected void draw3D(Group parenttvObject, Paintable paintable, Node defaultNode)
    {
        draw3D(parenttvObject, paintable, defaultNode, null);
    }

    protected void draw3D(Group parenttvObject, Paintable paintable, Node defaultNode, Transform3D calculatedOffset)
    {
        List<Node> defaultNodes = new ArrayList<Node>();
        defaultNodes.add(defaultNode);
        draw3D(parenttvObject, paintable, defaultNodes, calculatedOffset);
    }

    /**
     * Creates a 3d scene from the supplied nodes and adds it to the parent group, replacing any earlier one.
     * @param parenttvObject the group to use as the parent of this 3d object in the xith3d SceneGraph
     * @param paintable the Paintable associated with this 3d object
     * @param defaultNodes the nodes to show
     * @param calculatedOffset optional transform for the created group
     */
    protected void draw3D(Group parenttvObject, Paintable paintable, List<Node> defaultNodes, Transform3D calculatedOffset)
    {

        // Without this, repeated draws would stack copies of the scene under the parent.
        destroy3D();

        iceBranchGroup = new IceBranchGroup(paintable);

        if (calculatedOffset != null)
        {
            // With no offset the group keeps its default transform.
            iceBranchGroup.setTransform(calculatedOffset);
        }

        previewSwitch3D = new Switch();
        for (Node node : defaultNodes)
        {
            previewSwitch3D.addChild(node);
        }

        iceBranchGroup.addChild(previewSwitch3D);
        // -2 shows all children of the switch, -1 hides them
        previewSwitch3D.setWhichChild(-2);

        // The group is attached last, so it enters the scene with its switch and children already
        // in place.
        parenttvObject.addChild(iceBranchGroup);

    }

    /**
     * Destroys the 3d object (if it exists) from the scene graph.
     */
    public void destroy3D()
    {
        // A group with no parent only has its reference dropped; an attached group is removed from
        // its parent.
        if (iceBranchGroup != null)
        {
            if (iceBranchGroup.getParent() == null)
            {
                iceBranchGroup = null;
            }
            else
            {
                Group parent = (Group) iceBranchGroup.getParent();
                parent.removeChild(iceBranchGroup);
            }
        }

        // previewBranchGroup is never set in this class. It is only emptied and released here.
        if (previewBranchGroup != null)
        {
            previewBranchGroup.removeAllChildren();
            previewBranchGroup = null;
        }
    }

    /**
     * Has no effect before the first draw3D. -2 shows all children of the switch and -1 hides
     * them, as in draw3D.
     */
    public void togglePreview3DSwitch(boolean visible)
    {
        if (previewSwitch3D != null)
        {
            if (visible)
            {
                previewSwitch3D.setWhichChild(-2);
            }
            else
            {
                previewSwitch3D.setWhichChild(-1);
            }
        }
    }
}
