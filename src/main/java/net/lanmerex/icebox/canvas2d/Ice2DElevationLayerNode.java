/*
 * Groups elevation nodes under a string layer id and paints them with per-child root matrices that
 * may include an unfolding transform. A child gets the unfolding matrix only when the nearest
 * Ice2DElevationNode at or above it in the tree has an entity carrying the unfoldable aspect. The
 * matrix itself comes from the closest entity with the unfolding aspect, found by walking up
 * entity parents from the child's own entity. Visibility is decided by the root node's layer node
 * with the same id, and equality also accepts a bare id string.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldableElevationAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldingElevationAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics2D;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DElevationLayerNode extends Ice2DNode {

    /**
     * Layer ids. BOX_DEBUG and BOX_DEBUG_LAYER hold the same text, so both name one layer.
     */
    public static final String EXTRUSIONS = "Elevation Extrusions";
    public static final String VERTICAL_EXTRUSIONS = "Vertical Extrusions";
    public static final String HORIZONTAL_EXTRUSIONS = "Horizontal Extrusions";
    public static final String BASE_EXTRUSIONS = "Base Extrusions";
    public static final String EXTRUSIONS_HIDDEN = "Elevation Extrusions Hidden";

    public static final String PVC_TRIM = "PVC Trim";
    public static final String FM_TILES = "Face Mount Elevation Tiles";
    public static final String CM_TILES = "Center Mount Elevation Tiles";
    public static final String INNER_CM_TILES = "Inner Center Mount Elevation Tiles";
    public static final String SUBILINE = "SubILine";
    public static final String SEGMENT = "Segment";
    public static final String DUPLEXES = "Elevation Duplexes";
    public static final String TRIM_RINGS = "Elevation Trim Rings";
    public static final String FACE_PLATES = "Elevation Face Plates";
    public static final String ASSEMBLIES = "Elevation Assemblies";
    public static final String DOOR_PATCH = "Elevation Door Patch";
    public static final String DOOR_HANDLE = "Elevation Door Handle";
    public static final String TAGS = "Elevation Tags";
    public static final String ELEVATION_SELECTION_LAYER = "Elevation Selection";
    public static final String ELEVATION_TOP_SELECTION_LAYER = "Elevation Top Selection";
    public static final String WARNING = "Warnings";
    public static final String ELECTRICAL = "Electrical";
    public static final String BOX_DEBUG = "Box Debug";
    public static final String UNKNOWN_LAYER = "Unknown";

    public static final String THREE_FORM_VERSA_PANELS = "3-Form Versa Panels";
    public static final String THREE_FORM_EDGES = "3-Form Edges";
    public static final String THREE_FORM_ASSEMBLIES = "3-Form Assemblies";
    public static final String THREE_FORM_PANELS = "3-Form Panels";
    public static final String THREE_FORM_RAIL_PANELS = "3-Form Rail Panels";
    public static final String THREE_FORM_HARDWARE = "3-Form Hardware";
    public static final String THREE_FORM_MOUNTING_HARDWARE = "3-Form Mounting Hardware";
    public static final String FIXED_LAYER = "Fixed";
    public static final String BOX_DEBUG_LAYER = "Box Debug";
    public static final String ARCH_LAYER = "Architectural";
    public static final String KNOLL = "Knoll";
    public static final String ALLSTEEL = "Allsteel";
    public static final String THREE_FORM_BOLT = "3-Form Bolt";

    public static final String GENERAL_ELECTRICAL = "General_Electrical";
    public static final String WORKSURFACES = "Worksurfaces";
    public static final String OVERHEADS = "Overheads";
    public static final String CONTROLLERS = "Controllers";
    public static final String DIMENSION = "Dimensions";
    public static final String PANEL_LAYER = "Panels";
    public static final String NAMED_POINTS = "Named Points";
    public static final String PRIORITY_EXTRUSIONS = "Priority Extrusion";
    public static final String MEDICAL = "Medical";

    public static final String LIGHT_WEIGHT_FACES = "Light_Weight_Faces";
    public static final String LIGHT_WEIGHT_FACE_HOST = "Light_Weight_Face_Host";

    public Ice2DElevationLayerNode(final String layerId) {
        super(layerId);

    }

    /**
     * The ordering comes from the layer definitions, keyed by this node's id.
     */
    public int getPosition() {
        return (IceElevationLayerDefinitions.getPosition(this.getLayerId()));
    }

    @Override
    public boolean equals(final Object o) {
        // Besides the superclass test, this is also true when o is a String equal to this layer
        // id, so a lookup by id can match the node.
        if (super.equals(o)) {
            return (true);
        }

        return (this.getLayerId().equals(o));
    }

    @Override
    public String toString() {

        return ("Elev Layer Node: " + this.getLayerId() + " " + super.toString());
    }

    /**
     * paints all the Elevation nodes in a single layer, taking into account whether they are unfoldable or unfolding nodes
     */
	@Override
    protected void paintChildren(final Graphics2D g, final Transform3D parentTransform, final Matrix4f concatonatedRootMatrix, final byte layer) {
        // Children that are not Ice2DNode are skipped. Each painted child receives the same parent
        // transform but its own root matrix, so unfolded and flat elevations can share one layer.
        for (Enumeration e = this.children(); e.hasMoreElements();) {
            Object obj = e.nextElement();
            if (obj instanceof Ice2DNode) {
                Ice2DNode node = (Ice2DNode) obj;
                node.paint(g, parentTransform, this.getElevationRootMatrix(node, concatonatedRootMatrix), layer);
            }
        }

    }
    
    

    /**
     * Gets the elevation root matrix of this layer node, based on its own root matrix.
     */
    @Override
    protected Matrix4f getConcatonatedRootMatrix(Ice2DNode node, Matrix4f rootMatrix) {
        // Both arguments are ignored: the result is this layer's own root matrix with this layer's
        // unfolding matrix applied, if it has one.
        return getElevationRootMatrix(this, getRootMatrix());
    }

    /**
     * Gets the elevation root matrix <b>ONLY</b> for the given node. This should be used on the child of an Elevation Layer Node in certain cases. This will get the unfoldable matrix
     * 
     * @param node the node whose unfolding matrix is applied
     * @param rootMatrix the matrix to concatenate the unfolding matrix onto
     * @return the concatenated matrix, or rootMatrix itself if the node's elevation is not unfolding
     */
    public Matrix4f getElevationRootMatrix(Ice2DNode node, Matrix4f rootMatrix) {
        // The root matrix is copied before multiplying, so the caller's matrix is left unchanged.
        // Without an unfolding matrix the same instance is returned, so changing the result would
        // change the argument.
        Matrix4f unfoldingMatrix = getElevationUnfoldingMatrix(node);
        if (unfoldingMatrix != null) {
            Matrix4f tempMatrix = new Matrix4f(rootMatrix);
            tempMatrix.mul(unfoldingMatrix);
            return tempMatrix;
        } else {
            return rootMatrix;
        }
    }

    /**
     * @return If the given node's elevation is unfoldable, the unfolding matrix of the nearest unfolding entity, else null
     */
    private Matrix4f getElevationUnfoldingMatrix(Ice2DNode node) {
        // Stays false unless an elevation node with the unfoldable aspect is found; false means no
        // unfolding applies.
        boolean seenUnfoldableAspect = false;
        
        // start at the node itself or an ancestor that is an Ice2DElevationNode and determine if elevation is unfoldable or not
        
        Ice2DElevationNode elevationNode = null;
        TreeNode tmpTreeNode = node;
        // Walks parents starting with the node itself and stops at the first Ice2DElevationNode.
        // Reaching the tree root leaves elevationNode null.
        while (tmpTreeNode != null) {
            if (tmpTreeNode instanceof Ice2DElevationNode) {
                elevationNode = (Ice2DElevationNode)tmpTreeNode;
                break;
            } else {
                tmpTreeNode = tmpTreeNode.getParent();
            }
        }
        
        // Only an IceEntity is asked for the unfoldable aspect; any other entity type counts as
        // not unfoldable.
        if (elevationNode != null && elevationNode.getEntity() instanceof IceEntity) {
            seenUnfoldableAspect = elevationNode.getEntity().findAspect(IceUnfoldableElevationAspect.class)  != null;
        } 

        if (seenUnfoldableAspect) {
            // The unfolding search starts from the child's own entity, not the elevation node's,
            // and climbs through IceNodeAspect parents. The first entity with an unfolding aspect
            // supplies the matrix, and a null parent ends the search with null.
            Paintable nodeEntity = node.getEntity();
        if (nodeEntity instanceof IceEntity) {
                IceEntity iceEntity = (IceEntity) nodeEntity;
                while (iceEntity != null) {
                    IceUnfoldingElevationAspect unfoldingAspect = iceEntity.findAspect(IceUnfoldingElevationAspect.class);
                    if (unfoldingAspect != null) {
                        return unfoldingAspect.getUnfoldingMatrix();
                    } else {
                        iceEntity = iceEntity.getAspect(IceNodeAspect.class).getParent();
                    }
                }
            }
        }
        return null;
    }

    public boolean shouldDraw() {
        // A node without a layer id is always drawn.
        if (layerId == null) {
            return true;
        }
        boolean draw = true;
        Ice2DRootNode root = getRootNode();
        if (root != null) {
            // Only direct children of the root that are Ice2DLayerNode are compared. The first one
            // with a matching id decides, and no match or no root node means the layer draws.
            for (Object tempNode : root.getChildVector()) {
                if (tempNode instanceof Ice2DLayerNode) {
                    Ice2DLayerNode layer = (Ice2DLayerNode) tempNode;
                    if (layer.getLayerId().equals(this.layerId)) {
                        return layer.isVisible();
                    }
                }
            }
        }
        return draw;
    }

}
