package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.filehandling.DealerProperties;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.ISquare;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TextEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.icebox.camera.Moveable3DCamera;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.electrical.GenericWireInterface;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;
import java.awt.Image;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.dataEditor.indicator.IndicatorRootNode;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerIndicatorRootNode;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerSpaceRootNode;
import net.dalmedex.icecore.basemodule.util.TreeViewer;
import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.util.TooManyListenersException;
import javax.vecmath.Point3d;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.SolutionEventBroadcaster;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.pubsub.IceSubscriber;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.LinearGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.util.StringTokenizer;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.snapping.BeamSnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.dalmedex.industry.walls.electrical.WireUtilities;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.DoorInterface;
import javax.swing.SwingUtilities;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.dalmedex.icecore.basemodule.baseclasses.PortableEntity;
import java.awt.event.MouseWheelEvent;
import net.lanmerex.icelib.main.GeometricEntity;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.main.commandmodules.OffsetCommand;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import java.awt.event.WindowEvent;
import net.lanmerex.icelib.main.TextEditorPanel;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.warnings.WarningVisualClueFactory;
import net.lanmerex.utilities.InputDialog;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;
import net.lanmerex.icelib.main.FixedHeightArea;
import net.lanmerex.utilities.Ray;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import net.lanmerex.icelib.generic.GenericFramelessPanel;
import net.lanmerex.icelib.generic.GenericPanel;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.industry.walls.AbstractSubWall;
import com.dalmedex.icebox.icecore.aspects.IceCursorOverrideAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import java.util.Enumeration;
import javax.vecmath.Matrix3f;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.generic.GenericSegment;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.extrusions.GenericConnector;
import net.dalmedex.industry.walls.tiles.GenericTile;
import com.dalmedex.connectors.ui.CreateConnectionAction;
import com.dalmedex.connectors.ui.ShowConnectionsDialog;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetGeometryClassRenderStateCommandInvoker;
import com.dalmedex.icebox.engine3d.multiplayer.MultiplayerLobbyWindowAction;
import com.dalmedex.icebox.engine3d.neuron.PerceptionNeuronCreateAction;
import com.dalmedex.icebox.icecore.drawing.EdgeWallCommand;
import com.dalmedex.icebox.icecore.icerender.commands.ShadeEntityGeometryCommand;
import java.awt.Component;
import javax.swing.JMenu;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.LayerPropertiesEvent;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.commandmodules.AddElectricalScheduleCommand;
import net.lanmerex.icelib.main.commandmodules.DrawCablePathCommand;
import net.lanmerex.icelib.main.commandmodules.MergeILineCommand;
import net.lanmerex.icelib.main.commandmodules.RecreateAllSegmentsFromStyleCommand;
import net.lanmerex.menus.actions.CommandIceAction;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;
import net.dalmedex.catalogs.cableSystem.circuiting.ElectricalPanelEditor;
import java.awt.GridLayout;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.ResetDetailEntityCommand;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.SeparatorAction;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice2DPopupMenuAdapter;
import org.xith3d.scenegraph.Group;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;
import javax.swing.ToolTipManager;
import net.lanmerex.icelib.archwall.ArchSegment;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.AngularDimensionEntity;
import net.lanmerex.icelib.main.FosterParentEntity;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import com.dalmedex.icebox.icecore.aspects.ILineDrawProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import java.util.HashSet;
import net.lanmerex.icelib.main.ISquarePaintable;
import net.lanmerex.icelib.main.commandmodules.PasteCommand;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.vecmath.MathLibraryConversions;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.common.config.windows.WindowProperties;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import net.lanmerex.icelib.ui.EqualizeSegmentsDialog;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import java.awt.geom.Point2D;
import net.dalmedex.icecore.basemodule.baseclasses.CanBeFlippedOnY;
import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;

/**
 * A single panel acts as its own listener for data-model, window, component, selection,
 * command-module, preference, status and layer events, and as its own Printable. All of those
 * callbacks therefore read and write the state of this one object. Many fields below are static,
 * so every Render2D instance shares them.
 *
 * Swing panel that draws the 2D view of a Solution and exposes its commands, including many debug
 * tools, as public action fields.
 *
 * Panel that renders a solution as a 2D canvas.
 *
 * The 2D canvas panel. Covers portal previews, the cursor on portal elevations, and the handling
 * of moves, squares, lines and polylines while the user drags them.
 *
 * The main 2D drawing panel. It listens for data-model, selection, layer and window events, and it
 * builds the right-click popup for whatever is selected.
 *
 * Render2D is the panel that draws a solution in a 2D view.
 *
 *
 * This is the 2D canvas panel. It holds the grid, the current tool, cursor text and the move
 * dialog, and forwards mouse and key events to registered Render2DEventListeners.
 *
 * Swing panel for the 2D view. It maps screen points to the world XY plane and relays mouse, key,
 * paint and cancel events to registered Render2DEventListeners.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {
    private static final long serialVersionUID = 1L;
    // Constants
    private static Logger logger = Logger.getLogger(Render2D.class);
    protected static String version = "$Revision$";

    /**
     * The position of each name is the tool constant it labels, e.g. ISQUARE (12) is "ISquare".
     * Inserting or removing an entry shifts every later tool. This array holds 38 names, indices 0
     * to 37.
     */
    public static final String debugToolSignatures[] = {"Select"
            , "ViewPan"
            , "ViewRotate"
            , "PseudoMove"
            , "Rotate"
            , "Stamping"
            , "ILine"
            , "MovingILine"
            , "ModifyILineStartPoint"
            , "ModifyILineEndPoint"
            , "StartText"
            , "DragText"
            , "ISquare"
            , "StartFixedHeightArea"
            , "DragFixedHeightArea"
            , "ZoomIn"
            , "ZoomOut"
            , "ZoomSelect"
            , "Elevation"
            , "NewPline"
            , "NextPline"
            , "LastPline"
            , "MeasureTool"
            , "MeasureToolOne"
            , "MeasureToolTwo"
            , "MeasureToolThree"
            , "ModifyPolylineStartPoint"
            , "ModifyPolyLineEndPoint"
            , "ModifyPolylineCorner"
            , "EndPLine"
            , "OffsetTool"
            , "ElevationTool"
            , "DETAIL_PLAN_TOOL"
            , "WireTool"
            , "YetUnnamedTool2"
            , "YetUnnamedTool3"
            , "YetUnnamedTool4"
            , "YetUnnamedTool5"
    };

    /**
     * Indexed the same way as debugToolSignatures, but with 45 entries (0 to 44), so it reaches
     * INTERACTIVE_INTENT_CREATE (43, "Draw Shape") and INTERACTIVE_INTENT_EDIT (44, "Edit shape").
     * Keep the order in step with the constants below.
     */
    public static final String toolHints[] = {"Select"
            , "Pan"
            , "ViewRotate"
            , "Move (Right Click or <ESC> to Cancel)"
            , "Rotate (Right Click or <ESC> to Cancel)"
            , "Stamping (Right Click or <ESC> to Cancel)"
            , "Drawing ILine (Right Click or <ESC> to Cancel)"
            , "Moving ILine (Right Click or <ESC> to Cancel)"
            , "Modifing ILine Start Point (Right Click or <ESC> to Cancel)"
            , "Modifing ILine End Point (Right Click or <ESC> to Cancel)"
            , "Text (Right Click or <ESC> to Cancel)"
            , "Drag Text (Right Click or <ESC> to Cancel)"
            , "Creating Area (Right Click or <ESC> to Cancel)"
            , "Ceiling (Right Click or <ESC> to Cancel)"
            , "Move Ceiling, Right Click or <ESC> to Cancel"
            , "Zoom In (Right Click or <ESC> to Cancel)"
            , "Zoom Out, Right Click or <ESC> to Cancel"
            , "Box Zoom (Right Click or <ESC> to Cancel)"
            , "Creating Elevation, Right Click or <ESC> to Cancel"
            , "Select First Point (Right Click or <ESC> to Cancel)"
            , "Select Second Point, Right Click or <ESC> to Cancel"
            , "Select Last Point (Right Click or <ESC> to Cancel)"
            , "Measure, Right Click or <ESC> to Cancel"
            , "Measure Tool, Select First Point (Right Click or <ESC> to Cancel)"
            , "Measure Tool, Select Second Point (Right Click or <ESC> to Cancel)"
            , "Measure Tool, Select Last Point (Right Click or <ESC> to Cancel)"
            , "Modify Start Point (Right Click or <ESC> to Cancel)"
            , "Modify End Point (Right Click or <ESC> to Cancel)"
            , "Modify Corner (Right Click or <ESC> to Cancel)"
            , "Select Second Point (Right Click or <ESC> to Cancel)"
            , "Offset (Right Click or <ESC> to Cancel)"
            , "Elevation (Right Click or <ESC> to Cancel)"
            , "Plan Detail (Right Click or <ESC> to Cancel)"
            , "WireTool"
            , "Select First Point of First Line (Right Click or <ESC> to Cancel)"
            , "Select Second Point of First Line (Right Click or <ESC> to Cancel)"
            , "Select First Point of Second Line (Right Click or <ESC> to Cancel)"
            , "Select Second Point of Second Line (Right Click or <ESC> to Cancel)"
            , "Select Last Point (Right Click or <ESC> to Cancel)"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "YetUnnamedTool"
            , "Draw Shape"
            , "Edit shape"
    };


    public static final Object[] renderingQualityValues = new Object[]{RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR};

    /**
     * Each value is an index into debugToolSignatures and toolHints. Some positions, such as 11,
     * 13, 14 and 23 to 25, have labels in those arrays but no named constant here.
     */
    public static final int SELECT = 0;
    public static final int VIEWPAN = 1;
    private static final int VIEWROTATE = 2;
    private static final int PSEUDOMOVE = 3;
    private static final int ROTATE = 4;
    public static final int STAMPING = 5;
    public static final int ILINE = 6;
    private static final int MOVING_ILINE = 7;
    public static final int MODIFY_ILINE_START_POINT = 8;
    public static final int MODIFY_ILINE_END_POINT = 9;
    private static final int START_TEXT = 10;
    private static final int ISQUARE = 12;
    private static final int ZOOM_IN = 15;
    private static final int ZOOM_OUT = 16;
    private static final int ZOOM_SELECT = 17;
    private static final int ELEVATION = 18;
    private static final int NEW_PLINE = 19;
    private static final int NEXT_PLINE = 20;
    private static final int LAST_PLINE = 21;
    private static final int MEASURE_TOOL = 22;
    private static final int MODIFY_POLYLINE_START_POINT = 26;
    private static final int MODIFY_POLYLINE_END_POINT = 27;
    private static final int MODIFY_POLYLINE_CORNER = 28;
    private static final int END_PLINE = 29;
    private static final int OFFSET_TOOL = 30;
    private static final int ELEVATION_TOOL = 31;
    private static final int DETAIL_PLAN_TOOL = 32;
    public static final int WIRE_TOOL = 33;

    /**
     * Indices 34 to 38 pair with the toolHints entries from "Select First Point of First Line"
     * through "Select Last Point".
     */
    private static final int NEW_ANGLE = 34;
    private static final int FIRST_POINT_ANGLE = 35;
    private static final int SECOND_POINT_ANGLE = 36;
    private static final int THIRD_POINT_ANGLE = 37;
    private static final int FORTH_POINT_ANGLE = 38;

    public static final int CUSTOM_COMMAND = 39;

    public static final int CONTROLLER_EDIT = 40;
	/**
     * Current height shown while drawing 3D ILines or changing heights.
	 */
	private float current3DLineHeight = 0;    
    /**
     * Z offset used by the pseudo move. It is kept apart from current3DLineHeight and copied into
     * it after each height step.
     */
    private float psudeoMoveZ = 0.0F;
    public static final int ILINE3D = 41;
    public static final int ILINESNAP3D = 42;
    private float currentILineZ = 0;
    /**
     * These two reach the last two toolHints entries, "Draw Shape" and "Edit shape".
     */
    public static final int INTERACTIVE_INTENT_CREATE = 43;
    public static final int INTERACTIVE_INTENT_EDIT = 44;

    /**
     * The default scale of 1.1 lies inside these bounds. The bounds span a ratio of 100 / 0.00002
     * = 5,000,000.
     */
    private static final float MIN_SCALE = .00002f;
    private static final float MAX_SCALE = 100.0f;
    public static final float DEFAULT_SCALE = 1.1f;
	// Data Members
	/**
	 * These view fields are static, so every Render2D shares them and each calcViewTransform
	 * overwrites them.
	 */
	public static float gridSpace = 48;
    private static float desiredGridSpace = 48;
    private static int horizontalGridLineCount = 0;
    private static int verticalGridLineCount = 0;

	// Printing Controllers
	PrintPreview preview = null;
    /**
     * The screen-space view box runs from (0, 0, -1000) to (1000, 1000, 1000): 1000 units across,
     * 1000 down and 2000 deep.
     */
    public static Point3f viewCubeLeftTopCornerScreen = new Point3f(0, 0, -1000);
	/**
	 * Set to the panel's width and height on every resize, with z fixed at 1000.
	 */
	public static Point3f viewCubeRightBottomCornerScreen = new Point3f(
			1000.0f, 1000.0f, 1000.0f);
    /**
     * The static view-cube corners and viewRect hold one view shared by all instances.
     */
    public static Point3f viewCubeLeftTopCornerWorld = new Point3f();
    public static Point3f viewCubeRightBottomCornerWorld = new Point3f(0, 0, 0);
    /**
     * viewRect is static, so every Render2D instance and all of the static in-view checks share
     * the same rectangle.
     */
    public static Rectangle2D.Float viewRect = new Rectangle2D.Float();

    /**
     * Static, so every Render2D shares one scroll-through position.
     */
    private static int SNAP_SCROLL_THROUGH = 0;


    private boolean mouseCurrentlyPressed = false;

    private Render2DClientTweakerManager clientTweakerManager;

    // Drawing objects
    private BufferedImage screenCache;
    private boolean screenCacheInvalid;
    /**
     * A VolatileImage can lose its contents at any time, so it must be validated or checked with
     * contentsLost before each use.
     */
    private VolatileImage buffer;
    private Graphics2D bufferGraphics;

	/**
	 * Minimum world distance a drag must cover before it acts; 0 means any movement.
	 */
	private float rate = 0.0F;
    private long startTime = 0;
    @SuppressWarnings( "unused" )
    private long endTime = 0;
	/** The line drawn for the rotate tool. */
	private Line2D.Float rotateToolShape = new Line2D.Float();
    /**
     * Indices 2 to 5 are F1 to F4, and keyPressed and keyReleased look them up by position.
     */
    private int[] hotKeys = new int[]{KeyEvent.VK_SPACE, KeyEvent.VK_SHIFT, KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4};
    /**
     * Static, so the same x and y are seen by every Render2D.
     */
    private static int x;
	/** the y screen position */
	private static int y;
    private int tool = SELECT;
	private int		listenerId;										// Id of this panel being listener
    private int currentRenderQualityIndex = 0;
	// Scene Graph
	private Solution solution;

	// solution whose insertion types decide the enabled draw modes
	private Solution stampableSolution;
    /**
     * Static, so every Render2D sees the same snappable solution.
     */
    public static Solution snappableSolution;
	private Solution originalStampableSolution;					// Copy of the template given to
	// Debug Console
	private JTree tree;
    private JFrame treeFrame;
    private JList rootList;
    private Ice2DRootNode solution2DNode;
																	// createStampableSolutionWithCopy
	private Ice2DRootNode stampable2DNode;
    private Ice2DRootNode snappable2DNode;

	/**
	 * Starting pan of 25*12 = 300 on each axis.
	 */
	private float panX = 25.0f * 12.0f;
    private float panY = 300;
	// Working World and Screen coordinates
	private float gridXWorld = 0;

	/**
	 * World coordinates of the grid bounds
	 */
	private float minGridXWorld = 0;
    private float maxGridXWorld = 0;

    private float minGridYWorld = 0;
    private float maxGridYWorld = 0;

    private float gridYWorld = 0;
	/**
	 * current scale factor
	 */
	private float scale;
    private float rotZ = 0;
    private float rotX = 0;
    /**
     * ******** Zoom Fields *********
     */
    private float rotation;
    private float currentPseudoRotation;
    private float oldPseudoRotation;

    /**
     * ******** Mouse Fields ********
     */
    private Point3f mousePressedPoint;
	/**
	 * The world coordinate when the mouse was Pressed.
	 */
	private Point3f mousePressedWorld;

    private Point3f actionStartedWorld;
    private Point3f mouseDraggedPoint = new Point3f();
	/**
	 * mouse dragged  (current drag) in World coordinates
	 */
	private Point3f mouseDraggedWorld;
	private Point3f mousePreviousDragPoint = new Point3f();	// The previous drag point. Used for calculating the difference.
	private Point3f mousePreviousDragWorld = new Point3f();	// The previous drag point. Used for calculating the difference.
    private Point3f mouseReleasedPoint;
    private Point3f mouseClickedPoint;
    private Point3f mouseClickedWorld;
	private Point3f mouseReleasedWorld;						// Where the mouse was when the button was released.

    private Point cursorPoint = new Point(); // The mouse point in pixel window coordinates, e.g. 0+ from the top left corner
    private Point3f cursorOverEntityPoint = new Point3f();
    private Point3f cursorWorld = new Point3f();     //current position of cursor in world coordinates

    // uses position of rect, then width/height in regards to position of rect
    private Rectangle2D screenBoxSelectRect = new Rectangle2D.Float();
    private Rectangle2D worldBoxSelectRect = new Rectangle2D.Float();

	/**
	 * Grid workspace top left world coordinate
	 */
	private Point3f gridTopLeft = new Point3f();
	/**
	 * Grid workspace bottom right world coordinate
	 */
	private Point3f gridBottomRight = new Point3f();

	/**
	 * 3d axis start point
	 */
	private Point3f canvasXAxisStart = new Point3f(0, 0, 0);
	/**
	 * 3d axis end point
	 */
	private Point3f canvasXAxisEnd = new Point3f(0, 0, 0);

	/**
	 * 3d axis start point
	 */
	private Point3f canvasYAxisStart = new Point3f(0, 0, 0);
	/**
	 * 3d axis end point
	 */
	private Point3f canvasYAxisEnd = new Point3f(0, 0, 0);

	/**
	 * A Reusable point that is used for temp calculations
	 */
	private Point3f generalTransformer1 = new Point3f(0, 0, 0);
    private Point3f generalTransformer2 = new Point3f(0, 0, 0);
    private Point3f generalTransformer3 = new Point3f(0, 0, 0);
    private Point3f generalTransformer4 = new Point3f(0, 0, 0);

    // Grid
    private boolean gridVisible = false;
    private Line2D.Float gridLine = new Line2D.Float();

    /** If true then the box selection is on */
	private boolean boxSelection = false;

    // used to tell if the render2d has been dragged at all
    private boolean beingDragged = false;
    private boolean canceled = false;
    private boolean handledEventOnMouseDown = false;

    private boolean mouseInside = false;
	/**
	 * controls which root to display on the debug view
	 */
	private boolean f1Down = false;
	/**
	 * controls which root to display on the debug view
	 */
	private boolean f2Down = false;
	/**
	 * controls which root to display on the debug view
	 */
	private boolean f3Down = false;

	/**
	 * Static, so the instance setter below changes it for all panels.
	 */
	private static boolean basicDebug = false;
    private boolean simpleDebug = false;
    // Flag to indicate if we are in anti-alias mode
    private boolean isAntiAlias = false;
	/**
	 * Whether the view is rotated
	 */
	private boolean viewRotated = false;

    public PlanDetailConstructor detailConstructor = new PlanDetailConstructor();
	public static boolean stampingDetail = false;			// Tracks wether or not the user is currently stamping a wall panel detail.
	public static int elevationCount = 0;						// tracks elevations...
    public static ElevationEntity elevation;

	/**
	 * -2 is both the starting side and the value it is reset to.
	 */
	private int elevationSide = -2;

	/// Zoom rectangle
	private boolean zoomRectangleVisible = false;
	/**
	 * Rectangle used for zooming
	 */
	private java.awt.geom.Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();

	private boolean pseudoMoveStarted = false;	// Set when a drag starts a move of the selection, without the move tool being chosen.
    /**
     * ******** Other ********
     */
    private boolean pseudoRotateStarted = false;
    private boolean pseudoRotateTwoStepStarted = false;
    private boolean pseudoRotateTwoStepInProgress = false;
    private boolean pseudoRotateDragMethod = false;

    private Point3f pseudoRotateTwoStepStartPoint = new Point3f(0, 0, 0);

	/** Additional ILines drawn in real time together with the current ILine. */
	private ArrayList iLinesToDraw = new ArrayList();
    /**
     * Shared across instances. Null means there are no extend or trim previews to draw.
     */
    private static Vector<ILine> hackedExtendOrTrimILines = null;

	private boolean iLineContinuousDrawingMode = false, // if true then user can draw multiple connected lines
                 iLineDragDrawingMode = false;//true when user draw lines using drag
    private boolean iLineSegmentPreview = true;
	/** This is the ILine that we are currently drawing. */
	private ILine iLine;
    private ILinePaintable iLineEntity;
    private PolyILine polyLine;
    private DimensionEntity dimensionEntity;
    /**
     * This uses the same type name that drawCatalogPart passes when it builds its stamp solution.
     */
    TypeObject type = Solution.typeObjectByName("SolutionType");
    private Solution tempILineSolution;
    private TextEntity textEntity;
    private ISquare iSquare;

    private InteractiveIntentClient interactiveIntentClient;
    private InteractiveIntent interactiveIntent;

	/** This is the PolyILine that we are currently drawing. */
	private PolyILinePaintable polyILine;

    /** This matrix 4f represents the pan and zoom of the program */
    private Matrix4f viewMatrix;
  // nodePseudoMoveMatrix to store the last translate matrix
  private Matrix4f nodePseudoMoveMatrix;
	/**
	 * The Psuedomove translation vector in World Points
	 */
	private Vector3f nodePseudoMoveVector;
    private Matrix4f nodePseudoRotateMatrix;
    private Vector3f nodePseudoRotateVector;
    private Transform3D viewTranslateTransform;
    private Transform3D viewScaleTransform;
    private Transform3D viewRotateXTransform;
    private Transform3D viewRotateZTransform;
	/**
	 * The view Transform:3D that is used to rotate and pan my view
	 */
	private Transform3D viewTransform;
    private Transform3D viewTransformInverse; //view trans. Inverse
	/**
	 * The Transform3D holding the pseudo-move translation
	 */
	private Transform3D pseudoTranslateTransform;
    private Transform3D pseudoRotateTransform;
    private Transform3D stampRenderTransform = new Transform3D();
  /**
   * Uses the same sign convention as scaleVector, with y negative.
   */
  private Vector3d zoomPreviewScaleVector = new Vector3d(85, -85, 85);
    private Vector3d scaleVector;
	/**
	 * Vector to store the Pan info
	 */
	private Vector3d panVector;
	/**
	 * Vector to store the Rotation info
	 */
	private Vector3d rotateVector;
	private boolean userCameraMovementLocked = false;		// Track if the user has locked the camera.

    private JFrame frame;
	// the selection entity we found our mouse over; null if none
	private Selectable mouseOverEntity = null;
	/**
	 * current interpolation rendering hint
	 */
	private Object currentRenderQuality = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
	// Reference back to our parent container for this canvas
	public static Ice2dPanel ice2dPanel;
    private float rotateToolInitialRotation;

    public static PageFormat pageFormat;

    private PrinterJob printJob;

    private JPopupMenu entityPopup;
    /**
     * Coefficients (a, b, c, d) of a plane through the origin. (0, 0, 1, 0) has its normal along
     * Z, giving the plane z = 0.
     */
    public static Plane worldXYPlane = new Plane(0, 0, 1, 0);
    public static Plane worldXZPlane = new Plane(0, 1, 0, 0);
    public static Plane worldYZPlane = new Plane(1, 0, 0, 0);
    /**
     * The references are final but the vectors are mutable and shared. Changing one in place
     * changes it for every caller.
     */
    public static final Vector3f VIEW_POSITIVE_RAY_DIRECTION = new Vector3f(0, 0, 1);
    public static final Vector3f VIEW_NEGATIVE_RAY_DIRECTION = new Vector3f(0, 0, -1);

    /**
     * Always two decimals, e.g. a scale of 1.1 formats as "1.10". DecimalFormat is not
     * thread-safe, so use it from one thread only.
     */
    private DecimalFormat scaleFormat = new DecimalFormat("0.00");

    private BoundingCube iLineStartSelectionCube;
    private BoundingCube iLineEndSelectionCube;

    /**
     * Static and shared by all instances.
     */
    public static Vector selectAllEntities = new Vector();

    public static float moveThreshold = 10f;
    public static int failedMoveTimes = 0;

	// cursor variables:
	private Cursor oldCursor;
	/** The current tool tip text. */
	private Vector cursorText = new Vector();
    private float planDetailScale = 1f;
	/** The color of the tool tip. */
	private java.awt.Color toolTipColor = Ice2DColorPallet.COLORB;

	/** The color to restore after drawing the tool tip. */
	private java.awt.Color oldColor;

    public static float viewScaleModified = 1.0f;
	/** Panning indicator. */
	private boolean panning;

	/**
	 * Debug point marked on the canvas when set
	 */
	public static Point3f debugCalcPoint = null;
	// Snap Aid
	private BasicSnapController snapPreviewController;

    private int oldTool = SELECT;

    public boolean debugMousePoint = false;

    private DealerProperties dealerProperties;

	private Ice2DGrip activeController = null; 	// Feed mouse dragged events to this controller if a local member!

    private Ice2DGrip removeOnRightClick = null;

    private float renderScaleMultiplier = 1f;
    private boolean lockMouseMoves = false;

    private Vector<MoveableInterface> previewMoveableList = new Vector<MoveableInterface>();
    private Moveable3DCamera moveableCamera = null;

    private SolutionSet currentSampleSolutionSet;
    private boolean menuShown;
    TransformableEntity lastSelected = null; // For pseudorotate
    private float heightWheelIncrement = 1f;
    private boolean shouldReset3DILineHeight = false;
    // Routing 3D flag, so we know the difference between drawing routing 3D points and drawing 3D ILine
    private boolean routing3D = false;

    public boolean paintSol = true;

    boolean clickedThroughPortal = false; // portal jump flag

    private Render2DMouseListener mouseListener = null;

    private Solution stampAssistantSolution;

    private StampAssistant stampAssistant;

    private boolean middleWasClickedWhileHoldingButton1 = false;

    /**
     * The same text serves as the item label and as the key for the duplicate check.
     */
    private static String splitThreeWaysMenu = "Split Three Ways";

    private boolean isSnapSetSnapping = false;

    private IceCoreMoveSystem moveSystem = null;
	// Pseudo move
	private IceCorePseudoMoveSystem pseudoMoveSystem = null;

    private boolean drawZoomThumbnail = false;
    private boolean currentlyPaintingZoomThumbnail = false;
    private Transform3D zoomTransform = null;
    //The model point at the center of the zoom thumbnail
    private Point3f zoomLocation = null; 
    //The screen point of the cursor when the zoom thumbnail was turned on
    private Point3f zoomLocationScreen = null; 

    private int INFO_TEXT_START_LOCATION_Y = 10;
    private int INFO_TEXT_START_LOCATION_X = 10;
    /**
     * Vertical step in pixels between rows of the overlay text.
     */
    private int INFO_TEXT_ROW_HEIGHT = 20;

	/**
	 * A string that, when set, replaces the description of the current
	 * drawing mode.
	 */
	private String stampableSolutionString = null;

    private Point mouseDraggedScreen = new Point();

    private Point mousePressedScreen = new Point();
    private boolean firstHeightChange = true;

    /**
     * Keeps only AbstractWallSet instances. A null entity fails because instanceof is false for
     * null.
     */
    private static IceEntityFilter<IceEntity> abstractWallSetFilter = new IceEntityFilter<IceEntity>(){
        public boolean passes(IceEntity aie) {
            return aie instanceof AbstractWallSet;
        }
    };

    private GenericWireInterface previewWireEntity;
    private boolean turnRotateOffOnRelease = true;

	/**
	 * A field rather than a local, so its value after drawing the vertical lines stays readable.
	 */
	int gridLineCounter;

	/**
	 * Set to true by layerPropertiesChanged, and read back through isRepaintForLayers, so a
	 * repaint caused by a layer change can be told apart from other repaints.
	 */
	private boolean repaintForLayers = false;

    /**
     * Builds a one-part stamp solution from the catalog part of the first selected entity, and
     * hands it to the main panel's Render2D for stamping.
     */
    public AbstractAction drawCatalogPart = new AbstractAction("Draw Catalog Part") {
        public void actionPerformed(ActionEvent e) {
            // If solution is null, this throws outside the try below, so the exception reaches the
            // caller.
            Selectable frontItem = solution.getFirstSelected();
            // A null selection also fails this test and goes to the else branch.
            if (frontItem instanceof EntityObject) {
                try {
                    EntityObject eo = (EntityObject) frontItem;
                    // An EntityObject that is not a TransformableEntity throws ClassCastException
                    // here. The catch below absorbs it, as it does a null anywhere in the option
                    // and catalog-part chain.
                    TransformableEntity que = (TransformableEntity) eo;
                    Catalog newCat = que.getCurrentOption().getCatalogPart().getCatalog();
                    String partName = que.getCurrentOption().getCatalogPart().getPartName();
                    BasicCatalogPart p = DumbSolution.createPart(newCat, partName, true);
                    // When createPart returns null, the action does nothing and reports nothing.
                    if (p != null) {
                        // The new part is flagged as modified before it is added to the solution.
                        p.setModified(true);
                        // The part name fills all three name arguments of the solution.
                        Solution newSol = new Solution(partName, partName, partName, Solution.typeObjectByName("SolutionType"));
                        newSol.addEntity(p);
                        IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
                        // Without a main panel the part is built and then dropped. The stamp goes
                        // to the main panel's Render2D, which need not be this instance.
                        if (mainPanel != null) {
                            mainPanel.getRender2D().setStampableSolution(newSol);
                        }
                    }
                } catch (Exception e1) {
                    // Any failure is printed to standard output and swallowed, so nothing is
                    // stamped.
                    System.out.println("Automatically Generated Exception Log(Render2D.java,6822)[" + e1.getClass()
                            + "]: " + e1.getMessage());
                    e1.printStackTrace();
                }
            } else {
                // This is thrown outside the try, so it is not caught here and propagates out of
                // actionPerformed.
                throw new NonEntityObjectException();
            }
        }
    };

    private EntityPlacer placer;

    /**
     * The EntityPlacer is created on first use and then kept for later runs. One option-placer
     * command runs per selected TransformableEntity, using that entity's current type's possible
     * options.
     */
    public IceAction arrayPossibleOptions = new IceAction("Array Possible Options", null) {
        public void actionPerformed(AppView view) {

            if (placer == null) {
                placer = new EntityPlacer(IceBoxApp.getMainPanel());
            }

            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TransformableEntity) {
                    CommandModule.getInstance(solution)
                            .executeOptionPlacerCommand(solution, placer, ((TransformableEntity) o).getCurrentType().getPossibleOptionVector());
                }
            }
        }
    };

    /**
     * Opens a separate 800x800 viewer window for each selected TransformableEntity. Other selected
     * objects are ignored.
     */
    public AbstractAction showTriggerIndicators = new AbstractAction("Show Trigger Indicators") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TransformableEntity) {
                    TransformableEntity m = (TransformableEntity) o;
                    TreeViewer tv = new TreeViewer();
                    tv.setSize(800, 800);
                    tv.setTitle("Trigger Indicators - " + m.getId());
                    TriggerIndicatorRootNode root = new TriggerIndicatorRootNode(m, Render2D.this, solution2DNode, tv);
                    tv.openView(root);
                }
            }
        }
    };

    /**
     * One viewer per selected TransformableEntity, titled with its current option. No size is set,
     * unlike the indicator viewer.
     */
    public AbstractAction showTriggerSpaces = new AbstractAction("Show Trigger Spaces") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TransformableEntity) {
                    TransformableEntity m = (TransformableEntity) o;
                    TreeViewer tv = new TreeViewer();
                    tv.setTitle("Trigger Spaces - " + m.getCurrentOption());
                    TriggerSpaceRootNode root = new TriggerSpaceRootNode(m, Render2D.this, solution2DNode, tv);
                    tv.openView(root);
                }
            }
        }
    };

    public AbstractAction showNamedPoints = new AbstractAction("Show Named Points") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TransformableEntity) {
                    TransformableEntity m = (TransformableEntity) o;
                    TreeViewer tv = new TreeViewer();
                    NamedPointRootNode root = new NamedPointRootNode(m, Render2D.this, solution2DNode, tv);
                    tv.openView(root);
                }
            }
        }
    };

    /**
     * Accepts any TypeableEntity, not only TransformableEntity. The root node is built from the
     * entity alone, without this view.
     */
    public AbstractAction showRegularIndicators = new AbstractAction("Show Regular Indicators") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof TypeableEntity) {
                    TypeableEntity m = (TypeableEntity) o;
                    TreeViewer tv = new TreeViewer();
                    tv.setSize(800, 800);
                    tv.setTitle("Regular Indicators - " + m.getId());
                    IndicatorRootNode root = new IndicatorRootNode(m);
                    tv.openView(root);
                }
            }
        }
    };

    /**
     * These four prototype actions differ only in the collapse flag and the editor mode. Each
     * opens a new viewer over the whole solution, not the selection.
     */
    public AbstractAction showV3EditorFinishPrototype = new AbstractAction("Show V3 Editor Finish Prototype") {
        public void actionPerformed(ActionEvent e) {
            TreeViewer tv = new TreeViewer();
            tv.setSize(800, 800);
            tv.setTitle("V3 Editor Prototype");
            AttributeExplorerRootTreeNode root = new AttributeExplorerRootTreeNode(solution);
            root.setDEFAULT_COLLAPSE(false);
            root.setEditorMode(AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
            tv.openView(root);
        }
    };

    public AbstractAction showV3EditorFinishPrototypeDeaultCollapse = new AbstractAction("Show V3 Finish Editor Prototype  With Default Collapse") {
        public void actionPerformed(ActionEvent e) {
            TreeViewer tv = new TreeViewer();
            tv.setSize(800, 800);
            tv.setTitle("V3 Editor Prototype With Default Collapse");
            AttributeExplorerRootTreeNode root = new AttributeExplorerRootTreeNode(solution);
            root.setDEFAULT_COLLAPSE(true);
            root.setEditorMode(AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
            tv.openView(root);
        }
    };

    public AbstractAction showV3EditorPrototype = new AbstractAction("Show V3 Editor Prototype") {
        public void actionPerformed(ActionEvent e) {
            TreeViewer tv = new TreeViewer();
            tv.setSize(800, 800);
            tv.setTitle("V3 Editor Prototype");
            AttributeExplorerRootTreeNode root = new AttributeExplorerRootTreeNode(solution);
            root.setDEFAULT_COLLAPSE(false);
            root.setEditorMode(AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR);
            tv.openView(root);
        }
    };

    public AbstractAction showV3EditorPrototypeDeaultCollapse = new AbstractAction("Show V3 Editor Prototype  With Default Collapse") {
        public void actionPerformed(ActionEvent e) {
            TreeViewer tv = new TreeViewer();
            tv.setSize(800, 800);
            tv.setTitle("V3 Editor Prototype With Default Collapse");
            AttributeExplorerRootTreeNode root = new AttributeExplorerRootTreeNode(solution);
            root.setDEFAULT_COLLAPSE(true);
            root.setEditorMode(AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR);
            tv.openView(root);
        }
    };

    /**
     * Walks each selected EntityObject breadth-first and flags every SegmentBase reached to be on
     * a module. Other node types are skipped.
     */
    public AbstractAction setAllSegmentsOnModule = new AbstractAction("Set all segments on module") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof EntityObject) {
                    Iterator entityIt = new EnumerationIterator(((EntityObject) o).breadthFirstEnumeration());
                    while (entityIt.hasNext()) {
                        Object n = entityIt.next();
                        if (n instanceof SegmentBase) {
                            ((SegmentBase) n).setWantsToBeOnModule(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Order matters: all segments are first marked to sit on a module, every selected entity then
     * gets its reflective defaults reset, and only after all resets does a second pass stop the
     * ProductLineIndicator attribute of worksurface segments from reflecting.
     */
    public AbstractAction setupWorksurfacePanelTypical = new AbstractAction("Setup Worksurface/Panel Typical") {
        public void actionPerformed(ActionEvent e) {
            setAllSegmentsOnModule.actionPerformed(e);

            Iterator it = getSolution().getSelectedEntities().iterator();
            EntityObject bs;
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof EntityObject) {
                    bs = (EntityObject) o;
                    bs.resetReflectiveDefaults();
                } else {
                    // A selection item that is not an EntityObject aborts the action, but entities
                    // earlier in the selection have already been reset by then.
                    throw new NonEntityObjectException();
                }
            }
            it = getSolution().getSelectedEntities().iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof EntityObject) {
                    bs = (EntityObject) o;

                    Iterator segIt = new EnumerationIterator(bs.breadthFirstEnumeration());
                    while (segIt.hasNext()) {
                        o = segIt.next();
                        if (o instanceof BasicWorksurfaceSegment) {
                            BasicWorksurfaceSegment ws = (BasicWorksurfaceSegment) o;
                            // Worksurface segments without this attribute return null and are
                            // skipped.
                            Attribute line = ws.getAttributeObject("ProductLineIndicator");
                            if (line != null) {
                                line.setWantToReflect(false);
                            }
                        }
                    }
                } else {
                    throw new NonEntityObjectException();
                }
            }
        }
    };

    /**
     * Only the first selected entity is used, and its hashCode is what gets stored. -1 is the
     * cleared value, as the clear actions below show.
     */
    public AbstractAction setEntityToSetModifiedStackDumpDebug = new AbstractAction("Set to 'Debug setModified Stack Dump Entity'") {
        public void actionPerformed(ActionEvent e) {
            Selectable entity = null;
            Iterator it = solution.getSelectedEntityIterator();
            if (it.hasNext()) {
                entity = (Selectable) it.next();
            }
            // With an empty selection the stored hash is left unchanged and a message goes to
            // stderr.
            if (entity != null) {
                EntityObject.debugSetModifiedDumpHash = entity.hashCode();
            } else {
                System.err.println("No entity selected. Cannot set to debug stack dump entity");
            }
        }
    };

    /**
     * Same as the setModified variant, but an empty selection leaves the hash unchanged without
     * any message.
     */
    public AbstractAction setEntityToSetDirtyStackDumpDebug = new AbstractAction("Set to 'Debug setDirty Stack Dump Entity'") {
        public void actionPerformed(ActionEvent e) {
            Selectable entity = null;
            Iterator it = solution.getSelectedEntityIterator();
            if (it.hasNext()) {
                entity = (Selectable) it.next();
            }
            if (entity != null) {
                EntityObject.setDebugSetDirtyDumpHash(entity.hashCode());
            }
        }
    };

    /**
     * The value -1 means no entity is being tracked. The popup offers each clear action only while
     * its matching value is not -1.
     */
    public AbstractAction clearSetModifiedStackDumpEntity = new AbstractAction( "Clear 'Debug setModified Stack Dump Entity'"){
        public void actionPerformed(ActionEvent ae) {
            net.lanmerex.icelib.main.EntityObject.debugSetModifiedDumpHash = -1;
        }
    };

    public AbstractAction clearSetDirtyStackDumpEntity = new AbstractAction("Clear 'Debug setDirty Stack Dump Entity'") {
        public void actionPerformed(ActionEvent e) {
            EntityObject.setDebugSetDirtyDumpHash(-1);
        }
    };

    public AbstractAction clearDebugEntityHashCode = new AbstractAction("Clear 'Debug Entity Hash Code'") {
        public void actionPerformed(ActionEvent e) {
            EntityObject.setDebugEntityHashCode(-1);
        }
    };

    /**
     * Stops at the first selected item that is not an EntityObject. Entities before it have
     * already printed their info.
     */
    public AbstractAction printDebugEntityInfo = new AbstractAction("Print Debug Info") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Selectable o = (Selectable) it.next();
                if (o instanceof EntityObject) {
                    ((EntityObject) o).printDebugInfo();
                } else {
                    throw new NonEntityObjectException();
                }
            }
        }
    };

    public AbstractAction showPath = new AbstractAction("Show paths") {
        public void actionPerformed(ActionEvent e) {
            // Only the first selected entity is looked at, and it must be an EntityObject.
            // Anything that is not a Segment is ignored.
            EntityObject bs = (EntityObject) solution.getSelectedEntities().firstElement();
            if (bs instanceof Segment) {
                Segment ws = (Segment) bs;
                try {
                    // Every segment on every path found is added to the selection.
                    Iterator it = BasicElectricalUtility.findPathsToNextPowerModule(ws, true).iterator();
                    while (it.hasNext()) {
                        Collection<Segment> v = (Collection<Segment>) it.next();
                        for (Segment segment : v) {
                            segment.setSelected(true);
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Automatically Generated Exception Log(Render2D.java,7700)[" + ex.getClass() + "]: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Only selected items implementing ILineInterface build their node graph. Other items are
     * skipped.
     */
    public AbstractAction printWallSetGraph = new AbstractAction("Print GenericILine Graph") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            while (it.hasNext()) {
                Selectable o = (Selectable) it.next();
                if (o instanceof ILineInterface) {
                    ILineInterface ws = (ILineInterface) o;
                    ws.buildILineNodeGraph();
                }
            }
        }
    };

    /**
     * Uses the CommandModule instance obtained without a solution argument, unlike
     * arrayPossibleOptions.
     */
    public AbstractAction removePanel = new IceEventAction("Remove Panel") {
        public void iceEventActionPerformed(ActionEvent e) {
            CommandModule.getInstance().executeRemovePanelCommand();
        }
    };

    public AbstractAction installPanel = new IceEventAction("Install Panel") {
        public void iceEventActionPerformed(ActionEvent e) {
            CommandModule.getInstance().executeAddPanelCommand();
        }
    };

    /**
     * Keeps the most recent ILine and intersection seen in the selection and stops at the first
     * pair where the intersection contains that wall. An object implementing both interfaces fills
     * both slots at once.
     */
    public AbstractAction autoFixWallSet = new AbstractAction("Auto Fix ILine Length") {
        public void actionPerformed(ActionEvent e) {
            Iterator it = solution.getSelectedEntityIterator();
            Selectable o;
            ILineInterface ws = null;
            GeneralIntersectionInterface intersection = null;
            boolean fixed = false;
            while (it.hasNext()) {
                o = (Selectable) it.next();
                if (o instanceof ILineInterface) {
                    ws = (ILineInterface) o;
                }
                if (o instanceof GeneralIntersectionInterface) {
                    intersection = (GeneralIntersectionInterface) o;
                }
                if ((ws != null) && (intersection != null) && (intersection.isWallInThisIntersection(ws))) {
                    ws.autoFixLength(intersection);
                    fixed = true;
                    break;
                }
            }
            // With no matching intersection, the last ILine in the selection fixes its length on
            // its own. With no ILine selected, nothing happens.
            if (!fixed && (ws != null)) {
                ws.autoFixLength();
            }
        }
    };

    /**
     * Merging runs through this view's command module and acts on the whole solution passed in.
     */
    public AbstractAction mergeFurnitureTilesAction = new IceEventAction("Merge Tiles") {
        public void iceEventActionPerformed(ActionEvent e) {
            getCommandModule().executeMergeTilesCommand(solution);
        }
    };

    public AbstractAction unMergeFurnitureTilesAction = new IceEventAction("UnMerge Tiles") {
        public void iceEventActionPerformed(ActionEvent e) {
            getCommandModule().executeUnmergeFurnitureTilesCommand(solution);
        }
    };

    public AbstractAction showWarningDetailsAction = new AbstractAction("Show Notification Details") {
        public void actionPerformed(ActionEvent e) {
            showWarningDialogSelected();
        }
    };
    
    /**
     * Keys are the KEY part of "<img KEY>" prefixes in the cursor text.
     */
    Map<String, Image> tooltipImageMap = new HashMap<String, Image>();

    private ArrayList<Preview> previews = new ArrayList<Preview>();

    private float panelWidth;

    private float panelHeight;

    private Point3f screenCenter = new Point3f();

    /**
     * Starts as null, whereas screenCenter starts as a point at the origin.
     */
    private Point3f screenCenterWorldPoint;

	/**
	 * Raw Vector; every entry is cast to Render2DEventListener when events are fired.
	 */
	private Vector eventListeners = new Vector();

    /**
     * A single instance that only calls repaint, so it can be handed out repeatedly without
     * allocating a new Runnable each time.
     */
    private final Runnable repaintRunnable = new Runnable() {
        public void run() {
            repaint();
        }
    };

    /**
     * Mouse event handling starts enabled.
     */
    private boolean enableMouseEvents = true;

    /**
     * Shares ice2dPanel and snappableSolution across all instances. Each new instance replaces the
     * panel and clears snappableSolution to null.
     */
    public Render2D(Solution solution, Ice2dPanel ice2dPanel) {
        setFont(IceBoxConstants.RENDER2D_FONT);
        Render2D.ice2dPanel = ice2dPanel;
        this.solution = solution;
        stampableSolution = null;
        snappableSolution = null;
        scale = 1.1F;
        solution2DNode = new Ice2DRootNode("Root node", this);
        this.solution.set2DNode(solution2DNode);
        stampable2DNode = new Ice2DRootNode("Stampable node", this);
        stampable2DNode.setPaintAllItemsBigEnoughLOD();
        snappable2DNode = new Ice2DRootNode("Snappable node", this);
        snappable2DNode.setPaintAllItemsBigEnoughLOD();
        setBackground(Ice2DColorPallet.COLORA);
        clientTweakerManager = Render2DClientTweakerManager.getInstance();
        // The size must be set before the volatile buffer and the cache are created below, because
        // both take their dimensions from getWidth and getHeight.
        setSize(800, 600);
        setBackground(Ice2DColorPallet.COLORA);

        //Mouse and component listeners
        mouseListener = new Render2DMouseListener(this);
        addMouseWheelListener(mouseListener);
        addMouseMotionListener(mouseListener);
        addMouseListener(mouseListener);
        addComponentListener(this);
        SolutionEventBroadcaster.get().subscribe("SnapSet_Snap_Status_Changed", new IceSubscriber() {
            @Override
            public void receive(String s, Object o) {
                // The payload must be a Boolean. A null payload fails when it is unboxed.
                Render2D.this.isSnapSetSnapping = (Boolean) o;
            }
        });

        //Drag and drop
        DropTarget target = new DropTarget();
        Solution currentSolution = getSolution();
        IceBoxMainPanel mainPanel = ice2dPanel.getMainPanel();
        try {
            // If adding the listener fails, the error is only logged. The drop target is still
            // installed, but with no handler.
            target.addDropTargetListener(new Render2DDropTargetHandler(mainPanel));
        } catch (TooManyListenersException e) {
            logger.trace("Something went wrong with Render2DDropTargetHandler");
            e.printStackTrace();
        }
        setDropTarget(target);

        frame = new JFrame(currentSolution.getId());
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
        frame.getContentPane().add(this);
        frame.addWindowListener(this);
        frame.setSize(1280, 1024);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //View transforms
        viewMatrix = new Matrix4f();
        viewMatrix.setIdentity();
        viewTransform = new Transform3D(viewMatrix);
        viewScaleTransform = new Transform3D();
        viewTranslateTransform = new Transform3D();
        viewRotateXTransform = new Transform3D();
        viewRotateZTransform = new Transform3D();
        viewTransformInverse = new Transform3D();
        // The negative Y scale flips the model Y axis, because screen Y grows downward. The
        // magnitude 1.1 matches the initial value of scale.
        scaleVector = new Vector3d(1.1, -1.1, 1.1);
        panVector = new Vector3d();
        // Places the model origin at the centre of the initial 800x600 size.
        setPanVector(400.0, 300.0);
        rotateVector = new Vector3d(0.0, 0.0, 0.0);
        calcViewTransform();

        //Printing
        printJob = PrinterJob.getPrinterJob();
        pageFormat = printJob.defaultPage();
        // pageFormat is static, so every instance shares, and resets, the landscape default.
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        initPopups();
        if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            buffer = getGraphicsConfiguration().createCompatibleVolatileImage(getWidth(), getHeight());
            bufferGraphics = buffer.createGraphics();
        }
        createCache();
        setAntiAlias(IceApp.ANTIALIAS_2D);
        GuiUtilities.setQuickKeys(this, Render2D.ice2dPanel.mainPanel);
        getCommandModule().addComandModuleStateListener(this);
        currentSolution.addSelectionListener(this);
        IEExpertUtilities.setActionsEnable(Render2D.ice2dPanel.mainPanel, currentSolution,
                IEExpertUtilities.getPasteSolution() != null);
        addPropertyChangedEventTypes();
        dealerProperties = DealerProperties.getInstance(currentSolution);
        // The temporary solution does not fix segment lengths automatically.
        tempILineSolution = new Solution("TempILineSol", "TempILineSol", type);
        tempILineSolution.setAutoFixSegmentLength(false);
        IceProgressManager.addStatusListener(this);
        moveSystem = new IceCoreMoveSystem(this);
        pseudoMoveSystem = new IceCorePseudoMoveSystem(this);
    }

    @Override
    public String toString() {
        return "Render2D[" + hashCode() + "]";
    }

    public void initPopups() {
        if (ice2dPanel != null && ice2dPanel.mainPanel != null) {
            entityPopup = ice2dPanel.mainPanel.createRightClickMenu();
        }
    }

    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // With the volatile buffer on, the frame is built off-screen and copied in one drawImage
        // call. Without it, painting goes straight onto the component's graphics.
        if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            paintComponent(bufferGraphics, true);
            graphics.drawImage(buffer, 0, 0, this);
        } else {
            paintComponent((Graphics2D) graphics, true);
        }
    }

    @Override
    public void paint(Graphics graphics) {
        // Tries to pause the command queue for the duration of this paint. Every exit path must
        // resume it exactly once; the finally block below does that, unless the flag was already
        // cleared after an earlier resume.
        boolean spawnedChildThread = ICEEventQueue.isSpawnedChildThread();
        boolean commandQueuePaused = CommandQueue.tryPauseCommandQueue();
        try {
            // Takes the cached-image path when the queue could not be paused on a thread that is
            // not a spawned child, or when the 2D tree is write-locked. Otherwise the whole
            // component is painted live in the else branch.
            if (!commandQueuePaused && !spawnedChildThread || is2dTreeWritelocked()) {
                // A write lock forces the cached path even when the pause succeeded. The queue is
                // resumed at once, and the flag is cleared so the finally block does not resume it
                // a second time.
                if (commandQueuePaused) {
                    commandQueuePaused = false;
                    CommandQueue.resumeCommandQueue();
                }
                //Re-render the cached screen image when it is out of date
                if (screenCacheInvalid && !is2dTreeWritelocked()) {
                    Graphics2D cacheGraphics = screenCache.createGraphics();
                    cacheGraphics.setClip(0, 0, screenCache.getWidth(), screenCache.getHeight());
                    // Fills the whole cache with the context's default colour, which clears the
                    // previous frame before repainting.
                    cacheGraphics.fillRect(0, 0, screenCache.getWidth(), screenCache.getHeight());
                    // The cache is painted with immediatePaint false, so it never holds cursor or
                    // progress text. That text is drawn fresh over the cached image just below.
                    paintComponent(cacheGraphics, false);
                    cacheGraphics.dispose();
                    screenCacheInvalid = false;
                }
                graphics.drawImage(screenCache, 0, 0, null);
                drawInformationText((Graphics2D) graphics, true);
            } else {
                // A live paint leaves the cached image behind the screen. It is marked stale so
                // the next cached-path paint rebuilds it first.
                screenCacheInvalid = true;
                super.paint(graphics);
            }
        } finally {
            if (commandQueuePaused) {
                CommandQueue.resumeCommandQueue();
            }
        }
    }

    /**
     * Returns false when there is no root node.
     */
    private boolean is2dTreeWritelocked() {
        return solution2DNode != null && solution2DNode.isWriteLocked();
    }

    private boolean canPaintPseudoSnapActions() {
        if (snappableSolution != null) {
            // Pseudo-snap actions are never painted unless the shared snappableSolution is set.
            return pseudoMoveSystem.canPaintPseudoActions();
        }
        return false;
    }

    /**
     * Paint the canvas contents and overlays
     * @param g the raw graphics object to paint on
     * @param immediatePaint whether to also draw the cursor coordinates and progress information
     */
    public void paintComponent(Graphics2D g, boolean immediatePaint) {

        clientTweakerManager.processMessages();

        
        //Apply various graphical optimizations
        if (isAntiAlias) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        // The volatile buffer is reused between frames, so it is cleared to white first.
        if(IceBoxApp.VOLATILE_IMAGE_BUFFER) {
            g.setColor(Color.WHITE);
            g.fillRect(0,0,getWidth(), getHeight());
        }
           
        //Grid
        if (gridVisible) {
            // While the global 2D antialias setting is on, the grid is always drawn with
            // antialiasing off, and it is switched back on afterwards.
            if (IceApp.ANTIALIAS_2D) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            drawGrid(g);
            if (IceApp.ANTIALIAS_2D) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        // First priority is the solution
        solution2DNode.paint(g, viewTransform, viewRotated);
        // Second, 'tweakers'
        clientTweakerManager.drawTweakers(g, viewTransform);

        if (activeController != null) {
            activeController.paint(g, viewTransform);
        }

        //Paint debugging information
        if (basicDebug) {
            drawCanvasDebug(g);
            drawBounds(g, viewMatrix);
        }
        drawBoxSelectRect(g);
        drawZoomRectangle(g);

        //Paint stampable items on top of other items if the cursor is inside the view and stampable objects are present
        if (stampableSolution != null && stampable2DNode != null && stampable2DNode.getChildCount() > 0 && mouseInside) {
            if(paintSol){
            stampable2DNode.paint(g, viewTransform);}
        }
        
        if(IceBoxApp.SNAPPING_DEBUG && snapPreviewController != null){
            snapPreviewController.drawSimpleSnapDebug(g, this);
        }
        //Paint pseudo snapped items.
        if (canPaintPseudoSnapActions()) {
            snappable2DNode.paint(g, viewTransform);
        } 
        
        //Draw information text about the canvas (not drawn while painting the zoom thumbnail)
        if (!currentlyPaintingZoomThumbnail) {
            drawInformationText(g, immediatePaint);
        }
        
        drawSimpleDebugInfo(g);
        //Paint rotation tools (if rotating)
        
        drawRotateToolShape(g);
        paintPolyLineLength(g, getTool());
        paintILine(g);
        paintISquare(g);
        paintPolyIline(g);
        paintInteractiveIntent(g);
        
        paintWirePath(g,viewTransform);
        paintSnapDebugInfo(g);

        boolean showCursorText = true;
        // Tools 18, 30, 31 and 32 pass false, so the cursor text is hidden for them.
        if (getTool() == ELEVATION_TOOL || getTool() == OFFSET_TOOL || getTool() == DETAIL_PLAN_TOOL || getTool() == ELEVATION) {
            showCursorText = false;
        }
        
        if (!currentlyPaintingZoomThumbnail) {
            paintCursorText(g, showCursorText);
        }
        
        //Display cursor debugging point
        if (debugMousePoint) {
            g.setColor(Color.RED);
            g.drawLine(cursorPoint.x - 10, cursorPoint.y, cursorPoint.x + 10, cursorPoint.y);
            g.drawLine(cursorPoint.x, cursorPoint.y - 10, cursorPoint.x, cursorPoint.y + 10);

        }
        
        //Let any paint component listeners know what just happened
        firePaintComponentEvents(cursorWorld, g, viewTransform);
        
        // The thumbnail is drawn last so it covers everything else. It is skipped inside its own
        // nested pass, when scale has already reached the thumbnail's fixed 35, and while tool 1
        // is active.
        if(drawZoomThumbnail
                && !currentlyPaintingZoomThumbnail 
                && scale < 35
                && getTool() != VIEWPAN){
            paintZoomThumbnail(g);
        }
        // Cleared after every full paint, including the nested thumbnail pass.
        repaintForLayers = false;
    }

    /**
     * Each helper returns the next free y, so the rows stack downward from (10, 10) in the order
     * they are called. The caller's font is restored afterwards.
     */
    private void drawInformationText(Graphics2D g, boolean immediatePaint) {

        Font oldFont = g.getFont();
        g.setFont(IceBoxConstants.RENDER2D_FONT);

        int x = INFO_TEXT_START_LOCATION_X;
        int y = INFO_TEXT_START_LOCATION_Y;

        //Notify if reconfiguring
        if(solution.isReconfigurationFile()){
            y = drawReconfigureInformationText(g, x, y);
        }
        
        //Display 'placing objects' msg
        if (paintSol){
            y = drawStampableSolutionString(g, x, y);
        }

        //Print point info plus progress indicators
        if (immediatePaint){
            drawCursorInformationAndProgress(g, x, y);
        }
        
        g.setFont(oldFont);
    }

    private int drawReconfigureInformationText(Graphics2D g, int x, int y) {

        // Leaves a 10 px margin on each side, given the fixed x of 10.
        int w = getWidth() - 20;
        int h = 15;
        String dependent = solution.isDependentReportRunningForReconfiguration() ? "Reconfiguration" : "Warning - reports necessary for reconfiguration are not running. "
                        + "Open Re-use Analyser and click Activate Reports";
        drawOverlayGradientString(g, dependent, x, y, w, h, IceBoxConstants.MANGO, IceBoxConstants.BANANA);
        y += INFO_TEXT_ROW_HEIGHT;
        return y;
    }
    
    private int drawStampableSolutionString(Graphics2D g, int x, int y) {
        
        //Draw "Placing Table" or whatever is being stamped
        Solution stampableSolution = this.stampableSolution;
        String stampableSolutionType = null;
        if (stampableSolution != null) {
            stampableSolutionType = stampableSolution.getId();
        }
        String toolSolutionString = "";
        if(getTool() == CUSTOM_COMMAND){
            toolSolutionString = "Current Tool - Custom Command";
        } else if( getTool() == ILINE3D && stampableSolution != null && stampableSolutionType != null ) {
            // Heights are kept in inches and converted only for display. For example, 96 inches
            // shows as 2438.4 mm.
            if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE) {
                setCursorText("Current Height = " + MathUtilities.round(MeasurementUtility.inchToMM(current3DLineHeight), 2) + " mm");
            } else {
                setCursorText("Current Height = " + current3DLineHeight + "\"");
            }
            toolSolutionString = "Current Tool - Drawing 3D ILine <Use Shift + Scroll Wheel or Shift + Arrow Keys To Change Height> " + stampableSolutionType.replaceAll("_", " ");
        } else if (getTool() == ILINE && stampableSolutionType != null) {
            String utilString = buildILineInfoText(stampableSolutionType);
            if(!utilString.isEmpty()){
                toolSolutionString = utilString;
            }
        } else if (getTool() == STAMPING && stampableSolution != null && stampableSolutionType != null) {
            // For tools 41 and 5, the height goes to the cursor text. For tool 5, the HUD string
            // stays empty.
            String heightInformationString = Basic3DILine.modifyHeightDescription(stampableSolution, current3DLineHeight, null);
            if (heightInformationString != null) {
                setCursorText(heightInformationString);
            }
        } else if (getTool() == ILINESNAP3D && stampableSolution != null && stampableSolutionType != null) {
            toolSolutionString = "Current Tool - Drawing 3D Snapping ILine " + stampableSolutionType.replaceAll("_", " ");
        } else if (routing3D) {
            toolSolutionString = "Current Tool - Routing 3D <Use Shift + Scroll Wheel or Shift + Arrow Keys To Change Height, Backspace to remove previous point> ";
        } else if (stampableSolution != null && stampableSolutionType != null) {
            // The tool id is used directly as an index into toolHints.
            toolSolutionString = "Current Tool - " + toolHints[getTool()] + ((stampableSolution != null) ? (": " + stampableSolutionType.replaceAll("_", " ")) : "");
        }
        // When stampableSolutionString is set, it overrides any text built above.
        if( stampableSolutionString != null ) {
            toolSolutionString = stampableSolutionString;
        }
        y = drawOverlayString(g, toolSolutionString, x, y);
        return y;
    }
        
    private String buildILineInfoText(String stampableSolutionType) {
        String toolSolutionString;
        toolSolutionString = "Current Tool - " + toolHints[getTool()] + ": " + stampableSolutionType.replaceAll("_", " ");
        
        //If this is an iLine with different thicknesses then display info about it in the HUD
        if( iLine != null && iLine.supportsDifferentThicknesses()){ 
            DrawingSideOffset drawableOffset = iLine.getDrawableOffset();
            if(drawableOffset != null){
                String thicknessString = MeasurementUtility.parseUnitToString( DrawingSideOffset.getThickness(drawableOffset) );
                toolSolutionString += "\nPress / to change thickness. Current Thickness = " + thicknessString;
            }
        }
        return toolSolutionString;
    }
    
    /**
     * Draw the mouse point coordinates and the progress indicators in HUD
     * @param g
     * @param x
     * @param y
     * @return the value returned by drawing the progress indicators
     */
    public int drawCursorInformationAndProgress(Graphics2D g, int x, int y) {
        String pointInfo = MeasurementUtility.parseUnitToString(cursorWorld.x) + ", " + MeasurementUtility.parseUnitToString(cursorWorld.y);
        y = drawOverlayString(g, pointInfo, x, y);
        // The value returned is the one from drawProgress, not the next row's y.
        x = drawProgress(g, x, y);
        return x;
    }
    
    /**
     * @return true if the zoom thumbnail is currently being drawn
     */
    public boolean isCurrentlyDrawingZoomThumbnail(){
        return currentlyPaintingZoomThumbnail;
    }
    
    /**
     * @return true if the zoom thumbnail will draw next render request
     */
    public boolean isDrawZoomThumbnail() {
        return drawZoomThumbnail;
    }
    
    /**
     * Set whether to draw the zoom thumbnail
     * @param drawZoomThumbnail
     */
    public void setDrawZoomThumbnail(boolean drawZoomThumbnail) {
        // Freezes the cursor's screen and model position at the moment the thumbnail is switched
        // on. Switching it off clears zoomLocation.
        if(drawZoomThumbnail){
            zoomLocationScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
            zoomLocation = new Point3f(cursorWorld);
        }else{
            zoomLocation = null;
        }
        this.drawZoomThumbnail = drawZoomThumbnail;
        if(solution2DNode != null){
            // SVGs are re-rendered with the stamp transform on every toggle, both on and off.
            solution2DNode.renderSVGS(getStampRenderTransform());
        }
        repaint();
    }
    
    /**
     * Paints a 250x250 view at fixed scale 35 around zoomLocation, centred on where that point now
     * sits on screen. It must only be called while zoomLocation is non-null, which
     * setDrawZoomThumbnail guarantees while drawZoomThumbnail is true.
     */
    private void paintZoomThumbnail(Graphics2D g) {
        
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        
        // Set before printAll re-enters paintComponent. While it is true, the nested pass skips
        // the info text, the cursor text and another thumbnail, so it cannot recurse.
        currentlyPaintingZoomThumbnail = true;
    
        //The screen point of zoomLocation in the current view
        Point3d zoomLocationScreen = new Point3d(zoomLocation);
        viewTransform.transform(zoomLocationScreen);
        //zoomLocation transformed by the inverse view transform
        Point3d currentPointScreen = new Point3d(zoomLocation);
        viewTransformInverse.transform(currentPointScreen);
        
        //The buffered image that we will build up on and display
        BufferedImage image = new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        
        //Alter the camera temporarily so the zoomed view can be painted into the image
        Vector3d oldPanVector = new Vector3d(panVector);
        Vector3d oldScaleVector = new Vector3d(scaleVector);
        scaleVector = new Vector3d( 35, -35, 35 );
        calcViewTransform();
        // Captured after the scale change but before the pan is moved, so it holds the inverse of
        // the scaled view with the old pan.
        zoomTransform = new Transform3D(viewTransformInverse);
        //The screen point of zoomLocation in the zoomed view
        Point3d newPointScreen = new Point3d(zoomLocation);
        viewTransform.transform(newPointScreen);

        //get the difference between 2 screen points
        newPointScreen.sub(new Point3d(panVector.x, panVector.y, 0));
        //move the new render node to be centered on the previous zoomed location
        panVector.set( -newPointScreen.x + image.getWidth() / 2, -newPointScreen.y + image.getHeight() / 2, 0);
        calcViewTransform();
        
        //Paint the new zoom
        printAll(graphics);
        
        // Uses the local zoomLocationScreen, computed in the unzoomed view. The field of the same
        // name is not used here.
        g.drawImage(image, (int)zoomLocationScreen.x -image.getWidth() / 2, (int)zoomLocationScreen.y-image.getHeight() / 2, null);
        g.setStroke(new BasicStroke(2));
        g.setColor(Color.BLACK);
        // The +1 keeps the 2 px border just outside the image edges.
        g.drawRect((int)zoomLocationScreen.x -image.getWidth() / 2, (int)zoomLocationScreen.y-image.getHeight() / 2, image.getWidth() + 1, image.getHeight() + 1);
        
        panVector = oldPanVector;
        scaleVector = oldScaleVector;
        calcViewTransform();
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        currentlyPaintingZoomThumbnail = false;
    }

    /**
     * Paint the current polyline, if any
     * @param g the graphics object to paint the polyline onto
     */
    public void paintPolyIline(Graphics2D g) {
        // A local copy, so the null check and the draw use the same object.
        PolyILinePaintable polyILine = this.polyILine;
        if(polyILine != null){
            polyILine.realTimeDraw(g, viewTransform);
        }
    }

    /**
     * Paint the current interactive intent while tool 43 or 44 is active.
     * @param g the graphics object to paint onto.
     */
    public void paintInteractiveIntent(Graphics2D g) {
        if(getTool() == INTERACTIVE_INTENT_CREATE || getTool() == INTERACTIVE_INTENT_EDIT){
            InteractiveIntent interactiveIntent = this.interactiveIntent;
            if(interactiveIntent != null){
                interactiveIntent.paint(g, viewTransform);
            }
        }
    }

    /**
     * Paint the square while it is being dragged, unless box selecting.
     * @param g the graphics object to paint onto.
     */
    public void paintISquare(Graphics2D g) {
        ISquare iSquare = this.iSquare;
        if(iSquare != null){
            // The square is drawn only during a drag, and never while box selecting.
            if(beingDragged) {
                if(!boxSelection) {
                    iSquare.realTimeDraw(g, viewTransform);
                }
            }
        }
    }
    
        public void paintILine(Graphics2D g2d) {
            if (iLine != null) {
                // The in-progress ILine is drawn only while continuous drawing is on or the mouse
                // is dragging, and never during box selection.
                if ((iLineContinuousDrawingMode || beingDragged) && !boxSelection) {
                    iLine.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution);
                    Point3f startPoint = iLine.getStartPoint();
                    Point3f endPoint = iLine.getEndPoint();
                    float length = iLine.getLength();
                    if (hackedExtendOrTrimILines != null) {
                        for (ILine extendingILine : hackedExtendOrTrimILines) {
                            // The extra true argument marks these lines as extend or trim previews
                            // when they are drawn.
                            extendingILine.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution, true);
                        }
                    }

                    for (Object obj : iLinesToDraw) {
                        ILine l = (ILine) obj;
                        l.realTimeDraw(g2d, viewTransform, iLineSegmentPreview, solution);
                    }

                    if (getTool() >= ILINE && getTool() <= MODIFY_ILINE_END_POINT) {
                        String length_s = MeasurementUtility.parseUnitToString(length);
                        g2d.setColor(Color.BLUE);
                        // The label is drawn 15 px above the cursor so the cursor does not cover
                        // it.
                        g2d.drawString("Length: " + length_s, this.cursorPoint.x, this.cursorPoint.y - 15);
                    }

                    else if (getTool() == MEASURE_TOOL) {

                        g2d.setColor(ILine.ILineColor);

                        // A 2 by 2 world-unit dot centered on the start point. It is transformed
                        // through viewMatrix, so it scales with zoom.
                        Ellipse2D.Float e = new Ellipse2D.Float(startPoint.x - 1, startPoint.y - 1, 2, 2);
                        AffineTransform a = new AffineTransform();

                        MathUtilities.setAffineTransform(a, viewMatrix);
                        g2d.fill(a.createTransformedShape(e));


                        // Reuses the same ellipse, moved onto the end point, for the second dot.
                        e.x = endPoint.x - 1;
                        e.y = endPoint.y - 1;
                        g2d.fill(a.createTransformedShape(e));
                    }
                }
            }
        }

        /**
         * Tools 20 and 29 measure start to end. Tool 35 measures points 0 to 1, and tool 37
         * measures points 2 to 3, so for tool 37 the polyline is expected to hold at least four
         * points.
         */
        public void paintPolyLineLength(Graphics2D g2d, int tool) {
            // Draw PolyILine length
            if ((tool == NEXT_PLINE || tool == END_PLINE || tool == FIRST_POINT_ANGLE || tool == THIRD_POINT_ANGLE) && polyILine != null) {
                PolyILine polyline = polyILine.getPLine();

                if (polyline != null) {
                    String length_s = "";
                    if (tool == NEXT_PLINE || tool == END_PLINE) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getStartPoint(), polyline.getEndPoint()));
                    } else if (tool == FIRST_POINT_ANGLE) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getPoint(0), polyline.getPoint(1)));
                    } else if (tool == THIRD_POINT_ANGLE) {
                        length_s = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(polyline.getPoint(2), polyline.getPoint(3)));
                    }

                    g2d.setColor(Color.BLUE);
                    g2d.drawString("Length: " + length_s, this.cursorPoint.x, this.cursorPoint.y - 15);
                }

            }
        }

        public void drawRotateToolShape(Graphics2D g2d) {
            if (this.getTool() == ROTATE) {
                g2d.setColor(Color.red);
                g2d.draw(rotateToolShape);
                // Resets the color to black so later drawing is not red.
                g2d.setColor(Color.black);
            }
        }

        public void drawSimpleDebugInfo(Graphics2D g) {
            // Simple debug text is shown only when basic debug is off. It starts at y = 25 with
            // rows 10 px apart, and the caller's color is restored at the end.
            if (!Render2D.isBasicDebug()) {
                // Show simple debug info
                if (simpleDebug) {
                    int y = 25;
                    Color c = g.getColor();
                    g.setColor(Color.black);

                    // Indexed by tool number, so the array must cover every tool value.
                    String s1_Tool = "Tool: " + Render2D.debugToolSignatures[this.getTool()];
                    g.drawString(s1_Tool, 15, y);

                    String s2_Panning = "Panning: " + (tool == VIEWPAN || panning == true);
                    y += 10;
                    g.drawString(s2_Panning, 15, y);

                    String s3_AntiAlias = "Anti Alias: " + isAntiAlias;
                    y += 10;
                    g.drawString(s3_AntiAlias, 15, y);

                    String s6_MouseOver = "";
                    if (mouseOverEntity instanceof EntityObject) {
                        EntityObject selectableEntityObject = (EntityObject) mouseOverEntity;
                        s6_MouseOver = "MouseOver: " + selectableEntityObject.getDescription();
                    } else {
                        throw new NonEntityObjectException();
                    }
                    y += 10;
                    g.drawString(s6_MouseOver, 15, y);

                    y += 10;
                    g.drawString("Selected Entities: ", 15, y);

                    for (Selectable se : solution.getSelectedEntities()) {
                        // Show the selected entities
                        if (se instanceof EntityObject) {
                            EntityObject selectableEntityObject = (EntityObject) se;
                            String s7_SelectedEntities = "     -"
                                    + selectableEntityObject.getId()
                                    + " HC: " + selectableEntityObject.hashCode() +
                                    " base: " + selectableEntityObject.getBasePointWorldSpace();
                            y += 10;
                            g.drawString(s7_SelectedEntities, 15, y);
                        }
                    }

                    y += 10;
                    g.drawString("----------------------------------------------------", 15, y);
                    
                    String s10_getChildren = "getChildren() Count : " + EntityObject.countOfGetChildren;
                    y += 10;
                    g.drawString(s10_getChildren, 15, y);
                    
                    String s11_solveChildren = "solveChildren() Count : " + ChildSolver.solveChildrenCalledCount;
                    y += 10;
                    g.drawString(s11_solveChildren, 15, y);
                    
                    String s11a_calledEntityConstructor = "Instantiate Entity() Count : " + EntityObject.calledEntityConstructor;
                    y += 10;
                    g.drawString(s11a_calledEntityConstructor, 15, y);
                    
                    String s12_calledcloneCount = "clone() Count : "
                            + EntityObject.calledCloneCount;
                    y += 10;
                    g.drawString(s12_calledcloneCount, 15, y);
                    
                    String s14_done = "draw2D() Count : "
                            + EntityObject.draw2dCount;
                    y += 10;
                    g.drawString(s14_done, 15, y);
                    
                    String s14a_done="drawChildren2D() Count : " + EntityObject.drawChildren2DCount;
                    y += 10;
                    g.drawString(s14a_done, 15, y);

                    String s14b_done="draw3D() Count : " + EntityObject.draw3DCount;
                    y += 10;
                    g.drawString(s14b_done, 15, y);

                    String s14c_done = "drawChildren3D() Count : " + EntityObject.drawChildren3DCount;
                    y += 10;
                    g.drawString(s14c_done, 15, y);

                    g.setColor(c);
                }
            }
        }

        /**
         * Picks the mode text for the current tool. A non-null stampableSolutionString then
         * replaces it. For tool 6 the ILine description is appended after that, so it is added
         * even to the replacement text.
         */
        private void drawStampableSolutionString(Graphics2D g2D) {
            Solution solutionToDraw = stampableSolution;

            String solutionToDrawId = null;
            if (solutionToDraw != null) {
                solutionToDrawId = solutionToDraw.getId();
            }

            String outString = "";
            if (this.getTool() == CUSTOM_COMMAND) {
                outString = "Current Tool - Custom Command";
            } else if (getTool() == ILINE3D && solutionToDraw != null && solutionToDrawId != null) {
                if (MeasurementUtility.getCurrentUnitType() == MeasurementUtility.DECIMAL_METRIC_MM_UNIT_TYPE) {
                    // In millimetre units, the height is converted from inches to millimetres and
                    // rounded to 2 places. For example, 36 becomes 914.4 mm. Otherwise it is shown
                    // in inches with a quote mark.
                    setCursorText("Current Height = " + MathUtilities.round(MeasurementUtility.inchToMM(current3DLineHeight), 2) + " mm");
                } else {
                    setCursorText("Current Height = " + current3DLineHeight + "\"");
                }
                // Underscores in the id are shown as spaces, so "Wall_Panel" reads "Wall Panel".
                outString = "Current Tool - Drawing 3D ILine <Use Shift + " + "Scroll Wheel or Shift + Arrow Keys To Change Height> " + solutionToDrawId.replaceAll("_", " ");
            } else if (this.getTool() == STAMPING && solutionToDraw != null && solutionToDrawId != null) {
                // For tool 5 only the cursor text changes. The overlay text stays empty unless
                // replaced.
                String cursorText = Basic3DILine.modifyHeightDescription(solutionToDraw, current3DLineHeight, null);
                if (cursorText != null)
                    setCursorText(cursorText);
            } else if (getTool() == ILINESNAP3D && solutionToDraw != null && solutionToDrawId != null) {
                outString = "Current Tool - Drawing 3D Snapping ILine " + solutionToDrawId.replaceAll("_", " ");
            } else if (routing3D) {
                outString = "Current Tool - Routing 3D <Use Shift + Scroll " + "Wheel or Shift + Arrow Keys To Change Height, " + "Backspace to remove previous point> ";
            } else if (solutionToDraw != null && solutionToDrawId != null) {
                outString = "Current Tool - "
                        + toolHints[this.getTool()]
                        + (solutionToDraw != null ? ": " + solutionToDrawId.replaceAll("_", " ") : "");
            }

            if (stampableSolutionString != null) {
                outString = stampableSolutionString;
            }

            if (this.getTool() == ILINE && iLine != null) {
                String drawableDescription = iLine.getDrawableDescription();

                if (drawableDescription != null) {
                    outString += " " + drawableDescription;
                }
            }

            // Starts at y = 30 for reconfiguration files and y = 10 otherwise.
            drawOverlayString(g2D, outString, 10, solution.isReconfigurationFile() ? 30 : 10);
        }

        /**
         * Sets a string that is displayed in place of the current drawing mode
         * description in the upper left hand corner of the 2D viewport.
         */

    public void setStampableSolutionString(String statusString) {
        this.stampableSolutionString = statusString;
    }

    /**
     * Draws the given string as an information string in the upper left corner of the viewport.
     * @param g2D Graphics2D the graphics object
     * @param inputString String the string to show, one row per line
     * @param startX int the x position to start painting the info string
     * @param startY int the y position to start painting the info string
     * @return int the y value is returned so that another info string will be
     *         painted below the current one
     */
        private int drawOverlayString(Graphics2D g2D, String inputString, int startX, int startY) {
            // Splits on newlines and gives each non-empty row a fixed 20 px step, whatever the
            // text height. Rows measuring zero width are skipped and do not move y. If nothing is
            // drawn, startY is returned.
            int y = startY;
            for (String string1 : inputString.split("\n")) {
                Rectangle2D textBounds = g2D.getFontMetrics(g2D.getFont()).getStringBounds(string1, g2D);
                Dimension textDimension = new Dimension((int) Math.ceil(textBounds.getWidth()), (int) Math.ceil(textBounds.getHeight()));
                if (textDimension.getWidth() != 0) {

                    drawInfoRect(g2D, startX, y, textDimension.width, textDimension.height);

                    g2D.setColor(Color.BLACK);
                    g2D.drawString(string1, startX + 1, y + textDimension.height - 1);

                    y += INFO_TEXT_ROW_HEIGHT;
                }
            }

            return y;
        }

        /**
         * Draws the given string as an information string in a box
         * @param g2D Graphics2D the graphics object
         * @param string String the string to show in the box
         * @param x int the starting x coordinate
         * @param y int the starting y coordinate
         * @param width int box width
         * @param height int box height
         */
        private void drawOverlayGradientString(Graphics2D g2D, String string, int x, int y, int width, int height, Color color1, Color color2) {
            drawGradientRect(g2D, x, y, width, height, color1, color2);
            g2D.setColor(Color.BLACK);
            g2D.drawString(string, x + 1, y + height - 1);
        }

        /**
         * Draws all the currently ongoing progresses
         * @param g2D Graphics2D the graphics object
         * @param x int the starting x coordinate
         * @param y int the starting y coordinate
         * @return int the y value is returned so that another progress will be
         *         painted below the current one
         */
        private int drawProgress(Graphics2D g2D, int x, int y) {
            // Lists only progresses whose owner is not NULL_ID. Each row advances by the text
            // height plus 3 px.
            int yDraw = y;
            for (ICEProgressState progress : IceProgressManager.getProgressStates()) {
                if (progress.getStatusOwner() != IceProgressManager.ICEProgressStatusOwnerID.NULL_ID) {
                    float percentage = progress.getPercentage();
                    String message = progress.getMessage() + progress.getMessagePercentage();
                    Rectangle2D textBounds = g2D.getFontMetrics(g2D.getFont()).getStringBounds(message, g2D);
                    Dimension textDimension = new Dimension((int) Math.ceil(textBounds.getWidth()), (int) Math.ceil(textBounds.getHeight()));
                    // The box is at least 250 px wide, so the bar stays readable beside a short
                    // message.
                    textDimension.width = Math.max(textDimension.width, 250);
                    if (textDimension.getWidth() != 0) {
                        drawInfoRect(g2D, x, yDraw, textDimension.width, textDimension.height - 3);
                        // The bar width scales with a 0 to 100 percentage. For example, 40% of a
                        // 250 px box gives a 100 px bar, plus the 4 px padding added by
                        // drawGradientRect.
                        drawGradientRect(g2D, x, yDraw, (textDimension.width * percentage / 100f), textDimension.height - 3, IceBoxConstants.RENDER2D_INFO1_COLOR, IceBoxConstants.RENDER2D_INFO2_COLOR);

                        g2D.setColor(Color.BLACK);
                        g2D.drawString(message, x + 3, yDraw + textDimension.height - 3);

                        yDraw += textDimension.height + 3;
                    }
                }
            }
            return yDraw;
        }

        /**
         * Pads the box by 4 px in width and 3 px in height and fills it translucently. The
         * composite is restored afterwards, but the paint is left set, so callers set their text
         * color after calling.
         */
        private void drawInfoRect(Graphics2D g2D, int x, int y, float width, float height) {
            Color color1 = IceBoxConstants.RENDER2D_INFO1_COLOR;
            Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width + 4, height + 3);

            Composite cp = g2D.getComposite();
            g2D.setComposite(IceBoxConstants.alpha8);
            g2D.setPaint(color1);
            g2D.fill(rect);
            g2D.setComposite(cp);
        }

        private void drawGradientRect(Graphics2D g2D, int x, int y, float width, float height, Color color1, Color color2) {
            Rectangle2D rect = new Rectangle2D.Float(x, y, width + 4, height + 3);
            // The stops must increase and match colors one to one. Before 10% and after 90%,
            // color1 is padded, giving a band that is darkest or lightest in the middle.
            float dist[] = { 0.1f, 0.5f, 0.9f };
            Color colors[] = { color1, color2, color1 };
            LinearGradientPaint gradient =
                    new LinearGradientPaint(x, y, x, (float) (y + rect.getHeight()), dist, colors);
            Composite cp = g2D.getComposite();
            g2D.setComposite(IceBoxConstants.alpha8);
            g2D.setPaint(gradient);
            g2D.fill(rect);
            g2D.setComposite(cp);
        }

        private void drawSnappableTargetString(Graphics2D g, String targetString) {
            Rectangle2D bounds = g.getFontMetrics(g.getFont()).getStringBounds(targetString, g);
            if (bounds.getWidth() != 0) {
                drawInfoRect(g, x, y, (int) Math.ceil(bounds.getWidth()), (int) Math.ceil(bounds.getHeight()));
                g.setColor(Color.BLACK);
                g.drawString(targetString, 15, 35);
            }
        }

    private void paintWirePath(Graphics2D g2D, Transform3D viewTransform) {
        if (getTool() == WIRE_TOOL) {
            WireUtilities.realTimeDraw(g2D, viewTransform, cursorWorld);
        }

        // Reads the field once, so the null check and the draw see the same reference.
        GenericWireInterface previewWireEntity = this.previewWireEntity;
		
		if (previewWireEntity != null && previewWireEntity instanceof TransformableEntity) {
            // Converts the cursor from solution space into the preview entity's own space before
            // drawing it.
            Point3f currentCursorPoint = MathUtilities.convertSpaces(cursorWorld,
					                                                getSolution(),
					                                                (TransformableEntity) previewWireEntity);
            previewWireEntity.realTimeDraw(currentCursorPoint);
        }
    }

        /**
         * Works in two passes: first measure every line, then draw them. Nothing is drawn when the
         * tooltip switch is off, or for tools 6 to 9, which already get a length label from
         * paintILine.
         */
        private void paintCursorText(Graphics2D g, boolean switchToolTipColor) {
            if (!IceBoxApp.SHOW_2D_TOOPTIP) return;
            if (this.tool != ILINE && this.tool != MODIFY_ILINE_END_POINT &&
                this.tool != MODIFY_ILINE_START_POINT && this.tool != MOVING_ILINE) {
                Vector lines = new Vector();
                Point location = new Point(cursorPoint);
                int newY = 15;
                oldColor = g.getColor();
                Composite cp = g.getComposite();
                g.setColor(toolTipColor);
                FontMetrics metrics = g.getFontMetrics();
                g.setComposite(IceBoxConstants.alpha8);
                splitCursorTextLines(lines);
                int maxBoxWidth = 0;
                int imageHeight = 0;
                if (lines != null && lines.size() > 0){
                    // lines.size() is read on every pass, so continuation lines inserted by a
                    // split are measured in this same loop.
                    for (int i = 0; i < lines.size(); i++){
                        String line = (String) lines.get(i);
                        if (line.length() > 100){
                            line = splitOversizedCursorTextLines(lines, line, i, 100);
                        }
                        if (metrics.stringWidth(line) > maxBoxWidth){
                            maxBoxWidth = metrics.stringWidth(line);
                        }

                        // A line starting with "<img KEY>" shows the tooltipImageMap entry for
                        // KEY. It takes the image height plus 10 px; a plain line takes 15 px.
                        if (line.startsWith("<img ")){
                            int end = line.indexOf('>');
                            String key = line.substring(5, end);
                            line = line.substring(end+1);
                            Image img = tooltipImageMap.get(key);
                            imageHeight += img.getHeight(null) + 10;
                        }else{
                            imageHeight +=15;
                        }
                    }
                    if (switchToolTipColor) {
                        g.setColor(IceBoxConstants.BANANA);
                    } else {
                        g.setColor(IceBoxConstants.ICE_BLUE);
                    }
                    
                    // Moves the box left and up by any amount it would overflow the panel. It is
                    // never moved right or down.
                    int right = this.getWidth() - (maxBoxWidth + location.x);
                    if (right < 0){
                        location.x += right;
                    }
                        
                    int bottom = this.getHeight() - (imageHeight + location.y);
                    if (bottom < 0){
                        location.y += bottom;
                    }

                    // The box starts 15 px above the cursor and is 35 px wider and 7 px taller
                    // than the measured content.
                    g.fill3DRect(location.x, location.y - 15 , maxBoxWidth + 35, imageHeight + 7, true);
                }

                g.setColor(toolTipColor);

                for (int i = 0; i < lines.size(); i++){
                    // Continuation lines begin with a tab, which becomes four spaces here. This is
                    // what indents them.
                    String line = ((String) lines.get(i)).replace("\t", "    ");
                    int indent = 15;
                    int lineHeight = 15;
                    int lineY = location.y - lineHeight + newY;
                    if (line.startsWith("<img ")){
                        int end = line.indexOf('>');
                        String key = line.substring(5, end);
                        line = line.substring(end+1);
                        Image img = tooltipImageMap.get(key);
                        if (img != null){
                            int imgHeight = img.getHeight(null);
                            lineHeight = Math.max(lineHeight, imgHeight + 10);
                            lineY += (lineHeight - 15);
                            g.drawImage(img, location.x + indent, lineY - imgHeight, null);
                        }
                            // Text that follows an image tag is indented 35 px to clear the image.
                            indent = 35;
                }

                    // Right-aligned text is indented so that its right edge lines up with the
                    // widest line.
                    if (line.startsWith("<right-align>")){
                        line = line.substring(line.indexOf('>') + 1);
                        indent = maxBoxWidth - metrics.stringWidth(line);
                    }

                    g.drawString(line, location.x + indent, lineY);
                    newY += lineHeight;
                    }
                g.setColor(oldColor);
                g.setComposite(cp);
                // Resets the color after every paint, so a tooltip color set beforehand applies to
                // one paint only.
                toolTipColor = Color.black;
            }
        }

        /**
         * The limit counts characters, not pixels. The line is broken before the first word that
         * ends past the limit, and the rest is inserted right after it as a new entry starting
         * with a tab. For example, a 120-character line whose word at column 96 ends at column 104
         * keeps its first 96 characters (trimmed). If no word reaches past the limit, the line is
         * returned unchanged.
         */
        private String splitOversizedCursorTextLines(Vector<String> lines, String line, int index, int MAX_2DTOOPTIP_BOX_WIDTH) {
            if (line.trim().contains(" ")) {
                // Index of the first word that reaches past the maximum width, -1 if none does
                int breakIndex = -1;
                    StringTokenizer st = new StringTokenizer(line.trim(), " ");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        int tokenIndex = line.indexOf(token);
                        if (tokenIndex + token.length() > MAX_2DTOOPTIP_BOX_WIDTH) {
                            breakIndex = tokenIndex;
                            break;
                        }
                        
                    }
                if (breakIndex < 0) {
                    return line;
                }
                // Here the word at the break runs the full limit or more without a space, so the
                // line is cut hard at the limit instead of before that word.
                if (line.substring(breakIndex).indexOf(" ") >= MAX_2DTOOPTIP_BOX_WIDTH) {
                    //One of the words is larger than max box width
                    breakIndex = MAX_2DTOOPTIP_BOX_WIDTH;
                    lines.add(index + 1, "\t" + line.substring(breakIndex));
                    line = line.substring(0, breakIndex);
                } else {
                    lines.add(index + 1, "\t" + line.substring(breakIndex));
                    line = line.substring(0, breakIndex);
                }
                lines.set(index, line.trim());
            } else {
                // A line with no spaces is cut hard at the limit. The tabbed continuation is split
                // again when the caller's loop reaches it.
                assert line.length() > MAX_2DTOOPTIP_BOX_WIDTH : "splitOversizedCursorTextLines expects line length to be greater than maxBoxWidth";
                // Split this line with no words
                String continueLine = line.substring(MAX_2DTOOPTIP_BOX_WIDTH);
                lines.add(index + 1, "\t" + continueLine);
                line = line.substring(0, MAX_2DTOOPTIP_BOX_WIDTH);
                lines.set(index, line);
            }
            return line;
        }

        /**
         * Holds the cursorText lock while copying, so writers that lock the same vector cannot
         * change it mid-copy. The + "" turns a null entry into the text "null".
         */
        private void splitCursorTextLines(Vector<String> lines) {
            // Split each cursor text entry into its separate lines
        synchronized (cursorText) {
            for (int i = 0; i < cursorText.size(); i++) {
                String[] subStrings = (cursorText.elementAt(i) + "").split("\n");
                for (int j = 0; j < subStrings.length; j++) {
                    lines.add(subStrings[j]);
                }
            }
        }
        }

        private void paintSnapDebugInfo(Graphics2D g) {
            if (IceBoxApp.SNAPSET_DEBUG) {

                // Snap data of the entity under the mouse
                if (mouseOverEntity instanceof Snappable) {
                    Vector snappingEdgeVector = new Vector();
                    Vector beamSnappingPointsVector = new Vector();
                    ((Snappable) mouseOverEntity).getDebugSnapDataInfo(snappingEdgeVector, beamSnappingPointsVector);

                    int x = 10;
                    int y = 20;
                    // Starts lower when other debug text is shown, to leave room for it.
                    if (basicDebug || simpleDebug) {
                        y = 80;
                    }

                    // Snapping Edges Debug Info
                    for (Object so : snappingEdgeVector) {

                        if (so instanceof SnappingEdge) {
                            SnappingEdge se = (SnappingEdge) so;
                            // An edge with a single target and no target list is drawn in black.
                            // All others are drawn in gray with their whole target list.
                            if (se.getSnappingTarget() != null && se.getSnappingTargetsVector().isEmpty()) {
                                String string = "";
                                g.setColor(Color.BLACK);

                                string = se.hashCode()+" " + se.getSnapInfo() + " target: "
                                        + se.getSnappingTarget().getSnapInfo()
                                        + "Owner: " + se.getSnappingTarget().getOwner().hashCode()
                                        + " free: " + se.isFree();
                                g.drawString(string, x, y);
                            } else {
                                String string = "";
                                g.setColor(Color.GRAY);
                                string = se.hashCode()+" " + se.getSnapInfo() + " TRGTS. SIZE: " + se.getSnappingTargetsVector().size() + " TARGETS: "
                                        + se.getSnappingTargetsVector()
                                        + " free: " + se.isFree();
                                g.drawString(string, x, y);
                            }
                        } else {
                            // Entries that are not edges still use a 20 px row.
                            g.drawString("", x, y);
                        }
                        y += 20;
                    }

                    // Beam Snapping Points Debug Info
                    for (Object beamSnappingPointsO : beamSnappingPointsVector) {
                        if (beamSnappingPointsO instanceof BeamSnapPoint) {
                            BeamSnapPoint bsp = (BeamSnapPoint) beamSnappingPointsO;
                            String string = bsp
                                    + " TRGTS. SIZE: " + bsp.getSnappingTargetsVector().size()
                                    + " TARGETS: " + bsp.getSnappingTargetsVector();
                            g.drawString(string, x, y);
                        }
                        // Advances even for entries that are not beam points, like the edge rows.
                        y += 20;
                    }
                }

                if (!basicDebug) {
                    drawBounds(g, viewMatrix);
                }
            }
        }


	/**
	 * Draws a legend and the snap set bounds of the snappable solution and of the solution.
	 * <li>{@link Color#RED}: Snap Set Real Bounds
	 * <li>{@link Color#GRAY}: Wall Snap Set Real Bounds
	 * <li>{@link Color#BLUE}: Old Bounds
	 */
	private void drawBounds(Graphics2D g2d, Matrix4f viewMatrix)
	{
		g2d.setColor(Color.RED);
		// The legend is stacked up from the panel's bottom edge in 10 px rows. With a 600 px panel
		// the red swatch covers y 580 to 590 and its label baseline is at 590.
		int y = getSize().height;
		int x = 10;
		int w = 20;
		int h = 10;
		g2d.fillRect(x, y - 2 * h, w, h);
		g2d.drawString("Snap Set Real Bounds", 2 * w, y - h);

		g2d.setColor(Color.GRAY);
		g2d.fillRect(x, y - 4 * h, w, h);
		g2d.drawString("Wall Snap Set Real Bounds", 2 * w, y - 3 * h);

		g2d.setColor(Color.BLUE);
		g2d.fillRect(x, y - 6 * h, w, h);
		g2d.drawString("Old Bounds", 2 * w, y - 5 * h);

		if(snappableSolution != null && snappableSolution.getChildCount() > 0)
		{
			Iterator snapSetIterator = snappableSolution.getChildren();

			while(snapSetIterator.hasNext())
			{
				EntityObject eo = (EntityObject) snapSetIterator.next();

				if(eo instanceof SnapSetEntity)
				{
					ArrayList<SnapPoint> worldSnapPoints = ((SnapSetEntity) eo).getWorldSnapData().getWorldSnappingPoints();
					g2d.setColor(Color.GREEN);

					for (SnapPoint snapPoint : worldSnapPoints)
					{
						Point3f point = new Point3f(snapPoint.getWorldPoint());
						viewMatrix.transform(point);
						// Draws a 4 px circle centred on the projected point, with the id at its
						// top-left.
						g2d.drawOval((int) point.x - 2, (int) point.y - 2, 4, 4);
						g2d.drawString(snapPoint.getSnapPointId(), (int) point.x - 2, (int) point.y - 2);
					}

					ArrayList<SnappingEdge> worldSnapEdges = ((SnapSetEntity) eo).getWorldSnapData()
							.getWorldSnappingEdges();
					g2d.setColor(Color.MAGENTA);

					for (SnappingEdge snappingEdge : worldSnapEdges)
					{
						Point3f point = new Point3f(snappingEdge.getWorldMidPoint3f());
						viewMatrix.transform(point);
						g2d.drawString(snappingEdge.getEdgeId(), (int) point.x - 2, (int) point.y - 2);
					}

					Rectangle boundingRect = ((SnapSetEntity) eo).getBoundingRect();
					Rectangle realBounds = ((SnapSetEntity) eo).getSnapSetRealBounds();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
				}
			}
		}
		// Unlike the snappable solution above, solution is not null-checked here, so it must be
		// set before drawing.
		if(solution.getChildCount() > 0)
		{
			Iterator snapSetIterator = solution.getChildren();

			while(snapSetIterator.hasNext())
			{
				EntityObject eo = (EntityObject) snapSetIterator.next();

				if(eo instanceof SnapSetEntity)
				{
					Rectangle realBounds = ((SnapSetEntity) eo).getSnapSetRealBounds();
					Rectangle boundingRect = ((SnapSetEntity) eo).getBoundingRect();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);
					g2d.drawString("SS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					Vector snappables = ((SnapSetEntity) eo).getSnappableChildren();

					// Iterates over a shallow copy of the vector, so changes to the snap set's
					// children while painting cannot disturb the loop.
					for (SnappableEntityInterface snappable : (Vector<SnappableEntityInterface>) snappables.clone())
					{
						Rectangle sr = snappable.getRealBoundingRect();
						g2d.draw(transform.createTransformedShape((Rectangle) sr.clone()));
					}

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
				}
				if(eo instanceof GeneralSnapSet)
				{
					Rectangle realBounds = ((GeneralSnapSet) eo).getSnapSetRealBounds();
					Rectangle boundingRect = ((GeneralSnapSet) eo).getBoundingRect();

				    AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);
					g2d.drawString("SS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					Vector snappables = ((GeneralSnapSet) eo).getSnappableChildren();

					for (SnappableEntityInterface snappable : (Vector<SnappableEntityInterface>) snappables.clone())
					{
						Rectangle sr = snappable.getRealBoundingRect();
						g2d.draw(transform.createTransformedShape((Rectangle) sr.clone()));
					}

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
					if(((GeneralSnapSet) eo).getArchSnapManager()!=null) ((GeneralSnapSet) eo).getArchSnapManager().paint(g2d, viewMatrix);

				}

				// A GeneralSnapSet is drawn twice. The block above draws its snap set bounds, and
				// this one draws getRealBounds(0) in gray as the wall snap set bounds of the
				// legend.
				if(eo instanceof GeneralSnapSet)
				{
					Rectangle realBounds = ((GeneralSnapSet) eo).getRealBounds(0).getBounds();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);

					g2d.setColor(Color.GRAY);
					g2d.draw(transformedRealRect);
					g2d.drawString("WSS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					g2d.setColor(Color.BLACK);
				}
			}
		}
	}

	private void drawBoxSelectRect(Graphics2D g2d)
	{
		// RubberBand select rectangle
		if(boxSelection)
		{
			// The dash pattern is 2 px drawn, then a 3 px gap.
			float[] dash =
					{
							2, 3
					};
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash, 1));

			g2d.setColor(Ice2DColorPallet.COLORB);
			// Both the press and drag points must be set while boxSelection is true.
			// setFrameFromDiagonal sorts the corners, so dragging in any direction gives the same
			// rectangle.
			Point3d topLeft = new Point3d(mousePressedWorld);
			Point3d bottomRight = new Point3d(mouseDraggedWorld);

			viewTransform.transform(topLeft);
			viewTransform.transform(bottomRight);

			Rectangle2D r = new Rectangle2D.Double();
			r.setFrameFromDiagonal(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
			g2d.draw(r);
			// Restores the caller's stroke so later drawing is not dashed.
			g2d.setStroke(stroke);
			g2d.setColor(Color.BLACK);
		}
	}

	/**
	 * Builds the view as translate * rotX * rotZ * scale. Transform3D applies the rightmost factor
	 * first, so a world point is scaled, then turned about Z, then about X, then panned. Changing
	 * the multiply order changes what panning and rotation mean.
	 */
	public void calcViewTransform()
	{
		viewScaleTransform.setIdentity();
		viewScaleTransform.setScale(scaleVector);

		viewTranslateTransform.setIdentity();
		viewTranslateTransform.setTranslation(panVector);

		viewRotateXTransform.setIdentity();
		viewRotateZTransform.setIdentity();
		viewRotateXTransform.rotX(rotateVector.x);
		viewRotateZTransform.rotZ(rotateVector.z);

		viewTransform.setIdentity();
		viewTransform.mul(viewTranslateTransform);
		viewTransform.mul(viewRotateXTransform);
		viewTransform.mul(viewRotateZTransform);
		viewTransform.mul(viewScaleTransform);

		viewTransform.get(viewMatrix);

		// The inverse maps screen back to world. It is taken from the finished matrix, so it must
		// come after every mul above.
		viewTransformInverse.set(viewMatrix);
		viewTransformInverse.invert();

		// calculate the left/top and right/bottom corners of the view in world coordinates
		viewCubeLeftTopCornerWorld.set(viewCubeLeftTopCornerScreen);
		viewCubeRightBottomCornerWorld.set(viewCubeRightBottomCornerScreen);
		viewTransformInverse.transform(viewCubeLeftTopCornerWorld);
		viewTransformInverse.transform(viewCubeRightBottomCornerWorld);

		// Grows the world view rectangle by 100 world units per side. The y margins are added to
		// the left-top corner and subtracted from the bottom-right, so they widen the frame only
		// while the left-top screen corner maps to the larger world y.
		int margin = 100;
		viewRect.setFrameFromDiagonal(viewCubeLeftTopCornerWorld.x - margin, viewCubeLeftTopCornerWorld.y + margin,
				viewCubeRightBottomCornerWorld.x + margin, viewCubeRightBottomCornerWorld.y - margin);

		// Runs after viewRect and the world cube corners are refreshed.
		setGridVariables();

		if(!IceApp.isCadRunning())
		{
			// getScale gives the largest scale factor of the transform, and the square root
			// softens it: a view scale of 4 gives 2. While CAD is running it stays at 1.
			viewScaleModified = (float) Math.sqrt(viewTransform.getScale());
		}
		else
		{
			viewScaleModified = 1;
		}
	}


	/**
	 * Returns a new point and leaves the arguments unchanged.
	 */
	public Point3f transformWorldToCanvas(float x, float y, float z)
	{
		Point3f p = new Point3f(x, y, z);
		viewTransform.transform(p);
		return p;
	}

	public Point3f transformWorldToCanvas(Point3f worldPoint)
	{
		return transformWorldToCanvas(worldPoint.x, worldPoint.y, worldPoint.z);
	}

	private void redrawStampableSolution()
	{
		if(stampableSolution != null)
		{
			if(stampable2DNode != null)
			{
				// Clears the old shapes so the new drawing does not pile on top of them.
				stampable2DNode.removeAll();
			}
			stampableSolution.setDirty(listenerId);
			stampableSolution.draw2D(listenerId, stampable2DNode);
		}
	}

	private void redrawSnappableSolution()
	{
		if(snappableSolution != null)
		{
			if(snappable2DNode != null)
			{
				snappable2DNode.removeAll();
			}
			snappableSolution.setDirty(listenerId);
			snappableSolution.draw2D(listenerId, snappable2DNode);
		}
	}

	/**
	 * The order matters. The stamp is mirrored and solved before it is redrawn and pseudo-moved,
	 * and the snappable copy is taken from the mirrored stamp. The panel repaints even when there
	 * is nothing to mirror.
	 */
	public void mirror(Mirror m)
	{
		if(stampableSolution != null)
		{
			stampableSolution.mirror(m);

			stampableSolution.solve();
			redrawStampableSolution();
			pseudoMoveStampableSolution();

			if(snappableSolution != null)
			{
				setSnappableFromStampable();
				snappableSolution.solve();

				// only show the snap preview when the stamped items have something to snap to
				if(IceBoxMainPanel.snapState)
				{
					// This controller only tests for snappables and does not replace
					// snapPreviewController. If snapping is off or nothing is found, the previous
					// preview controller is kept.
					SimpleSnapController ssc = new SimpleSnapController(solution, stampableSolution, false, false);
					if(ssc.hasSnappables())
					{
						snapPreviewController = new SimpleSnapController(solution, snappableSolution, true, true); // makes the preview visible
					}
				}

				redrawSnappableSolution();
				snappableSolution.calculateSnap(solution);
			}
		}

		repaint();
	}

	public void rotateFromQuickKey(float rot)
	{
		if(stampableSolution != null)
		{
			// no rotation while one of the line tools is active
			if(tool == ILINE || tool == MODIFY_ILINE_START_POINT || tool == MODIFY_ILINE_END_POINT || tool == ILINE3D || tool == ILINESNAP3D)
			{
				// Returns before the snap preview is recalculated or the panel repainted.
				return;
			}
			// A stamp holding only a wall-segment door rotates the door itself instead of the
			// whole stamp, so the solution is solved again before redrawing.
			if(stampableSolution.hasOnlyDoor() &&
					stampableSolution.getOnlyDoorChild() instanceof AbstractWallSegment)
			{
				DoorInterface door = stampableSolution.getOnlyDoorChild();
				rotateDoorFromQuickKey(door, rot);

				stampableSolution.solve();
				stampableSolution.setDirtyForSolutionRedraw();
				stampableSolution.draw2D(listenerId, stampable2DNode);
				// Moves the redrawn preview back to the cursor.
				stampable2DNode.pseudoTranslate(new Vector3f(cursorWorld));
			}
			else
			{
				// UNDO PSEUDO-MOVE
				pseudoMoveSystem.undoLastSnapAids();

				// undo the stamp assistant's last snap
				if(stampAssistant != null)
				{
					stampAssistant.undoLastSnap();
				}

				// The stamp turns about its base point, while the snappable copy below turns about
				// the cursor.
				stampableSolution.changeRotation(rot, stampableSolution.getBasePoint3f());
				stampableSolution.setDirtyForSolutionRedraw();
				stampableSolution.draw2D(listenerId, stampable2DNode);
				stampable2DNode.pseudoTranslate(new Vector3f(cursorWorld));

				if(snappableSolution != null)
				{
					snappableSolution.changeRotation(rot, cursorWorld);

					snappableSolution.solve();
					snappableSolution.calculateSnap(solution);
				}
			}
		}

		/********** Selected Doors **********/
		else if(getSelectedDoors().size() > 0)
		{
			boolean needsRedraw = false;
			// Each door turns counter-clockwise for rot > 0. The model is solved and its events
			// fired once after all doors, not once per door.
			for (DoorInterface di : getSelectedDoors())
			{
				rotateDoorFromQuickKey(di, rot);
				needsRedraw = true;
			}

			if(needsRedraw)
			{
				solution.solveWithLock();
				solution.fireModelEvents();
			}
		}
		calculateSnapPreviewAndRepaint();
	}

	public void cycleNextActiveLine()
	{
		// Tools 6, 8, 9, 41 and 42 are the line tools, and the other cycle methods and
		// rotateFromQuickKey test the same set. Snap is recomputed only when the line reports it
		// can be, using the current view scale.
		if(tool == ILINE ||
				tool == MODIFY_ILINE_START_POINT ||
				tool == MODIFY_ILINE_END_POINT ||
				tool == ILINE3D ||
				tool == ILINESNAP3D)
		{
			iLine.cycleNextActiveLine();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	public void cyclePreviousActiveLine()
	{
		if(tool == ILINE ||
				tool == MODIFY_ILINE_START_POINT ||
				tool == MODIFY_ILINE_END_POINT ||
				tool == ILINE3D ||
				tool == ILINESNAP3D)
		{
			iLine.cyclePreviousActiveLine();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	public void cycleILineThickness()
	{
		if(tool == ILINE ||
				tool == MODIFY_ILINE_START_POINT ||
				tool == MODIFY_ILINE_END_POINT ||
				tool == ILINE3D ||
				tool == ILINESNAP3D)
		{
			iLine.cycleActiveLineThickness();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
			else
			{
				repaint();
			}
		}
	}

	public void cycleILineSide()
	{
		if(tool == ILINE ||
				tool == MODIFY_ILINE_START_POINT ||
				tool == MODIFY_ILINE_END_POINT ||
				tool == ILINE3D ||
				tool == ILINESNAP3D)
		{
			iLine.cycleActiveLineSide();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	public void calculateSnapPreviewAndRepaint()
	{
		calculateSnapPreview();
		// Marks the screen cache stale so the repaint draws anew instead of reusing it.
		screenCacheInvalid = true;
		repaint();
	}

	public static void setHackedExtendOrTrimILines(Vector<ILine> hackedExtendOrTrimILines)
	{
		Render2D.hackedExtendOrTrimILines = hackedExtendOrTrimILines;
	}

	public static boolean isInHackedExtendOrTrimILines(ILine line)
	{
		return hackedExtendOrTrimILines != null && hackedExtendOrTrimILines.contains(line);
	}

	/**
	 * Rotates the door counter-clockwise for a positive value, clockwise otherwise.
	 */
	public void rotateDoorFromQuickKey(DoorInterface door, float rot)
	{
		if(door != null)
		{
			// A rot of 0 counts as clockwise, and a null door is ignored.
			if(rot > 0)
			{
				door.rotateDoorCCW();
			}
			else
			{
				door.rotateDoorCW();
			}
		}
	}

    private Vector<DoorInterface> getSelectedDoors()
    {
        // Builds a new vector on each call. Only entities that are DoorInterface and report
        // isDoor() are kept.
        Vector<DoorInterface> selectedDoors = new Vector<DoorInterface>();
        for (EntityObject eo : (SnapshotVector<EntityObject>) (SnapshotVector) solution.getSelectedEntities())
        {
            if(eo instanceof DoorInterface && ((DoorInterface)eo).isDoor())
            {
                selectedDoors.add((DoorInterface) eo);
            }
        }
        return selectedDoors;
    }

    private boolean isOverlappingEntitySelected()
    {
        // Runs the pick at the press point first, then reads solution's overlapping entities.
        // Returns true as soon as one of them is selected.
        getCommandModule().executePickCommand(solution, mousePressedWorld);
        for (Selectable selectable : solution.getOverLappingEntities())
        {
            if(selectable.isSelected())
            {
                return true;
            }
        }
        return false;
    }

    private Point3f calculateMousePositionWorld(Point location)
    {
        Point3f mouseScreen;
        // Tool 41 lifts the screen point to current3DLineHeight and tool 42 to currentILineZ.
        // Every other tool uses z = 0 before the ray is intersected with the world XY plane.
        if(getTool() == ILINE3D){
            mouseScreen = new Point3f(location.x, location.y, current3DLineHeight);
        }else if (getTool() == ILINESNAP3D){
            mouseScreen = new Point3f(location.x, location.y, currentILineZ);
        } else {
            mouseScreen = new Point3f(location.x, location.y, 0);
        }
        Point3f mouseWorld = getRayIntersectionToPlane(mouseScreen.x, mouseScreen.y, mouseScreen.z, worldXYPlane, true);
        return mouseWorld;
    }

    public void mousePressed(MouseEvent e)
    {
        // This local variable hides the field of the same name, so the field is not set here.
        Point3f mousePressedWorld = calculateMousePositionWorld(e.getPoint());
        mousePressed(e, mousePressedWorld);
    }

    public void mousePressed(MouseEvent e, Point3f mousePressedWorld) {
        recordMouseEvent("mousePressed", e, mousePressedWorld);

        // beingDragged is only set by non-right-button drags, so this flag marks a middle press
        // during such a drag.
        if (e.getButton() == MouseEvent.BUTTON2 && beingDragged) {
            // If the middle button is clicked
            // then set the flag to true
            middleWasClickedWhileHoldingButton1 = true;
        }

        if (e.getButton() == MouseEvent.BUTTON1) {
            mouseCurrentlyPressed = true;
        }

        // reset the pseudo-move height,
        // then store the mouse position
        psudeoMoveZ = 0f;
        this.mousePressedWorld = mousePressedWorld;
        mousePressedPoint = calculatePoint3fOnScreen(this.mousePressedWorld);
        // The drag point starts as a copy so later drag updates never change mousePressedPoint.
        mouseDraggedPoint = new Point3f(mousePressedPoint);
        // mouseDraggedWorld briefly shares the press point object, then is replaced by the portal
        // preview result.
        mouseDraggedWorld = mousePressedWorld;

        mouseDraggedWorld = portalElevationPreview(mouseDraggedWorld, false);

        calcCursorOverEntityPoint();

        // Tool 43 gets the press before the early exit below, so its intent sees right presses
        // that otherwise return early.
        if (getTool() == INTERACTIVE_INTENT_CREATE) {
            if (interactiveIntent != null) {
                interactiveIntent.mousePressed(this.mousePressedWorld, solution, e);
            } else {
                logger.trace("Render2D.mousePressed() ERROR interactive intent is null");
            }
        }

        canceled = false;
        handledEventOnMouseDown = false;

        // Based on mouse button, set the function
        if (e.getButton() == MouseEvent.BUTTON2) {
            // Middle press switches to tool 1, which mouseDragged treats as panning; the previous
            // tool is kept in oldTool.
            oldTool = getTool();
            setTool(VIEWPAN);
            panning = true;
        }

        // Early exit in continuous ILine drawing, or on a right press while a stamp assistant
        // should not cancel. This skips handleButtonEvents and all tool actions. Press listeners
        // are fired only when an assistant exists and can prevent cancel.
        if (iLineContinuousDrawingMode || (e.getButton() == MouseEvent.BUTTON3 && stampAssistant != null && !stampAssistant.shouldCancel())) {
            if (stampAssistant != null && stampAssistant.canPreventCancel()) {
                fireMousePressedEvents(this.mousePressedWorld, e);
            }

            repaint();
            return;
        }

        handleButtonEvents(e);
        fireMousePressedEvents(this.mousePressedWorld, e);

        if (e.getButton() == MouseEvent.BUTTON1) {

            // Tool actions
            if (getTool() == SELECT) {
                if (!clientTweakerManager.hasActiveTweaker()) {
                    // Select on press only if nothing is under the cursor, or the hovered entity
                    // is unselected, selectable and no overlapping entity is selected. Pressing an
                    // already selected entity leaves the selection alone, so a following drag can
                    // move it.
                    if ((mouseOverEntity != null && !mouseOverEntity.isSelected() && !isOverlappingEntitySelected() && mouseOverEntity.shouldSelect())
                            || mouseOverEntity == null) {
                        handledEventOnMouseDown = true;
                        handlePressedSelect(e);
                    }
                }
            }
            else if (getTool() == ROTATE) {
                // Marks the next drag as the rotate start, which calls handlePseudoRotateStart
                // instead of handlePseudoRotate.
                pseudoRotateStarted = true;
                pseudoRotateDragMethod = false;
                handlePressedRotate(e);
            }
            else if (getTool() == ILINE || getTool() == ILINE3D || getTool() == ILINESNAP3D) {
                handleILineStartPoint(e);
            }
            else if (getTool() == START_TEXT) {
                handlePressedText();
            }
            else if (getTool() == ISQUARE) {
                handlePressedISquare();
            }
            else if (getTool() == ZOOM_SELECT) {
                handlePressedZoomSelect();
            }
            else if (getTool() == ZOOM_IN) {
                handlePressedZoomIn();
            }
            else if (getTool() == ZOOM_OUT) {
                handlePressedZoomOut();
            }
            else if (getTool() == ELEVATION) {
                handlePressedElevation();
            }
            else if (getTool() == NEW_PLINE) {
                handlePressedPLine();
            }
            else if (getTool() == END_PLINE) {
                handlePressedEndPLine();
            }
            else if (getTool() == MEASURE_TOOL) {
                handlePressedMeasureTool();
            }
            else if (getTool() == NEW_ANGLE || getTool() == SECOND_POINT_ANGLE) {
                handlePressedAngle();
            }
        }

        // repaint now
        repaint();
    }

    /**
     * Sets cursorOverEntityPoint to the press point in the hovered entity's local coordinates. It
     * falls back to the origin when nothing is hovered, the entity is not an EntityObject, or a
     * portal click lands on a non-elevation entity. It must run after mousePressedWorld is stored.
     */
    private void calcCursorOverEntityPoint() {
        // Default case: Calculate the cursorOverEntityPoint
        boolean overElevation = true;
        if (mouseOverEntity != null && mouseOverEntity instanceof EntityObject) {
            overElevation = false;
            if (!isClickedThroughPortal(mouseOverEntity)) {
                cursorOverEntityPoint = ((EntityObject) mouseOverEntity).convertPointToLocal(mousePressedWorld);
            } else {
                overElevation = handleClusterElevationCursorCalc();
            }
        }
        if (overElevation) {
            cursorOverEntityPoint = new Point3f();
        }
    }

    /**
     * Picks at cursorWorld and returns true if any overlapping entity is neither an
     * ElevationClusterEntity nor a PortableEntity. The caller then resets the point to the origin.
     * The cast below relies on the caller's EntityObject check.
     */
    private boolean handleClusterElevationCursorCalc() {
        boolean overElevation = false;
        CommandModule.getInstance(solution).executePickCommand(solution, cursorWorld);
        for (Selectable mouseOverEntityChild : solution.getOverLappingEntities()) {
            // any overlapping entity that is neither an ElevationClusterEntity nor a PortableEntity counts
            if (!(mouseOverEntityChild instanceof ElevationClusterEntity) && !(mouseOverEntityChild instanceof PortableEntity)) {
                overElevation = true;
            }
        }
        if (!overElevation) {
            cursorOverEntityPoint = ((EntityObject) mouseOverEntity).convertPointToLocal(mousePressedWorld);
        }
        return overElevation;
    }

    private boolean isClickedThroughPortal(Selectable mouseOverEntity) {
        // tryReadLock does not wait: if the lock is busy, the press is treated as not clicked
        // through a portal.
        if (solution2DNode.tryReadLock()) {
            try {
                return solution.get2DNode().pickAllPortals(mousePressedWorld);
            } finally {
                solution2DNode.unlockReadLock();
            }
        } else {
            return false;
        }
    }

    /**
     * False for null and for anything other than a portal ElevationEntity.
     */
    private boolean isSelectedAPortal(Selectable mouseOverEntity) {
        boolean existingPortal = false;
        if (mouseOverEntity != null) {
            if (mouseOverEntity instanceof ElevationEntity) {
                if (((ElevationEntity) mouseOverEntity).isPortal()) {
                    existingPortal = true;
                }
            }
        }
        return existingPortal;
    }

    private void handlePressedRotate(MouseEvent e) {
        handleLastSelection();
    }

    private void handleLastSelection() {
        boxSelection = false;

        // Get the last selection of only one object
        for (Selectable ID : solution.getSelectedEntities()) {
            if (ID instanceof TransformableEntity) {
                lastSelected = (TransformableEntity) ID;
            }
            break;
        }
    }

    public void mouseDragged(MouseEvent e) {
        mouseDragged(e, calculateMousePositionWorld(e.getPoint()));
    }

    public void mouseDragged(MouseEvent e, Point3f mouseEventPt) {
        recordMouseEvent("mouseDragged", e, mouseEventPt);

        // Store the drag position
        mouseDraggedPoint = portalElevationPreview(mouseDraggedPoint, false);
        mousePreviousDragPoint = mouseDraggedPoint;
        mouseDraggedPoint = calculatePoint3fOnScreen(mouseEventPt);
        mouseDraggedWorld = mouseEventPt;
        // The cast truncates the float screen position, so an x of 12.7 becomes 12.
        cursorPoint = new Point((int) mouseDraggedPoint.x, (int) mouseDraggedPoint.y);
        cursorWorld = mouseEventPt;

        
        // Tools 41 and 3 pin z to the current 3D line height; tool 42 pins z to the ILine height
        // only once an ILine exists.
        if (getTool() == ILINE3D || getTool() == PSEUDOMOVE) {
            // cursorWorld and mouseDraggedWorld both refer to mouseEventPt at this point, so the z
            // override also changes the point the caller passed in.
            cursorWorld.z = current3DLineHeight;
            mouseDraggedWorld.z = current3DLineHeight;
        } else if (getTool() == ILINESNAP3D && iLine != null) {
            cursorWorld.z = currentILineZ;
            mouseDraggedWorld.z = currentILineZ;
        }

        // Panning returns early, so it never sets beingDragged, fires drag listeners, snaps or
        // updates previews.
        if (getTool() == VIEWPAN) {
            // Pan the view
            handlePressedPan();
            setCursor();
            repaint();
            return;
        }

        if (iLineContinuousDrawingMode) {
            // In continuous drawing mode only the cursor is updated
            setCursor();
            repaint();
            return;
        }

        // Set the flag of being dragged to true
        // but only if a right click event isn't happening
        if (!SwingUtilities.isRightMouseButton(e)) {
            beingDragged = true;
        }

        // Based on the currently set drawing mode, execute.
        if (getTool() == VIEWROTATE) { // View Rotation
            handleViewRotate();
        }
        else if (getTool() == NEXT_PLINE) {
            handleDraggedPLine();
        }
        else if (getTool() == FIRST_POINT_ANGLE || getTool() == THIRD_POINT_ANGLE) {
            handleDraggedPointAngle();
        }
        else if (getTool() == SELECT) {
            // if there is an active tweaker handle the drag, otherwise do the select-drag.
            if (clientTweakerManager.hasActiveTweaker()) {
                clientTweakerManager.mouseDragged2D(cursorWorld);
            } else {
                handleDragSelect();
                // the select-drag may have switched the tool to move;
                // in this case, continue with the move functionality
                if (getTool() == PSEUDOMOVE) {
                    if (pseudoMoveStarted) {
                        pseudoMoveSystem.beginPseudoMoveForMouseDrag();
                    }

                    pseudoMoveSystem.pseudoMoveForMouseDrag();
                }
            }
        }
        else if (getTool() == PSEUDOMOVE) {
            if (pseudoMoveStarted) {
                pseudoMoveSystem.beginPseudoMoveForMouseDrag();
            }
            pseudoMoveSystem.pseudoMoveForMouseDrag();
        }
        else if (getTool() == ROTATE) {
            if (pseudoRotateStarted) {
                handlePseudoRotateStart(e);
            } else {
                handlePseudoRotate(e);
            }
        }
        else if (getTool() == ILINE
                || getTool() == ILINE3D
                || getTool() == ILINESNAP3D) {
            iLineDragDrawingMode = true;
            handleDraftNewILine(e);
        }
        else if (getTool() == MOVING_ILINE) { // Dragged ILine
            handleDraggedILine();
        }
        else if (getTool() == MODIFY_ILINE_START_POINT) {
            iLine.handleDraggedILineStart(solution, mouseDraggedWorld, e.isShiftDown(), e.isControlDown(), iLineEntity, gridSpace,
                    viewMatrix.getScale());
        }
        else if (getTool() == MODIFY_ILINE_END_POINT) {
            iLine.handleDraggedILineEnd(solution, mouseDraggedWorld, e.isShiftDown(), e.isControlDown(), iLineEntity, gridSpace,
                    viewMatrix.getScale());
        }
        else if (getTool() == MODIFY_POLYLINE_START_POINT) { // Dragged ILine
            handleDraggedPolyILineStart();
        }
        else if (getTool() == MODIFY_POLYLINE_END_POINT) {
            handleDraggedPolyILineEnd();
        }
        else if (getTool() == MODIFY_POLYLINE_CORNER) {
            handleDraggedPolyILineCorner();
        }
        else if (getTool() == ISQUARE) {
            handleDraggedISquare();
        }
        else if (getTool() != MEASURE_TOOL && mouseOverEntity != null
                && stampableSolution == null
                && getTool() != INTERACTIVE_INTENT_EDIT
                && getTool() != CUSTOM_COMMAND) {
            setTool(PSEUDOMOVE);
        }
        else if (getTool() == ZOOM_SELECT) {
            handleDraggedZoomSelect();
        }
        else if (getTool() == MEASURE_TOOL) {
            handleDraggedMeasureTool();
        }
        else if (getTool() == CONTROLLER_EDIT) {
            handleDraggedController(e, e.isControlDown());
        } else if (getTool() == INTERACTIVE_INTENT_CREATE) {
            if (interactiveIntent != null) {
                interactiveIntent.mouseDragged(this.mouseDraggedWorld, solution, e);
            }
        } else if (getTool() == INTERACTIVE_INTENT_EDIT) {
            interactiveIntent.mouseDragged(this.mouseDraggedWorld, solution, e);
        }

        fireMouseDraggedEvents(e);

        // Tool 39 keeps whatever cursor it has set.
        if (getTool() != CUSTOM_COMMAND) {
            // set cursor for drawmode
            setCursor();
        }

        // Snapping and previews run only without a stamp assistant, and snapping also needs a snap
        // preview controller.
        if (stampAssistant == null) {
            if (snapPreviewController != null) {
                pseudoMoveSystem.pseudoSnapForMouseDrag(snapPreviewController);
                handleSnapDraw();
            }

            calculatePreviews();
        }

        // repaint now
        repaint();
    }

    /**
     * Defers the switch to the ICE event queue instead of running it in the caller's event.
     */
    public void queueSwitchDrawMode(final DrawMode mode) {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Switch Draw Mode") {
            public void executeTask() {
                switchDrawMode(mode);
            }

            @Override
            public boolean allowStaticTimer() {
                return false;
            }
        });
    }

    /**
     * Records and persists the mode, then reconfigures stamping only while a stampable solution
     * exists. An existing assistant takes precedence over a newly created one. If the new mode
     * yields no assistant, the current one is cleared.
     */
    public void switchDrawMode(DrawMode mode) {
        // Record the switch of the DrawMode
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("switchDrawMode", mode.getXMLName());
        }

        // write this out as the default draw mode
        getIce2dPanel().setDefaultDrawMode(mode);

        setDrawMode(mode);

        if (stampableSolution != null) {
            StampAssistant newAssistant = StampAssistant.getStampAssistant(stampAssistantSolution, mode, this);
            StampAssistant usedAssistant = stampAssistant != null ? stampAssistant : newAssistant;

            if (usedAssistant != null) {

                Solution newSolution = stampAssistantSolution;

                // The new mode has no assistant, so stampAssistantSolution is applied directly
                // without an assistant.
                if (newAssistant == null) {
                    iLineContinuousDrawingMode = false;
                    iLineDragDrawingMode = false;
                    cancel2DRunnable(false);
                    cancel3D();
                    setStampAssistant(newAssistant);
                    setStampableSolutionNoCloneWithStampAssistants(newSolution);
                } else {
                    iLineContinuousDrawingMode = false;
                    iLineDragDrawingMode = false;
                    cancel2DRunnable(false);
                    cancel3D();
                    setStampAssistant(usedAssistant);
                    usedAssistant.setStampableSolution(stampAssistantSolution);
                }
            } else if ( (tool == ILINE || tool == ILINE3D) && mode == DrawMode.STAMP) {
                // Taken before the cancel calls so the same solution is reapplied afterwards.
                Solution keepSolution = stampableSolution;

                iLineContinuousDrawingMode = false;
                iLineDragDrawingMode = false;
                cancel2DRunnable(false);
                cancel3D();
                setStampableSolutionNoCloneWithStampAssistants(keepSolution);

            } else if (tool == STAMPING && mode == DrawMode.DRAW) {
                Solution keepSolution = stampableSolution;

                cancel2DRunnable(false);
                cancel3D();
                // Reapplied through setStampableSolution, not the NoClone variant used in the
                // other branches.
                setStampableSolution(keepSolution);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        mouseReleased(e, calculateMousePositionWorld(e.getPoint()));
    }

    public void mouseReleased(MouseEvent e, Point3f worldPoint)
    {
        recordMouseEvent("mouseReleased", e, worldPoint);
        mouseReleasedPoint = calculatePoint3fOnScreen(worldPoint);
        mouseReleasedWorld = worldPoint;
        boolean leftButton = (e.getButton() == MouseEvent.BUTTON1);
        // Because the tool is switched to 0 here, the tool 4 branch further down, with
        // finishRotateMove, only runs when turnRotateOffOnRelease is false.
        if (getTool() == ROTATE && turnRotateOffOnRelease)
        {
            setTool(SELECT);
        }
        // if the height is changed and then the move, need to reset the first height flag
        if (!firstHeightChange)
        {
            firstHeightChange = true;
        }
        if (mouseCurrentlyPressed)
        {
            mouseCurrentlyPressed = false;
        }

        if (e.getButton() == MouseEvent.BUTTON1)
        {
            beingDragged = false;
        }
        // A cancelled gesture consumes this release: the flag is cleared and no release events or
        // tool handlers run.
        if (canceled)
        {
            canceled = false;
            setCursor();
            return;
        }
        // Tool 1 returns early when stamping or not panning. At the end of a pan it restores
        // oldTool (unless that was 2) and falls through to the release handling of the restored
        // tool.
        if (getTool() == VIEWPAN)
        {
            if (stampingDetail)
            {
                setTool(oldTool);
                setCursor();
                return;
            }
            else if (stampableSolution != null)
            {
                setTool(oldTool);
                setCursor();
                return;
            }
            else if (!panning)
            {
                return;
            }
            else
            {
                panning = false;
                if (oldTool != VIEWROTATE)
                {
                    setTool(oldTool);
                }
            }
        }

        // continuous line drawing, or a right click the stamp assistant does not cancel on, only repaints
        if (iLineContinuousDrawingMode
                || (e.getButton() == MouseEvent.BUTTON3 && stampAssistant != null && !stampAssistant.shouldCancel()))
        {
            repaint();
            return;
        }

        // Release listeners are notified before the tool handler runs, so they see the tool and
        // selection as they were during the gesture.
        fireMouseReleasedEvents(mouseReleasedWorld, e);

        if (getTool() != STAMPING)
        {
            if (getTool() == SELECT)
            {
                if (clientTweakerManager.hasActiveTweaker())
                {
                    clientTweakerManager.dragFinished2D(mouseReleasedWorld);
                }
                else
                {
                    handleReleasedSelect(e);
                }
            }
            else if (getTool() == VIEWROTATE)
            {
                handleReleaseViewRotate();
            }
            else if (getTool() == PSEUDOMOVE)
            {
                // The snap state is saved and restored in a finally block, so holding control
                // turns snapping off only for this one finishDragMove call, even if that call
                // throws.
                boolean gestureSnap = IceBoxMainPanel.snapState;
                try
                {
                    if (e.isControlDown())
                    {
                        // snapping is off while the move is finished with control held down
                        IceBoxMainPanel.snapState = false;
                    }
                    moveSystem.finishDragMove();
                }
                finally
                {
                    IceBoxMainPanel.snapState = gestureSnap;
                }
            }
            else if (getTool() == ROTATE)
            {
                moveSystem.finishRotateMove();
                pseudoMoveSystem.reset();
            }
            else if (getTool() == ILINE || getTool() == ILINE3D || getTool() == ILINESNAP3D)
            {
                if (iLineDragDrawingMode && leftButton)
                {
                    handleILineEndPoint();
                    iLineDragDrawingMode = false;
                }
            }
            else if (getTool() == MODIFY_ILINE_START_POINT && leftButton)
            {
                handleReleasedModifyILineStartPoint();
            }
            else if (getTool() == MODIFY_ILINE_END_POINT && leftButton)
            {
                handleReleasedModifyILineEndPoint();
            }
            else if ((getTool() == MODIFY_POLYLINE_START_POINT) || (getTool() == MODIFY_POLYLINE_END_POINT) ||
                    (getTool() == MODIFY_POLYLINE_CORNER))
            {
                if (dimensionEntity != null)
                {
                    // One model-events command is scheduled per gesture. Clearing dimensionEntity
                    // keeps a later release from scheduling it again.
                    FireModelEventsCommand fireCommand = new FireModelEventsCommand(solution, true);
                    fireCommand.scheduleExecute(CommandModule.getIceConsole());

                    dimensionEntity = null;
                }
            }
            else if (getTool() == ISQUARE)
            {
                // Branches that return here skip resetNodesMatrices, resetTool, the action-enable
                // refresh, setCursor and repaint.
                handleReleasedISquare();
                return;
            }
            else if (getTool() == START_TEXT)
            {
                setStampableSolution(stampableSolution);
                return;
            }
            else if (getTool() == ZOOM_SELECT)
            {
                handleReleasedZoomSelect();
                return;
            }
            else if (getTool() == ZOOM_IN || getTool() == ZOOM_OUT)
            {
                return;
            }
            else if (getTool() == NEXT_PLINE || getTool() == END_PLINE)
            {
                handleReleasedPLine(e);
                return;
            }
            else if (getTool() == FIRST_POINT_ANGLE || getTool() == THIRD_POINT_ANGLE)
            {
                handleReleasedAngle(e);
                return;
            }
            else if (getTool() == FORTH_POINT_ANGLE)
            {
                handleReleasedAngle(e);

                // A clone of the stampable solution is added, and the same stampableSolution is
                // set again so the tool stays ready for the next placement. stampableSolution must
                // be non-null here.
                getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, (Solution) stampableSolution.clone(), new Point3f(0, 0, 0));

                polyILine = null;
                setStampableSolution(stampableSolution);
            }
            else if (getTool() == LAST_PLINE)
            {
                if (polyILine instanceof GeometricEntity)
                    ((GeometricEntity) polyILine).setDragPoint(mouseReleasedWorld);

                getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, (Solution) stampableSolution.clone(), new Point3f(0, 0, 0));

                polyILine = null;
                setStampableSolution(stampableSolution);
            }
            else if (getTool() == MEASURE_TOOL)
            {
                handleReleasedMeasureTool();
                return;
            }
            else if (getTool() == OFFSET_TOOL)
            {
                OffsetCommand.handleReleasedOffsetTool(solution, mouseReleasedWorld, ice2dPanel.getMainFrame());
            }
            else if (getTool() == ELEVATION_TOOL)
            {
                actionStartedWorld = mouseReleasedWorld;
                handleReleasedElevationTool(mouseReleasedWorld);
                return;
            }
            else if (getTool() == DETAIL_PLAN_TOOL)
            {
                handleReleasedDetailPlanTool(mouseReleasedWorld);
            }
            else if (getTool() == CONTROLLER_EDIT)
            {
                if (activeController != null)
                {
                    activeController.mouseReleased(e, e.isControlDown(), cursorWorld);
                }
            }
            else if (getTool() == INTERACTIVE_INTENT_CREATE || getTool() == INTERACTIVE_INTENT_EDIT)
            {
            	if (interactiveIntent != null)
            	{
            		interactiveIntent.mouseReleased(mouseReleasedWorld, solution, e);
            		if (interactiveIntent.reset2DTool())
            		{
            			setTool(SELECT);
            		}
            		else if (interactiveIntent.isStartingAnotherIntent() && stampableSolution != null)
            		{
            			setStampableSolution(stampableSolution);
            		}
            	}
            }
            else
            {
                // let extensions handle clicks
                for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
                {
                    adapter.render2DMouseReleased(mouseReleasedWorld, e, getTool(), this);
                }
            }

            // Tool 4 keeps the tool and only collapses the rotate guide line to a point. Tools 39
            // and 43 also keep their tool. Every other tool is reset after its release.
            resetNodesMatrices();

            if (getTool() == ROTATE)
            {
                rotateToolShape.setLine(0, 0, 0, 0);
            }
            else if (getTool() != CUSTOM_COMMAND && getTool() != INTERACTIVE_INTENT_CREATE)
            {
                resetTool();
            }
        }
        else if (getTool() == STAMPING && getTool() != VIEWPAN && leftButton)
        {
            // A stamp goes through the snap-add path when its first snappable child is snapping or
            // it has a snapping snap-set entity. Otherwise the stamp assistant, if there is one,
            // does the add.
            if (snappableSolution != null)
            {
                Snappable firstSnappableChild = snappableSolution.getFirstSnappableChild();
                if ((firstSnappableChild != null && firstSnappableChild.isSnapping()) ||
                        snappableSolution.getFirstSnappingSnapSetEntity() != null)
                {
                    handleStampableSnapAdd();
                }
                else
                {
                    if (stampAssistant != null)
                    {
                        stampAssistant.handleStampableAdd();
                    }
                    else
                    {
                        handleStampableAdd();
                    }
                }
                redrawSnappableSolution();
            }
            else
            {
                if (stampAssistant != null)
                {
                    stampAssistant.handleStampableAdd();
                }
                else
                {
                    handleStampableAdd();
                }
            }
        }
        else if (getTool() == ELEVATION)
        {
            handlePressedElevation();
        }

        // Paste is enabled only while there is a paste solution.
        IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel, solution, IEExpertUtilities.getPasteSolution() != null);

        // With tool 39 the cursor is left as it is.
        if (getTool() != CUSTOM_COMMAND)
        {
            setCursor();
        }

        repaint();
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        mouseWheelMoved(e, calculateMousePositionWorld(e.getPoint()));
    }

    /**
     * With shift held down the wheel changes the height, otherwise it zooms.
     *
     * @param e
     */
    public void mouseWheelMoved(MouseWheelEvent e, Point3f worldPoint)
    {
        UserActionManager.record("mouseWheelMoved", e, worldPoint);
        if (e.isShiftDown())
        {
            // Send it up or down depending on scroll direction
            if (e.getWheelRotation() < 0) handleKeyPressedHeightChange(true);
            else handleKeyPressedHeightChange(false);
        }
        else
        {
            handleZoomInOut(e);
            repaint();
        }
    }

    public void handleKeyPressedHeightChange(boolean up)
    {
        boolean calculatePreview = false;
        if (getTool() == CUSTOM_COMMAND)
        {
            setCurrent3DHeightFromKeyPress(up);
            calculatePreview = true;
        }
        else
        {
            // A height step while the mouse is pressed over a Z-moveable selection turns into a
            // pseudo move on tool 3. The pseudo Z is mirrored into current3DLineHeight.
            // mouseDraggedWorld must already be set by a drag.
            if (mouseCurrentlyPressed && IEExpertUtilities.checkSelectedForZMoveables(solution))
            {
                // same as click and drag, using the pseudo Z height
                setTool(PSEUDOMOVE);
                setCurrentPseudo3DHeightFromKeyPress(up);
                setCursorText("Z Offset = " + psudeoMoveZ);
                current3DLineHeight = psudeoMoveZ;

                // On the first step the previous drag point is set to the current one, so the
                // first pseudo move adds no XY offset and only the Z change applies.
                if (firstHeightChange)
                {
                    mousePreviousDragWorld = new Point3f(mouseDraggedWorld);
                    setSnappableFromSelected();
                    firstHeightChange = false;
                }
                handlePseudoMove();
                mousePreviousDragWorld = new Point3f(mouseDraggedWorld);
                calculatePreview = true;
            }
            else if (getTool() == STAMPING)
            {
                // The wheel changes the stamp height only when the stamp has only Z-moveables at
                // its first level. Otherwise, without a stamp assistant, it steps through snap
                // candidates.
                if (stampableSolution != null && stampableSolution.hasOnlyZMoveablesFirstLevel())
                {
                    setCurrent3DHeightFromKeyPress(up);
                    pseudoMoveStampableSolution();
                    setCursorText(Basic3DILine.modifyHeightDescription(stampableSolution, current3DLineHeight, "Z Offset = " + current3DLineHeight));
                    calculatePreview = true;
                }
                else if (stampAssistant == null)
                {
                    handleScrollSnap(up);
                }
            }
            else if (!iLineContinuousDrawingMode && !mouseCurrentlyPressed)
            {
                setCurrent3DHeightFromKeyPress(up);
            }
            else if (iLineContinuousDrawingMode && getTool() == ILINE3D)
            {
                setCurrent3DHeightFromKeyPress(up);
                Point3f pt = iLine.getStartPoint();
                iLine.setStartPoint(pt.x, pt.y, current3DLineHeight);
                handleDraftNewILine(null);
            }
            else if ((getTool() == ILINE3D && !iLineContinuousDrawingMode && !mouseCurrentlyPressed) || routing3D)
            {
                if (up)
                {
                    current3DLineHeight += heightWheelIncrement;
                }
                else
                {
                    current3DLineHeight -= heightWheelIncrement;
                }
                setCursorText("Current Height = " + current3DLineHeight);
            }

            // While routing in 3D the height text is shown whatever branch ran above.
            if (routing3D)
            {
                setCursorText("Current Height = " + current3DLineHeight);
            }
        }

        // Height-change listeners are notified on every step, before the snap preview is
        // recalculated.
        fireKeyPressedHeightChangeEvents(up);

        if (calculatePreview)
        {
            calculateSnapPreview();
        }
        repaint();
    }

    /**
     * Steps by heightWheelIncrement, 1 by default. There is no bound, so the height can go below
     * zero.
     */
    private void setCurrent3DHeightFromKeyPress(boolean up)
    {
        if (up)
        {
            current3DLineHeight += heightWheelIncrement;
        }
        else
        {
            current3DLineHeight -= heightWheelIncrement;
        }
    }

    private void setCurrentPseudo3DHeightFromKeyPress(boolean up)
    {
        if (up)
        {
            psudeoMoveZ += heightWheelIncrement;
        }
        else
        {
            psudeoMoveZ -= heightWheelIncrement;
        }
    }

    protected void handleZoomInOut(MouseWheelEvent e)
    {
        // each wheel step changes the scale by 3.33% per scroll amount
        if (!userCameraMovementLocked)
        {
            // Example: rotation -1 with scroll amount 3 multiplies the scale by 1.0999, and
            // rotation +1 by 0.9001.
            setScale(scale * (1 + (e.getWheelRotation() * -1 * 0.0333f * e.getScrollAmount())));
            calcViewTransform();
        }
    }

    protected void handleScrollSnap(boolean up)
    {
        mouseOverEntity = CommandModule.getInstance(solution).executeTouchPreCommand(solution, cursorWorld);

        // Wheel up moves one snap candidate further and wheel down one back, never below 0. For
        // example, 2 goes to 1 on wheel down. An entity that refuses scroll snap resets the count
        // to 0.
        if (mouseOverEntity == null || (mouseOverEntity != null && mouseOverEntity.allowsScrollSnap()))
        {
            int newThrough = getSnapScrollThrough() - (up ? -1 : 1);
            if (newThrough < 0)
            {
                newThrough = 0;
            }
            setSnapScrollThrough(newThrough);

            handleMouseOverControllers();
            pseudoMoveStampableSolution();
            calculateSnapPreview();

        }
        else
        {
            setSnapScrollThrough(0);
        }

    }

    static public void setSnapScrollThrough(int through)
    {
        SNAP_SCROLL_THROUGH = through;

    }

    static public int getSnapScrollThrough()
    {
        return SNAP_SCROLL_THROUGH;
    }


    /**
     * The rate is the mean of the old rate and the new sample. The sample is distance/ms ×
     * 50·MOVE_THRESHOLD + MOVE_THRESHOLD. Example: 10 units in 20 ms with rate 0 gives (26·T)/2 =
     * 13·T, where T is MOVE_THRESHOLD.
     */
    private void setCursorWorld(Point3f pw)
    {
        endTime = System.currentTimeMillis();
        // The first call only records the time. A zero interval is skipped, so the float division
        // never turns the rate into infinity.
        if (startTime != 0 && (endTime - startTime) != 0)
        {
            this.rate += (cursorWorld.distance(pw) / (endTime - startTime) * (50 * IceBoxApp.MOVE_THRESHOLD)) + IceBoxApp.MOVE_THRESHOLD;
            this.rate /= 2;
        }
        startTime = endTime;
        cursorWorld = pw;
    }

    public void mouseMoved(MouseEvent e)
    {
        mouseMoved(e, getRayIntersectionToPlane(e.getX(), e.getY(), 0, worldXYPlane, true));
    }

    public void mouseMoved(MouseEvent e, Point3f worldPoint)
    {
        recordMouseEvent("mouseMoved", e, worldPoint);
        // setting the scroll through to 0 in case the mouse is moved while scrolling to the "last"
        Point point = getCursorPoint();

        // This must compare against the previous cursor point, before cursorPoint is updated
        // below. A jitter under 2 pixels on both axes keeps the current snap candidate.
        if (Math.abs(e.getX() - point.x) >= 2 || Math.abs(e.getY() - point.y) >= 2)
        {
            setSnapScrollThrough(0);
        }

        cursorPoint = calculatePointOnScreen(worldPoint);

        setCursorWorld(worldPoint);

        // Continuous line drafting takes over the move completely: no move events, cursor changes
        // or snap preview.
        if (iLineContinuousDrawingMode && iLine != null)
        {
            handleDraftNewILine(e);
            repaint();
            return;
        }
        else if (getTool() == SELECT || getTool() == ROTATE)
        {
            // an active tweaker handles the mouse move itself
            if (getTool() == ROTATE || !clientTweakerManager.findActiveTweaker(worldPoint))
            {
                mouseOverEntity = CommandModule.getInstance(solution).executeTouchPreCommand(solution, cursorWorld);
                // An entity that any feature adapter keeps from moving in 2D is not reported as
                // hovered.
                if (preventMovingIn2D(mouseOverEntity))
                    mouseOverEntity = null;
            }
        }
        else if (getTool() == INTERACTIVE_INTENT_CREATE)
        {
        	if (interactiveIntent != null)
        	{
        		interactiveIntent.mouseMoved(getCursorWorld(), solution, e);
        		repaint();
        	}
        }
        
        fireMouseMovedEvents(cursorWorld, e);
        handleMouseOverControllers();

        // A controller that wants the cursor handles it itself. setCursor and the hover cursor
        // change are then skipped.
        if (activeController != null && activeController.wantsCursor())
        {
            activeController.mouseOver(cursorWorld, this);
        }
        else
        {
            if (getTool() != CUSTOM_COMMAND)
            {            
            	setCursor();
            }
            handleMouseOverCursorChange();
        }
        int toolfound = getTool();
        // While lockMouseMoves is set, the stamp preview stays where it is and does not follow the
        // cursor.
        if (stampableSolution != null && toolfound == STAMPING && !lockMouseMoves)
        {
            pseudoMoveStampableSolution();
        }
        else if (toolfound == ELEVATION)
        {
            pseudoMoveElevation();
        }
        else if (toolfound == DETAIL_PLAN_TOOL)
        {
            pseudoMovePlanDetail();
        }

        if (toolfound == LAST_PLINE)
        {
            handleReleasedPLine(e);
        }
        else if (toolfound == END_PLINE)
        {
            handleMovedEndPLine();
        }
        else if (toolfound == FIRST_POINT_ANGLE ||
                toolfound == THIRD_POINT_ANGLE || toolfound == FORTH_POINT_ANGLE)
        {
            handleMovedAnglePoints();
        }
        else
        {
            if (toolfound == ROTATE)
            {
                if (pseudoRotateTwoStepInProgress)
                {
                    handlePseudoRotate(e);
                }
                else if (pseudoRotateTwoStepStarted)
                {
                    handlePseudoRotateStart(e);
                }
            }
        }
        calculateSnapPreview();
        repaint();
    }

    /**
     * Every adapter is asked and the answers are OR-ed, so one veto is enough. With no adapters
     * the result is false.
     */
    private boolean preventMovingIn2D(Object object)
    {
        boolean result = false;
        for (IceCoreFeatureAdapter adapter : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            result |= adapter.preventMovingIn2D(object);
        }
        return result;
    }

    private void setPaintSolForStampable(Point3f intersectionWorld, ElevationEntity objOfInterestIsElevation, EntityObject objOfInterest)
    {
        // The solution is not painted when over an elevation entity, except for an elevation
        // cluster with no object of interest.
        if (objOfInterestIsElevation != null)
        {
            if (objOfInterestIsElevation instanceof ElevationClusterEntity && objOfInterest == null)
            {
                paintSol = true;
            }
            else
            {
                paintSol = false;
            }
        }
        else
        {
            paintSol = true;
        }

    }

    /**
     * The returned value is true whenever a snap preview controller exists, not only when
     * something actually snapped. The stamp assistant hooks wrap the snap, and the previews are
     * recalculated last.
     */
    public boolean calculateSnapPreview()
    {
        boolean snapped = false;

        if (stampAssistant != null)
        {
            stampAssistant.preSnap(cursorWorld);
        }

        if (snapPreviewController != null)
        {
            pseudoMoveSystem.pseudoSnapForAction(snapPreviewController);
            handleSnapDraw();
            snapped = true;
        }

        if (stampAssistant != null)
        {
            stampAssistant.postSnap(cursorWorld);
        }

        calculatePreviews();

        return snapped;
    }

    public void handleSnapDraw()
    {
        snapPreviewController.handleSnapDraw(snappableSolution, listenerId, snappable2DNode);
    }

    public void calculatePreviews()
    {
        for (Preview preview : previews)
        {
            preview.calculatePreview();
        }
    }

    /**
     * polyILine must be non-null here, because it is not checked. Point 1 follows the cursor.
     */
    private void handleMovedEndPLine()
    {
        polyILine.setPoint(1, cursorWorld);
        polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }

    private void handleMovedAnglePoints()
    {
        if (polyILine != null)
        {
            int toolfound = getTool();
            // FIRST_POINT_ANGLE moves point 1, THIRD_POINT_ANGLE point 3 and FORTH_POINT_ANGLE the last point.
            if (toolfound == FIRST_POINT_ANGLE)
                polyILine.setPoint(1, cursorWorld);
            else if (toolfound == THIRD_POINT_ANGLE)
                polyILine.setPoint(3, cursorWorld);
            else if (toolfound == FORTH_POINT_ANGLE)
                polyILine.setPoint(polyILine.getPointCount() - 1, cursorWorld);

            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        mouseInside = true;
        repaint();
    }//mouseEntered

    public void mouseExited(MouseEvent e)
    {
        mouseInside = false;
        repaint();
    }//mouseExited

    public void mouseClicked(MouseEvent e)
    {
        mouseClicked(e, calculateMousePositionWorld(e.getPoint()));
    }



    public void mouseClicked(MouseEvent inEvent, Point3f inWorldPoint)
    {
        recordMouseEvent("mouseClicked", inEvent, inWorldPoint);
        mouseClickedPoint = calculatePoint3fOnScreen(inWorldPoint);
        // This keeps a reference to the caller's point, so the z overrides below also change
        // inWorldPoint itself.
        mouseClickedWorld = inWorldPoint;
        if (getTool() == ILINE3D)
        {
            mouseClickedWorld.z = current3DLineHeight;
        }
        else if (getTool() == ILINESNAP3D && iLine != null)
        {
            mouseClickedWorld.z = currentILineZ;
        }

        // a cancel already consumed this click
        if (canceled)
        {
            canceled = false;
            return;
        }

        if (!beingDragged && !middleWasClickedWhileHoldingButton1)
        {
            /*
             * draw iLines
             */
            if ((getTool() == ILINE || getTool() == ILINE3D || getTool() == ILINESNAP3D) &&
                    (inEvent.getButton() == MouseEvent.BUTTON1))
            {
                if (iLineContinuousDrawingMode)
                {
                    handleILineEndPoint();
                }
                else
                { // mouse was just clicked, couldn't have a successive double again
                    iLineContinuousDrawingMode = true;
                }
                repaint();
                return;
            }

            /*
             * Button 1 select code
             */
            if (inEvent.getButton() == MouseEvent.BUTTON1)
            {
                // PRESSED SELECT wasn't already called on mousePressed
                if (getTool() == SELECT)
                {
                    // Skip this if the press already ran the selection, so one click never selects
                    // twice.
                    if (!handledEventOnMouseDown)
                    {
                        handlePressedSelect(inEvent);
                    }
                }
                else if (getTool() == ROTATE)
                {
                    // Two-step rotate: the first left click starts the rotation and the second one
                    // commits it through handleReleasePseudoRotate.
                    pseudoRotateDragMethod = false;
                    pseudoRotateStarted = false;
                    if (!pseudoRotateTwoStepInProgress)
                    {
                        pseudoRotateTwoStepStarted = true;
                        handlePseudoRotateStart(inEvent);
                    }
                    else
                    {
                        pseudoRotateTwoStepInProgress = false;
                        handleReleasePseudoRotate(inEvent);
                    }
                }
            }

            if (inEvent.getButton() == MouseEvent.BUTTON3)
            {
                // A right click first ends continuous line drawing, then cancels a pending stamp
                // path. Either one returns before the tool is reset to 0.
                if (iLineContinuousDrawingMode)
                {
                    resetDrawState(DrawMode.DRAW);
                    repaint();
                    return;
                }
                if (stampAssistant != null && !stampAssistant.shouldCancel())
                {
                    stampAssistant.handleCancelPath();
                    repaint();
                    return;
                }
            }
        }

        fireMouseClickedEvents(mouseClickedWorld, inEvent);
        if (inEvent.getButton() == MouseEvent.BUTTON3)
        {
            boolean resetTool = true;
            // With tool 43, the interactive intent can keep the tool active by reporting it is not
            // ready to cancel.
            if (getTool() == INTERACTIVE_INTENT_CREATE)
            {
                if (interactiveIntent != null)
                {
                    resetTool = interactiveIntent.readyToCancel();
                }
            }
            if (resetTool)
            {
                WarningVisualClueFactory.getInstance().resetAllWarningVisualClues();
                resetStampableSolution();
                resetStampableSolution();
                setTool(SELECT);
            }
        }

        if (inEvent.getClickCount() == 2)
        {
            // A double click on a text entity opens its editor.
            if (mouseOverEntity instanceof TextEntity)
            {
                new TextEditorPanel((TextEntity) mouseOverEntity, solution, getCommandModule(), ice2dPanel.mainPanel.parentFrame);
            }
        }

        // Tool 39 keeps its own cursor.
        if (getTool() != CUSTOM_COMMAND)
        {
            setCursor();
        }

        calculatePreviews();

        // The middle-click flag suppresses the block above for one click and is cleared only by a
        // left click.
        if (inEvent.getButton() == MouseEvent.BUTTON1 && middleWasClickedWhileHoldingButton1)
        {
            middleWasClickedWhileHoldingButton1 = false;
        }


        repaint();
    }

    private void recordMouseEvent(String inEventName, MouseEvent inEvent, Point3f inPoint3f)
    {
        if (UserActionManager.shouldRecord())
        {
            UserActionManager.record(inEventName, inEvent, inPoint3f);
        }
    }

    public Point3f getTopLeftScreenWorld()
    {
        return viewCubeLeftTopCornerWorld;
    }

    public Point3f getBottomRightScreenWorld()
    {
        return viewCubeRightBottomCornerWorld;
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        // Stop receiving data model events once the window closes, and clear the new-model flag.
        solution.removeDataModelListener(this);
        IceBoxApp.NEW_DATA_MODEL = false;
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }


    public void keyTyped(KeyEvent arg0)
    {
    }

    public void keyPressed(KeyEvent arg0)
    {
        // F1 to F3 are held-state flags that keyReleased clears. F4 acts only on press.
        int keyPressed = arg0.getKeyCode();
        if (keyPressed == hotKeys[2])
        {
            f1Down = true;
        }
        if (keyPressed == hotKeys[3])
        {
            f2Down = true;
        }
        if (keyPressed == hotKeys[4])
        {
            f3Down = true;
        }
        if (keyPressed == hotKeys[5])
        {
            // The value is taken before the index advances. The first F4 press therefore gives
            // nearest neighbour, even though bilinear is the starting quality. Presses then cycle
            // nearest, bicubic, bilinear, nearest. The modulus 3 must match the length of
            // renderingQualityValues.
            currentRenderQuality = renderingQualityValues[currentRenderQualityIndex];
            currentRenderQualityIndex = (currentRenderQualityIndex + 1) % 3;
        }

        repaint();
    }

    public void keyReleased(KeyEvent arg0)
    {
        int releasedKey = arg0.getKeyCode();
        if (releasedKey == hotKeys[2])
        {
            f1Down = false;
        }
        if (releasedKey == hotKeys[3])
        {
            f2Down = false;
        }
        if (releasedKey == hotKeys[4])
        {
            f3Down = false;
        }

        repaint();

    }


    public void addStampToSolution(Solution inSolution, Point3f inZeroPoint)
    {
        ILine stampableILine = preAddStampToSolution(inSolution);
        getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, inSolution, inZeroPoint);
        postAddStampToSolution(stampableILine);
    }

    private void postAddStampToSolution(ILine inStampableILine)
    {
        if (inStampableILine != null)
        {
            ILineDrawUtility.handleILineMerge(inStampableILine, ice2dPanel.getMainPanel());
        }
    }

    private ILine preAddStampToSolution(Solution inSolution)
    {
        Vector recentlyPastedILines = inSolution.getILineInterfaces();
        BasicILine.updateElevationEntityMarkers(recentlyPastedILines);
        ILine stampableILine = null;
        // A line is returned only when exactly one line interface was pasted. Otherwise the merge
        // step is skipped, although the elevation markers are always updated.
        if (recentlyPastedILines.size() == 1)
        {
            stampableILine = ((ILineInterface) recentlyPastedILines.get(0)).getILine();
        }
        return stampableILine;
    }

    private void handleStampableSnapAdd()
    {
        IEExpertUtilities.setSolutionSnapHide(solution);
        // Work on a clone so stampableSolution stays unchanged as the template for later stamps.
        Solution solutionToAdd = (Solution) stampableSolution.clone();
        solutionToAdd.solve();
        float z = 0;
        // Stamps that can only move in z are placed at the current 3D line height instead of the
        // clicked z.
        if (solutionToAdd.hasOnlyZMoveablesFirstLevel())
        {
            z = current3DLineHeight;
        }
        else
        {
            z = mousePressedWorld.z;
        }
        solutionToAdd.translateBasePoint(mousePressedWorld.x, mousePressedWorld.y, z, false);
        solutionToAdd.refreshSnappableBounds();
        // ok, now we have to run the snap with our new solution...
        // we are in snapping mode, and we want to try to snap the objects in the stampable solution, but not yet add the stampable solution
        if (IceBoxMainPanel.snapState)
        {
            solutionToAdd.solveAllSnapSetsInternalCoincidences();
            solutionToAdd.calculateSnap(solution);
        }
        // The clone was already translated to the press point, so it is added at the origin.
        finishStampableAdd(solutionToAdd, new Point3f());

        // Undo recording is off while the snappable solution snaps, and the previous state is
        // restored afterwards.
        boolean wasUndoOn = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        solution.refreshSnappableBounds();
        if (IceBoxMainPanel.snapState)
        {
            try
            {
                snappableSolution.calculateSnap(solution);
            }
            catch (Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(Render2D.java,3165)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }
        UndoManager.setUndoOn(wasUndoOn);
    }

    public void handleStampableAdd()
    {
        Solution solutionToAdd = (Solution) stampableSolution.clone();
        solutionToAdd.solve();
        solutionToAdd.refreshSnappableBounds();
        solutionToAdd.solveAllSnapSetsInternalCoincidences();
        // portalElevationPreview may replace the press point, and later code uses the replaced
        // value.
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        // Copy the point so the z override below does not change mousePressedWorld.
        Point3f mousePressedWorldPoint = new Point3f(mousePressedWorld);// need a new mouse point...
        if (stampableSolution != null && stampableSolution.hasOnlyZMoveablesFirstLevel())
        {
            // override the userSelected z coordinate if the restriction only allows us to be placed at a 3D layer height
            mousePressedWorldPoint = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
        }
        finishStampableAdd(solutionToAdd, mousePressedWorldPoint);
        if (IceBoxMainPanel.snapState && snappableSolution != null)
        {
            try
            {
                boolean wasUndoOn = UndoManager.isUndoOn();
                UndoManager.setUndoOn(false);
                snappableSolution.solveAllSnapSetsInternalCoincidences();
                snappableSolution.calculateSnap(solution);
                UndoManager.setUndoOn(wasUndoOn);
            }
            catch (Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(Render2D.java,3202)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (snapPreviewController != null)
        {
            snapPreviewController.collectSimpleSnapTargets(solution, new Vector<EntityObject>());
        }

        pseudoMoveSystem.reset();

        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
    }

    public void finishStampableAdd(Solution inSolutionToAdd, Point3f inMousePointWorld)
    {
        // The pasted line is captured before the add and merged only after it, as in
        // addStampToSolution.
        ILine stampableILine = preAddStampToSolution(inSolutionToAdd);
        moveSystem.finishStampableAdd(inSolutionToAdd, inMousePointWorld);
        postAddStampToSolution(stampableILine);
    }

    private void handleButtonEvents(final MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            if (getTool() == INTERACTIVE_INTENT_CREATE)
            {
                boolean shouldCancel = true;
                if (interactiveIntent != null)
                {
                    shouldCancel = interactiveIntent.readyToCancel();
                }
                if (shouldCancel)
                {
                    handleCancel();
                }
            }
            else if (getTool() != SELECT)
            {
                handleCancel();
            }
            else if (getTool() == SELECT && !e.isAltDown())
            {
                if (activeController != null)
                {
                    handleRightClickEvent(e);
                }
                else
                {
                    // The popup runs after the current event is done. It sets canceled so that the
                    // matching mouseClicked returns early.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            initPopups();
                            if (! menuShown)
                            {
                                doPopUpAction(e);
                            }

                            canceled = true;
                        }
                    });
                }
            }
            else if (getTool() == SELECT && e.isAltDown())
            {
                setTool(VIEWROTATE);
                setCursor(cursorRotate);
            }
        }
    }

    private void handlePressedSelect(MouseEvent inEvent)
    {

        handleLastSelection();

        // A hovered grip takes priority over selection and switches to tool 40.
        if (activeController != null)
        {
            setTool(CONTROLLER_EDIT);
            activeController.mousePressed(inEvent, inEvent.isControlDown(), cursorWorld);
        }
        else
        {
            if (mouseOverEntity == null)
            {
                // only clear if we weren't trying to add or intersect the selection
                if (inEvent.isControlDown() || inEvent.isShiftDown() || inEvent.isAltDown())
                {
                    return;
                }
                getCommandModule().executeSelectCommand(solution, 3);
                IceBoxApp.getMainPanel().getRender2D().requestFocus(); //- only requesting focus on main render panel
            }
            else
            {
                getCommandModule().executePickCommand(solution, mousePressedWorld);
                getCommandModule().executeSelectCommand(solution, 4, inEvent.isControlDown(), inEvent.isShiftDown(),
                        inEvent.isAltDown());
            }
        }
    }

    /**
     * Returns true only when a right click was passed to the active grip.
     */
    private boolean handleRightClickEvent(MouseEvent inEvent)
    {
        // let's remove the last popup, if any
        if (removeOnRightClick != null)
        {
            removeOnRightClick.setShowChoices(false);
        }
        removeOnRightClick = activeController;

        if (activeController != null)
        {
            // now let's support right click choices
            if (inEvent.getButton() == MouseEvent.BUTTON3)
            {
                setTool(CONTROLLER_EDIT);
                activeController.mousePressed(inEvent, inEvent.isControlDown(), cursorWorld);
                return true;
            }
            else
            {
                activeController.setShowChoices(false);
            }
        }
        return false;
    }

    public void handleReleasedSelect(MouseEvent inEvent)
    {
        if (boxSelection)
        {
            handleBoxReleasedSelect(inEvent);
            // The selection rectangles collapse to an empty frame at the origin after each box
            // select.
            screenBoxSelectRect.setFrameFromCenter(0, 0, 0, 0);
            worldBoxSelectRect.setFrameFromCenter(0, 0, 0, 0);
            boxSelection = false;
        }
    }

    private void handlePseudoRotateStart(MouseEvent inEvent)
    {
        handlePseudoRotateStart(inEvent, new EntitySnapManager());
    }

    private void handlePseudoRotateStart(MouseEvent inEvent, BasicSnapController inSnapController)
    {

        Point3f initialPoint,
        currentPoint,
        startPointScreen,
        currentPointScreen;

        if (pseudoRotateStarted)
        {
            initialPoint = mousePressedWorld;
            currentPoint = mouseDraggedWorld;
            startPointScreen = mousePressedPoint;
            currentPointScreen = mouseDraggedPoint;
        }
        else
        {
            initialPoint = mouseClickedWorld;
            currentPoint = cursorWorld;
            startPointScreen = mouseClickedPoint;
            currentPointScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
        }

        // Both points here are screen positions. The move only starts once they
        // are more than 10 units apart (10² = 100). Until then the started flags stay as they are.
        if (startPointScreen.distanceSquared(currentPointScreen) > 100)
        {
            handle2DMoveStart(solution);
            if (pseudoRotateStarted)
            {
                pseudoRotateDragMethod = true;
            }
            else
            {
                pseudoRotateTwoStepInProgress = true;
                pseudoRotateTwoStepStartPoint = mouseClickedWorld;
            }
            pseudoRotateStarted = false;
            pseudoRotateTwoStepStarted = false;
            setSnappableFromSelected(inSnapController);
            oldPseudoRotation = MathUtilities.calculateRotation(initialPoint, currentPoint);
            rotateToolInitialRotation = oldPseudoRotation;

        }
    }

    private void handlePseudoRotate(MouseEvent inEvent)
    {
        Point3f initialPoint,
        currentPoint,
        startPointScreen,
        currentPointScreen;

        if (pseudoRotateDragMethod)
        {
            initialPoint = mousePressedWorld;
            currentPoint = mouseDraggedWorld;
            startPointScreen = mousePressedPoint;
            currentPointScreen = mouseDraggedPoint;
        }
        else
        {
            initialPoint = mouseClickedWorld;
            currentPoint = cursorWorld;
            startPointScreen = mouseClickedPoint;
            currentPointScreen = new Point3f(cursorPoint.x, cursorPoint.y, 0);
        }

        pseudoMoveSystem.pseudoRotateForMouseDragged(initialPoint, currentPoint, startPointScreen, currentPointScreen);

        // Keep this rotation as the base for the next drag step.
        oldPseudoRotation = currentPseudoRotation;
    }

    private void handleReleasePseudoRotate(MouseEvent inEvent)
    {

        moveableCamera = null;

        if (!validateSelectedItemsCanBeRotated())
        {
            return;
        }

        // Nothing is committed while a drag start or a two-step rotation is still open. The second
        // click of the two-step path clears the in-progress flag before it calls here.
        if (pseudoRotateStarted || pseudoRotateTwoStepInProgress)
        {
            return;
        }
        Point3f center;
        // The drag method rotates about the press point. The two-step method rotates about its
        // first click.
        if (pseudoRotateDragMethod)
        {
            center = mousePressedWorld;
        }
        else
        {
            center = pseudoRotateTwoStepStartPoint;
        }

        if (IceBoxApp.confirmMode)
        {
            if (solution.getSelectedEntities().size() == 0)
            {
                return;
            }
            // The dialog shows degrees with the sign flipped, rounded to the measurement
            // denominator. For example, rotation -0.1 rad is 5.7296°; with a denominator of 8 that
            // is round(45.84)/8 = 5.75. An entry of 5.75 is stored back as -0.10036 rad.
            String rotationDeg = (
                    (double)
                            Math.round(Math.toDegrees(
                                    -1.0f * rotation) * MeasurementUtility.getDenominator()) / MeasurementUtility.getDenominator() + "");

            InputDialog rotateDialog = new InputDialog(ice2dPanel.mainPanel.parentFrame, "Confirm Rotation",
                    "Please enter the number of degrees to rotate by:",
                    rotationDeg,
                    -Float.MAX_VALUE, Float.MAX_VALUE);
            String rotDegrees = rotateDialog.getUserEntry();
            // A null entry means the dialog was dismissed, and nothing is rotated.
            if (rotDegrees != null)
            {
                rotation = -1.0f * (float) Math.toRadians(rotateDialog.getUserInput());
                IEExpertUtilities.setSolutionSnapHide(solution);
                execRotate(solution, center, rotation);
                resetAllTransforms();
            }
        }
        else
        {
            IEExpertUtilities.setSolutionSnapHide(solution);
            execRotate(solution, center, rotation);
            resetAllTransforms();
        }
    }

    private void execRotate(Solution inSolution, Point3f inCenter, float inRotation)
    {
        // After the rotate command, typeable entities that are still selected are marked selected
        // again.
        Vector previouslySelectedEntities = (Vector) inSolution.getSelectedEntities().clone();
        getCommandModule().executeRotateCommand(inSolution, inCenter, inRotation);
        for (Selectable curSelectedEntity : inSolution.getSelectedEntities())
        {
            if (curSelectedEntity instanceof TypeableEntity)
            {
                ((TypeableEntity) curSelectedEntity).setSelected(true);
            }
        }

    }

    private void handlePseudoMove()
    {

        portalMousePointsForPseudoMove();
        setupPseudoMoveMatrix();
        // Any line in progress is dropped once a pseudo move begins.
        iLine = null;

        setPseudoTransformMatrix();
        if (snappableSolution != null)
        {
            // Undo the previous snap before moving, so snap offsets do not pile up across drag
            // steps. The solution then moves by the step from the previous to the current drag
            // point.
            if (snapPreviewController != null) snapPreviewController.undoLastSnap();
            if (stampAssistant != null) stampAssistant.undoLastSnap();

            IEExpertUtilities.moveSolution(snappableSolution, MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld), true);
            snappableSolution.refreshSnappableBounds();
            if (IceBoxMainPanel.snapState)
            {
                snappableSolution.calculateSnap(solution);
            }
        }
        finishPseudoMove();
    }

    /**
     * Movers with a fixed location always get the whole offset from the press point, while the
     * others and the camera get only the step since the previous drag. For example, with a press
     * at (0,0), a previous drag at (5,0) and a current drag at (8,0), fixed movers get (0,0)→(8,0)
     * and the others get (5,0)→(8,0).
     */
    public void finishPseudoMove()
    {
        if (elevation != null)
        {
            elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        }
        // if we're going to be moveable
        if (previewMoveableList != null && previewMoveableList.size() > 0)
        {
            for (MoveableInterface curMover : previewMoveableList)
            {
                if (curMover.isFixedLocation())
                {
                    curMover.pseudoMove(mousePressedWorld, mouseDraggedWorld);
                }
                else
                {
                    curMover.pseudoMove(mousePreviousDragWorld, mouseDraggedWorld);
                }
            }
        }
        if (moveableCamera != null)
        {
            moveableCamera.pseudoMove(mousePreviousDragWorld, mouseDraggedWorld);
        }
    }

    /**
     * Pressed and previous points are portaled as "previous" and the dragged point as "dragged".
     * The z override for Z moveables must come after portaling, because portaling replaces the
     * whole point.
     */
    public void portalMousePointsForPseudoMove() {
        mousePreviousDragWorld = portalElevationPreview(mousePreviousDragWorld, true);
        mouseDraggedWorld = portalElevationPreview(mouseDraggedWorld, false);
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        if (IEExpertUtilities.checkSelectedForZMoveables(solution))
            mouseDraggedWorld = new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, current3DLineHeight);
    }

    public Point3f portalElevationPreview(Point3f pointArg, boolean previousOrDraggedArg) {
        // Game plan is:
        // 1. See if mouse cursor is over a portal
        // 2. If yes, run portal code.
        // 3. Use portal's parent entity to create the coordinate system the portal lies on.
        // 4. Swap the coords for the portal system

        Point3f pointFinal = pointArg;
        // If the read lock is busy the point is returned unchanged and the stampable paint
        // solution is left as it was; the lock is always released in the finally block, even when
        // the pick below throws.
        if (solution2DNode.tryReadLock()) {
            try {
                // Without portable entities in the snappable solution no picking is done and the
                // stamp parent is cleared.
                if (snappableSolution != null && snappableSolution.hasPortableEntities()) {
                    // See if mouse cursor is over a portal
                    ElevationEntity portalFoundElevation = null;
                    EntityObject portalParent = null;
                    Ray ray = new Ray(pointArg, VIEW_POSITIVE_RAY_DIRECTION);
                    Selectable sel = solution2DNode.pickForPortal(ray, pointArg);
                    if (sel != null) {
                        // Any pick result must be an EntityObject; otherwise this throws out of
                        // the preview.
                        if (!(sel instanceof EntityObject)) throw new NonEntityObjectException();
                        EntityObject gui = (EntityObject) sel;
                        if (gui.isElevationEntity()) {
                            if (gui instanceof ElevationClusterEntity) {
                                // For doing pick commands for cluster entity, we need the world coordinate:
                                Point3f cursorOverEntityPointWorldSpace = pointArg;
                                // A "previous" point is picked at a copy of pointArg, but a
                                // dragged point is picked at the live cursorWorld, not the point
                                // passed in.
                                if (previousOrDraggedArg) cursorOverEntityPointWorldSpace = new Point3f(pointArg); // previous
                                else cursorOverEntityPointWorldSpace = new Point3f(cursorWorld); // dragged
                                CommandModule.getInstance(solution).executePickCommand(solution, cursorOverEntityPointWorldSpace);
                                // When several overlapping entities match, the last one wins: the
                                // last cluster becomes the portal and the last non-portable
                                // EntityObject becomes its parent.
                                for (Selectable selectable : solution.getOverLappingEntities()) {
                                    if (selectable instanceof ElevationClusterEntity) {
                                        // *must* be an ElevationClusterEntity.
                                        portalFoundElevation = (ElevationEntity) selectable;
                                    } else if (selectable instanceof EntityObject && !(selectable instanceof PortableEntity))
                                        portalParent = (EntityObject) selectable;
                                }
                            } else {
                                portalFoundElevation = (ElevationEntity) gui;
                            }
                        }
                    }
                    // Setup paintSol and snaping sol if portal found.
                    setPaintSolForStampable(pointArg, portalFoundElevation, portalParent);
                    pointFinal = portalCursor(pointArg, portalFoundElevation, portalParent);
                } else {
                    setPaintSolForStampable(null, null, null); // clear parent
                }
            } finally {
                solution2DNode.unlockReadLock();
            }
        }
        return pointFinal;
    }

    /**
     * Returns pointArg unchanged unless a portal elevation was found and a parent is known; only
     * then is the swapped point converted into the parent's space.
     */
    private Point3f portalCursor(Point3f pointArg, ElevationEntity portalFound, EntityObject portalParent) {
        Point3f pointFinal = pointArg;
        if (portalFound != null) {
            ElevationEntity portPortal = portalFound;
            if (portPortal.isPortal()) {
                Point3f basePoint = portPortal.getBasePointWorldSpace();

                // In order to show the cursor, let's swap the world's x/z, middle's y/x, widget's z/y
                Point3f convertedPoint = null;
                if (portPortal instanceof ElevationClusterEntity) {
                    convertedPoint =
                        portalClusterElevationCursor(pointArg, portalParent, portPortal, basePoint);
                } else {
                    convertedPoint = portalElevationCursor(pointArg, portPortal, basePoint);
                    // A plain elevation ignores any picked parent and uses its own parent entity
                    // instead.
                    portalParent = portPortal.getParentEntity();
                }

                // Convert to Snapping space if portalParent != null;
                if (portalParent != null)
                    pointFinal =
                        MathUtilities.convertSpaces(convertedPoint, portalParent, portPortal.getSolution());
            }
        }
        return pointFinal;
    }

    /**
     * Returns a point whose x stays 0. y sits 5 units to one side of cursorOverEntityPoint.y,
     * chosen by the cluster side facing portalParent. z is the height above the base, e.g.
     * pointArg.y 100, basePoint.y 40, altTranslate 12 gives z 48.
     */
    private Point3f portalClusterElevationCursor(Point3f pointArg,
                                                 EntityObject portalParent,
                                                 ElevationEntity portPortal,
                                                 Point3f basePoint) {
        Point3f convertedPoint = new Point3f();
        float altTranslate = 0;
        if (mouseOverEntity instanceof EntityObject)
            altTranslate = ((EntityObject) mouseOverEntity).getBasePointWorldSpace().z;

        // Shift the Y to the side the cluster is on:
        if (((ElevationClusterEntity) portPortal).getClusterElevationSide(portalParent) == 0)
            convertedPoint.y = -5f + cursorOverEntityPoint.y;
        else convertedPoint.y = +5f + cursorOverEntityPoint.y;

        // Map the Y onto Z:
        convertedPoint.z = (pointArg.y - basePoint.y - altTranslate);
        return convertedPoint;
    }

    /**
     * Builds the point as (depth, offset y, height). With side 0, pointArg.x 30 and basePoint.x
     * 10, depth is 20; on the other side it is -20, so depth grows away from the face either way.
     */
    private Point3f portalElevationCursor(Point3f pointArg, ElevationEntity portPortal, Point3f basePoint) {
        // In order to show the cursor, let's swap the world's x/z, middle's y/x, widget's z/y
        Point3f convertedPoint;
        float startOfLine;
        float offsetPoint;
        float altTranslate = 0;
        if (mouseOverEntity instanceof EntityObject)
            altTranslate = ((EntityObject) mouseOverEntity).getBasePointWorldSpace().z;
        startOfLine = cursorOverEntityPoint.y;
        offsetPoint = portPortal.getPortalYOffset();
        startOfLine += offsetPoint;

        // since side matters for orientation and such, get it
        float depth = 0;
        if (portPortal.getSide() == 0)
            depth = pointArg.x - basePoint.x;
        else
            depth = basePoint.x - pointArg.x; // flip the axis
        convertedPoint = new Point3f(depth, startOfLine, pointArg.y - basePoint.y - altTranslate);
        return convertedPoint;
    }

    public void handle2DMoveStart() {
        handle2DMoveStart(solution);
    }

    /**
     * Non-EntityObject selections are skipped; every other selected entity gets handle2DDragStart.
     * Only the last wire and the last camera are kept, and moveables are only ever appended to
     * previewMoveableList.
     */
    public void handle2DMoveStart(Solution solutionArg) {
        if (solutionArg.getSelectedEntityCount() > 0) {
            EntityObject mml = null;
            for (Selectable gui : solutionArg.getSelectedEntities()) {
                if (!(gui instanceof EntityObject)) continue;
                mml = (EntityObject) gui;
                if (mml instanceof GenericWireInterface) {
                    previewWireEntity = (GenericWireInterface) mml;
                } else if (mml instanceof MoveableInterface) {
                    MoveableInterface mi = (MoveableInterface) mml;
                    mi.initMoveableLocation();
                    previewMoveableList.add(mi);
                } else if (mml instanceof Moveable3DCamera) {
                    moveableCamera = (Moveable3DCamera) mml;
                    moveableCamera.initMoveableLocation();
                }
                mml.handle2DDragStart();
            }
        }
    }

    private void handleReleasePseudoMove() {
        moveableCamera = null;
        IEExpertUtilities.setSolutionSnapHide(solution);
        failedMoveTimes = 0;
        portalMousePointsForReleasedPseudoMove();
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        mouseReleasedWorld = portalElevationPreview(mouseReleasedWorld, false);
        // In confirm mode entities move by the raw press-to-release difference, e.g. pressed
        // (10,20,0) and released (34,20,5) move by (24,0,5). Otherwise a move command runs and the
        // previews are destroyed.
        if (IceBoxApp.confirmMode) {
            float dragByDiff = 0, dragVerticalDiff = 0;
            dragByDiff = mouseReleasedWorld.x - mousePressedWorld.x;
            dragVerticalDiff = mouseReleasedWorld.y - mousePressedWorld.y;
            float dragAltitudeDiff = mouseReleasedWorld.z - mousePressedWorld.z;

            this.moveEntities(dragByDiff, dragVerticalDiff, dragAltitudeDiff);
        } else {
            Point3f farLocation = updateMousePoint3DHeightForReleasedPseudoMove();
            getCommandModule().executeMoveCommand(solution, mouseReleasedWorld, farLocation);
            destroyPreviews();
        }
        previewWireEntity = null;
        if (elevation != null) elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        resetAllTransforms();
    }

    /**
     * Far location is the pressed point; for Z moveables its z is the negated current3DLineHeight,
     * while dragged points use the positive value.
     */
    public Point3f updateMousePoint3DHeightForReleasedPseudoMove() {

        Point3f farLocation = new Point3f(mousePressedWorld);
        if (IEExpertUtilities.checkSelectedForZMoveables(solution))
            farLocation = new Point3f(mousePressedWorld.x, mousePressedWorld.y, -current3DLineHeight);
        return farLocation;
    }

    public void portalMousePointsForReleasedPseudoMove() {
        mousePressedWorld = portalElevationPreview(mousePressedWorld, true);
        mouseReleasedWorld = portalElevationPreview(mouseReleasedWorld, false);
    }

    /**
     * Only the x and z rotation components are reset; y is kept before the view transform is
     * recalculated.
     */
    private void handleReleaseViewRotate() {
        rotateVector.x = 0d;
        rotateVector.z = 0d;
        viewRotated = false;
        calcViewTransform();
    }

    /**
     * The first press creates a zero-size square at the pressed point; later presses reuse it with
     * an empty rectangle.
     */
    private void handlePressedISquare() {
        if (iSquare == null) {
            iSquare = new ISquare(mousePressedWorld, 0, 0);
        } else iSquare.setRectangle(new Rectangle2D.Float());
    }

    /**
     * The frame spans from the pressed point to the dragged point and snaps to gridSpace when the
     * grid is on.
     */
    private void handleDraggedISquare() {
        iSquare.setFrameFromDiagonal(mousePressedWorld.x,
                                     mousePressedWorld.y,
                                     mouseDraggedWorld.x,
                                     mouseDraggedWorld.y,
                                     IceBoxMainPanel.gridState,
                                     gridSpace);
    }

    /**
     * The stamp is a clone of stampableSolution, and its first child must be a FixedHeightArea. It
     * is added at the origin, then the stampable solution is set again for the next stamp.
     */
    private void handleReleasedISquare() {
        Solution stamp = (Solution) stampableSolution.clone();
        ((FixedHeightArea) stamp.getChildEntityAt(0)).setHeight(ice2dPanel.mainPanel.parentFrame);
        getCommandModule().executeAddSolutionCommand(ice2dPanel.mainPanel, stamp, new Point3f(0, 0, 0));
        setStampableSolution(stampableSolution);
    }

    /**
     * The first press makes a zero-length line at the pressed point. Later presses reposition the
     * start with 90-degree snapping off, then the end with it on, snapping after each step.
     */
    private void handleILineStartPoint(MouseEvent evtArg) {
        if (iLine == null) {
            if (getTool() == ILINE3D) {
                Point3f st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine = new ILine(st, st);
            } else if (getTool() == ILINESNAP3D) {
                Point3f st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, currentILineZ);
                iLine = new ILine(st, st);
            } else iLine = new ILine(mousePressedWorld, mousePressedWorld);

            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState ||
                                                                           evtArg.isShiftDown(),
                                evtArg.isControlDown(), IceBoxMainPanel.gridState, gridSpace, false, false, false,
                                viewMatrix.getScale());
        } else {
            Point3f st = null;
            if (getTool() == ILINE3D) {
                st = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine.setStartPoint(st);
            } else iLine.setStartPoint(mousePressedWorld);

            iLine.set90Snap(false);
            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false, evtArg.isControlDown(),
                                IceBoxMainPanel.gridState, gridSpace, false, false, true, viewMatrix.getScale());

            Point3f point = null;
            // Tool 42 takes its height from whichever end of the best snapped line is nearer the
            // snapped point; on a tie the end point's z is used. This is read before the end point
            // is moved.
            if (getTool() == ILINESNAP3D) {
                ILine line = iLine.getBestILineSnappedTo();
                Point3f point2 = iLine.getBestPointSnappedTo();
                if (line != null && point2 != null) {
                    if (MathUtilities.calculateLength2D(line.getStartPoint(), point2) <
                        MathUtilities.calculateLength2D(line.getEndPoint(), point2))
                        point = new Point3f(0, 0, line.getStartPoint().z);
                    else point = new Point3f(0, 0, line.getEndPoint().z);
                }
            }

            Point3f end = null;
            iLine.set90Snap(true);
            if (getTool() == ILINE3D) {
                end = new Point3f(mousePressedWorld.x, mousePressedWorld.y, current3DLineHeight);
                iLine.setEndPoint(end);
            } else if (getTool() == ILINESNAP3D) {
                end = new Point3f(mousePressedWorld.x, mousePressedWorld.y, currentILineZ);
                iLine.setEndPoint(end);
            } else iLine.setEndPoint(mousePressedWorld);

            iLine.setMoving(true);
            iLine.calculateSnap(solution, IceBoxMainPanel.snapState, false, false, evtArg.isControlDown(),
                                IceBoxMainPanel.gridState, gridSpace, false, false, false, viewMatrix.getScale());
            // Tool 42 flattens both ends to the snapped height and keeps it for the next line;
            // every other case resets currentILineZ to 0.
            if (getTool() == ILINESNAP3D) {
                if (point != null) {
                    Point3f startCopy = new Point3f(iLine.getStartPoint());
                    Point3f endCopy = new Point3f(iLine.getEndPoint());
                    iLine.setStartPoint(startCopy.x, startCopy.y, point.z);
                    iLine.setEndPoint(endCopy.x, endCopy.y, point.z);
                    currentILineZ = point.z;
                } else currentILineZ = 0;
            } else currentILineZ = 0;
        }
    }

    /**
     * The editor panel is not kept here; only a repaint follows.
     */
    private void handlePressedText() {
        TextEntity text = textEntity;
        new TextEditorPanel(text, solution, getCommandModule(), this.mousePressedWorld,
                            ice2dPanel.mainPanel.parentFrame);
        this.repaint();
    }

    /**
     * A null event acts as if Shift were held, so ortho snapping applies.
     */
    private void handleDraftNewILine(MouseEvent evtArg) {
        int point = 0;
        boolean SHIFT_ON = false;
        boolean CTRL_ON = false;
        if (evtArg != null) {
            SHIFT_ON = evtArg.isShiftDown();
            CTRL_ON = evtArg.isControlDown();
        } else SHIFT_ON = true;

        if (getTool() == ILINE3D) cursorWorld.z = current3DLineHeight;
        else if (getTool() == ILINESNAP3D) cursorWorld.z = currentILineZ;

        // A flipped line follows the cursor with its start point instead of its end point.
        if (iLine.isFlipped()) iLine.setStartPoint(cursorWorld);
        else iLine.setEndPoint(cursorWorld);

        iLine.setMoving(true);
        iLine.realTimeSolveILinePaintable(false);
        iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState || SHIFT_ON,
                            CTRL_ON, IceBoxMainPanel.gridState, gridSpace, false, true, false, viewMatrix.getScale());
    }

    /**
     * Moves both ends by the step since the last drag event, e.g. previous (10,10,0) and dragged
     * (13,14,0) shift the line by (3,4,0). mousePreviousDragWorld must be updated between events
     * or the shift repeats.
     */
    private void handleDraggedILine() {
        Point3f movedBy = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePreviousDragWorld);
        iLine.addToEndPoint(movedBy);
        iLine.addToStartPoint(movedBy);
    }

    /**
     * Only x and y follow the mouse; the start point keeps its height. The dimension is
     * recalculated and redrawn after snapping.
     */
    private void handleDraggedPolyILineStart() {
        polyLine.setStartPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getStartPoint().z));
        polyLine.setMovingPoint(polyLine.getStartPoint());
        polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

    private void handleDraggedPolyILineEnd() {
        polyLine.setEndPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, polyLine.getEndPoint().z));
        polyLine.setMovingPoint(polyLine.getEndPoint());
        polyLine.calculateSnap(solution, IceBoxMainPanel.snapState);
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

    /**
     * The corner takes the full dragged point, z included, and is not snapped here.
     */
    private void handleDraggedPolyILineCorner() {
        polyLine.setDragPoint(new Point3f(mouseDraggedWorld.x, mouseDraggedWorld.y, mouseDraggedWorld.z));
        dimensionEntity.calculate();
        dimensionEntity.setDirtyAndDraw(listenerId, solution2DNode, null);
    }

	
	/**
	 * Commits a line when its end point is set. When confirm mode is on and confirm returns true,
	 * nothing is added. In every case the SVG re-render is scheduled at the end, even after a
	 * length error.
	 */
	private void handleILineEndPoint()
    {
        boolean ret = false;

        iLine.finalizeAdjustmentLines();

        // Hand the adjusted lines back to their paintables.
        if (hackedExtendOrTrimILines != null)
        {
            ILinePaintable iLinePaintable = null;
            ILine adjILine = null;

            // Walks the list from the end. Only lines whose class snap signature matches the drawn
            // line's (ignoring case) get their data written back; any others are dropped when the
            // list is cleared below.
            for(int index=hackedExtendOrTrimILines.size()-1; index>=0; index--){
                adjILine = hackedExtendOrTrimILines.get(index);

                if (adjILine.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(iLine.getSnappableILine().getClassSnapSignature()))
                {
                    iLinePaintable = adjILine.getILinePaintable();
                    iLinePaintable.setILine(adjILine);
                    iLinePaintable.setFromILine();
                }
            }

            // Cleared so the adjustments are handed back only once.
            hackedExtendOrTrimILines = null;
        }

        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getEndPoint(), ice2dPanel.mainPanel.parentFrame,
                    iLine.isFlipped());
        }

        ILinePaintable ilp = iLine.getILinePaintable();
        // A length must fall within [min + pullback, max], both ends inclusive. Pullback is added
        // only for ILineInterface paintables. For example, min 12 and pullback 2 need a length of
        // at least 14.
        final float minLength = ((TypeableEntity) ilp).getMinDimension();
        final float maxLength = ((TypeableEntity) ilp).getMaxDimension();
        float length = MathUtilities.calculateLength(iLine.getEndPoint(), iLine.getStartPoint());

        if (!ret)
        {
            float adjustedMinLength = minLength;

            if (ilp instanceof ILineInterface)
            {
                adjustedMinLength += ((ILineInterface) ilp).getStartAndEndPullBack();
            }

            if (length >= adjustedMinLength && length <= maxLength)
            {
                final boolean autoFlipped = iLine.isFlipped();

                if(autoFlipped && iLineEntity instanceof ILineInterface)
                    ((ILineInterface)iLineEntity).setPreferredAutoFixAnchor(Direction.End);

                if(iLineEntity instanceof ILineInterface){
                    ((ILineInterface)iLineEntity).setWantsToBeAutoFixAnchor(true);
                }

                final ILineDrawableAspect ilda = iLineEntity.findAspect(ILineDrawableAspect.class);
                if(ilda != null)
                    ilda.validateIndicatorsForDrawnOffset(iLine.getDrawableOffset());

                // The user flip and the drawing offset are read before finalizeFlip so that, in
                // continuous mode, the next line can get them back.
                boolean userFlipped = iLine.userFlipped();
                DrawingSideOffset leftOrRightOffset = iLine.getDrawableOffset();
                iLine.finalizeFlip();

                // Set the data back in the ilinePaintable entity.
                iLineEntity.setFromILine();

				boolean deleteDetail = true;
                if (iLineEntity instanceof BasicILine)
                {
                    BasicILine basicILine = ((BasicILine) iLineEntity);
                    basicILine.makeAllSegmentsWantToBeOnModule();
                }

                // The entity goes into the temporary solution first. Snapping is then worked out
                // against the live solution, and only while the global snap state is on.
                tempILineSolution.addEntity((EntityObject) iLineEntity, deleteDetail);

                if (iLine != null)
                {
                    if (iLine.isSnapping())
                    {
                        tempILineSolution.setSnapping(true);
                    }
                }

                if (IceBoxMainPanel.snapState == true)
                {
                    tempILineSolution.calculateSnap(solution);
                }

                if (iLine != null)
                {
                    ILinePaintable ilinePaintable = iLine.getILinePaintable();

                    if (ilinePaintable != null)
                    {
                        getCommandModule()
                            .executeAddSolutionCommand(
                                ice2dPanel.mainPanel,
                                tempILineSolution,
                                new Point3f(0.0f, 0.0f, 0.0f)
                            );

                        ILineDrawUtility.handleILineMerge(iLine, ice2dPanel.getMainPanel());
                        
                        // Read after the merge. Passing true when the line was flipped by either
                        // the user or auto-flip lets the helper pick the end that continuous
                        // drawing starts from.
                        Point3f nextPoint = ILineDrawUtility.getPreviousEndPoint(iLine, autoFlipped || userFlipped);

                        // Calls setStampableSolution again with the same stampable solution and
                        // false, right after the add command.
                        setStampableSolution(stampableSolution, false);

                        /*
                         * The line has been added and merged. In continuous mode
                         * the next line starts where this one ended.
                         */
								
                        if (iLineContinuousDrawingMode && nextPoint != null)
                        {
                        	// Start and end share one point, so the next line has zero length
                        	// until the mouse moves.
                        	iLine.setStartPoint(nextPoint);
                        	iLine.setEndPoint(nextPoint);

                        	iLine.setMoving(true);
                        	iLine.realTimeSolveILinePaintable(false);

                        	// Applies the previous line's user flip again to the new line.
                        	if (userFlipped) iLine.cycleActiveLineSide();
                        	
                        	if (leftOrRightOffset != null) iLine.setCurrentDrawingOffset(leftOrRightOffset);

                        	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState, 
                        			false, IceBoxMainPanel.gridState,
                        			Render2D.gridSpace, false, true, false, viewMatrix.getScale());
                        }
                    }
                }
            }
            else
            {
                String possibleError = "";

                if(length<adjustedMinLength){
                    possibleError += "\n\tThe minimum length is " + adjustedMinLength + "\".  Length of " + length + "\" is too short.";
                } else if(length>maxLength){
                    possibleError += "\n\tThe maximum length is " + maxLength + "\".  Length of " + length + "\" is too long.";
                }

                IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), possibleError, "Try Again",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
    } // handle end point


	/**
	 * The start point handle has been released after dragging. If the confirmation
	 * asks for it, the start point is set back to the pressed point.
	 */
	private void handleReleasedModifyILineStartPoint() {
		iLine.setStartGrip(false);
        boolean ret = false;

        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getStartPoint(), ice2dPanel.mainPanel.parentFrame, true);
        }

        if (ret)
        {
            // Puts the start back at a copy of the pressed point. Unlike the end point revert,
            // this one does not call setMoving.
            iLine.setStartPoint(new Point3f(mousePressedWorld));
        }
        else
        {
        	handleReleasedModifyILine();
        }
	}

	private void handleReleasedModifyILineEndPoint() {
        boolean ret = false;
        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getEndPoint(), ice2dPanel.mainPanel.parentFrame, false);
        }
        if (ret){
            iLine.setEndPoint(new Point3f(mousePressedWorld));
            iLine.setMoving(true);
        }else{
        	handleReleasedModifyILine();
        }
	}


	/** A handle has been released after dragging. Commit the modified iLine. */
	private void handleReleasedModifyILine(){
        iLine.finalizeAdjustmentLines();

        // Hand the adjusted lines back to their paintables.
        if (hackedExtendOrTrimILines != null)
        {
            ILinePaintable iLinePaintable = null;
            ILine adjILine = null;

            for(int index=hackedExtendOrTrimILines.size()-1; index>=0; index--){
                adjILine = hackedExtendOrTrimILines.get(index);

                if (adjILine.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(iLine.getSnappableILine().getClassSnapSignature()))
                {
                    iLinePaintable = adjILine.getILinePaintable();
                    iLinePaintable.setILine(adjILine);
                    iLinePaintable.setFromILine();
                }
            }

            hackedExtendOrTrimILines = null;
        }

        // After the modify command runs, the active line goes back to AID_C and the reference is
        // dropped, so the next drag picks its own line.
        getCommandModule().executeModifyILineCommand(solution, iLine);

        iLine.setActiveLine(ILine.AID_C);
        iLine = null;
        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
	}
	

	/**
	 * This is when the Zoom Rectangle is drawn on the screen.
	 */
	private void handlePressedZoomSelect(){
		
        zoomRectangleVisible = true;
        // Starts as a zero-size box at the pressed point. setFrameFromDiagonal puts the corners in
        // order, so a drag in any direction gives a valid box.
        zoomRectangle.setFrame(mousePressedWorld.x, mousePressedWorld.y, 0, 0);
	}

	private void handleDraggedZoomSelect(){
		zoomRectangle.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x, mouseDraggedWorld.y);
		repaint();
	}

	/**
	 * Sets the scale from the box before clearing it, because clearing resets the box to zero
	 * size.
	 */
	private void handleReleasedZoomSelect(){
    	setScaleFromBox(zoomRectangle);
    	zoomRectangle.setFrame(0, 0, 0, 0);
        zoomRectangleVisible = false;
	}

	/**
	 * Does nothing while the camera is locked. Pan is updated before scaling, so the scale applies
	 * to the new view.
	 */
	public void handlePressedZoomIn(){
        if (!userCameraMovementLocked)
        {
        	updatedPan();
            // Zoom in (×1.1) and zoom out (×0.9) are not inverses. Doing one then the other leaves
            // the scale at 0.99 of what it was.
            setScale(scale * 1.1f);
            calcViewTransform();
            repaint();
        }
	}


	public void handlePressedZoomOut(){
        if (!userCameraMovementLocked)
        {
        	updatedPan();
            setScale(scale * 0.9f);
            calcViewTransform();
            repaint();
        }
	}
	
	/**
	 * Adds the screen delta since the last recorded drag point to the pan vector, then records the
	 * current point. Example: previous (100,40) and dragged (110,50) add (10,10). Calling it again
	 * with no new drag adds zero. panX and panY end up holding only this delta.
	 */
	private void updatedPan() {
        double screenDragX;
        double screenDragY;
        screenDragX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
        screenDragY = mouseDraggedPoint.y - mousePreviousDragPoint.y;
        panX = (float) screenDragX;
        panY = (float) screenDragY;
        setPanVector(panVector.x + panX, panVector.y + panY);

        mousePreviousDragPoint.x = mouseDraggedPoint.x;
        mousePreviousDragPoint.y = mouseDraggedPoint.y;
	}
	
	
	/**
	 * An elevation is added only when something is selected. Detail stamping, the tool and the
	 * side are reset whatever happens; -2 is the side's starting value.
	 */
	private void handlePressedElevation(){
		if(solution.getSelectedEntities().size() > 0){
			getCommandModule().executeAddElevationCommand(ice2dPanel.mainPanel, elevationSide, mousePressedWorld);
			// Unselect the currently selected entity.
	        stampableSolution.unSelectAll();
		}
		
		stampingDetail = false;

        resetTool();
        elevationSide = -2;
        
        if (elevation != null){
        	elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        }
	}
	
	/**
	 * The pressed point is added twice. The second copy is the one that later drags and releases
	 * move through setPoint(1).
	 */
	private void handlePressedPLine(){
		if (polyILine != null){
			polyILine.addPoint(mousePressedWorld);
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			polyILine.addPoint(mousePressedWorld);
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			setTool(NEXT_PLINE);
		}
	}

	/** The pressed point for an angular dimension has been pressed/set. Add other needed points.*/
	private void handlePressedAngle(){
		if (polyILine != null) {
			int oldTool = getTool();
			if(oldTool == NEW_ANGLE || oldTool == SECOND_POINT_ANGLE){
    			polyILine.addPoint(mousePressedWorld);
    			polyILine.addPoint(mousePressedWorld);

    			if (oldTool == NEW_ANGLE) {
    				setTool(FIRST_POINT_ANGLE);
    			} else if (oldTool == SECOND_POINT_ANGLE) {
    				setTool(THIRD_POINT_ANGLE);
    			}
			}
			
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);

		}
	}
	
    private void handlePressedEndPLine(){
    	polyILine.setPoint(1, cursorWorld);
    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }
    

	private void handleDraggedPLine() {
		polyILine.setPoint(1, mouseDraggedWorld);
		polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }



	private void handleDraggedPointAngle() {
		if (polyILine != null) {
			int oldTool  = getTool();
			if(oldTool == FIRST_POINT_ANGLE || oldTool == THIRD_POINT_ANGLE){
	    		if (oldTool == FIRST_POINT_ANGLE) {
	    			polyILine.setPoint(1, mouseDraggedWorld);
	    		}else if (oldTool == THIRD_POINT_ANGLE) {
	    			polyILine.setPoint(3, mouseDraggedWorld);
	    		}
			}
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
		}
	}


    /** The user has released the mouse button while drawing a poly line ...*/
	private void handleReleasedPLine(MouseEvent e) {
		if (polyILine != null) {
			if (getTool() == NEXT_PLINE) {
				/* Released on the pressed point: no second point yet. */
			    if (MathUtilities.isSamePoint(mouseReleasedWorld, mousePressedWorld, 5.0f)) {
			    	setTool(END_PLINE);
			    } else {
			    	polyILine.setPoint(1, mouseReleasedWorld);
			    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    	polyILine.addPoint(mousePressedWorld);
			    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    	setTool(LAST_PLINE);
			    }
		    } else if (getTool() == LAST_PLINE) {
		        // draw an arc ...
		    	if (polyILine instanceof ArcEntity) {
		    		// Holding Shift on release makes the arc draw negative; otherwise it draws
		    		// positive.
		    		if (e.isShiftDown())((ArcEntity) polyILine).setDrawPositive(false);
		    		else ((ArcEntity) polyILine).setDrawPositive(true);
		    	}
		    	// The third point follows the cursor, not the release point.
		    	polyILine.setPoint(2, cursorWorld);
		    }else if(getTool() == END_PLINE){
			    polyILine.setPoint(1, mouseReleasedWorld);
			    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    polyILine.addPoint(mouseReleasedWorld);
			    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    setTool(LAST_PLINE);
		    }
		}
	}


	/**
	 * The user has released the mouse button while drawing an angular section of a poly line.
	 * @param e - The source mouse event.
	 */
	private void handleReleasedAngle(MouseEvent e) {
	
		if (polyILine != null) {
			int oldTool = getTool();
		    if (oldTool == FIRST_POINT_ANGLE || oldTool == THIRD_POINT_ANGLE) { 
		        if (oldTool == FIRST_POINT_ANGLE) { 
		            // A release within 5 units of point 0 leaves tool 35 active, so the first leg
		            // is never zero length.
		            if (!MathUtilities.isSamePoint(mouseReleasedWorld, polyILine.getPoint(0), 5.0f)) {
		            	polyILine.setPoint(1, mouseReleasedWorld); 
		            	setTool(SECOND_POINT_ANGLE); 
		            }
		        } else if (oldTool == THIRD_POINT_ANGLE) { 
		            if (MathUtilities.isSamePoint(mouseReleasedWorld, polyILine.getPoint(2), 5.0f)) {
                    } else {
                        // Runs only when exactly four points exist. After this step there are five
                        // points, or six if a swapped point is returned.
                        if (polyILine.getPointCount() == 4) {
                            polyILine.setPoint(3, mouseReleasedWorld);

                            // make sure the start and end points will give an acute angle, if not
                            // switch''em
                            Point3f p3 =
                                MathUtilities.arrangePointsForAngularDimensions(
                                    polyILine.getPoint(0), polyILine.getPoint(1),
                                    polyILine.getPoint(2), polyILine.getPoint(3));

                            if (p3 != null) {
                                polyILine.addPoint(p3);
                            }

                            polyILine.addPoint(mouseReleasedWorld);
                            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
		            		setTool(FORTH_POINT_ANGLE);
                            // Computed but never read.
                            int index = 1 * polyILine.getPointCount();
                        }
                    }
		        }
		    } else if (oldTool == FORTH_POINT_ANGLE) {
		        // With six points, move the last point into place and drop the extra one.
		        if (polyILine.getPointCount() == 6) {
		            // With six points, point 5 is copied over point 4 and the last point is
		            // removed, which leaves five.
		            polyILine.setPoint(4, polyILine.getPoint(5));
		            polyILine.getPLine().removeLastPoint();
		        }
	            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		} else if (oldTool == LAST_PLINE) {
    			if (polyILine instanceof ArcEntity) {
    				if (e.isShiftDown()) ((ArcEntity) polyILine).setDrawPositive(false);
    				else ((ArcEntity) polyILine).setDrawPositive(true);
    			}
    			polyILine.setPoint(2, cursorWorld);
    		} else if(oldTool == END_PLINE){
    		    polyILine.setPoint(1, mouseReleasedWorld);
    		    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		    polyILine.addPoint(mouseReleasedWorld);
    		    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		    setTool(LAST_PLINE);
    		}
		}
	}


	/** Start the measure Tool ..*/
	private void handlePressedMeasureTool(){
		// Reuses any existing iLine. Snap is recomputed after each point is set, so both ends
		// snap.
		if(iLine == null)
    		iLine = new ILine(true);
		iLine.setMeasureTool(true);
    	iLine.setStartPoint(mousePressedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
    	iLine.setEndPoint(mousePressedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
	}

	
	/** Draw the Measure Tool */
	private void handleDraggedMeasureTool(){
    	iLine.setEndPoint(mouseDraggedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
	}
	
	
	/** Show the distance when the mouse button is released.*/
	private void handleReleasedMeasureTool(){
    	iLine.setEndPoint(mouseReleasedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());

        // The distance shows only in confirm state. The measure line is always cleared afterwards.
        if (IceBoxMainPanel.confirmState)
        {
            IceOptionPane.showMessageDialog(this, "Distance is: " +
                MeasurementUtility.parseUnitToString(
                    iLine.getLength()), "Distance",
                JOptionPane.INFORMATION_MESSAGE);
        }
    	
    	iLine.setMeasureTool(false);
        iLine = null;
	}


	/**
	 * Starts a drag for whatever is beneath the pressed mouse point, or a box
	 * select when nothing is there.
	 */
	private void handleDragSelect() {
	    if (!canceled && mouseOverEntity == null) {
	        handleBoxSelect();
	    }

	    // Make certain that there is a minimum distance needed for a drag to happen.
	    if (!canceled && mousePressedWorld.distance(mouseDraggedWorld) > rate && mouseOverEntity != null) {
	        // Set the tools
	        if (mouseOverEntity instanceof DimensionEntity) {
	        	dimensionEntity = (DimensionEntity) mouseOverEntity;
	            polyLine = dimensionEntity.getPLine();
	        	
	            if (beingDragged) {
	                if (dimensionEntity.startContains(mousePressedWorld)) {
	                    // beginDragStartEndPoint runs only when switching into tool 26 or 27, not
	                    // again on every drag event that stays in that tool.
	                    if(getTool() != MODIFY_POLYLINE_START_POINT)
	                        dimensionEntity.beginDragStartEndPoint();
	                    setTool(MODIFY_POLYLINE_START_POINT);
	                } else if (dimensionEntity.endContains(mousePressedWorld)) {
	                    if(getTool() != MODIFY_POLYLINE_END_POINT)
	                        dimensionEntity.beginDragStartEndPoint();
	                    setTool(MODIFY_POLYLINE_END_POINT); // Dragging end point
	                } else if (dimensionEntity.cornerContains(mousePressedWorld)) {
	                    setTool(MODIFY_POLYLINE_CORNER);    // Dragging middle
	                } else {
	                    setTool(PSEUDOMOVE);
	                    pseudoMoveStarted = true;
	                }
	            } else {
	                // Without an active drag, tool 0 is set.
	                setTool(SELECT);
	            }
	        } else if (mouseOverEntity instanceof BasicTile) {
	            // A drag on a tile moves its elevation. The tile is deselected and the elevation
	            // selected in its place.
	            elevation = ((BasicTile) mouseOverEntity).getElevation();
	             if (elevation != null) {
            		 mouseOverEntity.setSelected(false);
            		 elevation.setSelected(true, solution);
            		 setTool(PSEUDOMOVE);
            		 pseudoMoveStarted = true;
	             }
			} else if (!(mouseOverEntity instanceof GenericFramelessPanel) && mouseOverEntity instanceof GenericPanel) {
				// Allow a move on the elevation portion of the panel.
				elevation = ((GenericPanel) mouseOverEntity).getElevation();
				if (elevation != null) {
						elevation.setSelected(true, solution);
						setTool(PSEUDOMOVE);
						pseudoMoveStarted = true;
				}
			} else if (mouseOverEntity instanceof ElevationEntity) {
				elevation = (ElevationEntity) mouseOverEntity;
					setTool(PSEUDOMOVE);
					// Seeds the previous drag point, so the first move delta is measured from the
					// press.
					mousePreviousDragWorld.set(mousePressedWorld);
					pseudoMoveStarted = true;
			} else {
	            if (mouseOverEntity instanceof EntityObject) {
	                iLineEntity = ((EntityObject) mouseOverEntity).getILineToResize(mousePressedWorld);
	            } else {
	                iLineEntity = null;
	            }

	            if (iLineEntity != null) {
	                iLine = iLineEntity.getILine();
	                iLine.setOldRotation();

	                if (beingDragged) {
	                    if (iLine.isDragStartPoint(mousePressedWorld)) {
	                        // Dragging the start point.
	                        AbstractSubWall.setResizeAction(false);
	                        setTool(MODIFY_ILINE_START_POINT);
	                        iLine.setActiveLine(ILine.AID_C);
	                        iLine.setFromILinePaintable(); // Sets the ILine defining data from the iLinePaintable data.
	                        // The start coordinates are copied into the old point one by one, so
	                        // it keeps a snapshot as the start later moves.
	                        iLine.getOldPoint().x = iLine.getStartPoint().x;
	                        iLine.getOldPoint().y = iLine.getStartPoint().y;
	                        iLine.getOldPoint().z = iLine.getStartPoint().z;
	                    } else if (iLine.isDragEndPoint(mousePressedWorld)) {
	                        // Dragging the end point.
	                        AbstractSubWall.setResizeAction(true);
	                        setTool(MODIFY_ILINE_END_POINT);
	                        iLine.setActiveLine(ILine.AID_C);
	                        iLine.setFromILinePaintable(); // Sets the ILine defining data from the iLinePaintable data.
	                        iLine.getOldPoint().x = iLine.getEndPoint().x;
	                        iLine.getOldPoint().y = iLine.getEndPoint().y;
	                        iLine.getOldPoint().z = iLine.getEndPoint().z;
	                    } else {
	                        setTool(PSEUDOMOVE);
	                        // A press on the body rather than an end moves the selection, so the
	                        // line reference is dropped and no resize takes place.
	                        iLine = null;
	                        mousePreviousDragWorld.set(mousePressedWorld);
	                        pseudoMoveStarted = true;
	                    }
	                } else {
	                    setTool(SELECT);
	                }
	            } else {
	            	// Move the whole selection group.
	                setTool(PSEUDOMOVE);
	                mousePreviousDragWorld.set(mousePressedWorld);
	
	                pseudoMoveStarted = true;
	            }
	        }
	    }
	}

    /**
     * Used to create a rectangular selection box by setting this boolean to True.
     */
    public void handleBoxSelect() {
        // setFrameFromDiagonal orders the corners, so a drag in any direction gives a non-negative
        // width and height. Both the pressed and dragged world points must be set before this is
        // called.
        boxSelection = true;
        worldBoxSelectRect.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x, mouseDraggedWorld.y);
        screenBoxSelectRect.setFrameFromDiagonal(mousePressedPoint.x, mousePressedPoint.y, mouseDraggedPoint.x, mouseDraggedPoint.y);
    }
    
    /**
     * Selects all the entities in the Solution. After selection, enables and
     * disables the appropriate actions.
     */
    public void handleSelectAll() {
        getCommandModule().executeSelectCommand(solution, 2);
        IEExpertUtilities.setActionsEnable(
                ice2dPanel.mainPanel, solution, 
                IEExpertUtilities.getPasteSolution() != null);
        repaint();
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleSelectAll");
        }
    }
    
    /**
     * Selects every entity in selectAllEntities that has a provisory selection
     * aspect, and updates the actions if at least one entity was selected.
     */
    private void handleSelectionAction() {
        boolean anySelected = false;
        // Every element must be an IceEntity or this cast fails. Entities without a provisory
        // selection aspect are skipped.
        for (IceEntity entity : (Vector<IceEntity>)selectAllEntities) {
            IceSelectionProvisoryAspect aspect = entity.findAspect(IceSelectionProvisoryAspect.class);
            if (aspect != null) {
                anySelected = true;
                aspect.setSelected(true);
                SelectionAspectUtilities.checkAddedEntitySelection(entity);
            }
        }
        // The actions are refreshed only when something was selected.
        if (anySelected) {
            IEExpertUtilities.setActionsEnable(
                    ice2dPanel.mainPanel, solution, 
                    IEExpertUtilities.getPasteSolution() != null);
        }
    }
    
    @Deprecated
    public void handleSelectAllWalls() {
        // The list is static and shared by all instances, and it is refilled from scratch on each
        // call.
        selectAllEntities.clear();
        for (IceEntity entity : NodeAspectUtilities.getFilteredChildren(getSolution(), abstractWallSetFilter, Integer.MAX_VALUE)) {
            selectAllEntities.add(entity);
        }
        handleSelectionAction();
        repaint();
    }
    
    private void handleMouseOverCursorChange() {
        if ((mouseOverEntity != null) && (mouseOverEntity instanceof ILinePaintable)) {
            ILinePaintable mouseOverEntity = (ILinePaintable) this.mouseOverEntity;
            iLineStartSelectionCube = mouseOverEntity.getStartSelectionCube();
            iLineEndSelectionCube = mouseOverEntity.getEndSelectionCube();
            
            if (mouseOverEntity instanceof LineEntity) {
                LineEntity lineEntity = (LineEntity) mouseOverEntity;
                if (lineEntity.startContains(cursorWorld) || lineEntity.endContains(cursorWorld)) {
                    setCursor(cursorPrecise);
                }
            }
            
            if ((iLineStartSelectionCube != null) || (iLineEndSelectionCube != null)) {
                // The cursor is moved into the entity's local space by the inverse of its world
                // matrix. Its z is then zeroed, so the grip cubes are tested on x and y only.
                Point3f cursorLocal = new Point3f(cursorWorld);
                // This cast assumes every ILinePaintable with a grip cube is also a
                // TransformableEntity.
                Matrix4f inverseWorld = new Matrix4f(((TransformableEntity) mouseOverEntity).getEntWorldSpaceMatrix());
                inverseWorld.invert();
                inverseWorld.transform(cursorLocal);
                cursorLocal.z = 0;
                
                if (((iLineStartSelectionCube != null) && iLineStartSelectionCube.intersect(cursorLocal)) || 
                                ((iLineEndSelectionCube != null) && iLineEndSelectionCube.intersect(cursorLocal))) {
                    // Tool 6 keeps its own cursor while over a grip.
                    if (getTool() != ILINE) {
                        IceCursorOverrideAspect aspect = ((IceEntity) mouseOverEntity).findAspect(IceCursorOverrideAspect.class);
                        if (aspect != null) {
                            setCursor(aspect.getCursor());
                        } else {
                            setCursor(cursorPrecise);
                        }
                    }
                    
                     if (mouseOverEntity.get2DILineNode() != null) {
                        // Both grip flags are cleared first, and then at most one is set. When the
                        // cursor lies in both cubes, the start grip wins.
                        mouseOverEntity.get2DILineNode().setStartGripMouseOver(false);
                        mouseOverEntity.get2DILineNode().setEndGripMouseOver(false);
                        if ((iLineStartSelectionCube != null) && iLineStartSelectionCube.intersect(cursorLocal)) {
                            mouseOverEntity.get2DILineNode().setStartGripMouseOver(true);
                        } else if ((iLineEndSelectionCube != null) && iLineEndSelectionCube.intersect(cursorLocal)) {
                            mouseOverEntity.get2DILineNode().setEndGripMouseOver(true);
                        }
                     }
                    
                }
            }
        } else if ((mouseOverEntity != null) && (mouseOverEntity instanceof DimensionEntity)) {
            DimensionEntity mouseOverEntity = (DimensionEntity) this.mouseOverEntity;
            if (mouseOverEntity.cornerContains(cursorWorld)
                    || mouseOverEntity.startContains(cursorWorld)
                    || mouseOverEntity.endContains(cursorWorld)) {
                setCursor(cursorPrecise);
            }
        }        
    }
    
    /**
     * Calculates the pan deltas based on mouse dragged and mouse previous events
     * and then translates solution according to these values. Then calls
     * calcViewTransform() method to update the transfoms and repaint the view.
     * 
     * Finally, it loads the values of the mouseDragged Point parameters to the
     * values of the mousePrevious Point parameters.
     */
    private void handlePressedPan() {
        if (!userCameraMovementLocked) {
            // panX and panY hold only the change since the last drag event, not an absolute
            // offset. For example, a previous x of 100 and a dragged x of 112 add 12 to
            // panVector.x.
            panX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
            panY = mouseDraggedPoint.y - mousePreviousDragPoint.y;
            setPanVector(panVector.x + panX, panVector.y + panY);
            calcViewTransform();
            repaint();
            // The previous point is moved up only after the pan is applied, so the next event
            // measures from here. While the camera is locked it is not updated.
            mousePreviousDragPoint.x = mouseDraggedPoint.x;
            mousePreviousDragPoint.y = mouseDraggedPoint.y;
        }
    }
    
    private void setPanVector(double x, double y) {
        panVector.set(x, y, 0);
    }
    
    public void lockUserCameraMovement() {
        userCameraMovementLocked = true;
    }
    
    public void unlockUserCameraMovement() {
        userCameraMovementLocked = false;
    }
    
    /**
     * If not canceled, checks to see if the recangle has been created and then 
     * selects the elements this rectangle contains. Else the canceled flag is
     * reset.
     * 
     * @param event 
     */
    private void handleBoxReleasedSelect(MouseEvent event) {
        // A release that follows a cancel is consumed here and clears the flag, so the next box
        // drag works again.
        if (!canceled) {
            
            // Only a release with no movement at all is ignored. A drag along one axis still
            // picks, because either side being non-zero is enough.
            if ((worldBoxSelectRect.getWidth() > 0) || (worldBoxSelectRect.getHeight() > 0)) {
                
                // The z range spans every float, so the pick keeps every height and only x and y
                // decide what is inside the box.
                Point3f minCorner = new Point3f((float) worldBoxSelectRect.getX(), (float) worldBoxSelectRect.getY(), -Float.MAX_VALUE);
                Point3f maxCorner = new Point3f((float) worldBoxSelectRect.getX() + (float) worldBoxSelectRect.getWidth(), (float) worldBoxSelectRect.getY() + (float) worldBoxSelectRect.getHeight(), Float.MAX_VALUE);
                
                if (getTool() == CUSTOM_COMMAND) { // this tool passes the box to listeners instead of selecting
                    Rectangle2D frame = new Rectangle2D.Float();
                    frame.setFrameFromDiagonal(minCorner.x, minCorner.y, maxCorner.x, maxCorner.y);
                    fireBoxSelectReleaseEvents(event, frame);
                } else {
                    getCommandModule().executePickCommand(solution, minCorner, maxCorner);
                    getCommandModule().executeSelectCommand(solution, 5, event.isControlDown(), event.isShiftDown(), event.isAltDown());
                }
            }
            boxSelection = false;
            
        } else {
            
            canceled = false;
        }
    }
    
    /**
     * Calculates the rotation deltas using the mouse dragged and mouse previous
     * points and adds them to the view rotation. Finally, calls
     * calcViewTransform() and repaints viewport.
     */
    private void handleViewRotate() {
        viewRotated = false; 
        // Each pixel of horizontal or vertical drag turns the view by 0.0033 * PI radians. A
        // 100-pixel drag gives 0.33 * PI, about 1.04 radians or 59 degrees.
        rotZ = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.x, 0, mouseDraggedPoint.x, 0) * 0.0033f);
        rotX = (float) Math.PI * (MathUtilities.calculateLength(mousePreviousDragPoint.y, 0, mouseDraggedPoint.y, 0) * 0.0033f);
        
        // The length is always positive, so the sign comes from the drag direction: moving right
        // or down gives a negative angle.
        if (mousePreviousDragPoint.x < mouseDraggedPoint.x) {
            rotZ = -rotZ;
        }
        if (mousePreviousDragPoint.y < mouseDraggedPoint.y) {
            rotX = -rotX;
        }
    
        rotateVector.set(rotateVector.x + rotX, 0, rotateVector.z + rotZ);
        // viewRotated follows the total accumulated rotation, not this step. It is false only when
        // the view is back at exactly zero.
        if (!rotateVector.equals(new Vector3d(0, 0, 0))) {
            viewRotated = true;
        }
        calcViewTransform();
        repaint();
    }
    
    /**
     * Cancels the current 2D and 3D operations; unselectAll tells whether
     * the selection is cleared as well.
     */
    public void handleCancel(boolean unselectAll) {
        
        // cancel2D only hands its work to the event queue. cancel2DRunnable sets canceled to true,
        // and it may run after the reset below.
        cancel2D(unselectAll);
        cancel3D();
        canceled = false;
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleCancel");
        }
    }
    
    public void handleCancel() {
        handleCancel(true);
    }
    
    /**
     * Switches the sides of the current ILine.
     */
    public void handleFlip() {
        getCommandModule().executeSwitchSidesCommand(
                this.getIce2dPanel().getMainPanel().getCommandIteractor(), iLine);
        if (UserActionManager.shouldRecord()) {
            UserActionManager.record("render2D", "handleFlip");
        }
    }
    
    public void handlePreviewSwitch() {
        iLineSegmentPreview = !iLineSegmentPreview;
    }
    
    private void cancel3D() {
        Render3D render3d = Render3D.getRender3d(solution);
        if (render3d != null) {
            render3d.cancel3D();
        }
    }
    
    public void destroyPreviews() {
        // Each preview is destroyed before the list is cleared, so none are kept after this call.
        for (Preview preview : previews) {
            preview.destroy();
        }
        previews.clear();
    }
    
    public void addPreview(Preview preview) {
        previews.add(preview);
    }
    
    /**
     * This returns a new list and does not add anything to previews.
     */
    public ArrayList<Preview> collectPreviews(Solution solution) {
        ArrayList<Preview> list = new ArrayList<Preview>();
        solution.collectPreviews(list, this, getIce2dPanel().getMainPanel().getRender3D());
        return list;
    }
    
    public void cancel2D(final boolean unselectAll) {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("cancel2D") {

            @Override
            public void executeTask() {
                cancel2DRunnable(unselectAll);
            }
        });
    }
    
    private void cancel2DRunnable(boolean unselectAll) {
        if (stampAssistant != null) {
            // handleCancelPath runs only when the assistant reports it should not cancel.
            // handleCancel runs in both cases, and then the assistant is dropped.
            if (!stampAssistant.shouldCancel()) {
                stampAssistant.handleCancelPath();
            }
        	stampAssistant.handleCancel();
        }
        stampAssistant = null;
        
        // Tool 39 keeps its state; only the canceled events are fired.
        if (getTool() != CUSTOM_COMMAND) {
            destroyPreviews();
            
            if (getTool() == CONTROLLER_EDIT && activeController != null) {
                activeController.cancelAction();
            } 
            
            IEExpertUtilities.setSolutionSnapHide(solution);
            resetStampableSolution();
            resetSnappableSolution();
            
            // The line's start and end points are copied back from its entity before iLine is
            // cleared, which undoes any preview edits made during the drag.
            if (iLine != null) {
                iLine.setStartGrip(false);
                iLine.clearFlipFlag();
                if (iLineEntity != null) {
                    iLine.setStartPoint(iLineEntity.getStartPoint3f());
                    iLine.setEndPoint(iLineEntity.getEndPoint3f());
                }
            }
            iLine = null;
            removeInteractiveIntent();
            if (previewMoveableList != null) {
                for (MoveableInterface mi : previewMoveableList) {
                    mi.cancelMove();
                }
                previewMoveableList.clear();
            }
            iSquare = null;
            canceled = true;
            mouseOverEntity = null;
            polyILine = null;
            resetNodesMatrices();
            clearTransforms(solution2DNode);
            setCursor();
            resetTool();
            WrapperManager.getIcePaletteWrapper().handleCancel(this);
            if (unselectAll) {
                getCommandModule().executeSelectCommand(solution, 3);
            }
            IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel, solution, IEExpertUtilities.getPasteSolution() != null);
            repaint();
        }
        // This runs for every tool, including 39, and always after any teardown above.
        fireCanceledEvents();
    }
    
    public void clearTransforms(Ice2DRootNode node) {
        // The read lock is held for the whole breadth-first walk. Every Ice2DNode in the tree gets
        // its pseudo matrices reset.
        node.lockReadLock();
        Enumeration enumeration = node.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (o instanceof Ice2DNode) {
                ((Ice2DNode) o).resetPseudoMatrices();
            }
        }
        node.unlockReadLock();
    }
    
    /**
     * Creates the elevation of the first selected entity that draws a single
     * elevation, on the side given by the clicked point.
     * 
     * @param point Point clicked
     */
    private void handleReleasedElevationTool(Point3f point) {
        for (ElevationPaintable paintable : solution.getSelectedEntitiesByClass(ElevationPaintable.class, true)) {
            // Only the first selected entity that draws a single elevation is used. The side is
            // stored before createElevation is called, and the rest are skipped.
            if (paintable.shouldDrawSingleElevation()) {
                this.elevationSide = paintable.getElevationSide(point);
                createElevation((EntityObject) paintable);
                return;
            }
        }
    }   
    
    /**
     * Adds a plan detail at the clicked point when entities are selected, then
     * resets the plan detail tool.
     * 
     * @param point the point clicked to create plan detail
     */
    private void handleReleasedDetailPlanTool(Point3f point) {
        
        if (solution.getSelectedEntities().size() > 0) {
            getCommandModule().executeAddPlanDetailCommand(this.ice2dPanel.mainPanel, point, planDetailScale, detailConstructor);
            stampableSolution.unSelectAll();
        }
        
        // The stamping flag, the tool and the scale are reset whether or not a detail was added.
        stampingDetail = false;
        resetTool();
        planDetailScale = 1.0f;
    }
    
    public void handlePressedDetailPlanTool(PlanDetailConstructor constructor) {
        EntityObject validEntityForDetailPlan = constructor.getValidEntityForDetailPlan(solution);
        if (validEntityForDetailPlan != null) {
            createDetailPlan(validEntityForDetailPlan, constructor);
        }
    }
    
    public void resetPreviewWireEntity() {
        this.previewWireEntity = null;
    }
    
    public void handlePressedWireTool() {
        CommandModule commandModule;
        commandModule = CommandModule.getInstance(solution);
        if (commandModule != null) {
            commandModule.executeHandleWireToolCommand(solution);
        }
    }
    
    public void setupPseudoRotateMatrix(Point3f pivot, 
            Point3f clickPointRotationVector, 
            Point3f mouseDraggedPoint, Point3f releasingPoint) {
        
        // The angle is measured from the one recorded when the rotate started, so rotation is the
        // turn made since the press.
        rotation = MathUtilities.calculateRotation(pivot, clickPointRotationVector) - rotateToolInitialRotation;
        nodePseudoRotateVector = new Vector3f(0.0f, 0.0f, rotation);
  
        this.rotateToolShape.setLine(
                mouseDraggedPoint.x, mouseDraggedPoint.y, 
                releasingPoint.x, releasingPoint.y); 
        
        float cosine = (float) Math.cos(rotation);
        float sine = (float) Math.sin(rotation);
        // This is a rotation about z by rotation radians. For example, at PI / 2 the cosine is 0
        // and the sine is 1, so the local x axis maps onto y.
        Matrix3f rotationMatrix = new Matrix3f(cosine, -sine, 0.0f, 
                sine, cosine, 0.0f,
                0.0f, 0.0f, 1.0f);
        pseudoRotateTransform = new Transform3D();
        pseudoRotateTransform.setRotation(rotationMatrix);           
        nodePseudoRotateMatrix = new Matrix4f();
        pseudoRotateTransform.get(nodePseudoRotateMatrix);
    }
    
    public void setPseudoRotateMatrix(Point3f pivot) {
        turnRotateOffOnRelease = true;
        Vector unrotatable = new Vector();
        for (Selectable sel : solution.getSelectedEntities()) {
            // Entities that cannot rotate are deselected and collected. They are removed from the
            // selection only after the loop, so the list being iterated is not changed.
            if (!sel.canBeRotated()) {
                sel.setSelected(false, solution);
                unrotatable.add(sel);
                continue;
            }
            if (sel instanceof TransformableEntity) {
                TransformableEntity te = (TransformableEntity) sel;
                Point3f oldPoint = te.getBasePointWorldSpace();
                IceGVTObject part = te.getIceGVTObject();
                // For catalog parts with an insertion point, the insertion point is the one swung
                // around the pivot instead of the base point.
                if (part != null && part.isCatalogGVT()) {
                    Point3f ip = te.getInsertionPoint();
                    if (ip != null) {
                        oldPoint = te.convertPointToWorldSpace(ip);
                    }
                }
                
                // The point keeps its distance from the pivot, and its angle is advanced by
                // rotation. For example, a point 10 from the pivot stays 10 from it on the new
                // angle.
                float oldRadius = MathUtilities.calculate2DLength(oldPoint, pivot);
                float newRadian = MathUtilities.calculateRotation(pivot, oldPoint) + rotation;
                Point3f newPoint = MathUtilities.calculateNextPoint(newRadian, oldRadius, pivot);

                pseudoTranslateTransform = new Transform3D();
                nodePseudoMoveVector = new Vector3f(newPoint.x - oldPoint.x, newPoint.y - oldPoint.y, newPoint.z);
                pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
                nodePseudoMoveMatrix = new Matrix4f();
                pseudoTranslateTransform.get(nodePseudoMoveMatrix);
                te.applyPseudoRotateMatrices(nodePseudoMoveMatrix, nodePseudoMoveVector, nodePseudoRotateMatrix, nodePseudoRotateVector, rotation, pivot);
                // The release turns the rotate off only if no transformable entity took the pseudo
                // rotation.
                turnRotateOffOnRelease = false;
            }
        }
        if (unrotatable.size() > 0) {
            solution.getSelectedEntities().removeAll(unrotatable);
        }
    }

	/**
	 * Goal is to show where the objects will go
	 */
	public void setPseudoTransformMatrix(){
		// The loop below deselects intersections, so it walks a copy of the selection rather than
		// the live collection.
		Vector selectedEntities = new Vector(solution.getSelectedEntities());
		// Check if multiple intersections are selected - so they don't get tangled by switch below
		boolean intersectionSelected = solution.hasMultipleIntersectionSelected();

		for (Object obj : selectedEntities) {
			// check if it is Generic Tile
			if (obj instanceof GenericTile || obj instanceof TileInterface) {
				// Tiles are not pseudo-moved here
			} else {
				// The exclusions keep intersections, connectors, segments and geometric entities
				// out of the generic pseudo-matrix path; geometric entities fall through to their
				// own branch below, which moves only their 2D node.
				if (obj instanceof TransformableEntity && !(obj instanceof AbstractIntersection)
						&& !(obj instanceof BasicIntersection)
						&& !(obj instanceof GeometricEntity) && !(obj instanceof GenericConnector) && !(obj instanceof GenericSegment)) {
					TransformableEntity entity = (TransformableEntity) obj;
					entity.applyPseudoMatrices(nodePseudoMoveMatrix, nodePseudoMoveVector);
				} else if (obj instanceof TextEntity) {
					TextEntity textEntity = (TextEntity) obj;
					Ice2DLWTextNode textNode = textEntity.getIce2DLWTextNode();
					if (textNode != null) {
						textNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
					}
				} else if (obj instanceof GeometricEntity) {
					GeometricEntity geoemtricEntity = (GeometricEntity) obj;
					Ice2DLWShapeNode shapeNode = geoemtricEntity.getIce2DLWNode();
					if (shapeNode != null) {
						shapeNode.setPseudoTranslateMatrix(nodePseudoMoveMatrix);
					}
				} else if (!intersectionSelected && obj instanceof AbstractIntersection) {
					AbstractIntersection ai = (AbstractIntersection)obj;
					AbstractWallSet wallSet = ai.getPreciseSelectWallSet();
					if(wallSet != null){
						Point3f basePointWorldSpace = ai.getBasePointWorldSpace();
						// Points within 0.001 world units count as the same, so small float drift
						// still matches a wall set end.
						boolean isSamePoint = MathUtilities.isSamePoint(basePointWorldSpace ,wallSet.getStartPoint3f() , 0.001f);
						if(isSamePoint){
							iLineEntity = wallSet;
							iLine = iLineEntity.getILine();
							// The line's current rotation is recorded before the tool switches to
							// end dragging.
							iLine.setOldRotation();
							// intersection sits on the wall set's start point
							setTool(MODIFY_ILINE_START_POINT);
						}else{
							isSamePoint = MathUtilities.isSamePoint(basePointWorldSpace,wallSet.getEndPoint3f(), 0.001f);
							if(isSamePoint){
								iLineEntity = wallSet;
								iLine = iLineEntity.getILine();
								iLine.setOldRotation();
								// intersection sits on the wall set's end point
								setTool(MODIFY_ILINE_END_POINT);
							}
						}
						// The intersection is deselected whenever its wall set is found, even if
						// its base point matches neither end of that wall set.
						ai.setSelected(false,solution);
					}

				}
				// This check is separate from the chain above, so a snappable line also gets its
				// 2D nodes translated after any branch has handled it.
				if (obj instanceof SnappableILine) {
					((SnappableILine) obj).pseudoTranslate2DNodes(nodePseudoMoveMatrix, nodePseudoMoveVector);
				}
			}
		}
	}


	/**
	 * Creates the Screen Cache
	 */
	public void createCache() {
		int width = getWidth();
		int height = getHeight();

		// A BufferedImage cannot be created with a zero dimension, which happens before the panel
		// is first laid out, so the size is clamped to at least 1x1.
		if (width == 0) {
			width = 1;
		}
		if (height == 0) {
			height = 1;
		}

		screenCache = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);

		// The new cache has no content yet, so it is marked invalid and must be redrawn before
		// use.
		screenCacheInvalid = true;
	}

	/**
	 *  When i resize, the buffered Image has to be readjusted.
	 */
	public void componentResized(ComponentEvent componentEvent) {
		// Resize the buffer
		viewCubeRightBottomCornerScreen.set(getBounds().width,
				getBounds().height, 1000);

		// The volatile buffer and its graphics are only recreated at the new size when volatile
		// buffering is enabled.
		if (IceBoxApp.VOLATILE_IMAGE_BUFFER) {
			buffer = getGraphicsConfiguration().createCompatibleVolatileImage(
					getWidth(), getHeight());
			bufferGraphics = buffer.createGraphics();
		}


		createCache();
	}

	public void componentMoved(ComponentEvent componentEvent) {
	}

	public void componentShown(ComponentEvent componentEvent) {
	}

	public void componentHidden(ComponentEvent componentEvent) {
	}

	public void dataModelChanged(DataModelChangedEvent dataModelChangedEvent) {
		solution.draw2D(listenerId, solution2DNode);

		// update data model if needed
		if (treeFrame != null && treeFrame.isVisible()) {
			updateTree();
		}
		// handle any layer property open instances
		LayerControl layerControl = null;
		try {
			// The layer control is fetched while the 2D root node's write lock is held; the unlock
			// runs in finally so the lock is released even if the lookup throws.
			solution2DNode.lockWriteLock();
			layerControl = ice2dPanel.getMainPanel().getLayerControl();
		} finally {
			solution2DNode.unlockWriteLock();
		}
		if (layerControl != null && layerControl.isVisible()) {
			// The listener is detached while the layer control refreshes, so events raised by the
			// refresh are not delivered back to this panel, then reattached.
			layerControl.removeLayerPropertiesChangeEventListener(this);
			layerControl.updateDataModel();
			layerControl.addLayerPropertiesChangeEventListener(this);
		}
		ice2dPanel.getMainPanel().updateWarningAndQuestionButton();
		repaint();
	}

	public void showDataModel() {
		tree = new JTree();
		tree.setModel(new DefaultTreeModel(solution2DNode));
		rootList = new JList();

		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				TreePath treePath = tree.getPathForLocation(
						mouseEvent.getX(), mouseEvent.getY());
				if (treePath != null) {
					Object lastComponent = treePath.getLastPathComponent();
					if (lastComponent instanceof Ice2DGVTNode) {
						Ice2DGVTNode gvtNode = (Ice2DGVTNode) lastComponent;
						Vector infoStringVector = new Vector();
						Vector<IceGVTTextObject> iceGVTTextObjects = gvtNode.getTextObjects();
						for (IceGVTTextObject textObject : iceGVTTextObjects) {
							infoStringVector.addAll(textObject.getInfoStrings());
						}
						rootList.setListData(infoStringVector);
					} else if (lastComponent instanceof Ice2DRootNode) {
						solution2DNode.populateJList(rootList);
					}
				}
			}
		};

		tree.addMouseListener(mouseAdapter);
		solution2DNode.populateJList(rootList);

		treeFrame = new JFrame("Render2D Debug");
		JScrollPane treeScrollPane = new JScrollPane(tree);
		JScrollPane listScrollPane = new JScrollPane(rootList);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		treeFrame.setContentPane(splitPane);
		splitPane.add(treeScrollPane);
		splitPane.add(listScrollPane);
		// show debug pane
		treeFrame.setSize(800, 600);

		treeFrame.setVisible(true);
	}

	/**
	 * The tree and list exist only after showDataModel; dataModelChanged calls this only while the
	 * debug frame is visible.
	 */
	public void updateTree() {
		((DefaultTreeModel) tree.getModel()).setRoot(solution2DNode);
		solution2DNode.populateJList(rootList);
	}

	public void drawZoomRectangle(Graphics2D g2D) {
		if (zoomRectangleVisible) {
			// The zoom rectangle is kept in world coordinates and mapped through the view matrix
			// each time it is drawn.
			AffineTransform atx = new AffineTransform();
			MathUtilities.setAffineTransform(atx, viewMatrix);

			Stroke originalStroke = g2D.getStroke();
			// A dash of 2 units on and 3 off gives the dotted outline; the original stroke is
			// restored afterwards.
			float[] dash = {2, 3};
			BasicStroke dotted = new BasicStroke(1,
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash,
					1);
			g2D.setStroke(dotted);
			g2D.setColor(Color.BLACK);
			g2D.draw(atx.createTransformedShape(zoomRectangle));
			g2D.setStroke(originalStroke);
		}
	}

	public void showTreeDebug() {
		// A hidden debug frame is not reused; a new frame, tree and list replace it.
		if (treeFrame == null || !treeFrame.isVisible()) {
			showDataModel();
		}
	}

	public void drawCanvasDebug(Graphics2D g) {
		Color oldColor = g.getColor();

		// Draw Status in upper left corner of drawing canvas
		g.setColor(Color.GRAY);
		g.drawString("View Scale: " + scale, 10, 15);
		g.drawString("View Rotation X: " + rotateVector.x + " Z: " + rotateVector.z, 10, 30);
		g.drawString("View Pan X: " + panVector.x + " Y: " + panVector.y, 10, 45);
		g.drawString("Interpolation: " + currentRenderQuality.toString(), 10, 60);
		g.drawString("View Rotated: " + viewRotated, 10, 75);

		// Overlay version of the solution tree
		x = 0;
		y = 60;
		if (f1Down) {
			drawNodeTree(solution2DNode, g);
		} else if (f2Down) {
			drawNodeTree(stampable2DNode, g);
		} else if(f3Down){
			drawNodeTree(snappable2DNode, g);
		}

		if (cursorPoint != null) {
			g.drawString("MSpaceX: " + cursorPoint.x + " MSpaceY: " + cursorPoint.y, cursorPoint.x, cursorPoint.y + 15);
			g.drawString("WSpace: " + cursorWorld, cursorPoint.x, cursorPoint.y + 30);
			g.drawString("ViewTrans:" + viewTransform, cursorPoint.x, cursorPoint.y + 45);
			g.setColor(Color.RED);
			// The current tool id is used as an index, so every tool id must lie within
			// debugToolSignatures.
			g.drawString("Tool: " + debugToolSignatures[getTool()], cursorPoint.x, cursorPoint.y + 60);
			if (mouseOverEntity != null) {
				g.setColor(Color.RED);
				// Only EntityObject instances can be described here; any other selectable under
				// the mouse aborts the debug paint with this exception.
				if (!(mouseOverEntity instanceof EntityObject)) {
					throw new NonEntityObjectException();
				}
				g.drawString("MouseOverEnt: " + ((EntityObject) mouseOverEntity).getDescription(), cursorPoint.x, cursorPoint.y + 75);
				if (stampableSolution != null) {
					g.drawString("StampableSolution: " + stampableSolution + " WCenter: " + stampableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
				}
				if (snappableSolution != null) {
					// The snappable line moves down to +105 only when the stampable line already
					// took +90.
					if (stampableSolution != null) {
						g.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 105);
					} else {
						g.drawString("SnappableSolution: " + snappableSolution + " WCenter: " + snappableSolution.getBasePoint3f(), cursorPoint.x, cursorPoint.y + 90);
					}
				}
			}
		}

		if (debugCalcPoint != null) {
			g.setColor(Color.RED);
			Point3f transformedDebugCalcPoint = transformWorldToCanvas(debugCalcPoint);
			// A 4x4 pixel dot centred on the point, hence the 2 pixel offset.
			g.fillOval((int) transformedDebugCalcPoint.x - 2, (int) transformedDebugCalcPoint.y - 2, 4, 4);
		}

		g.setColor(oldColor);

	}

	public void drawPointDebug(Graphics2D g, String s, Point3f p, Color c) {
		Point3f p2 = transformWorldToCanvas(p);
		Color oldColor = g.getColor();
		g.setColor(c);
		// The crosshair arms extend 12 pixels each way, 24 pixels across.
		g.drawLine((int) p2.x, (int) p2.y - 12, (int) p2.x, (int) p2.y + 12);
		g.drawLine((int) p2.x - 12, (int) p2.y, (int) p2.x + 12, (int) p2.y);
		g.drawString(s, p2.x, p2.y);
		g.setColor(oldColor);
	}

	/**
	 * Aid-A debug tool:
	 *
	 * Draw an arrow
	 *
	 * @param g        Graphics 2D Object
	 * @param origin     Base Origin point in world units
	 * @param angle     Angle of vector
	 * @param length    Length of vector
	 */
	public void drawArrowDebug(Graphics2D g, Point3f origin, float angle, float length, Color c) {
		Color oldColor = g.getColor();
		Point3f backTemp = new Point3f(origin);
		Point3f frontTemp = MathUtilities.calculateNextPoint(angle, length, backTemp);

		// Angles are in radians; the barbs point back from the tip at 135 and 225 degrees, each a
		// third of the shaft, so a shaft of 30 world units has barbs of 10.
		Point3f tempLeft = MathUtilities.calculateNextPoint(angle + (float) (Math.toRadians(135)), (length / 3), frontTemp);
		Point3f tempRight = MathUtilities.calculateNextPoint(angle + (float) (Math.toRadians(225)), (length / 3), frontTemp);

		// All four points are built in world space first and only then mapped to the screen, so
		// length is in world units.
		viewTransform.transform(backTemp);
		viewTransform.transform(frontTemp);
		viewTransform.transform(tempLeft);
		viewTransform.transform(tempRight);

		g.setColor(c);
		g.drawLine((int) backTemp.x, (int) backTemp.y, (int) frontTemp.x, (int) frontTemp.y);
		g.drawLine((int) frontTemp.x, (int) frontTemp.y, (int) tempLeft.x, (int) tempLeft.y);
		g.drawLine((int) frontTemp.x, (int) frontTemp.y, (int) tempRight.x, (int) tempRight.y);

		g.setColor(oldColor);
	}

	private void drawNodeTree(Ice2DNode node, Graphics2D g) {
		if (node instanceof Ice2DPaintableNode) {
			y += 15;
			g.drawString("ice2DPaintableNode:" + ((Ice2DPaintableNode) node).getEntity().getClass() + " Moveable: " + (((Ice2DPaintableNode) node).isPseudoMoveable()),
					(x + 30), y);
		} else if (node instanceof Ice2DGVTNode) {
			y += 15;
			g.drawString("ice2DGVTNode:" + ((Ice2DPaintableNode) node).getEntity().getId(), (x + 30), y);
		} else if (node instanceof Ice2DRootNode) {
			y += 15;
			g.setColor(Color.RED);
			g.drawString("Ice2DRoot: " + node.layerId, x, y);
			g.setColor(Color.GRAY);
		} else {
			y += 15;
			g.setColor(Color.BLUE);
			g.drawString("Ice2DNode:" + node.layerId, x, y);
			g.setColor(Color.GRAY);
		}
		if (node.getChildVector().size() > 0) {
			x += 10;
			for (Iterator it = node.getChildren();
					it.hasNext();) {
				Ice2DNode childNode = (Ice2DNode) it.next();
				// A node listing itself as a child is skipped so the recursion cannot loop
				// forever.
				if (childNode != node) {
					drawNodeTree(childNode, g);
				}
			}
			// Undoes the indent added above so siblings line up after returning from a subtree.
			x -= 10;
		}
	}

	/**
	 * Draw Grid / Forces Y axis line to go over the x
	 */
	public void drawGrid(Graphics2D g) {

		// This must run first, since the loops below read the grid corners it prepares.
		setGridVariables();
		// Draw background grid
		if (scale > .02f) {
			g.setColor(Ice2DColorPallet.COLORD);
			minGridXWorld = gridTopLeft.x;
			maxGridXWorld = gridBottomRight.x;
			minGridYWorld = gridTopLeft.y;
			maxGridYWorld = gridBottomRight.y;

			gridXWorld = minGridXWorld;
			gridYWorld = minGridYWorld;

			// Draws count minus one vertical lines, stepping right from the left edge; with
			// gridSpace 48 and a count of 5 they fall at min, min+48, min+96 and min+144.
			for (gridLineCounter = 0; gridLineCounter < verticalGridLineCount - 1; gridLineCounter++) {
				///GridSpace is Grid spacing in world units
				//Vertical

				generalTransformer1.x = gridXWorld;
				generalTransformer1.y = minGridYWorld;
				generalTransformer2.x = gridXWorld;
				generalTransformer2.y = maxGridYWorld;
				generalTransformer3 = transformWorldToCanvas(generalTransformer1);
				generalTransformer4 = transformWorldToCanvas(generalTransformer2);
				gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
				g.draw(gridLine);
				gridXWorld += gridSpace;
			}
			//Horizontal
			for (int lineNum = 0; lineNum < horizontalGridLineCount - 1; lineNum++) {
				///Linenum is the line counter
				///GridSpace is Grid spacing in world units

				generalTransformer1.x = minGridXWorld;
				generalTransformer1.y = gridYWorld;
				generalTransformer2.x = maxGridXWorld;
				generalTransformer2.y = gridYWorld;
				generalTransformer3 = transformWorldToCanvas(generalTransformer1);
				generalTransformer4 = transformWorldToCanvas(generalTransformer2);
				gridLine.setLine(generalTransformer3.x, generalTransformer3.y, generalTransformer4.x, generalTransformer4.y);
				g.draw(gridLine);
				// World y steps downward from the top edge, so horizontal lines go top to bottom.
				gridYWorld -= gridSpace;
			}
			// Axes are drawn after the grid so they lie on top of it, and the Y axis after the X
			// axis so it covers it.
			g.setColor(Ice2DColorPallet.COLORB);
			//X Axis
			gridLine.setLine(canvasXAxisStart.x, canvasXAxisStart.y, canvasXAxisEnd.x, canvasXAxisEnd.y);
			g.draw(gridLine);
			g.drawString("X", canvasXAxisEnd.x, canvasXAxisEnd.y);

			//Y Axis
			gridLine.setLine(canvasYAxisStart.x, canvasYAxisStart.y, canvasYAxisEnd.x, canvasYAxisEnd.y);
			g.draw(gridLine);
			g.drawString("Y", canvasYAxisEnd.x, canvasYAxisEnd.y);
			//Z Axis
			Point3f tempZ1 = new Point3f();
			// The Z axis marker is 150 world units from the origin, drawn in red.
			Point3f tempZ2 = new Point3f(0, 0, 150);
			viewTransform.transform(tempZ1);
			viewTransform.transform(tempZ2);
			g.setColor(Color.RED);
			gridLine.setLine(tempZ1.x, tempZ1.y, tempZ2.x, tempZ2.y);
			g.draw(gridLine);
		}
	}

	/**
	 * Save the Temp Node Psuedomove information to
	 * a private Matrix once and leave (this way I
	 * don't need to keep repainting it back and forth)
	 */
	public void setupPseudoMoveMatrix() {
		// 		Get the pseudoTransform Matrix
		pseudoTranslateTransform = new Transform3D();
		// The pseudo-move offset is dragged minus pressed; pressed (10,20,0) and dragged (58,20,0)
		// give (48,0,0). Both points must already be set.
		Point3f pseudoWorld = MathUtilities.getPoint3fSubtract(mouseDraggedWorld, mousePressedWorld);
		nodePseudoMoveVector = new Vector3f(pseudoWorld.x, pseudoWorld.y, pseudoWorld.z);
		pseudoTranslateTransform.setTranslation(nodePseudoMoveVector);
		nodePseudoMoveMatrix = new Matrix4f();
		// The matrix holds only this translation, with no rotation or scale.
		pseudoTranslateTransform.get(nodePseudoMoveMatrix);
	}


	private void pseudoMoveStampableSolution() {
		// undo is turned off during the pseudo move
		boolean oldUndoValue = UndoManager.isUndoOn();
		// The previous undo state is restored afterwards rather than forcing undo on, so a caller
		// that had it off keeps it off.
		UndoManager.setUndoOn(false);
		pseudoMoveSystem.pseudoMoveForMouseMove(snapPreviewController);
		UndoManager.setUndoOn(oldUndoValue);
	}

	/**
	 * Cancels all pseudo actions on the selected transformable entities
	 */
	private void resetNodesMatrices() {
		Iterator selectedEntityIterator = solution.getSelectedEntityIterator();
		while (selectedEntityIterator.hasNext()) {
			Selectable selectable = (Selectable) selectedEntityIterator.next();
			// Only transformable entities carry pseudo actions; other selected items are skipped.
			if (selectable instanceof TransformableEntity) {
				((TransformableEntity) selectable).cancelAllPseudoActions();
			}
		}
	}

    // menu for setting dimensions from 3d model
    class  SetDimensionsFrom3DModel extends CommandIceAction {
        char fromDim;
        char toDim;
        boolean fromBP;
        boolean fireModelEvents;
        /**
         * The menu label is the target axis alone, so 'x' to 'y' shows as "y". Which x, y or z
         * entry it sits under gives the source axis.
         */
        SetDimensionsFrom3DModel(char fromTd, char toTd, boolean fromBasePointTd, boolean fireModelEvents) {
            super(toTd+"", null );
            fromDim = fromTd;
            toDim = toTd;
            fromBP = fromBasePointTd;
            this.fireModelEvents = fireModelEvents;
        }
        public boolean commandActionPerformed(AppView view){
            // Each use of this action fires model events when its flag says to. The "All" entries
            // below instead batch three calls.
            setDimensionsFrom3dModel( fromDim , toDim, fromBP,fireModelEvents);
            return true;
        }
    }

    /**
     * A transform may not have been created yet, so a null one is skipped. Only existing
     * transforms are reset to identity.
     */
    public void resetAllTransforms(){
		if (pseudoTranslateTransform !=null) pseudoTranslateTransform.setIdentity();
		if (pseudoRotateTransform!=null) pseudoRotateTransform.setIdentity();
	}

	public boolean isRepaintForLayers() {
		return repaintForLayers;
	}

	public Point getMouseDraggedScreen() {	return mouseDraggedScreen;}

	public void layerPropertiesChanged(LayerPropertiesEvent event) {
		repaintForLayers = true;
        repaint();
	}

  	/**
  	 * Layer visibility follows the static debug flag. If the named layer is absent, the call does
  	 * nothing.
  	 */
  	public void showNamedPoints()	{
        Ice2DNode layer = solution2DNode.getLayerNode("Named Points");
        if (layer !=null) layer.setVisible(IceBoxApp.NAMED_POINTS_DEBUG);
    }

    public void showBoxDebug()	{
        Ice2DNode layer = solution2DNode.getLayerNode("Box Debug");
        if (layer !=null) layer.setVisible(IceBoxApp.VERBOSE_BOXES);
    }

    /// ************************ //
	// ************************ //
	// *** POPUP STUFF *********** //
	// ************************ //
    public void doPopUpAction(MouseEvent e) {

        // Builds and shows the context menu at the mouse position. Items are appended in a fixed
        // order: the entity under the mouse, selection-driven items, global items, developer
        // items, demo items, and plugin items last. In demo mode the neuron action goes in before
        // any entity item.
        if (IceApp.demosAndShows) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().neuronAction.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }

        if (mouseOverEntity !=null){
            Component c = this;
            while (!(c instanceof IceBoxMainPanel)) c = c.getParent();
            mouseOverEntity.getPopup(entityPopup, ice2dPanel.mainPanel);    //show the entity specific part of the popup
        } else if (entityPopup==null) initPopups();
        
        checkAddStackingPanelMenu(entityPopup);
        processSplitableEntity(entityPopup);

        // Replace, remove and offset are offered only when exactly one DXF entity is selected.
        // With two or more, none of the three appear.
        if (solution.getSelectedEntitiesByClass(DXFEntity.class, false).size() == 1) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().replaceDXF.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().removeDXF.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().offsetDXF.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }

        Vector selectedLines = getSolution().getSelectedLineEntities();
        if (selectedLines.size() > 0)
        {
            // Two or more selected lines get multiple elevation, a merge when MergeILineCommand
            // accepts the set, and center wall. A single line gets elevation and flip only when
            // the utilities report them as applicable.
            if (selectedLines.size() > 1) {
                entityPopup.add( net.lanmerex.menus.Menus.getInstance().multipleElevationAction.getIceBoxMainPanelAction(ice2dPanel.mainPanel) );
                // check if merge ILine can be done
                if (MergeILineCommand.isActionValid(selectedLines) ) {
                    entityPopup.add(net.lanmerex.menus.Menus.getInstance().mergeILine.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
                }
                entityPopup.addSeparator();
                entityPopup.add(net.lanmerex.menus.Menus.getInstance().centerWall.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            } else if (selectedLines.size() == 1)  {
                if (IEExpertUtilities.isCreateElevationSelected(solution)) {
                    entityPopup.add(ice2dPanel.mainPanel.elevationAction );
                }
                if (IEExpertUtilities.isFlippableSelected(solution) ) {
                    entityPopup.add(net.lanmerex.menus.Menus.getInstance().switchSidesAction.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
                    entityPopup.addSeparator();
                }
            }
            // Insta-wall is offered for any non-empty line selection, whatever the count.
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().instaWall.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            if (EdgeWallCommand.isEdgeWallable(selectedLines)){
                entityPopup.add(net.lanmerex.menus.Menus.getInstance().edgeWall.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            }

            checkRemoveAndInstallPanel(entityPopup);    // combo remove n install menu item

        }
        else if (IEExpertUtilities.isFlippableSelected(solution) ) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().switchSidesAction.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            entityPopup.addSeparator();
        }


        if(getSolution().getSelectedExplodableDXFsCount() >0 ) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().iceExplodeBlock.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        // gather up the global menu items
        entityPopup.add(net.lanmerex.menus.Menus.getInstance().optionOverride.getIceBoxMainPanelAction(ice2dPanel.mainPanel));

        // Export of the selection needs at least one selected entity.
        if(getSolution().getSelectedEntityCount() >0 ) {
            entityPopup.addSeparator();
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().exportI3DXSelected.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        boolean hasSeparatorBeenPlaced = false;
        // This block places a separator before the cable path item. Later tubing, cable, floor and
        // raised-floor items check the flag so they can share that separator.
        if( DrawCablePathCommand.getCableForCommand(solution) != null) {
            entityPopup.addSeparator();
            hasSeparatorBeenPlaced = true;
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().drawCablePath.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        if( IEExpertUtilities.getTestForSelectedTubing(solution) != null) {
            if (!hasSeparatorBeenPlaced) entityPopup.addSeparator() ;
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().editTubingControlPoints.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }

        if( IEExpertUtilities.getTestForSelectedCable(solution) != null) {
            if (!hasSeparatorBeenPlaced) entityPopup.addSeparator() ;
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().editCableControlPoints.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        if( IEExpertUtilities.getTestForSelectedFloor(solution) != null) {
            if (!hasSeparatorBeenPlaced) entityPopup.addSeparator() ;
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().editFloorPoints.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
            // show floor origin menu item
            Ice2DLayerNode layer =    getIce2dPanel().getMainPanel().getLayerControl().getLayerByName("Floor Origin");
            IceBoxApp.getMainPanel().getLayerControl();
            // The shared menu item's text is rewritten each time to match the current layer state.
            // If the layer is not found, it keeps whatever text it had before.
            if (layer!=null) {
                if (layer.isVisible()){
                    net.lanmerex.menus.Menus.getInstance().showFloorOrigin.setText("Hide Floor Origin");
                } else {
                    net.lanmerex.menus.Menus.getInstance().showFloorOrigin.setText("Show Floor Origin");

                }
            }
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().showFloorOrigin.getIceBoxMainPanelAction(ice2dPanel.mainPanel));

        }
        if (IEExpertUtilities.solutionContainsRaisedFloor(solution)) {
            if (!hasSeparatorBeenPlaced) entityPopup.addSeparator() ;
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().editFloorComponents.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }

        if(AddElectricalScheduleCommand.getElectricalPanelForCommand(solution) != null) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().addElectricalSchedule.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        if(ElectricalPanelEditor.getElectricalPanelForCommand(solution) != null) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().editElectricalPanel.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }
        final ElectricalSchedule electricalSchedule = ElectricalSchedule.getElectricalScheduleForCommand(solution);
        if(electricalSchedule!= null) {
            entityPopup.add(net.lanmerex.menus.Menus.getInstance().exportElectricalSchduleToCSV.getIceBoxMainPanelAction(ice2dPanel.mainPanel));
        }

        // Connection items appear only for catalog authors whose rights are still in force.
        // Creating a connection needs two or more selected entities, while showing connections
        // needs none.
        if ( IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked()){
            entityPopup.addSeparator();
            entityPopup.add( new ShowConnectionsDialog(solution));
            if (solution.getSelectedEntities().size() >= 2 ) {
                entityPopup.add( new CreateConnectionAction(solution));
            }
        }

        // //////////////////////////////////////////////////////////////////////////////////////////////////
        // // Let the solution tell all of the selected entities to collect and gather any
        // // right click menu items that they need to add.
        // //////////////////////////////////////////////////////////////////////////////////////////////////
        solution.gatherRightClickActions(solution,entityPopup);
		// //////////////////////////////////////////////////////////////////////////////////////////////////

        if (IceApp.displayDebugMenu){
            // Demo-only items are grouped between separators inside the developer section.
            if (IceApp.demosAndShows) {   // A visual separator between real stuff and debug stuff.
                entityPopup.addSeparator();
                entityPopup.add( new PerceptionNeuronCreateAction());
                entityPopup.add( new MultiplayerLobbyWindowAction());
                entityPopup.addSeparator();
            }
            JMenu debugMenu = new JMenu("Developer...");
            // With a selection, the full developer submenu is built. Without one, the else branch
            // offers only the clear actions for debug values that are set.
            if (getSolution().getSelectedEntityCount() > 0) {
                debugMenu.add(net.lanmerex.menus.Menus.getInstance().infoAction.getIceBoxMainPanelAction(ice2dPanel.getMainPanel()));
                debugMenu.addSeparator();
                debugMenu.add(setEntityToSetModifiedStackDumpDebug);
                debugMenu.addSeparator();
                debugMenu.add(setEntityToSetDirtyStackDumpDebug);
                debugMenu.add(printDebugEntityInfo);
                debugMenu.add(showPath);
                debugMenu.addSeparator();
                debugMenu.add(net.lanmerex.menus.Menus.getInstance().currentSolutionOnSelectedEntities.getIceBoxMainPanelAction(ice2dPanel.getMainPanel()));
                createOpenSelectedEntitiesInSculptorPopup(debugMenu);

                debugMenu.add(printWallSetGraph);
                debugMenu.add(autoFixWallSet);
                debugMenu.add(ice2dPanel.getMainPanel().equalizeSegmentsAction);
                debugMenu.add(RecreateAllSegmentsFromStyleCommand.getAction(ice2dPanel.getMainPanel().getSolution()));

                debugMenu.addSeparator();
                debugMenu.add( ice2dPanel.mainPanel.redrawAction);
                debugMenu.addSeparator();
                debugMenu.add(setAllSegmentsOnModule);
                debugMenu.add(setupWorksurfacePanelTypical);
                debugMenu.addSeparator();
                createTriggerIndicatorsPopup(debugMenu);
                createTriggerSpacesPopup(debugMenu);
                createRegularIndicatorDebugPopup(debugMenu);
                createNamedPointsPopup(debugMenu);
                debugMenu.add(net.lanmerex.menus.Menus.getInstance().defineNamedPoint.getIceBoxMainPanelAction(ice2dPanel.getMainPanel()));
                debugMenu.addSeparator();

                IceSubMenu setDimsFrom3dModelMenu = new IceSubMenu("Set Dimensions From 3D Model");
                // All three axes are applied in a row, and only the last (z) call fires model
                // events. Listeners are therefore notified once, after x, y and z have all been
                // updated.
                setDimsFrom3dModelMenu.add(new CommandIceAction("All", null ) {
                    public boolean commandActionPerformed(AppView view){
                        setDimensionsFrom3dModel('x','x',false, false);
                        setDimensionsFrom3dModel('y','y',false, false);
                        setDimensionsFrom3dModel('z','z',false, true);
                        return true;
                    }
                });
                setDimsFrom3dModelMenu.add(new CommandIceAction("All (From Base Point)", null ) {
                    public boolean commandActionPerformed(AppView view){
                        setDimensionsFrom3dModel('x','x',true, false);
                        setDimensionsFrom3dModel('y','y',true, false);
                        setDimensionsFrom3dModel('z','z',true, true);
                        return true;
                    }
                });

                IceSubMenu xSubMenu = new IceSubMenu("x to...");
                xSubMenu.add( new SetDimensionsFrom3DModel('x','x',false, true));
                xSubMenu.add( new SetDimensionsFrom3DModel('x','y',false, true));
                xSubMenu.add( new SetDimensionsFrom3DModel('x','z',false, true));
                setDimsFrom3dModelMenu.add(xSubMenu);
                IceSubMenu ySubMenu = new IceSubMenu("y to...");
                ySubMenu.add( new SetDimensionsFrom3DModel('y','x',false, true));
                ySubMenu.add( new SetDimensionsFrom3DModel('y','y',false, true));
                ySubMenu.add( new SetDimensionsFrom3DModel('y','z',false, true));
                setDimsFrom3dModelMenu.add(ySubMenu);
                IceSubMenu zSubMenu = new IceSubMenu("z to...");
                zSubMenu.add( new SetDimensionsFrom3DModel('z','x',false, true));
                zSubMenu.add( new SetDimensionsFrom3DModel('z','y',false, true));
                zSubMenu.add( new SetDimensionsFrom3DModel('z','z',false, true));
                setDimsFrom3dModelMenu.add(zSubMenu);

                IceSubMenu bpxSubMenu = new IceSubMenu("BP x to...");
                bpxSubMenu.add(new SetDimensionsFrom3DModel('x','x',true, true));
                bpxSubMenu.add(new SetDimensionsFrom3DModel('x','y',true, true));
                bpxSubMenu.add(new SetDimensionsFrom3DModel('x','z',true, true));
                setDimsFrom3dModelMenu.add(bpxSubMenu);
                IceSubMenu bpySubMenu = new IceSubMenu("BP y to...");
                bpySubMenu.add(new SetDimensionsFrom3DModel('y','x',true, true));
                bpySubMenu.add(new SetDimensionsFrom3DModel('y','y',true, true));
                bpySubMenu.add(new SetDimensionsFrom3DModel('y','z',true, true));
                setDimsFrom3dModelMenu.add(bpySubMenu);
                IceSubMenu bpzSubMenu = new IceSubMenu("BP z to...");
                bpzSubMenu.add(new SetDimensionsFrom3DModel('z','x',true, true));
                bpzSubMenu.add(new SetDimensionsFrom3DModel('z','y',true, true));
                bpzSubMenu.add(new SetDimensionsFrom3DModel('z','z',true, true));
                setDimsFrom3dModelMenu.add(bpzSubMenu);

                // If building any of these items throws, the rest of this group is skipped and the
                // failure is logged. Items already added stay in the menu, and the popup still
                // opens.
                try {
                    debugMenu.add(setDimsFrom3dModelMenu.getIceBoxMainPanelMenu(IceBoxApp.getMainPanel()));
                    debugMenu.add(new SetGeoMetricCenterFrom3DModel("Set Geometric center from 3d model",true).getIceBoxMainPanelAction(IceBoxApp.getMainPanel()));
                    debugMenu.add(new FixEmagineOffsets().getIceBoxMainPanelAction(IceBoxApp.getMainPanel()));
                    debugMenu.add(drawCatalogPart);
                    debugMenu.add(arrayPossibleOptions.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()));
                } catch (Exception ex) {
                    logger.warn( "Warning - could not turn on developer menu.  Could not create menu." );
                    ex.printStackTrace();
                }

                JMenu transformsMenu = new JMenu("Apply Named Transform");
                // Only the first EntityObject found in the selection contributes named transforms,
                // because the loop breaks after it.
                Iterator entIter = solution.getSelectedEntityIterator();
                while (entIter.hasNext()) {
                    Selectable sel = (Selectable) entIter.next();
                    if (sel instanceof EntityObject) {
                        ((EntityObject)sel).gatherNamedTransforms(transformsMenu);
                        break;
                    }
                }
                // The transforms submenu is attached only when that entity actually supplied at
                // least one transform.
                if (transformsMenu.getSubElements()!=null && transformsMenu.getSubElements().length>0){
                    debugMenu.add(transformsMenu);
                }
                // Per-entity developer actions are gathered only when exactly one entity is
                // selected. This keeps actions from several entities out of one menu.
                if (solution.getSelectedEntityCount()==1) {
                    entIter = solution.getSelectedEntityIterator();
                    while (entIter.hasNext()) {
                        Selectable sel = (Selectable) entIter.next();
                        if (sel instanceof EntityObject) {
                            ((EntityObject)sel).gatherDeveloperActions(debugMenu);
                        }
                    }
                }
                entityPopup.add(debugMenu);
            } else {
                // Each clear action is added independently. The same debugMenu instance is passed
                // to entityPopup once per active value.
                if (net.lanmerex.icelib.main.EntityObject.debugSetModifiedDumpHash!=-1) {
                    debugMenu.addSeparator();
                    debugMenu.add(clearSetModifiedStackDumpEntity);
                    entityPopup.add(debugMenu);
                }
                if (net.lanmerex.icelib.main.EntityObject.getDebugSetDirtyDumpHash()!=-1) {
                    debugMenu.addSeparator();
                    debugMenu.add(clearSetDirtyStackDumpEntity);
                    entityPopup.add(debugMenu);
                }
                if (net.lanmerex.icelib.main.EntityObject.getDebugEntityHashCode()!=-1) {
                    debugMenu.addSeparator();
                    debugMenu.add(clearDebugEntityHashCode);
                    entityPopup.add(debugMenu);
                }
            }
        }

        if (solution.hasWarningEntitySelected()  ) {
            entityPopup.add(showWarningDetailsAction);
        }


        // add to menu if any of selected guys can receive this action
        if (ShadeEntityGeometryCommand.hasShadeablesSelected(solution)){
            // A separator and the shade action are added only if at least one selected entity can
            // be shaded.
            entityPopup.addSeparator();
            entityPopup.add( ShadeEntityGeometryCommand.getShadeAction(solution, IceBoxApp.getMainPanel().getMainFrame()));
        }

        if (IceApp.demosAndShows) {
            // These labels are indexed by RenderMode ordinal, so they must stay in the enum's
            // declaration order. A RenderMode with an ordinal of 3 or more would index past this
            // array.
            String[] names = new String[]{"Render selected entities as Normal", "Render selected entities as Real", "Render selected entities as Invisible"};
            for (final InitializeEntityCommandInvoker.RenderMode mode : InitializeEntityCommandInvoker.RenderMode.values()) {
                entityPopup.add(
                        new AbstractAction(names[mode.ordinal()]) {
                            public void actionPerformed(ActionEvent ae) {
                                // The loop variable is final so each action captures its own mode.
                                // Clicking applies that mode to the current selection when the
                                // click happens, not when the menu was built.
                                solution.assignRenderVisibilityModeToSelection(mode);
                            }
                        }
                );
            }
            entityPopup.add(
                    new AbstractAction("Show all except tags") {
                        public void actionPerformed(ActionEvent ae) {
                            // The tag render states are applied to every avenue the manager
                            // returns, not just to the selected entities.
                            for (SceneGraphTransmitterAvenue sceneGraphTransmitterAvenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                                sceneGraphTransmitterAvenue.setGeometryClassRenderState(SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState.NORMAL);
                            }
                        }
                    }

            );
            entityPopup.add(
                    new AbstractAction("Show tags only") {
                        public void actionPerformed(ActionEvent ae) {
                            for (SceneGraphTransmitterAvenue sceneGraphTransmitterAvenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
                                sceneGraphTransmitterAvenue.setGeometryClassRenderState(SetGeometryClassRenderStateCommandInvoker.GeometryClassRenderState.TAGS);
                            }
                        }
                    }

            );
        }

        addResetDetailMenu();

        // Plugin items are appended after all built-in ones, including the reset-detail entry.
        loadPopupFromPlugins(entityPopup);
        // make sure we are not in the middle of committing a record when the pop up is shown
        if (!UserActionManager.getRecorder().isCommandRunning()) {
        	// The popup is not shown while the recorder reports a running command, so it cannot
        	// open in the middle of committing a record. The items appended above still stay in
        	// entityPopup.
        	entityPopup.show(e.getComponent(), e.getX(), e.getY());
        }
        
    }

    private class AddStackAction extends IceEventAction {
        float height = 0;

        public AddStackAction(float height) {
            // The action label is the height as text; for example, 2.5f gives "2.5".
            super(height + "");
            this.height = height;
        }

        @Override
        public void iceEventActionPerformed(ActionEvent e) {
            CommandModule.getInstance().executeAddAdditionalPanelCommand(height);
        }
    }

    public void addResetDetailMenu() {
       SnapshotVector selected = solution.getSelectedIceEntities();
       if (selected != null && selected.size() > 0) {
          List<DetailEntity> entList = new ArrayList();
          Iterator<IceEntity> iter = selected.iterator();
          while (iter.hasNext()) {
             IceEntity ent = iter.next();
             if (ent instanceof DetailEntity) {
                entList.add((DetailEntity)ent);
             }
          }
          // No menu item is added unless at least one selected entity is a DetailEntity.
          if (entList.size() > 0) {
             // Final copy so that the action resets the entities that were selected when the menu
             // was built.
             final List detailEntities = entList;

             IceAction action = new IceAction("Reset dimensions", null) {
                public void actionPerformed(AppView appView) {
                   new ResetDetailEntityCommand(Render2D.this.solution, detailEntities).scheduleExecute(CommandModule.getIceConsole());
                }
             };
             entityPopup.add(action.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()));
          }
       }
    }

    /**
     * Adds the popup menu entries contributed by plugins, each group behind a separator.
     * @param menu
     */
    private void loadPopupFromPlugins(JPopupMenu menu) {
        for (Ice2DPopupMenuAdapter adapter : PluginManager.getMenusCustomizer().getIce2DPopupMenuAdapters()) {
            List actions = adapter.build2DPopupMenu();
            // Adapters returning null or an empty list add neither entries nor a separator.
            if (actions != null && actions.size() > 0) {
                menu.addSeparator();
                populatePopupMenuFromActions(menu, actions);
            }
        }
    }

    private void populatePopupMenuFromActions(JPopupMenu menu, List<AbstractAction> actions) {
        if (actions != null) {
            for (AbstractAction action : actions) {
                // A SeparatorAction is never added as an item; it only places a separator.
                if (action instanceof SeparatorAction) {
                    menu.addSeparator();
                    continue;
                }
                menu.add(action);
            }
        }
    }

    private void createOpenSelectedEntitiesInSculptorPopup(JMenu menu) {
        JMenu sculptorMenu = new JMenu("Open Selected Entities in Ice Sculptor");
        Iterator iter = solution.getSelectedEntityIterator();
        while (iter.hasNext()) {
            Object entity = iter.next();
            if (entity instanceof TypeableEntity) {
                // Final so that each menu action opens the option it was built for.
                final OptionObject currentOption = ((TypeableEntity) entity).getCurrentOption();
                String description = currentOption.getDescription();
                // Descriptions longer than 15 characters are cut to their first 14 plus "...",
                // e.g. 20 characters become 17; a null description stays null and prints as
                // "null".
                if (description != null && description.length() > 15) {
                    description = description.substring(0, 14) + "...";
                }
                sculptorMenu.add(new AbstractAction("Open " + currentOption.getId() + " - " + description + " in Ice Sculptor") {
                    public void actionPerformed(ActionEvent e) {
                        DataEditorMainFrame.getInstance(Render2D.this.solution).openView(currentOption);
                    }
                });
            }
        }
        menu.add(sculptorMenu);
    }

    /**
     * Put in a menu item for displaying the trigger indicators
     * @param menu
     */
    private void createTriggerIndicatorsPopup(JMenu menu) {
        menu.add(showTriggerIndicators);
    }

    /**
     * Put in a menu item for displaying the trigger spaces
     * @param menu
     */
    private void createTriggerSpacesPopup(JMenu menu) {
        menu.add(showTriggerSpaces);
    }

    private void createRegularIndicatorDebugPopup(JMenu menu) {
        menu.add(showRegularIndicators);
    }

    private void createNamedPointsPopup(JMenu menu) {
        menu.add(showNamedPoints);
    }

    private void createV3EditorFinishPrototypePopup(JMenu menu) {
        menu.add(showV3EditorFinishPrototype);
    }

    private void createV3EditorFinishPrototypePopupWithDefaultCollapse(JMenu menu) {
        menu.add(showV3EditorFinishPrototypeDeaultCollapse);
    }

    private void createV3EditorPrototypePopup(JMenu menu) {
        menu.add(showV3EditorPrototype);
    }

    private void createV3EditorPrototypePopupWithDefaultCollapse(JMenu menu) {
        menu.add(showV3EditorPrototypeDeaultCollapse);
    }

    private BoundingCube getBoundingCubeInEntitySpace(TransformableEntity entity) {
        Group model = entity.get3DModel();
        // An entity without a 3D model has no bounding cube, and its dimensions are not set.
        if (model == null) {
            return null;
        }
        Matrix4f matrix = new Matrix4f();
        entity.getASEAndBeyondMatrix(matrix);
        return Utility3D.calculateBoundingCube(model, true, false, matrix);
    }

    /**
     * Sets a static dimension attribute of the selected entities from the extent of their 3D model.
     * @param sourceAxis axis ('x', 'y' or 'z') measured on the model
     * @param targetAxis axis ('x', 'y' or 'z') of the dimension attribute to set
     * @param useMaxExtent use the largest distance from the entity origin instead of the full span
     * @param fireModelEvents fire the solution's model events when done
     */
    private void setDimensionsFrom3dModel(char sourceAxis, char targetAxis, boolean useMaxExtent, boolean fireModelEvents) {
        Iterator iter = solution.getSelectedEntityIterator();
        while (iter.hasNext()) {
            Selectable selectable = (Selectable) iter.next();
            if (!(selectable instanceof TransformableEntity)) {
                continue;
            }
            TransformableEntity entity = (TransformableEntity) selectable;
            BoundingCube cube = getBoundingCubeInEntitySpace(entity);
            if (cube == null) {
                continue;
            }
            // Boxed so that null marks an unrecognised source axis; that entity is then left
            // unchanged.
            Float dimension = null;
            if (sourceAxis == 'x') {
                if (useMaxExtent) {
                    float upper = Math.abs(cube.getUpperX());
                    float lower = Math.abs(cube.getLowerX());
                    // The largest distance from the entity origin, e.g. upper 30 and lower -50
                    // give 50, while the full span would be 80.
                    dimension = upper > lower ? upper : lower;
                } else {
                    dimension = cube.getXSpan();
                }
            } else if (sourceAxis == 'y') {
                if (useMaxExtent) {
                    float upper = Math.abs(cube.getUpperY());
                    float lower = Math.abs(cube.getLowerY());
                    dimension = upper > lower ? upper : lower;
                } else {
                    dimension = cube.getYSpan();
                }
            } else if (sourceAxis == 'z') {
                if (useMaxExtent) {
                    float upper = Math.abs(cube.getUpperZ());
                    float lower = Math.abs(cube.getLowerZ());
                    dimension = upper > lower ? upper : lower;
                } else {
                    dimension = cube.getZSpan();
                }
            }
            String attributeName = null;
            if (targetAxis == 'x') {
                attributeName = "XDimension_Static";
            } else if (targetAxis == 'y') {
                attributeName = "YDimension_Static";
            } else if (targetAxis == 'z') {
                attributeName = "ZDimension_Static";
            }
            // An unrecognised axis character on either side skips the entity silently.
            if (attributeName != null && dimension != null) {
                // Both editor calls get the same string form of the float, e.g. 50 becomes "50.0".
                entity.getCurrentOption().addAttributeFromEditor(attributeName, null, dimension + "", null);
                entity.getCurrentOption().setAttributeValueFromEditor(attributeName, null, dimension + "", null);
                entity.setModified(true);
                entity.solve();
            }
        }
        // Model events fire once after all selected entities are updated, not once per entity.
        if (fireModelEvents) {
            solution.fireModelEvents();
        }
    }

    public void processSplitableEntity(JPopupMenu popup) {
        if (IEExpertUtilities.isHorisontallySplitableSelected(solution)) {
            popup.add(Render2D.ice2dPanel.mainPanel.horizontalSplitAction);
        }
        if (IEExpertUtilities.isVerticallySplitableSelected(solution)) {
            popup.add(Render2D.ice2dPanel.mainPanel.verticalSplitAction);
        }
        if (BasicTile.isSelectedTileSpannable(solution.getSelectedEntities())) {
            popup.add(this.mergeFurnitureTilesAction);
        }
        if (BasicTile.isSelectedTileUnmergeable(solution.getSelectedEntities())) {
            popup.add(this.unMergeFurnitureTilesAction);
        }
    }

    public void checkRemoveAndInstallPanel(JPopupMenu axesPopup) {
        boolean hasPanel = false;
        boolean hasNoPanel = false;
        Iterator iter = this.getSolution().getSelectedEntityIterator();
        while (iter.hasNext()) {
            Object entity = iter.next();
            // A mixed selection can set both flags, and then both Remove and Install are offered.
            if (entity instanceof ILineInterface && ((ILineInterface)entity).hasPanels()) {
                hasPanel = true;
            }
            if (entity instanceof ILineInterface && !((ILineInterface)entity).hasPanels()) {
                hasNoPanel = true;
            }
        }
        //check for removing panel
        if (hasPanel) {
            axesPopup.add(removePanel);
            axesPopup.addSeparator();
        }

        //check for adding panel
        if (hasNoPanel) {
            axesPopup.add(installPanel);
            axesPopup.addSeparator();
        }
    }

     public void checkAddStackingPanelMenu(JPopupMenu axesPopup) {
        EntityObject basicRoot = null;
        List validHeights = null;
        EntityObject parentRoot = null;
        boolean isFirst = true;
        float[] sortedHeightArray = null;
        Vector sortedDesiredSegmentHeightArray =null;

        Iterator iter = this.getSolution().getSelectedEntityIterator();
        while (iter.hasNext()) {
            Object entity = iter.next();

            // The first selected entity of a supported kind fixes the mode for the whole scan: an
            // ILine root considers only ILines, and any other root resolves each entity to its
            // enclosing segment.
            if(basicRoot==null && (entity instanceof BasicFrame || entity instanceof TileInterface || entity instanceof BasicPanelSegment || entity instanceof BasicSegment || entity instanceof ILineInterface)){
                basicRoot = (EntityObject)entity;
            }

            if(basicRoot==null || !(entity instanceof BasicFrame || entity instanceof TileInterface || entity instanceof BasicPanelSegment || entity instanceof BasicSegment || entity instanceof ILineInterface)){
                continue;
            }

            if(basicRoot instanceof ILineInterface){
                if(!(entity instanceof ILineInterface)){
                    continue;
                }
                // Entities implementing ILineInterface are cast to BasicILine here, so any other
                // implementation would throw ClassCastException.
                List subValidHeights = ((BasicILine)entity).getValidStackPanelHeights();
                if(subValidHeights==null || subValidHeights.size()==0){
                    validHeights = null;
                    break;
                }

                if(isFirst){
                    isFirst = false;
                    validHeights = subValidHeights;
                }else{
                    // Each further line narrows the list to the heights every selected line
                    // allows, e.g. {24, 36, 48} and {36, 48, 60} leave {36, 48}.
                    validHeights.retainAll(subValidHeights);
                }
                if(validHeights.size()==0){
                    break;
                }
            } else{
                parentRoot = (EntityObject)entity;
                // Walks up the parent chain until a Segment is reached; entities with no Segment
                // ancestor are skipped.
                while(!(parentRoot instanceof Segment) && parentRoot!=null){
                    parentRoot = parentRoot.getParentEntity();
                }

                if(parentRoot==null){
                     continue;
                }

                if(isFirst){
                    isFirst = false;
                    BasicSegment segment = (BasicSegment)parentRoot;
                    // Both height arrays are read only from the first segment and are reused
                    // unchanged for every later segment in the selection.
                    sortedHeightArray = segment.getSortedStandardSegmentHeightArray();
                    BasicPanelSubILine subI = (BasicPanelSubILine)segment.getChildByInterface(BasicPanelSubILine.class);
                     if(subI!=null){
                        Attribute attr = subI.getDesiredSegmentLengthAttribute();
                        if(attr != null && attr instanceof OptionAttribute){
                           sortedDesiredSegmentHeightArray = ((OptionAttributeProxy)((OptionAttribute)attr).getAttributeProxy()).getPossibleValues();
                        }
                    }
                     // If either array is missing, no stack menu is offered at all.
                     if(sortedHeightArray==null || sortedDesiredSegmentHeightArray==null){
                        validHeights = null;
                        break;
                    }
                    validHeights =  ((BasicSegment)parentRoot).getValidStackPanelHeights(sortedHeightArray,sortedDesiredSegmentHeightArray);
                }else{
                    List subValidHeights = ((BasicSegment)parentRoot).getValidStackPanelHeights(sortedHeightArray,sortedDesiredSegmentHeightArray);
                    // A segment that allows no heights removes the whole menu, not just its own
                    // contribution.
                    if(subValidHeights==null || subValidHeights.size()==0){
                        validHeights = null;
                        break;
                    }
                    validHeights.retainAll(subValidHeights);
                }
                // An empty intersection can only stay empty, so the scan stops early.
                if(validHeights==null || validHeights.size()==0){
                    break;
                }
            }
        }

        //check for adding panel
        if (validHeights!=null && validHeights.size()>0) {
            javax.swing.JMenu subJM = new JMenu("Add Stack on Top...");
             SortedCollection heightSorter = new SortedCollection();
             Iterator iterHeights = validHeights.iterator();
             while(iterHeights.hasNext()){
                // Elements of validHeights must be Float; any other type fails this cast.
                float height = ((Float)iterHeights.next()).floatValue();
                // Each height is passed as both key and value, so the menu order comes from the
                // collection, not from the selection order.
                heightSorter.add(height,height);
            }
             iterHeights =  heightSorter.iterator();
             while(iterHeights.hasNext()){
                     float h = ((Float)iterHeights.next()).floatValue();

                    subJM.add(new AddStackAction(h));

             }

            axesPopup.add(subJM);
            axesPopup.addSeparator();
        }

  }

    public static void addThreeWaySplitMenu(JPopupMenu aPopup, final Solution sol) {
       MenuElement[] elements = aPopup.getSubElements();
        boolean isOK = true;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] instanceof JMenuItem) {
                // Only top-level items are compared by text, so a second call on the same popup
                // does not add a duplicate.
                if (splitThreeWaysMenu.equals(((JMenuItem) elements[i]).getText())) {
                    isOK = false;
                    break;
                }
            }

        }
        if (isOK) {
            AbstractAction action = new IceEventAction(splitThreeWaysMenu) {
                public void iceEventActionPerformed(ActionEvent evt) {

                    CommandModule.getInstance(sol).executeSplitTileHorizontalMultipleTimesCommand(sol, 2);

                }
            };

           aPopup.add(action);
        }

    }

    public void showWarningDialogSelected() {
        Vector warningEntities = new Vector();
        for (EntityObject entity : solution.getSelectedWarningEntities()) {
            warningEntities.add(entity);
        }
        showWarningDialog(warningEntities);
    }

    public void showWarningDialogMouseOver() {
        Vector warningEntities = new Vector();
        if (mouseOverEntity != null) {
            if (!(mouseOverEntity instanceof EntityObject)) {
                // Hovering over a Selectable that is not an EntityObject throws instead of showing
                // nothing.
                throw new NonEntityObjectException();
            }
            // Only a hovered entity with a visible warning opens the dialog.
            if (((EntityObject) mouseOverEntity).hasVisibleWarning()) {
                warningEntities.add((EntityObject) mouseOverEntity);
                showWarningDialog(warningEntities);
            }
        }
    }

    protected void showWarningDialog(final Vector<EntityObject> warningEntities) {
        // The warning command runs later through the event queue, not inside the caller.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Show_Warning_Dialog") {
            public void executeTask() {
                Render2D.this.getCommandModule().executeWarningProcessCommand(warningEntities, Render2D.this.solution,
                        ice2dPanel.mainPanel.parentFrame);
            }
        });
    }

    /**
     * Lays the panel out in as many columns of 90 pixels as fit in the component's width.
     */
    protected void adjustILineToolPanelGrid(JPanel panel, Component component) {
        GridLayout layout = (GridLayout) panel.getLayout();
        layout.setRows(0);
        // The component must be at least 90 pixels wide: a narrower one gives 0 columns, and with
        // rows also 0 GridLayout rejects the call with IllegalArgumentException. Rows are set to 0
        // first so the column count alone drives the grid, e.g. a width of 400 gives 4 columns.
        layout.setColumns(component.getWidth() / 90);
    }

    /**
     * Used to reset the tool state.
     */
    public void resetTool() {

        resetTool(false);
    }

    /**
     * Used to reset the tool state.
     */
    public void resetTool(boolean forceToSelect) {

        //stamp tool does not auto reset
        int toolType = getTool();
        // ILINE, ILINE3D and ILINESNAP3D stay active after use unless the tool was canceled or the reset
        // is forced.
        if ((toolType != ILINE && toolType != ILINE3D && toolType != ILINESNAP3D) || canceled || forceToSelect) {

            // The current stamp operation is canceled before the assistant is dropped.
            if (stampAssistant != null) {
                stampAssistant.handleCancel();
            }
            stampAssistant = null;
            destroyPreviews();


            resetStampableSolution();

            resetSnappableSolution();

            setTool(SELECT);

            // A zero-length line leaves no rotate indicator.
            rotateToolShape.setLine(0, 0, 0, 0);

            // Tool button changes are queued on the Swing event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (!IceApp.SWITCH_2D_PANELS) {
                        if (ice2dPanel.getToolButton() != null) {
                            ice2dPanel.getToolButton().setSelected(false);
                            ice2dPanel.getToolButton().repaint();
                            ice2dPanel.setButton(null);
                        }
                    } else {
                        ice2dPanel.setButton(null);
                    }
                    Ice2dPanel.selectButton.setSelected(true);
                }
            });

            // Cleared while holding the list's own monitor, the lock that other blocks
            // synchronized on cursorText also take.
            synchronized (cursorText) {
                cursorText.clear();
            }

            heightWheelIncrement = 1;
        }


    }

    public float getHeightIncrement() {
        return heightWheelIncrement;
    }


    /**
     * Used to reset view to default.
     * clearGraphics can be used to remove all graphics before redrawing.
     */
    public void resetView(boolean clearGraphics) {
        reset2DCamera();
        ice2dPanel.mainPanel.resetGrid();
        // Forcing the reset also ends stamp tools, which would otherwise stay active.
        resetTool(true);
        if (clearGraphics) {
            solution.destroy2D();
            solution2DNode.removeAll();
            solution2DNode.clearAllStamps();
            // Dirty state for this listener is cleared and then set again, so the draw2D call that
            // follows runs with the solution marked dirty.
            solution.setNotDirty(listenerId);
            solution.setDirty(listenerId);
            Solution.cleanupGVTObjects();
        }
        // Redraws on every reset, whether or not the graphics were cleared first.
        solution.draw2D(listenerId, solution2DNode);
        repaint();
    }


    public void delete() {

        // With tool 39 active the delete command is not executed; only delete events are fired.
        if (getTool() != CUSTOM_COMMAND) {
            getCommandModule().executeDeleteCommand(solution);

           // The hovered entity is looked up again at the cursor after the delete, so the entity
           // just removed is not kept as the hover target.
           mouseOverEntity = CommandModule.getInstance(solution).executeTouchPreCommand(solution,cursorWorld);

            setCursor();
        } else {
           fireDeleteEvents();
			}

			// Action enablement is refreshed after the selection changes; paste stays enabled only
			// while a paste solution exists.
			IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel,solution,IEExpertUtilities.getPasteSolution()!=null);
     }

    public void cut() {

        getCommandModule().executeCutCommand(solution);
        IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel,solution,IEExpertUtilities.getPasteSolution()!=null);
        repaint();
    }

    public void copy() {
        getCommandModule().executeCopyCommand(solution);
        IEExpertUtilities.setActionsEnable(ice2dPanel.mainPanel,solution,IEExpertUtilities.getPasteSolution()!=null);
    }

    public void paste(int pasteMode) {

        getCommandModule().executePasteCommand(solution, this,pasteMode);
    }

    public void rotate() {
    	  Ice2dPanel.rotateButton.setSelected(true);
        // The two-step rotate flag is cleared before the rotate tool becomes active.
        pseudoRotateTwoStepInProgress = false;
        setTool(ROTATE);
       if (UserActionManager.shouldRecord()) {
          UserActionManager.record("render2D", "rotate");
       }
    }

    public void reset2DCamera() {
        viewTransformInverse.setIdentity();
        viewScaleTransform.setIdentity();
        viewTranslateTransform.setIdentity();
        viewRotateXTransform.setIdentity();
        viewRotateZTransform.setIdentity();
        viewTransform.setIdentity();
        // A new zero vector, so no rotation carries over.
        rotateVector = new Vector3d();
        viewRotated = false;
        // Applied last, after every transform is back to identity: scale 1.1 centred on the
        // origin.
        setScaleWithCenterPoint(1.1f, new Point3f());
    }

  public void redraw()
  {
    // Empties the root and its stamps, clears then sets this listener's dirty flag, and cleans up
    // GVT objects, in that order, before draw2D rebuilds the tree.
    solution2DNode.removeAll();
    solution2DNode.clearAllStamps();
    solution.setNotDirty(listenerId);
    solution.setDirty(listenerId);
    Solution.cleanupGVTObjects();
    solution.draw2D(listenerId, solution2DNode);
    repaint();
  }

  public void redrawSpareLayers()
  {
    // Queued on ICEEventQueue rather than run on the calling thread.
    ICEEventQueue.scheduleEvent(new IceQueueExecutable()
    {

      @Override
      public void executeTask()
      {
        CommandModule.getInstance().executeRedrawSpareLayers(solution, solution2DNode, listenerId, Render2D.this);
      } // endOf executeTask();
    });
  }

  public void initializeMeasureTool()
  {
    this.setTool(MEASURE_TOOL);
    this.setCursor(cursorPrecise);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeMeasureTool");
    }
  } // endOf initializeMeasureTool().

  public void initializeDimensionTool()
  {
    this.setTool(NEW_PLINE);
    this.setCursor(cursorPrecise);
    // The stamp is a one-entity solution with id "Dimension", placed by the tool set above.
    DimensionEntity dimEntity = new DimensionEntity("Dimension", Solution.typeObjectByName("LineType"));

    TypeObject solType = Solution.typeObjectByName("SolutionType");
    Solution sol = new Solution(solType);
    sol.setId("Dimension");
    sol.addEntity(dimEntity);
    setStampableSolution(sol);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeDimensionTool");
    }
  } // endOf initializeDimensionTool().


  public void initializeAngularDimensionTool()
  {
    this.setTool(NEW_ANGLE);
    this.setCursor(cursorPrecise);
    String uid = "Angular Dimension";
    AngularDimensionEntity dimEntity = new AngularDimensionEntity(uid, Solution.typeObjectByName("AngularDimensionType"));

    TypeObject solType = Solution.typeObjectByName("SolutionType");
    Solution sol = new Solution(solType);
    sol.setId(uid);
    sol.addEntity(dimEntity);
    setStampableSolution(sol);
    if (UserActionManager.shouldRecord())
    {
      UserActionManager.record("render2D", "initializeAngularDimensionTool");
    }
  } // endOf initializeAngularDimensionTool().

  public void getElevation()
  {
    this.setTool(ELEVATION_TOOL);
    this.setCursor(cursorPrecise);
    setCursorText("Click on the side of the object you wish to create an elevation for");
  }

  private void pseudoMoveElevation()
  {

    ElevationEntity elevEntity = null;
    Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
    // If several elevation entities exist, the last one in breadth-first order is moved.
    while (selectedEntities.hasMoreElements())
    {
      Object element = selectedEntities.nextElement();
      if (element instanceof ElevationEntity)
      {
        elevEntity = (ElevationEntity) element;
      }
    }

    if (elevEntity != null)
    {
      this.pseudoTranslateTransform = new Transform3D();

      Point3f ds;

      // Elevations measure the offset from actionStartedWorld, while plan details measure it from
      // mousePressedWorld.
      ds = MathUtilities.getPoint3fSubtract(cursorWorld, this.actionStartedWorld);
      // Only side 1 is offset by the entity's x dimension.
      if (elevEntity.getSide() == 1)
      {
        ds.x += elevEntity.getXDimension();

      }

      this.nodePseudoMoveVector = new Vector3f(ds.x, ds.y, ds.z);
      this.pseudoTranslateTransform.setTranslation(this.nodePseudoMoveVector);

      this.nodePseudoMoveMatrix = new Matrix4f();
      this.pseudoTranslateTransform.get(this.nodePseudoMoveMatrix);

      Ice2DPaintableNode paintableNode = elevEntity.getIce2DPaintableNode();
      Ice2DNode node = elevEntity.getIce2DNode();
      // A paintable node takes the matrix form. Otherwise a plain node is translated by the
      // vector, and neither is touched if both are null.
      if (paintableNode != null)
      {
        paintableNode.setPseudoTranslateMatrix(this.nodePseudoMoveMatrix);
      }
      else if (node != null)
      {
        node.pseudoTranslate(nodePseudoMoveVector);

      }

    }
  }

  private void pseudoMovePlanDetail()
  {

    PlanDetailEntity planDet = null;
    Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
    while (selectedEntities.hasMoreElements())
    {
      Object element = selectedEntities.nextElement();
      if (element instanceof PlanDetailEntity)
      {
        planDet = (PlanDetailEntity) element;
      }
    }

    if (planDet != null)
    {
      this.pseudoTranslateTransform = new Transform3D();

      Point3f ds = MathUtilities.getPoint3fSubtract(this.cursorWorld, this.mousePressedWorld);

      this.nodePseudoMoveVector = new Vector3f(ds.x, ds.y, ds.z);
      this.pseudoTranslateTransform.setTranslation(this.nodePseudoMoveVector);

      this.nodePseudoMoveMatrix = new Matrix4f();
      this.pseudoTranslateTransform.get(this.nodePseudoMoveMatrix);

      // node pseudo translated
      Ice2DPaintableNode paintableNode = planDet.getIce2DPaintableNode();
      Ice2DNode node = planDet.getIce2DNode();
      if (paintableNode != null)
      {
        paintableNode.setPseudoTranslateMatrix(this.nodePseudoMoveMatrix);
      }
      else if (node != null)
      {
        node.pseudoTranslate(this.nodePseudoMoveVector);

      }

    }
  }

  public void createElevation(EntityObject entity)
  {
    resetStampableSolution();
    this.stampableSolution = new Solution("New Elevation", "new Elevation", Solution.typeObjectByName("SolutionType"));

    int geomId = -1;
    Point3f b00Ent = new Point3f();
    // Returns null when no elevation can be built, and then the tool is reset to 0.
    FosterParentEntity elevationEntity = ElevationUtility.getFosterParentForElevation(elevationSide, geomId, b00Ent, entity);

    if (elevationEntity != null)
    {

      this.stampableSolution.addEntity(elevationEntity);

      Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
      while (selectedEntities.hasMoreElements())
      {
        Object element = selectedEntities.nextElement();
        if (element instanceof ElevationEntity)
        {
          ((ElevationEntity) element).setSelected(true, stampableSolution);
          ((ElevationEntity) element).setElevationCount(elevationCount + 1);
          ((ElevationEntity) element).setBasePoint(this.mousePressedWorld);
        }
      }
      Render2D.stampingDetail = true;
      this.setCursor(CursorConstants.cursorPrecise);
      // The stamp node is emptied and the solution marked dirty before draw2D, then solved before
      // the repaint.
      this.stampable2DNode.removeAll();
      stampableSolution.setDirtyForSolutionRedraw();
      stampableSolution.draw2D(listenerId, stampable2DNode);
      stampableSolution.solve();
      repaint();
      setCursorText("Select where to place the elevation");
      this.setTool(ELEVATION);

    }
    else
    {
      this.setTool(SELECT);
    }

  } // endOf createElevation().

  /**
   * Asks the user for the detail scale, then puts the plan detail entity
   * built by the detailConstructor for the given entity into a new
   * stampableSolution, with its base point at the mouse pressed position.
   *
   * @param entity
   * @param detailConstructor
   */
  public void createDetailPlan(EntityObject entity, PlanDetailConstructor detailConstructor)
  {
    // First get the scale for the detailPlan by getInput from the user.
    InputDialog getInputForScale = new InputDialog(ice2dPanel.mainPanel.parentFrame, "Detail Scale", "Enter the scale for the Detail:", this.planDetailScale + "", -Float.MAX_VALUE, Float.MAX_VALUE);
    // A cancelled dialog returns null and leaves the current stamp, scale and tool unchanged.
    if (getInputForScale.getUserEntry() != null)
    {
      // The entered scale is kept as the default for the next dialog.
      this.planDetailScale = getInputForScale.getUserInput();

      FosterParentEntity detailPlanEntity = detailConstructor.getFosterParentForDetailPlan(new Point3f(), entity, planDetailScale);

      resetStampableSolution();
      this.stampableSolution = new Solution("Detail Plan Solution", "Detail Plan Solution", type);
      this.stampableSolution.addEntity(detailPlanEntity);

      Enumeration selectedEntities = this.stampableSolution.breadthFirstEnumeration();
      while (selectedEntities.hasMoreElements())
      {
        Object element = selectedEntities.nextElement();
        if (element instanceof PlanDetailEntity)
        {
          ((PlanDetailEntity) element).setSelected(true, stampableSolution);
          ((PlanDetailEntity) element).setBasePoint(this.mousePressedWorld);
        }
      }

      // The constructor passed in replaces the field, and it is used for later detail stamps.
      this.detailConstructor = detailConstructor;
      Render2D.stampingDetail = true;
      this.setCursor(CursorConstants.cursorPrecise);
      this.stampable2DNode.removeAll();
      stampableSolution.setChildrenDirty();
      stampableSolution.draw2D(listenerId, stampable2DNode);
      stampableSolution.solve();
      repaint();
      setCursorText("Select where to place the detail plan");
      this.setTool(DETAIL_PLAN_TOOL);
    }
  } // endOf createDetailPlan.

  public void printPreview()
  {
    preview = new PrintPreview(this);
  }

  @Override
  public int print(Graphics g, PageFormat pf, int page)
  {
    // Only page 0 exists.
    if (page >= 1)
    {
      return Printable.NO_SUCH_PAGE;
    }
    Graphics2D g2d = (Graphics2D) g;
    // Moves the origin to the imageable area so painting starts inside the printer margins.
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    paintComponent(g2d);
    return Printable.PAGE_EXISTS;

  }

  public void pageSetup()
  {
    pageFormat = printJob.pageDialog(pageFormat);
  }

  public void printDrawing()
  {
    PrintPreview prev = new PrintPreview(this, false);
    prev.printDrawing();

  }

  @Override
  public Transform3D getStampRenderTransform()
  {
    // The stamp render transform uses the absolute x and y scale of the current (or zoom preview) view.
    stampRenderTransform.setIdentity();
    // The copy keeps the view's own scaleVector unchanged. Its y is stored negative (setScale
    // builds (s, -s, s)), so abs() gives a transform with no flip. With scale 2 and
    // renderScaleMultiplier 1.5 the result is (3, 3, 2); z is copied without the multiplier. The
    // zoom preview gives (85 * m, 85 * m, 85).
    Vector3d scaleVector = new Vector3d(drawZoomThumbnail ? zoomPreviewScaleVector : this.scaleVector);
    scaleVector.x = Math.abs(scaleVector.x * renderScaleMultiplier);
    scaleVector.y = Math.abs(scaleVector.y * renderScaleMultiplier);
    stampRenderTransform.setScale(scaleVector);
    return stampRenderTransform;
  }

  @Override
  public int getListenerId()
  {
    return listenerId;
  }

  @Override
  public void setListenerId(int id)
  {
    listenerId = id;
  }

  public void setUserView()
  {
    calcViewTransform();
    // Must run after calcViewTransform so the ray uses the new view. cursorWorld still holds the
    // point from before the change.
    Point3f worldPosPlaneIntersection = getRayIntersectionToPlane(cursorPoint.x, cursorPoint.y, 0, worldXYPlane, false);
    float deltaX = worldPosPlaneIntersection.x - cursorWorld.x;
    float deltaY = worldPosPlaneIntersection.y - cursorWorld.y;
    // Shifts the pan so the world point under the cursor stays put after calcViewTransform. The y
    // delta uses -scale because screen y runs opposite to world y. For example, cursorWorld.x 10,
    // new intersection 12 and scale 2 add 4 to pan x.
    setPanVector(panVector.x + deltaX * scale, panVector.y + deltaY * -scale);

  }

  public boolean setScale(float val)
  {
    // Only values strictly between 0.00002 and 100 are accepted. Anything else returns false and
    // leaves scale, pan and the label untouched.
    if (val > 0.00002f && val < 100)
    {
      scale = val;
      // scaleVector must be set before setUserView and getStampRenderTransform, because both read
      // it.
      scaleVector.set(scale, -scale, scale);
      setUserView();
      this.solution2DNode.scheduleSVGReRender(this.getStampRenderTransform());
      IceBoxMainPanel.scaleLabel.setText("Zoom: " + scaleFormat.format(scale) + " X");
      repaint();
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean isFocus()
  {
    // True only while the main parent frame holds keyboard focus.
    return (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == ice2dPanel.mainPanel.parentFrame);
  }

  public void setCursor()
  {
    // An assistant that can prevent cancel decides the cursor, and none of the tool rules below
    // apply.
    if (stampAssistant != null && stampAssistant.canPreventCancel())
    {
      setCursor(stampAssistant.getCurrentCursor());
      return; // return out of this method
    }
    Selectable mouseOverEntity = this.mouseOverEntity;
    // Hover handling runs only for tool 0, and never replaces a wait cursor.
    if ((getTool() == SELECT) && !getCursor().equals(CursorConstants.cursorWait))
    {
      if (mouseOverEntity != null)
      {

        if (IceBoxApp.SHOW_2D_TOOPTIP)
        {
          ToolTipManager.sharedInstance().setEnabled(true);
          String addToCursorText = mouseOverEntity.getToolTip(cursorWorld).trim();

          boolean hasVisibleAlert = false;
          if (mouseOverEntity instanceof EntityObject)
          {
            hasVisibleAlert = ((EntityObject) mouseOverEntity).hasVisibleWarning();

          }

          if (hasVisibleAlert)
          {
            setCursorText(addToCursorText);
            EntityObject entObj = ((EntityObject) mouseOverEntity);
            for (WarningReason reason : entObj.getWarning().getVisibleReasonObjects())
            {
              String shortDes = reason.getShortDescription();
              // An empty short description falls back to the full reason text.
              if (shortDes.isEmpty())
              {
                shortDes = reason.getReason();
              }
              // This runs once for every visible reason, not once per entity.
              entObj.getWarning().showVisualCluesForAllReasons();
              WarningLevel level = reason.getWarningLevel();
              String key = level.getLevelString();

              // Alert images are cached by level string, which is the key the "<img key>" token in
              // the cursor text names.
              Image img = tooltipImageMap.get(key);
              if (img == null)
              {
                img = level.getAlertStamp().getThumbNail();
                tooltipImageMap.put(key, img);
              }

              addToCursorText("<img " + key + "> " + shortDes);
            }
            addToCursorText("<right-align>Press F2 for Notification Details");
          }
          else if (Ice2DGVTQuestionNode.mouseOverHackString != null)
          {
            String key = "question";
            Image img = tooltipImageMap.get(key);
            if (img == null)
            {
              try
              {
                // If loading fails, null is cached under "question", so the next call tries to
                // load it again.
                img = ImagePool.getImagePool().getImage(new File(Path.ICE_2D_ICONS + "Question.png"), 20, 20, true);
              }
              catch (IOException ex)
              {
                ex.printStackTrace();
              }
              tooltipImageMap.put(key, img);
            }
            setCursorText(addToCursorText + Ice2DGVTQuestionNode.mouseOverHackString);
          }
          else // no alerts or question marks
          {
            // An empty tooltip leaves the existing cursor text as it is.
            if (addToCursorText != null && !addToCursorText.isEmpty())
            {
              setCursorText(addToCursorText);
            }
          }
        }

        if (mouseOverEntity instanceof AbstractIntersection)
        {
          if ((((AbstractIntersection) mouseOverEntity).getPreciseSelectWallSet() != null))
          {
            setCursor(CursorConstants.cursorPrecise);
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }
        else if ((mouseOverEntity instanceof ArchSegment) || (mouseOverEntity instanceof ArchWallSet))
        {

          ILinePaintable iLinePaintable = null;
          if (mouseOverEntity instanceof ArchWallSet)
          {
            iLinePaintable = (ILinePaintable) mouseOverEntity;
          }
          else
          {
            iLinePaintable = ((ArchSegment) mouseOverEntity).getMyParentILinePaintable();
          }
          if (iLinePaintable != null)
          {
            Point3f s = iLinePaintable.getStartPoint3f();
            Point3f e = iLinePaintable.getEndPoint3f();
            // Within 3 world units of either end point the precise cursor is shown; elsewhere on
            // the line the hand is shown.
            if (cursorWorld.distance(s) < 3 || cursorWorld.distance(e) < 3)
            {
              setCursor(CursorConstants.cursorPrecise);
            }
            else
            {
              setCursor(CursorConstants.cursorHand);
            }
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }
        else // if it is not archwall or archsegment
        {
          // Any other hovered entity must be an IceEntity, or this cast throws.
          IceCursorOverrideAspect aspect = ((IceEntity) mouseOverEntity).findAspect(IceCursorOverrideAspect.class);
          if (aspect != null)
          {
            setCursor(aspect.getCursor());
          }
          else
          {
            setCursor(CursorConstants.cursorHand);
          }
        }

      }
      else
      {

        if (IceBoxApp.SHOW_2D_TOOPTIP)
        {
          // Cleared under the same lock clearCursor uses.
          synchronized (cursorText)
          {
            cursorText.clear();
          }
        }
        setCursor(CursorConstants.cursorDefault);
      }
    }
    else if (getTool() == VIEWROTATE)
    {
      setCursor(cursorRotate);
    }
    else if (getTool() == ROTATE || getTool() == MODIFY_ILINE_START_POINT || getTool() == MODIFY_ILINE_END_POINT)
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (getTool() == ILINE || getTool() == ISQUARE || getTool() == ILINE3D || getTool() == ILINESNAP3D)
    {
      setCursor(CursorConstants.cursorPencil);
    }
    else if (getTool() == ZOOM_IN)
    {
      setCursor(CursorConstants.cursorZoomIn);
    }
    else if (getTool() == ZOOM_OUT)
    {
      setCursor(CursorConstants.cursorZoomOut);
    }
    else if (getTool() == ZOOM_SELECT)
    {
      setCursor(CursorConstants.cursorZoomSelect);
    }
    else if (tool == VIEWPAN)
    {
      setCursor(CursorConstants.cursorPan);
    }
    else if ((tool == MODIFY_POLYLINE_CORNER) || (tool == MODIFY_POLYLINE_START_POINT) || (tool == MODIFY_POLYLINE_END_POINT))
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (tool == STAMPING)
    {
      setCursor(CursorConstants.cursorDefault);
    }

    else if (tool == ELEVATION)
    {
      setCursor(CursorConstants.cursorPrecise);  //For elevation placement
    }

    else if (tool == CUSTOM_COMMAND && !IceBoxApp.isSMIVisible())
    {
      setCursor(CursorConstants.cursorPrecise);
    }
    else if (tool == INTERACTIVE_INTENT_CREATE)
    {
      setCursor(CursorConstants.cursorPrecise);
    }

  } // endOf setCursor().

  public void clearCursor()
  {
    synchronized (cursorText)
    {
      cursorText.clear();
    }
  }

  public StampAssistant cleanupStampAssistant(Solution solution, DrawMode drawMode)
  {

    // first let the old stamp assistant close
    if (stampAssistant != null)
    {
      stampAssistant.handleCancel();
    }

    // old stamp assistant has been closed, fetch a new one
    StampAssistant newStampAssistant = StampAssistant.getStampAssistant(solution, drawMode, this);

    setStampAssistant(null);

    Render2D.this.destroyPreviews();

    // Keeps a clone() of the passed solution, not the instance itself.
    stampAssistantSolution = (Solution) solution.clone();

    return newStampAssistant;
  }

  public void setStampAssistant(StampAssistant stampAssistant)
  {
    if (this.stampAssistant != null)
    {
      this.stampAssistant.handleCancel();
    }

    this.stampAssistant = stampAssistant;

  }

  public StampAssistant getStampAssistant()
  {
    return this.stampAssistant;
  }

  public Solution getStampAssistantSolution()
  {
    return this.stampAssistantSolution;
  }

  public void setStampAssistantSolution(Solution stampAssistantSolution)
  {
    this.stampAssistantSolution = stampAssistantSolution;
  }

  @Override
  public void setStampableSolutionNoClone(Solution solution)
  {
    setStampableSolutionNoClone(solution, false);
  }

  public void setStampableSolutionNoCloneWithStampAssistants(Solution solution)
  {

    // Does nothing while an assistant is already set.
    if (stampAssistant == null)
    {
      StampAssistant newStampAssistant = StampAssistant.getStampAssistant(solution, ice2dPanel.getDrawMode(), this);

      if (newStampAssistant != null)
      {
        Render2D.this.setStampAssistant(newStampAssistant);
        newStampAssistant.setStampableSolution(solution);
      }
      else
      {
        // no stamp assistant required
        Render2D.this.setStampAssistant(null);
        // Without an assistant, the solution goes straight to the plain no-clone path.
        setStampableSolutionNoClone(solution);
      }
    }
  }

  public void setStampableSolutionNoClone(Solution solution, boolean clearAll)
  {
    // pseudoMoveSystem starts as null and must be assigned before this is called.
    setStampableSolutionNoClone(solution, clearAll, pseudoMoveSystem.beginPseudoMoveForMouseMove());
  }

	
	/**
	 * Uses the given solution itself as the stamp, with no clone. It is cleaned, unselected and
	 * moved so its geometric center sits at the origin. Example: a center at (10,4,0) is moved by
	 * (-10,-4,0).
	 */
	public void setStampableSolutionNoClone(Solution stampableNoClone, boolean forceDraw, BasicSnapController snapPreviewController)
	{
		// clean up the paste solution before using it as stamp
		PasteCommand.cleanUpPasteSolution(stampableNoClone);
		
		stampableNoClone.unSelectAll();
		
		Point3f point = IEExpertUtilities.getGeometricSolutionCenter(stampableNoClone);
		IEExpertUtilities.moveSolution(stampableNoClone, MathUtilities
				.getPoint3fSubtract(new Point3f(), point));
		
		// Mouse moves are ignored while the stamp and snap state are rebuilt. The flag is cleared
		// only at the end of this method.
		lockMouseMoves = true;
		setTool(STAMPING);
		
		// Clears the old stamp node and nulls snapPreviewController, so this must run before the
		// new stamp is assigned.
		resetStampableSolution();
		stampableSolution = stampableNoClone;
		
		if(stampableSolution.hasOnlyZMoveablesFirstLevel())
		{
			// For stamps with only Z-moveable first-level children, the height restarts at 0 and
			// the wheel step comes from the second value of the default pair.
			current3DLineHeight = 0;
			heightWheelIncrement = stampableSolution.getDefaultDrawHeightAndHeightIncrementValue().second.floatValue();
		}
		
		stampableSolution.solve();
		stampableSolution.solveAllSnapSetsInternalCoincidences();
	
		if(stampableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			setSnappableFromStampable();
			snappableSolution.solveAllSnapSetsInternalCoincidences();
			
			destroyPreviews();
			
			previews = collectPreviews(snappableSolution);
			
			snappableSolution.setIsTempTypicalSolution(false);
			snappableSolution.setMainSolution(false);
			
		} else
		{
			resetSnappableSolution();

			boolean foundPotentialSnaps = false;
			if(IceBoxMainPanel.snapState)
			{
				snapPreviewController.initialize(solution, stampableSolution, false, false);

				if(snapPreviewController.hasSnappables())
				{
					foundPotentialSnaps = true;
				}
			}
			// A snappable clone is built only when the probe found snaps, when the stamp has
			// previews, or when forceDraw is set. Otherwise snappableSolution stays null after the
			// reset.
			if(foundPotentialSnaps || hasPreviews(stampableSolution) || forceDraw)
			{
				snappableSolution = (Solution) stampableSolution.clone();

				prepareAndDrawSnappableSolution();
				
				if(IceBoxMainPanel.snapState)
				{
					// The controller was first probed against the stamp with (false, false). It is
					// cleared and re-initialized against the clone with (true, true) before being
					// kept.
					snapPreviewController.clearSnappables();
					snapPreviewController.clearTargets();
					
					snapPreviewController.initialize(solution, snappableSolution, true, true);
					this.snapPreviewController = snapPreviewController;
				}
			}
		}
		
		// Marks the stamp not dirty for this listener, then forces a full redraw into the stamp
		// node.
		stampableSolution.setNotDirty(listenerId);
		stampableSolution.setDirtyForSolutionRedraw();
		stampableSolution.draw2D(listenerId, stampable2DNode);
		pseudoMoveStampableSolution();
		calculatePreviews();
		
		repaint();
		
		lockMouseMoves = false;
	}

	private void prepareAndDrawSnappableSolution()
	{
		
		destroyPreviews();
		previews = collectPreviews(snappableSolution);
		
		snappableSolution.setIsTempTypicalSolution(false);
		snappableSolution.setMainSolution(false);
		snappableSolution.solve();
		snappableSolution.setDirtyForSolutionRedraw();
		snappableSolution.draw2D(listenerId, snappable2DNode);
	}


	/**
	 * Previews are collected into a local list and destroyed at once. Only whether any exist
	 * matters.
	 */
	private boolean hasPreviews(Solution stampableNoClone)
	{
		ArrayList<Preview> previews = new ArrayList<Preview>();
		stampableNoClone.collectPreviews(previews, this, getIce2dPanel().getMainPanel().getRender3D());
		
		for (Preview preview : previews)
		{
			preview.destroy();
		}
		
		return previews.size() > 0;
		
	}


	/**
	 * Undo is switched off while resetting and restored to its prior state, not simply switched
	 * back on.
	 */
	private void resetStampableSolution()
	{
		
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		if(stampable2DNode != null)
			stampable2DNode.removeAll();
		
		if(stampableSolution != null)
		{
			stampableSolution = null;
		}
		
		snapPreviewController = null;
		
		UndoManager.setUndoOn(undoWasOn);
	}

	private void resetSnappableSolution()
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		
		if(snappable2DNode != null)
			snappable2DNode.removeAll();
		
		if(snappableSolution != null)
		{
			// Under this flag, every rule of the first snap set is re-enabled before the solution
			// is cleared and dropped.
			if(IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP)
			{
				SnapSetEntity theSet = snappableSolution.getFirstSnapSetEntity();
				if(theSet != null)
					theSet.setAllRulesActive(true);
			}
			
			snappableSolution.clearSolution();
			
			snappableSolution = null;
		}
		UndoManager.setUndoOn(undoWasOn);
	}
	
	/**
	 * Keeps a clone of the template, destroying the children of any earlier copy first. The
	 * insertion type defaults to the first valid one, but the current draw mode wins when it is
	 * also listed.
	 */
	public void createStampableSolutionWithCopy(Solution template)
	{
		
		if(originalStampableSolution != null)
			originalStampableSolution.destroyChildren();
		
		originalStampableSolution = (Solution) template.clone();
		setStampableSolution(template);
		
		DrawMode [] validDrawTypes = template.getInsertionTypes();
		DrawMode targetDrawType = validDrawTypes[0];
		if(validDrawTypes != null && validDrawTypes.length > 1)
		{
			DrawMode currentDrawMode = ice2dPanel.getDrawMode();
			for(int i = 0; i < validDrawTypes.length; i++)
			{
				if(validDrawTypes[i].equals(currentDrawMode))
				{
					targetDrawType = validDrawTypes[i];
					break;
				}
			}
		}
		
		resetDrawState(targetDrawType);
	}

	/**
	 * Stampable solution is set uses to stamp the same shape over and over
	 * 
	 * @param template
	 *            the template for stamping
	 */
	public void setStampableSolution(Solution template)
	{
		setStampableSolution(template, true);
	}
	
	/**
	 * Recenters the passed template itself at the origin before any clone is made.
	 */
	public void setStampableSolution(Solution template, boolean tryDefaultHeight)
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		Point3f point = IEExpertUtilities.getGeometricSolutionCenter(template);
		IEExpertUtilities.moveSolution(template, MathUtilities
				.getPoint3fSubtract(new Point3f(), point));
		
		setCursor(cursorDefault);
		
		resetSnappableSolution();
		
		// When the same solution is passed again, it is kept and only its node is emptied, so no
		// new clone is made at the next step.
		if(template != stampableSolution)
			resetStampableSolution();
		else 
			stampable2DNode.removeAll();
		
		if (template != null)
		{
			if(template != stampableSolution)
			{
				stampableSolution = (Solution) template.clone();
			}
			
			// keep the drawing offset of the previous iLine for the new one
			DrawingSideOffset origOffset = null;
			if(iLine != null)
			{
				origOffset = iLine.getDrawableOffset();
			}
			
			iLine = null;
			
			iSquare = null;
			
			removeInteractiveIntent();
			
			// Only the first child of the stamp decides the tool and the iLine.
			if(stampableSolution.getChildCount() > 0)
			{
				Iterator childrenIter = stampableSolution.getAspect(IceNodeAspect.class).getChildren().iterator();
				IceEntity child = (IceEntity)childrenIter.next();
				
				if(child instanceof InteractiveIntentClient)
				{
					// The client is cloned, and its intent depends on the current draw mode. A
					// non-null intent takes priority over every other path.
					interactiveIntentClient = (InteractiveIntentClient) ((EntityObject) child).clone();
					interactiveIntent = interactiveIntentClient.getInteractiveIntent(getDrawMode());
				}
				
				if(interactiveIntent != null)
				{
					setTool(INTERACTIVE_INTENT_CREATE);
				} else if(!isSpecialStampableSolution(child))
				{
					IceEntity child_nous;
					
					ILinePaintable stampableILine = null;
					
					if(child instanceof EntityObject)
					{
						child_nous = (IceEntity) ((EntityObject) child).clone();
						stampableILine = ((EntityObject)child_nous).getStampableILine();
					} else
					{
						child_nous = child.getAspect(IceCloneProvisoryAspect.class).clone();
						stampableILine = child_nous.getAspect(ILineDrawProvisoryAspect.class).getStampableILine();
					}
					
					
					
					// In DRAW mode an iLine stamp gets tool 6. Otherwise it gets tool 5 and the
					// palette is switched to STAMP.
					int newTool;
					if(stampableILine != null)
					{
						DrawMode stampableSolutionDrawMode = getDrawMode();
						
						if(stampableSolutionDrawMode == DrawMode.DRAW)
						{
							DrawMode [] possibleDrawTypes = stampableSolution.getInsertionTypes();
							
							newTool = ILINE;
							updatePalette(possibleDrawTypes, DrawMode.DRAW);
						}else
						{
							DrawMode [] possibleDrawTypes = stampableSolution.getInsertionTypes();
							
							newTool = STAMPING;
							updatePalette(possibleDrawTypes, DrawMode.STAMP);
						}
						
						iLineEntity = stampableILine;
						iLine = stampableILine.getILine();
						
						iLine.setCurrentDrawingOffset(origOffset);
						
						
						// tempILineSolution is rebuilt in this order: it is cleared, the stamp's
						// searchable attributes are copied, reflective defaults are copied from
						// the main solution, the cloned child is added, and then the defaults are
						// applied.
						HashMap timeAsHistoryPairs = stampableSolution.getSearchableAttsToSave();
						
						tempILineSolution.clearSolution();
						
						tempILineSolution.saveSearchableAtts(timeAsHistoryPairs);
						
						tempILineSolution.copyReflectiveDefaultAttributes(getSolution());
						
						if(child_nous instanceof EntityObject)
							tempILineSolution.addEntity(((EntityObject) child_nous).getEntityForILineSolution(iLineEntity));
						else
						{
							tempILineSolution.getAspect(IceEditableNodeAspect.class).addChild(child_nous);
						}
						tempILineSolution.handleReflectiveDefaults(false);
						
						if(iLineEntity instanceof ILineInterface)
							((ILineInterface)iLineEntity).unhardCodeSegmentsLength();
					} else
					{
						newTool = STAMPING;
						updatePalette(new DrawMode[]{DrawMode.DRAW, DrawMode.STAMP}, DrawMode.STAMP);
					}
					
					// ILINE goes through setStampingILineSolution, which may switch to ILINE3D or ILINESNAP3D
					// instead.
					if(newTool == ILINE)
					{
						setStampingILineSolution(stampableILine, tryDefaultHeight);
					}
					else
					{
						// Other threads read cursorText, so it is cleared under its own lock.
						synchronized (cursorText)
						{
							cursorText.clear(); // Clear the cursor text! 
						}
						
						regularStamp();
					}
				}
			}
		}
		
		repaint();
		
		// Restores the undo state captured on entry.
		UndoManager.setUndoOn(undoWasOn);
	}
	
	private boolean isSpecialStampableSolution(IceEntity child)
	{
		if(child instanceof EntityObject) {
			return ((EntityObject) child).setSpecialStampableSolution(stampableSolution);
		}
		return false;
	}

	/**
	 * The palette update is posted to the Swing event thread. It is skipped when there is no
	 * palette.
	 */
	private void updatePalette(final DrawMode[] possibleDrawTypes, final DrawMode defaultTypeToBeSet)
	{
		final Ice2dProductPalette ppalette = getIce2dPanel().getIce2dProductPalette();

		if(ppalette != null)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					ppalette.reflectInsertTypeOnProductPanel(possibleDrawTypes, defaultTypeToBeSet);
				}
			});
		}
	}

	/**
	 * With snapping on and no snappable children, a throwaway controller probes for snaps. Only if
	 * some are found is a clone drawn and paired with a new (true, true) controller.
	 */
	public void regularStamp()
	{
		setTool(STAMPING);
		stampableSolution.solve();
		stampableSolution.draw2D(listenerId, stampable2DNode);
		if(stampableSolution.hasOnlyZMoveablesFirstLevel())
		{
			current3DLineHeight = 0;
		}
		
		if(stampableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			setSnappableFromStampable();
		}else if(IceBoxMainPanel.snapState)
		{
			SimpleSnapController snapController = new SimpleSnapController(solution, stampableSolution, false, false);
			
			if(snapController.hasSnappables())
			{
				snappableSolution = (Solution) stampableSolution.clone();
				snappableSolution.solve();
				snappableSolution.setDirtyForSolutionRedraw();
				snappableSolution.draw2D(listenerId, snappable2DNode);
				snapPreviewController = new SimpleSnapController(solution, snappableSolution, true, true);
			}
		}

	}
	
	public void setStampingPLineSolution(PolyILinePaintable paintable)
	{
		setTool(NEW_PLINE);
		setCursor(cursorPrecise);
		
		paintable.clearPoints();
		
		polyILine = paintable;
	}	

	public void setStampingAngularPLineSolution(PolyILinePaintable paintable)
	{
		setTool(NEW_ANGLE);
		setCursor(cursorPrecise);
		
		paintable.clearPoints();
		
		polyILine = paintable;
	}	

	/**
	 * Tool 41 is used for lines drawable at several heights. It also takes the wheel increment
	 * and, only when tryDefaultHeight is set, the default height. Otherwise tool 42 is used for
	 * snapping 3D lines and tool 6 for the rest.
	 */
	private void setStampingILineSolution(ILinePaintable paintable, boolean tryDefaultHeight)
	{
		if(paintable instanceof Basic3DILine)
		{
			Basic3DILine line3D = (Basic3DILine) paintable;
			if(line3D.ableToBeDrawnAtDifferentHeights())
			{
				setTool(ILINE3D);
				heightWheelIncrement = line3D.getHeightIncrementValue();
				if(tryDefaultHeight)
				{
					current3DLineHeight = line3D.getDefaultDrawHeight();
				}
			}else
			{
				if(((Basic3DILine)paintable).should3DILineSnap()) {
					setTool(ILINESNAP3D);
				} else {
					setTool(ILINE);
				}
			}
		}else{
			setTool(ILINE);
		}
		
		setCursor(cursorPencil);
	}
	
	public void setStampingISquareSolution(ISquarePaintable paintable)
	{
		iSquare = paintable.getISquare();
		
		setTool(ISQUARE);
		setCursor(cursorPencil); 
	}
	
	/**
	 * A clone of the text is stored. A null text clears it and returns to tool 0.
	 */
	public void setStartingText(TextEntity textEntity)
	{
		if(textEntity != null)
		{
			this.textEntity = (TextEntity) textEntity.clone();
		
			setTool(START_TEXT);
			setCursor(cursorPrecise);
		}else
		{
			this.textEntity = null;
			setTool(SELECT);
		}
	}

	/**
	 * Replaces the snappable solution with a snappable clone of the stampable solution and draws it.
	 */
	private void setSnappableFromStampable()
	{
		boolean undoWasOn = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		resetSnappableSolution();
		
		
		snappableSolution = (Solution) stampableSolution.clone();
	
		snappableSolution.setIsSnappable(true);
		
		snappableSolution.refreshSnappableBounds();
		
		snappableSolution.setNotDirty(listenerId);
		snappableSolution.setDirtyForSolutionRedraw();
		snappableSolution.solve();
		snappableSolution.draw2D(listenerId, snappable2DNode);
		
		UndoManager.setUndoOn(undoWasOn);
	}
	
	public void setSnappableFromSelected()
	{
		setSnappableFromSelected(new SimpleSnapController());
	}
	
	/**
	 * Every selected item must be an EntityObject, or NonEntityObjectException is thrown. The same
	 * set serves as both snappables and targets for the first probe.
	 */
	public void setSnappableFromSelected(BasicSnapController snapPreviewController_temp)
	{
		resetSnappableSolution();
		snappableSolution = IEExpertUtilities.copySnappables(solution);
		
		
		destroyPreviews();
		
		previews = collectPreviews(snappableSolution);
		
		snappableSolution.setIsTempTypicalSolution(false);
		snappableSolution.setMainSolution(false);
		
		snappableSolution.setIsSnappable(true);
		
		if(snappableSolution.hasSnappableChildren() && IceBoxMainPanel.snapState)
		{
			IEExpertUtilities.setSnapHideSelected(solution, true);
			
			snappableSolution.setNotDirty(listenerId);
			snappableSolution.setDirtyForSolutionRedraw();
			snappableSolution.draw2D(listenerId, snappable2DNode);
			
			snappableSolution.solveAllSnapSetsInternalCoincidences();
		}
		else
		{
			Vector selectedVector = solution.getSelectedEntities();
			Iterator selected = selectedVector.iterator();
			
			HashSet testSet = new HashSet();
			Selectable current;
			
			while(selected.hasNext())
			{
				current = (Selectable) selected.next();
				
				if(current instanceof EntityObject)
					testSet.add((EntityObject)current);
				else
					throw new NonEntityObjectException();
			}
			
			snapPreviewController_temp.initialize(solution, testSet, testSet);
			
			if(IceBoxMainPanel.snapState && snapPreviewController_temp.hasPotentialSnaps())
			{
				snappableSolution = IEExpertUtilities.cut(solution, false);
				
				prepareAndDrawSnappableSolution();
				
				snapPreviewController_temp.clearSnappables();
				snapPreviewController_temp.clearTargets();
				
				snapPreviewController_temp.initialize(solution, testSet, snappableSolution);
				snapPreviewController = snapPreviewController_temp;
				
				Selectable entity;
				Iterator entityIter = testSet.iterator();
				
				// Marks each originally selected entity selected again in the main solution after
				// the cut.
				while(entityIter.hasNext())
				{
					entity = (Selectable) entityIter.next();
					entity.setSelected(true, solution);
				}
			}
		}
	}
	
	public Object getCurrentRenderQuality()
	{
		return currentRenderQuality;
	}
	
	public boolean isGridVisible()
	{
		return gridVisible;
	}
	
	public void setGridVisible(boolean gridVisible)
	{
		this.gridVisible = gridVisible;
		repaint();
	}

	public static boolean isBasicDebug() {
		return basicDebug;
	}
	
	public void setBasicDebug(boolean isBasicDebug) {
		basicDebug = isBasicDebug;
	}
	
	public CommandModule getCommandModule()
	{
		return CommandModule.getInstance(solution);
	}
	
	public PageFormat getPageFormat()
	{
		return pageFormat;
	}
	
	public PrinterJob getPrintJob()
	{
		return printJob;
	}
	
	public float getScale()
	{
		return scale;
	}
	
	public float getPanX()
	{
		return panX;
	}
	
	public float getPanY()
	{
		return panY;
	}

	public Solution getSnappableSolution()
	{
		return snappableSolution;
	}

	public void setAntiAlias(boolean isAntiAlias)
	{
		this.isAntiAlias = isAntiAlias;
	}

	public boolean isAntiAlias()
	{
		return isAntiAlias;
	}

	/**
	 * Casts a ray from screen point (x, y) along +Z through the inverse view transform and
	 * intersects it with the plane. When clip is set and the zoom thumbnail is active, the result
	 * is instead zoomLocation plus the cursor's offset from the thumbnail's screen position,
	 * measured in zoomed world space.
	 */
	public Point3f getRayIntersectionToPlane(float x, float y, float sign, Plane plane, boolean clip)
    {
	    Point3f intersection = new Point3f();
	    
	    Ray viewRay = new Ray(x, y, sign, VIEW_POSITIVE_RAY_DIRECTION).transform(viewTransformInverse);
	    MathLibraryConversions.rayIntersectionParametric(plane, viewRay.getBasePoint(), viewRay.getDirection(), intersection);
	    
	    if (!clip || !drawZoomThumbnail || zoomTransform == null)
	    	return intersection;
	    
	    Point3f zoomPoint = new Point3f(zoomLocation);
	    Point3f intersectPoint = null;
	    Point3f intersectionZoomed = null;
	    Ray worldToScreenRay = new Ray(zoomLocationScreen.x, zoomLocationScreen.y, sign, VIEW_POSITIVE_RAY_DIRECTION);
	    Ray screenToWorldRay = new Ray(x, y, sign, VIEW_POSITIVE_RAY_DIRECTION);
	    
	    worldToScreenRay = worldToScreenRay.transform(zoomTransform);
	    screenToWorldRay = screenToWorldRay.transform(zoomTransform);
	    
	    intersectPoint = new Point3f();
	    intersectionZoomed = new Point3f();
	    
	    // Both zoom rays reuse the view ray's direction. Only their base points differ, so the
	    // difference of the two hits is the cursor offset inside the thumbnail.
	    MathLibraryConversions.rayIntersectionParametric(plane, worldToScreenRay.getBasePoint(), viewRay.getDirection(), intersectPoint);
	    MathLibraryConversions.rayIntersectionParametric(plane, screenToWorldRay.getBasePoint(), viewRay.getDirection(), intersectionZoomed);
	    
	    intersectionZoomed.sub(intersectPoint);
	    zoomPoint.add(intersectionZoomed);
	    
	    return zoomPoint;
	    
    }

	public Point3f getCursorWorld()
    {
	    return cursorWorld;
    }
	
	
	/**
	 * Does nothing while camera movement is locked. Otherwise it uses the smaller of the two
	 * ratios so the whole box fits. Example: a panel of 800x600, a box of 100x50 and a scale of 2
	 * give xRatio 800/200=4 and yRatio 600/100=6, so the new scale is 8 and the box fills the
	 * width exactly.
	 */
	public void setScaleFromBox(Rectangle2D.Float bounds)
	{
		if(!userCameraMovementLocked)
		{
			Point3f averagePoint = new Point3f(bounds.x + bounds.width / 2,
			bounds.y + bounds.height / 2, 0);
			
			// A zero box width or height makes this float ratio infinite, so the other axis
			// decides. If both are zero, the scale becomes infinite.
			float xRatio = (float) getWidth() / (bounds.width * scale);
			float yRatio = (float) getHeight() / (bounds.height * scale);
			
			if(xRatio < yRatio)
			{
				setScaleWithCenterPoint(xRatio * scale, averagePoint);
			}else
			{
				setScaleWithCenterPoint(yRatio * scale, averagePoint);
			}
		}
	}
	
	
	public void setScaleWithCenterPoint(float scaleFactor, Point3f fixedPoint)
	{
		// The pan and the view transform change only when setScale accepts the factor. The repaint
		// happens either way.
		if(setScale(scaleFactor))
		{
			// Pans so fixedPoint lands at the panel center, with Y added because world Y runs
			// opposite to screen Y. Example: point (10,5), scale 4 and a panel of 800x600 give
			// panX=-40+400=360 and panY=20+300=320. The half sizes use integer division.
			panX = -fixedPoint.x * scale + getWidth() / 2;
			panY = +fixedPoint.y * scale + getHeight() / 2;
			
			setPanVector(panX, panY);
			
			calcViewTransform();
		}
		
		repaint();
	}

	// ---------------------------------------------------------------------------------
	private class MoveWindowKeyListener implements KeyListener
	{
		JButton okButton = null;

		public MoveWindowKeyListener(JButton okButton)
		{
			this.okButton = okButton;
		}

		public void keyTyped(KeyEvent e)
		{
		}

		public void keyReleased(KeyEvent e)
		{
		}

        @Override
        public void keyPressed(KeyEvent event) {
            // Enter triggers the OK button as if it had been clicked. If no button was given, the
            // key is ignored.
            if (okButton != null && event.getKeyCode() == KeyEvent.VK_ENTER) {
                okButton.doClick();
            }
        }
	}
	// =================================================================================

	public Point3f getCurrentCenterPoint()
	{
		// This returns the world point under the panel centre. Screen y grows downward, hence the
		// flipped sign on y. panVector must be set before this is called. For example, with width
		// 800, panVector.x 100 and scale 2, x = (400 - 100)/2 = 150.
		return new Point3f((float)(getWidth()/2-panVector.x)/scale, (float)(panVector.y-getHeight()/2)/scale, 0);
	}


	public void setZoomSelectAction()
	{
		setTool(ZOOM_SELECT);
		setCursor(cursorZoomSelect);
	}

	public void setZoomIn()
	{
		setTool(ZOOM_IN);
		setCursor(cursorZoomIn);
	}

	public void setZoomOut()
	{
		setTool(ZOOM_OUT);
		setCursor(cursorZoomOut);
	}

	public void setPan(boolean clearState)
	{
		if(clearState)
		{
			stampableSolution = null;
			iLineContinuousDrawingMode = false;
			iLineDragDrawingMode = false;

			if(IceBoxApp.SHOW_2D_TOOPTIP)
			{
				// cursorText is guarded by its own monitor because it is read and written under
				// that lock elsewhere.
				synchronized(cursorText)
				{
					cursorText.clear();
				}
			}

			panning = false;
		}
		setTool(VIEWPAN);
		setCursor(cursorHand);
	}

	public Ice2DRootNode getSolution2DNode()
	{
		return solution2DNode;
	}

	public Solution getSolution()
	{
		return solution;
	}

	public void setSimpleDebug()
	{
		simpleDebug = !simpleDebug;
	}
	
	public ArrayList getILinesToDraw()
	{
		return iLinesToDraw;
	}

	public int getTool()
	{
		return tool;
	}

	public void setTool(int tool)
	{
		// Tools 6, 41, 42 and 1 keep the i-Line drawing modes; any other tool ends both. So
		// setPan(false) leaves an ongoing i-Line drawing alive.
		if(tool != ILINE && tool != ILINE3D &&
		   tool != ILINESNAP3D &&  tool != VIEWPAN)
		{
			iLineContinuousDrawingMode = false;
			iLineDragDrawingMode = false;
		}
		this.tool = tool;
	}

	public void setGridSize(float desiredGridSpaceIn)
	{
		// Values at or below 0.1, including zero and negatives, are clamped to 0.1 so the grid
		// spacing is always positive.
		if(desiredGridSpaceIn <= 0.1)
		{
			desiredGridSpace = 0.1f;
		}
		else
		{
			desiredGridSpace = desiredGridSpaceIn;
		}

		setGridVariables();
	}

	/**
	 * This recomputes the static grid bounds from the current panel size, scale and
	 * desiredGridSpace. Call it again after any of these change.
	 */
	private void setGridVariables()
	{
		panelWidth = this.getWidth();
		panelHeight = this.getHeight();

		screenCenter.x = panelWidth/2;
		screenCenter.y = panelHeight/2;

		// The world point under the panel centre anchors the grid, so the grid follows panning and
		// zooming.
		screenCenterWorldPoint = getRayIntersectionToPlane(screenCenter.x, screenCenter.y, screenCenter.z, worldXYPlane, false);

		gridSpace = desiredGridSpace;

		// coarsen the grid until lines are at least 3 pixels apart
		while((int)(panelHeight/(gridSpace * scale)) > panelHeight/3.0f)
		{
			gridSpace *= 2.0f;
		}

		// Adding 4 lines adds a margin of spare lines past the panel edges.
		horizontalGridLineCount = (int)(panelHeight/(gridSpace * scale)) + 4;
		verticalGridLineCount = (int)(panelWidth/(gridSpace * scale)) + 4;

		if(viewRotated)
		{
			horizontalGridLineCount *= 3;
			verticalGridLineCount *= 3;
		}

		// verticalGridLineCount/2 is integer division, so an odd count loses one line on each side
		// of the centre point.
		gridTopLeft.x = screenCenterWorldPoint.x - (verticalGridLineCount/2 * gridSpace);
		gridTopLeft.y = screenCenterWorldPoint.y + (horizontalGridLineCount/2 * gridSpace);

		gridBottomRight.x = screenCenterWorldPoint.x + (verticalGridLineCount/2 * gridSpace);
		gridBottomRight.y = screenCenterWorldPoint.y - (horizontalGridLineCount/2 * gridSpace);

		// Java % keeps the sign of the dividend, so this snaps toward zero onto a multiple of
		// gridSpace and keeps lines aligned with the world origin. For example, with gridSpace 48,
		// -130 % 48 = -34 gives -96, and 130 gives 96.
		gridTopLeft.x -= gridTopLeft.x % gridSpace;
		gridTopLeft.y -= gridTopLeft.y % gridSpace;

		gridBottomRight.x -= gridBottomRight.x % gridSpace;
		gridBottomRight.y -= gridBottomRight.y % gridSpace;

		// canvas x-axis:
		canvasXAxisStart = transformWorldToCanvas(gridTopLeft.x, 0, 0);
		canvasXAxisEnd = transformWorldToCanvas(gridBottomRight.x, 0, 0);

		// canvas y-axis:
		canvasYAxisEnd = transformWorldToCanvas(0, gridTopLeft.y, 0);
		canvasYAxisStart = transformWorldToCanvas(0, gridBottomRight.y, 0);
	}


	public void selectionChanged(SelectionEvent event)
	{
		repaint();
	}

	public Ice2dPanel getIce2dPanel()
	{
		return ice2dPanel;
	}

	public void offSet()
	{
		// With nothing selected the tool is reset and the offset tool is not entered.
		if(getSolution().getSelectedEntityCount() == 0)
		{
			resetTool();
		}

		if(getSolution().getSelectedEntityCount() > 0)
		{
			setTool(OFFSET_TOOL);
			setCursor(cursorPrecise);
			setCursorText("Click the side of the i-Line in the direction to offset/copy");
		}
	}

	public static float getDesiredGridSpace()
	{
		return desiredGridSpace;
	}


	public void addPropertyChangedEventTypes()
	{
		UserConfigurationProperties.getInstance().addPropertyChangedListener("Grid_Spacing", this);
	}

	public void propertyChanged(PropertyChangedEvent event)
	{
		if(event.getPropertyName().equals("Grid_Spacing"))
		{
			setGridSize(((IceFloatProperty)event.getSource()).getValue());
		}
	}

	public void newSolutionReset()
	{
		newSolutionReset(false);
	}

	public void newSolutionReset(boolean keepElevation)
	{
		getSolution2DNode().removeAll();
		getSolution2DNode().clearAllStamps();

		resetTool(true);

		if(!keepElevation)
		{
			setElevationCount(0);
		}

 		OffsetCommand.reset();

		dealerProperties.applyToOpenIceFile(true);
		if(!dealerProperties.dealerPropertiesExists())
		{
			dealerProperties.showGui(IceApp.getAAppFrame());
		}
		else
		{
			// we are updating attributes and they shouldn't be entering the undo list
			boolean undoOn = UndoManager.isUndoOn();
			UndoManager.setUndoOn(false);
			dealerProperties.updateSolutionAttributes();
			UndoManager.setUndoOn(undoOn);
		}
	}

	public void commandModuleStateChanged(CommandModuleStateEvent event)
	{
		if(event.currentCommand.doesCommandCallSolve())
		{
			if(event.state == 1)
			{
				// The first cursor seen is kept. Later start events must not overwrite it with the
				// wait cursor. If the wait cursor is already showing, oldCursor stays null and
				// null is what gets restored.
				if(oldCursor == null)
				{
					if(getCursor().getType() != Cursor.WAIT_CURSOR)
					{
						oldCursor = getCursor();
					}
					Command.setCursor(this, cursorWait);
				}
			}
			else
			{
				Command.setCursor(this, oldCursor);
				oldCursor = null;
			}
		}

		if(event.currentCommand.isNeedCleanView())
		{
			solution2DNode.cleanView(solution);
			solution.draw2D(listenerId, solution2DNode);
			if(treeFrame != null && treeFrame.isVisible())
			{
				updateTree();
			}
			repaint();
		}

		// Refreshing the undo action is deferred to the Swing event thread and runs after this
		// handler returns.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				getIce2dPanel().getMainPanel();
				IceBoxMainPanel.refreshUndoAction(solution);
			}
		});
	}


	public Vector getCursorText()
	{
		Vector cursorText;

		synchronized(this.cursorText)
		{
			cursorText = this.cursorText;
		}

		return cursorText;
	}

	public void setCursorText(String text)
	{
		synchronized(cursorText)
		{
			cursorText.clear();
			// The first line is replaced and gets a trailing space; addToCursorText appends
			// further lines after it.
			cursorText.add(0, text + " ");
		}
	}

	public void addToCursorText(String text)
	{
		synchronized(cursorText)
		{
			cursorText.add(cursorText.size(), text);
		}
	}


	public void toggleRenderScaleMultiplier()
	{
		// This cycles 1 -> 2 -> 4 -> 1, matching with a 0.01 tolerance. Any other value is left
		// unchanged but still triggers the re-render below.
		if(MathUtilities.isSameFloat(renderScaleMultiplier, 1.0f, 0.01f))
		{
			renderScaleMultiplier = 2.0f;
		}
		else if(MathUtilities.isSameFloat(renderScaleMultiplier, 2.0f, 0.01f))
		{
			renderScaleMultiplier = 4.0f;
		}
		else if(MathUtilities.isSameFloat(renderScaleMultiplier, 4.0f, 0.01f))
		{
			renderScaleMultiplier = 1.0f;
		}

		solution2DNode.scheduleSVGReRender(getStampRenderTransform());

		setCursorText(renderScaleMultiplier + "");
		repaint();
	}

	private boolean moveOk(JTextField distXField, JTextField distYField, JTextField distZField)
	{
		double xDist = MeasurementUtility.parseUnitToDouble(distXField.getText());
		double yDist = MeasurementUtility.parseUnitToDouble(distYField.getText());
		double zDist = MeasurementUtility.parseUnitToDouble(distZField.getText());

		xDist = MeasurementUtility.invertUnit(xDist);
		yDist = MeasurementUtility.invertUnit(yDist);
		zDist = MeasurementUtility.invertUnit(zDist);

		// A distance equal to Float.MAX_VALUE after conversion is treated as unparsable input.
		// Returning false keeps the dialog open and shows the error message.
		if(xDist == Float.MAX_VALUE ||
		   yDist == Float.MAX_VALUE ||
		   zDist == Float.MAX_VALUE)
		{
			return false;
		}

		List selectedEntities = solution.getSelectedEntitiesByClass(EntityObject.class, true);
		// Every selected entity is told to handle the move before the move itself is scheduled.
		for(int i=selectedEntities.size()-1; i>=0; i--)
		{
			EntityObject obj = (EntityObject)selectedEntities.get(i);
			obj.handleMoveAction();
		}
		// This returns true as soon as the move is queued. The move itself runs later on the ICE
		// event queue.
		moveOk((float)xDist, (float)yDist, (float)zDist);

		return true;
	}

	private void moveOk(final float xVal, final float yVal, final float zVal)
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Switch Draw Mode")
		{
			public void executeTask()
			{
				Point3f distance = new Point3f(xVal, yVal, zVal);
				// Under CUSTOM_COMMAND the distance goes to the listeners as a confirmation instead of
				// executing a move command.
				if(getTool() == CUSTOM_COMMAND)
				{
					fireConfirmMoveEvents(distance);
				}
				else
				{
					getCommandModule().executeMoveCommand(solution, distance, false, true);
				}
			}
		});
	}

	public void moveEntities(float distX, float distY)
	{
		moveEntities(distX, distY, 0.0f);
	}

	public void moveEntities(float distX, float distY, float distZ)
	{
		boolean isThreeD = true;

		if(!isThreeD && IEExpertUtilities.checkSelectedForZMoveables(getSolution()))
		{
			isThreeD = true;
		}

		// If no selected entity allows a 2D move, the dialog never opens and nothing is reported.
		if( !validateSelectedItemsCanBeMoved() )
		{
			return;
		}

		final JButton okButton = new JButton("   OK   ");
		final JButton cancelButton = new JButton(" Cancel ");

		final IceDialog dialog = new IceDialog(ice2dPanel.getMainFrame())
		{
			public String getConfigurableKey()
			{
				return "moveConfirmWindow";
			}

			public void applyDefaultProperties(Window win)
			{
				this.setLocation(0, 0);
			}
		};

		WindowProperties.register(dialog);

		if(isThreeD)
		{
			// The 3D dialog is 15 pixels taller to fit the Z row.
			dialog.setSize(200, 160);
		}
		else
		{
			dialog.setSize(200, 145);
		}

		dialog.setTitle("Move");
		dialog.setLayout(new BorderLayout());
		dialog.setResizable(false);

		JLabel xMoveDesc = new JLabel("X distance: ");
		JLabel yMoveDesc = new JLabel("Y distance: ");
		JLabel zMoveDesc = new JLabel("Z distance: ");
		final JTextField xDistText = new JTextField();
		xDistText.setText(MeasurementUtility.parseUnitToString(distX));

		// Selecting all text on focus makes typing replace the prefilled distance; the selection
		// is cleared on focus loss.
		xDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				xDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				xDistText.selectAll();
			}
		});

		final JTextField yDistText = new JTextField();
		yDistText.setText(MeasurementUtility.parseUnitToString(distY));

		yDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				yDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				yDistText.selectAll();
			}
		});

		final JTextField zDistText = new JTextField();
		zDistText.setText(MeasurementUtility.parseUnitToString(distZ));

		zDistText.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent event)
			{
				zDistText.select(0,0);
			}

			public void focusGained(FocusEvent event)
			{
				zDistText.selectAll();
			}
		});

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				if(!moveOk(xDistText, yDistText, zDistText))
				{
					IceOptionPane.showMessageDialog(dialog,
													"Invalid Value.\nIf this is a decimal value, please preceed it with a 0");
				}
				else
				{
					dialog.dispose();
				}
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				logger.debug("Move Canceled.");
				dialog.dispose();
				// The dialog is disposed first, then the cancel is handled.
				handleCancel();
			}
		});

		xDistText.addKeyListener(new MoveWindowKeyListener(okButton));
		yDistText.addKeyListener(new MoveWindowKeyListener(okButton));
		zDistText.addKeyListener(new MoveWindowKeyListener(okButton));


		JPanel textPanel = new JPanel();
		JPanel okCancelPanel = new JPanel();
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Columns 1 and 3 hold the labels and fields, with columns 0, 2 and 4 as spacers. Rows 1,
		// 3 and 5 hold X, Y and Z.
		int[] gbl_columnWidths = {0, 10, 5, 100, 0};
		double[] gbl_columnWeights = {0.0, 0.0, 0.0, 0.0, 0.0};
		int[] gbl_rowHeights = {0, 10, 5, 10, 5, 0, 0};
		double[] gbl_rowWeights = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = gbl_rowWeights;
		gridBagLayout.rowHeights = gbl_rowHeights;
		gridBagLayout.columnWeights = gbl_columnWeights;
		gridBagLayout.columnWidths = gbl_columnWidths;
		textPanel.setLayout(gridBagLayout);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		textPanel.add(xMoveDesc, gridBagConstraints);

		gridBagConstraints.gridx = 3;
		textPanel.add(xDistText, gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		textPanel.add(yMoveDesc, gridBagConstraints);

		gridBagConstraints.gridx = 3;
		textPanel.add(yDistText, gridBagConstraints);

		if(isThreeD)
		{
			// The layout holds this same array, so raising row 5 here still takes effect when the
			// dialog is laid out.
			gbl_rowHeights[5] = 10;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 5;
			textPanel.add(zMoveDesc, gridBagConstraints);

			gridBagConstraints.gridx = 3;
			textPanel.add(zDistText, gridBagConstraints);
		}

		dialog.add(textPanel);
		dialog.add(okCancelPanel, BorderLayout.SOUTH);

		// Modal, so setVisible blocks until OK or Cancel disposes the dialog.
		dialog.setModal(true);
		dialog.setVisible(true);

		dialog.repaint();
	}

	/*
	 * Return false if there are no selected items that can be moved
	 */
	private boolean validateSelectedItemsCanBeMoved()
	{
		boolean canMove = false;
		// Non-EntityObject selections are skipped. The result is true as soon as one entity allows
		// a 2D move, and false for an empty selection.
		for( Object item : solution.getSelectedEntities() )
		{
			if( ! (item instanceof EntityObject) )
			{
				continue;
			}

			canMove = ((EntityObject)item).isMove2DAllowed();
			if( canMove )
			{
				break;
			}
		}
		return canMove;
	}

	/*
	 * Return false if there are no selected items that can be rotated
	 */
	private boolean validateSelectedItemsCanBeRotated()
	{
		boolean canRotate = false;
		// Same rule as the move check, applied to 2D rotation.
		for( Object item : solution.getSelectedEntities() )
		{
			if( ! (item instanceof EntityObject) )
			{
				continue;
			}

			canRotate = ((EntityObject)item).isRotate2DAllowed();
			if( canRotate )
			{
				break;
			}
		}
		return canRotate;
	}

	public Solution getStampableSolution()
	{
		return stampableSolution;
	}

	// Debugging, tool selection and event entry points
	//--------------------------------------------------------
	public void setTestDebug()
	{
		debugMousePoint = true;
		IceBoxApp.CONFIRM_ON_NEW = false;
		IceApp.TEST_BITS = false;
		// Removing the mouse listener stops the canvas from handling mouse input directly; events
		// then arrive only through the public fire methods.
		removeMouseListener(mouseListener);
		removeMouseMotionListener(mouseListener);
		removeMouseWheelListener(mouseListener);
	}

	public int getStage()
	{
		return 2;
	}

	public static void setElevationCount(int count)
	{
		elevationCount = count;
	}

	public static void setElevation(ElevationEntity elev)
	{
		elevation = elev;
	}

	public void fireMouseReleasedEvents(MouseEvent me)
	{
		Point3f canvasPointer = new Point3f(me.getX(), me.getY(), 0);
		// The click is projected onto the world z = 0 plane before listeners get it.
		Point3f convertedPoint = getRayIntersectionToPlane(canvasPointer.x, canvasPointer.y, canvasPointer.z, worldXYPlane, true);

		fireMouseReleasedEvents(convertedPoint, me);
	}

	private void fireMouseReleasedEvents(Point3f location, MouseEvent event)
	{
		try
		{
			// The first listener that throws stops delivery to the remaining listeners. The
			// exception is printed, not rethrown.
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.mouseReleased(location, event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,9909)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void fireMouseClickedEvents(Point3f location, MouseEvent event)
	{
		try
		{
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.mouseClicked(location, event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,9923)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

	public void fireMouseClickedEvents(MouseEvent me)
	{
		Point3f canvasPointer = new Point3f(me.getX(), me.getY(), 0);
		Point3f convertedPoint = getRayIntersectionToPlane(canvasPointer.x, canvasPointer.y, canvasPointer.z, worldXYPlane, true);

		fireMouseClickedEvents(convertedPoint, me);
	}

	public void fireKeyPressedEvents(KeyEvent event)
	{
		try
		{
			for(Iterator it=eventListeners.iterator(); it.hasNext(); )
			{
				Render2DEventListener listener=(Render2DEventListener)it.next();
				listener.keyPressed(event);
			}
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(Render2D.java,10138)["+e.getClass()+"]: "+e.getMessage());
			e.printStackTrace();
		}
	}

    // visual, 2d render events
    private void fireMousePressedEvents(Point3f worldPoint, MouseEvent e)
    {
    	try
    	{
	    	// A single try wraps the whole loop in every fire method. An exception from one
	    	// listener is logged and not rethrown, and the remaining listeners do not receive that
	    	// event.
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mousePressed(worldPoint, e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMousePressedEvents(MouseEvent e)
    {
    	// The screen x,y with z 0 is projected onto the world XY plane before the listeners see
    	// it.
    	Point3f worldPoint = new Point3f(e.getX(), e.getY(), 0.0f);
        worldPoint = getRayIntersectionToPlane( worldPoint.x, worldPoint.y, worldPoint.z, worldXYPlane, true );
    	fireMousePressedEvents(worldPoint, e);
    }

    private void fireConfirmMoveEvents(Point3f worldPoint)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.confirmMove(worldPoint);
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void fireDeleteEvents()
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.delete();
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void fireBoxSelectReleaseEvents(MouseEvent e, Rectangle2D rect2d)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.boxSelectReleased(e, rect2d);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMouseDraggedEvents(MouseEvent e)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mouseDragged(e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMouseMovedEvents(MouseEvent e)
    {
        Point screenPoint = e.getPoint();
        Point3f worldPoint = getRayIntersectionToPlane( screenPoint.x, screenPoint.y, 0.0f, worldXYPlane, true );
    	fireMouseMovedEvents(worldPoint, e);
    }

    private void fireMouseMovedEvents(Point3f worldPoint, MouseEvent e)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mouseMoved(worldPoint, e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    private void fireKeyPressedHeightChangeEvents(boolean isPageUp)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.handleKeyPressedHeightChange(isPageUp);
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void firePaintComponentEvents(Point3f worldPoint, Graphics2D g2, Transform3D viewTransform)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.paintComponent(worldPoint, g2, viewTransform);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9952)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    private void fireCanceledEvents()
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.actionCanceled();
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9967)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    public void addEventListener(Render2DEventListener e)
    {
    	// Duplicates are ignored (by equals), so each listener gets one call per event.
    	if(!eventListeners.contains(e))
    	{
    		eventListeners.add(e);
    	}
    }

    public void removeEventListener(Render2DEventListener e)
    {
    	eventListeners.remove(e);
    }

    public Transform3D getViewTransform()
	{
		return viewTransform;
	}

	public void enableHiddenWorksurfaceSideSnapToPanel()
	{
		if ( (snappableSolution != null) && IceBoxApp.ALLOW_HIDDEN_WORKSURFACE_SIDE_SNAP_TO_PANEL)
		{
			if (IceBoxApp.SNAPSET_DEBUG) {}

			// Every snap set entity is enabled before a single snap recalculation against the
			// current solution.
			Iterator ssesEnum = snappableSolution.getAllSnapSetEntities().iterator();
			SnapSetEntity sse;
			while (ssesEnum.hasNext())
			{
				sse = (SnapSetEntity) ssesEnum.next();
				sse.enableWorksurfaceSideSnapToPanel();
			}
			snappableSolution.calculateSnap(solution);
			repaint();
		}
	}

	public void nextBetterSnap()
	{
		// allow the user to make non-destructive adjustments to an interactive snap
		// and then re-set the snap after this adjustment
		if ( (snappableSolution != null) && IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP)
		{
			// Only the first snap set entity is adjusted.
			SnapSetEntity sse = snappableSolution.getFirstSnapSetEntity();
			if (sse != null)
			{
				// Repeated calls cycle through the rules. While snapping, the best rule is dropped
				// so the next recalculation picks another one. Once nothing snaps, all rules are
				// re-enabled.
				if ( sse.isSnapping() )
				{
					// deactivate the best rule, then recalc
					sse.setBestRuleDeactive();
					if (IceBoxApp.SNAPSET_DEBUG) {}
				}
				else
				{
					// activate all rules, then recalc
					sse.setAllRulesActive(true);
					if (IceBoxApp.SNAPSET_DEBUG) {}
				}

				snappableSolution.calculateSnap(solution);
				repaint();
			}
		}
	}

    /**
     * handle the case where we selected a controller
     * to bind our drag events onto!
     */
	public void handleMouseOverControllers()
	{
		// Browse & test all 2d controller tree nodes
		if(solution2DNode.tryReadLock()) {
			try {
				Object theObject;
				EnumerationIterator enum2 = new EnumerationIterator(solution2DNode.breadthFirstEnumeration());
				while (enum2.hasNext()) {
					// The first grip touching the cursor in breadth-first order wins. The return
					// skips the null reset below, and the finally block still releases the lock.
					theObject = enum2.next();

					if (theObject instanceof Ice2DGrip) {
						if ( ((Ice2DGrip)theObject).screenTouch(cursorWorld) ) {
							mouseOverEntity = null; // selectable entity no longer under cursor!
							activeController = (Ice2DGrip)theObject; // tell the drag events to pass themselves to us for the selected controller
							return;
						}
					} else if (theObject instanceof Ice2DElevationNode) { // code for 2d mouse-over of dimension lines (fixture elevations)
						Ice2DElevationNode testElevationNode = (Ice2DElevationNode) theObject;
						if ( testElevationNode.screenTouch(cursorWorld) ) {
						}
					}
					// reset the grip mouse-over state of every line
					if (theObject instanceof Ice2DILineNode) {
						( (Ice2DILineNode)theObject ).setStartGripMouseOver(false);
						( (Ice2DILineNode)theObject ).setEndGripMouseOver(false);
					}
				}
			} finally {
				solution2DNode.unlockReadLock();
			}
		}

		activeController = null; // no controller under the mouse
	}

    /**
     * if a 2d controller is under/or was bound to the mouse,
     * pass the event straight into the controller
     **/
    private void handleDraggedController(MouseEvent e, boolean snapADif)
    {
        // Does nothing when no grip was found under the cursor.
        if(activeController!=null)
        {
            activeController.mouseDragged(e, snapADif, cursorWorld);
        }
    }

	private void resetDrawState(DrawMode toolModeToSetTo)
	{
		// Without a stampable solution, only NONE is passed to the palette as enabled.
		DrawMode[] enabledDrawTypes = { DrawMode.NONE };

		if (stampableSolution != null) {
			enabledDrawTypes = stampableSolution.getInsertionTypes();
		}

		resetDrawState(enabledDrawTypes, toolModeToSetTo);
	}

	private void resetDrawState(DrawMode[] enabledDrawTypes, DrawMode toolModeToSetTo)
	{
		// reset the iLine state data
		iLineContinuousDrawingMode = false;
		iLineDragDrawingMode = false;
    	resetEnabledDrawState(enabledDrawTypes);
        setDrawMode(toolModeToSetTo);
	}

	private void resetEnabledDrawState(DrawMode[] enabledDrawTypes)
	{
		Ice2dProductPalette i2dpp = getIce2dPanel().getIce2dProductPalette();

		// The palette may be absent, in which case the enabled types are not shown anywhere.
		if (i2dpp != null)
		{
			i2dpp.reflectEnabledInsertTypeOnProductPanel( enabledDrawTypes );
		}
	}

    public Point getCursorPoint()
    {
        return cursorPoint;
    }

	/**
	 * calculates the screen point of a world point
	 */
    private Point calculatePointOnScreen(Point3f worldCursor)
    {
    	Point3f tempPoint = calculatePoint3fOnScreen(worldCursor);
		// The int casts truncate toward zero, e.g. 12.7 becomes 12 and -0.5 becomes 0.
		return new Point( (int) tempPoint.x , (int) tempPoint.y);
    }

    private Point3f calculatePoint3fOnScreen(Point3f worldCursor)
    {
    	// The transform works in place, so a copy keeps the caller's point unchanged.
    	Point3f tempPoint = new Point3f(worldCursor);
    	viewTransform.transform(tempPoint);
		return tempPoint;
    }

	public void setSolutionSet(SolutionSet solutionSet)
	{
		currentSampleSolutionSet = solutionSet;
		// solutionSet must be non-null; the panel takes over the set's draw mode.
		ice2dPanel.setDrawMode(currentSampleSolutionSet.getDrawMode());
	}

	public boolean toggleDrawMode()
	{
		if (stampableSolution != null)
		{
			DrawMode tarDrawMode = getDrawMode();
			// Only STAMP and DRAW swap. Any other mode stays as the target, so the method returns
			// true and re-sets it if that mode is enabled.
			if(tarDrawMode == DrawMode.STAMP)
			{
				tarDrawMode = DrawMode.DRAW;
			}
			else if(tarDrawMode == DrawMode.DRAW)
			{
				tarDrawMode = DrawMode.STAMP;
			}

			// perform a shallow enabled type search, looking only for the "target mode" -- if we find it, activate this mode!
			DrawMode[] enabledDrawTypes = stampableSolution.getInsertionTypes();

			boolean doSwitch = false;
			int drawTypeCount = 0;
			// Linear search that stops at the first match. An empty insertion type array returns
			// false.
			while ( (doSwitch == false) && (drawTypeCount < enabledDrawTypes.length) )
			{
				if (enabledDrawTypes[drawTypeCount] == tarDrawMode)
				{
					doSwitch = true;
				}
				drawTypeCount++;
			}

			if (doSwitch)
			{
				setDrawMode(tarDrawMode);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * The sample solution set's mode takes precedence over the panel's.
	 */
	public DrawMode getDrawMode()
	{
		if (currentSampleSolutionSet != null) {
			return currentSampleSolutionSet.getDrawMode();
		} else {
			return ice2dPanel.getDrawMode();
		}
	}

	public void setDrawMode(DrawMode toolModeToSetTo)
	{
		// Both holders are updated so getDrawMode agrees whichever one it reads.
		if (currentSampleSolutionSet != null)
		{
			currentSampleSolutionSet.setDrawMode( toolModeToSetTo );
		}
		ice2dPanel.setDrawMode(toolModeToSetTo);
	}
	
	/**
	 * Returns the selection only when exactly two entities are selected and each is a wall
	 * segment, sub wall or wall set. Any other case returns null.
	 */
	private Vector validateForEqualizing(){
		Vector selectedEntities = null;
		selectedEntities = solution.getSelectedEntities();
		if(selectedEntities != null && selectedEntities.size() == 2){
			for(Object o : selectedEntities){
				if( !(o instanceof AbstractWallSegment) && !(o instanceof AbstractSubWall) && !(o instanceof AbstractWallSet)){
					selectedEntities = null;
					break;
				}
			}
		}else{
			selectedEntities = null;
		}
		return selectedEntities;
	}
	
	@SuppressWarnings("unchecked")
	public void fixSegmentsDialog() {
		Vector selectedWalls = validateForEqualizing();
		final  AbstractIntersection middleI = getIntersection(selectedWalls, 3);
		if(selectedWalls == null || middleI == null){
			IceOptionPane.showMessageDialog(this, "Please select two adjacent walls");
		}else{
			// The tolerance is 1/508 (about 0.001969). The same value is used for the early exit
			// and for the fixSegments search.
			double minD =  ((double)1)/508;
		// When noNeedToEqualize reports true, no dialog is shown at all.
		if(noNeedToEqualize(this, selectedWalls, minD)) return;

			final EqualizeSegmentsDialog dialog = new EqualizeSegmentsDialog( ice2dPanel.getMainFrame() );
		dialog.setSize(200, 170);
		dialog.setTitle("Equal Segments");
		dialog.setLayout(new BorderLayout());
		dialog.setBackground(IceBoxConstants.FOREVER_BLUE);
		dialog.setResizable(false);
		JLabel middle = new JLabel("intersection to move");
		JLabel first = new JLabel("first");
		JLabel second = new JLabel("second");
		JLabel middle2 = new JLabel("middle");
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The radio buttons set this to 0 for middle, 1 for first and 2 for second.
				int equalizeTo = dialog.getNumber();
				// With a nonzero choice this becomes the length of the wall the moving
				// intersection does not move along. With 0 it stays 100000 and unMovedI is used
				// instead.
				float differenceSpace = 100000;
				AbstractIntersection unMovedI = null;
				
				
				// The intersection that actually moves depends on the chosen number and may differ
				// from middleI.
				AbstractIntersection movingI = middleI.getMovingIntersection(selectedWalls, equalizeTo);
				Point3f movingIOldPosition = movingI.getBasePoint3f();
				Point3f movingIOldPositionClone = new Point3f(movingIOldPosition);
				Point3f res2 = null;
				AbstractWallSet wall1 = (AbstractWallSet) selectedWalls.get(0);
				AbstractWallSet wall2 = (AbstractWallSet) selectedWalls.get(1);
				AbstractWallSet firstForFixSegments = movingI.getWallSetIntersectionMovesAlong(wall1, wall2);
				
				
				boolean fixQualized = false;
				
				if(equalizeTo != 0){
					if(firstForFixSegments == wall1){
						differenceSpace = wall2.getLengthReal();
					}
					else {
						differenceSpace = wall1.getLengthReal();
					}
				}else{
					AbstractWallSet secondForFixSegments = null;
					if(firstForFixSegments == wall1){
						secondForFixSegments = wall2;
					}
					else{
						secondForFixSegments = wall1;
					}
					// unMovedI is the end of the other wall that is not the middle intersection.
					unMovedI = secondForFixSegments.getStartIntersection();
					if(unMovedI == middleI){
						unMovedI = secondForFixSegments.getEndIntersection();
					}
				}
				
				//save old values
				float zeroRotation = movingI.getZeroRotation();
				Vector movingIntersectionAbstractArms = movingI.getAbstractArmsOrderedByIndexWithoutCloning();
				int armsMovingISize = movingIntersectionAbstractArms.size();
				float[] rotationsForI1 = new float[armsMovingISize];
				float[] pullbacksRotationsForI1 = new float[armsMovingISize];
				float[] pullbackVariableRotationsForI1 = new float[armsMovingISize];
				for(int i = 0; i < armsMovingISize; i++){
					AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
					rotationsForI1[i] = arm.getWorldRotation();
					pullbacksRotationsForI1[i]  = arm.getPullBack();
					pullbackVariableRotationsForI1[i]  = arm.getVariablePullBack();
				}
				
				float zeroRotation2 = 0;
				float[] rotationsForI2 =null;
				float[] pullbacksRotationsForI2=null;
				float[] pullbackVariableRotationsForI2=null;
				int armsUnMovedISize = 0;
				// An unmoved intersection exists only when equalizing the middle (0), so the
				// second snapshot is taken only then. This matches the unMovedI null check in the
				// restore.
				if(equalizeTo == 0){
					zeroRotation2 = unMovedI.getZeroRotation();
					Vector unMovedIntersectionAbstractArms = unMovedI.getAbstractArmsOrderedByIndexWithoutCloning();
					armsUnMovedISize = unMovedIntersectionAbstractArms.size();
					 rotationsForI2 = new float[armsUnMovedISize];
					 pullbacksRotationsForI2 = new float[armsUnMovedISize];
					 pullbackVariableRotationsForI2 = new float[armsUnMovedISize];
					for(int i = 0; i < armsUnMovedISize; i++){
						AbstractIntersectionArm arm = (AbstractIntersectionArm)unMovedIntersectionAbstractArms.get(i);
						rotationsForI2[i] = arm.getWorldRotation();
						pullbacksRotationsForI2[i]  = arm.getPullBack();
						pullbackVariableRotationsForI2[i]  = arm.getVariablePullBack();
					}
				}
				
				boolean found = fixSegments(firstForFixSegments, movingI, unMovedI, equalizeTo ,minD,3,differenceSpace);
				//returning back to old position
				res2 = new Point3f(movingI.getBasePoint3f());
				movingIOldPosition.set(movingIOldPositionClone);
				if(found){
					if(IceOptionPane.showConfirmDialog(dialog, "Solution found\n Do you want to apply? (Yes or No)",
							"do segments equal", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
						 // Applies the searched position through the command module, from the
						 // moving intersection's position to res2.
						 getCommandModule().executeMoveIntersectionCommand(solution, movingI, firstForFixSegments, unMovedI, res2);
						fixQualized = true;
					}
				}else{
					IceOptionPane.showMessageDialog(dialog, "Solution was not found");
				}
				
				//set back to old rotations
				if(!fixQualized){
					 movingIntersectionAbstractArms = movingI.getAbstractArmsOrderedByIndexWithoutCloning();
					for(int i = 0; i < armsMovingISize; i++){
						AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
						arm.setWorldRotation(rotationsForI1[i]);
						arm.setPullBack(pullbacksRotationsForI1[i]);
						arm.setVariablePullBack(pullbackVariableRotationsForI1[i]);
						
					}
					movingI.setReferenceRotation(zeroRotation);
					if(unMovedI != null){
						 movingIntersectionAbstractArms = unMovedI.getAbstractArmsOrderedByIndexWithoutCloning();
						for(int i = 0; i < armsUnMovedISize; i++){
							AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
							arm.setWorldRotation(rotationsForI2[i]);
							arm.setPullBack(pullbacksRotationsForI2[i]);
							arm.setVariablePullBack(pullbackVariableRotationsForI2[i]);
						}
						unMovedI.setReferenceRotation(zeroRotation2);
					}
					
				}
				// The dialog closes after every Apply, whether or not a solution was found or
				// applied.
				dialog.dispose();
			}
		});
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		
		JPanel panel1 = new JPanel();
		JPanel panel4Buttons = new JPanel();
		panel4Buttons.add(apply);
		panel4Buttons.add(close);
		// The group makes the three choices mutually exclusive; middle is preselected.
		ButtonGroup group = new ButtonGroup();	
		JRadioButton middle1 = new JRadioButton();
		JRadioButton first1 = new JRadioButton();
		JRadioButton second1 = new JRadioButton();
		middle1.setSelected(true);
		middle1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(0);
			}
		});
		first1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(1);
			}
		});
		second1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(2);
			}
		});
		group.add(first1);
		group.add(second1);
		group.add(middle1);
		
		GridBagLayout grid = new GridBagLayout();
		// Column 1 holds labels at least 100 wide and column 2 the radio buttons at least 50 wide.
		// All weights are 0, so no column or row takes extra space.
		int[] colwidth = {0,100,50,0};
		double[] colweight = {0,0,0,0};
		int[] rowheight = {0,10,10,0};
		grid.rowWeights = new double[] {0,0,0,0};
		grid.rowHeights = rowheight;
		grid.columnWeights = colweight;
		grid.columnWidths = colwidth;
		panel1.setLayout(grid);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(middle, c);
		
		c.gridy = 2;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(first, c);
		
		c.gridx = 2;
		panel1.add(first1, c);
		
		c.gridy = 3;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(second, c);
		
		c.gridx = 2;
		panel1.add(second1, c);
		
		
		c.gridy = 4;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(middle2, c);
		
		c.gridx = 2;
		panel1.add(middle1, c);
		
		 
		dialog.add(panel1);
		dialog.add(panel4Buttons, BorderLayout.SOUTH);
		// The dialog is made modal before setVisible, so setVisible blocks until the dialog is
		// disposed.
		dialog.setModal(true);
		dialog.setVisible(true);
		}
	}

	/**
	 * Only acts when exactly two entries are given. A non-wall-set entry counts as length 0.
	 * Lengths 120 and 119.5 with tolerance 1 give a difference of 0.5, so the dialog is shown and
	 * true is returned.
	 */
	public boolean noNeedToEqualize(JPanel parent, Vector selectedWallSets, double equalSegmentTolerance)
	{
		boolean ret = false;
		float len1 = 0f;
		float len2 = 0f;
		double diff = 0d;
		if (selectedWallSets.size() == 2)
		{
			Object obj = selectedWallSets.get(0);
			if (obj instanceof AbstractWallSet)
			{
				AbstractWallSet wallSet1 = (AbstractWallSet) obj;
				len1 = wallSet1.getLengthReal();
			}
			obj = selectedWallSets.get(1);
			if (obj instanceof AbstractWallSet)
			{
				AbstractWallSet wallSet2 = (AbstractWallSet) obj;
				len2 = wallSet2.getLengthReal();
			}
			diff = Math.abs(len2 - len1);
			if (diff <= equalSegmentTolerance)
			{
				String message = "Segments difference = " + MeasurementUtility.parseUnitToString(diff) +
								"\nit is aleady less than given tolerance = " +
								MeasurementUtility.parseUnitToString(equalSegmentTolerance);
				IceOptionPane.showMessageDialog(parent, message);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns null unless exactly two entries are given and an endpoint of the first meets an
	 * endpoint of the second within tolerance. A non-wall-set entry leaves its endpoints at (0,
	 * 0).
	 */
	public AbstractIntersection getIntersection(Vector selectedWallSets, float tolerance)
	{
		if (selectedWallSets != null && selectedWallSets.size() == 2)
		{
			AbstractWallSet wallSet1 = null;

			Point2D.Float[] points2D = new Point2D.Float[4];
			int i;
			for (i = 0; i < points2D.length; i++)
			{
				points2D[i] = new Point2D.Float(0f, 0f);
			}
			Point2D.Float commonPoint2D = new Point2D.Float(0f, 0f);
			for (i = 0; i < selectedWallSets.size(); i++)
			{
				Object obj = selectedWallSets.get(i);
				if (obj instanceof AbstractWallSet)
				{
					wallSet1 = (AbstractWallSet) obj;
					if (i == 0)
					{
						// save first wall set endpoints for later comparison
						Point3f point3f1 = wallSet1.getStartPoint3f();
						points2D[0].setLocation(point3f1.x, point3f1.y);
						Point3f point3f2 = wallSet1.getEndPoint3f();
						points2D[1].setLocation(point3f2.x, point3f2.y);
					}
					else if (i == 1)
					{
						// save second wall set endpoints for later comparison
						Point3f point3f1 = wallSet1.getStartPoint3f();
						points2D[2].setLocation(point3f1.x, point3f1.y);
						Point3f point3f2 = wallSet1.getEndPoint3f();
						points2D[3].setLocation(point3f2.x, point3f2.y);
					}
				}
			}

			// 1st endpoint of first segment can connect 1st or 2nd endpoint of
			// second segment
			commonPoint2D.setLocation(points2D[0]);
			boolean done = false;
			if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
								MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
			{
				// 1st endpoint of first segment finally connected to intersection
			}
			else
			{
				// check 2nd endpoint of first segment
				commonPoint2D.setLocation(points2D[1]);
				if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
									MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
				{
					// 2nd endpoint of first segment finally connected to
					// intersection
				}
				else
				{
					// neither endpoint of first segment connected to any
					// endpoint of second segment
					done = true;
				}
			}
			if (!done)
			{
				// found intersection point
				Point3f commonPoint3f = new Point3f(commonPoint2D.x, commonPoint2D.y, 0f);
				// wallSet1 holds the last wall set read, so the intersection comes from the second
				// segment. The end intersection is used whenever the start one doesn't match,
				// without a check of its own.
				AbstractWallSet ws = wallSet1;
				AbstractIntersection inc = ws.getStartIntersection();
				if (!MathUtilities.isSamePoint(inc.getBasePoint3f(), commonPoint3f, tolerance))
				{
					inc = ws.getEndIntersection();
				}
				return inc;
			}
		}
		return null;
	}

	/**
	 * Compares only the first two entries, with no size or null guard. armNumber 0 returns the
	 * shared intersection.
	 */
	public AbstractIntersection getIntersectionByNumber(Vector armWallSets, int armNumber, float tolerance)
	{
		AbstractWallSet wallSet1 = null;
		AbstractIntersection intersection = null;
		Point2D.Float[] points2D = new Point2D.Float[4];
		int i;
		for (i = 0; i < points2D.length; i++)
		{
			points2D[i] = new Point2D.Float(0f, 0f);
		}
		Point2D.Float commonPoint2D = new Point2D.Float(0f, 0f);
		for (i = 0; i < armWallSets.size(); i++)
		{
			Object obj = armWallSets.get(i);
			if (obj instanceof AbstractWallSet)
			{
				wallSet1 = (AbstractWallSet) obj;
				if (i == 0)
				{
					// save first wall set endpoints for later comparison
					Point3f point3f1 = wallSet1.getStartPoint3f();
					points2D[0].setLocation(point3f1.x, point3f1.y);
					Point3f point3f2 = wallSet1.getEndPoint3f();
					points2D[1].setLocation(point3f2.x, point3f2.y);
				}
				else if (i == 1)
				{
					// save second wall set endpoints for later comparison
					Point3f point3f1 = wallSet1.getStartPoint3f();
					points2D[2].setLocation(point3f1.x, point3f1.y);
					Point3f point3f2 = wallSet1.getEndPoint3f();
					points2D[3].setLocation(point3f2.x, point3f2.y);
				}
			}
		}

		// 1st endpoint of first segment can connect 1st or 2nd endpoint of
		// second segment
		commonPoint2D.setLocation(points2D[0]);
		boolean done = false;
		if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
							MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
		{
			// 1st endpoint of first segment finally connected to intersection
		}
		else
		{
			// check 2nd endpoint of first segment
			commonPoint2D.setLocation(points2D[1]);
			if (MathUtilities.isSamePoint(commonPoint2D, points2D[2], tolerance) ||
								MathUtilities.isSamePoint(commonPoint2D, points2D[3], tolerance))
			{
				// 2nd endpoint of first segment finally connected to
				// intersection
			}
			else
			{
				// neither endpoint of first segment connected to any endpoint
				// of second segment
				done = true;
			}
		}
		if (!done)
		{
			// found intersection point
			Point3f commonPoint3f = new Point3f(commonPoint2D.x, commonPoint2D.y, 0f);
			AbstractWallSet ws = wallSet1;
			AbstractIntersection tempInt = ws.getStartIntersection();
			if (!MathUtilities.isSamePoint(tempInt.getBasePoint3f(), commonPoint3f, tolerance))
			{
				tempInt = ws.getEndIntersection();
			}
			if (armNumber != 0)
			{
				AbstractIntersection inc = tempInt;
				Vector tempArms = inc.getAbstractArmsOrderedByIndexWithoutCloning();

				// Only a three-arm intersection is followed. armNumber 1 to 3 selects arm
				// armNumber-1 in index order and returns the far end of that arm's wall set.
				// Otherwise the shared intersection is returned.
				if (tempArms.size() == 3)
				{
					AbstractIntersectionArm armToFuse = (AbstractIntersectionArm) tempArms.get(armNumber - 1);
					AbstractWallSet armWallSet = armToFuse.getWallSet();
					if (armWallSet != null)
					{
						tempInt = armWallSet.getStartIntersection();
						if (tempInt == inc)
						{
							tempInt = armWallSet.getEndIntersection();
						}
					}
				}
			}
			intersection = tempInt;
		}
		return intersection;
	}

	/**
	 * Action 0 balances the selected segment against the other segment at selectedIntersection;
	 * any other action fits it to targetLength. Preconditions: selectedWallSet must own an arm of
	 * sharedIntersection, and for action 0 selectedIntersection must be non-null with an arm on a
	 * wall set that reaches sharedIntersection. Otherwise the arm index stays -1 and the arm
	 * lookups fail.
	 */
	private boolean fixSegments(AbstractWallSet selectedWallSet, AbstractIntersection sharedIntersection,
			AbstractIntersection selectedIntersection, int action, double lengthTolerance, double otherTolerance,
			float targetLength)
	{
		// Action 0 balances the selected segment against the segment shared with selectedIntersection,
		// any other action fits the selected segment to targetLength. The shared intersection is moved
		// step by step until the length error is within lengthTolerance.
		int arm2Index = -1;
		float lockedRotation = 0.0f;
		boolean solutionFound = false;
		Point3f fixedPosition3f = new Point3f();
		float fixedRotation = sharedIntersection.getZeroRotation();
		// the intersection's own base point, moved in place while searching
		Point3f variablePosition3f = sharedIntersection.getBasePoint3f();

		Vector variableArms = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
		int numberOfArms = variableArms.size();
		if (numberOfArms > 0)
		{
			int tries = 200;
			float delta = .2f;
			float fixed2PullBack = 0f;
			float variable2PullBack = 0f;
			float lockedFixedPullBack = 0f;
			float lockedVariablePullBack = 0f;
			float adjacentPullBack = 0f;
			float adjacentVariablePullBack = 0f;
			int i = -1;
			int k = -1;
			int nextToLockedArmIndex = -1;
			float rotationLocked[] = new float[numberOfArms];
			for (int n = 0; n < numberOfArms; n++)
			{
				AbstractIntersectionArm arm = (AbstractIntersectionArm) variableArms.get(n);

				float rotation = arm.getWorldRotation();
				rotationLocked[n] = rotation;
				AbstractWallSet wallSet = arm.getWallSet();
				if (wallSet == selectedWallSet)
				{
					lockedRotation = rotation;
					i = n;
					lockedVariablePullBack = arm.getVariablePullBack();
					lockedFixedPullBack = arm.getPullBack() - lockedVariablePullBack;
				}
				else if (action == 0 && (wallSet.getStartIntersection() == selectedIntersection ||
									wallSet.getEndIntersection() == selectedIntersection))
				{
					k = n;
					adjacentVariablePullBack = arm.getVariablePullBack();
					adjacentPullBack = arm.getPullBack() - adjacentVariablePullBack;
				}

				// Matching within 0.001 radians picks the arm aligned with the intersection's zero
				// rotation.
				if (MathUtilities.isSameFloat(rotation, fixedRotation, 0.001f))
				{
					nextToLockedArmIndex = n;
				}
			}
			int nextToLocked2ArmIndex = -1;
			if (selectedIntersection != null)
			{
				float fixedRotation2 = selectedIntersection.getZeroRotation();
				Vector arms2 = selectedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
				int numberOfArms2 = arms2.size();
				for (int n = 0; n < numberOfArms2; n++)
				{
					AbstractIntersectionArm arm = (AbstractIntersectionArm) arms2.get(n);
					float rotation = arm.getWorldRotation();
					AbstractWallSet wallSet = arm.getWallSet();
					if (wallSet != null)
					{
						if (wallSet.getStartIntersection() == sharedIntersection ||
											wallSet.getEndIntersection() == sharedIntersection)
						{
							arm2Index = n;
							variable2PullBack = arm.getVariablePullBack();
							fixed2PullBack = arm.getPullBack() - variable2PullBack;
						}
					}
					if (MathUtilities.isSameFloat(rotation, fixedRotation2, 0.001f))
					{
						nextToLocked2ArmIndex = n;
					}
				}
			}
			boolean variableAngleIntersection2 = false;
			Point3f[] otherBasePoints3f = sharedIntersection.getBasePointsOfOtherIntersectionsInArmsOrder();
			Point3f initVariablePosition3f = new Point3f(variablePosition3f);
			AbstractIntersection farIntersection = selectedWallSet.getStartIntersection();
			if (farIntersection == sharedIntersection)
			{
				farIntersection = selectedWallSet.getEndIntersection();
			}
			if (selectedIntersection != null)
			{
				variableAngleIntersection2 = selectedIntersection.isVariableAngleIntersection();
			}
			boolean variableAngleIntersection = sharedIntersection.isVariableAngleIntersection();
			Point3f intersection2Position3f = null;
			Point3f farPosition3f = new Point3f(farIntersection.getBasePoint3f());
			// locked end of the selected segment, pulled back from the far intersection
			Point3f lockedEndPosition3f = new Point3f(farPosition3f);
			// Turned by pi, so the locked end is pulled back from the far intersection toward
			// the shared one.
			MathUtilities.changePointPosition(lockedRotation + (float) Math.PI,
					sharedIntersection.getPullbackForArmDirectedOnMe(farIntersection), lockedEndPosition3f);
			// The selected segment's net length is the base-point-to-locked-end distance less the
			// locked arm's fixed and variable pullbacks.
			float currentLength = variablePosition3f.distance(lockedEndPosition3f)
					- (lockedFixedPullBack + lockedVariablePullBack);
			float lengthBase;
			if (action == 0)
			{
				intersection2Position3f = selectedIntersection.getBasePoint3f();
				// The sign of this starting difference is the first reference sign for the
				// bisection below.
				lengthBase = variablePosition3f.distance(intersection2Position3f)
						- (adjacentPullBack + adjacentVariablePullBack + fixed2PullBack + variable2PullBack)
						- currentLength;
			}
			else
			{
				lengthBase = targetLength - currentLength;
				// Adding pi reverses the move direction.
				if (lengthBase > 0.0f)
				{
					// segment has to grow, so move away from the locked end
					lockedRotation += (float) Math.PI;
				}
			}
			float moveRotation = MathUtilities.normalizeRotation(lockedRotation);
			Vector variableArmsLast = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();

			float dynamicRotation = 0.0f;
			// Without variable angles, the arm rotation is read once and reused for every pass.
			if (!variableAngleIntersection)
			{
				dynamicRotation = ((AbstractIntersectionArm) variableArmsLast.get(i)).getWorldRotation();
			}
			float prevLength = lengthBase;
			float deltaSign = delta;
			float distance = deltaSign;
			int loop = 0;

			// Each pass restarts from the initial base point and moves it "distance" along
			// moveRotation, so steps never pile up. The search stops at 200 tries, and a miss
			// returns false.
			do
			{ // Algorithms to find the best fit length.
				variablePosition3f.set(initVariablePosition3f);
				MathUtilities.changePointPosition(moveRotation, distance, variablePosition3f);

				float length;
				float armRotation;
				// Arm angles and variable pullbacks change as the point moves, so on a
				// variable-angle intersection every arm is re-aimed at its neighbour and the
				// pullbacks are recomputed before the length is measured.
				if (variableAngleIntersection)
				{
					variableArmsLast = sharedIntersection.getAbstractArmsOrderedByIndexWithoutCloning();
					for (int n = 0; n < numberOfArms; n++)
					{
						AbstractIntersectionArm arm = (AbstractIntersectionArm) variableArmsLast.get(n);
						float rotation = MathUtilities.normalizeRotation(
								MathUtilities.calculateRotation(variablePosition3f, otherBasePoints3f[n]));

						arm.setWorldRotation(rotation);
						// The arm that started aligned with the zero rotation keeps defining the
						// reference rotation.
						if (n == nextToLockedArmIndex)
						{
							sharedIntersection.setReferenceRotation(rotation);
						}
					}
					sharedIntersection.calculateVariablePullBacks();

					AbstractIntersectionArm workArm = (AbstractIntersectionArm) variableArmsLast.get(i);
					length = lockedFixedPullBack + workArm.getVariablePullBack();
					armRotation = workArm.getWorldRotation();
				}
				else
				{
					length = lockedFixedPullBack + lockedVariablePullBack;
					armRotation = dynamicRotation;
				}

				float lengthToLockedEnd = MathUtilities.calculateNextPoint(armRotation, length, variablePosition3f)
									.distance(lockedEndPosition3f);
				float lengthError;
				if (action == 0)
				{
					float lengthToIntersection2 = variablePosition3f.distance(intersection2Position3f);
					float adjacentArmPullBack;
					if (variableAngleIntersection)
					{
						adjacentArmPullBack = adjacentPullBack
								+ ((AbstractIntersectionArm) variableArmsLast.get(k)).getVariablePullBack();
					}
					else
					{
						adjacentArmPullBack = adjacentPullBack + adjacentVariablePullBack;
					}
					float arm2PullBack;
					// The far intersection's arm is also re-aimed each pass, so its pullback
					// tracks the moving point.
					if (variableAngleIntersection2)
					{
						float rotation = MathUtilities.normalizeRotation(
								MathUtilities.calculateRotation(intersection2Position3f, variablePosition3f));
						AbstractIntersectionArm arm2 = selectedIntersection
								.getAbstractArmsOrderedByIndexWithoutCloning().get(arm2Index);
						arm2.setWorldRotation(rotation);
						if (arm2Index == nextToLocked2ArmIndex)
						{
							selectedIntersection.setReferenceRotation(rotation);
						}
						selectedIntersection.calculateVariablePullBacks();
						arm2PullBack = fixed2PullBack + arm2.getVariablePullBack();
					}
					else
					{
						arm2PullBack = fixed2PullBack + variable2PullBack;
					}
					// The error is the other segment's net length minus the selected segment's
					// length, and it reaches zero when the two are equal.
					lengthError = lengthToIntersection2 - adjacentArmPullBack - arm2PullBack - lengthToLockedEnd;
				}
				else
				{
					lengthError = targetLength - lengthToLockedEnd;
				}

				// On success, variablePosition3f (the intersection's own base point) is left at
				// the matching position.
				if (Math.abs(lengthError) <= lengthTolerance)
				{
					solutionFound = true;
					fixedPosition3f.set(variablePosition3f);
				}
				loop++;
				if (!solutionFound && loop < tries)
				{
					// Based on the error, recalculate a new distance to test
					if (((prevLength < 0) && (lengthError < 0)) || ((prevLength > 0) && (lengthError > 0)))
					{ // Same sign as the reference length: continue in the same direction
						prevLength = lengthError;
						distance += deltaSign;
					}
					else
					{ // Changing signs, which is a cue that the optimum has
						// been passed. Step back to the previous position and
						// halve the step, closing in on the solution.
						distance = distance - deltaSign;
						deltaSign = deltaSign / 2;
						distance = distance + deltaSign;
					}
				}
			}
			while ((solutionFound == false) && (loop < tries));
		}
		return solutionFound;
	}

	/**
	 * Returns a copy, unlike getMouseDraggedWorld, which hands out the live field.
	 */
	public Point3f getMouseDraggedWorldPoint()
	{
		return new Point3f(this.mouseDraggedWorld);
	}

	public Point3f getMousePressedWorldPoint()
	{
		return new Point3f(this.mousePressedWorld);
	}

	/**
	 * Intent and client are always cleared together.
	 */
	public void removeInteractiveIntent()
	{
		this.interactiveIntent = null;
		this.interactiveIntentClient = null;
	}

	/**
	 * Only acts for tool 5 with a stampable solution. The repaint at the end runs in every case.
	 */
	public void flipOnY(float angle)
	{
		if (this.tool == STAMPING && this.stampableSolution != null)
		{
			CanBeFlippedOnY flippableEntity = IEExpertUtilities.getOneFlippableEntitySelected(this.stampableSolution);
			if (flippableEntity != null)
			{
				flippableEntity.flip(angle);
			}
			this.stampableSolution.setDirtyForSolutionRedraw();
			this.stampableSolution.draw2D(this.listenerId, this.stampable2DNode);
			// The redraw happens before the node is moved back to the cursor position.
			this.stampable2DNode.pseudoTranslate(new Vector3f(this.cursorWorld));
			if (IceBoxMainPanel.snapState)
			{
				BasicSnapController controller = new EntitySnapManager();
				// A first initialize just tests for snappables. The controller is then
				// re-initialized against a solved clone, so the preview snaps the flipped
				// geometry.
				controller.initialize(this.solution, this.stampableSolution, false, false);
				if (controller.hasSnappables())
				{
					// snap against a solved copy of the flipped stampable
					snappableSolution = (Solution) this.stampableSolution.clone();
					snappableSolution.solve();
					snappableSolution.setDirtyForSolutionRedraw();
					redrawSnappableSolution();
					controller.clearSnappables();
					controller.clearTargets();
					controller.initialize(this.solution, snappableSolution, true, true);
					// With no snappables, the previous preview controller stays in place.
					this.snapPreviewController = controller;
				}
			}
		}
		this.repaint();
	}

	public float getCurrent3DLineHeight()
	{
		return current3DLineHeight;
	}

	/**
	 * Repaints so the new height shows at once. setRouting3D does not repaint.
	 */
	public void setCurrent3DLineHeight(float current3dLineHeight)
	{
		this.current3DLineHeight = current3dLineHeight;
		this.repaint();
	}

	public boolean isRouting3D()
	{
		return routing3D;
	}

	public void setRouting3D(boolean route3d)
	{
		this.routing3D = route3d;
	}

	@SuppressWarnings("unchecked")
	public void displayMessage(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	public void endStatusDisplay(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	@SuppressWarnings("unchecked")
	public void startProgress(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	@SuppressWarnings("unchecked")
	public void updateProgress(Collection<ICEProgressState> states)
	{
		GuiUtilities.runInEventDispatchThread(this.repaintRunnable);
	}

	public ElevationEntity getElevationUnderCursorPoint()
	{
		// The picker gets a copy, so cursorWorld itself is never passed to it.
		Point3f cursorWorldCopy = new Point3f(this.cursorWorld.x, this.cursorWorld.y, this.cursorWorld.z);
		// The ray runs along +Z from the cursor.
		Ray viewPlaneRay = new Ray(cursorWorldCopy, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
		Selectable selectable = this.solution2DNode.pickForPortal(viewPlaneRay, cursorWorldCopy);
		// A pick that isn't an ElevationEntity yields null, the same as no pick at all.
		if ((selectable != null) && ElevationEntity.class.isAssignableFrom(selectable.getClass()))
		{
			return (ElevationEntity) selectable;
		}
		return null;
	}

	public Ice2DContainer getElevationNodeUnderCursorPoint()
	{
		ElevationEntity elevationEntity = this.getElevationUnderCursorPoint();
		if (elevationEntity != null)
		{
			return elevationEntity.getElevationNode();
		}
		return null;
	}

	public Transform3D getScreenScale()
	{
		return this.viewScaleTransform;
	}

	public void setEnableMouseEvents(boolean enableMouseEvents)
	{
		this.enableMouseEvents = enableMouseEvents;
	}

	public boolean isEnableMouseEvents()
	{
		return enableMouseEvents;
	}

	/**
	 * Returns the live field, so a caller that changes the point changes this panel's state.
	 */
	public Point3f getMousePressedWorld()
	{
		return mousePressedWorld;
	}

	/**
	 * Copies into the existing point, so the caller's instance is not kept.
	 */
	public void setMousePreviousDragWorld(Point3f point3f)
	{
		this.mousePreviousDragWorld.set(point3f);
	}

	public Point3f getMousePreviousDragWorld()
	{
		return mousePreviousDragWorld;
	}

	public void setPseudoMoveStarted(boolean pseudoMoveStarted)
	{
		this.pseudoMoveStarted = pseudoMoveStarted;
	}

	/**
	 * Stores the given list itself rather than a copy.
	 */
	public void setPreviews(ArrayList<Preview> previews)
	{
		this.previews = previews;
	}

	public Point3f getMouseDraggedWorld()
	{
		return mouseDraggedWorld;
	}

	public void setPseudoTranslateTransform(Transform3D pseudoTranslateTransform)
	{
		this.pseudoTranslateTransform = pseudoTranslateTransform;
	}

	public Vector3f getNodePseudoMoveVector()
	{
		return nodePseudoMoveVector;
	}

	public void setNodePseudoMoveMatrix(Matrix4f nodePseudoMoveMatrix)
	{
		this.nodePseudoMoveMatrix = nodePseudoMoveMatrix;
	}

	public Matrix4f getNodePseudoMoveMatrix()
	{
		return nodePseudoMoveMatrix;
	}

	public void setNodePseudoMoveVector(Vector3f nodePseudoMoveVector)
	{
		this.nodePseudoMoveVector = nodePseudoMoveVector;
	}

	public Point3f getMouseReleasedWorld()
	{
		return mouseReleasedWorld;
	}

	public BasicSnapController getSnapController()
	{
		return this.snapPreviewController;
	}

    public IceCorePseudoMoveSystem getPseudoMoveSystem() {
        return pseudoMoveSystem;
    }

    public Ice2DRootNode getStampable2DNode() {
        return stampable2DNode;
    }

    public float getCurrentPseudoRotation() {
        return currentPseudoRotation;
    }

    public float getOldPseudoRotation() {
        return oldPseudoRotation;
    }

    public void setCurrentPseudoRotation(float currentPseudoRotation) {
        this.currentPseudoRotation = currentPseudoRotation;
    }

    public boolean getPseudoRotateStarted() {
        return false;
    }

    public boolean getPseudoRotateTwoStepInProgress() {
        return pseudoRotateTwoStepInProgress;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean getPseudoRotateDragMethod() {
        return pseudoRotateDragMethod;
    }

    public Point3f getPseudoRotateTwoStepStartPoint() {
        return pseudoRotateTwoStepStartPoint;
    }

    public boolean isFirstHeightChange() {
        return firstHeightChange;
    }

    public void setFirstHeightChange(boolean firstHeightChange) {
        this.firstHeightChange = firstHeightChange;
    }

    public void clearPreviewMoveableList() {
        // previewMoveableList is only emptied here, never replaced, so an existing reference still
        // sees the cleared list.
        if (previewMoveableList != null) {
            previewMoveableList.clear();
        }
    }

    public void setILine(ILine iLine) {
        this.iLine = iLine;
    }

    public void resetPaintedFields() {
        boxSelection = false;
    }

    public static boolean lineInView(double x1, double y1, double x2, double y2) {
        return viewRect.intersectsLine(x1, y1, x2, y2);
    }

    public static boolean boundsInView(float[] coords) {
        // The array needs at least four values, read as two corners (x0, y0, x1, y1). Only these
        // two points are tested against viewRect.
        return viewRect.contains(coords[0], coords[1]) || viewRect.contains(coords[2], coords[3]);
    }

    public static boolean boundsInView(float px, float py) {
        return viewRect.contains(px, py);
    }

    public LocalClientTweakerManager getClientTweakerManager() {
        return clientTweakerManager;
    }

    public Matrix4f getViewMatrix() {
        return viewMatrix;
    }

    public void resetMouseOverEntity() {
        mouseOverEntity = null;
    }

    class FixEmagineOffsets extends CommandIceAction {
        public FixEmagineOffsets() {
            super("Fix E-Magine offsets", null);
        }

        @Override
        public boolean commandActionPerformed(AppView appView) {
            Iterator sIt = solution.getSelectedEntityIterator();
            while (sIt.hasNext()) {
                Selectable tempSelectable = (Selectable) sIt.next();
                // Selected items that are not TransformableEntity are ignored by this command.
                if (tempSelectable instanceof TransformableEntity) {
                    TransformableEntity tempTransformableEntity = (TransformableEntity) tempSelectable;
                    BoundingCube basePointHolderBoundingCube = Render2D.this.getBoundingCubeInEntitySpace(tempTransformableEntity);
                    // Entities with no bounding cube in entity space keep their current base
                    // point.
                    if (basePointHolderBoundingCube == null)
                        continue;
                    org.openmali.vecmath2.Point3f upper = basePointHolderBoundingCube.getUpper();
                    org.openmali.vecmath2.Point3f lower = basePointHolderBoundingCube.getLower();
                    // The new base point is the negated corner with the smallest x, largest y and
                    // smallest z of the entity-space bounding cube. For example, lower (1, 2, 3)
                    // and upper (5, 6, 7) give x = 1, y = 6, z = 3, so the base point is (-1, -6,
                    // -3).
                    float x = upper.getX() < lower.getX() ? upper.getX() : lower.getX();
                    float y = upper.getY() > lower.getY() ? upper.getY() : lower.getY();
                    float z = upper.getZ() < lower.getZ() ? upper.getZ() : lower.getZ();
                    tempTransformableEntity.setBasePointLocal(new Point3f(-x, -y, -z));
                    tempTransformableEntity.setModified(true);
                }
            }
            // The solution is solved and its model events fired once, after every selected entity
            // has been updated, rather than once per entity.
            solution.solve();
            solution.fireModelEvents();
            return true;
        }
    }

    class SetGeoMetricCenterFrom3DModel extends CommandIceAction {
        boolean fireModelEvents;

        SetGeoMetricCenterFrom3DModel(String command, boolean fireModelEvents) {
            super(command, null);
            this.fireModelEvents = fireModelEvents;
        }

        @Override
        public boolean commandActionPerformed(AppView appView) {
            Iterator sIt = solution.getSelectedEntityIterator();
            while (sIt.hasNext()) {
                Selectable tempSelectable = (Selectable) sIt.next();

                if (tempSelectable instanceof TransformableEntity) {
                    TransformableEntity tempTransformableEntity = (TransformableEntity) tempSelectable;
                    BoundingCube modelBoundingCube = Render2D.this.getBoundingCubeInEntitySpace(tempTransformableEntity);
                    if (modelBoundingCube == null) continue;
                    // The center comes from the bounding cube in entity space, so it is local to
                    // the entity, not a world position.
                    Point3f geoMetricCenterPoint = new Point3f(modelBoundingCube.getCenterX(), modelBoundingCube.getCenterY(), modelBoundingCube.getCenterZ());
                    // The named point is deleted and then added again under the same name, so the
                    // option holds the center from this run.
                    tempTransformableEntity.getCurrentOption().deleteNamedPointFromEditor("geometricCenterPoint");
                    tempTransformableEntity.getCurrentOption().addNamedPointFromEditor("geometricCenterPoint", geoMetricCenterPoint.x + "", geoMetricCenterPoint.y + "", geoMetricCenterPoint.z + "", "Geometric Center (set from 3d model)");
                    tempTransformableEntity.addNamedPoint("geometricCenterPoint", geoMetricCenterPoint);
                    tempTransformableEntity.setModified(true);
                    // Each entity is solved as soon as it is updated. Model events are fired only
                    // once, at the end, and only if the caller asked for them.
                    tempTransformableEntity.solve();
                }
            }
            if (fireModelEvents) {
                solution.fireModelEvents();
            }
            return true;
        }
    }


}
