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
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import java.io.IOException;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SuperShapeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.painting.IceCustomTexturableAspect;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TreeSet;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.TexturePolygon;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TransparencyAttributes;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import java.io.File;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.NamedPointPainter;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.Render2DInterface;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.SuperShapeFactory;
import net.lanmerex.icebox.ice3dviewer.shaders.EntityBaseShader;
import net.lanmerex.icebox.ice3dviewer.shaders.EntityReflectionShader;
import net.lanmerex.icebox.ice3dviewer.shaders.GlassShader;
import net.lanmerex.icelib.ext3d.TextureUtilities;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLShaderProgram;
import com.dalmedex.icebox.canvas2d.elevations.Basic2DElevationProvisionalDrawContext;
import net.lanmerex.icebox.canvas2d.Ice2DGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerFormatter;
import com.dalmedex.icebox.icecore.aspects.IceLocalSpaceAspect;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.chrome.ChromeCluster;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.util.entitypainting.AssetContextNode;
import javax.swing.tree.DefaultMutableTreeNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import java.util.SortedSet;
import net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.compare.CompareNodeUtilities;
import net.lanmerex.icelib.report.compare.CompareNodeValueProcessContext;
import net.lanmerex.icelib.report.compare.IceCompareNodeValueProcessRule;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.ValidationUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import java.util.Set;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.menus.Menus;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldableElevationAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldingElevationAspect;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecad.cadtree.ICadPointNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.interfaces.NamedPoint;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.lanmerex.icebox.canvas2d.LayerTextNode;
import net.lanmerex.icelib.ui.CustomItemUtilities;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.util.BitSet;
import java.util.TreeMap;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.database.SimpleSnapable;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.industry.walls.extrusions.GenericFrameSideExtrusion;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.TextureUnit;
import java.awt.event.ActionEvent;
import java.awt.geom.Ellipse2D;
import javax.swing.AbstractAction;
import net.lanmerex.icebox.iceoutput.core.PlotPaintable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

/**
 * Basic geometry entity: a base point and a rotation, and ways to change them.
 */

/**
 * Placeable entity that carries a 3D model, lighting shaders, 2D plan nodes (tags, warnings,
 * questions, custom text) and CAD xdata. Most 2D nodes are created once, then updated and re-added
 * only when detached, so repeated draws do not stack duplicates.
 *
 * Entity with its own 2D plan and elevation nodes and a 3D branch. Cut detaches the 2D nodes but
 * keeps them for reuse, destroy drops them, and destroy3D detaches the 3D groups under the view
 * write lock.
 *
 * @see TransformableInterface
 *
 * Entity with a block insertion point, scale and rotation that draws its plan block reference,
 * warning marker and text, elevation nodes and copies inside proxy blocks.
 */
public class TransformableEntity extends TypeableEntity
        implements MaterialApplicable, TransformableInterface,
        LODable, SnapGuest, SnapHost, Customizable,
        Paintable3D, TriggerUser {


    private static final long serialVersionUID = 1L;

    /////////////////////////////
    private static Logger logger = Logger.getLogger(TransformableEntity.class);
    /**
     * Shared identity constant. A new vecmath Matrix4f starts as all zeros, so the static block
     * below has to set it to identity before anything multiplies by it.
     */
    public static final Matrix4f IDENTITY_MATRIX4F = new Matrix4f();
    static {
        IDENTITY_MATRIX4F.setIdentity();
    }
    //#End Debug Properties
    
    ////////////////////////////
    //#Members
    /////////////////////////////
    // color of the selected objects
    protected Color selectedColor = java.awt.Color.YELLOW;
    protected static final Font debugFont = new Font("Tahoma", Font.PLAIN, 4);

    /** The Rectangular 2D local bounds of this TransformableEntity. */
    protected Rectangle2D.Float localBoundingRect = new Rectangle2D.Float();


    /**
     * Whether the entity is currently snapping.
     */
    protected boolean snapping;

    /**
     * Class-wide default plan colour; each instance copies it into drawIceBoxcolor when it is
     * constructed, so changing the static later only affects entities created afterwards.
     */
    protected static Color defaultDrawIceBoxcolor = Color.black;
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

    /**
     * Components are angles in radians; calculateEntityParentSpaceMatrix applies them as X, then
     * Y, then Z rotations, and getRotation() reads only the Z component.
     */
    protected Vector3fWithUndo rotationVector = new Vector3fWithUndo();     // holds the rotation applied to this entity in x, y, and z axes.
    /**
     * Starts at (1,1,1) so a new entity is unscaled; reading from XML also replaces any zero
     * component with 1, so a stored scale never flattens the entity.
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
    /**
     * Replaced on every drawSelectionCubeNode or drawSelectionCircleNode call; cutFromTree2D
     * detaches it and destroy2DElevation detaches and clears it.
     */
    protected Ice2DCubeNode selectionCubeNode;
    protected Ice2DCubeNode sideBSelectionCubeNode;
    /**
     * Only detached by cutFromTree2D and cleared by destroy2DAsset in the code shown.
     */
    protected Ice2DShapeNode shapeNode;
    /**
     * Plan node built by drawGVTPlan. It is reused across draws and only re-added when it is not
     * in the container, so repeated draws do not stack copies; when the plan GVT disappears it is
     * detached but the reference is kept.
     */
    protected Ice2DGVTPlanNode gvtPlanNode;
    /**
     * Node built by drawLightGVTPlan or set through setIce2DNode; getIce2DNode prefers it over
     * gvtPlanNode, and every pseudo translate or rotate call goes to it first.
     */
    private Ice2DNode lw2dNode;

    /**
     * Last material found by getElevationImage for the entity's material key; it keeps its
     * previous value when the key is null.
     */
    protected IceMaterial myIceMaterial;

    /**
     * Both debug nodes are rebuilt on each drawTriggerIndicatorsDebug or drawTriggerSpaceDebug
     * call after the previous node has been detached.
     */
    protected Ice2DTriggerDebugNode triggerIndicatorPointsNode;
    protected Ice2DTriggerDebugNode triggerSpacePointsNode;

    /**
     * Rebuilt on each drawNamedPointDebug call after the old node is detached.
     */
    protected Ice2DNamedPointNode2 namedPointsNode2;

    // for selection highlighting
    protected Ice2DHighlighterNode selectionHighlighter;

    /**
     * Ellipse computed by calculateSelectionHighlighterShape during calculate(); drawHighlighter
     * hands it to selectionHighlighter.
     */
    protected Shape primaryHighlighter;

    /**
     * getSnapParent treats a non-null value as marking this entity as the snap root; solve()
     * clears it at the start of every solve.
     */
    protected SnapTransformData snapTrans;                                  // snap transform data. may be null;

    /**
     * Mirrors y (y becomes -y). The containment and intersection tests use it to map world plan
     * coordinates into the flipped y direction of the GVT outlines.
     */
    private static final AffineTransform flipTransform = AffineTransform.getScaleInstance(1.0, -1.0);

    public Group model3D = null;                                            // the 3d scene graph, still need to transform it for location, etc.
    public IceBranchGroup iceBranch = null;                                 // the main BranchGroup that the 3D model resides in.

    public TransformGroup objTransGroup;                                    // the 3D models entity transform.
    public TransformGroup objScaleGroup;                                    // the 3D models scaling transform.

	/** This is the TransformationGroup for 3d items that also rotate in addition to being tranformed. */
	@Deprecated public TransformGroup entityMainTG;

	/** This is the TransformationGroup for 3d items that do not rotate. */
	@Deprecated public TransformGroup entityDebugTG;
    /**
     * Both are cleared by clear3DNodes; entityDebugT is built by calcEntityBoundingCubeMatrix and
     * entityMainT lazily by realTime3DSnap.
     */
    @Deprecated
    public Transform3D entityMainT, entityDebugT;                           // the first contains the entity matrix transformation, the second the debug transformation.

    public Switch debugSwitch;                                              // Handles hiding/show debug info

    /**
     * Switch node used to turn this entity's 3D branch on and off.
     */
    @Deprecated
    public Switch layer3DSwitch;

    @Deprecated
    public Switch genericLODSwitch;                                         // Switches between different levels of detail.

    public TransformGroup selectionClone = null;                            // use for drawing the selection in 3D.

	/**
	 * CAD block placement in local space, filled from the CAD_Transform attribute by
	 * calculateCadTransformFromAttribute; every CAD draw path converts it to world space before
	 * use.
	 */
	protected Point3f blockInsertionPoint = new Point3f();
	/**
	 * Starts at (1,1,1) so a block is drawn unscaled until a CAD_Transform attribute sets it.
	 */
	protected Point3f blockScale = new Point3f(1.0F, 1.0F, 1.0F);
    /**
     * Only the y component is read by the CAD draw code, where it is added to the entity's world
     * rotation.
     */
    protected Point3f blockRotation = new Point3f();

    /**
     * Filled from Cad_Elevation_Transform by calculateCADElevationTransfromFromAttribute; this
     * insertion point is a world-space point, unlike blockInsertionPoint.
     */
    protected Point3f elevationBlockInsertionPoint = new Point3f();
    protected Point3f elevationBlockScale = new Point3f(1f, 1f, 1f);
    protected Point3f elevationBlockRotation = new Point3f();


    // CAD
    private IceCadBlockRefNode iceCadBlockRefNode = null;
    /**
     * IceCad warning block and text, kept between draws; destroyCad only erases them, and
     * finalDestroyCad destroys and clears them.
     */
    private IceCadBlockRefNode iceCadWarningBlockRefNode = null;
    private IceCadMTextNode iceCadWarningTextNode = null;

    /**
     * Plan warning marker reused by drawWarning while a visible warning exists, and removed and
     * cleared once none is visible.
     */
    protected Ice2DGVTWarningNode warningNode;
    /**
     * Kept in local space; the shadow and clones read it from here.
     */
    // Things concerned with bounded stuff
    /**
     * A cube that represents the boundaries of the 3D entity
     */
    protected BoundingCube boundingCube = new BoundingCube();

    private boolean isHighlighterVisible = false;
    private Color primaryHighlighterColor = Color.RED;

    /**
     * Set by addToSolution and cleared at the end of the next solve(), so it is true for exactly
     * one solve after being added.
     */
    protected boolean justAddedToSolution = false;
    /**
     * a custom text entity
     */

    private Ice2DTextNode customText;

    /**
     * Created by setupAssetContextNode only while asset-context drawing is on and the entity is
     * selected; 2D, 3D and CAD draw and destroy calls forward to it when present.
     */
    protected EntityPaintable debugAssetContext = null;

    /**
     * Replaced on each draw2DsnapNode call; addToSolution drops the reference.
     */
    protected Ice2DSimpleSnappableNode simpleSnappableNode;

    /**
     * Null until the first addDebugPointPainter call; clearDebugPointPainters sets it back to
     * null, and drawNamedPoints then passes null so no points node is built.
     */
    private Vector<NamedPointFormatter> debugPointPainters = null;

    /**
     * User switch read by draw3D() together with the Draw_3D attribute; it is written to and read
     * from XML and can be edited through the User_Draw_3D on-the-fly attribute.
     */
    private boolean userDraw3D = true;

    /**
     * Created by toggleAutoDimension while PlanAutoDimension is on and destroyed when it is turned
     * off; many 2D and CAD paths forward to it when present.
     */
    private IceDimension iceDimension;

    /**
     * Null while empty: addTransformableDelegate creates the list and removeTransformableDelegate
     * sets it back to null once the last delegate is removed, so every loop over it checks for
     * null first.
     */
    private Collection<TransformableDelegate> transformableDelegates;

    /***************************************
     * Text nodes
     ****************************************/
    protected Ice2DMultipleTextNode tagNode;

    // Parameter types of the drawGVTPlan / drawLightGVTPlan methods checked for overrides.
    private static Class<?>[] drawPlanParameters = {int.class, Ice2DContainer.class};

    /**
     * Rebuilt by addAdditionalSelectionEntities on each 3D draw and selection change; its shapes
     * are visible only while the entity is selected.
     */
    @Deprecated
    private TransformGroup extraSelectionEntitiesGroup = null;
    /**
     * Created lazily by drawBoxIfSVGNotFound and reused on later draws.
     */
    private BoxPainter boxPainter;
    /**
     * Question markers added by drawQuestionNodes; markers drawn into an entity proxy container
     * are not kept here, so only direct draws are removed later.
     */
    private Collection<Ice2DGVTQuestionNode> questionNodes = null;
    /**
     * Shared icon for every question marker of every entity, loaded once on first use.
     */
    public static IceGVTObject questionGVT;
    /**
     * Name of the named point that places warning markers; calculateNamedPoints adds it at the
     * local origin when it is missing.
     */
    protected final String WARNING_LOCATION_POINT = "Warning_Location_Point";
	/**
	 * Both ids stay -1 until their setters are called; nothing else here changes them.
	 */
	private int cadWarningBlockRefId = -1;
    private int cadWarningTextId = -1;
    private String customElevationLayerName;
    protected Ice2DPaintableNode elevation2DNode;
    /**
     * Makes setSnapping recalculate only the first time snapping is switched on.
     */
    private boolean wasSnapped = false;
    /**
     * Same value that getTolerance() returns for the dimension setters.
     */
    public static final float STANDARD_TOLERANCE = 1e-05F;
    /**
     * Plan block reference, warning block and warning text in the CAD tree; each draw either
     * updates them in place or schedules them with action 1 and clears the field.
     */
    protected ICadBlockRefNode blockRefNode = null;
    protected ICadBlockRefNode warningRefNode = null;
    protected ICadMTextNode warningText = null;
	/**
	 * Elevation CAD nodes this entity has added; destroyCadElevation schedules each with action 1
	 * and empties the list.
	 */
	private Vector<ICadTreeNode> elevationNodeList = new Vector<>();
	/**
	 * CAD nodes created for proxy and plan-detail copies, keyed by the entity they were drawn for;
	 * destroyCad schedules them all with action 1 and marks those entities dirty so they redraw.
	 */
	protected Map<TransformableEntity, List<ICadTreeNode>> blockChildrenNodeList = new HashMap<TransformableEntity, List<ICadTreeNode>>();
	/** Default tranform that stays unchanged  */
	private Transform3D pseudo3DTransform = new Transform3D();
	/** World space matrix and base point cached for the LOD distance check */
	private Matrix4f entWorldSpaceMatrixCached = null;
    private Point3f basePointCached = null;
    private Ice2DTextNode dimensionText;
    @Deprecated
    private Ice2DTextNode skuText;
    /**
     * Extra offset added to the auto-dimension label point; written to XML only when set.
     */
    private Point3f autoDimOffset;

    /**
     * Uses the type's default option and a base point at the origin.
     */
    public TransformableEntity(String name, TypeObject type) {
        this(name, "TransformableEntity", type, type.getDefaultOption(), new Point3fWithUndo(0f, 0f, 0f));
    }

    public TransformableEntity(String name, TypeObject type, OptionObject option) {
        this(name, "TransformableEntity", type, option, new Point3fWithUndo(0f, 0f, 0f));
    }

    public TransformableEntity(String name, String typeName, TypeObject type, OptionObject option) {
        this(name, typeName, type, option, new Point3fWithUndo(0f, 0f, 0f));
    }

    /**
     * Main constructor; every other constructor ends here.
     */
    public TransformableEntity(String name, String typeName, TypeObject type, OptionObject option, Point3fWithUndo localBasePoint) {
        super(name, typeName, type, option, localBasePoint);

        // A new vecmath Matrix4f is all zeros, so these matrices must be set to identity before
        // calculate() multiplies through them; an all-zero parent or world matrix would send every
        // point to the origin.
        entityParentSpaceMatrix.setIdentity();
        getEntWorldSpaceMatrix().setIdentity();
        entityASETransformMatrix.setIdentity();
        entitySVGPlanTransformMatrix.setIdentity();


        // Labels the undoable vectors with this entity's hash code and name so detailed undo debug
        // output can tell them apart.
        if (UndoManager.enableDetailDebug) {
            rotationVector.setDebugName("F-RV: " + this.hashCode() + ", " + name);
            scaleVector.setDebugName("F-SV: " + this.hashCode() + ", " + name);
        }
        // Registers the SVG_ELEV named point that calculateNamedPoints fills in later.
        setupNamedPoints();
    }

    /**
     * Registers the draw, size, snapping, zoom, bounding-cube and grip aspects on top of the base
     * ones. Subclasses change what is registered through the create and populate hooks called from
     * here.
     */
    protected void createAspects() {
        super.createAspects();
        putAspect(IceDraw2DProvisoryAspect.class, createDraw2DProvisoryAspect());
        putAspect(IceDraw3DProvisoryAspect.class, createDraw3DProvisoryAspect());
        putAspect(IceDraw2DElevationProvisoryAspect.class, createDraw2DElevationProvisoryAspect());
        putAspect(IceSizeProvisoryAspect.class, new LegacySizeProvisoryAspect());
        putAspect(SnappingEntityIterationAspect.class, new BasicSnappingEntityIterationAspect(this));

        // One aspect object is stored under both keys, so zoom-to and bounding-cube queries are
        // answered by the same instance.
        IceZoomToAspect aspect = createZoomToAspect();
        putAspect(IceZoomToAspect.class, aspect);
        putAspect(IceBoundingCubeAspect.class, aspect);

        create2DGripAspect();
    }

    /**
     * Registers a grip aspect only when build2DGripAspect returns one; the default returns null,
     * so no grip aspect exists unless a subclass builds one and adds its contributors.
     */
    protected void create2DGripAspect() {
        Ice2DGripAspect aspect = build2DGripAspect();
        if (aspect != null) {
            add2DGripContributors(aspect);
            putAspect(Ice2DGripAspect.class, aspect);
        }
    }

    protected Ice2DGripAspect build2DGripAspect() {
        return null;
    }

    protected void add2DGripContributors(Ice2DGripAspect aspect) {
    }

    protected IceZoomToAspect createZoomToAspect() {
        return new LegacyZoomToAspect();
    }

    /**
     * Builds the legacy plan aspect and fills it through populateDraw2DProvisoryAspect, which
     * subclasses can override.
     */
    protected IceDraw2DProvisoryAspect createDraw2DProvisoryAspect() {
        LegacyDraw2DProvisoryAspect aspect = new LegacyDraw2DProvisoryAspect();
        populateDraw2DProvisoryAspect(aspect);
        return aspect;
    }

    /**
     * Main plan contributor first, then the debug, warning, question, snap, dimension, SKU and
     * highlighter contributors.
     */
    protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect aspect) {
        populateDraw2DProvisoryAspectMain(aspect);
        populateDraw2DProvisoryAspectAdditional(aspect);
    }

    protected void populateDraw2DProvisoryAspectMain(IceDraw2DProvisoryAspect aspect) {
        // Picks the light or the full GVT plan contributor by the global USE_LIGHT_GVT flag, and
        // the legacy or current variant by whether this entity's class overrides drawLightGVTPlan
        // or drawGVTPlan with the (int, Ice2DContainer) signature held in drawPlanParameters.
        if (IceBoxApp.USE_LIGHT_GVT) {
            // An override of drawLightGVTPlan in a subclass selects the legacy light contributor;
            // otherwise the current one is used.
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

    /**
     * Adds ten further contributors after the main plan contributor.
     */
    protected void populateDraw2DProvisoryAspectAdditional(IceDraw2DProvisoryAspect aspect) {
        aspect.addContributor(new TriggerIndicatorsDebugProvisionalDrawContributor());
        aspect.addContributor(new TriggerSpacesDebugProvisionalDrawContributor());
        aspect.addContributor(new BoundingCubeProvisionalDrawContributor());
        aspect.addContributor(new ExtraDebugProvisionalDrawContributor());
        aspect.addContributor(new WarningProvisionalDrawContributor());
        aspect.addContributor(new QuestionsProvisionalDrawContributor());
        aspect.addContributor(new SnapProvisionalDrawContributor());
        aspect.addContributor(new DimensionsProvisionalDrawContributor());
        aspect.addContributor(new SKUProvisionalDrawContributor());
        aspect.addContributor(new HighlighterProvisionalDrawContributor());
    }

    /**
     * Elevation drawing gets a single legacy contributor by default; subclasses add more through
     * populateDraw2DElevationProvisoryAspect.
     */
    protected IceDraw2DElevationProvisoryAspect createDraw2DElevationProvisoryAspect() {
        LegacyDraw2DElevationProvisoryAspect aspect = new LegacyDraw2DElevationProvisoryAspect();
    populateDraw2DElevationProvisoryAspect(aspect);
    return aspect;
}

    protected void populateDraw2DElevationProvisoryAspect(IceDraw2DElevationProvisoryAspect aspect) {
        aspect.addContributor(new Legacy2DElevationProvisionalDrawContributor());
    }

    /**
     * The default 3D aspect gets one contributor, built around a model provider; subclasses add
     * more through populateDraw3DProvisoryAspect.
     */
    protected IceDraw3DProvisoryAspect createDraw3DProvisoryAspect() {
        DefaultDraw3DProvisoryAspect aspect = new DefaultDraw3DProvisoryAspect();
        populateDraw3DProvisoryAspect(aspect);
        return aspect;
    }

    protected void populateDraw3DProvisoryAspect(IceDraw3DProvisoryAspect aspect) {
        aspect.addContributor(new BasicModel3DProvisionalDrawContributor(new GetModelOverridden3DProvisionalModelProvider()));
    }



    /**
     * Calculates the dimensions first, then the geometric center, which
     * depends on the dimensions.
     */
    protected void calculateDimensionsCenterPoint() {
        calculateDimensions();
        calculateGeometricCenter();
    }

    /**
     * Does nothing here; subclasses override it.
     */
    protected void calculateGeometricCenter() {
    }


    /**
     * Copies each dimension from its float attribute when one is found under the _Static name or
     * the plain name; an axis whose attribute is missing keeps its current value.
     */
    protected void calculateDimensions() {
        FloatAttribute xAttribute = (FloatAttribute) getAttributeObject("XDimension_Static", "XDimension");
        if (xAttribute != null) {
            // setXDimension ignores changes within the 1e-5 tolerance, so re-reading an unchanged
            // attribute does not mark the entity modified.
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
        // s* hold running minima and b* running maxima, starting at the opposite float extremes so
        // the first accepted point sets both. With no usable point they keep those starting
        // values, and those values flow into the center and rectangle as they are.
        float sX, sY, sZ, bX, bY, bZ;
        bX = bY = bZ = -Float.MAX_VALUE;
        sX = sY = sZ = Float.MAX_VALUE;
        while (it.hasNext()) {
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

        // Midpoint of each axis range. Example: points (0,0,0) and (4,2,6) give center (2,1,3),
        // stored as geometricCenterPoint, and a rectangle at x 0, y 0 with width 4 and height 2; z
        // only affects the center.
        Point3f center = new Point3f((bX - sX) / 2 + sX, (bY - sY) / 2 + sY, (bZ - sZ) / 2 + sZ);
        addNamedPoint("geometricCenterPoint", new Point3f(center));
        return new Rectangle2D.Float(sX, sY, bX - sX, bY - sY);
    }


    /**
     * Same computation as getBoundingRect, but the iterator yields named-point names; names with
     * no local point are skipped, and infinite coordinates are not filtered here.
     */
    protected java.awt.geom.Rectangle2D.Float getBoundingRectFromExtents(final java.util.Iterator it) {
        float sX; float sY; float sZ; float bX; float bY;
        float bZ;
        bX = bY = bZ = -Float.MAX_VALUE;
        sX = sY = sZ = Float.MAX_VALUE;
        while (it.hasNext()) {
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
        addNamedPoint("geometricCenterPoint", new Point3f(center));
        return new Rectangle2D.Float(sX, sY, bX - sX, bY - sY);
    }


    /**
     * Sets the Z rotation absolutely by turning through the difference from the current Z rotation
     * about this entity's own base point, which therefore stays where it is.
     */
    public void changeRotation(float rotation) {
        changeRotation(rotation - getRotation(), getBasePoint3f());

    }

    /**
     * Turns the entity by a delta in radians about the world Z axis through in_axisWCS: the base
     * point swings around that point, and the entity's local axes are turned and read back as an
     * X/Y/Z rotation vector. Deltas below 0.0001 are ignored, and calculate() runs at the end so
     * matrices, bounds and named data follow the change.
     */
    @Override
    public void changeRotation(float in_rotationDelta, Point3f in_axisWCS)
    {
        final float epsillon = 0.0001f;

        if (epsillon > Math.abs(in_rotationDelta))
        {
            return;                                                         // do nothing
        }

        // Rebuilds the current orientation as Rx * Ry * Rz from the stored rotation vector, the
        // same order calculateEntityParentSpaceMatrix uses.
        Vector3f rotations = getRotationVector3f();
        Matrix4f rotXMat = new Matrix4f();
        rotXMat.setIdentity();
        rotXMat.rotX(rotations.x);

        Matrix4f rotYMat = new Matrix4f();
        rotYMat.setIdentity();
        rotYMat.rotY(rotations.y);

        Matrix4f rotZMat = new Matrix4f();
        rotZMat.setIdentity();
        rotZMat.rotZ(rotations.z);

        rotXMat.mul(rotYMat);
        rotXMat.mul(rotZMat);

        // Unit X, Y and Z vectors; after the transforms below they are the entity's current axes
        // expressed in the parent frame.
        Point3f u = new Point3f(1.0f, 0, 0);
        Point3f v = new Point3f(0, 1.0f, 0);
        Point3f w = new Point3f(0, 0, 1.0f);

        // create local points which are the current X, Y and Z axis prior to this specific rotation.
        rotXMat.transform(u);
        rotXMat.transform(v);
        rotXMat.transform(w);

        Vector3d un = new Vector3d(u.x, u.y, u.z);
        Vector3d vn = new Vector3d(v.x, v.y, v.z);
        Vector3d wn = new Vector3d(w.x, w.y, w.z);

        // Reference axes that the turned axes are compared with when the new rotation vector is
        // read back.
        Vector3d xn = new Vector3d(1, 0, 0);
        Vector3d yn = new Vector3d(0, 1, 0);
        Vector3d zn = new Vector3d(0, 0, 1);

        // spin them.
        Vector3d rotationAxis =  new Vector3d(zn);
        Point3d newFrameBP = new Point3d(getBasePoint3f());

        // the base point rotates about the given WCS axis point.
        Point3d axisWCS = new Point3d(in_axisWCS);

        double angleCosine = Math.cos(in_rotationDelta);
        double angleSine = Math.sin(in_rotationDelta);
        newFrameBP = MathUtilities.rotatePoint(axisWCS, rotationAxis, angleCosine, angleSine, newFrameBP);
        setBasePoint(new Point3f(newFrameBP));

        // Turns the three current axes by the same delta about Z; getRotationVector then compares
        // them with the reference axes, within the same 0.0001 tolerance, to give the new rotation
        // vector.
        Vector3d[] vecReOriented = MathUtilities.rotateCoordinates(rotationAxis, in_rotationDelta, un, vn, wn);

        Vector3d resultRotDelta = MathUtilities.getRotationVector(xn, yn, zn, vecReOriented[0], vecReOriented[1], vecReOriented[2], epsillon);

        // The rotation vector is replaced outright; the base point was already moved above, so
        // calculate() sees both changes together.
        setRotationVector(new Vector3f(resultRotDelta));
        calculate();
    }

    /**
     * Rotates all transformable children about the z axis through a point in WCS.
     * The base points of the children rotate around that point too.
     *
     * @param in_rotationDeltaER the angle in radians to rotate.
     * @param in_axisWCS         the WCS point that this rotates about.
     */
    public void changeRotationOfChildren(float in_rotationDeltaER, Point3f in_axisWCS)
    {
        // Non-transformable children are skipped; each transformable child turns about the same
        // world point, so the group turns as one piece.
        Iterator children = getChildren();
        while (children.hasNext())
        {
            EntityObject child = ((EntityObject) children.next());
            if (child instanceof TransformableEntity)
            {
                ((TransformableEntity)child).changeRotation(in_rotationDeltaER, in_axisWCS);
            }
        }
    }

    /**
     * calculateEntityParentSpaceMatrix() - Builds the parent space matrix of this entity from
     * its translation, rotation and scale, then recalculates the world space matrix.
     */
    public void calculateEntityParentSpaceMatrix()
    {
        // The matrix is built as T * Rx * Ry * Rz * S, so a local point is scaled first, then
        // rotated about Z, Y and X in that order, then translated by the base point.
        Transform3D rotX = new Transform3D();        // rotation transform to be applied to the x axis, in radians
        Transform3D rotY = new Transform3D();        // rotation transform to be applied to the y axis, in radians
        Transform3D rotZ = new Transform3D();        // rotation transform to be applied to the z axis, in radians
        Transform3D scaleT = new Transform3D();      // Holds the scale.
        Transform3D translateT = new Transform3D();

        scaleT.setScale(getScaleVector3d());                    // set the scale of each node.
        rotX.rotX(rotationVector.getX());
        rotY.rotY(rotationVector.getY());
        rotZ.rotZ(rotationVector.getZ());

        translateT.setTranslation(getTranslationVector());

        // Example: with base point (10,0,0), a Z rotation of pi/2 and unit scale, local (1,0,0)
        // turns to (0,1,0) and then moves to (10,1,0) in parent space.
        rotX.mul(rotY);
        rotX.mul(rotZ);

        translateT.mul(rotX);
        translateT.mul(scaleT);

        // Writes into the existing matrix object rather than replacing it, so anything holding
        // entityParentSpaceMatrix sees the new values.
        translateT.get(entityParentSpaceMatrix);

        // The world matrix depends on this one, so it is refreshed straight away.
        calculateEntityWorldSpaceMatrix();
    }

    /**
     * World matrix is parent world times parent-space matrix, or just the parent-space matrix when
     * there is no parent world matrix.
     */
    @Override
    public void calculateEntityWorldSpaceMatrix()
    {
        Matrix4f newEWSM = new Matrix4f();
        newEWSM.setIdentity();

        Matrix4f parentEWSM = getParentWorldSpaceMatrix();
        if (parentEWSM != null)
        {
            newEWSM.mul(parentEWSM);
            newEWSM.mul(entityParentSpaceMatrix);
        }
        else
        {
            newEWSM.mul(entityParentSpaceMatrix);
        }
        // The new matrix is stored, and the base class step run, only when it differs from the
        // current one.
        if (!newEWSM.equals(getEntWorldSpaceMatrix()))
        {
            // Copies into the existing world matrix object, so references handed out by
            // getEntWorldSpaceMatrix stay valid and see the update.
            getEntWorldSpaceMatrix().set(newEWSM);
            super.calculateEntityWorldSpaceMatrix();
        }
    }

    // returns the world space matrix of the parent entity, or null if there is none.
    protected Matrix4f getParentWorldSpaceMatrix()
    {
        // Returns the object the parent hands back, without copying, or null without a parent or
        // parent matrix; ancestor access is requested around reading the parent.
        Matrix4f ret = null;
        // guard the access to the parent entity while it is read.
        SolveAspectUtilities.requestAncestorAccess(this);
        EntityObject parent = getParentEntity();
        SolveAspectUtilities.verifyNoAncestryAccess();
        if (parent != null && parent.getEntWorldSpaceMatrix() != null)
            ret = parent.getEntWorldSpaceMatrix();
        return ret;
    }

    /**
     * Returns the nearest entity, starting with this one, that holds snap transform data;
     * non-transformable ancestors are passed over, and null comes back when no transformable
     * entity up the chain holds any.
     */
    @Override
    public TransformableEntity getSnapParent()
    {
        if (snapTrans != null)
            return this;
        EntityObject parent = getParentEntity();
        while (parent != null && !(parent instanceof TransformableEntity))
        {
            parent = parent.getParentEntity();
        }
        return  parent == null ? null : ((TransformableEntity)parent).getSnapParent();
    }

    public SnapTransformData getSnapTrans()
    {
        return snapTrans;
    }

    public void setSnapTrans(final SnapTransformData in_snapTrans)
    {
        this.snapTrans = in_snapTrans;
    }

    /**
     * solve() calls this at the start of every solve, so snap data lasts only until the next
     * solve.
     */
    public void clearSnapTrans()
    {
        this.snapTrans = null;
    }

    @Override
    public Matrix4f getEntWorldSpaceMatrix()
    {
        return entityWorldSpaceMatrix;
    }

    /**
     * Replaces the matrix object itself, unlike calculateEntityWorldSpaceMatrix which copies into
     * the current one; references obtained earlier keep pointing at the old object.
     */
    public void setEntWorldSpaceMatrix(Matrix4f in_entityWorldSpaceMatrix)
    {
        this.entityWorldSpaceMatrix = in_entityWorldSpaceMatrix;
    }

    public Matrix4f getEntParentSpaceMatrix()
    {
        return entityParentSpaceMatrix;
    }
    
    /**
     * Always null here.
     */
    public Transform3D getOldEntityTransformWorld()
    {
        return null;
    }

    /**
     * Copies rotation, scale, a cloned bounding cube and the user 3D flag on top of the base class
     * copy.
     */
    public TransformableEntity buildClone(TransformableEntity out_clone)
    {
        super.buildClone(out_clone);
        out_clone.setRotationVector(getRotationVector3f());
        out_clone.setScaleVector(getScaleVector3d());
        // The rotation vector was copied just above, so the delta changeRotation computes is 0,
        // below its 0.0001 threshold, and the call returns without changing anything.
        out_clone.changeRotation(getRotation());
        // Cloned so the copy's dimensions can change without touching this entity's cube.
        out_clone.boundingCube = (BoundingCube) boundingCube.clone();
        out_clone.setUserDraw3D(userDraw3D());

        return out_clone;
    }

    /**
     * Same copy as buildClone but over the base class's second clone path, and without the user 3D
     * flag.
     */
    public TransformableEntity buildClone2(TransformableEntity out_clone)
    {
        super.buildClone2(out_clone);
        out_clone.setRotationVector(getRotationVector3f());
        out_clone.setScaleVector(getScaleVector3d());
        out_clone.changeRotation(getRotation());
        out_clone.boundingCube = (BoundingCube) boundingCube.clone();

        return out_clone;
    }

    /**
     * Builds a new entity with the same id, type and option and fills it through buildClone;
     * subclasses that need their own class override this.
     */
    @Override
    public Object clone()
    {
        return buildClone(new TransformableEntity(getId(), currentType, currentOption));
    }

    @Override
    public EntityObject frameClone(EntityObject in_parent)
    {
        return buildFrameClone(new TransformableEntity(getId(), getCurrentType(), getCurrentOption()), in_parent);
    }

    /**
     * Copies the same transform fields as buildClone onto a frame clone placed under in_parent.
     */
    public EntityObject buildFrameClone(TransformableEntity frameClone, EntityObject in_parent)
    {
        super.buildFrameClone(frameClone, in_parent);

        frameClone.setRotationVector(getRotationVector3f());
        frameClone.setScaleVector(getScaleVector3d());
        frameClone.changeRotation(getRotation());
        frameClone.boundingCube = (BoundingCube) boundingCube.clone();
        return frameClone;
    }

    /**
     * Local CADIP named point, or a new origin point when that named point is missing.
     */
    public Point3f getCadInsertPoint()
    {
        Point3f nP = getNamedPointLocal("CADIP");
        if (nP == null)
        {
            nP = new Point3f(0, 0, 0);
        }
        return nP;
    }

    /**
     * World SVGIP point, falling back to the world geometric center.
     */
    public Point3f getSVGInsertPointWorld()
    {
        Point3f wPoint = getNamedPointWorld("SVGIP");
        if (wPoint == null)
        {
            wPoint = getGeometricCenterPointWorld();
        }
        return wPoint;
    }

    /**
     * World CADIP point, falling back to the world base point.
     */
    public Point3f getCADInsertPointWorld()
    {
        Point3f wPoint = getNamedPointWorld("CADIP");
        if (wPoint == null)
        {
            wPoint = getBasePointWorldSpace();
        }
        return wPoint;
    }

    public boolean shouldOptimize3DNodes()
    {
        return true;
    }


    /**
     * Builds a separate 3D copy of the model for a proxy: the transform is view * world * ASE, the
     * model sits under a level-of-detail switch, and all of it is wrapped in a two-child switch
     * under a new branch group added to relativeEntityRoot. The aspect's dirty flag is cleared
     * first, and children are drawn afterwards whether or not this entity was dirty.
     */
    @Override
    public void draw3DForProxyEntity(Group relativeEntityRoot, int in_aspect)
    {
        if (isDirty(in_aspect) && draw3D())
        {
            setNotDirty(in_aspect);
            // translate, scale, rotate etc.
            TransformGroup mdlTrs = new TransformGroup();
            Transform3D mdlT3D = new Transform3D();

            // The view matrix is multiplied in here, so the copy carries the view transform in its
            // own transform group.
            Matrix4f viewMtx = Xith3DViewTransform.getViewMatrix();

            Matrix4f modelMtx = new Matrix4f();
            modelMtx.setIdentity();
            modelMtx.mul(viewMtx);
            modelMtx.mul(getEntWorldSpaceMatrix());
            Matrix4f floatMatrix = new Matrix4f(modelMtx);
            Transform3D theXith3DViewTransform = new Transform3D();
            theXith3DViewTransform.set(floatMatrix);

            // ASE transform last, so model-file coordinates are mapped into entity space before
            // the world and view transforms apply.
            modelMtx.mul(getEntityASETransformMatrix());
            mdlT3D.set(modelMtx);
            mdlTrs.setTransform(mdlT3D);

            IceBranchGroup iceBranch1 = new IceBranchGroup(this);
            Group model = get3DModel();
            // A missing model is logged and replaced with an empty group so the rest of the build
            // still runs.
            if (model == null)
            {
                logger.error("Error: Reference Copy model is null.");
                model = new Group();
            }
            // The switch is built only when the model has a shape or the option has more than two
            // automatic LODs; otherwise materials are applied and nothing is added to the root.
            if (Utility3D.hasShape3D(model) || currentOption.getAutoLods().length > 2)
            {
                // the LOD switch is only built when there is a shape or an LOD
                Switch genericLODSwitch = new Switch();
                genericLODSwitch.setName("GLODS");
                if (this.use3DLOD() == true)
                {
                    applyMaterialsTo3DModel(model);
                    // With no data LODs the base model goes in as child 0, ahead of the automatic
                    // LODs.
                    if (currentOption.hasDataLODS() == false)
                    {
                        genericLODSwitch.addChild(model);
                    }
                    Group[] models = currentOption.getAutoLods();
                    for (int i = 0; i < models.length; i++)
                    {
                        Group nTG = new Group();
                        // Each LOD is copied into a new group through the Utility3D share-clone
                        // and app-clone calls before materials are applied to it.
                        Utility3D.shareCloneStructure(nTG, models[i], false);

                        Utility3D.traverseCloneApps(nTG);

                        applyMaterialsTo3DModel(nTG);
                        genericLODSwitch.addChild(nTG);
                    }
                    // select the last level of detail
                    genericLODSwitch.setWhichChild(models.length - 1);
                }
                else
                {
                    applyMaterialsTo3DModel(model);
                    genericLODSwitch.addChild(model);
                    genericLODSwitch.setWhichChild(0); // first one
                }
                mdlTrs.addChild(genericLODSwitch);

                // Child 0 is an empty group and child 1 the model, with child 1 shown; switching
                // to 0 hides the copy without removing it.
                Switch switcher = new Switch();
                Group nullGroup = new Group();
                switcher.addChild(nullGroup);
                switcher.addChild(mdlTrs);
                switcher.setWhichChild(1);
                iceBranch1.addChild(switcher);

                if (shouldOptimize3DNodes() == false)
                {
                    Utility3D.setNodesNotOptimized(iceBranch1);
                }

                relativeEntityRoot.addChild(iceBranch1);
            }
            else
            {
                applyMaterialsTo3DModel(model);
            }
        }
        // draw the children of this parent entity.
        drawChildren3DForProxyEntity(relativeEntityRoot, in_aspect);
    }

    /**
     * Sets the matrix passed in to the view matrix multiplied by this entity's world space matrix
     * and stores a copy of it in entityDebugT.
     *
     * @param out_boundingCubeMatrix out the bounding cube matrix4f.
     */
    public final void calcEntityBoundingCubeMatrix(Matrix4f out_boundingCubeMatrix)
    {
        Matrix4f viewMtx = Xith3DViewTransform.getViewMatrix();

        out_boundingCubeMatrix.setIdentity();
        out_boundingCubeMatrix.mul(viewMtx);
        out_boundingCubeMatrix.mul(getEntWorldSpaceMatrix());

        // A new Transform3D is made on each call, so transform groups already built from the
        // previous entityDebugT keep their old value.
        entityDebugT = new Transform3D();
        Matrix4f floatMatrix = new Matrix4f(out_boundingCubeMatrix);

        entityDebugT.set(floatMatrix);
    }

    /**
     * Redraws this entity's 3D model when the aspect is dirty: old 3D nodes are destroyed first so
     * a redraw never stacks a second copy, then the 3D aspect draws, selection nodes are synced,
     * the EventColor attribute tints the branch, layer transparency is reapplied and an automatic
     * shadow is added when the model has none. Non-visible entities return before touching their
     * children; otherwise children are drawn even when this entity was clean.
     */
    @Override
    public void draw3D(Group relativeEntityRoot, int in_aspect)
    {
        if (isNonVisible() == true)
        {
            return;
        }
        if (isDirty(in_aspect))
        {
            setNotDirty(in_aspect);
            // Runs even when draw3D() is false, so switching 3D drawing off removes the existing
            // model on the next dirty pass.
            destroy3D(); // destroy all 3d models
            if (draw3D())
            {
                getAspect(IceDraw3DProvisoryAspect.class).draw(in_aspect, relativeEntityRoot);
                syncSelections();
                if (iceBranch != null)
                {
                    // EventColor holds an 'r,g,b' string; see applyColor for the format.
                    String color = getAttributeValueAsString("EventColor");
                    if (color != null)
                    {
                        applyColor(iceBranch, color);
                    }
                }

                // reload / look for the transparency layer setup in the 3D scene
                reload3DTransparencySettings();

                if (model3D != null && entityMainTG != null)
                {
                    // A shape whose name contains 'Shadow' counts as an existing shadow, so models
                    // carrying their own shadow never get the automatic one.
                    if (Utility3D.hasShape3D(model3D))
                    {
                        Shape3D shadow = Utility3D.findShapeBySubstring(model3D, "Shadow");
                        if (shadow == null)
                        {
                            // call to add shadow
                            if (isAuto3DShadow())
                            {
                                addAutoShadow3D(entityMainTG);
                            }
                        }
                    }
                }
                if (debugAssetContext != null)
                {
                    debugAssetContext.draw3D(relativeEntityRoot, in_aspect);
                }
                drawSelectionSpecificItems();
            }
        }
        // draw my children.
        drawChildren3D(relativeEntityRoot, in_aspect);
    }

    /**
     * Adds the group only if it contains a Shape3D; otherwise all 3D references are cleared,
     * leaving the entity without 3D nodes.
     */
    public void addToSceneGraphIfValid(Group root, GroupNode gNode)
    {

        if (Utility3D.hasShape3D(gNode))
        {
            addToSceneGraphRoot(root, gNode);
        }
        else
        {
            clear3DNodes();
        }
    }

    /**
     * Hook for subclasses that attach their group somewhere other than the given root.
     */
    public void addToSceneGraphRoot(Group root, GroupNode gNode)
    {
        root.addChild(gNode);
    }

    /**
     * Drops references only and detaches nothing, so callers detach first, as destroy3D does.
     */
    public void clear3DNodes()
    {
        model3D = null;
        iceBranch = null;
        objTransGroup = null;
        objScaleGroup = null;
        entityMainTG = null;
        entityMainT = null;
        entityDebugTG = null;
        entityDebugT = null;
        debugSwitch = null;
        layer3DSwitch = null;
        genericLODSwitch = null;
        selectionClone = null;
        extraSelectionEntitiesGroup = null;
    }

    /**
     * Whether extra selection entities may be added; false by default, subclasses can override this.
     * @return true if we have the additional selection entities added.
     */
    protected boolean allowAddtionalSelectionEntities()
    {
        // False here, so addAdditionalSelectionEntities never builds extra shapes unless a
        // subclass allows it.
        return false;
    }

    // removes the previous extra selection group and, when selected and allowed, builds a new one.
    private void addAdditionalSelectionEntities(boolean in_selected)
    {
        // The previous group is always removed first, so repeated calls leave at most one group
        // attached.
        if (extraSelectionEntitiesGroup != null)
        {
            extraSelectionEntitiesGroup.removeFromParentGroup();
            extraSelectionEntitiesGroup = null;
        }
        // Extras need selection, a subclass that allows them and catalog-author rights that have
        // not been revoked.
        if (in_selected && allowAddtionalSelectionEntities()
                && IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked())
        {
            extraSelectionEntitiesGroup = new TransformGroup();
            // The group carries view * world, the same transform as the debug nodes, and
            // subclasses receive that matrix to place their shapes.
            Matrix4f drawOriginMatrix = new Matrix4f(Xith3DViewTransform.getViewMatrix());
            drawOriginMatrix.mul(getEntWorldSpaceMatrix());
            Transform3D drawOriginT = new Transform3D(drawOriginMatrix);
            extraSelectionEntitiesGroup.setTransform(drawOriginT);
            addSelectionEntitiesToGroup(extraSelectionEntitiesGroup, drawOriginMatrix);
            // With no branch yet the group is built but attached to nothing.
            if (iceBranch != null)
            {
                iceBranch.addChild(extraSelectionEntitiesGroup);
            }
            updateAdditionalSelectionItems();
        }
    }

    // shows the extra selection shapes only while this entity is selected.
    private void updateAdditionalSelectionItems()
    {
        // Each shape's visibility follows isSelected() at the time of the call; setSelected calls
        // this after every selection change.
        if (extraSelectionEntitiesGroup != null)
        {
            Utility3D.forEachShape(extraSelectionEntitiesGroup, new Utility3D.ShapeCallback()
            {
                @Override
                public void function(Shape3D shape)
                {
                    shape.setVisible(TransformableEntity.this.isSelected());
                }
            });
        }
    }

    /**
     * Allows extra selection 3D entities to be placed into this entity.
     * @param out_group the group to add the extra selection 3D entities to.
     * @param in_drawOriginMatrix the view matrix multiplied by this entity's world space matrix.
     */
    protected void addSelectionEntitiesToGroup(Group out_group, Matrix4f in_drawOriginMatrix)
    {

    }

    /**
     * Rebuilds the extra selection group to match the current selection after each 3D draw.
     */
    protected void drawSelectionSpecificItems()
    {
        // allow the additional selected entities to be drawn.
        addAdditionalSelectionEntities(isSelected());
    }

    /**
     * A method for overloading viewer rotation or scaling.
     *
     * @return the matrix for the user transform.
     */
    public Matrix4f getUser3DTransform()
    {
        return null;
    }

    /**
     * Gets the default distance from this entities position to the ground the item sits on,
     * usually defaulting to zero distance.
     */
    public float getDistanceFromGround()
    {
        // Zero by default; subclasses report how far they sit above the ground.
        return 0f;
    }

    /**
     * Parses an 'r,g,b' string of integers, e.g. '255,128,0' gives orange, and sets that colour on
     * every node under b. Parts are not trimmed, so '255, 128, 0' throws NumberFormatException;
     * fewer than three parts throws ArrayIndexOutOfBoundsException, and a value outside 0-255
     * throws IllegalArgumentException from Color.
     */
    public void applyColor(Node b, String rgbString)
    {
        // the string holds the red, green and blue values separated by commas.
        String[] parts = rgbString.split(",");
        int nRed = Integer.parseInt(parts[0]);
        int nGreen = Integer.parseInt(parts[1]);
        int nBlue = Integer.parseInt(parts[2]);
        Colorf ic = new Colorf(new Color(nRed, nGreen, nBlue));
        Utility3D.traverseSetColor(b, ic);
    }

    /**
     * Applies the viewer's layer state to this entity: a hidden layer switches the 3D layer to
     * child 0, and a visible layer's transparency is applied only when above 0.01, so near-zero
     * values leave the model as it is.
     */
    protected void reload3DTransparencySettings()
    {
        // handles the layer transparency and visiblity for this entity.
        String layerName = getLayerNameFor3DTransparency();

        Viewer3D viewer = getSolution().getViewer3D();
        if (viewer != null)
        {
            if (!viewer.isLayerVisible3D(layerName))
            {
                // if the layer visiblity is off, then obviously turn off the 3D models too.
                set3DLayer(layerName, 0);
            }
            else
            {
                float layerAlpha = viewer.getLayerTransparency(layerName);
                if (layerAlpha > 0.01f)
                {
                    set3DTransparency(layerName, layerAlpha);
                }
            }
        }
    }

    /**
     * Hook for subclasses that take their 3D transparency from another layer; by default the
     * entity's own layer.
     */
    public String getLayerNameFor3DTransparency()
    {
        return getLayerName();
    }

    public float getLayerTransparency()
    {
        String entityLayer = getLayerName();
        return getLayerTransparency(entityLayer);
    }

    /**
     * 0 when there is no solution, 2D root node or matching layer node.
     */
    protected float getLayerTransparency(String entityLayer)
    {
        float result = 0.0f;

        Solution solution = getSolution();
        if (solution != null)
        {
            Ice2DRootNode parentNode = solution.get2DNode();

            if (parentNode != null)
            {
                Ice2DLayerNode viewerNode = parentNode.getLayerNode(entityLayer);

                if (viewerNode != null)
                {
                    result = viewerNode.getTransparency3D();
                }
            }
        }
        return result;
    }

    /**
     * Copies the ASE transform matrix of this entity into the matrix passed in.
     *
     * @param out_Transform3D the matrix of this entity in the ASE space.
     */
    public void getASEAndBeyondMatrix(Matrix4f out_Transform3D)
    {
        // Copies rather than hands out the ASE matrix, so the caller may invert or change the
        // result.
        out_Transform3D.set(getEntityASETransformMatrix());
    }

    /**
     * Adds a textured shadow quad under the model, sized from the bounding cube's X and Y spans
     * shrunk by a factor of 1.1. Cubes with a side of 2.2 or less (a half-side of 1 or less after
     * shrinking) get no shadow.
     */
    protected void addAutoShadow3D(TransformGroup transShape)
    {
        if (model3D != null)
        {
            BoundingCube bounds = getBoundingCube();

            Point3f boundsLower = MathLibraryConversions.toJavaPoint3f(bounds.getLower());
            Point3f boundsUpper = MathLibraryConversions.toJavaPoint3f(bounds.getUpper());
            org.openmali.vecmath2.Point3f centerOpenMaliPoint3f = new org.openmali.vecmath2.Point3f();
            bounds.getCenter(centerOpenMaliPoint3f);
            Point3f boundsCenter = MathLibraryConversions.toJavaPoint3f(centerOpenMaliPoint3f);

            float centerX = boundsCenter.x;
            float centerY = boundsCenter.y;
            float sideA = boundsUpper.x - boundsLower.x;
            float sideB = boundsUpper.y - boundsLower.y;

            // Example: a 44 by 22 cube gives half-sides of 20 and 10, so the quad spans 40 by 20
            // around the cube's center.
            float halfA = sideA / 2f / 1.1f;
            float halfB = sideB / 2f / 1.1f;

            float minSide = 1.0f;
            if (halfA > minSide && halfB > minSide)
            {
                float z = 0.1f;

                // offset the shadow height by the z translation of the entity
                Matrix4f localToWorld = getEntParentSpaceMatrix();
                Vector3f origin = new Vector3f();
                // m23 is the Z translation of the parent-space matrix; subtracting it moves the
                // quad down by the entity's height offset so it lands near height 0.1 of the
                // parent frame rather than of the entity.
                origin.z = localToWorld.m23;

                Point3f upperLeft = new Point3f(centerX - halfA, centerY - halfB, z - origin.z);
                Point3f upperRight = new Point3f(centerX + halfA, centerY - halfB, z - origin.z);
                Point3f lowerRight = new Point3f(centerX + halfA, centerY + halfB, z - origin.z);
                Point3f lowerLeft = new Point3f(centerX - halfA, centerY + halfB, z - origin.z);

                // transform the corners into the local space of the model
                Matrix4f worldToLocal = new Matrix4f();
                // The quad goes under entityMainTG, whose transform ends with the ASE matrix (see
                // realTime3DSnap), so the inverse ASE transform moves its corners into model-file
                // coordinates.
                getASEAndBeyondMatrix(worldToLocal);
                worldToLocal.invert();

                worldToLocal.transform(upperLeft);
                worldToLocal.transform(upperRight);
                worldToLocal.transform(lowerRight);
                worldToLocal.transform(lowerLeft);

                try
                {
                    float shadowAlpha = 0.5f;
                    Shape3D shadow = new TransparencyPolygon(lowerLeft,
                            lowerRight, upperRight, upperLeft,
                            ImagePool.getImagePool().getTexture(Path.THREE_D_IMAGES, "KaiShadow4.tga", true), shadowAlpha);

                    Point3f[] plane = null;
                    plane = new Point3f[4];
                    plane[0] = lowerLeft;
                    plane[1] = lowerRight;
                    plane[2] = upperRight;
                    plane[3] = upperLeft;

                    shadow.setBounds(Utility3D.createBoundingBox(plane));
                    shadow.setName("Shadow");
                    transShape.addChild(shadow);

                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lays the rendered plan image of the entity as a textured quad at height 0.1 under tg,
     * spanning x from 0 to the SVG width and y from minus the SVG height to 0. It returns early
     * with no model, an SVG side of 0.1 or less, or no rendered stamp on the light plan node yet.
     */
    protected void add2dPlanImageTo3dFloor(TransformGroup tg)
    {
        if (model3D == null)
        {
            return;
        }

        IceGVTObject gvt3DFloorGVT = this.getIceGVTObject();

        float initX = 0;
        float initY = 0;
        float initZ = .1f;

        float moduleHeight = gvt3DFloorGVT.getSVGFileHeight();
        float moduleWidth = gvt3DFloorGVT.getSVGFileWidth();

        if (moduleHeight <= .1f || moduleWidth <= .1f)
        {
            return;
        }

        if (getLwGvtNode() == null || getLwGvtNode().getRootNode() == null
                || getLwGvtNode().getRootNode().getStamp(gvt3DFloorGVT) == null)
        {
            // If the render node has not been created, let it be.
            return;
        }

        Point3f modPoint10 = new Point3f(initX, initY - moduleHeight, initZ);
        Point3f modPoint11 = new Point3f(initX + moduleWidth, initY - moduleHeight, initZ);
        Point3f modPoint01 = new Point3f(initX, initY, initZ);
        Point3f modPoint00 = new Point3f(initX + moduleWidth, initY, initZ);

        TexturePolygon help = null;

        BufferedImage renderedImage = ImageUtilities.copy(getLwGvtNode().getRootNode().getStamp(gvt3DFloorGVT)
                .getRenderedImage());
        Texture2D texture = null;
        try
        {
            texture = ImagePool.getImagePool().getTexture(renderedImage, true);
        }
        catch (IOException e)
        {
            logger.error("Unable to load texture for \"Draw 2D On 3D Floor\": " + e.getMessage());
            e.printStackTrace();
        }
        help = new TexturePolygon(modPoint11, modPoint00, modPoint01, modPoint10, true, texture, false, 1f, 1f);
        // Transparency attributes are applied only when the texture loaded; a failed load still
        // adds the quad.
        if (texture != null)
        {
            TransparencyAttributes trans = Ice3dAppearance.getNewOrExistingTransparencyAttributes();
            help.getAppearance().setTransparencyAttributes(trans);
        }

        help.setBounds(Utility3D.createBoundingBox(new Point3f[] { modPoint01, modPoint00, modPoint11, modPoint10 }));

        help.setName("2DTextureShape");
        tg.addChild(help);

    }

    /**
     * Whether or not to force drawing the 3D cube Should be set only to true for top level objects
     */
    protected boolean forceDraw3DSelection()
    {
        // False here, so only subclasses that opt in force the 3D selection cube.
        return false;
    }

    public boolean forceDraw3DSelectionPublic()
    {
        return forceDraw3DSelection();
    }

    /**
     * Core tells the entity that it clicket / multislected (On | off where listInary determines
     * which)
     */
    public void handle3DSelect(boolean listInary, Solution solution)
    {
        // Forwards to the viewer only when the entity has a solution and that solution has a 3D
        // viewer; otherwise the call does nothing.
        Solution sol = this.getSolution();
        if (sol != null)
        {
            Viewer3D viewer3D = sol.getViewer3D();
            if (viewer3D != null)
            {
                viewer3D.update3DSelectForEntity(this, listInary, solution);
            }
        }
    }

    public void handle3DSelect(boolean listInary)
    {
        handle3DSelect(listInary, null);
    }

    /**
     * Adds or removes 3D selection feedback. On select it makes sure a branch exists and is
     * attached, rebuilds the debug transform group from entityDebugT and adds it to the shared
     * group or the branch. On deselect it detaches and clears the debug group and the selection
     * clone.
     */
    public void update3DSelectNodesFrom3DLoop(boolean listInary, GroupNode sharedGroup)
    {
        addAdditionalSelectionEntities(listInary);
        final boolean supershapesExist = SuperShapeAspectUtilities.hasSuperShapes(this);

        // if the tg is null, the 3D obect may not exist yet.. if the 3D selection exists, put it in
        //  if it's null nevermind
        if ((iceBranch != null || supershapesExist) && listInary)
        {
            // An entity drawn only through super shapes may have no branch yet, so one is made and
            // attached to the solution group.
            if (iceBranch == null)
            {
                iceBranch = new IceBranchGroup(this);
                ControlView3D.getControlView3D().getSolutionGroup().addChild(iceBranch);
            }

            // check for supershapes; if they exist and the branch is detached, re-attach it
            if (supershapesExist && iceBranch.getParent() == null)
            {

                ControlView3D.getControlView3D().getSolutionGroup().addChild(iceBranch);
            }
            if (entityDebugTG != null)
            {
                entityDebugTG.removeFromParentGroup();
            }
            // entityDebugT is computed only when missing; later calls reuse it until
            // calcEntityBoundingCubeMatrix runs again.
            if (entityDebugT == null)
            {
                calcEntityBoundingCubeMatrix(new Matrix4f());
            }

            // now fill up the node

            entityDebugTG = new TransformGroup();
            entityDebugTG.setTransform(entityDebugT);

            // The cross, bounding box and UCS icon are added only with DRAW_EXTRA_NODES on;
            // otherwise the debug group is attached empty.
            if (IceBoxApp.DRAW_EXTRA_NODES)
            {
                // add cross3D
                if (cross3DIsVisible())
                {
                    entityDebugTG.addChild(new Cross3D(new Vector3f(0, 0, 0), new Vector3f(5, 5, 5), new Colorf(1, 1, 0)));
                }

                // add 3d bounding box
                Shape3D selected3DShape3D = getSelectedShape3D();
                if (selected3DShape3D != null)
                {
                    entityDebugTG.addChild(selected3DShape3D);
                }
                if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE)
                {
                    // UCS icon
                    if (cross3DIsVisible())
                    {
                        entityDebugTG.addChild(this.getUCSIcon().sharedCopy());
                    }
                    Utility3D.switchToWireSelect(entityDebugTG, new Colorf(selectedColor));
                }
            }
            if (sharedGroup == null)
            {
                iceBranch.addChild(entityDebugTG);
            }
            else
            {
                sharedGroup.addChild(entityDebugTG);
            }

            // Bounds are refreshed after the debug group is added so the viewer accounts for it.
            ControlView3D.updateBounds(iceBranch);
        }
        else
        // (button up) de-select
        {
            if (entityDebugTG != null)
            {
                entityDebugTG.removeFromParentGroup();
                entityDebugTG = null;
            }
            if (selectionClone != null)
            {
                selectionClone.removeFromParentGroup();
                selectionClone = null;
            }
        }// if listInary
    }

    protected Shape3D getSelectedShape3D()
    {
        return new Ice3DBoundingCube(boundingCube, new Colorf(selectedColor));
    }

    /**
     * Shown unless the option has a Draw3DBoundingCube attribute whose value is not exactly 'true'
     * (the check is case-sensitive).
     */
    protected boolean boundingCube3DIsVisible()
    {
        Attribute test = this.getCurrentOption().getAttributeObject("Draw3DBoundingCube");
        if (test != null)
        {
            return "true".equals(test.getValueAsString());
        }

        return true;
    }

    protected boolean cross3DIsVisible()
    {
        return true;
    }

    /**
     * Returns the grain angle in radians from the first Grain_Direction value found, or -1.0 when
     * there is none; callers compare against -1.0 to skip rotating. Finish roots are searched
     * breadth-first before this entity's own attribute is read.
     */
    public double getGrainDirection()
    {
        List<TypeableEntity> rootEntities = getFinishRoots();

        // Check rootEntities and rootEntities path for finishes
        Queue<TypeableEntity> queue = new LinkedList<TypeableEntity>();
        Object nDir = null;
        for (TypeableEntity entity : rootEntities)
        {

            // bTopLevel is reset for each root and turned off after the root leaves the queue, so
            // only the root's direct children need a tree SIF index; deeper children are all
            // searched.
            boolean bTopLevel = true;
            queue.add(entity);
            while (!queue.isEmpty())
            {
                for (IceEntity child : queue.poll().getChildrenVector())
                {
                    // on the first pass only children with a tree index are considered
                    if (!(child instanceof TypeableEntity) || (bTopLevel && ((TypeableEntity) child).getTreeSifIndex() == -1))
                    {
                        // Non-typeable children are skipped and, on the first level, so are
                        // children whose tree SIF index is -1.
                        continue;
                    }
                    IceAttributesProvisoryAspect aspect = child.findAspect(IceAttributesProvisoryAspect.class);

                    if (aspect != null)
                    {
                        String angdir = aspect.stringValue("Grain_Direction");
                        if (angdir != null)
                        {
                            // Example: '90' gives pi/2, about 1.5708; a non-numeric value throws
                            // NumberFormatException.
                            return Math.toRadians(Double.parseDouble(angdir));
                        }
                    }
                    // Children without a value are queued so their own children are searched on a
                    // later pass.
                    queue.add((TypeableEntity) child);
                }
                bTopLevel = false;
            }
        }
        // Now past the fast check, assume grain direction is in the main entity
        nDir = getAttributeValueAsString("Grain_Direction");
        if (nDir != null)
        {
            double dangle = Double.parseDouble((String) nDir);
            return Math.toRadians(dangle);
        }
        return -1.0;
    }

    /**
     * Recursive search under input for the material that fills a UV3 map slot. matching counts
     * entities of the map's type description, and the one whose count equals the map's instance
     * number supplies the finish; bMatch stops the counting once that instance is reached so its
     * children are searched freely. The first non-null material found depth-first is returned, or
     * a default built from the map when nothing under a matched entity gives one.
     */
    public IceMaterial findFinish(TypeableEntity input, UV3Map object, boolean bMatch, int matching, boolean bColorGTE)
    {
        boolean bUndTba = false;

        // check entity if it is material
        if (input instanceof BasicMaterialEntity
                && (bMatch || input.getCurrentType().getDescription().equals(object.getTypeDescription())))
        {
            String undecided = input.getAttributeValueAsString("Undecided_Material");
            // UND, TBA, TBD and DEM mark a material not chosen yet; each maps to a fixed
            // placeholder texture further down.
            bUndTba = "UND".equals(undecided) || "TBA".equals(undecided) || "TBD".equals(undecided)
                    || "DEM".equals(undecided);

            // Counting happens only while the instance is still being looked for; under a matched
            // entity every material is taken without counting.
            if (!bMatch)
            {
                matching++;
            }

            // If it is the correct instance
            if (object.getInstanceNumber() == matching)
            {
                CatalogOptionObject.Type ct = input.getCatalogType();
                boolean acceptFinish = ct.equals(CatalogOptionObject.Type.finish);
                boolean acceptUnknown = ct.equals(CatalogOptionObject.Type.unknown);
                // With bColorGTE set, materials of unknown catalog type are accepted like
                // finishes; findMaterial sets it only on its exhaustive pass.
                acceptFinish = bColorGTE ? acceptFinish || acceptUnknown : acceptFinish;

                // A COM entry returns its COM material straight away.
                if (ct.equals(CatalogOptionObject.Type.com))
                {
                    BasicMaterialEntity m = (BasicMaterialEntity) input;
                    return m.getCOMMaterial();
                }
                else if (bUndTba || !acceptFinish)
                {
                    if (input instanceof CustomMaterialEntity)
                    {
                        CustomMaterialEntity m = (CustomMaterialEntity) input;
                        return m.getMaterial();
                    }
                    else
                    {
                        // A material that is neither accepted nor custom marks the match, so the
                        // search carries on into its children.
                        bMatch = true;
                        // Don't return, just force the recursion
                    }
                }
                else if (acceptFinish)
                {
                    BasicMaterialEntity m = (BasicMaterialEntity) input;

                    IceMaterial fin = m.getMaterial();
                    if (fin != null)
                    {

                        // The transparency worked out from the map and the entity is set on the
                        // material before it is returned.
                        float alpha = BasicMaterialEntity.getTransparency(object, input);
                        fin.setTransparency(alpha);
                    }
                    return fin;
                }
            }

            // if we passed too many
            if (object.getInstanceNumber() < matching)
            {
                // Stop now
                return null;
            }
        }
        else if (!bMatch && input.getCurrentType().getDescription().equals(object.getTypeDescription()))
        {
            // Non-material entities of the map's type are counted too, so the instance number
            // counts every entity of that type, not only materials.
            matching++;

            if (object.getInstanceNumber() == matching)
            {
                // We are counting occurrences of type
                bMatch = true;
                // Don't return, just force the recursion
            }
        }

        IceMaterial ret = null;
        // for all children
        if (!bUndTba)
        {
            for (EntityObject e : input.getChildrenByClass(TypeableEntity.class, false, true))
            {
                ret = findFinish((TypeableEntity) e, object, bMatch, matching, bColorGTE);
                if (ret != null)
                {
                    break;
                }
            }
        }
        else
        // Use undecided material
        {
            String undecided = input.getAttributeValueAsString("Undecided_Material");
            if ("UND".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "Undecided.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("TBA".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "TBA.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("TBD".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "TBD.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }
            else if ("DEM".equals(undecided))
            {
                return new IceMaterial("", Path.CONSTANT_FINISHES + "De-emphasized.jpg", 1, 1, 0, 0, new Colorf(1, 1, 1));
            }

        }

        // Fallback when the matched entity and its children gave nothing: a material built from
        // the map's default texture or colour.
        if (ret == null && bMatch && object.hasDefaultColor())
        {
            IceMaterial mat = getDefaultFinish(input, object);
            if (mat != null)
            {
                ret = mat;
            }
        }

        return ret;
    }

    /**
     * Builds a material from the map's default texture, tinted with the map's default colour only
     * when the texture is colour-agnostic, or else from the default colour alone keyed as 'r,g,b';
     * null when the map has neither.
     */
    private IceMaterial getDefaultFinish(TypeableEntity input, UV3Map object)
    {
        IceMaterial mat = null;
        if (object.hasDefaultTexture())
        {
            float alpha = BasicMaterialEntity.getTransparency(object, input);
            String pmid = null;
            if (input instanceof BasicCatalogOption)
            {
                BasicCatalogOption basicInput = (BasicCatalogOption) input;
                pmid = basicInput.getPresetMaterialID();
            }
            Colorf color;
            if (IceMaterial.isColorAgnosticTexture(object.getDefaultTexture()) && object.hasDefaultColor())
            {
                java.awt.Color cErick = object.getDefaultColor();
                // Converts 0-255 components to 0-1 floats: (255,128,0) becomes (1.0, about 0.502,
                // 0.0).
                color = new Colorf(cErick.getRed() / 255f, cErick.getGreen() / 255f, cErick.getBlue() / 255f);
            }
            else
            {
                color = IceMaterial.getDefaultTintColor();
            }
            mat = new IceMaterial("", object.getDefaultTexture(), 1, 1, 0, alpha, color, pmid, false, null);
        }
        else if (object.hasDefaultColor())
        {
            java.awt.Color cErick = object.getDefaultColor();

            // Example key: red 200, green 100, blue 50 gives '200,100,50', used as both the
            // material name and its texture key.
            String colorKey = cErick.getRed() + "," + cErick.getGreen() + "," + cErick.getBlue();

            float alpha = BasicMaterialEntity.getTransparency(object, input);

            mat = new IceMaterial(colorKey, colorKey, 1, 1, 0, alpha, IceMaterial.getDefaultTintColor());
            mat.setCustomColor(colorKey);
        }
        return mat;
    }

    /**
     * Depth-first search that returns input itself when it is a material of the map's type, else
     * the first such entity among its typeable descendants; bMatch and matching are passed along
     * unchanged and do not affect the result.
     */
    public BasicMaterialEntity findFinishEntity(TypeableEntity input, UV3Map object, boolean bMatch, int matching)
    {
        BasicMaterialEntity ret = null;
        // check this entity if it is material
        if (input instanceof BasicMaterialEntity
                && input.getCurrentType().getDescription().equals(object.getTypeDescription()))
        {
            // ..done

            return (BasicMaterialEntity) input;
        }

        // for all children
        for (EntityObject e : input.getChildrenByClass(TypeableEntity.class, false, true))
        {
            TypeableEntity e1 = (TypeableEntity) e;
            ret = findFinishEntity(e1, object, bMatch, matching);
            if (ret != null)
            {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Shapes whose name contains '_UV3' are the ones that take finishes; they are appended to the
     * given vector.
     */
    public Vector<Shape3D> getMappableShapes(Vector<Shape3D> existingMappableShapes, Group model)
    {
        return Utility3D.findShapesBySubstring(model, "_UV3", existingMappableShapes);
    }

    public String getMappableShapeName(Shape3D shape3D)
    {
        return shape3D.getName();
    }

    /**
     * Applies a finish to each UV3 shape of the model. Under the old finish system one material is
     * looked up by the entity's material key and offered to every shape, each of which may still
     * take a better match by its own signature; under the new system each shape is resolved by its
     * own signature. A failure on one shape is logged and the other shapes still get their
     * finishes.
     */
    protected void applyMaterialsTo3DModel(Group model)
    {
        Vector<Shape3D> modelUV3Shapes = getMappableShapes(new Vector<Shape3D>(), model);

        if (!modelUV3Shapes.isEmpty())
        {
            IceMaterial finish = shouldUseNewFinishSystem() ? null : getIceMaterial(getMaterialKey());
            for (Iterator<Shape3D> itUV3 = modelUV3Shapes.iterator(); itUV3.hasNext();)
            {
                // Under the new system the finish is reset to null for every shape, so no value
                // carries over from the previous shape.
                finish = shouldUseNewFinishSystem() ? null : finish;
                Shape3D uv3Shape = itUV3.next();
                String shapeName = getMappableShapeName(uv3Shape);
                try
                {
                    apply3DFinish(finish, uv3Shape, shapeName);
                }
                catch (Exception e)
                {
                    System.out.println("Automatically Generated Exception Log(TransformableEntity.java,1508)["
                            + e.getClass() + "]: " + e.getMessage());
                    String partNumberToRender = getPartNumber().equals("") ? getCurrentOption().getId() : getPartNumber();
                    logger.error(
                            "Error encountered while applying textures to 3D model.  Appearence of " + partNumberToRender
                                    + " may be incorrect.", e);
                    e.printStackTrace();
                }
            }
        }
    }

    // For UV3 Painting
    protected final Texture getCustomTexture()
    {
        // Null unless a custom texturable aspect is attached.
        Texture customTexture = null;
        IceCustomTexturableAspect staticTextureAspect = this
                .findAspect(IceCustomTexturableAspect.class);
        if (staticTextureAspect != null)
        {
            customTexture = staticTextureAspect.getCustomTexture();
        }
        return customTexture;
    }

    public void applyMaterialsTo3DModelPublic(Group g)
    {
        applyMaterialsTo3DModel(g);
    }

    protected void apply3DFinish(IceMaterial finish, Shape3D shape, String shapeName)
    {
        if (shouldUseNewFinishSystem())
        {
            applyMaterialTo3DShape(shapeName, finish, shape);
        }
        else
        {
            oldApplyMaterialsTo3DShape(shapeName, finish, shape);
        }
    }

    /**
     * True only when the use.newFinishes environment switch is on and this entity or an ancestor
     * has a catalog part or a Catalog_Name attribute; the walk up stops at the first entity that
     * has either.
     */
    protected boolean shouldUseNewFinishSystem()
    {
        boolean ret = false;
        if (EnvironmentUtilities.anyTrue("use.newFinishes"))
        {
            CatalogOptionObject catalogTest = null;
            Attribute catalogNameTest = null;
            EntityObject eo = this;
            // Go up the chain until we find an object which has either a catalog (Main entity)
            // or a catalog name attribute (Sub part entity)
            do
            {
                if (eo instanceof TypeableEntity)
                {
                    catalogTest = ((TypeableEntity) eo).getCurrentOption().getCatalogPart();
                }

                catalogNameTest = eo.getAttributeObject("Catalog_Name");

                eo = eo.getParentEntity();
            } while (catalogTest == null && catalogNameTest == null && eo != null);

            // At this point we have an object with a catalog
            // or one with a catalog name
            // We're only going to create new 3D finishes if this object was created
            // with a catalog
            if (catalogTest != null || catalogNameTest != null)
            {
                ret = true;
            }
        }
        return ret;
    }

    public void applyMaterialTo3DShape(String shapeMapName, IceMaterial finish, Shape3D shape3d)
    {
        String signatureKey = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeMapName);
        applyMaterialTo3DShapeGivenSignature(signatureKey, finish, shape3d);
    }

    /**
     * Resolves a material by signature: exhaustive search first, then the entity-specific
     * findMaterial(String), then a placeholder 'NoMaterial' material with UV rotation pi/2 and a
     * light blue colour. Any grain direction is applied only while the material is put on the
     * shape, and the imported UV rotation is restored afterwards.
     */
    public void applyMaterialTo3DShapeGivenSignature(String signatureKey, IceMaterial finish, Shape3D shape3d)
    {
        if (signatureKey != null)
        {
            // The incoming finish is overwritten whenever a signature exists, so the argument only
            // counts when signatureKey is null.
            finish = findMaterial(signatureKey, true);
        }
        if (finish == null)
        {
            finish = findMaterial(signatureKey);
        }
        if (finish == null)
        {
            float def = (float) (Math.PI / 2);
            finish = new IceMaterial("NoMaterial", signatureKey, 1, 1, def, 0, new Colorf(.5f, .5f, 1f));
        }
        float imported = finish.getUvRotation();
        double angle = getGrainDirection();
        // -1.0 from getGrainDirection means no grain. Example: grain pi/2 and an imported rotation
        // of 0.25 give about 1.32 during applyTo, after which 0.25 is put back.
        if (angle != -1.0)
        {
            finish.setUvRotation((float) (angle - imported));
        }

        finish.applyTo(shape3d, rescaleU(finish), rescaleV(finish), this);
        finish.setUvRotation(imported);
    }

    public IceMaterial getMaterialFor3DShape(Shape3D shape3d)
    {
        String signatureKey = Utility3D.getUV3FinishSignatureKeyFromShape(shape3d);
        return getMaterialGivenShapeNameKey(signatureKey);
    }

    /**
     * Same lookup as applyMaterialTo3DShapeGivenSignature without applying the result; the old
     * system uses getIceMaterial instead. The grain-adjusted UV rotation stays on the returned
     * material, since nothing restores it here.
     */
    public IceMaterial getMaterialGivenShapeNameKey(String signatureKey)
    {
        IceMaterial finish = null;
        if (shouldUseNewFinishSystem())
        {

            if (signatureKey != null)
            {
                finish = findMaterial(signatureKey, true);
            }
            if (finish == null)
            {
                finish = findMaterial(signatureKey);
            }
        }
        else
        {
            if (finish == null)
            {
                finish = getIceMaterial(signatureKey);
            }
        }
        if (finish == null)
        {
            float def = (float) (Math.PI / 2);
            finish = new IceMaterial("NoMaterial", signatureKey, 1, 1, def, 0, new Colorf(.5f, .5f, 1f));
        }
        float imported = finish.getUvRotation();
        double angle = getGrainDirection();
        if (angle != -1.0)
        {
            finish.setUvRotation((float) (angle - imported));
        }
        return finish;
    }

    /**
     * Hooks for subclasses that stretch textures; both return the material's own scale by default.
     */
    public float rescaleU(IceMaterial input)
    {
        return input.getUScale();
    }

    public float rescaleV(IceMaterial input)
    {
        return input.getVScale();
    }

    public final IceMaterial findMaterial(String input, boolean exhuastive)
    {
        return findMaterial(input, exhuastive, true);
    }

    /**
     * Searches the finish roots for the material named by a UV3 key. The key is first rewritten by
     * formatFinishMap; each UV3 map for it is tried against each root. A map with type 'null' and
     * a default colour gives its default finish; otherwise children with a SIF index are searched
     * in index order, honouring a map path of 'G' plus the index, and, when exhaustive, the root's
     * direct material children next. The first non-null result ends every loop.
     */
    public final IceMaterial findMaterial(String input, boolean exhustive, boolean format)
    {
        if (format)
        {
            input = formatFinishMap(input);
        }
        IceMaterial ret = null;
        List<TypeableEntity> rootEntities = getFinishRoots();
        for (UV3Map map : CatalogMapping.getUV3Map(input))
        {
            for (TypeableEntity rootEntity : rootEntities)
            {
                if (map.getTypeDescription().equals("null") && map.hasDefaultColor())
                {
                    ret = getDefaultFinish(rootEntity, map);
                }
                else
                {
                    List<TypeableEntity> visited = new LinkedList<TypeableEntity>();

                    // Find first by instance level
                    TreeSet<TypeableEntity> sortedChildren = new TreeSet<TypeableEntity>(new Comparator<TypeableEntity>()
                    {

                        @Override
                        public int compare(TypeableEntity o1, TypeableEntity o2)
                        {
                            return o1.getSifIndex() - o2.getSifIndex();
                        }

                    });
                    for (TypeableEntity child : rootEntity.getChildrenByClass(TypeableEntity.class, false, true))
                    {
                        if (child.getSifIndex() != -1)
                        {
                            sortedChildren.add(child);
                        }
                    }

                    for (TypeableEntity e : sortedChildren)
                    {
                        if (visited.contains(e))
                        {
                            continue;
                        }
                        // Example: a map path 'G3' limits the search to the child whose SIF index
                        // is 3; an empty path allows every child.
                        if (map.getPath().length() > 0 && !map.getPath().equals("G" + e.getSifIndex()))
                        {
                            continue;
                        }

                        visited.add(e);
                        ret = findFinish(e, map, false, 0, false);
                        if (ret != null)
                        {
                            break;
                        }
                    }

                    // Find next by anything
                    if (ret == null && exhustive)
                    {
                        // Only direct children of the root are scanned here, skipping those
                        // already visited in the indexed pass.
                        for (EntityObject e : rootEntity.getChildrenVector())
                        {
                            if (visited.contains(e))
                            {
                                continue;
                            }
                            if (e instanceof MaterialEntity || e instanceof BasicMaterialEntity)
                            {
                                ret = findFinish((TypeableEntity) e, map, false, 0, true);

                                if (ret != null)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (ret != null)
                {
                    break;
                }
            }
            if (ret != null)
            {
                break;
            }
        }
        return ret;
    }

    /**
     * Used to match against entity specific finishes. Visible so that finishes
     * can be tested prior to display
     */
    protected IceMaterial findMaterial(String key)
    {
        return null;

    }

    /**
     * Rewrites the map key through the current option using the ASE_File attribute; without that
     * attribute the key comes back unchanged.
     */
    public String formatFinishMap(String maps)
    {
        String ase = getAttributeValueAsString("ASE_File");
        if (ase != null)
        {
            String out = formatFinishMap(ase, maps, false);
            return out;
        }
        return maps;
    }

    public String formatFinishMap(String ase, String map, boolean canBeEmpty)
    {
        // Resolve difference path
        return this.getCurrentOption().formatFinishMap(ase, map, canBeEmpty);
    }

	/**
	 * Null when the option has no mapping table or no entry for the signature.
	 */
	public FinishMapping getFinishMappingForSignature(String finishSig) {
		HashMap<String, FinishMapping> hash = this.getCurrentOption().getFinishMappingHash();
		FinishMapping ret = null;

		if (hash != null) {
			ret = hash.get(finishSig);
		}
		return ret;
	}

	/**
	 * Old finish path: a material found for the shape's own signature replaces the passed one,
	 * grain rotation is applied around applyTo as in the new path, and the entity's custom
	 * texture, when it has one, is applied afterwards even if no material was found.
	 */
	public void oldApplyMaterialsTo3DShape(String shapeName, IceMaterial mat, Shape3D shape) {
		String finishSig = Utility3D.getUV3FinishSignatureKeyFromShapeName(shapeName);
		if (finishSig != null) {
			IceMaterial likely = getIceMaterial(finishSig);
			if (likely != null) {
				mat = likely;
			}
		}
		
		if (mat != null) {
			float oldrot = mat.getUvRotation();
			double dir = getGrainDirection();
			if (dir != -1) {
				mat.setUvRotation((float) (dir - oldrot));
			}
			mat.applyTo(shape, rescaleU(mat), rescaleV(mat), this);
			mat.setUvRotation(oldrot);
		}
		Texture texture = getCustomTexture();
		if (texture != null) {
			TextureUtilities.applyTexture(texture, shape);
		}
	}

	/**
	 * Loads from the option's ASE file when one is found, passing its name and directory;
	 * otherwise the option is asked for its model with null name and path.
	 */
	public Group get3DModel() {
		File f = Resource.getASEFile(currentOption);
		if (f == null) {
			return currentOption.get3dModel(null, null);
		} else {
			// The directory is the full path with the file name text removed: '/models/desk.ase'
			// becomes '/models/'.
			return currentOption.get3dModel(f.getName(), f.getPath().replace(f.getName(), ""));
		}
	}

	/**
	 * Gives a shape that has an appearance vertex normals (when lighting is on) and a new shader
	 * context; shapes without an appearance are left alone. shaderContext is cleared first so a
	 * null result from createShaderProgramContext leaves no stale context behind.
	 */
	@Override
	public void prepareShapeForLighting(Shape3D shape) {
		Appearance app = shape.getAppearance();
		if (app != null) {
			addNormalsToShape(shape);
			this.shaderContext = null;

			GLSLContext context = createShaderProgramContext(shape);
			if (context != null) {
				String sName = context.getProgram().getName();
				// The context takes the name of its shader program.
				context.setName(sName);
			}

			app.setShaderProgramContext(context);
		}
	}

	/**
	 * Normals are computed only with lighting enabled; unlit shapes keep their existing normals.
	 */
	protected void addNormalsToShape(Shape3D shape) {
		if (LightingOptions.isLightingEnabled()) {
			Utility3D.calcSharedVertexNormals(shape);
		}
	}

	/**
	 * Chooses a shader by the appearance's environment map: the glass shader for the two shared
	 * cube maps named here, the reflection shader for any other environment map, and the base
	 * shader when there is none. Returns null with lighting disabled; otherwise the new context is
	 * also stored in shaderContext.
	 */
	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape) {
		if (LightingOptions.isLightingEnabled()) {
			GLSLContext.setDebuggingEnabled(true);

			Appearance app = shape.getAppearance();
			// Pick the shader by the kind of environment map
			int envMapIndex = Ice3dAppearance.getEnvMapIndex(app);
			if (envMapIndex != -1) {
				Texture texture = app.getTexture(envMapIndex);

				if (texture == Ice3dAppearance.getSineCubeMap() || texture == Ice3dAppearance.getFixedImageCubeMap()) {
					shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(GlassShader.class));
				} else {
					shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(EntityReflectionShader.class));
				}
			} else {
				shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(EntityBaseShader.class));
			}

			return shaderContext;
		}
		return null;
	}

	/**
	 * Entities drawn through super shapes hand the layer change to the super-shape factory; others
	 * set their own layer switch when the layer name matches, ignoring case. Index 0 queues the
	 * entity for a scene-graph update and any other index pushes the branch's shapes, both only
	 * once a branch exists. The base class is told in every case.
	 */
	@Override
	public void set3DLayer(String layerName, int childIndex) {
		if (SuperShapeAspectUtilities.hasSuperShapes(this) == false) {
			if (layer3DSwitch != null) {
				if (getLayerName().equalsIgnoreCase(layerName)) {
					layer3DSwitch.setWhichChild(childIndex);

					if (iceBranch != null) { // to detect early calls
						if (childIndex == 0) {
                            SceneGraphTransmitter.addToUpdateQueue(this, null);
						} else {
                            SceneGraphTransmitter.updateShapesInGroup(iceBranch);
						}
					}
				}
			}
		} else {
			SuperShapeFactory.getSingleton().setSuperShapes3DLayer(layerName, childIndex);
		}
		super.set3DLayer(layerName, childIndex);
	}

	/**
	 * Same split as set3DLayer: super shapes go through the factory, others set transparency on
	 * their model when the layer matches, ignoring case, and the base class is always told.
	 */
	@Override
	public void set3DTransparency(String layerName, float xparency) {
		if (SuperShapeAspectUtilities.hasSuperShapes(this) == false) {

			if (getLayerName().equalsIgnoreCase(layerName)) {
				if (model3D != null) {
					Utility3D.traverseSetLayerTransparency(model3D, xparency);
				}
			}
		} else {
			SuperShapeFactory.getSingleton().setSuperShapes3DTransparency(layerName, xparency);
		}

		super.set3DTransparency(layerName, xparency);
	}

	/**
	 * All plan drawing goes through the 2D provisory aspect; the host-call pair brackets it, and
	 * the finally block ends the call even if drawing throws.
	 */
	@Override
	public void draw2D(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		HostEntityCallOnThread.beginHostCall();
		try {
			this.getAspect(IceDraw2DProvisoryAspect.class).draw(drawPass, container, solution);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	/**
	 * Null here, so no tag node is drawn unless a subclass supplies tags.
	 */
	protected String getTags() {
		return null;
	}

	/**
	 * Keeps one tag node in step with getTags(): created on first use, updated afterwards,
	 * re-added only when detached, and removed and cleared when there are no tags. The node is
	 * centred at half the X dimension and sits below the entity by 5 plus half the text block
	 * height.
	 */
	protected void refreshTagNode(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		String modTags = getTags();

		if (modTags != null && !modTags.equals("")) {
			int fontSize = getSolution().getTagFontSize();
			String[] lines = modTags.split("\n");
			int numLines = lines.length;

			// Do this if node is null
			if (tagNode == null) {
				// Example: X dimension 40, tag font size 6 and 3 lines give an insert point of
				// (20, -14), since 6*3/2 is 9 in integer arithmetic; with font size 5 it would be
				// 5*3/2 = 7, giving -12.
				tagNode = new Ice2DMultipleTextNode("Dimensions", this, getEntWorldSpaceMatrix(), modTags, Color.blue, new Point3f(getXDimension() / 2, -5 - (fontSize * numLines) / 2, 0.0f));
				tagNode.showWithWhiteBackground(true);
				tagNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
				tagNode.setCentered(true);

			} else {
				tagNode.setText(modTags);
				tagNode.setFont(new Font("Arial", Font.PLAIN, fontSize));
				tagNode.setInsertPoint(new Point3f(getXDimension() / 2, -5 - (fontSize * numLines) / 2, 0.0f));
			}

			// The parent check keeps repeated draws from adding the same node twice.
			if (tagNode.getParent() == null) {
				container.add(tagNode);
			}
		} else {
			// Else if it is null destroy it and undraw it if it exists
			if (tagNode != null) {
				tagNode.removeFromParent();
				tagNode = null;
			}
		}
	}
	
	public void refreshTagNodePublic(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		refreshTagNode(drawPass,  container,  solution);
	}
	
    /**
     * Draws the registered debug named points of this entity.
     */
    public void drawNamedPoints(Ice2DContainer container){
        // With no painters registered null is passed, so any existing points node is only removed.
        drawNamedPointDebug(container, getDebugPointPainters());
    }
         
    private Vector<NamedPointFormatter> getDebugPointPainters(){
        return debugPointPainters;
    }
    
    protected void addDebugPointPainter(String namedPointToDraw){
        addDebugPointPainter(namedPointToDraw, Color.RED);
    }
        
    /**
     * Registers a painter for a named point once; a second call with the same name, even with
     * another colour, is ignored.
     */
    protected void addDebugPointPainter(String namedPointToDraw, Color paintColor){
        if(debugPointPainters == null){
            debugPointPainters = new Vector<NamedPointFormatter>();
        }
        //Check to see if we have already added this.
        boolean found = false;
        for(NamedPointFormatter point : debugPointPainters){
            if(point.getName().equals(namedPointToDraw)){
                found = true;
                break;
            }
        }
        if(!found){
            debugPointPainters.add(new NamedPointPainter(this, namedPointToDraw, paintColor));
        }
    }

    protected void clearDebugPointPainters(){
        if(debugPointPainters != null){
            debugPointPainters.clear();
        }
        debugPointPainters = null;
    }

    /**
     * Rebuilds the snap highlight node on each call while SNAP_HIGHLIGHT is on; the old node is
     * removed from the container first.
     */
    @Deprecated
    public final void draw2DsnapNode(Ice2DContainer container){
        if (IceBoxApp.SNAP_HIGHLIGHT) {
			if (simpleSnappableNode != null) {// might not be null if draw2D is called twice in a row, without a destroy
				container.removeNode(simpleSnappableNode);
			}

			simpleSnappableNode = new Ice2DSimpleSnappableNode(getLayerName(), this, getEntWorldSpaceMatrix());
			container.add(simpleSnappableNode);
		}
    }

    /**
     * Draws a 'CUSTOM ITEM' label: the text node is created once and then gets a new matrix and
     * font on each call, and is added only when the container lacks it. Font size is the width
     * divided by 17, never below 1.
     */
    @Deprecated
    protected final void applyCustomText(Ice2DContainer container){
        Matrix4f m = new Matrix4f();
		m.setIdentity();
		m.mul(getEntWorldSpaceMatrix());
		moveText(m);
		String t = "CUSTOM ITEM";

		if (customText == null) {
			customText = new Ice2DTextNode(getLayerName(), this, m, t, getCustomItemTextColor());
		}
		customText.setMatrix(m);
		// Example: width 85 gives size 5; width 10 gives about 0.59, raised to 1.
		float w = getWidth() / 17;
		Font font = new Font("Sans", Font.BOLD | Font.ITALIC, w < 1 ? 1 : (int) w);
		customText.setFont(font);
		if (!container.containsNode(customText)) {
			container.add(customText);
		}
    }
    
    public Color getCustomItemTextColor() { return Color.WHITE; }
    
    /**
     * Centers the custom text horizontally on the entity and offsets it
     * by a fraction of the depth.
     */
    @Deprecated
    private void moveText(Matrix4f m) {
		// Centres the label using an estimated width of 11 characters times font size times
		// getFontMultiplier(): with width 85 that is 11 * 5 * 1.2 = 66, so the text starts 33 left
		// of the geometric center and sits depth / 2.5 above it.
		float w = getWidth() / 17;

		Point3f tipCross = getGeometricCenterPointLocal();
		float textAreaTipCross = "CUSTOM ITEM".length() * (w * getFontMultiplier());
		Matrix4f t = new Matrix4f();
		t.setIdentity();
		t.setTranslation(new Vector3f(tipCross.x - textAreaTipCross / 2, tipCross.y + (float)(getTransformDepth() / 2.5), 0));
		m.mul(t);
    }
    
	/**
	 * Character-width factor shared by the custom text and the dimension text placement.
	 */
	protected float getFontMultiplier() {
		return 1.2f;
	}
	
	public float getFontMultiplierPublic() {
		return getFontMultiplier();
	}

	/**
	 * Also destroys and drops the auto dimension after the base class destroy.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (iceDimension != null) {
			iceDimension.destroy();
			iceDimension = null;
		}
	}

    /**
     * Always false, and final so subclasses cannot change it.
     */
    protected final boolean drawSVGNotFoundBox(){
        return false;
    }

	public boolean drawSVGNotFoundBoxPublic() {
		return drawSVGNotFoundBox();
	}

    /**
     * Draws the box painter while hasInvalidSVG() is true and cuts and destroys its 2D asset
     * otherwise; the painter object is kept for reuse.
     */
    @Deprecated
    protected void drawBoxIfSVGNotFound(int drawPass, Ice2DContainer container, SolutionSetting solution){
        
		if (hasInvalidSVG()) {
			if (boxPainter == null) {
				boxPainter = new BoxPainter(this, Color.BLUE, Color.RED);
			}
			boxPainter.draw2D(drawPass, container, solution);

		} else {
			if (boxPainter != null) {
				boxPainter.cutFromTree2D();
				boxPainter.destroy2DAsset();
			}
		}
    }
    
    /**
     * True whenever the current option returns an SVG file; false with no option or no file.
     */
    protected boolean hasInvalidSVG() {
		OptionObject op = this.getCurrentOption();
		CatalogOptionObject coo = op != null ? op.getCatalogPart() : null;

		boolean ret = false;

		if (op != null) {
			File ret2D = op.getSVGFile();
			if (ret2D == null && coo != null) {
				ret2D = op.getSVGFile();
			}
			if (ret2D != null) {
				ret = true;
			}
		}

		return ret;
	}

    @Deprecated
	protected void drawExtraDebugNode(Ice2DContainer container) { }
    
    public void drawLegacyExtraDebugNode(Ice2DContainer container) {drawExtraDebugNode(container);}
    
    public void setExtraDebugVisible(boolean debug) { }
    
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// WARNINGS //
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void addWarning(WarningReason changeReason) {
		// Suppressed or invalid entities take no warnings. Otherwise the reason gets this entity
		// as host and is added here, then offered to the parent chain unless this entity stops
		// quotes.
		if (!isSuppressedOrInvalid()) {
			changeReason.setHost(this);
			warning.addReason(changeReason);
			// If we have an ancestor, we want to add that as a host.
			if (!isItemQuoteStopper()) {
				applyWarningOnParentTransformable(changeReason);
			}
		}
	}

	@Override
	protected void applyWarningOnParentTransformable(WarningReason changeReason) {
		
		// A reason may refuse to climb; when it allows it, this entity records the reason, becomes
		// a nominal host, and passes it to its own parent unless applyWarningToParent() says no.
		if( changeReason.allowApplyWarningOnParentTransformable() ){
			warning.addReason(changeReason);
			changeReason.addNominalHosts(this);
			if (applyWarningToParent()) {
				super.applyWarningOnParentTransformable(changeReason);
			}
		}
	}

	/**
	 * Quote stoppers keep warnings from reaching their parents.
	 */
	protected boolean applyWarningToParent() {
		return !isItemQuoteStopper();
	}
    
    /**
     * Keeps one plan warning node while a visible warning should be drawn: created at the
     * flattened warning-location matrix, or updated and re-added if detached; removed and cleared
     * otherwise. The SVG matrix is identity.
     */
    @Deprecated
    protected void drawWarning(Ice2DContainer container){
        
        if (shouldDrawPlanWarning() && hasVisibleWarning()) {
			Matrix4f svg = new Matrix4f();
			svg.setIdentity();
			if (warningNode == null) {
				warningNode = new Ice2DGVTWarningNode("Notifications", this, getFlattenedDrawingMatrixForWarning(), svg);
				container.add(warningNode);
			} else {
				warningNode.setMatrix(getFlattenedDrawingMatrixForWarning());
				warningNode.setEntitySVGTransformMatrix(svg);
				if (!container.containsNode(warningNode)) {
					container.add(warningNode);
                }
            }
        } else {
            if (warningNode != null) {
				warningNode.removeFromParent();
                warningNode = null;
			}
		}
        
    }
	
	/**
	 * Only a root container whose current renderer is a Render2D yields one; anything else gives
	 * null and event listeners are skipped.
	 */
	@Deprecated
	private static Render2D getRender2DFromRoot(Ice2DContainer container) {
		if (container instanceof Ice2DRootNode){
			Render2DInterface rend = ((Ice2DRootNode)container).getCurrentRenderer();
			if (rend instanceof Render2D){
				return  (Render2D) rend;
			}
		}
		return null;
	}
	
	/**
	 * Removes the question markers from the last draw together with their event listeners, then,
	 * while question display is on and this entity draws its own questions, adds one marker per
	 * question gathered from it and its children, all at the flattened warning-location matrix.
	 * Markers in an entity proxy container are neither kept nor removed later.
	 */
	@Deprecated
    protected void drawQuestionNodes(Ice2DContainer container){
        
        Render2D r2d = getRender2DFromRoot(container);
        
        if(questionNodes != null && !(container instanceof Ice2DEntityProxyNode)){
            for(Ice2DGVTQuestionNode qnode : questionNodes){
                if(r2d != null){
                    r2d.removeEventListener(qnode);
                }
                container.removeNode(qnode);
            }
            questionNodes.clear();
        }
        
        if(IceBoxMainPanel.questionState && willDrawQuestions()){
            Collection<Question> qs = new Vector<Question>();
            // Calls the base class directly so the questions are collected even though this
            // class's override would skip them while willDrawQuestions() is true.
            super.collectQuestionsForParentDraw(qs);
            if(qs != null && qs.size() > 0){
                collapseQuestionNodes(qs);
                if(questionNodes == null && !(container instanceof Ice2DEntityProxyNode)){
                    questionNodes = new Vector<Ice2DGVTQuestionNode>();
                }
                if (questionGVT == null) {
                    // The icon path starts from the URI of the working directory, so it depends on
                    // where the application was started.
                    questionGVT = new IceGVTObject((new File("").toURI()) + Path.SVG_ICE_ICONS + "Question.svg");
                }
                
                for(Question q : qs){
                    Matrix4f svg = new Matrix4f();
                    svg.setIdentity();
                    Ice2DGVTQuestionNode qNode = new Ice2DGVTQuestionNode("Unconfirmed Changes",
                            this, getFlattenedDrawingMatrixForWarning(), svg, questionGVT, q);
                    container.add( qNode );
                    if(!(container instanceof Ice2DEntityProxyNode)){
                        questionNodes.add(qNode);
                    }
                    if(r2d != null){
                        r2d.addEventListener(qNode);
                    }
                }
            }
        }
        
        
    }
    
    
    /**
     * World GVT plan matrix worked out by a new AssetFlattener on each call.
     */
    public final Matrix4f getFlattenedDrawingMatrix() {
        AssetFlattener flattener = new AssetFlattener(this);
        flattener.calculateWorldGVTMatrix();
        return flattener.getWorldMatrixForGVTPlan();
    }
    
    /**
     * Same as getFlattenedDrawingMatrix but anchored at the world Warning_Location_Point, or at
     * the world base point when that point is missing.
     */
    private final Matrix4f getFlattenedDrawingMatrixForWarning() {
        AssetFlattener flattener = new AssetFlattener(this);
        
        Point3f pt = getNamedPointWorld("Warning_Location_Point");
        if(pt == null){
            pt = getBasePointWorldSpace();
        }
        
        flattener.calculateWorldGVTMatrix(pt);
        return flattener.getWorldMatrixForGVTPlan();
    }
	
	public Matrix4f getFlattenedDrawingMatrixForWarningPublic() {
		return getFlattenedDrawingMatrixForWarning();
	}
	
    @Override
    protected void collectQuestionsForParentDraw(Collection<Question> qs){
        // Entities that draw their own questions do not hand them on to the parent
        if(!willDrawQuestions()){
            super.collectQuestionsForParentDraw(qs);
        }
    }
    
    /**
     * Entities that draw in 2D draw their own questions, so they keep them from their parent.
     */
    protected boolean willDrawQuestions(){
        if(draw2D()){
            return true;
        }
        return false;
    }
	
	public boolean willDrawQuestionsPublic() {
		return willDrawQuestions();
	}
	
    protected boolean shouldDrawPlanWarning(){
        return true;
    }
	
	public boolean shouldDrawPlanWarningPublic() {
		return shouldDrawPlanWarning();
	}
    
    /**
     * Adds a warning node drawn with the given world matrix.
     */
    protected void drawAngryElevation(Ice2DContainer container, Matrix4f worldMatrix ) {
		// Each call adds a new warning node; clearing earlier ones is left to the caller.
		Matrix4f svg = getEntityWarningPlanElevationTransformMatrix();
		container.add(new Ice2DGVTWarningNode("Notifications", this, worldMatrix, svg));
}

    /**
     * Adds a warning node drawn with the entity's world matrix.
     */
    protected void drawAngryElevation(Ice2DContainer container) {
			drawAngryElevation( container, getEntWorldSpaceMatrix() );
    }

	/**
	 * Children are drawn into the detail before this entity's own plan node.
	 */
	@Override
	public void drawPlanDetail(int drawPass, Ice2DContainer container, SolutionSetting solution) {
		drawPlanDetailChildren(drawPass, container, solution);
		drawPlanDetailGVTNode(container);
	}
	
	/**
	 * Adds a new plan node on every call when a plan GVT exists; it is not stored in gvtPlanNode,
	 * so the plan-node reuse rules do not apply to it.
	 */
	public void drawPlanDetailGVTNode(Ice2DContainer container) {
		IceGVTObject gvt2d = getIcePlanGVTObject();
		if (gvt2d != null) {
			container.add(new Ice2DGVTPlanNode(getLayerName(), this, getEntWorldSpaceMatrix(), gvt2d));
		}
	}

	public int getCadWarningBlockRefId()
	{
		return this.cadWarningBlockRefId;
	}

	public void setCadWarningBlockRefId(int id)
	{
		this.cadWarningBlockRefId = id;
	}

	public int getCadWarningTextId()
	{
		return this.cadWarningTextId;
	}

	public void setCadWarningTextId(int id)
	{
		this.cadWarningTextId = id;
	}

	/**
	 * CAD selection maps back to this entity; subclasses may point it at another.
	 */
	public EntityObject getCADSelectionTarget() { return this; }

    /**
     * Returns the xdata types of this entity.
     * @return
     */
	public short[] getXDataTypes() {
		// Type codes pair by index with getXDataValues: entry 0 with the application name and
		// entry 1 with the per-entity tag.
		short[] ret = new short[2];
		ret[0] = 1001;
		ret[1] = 1000;
		return ret;
	}

    /**
     * @return Returns an array of all values corresponding to the types in the same exact order
     */
	public Object[] getXDataValues() {
		Object[] ret = new Object[2];
		ret[0] = "Ice_Application";
		// Unique per transformable
		ret[1] = "Ice_Transformable_" + this.hashCode();

		return ret;
	}

	/**
	 * Drops a trailing '.dwg' or '.DWG': 'desk.dwg' gives 'desk'; a mixed-case ending such as
	 * '.Dwg' is kept.
	 */
	protected String getCADBlockName(String base) {
		String base2 = base;
		if (base2.endsWith(".dwg") || base2.endsWith(".DWG")) {
			base2 = base2.substring(0, base2.length() - 4);
		}

		return base2;
	}

    /**
     * Both the CAD file and CAD path attributes must be present for the plan block to be drawn.
     */
    public boolean isCadPaintable() {
		return (containsAttributeKey("CAD_File") && containsAttributeKey("CAD_Path"));
	}

   public boolean isCadElevationPaintable()
    {
		return (containsAttributeKey("Cad_Elevation_File") && containsAttributeKey("Cad_Elevation_Path"));
	}

    /**
     * Falls back to 'subwall.dwg' when the option gives no file name.
     */
    protected String get2DCadBlockFileName()
    {
   		String ret = null;

		if (this.getCurrentOption() != null) {
			ret = this.getCurrentOption().get2DCadBlockFileName();
		}

    	return (ret != null) ? ret : "subwall.dwg";
    }

	protected final String get2DCadBlockPath() {
		return (this.getCurrentOption() != null) ? this.getCurrentOption().get2DCadBlockPath() : null;
	}
    
    ////////////////////////////
    //#End Members
    /////////////////////////////

    protected final String get3DCadBlockFileName()
    {
        String result = null;

        if (getCurrentOption() != null)
        {
            result = getCurrentOption().get3DCadBlockFileName();
        }

        return result;
    }

    protected final String get3DCadBlockPath()
    {
        String result = null;
        if (getCurrentOption() != null)
        {
            result = getCurrentOption().get3DCadBlockPath();
        }

        return result;
    }

    /**
     * Path and file are joined and checked by validateCadPath.
     */
    protected String get2DCadBlockPathAndFile()
    {
        return validateCadPath(get2DCadBlockPath(), get2DCadBlockFileName());
    }

    protected final String get3DCadBlockPathAndFile()
    {
        return validateCadPath(get3DCadBlockPath(), get3DCadBlockFileName());
    }

    /**
     * If path plus file name is an existing file, its absolute path is returned; otherwise the
     * application's current path is put in front of path alone, without the file name. A null path
     * turns into the text 'null' in the joined string.
     */
    private String validateCadPath(String path, String filename)
    {
        String result;
        File testDir = new File(path + filename);
        if (!testDir.exists() || !testDir.isFile())
        {
            result = IceFileUtilities.getCurrentPath() + path;
        }
        else
        {
            result = testDir.getAbsolutePath();
        }
        return result;
    }

    public String getCadPathAttributeName()
    {
        return "CAD_Path";
    }
    
    /**
     * Debug cube drawn only with VERBOSE_BOXES on; created once, then re-cornered from the
     * bounding cube and given the current world matrix on each call.
     */
    @Deprecated
    protected void drawBoundingCubeNode(Ice2DContainer container)
    {
    	if (IceBoxApp.VERBOSE_BOXES)
    	{
    		if (boundingCubeNode == null)
    		{
    			boundingCubeNode = new Ice2DCubeNode("Box Debug", this, getEntWorldSpaceMatrix());
    		}
    		else 
    		{
    			boundingCubeNode.initCorners(boundingCube, getEntWorldSpaceMatrix());
    			boundingCubeNode.setEntity(this);
    			boundingCubeNode.setMatrix(getEntWorldSpaceMatrix());
    		}
    		if (!container.containsNode(boundingCubeNode))
    		{
    			container.add(boundingCubeNode);
    		}
    	}
    }
    


    //selection stuff
    public void drawSelectionCubeNode(Ice2DContainer container, String layerName)
    {
        // A new cube node is made on each call, stored in selectionCubeNode and tinted with
        // selectedColor.
        selectionCubeNode = new Ice2DCubeNode(layerName, this, getEntWorldSpaceMatrix());
        container.add(selectionCubeNode);
        selectionCubeNode.setColor(selectedColor);
    }
    
    /**
     * Draws the same cube node as drawSelectionCubeNode.
     */
    public void drawSelectionCircleNode(Ice2DContainer container, String layerName)
    {
        selectionCubeNode = new Ice2DCubeNode(layerName, this, getEntWorldSpaceMatrix());//a cube node stands in for the circle
        container.add(selectionCubeNode);
        selectionCubeNode.setColor(selectedColor);
    }

	public void setCustomElevationLayerName(String customElevationLayerName)
	{
		this.customElevationLayerName = customElevationLayerName;
	}

	public String getCustomElevationLayerName()
	{
		return customElevationLayerName;
	}


	/**
	 * Elevation drawing goes through the elevation aspect with a context built from the arguments;
	 * nothing is drawn without the aspect, and the host call is ended even if drawing throws.
	 */
	@Override
	public void draw2DElevation(int layer, Ice2DContainer container, boolean boxAtDistance, SolutionSetting debugSetting)
	{
		IceDraw2DElevationProvisoryAspect aspect = findAspect(IceDraw2DElevationProvisoryAspect.class);
		
		if (aspect != null)
		{
			Basic2DElevationProvisionalDrawContext context = new Basic2DElevationProvisionalDrawContext(layer, container, boxAtDistance, debugSetting);

			HostEntityCallOnThread.beginHostCall();

			try
			{
				aspect.draw(context);
			}
			finally
			{
				HostEntityCallOnThread.endHostCall();
			}
		}
	}

    public String getSvgElevationPathAttributeKey(Ice2DContainer container)
    {
        return "SVG_Elevation_Path";
    }

    public String getSvgElevationFileAttributeKey(Ice2DContainer container)
    {
        return "SVG_Elevation_File";
    }

    protected String getSVGElevationLayerName()
    {
        return "Face Mount Elevation Tiles";
    }

	private void setupNamedPoints()
	{
	   addNamedPoint("SVG_ELEV", new Point3f());
	}

	/**
	 * Case-insensitive 'true' check; a missing attribute gives false.
	 */
	public boolean useSvgElevation()
	{
		return "true".equalsIgnoreCase(getAttributeValueAsString("Use_SVG_Elevation"));
	}

	/**
	 * Works only when an elevation file name exists; the first material child's texture path is
	 * passed along, or null when there is no material child.
	 */
	protected BufferedImage getElevationImageAppliedFinish(Ice2DContainer container)
	{
		BufferedImage result = null;
		BasicMaterialEntity relatedMaterialEntity = null;
		String texturePath = null;
		String elevationName = getElevationBufferedImageFileName();

		if (elevationName != null)
		{
			relatedMaterialEntity = (BasicMaterialEntity) getChildByInterface(BasicMaterialEntity.class);

			if (relatedMaterialEntity != null)
			{
				texturePath = relatedMaterialEntity.getTextureFilePath() + relatedMaterialEntity.getTextureFileName();
			}
			
			result = GuiUtilities.getBufferedImageAppliedFinish(container, elevationName, texturePath);
		}
       	return result;
	}

	/**
	 * Finds the elevation image in three steps: the material's texture image (created and cached
	 * in the container when missing), then an elevation-file image already cached under its name,
	 * then a newly loaded elevation-file image, cached on success. Returns null when none of these
	 * works.
	 */
	protected BufferedImage getElevationImage(Ice2DContainer container)
	{
		BufferedImage result = null;
    	   
       	String materialKey = getMaterialKey();
       	
		if (materialKey != null)
		{
			myIceMaterial = getIceMaterial(materialKey);
		}
       	
       	if (myIceMaterial != null)
       	{
       		String textureMapName = myIceMaterial.getTextureMapName();

	       	result = container.getBufferedImage(textureMapName);
	       	
	       	if (result == null)
	       	{
	        	result = GuiUtilities.createNewElevationImage(container, textureMapName, 1.0f, 1.0f, 0.0f);
	        	container.addBufferedImage(textureMapName, result);
	       	}
       	}
		
       	
       	if (result == null)
       	{
           	String elevationName = getElevationBufferedImageFileName();
           	
           	if (elevationName != null)
           	{
           		result = container.getBufferedImage(elevationName);
           	}
           	
           	if (result == null)
           	{
           		if (elevationName != null)
           		{
    	        	try
    	        	{
    	        		result = GuiUtilities.createBufferedImage(elevationName);
    	        	}
    	        	catch (Exception e)
    	        	{
    	        		// A failed load is logged and leaves the result null, so nothing is cached
    	        		// for that name.
    	        		System.out.println("Automatically Generated Exception Log(TransformableEntity.java,2855)[" + e.getClass() + "]: " + e.getMessage());
    	        		logger.error("Exception trying to create buffered image for: " + getOptionId());
    					e.printStackTrace();
    				}
    	
    				if (result != null)
    				{
    					container.addBufferedImage(elevationName, result);
    				}
           		}
           	}
       	}

       	return result;
	}

    /**
     * Asks the option for the file named by SVG_Elevation_Path and SVG_Elevation_File; null when
     * it has none.
     */
    protected String getElevationBufferedImageFileName() {
    	String result = null;
        result = currentOption.getSVGElevationFilename("SVG_Elevation_Path", "SVG_Elevation_File");

		if (result != null)
		{
			return result;
		}

        return null;
    }

    @Override
    public void clearNamedPointsHashMap()
    {
        super.clearNamedPointsHashMap();
    }
    
    @Deprecated
    public void drawNamedPointsDebug(Ice2DContainer container2D)
    {
    }
    
    /**
     * Detaches the previous node, then, when points are supplied, builds a new one with an
     * identity matrix, unlike the named-points node which uses the world matrix.
     */
    @Deprecated
    public void drawTriggerIndicatorsDebug(Ice2DContainer container2D, Collection<? extends TriggerFormatter> triggerIndicatorPoints)
    {
        if(triggerIndicatorPointsNode != null)
        {
        	triggerIndicatorPointsNode.removeFromParent();
        }
        if (triggerIndicatorPoints != null)
        {
	        Matrix4f matrix4f = new Matrix4f();
	        matrix4f.setIdentity();
	        triggerIndicatorPointsNode = new Ice2DTriggerDebugNode("Trigger Indicators", this, matrix4f, triggerIndicatorPoints);
	        if (triggerIndicatorPointsNode.getParent() == null)
	        {
	        	container2D.add(triggerIndicatorPointsNode);
	        }
        }
    }
    
    @Deprecated
    public void drawTriggerSpaceDebug(Ice2DContainer container2D, Collection<? extends TriggerFormatter> triggerSpacePoints)
    {
        if(triggerSpacePointsNode != null)
        {
            triggerSpacePointsNode.removeFromParent();
        }
        if (triggerSpacePoints != null)
        {
	        Matrix4f matrix4f = new Matrix4f();
	        matrix4f.setIdentity();
	        triggerSpacePointsNode = new Ice2DTriggerDebugNode("Trigger Spaces", this, matrix4f, triggerSpacePoints);
	        if (triggerSpacePointsNode.getParent() == null)
	        {
	        	container2D.add(triggerSpacePointsNode);
	        }
        }
    }
    
    /**
     * Detaches the last points node and, when points are given, adds a new one drawn with the
     * entity's world matrix.
     */
    public void drawNamedPointDebug(Ice2DContainer container2D, Collection<? extends NamedPointFormatter> namedPoints)
    {
        if(namedPointsNode2 != null)
        {
            namedPointsNode2.removeFromParent();
        }
        if (namedPoints != null)
        {
	        namedPointsNode2 = new Ice2DNamedPointNode2("Named Points 2", this, getEntWorldSpaceMatrix(), namedPoints);
	        if (namedPointsNode2.getParent() == null)
	        {
	        	container2D.add(namedPointsNode2);
	        }
        }
    }

    /**
     * Keeps one light GVT node for the plan: an existing light node is pointed at the current GVT
     * object, re-added if detached and has its pseudo matrices reset; any other node in lw2dNode
     * is replaced by a new light node; with no plan GVT the node is removed and cleared. Extra
     * plan nodes are drawn last in every case.
     */
    protected void drawLightGVTPlan(int drawOrder, Ice2DContainer container)
    {
    	final IceGVTObject icePlanGVTObject = getIcePlanGVTObject();
    	if (icePlanGVTObject != null)
    	{
			if (lw2dNode != null && lw2dNode instanceof Ice2DLightGVTNode)
			{
				Ice2DLightGVTNode icePIGVTNode = (Ice2DLightGVTNode)lw2dNode;

				// The cast selects the equals(Object) signature for the comparison.
				if (!((Object)icePIGVTNode.getGVT()).equals(icePlanGVTObject))
				{
					icePIGVTNode.setGVT(icePlanGVTObject);
				}				
				
				if (!container.containsNode(icePIGVTNode))
				{
					container.add(icePIGVTNode);
				}
				// Clears any pseudo translate or rotate state set through the setPseudo methods.
				icePIGVTNode.resetPseudoMatrices();
			}
			else
			{
				if (lw2dNode != null)
				{
					lw2dNode.removeFromParent();
					lw2dNode = null;
				}
				lw2dNode = getNewIce2DLightGVTNode(icePlanGVTObject, this, getLayerName());
				container.add(lw2dNode);
			}
    	}
    	else
    	{
    		if (lw2dNode != null)
    		{
    			lw2dNode.removeFromParent();
    			lw2dNode = null;
    		}
    	}
    	
    	drawExtraGVTPlanNode(drawOrder, container);
    }

    public void drawLightGVTPlanPublic(int drawOrder, Ice2DContainer container)
    {
	    this.drawLightGVTPlan(drawOrder, container);
    }


    /**
     * Hook so subclasses can supply their own light node type.
     */
    protected Ice2DLightGVTNode getNewIce2DLightGVTNode(IceGVTObject icePlanGVTObject, TransformableEntity entity, String layerName)
    {
	    return new Ice2DLightGVTNode(icePlanGVTObject, entity, layerName);
    }
    
    /**
     * Keeps one plan GVT node: updated to the current GVT object and world plan matrix and
     * re-added if detached, or created on first use. When the plan GVT is gone the node is
     * detached but the reference kept, unlike drawLightGVTPlan which clears it.
     */
    protected void drawGVTPlan(int drawOrder, Ice2DContainer container)
    {
    	final IceGVTObject icePlanGVTObject = getIcePlanGVTObject();
    	if (icePlanGVTObject != null)
    	{
    		if (gvtPlanNode != null)
    		{
    			if (gvtPlanNode.getGVTObject() != icePlanGVTObject)
    			{
    				gvtPlanNode.setGVTObject(icePlanGVTObject);
    			}
                gvtPlanNode.setMatrix(getWorldMatrixForGVTPlan());
               
    			if (!container.containsNode(gvtPlanNode))
    			{
    				container.add(gvtPlanNode);
    			}
    		}
    		else
    		{
    			gvtPlanNode = createIce2DGVTPlanNode(icePlanGVTObject);
    			container.add(gvtPlanNode);
    		}
    	}
    	else if (gvtPlanNode != null)
    	{
    		gvtPlanNode.removeFromParent();
    	}
    	
    	drawExtraGVTPlanNode(drawOrder, container);
    	
    }

    public void drawGVTPlanPublic(int drawOrder, Ice2DContainer container)
    {
	    this.drawGVTPlan(drawOrder, container);
    }

    protected Ice2DGVTPlanNode createIce2DGVTPlanNode(IceGVTObject gvtObject)
    {
	    return new Ice2DGVTPlanNode(getLayerName(), this, getWorldMatrixForGVTPlan(), gvtObject);
    }

    /**
     * Hook; the plain world matrix by default, returned without copying.
     */
    public Matrix4f getWorldMatrixForGVTPlan()
    {
    	return getEntWorldSpaceMatrix();
    }

    /**
     * Empty by default; subclasses draw extra plan nodes here after the main one.
     */
    protected void drawExtraGVTPlanNode(int layer, Ice2DContainer container2D)
    {
	    //by default, do nothing
    }

    /**
     * Points the given node at this entity, its world matrix, the GVT object and the selection
     * state; a null GVT leaves the node untouched.
     */
    protected void drawGVT(int drawOrder, Ice2DContainer container2D, IceGVTObject iceGVTObject, Ice2DGVTNode iceLW2DGVTNode)
    {
    	if (iceGVTObject != null)
    	{
    		iceLW2DGVTNode.setEntity(this);
    		iceLW2DGVTNode.setMatrix(getEntWorldSpaceMatrix());
    		iceLW2DGVTNode.setGVTObject(iceGVTObject);
    		iceLW2DGVTNode.setSelected(isSelected());
    	}
    }

    //the light node wins over the plan node when both exist
    public Ice2DNode getIce2DNode()
    {
		return lw2dNode != null ? lw2dNode : gvtPlanNode;
    }
    
    /**
     * Null unless the main 2D node is paintable.
     */
    public final Ice2DPaintableNode getIce2DPaintableNode()
	{
		Ice2DPaintableNode result;
		
		Ice2DNode node = getIce2DNode();
		
		if (node != null && node instanceof Ice2DPaintableNode)
		{
			result = (Ice2DPaintableNode) node;
		}
		else
		{
			result = null;
		}
		
		return result;
	}

    /**
     * Erases the elevation aspect and detaches and clears the elevation node and the selection
     * cube.
     */
    public void destroy2DElevation()
    {
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).erase();
	    if (elevation2DNode != null)
	    {
	    	elevation2DNode.removeFromParent();
	    	elevation2DNode = null;
	    }
	    if (selectionCubeNode != null)
	    {
	    	selectionCubeNode.removeFromParent();
	    	selectionCubeNode = null;
	    }
    }

    /**
     * Full 2D teardown: detach everything first, erase the plan aspect, then drop the node
     * references and tear down the debug asset context.
     */
    @Override
    public void destroy2D()
    {
    	this.cutFromTree2D();
	    this.getAspect(IceDraw2DProvisoryAspect.class).erase();
	    destroy2DAsset();

        if (debugAssetContext != null)
        {
        	debugAssetContext.destroy2D();
        }
    }

    /**
     * Drops the references to the 2D nodes without detaching most of them; destroy2D calls
     * cutFromTree2D before it for that. The dimension text, SKU text and tag node are detached
     * here as well, and delegates, the box painter and the auto dimension get the same call.
     */
    public void destroy2DAsset()
    {
		if (transformableDelegates != null)
		{
			for (TransformableDelegate td : transformableDelegates)
			{
				td.destroy2DAsset();
			}
		}
    	
    	if (boxPainter != null)
		{
			boxPainter.destroy2DAsset();
		}
   
    	gvtPlanNode = null;
    	lw2dNode = null;
   
    	shapeNode = null;
   	    boundingCubeNode = null;
	    selectionCubeNode = null;
	    warningNode = null;
	    triggerIndicatorPointsNode = null;
	    triggerSpacePointsNode = null;
	    namedPointsNode2 = null;
	    removeDimensionText();
	    removeSKUText();
	    customText = null;
	    elevation2DNode = null;
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).erase();
	    selectionHighlighter = null;

		if (iceDimension != null)
		{
	    	iceDimension.destroy2D();
		}

		if (tagNode != null)
		{
			tagNode.removeFromParent();
		}
		tagNode = null;
    }

	/**
	 * Children are cut by the base class, then this entity's own nodes.
	 */
	@Override
	public void cutFromTreeIncludedChildren2D()
	{
		super.cutFromTreeIncludedChildren2D();
		cutFromTree2D();
	}
	
    /**
     * Detaches every 2D node this entity owns but keeps the references, so the next draw re-adds
     * the same nodes; only the tag node and the question list are cleared. Question markers also
     * lose their event listeners.
     */
    public void cutFromTree2D()
    {
	    this.getAspect(IceDraw2DProvisoryAspect.class).cut();
	    this.getAspect(IceDraw2DElevationProvisoryAspect.class).cut();

		if (transformableDelegates != null)
		{
			for (TransformableDelegate td : transformableDelegates)
			{
				td.cutFromTree2D();
			}
		}
		
		if (elevation2DNode != null)
	    {
	    	elevation2DNode.removeFromParent();
	    }

		if (boxPainter != null)
		{
			boxPainter.cutFromTree2D();
		}

    	if (gvtPlanNode != null)
    	{
    		gvtPlanNode.removeFromParent();
    	}
    	
    	if (lw2dNode != null)
    	{
    		lw2dNode.removeFromParent();
    	}
    	if (shapeNode != null)
    	{
    		shapeNode.removeFromParent();
    	}
	    if (boundingCubeNode != null)
	    {
	    	boundingCubeNode.removeFromParent();
	    }
	    if (selectionCubeNode != null)
	    {
	    	selectionCubeNode.removeFromParent();
	    }
	    if (warningNode != null)
	    {
	    	warningNode.removeFromParent();
	    }
	    if (triggerIndicatorPointsNode != null)
	    {
	    	triggerIndicatorPointsNode.removeFromParent();
	    }
	    if (triggerSpacePointsNode != null)
	    {
	    	triggerSpacePointsNode.removeFromParent();
	    }
	    if (namedPointsNode2 != null)
	    {
	    	namedPointsNode2.removeFromParent();
	    }
    	if (dimensionText != null)
    	{
    		dimensionText.removeFromParent();
    	}

   		if (skuText != null)
   		{
    		skuText.removeFromParent();
    	}
    	if (customText != null)
		{
			customText.removeFromParent();
		}

		if (questionNodes != null)
		{
			for (Ice2DGVTQuestionNode iceQN : questionNodes)
			{
				// The renderer is read from the marker's root before the marker is detached, while
				// it is still under that root.
				Render2D render2DFromRoot = getRender2DFromRoot(iceQN.getRootNode());
				iceQN.removeFromParent();
				if (render2DFromRoot != null)
				{
					render2DFromRoot.removeEventListener(iceQN);
				}
			}
			
			questionNodes.clear();
		}

		if (iceDimension != null)
		{
	    	iceDimension.destroy2D();
		}

		if (selectionHighlighter != null)
		{
			selectionHighlighter.removeFromParent();
		}

		if (tagNode != null)
		{
			tagNode.removeFromParent();
		}
		tagNode = null;
	}

	/**
	 * Removes all of this entity's 3D nodes: queues a scene-graph update, tears down the debug
	 * asset context, and under the view write lock detaches the debug group, the extra selection
	 * group and the branch, then clears every 3D reference and the super shapes. The lock is
	 * released in finally even if a step throws.
	 */
	@Override
    public void destroy3D()
    {
        SceneGraphTransmitter.addToUpdateQueue(this, null);

        if (debugAssetContext != null)
        {
        	debugAssetContext.destroy3D();
        }
        
        try
        {
	        ControlView3D.getWriteLock();
	        if (entityDebugTG != null)
	         {
	         	entityDebugTG.setIgnoreBounds(true);
	         	entityDebugTG.setBounds(null);
	         	entityDebugTG.removeFromParentGroup();
	         }
	        if (extraSelectionEntitiesGroup != null)
	        {
	        	extraSelectionEntitiesGroup.setIgnoreBounds(true);
        		extraSelectionEntitiesGroup.setBounds(null);
        		extraSelectionEntitiesGroup.removeFromParentGroup();
	         }
	         if (iceBranch != null)
	         {
	        	 iceBranch.setIgnoreBounds(true);
	        	 iceBranch.setBounds(null);
	        	 iceBranch.removeFromParentGroup();
	         }
	         clear3DNodes();
	         SuperShapeAspectUtilities.destroy3DSuperShapes(this);
        }
        finally
        {

	        ControlView3D.releaseWriteLock();
        }
    }
    
    /**
     * Removes empty structure from the branch. Every Group below it other than IceBranchGroup
     * nodes is collected and then visited from the last collected back to the first. A switch is
     * removed when it has no children or, for the layer switch or a two-child internal switch with
     * a valid selection, when both its children are empty; other groups are removed when empty
     * unless their parent is a switch.
     */
    public void trim3D()
    {
    	
        /** this loop is responsible for cleaning things that don't have geometry */
        ArrayList<Node> nodes = new ArrayList<>();
        Utility3D.forEach(n -> n instanceof Group && !(n instanceof IceBranchGroup), iceBranch,
                n -> nodes.add(n));
        for (int i = nodes.size() - 1; i >= 0; i--)
        {
            Node n = nodes.get(i);
            if (n instanceof Switch)
            {
                Switch s = (Switch) n;
                boolean myLayer3dSwitch = s == layer3DSwitch;
                // Exactly two group children with selection 0 or 1 marks an internal on/off switch
                // such as the one draw3DForProxyEntity builds.
                boolean isInternalSwitch = s.getTotalNumChildren() == 2L
                        && (s.getWhichChild() >= 0 && s.getWhichChild() < 2)
                        && (s.getCurrentChild() != null)
                        && (s.getChild(0) instanceof GroupNode)
                        && (s.getChild(1) instanceof GroupNode);
                if (myLayer3dSwitch || isInternalSwitch)            // special handling for 3D layers and inside part level switches
                {
                    // if both children are empty, get rid of the entire thing
                    if (((GroupNode) s.getChild(0)).getTotalNumChildren() != 0 ||
                            ((GroupNode) s.getChild(1)).getTotalNumChildren() != 0)
                    {
                        continue;
                    }
                }
                else if (s.getTotalNumChildren() != 0)
                {
                    continue;
                }
                s.removeFromParentGroup(); // clean up empty switches
            }
            else if (!(n.getParent() instanceof Switch))
            {
                if (((GroupNode) n).getTotalNumChildren() == 0)
                {
                    n.removeFromParentGroup(); // clean up empty groups
                }
            }
        }
    }

    /**
     * Destroys this entity's 3D nodes and then each child's, recursively.
     */
    @Override
    public void destroy3DIncludingChildren()
    {
        destroy3D();

        for (int i = 0; i < getChildCount(); i++)
        {
            EntityObject child = getChildEntityAt(i);
            if (child != null)
            {
                child.destroy3DIncludingChildren();
            }
        }
    }

    /**
     * Always a new identity matrix.
     */
    public Matrix4f getPaintingScaleMatrix()
    {
        Transform3D transf3d = new Transform3D();
        transf3d.setIdentity();
        Matrix4f matrix = new Matrix4f();
        transf3d.get(matrix);
        return matrix;
    }

    @Override
    public Point3f getNamedPointLocalFromTransform(String pointName)
    {
        return getNamedPointLocal(pointName);
    }

    @Override
    public Vector3f getNamedRotationLocalFromTransform(String rotationName)
    {
        return getNamedRotationLocal(rotationName);
    }

    /**
     * Positions the entity relative to its parent and recalculates its
     * named data, bounds, shape and asset transforms.
     */
    @Override
    public void calculate()
    {
        // Order matters: local space sets base point, rotation and scale; the parent and world
        // matrices are built from those; dimensions and center come before named points, which
        // read the world base point and height; the bounding rect and cube need both center and
        // dimensions; asset transforms come last because they read named points, rotations and
        // scales.
        calculateLocalSpace();
        calculateEntityParentSpaceMatrix();
        calculateDimensionsCenterPoint();
        calculateNamedData();
        calculateBoundingRect();
        calculateBoundingCube();
        calculateShape();
        calculateAllAssetTransforms();
    }

    /**
     * Left unchanged when the matrix field is null.
     */
    public void calculateASETransformMatrix()
    {
        if (entityASETransformMatrix != null)
        {
            calculateTransformFromAttribute(entityASETransformMatrix, "ASE_Transform");
        }
    }

    protected void calculateAllAssetTransforms()
    {
        calculateASETransformMatrix();

        if (entitySVGPlanTransformMatrix != null)
        {
            calculateTransformFromAttribute(entitySVGPlanTransformMatrix, "SVG_Transform");
        }

        if (entitySVGElevationTransformMatrix != null)
        {
            calculateTransformFromAttribute(entitySVGElevationTransformMatrix, "SVG_Elevation_Transform");
        }
        // The CAD plan and elevation transforms go into the block fields rather than matrices.
        calculateCadTransformFromAttribute("CAD_Transform");
        calculateCADElevationTransfromFromAttribute("Cad_Elevation_Transform");
    }

    /**
     * Places the warning marker 6.8 right of and 2 below the local geometric center, turned by
     * minus the entity's Z rotation so that, once the world matrix applies the rotation again, the
     * marker ends up unrotated. Example: center (10,5,0) gives translation (16.8,3,0).
     */
    protected Matrix4f getEntityWarningPlanTransformMatrix()
    {
        Transform3D rotTransf3d = new Transform3D();
        rotTransf3d.setIdentity();
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        rotTransf3d.rotZ(-rotationVector.getZ());
        adjustWarningPlanRotation(rotTransf3d);
        Matrix4f fr_mat = new Matrix4f();
        rotTransf3d.get(fr_mat);
        Point3f baseOrigin = getGeometricCenterPointLocal();
        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }
        Vector3f tad = new Vector3f(baseOrigin.x + 6.8f, baseOrigin.y - 2.0f, baseOrigin.z);
        Transform3D transformation = new Transform3D();
        transformation.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transformation.get(trad_mat);
        resultMatrix.mul(trad_mat);
        resultMatrix.mul(fr_mat);

        return resultMatrix;
    }

    /**
     * Same as the warning matrix with pointLocation added to the offset, so several questions can
     * sit apart.
     */
    protected Matrix4f getEntityQuestionPlanTransformMatrix(Point3f pointLocation)
    {
        Transform3D rotTransf3d = new Transform3D();
        rotTransf3d.setIdentity();
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();
        rotTransf3d.rotZ(-rotationVector.getZ());
        adjustWarningPlanRotation(rotTransf3d);
        Matrix4f fr_mat = new Matrix4f();
        rotTransf3d.get(fr_mat);
        Point3f baseOrigin = getGeometricCenterPointLocal();
        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }
        Vector3f tad = new Vector3f(baseOrigin.x + 6.8f + pointLocation.x, baseOrigin.y - 2.0f + pointLocation.y, baseOrigin.z + pointLocation.z);
        Transform3D transformation = new Transform3D();
        transformation.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transformation.get(trad_mat);
        resultMatrix.mul(trad_mat);
        resultMatrix.mul(fr_mat);

        return resultMatrix;
    }

    /**
     * Hook for subclasses to change the marker rotation before it is read back; empty here.
     */
    protected void adjustWarningPlanRotation(Transform3D rotTransf3d)
    {
    }

    /**
     * Marker for elevations: turned a quarter turn about X and placed 2 right of and 2 below the
     * local geometric center.
     */
    protected Matrix4f getEntityWarningPlanElevationTransformMatrix()
    {
        Matrix4f resultMatrix = new Matrix4f();
        resultMatrix.setIdentity();

        Transform3D transformation = new Transform3D();
        transformation.setIdentity();

        // Each Transform3D rot call replaces the whole rotation, so only the final rotX(pi/2)
        // takes effect.
        transformation.rotZ(0.0000000f);
        transformation.rotY(0.0000000f);
        transformation.rotX((float) (Math.PI / 2.0));

        Matrix4f mtx = new Matrix4f();
        transformation.get(mtx);

        Point3f baseOrigin = getGeometricCenterPointLocal();

        if (baseOrigin == null)
        {
            baseOrigin = new Point3f();
        }

        Vector3f tad = new Vector3f(baseOrigin.x + 2.0f, baseOrigin.y - 2.0f, baseOrigin.z);

        Transform3D transf3d = new Transform3D();
        transf3d.setTranslation(tad);
        Matrix4f trad_mat = new Matrix4f();
        transf3d.get(trad_mat);

        resultMatrix.mul(trad_mat);
        resultMatrix.mul(mtx);


        return resultMatrix;
    }

    /**
     * Points first, then rotations and scales; the last two are empty hooks here.
     */
    protected void calculateNamedData()
    {
        calculateNamedPoints();
        calculateNamedRotations();
        calculateNamedScales();
    }

    protected void calculateNamedScales()
    {
    }

    public final void calculateNamedScalesPublic()
    {
        calculateNamedScales();
    }

    protected void calculateNamedRotations()
    {
    }

    public final void calculateNamedRotationsPublic()
    {
        calculateNamedRotations();
    }

    /**
     * SVG_ELEV gets the world X of the base point and the entity height; Warning_Location_Point is
     * added at the local origin only if missing, so a value set earlier by a subclass survives.
     */
    protected void calculateNamedPoints()
    {
        if (getNamedPointLocal("SVG_ELEV") != null)
        {
            getNamedPointLocal("SVG_ELEV").set(getBasePointWorldSpace().x, getHeight(), 0.0f);
        }
        if (getNamedPointLocal("Warning_Location_Point") == null)
        {
            addNamedPoint("Warning_Location_Point", new Point3f());
        }
    }

    public final void calculateNamedPointsPublic()
    {
        calculateNamedPoints();
    }

    /**
     * Updates the stored point in place when present, so existing references see the new value;
     * otherwise adds a new point.
     */
    protected void setNamedPoint(String pointName, float x, float y, float z)
    {
        Point3f point = getNamedPointLocal(pointName);
        if (point == null)
        {
            addNamedPoint(pointName, new Point3f(x, y, z));
        }
        else
        {
            point.set(x, y, z);
        }
    }

    protected void setNamedScale(String rotationName, float x, float y, float z)
    {
        Vector3f vec = getNamedScaleLocal(rotationName);
        if (vec == null)
        {
            addNamedScale(rotationName, new Vector3f(x, y, z));
        }
        else
        {
            vec.set(x, y, z);
        }
    }

    protected void setNamedRotation(String rotationName, float x, float y, float z)
    {
        Vector3f vec = getNamedRotationLocal(rotationName);
        if (vec == null)
        {
            addNamedRotation(rotationName, new Vector3f(x, y, z));
        }
        else
        {
            vec.set(x, y, z);
        }
    }

    /**
     * A local-space aspect wins when present. Otherwise, when the entity was made from a
     * lightweight type and its typeable parent allows it, base point, rotation and scale come from
     * the parent's named data combined with the type's own values. Auto-dimensionable entities
     * then recalculate their dimension.
     */
    public void calculateLocalSpace()
    {
        LightWeightTypeObject type = getLwTypeCreatedFrom();
        EntityObject parent = getParentEntity();

        IceLocalSpaceAspect locSpAsp = findAspect(IceLocalSpaceAspect.class);
        if (locSpAsp != null)
        {
        	locSpAsp.calculateLocalSpace(this);
        } else if ((type != null) &&
                   (parent instanceof TypeableEntity) &&
                   ((TypeableEntity) parent).allowsLWTypeCalculations())
        {
            Point3f newPoint = calculateLocalOriginPointFromLWtype(type, (TypeableEntity) parent);
            setBasePoint(newPoint);

            Vector3f newVector = calculateLocalOriginRotationFromLWtype(type, (TypeableEntity) parent);
            setRotationVector(newVector);

            newVector = calculateLocalOriginScaleFromLWtype(type, (TypeableEntity) parent);
            setScaleVector(newVector);
        }

        if (this instanceof AutoDimensionable)
        {
            ((AutoDimensionable) this).calculateAutoDimension();
        }
    }

    /**
     * Parent named point plus the type's position, or the position alone when the parent lacks the
     * point. Example: named point (10,0,5) and position (1,2,0) give (11,2,5).
     */
    protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Point3f namedParentPoint =
                parent.getNamedPointLocalFromTransform(lwType.getNamedPoint());
        Point3f typePosition = lwType.getPosition();
        Point3f pos;

        if (namedParentPoint == null)
        {
            pos = new Point3f(typePosition);
        }
        else
        {
            pos = MathUtilities.point3fAdd(new Point3f(namedParentPoint), typePosition);
        }
        return pos;
    }

    /**
     * Rotations add component by component; a missing named rotation leaves the type rotation
     * alone.
     */
    protected Vector3f calculateLocalOriginRotationFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Vector3f namedRotation =
                parent.getNamedRotationLocalFromTransform(lwType.getNamedRotation());
        Point3f typeRotation = lwType.getRotation();
        Vector3f vec;

        if (namedRotation == null)
        {
            vec = new Vector3f(typeRotation.x, typeRotation.y, typeRotation.z);
        }
        else
        {
            vec = new Vector3f(namedRotation.x + typeRotation.x, namedRotation.y + typeRotation.y, namedRotation.z + typeRotation.z);
        }
        return vec;
    }

    /**
     * Scales multiply: named (2,1,1) with type (0.5,3,1) gives (1,3,1).
     */
    protected Vector3f calculateLocalOriginScaleFromLWtype(LightWeightTypeObject lwType,
            TypeableEntity parent)
    {
        Vector3f namedScale =
                parent.getNamedScaleLocal(lwType.getNamedScale());
        Point3f typeScale = lwType.getScale();
        Vector3f vec;

        if (namedScale == null)
        {
            vec = new Vector3f(typeScale.x, typeScale.y, typeScale.z);
        }
        else
        {
            vec = new Vector3f(namedScale.x * typeScale.x, namedScale.y * typeScale.y, namedScale.z * typeScale.z);
        }
        return vec;
    }

    /**
     * One entry per named point, each computed through getNamedPointWorld into a new map.
     */
    public HashMap<String, Point3f> getWorldNamedPointsHashMap()
    {
        HashMap<String, Point3f> map = new HashMap<>();
        Iterator<String> it = getNamedPointsKeyIterator();
        String s;
        while (it.hasNext())
        {
            s = it.next();
            map.put(s, getNamedPointWorld(s));
        }

        return map;
    }

    /**
     * Empty here; subclasses that detect collisions override it.
     */
    public void checkCollision()
    {
    }

    /**
     * isModified() is sampled once at the start and used for both the recalculation and the
     * asset-context rebuild. A modified entity recalculates and marks its chrome clusters before
     * the base solve; afterwards the just-added flag is cleared, COM finish markers are refreshed
     * and the debug asset context is set up.
     */
    @Override
    public void solve()
    {
        boolean updated = isModified(); //updated is basically isModified()
        clearSnapTrans();

        if (updated)
        {
            calculate();
            ChromeCluster.markClusters(this);
        }
        super.solve();
        justAddedToSolution = false;

        addCOMFinishes();
        setupAssetContextNode(updated);
    }

    /**
     * For custom entities, puts Custom_Indicator 'true' on every material entity found under each
     * finish root, replacing any earlier value; it runs on every solve.
     */
    protected void addCOMFinishes()
    {
        // if anything is custom, mark the finishes on its children with the custom indicator
        if (shouldAddCOMFinishes())
        {
            List<TypeableEntity> finishRoots = getFinishRoots();
            for (TypeableEntity child : finishRoots)
            {
                List<BasicMaterialEntity> listOfMaterials = child.getChildrenByClass(BasicMaterialEntity.class, true, true);
                for (BasicMaterialEntity mat : listOfMaterials)
                {
                    HashMap<String, Attribute> attributes = mat.getAttributeHashMap();
                    attributes.put("Custom_Indicator", Attribute.createAttributeObject("Custom_Indicator", "true"));
                }
            }
        }
    }

    protected boolean shouldAddCOMFinishes()
    {
        return isCustom();
    }


    /**
     * The context exists only while asset-context drawing is on and the entity is selected; it is
     * torn down otherwise, created and the entity marked dirty when first needed, and rebuilt when
     * the entity was updated.
     */
    public void setupAssetContextNode(boolean updated)
    {
        if (!IceApp.DRAW_ASSET_CONTEXT ||
                !isSelected())
        {
            if (debugAssetContext != null)
            {
                debugAssetContext.destroy2D();
                debugAssetContext.destroy3D();
                debugAssetContext.destroyCad();
                debugAssetContext = null;
            }
        }
        else
        {
            if (debugAssetContext == null)
            {
                debugAssetContext = new AssetContextNode(this);
                setDirty();
            }
            else if (updated)  // nuke and reform when updated
            {
                debugAssetContext.destroy2D();
                debugAssetContext.destroy3D();
                debugAssetContext.destroyCad();
                debugAssetContext = new AssetContextNode(this);
            }
        }
    }

    /**
     * True only when both this entity and the global snap state are on.
     */
    public boolean isSnapping()
    {
        return snapping && IceBoxMainPanel.snapState;
    }

    /**
     * The first switch-on recalculates so snapping starts from current named points and matrices.
     */
    public void setSnapping(boolean value)
    {
        if (value && !wasSnapped)
        {
            wasSnapped = true;
            // recalculate once when snapping is first turned on
            calculate();
        }
        this.snapping = value;
    }

    @Override
    public String toString()
    {
        return super.toString() + "   xDim: " + MeasurementUtility.parseUnitToString(getXDimension()) + " yDim:" + MeasurementUtility.parseUnitToString(getYDimension()) + " zDim:" + MeasurementUtility.parseUnitToString(getZDimension()) + " Rotation:" + getRotation();
    }
    
    /* Ice Plan GVT Outline contains */
    @Override
    public boolean contains(BoundingCube cube)
    {
        // A cube hits the entity when its footprint overlaps the local bounding rectangle and, if
        // the entity has a plan GVT, the GVT outline as well.
        boolean cubeInside = cubeContains(cube);

        if (cubeInside && (getIcePlanGVTObject() != null))
        {
            cubeInside = gvtOutlineContains(cube);
        }

        return cubeInside;
    }

    public IceGVTObject getIcePlanGVTObjectLegacy()
    {
        return getIcePlanGVTObject();
    }

    /**
     * The option's own GVT first, then the catalog part's; null when neither has one.
     */
    protected IceGVTObject getIcePlanGVTObject()
    {
        IceGVTObject iceGVTObject = null;

        iceGVTObject = currentOption.getIcePlanGVTObject();

        if (iceGVTObject == null)
        {
            // fall back to the object from the catalog part
            if (currentOption.getCatalogPart() != null)
            {
                iceGVTObject = currentOption.getCatalogPart().getIcePlanGVTObject();
            }
        }

        return iceGVTObject;
    }

    protected boolean hasIceGVTObject()
    {
        return currentOption.hasGVTObject();
    }

    public Shape getGVTOutline()
    {
        Shape shape = null;
        IceGVTObject iceGVTObject = getIcePlanGVTObject();

        if (iceGVTObject != null)
        {
            shape = iceGVTObject.getGVTOutline();
        }

        return shape;
    }

    /**
     * Maps the cube's XY corners into the GVT outline's space and tests for any overlap.
     * AffineTransform.concatenate applies the last step added first, so each corner is moved by
     * minus the SVG insert point, then has y flipped, then is rotated by the entity's Z rotation.
     */
    protected boolean gvtOutlineContains(BoundingCube cube)
    {
        org.openmali.vecmath2.Point3f lowerPt = cube.getLower();
        org.openmali.vecmath2.Point3f upperPt = cube.getUpper();
        Point3f defaultPt = getSVGInsertPointWorld();
        AffineTransform transform = new AffineTransform();

        transform.concatenate(AffineTransform.getRotateInstance(getRotation()));
        transform.concatenate(flipTransform);

        if (defaultPt != null)
        {
            transform.concatenate(AffineTransform.getTranslateInstance(-(defaultPt.x), -(defaultPt.y)));
        }

        Point2D.Float corner1 = new Point2D.Float(lowerPt.getX(), lowerPt.getY());
        Point2D.Float corner2 = new Point2D.Float(lowerPt.getX(), upperPt.getY());
        Point2D.Float corner3 = new Point2D.Float(upperPt.getX(), upperPt.getY());
        Point2D.Float corner4 = new Point2D.Float(upperPt.getX(), lowerPt.getY());
        transform.transform(corner1, corner1);
        transform.transform(corner2, corner2);
        transform.transform(corner3, corner3);
        transform.transform(corner4, corner4);

        // Corners are truncated to ints for Polygon, so sub-unit detail is lost: 2.9 becomes 2 and
        // -2.9 becomes -2.
        Polygon poly = new Polygon();
        poly.addPoint((int) corner1.x, (int) corner1.y);
        poly.addPoint((int) corner2.x, (int) corner2.y);
        poly.addPoint((int) corner3.x, (int) corner3.y);
        poly.addPoint((int) corner4.x, (int) corner4.y);

        Area gvtOutlineArea = new Area(getIcePlanGVTObject().getGVTOutline());
        gvtOutlineArea.intersect(new Area(poly));
        return !gvtOutlineArea.isEmpty();
    }

    /**
     * Moves the given world cube's XY footprint into local space and tests it against the local
     * bounding rectangle; Z plays no part.
     */
    protected boolean cubeContains(BoundingCube cube)
    {
        org.openmali.vecmath2.Point3f lowerPt = boundingCube.getLower();
        org.openmali.vecmath2.Point3f upperPt = boundingCube.getUpper();
        Rectangle2D.Float entityRect = new Rectangle2D.Float();
        entityRect.setFrameFromDiagonal(lowerPt.getX(), lowerPt.getY(), upperPt.getX(), upperPt.getY());
        Polygon cubePolygon = transformCubeToPolygon(cube);

        return cubePolygon.intersects(entityRect);
    }

    /**
     * The inverse world matrix takes the four XY corners at z 0 into local space; coordinates are
     * truncated to ints.
     */
    protected Polygon transformCubeToPolygon(BoundingCube cube)
    {
        Matrix4f invMatrix = new Matrix4f(getEntWorldSpaceMatrix());
        invMatrix.invert();

        org.openmali.vecmath2.Point3f lowerPt = cube.getLower();
        org.openmali.vecmath2.Point3f upperPt = cube.getUpper();

        Point3f corner1 = new Point3f(lowerPt.getX(), lowerPt.getY(), 0);
        Point3f corner2 = new Point3f(lowerPt.getX(), upperPt.getY(), 0);
        Point3f corner3 = new Point3f(upperPt.getX(), upperPt.getY(), 0);
        Point3f corner4 = new Point3f(upperPt.getX(), lowerPt.getY(), 0);

        invMatrix.transform(corner1);
        invMatrix.transform(corner2);
        invMatrix.transform(corner3);
        invMatrix.transform(corner4);

        Polygon poly = new Polygon();
        poly.addPoint((int) corner1.x, (int) corner1.y);
        poly.addPoint((int) corner2.x, (int) corner2.y);
        poly.addPoint((int) corner3.x, (int) corner3.y);
        poly.addPoint((int) corner4.x, (int) corner4.y);

        return poly;
    }

    /**
     * A ray hits when it meets the bounding cube and, if there is a plan GVT, lands inside its
     * outline on the world XY plane.
     */
    @Override
    public boolean contains(Ray ray)
    {
        boolean cubeInside = cubeContains(ray);

        if (cubeInside && (getIcePlanGVTObject() != null))
        {
            // Check if the ray is inside the shape
            cubeInside = gvtOutlineContains(ray);
        }

        return cubeInside;
    }

    protected boolean cubeContains(Ray ray)
    {
        return cubeContains(ray, true);
    }

    protected boolean cubeContains(Ray ray, boolean checkAlphaState)
    {
        return cubeContains(getBoundingCube(), ray, checkAlphaState);
    }

    /**
     * The ray goes into local space through the inverse world matrix; a RuntimeException on the
     * way, such as vecmath failing to invert, is logged and counts as no hit.
     */
    protected boolean cubeContains(BoundingCube cube, Ray ray, boolean checkAlphaState)
    {
        try
        {
        	
            Matrix4f invMatrix = new Matrix4f(getEntWorldSpaceMatrix());
            invMatrix.invert();

            return cube.intersect(ray.transform(invMatrix), checkAlphaState);
        }
        catch (RuntimeException e)
        {
            logger.error("Error Inverting Matrix for: " + this.getClass().getSimpleName() + " " + this.getId());
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The 3D test passes false for the alpha check.
     */
    @Override
    public boolean cubeContains3D(Ray ray)
    {
        return cubeContains(ray, false);
    }

    /**
     * Intersects the ray with the world XY plane and tests that point against the outline, mapped
     * as in the cube version; the SVG translation is skipped when the insert point is null.
     */
    protected boolean gvtOutlineContains(Ray ray)
    {
        Point3f worldPlaneCollisionPoint = new Point3f();
        MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, ray.getBasePoint(), ray.getDirection(), worldPlaneCollisionPoint);
        Point3f result = new Point3f();
        Point3f worldSVGPosition = getSVGInsertPointWorld();
        Point2D.Float planarCollisionPoint = new Point2D.Float(worldPlaneCollisionPoint.x, worldPlaneCollisionPoint.y);
        AffineTransform selectTransform = new AffineTransform();
        selectTransform.concatenate(AffineTransform.getRotateInstance(getRotation()));
        selectTransform.concatenate(flipTransform);
        if (worldSVGPosition != null)
            selectTransform.concatenate(AffineTransform.getTranslateInstance(-worldSVGPosition.x, -worldSVGPosition.y));
        selectTransform.transform(planarCollisionPoint, planarCollisionPoint);
        return getIcePlanGVTObject().getGVTOutline().contains(planarCollisionPoint);
    }

    /**
     * Maps the selection rectangle into outline space as in gvtOutlineContains, rejects early on a
     * bounding-box miss, then intersects areas. Any exception, for example a missing GVT object or
     * insert point, is printed and gives false.
     */
    public boolean intersects(Rectangle2D.Float selectionRectangle)
    {
        try {
            Point3f temp = new Point3f();
            Point3f worldSVGPosition = getSVGInsertPointWorld();
            AffineTransform at = new AffineTransform();
            at.concatenate(AffineTransform.getRotateInstance(getRotation()));
            at.concatenate(flipTransform);
            at.concatenate(AffineTransform.getTranslateInstance(-worldSVGPosition.x, -worldSVGPosition.y));
            Shape selectionRectangle2 = at.createTransformedShape(selectionRectangle);
            if (!getIcePlanGVTObject().getGVTOutline().intersects(selectionRectangle2.getBounds2D()))
                return false;
            Area tempArea = new Area(getIcePlanGVTObject().getGVTOutline());
            Area selectionArea = new Area(selectionRectangle2);
            tempArea.intersect(selectionArea);
            boolean result = !tempArea.isEmpty();
            return result;
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,4049)["+e.getClass()+"]: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delegates write first, then dimensions, translation, rotation, scale and the user 3D flag as
     * text; autoDimOffset only when set.
     */
    @Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter masterFile) throws IOException {
        super.writeXMLFields(xmlWriter, masterFile);
        if (transformableDelegates != null) {
            for (TransformableDelegate delegate:transformableDelegates)
                delegate.writeXMLFields(xmlWriter, masterFile);
        }
        xmlWriter.writeTextElement("xDimension", getXDimension() + "");
        xmlWriter.writeTextElement("yDimension", getYDimension() + "");
        xmlWriter.writeTextElement("zDimension", getZDimension() + "");
        xmlWriter.writeTextElement("translationVector", getTranslationVector() + "");
        xmlWriter.writeTextElement("rotationVector", getRotationVector3f() + "");
        xmlWriter.writeTextElement("scaleVector", getScaleVector3d() + "");
        xmlWriter.writeTextElement("userDraw3D", userDraw3D() + "");
        if (autoDimOffset != null)
            xmlWriter.writeTextElement("autoDimOffset", autoDimOffset + "");        
    }

    /**
     * Delegates read from the same node and need the entity to be a DefaultMutableTreeNode, or an
     * IllegalArgumentException is thrown. Missing values read as zero dimensions, zero rotation,
     * scale (1,1,1) and the 3D flag on.
     */
    @Override
    protected void setFieldInfoFromXMLGeneralInternal(net.dalmedex.icebox.utilities.Node node, IceEntity entity, PersistentFileManager.FileReader masterFile) {
        super.setFieldInfoFromXMLGeneralInternal(node, entity, masterFile);
        if (transformableDelegates != null) {
            if (!(entity instanceof DefaultMutableTreeNode)) throw new IllegalArgumentException("TransformableEntity::setFieldInfoFromXMLGeneral needs a DefaultMutableTreeNode for transformable delegates to work.");
            for (TransformableDelegate delegate:transformableDelegates) delegate.setFieldInfoFromXML(node, (DefaultMutableTreeNode)entity, masterFile);
        }
        setXDimension(XmlFileUtilities.getFloatValueFromXML("xDimension", node, Float.valueOf(0.0f)).floatValue());
        setYDimension(XmlFileUtilities.getFloatValueFromXML("yDimension", node, Float.valueOf(0.0f)).floatValue());
        setZDimension(XmlFileUtilities.getFloatValueFromXML("zDimension", node, Float.valueOf(0.0f)).floatValue());
        setRotationVector(getVector3fValueFromXML("rotationVector", node, new Vector3f(0,0,0)));

        Vector3f scaleVector = getVector3fValueFromXML("scaleVector", node, new Vector3f(1,1,1));
        // Example: a stored scale of (0,2,1) loads as (1,2,1).
        if (scaleVector.x == 0)
            scaleVector.x = 1;
        if (scaleVector.y == 0)
            scaleVector.y = 1;
        if (scaleVector.z == 0)
            scaleVector.z = 1;    // A zero scale component is replaced with 1.
        setScaleVector(scaleVector);

        setUserDraw3D(getBooleanValueFromXML("userDraw3D", node, true));
        autoDimOffset = getPoint3fValueFromXML("autoDimOffset", node, autoDimOffset);
    }

    protected void printNamePoints()
    {
        // Trace-level log of every named point in local and world form.
        logger.trace("NamePoints for: " + this);
        for (Iterator iterator = getNamedPointsKeyIterator(); iterator.hasNext();) {
            String namedPointName = (String) iterator.next();
            Point3f namedPointLocal = getNamedPointLocal(namedPointName);
            Point3f namedPointWorld = getNamedPointWorld(namedPointName);
            logger.trace("   " + namedPointName + " --  local: " + namedPointLocal + "  world: " + namedPointWorld);
        }
    }

    /**
     * Length is the X dimension; getItemQuantity reports it as the quantity.
     */
    public float getLength() {
        return getXDimension();
    }

    public float getItemQuantity() {
        return getLength();
    }
    
    /**
     * Pushes the current selection state into the 3D view.
     */
    protected void syncSelections() {
        handle3DSelect(isSelected());
    }

    public void syncSelections(Solution solution) {
        handle3DSelect(isSelected(), solution);
    }

    /**
     * Works on a copy; the argument is left unchanged.
     */
    public Point3f convertPointToWorldSpace(Point3f point)
    {
        Point3f result = new Point3f(point);
        getEntWorldSpaceMatrix().transform(result);
        return result;
    }

    public Point3f convertPointToParentSpace(Point3f point) {
        Point3f result = new Point3f(point);
        entityParentSpaceMatrix.transform(result);
        return result;
    }

    /**
     * Needs a transformable parent: otherwise getParentEntityWorldSpaceMatrix gives null and the
     * transform call throws NullPointerException.
     */
    public Point3f convertPointToParentWorldSpace(Point3f point)
    {
        Point3f result = new Point3f(point);
        getParentEntityWorldSpaceMatrix().transform(result);
        return result;
    }

    /**
     * Inverts a copy of the world matrix on each call; a non-invertible matrix makes vecmath
     * throw.
     */
    public Point3f convertPointToLocal(Point3f point)
    {
        Point3f result = new Point3f(point);
        Matrix4f matrix = new Matrix4f(getEntWorldSpaceMatrix());
        matrix.invert();
        matrix.transform(result);
        return result;
    }

    /**
     * Null for a non-transformable or missing parent; the parent's live matrix otherwise.
     */
    public Matrix4f getParentEntityWorldSpaceMatrix()
    {
        EntityObject parent = getParentEntity();
        if (parent instanceof TransformableEntity)
            return ((TransformableEntity) parent).getEntWorldSpaceMatrix();
        else
            return null;
    }

    /**
     * Two-argument form: no y flip, translation on.
     */
    public void calculateTransformFromAttribute(Matrix4f transformMatrix, String attributeName)
    {
        calculateTransformFromAttribute(transformMatrix, attributeName, false);
    }

    public void calculateTransformFromAttribute(Matrix4f transformMatrix, Attribute attribute, boolean flipYAxis, boolean translate)
    {
        Ice2DUtilities.calculateTransformFromAttribute(transformMatrix, flipYAxis,attribute, translate, this);
    }

    /**
     * Shares the Ice2DUtilities routine with translation always on.
     */
    public void calculateTransformFromAttribute(Matrix4f transformMatrix, String attributeName, boolean flipYAxis)
    {
        Ice2DUtilities.calculateTransformFromAttribute(transformMatrix, flipYAxis, getAttributeObject(attributeName), true, this);
    }

    public boolean normalizeSVGPositionToMatchCAD()
    {
        return "true".equals(getAttributeValueAsString("NormalizeSVGTransform"));
    }

    /**
     * Fills the CAD block fields from a transform attribute; nothing changes when it is missing.
     * Scale is asset scale times named scale; the insertion point is position times asset scale
     * only, plus an optional named point; rotation is the attribute rotation plus an optional
     * named rotation.
     */
    protected void calculateCadTransformFromAttribute(String attributeName)
    {
        TransformAttribute attribute = (TransformAttribute) getAttributeObject(attributeName);
        if (attribute != null)
        {
            Vector3d scale = Ice2DUtilities.getAssetScaleFromAttribute(attribute);
            Vector3d namedScale = Ice2DUtilities.getNamedScaleFromAttribute(attribute, this);
            blockScale.set((float)(scale.x * namedScale.x), (float)(scale.y * namedScale.y), (float)(scale.z * namedScale.z));

            Vector3f position = attribute.getPosition();
            // Example: position (10,0,0) and asset scale (2,1,1) with a named point (0,5,0) give
            // insertion point (20,5,0).
            blockInsertionPoint.x = (float) (position.x * scale.x);
            blockInsertionPoint.y = (float) (position.y * scale.y);
            blockInsertionPoint.z = (float) (position.z * scale.z);

            String illustratorPositionName = attribute.getNamedPosition();
            if (illustratorPositionName != null)
            {
                Point3f illustratorPosition = getNamedPointLocal(illustratorPositionName);
                // Adding a named point gives the field a new Point3f object instead of changing
                // the old one in place.
                if (illustratorPosition != null)
                blockInsertionPoint = new Point3f(blockInsertionPoint.x + illustratorPosition.x, blockInsertionPoint.y + illustratorPosition.y, blockInsertionPoint.z + illustratorPosition.z);
            }

            Vector3f rotationVector = attribute.getRotation();
            blockRotation.set(rotationVector);

            String illustratorRotationName = attribute.getNamedRotation();
            if (illustratorRotationName != null)
            {
                Vector3f illustratorRotation = getNamedRotationLocal(illustratorRotationName);
                if (illustratorRotation != null)
                {
                    blockRotation = new Point3f(blockRotation.x + illustratorRotation.x, blockRotation.y + illustratorRotation.y, blockRotation.z + illustratorRotation.z);
                }
            }
        }
    }

    /**
     * Reads position, scale and rotation from the attribute; the insertion point is the world
     * geometric center, or the world image of the local origin when missing, plus the position,
     * and scale and rotation are copied as given. Errors are printed and can leave the fields
     * partly set.
     */
    protected void calculateCADElevationTransfromFromAttribute(String attributeName)
    {
        TransformAttribute attribute = (TransformAttribute) getAttributeObject(attributeName);
        if(attribute != null)
        {
            try
            {
                Vector3f tempPosition = attribute.getPosition();
                Vector3f tempScale = attribute.getScale();
                Vector3f tempRotation = attribute.getRotation();

                elevationBlockInsertionPoint = getGeometricCenterPointWorld();
                if(elevationBlockInsertionPoint == null)
                {
                    if(this instanceof TransformableEntity)
                    {
                        Point3f tempVector = new Point3f();
                        elevationBlockInsertionPoint = new Point3f();
                        transformPointLocalToWorld(tempVector, elevationBlockInsertionPoint);
                    }
                    else
                    {
                        logger.trace("Entity not transformable! Can't calculate CADElevationTransform for: " + this);
                    }
                }
                elevationBlockInsertionPoint.add(tempPosition);
                elevationBlockScale.set(tempScale);
                elevationBlockRotation.set(tempRotation);
            }
            catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(TransformableEntity.java,4523)["+e.getClass()+"]: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Named scale times asset scale per axis, e.g. (2,1,1) times (1,3,1) gives (2,3,1).
     */
    protected Vector3d getScaleFromAttribute(TransformAttribute attribute)
    {
         Vector3d namedScale = Ice2DUtilities.getNamedScaleFromAttribute(attribute, this);
         Vector3d scale = Ice2DUtilities.getAssetScaleFromAttribute(attribute);
         namedScale.x *= scale.x;
         namedScale.y *= scale.y;
         namedScale.z *= scale.z;
        return namedScale;
    }
    
    
    public IceBranchGroup getIceBranch() {
        return iceBranch;
    }



    /**
     * Height and thickness both read the Z dimension, width the X dimension and depth the Y
     * dimension.
     */
    public float getHeight()
    {
        return getZDimension();
    }

    public float getWidth()
    {
        return getXDimension();
    }

    public float getTransformDepth()
    {
        return getYDimension();
    }

    public float getThickness()
    {
        return getZDimension();
    }

    /**
     * Length plus the first non-zero allowance from the feature adapters; with none, just the
     * length.
     */
    public float getCutLength()
    {
        float adapterReturn = 0;
        for(IceCoreFeatureAdapter adapter: PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            adapterReturn = adapter.getCutLength(this);
            if(adapterReturn != 0)
            {
                break;
            }
        }
        return getLength() + adapterReturn;
    }

    /**
     * Width plus the first non-zero width allowance from the feature adapters.
     */
    public float getCutWidth()
    {
        float adapterReturn = 0;
        for(IceCoreFeatureAdapter adapter: PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            adapterReturn = adapter.getCutWidth(this);
            if(adapterReturn != 0)
            {
                break;
            }
        }
        return getWidth() + adapterReturn;
    }

    public String getStringWidth()
    {
        return "" + MeasurementUtility.parseUnitToString(getWidth(), 0);
    }

    public String getStringThickness()
    {
        return "" + MeasurementUtility.parseUnitToString(getThickness(), 0);
    }

    public String getStringHeight()
    {
        return "" + MeasurementUtility.parseUnitToString(getHeight(), 0);
    }

    public String getStringLength()
    {
        return "" + MeasurementUtility.parseUnitToString(getLength(), 0);
    }

    public String getStringDepth()
    {
        return "" + MeasurementUtility.parseUnitToString(getTransformDepth(), 0);
    }

    public String getStringRotation()
    {
        return "" + MeasurementUtility.parseUnitToString(getRotationWorldSpace(), 0);
    }

    public String getStringCutLength()
    {
        return "" + MeasurementUtility.parseUnitToString(getCutLength(), 0);
    }

    public String getStringCutWidth()
    {
        return "" + MeasurementUtility.parseUnitToString(getCutWidth(), 0);
    }

    /**
     * Adds dimension and asset path tags after the base class tags; a missing path attribute shows
     * up as the text 'null' in the joined value.
     */
    public void getQuoteXML(StringBuffer sb, int localizationLevel, int maxLocalizationLevel)
    {
        super.getQuoteXML(sb, localizationLevel, maxLocalizationLevel);
        addXMLTag(sb, "Length", getStringLength());
        addXMLTag(sb, "Height", getStringHeight());
        addXMLTag(sb, "Width", getStringWidth());
        addXMLTag(sb, "Thickness", getStringThickness());
        addXMLTag(sb, "Depth", "" + getStringDepth());
        addXMLTag(sb, "Rotation", "" + getStringRotation());
        addXMLTag(sb, "Cut_Length", getStringCutLength());
        addXMLTag(sb, "Cut_Width", getStringCutWidth());

        addXMLTag(sb, "xDimension", "" + MeasurementUtility.parseUnitToString(getXDimension(), 0));
        addXMLTag(sb, "yDimension", "" + MeasurementUtility.parseUnitToString(getYDimension(), 0));
        addXMLTag(sb, "zDimension", "" + MeasurementUtility.parseUnitToString(getZDimension(), 0));
        addXMLTag(sb, "ASE", getAttributeValueAsString("ASE_Path") + getAttributeValueAsString("ASE_File"));
        addXMLTag(sb, "CAD", getAttributeValueAsString("CAD_Path") + getAttributeValueAsString("CAD_File"));
        addXMLTag(sb, "SVG", getAttributeValueAsString("SVG_Path") + getAttributeValueAsString("SVG_File"));
    }

    public BoundingCube getBoundingCube()
    {
        return boundingCube;
    }

    /**
     * Centred on the local geometric center, or the origin when missing. Example: center (5,5,5)
     * with dimensions 10, 4 and 2 gives (0,3,4) to (10,7,6).
     */
    public void calculateBoundingCube()
    {
        Point3f localCenterPoint = getGeometricCenterPointLocal();
        if(localCenterPoint == null)
        {
            localCenterPoint = new Point3f();
        }
        float minX = localCenterPoint.x - (getXDimension() * 0.5f);
        float minY = localCenterPoint.y - (getYDimension() * 0.5f);
        float minZ = localCenterPoint.z - (getZDimension() * 0.5f);
        float maxX = localCenterPoint.x + (getXDimension() * 0.5f);
        float maxY = localCenterPoint.y + (getYDimension() * 0.5f);
        float maxZ = localCenterPoint.z + (getZDimension() * 0.5f);
        boundingCube.set(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public Switch get3DDebugSwitch() {
        return debugSwitch;
    }

    public Matrix4f getEntitySVGPlanTransformMatrix() {
        return entitySVGPlanTransformMatrix;
    }

    public Matrix4f getEntitySVGElevationTransformMatrix() {
        return entitySVGElevationTransformMatrix;
    }

    public Matrix4f getEntityASETransformMatrix()
    {
        return entityASETransformMatrix;
    }

    public Ice2DCubeNode getBoundingCubeNode() {
        return boundingCubeNode;
    }

    /**
     * Local rectangle from the cube's lower corner and its X and Y spans.
     */
    public Shape getElevationSelectionBounds()
    {
        return new Rectangle2D.Float(getBoundingCube().getLower().getX(), getBoundingCube().getLower().getY(), getBoundingCube().getXSpan(), getBoundingCube().getYSpan());
    }

    public Point3f getUpper()
    {
        return MathLibraryConversions.toJavaPoint3f(boundingCube.getUpper());
    }

    public Point3f getLower()
    {
        return MathLibraryConversions.toJavaPoint3f(boundingCube.getLower());
    }

    /**
     * Only the Z component; X and Y rotation are not reflected.
     */
    public float getRotation()
    {
        return rotationVector.getZ();
    }

    /**
     * Returns a copy; getRotationVector() hands out the live undo vector.
     */
    public final Vector3f getRotationVector3f()
    {
        return rotationVector.getCopyVector3f();
    }

    public final Vector3fWithUndo getRotationVector() {
        return rotationVector;
    }

    /**
     * Replaces only Z, keeping X and Y; unlike changeRotation it neither moves the base point nor
     * recalculates.
     */
    public void setRotation(float rotation)
    {
        setRotationVector(rotationVector.getX(),
                          rotationVector.getY(),
                          rotation);
    }


    final public void setRotationVector(Vector3f vector) {
        setRotationVector(vector.x, vector.y, vector.z);
    }



    /**
     * Only stores the values; the matrices follow on the next calculate().
     */
    final public void setRotationVector(float x, float y, float z) {
        rotationVector.set(x,y,z);
    }

    final public float getXScale() { return (float)scaleVector.getX(); }

    final public float getYScale() { return (float)scaleVector.getY(); }

    final public float getZScale() { return (float)scaleVector.getZ(); }

    final public Vector3d getScaleVector3d() { return scaleVector.getCopyVector3d(); }

    final public Vector3dWithUndo getScaleVector() {
        return scaleVector;
    }


    final public void setXScale(float x) {
        setScaleVector(x, (float)scaleVector.getY(), (float)scaleVector.getZ());
    }

    final public void setYScale(float y) {
        setScaleVector((float)scaleVector.getX(), y, (float)scaleVector.getZ());
    }

    final public void setZScale(float z) {
        setScaleVector((float)scaleVector.getX(), (float)scaleVector.getY(), z);
    }

    final public void setScaleVector(Vector3f vector) {
        setScaleVector(vector.x, vector.y, vector.z);
    }

    final public void setScaleVector(Vector3d vector) { setScaleVector((float)vector.x, (float)vector.y, (float)vector.z); }

    /**
     * Only stores the values; the matrices follow on the next calculate().
     */
    final public void setScaleVector(float x, float y, float z) {
        scaleVector.set(x, y, z);
    }

    public Ice2DCubeNode getSelectionCubeNode() {
        return selectionCubeNode;
    }

    /**
     * Location of this entity's local origin in world space.
     */    
    public Point3f getBasePointWorldSpace() {
        // The local origin pushed through the world matrix, which is the matrix's translation
        // part.
        Point3f result = new Point3f(0,0,0);
        getEntWorldSpaceMatrix().transform(result);
        return result;
    }

    /**
     * Rebuilds the parent and world matrices straight away, unlike the rotation and scale setters.
     */
    public void setBasePoint(float x, float y, float z) {
        super.setBasePoint(x, y, z);
        calculateEntityParentSpaceMatrix();
    }

    /**
     * Converts the point from this entity's space to the parent's before storing it; nothing
     * happens without a parent or with a null point.
     */
    @Override
    public void setBasePointLocal(Point3f thePoint) {
        EntityObject parent = getParentEntity();
        if (parent != null && thePoint != null) {
            this.setBasePoint(MathUtilities.convertSpaces(thePoint, this, parent));
        }
    }

    public Vector3f getTranslationVector() {
        return new Vector3f(this.getBasePoint().getX(), this.getBasePoint().getY(), this.getBasePoint().getZ());
    }

    @Override
    public Vector3d getWorldScaleVector() {
        // multiply the scale vectors of all the TransformableEntity ancestors, from the root down to this entity
        Vector3d retScale = new Vector3d(1, 1, 1);

        // Example: grandparent (1,1,1), parent (2,1,1) and this entity (1,3,1) give (2,3,1);
        // non-transformable ancestors add nothing.
        LinkedList<EntityObject> objList = new LinkedList<EntityObject>();
        objList.add(this);
        EntityObject ent = this.getParentEntity();
        while (ent != null) {
            objList.addFirst(ent);
            ent = ent.getParentEntity();
        }

        while (!objList.isEmpty()) {
            ent = objList.removeFirst();
            if (ent instanceof TransformableEntity) {
                Vector3dWithUndo scale = ((TransformableEntity) ent).getScaleVector();
                retScale.set(retScale.x * scale.getX(), retScale.y * scale.getY(), retScale.z * scale.getZ());
            }
        }

        return retScale;
    }

    /** @see TransformableInterface#translateBasePoint(float,float,float, boolean) */
    @Override
    public void translateBasePoint(float transX, float transY, float transZ, boolean preserveLocalPoints) {
        // Adds the delta to the base point, which rebuilds the matrices, then marks the entity
        // modified.
        setBasePoint(this.getBasePoint3f().x + transX, this.getBasePoint3f().y + transY, this.getBasePoint3f().z + transZ);
        this.setModified(true);
    }

    /**
     * Returns the length of this Entity in its width dimension.
     * 
     * @return <tt>float</tt> The length of this Entity in its width dimension.
     */
    @Override
    public final float getXDimension() {
        // Dimensions live in the bounding cube, so changing the cube changes them.
        return boundingCube.getXDimension();
    }

    /** @see TransformableInterface#getYDimension() */
    @Override
    public final float getYDimension() {
        return boundingCube.getYDimension();
    }

    /** @see TransformableInterface#getZDimension() */
    @Override
    public final float getZDimension() {
        return boundingCube.getZDimension();
    }

    public float getTolerance() {
        return 0.00001f;
    }

    /**
     * Returns true when the new value differs from the current one by more than getTolerance();
     * only then is the cube changed and, if not already, the entity marked modified.
     */
    @Override
    public boolean setXDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setXDimension(newDimension, tolerance)) {
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setXDimension(float newDimension, float tolerance) {
        if (!MathUtilities.isSameFloat(getXDimension(), newDimension, tolerance)) {
            boundingCube.setXDimension(newDimension);
            return true;
        }
        return false;
    }

    public boolean setYDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setYDimension(newDimension, tolerance)) {
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setYDimension(float newDimension, float tolerance) {
        if (!MathUtilities.isSameFloat(getYDimension(), newDimension, tolerance)) {
            boundingCube.setYDimension(newDimension);
            return true;
        }
        return false;
    }

    public boolean setZDimension(float newDimension) {
        float tolerance = getTolerance();
        if (setZDimension(newDimension, tolerance)) {
            if (getAspect(IceModificationProvisoryAspect.class).isModified() == false) {
                setModified(true);
            }
            return true;
        }
        return false;
    }

    private boolean setZDimension(float newDimension, float tolerance) {
        if (!MathUtilities.isSameFloat(getZDimension(), newDimension, tolerance)) {
            boundingCube.setZDimension(newDimension);
            return true;
        }
        return false;
    }

    /** @see TransformableInterface#setDimensions(float,float,float) */
    public final void setDimensions(float xDim, float yDim, float zDim) {
        // Each axis marks the entity modified on its own, so one changed axis is enough.
        setXDimension(xDim);
        setYDimension(yDim);
        setZDimension(zDim);
    }

    /**
     * Set the geometric center point.
     * @param geoCenter - a Point3f that represents the geometric center of this EntityObject in local (relative to parent
     * Entity if applicable) coordinates
     */
    @Override
    protected void setGeometricCenterPointLocal(Point3f geoCenter) {
        // Keeps the bounding cube's center in step with the stored point.
        super.setGeometricCenterPointLocal(geoCenter);
        boundingCube.setGeometricCenterPoint(geoCenter);
    }

    public Rectangle2D.Float getLocalBoundingRect() {
        return this.localBoundingRect;
    }

    /**
     * The only shape kept here is the selection highlighter.
     */
    public void calculateShape() {
        this.calculateSelectionHighlighterShape();
    }

    public Ice2DCubeNode getSideBSelectionCubeNode() {
        return null;
    }

    /**
     * Calculates the 2D bounding rectangle around the local geometric center from the X and Y dimensions.
     */
    public void calculateBoundingRect() {

        // Example: center (5,2) with X 10 and Y 4 gives a rectangle at x 0, y 0 with width 10 and
        // height 4.
        Point3f geoCenter = getGeometricCenterPointLocal();
        if (geoCenter == null) {
            geoCenter = new Point3f();
        }

        localBoundingRect.setFrame(geoCenter.x - (getXDimension() / 2), geoCenter.y - (getYDimension() / 2), getXDimension(), getYDimension());
    }

    /**
     * Replaces the rectangle object; the next calculateBoundingRect writes into it.
     */
    public void setLocalBoundingRect(Rectangle2D.Float localBoundingRect) {
        this.localBoundingRect = localBoundingRect;
    }

    /**
     * Returns the Material that this Entity has.
     * @param shape
     *            The shape that has a favorable way of getting the key.
     * @return IceMaterial - if there is one.
     */
    public IceMaterial getIceMaterial(Shape3D shape) {
        // Uses the shape's UV3 signature as the key.
        return getIceMaterial(Utility3D.getUV3FinishSignatureKeyFromShape(shape));
    }

    /**
     * Returns the Material that this Entity has.
     * @param key
     *            The key that is used to query the system.
     * @return IceMaterial - if there is one.
     */
    public IceMaterial getIceMaterial(String key) {
        return getIceMaterial(getFinishRoots(), key);
    }

    /**
     * Returns the Material that this Entity has. Each root is checked itself first and then its child materials, until a
     * material matching the key is found.
     * @param entities
     *            - the roots of the materials.
     * @param key
     *            - string to match with (uv3).
     * @return {@link IceMaterial} - the found material (if it exists)
     */
    public IceMaterial getIceMaterial(List<TypeableEntity> entities, String key) {
        // Tries each root in order: a material root is checked itself first, then its child
        // materials, and the first hit ends the search. A new finish-mapping set is made per root
        // and shared by that root's checks, so mappings gathered from earlier children are also
        // tried for later ones.
        IceMaterial mat = null;
        if (key == null || entities == null) {
            return null;
        }
        for (TypeableEntity ent : entities) {
            // Comparing hash codes means two mappings with equal hash codes count as one entry.
            final SortedSet<FinishMapping> finishMappings = new TreeSet<FinishMapping>(new Comparator<FinishMapping>() {
                public int compare(FinishMapping o1, FinishMapping o2) {
                    return o1.hashCode() - o2.hashCode();
                }
            });
            if (ent instanceof MaterialEntity) {
                mat = getIceMaterial((MaterialEntity) ent, key, finishMappings);
            }
            if (mat == null) {
                for (MaterialEntity mat2d : ent.getChildMaterials(true)) {
                    mat = getIceMaterial(mat2d, key, finishMappings);
                    if (mat != null) {
                        break;// escape from mat2d for loop
                    }
                }
            } else {// the mat was found on ent itself, need to set the tint color
                // A material found on the root itself gets the root's tint colour.
                mat.setTintColor(getTintColorForMaterial((MaterialEntity) ent));
            }
            if (mat != null) {// found the material of interest
                break;// escape from list of roots
            }
        }
        return mat;
    }

    /**
     * <p>
     * This method checks if the material passed in has a match key for the passed in <code>key</code> string and returns the
     * material if it does have a match, <tt>null</tt> otherwise.
     * </p>
     * @param finishMappings
     *            The finish mappings
     * @param key
     *            the key to match up with the materials
     * @param mat2d
     *            the material to retrieve the IceMaterial from
     * @return IceMaterial if there is a material and the material matched the key, <tt>null</tt> otherwise
     */
    public IceMaterial getIceMaterial(MaterialEntity mat2d, String key, SortedSet<FinishMapping> finishMappings) {
        // A finish-mapping match returns the entity's own material, tinted; otherwise a direct UV3
        // ID match moves on to the leaf search in checkFinishMapping(String, MaterialEntity).
        IceMaterial mat = null;
        MaterialEntity resultWithFin = checkFinishMapping(finishMappings, key, mat2d);// try to extract the
                                                                                      // finish mapping
                                                                                      // information from
                                                                                      // the possible
                                                                                      // options...
        if (resultWithFin != null) {// has finish mapping match
            mat = resultWithFin.getMaterial();
            if (mat != null) {// there is a material to work with
                mat.setTintColor(getTintColorForMaterial(resultWithFin));
            }
        } else if (mat2d.matchesIDFromUV3(key)) {
            mat = checkFinishMapping(key, mat2d);// we found what we
                                                 // were originally
                                                 // looking for.
        }
        return mat;
    }

    /**
     * Returns the {@link IceMaterial} of the {@link MaterialEntity} it was initiated on. If that material is
     * <tt>null</tt>, this will return the material of the first leaf material that has one.
     * @param key
     *            The UV3 key to match the material that we are looking for.
     * @param mat2d
     *            The {@link MaterialEntity} that has the {@link IceMaterial} that we are looking for.
     * @return {@link IceMaterial} The found material to check for.
     */
    public IceMaterial checkFinishMapping(String key, MaterialEntity mat2d) {
        // Own material first; if null, the first leaf with a material, tinted by that leaf. key is
        // not read.
        IceMaterial mat = mat2d.getMaterial();
        if (mat == null) {// test the children's material
            List<MaterialEntity> leaves = mat2d.getLeafMaterials();
            if (leaves != null) {
                for (MaterialEntity mat2dLeaf : leaves) {
                    mat = mat2dLeaf.getMaterial();
                    if (mat != null) {// the child had the material
                        mat.setTintColor(getTintColorForMaterial(mat2dLeaf));
                        break;
                    }
                }
            }
        } else {
            mat.setTintColor(getTintColorForMaterial(mat2d));// has material in
                                                             // itself
        }
        return mat;
    }

    /**
     * Returns the apparent color of the MaterialEntity, based on what kind of color and MaterialEntity it is.
     * @param me
     *            the Material Entity being queried.
     * @return The color as it should appear on the material.
     */
    public Colorf getTintColorForMaterial(MaterialEntity me) {
        // Custom materials, by class or by 'Custom' or 'custom' in the option description, use
        // their own colour string; others get the colour of the custom tint material found for
        // them, or null when there is none.
        Colorf retColor = null;
        String color = me.getColor();
        if (color != null) {
            if ((me instanceof CustomMaterialAreaEntity) || (me.getCurrentOption().getDescription().indexOf("Custom") != -1) || (me.getCurrentOption().getDescription().indexOf("custom") != -1)) { // a custom material uses its own color
                return ConversionUtilities.stringToColor3f(color);
            }
        }
        MaterialEntity custom = TextureUtilities.getCustomTintMaterial(me);
        if (custom != null) {
            retColor = ConversionUtilities.stringToColor3f(custom.getColor());
        }
        return retColor;
    }

    /**
     * <p>
     * This method re-maps the given key through the finish mappings of the possible options and checks it against the
     * material.
     * </p>
     * @param finishMappings
     *            the finish mappings to compare the key to
     * @param key
     *            The key must be non-null; it is matched against the ASE pattern of each finish mapping.
     * @param mat2d
     *            the material to retrieve a match key from.
     * @return MaterialEntity - mat2d if its match key matches the (re-mapped) key passed in, <tt>null</tt> otherwise
     */
    public MaterialEntity checkFinishMapping(SortedSet<FinishMapping> finishMappings, String key, MaterialEntity mat2d) {
        // Adds every possible option's finish mappings to the shared set, then for each mapping
        // uses the mapping's ASE value as a regular expression against the key; on a match the
        // mapping's finish name replaces the key. The entity is returned at the first key its UV3
        // ID accepts.
        MaterialEntity retEntity = null;
        for (OptionObject opt : mat2d.getPossibleOptions()) {
            finishMappings.addAll(opt.getFinishMapping());
        }
        if (finishMappings.size() > 0) {
            for (FinishMapping fm : finishMappings) {
                // Example: key 'Wood_UV3' with ASE pattern 'Wood.*' and finish 'Oak' tests 'Oak';
                // a key that does not match is tested as it is. An invalid pattern throws
                // PatternSyntaxException.
                String tryKey = key;// will be the same if
                                    // the finish mapping
                                    // does not match
                if (tryKey.matches(fm.getAse())) {// the ASE is used as a pattern
                    tryKey = fm.getFinish();// this is what
                                            // we want to
                                            // query the
                                            // Mat for...
                }
                if (mat2d.matchesIDFromUV3(tryKey)) {// potential
                                                     // match
                    retEntity = mat2d;// needed for color
                    break;// we found a match escape from the loop over all of
                          // the finish mappings.
                }
            }
        }
        return retEntity;
    }

    public boolean hasSideB() {
        return false;
    }

    /**
     * Material usage maps length to Z, width to X and height to Y.
     */
    @Override
    public float getMaterialLengthUsage() {
        return this.getZDimension();
    }

    @Override
    public float getMaterialWidthUsage(MaterialAreaEntity parentContext) {
        // If this is in the context of a parent, it should return the local width. Not necessarily the world width.
        return this.getXDimension();
    }

    @Override
    public float getMaterialHeightUsage(MaterialAreaEntity areaContext) {
        // If this is in the context of a parent, it should return the local Height in the context of the parent, not the world
        // height.
        return this.getYDimension();
    }

    @Override
    public float getLengthForMaterialUsage() {
        return this.getMaterialLengthUsage();
    }

    @Override
    public float getWidthForMaterialUsage() {
        return this.getXDimension();
    }

    /**
     * return true if same XDimension, YDimension and ZDimension values
     * @param et the entity to compare with
     * @return true if all three dimensions are the same within the tolerance
     */
    @Override
    protected boolean dimensionCompare(TypeableEntity et) {
    	// All three dimensions must agree within 0.025; a non-transformable entity never matches.
    	boolean changeMe = false;
        final float tolerance = 0.025f;

        if (et instanceof TransformableEntity) {
            TransformableEntity transform = (TransformableEntity) et;
            changeMe = MathUtilities.isSameFloat(this.getXDimension(), transform.getXDimension(), tolerance) && MathUtilities.isSameFloat(this.getYDimension(), transform.getYDimension(), tolerance) && MathUtilities.isSameFloat(this.getZDimension(), transform.getZDimension(), tolerance);
        }
        return changeMe; 
    }

    @Override
    public void getExtremePoints(float[] extremes) {
        // World extremes of this entity's cube, then the children's.
        boundingCube.getExtremePoints(extremes, this.getEntWorldSpaceMatrix());
        getExtremePointsChildren(extremes);
    }

    @Override
    public void handleSelect(boolean extend, boolean requestFocus, boolean immediateRedraw){
        handleScrollOverlappingSelect(extend, requestFocus);
    }

    /**
     * specialized select handling for scrolling the selection among an set of overlapping entities
     * 
     * @param extend
     * @param requestFocus
     */
    public void handleScrollOverlappingSelect(boolean extend, boolean requestFocus) {
        // When other live entities overlap, builds selection groups from each entity's own groups
        // with duplicates filtered, adds automatic groups for the rest, sorts them and lets scroll
        // selection choose; with no overlaps plain selection runs without immediate redraw.
        Solution solution = this.getSolution();
        if (solution != null) {
            Collection<Selectable> overlappingEntities = this.getOverlappingNonSuppressedEntities();
            if ((overlappingEntities != null) && (overlappingEntities.size() > 0)) {
                SelectionGroup[] overallGroups = new SelectionGroup[0]; //ideally the collection of ETs should be a TreeSet with custom Comparator to sort by UUID
                Vector<SelectionGroup[]> vecOfgroupsArrayPerEntity = new Vector<SelectionGroup[]>();
                for (Selectable ent : overlappingEntities) {
                    SelectionGroup[] entGroups = ent.createOwnSelectionGroups();
                    entGroups = SelectionGroup.filterDuplicates(overallGroups, entGroups);
                    overallGroups = SelectionGroup.mergeArrays(overallGroups, entGroups);
                    vecOfgroupsArrayPerEntity.add(entGroups);
                }
                // now add more entries covering the case of groups that don't yet exist
                for (SelectionGroup group : SelectionGroup.createGroupsWithNoDuplicateEntities("AutoGeneratedGroups", overlappingEntities, overallGroups)) {
                    vecOfgroupsArrayPerEntity.add(new SelectionGroup[] { group });
                }
                SelectionGroup[] sortedGroups = SelectionGroup.sortGroups(overlappingEntities, vecOfgroupsArrayPerEntity);
                SelectionUtilities.scrollSelect(solution, null, extend, sortedGroups);
            } else {
                super.handleSelect(extend, requestFocus, false);
            }
        }
    }

    /**
     * get all the overlapping live entities from the solution (uses @see Solution.getOverLappingEntities())
     * 
     * @return the overlapping entities that are not suppressed or invalid
     */
    protected Collection<Selectable> getOverlappingNonSuppressedEntities() {
        // Keeps only overlapping entities that are neither suppressed nor invalid; empty without a
        // solution.
        Collection<Selectable> nonSuppressedEntities = new Vector<Selectable>();
        Solution solution = this.getSolution();
        if (solution != null) {
            Vector<Selectable> overlappingEntities = solution.getOverLappingEntities();
            if ((overlappingEntities != null) && (overlappingEntities.size() > 0)) {
                //check if they are suppressed first before adding them to nonSuppressedEntities
                for (Selectable sel : overlappingEntities) {
                    if (sel.isSuppressedOrInvalid() == false) {
                        nonSuppressedEntities.add(sel);
                    }
                }
            }
        }
        return nonSuppressedEntities;
    }

    /**
     * a default implementation that returns a 0 length array, so that no groups are created for this entity alone.
     * 
     * @return an empty array
     */
    @Override
    public SelectionGroup[] createOwnSelectionGroups() {
        // Empty, so this entity forms no selection group on its own.
        return new SelectionGroup[0];
    }

    /**
     * is it a quasi isSuppressed through suppression of an ancestor?
     * 
     * @return the suppression state of the nearest TransformableTriggerUser ancestor, false if there is none
     */
    @Override
    public boolean isSuppressedOrInvalid() {
        // Walks up to the nearest TransformableTriggerUser ancestor and returns its state, or
        // false when there is none. Ancestor access is requested for the walk and released in
        // finally.
        boolean isSuppressed = false;// if it has no ancestor-path
                                     // suppression then it must be live
        SolveAspectUtilities.requestConcurrentRootAncestorAccess();
        try {
            EntityObject parent = this.getParentEntity();
            while (parent != null) {// search through ancestors
                if (parent instanceof TransformableTriggerUser) {
                    isSuppressed = ((TransformableTriggerUser) parent).isSuppressedOrInvalid();// nearest ancestor
                                                                                               // suppression
                                                                                               // cascades to children
                    break;
                }
                parent = parent.getParentEntity();
            }
        } finally {
            SolveAspectUtilities.releaseAncestorAccess();
        }
        return isSuppressed;
    }

    /**
     * Returns true if this object is capable of rendering 3D auto-LOD.
     */
    public boolean use3DLOD() {
        // Follows the global auto-LOD switch.
        return IceBoxApp.USE_AUTO_LOD;
    }

    public boolean use2DLOD() {
        return true;
    }

    public boolean show2DLODBounds() {
        return true;
    }

    /**
     * Override this method so that we index based on
     * 'this' not its children.
     */
    @Override
    public void addToPickedArray(Solution activeSolution, Ray pickRay, Point3f rayEntBased) {
        // Picks this entity itself rather than its children.
        activeSolution.addPickEntity(this);
    }

    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();
    }

    public int getSuperNumber() {
        return 1;
    }

    /**
     * -1 when DimensionLineOffset is missing.
     */
    public float getDimLabelDistance() {

        FloatAttribute dimDistancerAtt = (FloatAttribute) getAttributeObject("DimensionLineOffset");

        if (containsAttributeKey("DimensionLineOffset")) {
            return dimDistancerAtt.getCurrentValue();
        }

        return -1f;
    }

    public int getCadColor() {
        return 0;
    }

    /* 
     * calculating post process values for report
    */
    @Override
    protected void populateCompareNodeWithExtraValues(Class contextClass, CompareNode node) {
		// Adds Width and Height values for report comparison when the context class allows extras:
		// a matching process rule formats the value, otherwise the dimension is floored to a
		// manufacturing dimension with the bucket tolerance. A failure to read the allow flag is
		// logged and treated as not allowed.
		boolean allowToAddExtraValues = false;
		try {
			allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(contextClass);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(TransformableEntity.java,5676)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("TransformableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + contextClass);
			e.printStackTrace();
		}

		if (allowToAddExtraValues) {
			CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(contextClass, this);

			// width
			IceCompareNodeValueProcessRule columnRule = CompareNodeUtilities.findRule("Width", context);
			if (columnRule != null) {
				node.addCompareValue("Width", columnRule.getProcessor().processValue(this.getWidth(), context));
			} else {
				 float toleranceToUse = getToleranceForBucketCompare();
				 float flooredVal = ValidationUtilities.getManufacturingDimension(this.getWidth(), toleranceToUse);
				node.addCompareValue("Width", flooredVal);
			}
			  
			// height
			IceCompareNodeValueProcessRule columnRuleH = CompareNodeUtilities.findRule("Height", context);
			if (columnRuleH != null) {
				node.addCompareValue("Height", columnRuleH.getProcessor().processValue(this.getHeight(), context));
			} else {
  			    float toleranceToUse = getToleranceForBucketCompare();
			    final float heightFlooredVal = ValidationUtilities.getManufacturingDimension(this.getHeight(), toleranceToUse);
				node.addCompareValue("Height", heightFlooredVal);
			}
			
		}

		super.populateCompareNodeWithExtraValues(contextClass, node);
	}
    
    /**
	 * Returns the tolerance for the bucket compare: the first value given by a feature adapter, otherwise the nearest
	 * rounding value for reports
	 * @return the tolerance
	 */
		public float getToleranceForBucketCompare() {
			// Starts from the report rounding and lets the first adapter giving a non-null
			// tolerance replace it.
			float nearestMMRoundingForReports = getNearestMMRoundingForReports();
			
			// the first feature adapter that gives a value wins
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
				Float toleranceToUse = featureAdapter.getToleranceForBucketCompare(this);
				if (toleranceToUse != null) {
					nearestMMRoundingForReports = toleranceToUse;
					break;
				}
		        
			}

			
			return nearestMMRoundingForReports;
		}

 
		/**
		 * 1 unless an adapter returns something other than 1; the first such value wins.
		 */
		public float getNearestMMRoundingForReports() {
			float nearestMMRoundingForReports = 1;
		
			
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
	        	nearestMMRoundingForReports = featureAdapter.getNearestMMRoundingForReports(this);
	        	if ( nearestMMRoundingForReports != 1)
	        		break;
			}
			
			return nearestMMRoundingForReports;
		}
		
		/**
		 * Same rule as getNearestMMRoundingForReports, using the adapters' cut-length rounding.
		 */
		public float getNearestMMRoundingForReportsCutlength() {
			float nearestMMRoundingForReports = 1;
		
			
			for ( IceCoreFeatureAdapter featureAdapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
				
	        	nearestMMRoundingForReports = featureAdapter.getNearestMMRoundingForReportsCutLength(this);
	        	if ( nearestMMRoundingForReports != 1)
	        		break;
			}
			
			return nearestMMRoundingForReports;
		}
	    
		 

    /**
    * calculating post process values for report
    */
    @Override
    protected boolean compareExtraValues(Class contextClass, CompareNode node) {
        // Width and Height must also match the node when extras are allowed; the result turns
        // false once any check fails.
        boolean retVal = super.compareExtraValues(contextClass, node);

        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(contextClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,5719)[" + e.getClass() + "]: " + e.getMessage());
            logger.error("TransformableEntity[compareExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + contextClass);
            e.printStackTrace();
        }

        if (allowToAddExtraValues) {
            CompareNodeValueProcessContext context = new CompareNodeValueProcessContext(contextClass, this);

            // width
            retVal = retVal && CompareNodeUtilities.isValueEqualInNode("Width", Float.valueOf(this.getWidth()), node, context); 
            // height  
            retVal = retVal && CompareNodeUtilities.isValueEqualInNode("Height", Float.valueOf(this.getHeight()), node, context);  
			
        }

        return retVal;
    }

 
	/**
	 * True unless a matching layer node exists and reports the layer hidden.
	 */
	public boolean isLayerVisible3D(String layerName) {
		boolean retVal = true;
		Solution solution = this.getSolution();
		if (solution != null) {
			Ice2DRootNode rootNode = solution.get2DNode();
			if (rootNode != null) {
				Ice2DLayerNode layerNode = rootNode.getLayerNode(layerName);
				if (layerName != null && layerNode != null) {
					retVal = layerNode.isVisible3D();
				}
			}
		}
		return retVal;

	}
    
    /**
     * tells whether the entity is in current View port or not
     * 
     * @param cameraView
     * @return true -- if in View, false -- if not in View
     */
    @Override
    public boolean isInView(Rectangle2D.Float cameraView) { 

       // check the world bounds against the view in X and Y
       Point3f lWPoint = this.getBoundingCube().getLowerWithTransform(this.getEntWorldSpaceMatrix());
     
       Point3f uWPoint = this.getBoundingCube().getUpperWithTransform(this.getEntWorldSpaceMatrix());

       // Overlap test on X and Y: each axis passes when either world corner lies past the view's
       // near edge and either lies before its far edge. Example: view x from 0 to 100 with corners
       // at x -20 and 30 passes; corners at -50 and -10 fail.
       return (lWPoint.x > cameraView.x || uWPoint.x > cameraView.x) && 
              (lWPoint.x < cameraView.x + cameraView.width || uWPoint.x < cameraView.x + cameraView.width) &&
              (lWPoint.y < cameraView.y + cameraView.height || uWPoint.y < cameraView.y + cameraView.height) && 
              (lWPoint.y > cameraView.y || uWPoint.y > cameraView.y);
    } 
    
    /**
     * never reports this entity as too small
     * 
     * @return always false
     */
    @Override
    public boolean isTooSmall(Transform3D ent2MonitorMatrix) {
        // Never too small, so the entity is always drawn.
        return false;
    }

    /**
     * Selects this entity if it was modified, then lets the base class continue down the tree.
     */
    @Override
    public void setWasModifiedEntitiesSelected() {
        if (this.wasModified) {           
            this.setSelected(true);
        }
        super.setWasModifiedEntitiesSelected();

    }

    @Override
    public void setModifiedEntitiesSelected() {
        if (this.isModified()) {
            this.setSelected(true);
        }
        super.setModifiedEntitiesSelected();
    }

    /**
     * Returns the bounding cube transformed by the world matrix.
     */
    public BoundingCube getWorldBoundingCube() {
        return this.boundingCube.getBoundingCubeWithTransform(this.getEntWorldSpaceMatrix());
    }
    
    /**
     * Recalculates the space of this entity before recalculating the space of its children.
     */
    @Override
    public void calculateSpaceIncludeChildren() {
        // Own local space and parent matrix first, since the children's world matrices are built
        // on this entity's.
        this.calculateSpace();
        super.calculateSpaceIncludeChildren();
    }

    /**
     * Recalculates the local space and the entity parent space matrix.
     */
    private void calculateSpace() {
        this.calculateLocalSpace();
        this.calculateEntityParentSpaceMatrix();
    }
    
    @Override
    public boolean contributeGeomCenter() {
        return true;
    }

    
    /**
     * Trace-level dump of center, dimensions and rotations after the base class's details.
     */
    @Override
    public void printDebugInfo() {
        super.printDebugInfo();
        logger.trace("\tGeoCenter Local: " + this.getGeometricCenterPointLocal());
        logger.trace("\tGeoCenter World: " + this.getGeometricCenterPointWorld());
        logger.trace("\tDimensions:");
        logger.trace("\t\tXDimension: " + this.getXDimension());
        logger.trace("\t\tYDimension: " + this.getYDimension());
        logger.trace("\t\tZDimension: " + this.getZDimension());
        logger.trace("\t Rotation: " + this.getRotation());
        logger.trace("\tWorld Rotation: " + this.getRotationWorldSpace());
    }

    public float getElevationOffset() {
        return 0;
    }

    @Override
	public float getCadWorldRotation() {
		return this.getRotationWorldSpace();
	}
	
	/**
	 * Draws the CAD plan: delegates first, then the debug asset context when dirty, then one block
	 * reference kept in blockRefNode. The reference is created and scheduled with action 0,
	 * updated in place and scheduled with 2, or scheduled with 1 and dropped when CAD drawing
	 * stops. Warnings, children and the auto dimension follow.
	 */
	@Override
	public void drawCad(final ICadTreeNode node, final int elevationID) {
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.drawCad(node, elevationID);
			}
		}
		
		if (isDirty(elevationID)) {
			setNotDirty(elevationID);
			if (this.debugAssetContext != null) {
				this.debugAssetContext.drawCad(node, elevationID);
			}
		}
		if (isCadPaintable() && drawCAD() && shouldDrawCadPlan()) {
			final ICadLayerTreeNode layerNode = getMyCadLayerNode(node);
			// The block's insertion point is moved from local to world space; its rotation is the
			// world rotation plus the block's Y rotation.
			final Point3f position = convertPointToWorldSpace(this.blockInsertionPoint);
			if (this.blockRefNode == null) {
				this.blockRefNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
						position, this.getCadWorldRotation() + this.blockRotation.y, this.blockScale.x, this.blockScale.y,
						this.blockScale.z);
				this.blockRefNode.setScheduledAction(0);
				layerNode.addChild(this.blockRefNode);
			} else {
				// Block name and file are refreshed only after an option change; position,
				// rotation and scale every time.
				if (this.optionChangedCadFlag) {
					this.blockRefNode.setBlockName(get2DCadBlockFileName());
					this.blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());
				}
				this.blockRefNode.setInsertionPoint(position);
				this.blockRefNode.setRotation(this.getCadWorldRotation() + this.blockRotation.y);
				this.blockRefNode.setXScale(this.blockScale.x);
				this.blockRefNode.setYScale(this.blockScale.y);
				this.blockRefNode.setZScale(this.blockScale.z);
				this.blockRefNode.setScheduledAction(2);
			}
		} else if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(1);
			this.blockRefNode = null;
		}
		drawCadWarning(node);
		if (shouldDrawCadPlan()) {
			drawChildrenCad(node, elevationID);
		}
		if (this.iceDimension != null) {
			final ICadLayerTreeNode dimensionLayerNode = ((ICadRootNode) node)
					.getLayerNodeByLayerName("ICE Dimensions");
			if (dimensionLayerNode != null) {
				this.iceDimension.drawCad(dimensionLayerNode, elevationID, this);
			}
		}
	}
	
	/**
	 * Draws this entity into a proxy's block in the proxy's space. A single existing block
	 * reference is updated; any other existing set is scheduled with action 1 and, if paintable,
	 * one new reference is made and recorded against the proxy in blockChildrenNodeList.
	 */
	@Override
	public void drawCadForProxyEntity(final EntityProxy proxy, final ICadBlockNode node, final int elevationID,
			final SolutionSetting solutionSetting) {
		if (drawCAD()) {
			final java.util.List<ICadTreeNode> nodeList = node.getNodesForEntity(this);
			final EntityObject p = proxy;
			final float rotation = getCADRotationForProxyEntity(p);
			final Point3f position = convertPointToWorldSpace(this.blockInsertionPoint);
			// A non-transformable proxy is treated as a pure translation to its world base point.
			Matrix4f worldSpaceMatrix;
			if (p instanceof TransformableEntity) {
				worldSpaceMatrix = ((TransformableEntity) p).getEntWorldSpaceMatrix();
			} else {
				worldSpaceMatrix = new Matrix4f();
				worldSpaceMatrix.setIdentity();
				final Point3f point = p.getBasePointWorldSpace();
				worldSpaceMatrix.setTranslation(new Vector3f(point.x, point.y, point.z));
			}
			// Converts the world insertion point into the proxy's space.
			final Point3f pwithOffsets = MathUtilities.convertSpaces(position, worldSpaceMatrix);
			if (nodeList.size() == 1 && nodeList.get(0) instanceof ICadBlockRefNode) {
				final ICadBlockRefNode blockRef = (ICadBlockRefNode) nodeList.get(0);
				blockRef.setInsertionPoint(pwithOffsets);
				blockRef.setRotation(rotation);
				blockRef.setXScale(this.blockScale.x);
				blockRef.setYScale(this.blockScale.y);
				blockRef.setZScale(this.blockScale.z);
				if (this.optionChangedCadFlag) {
					blockRef.setBlockName(get2DCadBlockFileName());
					blockRef.setBlockPathFileName(get2DCadBlockPathAndFile());
				}
				blockRef.setScheduledAction(2);
			} else {
				if (nodeList.size() > 0) {
					for (int i = 0; i < nodeList.size(); i++) {
						nodeList.get(i).setScheduledAction(1);
					}
				}
				if (isCadPaintable()) {
					final ICadBlockRefNode blockRef = new ICadBlockRefNode(this, get2DCadBlockFileName(),
							get2DCadBlockPathAndFile(), pwithOffsets, rotation, this.blockScale.x, this.blockScale.y,
							this.blockScale.z);
					blockRef.setScheduledAction(0);
					node.addChild(blockRef);
					addBlockChild(proxy, blockRef);
				}
			}
		}
		super.drawCadForProxyEntity(proxy, node, elevationID, solutionSetting);
	}
	
	/**
	 * IceCad form of the proxy draw: a block reference is placed in the block definition at the
	 * proxy-relative position, rotation and scale, using an external reference block when the
	 * container has none cached.
	 */
	@Override
	public void drawIceCadForProxyEntityDotNet(final IceCadNodeContainer container, final TransformableEntity caller,
			final IceCadCompositeBlock blockDefinition, final int elevationID, final SolutionSetting solutionSetting) {
		if (drawCAD()) {
			final EntityObject p = caller;
			final float rotation = getCADRotationForProxyEntity(p);
			final Point3f position = getCADInsertionPointForProxyEntity(p);
			final Point3f scaleizes = getCADScaleForProxyEntity();
			if (isCadPaintable()) {
				IceCadBlock definition = getBlockForProxyEntity(container);
				if (definition == null) {
					definition = new IceCadXRefBlock(container, get2DCadBlockPathAndFile());
				}
				new IceCadBlockRefNode(container, blockDefinition, definition, position, rotation, scaleizes.x,
						scaleizes.y, scaleizes.z);
			}
		}
		
		super.drawIceCadForProxyEntityDotNet(container, caller, blockDefinition, elevationID, solutionSetting);
	}
	
	public IceCadBlock getBlockForProxyEntity(final IceCadNodeContainer container) {
		return container.getBlock(get2DCadBlockPathAndFile());
	}
	
	public Point3f getCADScaleForProxyEntity() {
		return getIceCadScale();
	}
	
	/**
	 * A non-transformable proxy counts as a pure translation to its world base point.
	 */
	public Point3f getCADInsertionPointForProxyEntity(final EntityObject p) {
		final Point3f position = getIceCadPosition();
		Matrix4f worldSpaceMatrix = null;
		if (p instanceof TransformableEntity) {
			worldSpaceMatrix = ((TransformableEntity) p).getEntWorldSpaceMatrix();
		} else {
			worldSpaceMatrix = new Matrix4f();
			worldSpaceMatrix.setIdentity();
			final Point3f point = p.getBasePointWorldSpace();
			worldSpaceMatrix.setTranslation(new Vector3f(point.x, point.y, point.z));
		}
		return MathUtilities.convertSpaces(position, worldSpaceMatrix);
	}
	
	/**
	 * Relative rotation: own world rotation minus the proxy's, plus the block's Y rotation; a
	 * non-transformable proxy counts as 0. Example: 1.2 own, 0.5 proxy and 0.1 block give 0.8.
	 */
	public float getCADRotationForProxyEntity(final EntityObject e) {
		final float rotation = getCadWorldRotation();
		float entRotation = 0F;
		if (e instanceof TransformableEntity) {
			final TransformableEntity transformableES = (TransformableEntity) e;
			entRotation = transformableES.getRotationWorldSpace();
		}
		return rotation - entRotation + this.blockRotation.y;
	}
	
	/**
	 * Keeps one warning block at scale 0.035 in 'ICE Notifications' with the warning IDs as text 7
	 * units below it. Its position is the local warning matrix applied to the origin and then the
	 * world matrix. When no warning should show, both nodes are scheduled with action 1 and
	 * dropped.
	 */
	public void drawCadWarning(final ICadTreeNode nodeToDrawInto) {
		if (hasVisibleWarning() && shouldDrawPlanWarning()) {
			final String path = IceFileUtilities.getCurrentPath() + getAlertDWGPath();
			final String blockName = getAlertDWGBlock();
			final String pathName = path + blockName;
			final ICadLayerTreeNode layerNode = nodeToDrawInto.getRootNode()
					.getLayerNodeByLayerName("ICE Notifications");
			final Point3f alertPosition = new Point3f();
			getEntityWarningPlanTransformMatrix().transform(alertPosition);
			// Move the warning position from local space to world space
			getEntWorldSpaceMatrix().transform(alertPosition);
			if (this.warningRefNode == null) {
				this.warningRefNode = new ICadBlockRefNode(this, blockName, pathName, alertPosition, 0F,
						0.035F, 0.035F, 0.035F);
				this.warningRefNode.setScheduledAction(0);
				layerNode.addChild(this.warningRefNode);
				drawWarningText(nodeToDrawInto, getWarning().getWarningIDs().toString(), new Point3f(alertPosition));
			} else {
				drawWarningText(nodeToDrawInto, getWarning().getWarningIDs().toString(), new Point3f(alertPosition));
				this.warningRefNode.setBlockName(blockName);
				this.warningRefNode.setBlockPathFileName(pathName);
				this.warningRefNode.setInsertionPoint(alertPosition);
				this.warningRefNode.setScheduledAction(2);
				final Point3f textPosition = new Point3f(0.0F, -7.0F, 0.0F);
				textPosition.add(alertPosition);
				this.warningText.setIP(textPosition);
				this.warningText.setScheduledAction(2);
			}
		} else {
			if (this.warningRefNode != null) {
				this.warningRefNode.setScheduledAction(1);
				this.warningRefNode = null;
			}
			if (this.warningText != null) {
				this.warningText.setScheduledAction(1);
				this.warningText = null;
			}
		}
	}
	
	/**
	 * position is moved 7 down in place, so callers pass a copy. The text node is created once in
	 * 'ICE Notifications' and afterwards updated with the new text, position and world rotation.
	 */
	private void drawWarningText(final ICadTreeNode nodeToDrawInto, final String warningText, final Point3f position) {
		position.add(new Point3f(0.0F, -7.0F, 0.0F));
		if (this.warningText == null) {
			this.warningText = new ICadMTextNode(this, warningText, position, 0.75F, 5,
					3.0F, getXDimension(), getRotationWorldSpace());
			final ICadLayerTreeNode layerNode = nodeToDrawInto.getRootNode()
					.getLayerNodeByLayerName("ICE Notifications");
			layerNode.addChild(this.warningText);
			this.warningText.setScheduledAction(0);
		} else {
			this.warningText.setText(warningText);
			this.warningText.setIP(position);
			this.warningText.setRotation(getRotationWorldSpace());
			this.warningText.setScheduledAction(2);
		}
	}
	
	/**
	 * Brings the entity's elevation CAD nodes in line with its elevation script. When the counts
	 * differ, all current nodes are removed and the new set added. With equal counts nodes are
	 * updated in place pair by pair until one refuses, after which that node and every later one
	 * are replaced. No script removes the current nodes; children are drawn last in every case.
	 */
	@Override
	public void drawCadElevation(final ElevationEntity elevationEntity, final ICadBlockNode node, final int elevationID,
			final SolutionSetting solutionSetting) {
		
		if (!shouldDrawCadElevation(elevationEntity)) {
			return;
		}
		
		final Vector<String> cadElevationScript = getCadElevationScript(elevationEntity);
		// With no block node there are no current nodes, and new nodes are only recorded, not
		// attached.
		Vector<ICadTreeNode> currentNodes = new Vector<ICadTreeNode>();
		if (node != null) {
			currentNodes = node.getNodesForEntity(this);
		}
		
		if (cadElevationScript != null) {
			Vector<ICadTreeNode> newNodes = getCadElevationNodes(
					cadElevationScript.toArray(new String[cadElevationScript.size()]), elevationEntity);
			newNodes = elevationEntity.addMoveableTagNodes(node, newNodes);
			
			if (currentNodes.size() != newNodes.size()) {
				for (int i = 0; i < currentNodes.size(); i++) {
					final ICadTreeNode cadNode = currentNodes.get(i);
					this.elevationNodeList.remove(cadNode);
					cadNode.setScheduledAction(1);
				}
				currentNodes.clear();
			}
			if (currentNodes.size() != 0) {
				// once a node cannot be updated in place, it and every following node are replaced
				boolean drawNew = false;
				for (int i = 0; i < currentNodes.size(); i++) {
					final ICadTreeNode cadNode = currentNodes.get(i);
					if (!drawNew) {
						// updateNode returns false when the node cannot take the new data; from
						// then on every remaining node is replaced.
						if (!cadNode.updateNode(newNodes.get(i))) {
							drawNew = true;
							cadNode.setScheduledAction(1);
							//Add new node
							newNodes.get(i).setScheduledAction(0);
							node.addChild(newNodes.get(i));
							this.elevationNodeList.add(newNodes.get(i));
						} else {
							cadNode.setScheduledAction(2);
						}
					} else {
						//To take care of deleting the older node
						this.elevationNodeList.remove(cadNode);
						cadNode.setScheduledAction(1);
						//Add new node
						newNodes.get(i).setScheduledAction(0);
						node.addChild(newNodes.get(i));
						this.elevationNodeList.add(newNodes.get(i));
					}
				}
				currentNodes.clear();
			} else {
				for (int i = 0; i < newNodes.size(); i++) {
					final ICadTreeNode cadNode = newNodes.get(i);
					cadNode.setScheduledAction(0);
					if (node != null) {
						node.addChild(cadNode);
					}
					this.elevationNodeList.add(cadNode);
				}
			}
		} else {
			for (int i = 0; i < currentNodes.size(); i++) {
				final ICadTreeNode cadNode = currentNodes.get(i);
				this.elevationNodeList.remove(cadNode);
				cadNode.setScheduledAction(1);
			}
			currentNodes.clear();
		}
		
		drawChildrenCadElevation(elevationEntity, node, elevationID, solutionSetting);
	}
	
	/**
	 * Schedules every CAD tree node this entity made with action 1 and drops it, marks entities
	 * drawn through proxies dirty so they redraw, and erases the IceCad nodes while keeping them
	 * for finalDestroyCad. Delegates and the auto dimension get the same call.
	 */
	@Override
	public void destroyCad() {
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.destroyCad();
			}
		}
		if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(1);
			this.blockRefNode = null;
		}
		if (this.warningRefNode != null) {
			this.warningRefNode.setScheduledAction(1);
			this.warningRefNode = null;
		}
		if (this.warningText != null) {
			this.warningText.setScheduledAction(1);
			this.warningText = null;
		}
		if (this.lw2dNode != null) {
			if (this.lw2dNode instanceof Ice2DDXFLWNode) {
				((Ice2DDXFLWNode) this.lw2dNode).destroyCad();
			}
		}
		if (this.debugAssetContext != null) {
			this.debugAssetContext.destroyCad();
		}
		destroyCadElevation();
		
		final Set<TransformableEntity> entSet = this.blockChildrenNodeList.keySet();
		for (final TransformableEntity childEnt : entSet) {
			childEnt.setDirty();
			final List<ICadTreeNode> nodes = this.blockChildrenNodeList.get(childEnt);
			for (final ICadTreeNode node : nodes) {
				node.setScheduledAction(1);
			}
		}
		this.blockChildrenNodeList.clear();
		
		if (this.iceDimension != null) {
			this.iceDimension.destroyCad();
		}
		
		if (this.iceCadBlockRefNode != null) {
			this.iceCadBlockRefNode.erase();
		}
		if (this.iceCadWarningBlockRefNode != null) {
			this.iceCadWarningBlockRefNode.erase();
		}
		if (this.iceCadWarningTextNode != null) {
			this.iceCadWarningTextNode.erase();
		}
		super.destroyCad();
	}
	
	/**
	 * Destroys and clears the IceCad nodes that destroyCad only erased.
	 */
	@Override
	public void finalDestroyCad() {
		if (this.iceDimension != null) {
			this.iceDimension.finalDestroyCad();
		}
		if (this.iceCadBlockRefNode != null) {
			this.iceCadBlockRefNode.destroy();
			this.iceCadBlockRefNode = null;
		}
		if (this.iceCadWarningBlockRefNode != null) {
			this.iceCadWarningBlockRefNode.destroy();
			this.iceCadWarningBlockRefNode = null;
		}
		if (this.iceCadWarningTextNode != null) {
			this.iceCadWarningTextNode.destroy();
			this.iceCadWarningTextNode = null;
		}
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.finalDestroyCad();
			}
		}
		
		super.finalDestroyCad();
	}
	
	/**
	 * Schedules each recorded elevation node with action 1 and forgets them all.
	 */
	public void destroyCadElevation() {
		for (int i = 0; i < this.elevationNodeList.size(); i++) {
			this.elevationNodeList.get(i).setScheduledAction(1);
		}
		this.elevationNodeList.clear();
	}
	
	/**
	 * Removes from the block only the children this entity added for elevations; elevationNodeList
	 * itself is left as it is.
	 */
	public void destroyCadElevationForBlock(final ICadBlockNode blockNode) {
		for (final ICadTreeNode node : blockNode.getChildren()) {
			if (this.elevationNodeList.contains(node)) {
				blockNode.removeChild(node);
			}
		}
	}
	
	@Override
	public void removeFromElevationNodeList(final ICadBlockNode block) {
		super.removeFromElevationNodeList(block);
		for (final ICadTreeNode treeNode : block.getChildren()) {
			this.elevationNodeList.remove(treeNode);
		}
	}
	
	@Override
	public void removeFromBlockChildList(final TransformableEntity child) {
		super.removeFromBlockChildList(child);
		this.blockChildrenNodeList.remove(child);
	}
	
	/**
	 * Adopts an existing node as the plan block reference; the node must be an ICadBlockRefNode or
	 * null.
	 */
	public void setCadNode(final ICadTreeNode node) {
		this.blockRefNode = (ICadBlockRefNode) node;
		if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(2);
		}
	}
	
	/**
	 * Script lines that build the elevation nodes. Reference-line mode draws none (null). An
	 * option script is cloned so callers can change the copy. Otherwise one block-reference line
	 * is built: from Cad_Elevation_Transform when set, else placed at the geometric center point,
	 * in the same-side form when drawSameSideElevationBlocks() is true. Null when the block name
	 * or path is missing.
	 */
	@SuppressWarnings("unchecked")
	protected Vector<String> getCadElevationScript(final ElevationEntity elevationEntity) {
		final Solution solution = getSolution();
		if ((solution != null) && Menus.getInstance().referenceLineMode.isChecked(solution)) {
			return null;
		}
		
		final Vector<String> elevationScript = getCurrentOption().getCadElevationScript();
		if (elevationScript != null) {
			return (Vector<String>) elevationScript.clone();
		}
		
		final String cadElevationBlockName = getCADElevationBlockName(elevationEntity);
		final String blockNameAndPath = getCADElevationBlockNameAndPath(cadElevationBlockName);
		if ((cadElevationBlockName == null) || (blockNameAndPath == null)) {
			//No attributes specified to draw ICADTree cad elevation
			return null;
		}
		final Vector script = new Vector();
		final String transformScript = getCADBlockElevTransform();
		if (transformScript != null) {
			script.add(transformScript);
		} else {
			if (drawSameSideElevationBlocks()) {
				script.add("BR:SS(geometricCenterPoint)");
			} else {
				script.add("BR(geometricCenterPoint)");
			}
		}
		return script;
	}
	
	public String getCADElevationBlockNameAndPath(final String name) {
		return getCADElevationBlockPath() + name;
	}
	
	public String getCADElevationBlockName() {
		return getCADElevationBlockName(null);
	}
	
	/**
	 * Side 0 and side 1 elevations use the _SideA and _SideB file keys when the option has them;
	 * every other case uses Cad_Elevation_File.
	 */
	public String getCADElevationBlockName(final ElevationEntity elevEnt) {
		String transformAttKey = "Cad_Elevation_File";
		if (elevEnt != null) {
			if (elevEnt.getSide() == 0) {
				final String tempAttKey = "Cad_Elevation_File_SideA";
				if (getCurrentOption().containsAttributeKey(tempAttKey)) {
					transformAttKey = tempAttKey;
				}
			} else if (elevEnt.getSide() == 1) {
				final String tempAttKey = "Cad_Elevation_File_SideB";
				if (getCurrentOption().containsAttributeKey(tempAttKey)) {
					transformAttKey = tempAttKey;
				}
			}
		}
		return getAttributeValueAsString(transformAttKey);
	}
	
	public String getCADElevationBlockPath() {
		return getAttributeValueAsString("Cad_Elevation_Path");
	}
	
	/**
	 * Builds one block-reference script line from the elevation transform attribute. Example:
	 * named position P, position (1,2,3), rotation (0,0,1.57) and scale (1,1,1) give
	 * 'BR(P(1.0,2.0,3.0):NULL(0.0,0.0,1.57):NULL(1.0,1.0,1.0))'. Errors are printed and give null.
	 */
	private String getCADBlockElevTransform() {
		String retString = null;
		final TransformAttribute attribute = (TransformAttribute) getAttributeObject(
				"Cad_Elevation_Transform");
		
		if (attribute != null) {
			try {
				//Compute translate
				final Vector3f translate = attribute.getPosition();
				//Compute scale and rotation
				final Vector3f scale = new Vector3f(attribute.getScale());
				final Vector3f rotation = new Vector3f(attribute.getRotation());
				final String scaleAttKey = attribute.getNamedScale();
				Vector3f attScale = null;
				if (scaleAttKey != null) {
					attScale = getNamedScaleLocal(scaleAttKey);
				}
				if (attScale == null) {
					attScale = new Vector3f(0, 0, 0);
				}
				// The named scale is added, not multiplied, and a missing one adds zero.
				scale.add(attScale);
				final String rotAttKey = attribute.getNamedRotation();
				Vector3f attRotation = null;
				if (rotAttKey != null) {
					attRotation = getNamedRotationLocal(rotAttKey);
				}
				if (attRotation == null) {
					attRotation = new Vector3f(0, 0, 0);
				}
				rotation.add(attRotation);
				
				if (drawSameSideElevationBlocks()) {
					retString = "BR:SS(" + attribute.getNamedPosition() + "(" + translate.x + "," + translate.y + ","
							+ translate.z + "):NULL(" + rotation.x + "," + rotation.y + "," + rotation.z + "):NULL("
							+ scale.x + "," + scale.y + "," + scale.z + "))";
				} else {
					retString = "BR(" + attribute.getNamedPosition() + "(" + translate.x + "," + translate.y + ","
							+ translate.z + "):NULL(" + rotation.x + "," + rotation.y + "," + rotation.z + "):NULL("
							+ scale.x + "," + scale.y + "," + scale.z + "))";
				}
			} catch (final Exception e) {
				System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6408)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return retString;
	}
	
	public boolean drawSameSideElevationBlocks() {
		return false;
	}
	
	/**
	 * Result pair of getTransformFieldsToMatchBlock.
	 */
	public class TransformFields {
	    public float worldRotation;
	    public Point3f worldPoint;
	}
	
	/**
	 * Parses each script line into a non-selectable node, skipping lines that yield null. In debug
	 * mode, with this entity or the elevation owner selected, a point and a label are added for
	 * every named point.
	 */
	private Vector<ICadTreeNode> getCadElevationNodes(String[] cadBlockStringArray, ElevationEntity startEntity) {
		Vector<ICadTreeNode> blockNodes = new Vector<ICadTreeNode>();
		for (int i = 0; i < cadBlockStringArray.length; i++) {
			ICadTreeNode i3DNode = CADUtilities.parseNode(cadBlockStringArray[i], startEntity, this);
			if(i3DNode != null){
    			i3DNode.setSelectable(false);
    			blockNodes.add(i3DNode);
			}
		}
		
		// Debug drawings
		if(ICadIceDocumentListener.debugNodes && (this.isSelected() || startEntity.isSelected())) {
			Matrix4f ncm = getElevationSpaceCorrectionMatrix(startEntity);
			for(Object o:this.getNamedPointsHashMap().keySet()) {
				// Each named point goes from this entity's space to the elevation owner's, then
				// into the elevation drawing plane through the correction matrix.
				Point3f namedpoint = MathUtilities.convertSpaces(new Point3f((Point3f)this.getNamedPointsHashMap().get(o)), getEntWorldSpaceMatrix(), startEntity.getElevationOwnerMatrix());
				ncm.transform(namedpoint);
				blockNodes.add(new ICadPointNode(this, namedpoint, (String) o));
				blockNodes.add(new ICadTextNode(this, "..................................................."
						+ (String) o + "............option: " + this.getCurrentOption().getId(), namedpoint, 0.025f, -(float) Math.PI / 2
						+ (float) Math.random() * (float) Math.PI, 0));
			}
			
		}
		
		return blockNodes;
	}

	/**
	 * Turns elevation-owner coordinates into the flat drawing plane: a quarter turn back about X,
	 * a half turn about Z for side 1, and for unfoldable elevations the owner's inverse matrix
	 * followed by the unfolding matrix of the nearest unfolding ancestor of this entity.
	 */
	public Matrix4f getElevationSpaceCorrectionMatrix(ElevationEntity startEntity) {
		
		Matrix4f correctionMatrix = new Matrix4f();
		correctionMatrix.setIdentity();

		Matrix4f rotation;
		rotation = new Matrix4f();
		rotation.setIdentity();
		rotation.rotX(-(float) Math.PI / 2f);
		correctionMatrix.mul(rotation);
		
		// Add mirror matrix for backsides
		if(startEntity.getSide() == 1) {
			rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ(-(float) Math.PI);
			correctionMatrix.mul(rotation);
		}
		
		if (startEntity.findAspect(IceUnfoldableElevationAspect.class)==null)
			return correctionMatrix;
		
		// Add transforms for unfolded things, searching the parents of this entity
		IceEntity startEntityIce = getAspect(IceNodeAspect.class).getParent();
		IceUnfoldingElevationAspect unfolded = null;
		while (startEntityIce!=null) {
			unfolded = startEntityIce.findAspect(IceUnfoldingElevationAspect.class);
			if (unfolded!=null) {
				Matrix4f unfoldingmatrix = new Matrix4f(unfolded.getUnfoldingMatrix());
				// Remove the owner's own transform before applying the unfolding
				Matrix4f ownerMatrix = new Matrix4f(startEntity.getElevationOwnerMatrix());
				ownerMatrix.invert();
				correctionMatrix.mul(ownerMatrix);
				correctionMatrix.mul(unfoldingmatrix);
				break;
			}
			startEntityIce = startEntityIce.getAspect(IceNodeAspect.class).getParent();
		}
		
		return correctionMatrix;
	}

	/**
	 * Opposite turns for the other direction: a half turn about Z for side 1 first, then a quarter
	 * turn forward about X; unfolding is not handled here.
	 */
	public Matrix4f getElevationSpaceCorrectionMatrixBackwards(int side) {
		
		Matrix4f correctionMatrix = new Matrix4f();
		correctionMatrix.setIdentity();

		// Add mirror matrix for backsides
		if(side == 1) {
			Matrix4f rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ((float) Math.PI);
			correctionMatrix.mul(rotation);
		}
		
		Matrix4f cadrotation = new Matrix4f();
		cadrotation.setIdentity();
		cadrotation.rotX((float) Math.PI / 2f);
		correctionMatrix.mul(cadrotation);
		
		return correctionMatrix;
	}
	
	/**
	 * Gets the polyline type of a polyline string, the part after the last "!".
	 */
	protected String getPolyLineType(String polyLine) {
		// Example: 'a!b!dash' gives 'dash'; a string without '!' has an empty type.
		String polyElements[] = polyLine.split("!");
		String polyLineType = "";
		if (polyElements.length > 1) {
			// This is the style of the polyline
			polyLineType = polyElements[polyElements.length - 1];
		}
		return polyLineType;
	}

	/**
	 * Removes the poly line type from a string
	 */
	protected String removeLineType(String polyLine) {

		// Example: 'a!b!dash' gives 'ab', since the remaining parts are joined without the '!'; a
		// string without '!' comes back unchanged.
		String polyElements[] = polyLine.split("!");
		String remainingPolyLine = "";
		if (polyElements.length > 1) {
			for (int j = 0; j < polyElements.length - 1; j++) {
				remainingPolyLine += polyElements[j];
			}
		} else {
			remainingPolyLine = polyLine;
		}
		return remainingPolyLine;
	}
	
	/**
	 * Draws the block into a plan detail in the detail host's space, with rotation relative to the
	 * host: one existing reference is updated, none means a new one recorded against the detail,
	 * and more than one are all scheduled with action 1 with no new one made.
	 */
	@Override
	protected void drawCadPlanDetail(PlanDetailEntity pde, ICadBlockNode blockNode, int orientation, SolutionSetting screenSettings) {

		TransformableEntity hostEntity = (TransformableEntity) pde.getParentForDetail();
		Vector blockRefNodes = blockNode.getNodesForEntity(this);
		
		float pdeRotation = getCadWorldRotation() - pde.getPlanDetailHostRotationForCad(hostEntity) + blockRotation.y;
		Point3f worldInsertionPoint = MathUtilities.convertSpaces(convertPointToWorldSpace(blockInsertionPoint), pde.getPlanDetailHostWorldSpaceForCad(hostEntity));
		
		if (blockRefNodes.size() == 1) {
			ICadBlockRefNode blockRefNode = (ICadBlockRefNode) blockRefNodes.get(0);
			
			blockRefNode.setInsertionPoint(worldInsertionPoint);
			blockRefNode.setRotation(pdeRotation);

			blockRefNode.setXScale(blockScale.x);
			blockRefNode.setYScale(blockScale.y);
			blockRefNode.setZScale(blockScale.z);
			
			if (optionChangedCadFlag) {
				blockRefNode.setBlockName(get2DCadBlockFileName());
				blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());
			}
			
			blockRefNode.setScheduledAction(2);
		}
		else if (blockRefNodes.size() == 0) {		
			if(isCadPaintable()) {
			
				ICadBlockRefNode blockRefNode = new ICadBlockRefNode (	this, 
																	get2DCadBlockFileName(), 
																	get2DCadBlockPathAndFile(), 
																	worldInsertionPoint, 
																	pdeRotation, 
																	blockScale.x, 
																	blockScale.y, 
																	blockScale.z);
				
				blockRefNode.setScheduledAction(0);
				
				blockNode.addChild(blockRefNode);
				addBlockChild(pde, blockRefNode);
			}
		}
		else {
			for (int i = 0; i < blockRefNodes.size(); i++) {
				((ICadTreeNode) blockRefNodes.get(i)).setScheduledAction(1);
			}
		}
		
		super.drawCadPlanDetail(pde, blockNode, orientation, screenSettings);
	}
	
	/**
	 * Creates the list for a proxy or detail on first use.
	 */
	public void addBlockChild(TransformableEntity blockRef, ICadTreeNode node){
		List children = blockChildrenNodeList.get(blockRef);
		if (children == null){
			children = new Vector<ICadTreeNode>();
			blockChildrenNodeList.put(blockRef, children);
		}
		children.add(node);
	}
	
	/**
	 * IceCad form of the plan-detail draw; a new block reference is made on every call when
	 * paintable.
	 */
	@Override
	protected void drawIceCadPlanDetail(IceCadNodeContainer container, PlanDetailEntity pde, IceCadCompositeBlock parentBlock, int orientation, SolutionSetting screenSettings) {

		TransformableEntity hostEntity = (TransformableEntity) pde.getParentForDetail();
		String blockFileName = get2DCadBlockPathAndFile();
		
		float pdeRotation = getCadWorldRotation() - pde.getPlanDetailHostRotationForCad(hostEntity) + blockRotation.y;
		Point3f worldInsertionPoint = MathUtilities.convertSpaces(convertPointToWorldSpace(blockInsertionPoint), pde.getPlanDetailHostWorldSpaceForCad(hostEntity));
		
		if(isCadPaintable()) {
			IceCadBlock block = container.getBlock(blockFileName);
			if (block == null) {
				block = new IceCadXRefBlock(container, blockFileName);
			}
			new IceCadBlockRefNode (container, parentBlock, block, worldInsertionPoint, pdeRotation, blockScale.x, blockScale.y, blockScale.z);			
		}
		
		super.drawIceCadPlanDetail(container, pde, parentBlock, orientation, screenSettings);
	}

	public int getRealSide(){
	    return -1;
	}
	
	public void setChildrenPainted(boolean visible){
	    if (iceDimension != null){
	        iceDimension.set2DVisible(visible);
	    }
	}
	
	/**
	 * Method getEntityMainTG.
	 * @return TransformGroup
	 */
	public TransformGroup getEntityMainTG() {
		return entityMainTG;
	}


	/**
	 * Method setEntityMainTG.
	 * @param entityMainTG TransformGroup
	 */
	public void setEntityMainTG(TransformGroup entityMainTG) {
		this.entityMainTG = entityMainTG;
	}

	
	/**
	 * Method getMyCadLayerNode.
	 * 
	 * @return ICadLayerTreeNode
	 */
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode node) {
			
		// 'ICE Default' when the entity has no layer name.
		String layerName = this.getLayerName();
		if (layerName == null) {
		    layerName = "ICE Default";
		}

		return node.getRootNode().getIceLayerNode(layerName);
	}
	
	protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
		
		String layerName = this.getLayerName();
		if (layerName == null) {
		    layerName = "ICE Default";
		}
		return container.getLayer(layerName);
	}
	
	/**
	 * The CAD_Layer_Name value from the data is tried first when asked for, else the layer named
	 * after the entity's layer.
	 */
	protected IceCadLayer getCadLayer(IceCadNodeContainer container, boolean fromData) {

		IceCadLayer iceCadLayer = null;
		
		if (fromData) {
			iceCadLayer = getCADLayerFromData(container);
		}
		
		if (iceCadLayer == null) {
			iceCadLayer = getCadLayer(container);
		}
		
		return iceCadLayer;
	}
	
	private IceCadLayer getCADLayerFromData(IceCadNodeContainer container) {
		
		IceCadLayer iceCadLayer = null;
		IceAttributesProvisoryAspect attributesAspect = findAspect(IceAttributesProvisoryAspect.class);
		if (attributesAspect != null) {
			String cadLayerName = attributesAspect.stringValue("CAD_Layer_Name", null);
			if (cadLayerName != null) {
				iceCadLayer = container.getLayer(cadLayerName);
			}
		}
		return iceCadLayer;
	}
	
	protected boolean shouldDrawCadPlan() {
		if (isNonVisible()) return false;
		else return true;
	}
	
	/**
	 * False for non-visible entities; otherwise the Draw_CAD attribute compared ignoring case, or
	 * true when it is missing.
	 */
	public boolean drawCAD() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_CAD");
		if (att != null) {
			return "true".equalsIgnoreCase(att.getValueAsString());
		}
		return true;
	}

	/**
	 * Same rule as drawCAD, using the Draw_2D attribute.
	 */
	public boolean draw2D() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_2D");
		if (att != null) {
			return "true".equalsIgnoreCase(att.getValueAsString());
		}
		return true;
	}

	/**
	 * Draw_3D must be 'true' and the user flag on; without the attribute only the user flag
	 * counts.
	 */
	public boolean draw3D() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_3D");
		if (att != null) {
			return "true".equalsIgnoreCase(att.getValueAsString()) && userDraw3D();
		}
		return userDraw3D();
	}
	
	public float getDefaultTextureScaleX(){
		return 19f;
	}

	public float getDefaultTextureScaleY(){
		return 19f;
	}

	/**
	 * Adds a panel with X, Y and Z dimension rows at grid rows 1 to 3, labels in column 1 and
	 * values in column 2; the last column and last row take any spare space.
	 */
	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> list) {
		super.populateCollapsibleInfoPanel(list);
		
		CollapsibleInfoPanel panel = new CollapsibleInfoPanel("Transformable Entity");
		list.add(panel);
		JPanel infoPanel = panel.getInfoPanel();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints(); 
		int widths[] = {20, 50, 50, 20};
		int heights[] = {0, 10, 10, 10, 20};
		double weightx[] = {0.0, 0.0, 0.0, 1.0}; 
		double weighty[] = {0.0, 0.0, 0.0, 0.0, 1.0}; 
		gridbag.columnWeights = weightx;
		gridbag.rowWeights = weighty;
		gridbag.rowHeights = heights; 
		gridbag.columnWidths = widths;
		infoPanel.setLayout(gridbag);
		
		c.fill = GridBagConstraints.BOTH; 
		c.anchor = GridBagConstraints.CENTER; 
		c.gridheight = 1;
		c.gridwidth = 1;
		
		Font font = infoPanel.getFont();
		
		/* X Dimension */
		c.gridx=1;
		c.gridy=1;
		
		GuiUtilities.addLabelToPanelUsingGBC("X Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=1;
		GuiUtilities.addLabelToPanelUsingGBC(getXDimension() + "", infoPanel, font, c);

		/* Y Dimension */
		c.gridx=1;
		c.gridy=2;
		
		GuiUtilities.addLabelToPanelUsingGBC("Y Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=2;
		GuiUtilities.addLabelToPanelUsingGBC(getYDimension() + "", infoPanel, font, c);

		/* Z Dimension */
		c.gridx=1;
		c.gridy=3;
		
		GuiUtilities.addLabelToPanelUsingGBC("Z Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=3;
		GuiUtilities.addLabelToPanelUsingGBC(getZDimension() + "", infoPanel, font, c);

	}
	
	/**
	 * Fixed transform created with the entity and not updated here.
	 */
	public Transform3D getEntity3DMainTransform() {
		return pseudo3DTransform;
	}
	
	public TransformGroup getEntity3DMainTG() {
		return (TransformGroup) iceBranch;
	}
	
	public TransformGroup getEntity3DMainRotTG() {
		return this.entityMainTG;
	}

	/**
	 * A missing solution, root or layer along the chain throws NullPointerException, which is
	 * caught and read as false.
	 */
	public boolean is3DInteractive() {
		try{
			return this.getSolution().get2DNode().getLayerNode(this.getLayerName()).isLocked();
		}
		catch (NullPointerException npe){
			return false;
		}
	}

	/**
	 * Moves the existing main transform group to view * world * ASE without rebuilding the model,
	 * then does the same for cloned transformable children. Errors are printed and stop the
	 * update.
	 */
	public void realTime3DSnap(SnapTransformData snapTransformData){
		
		if (entityMainTG != null){
			
			try {
				Matrix4f view = Xith3DViewTransform.getViewMatrix();
				
				Matrix4f world = new Matrix4f();
				world.setIdentity();
				
				world.mul(view);
				world.mul(getEntWorldSpaceMatrix());
				world.mul(getEntityASETransformMatrix());
				if (entityMainT == null)
					entityMainT = new Transform3D();
				
				entityMainT.set(world);
				entityMainTG.setTransform(entityMainT);
				// Recursively snap all sub entities.
				Iterator i = this.getClonedChildren();
				while (i.hasNext()){
					EntityObject child = (EntityObject)i.next();
					if (child instanceof TransformableEntity){
						((TransformableEntity)child).realTime3DSnap(snapTransformData);
					}
				}
			} 
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6750)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public int getOrderInLayer() {
		return -1;
	}

	public void populateRightClickActionsForGenericPanelStyleEditor(JPopupMenu toolTip) {
	}

	public void animate() {
	}
	

	/**
	 * Method getEntityDebugTG.
	 * @return TransformGroup
	 */
	public TransformGroup getEntityDebugTG() {
		return entityDebugTG;
	}

	/**
	 * Method setEntityDebugTG.
	 * @param entityDebugTG TransformGroup
	 */
	public void setEntityDebugTG(TransformGroup entityDebugTG) {
		this.entityDebugTG = entityDebugTG;
	}

	
	/**
	 * Method transform.
	 * @param snapTransformData SnapTransformData
	 */
	public void transform(SnapTransformData snapTransformData) {
		// Rotates about the snap point first and shifts afterwards, so the shift applies to the
		// already turned base point.
		changeRotation(snapTransformData.getSnapRotation(), snapTransformData.getSnapPoint());
		translateBasePoint(snapTransformData.getSnapShiftX(), snapTransformData.getSnapShiftY(),
				snapTransformData.getSnapShiftZ(), false);
		setModified(true);
	}

	public boolean instaBlock(InstaBlockNode node, Solution solution){
		setRotationVector(node.getRotationWorldSpace());
		
		return super.instaBlock(node, solution);
	}
	
	/**
	 * Puts this entity into the solution, solves it, moves and turns it to match the block
	 * product, takes over the product's children, then destroys the product. Errors are printed
	 * and leave the steps done so far in place.
	 */
	public void convertFromSpecifyToDesign(Solution solution, BasicCatalogPart product){
		
		try{
			EntityObject child;
			
			solution.addToTree(this);
			setModified(true);
			solve();
			
			//Rotate and position the entity like the block
			Point3f insPoint = product.getBasePoint3f();
			TransformFields transformFields = getTransformFieldsToMatchBlock(product.getRotation(), insPoint);
			setRotation(transformFields.worldRotation);
			setBasePoint(transformFields.worldPoint);
			
			//Move the children of the block over to this entity
			Vector children = product.getClonedChildrenVector();
			for (Iterator childIterator=children.iterator(); childIterator.hasNext();){
				child = (EntityObject)childIterator.next();
				addToTree(child);
				
			}
			
			product.destroy();
		}
		catch (Exception e){
			System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6867)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Works out a world rotation and base point so this entity's CAD block lands on a given block
	 * placement: the block's Y rotation is taken off the rotation, and the insertion point turned
	 * by that rotation is taken off the point. worldpoint is the object returned.
	 */
	public TransformFields getTransformFieldsToMatchBlock(float worldRotation, Point3f worldpoint){
	    calculateCadTransformFromAttribute("CAD_Transform");
	    TransformFields transformFields = new TransformFields();
	    
	    transformFields.worldRotation = worldRotation - blockRotation.y;
	    // rotate point to match rotation
	    MathUtilities.point3fSubtract(worldpoint, MathUtilities.rotatePoint(new Point3f(), blockInsertionPoint, transformFields.worldRotation));
	    transformFields.worldPoint = worldpoint;
	    
	    return transformFields;
	}

	public boolean showSelectionCube(EntityObject child){
		return this==child;
	}
	
	public boolean isHighlighterVisible() {
		return isHighlighterVisible;
	}

	public void setHighlighterVisible(boolean isHighlighterVisible) {
		this.isHighlighterVisible = isHighlighterVisible;
	}

	public Color getPrimaryHighlighterColor() {
		return primaryHighlighterColor;
	}

	public void setPrimaryHighlighterColor(Color primaryHighlighterColor) {
		this.primaryHighlighterColor = primaryHighlighterColor;
	}
	 
	/**
	 * Picks an LOD by the distance from the view point to the world base point: beyond 1000 child
	 * 2, beyond 500 child 1, else child 0, capped at the last child. The base point is recomputed
	 * only when the world matrix changed since the last call. Example: distance 700 with three
	 * children shows child 1; distance 1500 with two children also shows child 1.
	 */
	@Override
	public void applyLODs(Point3f viewLocation){
		if ( genericLODSwitch != null && use3DLOD()) {
			Matrix4f entWorldSpaceMatrix = getEntWorldSpaceMatrix();
			if (
					(basePointCached == null)
					|| (entWorldSpaceMatrixCached == null) 
					|| (!entWorldSpaceMatrix.equals(entWorldSpaceMatrixCached))
			) {
				basePointCached = getBasePointWorldSpace();
				entWorldSpaceMatrixCached = new Matrix4f(entWorldSpaceMatrix);
			} 

			float distFrom = viewLocation.distance(basePointCached);
			if (distFrom > 1000) {
				genericLODSwitch.setWhichChild(Math.min(2, genericLODSwitch.numChildren()-1));
			} else if (distFrom > 500) {
				genericLODSwitch.setWhichChild(Math.min(1, genericLODSwitch.numChildren()-1));
			} else {
				genericLODSwitch.setWhichChild(Math.min(0, genericLODSwitch.numChildren()-1));
			}
		}
		
	}
	
	/**
	 * Clears the pre-snap point and snap node, and marks the entity as just added until the next
	 * solve.
	 */
	@Override
	public void addToSolution(Solution solution){
		setPreSnapPoint(null);
		simpleSnappableNode = null;
		justAddedToSolution = true;
		super.addToSolution(solution);
		
	}
	
	public boolean isJustAddedToSolution() {
		return justAddedToSolution;
	}
	
	public NamedPoint getNamedPoint(String pointName) {
		return null;
	}

	/**
	 * Carries the old entity's rotation over after a product conversion.
	 */
	public void transferFieldsAfterConvertProduct(EntityObject source, EntityObject target){
		super.transferFieldsAfterConvertProduct(source, target);
		
		if (!(source instanceof TransformableEntity))
			return;
		
		TransformableEntity oldEntity = (TransformableEntity) source;
		this.setRotationVector(oldEntity.getRotationVector3f());
	}
	
	/**
	 * Syncs 3D selection feedback for the given solution, notifies listeners with 1 on deselect
	 * when a solution is given, and updates the extra selection shapes.
	 */
	public void setSelected(boolean selected, Solution solution){
		super.setSelected(selected, solution);
		syncSelections(solution);		
		if (!selected && solution!=null) {
			notifyIceListener(1);
		}
		
		updateAdditionalSelectionItems();
	}
	
	public String getMaterialPath(){
	    return getAttributeValueAsString("Material_Path");
	}

	public boolean needCollisionCheck(){
		return false;
	}
	
	/**
	 * Cheap cube test first; the 2D outline test runs only when the cubes meet.
	 */
	public boolean intersect(TransformableEntity otherTE) {
		if (intersect3D(otherTE)) {
			return intersect2D(otherTE);
		}
		return false;
	}

	/**
	 * Both entities need a plan outline; a bounding-box check comes before the exact test.
	 */
	public boolean intersect2D(TransformableEntity that)
	{
		boolean result = false;
		Shape thisShape = this.getGVTShapeWorldspace();
		Shape thatShape = that.getGVTShapeWorldspace();
		if (thisShape != null && thatShape != null)
		{
			if (thisShape.intersects(thatShape.getBounds2D()))
			{
				result = MathUtilities.intersects(thisShape, thatShape);
			}
		}
		return result;
	}

	public boolean intersect3D(TransformableEntity that)
	{
		return this.getBoundingCube().intersect(that.getBoundingCube());
	}

	/**
	 * Transforms the plan outline by world * SVG plan matrix, with the SVG matrix's m11 negated to
	 * flip y; null without a plan GVT.
	 */
	public Shape getGVTShapeWorldspace()
	{
		Shape result = null;
		IceGVTObject iceGVT = getIcePlanGVTObject();
		if (iceGVT != null)
		{
			result = iceGVT.getGVTOutline();
			Matrix4f mTransform = new Matrix4f(getEntitySVGPlanTransformMatrix());

			// Take into account the Y inversion for matching against SVG 
			mTransform.m11 *= -1;

			Matrix4f mSVG = new Matrix4f(this.getEntWorldSpaceMatrix()); // Rotation like World
			mSVG.mul(mTransform);
			AffineTransform atTransform = new AffineTransform();
			atTransform.setToIdentity();
			MathUtilities.setAffineTransform(atTransform, mSVG);
			result = atTransform.createTransformedShape(result);
		}

		return result;
	}

	@Override
	public float maxSnapDistance()
	{
		return 20.0f;
	}

	/**
	 * Breadth-first over the solution for the nearest transformable entity, other than this one,
	 * that this entity accepts as host, that accepts this entity and lies closer than
	 * maxSnapDistance(); null if none. Example: hosts at 5 and 12 with limit 20 give the one at 5;
	 * a host at 25 alone gives null.
	 */
	@Override
	public SnapHost findClosestHost(Solution solution)
	{
		TransformableEntity result = null;
		float maxDistance = maxSnapDistance();
		float closestDist = Float.MAX_VALUE;

		Iterator<Object> iter = new EnumerationIterator(solution.breadthFirstEnumeration());

		while (iter.hasNext())
		{
			Object child = iter.next();
			if (child != this)
			{
				if (child instanceof TransformableEntity)
				{
					TransformableEntity candidate = (TransformableEntity) child;
					if (isMySnapHost(candidate) && candidate.isAvailableFor(this))
					{
						float distance = distanceToHost(candidate);
						if (distance < maxDistance)
						{
							if (distance < closestDist)
							{
								result = candidate;
								closestDist = distance;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Any listed class may match; with the default empty list no candidate is ever a host.
	 */
	@Override
	public boolean isMySnapHost(SnapHost candidate)
	{
		for (Class c : getSnapHostClasses())
		{
			if (c.isInstance(candidate))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the distance between this entity and the candidate SnapHost, as given by
	 * {@link #distanceTo(TransformableInterface)}, or Float.MAX_VALUE if the candidate
	 * is not a TransformableEntity.
	 */
	@Override
	public float distanceToHost(SnapHost candidate)
	{
		if (candidate instanceof TransformableEntity)
		{
			TransformableEntity entity = (TransformableEntity) candidate;
			return distanceTo(entity);
		}

		return Float.MAX_VALUE;
	}

	/**
	 * returns the distance between this entity to the given TransformableInterface node 
	 * only between x & y coordinates
	 * 
	 * @param ti
	 * @return
	 */
	public float distance2DTo(TransformableInterface ti)
	{
		// Geometric centres when both have one, base points otherwise, with Z dropped. Example:
		// (0,0,5) and (3,4,0) are 5 apart.
		if (this.getGeometricCenterPointWorld() == null || ti.getGeometricCenterPointWorld() == null)
		{
			Point3f sourcePoint = this.getBasePointWorldSpace();
			Point3f targetPoint = ti.getBasePointWorldSpace();

			Point3f flatSourcePoint = new Point3f(sourcePoint.x, sourcePoint.y, 0); //Set the z coordinate to zero
			Point3f flatTargetPoint = new Point3f(targetPoint.x, targetPoint.y, 0); //Set the z coordinate to zero

			return MathUtilities.calculateLength(flatSourcePoint, flatTargetPoint);
		}
		else
		{
			Point3f sourcePoint = this.getGeometricCenterPointWorld();
			Point3f targetPoint = ti.getGeometricCenterPointWorld();

			Point3f flatSourcePoint = new Point3f(sourcePoint.x, sourcePoint.y, 0); //Set the z coordinate to zero
			Point3f flatTargetPoint = new Point3f(targetPoint.x, targetPoint.y, 0); //Set the z coordinate to zero

			return MathUtilities.calculateLength(flatSourcePoint, flatTargetPoint);
		}
	}

	/**
	 * calculate basic distance between geometric centers of two entities
	 * in a simple way, falling back to base points when a center is missing.
	 * don't check for parents or anything else
	 * @param ti
	 * @return distance
	 */
	public float distanceTo(TransformableInterface ti)
	{
		// Full 3D distance: (0,0,0) and (1,2,2) are 3 apart.
		if (this.getGeometricCenterPointWorld() == null || ti.getGeometricCenterPointWorld() == null)
		{
			Point3f sourcePoint = this.getBasePointWorldSpace();
			Point3f targetPoint = ti.getBasePointWorldSpace();

			return MathUtilities.calculateLength(sourcePoint, targetPoint);
		}
		else
		{
			Point3f sourcePoint = this.getGeometricCenterPointWorld();
			Point3f targetPoint = ti.getGeometricCenterPointWorld();

			return MathUtilities.calculateLength(sourcePoint, targetPoint);
		}
	}

	@Override
	public boolean isAvailableFor(SnapGuest guest)
	{
		return true;
	}

	@Override
	public boolean doSnap(SnapGuest guest)
	{
		return false;
	}

	@Override
	public Collection<Class> getSnapHostClasses()
	{
		return new Vector<Class>();
	}

	@Override
	public boolean needSnapToHost()
	{
		return false;
	}

	/**
	 * Snaps only when needSnapToHost() is true and a host is found; the host performs the snap and
	 * its result is returned.
	 */
	@Override
	public boolean handleSnap(Solution solution)
	{
		SnapHost host;
		if (needSnapToHost() && (host = findClosestHost(solution)) != null)
		{
			return host.doSnap(this);
		}
		return false;
	}

	@Override
	public float adjustForMinimumSize(float currentValue)
	{
		return currentValue;
	}

	/**
	 * Custom items quote their own description; others use the base class text.
	 */
	@Override
	public String getQuoteDescription()
	{
		if (isCustom())
		{
			return getDescription();
		}
		else
		{
			return super.getQuoteDescription();
		}
	}

	/**
	 * Custom items report their option code attribute instead of the catalog SKU.
	 */
	@Override
	public String getSKU()
	{
		if (isCustom())
		{
			return getAttributeValue("customizable_optioncode", String.class);
		}
		else
		{
			return super.getSKU();
		}
	}

	@Override
	public String getQuoteHeading()
	{
		if (isCustom())
		{
			return "Custom Items";
		}
		else
		{
			return super.getQuoteHeading();
		}
	}

	/**
	 * Custom items are priced from Custom_Item_Price.
	 */
	@Override
	public float getItemPrice()
	{
		if (isCustom())
		{
			return getCustomCost();
		}
		else
		{
			return super.getItemPrice();
		}
	}

	@Override
	public void handleAttributeInheritance()
	{
		if (shouldHandleAttributeInheritance())
		{
			super.handleAttributeInheritance();
		}
	}

	/**
	 * Assumption: Any overrides will have to consider whether or not the entity is in a Cut Solution
	 */
	public boolean shouldHandleAttributeInheritance()
	{
		// Custom items keep their own attributes instead of inheriting.
		return !isCustom();
	}

	/**
	 * Custom items add '. ' and the custom description, e.g. 'Desk' and 'walnut top' give 'Desk.
	 * walnut top'; an empty or null custom description leaves the base text.
	 */
	@Override
	public String getDescription()
	{
		String result = "";

		if (isCustom())
		{
			String customDescription = "";
			if (getCustomDescription() != null && getCustomDescription().length() > 0)
			{
				customDescription += getCustomDescription();
			}

			if (customDescription.length() > 0)
			{
				result = super.getDescription() + ". " + customDescription;
			}
			else
			{
				result = super.getDescription();
			}
		}
		else
		{
			result = super.getDescription();
		}
		return result;
	}

	//Default values come from the CustomItemUtilities settings
	public Object getDefaultValue(String pnName)
	{
		// Defaults come from the custom-item settings, loaded on each call.
		return CustomItemUtilities.load().getDefault(pnName);
	}

	/**
	 * A missing attribute gives the custom-item default for the name, cast to the type. A stored
	 * value of the wrong type throws a ClassCastException naming the attribute and type.
	 */
	@Override
	public <E> E getAttributeValue(String attName, Class<E> type) throws  IllegalArgumentException
	{
		Attribute attr = getAttributeObject(attName);
		if (attr == null)
		{
			return type.cast(getDefaultValue(attName));
		}

		E result;

		try
		{
			final Object object = attr.getAttributeValue();
			result = type.cast(object);
		}
		catch (ClassCastException exception)
		{
			throw new ClassCastException("Return type of attribute \"" + attName + "\" cannot be casted to " + type.getName());
		}
		return result;
	}

	//Applies the value as a string change to the named attribute
	@Override
	public void setAttributeValue(String pstrAttributeName, Object attributeValue, Class<?> attributeType) throws Exception {
		// The value goes in as its toString form, with null staying null.
		String newValue = null;
		if (attributeValue != null) {
			newValue = attributeValue.toString();
		}
		applyChangesForAttribute(pstrAttributeName, newValue);
	}

	/**
	 * Indicates whether this TransformableEntity instance is considered to be a
	 * custom item, as opposed to a normally defined item.
	 *
	 * @return true if this entity is custom. False, if it is a normal item.
	 */
	@Override
	public boolean isCustom()
	{
		// Reads the Boolean attribute named by the custom-item settings; no identifier or a
		// non-Boolean value gives false.
		boolean result = false;

		try
		{
			String identifier = CustomItemUtilities.load().getIdentifier();
			if (identifier == null)
			{
				result = false;
				return false;
			}
			result = this.getAttributeValue(identifier, Boolean.class);
		}
		catch (ClassCastException exception)
		{
			result = false;
		}

		return result;
	}

	/**
	 * If this isnt already set up as a custom entity then set it as one by setting
	 * the custom identifier attribute to true.
	 */
	@Override
	public void setToCustomEntity()
	{
		//Return if we are already a custom entity, there is nothing to do here
		if (this.isCustom()) return;
		//Mark this entity as custom
		try {
			// Sets the identifier attribute to true; the entity is then marked modified and dirty
			// even if that step failed and was printed.
			String identifier = CustomItemUtilities.load().getIdentifier();
			setAttributeValue(identifier, true, Boolean.class);
		} catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TransformableEntity.java,7389)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
		}
		setModified(true);
		setDirty();
	}

	@Override
	public boolean allowCustom()
	{
		return true;
	}

	public Float getCustomCost()
	{
		return getAttributeValue("Custom_Item_Price", Float.class);
	}

	protected String getCustomDescription()
	{
		return getAttributeValue("customizable_description", String.class);
	}

	public float getElevationHeight()
	{
		return this.getHeight();
	}
	
	/**
	 * In a solution other than the main one.
	 */
	public boolean isInCutSolution()
	{
		Solution sol = getSolution();
		return (sol!=null && !sol.isMainSolution());
	}

	public boolean hasCutSolutionParent()
	{
		EntityObject parent = getParentEntity();
		return (parent instanceof Solution && !((Solution) parent).isMainSolution());
	}
	
	protected boolean hasValidParent()
	{
		return true;
	}
	
	/**
	 * If the parent is not valid, shows an error message and destroys this entity.
	 * @return true if the parent is valid
	 */
	protected boolean checkParent()
	{
		// An invalid parent shows an error message and destroys this entity before false is
		// returned.
		if (!hasValidParent())
		{
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), errorMessageForParentValidation());
			destroy();
			return false;
		}
		else
			return true;
	}

	public String errorMessageForParentValidation()
	{
		return "Parent not valid";
	}

	/**
	 * Creates the dimension text once, refreshes its text and places it through moveDimensionText
	 * and paintText.
	 */
	@Deprecated
	public void paintDimensions(Ice2DContainer ortho)
	{
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(this.getEntWorldSpaceMatrix());

		moveDimensionText(matrix);

		if (dimensionText == null)
		{
			dimensionText = new LayerTextNode("Dimensions", this.getLayerName(), this, matrix, getDimensionText(), new Color(69, 69, 69));
		}
		dimensionText.setText(getDimensionText());

		paintText(ortho, dimensionText, matrix);
	}
	 
	/**
	 * Example: text '24x36' is 5 characters, so with multiplier 1.2 the text starts 6 left of the
	 * center; it sits depth / 2.5 below. Without a center nothing moves.
	 */
	protected void moveDimensionText(Matrix4f matrix)
	{
		Point3f bl = this.getGeometricCenterPointLocal();
		
		if (bl != null)
		{
			float numberTextWidth = getDimensionText().length() * this.getFontMultiplier();
			float x = bl.x - numberTextWidth;
			float y = (float)(bl.y - (this.getTransformDepth()/2.5));
			Point3f dimensionLocation = new Point3f(x, y, 0);
	
			Matrix4f translate = new Matrix4f();
			translate.setIdentity();
			translate.setTranslation(new Vector3f(dimensionLocation));
			matrix.mul(translate);
		}
	}

	public void moveDimensionTextPublic(Matrix4f matrix)
	{
		this.moveDimensionText(matrix);
	}

	public void removeDimensionText()
	{
		if (dimensionText != null)
		{
			dimensionText.removeFromParent();
			dimensionText = null;
		}
	}

	/***********
	 * Get text to show in dimensions
	 * @return
	 */
	public String getDimensionText()
	{
		// Depth first, then width, joined by 'x'.
		return MeasurementUtility.parseUnitToString(getTransformDepth()) + "x" + MeasurementUtility.parseUnitToString(getWidth());
	}
	

	/*********
	 * Whether or not we should show dimensions of this item
	 * By default don't show this info
	 * @return
	 */
	public boolean showDimensions()
	{
		return false;
	}

	/********
	 * Whether the dimension text should be added to the aggregate of 
	 * affected dimension text
	 * @return
	 */
	public boolean addDimension()
	{
		return true;
	}

	/********
	 * Access to skuText node
	 * @return
	 */
	public Ice2DTextNode getSKUTextNode()
	{
		return skuText;
	}
	
	/**
	 * Elevation entities label with, and attach their SKU text to, the nearest transformable
	 * ancestor.
	 */
	@Deprecated
	public void paintSKU(Ice2DContainer ortho)
	{
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(this.getEntWorldSpaceMatrix());

		moveSKUText(matrix);

		if (skuText == null)
		{
			String layer = "SKUs";
			TransformableEntity parent = !this.isElevationEntity() ? this : this.getParent(TransformableEntity.class);
			skuText = new LayerTextNode(layer, this.getLayerName(), parent, matrix, getSKUText(), new Color(69, 69, 69));
		}
		skuText.setText(getSKUText());

		paintText(ortho, skuText, matrix);
	}

	/***********
	 * Get text to show in sku
	 * @return String - return "" if sku doesn't exist
	 */
	public String getSKUText()
	{
		// Base_SKU of this entity, or of the nearest transformable ancestor for elevation
		// entities; empty when missing.
		TransformableEntity ent = !this.isElevationEntity() ? this : this.getParent(TransformableEntity.class);
		String theText = "";
		Attribute att = ent.getAttributeObject("Base_SKU");

		if (att!=null)
			theText = att.getValueAsString();
		return theText;
	}

	/********
	 * Whether we should print SKU of this item
	 * @return
	 */
	public boolean showSKU()
	{
		// Only a case-insensitive 'true' in Draw_SKU shows the SKU.
		String val =  this.getAttributeValueAsString("Draw_SKU");
		if (val !=null && val.equalsIgnoreCase("true"))
		{
			return true;
		}
		else return false;
	}

	/**
	 * x is the left edge plus 2 and y the center plus depth / 3.5; example: width 40, depth 7 and
	 * center (20,5) give (2,7). Without a center nothing moves.
	 */
	protected void moveSKUText(Matrix4f matrix)
	{
		Point3f bl = this.getGeometricCenterPointLocal();
		if (bl != null)
		{
			//+2 to the x offset
			float x = bl.x - (this.getWidth() / 2) +2;
			float y = (float)(bl.y + (this.getTransformDepth() / 3.5));
			Point3f skuLocation = new Point3f(x, y, 0);

			Matrix4f translate = new Matrix4f();
			translate.setIdentity();
			translate.setTranslation(new Vector3f(skuLocation));
			matrix.mul(translate);
		}
	}

	public void moveSKUTextPublic(Matrix4f matrix)
	{
		this.moveSKUText(matrix);
	}

	public void removeSKUText()
	{
		if (skuText != null)
		{
			skuText.removeFromParent();
			skuText = null;
		}
	}

	/**
	 * Called by both SKUText and dimensionText.
	 * @param ortho
	 * @param textNode
	 * @param matrix
	 */
	@Deprecated
	public void paintText(Ice2DContainer ortho, Ice2DTextNode textNode, Matrix4f matrix) throws IllegalArgumentException
	{
		// Sets the text node up as unselectable with the text-size font and adds it if missing,
		// then multiplies the rotation from getTextRotation() into matrix, which changes the
		// caller's matrix, before assigning it.
		if (textNode == null)
		{
			throw new IllegalArgumentException("Text node can not be null");
		}

		textNode.setMoveOnPseudoTranslate(false);

		textNode.setSelectable(false);
		
		textNode.setFont(new Font("Sans", Font.PLAIN, getTextSize()));
		
		if (!ortho.containsNode(textNode))
		{
			ortho.add(textNode);
		}
		
		matrix.mul(getTextRotation());
		textNode.setMatrix(matrix);
	}

	public Matrix4f getTextRotation()
	{
		Matrix4f rotate = new Matrix4f();
		rotate.setIdentity();
		return rotate;
	}

	/**
	 * Dimension_Text_Size from the solution, default 5, truncated to an int: 7.8 gives 7.
	 */
	public int getTextSize(){
		float textSize = 5.0f;
		Solution sol = this.getSolution();;
		if(sol != null)
		{
			textSize = sol.getAttributeValueAsFloat("Dimension_Text_Size", textSize);
		}
		return (int) textSize;
	}
	
	/******
	 * Handles logic that will be invoked if an elevated entity is moved over/near a FloorSnapSet 
	 * @param fss
	 * @param isFssAuthority
	 */
	public void handleFloorIntersection(FloorSnapSet fss, boolean isFssAuthority)
	{
		return;
	}
	
	
	public void floorInteraction()
	{

		if (!FloorSnapSet.floorExists()) return;

		//Bypass floor "snapping" if this entity isn't in the solution or a GeneralSnapSet.
		EntityObject parent = this.getParentEntity();

		if (parent == null || !(parent instanceof Solution || parent instanceof GeneralSnapSet)) return;

		FloorSnapSet currentFloor = null;
		boolean overFloor = false;
		float targetZ = 0;

		Solution solution = getSolution();
		Iterator<?> iter = new EnumerationIterator(solution.breadthFirstEnumeration());
		while (iter.hasNext())
		{
			EntityObject sibling = (EntityObject) iter.next();
			if (sibling instanceof FloorSnapSet && ((FloorSnapSet) sibling).doFloorInteraction())
			{
				FloorSnapSet fss = (FloorSnapSet) sibling;
				if (fss.intersectsFloorSnapSet(this.getBasePoint3f(), this.getBasePoint3f()))
				{
					currentFloor = fss;
					targetZ = currentFloor.getFloorHeight();
					fss.getAffectedEntities().add(TransformableEntity.this);
					overFloor = true;
				}
				else
				{
					fss.getAffectedEntities().remove(TransformableEntity.this);
				}
			}
		}

		if ((overFloor || moveDirectlyWithFloor()) && !ignoreFloorInteraction())
		{
			Point3f translate = new Point3f(this.getBasePoint3f()); 
			translate.z = targetZ;
			this.setBasePoint(translate);			
		}
	}

	protected boolean ignoreFloorInteraction()
	{
		return false;
	}
	

	public boolean moveDirectlyWithFloor()
	{
		return true;
	}

	/**
	 * Follow "isPrint" attribute
	 * default is always true if attribute is missing
	 * @return
	 */
	public boolean isPrintable()
	{
		Attribute isPrintAtt = getAttributeObject("isPrint");
		if (isPrintAtt != null)
		{
			String val = isPrintAtt.getValueAsString();
			if ("true".equals(val))
				return true;
			else
				return false;
		}
		else
		{
			//attribute is missing
			//return default value
			return true;
		}
	}

	public void setDebugAssetContext(EntityPaintable assetContext) {
		this.debugAssetContext = assetContext;
	}

	public EntityPaintable getDebugAssetContext() {
		return this.debugAssetContext;
	}
	
	public Ice2DTextNode getDimensionTextNode() {
		return this.dimensionText;
	}

	public boolean shouldDrawSingleElevation()
	{
		for (RequiredChildTypeContainer chType : getCurrentOption().getTypeKeyList())
		{
			if(chType.getType().getDefaultOption().getAttributeValueAsBoolean("Is_Traditional_Elevation", false))
			{
				return true;
			}
		}
		return false;
	}

	public boolean shouldDrawMultipleElevation()
	{
		if(this.shouldDrawSingleElevation())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the warning level of the first visible warning
	 * associated with this entity.
	 * <p>
	 * If no such WarningLevel is found, returns null.
	 */
	private WarningLevel getHighestPriorityWarningLevel()
	{
		WarningLevel theLevel = null;
	
		if (this.hasVisibleWarning()) {
			theLevel = this.warning.getFirstVisibleWarning().getWarningLevel();
		}
		
		return theLevel;
	}

	/**
	 * Returns the alert DWG path of the most alerting WarningLevel associated
	 * with this entity, or null if there isn't one, using
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public String getAlertDWGPath()
	{
		String result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null) {
			result = highestLevel.getAlertDWGPath();
		}
		
		return result;
	}
	
	/**
	 * Returns most alert DWG block associated 
	 * with this entity, or null if there isn't one, using 
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public String getAlertDWGBlock(){
		String result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null){
			result = highestLevel.getAlertDWGBlock();
		}
		
		return result;
	}
	
	/**
	 * Returns the most alerting IceGVTStamp associated
	 * with this entity, or null if there isn't one.
	 * <p>
	 * If the entity has multiple alerts of different WarningType,
	 * WarningLevel.MULTI_STAMP is returned instead of the IceGVTStamp
	 * of the most alerting level visible.
	 * 
	 * @see WarningLevel#getAlertStamp()
	 */
	public IceGVTStamp getAlertStamp()
	{
		IceGVTStamp result = null;
		
		boolean hasMultiple = false;
		WarningType currentType = null;
		
		// Check for multiple different warning types
		for (WarningReason reason: this.getWarnings()) {
			if (!reason.isVisible()) continue;
			
			WarningLevel level = reason.getWarningLevel();
			if (level == null) {
				// Don't consider reasons without a warning level.
				continue;
			}
			
			if (currentType == null) {
				currentType = level.getWarningType();
			} else if (currentType != level.getWarningType()) {
				// We've found that there are multiple different visible types.
				// No need to look for more warning types.
				hasMultiple = true;
				break;
			}
		}
		
		if (hasMultiple) {
			// If there are multiple warning types, use the multi stamp
			// regardless of what the most alerting stamp is.
			result = WarningLevel.MULTI_STAMP;
		} else {
			WarningLevel highestLevel = getHighestPriorityWarningLevel();
			if (highestLevel != null) {
				result = highestLevel.getAlertStamp();
			}
		}
		
		return result;
	}

	/**
	 * Returns the alert shape of the most alerting WarningLevel associated
	 * with this entity, or null if there isn't one, using
	 * {@link #getHighestPriorityWarningLevel()}
	 */
	public Shape getAlertShape()
	{
		Shape result = null;
		WarningLevel highestLevel = getHighestPriorityWarningLevel();
		if (highestLevel != null) {
			result = highestLevel.getAlertShape();
		}
		
		return result;
	}
	
	public void removeChildTypeForClass(Class clazz)
	{
		Iterator iter = this.getChildren();
		List<EntityObject> toDelete = new LinkedList<EntityObject>();
		while(iter.hasNext())
		{
			EntityObject obj = (EntityObject) iter.next();
			if(obj instanceof TypeableEntity)
			{
				TypeableEntity entity = (TypeableEntity) obj;
				if(entity.getCurrentType().getEntityClass().equals(clazz))
				{
					toDelete.add(obj);
				}
			}
		}

		for (EntityObject toDeleteObject : toDelete)
		{
			toDeleteObject.destroy();
		}
	}
	
	public boolean isAuto3DShadow() {
		boolean result = this.getParentEntity() instanceof Solution && !isEntityBelowFloor();
		
		if(IceBoxApp.FINISHMAP_DEBUG)
			result = false;
		
		return result;
	}
	
	/**
	 * Returns true if the entity is fully below the floor.
	 * @return true if fully below floor, false otherwise.
	 */
	public boolean isEntityBelowFloor() {
		boolean result = false;

		Point3f localGC = this.getGeometricCenterPointLocal();

		if (localGC == null) {
			localGC = new Point3f();
		}

		float min_x = localGC.x - ((this.getXDimension()) * 0.5f);
		float min_y = localGC.y - ((this.getYDimension()) * 0.5f);
		float min_z = localGC.z - ((this.getZDimension()) * 0.5f);
		float max_x = localGC.x + ((this.getXDimension()) * 0.5f);
		float max_y = localGC.y + ((this.getYDimension()) * 0.5f);
		float max_z = localGC.z + ((this.getZDimension()) * 0.5f);

		Point3f localCorner1 = new Point3f(min_x, min_y, min_z);
		Point3f localCorner2 = new Point3f(max_x, max_y, max_z);
		
		Point3f worldCorner1 = this.convertPointToWorldSpace(localCorner1);
		Point3f worldCorner2 = this.convertPointToWorldSpace(localCorner2);
		
		if (worldCorner1.z < 0 && worldCorner2.z < 0) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public TypeableEntity getNonVisible() {
		this.modifyCurrentOption();
		CatalogOptionObject catOpt = null;
		catOpt = currentOption.getCatalogPart();
		Catalog catalog;
		if(catOpt == null)
		{
			String sku = this.getAttributeValueAsString("Base_SKU");
			String catalogName = this.getAttributeValueAsString("Catalog_Name");
			catalog = Solution.getCatalogs().get(catalogName);
			if (catalog == null)	    
				return null;
			catOpt = OptionObject.loadCatalogOption(catalog, sku, true);
			if (catOpt == null)
				return null;
			this.getCurrentOption().setCatalogPart(catOpt);
		}
		else
		{
			catalog = catOpt.getCatalog();
		}
		String catalogTypeName = catalog.getCatalogTypeName();
		LightWeightTypeObject res = Solution.getWorldLightWeightTypes().get(catalogTypeName);
		TypeObject originalType = res.getType();
		TypeableEntity result = null;
		String catalogOptionName = catalog.prefix(catOpt.getPartName());
		result = (TypeableEntity) EntityObject.createNewEntity(catalogOptionName, originalType, res, catOpt);
		return result;
	}

	@Override
	public void addToCutSolution(Vector cosVector, Vector ents, Solution retVal, boolean disassociate)
	{
		if (getParent() instanceof Solution)
		{
			super.addToCutSolution(cosVector, ents, retVal, disassociate);
		}
		else
		{
			addToCutSolutionForNonSolutionParent(cosVector, ents, retVal, disassociate);
		}
	}

    /**
     * Moves this entity (or a clone of it) into the given solution, keeping its world position and rotation,
     * and drops its children from the list of entities still to cut.
     */
    public void addToCutSolutionForNonSolutionParent(Vector toCut, Vector cutEntities, Solution solution, boolean moveOriginal) {
        Point3f basePoint = new Point3f(getBasePointWorldSpace());
        Vector3f rotation = MathUtilities.convertRotations(this, solution);
        if (moveOriginal) {
            setBasePoint(basePoint);
            setRotationVector(rotation);
            cutFromTree();
            solution.addEntity(this, false);
            calculate();
        } else {
            TransformableEntity copy = (TransformableEntity) clone();
            copy.setBasePoint(basePoint);
            copy.setRotationVector(rotation);
            solution.addEntity(copy, false);
            copy.calculate();
        }
        Iterator children = getChildren();
        while (children.hasNext()) {
            EntityObject child = (EntityObject) children.next();
            if (toCut.contains(child)) {
                toCut.remove(child);
            }
        }
    }

    public Collection<EntityPaintable> getEntityPaintables() {
        return null;
    }

    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.setPseudoTranslateMatrix(matrix);
        }
    }

    public void setPseudoTranslateVectorOn2DNodes(Vector3f translation) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.pseudoTranslate(translation);
        }
    }

    public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.setPseudoRotateMatrix(matrix);
        }
    }

    public void setPseudoRotateVectorOn2DNodes(Vector3f rotation) {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.pseudoRotate(rotation);
        }
    }

    @Override
    public Matrix4f getTransformMatrix(Paintable.PaintingTransform targetTransform) {
        switch (targetTransform) {
            case ase:
                return getEntityASETransformMatrix();
            case svg:
                return getEntitySVGPlanTransformMatrix();
            case gvtPlan:
                return getWorldMatrixForGVTPlan();
            case elevation:
                return getEntitySVGElevationTransformMatrix();
            case cadWorldSpace:
                return Ice2DUtilities.getCADWorldSpaceMatrix(new Matrix4f(), true, this);
            case worldSpace:
                return getEntWorldSpaceMatrix();
            default:
                return null;
        }
    }

    @Override
    public void collectSimpleSnappables(Collection<SimpleSnapper> snappers, boolean onlyGetFixedSnappables) {
        SimpleSnapper fixedSnapper = null;
        if (!(onlyGetFixedSnappables && isSelected()) && !isSuppressedOrInvalid())
            fixedSnapper = addSimpleSnappables(false, fixedSnapper);
        if (onlyGetFixedSnappables)
            super.collectSimpleSnappables(snappers, onlyGetFixedSnappables);
        else
            fixedSnapper = addSimpleSnappablesThatDoNotFilterOccupiedTargets(false, fixedSnapper);
        if (fixedSnapper != null)
            snappers.add(fixedSnapper);
    }

    protected SimpleSnapper addSimpleSnappablesThatDoNotFilterOccupiedTargets(boolean assignSnappers, SimpleSnapper fixedSnapper) {
        if (fixedSnapper == null && assignSnappers)
            fixedSnapper = buildDefaultSnapper();
        return fixedSnapper;
    }

    protected SimpleSnapper addSimpleSnappables(boolean assignSnappers, SimpleSnapper fixedSnapper) {
        if (assignSnappers)
            fixedSnapper = buildDefaultSnapper();
        // the ones listed in the catalog
        for (SimpleSnapable snappable : getCurrentOption().getSimpleSnapables(getCurrentType().getId())) {
            if (fixedSnapper == null)
                fixedSnapper = snappable.getSnapper(this);
            addSnappable(fixedSnapper, snappable);
        }

        SimpleSnapable ts = TypeSnaps.getTypeSnappable(getCurrentType());
        if (ts != null) {
            if (fixedSnapper == null)
                fixedSnapper = ts.getSnapper(this);
            setupTypeSnappable(ts);
            addSnappable(fixedSnapper, ts);
        }
        return fixedSnapper;
    }

    protected void setupTypeSnappable(SimpleSnapable snapable) {
    }

    protected SimpleSnapper buildDefaultSnapper() {
        return new SimpleTransformableEntitySnapper(this);
    }

    private void addSnappable(SimpleSnapper fixedSnapper, SimpleSnapable snappable) {
        if (snappable.getPoint2(this) == null || snappable.getPoint2(this).equals(""))
            if (snappable.getRotationVector(this) != null)
                fixedSnapper.addPointToPointSnapRule_3DRot(snappable.getID(), snappable.getPoint1(this), snappable.getRotationVector(this), snappable.getTolerance(), snappable.isCompare2D(), false, true);
            else
                fixedSnapper.addPointToPointSnapRule(snappable.getID(), snappable.getPoint1(this), snappable.getRotation(this), snappable.getTolerance(), snappable.isCompare2D(), false, true);
        else if (snappable.getPoint2(this) != null && !snappable.getPoint2(this).equals(""))
            fixedSnapper.addPointToLineSnapRule(snappable.getID(), snappable.getPoint1(this), snappable.getRotation(this), snappable.getTolerance(), snappable.isCompare2D());
    }

    @Override
    public final void collectSimpleSnapTargets(SimpleSnapTargetCollection targets, Collection<EntityObject> excludedFromSnappingSet) {
        if (!excludedFromSnappingSet.contains(this) && !isSuppressedOrInvalid()) {
            addSimpleSnapTargets(targets);
            super.collectSimpleSnapTargets(targets, excludedFromSnappingSet);
        }
    }

    protected void addSimpleSnapTargets(SimpleSnapTargetCollection targets) {
        OptionObject currentOption;
        TypeObject currentType;
        currentOption = getCurrentOption();
        currentType = getCurrentType();
        if (currentOption == null || currentType == null) return;
        addSnapTargets(targets, currentOption.getSnapSpaces(currentType.getId()));
        addSnapTargets(targets, currentOption.getRequiredTypeSnapSpaces());
        collectSimpleSnapTargetsFromCatalogPart(targets, currentOption);

    }

    private void addSnapTargets(SimpleSnapTargetCollection targets, Collection<SnapSpace> snapspaces) {
        for (SnapSpace ss : snapspaces) {
            if (ss.getPoint2(this) == null || ss.getPoint2(this).equals("")) {
                targets.addWorldSpaceSnapPoint(ss.getID(), ss.getPoint1(this), ss.getRotation(this), ss.getRotationVector(this), this, ss.getLWType())
                        .setTerminating(getDefaultSnapTargetTerminatingValue());
            } else if (ss.getPoint2(this) != null && !ss.getPoint2(this).equals("")) {
                targets.addWorldSpaceSnapLine(ss.getID(), ss.getPoint1(this), ss.getPoint2(this), ss.getRotation(this), this);
            }
        }
    }

    /**
     * Terminating value given to the snap points this entity adds; subclasses may override it.
     */
    public boolean getDefaultSnapTargetTerminatingValue() {
        return true;
    }

    public float getOffsetMirrorRotation() {
        return 0;
    }

    /**
     * Returns the entity's bounds in 2D (plan view), grown by the margin on every side.
     *
     * @return A rectangle around the entity's geometric center sized by its X and Y dimensions, with no rotation.
     */
    @Override
    public Rectangle2D getRealBounds(final float margin) {
        Point3f center = getGeometricCenterPointWorld();
        if (center == null)
            center = getBasePointWorldSpace();
        final float xDim = getXDimension();
        final float yDim = getYDimension();
        return new Rectangle2D.Float((center.x - xDim / 2.0f) - margin, (center.y - yDim / 2.0f) - margin,
                xDim + 2.0f * margin, yDim + 2.0f * margin);
    }

    public GenericFrameSideExtrusion getFirstFatAngusExtrusion() {
        return null;
    }

    public boolean usePlotGVT() {
        return true;
    }

    public Shape validateWorldBoundingShape(Shape shape) {
        return shape;
    }

    public boolean isParametric() {
        return false;
    }


    /**
     * Returns true if the user wants the 3D model to be drawn.
     */
    public boolean userDraw3D() {
        return userDraw3D;
    }

    public void setUserDraw3D(boolean userDraw3D) {
        this.userDraw3D = userDraw3D;
    }


    @Override
    public void drawChildren3D(Group node, int parentRenderPhase) {
        if (userDraw3D()) {
            super.drawChildren3D(node, parentRenderPhase);
        } else {
            destroy3DIncludingChildren();
        }
    }


    @Override
    public void drawChildren3DForProxyEntity(Group node, int parentRenderPhase) {
        if (userDraw3D())
            super.drawChildren3DForProxyEntity(node, parentRenderPhase);
    }

    @Override
    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        if ((IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isPrototypeTester()) {
            createNewAttribute("User_Draw_3D", String.valueOf(userDraw3D()), false, false);
        }
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> output) {
        super.getOnTheFlyAttributes(output);
        if ((IceBoxApp.displayPanduit() || IceApp.TURN_ON_ONE_ICE) && IceBoxConfiguration.isPrototypeTester())
            output.add(getAttributeObject("User_Draw_3D"));
    }

    @Override
    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();
        removeAttribute("User_Draw_3D");
    }

    @Override
    public void setLocalVariables(String attribute) {
        super.setLocalVariables(attribute);
        if (attribute.equals("User_Draw_3D")) {
            setUserDraw3D("true".equals(getAttributeObject(attribute).getValueAsString()));
        }
    }

    public boolean shouldGetLengthQuantity() {
        return false;
    }

    public boolean shouldCreateElevation() {
        return true;
    }

    public void cancelAllPseudoActions() {
        final Ice2DNode ice2DNode = getIce2DNode();
        if (ice2DNode != null) {
            ice2DNode.resetPseudoMatrices();
        }
        for (IceEntity iceEntity : NodeAspectUtilities.getChildren(this)) {
            if (iceEntity instanceof TransformableEntity)
                ((TransformableEntity) iceEntity).cancelAllPseudoActions();
        }
    }

    public Ice2DLightGVTNode getLwGvtNode() {
        return (lw2dNode instanceof Ice2DLightGVTNode ? (Ice2DLightGVTNode) lw2dNode : null);
    }

    /**
     * Builds plan detail annotations from the "PlanDetailAnnotations" attribute. Each value has the form
     * "arrowX:arrowY|labelX:labelY|text" in entity space.
     *
     * @param parent               the entity whose space the annotation points are converted to
     * @param annotationsToDestroy existing annotations; reused ones are removed from it
     * @param annotationsToPersist receives the annotations to keep, keyed by option id and value
     */
    @Override
    public void populateAnnotationsForPlanDetail(EntityObject parent, Map<Object, IceAnnotation> annotationsToDestroy,
                                                 Map<Object, IceAnnotation> annotationsToPersist) {
        super.populateAnnotationsForPlanDetail(parent, annotationsToDestroy, annotationsToPersist);
        final String value = getAttributeValueAsString("PlanDetailAnnotations");
        if (value != null) {
            Collection<String> lineData;
            if (OptionAttributeProxy.isMultiValueAttribute(value))
                lineData = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);
            else {
                lineData = new Vector<String>();
                lineData.add(value);
            }
            for (String data : lineData) {
                final String annotationId = getCurrentOption().getId() + "|" + data;
                if (!annotationsToPersist.containsKey(annotationId)) {
                    final String[] splitThis1 = data.split("\\|");
                    final String start = splitThis1[0];
                    final String end1 = splitThis1[1];
                    final String label = splitThis1[2];
                    final String[] splitThis2 = start.split("\\:");
                    final String[] splitThis3 = end1.split("\\:");

                    final Point3f arrowEntity = new Point3f(Float.parseFloat(splitThis2[0]), Float.parseFloat(splitThis2[1]), 0);
                    final Point3f labelEntity = new Point3f(Float.parseFloat(splitThis3[0]), Float.parseFloat(splitThis3[1]), 0);
                    final Float normalizeRotation = getNormalizeRotationAddition();
                    Point3f arrowEntityToUse = arrowEntity;
                    Point3f labelEntityToUse = labelEntity;
                    if (normalizeRotation != null) {
                        arrowEntityToUse = MathUtilities.rotatePoint(new Point3f(), arrowEntity, normalizeRotation);
                        labelEntityToUse = MathUtilities.rotatePoint(new Point3f(), labelEntity, normalizeRotation);
                    }

                    final Point3f arrowWorld = MathUtilities.convertSpaces(arrowEntityToUse, this, parent);
                    final Point3f labelWorld = MathUtilities.convertSpaces(labelEntityToUse, this, parent);

                    IceAnnotation annotation = annotationsToDestroy.remove(annotationId);
                    if (annotation == null) {
                        annotation = new IceAnnotation(label, labelWorld, arrowWorld);
                    } else {
                        annotation.setLabelText(label);
                        annotation.setArrowLocation(arrowWorld);
                        annotation.setLabelLocation(labelWorld);
                    }
                    annotationsToPersist.put(annotationId, annotation);
                }
            }
        }
    }

    /**
     * Rotation applied with MathUtilities.rotatePoint() to plan detail annotation points before they are
     * converted to the parent's space. Null means no extra rotation.
     */
    public Float getNormalizeRotationAddition() {
        return null;
    }

    public Collection<TransformableDelegate> getTransformableDelegates() {
        return transformableDelegates;
    }

    public IceDimension getIceDimension() {
        return iceDimension;
    }

    public void toggleAutoDimension(BitSet modsDown) {
        boolean shouldBeOn = true;

        BooleanAttribute dimAttr = (BooleanAttribute) getAttributeObject("PlanAutoDimension");

        if (dimAttr == null) {
            createNewAttribute("PlanAutoDimension", true + "");
        } else if (modsDown.get(3)) {
            shouldBeOn = !dimAttr.getCurrentValue();
            modifyAttributeValue("PlanAutoDimension", shouldBeOn + "");
        } else if (modsDown.get(1)) {
            modifyAttributeValue("PlanAutoDimension", true + "");
        } else if (modsDown.get(2)) {
            modifyAttributeValue("PlanAutoDimension", false + "");
            shouldBeOn = false;
        }

        if (shouldBeOn && iceDimension == null) {
            if (autoDimOffset == null) {
                autoDimOffset = new Point3f();
            }
            final Point3f clickedPoint = new Point3f(getWidth() / 2, getIceDimensionOffset(), 0);
            MathUtilities.point3fAdd(clickedPoint, autoDimOffset);

            iceDimension = new IceDimension(this, new Point3f(0, 0, 0), new Point3f(getWidth(), 0, 0), clickedPoint, getWidth());

        } else if (!shouldBeOn && iceDimension != null) {
            iceDimension.destroy();
            iceDimension = null;
        }
    }

    public boolean isAutoDimensionOn() {
        boolean dimOn = false;
        final BooleanAttribute dimAttr = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
        if (dimAttr != null) {
            dimOn = dimAttr.getCurrentValue();
        }
        return dimOn;
    }

    public void calculateAutoDimension() {
        if (iceDimension != null) {
            iceDimension.setExtLine1Point(new Point3f(0, 0, 0));
            iceDimension.setExtLine2Point(new Point3f(getWidth(), 0, 0));
            if (autoDimOffset == null) {
                autoDimOffset = new Point3f();
            }
            final Point3f clickedPoint = new Point3f(getWidth() / 2, getIceDimensionOffset(), 0);
            MathUtilities.point3fAdd(clickedPoint, autoDimOffset);
            iceDimension.setClickedPoint(clickedPoint);
            iceDimension.setOffset(getIceDimensionOffset());
            iceDimension.setDimension(getWidth());

            iceDimension.calculateDimensionShapes();
        }
    }

    protected float getIceDimensionOffset() {
        return getDimLabelDistance();
    }

    @Override
    public void cutFromTree() {
        super.cutFromTree();
        if (iceDimension != null) {
            iceDimension.destroy2D();
        }
    }


    /**
     * Offset used to position the elevation text; null when there is none.
     */
    public Point3f getElevationTagOffset() {
        return null;
    }

    // Hook called after a grip is dragged; does nothing by default.
    public void callbackFromDraggedGrip(RelativeAttributeGrip grip2Dragged, AbsoluteGripPoint foundGrip, boolean stretchConstraintRayCast) {
    }

    /**
     * Gets the info for use in the manufacturing report
     *
     * @param infoMap TreeMap<String,String> that receives the report entries
     */
    @Override
    public void getManufacturingInfo(TreeMap<String, String> infoMap) {
        super.getManufacturingInfo(infoMap);

        // If this is not electrical, report dimensions
        if (!infoMap.containsValue("Electrical")) {
            if (this instanceof ManufacturingReportable) {
                ((ManufacturingReportable) this).addDimensionsToManufacturingReport(infoMap);
            }
        }

        handleManufacturingReportMaterials(infoMap);
    }

    public boolean contributeToAutofloorBounds() {
        return true;
    }

    public void setRotationVectorCloserToSnapTarget(Vector3f original, Vector3f target) {
        Vector3f newRotationVector = getRotationVector3f();
        Vector3f rotDiff = MathUtilities.getRotationVector(getRotationVectorWorldSpace(), original);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, rotDiff);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, target);
        setRotationVector(newRotationVector);
        calculate();
    }

    public Vector3f getRotationVectorCloserToSnapTarget(Vector3f original, Vector3f target) {
        Vector3f newRotationVector = getRotationVector3f();
        Vector3f rotDiff = MathUtilities.getRotationVector(getRotationVectorWorldSpace(), original);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, rotDiff);
        newRotationVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(newRotationVector, target);
        return newRotationVector;
    }

    /**
     * Compares the world-space rotation, with the default rotation applied, to the given direction.
     * Returns true when either argument is null.
     */
    public boolean isTargetOccupied(Vector3f dirVector, Vector3f defaultRotVector) {
        if (dirVector == null || defaultRotVector == null) {
            return true;
        }
        Vector3f adjustedDirVector = MathUtilities.getRotationVectorAfterApplyingXYZrotations(getRotationVectorWorldSpace(), defaultRotVector);
        final Point3f targetPoint1 = new Point3f(adjustedDirVector);
        final Point3f testPoint1 = new Point3f(dirVector);
        final boolean p1Occupied = MathUtilities.isSamePoint(testPoint1, targetPoint1, 0.001f);
        return p1Occupied;
    }

    public void transparencyLevelToggle() {
        if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
            TexturePolygon shape = new TexturePolygon(new Point3f(0, -1, 0),
                    new Point3f(20, -1, 0),
                    new Point3f(20, 1, 0),
                    new Point3f(0, 1, 0));

            Texture2D texture = TextureCreator.createTexture(Utility3D.get3DDebugBuffImage(this), TextureLoader.FlipMode.NOT_FLIPPED, TextureFormat.RGBA, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);

            Appearance appearance = shape.getAppearance();
            TextureUnit oldunit = appearance.getTextureUnit(0);
            TextureUnit tu = Ice3dAppearance.getNewOrExistingTextureUnit(texture, (oldunit != null ? oldunit.getTextureAttributes() : null));
            appearance.setTextureUnit(0, tu);
            Utility3D.traverseSetTransparency(shape, 0.5f);
            entityDebugTG.addChild(shape);
            entityDebugTG.addChild(getUCSIcon().sharedCopy());
        }
    }

    protected TransformGroup getUCSIcon() {
        Group ucsShape = AssetCache.getAssetCache().leaseASE(new File(Path.THREE_D, "UCS Icon.ASE"));
        TransformGroup tgX = new TransformGroup(), tgZ = new TransformGroup(), thisTG = new TransformGroup();
        Transform3D xTrans = new Transform3D(), zTrans = new Transform3D();
        xTrans.rotX((float) (Math.PI / 2));
        zTrans.rotZ((float) (Math.PI / 2));
        tgX.setTransform(xTrans);
        tgZ.setTransform(zTrans);

        tgX.addChild(ucsShape);
        tgZ.addChild(tgX);
        thisTG.addChild(tgZ);
        return thisTG;
    }

    public void prePointToPointSnap(SimpleSnapTargetPoint ssp) {
    }

    // TODO: Remove
    @Deprecated
    protected void drawHighlighter(Ice2DContainer parent) {

        if (shouldDrawHighlighter() == false) {
            return;
        }

        if (selectionHighlighter == null) {
            selectionHighlighter = new Ice2DHighlighterNode(getLayerName(), this, getEntWorldSpaceMatrix(), primaryHighlighter, shouldDrawHighlighterShade());
            selectionHighlighter.setStroke(3.0f);
            selectionHighlighter.setSelectedStroke(3.0f);
        } else {
            selectionHighlighter.setShape(primaryHighlighter);
            selectionHighlighter.setMatrix(getEntWorldSpaceMatrix());
        }

        if (selectionHighlighter.getParent() == null) {
            parent.add(selectionHighlighter);
        }
    }

    public Shape getPrimaryHighlighter() {
        return primaryHighlighter;
    }

    public final boolean shouldDrawHighlighterShade() {
        return true;
    }

    public boolean shouldDrawHighlighter() {
        return (this instanceof ElevationPaintable);
    }

    protected void calculateSelectionHighlighterShape() {
        Point3f point = getNamedPointLocal("geometricCenterPoint");
        if (point == null) {
            point = new Point3f(getXDimension() / 2.0f, 0f, getZDimension() / 2.0f);
        }

        primaryHighlighter = new Ellipse2D.Float(
                -2.5f,
                -1f * getThickness() + point.y,
                getXDimension() + 5,
                getThickness() + 5);
    }

    // If the object's geometric center needs to be shifted on elevations, override this method
    public float getGeometricCenterXOffsetForElevation(int direction) {
        return 0;
    }

    public boolean shouldUseCustomGeometricCenterPointForElevation() {
        return false;
    }

    @Override
    public void drawIceCadDotNet(int changed, IceCadNodeContainer container, IceCadIceApp app) {
        // Allow Delegates to Paint

        drawIceCadDelegates(changed, container, app);


        if (isDirty(changed)) {
            setNotDirty(changed);

            if (isCadPaintable() && drawCAD() && shouldDrawCadPlan()) {

                // Move
                updateIceCadBlockRefNode(container, app);
                drawIceCadWarningDotNet(container);

                if (shouldDrawIceCadDimensionsDotNet()) {
                    drawIceCadDimensionDotNet(container, container.getLayer("ICE Dimensions"));
                }
            } else {
                if (iceCadBlockRefNode != null) {
                    iceCadBlockRefNode.erase();
                }
            }
        }
        if (shouldDrawCadPlan()) {
            // Children Paint
            drawChildrenIceCadDotNet(changed, container, app);
        }
    }

    protected boolean shouldDrawIceCadDimensionsDotNet() {
        return true;
    }

    protected void drawIceCadDelegates(int changed, IceCadNodeContainer container, IceCadIceApp app) {
        if (transformableDelegates != null) {
            for (TransformableDelegate transformableDelegate : transformableDelegates) {
                transformableDelegate.drawIceCadDotNet(changed, container, app);
            }
        }
    }

    protected final void updateIceCadBlockRefNode(IceCadNodeContainer container, IceCadIceApp app) {
        IceCadBlock block = getIceCadBlock(get2DCadBlockPathAndFile(), container);
        Point3f position = getIceCadPosition();
        float rotation = getIceCadRotation();
        Point3f scale = getIceCadScale();

        if (iceCadBlockRefNode == null) {
            IceCadLayer layer = getCadLayer(container, true);
            iceCadBlockRefNode = new IceCadBlockRefNode(container, layer, block, position, rotation, scale.x, scale.y, scale.z);

            iceCadBlockRefNode.setCadListener(new BlockRefCadListener(app.getCommandWrapperContainer(), this, iceCadBlockRefNode));
            iceCadBlockRefNode.setSelectListener(new CadSelectionListener(app.getSelectionContainer(), this, iceCadBlockRefNode));
            iceCadBlockRefNode.setCopyListener(new CopyListener(iceCadBlockRefNode, this, app));
        } else {
            iceCadBlockRefNode.setBlock(block);
            iceCadBlockRefNode.setPosition(position);
            iceCadBlockRefNode.setRotation(rotation);
            iceCadBlockRefNode.setScaleX(scale.x);
            iceCadBlockRefNode.setScaleY(scale.y);
            iceCadBlockRefNode.setScaleZ(scale.z);
        }
    }

    public Point3f getIceCadPosition() {
        return convertPointToWorldSpace(blockInsertionPoint);
    }

    protected float getIceCadRotation() {
        return getCadWorldRotation() + blockRotation.y;
    }

    protected Point3f getIceCadScale() {
        return new Point3f(blockScale.x, blockScale.y, blockScale.z);
    }

    protected IceCadBlock getIceCadBlock(String path, IceCadNodeContainer container) {
        IceCadBlock block = container.getBlock(path);
        if (block == null) {
            block = new IceCadXRefBlock(container, path);
        }

        return block;
    }

    protected void drawIceCadWarningDotNet(IceCadNodeContainer container) {
        if (hasVisibleWarning() && shouldDrawPlanWarning()) {
            final String warningName = getAlertDWGBlock();
            String cadWarningPath = IceFileUtilities.getCurrentPath() + getAlertDWGPath() + warningName;

            Point3f warningPoint = new Point3f();
            getEntityWarningPlanTransformMatrix().transform(warningPoint);
            getEntWorldSpaceMatrix().transform(warningPoint);

            IceCadBlock warningBlock = container.getBlock(cadWarningPath);
            if (warningBlock == null) {
                warningBlock = new IceCadXRefBlock(container, cadWarningPath);
            }

            if (iceCadWarningBlockRefNode == null) {
                iceCadWarningBlockRefNode = new IceCadBlockRefNode(container, container.getLayer("ICE Notifications"), warningBlock, warningPoint, 0, .035f, .035f, .035f);
                iceCadWarningBlockRefNode.setSelectListener(new CadSelectionListener(IceCadIceApp.getInstance().getSelectionContainer(), this, iceCadWarningBlockRefNode));
                drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), warningPoint);
            } else {

                iceCadWarningBlockRefNode.setBlock(warningBlock);
                drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), warningPoint);

                iceCadWarningBlockRefNode.setPosition(warningPoint);
            }
        } else if (iceCadWarningBlockRefNode != null) {
            iceCadWarningBlockRefNode.erase();
            iceCadWarningBlockRefNode = null;
            drawIcecadWarningTextDotNet(container, getWarning().getWarningIDs().toString(), null);
        }
    }

    private void drawIcecadWarningTextDotNet(IceCadNodeContainer container, String warningID, Point3f warningPoint) {

        if (hasVisibleWarning() && shouldDrawPlanWarning()) {
            Point3f warningAnnotationPosition = new Point3f(0, -7, 0);

            warningAnnotationPosition.add(warningPoint);
            if (iceCadWarningTextNode == null) {
                iceCadWarningTextNode = new IceCadMTextNode(container, container.getLayer("ICE Notifications"), warningID, 3f, getRotationWorldSpace(), warningAnnotationPosition, getXDimension(), CadTextAlignment.MIDDLE_CENTER);
                iceCadWarningTextNode.setSelectListener(new CadSelectionListener(IceCadIceApp.getInstance().getSelectionContainer(), this, iceCadWarningTextNode));
            } else {
                iceCadWarningTextNode.setText(warningID);
                iceCadWarningTextNode.setPosition(warningAnnotationPosition);
                iceCadWarningTextNode.setRotation(getRotationWorldSpace());
            }
        } else if (iceCadWarningTextNode != null) {
            iceCadWarningTextNode.erase();
            iceCadWarningTextNode = null;
        }
    }

    /**
     * Draws the entity's dimension into the given layer.
     *
     * @param container (The Ice Cad Node Container)
     */
    protected void drawIceCadDimensionDotNet(IceCadNodeContainer container, IceCadLayer dimensionLayer) {
        if (getIceDimension() != null) {
            getIceDimension().drawIceCadDotNet(container, dimensionLayer, getEntWorldSpaceMatrix(), false);
        }
    }

    //Elevations
    @Override
    public void drawIceCadElevationDotNet(ElevationEntity container, IceCadIceApp icecad,
                                          IceCadNodeContainer cont, IceCadBlock elevation, int direction) {

        if (!shouldDrawCadElevation(container)) {
            return;
        }
        Point3f cadOffset = getElevationTagOffset();
        Vector cadElevationScript = getCadElevationScript(container);
        if (cadElevationScript != null && cadElevationScript.size() > 0) {
            Iterator i = cadElevationScript.iterator();
            while (i.hasNext()) {
                String cadScript = (String) i.next();

                IceCadEntity e = CADUtilities.parseNode(cadScript, container, this, cont);

                //Add this tag to the moveable list
                if (cadOffset != null && e instanceof IceCadMTextNode) {
                    container.addMoveableTag((IceCadMTextNode) e, this, cadOffset, icecad, cont);
                } else {
                    e.setSymbolTableRecord(elevation);
                }
            }
        }


        List<IceCadEntity> cadElevationNodes = getCadElevationNodes(container, cont, cadOffset, elevation);
        if (cadElevationNodes != null) {
            for (IceCadEntity entity : cadElevationNodes) {
                container.addCadNode(entity);
            }
        }

        drawChildrenIceCadElevationDotNet(container, icecad, cont, elevation, direction);
    }

    protected List<IceCadEntity> getCadElevationNodes(ElevationEntity parent, IceCadNodeContainer container, Point3f elevationOffset, IceCadBlock elevationBlock) {
        return null;
    }

    protected boolean shouldDrawCadElevation(ElevationEntity container) {
        return true;
    }

    public void setAssetFlip(Vector3f assetFlip) {
    }

    @Override
    public Point3f getInsertionPoint() {
        return blockInsertionPoint;
    }

    @Override
    public Point3f getBlockRotation() {
        return blockRotation;
    }

    @Override
    public Point3f getBlockScale() {
        return blockScale;
    }

    public IceGVTObject getIceGVTObject() {
        return getIcePlanGVTObject();
    }

    public boolean isFloorEntity() {
        return false;
    }

    @Override
    public boolean is3dPickable() {
        return true;
    }

    protected void collectSimpleSnapTargetsFromCatalogPart(SimpleSnapTargetCollection ssps, OptionObject option) {

        CatalogOptionObject catalogPart = option.getCatalogPart();
        if (catalogPart != null) {
            if (option.getIcePlanGVTObject() == catalogPart.getIcePlanGVTObject()) {
                List<Point3f> snapPoints = catalogPart.getSVGSnapPoints();
                if (snapPoints != null && !snapPoints.isEmpty()) {
                    Matrix4f matrix = new Matrix4f();
                    Ice2DUtilities.getCADWorldSpaceMatrix(matrix, true, this);
                    Ice2DUtilities.applyCADTransform(matrix, this);

                    Point3f snapPoint;
                    for (Point3f svgSnapPoint : snapPoints) {
                        snapPoint = new Point3f(svgSnapPoint);
                        matrix.transform(snapPoint);
                        ssps.addWorldSpaceSnapPoint("catalogPart", snapPoint, null);
                    }
                }
            }
        }
    }

    /**
     * This function gets the SKU (stock keeping unit, Mfg part#) for this IceObject.
     * <p/>
     * The algorithm for determining the SKU is:
     * 1) If there's an attribute for Manufacturer Part #, use it.
     * 2) If it's a custom part, try to use the optioncode attribute
     * 3) Use catalog information
     */
    @Override
    public String getSKUForXML() {
        String result = "";

        if (containsAttributeKey("Manufacturer Part #")) {
            result = getAttributeValueAsString("Manufacturer Part #");
        }
        if (result.length() == 0) {
            if (isCustom()) {
                result = getAttributeValue("customizable_optioncode", String.class);
            } else {
                result = getCatalogSKUForXML();
            }
        }

        return result;
    }

    @Override
    public float getUnitPrice() {
        if (isCustom()) {
            return getOwnAmount(0, true);
        } else {
            return getAttributeValueAsFloat("P1");
        }
    }

    public boolean useBoundingCubeForPointInBoxCheck() {
        return false;
    }

    public void addTransformableDelegate(TransformableDelegate delegate) {
        if (transformableDelegates == null) {
            transformableDelegates = new ArrayList<TransformableDelegate>();
        }
        transformableDelegates.add(delegate);
    }

    public void removeTransformableDelegate(TransformableDelegate delegate) {
        if (transformableDelegates != null) {
            transformableDelegates.remove(delegate);
            if (transformableDelegates.size() == 0) {
                transformableDelegates = null;
            }
        }
    }

    public Collection<TransformableDelegate> getCopiedTransformableDelegate() {
        if (transformableDelegates != null) {
            return new ArrayList<TransformableDelegate>(transformableDelegates);
        }
        return null;
    }

    @Override
    public Point3f getLocationInParentSpace() {
        return getBasePoint3f();
    }

    @Override
    public void setLocationInParentSpace(Point3f locationInParentSpace) {
        setBasePoint(locationInParentSpace);
    }

    @Override
    public BoundingCube getTriggerCube() {
        BoundingCube boundingCube = getBoundingCube();
        boundingCube.setTransform(getEntWorldSpaceMatrix());
        return boundingCube;
    }

    @Override
    public boolean filterLocalPossibleOptions() {
        return false;
    }

    public boolean fromClayModelCatalog() {
        boolean result = false;

        OptionObject currOption = getCurrentOption();
        if (currOption != null) {
            CatalogOptionObject catalogPart = currOption.getCatalogPart();
            if (catalogPart != null) {
                Catalog catalog = catalogPart.getCatalog();
                if (catalog != null) {
                    result = catalog.isClayModel();
                }
            }
        }

        return result;
    }

    public boolean useSVGTransformForOutputShapeNode() {
        return true;
    }

    public boolean replaceWith(TransformableEntity ent) {
        ent.setRotationVector(getRotationVector3f());
        ent.setBasePoint(getBasePoint3f());
        ent.setModified(true);
        ent.setChildrenModified(true);
        getParentEntity().addToTree(ent);
        destroy();
        return true;
    }

    public boolean allowsReplacement() {
        return false;
    }

    @Override
    public void applyPseudoMatrices(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f) {
        setPseudoTranslateMatrixOn2DNodes(wrtTranslationMat4f);
        setPseudoTranslateVectorOn2DNodes(wrtTranslationVec3f);
        super.applyPseudoMatrices(wrtTranslationMat4f, wrtTranslationVec3f);
    }

    public void applyPseudoRotateMatrices(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f, Matrix4f wrtRotationMat4f, Vector3f wrtRotationVec3f, float deltaAngle, Point3f origin) {
        setPseudoTranslateMatrixOn2DNodes(wrtTranslationMat4f);
        setPseudoRotateMatrixOn2DNodes(wrtRotationMat4f);
        setPseudoTranslateVectorOn2DNodes(wrtTranslationVec3f);
        setPseudoRotateVectorOn2DNodes(wrtRotationVec3f);
        if (pseudoRotateChildren()) {
            for (IceEntity entity : NodeAspectUtilities.getChildren(this)) {
                calculateAndApplyPseudoRotateOnChild(wrtTranslationMat4f, wrtTranslationVec3f, wrtRotationMat4f, wrtRotationVec3f, deltaAngle, origin, entity);
            }
        }
    }

    private void calculateAndApplyPseudoRotateOnChild(Matrix4f wrtTranslationMat4f, Vector3f wrtTranslationVec3f, Matrix4f wrtRotationMat4f, Vector3f wrtRotationVec3f, float deltaAngle, Point3f origin, IceEntity entity) {
        if (entity instanceof TransformableEntity) {
            TransformableEntity transformableEntity = (TransformableEntity) entity;
            // Catalog GVT children rotate about their insertion point instead of their base point
            Point3f basePoint = transformableEntity.getBasePointWorldSpace();
            IceGVTObject gvtObject = transformableEntity.getIceGVTObject();
            if (gvtObject != null) {
                if (gvtObject.isCatalogGVT()) {
                    Point3f insertionPoint = transformableEntity.getInsertionPoint();
                    if (insertionPoint != null) {
                        basePoint = transformableEntity.convertPointToWorldSpace(insertionPoint);
                    }
                }
            }

            // Rotate the child's point about the origin by the delta angle, keeping its distance to the origin,
            // and use the offset to the rotated point as the child's rotation vector.
            //Initial Angle Calc
            float originAngle = MathUtilities.calculateRotation(origin, basePoint);//Calculate angle from origin to base point (center point)
            float distance = MathUtilities.calculate2DLength(basePoint, origin);
            Point3f newDestPoint = MathUtilities.calculateNextPoint(originAngle + deltaAngle, distance, origin);
            Transform3D transform = new Transform3D();
            //TODO: Calc and use Z as well?
            Vector3f wrtRotationVector = new Vector3f(newDestPoint.x - basePoint.x, newDestPoint.y - basePoint.y, newDestPoint.z);
            transform.setTranslation(wrtTranslationVec3f);
            Matrix4f wrtTranslationMat4fRecusrive = new Matrix4f();
            transform.get(wrtTranslationMat4fRecusrive);//Recursive

            transformableEntity.applyPseudoRotateMatrices(wrtTranslationMat4fRecusrive, wrtRotationVector, wrtRotationMat4f, wrtRotationVec3f, deltaAngle, origin);
        }
    }

    public boolean pseudoRotateChildren() {
        return false;
    }

    public void addEntityForPickInCube(Set<Selectable> ents) {
        ents.add(this);
    }

    public float getDimensionTextRotationInWorldSpace() {
        return 0;
    }

    @Override
    public boolean wantExcludedFromPlot() {
        return !(this instanceof PlotPaintable) && !draw2D();
    }

    public void setUniformsForEntityForShape(Shape3D child3DNode) {
    }


    public boolean doShadersForClassic() {
        return false;
    }


    @Override
    public float getWidthForMaterialBolt() {
        return getWidth();
    }

    @Override
    public boolean usingMaterialItselfUsage() {
        return false;
    }

    public void setIce2DNode(Ice2DNode node) {
        this.lw2dNode = node;
    }

    public void setGVTPlanNode(Ice2DGVTPlanNode node) {
        this.gvtPlanNode = node;

    }

    public Vector3f getRotationVectorDelta(Vector3f prevRotationVector, Vector3f rotationVertorWorldSpace) {
        return MathUtilities.getRotationVector(getRotationVectorWorldSpace(), prevRotationVector);
    }

    public boolean boundingCubeContains(org.openmali.vecmath2.Point3f point) {
        return boundingCube.contains(point);
    }

    public String getMultiTags(SolutionSetting setting, int subPart) {
        return getMultiTags(setting);
    }

    public void setBlockInsertionPoint(Point3f blockInsertionPoint) {
        this.blockInsertionPoint = blockInsertionPoint;
    }

    public void setBlockRotation(Point3f blockRotation) {
        this.blockRotation = blockRotation;
    }

    public void setBlockScale(Point3f blockScale) {
        this.blockScale = blockScale;
    }

    @Override
    public void gatherRightClickActions(Solution solution, JPopupMenu menu) {
        super.gatherRightClickActions(solution, menu);
        if (IceApp.demosAndShows) {
            Vector selection = solution.getSelectedEntities();
            if (selection.size() == 1 && selection.get(0) == this) {
                menu.add(new AbstractAction("Author Dragging Directions") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new DraggableDirectionsDialog(getSolution(), TransformableEntity.this).setVisible(true);
                    }
                });
            }
        }
    }


}
