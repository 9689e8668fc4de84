package net.dalmedex.icecore.icecad.ice;

import com.sun.jna.platform.win32.WinDef;

import java.awt.Component;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.main.commandmodules.ShutdownCommand;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.observable.PaletteCadObserver;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.ui.splash.SplashScreen;
import net.dalmedex.icebox.utilities.ActionUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceUser32;
import net.dalmedex.icecore.icecad.ice.commands.invoker.AutoCADDocumentConnectCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.CloseIceCadDocumentCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.DeveloperModeCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.IceCadCommandContainer;
import net.dalmedex.icecore.icecad.ice.commands.invoker.LoadCadDataCommand;
import net.dalmedex.icecore.icecad.ice.commands.invoker.PingCommand;
import net.dalmedex.icecore.icecad.ice.exception.IceCadConnectException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadAbortedException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadPluginNotInstalledException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadPluginNotUpToDateException;
import net.dalmedex.icecore.icecad.ice.menu.IceCadPopupMenu;
import net.dalmedex.icecore.icecad.ice.plugininstall.Installer;
import net.dalmedex.icecore.icecad.ice.util.AutoCADMajorMinorVersion;
import net.dalmedex.icecore.icecad.ice.util.CommandWrapperContainer;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileLock;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.log4j.Logger;

/**
 * This is the main application class for instances of ICEcad
 */
public class IceCadIceApp extends IceApp {

    /** Message shown to display out of date plugin message */
    private static final String NOT_UP_TO_DATE_MSG =
            "ICEcad cannot start because the ICEcad plugin has not been updated in AutoCAD.\n"
                    + "If AutoCAD is running, please close it and try again.";

    /** Message shown to display that the plugin could not be installed into AutoCAD. */
    private static final String NOT_INSTALLED_SUCCESSFULLY_MSG =
            "ICEcad has not been successfully installed into AutoCAD and cannot start.";

    /** Message shown if ICEcad fails to load into AutoCAD */
    private static final String ICECAD_LOAD_FAILED_MSG =
            "ICEcad failed to load in AutoCAD.\n" + "Restart AutoCAD and try again.";

    /** Message shown when ICEcad cannot connect to AutoCAD */
    private static final String ICECAD_CONNECT_FAILED_MSG =
            "ICEcad failed to connect to AutoCAD.\n" + "Restart AutoCAD and try again.";

    /** Directory holding the ICEcad splash resources */
    public static String ICE_CAD_SPLASH_DIRECTORY =
            IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE, "icecad.splashDirectory",
                    "resources/IceCad/splash/");

    /** Use the Dot Net ICEcad dll */
    public static boolean USE_DOT_NET_ICE_CAD =
            Boolean.valueOf(IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,
                    "icecad.useDotNetIceCad", "true"));

    /** URL of the transport used for messages */
    public static String ICE_CAD_TRANSPORT_URL = IceApp.getPropertyValue(MAINSTATE_RESOURCE_BUNDLE,
            "icecad.transportUrl", "socket:127.0.0.1:11000");

    /** The number of command threads */
    public static int ICE_CAD_COMMAND_THREAD_COUNT = Integer.valueOf(IceApp.getPropertyValue(
            MAINSTATE_RESOURCE_BUNDLE, "icecad.cmdThreadCount", "1"));

    /** Use the locking file for the dwg */
    public static boolean USE_ICE_CAD_DWG_FILE_LOCKING = Boolean.valueOf(IceApp.getPropertyValue(
            MAINSTATE_RESOURCE_BUNDLE, "icecad.lockDwg", "true"));

    /** The solution for this ICEbox app (if applicable) */
    private Solution solution;

    /** This will control all application level activity against this app */
    private IceCadAppView iceCadAppView;

    /** The command interator that will take care of rationalizing all commands */
    private IceCadCommandInterator iceCadCommandInterator;

    /** This will manage all of the wrappers */
    private CommandWrapperContainer commandWrapperContainer;

    /** Observer of palette changes */
    private PaletteCadObserver paletteObserver;

    /** This is the automatic listener of the ICE side modification events */
    private IceCadDataModelListener iceCadDataModelListener;

    /** This will listen to command module events */
    private IceCadCommandModuleStateListener iceCadCommandModuleStateListener;

    /** Boolean to indicate whether or not this ICEcad has been started */
    private boolean started = false;

    /** Boolean to manage when the init happens */
    private boolean initialized;

    /**
     * Boolean value to indicate if the startup dialogs should be launched when the document is
     * connected
     */
    private boolean showStartup;

    /** Indicates if this instance has already checked the plugin */
    private boolean pluginVerified;

    /** If true, load the file as a legacy file instead of a proper ICEcad file */
    private boolean loadingLegacyFile;

    /** The abstraction to collect any shutdown events for ICEcad */
    private IceCadShutdownHook shutdownHook;

    /** Install the plugin into AutoCAD */
    private Installer pluginInstaller;

    /** The connection to the other process */
    private IceCadConnection connection;

    /** The AutoCAD version that we are currently connected to for this instance of ICEcad */
    private AutoCADMajorMinorVersion version;

    /** Container of commands to invoke back against the .Net side */
    private IceCadCommandContainer commandContainer;

    /** A List of selections by key value */
    private IceCadSelectionContainer selectionContainer;

    /** A clipboard to mimic the ICEbox clipboard but on the cad side */
    private IceCadClipboard clipboard;

    /** The container of the copied items */
    private CopiedContainer copiedContainer;

    /** Progress bar to display that we are doing the transport of ICEcad */
    private IceCadProgressBar progressBar;

    /** The customized popup menu for ICEcad production */
    private IceCadPopupMenu iceCadPopupMenu;

    /** This is the only instance of ICEcad that will be launched on the ICEbox side */
    private static IceCadIceApp instance = null;

    /** Logger for this class */
    private static final Logger LOG = Logger.getLogger(IceCadIceApp.class);

    /** The main iceBox main window handle */
    private WinDef.HWND iceBoxMainWindowHandle;

    /**
     * Constructs an IceCadIceApp with the given solution
     *
     * @param solution         - the solution that we are starting
     * @param title            - title to show on the frame
     * @param isMain           - flag to check to see if this is the main instance of ICEbox
     * @param showWindow       if true, show the window
     * @param loadPlugins      if true, load plugins
     * @param runHeadless      if true, don't show any dialogs
     *
     */
    private IceCadIceApp(Solution solution, String title, boolean isMain, boolean showWindow,
                         boolean loadPlugins, boolean runHeadless) {
        // Private so that every instance comes through getInstance(Solution).
        super(solution, title, isMain, showWindow, loadPlugins, runHeadless);
    }

    /**
     * Get the instance of ICEcad
     *
     * @return the instance of ICEcad launched on the java side that will manage everything
     */
    public static final IceCadIceApp getInstance(Solution solution) {
        // The solution argument is used only on the first call. Later calls return the existing
        // instance unchanged. A null solution makes this the main instance.
        if (instance == null) {
            instance = new IceCadIceApp(solution, null, (solution == null), true, false, false);
        }
        return instance;
    }

    /**
     * Get the instance of ICEcad if one has been launched
     *
     * @return the instance of ICEcad launched on the java side or null if it has not been launched
     */
    public static final IceCadIceApp getInstance() {
        // Returns null until getInstance(Solution) has created the instance.
        return instance;
    }

    /**
     * Init this ICEcad from the ICEbox side
     *
     * @param solution the solution that this frame will manage
     * @param title    the title of the window
     */
    @Override
    public void init(Solution solution, String title) {
        // A null solution means ICEcad is started on its own, so startIce builds the data model
        // and startup dialogs are turned off. A solution passed in from ICEbox turns them on.
        if (solution == null) {
            solution = startIce();
            showStartup = false;
        } else {
            showStartup = true;
        }
        // The solution is replaced on every call, even when the collaborators below are already
        // built.
        this.solution = solution;
        // Collaborators are built once per start. releaseResources clears initialized, so the next
        // init after a close rebuilds all of them and registers a fresh shutdown hook.
        if (!initialized) {
            iceCadAppView = new IceCadAppView(this);
            iceCadCommandInterator = new IceCadCommandInterator(this);
            commandWrapperContainer = new CommandWrapperContainer(this);
            paletteObserver = new PaletteCadObserver(this);
            pluginInstaller = new Installer();
            commandContainer = new IceCadCommandContainer();
            connection = new IceCadConnection(this);
            selectionContainer = new IceCadSelectionContainer();
            clipboard = new IceCadClipboard(this);
            copiedContainer = new CopiedContainer(this);
            shutdownHook = new IceCadShutdownHook(this);
            // Runtime rejects registering the same hook twice. The hook is removed and its field
            // cleared in close before initialized can go false, so each init registers a new
            // object.
            Runtime.getRuntime().addShutdownHook(shutdownHook);
            initialized = true;
        }
    }

    /**
     * Initiate ICEcad from the Java side.
     *
     * @return true, if ICEcad successfully started.
     */
    public synchronized boolean connect() {
        // verify we have the correct version of the plugin installed, then connect to AutoCAD
        try {
            // The plugin is checked once per instance. pluginVerified is never reset, so
            // reconnecting after a close skips the check.
            if (!pluginVerified) {
                checkPlugin();
            }

            // The handle is looked up by the main frame's title only, since the class name is
            // null. It is cached after the first successful lookup.
            if (iceBoxMainWindowHandle == null) {
                iceBoxMainWindowHandle = IceUser32.MYINSTANCE.FindWindow(null, IceBoxApp.getMainPanel().getMainFrame().getTitle());
            }

            boolean fileExists = false;
            // Only non-legacy ICEcad solutions have a linked dwg. If it is missing, the user is
            // warned and fileExists stays false, so the flow below falls through to
            // connectToDocument to pick a new document.
            if (!USE_LEGACY_ICECAD_SAVE && solution.isIceCadSolution()) {
                if (IceCadFileUtilities.getIceCadFile().exists()) {
                    fileExists = true;
                } else {
                    IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
                            "The dwg file linked to this ICE file is no longer available.\n"
                                    + "ICEcad will ask you to link to a new AutoCAD document.",
                            "DWG File Not Available", JOptionPane.WARNING_MESSAGE);
                }
            }

            if (this.showStartup) {
                this.showStartup = false;
            }

            // The connection must be open before any command from the command container is invoked
            // below.
            connection.connect();


            // Created once per start; close sets it back to null.
            if (iceCadPopupMenu == null) {
                iceCadPopupMenu = new IceCadPopupMenu(this);
            }

            // If a document is already connected, the cad button is only brought in line.
            // Otherwise the linked dwg is loaded or a new document is requested.
            if (!USE_LEGACY_ICECAD_SAVE) {
                if (!isConnectedToDocument()) {
                    if (fileExists) {
                        loadIceCadDwg();
                    } else {
                        connectToDocument();
                    }
                    // Still unconnected here means the load or connect did not reach
                    // cadDocumentConnected, for example because the user aborted. The cad button
                    // is switched back off.
                    if (!isConnectedToDocument()) {
                        // Turn cad button off
                        resetCadButton();
                    }
                } else {
                    IceBoxApp.getMainPanel().getCadButton().setSelected(true);
                }
            } else {
                connectToDocumentLegacy(null);
            }

            // Reached only when no exception was thrown above. The finally block relies on this
            // flag to decide whether to tear down.
            this.started = true;

        } catch (IceCadLoadAbortedException e) {
            LOG.info("User aborted ICEcad start");
        } catch (IceCadPluginNotUpToDateException e) {
            LOG.error("Error starting ICEcad - plugin not up to date", e);
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), NOT_UP_TO_DATE_MSG, "ICEcad Error",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IceCadPluginNotInstalledException e) {
            LOG.error("Error starting ICEcad - plugin not installed", e);
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), NOT_INSTALLED_SUCCESSFULLY_MSG,
                    "ICEcad Error", JOptionPane.ERROR_MESSAGE);
        } catch (IceCadLoadException e) {
            LOG.error("Error starting ICEcad - ICEcad dll load exception", e);
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), ICECAD_LOAD_FAILED_MSG, "ICEcad Error",
                    JOptionPane.ERROR_MESSAGE);
        } catch (IceCadConnectException e) {
            LOG.error("Error starting ICEcad - connect exception", e);
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), ICECAD_CONNECT_FAILED_MSG, "ICEcad Error",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Any failure, including a user abort or an uncaught runtime exception, ends in a
            // forced close with no prompts. The splash is ended whatever the outcome.
            if (!this.started) {
                close(true);
            }
            SplashScreen.endSplash();
        }
        return this.started;
    }

    /**
     * Load the ICEcad DWG model into the AutoCAD model
     *
     * @throws IceCadConnectException if we cannot connect to the cad document
     */
    public void loadIceCadDwg() throws IceCadConnectException {
        try {
            // The file lock is released so AutoCAD can open the dwg. cadDocumentDestroyed takes it
            // again. If load returns false, no connect callback runs and the lock stays released.
            IceCadFileLock.getInstance().unlock();
            if (getCommandContainer().getCommand(LoadCadDataCommand.class)
                    .load(IceCadFileUtilities.getIceCadFile().getAbsolutePath())) {
                cadDocumentConnected();
            }
        } catch (CommandInvokeException e) {
            // Wrapped so that connect reports it as a connect failure with its own message.
            throw new IceCadConnectException("Error loading ICEcad DWG", e);
        }
    }

    /**
     * Start the ICE data model for ICEcad
     */
    private Solution startIce() {

        // Create the thing that holds all information
        net.lanmerex.icelib.main.Solution.initWorld();

        // Populate catalogs
        net.lanmerex.icelib.main.Solution.populateTree();

        // The world is initialized and catalogs populated before the type is looked up by name
        // below.
        configureCatalogs();

        // Create a solution
        TypeObject object = net.lanmerex.icelib.main.Solution.typeObjectByName("SolutionType");
        Solution solution =
                new Solution("untitled", "Initial IceBox Solution Description", object);
        solution.setMainSolution(true);

        // Read in and set User Saved properties
        UserConfigurationProperties.getInstance().resetToUserSavedValues();

        // Called for its side effect of setting up the command module for this solution; the
        // returned value is not kept.
        CommandModule.getInstance(solution);

        ProductPaletteUtilities.createProductPalette();

        return solution;
    }

    /**
     * Check the plugin loaded into AutoCAD and install/update it if it needs to
     */
    private void checkPlugin() throws IceCadPluginNotInstalledException,
            IceCadPluginNotUpToDateException {
        // pluginVerified is set only when checkAndInstall returns without throwing, so a failed
        // check runs again on the next connect.
        pluginInstaller.checkAndInstall();
        this.pluginVerified = true;
    }

    /**
     * From the java side, initiate the connect to document against the .Net side
     */
    public void connectToDocument() {
        LOG.info("Calling to connect to new document");
        // A false result means the user aborted. No callback runs and nothing is registered.
        if (commandContainer.getCommand(AutoCADDocumentConnectCommand.class).connect()) {
            cadDocumentConnected();
        } else {
            LOG.info("Connected to new document aborted");
        }
    }

    /**
     * From the java side, initiate the connect to document against the .Net side
     *
     */
    public void connectToDocumentLegacy(String legacyFilePath) {
        LOG.info("Calling to connect to new document: " + legacyFilePath);
        // Unlike connectToDocument, the result of connect is not used here and
        // cadDocumentConnected is not called from this method.
        commandContainer.getCommand(AutoCADDocumentConnectCommand.class).connect(legacyFilePath);
        LOG.info("Connected to new document: " + legacyFilePath);
    }

    /**
     * From the ICEbox side, initiate the closing of a document against the .Net side.
     *
     * @throws IllegalStateException if there is any problem closing a document.
     */
    public void closeIceCadDocument() {
        // Does nothing when no document is connected. An invoke failure is rethrown unchecked.
        if (isConnectedToDocument()) {
            try {
                getInstance().getCommandContainer().getCommand(CloseIceCadDocumentCommand.class)
                        .close();
            } catch (CommandInvokeException e) {
                throw new IllegalStateException("Could not close ICEcad document", e);
            }
        }
    }

    /**
     * A callback to let ICEbox know that a AutoCAD document has been connected to
     */
    public void cadDocumentConnected() {
        LOG.info("Connected to cad document");
        // A new progress bar and listener pair are created on every connect. cadDocumentClosed
        // removes and closes them.
        progressBar = new IceCadProgressBar(getMessageService());
        IceProgressManager.addStatusListener(progressBar);
        iceCadDataModelListener = new IceCadDataModelListener(this);
        // The command module listener wraps the data model listener. Both are closed and cleared
        // together in cadDocumentClosed.
        iceCadCommandModuleStateListener = new IceCadCommandModuleStateListener(iceCadDataModelListener);
        // Register the data model listener
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("Register ICECad") {
            @Override
            public void executeTask() {
                (new FireModelEventsCommand(solution, true)).scheduleExecute(CommandModule.getIceConsole());
            }
        });
        // Guarded so that repeated connects do not add this app to iceApps twice.
        if (!IceApp.iceApps.contains(this)) {
            LOG.info("Registering icecad in iceapps");
            IceApp.iceApps.add(this);
        }
        // The export and remove dwg actions are enabled only while a document is connected.
        // cadDocumentClosed disables them again.
        ActionUtilities.setActionEnabled(
                Menus.getInstance().exportIceCadDwg.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()),
                true);
        ActionUtilities.setActionEnabled(
                Menus.getInstance().removeIceCadDwg.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()),
                true);
        IceBoxApp.getMainPanel().getCadButton().setSelected(true);
    }

    /**
     * A callback to let ICEbox know that an open AutoCAD document has been closed
     */
    public synchronized void cadDocumentClosed() {
        LOG.info("Ice cad document closed");
        // Also runs when no document was connected, because close calls it unconditionally. The
        // listeners are therefore null-checked.
        IceProgressManager.removeStatusListener(progressBar);
        progressBar = null;
        clipboard.close();
        if (iceCadDataModelListener != null) {
            LOG.info("Closing icecad DML");
            iceCadDataModelListener.close();
            iceCadDataModelListener = null;
            // Cleared under the same check as the data model listener because both are always set
            // together in cadDocumentConnected.
            iceCadCommandModuleStateListener.close();
            iceCadCommandModuleStateListener = null;
        }

        selectionContainer.close();
        // Removing this app here is what lets close see an empty iceApps and schedule the
        // shutdown.
        iceApps.remove(this);
        ActionUtilities.setActionEnabled(
                Menus.getInstance().exportIceCadDwg.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()),
                false);
        ActionUtilities.setActionEnabled(
                Menus.getInstance().removeIceCadDwg.getIceBoxMainPanelAction(IceBoxApp.getMainPanel()),
                false);
        resetCadButton();
    }

    /**
     * Our <code>DocumentDestroyed</code> callback.
     *
     * Locks the ICEcad file again if the solution is an ICEcad solution.
     */
    public void cadDocumentDestroyed() {
        // Pairs with the unlock in loadIceCadDwg. Only ICEcad solutions hold the dwg lock.
        if (solution.isIceCadSolution()) {
            IceCadFileLock.getInstance().lock();
        }
    }

    /**
     * Determines if we need to close the current AutoCAD and reconnect the connection so that the
     * ICEcad DWG file can be properly deleted. This is only true if undo is disabled or there are
     * no undo turns.
     *
     * @return true, if the document needs to be reloaded, false if it an be saved.
     */
    public boolean requiresAutoCADUndoClear() {
        // Short-circuits, so the undo manager is consulted only when undo is enabled.
        return (!UndoManager.isUndoEnabled())
                || !UndoManager.getInstance(solution).hasUndoTurns();
    }

    /**
     * Ping this instance of ICEcad to make sure that it can still accept commands
     *
     * @return true, if it is ready to accept commands
     */
    public synchronized boolean ping() {
        // Any invoke failure, illegal state, or null reference yields false. The last covers a
        // ping before init has built the command container.
        boolean result = false;
        try {
            result = commandContainer.getCommand(PingCommand.class).ping();
        } catch (CommandInvokeException e) {
            // Ignored, the ping simply fails
        } catch (IllegalStateException | NullPointerException e) {
            // Ignored, the ping simply fails
        }
        return result;
    }

    /**
     * Remove the shutdown hook if it is no longer needed
     */
    private void removeShutdownHook() {
        // Clearing the field makes a second call a no-op.
        if (shutdownHook != null) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
            shutdownHook = null;
        }
    }

    /**
     * Close this instance of ICEcad completely including any commands back against
     * AutoCAD and the connection
     *
     * @param forceClose if true, do not perform any dialogs to prompt the user
     */

    public synchronized void close(final boolean forceClose) {
        LOG.info("Icecad closing");
        iceCadPopupMenu = null;
        // Requires init to have run, because the connection, clipboard and selection container are
        // used without null checks.
        removeShutdownHook();
        connection.disableProxyCleaning();
        // The document teardown runs before releaseResources closes the connection.
        cadDocumentClosed();
        releaseResources(forceClose);
        showStartup = true;
        started = false;
        // cadDocumentClosed has already removed this app. The ICE shutdown is scheduled only when
        // no other ICE app remains registered.
        if (IceApp.iceApps.size() == 0) {
            // The renderer is looked up now and captured for the queued task.
            final Render3D render3D = Render3D.getRender3d(solution);
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                @Override
                public void executeTask() {
                    (new ShutdownCommand(solution, render3D)).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    }

    /**
     * Release any resources to do with the ICEcad instance
     *
     * @param forceClose if true, do not perform any dialogs to prompt the user
     */
    public void releaseResources(boolean forceClose) {
        // Forces the next init to rebuild every collaborator.
        initialized = false;
        // Cleared here and set again by the loader once the next AutoCAD version has been read.
        version = null;
        connection.close(forceClose);
        paletteObserver.detach();
    }

    /**
     * Returns whether or not ICEcad has started on the java side
     *
     * @return true, if ICEcad has started on the java side
     */
    public boolean isIceCadRunning() {
        return started;
    }

    /**
     * Get the application view that collects all top level commands against ICEcad
     *
     * @return the application view for ICEcad
     */
    public IceCadAppView getIceCadAppView() {
        return iceCadAppView;
    }

    /**
     * Get the command interator that manages and collects all method calls
     *
     * @return the command interator to collect the results of calls
     */
    public IceCadCommandInterator getIceCadCommandInterator() {
        return iceCadCommandInterator;
    }

    /**
     * Get the wrapper container that collects wrapper objects and performs all functions the the
     * given wrapper objects
     *
     * @return the wrapper container to hold all of the wrappers
     */
    public CommandWrapperContainer getCommandWrapperContainer() {
        return commandWrapperContainer;
    }

    /**
     * Get the message service of the connection to the .Net side
     *
     * @return the message service of the connection
     */
    public MessageService<?> getMessageService() {
        // Requires init to have run, because the connection is read without a null check.
        return connection.getMessageService();
    }

    /**
     * Get the container of all of the home grown ICEcad command structure
     *
     * @return the command container to hold all commands
     */
    public IceCadCommandContainer getCommandContainer() {
        return commandContainer;
    }

    /**
     * Get the container of all of the AutoCAD Selection methods and wrappers for selection sets
     *
     * @return the container of the Selection data
     */
    public IceCadSelectionContainer getSelectionContainer() {
        return selectionContainer;
    }

    /**
     * Get the clipboard for ICEcad to copy and paste with
     *
     * @return the personal clipboard for ICEcad
     */
    public IceCadClipboard getClipboard() {
        return clipboard;
    }

    /**
     * Get the copied container that holds the copied components
     *
     * @return the container of copied items
     */
    public CopiedContainer getCopiedContainer() {
        return copiedContainer;
    }

    /**
     * Get the listener of the ICE side data model
     *
     * @return the data model listener
     */
    public IceCadDataModelListener getIceCadDataModelListener() {
        return iceCadDataModelListener;
    }

    /**
     * Get the listener for the command module.
     *
     * @return the IceCadCommandModuleStateListener.
     */
    public IceCadCommandModuleStateListener getIceCadCommandModuleStateListener() {
        return iceCadCommandModuleStateListener;
    }

    /**
     * Get the palette observer of this application
     *
     * @return the palette observer instance of this application
     */
    public PaletteCadObserver getPaletteObserver() {
        return paletteObserver;
    }

    /**
     * Get the plugin installer.
     *
     * @return the plugin installer
     */

    public Installer getPluginInstaller() {
        return pluginInstaller;
    }

    /**
     * Retrieve the solution that is being managed by this instance of ICEcad
     *
     * @return the solution instance
     */
    @Override
    public Solution getSolution() {
        return solution;
    }

    /**
     * Toggle developer mode for ICEcad.
     */
    public void toggleDeveloperMode() {
        try {
            commandContainer.getCommand(DeveloperModeCommand.class).startDevMode();
            LOG.info("ICEcad developer mode turned on");
        } catch (CommandInvokeException e) {
            LOG.warn("Error turning on ICEcad developer mode", e);
        }
    }

    /**
     * Determine if this ICEcad instance is in legacy mode
     *
     * @return true, if it is legacy mode
     */
    public boolean isLoadingLegacyFile() {
        return loadingLegacyFile;
    }

    /**
     * Set legacy mode for ICEcad
     *
     * @param loadingLegacyFile the boolean value of setting the ICEcad file to legacy mode
     */
    public void setLoadingLegacyFile(boolean loadingLegacyFile) {
        this.loadingLegacyFile = loadingLegacyFile;
    }

    /**
     * An empty method to comply to inheritance
     */
    @Override()
    public void clearAssests() {
        // Do Nothing
    }

    /**
     * Returns nothing to comply with inherited structure
     *
     * @return nothing
     */
    @Override()
    public JFrame getAppFrame() {
        return null;
    }

    /**
     * No need for method
     *
     * @return nothing
     */
    @Override()
    public int getWindowCenterX() {
        return 0;
    }

    /**
     * No need for method - needed for Inheritance
     *
     * @return nothing
     */
    @Override()
    public int getWindowCenterY() {
        return 0;
    }

    /**
     * An empty method to adhere to inherited structure
     */
    @Override()
    public void openIceFile(File iceFile) {
        // ICEcad has nothing to open
    }

    /**
     * Prepare for futher processing of dialogs
     */
    @Override()
    protected void prepareForDialog() {
        // Do Nothing
    }

    /**
     * No proper main window
     *
     * @return null
     */
    @Override
    public Component getMainWindow() {
        return null;
    }

    /**
     * Returns the appView belonging to this app
     *
     * @return appView
     */
    @Override
    public AppView getAppView() {
        return iceCadAppView;
    }

    /**
     * Returns whether or not the ICEcad instance has a message service.
     *
     * @return <code>true</code> if ICEcad is connected, otherwise <code>false</code>
     */
    public boolean isConnected() {
        // Relies on the connection returning null when no message service is open.
        return getMessageService() != null;
    }

    /**
     * Returns whether or not the ICEcad is connected to an AutoCAD Document
     *
     * @return <code>true</code> if ICEcad is connected to a document, otherwise <code>false</code>
     */
    public boolean isConnectedToDocument() {
        // The data model listener is non-null only between cadDocumentConnected and
        // cadDocumentClosed. This check therefore tracks the document callbacks, not just the
        // transport.
        return isConnected() && getIceCadDataModelListener() != null;
    }

    /**
     * Get the right click context menu
     *
     * @return the <code>IceCadPopupMenu</code> right click menu
     */
    public IceCadPopupMenu getIceCadPopupMenu() {
        return iceCadPopupMenu;
    }

    /**
     * Get the AutoCAD version that we are currently attached to for this instance of ICEcad
     *
     * @return the AutoCAD version that we are attached to
     */
    public AutoCADMajorMinorVersion getVersion() {
        return version;
    }

    /**
     * Set the AutoCAD version that ICEcad is attached to
     *
     * @param version the version of AutoCAD that ICEcad is attached to
     */
    void setVersion(AutoCADMajorMinorVersion version) {
        // Package-private so that only the loader in this package sets it, right after parsing the
        // version line.
        this.version = version;
    }

    /**
     * Get the user32.dll main window handle for the ICEbox main window.
     *
     * @return the ICEbox main window handle
     */
    public WinDef.HWND getIceBoxMainWindowHandle() {
        // Null until the first connect has looked it up.
        return iceBoxMainWindowHandle;
    }
}
