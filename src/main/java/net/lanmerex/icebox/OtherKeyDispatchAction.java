package net.lanmerex.icebox;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;

/**
 * Handles the decrement and increment for keys designated by delegated keystrokes.
 */
public class OtherKeyDispatchAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	/** A constant for rotating fifteen degrees left or right. */
	public static final double ROTATION_INCREMENT15 = Math.toRadians(15.0);
	/** A constant for rotating thirty degrees left or right. */
	public static final double ROTATION_INCREMENT30 = Math.toRadians(30.0);
	/** A constant for rotating sixty degrees left or right. */
	public static final double ROTATION_INCREMENT60 = Math.toRadians(60.0);
	/** A constant for rotating ninety degrees left or right. */
	public static final double ROTATION_INCREMENT90 = Math.toRadians(90.0);
	/** A constant for rotating one hundred and eighty degrees left or right. */
	public static final double ROTATION_INCREMENT180 = Math.toRadians(180.0);

	/**
	 * Keys are stored in lower case, and actionPerformed lower-cases the command before lookup, so
	 * "K" and "k" share an entry. Each left/right pair shares one angle; left rotates
	 * counter-clockwise and right rotates clockwise.
	 */
	private static Map<String, RotationActionSettings> rotationActionSettingsMap;
	static{
		rotationActionSettingsMap = new HashMap<String, RotationActionSettings>();
        rotationActionSettingsMap.put(",", new RotationActionSettings(ActionDirection.LEFT, ROTATION_INCREMENT15));
        rotationActionSettingsMap.put(".", new RotationActionSettings(ActionDirection.RIGHT, ROTATION_INCREMENT15));
        rotationActionSettingsMap.put("k", new RotationActionSettings(ActionDirection.LEFT, ROTATION_INCREMENT30));
        rotationActionSettingsMap.put("l", new RotationActionSettings(ActionDirection.RIGHT, ROTATION_INCREMENT30));
        rotationActionSettingsMap.put(";", new RotationActionSettings(ActionDirection.LEFT, ROTATION_INCREMENT60));
        rotationActionSettingsMap.put("'", new RotationActionSettings(ActionDirection.RIGHT, ROTATION_INCREMENT60));
        rotationActionSettingsMap.put("[", new RotationActionSettings(ActionDirection.LEFT, ROTATION_INCREMENT90));
        rotationActionSettingsMap.put("]", new RotationActionSettings(ActionDirection.RIGHT, ROTATION_INCREMENT90));
        rotationActionSettingsMap.put("o", new RotationActionSettings(ActionDirection.LEFT, ROTATION_INCREMENT180));
        rotationActionSettingsMap.put("p", new RotationActionSettings(ActionDirection.RIGHT, ROTATION_INCREMENT180));
	}
	
	
	/** The panel that has captured focus when a key event defined in this action's internal map occurs. */
	private Ice2dPanel panel2d = null;
	
	public OtherKeyDispatchAction(Ice2dPanel panel2d)
	{
		super();
		this.panel2d = panel2d;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// A key bound to this action must also have an entry here. Any other command throws before
		// anything is scheduled, and a null command fails on toLowerCase.
		String key = evt.getActionCommand();
		final RotationActionSettings settings = rotationActionSettingsMap.get(key.toLowerCase());
		if(settings == null ) throw new IllegalArgumentException("OtherKeyDispatchAction::actionPerformed was given a key that does not appear on its lookup table.");
		// The work is deferred to ICEEventQueue rather than run on the calling thread. The inner
		// task captures key and settings.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("OtherKeyDispatch") {
			
			public void executeTask(){
				if(panel2d != null){
					// Under CUSTOM_COMMAND the raw key is forwarded as a key press instead of rotating.
					// Only "." yields an event, so every other key does nothing under that tool.
					if (panel2d.getMainView2D().getTool() == Render2D.CUSTOM_COMMAND){	
						KeyEvent keyEvent = getKeyEventForKeyName(key);
						if(keyEvent != null)
							panel2d.getMainView2D().fireKeyPressedEvents(keyEvent);
						}
					else if(!ICEEventQueue.isSpawnedChildThread()){		//Only change the model outside spawned child threads.
						// Under a line tool only the direction is used, and the angle in settings
						// is ignored.
						if (isLineToolSelected()){
							cycleActiveLine(settings.getDirection());
						}
						else{
							rotate(settings);
						}
					}
				}
			}

			// Lets the task be queued from a spawned child thread. Model changes are still skipped
			// there by the check in executeTask.
			public boolean isSpawnedChildIceEventQueueExecAllowed() {
				return true;
			}
		});
	}
	
	/**
	 * Matching is exact and case-sensitive. Every key but "." returns null.
	 */
	protected KeyEvent getKeyEventForKeyName(String key)
	{
		if(".".equals(key)){
			return new KeyEvent(IceBoxApp.getMainPanel(), 46, System.currentTimeMillis(), 0, KeyEvent.VK_PERIOD, KeyEvent.CHAR_UNDEFINED);
		}
		
		return null;
	}
	
	/**
	 * Calls internal helpers that deal with ActiveLine manipulation.
	 * @param direction - The direction in the group of ActiveLines to select the next ActiveLine.
	 */
	private void cycleActiveLine(ActionDirection direction) {
		switch (direction) {
		case LEFT:
			panel2d.getMainView2D().getCommandModule().executeCyclePreviousActiveLineCommand(panel2d);
			break;
		case RIGHT:
			panel2d.getMainView2D().getCommandModule().executeCycleNextActiveLineCommand(panel2d);
			break;
		default:
			throw new IllegalArgumentException("OtherKeyDispatchAction::cycleActiveLine received a request for an unknown direction.");
		}
		
	}

	/**
	 * Determines if the current tool is a line tool.
	 * @return - boolean noting if a line tool in in-use.
	 */
	private boolean isLineToolSelected() {
		int intTool = panel2d.getRender2D().getTool();
		return (intTool == Render2D.ILINE ||
				intTool == Render2D.MODIFY_ILINE_START_POINT ||
				intTool == Render2D.MODIFY_ILINE_END_POINT ||
				intTool == Render2D.ILINE3D ||
				intTool == Render2D.ILINESNAP3D);
	}

	/**
	 * Rotates the currently selected entity based on the given value.
	 * @param settings - Defines the radians to rotate and the direction to rotate.
	 */
	private void rotate(RotationActionSettings settings) {
		switch(settings.getDirection()){
			case LEFT:
				// The angle is narrowed to float; 15 degrees is about 0.2618 radians.
				panel2d.getMainView2D().getCommandModule().executeRotateCCWCommand(panel2d.getMainView2D(),(float)settings.getRadians());
				break;
			case RIGHT:
				panel2d.getMainView2D().getCommandModule().executeRotateCWCommand(panel2d.getMainView2D(),(float)settings.getRadians());
				break;
			default:
				throw new IllegalArgumentException("OtherKeyDispatchAction::rotate received a request for an unknown direction.");
		}
	}

	private enum ActionDirection{
		LEFT,
		RIGHT;
	}
	
	private static class RotationActionSettings{
		/** The direction of the rotation. */
		private ActionDirection direction;
		/** The rotation amount in radians. */
		private double radians;
		
		/**
		 * Creates new settings for a rotation action.
		 * @param direction
		 * @param radians
		 */
		public RotationActionSettings(ActionDirection direction, double radians) {
			super();
			this.direction = direction;
			this.radians = radians;
		}

		/**
		 * @return the direction
		 */
		public ActionDirection getDirection() {
			return direction;
		}

		/**
		 * @return the radians
		 */
		public double getRadians() {
			return radians;
		}
	}
}
