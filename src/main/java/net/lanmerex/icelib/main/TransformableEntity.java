package net.lanmerex.icelib.main;

import com.dalmedex.icebox.canvas2d.contributors.BoundingCubeProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.DimensionsProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.ExtraDebugProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.GVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.HighlighterProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.LegacyGVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.LegacyLightGVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.LightGVTPlanProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.QuestionsProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.SKUProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.SnapProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.TriggerIndicatorsDebugProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.TriggerSpacesDebugProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.contributors.WarningProvisionalDrawContributor;
import com.dalmedex.icebox.canvas2d.elevations.contributors.Legacy2DElevationProvisionalDrawContributor;
import com.dalmedex.icebox.canvas3d.contributors.BasicModel3DProvisionalDrawContributor;
import com.dalmedex.icebox.canvas3d.contributors.GetModelOverridden3DProvisionalModelProvider;
import com.dalmedex.icebox.icecore.aspects.DefaultDraw3DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceBoundingCubeAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DElevationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDraw2DElevationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyZoomToAspect;
import com.dalmedex.icebox.icecore.aspects.grips.Ice2DGripAspect;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTPlanNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTQuestionNode;
import net.lanmerex.icebox.canvas2d.Ice2DGVTWarningNode;
import net.lanmerex.icebox.canvas2d.Ice2DHighlighterNode;
import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNamedPointNode2;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DSimpleSnappableNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DTriggerDebugNode;
import net.lanmerex.icebox.canvas2d.NamedPointFormatter;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;
import net.lanmerex.icelib.undo.iceobjects.Vector3fWithUndo;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnappingEntityIterationAspect;
import net.dalmedex.icecore.move.moveaids.snap.SnappingEntityIterationAspect;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
 * Basic geometry entity: a base point and a rotation, and ways to change them.
 */

public class TransformableEntity extends TypeableEntity
        implements MaterialApplicable, TransformableInterface,
        LODable, SnapGuest, SnapHost, Customizable,
        Paintable3D, TriggerUser {


    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(TransformableEntity.class);
    /**
     * A new Matrix4f is all zeros, so the static block sets the identity. The instance is shared
     * by every caller, and changing it changes it for all of them.
     */
    public static final Matrix4f IDENTITY_MATRIX4F = new Matrix4f();
    static {
        IDENTITY_MATRIX4F.setIdentity();
    }
    protected Color selectedColor = Color.YELLOW;
    /**
     * A four-point font, sized for debug labels drawn in model units.
     */
    protected static final Font debugFont = new Font("Tahoma", Font.PLAIN, 4);

    protected java.awt.geom.Rectangle2D.Float localBoundingRect = new Rectangle2D.Float();


    /**
     * Whether the entity is currently snapping.
     */
    protected boolean snapping;

    protected static Color defaultDrawIceBoxcolor = Color.black;
    /**
     * Each instance starts from the shared default color and can change its own value without
     * affecting others.
     */
    protected Color drawIceBoxcolor = defaultDrawIceBoxcolor;

    /**
     * The entityWorldSpaceMatrix represents the entire world space transformation,
     * from the entity's local-space all the way up to the world space.
     */
    private Matrix4f entityWorldSpaceMatrix = new Matrix4f();
    /**
     * The entityParentSpaceMatrix represents the transformation from the entity's
     * local-space to the space of the entity's parent.
     */
    protected Matrix4f entityParentSpaceMatrix = new Matrix4f();
    /**
     * The entityASETransformMatrix represents the transformation from the entity's
     * local-space to the ASE file's coordinate space.
     */
    protected Matrix4f entityASETransformMatrix = new Matrix4f();
    /**
     * The entitySVGPlanTransformMatrix represents the transformation from the entity's
     * local-space to the svg file's coordinate space for the plan svg files.
     */
    protected Matrix4f entitySVGPlanTransformMatrix = new Matrix4f();
    /**
     * The entitySVGElevationTransformMatrix represents the transformation from the entity's
     * local-space to the svg file's coordinate space for the elevation svg files.
     */
    protected Matrix4f entitySVGElevationTransformMatrix = new Matrix4f();

    protected Vector3fWithUndo rotationVector = new Vector3fWithUndo();
    /**
     * Unit scale on all three axes leaves the entity unscaled. A zero component would collapse
     * that axis.
     */
    protected Vector3dWithUndo scaleVector = new Vector3dWithUndo(1d, 1d, 1d);

    /**
     * to use custom shaders, have explicit Shader Context and Attributes objects.
     */

    protected GLSLContext shaderContext = null;

    /**
     * This node directly represents the bounding cube of the entity.
     */
    public Ice2DCubeNode boundingCubeNode;
    protected Ice2DCubeNode selectionCubeNode;
    protected Ice2DCubeNode sideBSelectionCubeNode;
    protected Ice2DShapeNode shapeNode;
    protected Ice2DGVTPlanNode gvtPlanNode;
    private Ice2DNode lw2dNode;

    protected IceMaterial myIceMaterial;

    protected Ice2DTriggerDebugNode triggerIndicatorPointsNode;
    protected Ice2DTriggerDebugNode triggerSpacePointsNode;

    protected Ice2DNamedPointNode2 namedPointsNode2;

    protected Ice2DHighlighterNode selectionHighlighter;

    protected Shape primaryHighlighter;

    protected SnapTransformData snapTrans;

    /**
     * Negates y and keeps x. Example: (3, 2) maps to (3, -2).
     */
    private static final AffineTransform flipTransform = AffineTransform.getScaleInstance(1.0, -1.0);

    public Group model3D = null;
    public IceBranchGroup iceBranch = null;

    public TransformGroup objTransGroup;
    public TransformGroup objScaleGroup;

    @Deprecated
    public TransformGroup entityMainTG;
    @Deprecated
    public TransformGroup entityDebugTG;
    @Deprecated
    public Transform3D entityMainT;
    @Deprecated
    public Transform3D entityDebugT;

    public Switch debugSwitch;

    @Deprecated
    public Switch layer3DSwitch;

    @Deprecated
    public Switch genericLODSwitch;

    public TransformGroup selectionClone = null;

    /**
     * These keep track of the position, scale, and rotation of the entity's
     * block representation.
     */
    protected Point3f blockInsertionPoint = new Point3f();
    /**
     * Block and elevation block scales start at one for the same reason as scaleVector.
     */
    protected Point3f blockScale = new Point3f(1f, 1f, 1f);
    protected Point3f blockRotation = new Point3f();

    protected Point3f elevationBlockInsertionPoint = new Point3f();
    protected Point3f elevationBlockScale = new Point3f(1f, 1f, 1f);
    protected Point3f elevationBlockRotation = new Point3f();


    private IceCadBlockRefNode iceCadBlockRefNode = null;
    private IceCadBlockRefNode iceCadWarningBlockRefNode = null;
    private IceCadMTextNode iceCadWarningTextNode = null;

    protected Ice2DGVTWarningNode warningNode;
    protected BoundingCube boundingCube = new BoundingCube();

    private boolean isHighlighterVisible = false;
    private Color primaryHighlighterColor = Color.RED;

    protected boolean justAddedToSolution = false;
    /**
     * a custom text entity
     */

    private Ice2DTextNode customText;

    protected EntityPaintable debugAssetContext = null;

    protected Ice2DSimpleSnappableNode simpleSnappableNode;

    private Vector<NamedPointFormatter> debugPointPainters = null;

    /**
     * Allows an entity to not be drawn in 3D.
     */
    private boolean userDraw3D = true;

    private IceDimension iceDimension;

    private Collection<TransformableDelegate> transformableDelegates;

    /***************************************
     * Text nodes
     ****************************************/
    protected Ice2DMultipleTextNode tagNode;

    // Parameter types of the drawGVTPlan / drawLightGVTPlan methods checked for overrides.
    private static Class<?>[] drawPlanParameters = {int.class, Ice2DContainer.class};

    @Deprecated
    private TransformGroup extraSelectionEntitiesGroup = null;
    private BoxPainter boxPainter;
    private Collection<Ice2DGVTQuestionNode> questionNodes = null;
    public static IceGVTObject questionGVT;
    protected final String WARNING_LOCATION_POINT = "Warning_Location_Point";
    private int cadWarningBlockRefId = -1;
    private int cadWarningTextId = -1;
    private String customElevationLayerName;
    protected Ice2DPaintableNode elevation2DNode;
    private boolean wasSnapped = false;
    /**
     * Absolute tolerance of 0.00001 used for float comparisons.
     */
    public static final float STANDARD_TOLERANCE = 1e-05F;
    protected ICadBlockRefNode blockRefNode = null;
    protected ICadBlockRefNode warningRefNode = null;
    protected ICadMTextNode warningText = null;
    private Vector<ICadTreeNode> elevationNodeList = new Vector<>();
    protected Map<TransformableEntity, List<ICadTreeNode>> blockChildrenNodeList = new HashMap<>();
    private Transform3D pseudo3DTransform = new Transform3D();
    private Matrix4f entWorldSpaceMatrixCached = null;
    private Point3f basePointCached = null;
    private Ice2DTextNode dimensionText;
    @Deprecated
    private Ice2DTextNode skuText;
    private Point3f autoDimOffset;

    public TransformableEntity(String name, TypeObject type) {
        // The first three constructors start at the origin with a new Point3fWithUndo, so no two
        // entities share a base point object. This one also takes the type's default option.
        this(name, "TransformableEntity", type, type.getDefaultOption(), new Point3fWithUndo(0f, 0f, 0f));
    }

    public TransformableEntity(String name, TypeObject type, OptionObject option) {
        this(name, "TransformableEntity", type, option, new Point3fWithUndo(0f, 0f, 0f));
    }

    public TransformableEntity(String name, String typeName, TypeObject type, OptionObject option) {
        this(name, typeName, type, option, new Point3fWithUndo(0f, 0f, 0f));
    }

    public TransformableEntity(String name, String typeName, TypeObject type, OptionObject option, Point3fWithUndo localBasePoint) {
        super(name, typeName, type, option, localBasePoint);

        entityParentSpaceMatrix.setIdentity();
        // This goes through the getter rather than the private field, so any override of
        // getEntWorldSpaceMatrix is what gets reset.
        getEntWorldSpaceMatrix().setIdentity();
        entityASETransformMatrix.setIdentity();
        entitySVGPlanTransformMatrix.setIdentity();


        // Debug names are set only in detail-debug mode. The hash code tells apart entities that
        // share a name.
        if (UndoManager.enableDetailDebug) {
            rotationVector.setDebugName("F-RV: " + this.hashCode() + ", " + name);
            scaleVector.setDebugName("F-SV: " + this.hashCode() + ", " + name);
        }
        // If a subclass overrides setupNamedPoints, Java runs the override before that subclass's
        // own field initializers, so it sees those fields at their default values.
        setupNamedPoints();
    }

    protected void createAspects() {
        super.createAspects();
        putAspect(IceDraw2DProvisoryAspect.class, createDraw2DProvisoryAspect());
        putAspect(IceDraw3DProvisoryAspect.class, createDraw3DProvisoryAspect());
        putAspect(IceDraw2DElevationProvisoryAspect.class, createDraw2DElevationProvisoryAspect());
        putAspect(IceSizeProvisoryAspect.class, new LegacySizeProvisoryAspect());
        putAspect(SnappingEntityIterationAspect.class, new BasicSnappingEntityIterationAspect(this));

        IceZoomToAspect aspect = createZoomToAspect();
        putAspect(IceZoomToAspect.class, aspect);
        // One instance is registered under both keys, so an override of createZoomToAspect changes
        // both lookups together. Replacing one key later leaves the other pointing at the old
        // object.
        putAspect(IceBoundingCubeAspect.class, aspect);

        create2DGripAspect();
    }

    protected void create2DGripAspect() {
        // A null result means no grip aspect is registered at all. Contributors are added before
        // registration, so the aspect is complete once it can be looked up.
        Ice2DGripAspect aspect = build2DGripAspect();
        if (aspect != null) {
            add2DGripContributors(aspect);
            putAspect(Ice2DGripAspect.class, aspect);
        }
    }

    protected Ice2DGripAspect build2DGripAspect() {
        // No grips by default; subclasses return an aspect to enable them.
        return null;
    }

    protected void add2DGripContributors(Ice2DGripAspect aspect) {
    }

    protected IceZoomToAspect createZoomToAspect() {
        return new LegacyZoomToAspect();
    }

    protected IceDraw2DProvisoryAspect createDraw2DProvisoryAspect() {
        LegacyDraw2DProvisoryAspect aspect = new LegacyDraw2DProvisoryAspect();
        populateDraw2DProvisoryAspect(aspect);
        return aspect;
    }

    protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect aspect) {
        // Main and additional contributors are split so a subclass can replace one group and keep
        // the other.
        populateDraw2DProvisoryAspectMain(aspect);
        populateDraw2DProvisoryAspectAdditional(aspect);
    }

    protected void populateDraw2DProvisoryAspectMain(IceDraw2DProvisoryAspect aspect) {
        // The flag decides which method is checked, and only one plan contributor is ever added.
        if (IceBoxApp.USE_LIGHT_GVT) {
            // The legacy contributor is chosen only when drawLightGVTPlan is overridden with
            // exactly the parameter types in drawPlanParameters. An override with another
            // signature reads as not overridden.
            if (getOverrideStatus(TransformableEntity.class, "drawLightGVTPlan", drawPlanParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                aspect.addContributor(new LegacyLightGVTPlanProvisionalDrawContributor());
            } else {
                aspect.addContributor(new LightGVTPlanProvisionalDrawContributor());
            }
        } else {
            if (getOverrideStatus(TransformableEntity.class, "drawGVTPlan", drawPlanParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
                aspect.addContributor(new LegacyGVTPlanProvisionalDrawContributor());
            } else {
                aspect.addContributor(new GVTPlanProvisionalDrawContributor());
            }
        }
    }

    protected void populateDraw2DProvisoryAspectAdditional(IceDraw2DProvisoryAspect aspect) {
        aspect.addContributor(new TriggerIndicatorsDebugProvisionalDrawContributor());
        aspect.addContributor(new TriggerSpacesDebugProvisionalDrawContributor());
        // Contributors are added in this fixed sequence; subclasses that add more do so after
        // these.
        aspect.addContributor(new BoundingCubeProvisionalDrawContributor());
        aspect.addContributor(new ExtraDebugProvisionalDrawContributor());
        aspect.addContributor(new WarningProvisionalDrawContributor());
        aspect.addContributor(new QuestionsProvisionalDrawContributor());
        aspect.addContributor(new SnapProvisionalDrawContributor());
        aspect.addContributor(new DimensionsProvisionalDrawContributor());
        aspect.addContributor(new SKUProvisionalDrawContributor());
        aspect.addContributor(new HighlighterProvisionalDrawContributor());
    }

    protected IceDraw2DElevationProvisoryAspect createDraw2DElevationProvisoryAspect() {
        LegacyDraw2DElevationProvisoryAspect aspect = new LegacyDraw2DElevationProvisoryAspect();
    // Like the other create methods, this builds the concrete aspect and hands it to a populate
    // method that subclasses can override.
    populateDraw2DElevationProvisoryAspect(aspect);
    return aspect;
}

    protected void populateDraw2DElevationProvisoryAspect(IceDraw2DElevationProvisoryAspect aspect) {
        aspect.addContributor(new Legacy2DElevationProvisionalDrawContributor());
    }

    protected IceDraw3DProvisoryAspect createDraw3DProvisoryAspect() {
        DefaultDraw3DProvisoryAspect aspect = new DefaultDraw3DProvisoryAspect();
        populateDraw3DProvisoryAspect(aspect);
        return aspect;
    }

    protected void populateDraw3DProvisoryAspect(IceDraw3DProvisoryAspect aspect) {
        // Only one 3D contributor is added by default.
        aspect.addContributor(new BasicModel3DProvisionalDrawContributor(new GetModelOverridden3DProvisionalModelProvider()));
    }



    /**
     * Calculates the dimensions first, then the geometric center, which
     * depends on the dimensions.
     */
    protected void calculateDimensionsCenterPoint() {
        // The center depends on the dimensions, so this order must stay.
        calculateDimensions();
        calculateGeometricCenter();
    }

    /**
     * Does nothing here; subclasses override it.
     */
    protected void calculateGeometricCenter() {
    }


    protected void calculateDimensions() {
        // Each axis is read independently. A missing attribute leaves that dimension unchanged,
        // and an attribute that is not a FloatAttribute makes the cast throw.
        FloatAttribute xAttribute = (FloatAttribute) getAttributeObject("XDimension_Static", "XDimension");
        if (xAttribute != null) {
            setXDimension(xAttribute.getCurrentValue());
        }
        FloatAttribute yAttribute = (FloatAttribute) getAttributeObject("YDimension_Static", "YDimension");
        if (yAttribute != null) {
            setYDimension(yAttribute.getCurrentValue());
        }
        FloatAttribute zAttribute = (FloatAttribute) getAttributeObject("ZDimension_Static", "ZDimension");
        if (zAttribute != null) {
            setZDimension(zAttribute.getCurrentValue());
        }
    }

    /*
     * Bounding rect of the given points in local space; also records the
     * geometric center as a named point.
     */
    protected Rectangle2D.Float getBoundingRect(Iterator it) {
        float sX, sY, sZ, bX, bY, bZ;
        bX = bY = bZ = -Float.MAX_VALUE;
        sX = sY = sZ = Float.MAX_VALUE;
        while (it.hasNext()) {
            // Every element must be a Point3f, or the cast throws ClassCastException.
            Point3f pf = (Point3f) it.next();
            // Points with an infinite coordinate are skipped.
            if (!(Float.isInfinite(pf.x) || Float.isInfinite(pf.y) || Float.isInfinite(pf.z))) {
                if (sX > pf.x)
                    sX = pf.x;
                if (bX < pf.x)
                    bX = pf.x;
                if (sY > pf.y)
                    sY = pf.y;
                if (bY < pf.y)
                    bY = pf.y;
                if (sZ > pf.z)
                    sZ = pf.z;
                if (bZ < pf.z)
                    bZ = pf.z;
            }
        }

        // With no usable points the extents stay at their starting values, so bX - sX is
        // -Float.MAX_VALUE - Float.MAX_VALUE, which overflows to negative infinity. The width,
        // height and center then come out infinite instead of zero.
        Point3f center = new Point3f((bX - sX) / 2 + sX, (bY - sY) / 2 + sY, (bZ - sZ) / 2 + sZ);
        addNamedPoint("geometricCenterPoint", new Point3f(center));
        // Only x and y reach the rectangle; z is used only for the stored center. Each call
        // overwrites "geometricCenterPoint", so the last bounding rect computed decides that named
        // point.
        return new Rectangle2D.Float(sX, sY, bX - sX, bY - sY);
    }


    protected java.awt.geom.Rectangle2D.Float getBoundingRectFromExtents(final java.util.Iterator it) {
        float sX; float sY; float sZ; float bX; float bY;
        float bZ;
        bX = bY = bZ = -Float.MAX_VALUE;
        sX = sY = sZ = Float.MAX_VALUE;
        while (it.hasNext()) {
            // Here the iterator yields point names, not points. A name with no local named point
            // is skipped, so unknown names do not widen the extents.
            Point3f pf = getNamedPointLocal((String)it.next());
            if (pf != null) {
                if (sX > pf.x)
                    sX = pf.x;
                if (bX < pf.x)
                    bX = pf.x;
                if (sY > pf.y)
                    sY = pf.y;
                if (bY < pf.y)
                    bY = pf.y;
                if (sZ > pf.z)
                    sZ = pf.z;
                if (bZ < pf.z)
                    bZ = pf.z;
            }
        }

        Point3f center = new Point3f((bX - sX) / 2 + sX, (bY - sY) / 2 + sY, (bZ - sZ) / 2 + sZ);
        // This replaces the same "geometricCenterPoint" as getBoundingRect does, so the two
        // methods must not be relied on to keep separate centers.
        addNamedPoint("geometricCenterPoint", new Point3f(center));
        return new Rectangle2D.Float(sX, sY, bX - sX, bY - sY);
    }


    public void changeRotation(float rotation) {
        // The argument is an absolute rotation, but the two-argument form takes a change, so the
        // current rotation is subtracted first. Example: current 30, requested 90 gives a change
        // of 60 about the base point.
        changeRotation(rotation - getRotation(), getBasePoint3f());

    }


}
