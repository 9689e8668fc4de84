package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.events.messages.FileOpenedMessage;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.CustomCatalogItemEditor;
import com.dalmedex.icebox.icecore.ui.filechooser.FileFuture;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;
import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflict;
import com.dalmedex.icefileversioncontrol.loadanalyzer.ICEFileLoadConflictsContainer;
import com.dalmedex.icefileversioncontrol.loadanalyzer.IceFileLoadAnalyzer;
import com.dalmedex.icefileversioncontrol.messaging.ICEFileVersionControlManager;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.custom.CatalogItemEditor;
import net.lanmerex.icelib.events.UpgradeListener;
import net.lanmerex.icelib.filehandling.AutoSave;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceProgressManager.ICEProgressStatusOwnerID;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;
import net.dalmedex.icecore.basemodule.util.OptionOverrideUpgrader;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.inventory.ReconfigurationFileDialog;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceKeyAlikeAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.icecore.versioncontrol.CannotOpenICEFileErrorDialog;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.installer.common.Version;
import net.dalmedex.pubsub.BroadcastException;

import org.apache.log4j.Logger;

public class OpenCommand extends Command implements UpgradeListener
{

	private static Logger logger = Logger.getLogger( OpenCommand.class );
	
	protected Component mainWindow; 
	
	public static String version = "$Revision$";
	
	private File file = null;
	private FileFuture fileFuture;
	
	//True if trying to open an IceFile.bak file.
	private boolean isOpenBakFile = false;
	//The starting directory for the open file dialog.
	private String startPath=null;
	
	public static int openStatusCount = 0;
	private static int openStatusGoal = -1;
	private boolean loadDiskStyles;
	private boolean showUpgradeWarnings;
	private TreeSetStringUtility<String> warnings =	new TreeSetStringUtility<String>();
	
	//True if the solution's file attributes and title are set from the opened file
	private boolean changeTitle;
	
	//Persistent map of all the optoin names to string values to support classes clevr load feature.
	private static HashMap<String, Vector<Pair<String, String>>> attributeLoadMapping;
	//Flag true if we have already told the user about clevr load (that sometimes the model deletes noncompatable attribs);
	public static boolean hasShownAttributeMessage = false;
	
	private boolean updateRecentFiles = true;
	
	//Object for checking what errors are present in the file the last time we opened a file
	private static ICEFileVersionControlManager fileVersionControlManager;
	
	//Object for handing the open state of the last file you attempted to open
	private static ICEFileOpenState currentFileOpenState = ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
	
	private static HashMap<String, Version> pluginsUsedInLastFile = null;
	private static HashMap<String, Version> pluginsMissingInLastFile = null;
	private static HashSet<String> oldCatalogsMissingInFile = null;
	
	private static boolean isTemplateLoad = false;
	
	private boolean showConfirmDialog = true;
	
	//Map containing options that need to be upgraded, based on the value of an attribute, as they load.
	private static Map<TypeableEntity, OptionObject> optionLoadMap;
	
	private boolean generalQuoteTestingRunning = false;
	
	/**
	 * Static, so the flag affects every later open until it is changed or reset() runs.
	 */
	public void setTemplateLoad(boolean isLoad)
	{
		isTemplateLoad = isLoad;
	}
	
	
	public OpenCommand(CommandInterator commandInterator, Component window, File file, boolean isDotBak, String startPath, boolean showWarnings, boolean doLoadStyles, boolean changeDrawingTitle)
	{
		this(commandInterator, window, file, isDotBak, startPath, showWarnings, doLoadStyles);
		changeTitle = changeDrawingTitle;
	}
	
	public OpenCommand(CommandInterator commandInterator, Component window, File file, boolean isDotBak, String startPath, boolean showWarnings, boolean doLoadStyles, boolean changeDrawingTitle, boolean updateRecentFiles)
	{
		this(commandInterator, window, file, isDotBak, startPath, showWarnings, doLoadStyles, changeDrawingTitle);
		
		this.updateRecentFiles = updateRecentFiles;
	}

	
	/**
	 * With no start path, the chooser starts in the current solution's folder. The title is
	 * updated by default.
	 */
	public OpenCommand(CommandInterator commandInterator, Component window, File file, boolean isDotBak, String startPath, boolean showWarnings, boolean doLoadStyles) 
	{
		super(commandInterator, true);
		
		mainWindow = window;
		this.file = file;
		if(startPath == null)
		{
			this.startPath = solution.getIceFilePath();
		}
		else
		{
			this.startPath = startPath;
		}
		isOpenBakFile = isDotBak;
		showUpgradeWarnings = showWarnings;
		loadDiskStyles = doLoadStyles;
		changeTitle = true;
		
		if (SceneAudioPlayer.getInstance() != null) {
			SceneAudioPlayer.getInstance().stopAndResetBGM();
		}
	}
	
	/**
	 * Passing false skips the save-changes prompt before opening.
	 */
	public void showConfirmDialog(boolean show)
	{
		showConfirmDialog = show;
	}
	
	@Override
	protected boolean doAction()
	{
		boolean success = false;
		
		SceneGraphTransmitter.updateSignal("Begin Opening File");
		
		//Clear static persistent map used in clevr file load.
		if (attributeLoadMapping != null)
		{
			attributeLoadMapping.clear();
			attributeLoadMapping = null;
		}
		
		//Keep the property editor from staying on top during loading
		AttributeExplorerMainFrame propertyEditor = AttributeExplorerMainFrame.getInstance();
		if (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP && propertyEditor != null) {
			propertyEditor.setAlwaysOnTop(false);
		}
		
		NonVisibleItemController.createInstance(solution);
		NonVisibleItemController.destroy();
		
		//Allow editors to cancel load
		if( checkModified() )
		{
			file = null;
		}
		else if(file == null)
		{
			try {
				// Shows the chooser on the Swing event thread and blocks until it returns.
				// invokeAndWait throws if it is called from that thread, so doAction must run off
				// it.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
					    if(isOpenBakFile)
					    {
					        file = IceFileUtilities.openBakFile(mainWindow, startPath);
					    } else
					    {
					        fileFuture = IceFileUtilities.openFile(mainWindow, startPath);
					    }
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	    
	    // A non-null future replaces file for non-.bak opens, and get() blocks until the chooser
	    // yields a result.
	    if(!isOpenBakFile && fileFuture != null)
	    {
	        file = fileFuture.get();
	    }
	    
	    if(file != null)
	    {
	    	// The path is added before analysis. A failed load removes it again in
	    	// removeInvalidRecentFileFromList.
	    	updateRecentFilesList(file);
	    }
		
		
		IceFileLoadAnalyzer loadAnalyzer = new IceFileLoadAnalyzer();
		ICEFileOpenState fileAnalyzeResult = analyzeFileForVersionConflicts(loadAnalyzer, file);
		
		// Returning here skips the load and every later step of this method, and success is still
		// false.
		if(ICEFileOpenState.shouldNotBeOpened(fileAnalyzeResult))
		{
			return success;
		}
		
		if(ICEFileOpenState.isSuccessful(fileAnalyzeResult))
		{
			//Perform check for referenced content
			loadAnalyzer.analyzeFileForMissingContent();
		}
		
		Document documentReference = loadAnalyzer.getLoadedDocument();
		
		int status = 0;
		boolean loadComplete = false;
		boolean undoIsOn = UndoManager.isUndoOn();
		
		// Captured before clearSolution resets the solution, so a paste load (changeTitle false)
		// can restore the previous id.
		String tempId = ( solution == null ) ? "untitled" : solution.getId(); 

		
		if(file != null)
		{
			//Record the fact that we are loading a file.
			if ( UserActionManager.isRecording() ) {
				UserActionManager.record( "loadFile", file.getAbsolutePath() );
			}
			
			Solution oldSolution = solution;
			// Registered only when a file is loaded. It is removed near the end of the method on
			// every path that reaches it.
			Solution.addUpgradeListener(this);
			
			// oldFile stays null unless both the path and the name are non-empty, so the events
			// may carry a null old file.
			File oldFile = null;
			if(solution.getIceFilePath() != null && !solution.getIceFilePath().isEmpty()
			     && solution.getIceFileName() != null && !solution.getIceFileName().isEmpty())
			{
				oldFile = new File(solution.getIceFilePath(), solution.getIceFileName());
			}
			
			fireFileOpenStartedEvent(oldFile);
			
			//Turn undo off for load
			UndoManager.setUndoOn( false );
	
			logger.info("Loading Ice File: " + file.getAbsolutePath());
			
			clearSolution();
			
			//Loading can use a lot of memory so it is worth cleaning up memory before
			//attempting a load
			Runtime.getRuntime().gc();
	
			//Number of Entities loaded from the file
			openStatusCount = 0;
			// -1 means no exact goal yet. setProgressGoal overrides it during the load.
			openStatusGoal = -1;
			
			// Rough entity estimate used only as the progress total. For example, an 810,000 byte
			// file gives 10,000, and the cast truncates any fraction. setProgressGoal can later
			// replace it with an exact goal.
			int entityCount = (int)(file.length()/81.0f);
			logger.trace("Estimating entity count at: " + entityCount );
			
			// Turn off the solution setting listeners while loading.
			solution.getSolutionSetting().shutOffListeners();
			
		    solution.setLoading(true);
		    
		    IceProgressManager.startProgressStatus("Ice Loading...", entityCount, ICEProgressStatusOwnerID.OPEN_ID);
		    
		    hasShownAttributeMessage = false;
		    
		    //Create persistant map for containing entities with options that require transalation.
		    optionLoadMap = new HashMap<TypeableEntity, OptionObject>();

		    if ( IceBoxApp.LOAD_COMPARE ) {
		    	SolutionComparor.getInstance().resetBaseLine();
		    }
		    
			// 0 means loaded, 1 means cancelled or no file, and any other value is an error used
			// as an index into statusMessage.
			status = loadZippedIceFile(solution, file, documentReference);
			// The comparison baseline is locked only on a successful load.
			if ( IceBoxApp.LOAD_COMPARE && status == 0 ) {
				SolutionComparor.getInstance().lockBaseLine();
				SolutionComparor.getInstance().createSnapshot(solution);
			}
					
			//Now that the file is loaded, check and update reflective defaults where applicable.
			solution.confirmReflectiveDefaults();
					
			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.OPEN_ID);
			
			// Turn the listeners back on, now that the load is completed.
			solution.getSolutionSetting().turnOnListeners();
			solution.getSolutionSetting().refresh();
			
			IEExpertUtilities.setActionsEnable(
					IceBoxApp.getMainPanel(), 
					solution, 
					IEExpertUtilities.getPasteSolution() != null);
			
			logger.info("Number of entities loaded: " + openStatusCount);
	
			//Status 0: file loaded
			if(status == 0)
			{
				// Starts from the pre-load analysis result. Only a successful analysis is
				// re-checked, and this pass is interactive with forceLoad set.
				currentFileOpenState = fileAnalyzeResult;
				if(ICEFileOpenState.isSuccessful(currentFileOpenState))
				{
					currentFileOpenState = processFileVersionControl(loadAnalyzer, true, true);
				}
				
				// Only these two states go on to solving. Declined or unopenable states fall
				// through to the reset near the end of the method.
				if(currentFileOpenState.equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS) || 
					currentFileOpenState.equals(ICEFileOpenState.FILE_OPENED_SUCCESSFULLY))
				{
					HashMap<String, Version> plugins = loadAnalyzer.getPluginDependencies();
					pluginsUsedInLastFile = plugins;
					
					// The manager is static. When version control was skipped for a template load,
					// it still holds the manager from an earlier run, unless reset() cleared it.
					if(fileVersionControlManager != null)
					{
						pluginsMissingInLastFile = fileVersionControlManager.getPluginsMissingFromFile();
						oldCatalogsMissingInFile = fileVersionControlManager.getOldCatalogsMissingFromFile();
					}
					
					//Let the user decide whether to open an ICEcad solution whose linked dwg file is missing.
					boolean continueOpen= true;
					if(solution.isIceCadSolution() && !IceCadFileUtilities.getIceCadFile().exists())
					{
						Component parent = IceApp.getAAppFrame();
				    	String[] options = {"Open File", "Cancel"};
				    	int option = IceOptionPane.showOptionDialog(parent,
				    			"The AutoCAD dwg file previously contained in this ICE file cannot be found.\nIf you start ICEcad, you will need to link to a new AutoCAD document.\nThis ICE file may not work as expected.\nIf you require assistance please contact support@vendor.example or call 1-800-555-0100.",
				    			"Linked DWG File Not Found",
				    			JOptionPane.YES_NO_OPTION,
				    			JOptionPane.ERROR_MESSAGE,
				    			null,
				    			options,
				    			options[0]);
				    	// OK_OPTION and YES_OPTION are both 0, which is the index of "Open File".
				    	// Choosing "Cancel" (1) or closing the dialog (CLOSED_OPTION, -1) stops
				    	// the open, and success stays false.
				    	if(option != JOptionPane.OK_OPTION)
				    	{
				    		continueOpen = false;
				    		solution.setLoading(false);
				    		currentFileOpenState = ICEFileOpenState.FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD;
				    	}
						
					}
					
					if(continueOpen)
					{
						userCancelledCommand = false;
						// Must run before setSolutionFileAttributes, because the title shows
						// "(READ ONLY)" from this flag.
						checkForReadOnlySessionState();
						
						if(changeTitle)
						{
							setSolutionFileAttributes();
						}
						
						//Setup the version History record for this load
						if(solution.getVersionHistory() != null && solution.getVersionHistory().isEmpty())
						{
							solution.createVersionHistory(currentFileOpenState);
						}
						
						//Show the reconfiguration dialog for reconfiguration files.
						if ( ! GraphicsEnvironment.isHeadless() && solution.isReconfigurationFile() ) {
							ReconfigurationFileDialog reconfigDialog = new ReconfigurationFileDialog( IceApp.getAAppFrame() );
							reconfigDialog.setVisible(true);
						}
						
						SceneGraphTransmitter.updateSignal("Done Loading, Now Solve After Loading");
		
						// The loading flag stays set through the first solve and is cleared only
						// after it.
						solution.setLoading( true );
						solution.solve();
						solution.setLoading( false );
						solution.resetWallCount();
		
						//ok to reSolve non-visible solution too
						solution.reSolveSolution();
						
						//Update the discount values of an ICE File to reflect value at GSA Pricing Enable
						upgradeGSADiscounts(solution);
						
						// Re-parenting legacy proxies changes the model, so it needs another
						// solve.
						if(EntityProxyUtilities.parentLegacyEntityProxies(solution))
						{
							solution.solve();
						}
						
						logger.info("Finished Loading Ice File: " + file);
						
						//Save a backup copy of the drawing if it comes from another version
						createBackUp();
						
						//Make sure the loaded in solution is the one used by the item editors
						CatalogItemEditor.destroy();
						CustomCatalogItemEditor.destroyEditor();
						LaunchCatalogItemsSummaryAction.dispose();
						
						for (IceKeyAlikeAdapter adapter :
								PluginManager.getKeyAlikeCustomizer().getIceKeyAlikeAdapters()) {
							adapter.loadKeyAlikeFromOpenCommand(solution);
						}
						success = true;
						
						if (!generalQuoteTestingRunning)
						{
							//Perform option override upgrade upon fully completed load.
							if (IceBoxApp.ALLOW_OPTION_OVERRIDE_UPGRADE) {
								// Reads the options collected in optionLoadMap during the load.
								// This must run before clearLoadedOptions drops that map.
								boolean requiresSolve = OptionOverrideUpgrader.upgrade(optionLoadMap, solution);
								if (requiresSolve) {
									solution.solve();
								}
							}
						}
						
						SceneGraphTransmitter.updateSignal("Done Solving After Load, Now Build Scenegraph.");
						solution.fireModelEvents();
						
						// Refresh the pallet and styles panels.
						CoreFrameFactory.fireLibraryChangedEvents();
		
						if ( IceBoxApp.LOAD_COMPARE && ! GraphicsEnvironment.isHeadless() ) {
							// Always true here, since this branch is reached only when status is
							// 0.
							if ( status == 0 ) {
								SolutionComparor.getInstance().createDisplayWindow(solution);
								SolutionComparor.getInstance().showDisplayWindow();
								try {
									File compareFile = SolutionComparor.getInstance().writeUpgradeLog(file);
									if ( compareFile != null ) {
										logger.info("Upgrade log written to " + compareFile.getAbsolutePath() );
									}
									
								} catch (IOException e) {
									logger.warn("Failed to write upgrade log " + e.getMessage(), e);
								}
							}
						}
					}
				}
			} 
			//Status 1: load cancelled
			else if ( status != 1 )
			{
				//Display error message
				logger.error("Error loading file - " + IceFileUtilities.statusMessage[status]);				
				//Perform file version control but set each element to fail
				processFileVersionControl(loadAnalyzer, false, false);
				currentFileOpenState = ICEFileOpenState.FILE_CANNOT_BE_OPENED;
				if(!GraphicsEnvironment.isHeadless())
				{
					//Not supported in headless mode.
					CannotOpenICEFileErrorDialog.createAndShowDialog(file.getName(), mainWindow);				
				}
				this.removeInvalidRecentFileFromList();
			}
			else if( status == 1 && file != null)	//Action was cancelled, should unlock file
			{
				unlockFile(file);
			}
		
			// True for any non-zero status, meaning the load was cancelled or failed, not that it
			// finished. It is one of the triggers for running the new-file command below.
			loadComplete = (status != 0);
			
			solution.loadNonVisibleIntoList();
			
			// If the solution came from a paste, retain the solution's id.
			if (!changeTitle) {
				// Restores the id captured before the solution was cleared.
				solution.setId(tempId);
			}
			
			// Fired for every status once a file was chosen, including cancel and error.
			fireFileOpenCompletedEvent(oldFile);
			
		}
		else
		{
			userCancelledCommand = true;		//no file slected.
	
			logger.info("User canceled load");
		}
		
		//Restore previous setting
		UndoManager.setUndoOn( undoIsOn );
		
		//Display warnings for any options that are missing or have been upgraded
		if(showUpgradeWarnings) {
			// Block cleanup happens only when upgrade warnings are shown.
			DXFEntity.cleanupUnusedBlocks(solution);
			displayUpgradeWarning();
		}
		
		// During quote testing the option map is kept for later use.
		if (!generalQuoteTestingRunning)
		{
			clearLoadedOptions();
		}
		
		// DalmeDex Solution Comparator
		if ( IceBoxApp.LOAD_COMPARE ) {
			SolutionComparor.getInstance().clearBaseLine();
		}
		
		// Remove the upgrade listener.
		Solution.removeUpgradeListener(this);
		
		Runtime.getRuntime().gc();
		
		//Restore the property editor's always-on-top state
		if (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP && propertyEditor != null) {
			propertyEditor.setAlwaysOnTop(true);
		}
		
		//File is unlocked elsewhere in the processFileVersionControl method
		//Solution is reset due to input by the user in some cases
		if(solution.shouldClear() || currentFileOpenState.equals(ICEFileOpenState.FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD) ||
				currentFileOpenState.equals(ICEFileOpenState.FILE_CANNOT_BE_OPENED))
		{
			unlockFile(file);
			solution.resetSolution();
			IceBoxApp.setTitleOnAllViews(solution.getId());
		}
		
		ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
		profileBroker.add( "openTime", new Date() );
		
		try {
			// Refresh the palette tree and the user custom styles.
			ProductPaletteUtilities.getPaletteTree().refreshSkeleton();
			CoreFrameFactory.refreshUserCustomStyles();
			
		} catch (InvalidStampException e) {
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + e.getMessage(), e);
		} catch (IOException e) {
			IceExceptionHandler.handleCrash("Palette tree failed to refresh " + e.getMessage(), e);
		}
		
		// A new command runs when the load did not give a usable solution: a non-zero status,
		// conflicts the user declined, or a file that cannot be opened.
		boolean executeNewCommandCondition = (loadComplete ||
				currentFileOpenState.equals(ICEFileOpenState.FILE_CONTAINED_CONFLICTS_AND_USER_DECLINED_LOAD) ||
				currentFileOpenState.equals(ICEFileOpenState.FILE_CANNOT_BE_OPENED));
		
		if( executeNewCommandCondition )
		{
			CommandModule.getInstance().executeNewCommand(getCommandInteractor());
		}
		
		return success;
	}
	
	/**
	 * Unlocks only a lock held by this process. Locks held by others are left alone.
	 */
	private void unlockFile(File file) {
		if(IceFileLockManager.getInstance().isLockedByMe(file))
		{
			IceFileLockManager.getInstance().unlock(file);
		}
	}



	/**
	 * Broadcast failures are printed and not rethrown, so listener errors never abort the open.
	 */
	protected void fireFileOpenCompletedEvent(File oldFile) {

		try {
			IceBoxEventBroadcaster
					.get()
					.publish("ICE File Open Completed",
							new FileOpenedMessage(oldFile, file,
									currentFileOpenState));
		} catch (BroadcastException e) {
			for (Throwable throwable : e.getThrowables()) {
				throwable.printStackTrace();
			}
		}
	}



	/**
	 * currentFileOpenState is static and is not yet updated at this point, so this event carries
	 * the state from the previous open.
	 */
	protected void fireFileOpenStartedEvent(File oldFile) {

		try {
			IceBoxEventBroadcaster
					.get()
					.publish("ICE File Open Started",
							new FileOpenedMessage(oldFile, file,
									currentFileOpenState));
		} catch (BroadcastException e) {
			for (Throwable throwable : e.getThrowables()) {
				throwable.printStackTrace();
			}
		}
	}
	
	public void setFileFuture(FileFuture fileFuture)
	{
	    this.fileFuture = fileFuture;
	}
	
	public FileFuture getFileFuture()
	{
	    return fileFuture;
	}
	
	protected ICEFileOpenState getInitialOpenState()
	{
		return ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
	}
	
	private ICEFileOpenState analyzeFileForVersionConflicts(IceFileLoadAnalyzer loadAnalyzer, File file)
	{
		// Subclasses can override the starting state. A non-successful state skips version
		// control.
		ICEFileOpenState state = getInitialOpenState();
		if(file != null)
		{
			// A missing or unreadable file skips analysis and returns the initial state. The load
			// itself then reports the failure.
			if(file.exists() && file.canRead())
			{
				IceProgressManager.startProgressStatus("Pre processing file...", 5, ICEProgressStatusOwnerID.OPEN_ID);
				loadAnalyzer.analyzeFileForVersionControl(file, PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters());
				
				if(ICEFileOpenState.isSuccessful(state))
				{
					// First pass: interactive without forceLoad, so the user can decline before
					// anything is cleared.
					state = processFileVersionControl(loadAnalyzer, true, false);
				}
				
				IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.OPEN_ID);
			}
		}
		
		return state;
	}
	
	private ICEFileOpenState processFileVersionControl(IceFileLoadAnalyzer loadAnalyzer, boolean isInteractive, boolean forceLoad)
	{
		// Template loads skip all dependency checks and always report success.
		if(loadAnalyzer != null && !isTemplateLoad)
		{
			IceProgressManager.startProgressStatus("Verifying File Dependencies...", 5, ICEProgressStatusOwnerID.OPEN_ID);
			//Check the removedPlugin heiracarchy to see which resources were removed at each includedPlugin update
			//If any contain resources that were found in the file, display that information to the user before opening
			//.Add that information to the list in the bottom right hand corner.
			ICEFileLoadConflictsContainer resultSet = loadAnalyzer.getLoadConflicts();
			IceProgressManager.updateProgressStatus(2, ICEProgressStatusOwnerID.OPEN_ID);
			HashMap<String, Version> plugins = loadAnalyzer.getPluginDependencies();
			HashMap<String, IceVersion> catalogs = loadAnalyzer.getLastPluginConfiguration();
			IceProgressManager.updateProgressStatus(3, ICEProgressStatusOwnerID.OPEN_ID);
			
			//Perform the version control check
			ICEFileOpenState fileOpenState = ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
			//reset the object state
			fileVersionControlManager = new ICEFileVersionControlManager();
			
			IceProgressManager.updateProgressStatus(4, ICEProgressStatusOwnerID.OPEN_ID);
			// The progress window is closed before the manager runs, because the manager receives
			// the main window and the interactive flag.
			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.OPEN_ID);
			fileOpenState = fileVersionControlManager.processLoadConflicts(mainWindow, resultSet, plugins, catalogs, isInteractive, forceLoad);
			
			return fileOpenState;
		}
		IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.OPEN_ID);
		return ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
	}
	
	private void upgradeGSADiscounts(Solution aSolution)
	{
		if(aSolution != null && aSolution.isGSAPricingEnabled())
		{
			IceVersion fileVersion = aSolution.getIceFileVersion();
			if(fileVersion != null && fileVersion.compareTo("2.11.0.2") < 0)
			{
				//Perform the upgrade for all reports
				Iterator adapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().iterator();
				while(adapters.hasNext())
				{
					IceQuoteAdapter adapter = (IceQuoteAdapter) adapters.next();
					for(ReportType type : adapter.getAllReportTypes())
					{
						if(type.shouldUpgradeGSADiscounts())
						{
							type.upgradeGSADiscounts(aSolution);
						}
					}
				}
			}
		}
	}
	
	public void setSolutionFileAttributes()
	{
		solution.setIceFileName ( file.getName() );
		String filenameandpath = file.getAbsolutePath();
		// Derives the directory by cutting the path at the last occurrence of the file name, so
		// the stored path keeps its trailing separator. For example, "/home/u/plans/a.ice" with
		// name "a.ice" gives "/home/u/plans/".
		int lastindex = filenameandpath.lastIndexOf(solution.getIceFileName());
		solution.setIceFilePath( filenameandpath.substring(0, lastindex) );
		IceBoxProperties.setProperty("FilePath", filenameandpath.substring(0, lastindex));
		
		solution.setId(solution.getIceFileName());
		IceApp.setTitleOnAllViews(file.getName() + 
				((solution.isReadOnlySession()) ? " (READ ONLY)" : ""));
	}
	
	private void checkForReadOnlySessionState()
	{
		// Read-only when the file is not writable or another user holds its lock.
		if(!file.canWrite() || IceFileLockManager.getInstance().isLockedByAnotherUser(file))
		{
			solution.setReadOnlySession(true);
		}
		else
		{
			solution.setReadOnlySession(false);
		}
	}

	// Save a copy of the iceFile in "Save" Directory so that if upgrade fails, users will
	// not lose their ICE files forever.
	public void createBackUp()
	{
		try
		{
			// Backs up the file on disk whenever its version differs from the running app's
			// version.
			if ( !IceApp.getIceVersion().equals( solution.getIceFileVersion() ) )
			{
				// Save a copy of the iceFile in "Save" Directory
				if(solution.getIceFileVersion() == null){
					saveBackUp( file, "(UnknownVersion)", mainWindow );
				}else
					saveBackUp( file, solution.getIceFileVersion().toString(), mainWindow );				
			}
		} catch ( Exception e )
		{
			System.out.println("Automatically Generated Exception Log(OpenCommand.java,434)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Creates a backup copy of the opened ice file (with version and timestamp
	 * added to the end of the file name) in the ICE save directory.
	 *
	 * @param file
	 * @param oldVersion
	 * @param mainWindow
	 */
	private void saveBackUp( File file , String oldVersion, Component mainWindow)
	{
		try
		{
			// Save a copy of ice file in save directory
			String path = AutoSave.autoSaveDirName;
			// Check for the directory name and create one if necessary.
			if ( !( new File( path ) ).exists() ) {
				( new File( path ) ).mkdirs();
			}

			// The backup name has the form name--version--timestamp.bak in the auto-save
			// directory.
			File copyFile = new File( path + 
					"/" + file.getName() + "--" +
					oldVersion + "--" +
					IceApp.getTimeStamp() + ".bak" );			
			
			IceFileUtilities.copyFile( file, copyFile );

		}catch ( Exception e )
		{
			System.out.println("Automatically Generated Exception Log(OpenCommand.java,459)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}


	private class ConfirmSaveRunnable implements Runnable
	{
		/**
		 * Starts at 0, which equals JOptionPane.YES_OPTION. If invokeAndWait fails before the
		 * dialog runs, checkModified acts as if the user chose to save.
		 */
		private int resultChoice = 0;
		
		
		@Override
		public void run() {
			resultChoice = ( GuiUtilities.confirmDialog( mainWindow, IceBoxConstants.CONFIRM_DIALOG_TITLE,
					"Do you want to save changes to " + solution.getId() + "?" ) );
			
			
		}


		public int getResultChoice() {
			return resultChoice;
		}
		
	}
	/**
	 * Loads the ice file into the solution.
	 * @param aSolution
	 * @param aFile
	 * @param aDocument
	 * @return the load status, 1 if no file was given
	 */
	public int loadZippedIceFile(Solution aSolution, File aFile, Document aDocument)
	{
		int result;
		if(aFile != null)
		{
			logger.info("Loading Ice File: " + aFile.getAbsolutePath());
			
			result = IceFileUtilities.loadICEFile(aSolution, aFile, shouldLoadDwg(), 
							IceBoxApp.getInternalIceFileResourceManager(), aDocument );
			
			aSolution.handleCatalogPartIncludeChildren();
		}
		else
		{
			// 1 is the same status the caller treats as cancelled.
			result = 1;
		}
		
		return result;
	}
	
	public int loadZippedIceFile(Solution aSolution, File aFile)
	{
		int result;
		if(aFile != null)
		{
			logger.info("Loading Ice File: " + aFile.getAbsolutePath());
			
			result = IceFileUtilities.loadICEFile(aSolution, aFile, shouldLoadDwg(), 
							IceBoxApp.getInternalIceFileResourceManager());
			aSolution.handleCatalogPartIncludeChildren();
		}
		else
		{
			result = 1;
		}
		
		return result;
	}
	
	
	/**
	 * Overridable hook passed to loadICEFile.
	 */
	protected boolean shouldLoadDwg()
	{
	    return true;
	}
	
	/**
	 * Check solution modified state
	 * @return false if drawing not modified, or if user chooses not to save
	 * the changes. True if user cancels open command
	 */
	private boolean checkModified() 
	{
		// Don't check for modified state if this is importing a file into an open file
		if ( this instanceof MergeFileCommand ) {
			return false;
		}
				
		boolean cancel = false;
	
		if ( IceApp.CONFIRM_ON_NEW  && showConfirmDialog) 
		{
			if ( solution.isIceFileModified() )
			{
				ConfirmSaveRunnable confirmRunnable = new ConfirmSaveRunnable();
				try {
					SwingUtilities.invokeAndWait(confirmRunnable);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				
				// A failed save cancels the open. Answering no proceeds without saving.
				if ( confirmRunnable.getResultChoice() == JOptionPane.YES_OPTION ) 
				{
					if ( ! saveCurrentDrawing() ) 
					{
						cancel = true;
					}
				}
				
				if(confirmRunnable.getResultChoice() == JOptionPane.CANCEL_OPTION)
				{
					cancel = true;
				}
			}
		}
		
		return cancel;
	}

	
	/**
	 * Always returns false.
	 */
	protected boolean clearSolution() 
	{
		boolean wasCancelled=false;
				
		Solution.cleanUp3DModels();
		//Clean up Java3D
		System.gc();
		
		clearIceDrawing();
		return wasCancelled;
	}

	private boolean saveCurrentDrawing() 
	{	
		return CommandModule.getInstance( solution ).executeSaveCommand( getCommandInteractor(), mainWindow, null, false );
	}

	private void clearIceDrawing() 
	{
		// Recording is paused during the reset and put back to its earlier state afterwards.
		boolean wasRecording = UserActionManager.isRecording();
		
		// This prevents actions that happen during file clear from
		// being added to the UAM
		UserActionManager.getRecorder().setRecording( false );
		
		solution.resetSolution();
		
		UserActionManager.getRecorder().setRecording( wasRecording );
		
		//Make sure updated style names are included in the style menu
		WrapperManager.getIcePaletteWrapper().refreshSessionSolutions( loadDiskStyles );
		
		// Clear the assets for all apps.
		IceApp.clearAssestsForAllApps();
				
		UndoManager undomanager = UndoManager.getInstance( solution );
		undomanager.clearUndoManager();
		
		//Clear the turn in case a user aborts a create command by opening a file
		TurnManager.getInstance().clearCurrentTurn();
	}
	
	/**
	 * Restarts the progress window with an exact total, replacing the file-size estimate.
	 */
	public static void setProgressGoal(int goal)
	{
		openStatusGoal = goal;
		IceProgressManager.startProgressStatus("Ice Loading...", goal, ICEProgressStatusOwnerID.OPEN_ID);
	}

	
	// UpgradeListener methods
	@Override
	public void optionUpgraded(String name, String oldValue, String newValue) {
		warnings.add( newValue );
	}
	

	@Override
	public void typeUpgraded(String oldTypeName, String newTypeName, String item) {
		warnings.add( item );
	}
	
	@Override
	public void lwTypeUpgraded(String oldTypeName, String newTypeName, String item) {
		warnings.add( item );
	}
	
	
	public void displayUpgradeWarning() {
		if ( warnings.size() > 0 ) {
			String message = "";

			for ( String s : warnings ) {
				message += s + "\n";
			}
			IceOptionPane.showMessageDialog(mainWindow, message , "Warning", JOptionPane.WARNING_MESSAGE );
		}
	}
	
	// CLEVR class mapping file load:
	// Add mappings value to the persistent mapping for conversion to occur later.
	public static void addToAttributeLoadMapping(String key, Pair<String, String> mapping)
	{
		// Created lazily with a default rule. doAction clears the map at the start of each load,
		// so rules last for one load.
		if (attributeLoadMapping == null) {
			attributeLoadMapping = new HashMap<String, Vector<Pair<String, String>>>();
			
			// Default mapping converting "Grade 2" to "Grade 2 - Metallic".
			Vector<Pair<String, String >> mappingList = new Vector<Pair<String, String>>();
			mappingList.add(new Pair<String, String>("Grade 2", "Grade 2 - Metallic"));
			attributeLoadMapping.put("DWL_Backpainted_Grade_Type", mappingList);
		}
		
		// A repeated key appends another rule and does not replace the earlier ones.
		Vector<Pair<String, String>> mappingList = attributeLoadMapping.get(key);
		
		if (mappingList == null) {
			mappingList = new Vector<Pair<String, String>>();
			mappingList.add(mapping);
			attributeLoadMapping.put(key, mappingList);
		}
		else {
			mappingList.add(mapping);
		}
	}
	
	//Updates attribute based on rules containing in the attributeLoadMapping.
	public static Attribute updateAttributeUsingMap(Attribute attribute)
	{
		// updateStringUsingMap falls back to the input, so the value is written back whenever it
		// is non-null, even when no mapping applied. The same attribute object is returned.
		String updatedValue = updateStringUsingMap(attribute.getKey(), attribute.getValueAsString());
		if (updatedValue != null) {
			attribute.setCurrentValueAsString(updatedValue);
		}
		return attribute;
	}
	
	//Returns a string using a mapping if found. If not found returns the input;
	public static String updateStringUsingMap(String key, String input)
	{
		String result = updateStringUsingMapPrivate(key, input);
		if (result != null)
			return result;
		
		return input;
	}
	private static String updateStringUsingMapPrivate(String key, String input)
	{
		String result = null;
		if (attributeLoadMapping != null) {
			Vector<Pair<String, String>> list = attributeLoadMapping.get(key);
			if (list != null) {
				for (Pair<String, String> pair : list) {
					// The loop does not stop at the first match, so the last matching pair for a
					// key wins. For example, ("A","B") then ("A","C") maps "A" to "C".
					if (pair.first.equals(input)) {
						result = pair.second;
					}
				}
			}
		}
		return result;
	}
	
	
	
	/**
	 * Once a file in upgraded, the options that need upgraded must be cleared.
	 */
	public static void clearLoadedOptions()
	{
		optionLoadMap = null;
	}
	
	/**
	 * Retrieves the option map that could contain options state on hold
	 * awaiting upgrade.
	 * @return
	 */
	public static Map<TypeableEntity, OptionObject> getLoadedOptions()
	{
		return optionLoadMap;
	}
	
	/**
	 * Adds an option to the map containing options that require upgrade. 
	 * @param typeableEntity
	 * @param optionObject
	 */
	public static void addLoadedOption(TypeableEntity typeableEntity, OptionObject optionObject)
	{
		// No-op outside a load or after clearLoadedOptions. Adding the same entity again replaces
		// its option.
		if (optionLoadMap != null)
			optionLoadMap.put(typeableEntity, optionObject);
	}
	
	/**
	 * Used during general quote testing to 
	 * prevent the loaded options from being cleared
	 * @param bGeneralQuoteRun
	 */
	public void setGeneralQuoteTestRunning( boolean bGeneralQuoteRun )
	{
		generalQuoteTestingRunning = bGeneralQuoteRun;
	}
	
	private void updateRecentFilesList(File file)
	{
	    if(updateRecentFiles && !CloudFileSystemUtilities.isCloudFile(file, false))
	    {
	        // Moves the path to the front without creating duplicates. Cloud files are never
	        // listed.
	        if (!Menus.recentFilesListVector.contains(file.getAbsolutePath()))
	        {
	            Menus.recentFilesListVector.add(0, file.getAbsolutePath());
	        }
	        else
	        {
	            Menus.recentFilesListVector.remove(file.getAbsolutePath());
	            Menus.recentFilesListVector.add(0, file.getAbsolutePath());
	        }
	        
	        Menus.refreshFilesMenu();
	    }
	}
	
	private void removeInvalidRecentFileFromList()
	{
	    if(updateRecentFiles)
	    {
	        Menus.recentFilesListVector.remove(file.getAbsolutePath());
	        Menus.refreshFilesMenu();
	    }
	}
	
	/**
	 * Clears the per-file static state. The attribute mapping and the option map are not touched
	 * here.
	 */
	public static void reset()
	{
		currentFileOpenState = ICEFileOpenState.FILE_OPENED_SUCCESSFULLY;
		fileVersionControlManager = null;
		pluginsUsedInLastFile = null;
		pluginsMissingInLastFile = null;
		oldCatalogsMissingInFile = null;
		isTemplateLoad = false;
	}
	
	public static List<String> getUnresolvedConflictsFromLastOpenSession()
	{
		ArrayList<String> conflictMessages = new ArrayList<String>();
		if(fileVersionControlManager != null)
		{
			ICEFileLoadConflictsContainer remainingConflicts = fileVersionControlManager.getUnresolvedConflictsFromLastSession();
			Collection<ICEFileLoadConflict> allConflicts = (Collection<ICEFileLoadConflict>) (Collection) remainingConflicts.getAllConflicts();
			for(ICEFileLoadConflict anConflict : allConflicts)
			{
				// Sorted below as plain strings, so messages are ordered by conflict type first.
				// The list is empty when no manager exists.
				String message = "" + anConflict.getConflictType() + " - " + anConflict.getConflictedResourceName();
				conflictMessages.add(message);
			}
			
			Collections.sort(conflictMessages);
		}
		
		return conflictMessages;
	}
	
	public static void setOpenState(ICEFileOpenState state)
	{
		currentFileOpenState = state;
	}
	
	public static HashMap<String, Version> getPluginsUsedInLastOpenedFile()
	{
		return pluginsUsedInLastFile;
	}
	
	public static HashMap<String, Version> getPluginsMissingInLastOpenedFile()
	{
		return pluginsMissingInLastFile;
	}
	
	public static ICEFileOpenState getOpenState()
	{
		return currentFileOpenState;
	}
	
	public static HashSet<String> getOldCatalogsMissingInLastOpenedFile()
	{
		return oldCatalogsMissingInFile;
	}
	
}
