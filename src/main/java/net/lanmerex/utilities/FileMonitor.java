package net.lanmerex.utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Polls the listed files on a Timer and notifies listeners when a file's lastModified value
 * changes.
 */
public class FileMonitor {
	Hashtable<String, Long> fileList = new Hashtable<String, Long>();
	Timer timer = null;
	Worker worker = null;
	Vector<FileMonitorListener> listeners = new Vector<FileMonitorListener>();

	Object mutex = new Object();

	/**
	 * Add a file to the list to monitor.
	 * 
	 * @param filespec
	 *            the file
	 */
	public void addFile(String filespec) {
		synchronized (mutex) {
			// A file that does not exist when added is never monitored. Re-adding a listed file
			// keeps its stored timestamp.
			if (!fileList.containsKey(filespec)) {
				File f = new File(filespec);
				if (f.exists()) {
					fileList.put(filespec, f.lastModified());
				}
			}
		}
	}

	/**
	 * Remove a file from the list being monitored.
	 * 
	 * @param filespec
	 *            the file
	 */
	public void removeFile(String filespec) {
		synchronized (mutex) {
			fileList.remove(filespec);
		}
	}

	/**
	 * Remove all files from the file list.
	 */
	public void removeAllFiles() {
		synchronized (mutex) {
			fileList.clear();
		}
	}

	/**
	 * Add a listener to the list.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(FileMonitorListener listener) {
		synchronized (mutex) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Remove a listener from the list.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeListener(FileMonitorListener listener) {
		synchronized (mutex) {
			listeners.remove(listener);
		}
	}

	/**
	 * Remove all listeners from the list.
	 */
	public void removeAllListeners() {
		synchronized (mutex) {
			listeners.clear();
		}
	}

	/**
	 * Start monitoring files.
	 * 
	 * @param period
	 *            in milliseconds
	 */
	public void startMonitoring(long period) {
		synchronized (mutex) {
			if (worker == null) {
				timer = new Timer();
				worker = new Worker();
				// The first check runs immediately, then every period ms. Starting again while
				// running does nothing.
				timer.schedule(worker, 0, period);
			}
		}
	}

	/**
	 * End monitoring files.
	 */
	public void endMonitoring() {
		synchronized (mutex) {
			if (worker != null) {
				// A cancelled Timer cannot be rescheduled, so startMonitoring creates a new one.
				timer.cancel();
				timer = null;
				worker = null;
			}
		}
	}

	/**
	 * Return true if the FileMonitor object is monitoring or not.
	 * 
	 * @return running
	 */
	public boolean isMonitoring() {
		synchronized (mutex) {
			if (worker == null)
				return false;
			else
				return true;
		}
	}

	private class Worker extends TimerTask {
		@Override
		public void run() {
			ArrayList<String> keys;
			synchronized (mutex) {
				// Keys are copied under the lock so the file-system calls below run without
				// holding it.
				keys = new ArrayList<String>(fileList.keySet());
			}

			for (String key : keys) {
				File f = new File(key);
				// Missing files are skipped but stay listed, so a file that reappears with a new
				// time is reported.
				if(!f.exists())
				{
					continue;
				}
				
				long lastModified = f.lastModified();

				// Make sure the file hasn't been removed from the list before doing
				// a comparison of the last modified date
				synchronized (mutex) {
					if (!fileList.containsKey(key))
						continue;

					if (lastModified != fileList.get(key)) {
						fileList.put(key, lastModified);
						// Listeners run on the timer thread while mutex is held.
						for (FileMonitorListener listener : listeners)
							listener.fileChanged(key);
					}
				}
			}
		}
	}
}
