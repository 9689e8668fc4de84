/*
 * Abstract base for iLine entities, which draws one line for several outputs: IceCad drawing
 * through a delegate created on first use, the 2D plan detail view, and CAD plan detail blocks
 * whose existing nodes are reconciled. In the 2D view the line runs along local X from the origin
 * to the X dimension; the CAD outputs use the start and end points. The delegate lives from the
 * first dirty IceCad draw until finalDestroyCad, while destroyCad clears only its output so the
 * same delegate can draw again.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.util.IceCadILineDelegate;

public abstract class AbstractILine extends TransformableEntity implements ILinePaintable {

    private IceCadILineDelegate iceCadILineDelegate;

    public AbstractILine(String argId, TypeObject argType, OptionObject argOption) {
        super(argId, argType, argOption);
    }

    public AbstractILine(String partialInfoFromFrame, String argId, TypeObject argType, OptionObject argOption, Point3fWithUndo argTransform) {
        super(partialInfoFromFrame, argId, argType, argOption, argTransform);
    }

    private static final long serialVersionUID = 1411955071939554369L;

    /** @see net.lanmerex.icelib.main.TransformableEntity#drawIceCadDotNet():void */
    @Override
    public void drawIceCadDotNet(int reason, IceCadNodeContainer cadNodeContainer, IceCadIceApp app) {

        // Work happens only when this drawing reason is dirty, and the flag is cleared first, so a
        // repeated call with the same reason draws nothing new; children are drawn either way.
        if (isDirty(reason)) {
            setNotDirty(reason);

            if (iceCadILineDelegate == null) {
                // The delegate is created on the first dirty draw and then reused, keeping the
                // layer from the two-argument getCadLayer at that time.
                iceCadILineDelegate = new IceCadILineDelegate(this, getCadLayer(cadNodeContainer, true));
            }
            iceCadILineDelegate.drawIceCadDotNet(cadNodeContainer, app);


            drawIceCadWarningDotNet(cadNodeContainer);
            // Dimensions go on the layer from the one-argument getCadLayer, which this class fixes
            // to the ICE iLines layer.
            drawIceCadDimensionDotNet(cadNodeContainer, getCadLayer(cadNodeContainer));

        }// dirty
        drawChildrenIceCadDotNet(reason, cadNodeContainer, app);
    }

    /*
     * (non-Javadoc)
     * @see net.lanmerex.icelib.main.TransformableEntity#getCadLayer(net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer)
     */
    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer iceCadNodeContainer) {
        return iceCadNodeContainer.getLayer("ICE iLines");
    }

    /** @see net.lanmerex.icelib.main.TransformableEntity#drawIceCadForProxyEntityDotNet():void */
    @Override
    public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer cadNodeContainer, TransformableEntity proxyEntity, IceCadCompositeBlock parentCompositeBlock, int drawingReason, SolutionSetting solutionSetting) {

        // Same dirty check and delegate creation as drawIceCadDotNet, but the inherited proxy
        // drawing runs even when nothing is dirty.
        if (isDirty(drawingReason)) {
            setNotDirty(drawingReason);

            if (iceCadILineDelegate == null) {
                iceCadILineDelegate = new IceCadILineDelegate(this, getCadLayer(cadNodeContainer, true));
            }
            iceCadILineDelegate.drawIceCadForProxyEntityDotNet(cadNodeContainer, proxyEntity, parentCompositeBlock);

        }

        super.drawIceCadForProxyEntityDotNet(cadNodeContainer, proxyEntity, parentCompositeBlock, drawingReason, solutionSetting);
    }

    /** @see net.lanmerex.icelib.main.EntityObject#drawPlanDetail(int,net.lanmerex.icebox.canvas2d.Ice2DContainer,net.lanmerex.icelib.main.SolutionSetting):void */
    @Override
    public void drawPlanDetail(int drawingReason, Ice2DContainer container, SolutionSetting solutionSetting) {
        // Children are added to the container before the line, and a new line node is added on
        // every call.
        drawPlanDetailChildren(drawingReason, container, solutionSetting);
        // iLine
        Ice2DILineNode ILineNode = new Ice2DILineNode(getLayerName(), this, getEntWorldSpaceMatrix());
        // The line lies in entity space and the world matrix places it, so an entity with X
        // dimension 1200 gives a line from (0,0) to (1200,0) before transformation.
        ILineNode.setStartPoint(0.0f, 0.0f);
        ILineNode.setEndPoint(getXDimension(), 0.0f);
        // Selected lines use a 3.0 stroke in orange; unselected lines stay visible with a 1.5
        // stroke in blue.
        ILineNode.setSelectedStroke(3.0f);
        ILineNode.setSelectedColor(Color.ORANGE);
        ILineNode.setUnSelectedVisible(true);

        // non-selected iLine
        ILineNode.setStroke(1.5f);
        ILineNode.setColor(Color.BLUE);
        container.add(ILineNode);
    }

    /** @see net.lanmerex.icelib.main.EntityObject#drawCadPlanDetail(net.lanmerex.icelib.main.PlanDetailEntity, net.lanmerex.icecad.cadtree.ICadBlockNode, int, net.lanmerex.icelib.main.SolutionSetting):void */
    @Override
    public void drawCadPlanDetail(PlanDetailEntity planDetailEntity, ICadBlockNode containerBlock, int drawingReason, SolutionSetting solutionSetting) {
        // The detail's parent must be a TransformableEntity or the cast throws; its world matrix
        // converts the start and end points.
        TransformableEntity entity = (TransformableEntity) planDetailEntity.getParentForDetail();
        Vector<ICadTreeNode> matchedNodes = containerBlock.getNodesForEntity(this);
        Point3f localStart = getStartPoint3f();
        Point3f localEnd = getEndPoint3f();
        Point3f worldStart = MathUtilities.convertSpaces(localStart, entity.getEntWorldSpaceMatrix());
        Point3f worldEnd = MathUtilities.convertSpaces(localEnd, entity.getEntWorldSpaceMatrix());
        // Existing nodes for this entity are reconciled: one match is moved to the new points and
        // given scheduled action 2. No match creates a node with action 0, which is added to the
        // block and registered with the plan detail entity. Several matches are all marked with
        // action 1.
        if (matchedNodes.size() == 1) {
            ICadLineNode node = (ICadLineNode) matchedNodes.get(0);
            node.setStartPoint(worldStart);
            node.setEndPoint(worldEnd);
            node.setScheduledAction(2);
        } else if (matchedNodes.size() == 0) {
            ICadLineNode node = new ICadLineNode(this, worldStart, worldEnd);
            node.setScheduledAction(0);
            containerBlock.addChild(node);
            addBlockChild(planDetailEntity, node);
        } else {
            for (int i = 0; i < matchedNodes.size(); i++) {
                ICadTreeNode node = matchedNodes.get(i);
                node.setScheduledAction(1);
            }
        }
        super.drawChildrenCadPlanDetail(planDetailEntity, containerBlock, drawingReason, solutionSetting);
    }


    /** @see net.lanmerex.icelib.main.EntityObject#drawIceCadPlanDetail(net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer, net.lanmerex.icelib.main.PlanDetailEntity, net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock, int, net.lanmerex.icelib.main.SolutionSetting):void */
    @Override
    protected void drawIceCadPlanDetail(IceCadNodeContainer cadNodeContainer, PlanDetailEntity planDetailEntity, IceCadCompositeBlock parentCompositeBlock, int drawingReason, SolutionSetting solutionSetting) {
        // Unlike drawCadPlanDetail, the points are converted with the host world-space matrix that
        // the plan detail entity supplies, and a new node is built each time without looking for
        // existing ones.
        Matrix4f itemTransform = planDetailEntity.getPlanDetailHostWorldSpaceForCad((TransformableEntity) planDetailEntity.getParentForDetail());
        Point3f localStart = getStartPoint3f();
        Point3f localEnd = getEndPoint3f();
        Point3f worldStart = MathUtilities.convertSpaces(localStart, itemTransform);
        Point3f worldEnd = MathUtilities.convertSpaces(localEnd, itemTransform);
        // The node is not kept here; the container and parent block are passed to its constructor.
        new IceCadLineNode(cadNodeContainer, parentCompositeBlock, worldStart, worldEnd);
        super.drawChildrenIceCadPlanDetail(cadNodeContainer, planDetailEntity, parentCompositeBlock, drawingReason, solutionSetting);
    }


    /** @see net.lanmerex.icelib.main.TransformableEntity#destroyCad():void */
    @Override
    public void destroyCad() {
        // The delegate exists only after a first dirty IceCad draw, hence the null check; it is
        // kept so the next dirty draw reuses it.
        if (iceCadILineDelegate != null) {
            iceCadILineDelegate.destroyCad();
        }
        super.destroyCad();
    }

    /*
     * (non-Javadoc)
     * @see net.lanmerex.icelib.main.TransformableEntity#finalDestroyCad()
     */
    @Override
    public void finalDestroyCad() {
        if (iceCadILineDelegate != null) {
            iceCadILineDelegate.finalDestroyCad();
            // Dropping the delegate makes the next IceCad draw build a new one with a freshly
            // looked-up layer.
            iceCadILineDelegate = null;
        }
        super.finalDestroyCad();
    }

}
