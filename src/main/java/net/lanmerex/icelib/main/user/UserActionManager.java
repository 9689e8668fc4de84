/*
 * Static front for one shared UserActionRecorder: each static method forwards to the recorder held
 * here, which starts as the do-nothing default and is swapped with setUserActionRecorder.
 */
package net.lanmerex.icelib.main.user;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public class UserActionManager {
	
	/**
	 * Replacing it affects only later calls; setting null makes every forwarding method throw
	 * NullPointerException.
	 */
	private static UserActionRecorder recorder = new DefaultUserActionRecorder();

	
	public UserActionManager() {
		super();
	}
	
	public static void setUserActionRecorder( UserActionRecorder aRecorder ) {
		recorder = aRecorder;
	}
	
	public static UserActionRecorder getRecorder() {
		return recorder;
	}
	
	public static boolean shouldRecord() {
		// Recording is suppressed while a command runs: recording true with a command running
		// gives false.
		return recorder.isRecording() && !recorder.isCommandRunning();
	}
	
	public static boolean isRecording() {
		return recorder.isRecording();
	}

	public static void record( String actionName, Object... parameters) {
		recorder.record(actionName, parameters);	
	}
	
	public static void record( Class<?> actionClass, String actionName, Object... parameters) {
		recorder.record(actionClass, actionName, parameters);
	}

	public static void assertEntity( IceEntity entity) {
		recorder.assertEntity(entity);
	}

	public static void fetchSelected() {
		recorder.fetchSelected();
	}

	
}
