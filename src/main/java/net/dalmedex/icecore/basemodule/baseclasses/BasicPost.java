/*
 * Defines a post entity in the panel system. It is drawn in plan as a small filled square, in
 * elevation under certain intersection conditions, and in 3D through a proxy path with
 * level-of-detail switching. Its height is read from the "Panel_Height_Indicator" attribute in
 * calculateDimensions. When the option is refreshed, validateIndicators writes Z back into that
 * attribute, or, where a subclass allows it, snaps it to the closest height found among the type's
 * options through a static cache. Several decisions depend on the nearest
 * GeneralIntersectionInterface ancestor. Marking a post modified also flags an unmodified
 * BasicPostSegment parent.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DElevationNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPostSegment;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class BasicPost extends TransformableTriggerUser {

    /**
     * The flag starts true and is read and written here only through isUsed and setUsed.
     */
    boolean isUsed = true;

    /**
     * The plan-view marker is created on the first draw2DShape and reused by later draws.
     * destroy2DAsset clears it, so the next draw builds a new one.
     */
    protected Ice2DShapeNode shape2DNode = null;

    /**
     * These are the legacy elevation nodes: node2 is the front rectangle and node3 is the same
     * rectangle turned 90 degrees about Y. destroy2DElevation detaches and clears both.
     */
    private Ice2DShapeNode node2 = null;
    private Ice2DShapeNode node3 = null;

    /**
     * The cache is keyed by (type id, attribute key) and filled on first lookup. Because it is
     * static, it is shared by all posts, and nothing here clears it.
     */
    private static HashMap<Pair<String, String>, List<String>> optionAttributeValueMap = new HashMap<Pair<String, String>, List<String>>();

    public BasicPost(String id, TypeObject to, OptionObject oo) {
        super(id, to, oo);
        //  Posts cannot be moved in 2D.
        setMove2DAllowed(false);
        // Named scales and points are registered before any calculate pass updates them by name.
        setupNamedScales();
        setupNamedPoints();
    }

    public Object clone() {
        return buildClone(new BasicPost(getId(), getCurrentType(), getCurrentOption()));
    }

    public BasicPost buildClone(BasicPost mid) {
        super.buildClone(mid);
        return mid;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    /**************************  2D Shape  **************************************
     * This is for the dot that shows for the location of posts
     */
    protected boolean isEndTrim() {
        // The type id is compared exactly, so only "Basic_End_Trim_Type" counts as an end trim.
        return getCurrentType().getId().equals("Basic_End_Trim_Type");
    }

    protected void draw2DShape(Ice2DContainer cadNode) {
        // The first draw builds the node from the current world matrix and rectangle. Later draws
        // update the shape and matrix in place, and re-add the node only if cutFromTree2D detached
        // it.
        if (shape2DNode == null) {
            shape2DNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), get2DShapeRect());
            cadNode.add(shape2DNode);
        } else {
            shape2DNode.setShape(get2DShapeRect());
            shape2DNode.setWorldSpaceMatrix( getEntWorldSpaceMatrix());
            if (shape2DNode.getParent() == null) {
                cadNode.add(shape2DNode);
            }
        }

        // Selectability and fill colour are reapplied on every draw, for both new and reused
        // nodes.
        shape2DNode.setSelectable(true);
        shape2DNode.setFillColor(get2DShapeColor());
    }

    private Color get2DShapeColor() {
        return new Color( 95, 145, 145 );
    }

    public void cutFromTree2D() {
        super.cutFromTree2D();

        if (shape2DNode != null) {
            // This only detaches the node and keeps the reference, so draw2DShape can reattach it;
            // destroy2DAsset is what drops it.
            shape2DNode.removeFromParent();
        }
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        shape2DNode = null;
    }

    protected Rectangle2D get2DShapeRect() {
        // An end trim's square starts at x = 0, spanning 0 to 1.25 in X and -1.25 to 1.25 in Y.
        // Other posts get a 2.5 by 2.5 square centred on the origin.
        if( isEndTrim() ){
            return new Rectangle2D.Float( 0.0f, -1.25f, 1.25f, 2.5f );
        }
        return new Rectangle2D.Float( -1.25f, -1.25f, 2.5f, 2.5f );
    }
    /*** End 2D Shape **************************************************************/

    /*************** Start CutList/Solution stuff **************************************************************/
    @Override
    public void addToCutSolution(Vector cutLines, Vector cutPoints, Solution currentSolution, boolean buildLabels) {
    }

    /*************** End CutList/Solution stuff **************************************************************/
	/*----------------------------------Start of 2D Elevation stuff.---------------------------------------------*/

    /**
     * In order to calculate whether the 2D SVG needs to be rendered during solve()
     *
     * @return whether we need to draw the SVG
     */
    protected boolean shouldDraw2DElevation() {
        //Standard
        boolean shouldDraw = false;
        Point3f basePointInWordSpace = getBasePointWorldSpace();
        // The conditions are tested left to right, so the cast to BasicIntersection runs only
        // after the null, height and type checks pass. For example, a type-1 intersection, or a
        // base point at Z = 3.0, returns false without reaching the cast.
        GeneralIntersectionInterface intersection = getParentIntersection();
        //We need to draw elevations of post below Z = 2.0 when there are 90 or 180 deg at right angle (left handed et. all 90 don't)
        if( (intersection != null) &&
                basePointInWordSpace.z <= 2.0f &&
                intersection.getIntersectionType() > 1 &&
                ((BasicIntersection)intersection).is90or180DegreeIntersecion() ){
            shouldDraw = true;
        }
        return shouldDraw;
    }


    public void draw2DElevation(int offset, Ice2DContainer elevationNode, boolean isSnappedToTarget,
                                SolutionSetting sol) {

        if (shouldDraw2DElevation()) {
            // The rectangle height depends on which wall set the elevation shows;
            // getHeightForElevation picks it.
            float endTrimRectHeight = getHeightForElevation(elevationNode);

            // Both rectangles are X wide, centred on the post in X, and run from 0 up to the
            // elevation height. They differ only in the matrix they are drawn with.
            Rectangle2D.Float rect = new Rectangle2D.Float(0 - getXDimension() / 2, 0,
                    getXDimension(), endTrimRectHeight);

            Rectangle2D.Float rectOnSide = new Rectangle2D.Float(0 - getXDimension() / 2, 0,
                    getXDimension(), endTrimRectHeight);


            Matrix4f matrix = new Matrix4f();
            matrix.setIdentity();

            // The world-space matrix is applied first, then the SVG elevation transform. matrix1
            // then appends a quarter turn about Y, so the side face appears in the same elevation.
            matrix.mul(getEntWorldSpaceMatrix());
            matrix.mul(getEntitySVGElevationTransformMatrix());

            Matrix4f matrix1 = new Matrix4f(matrix);
            Matrix4f rotMat = new Matrix4f();
            rotMat.setIdentity();
            rotMat.rotY((float) Math.PI / 2.0f);
            matrix1.mul(rotMat);


           // With the new elevation system or 3D elevation, drawing is handed to the superclass
           // and the legacy nodes are not built.
           if (ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) {
               super.draw2DElevation(offset, elevationNode, isSnappedToTarget, sol);
           } else {
               //Legacy elevation system
               node2 = new Ice2DShapeNode("Center Mount Elevation Tiles",
                       this, matrix, rect);
               node2.setUnSelectedVisible(true);
               node2.setStroke(1.5f);
               node2.setSelectable(false);
               node2.setColor(Color.GRAY);
               node2.setFillColor(Color.GRAY);
               node2.setPseudoMoveable(true);
               // Each node is added straight to the elevation container and kept in a field, so
               // destroy2DElevation can detach it later.
               elevationNode.add(node2);


               node3 = new Ice2DShapeNode("Center Mount Elevation Tiles",
                       this, matrix1, rectOnSide);
               node3.setUnSelectedVisible(true);
               node3.setStroke(1.5f);
               node3.setSelectable(false);
               node3.setColor(Color.GRAY);
               node3.setFillColor(Color.GRAY);
               node3.setPseudoMoveable(true);
               elevationNode.add(node3);
           }
        }

    }

    private float getHeightForElevation(Ice2DContainer elevationNode) {
        float endTrimRectHeight = 0;
        GeneralIntersectionInterface intersection = getParentIntersection();
        // A post outside any intersection is also treated like the single-arm case.
        if (intersection == null || intersection.getIntersectionType() == 1) {
            //Single arm don't scale
            endTrimRectHeight = getHeight();
        } else {

            // For multi-arm intersections, the height comes from the segment of the first arm
            // whose wall set equals the BasicILine this elevation details. For example, with arms
            // whose segments are 42 and 65 tall, an elevation of the 42 arm's wall set draws a
            // 42-tall rectangle. Any other case falls back to the post's own height.
            if (elevationNode != null &&
                    elevationNode instanceof Ice2DElevationNode) {

                TransformableEntity transformableEntity = ((Ice2DElevationNode) elevationNode).getEntity();
                if (transformableEntity != null && transformableEntity instanceof ElevationEntity) {
                    IceEntity parentForDetail = ((ElevationEntity) transformableEntity).getParentForDetail();
                    if (parentForDetail instanceof BasicILine) {
                        for (IntersectionArmInterface arm : intersection.getArmVector()) {
                            if (parentForDetail.equals(arm.getWallSet())) {
                                Segment targetSegment = arm.getSegment();
                                if (targetSegment != null) {
                                    return targetSegment.getHeight();
                                }
                            }
                        }
                    }
                }

                endTrimRectHeight = getHeight();
            } else {
                endTrimRectHeight = getHeight();
            }
        }
        return endTrimRectHeight;
    }

    @Override
    public void destroy2DElevation() {
        super.destroy2DElevation();
        // The legacy nodes are detached and cleared after the superclass removes its own elevation
        // assets.
        if (node2 != null) {
            node2.removeFromParent();
            this.node2 = null;
        }
        if (node3 != null) {
            node3.removeFromParent();
            this.node3 = null;
        }
    }

    /*---------------------------------- End of 2D Elevation stuff.---------------------------------------------*/

    protected void calculateDimensions() {
        super.calculateDimensions();

        // The attribute overrides the Z dimension the superclass computed. Its text must parse as
        // a float, or parseFloat throws. For example, "42.0" sets Z to 42.
        Attribute heightAttr = getAttributeObject("Panel_Height_Indicator");
        if (heightAttr != null) {
            setZDimension(Float.parseFloat(heightAttr.getValueAsString()));
        }
    }

    protected void setupNamedPoints() {
        addNamedPoint("SVG_IP", new Point3f());
        addNamedPoint("ASE_IP", new Point3f());
        addNamedPoint("CAD_IP", new Point3f());
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();

        // All three points lie on the -X face: SVG_IP at +Y/2, and ASE_IP and CAD_IP at -Y/2. For
        // X = 2 and Y = 3, SVG_IP is (-1, 1.5, 0) and the other two are (-1, -1.5, 0). Values are
        // copied with set, so the registered instances stay the same.
        Point3f p = new Point3f(-getXDimension() / 2, getYDimension() / 2, 0);
        getNamedPointLocal("SVG_IP").set(p);

        p = new Point3f(-getXDimension() / 2, -getYDimension() / 2, 0);
        getNamedPointLocal("ASE_IP").set(p);

        p = new Point3f(-getXDimension() / 2, -getYDimension() / 2, 0);
        getNamedPointLocal("CAD_IP").set(p);
    }

    protected void setupNamedScales() {
        addNamedScale("ASE_length_scale", new Vector3f());
        addNamedScale("CAD_scale", new Vector3f());
        addNamedScale("SVG_scale", new Vector3f());
    }


    protected void calculateNamedScales() {
        super.calculateNamedScales();

        // All three scales are reset to (1, 1, 1) on every pass, whatever the dimensions.
        Vector3f v3 = new Vector3f(1, 1, 1);
        getNamedScaleLocal("ASE_length_scale").set(v3);
        v3 = new Vector3f(1, 1, 1);
        getNamedScaleLocal("CAD_scale").set(v3);
        v3 = new Vector3f(1, 1, 1);
        getNamedScaleLocal("SVG_scale").set(v3);
    }

    protected void calculateGeometricCenter() {
        // The center sits at mid-height on the post axis. For example, Z = 60 gives (0, 0, 30).
        setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() * .5f));
    }

    public void solve() {
        // The option refresh (which validates indicators first) and the child type check run only
        // when the post is modified, and before the base solve.
        if (isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }

        super.solve();
    }


    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (modified) {
            //Since we have a post segment approach we will use the
            //modified trigger to modify the segment
            //Only when it is not in modification mode
            EntityObject parent = getParentEntity();
            // A parent segment that is already modified is skipped, so its setModified is not
            // called again from here.
            if (parent instanceof BasicPostSegment && !parent.isModified()) {
                parent.setModified(modified);
            }
        }
    }

    public void modifyCurrentOption() {
        // Indicators are validated first, so the superclass option update sees a height attribute
        // that matches the current Z.
        validateIndicators();
        super.modifyCurrentOption();
    }

    protected boolean canMatchToClosestOptionHeightIndicator() {
        // Base posts never snap to option heights. A subclass that returns true switches
        // validateIndicators over to matchHeightIndicator.
        return false;
    }

    protected void validateIndicators() {
        if (canMatchToClosestOptionHeightIndicator()) {
            // Snapping uses the current type id and Z. The other branch writes Z as text; for
            // example, 42.0f becomes "42.0".
            matchHeightIndicator(getCurrentType().getId(), getZDimension());
        } else {
            //Make sure the attribute value matches the true dimensions.
            modifyAttributeValue("Panel_Height_Indicator", getZDimension() + "");
        }
    }

    public void applyHeightIndicator(float currentZDim) {
        // Float.toString formats the height; for example, 36f becomes "36.0".
        String indicatorValue = Float.toString(currentZDim);
        applyChangesForAttribute("Panel_Height_Indicator", indicatorValue);
    }

    protected boolean isOneWayPost() {

        GeneralIntersectionInterface intersection = getParentIntersection();
        boolean oneWay = false;

        // A post counts as one-way only when its nearest intersection reports type 1. No
        // intersection gives false.
        if (intersection != null) {
            int intersectionType = intersection.getIntersectionType();
            if (intersectionType == 1) {
                oneWay = true;
            }
        }

        return oneWay;
    }

    protected boolean isTwoWayPost() {

        GeneralIntersectionInterface intersection = getParentIntersection();
        boolean twoWay = false;

        // The same ancestor lookup as isOneWayPost, matching type 2 instead.
        if (intersection != null) {
            int intersectionType = intersection.getIntersectionType();
            if (intersectionType == 2) {
                twoWay = true;
            }
        }

        return twoWay;
    }

    protected GeneralIntersectionInterface getParentIntersection() {
        EntityObject parent = getParentEntity();
        // The walk returns the nearest ancestor implementing GeneralIntersectionInterface, or null
        // when the chain ends. Callers that cast to BasicIntersection rely on that ancestor's
        // class.
        while (parent != null) {
            if (parent instanceof GeneralIntersectionInterface) {
                return (GeneralIntersectionInterface) parent;
            }
            parent = parent.getParentEntity();
        }
        return null;
    }

    public void setHiLoAttribute() {

    }

    public boolean is3DInteractive() {
        return false;
    }

    public void stopMove2D(Solution sol) {
        // The post is deselected, marked modified (which also flags a BasicPostSegment parent),
        // and then solved immediately, so the end of a 2D move takes effect at once.
        setSelected(false, sol);
        setModified(true);
        solve();
    }

    protected Vector<Segment> getSortedSegmentsByHeight()
    {
        Vector<Segment> sortedSegments = null;
        // The cast expects the ancestor to be a BasicIntersection. The result is null when no
        // intersection exists.
        BasicIntersection intersection = (BasicIntersection)getParentIntersection();
        if( intersection != null ){
            sortedSegments = intersection.getSortedSegmentByHeight();
        }
        return sortedSegments;
    }

    public void setHiLoAttributeForEndTrim() {

    }

    public void draw3DForProxyEntity(org.xith3d.scenegraph.Group linesGroup, int layerBit) {
        // When draw3D() is false, nothing is built for this post, but its children are still drawn
        // at the end.
        if (!draw3D()) {
        } else {
            setNotDirty(layerBit);
            TransformGroup transformGroup = new TransformGroup();
            Transform3D rotationTransform = new Transform3D();
            // The transform chain is the view matrix, then the world matrix, then the ASE
            // transform, in that order.
            Matrix4f cropMatrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f m4f = new Matrix4f();
            m4f.setIdentity();
            m4f.mul(cropMatrix);
            m4f.mul(getEntWorldSpaceMatrix());
            new Transform3D().set((Matrix4f) m4f.clone());

            m4f.mul(getEntityASETransformMatrix());
            rotationTransform.set(m4f);
            transformGroup.setTransform(rotationTransform);

            IceBranchGroup lodBranch = new IceBranchGroup(this);

            Group model3d = null;
            try {
                // A failure here is logged and model3d stays null, and the shape check below then
                // sees no shapes.
                model3d = get3DModel();
            } catch (Exception ex) {
                System.out.println("Automatically Generated Exception Log(BasicPost.java,479)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
            // With no shapes and at most two auto LODs, materials are applied but nothing is added
            // to linesGroup.
            if ((!Utility3D.hasShape3D(model3d)) && (currentOption.getAutoLods().length <= 2)) {
                //The 3D model did not have any shapes have same behavior
                applyMaterialsTo3DModel(model3d);
            }  else {
                Switch childSwitch = new Switch();
                childSwitch.setName("GLODS");
                if (use3DLOD()) {
                    applyMaterialsTo3DModel(model3d);

                    // The base model is included only when the option has no data LODs. With three
                    // auto LODs and no data LODs, the switch holds the model plus three LOD
                    // copies, and index 2 is selected.
                    if (!currentOption.hasDataLODS()) {
                        childSwitch.addChild(model3d);
                    }

                    Group[] lods = currentOption.getAutoLods();
                    for (Group lod : lods) {
                        // Each LOD is a shared copy with node names and appearances cloned, so
                        // material changes do not reach the option's own LOD groups.
                        Group lodClone = (Group) lod.sharedCopy();
                        Utility3D.copyNodeNames(lod, lodClone);
                        Utility3D.traverseCloneApps(lodClone);
                        applyMaterialsTo3DModel(lodClone);
                        childSwitch.addChild(lodClone);
                    }

                    childSwitch.setWhichChild(currentOption.getAutoLods().length - 1);
                } else {

                    applyMaterialsTo3DModel(model3d);
                    childSwitch.addChild(model3d);

                    // Without LOD, only the model is added and it is shown at index 0.
                    childSwitch.setWhichChild(0);
                }
                transformGroup.addChild(childSwitch);

                // Index 0 is an empty group and index 1 is the post, so visibility can be toggled
                // by index without rebuilding the branch.
                Switch visibilitySwitch = new Switch();
                Group nullNode = new Group();
                visibilitySwitch.addChild(nullNode);
                visibilitySwitch.addChild(transformGroup);
                visibilitySwitch.setWhichChild(1);

                lodBranch.addChild(visibilitySwitch);
                Utility3D.traverseSetShapeNames(lodBranch, null, "Frame");
                linesGroup.addChild(lodBranch);
            }
        }
        // Children are drawn whether or not this post built its own geometry.
        drawChildren3DForProxyEntity(linesGroup, layerBit);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Panels";
    }

    public int getNumOfProritiesNeedToCheckToShowWarning252() {
        return 1;
    }

    /**
     * @return A String that encapsulates the Post Height and whether we are high or low.
     */
    public String getPostConfigurationVisibleAttributeValue() {
        return null;
    }

    /**
     * @return A String that encapsulates the Post Height and whether we are high or low.
     */
    public String getPostConfigurationAttributeValue() {
        return null;
    }

    //This refers to a post extension.
    public String getPostExtensionVisibleAttributeValue() {
        return null;
    }

    //This refers to a post extension.
    public String getPostExtensionAttributeValue() {
        return null;
    }

    /**
     * @return A String used for a related iLine description.  This will be used so
     *         that we can match up an iLine up.
     */
    public String findIlineDescription() {
        return "";
    }


    /******************************** Matching Indicator Code ***********************************/
    protected float getHeightIndicatorTolerant() {
        // The tolerance of 0.1 is the largest gap accepted between a height and an option's
        // indicator value.
        return 0.1f;
    }


    /**
     * Matches the height to the closest height indicator value of the given post type,
     * within the height tolerance, and applies it.
     *
     * @param type the searched post type.
     * @param height the current height.
     * @return the matched height, or the passed in height when nothing matched.
     */
    public float matchHeightIndicator(String type, float height) {

        float returnHeight = height;
        // If no option value lies within tolerance, the current height itself is written as the
        // indicator. For example, with options "36" and "42", a height of 41.95 applies "42" and
        // returns 42.0, while a height of 41.5 applies "41.5" and returns 41.5.
        String indicatorValue = getMatchedAttributeValue(type, "Panel_Height_Indicator", height, getHeightIndicatorTolerant());
        if (indicatorValue != null) {
            applyChangesForAttribute("Panel_Height_Indicator", indicatorValue);
            returnHeight = Float.valueOf(indicatorValue);
        } else {
            applyHeightIndicator(height);
        }

        return returnHeight;
    }

    public static List<String> getDistinctAttributeValuesFromPossibleOptions(String typeId, String attributeKey) {
        Pair<String, String> searchKey = new Pair<String, String>(typeId, attributeKey);
        List<String> valueList = optionAttributeValueMap.get(searchKey);
        // An unknown type id leaves the list null without caching it, so the lookup is retried on
        // the next call. A found type's result is stored even if it is empty.
        if (valueList == null) {
            TypeObject type = Solution.typeObjectByName(typeId);
            if (type != null) {
                valueList = type.getDistinctAttributeValueAsStringFromPossibleOption(attributeKey);
                optionAttributeValueMap.put(searchKey, valueList);
            }
        }
        return valueList;
    }

    public static String getMatchedAttributeValue(String typeId, String attributeKey, float value, float tolerance) {
        List<String> attributeValueList = getDistinctAttributeValuesFromPossibleOptions(typeId, attributeKey);
        String matchedAttributeValue = null;
        if (attributeValueList != null) {
            // epsilon starts at the tolerance and shrinks to each closer candidate, so the closest
            // value strictly inside the tolerance wins, and ties keep the earlier value.
            // Non-numeric values become Float.MAX_VALUE, which lies far outside the tolerance of
            // ordinary heights.
            float epsilon = tolerance;
            for (String aValueList : attributeValueList) {
                float candidate;
                try {
                    candidate = Float.valueOf(aValueList);
                } catch (NumberFormatException ex) {
                    candidate = Float.MAX_VALUE;
                }
                float deltaCandidate = Math.abs(candidate - value);
                if (deltaCandidate < epsilon) {
                    epsilon = deltaCandidate;
                    matchedAttributeValue = aValueList;
                }
            }
        }
        return matchedAttributeValue;
    }

    /******************************** Matching Code End ***********************************/

   public boolean shouldBeComparedForStock() {
        return false;
    }

}
