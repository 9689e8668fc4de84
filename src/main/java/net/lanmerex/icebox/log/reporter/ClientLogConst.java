/*
 * Holds constants for the log reporter: file names and extensions, a date pattern, delete-retry
 * limits, report titles and the one-letter codes that choose who is emailed. The codes "Y", "S"
 * and "N" are what AbstractLogUploadDialog stores in requiresSupport and passes on when a report
 * is sent.
 */
package net.lanmerex.icebox.log.reporter;

public class ClientLogConst {

	/**
	 * Together with the 10 ms delay below, 10000 attempts add up to 100,000 ms, or 100 seconds, of
	 * pauses.
	 */
	public static final int MAX_DELETE_FILE_RETRY_COUNT = 10000;
	public static final int DELETE_FILE_RETRY_MILLISECONDS = 10;//Milliseconds between delete attempts


	public static final String LOCK_FILE_NAME = "ice_start_lock.lock";

	/**
	 * A date pattern with no spaces or colons, so a formatted time can be used in a file name.
	 */
	public static final String LOG_FILE_FORMAT = "yyyy-MM-dd_HH-mm-ss";
	public static final String LINE_BREAK = "\r\n";

	public static final String CRASH_LOG_FILE_PREFIX = "crashlog-";
	public static final String CRASH_LOG_FOLDER_NAME = "CrashLog";
	/** Anonymous error messages **/
	public static final String ANONYMOUS_CRITICAL_ERROR_MESSAGE_TITLE = "Anonymous Message for Critical Error";
	public static final String ANONYMOUS_CRITICAL_ABNORMAL_SHUTDOWN_MESSAGE_TITLE = "Anonymous Message for abnormal shutdown";
	public static final String ANONYMOUS_COMMAND_ERROR_MESSAGE_TITLE = "Anonymous Message for unexpected command error";
	public static final String ANONYMOUS_RECOVERABLE_ERROR_MESSAGE_TITLE = "Anonymous Message for unexpected user recoverable error";
	public static final String ANONYMOUS_STAMP_PROBLEMS_MESSAGE_TITLE = "Anonymous Message for Stamp Load Problems";
		
	public static final String ZIP_FILE_EXTENSION = ".zip";
	public static final String LOG_FILE_EXTENSION = ".log";
	/**
	 * These evaluate to ".ice.log" and ".icecad.log".
	 */
	public static final String ICE_LOG_FILE_EXTENSION = ".ice" + LOG_FILE_EXTENSION;
	public static final String ICE_CAD_LOG_FILE_EXTENSION = ".icecad" + LOG_FILE_EXTENSION;

	public static final String MESSAGE_AND_ZIP_FILE_SAPERATOR = "-----------";
	/** Directory to hold historical runtime logs **/
	public static final String LOG_HISTORY_DIR = "record";
	/**
	 * "Y" is the default and is used for the send-only choice, "S" when ICE Support is chosen, and
	 * "N" for anonymous messages from dev versions.
	 */
	public static final String EMAIL_CRITICAL_ERROR_TEAM = "Y";
	public static final String EMAIL_ICE_SUPPORT = "S";
	public static final String NO_EMAIL = "N";
	public static final String NOT_APPLICABLE = "N-A";
	
	public static final int LOG_UPLOAD_DAYS = 7;//Days back for log upload
	
	public static final String DELAYED_CRASH_EMAIL_TITLE = "Delayed Crash Report";
	public static final String DELAYED_CRASH_EMAIL_BODY = "Delayed Crash Report";
	
	public static final String CRITICAL_ERROR_TITLE = "Critical Error Report";
	public static final String ABNORMAL_SHUTDOWN_TITLE = "Abnormal Shutdown Report";
	public static final String COMMAND_ERROR_TITLE = "Command Error Report";
	public static final String RECOVERABLE_ERROR_TITLE = "User Recoverable Error Report";
	public static final String STAMP_PROBLEM_TITLE = "Problems loading Typicals & Styles";
	
}
