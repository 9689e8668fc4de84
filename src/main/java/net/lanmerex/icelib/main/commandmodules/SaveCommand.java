/*
 * Saves the current solution to an ICE file and returns true only when the save reports status 0.
 * doAction runs on the caller's thread: it checks version control, asks the user for a target on
 * the AWT thread when none was given, and publishes a start event. It then builds the header with
 * undo switched off, starts a SaveThread and polls the static saveStatusCount every 100 ms to
 * drive the progress bar. Afterwards it acts on the thread's status code, undoes a temporary
 * IceCad flag if the save failed, and publishes a completed event. The static saveErrors
 * collection is shared by every instance and is cleared at the start and end of each save.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.events.IceBoxEventBroadcaster;
import com.dalmedex.icebox.icecore.events.messages.FileSavedAsMessage;
import com.dalmedex.icebox.icecore.events.messages.FileSavedMessage;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;
import com.dalmedex.icefileversioncontrol.messaging.ICEFileVersionControlManager;
import com.dalmedex.icefileversioncontrol.messaging.ui.ContentWasRemovedSaveMessage;
import com.dalmedex.icefileversioncontrol.messaging.ui.OptionalDependencyWillBeAddedSaveMessage;
import com.dalmedex.icefileversioncontrol.messaging.ui.RequiredDependencyWillBeAddedSaveMessage;
import com.dalmedex.icefileversioncontrol.messaging.ui.VersionControlErrorMessage;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.StringUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceVersionAdapter;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.icecore.versioncontrol.VersionControlActiveApplications;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.pubsub.BroadcastException;

import org.apache.log4j.Logger;

/**
 * Run on a thread it will save the current solution.
 */
public class SaveCommand extends Command {


    /** log4j - logging instance. */
    private static Logger logger = Logger.getLogger( SaveCommand.class );
    /**
     * Parent component for the save file dialog opened by GetIceFileRunnable.
     */
    private Component mainPanel = null;
    /**
     * May be forced to true in doAction when the open file has conflicts; it also picks the
     * save-as event and the dialog mode.
     */
    private boolean isSaveAs = false;

    /**
     * Passed unchanged to IceFileUtilities.saveIceFile, as is useCompression.
     */
    private boolean saveTimeStampBackUp = false;
    private boolean useCompression = false;
    /**
     * When true, a successful save sets every view's title to the saved file's name.
     */
    private boolean resetAppTitles = true;
    /**
     * Progress window text; the full constructor replaces null with a default, but the
     * single-argument constructor leaves it null.
     */
    private String statusMessage = null;
    /**
     * Target file; null makes doAction ask the user, and the chosen file is stored back here for
     * the rest of the save.
     */
    private File file = null;
    /**
     * When true, a chosen file's path and name are written into the solution, and a mismatch
     * between counted and saved entities is reported.
     */
    private boolean isRecursive;
    
    /** CVS version info. */
    public static String version = "$Revision$";

    /** Save status */
    public static int saveStatusCount = 0;

    /** name of the file name source for the last file used for save operations */
    public static String LAST_USED_FILE_SOURCE = null;
    /** name of the directory for the last save operation */
    public static String LAST_SAVED_DIRECTORY = null;
    /**
     * Static and shared by all saves; it is cleared before and after each save and printed only
     * when the save returns status 2.
     */
    public static Collection<Exception> saveErrors = new ArrayList<Exception>();
    /**
     * An autosave is never forced into save-as by a conflicted open state; the flag is also passed
     * to saveIceFile.
     */
    private boolean isAutoSave=false;
    
    /**
     * Leaves file null, so doAction prompts for a target; every other option keeps its field
     * default.
     */
    public SaveCommand( CommandInterator appView ) {
        super( appView, true );
    }

    public SaveCommand( CommandInterator appView, Component mainPanel, File file, boolean isSaveAs, boolean saveTimeStampBackUp,
            boolean useCompression, String statusMessage,boolean resetAppTitles, boolean isRecursive  ) {
        // Same as the full constructor with isAutoSave set to false.
        this( appView, mainPanel, file, isSaveAs, saveTimeStampBackUp, useCompression, statusMessage, resetAppTitles,isRecursive, false );
    }

    public SaveCommand( CommandInterator appView, Component mainPanel, File file, boolean isSaveAs, boolean saveTimeStampBackUp,
            boolean useCompression, String statusMessage, boolean resetAppTitles, boolean isRecursive, boolean isAutoSave ) {
        this( appView );
        this.mainPanel = mainPanel;
        this.isSaveAs  = isSaveAs;
        this.file = file;
        this.saveTimeStampBackUp = saveTimeStampBackUp;
        this.useCompression = useCompression;
        this.isAutoSave  = isAutoSave;
        
        // A null message falls back to the default progress text.
        this.statusMessage = ( statusMessage != null ) ? statusMessage : "Ice Saving...";
        this.resetAppTitles = resetAppTitles;
        this.isRecursive = isRecursive;
    }

    /**
     * Blocks until the background save ends; a status of 2 throws IceSaveException instead of
     * returning.
     */
    public boolean doAction() {
        saveErrors.clear();
        // For example, a file opened with conflicts turns a plain save into save-as, but an
        // autosave of that file stays a plain save.
        this.isSaveAs  = isSaveAs || (OpenCommand.getOpenState().equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS) && !isAutoSave);

        // The explorer's always-on-top flag is lowered for the save and raised again afterwards
        // under the same condition.
        AttributeExplorerMainFrame attributeExplorer = AttributeExplorerMainFrame.getInstance();
        if ( IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP && attributeExplorer != null)
            attributeExplorer.setAlwaysOnTop( false );

        // check version control before save
        if(!passesVersionControl())
        {
        	// A declined version-control dialog stops the save before any prompt, event or write.
        	return false;
        }
        
        File existingIceFile = null;
        Solution solution = IceBoxApp.getCurrentSolution();
        
        // The previous file is known only when both path and name are non-empty; otherwise it
        // stays null, and the old-name hashes and the unwritable or locked test are skipped.
        if( solution.getIceFilePath() != null && !solution.getIceFilePath().isEmpty() && solution.getIceFileName() != null && !solution.getIceFileName().isEmpty() )
        {
            existingIceFile = new File( solution.getIceFilePath(), solution.getIceFileName() );
        }
        // get file from user
        if ( file == null ) {
        	// With conflicts the dialog demands a new name.
        	GetIceFileRunnable getIceFileRunnable = new GetIceFileRunnable(OpenCommand.getOpenState().equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS));
            // Run safely on the AWT Thread
            try {
                // invokeAndWait blocks this thread until the dialog has finished on the AWT
                // thread; a failure is only printed, and the result is read regardless.
                SwingUtilities.invokeAndWait( getIceFileRunnable );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            } catch ( InvocationTargetException e ) {
                e.printStackTrace();
            }

            file = getIceFileRunnable.getFileResult();
            
            if( file != null )
            {
                String justPathWithName = this.file.getPath();
                // Cuts the path at the last occurrence of the name, keeping the trailing
                // separator: "/a/b/plan.ice" with name "plan.ice" gives "/a/b/".
                String justPath = justPathWithName.substring( 0, justPathWithName.lastIndexOf( this.file.getName() ) );
                
                // Only recursive saves record the new location and id in the solution; the
                // recent-files list is updated in either case.
                if( isRecursive )
                {
                    solution.setIceFilePath( justPath );
                    solution.setIceFileName( file.getName() );
                    solution.setId( file.getName() );
                }
                updateRecentFilesList();
            }

            // Only a prompted save-as with a known previous file records MD5 hashes of the old
            // name and its parent directory.
            if( isSaveAs && existingIceFile != null )
            {
                // Save the old name, move hashes
                ProfileBroker p = ProfileBroker.getProfileBroker();
                p.add( "icePreviousFileNameHash",
                        StringUtilities.getMD5Hash( existingIceFile.getName() ));
                p.add( "icePreviousFilePathHash",
                        StringUtilities.getMD5Hash( existingIceFile.getParentFile().getAbsolutePath() ));
            }
        }

        logger.trace( "Saving IceFile: " + file );

        try {
        	IceFileLockManager.getInstance();
            // Save-as is announced when isSaveAs holds and a file exists, or when the previous
            // file exists but is unwritable, locked by another user, or open read-only; otherwise
            // a plain save is announced.
            if ((isSaveAs && file != null) || 
            		(existingIceFile != null && existingIceFile.exists() && (
            			!existingIceFile.canWrite() || IceFileLockManager.getInstance().isLockedByAnotherUser(existingIceFile) || solution.isReadOnlySession()
            		)
            		)
            		) {
            	// Send save as begun event.
            	IceBoxEventBroadcaster.get().publish("ICE File Save As Started", new FileSavedAsMessage(existingIceFile, file));
            }
            else {
            	// Send save begun event.
            	IceBoxEventBroadcaster.get().publish("ICE File Save Started", new FileSavedMessage(file));
            }
        } catch (BroadcastException e1) {
            // A failed broadcast is printed and the save goes on.
            for (Throwable t : e1.getThrowables()) {
                t.printStackTrace();
            }
        }

        // The header is built with undo disabled, and the earlier undo state is restored rather
        // than forced on.
        boolean currentUndoState = UndoManager.isUndoOn();
        UndoManager.setUndoOn( false );
        solution.createHeader();
        UndoManager.setUndoOn( currentUndoState );

        // The progress total is the sum of four sources, for example 100 solution + 2 header + 5
        // inventory-report + 10 library entities = 117.
        int numberOfEntities = solution.getNumberOfEntitiesToSave() + solution.getDataHeader().getNumberOfEntitiesToSave()
                + solution.getNumberOfEntitiesToSaveForInventoryReports() + calculateLibraryEntities();
        // Reset before the thread starts so that polling begins at zero.
        saveStatusCount = 0;

        // Set to 1 when the solution is flagged as an IceCad solution only for this save, so that
        // the flag can be cleared if the save fails.
        int preSaveState = 0;
        // set options true in case ICECad is connected
        if ( IceApp.USE_LEGACY_ICECAD_SAVE ) {
            // Legacy mode always saves without the IceCad flag.
            solution.setIceCadSolution( false, false );
        } else {
            // The flag is set only while IceCad is connected to a document; preSaveState notes
            // whether it was off beforehand.
            if ( IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isConnectedToDocument() ) {
                if(!solution.isIceCadSolution())
                {
                	preSaveState = 1;
                }
                solution.setIceCadSolution( true, false );
            }
        }

        // set status bar
        IceProgressManager.startProgressStatus( statusMessage, numberOfEntities, IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID );

        // save solution async
        SaveThread saveThread = new SaveThread( file );
        // The IceCad flag must be settled before this point, because the thread reads it when it
        // calls saveIceFile.
        saveThread.start();

        // Pushes the shared counter to the progress bar every 100 ms until the thread ends.
        while ( saveThread.isAlive() ) {
            IceProgressManager.updateProgressStatus( saveStatusCount, IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID );

            sleep( 100 );
        }

        //run the profiling report
        CommandModule.getInstance().executeProfileReportCommand( solution, false );
        
        // The status window is hidden only after the thread ends and the profiling report has run.
        IceProgressManager.hideStatusWindow( IceProgressManager.ICEProgressStatusOwnerID.SAVE_ID );

        // check for the status of the save/save as.
        int saveStatus = saveThread.saveStatus;
        // Status 0 means success, 1 a user cancel, 2 a fatal error that throws; any other code is
        // looked up in IceFileUtilities.statusMessage. The thread's status stays 5 if run never
        // assigns it.
        if ( saveStatus == 0 ) {
            // For example, 117 counted against 115 saved logs an error, but only on recursive
            // saves; the save still counts as a success.
            if ( numberOfEntities != saveStatusCount && isRecursive)
                IceApp.showLogError( "Count of entities to save doesn't match the number of entities actually saved:\n"+
                                    "Count to save        : " + numberOfEntities + "\n" +
                                    "Number actually saved: " + saveStatusCount );
            userCancelledCommand = false;
            if ( resetAppTitles ) {
                IceApp.setTitleOnAllViews( file.getName() );
            }
            // Recomputes the read-only flag from the newly saved file.
            checkForReadOnlySessionState();

            // Reset the previous open state for the file.
            OpenCommand.reset();
        } else if ( saveStatus == 1 ) {
            userCancelledCommand = true;
        } else if ( saveStatus == 2 ) {
            logger.error("ICE encountered errors while saving and will close.");
            for ( Exception e : saveErrors )
            	e.printStackTrace();
            // Leaves doAction at once, so the explorer flag and the completion events that follow
            // are not reached.
            throw new IceSaveException();
        } else {
            IceApp.showLogError( "Error with save: " + IceFileUtilities.statusMessage[ saveStatus ] );
        }

        //
        // reset properties on exit
        //
        if(saveStatus != 0 && preSaveState==1)
        {
        	// the solution was only marked as an ice cad solution for this save; 
        	// restore it since the save did not complete.
        	solution.setIceCadSolution( false, false );
        }

        // Runs for every status other than 2.
        logger.trace( "Save done, Status: " + IceFileUtilities.statusMessage[ saveStatus ] );

        if ( IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP &&attributeExplorer != null)
            attributeExplorer.setAlwaysOnTop( true );
        
        try {
        	// Just be nice but don't stop operation if it fails.
            // If basic save, then send a save completed event.
            if (saveStatus == 0)
            {     	
            	IceFileLockManager.getInstance();
                // Same test as the start event, except that isSaveAs alone selects save-as;
                // completion events are sent only after a successful save.
                if (isSaveAs || (existingIceFile != null && existingIceFile.exists() && (
                		!existingIceFile.canWrite() || IceFileLockManager.getInstance().isLockedByAnotherUser(existingIceFile) || solution.isReadOnlySession()
                ))) {
                	// Send save as completed event.
                	IceBoxEventBroadcaster.get().publish("ICE File Save As Completed", new FileSavedAsMessage(existingIceFile, file));
                }
                else {
                	// Send save completed event.
                	IceBoxEventBroadcaster.get().publish("ICE File Save Completed", new FileSavedMessage(file));
                }
            }
		} catch (BroadcastException e1) {
			for (Throwable t : e1.getThrowables()) {
				t.printStackTrace();
			}
		}
        // Cleared again so errors from this save do not carry into the next one.
        saveErrors.clear();
        return ( saveStatus == 0 );
    }

	/**
	 * Headless runs skip the check and pass. Missing-content messages are gathered before
	 * new-dependency messages, then shown in one dialog; a return of -1 means the user declined,
	 * so the messages are logged and false is returned.
	 */
	public boolean passesVersionControl() {
		// Check for version control error messages.
        if(!GraphicsEnvironment.isHeadless())
        {
        	List<VersionControlErrorMessage> messages = new ArrayList<VersionControlErrorMessage>();
        	handleMissingContentVersionControl(messages);
        	handleNewDependenciesVersionControl(messages);
        
            // Show version control errors to user.
        	if(messages.size()>0)
        	{
        		if(ICEFileVersionControlManager.showVersionControlErrors(IceBoxApp.getAAppFrame(), messages, 2) == -1)
                {
                	logger.info("User decided to decline saving a file that contained version control messages");
                	ICEFileVersionControlManager.logErrors(messages);
                	return false;
                }
        	}
        }
		return true;
	}

	/**
	 * Takes each application in the active version dependencies that the last opened file did not
	 * use and no adapter ignores. Each becomes required when it is in the required-applications
	 * map and optional otherwise, and at most one message of each kind is added. A null plugin map
	 * adds nothing.
	 */
	private void handleNewDependenciesVersionControl(List<VersionControlErrorMessage> messages) {
		  HashMap catalogs = OpenCommand.getPluginsUsedInLastOpenedFile();
	      if(catalogs!=null)
	      {
	    	  List<String> optional = new ArrayList<String>();
	    	  List<String> required = new ArrayList<String>();
	      	VersionControlActiveApplications activeApps = VersionControlUtilities.handleActiveApplicationValidation(getSolution());
	    	  Map versionDependencies = activeApps.getVersionDependencies();
	    	  Map requiredDependencies = activeApps.getRequiredApplications();
	    	  Collection<IceVersionAdapter> ivas = PluginManager.getIceBoxMainPanelCustomizer().getIceVersionAdapters();
	      	  for(String key : (Set<String>) versionDependencies.keySet())
	      	  {
	      		  if(catalogs.get(key)==null && !ignoreDependency(ivas, key)) 
	      		  {
		      		  if(requiredDependencies.get(key)!=null)
		      		  {
		      			  // Show that it will be added as a required dependency.
		      			  required.add(key);
		      		  }
		      		  else
		      		  {
		      			  // Add as an optional dependency.
		      			  optional.add(key);
		      		  }
	      		  }
	      	  }
	      	  
	      	  if(required.size()>0)
	      	  {
               	messages.add(new RequiredDependencyWillBeAddedSaveMessage(required));
	      	  }
	      	  if(optional.size()>0)
		      	{
	               	messages.add(new OptionalDependencyWillBeAddedSaveMessage(optional));
		      	}
	      }
	}

	/**
	 * The first adapter whose application name equals the key decides; with no match the
	 * dependency is kept.
	 */
	private boolean ignoreDependency(Collection<IceVersionAdapter> ivas, String key) {
		for(IceVersionAdapter iva : ivas)
		{
			if(iva.getApplicationName().equals(key))
			{
				return iva.ignoreSaveLoadDependency();
			}
		}
		return false;
	}

	/**
	 * Runs only for a conflicted open with no preset target file. It lists the plugins missing
	 * from the last opened file, or the old missing-catalog set when that map is null or empty,
	 * and adds one message only if anything was listed.
	 */
	private void handleMissingContentVersionControl(List<VersionControlErrorMessage> messages) {
        if ( OpenCommand.getOpenState().equals( ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS ) && file == null )
        {
        	List<String> applications = new ArrayList<String>();
	        HashMap unknownCatalogs = OpenCommand.getPluginsMissingInLastOpenedFile();
	        if ( unknownCatalogs != null && unknownCatalogs.size() > 0 )
	        {
	        	for(Object key : unknownCatalogs.keySet())
	        	{
	        		applications.add((String) key);
	        	}
	        }
	        else
	        {
	        	// Try by looking at old version control messages.
	        	HashSet<String> oldCatalogsMissing = OpenCommand.getOldCatalogsMissingInLastOpenedFile();
	        	if(oldCatalogsMissing!=null)
	        	{
	        		for(String catalog : oldCatalogsMissing)
		        	{
	        			applications.add(catalog);
		        	}
	        	}
	        }
	        
	        if(applications.size()>0)
	        {
	        	messages.add(new ContentWasRemovedSaveMessage(applications));
	        }
        }
	}

    /**
     * An interruption is logged and swallowed, so the polling loop simply goes on.
     */
    private void sleep( long howLong ) {
        try {
            // wait so many milliseconds
            Thread.sleep( howLong );
        } catch ( InterruptedException e ) 
        {
            logger.error( "InterruptedException in SaveCommand: " + e.getMessage(), e );
        }
    }

    // background task that actually saves any files that need to be saved
    class SaveThread extends Thread {
        /**
         * Read by doAction only after the thread has finished; it starts at 5 and keeps that value
         * if run never assigns it.
         */
        private int saveStatus;
        private File iceFile;

        /**
         * Basic thread constructor to save an ICE file.
         * 
         * @param iceFile the file to save.
         */
        public SaveThread( File iceFile ) {
            super( "SaveThread" );
            // Priority 3 is below Thread.NORM_PRIORITY (5).
            setPriority( 3 );
            this.iceFile = iceFile;
            this.saveStatus = 5;
        }

        /**
         * Records the save time and, when a target exists, MD5 hashes of its name and parent path,
         * then hands the save to IceFileUtilities with the solution's current IceCad flag.
         */
        public void run() {
            ProfileBroker profileBroker = ProfileBroker.getProfileBroker();
            profileBroker.add( "saveTime", new Date() );
            if( iceFile != null ) {
                profileBroker.add( "iceFileNameHash", StringUtilities.getMD5Hash( iceFile.getName() ) );
                profileBroker.add( "iceFilePathHash", 
                        StringUtilities.getMD5Hash( iceFile.getParentFile().getAbsolutePath() ) );
                
            }
            this.saveStatus =
					IceFileUtilities.saveIceFile( solution, iceFile, saveTimeStampBackUp, useCompression, isRecursive,
							solution.isIceCadSolution(), IceBoxApp.getInternalIceFileResourceManager(), isAutoSave );
        }
    }

	/**
	 * Cloud files are left out of the list. Any other path is moved to the front without
	 * duplicates: for example [B, A, C] after saving A becomes [A, B, C], and the menu is rebuilt.
	 */
	private void updateRecentFilesList() {
		// Do not update the recent open files list with cloud files.
		if( !CloudFileSystemUtilities.isCloudFile( file, false ) )
		{
		    if( !Menus.recentFilesListVector.contains( file.getAbsolutePath() ) ) {
		        Menus.recentFilesListVector.add( 0, file.getAbsolutePath() );
		    } else {
		        Menus.recentFilesListVector.remove( file.getAbsolutePath() );
		        Menus.recentFilesListVector.add( 0, file.getAbsolutePath() );
		    }
		    Menus.refreshFilesMenu();
		}
	}

    /**
     * Runs on the AWT thread under invokeAndWait; fileResult is read by doAction afterwards and
     * stays null if the dialog yields nothing.
     */
    private class GetIceFileRunnable implements Runnable {
    	private File fileResult = null;
        private boolean enforceNewName = false;
    	
        public GetIceFileRunnable(boolean enforceNewName)
        {
        	this.enforceNewName = enforceNewName;
        }
        public void run() {
        	// A conflicted open uses the dialog variant that forces a new name and explains why;
        	// otherwise the dialog follows isSaveAs.
        	if(enforceNewName)
        	{
        		fileResult = IceFileUtilities.getIceFileForSave(  mainPanel, solution, true, true, "Cannot save file with original name. File was opened with missing content. Please choose a new name" );
        	}
        	else
        	{
        		fileResult = IceFileUtilities.getIceFileForSave(  mainPanel, solution, isSaveAs);
        	}
        }
        
        public File getFileResult()
        {
        	return fileResult;
        }
    }

    @Override
    public boolean refreshAttributeExplorer() {
        return true;
    }
   

	/**
	 * Sums the entities to save over every loaded library; the sum is 0 when there are none.
	 */
	private int calculateLibraryEntities() {
		int count = 0;
		Collection<IceLibrary> libraries = IceLibraries.getInstance().getLibraries();
		for (IceLibrary lib : libraries)
		{
		    count += lib.getNumberOfEntitiesToSave();
		}
		return count;
	}
	
	/**
	 * Run all the checks to see if the file is in read only state, then store that read only session
	 * flag in the solution.
	 */
	private void checkForReadOnlySessionState()
	{
		// The session is read-only when the file is unwritable or locked by another user.
		solution.setReadOnlySession(!file.canWrite() || IceFileLockManager.getInstance().isLockedByAnotherUser(file));
	}
	/**
	 * Unchecked, so doAction can throw it for status 2 without declaring it.
	 */
	public class IceSaveException extends RuntimeException{};
}
