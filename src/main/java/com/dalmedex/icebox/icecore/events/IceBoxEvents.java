/*
 * Defines the string names of application events: file open, new, save and save-as progress, user
 * logout, startup and closing. The private constructor prevents instances, so the class only holds
 * constants.
 */
package com.dalmedex.icebox.icecore.events;

public final class IceBoxEvents {
	
	private IceBoxEvents() { } 

	/**
	 * File operations come as Started and Completed pairs, so a listener can tell when an
	 * operation begins and when it ends.
	 */
	public static final String ICE_FILE_OPEN_STARTED = "ICE File Open Started";
	public static final String ICE_FILE_OPEN_COMPLETED = "ICE File Open Completed";
	public static final String ICE_FILE_NEW_STARTED = "ICE File New Started";
	public static final String ICE_FILE_NEW_COMPLETED = "ICE File New Completed";
	public static final String ICE_FILE_SAVE_STARTED = "ICE File Save Started";
	public static final String ICE_FILE_SAVEAS_STARTED = "ICE File Save As Started";
	public static final String ICE_FILE_SAVE_COMPLETED = "ICE File Save Completed";
	public static final String ICE_FILE_SAVEAS_COMPLETED = "ICE File Save As Completed";
	public static final String ICE_USER_LOGGED_OUT = "ICE User Logged Out";
	public static final String ICE_CLOSING = "ICE Closing";
	public static final String ICE_STARTED = "ICE Started";
	
}
