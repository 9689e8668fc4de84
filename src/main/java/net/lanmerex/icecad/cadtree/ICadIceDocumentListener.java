/*
 * Keeps an ICE solution's data model and its AutoCAD document in step by turning document events
 * into work on the root node, the document controller and the command module. Those events are
 * commands, lisp calls, selection changes, object add/erase/modify events, saves and undos. While
 * a command runs, ids of added or modified entities collect in startEndResolvingMap and ids of
 * erased entities in erasedEntsResolvingMap; handleResolvingMap, handleErasedMap and handleUndo
 * drain these maps. endCommand tells an undo from other commands by comparing the count stored in
 * the undo block's xdata with undoCounter. Most handlers remove the document listener and the root
 * node's data-model listener before drawing, then add them back, so ICE redraws are not read back
 * as new CAD edits. Setup runs in order: the constructor calls setupNewDocument, then startUp
 * leads to handleThreadLockedInit, which builds menus and the toolbar and calls initializeNewLink.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.IDispatch;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;
import com.inzoom.win.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadMenuGroup;
import jcw.AutoCAD.AcadMenuGroups;
import jcw.AutoCAD.AcadObject;
import jcw.AutoCAD.AcadPopupMenu;
import jcw.AutoCAD.AcadPopupMenuItem;
import jcw.AutoCAD.AcadPopupMenus;
import jcw.AutoCAD.AcadSelectionSet;
import jcw.AutoCAD.AcadToolbar;
import jcw.AutoCAD.AcadToolbarItem;
import jcw.AutoCAD.AcadToolbars;
import jcw.AutoCAD.IAcadBlock;
import jcw.AutoCAD.IAcadEntity;
import jcw.AutoCAD.IAcadLayer;
import jcw.AutoCAD.IAcadLine;
import jcw.AutoCAD.IAcadModelSpace;
import jcw.AutoCAD.jcw.IAcadEntityJCW;
import jcw.AutoCAD.jcw.IAcadToolbarJCW;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icecad.ILineStyleUser;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.StyleSelector;
import net.lanmerex.icecad.lisp.LispFunction;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.AddElevationCommand;
import net.lanmerex.icelib.main.commandmodules.AddPlanDetailCommand;
import net.lanmerex.icelib.main.commandmodules.CenterLineInstaWall;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.commandmodules.IceViews;
import net.lanmerex.icelib.main.commandmodules.InstaWall;
import net.lanmerex.icelib.main.commandmodules.NewCommand;
import net.lanmerex.icelib.main.commandmodules.NewIceCadEventCommand;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.commandmodules.PropertiesCommand;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.ui.matrixViewer.MatrixViewer;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPost;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTopCap;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCadListenerMenuAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

import org.apache.log4j.Logger;

/**
 * Title:        ICadIceDocumentListener
 * Description:  Listens to the events of an AutoCAD document and keeps the ICE data
 *               model of that document in sync with the AutoCAD entities.
 *
 * It creates a root node of the data model and then listens for changes in the cad doc.
 * The tree nodes map AutoCAD entities (by object id) to the ICE objects they represent.
 */
public class ICadIceDocumentListener extends ICadDocumentListener implements ILineStyleUser, AppView, CommandInterator, CommandModuleStateListener {
    private static Logger logger = Logger.getLogger(ICadIceDocumentListener.class);

    //model level
    private ICadRootNode rootNode = null;

    //acad level stuff
    private IAcadModelSpace myModelSpace = null;

    //object id of model space
    private int modelSpaceId = -1;

    /**
     * Block in the drawing whose xdata holds an undo count; it starts as "IceUndoBlock_0" when a
     * link is made, and isUndo parses the count back out to compare it with undoCounter.
     */
    private IAcadBlock undoBlock = null;
    /**
     * Local undo count: reset to 0 by initializeNewLink, raised by incrementUndoCounter and
     * lowered by one in handleUndo. isUndo reports an undo when the block's stored count is below
     * it, e.g. counter 3 and block count 2.
     */
    private int undoCounter = 0;
    /**
     * Counts undos in a row; endCommand resets it on any non-undo command and preCommand resets it
     * before ICE commands. When it reaches the ICE undo stack size, handleUndo clears AutoCAD's
     * undo history.
     */
    private int undosSoFar = 0;

    /**
     * Set true when resolving erased or modified entities changes the ICE model. endCommand then
     * fires model events, and postCommand uses it to decide whether a NewIceCadEventCommand
     * advances the undo block count.
     */
    private boolean commandAffectsIce = false;

    private Solution solution;
    /**
     * ILines found by filterResMapForSegWallSets whose CAD start and end points moved by the same
     * delta; handleResolvingMap selects them and applies one ICE move to the whole group.
     */
    private ArrayList iLinesForSingleMove = new ArrayList();


    //debug flags
    public static boolean debugNodes = false;
    /**
     * Static, so toggling it through the ICEEXC lisp function affects every listener instance.
     */
    public static boolean throwExceptionsOnCounting = false;
    /**
     * When true, setupNewDocument opens a matrix viewer on the solution in its own thread.
     */
    public static boolean debug = false;

    private boolean installFilesInProgress = false;
    private IAcadLayer defaultLayer = null;
    private ICadDocumentController docController;

    private boolean commandInProgress = false;
    /**
     * Ids of objects erased while a command is in progress; key and value are the same id.
     * processErasedMap and handleUndo read it, and both handleErasedMap and handleUndo clear it.
     */
    private HashMap erasedEntsResolvingMap = new HashMap();
    /**
     * Ids of objects added or modified while a command is in progress. objectErased removes an id
     * from here, so an entity created and erased within the same command is seen only as erased.
     */
    private HashMap startEndResolvingMap = new HashMap();

    private int cadDocHeight = 0;
    private int cadDocWidth = 0;

    /**
     * Set by handleIceRepaint when it re-sends repeatCommand; the next beginLisp clears it and
     * skips its normal handling once.
     */
    private boolean ignoreCommand = false;
    /**
     * Command text to re-send after the next repaint, e.g. "ICESTAMP" followed by the escape
     * character; handleIceRepaint sends it and sets the field back to null.
     */
    private String repeatCommand = null;

    private long startTime = 0;
    private long endTime = 0;

    //in doc gui stuff
    private ICadDocumentGUI inDocGUI = null;

    /**
     * Window handle of the CAD document; setupNewDocument parents the Swing in-document frame
     * (inDocGUIHWND) into this window.
     */
    private int docHWND;
    private int inDocGUIHWND;

    /**
     * Flags polled by postCommand while a PropertiesCommand is open; another thread sets them
     * through setRunModalLoop, setRunModalUpdate and setRunModalRegen.
     */
    private boolean runModalLoop = false;
    private boolean runModalUpdate = false;
    private boolean runModalRegen = false;

    /**
     * Current state of ICE auto dimensions; the ICEDIMS lisp function flips it and writes it into
     * every DetailEntity.
     */
    private boolean showDims = true;

    //set when an arc or circle command is sent to the cad document
    public boolean newArc = false;
    /**
     * Set by sendCircleCommand before each attempt to send "_circle".
     */
    public boolean newCircle = false;

    private boolean autoADT = true;

    /**
     * Cached in setupNewDocument; the methods of this class still query ICadHub.isAutoCad2004or05
     * directly.
     */
    private boolean is0405 = false;

    /**
     * True only while endCommand is handling a MIRROR command; it is reset before endCommand
     * returns.
     */
    private boolean isMirror = false;
    /**
     * Set by handleIceRepaint before it clears undo. While it is true, handleSelectionChange keeps
     * the current ICE selection instead of unselecting everything first. endCommand resets it.
     */
    private boolean isKillUndoCommand = false;

    /**
     * Cleared while handleUndo runs, so that commandModuleStateChanged does not queue an
     * ICERECONSTRUCT in the middle of an undo.
     */
    private boolean rebuildAfterUndo = true;

    /**
     * Reset to 0 at the start of rebuildMenus.
     */
    public int cadMenuRebuildStatus = 0;

    /**
     * Constructor that takes an AutoCAD Document, the cad hub and the solution.
     *
     * The constructor initializes all root nodes and data models to build an ICE
     * representation of this document.
     *
     * @param aCadDoc The document this listener is hooked to
     * @param iCad the cad hub which is controlling this document
     * @param solution the solution shown in this document
     */
    public ICadIceDocumentListener(AcadDocument aCadDoc, ICadHub iCad, Solution solution){
        // setupNewDocument below uses the hub and document handed to the superclass here.
        super(iCad, aCadDoc);

        this.solution = solution;

        // setupNewDocument replaces solution with the root node's solution, so the argument stored
        // above is only the starting value.
        setupNewDocument();

        // Lisp functions are registered after setup; their actions read solution, rootNode and
        // inDocGUI only when they run.
        setupLispFunctions();
    }

    private void setupNewDocument() {
        //register this listener with the cad hub
        cadHub.addDocumentListener(this);

        // If the handle cannot be read, the error is only printed and docHWND keeps its previous
        // value (0 on the first call); it is still used for the GUI and parenting below.
        try {
            docHWND = cadDoc.getHWND();
        } catch (ComJniException e) {
        	e.printStackTrace();
        }


        //create new document gui
        if(inDocGUI == null) {
            inDocGUI = new ICadDocumentGUI(docHWND, ICadHub.iceCadConsole.getProgressbar());
            inDocGUI.setDocListener(this);
            inDocGUIHWND = Util.getJHWND(inDocGUI);
        }

        // On a relink the previous root node is destroyed before a new one is built for the
        // current cadDoc.
        if(rootNode != null) {
            rootNode.destroy();
        }
        //create the rootNode
        rootNode = new ICadRootNode(cadDoc, solution, this);
        // Makes the Swing frame a child of the CAD document window, using the two native handles.
        ICadWinAPICalls.setParent(inDocGUIHWND, docHWND);
        // The root node may hold its own solution; from here on, that solution is the one the
        // controller and all handlers work with.
        solution = rootNode.getSolution();

        // add listener list of listeners for IceCommandThread
        CommandModule.getInstance().addComandModuleStateListener(this);

        // The controller is built after the root node and solution are final, because it keeps
        // references to both.
        docController = new ICadDocumentController(solution, this, rootNode);


        // Debug only: the viewer listens to data-model changes and runs in its own thread.
        if(debug){
            MatrixViewer viewer = new MatrixViewer(solution, null, null);
            solution.addDataModelListener(viewer.getMVPanel());

            Thread t = new Thread(viewer);
            t.start();
        }

        is0405 = ICadHub.isAutoCad2004or05();
        System.err.println(" Is 0405: "+is0405);
        // Static flag on the dimension node class, set again on every setup and relink.
        ICadDimAlignedNode.defineStyle = true;
    }
    /**
     * Changes the link when a different document is being edited.
     *
     * This rebuilds the menus, removes the listener from the old document, restarts
     * the command thread, sets up the new root node and adds the listener to the
     * new document.
     *
     * @param doc the new document to listen to
     */
      public void linkToNewDocument(AcadDocument doc){
          // Runs in order: rebuild menus, detach from the old document, switch cadDoc, restart the
          // command thread, rebuild the model objects, reattach, then relink with the open-file
          // cleanup. Any exception is printed and the remaining steps are skipped.
          try{

              //we need to call this method before removing our listener
              //since the menu path requires that the listener is associated
              //with a document
              createCADMenu();


              // Clears the flag explicitly, so that later listenerAdded checks
              // (handleImmediateUpdates, resetActiveLayer) see the listener as detached.
              removeListener();
              listenerAdded = false;
              //we need to reconfigure our handle to point to
              //the new document.
              this.cadDoc = doc;

              //drop our old thread and create a new one
              if(iceCommandThread != null) {
                  iceCommandThread.setAlive(false);
                  iceCommandThread = new IceCommandThread(cadDoc, this);
                  Thread icThread = new Thread(iceCommandThread);
                  icThread.setName("IceCommandThread");
                  icThread.start();
              }

              //imitate the constructor
              setupNewDocument();

              addListener();

              //cause a relink
              initializeNewLink(true);

            } catch(Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,322)[" + e.getClass()
                        + "]: " + e.getMessage());
                e.printStackTrace();
            }
      }


    /**
     * Registers the calling thread for the duration of the save and unregisters it in finally.
     * Clearing commandInProgress stops the object event handlers from collecting ids while the
     * save runs. Always returns 0.
     */
    public int beginSave(final String fileName){
        try {
            IceCommandThreadRegistry.registerThread(Thread.currentThread());

            commandInProgress = false;
            super.beginSave(fileName);

            //kick off the begin save command
            rootNode.getCommandModule().executeNewIceCadSaveCommand(this, solution, fileName);
        } finally {
            IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
        }

        return 0;
    }


    /**
     * After the superclass finishes, every view title is refreshed with the main panel's solution
     * id and a regen is queued on the command thread.
     */
    public int endSave(String fileName){
        super.endSave(fileName);

        IceApp.setTitleOnAllViews(IceBoxApp.getMainPanel().getSolutionID());
        iceCommandThread.sendCommand("regen ");
        return 0;
    }

    /**
     * Executed before an AutoCAD command starts.
     *
     * @param command the AutoCAD command
     */
    public int beginCommand(final String command){
        // XCLIP and dimension commands return early, so commandInProgress stays false and no add,
        // erase or modify ids are collected for them. For example, "DIMLINEAR" matches the "DIM"
        // prefix.
        if(command.equalsIgnoreCase("XCLIP") || isDimCommand(command)){
            return 1;
        }

        // From here until endCommand, objectAdded, objectErased and objectModified record ids into
        // the resolving maps.
        commandInProgress = true;
        handleImmediateUpdates();

        // Copy, copybase, cut and clipboard-copy commands prepare ICE copy state before AutoCAD
        // acts on them.
        handleCopyPaste(command);

        ICadHub.printDebug("[DocListener] -> BEGIN COMMAND *"+command+"*", logger);
        // Returns 1 on both paths.
        return 1;
    }

    /**
     * Executed after an AutoCAD command finishes.
     *
     * @param command the AutoCAD command
     */
    public int endCommand(final String command){
        try {
            IceCommandThreadRegistry.registerThread(Thread.currentThread());
            // Matches both the plain and the underscore-prefixed command name; the flag is cleared
            // at the end of this method.
            if(command.equalsIgnoreCase("MIRROR") || command.equalsIgnoreCase("_mirror")) {
                isMirror = true;
            }

            // Ignored commands only reach the reset at the bottom. isSave matches any name
            // containing "save" or "SAVE", e.g. "QSAVE".
            if((command.equalsIgnoreCase("XCLIP") || command.equalsIgnoreCase("REFCLOSE") || isDimCommand(command)) || isSave(command)) {
                //ignore xclip, refclose, dimension and save commands
                if(command.equalsIgnoreCase("CLOSE")) {
                    ICadHub.printDebug("[DocListener] -> END COMMAND *"+command+"*", logger);
                }
            } else if(!isUndo()){
                undosSoFar = 0;

                if(command.equalsIgnoreCase("CLOSE")){
                    handleClose();
                } else if(!command.equalsIgnoreCase("UNDO") && !command.equalsIgnoreCase("U") && !command.equalsIgnoreCase("XCLIP") && !command.equalsIgnoreCase("QDIM") && !command.equalsIgnoreCase("_QDIM")){
                    try{
                        // Both listeners are detached while the ICE event command redraws, so its
                        // CAD changes do not re-enter these handlers; finally reattaches the
                        // document listener.
                        removeListener();
                        rootNode.removeDataModelListener();

                        ICadHub.printDebug("[DocListener] -> END COMMAND *"+command+"*", logger);
                        handleImmediateUpdates();

                        //send the new ice cad event command
                        rootNode.getCommandModule().executeNewIceCadEventCommand(this, solution, true);

                        // A paste or copy is then merged into the ICE solution by
                        // CADCopyPasteCommand; scheduleExecuteAndWait blocks until it has run, and
                        // a regen follows.
                        if(command.equalsIgnoreCase("PASTECLIP") || command.equalsIgnoreCase("COPY")){//paste or copy
                            CADCopyPasteCommand cmd = new CADCopyPasteCommand(solution);
                            cmd.scheduleExecuteAndWait(null);

                            iceCommandThread.sendCommand("regen ");
                        }

                        // Model events are fired only when resolving changed the ICE model, and
                        // with the data-model listener still detached; it is reattached right
                        // after.
                        if(commandAffectsIce){
                            rootNode.removeDataModelListener();

                            //fire modelEvent
                            solution.fireModelEvents();
                        }
                        rootNode.addDataModelListener();
                    } catch(Exception e) {
                        System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,494)["
                                + e.getClass() + "]: " + e.getMessage());
                    	e.printStackTrace();
                    }finally{
                        addListener();
                    }
                }

            } else {
                //no reconstruct while the undo is being handled
                rebuildAfterUndo = false;
                // Between the two flag changes, any command state event asking for a clean view is
                // ignored.
                handleUndo();
                rebuildAfterUndo = true;
            }

            // These resets run after every branch, including ignored commands and undos; the
            // thread is then unregistered. Always returns 0.
            commandInProgress = false;
            isMirror = false;
            isKillUndoCommand = false;
        } finally {
            IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
        }

        return 0;
    }

    /**
     * Returns this listener; handleResolvingMap and addILineAction pass it to node and command
     * module calls.
     */
    public ICadIceDocumentListener getMe(){
        return this;
    }


    /**
     * The CAD undo mark wraps the ICE add-ILine command, so AutoCAD groups the resulting entities
     * as one undo step.
     */
    public void addILineAction(){
        try{
            cadDoc.startUndoMark();
            rootNode.getCommandModule().executeNewIceCadAddILine(getMe(), solution, true);
            cadDoc.endUndoMark();
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,539)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Registers named lisp-triggered actions; each anonymous LispFunction's actionPerformed holds
     * the work done for its name.
     */
    private void setupLispFunctions() {
        //ICEREMOVE
        addLispFunction(new LispFunction("ICEREMOVE"){
            public void actionPerformed(){
                handleIceRemove();
            }
        });

        //ICEDEBUG
        addLispFunction(new LispFunction("ICEDEBUG"){
            public void actionPerformed(){
                // Static toggle shared by all listener instances.
                debugNodes = !debugNodes;
            }
        });

        //ICEMTRX
        addLispFunction(new LispFunction("ICEMTRX"){
            public void actionPerformed(){

                // Opens a matrix viewer parented to the in-document frame, on a separately named
                // thread.
                MatrixViewer viewer = new MatrixViewer(solution, null, inDocGUI);

                Thread t = new Thread(viewer);
                t.setName("ICad matrix viewer");
                t.start();
            }
        });

        //ICEEXC
        addLispFunction(new LispFunction("ICEEXC"){
            public void actionPerformed(){
                throwExceptionsOnCounting = !throwExceptionsOnCounting;
            }
        });

        // debugging command for toggling on and off Dims in the View
        addLispFunction(new LispFunction("ICEDIMS"){
            // Flips showDims and writes "On" or "Off" into the AutoDimensions attribute of every
            // DetailEntity found breadth-first. Each detail is solved, the solution is marked
            // dirty for this root node, and the drawing is updated, with both listeners detached.
            public void actionPerformed(){
                try{
                    removeListener();
                    rootNode.removeDataModelListener();
                    showDims = !showDims;

                    IceProgressManager.displayStatusMessage("Ice Dimensions...", IceProgressManager.ICEProgressStatusOwnerID.CAD_DIMENSIONS);

                    Iterator itr = new EnumerationIterator(solution.breadthFirstEnumeration());
                    while(itr.hasNext()){
                        Object o = itr.next();

                        if(o instanceof DetailEntity){
                            DetailEntity det = ((DetailEntity)o);

                            if(showDims) {
                                det.getAttributeObject("AutoDimensions").setCurrentValueAsString("On");
                            } else {
                                det.getAttributeObject("AutoDimensions").setCurrentValueAsString("Off");
                            }
                            det.setModified(true);

                            //we have to complete the solve ourselves for details
                            det.solve();
                        }
                    }
                    // Marking the solution dirty under this root node's listener id is what makes
                    // processForDirectUpdate redraw the changed details.
                    solution.setDirty(rootNode.getListenerId());

                    // When dimensions are turned off, the existing dimension entities are purged;
                    // layers are unlocked only for the purge and locked again afterwards.
                    if(!showDims){
                        rootNode.processForDirectUpdate(false);
                        rootNode.unlockLayers();
                        ICadDimAlignedNode.purgeDims();
                        rootNode.lockLayers();
                    }

                    // Second update, after any purge, so the drawing matches the new attribute
                    // values.
                    rootNode.processForDirectUpdate(false);

                    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_DIMENSIONS);

                    rootNode.addDataModelListener();
                }catch(Exception e){
                    System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,626)["
                            + e.getClass() + "]: " + e.getMessage());
                	e.printStackTrace();
                }finally{
                    addListener();
                }
            }
        });
        addLispFunction(new LispFunction("ICESTAMP"){
            public void actionPerformed(){
                handleIceStamp();
            }
        });
        addLispFunction(new LispFunction("ICECIRCLE"){
            public void actionPerformed(){
                sendCircleCommand();
            }
        });
        addLispFunction(new LispFunction("ICEARC"){
            public void actionPerformed(){
                sendArcCommand();
            }
        });
        addLispFunction(new LispFunction("ICEWARNING"){
            public void actionPerformed(){
                handleWarningSelection();
            }
        });
    }

    /**
     * Stamps through the controller and pushes a direct update, with both listeners detached. It
     * then queues ICESTAMP plus the escape character, which handleIceRepaint re-sends.
     */
    public void handleIceStamp() {
        try{
            removeListener();
            rootNode.removeDataModelListener();

            docController.handleStamp();

            rootNode.processForDirectUpdate(false);
            rootNode.addDataModelListener();
            addListener();
            //setup for repeat
            repeatCommand = "ICESTAMP \u001B";
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,694)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * isRegistrationDone records whether this thread was already registered before the call; the
     * finally unregisters only in that case.
     */
    public int beginLisp(final String lispText) {
        boolean isRegistrationDone = IceCommandThreadRegistry.isThreadRegistered(Thread.currentThread());
        IceCommandThreadRegistry.registerThread(Thread.currentThread());

        try {
            try{
	            // A failure of the immediate updates is printed and does not stop the lisp
	            // handling below.
	            handleImmediateUpdates();
            } catch(Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,707)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }

            // A lisp call that follows a repeat command sent by handleIceRepaint is skipped once,
            // and the flag is cleared.
            if(ignoreCommand){
                ignoreCommand = false;
    	    } else {
    	        try{
                    super.beginLisp(lispText);

                    // Exact-text matches on marker defuns. icerebuildmenus rebuilds the menus of
                    // every view. icestartupcont is the marker queued by initializeNewLink; it
                    // finishes the open-file cleanup and clears relinking.
                    if(lispText.equalsIgnoreCase("(defun c:icerebuildmenus nil nil)")){
                            Menus.getInstance().rebuildAllViewsFromLispOrMenus();
                    } else if(lispText.equalsIgnoreCase("(defun c:icestartupcont nil nil)")){
                          //run some remaining cleanup
                          docController.openFileCleanUpCont();
                          relinking = false;
                    }
    	        }catch(Exception e){
                    System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,739)["
                            + e.getClass() + "]: " + e.getMessage());
    	        	e.printStackTrace();
    	        }
            }
        } finally {
            if (isRegistrationDone) {
                IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
            }
        }

        return 0;
    }

    /**
     * Called by the superclass; all startup work runs in handleThreadLockedInit.
     */
    protected void startUp(final boolean useTransactionId) {
        handleThreadLockedInit(useTransactionId);
    }

    /**
     * Tears down and rebuilds the whole CAD representation. ICadADTWallNode.doNotDelete is raised
     * while all nodes are force-deleted and the solution's CAD drawing is destroyed. Child nodes
     * are then processed again and the dirty solution is redrawn.
     */
    public void reconstruct(){
        try{
            ICadADTWallNode.doNotDelete = true;
            removeListener();
            rootNode.removeDataModelListener();
            rootNode.forceDeleteAll();
            solution.destroyCad();
            rootNode.processChildNodes(null);

            solution.setDirty(rootNode.getListenerId());
            rootNode.processForDirectUpdate(false);
            rootNode.addDataModelListener();

            ICadADTWallNode.doNotDelete = false;
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,776)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            addListener();
        }
    }

    /**
     * No work is done when a lisp call ends; always returns 0.
     */
    public int endLisp(){
        return 0;
    }

    /**
     * Executed when the AutoCAD selection changes.
     */
    public int selectionChanged(){
        // Immediate updates are applied before the AutoCAD selection is mapped to ICE nodes; the
        // thread is registered for the duration.
        try{
            IceCommandThreadRegistry.registerThread(Thread.currentThread());

            handleImmediateUpdates();

            handleSelectionChange();
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,800)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        } finally {
            IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
        }
        return 0;
    }

    /**
     * Executed after an AutoCAD objectAdded event
     *
     * @param aCadObj the autocad object which was added
     */
    public int objectAdded(final IDispatch aCadObj){
        // Ids are recorded only during a command; failing to resolve the COM object's id is
        // printed and the id is not recorded.
        if(commandInProgress){
            try{
                int tempId = AcadObject.getAcadObjectFromComPtr(aCadObj.getPtr()).getObjectID();
                startEndResolvingMap.put(tempId, tempId);
            }catch(ComJniException e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Executed after an AutoCAD objectErased event
     *
     * @param objectID id of the cad entity which was erased
     */
    public int objectErased(final int objectID){
        // Erasures are acted on only during a command. The tree node is notified, the id is
        // dropped from the modify map so it is not resolved as modified, and then it is queued as
        // erased.
        if(commandInProgress){
            ICadTreeNode nodeToDelete = (ICadTreeNode) rootNode.getIdMap().get(objectID);
            if(nodeToDelete != null){
                nodeToDelete.nodeErased();
            }
            startEndResolvingMap.remove(new Integer(objectID));
            erasedEntsResolvingMap.put(objectID, objectID);
        }
        return 0;
    }

    /**
     * Executed after an AutoCAD objectModified event
     *
     * @param aCadObj the autocad object which was modified
     */
    public int objectModified(IDispatch aCadObj){
        // The node is notified on every modification, but the id is queued for resolving only
        // during a command. Exceptions are printed and 0 is still returned.
        try{
            int tempId = AcadObject.getAcadObjectFromComPtr(aCadObj.getPtr()).getObjectID();

            ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(tempId);
            if(nodeModified != null){
                nodeModified.nodeModified();
            }
            if(commandInProgress){
                startEndResolvingMap.put(tempId, tempId);
            }
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,865)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }
        return 0;
    }

    /**
     * Executed after the document window was moved or resized.
     */
    public int windowMovedOrResized(int hwndOfRootApp, boolean resized){

        ICadHub.printDebug("[DocListener] -> WINDOW MOVED AND RESIZED ", logger);

        // Only the cached document height and width are refreshed.
        updateDocDims();

        return 0;
    }

    /**
     * This is called when a document is closed
     */
    public void handleClose(){

        //reparent the in-document gui to the document window
        ICadWinAPICalls.setParent(inDocGUIHWND, docHWND);

        // Runs the command module's new-document command for this solution before the hub removes
        // this listener.
        CommandModule.getInstance(solution).executeNewCommand(this);

        //remove this listener from the cad hub
        cadHub.handleDocumentClose();

        // The frame is disposed and the field cleared, so destroy skips its own GUI teardown
        // afterwards.
        inDocGUI.dispose();
        inDocGUI = null;
    }

    private void closeLibrary(){
        StyleSelector.killInstance();
    }

    public IceBoxApp getIceBoxApp(){
        return (IceBoxApp)IceApp.getIceAppByClass(IceBoxApp.class);
    }

    private void closeIceBox(){
        IceBoxApp iceBoxApp = getIceBoxApp();
        if(iceBoxApp != null){
            iceBoxApp.closeIceBoxView();
        }
    }

    private void close3D(){
        Render3D.close3D();
    }

    private void closeQuotes(){
        Quote.getInstance().getBrowser().windowClosing(null);
    }

    /**
     * Sets the root node of the data model of this document.
     *
     * @param listener the root node which will receive all data model updates
     */
    public void setDocumentRootNode(ICadRootNode listener){
       // Replaces the root node that all handlers use; the document controller keeps the node it
       // was built with.
       this.rootNode = listener;
    }

    /**
     * Performs a basic repaint of the document by drawing the solution through
     * the root node of the document.
     */
    public void handleIceRepaint(){
        // Draws the whole solution into CAD under the solution's write lock and processes the root
        // node from model space. It then clears AutoCAD's undo history, so the repaint itself
        // cannot be undone. The lock is released and the listener reattached in finally.
        try{
            removeListener();
            startTime = System.currentTimeMillis();

            solution.getWriteLock();
            solution.drawCad(rootNode, rootNode.getListenerId());
            rootNode.processNode(myModelSpace);

            endTime = System.currentTimeMillis();
            // Keeps the selection change that the undo clearing triggers from unselecting ICE
            // entities.
            isKillUndoCommand = true;
            killUndo();

            // Re-sends the queued repeat command and makes the next beginLisp skip it once through
            // ignoreCommand.
            if(repeatCommand != null){
                ignoreCommand = true;
                iceCommandThread.sendCommand(repeatCommand);
                repeatCommand = null;
            }
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,970)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            solution.releaseWriteLock();

            addListener();
            ICadHub.printDebug(" ICEREPAINT took: "+(endTime-startTime), logger);
        }
    }

    /**
     * Calls destroyCad on the solution and processes the root node's children with no model space.
     * Unlike reconstruct, nothing is drawn again afterwards. The elapsed time is logged in
     * finally.
     */
    public void handleIceRemove(){
        try{
            removeListener();
            rootNode.removeDataModelListener();
            startTime = System.currentTimeMillis();

            solution.destroyCad();
            rootNode.processChildNodes(null);

            endTime = System.currentTimeMillis();

            rootNode.addDataModelListener();
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,994)[" + e.getClass()
                    + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            addListener();
            ICadHub.printDebug(" ICEREMOVE took: "+(endTime-startTime), logger);
        }
    }

    /**
     * Drops an ILine through the controller and pushes the update, with both listeners detached.
     * ICEILINE plus escape is queued for repeating. Model events fire before the data-model
     * listener is reattached, so the root node does not receive them.
     */
    public void handleIceILine() throws ComJniException {
        try{
            removeListener();
            rootNode.removeDataModelListener();
            startTime = System.currentTimeMillis();

            //call docController to drop a line
            docController.addILine();

            rootNode.processForDirectUpdate(false);
            endTime = System.currentTimeMillis();

            ICadHub.printDebug(" ICEILINE took: "+(endTime-startTime), logger);

            repeatCommand = "ICEILINE \u001B";

            solution.fireModelEvents();

            rootNode.addDataModelListener();
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1021)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            addListener();
        }
    }

    public void handleIceLibrary() {
        // Opens the style selector on the product solution from the wrapper manager, with this
        // listener as the style user and the document window as owner.
        StyleSelector.getInstance(WrapperManager.getCadStyleSelectorWrapper().getProductSolution(), this, docHWND, this);
    }

    /**
     * This takes the auto cad selection and backtracks the selected items to ice items. It reports
     * then selecting them on the Ice screen via a SelectCommand
     *
     * @throws ComJniException
     */
    public void handleSelectionChange() throws ComJniException{
        // getting the pick first selection set may fail occasionally, so retry a few times
        int errorCount = 0;
        AcadSelectionSet set = null ;
        // Up to five attempts; after each failure it waits 50 ms and deletes the PICKFIRST
        // selection set, so the next read starts fresh.
        while(errorCount < 5) {
            try{
               set = cadDoc.getPickfirstSelectionSet();
               break;
            } catch(Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1050)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
                errorCount ++;
                try {
                    Thread.sleep(50);
                    cadDoc.getSelectionSets().item(new Variant("PICKFIRST")).delete();
                } catch (InterruptedException ie) {
                  ie.printStackTrace() ;
                }
            }
        }
        // After five failures the user is asked to clear the selection, and nothing is selected in
        // ICE.
        if(set == null) {
            displayCadSelectionError();
            return ;
        }

        int selCount = set.getCount();
        // The ICE selection is normally cleared first; during a repaint's undo clearing it is
        // kept.
        if(!isKillUndoCommand){
            rootNode.getSolution().unSelectAll();
        }
        ArrayList nodesToSelect = new ArrayList();
        // Goes from last to first; objects with no tree node under their object id (non-ICE
        // entities) are skipped.
        for(int i = selCount - 1; i >= 0; i--){
            IAcadEntity currentObject = (IAcadEntity)set.item(new Variant(i));
            int currId = currentObject.getObjectID();
            ICadTreeNode nodeToSelect = (ICadTreeNode)rootNode.getIdMap().get(currId);
            if(nodeToSelect != null){
                nodesToSelect.add(nodeToSelect);
            }

        } //end of for on selection

        //remove any dependent nodes for selection, where applicable!
        filterSelection(nodesToSelect);

        for(Iterator itr = nodesToSelect.iterator(); itr.hasNext();){
            ICadTreeNode currNode = (ICadTreeNode)itr.next();
            currNode.setSelected(true);
        }
        // Overlap tracking is reset to an empty vector before the select command runs.
        solution.setOverLappingEntities(new NoDuplicateVector());
        CommandModule.getInstance().executeSelectCommand(solution, 5);
        // Releases the COM selection set once the ICE selection is done.
        set.release();
    }

    /**
     * Filters in place in two passes. If any ILine is selected, every BasicPost and BasicTopCap
     * node is removed, even ones belonging to other ILines. A node is also removed when the
     * controller reports its parent ILine and that ILine, matched by hashCode, is in the
     * selection. Example: ILine A, post P of A and top cap T of unselected B leaves only A.
     */
    public void filterSelection(ArrayList<ICadTreeNode> nodesToSelect){
        // 1) remove posts and topCaps, if iline in collection
        ArrayList nodesToRemove = new ArrayList();
        boolean containsILine = false;
        HashMap solutionILinesMap = new HashMap();
        for (Iterator itr = nodesToSelect.iterator(); itr.hasNext();) {
            ICadTreeNode selNode = (ICadTreeNode) itr.next();
            if(selNode.getIceEntity() instanceof ILinePaintable){
                containsILine = true;
                solutionILinesMap.put(new Integer(selNode.getIceEntity().hashCode()), (ILinePaintable)selNode.getIceEntity());
            }
        }
        for (Iterator itr = nodesToSelect.iterator(); itr.hasNext();) {
            ICadTreeNode selNode = (ICadTreeNode) itr.next();
            if(containsILine && (selNode.getIceEntity() instanceof BasicPost || selNode.getIceEntity() instanceof BasicTopCap)){
                nodesToRemove.add(selNode);
            }
            ILinePaintable postOrTopCapParent = docController.isChildOfILine(selNode.getIceEntity());
            if((postOrTopCapParent != null) && (solutionILinesMap.get(new Integer(postOrTopCapParent.hashCode())) != null)){
                nodesToRemove.add(selNode);
            }
        }

        //remove nodes
        for (Iterator itr = nodesToRemove.iterator(); itr.hasNext();) {
            ICadTreeNode removeNode = (ICadTreeNode) itr.next();
            nodesToSelect.remove(removeNode);
        }
    }

    /**
     * Same retry loop as handleSelectionChange, but the PICKFIRST set is not deleted between
     * attempts.
     */
    public void handleWarningSelection(){
        try{
            int errorCount = 0;
            AcadSelectionSet set = null ;
            while(errorCount < 5) {
                try{
                   set = cadDoc.getPickfirstSelectionSet();
                   break;
                } catch(Exception e) {
                    System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1187)["
                            + e.getClass() + "]: " + e.getMessage());
                	e.printStackTrace();
                    errorCount ++;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {
                      ie.printStackTrace();
                    }
                }
            }
            if(set == null) {
                displayCadSelectionError();
                return ;
            }

            int selCount = set.getCount();
            rootNode.getSolution().unSelectAll();

            //note: start at the bottom to work up to catch the minor components first
            for(int i = selCount - 1; i >= 0; i--){
                IAcadEntity currentObject = (IAcadEntity)set.item(new Variant(i));
                int currId = currentObject.getObjectID();
                ICadTreeNode nodeToSelect = (ICadTreeNode)rootNode.getIdMap().get(currId);
                if(nodeToSelect != null){
                    ICadTreeNode iceTreeNode = nodeToSelect;
                    iceTreeNode.setSelected(true);
                    CADPaintable selEntity = iceTreeNode.getIceEntity();
                    if(selEntity != null && selEntity instanceof EntityObject){
                        if((((EntityObject)selEntity).hasVisibleWarning())){
                            selEntity.setSelected(true);
                        }
                    }else{
                        throw new NonEntityObjectException();
                    }
                }

            } //end of for each selection

            // The warning process runs only for selected warning entities, between start and stop
            // of CAD refreshing, with dialogs owned by the in-document frame.
            if(solution.getSelectedWarningEntities().size() > 0){
                ICadHub.startRefreshingCAD();
                CommandModule mainProcessor = CommandModule.getInstance(solution);

                Vector warningEnts = new Vector();
                for(Iterator itr = solution.getSelectedWarningEntities().iterator(); itr.hasNext();){
                    warningEnts.add((EntityObject)itr.next());
                }
                mainProcessor.executeWarningProcessCommand(warningEnts, solution, inDocGUI);
                ICadHub.stopRefreshingCAD();
            }
            set.release();
        }catch (Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1250)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Shared by both selection readers when the PICKFIRST set could not be read after five
     * attempts.
     */
    public void displayCadSelectionError() {
        IceOptionPane.showMessageDialog(inDocGUI,
                                        "Could not get selection out of AutoCAD.\nPlease use the Escape key (Esc) to clear your selection and make your selection again",
                                        "Selection Error", IceOptionPane.WARNING_MESSAGE);
    }

    /**
     * Does nothing when no erasures were recorded. Otherwise it clears the ICE selection, lets
     * processErasedMap select the entities to delete, orders ILines first, and runs the ICE
     * delete. The map is cleared even when the delete fails.
     */
    public void handleErasedMap(){
        if(erasedEntsResolvingMap.size() > 0) {
            Solution sol = rootNode.getSolution() ;
            sol.unSelectAll();
            processErasedMap();
            changeSelectionOrder(sol.getSelectedEntities());

            try {
                CommandModuleWork.deleteDoAction(sol, null);
            } catch(Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1304)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
                logger.error("Error doing CAD delete: "+e.getMessage(), e);
            }
            erasedEntsResolvingMap.clear();
        }
    }

    private void processErasedMap() {
        // Iterates over a snapshot of the keys.
        Object[] erased = erasedEntsResolvingMap.keySet().toArray() ;
        for (int idx=0; idx < erased.length; idx++) {
            int currId = ((Integer)erased[idx]).intValue();

            ICadTreeNode nodeToDelete = (ICadTreeNode)rootNode.getIdMap().get(currId);
            if(nodeToDelete != null) {
                // Nodes that handle their own delete do so; for the others the node is unmapped
                // and detached, and its entity is selected so deleteDoAction removes it.
                if(nodeToDelete.handlesOwnDelete()){
                    nodeToDelete.handleDelete();
                }else{
                    ICadHub.printDebug("handleErasedMap() cleaning up "+currId, logger);

                    CADPaintable eDelete = nodeToDelete.getIceEntity();
                    rootNode.getIdMap().remove(currId);

                    nodeToDelete.removeFromParent();
                    if(nodeToDelete.isSelectable()){
                        // add to selection
                        eDelete.setSelected(true);
                    }

                    setCommandAffectsIce(true);
                    // An ILine's link to its removed CAD node is cleared.
                    if(eDelete instanceof ILinePaintable && eDelete instanceof TransformableEntity){
                        ((TransformableEntity)eDelete).setCadNode(null);
                    }
                }
            }
        }
    }

    /**
     * Reorders the selection while holding the SnapshotVector's lock. Each ILine is inserted at
     * the front and segments of selected ILines are dropped. Example: [segment of selected A,
     * ILine B, X, ILine A] becomes [A, B, X].
     */
    public void changeSelectionOrder(SnapshotVector<Selectable> v) {
        //ILines go first, segments of selected ILines are dropped
        SnapshotVector.SnapshotRunnable<Selectable> runner = new SnapshotVector.SnapshotRunnable<Selectable>(){
            public void run(SnapshotVector<Selectable> selectionVector){
                Vector reorderVector = new Vector();

                for (Iterator itr = selectionVector.iterator(); itr.hasNext(); ) {
                    Object o = itr.next();
                    if(o instanceof ILinePaintable){
                        reorderVector.insertElementAt(o, 0);
                    }else if(o instanceof SegmentBase){
                        if(!((SegmentBase) o).getMyParentILine().isSelected()) {
                            reorderVector.add(o);
                        }
                    }else{
                        reorderVector.add(o);
                    }
                }
                // remove all the items
                selectionVector.clear();
                for (Iterator itr = reorderVector.iterator(); itr.hasNext(); ) {
                    selectionVector.add((Selectable)itr.next());
                }
            }
        };


        v.executeSynchronized(runner);
    }

    /**
     * Resolves modified ids only when some were recorded. filterResMapForSegWallSets first prunes
     * covered ids and collects ILines that moved rigidly. The remaining ids go to their nodes, or
     * to the controller when no node exists. The rigidly moved ILines then get one ICE move by
     * lastMovePoint.
     */
    public void handleResolvingMap(){

        if(startEndResolvingMap.size() > 0) {
            Point3f lastMovePoint = filterResMapForSegWallSets();
            Object[] changed = startEndResolvingMap.keySet().toArray();
            docController.clearResolvingLists();

            // sz counts ids that have a node and is passed to every node; e.g. three ids with two
            // nodes gives sz = 2.
            int sz = 0;
            for (int idx=0; idx < changed.length; idx++) {
                int currId = ((Integer)changed[idx]).intValue();

                ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(currId);
                if(nodeModified != null){
                    sz++;
                }
            }

            for (int idx=0; idx < changed.length; idx++) {
                int currId = ((Integer)changed[idx]).intValue();
                ICadHub.printDebug("handleResolvingMap: currId "+currId, logger);

                ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(currId);
                ICadHub.printDebug("Tree node is "+nodeModified, logger);
                if(nodeModified != null){
                    // A node returns whether the change altered the ICE model, and then reloads
                    // its values from its CAD entity.
                    boolean commandChange = nodeModified.handleModifiedNode(getMe(), sz);

                    nodeModified.refreshValuesFromCadEntity();

                    if(commandChange){
                        setCommandAffectsIce(true);
                    }
                }else{
                    // Ids without a tree node, such as entities new to ICE, are handed to the
                    // controller.
                    docController.handleModifiedId(currId);
                }
            }

            //here we should check to see if someone modified a point facet edge only
            //if so this would mean that they'd like to modify an iline
            docController.handleModifiedIceEntsForCopyAndPaste();
            // A non-empty list means all examined ILines shifted by the same delta; they are
            // selected alone and moved together by lastMovePoint.
            if(!iLinesForSingleMove.isEmpty()){
                solution.unSelectAll();
                for (Iterator movItr = iLinesForSingleMove.iterator(); movItr.hasNext();) {
                    TypeableEntity movILine = (TypeableEntity) movItr.next();
                    movILine.setSelected(true);
                }

                CommandModuleWork.moveCommandDoAction(solution, null, null, lastMovePoint, null);

                setCommandAffectsIce(true);
            }

            // Cleared only after all ids have been handled.
            startEndResolvingMap.clear();
        }
    }
    /**
     * Processes nodes queued for immediate drawing, then resets the active layer and empties the
     * queue. An Error from fetching the queue is printed and treated as an empty queue. The
     * listener is detached only if it was attached and reattached only if it was detached here, so
     * the caller's listener state is kept.
     */
    private void handleImmediateUpdates(){
        //transfer nodes which care about immediate updates
        boolean listenerRemoved = false;
        ArrayList list = null;

        try{
            list = rootNode.getImmediateUpdateList();
        }catch(Error e){
            e.printStackTrace();
        }

        if(list != null && list.size() != 0){
            try {
                ICadHub.printDebug("Running Immediate updates...", logger);

                if(listenerAdded){
                    removeListener();
                    listenerRemoved = true;
                }
                for(int i = 0; i < list.size(); i++){
                    ((ICadTreeNode)list.get(i)).processNode(myModelSpace);
                }
                rootNode.resetToDefaultLayer();
                list.clear();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1564)["
                        + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }finally{
                if(listenerRemoved){
                    addListener();
                }
            }
        }
    }

    /**
     * Adds the ICE submenu to four named popup menus; createRightClickMenu skips any menu name it
     * cannot find.
     */
    private void createCADRightClickMenus() throws Exception{
        createRightClickMenu("Default Menu");
        createRightClickMenu("Edit Menu");
        createRightClickMenu("Context menu for default mode");
        createRightClickMenu("Context menu for edit mode");
    }

    /**
     * A previous "Ice Commands" item is deleted, a separator is appended and the submenu is placed
     * after it. Example: a menu with 10 items gets the separator at 10 and the submenu at 11.
     */
    private void createRightClickMenu(final String menuName) throws Exception{
        AcadPopupMenu menu = findMenu(menuName);
        if (menu != null) {
            //remove a previously added ice sub menu
            for(int idx=0; idx < menu.getCount(); idx++) {
                AcadPopupMenuItem mi = menu.item(new Variant(idx));
                if(mi.getLabel().equals("Ice Commands")) {
                    mi.delete();
                }
            }

            // add a separator
            int nextSlot = menu.getCount();
            menu.addSeparator(new Variant(nextSlot++));

            // add cad items to the right click menu
            AcadPopupMenu subMenu = menu.addSubMenu(new Variant(nextSlot), "Ice Commands");
            addToRightClickMenu(subMenu);
        }
    }

    /**
     * i is the next submenu slot. It advances only when an item is added, so the optional finishes
     * and ADT items leave no gaps. Plugin items continue from the final i. Each macro gets a
     * trailing space, as do the other macros sent by this class.
     */
    private void addToRightClickMenu(final AcadPopupMenu subMenu) throws ComJniException {
        int i = 0;
        IceAction primaryPropertiesAction = Menus.getPrimaryPropertiesAction();
        IceAction primaryFinishesAction =  Menus.getPrimaryFinishesAction();
        subMenu.addMenuItem(new Variant(i++), primaryPropertiesAction.getCadText(), primaryPropertiesAction.getCadMacro()+" ");
        //add finishes only if there is a finishes action
        if(primaryFinishesAction != null) {
            subMenu.addMenuItem(new Variant(i++), primaryFinishesAction.getCadText(), primaryFinishesAction.getCadMacro()+" ");
        }

        subMenu.addMenuItem(new Variant(i++), Menus.getInstance().instaWall.getCadText(), Menus.getInstance().instaWall.getCadMacro()+" ");
        if (ICadHub.isADT()) {
            subMenu.addMenuItem(new Variant(i++), Menus.getInstance().instaADT.getCadText(), Menus.getInstance().instaADT.getCadMacro()+" ");
        }
        subMenu.addMenuItem(new Variant(i++), Menus.getInstance().centerWall.getCadText(), Menus.getInstance().centerWall.getCadMacro()+" ");
        subMenu.addMenuItem(new Variant(i++), Menus.getInstance().multipleElevationAction.getCadText(), Menus.getInstance().multipleElevationAction.getCadMacro()+" ");

        populateRightClickMenuFromAdapter(subMenu, i);
    }

    /**
     * Plugin items follow in adapter order; i carries the numbering across adapters.
     */
    private void populateRightClickMenuFromAdapter(AcadPopupMenu subMenu, int i) throws ComJniException {
        for(Iterator iter = PluginManager.getIceCadListenerMenuCustomizer().getIceCadListenerMenuAdapters().iterator(); iter.hasNext(); ) {
            IceCadListenerMenuAdapter adapter = (IceCadListenerMenuAdapter)iter.next();
            for(Iterator subIter=adapter.buildRightClickMenu().iterator(); subIter.hasNext(); ) {
                IceAction item = (IceAction)subIter.next();
                subMenu.addMenuItem(new Variant(i++), item.getCadText(), item.getCadMacro()+" ");
            }
        }
    }

    /**
     * Returns the first popup menu with this exact name, searching group by group; returns null
     * when no group has it.
     */
    private AcadPopupMenu findMenu(String strMenuName) throws Exception{
        AcadPopupMenus menus;
        AcadMenuGroups groups;
        groups = getMenuGroups();
        for (int i=0; i<groups.getCount(); i++) {
            menus = groups.item(new Variant(i)).getMenus();
            for (int idx=0; idx<menus.getCount(); idx++){
                AcadPopupMenu currMenu = menus.item(new Variant(idx));
                if(currMenu.getName().equals(strMenuName)){
                    return currMenu;
                }
            }
        }
        return null;
    }

    /**
     * Registers this listener as a menu view before rebuilding, because rebuildMenus fills the
     * menus through this view.
     */
    private void createCADMenu() throws Exception{

    	  Menus.getInstance().registerView(this);

          rebuildMenus();

    }

    //adds the button only if the action is visible
    private boolean addToolBarButton(IAcadToolbarJCW tool,
                                     int btnPos, String name, String helpString, IceAction act, String curPath,
                                     String bitMapFile, String buttonBitMap) throws ComJniException{
        // Returns whether a button was added, so the caller advances the position only when one
        // was. If propertiesV1 is hidden and propertiesV2 is visible, V2 takes the slot V1 would
        // have used.
        if(act.isVisible()){
            AcadToolbarItem btn = tool.addToolbarButton(new Variant(btnPos), name,
                                                         helpString, act.getCadMacro()+" ");

            btn.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+bitMapFile, curPath+Path.ICE_CAD_CAD_ICONS+buttonBitMap);
            return true;
        }
        return false;
    }

    private void createCADToolBar() throws Exception{

        // Any existing toolbars named "ICE Tools" are deleted before a fresh one is created, so a
        // rebuild does not leave duplicates.
        AcadToolbars toolbars = getToolBars();

        // delete all existing toolbars with the name first
        for (int i=0; i<toolbars.getCount(); i++) {
            AcadToolbar currBar = toolbars.item(new Variant(i));
            if (currBar.getName().equals("ICE Tools")) {
                currBar.delete();
                currBar.release();
            }
        }

        AcadToolbar iceTools = toolbars.add("ICE Tools");

        // btnCount is the next toolbar position and is increased only for buttons actually added.
        int btnCount = 0;
        String curPath = IceFileUtilities.getCurrentPath();
        AcadToolbarItem draw = iceTools.addToolbarButton(new Variant(btnCount++), "ILine", "ILine",
        													Menus.getInstance().addILine.getCadMacro()+" ");
        AcadToolbarItem stamp = iceTools.addToolbarButton(new Variant(btnCount++), "Stamp", "Stamp",
        													Menus.getInstance().cadStamp.getCadMacro()+" ");

        if(addToolBarButton(iceTools, btnCount, "Properties", "Properties", Menus.getInstance().propertiesV1,
                            curPath, "properties.bmp", "properties.bmp")){
            //increase count of buttons since button was added!
            btnCount++;
        }
        if(addToolBarButton(iceTools, btnCount, "Properties", "Properties", Menus.getInstance().propertiesV2,
                            curPath, "properties.bmp", "properties.bmp")){
            //increase count of buttons since button was added!
            btnCount++;
        }
        if(addToolBarButton(iceTools, btnCount, "Properties", "Properties", Menus.getInstance().propertiesV3,
                            curPath, "properties.bmp", "properties.bmp")){
            //increase count of buttons since button was added!
            btnCount++;
        }

        if(addToolBarButton(iceTools, btnCount, "Finishes", "Finishes", Menus.getInstance().finishEditorV2,
                            curPath, "finish_icon.bmp", "finish_icon.bmp")){
            //increase count of buttons since button was added!
            btnCount++;
        }

        AcadToolbarItem library = iceTools.addToolbarButton(new Variant(btnCount++), "Palette", "Palette",
        													Menus.getInstance().iceLibrary.getCadMacro()+" ");

        AcadToolbarItem cadQuote = null;
        // In non-presentation mode, only the first quote adapter with a non-null action adds a
        // quote button.
        if(!IceBoxConfiguration.isPresentationICE()){
            for(Iterator iter = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().iterator(); iter.hasNext(); ) {
                IceQuoteAdapter adapter = (IceQuoteAdapter)iter.next();
                if (adapter != null) {
                    IceAction action = adapter.getQuoteAction();
                    if (action != null) {
                        cadQuote = iceTools.addToolbarButton(new Variant(btnCount++), "Recommended Customer Sell", "Recommended Customer Sell",
                        	action.getCadMacro()+" ");
                        break;
                    }
                }
            }
        }

        AcadToolbarItem _3D = iceTools.addToolbarButton(new Variant(btnCount++),"View 3D", "view3D",
        												Menus.getInstance().show3D.getCadMacro()+" ");

        AcadToolbarItem iceBox = iceTools.addToolbarButton(new Variant(btnCount++), "ICEbox", "viewIceBox",
        													Menus.getInstance().startIceBox.getCadMacro()+" ");

        AcadToolbarItem elevation = iceTools.addToolbarButton(new Variant(btnCount++), "Create Elevation", "Elevation",
        														Menus.getInstance().addElevation.getCadMacro()+" ");
        AcadToolbarItem warnings = iceTools.addToolbarButton(new Variant(btnCount++), "Explore Warnings", "Explore Warnings",
        														Menus.getInstance().cadWarnings.getCadMacro()+" ");
        AcadToolbarItem iLinesToFront = iceTools.addToolbarButton(new Variant(btnCount++), "ILines to Front", "ILines to Front",
        														Menus.getInstance().iLinesToFront.getCadMacro()+" ");


        //now set up the bit maps
        draw.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"draw.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"draw.bmp");
        library.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"library.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"library.bmp");
        if(cadQuote != null){
            cadQuote.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"quote.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"quote.bmp");
        }
        _3D.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"3D.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"3D.bmp");
        iceBox.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"pen.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"pen.bmp");
        elevation.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"elevation.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"elevation.bmp");
        stamp.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"stamp.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"stamp.bmp");
        warnings.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"warning.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"warning.bmp");
        iLinesToFront.setBitmaps(curPath+Path.ICE_CAD_CAD_ICONS+"ilinestofront.bmp", curPath+Path.ICE_CAD_CAD_ICONS+"ilinestofront.bmp");
        iceTools.setVisible(true);
    }

    /**
     * Returns the popup menus
     */
    public AcadPopupMenus getMenus() throws Exception{
        return getMenuGroup().getMenus();
    }

    /**
     * Returns the toolbars
     */
    public AcadToolbars getToolBars() throws Exception{
        return getMenuGroup().getToolbars();
    }


    /**
     * Depending on the version of AutoCAD we need to have access to different "Menu Groups".
     * On AutoCAD 2004/2005 the first (0) group is used, otherwise the second (1) group.
     *
     * @return the menu group for the specific cad product
     * @throws Exception
     */
    public AcadMenuGroup getMenuGroup() throws Exception{
        // first check the version, for 2004/05 return group 0, otherwise -- group 1
        if (ICadHub.isAutoCad2004or05()) {
            // Group 0 on AutoCAD 2004/2005, group 1 on other versions.
            return getMenuGroups().item(new Variant(0));
        }
        return getMenuGroups().item(new Variant(1));
    }

    /**
     * Returns the menu groups
     */
    public AcadMenuGroups getMenuGroups() throws Exception{
        return ICadHub.acadApp.getMenuGroups();
    }

    /**
     * Stops the JVM after logging shutdown when the license lacks CAD. Otherwise it hides the
     * loading status and builds the menus, right-click menus and toolbar in that order, then links
     * the document and initializes lisp. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void handleThreadLockedInit(final boolean useTransactionId){
        try{
            //To Prevent use of CAD for unlicensed customers!
            if(!IceBoxMainPanel.useCADButton()){
                IceOptionPane.showMessageDialog(null, "ICEcad is unavailable as it is not a part of your license agreement.  To purchase, contact sales@vendor.example.");

                LogReporter.iceBoxShutdown(false);
                System.exit(0);
            }

            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOADING_AUTO_CAD);

            createCADMenu();
            createCADRightClickMenus();

            createCADToolBar();

            initializeNewLink(useTransactionId);

            initLispFunctions();
        }catch(Exception e) {
          System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1872)["
                  + e.getClass() + "]: " + e.getMessage());
          e.printStackTrace();

        }
    }

    /**
     * Links into a document. We need to create the undo block handle and add
     * an undo block where we can count undos.
     *
     * @param useTransactionId whether the cleanup for a newly opened file has to be run
     */
    protected void initializeNewLink(final boolean useTransactionId){
        // Order matters: undo counter and dimensions reset, cad utility and model space handed to
        // the root node, Model layout and layer "0" activated. The undo block is then created,
        // tagged and inserted, the default layer captured, and the optional open-file cleanup run.
        // Failures are printed.
        try {

            //this is the base undo counter
            undoCounter = 0;

            ICadDimAlignedNode.clearDimsCollection();

            //set the utility object in of the nodes so it can retreive points sent back from ICE objects
            rootNode.setCadUtility(cadDoc.getUtility());

            // now get the model space
            myModelSpace = cadDoc.getModelSpace();

            modelSpaceId = myModelSpace.getObjectID();
            rootNode.setModelSpace(myModelSpace);
            cadDoc.setActiveLayout(cadDoc.getLayouts().item(new Variant("Model")));
            cadDoc.setActiveLayer(cadDoc.getLayers().item(new Variant("0")));

            //create and link to the undoBlock
            double[] pt = {0, 0, 0};
            // The block's base point is the origin, passed as a SafeArray of three doubles inside
            // a Variant.
            SafeArray sa = new SafeArray(pt);
            Variant v1 = new Variant(sa, true);
            undoBlock = cadDoc.getBlocks().add(v1, "IceUndoBlock");

            //set the xdata on the undo block
            new SafeArray(pt);
            docController.setXData(undoBlock, "IceUndoBlock_0");

            // now insert this block
            v1 = new Variant(sa, true);

            // All CAD nodes are marked dirty; on versions other than 2004/2005 they are redrawn
            // before and after the block insertion.
            rootNode.setAllCadNodesDirty();

            if(!ICadHub.isAutoCad2004or05()){
                rootNode.processForDirectUpdate(false);
            }
            // Layers are unlocked only for inserting the block at scale 1, 1, 1 with rotation 0,
            // and locked again right after.
            rootNode.unlockLayers();
            myModelSpace.insertBlock(v1, "IceUndoBlock", 1, 1, 1, 0);
            rootNode.lockLayers();

            undoBlock.setName("*U");

            if(!ICadHub.isAutoCad2004or05()){
                rootNode.processForDirectUpdate(false);
            }

            //copy and paste fix
            try{
                // The active layer after linking becomes the default that resetToDefaultLayer
                // returns to.
                defaultLayer = cadDoc.getActiveLayer();
                rootNode.resetToDefaultLayer();
            }catch(Exception e){
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1922)["
                        + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }

            // A one-shot hub flag: the first link that sees it clears it and initializes lisp.
            if(ICadHub.linkActiveDocInitsLisp) {
                ICadHub.linkActiveDocInitsLisp = false;
                initLispFunctions();
            }

            // For a freshly opened file, part of the cleanup runs now; the rest runs when the
            // command thread sends the icestartupcont marker that beginLisp matches.
            if(useTransactionId) {
                IceProgressManager.displayStatusMessage("Preparing to load...", IceProgressManager.ICEProgressStatusOwnerID.PREP_LOAD);

                //perform all cleanup required after a new file is loaded
                docController.openFileCleanUp();

                //the rest of the cleanup runs when the command thread sends this lisp
                rootNode.initiateIceCommandThread("(defun c:icestartupcont nil nil) ");

                IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.PREP_LOAD);
            }

            inDocGUI.repaint();
        } catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1938)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Creates and sets up the undo block for this document.
     *
     */
    public void resetUndoBlock(){
        // Recreates and tags the undo block as initializeNewLink does, but without inserting it
        // and without resetting undoCounter.
        try{
            logger.debug("Resetting undo block");
            double[] pt = {0, 0, 0};
            SafeArray sa = new SafeArray(pt);
            Variant v1 = new Variant(sa, true);
            undoBlock = cadDoc.getBlocks().add(v1, "IceUndoBlock");
            docController.setXData(undoBlock, "IceUndoBlock_0");
            undoBlock.setName("*U");
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,1956)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Called when an Undo occurs. Runs the undo on the command module, drops the
     * tree nodes of the erased entities, deletes the erased ice entities from the
     * cad document and redraws the solution.
     */
    private void handleUndo(){
        try{
            // A handled undo lowers the local counter by one, matching the lower count the block
            // now holds.
            undosSoFar++;
            undoCounter--;

            ICadHub.printDebug(" SHOULD CALL UNDO ON COMMAND MODULE", logger);
            rootNode.removeDataModelListener();
            removeListener();

            // The ICE undo runs first, then the solution is rebuilt, before the erased CAD ids are
            // resolved.
            rootNode.getCommandModule().executeUndoCommand(solution);

            solution.rebuildAfterUndo();

            rootNode.unlockLayers();

            // For each erased id, the tree node and its link to the ICE entity are removed.
            Object[] erased = erasedEntsResolvingMap.keySet().toArray();
            for (int idx=0; idx < erased.length; idx++) {
                int currId = ((Integer)erased[idx]).intValue();

                ICadTreeNode nodeToDelete = (ICadTreeNode)rootNode.getIdMap().get(currId);
                if(nodeToDelete != null){
                    try{
                        CADPaintable eDelete = nodeToDelete.getIceEntity();
                        if(eDelete instanceof TransformableEntity){
                            ((TransformableEntity)eDelete).setCadNode(null);
                        }
                        rootNode.getIdMap().remove(currId);
                        nodeToDelete.removeFromParent();
                    }catch(Exception e){
                        System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2017)["
                                + e.getClass() + "]: " + e.getMessage());
                        e.printStackTrace();
                    }

                }

                // The CAD object for the id is deleted when its ICE xdata type starts with "Ice";
                // COM errors, such as an id with no object, are ignored.
                try{
                    IDispatch tempDispatch = cadDoc.objectIdToObject(currId);
                    IAcadEntity dispatchObject = IAcadEntityJCW.getIAcadEntityFromComPtr(tempDispatch.getPtr());
                    String ownership = docController.getIceXData(dispatchObject).getLanmerexType();
                    if(ownership != null && ownership.startsWith("Ice")){
                        dispatchObject.delete();
                    }
                }catch(ComJniException e){
                    //ignored
                }
            }

            ICadHub.printDebug("handleUndo(): Locking layers.", logger);
            rootNode.lockLayers();
            // Redraws with ICE undo recording off, so the redraw adds no undo entries, and then
            // restores the previous setting.
            solution.setDirty(rootNode.getListenerId());
            Boolean undoWasOn = UndoManager.isUndoOn();
            UndoManager.setUndoOn(false);
            rootNode.processForDirectUpdate(false);
            UndoManager.setUndoOn(undoWasOn);
            erasedEntsResolvingMap.clear();
            rootNode.addDataModelListener();

            // Once as many undos in a row have run as the ICE undo stack holds, AutoCAD's undo
            // history is cleared. Example: with a stack size of 3, the third undo in a row clears
            // it.
            if(undosSoFar == UndoManager.getInstance(rootNode.getSolution()).getUndoStackSize()){
                logger.trace(" CAN'T undo pass this point clearing Undo stack!");
                killUndo();
            }
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2066)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            addListener();
        }
    }

    /**
     * The cached size is updated only when both reads succeed.
     */
    public void updateDocDims(){
        try{
            cadDocHeight = cadDoc.getHeight();
            cadDocWidth = cadDoc.getWidth();
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2084)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Determines if the last command was an undo by comparing the count stored on the
     * undo block with the undo counter.
     *
     * @return true if an undo occurred
     */
    public boolean isUndo(){
        // The controller parses the count out of the block's xdata type string. A parse or COM
        // failure is logged and reported as "not an undo".
        try{
            int currVal = docController.parseOutCurrentUndoCount(docController.getIceXData(undoBlock).getLanmerexType());
            ICadHub.printDebug("Curr UNDO value from Block: "+currVal+" vs UNDO counter value: "+undoCounter, logger);
            return currVal < undoCounter;
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2100)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
            logger.error("Problems determining if command is undo or not", e);
        }
        return false; //last resort
    }

    public ICadDocumentGUI getInDocGUI() {
        return inDocGUI;
    }

    public void setInDocGUIHWND(int hwnd){
        inDocGUIHWND = hwnd;
    }

    /**
     * Read by postCommand's modal loop; setting it to true requests one direct update.
     */
    public void setRunModalUpdate(boolean update){
        runModalUpdate = update;
    }

    /**
     * postCommand's modal loop runs until another thread sets this to false.
     */
    public void setRunModalLoop(boolean runLoop){
        runModalLoop = runLoop;
    }

    /**
     * Passed to the direct update that runModalUpdate requests.
     */
    public void setRunModalRegen(boolean runRegen){
        runModalRegen = runRegen;
    }

    public IAcadBlock getUndoBlock() {
        return undoBlock;
    }

    public void setUndosSoFar(int undosSoFar) {
        this.undosSoFar = undosSoFar;
    }

    public ICadDocumentController getDocController() {
        return docController;
    }

    public boolean commandAffectsIce() {
        return commandAffectsIce;
    }

    public void setCommandAffectsIce(boolean commandAffectsIce) {
        this.commandAffectsIce = commandAffectsIce;
    }

    public void incrementUndoCounter() {
        undoCounter++;
    }

    public int getUndoCounter() {
        return undoCounter;
    }

    /**
     * Runs in three passes over startEndResolvingMap. First it collects the modified ILines by
     * hashCode. Then it drops ids whose entity has one of those ILines as an ancestor, and all
     * intersections. Finally it checks remaining line nodes for a rigid move and returns the start
     * delta of the first line examined.
     */
    public Point3f filterResMapForSegWallSets(){
        //make a local map of the modified ILinePaintables keyed by hash code
        HashMap aMap = new HashMap();
        for (Iterator itr = startEndResolvingMap.keySet().iterator(); itr.hasNext();) {
            int id = ((Integer) itr.next()).intValue();
            ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(id);
            if(nodeModified != null && nodeModified.getIceEntity() != null){
                CADPaintable paintable = nodeModified.getIceEntity();
                if(paintable instanceof ILinePaintable){
                    aMap.put(new Integer(paintable.hashCode()), (ILinePaintable)paintable);
                }
            }
        }

        //drop nodes whose iLine parents are modified as well, and intersections
        ArrayList ignoreCADNodeIds = new ArrayList();
        // Walks the whole parent chain, so a node nested several levels under a modified ILine is
        // dropped as well.
        for (Iterator itr = startEndResolvingMap.keySet().iterator(); itr.hasNext();) {
            int id = ((Integer) itr.next()).intValue();
            ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(id);
            if(nodeModified != null){
                CADPaintable paintable = nodeModified.getIceEntity();
                if(paintable != null){
                    EntityObject parent = paintable.getParentEntity();
                    while(parent != null){
                        if(parent instanceof ILinePaintable && (aMap.get(new Integer(parent.hashCode())) != null)){
                            ignoreCADNodeIds.add(new Integer(id));
                        }
                        parent = parent.getParentEntity();
                    }
                    if(paintable instanceof BasicIntersection){
                        ignoreCADNodeIds.add(new Integer(id));
                    }
                }
            }
        }

        //remove ignored ids
        for (Iterator itr = ignoreCADNodeIds.iterator(); itr.hasNext();) {
            Integer id = (Integer) itr.next();
            startEndResolvingMap.remove(id);
        }

        //determine the delta of the modified ILines and move them if the calc is the same for all!
        Point3f lastMovePoint = null;
        ignoreCADNodeIds.clear();
        iLinesForSingleMove.clear();
        // Each delta is CAD point minus ICE point. Example: ICE start (0,0,0) and end (10,0,0),
        // CAD start (5,2,0) and end (15,2,0), give equal deltas (5,2,0), so the line joins the
        // single move. A CAD end of (15,3,0) would differ by more than the 0.02 tolerance.
        for (Iterator itr = startEndResolvingMap.keySet().iterator(); itr.hasNext();) {
            int id = ((Integer) itr.next()).intValue();
            ICadTreeNode nodeModified = (ICadTreeNode)rootNode.getIdMap().get(id);
            if(nodeModified != null && nodeModified instanceof ICadLineNode){

                TransformableEntity iceEnt = (TransformableEntity) nodeModified.getIceEntity();
                try {
                    IAcadLine gline = ((ICadLineNode)nodeModified).getACadLine();
                    Variant startPoints = gline.getStartPoint();
                    Variant endPoints = gline.getEndPoint();

                    double[] startP = startPoints.getSafeArray().getDoubleArray();
                    double[] endP = endPoints.getSafeArray().getDoubleArray();

                    //cad points
                    Point3f cadStartPnt = ConversionUtilities.getIcePoint(startP);
                    Point3f cadEndPnt = ConversionUtilities.getIcePoint(endP);
                    //ice point
                    Point3f pS = ((ILinePaintable)iceEnt).getStartPoint3f();
                    Point3f pE = ((ILinePaintable)iceEnt).getEndPoint3f();

                    Point3f mS = new Point3f(cadStartPnt.x - pS.x, cadStartPnt.y - pS.y, cadStartPnt.z - pS.z);
                    Point3f mE = new Point3f(cadEndPnt.x - pE.x, cadEndPnt.y - pE.y, cadEndPnt.z - pE.z);

                    // lastMovePoint is taken from the first line examined and returned even when
                    // the single move is abandoned.
                    if(lastMovePoint == null) {
                        lastMovePoint = mS;
                    }

                    if(MathUtilities.isSamePoint(mS, mE, 0.02f)){
                        iLinesForSingleMove.add(iceEnt);
                        ignoreCADNodeIds.add(new Integer(id));
                    }else{
                        iLinesForSingleMove.clear();
                        break;
                    }
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2317)["
                            + e.getClass() + "]: " + e.getMessage());
                	e.printStackTrace();
                }
            }
        }

        //remove ignored ids
        for (Iterator itr = ignoreCADNodeIds.iterator(); itr.hasNext();) {
            Integer id = (Integer) itr.next();
            startEndResolvingMap.remove(id);
        }
        ignoreCADNodeIds.clear();

        return lastMovePoint;
    }

    public void setILineStyle(String name){
        docController.setCurrentStyle(name);
    }

    public void setStampableSolution(VisibleSolutionInterface vis){
        docController.setStampableSolution(vis);
    }

    public String getILineStyle(){
        return docController.getCurrentStyle();
    }

    public String getCurrentStyle(){
        return docController.getCurrentStyle();
    }

    /**
     * Cancelling an ILine does nothing in this view.
     */
    public void cancelILine(){
    }

    public void setCurrentStyleImage(Icon icon){
        inDocGUI.setStyleIcon(icon);
    }

    public Solution getSolution(){
        return solution;
    }

    public Component getMainWindow(){
        return inDocGUI;
    }

    public JFrame getMainFrame(){
        return inDocGUI;
    }

    public boolean isInstallFilesInProgress() {
        return installFilesInProgress;
    }

    /**
     * Runs before every ICE command. It resets undosSoFar, detaches both listeners (postCommand
     * reattaches them) and captures the current layer as the default.
     */
    public void preCommand(Command command) throws Exception{

        setUndosSoFar(0);
        removeListener();
        rootNode.removeDataModelListener();
        updateDefaultLayer();

        // A properties command gets a CAD undo mark that postCommand closes after its modal loop.
        if(command instanceof PropertiesCommand){
            cadDoc.startUndoMark();
        }

        // Open and New skip selection handling. Properties reads the CAD selection and falls back
        // to the whole solution when nothing is selected.
        if(!(command instanceof OpenCommand) && !(command instanceof NewCommand)){
            if(command instanceof PropertiesCommand){
                ICadHub.startRefreshingCAD();
                try {
                    handleSelectionChange();
                } catch (ComJniException e) {
                	e.printStackTrace();
                }
                if(solution.getSelectedEntities().size() == 0) {
                    solution.addSelectedEntity(solution);
                }
            }else if(command instanceof AddPlanDetailCommand || command instanceof AddElevationCommand){
                cadDoc.startUndoMark();
                // Detail and elevation commands need a selection; without one, preElevationAction
                // shows an error and this method returns early.
                if(!preElevationAction()){
                    return;
                }
            }
        }
    }

    public void updateDefaultLayer() {
        try {
            defaultLayer = cadDoc.getActiveLayer();
        }catch(ComJniException e) {
            logger.error("Unable to get Active Cad Layer", e);
        }
    }

    /**
     * Reads the CAD selection into ICE. When nothing is selected it returns false after showing an
     * error with CAD refreshing started.
     */
    public boolean preElevationAction() {

        try {
            handleSelectionChange();
        }catch(ComJniException e) {
        	e.printStackTrace();
        }

        if(solution.getSelectedEntities().size() == 0){
            ICadHub.startRefreshingCAD();
            GuiUtilities.showErrorMsg(inDocGUI, "Nothing currently selected.\nYou must first select an object to modify.");
            ICadHub.stopRefreshingCAD();
            return false;
        }
        return true;
    }

    /**
     * Runs after every ICE command. It advances the undo block count, finishes command-specific
     * CAD work, redraws, clears AutoCAD undo when ICE cannot undo, resets the layer and reattaches
     * the listeners that preCommand removed.
     */
    public void postCommand(Command command, boolean result) throws Exception{
        removeListener();

        //increment undo counter
        if(!(command instanceof NewIceCadEventCommand)){
            getDocController().incrementUndoBlockData();
        }else{
            if(commandAffectsIce()){
                getDocController().incrementUndoBlockData();
            }
        }

        if(command instanceof OpenCommand || command instanceof NewCommand){
            if(rootNode != null){
                solution.setDirty(rootNode.getListenerId());
            }
        }else if(command instanceof PropertiesCommand){
            // Polls every 25 ms until another thread clears runModalLoop, applying requested
            // updates meanwhile. A final update with regen follows, then focus returns to the
            // document and the undo mark opened in preCommand is closed.
            runModalLoop = true;

            while(runModalLoop){
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                if(runModalUpdate){
                    rootNode.processForDirectUpdate(runModalRegen);
                    runModalUpdate = false;
                }

            }

            rootNode.processForDirectUpdate(true);
            ICadWinAPICalls.switchToThisWindow(docHWND);


            cadDoc.endUndoMark();
        }else if(command instanceof AddPlanDetailCommand || command instanceof AddElevationCommand){
            // Queues ICEELEV plus escape for repeating, and closes the undo mark opened in
            // preCommand.
            repeatCommand = "ICEELEV \u001B";
            cadDoc.endUndoMark();

        }else if(command instanceof InstaWall || command instanceof CenterLineInstaWall){
            // Wall commands end by sending the escape character to the document.
            cadDoc.sendCommand("\u001B");
        }

        //model could have changed
        rootNode.processForDirectUpdate(command instanceof NewCommand);

        // AutoCAD's undo history is cleared when ICE undo is off or its stack is empty.
        if(!UndoManager.isUndoOn() || UndoManager.getInstance(rootNode.getSolution()).getUndoStackSize() == 0){
            killUndo();
        }

        //we set the current layer back to the default
        rootNode.resetToDefaultLayer();

        addListener();
        rootNode.addDataModelListener();

        // On versions other than 2004/2005, popup windows are hidden now and again after 1.5 s by
        // ICadPopupRefresher.
        if(!ICadHub.isAutoCad2004or05()) {
            ICadWinAPICalls.setThreadEnumOp(ICadWinAPICalls.HIDE_POPUPS);
            ICadWinAPICalls.enumWindows();
            //repeat the window enumeration after a delay
            new ICadPopupRefresher().start();
        }
    }

    public PlanInteractor getPlanInteractor(){
        return docController;
    }

    public CommandInterator getCommandIteractor(){
        return this;
    }

    /**
     * Stops the command thread, runs the close handling on 2004/2005, lets the superclass tear
     * down, and unregisters the menu view. It then destroys the root node and GUI and drops the
     * references.
     */
    public void destroy(){
        iceCommandThread.setAlive(false);

        //on 2004/05 the close handling is run here
        if(ICadHub.isAutoCad2004or05()){
            handleClose();
        }

        super.destroy();

        Menus.getInstance().removeView(this);

        rootNode.destroy();
        rootNode = null;
        if(inDocGUI != null){
            inDocGUI.destroy();
        }
        inDocGUI = null;

        iceCommandThread = null;
        docController = null;
    }

    public void setDocController(ICadDocumentController docController) {
        this.docController = docController;
    }

    public IAcadModelSpace getMyModelSpace() {
        return myModelSpace;
    }

    public void setMyModelSpace(IAcadModelSpace myModelSpace) {
        this.myModelSpace = myModelSpace;
    }

    /**
     * Runnable that calls nodeModified on one node and prints any exception.
     */
    private class NodeModifiedNotificationThread implements Runnable{
        private ICadTreeNode nodeModified = null;
        private ICadIceDocumentListener listener = null;

        public NodeModifiedNotificationThread(ICadTreeNode node, ICadIceDocumentListener listener){
            this.listener = listener;
            nodeModified = node;
        }

        public void run(){
            try {
                    nodeModified.nodeModified();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2129)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
        }
    }

    /**
     * Progress is sized by the number of menu items for this view, then the popup menus of the
     * chosen menu group are filled from the root menu.
     */
    public void rebuildMenus()
    {
        try
        {
            // reset cad menu rebuild status
            cadMenuRebuildStatus = 0;
            IceProgressManager.startProgressStatus("Updating IceCad Menus", Menus.getInstance().rootMenu.getCountOfMenuItems(this), IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
            // rebuild the menus
            Menus.getInstance().rootMenu.populateView(getMenus(), this);
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_MENU_REBUILD);
        }
        catch(Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2688)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * True if any registered app is an IceBoxApp.
     */
    public boolean isIceBoxRunning(){
        for(Iterator iter = IceApp.iceApps.iterator(); iter.hasNext(); ) {
            Object app = iter.next();
            if (app instanceof IceBoxApp) {
                return true;
            }
        }
        return false;
    }

    public int getModelSpaceId(){
        return modelSpaceId;
    }

    /**
     * Sets the active layer back to the default layer when no command is in progress.
     */
    public void resetActiveLayer(){
        try{
            if(rootNode != null && listenerAdded){
                if(!commandInProgress && rootNode.getLayers().get(0).getCadLayer() != null){
                    rootNode.resetToDefaultLayer();
                    ICadHub.printDebug("Changing the current layer back to 0", logger);
                }
            }
        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2775)["
                    + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public String getDocumentListenerName(){
        // The hash code tells apart the names of several listener instances in debug output.
        return "Ice DocListener: "+this.hashCode();
    }

    /**
     * Retries every 25 ms while sendCommand throws, showing a busy status. newArc is set only once
     * the send succeeds, and the status is then hidden.
     */
    public void sendArcCommand(){
        boolean waitingOnCAD = true;
        while(waitingOnCAD){
            try {
                cadDoc.sendCommand("_arc ");
                newArc = true;
                waitingOnCAD = false;
                IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_BUSY);
            } catch (ComJniException e) {
                //display status manager message, auto cad is busy
                waitingOnCAD = true;
                try {
                    IceProgressManager.displayStatusMessage("AutoCAD is busy, please complete current command", IceProgressManager.ICEProgressStatusOwnerID.CAD_BUSY);
                    Thread.sleep(25);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }//end of sending command
    }

    public void sendCircleCommand(){
        boolean waitingOnCAD = true;
        while(waitingOnCAD){
            try {
                // Unlike sendArcCommand, the flag is set before each attempt, so it is already
                // true while AutoCAD is busy.
                newCircle = true;
                cadDoc.sendCommand("_circle ");
                waitingOnCAD = false;
                IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.CAD_BUSY);
            } catch (ComJniException e) {
                //display status manager message, auto cad is busy
                waitingOnCAD = true;
                try {
                    IceProgressManager.displayStatusMessage("AutoCAD is busy, please complete current command", IceProgressManager.ICEProgressStatusOwnerID.CAD_BUSY);
                    Thread.sleep(25);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }//end of sending command
    }

    /**
     * Called from beginCommand. COPYCLIP and COPYBASE sync the selection, run the ICE copy and
     * start an empty paste solution. COPY only starts the empty paste solution. CUTCLIP runs the
     * ICE cut and clears pasteSol, so a later paste uses the IEExpertUtilities paste solution.
     */
    public void handleCopyPaste(String command){
        if(command.equalsIgnoreCase("COPYCLIP")){//copy
            try {
                handleSelectionChange();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2852)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
            CommandModule.getInstance(solution).executeCopyCommand(solution);
            ICadDocumentController.pasteSol = new Solution("CadPasteSolution", "CadPasteSolution", Solution.typeObjectByName("SolutionType"));
        }
        if(command.equalsIgnoreCase("COPYBASE")){//copybase
            try {
                handleSelectionChange();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2866)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
            CommandModule.getInstance(solution).executeCopyCommand(solution);
            ICadDocumentController.pasteSol = new Solution("CadPasteSolution", "CadPasteSolution", Solution.typeObjectByName("SolutionType"));
        }
        if(command.equalsIgnoreCase("COPY")){//copy
            //must handoff the resulting objects into the new solution to be added to tree and project
            ICadDocumentController.pasteSol = new Solution("CadPasteSolution", "CadPasteSolution", Solution.typeObjectByName("SolutionType"));
        }
        if(command.equalsIgnoreCase("CUTCLIP")){//cut
            try {
                handleSelectionChange();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2885)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
            CommandModule.getInstance(solution).executeCutCommand(solution);
            ICadDocumentController.pasteSol = null;
        }
    }

    /**
     * ICE command run by endCommand after PASTECLIP or COPY to merge pasted entities into the
     * solution.
     */
    class CADCopyPasteCommand extends Command
    {
        public CADCopyPasteCommand(Solution aSolution)
        {
            super(aSolution, true);
        }

        /**
         * Uses pasteSol when present and clears it afterwards; otherwise it uses the
         * IEExpertUtilities paste solution if one exists. The clone is snapped against the current
         * solution and added at the origin offset. Returns true even when neither source exists
         * and nothing changes.
         */
        protected boolean doAction() {
            if (ICadDocumentController.pasteSol == null && IEExpertUtilities.getPasteSolution() != null) {
                Solution pasteSolution = (Solution)IEExpertUtilities.getPasteSolution().clone();
                pasteSolution.refreshSnappableBounds();
                pasteSolution.calculateSnap(solution);
                CommandModuleWork.addSolutionDoAction(solution, pasteSolution, new Point3f());
                setCommandAffectsIce(true);
            } else if (ICadDocumentController.pasteSol != null) {
                Solution pasteSolution = (Solution)ICadDocumentController.pasteSol.clone();
                pasteSolution.refreshSnappableBounds();
                pasteSolution.calculateSnap(solution);
                CommandModuleWork.addSolutionDoAction(solution, pasteSolution, new Point3f());
                ICadDocumentController.pasteSol.clearSolution();
                setCommandAffectsIce(true);
            }

            return true;
        }
    }

    /**
     * Only logs; returns 0.
     */
    public int beginDocClose(boolean[] result){
        ICadHub.printDebug("["+getDocumentListenerName()+"] -> BEGIN DOC CLOSE ", logger);
        return 0;
    }

    /**
     * Repeats the popup-hiding window enumeration once, 1.5 s after it starts.
     */
    private class ICadPopupRefresher extends Thread{
        public void run(){
            try {
                Thread.sleep(1500);
            } catch (Exception e){
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2618)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
            ICadWinAPICalls.setThreadEnumOp(ICadWinAPICalls.HIDE_POPUPS);
            ICadWinAPICalls.enumWindows();
        }
    }

    /**
     * A command that needs a clean view queues ICERECONSTRUCT and clears AutoCAD undo, unless
     * handleUndo is running.
     */
    public void commandModuleStateChanged(CommandModuleStateEvent currentCommand) {
        if(currentCommand.currentCommand.isNeedCleanView() && rebuildAfterUndo){
            try {
                iceCommandThread.sendCommand("ICERECONSTRUCT ");
                killUndo();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2916)["
                        + e.getClass() + "]: " + e.getMessage());
            	e.printStackTrace();
            }
        }
    }

    public boolean isDimCommand(String command){
        // Case-sensitive prefix check; "DIMLINEAR" and "_dim" match, but mixed case such as
        // "Dimlinear" does not.
        return command.startsWith("_dim") ||command.startsWith("dim") || command.startsWith("_DIM") || command.startsWith("DIM");
    }

    public void killUndo() {
        // Sends AutoCAD's UNDO Control None and then UNDO Control All through the command thread,
        // which turns undo off and back on; the newlines act as entry.
        iceCommandThread.sendCommand("undo\ncontrol\nnone\n");
        iceCommandThread.sendCommand("undo\ncontrol\nall\n");
    }

    public int getDocHWND() {
        return docHWND;
    }

    public boolean isSave(String command){
        // Substring match in lower or upper case only: "QSAVE" and "qsave" match, "SaveAs" does
        // not.
        return (command.indexOf("save") != -1) || command.indexOf("SAVE") != -1;
    }

    /**
     * Under the write lock, activates the root node's first layer and redraws it in model space,
     * then clears AutoCAD undo. The lock is released and the listener reattached in finally.
     */
    public void handleILinesToFront(){
        try{
            removeListener();
            startTime = System.currentTimeMillis();

            solution.getWriteLock();
            //1. set acive layer to layer (0)
            cadDoc.setActiveLayer(rootNode.getLayers().get(0).getCadLayer());
            //2. redraw layer (0)
            rootNode.getLayers().get(0).redraw(myModelSpace);

            endTime = System.currentTimeMillis();

            killUndo();

        }catch(Exception e){
            System.out.println("Automatically Generated Exception Log(ICadIceDocumentListener.java,2957)["
                    + e.getClass() + "]: " + e.getMessage());
        	e.printStackTrace();
        }finally{
            solution.releaseWriteLock();
            addListener();
            ICadHub.printDebug(" ILINESTOFRONT took: "+(endTime-startTime), logger);
        }
    }

    public IAcadLayer getDefaultLayer(){
        return defaultLayer;
    }

    public boolean isAutoADT() {
        // True only when running on ADT and the automatic flag is on.
        return ICadHub.isADT() && autoADT;
    }

    public void setAutoADT(boolean autoADT) {
        this.autoADT = autoADT;
    }

    public boolean isMirror(){
        return isMirror;
    }

    /**
     * Showing a single entity in a view is not supported here.
     */
    public void showEntity(TransformableEntity ent, IceViews.ICE_VIEW dest) {
        // NOOP
    }
}
