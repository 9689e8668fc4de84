package com.dalmedex.icebox.icecore.ui.filechooser.exceptions;

/**
 * An exception thrown when a file system source cannot be initialized
 */
public class FileSystemInitializationException extends Exception {

	 /**
	  * Checked, so callers of FileSystemSource.initialize must handle or declare it; this form
	  * carries neither message nor cause.
	  */
	 public FileSystemInitializationException() {
	 }
	 
	 /**
	 * 
	 * @param message the detail message
	 */
	 public FileSystemInitializationException(String message) {
	 	super(message);
	 }
	 
	 /**
	 * 
	 * @param cause the cause of the failure
	 */
	 public FileSystemInitializationException(Throwable cause) {
	 	super(cause);
	 }
	 
	 /**
	 * 
	 * @param message the detail message
	 * @param cause the cause of the failure
	 */
	 public FileSystemInitializationException(String message, Throwable cause) {
	 	super(message, cause);
	 }
}
