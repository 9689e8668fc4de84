/*
 * Defines a pedestal back entity with two named side points, "SBL" and "SBR". If a
 * BasicFreestandingSupport is found by walking up the parent chain, both points are copied from
 * that support's own points, converted into this entity's local space. Otherwise the points are
 * placed symmetrically at plus and minus half the Y dimension. The center sits at half the Z
 * dimension. For CAD output the entity goes on the first layer of the tree root, or on layer 0.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class BasicPedestalBack extends TransformableTriggerUser {
    public BasicPedestalBack(String id, TypeObject to, OptionObject oo) {
        super(id, to, oo);
        // Both named points must exist before calculateNamedPoints sets them by name, so they are
        // added here.
        setupNamedPoints();
        setupNamedRotations();
    }

    public BasicPedestalBack buildClone(BasicPedestalBack e) {
        super.buildClone(e);
        return e;
    }

    public BasicPedestalBack buildClone2(BasicPedestalBack e) {
        super.buildClone2(e);
        return e;
    }

    public Object clone() {
        return buildClone( new BasicPedestalBack(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicPedestalBack e, EntityObject buildParent) {
        super.buildFrameClone(e, buildParent);
        return e;
    }

    public void solve() {
        super.solve();
    }

    protected void calculateGeometricCenter() {
        // The center lies on the local Z axis at half the height. For example, a Z dimension of 28
        // gives (0, 0, 14).
        setGeometricCenterPointLocal(new Point3f(
                0,
                0,
                getZDimension() / 2));
    }

    protected void setupNamedPoints() {
        addNamedPoint("SBR", new Point3f());
        addNamedPoint("SBL", new Point3f());
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        BasicFreestandingSupport parentFreestanding =
                getParentFreestandingSupport();
        //Take the points from the freestanding support when there is one
        if ( parentFreestanding != null )
        {
            Point3f point;
            // Each of the support's local points is converted from the support's space into this
            // entity's space before being copied, so both entities refer to the same positions
            // despite their different transforms.
            point = MathUtilities.convertSpaces( parentFreestanding.getNamedPointLocal( "SBL" ), parentFreestanding, this );
            getNamedPointLocal("SBL").set( point );
            point = MathUtilities.convertSpaces( parentFreestanding.getNamedPointLocal( "SBR" ), parentFreestanding, this );
            getNamedPointLocal("SBR").set( point );
        }
        else
        {
            // Without a support, the points are mirrored across the X axis. For Y = 20, SBR is (0,
            // 10, 0) and SBL is (0, -10, 0).
            getNamedPointLocal("SBR").set(0, getYDimension() / 2,0);
            getNamedPointLocal("SBL").set(0, -getYDimension() / 2,0);
        }
    }

    protected void setupNamedRotations() {
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
    }

    public BasicFreestandingSupport getParentFreestandingSupport()
    {
        EntityObject parent = getParentEntity();
        // The walk checks every ancestor, not only the direct parent, and returns the nearest
        // BasicFreestandingSupport. It returns null when the chain ends first.
        while ( parent != null )
        {
            if ( parent instanceof BasicFreestandingSupport )
            {
                return ( BasicFreestandingSupport )parent;
            }
            parent = parent.getParentEntity();
        }
        return null;
    }

    public ICadLayerTreeNode getMyCadLayerNode( ICadTreeNode rootMidNode )
    {
        // The choice does not depend on this entity: it always takes index 0 of the root node's
        // layer list, so that list must not be empty.
        ICadLayerTreeNode layer =
                rootMidNode.getRootNode().getLayers().get(0);
        return layer;
    }

    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer parent) {
        // The parent container is not consulted; every call returns layer 0.
        return CadLayer.LAYER_0.getLayer();
    }


}
