package net.dalmedex.catalogs.cableSystem.circuiting;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

/**
 * Paints the circuit text of an entity in 2D and CAD, keeping a single reusable node per output.
 */
public class CircuitPainter
{
    //===========================================================================================================
    //    STATIC SETTINGS
    //===========================================================================================================

    public static final String UNKNOWN_CIRCUIT = "?";
    public static final String DELIMITER = "*";

    //===========================================================================================================
    //    MEMBERS
    //===========================================================================================================

    private TransformableEntity entity;
    private Ice2DMultipleTextNode circuitNode2D;
    private boolean circuitsDirty2D;

    private IceCadMTextNode circuitNodeCad; // current CAD node
    private boolean circuitsDirtyCad;       // shared by both CAD nodes
    private ICadMTextNode circuitNodeOldCad; // legacy CAD node

    //===========================================================================================================
    //    CONSTRUCTORS
    //===========================================================================================================


    public CircuitPainter (TransformableEntity entity)
    {
        // Every draw and matrix call dereferences the entity, so it must not be null.
        this.entity = entity;
    }

    private boolean shouldPaintCircuits ()
    {
        // circuit painting is currently disabled
        return false;
    }

    //===========================================================================================================
    //    2D
    //===========================================================================================================

    /**
     * Call this from paint, dirty takes care of the rest
     * todo turn this into an annotation/area style system
     */
    public void draw2D (int dirtyType, Ice2DContainer container, String text, float rotationOffset, float fabricHalfWidth)
    {

        if (circuitsDirty2D || entity.isDirty (dirtyType))
        {
            circuitsDirty2D = false;
            if (text == null || !shouldPaintCircuits ())
            {
                // remove from parent and get rid of 2D nodes via dirty mechanism
                cutFromTree2D ();
                destroy2DAsset ();
                return;
            }
            // must create item
            if (circuitNode2D == null)
            {
                circuitNode2D = new Ice2DMultipleTextNode (getLayerName (), entity, getCircuitMatrix (rotationOffset), text, Color.BLUE);
                circuitNode2D.setFont (new Font ("Arial", Font.PLAIN, 4));
            } else
            {
                // it exists, we can simply reuse it
                circuitNode2D.setText (text);
                circuitNode2D.setWorldSpaceMatrix (getCircuitMatrix (rotationOffset));
            }

            // the circuit text is centered
            circuitNode2D.setInsertPoint (new Point3f (0, -fabricHalfWidth, 0));
            circuitNode2D.setCentered (true);

            // add to the container only if not already there
            if (!container.containsNode (circuitNode2D))
            {
                container.add (circuitNode2D);
            }

        }
    }

    //===========================================================================================================
    //    CADdotNET
    //===========================================================================================================

    public void drawIceCadDotNet (int dirtyType, IceCadNodeContainer icadContainer, String text, float rotationOffset, float fabricHalfWidth)
    {
        if (circuitsDirtyCad || entity.isDirty (dirtyType))
        {
            // Clearing before the null-text check means a null text is handled once per dirty pass
            // rather than on every paint. This flag is shared with drawCad, so whichever CAD path
            // runs first after setDirty consumes it, and the other redraws only if the entity
            // itself is dirty.
            circuitsDirtyCad = false;
            if (text == null || !shouldPaintCircuits ())
            {
                // erase and drop the CAD node
                if (circuitNodeCad != null)
                {
                    circuitNodeCad.erase();
                    circuitNodeCad = null;
                }
                return;
            }
            // shift point by half width, and then get matrix, transform
            Point3f p = new Point3f (0, -fabricHalfWidth, 0);
            // Transforming in place turns the local offset into a world position, because the CAD
            // node takes a world point plus a separate rotation instead of a matrix.
            getCircuitMatrix (rotationOffset).transform (p);
            // This is the same angle getCircuitMatrix builds, so the text direction matches the
            // offset direction.
            float rotation = MathUtilities.normalizeRotation(rotationOffset + entity.getRotationWorldSpace());
            float textHeight = 3f;

            // must create item
            if (circuitNodeCad == null)
            {
                // most parameters can be set on creation
                circuitNodeCad = new IceCadMTextNode(icadContainer, icadContainer.getLayer("ICE Electrical"), text, textHeight, rotation, p, 0.0f, CadTextAlignment.BOTTOM_CENTER);
            } else
            {
                // it exists, we can simply reuse it
                circuitNodeCad.setText(text);
                circuitNodeCad.setPosition(p);
                circuitNodeCad.setTextHeight(textHeight);
                circuitNodeCad.setRotation(rotation);
            }
        }

    }

    //===========================================================================================================
    //    CAD OLD
    //===========================================================================================================

    /**
     * Call this from paint, dirty takes care of the rest todo turn this into an annotation/drawTool/RenderNode
     */
    public void drawCad (ICadTreeNode n, int dirtyType, String text, float rotationOffset, float fabricHalfWidth)
    {
        //fixme do for only fabric? And only when there's a fabric drawing, and only when there's circuiting operation present in the group or its descendents?
        if (circuitsDirtyCad || entity.isDirty (dirtyType))
        {
            // This clears the same flag drawIceCadDotNet uses, so after setDirty only the first of
            // the two CAD draws is forced.
            circuitsDirtyCad = false;
            if (text == null || !shouldPaintCircuits ())
            {
                // schedule the old CAD node for destruction and drop it
                if (circuitNodeOldCad != null)
                {
                    circuitNodeOldCad.setScheduledAction (1);
                    circuitNodeOldCad = null;
                }
                return;
            }
            // shift point by half width, and then get matrix, transform
            Point3f p = new Point3f (0, -fabricHalfWidth, 0);
            getCircuitMatrix (rotationOffset).transform (p);
            float rotation = MathUtilities.normalizeRotation(rotationOffset + entity.getRotationWorldSpace());
            float textHeight = 3f;
            // must create item

            ICadLayerTreeNode layerG = n.getRootNode ().getIceLayerNode (getLayerName ());

            if (circuitNodeOldCad == null)
            {
                // most parameters can be set on creation
                circuitNodeOldCad = new ICadMTextNode (entity, text, p, 0.75f, 5, textHeight, 0.0f, rotation);
                // parent should come after all parameters are set, otherwise we're double calling stuff
                layerG.addChild (circuitNodeOldCad);
                circuitNodeOldCad.setScheduledAction (0);
            } else
            {
                // The entity's layer name can change between passes, so the existing node is moved
                // under the current layer before being updated.
                if (circuitNodeOldCad.getParent () != layerG)
                {
                    circuitNodeOldCad.removeFromParent ();
                    layerG.addChild (circuitNodeOldCad);
                }
                // it exists, we can simply reuse it
                circuitNodeOldCad.setText (text);
                circuitNodeOldCad.setIP (p);
                circuitNodeOldCad.setFontHeight (textHeight);
                circuitNodeOldCad.setRotation (rotation);
                circuitNodeOldCad.setScheduledAction (2);
            }
        }

    }

    private String getLayerName ()
    {
        return entity.getLayerName ();
    }

    //===========================================================================================================
    //    SHUTDOWN METHODS
    //===========================================================================================================

    public void finalDestroyCad()
    {
        // Unlike destroyCad, this drops the reference, so the next drawIceCadDotNet creates a new
        // node.
        if (circuitNodeCad != null)
        {
            circuitNodeCad.destroy();
            circuitNodeCad = null;
        }
    }

    public void destroyCad ()
    {
        if (circuitNodeOldCad != null)
        {
            circuitNodeOldCad.setScheduledAction (1);
            circuitNodeOldCad = null;
        }
        if (circuitNodeCad != null)
        {
            // The reference is kept, so a later drawIceCadDotNet updates this node through its
            // setters instead of creating a new one.
            circuitNodeCad.erase();
        }
    }

    public void cutFromTree2D ()
    {
        if (circuitNode2D != null)
        {
            circuitNode2D.removeFromParent ();
        }
    }

    public void destroy2DAsset ()
    {
        // other stuff in container attached to entity, simply let garbage collect it
        circuitNode2D = null;
    }

    private Matrix4f getCircuitMatrix (float rotationOffset)
    {
        // rotation is built in a separate matrix, so the entity's base rotation is not altered
        Matrix4f rotMatrix = new Matrix4f ();
        rotMatrix.setIdentity ();
        rotMatrix.rotZ (MathUtilities.normalizeRotation(entity.getRotationWorldSpace() + rotationOffset));
        Matrix4f transMatrix = new Matrix4f ();
        // A new Matrix4f is all zeros and setTranslation fills only the translation column, so the
        // identity is needed to keep a unit rotation part.
        transMatrix.setIdentity ();
        transMatrix.setTranslation (new Vector3f (entity.getBasePointWorldSpace ()));
        // This gives translation times rotation, so a point is rotated about the origin first and
        // then moved to the base point. With base (10, 20, 0), a total rotation of pi/2 radians
        // and fabricHalfWidth 2, the point (0, -2, 0) becomes (2, 0, 0) and then (12, 20, 0).
        transMatrix.mul (rotMatrix);
        return transMatrix;
    }


    //===========================================================================================================
    //    DIRTY
    //===========================================================================================================
    public void setDirty ()
    {
        // This forces the next call of each draw method to refresh even when the entity is not
        // dirty for the given type.
        circuitsDirty2D = true;
        circuitsDirtyCad = true;
    }
}
