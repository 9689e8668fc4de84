/*
 * Reports client logs, messages, profiles and life-cycle events to a remote log server, and
 * manages the local files that support that reporting. Every send path funnels into
 * sendLogFileToServer, which appends plugin version tags, tries the HTTP form post first and falls
 * back to a raw socket protocol on the same host when HTTP does not report success. Log files are
 * selected from the log folder by extension, age and the absence of a same-named marker in the
 * "record" subfolder, and markers are created only after a successful send. iceBoxStarting must
 * run before iceBoxShutdown: it sends the start-up notice that sets sentStartUpNotice, which gates
 * the shutdown notice, and it starts the thread watcher whose file the shutdown path deletes.
 * Crash reports are plain files in the "CrashLog" subfolder and are offered for upload after
 * start-up and on a normal shutdown.
 */
package net.lanmerex.icebox.log.reporter;

import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.LogUtilities;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.utilities.jni.GraphicsCardInfo;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.common.utilities.RegistryPreferences;
import net.dalmedex.icebox.memory.MemoryWatcher;
import net.dalmedex.icebox.ui.splash.SplashScreen;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.ThreadWatcher;
import net.dalmedex.icebox.utilities.http.LogReport;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSaveLoadAdapter;

import org.apache.log4j.Logger;

/**
 * The logReporter is responsible for reporting the log information to the  
 * remote logger server. Logs, messages, profiles and start up / shut down 
 * events are sent over HTTP first; if that fails, the older socket based 
 * protocol is used instead.
 *  
 * <br/><br/>
 * 
 * Only <b>.log</b> files from the log folder that were modified within the 
 * last week and have not been recorded as sent are reported. Sent files are 
 * recorded in the <b>record</b> sub folder of the log folder.
 * 
 * <p>
 * Crash reports are stored as text files in the <b>CrashLog</b> sub folder 
 * of the log folder; if any are present and the log server can be reached, 
 * the user is asked to upload them.
 * 
 * <p>
 * In addition, the log reporter starts the thread watcher and the memory 
 * watcher at start up, so that the logs contain runtime information.
 * 
 * <p>
 * All tasks relevant to log reporting will be handled in this class.
 * 
 */
public final class LogReporter {
    /**
     * Seven days in milliseconds: 7*24*3600*1000 = 604,800,000, which still fits in an int before
     * widening to long; log files modified longer ago than this are never reported.
     */
    private static final long LOG_PERIOD = 7*24*3600*1000;
    private static Logger logger = Logger.getLogger( LogReporter.class );

    
    /** remote logger host */
    public static final String REMORT_LOGGER_SERVER = "reports.example";

    /**
     * Taken from the "RemoteLoggerHost" property when set, otherwise the built-in default; both
     * the HTTP and the socket protocol connect to this host.
     */
    public static final String REMOTE_LOGGER_HOST = 
        IceBoxProperties.getPropertyValue(
                "RemoteLoggerHost", REMORT_LOGGER_SERVER);
    

    /**
     * Request path for the HTTP form post that sendLogFileToServerHTTP and sendProfileToServer
     * send to REMOTE_LOGGER_HOST.
     */
    public static final String HTTP_LOGGER_PATH = "/recordlog";

    /**
     * Port for the HTTP reporting path; the legacy socket path uses REMOTE_LOGGER_PORT instead.
     */
    public static final int HTTP_LOGGER_PORT = 80;
    
    /** the thread watcher */
    public static ThreadWatcher threadWatcher; 
    
    
    /**
     * Port for the legacy socket protocol and for the connection probe; parsed during class
     * initialization, so a non-numeric property value makes loading this class fail with an
     * initializer error.
     */
    public static final int REMOTE_LOGGER_PORT = Integer.parseInt( 
            IceBoxProperties.getPropertyValue(
                    "RemoteLoggerPort", "5001" ) );
   
    
    /**
     * Connect timeout in milliseconds for the socket paths, 5000 unless overridden; it bounds only
     * the connect, not the later writes.
     */
    public static final int REMOTE_LOGGER_TIMEOUT = Integer.parseInt( 
            IceBoxProperties.getPropertyValue(
                    "RemoteLoggerConnectionTimeout", Integer.toString( 5*1000 ) ) );
 
    /**
     * Shared pattern for zip file names; at most one name per second, since the pattern stops at
     * seconds.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
    /**
     * Zip archives and profile CSVs are built here and deleted after each send attempt.
     */
    private static final File TEMP_FOLDER = 
        new File( System.getProperty( "java.io.tmpdir" ) );
    
    /**
     * Preference key for the persistent start counter and also the field name sent with the
     * start-up notice.
     */
    private static final String START_COUNTER_KEY = "Ice_Starts";
    
    /**
     * Set only by sendStartUpNoticeToServer; sendShutDownNoticeToServer sends nothing unless this
     * is true, so the server sees a shutdown only for sessions whose start-up it received.
     */
    private static boolean sentStartUpNotice = false; 
    
    private static String getLogFileDirAbsolutePath() {
        return  LogUtilities.getLogDirectory();
    }
   
    /**
     * Reads the stored counter (0 when absent), increments it and writes it back before returning
     * it as a one-entry field map; a stored 4 is saved and sent as "5".
     */
    private static Map<String, String> incrementIceStartsCounter() {
        int counter = RegistryPreferences.getInt( START_COUNTER_KEY, 0, LogReporter.class );
        counter += 1;
        RegistryPreferences.putInt( START_COUNTER_KEY, counter, LogReporter.class );
        
        Map<String, String> map = new HashMap<String, String>( 1 );
        map.put( START_COUNTER_KEY, counter+"" );
        return map;
    }

    /**
     * The event before IceBox starts
     */
    public static void iceBoxStarting() {
        // Sent first so sentStartUpNotice is settled before anything else; the counter increments
        // on every call whether or not the notice reaches the server.
        LogReporter.sendStartUpNoticeToServer( incrementIceStartsCounter() );
        
        // check we have runtime files before we delete any
        if ( hasRuntimeFiles() ) {
        	// Runtime files still present here mean an earlier session never reached
        	// destroyThreadWatcher, which deletes the watcher's file, so this check must precede
        	// deleteRunningFiles or the evidence would be gone.
        	new AbnormalShutdownErrorDialog( IceApp.getAAppFrame(), true ).setVisible( true );
        }
        
        // delete old thread watcher files
        deleteRunningFiles();
        
        // move any PID files in the working folder to the log directory.
        movePIDErrors();
        
        // start the watcher thread
        startThreadWatcher();
        
        // start the memory watcher thread
        MemoryWatcher.startSilentThread();
        
        // make sure customers log includes the info on the OS
        logOSInfo();
        
        // log information on the graphics card to the customers log
        GraphicsCardInfo.logGraphicsCardInfo();
        
        // add shutdown hook
        addShutdownHook();
     }

    /**
     * Add the shutdown hook. This hook is used to log shutdown events to the
     * log file.
     */
    protected static void addShutdownHook() {
        // The hook only writes a warning; it does not stop the thread watcher or send a shutdown
        // notice.
        Thread shutdownHook = new Thread( "Shutdown Hook Thread" ) {
            public void run() {
                logger.warn( "SHUTDOWN HOOK FIRED - ICE shutdown normally" );
            }
        };
        Runtime.getRuntime().addShutdownHook( shutdownHook );
    }

    /**
     * Log key properties about the machines OS, namely OS name, Version and Architecture
     */
    private static void logOSInfo() {
        // Written at start-up so each session's log carries the platform details.
        logger.info( "os.name=" + System.getProperty( "os.name" ) );
        logger.info( "os.arch=" + System.getProperty( "os.arch" ) );
        logger.info( "os.version=" + System.getProperty( "os.version" ) );
        logger.info( "Windows 64bit=" + isWindows64Bit() );
        
        logger.info( "java.library.path=" + System.getProperty( "java.library.path" ) );
    }
    
    /**
     * @return True if this is a Windows machine running a 64bit OS, otherwise false.
     */
	public static boolean isWindows64Bit() {
		// Outside Windows the result is always false; on Windows it is true when the
		// "ProgramFiles(x86)" environment variable exists.
		boolean is64bit = false;
		if ( System.getProperty( "os.name" ).contains( "Windows" ) ) {
			is64bit = (System.getenv( "ProgramFiles(x86)" ) != null);
		}
		return is64bit;
	}

    /**
     * The event after IceBox starting
     */
    public static void iceBoxStarted() {
       // Offers crash-report upload first, then persists the effective remote logger settings.
       confirmUploadCrashLogFile();
       
       saveProperties();
    }
    
    /**
     * Start the thread watcher thread.
     */
    private static void startThreadWatcher(){
        // file to store threadWatcher information
       threadWatcher = new ThreadWatcher( new File( getLogFileDirAbsolutePath() ));
       
       // start thread watching
       threadWatcher.start();
    }
    
    /**
     * Stop the thread watcher and delete any runtime files.
     */
    private static void destroyThreadWatcher() {
        // Safe to call when the watcher was never started or was already destroyed; the field is
        // cleared at the end so a second call does nothing.
        if ( threadWatcher != null ) {
            // The file reference is read before stop so it can still be deleted afterwards; its
            // deletion is what marks this session as ended normally for the next start-up check.
            File threadWatcherFile = threadWatcher.getFile();
            threadWatcher.stop();
            boolean deleted = threadWatcherFile.delete();
            if ( !deleted ) {
                logger.warn( "Failed to delete runtime file " + threadWatcherFile.getAbsolutePath() );
            }
            threadWatcher = null;
        }
    }
    
    /**
     * Find any hs_errs_pid.log files in the the current working directory and move them
     * to the log directory.
     */
    public static void movePIDErrors() {
    	// Each match is copied into the log folder under the same name and the original is deleted
    	// only after the copy succeeds; on an IOException the original is left in the working
    	// directory and only an error is logged.
    	File logFolder = new File( LogUtilities.getLogDirectory() );
        
    	// check each pid file, copy it to the log folder, then delete the pid file.
    	for ( File file : findPIDErrors() ) {
    		try {
    			// copy pid error to log folder
    			File copy = new File( logFolder, file.getName() );
    			FileUtilities.copy( file, copy );
    			
    			// delete the pid error file.
    			file.delete();
    		}
    		catch ( IOException ioe ) {
    			logger.error( "Failed to copy PID file (" + file.getAbsolutePath() + ") to logs directory." );
    		}
    	}
    }
    
    /**
     * @return A list holding all the current working directory PID Error files, i.e. 
     * hs_errs_pid.log files. If no files are found, the list will be empty.
     */
    public static List<File> findPIDErrors() {
        // Only the current working directory is searched, without recursion.
        File currentFolder = new File( "." );
        List<File> pidErrors = new LinkedList<File>();
        
        // look at each file in the current folder
        File[] files = currentFolder.listFiles();
        // listFiles returns null when the folder cannot be read, which leaves the list empty.
        if ( files != null ) {
            for ( File file : files ) {
                // check if the file name matches hs_errs_pid.log
                if ( file.isFile() && 
                    file.getName().matches( "^hs_err_pid\\d+\\.log$" ) ) {
                    pidErrors.add( file );
                }
            }
        }
        
        return pidErrors;
    }
    
    /**
     * Stop the thread watcher and delete its runtime file. On a normal shutdown the user
     * is asked whether unsent crash log files should be uploaded to the server.
     * @param normalShutdown 
     */
    public static void iceBoxShutdown( boolean normalShutdown ) {
        // Upload the log files to the remote server only if it is a normal shutdown and if 
        // there are no other ICE sessions running.
        if ( normalShutdown && IceApp.iceApps.size() == 1 && !IceApp.isCadRunning() ) {
            // The prompt is skipped when other application instances or the CAD side are still
            // running, so only the last session ending normally asks.
            confirmUploadCrashLogFile();
        }
        
        // Stop the thread watcher.
        destroyThreadWatcher(); 
        
        // stop the active session timer
        SessionTimers.ICE_SESSION.stop();
        
        // Send the Shutdown Event to the server.
        sendShutDownNoticeToServer( SessionTimers.getTimeInfo() );
        
        // The session timer is stopped before getTimeInfo is read so the shutdown notice carries
        // the final session times.
        logger.info( "Log reporter finished." );
   }

    /**
     * Delete any thread watcher files
     */
    private static void deleteRuntimeFiles() {
        // A failed delete is only logged, so a leftover file will trigger the abnormal-shutdown
        // dialog on the next start.
        for ( File file : getRuntimeFiles() ) {
            boolean deleted = file.delete();
            if ( !deleted ) {
                logger.warn( "Failed to delete runtime file " + file.getAbsolutePath() );
            }
        }
    }
    
    /**
     * @return True if the log folder contains any thread watcher files.
     */
    public static boolean hasRuntimeFiles() {
        // Used at start-up to detect a session that ended without reaching destroyThreadWatcher.
        return getRuntimeFiles().length > 0;
    }
    
    /**
     * Returns a list of all the thread watcher files in the log folder.
     * @return the thread watcher files, empty if there are none
     */
    public static File[] getRuntimeFiles() {
        // Which files count is decided by ThreadWatcher.isRuntimeFile; a missing log folder yields
        // an empty array plus a warning rather than an exception.
        List<File> files = new LinkedList<File>();
        // find any runtime files
        File localIceFolder = new File( getLogFileDirAbsolutePath() );
        if ( localIceFolder.exists() && localIceFolder.isDirectory() ) {
        	
            for ( File file : localIceFolder.listFiles() ) {
                if ( ThreadWatcher.isRuntimeFile( file ) ) {
                        files.add( file );
                }
            }
        }
        else {
        	logger.warn( "Log folder does not exist, could not delete runtime files." );
        }
        
        return files.toArray( new File[0] );
    }
    
    /**
     * Start-up entry point for runtime-file cleanup; it must run after hasRuntimeFiles has been
     * checked.
     */
    private static void deleteRunningFiles() {
        deleteRuntimeFiles();
    }
    
    public final static File getThreadWatcherFile() {
        // Null before startThreadWatcher and after destroyThreadWatcher.
        return ( threadWatcher == null ? null : threadWatcher.getFile() );
    }
    
    /**
     * Writes back the effective values, defaults included, so the properties file gains any
     * settings that were missing.
     */
    private static void saveProperties() {
        // update the IceBoxProperties with the current remote logger config, and save the properties
        // back to the properties file
        IceBoxProperties.setProperty( "RemoteLoggerPort", Integer.toString( REMOTE_LOGGER_PORT ) );
        IceBoxProperties.setProperty( "RemoteLoggerHost", REMOTE_LOGGER_HOST );
        IceBoxProperties.setProperty( "RemoteLoggerConnectionTimeout", Integer.toString( REMOTE_LOGGER_TIMEOUT ) );
        IceBoxProperties.saveStates();
    }
    
    private static String getStartShutdownRecordPath() {
        // Folder of empty marker files, one per sent .log file, named after it.
        return getLogFileDirAbsolutePath() + File.separator + "record";
    }
    
    /**
     * Sorting by File order (path names) only fixes a stable order; age is filtered afterwards in
     * getUnsendLogFileList.
     */
    public static boolean sendLogToServer( String hint, PropertyChangeListener listener, boolean isAnonymous ){
        // The ".log" suffix test also matches ".ice.log" and ".icecad.log" files, so every kind of
        // log in the folder is a candidate.
        File[] logFiles = getFileListByExtension( getLogFileDirAbsolutePath(), ".log" );
        Arrays.sort( logFiles );
        List<File> unsentLogList = getUnsendLogFileList( logFiles );
       
        return sendLogToServer( hint, unsentLogList, listener, isAnonymous );
    }
    
    /**
     * Same selection as sendLogToServer without sending, so callers can show or choose the
     * candidates first.
     */
    public static List<File> getUnsentLogFileList() {
    	File[] unsentLogs = getFileListByExtension( getLogFileDirAbsolutePath(), ".log" );
    	Arrays.sort( unsentLogs );
    	return getUnsendLogFileList( unsentLogs );    	
    }
    
    private static boolean sendLogToServer( String hint, final List<File> logFiles, PropertyChangeListener listener, boolean isAnonymous ){
        boolean isSent = false;

        try{
            // Only the name of this path is used, as the zip name; the archive itself is built in
            // the temporary folder.
            File logZipFile = getLogZipFile();     
            
            // After a crash the newest file by modification time is left out of the upload; an
            // empty list skips this step.
            if( hint.equals( "AfterCrash" ) && logFiles.size() > 0 ){
                removeTheMostRecentLog( logFiles );
            }
            
            isSent = sendLogFileToServer( logFiles, hint, logZipFile.getName(), "", "", "N", listener, isAnonymous, null, null, null );
            // Markers are written only when the send succeeded, so failed files are offered again
            // next time while they stay within LOG_PERIOD.
            recordSentFiles( logFiles, isSent );
        }catch( Throwable ex ){
            // Any Throwable, including errors, is reduced to a debug entry and the method returns
            // false.
            logger.debug( "Can not send log to server:" + ex.getMessage() );
        }
        
        return isSent;
    }
    
    private static void recordSentFiles( List<File> files, boolean isSent ){
        if( isSent ){
            recordSentFiles( files );
        }
    }
    
    private static File getLogZipFile(){
        String logZipFullName = getZipLogFileFullName();
        File logZipFile = new File( logZipFullName );
        
        return logZipFile;
    }
    
    /**
     * Starts from the first element and keeps the strictly newer file, so on equal timestamps the
     * earliest one in the list is removed; list.remove(Object) removes that first match only.
     */
    private static void removeTheMostRecentLog( List<File> list ){
        if( list.size() == 0 )
            return;
        
        File theFileLastModified = list.get( 0 );
        
        for( File f: list ){
            if( f.lastModified() > theFileLastModified.lastModified() ){
                theFileLastModified = f;
            }
        }
        
        list.remove( theFileLastModified );
    }

    /**
     * The user's text is capped before sending and again after HTML formatting inside the HTTP
     * path; successful sends mark the .log files among fileList as sent.
     */
    public static boolean sendFilesToServer( String hint, List<File> fileList, String title, String user_email, String need_to_call_me, PropertyChangeListener listener, boolean isAnonymous ){
        
        boolean isSent = false;
                  
        try{
            File logZipFile = getLogZipFile();
            String emailBody = cutLongEmailBody( user_email );
            
            isSent = sendLogFileToServer( fileList, hint, logZipFile.getName(), title, emailBody, need_to_call_me, listener, isAnonymous, null, null, null );
            recordSentFiles( fileList, isSent );
        }catch( Throwable ex ){
            logger.debug( "Can not send log to server:" + ex.getMessage() );
        }
        
        return isSent;
    }

    /**
	 * Cuts the email body to at most 7990 characters.
	 */
	private static String cutLongEmailBody(String emailBody) {
		// Strings longer than the cap keep only their first 7990 characters; an 8000-character
		// body loses its last 10, shorter ones pass through unchanged.
		final int MAXLEN = 7990;
		if( emailBody.length() > MAXLEN ){
			return emailBody.substring( 0, MAXLEN );
		}else{
		    return emailBody;
		}
	}
	
	/**
	 * Upload the message to the server without any attached files.
	 */
	public static boolean sendMessageToServer( String hint, String title, String user_message, String need_to_call_me, 
			PropertyChangeListener listener, boolean isAnonymous ) {
        boolean isSent = false;

        try {
            // The list is empty, so only the title and message are sent, and recording below has
            // nothing to mark.
            Vector<File> ths_files = new Vector<File>();
            isSent = sendLogFileToServer( ths_files, hint, getLogZipFile().getName(), 
            		title, user_message, need_to_call_me, listener, isAnonymous, null, null, null );
            recordSentFiles( ths_files, isSent );
        } catch ( Throwable ex ) {
            logger.debug( "Can not send message to server:" + ex.getMessage() );
        }
        
        return isSent;		
	}

	/**
	 * Sent only over HTTP, with no socket fallback; the email field is always "N-A" and
	 * isAnonymous replaces only the product key.
	 */
	public static boolean sendProfileToServer(final ProfileBroker profile, PropertyChangeListener listener, final boolean isAnonymous) {
       boolean success = false;
       File attachedFile = null;
       
		try {
	        logger.info("PROFILING - Sending profile report to the server");
	        String email = IceBoxConfiguration.getKey();
	        String version = IceApp.getIceVersion().toString();
	        
			// A local formatter is used here rather than the shared DATE_FORMAT; the CSV is named
			// after the current time to the second.
			SimpleDateFormat d = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
			String name = d.format( Calendar.getInstance().getTime() );
			
			String profileContents = profile.convertProfileToCSV();
			// save the profile string to a file
			name += ".csv";
			attachedFile = new File( TEMP_FOLDER, name );
			// The profile is written to a temporary CSV that the finally block deletes whether or
			// not the send succeeded.
			FileUtilities.writeTextFile( attachedFile, profileContents );
			
			// get a summery of the profiling session
			String summery = cutLongEmailBody( formatToHTML( profile.getSummary() ) );
			
			// Build the report
			LogReport lr = new LogReport( HTTP_LOGGER_PATH, REMOTE_LOGGER_HOST, HTTP_LOGGER_PORT, IceApp.LOG_REPORT_HTTP_TIMEOUT );
			lr.add( "productKey", isAnonymous?"N-A":email );
			lr.add( "version", version );
			lr.add( "email", "N-A" );
			lr.add( "title", "");
			lr.add( "emailBody", summery );
			lr.add( "requiresSupport", "N" );
			lr.add( "logType", "profile" );
			lr.add( "message", name );
			lr.add( "logFile", attachedFile ); 
			// execute starts the report and get() supplies its Boolean outcome, which becomes the
			// return value; any exception is logged and yields false.
			lr.execute();
			
			success = lr.get().booleanValue();
			
		} catch (Exception e) {
			logger.error("Can't send profile to the server", e);
		} finally {
			// delete our temp file
			if (attachedFile != null) {
				attachedFile.delete();
			}
		}
		
		return success;
	}
	
	
	
	
	/**
	 * The message is expanded with the throwable by UploadLogProgressDialog before sending, and
	 * the current log file is attached when LogUtilities has one.
	 */
	public static boolean sendRecoverableErrorToServer( String message, Throwable throwable ){
	    boolean isSent = false;
	    
        try{
            message = UploadLogProgressDialog.getFullMessage( message, throwable );
            List<File> toSent = new ArrayList<File>();
            File iceLog = LogUtilities.getLogFile();
            if( iceLog != null )
            	toSent.add( iceLog );
            
            // Nothing is recorded as sent here, so the attached log remains a candidate for later
            // log uploads.
            isSent = sendLogFileToServer( toSent, "RecoverableError", getLogZipFile().getName(), 
                    "RecoverableError", message, "N", null, false, null, null, null );
        }catch( Throwable ex ){
            logger.debug( "Can not send RecoverableError event to server:" + ex.getMessage() );
        }
        
        return isSent;  
	}
	
	/**
	 * Carries no files and no zip name, only the event type plus any extra fields such as the
	 * start counter.
	 */
	private static boolean sendStartUpNoticeToServer( Map<String, String> params ){
        boolean isSent = false;
        
        try{
            isSent = sendLogFileToServer( new Vector<File>(), "StartUp", "N-A", "StartUP", "", "N", null, false, null, null, params );
            // Stores the outcome so the shutdown notice is sent only if this one arrived.
            sentStartUpNotice = isSent;
        }catch( Throwable ex ){
            logger.debug( "Can not send StartUp event to server:" + ex.getMessage() );
        }
        
        return isSent;
    }
	
	/**
	 * Same empty-payload event as the start-up notice, but it does not touch sentStartUpNotice and
	 * carries no extra fields.
	 */
	public static boolean sendIceCadStartupNoticeToServer() {
        boolean isSent = false;
        
        try {
            isSent = sendLogFileToServer( new Vector<File>(), 
                    "ICEcad_StartUp", "N-A", "ICEcad_StartUp", "", "N", null, false, null, null, null );
        } catch ( Throwable ex ) {
            logger.debug( "Can not send ICEcad StartUp event to server:" + ex.getMessage() );
        }
        
        return isSent;		
	}
	
	public static boolean sendOldIceCadStartupNoticeToServer() {
		boolean isSent = false;
		try {
			isSent = sendLogFileToServer( new Vector<File>(), 
					"ICEcad_old_StartUp", "N-A", "ICEcad_old_StartUp", "", "N", null, false, null, null, null );
		} catch ( Throwable ex ) {
			logger.debug( "Can not send old ICEcad StartUp event to server:" + ex.getMessage() );
		}
		return isSent;
	}
    
    /**
     * params carries the session timing fields, added to the HTTP request as extra form fields.
     */
    private static boolean sendShutDownNoticeToServer( Map<String, String> params ){
        boolean isSent = false;
        
        if ( sentStartUpNotice ) {
            try{
                isSent = sendLogFileToServer( new Vector<File>(), "ShutDown", "N-A", "ShutDown", "", "N", null, false, null, null, params );
            }catch( Throwable ex ){
                logger.debug( "Can not send ShutDown event to server:" + ex.getMessage() );
            }
        }
        return isSent;
    }
    
    /**
     * Unlike the other senders this call is not wrapped in a try, so an exception thrown while
     * building the version string reaches the caller.
     */
    public static boolean sendFailedAuthorizationNoticeToServer( String key, String email, String name, String company ) {
        boolean isSent = false;
        
        // The entered key and email are passed explicitly, so the report carries them instead of
        // the configured values, and the support flag is "S" rather than "N".
        isSent = sendLogFileToServer( new Vector<File>(), 
                "AuthorizationFailed", 
                "N-A", 
                "Failed Authorization", 
                new StringBuffer().append( "Name: " ).append( name ).append( "\n" ).
                append( "Company: " ).append( company ).append( "\n" ).
                append( "Email: " ).append( email ).append( "\n" ).
                append( "Key: " ).append( key ).toString(), 
                "S", 
                null, 
                false, 
                key, 
                email, null );
        return isSent;
    }
    
    private static String getNowDateTimeString(){
        return DATE_FORMAT.format( new Date() );
    }
 
    /**
     * Creates an empty marker named after each file; names not ending in ".log", such as zips, get
     * none.
     */
    private static void recordSentFiles( List<File> fileList ){
        for( File f: fileList ){
            String sentFileName = getStartShutdownRecordPath() + File.separator + f.getName();
            
            // The suffix test on the full path is equivalent to testing the file name, since the
            // name ends the path.
            if( sentFileName.endsWith( ".log" ) ){
                createFile( sentFileName );
            }
                
        }
    }
    
    /**
     * createNewFile leaves an existing marker untouched; if the record folder does not exist yet
     * the resulting IOException is logged and that file stays unrecorded.
     */
    private static void createFile( String path ){
        File file = new File( path ); 
        
        try{
            file.createNewFile();
        }catch( IOException ex ){
            logger.debug( "Can not send log to server: IOException" + ex.getMessage() );
        }
    }

    /**
     * A log qualifies when no marker with its name exists and it was modified less than LOG_PERIOD
     * ago; a file last changed eight days earlier is 691,200,000 ms old and is skipped.
     */
    private static List<File> getUnsendLogFileList( File[] allLogFiles ){
        Map<String, File> recordFileMap = getRecordFileNameMap( getLogRecordFiles() );      
        List<File> unsentFileList = new ArrayList<File>();
        // One reference time for the whole loop keeps the age test consistent across files.
        Date disDate = new Date();
        
        for( File logFile: allLogFiles ){
            boolean isRecorded = recordFileMap.containsKey( logFile.getName() );
            boolean in_priod = ( ( disDate.getTime() - logFile.lastModified() ) < LOG_PERIOD );
            
            if( isRecorded == false && in_priod ){
                unsentFileList.add( logFile );
            }
        }
        
        return unsentFileList;
    }
    
    private static Map<String, File> getRecordFileNameMap( File[] files ){
        // Keyed by file name only; the stored File value is never read, only key presence.
        Map<String, File> fileMap = new Hashtable<String, File>();
    
        for( File f: files ){
            fileMap.put( f.getName(), f );
        }
     
        return fileMap;
    }

    /**
     * Creates the record folder when missing so the later listing and marker creation have
     * somewhere to work.
     */
    private static File[] getLogRecordFiles(){
        File recordFolder = new File( getStartShutdownRecordPath() );

        if( recordFolder.exists() == false ){
            recordFolder.mkdirs();
        }
        
        return recordFolder.listFiles();
    }

    /**
     * The result is always the current time in DATE_FORMAT's pattern plus ".zip".
     */
    private static String getZipFileName(){
        String zipFileName = null;
        if( zipFileName == null ){
            zipFileName = getNowDateTimeString() + ".zip";
        }
        return zipFileName;
    }
    
    private static String getZipLogFileFullName(){
        return getLogFileDirAbsolutePath() + File.separator + getZipFileName();
     }
    
    private static boolean sendLogFileToServerHTTP( List<File> files, String logType, String zipFileName,
            String title, String emailbody, String need_to_call_me,
            PropertyChangeListener listener, boolean isAnonymous,
            String key, String email, Map<String, String> additionalFields,
            String version )  {

        // Returns true without contacting the server when there are no files and both title and
        // body are blank, so no fallback is attempted.
        if ( files.isEmpty() && isEmpty( title ) && isEmpty( emailbody ) ) {
            return true; // nothing to send
        }

        boolean success = false;

        File zipFile = null;
        try {

            // Build the report
            String reportKey = key==null? IceBoxConfiguration.getKey() : key;
            String reportEmail = email==null? IceBoxConfiguration.getEmail() : email;
			LogReport lr = new LogReport( HTTP_LOGGER_PATH, REMOTE_LOGGER_HOST, HTTP_LOGGER_PORT, IceApp.LOG_REPORT_HTTP_TIMEOUT );
			lr.add( "productKey", isAnonymous? "N-A" : reportKey );
			lr.add( "version", version );
			lr.add( "email", isAnonymous? "N-A" : reportEmail );
			lr.add( "title", title );
	        // The body is prefixed with flavour and request ID, line breaks become <br/>, and only
	        // then is the result capped at 7990 characters.
	        String emailBody = cutLongEmailBody( formatToHTML( formatMessage( emailbody ) ) );
			lr.add( "emailBody", emailBody );
			lr.add( "requiresSupport", need_to_call_me );
			lr.add( "logType", logType );

            if ( additionalFields != null ) {
            	// Extra fields are added after the fixed ones; each map entry becomes one form
            	// field.
            	addAdditionalFields( lr, additionalFields );
            }
            
            if ( !files.isEmpty() ) {
                // The files are zipped into the temporary folder under zipFileName; with no files
                // no archive is created or attached.
                zipFile = FileUtilities.zipFiles( new File( TEMP_FOLDER, zipFileName ), files );
    			lr.add( "logFile", zipFile ); 
            }
            
            lr.addPropertyChangeListener( listener );
            lr.execute();
            
            // Any exception, including a failed get, is logged and leaves success false, which
            // makes the caller try the socket protocol.
            success = lr.get().booleanValue();
           
        }
        catch ( Exception e ) {
            logger.error( e.getMessage(), e );
        }
        finally {
            // The archive is deleted whether the send succeeded or not.
            if ( zipFile != null) {
                boolean deleted = zipFile.delete();
                if ( !deleted ) {
                    logger.error( "Failed to delete temporary log files " + zipFile.getAbsolutePath() );
                }
            }
        }
        
        return success;
    }
    
    private static void addAdditionalFields(LogReport lr, Map<String, String> additionalFields) {
		// The null check repeats the caller's, so direct calls with null are also harmless.
		if (additionalFields != null){
			for (String key: additionalFields.keySet()){
				lr.add(key, additionalFields.get(key));
			}
		}
	}

    private static boolean sendLogFileToServer( List<File> files, String logType, String zipFileName,
            String title, String emailbody, String need_to_call_me,
            PropertyChangeListener listener, boolean isAnonymous,
            String key, String email, Map<String, String> additionalFields ) {
        
    	// The base version gets each save/load adapter's version tag appended in plugin order, and
    	// this combined string is sent in both protocols.
    	String version = IceApp.getIceVersion().toString();
    	for ( IceSaveLoadAdapter ice : PluginManager.getIceBoxMainPanelCustomizer().getIceSaveLoadAdapters() ) {
    		version += ice.getIceVersionTag();
    	}
    	
    	// try HTTP first, if the http failed, try the (old) TCP/IP send.
    	boolean success = sendLogFileToServerHTTP( files, logType, zipFileName, title, emailbody, 
    			need_to_call_me, listener, isAnonymous, key, email, additionalFields, version );
    	
    	// Any HTTP outcome other than success, including a server answer of false, triggers the
    	// socket retry with the same data.
    	if ( !success ) {
			success = sendLogFileToServerLegacy( files, logType, zipFileName, title,
					emailbody, need_to_call_me, listener, isAnonymous, key, email, version );
    	}
    	
    	return success;
    }

	private static String formatMessage( String message ) {
		StringBuffer buf = new StringBuffer();
		// The flavour and request ID lines are prepended to every report body in both protocols.
		buf.append( "Flavour: " ).append( SplashScreen.getSplashManufacturersString() ).append( "<br/>" );
		buf.append( "Request ID: " ).append( Authorization.getCIDWithIce64Encoding() ).append( "<br/><br/>" );
		buf.append( message );
		return buf.toString();
	}

	private static boolean sendLogFileToServerLegacy( List<File> files, String logType, String zipFileName, String title,
			String emailbody, String need_to_call_me, PropertyChangeListener listener, boolean isAnonymous,
			String key, String email, String version 
			) {
		boolean isSent = false;
        Socket server = null;
        OutputStream writer = null;
        InputStream reader = null;
        try{
            // Opens a connection only when there is something to send; otherwise it reports
            // success without any network use.
            if( files.size() != 0 || isEmpty( title ) == false || isEmpty( emailbody ) == false ) {
                InetSocketAddress sa = new InetSocketAddress( REMOTE_LOGGER_HOST, REMOTE_LOGGER_PORT );
                server = new Socket();
              
                // Waits at most REMOTE_LOGGER_TIMEOUT milliseconds to connect; a timeout lands in
                // the SocketTimeoutException handler and returns false.
                server.connect( sa, REMOTE_LOGGER_TIMEOUT );
               
                writer = server.getOutputStream();

                reader = server.getInputStream();
              
                // Header lines come first, then the zipped files are streamed over the same
                // connection.
                if ( !isAnonymous ) {
                    writeUserInforToOutputStream( writer, logType, zipFileName, title, formatMessage( emailbody ), need_to_call_me, key, email, version );
                }else{
                    writeAnonymousUserInforToOutputStream( writer, logType, title, formatMessage( emailbody ), need_to_call_me, version );
                }
                
                addFilesToZipOutputStream( files, listener, writer );

                // Success means the writes finished without an exception; no reply is read from
                // the server.
                isSent = true;
            }
            else {
                // nothing to send
                isSent = true;
            }
        }catch( FileNotFoundException ex ){
            // Every failure is logged at debug level only and leaves isSent false.
            logger.debug( ex.getMessage() );
        }catch( SocketTimeoutException ex ){
            logger.debug( ex.getMessage() );
        }catch( IOException ex ){
            logger.debug( ex.getMessage() );
        }catch( Throwable ex ){
            logger.debug( ex.getMessage() );
        }finally{
            // Streams are closed before the socket; each close failure is logged without hiding
            // the result.
            if( reader != null ){
                try{
                    reader.close();
                }catch( java.io.IOException ex ){
                    logger.warn( "Error closing input stream", ex );
                }
            }
            
            if( writer != null ){
                try{
                    writer.close();
                }catch( java.io.IOException ex ){
                    logger.warn( "Error closing output stream", ex );
                }
            }
            
            if( server != null ){
                try{
                    server.close();
                }catch( java.io.IOException ex ){
                    logger.warn( "Error closing socket", ex );
                }
            }
        }
		return isSent;
	}

    private static void addFilesToZipOutputStream( List<File> files, PropertyChangeListener listener, OutputStream writer ) throws IOException{
        // With no files nothing follows the header separator; the listener, when given, is
        // attached to ZipUtil before zipping.
        if( files.size() > 0 ){
            ZipUtil zip = new ZipUtil();

            if( listener != null ){
                zip.addPropertyChangeListener( listener );
            }

            zip.setFiles( files );
            zip.setOutputStream( writer );
            zip.zip();
        }
    }

    public static boolean isEmpty( String str ){
        // Null, empty and whitespace-only strings all count as empty, so a title of "   " sends
        // nothing.
        if( str == null || str.equals( "" ) || str.trim().equals( "" )){
            return true;
        }
        
        return false;
    }

    private static void writeUserInforToOutputStream( OutputStream writer, String logType, 
    		String zipFileName, String title,
    		String emailbody, String need_to_call_me, 
    		String key, String email, String version ) throws IOException{
        
    	// Any missing key or email falls back to the configured value, independently of the other.
    	if ( key == null || email == null ) {
    		if ( key == null ) {
    			key = IceBoxConfiguration.getKey();
    		}
    		if ( email == null ) {
    			email = IceBoxConfiguration.getEmail();
    		}
    	}
    	
        // Header order is key, zip name, version, log type, email, title, body, support flag, then
        // the dashed separator line without a line ending; the order must match what the server
        // reads.
        writeLineToOutputStream( key, writer );
        writeLineToOutputStream( zipFileName, writer );
        writeLineToOutputStream( version, writer );
        writeLineToOutputStream( logType, writer );           
        writeLineToOutputStream( email, writer );
        writeLineToOutputStream( title, writer );      
        // The body arrives already prefixed by formatMessage, gets <br/> for line breaks and is
        // then capped.
        emailbody = cutLongEmailBody( formatToHTML( emailbody ) );
        writeLineToOutputStream( emailbody, writer );                   
        writeLineToOutputStream( need_to_call_me, writer );
        writer.write( "-----------".getBytes() );
    }
    
    private static String formatToHTML( String string ) {
		// Each \r and each \n is replaced on its own, so "a\r\nb" becomes "a<br/><br/>b".
		return string.replace( "\r", "<br/>" ).replace( "\n", "<br/>" );
	}

	private static void writeAnonymousUserInforToOutputStream(
            OutputStream writer, String logType, 
            String title,
            String emailbody, String need_to_call_me, String version) throws IOException{
        // Both identity lines are "N-A", and the second header line, the zip name slot, is "N-A"
        // too.
        String appKeyNA = "N-A";
        String appEmailNA = "N-A";

        writeLineToOutputStream( appKeyNA, writer );
        writeLineToOutputStream( appKeyNA, writer );
        writeLineToOutputStream( version, writer );
        writeLineToOutputStream( logType, writer );           
        writeLineToOutputStream( appEmailNA, writer );
        // Anonymous titles have ": " and the version appended, unlike the named header.
        writeLineToOutputStream( title + ": " + version, writer );      
        emailbody = cutLongEmailBody( formatToHTML( emailbody ) );
        writeLineToOutputStream( emailbody, writer );                   
        writeLineToOutputStream( need_to_call_me, writer );
        writer.write( "-----------".getBytes() );
    }
        
    private static void writeLineToOutputStream( String str, OutputStream writer ) throws IOException{
        // Each value ends with CRLF and is encoded with the platform default charset; a null value
        // is written as "null".
        writer.write( (str + "\r\n").getBytes() );
    }

    /**
     * Probes only the legacy socket port with the normal connect timeout; the HTTP endpoint is not
     * checked, and any exception yields false after a stack trace.
     */
    public static boolean isLogUploadConnectionAvailable() {
        boolean isConnectionAvailable = false;
        Socket server = null;
        OutputStream writer = null;
        
        try{
            InetSocketAddress sa = new InetSocketAddress( REMOTE_LOGGER_HOST, REMOTE_LOGGER_PORT );

            server = new Socket();
            server.connect( sa, REMOTE_LOGGER_TIMEOUT );
            
            writer = server.getOutputStream();
            isConnectionAvailable = true;
            server.close();                                      
        }catch( Exception ex ){
            ex.printStackTrace();
            return false;
        }finally{
            // Both resources are closed again in finally after the explicit close.
            closeStream( writer );
            closeSocket( server );
        }
        
        return isConnectionAvailable;
    }
    
    private static void closeSocket( Socket server ){
        if( server != null ){
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private static void closeStream( OutputStream writer ){
        if( writer != null ){
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A plain suffix test, so ".log" also accepts "x.ice.log" and even a file named just ".log".
     */
    static class ExtensionFilter implements FileFilter{
        private String extension = "";
        
        public ExtensionFilter( String extension ){
            this.extension = extension;
        }
        
        public boolean accept( File file ){
            return file.getName().endsWith( extension );
        }
    }
    
    /**
     * Returns null when the folder does not exist or cannot be listed, as File.listFiles does.
     */
    private static File[] getFileListByExtension( String folderImPro, String extension ){
        File folder = new File( folderImPro );
        File[] fileList = folder.listFiles( new ExtensionFilter( extension ) );
        
        return fileList;
    }
   
    /**
     * Save user's input into Crash log file
     */
    public static void saveCrashReportToCrashFolder( String emailBody, String userMessage, Date crashTime ){
        // The file is named from crashTime to the second, so two reports within the same second
        // overwrite each other.
        File crashFile = getCrashLogFile( crashTime );
        String crashLogContent = appendUserMessageToCrashLogContent( emailBody, userMessage );
        writeCrashLogContentToCrashLogFile( crashLogContent, crashFile );
    }
    
    public static void writeCrashLogContentToCrashLogFile( String crashLogContnet, File crashfile ){
        try{
            // FileWriter truncates an existing file, and IOException is only printed, not passed
            // on.
            BufferedWriter writer = new BufferedWriter( new FileWriter( crashfile ) );
            writer.write( crashLogContnet );
            writer.close();
        }catch( IOException ex ){
            ex.printStackTrace();
        }
    }
    
    private static String appendUserMessageToCrashLogContent( String emailBody, String userMessage ){
        // The log listing derived from emailBody is read back as the start of the crash file; on a
        // read error the content starts empty but the remarks section is still written.
        File logFilesToBeSentFile = GuiUtilities.getLogFilesToBeSent( emailBody );
        String fileContent = "";
        
        try{
            fileContent = FileUtilities.readFileAsString( logFilesToBeSentFile.getAbsolutePath() );
        }catch( IOException ex ){
            ex.printStackTrace();
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append( fileContent );
        buffer.append( "====================================================\r\n" );
        buffer.append( "User remarks\r\n" );
        buffer.append( "====================================================\r\n" );
        buffer.append( userMessage );
        
        return buffer.toString();
    }
    
    private static File getCrashLogFile( Date crashTime ){
        File crashReportFolder = getCrashReportFolder();
        // The CrashLog folder is created if missing so the write cannot fail just because it is
        // absent.
        crashReportFolder.mkdirs();
        String fileName = getCrashLogFilename(crashTime);
        String filePath = crashReportFolder.getAbsolutePath() + File.separator + fileName;
        
        File crashFile = new File( filePath );
        
        return crashFile;
    }
    
    public static File getCrashReportFolder(){
        File logDirectory = new File( LogUtilities.getLogDirectory() );
        
        String filePath = logDirectory.getAbsolutePath() + File.separator + "CrashLog";
        
        File crashLogDir = new File( filePath );
        
        return crashLogDir;
    }
    
    private static String getCrashLogFilename(Date crashmoment) {
        String fileName = "crashlog-" + 
        getFormat( crashmoment, "yyyy-MM-dd_HH-mm-ss" ) + ".log";
        return fileName;
    }
    
    private static String getFormat( Date then, String format ) {
        // The Calendar round-trip yields the same instant, so the output is just then formatted
        // with the given pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat( format );
        Calendar calNow = Calendar.getInstance();
        calNow.setTime( then );

        return dateFormat.format( calNow.getTime() );
    }
    
    
    public static boolean hasUnsentCrashReports(){
        return getUnsentCrashLogReport().length > 0;
    }
    
    public static File[] getUnsentCrashLogReport(){
        // Every regular file in the CrashLog folder counts as unsent; subfolders are ignored.
        class SubFileFilter implements FileFilter{
            public boolean accept( File file ) {
                return file.isFile();
            }
        }
        
        File[] crashFiles = getCrashReportFolder().listFiles( new SubFileFilter() );
        
        // A missing or unreadable folder yields an empty array instead of null.
        return ( crashFiles == null )? new File[0] : crashFiles;
    }
    
    private static void confirmUploadCrashLogFile() {    
        try {
            // Both checks are evaluated before the test, so the connection probe runs even when
            // there are no crash reports.
            boolean hasUnsentCrashReports = hasUnsentCrashReports();
            boolean isLogUploadConnectionAvailable = isLogUploadConnectionAvailable();
            
            if ( hasUnsentCrashReports && isLogUploadConnectionAvailable ) {
                new ConfirmUploadCrashFileDialog( IceApp.getAAppFrame(), true ).setVisible( true );
            }
        }
        catch ( Exception e ) {
            // Failures are logged so the dialog cannot stop start-up or shutdown.
            logger.error( e );
        }
    }  
    
    public static File getLastIceSessionLog() {
        // Sorted by path name, then the last entry is skipped: with logs a, b and c, b is
        // returned; with fewer than two logs the result is null.
        File[] files = getSortedFileListByExtension( getLogFileDirAbsolutePath(), ".ice.log" );
        File lastSessionLog = null;
        if ( files != null && files.length > 1 ) {
            lastSessionLog = files[ files.length-2 ];
        }
        return lastSessionLog;
    }
    
    public static File[] getIceCadLogs() {
        // Unsorted, and null when the log folder cannot be listed.
        File[] files = getFileListByExtension( getLogFileDirAbsolutePath(), ".icecad.log" );        
        return files;
    }
    
    private static File[] getSortedFileListByExtension( String folderImPro, String extension ){
        File[] fileList = getFileListByExtension( folderImPro, extension );
        // Arrays.sort on a null array throws, so a missing log folder surfaces here as an
        // exception.
        Arrays.sort( fileList );
        
        return fileList;
    } 
   
    /**
     * @return Upto 10 of the most recent agent log files. 
     */
    public static Collection<File> getMostRecentAgentLogs() {
    	// Never null; the collection is empty when the home directory is unknown or the agent
    	// folder is missing.
    	Collection<File> logs = new ArrayList<File>();

    	// Find the user's home directory
    	String userHome = System.getProperty( "user.home" );
    	
    	if ( userHome == null ) {
    		// return empty log collection if home directory isn't found
    		return logs;
    	}
    	
    	// Find the ICEagent log directory
    	File logFolder = new File( userHome, ".ice/ICEagent" );
    	
    	if ( logFolder.exists() && logFolder.isDirectory() ) {
    		File[] files = logFolder.listFiles(); 

    		// Store files and their dates in an array
    		LogFilePair[] logPairs = new LogFilePair[files.length];

    		for ( int i=0; i<files.length; i++ ) {
    			LogFilePair pair = new LogFilePair( files[i] );
    			logPairs[i] = pair;
    		}

    		// Sort files by their modification date
    		Arrays.sort( logPairs );
    		
    		// Add at most the first 10 files to the collection
    		for ( int i=0; i<logPairs.length && i<10; i++ ) {
    			logs.add( logPairs[i].getFile() );
    		}
    	}
    	
    	return logs;
    }

}
