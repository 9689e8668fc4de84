/*
 * Connects to a VRPN tracker through TrackerRemote in the constructor and registers itself as that
 * tracker's position listener. Each position update is turned into a Point3d and passed to
 * SceneGraphTransmitter under the sending remote's connection name. If the connection cannot be
 * made, tracker stays null and isConnected reports false.
 */
package com.dalmedex.icebox.engine3d.tracker;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import javax.vecmath.Point3d;

import org.apache.log4j.Logger;
import org.mortbay.log.Log;

import vrpn.TrackerRemote;

/**
 * Wrapper class responsible for connecting to a VRPN instance
 * 
 */
public class IceTracker implements TrackerRemote.PositionChangeListener {
	
	private static Logger logger = Logger.getLogger(IceTracker.class);

	final int VRPN_UPDATE_RATE = 100; 
	final int VRPN_TIMER_PERIOD = 10;

	private TrackerRemote tracker = null;

	/**
	 * 
	 * @param connectionName
	 *            ex. Tracker0@localhost
	 */
	public IceTracker(String connectionName) {
		try {
			tracker = new TrackerRemote(connectionName, null, null, null, null);
		} catch (InstantiationException e) {
			Log.debug("We couldn't connect to tracker " + connectionName + ".");
			Log.debug(e.getMessage());
			// Returning here leaves tracker null and registers no listener, so isConnected is
			// false; disconnect expects a live tracker and must only follow a successful
			// construction.
			return;
		}
		tracker.setUpdateRate(VRPN_UPDATE_RATE);
		tracker.setTimerPeriod(VRPN_TIMER_PERIOD);
		tracker.addPositionChangeListener(this);
	}

	public void disconnect() {
		tracker.removePositionChangeListener(this);
		tracker.stopRunning();
		// Clearing the reference makes isConnected return false from now on.
		tracker = null;
	}

	public boolean isConnected() {
		return this.tracker != null && this.tracker.isConnected();
	}

	@Override
	public void trackerPositionUpdate(TrackerRemote.TrackerUpdate trackerUpdate,
			TrackerRemote remote) {
		// Only the first three entries of pos are read, as x, y and z.
		Point3d point3d = new Point3d(trackerUpdate.pos[0], trackerUpdate.pos[1], trackerUpdate.pos[2]);
		// Positions are stored under the connection name of the remote that sent them.
		SceneGraphTransmitter.setTrackerPosition(remote.getConnectionName(), point3d);
	}
}
