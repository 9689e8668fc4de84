/*
 * Models a support under a worksurface, such as a leg, pedestal, column or mid support, and
 * derives its size and placement from the parent worksurface and from its own attributes. The
 * constructor registers named points, scales and rotations with zero values and builds the grips;
 * later the calculate methods fill those values. The solve cycle runs in order:
 * validateSupportOffset when modified, then the superclass solve, then setDockSide, and afterSolve
 * refreshes every grip from the solved attributes. The five grips, the lazily created box painter
 * and the static indicator list are shared by the drawing, selection, cut and snap code. Side
 * (left or right), middle, corner, column and D-support roles all come from the named point of the
 * lightweight type the entity was created from.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JMenu;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.warnings.BasicWarningReason3001;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0167;
import net.lanmerex.icelib.warnings.WarningReason0176;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportNamedTransforms;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.UpgradeUtility;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;

/**
 * Behaviour splits on role predicates such as isLeftSupport, isRightSupport, isMiddleSupport and
 * isPedSupport, so most geometry methods produce mirrored results for left and right supports.
 */
public class BasicSupportEntity
        extends
        TransformableTriggerUser
        implements
        SupportEntityInterface,
        BasicAttributeGrippable,
        SupportHeightEntity,
        OptionOverrideEntity {

    /**
     * All five grips are created by setupGripPainters in the constructor and are dereferenced
     * without null checks. Width and depth grips are only selected, drawn and listed for pedestal
     * supports, but they are cut and destroyed for every support.
     */
    private BasicAttributeGrip sizeGrip, widthGrip, depthGrip, offsetGrip, xOffsetGrip;

    /**
     * Static and shared by every instance. It holds the attribute names passed to copyAttributes
     * when a support is cut, snapped or prepared for the solution, so Support_Type and
     * Support_Width go along with the copy.
     */
    private static Collection<String> indicators = new Vector<String>();

    /**
     * Created on the first draw2D of a non-sub entity and null before then, which is why
     * cutFromTree2D and destroy2DAsset check it first.
     */
    private BoxPainter supportBoxPainter;

    static {
        indicators.add("Support_Type");
        indicators.add("Support_Width");
    }

    /**
     * The superclass is built first so attributes exist. Named points, scales and rotations are
     * then registered, because the calculate methods later call set on them by name without null
     * checks. Grips come last because selection and drawing use them directly.
     */
    public BasicSupportEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
        selectedColor = Color.RED;
        setupNamedPoints();
        setupNamedScales();
        setupNamedRotations();
        setupGripPainters();
    }

    @Override
    public void addReferenceToReportBucket(ReportNode referenceNode){
        super.addReferenceToReportBucket(referenceNode);
    }

    /**
     * Calls the superclass for its side effects but ignores its value, so this support always
     * reports level 1.
     */
    @Override
    public int getReportLevel(ReportLevelGetter getter){
        super.getReportLevel(getter);
        return 1;
    }

    /**
     * Copies the superclass state into the instance the caller supplies and returns that same
     * instance, so clone can pass in a freshly constructed support.
     */
    public BasicSupportEntity buildClone(BasicSupportEntity clonedEntity) {
        super.buildClone(clonedEntity);
        return clonedEntity;
    }

    public BasicSupportEntity buildClone2(BasicSupportEntity clonedEntity) {
        super.buildClone2(clonedEntity);
        return clonedEntity;
    }

    /**
     * Uses the solution this entity belongs to. Sub entities follow the selection only when the
     * Has_Sub_Entities attribute reports true, not merely when children exist.
     */
    public void setSelected(boolean s)
    {
        setSelected(s, getSolution());

        if (hasSubEntities())
        {
            setChildrenSelected(s);
        }
    }

    /**
     * Size and x-offset grips always follow the selection; width and depth grips follow it only
     * for pedestal supports. The enclosing support group, if any, is selected last with the same
     * flag and solution.
     */
    @Override
    public void setSelected(boolean s, Solution solution) {
        super.setSelected(s, solution);
        sizeGrip.setSelected(s);
        if (isPedSupport()) {
            widthGrip.setSelected(s);
            depthGrip.setSelected(s);
        }
        xOffsetGrip.setSelected(s);

        setSupportGroupSelected(s, solution);
    }

    /**
     * Does nothing when no BasicSupportGroup sits anywhere above this entity.
     */
    public void setSupportGroupSelected(boolean selected, Solution sol)
    {
        BasicSupportGroup thisSupportGroup = getSupportGroup();
        if (thisSupportGroup != null)
        {
            thisSupportGroup.setSelected(selected, sol);
        }
    }

    /**
     * Walks up the parent chain and returns the nearest BasicSupportGroup ancestor, skipping any
     * other entity types on the way. It returns null when the root is reached without a match.
     */
    public BasicSupportGroup getSupportGroup()
    {
        EntityObject parentEntity = getParentEntity();
        while (parentEntity != null)
        {
            if (parentEntity instanceof BasicSupportGroup)
            {
                return (BasicSupportGroup)parentEntity;
            }
            parentEntity = parentEntity.getParentEntity();
        }
        return null;
    }

    /**
     * Goes through the direct BasicSupportEntity-subclass children collected by getAllSubEntities;
     * null entries are skipped.
     */
    public void setChildrenSelected(boolean s)
    {
        for (BasicSubSupportEntity subEntity: this.getAllSubEntities())
        {
            if (subEntity != null)
            {
                subEntity.setSubSelected(s);
            }
        }
    }

    /**
     * The new instance gets the same id, type and option. Its constructor registers its own named
     * items and grips, and buildClone then copies the superclass state.
     */
    public Object clone() {
        BasicSupportEntity clonedEntity = new BasicSupportEntity(getId(), currentType, currentOption);
        return buildClone(clonedEntity);
    }

    public EntityObject buildFrameClone(BasicSupportEntity clonedEntity, EntityObject referenceEntity) {
        super.buildFrameClone(clonedEntity, referenceEntity);
        return clonedEntity;
    }

    /**
     * Same construction as clone, but the state is copied by buildFrameClone relative to the given
     * reference entity.
     */
    public EntityObject frameClone(EntityObject referenceEntity) {
        BasicSupportEntity clonedEntity = new BasicSupportEntity(getId(), currentType, currentOption);
        return buildFrameClone(clonedEntity, referenceEntity);
    }

    /**
     * True only when the direct parent is a Solution, meaning the support stands at the top level
     * rather than under a worksurface.
     */
    public boolean hasSolutionParent()
    {
        return getParentEntity() instanceof Solution;
    }

    /**
     * A support under another entity refreshes its depth, width and height indicators from the
     * worksurface before the option change is handled. A top-level support only handles its
     * catalog part, and only for an eager solution; otherwise nothing happens.
     */
    @Override
    public void modifyCurrentOption() {
        if (!hasSolutionParent()) {
            validateIndicators();
            super.modifyCurrentOption();
        } else if (isEagerSolution()) {
            handleCatalogPart();
        }
    }

    /**
     * Support_Depth is always written, as the rounded distance to the worksurface front. Width and
     * height indicators are written only when a worksurface exists. Support_Width becomes WidthA
     * when both width strings exist and are equal, and "0" otherwise: widths "30" and "30" give
     * "30", "30" and "24" give "0".
     */
    protected void validateIndicators() {
        String depthString = getWorksurfaceDepthForIndicator();
        applyChangesForAttribute("Support_Depth", depthString);

        WorksurfaceInterface thisWorksurface = getWorksurface();
        if (thisWorksurface != null) {
            String astring = thisWorksurface.getAttributeValueAsString("Worksurface_WidthA");
            String bstring = thisWorksurface.getAttributeValueAsString("Worksurface_WidthB");
            if (astring == null || bstring == null || !astring.equals(bstring)) {
                applyChangesForAttribute("Support_Width", "0");
            } else {
                String widthAString = thisWorksurface.getAttributeValueAsString("Worksurface_WidthA");
                applyChangesForAttribute("Support_Width", widthAString + "");
            }

            applyChangesForAttribute("Support_Height_Indicator", thisWorksurface.getWorksurfaceHeight() + "");
        }
    }

    /**
     * Returns the attribute name, not its value. If only one depth exists, that one is chosen; if
     * both exist, the smaller one wins and a tie goes to DepthB (24 and 30 give DepthA, 30 and 30
     * give DepthB). If neither exists, DepthA is returned. A non-numeric value makes parseFloat
     * throw.
     */
    private static String getSmallerDepthAtt(WorksurfaceInterface worksurface) {
        String aStr = worksurface.getAttributeValueAsString("Worksurface_DepthA");
        String bStr = worksurface.getAttributeValueAsString("Worksurface_DepthB");
        if (aStr != null && bStr == null) {
            return "Worksurface_DepthA";
        }
        if (aStr == null && bStr != null) {
            return "Worksurface_DepthB";
        }
        if (aStr != null && bStr != null) {
            float a = Float.parseFloat(aStr);
            float b = Float.parseFloat(bStr);
            if (a < b) {
                return "Worksurface_DepthA";
            } else {
                return "Worksurface_DepthB";
            }
        }

        return "Worksurface_DepthA";
    }

    /**
     * Chooses which worksurface attribute measures the depth at this support. WS_Connecting_Depth
     * has priority when present; after it come D supports (WidthA), left supports (DepthA) and
     * right supports (DepthB). Mid-type points P21, P22 and P_MID use the smaller depth or the
     * smaller width, depending on the worksurface flag. The result is 0 without a parent
     * worksurface or when the chosen attribute is missing.
     */
    private float getWorksurfaceDepthInMyLocation() {
        float ws_depth = 0;
        WorksurfaceInterface worksurface = getParentWorksurface();
        if (worksurface != null) {
            String attributeName = "Worksurface_DepthA";  //use a if no lwtype.
            if (worksurface.containsAttributeKey("WS_Connecting_Depth")) {
                attributeName = "WS_Connecting_Depth";
            } else if (isDSupport()) {
                attributeName = "Worksurface_WidthA";
            } else if (isLeftSupport()) {
                attributeName = "Worksurface_DepthA";
            } else if (isRightSupport()) {
                attributeName = "Worksurface_DepthB";
            } else if (lwTypeMatchesNamedPoint("P21") || lwTypeMatchesNamedPoint("P22") || lwTypeMatchesNamedPoint("P_MID")) {
                if (worksurface.useDepthForMIDSupportDepth()) {
                    attributeName = getSmallerDepthAtt(worksurface);
                } else {
                    attributeName = getSmallerWidthAtt(worksurface);
                }
            }

            if (attributeName != null) {
                String attValue = worksurface.getAttributeValueAsString(attributeName);
                if (attValue != null) {
                    ws_depth = Float.parseFloat(attValue);
                }
            }
        }
        return ws_depth;
    }

    /**
     * Math.round makes the indicator a whole number; for example a distance of 29.6 becomes "30".
     */
    private String getWorksurfaceDepthForIndicator() {
        float depth = getDistanceToFrontOfWorksurface();
        return Math.round(depth) + "";
    }

    /**
     * Adds getOffset to the local worksurface depth. On a panel-mounted worksurface with depth 30
     * and SupportOffset "6", getOffset is -6, so the distance is 24.
     */
    private float getDistanceToFrontOfWorksurface() {
        float distanceToFront = getWorksurfaceDepthInMyLocation() + getOffset();
        return distanceToFront;
    }

    /**
     * Like getSmallerDepthAtt, except that a width within 0.1 of zero counts as absent, so the
     * other width is chosen. For example, A=0 and B=48 give WidthB, A=24 and B=48 give WidthA, and
     * equal widths give WidthB.
     */
    private static String getSmallerWidthAtt(WorksurfaceInterface worksurface) {
        String aStr = worksurface.getAttributeValueAsString("Worksurface_WidthA");
        String bStr = worksurface.getAttributeValueAsString("Worksurface_WidthB");
        if (aStr != null && bStr == null) {
            return "Worksurface_WidthA";
        }
        if (aStr == null && bStr != null) {
            return "Worksurface_WidthB";
        }
        if (aStr != null && bStr != null) {
            float a = Float.parseFloat(aStr);
            float b = Float.parseFloat(bStr);

            if (MathUtilities.isSameFloat(a, 0, .1f)) {
                return "Worksurface_WidthB";
            }
            if (MathUtilities.isSameFloat(b, 0, .1f)) {
                return "Worksurface_WidthA";
            }
            if (a < b) {
                return "Worksurface_WidthA";
            } else {
                return "Worksurface_WidthB";
            }
        }

        return "Worksurface_WidthA";
    }

    /**
     * A freestanding pedestal uses its own width and depth attributes and a fixed height of 27.5.
     * An attached support takes the worksurface height (28 without one) and the distance to the
     * worksurface front, with width 1; a pedestal raises both to its attribute values with max. A
     * non-sub entity whose depth is not positive falls back to 40, while sub entities keep the
     * computed depth even if it is zero.
     */
    @Override
    protected void calculateDimensions() {
        float width;
        float https;
        float depth;

        if (isFreeStanding()) {
            width = getAttributeValueAsFloat("Support_Width");
            https = 27.5f;
            depth = getAttributeValueAsFloat("Support_Depth");
            
            calculateDimensions(depth, width, https);
        } else {
            https = getSupportHeight();
            depth = getDistanceToFrontOfWorksurface();
            width = 1;
            if (isFreeStandable()) {
                depth = Math.max(depth, getAttributeValueAsFloat("Support_Depth"));
                width = Math.max(width, getAttributeValueAsFloat("Support_Width"));
            }
            if (depth > 0 && !this.isSubEntity()) {
                calculateDimensions(depth, width, https);
            } else if (!(depth > 0) && !this.isSubEntity()) {
                depth = 40;
                calculateDimensions(depth, width, https);
            } else {
                calculateDimensions(depth, width, https);
            }
        }
    }

    /**
     * 28 is the fallback height when no parent worksurface exists.
     */
    public float getSupportHeight() {
        WorksurfaceInterface worksurface = getWorksurface();
        if (worksurface != null) {
            return worksurface.getWorksurfaceHeight();
        } else return 28;
    }

    /**
     * Only the options left after the trigger indicator filters are considered when listing height
     * values.
     */
    public void getSupportHeightList(Collection<String> result) {
        BasicSupportEntity.getSupportHeightList(this, result, getPossibleOptionsLeftFromTriggerIndicatorFilters());
    }

    /**
     * Each allowed Support_Height_Indicator value is added to the caller's collection. A range
     * value is reduced to its first value, so result holds single values only; existing contents
     * of result are kept.
     */
    public static void getSupportHeightList(TransformableEntity entity, Collection<String> result, Vector<OptionObject> leftOverOptions) {
        for (String string : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Support_Height_Indicator", entity, null, null, leftOverOptions)) {
            if (OptionAttributeProxy.isValueARange(string)) {
                string = OptionAttributeProxy.getFirstValueFromRangeValueAttribute(string);
            }
            result.add(string);
        }
    }

    /**
     * X takes depth, Y takes width and Z takes the height passed in as https, unless the current
     * option holds a non-zero override under the static or plain dimension key. A value within
     * 0.001 of zero means no override: with depth 24, an XDimension of 20 gives X=20 and an
     * XDimension of 0 gives X=24.
     */
    protected void calculateDimensions(float depth, float width, float https) {
        FloatAttribute xDimOverRideAtt = (FloatAttribute) getCurrentOption().getAttributeObject("XDimension_Static", "XDimension");
        float xDim = depth;
        if (xDimOverRideAtt != null) {
            float currentWidthValue = xDimOverRideAtt.getCurrentValue();
            if (!MathUtilities.isSameFloat(0, currentWidthValue, .001f)) {
                xDim = currentWidthValue;
            }
        }

        FloatAttribute yDimOverRideAtt = (FloatAttribute) getCurrentOption().getAttributeObject("YDimension_Static", "YDimension");
        float yDim = width;
        if (yDimOverRideAtt != null) {
            float currentWidthValue = yDimOverRideAtt.getCurrentValue();
            if (!MathUtilities.isSameFloat(0, currentWidthValue, .001f)) {
                yDim = currentWidthValue;
            }
        }

        FloatAttribute zDimOverRideAtt = (FloatAttribute) getCurrentOption().getAttributeObject("ZDimension_Static", "ZDimension");
        float zDim = https;
        if (zDimOverRideAtt != null) {
            float currentWidthValue = zDimOverRideAtt.getCurrentValue();
            if (!MathUtilities.isSameFloat(0, currentWidthValue, .001f)) {
                zDim = currentWidthValue;
            }
        }

        setXDimension(xDim);
        setYDimension(yDim);
        setZDimension(zDim);
    }

    /**
     * Acts only when this entity is dirty for the given refresh. When shouldDraw is false, the 2D
     * visuals and asset are destroyed instead. Sub entities skip the box painter, and width and
     * depth grips are drawn only for pedestal supports.
     */
    public void draw2D(int canvasRefresh, Ice2DContainer container, SolutionSetting settings) {
        if (isDirty(canvasRefresh)) {
            if (shouldDraw()) {
                super.draw2D(canvasRefresh, container, settings);

                if (!isSubEntity())
                {
                    if (supportBoxPainter == null)
                    {
                        // The painter is built once with blue and red colors and set not to be
                        // visible while unselected.
                        supportBoxPainter = new BoxPainter(this, Color.BLUE, Color.RED);
                        supportBoxPainter.setUnselectedVisible(false);
                    }
                    supportBoxPainter.draw2D(canvasRefresh, container, settings);
                }
                sizeGrip.draw2D(canvasRefresh, container, settings);
                if (isPedSupport()) {
                    widthGrip.draw2D(canvasRefresh, container, settings);
                    depthGrip.draw2D(canvasRefresh, container, settings);
                }
                offsetGrip.draw2D(canvasRefresh, container, settings);
                xOffsetGrip.draw2D(canvasRefresh, container, settings);
            } else {
                destroy2D();
                destroy2DAsset();
            }
        }
    }

    /**
     * The dirty state is read before the superclass draw runs, so the grip redraw below follows
     * the state at entry even if that call changes it.
     */
    public void draw3D(Group group3D, int canvasRefresh) {
        boolean canvasDirty = isDirty(canvasRefresh);
        super.draw3D(group3D, canvasRefresh);
        if (canvasDirty) {
            // A mirrored scale reverses polygon winding, so face culling is turned off to keep the
            // flipped model's faces visible.
            if (model3D != null && is3DTransformFlipped())
                Utility3D.traverseSetCulling(model3D, PolygonAttributes.CULL_NONE);
            sizeGrip.draw3D(group3D, canvasRefresh);
            if (isPedSupport()) {
                widthGrip.draw3D(group3D, canvasRefresh);
                depthGrip.draw3D(group3D, canvasRefresh);
            }
            offsetGrip.draw3D(group3D, canvasRefresh);
            xOffsetGrip.draw3D(group3D, canvasRefresh);
        }
    }

    /**
     * Multiplies the ASE_Transform scale by its named scale, or by identity when there is no named
     * scale, axis by axis. Any negative product means the model is mirrored. For example, scale
     * (1,1,1) with a right-oriented ASE_scale of (1,-1,1) gives y=-1, so the result is true.
     */
    public boolean is3DTransformFlipped()
    {
        Attribute att = getAttributeObject("ASE_Transform");
        if (att instanceof TransformAttribute)
        {
            TransformAttribute tAtt = (TransformAttribute) att;
            Vector3f scaleVector = tAtt.getScale();

            Vector3f finalScaleVector = null;
            String s = tAtt.getNamedScale();
            if (s != null)
            {
                finalScaleVector = getNamedScaleLocal(s);
            }
            if (finalScaleVector == null)
            {
                finalScaleVector = new Vector3f(1.0f, 1.0f, 1.0f);
            }
            float x = scaleVector.x * finalScaleVector.x;
            float y = scaleVector.y * finalScaleVector.y;
            float z = scaleVector.z * finalScaleVector.z;

            return (x < 0 || y < 0 || z < 0);
        }
        return false;
    }

    /**
     * All five grips are cut regardless of support type, since the type may have changed after
     * width and depth grips were drawn.
     */
    public void cutFromTree2D() {
        super.cutFromTree2D();
        if (supportBoxPainter != null)
        {
            supportBoxPainter.cutFromTree2D();
        }
        sizeGrip.cutFromTree2D();
        widthGrip.cutFromTree2D();
        depthGrip.cutFromTree2D();
        offsetGrip.cutFromTree2D();
        xOffsetGrip.cutFromTree2D();
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        if (supportBoxPainter != null)
        {
            supportBoxPainter.destroy2DAsset();
        }
        sizeGrip.cutFromTree2D();
        widthGrip.destroy2DAsset();
        depthGrip.destroy2DAsset();
        offsetGrip.destroy2DAsset();
        xOffsetGrip.destroy2DAsset();
    }

    /**
     * Destroys the 3D parts of every grip after the entity's own 3D.
     */
    public void destroy3D() {
        super.destroy3D();
        sizeGrip.destroy3D();
        widthGrip.destroy3D();
        depthGrip.destroy3D();
        offsetGrip.destroy3D();
        xOffsetGrip.destroy3D();
    }

    /**
     * Builds the snap positions offered while a grip is dragged, as a sorted set of candidate
     * points carrying attribute values. The size grip places each Support_Size value at half its
     * value on x, so "24" sits at x=12. Integer.parseInt there rejects any value that is not a
     * whole number. The offset grip places each valid offset at that offset plus the current
     * getOffset, so the current value lands at x=0.
     */
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
        SortedSet<AttributeGripPoint> attributeGripPoints = new TreeSet<AttributeGripPoint>();
        if (grip.equals(sizeGrip)) {
            for (String indicator : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Support_Size", this, null, getPossibleOptions())) {
                Attribute indicatorAttribute = new StringAttribute("Support_Size", indicator);
                AttributeGripPoint gripPoint = new AttributeGripPoint(indicatorAttribute);
                gripPoint.setWeight(Integer.parseInt(indicator));
                gripPoint.setPoint(new Point3f(Float.parseFloat(indicator) / 2, 0, getGeometricCenterPointWorld().z));
                attributeGripPoints.add(gripPoint);
            }
        } else if (grip.equals(depthGrip) && isPedSupport()) {//Ped Depth Grip

            // The pedestal depth grip reads Pedestal_Depth_Indicator values and lays them along x,
            // truncated to int, on the y side of the support's orientation. Values that do not
            // parse are skipped.
            String attKey = "Pedestal_Depth_Indicator";
            Attribute indicatorAttribute = getAttributeObject(attKey);
            if (indicatorAttribute != null) {
                Vector<String> valueSet = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attKey, this, null, getCurrentType().getPossibleOptionVector());
                float ypos;
                if (isLeftSupport()) {
                    ypos = getYDimension() / 2;
                } else {
                    ypos = -1 * getYDimension() / 2;
                }
                float zpos = getGeometricCenterPointWorld().z;
                for (String depthStr : valueSet) {
                    Attribute depthAtt = (Attribute) indicatorAttribute.clone();
                    depthAtt.setCurrentValueAsString(depthStr);
                    int depthValue = 0;
                    try {
                        depthValue = (int) Float.parseFloat(depthStr);
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    Attribute[] attAry = {depthAtt};
                    attributeGripPoints.add(new AttributeGripPoint(new Point3f(depthValue, ypos, zpos), depthValue, attAry));
                }
            }
        } else if (grip.equals(widthGrip) && isPedSupport()) {//Ped Width Grip
            // The pedestal width grip lays Support_Width values along y at half the depth. A right
            // support negates them, so "15" becomes y=-15; values that do not parse are skipped.
            String attKey = "Support_Width";
            Attribute indicatorAttribute = getAttributeObject(attKey);
            if (indicatorAttribute != null) {
                Vector<OptionObject> typeListVector = getCurrentType().getPossibleOptionVector();
                float xpos = getXDimension() / 2;
                float zpos = getGeometricCenterPointWorld().z;
                for (String depthStr : IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attKey, this, null, typeListVector)) {
                    Attribute depthAtt = (Attribute) indicatorAttribute.clone();
                    depthAtt.setCurrentValueAsString(depthStr);
                    int depthValue = 0;
                    try {
                        depthValue = (int) Float.parseFloat(depthStr);
                        if (isRightSupport()) {
                            depthValue *= -1;
                        }
                    } catch (NumberFormatException nfe) {
                        continue;
                    }
                    Attribute[] attAry = {depthAtt};
                    attributeGripPoints.add(new AttributeGripPoint(new Point3f(xpos, depthValue, zpos), depthValue, attAry));
                }
            }
        } else if (grip.equals(offsetGrip)) {
            Vector<String> validOffsets = getValidOffsets();
            float offset = getOffset();
            for (String offsetString : validOffsets) {
                Attribute indicatorAttribute = new StringAttribute("SupportOffset", offsetString);
                AttributeGripPoint gripPoint = new AttributeGripPoint(indicatorAttribute);
                gripPoint.setWeight(Integer.parseInt(offsetString));
                float ypos;
                if (isLeftOriented()) {
                    ypos = getYDimension() / 2;
                } else {
                    ypos = -getYDimension() / 2;
                }
                // With a current SupportOffset of "6" on a panel-mounted worksurface, getOffset is
                // -6, so candidate "6" lands at x=0 and candidate "0" at x=-6, matching the anchor
                // used in updateGrips.
                gripPoint.setPoint(new Point3f(Float.parseFloat(offsetString) + offset, ypos, getGeometricCenterPointWorld().z));
                attributeGripPoints.add(gripPoint);
            }
        }
        return attributeGripPoints;
    }
    
    public BasicAttributeGrip getXOffsetGrip() {
        return xOffsetGrip;
    }

    /**
     * Offsets are offered only to supports whose lightweight type is P6 or P7, or that have no
     * lightweight type; all others get an empty list. Each Support_Depth value gives the
     * worksurface depth here minus that depth, truncated to int, and is kept only when not
     * negative. With depth 30 and values 24, 30 and 36, the list is "6" and "0". Unparsable values
     * are skipped, and NoDuplicateVector collapses values such as 23.5 and 23.8, which both give
     * "6".
     */
    protected Vector<String> getValidOffsets() {
        Vector<String> offsets = new NoDuplicateVector<String>();

        LightWeightTypeObject thisLWType = getLwTypeCreatedFrom();
        if (thisLWType != null && !"P6".equals(thisLWType.getNamedPoint()) && !"P7".equals(thisLWType.getNamedPoint())) {
            return offsets;
        }
        WorksurfaceInterface worksurface = getParentWorksurface();
        if (worksurface != null) {
            float worksurfaceDepthInMyLocation = getWorksurfaceDepthInMyLocation();
            Vector headlessSupportTypeListVector = getCurrentType().getPossibleOptionVector();
            Vector<String> depthVector = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities("Support_Depth", this, null, new Vector<Pair<String, String>>(), headlessSupportTypeListVector);
            for (String str : depthVector) {
                try {
                    float myDepth = Float.parseFloat(str);
                    float validOffset = worksurfaceDepthInMyLocation - myDepth;
                    if (validOffset > -0.01f) {
                        offsets.add((int) validOffset + "");
                    }
                } catch (NumberFormatException nfe) {
                }
            }
        }

        return offsets;
    }

    /**
     * A null target refreshes every grip; otherwise only the matching one. Each grip gets a grip
     * point for the current attribute, an anchor and a location in local space. The xOffsetGrip is
     * not touched by this method.
     */
    public void updateGrips(BasicAttributeGrip targetGrip) {
        if (targetGrip == null || targetGrip.equals(sizeGrip)) {
            Attribute attribute = getAttributeObject("Support_Size");
            if (attribute != null) {
                AttributeGripPoint gripPoint = new AttributeGripPoint(attribute);
                sizeGrip.updateGrip(gripPoint);
                // The size grip is anchored at the origin and placed at half the Support_Size
                // value, or at half the X dimension when the value string is null.
                sizeGrip.setAnchorLocation(new Point3f(0, 0, getGeometricCenterPointWorld().z));
                float sizeInFloat = getXDimension();
                String size = attribute.getValueAsString();
                if (size != null) {
                    sizeInFloat = Float.parseFloat(size);
                }
                sizeGrip.setLocation(new Point3f(sizeInFloat / 2, 0, getGeometricCenterPointWorld().z));
            }
        }
        if (targetGrip == null || targetGrip.equals(widthGrip)) {
            Attribute attribute = getAttributeObject("Support_Width");
            if (attribute != null) {
                AttributeGripPoint gripPoint = new AttributeGripPoint(attribute);
                // The width grip is enabled only while a Support_Width attribute exists. It is
                // placed a full Y dimension out on the support's side and anchored on the x axis
                // at half depth.
                widthGrip.setDisabled(false);
                widthGrip.updateGrip(gripPoint);
                float xpos = getXDimension() / 2;
                float ypos;
                if (isLeftSupport()) {
                    ypos = getYDimension();
                } else {
                    ypos = -1 * getYDimension();
                }
                float zpos = getGeometricCenterPointWorld().z;
                widthGrip.setLocation(new Point3f(xpos, ypos, zpos));
                widthGrip.setAnchorLocation(new Point3f(xpos, 0, zpos));
            } else {
                widthGrip.setDisabled(true);
            }
        }
        if (targetGrip == null || targetGrip.equals(depthGrip)) {
            Attribute attribute = getAttributeObject("Support_Depth");
            if (attribute != null) {
                AttributeGripPoint gripPoint = new AttributeGripPoint(attribute);
                depthGrip.updateGrip(gripPoint);
                float ypos;
                if (isLeftSupport()) {
                    ypos = getYDimension() / 2;
                } else {
                    ypos = -1 * getYDimension() / 2;
                }
                float zpos = getGeometricCenterPointWorld().z;
                // The depth grip runs from x=0 to the full X dimension at half width on the
                // support's side.
                depthGrip.setLocation(new Point3f(getXDimension(), ypos, zpos));
                depthGrip.setAnchorLocation(new Point3f(0, ypos, zpos));
            }
        }
        if (targetGrip == null || targetGrip.equals(offsetGrip)) {
            Attribute indicatorAttribute = getAttributeObject("SupportOffset");
            if (indicatorAttribute == null) {
                // A missing SupportOffset is created as "0", so it exists for every later read
                // after the first refresh.
                createNewAttribute("SupportOffset", "0");
                indicatorAttribute = getAttributeObject("SupportOffset");
            }
            if (indicatorAttribute != null && getGeometricCenterPointWorld() != null) {
                AttributeGripPoint gripPoint = new AttributeGripPoint(indicatorAttribute);
                float offsetValue = 0;
                String offsetInString = indicatorAttribute.getValueAsString();
                if (offsetInString != null) {
                    offsetValue = Float.parseFloat(offsetInString);
                }
                offsetGrip.updateGrip(gripPoint);
                float ypos;
                if (isLeftOriented()) {
                    ypos = getYDimension() / 2;
                } else {
                    ypos = -getYDimension() / 2;
                }
                // The anchor sits at minus the offset and the grip at x=0, so dragging measures
                // the offset back from the support's origin.
                offsetGrip.setAnchorLocation(new Point3f(-offsetValue, ypos, getGeometricCenterPointWorld().z));
                offsetGrip.setLocation(new Point3f(0, ypos, getGeometricCenterPointWorld().z));
            }
        }

    }

    /**
     * Returns a new list each call, in the order size, width and depth (pedestals only), offset,
     * x-offset.
     */
    public List<BasicAttributeGrip> getGrips() {
        List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
        grips.add(sizeGrip);
        if (isPedSupport()) {
            grips.add(widthGrip);
            grips.add(depthGrip);
        }
        grips.add(offsetGrip);
        grips.add(xOffsetGrip);
        return grips;
    }

    /**
     * Replaces any existing grips with new RelativeAttributeGrip instances bound to this entity.
     */
    public void setupGripPainters() {
        sizeGrip = new RelativeAttributeGrip(this, 0);
        widthGrip = new RelativeAttributeGrip(this, 0);
        depthGrip = new RelativeAttributeGrip(this, 2);
        offsetGrip = new RelativeAttributeGrip(this, 2);
        xOffsetGrip = new RelativeAttributeGrip(this, 2);
    }

    /**
     * The z center is the worksurface height minus half the Z dimension, so the top of the support
     * meets the worksurface: height 29 and Z 28 give z=15. Without a worksurface, the own Z
     * dimension stands in for the height. Columns center on the origin in x and y, middle supports
     * center at half depth on y=0, and others shift half a width toward their orientation side.
     */
    @Override
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        float worksurfaceHeight = getZDimension();
        WorksurfaceInterface worksurface = getWorksurface();
        if (worksurface != null) {
            worksurfaceHeight = worksurface.getWorksurfaceHeight();
        }
        if (isColumnSupport()) {
            setGeometricCenterPointLocal(new Point3f(0, 0, worksurfaceHeight - getZDimension() * 0.5f));
        } else if (isMiddleSupport()) {
            setGeometricCenterPointLocal(new Point3f(getXDimension() * .5f, 0, worksurfaceHeight - getZDimension() * 0.5f));
        } else {
            float yPosAdj = isLeftOriented() ? 0.5f : -0.5f;
            setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, getYDimension() * yPosAdj, worksurfaceHeight - getZDimension() * 0.5f));
        }
    }

    /**
     * All points start at the origin; calculateNamedPoints later sets each of them by name, and
     * the shared support transforms add their own.
     */
    protected void setupNamedPoints() {
        addNamedPoint("WSBL", new Point3f());
        addNamedPoint("WSBR", new Point3f());
        addNamedPoint("WSFL", new Point3f());
        addNamedPoint("WSFR", new Point3f());
        addNamedPoint("ASE_IP", new Point3f());
        addNamedPoint("ASE_IP2", new Point3f());
        addNamedPoint("SVG_IP", new Point3f());
        addNamedPoint("CAD_IP", new Point3f());
        addNamedPoint("CAD_IP2", new Point3f());
        addNamedPoint("WS_FRONT_LEFT", new Point3f());
        addNamedPoint("WS_BACK_LEFT", new Point3f());
        addNamedPoint("WS_FRONT_RIGHT", new Point3f());
        addNamedPoint("CPU_DOCKER", new Point3f());
        addNamedPoint("SecSupport", new Point3f());
        addNamedPoint("FstSupport", new Point3f());
        addNamedPoint("thdSupport", new Point3f());
        addNamedPoint("fthSupport", new Point3f());
        addNamedPoint("CPU_DOCKER_START", new Point3f());
        addNamedPoint("CPU_DOCKER_END", new Point3f());
        addNamedPoint("WS_FRONT", new Point3f());
        addNamedPoint("WS_FRONT_Column", new Point3f());
        addNamedPoint("COLUMN_BACK_LEFT", new Point3f());  // back left corner of the column
        addNamedPoint("COLUMN_FRONT_RIGHT", new Point3f());
        addNamedPoint("WS_BACK_P6", new Point3f());
        addNamedPoint("WS_OTHER_SIDE", new Point3f());
        addNamedPoint("P6", new Point3f());
        addNamedPoint("P7", new Point3f());
        addNamedPoint("MS_VCL", new Point3f());
        addNamedPoint("MS_VCR", new Point3f());
        addNamedPoint("MP_START", new Point3f());
        addNamedPoint("MP_END", new Point3f());
        addNamedPoint("PED_BACK", new Point3f());
        addNamedPoint("WSBP", new Point3f());
        addNamedPoint("LEFT_SUPPORTING_SPAN_POINT", new Point3f());
        addNamedPoint("RIGHT_SUPPORTING_SPAN_POINT", new Point3f());
        addNamedPoint("LEFT_SUPPORTING_SPAN_POINT_CORNER", new Point3f());
        addNamedPoint("RIGHT_SUPPORTING_SPAN_POINT_CORNER", new Point3f());
        addNamedPoint("MID_SPAN_POINT", new Point3f());
        addNamedPoint("Support_Front", new Point3f());
        addNamedPoint("Support_Front_Inside", new Point3f());
        addNamedPoint("Back_Left", new Point3f());
        addNamedPoint("Back_Right", new Point3f());
        addNamedPoint("WS_BACK", new Point3f());
        addNamedPoint("BP_Top", new Point3f());
        addNamedPoint("SMF", new Point3f());
        SupportNamedTransforms.setupNamedPoints(this);
    }

    /**
     * Half of the worksurface's maximum supporting span, or 0 without a worksurface.
     */
    protected float getMaxSpanDistance() {
        WorksurfaceInterface worksurface = getWorksurface();
        if (worksurface != null) {
            return worksurface.getMaxSupportingSpanDistance() / 2f;
        } else return 0;
    }

    /**
     * The span reaches half the maximum span plus the support width on each side: a maximum of 60
     * and a width of 3 give left (0,-33,0) and right (0,33,0). On a corner worksurface, the corner
     * points also use directions built from this support's negated rotation, with the worksurface
     * shape rotation subtracted for the left one.
     */
    protected void calculateSupportingSpanPoints() {
        float span = getMaxSpanDistance() + getYDimension();
        WorksurfaceInterface worksurface = getWorksurface();
        if (worksurface instanceof BasicCornerWorksurface) {
            float wsAngle = ((BasicCornerWorksurface) worksurface).getShapeRotation();
            float myRotation = getRotation();
            Point3f leftAdj = MathUtilities.calculateNextPoint(-myRotation - wsAngle, span, new Point3f());
            getNamedPointLocal("LEFT_SUPPORTING_SPAN_POINT_CORNER").set(leftAdj);
            Point3f rightAdj = MathUtilities.calculateNextPoint(-myRotation, span, new Point3f());
            getNamedPointLocal("RIGHT_SUPPORTING_SPAN_POINT_CORNER").set(rightAdj);
        }
        getNamedPointLocal("LEFT_SUPPORTING_SPAN_POINT").set(0, -span, 0);
        getNamedPointLocal("RIGHT_SUPPORTING_SPAN_POINT").set(0, span, 0);
    }

    /**
     * The mid span point comes from the worksurface only when it reports exactly one middle
     * support for this support's named point. The worksurface is asked to compute its mid-support
     * point first, and that point is then converted into this entity's space. In every other case
     * the point is reset to the origin.
     */
    protected void calculateMidSpanPoint() {
        WorksurfaceInterface psTmp = getParentWorksurface();
        if (psTmp != null) {
            LightWeightTypeObject lwt = getLwTypeCreatedFrom();
            if (lwt != null) {
                String attName = lwt.getNamedPoint();
                if (attName != null) {
                    Vector<SupportEntityInterface> validValues = psTmp.getMiddleSupportsValidOrNot(attName);
                    if (validValues.size() == 1) {
                        psTmp.calculateMidSupportPoint();
                        Point3f wsMidSupportPoint = psTmp.getNamedPointLocal(attName);
                        if (wsMidSupportPoint != null) {
                            getNamedPointLocal("MID_SPAN_POINT").set(MathUtilities.convertSpaces(wsMidSupportPoint, (EntityObject) psTmp, this));
                            return;//we bail out here - else we get '0,0'
                        }
                    }
                }
            }
        }
        getNamedPointLocal("MID_SPAN_POINT").set(0, 0, 0);
    }

    /**
     * The superclass points are computed first, then span and mid-span points, then points that
     * depend on side and worksurface. SupportNamedTransforms runs last, with the worksurface
     * height.
     */
    protected void calculateNamedPoints() {

        super.calculateNamedPoints();

        //And now our support-direction-specific points
        calculateSupportingSpanPoints();
        calculateMidSpanPoint();
        // Asset, SVG and CAD insertion points sit at the side offset from getAssetOffet, so
        // right-oriented supports shift by minus their width.
        getNamedPointLocal("ASE_IP").set(0, getAssetOffet(), 0);
        getNamedPointLocal("ASE_IP2").set(getXDimension(), getAssetOffet(), 0);
        getNamedPointLocal("SVG_IP").set(0, getAssetOffet(), 0);
        getNamedPointLocal("CAD_IP").set(0, getAssetOffet(), 0);
        getNamedPointLocal("CAD_IP2").set(getXDimension(), getAssetOffet(), 0);
        getNamedPointLocal("WS_BACK_LEFT").set(getWorksurfaceBackLeftPoint());
        getNamedPointLocal("WS_FRONT_LEFT").set(getWorksurfaceFrontLeftPoint());
        getNamedPointLocal("WS_FRONT_RIGHT").set(getWorksurfaceFrontRightPoint());
        getNamedPointLocal("WS_BACK").set(getOffset(), 0, 0);

        Point3f center = getGeometricCenterPointLocal();
        if (center == null) {
            center = new Point3f();
        }
        // Column corners are half the X and Y dimensions from the local geometric center, which
        // falls back to the origin if it is unset.
        getNamedPointLocal("COLUMN_BACK_LEFT").set(center.x - getXDimension() / 2f, center.y + getYDimension() / 2f, 0);
        getNamedPointLocal("COLUMN_FRONT_RIGHT").set(center.x + getXDimension() / 2f, center.y - getYDimension() / 2f, 0);
        // Left supports use the worksurface front-left point and extend toward +y; right supports
        // use front-right and extend toward -y. SMF sits at the front of the support, halfway
        // across its width.
        if (isLeftSupport()) {
            getNamedPointLocal("WS_FRONT").set(getNamedPointLocal("WS_FRONT_LEFT"));
            getNamedPointLocal("WS_FRONT_Column").set(getNamedPointLocal("WS_FRONT_LEFT"));

            getNamedPointLocal("Back_Left").set(0, 0, 0);
            getNamedPointLocal("Back_Right").set(0, +getYDimension(), 0);
            getNamedPointLocal("SMF").set(getXDimension(), getYDimension()/2, 0);
            getNamedPointLocal("Support_Front_Inside").set(getXDimension(), +getYDimension(), 0);
        } else {
            getNamedPointLocal("WS_FRONT").set(getNamedPointLocal("WS_FRONT_RIGHT"));
            getNamedPointLocal("WS_FRONT_Column").set(getNamedPointLocal("WS_FRONT_RIGHT"));
            getNamedPointLocal("Back_Left").set(0, -getYDimension(), 0);
            getNamedPointLocal("Back_Right").set(0, 0, 0);
            getNamedPointLocal("SMF").set(getXDimension(), -getYDimension()/2, 0);
            getNamedPointLocal("Support_Front_Inside").set(getXDimension(), -getYDimension(), 0);
        }

        getNamedPointLocal("WS_BACK_P6").set(0, 0, 0);
        getNamedPointLocal("CPU_DOCKER").set(new Point3f(-3.68f, 0, 0));
        getNamedPointLocal("P6").set(0, 0, 0);
        // A middle support gets P6 and P7 on opposite sides. Otherwise P6 stays at the origin and
        // P7 sits one width toward the support's side.
        if (isMiddleSupport()) {
            getNamedPointLocal("P6").set(0, -getYDimension(), 0);
            getNamedPointLocal("P7").set(0, +getYDimension(), 0);
        } else {
            if (isLeftSupport()) {
                getNamedPointLocal("P7").set(0, +getYDimension(), 0);
            } else {
                getNamedPointLocal("P7").set(0, -getYDimension(), 0);
            }
        }

        WorksurfaceInterface worksurface = getWorksurface();
        // 48 is the modesty width used for MP_END when no worksurface exists.
        float availableModestyWidthB = 48f;
        getNamedPointLocal("WS_OTHER_SIDE").set(0, 0f, 0);
        if (worksurface != null) {
            getNamedPointLocal("WSBL").set(MathUtilities.convertSpaces(worksurface.getNamedPointLocal("WSBL"), (EntityObject) worksurface, this));
            getNamedPointLocal("WSBR").set(MathUtilities.convertSpaces(worksurface.getNamedPointLocal("WSBR"), (EntityObject) worksurface, this));
            getNamedPointLocal("WSFL").set(MathUtilities.convertSpaces(worksurface.getNamedPointLocal("WSFL"), (EntityObject) worksurface, this));
            getNamedPointLocal("WSFR").set(MathUtilities.convertSpaces(worksurface.getNamedPointLocal("WSFR"), (EntityObject) worksurface, this));
            getNamedPointLocal("WSBP").set(MathUtilities.convertSpaces(new Point3f(), (EntityObject) worksurface, this));

            float otherSideOffset = 0;
            // A right support takes the worksurface's available B width and looks back by minus
            // the worksurface X dimension; a left support uses the suggested modesty A width and
            // plus the X dimension.
            if (isRightSupport()) {
                availableModestyWidthB = worksurface.getAvailableWidthBAttribute();
                otherSideOffset = -worksurface.getXDimension();
            } else {
                availableModestyWidthB = worksurface.getSuggestedModestyPanelAWidth();
                otherSideOffset = worksurface.getXDimension();
            }

            float wsXOffsetRelativeToSupports = 0;
            float wsYOffsetRelativeToSupports = 0;
            Point3f temp = getWorksurface().getNamedPointLocal("P6");
            if (temp != null) {
                getNamedPointLocal("MS_VCL").set(MathUtilities.convertSpaces(temp, (EntityObject) worksurface, this));
                wsXOffsetRelativeToSupports = temp.x;
                wsYOffsetRelativeToSupports = temp.y;
            }
            temp = getWorksurface().getNamedPointLocal("P7");
            if (temp != null) {
                getNamedPointLocal("MS_VCR").set(MathUtilities.convertSpaces(temp, (EntityObject) worksurface, this));
            }
            // The worksurface's own P6 coordinates are subtracted unconverted: a left support on a
            // worksurface with X dimension 30 and P6 at (2,5,0) gets WS_OTHER_SIDE (28,-5,0) and
            // WS_BACK_P6 (-2,-5,0).
            getNamedPointLocal("WS_OTHER_SIDE").set(otherSideOffset - wsXOffsetRelativeToSupports, 0f - wsYOffsetRelativeToSupports, 0);
            getNamedPointLocal("WS_BACK_P6").set(0f - wsXOffsetRelativeToSupports, 0f - wsYOffsetRelativeToSupports, 0);
        }

        getNamedPointLocal("MP_START").set(0, 0, 0);
        getNamedPointLocal("MP_END").set(availableModestyWidthB, 0, 0);
        getNamedPointLocal("PED_BACK").set(0, 0, 0);
        getNamedPointLocal("MS_VCL").set(0, 0, 0);
        getNamedPointLocal("MS_VCR").set(0, 0, 0);
        getNamedPointLocal("Support_Front").set(getXDimension(), 0, 0);
        getNamedPointLocal("BP_Top").set(0, 0,getSupportHeight());/***设置顶部中点的z轴为支腿高度***/

        // The parent worksurface height, when there is one, overrides the own Z dimension for the
        // shared transform calculation.
        float worksurfaceHeight = getZDimension();
        WorksurfaceInterface wsChild = getParentWorksurface();
        if (wsChild != null) {
            worksurfaceHeight = wsChild.getWorksurfaceHeight();
        }

        SupportNamedTransforms.calculateNamedPoints(this, isLeftOriented(), worksurfaceHeight);
    }

    /**
     * All scales start as identity until calculateNamedScales sets the orientation.
     */
    protected void setupNamedScales() {
        addNamedScale("ASE_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("SVG_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_scale", new Vector3f(1f, 1f, 1f));
        addNamedScale("CAD_scale_OnX", new Vector3f(1f, 1f, 1f));
    }

    /**
     * Right-oriented supports mirror the asset, SVG and CAD scales across y, and CAD_scale_OnX
     * across x. These values feed is3DTransformFlipped through the named scale of ASE_Transform.
     */
    protected void calculateNamedScales() {
        super.calculateNamedScales();
        float scaleForOrientation = 1.0f;

        if (!isLeftOriented()) {
            scaleForOrientation = -1.0f;
        }

        getNamedScaleLocal("ASE_scale").set(1.0f, scaleForOrientation, 1.0f);
        getNamedScaleLocal("SVG_scale").set(1.0f, scaleForOrientation, 1.0f);
        getNamedScaleLocal("CAD_scale").set(1.0f, scaleForOrientation, 1.0f);
        getNamedScaleLocal("CAD_scale_OnX").set(scaleForOrientation, 1.0f, 1.0f);
    }

    /**
     * All rotations start at zero until calculateNamedRotations runs.
     */
    protected void setupNamedRotations() {
        addNamedRotation("CAD_rotation", new Vector3f(0f, 0f, 0f));
        addNamedRotation("CAD_rotation2", new Vector3f(0f, 0f, 0f));

        addNamedRotation("RIGHT_CORNER_ROT", new Vector3f(0f, 0f, 0f));
        addNamedRotation("RIGHT_CORNER_ROT2", new Vector3f(0, 0f, 0f));

        addNamedRotation("WS_FRONT_RETURN", new Vector3f(0f, 0f, 0f));
        addNamedRotation("LEFT_SUPPORTING_SPAN_ROTATION_CORNER", new Vector3f(0f, 0f, 0f));
        addNamedRotation("RIGHT_SUPPORTING_SPAN_ROTATION_CORNER", new Vector3f(0f, 0f, 0f));
    }

    /**
     * Left supports face +90° and all others -90°. CAD_rotation2 is always +90°. Only corner
     * supports get a -90° corner rotation; others get 0.
     */
    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        float myDirection = MathUtilities.HALF_PI;
        float CRT_rotation = myDirection;
        if (!isLeftSupport()) {
            myDirection *= -1;
        }
        float cornerRotation = 0f;
        if (isCornerSupport()) {
            cornerRotation = CRT_rotation * -1;
        }

        getNamedRotationLocal("CAD_rotation").set(0, myDirection, 0);
        getNamedRotationLocal("CAD_rotation2").set(0, CRT_rotation, 0);

        getNamedRotationLocal("RIGHT_CORNER_ROT").set(0, cornerRotation, 0);
        getNamedRotationLocal("RIGHT_CORNER_ROT2").set(0, 0, cornerRotation);

        // WS_FRONT_RETURN uses the same side-dependent quarter turn, but about z.
        getNamedRotationLocal("WS_FRONT_RETURN").set(0f, 0f, myDirection);
        WorksurfaceInterface wsChild = getWorksurface();
        // On a corner worksurface with shape rotation π/2 and own rotation 0, the left span
        // rotation is 0 and the right one is -π/2.
        if (wsChild instanceof BasicCornerWorksurface) {
            float wsAngle = ((BasicCornerWorksurface) wsChild).getShapeRotation();
            float myRotation = getRotation();
            getNamedRotationLocal("LEFT_SUPPORTING_SPAN_ROTATION_CORNER").set(0, 0, -myRotation - wsAngle + MathUtilities.HALF_PI);
            getNamedRotationLocal("RIGHT_SUPPORTING_SPAN_ROTATION_CORNER").set(0, 0, -myRotation - MathUtilities.HALF_PI);
        }
    }

    /**
     * Only a corner worksurface supplies a back-left point; every other case returns a new origin
     * point. The point is converted with convertSpaces from the worksurface into this entity's
     * space.
     */
    private Point3f getWorksurfaceBackLeftPoint() {
        WorksurfaceInterface s = getParentWorksurface();
        Point3f worldLeftPoint;
        if (s != null) {
            if (s instanceof BasicCornerWorksurface) {
                BasicCornerWorksurface cws = (BasicCornerWorksurface) s;
                worldLeftPoint = cws.getBackLeftPointForSupport();
                if (worldLeftPoint != null) {
                    return MathUtilities.convertSpaces(worldLeftPoint, (EntityObject) s, this);
                } else return new Point3f();
            } else return new Point3f();
        } else return new Point3f();
    }

    /**
     * Returns a new origin point when there is no parent worksurface or it gives no front-left
     * point.
     */
    private Point3f getWorksurfaceFrontLeftPoint() {
        WorksurfaceInterface s = getParentWorksurface();
        Point3f worldLeftPoint;
        if (s != null) {
            worldLeftPoint = s.getFrontLeftPointForSupport();
            if (worldLeftPoint != null) {
                return MathUtilities.convertSpaces(worldLeftPoint, (EntityObject) s, this);
            } else return new Point3f();
        } else return new Point3f();
    }

    /**
     * Same as the front-left lookup, but for the worksurface's front-right point.
     */
    private Point3f getWorksurfaceFrontRightPoint() {
        WorksurfaceInterface s = getParentWorksurface();
        Point3f worldLeftPoint;
        if (s != null) {
            worldLeftPoint = s.getFrontRightPointForSupport();
            if (worldLeftPoint != null) {
                return MathUtilities.convertSpaces(worldLeftPoint, (EntityObject) s, this);
            } else return new Point3f();
        } else return new Point3f();
    }

    /**
     * For the assets the rule is that it is in the "local" space for the direction.  So 0,0 is where the
     * Left/Right corner for this direction is placed.
     */
    private float getAssetOffet() {
        // For a right-oriented support of width 3 the offset is -3, putting the asset origin on
        // the far corner.
        if (isLeftOriented()) {
            return 0;
        } else {
            return -getYDimension();
        }
    }

    /**
     * True for left supports, and also for any support whose Support_Hand is "Left", such as a
     * middle support set by hand.
     */
    protected boolean isLeftOriented() {
        return isLeftSupport() || "Left".equals(getAttributeValueAsString("Support_Hand"));
    }

    /**
     * For D supports the side depends on the worksurface's modesty panel. With the panel on the
     * left, the front D support is left; otherwise the back D support is. A D support without a
     * parent worksurface falls through to the named point list, which does not include it, so it
     * is neither left nor right.
     */
    public boolean isLeftSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            WorksurfaceInterface worksurface = getParentWorksurface();
            if (worksurface != null) {
                boolean modestyOnLeftSide_D_Supports = worksurface.isLeftPositionedDModestyPanel();
                if ((modestyOnLeftSide_D_Supports && "DFrontSupport".equals(myLWType.getNamedPoint())) || (!modestyOnLeftSide_D_Supports && "DBackSupport".equals(myLWType.getNamedPoint())))
                    return true;
            }
            return "P6".equals(myLWType.getNamedPoint()) || "120_LLH".equals(myLWType.getNamedPoint()) || "120_LH".equals(myLWType.getNamedPoint()) || "WSFL".equals(myLWType.getNamedPoint()) || "P10".equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

    /**
     * Returns the nearest ancestor implementing WorksurfaceInterface, or null if none exists.
     */
    public WorksurfaceInterface getParentWorksurface() {
        EntityObject due = getParentEntity();
        while (due != null) {
            if (due instanceof WorksurfaceInterface) {
                return (WorksurfaceInterface) due;
            }
            due = due.getParentEntity();
        }
        return null;
    }

    /**
     * Only setting the flag cascades; clearing it leaves children as they are.
     */
    public void setModified(boolean newMod) {
        super.setModified(newMod);
        if (newMod) {
            setChildPedBracketAndSubSupportEntitiesModified();
        }
    }

    public void setTriggerModified()
    {
        super.setTriggerModified();
        setChildPedBracketAndSubSupportEntitiesModified();
    }

    /**
     * Marks direct ped bracket and sub support children modified; other children and deeper
     * descendants are left alone.
     */
    private void setChildPedBracketAndSubSupportEntitiesModified()
    {
        for (Iterator childrenIt = getChildren(); childrenIt.hasNext();) {
            Object child = childrenIt.next();
            if (child instanceof BasicPedBracket) {
                ((BasicPedBracket) child).setModified(true);
            } else if (child instanceof BasicSubSupportEntity) {
                ((BasicSubSupportEntity)child).setModified(true);
            }
        }
    }

    /**
     * Builds a new vector each call, so callers may change it freely.
     */
    private Vector<String> getPanelHungTriggerIds()
    {
        Vector<String> result = new Vector<String>();
        result.addElement("VCL");
        result.addElement("VCR");

        return result;
    }


    /**
     * On a snapped freestanding worksurface, the VCL and VCR trigger ids are returned; otherwise
     * null.
     */
    public Vector<String> getTriggersToIgnore()
    {
        if (isSnappedFreestandingWorksurface())
        {
            return getPanelHungTriggerIds();
        }
        return null;
    }

    private boolean isSnappedFreestandingWorksurface()
    {
        WorksurfaceInterface ws = getParentWorksurface();
        if (ws != null)
        {
            return ws.isSnappedFreestandingWorksurface();
        }
        return false;
    }

    /**
     * Nothing happens when the parent itself is being cut. The world base point is read before the
     * support is removed from its tree, then applied to the copy in the cut solution. With
     * cutOriginal, the parent worksurface is marked modified and this support moves itself;
     * otherwise a clone goes in. Children of this support are then removed from the caller's
     * entitiesBeingCut list.
     */
    public void addToCutSolution(Vector entitiesBeingCut, Vector panelInterfaces, Solution cutSolution, boolean cutOriginal) {
        if (entitiesBeingCut.contains(this.getParentEntity()))
        {
            return;
        }
        Point3f myBasePoint = getBasePointWorldSpace();
        BasicSupportEntity supportToUse;
        if (cutOriginal)
        {
            WorksurfaceInterface ws = getParentWorksurface();
            if (ws != null)
            {
                ws.setModified(true);
            }
            cutFromTree();
            supportToUse = this;
        }
        else
        {
            supportToUse = (BasicSupportEntity) this.clone();
        }
        supportToUse.copyAttributes(indicators, supportToUse);
        cutSolution.addEntity(supportToUse, false);
        supportToUse.setBasePoint(myBasePoint);

        Iterator childrenIt = getChildren();
        while (childrenIt.hasNext()) {
            EntityObject nextKid = (EntityObject) childrenIt.next();
            if (entitiesBeingCut.contains(nextKid)) {
                entitiesBeingCut.remove(nextKid);

            }
        }
    }

    /**
     * Valid anywhere except directly under a Solution that is not a cut solution.
     */
    protected boolean hasValidParent() {
        return (!(getParentEntity() instanceof Solution) || hasCutSolutionParent());
    }

    /**
     * The modified flag is read once before solving, so the offset check before the superclass
     * solve and the dock side update after it follow the same decision even if solving changes the
     * flag.
     */
    @Override
    public void solve() {
        boolean bsupportNeedsRecalc = isModified();
        if (bsupportNeedsRecalc) {
            validateSupportOffset();
        }
        super.solve();
        if (bsupportNeedsRecalc) {
            setDockSide();
        }
    }

    /**
     * Grips are refreshed from the solved attributes before the superclass afterSolve runs.
     */
    public void afterSolve(Collection<EntityObject> solvables) {
        updateGrips(null);
        super.afterSolve(solvables);
    }

    /**
     * Returns false whatever the parent is.
     */
    @Override
    public boolean stripTheChildren() {
        EntityObject parent = getParentEntity();
        if (parent != null && !(parent instanceof Solution)) {
            return false;
        }
        return false;
    }

    public boolean is3DInteractive() {
        return false;
    }

    /**
     * A support under a worksurface takes the worksurface's suppressed or invalid state; others
     * use the superclass answer.
     */
    public boolean isSuppressedOrInvalid() {
        WorksurfaceInterface parentPanel = getParentWorksurface();
        if (parentPanel != null) {
            return parentPanel.isSuppressedOrInvalid();
        }
        return super.isSuppressedOrInvalid();
    }

    public void handleWarnings() {
        super.handleWarnings();

        // The three warning checks are added after the superclass warnings, in a fixed order.
        BasicWarningReason3001.addRequiredWarning(this);

        WarningReason0167.addRequiredWarning(this);

        WarningReason0176.addRequiredWarning(this);
    }

    /**
     * Returns the nearest BasicILine ancestor or null.
     */
    public BasicILine getParentILine() {
        EntityObject due = getParentEntity();
        while (due != null) {
            if (due instanceof BasicILine) {
                return (BasicILine) due;
            }
            due = due.getParentEntity();
        }
        return null;
    }

    protected void applyWarningOnParentTransformable(WarningReason reason) {
    }

    public void handle2DDragStart() {
    }

    /**
     * Like getParentILine but matches any ILineInterface ancestor.
     */
    public ILineInterface getMyParentILine() {
        EntityObject due = getParentEntity();
        while (due != null) {
            if (due instanceof ILineInterface) {
                return (ILineInterface) due;
            }
            due = due.getParentEntity();
        }
        return null;
    }
/**判断是否是威瑞系列产品**/
    private boolean isWrighlineProduct() {
        // True only when Product_Manufacturer equals "WRL"; setDockSide acts only in that case.
        return "WRL".equals(getAttributeValueAsString("Product_Manufacturer"));
    }
//得到cpu宽度
    private float getDockerWidth() {
        // 0 when CPU_Docker_Width is missing; Float.valueOf throws on a non-numeric value.
        float dockerwidth = 0f;
        String dockerValue = getAttributeValueAsString("CPU_Docker_Width");
        if (dockerValue != null) {
            dockerwidth = Float.valueOf(dockerValue);
        }
        return dockerwidth;
    }
    //判断是否是CPu_Docker
    private boolean isCPUDocker() {
        boolean parentWSNotSuppressed = true;
        WorksurfaceInterface parentWorksurface = this.getParentWorksurface();
        if (parentWorksurface != null) {
            parentWSNotSuppressed = !parentWorksurface.isSuppressedOrInvalid();
        }
        // "CPU Docker" counts only when there is no parent worksurface or it is not suppressed or
        // invalid, while "Rackmount Docker" counts in every case.
        return (parentWSNotSuppressed && "CPU Docker".equals(getAttributeValueAsString("Support_Type"))) ||
                "Rackmount Docker".equals(getAttributeValueAsString("Support_Type"));
    }

    /**
     * The paired panel segment on the other side receives whether this is a docker, its width,
     * whether this support is left, and the side of this worksurface's segment. Each missing link
     * in the chain ends the call quietly.
     */
    private void setDockSide() {
        if (isWrighlineProduct()) {
            WorksurfaceInterface parentWorksurface = getParentWorksurface();
            if (parentWorksurface != null) {
                WorksurfaceSegment parentSegment = parentWorksurface.getSegment();
                if (parentSegment != null) {
                    Segment otherSideSeg = parentSegment.getPairPanelSegment();
                    if (otherSideSeg != null) {
                        otherSideSeg.setDockSide(isCPUDocker(), getDockerWidth(), isLeftSupport(), parentSegment.getSide());
                    }
                }
            }
        }
    }

    protected void doInitialCalculate() {
        super.doInitialCalculate();
    }

    /**
     * Mirrors isLeftSupport: with the modesty panel on the left, the back D support is right;
     * otherwise the front D support is. For any D support with a parent worksurface, exactly one
     * of the two side checks is true.
     */
    public boolean isRightSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            WorksurfaceInterface worksurface = getParentWorksurface();
            if (worksurface != null) {
                boolean modestyOnLeftSide_D_supports = worksurface.isLeftPositionedDModestyPanel();
                if ((modestyOnLeftSide_D_supports && "DBackSupport".equals(myLWType.getNamedPoint())) || (!modestyOnLeftSide_D_supports && "DFrontSupport".equals(myLWType.getNamedPoint())))
                    return true;
            }
            return "P7".equals(myLWType.getNamedPoint()) || "120_RRH".equals(myLWType.getNamedPoint()) || "120_RH".equals(myLWType.getNamedPoint()) || "WSFR".equals(myLWType.getNamedPoint()) || "P7_FLOOR".equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

   /**
    * True for front or back D supports; false when there is no lightweight type.
    */
   public boolean isDSupport() {
        if(getLwTypeCreatedFrom() != null){
        return isBackDSupport() || isFrontDSupport();
        } else {
            return false;
        }
    }

    public boolean isFrontDSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            return "DFrontSupport".equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

    public boolean isBackDSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            return "DBackSupport".equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

    /**
     * Requires one of the four middle named points and an Is_Valid_Mid_Support that does not deny
     * validity; P_MID is not one of these four.
     */
    public boolean isMiddleSupport() {
        return (lwTypeMatchesNamedPoint("P21") || lwTypeMatchesNamedPoint("P22") || lwTypeMatchesNamedPoint("Middle") || lwTypeMatchesNamedPoint("Middle_Arm2")) && isValidMiddleSupport();
    }

    /**
     * Exact, case-sensitive comparison; false when the entity has no lightweight type or the named
     * point is null.
     */
    public boolean lwTypeMatchesNamedPoint(String name) {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            return name.equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

    public boolean isCornerSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            return "Corner".equals(myLWType.getNamedPoint());
        } else {
            return false;
        }
    }

    /**
     * True for P11 or any named point containing "Column", such as "Left_Column".
     */
    public boolean isColumnSupport() {
        LightWeightTypeObject myLWType = getLwTypeCreatedFrom();
        if (myLWType != null) {
            String namedPoint = myLWType.getNamedPoint();
            if (namedPoint != null) {
                return "P11".equals(namedPoint) || namedPoint.contains("Column");
            }
        }
        return false;
    }

    /**
     * P21 and P22 supports keep their current base point instead of one derived from the
     * lightweight type. The check uses this entity's own lightweight type, not the parameter.
     */
    protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject theLWType, TypeableEntity parent) {
        if (lwTypeMatchesNamedPoint("P21") || lwTypeMatchesNamedPoint("P22")) {
            return getBasePoint3f();
        } else return super.calculateLocalOriginPointFromLWtype(theLWType, parent);
    }

    /**
     * Reads the AdjustValue adjustment attribute for the given namespace.
     */
    public AdjustmentValue getAdjustmentValue(String adjNamespace) {
        AdjustmentValue result = getAdjustmentAttributeCurrentValue("AdjustValue", adjNamespace);
        return result;
    }

    /**
     * Collects direct children of type BasicSubSupportEntity into a new vector; it is empty, not
     * null, when there are none.
     */
    public Collection<BasicSubSupportEntity> getAllSubEntities()
    {
        Collection<BasicSubSupportEntity> allSubEntities = new Vector<BasicSubSupportEntity>();
        for (Iterator childrenIt = this.getChildren(); childrenIt.hasNext();) {
            Object child = childrenIt.next();
            if (child instanceof BasicSubSupportEntity)
            {
                allSubEntities.add((BasicSubSupportEntity)child);
            }
        }
        return allSubEntities;
    }
    public boolean isSubEntity()
    {
        return false;
    }

    public boolean shouldDraw()
    {
        return true;
    }

    /**
     * Depends on the Has_Sub_Entities attribute, not on actual children, and is false when the
     * attribute is missing.
     */
    public boolean hasSubEntities()
    {
        BooleanAttribute hasSubEntitiesAttribute = (BooleanAttribute) getAttributeObject("Has_Sub_Entities");
        if (hasSubEntitiesAttribute != null)
        {
            return hasSubEntitiesAttribute.getCurrentValue();
        }
        return false;
    }

    /**
     * Counts direct sub support children and returns the count as a float.
     */
    public float getNumberOfSubEntities()
    {
        Collection<BasicSubSupportEntity> allSubEntities = getAllSubEntities();
        if (allSubEntities != null)
        {
            return allSubEntities.size();
        }
        return 0;
    }

    protected WorksurfaceInterface getWorksurface()
    {
        return this.getParentWorksurface();
    }

    /**
     * A missing attribute counts as valid; otherwise only the exact string "true" counts.
     */
    public boolean isValidMiddleSupport() {
        Attribute validSupportAtt = getAttributeObject("Is_Valid_Mid_Support");
        if (validSupportAtt != null) {
            String value = validSupportAtt.getValueAsString();
            return "true".equals(value);
        }
        return true;
    }

    /**
     * Scans the option's type list for the first lightweight type whose named point equals the
     * given name. That type's TypeObject id, the lightweight type and its default option create
     * the entity. Returns null when the option or its list is null or nothing matches.
     */
    public static EntityObject createNewMidSupport(String midSupportNamedPoint, OptionObject option) {
        if (option != null) {
            Vector possibleOptionList = option.getTypeList();
            if (possibleOptionList != null) {
                for (LightWeightTypeObject type : (Vector<LightWeightTypeObject>) possibleOptionList) {
                    if (midSupportNamedPoint.equals(type.getNamedPoint())) {
                        TypeObject neededType = type.getType();
                        return EntityObject.createNewEntity(neededType.getId(), neededType, type, neededType.getDefaultOption());
                    }
                }
            }
        }
        return null;
    }

    public String getInvalidSupportOptionMessage()
    {
        return getAttributeValueAsString("InvalidSupportWarningMessage");
    }

    public boolean needSnapToHost()
    {
        return true;
    }

    public float maxSnapDistance()
    {
        return 20.0f;
    }

    /**
     * Support hosts are measured by 2D distance between the entities; maxSnapDistance supplies 20
     * as the limit.
     */
    public float distanceToHost(SnapHost aHost)
    {
        if (aHost instanceof BasicSupportEntity)
        {
            return super.distance2DTo( (TransformableEntity) aHost);
        }
        else
            {
                return super.distanceToHost(aHost);
            }
    }

    public Collection<Class> getSnapHostClasses()
    {
        Vector<Class> result = new Vector<Class>();
        result.add(BasicSupportEntity.class);
        return result;
    }

    /**
     * Accepts only support guests whose current option is possible for this support, and only
     * while this support is neither suppressed nor invalid.
     */
    public boolean isAvailableFor(SnapGuest aGuest)
    {
        if (aGuest instanceof BasicSupportEntity)
        {
            if (!this.isSuppressedOrInvalid())
            {
                return this.isPossibleOption(((BasicSupportEntity) aGuest).getCurrentOption());
            }
            return false;
        }
        return false;
    }

    /**
     * Replaces this host with a clone of the guest that keeps the host's type and lightweight
     * type. The guest's offset is computed before its type changes, and the parent is taken before
     * this host is destroyed. A double-width pedestal gets its old offset written back as an int
     * when it differs from getOffset by more than 0.001. Returns true only when the host had a
     * parent.
     */
    public boolean doSnap(SnapGuest aGuest)
    {
        if (aGuest instanceof BasicSupportEntity)
        {
            BasicSupportEntity newSupport = (BasicSupportEntity) ((EntityObject)aGuest).clone();
            TypeableEntity parent = (TypeableEntity) getParentEntity();
            if (parent != null)
            {
                float oldOffset = getOffsetValueForOption(newSupport.getCurrentOption());
                boolean wasPedSupport = newSupport.isDoubleWidthPedSupport();
                newSupport.setCurrentType(this.getCurrentType());
                newSupport.setLwTypeCreatedFrom(this.getLwTypeCreatedFrom());   //and we preserve our lwtypecreatedfrom.
                this.destroy(); //get rid of old child...
                newSupport.copyAttributes(indicators, newSupport);
                parent.addToTree(newSupport);

                if (wasPedSupport && !MathUtilities.isSameFloat(oldOffset, getOffset(), .001f))
                {
                    newSupport.createNewAttribute("SupportOffset", (int) oldOffset + "");
                }
                return true;
            }
        }
        else
            {
                System.err.println("BasicSupportEntity::doSnap -- unknow SnapGuest");
            }
        return false;
    }

    /**
     * Reads Support_Type from the current option, not the entity: a multi-value counts if any
     * value is "Pedestal", and a single value must equal "Pedestal" exactly.
     */
    private boolean isPedSupport()
    {
        String supportType = getCurrentOption().getAttributeValueAsString("Support_Type");
        if (OptionAttributeProxy.isMultiValueAttribute(supportType))
        {
            Vector supportTypeList = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(supportType);
            return supportTypeList.contains("Pedestal");
        }
        else
            {
                return "Pedestal".equals(supportType);
            }
    }

    private boolean isDoubleWidthPedSupport()
    {
        // Only pedestals whose Support_Width is 30, within 0.001, count.
        if (isPedSupport() && MathUtilities.isSameFloat(30f, getAttributeValueAsFloat("Support_Width"), .001f))
        {
            return true;
        }
        return false;
    }
    /**
     * True only for a pedestal whose direct parent is the Solution.
     */
    public boolean isFreeStanding()
    {
        return isFreeStandable() && getParentEntity() instanceof Solution;
    }

    public boolean isUserDeletable()
    {
        return true;
    }

    /**
     * A top-level support is destroyed. One under a worksurface stays in place: its type indicator
     * (Middle_Support_Type for middle supports) is set to "None" and marked user-edited, confirmed
     * and not inherited, so the None choice is kept, and the entity is marked modified.
     */
    public void deletedByUser()
    {
        if (hasSolutionParent())
        {
            destroy();
        }
        else
            {
                String typeIndicator = "Support_Type";
                if (isMiddleSupport())
                {
                    typeIndicator = "Middle_Support_Type";
                }
                createNewAttribute(typeIndicator, "None");
                getAttributeObject(typeIndicator).setLikeToInherit(false);
                getAttributeObject(typeIndicator).setEditedByUser(true);
                getAttributeObject(typeIndicator).setAlreadyConfirmed(true);
                traverseSetEditedByUser(true);
                setModified(true);
            }
    }

    /**
     * The parent worksurface is marked modified before this support goes away.
     */
    public void handlePreDelete()
    {
        super.handlePreDelete();
        WorksurfaceInterface mommy = getWorksurface();
        if (mommy != null)
        {
            mommy.setModified(true);
        }
    }

    /**
     * Only pedestal supports can stand on their own.
     */
    public boolean isFreeStandable()
    {
        return isPedSupport();
    }

    /**
     * Only pedestals copy Support_Type and Support_Width onto themselves before being added to the
     * solution.
     */
    public void preAddToSolution()
    {
        if (isFreeStandable())
        {
            copyAttributes(indicators, this);
        }
    }

    /**
     * Pedestals get their own message; every other support gets the distance message.
     */
    public String errorMessageForParentValidation()
    {
        if (isPedSupport())
        {
            return "Support pedestals can only be placed on end supports.";
        }
        return "Support too faraway from Worksurface.";
    }

    /**
     * P21 and P22 lightweight types are ignored so the current one stays; a null type is passed to
     * the superclass.
     */
    public void resetLWTypeFromValidateChildTypes(LightWeightTypeObject ltype) {
        if (ltype == null || (!"P21".equals(ltype.getNamedPoint()) && !"P22".equals(ltype.getNamedPoint())))
        {
            super.resetLWTypeFromValidateChildTypes(ltype);
        }
    }

    /**
     * On a worksurface that is not panel mounted, the worksurface supplies the offset. Otherwise
     * the result is minus SupportOffset: "6" gives -6, and a missing value gives 0.
     */
    public float getOffset()
    {
        WorksurfaceInterface mommy = getParentWorksurface();
        if (mommy!=null && !mommy.isPanelMounted())
        {
            return mommy.getSupportsYOffset();
        }
        else
            {
                String offset = getAttributeValueAsString("SupportOffset");
                if (offset!=null)
                {
                    return -Float.parseFloat(offset);
                }
                else return 0;
            }
    }

    /**
     * When the current offset matches a valid offset within 0.001, nothing changes. Otherwise
     * SupportOffset snaps to the closest valid offset, with 0 as the starting candidate and ties
     * kept. With valid offsets "6" and "0" and a current offset of 4, 6 is closer than 0, so "6"
     * is written. An empty list always writes "0".
     */
    protected void validateSupportOffset()
    {
        float currentOffset = -getOffset();
        float closest = 0;
        for (Iterator allItsIt = getValidOffsets().iterator(); allItsIt.hasNext();)
        {
            String aStr = (String) allItsIt.next();
            float myDepth = Float.parseFloat(aStr);
            if (MathUtilities.isSameFloat(currentOffset, myDepth, .001f))
            {
                return; // we're good
            }
            else
                {
                    if (Math.abs(myDepth - currentOffset) < Math.abs(closest - currentOffset))
                    {
                        closest = myDepth;
                    }
                }
        }
        createNewAttribute("SupportOffset", (int)closest+"");
    }

    /**
     * Uses the first value of a multi-value Support_Depth and returns the local worksurface depth
     * minus it: depth 30 and "24" give 6. A missing or unparsable depth is logged with its stack
     * trace, and 0 is returned.
     */
    private float getOffsetValueForOption(OptionObject option)
    {
        float valueToSet = 0;
        String cbsupportdepth = option.getAttributeValueAsString("Support_Depth");

        if (OptionAttributeProxy.isMultiValueAttribute(cbsupportdepth))
        {
            cbsupportdepth = OptionAttributeProxy.getFirstValueFromMultiValueAttribute(cbsupportdepth);
        }
        try
        {
            float supportDepth = Float.parseFloat(cbsupportdepth);
            valueToSet = getWorksurfaceDepthInMyLocation() - supportDepth;

        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(BasicSupportEntity.java,2487)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
        }
        return valueToSet;
    }

    /**
     * Dimensions are shown only for pedestal supports.
     */
    public boolean showDimensions() {
        return isPedSupport();
    }

    /**
     * Adds a world-space snap point at the front corner on the support's side, named "LR" for left
     * and "RR" for right, with y at plus or minus the width. Supports on neither side add only the
     * superclass targets.
     */
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargetCollection) {
        super.addSimpleSnapTargets(snapTargetCollection);
        if (isLeftSupport()) {
            float depth = getDistanceToFrontOfWorksurface();
            snapTargetCollection.addWorldSpaceSnapPoint("LR", convertPointToWorldSpace(new Point3f(depth, getYDimension(), 0)), getRotationWorldSpace());
        } else if (isRightSupport()) {
            float depth = getDistanceToFrontOfWorksurface();
            snapTargetCollection.addWorldSpaceSnapPoint("RR", convertPointToWorldSpace(new Point3f(depth, -getYDimension(), 0)), getRotationWorldSpace());
        }
    }

    /**
     * True when any trigger this support listens to has the id LH_Ped or RH_Ped; false when the
     * trigger list is null.
     */
    public boolean isReplacedByPed()
    {
        if (triggersListeningTo != null)
        {
            for (TriggerInterface triggerListeningTo : triggersListeningTo)
            {
                if ("LH_Ped".equals(triggerListeningTo.getID()) || "RH_Ped".equals(triggerListeningTo.getID()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only when the SUPPORTS_V3 flag is set, the support is moved under a BasicSupportGroup parent
     * when that class exists, then upgraded to the best matching required type, both with first
     * priority.
     */
    public void handleUpgrades() {
        super.handleUpgrades();
        if (IceBoxApp.SUPPORTS_V3)
        {
            boolean firstPriority = true;
            UpgradeUtility.reparentOneLevelIfParentClassExists(this, BasicSupportGroup.class, firstPriority);
            UpgradeUtility.upgradeToBestMatchedRequiredType(this, firstPriority);
        }
    }

    /**
     * Priority order: a float pull-back that the current option looks up for the old option's id,
     * then Modesty_Panel_Pullback, then the Y dimension.
     */
    public float getModestyPanelInsetPullBack(OptionObject oldOption)
    {
        if (oldOption != null)
        {
            Attribute specificPB =
                    getCurrentOption().getLookUpAttributeObject("Modesty_Panel_PullBack_ReferenceOtherSupport",oldOption.getId());
            if (specificPB instanceof FloatAttribute)
            {
                return ((FloatAttribute)specificPB).getCurrentValue();
            }
        }
        String pullBackValue = getAttributeValueAsString("Modesty_Panel_Pullback");
        if (pullBackValue != null)
        {
            return Float.parseFloat(pullBackValue);
        }
        return getYDimension();
    }

    public Float getModestyPanelFlushPullBack(OptionObject oldOption)
    {
        // Returns Modesty_Panel_Flush_Pullback when present, otherwise 0.
        String pullBackValue =  getAttributeValueAsString("Modesty_Panel_Flush_Pullback");
        if (pullBackValue != null) {
            return Float.parseFloat(pullBackValue);
        }
        return 0.0f;
    }

    protected void handleConflictingAttributeValueOnLoad(Attribute a) {
        // Conflicting Support_Type values found on load are left as they are; all other
        // attributes, and null, go to the superclass.
        if(a == null || !"Support_Type".equals(a.getKey())){
            super.handleConflictingAttributeValueOnLoad(a);
        }
    }

    public String getPropertyEditorCategoryDefault() {
        return "Support Components";
    }

    @Override
    public void gatherNamedTransforms(JMenu menu)
    {
        super.gatherNamedTransforms(menu);
        SupportNamedTransforms.gatherNamedTransforms(getSolution(), menu);
    }

    @Override
    public boolean isReflectiveAttribute(Attribute att)
    {
        // ProductLineIndicator is always reflective, and any non-null value for it is accepted by
        // isValueAcceptable.
        if ("ProductLineIndicator".equals(att.getKey()))
        {
            return true;
        }
        return super.isReflectiveAttribute(att);
    }

    @Override
    public boolean isValueAcceptable(Attribute att, String val)
    {
        if ("ProductLineIndicator".equals(att.getKey()) && val != null)
        {
            return true;
        }
        return super.isValueAcceptable(att, val);
    }
    
    
    /**
     * The width measured from the base point is the Y dimension.
     */
    public float getWidthFromBasePoint() {
       return getYDimension();
    }
    
    /**
     * Supports are always left out of the stock comparison.
     */
    @Override
    public boolean shouldBeComparedForStock()
    {
        return false;
    }
}
