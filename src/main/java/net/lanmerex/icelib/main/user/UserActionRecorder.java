/*
 * Contract for capturing user actions by name and parameters, with flags for recording on and for
 * a command in progress, plus entity assertions and selection fetching.
 */
package net.lanmerex.icelib.main.user;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface UserActionRecorder {

	void record( String actionName, Object... parameters);
	void record( Class<?> actionClass, String actionName, Object... parameters);
	
	boolean isRecording();
	
	void setRecording( boolean recording);
	
	boolean isCommandRunning();
	
	void setCommandRunning( boolean running);
	
	void assertEntity( IceEntity entity);
	
	void fetchSelected();

}
