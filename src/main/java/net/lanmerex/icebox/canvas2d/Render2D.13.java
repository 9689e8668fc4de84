package net.lanmerex.icebox.canvas2d;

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
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icecomponents.IceSubMenu;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesEvent;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.AddElectricalScheduleCommand;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.DrawCablePathCommand;
import net.lanmerex.icelib.main.commandmodules.MergeILineCommand;
import net.lanmerex.icelib.main.commandmodules.RecreateAllSegmentsFromStyleCommand;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;
import net.dalmedex.catalogs.cableSystem.circuiting.ElectricalPanelEditor;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Logger;

/**
 * The main 2D drawing panel. It listens for data-model, selection, layer and window events, and it
 * builds the right-click popup for whatever is selected.
 */
public class Render2D extends  JPanel implements DataModelListener, CursorConstants
								,WindowListener
					                        ,Printable, Render2DInterface
					                        ,ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
	private static Logger logger = Logger.getLogger(Render2D.class);

	private Solution solution ;
	private Ice2DRootNode solution2DNode;

	private Transform3D pseudoTranslateTransform;
	private Transform3D pseudoRotateTransform;

	private Selectable mouseOverEntity = null;


    public static Ice2dPanel ice2dPanel;


    private JPopupMenu entityPopup;
	
	private Point mouseDraggedScreen=new Point();
	/**
	 * Set to true by layerPropertiesChanged, and read back through isRepaintForLayers, so a
	 * repaint caused by a layer change can be told apart from other repaints.
	 */
	private boolean repaintForLayers = false;

    /**
     * The value -1 means no entity is being tracked. The popup offers each clear action only while
     * its matching value is not -1.
     */
    public AbstractAction clearSetModifiedStackDumpEntity = new AbstractAction( "Clear 'Debug setModified Stack Dump Entity'"){
        public void actionPerformed(ActionEvent ae) {
            net.lanmerex.icelib.main.EntityObject.debugSetModifiedDumpHash = -1;
        }
    };
    public AbstractAction clearSetDirtyStackDumpEntity = new AbstractAction( "Clear 'Debug setDirty Stack Dump Entity'"){
        public void actionPerformed(ActionEvent ae) {
            net.lanmerex.icelib.main.EntityObject.setDebugSetDirtyDumpHash(-1);
        }
    };
    public AbstractAction clearDebugEntityHashCode = new AbstractAction( "Clear 'Debug Entity Hash Code'"){
        public void actionPerformed(ActionEvent ae) {
            net.lanmerex.icelib.main.EntityObject.setDebugEntityHashCode(-1);
        }
    };

    public AbstractAction showWarningDetailsAction = new AbstractAction("Show Notification Details") {
        public void actionPerformed(ActionEvent ae) {
            showWarningDialogSelected();
        }
    };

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

}
