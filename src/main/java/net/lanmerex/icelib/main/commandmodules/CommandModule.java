/*
 * Acts as the single entry point through which the UI and CAD listeners run editing, file, import
 * and export commands. Most public methods build a new command object with their arguments, hand
 * it to the shared console with scheduleExecuteAndWait or the non-waiting scheduleExecute, and
 * then often set the ICE-file-modified flag on a solution. The instance is a lazily created
 * singleton, and getInstance(Solution) must run before the no-argument getInstance can return it.
 * Shared static state includes the console, four reusable select, pick and touch commands bound to
 * the current solution, and a panel style. Registered state listeners receive command events only
 * for commands that call solve.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.custom.NonVisibleEntity;
import net.lanmerex.icelib.custom.NonVisibleItem;
import net.lanmerex.icelib.dataimport.CADInstaBlocker;
import net.lanmerex.icelib.dataimport.DXFInstaBlocker;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.CustomElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.commandmodules.icecad.IceCadCommandRunner;
import net.lanmerex.icelib.main.commandmodules.icecad.IceCadCopyCommand;
import net.lanmerex.icelib.main.commandmodules.precommands.ManualWireCommand;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.shape.IShapeFactory;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.warnings.AutoFixableWarning;
import net.lanmerex.utilities.ElevationGrouper;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.MeasurementUtility;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.icebox.actions.AddPinCommand;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.custom.commands.ToggleCustomMarkersCommand;
import net.dalmedex.icebox.palette.commands.ExportLegacySkeletonCommand;
import net.dalmedex.icebox.palette.commands.ExportSkeletonCommand;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.Fat3DIntersectionEndPoint;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInnerExtrusionSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.industry.furniture.commands.MergeFurnitureTilesCommand;
import net.dalmedex.industry.furniture.commands.UnmergeFurnitureTilesCommand;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.commands.AddMultipleNonRedundantElevations;
import net.dalmedex.industry.walls.commands.RecreateMultipleNonRedundantElevations;

import org.apache.log4j.Logger;

public class CommandModule
{
    /** Console for the system. Commands are executed through the console. */
    protected static IceConsole iceConsole;

    /**
     * Solution that methods without a solution parameter act on; getInstance(Solution) and
     * setSolution replace it, and anonymous commands read it when they run.
     */
    private Solution solution;

    private static Logger logger = Logger.getLogger(CommandModule.class);

    /**
     * Created on the first getInstance(Solution) call and never cleared in this class, so it lives
     * for the rest of the run.
     */
    private static CommandModule commandModule;

    /**
     * Kept as two separate instances so that modifier keys, mode and done state set for
     * mouse-driven selection never leak into the console's selection, and the reverse.
     */
    private static SelectCommand normalSelectCommand;
    private static SelectCommand consoleSelectCommand;

    /**
     * Reused for every pick and touch; callers set the point and mode on the shared object before
     * each run, so values stay from one call to the next.
     */
    private static Pick2DCommand pickCommand;
    private static Touch2DCommand touchCommand;
    
    /**
     * Static, so one style is shared by all solutions; setPanelStyle ignores null, which means
     * once a style is stored it can only be replaced, never cleared.
     */
    private static PanelStyleInterface panelStyle = null;

    public static int commandCalledName = 0;
    
    /**
     *     Holds a static copy of the current verison
     */
    public static String version = "$Revision$";
    
    /**
     * Private so that instances come only from getInstance(Solution); the console is created only
     * when ENABLE_CONSOLE is on, otherwise iceConsole keeps its earlier value, null on a first
     * run, and that value is what every scheduling call below receives.
     */
    private CommandModule(Solution xSolution)
    {
    	if(IceBoxApp.ENABLE_CONSOLE)
    	{
    		iceConsole = new IceConsole(this, xSolution);
    	}
        
        solution = xSolution;
        
        // The four shared commands are bound to the first solution here; getInstance(Solution)
        // rebinds them later when the solution changes.
        normalSelectCommand = new SelectCommand(solution);
        consoleSelectCommand = new SelectCommand(solution);
        
        pickCommand = new Pick2DCommand(solution);
        touchCommand = new Touch2DCommand(solution);        
    }

    /**
     * First call builds the singleton; later calls compare by reference, so a different Solution
     * object, even an equal one, rebinds the module and all four shared commands, while the
     * console stays bound to the solution it was built with.
     */
    public static CommandModule getInstance(Solution xSolution)
    {
        if (commandModule == null)
        {
            commandModule = new CommandModule(xSolution);
        }
        else
        {
            if (commandModule.solution != xSolution)
            {
                commandModule.setSolution(xSolution);
                normalSelectCommand.setSolution(xSolution);
                consoleSelectCommand.setSolution(xSolution);
                pickCommand.setSolution(xSolution);
                touchCommand.setSolution(xSolution);
            }
        }

        return commandModule;
    }

    /**
     * Cannot create the singleton because there is no solution to bind, so before any
     * getInstance(Solution) call it logs an error and returns null, and callers must handle that.
     */
    public static CommandModule getInstance()
    {
        if (commandModule == null)
        {
            logger.error("CommandModule.getInstance()  singleton is null, cannot create one without a Solution.");
        }
        return commandModule;
    }
    
    /*------------------------------------------------------BEGIN COMMANDS---------------------------------------------------*/

    public void executeGripAttributeChangeCommand(Solution xSolution, TransformableEntity xItem, AttributeGripPoint xGripPoint, BasicAttributeGrip xGrip)
    {
    	// Acts on the passed solution rather than the module's, and marks that solution modified
    	// once the command returns, whatever the command's result.
    	GripAttributeChangeCommand gripAttributeChangeCommand = new GripAttributeChangeCommand(xSolution, xGripPoint, xItem, xGrip);
    	
    	gripAttributeChangeCommand.scheduleExecuteAndWait(iceConsole);
    	xSolution.setIceFileModified(true);
	}
    
    public void executeRotateCommand(Solution xSolution, Point3f xCenterPoint, float xAngle)
    {
    	// Rotates the passed solution about xCenterPoint by xAngle and marks that solution
    	// modified.
    	RotateCommand rotateCommand = new RotateCommand(xSolution, xCenterPoint, xAngle);
    	rotateCommand.scheduleExecuteAndWait(iceConsole);
    	xSolution.setIceFileModified(true);
    }
    
    public void executeRotateCCWCommand(Render2D xRender, float angle)
    {
        // Counter-clockwise is expressed as clockwise with the angle negated: a request of 90
        // becomes RotateCWCommand with -90.
        executeRotateCWCommand(xRender, -angle);
    }
    
    public void executeRemovePanelCommand()
    {
        // Removal and addition share AddRemovePanelCommand and differ only by Mode; both act on
        // the module's current solution.
        AddRemovePanelCommand addRemovePanelCommand = new AddRemovePanelCommand(solution, AddRemovePanelCommand.Mode.REMOVE);
        addRemovePanelCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeAddPanelCommand()
    {
        AddRemovePanelCommand addRemovePanelCommand = new AddRemovePanelCommand(solution, AddRemovePanelCommand.Mode.ADD);
        addRemovePanelCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeAddAdditionalPanelCommand(float offset)
    {
    	// The offset is handed to the command unchanged; the module's solution is marked modified
    	// afterwards.
    	AddAdditionalPanelCommand addAdditionalPanelCommand = new AddAdditionalPanelCommand(solution, offset);
    	addAdditionalPanelCommand.scheduleExecuteAndWait(iceConsole);
    	solution.setIceFileModified(true);
    }


    public void executeRotateCWCommand(Render2D xRender, float angle)
    {
        // Clockwise rotation of the module's solution within the given renderer; the
        // counter-clockwise method ends here too.
        RotateCWCommand rotateCWCommand = new RotateCWCommand(solution, xRender, angle);
        rotateCWCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeCycleNextActiveLineCommand(Ice2dPanel panel)
    {
        // Next and previous cycling use separate command classes on the same panel; both mark the
        // module's solution modified even though only the active line changes.
        CycleNextActiveLineCommand cycleLineCommand = new CycleNextActiveLineCommand(solution, panel);
        cycleLineCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeCyclePreviousActiveLineCommand(Ice2dPanel panel)
    {
        CyclePreviousActiveLineCommand cycleLineCommand = new CyclePreviousActiveLineCommand(solution, panel);
        cycleLineCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }


    public void executeFlipOnYCommand(Ice2dPanel xSourcePanel, float pMinYVisible)
    {
        // pMinYVisible is passed through to the flip command untouched.
        FlipOnYCommand icelibFlipYCommand = new FlipOnYCommand(solution, xSourcePanel, pMinYVisible);
        icelibFlipYCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeMirrorCommand(Ice2dPanel xSourcePanel, Mirror xMirror)
    {
        // Mirrors through the given Mirror definition on the module's solution.
        MirrorCommand icelibMirrorCommand = new MirrorCommand(solution, xSourcePanel, xMirror);
        icelibMirrorCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeMoveCommand(Solution xSolution, Point3f xInitialRefPoint, boolean xMoveSurfaces, boolean xSnapToOther)
    {
        // Five move overloads follow, each choosing a different MoveCommand constructor: reference
        // point with surface and snap flags, two points with flags, two points, two points with a
        // pre-culled list of Moveables, or a single mouse point. Every one marks xSolution
        // modified.
        MoveCommand icelibMoveCommand = new MoveCommand(xSolution, xInitialRefPoint,xMoveSurfaces,xSnapToOther);
        icelibMoveCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeMoveCommand(Solution xSolution, Point3f xInitialRefPoint, Point3f xNextRefPoint,
            boolean xMoveSurface, boolean xSnapToOther)
    {
        MoveCommand icelibMoveCommand = new MoveCommand(xSolution, xInitialRefPoint, xNextRefPoint, xMoveSurface, xSnapToOther);
        icelibMoveCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }
    
    public void executeMoveCommand(Solution xSolution, Point3f xInitialRefPoint, Point3f xNextRefPoint)
    {
        MoveCommand icelibMoveCommand = new MoveCommand(xSolution, xInitialRefPoint, xNextRefPoint);
        icelibMoveCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeMoveCommand(Solution            xSolution, 
                                   Point3f             xInitialRefPoint, 
                                   Point3f             xNextRefPoint,
                                   Vector<Moveable>    xCulledList)
    {
        MoveCommand icelibMoveCommand = new MoveCommand(xSolution, xInitialRefPoint, xNextRefPoint, xCulledList);
        icelibMoveCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeMoveCommand(Solution xSolution, Point3f xMouseMovePoint)
    {
        MoveCommand icelibMoveCommand = new MoveCommand(xSolution, xMouseMovePoint);
        icelibMoveCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }
    
    public void executePasteCommand(Solution xSolution, StampableSolutionInterface xSolutionFromBytes, int itemsToPaste)
    {
        // The new-turn flag is cleared before scheduling so that it applies to this run; the
        // warning path in executeAddSolutionCommand does the same.
        PasteCommand pasteCommand = new PasteCommand(xSolution, xSolutionFromBytes,itemsToPaste);
        pasteCommand.setNeedStartNewTurn(false);
        pasteCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeCopyCommand(Solution xSolution)
    {
        // Also runs without starting a new turn, and, unlike cut, leaves the modified flag
        // untouched.
        CopyCommand copyCommand = new CopyCommand(xSolution);
        copyCommand.setNeedStartNewTurn(false);
        copyCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public boolean executeExportICEbergCommand(CommandInterator interator,Component xParent, File xOriginalIceFile
            , boolean xExportSelection, boolean  xMoveSVGContents
            , boolean xMoveCustomLibrary, String xTargetName, boolean xExportHighQuality)
    {
        return false;
    }

    public Selectable executeTouchPreCommand(Solution xSolution, Point3f xMouseInModel)
    {
        // The touch point is set on the shared command before running, and the touched entity is
        // read from that same object after the waiting call returns, so this depends on the wait
        // having finished.
        touchCommand.setTouchPoint(xMouseInModel);
        touchCommand.scheduleExecuteAndWait(iceConsole);
        return touchCommand.getTouchedEntity();
    }

    public void executePickCommand(Solution xSolution, Point3f xMouseInModel)
    {
        // Mode 0 picks at the single point; the second point from an earlier two-point pick is not
        // reset on the shared command.
        pickCommand.setPickPoint(xMouseInModel);
        pickCommand.setPickMode(0);
        pickCommand.scheduleExecuteAndWait(iceConsole);
    }

    public void executePickCommand(Solution xSolution, Point3f firstPoint, Point3f secondPoint)
    {
        // Mode 1 uses both points, for example the two corners dragged by the mouse.
        pickCommand.setPickPoint(firstPoint);
        pickCommand.setPickAnotherPoint(secondPoint);
        pickCommand.setPickMode(1);
        pickCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    // normal version for simple clicks, no command line options
    public void executeSelectCommand(Solution xSolution, int xSelectionMode, boolean controlDown, boolean shiftDown, boolean altDown)
    {
        // All four settings are written on every call because the command object is shared, so
        // nothing from the previous click carries over.
        SelectCommand lSelectCommand = normalSelectCommand;
        lSelectCommand.setControlDown(controlDown);
        lSelectCommand.setShiftDown(shiftDown);
        lSelectCommand.setAltDown(altDown);
        lSelectCommand.setSelectionMode(xSelectionMode);
        lSelectCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeSelectCommand(Solution xSolution, int xSelectionMode)
    {
        // Plain selection with Control, Shift and Alt all treated as released.
        executeSelectCommand(xSolution, xSelectionMode, false, false, false);
    }


    public void executeCutCommand(Solution xSolution)
    {
        // Unlike copy, cut marks the solution modified.
        CutCommand cutCommand = new CutCommand(xSolution);
        cutCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeAddSolutionCommand(CommandInterator interator,Solution xSolutionFromBytes, Point3f xPasteFrom)
    {
        // When immediate confirmation of defaults is enabled and the incoming solution has a
        // warning child, only its first warning entity is selected, processed through the warning
        // command without a new turn and with no calling panel, then deselected, all before the
        // incoming solution is added.
        if(IceBoxApp.immediatelyConfirmDefault && xSolutionFromBytes.hasWarningChildEntity())
        {
            TypeableEntity warningEntity = (TypeableEntity) xSolutionFromBytes.getFirstWarningChildEntity();
            warningEntity.setSelected(true);
            
            Vector targets = new Vector();
            targets.add(warningEntity);
            
            // This call also marks the incoming solution, not the current one, as modified.
            executeWarningProcessCommand(targets, xSolutionFromBytes, null, false);
            
            warningEntity.setSelected(false);
        }            
        
        
        // This overload waits for the add and does not set any modified flag.
        AddSolutionCommand addSolutionCommand = new AddSolutionCommand(interator,xSolutionFromBytes, xPasteFrom);
        addSolutionCommand.scheduleExecuteAndWait(iceConsole);
    }

    public void executeAddSolutionCommand(CommandInterator interator,Solution xSolutionFromBytes, Point3f xPasteFrom, boolean messageOnImports)
    {         
        // Same first-warning handling as the three-argument overload.
        if(IceBoxApp.immediatelyConfirmDefault && xSolutionFromBytes.hasWarningChildEntity())
        {
            TypeableEntity warningEntity = (TypeableEntity) xSolutionFromBytes.getFirstWarningChildEntity();
            warningEntity.setSelected(true);
            
            Vector targets = new Vector();
            targets.add(warningEntity);
            
            executeWarningProcessCommand(targets, xSolutionFromBytes, null, false);
            
            warningEntity.setSelected(false);
        }
        
        
        AddSolutionCommand addSolutionCommand = new AddSolutionCommand(interator,xSolutionFromBytes, xPasteFrom, messageOnImports);
        // Scheduled without waiting, so the module's solution is marked modified right after
        // scheduling, possibly before the add has run.
        addSolutionCommand.scheduleExecute(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeWarningProcessCommand(Vector<EntityObject> xTargets, Solution xModel, Component xCallingPanel)
    {
        // Shorthand that starts a new turn.
        executeWarningProcessCommand(xTargets,xModel,xCallingPanel, true);
    }

    public void executeAddSolutionCommand(Solution xSolution, Solution xSolutionFromBytes, Point3f xPasteFrom)
    {
        // Adds into an explicit target solution and waits; no modified flag is set.
        AddSolutionCommand addSolutionCommand = new AddSolutionCommand(xSolution, xSolutionFromBytes, xPasteFrom);
        addSolutionCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeWarningProcessCommand(Vector<EntityObject> xTargets, Solution xModel, Component xCallingPanel, boolean startNewTurn)
    {
        // The new-turn flag is set before scheduling; the model passed in is marked modified
        // afterwards.
        WarningProcessCommand warningProcessCommand = new WarningProcessCommand(xTargets,xModel,xCallingPanel);
        warningProcessCommand.setNeedStartNewTurn(startNewTurn);
        warningProcessCommand.scheduleExecuteAndWait(iceConsole);
        xModel.setIceFileModified(true);
    }

    public void executeModifyILineCommand(Solution xSolution, ILine xOriginalPvl)
    {
        // Modifies the given line in xSolution and marks xSolution modified.
        ModifyILineCommand modifyILineCommand = new ModifyILineCommand(xSolution, xOriginalPvl);
        modifyILineCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }
    
    public void executeModifyCircleCommand(CommandInterator interator,CircleEntity xCircle, float xRadius, Point3f xCenter,int xCircleEndRadiusCode )
    {
    	// xCircleEndRadiusCode is passed through unchanged; the module's current solution, not the
    	// circle's owner, is marked modified.
    	ModifyCircleCommand modifyCircleCommand = new ModifyCircleCommand(interator, xCircle,xRadius,xCenter, xCircleEndRadiusCode);
    	modifyCircleCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeAddArcCommand(CommandInterator interator,Point3f xP1, Point3f xP2, Point3f xP3)
    {
    	// Three points are passed straight to the arc command; the circle variant below takes two.
    	AddArcCommand addArcCommand = new AddArcCommand(interator, xP1, xP2, xP3);
    	addArcCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeAddCircleCommand(CommandInterator interator,Point3f xP1, Point3f xP2)
    {
    	AddCircleCommand addCircleCommand = new AddCircleCommand(interator, xP1, xP2);
    	addCircleCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    
    public void executeModifyArcCommand(CommandInterator interator,ArcEntity xCircle, Point3f xP1,Point3f xP2, Point3f xP3 )
    {
    	// Modifies the given arc with three new points; the module's current solution is flagged.
    	ModifyArcCommand modifyArcCommand = new ModifyArcCommand(interator, xCircle, xP1, xP2, xP3);
    	modifyArcCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeAutoFixWarningCommand(Solution xSolution, AutoFixableWarning xWarning, boolean xToConfirm)
    {
        // xToConfirm is passed to the command; the module's current solution, not xSolution, is
        // marked modified.
        AutoFixWarningCommand icelibAutoFixWarningCommand = new AutoFixWarningCommand(xSolution, xWarning, xToConfirm);
        icelibAutoFixWarningCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeDeleteCommand(Solution xSolution)
    {
        // Remove the selected item
        DeleteCommand deleteCommand = new DeleteCommand(xSolution);
        // Exceptions from the delete run are caught, written to standard output and logged with
        // their stack trace, so the caller never sees them.
        try
        {
            deleteCommand.scheduleExecuteAndWait(iceConsole);
        }
        catch(Exception ex)
        {
            System.out.println("Automatically Generated Exception Log(CommandModule.java,485)[" + ex.getClass() + "]: " + ex.getMessage());
            logger.error("Error while executing DeleteCommnd: " + ex.getMessage(), ex);
        }
        // Runs after both success and a caught exception, so a failed delete still leaves the
        // solution flagged as modified.
        xSolution.setIceFileModified(true);
    }

    public void executeUndoCommand(Solution xSolution)
    {
        // Undo and redo each mark the solution modified, since stepping through history changes
        // the model.
        UndoCommand undoCommand = new UndoCommand(xSolution);
        undoCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeRedoCommand(Solution xSolution)
    {
        RedoCommand redoCommand = new RedoCommand(xSolution);
        redoCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public void executeSwitchSidesCommand(CommandInterator interator,ILine xPvl)
    {
        // Flips the sides of the given line through the interator; the module's solution is
        // flagged.
        SwitchSidesCommand switchSidesCommand = new SwitchSidesCommand(interator, xPvl);
        switchSidesCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeNewCommand(CommandInterator interator)
    {
        // Same as the two-argument form with no parent component.
        executeNewCommand(interator, null);
    }
    

    public void executeNewCommand(CommandInterator interator, Component xParent)
    {
        NewCommand newCommand = new NewCommand(interator);
        // Set before the command runs so code reading this static during the run sees that a new
        // file is being opened; executeOpenCommand and scheduleOpenCommand set it back to false.
        Solution.OPENING_NEW_FILE = true;
        newCommand.scheduleExecuteAndWait(iceConsole);

        // Attribute pasting is disabled once the new document exists.
        IceBoxMainPanel.pasteAttributesPossible = false;
        
        // Saved unit and precision properties are applied after NewCommand; parseInt throws
        // NumberFormatException if a stored value is not an integer, which stops the method before
        // the template step.
        if(IceBoxProperties.checkValueNotNull("unitIndex"))
        {
        	int unitIndex = Integer.parseInt(IceBoxProperties.getPropertyValue("unitIndex"));
        	MeasurementUtility.setUnitIndex(unitIndex);
        }
        
        if(IceBoxProperties.checkValueNotNull("unitPrecision"))
        {
        	int unitPrecision = Integer.parseInt(IceBoxProperties.getPropertyValue("unitPrecision"));
        	MeasurementUtility.setCurrentPrecisionSetting(unitPrecision);
        }
        
        // The template is loaded last; runOpenCommand saves and restores the unit settings around
        // the open, so the values applied just above survive a template that carries other units.
        if(IceBoxApp.TEMPLATE_LOAD_ON_NEW)
        {        
            loadTemplateFile(interator, xParent);
        } 
    }

    private void loadTemplateFile(CommandInterator interator, Component xParent)
    {
        // Looks first for the template in the user registration directory, then falls back to the
        // secondary path; if neither file exists the method does nothing.
        File templateFile = new File(FileUtilities.getUserRegistrationDirectory()+FileNameConstants.TEMPLATE_FILE);
        if(!templateFile.exists())
        {
            templateFile = new File(FileNameConstants.SECONDARY_TEMPLATE_FILE);
        }
        
        // After loading, the creator name, if configured, is written to the module's solution, the
        // template file's lock is released, and OpenCommand's static state is reset.
        if(templateFile.exists())
        {
            //load the template
            runOpenCommand(interator, xParent, false, true, templateFile,false, true);
            
            // set creator name
            String creatorName = IceBoxConfiguration.getName();
            if (creatorName != null)
            {
            	solution.setSolutionCreator(creatorName);
            }
            
            IceFileLockManager.getInstance().unlock(templateFile);
            OpenCommand.reset();
        }
    }

    /**
     * Wraps OpenCommand so that opening a file cannot change the user's measurement settings:
     * index and precision are saved first and restored after the command returns.
     */
    private void runOpenCommand(CommandInterator interator, Component xParent, boolean xReadOnly, boolean xShouldRunNew, File xFileToOpen, boolean xSuppression, boolean xMakeTemplate)
    {
        // Save measurement unit index and precision setting, since opening the file may change them
        int oldUnitIndex = MeasurementUtility.getUnitIndex();
        int oldPrecision = MeasurementUtility.getCurrentPrecisionSetting();
        
        OpenCommand openCommand = new OpenCommand(interator
                , xParent
                , xFileToOpen
                , false
                , null
                , xReadOnly
                , xShouldRunNew
                , false
                , xSuppression);
        
        // The template flag is set only on this command instance and cleared after the run.
        openCommand.setTemplateLoad(xMakeTemplate);
        
        openCommand.scheduleExecuteAndWait(iceConsole);
        
        openCommand.setTemplateLoad(false);
        
        MeasurementUtility.setUnitIndex(oldUnitIndex);
        MeasurementUtility.setCurrentPrecisionSetting(oldPrecision);
        // The main panel refreshes its measurement display only when one exists.
        if (IceBoxApp.getMainPanel()!=null){
        	IceBoxApp.getMainPanel().resetMeasurementUnit();
        }
    }

    public void executeAddILineCommand(Solution xSolution, ILine xPvl)
    {
        // Adds the line to xSolution and marks xSolution modified.
        AddILineCommand addILineCommand = new AddILineCommand(xSolution, xPvl);
        addILineCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

    public boolean executeOpenCommand(CommandInterator interator, File xFileToOpen,boolean xReadOnly,boolean xShouldRunNew)
    {

        // Marks the open as an existing-file open before the command starts; the command's result
        // is returned to the caller.
        Solution.OPENING_NEW_FILE = false;
        
        OpenCommand openCommand = new OpenCommand(interator, null, xFileToOpen,false,null,xReadOnly, xShouldRunNew);
        return openCommand.scheduleExecuteAndWait(iceConsole);
    }

    public void scheduleOpenCommand(CommandInterator interator, Component xParent, File xFileToOpen)
    {
    	Solution.OPENING_NEW_FILE = false;
        // Scheduled without waiting, so the method returns before the file has opened; the three
        // trailing flags are all true here.
        OpenCommand openCommand = new OpenCommand(interator, xParent, xFileToOpen, false, null, true, true, true);
        openCommand.scheduleExecute(iceConsole);
    }

    public void scheduleOpenBackCommand(CommandInterator interator, Component xParent, File xFileToOpen, String xTmpDirectory)
    {
        // Opens from a temporary directory with the second flag true; it does not change
        // OPENING_NEW_FILE.
        OpenCommand openCommand = new OpenCommand(interator, xParent, xFileToOpen, true, xTmpDirectory, true, true, false);
        openCommand.scheduleExecute(iceConsole);
    }

    public void executeCommandAndWait(Command xCmd, IceConsole xConsole)
    {
        // Uses the console given by the caller rather than the module's own.
        xCmd.scheduleExecuteAndWait(xConsole);
    }

    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG, boolean xSaveAs, boolean xAutoSave)
    {
        // The save overloads form a chain filling defaults: this one adds a null description.
        return executeSaveCommand(interator, xParent,xFileToSaveTo,xAutodetectSVG,xSaveAs, xAutoSave, null);
    }
    
    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG, boolean xSaveAs, boolean xAutoSave, String xDescription )
    {
    	// Defaults show-success to true and flush to true; note that the eight-argument overload
    	// instead passes flush as false, so the two paths differ in flushing.
    	return executeSaveCommand(interator, xParent, xFileToSaveTo, xAutodetectSVG, xSaveAs, xAutoSave, xDescription, true, true); 
    }

    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG, boolean xSaveAs, boolean xAutoSave, String xDescription, boolean xShowSuccess )
    {
    	// Fills suppress with false and passes the given flush, so a call through the
    	// seven-argument form ends up with showSuccess true, flush true and suppress false.
    	return executeSaveCommand(interator, xParent, xFileToSaveTo, xAutodetectSVG, xSaveAs, xAutoSave, xDescription, xShowSuccess, false); 
    }
    
    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG, boolean xSaveAs, boolean xAutoSave, String xDescription, boolean xShowSuccess, boolean xFlush)
    {
    	return executeSaveCommand(interator, xParent, xFileToSaveTo, xAutodetectSVG, xSaveAs, xAutoSave, xDescription, xShowSuccess, xFlush, false); 
    }
    
    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG, boolean xSaveAs, boolean xAutoSave, String xDescription, boolean xShowSuccess, boolean xFlush, boolean xSuppress)
    {
    	// The flush flag is handed to the profile broker's autosave flag before the save runs.
    	ProfileBroker.getProfileBroker().setAutosaveFlag(xFlush);
    	boolean saved = new SaveCommand(interator, xParent, xFileToSaveTo, xAutodetectSVG, xSaveAs, xAutoSave, xDescription, xShowSuccess, true, xSuppress).scheduleExecuteAndWait(iceConsole);
    	
        // The module's modified flag becomes the inverse of the save result: a successful save
        // clears it, a failed save sets it.
        solution.setIceFileModified(!saved);
        
        
        return saved;    		
    	
    }
    
    public boolean executeProfileReportCommand(Solution solution, boolean m_confirmMessage)
    {
        // The solution parameter shadows the field, so the report runs on the passed solution; the
        // command's result is returned.
        return new ProfileReportCommand(solution, m_confirmMessage).scheduleExecuteAndWait(iceConsole);

    }
    public void executeExportCustomLibrariesCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xSVG, boolean xImage, boolean xParameter
            , String xTargetName, boolean xSVGText )
    {
        ExportCustomLibrariesCommand exportCommand = new ExportCustomLibrariesCommand(interator);
        exportCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeProductPaletteSkeletonCommand(CommandInterator xInterator, Component xParent)
    {
        // Exports the product palette skeleton with the given parent; the legacy variant below
        // uses a separate command class.
        ExportSkeletonCommand exportCommand = new ExportSkeletonCommand(xInterator, xParent);
        exportCommand.scheduleExecuteAndWait(iceConsole);

    }
    
    public void executeLegacyProductPaletteSkeletonCommand(CommandInterator xInterator, Component xParent)
    {
        ExportLegacySkeletonCommand exportCommand = new ExportLegacySkeletonCommand(xInterator, xParent);
        exportCommand.scheduleExecuteAndWait(iceConsole);

    }
    
    public boolean executeImportCustomLibrariesCommand(CommandInterator interator,Component xParent, File xFileToOpen)
    {
        ImportCustomLibrariesCommand importCommand = new ImportCustomLibrariesCommand(interator,xParent,xFileToOpen);
        // Returns the import command's result to the caller.
        return importCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeSaveTemplateCommand(CommandInterator interator,Component xParent, boolean xAutodetectSVG, boolean xSaveAs, String xDescription)
    {
        //derive the template file name from the user's userRegistrationDirectory, plus TEMPLATE_FILE from FileNameConstants.
        File templateDir = new File(FileUtilities.getUserRegistrationDirectory()+"template/");
        // mkdir creates only the last directory level, and its result is not checked.
        if(!templateDir.exists())
        {
            templateDir.mkdir();
        }
        // Same path that loadTemplateFile tries first, so a template saved here is picked up by
        // the next new document.
        File templateFile = new File(FileUtilities.getUserRegistrationDirectory()+FileNameConstants.TEMPLATE_FILE);
        
        new SaveCommand(interator, xParent, templateFile, false, xAutodetectSVG, xSaveAs, xDescription, false, false).scheduleExecuteAndWait(iceConsole);
    }
    
    public boolean executeSaveCommand(CommandInterator interator,Component xParent, File xFileToSaveTo, boolean xAutodetectSVG)
    {
        // Defaults save-as and autosave to true, then follows the chain: null description, show
        // success, flush and no suppression.
        return executeSaveCommand(interator, xParent,xFileToSaveTo,xAutodetectSVG,true,true);
    }
    
    public void executeSelectClusterEntittiesCommand(CommandInterator interator)
    {             
        // Selects the entities of the cluster elevation through the interator and marks the
        // module's solution modified.
        SelectClusterElevationEntities selectClusterEntittiesCommand 
                        = new SelectClusterElevationEntities(interator);
        selectClusterEntittiesCommand.scheduleExecuteAndWait(iceConsole); 
        solution.setIceFileModified(true);
    }
    
/**
 * Executes a command dedicated to opening custom item properties
 * @param xParent The parent frame
 * @param everywhere If the properties should be applied to all instances
 * or just to the one selected
 */
    public void executeEditPropertiesCommand(CommandInterator interator,Window xParent, boolean everywhere)
    {
        // The module's solution is marked modified after the dialog-driven command returns, even
        // if nothing was changed.
        PropertiesCommand pEditProp = new PropertiesCommand(interator, xParent, everywhere);
        pEditProp.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    
    public void executeChangeOptionsCommand(CommandInterator interator, Window xParent)
    {
        // Opens the options dialog under the given window and flags the module's solution
        // afterwards.
        ChangeOptionsCommand changeOptions = new ChangeOptionsCommand(interator, xParent);
        changeOptions.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeToggleCustomMarkerCommand(CommandInterator interator,CustomizableEntity item, boolean target)
    {
        // Runs on the interator's solution rather than the module's, and sets no modified flag.
        ToggleCustomMarkersCommand toggleCustomMarkers = new ToggleCustomMarkersCommand(interator.getSolution(), target,item);
        toggleCustomMarkers.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeCustomImageCommand(CommandInterator interator, Window xParent)
    {
        // Adding and removing a custom image use separate commands, and both flag the module's
        // solution.
        CustomImageCommand customImageCommand = new CustomImageCommand(interator, xParent);
        customImageCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeRemoveCustomImageCommand(CommandInterator interator, Window xParent)
    {
        RemoveCustomImageCommand removeCustomImageCommand = new RemoveCustomImageCommand(interator, xParent);
        removeCustomImageCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeFinishEditorCommand(CommandInterator interator, Window xParent)
    {
        // Completes the editor session under the given window and flags the module's solution.
        FinishEditorCommand finishEditorCommand = new FinishEditorCommand(interator, xParent);
        finishEditorCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeAddCatalogItemCommand(CommandInterator interator,NonVisibleEntity xItem, boolean xQuiet)
    {
        // xQuiet is passed to the command; the module's solution is flagged.
        AddCatalogItemCommand addCatalogItemCommand = new AddCatalogItemCommand(interator, xItem, xQuiet);
        addCatalogItemCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeRemoveNonVisibleItemCommand(CommandInterator interator,NonVisibleItem xItem, boolean xQuiet)
    {
        // Built from the item alone; the module's current solution is flagged afterwards.
        RemoveNonVisibleItemCommand removeCatalogItemCommand = new RemoveNonVisibleItemCommand(xItem);
        removeCatalogItemCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeNonVisibleItemQuantityCommand(CommandInterator interator,NonVisibleItem xItem, int xQuantity, boolean xQuiet)
    {
        // The new quantity goes to the command as is; the module's solution is flagged.
        NonVisibleItemQuantityCommand quantityCommand = new NonVisibleItemQuantityCommand(xItem,xQuantity);
        quantityCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }
    
    public void executeAddCustomItemCommand(CommandInterator interator,boolean xPP)
    {
        // xPP is passed through to the command unchanged.
        AddCustomItemCommand addCustomItemCommand = new AddCustomItemCommand(interator, xPP);
        addCustomItemCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeSearchCommand(Solution xSolution,IceBoxMainPanel xPanel)
    {
        // Search runs on the given solution and flags it modified afterwards.
        SearchCommand searchCommand = new SearchCommand(xSolution, xPanel);
        searchCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }
    
      public void executeSearchAttributeCommand(Solution xSolution,Component xParent)
    {
        // The attribute search has its own command and parent component, and also flags the
        // solution.
        SearchAttributeCommand searchCommand = new SearchAttributeCommand(xSolution, xParent);
        searchCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }
    
    public void executeAddNonVisibleListCommand(Solution xSolution, TypeableEntity xEntity)
    {
        // Adds the entity to the solution's non-visible list and flags that solution.
        AddNonVisibleListCommand addNonVisibleCommand = new AddNonVisibleListCommand(xSolution,xEntity);
        addNonVisibleCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);
    }

	public void executeOffsetCommand(Solution xSolution, Point3f xPoint, float xOffsetDistance)
	{
		// The float offset widens to double and multi-offset defaults to true.
		executeOffsetCommand(xSolution, xPoint, xOffsetDistance, true);
	}
	

	public void executeOffsetCommand(Solution xSolution, Point3f xPoint, double xOffsetDistance, boolean xMulti)
	{
		// Offsets at the given point by the distance, once or repeatedly depending on xMulti.
		OffsetCommand offsetCommand = new OffsetCommand(xSolution, xPoint, xOffsetDistance, xMulti);
		offsetCommand.scheduleExecuteAndWait(iceConsole);
        xSolution.setIceFileModified(true);		
	}

	public void executeShowInformationCommand(CommandInterator interator, JFrame xParent)
	{	    
	    // No modified flag is set for this informational command.
	    ShowInformationCommand someInfoCommand = new ShowInformationCommand(interator, xParent);
	    
	    someInfoCommand.scheduleExecuteAndWait(iceConsole);
	}

	public void executeCenterLineInstaWall(AppView xView)
	{
        // Both insta-wall variants take only the view and leave the modified flag alone.
        CenterLineInstaWall instaWall = new CenterLineInstaWall(xView);
        
        instaWall.scheduleExecuteAndWait(iceConsole);
	}
	public void executeMergeILineCommand(AppView xView)
	{
        // Merge variant that takes only the view.
        MergeILineCommand mergeCommand = new MergeILineCommand(xView);
        
        mergeCommand.scheduleExecuteAndWait(iceConsole);
	}

    public void executeMergeILineCommand(AppView xView, Vector<ILineInterface> pvlsToMerge,Vector<ILineInterface> linesToKeep)
    {
        // Uses the V2 command with explicit lists of lines to merge and lines to keep.
        MergeILineCommandV2 mergeCommand = new MergeILineCommandV2(xView,pvlsToMerge, linesToKeep);
        
        mergeCommand.scheduleExecuteAndWait(iceConsole);
    }
	
	public void executeInstaWall(AppView xView)
	{	    
        // Standard insta-wall, taking only the view.
        InstaWall instaWall = new InstaWall(xView);
        
        instaWall.scheduleExecuteAndWait(iceConsole);
	}
	public void executeInstaBlockCommand(ICadIceDocumentListener listener)
	{
        // The blocker is built from the listener, and the command is scheduled without waiting.
        InstaBlockCommand instaBlockCommand = new InstaBlockCommand(listener.getCommandIteractor(), new CADInstaBlocker(listener), listener.getMainWindow(), true);
        instaBlockCommand.scheduleExecute(iceConsole);
	}
	
	public void executeInstablockDxfCommand(IceBoxMainPanel xPanel)
	{
        // The DXF blocker is built on the panel's solution and also scheduled without waiting.
        InstaBlockCommand instaBlockCommand = new InstaBlockCommand(xPanel.getCommandIteractor(), new DXFInstaBlocker(xPanel.getSolution()), xPanel, true);
        instaBlockCommand.scheduleExecute(iceConsole);
	}
	
	public void executeImportCAPOptionsCommand(JFrame xParent,CommandInterator interator, File xFileToOpen)
	{
        // Imports options from the file under the given frame; the trailing flag is always true
        // here.
        ImportCAPOptionsCommand importCommand = new ImportCAPOptionsCommand(xParent,interator, xFileToOpen,true);
        importCommand.scheduleExecuteAndWait(iceConsole);
	}	
	
    public void executeReconfigureSIFCommand(CommandInterator interator, File sifFile, File configFile)
    {
        // Reconfigures the SIF file using the configuration file.
        ReconfigSIFCommand reconfigCommand = new ReconfigSIFCommand(interator, sifFile, configFile);
        reconfigCommand.scheduleExecuteAndWait(iceConsole);
    }
    
	public void executeAddMultipleElevationsCommand(AppView xView, boolean xSelectedOnly, boolean xRunInForeground )
	{
        AddMultipleElevationsCommand command = new AddMultipleElevationsCommand(xView, xSelectedOnly);
        
        // The caller chooses between waiting for the elevations and letting them be built while
        // the method returns.
        if(xRunInForeground)
        {
            command.scheduleExecuteAndWait(iceConsole);
        }
        else
        {
            command.scheduleExecute(iceConsole);
        }
	}
	
	  
	public void executeDrawCablePathCommand(AppView pView,Cable pCable)
	{
        // Draws the path for the given cable in the view.
        DrawCablePathCommand command = new DrawCablePathCommand(pView, pCable);
        command.scheduleExecuteAndWait(iceConsole);
	}
	
	
	public void executeAddElectricalScheduleCommand(AppView pView, ElectricalPanel xElecPanel)
	{
	    // Adds a schedule for the electrical panel in the view.
	    AddElectricalScheduleCommand command = new AddElectricalScheduleCommand(pView, xElecPanel);
        command.scheduleExecuteAndWait(iceConsole);
	}

       
	public void executeAddMultipleNonRedundantElevationsCommand(AppView view, Report report, Class<?> pElevationTryingToAdd, boolean selectedOnly, boolean xRunInForeground)
	{				
		// xRunInForeground goes only to the command's constructor; this method always schedules
		// with waiting.
		final AddMultipleNonRedundantElevations pRedundantElevationsCommand 
            = new AddMultipleNonRedundantElevations(
                view, report, pElevationTryingToAdd, selectedOnly, xRunInForeground);
		
		pRedundantElevationsCommand.scheduleExecuteAndWait(iceConsole); 
	}
	
	  public void executeAddMultipleIntersectionDetailsCommand(AppView view, boolean selectedOnly)
	    {             
	        // Adds intersection details for the whole view or only the selection.
	        AddMultipleIntersectionDetailsCommand addIntersectionsCommand 
	                        = new AddMultipleIntersectionDetailsCommand(view, selectedOnly);
	        
	        addIntersectionsCommand.scheduleExecuteAndWait(iceConsole); 
	    }
	    
	    public void executeConsolidateElevationsCommand(AppView view, Report report, Class<?> target, boolean selectedOnly)
	    {               
	        // Consolidates elevations of the target class and records results in the report.
	        ConsolidateElevationsCommand consolidateCommand 
	            = new ConsolidateElevationsCommand(view, report, target, selectedOnly);
	        
	        consolidateCommand.scheduleExecuteAndWait(iceConsole);        
	    }
	
	    public void executeRecreateIntersectionDetailsCommand(AppView view, boolean redraw, Collection<PlanDetailEntity> detailCollection)
	    {             
	        // Rebuilds the given plan details, redrawing if asked.
	        RecreateIntersectionDetailsCommand recreateIntersectionsCommand 
	                        = new RecreateIntersectionDetailsCommand(view, redraw, detailCollection);
	        
	        recreateIntersectionsCommand.scheduleExecuteAndWait(iceConsole); 
	        
	    }
	    
	    public void executeRecreateMultipleNonRedundantElevationsCommand(AppView view,Collection<ElevationGrouper.ElevationGroup> redundantList)
	    {               
	        // Rebuilds the elevations in each given redundant group.
	        RecreateMultipleNonRedundantElevations pRedundantElevationsCommand 
	                        = new RecreateMultipleNonRedundantElevations(view, redundantList);
	        
	        pRedundantElevationsCommand.scheduleExecuteAndWait(iceConsole); 
	    }
	
	
    public void executeRedrawSpareLayers(Solution xSolution,Ice2DRootNode root, int xLayerNumber, Component xCallingPanel)
    {        
        // Redraws the numbered spare layer under the root node for the calling panel.
        RedrawSpareLayersCommand redrawCommand = new RedrawSpareLayersCommand(xSolution,root, xLayerNumber, xCallingPanel);
        redrawCommand.scheduleExecuteAndWait(iceConsole);
    }
	/*--------------------------------------------------------COMMANDS------------------------------------------------------*/
	
    public void executeManualWireCommand(CommandInterator interator,List<Point3f> points)
    {
        // Passes the point list to the wire command; no modified flag is set.
        ManualWireCommand wireCommand = new ManualWireCommand(interator, points);
        wireCommand.scheduleExecuteAndWait(iceConsole);
        
    }
    public void executeConnectFatIntersectionEndPoints(CommandInterator interator,Vector<Fat3DIntersectionEndPoint> preSelection, Solution xParent)
    {
        // Connects the preselected end points within the given solution.
        final FatIntersectionCreationCommand iCmd = new FatIntersectionCreationCommand(interator, preSelection, xParent);
        iCmd.scheduleExecuteAndWait(iceConsole);
    }

    public boolean executeMergeFileCommand(CommandInterator interator,Component xParent, File xFileToOpen, Point3f repositionDirection, Point3f repositionAmount,  ICEFileOpenState xICEFileOpenState)
    {
        // Returns whether the merge succeeded; the reposition direction and amount are passed
        // through unchanged.
        MergeFileCommand mergeFileCommand = new MergeFileCommand(interator, xParent, xFileToOpen, repositionDirection, repositionAmount,  xICEFileOpenState); 
        return mergeFileCommand.scheduleExecuteAndWait(iceConsole);
    }

    /**
     * Notify listeners of entity modification
     */
    public void executeModifyEntityCommand(Solution solution)
    {
        // Runs on the module's current solution held in this.solution.
        ModifyEntityCommand command = new ModifyEntityCommand(this.solution);
        command.scheduleExecuteAndWait(iceConsole);
    }   
	
   
	public void executeAddPlanDetailCommand(AppView view)
	{
        // Two ways to add a plan detail: from the view, or at an exact location with an angle and
        // constructor.
        AddPlanDetailCommand command = new AddPlanDetailCommand(view);
        command.scheduleExecuteAndWait(iceConsole);
	}

    public void executeAddPlanDetailCommand(CommandInterator interator,Point3f pPlanDetailLocation, float xAngle, PlanDetailConstructor xConstructor)
    {
        AddPlanDetailCommand command = new AddPlanDetailCommand(interator, pPlanDetailLocation, xAngle, xConstructor);
        command.scheduleExecuteAndWait(iceConsole);
    }	   
	
	public void executeAddElevationCommand(CommandInterator interator,int pReasonCode, Point3f pLocation)
	{
        AddElevationCommand elevaionCommand = new AddElevationCommand(interator, pReasonCode,pLocation);
        // Scheduled without waiting, unlike the view-based overload below, which waits.
        elevaionCommand.scheduleExecute(iceConsole);
	}
	
	public void executeAddElevationCommand(AppView xView)
	{
	    AddElevationCommand elevaionCommand = new AddElevationCommand(xView);
	    elevaionCommand.scheduleExecuteAndWait(iceConsole);
	}

    public void executeAddCustomElevationCommand(AppView xView
                    , Class<? extends CustomElevationEntity> xElevationClassToAdd
                    , Class<?> xDetailClassToAdd
                    , boolean xclearSelection)
    {
        // Both the elevation class and the detail class are passed to the command, along with
        // whether to clear the selection.
        AddCustomElevationCommand elevaionCommand = new AddCustomElevationCommand(xView
                                    , xElevationClassToAdd, xDetailClassToAdd, xclearSelection);
        elevaionCommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeAutoDimensionCommand(Solution solution)
    {
        // Defaults to a null entity collection with both horizontal and vertical dimensions.
        executeAutoDimensionCommand(solution, null, true, true);
    }
    
	public void executeAutoDimensionCommand(Solution solution, Collection<AutoDimensionable> entities,
	                                        boolean horizontal, boolean vertical)
	{
	    
	    AutoDimensionCommand command = new AutoDimensionCommand(solution, true, entities, horizontal, vertical);
	    // The solution is flagged before the command is scheduled, so it stays flagged even if the
	    // command adds nothing.
	    solution.setIceFileModified(true);
	    command.scheduleExecuteAndWait(iceConsole); 
	}

    public void executeNewEditCadPropertiesCommand(ICadIceDocumentListener xListener, Solution solution, boolean xIsRotate)
    {
        // Edits the CAD properties and flags the given solution after the command.
        NewIceCadPropertiesCommand command = new NewIceCadPropertiesCommand(xListener, solution,  xIsRotate);
        command.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }     
    public void executeNewInstaADT(ICadIceDocumentListener listener)
    {
        // Runs on the listener's own solution with the trailing flag true.
        NewIceInstaADTCommand command = new NewIceInstaADTCommand(listener, listener.getSolution(), true);
        command.scheduleExecuteAndWait(iceConsole);
    }  
	
    public void executeNewIceCadEventCommand(ICadIceDocumentListener xListener, Solution solution, boolean xIsRotate)
    {
        // Passes the rotate flag through; no modified flag is set.
        NewIceCadEventCommand command = new NewIceCadEventCommand(xListener, solution,  xIsRotate);
        command.scheduleExecuteAndWait(iceConsole);
    } 
    
    public void executeNewIceCadAddILine(ICadIceDocumentListener xListener, Solution solution, boolean xIsRotate)
    {
    	NewIceCadAddILineCommand command = new NewIceCadAddILineCommand(xListener, solution,  xIsRotate);
    	// The modified flag is set before scheduling, and the command is told not to start a new
    	// turn.
    	solution.setIceFileModified(true);
    	command.setNeedStartNewTurn(false);

    	command.scheduleExecuteAndWait(iceConsole);
    } 
    
    public void executeNewIceCadSaveCommand(ICadIceDocumentListener xListener, Solution solution, String xPath)
    {
    	NewIceCadSaveCommand command = new NewIceCadSaveCommand(xListener, solution,  xPath);
    	// Scheduled without waiting, so the save may still be pending when the method returns.
    	command.scheduleExecute(iceConsole);
    }
    
    /**
     * Command to add the custom entity associated with the provided key to the specified library.
     * @param libraryToAddTo
     * @param keyOfNewCustomEntity 
     */
    public void executeAddCustomEntityCommand(final CustomLibrary libraryToAddTo, final String keyOfNewCustomEntity)
    {
        // Creation is wrapped in an event on the ICE event queue; the command is built and run
        // only when that task runs, so this method returns before the entity exists.
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add Custom Entity")
        {
            @Override
            public void executeTask()
            {
                AddCustomEntityCommand command = new AddCustomEntityCommand(libraryToAddTo
                        , keyOfNewCustomEntity);
                command.scheduleExecuteAndWait(iceConsole); 
            }   
        });          
    }
    
    public void executeAddCustomEntityByCloneCommand(final CustomLibrary customLibrary, final CustomEntity entityToClone, final String keyOfNewCustomEntity)
    {
    	// As with the add above, the work runs later on the ICE event queue, which is why the
    	// parameters are final: the anonymous classes capture them.
    	ICEEventQueue.scheduleEvent(new IceQueueExecutable("Add Custom Entity by Cloning")
    	{
    		@Override
    		public void executeTask()
    		{
    		    // The command is bound to the module's solution as read when the queued task runs,
    		    // not when this method was called.
    		    Command command = new Command(CommandModule.this.solution, true)
    		    {
					@Override
					protected boolean doAction() throws CommandException
					{
				        // A null clone makes doAction return false without touching the library or
				        // solution.
				        CustomEntity customEntity = customLibrary.cloneCustomEntity(entityToClone, keyOfNewCustomEntity);
				        if(customEntity != null)
				        {
				            // On success the library is marked modified through its aspect, then
				            // the solution is solved and its model events fired, in that order, so
				            // listeners see the solved state.
				            customLibrary.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				            getSolution().solve();
                            getSolution().fireModelEvents();
                            return true;
				        }
                        return false;
					}
		    	};
    		    command.scheduleExecuteAndWait(iceConsole);
    		}   
    	});          
    }
        
    public void executeRemoveCustomEntityCommand(CustomEntity xEntity)
    {
        // Removal and update each run their own command on the entity; no modified flag is set
        // here.
        RemoveCustomEntityCommand command = new RemoveCustomEntityCommand(xEntity);
        command.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeUpdateCustomEntityCommand(CustomEntity xEntity, String xOldName)
    {
        UpdateCustomEntityCommand command = new UpdateCustomEntityCommand(xEntity, xOldName);
        command.scheduleExecuteAndWait(iceConsole);
    }
    public Solution getSolution()
    {
        return solution;
    }

    /**
     * Changes only the module's field; unlike getInstance(Solution) it leaves the shared select,
     * pick and touch commands bound to their old solution.
     */
    public void setSolution(Solution solution)
    {
        this.solution = solution;
    }

    /**
     * Null when the console is disabled and none was created earlier.
     */
    public static IceConsole getIceConsole()
    {
        return iceConsole;
    }
    
    public static SelectCommand getConsoleSelectCommand()
    {
        // The done flag is cleared before the shared command is handed out, so a caller never
        // receives it already marked done from an earlier run.
        consoleSelectCommand.setCommandDone(false);
        return consoleSelectCommand;
    }
    
    public static SelectCommand getNormalSelectCommand()
    {        
        //select command can get set to done for errors in more than one place
        normalSelectCommand.setCommandDone(false);

        return normalSelectCommand;
    }

    /**
     * Copy-on-write, so the fire methods iterate over a snapshot, and listeners may add or remove
     * themselves during notification without disturbing the loop.
     */
    private CopyOnWriteArrayList<CommandModuleStateListener> commandModuleStateListeners = new CopyOnWriteArrayList<CommandModuleStateListener>();
    
    public void addComandModuleStateListener(CommandModuleStateListener xCommandModuleStateListener)
    {
        // Duplicates, judged by equals, are ignored, so a listener is notified at most once per
        // event.
        if(!commandModuleStateListeners.contains(xCommandModuleStateListener))
        {
            commandModuleStateListeners.add(xCommandModuleStateListener);
        }     
    }

    public void removeCommandModuleStateListener(CommandModuleStateListener xCommandModuleStateListener)
    {
        commandModuleStateListeners.remove(xCommandModuleStateListener);
    }

    /**
     * The event is always built, but listeners are called only when the command calls solve;
     * otherwise nothing is delivered.
     */
    public void fireCommandModuleStateEvents(int xCommandModuleState, Command xCommand)
    {
        CommandModuleStateEvent commandModuleStateEvent = new CommandModuleStateEvent(this, xCommandModuleState, xCommand);
        if(xCommand.doesCommandCallSolve())
        {
            for (CommandModuleStateListener currentListener : commandModuleStateListeners)
            {
                currentListener.commandModuleStateChanged(commandModuleStateEvent);
            }
        }
    }
    
    /**
     * Same gating as above, with the ICE-file-modified state carried in the event.
     */
    public void fireCommandModuleStateEvents(int xCommandModuleState, Command xCommand, boolean xCurrentICEFileModified)
    {
        CommandModuleStateEvent commandModuleStateEvent = new CommandModuleStateEvent(this, xCommandModuleState, xCommand, xCurrentICEFileModified);
        if(xCommand.doesCommandCallSolve())
        {
            for (CommandModuleStateListener currentListener : commandModuleStateListeners)
            {
                currentListener.commandModuleStateChanged(commandModuleStateEvent);
            }
        }
    }    

    public void executeMergeTilesCommand(Solution solution)
    {
        // Merging and unmerging furniture tiles each flag the solution afterwards.
        MergeFurnitureTilesCommand mergeFurnitureTilesCommand = new MergeFurnitureTilesCommand(solution);
        mergeFurnitureTilesCommand.scheduleExecuteAndWait(iceConsole);  
        solution.setIceFileModified(true);
    }
    
    public void executeUnmergeFurnitureTilesCommand(Solution solution)
    {
        UnmergeFurnitureTilesCommand unmergeFurnitureTilesCommand = new UnmergeFurnitureTilesCommand(solution);
        unmergeFurnitureTilesCommand.scheduleExecuteAndWait(iceConsole);
        solution.setIceFileModified(true);
    }

    public void executeAttributeExplorerApplyCommand(Solution solution, Collection<String> attributeNames
                                    , Collection<String> attributeValues
                                    , Collection<PossibleValue> possibleValues
                                    , PossibleValue lProcessed
                                    , InheritanceTypes.INHERITANCE inheritance
                                    , Collection<Byte> exclusions 
                                    , Collection<EntityObject> targetEntities
                                    , String description)
    {        
        // All attribute names, values, possible values, inheritance, exclusions and target
        // entities go to the command unchanged.
        AttributeExplorerApplyCommand lApplyCommand 
                    = new AttributeExplorerApplyCommand(solution, attributeNames, attributeValues
                        , possibleValues, lProcessed, inheritance, exclusions, targetEntities, description);
                    lApplyCommand.scheduleExecuteAndWait(iceConsole);
    }

    public void executeAttributeExplorerApplyToOldAECommand(Solution solution, AttributeExplorer attributeExplorer)
    {        
        // Applies the explorer's state to the older attribute model on the given solution.
        AttributeExplorerApplyToOldAECommand lApplyToOldAECommand = new AttributeExplorerApplyToOldAECommand(solution,attributeExplorer);
        lApplyToOldAECommand.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeSplitTileHorizontalMultipleTimesCommand(Solution solution, int numberOfSplits)
    {
        SplitTileHorizontalCommand command = new SplitTileHorizontalCommand(solution);
        // The split count is set before scheduling; this variant alone also marks the solution
        // dirty for redraw after the run.
        command.setSplits(numberOfSplits);
        command.scheduleExecuteAndWait(iceConsole);
        
        solution.setIceFileModified(true);  
        solution.setDirtyForSolutionRedraw();
    }
    
    
    public void executeSplitTileHorizontalCommand(Solution solution)
    {

        // Single horizontal split with the command's default count.
        SplitTileHorizontalCommand command = new SplitTileHorizontalCommand(solution);  
        
        command.scheduleExecuteAndWait(iceConsole);
        
        solution.setIceFileModified(true);  
    }
    
    public void executeSplitTileVerticalCommand(Solution solution)
    {
        // Vertical split; like the horizontal ones it flags the solution.
        SplitTileVerticalCommand command = new SplitTileVerticalCommand(solution);
        
        command.scheduleExecuteAndWait(iceConsole);
        
        solution.setIceFileModified(true);
    }

    public void executeMoveInnerExtrusionCommand(Solution solution, BasicInnerExtrusionSet extrusionSet)
    {
        // Moves the inner extrusion set, with the second constructor argument true, and flags the
        // solution.
        MoveInnerExtrusionCommand command = new MoveInnerExtrusionCommand(solution, true, extrusionSet);
        
        command.scheduleExecuteAndWait(iceConsole);
        
        solution.setIceFileModified(true);        
    }    
            
    public void executeExportExportDXFCommand(Solution solution)
    {
        // DXF export sets no modified flag, since the solution is not edited here.
        ExportDXFCommand command = new ExportDXFCommand(solution);
        
        command.scheduleExecuteAndWait(iceConsole);
    }

    public void executePlotCommand(Solution solution, LayerControl layerControl)
    {
    	// Plots using the given layer control.
    	PlotCommand command = new PlotCommand(solution, layerControl);
    	
    	command.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeToggleFreestandingSnappedWorksurfacesCommand()
    {
    	// Toggles snapping on the module's current solution.
    	ToggleFreestandingSnappedWorksurfacesCommand command = new ToggleFreestandingSnappedWorksurfacesCommand(solution);
    	
    	command.scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeSetAttributeCommand(Solution solution, String xAttributeName, String xAttributeValue, boolean xAll)
    {
        // xAll is passed straight to the command along with the name and value.
        SetAttributeCommand command = new SetAttributeCommand(solution, xAttributeName, xAttributeValue, xAll );
        
        command.scheduleExecuteAndWait(iceConsole);
    }
    
	
    public void executeReferenceCopyAddCommand(CommandInterator interator, AppView view)
    {        
        // The reference-copy and explode commands take only the interator, apart from the view
        // passed to the add.
        new ReferenceCopyAddCommand(interator, view).scheduleExecuteAndWait(iceConsole);            
    }
    
    public void executeReferenceCopyCommand(CommandInterator interator)
    {        
        new ReferenceCopyCommand(interator).scheduleExecuteAndWait(iceConsole);            
    }
    
    public void executeExplodeEntityProxyCommand(CommandInterator interator)
    {        
        new ExplodeEntityProxyCommand(interator).scheduleExecuteAndWait(iceConsole);            
    }    
    
    public void executeExplodeEntityProxyParentCommand(CommandInterator interator)
    {        
        new ExplodeEntityProxyParentCommand(interator).scheduleExecuteAndWait(iceConsole);            
    }

    public void executeAlikeSelection(Solution solution, KeyStroke xKeyStroke)
    {        
        // Selects entities alike according to the key stroke.
        new SelectAlikeCommand(solution, xKeyStroke).scheduleExecuteAndWait(iceConsole);            
    }
    
    public void executeShowEntityInAllViews(Solution solution, 
                                                TransformableEntity xCurrentEntity,
                                                AppView xCurrentView,
                                                Collection<IceViews.ICE_VIEW> xViewsToCheck)
    {
        // Checks the entity in each of the given views.
        new ShowEntityInAllViewsCommand(solution, xCurrentEntity, xCurrentView, xViewsToCheck).
                            scheduleExecuteAndWait(iceConsole);
    }
    
    public void executeShowEntityInAllViews(Solution solution, 
                                            TransformableEntity xCurrentEntity,
                                            AppView xCurrentView,
                                            IceViews.ICE_VIEW xViewToCheck)
    {
        // Wraps the single view in a one-element collection so both overloads share one command.
        Collection<IceViews.ICE_VIEW> views = new Vector<IceViews.ICE_VIEW>();
        
        views.add(xViewToCheck);
        
        new ShowEntityInAllViewsCommand(solution, xCurrentEntity, xCurrentView, views).
                            scheduleExecuteAndWait(iceConsole);
    }    
    
    public void executeTagSetterCommand(CommandInterator interator, JFrame frame)
    {
        // The dialog runs first; the command runs only when the user confirms with OK, and cancel
        // or close does nothing.
        if (TagSetterCommand.queryUser(interator, frame) == JOptionPane.OK_OPTION) 
        {
            new TagSetterCommand(interator.getSolution()).scheduleExecuteAndWait(iceConsole);
        }
    }
    
    public void executeCopyPanelStyleCommand(Solution xSolution)
    {
        // Copy and paste of panel style each run as commands on the given solution.
        new CopyPanelStyleCommand(xSolution).scheduleExecuteAndWait(iceConsole);
    }
    
    public void executePastePanelStyleCommand(Solution xSolution)
    {
        new PastePanelStyleCommand(xSolution).scheduleExecuteAndWait(iceConsole);
    }
    
    public static void setPanelStyle(PanelStyleInterface xPanelStyle)
    {
        // A null argument is ignored and leaves the stored style as it was.
        if(xPanelStyle != null)
        {            
            panelStyle = xPanelStyle;        
        }    
    }
    
    public static PanelStyleInterface getPanelStyle()
    {
        return panelStyle;
    }
    
    public void executeSpecifyToDesignCommand(CommandInterator interator)
    {
        // Runs the specify-to-design command through the interator.
        new SpecifyToDesignCommand(interator).scheduleExecuteAndWait(iceConsole);
    }

    public void executeMoveIntersectionCommand(Solution solution, AbstractIntersection intersection, AbstractWallSet sourceWallSet,
                                               AbstractIntersection destinationIntersection, Point3f refLoc)
    {
        // Moves the intersection from the source wall set to the destination at refLoc, then flags
        // the solution.
        MoveIntersectionCommand command = new MoveIntersectionCommand(solution, intersection, sourceWallSet, destinationIntersection,
                                                                      refLoc);
        command.scheduleExecuteAndWait(iceConsole);

        solution.setIceFileModified(true);
    }

    public void executeIceRender(ControlView3D lViewer, FinalRenderTest lRender)
    {
        // This group of commands runs on the module's current solution from getSolution() rather
        // than taking one as a parameter.
        new IceRenderCommand(getSolution(), lViewer, lRender).scheduleExecuteAndWait(iceConsole);
    }

    public void executeDXFExplode()
    {
        new DXFExplodeCommand(getSolution()).scheduleExecuteAndWait(iceConsole);
    }

    public void executeAddShapeCommand(ArrayList<Point3f> points, IShapeFactory factory, InteractiveIntentClient client)
    {
        new AddShapeCommand(getSolution(), points, factory, client).scheduleExecuteAndWait(iceConsole);
    }

    public void executeModifyFloorPathCommand(IceBoxMainPanel panel, BasicFloor floor)
    {
        // The floor and cable path commands take the main panel rather than a solution.
        new ModifyFloorPathCommand(panel, floor).scheduleExecuteAndWait(iceConsole);
    }

    public void executeShowFloorOriginCommand(IceBoxMainPanel panel, Ice2DLayerNode nodeUnderCursor)
    {
        // Shows the origin for the layer node under the cursor on the module's solution.
        new ShowFloorOriginCommand(getSolution(), nodeUnderCursor).scheduleExecuteAndWait(iceConsole);
    }

    public void executeModifyCablePathCommand(IceBoxMainPanel panel, Cable cable)
    {
        new ModifyCablePathCommand(panel, cable).scheduleExecuteAndWait(iceConsole);
    }

    public void executeEntityPlacerCommand(Solution solution, EntityPlacer placer, Vector<? extends TransformableEntity> entities)
    {
        // Places the given entities with the placer; the option placer below does the same for
        // options.
        new EntityPlacerCommand(solution, placer, entities).scheduleExecuteAndWait(iceConsole);
    }

    public void executeOptionPlacerCommand(Solution solution, EntityPlacer placer, Vector<OptionObject> options)
    {
        new OptionPlacerCommand(solution, placer, options).scheduleExecuteAndWait(iceConsole);
    }

    public void executeHandleWireToolCommand(Solution solution)
    {
        // Handles the wire tool on the given solution.
        new HandleWireToolCommand(solution).scheduleExecuteAndWait(iceConsole);
    }

    public void executeCADADTWallCommand(Solution solution, ArrayList<AecWall> arrayList)
    {
        // Converts the list of CAD walls on the given solution.
        new CADADTWallCommand(solution, arrayList).scheduleExecuteAndWait(iceConsole);
    }

    public void executeSwapCatalogPartCommand(Solution xSolution, Window parent, boolean useWildcards, BasicCatalogPart partToSwap,
                                              List<BasicCatalogPart> pickedReplacements)
    {
        // Swaps the part for the picked replacements, using wildcards if asked.
        new SwapCatalogPartCommand(xSolution, parent, useWildcards, partToSwap, pickedReplacements).
                            scheduleExecuteAndWait(iceConsole);
    }

    public boolean executeIceCadCommandRunner(IceCadIceApp app)
    {
        // Both IceCad runners return the command's result to the caller.
        return new IceCadCommandRunner(app).scheduleExecuteAndWait(iceConsole);
    }

    public boolean executeIceCadCopyCommand(IceCadIceApp app)
    {
        return new IceCadCopyCommand(app).scheduleExecuteAndWait(iceConsole);
    }

    public boolean executeResolveSolution(AppView appView)
    {
        // Resolves the solution held by the view through the solution overload.
        return executeResolveSolution(appView.getSolution());
    }
    
    public boolean executeResolveSolution(Solution s)
    {
        // Returns the result of the resolve command.
        return new ResolveSolutionCommand(s).scheduleExecuteAndWait(iceConsole);
    }
	
	public void executeAddPinCommand(CommandInterator interator, Point3f clickPoint)
	{
		// Adds a pin at the click point through the interator.
		new AddPinCommand(interator, clickPoint).scheduleExecuteAndWait(iceConsole);
	}
}
