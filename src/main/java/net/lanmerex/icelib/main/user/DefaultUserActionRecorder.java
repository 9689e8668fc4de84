/*
 * A do-nothing UserActionRecorder: every record, assert and fetch call is empty, and both state
 * queries return false whatever the setters receive. UserActionManager starts with this recorder,
 * so its shouldRecord stays false until another recorder is installed.
 */
package net.lanmerex.icelib.main.user;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public class DefaultUserActionRecorder implements UserActionRecorder {

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#record(java.lang.String, java.lang.Object)
	 */
	@Override
	public void record(String actionName, Object... parameters) {}
	
	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#record(java.lang.Class, java.lang.String, java.lang.Object)
	 */
	@Override
	public void record(Class<?> cls, String actionName, Object... parameters) {}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#isRecording()
	 */
	@Override
	public boolean isRecording() {
		// setRecording discards its argument, so this stays false even after setRecording(true);
		// turning recording on needs a different UserActionRecorder.
		return false;
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#setRecording(boolean)
	 */
	@Override
	public void setRecording(boolean recording) {}
	

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#isCommandRunning()
	 */
	@Override
	public boolean isCommandRunning() {
		// Also fixed at false; together with isRecording this keeps the manager's shouldRecord
		// false.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#setCommandRunning(boolean)
	 */
	@Override
	public void setCommandRunning(boolean running) {}

	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#assertEntity(com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
	public void assertEntity(IceEntity entity) {}
	
	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.main.user.UserActionRecorder#fetchSelected()
	 */
	@Override
	public void fetchSelected() {}

}
