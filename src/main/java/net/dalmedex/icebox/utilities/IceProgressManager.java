/*
 * Keeps one shared table of progress states keyed by owner ID and pushes each change to the
 * registered status GUIs. Callers start a status, update it, show messages and finally hide it.
 * Each step edits the table under its own lock, then walks the listener list and hands each
 * listener a fresh snapshot of all states. Start and update notifications are throttled per owner.
 */
package net.dalmedex.icebox.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.ProgressStatusOwnerID;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;

import org.apache.log4j.Logger;

public class IceProgressManager {
	private static Logger logger = Logger.getLogger(IceProgressManager.class);
	private static Vector<StatusGuiInterface> statusListeners = new Vector<StatusGuiInterface>();
	/**
	 * Insertion order is kept, so snapshots list states in the order their owners were first
	 * added.
	 */
	private static Map<ProgressStatusOwnerID, ICEProgressState> progressStates = new LinkedHashMap<ProgressStatusOwnerID, ICEProgressState>();
	/**
	 * Throttle window, compared against each state's last notified time.
	 */
	private static int PROGRESS_UPDATE_DELAY = 200; //milliseconds of minimum time between progress updates; shorter means more updates...
	
	/**
	 * Returns a copy taken under the map lock, so listeners can iterate it while other threads
	 * change the table.
	 */
	public static Collection<ICEProgressState> getProgressStates(){
		ArrayList<ICEProgressState> list = new ArrayList<ICEProgressState>();
		synchronized(progressStates){
			list.addAll(progressStates.values()); 
		}
		return list; 				
	}

	public static void addStatusListener(StatusGuiInterface statusListener){
		synchronized(statusListeners){			
			statusListeners.add(statusListener);	
		}
	}
	
	public static void removeStatusListener(StatusGuiInterface statusListener){
		synchronized(statusListeners){			
			statusListeners.remove(statusListener);	
		}
	}

	public static void startProgressStatus(String msg, int numEntities, ProgressStatusOwnerID id) {
		startProgressStatus(msg, numEntities, id, true);
	}
	
	
	/**
	 * A new owner always notifies listeners. An existing owner gets its goal and message replaced.
	 * Listeners hear of it only if more than PROGRESS_UPDATE_DELAY ms have passed since its last
	 * notification (strictly greater here). The state still changes when the notification is
	 * skipped.
	 */
	public static void startProgressStatus(String msg, int numEntities, ProgressStatusOwnerID id, boolean showInLog) {
		long now = System.currentTimeMillis();
		boolean shouldAlertListeners = false;
		ICEProgressState state = null;
		if(showInLog) {
			logger.info(msg);
			logger.trace("IceApp.startProgressStatus("+msg+", "+numEntities+", "+id+")");
		}
		synchronized(progressStates){
			state = progressStates.get(id);
			if(state == null){
				state = new ICEProgressState(id, numEntities, msg);
				progressStates.put(id, state);
				shouldAlertListeners = true;				
			}else{
				state.setStatusOwner(id);
				state.setGoal(numEntities);
				state.setMessage(msg);
				if(now > (state.getLastProgressUpdate() + PROGRESS_UPDATE_DELAY)){
					shouldAlertListeners = true;
				}
			}
		}
		if(!shouldAlertListeners){
			return;
		}
		// Stamped only when listeners are notified, so skipped calls do not push the window
		// forward.
		state.setLastProgressUpdate(now);
		synchronized(statusListeners){
			for (StatusGuiInterface sleeper : statusListeners) {
				sleeper.startProgress(getProgressStates());
			}			
		}
	}
	
	/**
	 * Unknown owners are ignored. Calls inside the window are dropped, value included. With a last
	 * update at 1000 ms, a call at 1150 ms changes nothing, while one at 1200 ms stores numToAdd
	 * through setCurrent and notifies.
	 */
	public static void updateProgressStatus(int numToAdd, ProgressStatusOwnerID id){
		long now = System.currentTimeMillis();
		synchronized(progressStates){
			ICEProgressState state = progressStates.get(id);
			if(state != null){
				if(now >= (state.getLastProgressUpdate() + PROGRESS_UPDATE_DELAY)){
					state.setLastProgressUpdate(now);
					state.setCurrent(numToAdd);
				}else{
					return;
				}
			}else{
				return;
			}
		}
		synchronized(statusListeners){
			for (StatusGuiInterface sleeper : statusListeners) {				
				sleeper.updateProgress(getProgressStates());
			}			
		}
	}
	
	/**
	 * Not throttled: creates the state through the constructor that takes no goal when the owner
	 * has none, and always notifies listeners.
	 */
	public static void displayStatusMessage(String message, ProgressStatusOwnerID id){
		synchronized(progressStates){
			ICEProgressState state = progressStates.get(id);
			if(state == null){
				state = new ICEProgressState(id, message);
				progressStates.put(id, state);
			}else{
				state.setStatusOwner(id);				
				state.setMessage(message);
			}
		}
		synchronized(statusListeners){
			for (StatusGuiInterface sleeper : statusListeners) {
				sleeper.displayMessage(getProgressStates());
			}			
		}
	}
	
	/**
	 * Removes the owner's state and sends listeners the remaining states; an unknown owner returns
	 * without notifying or logging.
	 */
	public static void hideStatusWindow(ProgressStatusOwnerID id) {
		ICEProgressState state = null;
		synchronized(progressStates){
			state = progressStates.get(id);
			if(state == null){
				return;
			}else{
				progressStates.remove(id);
			}
		}
		synchronized(statusListeners){
			for (StatusGuiInterface sleeper : statusListeners) {				
				sleeper.endStatusDisplay(getProgressStates());
			}			
		}
		logger.trace("IceApp.endProgressStatus("+id+")");
	}
	
	/**
	 * Owner IDs used as table keys; NULL_ID prints as an empty string, every other constant as its
	 * name.
	 */
	public static enum ICEProgressStatusOwnerID implements ProgressStatusOwnerID{
		NULL_ID, OPEN_ID, SOLVE_ID, DIRECT_DRAW_ID, SAVE_ID, XCLIPS_ID, LOADING_AUTO_CAD, PREP_LOAD, CREATE_INSTALL_FILES, 
		REPORT_COMPILE, PROPERTY_EDITOR, CATALOG_CONFIG_LOCKSTRING, DB_READ, CAD_MENU_ERROR, CAD_MENU_REBUILD, 
		BOX_MENU_REBUILD, SPLASH_SCREEN_LOAD, WORLD_TREE_BUILDER, LOAD_DXF, DRAW_3D, DRAW_2D, SCREEN_CAPTURE,
		RENDER_CAPTURE, AMBIENT_OCCLUSION, PAINTABLE_STYLES, CSV_COMPARE, SIF_COMPARE,XML_COMPARE, FILE_CHOOSER, IFC_WRITER, 
		LAYERS, CATALOG_STAMP_BROKER, ITE_STAMP_BROKER, ISF_STAMP_BROKER, INSTA_BLOCK, SHEET_STYLE_FACTORY,FRAME_STYLE_FACTORY, 
		CAD_DIMENSIONS, CAD_ILINE_PREP, CAD_BUSY, MEMORY_DEBUG, WAITING_FOR_INPUT, ICECAD_DB_BUSY, AO_SHADING, EXPORT_I3DX, LOAD_CUSTOM_ITEM,
		UPDATE_ICESCAPES, NOTIFICATIONS, EXTERNAL_DATA_LOAD;
		
		@Override
		public String toString(){
			if(this.equals(NULL_ID)){
				return "";
			}
			return this.name().toString();
		} 
	}
}
