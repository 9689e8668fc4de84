package net.lanmerex.icebox.canvas2d;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.vecmath.Point3f;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.dataEditor.indicator.IndicatorRootNode;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerIndicatorRootNode;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerSpaceRootNode;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

/**
 * Swing panel that draws the 2D view of a Solution and exposes its commands, including many debug
 * tools, as public action fields.
 */
public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable,
        Render2DInterface, ComponentListener, SelectionListener,
        CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {

    private Solution solution;

    private Ice2DRootNode solution2DNode;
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
     * -1 clears the setModified debug hash set above.
     */
    public AbstractAction clearSetModifiedStackDumpEntity = new AbstractAction("Clear 'Debug setModified Stack Dump Entity'") {
        public void actionPerformed(ActionEvent e) {
            EntityObject.debugSetModifiedDumpHash = -1;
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

    Map<String, Image> tooltipImageMap = new HashMap<String, Image>();

    private ArrayList<Preview> previews = new ArrayList<Preview>();

    private float panelWidth;
    private float panelHeight;

    private Point3f screenCenter = new Point3f();
    /**
     * Starts as null, whereas screenCenter starts as a point at the origin.
     */
    private Point3f screenCenterWorldPoint;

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
}
