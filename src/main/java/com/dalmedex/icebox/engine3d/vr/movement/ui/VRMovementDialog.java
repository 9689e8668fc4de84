/*
 * Shows a single Swing window that lists every VRDestination child of a Solution as a grid of
 * thumbnail tiles ordered by index, with buttons to add a viewpoint from the current player
 * matrix, delete the selection, and go to the lowest-indexed selected destination. Model changes
 * are wrapped in Command objects scheduled on the ICEEventQueue, while widget changes run on the
 * Swing thread through invokeLater. updateUI joins the two: it collects the sorted list under the
 * solution's read lock on the queue and then rebuilds tiles on the Swing thread. Registered
 * solutions call back through dataModelChanged and selectionChanged, which save the scroll
 * position and rebuild. A daemon thread drains a shared queue of destinations, requests a render
 * for each from SceneGraphTransmitter and hands the image to the matching tile, and dragging tiles
 * in IconPanel rewrites destination indices to reorder them.
 */
package com.dalmedex.icebox.engine3d.vr.movement.ui;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.unigine.IceScapesControlDialog;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.engine3d.vr.stages.VRStage;
import com.dalmedex.icebox.engine3d.vr.viewpoints.VRViewPoint;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandQueue;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icebox.utilities.IDPool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * The Class VRMovementDialog.
 */
public final class VRMovementDialog extends JFrame implements SelectionListener, DataModelListener, ComponentListener {
    /**
     * Set once buildUI has run inside open, so later opens of the singleton only refresh the grid
     * instead of adding a second set of components.
     */
    private boolean uiInitialized = false;

    /**
     * Solutions this dialog listens to; registerSolution checks membership first, so each solution
     * gets the data model and selection listeners added at most once.
     */
    private ArrayList<Solution> solutions = new ArrayList<Solution>();

    /**
     * Stored by setListenerId and returned by getListenerId; nothing else in the dialog reads it.
     */
    private int listenerId;

    /**
     * Null-layout panel holding the tiles; updateUI sizes it to the grid, and IconPanel paints
     * shadows, index boxes and the drop marker around the tiles.
     */
    private IconPanel scrollContent;
    private JScrollPane scrollArea;
    /**
     * Tiles in display order, matching the sorted destination list; IconPanel treats a tile's
     * position in this list as its grid cell, and setDestinationThumbnail searches it to find the
     * tile for a destination. Its contents are replaced on each rebuild that has at least one
     * column.
     */
    private ArrayList<UIDestinationIcon> scrollList = new ArrayList<UIDestinationIcon>();

    // window size
    private int w;
    private int h;

    /** The go button. */
    private JButton goButton;
    
    /** scrollValue is set when the scroll bar should be restored on the next UI update. */
    public int scrollValue = -1;
    
    /**
     * When true, each tile built afterwards shows its stored destination index in red, which can
     * differ from the 1-based position number IconPanel paints in the corner.
     */
    public static boolean debugId = false;
    
    /**
     * Used both as the pressed tile's background and as the color of the drop-site marker.
     */
    private static final Color DRAG_COLOR = Color.green;

    /** The instance. */
    private static VRMovementDialog instance = null;

    /** The margin. */
    final static int MARGIN = 10;

    /** The next index lock. */
    private static Object nextIndexLock = new Object();

    /** Serializes callers that wait for a queued next index result. */
    private static final Object nextIndexWaitLock = new Object();

    /** The retrieved next index. */
    private static volatile boolean retrievedNextIndex = false;


    /** The Constant UI_DESTINATION_THUMBNAIL_WIDTH. */
    public static final int UI_DESTINATION_THUMBNAIL_WIDTH = 130;

    /** The Constant UI_DESTINATION_THUMBNAIL_HEIGHT. */
    public static final int UI_DESTINATION_THUMBNAIL_HEIGHT = 110;

    /** The Constant UI_DESTINATION_ICON_DIM. */
    private static final int UI_DESTINATION_ICON_DIM = 140;

    /** The Constant UI_DESTINATION_CELL_DIM. */
    private static final int UI_DESTINATION_CELL_DIM = 150;

    /** The outer shadow image. */
    private static BufferedImage outerShadowImage = null;
    
    /**
     * Monitor held around each poll of SceneGraphTransmitter.getThumbnailResult in the capture
     * thread.
     */
    private static Object waitObject = new Object();

    /**
     * Creates the dialog.
     */
    private VRMovementDialog() {
        // Resize events re-lay out the scroll area and the Go To button and rebuild the grid for
        // the new column count.
        addComponentListener(this);
    }

    /**
     * Open the singleton instance of the VRMovementDialog class.
     * 
     * @param sln
     *            the solution
     */
    public static void open(Solution sln) {
        // The instance is created on the calling thread so registerSolution and the listener
        // callbacks share the same object, but the widgets are only built inside invokeLater on
        // the Swing thread. A null argument falls back to the application's current solution.
        createInstance();
        if (sln == null) {
            sln = IceBoxApp.getCurrentSolution();
        }
        final Solution solutionToShow = sln;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // buildUI has to come before updateUI, because updateUI derives the column count
                // from scrollArea and adds tiles to scrollContent; without them cols would be 0
                // and no tiles would be placed.
                if (!instance.uiInitialized) {
                    instance.buildUI();
                    instance.uiInitialized = true;
                }
                instance.updateUI(solutionToShow);
                instance.setVisible(true);
            }
        });
    }

    /**
     * Request a refresh of the thumbnails for all VRDestinations.
     * 
     * @param solutionToRefresh the solution to refresh
     */
    public static void refreshThumbnails(Solution solutionToRefresh) {
        // Marks every VRDestination modified and solves the solution inside a Command; no image is
        // captured directly in this method.
        Command command = new Command(solutionToRefresh, true) {
            @Override
            protected boolean doAction() throws CommandException {
                Iterable<VRDestination> stageList = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(
                        VRDestination.class), 1);
                for (VRDestination stage : stageList) {
                    IceModificationProvisoryAspect modAsp = stage.getAspect(IceModificationProvisoryAspect.class);
                    modAsp.setModified(true);
                }
                solution.solve();
                return true;
            }
        };
        // The waiting call scheduleExecuteAndWait runs inside the queued task on the event queue,
        // not in refreshThumbnails itself.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("refresh thumbnails") {
            @Override
            public void executeTask() {
                command.scheduleExecuteAndWait(CommandModule.getIceConsole());
            }
        });

    }

    /**
     * Creates the instance.
     */
    private static void createInstance() {
        // Lazily creates the one dialog shared by all static entry points; later calls reuse it.
        if (instance == null) {
            instance = new VRMovementDialog();
        }
    }

    /**
     * Lays out the frame by absolute coordinates: a row of three buttons at the top, an optional
     * stage-change panel under them when IceApp.demosAndShows is set, and a vertical-only scroll
     * area below. Called once, from open on the Swing thread.
     */
    private void buildUI() {
        // Create Frame
        w = 525;
        h = 800;
        setSize(w, h);
        setTitle("Stages and Viewpoints");
        setMinimumSize(new Dimension(400, 260));
        setIconImage(((ImageIcon) IconConstants.VR_ICON).getImage());
        // Create content components
        JPanel contentPane = new JPanel();
        // With a null layout every child needs explicit bounds; componentResized later moves only
        // the scroll area and the Go To button.
        contentPane.setLayout(null);
        contentPane.setBackground(Color.white);
        contentPane.setBounds(0, 0, w, h);
        // "Add Viewpoint" button.
        JButton b = new JButton("Add Viewpoint");
        int butW = 120;
        b.setBounds(MARGIN, MARGIN, butW, 30);
        contentPane.add(b);
        // Refuses with a message when no render window is open; otherwise reads the player matrix
        // here on the Swing thread and creates the entity later, inside a Command on the event
        // queue, which modifies that same matrix object.
        b.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Only can add if a player window is open.
                if (!SceneGraphTransmitter.isUnigineWindowOpen()) {
                    IceOptionPane.showMessageDialog(VRMovementDialog.instance,
                            "Please open ICEscapes or ICEvr in order to add a Viewpoint.");
                    return;
                }
                // Get the player movement matrix.
                Matrix4d mat = SceneGraphTransmitter.getCurrentPlayerMatrix();
                // Create the VRViewPoint in a Command.
                Solution solution = IceBoxApp.getCurrentSolution();
                Command command = new Command(solution, true) {
                    @Override
                    protected boolean doAction() throws CommandException {
                        // The new viewpoint gets a unique ID string from IDPool and is built from
                        // the type named VRViewPoint_Type; a null result makes doAction return
                        // false and nothing else is changed.
                        VRViewPoint viewPoint = (VRViewPoint) NodeAspectUtilities.createTypeableEntityAndAdd(solution,
                                "" + IDPool.getIDPool().getUniqueId(), "VRViewPoint_Type", null);
                        if (viewPoint != null) {
                            // add the matrix stuff to the VRViewPoint
                            viewPoint.setBasePoint(new Point3f((float) mat.m03, (float) mat.m13, 0));
                            // Get the rotation from the matrix.
                            Vector3d rotation = new Vector3d();
                            // Zeroing the translation column before extraction leaves only
                            // rotation and scale in the matrix; of the extracted rotation only the
                            // Z component is kept, so the X and Y rotation components are dropped.
                            mat.m03 = 0;
                            mat.m13 = 0;
                            mat.m23 = 0;
                            MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(mat, null, rotation, null);
                            viewPoint.setRotationVector(new Vector3f(0, 0, (float) rotation.z));
                            // force recalculation.
                            solution.solve();
                            solution.fireModelEvents();
                            return true;
                        }
                        return false;
                    }
                };
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("add viewpoint") {
                    @Override
                    public void executeTask() {
                        command.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    }
                });
            }
        });
        // "Delete" button
        JButton btnDelete = new JButton("Delete");
        // Placed one margin to the right of the Add button: 10 + 10 + 120 = 140.
        btnDelete.setBounds(MARGIN + b.getX() + b.getWidth(), MARGIN, butW, 30);
        contentPane.add(btnDelete);
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The current solution is captured at click time; the delete command itself runs
                // later on the event queue and acts on that solution.
                final Solution solution = IceBoxApp.getCurrentSolution();
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("delete viewpoint or stage") {
                    @Override
                    public void executeTask() {
                        CommandModule.getInstance().executeDeleteCommand(solution);
                    }
                });
            }
        });
        // "GoTo" button
        goButton = new JButton("Go To");
        butW = 100;
        // Right-aligned: with the initial width 525 the button starts at 525 - 100 - 30 = 395;
        // componentResized recomputes the same expression when the frame changes size.
        goButton.setBounds(w - butW - MARGIN * 3, MARGIN, butW, 30);
        contentPane.add(goButton);
        goButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Among the selected entities only VRDestinations count, and the one with the
                // smallest index wins; for example, selected indices 4 and 2 go to the destination
                // with index 2. With no destination selected, index stays at Integer.MAX_VALUE and
                // nothing happens.
                Solution solution = IceBoxApp.getCurrentSolution();
                SnapshotVector selected = solution.getSelectedEntities();
                int index = Integer.MAX_VALUE;
                VRDestination destToShow = null;
                for (Selectable s : (SnapshotVector<Selectable>) selected) {
                    if (s instanceof VRDestination) {
                        VRDestination dest = (VRDestination) s;
                        if (dest.getIndex() < index) {
                            index = dest.getIndex();
                            destToShow = dest;
                        }
                    }
                }
                if (index != Integer.MAX_VALUE) {
                    GoToVRDestinationAction.executeGoToVRDestinationAction(solution, destToShow,
                            GoToVRDestinationAction.GoToVRDestinationType.GO_TO_CURRENT);
                }
            }
        });
        // Vertical cursor for the rows below the buttons: 10 + 30 + 10 = 50 from the top, moved
        // further down when the stage panel is added.
        int startY = goButton.getY() + goButton.getHeight() + MARGIN;
        // ICEScapes demos & shows stage changes panel
        if (IceApp.demosAndShows) {
            // The panel is built around stageRadioButtons, which updateUI later sets to match
            // IceScapesControlDialog.stageControlValue.
            JPanel stageChgPnl = IceScapesControlDialog.createHostControlStageChangesPanel(stageRadioButtons);
            stageChgPnl.setBounds(MARGIN, startY, w, stageChgPnl.getHeight());
            contentPane.add(stageChgPnl);
            startY += stageChgPnl.getHeight() + MARGIN;
        }
        // Content for scroll pane
        scrollContent = new IconPanel();
        scrollContent.setLayout(null);
        scrollContent.setBackground(new Color(240, 240, 240));
        // Initial size only; updateUI resizes the panel to the grid so the scroll pane's range
        // matches the number of rows.
        scrollContent.setPreferredSize(new Dimension(w, h));
        scrollContent.setBounds(0, 0, w, h);
        scrollArea = new JScrollPane(scrollContent);
        // Width leaves three margins and height ten margins of the frame: 525 - 30 = 495 by 800 -
        // 100 = 700 at start.
        scrollArea.setBounds(MARGIN, startY, w - MARGIN * 3, h - MARGIN * 10);
        scrollArea.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Horizontal scrolling is off because updateUI fits as many columns as the width allows
        // and wraps the rest into rows.
        scrollArea.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollArea.getVerticalScrollBar().setUnitIncrement(16);
        contentPane.add(scrollArea);
        getContentPane().add(contentPane);
    }

    /**
     * Gets the next available index to create a new Stage or Viewpoint in the list.
     * 
     * @param destEntity the dest entity
     * @param solution the solution
     * 
     * @return the next index for the Viewpoint or Stage.
     */
    public static int getNextIndex(final VRDestination destEntity, final Solution solution) {
        // Callers on any other thread are routed through the ICEEventQueue: a task does the scan
        // there while the caller polls every 15 ms until the task sets retrievedNextIndex. Calls
        // already on the event queue or command queue thread go straight to the scan, and so does
        // the nested call made inside the task.
        if (!ICEEventQueue.isIceEventQueueThread() && !CommandQueue.isCommandQueueThread()) {
            // tmpresult will contain one value, but java only allows final
            // parameters in closure situations such as anonymous classes.
            final int[] tmpresult = new int[1];
            // nextIndexWaitLock lets only one waiting caller at a time use the single
            // retrievedNextIndex flag; without it a second caller could reset the flag while the
            // first is still polling.
            synchronized (nextIndexWaitLock) {
                retrievedNextIndex = false;
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Collect entities to update") {
                    @Override
                    public void executeTask() {
                        tmpresult[0] = getNextIndex(destEntity, solution);
                        retrievedNextIndex = true;
                    }
                });
                // retrievedNextIndex is volatile, so the write from the queue thread becomes
                // visible to this loop; an interrupt is printed and the wait continues.
                while (!retrievedNextIndex) {
                    try {
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // just sleep
                }
            }
            // tmpresult is written before the volatile flag is set, so reading it after seeing the
            // flag returns the computed index.
            return tmpresult[0];
        }
        // Starts at -1 so an empty list, or one holding only destEntity, yields index 0.
        int retVal = -1;
        synchronized (nextIndexLock) {
            try {
                // The read lock is held for the iteration, and the finally block releases it even
                // if the scan throws.
                solution.getReadLock(false);
                Iterable<VRDestination> stageList = NodeAspectUtilities.getFilteredChildren(solution,
                        new EntityClassFilter(VRDestination.class), 1);
                for (VRDestination stage : stageList) {
                    // Don't compare to this since this is being edited.
                    if (stage == destEntity) {
                        continue;
                    }
                    retVal = Math.max(retVal, stage.getIndex());
                }
            } finally {
                solution.releaseReadLock(false);
            }
        }
        return retVal + 1;
    }

    /**
     * Update the UI with all the Stages and Viewpoints in the solution.
     * 
     * @param solution the solution
     */
    private void updateUI(final Solution solution) {
        // Two-stage update: the sorted destination list is collected on the ICEEventQueue under
        // the solution's read lock, then the tile grid is rebuilt on the Swing thread. Callers
        // include the model, selection and resize listeners and the drag handler; those that set
        // scrollValue first get their scroll position back once the rebuild is done.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Collect entities to update") {
            @Override
            public void executeTask() {
                try {
                    solution.getReadLock(false);
                    // getSortedVRDestinationList returns a new ArrayList, so the Swing task keeps
                    // this order even after the read lock is released in finally.
                    final ArrayList<VRDestination> stageList = getSortedVRDestinationList(solution);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Exactly one of the two radio buttons ends up selected: index 0 when
                            // stageControlValue equals host_only, index 1 for any other value.
                            if (IceApp.demosAndShows) {
                                for (int i = 0; i < stageRadioButtons.length; i++) {
                                    stageRadioButtons[i].setSelected(false);
                                }
                                if (IceScapesControlDialog.stageControlValue.equals("host_only")) {
                                    stageRadioButtons[0].setSelected(true);
                                } else {
                                    stageRadioButtons[1].setSelected(true);
                                }
                            }

                            int rows = 0;
                            // Columns are as many whole cells as fit in the scroll area's width
                            // minus four margins: a 495-pixel area gives (495 - 40) / 150 = 3
                            // columns. With fewer than 150 usable pixels cols is 0, no tiles are
                            // rebuilt and scrollList keeps the old ones.
                            int cols = (scrollArea != null ? (scrollArea.getWidth() - MARGIN * 4)
                                    / UI_DESTINATION_CELL_DIM : 0);
                            if (cols > 0) {
                                // Integer division plus one always adds a row: 7 destinations in 3
                                // columns give 7 / 3 + 1 = 3 rows, and 6 give 3 rows too, one of
                                // them empty.
                                rows = (stageList.size() / cols) + 1;
                                scrollContent.removeAll();
                                // Bounds and preferred size both follow the grid; 3 columns and 3
                                // rows give 3 * 150 + 20 = 470 square, and the preferred size is
                                // what the scroll pane uses for its scroll range.
                                scrollContent.setBounds(0, 0, (cols * UI_DESTINATION_CELL_DIM + MARGIN * 2),
                                        (rows * UI_DESTINATION_CELL_DIM + MARGIN * 2));
                                scrollContent.setPreferredSize(new Dimension((cols * UI_DESTINATION_CELL_DIM
                                        + MARGIN * 2), (rows * UI_DESTINATION_CELL_DIM + MARGIN * 2)));
                                // Tiles fill row by row, so the tile at position i sits at column
                                // i % cols and row i / cols, the same mapping IconPanel uses for
                                // painting and for drop positions; the new list is swapped into
                                // scrollList only after all tiles are built.
                                ArrayList<UIDestinationIcon> new_scrollList = new ArrayList<UIDestinationIcon>();
                                int i = 0;
                                for (int j = 0; i < stageList.size() && j < rows; j++) {
                                    for (int k = 0; i < stageList.size() && k < cols; k++) {
                                        VRDestination stage = stageList.get(i++);
                                        UIDestinationIcon icon = new UIDestinationIcon(stage);
                                        // Each tile is 140 pixels inside a 150-pixel cell, leaving
                                        // a 10-pixel gap where the shadow painted by IconPanel
                                        // shows.
                                        icon.setBounds((MARGIN + k * UI_DESTINATION_CELL_DIM),
                                                (MARGIN + j * UI_DESTINATION_CELL_DIM), UI_DESTINATION_ICON_DIM,
                                                UI_DESTINATION_ICON_DIM);
                                        scrollContent.add(icon);
                                        new_scrollList.add(icon);
                                    }
                                }
                                scrollList.clear();
                                scrollList.addAll(new_scrollList);
                                for (UIDestinationIcon icon : scrollList) {
                                    scrollContent.add(icon);
                                }
                            }
                            if (scrollContent != null) {
                                // rows and cols are passed on even when cols is 0, so painting and
                                // drop calculations use the same grid as the tiles.
                                scrollContent.setRowsCols(rows, cols);
                                scrollContent.invalidate();
                                // Restoring the scroll value runs in a later Swing task, after
                                // this one finishes; resetting it to -1 means a rebuild that saved
                                // no position leaves the bar where it is.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (VRMovementDialog.this.scrollValue != -1) {
                                            scrollArea.getVerticalScrollBar().setValue(VRMovementDialog.this.scrollValue);
                                            VRMovementDialog.this.scrollValue = -1;
                                        }
                                    }
                                });
                                scrollContent.repaint();
                                scrollArea.repaint();
                                
                            }
                        }
                    });
                } finally {
                    solution.releaseReadLock(false);
                }
            }
        });
    }

    /**
     * Select only the given entity, or clear the selection when it is null.
     * 
     * @param entity the entity
     */
    private static void selectEntity(IceEntity entity) {
        // Uses the entity's own solution when given one, otherwise the current solution; the
        // selection is cleared, the entity marked selected, and selection events fired once at the
        // end, which for a registered solution come back to selectionChanged and rebuild the grid.
        Solution solution = (entity != null ? NodeAspectUtilities.getSolution(entity) : IceBoxApp.getCurrentSolution());
        if (solution != null)
            solution.unSelectAll();
        if (entity != null) {
            // Selection is set through the entity's IceSelectionProvisoryAspect; a null entity
            // only clears the selection.
            entity.getAspect(IceSelectionProvisoryAspect.class).setSelected(true);
        }
        if (solution != null)
            solution.fireSelectionEvents();
    }

    /**
     * Register solution.
     * 
     * @param solution the solution
     */
    public static void registerSolution(Solution solution) {
        // The dialog is created if needed even if it was never opened, so a registered solution's
        // events reach updateUI before any window exists; without a scroll area updateUI then
        // places no tiles.
        createInstance();
        if (!instance.solutions.contains(solution)) {
            instance.solutions.add(solution);
            solution.addDataModelListener(instance);
            solution.addSelectionListener(instance);
        }
    }
    
    /**
     * Unregister solution.
     * 
     * @param solution the solution
     */
    public static void unregisterSolution(Solution solution) {
        // Removing a solution that was never registered does nothing.
        createInstance();
        if (instance.solutions.contains(solution)) {
            instance.solutions.remove(solution);
            solution.removeDataModelListener(instance);
            solution.removeSelectionListener(instance);
        }
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.events.DataModelListener#dataModelChanged(net.lanmerex.icelib.events.DataModelChangedEvent)
     */
    @Override
    public void dataModelChanged(DataModelChangedEvent event) {
        // The scroll position is saved before the rebuild so updateUI can put it back; the grid is
        // rebuilt for the event's root solution, then
        // SceneGraphTransmitter.continueThumbnailUpdates is called.
        createInstance();
        Solution root = event.getRoot();
        if (scrollArea != null) {
            scrollValue = scrollArea.getVerticalScrollBar().getValue();
        }
        updateUI(root);
        SceneGraphTransmitter.continueThumbnailUpdates();
    }

    @Override
    public void setListenerId(int id) {
        listenerId = id;
    }

    @Override
    public int getListenerId() {
        return listenerId;
    }

    @Override
    public int getStage() {
        return 2;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.events.SelectionListener#selectionChanged(net.lanmerex.icelib.events.SelectionEvent)
     */
    @Override
    public void selectionChanged(SelectionEvent event) {
        // Tiles read their selected flag only when they are built, so a selection change is shown
        // by rebuilding the whole grid, keeping the scroll position across it.
        if (scrollArea != null) {
            scrollValue = scrollArea.getVerticalScrollBar().getValue();
        }
        updateUI(event.getSolution());
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentResized(ComponentEvent arg0) {
        // Keeps the scroll area's origin but stretches it with the frame, moves Go To so it stays
        // right-aligned, then rebuilds so the column count follows the new width: a 700-wide frame
        // gives a 670-wide area and (670 - 40) / 150 = 4 columns.
        w = this.getWidth();
        h = this.getHeight();
        if (scrollArea != null) {
            Rectangle rect = scrollArea.getBounds();
            scrollArea.setBounds(rect.x, rect.y, w - MARGIN * 3, h - MARGIN * 10);
        }
        if (goButton != null) {
            int butW = 100;
            goButton.setBounds(w - butW - MARGIN * 3, MARGIN, butW, 30);
        }
        if (scrollArea != null) {
            scrollValue = scrollArea.getVerticalScrollBar().getValue();
        }
        updateUI(IceBoxApp.getCurrentSolution());
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentMoved(ComponentEvent arg0) {
        // do nothing
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentShown(ComponentEvent arg0) {
        // do nothing
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentHidden(ComponentEvent arg0) {
        // do nothing
    }

    /**
     * Gets the sorted vr destination list.
     * 
     * @param solution the solution
     * 
     * @return the sorted vr destination list
     */
    public static ArrayList<VRDestination> getSortedVRDestinationList(Solution solution) {
        // Copies the filtered children into a new list and sorts it by getIndex ascending;
        // Collections.sort is stable, so destinations with equal indices keep the order
        // getFilteredChildren gave them. updateUI calls it under the solution's read lock.
        ArrayList<VRDestination> stageList = new ArrayList<VRDestination>();
        Iterable<VRDestination> stageList2 = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(
                VRDestination.class), 1);
        for (VRDestination stage : stageList2) {
            stageList.add(stage);
        }
        // sort the list by index.
        java.util.Collections.sort(stageList, new Comparator<VRDestination>() {
            @Override
            public int compare(VRDestination o1, VRDestination o2) {
                // Explicit comparisons rather than subtracting the indices, so extreme index
                // values cannot overflow the result.
                if (o1.getIndex() < o2.getIndex()) {
                    return -1;
                } else if (o1.getIndex() > o2.getIndex()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return stageList;
    }

    /**
     * Sets the destination thumbnail.
     * 
     * @param vrDestination the vr destination
     * @param cachedThumbnail the cached thumbnail
     */
    public static void setDestinationThumbnail(final VRDestination vrDestination, final BufferedImage cachedThumbnail) {
        // Does nothing until the dialog exists. The tile lookup runs on the Swing thread and
        // compares destinations by identity, updating only the first match; the capture thread
        // also stores the image with setCachedThumbnail, which newly built tiles read through
        // getCachedThumbnail.
        if (instance != null)
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < instance.scrollList.size(); i++) {
                        UIDestinationIcon icon = instance.scrollList.get(i);
                        if (icon.destination == vrDestination) {
                            icon.setThumbnail(cachedThumbnail);
                            break;
                        }
                    }
                }
            });
    }

    /** The capture screenshot thread. */
    private static Thread captureScreenshotThread = null;

    /** The count. */
    private static int count = 0;

    /** The screenshot queue. */
    public static LinkedList<VRDestination> screenshotQueue = new LinkedList<VRDestination>();

    /**
     * Captures the Stage or Viewpoint as a thumbnail and sends it to the instance of the Stage
     * List dialog for display.
     * 
     * @param vrDestination the Stage to capture and display.
     */
    public static void captureThumbnailForDialog(VRDestination vrDestination) {
        // Queues the destination once even if it is requested again while waiting, then starts a
        // worker only if none is running and the render window is open; when the window is closed
        // the request stays queued and a later call starts the worker.
        synchronized (screenshotQueue) {
            if (!screenshotQueue.contains(vrDestination)) {
                screenshotQueue.addLast(vrDestination);
            }
        }
        if (captureScreenshotThread != null)
            return;
        // only start thread if the unigine window is open.
        if (!SceneGraphTransmitter.isUnigineWindowOpen())
            return;
        // The worker reads the queue head without removing it until its image is delivered, so
        // contains() above still sees a destination being captured and does not queue it twice.
        captureScreenshotThread = new Thread("Capture ICEscapes Screenshots " + (count++)) {
            @Override
            public void run() {
                while (!(screenshotQueue.isEmpty())) {
                    // Waits in 500 ms steps until a scene has been rendered and the render window
                    // is open.
                    while (!SceneGraphTransmitter.hasRenderedScene() || !SceneGraphTransmitter.isUnigineWindowOpen()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // just sleep until it is open.
                    }
                    VRDestination nextDest = null;
                    synchronized (screenshotQueue) {
                        nextDest = screenshotQueue.get(0);
                    }
                    // Destinations are cast to TransformableEntity for their world matrix and
                    // local center; the center is given a fixed height and then moved into world
                    // space by the matrix.
                    TransformableEntity vrdEntity = (TransformableEntity) nextDest;
                    Matrix4d matrix = new Matrix4d(vrdEntity.getEntWorldSpaceMatrix());
                    boolean isStage = false;
                    double fov = 45;
                    Vector3d up = new Vector3d();
                    Vector3d direction = new Vector3d();
                    Point3d location = new Point3d(vrdEntity.getGeometricCenterPointLocal());
                    // A stage is shot looking along the negative third column of its matrix with
                    // the second column as up, from height 240 with field-of-view value 45; a
                    // viewpoint looks along the matrix's second column with world Z as up and
                    // field-of-view value 67.
                    if (nextDest instanceof VRStage) {
                        up = new Vector3d(matrix.m01, matrix.m11, matrix.m21);
                        direction = new Vector3d(matrix.m02, matrix.m12, matrix.m22);
                        direction.scale(-1);
                        location.z = 240.0;
                        fov = 45;
                        isStage = true;
                    } else {// else if its a viewpoint.
                        up = new Vector3d(0, 0, 1);
                        direction = new Vector3d(matrix.m01, matrix.m11, matrix.m21);
                        location.z = 63.976378440856934;
                        fov = 67;
                    }
                    // Applies the full matrix, rotation and translation, to the adjusted center,
                    // so the camera height set above is measured in the destination's local frame.
                    matrix.transform(location);
                    int requestWidth = UI_DESTINATION_THUMBNAIL_WIDTH;
                    int requestHeight = UI_DESTINATION_THUMBNAIL_HEIGHT;
                    // A unique request ID pairs the result with this request; it is returned to
                    // the pool after polling ends, whether or not a result arrived.
                    long request_id = IDPool.getIDPool().getUniqueId();
                    SceneGraphTransmitter.addThumbnailRequest(request_id, location, direction, up, requestWidth,
                            requestHeight, fov, isStage);
                    byte[] result = null;
                    // Polls every 150 ms; if the window closes first, result stays null and the
                    // tile receives an untouched image of the requested size, fully transparent
                    // because new ARGB pixels are zero.
                    while (result == null && SceneGraphTransmitter.isUnigineWindowOpen()) {
                        synchronized (waitObject) {
                            result = SceneGraphTransmitter.getThumbnailResult(request_id);
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    IDPool.getIDPool().unReserveUniqueId(request_id);
                    BufferedImage img = new BufferedImage(requestWidth, requestHeight, BufferedImage.TYPE_INT_ARGB);
                    // The image object is stored on the destination before its pixels are filled
                    // in below.
                    nextDest.setCachedThumbnail(img);
                    int k = 0;
                    if (result != null) {
                        for (int j = 0; j < requestHeight; j++) {
                            for (int i = 0; i < requestWidth; i++) {
                                // Four bytes per pixel, row by row from the top, 130*110*4=57200
                                // bytes, in RGBA order, repacked as ARGB. The & 0xff
                                // stops sign extension, so byte -1 gives 0xFF, not 0xFFFFFFFF.
                                int red = (result[k + 0] & 0xff) << 16;
                                int green = (result[k + 1] & 0xff) << 8;
                                int blue = (result[k + 2] & 0xff) << 0;
                                int trans = (result[k + 3] & 0xff) << 24;
                                img.setRGB(i, j, red | green | blue | trans);
                                k += 4;
                            }
                        }
                    }
                    // Delivery happens before removal from the queue, so the head stays guarded
                    // against duplicate requests until its tile has been told.
                    setDestinationThumbnail(nextDest, img);
                    synchronized (screenshotQueue) {
                        screenshotQueue.remove(0);
                    }
                }
                // Clearing the field lets the next captureThumbnailForDialog call start a fresh
                // worker.
                captureScreenshotThread = null;
            }
        };
        // A daemon thread, so pending captures do not keep the JVM running at exit.
        captureScreenshotThread.setDaemon(true);
        captureScreenshotThread.start();
    }

    /**
     * Request update ui.
     */
    public static void requestUpdateUI() {
        // Does nothing before the dialog exists; otherwise rebuilds for the current solution
        // without saving the scroll position itself, though a value already pending in scrollValue
        // is still applied.
        if (instance != null)
            instance.updateUI(IceBoxApp.getCurrentSolution());
    }
    
    /**
     * The Class IconPanel. Panel encapsulating Stage and Viewpoint icons.  Used for making a 
     * mouse listener on the panel so it can detect clicks and drags as well as drawing special
     * drag illustrations
     */
    class IconPanel extends JPanel implements MouseListener, MouseMotionListener {
        /** The mouse pressed flag. */
        private boolean mousePressed = false;
        /** The initial mouse x location when the mouse was last pressed. */
        private int startMouseX;
        /** The initial mouse y location when the mouse was last pressed. */
        private int startMouseY;
        /** The x location as the drag happens. */
        private int dragMouseX;
        /** The y location as the drag happens. */
        private int dragMouseY;
        /** The index of the Stage/ViewPoint that is pressed on. */
        private int currentPressedIndex = -1;
        /** Number of rows. */
        private int rows;
        /** Number of columns. */
        private int cols;
        /** The index to drag the currently pressed Stage/Viewpoint to. */
        private int dragToIndex = -1;
        /** The drag current column and row */
        private int dragCurCol, dragCurRow;
        /** Current in drag action. */
        private boolean mouseDragged;
        
        /**
         * Instantiates a new icon panel.
         */
        public IconPanel() {
            // Tiles forward their own mouse events here in panel coordinates, so these listeners
            // see presses and drags that start on a tile as well as on the background.
            addMouseListener(this);
            addMouseMotionListener(this);
        }
        
        /* (non-Javadoc)
         * @see java.awt.Container#paintChildren(java.awt.Graphics)
         */
        protected void paintChildren(Graphics g) {
            // The shadow image is built once and shared: a 160-pixel square (140 + 2 * 10) holding
            // a grey rectangle inset by 160 * 0.1 = 16 pixels, softened by 40 blur passes.
            if (outerShadowImage == null) {
                outerShadowImage = new BufferedImage(UI_DESTINATION_ICON_DIM + (UI_DESTINATION_CELL_DIM
                        - UI_DESTINATION_ICON_DIM) * 2, UI_DESTINATION_ICON_DIM + (UI_DESTINATION_CELL_DIM
                        - UI_DESTINATION_ICON_DIM) * 2, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = (Graphics2D) outerShadowImage.getGraphics();
                g2.setColor(new Color(100, 100, 100));
                int offset = (int) (outerShadowImage.getWidth() * 0.1);
                g2.fillRect(offset, offset, outerShadowImage.getWidth() - offset * 2, outerShadowImage.getHeight()
                        - offset * 2);
                for (int pass = 0; pass < 40; pass++) {
                    outerShadowImage = ImageUtilities.blurImage(outerShadowImage, 2);
                }
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);            
            int k = 0;
            int y, x = y = 0;
            // Shadows are drawn before super.paintChildren so the tiles cover them; each shadow is
            // shifted up and left by (150 - 140) / 2 = 5 from its tile's corner.
            for (int j = 0; k < scrollList.size() && j < rows; j++) {
                y = j * UI_DESTINATION_CELL_DIM + MARGIN;
                for (int i = 0; k < scrollList.size() && i < cols; i++, k++) {
                    x = i * UI_DESTINATION_CELL_DIM + MARGIN;
                    // Draw the shadow behind the icon.
                    g2.drawImage(outerShadowImage, x - (UI_DESTINATION_CELL_DIM - UI_DESTINATION_ICON_DIM) / 2, y
                            - (UI_DESTINATION_CELL_DIM - UI_DESTINATION_ICON_DIM) / 2, null);
                }
            }
            super.paintChildren(g);
            Composite oldComposite = g2.getComposite();
            AlphaComposite setAlpha20 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
            // Now draw index boxes atop everything
            {
                // Index boxes are painted after the tiles so they sit on top, as 25 percent opaque
                // white rounded boxes; the number is k + 1, the tile's 1-based position in
                // scrollList, not the destination's stored index.
                int j = 0;
                k = 0;
                y = x = 0;
                for (; k < scrollList.size() && j < rows; j++) {
                    y = j * UI_DESTINATION_CELL_DIM + MARGIN;
                    for (int i = 0; k < scrollList.size() && i < cols; i++, k++) {
                        x = i * UI_DESTINATION_CELL_DIM + MARGIN;
                        // Draw index box.
                        g2.setComposite(setAlpha20);
                        g2.setColor(Color.white);
                        int ximg = x + 8;
                        int yimg = y + 8;
                        g2.fillRoundRect(ximg, yimg, 25, 16, 8, 8);
                        g2.setComposite(oldComposite);
                        g2.setColor(Color.darkGray);
                        g2.drawString("" + (k + 1), ximg + 4, yimg + 16 - 4);
                    }
                }
            }
            g2.setComposite(oldComposite);
            // Draw drop site marker on top of everything
            if (dragToIndex != -1 && currentPressedIndex != -1) {
                int ty = dragToIndex / cols;
                int tx = dragToIndex % cols;
                // Change marker to be on left if user drags all the way to the right of a row.
                if (tx == 0 && ty > 0 && dragCurCol == cols - 1) {
                    ty--;
                    tx += cols;
                }
                int cx = tx * UI_DESTINATION_CELL_DIM + MARGIN - (UI_DESTINATION_CELL_DIM - UI_DESTINATION_ICON_DIM)
                        / 2;
                int cy = ty * UI_DESTINATION_CELL_DIM + MARGIN - (UI_DESTINATION_CELL_DIM - UI_DESTINATION_ICON_DIM)
                        / 2;
                Color oldColor = g2.getColor();
                Stroke oldStroke = g2.getStroke();
                g2.setColor(DRAG_COLOR);
                g2.setStroke(new BasicStroke(4.0f));
                // offset is 150 / 15 = 10 pixels, the length of the arrow heads.
                int offset = UI_DESTINATION_CELL_DIM / 15;
                g2.drawLine(cx - offset, cy, cx, cy + offset);
                g2.drawLine(cx + offset, cy, cx, cy + offset);
                g2.drawLine(cx, cy + offset, cx, cy + UI_DESTINATION_CELL_DIM - offset);
                g2.drawLine(cx - offset, cy + UI_DESTINATION_CELL_DIM, cx, cy + UI_DESTINATION_CELL_DIM - offset);
                g2.drawLine(cx + offset, cy + UI_DESTINATION_CELL_DIM, cx, cy + UI_DESTINATION_CELL_DIM - offset);
                g2.setColor(oldColor);
                g2.setStroke(oldStroke);
            }
        }
        
        /**
         * Sets the rows cols grid dimensions.
         *
         * @param rows the rows
         * @param cols the cols
         */
        public void setRowsCols(int rows, int cols) {
            // Set by updateUI to the grid it laid out; paintChildren and
            // calculateCurrentDropLocation rely on these values matching the tile positions.
            this.rows = rows;
            this.cols = cols;
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent mouseevent) {
            // Tile presses reach here after the tile has set its own mousePressed flag, so
            // calculateCurrentCell can find which tile is pressed; a press on the background
            // leaves currentPressedIndex at -1.
            mousePressed = true;
            startMouseX = mouseevent.getX();
            startMouseY = mouseevent.getY();
            calculateCurrentCell();
            repaint();
        }
        
        /**
         * Calculate which cell is currently being pressed on.
         */
        private void calculateCurrentCell() {
            // Linear scan for the first tile whose flag is set; that tile's position in scrollList
            // is its grid index.
            currentPressedIndex = -1;
            for (int i = 0; i < scrollList.size(); i++) {
                UIDestinationIcon dstin = scrollList.get(i);
                if (dstin.mousePressed) {
                    currentPressedIndex = i;
                    break;
                }
            }
        }
        
        /**
         * Calculate current drop location.
         */
        private void calculateCurrentDropLocation() {
            // Clamps the pointer to a cell, then takes the gap before that cell if the pointer is
            // left of its midpoint, otherwise the gap after it, capped at the list size. With 3
            // columns, x = 400 and y = 200 give column 390 / 150 = 2 and row 190 / 150 = 1; 400 is
            // not below 2 * 150 + 75 = 375, so dragToIndex = 2 + 3 + 1 = 6.
            dragCurCol = Math.max(0, Math.min(cols - 1, (dragMouseX - MARGIN) / UI_DESTINATION_CELL_DIM));
            dragCurRow = Math.max(0, Math.min(rows - 1, (dragMouseY - MARGIN) / UI_DESTINATION_CELL_DIM));
            dragToIndex = -1;
            if (dragMouseX < (dragCurCol * UI_DESTINATION_CELL_DIM + UI_DESTINATION_CELL_DIM / 2)) {
                dragToIndex = dragCurCol + dragCurRow * cols;
            } else {
                dragToIndex = dragCurCol + dragCurRow * cols + 1;
            }
            dragToIndex = Math.min(dragToIndex, scrollList.size());
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent mouseevent) {
            mousePressed = false;
            // A release with no drag and no pressed tile is a background click and clears the
            // selection.
            if (!mouseDragged && currentPressedIndex == -1) {
                selectEntity((IceEntity) null);
            }
            mouseDragged = false;
            if (currentPressedIndex != -1 && dragToIndex != -1) {
                // dragToIndex counts gaps, so a move to a later position subtracts the gap the
                // tile leaves behind: pressed 1 and gap 4 give new position 3, while gap 0 gives
                // 0.
                int newIndex = (dragToIndex <= currentPressedIndex ? dragToIndex : dragToIndex - 1);
                if (currentPressedIndex != newIndex) {
                    // Reordering writes destination indices directly: the moved tile takes the
                    // index of the tile at the target position and those in between shift by one.
                    // With positions 0 to 3 holding indices 0 to 3, moving position 3 to 0 gives
                    // it index 0 and positions 0 to 2 become 1 to 3.
                    if (newIndex < currentPressedIndex) {
                        // set new *index* for the drag icon.
                        scrollList.get(currentPressedIndex).setIndex(
                                scrollList.get(newIndex).destination.getIndex(), scrollList.size());
                        // shift all icons higher by 1
                        for (int i = newIndex; i < currentPressedIndex; i++) {
                            scrollList.get(i).incrementIndex();
                        }
                    } else if (newIndex > currentPressedIndex) {
                        // set new *index* for the drag icon.
                        scrollList.get(currentPressedIndex).setIndex(
                                scrollList.get(newIndex).destination.getIndex(), scrollList.size());
                        // shift all icons lower by 1
                        for (int i = currentPressedIndex + 1; i < scrollList.size() && i <= newIndex; i++) {
                            scrollList.get(i).decrementIndex();
                        }
                    }
                    // The scroll position is saved and the grid rebuilt so tiles appear in their
                    // new index order.
                    if (scrollArea != null) {
                        VRMovementDialog.this.scrollValue = scrollArea.getVerticalScrollBar().getValue();
                    }
                    VRMovementDialog.this.updateUI(IceBoxApp.getCurrentSolution());
                }
            }
            // Drag state is reset on every release, so the drop marker disappears on the repaint.
            dragToIndex = -1;
            currentPressedIndex = -1;
            repaint();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(MouseEvent mouseevent) {
            // Each drag step recomputes the drop gap and repaints the marker; mouseReleased uses
            // the flag to tell a drag from a click.
            mouseDragged = true;
            dragMouseX = mouseevent.getX();
            dragMouseY = mouseevent.getY();
            calculateCurrentDropLocation();
            repaint();
        }

        @Override
        public void mouseClicked(MouseEvent mouseevent) {
            // do nothing
        }

        @Override
        public void mouseEntered(MouseEvent mouseevent) {
            // do nothing
        }

        @Override
        public void mouseExited(MouseEvent mouseevent) {
            // do nothing
        }

        @Override
        public void mouseMoved(MouseEvent mouseevent) {
            // do nothing
        }
    };

    /** 
     * Holds the two radio buttons.
     */
    JRadioButton stageRadioButtons[] = { new JRadioButton(), new JRadioButton() };

    /**
     * The class UIDestinationIcon has a thumbnail image, a name box and an index
     * value.
     */
    class UIDestinationIcon extends JPanel implements ActionListener, FocusListener, MouseListener, MouseMotionListener {
        /** The height. */
        int height = 20;

        /** The MINI. */
        int MINI = 2;

        /** The destination. */
        VRDestination destination;

        /** The selected. */
        boolean selected = false;

        
        /** The name field. */
        JTextField nameField;

        /** Denotes whether the Mouse is pressed or not. */
        public boolean mousePressed;
        
        /** The mouse dragged. */
        private boolean mouseDragged;
        
        /** The thumbnail. */
        private BufferedImage thumbnail;
        
        /** The image label. */
        private JLabel imageLabel;
        
        /**
         * Instantiates a new uI destination icon.
         *
         * @param destination the destination
         */
        public UIDestinationIcon(VRDestination destination) {
            // Reads the selection state and the cached thumbnail only once; later changes show
            // only after updateUI builds new tiles, except thumbnails pushed through setThumbnail.
            this.destination = destination;
            selected = destination.isSelected();
            setLayout(null);
            setBackground(Color.white);
            addMouseListener(this);
            addMouseMotionListener(this);
            if (debugId) {
                // Show the index for debugging
                JLabel debugLabel = new JLabel(destination.getIndex()+"");
                debugLabel.setBounds(70, 2, 60, height);
                debugLabel.setForeground(Color.red);
                add(debugLabel);
            }
            imageLabel = new JLabel();
            int startY = 5;
            // The thumbnail label sits 5 pixels in from the top-left, 130 by 110, above the name
            // field at the bottom of the 140-pixel tile.
            imageLabel.setBounds(startY, startY, UI_DESTINATION_THUMBNAIL_WIDTH, UI_DESTINATION_THUMBNAIL_HEIGHT);
            add(imageLabel);
            thumbnail = destination.getCachedThumbnail();
            if (thumbnail != null) {
                imageLabel.setIcon(new ImageIcon(thumbnail));
            }

            nameField = new JTextField("" + destination.getUiName());
            // The name field spans the tile minus MINI on each side, 136 wide, at y = 140 - 2 - 20
            // = 118.
            nameField.setBounds(MINI, UI_DESTINATION_ICON_DIM - MINI - height, UI_DESTINATION_ICON_DIM - MINI * 2,
                    height);
            add(nameField);
            nameField.addActionListener(this);
            nameField.addFocusListener(this);
        }

        /**
         * Decrement the index.
         */
        public void decrementIndex() {
            // Writes the new index straight to the destination; the grid only shows it after the
            // next updateUI.
            destination.setIndex(destination.getIndex() - 1);
        }
        
        /**
         * Increment the index. 
         */
        public void incrementIndex() {
            destination.setIndex(destination.getIndex() + 1);
        }
        
        /**
         * Set the index.
         *
         * @param i the index
         * @param size the size of the list
         */
        public void setIndex(int i, int size) {
            destination.setIndex(i);
        }

        /* (non-Javadoc)
         * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
         */
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Selected tiles get a red dashed border 4 pixels wide, with dashes 6 on and 3 off.
            if (selected) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setColor(Color.red);
                g2.setStroke(new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 5, new float[] { 6, 3 },
                        0));
                g2.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        @Override
        public void focusGained(FocusEvent arg0) {
            // do nothing
        }

        /* (non-Javadoc)
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        @Override
        public void focusLost(FocusEvent arg0) {
            // Leaving the field commits the edit the same way pressing Enter does.
            changeName(nameField.getText());
        }

        /**
         * Change the name of the VRDestination.
         *
         * @param text the text
         */
        private void changeName(final String text) {
            // Unchanged text does nothing, so focus merely passing through the field creates no
            // command.
            if (text.equals(destination.getUiName())) {
                return;
            }
            Solution solution = IceBoxApp.getCurrentSolution();
            Command command = new Command(solution, true) {
                @Override
                protected boolean doAction() throws CommandException {
                    // The rename runs inside a Command on the console queue; the entity is marked
                    // modified and dirty before solve and fireModelEvents, and for a registered
                    // solution the model event comes back to dataModelChanged and rebuilds the
                    // grid.
                    destination.setUiName(text);
                    IceModificationProvisoryAspect modAsp = ((TransformableEntity) destination)
                            .getAspect(IceModificationProvisoryAspect.class);
                    modAsp.setModified(true);
                    ((TransformableEntity) destination).setDirty();
                    solution.solve();
                    solution.fireModelEvents();
                    return true;
                }
            };
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("change name") {
                @Override
                public void executeTask() {
                    command.scheduleExecuteAndWait(CommandModule.getIceConsole());
                }
            });
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent arg0) {
            changeName(nameField.getText());
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked(MouseEvent arg0) {
            redispatchToParent(arg0);
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent arg0) {
            // The flag has to be set before the event is forwarded, because IconPanel.mousePressed
            // looks for it to find the pressed tile.
            mousePressed = true;
            setBackground(DRAG_COLOR);
            redispatchToParent(arg0);
            repaint();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent arg0) {
            mousePressed = false;
            // A press and release without a drag on this tile selects only its destination.
            if (!mouseDragged) {
                selectEntity(destination);
            }
            mouseDragged = false;
            setBackground(Color.white);
            // Forwarded after the flag is cleared; IconPanel finishes the drag from the
            // currentPressedIndex it recorded at the press.
            redispatchToParent(arg0);
            repaint();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseEntered(MouseEvent arg0) {
            redispatchToParent(arg0);
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseExited(MouseEvent arg0) {
            redispatchToParent(arg0);
        }
        
        /**
         * Redispatch event to the parent.
         *
         * @param e the e
         */
        private void redispatchToParent(MouseEvent e) {
            // Converts the event into the parent's coordinates and dispatches it there; while
            // shown in the grid this tile's parent is the IconPanel.
            Component c = (Component) e.getSource();
            MouseEvent newEvent = SwingUtilities.convertMouseEvent(c, e, c.getParent());
            c.getParent().dispatchEvent(newEvent);
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(MouseEvent arg0) {
            // Marks the gesture as a drag so the release does not also select this destination.
            mouseDragged = true;
            redispatchToParent(arg0);
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseMoved(MouseEvent arg0) {
            redispatchToParent(arg0);
        }
        
        /**
         * Sets the thumbnail.
         *
         * @param cachedThumbnail the new thumbnail
         */
        public void setThumbnail(BufferedImage cachedThumbnail) {
            // A null image is stored but leaves the label's current icon in place.
            thumbnail = cachedThumbnail;
            if (thumbnail != null) {
                imageLabel.setIcon(new ImageIcon(thumbnail));
                imageLabel.repaint();
            }
        }
    }

}
