package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.awt.geom.Line2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.ResetDetailEntityCommand;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.SortedCollection;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.SeparatorAction;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice2DPopupMenuAdapter;
import org.xith3d.scenegraph.Group;

/**
 * Render panel for 2D rendering.
 */

public class Render2D
    extends JPanel
    implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface, ComponentListener,
        SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener {

    private Line2D.Float rotateToolShape = new Line2D.Float();

    private int listenerId;

    private Solution solution;
    private Ice2DRootNode solution2DNode;

    private Point3f cursorWorld = new Point3f();     //current position of cursor in world coordinates

    private boolean canceled = false;
    private boolean viewRotated = false;

    private boolean pseudoRotateTwoStepInProgress = false;

    private Transform3D viewTranslateTransform;
    private Transform3D viewScaleTransform;
    private Transform3D viewRotateXTransform;
    private Transform3D viewRotateZTransform;
    private Transform3D viewTransform; //current view transform
    private Transform3D viewTransformInverse; //view trans. Inverse
    private Vector3d rotateVector;

    private Selectable mouseOverEntity = null;

    public static Ice2dPanel ice2dPanel;

    private JPopupMenu entityPopup;

    private Vector cursorText = new Vector();
    private float heightWheelIncrement = 1;

    private StampAssistant stampAssistant;

    /**
     * The same text serves as the item label and as the key for the duplicate check.
     */
    private static String splitThreeWaysMenu = "Split Three Ways";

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

    public AbstractAction mergeFurnitureTilesAction = new IceEventAction("Merge Tiles") {
        public void iceEventActionPerformed(ActionEvent e) {
            Render2D.this.getCommandModule().executeMergeTilesCommand(Render2D.this.solution);
        }
    };
    public AbstractAction unMergeFurnitureTilesAction = new IceEventAction("UnMerge Tiles") {
        public void iceEventActionPerformed(ActionEvent e) {
            Render2D.this.getCommandModule().executeUnmergeFurnitureTilesCommand(Render2D.this.solution);
        }
    };

    private class AddStackAction extends IceEventAction {
        float height = 0;

        public AddStackAction(float height) {
            // The menu label is the height itself, e.g. 12.5f shows as "12.5".
            super(height + "");
            this.height = height;
        }

        public void iceEventActionPerformed(ActionEvent evt) {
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
        // Tool types 6, 41 and 42 stay active after use unless the tool was canceled or the reset
        // is forced.
        if ((toolType != 6 && toolType != 41 && toolType != 42) || canceled || forceToSelect) {

            // The current stamp operation is canceled before the assistant is dropped.
            if (stampAssistant != null) {
                stampAssistant.handleCancel();
            }
            stampAssistant = null;
            destroyPreviews();


            resetStampableSolution();

            resetSnappableSolution();

            setTool(0);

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
        if (getTool() != 39) {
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
        setTool(4);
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


}
