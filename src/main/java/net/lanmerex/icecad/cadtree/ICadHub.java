/*
 * Connects to a running or newly started AutoCAD over COM, listens to its application events and
 * tracks which drawing is linked to the ICE document listener. init creates the listener map,
 * loads the shared Solution world once, then calls initializeCad. That call subscribes this object
 * to events, waits for an active drawing, registers the app name, sends a startup command and
 * creates the active ICadIceDocumentListener. Later, endLisp rescans open drawings through
 * handleNewDocument, which links each unlinked named drawing as active or non-ICE. Window events
 * update a shared center point and fire window-state events on short-lived threads.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadDocuments;
import jcw.AutoCAD._DAcadApplicationEvents;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.ui.splash.SplashScreen;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

public class ICadHub extends IceApp implements _DAcadApplicationEvents {
	private static Logger logger = Logger.getLogger(ICadHub.class);

	public static String debugIntercept = null;
	/**
	 * Created in initializeCad. printDebug writes to it only once it is non-null, and getAppFrame
	 * falls back to its frame.
	 */
	public static ICadHubConsole iceCadConsole = null;
	/**
	 * -1 means the window handle is not known yet. It is set at the end of a successful
	 * initializeCad, and startRefreshingCAD does nothing while it is -1.
	 */
	public static int cadAppHWND = -1;
	/**
	 * Screen center of the CAD main window, recomputed on move, resize and window-change events.
	 * prepareForDialog centers the console frame on it.
	 */
	public static int cadAppCenterX;
	public static int cadAppCenterY;
	
	/**
	 * Set to true when linkActiveDocument reuses the existing listener for a new drawing; nothing
	 * in this class sets it back.
	 */
	public static boolean linkActiveDocInitsLisp = false;
			
	/**
	 * Shared by the static helpers here; stays null until initializeCad connects, and
	 * getAutoCadVersion returns null while it is.
	 */
	public static AcadApplication acadApp = null;

	/**
	 * Drawing currently linked as active. handleNewDocument links a drawing as active only while
	 * this is null, and handleDocumentClose clears it.
	 */
	private AcadDocument activeDocument = null;
	private boolean linked = false;

	// A reference to the one and only document listener that expects ice to be loaded on the document
	private ICadIceDocumentListener activeDocListener;
	/**
	 * Only one refresher runs at a time: refreshingInProgress blocks a second start, and stopping
	 * tells the current refresher to leave its loop.
	 */
	private static CadRefresher cadRefresher = null;
	private static boolean refreshingInProgress = false;

	public static boolean debug = true;

	/**
	 * Listeners keyed by the ID each reports. The map is created in init, so calls that touch it
	 * earlier throw. A drawing counts as linked when its ID has an entry here.
	 */
	private Map<Integer, ICadDocumentListener> documentListeners;

	/**
	 * Filled lazily on first use; a null result is not kept, so the next call asks AutoCAD again.
	 */
	private static String autoCadVersion = null;
	private static String autoCadName = null;

	public ICadHub(Solution solution) {
		// The third base argument is true exactly when no Solution is given; the no-argument
		// constructor behaves as if null were passed.
		super(solution, null, (solution == null), true, false, false);
	}
	
	public ICadHub() {
		super(null, null, true, true, false, false);
	}

	public ICadIceDocumentListener getDocumentListener() {
		return activeDocListener;
	}

	public void removeDocumentListener(int id) {
		ICadDocumentListener removed = documentListeners.remove(id);
	}

	private static void printDebug(String message) {
		printDebug(message, logger);
	}

	/**
	 * Logs at debug level only when the logger allows it, and also echoes to the console once it
	 * exists.
	 */
	public static void printDebug(String message, Logger logger) {
		if (logger.isDebugEnabled()) {
			logger.debug(message);
		}
		if (iceCadConsole != null) {
			iceCadConsole.printLine(message);
		}
	}

	/**
	 * A listener with an ID already present replaces the earlier one, so each ID keeps at most one
	 * entry.
	 */
	public void addDocumentListener(ICadDocumentListener listener) {
		int id = listener.getID();
		ICadDocumentListener previous = documentListeners.put(id, listener);
	}

	/**
	 * Asks AutoCAD to quit. handleApplicationClose runs whether quit succeeds or throws, so this
	 * view is still torn down.
	 */
	public void closeDown() {
		try {
			acadApp.quit();
		} catch (ComJniException e) {
			logger.warn("Unable to close AutoCAD");
		} finally {
			handleApplicationClose();
		}
	}

	/**
	 * Hides the console, resets the CAD button and removes this app from the shared app list and
	 * from configuration change notices. AutoCAD itself is not quit here.
	 */
	public void closeIceCadView() {
		if (iceCadConsole != null) {
			iceCadConsole.shutDown();
		}
		resetCadButton();
		
		iceApps.remove(this);
		UserConfigurationProperties.getInstance().removePropertyChangedListenerForAllProperties(this);
	}

	/**
	 * When the current layer switches to either of the two ICE layers, the active listener resets
	 * its active layer. Any exception, including a null listener, is printed and swallowed, and
	 * the result is always 0.
	 */
	public int sysVarChanged(String sysVarName, Variant variant) {
		try {
			if (sysVarName.equalsIgnoreCase("CLAYER")) {
				String string = variant.getString();
				if (string.equalsIgnoreCase("IceLayer1") || string.equalsIgnoreCase("IceLayer3")) {
					activeDocListener.resetActiveLayer();
				}
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,204)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return 0;
	}

	public int newDrawing() {
		logger.trace("[ICadHub] -> newDrawing");
		return 0;
	}

	public int appActivate() {
		logger.trace("[ICadHub] -> appActivate");
		// Events are fired on a new thread so this COM callback returns without waiting for the
		// window-state listeners.
		new Thread("CAD Window State Change") {
			@Override
			public void run() {
				IceBoxApp.fireWindowStateEvents(new CADWindowEvent(getAppFrame(), 205));
			}
		}.start();
		return 0;
	}

	public int appDeactivate() {
		logger.trace("[ICadHub] -> appDeactivate");

		new Thread("CAD Window State Change") {
			@Override
			public void run() {
				IceBoxApp.fireWindowStateEvents(new CADWindowEvent(getAppFrame(), 206));
			}
		}.start();

		return 0;
	}

	public int windowMovedOrResized(int windowHandle, boolean resized) {
		updateCadWindowCenter();
		logger.trace("[ICadHub] -> windowMovedOrResized");
		return 0;
	}

	public int beginModal() {
		logger.trace("[ICadHub] -> beginModal");
		return 0;
	}

	/**
	 * Returns null if no listener has the drawing's ID, or if reading the ID throws.
	 */
	private ICadDocumentListener getICadDocumentListener(AcadDocument document) {
		ICadDocumentListener dl = null;

		try {
			dl = documentListeners.get(ICadDocumentListener.getID(document));
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,265)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return dl;
	}

	public static String getAutoCadVersion() {
		String version = null;
		try {
			if (acadApp == null) {
				return null;
			} else {
				version = acadApp.getVersion();
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,282)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return version;
	}

	public static String getAutoCadName() {
		try {
			if (acadApp != null && autoCadName == null) {
				autoCadName = acadApp.getCaption();
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,299)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

		return autoCadName;
	}

	/**
	 * Caches the version string on first call and is true only when it contains "16.0" or "16.1".
	 */
	public static boolean isAutoCad2004or05() {
		if (autoCadVersion == null) {
			autoCadVersion = getAutoCadVersion();
			logger.trace("Autocad version is: " + autoCadVersion);
		}
		return (autoCadVersion != null && (autoCadVersion.indexOf("16.0") != -1 || autoCadVersion.indexOf("16.1") != -1));
	}

	/**
	 * True only when the window caption contains "Architecture 2008".
	 */
	public static boolean isADT() {
		String autoCadName = getAutoCadName();
		if (autoCadName != null && (autoCadName.indexOf("Architecture 2008") != -1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A listener counts as open while its ID has an entry in the map.
	 */
	private boolean isOpen(ICadDocumentListener listener) {
		return documentListeners.get(listener.getID()) != null;
	}

	public int endModal() {
		logger.trace("[ICadHub] -> endModal: Listeners: " + documentListeners.size());
		return 0;
	}

	/**
	 * Walks every open drawing by index. Drawings with a blank name get their window disabled.
	 * Named drawings without a listener are linked: the first becomes active if none is active
	 * yet, and the rest become non-ICE drawings, since activeDocument is set by then. An exception
	 * stops the scan at that drawing.
	 */
	public void handleNewDocument() {
		try {
			AcadDocuments documents = acadApp.getDocuments();
			for (int i = 0; i < documents.getCount(); i++) {
				AcadDocument document = documents.item(new Variant(i));
				if (document.getName().trim().length() > 0) {
					ICadDocumentListener listener = getICadDocumentListener(document);
					if (listener == null) {
						if (activeDocument == null) {
							linkActiveDocument(document);
						} else {
							linkUnActiveDocument(document);
						}
					}
				} else {
					ICadWinAPICalls.enableWindow(document.getHWND(), false);
				}
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,381)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tears down the ICE side as AutoCAD begins to quit; the cancel flag is never set, so quitting
	 * is not blocked.
	 */
	public int beginQuit(boolean[] cancel) {
		logger.trace("[ICadHub] -> beginQuit");
		handleApplicationClose();
		return 0;
	}

	public int beginFileDrop(String files, boolean[] cancel) {
		logger.trace("[ICadHub] -> beginFileDrop");
		return 0;
	}

	public int aRXLoaded(String appName) {
		logger.trace("[ICadHub] -> arxLoaded: " + appName);
		return 0;
	}

	public int aRXUnloaded(String appName) {
		logger.trace("[ICadHub] -> arxUnloaded: " + appName);
		return 0;
	}

	public int beginPlot(String name) {
		logger.trace("[ICadHub] -> beginPlot");
		return 0;
	}

	public int endPlot(String name) {
		logger.trace("[ICadHub] -> endPlot");
		return 0;
	}

	public int beginSave(String name) {
		logger.trace("[ICadHub] -> beginSave: " + name);
		return 0;
	}

	public int endSave(String name) {
		logger.trace("[ICadHub] -> endSave: " + name);
		return 0;
	}

	public int beginOpen(String[] args) {
		logger.trace("[ICadHub] -> beginOpen");
		for (int i = 0; i < args.length; i++) {
			logger.trace("\targ[" + i + "] " + args[i]);
		}
		return 0;
	}

	public int endOpen(String name) {
		logger.trace("[ICadHub] -> endOpen: " + name);
		return 0;
	}

	public int beginCommand(String command) {
		if (!command.equalsIgnoreCase("XCLIP")) logger.trace("[ICadHub] -> beginCommand: " + command);
		return 0;
	}

	public int endCommand(String command) {
		if (!command.equalsIgnoreCase("XCLIP")) logger.trace("[ICadHub] -> endCommand: " + command);
		return 0;
	}

	public int beginLisp(String lisp) {
		if (lisp.indexOf("(handent") == -1) {
			logger.trace("[ICadHub] -> beginLisp: " + lisp);
		}
		return 0;
	}

	/**
	 * The only event handler here that rescans open drawings, so drawings opened after startup are
	 * linked once a Lisp expression ends.
	 */
	public int endLisp() {
		handleNewDocument();

		return 0;
	}

	public int lispCancelled() {
		logger.trace("[ICadHub] -> lispCanceled");
		return 0;
	}

	/**
	 * Recomputes the window center, then on a new thread fires an event with code 203 when the
	 * argument is 2 and code 205 for any other argument.
	 */
	public int windowChanged(final int args) {
		updateCadWindowCenter();
		logger.trace("[ICadHub] -> windowChanged: " + args);
		new Thread("CAD Window State Change") {
			@Override
			public void run() {
				CADWindowEvent event;
				if (args == 2) {
					event = new CADWindowEvent(getAppFrame(), 203);
				} else if (args == 3) {
					event = new CADWindowEvent(getAppFrame(), 205);
				} else {
					event = new CADWindowEvent(getAppFrame(), 205);
				}
				IceBoxApp.fireWindowStateEvents(event);
			}
		}.start();

		return 0;
	}

	/**
	 * Records the drawing as active. Without an active listener, a new one with no Solution is
	 * built and a startup Lisp definition is sent through its command thread. Otherwise the
	 * existing listener moves onto the drawing and linkActiveDocInitsLisp is set. Exceptions are
	 * printed and swallowed, with activeDocument already updated.
	 */
	public void linkActiveDocument(AcadDocument activeDocument) {
		try {
			this.activeDocument = activeDocument;
			if (activeDocListener == null) {
				logger.error("A serious problem occured while linking an active document!!!");
				Thread.dumpStack();
				
				activeDocListener = new ICadIceDocumentListener(this.activeDocument, this, null);				
				activeDocListener.getCommandThread().sendCommand("(defun c:icestartupdwgload nil nil) ");
			}
			else {
				logger.trace("Active doc listener is still available. Going to reuse");
				linkActiveDocInitsLisp = true;
				activeDocListener.linkToNewDocument(this.activeDocument);
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,556)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void linkUnActiveDocument(AcadDocument document) {
		// Shares the active listener's Lisp functions, so activeDocListener must be set before any
		// non-ICE drawing is linked.
		ICadNonIceDocumentListener nonIceListener = new ICadNonIceDocumentListener(this, document, activeDocListener.getLispFunctions());
	}

	/**
	 * Does nothing without an active listener. If that listener is still registered, it saves into
	 * its drawing, a new command runs and the two listeners swap. Otherwise the given listener is
	 * destroyed and its drawing is relinked as active. In both cases the active listener then
	 * takes focus.
	 */
	public void swapToActiveDocument(ICadDocumentListener listener) {
		if (activeDocListener != null) {
			if (isOpen(activeDocListener)) {
				logger.error("This should never happen because we got rid of swaping docucments!!!!!!!!!!");
				Thread.dumpStack();
				activeDocListener.getDocController().saveIntoDWG(null);		
				CommandModule.getInstance(activeDocListener.getSolution()).executeNewCommand(activeDocListener);
				ICadDocumentListener.swapListeners(activeDocListener, listener);
			}
			else {
				logger.trace("Active doc isn't open. Not going to swap.");
				listener.destroy();
				linkActiveDocument(listener.getACadDocument());
			}

			activeDocListener.grabFocus();
		}
	}

	public void handleDocumentClose() {
		try {
			activeDocument = null;
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,610)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * If more than one app is registered, or the first is an IceBoxApp, only this view closes;
	 * otherwise shutDown ends the whole application.
	 */
	public void handleApplicationClose() {
		if (IceApp.iceApps.size() > 1) {
			closeIceCadView();
		} else if (iceApps.get(0) instanceof IceBoxApp) {
			closeIceCadView();
		} else {
			shutDown();
		}
	}

	/**
	 * Needs a known window handle and no running refresher. Start and stop must alternate to get a
	 * new refresher thread.
	 */
	public static void startRefreshingCAD() {
		if (cadAppHWND != -1 && !refreshingInProgress) {
			refreshingInProgress = true;
			cadRefresher = new CadRefresher(cadAppHWND);
			Thread thread = new Thread(cadRefresher);
			thread.setName("CadRefresher");
			thread.start();
		}
	}

	public static void stopRefreshingCAD() {
		if (refreshingInProgress) {
			refreshingInProgress = false;
			cadRefresher.setAlive(false);
			cadRefresher = null;
		}
	}

	/**
	 * Order matters: the active drawing must be read before the app is registered, the startup
	 * command is sent and the active listener is created, since all of them use it. A reused, not
	 * newly started AutoCAD first gets a new drawing. A COM failure shows an error dialog and
	 * closes this view. The splash screen ends whether or not the call succeeds.
	 */
	private boolean initializeCad(Solution solution) {
		boolean connected = false;
		try {
			AcadConnector.AcadConnection connection = AcadConnector.getInstance().connect();
			if (connection.getAcadApp() != null) {
				acadApp = connection.getAcadApp();

				if (!connection.startedNew()) // If not a new AutoCAD
				// application
				{
					AcadDocuments ds = acadApp.getDocuments();
					ds.add();
				}

				acadApp.add_DAcadApplicationEventsListener(this);
				linkActiveDoc();
				linked = true;

				iceCadConsole = new ICadHubConsole(this);

				updateCadWindowCenter();

				registerIceApp();
				activeDocListener = new ICadIceDocumentListener(activeDocument, this, solution);
				runStartupCommand();
				logger.trace(" AutoCAD application name: " + getAutoCadName());

				// Stored last, so startRefreshingCAD stays a no-op until every earlier step has
				// finished.
				cadAppHWND = acadApp.getHWND();
				connected = true;
			}
		}
		catch (ComJniException cje) {
			logger.error("ICE could connect to AutoCAD", cje);
			IceOptionPane.showMessageDialog(
					IceBoxApp.getAAppFrame(),
					"ICE was unable to start, or connect to AutoCAD successfully.\n\nPlease check the following:"
							+ "\n    - You have a version of AutoCAD compatible with ICEcad installed on your computer.\n"
							+ "        (AutoCAD 2008, 2009, 2010, AutoCAD Architecture 2009, 2010)\n"
							+ "    - Your copy of AutoCAD is licensed.\n"
							+ "    - If you are using network AutoCAD licenses, make sure a license is available.\n" + "\n"
							+ "NOTE: If you just installed a new version of AutoCAD, please restart your computer before starting ICEcad.\n"
							+ "\n" + "If you meet these requirements, restart ICEcad.\n" + "\n" + "If the problem persists, try starting AutoCAD first, then start ICEcad.", "ICEcad Error",
					0);
			closeIceCadView();
		} finally {
			SplashScreen.endSplash();
		}
		return connected;
	}

	/**
	 * Retries once per second without limit, so startup blocks here while no drawing can be read.
	 * The drawing is wrapped again from its COM pointer.
	 */
	private void linkActiveDoc() {
		int done = 0;

		while (done == 0) {
			try {
				this.activeDocument = AcadDocument.getAcadDocumentFromComPtr(acadApp.getActiveDocument().getPtr());

				done = 1;
			} catch (ComJniException cje) {
				printDebug("ERROR: Can't get AutoCAD document, please open or create a new document.");

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
				}
			}
		}
	}

	/**
	 * Retries once per second without limit until the drawing accepts the application name.
	 */
	private void registerIceApp() {
		int done = 0;
		while (done == 0) {
			try {
				activeDocument.getRegisteredApplications().add("Ice_Application");
				done = 1;
			} catch (ComJniException cje3) {
				try {
					printDebug("ERROR: Can't register Ice Application.");

					Thread.sleep(1000);
				} catch (InterruptedException e2) {
				}
			}
		}
	}

	/**
	 * Sends a Lisp definition of a no-op command to the active drawing, retrying once per second
	 * until it is accepted.
	 */
	private void runStartupCommand() {
		int done = 0;
		while (done == 0) {
			try {
				activeDocument.sendCommand("(defun c:icestartupnodwgload nil nil) ");
				done = 1;
			} catch (ComJniException cje2) {
				try {
					printDebug("ERROR: Can't send startup command.");

					Thread.sleep(1000);
				} catch (InterruptedException e2) {
				}
			}
		}
	}

	/**
	 * Creates the listener map before anything can register and loads the Solution world only if
	 * it is not loaded yet. On success with no Solution given, catalogs are configured before the
	 * drawing scan and saved user settings are restored after it. On failure the CAD button is
	 * reset and this app unregisters itself.
	 */
	@Override
	public void init(Solution solution, String arg) {
		documentListeners = new HashMap<Integer, ICadDocumentListener>();

		if (Solution.getWorldTypes() == null) {
			logger.info("Loading Ice...");
			Solution.initWorld();
			Solution.populateTree();

			logger.info("Ice ready");
		}

		if (initializeCad(solution)) {	//make cad links
			//At this point, activeDocListener is initialized, and activeDocument is populated
			boolean noSolution = solution == null;

			if (noSolution) {
				configureCatalogs();
			}

			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOADING_AUTO_CAD);
			iceCadConsole.hide();
			handleNewDocument();
			if (noSolution) {
				UserConfigurationProperties.getInstance().resetToUserSavedValues();
			}
		} else {
			resetCadButton();
			iceApps.remove(this);
		}
	}

	@Override
	public Component getMainWindow() {
		if (activeDocListener != null) {
			return activeDocListener.getMainWindow();
		}

		return null;
	}

	@Override
	public void openIceFile(File file) {
		// Needs an active listener, which is both the command target and the owner of the main
		// window passed along.
		getCommandModule().scheduleOpenCommand(activeDocListener, activeDocListener.getMainWindow(), file);
	}

	/**
	 * @return the active document listener's Solution or null
	 */
	@Override
	public Solution getSolution() {
		if (activeDocListener != null) {
			return activeDocListener.getSolution();
		}
		return null;
	}

	public CommandModule getCommandModule() {
		return CommandModule.getInstance(getSolution());
	}

	/**
	 * Prefers the active listener's frame and falls back to the console frame, which is null
	 * before the console exists.
	 */
	@Override
	public JFrame getAppFrame() {
		if (activeDocListener != null && activeDocListener.getMainFrame() != null) {
			return activeDocListener.getMainFrame();
		}
		return getICadHubConsole();
	}

	private JFrame getICadHubConsole() {
		return iceCadConsole == null ? null : iceCadConsole.getFrame();
	}

	/**
	 * Restores and raises the dialog owner, and re-centers it only when it is the console. For
	 * example, a 640 by 480 console with CAD center (1000, 600) moves to (680, 360).
	 */
	@Override
	protected void prepareForDialog() {
		JFrame appFrame = getAppFrame();
		if (appFrame != null) {
			appFrame.setState(Frame.NORMAL);
			if (appFrame == getICadHubConsole()) {
				appFrame.setLocation(cadAppCenterX - (appFrame.getWidth() / 2), cadAppCenterY - (appFrame.getHeight() / 2));
			}
			appFrame.toFront();
		}
	}

	@Override
	public int getWindowCenterX() {
		return 0;
	}

	@Override
	public int getWindowCenterY() {
		return 0;
	}

	@Override
	public void clearAssests() {
	}
	
	/**
	 * Center is left plus half the width, and top plus half the height. For example, left 100 and
	 * width 1600 give x = 900. On any exception the previous values stay.
	 */
	public void updateCadWindowCenter() {

		try {
			cadAppCenterX = acadApp.getWindowLeft() + (acadApp.getWidth() / 2);
			cadAppCenterY = acadApp.getWindowTop() + (acadApp.getHeight() / 2);
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadHub.java,995)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public AcadDocument getActiveIceDocument() {
		return activeDocument;
	}

	/**
	 * Repaints the given window in a loop until setAlive(false). The flag is checked only between
	 * repaints, so the loop ends after at most one more sleep.
	 */
	private static class CadRefresher implements Runnable {

		private boolean alive = true;

		private int cadWindowHWND;

		public CadRefresher(int cadWindowHWND) {
			this.cadWindowHWND = cadWindowHWND;
		}

		public void setAlive(boolean alive) {
			this.alive = alive;
		}

		public void run() {
			while (alive) {
				ICadWinAPICalls.updateWindow(cadWindowHWND);
				try {
					Thread.sleep(33); //updates 30 times per second
				}
				catch (InterruptedException e) {
					// An interrupt is only printed; the loop keeps running while alive is true.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The active listener serves as the app view, so this is null before initializeCad has created
	 * it.
	 */
	public AppView getAppView() {
		return activeDocListener;
	}
}
