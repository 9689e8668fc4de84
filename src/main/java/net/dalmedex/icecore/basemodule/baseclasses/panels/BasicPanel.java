/*
 * Models a panel as a transformable container whose direct children are a physical frame and side
 * groups keyed by side -1 (center), 0 (side A) and 1 (side B), each side group holding a tile
 * group. Its size comes from the parent panel segment plus the enclosing segment's module offset,
 * and its named points and scale are derived from those dimensions. After an option change, frame
 * extrusions and tiles are resized, checked, repaired and deduplicated once for each side group
 * that exists, and the frame is kept as the first child. Solving first moves queued tiles between
 * the side groups and the center group, then solves the frame before the other children. At the
 * end of solving, attribute values from pre-existing children are copied onto children that a
 * newly preconfigured option added.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.warnings.WarningReason0180;
import net.lanmerex.icelib.warnings.WarningReason0251;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.innerstorage.InnerStorageContainer;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.SideGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

/**
 * Basic Panel container object
 */
public class BasicPanel extends TransformableTriggerUser implements PanelInterface {
    /**
     * Receives errors caught while moving queued tiles and while collecting the tiles of one side.
     */
    private static Logger logger = Logger.getLogger(BasicPanel.class);

    /**
     * Set whenever a dimension setter reports a real change, cleared once frame children are
     * recalculated after an option change, and forced to true on clones.
     */
    private boolean isResized = false;
    /**
     * Label nodes for the center elevation view; drawSideLabel replaces both of them each time it
     * runs.
     */
    private Ice2DTextNode sideATextNode;
    private Ice2DTextNode sideBTextNode;
    /**
     * Backs getId and setId; only setId writes it.
     */
    private String id;
    /**
     * Saved to and read from XML under "isIntegrated" and copied onto clones.
     */
    private boolean isIntegrated = false;
    /**
     * Pending tile moves; adding to one queue clears the other, so at most one direction is
     * pending when moveTile drains them at the start of solve.
     */
    private ArrayList<BasicTile> tileListMovingToCenter = new ArrayList<>();
    private ArrayList<BasicTile> tileListMovingToSide = new ArrayList<>();
    /**
     * Snapshot taken in modifyCurrentOption of the typeable descendants that are not under a
     * catalog option; validatePreconfigChildren consumes it and sets it back to null.
     */
    private List<TypeableEntity> btsChildren = null;
    /**
     * Snapshot of the catalog-option children and their descendants, paired with btsChildren and
     * cleared at the same point.
     */
    private List<TypeableEntity> panelChildren = null;
    /**
     * Preconfigured state recorded before an option change, so validatePreconfigChildren can tell
     * whether that change switched preconfiguration on or off.
     */
    private boolean wasPreconfigured = false;

    /**
     * Named points and the scale are registered here with placeholder values, because
     * calculateNamedPoints and calculateNamedScales only update existing entries in place through
     * getNamedPointLocal and getNamedScaleLocal.
     */
    public BasicPanel(String inId, TypeObject inType, OptionObject inRules) {
        super(inId, inType, inRules);
        setupNamedPoints();
        setupNamedScales();
    }

    /**
     * Intentionally empty; the array passed in is left unchanged.
     */
    public void getExtremePoints(float[] io_extremePoints) {
    }

    /**
     * Walks the side group's sorted tiles and returns the first one whose tile index equals
     * tileIndex; it returns null when the side group, its tile group or a matching tile is absent.
     */
    public TileInterface getTile(int side, int tileIndex) {
        TileInterface tile = null;
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            TileGroupInterface tileGroup = sideGroup.getTileGroup();
            if (tileGroup != null) {
                TileInterface[] tileList = tileGroup.getSortedTiles();
                for (TileInterface tileInterface : tileList) {
                    if (tileInterface.getTileIndex() == tileIndex) {
                        tile = tileInterface;
                        break;
                    }
                }
            }
        }
        return tile;
    }

    /**
     * Registers fourteen points at the origin; their real coordinates are filled in by
     * calculateNamedPoints.
     */
    protected void setupNamedPoints() {
        addNamedPoint("P1", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P2", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P3", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P4", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P5", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P6", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P7", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P8", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P9", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P10", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P11", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P12", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("ASE_IP", new Point3f(0.0f, 0.0f, 0.0f));
        addNamedPoint("P7_FLOOR", new Point3f(0.0f, 0.0f, 0.0f));
    }

    /**
     * Starts at unit scale until calculateNamedScales overwrites it.
     */
    private void setupNamedScales() {
        addNamedScale("ASE_scale", new Vector3f(1.0f, 1.0f, 1.0f));
    }

    /**
     * Scales to full width, height shrunk by a factor of 0.999 and three quarters of the depth;
     * for X=48, Y=60, Z=3 the scale is (48, 59.94, 2.25).
     */
    protected void calculateNamedScales() {
        getNamedScaleLocal("ASE_scale").set(getXDimension(), getYDimension() * 0.999f, getZDimension() * 0.75f);
    }

    /**
     * P1 to P4 are the four corners on the z=0 plane, P5 to P8 the same corners at +Z/2 and P9 to
     * P12 at -Z/2; with X=48, Y=60, Z=3, P7 is (48, 60, 1.5) and P12 is (0, 60, -1.5).
     */
    protected void calculateNamedPoints() {
        getNamedPointLocal("P1").set(0.0f, 0.0f, 0.0f);
        getNamedPointLocal("P2").set(getXDimension(), 0.0f, 0.0f);

        getNamedPointLocal("P3").set(getXDimension(), getYDimension(), 0.0f);
        getNamedPointLocal("P4").set(0.0f, getYDimension(), 0.0f);

        getNamedPointLocal("P5").set(0.0f, 0.0f, getZDimension() / 2.0f);
        getNamedPointLocal("P6").set(getXDimension(), 0.0f, getZDimension() / 2.0f);

        getNamedPointLocal("P7").set(getXDimension(), getYDimension(), getZDimension() / 2.0f);
        getNamedPointLocal("P8").set(0.0f, getYDimension(), getZDimension() / 2.0f);

        getNamedPointLocal("P9").set(0.0f, 0.0f, getZDimension() / 2.0f * -1.0f);
        getNamedPointLocal("P10").set(getXDimension(), 0.0f, getZDimension() / 2.0f * -1.0f);

        getNamedPointLocal("P11").set(getXDimension(), getYDimension(), getZDimension() / 2.0f * -1.0f);
        getNamedPointLocal("P12").set(0f, getYDimension(), getZDimension() / 2.0f * -1.0f);

        // Takes x from the stored geometric center, which calculateGeometricCenter sets to half
        // the width, so X=48 gives (24, 0, 0).
        getNamedPointLocal("ASE_IP").set(getGeometricCenterPointLocal().x, 0.0f, 0.0f);
        // Holds the same coordinates as P6, that is the far bottom corner at +Z/2.
        getNamedPointLocal("P7_FLOOR").set(getXDimension(), 0.0f, getZDimension() / 2.0f);
    }

    /**
     * Must run before super.modifyCurrentOption so the snapshots reflect the children under the
     * old option. btsChildren ends up holding every typeable descendant minus the catalog-option
     * children and their own descendants, while panelChildren holds exactly those catalog-option
     * subtrees. The width and height indicators are also refreshed from the current size before
     * the option changes.
     */
    public void modifyCurrentOption() {
        wasPreconfigured = isPreconfigured();
        btsChildren = getChildrenByClass(TypeableEntity.class, true, true);
        List<BasicCatalogOption> slavesList = getChildrenByClass(BasicCatalogOption.class, false, true);

        List<TypeableEntity> slavesChildrenList;

        panelChildren = new LinkedList<TypeableEntity>();
        panelChildren.addAll(slavesList);
        for (BasicCatalogOption slave : slavesList) {
            slavesChildrenList = slave.getChildrenByClass(TypeableEntity.class, true, true);
            panelChildren.addAll(slavesChildrenList);
        }

        // Subtraction goes through List.removeAll, so an entity is dropped when it equals any
        // member of panelChildren.
        btsChildren.removeAll(panelChildren);

        validateIndicators();
        super.modifyCurrentOption();
    }


    /**
     * Acts only when modifyCurrentOption left snapshots behind, so a solve with no preceding
     * option change skips the merge. When the option has just become preconfigured, panelChildren
     * is rebuilt from the current direct children and their descendants, and the old snapshot's
     * attribute values are merged onto it. The snapshots are always cleared and the preconfigured
     * state re-recorded on the way out.
     */
    public void validatePreconfigChildren() {
        if(btsChildren != null && panelChildren != null) {
            if(isPreconfigured() && !wasPreconfigured) {
                List<TypeableEntity> newpanelChildren;
                newpanelChildren = getChildrenByClass(TypeableEntity.class, false, true);
                panelChildren = new LinkedList<>();
                panelChildren.addAll(newpanelChildren);
                for (TypeableEntity appliance : newpanelChildren) {
                    List<TypeableEntity> slavesChildrenList = appliance.getChildrenByClass(TypeableEntity.class, true, true);
                    panelChildren.addAll(slavesChildrenList);
                }
                mergeCatalogChildTypes(panelChildren,btsChildren, false);
            } else if(!isPreconfigured() && wasPreconfigured) {
                btsChildren = getChildrenByClass(TypeableEntity.class, true, true);
                btsChildren.removeAll(panelChildren);
            }
        }
        wasPreconfigured = isPreconfigured();

        btsChildren = null;
        panelChildren = null;
    }

    /**
     * Returns at once if either list is empty. Each attribute of each panel child is compared by
     * key with every attribute of every bts child. The first match whose value resolves to a
     * non-null result is applied to the panel child, which is then marked modified and solved. The
     * value is recorded under both its key and its alternate name. Because the record is shared by
     * all panel children, a key is applied only once across the whole list: if two panel children
     * both carry a width key, only the first one in list order receives a value. With
     * preconfigCheck true, only indicator attributes take part on both sides.
     */
    public void mergeCatalogChildTypes(List<TypeableEntity> panelChildren, List<TypeableEntity> btsChildren, boolean preconfigCheck) {
        if(panelChildren.size() <= 0 || btsChildren.size() <= 0)
            return;
        String btnDparentAttr;
        HashMap<String,String> btsbuttonAttr = new HashMap<>();
        // Copy matching attribute values from the bts children onto the panel children, once per key.
        for (TypeableEntity child : panelChildren) {
            for(String childType : child.getAttributeKeys()) {
                Attribute attribute = child.getAttributeObject(childType);
                if(attribute == null || (preconfigCheck && !attribute.isIndicator()))
                    continue;
                for(TypeableEntity btsChild : btsChildren) {
                    for(String btsCType : btsChild.getAttributeKeys()) {
                        Attribute btsattribute = btsChild.getAttributeObject(btsCType);
                        if(btsattribute == null || (preconfigCheck && !btsattribute.isIndicator()))
                            continue;
                        boolean attributeMatch = AttributeUtilities.compareAttributeKeys(true, attribute, btsattribute);
                            if(attributeMatch && !btsbuttonAttr.containsKey(attribute.getKey()) && !btsbuttonAttr.containsKey(attribute.getAlternateName())) {
                                btnDparentAttr = AttributeUtilities.retrieveMatchingAttributeValueFromPossibles(true, childType, btsCType, child.getCurrentType(), btsChild.getCurrentType(), btsChild.getAttributeValueAsString(btsCType));
                                if(btnDparentAttr!=null) {
                                    child.applyChangesForAttribute(attribute.getKey(), btnDparentAttr, false, true);
                                    child.setModified(true);
                                    child.solve();
                                    btsbuttonAttr.put(attribute.getKey(), btnDparentAttr);
                                    btsbuttonAttr.put(attribute.getAlternateName(), btnDparentAttr);
                                }
                            }
                    }
                }
            }
        }
    }

    /**
     * Queued tile moves run before super.solve, so children are solved in their new groups; the
     * preconfiguration merge runs afterwards, against children that have already been solved.
     */
    @Override
    public void solve() {
        moveTile();
        super.solve();
        validatePreconfigChildren();
    }

    /**
     * Runs after the superclass has applied the new option. It rebuilds the frame structure,
     * patches tiles that are missing edges, then recalculates every side. The resized flag is
     * cleared only after that recalculation, children are marked modified so they re-solve, and
     * the frame is moved back to index 0 last, because the earlier steps may add or reorder
     * children.
     */
    protected void validateAfterModifyCurrentOptionAndValidateChildTypes() {
        super.validateAfterModifyCurrentOptionAndValidateChildTypes();

        setLocalVariables();
        validateAllChildrenTypeToCreateFrameStructureFromDB();
        fixTileMissingEdge();
        calculateFrameChildren();
        setResized(false);
        setChildrenModified(true);
        validatePhsicalFrame();
    }

    /**
     * Delegates to every side group among the direct children; other children are ignored.
     */
    private void fixTileMissingEdge() {
        for (Iterator i = getChildren(); i.hasNext(); ) {
            EntityObject child = (EntityObject)i.next();
            if (child instanceof SideGroupInterface) {
                ((SideGroupInterface)child).fixTileMissingEdge();
            }
        }
    }

    /**
     * The light-weight type's named point defaults to P5 when it is missing or empty. On a flipped
     * segment P5 is swapped for P6, the same bottom mid-depth corner at the opposite end. The
     * type's position is then added to ent's point, or used alone when ent has no such point. For
     * example, if ent's P6 is (48, 0, 1.5) and the position is (2, 0, 0), a flipped segment yields
     * (50, 0, 1.5).
     */
    protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject lightWeightType, TypeableEntity ent) {
        String originPoint = lightWeightType.getNamedPoint();
        if (originPoint == null || originPoint.length() == 0)
            originPoint = "P5";
        Segment segment = getSegment();
        if (segment != null && segment.isFlipped()) {
            if (originPoint.equalsIgnoreCase("P5"))
                originPoint = "P6";
        }
        Point3f ret = null;
        Point3f entCorner = ent.getNamedPointLocalFromTransform(originPoint);
        Point3f ltPos = lightWeightType.getPosition();
        if (entCorner == null) ret = ltPos;
        else
            ret = MathUtilities.point3fAdd(entCorner, ltPos);
        return ret;
    }

    /**
     * Intentionally empty, so rotation requests have no effect on a panel.
     */
    public void changeRotation(float newRot, Point3f ptAroundRot) {

    }

    /**
     * Adds ent's named rotation to the light-weight type's rotation, falling back to the type's
     * rotation alone. Unlike the position method, the point name is not swapped on a flipped
     * segment; instead a half turn is added about x when the point is P5. Example: with ent
     * rotation (0, 0, 0) and type rotation (0, 0.5, 0), a flipped segment gives (π, 0.5, 0).
     */
    protected Vector3f calculateLocalOriginRotationFromLWtype(LightWeightTypeObject lightWeightType, TypeableEntity ent) {
        String originPoint = lightWeightType.getNamedPoint();
        if (originPoint == null || originPoint.length() == 0)
            originPoint = "P5";
        Vector3f entRot = ent.getNamedRotationLocal(originPoint);
        Vector3f ret = null;
        Point3f ltRot = lightWeightType.getRotation();
        if (entRot == null) ret = new Vector3f(ltRot.x, ltRot.y, ltRot.z);
        else
            ret = new Vector3f(entRot.x + ltRot.x, entRot.y + ltRot.y, entRot.z + ltRot.z);
        Segment segment = getSegment();
        if (segment != null && segment.isFlipped()) {
            if (originPoint.equalsIgnoreCase("P5"))
                ret.x = ret.x + (float) Math.PI;
        }

        return ret;
    }

    /**
     * Dimensions must be set first because the geometric center is computed from them.
     */
    protected void calculateDimensionsCenterPoint() {
        calculateDimensions();
        calculateGeometricCenter();
    }

    /**
     * Produces a detached copy with the same id, type and option, built by buildClone with no
     * parent.
     */
    public Object clone() {
        BasicPanel ret = new BasicPanel(getId(), currentType, currentOption);
        return buildClone(ret, null);
    }

    /**
     * The clone is marked resized so it recalculates its geometry, and it inherits isIntegrated.
     * Serial number assignment on the clone is switched off while every child is frame-cloned into
     * it, and switched back on afterwards.
     */
    public BasicPanel buildClone(BasicPanel ret, EntityObject inParent) {
        super.buildClone2(ret);
        lwTypeCreatedFrom = Solution.lwTypeObjectByName(getCurrentType().getId());
        ret.isResized = true;
        ret.isIntegrated = isIntegrated;
        ret.setStopAssignSN(true);
        for (Iterator i=getChildren(); i.hasNext(); ) {
            EntityObject child = (EntityObject)i.next();
            ret.addToTree(child.frameClone(ret));
        }
        ret.setStopAssignSN(false);
        return ret;
    }

    /**
     * Used when an ancestor is cloned; it builds the copy through the same buildClone path as
     * clone.
     */
    public EntityObject frameClone(EntityObject inParent) {
        BasicPanel ret = new BasicPanel(getId(),currentType,currentOption);
        return buildClone(ret, inParent);
    }

    // side -1 is the center, 0 is side A, 1 is side B
    public void calculateFrameChildren() {
        // Sides are recalculated in the order center, A, B, and a side with no side group is
        // skipped.
        if (centerExist()) {
            calculateFrameChildren(-1);
        }

        if (sideAExist()) {
            calculateFrameChildren(0);
        }

        if (sideBExist()) {
            calculateFrameChildren(1);
        }
    }

    /**
     * Runs in a fixed order: resize, detect and delete problems, repair broken extrusions, remove
     * duplicate extrusions, then fix tiles and remove duplicate tiles. Several of the frame-level
     * steps ignore side, so with all three side groups present they run three times.
     */
    private void calculateFrameChildren(int side) {
        solveExtrusionsAndTiles(side);
        lookForProblems(side);
        fixBrokenExtrusion(side);
        removeDuplicateExtrusions(side);
        fixTile(side);
        removeDuplicateTile(side);
    }

    /**
     * Does nothing when the side has no group.
     */
    private void removeDuplicateTile(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.removeDuplicateTile();
        }
    }

    private void fixTile(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.fixTile();
        }
    }

    /**
     * Passes the current panel width and height so the frame can judge duplicates against the
     * panel's size.
     */
    private void removeDuplicateExtrusions(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.removeDuplicateExtrusions(getXDimension(), getYDimension(), side);
        }
    }

    private void fixBrokenExtrusion(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.fixBrokenExtrusion();
        }

    }

    /**
     * Clears the solved flag on every extrusion first, so the resize passes that follow recompute
     * each one instead of keeping an earlier result.
     */
    private void solveExtrusionsAndTiles(int side) {
        resetExtrusionSolvedFlag();
        resizeFrameExtrusions();
        resizeInnerExtrusions(side);
        resizeTiles(side);
    }

    /**
     * Runs the detection and deletion steps in order, starting with tile validation.
     */
    private void lookForProblems(int side) {
        validateTiles(side);
        deleteOverlappingTiles(side);
        deleteInvalidExtrusions(side);
        deleteExtraExtrusions(side);
        deleteReferenceExtrusion(side);
    }

    /**
     * Public hook that forwards to the side group; it does nothing when the side has no group.
     */
    public void deleteReferenceExtrusion(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.deleteReferenceExtrusion();
        }
    }

    /**
     * Passes the panel width and height so the frame can judge which extrusions are invalid for
     * this size; side is not used.
     */
    private void deleteInvalidExtrusions(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.deleteInvalidExtrusions(getXDimension(), getYDimension());
        }
    }

    /**
     * Operates on the whole frame; side is not used.
     */
    public void deleteExtraExtrusions(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.deleteExtraExtrusions();
        }
    }

    private void validateTiles(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.validateTiles();
        }
    }

    /**
     * Does nothing here, although lookForProblems calls it for every side.
     */
    public void deleteOverlappingTiles(int side) {

    }

    /**
     * The breadth-first walk covers the whole subtree, so extrusions nested under the frame or the
     * side groups are reset too.
     */
    public void resetExtrusionSolvedFlag() {
        ExtrusionInterface extrusion = null;
        for (Enumeration en = breadthFirstEnumeration();en.hasMoreElements();) {
            Object node = en.nextElement();
            if (node instanceof ExtrusionInterface) {
                extrusion = (ExtrusionInterface)node;
                extrusion.setSolved(false);
            }
        }
    }

    /**
     * Fits the frame's outer extrusions to the panel's current width, height and rotation.
     */
    public void resizeFrameExtrusions() {
        if (getPhysicalFrame() != null) {
            getPhysicalFrame().resizeFrameExtrusions(getXDimension(), getYDimension(), getRotation());
        }
    }

    /**
     * Delegates to the frame as a whole; side is not used.
     */
    public void resizeInnerExtrusions(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.resizeInnerExtrusions();
        }
    }

    /**
     * Does nothing when the side has no group.
     */
    private void resizeTiles(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.resizeTiles();
        }

    }

    /**
     * True only when a direct child is a side group for side 0.
     */
    public boolean sideAExist() {
        SideGroupInterface side = getSideGroup(0);
        return (side != null);
    }

    /**
     * True only when a direct child is a side group for side 1.
     */
    public boolean sideBExist() {
        SideGroupInterface side = getSideGroup(1);
        return (side != null);
    }

    /**
     * True only when a direct child is a side group for side -1, the center.
     */
    public boolean centerExist() {
        SideGroupInterface side = getSideGroup(-1);
        return (side != null);
    }

    /**
     * Searches direct children only and returns the first side group whose side matches, or null
     * when there is none.
     */
    public SideGroupInterface getSideGroup(int side) {
        SideGroupInterface sideGroup = null;
        for (Iterator i = getChildren(); i.hasNext(); ) {
            EntityObject child = (EntityObject) i.next();
            if (child instanceof SideGroupInterface && ((SideGroupInterface)child).getSide() == side) {
                sideGroup = (SideGroupInterface)child;
                break;
            }
        }
        return sideGroup;
    }

    /**
     * Returns the first direct child implementing FrameInterface, or null; validatePhsicalFrame
     * keeps that child at index 0.
     */
    public FrameInterface getPhysicalFrame() {
        FrameInterface frame = null;
        for (Iterator i = getChildren(); i.hasNext(); ) {
            EntityObject child = (EntityObject) i.next();
            if (child instanceof FrameInterface) {
                frame = (FrameInterface)child;
                break;
            }
        }
        return frame;
    }

    /**
     * Side is not used; the result is the frame's full list of vertical extrusions, or an empty
     * vector when there is no frame.
     */
    public Vector<ExtrusionInterface> getAllVerticalExtrusions(int side) {
        Vector<ExtrusionInterface> verticalExtrusions = new Vector<ExtrusionInterface>();
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            verticalExtrusions.addAll(frame.getAllVerticalExtrusions());
        }
        return verticalExtrusions;
    }

    /**
     * Unlike the vertical variant, side is passed through to the frame; the result is empty when
     * there is no frame.
     */
    public Vector<ExtrusionInterface> getAllHorizontalExtrusions(int side) {
        Vector<ExtrusionInterface> horizontalExtrusions = new Vector<ExtrusionInterface>();
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            horizontalExtrusions.addAll(frame.getAllHorizontalExtrusions(side));
        }
        return horizontalExtrusions;
    }

    /**
     * Each child receives its own copy of originPt, so changes a child makes to its origin cannot
     * reach its siblings. The parent-space matrix is recalculated after each child is transformed.
     */
    public void transformToWorld(Point3f originPt, float scl, float rot, float inOrigRot, float flipDir) {
        for (int j = 0; j < getChildCount(); j++) {
            Point3f localOrigin = new Point3f(originPt);
            EntityObject currentSubEnt = getChildEntityAt(j);
            currentSubEnt.transformToWorld(localOrigin, scl, rot, inOrigRot, flipDir);
            this.calculateEntityParentSpaceMatrix();
        }
    }

    public boolean isResized() {
        return isResized;
    }

    public void setResized(boolean resized) {
        this.isResized = resized;
    }

    /**
     * Width is the panel segment's panel width plus the nearest Segment ancestor's module offset.
     * Height and depth come straight from the panel segment, and all three stay 0 when there is no
     * panel segment. Example: panel width 48 with offset 2 gives X=50. The overridden setters
     * raise the resized flag only for values that actually change.
     */
    public void calculateDimensions() {
        float panelHeight = 0.0f;
        float panelWidth = 0.0f;
        float panelDepth = 0.0f;
        PanelSegmentInterface panelSegment = getParentPanelSegment();
        float moduleOffSet = 0.0f;
        Segment segment = getParent(Segment.class);
        if (segment != null) {
            moduleOffSet = segment.getModuleOffset();
        }

        if (panelSegment != null) {
            panelHeight = panelSegment.getPanelHeight();
            panelWidth = panelSegment.getPanelWidth()+moduleOffSet;
            panelDepth = panelSegment.getPanelDepthForPanels();
        }
        setXDimension(panelWidth);
        setYDimension(panelHeight);
        setZDimension(panelDepth);
    }

    public PanelSegmentInterface getParentPanelSegment() {
        return getParent(PanelSegmentInterface.class);
    }

    public float getHeight() {
        return getYDimension();
    }

    /**
     * Fixed tolerance of one hundred-thousandth, independent of the panel's size.
     */
    public float getTolerance() {
        return 0.00001f;
    }

    public boolean hasTwoSides() {
        return true;
    }

    /**
     * The resized flag follows the superclass's change report, so setting an unchanged width
     * leaves it as it was.
     */
    public boolean setXDimension(float inXDimension) {
        if (super.setXDimension(inXDimension)) {
            setResized(true);
            return true;
        }
        return false;
    }

    public boolean setYDimension(float inYDimension) {
        if (super.setYDimension(inYDimension)) {
            setResized(true);
            return true;
        }
        return false;
    }

    public boolean setZDimension(float inZDimension) {
        if (super.setZDimension(inZDimension)) {
            setResized(true);
            return true;
        }
        return false;
    }

    /**
     * Labels are added after the superclass drawing so they sit on top of it.
     */
    public void draw2DElevation(int wallLayerId, Ice2DContainer inContainer, boolean updateEntity, SolutionSetting settings)
    {
        super.draw2DElevation(wallLayerId, inContainer, updateEntity, settings);
        drawSideLabel(inContainer);
    }

    /**
     * Labels are drawn only in the center view (side -1). They sit 2 units above the top at
     * mid-depth, with side A at x=0 and side B at width + 12. For X=48, Y=60, Z=3 they land at (0,
     * 62, 1.5) and (60, 62, 1.5).
     */
    private void drawSideLabel(Ice2DContainer inContainer) {
        if (inContainer.getSide() == -1) {
            Point3f aTextPos = new Point3f(0.0f, getYDimension() + 2.0f, getZDimension() / 2.0f);
            sideATextNode = new Ice2DTextNode("TextLayer", this, getEntWorldSpaceMatrix(), "Side A", Color.BLUE ,aTextPos);
            Font textFont = new Font("SansSerif", Font.PLAIN, 4);
            sideATextNode.setFont(textFont);
            inContainer.add(sideATextNode);

            Point3f bTextPos = new Point3f(getXDimension() + 12.0f, getYDimension() + 2.0f, getZDimension() / 2.0f);
            sideBTextNode = new Ice2DTextNode("TextLayer", this, getEntWorldSpaceMatrix(), "Side B", Color.BLUE ,bTextPos);
            sideBTextNode.setFont(textFont);
            inContainer.add(sideBTextNode);
        }
    }

    /**
     * Moves the frame to index 0 when it sits anywhere else, keeping it first among the children.
     */
    private void validatePhsicalFrame() {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null && getIndex((EntityObject)frame) != 0) {
            insert((EntityObject)frame, 0);
        }
    }

    /**
     * Sets the flag on this panel before the superclass propagates it.
     */
    public void traverseSetEditedByUser(boolean isEditedByUser) {
        setEditedByUser(isEditedByUser);
        super.traverseSetEditedByUser(isEditedByUser);
    }

    /**
     * Written as the text "true" or "false" through string concatenation.
     */
    protected void writeXMLFields(XMLWriter outWriter, PersistentFileManager.FileWriter outFile) throws IOException {
        super.writeXMLFields(outWriter, outFile);
        outWriter.writeTextElement("isIntegrated", "" + isIntegrated);
    }

    /**
     * Reads back the element written by writeXMLFields after the superclass fields are restored.
     */
    protected void setFieldInfoFromXML(Node inNode, DefaultMutableTreeNode inTreeNode, PersistentFileManager.FileReader inFile) {
        super.setFieldInfoFromXML(inNode, inTreeNode, inFile);
        isIntegrated = getBooleanValueFromXML("isIntegrated", inNode, true);
    }

    public void validateAllChildrenTypeToCreateFrameStructureFromDB() {
        super.validateAllChildrenTypeToCreateFrameStructureFromDB();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the default child solver so the frame is always solved before the side groups that
     * depend on its extrusions.
     */
    protected ChildSolver createChildSolver() {
        return new BasicPanelChildSolver(this);
    }

    // Solves the physical frame first, then the remaining children in reverse order.
    protected class BasicPanelChildSolver extends ChildSolver {
        public BasicPanelChildSolver(EntityObject inTransEnt) {
            super(inTransEnt);
        }

        /**
         * Solves the frame explicitly, then walks the children from last to first and skips any
         * frame, so the frame is solved exactly once and always first.
         */
        protected void solve() {
            FrameInterface frame = BasicPanel.this.getPhysicalFrame();
            if (frame != null) {
                frame.solve();
            }
            Vector vec = BasicPanel.this.getChildrenVector();
            EntityObject child =  null;
            for (int i = vec.size() - 1; i >= 0; i--)
            {
                child = (EntityObject)vec.get(i);
                if (!(child instanceof FrameInterface)) {
                    child.solve();
                }
            }
        }
    }

    public void drawChildren2DElevation(int layerIndex, Ice2DContainer inContainer, boolean addForUnfinished, SolutionSetting settings)
    {
        super.drawChildren2DElevation(layerIndex, inContainer, addForUnfinished, settings);
    }

    public boolean isIntegrated() {
        return isIntegrated;
    }

    public void setIntegrated(boolean integrated) {
        isIntegrated = integrated;
    }

    /**
     * Recalculates the size first and stores each value rounded to a whole number as a string; for
     * example, a width of 47.6 becomes "48". isSizeValid later compares these strings with the
     * option's indicators.
     */
    protected void validateIndicators() {
        calculateDimensions();
        modifyAttributeValue("Panel_Width_Indicator", Math.round(getXDimension()) + "");
        modifyAttributeValue("Panel_Height_Indicator", Math.round(getYDimension()) + "");
    }

    public boolean isAllowedSelectAll() {
        return false;
    }

    protected Vector<String> getCadElevationScript(ElevationEntity ent) {
        Vector<String> script = super.getCadElevationScript(ent);
        return script;
    }

    public boolean is3DInteractive() {
        return false;
    }

    public boolean contributeGeomCenter() {
        return false;
    }

    /**
     * Forwards to every side group among the direct children.
     */
    public void setAllTileChildrenModified() {
        for (Iterator i = getChildren(); i.hasNext(); ) {
            EntityObject child = (EntityObject) i.next();
            if (child instanceof SideGroupInterface)
                ((SideGroupInterface)child).setAllTileChildrenModified();
        }
    }

    /**
     * Overrides whatever center the superclass computed with (X/2, Y/2, 0), ignoring depth.
     */
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        setGeometricCenterPointLocal(new Point3f(getXDimension() / 2f, getYDimension() / 2f, 0f));
    }

    public boolean shouldDraw3D() {
        return true;
    }

    /**
     * Returns null when there is no frame.
     */
    public ExtrusionGroupInterface getExtrusionGroup() {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            return frame.getExtrusionGroup();
        }
        return null;
    }

    /**
     * Only the center side's tile group is examined, and only its direct children. Each glass tile
     * with both edges adds the absolute difference of its edges' start-point y values. With
     * checkFirstTileOnly the loop stops after the first glass tile that has both edges; for
     * example, a tile with top at 40 and bottom at 20 returns 20.
     */
    public float glassTileHeightSum(boolean checkFirstTileOnly) {
        float sum = 0.0f;
        BasicSideGroup sidegroup = (BasicSideGroup) getSideGroup(-1);
        if(sidegroup != null) {
            BasicTileGroup tileGroup = (BasicTileGroup) sidegroup.getTileGroup();
            if (tileGroup != null){
                Iterator tiles = tileGroup.getChildren();
                while (tiles.hasNext()) {
                    Object object = tiles.next();
                    if (object instanceof TileInterface) {
                        BasicTile tile = (BasicTile) object;
                        if(tile.isGlassTile()) {
                            if (tile.getTopEdge() != null && tile.getBottomEdge() != null) {
                                sum += Math.abs(tile.getTopEdge().getStartPoint().getPoint().y - tile.getBottomEdge().getStartPoint().getPoint().y);
                                if (checkFirstTileOnly)
                                    break;
                            }

                        }
                    }
                }
            }
        }
        return sum;
    }

    /**
     * A tile already queued is not added twice, and queuing in this direction cancels any pending
     * moves toward the sides.
     */
    public void TileNeedToMoveCenter(TileInterface tile) {
        if (!tileListMovingToCenter.contains(tile))
            tileListMovingToCenter.add((BasicTile)tile);
        tileListMovingToSide.clear();
    }

    /**
     * Mirror of TileNeedToMoveCenter: it cancels any pending moves toward the center.
     */
    public void TileNeedToMoveSide(TileInterface tile) {
        if (!tileListMovingToSide.contains(tile))
            tileListMovingToSide.add((BasicTile)tile);
        tileListMovingToCenter.clear();
    }

    /**
     * The center queue wins when both are non-empty, and the method returns immediately when
     * neither has entries.
     */
    protected void moveTile() {
        ArrayList<BasicTile> tileList = null;
        boolean moveToCenter = false;
        if (tileListMovingToCenter.size(  )> 0) {
            moveToCenter = true;
            tileList = tileListMovingToCenter;
        } else if (tileListMovingToSide.size(  )> 0) {
            moveToCenter = false;
            tileList = tileListMovingToSide;
        } else {
            return;
        }

        // Any exception inside the move is logged. When one is caught, execution falls through to
        // mark the panel modified and clear both queues.
        try {
            // Without a center side group nothing moves, and the return here leaves the queues
            // untouched.
            BasicSideGroup centerSideGroup = (BasicSideGroup) this.getSideGroup(-1);
            if (centerSideGroup == null) {
                return;
            }
            BasicTileGroup centerTileGroup = (BasicTileGroup) centerSideGroup.getTileGroup();
            // Both side groups are read without null checks, so sides A and B are expected to
            // exist whenever a tile is moved.
            BasicTileGroup sideATileGroup = (BasicTileGroup) ((BasicSideGroup) this.getSideGroup(0)).getTileGroup();
            BasicTileGroup sideBTileGroup = (BasicTileGroup) ((BasicSideGroup) this.getSideGroup(1)).getTileGroup();

            // Each tile's destination is the tile group on the opposite side from where it
            // currently sits: a tile on side 0 maps to side B's group and a tile on side 1 maps to
            // side A's group.
            for (BasicTile tile : tileList) {
                BasicTileGroup destinationTileGroup = null;
                BasicSideGroup sidegroup = ((BasicTileGroup) tile.getTileGroup()).getParent(BasicSideGroup.class);
                ExtrusionGroupInterface extTG = getExtrusionGroup();
                BasicExtrusionGroup extrusionGroup = (BasicExtrusionGroup) extTG;
                boolean tileIsFront = false;
                int sideFlag = sidegroup.getSide();
                destinationTileGroup = null;
                tileIsFront = true;
                if (sideFlag == 0) {
                    tileIsFront = true;
                    destinationTileGroup = sideBTileGroup;
                }
                if (sideFlag == 1) {
                    tileIsFront = false;
                    destinationTileGroup = sideATileGroup;
                }

                // The tiles on the opposite side that overlap the moving tile's span are trimmed,
                // split or removed before the tile moves into the center.
                if (moveToCenter) {
                    StickLineInterface topEdge = tile.getTopEdge();
                    StickLineInterface bottomEdge = tile.getBottomEdge();

                    // Heights are taken from the y of each edge's start point.
                    float tileTopZ = topEdge.getStartPoint().getPoint().y;
                    float tileBottomZ = bottomEdge.getStartPoint().getPoint().y;

                    // break indices: 0 and 1
                    if (topEdge instanceof InnerExtrusionSetInterface) {
                        ((InnerExtrusionSetInterface)topEdge).setBreakAttributes(0, true);
                        ((InnerExtrusionSetInterface)topEdge).setBreakAttributes(1, true);

                    }
                    // Both break attributes of the moving tile's edges are switched on, because
                    // those edges will now bound tiles on both sides.
                    if (bottomEdge instanceof InnerExtrusionSetInterface) {
                        ((InnerExtrusionSetInterface)bottomEdge).setBreakAttributes(0, true);
                        ((InnerExtrusionSetInterface)bottomEdge).setBreakAttributes(1, true);
                    }

                    // Iterates a cloned vector backwards so that adding split tiles to the group
                    // does not disturb the loop.
                    Vector destinationChidren = destinationTileGroup.getClonedChildrenVector();
                    EntityObject child = null;

                    for (int i = destinationChidren.size() - 1; i >= 0; i--) {
                        child = (EntityObject) destinationChidren.get(i);
                        if (child instanceof TileInterface) {
                            BasicTile childTile = (BasicTile) child;

                            StickLineInterface childTopEdge = childTile.getTopEdge();
                            float childTopZ = childTopEdge.getStartPoint().getPoint().y;
                            StickLineInterface childBottomEdge = childTile.getBottomEdge();
                            float childBottomZ = childBottomEdge.getStartPoint().getPoint().y;

                            // A child edge matches when it lies within the moving tile's span
                            // widened by 0.1. For a tile spanning 20 to 40, a child top at 30
                            // matches and a child top at 45 does not.
                            boolean matchTopZ = childTopZ - 0.1 < tileTopZ && childTopZ + 0.1 > tileBottomZ;
                            boolean matchBottomZ = childBottomZ - 0.1 < tileTopZ && childBottomZ + 0.1 > tileBottomZ;

                            // The child extends more than 1.5 beyond both ends of the moving tile,
                            // so it is split. The child keeps the upper part and a frame clone
                            // keeps the lower part. For example, a child spanning 0 to 60 around a
                            // tile spanning 20 to 40 becomes 40 to 60, and the clone becomes 0 to
                            // 20.
                            if (childTopZ - 1.5f > tileTopZ && childBottomZ + 1.5f < tileBottomZ) {
                                BasicTile newTile = (BasicTile) childTile.frameClone(destinationTileGroup);
                                childTile.setBottomEdge(topEdge);
                                newTile.setTopEdge(bottomEdge);
                                newTile.setModified(true);
                                childTile.setModified(true);
                                destinationTileGroup.addToTree(newTile);
                            } else if (matchTopZ && matchBottomZ) {
                                //deleteTile
                                childTile.setInvalid(true);
                            } else if (matchTopZ) {
                                //use bottomEdge as top edge for this tile
                                childTile.setTopEdge(bottomEdge);
                                // The child reached into the tile from above; with a child
                                // spanning 0 to 30 and a tile spanning 20 to 40, the child's top
                                // moves to the tile's bottom edge at 20.
                                childTile.setModified(true);
                            } else if (matchBottomZ) {
                                //use topEdge as bottomEdge
                                childTile.setBottomEdge(topEdge);
                                // The child reached into the tile from below, so its bottom is
                                // moved up to the tile's top edge.
                                childTile.setModified(true);
                            }

                            // A split flag stays true only when the child's edge lies inside the
                            // span but sits on neither of the tile's edges (within 0.1). With a
                            // tile spanning 20 to 40, a child top at 30 sets it and a child top at
                            // 40 does not; a flagged edge has its break attributes switched off.
                            boolean bTopSplit = matchTopZ ? !MathUtilities.isSameFloat(childTopZ, tileTopZ, 0.1f) : false;
                            bTopSplit = bTopSplit ? !MathUtilities.isSameFloat(childTopZ, tileBottomZ, 0.1f) : false;
                            boolean bBtnSplit = matchBottomZ ? !MathUtilities.isSameFloat(childBottomZ, tileTopZ, 0.1f) : false;
                            bBtnSplit = bBtnSplit ? !MathUtilities.isSameFloat(childBottomZ, tileBottomZ, 0.1f) : false;
                            if (bTopSplit && childTopEdge instanceof InnerExtrusionSetInterface) {
                                ((InnerExtrusionSetInterface)childTopEdge).setBreakAttributes(0, false);
                                ((InnerExtrusionSetInterface)childTopEdge).setBreakAttributes(1, false);
                            }
                            if (bBtnSplit && childBottomEdge instanceof InnerExtrusionSetInterface) {
                                ((InnerExtrusionSetInterface)childBottomEdge).setBreakAttributes(0, false);
                                ((InnerExtrusionSetInterface)childBottomEdge).setBreakAttributes(1, false);
                            }
                        }
                    }

                    // The center group is created from the first required child type in the center
                    // side group's option whose class is a BasicTileGroup. If no such type exists,
                    // or the created entity is not a tile group, the method returns without moving
                    // anything.
                    if (centerTileGroup == null) {
                        // create a new center tile group
                        OptionObject option = centerSideGroup.getCurrentOption();
                        Vector requiredTypeList = option.getTypeKeyList();
                        RequiredChildTypeContainer requiredType = null;

                        for (Iterator i = requiredTypeList.iterator(); i.hasNext(); ) {
                            RequiredChildTypeContainer t = (RequiredChildTypeContainer)i.next();
                            if (BasicTileGroup.class.isAssignableFrom(t.getEntityClass())) {
                                requiredType = t;
                                break;
                            }
                        }
                        if (requiredType == null)  {
                            return;
                        }
                        TypeObject type = requiredType.getType();
                        TypeableEntity ent =getTypeableEntityInstance(type.getId(), type, type.getDefaultOption());
                        ent.setLwTypeCreatedFrom(Solution.getWorldLightWeightTypes().get(requiredType.getLwTypeId()));
                        ent.setModified(true);

                        if (ent instanceof BasicTileGroup) {
                            centerTileGroup = (BasicTileGroup)ent;
                            centerSideGroup.addToTree(centerTileGroup);
                        } else {
                            return;
                        }
                    }

                    //move the tile
                    tile.cutFromTree();
                    // The tile was cut from its old group just before this, so it is attached to
                    // only one parent.
                    centerTileGroup.addToTree(tile);

                    // Marks the moved tile as glass, which glassTileHeightSum relies on.
                    tile.createNewAttribute("Glass_tile", "true");
                    tile.setModified(true);
                    child = null;

                } else {

                    // Moving back to the sides: the tile is retyped with side A's first required
                    // type and marked as not glass. It is then frame-cloned for side B and retyped
                    // with B's first required type. The original goes into side A's group and the
                    // clone into side B's group.
                    RequiredChildTypeContainer typecontrainer = sideATileGroup.getRequiredChildTypeByIndex(0);

                    if (typecontrainer != null) {
                        tile.setLwTypeCreatedFrom(typecontrainer.getLwType());
                        tile.setCurrentType(typecontrainer.getType());
                    }

                    tile.createNewAttribute("Glass_tile", "false");

                    TileInterface newTile = (TileInterface)tile.frameClone(sideBTileGroup);
                    RequiredChildTypeContainer secondReqType = sideBTileGroup.getRequiredChildTypeByIndex(0);

                    if (secondReqType != null) {
                        ((TypeableEntity) newTile).setLwTypeCreatedFrom(secondReqType.getLwType());
                        ((TypeableEntity) newTile).setCurrentType(secondReqType.getType());
                    }

                    // Both entities are cut from their current parents before being added to their
                    // new groups.
                    tile.cutFromTree();
                    newTile.cutFromTree();


                    sideATileGroup.addToTree(tile);
                    sideBTileGroup.addToTree((EntityObject)newTile);
                }

            }
            // remove the center tile group if it ended up empty
            if (centerTileGroup.getChildCount() == 0) {
                // Destroys the center group once it has no children left.
                centerTileGroup.destroy();
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicPanel.java,1394)[" + e.getClass() + "]: " + e.getMessage());
            logger.error(e.getMessage() + " got exception when handleGlassTile for Basic Panel.", e);
        }

        // The panel is always marked modified and both queues emptied once the move finishes or
        // fails with an exception.
        this.setModified(true);
        tileListMovingToSide.clear();
        tileListMovingToCenter.clear();
    }

    /**
     * Walks up the parent entities and returns the nearest Segment ancestor, or null when there is
     * none.
     */
    public Segment getSegment() {
        Segment ret = null;
        EntityObject ent = getParentEntity();
        while (ent != null) {
            if (ent instanceof Segment) {
                ret = (Segment) ent;
                break;
            }
            ent = ent.getParentEntity();
        }
        return ret;
    }

    /**
     * Collects tiles in the order center, side A, side B.
     */
    public Vector<TileInterface> getAllTiles() {
        Vector<TileInterface> tileVec = new Vector<TileInterface>();
        tileVec.addAll(getAllTiles(-1));
        tileVec.addAll(getAllTiles(0));
        tileVec.addAll(getAllTiles(1));
        return tileVec;
    }

    /**
     * Any side other than -1, 0 or 1 yields an empty vector. Exceptions such as a failed cast are
     * logged, and whatever was collected so far is returned.
     */
    public Vector<TileInterface> getAllTiles(int side) {
        Vector<TileInterface> tileVec = new Vector<TileInterface>();
        try {
            switch (side) {
                case -1:
                    {
                        BasicSideGroup sideGroup  = (BasicSideGroup)getSideGroup(-1);
                        if (sideGroup != null) {
                            BasicTileGroup tileGroup = (BasicTileGroup)sideGroup.getTileGroup();
                            if (tileGroup != null) {
                                tileVec.addAll(tileGroup.getAllTiles());
                            }
                        }
                        break;
                    }
                case 0:
                    {
                        BasicSideGroup sideGroup  = (BasicSideGroup)getSideGroup(0);
                        if (sideGroup != null) {
                            BasicTileGroup tileGroup = (BasicTileGroup)sideGroup.getTileGroup();
                            if (tileGroup != null) {
                                tileVec.addAll(tileGroup.getAllTiles());
                            }
                        }
                        break;
                    }
                case 1:
                    {
                        BasicSideGroup sideGroup  = (BasicSideGroup)getSideGroup(1);
                        if (sideGroup != null) {
                            BasicTileGroup tileGroup = (BasicTileGroup)sideGroup.getTileGroup();
                            if (tileGroup != null) {
                                tileVec.addAll(tileGroup.getAllTiles());
                            }
                        }
                        break;
                    }
                default :
                    break;
            }
        } catch(Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicPanel.java,1489)[" + e.getClass() + "]: " + e.getMessage());
            logger.error(e.getMessage(), e);
        }
        return tileVec;
    }

    /**
     * Returns an empty vector when there is no frame.
     */
    public Vector<InnerExtrusionSetInterface> getAllExtrusionSets() {
        Vector<InnerExtrusionSetInterface> extrusionSetVec = new Vector<InnerExtrusionSetInterface>();
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            extrusionSetVec.addAll(frame.getAllExtrusionSets());
        }
        return extrusionSetVec;
    }

    /**
     * Returns the panel under the last segment of the parent sub-line, and this panel when the
     * segment, sub-line or last segment is missing.
     */
    public PanelInterface getTopestPanel() {
        PanelInterface topPanel = this;
        PanelSegmentInterface panelSegment = getParentPanelSegment();
        if (panelSegment != null) {
            PanelSubILineInterface panelSubILine = panelSegment.getParentPanelSubILine();
            if (panelSubILine != null) {
                PanelSegmentInterface topSeg = (PanelSegmentInterface)panelSubILine.getLastSegment();
                if (topSeg != null) {
                    topPanel = topSeg.getChildPanel();
                }
            }
        }
        return topPanel;
    }

    /**
     * A panel is core only when its parent panel segment is the base segment; a panel with no
     * segment is not core.
     */
    public boolean isCorePanel() {
        PanelSegmentInterface panelSegment = getParentPanelSegment();
        if (panelSegment != null) {
            return panelSegment.isBaseSegment();
        }
        return false;
    }

    public boolean isUserDeletable() {
        return false;
    }

    /**
     * Only a BasicPanel target records references to its tiles and inner extrusion sets after the
     * fields are transferred.
     */
    public void transferFieldsAfterConvertProduct(EntityObject inNewProd, EntityObject inOldProd) {
        super.transferFieldsAfterConvertProduct(inNewProd, inOldProd);

        if (!(inNewProd instanceof BasicPanel))
            return;

        BasicPanel newPanel = (BasicPanel)inNewProd;
        newPanel.saveReferenceForTilesAndInnerExtrusionSets();
    }

    /**
     * Saves frame references first, then tiles for sides A, B and center; sides without a group
     * are skipped.
     */
    private void saveReferenceForTilesAndInnerExtrusionSets() {
        // extrusions
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            frame.saveReferenceForInnerExtrusionSet();
        }
        // tile
        SideGroupInterface sideGroup = getSideGroup(0);
        if (sideGroup != null) {
            sideGroup.saveReferenceForTiles();
        }
        sideGroup = getSideGroup(1);
        if (sideGroup != null) {
            sideGroup.saveReferenceForTiles();
        }
        sideGroup = getSideGroup(-1);
        if (sideGroup != null) {
            sideGroup.saveReferenceForTiles();
        }
    }


    /**
     * Copies PanelType_Indicator only when the source has a value and this panel already defines
     * that key; the value passes through getMappingPanelType first.
     */
    public void transferAttributesAfterConvertProduct(EntityObject inSrc) {
        super.transferAttributesAfterConvertProduct(inSrc);

        if (!(inSrc instanceof BasicPanel))
            return;

        BasicPanel srcPanel = (BasicPanel)inSrc;
        // PanelType_Indicator
        String panelType = srcPanel.getAttributeValueAsString("PanelType_Indicator");
        if (panelType != null && containsAttributeKey("PanelType_Indicator") ) {
            panelType = getMappingPanelType(panelType);
            createNewAttribute("PanelType_Indicator", panelType);
        }
    }

    /**
     * Returns the value unchanged in this class.
     */
    protected String getMappingPanelType(String inPanelType) {
        // subclasses may remap the PanelType_Indicator value when converting a product
        return inPanelType;
    }

    /**
     * Returns the nearest ancestor implementing ILineInterface, or null when there is none.
     */
    public EntityObject getParentMappingEntity() {
        EntityObject entMappingTo = getParentEntity();
        while (entMappingTo != null) {
            if (entMappingTo instanceof ILineInterface)
                break;
            entMappingTo = entMappingTo.getParentEntity();
        }
        return entMappingTo;
    }

    /**
     * Only the generic "Other" category is renamed; any other category from the superclass is
     * kept.
     */
    public String getAttributeExplorerCategory(){
        String categoryName = super.getAttributeExplorerCategory();
        if ("Other".equals(categoryName)) {
            categoryName = "BasicPanel";
        }
        return categoryName;
    }

    public void addToCutSolution(Vector verticalCutBarVec, Vector horizontalCutBarVec, Solution currentSolution, boolean includeOnlyCutsCurrent) {
    }

    public boolean hasRackmountModule() {
        return false;
    }

    public boolean hasRackmountModuleExcept6U() {
        return false;
    }

    /**
     * Returns an empty vector when either the frame or its extrusion group is missing.
     */
    protected Vector<InnerExtrusionSetInterface> getBreakingInnerExtrusionSet(int side) {
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            ExtrusionGroupInterface eg = frame.getExtrusionGroup();
            if (eg != null) {
                return eg.getBreakingInnerExtrusionSet(side);
            }
        }
        return new Vector();
    }

    /**
     * Width is checked only when both the panel's and the option's indicators are non-empty. A
     * multi-value option must list the panel's value; a single option must equal it unless the
     * option ends in "0". For example, option "36" against panel "48" fails, while option "30"
     * passes any width. Height must match a listed value, or the single value, within 0.1; a
     * mismatch is accepted only for option "0". A non-numeric height value makes Float.parseFloat
     * throw NumberFormatException.
     */
    public boolean isSizeValid() {
        String panelWidthIndicator = getAttributeValueAsString("Panel_Width_Indicator");
        String optionWidthIndicator = getCurrentOption().getAttributeValueAsString("Panel_Width_Indicator");
        float panelHeight = getHeight();
        String optionHeightIndicator = getCurrentOption().getAttributeValueAsString("Panel_Height_Indicator");
        if (panelWidthIndicator != null && !panelWidthIndicator.equals("")
            && optionWidthIndicator != null && !optionWidthIndicator.equals("")) {
            if (OptionAttributeProxy.isMultiValueAttribute(optionWidthIndicator)) {
                java.util.Vector validValues = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionWidthIndicator);
                if (!validValues.contains(panelWidthIndicator)) return false;
            } else if (!panelWidthIndicator.equals(optionWidthIndicator) && !optionWidthIndicator.endsWith("0")) {
                return false;
            }
        }

        boolean heightValid = true;
        if (optionHeightIndicator != null && !optionHeightIndicator.equals("")) {
            if (OptionAttributeProxy.isMultiValueAttribute(optionHeightIndicator)) {
                java.util.Vector validValues = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionHeightIndicator);
                heightValid = false;
                for (Object value : validValues) {
                    String sValue = (String) value;
                    float fValue = Float.parseFloat(sValue);
                    if (MathUtilities.isSameFloat(fValue, panelHeight, 0.1f)) {
                        heightValid = true;
                        break;
                    }
                }
            } else if (!MathUtilities.isSameFloat(panelHeight, Float.parseFloat(optionHeightIndicator), 0.1f)) {
                heightValid = optionHeightIndicator.equals("0");
            }
        }
        return heightValid;
    }

    /**
     * Adds the two panel-specific warnings after the superclass's warnings.
     */
    public void handleWarnings() {
        super.handleWarnings();
        WarningReason0180.addRequiredWarning(this);
        WarningReason0251.addRequiredWarning(this);
    }

    public boolean isPanelScreen() {
        return false;
    }

    /**
     * Returns false when the side has no group.
     */
    public boolean isBeltwayExist(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            return sideGroup.isBeltwayExist(side);
        }
        return false;
    }

    /**
     * The panel is marked modified and re-solved immediately, so the new beltway is laid out
     * before this returns true.
     */
    public boolean createBeltway(int side) {
        SideGroupInterface sideGroup = getSideGroup(side);
        if (sideGroup != null) {
            sideGroup.createBeltway(side);
            setModified(true);
            solve();
            return true;
        }
        return false;
    }

    /**
     * Only a case-insensitive "true" enables 2D drawing; a missing attribute or any other value
     * returns false.
     */
    public boolean draw2D() {
        Attribute attr2D = getAttributeObject("Draw_2D");
        if (attr2D != null) {
            return "true".equalsIgnoreCase(attr2D.getValueAsString());
        }
        return false;
    }

    /**
     * Same rule as draw2D, applied to the "Draw_3D" attribute.
     */
    public boolean draw3D() {
        Attribute attr3D = getAttributeObject("Draw_3D");
        if (attr3D != null) {
            return "true".equalsIgnoreCase(attr3D.getValueAsString());
        }
        return false;
    }

    /**
     * Same rule as draw2D, applied to the "Draw_CAD" attribute.
     */
    public boolean drawCAD() {
        Attribute attrCAD = getAttributeObject("Draw_CAD");
        if (attrCAD != null) {
            return "true".equalsIgnoreCase(attrCAD.getValueAsString());
        }
        return false;
    }

    /**
     * The parent panel segment is added ahead of the superclass's entities, and this panel is
     * removed last so it never overlaps itself.
     */
    protected Collection<Selectable> getOverlappingNonSuppressedEntities() {
        Collection entities = new Vector<Selectable>();
        PanelSegmentInterface panelSegment = getParentPanelSegment();
        if (panelSegment != null) {
            entities.add((TransformableEntity) panelSegment);
        }
        entities.addAll(super.getOverlappingNonSuppressedEntities());
        entities.remove(this);
        return entities;
    }

    public IceWorksheetRowSelectionState getSelectionStateForWorksheet() {
        // delegate it to parent unless it doesn't have one
        PanelSegmentInterface panelSegment = getParentPanelSegment();
        if (panelSegment != null) {
            return panelSegment.getSelectionStateForWorksheet();
        }
        return super.getSelectionStateForWorksheet();
    }

    protected boolean willDrawQuestions() {
        return false;
    }

    /**
     * Turns every tile on the given side into a no-tile; an unknown side or a missing group
     * changes nothing.
     */
    public void setSideToNoTile(int side) {
        Vector<TileInterface> tiles = getAllTiles(side);
        for (TileInterface tile: tiles) {
            tile.setToNoTile();
        }
    }
    
    public String getPropertyEditorCategoryDefault() {
        return "Panels";
    }

    public String getDefaultLayerName() {
        return "Panels";
    }

    /**
     * Sums the widths of no-tiles across all sides, counting only those that are not slave tiles
     * and are bottom tiles in a base panel.
     */
    public float getBottomNoTileWidth() {
        float width = 0.0f;
        Vector<TileInterface> tiles = getAllTiles();
        for (TileInterface tile : tiles) {
            if (tile.isNoTile() && !tile.isSlaveTile() && tile.isBottomTileInBasePanel()) {
                width += tile.getXDimension();
            }
        }

        return width;
    }

    public boolean stripTheChildren() {
        return true;
    }

    public float getCorePanelHeightDiff() {
        return 0.0f;
    }

    /**
     * Defaults to true unless a BooleanAttribute named "Should_Stack" says otherwise.
     */
    public boolean shouldStack() {
        Attribute shouldStack = getAttributeObject("Should_Stack");
        if (shouldStack != null) {
            if (shouldStack instanceof BooleanAttribute) {
                BooleanAttribute booAtt = (BooleanAttribute) shouldStack;
                return booAtt.getCurrentValue();
            }
        }
        return true;
    }

    /**
     * The world point is converted to panel space. Only side 0's horizontal extrusions are
     * checked, and a start or end point within 1.0 counts as a hit.
     */
    public boolean hasExtrusionAtLocation(Point3f threshold) {
        Point3f thresholdLocal = convertPointToLocal(threshold);
        Vector<ExtrusionInterface> extrusions = getAllHorizontalExtrusions(0);
        for (ExtrusionInterface ei : extrusions) {
            ExtrusionPoint sp = ei.getStartPoint();
            ExtrusionPoint ep = ei.getEndPoint();

            if (sp != null && ep != null) {
                Point3f sPoint = sp.getPoint();
                Point3f ePoint = ep.getPoint();
                if (MathUtilities.isSamePoint(sPoint, thresholdLocal, 1.0f) ||
                        MathUtilities.isSamePoint(ePoint, thresholdLocal, 1.0f)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only tiles whose start edge (or end edge) is the very same object as the frame's start (or
     * end) extrusion are considered. Non-core panels include only tiles that have a frame. Bottom
     * tiles contribute their bottom corner z plus the bottom adjustment gap, and every qualifying
     * tile contributes its top corner z plus 0.25, both in segment space. For example, a top
     * corner at z=40 adds 40.25. The result is empty without a segment or frame.
     */
    public Vector<Float> getAllSplitLocation(boolean isStartSide) {
        Vector<Float> splitLocations = new Vector<Float>();

        Segment segment = getParent(Segment.class);
        FrameInterface frame = getPhysicalFrame();
        if (segment != null && frame != null) {
            Vector<TileInterface> tiles = getAllTiles();
            for (TileInterface t : tiles) {
                if ((isStartSide && t.getStartEdge() == frame.getStartExtrusion()) ||
                        (!isStartSide && t.getEndEdge() == frame.getEndExtrusion())) {
                    if (isCorePanel() || !t.withoutFrame()) {

                        if (t.isBottomTileInBasePanel()) {
                            double gap = t.getAdjustmentValue(t.getBottomEdge(), 2).getAdjustmentInInchesD();
                            Point3f bottomPnt = t.getStartBottomCornerInTileGroupSpace();

                            bottomPnt = MathUtilities.convertSpaces(bottomPnt, this, (EntityObject) segment);
                            splitLocations.add((float)(bottomPnt.z + gap));
                        }

                        Point3f topPnt = t.getStartTopCornerInTileGroupSpace();
                        topPnt = MathUtilities.convertSpaces(topPnt, this, (EntityObject) segment);
                        splitLocations.add(topPnt.z + 0.25f);
                    }
                }
            }
        }

        return splitLocations;
    }

    /**
     * Returns 0 when there is no frame.
     */
    public float getTopCapAdjustValue() {
        float adjust = 0.0f;
        FrameInterface frame = getPhysicalFrame();
        if (frame != null) {
            adjust = frame.getTopCapAdjustValue();
        }
        return adjust;
    }

    public void calculateHiLoTileForMiddleFrame(int side, int hilo, int frame) {
    }

    /**
     * Returns null here, so callers must handle panels without sub-frames.
     */
    public BasicFrame getSubFrame(int side) {
        return null;
    }

    /**
     * Returns false when the attribute is absent.
     */
    public boolean isDoorPanel() {
        Attribute isDoorPanelAttr = getAttributeObject("isDoorPanel");
        if (isDoorPanelAttr != null) {
            return ((BooleanAttribute)isDoorPanelAttr).getCurrentValue();
        }
        return false;
    }

    public String getExtraMessage() {
        return "";
    }

    /**
     * Returns the first InnerStorageContainer found among the children.
     */
    public InnerStorageContainer getFirstInnerStorageContainer() {
        return getFirstChildByClass(InnerStorageContainer.class, true);
    }

    /**
     * Returns the first storage container that is not the same object as inFirstOne, or null when
     * no other exists.
     */
    public InnerStorageContainer getOtherInnerStorageContainer(InnerStorageContainer inFirstOne) {
        List<InnerStorageContainer> allStorages = getChildrenByClass(InnerStorageContainer.class, true, true);
        for (InnerStorageContainer storage : allStorages) {
            if (storage != inFirstOne) {
                return storage;
            }
        }
        return null;
    }

    /**
     * Only core panels can be sliding doors, judged by the option's "Panel_Type" being exactly
     * "Sliding Door".
     */
    public boolean isSlidingDoor() {
        if (isCorePanel()) {
            String panelType = getCurrentOption().getAttributeValueAsString("Panel_Type");
            return "Sliding Door".equals(panelType);
        }
        return false;
    }

    public float getHeightOffset() {
        return 0.0f;
    }

    public boolean canBeRotated() {
        return false;
    }

    /**
     * Returns the side groups found by getChildrenByClass.
     */
    public List<SideGroupInterface> getSideGroups() {
        return getChildrenByClass(SideGroupInterface.class, true, true);
    }
}
