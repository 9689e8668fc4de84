// Stand-in for the VRPN tracker client (vrpn.TrackerRemote), a native device link.
// No VRPN server is reached and no native library is loaded: the tracker keeps its connection name,
// rates and listeners, never connects, and sends no position updates.
package vrpn;

import java.util.ArrayList;
import java.util.List;

public class TrackerRemote
{
	/** Told of each position a tracker reports. */
	public interface PositionChangeListener
	{
		void trackerPositionUpdate(TrackerUpdate update, TrackerRemote tracker);
	}

	/** One reported position. */
	public static class TrackerUpdate
	{
		public double[] pos = new double[3];
	}

	private final String connectionName;
	private final List<PositionChangeListener> positionListeners = new ArrayList<PositionChangeListener>();
	private double updateRate;
	private long timerPeriod;

	/**
	 * name is the tracker's connection name (e.g. Tracker0@localhost); the log file names may be null.
	 */
	public TrackerRemote(String name, String localInLogfileName, String localOutLogfileName, String remoteInLogfileName,
			String remoteOutLogfileName) throws InstantiationException
	{
		this.connectionName = name;
	}

	public String getConnectionName()
	{
		return connectionName;
	}

	public boolean isConnected()
	{
		return false;
	}

	public void setUpdateRate(double updateRate)
	{
		this.updateRate = updateRate;
	}

	public void setTimerPeriod(long timerPeriod)
	{
		this.timerPeriod = timerPeriod;
	}

	public synchronized void addPositionChangeListener(PositionChangeListener listener)
	{
		positionListeners.add(listener);
	}

	public synchronized void removePositionChangeListener(PositionChangeListener listener)
	{
		positionListeners.remove(listener);
	}

	public void stopRunning()
	{
		// Nothing runs: no connection was made.
	}
}
